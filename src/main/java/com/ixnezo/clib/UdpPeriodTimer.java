/*
 * Adds a min and max temperature to a period timer and routes delete and save through CLib's UDP
 * timer calls, with on and off labels taken from string resources.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class UdpPeriodTimer extends PeriodTimer {
	public byte min_temp;
	public byte max_temp;
	
	@Override
	public int del(int devHandle)
	{
		return CLib.ClCommUdpPeriodTimerDel(devHandle, id);
	}
	
	@Override
	public int modify(int devHandle)
	{
		// An ext_data_type of 0 uses the plain setter; any other value uses the extended setter
		// with no extra payload.
		if (ext_data_type == 0)
		{
			return CLib.ClCommUdpPeriodTimerSet(devHandle, this);
		}
		else
		{
			return CLib.ClCommUdpExtPeriodTimerSet(devHandle, this, null);
		}
	}
	
	@Override
	public String getOnDesc(Context ctx)
	{
		return " " + ctx.getString(R.string.timer_poweron);
	}
	@Override
	public String getOffDesc(Context ctx)
	{
		return  " " + ctx.getString(R.string.timer_poweroff);
	}
	
	@Override
	public String getPeriodEditOnDesc(Context ctx){
		return  " " + ctx.getString(R.string.airplug_on_time);
	}
	@Override
	public String getPeriodEditOffDesc(Context ctx){
		return  " " + ctx.getString(R.string.airplug_off_time);
	}
	
	public String getTempStr(Context ctx){
		// Produces min-max followed by the unit string, each bound first converted by
		// getDisplayTemp.
		return  new StringBuffer(MyUtils.getDisplayTemp(ctx, min_temp)+"-"+MyUtils.getDisplayTemp(ctx, max_temp)).append(MyUtils.getTempUintString(ctx)).toString();
	}
	
}
