package com.ixnezo.utils.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages stacked one under the other, each as large as the layout, flipped by a vertical swipe or
 * by snapToScreen(). The page listener hears which page has come into view.
 */
public class VerticalScrollLayout extends ViewGroup {

    /** Called with the index of the page that has come into view. */
    public interface PageListener {
        void page(int which);
    }

    private static final int SNAP_VELOCITY = 600;
    private static final int FRAME_DELAY = 16;

    private final Scroller scroller;
    private final Handler animHandler = new Handler(Looper.getMainLooper());
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private int curScreen = 0;
    private int pageCount = -1;
    private float lastMotionY;
    private boolean isBeingDragged = false;
    private PageListener pageListener;

    public VerticalScrollLayout(Context context) {
        this(context, null);
    }

    public VerticalScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    /**
     * The number of pages given by setPageCount, or else the number of pages added.
     */
    public int getPageCount() {
        return pageCount >= 0 ? pageCount : getChildCount();
    }

    public void setPageCount(int count) {
        pageCount = count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
        scrollTo(0, curScreen * height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int h = child.getMeasuredHeight();
                child.layout(0, top, child.getMeasuredWidth(), top + h);
                top += h;
            }
        }
    }

    /**
     * Scrolls to page whichScreen (kept within the pages there are).
     */
    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int height = getHeight();
        if (height > 0 && getScrollY() != whichScreen * height) {
            int delta = whichScreen * height - getScrollY();
            scroller.startScroll(0, getScrollY(), 0, delta, Math.min(600, Math.abs(delta) * 2));
            animHandler.removeCallbacks(scrollStep);
            animHandler.post(scrollStep);
        }
        boolean changed = whichScreen != curScreen;
        curScreen = whichScreen;
        invalidate();
        if (changed && pageListener != null) {
            pageListener.page(curScreen);
        }
    }

    private void snapToDestination() {
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        snapToScreen((getScrollY() + height / 2) / height);
    }

    /** Moves the pages one step of the running scroll per frame. */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                animHandler.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = ev.getY();
                isBeingDragged = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - lastMotionY) > touchSlop) {
                    isBeingDragged = true;
                    lastMotionY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
            default:
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    animHandler.removeCallbacks(scrollStep);
                }
                lastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = (int) (lastMotionY - y);
                lastMotionY = y;
                int maxY = Math.max(0, (getChildCount() - 1) * getHeight());
                int newY = Math.max(0, Math.min(maxY, getScrollY() + deltaY));
                scrollTo(0, newY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocityY = (int) velocityTracker.getYVelocity();
                if (velocityY > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (velocityY < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1);
                } else {
                    snapToDestination();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                isBeingDragged = false;
                break;
            default:
                break;
        }
        return true;
    }
}
