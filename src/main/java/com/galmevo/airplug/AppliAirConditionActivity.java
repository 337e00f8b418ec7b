/*
 * Shows and controls one air-conditioner device, identified by an integer handle passed in the
 * launching Intent. onStart and the UE_INFO_MODIFY callback look the device up through CLib and
 * cache its aircondition state in ac. They then redraw the dashboard: state icon and text, centre
 * temperature, power, timer text, an animated needle, and the temperature and mode labels. The
 * bottom buttons and dialogs send the full on/off, mode and temperature state with
 * ClSetIaAircondition, or a timer with ClSetIaAirconditionTimer. CallbackHandler turns the result
 * messages into toasts. initTitle rebuilds an overflow menu whose entries open other activities or
 * finish the page.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaAircondition;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseActivity for the shared click listener, the more-menu and CLib message dispatch,
 * all of which it uses or overrides.
 */
public class AppliAirConditionActivity extends BaseActivity {

    private TextView txt_small_left_desp;
    private TextView txt_small_left_num;
    private TextView txt_small_left_unit;
    private TextView txt_small_right_desp;
    private TextView txt_small_right_num;
    private TextView txt_small_right_unit;

    private TextView txt_now_w;
    private TextView txt_state;
    private View view_left;
    private View view_right;
    private View view_oper;
    private View view_no_content;
    private View view_oper4;
    private View view_center_main;
    private View view_main_content;
    private View view_aircondition;
    private Button btn_off;
    private Button btn_on;
    private TextView txt_center_num;

    private Button btn_timer;
    private Button btn_wind;
    private Button btn_ultr;
    private Button btn_anion;
    private TextView txt_timer;
    private TextView txt_wind;
    private TextView txt_ultr;
    private TextView txt_anion;
    private TextView txt_oncontent_desp;
    private TextView txt_timer_desp;

    /**
     * Cached state taken from dev.aircondition in initData. Most handlers do nothing while it is
     * null. Each command resends its current onoff, mode and temp alongside the one value being
     * changed.
     */
    private IaAircondition ac;
    private DevInfo dev;

    private ImageView img_state;
    private Bundle Extras;
    /**
     * Device handle from the "handle" extra, 0 when absent. It is passed to every CLib lookup and
     * command and forwarded to the activities opened from the menu.
     */
    private int handle = 0;

    /**
     * Records which power button was pressed last: 1 for on, 2 for off, 0 before any press.
     * CallbackHandler reads it to choose the power result wording, and nothing here resets it
     * afterwards.
     */
    private int power_temp;

    private ImageView aircondition_imageview_needle;

    /**
     * Angle the needle was last animated to. startRotateWithAnimation updates it so the next
     * rotation starts where the previous one ended.
     */
    private float mNeedleCurrentDegree = 0.0f;

    /**
     * Target angle set by calcuNextDegree. It keeps its previous value when the temperature falls
     * outside 16 to 32.
     */
    private float mNeedleNextDegree = 0.0f;

    /**
     * Animation duration of rotating to next value.
     */ // 指针滚动动画时间
    private static final short NEEDLE_ANIMATION_DURATION = 500;
    // 度数指针角度范围，为了便于计算，这里都用分度制,其中 空调16度 -- 空调32度 指针范围[30 -- 330]
    public static final short   DEGREE_16                = 30;               // 16度对应指针角度
    /**
     * The needle moves 20 per degree from 16 to 26 (30 to 230) and about 16.67 per degree from 26
     * to 32 (230 to 330), matching the two formulas in calcuNextDegree.
     */
    public static final short   DEGREE_21                = 130;              // 21度对应指针角度
    public static final short   DEGREE_26                = 230;              // 26度对应指针角度
    public static final short   DEGREE_32                = 330;              // 32度对应指针角度

    private void addChangingListener(final WheelView wheel, final String dot) {
    }

