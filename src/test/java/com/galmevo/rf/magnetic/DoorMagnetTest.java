package com.galmevo.rf.magnetic;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TabHost;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.smartsettings.MagneticSmartSettingsActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDoorMagnetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DoorMagnetTest {

	/**
	 * The guarded door magnet shows its battery; switching guard off disarms it on the device. Its
	 * settings tab shows the automatic arm and disarm as the device has them; ticking the
	 * automatic arm sets it on the device. Arming the open door warns with that door's name.
	 */
	@Test
	public void switchingGuardOffDisarms() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity tabs = DevPanels.open("Balcony door");
		DoorsensorActivity panel = DevPanels.page(tabs, DoorsensorActivity.class);
		assertTrue(AppStart.describe(panel).contains("85%"));
		AnimSwitchView sw = (AnimSwitchView) panel.findViewById(R.id.gatelock_switch);
		sw.getSwitchStatusChangeListener().onSwitchStatusChangeListener(sw, false);
		AppStart.settle();
		int h = DevPanels.slave("Balcony door").handle;
		assertFalse(magnet(h).stat.is_guard);

		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tabs.getString(R.string.tab_settings));
		AppStart.settle();
		Activity settings = DevPanels.page(tabs);
		assertEquals(MagneticSmartSettingsActivity.class, settings.getClass());
		CheckBox autoArm = (CheckBox) DevPanels.inRow(settings, settings.getString(R.string.magnet_guard), R.id.chb_item_selected);
		CheckBox autoDisarm = (CheckBox) DevPanels.inRow(settings, settings.getString(R.string.magnet_unguard), R.id.chb_item_selected);
		assertFalse(autoArm.isChecked());
		assertTrue(autoDisarm.isChecked());
		autoArm.performClick();
		AppStart.settle();
		assertTrue(magnet(h).auto_on.enable);
		assertTrue(magnet(h).auto_off.enable);

		// the S3 door is open and unguarded: arming it warns with its name, as the user gave it
		CLib.ClSlaveModifyName(DevPanels.slave("S3 door").handle, "Mum's $1 door");
		AppStart.settle();
		DoorsensorActivity s3 = DevPanels.page(DevPanels.open("Mum's $1 door"), DoorsensorActivity.class);
		// meanwhile the balcony door reports its alarms
		CLib.Callback(CLib.SAE_RF_DEV_ALARM_INFO, h, 0);
		CLib.Callback(CLib.SAE_RF_DEV_COMM_ALARM_INFO, h, 0);
		AppStart.settle();
		sw = (AnimSwitchView) s3.findViewById(R.id.gatelock_switch);
		sw.getSwitchStatusChangeListener().onSwitchStatusChangeListener(sw, true);
		DevPanels.idle();
		assertEquals(s3.getString(R.string.rf_ds_protect_remind).replace("XX", "Mum's $1 door"), ShadowToast.getTextOfLatestToast());
	}

	private static RFDoorMagnetInfo magnet(int handle) {
		return (RFDoorMagnetInfo) CLib.ClGetSlaveInfo(handle).rfdev.dev_priv_data;
	}
}
