/*
 * Shows a short text message in a PopupWindow centred on the activity's decor view, optionally
 * pushed toward one screen edge. The TextView content is created on the first show and reused.
 * Each show copies text, colour and cancelable flags from the fields the setters fill, so setter
 * calls take effect at the next show. show toggles: a call while the popup is visible dismisses
 * it; otherwise it lays the text out across or vertically, works out the offset and posts
 * showAtLocation 500 ms later through a Handler. cancel removes that pending post as well as
 * dismissing.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * 自定义弹出窗
 * <ol>
 * <li>可根据中英文设置文字的内容方向（为保证美观尽量在UI上控制，该参数尽量不用）</li>
 *
 */
public class CustomPopupWindow extends PopupWindow{

    private Activity mActivity = null;
    private TextView conentView = null;
    private String mTips = null;
    /**
     * true lays the text across; false stacks one character per line.
     */
    private boolean mTextDirection = true;
    /**
     * Records which form mTips is in now; checkTextDirection converts only when this differs from
     * mTextDirection.
     */
    private boolean mCurDirection = true;
    /**
     * Offsets from the centre passed to showAtLocation, reset and recomputed on each show.
     */
    private int showXDelta = 0;
    private int showYDelta = 0;
    /**
     * Fraction of the gap between the centred popup and the screen edge that the offset covers; 1
     * would put the popup against the edge.
     */
    private float mRateOffset = 0.7F;
    private int mTextColor = Color.WHITE;
    private boolean isCancelable = false;
    /**
     * Kept so cancel can remove a show that is still pending.
     */
    private Handler mShowHandler = null;
    private Runnable mShowRunnable = null;

    public CustomPopupWindow(Activity activity){
        // Starts with an empty message laid across.
        this(activity, "", true);
    }

    public CustomPopupWindow(Activity activity, String tips, boolean isDirectionAcross ){
        mActivity = activity;
        mTips = tips;
        mTextDirection = isDirectionAcross;
    }

    private void initView(){
        // Built once; later shows only refresh the text, colour and flags below.
        if( conentView == null ){
            conentView = new TextView(mActivity);
            int padding = ScreenUtil.dp2px(mActivity,10);
            conentView.setGravity(Gravity.CENTER);
            conentView.setMinHeight(ScreenUtil.dp2px(mActivity, 48));
            conentView.setBackgroundResource(R.drawable.shape_round_rectangle);
            conentView.setPadding(padding, padding, padding, padding );
            conentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            this.setContentView(conentView);
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //刷新状态
            this.update();
            // A transparent background drawable; the TextView's rounded shape supplies the visible
            // background.
            this.setBackgroundDrawable(new ColorDrawable(0));

        }
        conentView.setTextColor(mTextColor);
        conentView.setText(mTips);
        //设置弹出窗口可获取焦点
        this.setFocusable(isCancelable);
        // Both flags are read from isCancelable on every show, so setCancelable applies from the
        // next show.
        this.setOutsideTouchable(isCancelable);
    }

    public void cancel(){
        // Removing the delayed post first means a cancel within the 500 ms delay keeps the popup
        // from appearing.
        if( mShowHandler != null && mShowRunnable != null ){
            mShowHandler.removeCallbacks(mShowRunnable);
        }
        if( isShowing() ){
            dismiss();
        }
    }

    public void setCancelable(boolean cancelable){
        isCancelable = cancelable;
    }

    public void setMessage(String tips){
        mTips = tips;
    }

    public void setTextColor(int color ){
        mTextColor = color;
    }

    public void setTextDirection(boolean isDirectionAcross){
        mTextDirection = isDirectionAcross;
    }

    public void setViewOffset(int ofs ){
        if( ofs > 0 && ofs < 100 ){
            // Takes a percentage from 1 to 99, so 70 gives the default 0.7; other values are
            // ignored.
            mRateOffset = ((float)ofs)/100;
        }
    }

    public void showCenter(){
        show(Gravity.CENTER);
    }

    @SuppressLint("RtlHardcoded")
    public void show(int direction ){
        if( isShowing() ){
            dismiss(); // 窗口已显示时再次调用则关闭
        } else {
            // The text must be converted before initView copies mTips into the TextView.
            checkTextDirection();
            initView();
            int screenSize = 0;														//屏幕大小
            int viewSize = 0;														//窗口大小
            showXDelta = 0;
            showYDelta = 0;
            switch( direction ){
                case Gravity.LEFT:													//左移
                case Gravity.RIGHT:													//右移
                    screenSize = ScreenUtil.getScreenWidth();
                    viewSize = conentView.getMeasuredWidth();
                    // A zero measured width means the view has not been measured yet, so it is
                    // measured here without constraints to get its natural size.
                    if( viewSize == 0 ){
                        int w = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        conentView.measure(w, h);
                        viewSize = conentView.getMeasuredWidth();
                    }
                    // Example: screen width 1080, popup width 280 and rate 0.7 give (800 × 0.7) /
                    // 2 = 280, negated for LEFT.
                    showXDelta =  (int)((screenSize - viewSize) * mRateOffset/2);
                    showXDelta = (direction == Gravity.LEFT) ? -showXDelta : showXDelta;
                    break;
                case Gravity.TOP:													//上移
                case Gravity.BOTTOM:												//下移
                    screenSize = ScreenUtil.getScreenHeight();
                    viewSize = conentView.getMeasuredHeight();
                    if( viewSize == 0 ){
                        int w = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        conentView.measure(w, h);
                        viewSize = conentView.getMeasuredHeight();
                    }
                    // Same calculation on heights; TOP negates the value so the popup moves up.
                    showYDelta =  (int)((screenSize - viewSize) * mRateOffset/2);
                    showYDelta = (direction == Gravity.TOP) ? -showYDelta : showYDelta;
                    break;
                // Any other gravity, CENTER included, leaves both offsets at 0.
                default:
                    break;
            }
            // new Handler() binds to the calling thread's Looper, so show must run on a thread
            // that has one, such as the main thread.
            mShowHandler = new Handler();
            mShowRunnable = new Runnable() {

                @Override
                public void run() {
                    // Skips the show when the activity began finishing during the delay.
                    if( mActivity.isFinishing() ){
                        return;
                    }
                    showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER,
                            showXDelta, showYDelta);
                }
            };
            mShowHandler.postDelayed(mShowRunnable, 500);
        }
    }

    // 当文字方向与设置方向不一样时更改文字方向
    private void checkTextDirection(){
        // Across to vertical puts a newline after each character, so "AB" becomes A, newline, B.
        if( mCurDirection && !mTextDirection ){
            StringBuilder sb = new StringBuilder();
            int i = 0;
            // Puts a newline after every character but the last.
            for( ; i < mTips.length() - 1; i ++ ){
                sb.append(mTips.charAt(i)).append("\n");
            }
            // Guards the empty message, where the loop does not run and charAt(0) would throw.
            if( mTips.length() > 0 ){
                sb.append(mTips.charAt(i));
            }

            mTips = sb.toString();
            mCurDirection = mTextDirection;
        } else if( !mCurDirection && mTextDirection ){
            // Vertical back to across removes every newline, including any the message had before
            // it was converted.
            mTips = mTips.replaceAll("\n", "");
            mCurDirection = mTextDirection;

        }
    }
}
