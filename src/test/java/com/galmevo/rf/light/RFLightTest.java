package com.galmevo.rf.light;

import com.galmevo.airplug.DevPanels;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFLightState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RFLightTest {

	/** The lamp is on; the panel's power key turns it off. */
	@Test
	public void powerKeyTurnsTheLampOff() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		int h = DevPanels.slave("Hall lamp").handle;
		assertTrue(((RFLightState) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).power);
		RFLightControlActivity panel = DevPanels.page(DevPanels.open("Hall lamp"), RFLightControlActivity.class);
		DevPanels.lightPowerKey(panel);
		assertFalse(((RFLightState) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).power);
	}
}
