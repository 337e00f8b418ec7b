package com.galmevo.htchp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.BetterWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HtcHpTest {
	private static final long HEAT_PUMP = 100000000088L;

	@Test
	public void panelShowsTheTankAndPowerKeyTurnsThePumpOff() {
		Activity panel = DevPanels.open(HEAT_PUMP);
		assertTrue(panel instanceof HtcHpControlActivity);
		// the pump reports its tank bottom with a +30 offset: 75 shows as 45
		assertEquals("45", ((TextView) panel.findViewById(R.id.waterbox_temp)).getText().toString());

		// mode 2 with 12 degrees outside: the plus key keeps to the limits of the cold-weather row
		panel.findViewById(R.id.button_mode).performClick();
		AppStart.settle();
		panel.findViewById(R.id.temp_add).performClick();
		assertEquals(String.valueOf(MyUtils.getDisplayTemp(panel, 51)), ((TextView) panel.findViewById(R.id.temp)).getText().toString());
		AppStart.settle();
		assertEquals(2, ((HtcHp) DevPanels.now(HEAT_PUMP).com_udp_info.device_info).u_config.work_mode);
		assertEquals(51, ((HtcHp) DevPanels.now(HEAT_PUMP).com_udp_info.device_info).u_config.temp);
		// the device's report shows the setting itself, not the default of the mode-2 row
		assertEquals(String.valueOf(MyUtils.getDisplayTemp(panel, 51)), ((TextView) panel.findViewById(R.id.temp)).getText().toString());

		panel.findViewById(R.id.button_power).performClick();
		AppStart.settle();

		HtcHp hp = (HtcHp) DevPanels.now(HEAT_PUMP).com_udp_info.device_info;
		assertFalse(hp.u_config.onoff);
		assertEquals(51, hp.u_config.temp);
	}

	/** The parameter page: the set temperature row's wheel, then Done sends it and closes the page. */
	@Test
	public void parameterPageSendsTheNewSetTemperature() {
		Activity panel = DevPanels.open(HEAT_PUMP);
		panel.findViewById(R.id.button_param_settings).performClick();
		AppStart.settle();
		Activity params = DevPanels.next();
		assertTrue(String.valueOf(params), params instanceof HtcHpParamActivity);
		ListView list = (ListView) params.findViewById(R.id.param_setting_expandview);
		View setTemp = list.getAdapter().getView(2, null, list); // rows follow setting_items_label
		assertEquals("50" + MyUtils.getTempUintString(params),
				((TextView) setTemp.findViewById(R.id.list_content)).getText().toString());

		setTemp.findViewById(R.id.expand_list_arrow_layout).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((BetterWheelView) wheel.findViewById(R.id.wheel_selector)).setCurrentItem(45); // 10 + 45
		wheel.dismiss();
		// the dialog hands its value over when it leaves the window, which the host's window
		// manager does not report on dismiss (a second report of the same value changes nothing)
		wheel.onDetachedFromWindow();
		AppStart.settle();
		assertEquals("55" + MyUtils.getTempUintString(params),
				((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.list_content)).getText().toString());
		params.findViewById(R.id.param_done).performClick();
		AppStart.settle();

		HtcHp hp = (HtcHp) DevPanels.now(HEAT_PUMP).com_udp_info.device_info;
		assertEquals(55, hp.u_config.temp);
		assertEquals(5, hp.w_config.return_diff_temp);
		assertTrue(params.isFinishing());
	}
}
