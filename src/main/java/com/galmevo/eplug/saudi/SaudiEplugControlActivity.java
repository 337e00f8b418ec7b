/*
 * Drives the control screen for one smart plug, identified by an integer handle passed in the
 * starting intent. refreshData pulls device data from CLib or the user manager, copies it into
 * local power and person-detection flags, and renders it. Library events arriving through
 * CallbackHandler trigger further refreshes. Taps flip the local flags and redraw at once, then a
 * delayed runnable sends the final flag to the device, so rapid taps collapse into one command. A
 * shared pending-command count blocks refreshData until the device answers, and a top-right menu
 * routes to settings, reboot, firmware upgrade, about and extra message pages.
 */
package com.galmevo.eplug.saudi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengSaudiDev;
import com.ixnezo.utils.CmtMsgManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.SquareImageView;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.DevInfoActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.WujiaListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseActivity for isPhoneUser, the title bar, the more-menu, click dispatch into
 * baseViewOnClickListerCallBack and event delivery into CallbackHandler.
 */
public class SaudiEplugControlActivity extends BaseActivity {

    private SquareImageView siSaudiPowerOn;
    private SquareImageView siSaudiPowerOff;
    private TextView tvSaudiState;
    private LinearLayout llSaudiPersonDetect;
    private ImageView imSaudiPersonDetect;
    private LinearLayout llSaudiEle;
    private TextView tvSaudiPersonDetect;
    private LinearLayout llSaudiTimer;

    private TextView tvCurRoomTemp;
    private TextView tvCurRoomTempUnit;

    private Bundle Extras;
    /**
     * Device handle read from the "handle" extra. It stays 0 if the intent carries no extras, and
     * every CLib call and lookup here uses it.
     */
    private int handle;
    /**
     * Device record, replaced in refreshData. It stays null until a lookup succeeds, so each use
     * checks it first.
     */
    private DevInfo dev;
    /**
     * Plug-specific state (on/off, person detection, room temperature). While it is null, taps on
     * power and person detection are ignored and no command is sent.
     */
    private EplugOEMInfo eplugOem;
    private SoundUtls soundUtls;

    private int colorMainblue;
    private int colorGray;

    private int clickBtnNum = 0; // 已发送、尚未收到结果的控制命令数

    private boolean powerState = false; // 当前插座开关机状态
    private boolean personState = false;// 人体感应开关状态

    // 开关机处理
    private Handler powerClickHandler = new Handler();
    /**
     * Runs 600 ms after the last power tap and sends whatever powerState holds at that moment. The
     * count is raised so refreshData holds off until the result event arrives.
     */
    private Runnable powerCtrl = new Runnable() {
        @Override
        public void run() {
            if (null != eplugOem) {
                Log.Activity.d("--发送开关机命令： " + powerState);
                clickBtnNum++;
                CLib.ClEoSetOnoff(handle, powerState);
            }
        }
    };

