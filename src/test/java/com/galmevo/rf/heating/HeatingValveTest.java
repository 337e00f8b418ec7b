package com.galmevo.rf.heating;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HeatingValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeatingValveTest {

	/** The valve shows its room temperature; heating off lowers the manual temperature to 4.5. */
	@Test
	public void heatingOffLowersManualTemperature() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		HeatingValveControlActivity panel = DevPanels.page(DevPanels.open("Radiator valve"), HeatingValveControlActivity.class);
		assertTrue(AppStart.describe(panel).contains("68.9"));
		panel.findViewById(R.id.imv_heating_onoff).performClick();
		AppStart.settle();
		int h = DevPanels.slave("Radiator valve").handle;
		assertEquals(45, ((HeatingValue) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.manual_temp);
	}
}
