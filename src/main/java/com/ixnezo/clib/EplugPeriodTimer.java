/*
 * A period timer for the plug, supplying the on/off labels for display and editing and sending set
 * and delete requests to CLib with the device handle.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class EplugPeriodTimer extends PeriodTimer {

	@Override
	public String getPeriodEditOnDesc(Context context) {
		return " " + context.getString(R.string.eplug_on_time);
	}

	@Override
	public String getPeriodEditOffDesc(Context context) {
		return " " + context.getString(R.string.eplug_off_time);
	}

	@Override
	public int modify(int handle) {
		// Sends this whole timer; del needs only its id.
		return CLib.ClEbPeriodTimerSet(handle, this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClEbPeriodTimerDel(handle, id);
	}

	@Override
	public String getOnDesc(Context context) {
		return " " + context.getString(R.string.state_on);
	}

	@Override
	public String getOffDesc(Context context) {
		return " " + context.getString(R.string.state_off);
	}

}
