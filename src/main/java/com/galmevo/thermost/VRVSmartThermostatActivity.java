/*
 * Configures the shared smart-thermostat schedule screen for this device by supplying defaults, a
 * 5–35 temperature range and the mode list. refreshTempCtrl reads the device's schedule data and
 * caches the thermostat state used to pick a mode from room temperature. sendCmd writes an edited
 * schedule back through ClCommSetTempCtrl.
 */
package com.galmevo.thermost;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSmartThermostatActivity;

import java.util.ArrayList;

public class VRVSmartThermostatActivity extends CommSmartThermostatActivity {
	private KxmThermost thermostInfo;

	@Override
	protected byte getDefaultMode() {
		return 4;// 制热
	}

	@Override
	protected int getWeekDefault() {
		// 0x3E is binary 0111110, so bits 1 to 5 are set.
		return 0x3E;
	}

	@Override
	protected int getTimeDefaultStart() {
		return 9;
	}

	@Override
	protected int getTempDefaultMin() {
		return 23;
	}

	@Override
	protected int getTempDefaultMax() {
		return 26;
	}

	@Override
	protected int getTempDefaultEnd() {
		return 18;
	}

	@Override
	protected int getTempRangValue(boolean isMax) {
		if (isMax)
			return 35;
		else
			return 5;
	}

	@Override
	protected boolean isFirstMode(byte mode) {
		// Every mode except 1 counts as first. getModeByIsFirstMode maps the result back to 4 or
		// 1.
		return (mode != 1);
	}

	@Override
	protected byte getModeByIsFirstMode(boolean isFirstMode) {
		if (isFirstMode)
			return 4;
		else
			return 1;
	}

	@Override
	protected AcTempCtrl refreshTempCtrl() {
		// Returns null when there is no device, no UDP info or no schedule data. Even then,
		// thermostInfo is cached whenever UDP info exists.
		DevInfo devinfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		AcTempCtrl tmpAtc = null;
		if(devinfo!=null&&devinfo.com_udp_info!=null) {
			thermostInfo = (KxmThermost)devinfo.com_udp_info.device_info;
			if(devinfo.com_udp_info.has_utc_temp_ctrl_data)
				tmpAtc = devinfo.com_udp_info.tac;
		}
		return tmpAtc;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The two lists are paired by position, so the labels match ids 1, 3, 2 and 4. They must
		// be set before super.onCreate.
		ArrayList<String> modeStr = new ArrayList<String>();
		modeStr.add(getString(R.string.thermost_panel_cold));
		modeStr.add(getString(R.string.thermost_btn_water_hot));
		modeStr.add(getString(R.string.thermost_btn_fan_hot));
		modeStr.add(getString(R.string.thermost_btn_hot));
		
		ArrayList<Byte> modeId = new ArrayList<Byte>();
		modeId.add((byte) 1);
		modeId.add((byte) 3);
		modeId.add((byte) 2);
		modeId.add((byte) 4);
		
		setModeStringList(modeStr, modeId, false);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected byte getModeIdByRoomtemp() {
		// A room temperature of 20 or more selects mode 1. A lower reading, or no data, selects
		// mode 4, so 22 gives 1 and 18 gives 4.
		if(thermostInfo!=null&&thermostInfo.room_temp>=20) {
			return 1;
		}else {
			return 4;
		}
	}

	@Override
	protected int sendCmd(AcTempCtrl cmd) {
		return CLib.ClCommSetTempCtrl(handle, cmd);
	}

}
