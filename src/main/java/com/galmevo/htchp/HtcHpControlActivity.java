/*
 * Shows and controls a heat pump device identified by an integer handle taken from the launching
 * intent. refreshViews reads the device's cached state through MyUtils.getDevByHandle and paints
 * the target temperature, mode, timer text, run state, load indicators, fault button and tank
 * temperature. It runs on start, on resume, during view setup and on login or info events. The
 * temperature, mode and power handlers copy the current user config, change one field, send it
 * with CLib.ClTbCtrlStat and count the pending send in opCount, which CallbackHandler lowers on
 * each control result. While any send is pending, refreshViews does nothing, so the values shown
 * after a tap are not overwritten. The remaining buttons and the more-menu open related screens
 * and pass the same handle along.
 */
package com.galmevo.htchp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.HtchpFaultStat;
import com.ixnezo.clib.HtchpUserConfig;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HtcHpControlActivity extends BaseActivity {
    /**
     * Device handle read from the intent extra; every library call, device lookup and child screen
     * in this class uses it.
     */
    private int handle;
    private SoundUtls soundUtls;

    private RelativeLayout rlDisplay;
    private RelativeLayout rlButtonsTopLeft, rlButtonsTopRight;
    private FrameLayout rlButtonBottomLeft, rlButtonBottomCenter, rlButtonBottomRight;
    private ImageView ivDetailBg, ivParamSettingsBg, ivTimerBg, ivModeWrapper, ivTempWrapper, ivRunstate, ivMode, ivTemp;
    private ImageButton ibParamSettings, ibTimer, ibDetail, ibPower, ibMode, ibTempAdd, ibTempCut, ibFault;
    private TextView tvTemp, tvTempUnit, tvMode, tvTimerDesc;
    private ImageView wraperParam, wraperTimer, wraperDetail;
    private LinearLayout llRunState;
    private TextView tvRunState;
    private ImageView[] ivLoadStat = new ImageView[4];
    private TextView[] tvLoadStat = new TextView[4];
    private TextView tvWaterboxTemp;

    private int[] tempMax;
    private int[] tempMin;
    private int[] tempDef;

    /**
     * Number of control sends accepted by the library but not yet answered. refreshViews returns
     * early while it is above zero.
     */
    private int opCount = 0;
    private String[] runStateDesc;
    private String[] loadStateDesc;

    /**
     * Sound played after a click. It is reset to 1 before each dispatch, and only onClickPower
     * changes it, to 3 or 2.
     */
    private int soundType = 1;
    /**
     * Last temperature and mode reported by the device. The +/- and mode handlers step these
     * immediately instead of waiting for the next report.
     */
    private int curTemp = 0;
    private int curMode = 0;
    /**
     * Ambient temperature saved by refreshViews. The +/- handlers use it to pick the range row,
     * with the same below-19 rule as the display.
     */
    private int envTemp;

    private static final int TEMP_MINUS_VALUE = 30; // 水箱温度上报值的偏移量

    private Timer timer = new Timer();
    /**
     * When run, the task posts message 0 to the handler so the device lookup happens on the
     * handler's thread rather than the timer thread.
     */
    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            // handler is set to null in onDestroy, so a tick that arrives after destruction is
            // dropped here.
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    };
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Returning false for any message other than 0 leaves it unconsumed by this callback.
            boolean ret = true;
            switch (msg.what) {
                case 0:
                    MyUtils.getDevByHandle(handle, isPhoneUser);
                    break;
                default:
                    ret = false;
                    break;
            }
            return ret;
        }
    });

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err) {
        // A control result only lowers opCount and does not repaint. The screen catches up on the
        // next login or info event or the next start or resume.
        switch (event) {
            case CLib.SAE_COMMON_CTRL_OK:
                opCount--;
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                opCount--;
                showAlert(getString(R.string.htchp_ctrl_fail));
                break;
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                refreshViews();
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The reset must come before dispatch, otherwise a power click's sound would carry over to
        // the next click.
        soundType = 1;
        if (v != null) {
            int id = v.getId();
            if (id == R.id.fault_button) {
                onClickFault();
            } else if (id == R.id.temp_add) {
                onClickTempAdd();
            } else if (id == R.id.temp_cut) {
                onClickTempCut();
            } else if (id == R.id.button_power) {
                onClickPower();
            } else if (id == R.id.button_mode) {
                onClickMod();
            } else if (id == R.id.button_param_settings) {
                onClickParamSetting();
            } else if (id == R.id.button_timer) {
                onClickTimer();
            } else if (id == R.id.button_detail) {
                onClickDetail();
            }
            // The sound plays after the handler runs, so it reflects any soundType the handler
            // chose.
            soundUtls.playSound(soundType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the handle must be read before initView looks up the device, and initData
        // must load the range and label arrays before refreshViews indexes them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_htchp_control);
        getIntentData();
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
            soundUtls = null;
        }
        // The timer is cancelled and the handler cleared so no queued tick can reach this activity
        // after destruction.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The sound and vibration flags are read again when the activity comes back, so settings
        // changed on another screen take effect.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshViews();
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // If the extra is absent, handle falls back to 0.
        handle = bundle.getInt("handle", 0);
    }

    private void initData() {
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                ConfigUtils.getViabrateEnable());
        // The three int arrays are parallel and indexed by mode row. refreshViews and the +/-
        // handlers read them with the same row.
        runStateDesc = getResources().getStringArray(R.array.htchp_run_states);
        tempMax = getResources().getIntArray(R.array.htchp_mod_spec_temp_max);
        tempMin = getResources().getIntArray(R.array.htchp_mod_spec_temp_min);
        tempDef = getResources().getIntArray(R.array.htchp_mod_spec_temp_def);
        loadStateDesc = getResources().getStringArray(R.array.htchp_load_states);

    }

    private void initMoreMenu() {
        List<MoreMenuData> moreMenuDatas = new ArrayList<MoreMenuData>();
        // The entries are matched later by their displayed text, so each title string must be
        // unique within this menu.
        moreMenuDatas.add(new MoreMenuData(R.drawable.air_plug_menu_settin,
                getString(R.string.system_settings)));// 系统设置
        moreMenuDatas.add(new MoreMenuData(R.drawable.htchp_moremenu_vercheck,
                getString(R.string.htchp_moremenu_version_check)));// 检查版本
        moreMenuDatas.add(new MoreMenuData(R.drawable.htchp_moremenu_reboot,
                getString(R.string.e_plug_sys_dev_reroot)));// 设备重启
        moreMenuDatas.add(new MoreMenuData(R.drawable.htchp_moremenu_introduce,
                getString(R.string.htchp_moremenu_product_introduce))); // 产品介绍
        moreMenuDatas.add(new MoreMenuData(R.drawable.air_plug_menu_about,
                getString(R.string.sys_settings_about)));// 关于

        // //////////////////////菜单加载结束////////////////////////////////////////////
        setMoreMenu(true, moreMenuDatas, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int pos, CharSequence title) {
                // The branches compare the clicked title with the string resources, not with pos,
                // so reordering the list needs no change here.
                if (title.equals(getString(R.string.system_settings))) {
                    UIHelper.showSystemSettingPage(HtcHpControlActivity.this, handle, 8);
                } else if (title.equals(getString(R.string.htchp_moremenu_version_check))) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putInt("handle", handle);
                    intent.putExtras(bundle);
                    intent.setClass(HtcHpControlActivity.this, HtcHpVersionActivity.class);
                    startActivity(intent);
                } else if (title.equals(getString(R.string.e_plug_sys_dev_reroot))) {
                    // Rebooting needs a device that is present and online. Otherwise the user gets
                    // a toast and no dialog appears.
                    DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
                    if (dev == null || !dev.is_online) {
                        AlertToast.showAlert(HtcHpControlActivity.this,
                                getString(R.string.sys_dev_offline));
                        return;
                    }
                    showRebootDialog(dev);
                } else if (title.equals(getString(R.string.htchp_moremenu_product_introduce))) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putInt("handle", handle);
                    intent.putExtras(bundle);
                    intent.setClass(HtcHpControlActivity.this, HtcHpIntroduceActivity.class);
                    startActivity(intent);
                } else if (title.equals(getString(R.string.sys_settings_about))) {
                    UIHelper.showEPlugDevAboutPage(HtcHpControlActivity.this, handle);
                } else if (title.equals(getString(R.string.v3_list_back_title))) {
                    showBindTip = true;
                    finish();
                }

            }

        });
    }

    private void initView() {
        setBackButtonVisibility(true);
        setTitleVisibility(true);
        // When no device is found, the generic control title is shown instead of the device's
        // display name.
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev == null) {
            setTitle(getString(R.string.htchp_control_title));
        } else {
            setTitle(dev.getShowName());// 名称
        }
        initMoreMenu();
        refreshViews();
    }

    private void refreshViews() {
        // While sends are pending, the device's cached state may still hold the old values, so
        // repainting would undo the optimistic text set by the click handlers.
        if (opCount > 0) {
            return;
        }
        // The unit label is set even when no device is found. It must be bound by initSubView
        // before this runs.
        tvTempUnit.setText(MyUtils.getTempUintString(this));// 温度单位
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.com_udp_info != null) {
            HtcHp hp = (HtcHp) dev.com_udp_info.device_info;
            if (hp != null) {
                // 以下值为用户设置
                int temp = hp.u_config.temp;
                int mod = hp.u_config.work_mode;
                envTemp = hp.temp_info.env_temp;
                // Mode row 2 switches to row 3 when ambient is below 19. For example, mode 2 with
                // an ambient of 15 uses the fourth range row.
                if ((mod == 2) && (envTemp < 19)) {
                    ++mod;
                }
                // A reported mode index above 2 is clamped to 2, and the shown temperature becomes
                // that row's default. The row 3 produced by the step above is kept, so tempMax,
                // tempMin and tempDef must each have four entries, or the lookup fails.
                if (hp.u_config.work_mode > 2) {
                    mod = 2;
                    temp = tempDef[mod];
                }
                // A setting outside the chosen row's range is shown as that row's default. This
                // changes only the display and does not send anything.
                if (temp > tempMax[mod] || temp < tempMin[mod]) {
                    // 当用户设置温度不在合法温度范围时,回到默认温度
                    temp = tempDef[mod];
                }
                tvTemp.setText("" + MyUtils.getDisplayTemp(this, temp));
                tvMode.setText(hp.getModeDesc());// 模式：制冷、制热	               
                // 故障按钮显示
                showFaultButton(hp);

                // 定时
                String nextAction = dev.com_udp_info.getTimerNextAction(this, dev);
                if (nextAction == null || nextAction.length() == 0) {
                    tvTimerDesc.setVisibility(View.INVISIBLE);
                } else {
                    tvTimerDesc.setVisibility(View.VISIBLE);
                    tvTimerDesc.setText(nextAction);
                }

                // Colour and clickability follow the device's reported power state, and this
                // replaces any state set optimistically by onClickPower.
                setViewByOnoff(hp.u_config.onoff);
                // curTemp and curMode keep the raw reported values, not the clamped display
                // values, so the +/- and mode buttons step from the device's own setting.
                curTemp = hp.u_config.temp;
                curMode = hp.u_config.work_mode;
                setViewClickable(hp.u_config.onoff);             
                // 工作状态和负载状态
                int runState = MyUtils.getSetBit(hp.fault_stat.slave_onoff);                
                // Values 1 to 5 and 8 pick both the label, at the same index in runStateDesc, and
                // the icon. Any other value hides the run-state row. runStateDesc therefore needs
                // at least nine entries.
                if (runState == 1) {// 制热
                    llRunState.setVisibility(View.VISIBLE);
                    tvRunState.setText(runStateDesc[runState]);
                    ivRunstate.setImageDrawable(getResources().getDrawable(R.drawable.htchp_heat));
                } else if (runState == 2) {// 制冷
                    llRunState.setVisibility(View.VISIBLE);
                    tvRunState.setText(runStateDesc[runState]);
                    ivRunstate.setImageDrawable(getResources().getDrawable(R.drawable.htchp_cold));
                } else if (runState == 3) {// 防冻
                    llRunState.setVisibility(View.VISIBLE);
                    tvRunState.setText(runStateDesc[runState]);
                    ivRunstate.setImageDrawable(getResources().getDrawable(
                            R.drawable.htchp_frezz_protect));
                } else if (runState == 4) {// 除霜
                    llRunState.setVisibility(View.VISIBLE);
                    tvRunState.setText(runStateDesc[runState]);
                    ivRunstate.setImageDrawable(getResources().getDrawable(
                            R.drawable.htchp_deforest));
                } else if (runState == 5) {// 保暖
                    llRunState.setVisibility(View.VISIBLE);
                    tvRunState.setText(runStateDesc[runState]);
                    ivRunstate.setImageDrawable(getResources().getDrawable(
                            R.drawable.htchp_keep_warm));
                } else if (runState == 8) { // 水加热
                    llRunState.setVisibility(View.VISIBLE);
                    tvRunState.setText(runStateDesc[runState]);
                    ivRunstate.setImageDrawable(getResources().getDrawable(
                            R.drawable.htchp_heat_water));
                } else {
                    llRunState.setVisibility(View.GONE);
                }
                // Element i of the returned list is treated as the value of bit i, so the list
                // needs at least six entries for the bit 5 read.
                ArrayList<Integer> bits = MyUtils.getSetBits(hp.fault_stat.load_state);
                boolean water = 1 == bits.get(5);
                int white = getResources().getColor(R.color.white);
                int gray = getResources().getColor(R.color.htchp_control_gray);
                int orange = getResources().getColor(R.color.htchp_orange);
                int yellow = getResources().getColor(R.color.yellow);
                
                // Each of the four indicators is white when its bit is set and gray when clear.
                // Indicator 2 is the exception: it is orange with label 5 when bit 5 is set, and
                // yellow with label 2 otherwise.
                for (int i = 0; i < ivLoadStat.length; i++) {
                    if (1 == bits.get(i)) {// 1为on
                        if (2 == i) {// Heater是否为橙色
                            if (water) {// 热水
                                ivLoadStat[i].setColorFilter(orange);
                                tvLoadStat[i].setText(loadStateDesc[5]);
                            } else {
                                ivLoadStat[i].setColorFilter(yellow);
                                tvLoadStat[i].setText(loadStateDesc[2]);
                            }
                        } else {
                            ivLoadStat[i].setColorFilter(white);
                        }
                    } else {
                        ivLoadStat[i].setColorFilter(gray);
                    }
                }
                // The reported value is shifted down by the offset before display. For example, a
                // report of 75 shows as 45.
                tvWaterboxTemp.setText("" + (hp.temp_info.tankbottom_temp - TEMP_MINUS_VALUE));      
            }
        } else {
            // With no device or no UDP info, everything paints in the off colour, but clickability
            // is left as it was.
            setViewByOnoff(false);
        }
    }

    private void setViewByOnoff(boolean onoff) {
        int off_color = getResources().getColor(R.color.main_offline);
        // Power, settings, timer and detail keep the main colour in both states. Only the
        // temperature and mode controls gray out when the device is off.
        ibPower.setColorFilter(main_color);
        ibParamSettings.setColorFilter(main_color);
        ibTimer.setColorFilter(main_color);
        ibDetail.setColorFilter(main_color);
        wraperParam.setColorFilter(main_color);
        wraperTimer.setColorFilter(main_color);
        wraperDetail.setColorFilter(main_color);

        if (onoff) {
            ivTempWrapper.setColorFilter(main_color);
            ivModeWrapper.setColorFilter(main_color);
            ibTempAdd.setColorFilter(main_color);
            ibTempCut.setColorFilter(main_color);
            ivTemp.setColorFilter(main_color);
            ibMode.setColorFilter(main_color);
        } else {
            ivTempWrapper.setColorFilter(off_color);
            ivModeWrapper.setColorFilter(off_color);
            ibTempAdd.setColorFilter(off_color);
            ibTempCut.setColorFilter(off_color);
            ivTemp.setColorFilter(off_color);
            ibMode.setColorFilter(off_color);
        }
    }

    private void setViewClickable(boolean onoff) {
        // The power button stays clickable, so the device can still be turned on while the
        // temperature and mode buttons are disabled.
        ibTempAdd.setClickable(onoff);
        ibTempCut.setClickable(onoff);
        ibMode.setClickable(onoff);
    }

    private void showAlert(String alert_message) {
        AlertToast.showAlert(this, alert_message);
    }
    
    /**
     * 
     * 描述：根据热泵故障信息控制故障按钮显示
     * 
     * @param hp
     */
    private void showFaultButton(HtcHp hp) {
        boolean isFault = false;
        
        // 1、判断故障bit位是否有有效值
        if (0 != hp.fault_stat.dev_fault) {
            int i, j;
            // 位数填充
            ArrayList<Integer> bits = MyUtils.getSetBits(hp.fault_stat.dev_fault);
            // The button shows as soon as any set bit position appears in faultValidBit. For
            // example, if bit 3 is set and 3 is listed, the inner break and then the outer break
            // stop the scan. Set bits at unlisted positions are ignored.
            for (i = 0; i < bits.size(); i++) {
                // 判断是否为故障位，如为0则非真正故障位
                for (j = 0; j < HtchpFaultStat.faultValidBit.length; j++) {
                    if ((1 == bits.get(i)) && (i == HtchpFaultStat.faultValidBit[j])) {
                        isFault = true;
                        break;
                    }
                }
                if (isFault) {
                    break;
                }
            }
        }
        // 2、判断保护bit位是否有有效值
        if (!isFault) { // 上面没找到故障位，再去保护bit位中找一找
            // The guard word is checked only when no listed fault bit was found, using
            // protectValidBit in the same way.
            if (0 != hp.fault_stat.dev_guard) {
                int i, j;
                // 位数填充
                ArrayList<Integer> bits = MyUtils.getSetBits(hp.fault_stat.dev_guard);
                for (i = 0; i < bits.size(); i++) {
                    // 判断是否为保护位，如为0则非真正保护位
                    for (j = 0; j < HtchpFaultStat.protectValidBit.length; j++) {
                        if ((1 == bits.get(i)) && (i == HtchpFaultStat.protectValidBit[j])) {
                            isFault = true;
                            break;
                        }
                    }
                    if (isFault) {
                        break;
                    }
                }
            }
        }
        
        // 3、更新视图
        if (isFault) {
            ibFault.setVisibility(View.VISIBLE);
        } else {
            ibFault.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void initSubView() {
        // This binds every view field and click target that refreshViews and the handlers
        // dereference, so it must run before the first refreshViews.
        rlDisplay = (RelativeLayout) findViewById(R.id.layout_display);
        tvTemp = (TextView) findViewById(R.id.temp);
        tvTempUnit = (TextView) findViewById(R.id.temp_unit);
        tvMode = (TextView) findViewById(R.id.mod_desc);
        ibFault = (ImageButton) findViewById(R.id.fault_button);
        tvTimerDesc = (TextView) findViewById(R.id.timer_desc);
        rlButtonsTopLeft = (RelativeLayout) findViewById(R.id.layout_buttons_top_left);
        ivTempWrapper = (ImageView) findViewById(R.id.img_temp_background);
        ivTemp = (ImageView) findViewById(R.id.iv_temp_thermometer);
        ibTempAdd = (ImageButton) findViewById(R.id.temp_add);
        ibTempCut = (ImageButton) findViewById(R.id.temp_cut);
        ibPower = (ImageButton) findViewById(R.id.button_power);

        rlButtonsTopRight = (RelativeLayout) findViewById(R.id.layout_buttons_top_right);
        ivModeWrapper = (ImageView) findViewById(R.id.img_mode_background);
        ibMode = (ImageButton) findViewById(R.id.button_mode);

        rlButtonBottomLeft = (FrameLayout) findViewById(R.id.layout_buttons_bottom_left);
        ibParamSettings = (ImageButton) findViewById(R.id.button_param_settings);
        rlButtonBottomCenter = (FrameLayout) findViewById(R.id.layout_buttons_bottom_center);
        ibTimer = (ImageButton) findViewById(R.id.button_timer);
        rlButtonBottomRight = (FrameLayout) findViewById(R.id.layout_buttons_bottom_right);
        ibDetail = (ImageButton) findViewById(R.id.button_detail);
        ivRunstate = (ImageView) findViewById(R.id.run_state_desc);
        tvRunState = (TextView) findViewById(R.id.run_state_label);
        llRunState = (LinearLayout) findViewById(R.id.run_state_container);
        ivLoadStat[0] = (ImageView) findViewById(R.id.load_state_desc1);
        ivLoadStat[1] = (ImageView) findViewById(R.id.load_state_desc2);
        ivLoadStat[2] = (ImageView) findViewById(R.id.load_state_desc3);
        ivLoadStat[3] = (ImageView) findViewById(R.id.load_state_desc4);
        tvLoadStat[0] = (TextView) findViewById(R.id.load_state_label1);
        tvLoadStat[1] = (TextView) findViewById(R.id.load_state_label2);
        tvLoadStat[2] = (TextView) findViewById(R.id.load_state_label3);
        tvLoadStat[3] = (TextView) findViewById(R.id.load_state_label4);
        tvWaterboxTemp = (TextView) findViewById(R.id.waterbox_temp);
        wraperParam = (ImageView) findViewById(R.id.wraper_param);
        wraperTimer = (ImageView) findViewById(R.id.wraper_timer);
        wraperDetail = (ImageView) findViewById(R.id.wraper_detail);

        setSubViewOnClickListener(findViewById(R.id.fault_button));
        setSubViewOnClickListener(findViewById(R.id.temp_add));
        setSubViewOnClickListener(findViewById(R.id.temp_cut));
        setSubViewOnClickListener(findViewById(R.id.button_power));
        setSubViewOnClickListener(findViewById(R.id.button_mode));
        setSubViewOnClickListener(findViewById(R.id.button_param_settings));
        setSubViewOnClickListener(findViewById(R.id.button_timer));
        setSubViewOnClickListener(findViewById(R.id.button_detail));
    }

    public void onClickFault() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putInt("handle", handle);
        intent.putExtras(bundle);
        intent.setClass(this, HtcHpBreakdownActivity.class);
        startActivity(intent);
    }

    public void onClickMod() {
        // Reads the cached sub-device info through the shared type callback rather than going
        // through DevInfo as refreshViews does.
        HtcHp hp = (HtcHp) ShareData.getDevTypeCallback().getSubDevInfo(handle, isPhoneUser);
        if (hp != null) {
            HtchpUserConfig configNew = new HtchpUserConfig(hp.u_config);

            // curMode advances even when the send is rejected, so the next tap continues from the
            // new value.
            curMode = HtcHp.incMod(curMode);
            configNew.work_mode = curMode;
            // opCount is incremented only when the send succeeds. Only a 1297 or 1298 callback
            // decrements it.
            if (CLib.ClTbCtrlStat(handle, configNew) != CLib.RS_OK) {
                showAlert(getString(R.string.htchp_ctrl_fail));
            } else {
                opCount++;
            }
            tvMode.setText(hp.getModeDesc());
        }
    }

    public void onClickParamSetting() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putInt("handle", handle);
        intent.putExtras(bundle);
        intent.setClass(this, HtcHpParamActivity.class);
        startActivity(intent);
    }

    public void onClickPower() {
        // The new config is the reported one with only the power flag inverted. Temperature and
        // mode are copied unchanged.
        HtcHp hp = (HtcHp) ShareData.getDevTypeCallback().getSubDevInfo(handle, isPhoneUser);
        if (hp != null) {
            HtchpUserConfig configNew = new HtchpUserConfig(hp.u_config);
            configNew.onoff = !hp.u_config.onoff;
            // Turning on plays sound 3 and turning off plays sound 2.
            // baseViewOnClickListerCallBack plays it after this method returns.
            soundType = configNew.onoff ? 3 : 2;
            if (CLib.ClTbCtrlStat(handle, configNew) != CLib.RS_OK) {
                showAlert(getString(R.string.htchp_ctrl_fail));
            } else {
                opCount++;
            }
            // Clickability follows the requested state at once. refreshViews later reapplies the
            // state the device reports.
            setViewClickable(configNew.onoff);
        }
    }

    public void onClickTempAdd() {
        int mod = curMode;
        // Uses the same row choice as refreshViews. For example, in mode 2 with an ambient of 10,
        // the maximum comes from row 3.
        if ((2 == curMode) && (envTemp < 19)) { // 环境温度低于19时使用下一模式的温度范围
            mod = curMode + 1;
        }
        // At or above the row maximum the tap is ignored: nothing is sent and no sound type
        // changes.
        if (curTemp >= tempMax[mod]) {
            return;
        }
        HtcHp hp = (HtcHp) ShareData.getDevTypeCallback().getSubDevInfo(handle, isPhoneUser);
        if (hp != null) {
            HtchpUserConfig configNew = new HtchpUserConfig(hp.u_config);
            // curTemp moves immediately, so rapid taps stack up before the device confirms.
            configNew.temp = ++curTemp;
            if (CLib.ClTbCtrlStat(handle, configNew) != CLib.RS_OK) {
                showAlert(getString(R.string.htchp_ctrl_fail));
            } else {
                opCount++; // 等待控制结果期间不刷新界面
            }
            // The shown value is the requested temperature converted for the display unit, not a
            // value the device has confirmed.
            tvTemp.setText(Integer.toString(MyUtils.getDisplayTemp(this, configNew.temp)));
        }
    }

    public void onClickTempCut() {
        int mod = curMode;
        if ((2 == curMode) && (envTemp < 19)) { // 环境温度低于19时使用下一模式的温度范围
            mod = curMode + 1;
        }
        // At or below the row minimum the tap is ignored without sending.
        if (curTemp <= tempMin[mod]) {
            return;
        }
        HtcHp hp = (HtcHp) ShareData.getDevTypeCallback().getSubDevInfo(handle, isPhoneUser);
        if (hp != null) {
            HtchpUserConfig configNew = new HtchpUserConfig(hp.u_config);
            // The decrement mirrors onClickTempAdd, so rapid taps also stack up here before the
            // device confirms.
            configNew.temp = --curTemp;
            if (CLib.ClTbCtrlStat(handle, configNew) != CLib.RS_OK) {
                showAlert(getString(R.string.htchp_ctrl_fail));
            } else {
                opCount++; // 等待控制结果期间不刷新界面
            }
            tvTemp.setText(Integer.toString(MyUtils.getDisplayTemp(this, configNew.temp)));
        }
    }

    public void onClickTimer() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putInt("handle", handle);
        intent.putExtras(bundle);
        intent.setClass(this, SmartSocketTimerListActivity.class);
        startActivity(intent);
    }

    public void onClickDetail() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putInt("handle", handle);
        intent.putExtras(bundle);
        intent.setClass(this, HtcHpDetailActivity.class);
        startActivity(intent);
    }

    public void showRebootDialog(DevInfo dev) {
        // The dialog receives the device's handle and its serial number formatted for display.
        CustomSlidDialog.msgDevRebootDialog(this, dev.handle,
                MyUtils.formatSnShow(dev.sn)).show();
    }

}
