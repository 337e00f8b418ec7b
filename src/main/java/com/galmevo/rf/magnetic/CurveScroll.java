/*
 * A horizontal view that places up to maxDispCounter (five) items along a fixed cubic curve
 * spanning the screen width, drawing each as a colored dot with two centered text lines, and lets
 * the user drag or fling them sideways. Drags and fling steps both leave a pending pixel delta in
 * mScrollOffset. Each onDraw folds that delta into the running mScrollPathOffset, clamps it to
 * [-mMaxScrollPathOffset, 0], and works out the first visible item and a sub-gap shift. compScroll
 * runs after drawing and keeps invalidating while a fling lasts. The adapter supplies the items
 * and calls notifyChanged to recompute the scroll limit.
 */
package com.galmevo.rf.magnetic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

/** 曲线滚动视图 */
public class CurveScroll extends View {

	private static final String TAG = CurveScroll.class.getSimpleName();
	private static final boolean DEBUG = false;
	/** 滑动的默认的圆点数目 */
	private int maxDispCounter = 5;
	
	/**
	 * Adapter index drawn in the first slot, recomputed on every draw from the scroll offset.
	 */
	private int mFirsVisiblePosition;
	private int mLastVisiblePosition;
	/**
	 * The system maximum fling velocity is divided by this, so flings are capped at a quarter of
	 * it.
	 */
	private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 4;

	/**
	 * Furthest leftward path distance; a gap per item beyond the visible count, or 0 when
	 * everything fits.
	 */
	private float mMaxScrollPathOffset;
	private float mPathLength;

	/** 每次绘制滑动值偏移量 */
	private float mScrollOffset;
	/**
	 * Accumulated path offset, kept between -mMaxScrollPathOffset and 0; more negative means later
	 * items are shown.
	 */
	private float mScrollPathOffset;

	/** 绘制曲线的规划宽高 */
	private int mWidth;
	/**
	 * These sizes are in dp until init multiplies them by the display density.
	 */
	private int mHeight = 100;
	private int mPaddingBottom = 10;
	private int mBitCircleRadius = 355;

	private float mLastRecordX;
	private float mTouchDownX;
	private int mTouchSlop;
	private boolean mIsMoveAction;
	/**
	 * Velocity is computed in pixels per 800 ms, so the fling thresholds below use that unit too.
	 */
	private int mVelocityUnits = 800;
	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;
	private int mMinMoveSpace = 2;
	private int mPathStrokeWidth = 2;
	private int mPointDia = 9;
	private int mActionTxtSize = 12;
	private int mTimeTxtSize = 12;
	private int mDescTxtMarginTop = 32;
	private int mTimeTxtMarginTop = 50;
	/**
	 * Last scroller X read during a fling; 0 means no sample has been taken yet.
	 */
	private int mPreviousScrollerX;

	private Path mPath;
	private PathMeasure mPathMeasure;
	private Paint mPaint;
	private TextPaint mTextPaint;
	private VelocityTracker mVelocityTracker;
	private OverScroller mAdjustScroller;
	private OverScroller mScroller;
	private CurveScrollDataAdapter mCurveScrollDataAdapter;
	private float[] mPoint;

	public CurveScroll(Context context) {
		this(context, null);
	}

	public CurveScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new OverScroller(getContext(), null);
		mAdjustScroller = new OverScroller(getContext(), new DecelerateInterpolator(2.5f));

