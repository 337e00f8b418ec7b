package com.galmevo.tmc;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.tmc.jnb.TmcJNBControl;
import com.galmevo.tmc.jnb.TmcJNBSettings;
import com.galmevo.tmc.jnb.TmcJNBSettingsAuto;
import com.galmevo.tmc.yilin.TmcYLControl;
import com.galmevo.tmc.yilin.TmcYLSetSceneParams;
import com.ixnezo.clib.TmcJNBInfo;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.galmevo.airplug.DevPanels.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TmcTest {
	private static final long JNB = 100000000091L;

	private static final long YL = 100000000092L;

	@Test
	public void powerKeyShutsTheJnbHeaterDown() {
		Activity panel = DevPanels.open(JNB);
		assertTrue(panel instanceof TmcJNBControl);
		assertEquals(1, ((TmcJNBInfo) DevPanels.now(JNB).com_udp_info.device_info).work_status);

		DevPanels.touch(panel.findViewById(R.id.ib_air_plug_switch));

		assertEquals(0, ((TmcJNBInfo) DevPanels.now(JNB).com_udp_info.device_info).work_status);

		// the device's answer settles the press, so the page takes the new state and the key
		// switches the heater on again
		DevPanels.touch(panel.findViewById(R.id.ib_air_plug_switch));

		assertEquals(1, ((TmcJNBInfo) DevPanels.now(JNB).com_udp_info.device_info).work_status);
	}

	/** The JNB panel's settings key lists comfort and economy temperatures; the wheel sets comfort. */
	@Test
	public void jnbSettingsSetTheComfortTemperature() {
		Activity panel = DevPanels.open(JNB);
		DevPanels.touch(panel.findViewById(R.id.ib_air_plug_wind));
		Activity settings = DevPanels.next();
		assertTrue(String.valueOf(settings), settings instanceof TmcJNBSettings);
		ListView list = (ListView) settings.findViewById(R.id.list);
		View comfort = rowTitled(list, settings.getString(R.string.tmc_jnb_temp_comfort));
		assertEquals("22.0℃", ((TextView) comfort.findViewById(R.id.list_devinfo_content_desp)).getText().toString());

		comfort.findViewById(R.id.RelativeLayout_list_devinfo_content).performClick();
		AppStart.settle();
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(36); // 10 + 36 half degrees
		find(dialog, settings.getString(R.string.common_ok)).performClick();
		AppStart.settle();

		assertEquals(46, ((TmcJNBInfo) DevPanels.now(JNB).com_udp_info.device_info).comfort_temperaute);
		assertEquals(36, ((TmcJNBInfo) DevPanels.now(JNB).com_udp_info.device_info).economic_temperature);
	}

	/** A day of the JNB's week: tapping an hour makes it a comfort hour; the accept key sends the week. */
	@Test
	public void jnbDayScheduleMakesAnHourComfortable() {
		Activity panel = DevPanels.open(JNB);
		DevPanels.touch(panel.findViewById(R.id.ib_air_plug_wind));
		Activity settings = DevPanels.next();
		ListView week = (ListView) settings.findViewById(R.id.list);
		rowTitled(week, settings.getString(R.string.timer_week_mon1))
				.findViewById(R.id.RelativeLayout_list_devinfo_content).performClick();
		AppStart.settle();
		Activity day = DevPanels.next();
		assertTrue(String.valueOf(day), day instanceof TmcJNBSettingsAuto);

		rowTitled((ListView) day.findViewById(R.id.list), "08:00~09:00")
				.findViewById(R.id.RelativeLayout_list_devinfo_content).performClick();
		DevPanels.touch(day.findViewById(R.id.img_custom_title_btn2));

		int[] sent = ((TmcJNBInfo) DevPanels.now(JNB).com_udp_info.device_info).scheduler;
		assertEquals((1 << 8) | (1 << 24), sent[1]); // Monday, with the written-back flag
		assertEquals(0, sent[0]);

		// another day's page, accepted before any hour is tapped, leaves Monday as it is
		day.finish();
		AppStart.settle();
		rowTitled(week, settings.getString(R.string.timer_week_tues1))
				.findViewById(R.id.RelativeLayout_list_devinfo_content).performClick();
		AppStart.settle();
		Activity tuesday = DevPanels.next();
		assertTrue(String.valueOf(tuesday), tuesday instanceof TmcJNBSettingsAuto);
		DevPanels.touch(tuesday.findViewById(R.id.img_custom_title_btn2));
		assertEquals((1 << 8) | (1 << 24), ((TmcJNBInfo) DevPanels.now(JNB).com_udp_info.device_info).scheduler[1]);
	}

	@Test
	public void ylTemperatureKeyRaisesTheCoolingSetPoint() {
		Activity panel = DevPanels.open(YL);
		assertTrue(panel instanceof TmcYLControl);
		assertEquals(24, yl().temp);

		DevPanels.touch(panel.findViewById(R.id.ib_temp_add_));
		DevPanels.touch(panel.findViewById(R.id.ib_temp_add_));

		assertEquals(26, yl().temp);
		assertEquals(TmcYLInfo.YL_TS_MODE_COOL, yl().work_mode);
		assertEquals(shown(26), ((TextView) panel.findViewById(R.id.tv_disply_temp_num)).getText().toString());

		// the gear key and then the temperature key within 600 ms: both changes reach the device
		int gear = (yl().gear + 1) % 4; // cooling mode wraps 3 -> 0
		View gearKey = panel.findViewById(R.id.ib_air_plug_wind);
		long t = SystemClock.uptimeMillis();
		gearKey.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		gearKey.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		DevPanels.touch(panel.findViewById(R.id.ib_temp_add_));

		assertEquals(27, yl().temp);
		assertEquals(gear, yl().gear);

		// fan-only mode hides the scene label; back in cooling it shows again
		DevPanels.tap(panel.findViewById(R.id.ib_control_bar_auto));
		assertEquals(View.GONE, panel.findViewById(R.id.txt_yl_scene).getVisibility());
		DevPanels.tap(panel.findViewById(R.id.ib_control_bar_cold));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.txt_yl_scene).getVisibility());
	}

	@Test
	public void ylScenePageStoresTheTemperaturePickedForComfort() {
		Activity params = openSceneParams();
		ListView list = (ListView) params.findViewById(R.id.list);
		// cooling mode: comfort, save, leave and smart (hand and program are not listed)
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(shown(26), firstDigits(row(list, 0)));

		pickInRow(list, 0, 12, 3); // 10 + 12 degrees, high wind

		assertEquals(22, yl().scene[6 + TmcYLInfo.YL_TS_FUNC_MODE_COMF].set_tmp);
		assertEquals(3, yl().scene[6 + TmcYLInfo.YL_TS_FUNC_MODE_COMF].gear);
		assertEquals(shown(22), firstDigits(row(list, 0)));
	}

	/** A pick of the 30 degree top is stored at 10 (heat guard); a scene at 30 takes a lower pick. */
	@Test
	public void ylSceneAtTheTopTemperatureIsStoredAtTen() {
		Activity params = openSceneParams();
		ListView list = (ListView) params.findViewById(R.id.list);
		assertEquals(shown(30), firstDigits(row(list, 2))); // leave

		pickInRow(list, 2, 15, 1);

		assertEquals(25, yl().scene[6 + TmcYLInfo.YL_TS_FUNC_MODE_LEAVE].set_tmp);

		pickInRow(list, 2, 20, 1);

		assertEquals(10, yl().scene[6 + TmcYLInfo.YL_TS_FUNC_MODE_LEAVE].set_tmp);
		assertEquals(28, yl().scene[6 + TmcYLInfo.YL_TS_FUNC_MODE_SAVE].set_tmp);
	}

	/** The number the app shows for a Celsius value, in the unit the settings choose. */
	private static String shown(int celsius) {
		return String.valueOf(MyUtils.getDisplayTemp(RuntimeEnvironment.getApplication(), celsius));
	}

	private static TmcYLInfo yl() {
		return (TmcYLInfo) DevPanels.now(YL).com_udp_info.device_info;
	}

	/** The panel's settings key opens the scene parameters of the current mode. */
	private static Activity openSceneParams() {
		Activity panel = DevPanels.open(YL);
		DevPanels.touch(panel.findViewById(R.id.ib_air_plug_timer));
		Activity params = DevPanels.next();
		assertTrue(String.valueOf(params), params instanceof TmcYLSetSceneParams);
		return params;
	}

	private static View row(ListView list, int i) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** The row of the settings list whose title is this text (bound by the list's adapter). */
	private static View rowTitled(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = (TextView) row.findViewById(R.id.list_devinfo_content_title);
			if (t != null && title.equals(t.getText().toString())) return row;
		}
		throw new AssertionError("no row " + title);
	}

	private static String firstDigits(View row) {
		String t = ((TextView) row.findViewById(R.id.list_scene_params_temp_desp)).getText().toString();
		return t.replaceAll("^\\D*(\\d+).*$", "$1");
	}

	/** Taps the row, turns the dialog's temperature and gear wheels to these items, then OK. */
	private static void pickInRow(ListView list, int i, int tempItem, int gearItem) {
		row(list, i).findViewById(R.id.rel_scene_item).performClick();
		AppStart.settle();
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) dialog.findViewById(R.id.mins)).setCurrentItem(tempItem);
		((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(gearItem);
		View ok = find(dialog, list.getContext().getString(R.string.common_ok));
		assertNotNull(ok);
		ok.performClick();
		AppStart.settle();
	}
}
