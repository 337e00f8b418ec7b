package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.galmevo.airplug.smartsettings.EPlugSmartSettingsActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EplugPeriodTimer;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: a plug's smart settings (LED switch, timers), a new period timer with week days. */
@RunWith(RobolectricTestRunner.class)
public class TimerJobTest {

	private static final long KITCHEN_PLUG = 100000000062L;

	@Test
	public void smartSettingsSwitchLedAndAddPeriodTimerOnChosenDays() {
		Activity home = DevPanels.login();
		int handle = DevPanels.dev(KITCHEN_PLUG).handle;
		// the plug panel's settings tab, with the panel's extras
		Activity settings = DevPanels.start(new Intent(home, EPlugSmartSettingsActivity.class).putExtra("handle", handle));
		// the LED switch row shows the plug's LED state and turns it off
		CheckBox led = (CheckBox) DevPanels.inRow(settings, settings.getString(R.string.v3_led_mode_ctl), R.id.chb_item_selected);
		assertTrue(led.isChecked());
		led.performClick();
		assertEquals(0, CLib.ClUserGetInfo(handle).dev[0].eplug.led_onoff);
		assertTrue(DevPanels.tap(settings, RuntimeEnvironment.getApplication().getString(R.string.common_timer)));
		Activity list = DevPanels.next();
		assertTrue(list instanceof SmartSocketTimerListActivity);
		assertTrue(AppStart.describe(list).contains("18:00"));

		assertTrue(DevPanels.tap(list, "img_custom_title_btn2"));
		assertTrue(DevPanels.tap(list, list.getString(R.string.appli_aper_timer_period)));
		Intent editIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity edit = DevPanels.next();
		assertTrue(edit instanceof PeriodTimerEditActivity);

		// on at 07:15 (the off time stays the page's default), on Wednesdays and Fridays
		DevPanels.tap(edit, "period_timer_on_layout");
		((WheelView) edit.findViewById(R.id.period_timer_hour_on)).setCurrentItem(7);
		((WheelView) edit.findViewById(R.id.period_timer_min_on)).setCurrentItem(15);
		DevPanels.tap(edit, "period_timer_on_layout");
		DevPanels.tap(edit, "period_repeat_layout");
		Intent dayIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity days = DevPanels.next();
		assertTrue(days instanceof TimerDaySelectActivity);
		DevPanels.tap(days, "day_select_wed");
		DevPanels.tap(days, "day_select_fri");
		days.onBackPressed();
		shadowOf(edit).receiveResult(dayIntent, shadowOf(days).getResultCode(), null);
		AppStart.settle();
		DevPanels.tap(edit, "period_timer_btn_save");
		assertTrue(edit.isFinishing());
		AppStart.settle(); // the device's change reaches the app's cache through its data thread

		EplugPeriodTimer added = null;
		for (EplugPeriodTimer t : CLib.ClUserGetInfo(handle).dev[0].eplug.period_timers) {
			if (t.hour == 7) added = t;
		}
		assertNotNull(added);
		assertEquals(15, added.minute);
		assertEquals(TimerDaySelectActivity.wedBit | TimerDaySelectActivity.firBit, added.week);
		shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		DevPanels.idle();
		assertTrue(AppStart.describe(list), AppStart.describe(list).contains("07:15"));
	}
}
