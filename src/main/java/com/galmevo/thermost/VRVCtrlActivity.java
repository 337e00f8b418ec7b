/*
 * Drives a thermostat control panel for one device or a group of devices, using CLib device state
 * looked up by handle. initOrRefreshDevData fills the shared fields dev, udpInfo and thermostInfo,
 * and refreshUI redraws the panel from them on each UE_INFO_MODIFY callback. Each user action
 * first changes the cached KxmThermost, then sends a CLib.ClKxmTherCtrl command, and then redraws
 * only the affected parts of the panel. The click handlers and refresh methods read thermostInfo
 * and udpInfo directly, so they must run only after device data has loaded.
 */
package com.galmevo.thermost;

import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

public class VRVCtrlActivity extends WuKongActivity {

    private KxmThermost thermostInfo;
    private CommUdpInfo udpInfo;
    private DevInfo dev;

    /**
     * Each row holds a pair of colour ints for one panel state and is passed to setPanelAnimColors
     * in onViewCreated. The row order must match the COLOR_IDX_* constants below, because those
     * constants are used as indexes into this array.
     */
    private int[][] mColors = {{-5832812, -13057537},// 关机
            {-13483054, -11289103},// 制冷
            {-278864, -504487},// 风暖
            {-20897, -27197},// 水暖
            {-41949, -11823}};// 制热

    private final int COLOR_IDX_OFF = 0;// 关机
    private final int COLOR_IDX_COLD = 1;// 制冷
    private final int COLOR_IDX_HOT_F = 2;// 风暖
    private final int COLOR_IDX_HOT_W = 3;// 水暖
    private final int COLOR_IDX_HOT_WF = 4;// 制热
    
    /**
     * These are positions in mDispPanelModes as built by getModeChild. getModeChild fills slots 1
     * and 2 with literal indexes, so these values must stay in step with it.
     */
    private final int IDX_CHILD_LOCK = 0;// 童锁项
    private final int IDX_SAVE_POWER = 1;// 节能项
    private final int IDX_WIND_SPEED = 2;// 风速项

    /**
     * getModeSpeedLevel also returns 4 for any fan speed outside 1–4, so unknown speeds show the
     * same image as no wind.
     */
    protected final int LEVEL_SPEED_NO_WIND = 4;// 无风时风速图片的等级
    
    @Override
    protected void CallbackHandler(int msg, int arg1, int arg2) {
        switch (msg) {
            case CLib.UE_INFO_MODIFY:
                // The panel is redrawn only when refreshing is allowed and data has loaded.
                // checkStatus still runs on every update, even when dev is null.
                if (isRefreshEnable() && initOrRefreshDevData()) {
                    refreshUI();
                }
                checkStatus(msg, arg1, dev);
                break;
            case CLib.SAE_AIR_CTRL_FAILED:
                // Both failure codes show the same toast.
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
                break;
            case CLib.SAE_CTRL_LED_FAILED:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
                break;
        }
    }

    @Override
    protected String getModeString(int modeId) {
        String mode0 = getString(R.string.thermost_panel_cold);
        switch (modeId) {
            case 1:
                mode0 = getString(R.string.thermost_panel_cold);
                break;
            case 2:
                mode0 = getString(R.string.thermost_panel_fan_hot);
                break;
            case 3:
                mode0 = getString(R.string.thermost_panel_water_hot);
                break;
            case 4:
                mode0 = getString(R.string.thermost_panel_hot);
                break;
        }
        return mode0;
    }

