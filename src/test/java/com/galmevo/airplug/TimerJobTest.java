package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.airplug.smartsettings.EPlugSmartSettingsActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EplugPeriodTimer;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A plug's smart settings (LED switch, timers), a new period timer with week days. */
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

	/** The kitchen plug's timer list, opened from its settings page's timer row. */
	private static ActivityController<SmartSocketTimerListActivity> timerList() {
		Activity first = DevPanels.startAndLogin();
		int handle = DevPanels.dev(KITCHEN_PLUG).handle;
		first.startActivity(new Intent(first, EPlugSmartSettingsActivity.class).putExtra("handle", handle));
		Activity settings = DevPanels.next();
		clickable(showing(settings.getWindow().getDecorView(), settings.getString(R.string.common_timer))).performClick();
		ActivityController<SmartSocketTimerListActivity> list = Robolectric.buildActivity(SmartSocketTimerListActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		AppStart.settle();
		return list;
	}

	/** The first visible text view whose text contains the given text. */
	private static View showing(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = showing(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	private static View clickable(View v) {
		while (!v.hasOnClickListeners() && !v.isLongClickable()) v = (View) v.getParent();
		return v;
	}

	/** The bar of the timer list's row that shows the text (the row's tap and long-press area). */
	private static View rowBar(Activity list, String text) {
		return ((View) showing(list.findViewById(R.id.lv_timer_list), text).getParent()).findViewById(R.id.rl_list_bar);
	}

	private static EplugPeriodTimer periodTimer(int handle, int id) {
		for (EplugPeriodTimer t : CLib.ClUserGetInfo(handle).dev[0].eplug.period_timers) {
			if (t.id == id) return t;
		}
		return null;
	}

	@Test
	public void editPeriodTimerFromListThenDeleteIt() {
		ActivityController<SmartSocketTimerListActivity> listPage = timerList();
		Activity list = listPage.get();
		int handle = DevPanels.dev(KITCHEN_PLUG).handle;

		// a tap on the 18:00 row opens it for editing; on at 19:45 instead
		rowBar(list, "18:00").performClick();
		Intent editIntent = shadowOf(list).peekNextStartedActivity();
		listPage.pause();
		Activity edit = DevPanels.next();
		assertTrue(edit instanceof PeriodTimerEditActivity);
		edit.findViewById(R.id.period_timer_on_layout).performClick();
		((WheelView) edit.findViewById(R.id.period_timer_hour_on)).setCurrentItem(19);
		((WheelView) edit.findViewById(R.id.period_timer_min_on)).setCurrentItem(45);
		edit.findViewById(R.id.period_timer_on_layout).performClick();
		edit.findViewById(R.id.period_timer_btn_save).performClick();
		assertTrue(edit.isFinishing());
		AppStart.settle();
		EplugPeriodTimer edited = periodTimer(handle, 1);
		assertEquals(19, edited.hour);
		assertEquals(45, edited.minute);
		assertEquals(62, edited.week);
		shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		listPage.resume(); // back on the list, which takes the device's events again
		AppStart.settle();
		assertTrue(AppStart.describe(list), showing(list.getWindow().getDecorView(), "19:45") != null);

		// a long press on the row offers to delete it
		rowBar(list, "19:45").performLongClick();
		View del = showing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.common_del_dev));
		clickable(del).performClick();
		AppStart.settle();
		assertEquals(null, periodTimer(handle, 1));
		assertFalse(AppStart.describe(list), AppStart.describe(list).contains("19:45"));
	}
}
