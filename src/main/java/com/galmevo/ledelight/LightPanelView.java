/*
 * Draws a lamp control panel with three possible backgrounds in a central control area: a
 * full-colour wheel, a colour-temperature gradient or a cold-light fan. Below it sit a row of
 * power, left and mode-switch buttons, a row of up to three quick-option labels, and a vertical
 * brightness slider child. onMeasure passes the size to initStaticData, which lays out every
 * region rectangle and builds the shaders; refreshView returns early until that has run.
 * onTouchEvent tags each gesture with one region bit from touchDownArea. Drags in the control area
 * become an RGB colour or a colour-temperature value, and taps that lift on the same region go
 * through handleClickEvent to the LightPanelClickListener. Callers push state back through
 * setPowerStatus, setModeStatus, setRgbValue and the brightness setters, after which refreshView
 * moves the ring indicator to match.
 */
package com.galmevo.ledelight;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;

import com.ixnezo.utils.VibratorUtil;
import com.galmevo.airplug.R;

import java.util.Random;

/**
 * 灯控面板(色温/全彩/定制...)
 */
public class LightPanelView extends ViewGroup {

	private static final String TAG = "LightPanelView";

	private static final boolean DEBUG = false;

	/** 面板模式不支持 */
	public static final int MODE_NA_SELECT = 0;
	/** 全彩面板 */
	public static final int MODE_RGB_SELECT = 1;
	/** 双色温面板 */
	public static final int MODE_COLORT_SELECT = 2;
	/** 冷光面板 */
	public static final int MODE_COLD_LIGHT_SELECT = 3;
	/** 定制面板 */
	public static final int MODE_CUSTOM_SELECT = MODE_COLD_LIGHT_SELECT;

	/** 亮度停靠比例(非精确)-微亮 */
	private final float LIGHT_SCALE_LIT = 0.2f;
	/** 亮度停靠比例(非精确)-适中 */
	private final float LIGHT_SCALE_MOD = 0.5f;
	/** 亮度停靠比例(非精确)-最亮 */
	private final float LIGHT_SCALE_BIG = 1.0f;
	
	/** 电源开关状态-无 */
	public static final int POWER_STATUS_NA = 0;
	/** 电源开关状态-关 */
	public static final int POWER_STATUS_OFF = 1;
	/** 电源开关状态-开 */
	public static final int POWER_STATUS_ON = 2;
	
	/** 什么都不能响应状态 */
	private static int _NA = 0x00000000;
	/** 按下状态 */
	private static int PREESED = 0x00000001;
	
	/** 快捷选项文字栏宽度(贴边模式除外) */
	private int modeAreaWidth = 90;
	/** 快捷选项文字的顶部边距 */
	private int modeMarginTop = 16;
	/** 快捷选项字体大小 */
	private int modeTxtSize = 12;
	/** 选项下方点的顶部边距 */
	private int modePointMarginTop = 7;
	/** 选项下方点的半径 */
	private int modePointRadius = 2;
	/** 下方模块高度 */
	private int touchPanelHeight = 72;
	/** 电源按钮的宽高 */
	private int touchPanelPowerHeight = 44;
	/** 电源左右两侧的按钮的宽高 */
	private int touchPanelModeHeight = 26;
	/** 模式切换右侧的边距 */
	private int touchPanelModeRightMargin = 36;
	/** 模式切换等左右按钮触摸区域的偏移量 */
	private int rectPanelBtnOffset = 9;
	/** 快捷选项内容区域 */
	private int touchModeHeight = 55;
	
	/** 专用进度条宽度 */
	private int mProgressViewWitdh = 26;
	/** 专用进度条区域高度 */
	private int mProgressViewHeight = 200;
	
	/** 调节指示点占坐标原点的X偏移量 */
	private int colorPointX = 30;
	/** 调节指示点占坐标原点的Y偏移量 */
	private int colorPointY = 93;
	/** 指示点中心与控制区上下边界的最小距离 */
	private int thumbOffset = 12;
	/** 调节颗粒中心颜色显示X偏移量 */
	private int displayPointX = 30;
	/** 调节颗粒中心颜色显示Y偏移量 */
	private int displayPointY = 30;
	/** 调节颗粒中心颜色圆的半径 */
	private int displayRadius = 22;
	
	/** 底部渐变色起始色 */
	private int linearShaderTopColor = 0xffffe487;
	/** 底部渐变色结束色 */
	private int linearShaderBottomColor = 0xff3279fd;
	
	/** 可调区域的进度条宽度 */
	private int ringSize = 70;
	/** view的阴影区域 */
	private int shadowSize = 2;
	
	/** 点击后选中的透明度 */
	private int selectedAlpha = 154;

	/** 按下后底层点的透明度 */
	private int pressedAlpha = 133;
	
	/**
	 * Created lazily by getColor, which picks a random hue and saturation for the region fills in
	 * drawArea.
	 */
	private Random random;

	/**
	 * Translucent white fill, using alpha pressedAlpha, drawn as a circle behind the left or mode
	 * button while that button is held down.
	 */
	private Paint statusPaint;

	/** 中心圆渲染 */
	private Paint centerPaint;

	private Paint areaPaint;

	/**
	 * Region colours cached by drawArea; zero means none chosen yet, so each region gets one
	 * random colour and keeps it on later draws.
	 */
	private int c1;

	private int c2;

	private int c3;

	private int c4;

	private int c5;

	/** 选取颜色坐标的点 */
	private Drawable colorPointThumb;
	
	/**
	 * Holds circleProgressView so the ring can be placed with absolute x/y layout params relative
	 * to the top of the control area.
	 */
	private AbsoluteLayout ctrlAreaLayout;
	
	/**
	 * Ring indicator that marks the selected point in the control area and draws the brightness
	 * arc around it.
	 */
	private CircleProgressView circleProgressView;

	/**
	 * The only child added directly to this ViewGroup; onLayout places it above the left button,
	 * at the bottom of the control area.
	 */
	private InnerVerticalProgress innerVerticalProgress;

	/**
	 * Bounds of the colour-picker thumb drawable; its size is fixed in init and moveToCenterPoint
	 * slides it so the thumb tip sits on the touch point.
	 */
	private Rect colorPointRect;

	/** 色环亮度填充 */
	private Shader lightShader;

	/** 色环RGB功能填充 */
	private Shader rgbShader;

	/** 页面或功能控件的宽度 */
	private int width;

	/** 页面或功能控件的高度 */
	private int height;

	/**
	 * Radial gradient that runs from opaque white at the control-area centre to transparent at
	 * whiteAreaRadius, so hues fade to white toward the middle.
	 */
	private Shader whiteAlphaShader;

	/** 全彩的背景 */
	private Paint rgbPaint;

	/** 色温的背景 */
	private Paint lightPaint;

	/** 中心白色渲染画笔 */
	private Paint whitePaint;

	/**
	 * Forty percent of the smaller view dimension; coordToColor reaches full saturation at this
	 * distance and refreshCenterPoint uses it to map saturation back to a radius.
	 */
	private int whiteAreaRadius;

	/** 触摸点的RGB颜色 */
	private int rgbValue = 0xffffffff;

	/** 当前的开关状态 */
	private int powerStatus = POWER_STATUS_ON;

	/** 当前的面板状态(全彩/色温...) */
	private int modeStatus = MODE_RGB_SELECT;

	/**
	 * Built in initStaticData; initTxtRect measures the quick-option labels with it, so label
	 * positions can only be computed after the first measure.
	 */
	private TextPaint txtPaint;

	/** 移动响应最小的空间 */
	private int moveActionTrigSpace = 4;

	/** 移动响应最小px空间 */
	private int moveTrigProgressSpace = 2;
	
	/** 移动立即停靠的比例 */
	private float moveTrigProgressScale = 0.02f;

	/** 上次的点击触发点 */
	private float touchDownX;

	private float touchDownY;

	/**
	 * Offset from the last recorded point (lastRecordX/Y) to the current move point;
	 * handleLightValueMoveEvent uses only its sign and size to step brightness.
	 */
	private float moveSpaceX;

	private float moveSpaceY;

	/**
	 * Latched true once the horizontal offset reaches moveActionTrigSpace and kept until
	 * clearTouchTempData; while set, a lift is treated as the end of a drag rather than a tap.
	 */
	private boolean isMoveXAction;

	private boolean isMoveYAction;

	/** 上次的响应点 */
	private float lastRecordX;

	private float lastRecordY;

	/**
	 * Y of the small dot drawn under each quick-option label, placed one text height plus margin
	 * and radius below the label baseline.
	 */
	private int actionPointStartY;

	/**
	 * Baseline y of the quick-option labels, modeMarginTop below the top of the quick-option row.
	 */
	private int actionDrawTxtStartY;

	/**
	 * When the thumb's top edge would sit above this y, drawCurrentColor rotates the thumb 180
	 * degrees around the touch point so it hangs downward instead.
	 */
	private int topPadding;
	
	/** 执行命令后的目标色温值 */
	private int colourTempValue;
	
	/** 点击色温设置的快捷选项左中右设置回调的值 */
	private int colourTempValueSelected;
	
	/** 通用的亮度值 */
	private int lightValue;
	
	/** RGB状态下控制的亮度值 */
	private int rgbLightValue;
	
	/** 色温状态下的控制亮度值 */
	private int coldLightValue;
	
	/** 上一次触摸坐标 */
	private float lastPointY;

	/**
	 * Clamped touch point stored by moveToCenterPoint; drawCurrentColor uses it as the pivot when
	 * it flips the thumb.
	 */
	private float lastPointX;

	/**
	 * Left x of each label, chosen so the measured text is centred in its quick-option rectangle.
	 */
	private int action1TxtStartX;

	private int action2TxtStartX;

	private int action3TxtStartX;

	/**
	 * A null or empty label makes drawAreaTab skip that quick option, including its dot.
	 */
	private String modeActionTxt1;

	private String modeActionTxt2;

	private String modeActionTxt3;

	/**
	 * Colour-temperature value at the bottom edge of the control area; coordToColdValue scales the
	 * vertical touch position into the range 0 to this value.
	 */
	private int maxColourTempValue = 100;
	
	/**
	 * Full-scale brightness; setMaxLightValue also copies it into the slider's maximum, and it is
	 * the divisor for every brightness-to-fraction conversion.
	 */
	private int maxLightValue = 100;
	
	/** 亮度与角度的转换公式里，需要的与其最小亮度的偏移量 */
	private int minLightValueOffset = 0;
	
	/** 亮度与角度的转换公式里，需要的与其最大亮度角度的参数(相对角度) */
	private int maxTaperAngle = 115;
	
	/** 亮度与角度的转换公式里，需要的与其最小亮度角度的参数 */
	private int minTaperAngle = 15;
	
	/** 冷光模式下的底色 */
	private int coldLightColor = 0xff28aae5;
	
	/** 
	 * 是否支持第三种模式: 全彩 or 色温/定制 ...<br> 
	 * 可选值: 0, 1, 2, 3
	 */
	public int supportExtraMode = 0;
	
	/** 是否支持面板的开关操作 */
	public boolean isSupportPowerSet = true;
	
	/** 是否只是用于拾色器使用 */
	public boolean isPickColorOnly = false;
	
	/** 是使用全屏幕显示 */
	public boolean isFullScreen = false;
	
	/** 左侧设置是否需要在关灯时也能设置 */
	public boolean isLeftNotAlwaysEnable = false;
	
	/** 左侧按键是否点亮 */
	public boolean isLeftSelected = false;
	
	private int printAction;

	private float printX;

	private float printY;

	/** 当前是否按下状态 */
	private int curTouchState = _NA;

	/**
	 * Set when the long-touch handler consumed the gesture; after that, MOVE events return at once
	 * and UP skips click handling.
	 */
	private boolean isUnusedEvent = false;