		// 初始化画笔
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);

		final float density = getResources().getDisplayMetrics().density;

		// The full screen width is used, not the measured width, both for the curve and in
		// onMeasure.
		mWidth = getResources().getDisplayMetrics().widthPixels;
		mHeight =  Math.round(mHeight * density);
		mBitCircleRadius = Math.round(mBitCircleRadius * density);
		mMinMoveSpace   =  Math.round(mMinMoveSpace * density);
		mPointDia= Math.round(mPointDia * density);
		mActionTxtSize = Math.round(mActionTxtSize * density);
		mTimeTxtSize = Math.round(mTimeTxtSize * density);
		mDescTxtMarginTop = Math.round(mDescTxtMarginTop * density);
		mTimeTxtMarginTop = Math.round(mTimeTxtMarginTop * density);
		mPathStrokeWidth =  Math.round(mPathStrokeWidth * density);
		mPaddingBottom = Math.round(mPaddingBottom * density);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		// A fixed 10 px per 800 ms, not scaled by density.
		mMinimumFlingVelocity = 10;
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity()
				/ SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;

		mPoint = new float[2];
		mPaint.setStrokeWidth(mPathStrokeWidth);
		mPaint.setTextSize(mActionTxtSize);
		mPaint.setAlpha(255);
		initCuPath();
	}

	private void initCuPath() {
		mPath = new Path();
		// The curve starts and ends one dot diameter past each edge, and its control points at 65%
		// of the height make it sag downward. For example, at density 3 (height 300) the control
		// points sit at y = 195.
		mPath.moveTo(-mPointDia, 0);
		mPath.cubicTo(mWidth * 0.25f, mHeight * 0.65f, mWidth * 0.75f, mHeight * 0.65f, mWidth + mPointDia, 0);
		mPathMeasure = new PathMeasure();
		mPathMeasure.setPath(mPath, false);
		// Measured once here; all item spacing in drawPathItem divides this length.
		mPathLength = mPathMeasure.getLength();
		
		if(DEBUG){
			Log.i(TAG, "mPathLength = " + mPathLength + "mBitCircleRadius = " + mBitCircleRadius);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		// Only the size is read, not the mode. Example with height 300 and padding 30: a spec of
		// 400 gives 330, a spec of 320 gives 320, and a spec of 250 gives the floor of 300.
		int heightSpec = MeasureSpec.getSize(heightMeasureSpec);
		int realHeight = mHeight + mPaddingBottom;
		if(heightSpec <= realHeight){
			if(heightSpec < mHeight){
				realHeight = mHeight;
			} else {
				realHeight = heightSpec;
			}
		}
		setMeasuredDimension(mWidth, realHeight);
	}

	/** 更新数据 */
	private void notifyChanged() {
		// Reached only through the adapter after setCurveScroll, so the adapter is set here.
		final int count = mCurveScrollDataAdapter.getCount();
		final float scrollPathMaxLength;
		final float gapLength;
		
		if (count <= maxDispCounter) {
			scrollPathMaxLength = 0;
		} else {
			gapLength = mPathLength / maxDispCounter;
			int scrollCount = count - maxDispCounter;
			// The two integer-divided parts add up to scrollCount gaps. Example: 12 items give a
			// scrollCount of 7, so 1 × length plus 2 gaps, which is 7 × length/5.
			float baseLength = (scrollCount / maxDispCounter) * mPathLength;
			float lastOffset = (scrollCount % maxDispCounter) * gapLength;
			scrollPathMaxLength = baseLength + lastOffset;
		}
		mMaxScrollPathOffset = scrollPathMaxLength;
		// If the data shrank, the current offset is pulled back inside the new limit.
		if(mScrollPathOffset < -mMaxScrollPathOffset){
			mScrollPathOffset = (int)-mMaxScrollPathOffset; 
		}
		
		Log.d(TAG, "notify scroll, mMaxScrollPathOffset=" + mMaxScrollPathOffset);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		// The curve is drawn at 102/255 alpha and the dots at full alpha.
		mPaint.setAlpha(102);
		canvas.drawPath(mPath, mPaint);
		
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAlpha(255);
		drawPathItem(canvas);
		
		// Runs after drawing, so the fling delta computed here is applied by the next frame's
		// drawPathItem.
		compScroll();
	}
	
	private boolean canScroll(float scrollOffset){
		boolean scrollValid = true;
		// Zero never scrolls. A leftward (negative) move is allowed until the offset reaches -max,
		// and a rightward move only while the offset is below 0.
		if(scrollOffset == 0){
			// 没有滑动值
			scrollValid = false;
		} else if(scrollOffset < 0) {
			// 向左滚动
			if((mScrollPathOffset > - mMaxScrollPathOffset)){
				scrollValid = true;
			} else {
				scrollValid = false;
			}
		} else {
			// 向右滚动
			if((mScrollPathOffset < 0)){
				scrollValid = true;
			} else {
				scrollValid = false;
			}
		}
		return scrollValid;
	}
	
	private void compScroll(){
		OverScroller scrollerToUse = mScroller;
		if(scrollerToUse.isFinished()){
			return;
		}
		scrollerToUse.computeScrollOffset();
		int currScrollX = scrollerToUse.getCurrX();
		// Fling start positions are 1 or Integer.MAX_VALUE, never 0, so 0 can safely mark the
		// first sample. For example, a start of 1 and a current X of 41 give a delta of 40.
		if(mPreviousScrollerX == 0){
			// 首次取值时以滚动起始位置为基准
			mPreviousScrollerX = scrollerToUse.getStartX();
		}
		mScrollOffset = currScrollX - mPreviousScrollerX;
		mPreviousScrollerX = currScrollX;
		
		// 判断当前滑动值是否有效
		if(!canScroll(mScrollOffset)){
			// Reaching either end stops the fling and resets the sample marker.
			mScrollOffset = 0;
			mPreviousScrollerX = 0;
			scrollerToUse.forceFinished(true);
		} else {
			// computeScrollOffset marks the scroller finished on its final step.
			if(scrollerToUse.isFinished()){
				onScrollerFinished(scrollerToUse);
			} else {
				invalidate();
			}
		}
	}
	
	private void onScrollerFinished(OverScroller scrollerToUse){
		if(scrollerToUse == mScroller){
			scrollAdjusted();
		}
	}
	
	private void scrollAdjusted(){
		if(DEBUG){
			Log.e(TAG, "scrollAdjusted...");
		}
	}
	
	private void fling(int velocityX){
		int minX;
		mPreviousScrollerX = 0;
		
		// A positive velocity starts at 1 and moves up, and a negative one starts at MAX_VALUE and
		// moves down. Either way there is room to travel, and the X difference per frame carries
		// the sign.
		if(velocityX > 0){
			minX = 1;
		} else {
			minX = Integer.MAX_VALUE;
		}
		mScroller.fling(minX, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0, 0);
		invalidate();
	}
	
	private void drawPathItem(Canvas canvas){
		if(mCurveScrollDataAdapter != null){
			final int count = mCurveScrollDataAdapter.getCount();
			if(count > 0){
				// With fewer items than slots, the items are spread evenly over the whole curve.
				final int curvePointCount = count > maxDispCounter ? maxDispCounter : count;
				final float gapLength = mPathLength / curvePointCount;
				// Each dot sits at the middle of its gap.
				final float offsetLength = gapLength / 2;
				
				// The pending delta is consumed exactly once and then cleared.
				mScrollPathOffset += mScrollOffset;
				mScrollOffset = 0;
				if(mScrollPathOffset > 0){
					mScrollPathOffset = 0;
				} else if(mScrollPathOffset < -mMaxScrollPathOffset){
					mScrollPathOffset = -mMaxScrollPathOffset;
				}
				
				int tempScrollOffset = (int)mScrollPathOffset;
				
				if(tempScrollOffset < -mMaxScrollPathOffset){
					tempScrollOffset = (int)-mMaxScrollPathOffset;
				}
				// Integer division and remainder both truncate toward zero. Example with a path of
				// 1000 and a gap of 200: an offset of -530 gives scrollCount -2 and gapOffset
				// -130.
				int scrollCount = tempScrollOffset / (int)gapLength;
				int gapOffset = tempScrollOffset % (int)gapLength;
				
				if(DEBUG){
					Log.i(TAG, "tempScrollOffset = " +  tempScrollOffset + ",gapOffset = " + gapOffset + ", scrollCount = " + scrollCount + ", gapLength = " + gapLength);
				}
				
				mFirsVisiblePosition = Math.abs(scrollCount);
				
				// Past half a gap, the display rounds to the next item and shifts forward. In the
				// example, |-130| ≥ 100, so the first item becomes 3 and gapOffset becomes 70,
				// since 3 × 200 - 530 = 70.
				if(Math.abs(gapOffset) >= offsetLength){
					mFirsVisiblePosition += 1;
					gapOffset += gapLength;
				}
				
				if (count > maxDispCounter) {
					// On the last page, no backward shift or further index is allowed, so that
					// getItemData never goes past count-1.
					if(mFirsVisiblePosition == count - maxDispCounter && gapOffset < 0){
						gapOffset = 0;
					}
					if(mFirsVisiblePosition > count - maxDispCounter){
						mFirsVisiblePosition = count - maxDispCounter;
						gapOffset = 0;
					}
				} else {
					mFirsVisiblePosition = 0;
				}
				
				mLastVisiblePosition = curvePointCount < maxDispCounter ? curvePointCount : mFirsVisiblePosition + curvePointCount -1;
				
				
				for(int index=1;index<=curvePointCount;index++){
					// Example with a gap of 200 and gapOffset 70: slot 1 sits at distance 170 and
					// slot 2 at 370. getPosTan pins any distance outside the path's length.
					float offset = index * gapLength - offsetLength + gapOffset;
					mPathMeasure.getPosTan(offset, mPoint, null);
					CurveScrollData data = mCurveScrollDataAdapter.getItemData(mFirsVisiblePosition + index -1);
					mPaint.setColor(data.mPointColor);
					// The radius comes from integer division of the scaled diameter.
					canvas.drawCircle(mPoint[0], mPoint[1], mPointDia/2, mPaint);
					
					mPaint.setColor(Color.WHITE);
					// Both labels use mPaint's text size from init and are centered under the dot.
					float stringWidth = mPaint.measureText(data.mAction);
					canvas.drawText(data.mAction, mPoint[0] - stringWidth/2, mPoint[1] + mDescTxtMarginTop, mPaint);
					
					stringWidth = mPaint.measureText(data.mTime);
					canvas.drawText(data.mTime, mPoint[0] - stringWidth/2, mPoint[1] + mTimeTxtMarginTop, mPaint);
					
					if(DEBUG){
						Log.i(TAG, "[mFirsVisiblePosition + index -1]: index="+ index + ", pos= [" + mPoint[0] + ", " + mPoint[1] + "].");
					}
				}
			}
		}
		
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without data the gesture is not consumed, so later events of it are not delivered here.
		if(mCurveScrollDataAdapter == null || (mCurveScrollDataAdapter.getCount() <= 0)){
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getActionMasked();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch down stops any running fling.
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
			}
			if (!mAdjustScroller.isFinished()) {
				mAdjustScroller.forceFinished(true);
			}
			mTouchDownX = x;
			mLastRecordX = mTouchDownX;
			mScrollOffset = 0;
			mIsMoveAction = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mScrollOffset = 0;
			float longegerItemX = x - mLastRecordX;
			if (mIsMoveAction) {
				onMoveTouchEvent(x, longegerItemX);
			} else if (Math.abs(longegerItemX) >= mTouchSlop) {
				mIsMoveAction = true;
				mLastRecordX = x;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel discards the tracker without starting a fling.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		case MotionEvent.ACTION_UP:
			VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(mVelocityUnits,
					mMaximumFlingVelocity);
			int initialVelocity = (int) velocityTracker.getXVelocity();
			if (Math.abs(initialVelocity) < mMinimumFlingVelocity) {
				initialVelocity = 0;
			}
			// canScroll rejects a fling toward an end that has already been reached.
			if(initialVelocity == 0 || !canScroll(initialVelocity)){
				scrollAdjusted();
				mScroller.forceFinished(true);
			} else {
				fling(initialVelocity);
			}
			
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		default:
			break;
		}

		// Every event is consumed so that the move and up events keep arriving.
		return true;
	}

	private void onMoveTouchEvent(float positionX, float gapOffset) {
		mLastRecordX = positionX;
		// A rightward drag that would pass 0 snaps the offset to 0. A leftward drag that would
		// reach -max is dropped entirely for that event.
		if (gapOffset > 0) {
			if ((mScrollPathOffset + gapOffset <= 0)) {
				mScrollOffset = gapOffset;
			} else {
				mScrollPathOffset = 0;
				mScrollOffset = 0;
			}
		} else {
			if ((mScrollPathOffset + gapOffset > -mMaxScrollPathOffset)) {
				mScrollOffset = gapOffset;
			} else {
				mScrollOffset = 0;
			}
		}
		invalidate();
	}

	public void setCurveScrollAdapter(CurveScrollDataAdapter adapter) {
		mCurveScrollDataAdapter = adapter;
		// The view is bound before notifyDataSetChanged so that the notification reaches
		// notifyChanged.
		mCurveScrollDataAdapter.setCurveScroll(this);
		mCurveScrollDataAdapter.notifyDataSetChanged();
	}

	/**
	 * Read on each draw; mAction and mTime are measured and drawn as given.
	 */
	public static final class CurveScrollData {
		public int mPointColor;
		public String mAction;
		public String mTime;
	}

	public static abstract class CurveScrollDataAdapter {
		private CurveScroll mCurveScroll;

		/**
		 * Called only for positions from the first visible item through the last drawn slot, all
		 * below getCount.
		 */
		public abstract CurveScrollData getItemData(int pos);

		public abstract int getCount();

		/**
		 * Does nothing until a view has been bound by setCurveScroll.
		 */
		public void notifyDataSetChanged() {
			if (mCurveScroll != null)
				mCurveScroll.notifyChanged();
		}

		public void setCurveScroll(CurveScroll curveScroll) {
			mCurveScroll = curveScroll;
		}
	}

}
