/*
 * Configures the shared temperature-curve screen for this device. It supplies a 5–35 range, fixed
 * default values and the mode list, and sends the finished curve through ClCommSetTempCurv.
 */
package com.galmevo.thermost;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTemperSetActivity;

import java.util.ArrayList;

public class VRVTempSetActivity extends CommTemperSetActivity {

	@Override
	protected int getDefaultTempValue() {
		return 28;
	}

	@Override
	protected int getTempMaxValue() {
		return 35;
	}

	@Override
	protected int getTempMinValue() {
		return 5;
	}

	@Override
	protected byte getDefaultMode(DevInfo devinfo) {
		return 3;// 水暖
	}

	@Override
	protected byte getDefTempByteMode(byte modeId) {
		// The same default of 26 is returned for every mode.
		return 26;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Labels and ids are paired by position, so they map to 1, 3, 2 and 4. They are registered
		// before super.onCreate.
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
	protected int sendCmd(AcTempCurve atc) {
		return CLib.ClCommSetTempCurv(handle,atc);
	}

}
