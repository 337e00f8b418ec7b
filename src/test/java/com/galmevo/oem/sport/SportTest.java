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
	}
}
