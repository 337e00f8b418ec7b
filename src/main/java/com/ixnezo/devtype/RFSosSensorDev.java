/*
 * Describes the RF SOS emergency caller to the device list, with fixed icons, strings, group and
 * linkage type, plus live status from its CommDetector data. getState resolves the Slave for a
 * DevInfo handle via UserManager and returns the private data only when the RF device type is
 * D_T_HMQJ. getAlarm, isPowerFull and the description methods all read from that lookup. The
 * online check is split differently from the smoke sensor: the alarm level ignores obj_status,
 * while the description text shows offline unless obj_status is BMS_BIND_ONLINE. Power and group
 * control are refused.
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

/**
 * <p>
 * 类描述 ： RF智能SOS紧急呼叫器设备类型
 */
public class RFSosSensorDev extends RFSlaveDev {

    public RFSosSensorDev(int[] supId, ArrayList<String> desRid) {
        super(supId, desRid);
    }

    public RFSosSensorDev(int[] supId, int[][] subTypes, ArrayList<String> desRid) {
        super(supId, subTypes, desRid);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_sos_sensor;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_sos;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_TRIGGER;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_SECURITY;
    }

    /**
     * Delegates to getAlarm, so callers see its levels: 0, 1 or 3.
     */
    @Override
    public int hasAlarm(DevInfo info) {
        return getAlarm(info);
    }

    @Override
    public void gotoControlPage(BaseActivity mActivity, Bundle di) {
        // Starts SensorTab with history hidden, passing the handle from the bundle, or 0 if the
        // key is absent.
        Intent i = new Intent(mActivity, SensorTab.class);
        i.putExtra("is_show_history", false);
        i.putExtra("handle",
                di.getInt("handle"));
        mActivity.startActivity(i);
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_sos;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_smart_sos_sensor;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_SOS;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    /**
     * Returns 3 for an alarm that is not paused, 1 for low battery and 0 otherwise. Unlike the
     * smoke sensor, this does not check obj_status, so a device bound but not online can still
     * report a level. For example, abc_battery 103 gives 1, while abc_battery 15 gives 0.
     */
    private int getAlarm(DevInfo info) {
        CommDetector mdetector = getState(info);
        int r = 0;
        if (mdetector != null && mdetector.stat != null) {
            if (mdetector.stat.is_alarm && !mdetector.stat.is_pause_alarm) {
                r = 3;
            } else if (mdetector.stat.abc_battery == 103
                    || (mdetector.stat.abc_battery > 0 && mdetector.stat.abc_battery < 15)) {
                r = 1;
            }
        }
        return r;
    }

    /**
     * Returns null when the slave, its rfdev or its private data is missing, or when the type is
     * not D_T_HMQJ. Every caller relies on that null to mean no usable state.
     */
    private CommDetector getState(DevInfo info) {
        Slave devSlave = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (null == devSlave || null == devSlave.rfdev || null == devSlave.rfdev.dev_priv_data
                || devSlave.rfdev.dev_type != RFDevStatu.D_T_HMQJ) {
            return null;
        }
        return (CommDetector) devSlave.rfdev.dev_priv_data;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean isDevOpen(DevInfo info) {
        return info != null && info.isDevOnline();
    }

    /**
     * Ignores isOpen and reports whether the device is online.
     */
    @Override
    public boolean setDevOpen(DevInfo info, boolean isOpen) {
        return info != null && info.isDevOnline();
    }

    /**
     * Values above 100 are full except 103. Values up to 100 are not full below 15, and that
     * includes 0 and negatives. With no state, the device counts as full.
     */
    @Override
    public boolean isPowerFull(DevInfo info) {
        CommDetector mdetector = getState(info);
        if (mdetector != null && mdetector.stat != null) {
            if (mdetector.stat.abc_battery > 100) {
                if (mdetector.stat.abc_battery == 103) {
                    return false;
                }
            } else if (mdetector.stat.abc_battery < 15) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_sossensor;
    }


    @Override
    public int getGroupTitleRid() {
        return R.string.rf_smart_sos_sensor;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_sos1;
    }

    @Override
    public String getDevDescText(Context context, DevInfo info) {
        // Parent text, when present, overrides the live description.
        String staticDesc = super.getDevDescText(context, info);
        if (staticDesc != null) {
            return staticDesc;
        }

        CommDetector state = getState(info);
        // Shows offline when state is missing or the device is not bound online, even if detector
        // data exists.
        if (state == null || state.stat == null || info.obj_status != Obj.BMS_BIND_ONLINE) {
            return context.getString(R.string.sys_dev_state_offline);
        }

        StringBuffer stBuffer = new StringBuffer();

        
        // 是否布防
        if (state.stat.is_pause_alarm) {
            stBuffer.append(context.getString(R.string.guard_desp_pause));
        } else {
            stBuffer.append(context.getString(R.string.sys_dev_state_online));
        }
        return stBuffer.toString();
    }

    @Override
    public int getDevDescColor(Context context, DevInfo info) {
        // Warning colour only when no state is found. All other cases use the parent's colour.
        CommDetector state = getState(info);
        if (state == null) {
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        return super.getDevDescColor(context, info);
    }

    @Override
    public Class<?> getHistoryActivity() {
        return SensorTab.class;
    }

    @Override
    public boolean setPower(DevInfo info, boolean open) {
        return false;
    }

    /**
     * Always ON, consistent with setPower refusing any change.
     */
    @Override
    public int getPowerStat(DevInfo info) {
        return POWER_SWITCH_STAT_ON;
    }

    /**
     * Returns false, so no group control page opens.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity mActivity, DevInfo di, Bundle bd) {
        return false;
    }
}