    /**
     * 根据温度计算
     */
    private void calcuNextDegree() {
        // cur_temp is divided by 10 with integer division before the range checks, so fractions
        // are dropped. 26 falls in this band and lands exactly on DEGREE_26. Example: cur_temp 235
        // gives 23, and (23 - 16) * 20 + 30 = 170.
        if (ac.cur_temp / 10 <= 26 && ac.cur_temp / 10 >= 16) /* 中部 */
        {
            aircondition_imageview_needle.setVisibility(View.VISIBLE);
            mNeedleNextDegree = (ac.cur_temp / 10 - 16) * 20f + DEGREE_16;
        }
        else if (ac.cur_temp / 10 > 26 && ac.cur_temp / 10 <= 32) /* 高部 */
        {
            aircondition_imageview_needle.setVisibility(View.VISIBLE);
            // Example: cur_temp 300 gives 30, and (30 - 26) * 16.67 + 230 = 296.68. At 32 the
            // result is about 330.02, just past DEGREE_32.
            mNeedleNextDegree = (ac.cur_temp / 10 - 26) * 16.67f + DEGREE_26;
        }
        else /* 低部 */
        {
            // Below 16 or above 32 the needle is hidden and mNeedleNextDegree is left unchanged,
            // so the following animation goes to the old target.
            aircondition_imageview_needle.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the target from ac.cur_temp and animates from the last drawn angle. It does
     * nothing until ac is set.
     */
    private void drawNeedleOnDashboard() {
        if (ac != null) {
            // 根据ac温度，计算
            calcuNextDegree();
            startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
        }
    }

    private void initData() {
        // Re-reads the device on every call so the latest CLib state is shown. A null lookup, or a
        // device whose sub_type is not the air conditioner, leaves ac and the views as they were.
        dev = CLib.DevLookup(handle);
        if (dev != null) {
            if (dev.sub_type != Slave.IJ_AIRCONDITION) return;
            // An offline device swaps in the no-content panel with the offline text. ac is still
            // taken and the hidden dashboard is still updated.
            if (!dev.is_online) {
                showLayoutNoContent(true, getString(R.string.sys_dev_offline));
            }
            else {
                showLayoutNoContent(false, getString(R.string.sys_dev_offline));
            }
            ac = dev.aircondition;
            if (ac != null) {
                // Each of these steps reads ac, which is why they run only after the null check.
                setWorkingState();
                setCenterData();
                // 指针画
                drawNeedleOnDashboard();
                setOperBtnState();
            }
        }
    }

    // *****************************初始化信息****************************************
    private void initTitle() {
        // The menu is rebuilt from scratch on each call. Repeated calls from onStart and
        // UE_INFO_MODIFY therefore reflect the current online state and user type.
        List<MoreMenuData> more_items = new ArrayList<MoreMenuData>();
        // 设备信息
        String devinfo = getString(R.string.control_center);
        // The device info entry is added only if dev was already looked up and online. initData
        // runs before initTitle, so dev is looked up by the time the menu is built.
        if (dev != null && dev.is_online) {
            String devInfoTitle = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
            more_items.add(new MoreMenuData(R.drawable.fun_dev_control_center, devInfoTitle));
        }
        // 设置
        String settings = getString(R.string.system_settings);
        more_items.add(new MoreMenuData(R.drawable.fun_set_color, settings));
        // 重启设备
        String reroot = getString(R.string.sys_dev_reroot);
        more_items.add(new MoreMenuData(R.drawable.sys_reboot, reroot));
        // 关于
        String about = getString(R.string.sys_settings_about);
        more_items.add(new MoreMenuData(R.drawable.sys_us, about));
        // 退出当前用户
        String exit;
        // Phone users get the phone_main_title entry in place of the exit entry. The listener
        // below finishes the page for it with showBindTip set, while exit opens
        // SwitchAccountActivity.
        UserInfo userInfo = CLib.UserLookup(handle);
        if (userInfo != null && userInfo.is_phone_user) {
            exit = getString(R.string.phone_main_title);
            more_items.add(new MoreMenuData(R.drawable.set_logout, exit));
        }
        else {
            exit = getString(R.string.phone_more_exit);
            more_items.add(new MoreMenuData(R.drawable.set_logout, exit));
        }
        setMoreMenu(true, more_items, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface arg0, int arg1, CharSequence get_value) {
                // Entries are matched by their displayed text, so each branch depends on the same
                // string resource used when the item was added.
                if (SlaveStatInfo.is_gateway_title(AppliAirConditionActivity.this, get_value)) {
                    if (dev != null) {
                        Slave slave = null;
                        if (dev.objs != null) {
                            // The device's own slave record sits at idx_slave in objs. Its handle,
                            // sn, name and type go to DevInfoActivity only when it reports
                            // BMS_BIND_ONLINE; otherwise an offline toast is shown.
                            slave = (Slave) dev.objs[dev.idx_slave];
                        }
                        if (slave != null && slave.status == Obj.BMS_BIND_ONLINE) {
                            Intent it = new Intent(AppliAirConditionActivity.this,
                                    DevInfoActivity.class);
                            it.putExtra("slave_handle", slave.handle);
                            it.putExtra("slave_sn", slave.sn);
                            it.putExtra("slave_name", slave.name);
                            it.putExtra("slave_type", slave.dev_type);
                            startActivity(it);
                        }
                        else {
                            AlertToast.showAlert(AppliAirConditionActivity.this,
                                    getString(R.string.sys_dev_offline));
                        }
                    }
                }
                else if (get_value.equals(getString(R.string.phone_more_problems))) {
                    // 无操作
                }
                else if (get_value.equals(getString(R.string.sys_settings_about))) {
                    Intent it = new Intent();
                    it.putExtra("handle", handle);
                    it.setClass(AppliAirConditionActivity.this, AppAboutActivity.class);
                    startActivity(it);
                }
                else if (get_value.equals(getString(R.string.phone_more_exit))) {
                    Intent it = new Intent(AppliAirConditionActivity.this,
                            SwitchAccountActivity.class);
                    // The user name is forwarded only if the user still resolves. The page
                    // finishes after starting SwitchAccountActivity either way.
                    UserInfo userInfo = CLib.UserLookup(handle);
                    if (userInfo != null) {
                        it.putExtra("handle", handle);
                        it.putExtra("username", userInfo.username);
                    }
                    startActivity(it);
                    finish(); // 退出当前页面
                }
                else if (get_value.equals(getString(R.string.system_settings))) {
                    Intent it = new Intent(AppliAirConditionActivity.this,
                            SystemSettingsActivity.class);
                    it.putExtra("handle", handle);
                    startActivity(it);
                }
                else if (get_value.equals(getString(R.string.more_secrety))) {
                    // Looks the device up again to read fresh login_type and net_type. An offline
                    // net_type shows a toast. Unbound or normal logins go to BindPhoneTipActivity
                    // with the login type, bound logins go to BindPhoneTabActivity, and any other
                    // login type does nothing.
                    dev = CLib.DevLookup(handle);
                    if (dev != null) {
                        int login_type = dev.login_type;
                        if (dev.net_type == DevInfo.NT_DEVICE_OFFLINE) {
                            AlertToast.showAlert(AppliAirConditionActivity.this, getString(R.string.sys_dev_off_line));
                        }
                        else {
                            Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", login_type, dev.net_type));
                            if (login_type == DevInfo.LT_UNBIND
                                    || login_type == DevInfo.LT_NORMAL) {
                                Intent it = new Intent(AppliAirConditionActivity.this,
                                        BindPhoneTipActivity.class);
                                it.putExtra("handle", handle);
                                it.putExtra("login_type", login_type);
                                startActivity(it);
                            }
                            else if (login_type == DevInfo.LT_BIND) {
                                Intent it = new Intent(AppliAirConditionActivity.this,
                                        BindPhoneTabActivity.class);
                                it.putExtra("handle", handle);
                                startActivity(it);
                            }
                        }
                    }
                }
                else if (get_value.equals(getString(R.string.sys_dev_reroot))) {
                    // 需要判断登录权限，如果是普通用户，不能操作！
                    boolean ret = DevInfo.checkLoginType(handle,
                            AppliAirConditionActivity.this, getBaseContext());
                    // checkLoginType decides whether this login may reboot; on false the branch
                    // stops here.
                    if (!ret) return;
                    if (dev != null && dev.objs != null) {
                        Slave s = (Slave) dev.objs[dev.idx_slave];
                        if (s == null) return;
                        // Reboot is offered only when the slave at idx_slave has the same sn as
                        // the device and is online. A different sn ends the branch with no
                        // message.
                        if (s.sn == dev.sn) {
                            if (s.status == Obj.BMS_BIND_ONLINE) {
                                showRebootDialog(s);
                            }
                            else {
                                AlertToast.showAlert(AppliAirConditionActivity.this,
                                        getString(R.string.sys_dev_offline));
                            }
                        }
                        else return;
                    }
                }
                else if (get_value.equals(getString(R.string.phone_main_title))) {
                    // Sets the static showBindTip flag on BaseActivity before finishing.
                    BaseActivity.showBindTip = true;
                    finish();
                }
            }

        });
    }

