/*
 * Shows a bottom-anchored dialog, full screen width and a third of the screen height, holding one
 * numeric wheel. The constructor inflates the layout and sizes the window, then setWheelRange
 * installs the values and records the minimum. When the dialog leaves the window, the selected
 * index plus that minimum is sent as a string to the callback, if one was given.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.galmevo.airplug.R;

/**
 * 单轮滚轮的滑对话框
 */

public class WheelSlideDialog extends Dialog {
    /**
     * 控件的最大高度上缩放比例(default: height / 3)
     */
    private final int MAX_SCALE_OF_HEIGHT = 3;
    private int height = 0;
    private int width = 0;
    private View viewParent;
    private Window win;
    private BetterWheelView wheelSelector;
    private DialogActivityCallback caller;          /// 回调

    private int wheelMin = 0;
    private int wheelMax = 0;

    public WheelSlideDialog(Activity context) {
        this(context, R.style.CustomDialogStyle);
    }

    public WheelSlideDialog(Activity context, int theme) {
        super(context, theme);
        initDialog(context);
    }

    public WheelSlideDialog(Activity context, DialogActivityCallback caller) {
        this(context, R.style.CustomDialogStyle);
        // Assigned after the chained constructor has run, so the dialog setup never relies on the
        // callback.
        this.caller = caller;
    }

    private void initDialog(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division, e.g. a 1920 px tall screen gives a 640 px dialog.
        this.height = dm.heightPixels / MAX_SCALE_OF_HEIGHT;
        this.width = dm.widthPixels;

        win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);

        LayoutInflater mLayoutInflater = context.getLayoutInflater();
        viewParent = mLayoutInflater.inflate(R.layout.single_wheel_selector, null);
        wheelSelector = (BetterWheelView)viewParent.findViewById(R.id.wheel_selector);
        wheelSelector.SetTimerWheel(-1);
        win.setContentView(viewParent);

        WindowManager.LayoutParams params = win.getAttributes();
        params.width = this.width;
        params.height = this.height;
        win.setAttributes(params);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The wheel index is zero-based, so adding wheelMin turns it back into the shown value,
        // e.g. min 10 and index 3 give "13". If setWheelRange was never called, wheelMin stays 0
        // and the raw index is returned.
        int selectedVal = Integer.valueOf(wheelSelector.getCurrentItem()) + wheelMin;
        String ret = String.valueOf(selectedVal);
        if (caller != null) {
            caller.setDialogRet(ret);
        }
    }

    @SuppressLint("NewApi")
    public void setBackgroud(Drawable drawable) {
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.viewParent.setBackgroundDrawable(drawable);
        } else {
            this.viewParent.setBackground(drawable);
        }
    }

    /**
     * Takes an index, not a value; to select value v, pass v minus the range minimum.
     */
    public void setCurItem(int item) {
        wheelSelector.setCurrentItem(item);
    }

    public void setWheelRange(int min, int max) {
        wheelMin = min;
        wheelMax = max;
        // Wrapping is turned on only when max - min is at least 4, e.g. 1..5 wraps but 1..4 does
        // not.
        if (wheelMax - wheelMin >= 4) {
            wheelSelector.setCyclic(true);
        } else {
            wheelSelector.setCyclic(false);
        }
        wheelSelector.setAdapter(new NumericWheelAdapter(wheelMin, wheelMax, "%d"));
    }

}