	/**
	 * Posts longTouch 600 ms after a press; a drag, a lift or a cancel removes it.
	 */
	private Handler touchHandle = new Handler(); 

	private Runnable longTouch = new Runnable() {
		
		@Override
		public void run() {
			// Acts only when respLongTouchEvent allows it, and uses the press coordinates rather
			// than the current finger position.
			if (respLongTouchEvent()) {
				if (handleLongTouchEvent(touchDownX, touchDownY)) {
					isUnusedEvent = true;
				}
			}
		}
	};

	/**
	 * When set, brightness is kept per mode (coldLightValue for colour temperature, rgbLightValue
	 * for RGB) rather than in the shared lightValue; see getCurLightValue and setCurLightValue.
	 */
	private OnLightValueChangeListener lightValueChangeListener;

	/**
	 * Receives taps and final values; handleClickEvent does nothing while it is null.
	 */
	private LightPanelClickListener panelClickListener;
	
	/**
	 * Created in initStaticData with ringSize plus a shadow margin on each side; setCoordPosition
	 * later rewrites its x/y to centre the ring on a point.
	 */
	private AbsoluteLayout.LayoutParams cpvLayoutParem;

	/**
	 * Square of side ringSize centred in the control area, used only for the ring's initial
	 * position.
	 */
	private RectF rectFSelectColorArea;

	/** 中心控制区 */
	private Rect rectTouchCtrl;

	/** 面板控制区 */
	private Rect rectTouchPanel;

	/** 电源开关 */
	private Rect rectPanelPower;

	/** 全彩/色温切换 */
	private Rect rectPanelMode;
	
	private Rect rectPanelLeft;
	
	/**
	 * Mode-button bounds grown by rectPanelBtnOffset on every side, giving the small icon a larger
	 * hit area and a larger pressed highlight.
	 */
	private Rect rectPanelModeTouch;
	
	private Rect rectPanelLeftTouch;

	/**
	 * Bottom strip tabH tall; it has zero height in full-screen mode because tabH is set to 0.
	 */
	private Rect rectTab;

	/**
	 * Quick-option row between the button panel and the bottom strip.
	 */
	private Rect rectTouchTab;

	/**
	 * Hit areas of the left, centre and right quick options, each modeAreaWidth wide across the
	 * full quick-option row.
	 */
	private Rect rectModeAction1;

	private Rect rectModeAction2;

	private Rect rectModeAction3;

	/** 图片 */
	private Drawable powerBmp;

	/** 图片 */
	private Drawable modeColortBmp;

	/** 图片 */
	private Drawable modeRGBBmp;
	
	/**
	 * Mode-button icon shown in RGB mode when the extra mode is cold light.
	 */
	private Drawable modeLightBmp;
	
	/** 左侧设置按键图片 */
	private Drawable modeLeftBmp;
	
	/** 右侧功能模式键 */
	private Drawable modeRightBmp;

	/** 标题间隔 */
	private Rect rectTitle;
	
	/**
	 * Told the mode button's top-left corner each time that button is tapped, whether or not a
	 * panel switch is offered.
	 */
	private OnClickSwitchPanelStyleListener switchPanelListener;

	public LightPanelView(Context context) {
		this(context, null);
	}

	public LightPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * Receives the on-screen position of the mode button when it is tapped.
	 */
	public interface OnClickSwitchPanelStyleListener{
		public void OnClickSwitchPanelStyle(int left, int top);
	}

	/**
	 * isFinal is true only for the report sent when the finger lifts or the touch is cancelled.
	 */
	public interface OnProgressChangeListener {
		public void progressChangeListener(int progress, boolean isFinal);
	}

	public interface OnLightValueChangeListener {

		public void onColdLightValueChange(LightPanelView view, int lightValue, boolean isFinal);

		public void onRGBLightValueChange(LightPanelView view, int lightValue, boolean isFinal);
	}

	/**
	 * Click and value callbacks; isFinal arguments are true for the value at the end of a gesture
	 * or tap.
	 */
	public interface LightPanelClickListener {

		public void onClickPower(LightPanelView view, int powerStatus);
		
		public void onClickPowerLeft(LightPanelView view);
		
		/**
		 * mode is the panel the tap asks to switch to; the view itself changes only when
		 * setModeStatus is called.
		 */
		public void onClickSwitchPanel(LightPanelView view, int mode);

		/**
		 * lightValueSelec is the region bit of the tapped quick option: 1, 2 or 4 for left, centre
		 * and right.
		 */
		public void onClickLightMode(LightPanelView view, int lightValueSelec);

		public void onLightValueChange(LightPanelView view, int lightValue, boolean isFinal);

		public void onChangeCtrlColdValue(LightPanelView view, int coldValue, boolean isFinal);

		public void onCtrlRGBColor(LightPanelView view, int rgbValue, boolean isFinal);

	}

	/**
	 * 圆环进度条
	 *
	 */
	private class CircleProgressView extends View {
		
		/**
		 * Degrees of a full arc; brightness fractions are multiplied by it, so 50 of 100 becomes
		 * 180 degrees.
		 */
		private static final int MAX_RPOGRESS_ANGLE = 360;

		private int ringStrokeSize = 8;

		private int centerShadowSize = 1;

		private int centerRingStrokeSize = 8;

		private float centerRingRadius = 9.5f;

		private Paint colorAreaPaint;

		private RectF circleRect;

		private Path arcPath;

		private int ringRadius = 36;

		private int ringStrokeBackgroudColor = 0x66000000;

		private int shadowColor = 0x33000000;

		private int ringStrokeColor = 0xffffffff;

		private Handler postHandler;

		/**
		 * While true, drawAngleProgress draws nothing; setProgressVisibleImm and the delayed hide
		 * runnable change it.
		 */
		private boolean hideStroke = true;

		/**
		 * When false, the hide runnable leaves the arc shown; refreshCenterPoint turns it off for
		 * the custom panel.
		 */
		private boolean autoDismiss = true;

		private Runnable hideStrokeRun;

		/**
		 * Arc sweep in degrees, kept between 0 and MAX_RPOGRESS_ANGLE by setProgressAngle.
		 */
		private int currentArc = 0;

		/** 进度条消失时的延时时间(8s) */
		private int delayTimeRun = 8000;

		public CircleProgressView(Context context) {
			super(context);
			init(context);
		}

		/**
		 * A software layer is needed because setShadowLayer on shapes is not drawn under hardware
		 * acceleration on older API levels.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void init(Context context) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			colorAreaPaint.setColor(0xffffffff);
			colorAreaPaint.setDither(true);
			colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
			colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);

			postHandler = new Handler();

			hideStrokeRun = new Runnable() {

				@Override
				public void run() {
					if (autoDismiss) {
						hideStroke = true;
						setProgressStrokeVisible(false);
					}
				}
			};

			arcPath = new Path();

			float density = getResources().getDisplayMetrics().density;

			// Sizes are given in dp and rounded to px, e.g. 8 dp at density 3 is 8*3+0.5 = 24.5,
			// truncated to 24.
			ringStrokeSize = (int) (ringStrokeSize * density + 0.5f);
			centerShadowSize = (int) (centerShadowSize * density + 0.5f);
			centerRingStrokeSize = (int) (centerRingStrokeSize * density + 0.5f);
			centerRingRadius *= density;
			ringRadius = (int) (ringRadius * density + 0.5f);
		}

		/**
		 * Insets the arc rectangle by the stroke width so the stroke stays inside the view; it
		 * must run after ringSize is scaled, which is why initStaticData calls it. At density 2,
		 * ringSize 140 px minus stroke 16 px gives a 124 px square.
		 */
		public void initData() {
			circleRect = new RectF(0, 0, ringSize - ringStrokeSize, ringSize - ringStrokeSize);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The inner ring is drawn in every mode but RGB, where drawCurrentColor shows the
			// thumb instead, unless the arc is visible.
			if (isStrokeVisible() || modeStatus != MODE_RGB_SELECT) {
				drawCenterRing(canvas);
			}
			drawAngleProgress(canvas);
		}

		/**
		 * 移动圆环到指定坐标
		 * 
		 * @param x x坐标
		 * @param y y坐标
		 */
		public void setCoordPosition(int x, int y, boolean isRefresh) {
			// Clamps only the thumb position; the ring view itself is centred on the unclamped
			// point. Its y is made relative to the control area, which starts below the title, by
			// subtracting rectTitle.bottom.
			moveToCenterPoint(x, y);
			cpvLayoutParem.x = x - cpvLayoutParem.width / 2;
			cpvLayoutParem.y = y - cpvLayoutParem.height / 2 - rectTitle.bottom;
			setLayoutParams(cpvLayoutParem);
			setProgressStrokeVisible(isRefresh);
		}

		/**
		 * 设置进度值
		 * 
		 * @param angle
		 */
		public void setProgressAngle(int angle, boolean isRefresh) {
			// Keeps the sweep between 0 and 360, e.g. -5 becomes 0 and 400 becomes 360.
			if (angle < 0) {
				angle = 0;
			}
			currentArc = angle > MAX_RPOGRESS_ANGLE ? MAX_RPOGRESS_ANGLE : angle;
			setProgressStrokeVisible(isRefresh);
		}

		/**
		 * 获取当前进度值(0-360)
		 * 
		 * @return 当前进度值
		 */
		public int getProgressAngle() {
			return currentArc;
		}

		public boolean isStrokeVisible() {
			return false;
		}

		/**
		 * 设置圆环相关属性可见性
		 * 
		 * @param refresh 是否刷新重绘
		 */
		public void setProgressStrokeVisible(boolean refresh) {
			// Both views are invalidated because the outer panel draws the thumb and this view
			// draws the ring and arc.
			LightPanelView.this.invalidate();
			invalidate();
		}

		/**
		 * 设置进度条是否立即显示
		 * 
		 * @param visible 是否可见
		 */
		public void setProgressVisibleImm(boolean visible) {
			hideStroke = !visible;
			setProgressStrokeVisible(visible);
		}

		public void setAutoDismiss(boolean autoDismiss) {
			this.autoDismiss = autoDismiss;
		}

		/**
		 * Draws a dim full circle as the track, then the white arc for currentArc on top. Drawing
		 * happens only when the arc is not hidden and the power is on.
		 */
		private void drawAngleProgress(Canvas canvas) {
			if (!hideStroke) {
				if (powerStatus == POWER_STATUS_ON) {
					canvas.save();
					// Shifts by the shadow plus half the stroke so the outer edge of the stroke
					// and its shadow stay inside the view bounds.
					canvas.translate(shadowSize + ringStrokeSize /2, shadowSize + ringStrokeSize /2);

					colorAreaPaint.setStyle(Paint.Style.STROKE);
					colorAreaPaint.setStrokeWidth(ringStrokeSize);
					colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);
					colorAreaPaint.setColor(ringStrokeBackgroudColor);
					arcPath.reset();
					// A start angle of -90 places the start at 12 o'clock.
					arcPath.addArc(circleRect, -90, MAX_RPOGRESS_ANGLE);
					canvas.drawPath(arcPath, colorAreaPaint);

					colorAreaPaint.clearShadowLayer();
					colorAreaPaint.setColor(ringStrokeColor);
					arcPath.reset();
					// A negative sweep runs counterclockwise, e.g. currentArc 90 fills from 12
					// o'clock round to 9 o'clock.
					arcPath.addArc(circleRect, -90, -currentArc);
					canvas.drawPath(arcPath, colorAreaPaint);

					colorAreaPaint.setPathEffect(null);
					canvas.restore();
				}

			}
		}

