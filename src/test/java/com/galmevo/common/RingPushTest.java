package com.galmevo.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TabHost;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.AlarmSlaveSmartSettingsActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.galmevo.airplug.DevPanels.find;
import static com.galmevo.airplug.DevPanels.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A ring tone chosen for a door magnet, and the alarm push that then sounds it. */
@RunWith(RobolectricTestRunner.class)
public class RingPushTest {
	private static final long MAGNET = 100000000004L; // "Balcony door" on the RF gateway

	/** The app's first built-in ring ("beep"), as the ring list names it. */
	private static Uri beep() {
		Context app = RuntimeEnvironment.getApplication();
		return Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.beep);
	}

	@Test
	public void ringChosenForTheMagnetSoundsInItsAlarmPush() {
		Uri beep = beep();
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Obj magnet = UserManager.getObjBySn(MAGNET, false);
		// the magnet's settings tab, as a user reaches it from the device list
		Activity tabs = DevPanels.open("Balcony door");
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tabs.getString(R.string.tab_settings));
		AppStart.settle();
		Activity settings = DevPanels.page(tabs);
		assertTrue(AppStart.describe(settings), settings instanceof AlarmSlaveSmartSettingsActivity);

		tap(settings.getWindow().getDecorView(), settings.getString(R.string.magnet_system_default));
		Dialog kinds = ShadowDialog.getLatestDialog();
		tap(kinds.getWindow().getDecorView(), settings.getString(R.string.magnet_default_ring));
		Intent choose = shadowOf(settings).getNextStartedActivityForResult().intent;
		Activity rings = Robolectric.buildActivity(RingChooseActivity.class, choose).setup().get();
		AppStart.settle();
		ListView list = rings.findViewById(R.id.ring_list);
		assertEquals(rings.getResources().getStringArray(R.array.warn_rings).length, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		tap(rings.getWindow().getDecorView(), rings.getString(R.string.common_ok));
		assertTrue(rings.isFinishing());
		shadowOf(settings).receiveResult(choose, shadowOf(rings).getResultCode(), shadowOf(rings).getResultIntent());
		AppStart.settle();
		String ring = settings.getResources().getStringArray(R.array.warn_rings)[0];
		assertNotNull(AppStart.describe(settings), find(settings.getWindow().getDecorView(), ring));

		// the gateway reports the magnet's alarm: the push shows, with the chosen ring
		NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		int before = shadowOf(nm).getAllNotifications().size();
		CLib.Callback(CLib.SAE_RF_DEV_ALARM_INFO, magnet.handle, 0);
		AppStart.settle();
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(before + 1, shown.size());
		Notification push = null;
		for (Notification n : shown) {
			if (n.sound != null) push = n;
		}
		assertEquals(beep, push.sound);
	}
}
