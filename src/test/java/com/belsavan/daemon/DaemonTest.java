package com.belsavan.daemon;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.DevPanels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaemonTest {

	@Test
	public void startKeepsTheMainServiceAliveAndStopDaemonEndsIt() {
		AppStart.run("", 1, false);
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		// an alarm starts CLibService every 20 s, and CLibService is bound to the daemon service
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(20000L, alarm.getIntervalMs());
		Intent pulled = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(CLibService.class.getName(), pulled.getComponent().getClassName());
		IDaemonInterface daemon = ReflectionHelpers.getField(CLibService.getInstance(), "mDaemonProcess");
		try {
			assertEquals(DaemonService.class.getName(), daemon.getName());
		} catch (android.os.RemoteException e) {
			throw new AssertionError(e);
		}

		// the receiver the daemon broadcasts to pulls the main service up again
		new ClibReceiver().onReceive(app, new Intent(app, ClibReceiver.class));
		assertEquals(CLibService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		DaemonHelper.stopDaemon(app);
		assertNull(shadowOf(am).getNextScheduledAlarm());
		new ClibReceiver().onReceive(app, new Intent(app, ClibReceiver.class));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
