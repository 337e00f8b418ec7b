/*
 * DrawerLayout that lets itself intercept multi-finger touches even after a child has asked it not
 * to. It records each such request so dispatchTouchEvent can check the current state.
 */
package com.ixnezo.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OverDrawerLayout extends DrawerLayout {
    /**
     * Mirrors the last value passed to requestDisallowInterceptTouchEvent, since ViewGroup offers
     * no getter for it.
     */
    private boolean mIsDisallowIntercept = false;
    public OverDrawerLayout(Context context) {
        super(context);
    }

    public OverDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        // Single-pointer events pass through unchanged, so the child's request still holds for
        // them.
        if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
            //多指触摸时，临时允许拦截触摸事件，分发后恢复
            requestDisallowInterceptTouchEvent(false);
            ret = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
        }else{
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mIsDisallowIntercept = disallowIntercept;
        // The call to super also forwards the request up the parent chain.
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
