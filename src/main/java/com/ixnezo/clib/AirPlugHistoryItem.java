/*
 * Holds one history record of an air-conditioner plug and turns its raw byte codes into localized
 * text. buildAlarmStatusDesc describes the recorded power, mode and temperature, and
 * getDevCommTypeMsg names what triggered the record. Both read the public fields and look strings
 * up through the given Context, so the fields must be filled before either is called.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class AirPlugHistoryItem extends CommDevHisItem
{
	public byte type;
	
	public boolean onoff;
	
	public byte mode;
	
	public byte temp;
	
	public byte wind;
	
	public byte winddir;

	public byte key;

	public byte condition;

	public byte action;

	/**
	 * When onoff is true the text is built as power-on text, a separator, the mode name, another
	 * separator, then the display temperature with its unit; mode 1, for example, puts the cold
	 * string between the two separators. A mode outside 0..4 appends no mode text, so the two
	 * separators end up side by side. When onoff is false only the power-down string is returned
	 * and mode and temp are ignored.
	 */
	public String buildAlarmStatusDesc(final Context ctx)
	{
		if (onoff) {
			StringBuffer buf = new StringBuffer(ctx.getResources().getString(R.string.v3_board_power_on));
			buf.append(ctx.getResources().getString(R.string.dev_alarm_sign));
			// 0 -- 自动 1 -- 制冷 2 -- 除湿 3 -- 送风 4 -- 制热
			switch (mode) {
			case 0:
				buf.append(ctx.getResources().getString(R.string.airplug_alarm_auto));
				break;
			case 1:
				buf.append(ctx.getResources().getString(R.string.airplug_alarm_cold));
				break;
			case 2:
				buf.append(ctx.getResources().getString(R.string.airplug_alarm_hum));
				break;
			case 3:
				buf.append(ctx.getResources().getString(R.string.airplug_alarm_wind));
				break;
			case 4:
				buf.append(ctx.getResources().getString(R.string.airplug_alarm_hot));
				break;
			}
			
			buf.append(ctx.getResources().getString(R.string.dev_alarm_sign));
			
			buf.append(MyUtils.getDisplayTemp(ctx, temp)).append(MyUtils.getTempUintString(ctx));
			
			return buf.toString();
		} else {
			return ctx.getString(R.string.v3_board_power_down);
		}
	}
	
	/**
	 * Type codes 11 to 19 each map to one trigger string; any other value, including 0 or a
	 * negative byte, falls to the generic other string.
	 */
	public String getDevCommTypeMsg(Context ctx)
	{
		String str;
		switch (type) {
		case 11:
			str = ctx.getString(R.string.airplug_alarm_timer);
			break;
		case 12:
			str = ctx.getString(R.string.airplug_alarm_remote);
			break;
		case 13:
			str = ctx.getString(R.string.airplug_alarm_smart_temp);
			break;
		case 14:
			str = ctx.getString(R.string.airplug_alarm_smart_curve);
			break;
		case 15:
			str = ctx.getString(R.string.airplug_alarm_smart_off);
			break;
		case 16:
			str = ctx.getString(R.string.airplug_alarm_smart_on);
			break;
		case 17:
			str = ctx.getString(R.string.airplug_alarm_recover_state);
			break;
		case 18:
			str = ctx.getString(R.string.airplug_alarm_client_phone);
			break;
		case 19:
			str = ctx.getString(R.string.airplug_alarm_linkage);
			break;
		default:
			str = ctx.getString(R.string.airplug_alarm_other);
			break;
		}
		return str;
	}
}
