package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device login with a serial number and the device's password. PhoneLoginActivity's "other login"
 * button opens it with no extras (the button is hidden in this build), so it is started that way
 * after the app has started.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {

	private static Intent login(String sn, String password) {
		AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		Activity a = Robolectric.buildActivity(DeviceLoginActivity.class, new Intent()).setup().get();
		((EditText) a.findViewById(R.id.EditText_device_login_username)).setText(sn);
		((EditText) a.findViewById(R.id.EditText_device_login_pwd)).setText(password);
		a.findViewById(R.id.Button_device_login_login).performClick();
		AppStart.settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void serialAndPasswordOpenTheDevicesPage() {
		Intent page = login("100000000047", "dev12345");
		assertEquals(BridgeActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(AirPlugTabActivity.class.getName(), page.getStringExtra("class"));
		assertEquals(100000000047L, CLib.DevLookup(page.getIntExtra("handle", 0)).sn);
	}

	@Test
	public void wrongPasswordOpensNothing() {
		assertNull(login("100000000047", "wrong"));
	}
}
