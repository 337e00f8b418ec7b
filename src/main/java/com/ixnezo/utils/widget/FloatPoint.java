/*
 * A TextView shown in a system window that can be dragged around the screen and snaps to the left
 * or right edge on release. A tap without dragging goes to the click listener. onTouchEvent moves
 * the window through WindowManager.updateViewLayout once the finger travels more than
 * MOVE_THRESHOLD pixels inside the view. On release after a drag, it saves the snapped position
 * and side through PreferebceManager. setOnClickListener only stores the listener locally, so
 * clicks are delivered only from onTouchEvent.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;

public class FloatPoint extends TextView {
    /**
     *   窗口管理者
     */
    private WindowManager windowManager;
    /**
     * 窗口的布局参数
     */
    private WindowManager.LayoutParams windowManagerParams ;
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
    public static int MARGIN = 100;
    /**
     * 移动起始坐标
     */
    private float startX;
    private float startY;

    /**
     * Set once a move passes the threshold. ACTION_UP reads it to choose between snapping and
     * clicking.
     */
    private boolean isMove = false ;
    /**
     * 判断是左还是右
     */
    private boolean isRight = false ;
    private PreferebceManager mPreferenceManager = null;
    private View.OnClickListener mClickListener ;
    @Override
    public void setOnClickListener(View.OnClickListener clickListener){
        mClickListener = clickListener ;
    }

    public FloatPoint(Context context) {
        super(context);
        // 获取应用程序的Context
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The application context must be a CLibApplication, or this cast throws
        // ClassCastException.
        windowManagerParams = ((CLibApplication)getContext().getApplicationContext()).getWindowParams();
        isMove = false ;
        isRight = false ;
        mPreferenceManager = new PreferebceManager(getContext()) ;
        // The side is loaded from preferences here and written back only after a drag.
        isRight = mPreferenceManager.isDisplayRight() ;

    }

    // 拖动时改变view坐标
    private void updateViewPosition(){
        // The window origin is the finger's screen position minus its offset inside the view, so
        // the touched point stays under the finger. For example, raw x 300 with a touch 20 px into
        // the view gives window x 280.
        windowManagerParams.x=(int) (x-startX);
        windowManagerParams.y=(int) (y-startY);
        windowManager.updateViewLayout(this, windowManagerParams);  // 刷新显示
    }

    // 响应view事件，拖动，点击
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
        Rect r = new Rect();  
        getWindowVisibleDisplayFrame(r);
        // The top of the visible display frame is used as the status bar height and taken off the
        // raw Y, so y is measured below the status bar.
        int statusBarHeight = r.top;
        System.out.println("statusBarHeight:"+statusBarHeight); 
        x= event.getRawX();
        y= event.getRawY()- statusBarHeight;  // statusBarHeight是系统状态栏的高度
        Log.i("tag", "currX"+x+"====currY"+y);         // 调试信息
        // 屏宽
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

        switch (event.getAction()) {   // 捕获手指触摸按下动作
            case MotionEvent.ACTION_DOWN:  
                startX = event.getX();
                startY= event.getY();   // 获取手指按下的坐标
                isMove = false ;
                Log.i("tag", "startX"+startX+"====startY"+startY);   // 调试信息
                break;

            case MotionEvent.ACTION_MOVE:   // 捕获手指触摸移动动
                endX = event.getX();
                endY = event.getY();
                // Each axis is tested on its own, so 60 px of horizontal travel counts as a drag
                // even with no vertical movement.
                if ((Math.abs(endX - startX) > MOVE_THRESHOLD )|| (Math.abs(endY - startY) >MOVE_THRESHOLD)){
                    isMove = true ;
                    updateViewPosition();    // 更新浮动窗口位置参数
                }
                break;

            case MotionEvent.ACTION_UP:  // 捕获手指触摸离开动作

                if(isMove){
                    isMove = false ;
                    // On a 1080 px wide screen, a release at x 540 snaps to 0 (left), and one at
                    // 541 snaps to 1080 (right).
                    if(x <= screenWidth / 2){
                        x = 0 ;
                        isRight = false ;
                    }else{
                        x = screenWidth ;
                        isRight = true ;
                    }
                    updateViewPosition() ;

                    // The saved x is the snapped edge, 0 or the screen width. The saved y is the
                    // raw Y minus the status bar, not the window origin.
                    mPreferenceManager.setFloatX(x);
                    mPreferenceManager.setFloatY(y);
                    mPreferenceManager.setDisplayRight(isRight);
                }else{
                    if(mClickListener != null){
                        mClickListener.onClick(this);
                    }
                }
                startX=startY=0;
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this view, and
        // TextView's own touch handling never runs.
        return true;
    }
}
