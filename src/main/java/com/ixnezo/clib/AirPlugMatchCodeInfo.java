package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * One candidate code found while matching an air conditioner's remote, with the state the code
 * was recorded in.
 */
public class AirPlugMatchCodeInfo {
	public int c_id;
	public boolean onoff;
	public byte mode;
	public byte temp;

	/* 编码对应的状态描述 */
	public String getCodeInfoString(Context context) {
		if (!onoff) {
			return context.getString(R.string.v3_board_power_down);
		}
		StringBuffer status = new StringBuffer(context.getString(R.string.v3_board_power_on));
		status.append(context.getString(R.string.dev_alarm_sign));
		switch (mode) {
			case AirPlug.CL_AC_MODE_AUTO:
				status.append(context.getString(R.string.airplug_alarm_auto));
				break;
			case AirPlug.CL_AC_MODE_COLD:
				status.append(context.getString(R.string.airplug_alarm_cold));
				break;
			case AirPlug.CL_AC_MODE_AREFACTION:
				status.append(context.getString(R.string.airplug_alarm_hum));
				break;
			case AirPlug.CL_AC_MODE_WIND:
				status.append(context.getString(R.string.airplug_alarm_wind));
				break;
			case AirPlug.CL_AC_MODE_HOT:
				status.append(context.getString(R.string.airplug_alarm_hot));
				break;
			default:
				break;
		}
		status.append(context.getString(R.string.dev_alarm_sign));
		status.append(MyUtils.getDisplayTemp(context, temp)).append(MyUtils.getTempUintString(context));
		return status.toString();
	}
}
