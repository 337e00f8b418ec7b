/*
 * Binds a device timer to CLib's UDP timer calls: delete by id, save the whole object, and return
 * power-on and power-off labels with a leading space.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class UdpTimer extends DevTimer {
	@Override
	public int del(int devHandle)
	{
		return CLib.ClCommUdpTimerDel(devHandle, id);
	}
	
	@Override
	public int modify(int devHandle)
	{
		return CLib.ClCommUdpTimerSet(devHandle, this);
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
}
