/*
 * Shows and controls one heating valve, or a group of them, identified by an int handle passed in
 * the launching intent. refreshData looks the device up in UserManager and keeps its status;
 * refreshUI then writes that status into the views: room temperature, status icons, manual or
 * timed panel, wheel position, shortcut countdown and weekly list. User actions change the local
 * status fields first and redraw, then either go through cmdHandler, which calls back into
 * sendCmd, or call CLib directly for the shortcut countdown. Library events and lifecycle
 * callbacks ask cmdHandler for a refresh, whose doRefresh re-reads the data. Temperatures in the
 * status are kept in tenths of a degree.
 */
package com.galmevo.rf.heating;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveDayPeriod;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.SquareImageView;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HeatingValveControlActivity extends BaseActivity {
    private SetTempDataAdapter mDataAdapter;
    private TextView tvDevTime;
    private ListView listview;

    /**
     * Both obj and slave are replaced by refreshData on each call; if the handle no longer
     * resolves to a Slave, slave keeps its previous value.
     */
    private Obj obj;
    private Slave slave;
    /**
     * Comes from the "handle" intent extra and stays 0 when the intent has no extras.
     */
    private int handle;
    private SquareImageView heatingCircle;

    private RotateAnimation rotateAnimation;
    private TextView tvRoomTemp;
    private TextView tvRoomTempUnit;
    private TextView tvSetTemp;
    private TextView tvSetTempUnit;
    private TextView tvShortCutTimer;
    private ImageView imvShortcutTimer;
    private LinearLayout llShortcutTimer;
    private ImageView imvChildLock;
    private ImageView imvHeatingPower;
    private TextView tvHeatingPower;
    private ImageView imvWindow;
    private ImageView imvPowerSave;
    private ImageView imvSetTimer;
    private HeatingShowPanel heatingShowPanel;
    private HorizontalWheelView horWheelview;
    /**
     * True from the start of the add-time animation until its last frame; while set, the countdown
     * does not redraw the text and clickTime ignores taps.
     */
    private boolean isAnimAddTime;
    // 定定时器动画的时间
    private final int ADD_TIMER_ANIM_DURATION = 1000;
    /**
     * Decremented by the countdown handler and capped at SHORT_TIME_DICOMP_END by setTimerValue.
     */
    private int mTimerValue; // 倒计时时长(s)

    /**
     * dispItems and tempValues are parallel arrays indexed by wheel or panel position; they are
     * filled in initSubView.
     */
    private String[] dispItems;
    private float[] tempValues;
    private LinearLayout llControl;
    /**
     * Kept from the last successful refreshData and never cleared, so once a status has been read,
     * later refreshes report success even if the device lookup fails.
     */
    private HeatingValveStat heatingValveStat;
    private HeatingValue heatingValue;
    /**
     * These command types travel through cmdHandler.onHappened and come back as the cmdType
     * argument of sendCmd.
     */
    private static final int CMD_TYPE_CTRL_TEMP = 1;  // 温度命令
    private static final int CMD_TYPE_CHAGE_MODE = 2; // 模式命令

    protected SoundUtls soundUtls;
    private DevInfo devInfo;
    /**
     * Used only by caculateAddTime: 3600 s is 1 h, 25200 s is 7 h, 28800 s is the 8 h cap, and
     * 28740 s is one minute below that cap.
     */
    private final int SHORT_TIME_DICOMP_CENTER = 3600;  // 1小时分界线
    private final int SHORT_TIME_DICOMP_TOP = 25200;  // 7小时分界线
    private final int SHORT_TIME_DICOMP_END = 28800;  // 8小时上限
    private final int SHORT_TIME_DICOMP_CALCULATE_END = 28740;  // 进位分界线（包含）
    private final int SHORT_TIME_INTERVAL_LIT = 1800;  // 一下的增加时间相隔为:0.5小时
    private final int SHORT_TIME_INTERVAL_LARG = 3600;  // 上面的增加时间相隔为1小时

    /**
     * Both the first and the last callback hand their payload to sendCmd, so whatever timing the
     * handler applies, a queued command always ends in a CLib call; the delays are set in
     * onCreate.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {

        @Override
        public void doLast(int cmdType, Object obj) {
            sendCmd(cmdType, obj);
        }

        @Override
        public void doFirst(int cmdType, Object obj) {
            sendCmd(cmdType, obj);

        }

        @Override
        public void doRefresh() {
            // refreshUI calls refreshData again itself, so nothing is redrawn until a valve status
            // exists.
            if (refreshData()) {
                refreshUI();
            }
        }
    };
    /**
     * 用户倒计时Handler
     */
    private Handler mTimerCountdownHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (mTimerValue >= 0) mTimerValue--;
            if (!isAnimAddTime && mTimerValue >= 0) { // 如果没有开始动画再刷新
                tvShortCutTimer.setText(buildTimeString(mTimerValue));
            }

            return true;
        }
    });

    /**
     * Started lazily by setTimerValue and addTimerValue, and stopped in onDestroy so no tick
     * reaches the views after the activity is gone.
     */
    private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(mTimerCountdownHandler); // 倒计时

    /**
     * Pads each time field to at least two digits, so 5 becomes "05".
     */
    private DecimalFormat df = new DecimalFormat("00");

    @Override
    protected void CallbackHandler(int event, int handle, int err) {
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, handle, err));
        super.CallbackHandler(event, handle, err);
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                // Login and info changes both refresh the data and re-check whether the device is
                // usable.
                cmdHandler.doCmdRefresh();
                checkStatus(event, handle, devInfo);
                break;
            case CLib.UE_ENV_MON_MODIFY:
                cmdHandler.doCmdRefresh();
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                // After a failed control the refresh redraws from the library's data, replacing
                // the optimistic local change that was already shown.
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
        }
    }

    /** 把第二数表示的时间转为00:00:00表示的时间字符串
     * @param value 单位为秒
     * @return hh:mm:ss */
    private String buildTimeString(int value) {
        // Example: 3725 s gives sec 5, then 62 minutes, so hour 1 and min 2, and the result is
        // "01:02:05"; the 8 h cap shows as "08:00:00".
        StringBuffer buffer = new StringBuffer();
        int sec = value % 60; // 余出来的秒
        value /= 60; // 得到的是总共有几分钟单位为分
        int hour = value / 60; // 小时
        int min = value % 60; // 总共的分钟减去hour变成小时后余出来的分钟
        buffer.append(df.format(hour)).append(":").append(df.format(min)).append(":").append(df.format(sec));
        return buffer.toString();
    }

    @TargetApi(11)
    protected void addTimerValue(boolean animAdd, final int addTimerValue) {
        // Zero or negative amounts are ignored entirely, so the countdown timer is not started for
        // them.
        if (addTimerValue > 0) {
            if (!mCountDownTimer.isRunning()) {
                mCountDownTimer.startSecondTimer(); // 开始定时
            }
            if (animAdd && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Animates from 0 up to addTimerValue over one second; intermediate frames only
                // draw mTimerValue plus the animated amount, and mTimerValue itself grows once, on
                // the frame that delivers the end value.
                ValueAnimator ani = ValueAnimator.ofInt(addTimerValue);
                ani.setDuration(ADD_TIMER_ANIM_DURATION); // 增加时间的动画为1s
                ani.setInterpolator(new DecelerateInterpolator());
                ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animTime = (Integer) animation.getAnimatedValue();
                        // Meanwhile the countdown keeps decrementing mTimerValue, so the final
                        // total already accounts for seconds that passed during the animation.
                        if (addTimerValue == animTime) {
                            isAnimAddTime = false;
                            mTimerValue += addTimerValue;
                        } else {
                            tvShortCutTimer.setText(buildTimeString(mTimerValue + animTime));
                        }
                    }
                });
                ani.start();
                isAnimAddTime = true;
            } else {
                // Without animation the time is added at once and isAnimAddTime stays false, which
                // getCurrentCutDownTime relies on.
                mTimerValue += addTimerValue;
            }
        }
    }

    /**
     * Description:  设置UI数据
     *
     */
    private void refreshUIValue() {
        // 限制在-60~60度
        heatingValveStat.current_temp = (short) MyUtils.limitalue(-600.0f, 600.0f, heatingValveStat.current_temp);
        // Example: 215 tenths becomes 21.5 degrees, is converted to the user's display unit and is
        // formatted with one decimal.
        tvRoomTemp.setText(MyUtils.getFormat(MyUtils.getDisplayTemp(this, (heatingValveStat.current_temp / 10.0f)), 1) + "");

        LevelListDrawable imv = (LevelListDrawable) imvHeatingPower.getDrawable();
        // Only the battery code 103 shows the icon, at drawable level 0; any other code hides it.
        if (heatingValveStat.battery == 103) {
            imv.setLevel(0);
            imvHeatingPower.setVisibility(View.VISIBLE);
        } else {
            imvHeatingPower.setVisibility(View.GONE);
        }

        if (heatingValveStat.child_proof) {
            // Full alpha marks the feature as on and alpha 105 dims the icon as off, for both the
            // child lock and the window icons.
            imvChildLock.setAlpha(255);
        } else {
            imvChildLock.setAlpha(105);

        }
        if (heatingValveStat.windowfun) {
            imvWindow.setAlpha(255);
        } else {
            imvWindow.setAlpha(105);
        }
    }

    /**
     * Description:  设置模式，时控或手动
     *
     * true：时控   false：手动
     */
    private void refreshMode() {
        // A true mode shows the weekly schedule list and hides the manual controls; false does the
        // reverse.
        if (heatingValveStat.mode) {
            llControl.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            tvDevTime.setText(getString(R.string.heating_auto_mode));
        } else {
            tvDevTime.setText(getString(R.string.heating_manual));
            llControl.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }

    }

    /**
     * Description:  刷新UI
     *
     */
    private void refreshUI() {
        // Order matters: the wheel and icons are drawn before the countdown, and
        // refreshShortCutTimer reads slave and the status that refreshData has just set.
        if (!refreshData()) {
            return;
        }
        refreshHeatingOnoffTemp();
        refreshUIValue();
        refreshMode();
        refreshShortCutTimer(slave.shortcuts_onoff);
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    private boolean refreshData() {
        // The object is fetched again by handle every time, so the views always follow the
        // library's current copy.
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            String str = null;
            devInfo = obj.dev_info;
            if (obj instanceof Slave) {
                slave = (Slave) obj;
                str = WuDev.getWuDevName(slave);
                if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                    heatingValue = (HeatingValue) slave.rfdev.dev_priv_data;
                    if (heatingValue != null && heatingValue.stat != null) {
                        heatingValveStat = heatingValue.stat;
                    }
                }
            }
            // Prefers the device-type name from WuDev and falls back to the object's own name when
            // that is empty.
            setTitle(TextUtils.isEmpty(str) ? obj.getObjName() : str);
        }

        return heatingValveStat != null;
    }

    /**
     * Description:  获取当前温度在预设值中的id
     *
     * @return
     */
    private int getHeatTempId() {
        // Returns 0, the minimum entry, when the arrays are not built yet, no status exists or no
        // step matches.
        int id = 0;
        if (tempValues != null && heatingValveStat != null) {
            for (int i = 0; i < tempValues.length; i++) {
                // The match is exact: 215 tenths becomes 21.5 and is found only if a step equals
                // 21.5, so a value between steps also maps to 0.
                if (heatingValveStat.manual_temp / 10.0f == tempValues[i]) {
                    id = i;
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Description:  设置转盘上温度的值 并且设置UI的温度值
     *
     * @param position void
     */
    private void setHeatTemp(int position) {
        // The two end positions hold label strings set in initSubView and are shown as text with
        // no unit; any other position shows its numeric value in the display unit.
        heatingShowPanel.setProgress(position);
        if (dispItems[position] == getString(R.string.heating_temp_min) || dispItems[position] == getString(R.string.heating_temp_max)) {
            tvSetTempUnit.setVisibility(View.GONE);
            tvSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50f);
            tvSetTemp.setText(dispItems[position]);

        } else {
            tvSetTempUnit.setVisibility(View.VISIBLE);
            tvSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55f);
            tvSetTemp.setText(MyUtils.getFormat(MyUtils.getDisplayTemp(this, tempValues[position]), 1) + "");
        }


    }


    private void initAnim() {
        if (rotateAnimation == null) {
            // One full turn around the view's centre every 5 s, repeated without end at constant
            // speed; it is created once and started in refreshHeatingOnoff.
            rotateAnimation = new RotateAnimation(0, 360 * 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration((long) (5 * 1.0f * 1000));
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return input;
                }
            });
            rotateAnimation.setFillAfter(true);
        }
    }

    /**
     * Description:  设置更多菜单（设备信息）
     *
     */
    private void initMoreMenu() {
        // Opens the device info page for the current object, with the serial number used as
        // nickname when the name is empty.
        List<MoreMenuData> items = new ArrayList<>();
        items.add(new MoreMenuData(R.drawable.img_rf_heating, getString(R.string.dev_info_title)));
        setMoreMenu(true, items, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                if (text.equals(getString(R.string.dev_info_title)) && obj != null) {
                    DevInfo info = new DevInfo();
                    info.is_slave = true;
                    info.sn = obj.sn;
                    info.handle = obj.handle;
                    info.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) : obj.name;
                    info.sub_type = obj.dev_info.sub_type;
                    UIHelper.showEPlugDevInfoPage(HeatingValveControlActivity.this, info);
                }
            }
        });
    }

    /**
     * Description:  设置模式切换按钮
     *
     */
    private void setChangeMode() {
        if (heatingValveStat == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {
            // The mode is flipped locally and drawn before the command is sent; a failure event
            // later triggers a refresh from the library.
            heatingValveStat.mode = !heatingValveStat.mode;
            refreshMode();
            // The mode travels to sendCmd as a Byte of 1 for timed and 0 for manual.
            Byte bMode = (byte) (heatingValveStat.mode ? 1 : 0);
            cmdHandler.onHappened(CMD_TYPE_CHAGE_MODE, bMode);
        }

    }

    /**
     * Description:   设置发送到cl的数据
     *
     * @param cmdType 命令类型
     * @param obj     数据
     */
    private void sendCmd(int cmdType, Object obj) {
        Log.Activity.d("obj = " + obj);
        // Without group handles the command goes to this page's handle; with them it goes to each
        // group handle instead.
        switch (cmdType) {
            case CMD_TYPE_CTRL_TEMP:
                if (MyUtils.isArrayEmpty(mGroupHandles)) {
                    CLib.ClHeatingValveTempCtrl(handle, (HeatingValveTemp) obj);
                } else {
                    for (int h : mGroupHandles) {
                        CLib.ClHeatingValveTempCtrl(h, (HeatingValveTemp) obj);
                    }
                }
                Log.Activity.e(" sendcmd     CMD_TYPE_CTRL_TEMP   temp = " + ((HeatingValveTemp) obj).manual_temp);
                break;
            case CMD_TYPE_CHAGE_MODE:
                if (MyUtils.isArrayEmpty(mGroupHandles)) {
                    CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_MODE, (Byte) obj);
                } else {
                    for (int h : mGroupHandles) {
                        CLib.ClHeatingValveCtrl(h, HeatingValue.ACT_HEATING_VALVE_MODE, (Byte) obj);
                    }
                }

                Log.Activity.e(" sendcmd     CMD_TYPE_CHAGE_MODE    mode = " + (Byte) obj);
                break;
        }
    }

    /**
     * Description: 关闭供暖：手动温度降到最低值
     *
     */
    private void setHeatingPower() {
        if (heatingValveStat == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {
            // Values at or below the minimum are left as they are, so pressing the button while
            // off does not raise the temperature.
            if (heatingValveStat.manual_temp > HeatingValveStat.HEATING_TEMP_MIN * 10.0f) {
                heatingValveStat.manual_temp = (short) (HeatingValveStat.HEATING_TEMP_MIN * 10.0f);
            }
            // The countdown is cleared before the new temperature is sent, because its direction
            // depends on whether the valve is on.
            clearCutDownTime(slave.shortcuts_onoff);
            refreshHeatingTempOnoff();
        }

    }

    /**
     * Description:   设置并且刷新供暖预设值上的温度值
     *
     */
    private void refreshHeatingOnoffTemp() {
        // Draws the on or off look first, then maps manual_temp to a wheel position.
        refreshHeatingOnoff();
        int heatTempId = getHeatTempId();
        Log.Activity.e("horWheelview.getScrollState() = " + horWheelview.getScrollState());
        // 滚轮静止时才更新
        if (horWheelview.getScrollState() == 0) {
            // A refresh that arrives while the user is dragging leaves the wheel and the displayed
            // setpoint alone.
            horWheelview.setValue(heatTempId);
            setHeatTemp(heatTempId);
        }
    }


    /**
     * Description:  设置供暖图标
     *
     */
    private void refreshHeatingOnoff() {
        // At or below the minimum, other than the HEATING_TEMP_OFF value, counts as off: gray
        // power icon, hidden circle and the timer icon for switching on. Otherwise the circle
        // spins and the timer icon for switching off is shown.
        if (heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10.0f && heatingValveStat.manual_temp != HeatingValveStat.HEATING_TEMP_OFF) {
            imvPowerSave.setImageResource(R.drawable.heating_high_power);
            imvPowerSave.setColorFilter(getResources().getColor(R.color.gray));
            heatingCircle.clearAnimation();
            heatingCircle.setVisibility(View.GONE);
            imvSetTimer.setImageResource(R.drawable.tcm_ctrl_timer_on);

        } else {
            imvPowerSave.setImageResource(R.drawable.tcm_ctrl_power);
            imvPowerSave.setColorFilter(getResources().getColor(R.color.main_color));
            // The animation is attached only when none is set, so repeated refreshes do not
            // restart the spin.
            if (heatingCircle.getAnimation() == null) {
                heatingCircle.setAnimation(rotateAnimation);
                rotateAnimation.start();
            }
            heatingCircle.setVisibility(View.VISIBLE);
            imvSetTimer.setImageResource(R.drawable.tcm_ctrl_timer_off);
        }
    }

    /**
     * Description:  设置供暖温度并且刷新ui
     *
     */
    private void refreshHeatingTempOnoff() {
        refreshHeatingOnoffTemp();
        if (heatingValveStat == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {
            // The current manual, heat and economy temperatures are copied into one
            // HeatingValveTemp, so a temperature command always carries all three values.
            HeatingValveTemp temp = new HeatingValveTemp();
            temp.manual_temp = heatingValveStat.manual_temp;
            temp.heat_temp = heatingValveStat.heat_temp;
            temp.economy_temp = heatingValveStat.economy_temp;
            cmdHandler.onHappened(CMD_TYPE_CTRL_TEMP, temp);
        }

    }

    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
        }
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        // Stops the once-per-second messages that would otherwise keep decrementing the countdown.
        mCountDownTimer.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.page_heating_control);
        setTitleVisibility(true);
        addTitleButton(R.drawable.heating_change_mode, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChangeMode();

            }
        });
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        // Refreshes are spaced 10 s apart and commands 600 ms apart by cmdHandler.
        cmdHandler.setRefreshDelayMs(1000 * 10);
        cmdHandler.setCmdDelayMs(600);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // devInfo is still null on the first resume until refreshData has set it.
        checkStatus(0, handle, devInfo);
        cmdHandler.doCmdRefresh();
        if (horWheelview != null) {
            horWheelview.setDefaultSoundEnable(ConfigUtils.getSoundEnable());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        cmdHandler.doCmdRefresh();
        // 延时50毫秒再设置进度盘的进度
        heatingShowPanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses getHeatTempId, which returns 0 until a status is loaded, so the panel
                // starts at the minimum.
                heatingShowPanel.setProgress(getHeatTempId());
            }
        }, 50);
    }


    @Override
    protected void initSubView() {
        super.initSubView();
        {
            // The first block looks up the views, the second builds the temperature steps and
            // wheel, and the third registers the two clickable icons.
            heatingCircle = (SquareImageView) subFindViewById(R.id.heating_circle);
            tvRoomTemp = (TextView) subFindViewById(R.id.tv_room_temp);
            tvRoomTempUnit = (TextView) subFindViewById(R.id.tv_room_temp_unit);
            tvSetTemp = (TextView) subFindViewById(R.id.tv_set_temp);
            tvSetTempUnit = (TextView) subFindViewById(R.id.tv_set_temp_unit);

            llShortcutTimer = (LinearLayout) subFindViewById(R.id.ll_shortcut_timer);
            imvShortcutTimer = (ImageView) subFindViewById(R.id.imv_shortcut_timer);
            tvShortCutTimer = (TextView) subFindViewById(R.id.tv_shortcut_timer);
            tvDevTime = (TextView) subFindViewById(R.id.tv_dev_time);

            imvChildLock = (ImageView) subFindViewById(R.id.imv_child_lock);
            imvHeatingPower = (ImageView) subFindViewById(R.id.imv_heating_power);
            tvHeatingPower = (TextView) subFindViewById(R.id.tv_heating_power);
            imvWindow = (ImageView) subFindViewById(R.id.imv_window);

            imvPowerSave = (ImageView) subFindViewById(R.id.imv_heating_onoff);
            imvSetTimer = (ImageView) subFindViewById(R.id.imv_set_timer);

            heatingShowPanel = (HeatingShowPanel) subFindViewById(R.id.heatingShowPanel);
            horWheelview = (HorizontalWheelView) subFindViewById(R.id.hor_wheelview);

            llControl = (LinearLayout) subFindViewById(R.id.ll_control);
            listview = (ListView) subFindViewById(R.id.listview);
        }
        {
            heatingShowPanel.setUnit(MyUtils.getTempUintString(this));
            tvSetTempUnit.setText(MyUtils.getTempUintString(this));
            tvRoomTempUnit.setText(MyUtils.getTempUintString(this));
            // 初始化周期表
            mDataAdapter = new SetTempDataAdapter();
            listview.setAdapter(mDataAdapter);

            // 设置进度盘
            tempValues = new float[(int) ((HeatingValveStat.HEATING_TEMP_MAX - HeatingValveStat.HEATING_TEMP_MIN)
                    / HeatingValveStat.HEATING_TEMP_STUP) + 1];
            heatingShowPanel.setMinProgress(0);
            heatingShowPanel.setMaxProgress(tempValues.length - 1);
            // 设置数据
            dispItems = new String[tempValues.length];
            String tempUintString = MyUtils.getTempUintString(this);
            for (int i = 0; i < dispItems.length; i++) {
                // Each step is rounded to one decimal so that the exact comparison in
                // getHeatTempId can match manual_temp / 10.
                tempValues[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP * i, 1).floatValue();
                dispItems[i] = MyUtils.getDisplayTemp(this, tempValues[i]) + tempUintString;
            }
            // The end entries show the min and max labels instead of numbers; setHeatTemp shows
            // these as plain text.
            dispItems[0] = getString(R.string.heating_temp_min);
            dispItems[dispItems.length - 1] = getString(R.string.heating_temp_max);

            horWheelview.setMaxValue(dispItems.length - 1);
            horWheelview.setValue(0);
            horWheelview.setWrapSelectorWheel(false);
            horWheelview.setDisplayedValues(dispItems);
            horWheelview.setWheelItemCount(5);
            horWheelview.setNormalTextColor(main_color);
            // Only runs once scrolling stops, so a drag sends one temperature command rather than
            // one per step.
            horWheelview.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
                @Override
                public void onValueChange(HorizontalWheelView picker, int value) {
                    Log.Activity.e("temp = " + tempValues[value] * 10);
                    // Converts degrees back to tenths: 21.5 becomes 215.
                    heatingValveStat.manual_temp = (short) (tempValues[value] * 10);
                    refreshHeatingTempOnoff();
                }
            });
            horWheelview.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {

                @Override
                public void onValueChange(HorizontalWheelView picker, int oldVal, int newVal) {
                    // Runs on every step of a drag to update the displayed setpoint live.
                    setHeatTemp(newVal);
                    // Index 0 is the minimum, which counts as off, so moving onto or off it
                    // reverses on and off and cancels any running countdown.
                    if (oldVal == 0 && newVal != 0) {
                        clearCutDownTime(slave.shortcuts_onoff);
                    } else if (oldVal != 0 && newVal == 0) {
                        clearCutDownTime(slave.shortcuts_onoff);
                    }

                }
            });
            horWheelview.setDefaultSoundEnable(true);

            tvHeatingPower.setVisibility(View.GONE);
            initAnim();

        }
        {
            setSubViewOnClickListener(imvPowerSave);
            setSubViewOnClickListener(imvSetTimer);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // Dispatches clicks for the two icons registered in initSubView.
        if (id == R.id.imv_set_timer) {
            setShortCutTimer();
        } else if (id == R.id.imv_heating_onoff) {
            setHeatingPower();
        }
    }

    /**
     * Description:  设置温控快捷时间
     *
     */
    private void setShortCutTimer() {
        // The sound plays even when the device is offline or the feature is unsupported.
        soundUtls.playSound(1);
        if (slave == null || heatingValveStat == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            return;
        }
        if (slave.is_support_public_shortcuts_onoff && slave.shortcuts_onoff != null) {
            // When the valve is off the countdown is created with onoff true, meaning it switches
            // the valve on; otherwise it switches it off.
            if (heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10.0f) {
                clickTime(true, slave.shortcuts_onoff);
            } else {
                clickTime(false, slave.shortcuts_onoff);
            }
        } else {
            AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
        }
    }

    /**
     * Description:  清除快捷倒计时
     *
     */
    private void clearCutDownTime(ShortcutPower shortcuts_onoff) {
        // A null shortcut leaves both the view and the device untouched.
        if (shortcuts_onoff != null) {
            shortcuts_onoff.enable = false;
            // Stamps the shortcut with the current time in epoch seconds.
            shortcuts_onoff.time = (int) (System.currentTimeMillis() / 1000);

            llShortcutTimer.setVisibility(View.INVISIBLE);
            // setTimerValue turns 0 into 1, so the next tick draws 00:00:00.
            setTimerValue(0);
            if (MyUtils.isArrayEmpty(mGroupHandles)) {
                // Sends disabled, off and zero seconds to this page's handle, or to each group
                // handle instead.
                CLib.ClRfCommSetShortcutOnoff(handle, false, false, 0);
            } else {
                for (int h : mGroupHandles) {
                    CLib.ClRfCommSetShortcutOnoff(h, false, false, 0);
                }
            }
        }
    }

    /**
     * Description:  设置倒计时的时间
     *
     * @param timerValue void
     */
    protected void setTimerValue(int timerValue) {
        this.mTimerValue = timerValue;
        // Values above 8 h are capped at 28800; 0 becomes 1 so that one tick still draws 00:00:00;
        // negative values pass through unchanged.
        if (mTimerValue > SHORT_TIME_DICOMP_END) mTimerValue = SHORT_TIME_DICOMP_END;
        else if (mTimerValue == 0) mTimerValue = 1;
        if (!mCountDownTimer.isRunning()) {
            mCountDownTimer.startSecondTimer();
        }
    }

    /**
     * One row per day period in the valve data, or none until the data is loaded.
     */
    public class SetTempDataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return heatingValue != null && heatingValue.day_period != null ? heatingValue.day_period.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return heatingValue != null && heatingValue.day_period != null ? heatingValue.day_period[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TempItemHodler tagData = null;
            if (convertView != null) {
                tagData = (TempItemHodler) convertView.getTag();
            } else {
                tagData = new TempItemHodler(parent);
                convertView = tagData.itemRoot;
                convertView.setTag(tagData);
            }

            HeatingValveDayPeriod data=null;
            if(heatingValue != null && heatingValue.day_period != null)
            {
                data=heatingValue.day_period[position];
            }

            //显示内容
            // 写入星期表
            tagData.title.setText(HeatingValveControlActivity.this.getResources().getStringArray(R.array.week_array)[position]);
            //写入数据

            if(data!=null)
            {
                tagData.itemTime1.setText(data.getHotTimePeriod1Desc(false));
                tagData.itemTime2.setText(data.getEconomicTimePeriod1Desc(false));
                tagData.itemTime3.setText(data.getHotTimePeriod2Desc(false));
                tagData.itemTime4.setText(data.getEconomicTimePeriod2Desc(false));
                tagData.itemTime5.setText(data.getHotTimePeriod3Desc(false));
                //数字
                tagData.itemValue.setText(heatingValveStat.getHotEconTemp(HeatingValveControlActivity.this));

            }

            tagData.setBarOnclickListenre(position);
            return convertView;
        }

    }

    /**
     * Holds the inflated row views so that recycled rows skip the view lookups.
     */
    private class TempItemHodler {
        private View itemRoot;
        private LinearLayout itemContent;
        private TextView title;
        private TextView itemValue;
        private TextView itemTime1;
        private TextView itemTime2;
        private TextView itemTime3;
        private TextView itemTime4;
        private TextView itemTime5;

        public TempItemHodler(ViewGroup parent) {
            itemRoot= LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_heating_data_temp_set, parent, false);
            itemContent = (LinearLayout) subFindViewById(R.id.item_content, itemRoot);
            title = (TextView) subFindViewById(R.id.item_title, itemRoot);
            itemValue = (TextView) subFindViewById(R.id.item_value, itemRoot);
            itemTime1 = (TextView) subFindViewById(R.id.item_time_1, itemRoot);
            itemTime2 = (TextView) subFindViewById(R.id.item_time_2, itemRoot);
            itemTime3 = (TextView) subFindViewById(R.id.item_time_3, itemRoot);
            itemTime4 = (TextView) subFindViewById(R.id.item_time_4, itemRoot);
            itemTime5 = (TextView) subFindViewById(R.id.item_time_5, itemRoot);
        }

        /**
         * Tapping a row opens the schedule editor for that day, passing the group handles and
         * title as well when the page controls a group.
         */
        private void setBarOnclickListenre(final int position) {
            itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HeatingValveControlActivity.this, HeatingAutoSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("handle", handle);
                    bundle.putInt("position", position);
                    if(!MyUtils.isArrayEmpty(mGroupHandles)){
                        bundle.putIntArray("handles", mGroupHandles);
                        bundle.putString("showedTitle", mGroupTitle);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });

        }
    }

    /**
     * Description:  设置快捷倒计时
     *
     * @param data void
     */
    protected void refreshShortCutTimer(ShortcutPower data) {
        // Valve on means manual_temp is above the minimum; the value is flipped so that only a
        // countdown which would switch to the other state is shown.
        boolean onoff = heatingValveStat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10.0f;
        onoff = !onoff; // 到页面假车的快捷时间和真正的是相反的
        // 除了定时时间为当前模式（ON或OFF模式）下的数据，其他不显示
        if (data != null && data.onoff != onoff) {
            int setTimerTime = data.getRemainTime();
            if (!data.enable) {
                llShortcutTimer.setVisibility(View.INVISIBLE);
                setTimerTime = 0;
            } else {
                llShortcutTimer.setVisibility(View.VISIBLE);
            }
            // A negative remaining time is treated as 0, which setTimerValue then turns into 1.
            setTimerValue(setTimerTime >= 0 ? setTimerTime : 0);
            setTimerOnOffIc(data.onoff);
        } else {
            tvShortCutTimer.setText(buildTimeString(0));
            llShortcutTimer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Description:  开启各自的倒计时图标
     *
     * @param on void
     */
    protected void setTimerOnOffIc(boolean on) {
        // The icon shows the state the countdown will switch to when it ends.
        int resId = on ? R.drawable.tcm_ctrl_timer_on : R.drawable.tcm_ctrl_timer_off;
        imvShortcutTimer.setImageResource(resId);
    }

    /**
     * 获取要设置的倒计时时间
     *
     * @param time 本次增加的时间
     * @return
     */
    protected int getCurrentCutDownTime(int time) {
        // During the animation mTimerValue has not yet received the added time, so it is added
        // here; otherwise it was already applied.
        return isAnimAddTime ? mTimerValue + time : mTimerValue;
    }

    /**
     * Description: 计算添加时间
     *
     * @param switchOnoff 此时页面显示的开关状态
     * @param shortcuts_onoff
     * @return
     */
    protected int caculateAddTime(boolean switchOnoff, @NonNull ShortcutPower shortcuts_onoff) {
        // Example: a running countdown in the same direction with 7200 s left gets 3600; with 1800
        // s left it gets 1800; with 26000 s left it gets 2800, reaching 28800; with 28750 s left
        // it gets 0.
        int addTime = SHORT_TIME_INTERVAL_LARG;
        final int currentCutDownTime = shortcuts_onoff.getRemainTime();
        // clickTime passes the inverse of its direction, so this branch means a countdown is
        // already running in the requested direction.
        if (shortcuts_onoff.enable && shortcuts_onoff.onoff != switchOnoff) { // 倒计时已开启，继续累加
            if (currentCutDownTime >= SHORT_TIME_DICOMP_CALCULATE_END) { // 已到达上限
                addTime = 0;
            } else if (currentCutDownTime > SHORT_TIME_DICOMP_TOP) {
                addTime = SHORT_TIME_DICOMP_END - currentCutDownTime;
            } else if (currentCutDownTime < SHORT_TIME_DICOMP_CENTER) {
                addTime = SHORT_TIME_INTERVAL_LIT;
            }
        } else { // 直接填加
            // A new countdown, or one in the other direction, always starts with half an hour.
            addTime = SHORT_TIME_INTERVAL_LIT;
        }
        return addTime;
    }

    /**
     * Description:  进入定时倒计时
     *
     * @param shortcuts_onoff void
     */
    protected void clickTime(boolean switchOnoff, ShortcutPower shortcuts_onoff) {
        if (!isAnimAddTime) { // 动画还没执行完，不做任何操作
            // The opposite direction is passed so that caculateAddTime compares against the
            // running countdown.
            final int time = caculateAddTime(!switchOnoff, shortcuts_onoff);
            Log.Activity.e("ShortcutPower---time = " + time);
            // Zero means the 8 h cap is reached, so this tap cancels the countdown instead of
            // extending it.
            boolean enable = time != 0;

            if (enable) {
                // A running countdown in the other direction is reset first, so the new time
                // starts from zero rather than adding to it.
                if (shortcuts_onoff.onoff == !switchOnoff) {
                    setTimerValue(0);
                }
                addTimerValue(true, time);
                llShortcutTimer.setVisibility(View.VISIBLE);
            } else {
                setTimerValue(0);
                llShortcutTimer.setVisibility(View.INVISIBLE);
            }
            // Stores the total the countdown will reach, including time still being animated.
            shortcuts_onoff.setRemainTime(getCurrentCutDownTime(time));
            shortcuts_onoff.enable = enable;
            shortcuts_onoff.onoff = switchOnoff;

            setTimerOnOffIc(switchOnoff);
            // The enable flag, direction and remaining seconds go to this page's handle, or to
            // each group handle instead.
            if (MyUtils.isArrayEmpty(mGroupHandles)) {
                CLib.ClRfCommSetShortcutOnoff(handle, shortcuts_onoff.enable, shortcuts_onoff.onoff, shortcuts_onoff.getRemainTime());
            } else {
                for (int h : mGroupHandles) {
                    CLib.ClRfCommSetShortcutOnoff(h, shortcuts_onoff.enable, shortcuts_onoff.onoff, shortcuts_onoff.getRemainTime());
                }
            }
        }
    }
}
