/*
 * Draws a vertical slider around the view's centre and turns drags and taps into integer progress
 * values. Each measure pass calls initRect, which fills in size defaults and lays out the thumb,
 * track and fill rectangles in centre-origin coordinates; moveToPoint later shifts only the thumb
 * and the fill's top edge. Touch events go through moveToPoint and then callListener, which maps
 * the thumb's y back to progress with coor2Progress and notifies the change or finish listener.
 * setProgress runs the inverse mapping through progress2Coor; a call made before the first measure
 * only stores the value, and initRect re-applies it once sizes are known.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class CustomVerticalSeekBar extends View {

	private Paint paint;
	private GradientDrawable backgroundDrawable, progressDrawable;

	private int currentProgress;

	/**
	 * Thumb hit box, full track and filled part, all relative to the view centre; the fill runs
	 * from the thumb's centre down to the track's bottom, so the part below the thumb is coloured.
	 */
	private Rect tRc, bgRc, proRc;
	private float lastX, lastY;

	private int halfW, halfH;
	
	private boolean isEnable = true;
	private boolean strokeEnable = false;
	private int strokeColor = DEFAULT_PROGRESS_COLOR;

	/**
	 * Smallest change in progress that updates currentProgress and lets the live listener fire.
	 */
	private static final int MOVE_PROCESS_SPACE = 1;

	private int touchOffset = 10; //偏移的触摸补偿大小
	/**
	 * Fraction of half the height that the thumb's centre may travel each way; coor2Progress and
	 * progress2Coor scale by the same value.
	 */
	private float progressOffset = DEFAULT_PROGRESS_OFFSET;
	private float thumbOffset = DEFAULT_THUMB_OFFSET;
	private int maxProgress = DEFAULT_MAX_PROGRESS;
	private int minProgress = 0;

	private int themeColor = DEFAULT_PROGRESS_COLOR;
	private int fbdColor = DEFAULT_FBD_COLOR;
	private int bgProgressColor = DEFAULT_BGCOLOR;
	private int thumbColor = DEFAULT_THUMB_COLOR;

	private int shadowRadiu = DEFAULT_SHADOW_RADIU;
	private int shadowX = DEFAULT_SHADOW_X;
	private int shadowY = DEFAULT_SHADOW_Y;
	private int shadowColor = DEFAULT_SHADOW_COLOR;

	private boolean needDrawBackgroud = false;

	/**
	 * -1 here and 3 for the widths act as "not set" markers: initRect replaces any value still
	 * equal to them with a size derived from the view width.
	 */
	private int thumbRadius = DEFAULT_THUMB_SIZE;
	private int bgProgressWidth = DEFAULT_PROGRESS_SIZE;
	private int progressWidth = DEFAULT_PROGRESS_SIZE;

	private int bgCorner = DEFAULT_PROGRESS_SIZE, progressCorner = DEFAULT_PROGRESS_SIZE;
	
	private boolean forceFinishCallBackEnable = false; //更新滚动条位置，无论什么状态都进行Finish Callback

	private static final float DEFAULT_PROGRESS_OFFSET = .8f;
	private static final float DEFAULT_THUMB_OFFSET = 15;
	private static final int DEFAULT_MAX_PROGRESS = 100;
	private static final int DEFAULT_PROGRESS_COLOR = 0xFF3E9CDE;
	private static final int DEFAULT_FBD_COLOR = 0xFF333333;
	private static final int DEFAULT_BGCOLOR = 0xFF808080;
	private static final int DEFAULT_THUMB_COLOR = 0xFFFFFFFF;
	private static final int DEFAULT_SHADOW_RADIU = 5;
	private static final int DEFAULT_SHADOW_X = 0;
	private static final int DEFAULT_SHADOW_Y = 0;
	private static final int DEFAULT_SHADOW_COLOR = 0x88000000;
	private static final int DEFAULT_PROGRESS_SIZE = 3;
	private static final int DEFAULT_THUMB_SIZE = -1;
	private CustomSeekBarProgressListener changeListener = null, changeFinishListener = null;

	private boolean isPrepearToMove = false;

	public CustomVerticalSeekBar(Context context) {
		super(context);
		initView(context);
	}

	public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Maps a thumb y to progress and reports it. The live listener fires only when the value moved
	 * by at least MOVE_PROCESS_SPACE and this is not the final call; a final call reaches
	 * changeFinishListener whenever one is set, and setProgress then snaps the thumb onto the
	 * exact position of the rounded value.
	 */
	private void callListener(int yCoor, boolean finish) {
		int process = coor2Progress(yCoor);
		if(Math.abs(currentProgress - process) >= MOVE_PROCESS_SPACE) {
			currentProgress = process;
			if(!finish) {
				if(changeListener != null) changeListener.seekBarProgressListener(process);
			}
		}
		if(finish && changeFinishListener != null) {
			changeFinishListener.seekBarProgressListener(process);
			//在OnFinish事件后，更新progress
			setProgress(process);
		}
	}

	private boolean clickOnThumb(int x, int y)
	{
		return tRc.contains(x, y);
	}

	/**
	 * Runs on every measure. Example for a 100x400 view: halfW 50, halfH 200, default thumbRadius
	 * 32, track half-width round(3.0) = 3, thumbOffset 16, so the track spans y -176..176 (160 +
	 * 16) while the thumb centre is limited to -160..160.
	 */
	private void initRect(int w, int h)
	{
		if(w > 0 && h > 0)
		{
			halfH = (int) (h * .5);
			halfW = (int) (w * .5);

			if(thumbRadius == DEFAULT_THUMB_SIZE) this.thumbRadius = (int) (halfW * .65f);
			if(bgProgressWidth == DEFAULT_PROGRESS_SIZE) this.bgProgressWidth = Math.round(halfW * .06f);
			if(progressWidth == DEFAULT_PROGRESS_SIZE) this.progressWidth = Math.round(halfW * .06f);

			if(thumbOffset == DEFAULT_THUMB_OFFSET) this.thumbOffset = thumbRadius * .5f;

			// Horizontal hit box and drawn circle are narrowed by touchOffset (radius 32 draws as
			// 22), while moveToPoint later sets the vertical extent to the full thumbRadius, so
			// taps register a little above and below the visible circle.
			tRc.top = -(thumbRadius - touchOffset);
			tRc.left = -(thumbRadius - touchOffset);
			tRc.right = thumbRadius - touchOffset;
			tRc.bottom = thumbRadius - touchOffset;

			bgRc.top = (int) -(halfH * progressOffset + thumbOffset);
			bgRc.left = -bgProgressWidth;
			bgRc.right = -bgRc.left;
			bgRc.bottom = -bgRc.top;

			proRc.top = 0;
			proRc.left = -progressWidth;
			proRc.right = progressWidth;
			proRc.bottom = (int) (halfH * progressOffset + thumbOffset);

			backgroundDrawable.setBounds(bgRc);
			progressDrawable.setBounds(proRc);
			// Re-places the thumb for the stored progress now that halfH is known.
			setProgress(currentProgress);
		}
	}

	@TargetApi(11)
	private void initView(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Paint shadow layers on shapes such as the thumb circle are not drawn by hardware
			// acceleration on many API levels, so the whole view is rendered in software.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		GradientDrawable gdb = new GradientDrawable();
		gdb.setShape(GradientDrawable.RECTANGLE);
		backgroundDrawable = gdb;

		GradientDrawable gdp = new GradientDrawable();
		gdp.setShape(GradientDrawable.RECTANGLE);
		gdp.setColor(themeColor);
		progressDrawable = gdp;

		tRc = new Rect();
		bgRc = new Rect();
		proRc = new Rect();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(thumbColor);
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}

	// 移动滑块
	private void moveToPoint(float x, float y)
	{
		// 不能超过父控件之外 使用滑块中心点
		int maxTop = (int) (halfH * progressOffset);

		// 根据当前触摸的点，移动滑块（对滑块的移动做边界处理，不能移出边界）
		int border = maxTop;
		// x is ignored; only y positions the thumb. With halfH 200 and offset 0.8, y = 250 is
		// clamped to 160, the bottom end of travel.
		float top = y;

		if (top > border)
			top = border;
		else if (top < -border)
			top = -border;
		// Only the vertical edges change here; the horizontal edges keep the values initRect set.
		tRc.top = (int) top - thumbRadius;
		tRc.bottom = (int) (thumbRadius + top);
		proRc.top = (int) top;

		progressDrawable.setBounds(proRc);
		this.invalidate();
	}
	
	/**
	 * Maps a centre-relative y to progress, with the top of travel as maxProgress. With halfH 200,
	 * offset 0.8 and range 0-100: y -160 gives round(320*100/320) = 100, y 0 gives 50, y 160 gives
	 * 0.
	 */
	protected int coor2Progress(float coor)
	{
		float p = halfH * progressOffset - coor;
		return Math.round(p * (maxProgress - minProgress) / (halfH * 2 * progressOffset)) + minProgress;
	}

	public int getProgress()
	{
		return currentProgress;
	}

	public int getShadowColor()
	{
		return shadowColor;
	}

	public int getShadowRadiu()
	{
		return shadowRadiu;
	}

	public int getShadowX()
	{
		return shadowX;
	}

	public int getShadowY()
	{
		return shadowY;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		// Moves the origin to the view centre so the centre-relative rectangles can be drawn
		// directly.
		canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);
		// With a gradient background set, the solid track colour is not applied and the progress
		// fill is skipped, so only the gradient track and the thumb are drawn.
		if(!needDrawBackgroud) backgroundDrawable.setColor(bgProgressColor);
		backgroundDrawable.setCornerRadius(bgCorner);
		backgroundDrawable.draw(canvas);
		if(!needDrawBackgroud) {
			progressDrawable.setCornerRadius(progressCorner);
			progressDrawable.draw(canvas);
		}
		// Style and colour are reset each frame because the optional stroke pass below leaves the
		// shared paint in STROKE style with strokeColor.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(thumbColor);
		canvas.drawCircle((float)tRc.centerX(), tRc.centerY(), (float)(tRc.width() / 2), paint);
		if(strokeEnable) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(strokeColor);
			canvas.drawCircle((float)tRc.centerX(), tRc.centerY(), (float)(tRc.width() / 2), paint);
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int modeW = MeasureSpec.getMode(widthMeasureSpec);
		int sizeW = MeasureSpec.getSize(widthMeasureSpec);
		int modeH = MeasureSpec.getMode(heightMeasureSpec);
		int sizeH = MeasureSpec.getSize(heightMeasureSpec);

		int w = 0, h = 0;

		// 宽
		if (modeW == MeasureSpec.EXACTLY) {
			w = sizeW; // 如果精确值则使用系统建议值
		} else {
			// For AT_MOST or UNSPECIFIED the current size is kept once the view has one; otherwise
			// the spec size is used as is.
			w = getWidth() > 0 ? getWidth() : sizeW; // 使用控件大小
		}

		// 高
		if (modeH == MeasureSpec.EXACTLY) {
			h = sizeH; // 如果精确值则使用系统建议值
		} else {
			h = getHeight() > 0 ? getHeight() : sizeH; // 使用控件大小
		}
		
		// Rectangles are recomputed from the size just chosen before it is recorded.
		initRect(w, h);
		setMeasuredDimension(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isEnable) {
			ViewParent vParent;

			vParent = getParent();

			// Touch points are made centre-relative to match the rectangles.
			float x = event.getX() - halfW;
			float y = event.getY() - halfH;

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// 判断是否点在滑块上
				if(clickOnThumb((int)x, (int)y)) {
					// Dragging only starts when the press lands inside the thumb's hit box.
					isClickOnThumb = true;
					//通知父ViewGroup控件不需要拦截事件
					if(vParent != null) vParent.requestDisallowInterceptTouchEvent(true);
				} else {
					// Off-thumb presses just record the point so ACTION_UP can tell a tap from a
					// swipe.
					lastX = x;
					lastY = y;
				}

				break;
			case MotionEvent.ACTION_MOVE:
				if(isClickOnThumb) {
					moveToPoint(x, y);
					//通知变化
					callListener(proRc.top, false);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release within 10 px of an off-thumb press on both axes counts as a tap and
				// jumps the thumb there; a thumb drag, or any release while
				// forceFinishCallBackEnable is set, finishes at the release point. Other swipes
				// change nothing.
				if(!isClickOnThumb && (Math.abs(lastX - x) < 10) && (Math.abs(lastY - y) < 10)) {
					moveToPoint(x, y);
					//通知变化
					callListener(proRc.top, true);
				} else if(forceFinishCallBackEnable || isClickOnThumb) {
					moveToPoint(x, y);
					//通知变化
					callListener(proRc.top, true);
				}

				//通知父ViewGroup控件重新拦截事件
				if(vParent != null) vParent.requestDisallowInterceptTouchEvent(false);
				isClickOnThumb = false;
				break;
			}
		}
		// Events are consumed even while disabled, so views below this one never receive them.
		return true;
	}
	private boolean isClickOnThumb = false;
	
	protected float progress2Coor(int progress)
	{
		// Inverse of coor2Progress. With halfH 200, offset 0.8 and range 0-100, progress 75 gives
		// p = 240 and y = 160 - 240 = -80.
		float p = halfH * progressOffset * 2 * (progress - minProgress) / (maxProgress - minProgress);
		return halfH * progressOffset - p;
	}

	public void setBackgroudShape(int startColor, int endColor)
	{
		// The new gradient drawable replaces the track and gets its bounds on the next initRect
		// call during measure.
		needDrawBackgroud = true;

		int colors[] = {startColor, endColor};
		backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	}

	public void setBarColor(int color)
	{
		// Alpha is forced opaque: 0x3E9CDE becomes 0xFF3E9CDE.
		themeColor = color | 0xFF000000;
		progressDrawable.setColor(themeColor);
	}

	public void setBarFbdColor(int fbdColor)
	{
		// Stored only; it is applied when setSeekBarEnable switches the bar off.
		this.fbdColor = fbdColor;
	}

	public void setBgCorner(int bgCorner)
	{
		this.bgCorner = bgCorner;
		backgroundDrawable.setCornerRadius(bgCorner);
	}

	public void setBgProgressHalfWidth(int width)
	{
		// Size setters such as this one, setProgressWidth, setThumbOffset and setThumbRadius take
		// effect only when initRect next runs in onMeasure; none of them requests a new layout.
		bgProgressWidth = width;
	}

	public void setForceFinishCallBackEnable(boolean enable)
	{
		this.forceFinishCallBackEnable = enable;
	}

	public void setMaxProgress(int max)
	{
		// Non-positive maxima are ignored, and the current progress is not re-clamped.
		if(max > 0) maxProgress = max;
	}

	public void setMinProgress(int min)
	{
		minProgress = min;
	}

	public void setProgress(int progress)
	{
		// Out-of-range values are clamped, e.g. 150 with max 100 becomes 100; no listener is
		// notified.
		if(progress > maxProgress) progress = maxProgress;
		else if(progress < minProgress) progress = minProgress;

		if(!isPrepearToMove) {
			currentProgress = progress;
			moveToPoint(0, progress2Coor(progress));
		}
	}

	public void setProgressChangeFinishListener(CustomSeekBarProgressListener callBack) {
		changeFinishListener = callBack;
	}

	public void setProgressChangeListener(CustomSeekBarProgressListener callBack) {
		changeListener = callBack;
	}

	public void setProgressCorner(int progressCorner)
	{
		this.progressCorner = progressCorner;
		progressDrawable.setCornerRadius(progressCorner);
	}

	public void setProgressOffset(float offset)
	{
		// Values outside 0.5-1 are ignored; the new fraction is used by the next layout or thumb
		// move.
		if(offset >= .5f && offset <= 1)
			this.progressOffset = offset;
	}

	public void setProgressWidth(int width)
	{
		progressWidth = width;
	}

	public void setSeekBarEnable(boolean enable)
	{
		// Disabling recolours the fill with fbdColor, and onTouchEvent then ignores input.
		if(isEnable != enable) {
			isEnable = enable;
			int color = enable ? themeColor : fbdColor;
			progressDrawable.setColor(color);
			invalidate();
		}
	}

	public void setShadowColor(int color) {
		shadowColor = color;
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}

	public void setShadowRadiu(int radiu) {
		shadowRadiu = radiu;
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}

	public void setShadowX(int x) {
		shadowX = x;
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}

	public void setShadowY(int y) {
		shadowY = y;
		paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
	}

	public void setThumbColor(int color)
	{
		paint.setColor(color);
		thumbColor = color;
	}

	public void setThumbOffset(float offset)
	{
		thumbOffset = offset;
	}

	public void setThumbRadius(int radius)
	{
		thumbRadius = radius;
	}

	public void setThumbShadowEnable(boolean enable)
	{
		// Disabling clears the shadow, but any later setShadow* call puts it back.
		if(enable) paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
		else paint.clearShadowLayer();
	}
	
	public void setThumbStroke(int width, int thumbStrokeColor)
	{
		strokeEnable = true;
		// The width goes on the shared paint, so it only affects the stroke pass in onDraw; once
		// set, stroke drawing stays on.
		paint.setStrokeWidth(width);
		strokeColor = thumbStrokeColor;
	}

	/**
	 * Callback shared by live updates and the final value; it receives progress in
	 * minProgress-maxProgress units.
	 */
	public interface CustomSeekBarProgressListener {
		public abstract void seekBarProgressListener(int progress);
	}
}
