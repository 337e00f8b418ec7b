/*
 * Draws a two-position slide switch whose thumb moves along a track between a left and a right
 * icon. Touch handling in onTouchEvent only records the drag offset and a status code. onDraw then
 * calls drawArea, which calls calculateThumb to turn that state into a thumb position.
 * cmpsAnimation calls invalidate again while the status is not idle, so each frame advances an
 * automatic slide by a fixed step until it reaches an end and reports the final side to the
 * listeners.
 */
package com.galmevo.rf.magnetic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

/**
 * 动画开关（滑动），有段移动轨道
 */
public class AnimSwitchView extends View
{
	private int mWidth = 200;
	private int mHeight = 50;
	private int mPaddingSize = 2;
	private int mImgSize = 46;
	/**
	 * mAlpha is the alpha of the dimmed icons and of the centre text. Inactive or moving end icons
	 * use it, while the active icon and the moving thumb are drawn at 255.
	 */
	private int mAlpha = 0x4C, mBackgroudColor = 0x0D000000;
	private Drawable mRightIc, mLeftIc;

	/**
	 * Pixels the thumb advances on each redraw during an automatic slide.
	 */
	private int mAnimSpace;
	/**
	 * Drag distance (one third of the width) at or below which a released drag slides back to the
	 * side it started from.
	 */
	private int mTriggAnimSpace;
	private float mPathLength;
	/**
	 * Signed thumb offset. Positive values are measured from the left icon rect and negative
	 * values from the right one, so reaching the far end means a magnitude of mPathLength.
	 */
	private float mCurMoveLength = 0;
	/**
	 * Set when a released drag slides back to its starting side. drawArea then draws the opposite
	 * icon as the thumb, and no status callback fires because the side did not change.
	 */
	private boolean mNeedSwitchDrawable;
	

	/**
	 * Idle states rest at an end, MOVE states hold while a finger is down, and AUTO_MOVE states
	 * step the thumb on each frame.
	 */
	private static final int STATUS_IDLE_LEFT = 0x0;
	private static final int STATUS_IDLE_RIGHT = 0x1;
	private static final int STATUS_MOVE_LEFT = 0x2;
	private static final int STATUS_MOVE_RIGHT = 0x3;
	private static final int STATUS_AUTO_MOVE_RIGHT = 0x4;
	private static final int STATUS_AUTO_MOVE_LEFT = 0x5;
	private static final float ANIM_FAC = 0.4f;
	private int status = STATUS_IDLE_LEFT;//初始的状态
	
	private Paint mPaint;
	private Rect mRectLeft, mRectRight, mTempRect;
	private RectF mRectF;
	
	//是否需要使能的标识
	private boolean isEnable = true;
	//触摸判定
	private int mTouchSlop = 6;
	/**
	 * isUsedAction means the press began inside the track; isTouchOnLeft and isTouchOnRight mean
	 * it began on either icon, which is required before a drag moves the thumb.
	 */
	private boolean mIsMoveAction, isTouched, isUsedAction, isTouchOnLeft, isTouchOnRight;
	private float mTouchDownX, mLastRecordX;
	
	/**
	 * mTxtHeight holds the text baseline y, not a size, and mTxtWidth is the width centred on.
	 */
	private int mTxtHeight, mTxtWidth;
	private String mCenterLeftDesc, mCenterRightDesc;

	private SwitchScrollChange switchScrollChangeListener;
	private SwitchStatusChange switchStatusChangeListener;


	public AnimSwitchView(Context context)
	{
		this(context, null);
	}

