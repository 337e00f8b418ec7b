/*
 * Describes a gas detector for the device list, alarm badges and navigation. getState looks up the
 * cached slave object for a device handle and returns its detector status only when the radio
 * device type is gas. hasAlarm, getDevDescColor and getDevDescText read that status, and a null
 * result counts as "no usable status" in each. Most other overrides return fixed flags, icons,
 * strings or colors. The control page and the history page are both SensorTab.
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
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

public class RFGasDev extends RFSlaveDev
{

	public RFGasDev(int[] rid_list, ArrayList<String> action_list)
    {
        super(rid_list, action_list);
    }

    public RFGasDev(int[] big_icon_list, int[][] small_icon_list, ArrayList<String> action_list)
    {
        super(big_icon_list, small_icon_list, action_list);
    }

    /**
     * Chooses the phone-user lookup from Config, then requires a radio record, private data and
     * the gas device type before the cast, so it never hands back another device's private data.
     * The cast to Slave assumes the handle maps to a slave object.
     */
    private CommDetector getState(DevInfo dev)
    {
        CommDetector ret = null;
        Slave objInfo = (Slave) UserManager.getObjByHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if(objInfo != null && objInfo.rfdev != null && objInfo.rfdev.dev_priv_data != null
                && objInfo.rfdev.dev_type == RFDevStatu.D_T_GAS)
        {
            ret = (CommDetector) objInfo.rfdev.dev_priv_data;
        }
        return ret;
    }

    @Override
    public int getLnkgType()
    {
        return LNKG_TYPE_TRIGGER;
    }

    @Override
    public int getAppliType()
    {
        return APPLI_TYPE_SECURITY;
    }

    @Override
    public boolean isDevOpen(DevInfo dev)
    {
        if(dev != null && dev.isDevOnline())
        {
        }
        return true;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open)
    {
        return (dev != null && dev.isDevOnline()) ? true : false;
    }

    @Override
    public boolean isSupportSetPower()
    {
        return false;
    }

    @Override
    public boolean isSupportGroup()
    {
        return true;
    }

    @Override
    public int getPowerStat(DevInfo dev)
    {
        return POWER_SWITCH_STAT_ON;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean open)
    {
        return false;
    }

    @Override
    public boolean hasPushAlarm()
    {
        return true;
    }

    @Override
    public int hasAlarm(DevInfo dev)
    {
        CommDetector state = getState(dev);
        // Alarms count only for a bound-online object with status present; in every other case the
        // result is 0.
        if(state != null && state.stat != null && dev.obj_status == Obj.BMS_BIND_ONLINE)
        {
            // An active alarm that is not paused returns 3 and outranks the battery check. A
            // paused alarm falls through to the battery test instead.
            if(state.stat.is_alarm && !state.stat.is_pause_alarm)
                return 3;
            else if(state.stat.abc_battery == 103 || (state.stat.abc_battery > 0 && state.stat.abc_battery < 15))
                return 1;
        }
        return 0;
    }

    @Override
    public int getDevAttribute()
    {
        return DEV_ATTR_NONE;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.rf_gas;
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.rf_hm_gas_gate;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_gas1;
    }
	
	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_gas;
	}

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_gas;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.slave_rf_gas;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_rf_gas;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_GAS;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo dev)
    {
        CommDetector state = getState(dev);
        // With no status the warning color is used, whatever the base class would pick.
        if(state == null)
        {
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        return super.getDevDescColor(context, dev);
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev)
    {
        // Base text wins; status-based text is built only when the base returns null.
        String str = super.getDevDescText(context, dev);
        if(str == null)
        {
            CommDetector state = getState(dev);
            if(state != null && state.stat != null)
            {
                StringBuffer buffer = new StringBuffer();
                // The pause flag picks the pause text. Otherwise the online text is shown, even
                // while an alarm is active.
                if(state.stat.is_pause_alarm)
                {
                    buffer.append(context.getString(R.string.guard_desp_pause));
                }
                else
                {
                    buffer.append(context.getString(R.string.sys_dev_state_online));
                }
                str = buffer.toString();
            }
            else
            {
                // With no status the text is offline, regardless of dev.is_online.
                str = context.getString(R.string.sys_dev_state_offline);
            }
        }
        return str;
	}
	
	@Override
	public Class<?> getHistoryActivity() {
		return SensorTab.class;
	}

	@Override
	public int getCategoryColor(Context context)
	{
		return context.getResources().getColor(R.color.category_pink);
	}
	
	@Override
    public void gotoControlPage(BaseActivity conetxt, Bundle bd)
    {
        UIHelper.showPage(conetxt, SensorTab.class, bd);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity conetxt, DevInfo dev, Bundle bd)
    {
        // False means no group control page is opened for this device type.
        return false;
    }

}
