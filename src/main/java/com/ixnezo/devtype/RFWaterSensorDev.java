/*
 * Describes the RF water-leak probe to the device list, with fixed icons, strings, group and
 * linkage type, plus live status from its CommDetector data. getState resolves the Slave for a
 * DevInfo handle via UserManager and returns the private data only when the RF device type is
 * D_T_QSJC. getAlarm, isPowerFull and the description methods read from that lookup. Control and
 * history use the water-sensor pages rather than SensorTab. Power and group control are refused.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.util.ArrayList;

/**
 * <p>
 * 类描述 ： RF水浸探头设备类型
 */
public class RFWaterSensorDev extends RFSlaveDev {

    public RFWaterSensorDev(int[] supId, ArrayList<String> desRid) {
        super(supId, desRid);
    }

    public RFWaterSensorDev(int[] supId, int[][] subTypes, ArrayList<String> desRid) {
        super(supId, subTypes, desRid);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_water_sensor;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_water;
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
        // Bundle.getInt returns 0 when no handle was stored. The false flag is passed unchanged to
        // UIHelper.showRFWaterSensorPage.
        int handle = di.getInt("handle");
        UIHelper.showRFWaterSensorPage(mActivity, handle, false);
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_water;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_smart_water_sensor;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_WATER;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    /**
     * Returns 3 for an unpaused alarm, 1 for low battery and 0 otherwise. Data must exist and
     * obj_status must be BMS_BIND_ONLINE. For example, a paused alarm with abc_battery 8 gives 1,
     * and with abc_battery 60 gives 0.
     */
    private int getAlarm(DevInfo info) {
        CommDetector mdetector = getState(info);
        int r = 0;
        if (mdetector != null && mdetector.stat != null && info.obj_status == Obj.BMS_BIND_ONLINE) {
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
     * Returns null when the slave, rfdev or private data is missing, or when the type is not
     * D_T_QSJC, so the cast only applies to water-probe data.
     */
    private CommDetector getState(DevInfo info) {
        Slave devSlave = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (null == devSlave || null == devSlave.rfdev || null == devSlave.rfdev.dev_priv_data
                || devSlave.rfdev.dev_type != RFDevStatu.D_T_QSJC) {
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
     * Ignores isOpen and reports only whether the device is online.
     */
    @Override
    public boolean setDevOpen(DevInfo info, boolean isOpen) {
        return info != null && info.isDevOnline();
    }

    /**
     * Values above 100 are full except 103. Values up to 100 are not full below 15, including 0.
     * No state counts as full.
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
        return R.drawable.img_new_rfgwd_watersensor;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_smart_water_sensor;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_water1;
    }

    @Override
    public String getDevDescText(Context context, DevInfo info) {
        // A non-null parent description is returned before any live state is read.
        String staticDesc = super.getDevDescText(context, info);
        if (staticDesc != null) {
            return staticDesc;
        }

        CommDetector state = getState(info);
        // No state shows offline. obj_status is not consulted here.
        if (state == null || state.stat == null) {
            return context.getString(R.string.sys_dev_state_offline);
        }

        StringBuffer stBuffer = new StringBuffer();

        // 是否布防
        if (state.stat.is_pause_alarm) {
            // Unlike the smoke and SOS types, the unpaused case shows the guard-open text instead
            // of online.
            stBuffer.append(context.getString(R.string.guard_desp_pause));
        } else {
            stBuffer.append(context.getString(R.string.guard_open));
        }
        return stBuffer.toString();
    }

    @Override
    public int getDevDescColor(Context context, DevInfo info) {
        // Warning colour only when no state is found. Otherwise the parent's colour applies.
        CommDetector state = getState(info);
        if (state == null) {
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        return super.getDevDescColor(context, info);
    }

    /**
     * History opens WaterSensorTab, the same family of screens as the control page.
     */
    @Override
    public Class<?> getHistoryActivity() {
        return WaterSensorTab.class;
    }

    @Override
    public boolean setPower(DevInfo info, boolean open) {
        return false;
    }

    /**
     * Always ON, consistent with setPower refusing every change.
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