		/**
		 * 绘制进度条内小圆
		 * 
		 * @param canvas
		 */
		private void drawCenterRing(Canvas canvas) {
			// When powered on, draws a white ring with a shadow, then fills it with the mode
			// colour: the picked colour in RGB mode, white in custom mode, and white for any other
			// mode. When powered off, only the custom panel gets a plain white disc.
			if (powerStatus == POWER_STATUS_ON) {
				colorAreaPaint.setStyle(Paint.Style.STROKE);
				canvas.save();
				canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
				colorAreaPaint.setColor(ringStrokeColor);
				colorAreaPaint.setShadowLayer(centerShadowSize, 1, centerShadowSize, shadowColor);
				colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
				canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);

				int centerColor = 0xff000000;
				if (modeStatus == MODE_RGB_SELECT) {
					centerColor = rgbValue;
					colorAreaPaint.setShadowLayer(centerShadowSize, -1, -1, shadowColor);
				} else if (modeStatus == MODE_CUSTOM_SELECT) {
					colorAreaPaint.clearShadowLayer();
					centerColor = 0xffffffff;
				}

				// Black is the default for modes without a colour, and it is shown as white so the
				// dot stays visible.
				if (centerColor == 0xff000000) {
					centerColor = 0xffffffff;
				}

				colorAreaPaint.setColor(centerColor);
				colorAreaPaint.setStyle(Paint.Style.FILL);
				// The fill radius is reduced by a quarter of the stroke so the fill sits inside
				// the ring's stroke.
				canvas.drawCircle(0, 0, centerRingRadius - centerRingStrokeSize / 4, colorAreaPaint);

				canvas.restore();
			} else if (modeStatus == MODE_CUSTOM_SELECT) {
				canvas.save();
				canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
				colorAreaPaint.setColor(0xffffffff);
				colorAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
				canvas.restore();
			}
		}

	}

	/**
	 * 带有动画的精美适配的垂直Progress控件
	 * 
	 */
public static class InnerVerticalProgress extends View {


		/**
		 * animThumbSize scales the thumb between 1.0 and mMaxThumScale around a touch;
		 * animSetProgress slides the thumb to a value set from outside.
		 */
		private ValueAnimator animThumbSize;
		private ValueAnimator animSetProgress;

		/**
		 * True while a finger is down; setProgress ignores outside updates then, so a drag is not
		 * overridden.
		 */
		private boolean isTouchOn;
		private boolean mMoveAction;
		/**
		 * Reference y for the drag; it moves to the current y after each step that stays in range.
		 */
		private float mDownY;

		/**
		 * mProWidth and mProHeight are the design size in px from setProgressRect; mWitdh and
		 * mHeight are the measured size cached by initViewSize.
		 */
		private int mProWidth;
		private int mProHeight;
		private int mWitdh;
		private int mHeight;

		// 运动间隙值, 自动消失间隙
		private int mThumbAnimCancelSpace = 3000;
		/**
		 * Delay in ms after a lift or a show before autoInvisible runs; it hides the slider only
		 * when isSupportAutoInvisible is set.
		 */
		private int mAutoInVisibleSpace = 5000;
		/**
		 * Given in dp and turned into px in setProgressRect; it is the least finger travel per
		 * step, and the least distance before setProgress animates instead of jumping.
		 */
		private int mTrigSpace = 2;
		/**
		 * Finger travel is halved, so a 20 px drag moves the thumb 10 px.
		 */
		private float mTrigFac = 0.5f;

		private final float mMaxThumScale = 1.6f;
		/**
		 * Also written directly by LightPanelView.setMaxLightValue.
		 */
		private int mMaxProgress = 100;

		private OnProgressChangeListener listener;

		private int mTextBaseling;
		private Paint mPaint = new Paint();
		private TextPaint mProTextPaint = new TextPaint();
		/**
		 * Thumb height above the bottom of the track in px, from 0 to the track height;
		 * drawProgress flips the canvas so this height grows upward.
		 */
		private float mThumbCoorY = 50.0f;
		/**
		 * Progress value at the bottom of the track; the track spans getTotalSteps = mMaxProgress
		 * - mMinProgress.
		 */
		private int mMinProgress = 1;
		private float mThumScale = 1.0f;
		private int mTouchSlop;
		private Rect mRectThumb = new Rect();
		private Rect mRectProgressAra = new Rect();
		private Rect mRectProText = new Rect();
		private RectF mRectProgressBg = new RectF();
		private int mProgress;
		private Paint mBgPaint = new Paint();
		private int mProBgStroke = 1;

		/** 是否支持自动消失 */
		private boolean isSupportAutoInvisible = false;
		/**
		 * Shrinks the thumb back to normal size mThumbAnimCancelSpace ms after the finger lifts.
		 */
		private Runnable canFocusAnim = new Runnable() {

			@Override
			public void run() {
				animtorThumbSize(false);
			}
		};
		private Runnable autoInvisible = new Runnable() {

			@Override
			public void run() {
				if (isSupportAutoInvisible) {
					setProgressVisible(false);
				}
			}
		};

		public InnerVerticalProgress(Context context) {
			super(context);
			init(context);
		}

		public InnerVerticalProgress(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		private void init(Context context) {
			setProgressRect(context);
			mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			mBgPaint.setAntiAlias(true);
			mBgPaint.setStrokeWidth(mProBgStroke);
		}

		/**
		 * Lays out the design in px: a text row at the top, then a 1 dp wide, 150 dp tall track
		 * centred in a 176 dp band below the text. At density 2: text 24, gap 24, track 300, arady
		 * = (352-300)/2 + 48 = 74, so the track runs from y 74 to y 374.
		 */
		private void setProgressRect(Context context) {
			// 初始化矩形区域
			float density = context.getResources().getDisplayMetrics().density;
			/** 垂直进度条总宽度(高度按屏幕高度求出总份数再乘进度即可) */
			mProWidth = (int) (26 * density);
			/** 总高 */
			mProHeight = (int) (200 * density);
			/** 进度文字大小 */
			int mTextSize = (int) (12 * density);
			/** 进度文字和实际进度条间距 */
			int mSpace = (int) (12 * density);
			/** 进度条高 */
			int mProgressViewAraHeight = (int) (150 * density);
			/** 实际进度高低分割条高度 */
			int mProgressInner = (int) (1 * density);
			/** 滑块尺寸 */
			int mThumbWidth = (int) (6 * density);

			// 计算左上角(x, y)坐标值
			int aradx = (mProWidth / 2) -  (mProgressInner / 2);
			int arady = ((int) (176 * density) -  mProgressViewAraHeight) / 2 + (mTextSize + mSpace);

			// 计算指示点越过的距离, 先转成px再计算
			mTrigSpace = (int) (density * mTrigSpace);

			mRectProText.set(0, 0, mProWidth, mTextSize);
			mRectProgressBg.set(0, (mTextSize + mSpace), mProWidth, mProHeight);
			mRectProgressAra.set(aradx, arady, aradx + mProgressInner, arady + mProgressViewAraHeight);
			mRectThumb.set(0, 0, mThumbWidth, mThumbWidth);

			mPaint.setAntiAlias(true);
			mPaint.setColor(0xffffffff );

			mProTextPaint.setAntiAlias(true);
			mProTextPaint.setTextSize(mTextSize);
			mProTextPaint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetricsInt metricsInt = mProTextPaint.getFontMetricsInt();
			// Centres the text vertically in mRectProText: the font's top and bottom metrics are
			// measured from the baseline, so subtracting them from the rectangle's top+bottom and
			// halving gives the baseline.
			mTextBaseling = (mRectProText.top + mRectProText.bottom - metricsInt.bottom - metricsInt.top) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// 注: 可能的View被外部的LayoutParems缩小了尺寸
			initViewSize();
			// The outer panel measures this view at twice the design width, so the drawing is
			// shifted to stay centred, e.g. design 52 px in a 104 px view gives a 26 px shift.
			int moveX = (mWitdh - mProWidth) / 2;
			if (moveX > 0) {
				canvas.save();
				canvas.translate(moveX, 0);
			}

			drawText(canvas, getPercentProgress());
			drawProgress(canvas);

			if (moveX > 0) {
				canvas.restore();
			}
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouchEvent(MotionEvent event) {
			// DOWN enlarges the thumb and cancels any pending shrink or hide. MOVE waits for touch
			// slop, then steps. UP or CANCEL reports a final value and schedules the shrink and
			// hide. Returning true keeps the rest of the gesture coming here.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mDownY = event.getY();
				mMoveAction = false;
				isTouchOn = true;
				animtorThumbSize(true);
				removeCallbacks(canFocusAnim);
				removeCallbacks(autoInvisible);
				invalidate();
				break;
			}
			case MotionEvent.ACTION_MOVE: {

				float moveY = event.getY();
				if (!mMoveAction) {
					// Once slop is passed, the reference resets to the current y so the first step
					// does not jump by the slop distance.
					if (Math.abs(moveY - mDownY) >= mTouchSlop) {
						mMoveAction = true;
						mDownY = moveY;
					}
					break;
				}

				float moveSpace = moveY - mDownY;
				if (Math.abs(moveSpace) < mTrigSpace) {
					break;
				}

				// 计算坐标
				mThumbCoorY = (int) (mThumbCoorY - moveSpace * mTrigFac);
				// A step that hits either end is clamped without moving the reference or
				// redrawing; only an in-range step moves mDownY.
				if (mThumbCoorY < 0) {
					mThumbCoorY = 0;
				} else if (mThumbCoorY > mRectProgressAra.height()) {
					mThumbCoorY = mRectProgressAra.height();
				} else {
					mDownY = moveY;
					invalidate();
				}

				// 转换坐标至进度值
				calculatCoorToProgress(false, true);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				mMoveAction = false;
				isTouchOn = false;
				// Sent with isUp true, so the listener gets a final report even when the value did
				// not change.
				calculatCoorToProgress(true, true);
				postDelayed(canFocusAnim, mThumbAnimCancelSpace);
				postDelayed(autoInvisible, mAutoInVisibleSpace);
				invalidate();
				break;
			}
			}
			return true;
		}

