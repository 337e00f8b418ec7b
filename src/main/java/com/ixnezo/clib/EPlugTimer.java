/*
 * A one-shot plug timer whose modify and del forward the device handle (and this timer or its id)
 * to CLib and return CLib's code.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class EPlugTimer extends DevTimer {

	@Override
	public String getOnDesc(Context context) {
		return " " + context.getString(R.string.state_on);
	}

	@Override
	public String getOffDesc(Context context) {
		return " " + context.getString(R.string.state_off);
	}

	@Override
	public int modify(int handle) {
		return CLib.ClEbTimerSet(handle, this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClEbTimerDel(handle, id);
	}

}
