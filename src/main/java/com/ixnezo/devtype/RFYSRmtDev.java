/*
 * Describes an RF remote-control slave that has no state the app can control. Power always reads
 * ON, and "open" simply means the device is online. `setPower` and group control report failure,
 * and the control page does nothing. A tap shows the status text as a toast unless the status
 * string says the device is unbound.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 射频遥控器
 *
 */
public class RFYSRmtDev extends RFSlaveDev {

    public RFYSRmtDev(int[] appli_type, int[][] lnk, ArrayList<String> sn_pres) {
        super(appli_type, lnk, sn_pres);
    }

    public RFYSRmtDev(int[] appli_type, ArrayList<String> sn_pres) {
        super(appli_type, sn_pres);
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_MINI_APPLIANCE;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_REMOTE;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.remote_control;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.remote_control;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_remote;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.lede_rmt_ctrl_ic;
    }

    @Override
    public int getDevIconNewRid(){
        return R.drawable.dev_icon_remote;
    }

    @Override
    public int getDevBigIconNewRid(){
        return R.drawable.dev_icon_remote1;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.rf_rmt_ctrl_upgrade_ic;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_NOT_SUPPORT;
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_blue);
    }

    /**
     * 遥控器只检查从设备及其设备信息是否存在
     */
    @Override
    protected boolean slaveDataIsValid(int hdl) {
        // The data counts as valid as soon as the slave and its `dev_info` exist; no `rfdev`
        // private data is required for this type.
        Slave slave = (Slave) UserManager.getObjByHandle(hdl,
                Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return slave != null && slave.dev_info != null;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        return POWER_SWITCH_STAT_ON;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        // Any non-null base text is kept; otherwise the device is always described as online.
        String desc = super.getDevDescText(ctx, dev);
        if (desc == null) {
            desc = ctx.getString(R.string.sys_dev_state_online);
        }
        return desc;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // The device counts as open exactly when it is online.
        boolean en = false;
        if (dev != null && dev.isDevOnline()) {
            en = true;
        }
        return en;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean on_off) {
        boolean res;
        // No command is sent; the call reports success whenever the device is online and failure
        // otherwise.
        if (dev != null && dev.isDevOnline()) {
            res = true;
        } else {
            res = false;
        }
        return res;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on_off) {
        return false;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bd) {
        return false;
    }

    @Override
    public boolean itemClickAction(Activity ctx, DevInfo dev) {
        boolean ret = false;
        // The status is matched against the localized unbound string. In that case false is
        // returned and no toast is shown; any other status is shown as a toast and counts as
        // handled.
        String desc = getSlaveStatuString(ctx, dev);
        if (desc != null && desc.equals(ctx.getString(R.string.rf_unbind_dev))) {
            ret = false;
        } else {
            AlertToast.showAlert(ctx, getDevDescText(ctx, dev));
            ret = true;
        }
        return ret;
    }

    /**
     * Intentionally empty, so requests to open a control page do nothing for this type.
     */
    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bd) {
    }
}