    /**
     * Sets a default dashboard before any device data is known, using the view fields assigned in
     * initSubView. Side panels are hidden, the needle swings from 0 to the 16-degree mark, and the
     * bottom buttons show off backgrounds with default labels. initData later overwrites the
     * temperature and mode labels from ac.
     */
    private void initViews() {

        // 一开始assume 空调
        view_aircondition.setVisibility(View.VISIBLE);

        view_left.setVisibility(View.GONE);
        view_right.setVisibility(View.GONE);
        // 旋转动画
        startRotateWithAnimation(0,DEGREE_16);

        // 空调底下按钮显示
        btn_timer.setBackgroundResource(R.drawable.controls_timer_selector);
        txt_timer.setText(getString(R.string.appli_timer));
        // 温度文本显示
        btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
        txt_wind.setText(getString(R.string.appli_temper_set).replace(
                getString(R.string.common_replace_char),
                "" + getString(R.string.appli_aircleaner_center_desp_defualt)));
        // 多档模式显示
        btn_ultr.setBackgroundResource(R.drawable.controls_appli_mode_off_selector);
        txt_ultr.setText(getString(R.string.appli_mode_set).replace(
                getString(R.string.common_replace_char),
                getString(R.string.appli_airheater_mode_no)));
        view_oper4.setVisibility(View.GONE);

    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Runs the base handling first, then dispatches by view id. timer_info and button_timer
        // both open the timer chooser.
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.timer_info) {
            showTimerChooser();
        }
        else if (id == R.id.butt_power_on) {
            onClickPowerOn(v);
        }
        else if (id == R.id.butt_power_off) {
            onClickPowerOff(v);
        }
        else if (id == R.id.button_timer) {
            onClickBtnTimer(v);
        }
        else if (id == R.id.button_wind) { // 温度
            onClickBtnTemp(v);
        }
        else if (id == R.id.button_ultraviolet) { // 模式
            onClickBtnMode(v);
        }
    }

    private void onStandby() {

        // Off look: grey dashboard background, rest icon, standby text, and off backgrounds for
        // the temperature and mode buttons.
        view_center_main.setBackgroundResource(R.drawable.device_application_middle_off_bg);
        img_state.setImageResource(R.drawable.plug_rest);
        txt_state.setText(getString(R.string.appli_state_standby));
        btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
        btn_ultr.setBackgroundResource(R.drawable.controls_appli_mode_off_selector);

    }

    public void onWork() {

        view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
        // The icon and state text both come from ac's current mode.
        img_state.setImageResource(ac.getModeImg());
        txt_state.setText(ac.getModeDesp(getBaseContext())
                + getString(R.string.appli_mode_set_desp));
        btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_selector);
        btn_ultr.setBackgroundResource(R.drawable.controls_appli_mode_selector);

    }

    /**
     * 照下一个角度值，在NEEDLE_ANIMATION_DURATION时间内旋转指针 from和to为度并非弧度
     * 
     * @param from 起始角度
     * @param to 目标角度
     */
    private void startRotateWithAnimation(float from, float to) {
        // The 0.5/0.5 self-relative pivot rotates the needle image about its centre. setFillAfter
        // keeps the final angle after the 500 ms animation, and storing to lets the next call
        // continue from there.
        RotateAnimation rotateAnimation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(NEEDLE_ANIMATION_DURATION);
        rotateAnimation.setFillAfter(true);
        aircondition_imageview_needle.startAnimation(rotateAnimation);
        mNeedleCurrentDegree = to;
    }

    /****************************** 直接控制设备 ********************************************/
    protected void refreshDev() {
        // Updates only the title from the device's display name; initData does the rest of the
        // refresh.
        dev = CLib.DevLookup(handle);
        if (dev != null) {
            this.setTitle(dev.getShowNickorName());
        }
    }

    private void setWorkingState() {
        if (ac.onoff) {
            onWork();
        }
        else {
            onStandby();
        }

    }

    private void setCenterData() {
        // Out-of-range readings are clamped in ac itself: below -500 becomes 0, and above 500
        // becomes 320, which displays as 32. The display drops the last digit, so 235 shows 23.
        if (ac.cur_temp < -500) ac.cur_temp = 0;
        if (ac.cur_temp > 500) ac.cur_temp = 320;
        txt_center_num.setText(ac.cur_temp / 10 + "");
        txt_now_w.setText(ac.power + "W");
        // A zero timer hides the text. Otherwise the suffix depends on power: while on, the timer
        // is shown with the timer-off text, and while off with the timer-on text.
        if (ac.timer == 0) {
            txt_timer_desp.setVisibility(View.INVISIBLE);
        }
        else {
            txt_timer_desp.setVisibility(View.VISIBLE);
            if (ac.onoff) txt_timer_desp.setText(TimeUtils.durationFormat(this, ac.timer, true)
                    + getString(R.string.appli_timer_off));
            else txt_timer_desp.setText(TimeUtils.durationFormat(this, ac.timer, true)
                    + getString(R.string.appli_timer_on));

        }
    }

    @Override
    public void CallbackHandler(int msgId, int objHandle, int errNo) {
        // The base class handles each message first. UE_INFO_MODIFY reloads the title, dashboard
        // and menu; the other cases only show a result toast.
        super.CallbackHandler(msgId, objHandle, errNo);
        switch (msgId) {
            case CLib.UE_INFO_MODIFY: // 设备信息更新
                refreshDev();
                initData();
                initTitle();
                break;
                /******************************** 控制下发结果 *****************************/
            case CLib.IE_CTRL_OK:
                AlertToast.showAlert(this, getString(R.string.common_success));
                break;
            case CLib.IE_AIRCONDITION_SET_ONOFF_OK:
                // power_temp picks the on wording (1) or off wording (2). At 0, before any power
                // press, the generic power text is used.
                if (power_temp == 1)
                    AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_ok));
                else if (power_temp == 2)
                    AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_ok));
                else AlertToast.showAlert(this, getString(R.string.appli_info_power_ok));
                break;
            case CLib.IE_AIRCONDITION_SET_MODE_OK:
                AlertToast.showAlert(this, getString(R.string.appli_info_mode_ok));
                break;
            case CLib.IE_AIRCONDITION_SET_TEMP_OK:
                AlertToast.showAlert(this, getString(R.string.appli_info_temp_ok));
                break;
            case CLib.IE_AIRCONDITION_SET_TIMER_OK:
                AlertToast.showAlert(this, getString(R.string.appli_info_timer_ok));
                break;
            case CLib.IE_AIRCONDITION_SET_ONOFF_FAULT:
                // Same power_temp choice as the success case, using the failure texts.
                if (power_temp == 1)
                    AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_fail));
                else if (power_temp == 2)
                    AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_fail));
                else AlertToast.showAlert(this, getString(R.string.appli_info_power_fail));
                break;
            case CLib.IE_AIRCONDITION_SET_MODE_FAULT:
                AlertToast.showAlert(this, getString(R.string.appli_info_mode_fail));
                break;
            case CLib.IE_AIRCONDITION_SET_TEMP_FAULT:
                AlertToast.showAlert(this, getString(R.string.appli_info_temp_fail));
                break;
            case CLib.IE_AIRCONDITION_SET_TIMER_FAULT:
                AlertToast.showAlert(this, getString(R.string.appli_info_timer_fail));
                break;
            default:
                break;
        }
    }

    private void setOperBtnState() {
        // 按钮的状态
        showTemp();
        showmode();
    }

    /*******************************
     * 空调
     *****************************************/
    private void showTemp() {
        // ac.temp is put into the label as it is, unlike cur_temp, which is divided by 10
        // elsewhere.
        txt_wind.setText(getString(R.string.appli_temper_set).replace(
                getString(R.string.common_replace_char), ac.temp + ""));
    }

    private void showmode() {
        txt_ultr.setText(getString(R.string.appli_mode_set).replace(
                getString(R.string.common_replace_char), ac.getModeDesp(this)));
    }

    private void showModeSetDialg() {
        // The list index is used directly as the mode value: it is preselected from ac.mode and
        // sent back as the new mode.
        String[] items = {getString(R.string.appli_air_mode_auto),
                getString(R.string.appli_air_mode_hot),
                getString(R.string.appli_air_mode_cold),
                getString(R.string.appli_air_mode_dedum),
                getString(R.string.appli_air_mode_wind)};

        new CustomDialog(this).setTitle(getString(R.string.appli_mode_title)).setCancelable(true)
                .setSingleChoiceItems(items, ac.mode, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence title) {
                // Sends the whole state with only the mode replaced. A non-OK return code is shown
                // at once, and the dialog closes either way.
                int ret = CLib.ClSetIaAircondition(handle, ac.onoff, which, ac.temp);
                if (ret != CLib.RS_OK) {
                    CLib.showRSErro(getBaseContext(), ret);
                }
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.common_cancle), null).show();
    }

    private void showTemperChooser() {
        // Reuses the timer wheel layout with the hour wheel as a 16 to 32 degree picker; the other
        // two wheels are hidden.
        LayoutInflater factory = LayoutInflater.from(this.getApplicationContext());
        View view = factory.inflate(R.layout.plug_time_layout, null);
        WheelView dec_point = (WheelView) view.findViewById(R.id.desp);
        dec_point.setVisibility(View.GONE);
        final WheelView wheel_time = (WheelView) view.findViewById(R.id.hour);
        wheel_time.setAdapter(new NumericWheelAdapter(16, 32));
        // The wheel index is degrees minus 16, so ac.temp 24 selects index 8.
        if (null != ac) wheel_time.setCurrentItem(ac.temp - 16);
        wheel_time.setLabel("℃");
        wheel_time.setCyclic(false);
        view.findViewById(R.id.mins).setVisibility(View.GONE);
        addChangingListener(wheel_time, getString(R.string.appli_timer_unit));

        new CustomDialog(this).setTitle(getString(R.string.appli_temp_title)).setView(view)
                .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence title) {
                        // Index 8 maps back to 24. The needle redraw reads ac.cur_temp, not this
                        // chosen temp.
                        int temp = wheel_time.getCurrentItems();
                        temp = temp + 16;
                        drawNeedleOnDashboard();
                        // Resends onoff and mode unchanged with the chosen temperature; a non-OK
                        // return is shown right away.
                        int ret = CLib.ClSetIaAircondition(handle, ac.onoff, ac.mode, temp);
                        if (ret != CLib.RS_OK) {
                            CLib.showRSErro(getBaseContext(), ret);
                        }
                        dialog.dismiss();
                    }

                }).setNegativeButton(getString(R.string.common_cancle), null).show();
    }

    private void showRebootDialog(Slave s) {
        // Shows the serial as formatted by MyUtils and hands the slave handle to the reboot
        // dialog.
        String sshow = MyUtils.formatSnShow(s.sn);
        CustomSlidDialog.msgDevRebootDialog(this, s.handle, sshow).show();
    }

    // **********************************************************************************

    private void showLayoutNoContent(boolean isContentShow, String desp) {
        // true hides the content and operation bar and shows the no-content panel with desp; a
        // null desp keeps the old text. false does the reverse.
        if (isContentShow) {
            view_main_content.setVisibility(View.GONE);
            view_oper.setVisibility(View.GONE);
            view_no_content.setVisibility(View.VISIBLE);
            if (desp != null) {
                txt_oncontent_desp.setText(desp);
            }
        }
        else {
            view_oper.setVisibility(View.VISIBLE);
            view_main_content.setVisibility(View.VISIBLE);
            view_no_content.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initSubView() {
        // Binds every view field used elsewhere, then routes the power, timer, temperature and
        // mode buttons through the base click listener.
        super.initSubView();
        view_main_content = findViewById(R.id.rel_main_content);
        view_no_content = findViewById(R.id.rel_no_content);
        txt_oncontent_desp = (TextView) findViewById(R.id.TextView_no_content);
        view_oper = findViewById(R.id.lin_oper);
        view_center_main = findViewById(R.id.rel_main_dash_aircondition);
        view_aircondition = findViewById(R.id.layout_dash_aircondition);

        btn_on = (Button) findViewById(R.id.butt_power_on);
        btn_off = (Button) findViewById(R.id.butt_power_off);
        img_state = (ImageView) findViewById(R.id.img_state_aircondition);
        txt_state = (TextView) findViewById(R.id.txt_state_aircondition);
        // 引导针
        aircondition_imageview_needle = (ImageView) findViewById(R.id.aircondition_imageview_needle_aircondition);
        txt_center_num = (TextView) findViewById(R.id.txt_main_center_num_aircondition);
        txt_now_w = (TextView) findViewById(R.id.txt_now_w_aircondition);
        txt_timer_desp = (TextView) findViewById(R.id.timer_info_aircondition);

        // 两边的温度视图
        view_left = findViewById(R.id.rel_small_left);
        txt_small_left_desp = (TextView) findViewById(R.id.txt_small_left_desp);
        txt_small_left_num = (TextView) findViewById(R.id.txt_small_left);
        txt_small_left_unit = (TextView) findViewById(R.id.txt_small_left_unit);
        view_right = findViewById(R.id.rel_small_right);
        txt_small_right_desp = (TextView) findViewById(R.id.txt_small_right_desp);
        txt_small_right_num = (TextView) findViewById(R.id.txt_small_right);
        txt_small_right_unit = (TextView) findViewById(R.id.txt_small_right_unit);
        view_oper4 = findViewById(R.id.rel_oper_oper4);

        btn_timer = (Button) findViewById(R.id.button_timer);
        btn_wind = (Button) findViewById(R.id.button_wind);
        btn_ultr = (Button) findViewById(R.id.button_ultraviolet);
        btn_anion = (Button) findViewById(R.id.button_anion);

        txt_timer = (TextView) findViewById(R.id.txt_timer);
        txt_wind = (TextView) findViewById(R.id.txt_wind);
        txt_ultr = (TextView) findViewById(R.id.txt_ultr);
        txt_anion = (TextView) findViewById(R.id.txt_anion);

        btn_on.setOnClickListener(getBaseOnClickListener());
        btn_off.setOnClickListener(getBaseOnClickListener());
        btn_timer.setOnClickListener(getBaseOnClickListener());
        btn_wind.setOnClickListener(getBaseOnClickListener());
        btn_ultr.setOnClickListener(getBaseOnClickListener());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_application);
        // handle stays 0 when the Bundle or the extra is missing. Device data is not loaded here;
        // onStart does that after initViews has set the defaults.
        Extras = getIntent().getExtras();
        if (Extras != null) {
            this.handle = Extras.getInt("handle", 0);
        }
        this.setTitle(getString(R.string.appli_type_airconditioner));
        initViews();
    }

    public void onClickPowerOn(View v) {
        // Sends on only when ac reports off, keeping mode and temperature. power_temp is set
        // before sending so the result toast uses the on wording. If it is already on, a toast
        // says so instead.
        if (ac != null) {
            if (!ac.onoff) {
                power_temp = 1;
                int ret = CLib.ClSetIaAircondition(handle, true, ac.mode, ac.temp);
                if (ret != CLib.RS_OK) {
                    CLib.showRSErro(getBaseContext(), ret);
                }
            }
            else {
                AlertToast.showAlert(this, getString(R.string.appli_on_already));
            }
        }
    }

    public void onClickPowerOff(View v) {
        if (ac != null) {
            if (ac.onoff) {
                // Mirror of the power-on path for off, with power_temp 2.
                power_temp = 2;
                int ret = CLib.ClSetIaAircondition(handle, false, ac.mode, ac.temp);
                if (ret != CLib.RS_OK) {
                    CLib.showRSErro(getBaseContext(), ret);
                }
            }
            else {
                AlertToast.showAlert(this, getString(R.string.appli_off_already));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the page starts, so device state and menu are refreshed whenever it comes
        // back into view.
        initData();
        initTitle();
    }

    public void onClickBtnTemp(View v) {
        if (ac != null) {
            // Temperature can be changed only while the unit is on; a null ac does nothing.
            if (ac != null && false == ac.onoff) {
                AlertToast.showAlert(this, getString(R.string.appli_on_first));
            }
            else {
                showTemperChooser();
            }
        }
    }

    public void onClickBtnMode(View v) {
        if (ac != null) {
            // Mode can be changed only while the unit is on; a null ac does nothing.
            if (ac != null && false == ac.onoff) {
                AlertToast.showAlert(this, getString(R.string.appli_on_first));
            }
            else {
                showModeSetDialg();
            }
        }
    }

    public void onClickBtnTimer(View v) {
        // Unlike temperature and mode, the timer dialog opens whether the unit is on or off.
        showTimerChooser();
    }

    private void showTimerChooser() {
        // Picks a whole number of hours on one wheel; the minutes wheel and the extra wheel are
        // hidden.
        LayoutInflater factory = LayoutInflater.from(this.getApplicationContext());
        View view = factory.inflate(R.layout.plug_time_layout, null);
        WheelView dec_point = (WheelView) view.findViewById(R.id.desp);
        dec_point.setVisibility(View.GONE);
        final WheelView wheel_time = (WheelView) view.findViewById(R.id.hour);
        wheel_time.setAdapter(new NumericWheelAdapter(this, 0, 24, 6));
        // Preselects ac.timer divided by 60 with integer division, so 150 selects index 2.
        if (null != ac) wheel_time.setCurrentItem(ac.timer / 60);
        wheel_time.setCyclic(false);
        view.findViewById(R.id.mins).setVisibility(View.GONE);
        addChangingListener(wheel_time, getString(R.string.appli_timer_unit));

        new CustomDialog(this).setTitle(getString(R.string.appli_timer_title)).setView(view)
                .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence title) {
                        // A null ac just closes the dialog without sending anything.
                        if (ac == null) {
                            dialog.dismiss();
                            return;
                        }
                        // The wheel index is multiplied by 60 before sending, so index 3 sends
                        // 180.
                        int hour = wheel_time.currentItem;
                        int ret = CLib.ClSetIaAirconditionTimer(handle, hour * 60);
                        if (ret != CLib.RS_OK) {
                            CLib.showRSErro(getBaseContext(), ret);
                        }
                        dialog.dismiss();
                    }

                }).setNegativeButton(getString(R.string.common_cancle), null).show();
    }

    public void onCllickTimer(View v) {
        // Opens the same timer chooser as the timer button.
        showTimerChooser();
    }

}
