package com.galmevo.airplug;

import android.app.Activity;

import com.ixnezo.clib.CarInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AirPlugForCarTest {
	private static final long CAR = 100000000099L;

	@Test
	public void acSwitchTurnsTheCarAirConditionerOn() {
		Activity page = DevPanels.open(CAR);
		assertTrue(page instanceof AirPlugForCarActivity);
		assertFalse(((CarInfo) DevPanels.now(CAR).com_udp_info.device_info).on);

		page.findViewById(R.id.acSwitchRL).performClick();
		AppStart.settle();

		assertTrue(((CarInfo) DevPanels.now(CAR).com_udp_info.device_info).on);
	}
}
