/*
 * Describes an RF slave device whose private data is a CommDetector. getState finds the Slave by
 * the DevInfo handle and returns the detector only when dev_type is D_T_HMCO. That single lookup
 * feeds the description colour, the description text, the alarm level and the battery check. A
 * missing detector or stat shows as the offline text and the warning colour. The control page is
 * SensorTab, opened with history hidden and only the handle forwarded.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

public class RFCoSensorDev extends RFSlaveDev {


    public RFCoSensorDev(int[] relatedNewDids, ArrayList<String> names) {
        super(relatedNewDids, names);
    }

    @Override
    public boolean setDevOpen(DevInfo info, boolean open) {
        return info != null && info.isDevOnline();
    }

    @Override
    public boolean isDevOpen(DevInfo info) {
        return info != null && info.isDevOnline();
    }

    public RFCoSensorDev(int baseDid[], int[][] relatedNewDids, ArrayList<String> names) {
        super(baseDid, relatedNewDids, names);
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_TRIGGER;
    }

    /**
     * info must be non-null because its handle is read directly. The method returns null for any
     * slave whose dev_type is not D_T_HMCO.
     */
    private CommDetector getState(DevInfo info) {
        Slave s = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(
                CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        CommDetector state = null;
        if (s != null && s.rfdev != null && s.rfdev.dev_priv_data != null
                && s.rfdev.dev_type == RFDevStatu.D_T_HMCO) {
            state = (CommDetector) s.rfdev.dev_priv_data;
        }
        return state;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_SECURITY;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_co1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_co_sensor;
    }

    @Override
    public int getPowerStat(DevInfo info) {
        return POWER_SWITCH_STAT_ON;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_CO;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_co;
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
    public int getGroupIconRid() {
        return R.drawable.group_icon_co;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_smart_co_sensor;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_smart_co_sensor;
    }

    @Override
    public boolean setPower(DevInfo info, boolean bPower) {
        return false;
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo info) {
        CommDetector s = getState(info);
        if (s == null) {
            return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        return super.getDevDescColor(ctx, info);
    }

    @Override
    public String getDevDescText(Context context, DevInfo info) {

        String txt = super.getDevDescText(context, info);
        if (txt == null) {
            CommDetector s = getState(info);
            // The text depends only on the detector stat, not on info.is_online. A paused alarm
            // shows the pause text; otherwise the online text is shown.
            if (s != null && s.stat != null) {
                StringBuffer str = new StringBuffer();
                if (s.stat.is_pause_alarm) {
                    str.append(context.getString(R.string.guard_desp_pause));
                } else {
                    str.append(context.getString(R.string.sys_dev_state_online));
                }
                txt = str.toString();
            } else {
                txt = context.getString(R.string.sys_dev_state_offline);
            }
        }
        return txt;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_cosensor;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    /**
     * Returns 3 for an active alarm that is not paused, 1 for a low battery and 0 otherwise. A
     * paused alarm falls through to the battery test. For example, an alarm that is paused with
     * battery 10 gives 1. Battery 103 or 1 to 14 counts as low.
     */
    @Override
    public int hasAlarm(DevInfo info) {
        int ret = 0;
        CommDetector cm = getState(info);
        if (cm != null && cm.stat != null && info.obj_status == Obj.BMS_BIND_ONLINE) {
            if (cm.stat.is_alarm && !cm.stat.is_pause_alarm) {
                ret = 3;
            } else if (cm.stat.abc_battery == 103 || (cm.stat.abc_battery > 0 && cm.stat.abc_battery < 15)) {
                ret = 1;
            } 
        }
        return ret;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return SensorTab.class;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SensorTab.class);
        intent.putExtra("is_show_history", false);
        // Only the handle is copied from the bundle; any other extras are not forwarded. A bundle
        // without a handle passes 0, since getInt defaults to 0.
        intent.putExtra("handle", bundle.getInt("handle"));
        activity.startActivity(intent);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo info, Bundle bundle) {
        return false;
    }

    /**
     * Above 100, only 103 counts as not full. At 100 or below, anything under 15 counts as not
     * full. So 103 gives false, 101 gives true, 14 gives false, and 0 gives false. With no
     * detector or stat, the result is true.
     */
    @Override
    public boolean isPowerFull(DevInfo info) {
        CommDetector cm = getState(info);
        if (cm != null && cm.stat != null) {
            if (cm.stat.abc_battery > 100 ? cm.stat.abc_battery == 103 :  cm.stat.abc_battery < 15) {
                return false;
            }
        }
        return true;
    }
}
