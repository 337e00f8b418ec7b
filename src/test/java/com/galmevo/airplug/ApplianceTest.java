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

	@Test
	public void waterHeaterLoginOpensItsPageAndPowerOnStartsIt() {
		AppStart.run("", 1, false);
		Activity login = Robolectric.buildActivity(DeviceLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceLoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.EditText_device_login_username)).setText(WATER_HEATER);
		((EditText) login.findViewById(R.id.EditText_device_login_pwd)).setText("dev12345");
		login.findViewById(R.id.Button_device_login_login).performClick();
		AppStart.settle();

		Activity bridge = DevPanels.next();
		assertTrue(bridge instanceof BridgeActivity);
		Activity page = DevPanels.next();
		assertTrue(page instanceof AppliWaterHeaterActivity);
		DevInfo dev = CLib.DevLookup(Long.parseLong(WATER_HEATER));
		assertFalse(dev.waterHeater.work);

		page.findViewById(R.id.butt_power_on).performClick();
		AppStart.settle();

		assertTrue(CLib.ClUserGetInfo(dev.handle).dev[0].waterHeater.work);
	}
}
