/*
 * Draws a round door-sensor dial: two concentric gradient rings whose top gap shows whether each
 * sensor is open, a shaded and filled centre disc, and a centred main line with a status or alert
 * line below it. Every pixel size is derived from screen density times a scale factor. On the
 * first draw, the sizes are recomputed if the view is shorter than the dial. Setters update the
 * arc paths, colours and text widths but do not redraw; callers use refreshView or
 * postRefreshView. Alert mode switches the outer ring to palette 0 and is cleared by a runnable
 * posted for ten seconds, which release cancels.
 */
package com.galmevo.rf.magnetic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.SweepGradient;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmevo.airplug.R;

import java.lang.reflect.Method;

/**
 * 门磁表盘
 */
public class DoorsensorPanel extends View {
	private static final String TAG = DoorsensorPanel.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**  门磁状态，true：关闭, false：打开 */
	private boolean isInnerClosed;
	/**
	 * Same meaning as isInnerClosed, for the outer ring; kept so the arc can be rebuilt after a
	 * size change.
	 */
	private boolean isOuterClosed;

	/**
	 * Cached measured size; zero until the first onDraw, and that zero is what triggers
	 * initIfNecessary.
	 */
	private int mWidth, mHeight;
	/**  表盘外圈绘制区域大小, 264 px */
	private int mDrawAreaSize = 264;
	/**  内圈半径, 85 px */
	private int mCircleRadius = 85;
	/**  宽度 20 px */
	private int mStrokeSize = 20;
	/**  阴影宽度 6 px */
	private int mShadowWidth = 6;
	/**  主文字大小 30 px */
	private int mActionTextSize = 30;
	/**  底部状态文字大小 15 px */
	private int mStatusTextSize = 15;
	/** 转动起始点半径 2px */
	private int mPointRadius = 2;
	/**  底部文字到中心距离 24 px */
	private int mBottomTxtMarginCenter = 24;
	/**  尺寸缩放倍率 */
	private float sizeScale = 1;

	/**  设备状态 */
	private String mActionStr;
	/**  底部提示信息 */
	private String mStatusStr;
	private float mActionStrWidth;
	/**
	 * Both widths are measured at the status text size and used to centre left-aligned text by
	 * starting it at minus half the width.
	 */
	private float mStatusStrWidth;

	/**
	 * Reused two-element output buffer for PathMeasure.getPosTan, so drawing allocates no array.
	 */
	private float[] mPointPosition;

	/**  画笔 */
	private Paint mFixCirclePaint;
	private Paint mCenterShadowPaint;
	private Paint mCenterStrokePaint;
	private Paint mShadowPaint;
	private Paint mInnerCirclePaint;
	private Paint mOuterCirclePaint;
	private TextPaint mTextPaint;

	private int mBackgroudColor = 0xFF28AAE4;
	private int mInnerBgColor = 0xFF6A93D1;
	private int mOuterBgColor = 0xFF2CBFEA;
	private int mInnerOpenColor = 0xFFFF5EA2;
	private int mInnerCloseColor = 0xFF684FE9;
	private int mInnerStatusColor = mInnerCloseColor;
	private int mCenterStrokeColor = 0xFFFFDAEB;
	private int mOuterBottomColor = 0xFFFF70C7;
	private int mShadowColor = 0x20000000;

	/**
	 * Indexes into mOuterColors and mInnerColors, chosen by setPanelShowStatus; outer index 0 is
	 * used only in alert mode.
	 */
	private int mOuterWhich;
	private int mInnerWhich;

	/**
	 * 数组元素格式: <br>
	 * {@code <start-color, end-color>}
	 */
	private int[][] mInnerColors = new int[][] { { 0xFF684FE9, 0xFF4373FB },
			{ 0xFFFE0970, 0xFFFF5667 } };
	/**
	 * 数组元素格式:<br>
	 * {@code <start-color, center-color, end-color>}
	 */
	private int[][] mOuterColors = new int[][] {
			{ 0xFFBFF79E, 0xFFF8FE38, 0xFFFFE228 },
			{ 0xFF29ECFE, 0xFF99F0C5, 0xFFFFF38F },
			{ 0xFF28EDFF, 0xFFFDFF80, 0xFFFF71C7 },
			{ 0xFFFF8451, 0xFFFD645C, 0xFFFF396A } };
	private int mOuterTopColor = 0xFF28EDFF;
	private int mOuterCenterColor = 0xFFFFFF7F;

