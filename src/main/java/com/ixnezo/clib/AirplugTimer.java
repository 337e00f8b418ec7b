/*
 * One-shot air-conditioner timer: it supplies the localized power-on and power-off labels for list
 * and edit views, each prefixed with a space, and routes modify and delete to the native
 * air-conditioner timer calls.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class AirplugTimer extends DevTimer
{

	public AirplugTimer(){
		super();
	}
	
	public AirplugTimer(AirplugTimer at) {
		super(at);
	}
	
	@Override
	public String getOnDesc(Context ctx)
	{
		return " " + ctx.getString(R.string.timer_poweron);
	}

	@Override
	public String getOffDesc(Context ctx)
	{
		return " " + ctx.getString(R.string.timer_poweroff);
	}
	
	@Override
	public String getEditOnDesc(Context ctx)
	{
		return " " + ctx.getString(R.string.open_air_condition);
	}
	
	@Override
	public String getEditOffDesc(Context ctx)
	{
		return " " + ctx.getString(R.string.close_air_condition);
	}

	/* 修改定时器 */
	@Override
	public int modify(int handle)
	{
		return CLib.ClSaAirModifyTimer(handle, this);
	}

	/* 删除定时器 */
	@Override
	public int del(int handle)
	{
		// The id is narrowed to a byte for the native call.
		return CLib.ClSaAirDeleteTimer(handle, (byte) id);
	}
	

}