	public AnimSwitchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}


	/**
	 * 移动滑动按钮和刷新正在和将要显示的主题图像
	 * 
	 * @param rect
	 *            滑动按钮渲染区域
	 */
	private void calculateThumb(Rect rect)
	{
		// State steps here only after the finger is lifted, so a held drag is drawn exactly where
		// the finger put it.
		if (!isTouched)
		{
			if (status == STATUS_AUTO_MOVE_RIGHT || status == STATUS_AUTO_MOVE_LEFT)
			{
				if (status == STATUS_AUTO_MOVE_RIGHT)
				{
					mCurMoveLength+=mAnimSpace;
					if (mCurMoveLength>=mPathLength)
					{
						mCurMoveLength=0;
						status = STATUS_IDLE_RIGHT;
						// Only a slide that really changed sides reports to the status listener.
						if (!mNeedSwitchDrawable) {
							if(switchStatusChangeListener != null){
								switchStatusChangeListener.onSwitchStatusChangeListener(AnimSwitchView.this, true);
							}
						}
						invalidate();//重绘函数
					}
				}
				else if (status == STATUS_AUTO_MOVE_LEFT)
				{
					mCurMoveLength-=mAnimSpace;
					if (mCurMoveLength<=-mPathLength)
					{
						mCurMoveLength=0;
						status = STATUS_IDLE_LEFT;
						if (!mNeedSwitchDrawable) {
							if(switchStatusChangeListener != null){
								switchStatusChangeListener.onSwitchStatusChangeListener(AnimSwitchView.this, false);
							}
						}
						invalidate();//重绘函数
					}
				}
			}
			else if (status == STATUS_MOVE_LEFT)
			{
				// Short drag: with density 1, path 150 and threshold 66, a drag of -40 becomes
				// +110 measured from the left rect (the same spot). AUTO_MOVE_RIGHT then steps
				// 118, 126, 134, 142, 150 and stops at idle right.
				if (Math.abs(mCurMoveLength)<=mTriggAnimSpace)
				{
					mCurMoveLength = mPathLength- Math.abs(mCurMoveLength);
					status=STATUS_AUTO_MOVE_RIGHT;
					mNeedSwitchDrawable=true;
				}
				else
				{
					mNeedSwitchDrawable=false;
					status=STATUS_AUTO_MOVE_LEFT;
				}
			}
			else if (status == STATUS_MOVE_RIGHT)
			{
				if (Math.abs(mCurMoveLength)<=mTriggAnimSpace)
				{
					// Mirror of the left case: the positive offset is re-expressed as a negative
					// one from the right rect before sliding back.
					mCurMoveLength = Math.abs(mCurMoveLength)- mPathLength;
					status=STATUS_AUTO_MOVE_LEFT;
					mNeedSwitchDrawable=true;
				}
				else
				{
					mNeedSwitchDrawable=false;
					status=STATUS_AUTO_MOVE_RIGHT;
				}
			}
			else
				mNeedSwitchDrawable=false;
		}
		// Reports progress as |offset| / path length, 0 to 1, on every drawn frame.
		if(switchScrollChangeListener != null){
			switchScrollChangeListener.onScrollChange(AnimSwitchView.this, Math.abs(mCurMoveLength)*1.0f/mPathLength);
		}
		// The two rects lie exactly mPathLength apart, so offsetting the right rect by a negative
		// value or the left rect by a positive one covers the whole track.
		if (status == STATUS_MOVE_LEFT || mCurMoveLength<0)
		{
			rect.set(mRectRight);
			rect.offset((int) mCurMoveLength, 0);
		}
		else if (status == STATUS_MOVE_RIGHT||mCurMoveLength>0)
		{
			rect.set(mRectLeft);
			rect.offset((int) mCurMoveLength, 0);
		}
		else if(status==STATUS_MOVE_LEFT)
			rect.set(mRectRight);
		else if(status==STATUS_MOVE_RIGHT)
			rect.set(mRectLeft);
	}


	/**
	 * 绘制滑动开关的动画效果，平移动画之类的
	 */
	private void cmpsAnimation()
	{
		if (isTouched)//如果是被触摸的
			return;

		// Requesting another draw here is what drives the animation; it stops once calculateThumb
		// reaches an idle status.
		if (status != STATUS_IDLE_LEFT && status != STATUS_IDLE_RIGHT)//如果不是静止状态
		{
			invalidate();
		}
	}

	private void drawArea(Canvas canvas)
	{
		// calculateThumb runs only from here, so both icons must be set for touches and animations
		// to advance.
		if (mRightIc == null || mLeftIc == null)
			return;
		Drawable k = null;
		int t = mAlpha, y = mAlpha;
		switch (status)
		{
			case STATUS_AUTO_MOVE_LEFT:
				k = mRightIc;
				if (mNeedSwitchDrawable)
					k = mLeftIc;
				break;
			case STATUS_AUTO_MOVE_RIGHT:
				k = mLeftIc;
				if (mNeedSwitchDrawable)
					k = mRightIc;
				break;
			// When idle, the end icon of the current side is drawn at full alpha and serves as the
			// thumb, so k stays null.
			case STATUS_IDLE_LEFT:
			case STATUS_IDLE_RIGHT:
				if (status == STATUS_IDLE_RIGHT)
				{
					t = mAlpha;
					y = 255;
				}
				else
				{
					y = mAlpha;
					t = 255;
				}
				break;
			case STATUS_MOVE_LEFT:
				k = mRightIc;
				break;
			case STATUS_MOVE_RIGHT:
				k = mLeftIc;
				break;
		}
		drawDrawable(canvas, mLeftIc, mRectLeft, t);
		drawDrawable(canvas, mRightIc, mRectRight, y);
		calculateThumb(mTempRect);
		if (k != null)
			drawDrawable(canvas, k, mTempRect, 255);
	}

	private void drawDrawable(Canvas canvas, Drawable drawable, Rect edge, int alpha)
	{
		drawable.setBounds(edge);
		drawable.setAlpha(alpha);
		drawable.draw(canvas);
	}

	private int getSign(float cur)
	{
		// Returns +1 for zero or positive input and -1 for negative, used to clamp the offset to
		// ±mPathLength.
		return cur == 0 ? 1 : (int) (Math.abs(cur) / cur);
	}

	private void init(Context context, AttributeSet attrs)
	{
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mRectF = new RectF();
		mRectLeft = new Rect();
		mRectRight = new Rect();
		mTempRect = new Rect();
		// 将大小数值基于dpi进行转化
		float density = getResources().getDisplayMetrics().density;
		// Only these defaults are scaled from dp; the public setters store raw pixel values.
		mTouchSlop = Math.round(mTouchSlop * density);
		mWidth = Math.round(mWidth * density);
		mHeight = Math.round(mHeight * density);
		mPaddingSize = Math.round(mPaddingSize * density);
		mImgSize = Math.round(mImgSize * density);
		initOrRefreshRect();
	}

	/**
	 * 刷新正在变化的大小属性
	 */
	private void initOrRefreshRect()
	{
		mRectLeft.set(mPaddingSize, mPaddingSize, mImgSize + mPaddingSize, mImgSize + mPaddingSize);//当前左框
		mRectRight.set(mWidth - mPaddingSize - mImgSize, mPaddingSize, mWidth - mPaddingSize, mImgSize + mPaddingSize);//同上道理右框
		mRectF.set(0, 0, mWidth, mHeight);//整体大框
		// With density 1: 200 - 2*2 - 46 = 150 px of travel, a step of round(200/24) = 8 and a
		// threshold of 66.
		mPathLength = mWidth - mPaddingSize * 2 - mImgSize;//轨道长度
		mAnimSpace = Math.round(mWidth / 24f);
		mTriggAnimSpace = mWidth / 3;
	}

	private void initOrRefreshTxt()
	{
		if (TextUtils.isEmpty(mCenterLeftDesc)
				|| TextUtils.isEmpty(mCenterRightDesc))
			return;
		mTxtHeight = Math.round(mHeight / 3f);
		mPaint.setTextSize(mTxtHeight);
		Paint.FontMetricsInt font = mPaint.getFontMetricsInt();
		// Baseline that vertically centres text at a size of height/3; font.top is negative, so
		// subtracting it moves the baseline down. Skipped when either text is empty.
		mTxtHeight=(mHeight - font.bottom + font.top) / 2 - font.top;
		mTxtWidth=mWidth;
	}
	
	public void animSwitch(boolean target)
	{
		// Works only from an idle state with no finger down, and does nothing if already on the
		// target side.
		if (isTouched||!(status==STATUS_IDLE_RIGHT||status==STATUS_IDLE_LEFT))
			return;
		if (target)
		{
			if (status == STATUS_IDLE_LEFT)
			{
				status = STATUS_AUTO_MOVE_RIGHT;
				invalidate();
			}
		}
		else if (status == STATUS_IDLE_RIGHT)
		{
			status = STATUS_AUTO_MOVE_LEFT;
			invalidate();
		}
	}

	public SwitchScrollChange getSwitchScrollChangeListener()
	{
		return switchScrollChangeListener;
	}

	public SwitchStatusChange getSwitchStatusChangeListener()
	{
		return switchStatusChangeListener;
	}

	public int getmAlpha()
	{
		return mAlpha;
	}

	public int getmHeight()
	{
		return mHeight;
	}

	public int getmImgSize()
	{
		return mImgSize;
	}

	public Drawable getmLeftIc()
	{
		return mLeftIc;
	}

	public int getmPaddingSize()
	{
		return mPaddingSize;
	}

	public Drawable getmRightIc()
	{
		return mRightIc;
	}

	public int getmWidth()
	{
		return mWidth;
	}
	
	public void immeSwitch(boolean target)
	{
		if (isTouched)
			return;
		
		// Jumps straight to the end without animating and without calling either listener.
		status = target ? STATUS_IDLE_RIGHT : STATUS_IDLE_LEFT;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		mPaint.setAlpha(mAlpha);
		mPaint.setColor(mBackgroudColor);
		// Corner radius of half the height gives a pill-shaped track.
		canvas.drawRoundRect(mRectF, mHeight / 2, mHeight / 2, mPaint);
		//绘制文字
		String text = (status == STATUS_IDLE_LEFT) ? mCenterLeftDesc : mCenterRightDesc;
		mPaint.setTextSize(MyUtils.dip2px(CLibApplication.getAppContext(), 13f));
		if (!TextUtils.isEmpty(text)) {
			mPaint.setColor(Color.WHITE);
			mPaint.setAlpha(mAlpha);
			canvas.drawText(text, mTxtWidth / 2, mTxtHeight, mPaint);
		}
		drawArea(canvas);
		cmpsAnimation();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Size comes only from mWidth and mHeight; the parent's measure specs are ignored.
		setMeasuredDimension(mWidth, mHeight);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false leaves the whole gesture unconsumed.
		if (!isEnable) {
			return false;
		}
		int action = event.getActionMasked();
		float X = event.getX(), Y = event.getY();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				isTouched = true;
				mTouchDownX = X;
				mLastRecordX = mTouchDownX;
				mIsMoveAction = false;
				// A press inside the track moves an idle switch into the MOVE state that points
				// toward the other side.
				isUsedAction = mRectF.contains(X, Y);
				isTouchOnLeft = mRectLeft.contains((int) X, (int) Y);
				isTouchOnRight = mRectRight.contains((int) X, (int) Y);
				if (isUsedAction)
				{
					if (status == STATUS_IDLE_LEFT)
					{
						status = STATUS_MOVE_RIGHT;
					}
					else if (status == STATUS_IDLE_RIGHT)
					{
						status = STATUS_MOVE_LEFT;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				isTouched = false;
				// A tap with no drag resets to the idle side so that animSwitch accepts the call,
				// which then animates to the opposite side.
				if (!mIsMoveAction&&isUsedAction)
				{
					if (status == STATUS_IDLE_RIGHT || status == STATUS_MOVE_LEFT)
					{
						status = STATUS_IDLE_RIGHT;
						animSwitch(false);
					}
					// 左状态-->右
					else if (status == STATUS_IDLE_LEFT || status == STATUS_MOVE_RIGHT)
					{
						status = STATUS_IDLE_LEFT;
						animSwitch(true);
					}
				}
				mIsMoveAction = false;
				isUsedAction = false;
				break;
			// Status stays in its MOVE state, so the next draw resolves it as if released.
			case MotionEvent.ACTION_CANCEL:
				isTouched = false;
				mIsMoveAction = false;
				isUsedAction = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dis = X - mLastRecordX;
				if (mIsMoveAction)
				{
					// Once past the slop, only a drag that began on an icon changes the offset.
					if (!isTouchOnLeft&&!isTouchOnRight)
						break;
					if (Math.abs(dis) >= 2.0f)
					{
						mCurMoveLength += dis;
						if (status == STATUS_MOVE_RIGHT)
						{
							if (mCurMoveLength < 0)
								mCurMoveLength = 0;
						}
						else if (status == STATUS_MOVE_LEFT)
						{
							if (mCurMoveLength > 0)
								mCurMoveLength = 0;
						}
						// At the end the offset is clamped and mLastRecordX is left unchanged, so
						// later motion is measured from the last point inside the track.
						if (Math.abs(mCurMoveLength) >= mPathLength)
						{
							mCurMoveLength = getSign(mCurMoveLength) * mPathLength;
							break;
						}
						mLastRecordX = X;
					}
				}
				else if (Math.abs(dis) >=mTouchSlop)
				{
					// Until movement exceeds the slop, the gesture counts as a tap; the slop
					// distance itself is not added to the offset.
					mIsMoveAction = true;
					mLastRecordX = X;
				}
				break;
		}
		invalidate();
		return true;
	}
	public void setSwitchEnable(boolean enable){
		isEnable = enable;
	}
	public void setSwitchScrollChangeListener(SwitchScrollChange switchScrollChangeListener)
	{
		this.switchScrollChangeListener = switchScrollChangeListener;
	}

	public void setSwitchStatusChangeListener(SwitchStatusChange switchStatusChangeListener)
	{
		this.switchStatusChangeListener = switchStatusChangeListener;
	}

	public void setmAlpha(int alpha)
	{
		this.mAlpha = alpha;
	}
	
	/**
	 * 设置中间显示的文字
	 *     左边和右边状态的文字
	 */
	public void setmCenterDesc(String desLeft,String desRight)
	{
		mCenterLeftDesc = desLeft;
		mCenterRightDesc = desRight;
		initOrRefreshTxt();
	}

	public void setmHeight(int height)
	{
		this.mHeight = height;
		initOrRefreshRect();
		initOrRefreshTxt();
	}

	public void setmImgSize(int imgSize)
	{
		this.mImgSize = imgSize;
		initOrRefreshRect();
	}

	/**
	 * 设置左边的圆圈图片
	 */
	public void setmLeftIc(Drawable drawable)
	{
		this.mLeftIc = drawable;
	}

	public void setmPaddingSize(int paddingSize)
	{
		this.mPaddingSize = paddingSize;
		initOrRefreshRect();
	}
	
	public void setmRightIc(Drawable drawable)
	{
		this.mRightIc = drawable;
	}
	
	/**
	 * Width is in pixels; the rects, steps and text baseline are rebuilt from it.
	 */
	public void setmWidth(int width)
	{
		this.mWidth = width;
		initOrRefreshRect();
		initOrRefreshTxt();
	}

	public interface SwitchScrollChange
	{
		public void onScrollChange(AnimSwitchView v, float scrollPercent);
	}

	public interface SwitchStatusChange
	{
		public void onSwitchStatusChangeListener(AnimSwitchView v, boolean isOpen);
	}
}