	private Path mOuterStrokePath;
	private Path mInnerStrokePath;
	private RectF mOuterStrokeRect;
	private RectF mInnerStrokeRect;
	private PathMeasure mOutPathMeasure;
	private PathMeasure mInnerPathMeasure;

	/** 是否显示报警外圈 */
	private boolean mShowAlertStroke;
	private String mAlertMsg;
	private float mAlertMsgWidth;
	private Runnable mAlertClear;
	/** 外圈缺口的最大角度 */
	private float maxOutSweepAngle = 270 - 196;// = 74
	/** 内圈缺口的最大角度 */
	private float maxInnerSweepAngle = 360 - 270;// = 90
	/** 环形缺口的最小角度 */
	private float minSweepAngle = 0.1f;
	/** 报警提示显示时间 10s */
	private static final int SF_ALERT_MS_TIME = 10 * 1000;

	public DoorsensorPanel(Context context) {
		this(context, null);
	}

	public DoorsensorPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 构建圆圈面板中心的描边渐变色
	 *
	 * @return Shader
	 */
	private Shader buildCenterStrokeShader() {
		// Worked at density 1: 85 + 20 + 6 = 111. With null positions the four stops fall at 0,
		// 1/3, 2/3 and 1, so the shade is opaque out to 74 px and fades to clear at 111 px.
		float stopOffset = (mCircleRadius + mStrokeSize + mShadowWidth);
		return new RadialGradient(0, 0, stopOffset, new int[] { 0xFF000000,
				0xFF000000, 0xFF000000, 0x00000000 }, null, TileMode.CLAMP);
	}

	/**
	 * 构建内圈渐变色
	 * @param which 内圈色值数组的下标索引
	 * @return Shader
	 */
	private Shader buildInnerShader(int which) {
		// Vertical gradient across the disc's diameter, from y = -105 to 105 at density 1.
		final int[] colors = mInnerColors[which];
		return new LinearGradient(0, -mCircleRadius - mStrokeSize, 0,
				mCircleRadius + mStrokeSize, colors[0], colors[1],
				TileMode.CLAMP);
	}

	/**
	 * 构建外圈渐变色
	 * @param which 外圈色值数组的下标索引
	 * @return Shader
	 */
	private Shader buildOuterShader(int which) {
		final int[] colors = mOuterColors[which];
		// Mirroring the three colours makes the sweep run start, centre, end and back again, so no
		// hard seam appears where 360 degrees meets 0.
		final int[] newColors = new int[] { colors[0], colors[1], colors[2],
				colors[2], colors[1], colors[0] };
		SweepGradient shader = new SweepGradient(0, 0, newColors, null);
		Matrix matrix = new Matrix();// 从顶部开始渐变
		// A SweepGradient starts at the positive x-axis; rotating by -90 moves the start to the
		// top, so the end colour lands at the bottom.
		matrix.postRotate(-90f, 0, 0);
		shader.setLocalMatrix(matrix);
		return shader;
	}