    // 人体感应处理
    private Handler personClickHandler = new Handler();
    /**
     * Same debounce as powerCtrl, applied to the person-detection switch. It sends personState and
     * raises the same shared pending count.
     */
    private Runnable personCtrl = new Runnable() {
        @Override
        public void run() {
            if (null != eplugOem) {
                Log.Activity.d("--发送人体感应命令： " + personState);
                clickBtnNum++;
                CLib.ClEoSetPersonDetectEnable(handle, personState);
            }
        }
    };

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        // Views are matched by id because all four were registered through
        // setSubViewOnClickListener in initSubView. The statistics and timer pages receive only
        // the device handle.
        if (id == R.id.rl_saudi_power) {
            onClickPower();
        } else if (id == R.id.ll_saudi_person_detect) {
            onClickPersonDetect();
        } else if (id == R.id.ll_saudi_ele) {// 电量统计
            Intent ItElec = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
            ItElec.putExtra("handle", handle);
            ItElec.putExtra("showTitle", true);
            startActivity(ItElec);
        } else if (id == R.id.ll_saudi_timer) {// 定时器
            Intent it;
            it = new Intent(this, SmartSocketTimerListActivity.class);
            it.putExtra("handle", handle);
            startActivity(it);
        }
    }

    /**
     * Visibility changes only when the device type callback maps dev to WunengSaudiDev. For any
     * other type, or a null dev, both images keep their current visibility.
     */
    private void showPowerBtn(boolean isOn) {
        WuDev wuDev = null;
        if (null != dev) {
            wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        }
        if (wuDev != null && wuDev instanceof WunengSaudiDev) {
            if (isOn) {
                siSaudiPowerOn.setVisibility(View.VISIBLE);
                siSaudiPowerOff.setVisibility(View.GONE);
            } else {
                siSaudiPowerOn.setVisibility(View.GONE);
                siSaudiPowerOff.setVisibility(View.VISIBLE);
            }
        }
    }

    // 处理右上角菜单
    private void initRightMenu() {
        List<MoreMenuData> list = new ArrayList<MoreMenuData>();
        list.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
        list.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
        // Looks the device up directly because onCreate builds this menu before the first
        // refreshData, when the dev field is still null.
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (null != devInfo && devInfo.isUpgradeRead()) {
            list.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
            // Adds an upgrade badge to the menu icon only if this serial number is not yet
            // recorded as checked by DevUpgradeRunCheck.
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn))
                setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
        }

        list.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
        CmtMsgManager.getInstance(this).setCmtMsgMenuItem(this, list, handle);

        setMoreMenu(true, list, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence title) {
                // Gateway titles are tested first. Every other item is matched by comparing the
                // clicked title with the same localized strings used to build the list, so both
                // sides must use identical resources.
                if (SlaveStatInfo.is_gateway_title(SaudiEplugControlActivity.this, title)) { // 网关相关

                    if (dev != null && dev.is_online) { // 有信号才能进行连接
                        Intent it = new Intent(SaudiEplugControlActivity.this, DevInfoActivity.class);
                        Bundle extra = new Bundle();
                        extra.putString("slave_name", dev.getShowNickorName());
                        extra.putInt("slave_handle", dev.handle);
                        extra.putLong("slave_sn", dev.sn);
                        extra.putInt("slave_type", dev.sub_type);
                        extra.putBoolean("isAirPlug", true);
                        it.putExtras(extra);
                        startActivity(it);
                    } else {
                        AlertToast.showAlert(SaudiEplugControlActivity.this, getString(R.string.sys_dev_offline));
                    }
                } else { // 系统设置相关
                    if (title.equals(getString(R.string.system_settings))) {
                        UIHelper.showSystemSettingPage(SaudiEplugControlActivity.this, handle, 2);
                    } else if (title.equals(getString(R.string.sys_dev_reroot))) {
                        if (dev != null && dev.is_online) { // 有信号才能重启
                            showRebootDialog(dev);
                        } else {
                            AlertToast.showAlert(SaudiEplugControlActivity.this,
                                    getString(R.string.sys_dev_offline));
                        }
                    } else if (title.equals(getString(R.string.more_menu_upgrade))) {
                        if (dev != null && dev.isUpgradeRead()) {
                            // The download callback handler comes from the list screen in use:
                            // group mode first, then phone-user mode, otherwise the plug list.
                            if (ConfigUtils.is_support_group) {
                                dev.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
                            } else if (isPhoneUser) {
                                dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                            } else {
                                dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                            }
                            dev.upInfo.download();
                            // The screen closes right after the download starts, so download
                            // callbacks go only to the list screen handler set above.
                            finish();
                        }
                    } else if (title.equals(getString(R.string.sys_settings_about))) {
                        Intent it = new Intent();
                        it.putExtra("handle", handle);
                        it.putExtra("is_v3_list", true);
                        it.setClass(SaudiEplugControlActivity.this, AppAboutActivity.class);
                        startActivity(it);
                    } else {
                        // Titles matching none of the entries above are handed back to
                        // CmtMsgManager, which added its own entries to this list in
                        // initRightMenu.
                        CmtMsgManager.getInstance(SaudiEplugControlActivity.this).setCmtMsgMenuItemSkipEv(SaudiEplugControlActivity.this, title.toString(), handle);
                    }
                }

            }
        });

    }

    private void showRebootDialog(DevInfo info) {
        CustomSlidDialog.msgDevRebootDialog(this, info.handle, MyUtils.formatSnShow(info.sn)).show();
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        siSaudiPowerOn = (SquareImageView) findViewById(R.id.si_saudi_power_on);
        siSaudiPowerOff = (SquareImageView) findViewById(R.id.si_saudi_power_off);
        tvSaudiState = (TextView) findViewById(R.id.tv_saudi_state);
        llSaudiPersonDetect = (LinearLayout) findViewById(R.id.ll_saudi_person_detect);
        imSaudiPersonDetect = (ImageView) findViewById(R.id.im_saudi_person_detect);
        tvSaudiPersonDetect = (TextView) findViewById(R.id.tv_saudi_person_detect);
        llSaudiEle = (LinearLayout) findViewById(R.id.ll_saudi_ele);
        llSaudiTimer = (LinearLayout) findViewById(R.id.ll_saudi_timer);
        tvCurRoomTemp = (TextView) findViewById(R.id.tv_room_temp);
        tvCurRoomTempUnit = (TextView) findViewById(R.id.tv_room_temp_unit);

        RelativeLayout rlSaudiPower = (RelativeLayout) findViewById(R.id.rl_saudi_power);

        setSubViewOnClickListener(rlSaudiPower);
        setSubViewOnClickListener(llSaudiPersonDetect);
        setSubViewOnClickListener(llSaudiEle);
        setSubViewOnClickListener(llSaudiTimer);

        // Highlight and dimmed colours used by setPersonDetectState, read once here.
        colorMainblue = getResources().getColor(R.color.main_blue);
        colorGray = getResources().getColor(R.color.light_black);
    }

    // 处理开关机按键
    public void onClickPower() {
        if (null != eplugOem) {
            // The flag flips before any device reply so the button redraws at once. The device
            // value is reloaded only when no command is pending.
            powerState = !powerState;
            Log.Activity.d("onClickPower----" + powerState);

            // 播放声音
            soundUtls.playSound(1);
            showPowerBtn(powerState);
            sendControlCmd();
        }
    }

    /** 发送开关命令 */
    private void sendControlCmd() {
        // Removing the pending runnable before reposting restarts the 600 ms window on each tap.
        // For example, three taps inside the window turn false into true, false, true, and only
        // one command carrying true is sent. Two quick taps still send one command, carrying the
        // original state.
        powerClickHandler.removeCallbacks(powerCtrl);
        powerClickHandler.postDelayed(powerCtrl, 600);
    }

    private void onClickPersonDetect() {
        // Ignored unless the device reports person-detection support.
        if (null != eplugOem && eplugOem.is_support_person_detect) {
            personState = !personState;
            setPersonDetectState(personState);
            // The person switch has its own handler and runnable, so its debounce window runs
            // independently of the power button's.
            personClickHandler.removeCallbacks(personCtrl);
            personClickHandler.postDelayed(personCtrl, 600);
        }
    }

    /** 获取上个activity传过来的数据 */
    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取上个activity传过来的数据
        getExtraData();

        setContentView(R.layout.page_saudi_eplug_control);

        // 初始化title
        setTitle(R.string.equipment_type_plug);
        setTitleVisibility(true);

        // Built before any device data is loaded; initRightMenu does its own lookup for that
        // reason.
        initRightMenu(); // 初始化右上角更多菜单选项

        // 初始化音效池
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        // Sound and vibration preferences are read here and again in onRestart, so changes made
        // while the screen was stopped take effect.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

        // Tapping the error status area closes the screen.
        setErrStausClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sound pool created in onCreate.
        soundUtls.release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart and onResume both refresh and check status, so a normal start does this twice.
        refreshData();
        checkEplugState(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshData();
        checkEplugState(0);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /** 刷新数据 */
    public void refreshData() {
        // A FAILED event lowers the count first and then calls this method, so the screen resyncs
        // once no command remains pending.
        if (clickBtnNum > 0) { // 如果处于按键状态，则等待按键状态消除后再刷新
            return;
        }

        // 单个主设备
        if (isPhoneUser)
            dev = CLib.DevLookup(handle);
        else {
            // For a non-phone user, the handle names a user account whose master device is taken.
            // If no user is found, dev keeps its previous value.
            UserInfo ui = UserManager.sharedUserManager().findUserByHandle(handle);
            if (null != ui) {
                dev = ui.getMasterDeviceInfo();
            }
        }

        // Fetched on every refresh whether or not dev was found. A null result leaves the view and
        // the local flags untouched.
        eplugOem = WunengSaudiDev.getEplugOEMInfo(isPhoneUser, handle);
        if (null != eplugOem) {
            Log.Activity.d("eplugOem.onoff = " + eplugOem.onoff);
            Log.Activity.d("eplugOem.is_support_person_detect = " + eplugOem.is_support_person_detect); // 人体感应开关
            Log.Activity.d("eplugOem.person_detect_enable = " + eplugOem.person_detect_enable); // 人体感应当前状态

            // 初始化Activity视图
            initView();
        }

        // Runs even when eplugOem is null, so the temperature unit and the timer text still
        // update.
        setTempTimerInfo();
    }

    private void setTempTimerInfo() {
        // The unit label is set unconditionally. The number appears only when eplugOem exists,
        // converted by getDisplayTemp from room_temp.
        String unitStr = MyUtils.getTempUintString(this);
        tvCurRoomTempUnit.setText(unitStr);

        if (null != eplugOem) {
            int curTemp = MyUtils.getDisplayTemp(this, eplugOem.room_temp);
            tvCurRoomTemp.setText(String.valueOf(curTemp));
        }
        if (null != dev && dev.com_udp_info != null) { // 定时器数据设置
            String timerInfo = dev.com_udp_info.getTimerNextAction(this, dev);
            if (TextUtils.isEmpty(timerInfo)) {
                // INVISIBLE rather than GONE keeps the label's layout space when there is no
                // upcoming timer action.
                tvSaudiState.setVisibility(View.INVISIBLE);
            } else {
                tvSaudiState.setVisibility(View.VISIBLE);
                tvSaudiState.setText(timerInfo);
            }
        }

    }

    // 初始化
    private void initView() {
        // 标题设置
        String devName = dev != null ? dev.getShowNickorName() : getString(R.string.equipment_type_plug);
        setTitle(devName);

        // checkSetState must run before drawing so the buttons show the device's values rather
        // than the last local toggle.
        if (null != eplugOem) {
            // 检查开关当前状况
            checkSetState();
            showPowerBtn(powerState);

            // 设置人体感应模块的显示状态
            setPersonDetectState(personState);
        }
    }

    // 设置人体感应模块的显示状态：开启时高亮，关闭时置灰
    private void setPersonDetectState(boolean isShown) {
        if (isShown) {
            imSaudiPersonDetect.setColorFilter(colorMainblue);
            tvSaudiPersonDetect.setTextColor(colorMainblue);
        } else {
            imSaudiPersonDetect.setColorFilter(colorGray);
            tvSaudiPersonDetect.setTextColor(colorGray);
        }
    }

    /** 检查当前开关状态 */
    private void checkEplugState(int event) {
        // onStart and onResume pass event 0, while CallbackHandler passes the actual login event.
        checkStatus(event, handle, dev);
    }

    // 监听当前开关命令的状况
    @Override
    public void CallbackHandler(int event, int handle, int arg2) {
        // The handle parameter shadows the field, so this.handle is used wherever the activity's
        // own device is meant.
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, handle, arg2));
        super.CallbackHandler(event, handle, arg2);
        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                refreshData();
                // Every login-state event refreshes the screen, but the status check runs only for
                // events about this activity's handle.
                if (handle == this.handle) {
                    checkEplugState(event);
                }
                break;
            // Environment changes redraw only the temperature and timer text, without touching
            // power or person-detection state.
            case CLib.UE_ENV_MON_MODIFY:
                setTempTimerInfo();
                break;
            // OK and FAILED events are not matched to a specific command. Each lowers the shared
            // count by one, never below zero.
            case CLib.SAE_COMMON_CTRL_OK: // 设备控制成功
                if (clickBtnNum > 0)
                    clickBtnNum--;
                break;
            case CLib.SAE_COMMON_CTRL_FAILED: // 设备控制失败
                if (clickBtnNum > 0)
                    clickBtnNum--;
                AlertToast.showAlert(this, getString(R.string.common_fail));
                // After a failure the flags are reloaded from device data, undoing the local
                // toggle once no other command is pending.
                refreshData();
                break;
            default:
                break;
        }
    }

    // 从设备数据同步开关机和人体感应状态
    private void checkSetState() {
        // Overwrites any local toggle. It is reached only through refreshData, which returns early
        // while a command is pending.
        powerState = eplugOem.onoff;
        personState = eplugOem.person_detect_enable;
    }
}
