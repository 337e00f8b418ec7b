package com.galmevo.oem.sport;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.oem.sport.ui.ControlActivity;
import com.ixnezo.clib.SbtThermostat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SportTest {
	private static final long SPORT = 100000000090L;

	@Test
	public void powerKeyTurnsTheThermostatOff() {
		Activity panel = DevPanels.open(SPORT);
		assertTrue(panel instanceof ControlActivity);
		assertTrue(((SbtThermostat) DevPanels.now(SPORT).com_udp_info.device_info).onoff);

		panel.findViewById(R.id.oper1_2).performClick();
		AppStart.settle();

		assertFalse(((SbtThermostat) DevPanels.now(SPORT).com_udp_info.device_info).onoff);
	}
}
