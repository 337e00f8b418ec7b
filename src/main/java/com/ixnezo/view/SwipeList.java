/*
 * A ListView whose rows can be dragged left to reveal a region on their right, by scrolling the
 * row view's content. A touch-down in onInterceptTouchEvent picks the row, its reveal width from
 * mSlideWidth and whether swiping is allowed, and moves the previously touched row into
 * mPreItemView. onTouchEvent then decides the gesture's direction, follows the finger while
 * moving, and on release either opens or collapses the row. MoveHandler messages animate opening
 * and closing by stepping the row's scrollX, and mIsShown records whether a row is open.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class SwipeList extends ListView {

    private boolean mIsShown;// 右侧控件是否被显示
    private float mFirstX;// 第一次按下时的x坐标
    private float mFirstY;// 第一次按下时的y坐标
    /**
     * Default animation: a step every mDurationStep ms, so a full move takes about mDuration ms.
     */
    private final int mDuration = 50;// 执行滑动的时间
    private final int mDurationStep = 10;// 每步滑动的间隔时间
    private View mPreItemView;// 上次滑动后被展开的View
    private View mCurrentItemView;// 本次滑动后被展开的View
    /**
     * Reveal width in pixels for the row under the current touch, replaced on each touch-down from
     * mSlideWidth.
     */
    private int mRightViewWidth;// 右侧控件的宽度
    /**
     * Null until a gesture's direction is known; reset on every touch-down.
     */
    private Boolean mIsHorizontal;// 是否是横向滑动
    private boolean mScrollEnable = true;
    /**
     * Rows at or after this position cannot be swiped.
     */
    private int mScrollDisablePos = 0xffff;
    /**
     * Reveal width per adapter position; on touch, positions 200 and above get width 0.
     */
    private int[] mSlideWidth = new int[200];

    private boolean autoScrollEnable;
    private int autoScrollDuration;
    private int autoScrollSteps = 1;

    public interface SwipeListner {
        public void onSwipeListner(View v, int left, int top);
    }

    private SwipeListner swipeListner;

    public SwipeList(Context context) {
        this(context, null);
    }

    public SwipeList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRightViewWidth = 200;
    }


    // 清除pressed状态
    private void clearPressedState() {
        if (mCurrentItemView != null) {
            mCurrentItemView.setPressed(false);
        }
        setPressed(false);
        refreshDrawableState();
    }

    // 隐藏当前展开项
    private void hiddenRight(View item) {
        // Collapsing always uses the default timing, not the auto-scroll settings.
        autoScrollEnable = false;
        if (item != null) {
            // Each animation gets a new handler bound to the calling thread's looper; sendToTarget
            // queues the message, so scrolling starts on a later pass of the loop.
            Message msg = new MoveHandler().obtainMessage();
            msg.obj = item;
            msg.arg1 = item.getScrollX();
            msg.arg2 = 0;
            msg.sendToTarget();
            mIsShown = false;
        }
    }

    private void hiddenRightImm(View item) {
        if (item != null) {
            item.scrollTo(0, 0);
            mIsShown = false;
        }
    }

    // 点击处于展开状态的item的非右侧事件范围判断（如果想点击非右侧处于展开状态的item收起右侧状态，则return true）
    private boolean isHitCurItemLeft(float x) {
        return x < this.getWidth() - mRightViewWidth;
    }

    // 判断用户的滑动方向
    private boolean judgeScrollDirection(float moveX, float moveY) {
        boolean canJudge = true;
        // A direction needs more than 30 px on one axis and more than twice the other; for example
        // dx 40 with dy 15 is horizontal, while dx 40 with dy 25 stays undecided.
        if (Math.abs(moveX) > 30 && Math.abs(moveX) > Math.abs(moveY) * 2) {
            mIsHorizontal = true;
        } else if (Math.abs(moveY) > 30 && Math.abs(moveY) > Math.abs(moveX) * 2) {
            mIsHorizontal = false;
        } else {
            canJudge = false;
        }
        return canJudge;
    }

    // 显示右侧控件
    private void showRight(View item) {
        autoScrollEnable = false;
        if (item != null && mScrollEnable) {
            Message msg = new MoveHandler().obtainMessage();
            msg.obj = item;
            msg.arg1 = item.getScrollX();
            msg.arg2 = mRightViewWidth;
            msg.sendToTarget();
            mIsShown = true;
        }
    }

    // 取消右侧item的展开效果
    public void cancelSwipe() {
        mIsShown = false;
        hiddenRight(mPreItemView);
    }

    /**
     * 根据行列信息获取view的唯一ID
     *
     * @param group 组 或行
     * @param child 组内或列
     */
    public int getChildViewId(int group, int child) {
        // Example: group 2, child 5 gives 205; ids stay distinct only while child is below 100.
        return group * 100 + child;
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    // 收缩当前的mCurrentItemView
    public void hideRight() {
        // 收缩当前的mCurrentItemView
        if (mIsShown && mCurrentItemView != null) {
            Message msg = new MoveHandler().obtainMessage();
            msg.obj = mCurrentItemView;
            msg.arg1 = mCurrentItemView.getScrollX();
            msg.arg2 = 0;
            msg.sendToTarget();
            mIsShown = false;
        }
    }

    // 控件当前是否处于展开状态
    public boolean isSwiped() {
        return mIsShown;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 获取相对于空间位置x,y的坐标
        final float x = ev.getX();
        final float y = ev.getY();
        int pos;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mIsHorizontal = null;
            mFirstX = x;
            mFirstY = y;
            pos = this.pointToPosition((int) mFirstX, (int) mFirstY);
            if (pos != AdapterView.INVALID_POSITION) {
                mRightViewWidth = pos < mSlideWidth.length ? mSlideWidth[pos] : 0;

                if (pos >= mScrollDisablePos) {
                    mScrollEnable = false;
                } else {
                    mScrollEnable = true;
                }
                // getChildAt takes an index among visible children, hence the first visible
                // position is subtracted.
                View child = getChildAt(pos - this.getFirstVisiblePosition());
                // The row touched before becomes mPreItemView, so later events can tell a tap on
                // the same row from a tap on another row.
                mPreItemView = mCurrentItemView;
                mCurrentItemView = child;
            }

            break;
        case MotionEvent.ACTION_MOVE:
            float dx = x - mFirstX; // 存在负数
            float dy = y - mFirstY; // 存在负数

            // A move of at least 5 px on both axes takes the gesture away from the children.
            if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // 展开状态下点击其他item或当前item的左侧区域时，收起展开项并拦截事件
            if (mIsShown && (mPreItemView != mCurrentItemView || isHitCurItemLeft(x))) {
                hiddenRight(mPreItemView);
                return true;
            }
            break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            clearPressedState();
            // On release, an open previous row is collapsed unless this gesture was a horizontal
            // drag on that same row, which the branch below resolves.
            if (mIsShown && mPreItemView != null
                    && !(mPreItemView == mCurrentItemView && mIsHorizontal != null && mIsHorizontal)) {
                hiddenRight(mPreItemView);
            }
            if (mIsHorizontal != null && mIsHorizontal) {
                // Opens when the finger travelled left by more than half the reveal width; a width
                // of 200 needs over 100 px.
                if (mFirstX - x > mRightViewWidth / 2) {// 显示
                    showRight(mCurrentItemView);
                } else if (mCurrentItemView != null) {// 隐藏
                    hiddenRight(mCurrentItemView);
                }
                return true;
            }
            break;

        case MotionEvent.ACTION_MOVE:

            float dx = x - mFirstX;
            float dy = y - mFirstY;
            if (mScrollEnable) {
                if (mIsHorizontal != null || judgeScrollDirection(dx, dy)) {
                    if (mIsHorizontal) {
                        if (mIsShown && mPreItemView != mCurrentItemView && mPreItemView != null) {
                            hiddenRight(mPreItemView);
                        }

                        // The offset makes a drag on an already open row continue from its open
                        // position; with width 200, a 50 px drag right gives dx -150 and scrollX
                        // 150.
                        if (mIsShown && mPreItemView == mCurrentItemView) {
                            dx = dx - mRightViewWidth;
                        }

                        // Only offsets strictly between 0 and the reveal width are applied, so the
                        // row never scrolls right of its rest position or past the revealed
                        // region.
                        if (dx < 0 && dx > -mRightViewWidth && mCurrentItemView != null) {
                            mCurrentItemView.scrollTo((int) -dx, 0);
                            if (swipeListner != null) {
                                swipeListner.onSwipeListner(mCurrentItemView, (int)-dx, 0);
                            }
                        }
                        // Consuming horizontal moves keeps the list from scrolling vertically
                        // during the swipe.
                        return true;
                    } else {
                        if (mIsShown && mPreItemView != null) {
                            hiddenRight(mPreItemView);
                        }
                    }
                }
            }
            break;

        default:
            break;
        }

        return super.onTouchEvent(ev);
    }

    public void setAutoScrollEnable(boolean enable, int duration, int steps) {
        autoScrollEnable = enable;
        autoScrollSteps = steps;
        autoScrollDuration = duration;
    }

    public void setOnSwipeListner(SwipeListner listner) {
        swipeListner = listner;
    }

    public void setSlideWidth(int pos, int width) {
        // pos must be below 200, the array length.
        mSlideWidth[pos] = width;

    }

    public void setUnScrollPos(int pos) {
        mScrollDisablePos = pos;
    }

    // 展开当前的mCurrentItemView
    public void showRight() {

        // 展开当前的mCurrentItemView
        if (mCurrentItemView != null) {
            showRight(mCurrentItemView);

        }
    }

    public void showRight(int g, int c, int i) {

        if (mIsShown) {
            // The open row snaps shut at once instead of animating, so the new row can open
            // straight away.
            hiddenRightImm(mCurrentItemView);
        }

        mCurrentItemView = this.findViewById(this.getChildViewId(g, c));
        if (mCurrentItemView != null) {// 展开当前的mCurrentItemView
            if (mSlideWidth[i] != 0) {
                mRightViewWidth = mSlideWidth[i];
            }
            showRight(mCurrentItemView);
            // Set after the message is queued but before it is handled, so this opening uses
            // autoScrollDuration and autoScrollSteps.
            autoScrollEnable = true;
        }
    }

    /**
     * 屏幕滚动控制
     *
     */

    @SuppressLint("HandlerLeak") class MoveHandler extends Handler {
        // 移动从fromX开始，间隔时间为duration，每次移动stepX，最终移动到toX的位置
        View view;
        int duration;
        int fromX;
        int toX;
        int stepX = 0;

        private boolean mIsInAnimation = false;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A stepX of 0 marks the first message of a move; later messages in the same move are
            // empty delayed ones that reuse the stored view and positions.
            if (stepX == 0) {
                duration = mDurationStep;
                if (mIsInAnimation) {
                    return;
                }
                mIsInAnimation = true;
                view = (View) msg.obj;
                fromX = msg.arg1;
                toX = msg.arg2;
                if (autoScrollEnable && autoScrollSteps > 0) {
                    // Example: duration 300 and 3 steps from 0 to 150 move 50 px every 100 ms.
                    duration = autoScrollDuration / autoScrollSteps;
                    stepX = (toX - fromX) / autoScrollSteps;
                } else {
                    // The default step is a fifth of the distance per 10 ms; moving from 0 to 200
                    // goes 40 px per step.
                    int dx = (int) ((toX - fromX) * mDurationStep * 1.0 / mDuration);
                    stepX = dx;
                }
                if (stepX < 0 && stepX > -1) {
                    stepX = -1;
                } else if (stepX > 0 && stepX < 1) {
                    stepX = 1;
                }
                // Moves shorter than 10 px jump straight to the target.
                if (Math.abs(toX - fromX) < mDurationStep) {
                    view.scrollTo(toX, 0);
                    animatioOver();
                    return;
                }
            }
            fromX += stepX;
            // A step that would overshoot is clamped to toX and ends the animation.
            boolean isLastStep = (stepX > 0 && fromX > toX) || (stepX < 0 && fromX < toX);
            if (isLastStep) {
                fromX = toX;
            }
            view.scrollTo(fromX, 0);
            invalidate();
            if (!isLastStep) {
                this.sendEmptyMessageDelayed(0, duration);
            } else {
                animatioOver();
            }
        }

        private void animatioOver() {
            // Clearing stepX lets this handler accept a new first message.
            mIsInAnimation = false;
            stepX = 0;
        }
    }
}
