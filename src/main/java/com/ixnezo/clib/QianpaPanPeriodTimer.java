/*
 * A rice-cooker period timer that adds cooking settings to PeriodTimer and replaces its
 * placeholder del and modify with CLib calls. It also supplies localized on/off labels.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class QianpaPanPeriodTimer extends PeriodTimer
{
	public static final int UDP_TIMER_TYPE_QIANPA_POT = 4;
	public int cook_id;
	public int cook_time;
	public int cooking_mode;
	public int hot_degress;	
	public int microswitch;
	public int warm_temp;
	/**
	 * Deletes the timer with this object's id on device zid.
	 */
	public int del(int zid)
	{
		return CLib.ClCommUdpPeriodTimerDel( zid, id );
	}
	public int modify(int zid )
	{
		// Passes this object as both the old and the new value.
		return CLib.ClCommUdpExtPeriodTimerSet( zid , this , this);
	}
	public String getOnDesc(Context ctx){
		return " "+ctx.getString(R.string.timer_poweron);
	}

	public String getOffDesc(Context ctx){
		return " "+ctx.getString(R.string.timer_poweroff);
	}

	public String getPeriodEditOffDesc(Context ctx){
		return " "+ctx.getString(R.string.airplug_off_time);
	}

	public String getPeriodEditOnDesc(Context ctx){
		return " "+ctx.getString(R.string.airplug_on_time);
	}
}
