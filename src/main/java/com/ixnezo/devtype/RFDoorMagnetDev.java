/*
 * Describes the RF door magnet slave kind, where the generic open and close actions act on guard
 * state. State is the RFDoorMagnetState in a Slave's rfdev.dev_priv_data, found from the DevInfo
 * handle and the stored phone-user flag, and it is accepted for three dev_type values. isDevOpen,
 * the status text and the alarm and battery checks read that state. setDevOpen writes guard
 * through CLib.ClRFDevComCtrl, and toJsonObject emits a "magnetometer" snapshot holding only
 * garrison.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.DoorsensorActivity;
import com.galmevo.rf.magnetic.MagneticTabActivity;

import java.util.ArrayList;

public class RFDoorMagnetDev extends RFSlaveDev {

    public RFDoorMagnetDev(int[] dev_sub_type, ArrayList<String> phone_list) {
        super(dev_sub_type, phone_list);
    }

    public RFDoorMagnetDev(int[] dev_fature, int[][] dev_key, ArrayList<String> dev_key_names) {
        super(dev_fature, dev_key, dev_key_names);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_door_magnet;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_MEGNETIC;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_magnetic;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_magnetic1;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_magnet;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_magnet;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.dev_icon_magnetic1;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_DEFENCE;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    /**
     * 比较RF门磁设备状态
     * 
     * @param oldObj
     * @param newObj
     * @return 无变化为true，有变化为false
     */
    @Override
    public boolean compareTo(Object oldObj, Object newObj) {
        // Null on either side counts as changed.
        if (null == oldObj || null == newObj)
            return false;

        RFDoorMagnetState oldState = getDoorMagnetState(((Slave) oldObj));
        RFDoorMagnetState newState = getDoorMagnetState(((Slave) newObj));
        // A null old state counts as changed; otherwise RFDoorMagnetState.equals decides.
        return (null != oldState ? oldState.equals(newState) : false);
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        // Superclass text, when non-null, takes priority over the state below.
        String txt = super.getDevDescText(context, dev);
        if (txt != null)
            return txt;
        RFDoorMagnetState state = getDoorMagnetState(dev);
        if (null != state) {
            // Only the guard flag is read for the text.
            StringBuffer buf = new StringBuffer();
            if (state.is_guard)
                buf.append(context.getString(R.string.guard_open));
            else
                buf.append(context.getString(R.string.guard_close));
            return buf.toString();

        } else
            return context.getString(R.string.sys_dev_state_logining);
    }

    @Override
    public Class<?> getHistoryActivity() {
        return MagneticTabActivity.class;
    }

    @Override
    public int getPowerStat(DevInfo dev_info) {
        return POWER_SWITCH_STAT_ON;
    }

    /**
     * 0表示正常，1表示报警
     */
    @Override
    public int hasAlarm(DevInfo dev) {
        RFDoorMagnetState state = getDoorMagnetState(dev);
        // Needs a state and obj_status equal to Obj.BMS_BIND_ONLINE; otherwise the result is 0.
        if (state != null && dev.obj_status == Obj.BMS_BIND_ONLINE) {
            // A battary from 1 to 14, or exactly 103, gives 1; e.g. 0 or 50 give 0.
            if ((state.battary > 0 && state.battary < 15) || 103 == state.battary)
                return 1;
            else
                return 0;
        } else
            return 0;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_TRIGGER_AND_EXECUTOR;
    }

    /**
     * 设备布防状态
     */
    @Override
    public boolean isDevOpen(DevInfo dev_info) {
        // Offline devices or a null dev_info read as not open.
        if (dev_info == null || !dev_info.isDevOnline())
            return false;
        RFDoorMagnetState state = getDoorMagnetState(dev_info);
        if (state != null)
            return state.is_guard;
        else
            return false;
    }

    /**
     * 设备布防命令
     */
    @Override
    public boolean setDevOpen(DevInfo dev_info, boolean open) {
        boolean ret = true;
        if (dev_info == null || !dev_info.isDevOnline())
            return false;

        // true maps to op 1 and false to 0.
        byte op = (byte) (open ? 1 : 0);
        // The three leading bytes are fixed at 0, 0 and 2. Success means only an RS_OK return, and
        // no local state is changed.
        ret = (CLib.RS_OK == CLib.ClRFDevComCtrl(dev_info.handle, (byte) 0, (byte) 0, (byte) 2, op));

        return ret;
    }

    @Override
    public boolean setPower(DevInfo dev_info, boolean power) {
        return false;
    }

    @Override
    public boolean isPowerFull(DevInfo dev) {
        RFDoorMagnetState state = getDoorMagnetState(dev);
        // Missing state counts as full; otherwise full means battary of 15 or more, so 103 counts
        // as full here.
        if (null == state)
            return true;
        else
            return (state.battary >= 15);
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public boolean isSupportSetPower() {
        return (false);
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_SECURITY;
    }

    @Override
    public void gotoControlPage(BaseActivity act, Bundle bundle) {
        UIHelper.showMagneticControlPage(act, bundle);
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_magnet;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev_info, Bundle bundle) {
        // Opens DoorsensorActivity with the bundle; dev_info is not used.
        gotoSpecificPage(act, bundle, DoorsensorActivity.class);
        return true;
    }

    @Override
    public int getGroupType() {
        return 3;
    }

    private RFDoorMagnetState getDoorMagnetState(DevInfo dev) {
        final boolean isPhoneUser = Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser();

        // dev must be non-null because its handle is read; the object found is cast to Slave.
        Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, isPhoneUser);

        return getDoorMagnetState(slave);
    }

    private RFDoorMagnetState getDoorMagnetState(Slave slave) {
        RFDoorMagnetState state = null;

        if (slave != null) {
            if (slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                // dev_type 3, 6 and 18 are all read as magnet data; any other type yields null.
                if (3 == slave.rfdev.dev_type || 6 == slave.rfdev.dev_type || 18 == slave.rfdev.dev_type) {

                    RFDoorMagnetInfo info = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
                    // A null stat leaves state null, which callers treat as no data.
                    if (info != null && info.stat != null)
                        state = info.stat;
                }
            }
        }

        return (state);
    }

    @Override
    public JSONObject toJsonObject(Slave slave) {
        JSONObject obj = null;
        RFDoorMagnetState state = getDoorMagnetState(slave);
        // A non-null state implies a non-null slave, so slave.dev_info is read only after that
        // check.
        if (null != state && null != slave.dev_info) {
            obj = new JSONObject();
            obj.put("snapshot", 1);
            obj.put("device", "magnetometer");
            // Only garrison is emitted, 1 when guarded and 0 otherwise; e.g. is_guard true gives
            // garrison 1.
            JSONObject[] arr_then_result = new JSONObject[] { buildConfig("garrison", mapGuardStateToJson(state.is_guard)) };
            obj.put("then_result", buildJsonArray(arr_then_result));
            // then_sn pairs slave.dev_info.sn with the slave's own sn, as in the lock kind.
            obj.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
        } else {
            obj = super.toJsonObject(slave);
        }

        return obj;
    }

    private int mapGuardStateToJson(boolean is_guard) {
        return is_guard ? 1 : 0;
    }
}
