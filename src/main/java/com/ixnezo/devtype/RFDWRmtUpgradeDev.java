/*
 * Describes the RF remote-controller upgrade device kind for the app's device lists. It supplies
 * fixed icon, string and color resources and fixed capability answers, plus status text and color
 * derived from the DevInfo flags. A device reads as online only when is_login and is_online hold
 * and obj_status equals Obj.BMS_BIND_ONLINE, and getDevDescColor checks the global network state
 * before that. Tapping an item shows the status text as an alert rather than opening a control
 * page.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 远程控制器 RF模块 升级用
 */

public class RFDWRmtUpgradeDev extends RFSlaveDev {

    public RFDWRmtUpgradeDev(int[] dev_sub_type, ArrayList<String> phone_list) {
        super(dev_sub_type, phone_list);

    }

    public RFDWRmtUpgradeDev(int[] dev_fature, int[][] dev_key, ArrayList<String> dev_key_names) {
        super(dev_fature, dev_key, dev_key_names);
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.lede_rmt_ctrl_ic;
    }
    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_REMOTE;
    }
    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_remote;
    }
    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_remote1;
    }
    @Override
    public int getGroupTitleRid() {
        return R.string.remote_control;
    }
    @Override
    public int getGroupNameRid() {
        return R.string.remote_control;
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        // All three conditions must hold; e.g. a device that is logged in and online but has any
        // other obj_status still reads as offline.
        if (dev.is_login && dev.is_online && dev.obj_status == Obj.BMS_BIND_ONLINE) {
            return context.getString(R.string.sys_dev_state_online);
        } else {
            return context.getString(R.string.sys_dev_state_offline);
        }
    }

    @Override
    public int getDevDescColor(Context context, DevInfo dev) {
        Resources res = context.getResources();

        // Checked before the device flags, so with networking disabled the warning color is used
        // even for a device whose flags say online.
        if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED) { //离线
            return res.getColor(R.color.air_plug_list_statu_warn);
        }

        if (dev.is_login && dev.is_online && dev.obj_status == Obj.BMS_BIND_ONLINE) {
            return res.getColor(R.color.green);
        } else {
            return res.getColor(R.color.air_plug_list_statu_warn);
        }
    }
    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_blue);
    }
    @Override
    public int getPowerStat(DevInfo dev_info) {
        // Always reports on, whatever dev_info holds, while setPower below refuses any change.
        return POWER_SWITCH_STAT_ON;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_NOT_SUPPORT;
    }

    @Override
    public boolean isDevOpen(DevInfo dev_info) {
        // Open just mirrors isDevOnline; a null dev_info yields false.
        return (dev_info != null && dev_info.isDevOnline());
    }

    @Override
    public boolean setDevOpen(DevInfo dev_info, boolean open) {
        // Sends no command and ignores open: the result is only whether the device is online.
        return (dev_info != null && dev_info.isDevOnline());
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_remote;
    }

    @Override
    public boolean setPower(DevInfo dev_info, boolean power) {
        return false;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_NONE;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_MINI_APPLIANCE;
    }

    /**
     * Does nothing, so this kind has no control page; taps are handled by itemClickAction instead.
     */
    @Override
    public void gotoControlPage(BaseActivity act, Bundle bundle) {

    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.rf_rmt_ctrl_upgrade_ic;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev_info, Bundle bundle) {
        // Returns false without navigating, even though isSupportGroup reports true.
        return false;
    }

    @Override
    public boolean itemClickAction(Activity act, DevInfo dev) {
        // The activity doubles as the Context for the status text, so the alert shows the same
        // online or offline string as the list row.
        AlertToast.showAlert(act, getDevDescText(act, dev));
        // Returns true whatever the device state is.
        return true;
    }
}
