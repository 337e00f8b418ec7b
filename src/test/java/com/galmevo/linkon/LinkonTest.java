package com.galmevo.linkon;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.ixnezo.view.HorizontalWheelView;
import com.ixnezo.clib.LinkonThermostatInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkonTest {
	private static final long LINKON = 100000000086L;

	@Test
	public void powerItemTurnsTheLinkonThermostatOff() {
		Activity tab = DevPanels.open(LINKON);
		assertTrue(tab instanceof LinkonTabActivity);
		LinkonControlActivity panel = (LinkonControlActivity) DevPanels.page(tab);
		assertTrue(((LinkonThermostatInfo) DevPanels.now(LINKON).com_udp_info.device_info).stat.power);

		// the settings tab's timers: a new on/off timer starts from the thermostat's state (high
		// fan, cooling, saving), named as the timer lists name them
		((TabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab.getString(R.string.tab_settings));
		AppStart.settle();
		Activity settings = DevPanels.page(tab);
		DevPanels.row((ListView) settings.findViewById(R.id.lv_smart_settings), settings.getString(R.string.common_timer))
				.findViewById(R.id.ll_item_root).performClick();
		AppStart.settle();
		Activity timers = DevPanels.next();
		assertTrue(String.valueOf(timers), timers instanceof LinkonTimerListActivity);
		timers.findViewById(R.id.img_custom_title_btn2).performClick();
		AppStart.settle();
		DevPanels.tapWindowText(timers.getString(R.string.timer_style_onoff));
		Activity edit = DevPanels.next();
		assertTrue(String.valueOf(edit), edit instanceof LinkonTimerEditActivity);
		ListView rows = (ListView) edit.findViewById(R.id.timer_edit_detail_list);
		DevPanels.row(rows, "High");
		DevPanels.row(rows, "Cool");
		DevPanels.row(rows, "Economy");
		edit.finish();
		timers.finish();
		((TabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab.getString(R.string.v3_tab_control));
		AppStart.settle();

		// the fan item steps the speed from high (2) round to 0; the wheel sets the saving mode's
		// temperature in tenths: item 41 is 25.5 degrees
		panel.gridItemClick(5);
		AppStart.settle();
		((HorizontalWheelView) panel.findViewById(R.id.hwv_tcm_temp_wheel)).scrollChangeValue(41);
		AppStart.settle();
		LinkonThermostatInfo.LinkonStat stat = ((LinkonThermostatInfo) DevPanels.now(LINKON).com_udp_info.device_info).stat;
		assertEquals(0, stat.wind_speed);
		assertEquals(255, stat.save_temp);
		assertEquals(240, stat.const_temp);

		DevPanels.idle();
		panel.gridItemClick(1); // the grid's power item
		AppStart.settle();

		assertFalse(((LinkonThermostatInfo) DevPanels.now(LINKON).com_udp_info.device_info).stat.power);
	}
}
