/*
 * Plain holder, not a CommTimer, stored in CommTimer.extInfo to carry a mode and a whole-degree
 * temperature. CommTimer copies it in its copy constructor and reads it for the list text.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class CommTimerExtZykt {
	public byte mode;
	public byte tmp;
	public CommTimerExtZykt() {
	}
	
	public CommTimerExtZykt(CommTimerExtZykt c) {
		this.mode = c.mode;
		this.tmp = c.tmp;
	}
	
	public String getModeName(Context c) {
        return c.getString(getStringIdByMode(mode));
    }
	
	public String getTempStr(Context c) {
        return new StringBuffer(String.valueOf(MyUtils.getDisplayTemp(c, this.tmp))).append(MyUtils.getTempUintString(c)).toString();
    }
	
	public static int getStringIdByMode(byte value){
		// Only 1 to 4 are mapped; 0 and any other value fall back to the same label as 3.
		int strid = R.string.thermost_btn_water_hot;
		switch (value) {
		case 1:
			strid = R.string.thermost_panel_cold;
			break;
		case 2:
			strid = R.string.thermost_btn_fan_hot;
			break;
		case 3:
			strid = R.string.thermost_btn_water_hot;
			break;
		case 4:
			strid = R.string.thermost_btn_hot;
			break;
		}
		return strid;
	}
}
