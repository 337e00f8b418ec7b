/*
 * A TextView in a system window that follows the finger once a drag passes MOVE_THRESHOLD, without
 * snapping or saving its position. onTouchEvent records the finger's screen point minus the device
 * status bar height and moves the window through the layout params from CLibApplication. It then
 * either consumes the event or hands it to TextView's handling, so taps within the threshold still
 * work as clicks. getx and gety return the last touch point.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.ixnezo.utils.screen.ScreenUtil;

public class FloatView extends TextView {

    /**
     * 状态栏高度
     */
    public static final int STATUS_BAR_HEIGHT = 25;

    /**
     *   窗口管理者
     */
    private WindowManager wm;
    /**
     * 窗口的布局参数
     */
    private WindowManager.LayoutParams wmParams ;
    /**
     * UI view坐标
     */
    private float x;
    private float y;
    /**
     * 手指坐标
     */
    private float endX;
    private float endY;
    /**
     * 判定滑动的像素
     */
    public static int MOVE_THRESHOLD = 50;

    /**
     * 移动起始坐标
     */
    private float startX;
    private float startY;

    /**
     * 触摸事件次数
     */

    private int TOUCH_TIMES = -1;

    public FloatView(Context context) {
        super(context);

        // 获取应用程序的Context
        wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams =  ((CLibApplication)getContext().getApplicationContext()).getWindowParams();


    }


    // 拖动时改变view坐标
    private void updateViewPosition(){
        // Same origin rule as a drag: the finger's screen point minus its offset inside the view.
        wmParams.x=(int) (x-startX);
        wmParams.y=(int) (y-startY);
        wm.updateViewLayout(this, wmParams);  // 刷新显示
    }

    // 获取view左坐标
    public float getx(){
        return x;
    }

    // 获取view上坐标
    public float gety(){
        return y;
    }

    // 响应view事件，拖动，点击
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TOUCH_TIMES++;
        //getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
        x= event.getRawX();
        // The device's own status bar height is taken off, so the window follows the finger.
        y= event.getRawY()-ScreenUtil.getStatusBarHeight(getContext());  // 系统状态栏的高度
        switch (event.getAction()) {   // 捕获手指触摸按下动作
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY= event.getY();   // 获取手指按下的坐标
                // Starting the end point at the start clears the previous gesture's distance, so a
                // fresh down is never mistaken for a drag.
                endX = startX;
                endY = startY;
                break;

            case MotionEvent.ACTION_MOVE:   // 捕获手指触摸移动动
                endX = event.getX();
                endY = event.getY();
                if ((Math.abs(endX - startX) > MOVE_THRESHOLD )|| (Math.abs(endY - startY) >MOVE_THRESHOLD)){
                    updateViewPosition();    // 更新浮动窗口位置参数
                }
                break;

            case MotionEvent.ACTION_UP:  // 捕获手指触摸离开动作
                endX = event.getX();
                endY = event.getY();
                // endX/endY are reset to the start point on ACTION_DOWN and updated by MOVE or UP.
                if ((Math.abs(endX - startX) > MOVE_THRESHOLD )|| (Math.abs(endY - startY) >MOVE_THRESHOLD)){
                    // ACTION_UP places the window at the final finger point when the gesture went
                    // past the threshold.
                    updateViewPosition();    // 更新浮动窗口位置参数
                }
                break;
        }

        // 调用系统自带的父事件响应函数
        if ((Math.abs(endX - startX) > MOVE_THRESHOLD )|| (Math.abs(endY - startY) >MOVE_THRESHOLD)){  // 如果手指离开屏幕时,坐标与起始位置不同,判定为拖动
            // Past the threshold the event is consumed, except when TOUCH_TIMES is 0, which
            // happens only for the first event this view ever receives. Within the threshold,
            // super handles the event, so a tap reaches TextView's click handling.
            if(TOUCH_TIMES>0){
                return  true;
            }
            else

                return super.onTouchEvent(event);  // 处理拖动事件
        }
        else{
            return super.onTouchEvent(event);  // 处理点击事件
        }
    }
}
