/*
 * Draws a toggle switch on a canvas as a rounded track with a circular handle, laid out
 * horizontally or vertically. onMeasure fixes the size and, while idle, setIdleStatu places the
 * track and the handle's start and end points. A touch down or setSwitchStatu moves the view out
 * of the idle state. Each onDraw then advances curSteps by one, cross-fades the off and on colors,
 * moves the handle one eased step and invalidates again. Once the steps pass CONS_ANIM_STEPS,
 * moveActionFinished flips curStatu, re-places the handle and returns to idle.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.galmevo.airplug.R;

public class CustomSwitchView extends View
{
	private final static String TAG = "CustomSwitchView";
	private final static boolean DEBUG = false;
	/**
	 * 切换风格
	 */
	private final static int HORIZONTAL_SWITCH_STYLE = 1;
	private final static int VERTICAL_SWITCH_STYLE = 2;

	/**
	 * 当前动作
	 */
	private final static int MOVE_ACTION_IDLE = 1; // 空闲状态
	private final static int MOVE_ACTION_AUTO = 2; // 滑动手柄并且手柄自己移动到另一端
	private final static int MOVE_ACTION_HANDLE = 3; // 手动滑动手柄到另外一端
	private final static int MOVE_ACTION_SET = 4;	// 设置状态

	/**
	 * 默认动画最小刷新次数时间
	 */
	private final static float CONS_ANIM_STEPS = 10;

	/**
	 * 默认滑动手柄偏移量
	 */
	private final static float DEF_CIRCLE_OFFSET = 2;

	/**
	 * 默认滑动手柄填充色（0xFFFFFFFF = 白色）
	 */
	private final static int DEF_CIRCLE_COLOR = 0xFFFFFFFF;

	/**
	 * 默认关闭状态背景色
	 */
	private final static int DEF_OFF_BG_COLOR = 0xFF808080;

	/**
	 * 默认开启状态背景色
	 */
	private final static int DEF_BG_COLOR = 0xFF00FF88;

	private final static int DEF_WIDTH = 56;
	private final static int DEF_HEIGHT = 101;
	private final static int DEF_PADDING = 4;
	private final static float DEF_SCALE = 1.5f;

	/**
	 * 绘画具体内容画笔
	 */
	private Paint bgPaint;
	private Paint circlePaint;

	private int width, height;

	private float density;

	/**
	 * 轴向：横向，纵向
	 */
	private boolean isVertical;

	/**
	 * 宽度和高度的倍数
	 */
	private float scale = DEF_SCALE;

	/**
	 * 手柄偏移量
	 */
	private float circleOffset;

	/**
	 * 关闭状态背景色
	 */
	private int offBgColor = DEF_OFF_BG_COLOR;

	/**
	 * 打开状态背景色
	 */
	private int bgColor = DEF_BG_COLOR;

	/**
	 * 手柄的填充色
	 */
	private int circleColor = DEF_CIRCLE_COLOR;

	private int padding;

	/**
	 * 控件外部空白的区域
	 */
	private RectF rectFRound;

	/**
	 * 手柄对象
	 */
	private SwitchCircle circle;

	/**
	 * 当前的具体状态
	 */
	private boolean curStatu = false;
	/**
	 * Holds the status from before the current move, so the alpha fades toward off when the switch
	 * started on.
	 */
	private boolean isSwitchToOff = false;
	/**
	 * 当前动作状态
	 */
	private int curMoveAction = MOVE_ACTION_IDLE;

	/**
	 * 动画刷新起始次数
	 */
	private float curSteps = 0;

	/**
	 * Non-null only while a delayed setSwitchStatu retry is pending.
	 */
	private Runnable curTaskRunnable;

	/**
	 * 具体变化监听器
	 */
	private SwitchStatuChangeListener switchListener;

	/**
	 * 动画的加速器
	 */
	private Interpolator mInterpolator;

	public CustomSwitchView(Context context)
	{
		super(context);
		init(context, null);
	}

	public CustomSwitchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 根据尺寸、状态、动画最小刷新次数起始时间 设置避免的颜色值
	 * 
	 * @param steps
	 * @return
	 */
	private int getRoundRectStatuColorAlpha(int steps)
	{
		// When idle the track is fully on or fully off. While moving, the alpha follows the step
		// count, reversed when switching off; at step 3 switching on it is 3*255/10 = 76, and
		// switching off it is 7*255/10 = 178.
		int alpha = 0;
		if(curMoveAction == MOVE_ACTION_IDLE)
		{
			alpha = (curStatu ? 255 : 0);
			return alpha;
		}

		alpha = (int) ((isSwitchToOff ? ((int) (CONS_ANIM_STEPS - steps)) : steps) * 255 / CONS_ANIM_STEPS);
		return alpha;
	}

	/**
	 * 手柄移动的空间
	 * 
	 * @param steps
	 * @return
	 */
	private Point getMoveCircleAnimationSpace(int steps)
	{
		return circle.moveToNextStep(steps);
	}

	/**
	 * 修改动画效果的周期
	 * 
	 * @param mIntAction
	 */
	private void changeSwitchStatu(int mIntAction)
	{

		/**
		 * 先限定只能当前是IDLE状态后才能改变其他状态
		 */
		if(curMoveAction == MOVE_ACTION_IDLE && mIntAction != MOVE_ACTION_IDLE)
		{
			// Rebuilds the handle's start and end from the current status, so the handle leaves
			// from the side it sits on; isSwitchToOff keeps that status because curStatu only
			// flips at the end.
			setCircleToIdle();
			curMoveAction = mIntAction;
			curSteps = 0;
			isSwitchToOff = curStatu;
			// This first redraw starts the onDraw loop, which keeps invalidating until the move
			// ends.
			invalidate();
		}
	}

	/*
	 * 画背景
	 */
	private void drawBackground(Canvas canvas, int steps)
	{
		float radius = getRoundRectRadius();
		int alpha = getRoundRectStatuColorAlpha(steps);
		// 关闭状态
		bgPaint.setColor(offBgColor);
		bgPaint.setAlpha((255 - alpha));
		canvas.drawRoundRect(rectFRound, radius, radius, bgPaint);

		// 打开状态
		bgPaint.setColor(bgColor);
		bgPaint.setAlpha(alpha);
		canvas.drawRoundRect(rectFRound, radius, radius, bgPaint);
	}

	/**
	 * 画手柄
	 */
	private void drawMoveCircle(Canvas canvas, int steps)
	{
		circlePaint.setColor(circleColor);
		Point centralPoint = getMoveCircleAnimationSpace(steps);
		canvas.drawCircle(centralPoint.x, centralPoint.y, circle.radius, circlePaint);
	}

	/**
	 * 控件外部区域的半径
	 * 
	 * @return
	 */
	private float getRoundRectRadius()
	{
		// Half of the short side gives the track fully round ends.
		if (isVertical)
		{
			return rectFRound.width() / 2;
		} else
		{
			return rectFRound.height() / 2;
		}
	}

	/**
	 * 初始化操作
	 * 
	 * @param context
	 * @param attrs
	 */
	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs)
	{
		// SDK版本11及以上时为该控件使用软件绘制层
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Renders this view in software so that the paint shadow layers set by the shadow
			// setters are drawn.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		/**
		 * 解析自定义的属性
		 */
		if (attrs != null)
		{
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomSwitchView);
			// Only the value 2 selects the vertical style; any other value, or a missing
			// attribute, leaves the switch horizontal.
			int style = ta.getInt(R.styleable.CustomSwitchView_customSwitchStyle, HORIZONTAL_SWITCH_STYLE);
			if (style == VERTICAL_SWITCH_STYLE)
			{
				isVertical = true;
			}

			ta.recycle();
		}

		density = context.getResources().getDisplayMetrics().density;

		padding = (int) (DEF_PADDING * density);
		circleOffset = DEF_CIRCLE_OFFSET * density;

		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setStyle(Paint.Style.FILL);

		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(DEF_CIRCLE_COLOR);

		rectFRound = new RectF();
		circle = new SwitchCircle();

		mInterpolator = new AccelerateInterpolator();
	}

	private boolean isMoving() {
		if(curMoveAction == MOVE_ACTION_AUTO
			|| curMoveAction == MOVE_ACTION_HANDLE
			|| curMoveAction == MOVE_ACTION_SET) {
			return true;
		}
		return false;
	}
	
	/**
	 * 根据 MeasureSpec 获取控件大小
	 * 
	 * @param measureSpec
	 * @return
	 */
	private int measureSize(int measureSpec)
	{
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int rtvSize = 0;

		// AT_MOST (wrap_content) returns 0, and onMeasure then uses the default size.
		switch (specMode)
		{
		case MeasureSpec.UNSPECIFIED:
		case MeasureSpec.EXACTLY:
			rtvSize = specSize;
			break;
		}

		return rtvSize;
	}

	/**
	 * 一个动作完成之后恢复初始状态
	 */
	private void moveActionFinished()
	{
		// The flip and the handle reset happen before the listener call, so the listener sees the
		// new status. The listener runs only for touch-driven moves, not for setSwitchStatu (SET).
		// curMoveAction returns to idle only after the call, so during the callback the view still
		// reports that it is moving.
		curStatu = !curStatu;
		curSteps = 0;
		setCircleToIdle();

		if(switchListener != null && curMoveAction != MOVE_ACTION_SET) {
			switchListener.switchListener(this, curStatu);
		}

		curMoveAction = MOVE_ACTION_IDLE;
	}
	
	/**
	 * 设置当前滑动按钮的位置
	 */
	private void setCircleToIdle()
	{
		// The handle radius is half the track's short side minus circleOffset. The start point is
		// the side for the current status and the end point is the other side. For example, a
		// horizontal track from 10 to 160 with height 100 and offset 4 gives radius 46; when off,
		// the handle runs from x=60 to x=110. setEndPoint works out the step size from the start
		// point, so setStartPoint has to be called first.
		if (isVertical)
		{
			circle.setRadius(rectFRound.width() / 2 - circleOffset);
			int startY;
			int endY;
			if (curStatu)
			{
				startY = (int) (rectFRound.bottom - circleOffset - circle.radius);
				endY = (int) (circle.radius + circleOffset + rectFRound.top);
			} else
			{
				startY = (int) (circle.radius + circleOffset + rectFRound.top);
				endY = (int) (rectFRound.bottom - circleOffset - circle.radius);
			}

			circle.setStartPoint((int) rectFRound.centerX(), startY);
			circle.setEndPoint((int) rectFRound.centerX(), endY);
		} else
		{ // 水平模式
			circle.setRadius(rectFRound.height() / 2 - circleOffset);
			int startX;
			int endX;

			if (curStatu)
			{
				startX = (int) (rectFRound.right - circleOffset - circle.radius);
				endX = (int) (circle.radius + circleOffset + rectFRound.left);
			} else
			{
				startX = (int) (circle.radius + circleOffset + rectFRound.left);
				endX = (int) (rectFRound.right - circleOffset - circle.radius);
			}

			circle.setStartPoint(startX, (int) rectFRound.centerY());
			circle.setEndPoint(endX, (int) rectFRound.centerY());
		}
	}

	/**
	 * idle状态
	 */
	private void setIdleStatu()
	{
		// 设置开始点
		rectFRound.left = padding;
		rectFRound.top = padding;
		// 设置结束点
		float right, bottom;
		if (isVertical)
		{
			right = width;

			bottom = right * scale;
			if (bottom > height)
			{

				bottom = height;
				right = bottom / scale;
			}
		} else
		{
			right = height * scale;
			bottom = height;
			if(right > width)
			{
				right = width;
				bottom = right / scale;
			}
		}
		rectFRound.right = right - padding;
		rectFRound.bottom = bottom - padding;

		transToCenter();
		setCircleToIdle();
	}

	/**
	 * 将当前控件的图形设置到控件中心
	 */
	private void transToCenter()
	{
		float offsetX, offsetY;

		// Moves the track so that its center is at the view's center.
		offsetX = width / 2.0f;
		offsetY = height / 2.0f;

		offsetX -= rectFRound.centerX();
		offsetY -= rectFRound.centerY();

		rectFRound.offset(offsetX, offsetY);
	}

	public int getBgColor()
	{
		return bgColor;
	}

	public int getCircleColor()
	{
		return circleColor;
	}

	public int getOffBgColor()
	{
		return offBgColor;
	}

	public int getPadding()
	{
		return padding;
	}

	public SwitchStatuChangeListener getSwitchChangeListener()
	{
		return switchListener;
	}

	public boolean getSwtichStatu()
	{
		return curStatu;
	}

	public Interpolator getmInterpolator()
	{
		return mInterpolator;
	}

	public boolean isVertical()
	{
		return isVertical;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// curSteps is a frame counter, not a time: a move is drawn at steps 0 through 10 (11
		// frames), so its speed depends on the frame rate.
		if (curSteps > CONS_ANIM_STEPS)
		{
			curSteps = CONS_ANIM_STEPS;
		}

		float ratio = curSteps;

		// 坐动画效果的插补
		if (mInterpolator != null)
		{
			// With the default AccelerateInterpolator, frame 5 maps to 0.5² × 10 = 2.5 and rounds
			// to step 3, so the handle starts slowly and speeds up.
			ratio = mInterpolator.getInterpolation(curSteps / CONS_ANIM_STEPS);
			ratio *= CONS_ANIM_STEPS;
		}
		canvas.save();
		drawBackground(canvas, Math.round(ratio));
		drawMoveCircle(canvas, Math.round(ratio));
		canvas.restore();

		curSteps++;

		// When idle, one frame is drawn and the loop stops. When moving, drawing continues until
		// curSteps passes 10, and then the action is finished.
		if (curSteps > CONS_ANIM_STEPS || !isMoving())
		{
			if (isMoving())
			{
				// 手动滑动或者自动滑动一个周期之后恢复空闲状态
				moveActionFinished();
			}
			curSteps = 0;
		}
		else
			invalidate();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureWidth = measureSize(widthMeasureSpec);
		int measureHeight = measureSize(heightMeasureSpec);

		// Only UNSPECIFIED or EXACTLY sizes are used. Otherwise the defaults are 56×101 dp for
		// vertical and 101×56 dp for horizontal.
		if (measureWidth > 0 && measureHeight > 0)
		{
			// 设置控件当前宽度、高度
			width = measureWidth;
			height = measureHeight;
		} else
		{
			if (isVertical)
			{
				width = (int) (DEF_WIDTH * density);
				height = (int) (DEF_HEIGHT * density);
			} else
			{
				width = (int) (DEF_HEIGHT * density);
				height = (int) (DEF_WIDTH * density);
			}
		}
		setMeasuredDimension(width, height);
		// Geometry is rebuilt only when idle, so a relayout during a move does not reset the
		// handle path.
		if(curMoveAction == MOVE_ACTION_IDLE) {
			setIdleStatu();
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		return super.onSaveInstanceState();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean consumed = false;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Consuming the down event starts a full automatic toggle. MOVE, UP and CANCEL are not
			// consumed, so dragging does not move the handle.
			consumed = true;
			changeSwitchStatu(MOVE_ACTION_AUTO);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			break;
		default:
			consumed = super.onTouchEvent(event);
		}
		return consumed;
	}

	/**
	 * 设置相关部分阴影大小
	 * 
	 * @param radius
	 * @param dx
	 * @param dy
	 * @param color
	 */
	public void setBackgroundShadow(float radius, float dx, float dy, int color)
	{
		bgPaint.setShadowLayer(radius, dx, dy, color);
	}

	/**
	 * Color setters do not request a redraw, so the change appears on the next onDraw.
	 */
	public void setBgColor(int i)
	{
		bgColor = i;
	}

	public void setCircleColor(int i)
	{
		circleColor = i;
	}

	public void setCircleShadow(float radius, float dx, float dy, int color)
	{
		circlePaint.setShadowLayer(radius, dx, dy, color);
	}

	public void setOffBgColor(int i)
	{
		offBgColor = i;
	}

	public void setOnSwitchChangeListener(SwitchStatuChangeListener listener)
	{
		switchListener = listener;
	}

	/**
	 * This overload only stores the value; it takes effect when onMeasure next lays out the view
	 * while it is idle.
	 */
	public void setPadding(int padding)
	{
		this.padding = padding;
	}

	public void setShadowLayerVisible(boolean visible)
	{
		if (visible)
		{
			// Black at alpha 0x80, with a 2-pixel blur and no offset.
			circlePaint.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK & 0x80000000);
		} else
		{
			circlePaint.clearShadowLayer();
		}
	}
	
	public void setSwitchStatu(boolean statu)
	{
		if(statu != curStatu) {
			// A different target while moving is ignored.
			if(!isMoving())
				changeSwitchStatu(MOVE_ACTION_SET);
		}
		else {
			// Same target while moving means the running animation will flip away from it, so a
			// toggle back runs once the animation has ended, checked every 100 ms; curTaskRunnable
			// prevents scheduling twice.
			if(isMoving() && curTaskRunnable == null) {
				curTaskRunnable = new Runnable() {
					@Override
					public void run() {
						if(isMoving()) {
							postDelayed(this, 100);
							return;
						}
						changeSwitchStatu(MOVE_ACTION_SET);
						curTaskRunnable = null;
					}
				};
				postDelayed(curTaskRunnable, 100);
			}
		}
	}

	public void setVertical(boolean flag)
	{
		isVertical = flag;
	}

	public void setmInterpolator(Interpolator mInterpolator)
	{
		this.mInterpolator = mInterpolator;
	}

	/**
	 * 类变化监听接口
	 */
	public interface SwitchStatuChangeListener
	{
		/**
		 * Called with the new status after a touch-started toggle completes.
		 */
		void switchListener(CustomSwitchView v, boolean newStatu);
	}

	/**
	 * 手柄对象
	 */
	private class SwitchCircle
	{

		/** 手柄半径 */
		private float radius;

		/** 起始点 */
		private Point startCentraPoint = new Point();

		/** 移动到的位置 */
		private Point movePoint = new Point();

		/** 结束点 */
		private Point endCentraPoint = new Point();

		/** 每一步的X间距 */
		private float spaceX;

		/** 每一步的Y间距 */
		private float spaceY;

		private int pathX;

		private int pathY;

		public SwitchCircle()
		{
		}

		/**
		 * 计算步子
		 */
		private void calculateStepSpace()
		{
			pathX = endCentraPoint.x - startCentraPoint.x;
			pathY = endCentraPoint.y - startCentraPoint.y;

			spaceX = pathX / CONS_ANIM_STEPS;
			spaceY = pathY / CONS_ANIM_STEPS;
		}

		/**
		 * 移动到下一位
		 * 
		 * @param steps
		 */
		public Point moveToNextStep(int steps)
		{
			// Steps above CONS_ANIM_STEPS leave the last position unchanged. The same Point object
			// is returned and overwritten on every call.
			if (steps <= CONS_ANIM_STEPS)
			{
				int nextPointX = Math.round(spaceX * steps);
				int nextPointY = Math.round(spaceY * steps);

				movePoint.set(nextPointX + startCentraPoint.x, nextPointY + startCentraPoint.y);
			}

			return movePoint;
		}

		/**
		 * 设置结束点和起始点然后算出每一步的间距
		 * 
		 * @param x
		 * @param y
		 */
		public void setEndPoint(int x, int y)
		{
			endCentraPoint.set(x, y);
			calculateStepSpace();
		}

		public void setRadius(float radius)
		{
			this.radius = radius;
		}

		public void setStartPoint(int x, int y)
		{
			startCentraPoint.set(x, y);
		}

	}
}