	/**
	 * {@code fraction} 非0时按1处理: 0 为关闭状态, 1 为打开状态。
	 */
	private void calculateInnerStroke(float fraction) {
		fraction = (fraction == 0) ? 0 : 1;

		// Because the fraction is exactly 0 or 1, this yields exactly the closed or the open
		// colour.
		mInnerStatusColor = evaluate(fraction, mInnerCloseColor, mInnerOpenColor);

		float sweepAngle = minSweepAngle;
		if (fraction == 1f) {
			sweepAngle = maxInnerSweepAngle;
		}
		// Closed gives a 0.1 degree gap and open a 90 degree gap, both centred on the top of the
		// ring.
		setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, sweepAngle);
	}

	private void calculateOuterStroke(float fraction) {
		fraction = (fraction == 0) ? 0 : 1;// 只有0,1两个状态
		float sweepAngle = minSweepAngle;
		if (fraction == 1f) {
			sweepAngle = maxOutSweepAngle;
		}
		setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, sweepAngle);
	}

	private void drawArcPoint(Canvas canvas, PathMeasure pathMeasure) {
		// Distance 0 and the full length give the two ends of the arc, one on each side of the
		// gap; the dots use the white text paint.
		pathMeasure.getPosTan(0, mPointPosition, null);
		canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius,
				mTextPaint);

		pathMeasure.getPosTan(pathMeasure.getLength(), mPointPosition, null);
		canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius,
				mTextPaint);
	}

	/** 绘制背景色 */
	private void drawBackgroudStroke(Canvas canvas) {
		/** 内圆环背景 */
		int radius = mCircleRadius + mStrokeSize / 2;
		// At density 1 the inner ring is drawn at radius 95 with width 20, covering 85 to 105 px;
		// the outer one at 115 covers 105 to 125.
		mFixCirclePaint.setColor(mInnerBgColor);
		canvas.drawCircle(0, 0, radius, mFixCirclePaint);
		/** 外圆环背景 */
		radius = radius + mStrokeSize;
		mFixCirclePaint.setColor(mOuterBgColor);
		canvas.drawCircle(0, 0, radius, mFixCirclePaint);
	}

	private void drawCenterStroke(Canvas canvas) {
		// Both indices match only after setPanelShowStatus(true, true).
		if (mOuterWhich != 3 || mInnerWhich != 1) return;// 中心镂空部分
		mCenterStrokePaint.setColor(mCenterStrokeColor);
		mCenterStrokePaint.setStrokeWidth(mShadowWidth);
		// Worked at density 1: 85 + 20 - 3 + 1 = 103, so the 6 px ring spans about 100 to 106 px,
		// on the edge of the filled disc.
		final int radius = mCircleRadius + mStrokeSize - mShadowWidth / 2 + 1;
		canvas.drawCircle(0, 0, radius, mCenterStrokePaint);
	}

	private void drawCenterTxt(Canvas canvas) {
		if (!TextUtils.isEmpty(mActionStr)) {
			Align textAlign = mTextPaint.getTextAlign();
			mTextPaint.setTextAlign(Align.CENTER);
			// refitText changes the paint's text size, so the bottom line sets the status size
			// again before it is drawn.
			refitText(mActionStr, mCircleRadius * 2);
			// The baseline is at y = 0, so the main text sits just above the centre.
			canvas.drawText(mActionStr, 0, 0, mTextPaint);
			mTextPaint.setTextAlign(textAlign);
		}
		if (mShowAlertStroke) {
			// The check is on mAlertMsg, the string drawn in alert mode.
			if (!TextUtils.isEmpty(mAlertMsg)) {
				mTextPaint.setTextSize(mStatusTextSize);
				// At density 1 the baseline is 24 + 15 = 39 px below the centre.
				canvas.drawText(mAlertMsg, -mAlertMsgWidth / 2,
						mBottomTxtMarginCenter + mStatusTextSize, mTextPaint);
			}
		} else {
			if (!TextUtils.isEmpty(mStatusStr)) {
				mTextPaint.setTextSize(mStatusTextSize);
				canvas.drawText(mStatusStr, -mStatusStrWidth / 2,
						mBottomTxtMarginCenter + mStatusTextSize, mTextPaint);
			}
		}
	}
	/** 绘制内圈填充 */
	private void drawInnerCircle(Canvas canvas) {
		// The shader is rebuilt on every draw so palette or index changes take effect without
		// further calls.
		mInnerCirclePaint.setShader(buildInnerShader(mInnerWhich));
		mInnerCirclePaint.setStyle(Style.FILL);
		final int innerRadiu = mCircleRadius + mStrokeSize;
		// A radius of 105 px at density 1 covers the inner background ring and the shade's opaque
		// core.
		canvas.drawCircle(0, 0, innerRadiu, mInnerCirclePaint);
	}

	private void drawInnerShadow(Canvas canvas) {
		mCenterShadowPaint.setShader(buildCenterStrokeShader());
		mCenterShadowPaint.setStyle(Style.FILL_AND_STROKE);
		// drawPaint spreads the radial shade over the whole canvas. After the disc covers 0 to 105
		// px, only the faded band from 105 to 111 px stays visible, darkening the inner edge of
		// the outer ring.
		canvas.drawPaint(mCenterShadowPaint);
	}

	/** 绘制内圈描边 */
	private void drawInnerStroke(Canvas canvas) {
		mInnerCirclePaint.setColor(mInnerStatusColor);
		// The wider, translucent shadow stroke is drawn first so it peeks out on both sides of the
		// coloured stroke.
		canvas.drawPath(mInnerStrokePath, mShadowPaint);
		canvas.drawPath(mInnerStrokePath, mInnerCirclePaint);
	}

	/** 绘制外圈描边 */
	private void drawOuterStroke(Canvas canvas) {
		// Alert mode forces palette 0 whatever setPanelShowStatus chose.
		int which = (mShowAlertStroke) ? 0 : mOuterWhich;
		mOuterCirclePaint.setShader(buildOuterShader(which));
		// The shadow stroke is 20 + 12 = 32 px at density 1, so it extends 6 px beyond each side
		// of the 20 px ring.
		canvas.drawPath(mOuterStrokePath, mShadowPaint);
		canvas.drawPath(mOuterStrokePath, mOuterCirclePaint);
	}

	/**
	 * Interpolates each ARGB channel linearly. A fraction of 0 returns startValue and 1 returns
	 * endValue; at 0.5 a channel going from 0x00 to 0xFF becomes 127, because the cast truncates.
	 */
	private int evaluate(float fraction, int startValue, int endValue) {
		int startA = (startValue >> 24) & 0xFF;
		int startR = (startValue >> 16) & 0xFF;
		int startG = (startValue >> 8) & 0xFF;
		int startB = startValue & 0xFF;

		int endA = (endValue >> 24) & 0xFF;
		int endR = (endValue >> 16) & 0xFF;
		int endG = (endValue >> 8) & 0xFF;
		int endB = endValue & 0xFF;

		return (startA + (int) ((endA - startA) * fraction)) << 24
				| (startR + (int) ((endR - startR) * fraction)) << 16
				| (startG + (int) ((endG - startG) * fraction)) << 8
				| (startB + (int) ((endB - startB) * fraction));
	}

	private Paint getStrokePaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		// Round caps reach half the stroke width past each end. At density 1 the 0.1 degree closed
		// gap is about 0.2 px against 10 px of cap on each side, so a closed ring looks unbroken.
		paint.setStrokeCap(Cap.ROUND);
		return paint;
	}

	private boolean hasSmartBar() {
		// Calls a static Build.hasSmartBar through reflection. If that throws, it compares
		// Build.DEVICE with a few fixed names, and any other device gives false.
		try {
			// 通过反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build").getMethod(
					"hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (Exception e) {
			// 反射失败时按设备型号判断
			if (Build.DEVICE.equals("mx2"))
				return true;
			else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9"))
				return false;
		}
		return false;
	}

	private void init(Context context, AttributeSet attrs) {
		if (hasSmartBar()) {
			// Shrinks every derived size to 80 percent.
			sizeScale = 0.8f;
		}

		// Paints, rects, paths and measures must exist before initOrRefreshSize, which sets stroke
		// widths and rebuilds the arcs.
		mFixCirclePaint = new Paint();
		mFixCirclePaint.setAntiAlias(true);
		mFixCirclePaint.setStyle(Style.STROKE);

		mCenterShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mOuterCirclePaint = getStrokePaint();
		mInnerCirclePaint = getStrokePaint();
		mShadowPaint = getStrokePaint();
		mShadowPaint.setColor(mShadowColor);
		mCenterStrokePaint.setStyle(Style.STROKE);

		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(0xFFFFFFFF);
		mTextPaint.setStyle(Style.FILL);

		mOuterStrokeRect = new RectF();
		mOuterStrokePath = new Path();
		mInnerStrokeRect = new RectF();
		mInnerStrokePath = new Path();
		mOutPathMeasure = new PathMeasure();
		mInnerPathMeasure = new PathMeasure();
		mPointPosition = new float[2];

		initOrRefreshSize();
		// Replaces the field's initial background colour with the resource colour.
		mBackgroudColor = context.getResources().getColor(R.color.main_blue);
	}

	private void initIfNecessary() {
		if (mWidth == 0 || mHeight == 0) {
			mWidth = getMeasuredWidth();
			mHeight = getMeasuredHeight();
			// Only a view shorter than the dial is rescaled. Example with scale 1 and density 2:
			// the dial is 528 px; for height 400 and point radius 4, the scale becomes (400 - 4) /
			// 528 = 0.75, giving a 396 px dial.
			if (mDrawAreaSize > mHeight) {
				sizeScale = (mHeight - mPointRadius) / (mDrawAreaSize * 1.0F);
				initOrRefreshSize();
				// initOrRefreshSize resets both arcs to the minimum gap, so the stored open or
				// closed states are applied again and the text widths are remeasured at the new
				// sizes.
				calculateInnerStroke(isInnerClosed ? 0f : 1.0f);
				calculateOuterStroke(isOuterClosed ? 0f : 1.0f);
				mActionStrWidth = measureTxtWidth(mActionStr, mActionTextSize);
				mStatusStrWidth = measureTxtWidth(mStatusStr, mStatusTextSize);
				mAlertMsgWidth = measureTxtWidth(mAlertMsg, mStatusTextSize);
			}
			Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight +
					", mDrawAreaSize=" + mDrawAreaSize);
		}
	}

	/*
	 * 按屏幕密度和缩放倍率计算各尺寸
	 */
	private void initOrRefreshSize() {
		float density = getResources().getDisplayMetrics().density;
		density = density * sizeScale;
		// Example at density 3, scale 1: dial 792 px, circle radius 255 and stroke 60.
		int length = Math.round(264 * density);
		mDrawAreaSize = length;

		mCircleRadius = Math.round(85 * density);// 内圈半径
		mStrokeSize = Math.round(20 * density);// 圆环宽度
		mShadowWidth = Math.round(6 * density);// 阴影宽度
		mActionTextSize = Math.round(30 * density);// 主文字大小
		mStatusTextSize = Math.round(15 * density);// 底部提示信息大小
		mPointRadius = Math.round(2 * density);// 转动起始点半径
		mBottomTxtMarginCenter = Math.round(24 * density);// 底部文字到中心距离

		mFixCirclePaint.setStrokeWidth(mStrokeSize);// 画笔改变
		mOuterCirclePaint.setStrokeWidth(mStrokeSize);
		mInnerCirclePaint.setStrokeWidth(mStrokeSize);
		// The stroke plus a shadow band on each side: 20 + 2 * 6 = 32 px at density 1.
		mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);

		int radius = mCircleRadius + mStrokeSize / 2;
		// The rects are centred on the origin because onDraw translates the canvas to the view
		// centre. Each radius lies on the middle of its stroke.
		mInnerStrokeRect.set(-radius, -radius, radius, radius);

		radius = radius + mStrokeSize;
		mOuterStrokeRect.set(-radius, -radius, radius, radius);
		// Both rings start out looking closed until a setter or initIfNecessary applies a state.
		setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, minSweepAngle);
		setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, minSweepAngle);
	}

	private float measureTxtWidth(String txt, int textSize) {
		// Returns 0 for null or empty text. Otherwise it leaves the paint at the given size as a
		// side effect.
		if (TextUtils.isEmpty(txt)) return 0;
		mTextPaint.setTextSize(textSize);
		return mTextPaint.measureText(txt);
	}

	/**
	 * 根据字符串的实际长度，自动调整文字大小
	 */
	private void refitText(String text, int viewWidth) {
		// Binary search between 10 and the main text size until the range is within 0.5. The width
		// is reduced by the horizontal padding, and lo is kept as the largest size that measured
		// narrower than the target. If nothing fits, lo stays at 10.
		if (viewWidth <= 0 || text == null || text.length() == 0) {
			return;
		}
		final int targetWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		float hi = mActionTextSize;
		float lo = 10;
		final float threshold = 0.5f; // How close we have to be
		while (hi - lo > threshold) {
			float size = (hi + lo) / 2;
			mTextPaint.setTextSize(size);
			if (mTextPaint.measureText(text) >= targetWidth) {
				hi = size; // too big
			} else {
				lo = size; // too small
			}
		}
		// Use lo so that we undershoot rather than overshoot
		mTextPaint.setTextSize(lo);
	}

	private void setArcPathSweepAngle(Path path, RectF rectF, float sweepAngle) {
		path.reset();
		// Angles run clockwise from 3 o'clock, so -90 is the top. For a 90 degree gap the arc
		// starts at -45 and sweeps 270 to -135, leaving the gap centred on the top.
		path.addArc(rectF, -90 + sweepAngle / 2, 360 - sweepAngle);
		// Identity comparison picks which measure to update; any other path gets no measure.
		if (path == mOuterStrokePath) {
			mOutPathMeasure.setPath(mOuterStrokePath, false);// 创建测量对象
		} else if (path == mInnerStrokePath) {
			mInnerPathMeasure.setPath(mInnerStrokePath, false);
		}
	}

	public String getActionStr() {
		return mActionStr;
	}

	public boolean getAlertStrokeEnable() {
		return mShowAlertStroke;
	}

	public String getStatusStr() {
		return mStatusStr;
	}

	/**
	 * Returns the array itself, and shaders are rebuilt from it on each draw, so changes made by
	 * the caller show up on the next redraw.
	 */
	public int[][] getmInnerColors() {
		return mInnerColors;
	}

	public int[][] getmOuterColors() {
		return mOuterColors;
	}

	public boolean isInnerClosed() {
		return isInnerClosed;
	}

	public boolean isOuterClosed() {
		return isOuterClosed;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initIfNecessary();// 首次绘制时获取尺寸
		// The steps run in order, each covering part of the one before: background, rings, shade,
		// disc, centre stroke, then text on top.
		canvas.drawColor(mBackgroudColor);
		canvas.save();
		// Integer division; odd sizes put the centre half a pixel left or up.
		canvas.translate(mWidth / 2, mHeight / 2);
		drawBackgroudStroke(canvas);
		drawOuterStroke(canvas);
		drawInnerShadow(canvas);
		drawInnerCircle(canvas);
		drawCenterStroke(canvas);
		drawCenterTxt(canvas);
		canvas.restore();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void postRefreshView() {
		// Posting puts invalidate on the view's UI thread, so this can be called from other
		// threads.
		this.post(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		});
	}

	public void refreshView() {
		invalidate();
	}

	public void release() {
		// Cancels a pending alert timeout so it cannot fire after the owner is done with the view.
		removeCallbacks(mAlertClear);
	}

	public void setActionStr(String actionStr) {
		mActionStr = actionStr;
		// Measured at the full main size, but drawing sizes the text with refitText instead.
		mActionStrWidth = measureTxtWidth(mActionStr, mActionTextSize);
	}

	/** 显示报警外圈及提示语, 一段时间后自动还原 */
	public void setAlertStroke(boolean enable, String alert) {
		// Cancelling first means each new alert restarts the ten-second window. The single lazily
		// built runnable is reused so removeCallbacks can find it. Disabling clears the flag at
		// once but does not redraw.
		removeCallbacks(mAlertClear);
		mShowAlertStroke = enable;
		mAlertMsg = alert;
		mAlertMsgWidth = measureTxtWidth(mAlertMsg, mStatusTextSize);
		if (mAlertClear == null) {
			mAlertClear = new Runnable() {
				@Override
				public void run() {
					mShowAlertStroke = false;
					postInvalidate();
				}
			};
		}
		if (enable) {
			postDelayed(mAlertClear, SF_ALERT_MS_TIME);
		}
	}

	public void setInnerClosed(boolean isClosed) {
		this.isInnerClosed = isClosed;
		// The path is rebuilt but not redrawn; call refreshView or postRefreshView afterwards.
		calculateInnerStroke(isClosed ? 0f : 1.0f);
	}

	public void setOuterClosed(boolean isClosed) {
		this.isOuterClosed = isClosed;
		calculateOuterStroke(isClosed ? 0f : 1.0f);
	}

	public void setPanelShowStatus(boolean inner, boolean outer) {
		// The mapping is (inner, outer) to (inner index, outer index): (true, true) gives (1, 3),
		// (true, false) gives (1, 1), (false, true) gives (0, 2) and (false, false) gives (0, 1).
		if (inner) {
			mInnerWhich = 1;
			mOuterWhich = (outer) ? 3 : 1;
		} else {
			mInnerWhich = 0;
			mOuterWhich = (outer) ? 2 : 1;
		}
	}

	public void setStatusStr(String statusStr) {
		mStatusStr = statusStr;
		mStatusStrWidth = measureTxtWidth(mStatusStr, mStatusTextSize);
	}

	public void setmInnerColors(int[][] mInnerColors) {
		// Rows are read as two colours each, and inner index 1 must exist.
		this.mInnerColors = mInnerColors;
	}

	public void setmOuterColors(int[][] mOuterColors) {
		// Rows are read as three colours each, and indices 0 to 3 must exist.
		this.mOuterColors = mOuterColors;
	}
}
