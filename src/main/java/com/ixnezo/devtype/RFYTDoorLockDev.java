/*
 * Describes an RF door-lock slave. Its state is read from `RFDoorLockInfo` only when the slave's
 * RF type matches this lock. The list description combines the armed/disarmed guard state with the
 * door open/closed state, and "open" in the on/off sense means the guard is armed. Arming and
 * disarming go through `ClRFDoorLockCtrl`. Separate activities serve group control, the control
 * page and history.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.youtai.YtLockControlActivity;
import com.galmevo.rf.lock.youtai.YtLockTabActivity;

import java.util.ArrayList;

public class RFYTDoorLockDev extends RFSlaveDev {

    public RFYTDoorLockDev(int[] appli_type, int[][] lnk, ArrayList<String> sn_pres) {
        super(appli_type, lnk, sn_pres);
    }

    public RFYTDoorLockDev(int[] appli_type, ArrayList<String> sn_pres) {
        super(appli_type, sn_pres);
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_SECURITY;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_YT_DOORLOCK;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_yt_lock;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_yt_lock;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_yt_doorlock;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_yt_gate_lock;
    }

    @Override
    public int getDevIconNewRid(){
        return R.drawable.dev_icon_yt_doorlock;
    }

    @Override
    public int getDevBigIconNewRid(){
        return R.drawable.dev_icon_yt_doorlock1;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_door;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_DEFENCE;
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
        return ctx.getResources().getColor(R.color.main_color);
    }

    private RFDoorLockState getDoorLockState(Slave slave) {
        // The `dev_type` check runs before the cast, so private data belonging to another RF type
        // is never cast to `RFDoorLockInfo`. The result is `null` when the type does not match or
        // no stat is present.
        if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_type == RFDevStatu.D_T_YT_DOOR_LOCK) {
            RFDoorLockInfo info = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
            if (info != null && info.stat != null)
                return info.stat;
        }
        return null;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        return POWER_SWITCH_STAT_ON;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        String desc = super.getDevDescText(ctx, dev);
        if (desc == null) {
            // A missing lock state shows the offline string here, not the online string.
            final RFDoorLockState stat = getDoorLockState((Slave) UserManager.getObjByHandle(dev.handle,
                    Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser()));
            if (stat != null) {
                // For example, guard armed and door closed gives the `guard_open` text, four
                // spaces, then the `gatelock_close_state` text.
                final StringBuffer sb = new StringBuffer();
                if (stat.is_guard) {
                    sb.append(ctx.getString(R.string.guard_open));
                } else {
                    sb.append(ctx.getString(R.string.guard_close));
                }
                if (stat.is_door_open) {
                    sb.append("    ").append(ctx.getString(R.string.gatelock_open_state));
                } else {
                    sb.append("    ").append(ctx.getString(R.string.gatelock_close_state));
                }
                desc = sb.toString();
            } else {
                desc = ctx.getString(R.string.sys_dev_state_offline);
            }
        }
        return desc;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        boolean is_open = false;
        if (dev != null && dev.isDevOnline()) {
            final RFDoorLockState stat = getDoorLockState((Slave) UserManager.getObjByHandle(dev.handle,
                    Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser()));
            if (stat != null) {
                // The value reflects the guard (arming) state, not whether the door itself is
                // open.
                is_open = stat.is_guard;
            }
        }
        return is_open;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean on_off) {
        boolean ret = false;
        // Because of short-circuiting, the command is sent only for an online device. The second
        // and third bytes are passed as 0 and 2, with `on_off` as the value, and true is returned
        // only on `RS_OK`.
        if (dev != null && dev.isDevOnline() && CLib.ClRFDoorLockCtrl(dev.handle, (byte) 0, (byte) 2, on_off) == CLib.RS_OK)
            ret = true;
        return ret;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on_off) {
        // Power control is not supported for the lock, so this always reports failure.
        return false;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bd) {
        // Always opens the lock control activity for group control and reports the request as
        // handled.
        Class<?> target = YtLockControlActivity.class;
        gotoSpecificPage(activity, bd, target);
        return true;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bd) {
        // The single-device control page is opened through `UIHelper` rather than a direct
        // `Intent`.
        UIHelper.showYtlockControlPage(activity, bd);
    }

    @Override
    public Class<?> getHistoryActivity() {
        // The history screen is the lock's tab activity.
        return YtLockTabActivity.class;
    }


}
