/*
 * Describes the RF smoke sensor to the device list, with fixed icons, strings, group and linkage
 * type, plus live status read from the sensor's CommDetector data. getState finds the Slave for a
 * DevInfo handle through UserManager and returns its private data only when the RF device type is
 * D_T_HMYW. getAlarm, isPowerFull, getDevDescText and getDevDescColor all read from that lookup
 * and treat a missing or mismatched record as no data. Power switching and group control are
 * refused, and the open state follows the online state.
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
 * 类描述 ： RF智能烟感设备类型
 *
 */
public class RFSmokeSensorDev extends RFSlaveDev {

    public RFSmokeSensorDev(int[] supId, ArrayList<String> desRid) {
        super(supId, desRid);
    }

    public RFSmokeSensorDev(int[] supId, int[][] subTypes,
            ArrayList<String> desRid) {
        super(supId, subTypes, desRid);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_smoke_sensor;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_smoke;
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
        // Opens SensorTab with history hidden. Bundle.getInt yields 0 when the bundle has no
        // "handle" key.
        Intent i = new Intent(mActivity, SensorTab.class);
        i.putExtra("is_show_history", false);
        i.putExtra("handle", di.getInt("handle"));
        mActivity.startActivity(i);
    }
    
    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_smoke;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_smart_smoke_sensor;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_SMOKE;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }
    
    /**
     * Returns 0 for none, 1 for low battery and 3 for an active alarm. Nothing is reported unless
     * state exists and obj_status is BMS_BIND_ONLINE. A paused alarm falls through to the battery
     * check. For example, abc_battery 10 with no alarm gives 1, while abc_battery 0 gives 0
     * because the low range starts at 1.
     */
    private int getAlarm(DevInfo info) {
        CommDetector mdetector = getState(info);
        int r = 0;
        if(mdetector != null && mdetector.stat != null && info.obj_status == Obj.BMS_BIND_ONLINE){
            if(mdetector.stat.is_alarm && !mdetector.stat.is_pause_alarm){
                r = 3;
            }else if(mdetector.stat.abc_battery == 103 || (mdetector.stat.abc_battery>0&& mdetector.stat.abc_battery<15)){
                r = 1;
            }
        }
        return r;
    }

    
    /**
     * The phone-user flag from Config chooses which user's objects are searched. Returns null when
     * the slave, its rfdev or its private data is missing, or when the type is not D_T_HMYW, so
     * the cast below only runs on smoke-sensor data.
     */
    private CommDetector getState(DevInfo info) {
        Slave devSlave = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (null == devSlave || null == devSlave.rfdev || null == devSlave.rfdev.dev_priv_data || devSlave.rfdev.dev_type != RFDevStatu.D_T_HMYW) {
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
     * Ignores isOpen and only reports whether the device is online.
     */
    @Override
    public boolean setDevOpen(DevInfo info, boolean isOpen) {
        return info != null && info.isDevOnline();
    }

    /**
     * Above 100, only 103 counts as not full, so 101, 102 and 104 stay full. At 100 or below, any
     * value under 15, including 0, counts as not full. Without state, the device is reported full.
     */
    @Override
    public boolean isPowerFull(DevInfo info) {
        CommDetector mdetector = getState(info);
        if(mdetector != null && mdetector.stat != null){
            if(mdetector.stat.abc_battery >100 ){
                if(mdetector.stat.abc_battery == 103){
                    return false;
                }
            }else if(mdetector.stat.abc_battery < 15){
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
        return R.drawable.img_new_rfgwd_smokesensor;
    }
    
    @Override
    public int getGroupTitleRid() {
        return R.string.rf_smart_smoke_sensor;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_smoke1;
    }
    
    @Override
    public String getDevDescText(Context context, DevInfo info) {
        // A non-null text from the parent class takes priority over the live state.
        String staticDesc = super.getDevDescText(context, info);
        if (staticDesc != null) {
            return staticDesc;
        }

        CommDetector state = getState(info);
        // Missing state shows offline. Unlike getAlarm, this does not check obj_status.
        if (state == null || state.stat == null) {
            return context.getString(R.string.sys_dev_state_offline);
        }


        StringBuffer stBuffer = new StringBuffer();

        // 是否布防
        if (state.stat.is_pause_alarm) {
            stBuffer.append(context.getString(R.string.guard_desp_pause));
        } else{
            stBuffer.append(context.getString(R.string.sys_dev_state_online));
        }
        return stBuffer.toString();
    }
    @Override
    public int getDevDescColor(Context context, DevInfo info) {
        // Only missing state switches to the warning colour. Otherwise the parent class decides
        // the colour.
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
     * Always reports ON, which matches setPower refusing every change.
     */
    @Override
    public int getPowerStat(DevInfo info) {
        return POWER_SWITCH_STAT_ON;
    }

    /**
     * Returns false because no group control page is opened for this type.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity mActivity, DevInfo di, Bundle bd) {
        return false;
    }
}
