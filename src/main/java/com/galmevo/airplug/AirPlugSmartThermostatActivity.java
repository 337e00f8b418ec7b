package com.galmevo.airplug;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.common.CommSmartThermostatActivity;

import java.util.ArrayList;

/**
 * Smart thermostat schedule of a Wukong air-conditioner plug (extra "handle"): keeps the room
 * between two temperatures in a daily period, heating (mode 4) or cooling (mode 1).
 */
public class AirPlugSmartThermostatActivity extends CommSmartThermostatActivity {
	private static final byte MODE_COLD = 1;
	private static final byte MODE_HOT = 4;

	private AirPlug aplug;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Labels and mode ids are paired by index; set before super.onCreate builds the picker.
		ArrayList<String> modeStr = new ArrayList<String>();
		modeStr.add(getString(R.string.eq_air_btn_hot));
		modeStr.add(getString(R.string.eq_air_btn_cold));

		ArrayList<Byte> modeId = new ArrayList<Byte>();
		modeId.add(MODE_HOT);
		modeId.add(MODE_COLD);

		setModeStringList(modeStr, modeId, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected byte getDefaultMode() {
		return MODE_HOT;
	}

	@Override
	protected int getWeekDefault() {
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
		return isMax ? 30 : 16;
	}

	@Override
	protected boolean isFirstMode(byte mode) {
		return mode != MODE_COLD;
	}

	@Override
	protected byte getModeByIsFirstMode(boolean isFirstMode) {
		return isFirstMode ? MODE_HOT : MODE_COLD;
	}

	@Override
	protected byte getModeIdByRoomtemp() {
		// Cooling from a room temperature of 20 up, heating below and without data.
		if (aplug != null && aplug.room_temp >= 20)
			return MODE_COLD;
		return MODE_HOT;
	}

	@Override
	protected AcTempCtrl refreshTempCtrl() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null && dev.airPlug != null) {
			aplug = dev.airPlug;
			return aplug.tempCtrl;
		}
		return null;
	}

	@Override
	protected int sendCmd(AcTempCtrl cmd) {
		if (aplug == null)
			refreshTempCtrl();
		return aplug != null ? aplug.setTempCtrl(handle, cmd)
				: com.ixnezo.clib.CLib.ClAcSetTempCtrl(handle, cmd);
	}
}
