package com.galmevo.common.tcm;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 温控面板基类: a round display panel (temperatures, mode, centre text) over an animated colour
 * background, a row of mode icons, a temperature wheel and a grid of control keys. Subclasses
 * read their extras in {@link #getExtraData()}, fill their device data in
 * {@link #initOrRefreshDevData()}, build the wheel, the mode icons and the grid, and draw the
 * device state in {@link #refreshUI()}.
 */
public abstract class TempCtrlPanelActivity extends BaseActivity {

    /** 方格列数. */
    protected static final int F_GRID_CUM_NUM = 3;

    /** 面板主色，跟随背景动画. */
    protected int mDispPanelBackgroudColor = 0xff28aae5;
    /** 界面可用高度. */
    protected int mActivityHeight;
    protected HorizontalWheelView mWheelView;
    protected DispPanelMode[] mDispPanelModes;

    private View mPanelBg;
    private View mPanelRing;
    private TextView mTvCenter;
    private final TextView[] mDispTexts = new TextView[8];
    private LinearLayout mTopLayout2;
    private LinearLayout mModeLayout;
    private GridView mGridView;
    private View mTimerLayout;
    private TextView mTvTimer;

    private int[][] mPanelColors;
    private int mCurColorIdx = -1;
    private ValueAnimator mColorAnimator;
    private boolean mGridScrollEnable;
    private boolean mIsWheelScrolling;
    private long mLastUserCmdTime;
    /** 用户操作后不刷新界面的时间(ms). */
    private static final long USER_CMD_REFRESH_DELAY = 2000;
    /** 面板中心临时文字的显示时间(ms). */
    private static final long CENTER_TEXT_SHOW_TIME = 2000;
    /** 倒计时上限(分钟). */
    private static final int SHORTCUT_MAX_MIN = 8 * 60;
    private String mRestoreCenterText;

    private final Handler mTimerHandler = new Handler();
    private ShortcutPower mShortcutAction;
    private boolean mShortcutIsOn;

    /**
     * 读取界面参数.
     *
     * @return false 参数无效，界面退出
     */
    protected abstract boolean getExtraData();

    /**
     * 读取或刷新设备数据.
     *
     * @return true 设备数据有效
     */
    protected boolean initOrRefreshDevData() {
        return false;
    }

    /** 设备数据有效后刷新界面. */
    protected abstract void refreshUI();

    /** 方格适配器. */
    protected abstract BaseAdapter buildGridAdapter();

    /** 面板上的模式图标. */
    protected abstract DispPanelMode[] getModeChild();

    /** 是否显示温度滚轮. */
    protected boolean isNeedShowWheel() {
        return false;
    }

    /** 设置温度滚轮的参数. */
    protected void initWheelParam(HorizontalWheelView wheel) {
    }

    /** 界面创建完成, 子类可再调整界面. */
    protected void onViewCreated() {
    }

    /**
     * 滚轮的值变化.
     *
     * @param val 滚轮的值
     * @param isFinish 是否滚动完成
     */
    protected void onWheelValueChange(int val, boolean isFinish) {
        mIsWheelScrolling = !isFinish;
        if (isFinish) {
            sendWheelChangeValue(val);
        }
    }

    /**
     * 发送滚轮设置的值.
     *
     * @return true 已发送
     */
    protected boolean sendWheelChangeValue(int val) {
        return false;
    }

    /**
     * 滚动温度滚轮时以及用户操作后的短时间内不刷新界面，以免界面跳回旧状态.
     */
    protected boolean isRefreshEnable() {
        return !mIsWheelScrolling
                && System.currentTimeMillis() - mLastUserCmdTime > USER_CMD_REFRESH_DELAY;
    }

    /**
     * 用户发出控制命令, 之后一段时间内设备的旧状态不刷新界面.
     */
    protected void userClickSendCmdEvent() {
        mLastUserCmdTime = System.currentTimeMillis();
    }

    /**
     * 在面板中心短暂显示文字.
     *
     * @param txt 文字
     * @param autoRestore 显示后是否恢复原来的文字
     */
    protected void showCenterText(String txt, boolean autoRestore) {
        if (mTvCenter == null)
            return;
        mTvCenter.removeCallbacks(mRestoreCenterRunnable);
        mTvCenter.setText(txt);
        if (autoRestore)
            mTvCenter.postDelayed(mRestoreCenterRunnable, CENTER_TEXT_SHOW_TIME);
    }

    private final Runnable mRestoreCenterRunnable = new Runnable() {
        @Override
        public void run() {
            restoreCenterText();
        }
    };

    /**
     * 发送一键通电(倒计时开关)命令.
     *
     * @param on 倒计时结束时开或关
     * @param is_countdown 是否启用倒计时
     * @param min 倒计时分钟数
     * @return 0 成功
     */
    protected int sendShortCutPowerCommd(boolean on, boolean is_countdown, int min) {
        return 0;
    }

    /**
     * 点击定时开关: 每次点击同方向的倒计时增加时间(30分钟以内每次半小时, 之后每次一小时,
     * 最多8小时, 到达上限再点击则取消); 换方向时重新计时.
     *
     * @param switchOnoff 倒计时结束时的开关状态
     * @param action 设备的一键通电设置
     */
    protected void clickTime(boolean switchOnoff, ShortcutPower action) {
        if (action == null)
            return;
        int remainMin = 0;
        if (action.enable && action.onoff == switchOnoff) {
            remainMin = (action.getRemainTime() + 59) / 60;
        }
        int addMin;
        if (remainMin >= SHORTCUT_MAX_MIN) {
            addMin = 0;
        } else if (remainMin < 60) {
            addMin = 30;
        } else {
            addMin = 60;
        }
        int min = addMin == 0 ? 0 : Math.min(SHORTCUT_MAX_MIN, remainMin + addMin);
        int ret = sendShortCutPowerCommd(switchOnoff, min > 0, min);
        if (ret == 0) {
            action.enable = min > 0;
            action.onoff = switchOnoff;
            action.setRemainTime(min * 60);
            userClickSendCmdEvent();
            refreshShortCutTimer(mShortcutIsOn, action);
        }
    }

    /**
     * 取消倒计时.
     */
    protected void clearCutDownTime(ShortcutPower action) {
        if (action == null || !action.enable)
            return;
        if (sendShortCutPowerCommd(action.onoff, false, 0) == 0) {
            action.enable = false;
            action.setRemainTime(0);
            refreshShortCutTimer(mShortcutIsOn, action);
        }
    }

    /**
     * 电池电量对应的图片level(0~100).
     */
    protected int getBatteryLevel(byte battery) {
        int level = battery & 0xff;
        return level > 100 ? 100 : level;
    }

    /**
     * 电池电量文字, 如"80%".
     */
    protected String getBatteryDesp(byte battery) {
        return getBatteryLevel(battery) + "%";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getExtraData()) {
            finish();
            return;
        }
        // The wheel, mode icons and grid are built from the device data, so it must be there
        // before the views are.
        if (!initOrRefreshDevData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        setContentView(R.layout.page_tcm_panel);
        onViewCreated();
        refreshUI();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mPanelBg = subFindViewById(R.id.rl_tcm_panel_bg);
        mPanelRing = subFindViewById(R.id.imv_tcm_panel_ring);
        mTvCenter = subFindViewById(R.id.tv_tcm_center);
        mDispTexts[1] = subFindViewById(R.id.tv_tcm_disp_humidity);
        mDispTexts[2] = subFindViewById(R.id.tv_tcm_disp_room_temp);
        mDispTexts[5] = subFindViewById(R.id.tv_tcm_disp_set_temp);
        mDispTexts[6] = subFindViewById(R.id.tv_tcm_disp_temp_unit);
        mDispTexts[7] = subFindViewById(R.id.tv_tcm_disp_mode);
        mTopLayout2 = subFindViewById(R.id.ll_tcm_disp_top_humidity);
        mModeLayout = subFindViewById(R.id.ll_tcm_panel_modes);
        mWheelView = subFindViewById(R.id.hwv_tcm_temp_wheel);
        mGridView = subFindViewById(R.id.gv_tcm_ctrl_grid);
        mTimerLayout = subFindViewById(R.id.ll_tcm_shortcut_timer);
        mTvTimer = subFindViewById(R.id.tv_tcm_shortcut_timer);

        if (mActivityHeight > 0 && mPanelBg != null) {
            // The panel takes half of the usable height, the wheel and grid share the rest.
            ViewGroup.LayoutParams lp = mPanelBg.getLayoutParams();
            lp.height = mActivityHeight / 2;
            mPanelBg.setLayoutParams(lp);
        }

        mDispPanelModes = getModeChild();
        if (mDispPanelModes != null) {
            for (DispPanelMode mode : mDispPanelModes) {
                if (mode != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    mModeLayout.addView(mode.getView(), lp);
                }
            }
        }

        if (isNeedShowWheel()) {
            mWheelView.setVisibility(View.VISIBLE);
            initWheelParam(mWheelView);
        } else {
            mWheelView.setVisibility(View.GONE);
        }

        mGridView.setNumColumns(F_GRID_CUM_NUM);
        mGridView.setAdapter(buildGridAdapter());
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without scrolling the grid swallows the move events.
                return !mGridScrollEnable && event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    /** 方格区域是否允许滚动. */
    protected void setGridViewScrollEnable(boolean enable) {
        mGridScrollEnable = enable;
    }

    /**
     * 设置背景动画颜色, 每组颜色为渐变的起止颜色, 第0组用于关机.
     */
    protected void setPanelAnimColors(int[][] colors) {
        mPanelColors = colors;
    }

    /** 只显示一行温度(无湿度). */
    protected void setDispOnlyOneTopLayout(boolean onlyOne) {
        if (mTopLayout2 != null)
            mTopLayout2.setVisibility(onlyOne ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置面板上的文字.
     *
     * @param txt 文字
     * @param idx 1湿度, 2室温, 5设定温度, 6温度单位, 7模式
     */
    protected void setDispContentTxt(String txt, int idx) {
        if (idx < 0 || idx >= mDispTexts.length || mDispTexts[idx] == null)
            return;
        mDispTexts[idx].setText(txt);
    }

    /**
     * 关机时面板中心只显示一行文字.
     *
     * @param isOn 开机时显示设定温度、单位和模式
     */
    protected void setDispCenterTxtOnly(boolean isOn) {
        int vis = isOn ? View.VISIBLE : View.GONE;
        if (mDispTexts[6] != null)
            mDispTexts[6].setVisibility(vis);
        if (mDispTexts[7] != null)
            mDispTexts[7].setVisibility(vis);
    }

    /** 面板中心下方的文字. */
    protected void setCenterText(String txt) {
        mRestoreCenterText = txt;
        if (mTvCenter != null)
            mTvCenter.setText(txt);
    }

    /** 恢复面板中心下方的文字. */
    protected void restoreCenterText() {
        if (mTvCenter != null)
            mTvCenter.setText(mRestoreCenterText == null ? "" : mRestoreCenterText);
    }

    /**
     * 背景颜色渐变到第colorIdx组颜色.
     */
    protected void startPanelTransAnim(int colorIdx) {
        if (mPanelColors == null || colorIdx < 0 || colorIdx >= mPanelColors.length
                || colorIdx == mCurColorIdx || mPanelBg == null)
            return;
        final int[] from = mCurColorIdx < 0 ? mPanelColors[colorIdx] : mPanelColors[mCurColorIdx];
        final int[] to = mPanelColors[colorIdx];
        mCurColorIdx = colorIdx;
        if (mColorAnimator != null)
            mColorAnimator.cancel();
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        mColorAnimator = ValueAnimator.ofFloat(0f, 1f);
        mColorAnimator.setDuration(600);
        mColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                int[] colors = new int[to.length];
                for (int i = 0; i < to.length; i++) {
                    int start = from[Math.min(i, from.length - 1)];
                    colors[i] = (Integer) evaluator.evaluate(f, start, to[i]);
                }
                setPanelColors(colors);
            }
        });
        mColorAnimator.start();
    }

    private void setPanelColors(int[] colors) {
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                colors.length > 1 ? colors : new int[]{colors[0], colors[0]});
        mPanelBg.setBackground(bg);
        mDispPanelBackgroudColor = colors[colors.length - 1];
        if (mWheelView != null)
            mWheelView.setNormalTextColor(mDispPanelBackgroudColor);
        if (mGridView != null && mGridView.getAdapter() instanceof BaseAdapter)
            ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
    }

    /** 面板外圈是否转动. */
    protected void startPanelRotateAnim(boolean isOn) {
        if (mPanelRing == null)
            return;
        if (isOn) {
            if (mPanelRing.getAnimation() != null)
                return;
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(10000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            mPanelRing.startAnimation(rotate);
        } else {
            mPanelRing.clearAnimation();
        }
    }

    /** 面板外圈是否显示. */
    protected void setAnimShown(boolean shown) {
        if (mPanelRing != null)
            mPanelRing.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 显示一键通电的倒计时.
     *
     * @param isOn 设备当前是否开机
     * @param action 一键通电设置, 无效时不显示
     */
    protected void refreshShortCutTimer(boolean isOn, ShortcutPower action) {
        mShortcutIsOn = isOn;
        mShortcutAction = action;
        mTimerHandler.removeCallbacks(mTimerRunnable);
        mTimerRunnable.run();
    }

    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTimerLayout == null)
                return;
            if (mShortcutAction == null || !mShortcutAction.enable
                    || mShortcutAction.getRemainTime() <= 0) {
                mTimerLayout.setVisibility(View.INVISIBLE);
                return;
            }
            int remain = mShortcutAction.getRemainTime();
            String time = String.format("%02d:%02d:%02d", remain / 3600, remain % 3600 / 60, remain % 60);
            String fmt = getString(mShortcutAction.onoff ? R.string.tcm_shortcut_timer_on
                    : R.string.tcm_shortcut_timer_off);
            mTvTimer.setText(String.format(fmt, time));
            mTimerLayout.setVisibility(View.VISIBLE);
            mTimerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        mTimerHandler.removeCallbacks(mTimerRunnable);
        if (mColorAnimator != null)
            mColorAnimator.cancel();
        super.onDestroy();
    }

    /**
     * 方格的外框: 按下颜色、边线颜色与宽度, 以及方格在网格中的位置(决定画哪些边线).
     */
    protected ViewGroup buildGridItemContentView(int pressedColor, int lineColor, int strokeWidth,
                                                 boolean isSquare, boolean isOnFirstRow,
                                                 boolean isOnLastRow, boolean hasBottomLine) {
        FrameLayout layout = new FrameLayout(this);
        int height = getResources().getDimensionPixelSize(R.dimen.tcm_grid_item_height);
        layout.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                isSquare ? ViewGroup.LayoutParams.WRAP_CONTENT : height));

        GradientDrawable normal = new GradientDrawable();
        normal.setColor(Color.WHITE);
        normal.setStroke(strokeWidth, lineColor);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(pressedColor);
        pressed.setStroke(strokeWidth, lineColor);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{}, normal);
        layout.setBackground(bg);
        return layout;
    }

    /** 文字方格. */
    protected View buildGridTxtItem() {
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;
    }

    /**
     * 图片方格.
     *
     * @param resId 图片, 0表示由方格数据给出
     */
    protected View buildGridImgItem(int resId) {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (resId != 0)
            iv.setImageResource(resId);
        iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return iv;
    }

    /** 图片模式图标. */
    protected ImageViewMode buildImageViewMode() {
        return new ImageViewMode(this);
    }

    /** 电量模式图标(图片加文字). */
    protected PowerMode buildPowerMode() {
        return new PowerMode(this);
    }

    /**
     * 一个方格的数据.
     */
    public interface GridItemData {
        /** 方格内容的颜色. */
        int getColor();

        /** 方格内容: 图片资源(Integer)或文字(String). */
        Object getContent();

        boolean isEnabled();
    }

    /**
     * 方格视图: 外框与内容.
     */
    public static class GridItemHolder {
        private final ViewGroup parent;
        private final View child;

        public GridItemHolder(ViewGroup parent, View child) {
            this.parent = parent;
            this.child = child;
        }

        public ViewGroup getParentView() {
            return parent;
        }

        public void setGridItemData(GridItemData data) {
            Object content = data.getContent();
            int color = data.getColor();
            if (child instanceof TextView) {
                ((TextView) child).setText(content == null ? "" : content.toString());
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ImageView) {
                ImageView iv = (ImageView) child;
                if (content instanceof Integer)
                    iv.setImageResource((Integer) content);
                iv.setColorFilter(color);
            }
            parent.setEnabled(data.isEnabled());
        }
    }

    /**
     * 面板上的一个模式图标.
     */
    public static abstract class DispPanelMode {
        protected final Context context;

        protected DispPanelMode(Context context) {
            this.context = context;
        }

        public abstract View getView();

        public abstract void setImageLevel(int level);

        /** 不可用时半透明显示. */
        public void setPanelModeEnable(boolean enable) {
            getView().setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    /**
     * 图片模式图标.
     */
    public static class ImageViewMode extends DispPanelMode {
        protected final ImageView imageView;

        public ImageViewMode(Context context) {
            super(context);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        @Override
        public View getView() {
            return imageView;
        }

        public void setImageResource(int resId) {
            imageView.setImageResource(resId);
        }

        @Override
        public void setImageLevel(int level) {
            imageView.setImageLevel(level);
        }
    }

    /**
     * 电量模式图标: 电池图片与电量文字.
     */
    public static class PowerMode extends ImageViewMode {
        private final LinearLayout layout;
        private final TextView textView;

        public PowerMode(Context context) {
            super(context);
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            layout.addView(imageView);
            layout.addView(textView);
        }

        @Override
        public View getView() {
            return layout;
        }

        public void setText(String text) {
            textView.setText(text);
        }
    }
}