    protected void onClickSpeed() {
        // Fan speed cycles 1→2→3→4→1, and any other value is simply incremented, so 0 becomes 1.
        // Command 4 carries the new speed.
        if (thermostInfo.fan_speed == 4) {
            thermostInfo.fan_speed = 1;
        } else {
            thermostInfo.fan_speed++;
        }
        // With no group handles, only this device is controlled. Otherwise the same command goes
        // to each group member, and every command sender below follows this pattern.
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            CLib.ClKxmTherCtrl(handle, (byte) 4, thermostInfo.fan_speed);
        } else {
            for (int i : mGroupHandles) {
                CLib.ClKxmTherCtrl(i, (byte) 4, thermostInfo.fan_speed);
            }
        }
        refreshExtraMode();
        userClickSendCmdEvent();
    }

    @Override
    protected boolean sendWheelChangeValue(int value) {
        // The new value is compared with the clamped temperature, so nothing is sent when it is
        // unchanged. The method returns whether a command went out.
        int tmpSetTemp = getTmcTemp();
        boolean sendFlag = false;
        if (tmpSetTemp != value) {
            thermostInfo.setting_temp = (byte) value;
            // Clearing the local energy-saving flag stops refreshCurTemp from forcing 28 or 16
            // over the value the user just chose.
            thermostInfo.energy_cons = false;
            if (MyUtils.isArrayEmpty(mGroupHandles)) {
                CLib.ClKxmTherCtrl(handle, (byte) 3, thermostInfo.setting_temp);
            } else {
                for (int i : mGroupHandles) {
                    CLib.ClKxmTherCtrl(i, (byte) 3, thermostInfo.setting_temp);
                }
            }
            userClickSendCmdEvent();
            // The number is shown only while the device is on. When it is off, the panel keeps
            // showing the power-down text.
            if (thermostInfo.onoff) {
                setDispContentTxt(""+MyUtils.getDisplayTemp(this, getTmcTemp()), 5);
                refreshExtraMode();
            }
            sendFlag = true;
        }
        return sendFlag;
    }

    @Override
    protected int getTmcTemp() {
        int settingTemp = 5;
        // Values outside 5–35 fall back to 5. For example, a setting of 40 yields 5 and a setting
        // of 22 yields 22.
        if (thermostInfo.setting_temp >= 5 && thermostInfo.setting_temp <= 35) {
            settingTemp = thermostInfo.setting_temp;
        }
        return settingTemp;
    }

    @Override
    protected TempCtrlPanelActivity.GridItemData buildGridData(int idx) {
        return new MyGridViewData(idx);
    }

    @Override
    protected void gridItemClick(int idx) {
        // Returns early when clickInTime(300L) reports a click inside that window.
        if (AppTimerManager.clickInTime(300L)) {
            return;
        }
        if (dev == null || !dev.is_online) {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
            return;
        }
        if (thermostInfo == null) {
            CLib.showRSErro(getBaseContext(), dev.last_err);
            return;
        }

        // The power item plays sound 3 when switching on and sound 2 when switching off. Every
        // other item plays sound 1.
        if (idx == 1) {
            if (!thermostInfo.onoff) {
                soundUtls.playSound(3);
            } else {
                soundUtls.playSound(2);
            }
        } else {
            soundUtls.playSound(1);
        }

        // Grid positions are 0 timer on/off, 1 power, 2 energy saving, 3 timer page, 4 mode and 5
        // fan speed.
        switch (idx) {
            case 0:
                onClickTimerOnOff();
                break;
            case 1:
                onClickPower();
                break;
            case 2:
                onClickPowerSave();
                break;
            case 3:
                onClickTimer();
                break;
            case 4:
                onClickMode();
                break;
            case 5:
                onClickSpeed();
                break;
        }
    }

    @Override
    protected void initWheelParam(HorizontalWheelView view) {
        // 温度范围 5~35
        String[] tempValues = new String[31];
        String tempUnit = MyUtils.getTempUintString(this);
        for (int i = 0; i < tempValues.length; i++) {
            tempValues[i] = MyUtils.getDisplayTemp(this, i + 5) + tempUnit;
        }
        view.setMaxValue(tempValues.length - 1);
        view.setValue(getTmcTemp() - 5);
        view.setWrapSelectorWheel(false);
        view.setDisplayedValues(tempValues);
        view.setUnableTextColor(mWheelUnabledColor);
        view.setNormalTextColor(mDispPanelBackgroudColor);
        view.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(HorizontalWheelView view, int value) {
                onTempValueChanged(value + 5, true);
            }
        });
        view.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {
            @Override
            public void onValueChange(HorizontalWheelView view, int oldVal, int newVal) {
                onTempValueChanged(newVal + 5, false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) {
            // Releases the sound pool created in onViewCreated.
            soundUtls.release();
        }
    }

    protected void onClickPower() {
        // The state is toggled locally before sending, so the redraw shows the requested state at
        // once. Command 1 sends 1 for on and 0 for off.
        thermostInfo.onoff = !thermostInfo.onoff;
        byte onoff = (byte) (thermostInfo.onoff ? 1 : 0);
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            CLib.ClKxmTherCtrl(dev.handle, (byte) 1, onoff);
        } else {
            for (int i : mGroupHandles) {
                CLib.ClKxmTherCtrl(i, (byte) 1, onoff);
            }
        }

        // On devices that support shortcut on/off timers, a pending countdown is cleared after a
        // manual toggle.
        if (udpInfo.is_support_public_shortcuts_onoff) {
            clearCutDownTime(udpInfo.shortcuts_onoff);
        }

        refreshUI();
        userClickSendCmdEvent();
    }

    protected void onClickPowerSave() {
        thermostInfo.energy_cons = !thermostInfo.energy_cons;
        // Turning energy saving on sets the local set point to 28 in mode 1 and to 16 in any other
        // mode, so mode 4 gives 16. Turning it off leaves setting_temp unchanged. Only the flag is
        // sent, with command 5; the temperature itself is not sent.
        if (thermostInfo.energy_cons) {
            if (thermostInfo.mode == 1) {
                thermostInfo.setting_temp = 28;
            } else {
                thermostInfo.setting_temp = 16;
            }
        }
        byte onoff = (byte) (thermostInfo.energy_cons ? 1 : 0);
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            CLib.ClKxmTherCtrl(dev.handle, (byte) 5, onoff);
        } else {
            for (int i : mGroupHandles) {
                CLib.ClKxmTherCtrl(i, (byte) 5, onoff);
            }
        }

        refreshCurTemp();

        refreshExtraMode();

        userClickSendCmdEvent();
    }

    protected void onClickMode() {
        // Mode cycles 4→1→3→2→4, the same order as the mode lists in the schedule screens. Any
        // other value is incremented, so 0 becomes 1. Command 2 carries the mode.
        if (thermostInfo.mode == 4) {
            thermostInfo.mode = 1;
        } else if (thermostInfo.mode == 1) {
            thermostInfo.mode = 3;
        } else if (thermostInfo.mode == 3) {
            thermostInfo.mode = 2;
        } else if (thermostInfo.mode == 2) {
            thermostInfo.mode = 4;
        } else {
            thermostInfo.mode++;
        }
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            CLib.ClKxmTherCtrl(dev.handle, (byte) 2, thermostInfo.mode);
        } else {
            for (int i : mGroupHandles) {
                CLib.ClKxmTherCtrl(i, (byte) 2, thermostInfo.mode);
            }
        }

        refreshCurTemp();
        refreshCurMode();
        userClickSendCmdEvent();
    }

    protected void onClickTimerOnOff() {
        if (udpInfo.is_support_public_shortcuts_onoff && udpInfo.shortcuts_onoff != null) {
            // Passes the opposite of the current power state, the state the shortcut timer will
            // apply. The grid icon for item 0 is chosen the same way.
            clickTime(!thermostInfo.onoff, udpInfo.shortcuts_onoff);
        } else {
            AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
        }
    }

    protected void onClickTimer() {
        // The timer page takes a single handle, so groups get a not-supported toast instead.
        if (!MyUtils.isArrayEmpty(mGroupHandles)) {
            AlertToast.showAlert(this, getString(R.string.group_operate_not_support));
        } else {
            UIHelper.showTimerPage(this, handle);
        }
    }

    @Override
    protected DispPanelMode[] getModeChild() {
        // Builds three indicators at the IDX_* positions. The child-lock image is set only when
        // ConfigUtils.is_support_child_lock is true. The speed indicator starts at the no-wind
        // level.
        mDispPanelModes = new DispPanelMode[3];

        ImageViewMode imageViewMode = buildImageViewMode();
        if (ConfigUtils.is_support_child_lock) {
            imageViewMode.setImageResource(R.drawable.level_list_wukong_mode_childclock);
            imageViewMode.setImageLevel(0);
        }
        mDispPanelModes[IDX_CHILD_LOCK] = imageViewMode;
        ImageViewMode imageViewMode1 = buildImageViewMode();
        imageViewMode1.setImageResource(R.drawable.tcm_mode_power_saving);
        mDispPanelModes[1] = imageViewMode1;
        ImageViewMode imageViewMode2 = buildImageViewMode();
        imageViewMode2.setImageResource(R.drawable.level_list_wukong_mode_speed);
        imageViewMode2.setImageLevel(LEVEL_SPEED_NO_WIND);
        mDispPanelModes[2] = imageViewMode2;
        return mDispPanelModes;
    }

    @Override
    protected boolean initOrRefreshDevData() {
        // The fields are updated only when the device is logged in, online and has device_info.
        // Otherwise the earlier values remain, so this still returns true after an earlier
        // successful load even if the device has since gone offline.
        DevInfo tmpDev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (tmpDev != null) {
            dev = tmpDev;
            if (dev != null && dev.is_login && dev.is_online) {
                if (dev.com_udp_info != null && dev.com_udp_info.device_info != null) {
                    udpInfo = dev.com_udp_info;
                    thermostInfo = (KxmThermost) dev.com_udp_info.device_info;
                }
            }
        }
        return thermostInfo != null;
    }

    @Override
    protected void onViewCreated() {
        setGridViewScrollEnable(true);
        // A group title, when present, overrides showTitle and is always displayed.
        if (TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(showTitle);
        } else {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }
        setStatusErrFullScreenEnabled(true);

        setPanelAnimColors(mColors);

        setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The sound pool is created here and released in onDestroy. Sound and vibration follow the
        // ConfigUtils settings.
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
    }

    @Override
    protected boolean isNeedShowWheel() {
        return true;
    }

    @Override
    protected void refreshUI() {
        // refreshCurTemp needs mWheelView, and refreshExtraMode needs mDispPanelModes from
        // getModeChild, so both must exist before this runs. The grid is notified last so item
        // colours and icons pick up the new state.
        refreshAttr();
        refreshCurTemp();
        refreshCurMode();
        refreshTimer();
        refreshExtraMode();

        mMyGridViewAdapter.notifyDataSetChanged();
    }

    private void refreshTimer() {
        // 定时开关
        refreshShortCutTimer(thermostInfo.onoff, udpInfo.shortcuts_onoff);
    }

    private void refreshExtraMode() {
        mDispPanelModes[IDX_WIND_SPEED].setImageLevel(getModeSpeedLevel(thermostInfo.fan_speed));

        // A child_lock_value of 0 or 1 gives level 0, and any other value gives level 1. The
        // indicator is enabled for any non-zero value, so 0 gives level 0 disabled, 1 gives level
        // 0 enabled, and 2 gives level 1 enabled.
        if(udpInfo.child_lock_value != 0 && udpInfo.child_lock_value != 1){
            mDispPanelModes[IDX_CHILD_LOCK].setImageLevel(1);
        }else{
            mDispPanelModes[IDX_CHILD_LOCK].setImageLevel(0);
        }

        mDispPanelModes[IDX_CHILD_LOCK].setPanelModeEnable(udpInfo.child_lock_value != 0);
        mDispPanelModes[IDX_SAVE_POWER].setPanelModeEnable(thermostInfo.energy_cons);
        // The fan-speed indicator is active only while the device is on.
        mDispPanelModes[IDX_WIND_SPEED].setPanelModeEnable(thermostInfo.onoff);
    }

    private void refreshCurMode() {
        // When on, the mode label goes to slot 7 and the colour follows the mode. When off, colour
        // row 0 is used. Rotation and animation visibility follow the power state.
        if (thermostInfo.onoff) {
            setDispContentTxt(getModeString(thermostInfo.mode), 7);
            startPanelTransAnim(getModeColorsIdx(thermostInfo.mode));
        } else {
            startPanelTransAnim(COLOR_IDX_OFF);
        }
        startPanelRotateAnim(thermostInfo.onoff);
        setAnimShown(thermostInfo.onoff);
    }

    @Override
    protected int getModeColorsIdx(int mode) {
        // Mode 1 and any unknown mode use the cold colours.
        int idx = COLOR_IDX_COLD;
        switch (mode) {
            case 2:
                idx = COLOR_IDX_HOT_F;
                break;
            case 3:
                idx = COLOR_IDX_HOT_W;
                break;
            case 4:
                idx = COLOR_IDX_HOT_WF;
                break;
        }
        return idx;
    }

    @Override
    protected int getModeSpeedLevel(int mode) {
        // Receives fan_speed from refreshExtraMode. Speeds 1–3 map to levels 1–3, speed 4 maps to
        // level 0, and anything else maps to level 4.
        int idx = 4;
        switch (mode) {
            case 1:
                idx = 1;
                break;
            case 2:
                idx = 2;
                break;
            case 3:
                idx = 3;
                break;
            case 4:
                idx = 0;
                break;
        }
        return idx;
    }

    private void refreshCurTemp() {
        int i = getTmcTemp();
        // Energy saving overrides the set point with the same 28 or 16 used in onClickPowerSave.
        // For example, mode 2 with saving on shows 16 and scrolls the wheel to index 11.
        if (thermostInfo.energy_cons) {
            if (thermostInfo.mode == 1) {
                i = 28;
            } else {
                i = 16;
            }
        }

        if (thermostInfo.onoff) {
            setDispContentTxt(""+MyUtils.getDisplayTemp(this, i), 5);
        } else {
            setDispContentTxt(getString(R.string.v3_board_power_down), 5);
        }
        setDispContentTxt(MyUtils.getTempUintString(this), 6);

        setDispCenterTxtOnly(thermostInfo.onoff);
        // The wheel is moved even while off, but it is disabled then.
        mWheelView.scrollChangeValue(i - 5);
        mWheelView.setEnabled(thermostInfo.onoff);
    }

    private void refreshAttr() {
        setDispOnlyOneTopLayout(true);
        // Room temperature goes to slot 2 together with its unit.
        setDispContentTxt(MyUtils.getDisplayTemp(this, thermostInfo.room_temp)+MyUtils.getTempUintString(this), 2);
    }

    /**
     * Supplies colour, icon and enabled state for one grid position. The colour is derived from
     * isEnabled, so a disabled item is also drawn greyed.
     */
    private class MyGridViewData implements GridItemData {
        int idx;

        public MyGridViewData(int idx) {
            this.idx = idx;
        }

        public int getColor() {
            return this.isEnabled() ? mDispPanelBackgroudColor : mGridItemUnabledColor;
        }

        public Object getContent() {
            Object iconObj;
            switch (idx) {
                case 0:
                    // Shows the off-icon while the device is on and the on-icon while it is off.
                    // Indexes outside 0–5 get a string instead of a drawable id.
                    iconObj = thermostInfo.onoff ? R.drawable.tcm_ctrl_timer_off : R.drawable.tcm_ctrl_timer_on;
                    break;
                case 1:
                    iconObj = R.drawable.tcm_ctrl_power;
                    break;
                case 2:
                    iconObj = R.drawable.tcm_ctrl_power_saving;
                    break;
                case 3:
                    iconObj = R.drawable.tcm_ctrl_timer;
                    break;
                case 4:
                    iconObj = R.drawable.tcm_ctrl_mode;
                    break;
                case 5:
                    iconObj = R.drawable.tcm_ctrl_speed;
                    break;
                default:
                    iconObj = "Unkown";
            }
            return iconObj;
        }

        public boolean isEnabled() {
            boolean isEnable;
            // Item 0 needs shortcut support, power and the timer page are always enabled, and
            // energy saving, mode and speed are enabled only while the device is on.
            if (idx == 0) {
                isEnable = udpInfo.is_support_public_shortcuts_onoff;
            } else if (idx == 3 || idx == 1) {
                isEnable = true;
            } else {
                isEnable = thermostInfo.onoff;
            }

            return isEnable;
        }
    }

}