		/**
		 * Each run starts from the current scale, so reversing mid-animation continues smoothly;
		 * one animator is reused and any running animation is cancelled first. Below API 12 the
		 * scale is set at once.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		private void animtorThumbSize(boolean isEnalarge) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				float start = mThumScale;
				float end = isEnalarge ? mMaxThumScale : 1.0f;
				if (animThumbSize == null) {
					animThumbSize = new ValueAnimator();
					animThumbSize.setDuration(200);
					animThumbSize.setInterpolator(new DecelerateInterpolator());
					animThumbSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (float) animation.getAnimatedValue();
							mThumScale = value;
							invalidate();
						}
					});
				} else {
					animThumbSize.cancel();
				}
				animThumbSize.setFloatValues(start, end);
				animThumbSize.start();
			} else {
				mThumScale = isEnalarge ? mMaxThumScale : 1.0f;
			}
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		public void setProgress(int progress) {

			// Outside values are ignored during a drag and when they fall outside mMinProgress to
			// mMaxProgress.
			if (isTouchOn) {
				return;
			}
			if (progress > mMaxProgress || progress < mMinProgress) {
				return;
			}

			boolean isNeedAnim = getVisibility() == View.VISIBLE;
			// Maps progress to thumb height, e.g. min 1, max 100 and a 300 px track put progress
			// 100 at 300*99/99 = 300 px.
			float deatY = mRectProgressAra.height() * getAbsProgress(progress) * 1.0f / getTotalSteps();
			// Animates only when the view is visible, the API level supports ValueAnimator and the
			// move exceeds mTrigSpace; otherwise the thumb and the value jump directly.
			if (Math.abs(deatY - mThumbCoorY) > mTrigSpace && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && isNeedAnim) {
				float start = mThumbCoorY;
				float end = deatY;
				if (animSetProgress == null) {
					animSetProgress = new ValueAnimator();
					animSetProgress.setDuration(400);
					animSetProgress.setInterpolator(new DecelerateInterpolator());
					animSetProgress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (float) animation.getAnimatedValue();
							mThumbCoorY = value;

							// 最后一帧需要写回进度值
							if (animation.getAnimatedFraction() == 1.0f) {
								calculatCoorToProgress(false, false);
							}
							invalidate();
						}
					});
				} else {
					animSetProgress.cancel();
				}
				animSetProgress.setFloatValues(start, end);
				animSetProgress.start();
			} else {
				mThumbCoorY = deatY;
				mProgress = progress;
				invalidate();
			}


		}

		private void calculatCoorToProgress(boolean isUp, boolean needCallBack) {
			// Inverse of setProgress, truncated: a thumb at 150 px of a 300 px track with 99 steps
			// gives 49.5, then 49, plus min 1, so progress 50.
			int relativeProgress = getRelatProgress((int) (getTotalSteps() * mThumbCoorY * 1.0f / mRectProgressAra.height()));
			// An unchanged value is reported only for the final lift.
			if (relativeProgress == mProgress && !isUp) {
				return;
			}
			mProgress = relativeProgress;
			if (needCallBack && listener != null) {
				listener.progressChangeListener(mProgress, isUp);
			}
		}

		private void drawProgress(Canvas canvas) {
			int width = mRectProgressAra.width();
			int currHeight = (int) mThumbCoorY;
			canvas.save();
			// Moving the origin to the track's bottom-right and rotating 180 degrees makes y grow
			// upward from the bottom, so rectangles of height currHeight fill from the bottom.
			canvas.translate(mRectProgressAra.right, mRectProgressAra.bottom);
			canvas.rotate(180);
			mRectThumb.offsetTo(0, currHeight);
			mPaint.setColor(0x33000000);
			canvas.drawRect(0, 0, width, mRectProgressAra.height(), mPaint);
			mPaint.setColor(0xffffffff);
			canvas.drawRect(0, 0, width, currHeight, mPaint);
			// Thumb radius is the thumb width times the current scale, so it grows to 1.6 times
			// while touched.
			canvas.drawCircle(mRectProgressAra.width() / 2, mRectThumb.top, mRectThumb.width() * mThumScale, mPaint);
			canvas.restore();
		}

		private void drawText(Canvas canvas, String text) {
			mProTextPaint.setColor(0x88000000);
			canvas.drawText(text, mRectProText.centerX(), mTextBaseling, mProTextPaint);
		}

		private int getTotalSteps() {
			return mMaxProgress - mMinProgress;
		}

		/**
		 * 获取绝对值进度值
		 * 
		 * @return
		 */
		public int getAbsProgress(int progress) {
			return progress - mMinProgress;
		}

		/**
		 * 获取相对进度值
		 * 
		 * @return
		 */
		private int getRelatProgress(int progress) {
			return mMinProgress + progress;
		}

		public void setMinProgress(int minProgress) {
			mMinProgress = minProgress;
		}

		public int getProgress() {
			return mProgress;
		}

		/**
		 * 进度发生改变事件回调
		 */
		public void setProgressChangeListener(OnProgressChangeListener listener) {
			this.listener = listener;
		}

		public void setProgressVisible(boolean visible) {
			// Showing the slider restarts the auto-hide timer; hiding it does not cancel a pending
			// one.
			setVisibility(visible ? View.VISIBLE : View.GONE);
			if (visible) {
				removeCallbacks(autoInvisible);
				postDelayed(autoInvisible, mAutoInVisibleSpace);
			}
		}

		/**
		 * 绘制进度条的背景
		 * 
		 * @param canvas 绘图对象
		 */
		private void drawBackgroud(Canvas canvas) {
			canvas.save();
			canvas.clipRect(mRectProgressAra, Region.Op.DIFFERENCE);

			mBgPaint.setStyle(Paint.Style.FILL);
			mBgPaint.setColor(0x33000000);
			canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
			mBgPaint.setStyle(Paint.Style.STROKE);
			mBgPaint.setColor(0x66000000);
			canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
			canvas.restore();
		}

		/**
		 * 获取百分比格式的进度字样
		 * 
		 * @return 返回类似"10%"的百分比格式字样型
		 */
		private String getPercentProgress() {
			return String.valueOf(mProgress) + "%";
		}

