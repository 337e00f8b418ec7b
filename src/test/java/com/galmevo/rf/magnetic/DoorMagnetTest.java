package com.galmevo.rf.magnetic;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDoorMagnetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DoorMagnetTest {

	/** The guarded door magnet shows its battery; switching guard off disarms it on the device. */
	@Test
	public void switchingGuardOffDisarms() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		DoorsensorActivity panel = DevPanels.page(DevPanels.open("Balcony door"), DoorsensorActivity.class);
		assertTrue(AppStart.describe(panel).contains("85%"));
		AnimSwitchView sw = (AnimSwitchView) panel.findViewById(R.id.gatelock_switch);
		sw.getSwitchStatusChangeListener().onSwitchStatusChangeListener(sw, false);
		AppStart.settle();
		int h = DevPanels.slave("Balcony door").handle;
		assertFalse(((RFDoorMagnetInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.is_guard);
	}
}
