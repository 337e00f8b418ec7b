package com.galmevo.linkon;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.ixnezo.clib.LinkonThermostatInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkonTest {
	private static final long LINKON = 100000000086L;

	@Test
	public void powerItemTurnsTheLinkonThermostatOff() {
		Activity tab = DevPanels.open(LINKON);
		assertTrue(tab instanceof LinkonTabActivity);
		LinkonControlActivity panel = (LinkonControlActivity) DevPanels.page(tab);
		assertTrue(((LinkonThermostatInfo) DevPanels.now(LINKON).com_udp_info.device_info).stat.power);

		panel.gridItemClick(1); // the grid's power item
		AppStart.settle();

		assertFalse(((LinkonThermostatInfo) DevPanels.now(LINKON).com_udp_info.device_info).stat.power);
	}
}