		private void initViewSize() {
			// The measured size is cached once it is nonzero, so later size changes are not picked
			// up.
			if (mWitdh != 0 && mHeight != 0) {
				return;
			}
			mWitdh = getMeasuredWidth();
			mHeight = getMeasuredHeight();
		}
	}

	private void init(Context context, AttributeSet attrs) {
		ctrlAreaLayout = new AbsoluteLayout(context);
		circleProgressView = new CircleProgressView(context);
		innerVerticalProgress = new InnerVerticalProgress(context);
		// Slider changes are forwarded to the click listener and stored in lightValue, which is
		// the shared brightness whether or not an OnLightValueChangeListener is set.
		innerVerticalProgress.setProgressChangeListener(new OnProgressChangeListener() {

			@Override
			public void progressChangeListener(int progress, boolean isFinal) {
				if (panelClickListener != null) {
					panelClickListener.onLightValueChange(LightPanelView.this, progress, isFinal);
				}
				lightValue = progress;
				// Non-RGB backgrounds depend on brightness, e.g. the cold-light fan width comes
				// from getLightAngle, so they need a redraw.
				if (modeStatus != MODE_RGB_SELECT) {
					invalidate();
				}
			}
		});
		addView(innerVerticalProgress);
		ctrlAreaLayout.addView(circleProgressView);

		rectTitle = new Rect();
		rectTouchCtrl = new Rect();
		rectTouchPanel = new Rect();
		rectPanelPower = new Rect();
		rectPanelMode = new Rect();
		rectPanelLeft = new Rect();
		rectPanelModeTouch = new Rect();
		rectPanelLeftTouch = new Rect();
		rectTouchTab = new Rect();
		rectModeAction1 = new Rect();
		rectModeAction2 = new Rect();
		rectModeAction3 = new Rect();
		rectTab = new Rect();

		float density = getResources().getDisplayMetrics().density;
		// Converts every dp size to px once, rounding to the nearest pixel; initStaticData relies
		// on these being px.
		moveTrigProgressSpace = (int) (moveTrigProgressSpace * density + 0.5f);
		moveActionTrigSpace = (int) (moveActionTrigSpace * density + 0.5f);
		modeAreaWidth = (int) (modeAreaWidth * density + 0.5f);
		modeMarginTop = (int) (modeMarginTop * density + 0.5f);
		modeTxtSize = (int) (modeTxtSize * density + 0.5f);
		modePointMarginTop = (int) (modePointMarginTop * density + 0.5f);
		modePointRadius = (int) (modePointRadius * density + 0.5f);
		touchPanelHeight = (int) (touchPanelHeight * density + 0.5f);
		touchPanelPowerHeight = (int) (touchPanelPowerHeight * density + 0.5f);
		touchPanelModeHeight = (int) (touchPanelModeHeight * density + 0.5f);
		touchModeHeight = (int) (touchModeHeight * density + 0.5f);
		touchPanelModeRightMargin = (int) (touchPanelModeRightMargin * density + 0.5f);
		rectPanelBtnOffset = (int) (rectPanelBtnOffset * density + 0.5f);
		ringSize = (int) (ringSize * density + 0.5f);
		shadowSize = (int) (shadowSize * density + 0.5f);
		mProgressViewWitdh = (int) (mProgressViewWitdh * density + 0.5f);
		mProgressViewHeight = (int) (mProgressViewHeight * density + 0.5f);

		Resources resources = getResources();
		powerBmp = resources.getDrawable(R.drawable.lede_power_switch_on);
		modeColortBmp = resources.getDrawable(R.drawable.lede_colort_mode);
		modeRGBBmp = resources.getDrawable(R.drawable.lede_rgb_mode);
		modeLightBmp = resources.getDrawable(R.drawable.lede_light_mode);

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(0xffffffff);
		centerPaint.setStyle(Paint.Style.FILL);

		statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		statusPaint.setColor(0xffffffff);
		statusPaint.setAlpha(pressedAlpha);
		statusPaint.setStyle(Paint.Style.FILL);

		colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);
		colorPointRect = new Rect();
		// Offsets from the thumb drawable's top-left to its tip; moveToCenterPoint subtracts them
		// so the tip lands on the touch point.
		colorPointX = (int) (colorPointX * density + 0.5f);
		colorPointY = (int) (colorPointY * density + 0.5f);
		displayPointX = (int) (displayPointX * density + 0.5f);
		displayPointY = (int) (displayPointY * density + 0.5f);
		displayRadius = (int) (displayRadius * density + 0.5f);
		thumbOffset = (int) (thumbOffset * density + 0.5f);
		// The thumb drawable is fixed at 60 x 105 dp.
		colorPointRect.set(0, 0, (int) (density * 60 + 0.5f), (int) (105 * density + 0.5f));
	}

	/**
	 * init values
	 */
	private void initStaticData() {
		// Stacks the regions from top to bottom: title, control area, button panel, quick-option
		// row, tab. Example: height 1000, title 100, tab 100, quick row 110, panel 144 gives
		// control 100..646, panel 646..790, quick row 790..900 and tab 900..1000.
		if (width == 0 || height == 0) {
			Log.d(TAG, "error view size, width=" + width + ",height=" + height);
			return;
		}

		circleProgressView.initData();
		
		int titleH = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
		int tabH = getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
		if (isFullScreen) {
			tabH = 0;
		}
		rectTitle.set(0, 0, width, titleH);
		rectTouchPanel.set(0, height - tabH - touchModeHeight - touchPanelHeight, width, height - tabH - touchModeHeight);
		rectTouchCtrl.set(0, titleH, width, rectTouchPanel.top);
		rectTouchTab.set(0, rectTouchPanel.bottom, width, height - tabH);
		rectTab.set(0, rectTouchTab.bottom, width, height);

		int halfPanelHeight = touchPanelPowerHeight / 2;
		// The power button is a square centred in the button panel.
		rectPanelPower.set(rectTouchPanel.centerX() - halfPanelHeight, rectTouchPanel.centerY() - halfPanelHeight, rectTouchPanel.centerX() + halfPanelHeight, rectTouchPanel.centerY() + halfPanelHeight);
		int halfModeHeight = touchPanelModeHeight / 2;
		// The mode button sits touchPanelModeRightMargin from the right edge; the left button
		// mirrors it at the same distance from the left edge.
		rectPanelMode.set(rectTouchPanel.right - touchPanelModeHeight - touchPanelModeRightMargin, rectTouchPanel.centerY() - halfModeHeight,
				rectTouchPanel.right - touchPanelModeRightMargin, rectTouchPanel.centerY() + halfModeHeight);
		
		rectPanelLeft.set(rectTouchPanel.left + touchPanelModeRightMargin, rectPanelMode.top,
				rectTouchPanel.left + touchPanelModeRightMargin + touchPanelModeHeight, rectPanelMode.bottom);
		
		rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset, rectPanelMode.top - rectPanelBtnOffset, rectPanelMode.right + rectPanelBtnOffset, rectPanelMode.bottom + rectPanelBtnOffset);
		rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset, rectPanelLeft.top - rectPanelBtnOffset, rectPanelLeft.right + rectPanelBtnOffset, rectPanelLeft.bottom + rectPanelBtnOffset);

		rectModeAction1.set(0, rectTouchTab.top, modeAreaWidth, rectTouchTab.bottom);
		rectModeAction2.set(rectTouchTab.centerX() - modeAreaWidth / 2, rectTouchTab.top, rectTouchTab.centerX() + modeAreaWidth
				/ 2, rectTouchTab.bottom);
		rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);

		// ringSize / 2 is integer division done before the float conversion, so an odd ringSize
		// loses half a pixel.
		float rio = ringSize / 2;
		rectFSelectColorArea = new RectF(rectTouchCtrl.centerX() - rio, rectTouchCtrl.centerY() - rio, rectTouchCtrl.centerX() + rio, rectTouchCtrl.centerY()
				+ rio);
		// A vertical gradient from the top of the control area down to the top of the tab strip,
		// used as the colour-temperature background.
		lightShader = new LinearGradient(0, titleH, 0,
				height - tabH , linearShaderTopColor, linearShaderBottomColor, Shader.TileMode.CLAMP);

		// Hue sweep around the control-area centre; drawBackgroud rotates it so hue 0 sits at the
		// top, matching coordToColor.
		rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), buildHueColorArray(), null);

		whiteAreaRadius = (int) (Math.min(width, height) * 0.4F);
		whiteAlphaShader = new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), whiteAreaRadius, 0xffffffff, 0x00ffffff,
				Shader.TileMode.CLAMP);

		lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lightPaint.setShader(lightShader);

		rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rgbPaint.setShader(rgbShader);

		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setShader(whiteAlphaShader);

		txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		txtPaint.setTextSize(modeTxtSize);

		actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;

		// Must follow the txtPaint and rectModeAction setup above, since it measures with that
		// paint and centres in those rectangles.
		initTxtRect();

		actionPointStartY = actionDrawTxtStartY + modeTxtSize + modePointMarginTop + modePointRadius;

		// Position is relative to ctrlAreaLayout, whose top is rectTouchCtrl.top, hence that
		// subtraction; the shadow margin keeps the ring centred on rectFSelectColorArea.
		cpvLayoutParem = new AbsoluteLayout.LayoutParams(ringSize + shadowSize*2, ringSize + shadowSize*2, (int) rectFSelectColorArea.left - shadowSize, (int) rectFSelectColorArea.top - shadowSize - rectTouchCtrl.top);
		circleProgressView.setLayoutParams(cpvLayoutParem);
		
		if (isPickColorOnly) {
			// The control area is stretched to the bottom only after the other rectangles are
			// placed, so they keep their positions; touchDownArea still tests the left button
			// first.
			rectTouchCtrl.bottom = rectTab.bottom;
		}
	}

	private void initTxtRect() {
		// Skipped before the first measure; initStaticData calls it again once sizes and txtPaint
		// exist.
		if (width == 0 || height == 0) {
			return;
		}

		int action1Len = TextUtils.isEmpty(modeActionTxt1) ? 0 : (int) txtPaint.measureText(modeActionTxt1);
		int action2Len = TextUtils.isEmpty(modeActionTxt2) ? 0 : (int) txtPaint.measureText(modeActionTxt2);
		int action3Len = TextUtils.isEmpty(modeActionTxt3) ? 0 : (int) txtPaint.measureText(modeActionTxt3);

		// Centres each label, e.g. a rectangle centre of 90 and a text width of 60 give a start of
		// 60.
		action1TxtStartX = rectModeAction1.centerX() - action1Len / 2;
		action2TxtStartX = rectModeAction2.centerX() - action2Len / 2;
		action3TxtStartX = rectModeAction3.centerX() - action3Len / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int nw = MeasureSpec.getSize(widthMeasureSpec);
		int nh = MeasureSpec.getSize(heightMeasureSpec);
		// Region geometry is rebuilt only when the measured size changes, e.g. after a rotation.
		if (nw != width || nh != height) {
			width = nw;
			height = nh;

			initStaticData();
		}
	}

	private int coordToColor(float x, float y) {
		// Hue follows the angle around the control-area centre, with 0 straight up and increasing
		// counterclockwise. Saturation is the distance divided by whiteAreaRadius, capped at 1,
		// and value is always 1. Example: straight up gives atan2 -π/2, getAngle π/2, 90 degrees,
		// hue 0. Directly left gives hue 90.
		double angle = Math.atan2(y - rectTouchCtrl.centerY(), x - rectTouchCtrl.centerX());

		float dx = (float) Math.toDegrees(getAngle(angle));
		if (dx < 90) {
			dx += 270;
		} else {
			dx -= 90;
		}

		int center = whiteAreaRadius;
		double length = Math.sqrt((x - rectTouchCtrl.centerX()) * (x - rectTouchCtrl.centerX())
				+ (y - rectTouchCtrl.centerY()) * (y - rectTouchCtrl.centerY()));
		// Capping keeps saturation at 1 beyond the white-area radius, e.g. radius 200 and distance
		// 300 give 1, while distance 100 gives 0.5.
		double adjustLen = length > center ? center : length;

		int moveRgb = Color.HSVToColor(new float[] { dx, (float) (adjustLen / center), 1f });

		return moveRgb;
	}

	/**
	 * 停靠到触屏位置
	 * 
	 * @param x x坐标
	 * @param y y坐标
	 */
	private void moveToCenterPoint(int x, int y) {
		// Only y is clamped, to at least thumbOffset from the top and bottom of the control area;
		// x passes through unchanged.
		if (y < rectTouchCtrl.top + thumbOffset) {
			y = rectTouchCtrl.top + thumbOffset;
		} else if (y > rectTouchCtrl.bottom - thumbOffset) {
			y = rectTouchCtrl.bottom - thumbOffset;
		}
		
		lastPointX = x;
		lastPointY = y;
		int dy = y - colorPointY;
		int dx = x - colorPointX;

		colorPointRect.offsetTo(dx, dy);
	}

	private boolean handleClickEvent(float x, float y) {
		// A tap is dropped after a drag, when there is no listener, when the power is not on
		// (except on the power or left button), and for a tap in the control area on the custom
		// panel. Every path returns true.
		if (isMoveXAction || isMoveYAction || panelClickListener == null
				|| !((powerStatus == POWER_STATUS_ON) || (touchArea >> 3 & 1)==1 || (touchArea >> 6 & 1)==1)
				|| ((touchArea >> 5 & 1)==1) && modeStatus == MODE_CUSTOM_SELECT) {
			return true;
		}

		// Bits 0 to 2 are the quick options and are ignored on the RGB panel.
		if (((touchArea >> 0 & 1)==1) || (touchArea >> 1 & 1)==1 || (touchArea >> 2 & 1)==1) {
			if (modeStatus != MODE_RGB_SELECT) {
				panelClickListener.onClickLightMode(this, touchArea);
			}
		} else if ((touchArea >> 3 & 1)==1) {
			// Toggles between on and off; POWER_STATUS_NA maps to itself. Local state is unchanged
			// and waits for setPowerStatus.
			int targetStatus = powerStatus;
			if (powerStatus == POWER_STATUS_OFF) {
				targetStatus = POWER_STATUS_ON;
			} else if (powerStatus == POWER_STATUS_ON) {
				targetStatus = POWER_STATUS_OFF;
			}
			if (isSupportPowerSet) {
				panelClickListener.onClickPower(this, targetStatus);
			}
			
		} else if ((touchArea >> 4 & 1)==1) {
			// RGB switches to the extra mode; any other panel switches back to RGB.
			int tempMode = modeStatus;
			if (modeStatus == MODE_RGB_SELECT) {
				tempMode = supportExtraMode;
			} else {
				tempMode = MODE_RGB_SELECT;
			}
			
			if (supportExtraMode != MODE_NA_SELECT) {
				panelClickListener.onClickSwitchPanel(this, tempMode);
			}
			
			if (switchPanelListener != null) {
				switchPanelListener.OnClickSwitchPanelStyle(rectPanelMode.left, rectPanelMode.top);
			}

			
		} else if ((touchArea >> 5 & 1)==1) {
			touchCtrlPanelUp(x, y);
		} else if ((touchArea >> 6 & 1)==1) {
			// With isLeftNotAlwaysEnable the left button works only while powered on; otherwise it
			// works in any power state, as long as a left drawable is set.
			if (isLeftNotAlwaysEnable) {
				if (powerStatus == POWER_STATUS_ON) {
					if (isPowerLeftValid()) {
						panelClickListener.onClickPowerLeft(this);
					}
				}
			} else {
				if (isPowerLeftValid()) {
					panelClickListener.onClickPowerLeft(this);
				}
			}
		}
		return true;
	}

	private boolean handleColdValueMoveEvent(float x, float y, boolean isClick) {
		// Stores the new colour temperature, moves the ring to the finger and reports the value,
		// marked final when isClick is true.
		colourTempValue = coordToColdValue(x, y);
		circleProgressView.setCoordPosition((int) x, (int)y, false);

		if (panelClickListener != null) {
			panelClickListener.onChangeCtrlColdValue(this, colourTempValue, isClick);
		}
		return true;
	}

	private int coordToColdValue(float x, float y) {

		// Proportional to the distance below the top of the control area, e.g. dy 250 in a 500 px
		// area with max 100 gives 50. A point above the top keeps the previous value, and
		// onTouchEvent clamps y at the bottom before calling.
		float dy = y - rectTouchCtrl.top;
		return dy < 0 ? colourTempValue : Math.round(dy / rectTouchCtrl.height() * maxColourTempValue);
	}

	private boolean handleLongTouchEvent(float x, float y) {
		// Toggles the ring arc and vibrates with a short double pulse.
		circleProgressView.setProgressVisibleImm(!circleProgressView.isStrokeVisible());
		VibratorUtil.Vibrate(getContext(), new long[] {0, 30, 60, 30}, false);
		return true;
	}

	private boolean handleMoveEvent(float x, float y, boolean isClick) {
		// Only drags while powered on do anything; with the arc visible a drag changes brightness,
		// otherwise it changes colour temperature or colour according to the panel.
		if ((isMoveXAction || isMoveYAction) && powerStatus == POWER_STATUS_ON) {
			if (circleProgressView.isStrokeVisible()) {
				return handleLightValueMoveEvent(x, y, isClick);
			} else {
				if (modeStatus == MODE_COLORT_SELECT) {
					return handleColdValueMoveEvent(x, y, isClick);
				} else if (modeStatus == MODE_RGB_SELECT) {
					return handleRGBValueMoveEvent(x, y, isClick);
				}
			}
		}

		return true;
	}

	private boolean handleRGBValueMoveEvent(float x, float y, boolean isClick) {

		// Picks the colour under the finger, moves the ring there and reports it.
		rgbValue = coordToColor(x, y);
		circleProgressView.setCoordPosition((int) x, (int) y, false);

		if (panelClickListener != null) {
			panelClickListener.onCtrlRGBColor(this, rgbValue, isClick);
		}
		return true;
	}

	private boolean handleLightValueMoveEvent(float x, float y, boolean isClick) {

		int lightAngleInt = 0;
		// Each step moves brightness by moveTrigProgressScale of the maximum along the dominant
		// axis; right or up increases it. Example: max 100 gives progressFac ±0.02, so ±2 per
		// step.
		float absx = Math.abs(moveSpaceX);
		float absy = Math.abs(moveSpaceY);
		float xInt = 0;
		float yInt = 0;
		if (isClick) {
			xInt = moveTrigProgressSpace * moveSpaceX / absx;
			yInt = moveTrigProgressSpace * moveSpaceY / absy;
		} else {
			xInt = absx >= moveActionTrigSpace ? moveTrigProgressSpace * moveSpaceX / absx : 0;
			yInt = absy >= moveActionTrigSpace ? moveTrigProgressSpace * moveSpaceY / absy : 0;
		}

		// Screen y grows downward, so the sign is flipped to make an upward drag increase
		// brightness.
		yInt = -yInt;

		// On a tie the vertical step wins.
		float targetInt = Math.abs(xInt) > Math.abs(yInt) ? xInt : yInt;

		if (targetInt != 0 || isClick) {

			// The next offset is measured from here, so a steady drag makes one step for each
			// moveActionTrigSpace px moved.
			lastRecordX = x;
			lastRecordY = y;
			
			float progressFac = targetInt * moveTrigProgressScale / moveTrigProgressSpace;
			
			lightAngleInt = circleProgressView.getProgressAngle();
			
			lightAngleInt = getCurLightValue();

			int lightValue = Math.round(progressFac*maxLightValue) + lightAngleInt;
			// The result is clamped to the range 0 to maxLightValue.
			if (lightValue < 0) {
				lightValue = 0;
			}

			if (lightValue > maxLightValue) {
				lightValue = maxLightValue;
			}

			// An unchanged value is not reported during a drag; a click always passes.
			if (lightValue == lightAngleInt && !isClick) {
				return true;
			}
			
			setCurLightValue(lightValue);

			float fac = (float) lightValue / maxLightValue;
			
			setScaleExtraMode(fac);
			
			lightValueChangeCallBack(isClick);

			circleProgressView.setProgressAngle((int) (fac * CircleProgressView.MAX_RPOGRESS_ANGLE), true);
		}

		return true;
	}

	private void lightValueChangeCallBack(boolean isClick) {
		// With a per-mode listener, the colour-temperature and RGB panels report through it and
		// other panels fall back to the click listener; without one, every panel uses the click
		// listener.
		if (lightValueChangeListener != null) {
			if (modeStatus == MODE_COLORT_SELECT) {
				lightValueChangeListener.onColdLightValueChange(this, getColdLightValue(), isClick);
			} else if (modeStatus == MODE_RGB_SELECT) {
				lightValueChangeListener.onRGBLightValueChange(this, getRGBLightValue(), isClick);
			} else if (panelClickListener != null) {
				panelClickListener.onLightValueChange(this, getLightValue(), isClick);
			}
		} else if (panelClickListener != null) {
			panelClickListener.onLightValueChange(this, getLightValue(), isClick);
		}
	}
	
	private void setScaleExtraMode(float fac) {
		// Only the cold-light panel marks a quick option, and only for exact fractions: 20/100
		// gives 0.2f and selects 0x01, while 21/100 clears the selection.
		if (modeStatus == MODE_COLD_LIGHT_SELECT) {
			if (fac == LIGHT_SCALE_LIT) {
				colourTempValueSelected = 0x01;
			} else if(fac == LIGHT_SCALE_MOD){
				colourTempValueSelected = 0x02;				
			} else if(fac == LIGHT_SCALE_BIG){
				colourTempValueSelected = 0x04;
			} else {
				colourTempValueSelected = 0x00;
			}
		}
	}
	
	private int getCurLightValue() {
		// Reads the same store that setCurLightValue writes for the current mode and listener
		// setup.
		int lightAngleInt = lightValue;
		if (lightValueChangeListener != null) {
			if (modeStatus == MODE_COLORT_SELECT) {
				lightAngleInt = coldLightValue;
			} else if (modeStatus == MODE_RGB_SELECT) {
				lightAngleInt = rgbLightValue;
			}
		}
		return lightAngleInt;
	}
	
	private void setCurLightValue(int lightValue) {
		if (lightValueChangeListener != null) {
			if (modeStatus == MODE_COLORT_SELECT) {
				coldLightValue = lightValue;
			} else if (modeStatus == MODE_RGB_SELECT) {
				rgbLightValue = lightValue;
			} else {
				this.lightValue = lightValue;
			}
		} else {
			this.lightValue = lightValue;
		}
	}

	private boolean respLongTouchEvent() {
		return false;
	}

	private boolean touchCtrlPanelUp(float x, float y) {
		// A tap in the control area applies that point as a final value; nothing happens while the
		// power is not on.
		if (powerStatus == POWER_STATUS_ON) {
			if (modeStatus == MODE_COLORT_SELECT) {
				handleColdValueMoveEvent(x, y, true);
			} else if (modeStatus == MODE_RGB_SELECT) {
				rgbValue = coordToColor(x, y);
				circleProgressView.setCoordPosition((int) x, (int) y, false);
				// panelClickListener is not null here because handleClickEvent returns early
				// without it.
				panelClickListener.onCtrlRGBColor(this, rgbValue, true);
			} else if (modeStatus == MODE_CUSTOM_SELECT) {
				handleColdValueMoveEvent(x, y, true);
			} else {
				Log.e(TAG, "error panel, modeStatus is " + modeStatus);
				return false;
			}
		}
		return true;
	}

	private int touchDownArea(int x, int y) {
		// Returns one region bit, tested in this order: left button 6, control area 5, power 3,
		// mode button 4, quick options 0 to 2. Title, tab and any other point give 0.
		if (rectPanelLeftTouch.contains(x, y)) {
			return 1<<6;
		} else if (rectTouchCtrl.contains(x, y)) {
			return 1<<5;
		} else if (rectPanelPower.contains(x, y)) {
			return 1<<3;
		} else if (rectPanelModeTouch.contains(x, y)) {
			return 1<<4;
		} else if (rectModeAction1.contains(x, y)) {
			return 1<<0;
		} else if (rectModeAction2.contains(x, y)) {
			return 1<<1;
		} else if (rectModeAction3.contains(x, y)) {
			return 1<<2;
		} else if (rectTitle.contains(x, y)) {

		} else if (rectTab.contains(x, y)) {

		}
		return 0;
	}
	
	private boolean moveCanTouchArea(int x, int y) {
		// A pressed button stays highlighted while the finger is over either the left or the mode
		// hit area, not only the one that was pressed.
		if (rectPanelLeftTouch.contains(x, y) || rectPanelModeTouch.contains(x, y)) {
			return true;
		}
		return false;
	}

	private boolean isPowerLeftValid() {
		return modeLeftBmp != null;
	}
	
	private void clearTouchTempData() {
		// Resets every per-gesture field; runs on DOWN and after UP.
		touchDownX = 0;
		touchDownY = 0;
		moveSpaceX = 0;
		moveSpaceY = 0;
		isMoveXAction = false;
		isMoveYAction = false;
		lastRecordX = 0;
		lastRecordY = 0;
		isUnusedEvent = false;
		touchArea = 0;
	}
	
	/**
	 * Region bit fixed at DOWN by touchDownArea; all later MOVE and UP handling is keyed on it.
	 */
	private int touchArea;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handleResult = false;
		ViewParent parent = getParent();
		// Touches are handled only while the view is attached to a parent.
		if (parent != null) {
			final float x = event.getX();
			final float y = event.getY();
			final int what = event.getAction();

			printX = x;
			printY = y;
			printAction = what;
			switch (what) {
			case MotionEvent.ACTION_DOWN:
				clearTouchTempData();
				touchDownX = x;
				touchDownY = y;
				lastRecordX = x;
				lastRecordY = y;
				
				touchArea = touchDownArea((int) x, (int) y);
				
				curTouchState = PREESED;
				
				if (respLongTouchEvent()) {
					touchHandle.removeCallbacks(longTouch);
					touchHandle.postDelayed(longTouch, 600);
				}
				
				// A press on a region stops the parent from intercepting the gesture; returning
				// false for area 0 gives up the rest of it.
				if (touchArea != 0) {
					parent.requestDisallowInterceptTouchEvent(true);
					handleResult = true;
				} else {
					parent.requestDisallowInterceptTouchEvent(false);
				}


				break;
			case MotionEvent.ACTION_MOVE:
				if (isUnusedEvent) {
					return isUnusedEvent;
				}
				
				// Outside the control area a drag only clears the pressed highlight once the
				// finger leaves the button hit areas.
				if((touchArea >> 5 & 1)!=1) {
					if (curTouchState == PREESED) {
						if (!moveCanTouchArea((int) x, (int) y)) {
							curTouchState = _NA;
							invalidate();
						}
					}
					return isUnusedEvent;
				}
					

				moveSpaceX = x - lastRecordX;
				moveSpaceY = y - lastRecordY;

				// Each axis latches once its offset reaches moveActionTrigSpace and stays latched
				// for the gesture.
				isMoveXAction = isMoveXAction ? isMoveXAction : Math.abs(moveSpaceX) >= moveActionTrigSpace;
				isMoveYAction = isMoveYAction ? isMoveYAction : Math.abs(moveSpaceY) >= moveActionTrigSpace;

				float adjustY = y;
				// Only y is pulled back into the control area; x is passed on unclamped.
				if (!rectTouchCtrl.contains((int) x, (int) y)) {
					if (y < rectTouchCtrl.top) {
						adjustY = rectTouchCtrl.top * 1.0f;
					} else if (y > rectTouchCtrl.bottom) {
						adjustY = rectTouchCtrl.bottom;
					}
				}

				if (isMoveXAction || isMoveYAction) {
					touchHandle.removeCallbacks(longTouch);
					handleMoveEvent(x, adjustY, false);
				}
				handleResult = true;

				break;
			case MotionEvent.ACTION_UP:

				if (!isUnusedEvent) {
					int curArea = touchDownArea((int) x, (int) y);

					if ((isMoveXAction || isMoveYAction) && ((touchArea >> 5 & 1)==1)) {
						handleResult = handleOutCtrlAreaUpEvent();
					} else {
						// A tap counts only when the finger lifts on the same region where it went
						// down.
						if (curArea != 0 && curArea == touchArea) {
							handleResult = handleClickEvent(x, y);
						}
					}
				}

				clearTouchTempData();

				// 触摸事件释放
				curTouchState = _NA;

				touchHandle.removeCallbacks(longTouch);
				parent.requestDisallowInterceptTouchEvent(true);

				break;
			// CANCEL leaves the per-gesture fields as they are; the next DOWN clears them.
			case MotionEvent.ACTION_CANCEL:
				curTouchState = _NA;
				touchHandle.removeCallbacks(longTouch);
				parent.requestDisallowInterceptTouchEvent(true);
				break;
			}
			invalidate();
		}
		return handleResult;
	}

	private boolean handleOutCtrlAreaUpEvent() {
		// Re-sends the values from the last drag step as final rather than recomputing them from
		// the lift point.
		if ((isMoveXAction || isMoveYAction)) {
			if (powerStatus == POWER_STATUS_ON) {
				if (panelClickListener != null) {
					if (circleProgressView.isStrokeVisible()) {
						lightValueChangeCallBack(true);
					} else {
						if (modeStatus == MODE_COLORT_SELECT) {
							panelClickListener.onChangeCtrlColdValue(this, colourTempValue, true);
						} else if (modeStatus == MODE_RGB_SELECT) {
							panelClickListener.onCtrlRGBColor(this, rgbValue, true);
						}
					}
				}
			}
		}
		return true;
	}

	/********************************** 构建滑动颜色表 **********************************/
	private int[] buildHueColorArray() {
		// 361 colours with hue running from 360 down to 0; after drawBackgroud's -90 degree
		// rotation this puts hue 0 at the top with hue increasing counterclockwise, as
		// coordToColor expects.
		int[] hue = new int[361];

		int count = 0;
		for (int i = hue.length - 1; i >= 0; i--, count++) {
			hue[count] = Color.HSVToColor(new float[] { i, 1, 1 });
		}

		return hue;

	}

	/********************************** 构建渐变色值 颜色逐渐变大或变小 **********************************/
	private Shader buildTaperColorShader(int outLen, int selectedColor) {
		// Builds a sweep whose first and last outLen degrees ramp saturation from 0 to the
		// colour's own saturation, with solid colour between. Example: outLen 15 ramps indices
		// 0..15, fills 16..345, and mirrors 346..360 from 14..0. outLen must be between 1 and 180.
		int[] hue = new int[361];
		float[] hsv = new float[3];

		Color.colorToHSV(selectedColor, hsv);
		float s = hsv[1];
		int localColor = Color.HSVToColor(hsv);
		for (int i = 0; i < outLen + 1; i++) {
			hsv[1] = s * i / outLen;
			hue[i] = Color.HSVToColor(hsv);
		}

		for (int i = outLen + 1; i < 361 - outLen; i++) {
			hue[i] = localColor;
		}

		for (int i = 361 - outLen; i < 361; i++) {
			hue[i] = hue[360 - i];
		}

		// Centred at the bottom-middle of the control area, so the pale fan spreads upward from
		// there once drawBackgroud rotates it.
		return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom, hue, null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = null;
		final int count = getChildCount();
		// The slider is measured at twice its design width, centred on the left button and
		// bottom-aligned with the control area; any other child fills the control area.
		for (int i = 0; i < count; i++) {
			child = getChildAt(i);
			if (child instanceof InnerVerticalProgress) {
				int pWidth = MeasureSpec.makeMeasureSpec(mProgressViewWitdh * 2, MeasureSpec.EXACTLY);
				int pHeight = MeasureSpec.makeMeasureSpec(mProgressViewHeight, MeasureSpec.EXACTLY);
				child.measure(pWidth, pHeight);
				child.layout(rectPanelLeft.centerX() - mProgressViewWitdh, rectTouchCtrl.bottom - mProgressViewHeight,
						rectPanelLeft.centerX() + mProgressViewWitdh, rectTouchCtrl.bottom);
			} else {
				child.measure(MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(rectTouchCtrl.height(), MeasureSpec.EXACTLY));
				child.layout(rectTouchCtrl.left, rectTouchCtrl.top, rectTouchCtrl.right, rectTouchCtrl.bottom);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// The panel is drawn before the children so the slider appears on top of the background.
		drawPanelView(canvas);

		super.dispatchDraw(canvas);
	}

	private void drawPanelView(Canvas canvas) {

		// 绘制背景
		drawBackgroud(canvas, modeStatus);

		// 底部控制面板
		drawAreaPanel(canvas, powerStatus, modeStatus);

		// 功能性操作指示区
		drawAreaTab(canvas, modeStatus);

		// 当前点代表的颜色
		drawCurrentColor(canvas);
	}

	/**
	 * 用随机颜色绘制各区域
	 * 
	 * @param canvas
	 */
	private void drawArea(Canvas canvas) {
		if (areaPaint == null) {
			areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		if (c1 == 0) {
			c1 = getColor();
		}
		areaPaint.setColor(c1);
		canvas.drawRect(rectTitle, areaPaint);

		if (c2 == 0) {
			c2 = getColor();
		}
		areaPaint.setColor(c2);
		canvas.drawRect(rectTouchCtrl, areaPaint);

		if (c3 == 0) {
			c3 = getColor();
		}
		areaPaint.setColor(c3);
		canvas.drawRect(rectTouchPanel, areaPaint);

		if (c4 == 0) {
			c4 = getColor();
		}
		areaPaint.setColor(c4);
		canvas.drawRect(rectTouchTab, areaPaint);

		if (c5 == 0) {
			c5 = getColor();
		}
		areaPaint.setColor(c5);
		canvas.drawRect(rectTab, areaPaint);
	}

	private void drawCurrentColor(Canvas canvas) {

		// The thumb shows only on the RGB panel while powered on, with its tip on the last clamped
		// point and the picked colour as a disc inside it.
		if (colorPointThumb != null && powerStatus == POWER_STATUS_ON && !circleProgressView.isStrokeVisible() && modeStatus == MODE_RGB_SELECT) {
			colorPointThumb.setBounds(colorPointRect);
			canvas.save();

			if (colorPointRect.top < topPadding) {
				canvas.rotate(180, lastPointX, lastPointY);
			}
			colorPointThumb.draw(canvas);

			centerPaint.setStyle(Paint.Style.FILL);
			centerPaint.setColor(rgbValue);
			canvas.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY, displayRadius, centerPaint);
			canvas.restore();
		}
	}

	private void drawAreaTab(Canvas canvas, int curStatus) {
		
		// Quick options appear only on colour-temperature and cold-light panels while powered on.
		// Each one is drawn at full alpha when its bit (1, 2 or 4) is set in
		// colourTempValueSelected, otherwise at selectedAlpha.
		if (powerStatus != POWER_STATUS_ON || curStatus == MODE_RGB_SELECT || curStatus == MODE_NA_SELECT) {
			return;
		}

		txtPaint.setColor(0xffffffff);
		txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		if (!TextUtils.isEmpty(modeActionTxt1)) {
			if ((colourTempValueSelected & 0x01) == 1) {
				txtPaint.setAlpha(0xff);
			} else {
				txtPaint.setAlpha(selectedAlpha);
			}

			canvas.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);
			canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
		}

		if (!TextUtils.isEmpty(modeActionTxt2)) {
			if ((colourTempValueSelected>>1 & 0x01) == 1) {
				txtPaint.setAlpha(0xff);
			} else {
				txtPaint.setAlpha(selectedAlpha);
			}
			canvas.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
			canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
		}

		if (!TextUtils.isEmpty(modeActionTxt3)) {
			if ((colourTempValueSelected>>2 & 0x01) == 1) {
				txtPaint.setAlpha(0xff);
			} else {
				txtPaint.setAlpha(selectedAlpha);
			}
			canvas.drawText(modeActionTxt3, action3TxtStartX, actionDrawTxtStartY, txtPaint);
			canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
		}
	}

	/**
	 * 底部面板渲染
	 * 
	 * @param canvas
	 */
	private void drawAreaPanel(Canvas canvas, int curPower, int curStatus) {
		// Power off dims the power icon and sets touchAlpha, which also dims the mode icon and,
		// with isLeftNotAlwaysEnable, the left icon. The whole row is skipped while powerBmp is
		// null.
		int touchAlpha = 0xff;

		if (powerBmp != null) {
			/** 绘制第一行底部面板 */
			if (isSupportPowerSet) {
				if (curPower == POWER_STATUS_OFF) {
					powerBmp.setAlpha(selectedAlpha);
					touchAlpha = selectedAlpha;
				} else if (curPower == POWER_STATUS_ON) {
					powerBmp.setAlpha(0xff);
				}
				powerBmp.setBounds(rectPanelPower);
				powerBmp.draw(canvas);
			}
			
			if (isPowerLeftValid()) {
				if (curTouchState == PREESED && ((touchArea >> 6 & 1)==1)) {
					canvas.drawCircle(rectPanelLeftTouch.centerX(), rectPanelLeftTouch.centerY(), rectPanelLeftTouch.width()/2, statusPaint);
				}
				
				// A selected left button is drawn at selectedAlpha, the same dimmed alpha used for
				// power off.
				if (isLeftSelected) {
					modeLeftBmp.setAlpha(selectedAlpha);
				} else {
					if (isLeftNotAlwaysEnable) {
						modeLeftBmp.setAlpha(touchAlpha);
					}
				}
				modeLeftBmp.setBounds(rectPanelLeft);
				modeLeftBmp.draw(canvas);
			}
			
			if (supportExtraMode != MODE_NA_SELECT) {
				Drawable showDrawable = null;
				
				// A custom right drawable always wins; otherwise RGB shows the icon of the extra
				// mode and any other panel shows the RGB icon.
				if (modeRightBmp != null) {
					showDrawable = modeRightBmp;
				} else if (curStatus == MODE_RGB_SELECT) {
					if (supportExtraMode == MODE_COLORT_SELECT) {
						showDrawable = modeColortBmp;
					} else if(supportExtraMode == MODE_COLD_LIGHT_SELECT) {
						showDrawable = modeLightBmp;
					}
				} else {
					showDrawable = modeRGBBmp;
				}
				
				if (showDrawable != null) {
					if (curTouchState == PREESED && ((touchArea >> 4 & 1)==1)) {
						canvas.drawCircle(rectPanelModeTouch.centerX(), rectPanelModeTouch.centerY(), rectPanelModeTouch.width()/2, statusPaint);
					}
					showDrawable.setAlpha(touchAlpha);
					showDrawable.setBounds(rectPanelMode);
					showDrawable.draw(canvas);
				}
				
			}
			
		}
	}

	/**
	 * 绘制背景 - 全彩模式 - 色温模式
	 * 
	 * @param canvas
	 */
	private void drawBackgroud(Canvas canvas, int curStatus) {
		// RGB draws the rotated hue sweep and then the white centre fade over the whole canvas;
		// cold light draws the fan from the bottom-centre; colour temperature draws the vertical
		// gradient and the white fade.
		if (curStatus == MODE_RGB_SELECT) {

			/********************************** 通过旋转画布控制色彩渲染角度 **********************************/

			canvas.save();
			canvas.rotate(-90.0F, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());
			rgbPaint.setShader(rgbShader);
			canvas.drawPaint(rgbPaint);
			canvas.restore();

			// 中间的白色区域绘制
			canvas.drawPaint(whitePaint);

		} else if (curStatus == MODE_COLD_LIGHT_SELECT) {

			canvas.save();
			canvas.rotate(-90.0F, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);
			// Powered off shows a flat cold-light colour, an unknown power state shows black, and
			// only powered on gets the brightness fan.
			if (powerStatus == POWER_STATUS_OFF) {
				
				rgbPaint.setColor(coldLightColor);
				rgbPaint.setShader(null);
			} else if(powerStatus == POWER_STATUS_ON) {
				rgbPaint.setShader(buildTaperColorShader(getLightAngle(), coldLightColor));
			} else {
				rgbPaint.setColor(Color.BLACK);
				rgbPaint.setShader(null);
			}
			canvas.drawPaint(rgbPaint);
			canvas.restore();

		} else if (curStatus == MODE_COLORT_SELECT) {
			canvas.drawPaint(lightPaint);

			// 中间的白色区域绘制
			canvas.drawPaint(whitePaint);
		} else { // for error modeStatus
			Log.e(TAG, "drawBackgroud(), error curStatus =" + curStatus);
		}
	}
	
	/**
	 * 获取亮灯角度
	 * @return
	 */
	private int getLightAngle() {
		// Maps brightness linearly onto the fan width, e.g. 50 of 100 gives 15 + 0.5 * (115 - 15)
		// = 65 degrees.
		float scale = (float) getCurLightValue() / maxLightValue;
		return (int) (minTaperAngle + scale * (maxTaperAngle - minTaperAngle));
	}
	
	/**
	 * 将atan2的结果转换为0到2π范围内的反向弧度
	 * 
	 * @param acos atan2得到的弧度
	 * @return
	 */
	private double getAngle(double acos) {
		// Normalises atan2 to [0, 2π) and returns 2π minus that, so angles run the other way; 0
		// becomes 2π and -π/2 becomes π/2.
		return 2 * Math.PI - (acos < 0 ? (float) (2 * Math.PI + acos) : acos);
	}

	/**
	 * 测试产生随机颜色值
	 * 
	 * @return
	 */
	private int getColor() {
		if (random == null) {
			random = new Random();
		}
		float[] hsv = new float[] { random.nextInt(360), random.nextFloat(), 1 };
		int argb = Color.HSVToColor(hsv);
		// The AND caps alpha at 0x50, so the random fills stay translucent.
		return argb & 0x50ffffff;
	}

	private void releaseDrawable(Drawable drawable) {
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	private void releaseResource() {
		releaseDrawable(powerBmp);
		powerBmp = null;
		releaseDrawable(modeColortBmp);
		modeColortBmp = null;
		releaseDrawable(modeLeftBmp);
		modeLeftBmp = null;
		releaseDrawable(modeRGBBmp);
		modeRGBBmp = null;
		releaseDrawable(modeLightBmp);
		modeLightBmp = null;
		releaseDrawable(colorPointThumb);
		colorPointThumb = null;
	}

	public boolean getOnoffStatus() {
		return powerStatus == POWER_STATUS_ON;
	}

	/**
	 * 设置面板当前状态
	 * 
	 * @param status
	 */
	public void setModeStatus(int status) {
		// Only redraws; the ring is moved for the new panel only when refreshView runs.
		if (modeStatus != status) {
			modeStatus = status;
			invalidate();
		}
	}
	
	/**
	 * 供用户设置模式
	 * @param coldStatus 可选值0, 50, 100
	 * @return
	 */
	public int getColdValuesToMode(int coldStatus) {
		int mode = MODE_NA_SELECT;
		// Maps 0, 50 and 100 to the quick-option bits 1, 2 and 4; any other value gives 0.
		switch (coldStatus) {
		case 0:
			mode = 0x01;
			break;
		case 50:
			mode = 0x02;
			break;
		case 100:
			mode = 0x04;
			break;
		}
		return mode;
	}
	
	/**
	 * 通用算法, 根据快捷选项状态获取对应的色温值
	 * @param curColdMode 可取值: 0x01, 0x02, 0x04
	 * @return 0x01为0, 0x02为最大色温的一半, 0x04为最大色温; 其他值返回负的最大色温
	 */
	public int getColdValueScale(int curColdMode) {
		float scale = -1.0f;
		
		// Bits are tested from lowest up, so a value with several bits set takes the lowest.
		// Example: max 100 with 0x02 or 0x06 gives 50, and 0 gives -100.
		if (curColdMode == 0x01) {
			scale = 0.0f;
		} else if(((curColdMode >> 1) & 0x01) == 1) {
			scale = LIGHT_SCALE_MOD;
		} else if(((curColdMode >> 2) & 0x01) == 1){
			scale = LIGHT_SCALE_BIG;
		}
		return (int) (scale * maxColourTempValue);
	}

	/**
	 * 通用算法, 根据快捷选项状态获取对应的亮度值
	 * @param curColdMode 可取值: 0x01, 0x02, 0x04
	 * @return 比例参看: LIGHT_SCALE_LIT (0.2), LIGHT_SCALE_MOD (0.5), LIGHT_SCALE_BIG (1.0); 其他值返回负的最大亮度
	 */
	public int getLightValueScale(int curColdMode) {
		float scale = -1.0f;
		// Same bit order as getColdValueScale; with max 100, 0x01 gives 20, 0x02 gives 50, 0x04
		// gives 100 and 0 gives -100.
		if (curColdMode == 0x01) {
			scale = LIGHT_SCALE_LIT;
		} else if(((curColdMode >> 1) & 0x01) == 1) {
			scale = LIGHT_SCALE_MOD;
		} else if(((curColdMode >> 2) & 0x01) == 1) {
			scale = LIGHT_SCALE_BIG;
		}
		return (int) (scale * maxLightValue);
	}
	
	/**
	 * 设置开关状态
	 * 
	 * @param onOffStatus
	 */
	public void setPowerStatus(boolean onOffStatus) {
		setPowerStatus(onOffStatus ? POWER_STATUS_ON : POWER_STATUS_OFF);
	}
	
	/**
	 * 设置开关状态
	 * 
	 * @param status
	 */
	public void setPowerStatus(int status) {
		// Turning on from any other state redraws the ring and shows the slider; turning off hides
		// the slider; then the ring is repositioned through refreshView.
		if (powerStatus == status) {
			return;
		}
		
		if (powerStatus != POWER_STATUS_ON && status == POWER_STATUS_ON) {
			circleProgressView.setProgressStrokeVisible(true);
			innerVerticalProgress.setProgressVisible(true);
		} else if (status == POWER_STATUS_OFF) {
			innerVerticalProgress.setProgressVisible(false);
		}
		powerStatus = status;
		refreshView();
	}
	
	public void setPickColorOnly(boolean enable) {
	}
	
	/**
	 * 设置是否全屏显示
	 * @param enable
	 */
	public void setFullScreenEnable(boolean enable) {
		// Takes effect the next time initStaticData runs, i.e. after a size change.
		isFullScreen = enable;
	}


	public void refreshView() {

		// lightShader is built only in initStaticData, so nothing happens before the first
		// measure.
		if (lightShader == null) {
			return;
		}

		refreshCenterPoint();

		// Re-applies the stored per-mode brightness so the arc matches the panel being shown.
		if (lightValueChangeListener != null) {
			if (modeStatus == MODE_COLORT_SELECT) { // 更新色环显示
				setColdLightValue(coldLightValue);
			} else if (modeStatus == MODE_RGB_SELECT) { // 更新色环显示
				setRGBLightValue(rgbLightValue);
			}
		}

		invalidate();
	}

	private void refreshCenterPoint() {
		// Colour temperature puts the ring at the horizontal centre, with y as the same fraction
		// of the control height, e.g. 25 of 100 in a 400 px area below a 100 px title gives y 200.
		// RGB inverts coordToColor: hue 90 becomes angle 180, i.e. left of centre at
		// whiteAreaRadius times saturation.
		if (modeStatus == MODE_COLORT_SELECT) {
			float fac = (float) colourTempValue / maxColourTempValue;
			float h = rectTouchCtrl.height();
			float x = rectTouchCtrl.centerX();

			circleProgressView.setCoordPosition((int) x, (int) (fac * h) + rectTitle.bottom, false);
		} else if (modeStatus == MODE_RGB_SELECT) {
			int colors = rgbValue;

			float[] hsv = { 0, 0, 0 };
			Color.colorToHSV(colors, hsv);
			float s = hsv[1];
			float r = whiteAreaRadius * s;

			float curXFac = 0;
			float curYFac = 0;

			float angleHsv = 270 - hsv[0];
			if (angleHsv < 0) {
				angleHsv += 360;
			}

			double ang = Math.toRadians(angleHsv);

			curXFac = (float) (r * Math.cos(ang));
			curYFac = (float) (r * Math.sin(ang));

			float currX = rectTouchCtrl.centerX() + curXFac;
			float currY = rectTouchCtrl.centerY() + curYFac;

			circleProgressView.setCoordPosition((int) currX, (int) currY, false);
		} else if (modeStatus == MODE_CUSTOM_SELECT) {
			circleProgressView.setCoordPosition(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), false);
		}

		// The arc stays shown on the custom panel and may hide itself on the others.
		circleProgressView.setAutoDismiss(modeStatus != MODE_CUSTOM_SELECT);

		if (modeStatus == MODE_CUSTOM_SELECT) {
			circleProgressView.setProgressStrokeVisible(true);
		}
	}

	public void postRefreshView() {
		// Posting defers the refresh until the ring view's queued work, such as a first measure,
		// has run.
		circleProgressView.post(postRefreshRunnable);
	}

	private Runnable postRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			refreshView();
		}
	};

	public int getColourTempValue() {
		return colourTempValue;
	}

	public void setColourTempValue(int colourTempValue) {
		// Only redraws; the ring moves to the new value when refreshView runs.
		this.colourTempValue = colourTempValue;
		invalidate();
	}

	public int getColourTempValueSelected() {
		return colourTempValueSelected;
	}

	public void setColourTempValueSelected(int colourTempValueSelected) {
		this.colourTempValueSelected = colourTempValueSelected;
		invalidate();
	}

	public void setPickerTopPadding(int paddingTop) {
		topPadding = paddingTop;
	}

	public int getModeStatus() {
		return modeStatus;
	}

	public int getPowerStatus() {
		return powerStatus;
	}

	/**
	 * 设置快捷选项的文字说明
	 * 
	 * @param description1
	 * @param description2
	 * @param description3
	 */
	public void setQuickCtrlDesc(String description1, String description2, String description3) {
		modeActionTxt1 = description1;
		modeActionTxt2 = description2;
		modeActionTxt3 = description3;
		// initTxtRect does nothing before the first measure; the labels are positioned when
		// initStaticData runs.
		initTxtRect();
		invalidate();
	}

	public int getRgbValue() {
		return rgbValue;
	}

	public OnLightValueChangeListener getLightValueChangeListener() {
		return lightValueChangeListener;
	}

	/**
	 * 监听亮度值改变
	 * 
	 * @param lightValueChangeListener 回调类
	 */
	public void setOnLightValueChangeListener(OnLightValueChangeListener lightValueChangeListener) {
		this.lightValueChangeListener = lightValueChangeListener;
	}

	public LightPanelClickListener getPanelClickListener() {
		return panelClickListener;
	}

	public void setPanelClickListener(LightPanelClickListener panelClickListener) {
		this.panelClickListener = panelClickListener;
	}

	public void setLeftModeDrawable(Drawable drawable) {
		this.modeLeftBmp = drawable;
	}

	public void setRightModeDrawable(Drawable drawable) {
		this.modeRightBmp = drawable;
	}
	
	public void setSwitchPanelListener(OnClickSwitchPanelStyleListener listener) {
		this.switchPanelListener = listener;
	}
	
	public Drawable getLeftModeDrawable() {
		return this.modeLeftBmp;
	}
	
	public Drawable getRightModeDrawable() {
		return this.modeRightBmp;
	}
	
	public void setInnerProgressOpposed() {
		// Flips the slider between hidden and shown.
		boolean isInvisible = innerVerticalProgress.getVisibility() == View.GONE; 
		setInnerProgressVisible(isInvisible);
	}
	
	public void setInnerProgressVisible(boolean isVisible) {
		innerVerticalProgress.setProgressVisible(isVisible);
	}
	
	public void setLightValue(int progress) {
		// Values outside 0 to maxLightValue are ignored, e.g. 150 of 100. Values under
		// minLightValueOffset are stored as 0 but read back as the offset by getLightValue. Slider
		// and arc are updated without any callbacks.
		float fac = (float) progress / maxLightValue;
		if (fac < 0 || fac > 1) {
			return;
		}
		
		setScaleExtraMode(fac);
		
		lightValue = progress < minLightValueOffset ? 0 : progress;
		innerVerticalProgress.setProgress(progress);
		circleProgressView.setProgressAngle((int) (fac * CircleProgressView.MAX_RPOGRESS_ANGLE), false);
	}
	
	public int getMaxColourTempValue() {
		return maxColourTempValue;
	}
	
	public void setMaxColourTempValue(int maxColourTempValue) {
		this.maxColourTempValue = maxColourTempValue;
	}
	
	public int getMaxLightValue() {
		return maxLightValue;
	}
	
	public void setMaxLightValue(int maxLightValue) {
		this.maxLightValue = maxLightValue;
		// Also changes the slider's maximum; the thumb is repositioned only on its next
		// setProgress.
		innerVerticalProgress.mMaxProgress = maxLightValue;
	}
	
	public int getLightValue() {
		return lightValue < minLightValueOffset ? minLightValueOffset : lightValue;
	}
	
	public void setRgbValue(int rgb) {
		// Translucent colours are rejected, and black becomes white because coordToColor always
		// uses value 1, so black cannot be shown on the wheel.
		if (Color.alpha(rgb) < 255) {
			Log.e(TAG, "error alpha value!");
			return;
		} else if(rgb == Color.BLACK) {
			Log.e(TAG, "not support black color!");
			rgb = Color.WHITE;
		}
		rgbValue = rgb;
		refreshView();
	}
	
	public int getColdLightValue() {
		return coldLightValue < minLightValueOffset ? minLightValueOffset : coldLightValue;
	}
	
	public void setColdLightValue(int coldLightValue) {
		// Same range check and offset handling as setLightValue, but only the arc is updated.
		float fac = (float) coldLightValue / maxLightValue;
		if (fac < 0 || fac > 1) {
			return;
		}
		
		this.coldLightValue = coldLightValue < minLightValueOffset ? 0 : coldLightValue;
		circleProgressView.setProgressAngle((int) (fac * CircleProgressView.MAX_RPOGRESS_ANGLE), false);
	}
	
	public int getRGBLightValue() {
		return rgbLightValue < minLightValueOffset ? minLightValueOffset : rgbLightValue;
	}
	
	public void setRGBLightValue(int rgbLightValue) {
		float fac = (float) rgbLightValue / maxLightValue;
		if (fac < 0 || fac > 1) {
			return;
		}
		
		this.rgbLightValue = rgbLightValue < minLightValueOffset ? 0 : rgbLightValue;
		circleProgressView.setProgressAngle((int) (fac * CircleProgressView.MAX_RPOGRESS_ANGLE), false);
	}
	
	public void setMinLightValueOffset(int offset) {
		// Brightness values below this are stored as 0 by the setters and reported as this offset
		// by the getters.
		this.minLightValueOffset = offset;
	}

}
