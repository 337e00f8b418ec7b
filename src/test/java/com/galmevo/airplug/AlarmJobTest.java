package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 11: an alarm the device pushes is fetched, stored and listed in the alarm log. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

	private static final long GATEWAY = 100000000078L;

	@Test
	public void pushedAlarmIsStoredAndListed() {
		List<Activity> s = AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		Activity login = DevPanels.start(new Intent(s.get(s.size() - 1), DeviceLoginActivity.class));
		((EditText) login.findViewById(R.id.EditText_device_login_username)).setText(String.valueOf(GATEWAY));
		((EditText) login.findViewById(R.id.EditText_device_login_pwd)).setText("dev12345");
		DevPanels.tap(login, "Button_device_login_login");
		AppStart.settle();
		DevPanels.next();
		Activity main = DevPanels.next();
		assertTrue(main instanceof MainPageActivity);
		DevInfo gateway = CLib.DevLookup(GATEWAY);
		assertNotNull(gateway);

		Intent logIntent = new Intent(main, AlarmLogListActivity.class).putExtra("handle", gateway.handle);
		Activity before = DevPanels.start(logIntent);
		assertFalse(AppStart.describe(before).contains("Front door"));

		// the device pushes a new alarm (event 503 through the library's callback entry)
		CLib.Callback(503, gateway.handle, 0);
		AppStart.settle();
		Activity logs = DevPanels.start(logIntent);
		assertTrue(AppStart.describe(logs), AppStart.describe(logs).contains("Front door"));
	}
}
