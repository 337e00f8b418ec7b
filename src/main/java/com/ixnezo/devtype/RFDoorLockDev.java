/*
 * Describes the RF door lock slave kind: resource ids, status text, alarm and battery checks, lock
 * and guard control, and a JSON snapshot. Live state is the RFDoorLockState in a Slave's
 * rfdev.dev_priv_data, which is found through UserManager from the DevInfo handle and the stored
 * phone-user flag. Each reader falls back to a default when that chain is incomplete. Lock and
 * guard commands both go through CLib.ClRFDoorLockCtrl, differing only in the selector byte, and
 * count as done only when it returns CLib.RS_OK. toJsonObject turns the same state into a "bolt"
 * snapshot, or defers to the superclass when there is no state.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorLockControlActivity;
import com.galmevo.rf.lock.DoorLockTabActivity;

import java.util.ArrayList;

public class RFDoorLockDev extends RFSlaveDev
{

    public RFDoorLockDev(int[] dev_sub_type, ArrayList<String> phone_list)
    {
        super(dev_sub_type, phone_list);
    }

    public RFDoorLockDev(int[] dev_fature, int[][] dev_key, ArrayList<String> dev_key_names)
    {
        super(dev_fature, dev_key, dev_key_names);
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_gate_lock;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_DOORLOCK;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_doorlock;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_doorlock1;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_bolt;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.slave_bolt;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.dev_icon_doorlock1;
    }

    @Override
    public int getDevAttribute()
    {
        return DEV_ATTR_SWITCH_DEFENCE;
    }

    /**
     * Compare the DoorLock status of two slaves.
     * 
     * @param oldObj Slave Object
     * @param newObj Slave Object
     * @return True if the DoorLock status is unchanged, False otherwise.
     */
    @Override
    public boolean compareTo(Object oldObj, Object newObj)
    {
        // Either side being null counts as changed.
        if (null == oldObj || null == newObj)
            return false;

        RFDoorLockState oldState = getDoorLockState(((Slave) oldObj));
        RFDoorLockState newState = getDoorLockState(((Slave) newObj));
        // A null old state counts as changed even when the new one is also null; otherwise
        // RFDoorLockState.equals decides.
        return (null != oldState ? oldState.equals(newState) : false);
    }

    @Override
    public Class<?> getHistoryActivity()
    {
        return DoorLockTabActivity.class;
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev)
    {
        // A non-null result from the superclass wins over the lock text; only null falls through
        // to the state fields below.
        String txt = super.getDevDescText(context, dev);
        if (txt != null)
            return txt;

        RFDoorLockState state = getDoorLockState(dev);
        if (state != null)
        {
            // Builds three parts in fixed order (guard, door, lock) joined by four spaces; e.g.
            // guarded, door closed, lock open gives the guard_open, gatelock_door_close and
            // lock_open strings in that order.
            StringBuffer buf = new StringBuffer();
            if (state.is_guard)
            {
                buf.append(context.getString(R.string.guard_open));
            }
            else
            {
                buf.append(context.getString(R.string.guard_close));
            }
            
            if (state.is_door_open)
            {
                buf.append("    ").append(context.getString(R.string.gatelock_door_open));
            }
            else
            {
                buf.append("    ").append(context.getString(R.string.gatelock_door_close));
            }
            
            if (state.is_look_open)
            {
                buf.append("    ").append(context.getString(R.string.lock_open));
            }
            else
            {
                buf.append("    ").append(context.getString(R.string.lock_close));
            }
            return buf.toString();
        }
        else
        {
            // No state (no slave, a different dev_type or no private data) reads as offline.
            return context.getString(R.string.sys_dev_state_offline);
        }
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getPowerStat(DevInfo dev_info)
    {
        return POWER_SWITCH_STAT_ON;
    }

    /**
     * 1 表示有，0表示没有
     */
    @Override
    public int hasAlarm(DevInfo dev)
    {
        RFDoorLockState state = getDoorLockState(dev);
        // An alarm needs a state, obj_status equal to Obj.BMS_BIND_ONLINE, and a battary of
        // exactly 103 or from 1 to 14; && binds tighter than ||, so the range is one group. E.g.
        // 14 gives 1, while 0 and 15 give 0.
        if (state != null && dev.obj_status == Obj.BMS_BIND_ONLINE && (103 == state.battary || state.battary > 0 && state.battary < 15))
        {
            return 1;
        }
        return 0;
    }

    @Override
    public int getLnkgType()
    {
        return LNKG_TYPE_TRIGGER_AND_EXECUTOR;
    }

    @Override
    public boolean isDevOpen(DevInfo dev_info)
    {
        if (dev_info == null || !dev_info.isDevOnline())
            return false;
        // Open means is_look_open; offline devices and missing state both read as closed.
        RFDoorLockState state = getDoorLockState(dev_info);
        if (state != null)
            return state.is_look_open;
        else
            return false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev_info, boolean open)
    {
        boolean ret = true;
        if (dev_info == null || !dev_info.isDevOnline())
        {
            return false;
        }
        // Sends selector 0x01 with the open flag, where setDevDefence uses 0x02 on the same call;
        // no local state changes here, and isDevOpen keeps reading the slave state rather than
        // this result.
        ret = (CLib.RS_OK == CLib.ClRFDoorLockCtrl(dev_info.handle, (byte) 0, (byte) 0x01, open));
        return ret;
    }

    @Override
    public boolean setPower(DevInfo dev_info, boolean power)
    {
        return false;
    }

    @Override
    public boolean isPowerFull(DevInfo dev)
    {
        RFDoorLockState state = getDoorLockState(dev);
        // Missing state counts as full, matching hasAlarm, which returns 0 when there is no state.
        if (state == null)
        {
            return true;
        }
        else
        {
            // Full means battary of 15 or more; a battary of 103 gives true here, although
            // hasAlarm returns 1 for it.
            return state.battary >= 15;
        }
    }

    @Override
    public boolean hasPushAlarm()
    {
        return true;
    }

    @Override
    public int getAppliType()
    {
        return APPLI_TYPE_SECURITY;
    }

    @Override
    public void gotoControlPage(BaseActivity act, Bundle bundle)
    {
        UIHelper.showGatelockControlPage(act, bundle);
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_new_rfgwd_door;
    }

    @Override
    public boolean isSupportGroup()
    {
        return true;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev_info, Bundle bundle)
    {
        // Opens DoorLockControlActivity with the given bundle; dev_info is not used.
        gotoSpecificPage(act, bundle, DoorLockControlActivity.class);
        return true;
    }

    @Override
    public int getGroupType()
    {
        return 2;
    }

    @Override
    public boolean isDevDefence(DevInfo dev_info)
    {
        if (dev_info == null || !dev_info.isDevOnline())
            return false;
        // Defence mirrors is_guard, with the same offline and missing-state defaults as isDevOpen.
        RFDoorLockState state = getDoorLockState(dev_info);
        if (state != null)
            return state.is_guard;
        else
            return false;
    }

    @Override
    public boolean setDevDefence(DevInfo dev_info, boolean open)
    {
        if (dev_info == null || !dev_info.isDevOnline())
            return false;
        boolean ret = (CLib.RS_OK == CLib.ClRFDoorLockCtrl(dev_info.handle, (byte) 0, (byte) 0x02, open));
        return ret;
    }

    private RFDoorLockState getDoorLockState(DevInfo dev)
    {
        // dev must be non-null because its handle is read; the phone-user flag from Config is
        // passed with the handle to UserManager.
        final boolean isPhoneUser = Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser();

        // The cast expects the handle to resolve to a Slave or to null.
        Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, isPhoneUser);

        return getDoorLockState(slave);
    }

    private RFDoorLockState getDoorLockState(Slave slave)
    {
        RFDoorLockState state = null;
        if (slave != null)
        {
            // Only dev_type 2 is read as lock data; any other type, or a missing rfdev or private
            // data, yields null before the cast.
            if (slave.rfdev != null && slave.rfdev.dev_priv_data != null && 2 == slave.rfdev.dev_type)
            {
                RFDoorLockInfo info = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
                if (info.stat != null)
                    state = info.stat;
            }
        }
        return state;
    }

    @Override
    public JSONObject toJsonObject(Slave slave)
    {
        JSONObject obj = null;
        RFDoorLockState state = getDoorLockState(slave);
        // A non-null state implies a non-null slave, so reading slave.dev_info cannot hit a null
        // slave.
        if (state != null && slave.dev_info != null)
        {
            obj = new JSONObject();
            obj.put("snapshot", 1);
            obj.put("device", "bolt");
            // then_result lists onoff from is_look_open and garrison from is_guard, each mapped to
            // 1 or 0; e.g. lock open and not guarded gives onoff 1 and garrison 0.
            JSONObject[] arr_then_result =
                    new JSONObject[] { buildConfig("onoff", mapLockOpenStateToJson(state.is_look_open)),
                            buildConfig("garrison", mapGuardStateToJson(state.is_guard)) };
            obj.put("then_result", buildJsonArray(arr_then_result));
            // then_sn pairs slave.dev_info.sn with the slave's own sn.
            obj.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
        }
        else
        {
            obj = super.toJsonObject(slave);
        }
        return obj;
    }

    private int mapLockOpenStateToJson(boolean is_look_open)
    {
        return is_look_open ? 1 : 0;
    }

    private int mapGuardStateToJson(boolean is_guard)
    {
        return is_guard ? 1 : 0;
    }
}
