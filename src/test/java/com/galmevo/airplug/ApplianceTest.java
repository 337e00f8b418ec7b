package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Appliances are reached by logging in with the appliance's serial (DeviceLoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class ApplianceTest {
	private static final String WATER_HEATER = "100000000097";

	private static final String AIR_CLEANER = "100000000098";

	/** Logs in with the appliance's serial; returns the page the login leads to. */
	private static Activity login(String sn) {
		AppStart.run("", 1, false);
		Activity login = Robolectric.buildActivity(DeviceLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceLoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.EditText_device_login_username)).setText(sn);
		((EditText) login.findViewById(R.id.EditText_device_login_pwd)).setText("dev12345");
		login.findViewById(R.id.Button_device_login_login).performClick();
		AppStart.settle();
		assertTrue(DevPanels.next() instanceof BridgeActivity);
		return DevPanels.next();
	}

	@Test
	public void waterHeaterLoginOpensItsPageAndPowerOnStartsIt() {
		Activity page = login(WATER_HEATER);
		assertTrue(page instanceof AppliWaterHeaterActivity);
		DevInfo dev = CLib.DevLookup(Long.parseLong(WATER_HEATER));
		assertFalse(dev.waterHeater.work);

		page.findViewById(R.id.butt_power_on).performClick();
		AppStart.settle();

		assertTrue(CLib.ClUserGetInfo(dev.handle).dev[0].waterHeater.work);
	}

	@Test
	public void airCleanerPowerOffStopsIt() {
		Activity page = login(AIR_CLEANER);
		assertTrue(page instanceof AppliAirCleanerActivity);
		DevInfo dev = CLib.DevLookup(Long.parseLong(AIR_CLEANER));
		assertTrue(dev.aircleaner.onoff);

		page.findViewById(R.id.butt_power_off).performClick();
		AppStart.settle();

		assertFalse(CLib.ClUserGetInfo(dev.handle).dev[0].aircleaner.onoff);
	}
}
