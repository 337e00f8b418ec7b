/*
 * Supplies a settings screen that adds no items of its own: it hides the title, turns on the
 * immersive tab style when extras are read, and selects the SMART_YINSU_LIGHT UI type with common
 * items enabled.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * 
 * 音速灯设置界面
 * 
 */
public class YinsuLightSmartSettingActivity extends BaseSmartSettingsActivity {


	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}


	@Override
	protected void obtainExtrasData(Bundle extras) {
		setImmerseAdjustEnable(true);
		setTabImmerseStyle(true);
		
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		return null;
	}


	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_YINSU_LIGHT;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}
}
