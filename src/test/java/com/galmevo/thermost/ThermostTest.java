package com.galmevo.thermost;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.ixnezo.clib.KxmThermost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThermostTest {
	private static final long VRV = 100000000084L;

	@Test
	public void powerItemOfTheVrvPanelTurnsTheThermostatOff() {
		Activity tab = DevPanels.open(VRV);
		assertTrue(tab instanceof ThermostTabActivity);
		VRVCtrlActivity panel = (VRVCtrlActivity) DevPanels.page(tab);
		assertTrue(((KxmThermost) DevPanels.now(VRV).com_udp_info.device_info).onoff);

		panel.gridItemClick(1); // the grid's power item
		AppStart.settle();

		assertFalse(((KxmThermost) DevPanels.now(VRV).com_udp_info.device_info).onoff);
	}
}
