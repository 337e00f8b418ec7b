package com.galmevo.oem.sport;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.oem.sport.ui.ControlActivity;
import com.galmevo.oem.sport.ui.SettingsActivity;
import com.galmevo.oem.sport.ui.TimePointsActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SbtSmartItem;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.galmevo.airplug.DevPanels.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SportTest {
	private static final long SPORT = 100000000090L;

	@Test
	public void powerKeyTurnsTheThermostatOff() {
		Activity panel = DevPanels.open(SPORT);
		assertTrue(panel instanceof ControlActivity);
		assertTrue(((SbtThermostat) DevPanels.now(SPORT).com_udp_info.device_info).onoff);

		// the auto key turns the smart program on (sent after the keys' short pause)
		panel.findViewById(R.id.oper2_1).performClick();
		DevPanels.idle();
		AppStart.settle();
		assertEquals(1, ((SbtThermostat) DevPanels.now(SPORT).com_udp_info.device_info).auto_mode);

		// the time points key: the work day's first point moved to 7:00 at 23 degrees, then saved
		panel.findViewById(R.id.oper2_2).performClick();
		AppStart.settle();
		Activity points = DevPanels.next();
		assertTrue(String.valueOf(points), points instanceof TimePointsActivity);
		assertEquals("6:00  21℃", ((TextView) points.findViewById(R.id.include1_1).findViewById(R.id.txt_item_content)).getText().toString());
		points.findViewById(R.id.include1_1).performClick();
		AppStart.settle();
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.time)).setCurrentItem(7);
		((WheelView) wheels.findViewById(R.id.temper)).setCurrentItem(18); // from min_temp 5
		find(wheels, points.getString(R.string.common_ok)).performClick();
		AppStart.settle();
		// a status message before the save keeps the edited point
		CLib.Callback(CLib.UE_INFO_MODIFY, DevPanels.dev(SPORT).handle, 0);
		AppStart.settle();
		assertEquals("7:00  23℃", ((TextView) points.findViewById(R.id.include1_1).findViewById(R.id.txt_item_content)).getText().toString());
		assertTrue(DevPanels.tap(points, points.getString(R.string.common_save)));
		AppStart.settle();
		SbtSmartItem first = ((SbtThermostat) DevPanels.now(SPORT).com_udp_info.device_info).smart_info.work_day.si[0];
		assertEquals(7, first.hour);
		assertEquals(23, first.temp);
		assertTrue(points.isFinishing());

		panel.findViewById(R.id.oper1_2).performClick();
		AppStart.settle();

		assertFalse(((SbtThermostat) DevPanels.now(SPORT).com_udp_info.device_info).onoff);
	}

	/** The settings key's page: the return-difference row's wheel starts at 1 degree, item 5 sends 6. */
	@Test
	public void settingsPageSetsTheReturnDifference() {
		Activity panel = DevPanels.open(SPORT);
		panel.findViewById(R.id.oper3_2).performClick();
		AppStart.settle();
		Activity settings = DevPanels.next();
		assertTrue(String.valueOf(settings), settings instanceof SettingsActivity);
		ListView list = (ListView) settings.findViewById(R.id.list);
		View row = list.getAdapter().getView(4, null, list); // rows follow the SET_INDEX order
		assertEquals("2℃", ((TextView) row.findViewById(R.id.txt_item_content)).getText().toString());

		row.findViewById(R.id.rel_bar).performClick();
		AppStart.settle();
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) dialog.findViewById(R.id.desp)).setCurrentItem(5);
		find(dialog, settings.getString(R.string.common_ok)).performClick();
		AppStart.settle();

		SbtThermostat t = (SbtThermostat) DevPanels.now(SPORT).com_udp_info.device_info;
		assertEquals(6, t.return_temp);
		assertEquals(35, t.max_temp);
		assertTrue(t.onoff);

		// the clock row: its wheels set the device's weekday and time
		View clock = list.getAdapter().getView(1, null, list);
		assertEquals(settings.getResources().getStringArray(R.array.sport_weeks)[1] + "  08:30:00",
				((TextView) clock.findViewById(R.id.txt_item_content)).getText().toString());
		clock.findViewById(R.id.rel_bar).performClick();
		AppStart.settle();
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.week)).setCurrentItem(3);
		((WheelView) wheels.findViewById(R.id.time1)).setCurrentItem(21);
		((WheelView) wheels.findViewById(R.id.time2)).setCurrentItem(5);
		find(wheels, settings.getString(R.string.common_ok)).performClick();
		AppStart.settle();
		t = (SbtThermostat) DevPanels.now(SPORT).com_udp_info.device_info;
		assertEquals(4, t.scm_weekday);
		assertEquals(21, t.scm_hour);
		assertEquals(5, t.scm_min);
	}
}
