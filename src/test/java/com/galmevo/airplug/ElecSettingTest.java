package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity;
import com.ixnezo.clib.StandInView;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.galmevo.airplug.DevPanels.row;
import static com.galmevo.airplug.DevPanels.tapWindow;
import static com.galmevo.airplug.DevPanels.turnWheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Wukong plug's electricity factor, prices, and peak and valley periods. */
@RunWith(RobolectricTestRunner.class)
public class ElecSettingTest {
	private static final long AC_SN = 100000000047L;

	private static int handle() {
		return DevPanels.dev(AC_SN).handle;
	}

	/** The plug's electricity statistics as the stand-in holds them. */
	private static JSONObject stat() {
		return StandInView.of(handle()).getJSONObject("airPlug").getJSONObject("elec_stat_info");
	}

	@Test
	public void electricityFactorIsSentToThePlug() {
		Activity tabs = DevPanels.open(AC_SN);
		TabHost host = tabs.findViewById(android.R.id.tabhost);
		Activity settings = null;
		for (int i = 0; !(settings instanceof AirPlugSmartSettingsActivity); i++) {
			host.getTabWidget().getChildTabViewAt(i).performClick();
			AppStart.settle();
			settings = DevPanels.page(tabs);
		}
		row(settings.findViewById(R.id.lv_smart_settings), settings.getString(R.string.elec_manage))
				.findViewById(R.id.ll_item_root).performClick();
		Activity adjust = DevPanels.next();
		assertTrue(adjust instanceof EleAdjustActivity);
		View factor = row(adjust.findViewById(R.id.listview_para), adjust.getString(R.string.ele_adjust));
		factor.findViewById(R.id.item_content).performClick();
		AppStart.settle();
		((WheelView) windowView(R.id.dialog_wheel1)).setCurrentItem(3); // 0.8
		tapWindow(adjust.getString(R.string.common_ok));
		assertEquals(80, StandInView.of(handle()).getJSONObject("airPlug").getIntValue("elec_ajust_value"));
		assertEquals("0.8", ((TextView) factor.findViewById(R.id.item_desc)).getText().toString());
	}

	/** The price and period page as the electricity page's money and chart parts open it (that page has no caller). */
	private static AirPlugElectricDetailActivity detail() {
		DevPanels.startAndLogin();
		AirPlugElectricDetailActivity detail = Robolectric.buildActivity(AirPlugElectricDetailActivity.class,
				new Intent().putExtra("handle", handle()).putExtra("position", 0)).setup().get();
		AppStart.settle();
		return detail;
	}

	@Test
	public void peakPriceAndValleyPeriodAreSet() {
		AirPlugElectricDetailActivity detail = detail();
		detail.findViewById(R.id.electric_hight_price).performClick();
		AppStart.settle();
		((EditText) windowEditText()).setText("0.75");
		tapWindow(detail.getString(R.string.common_ok));
		assertEquals(75, stat().getIntValue("peak_price"));

		detail.findViewById(R.id.electric_low_time).performClick();
		AppStart.settle();
		typePeriod("23", "00", "7", "00");
		tapWindow(detail.getString(R.string.common_ok));
		// valley 23:00 to 07:00; the peak is the rest of the day from 07:00
		assertEquals(1380, stat().getJSONObject("valley_time").getIntValue("begin_minute"));
		assertEquals(480, stat().getJSONObject("valley_time").getIntValue("last_minute"));
		assertEquals(420, stat().getJSONObject("peak_time").getIntValue("begin_minute"));
		assertEquals(960, stat().getJSONObject("peak_time").getIntValue("last_minute"));
	}

	@Test
	public void priceAboveTenAndBadPeriodsAreRefused() {
		AirPlugElectricDetailActivity detail = detail();
		detail.findViewById(R.id.electric_low_price).performClick();
		AppStart.settle();
		((EditText) windowEditText()).setText("12");
		tapWindow(detail.getString(R.string.common_ok));
		assertEquals(detail.getString(R.string.v3_electric_price_err), ShadowToast.getTextOfLatestToast());
		assertEquals(30, stat().getIntValue("valley_price"));
		// a lone decimal point is asked for again, not taken
		detail.findViewById(R.id.electric_low_price).performClick();
		AppStart.settle();
		((EditText) windowEditText()).setText(".");
		tapWindow(detail.getString(R.string.common_ok));
		assertEquals(detail.getString(R.string.v3_input_price), ShadowToast.getTextOfLatestToast());
		assertEquals(30, stat().getIntValue("valley_price"));

		detail.findViewById(R.id.electric_hight_time).performClick();
		AppStart.settle();
		typePeriod("24", "00", "6", "00");
		tapWindow(detail.getString(R.string.common_ok));
		assertEquals(detail.getString(R.string.v3_electric_hour_err), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.electric_hight_time).performClick(); // a button closes the dialog
		AppStart.settle();
		typePeriod("6", "30", "6", "30");
		tapWindow(detail.getString(R.string.common_ok));
		assertEquals(detail.getString(R.string.v3_electric_time_err), ShadowToast.getTextOfLatestToast());
		assertEquals(480, stat().getJSONObject("peak_time").getIntValue("begin_minute"));
		assertEquals(840, stat().getJSONObject("peak_time").getIntValue("last_minute"));
	}

	@Test
	public void valleyTimePageSavesOnBack() {
		BaseActivity from = (BaseActivity) DevPanels.startAndLogin();
		UIHelper.showAirPlugElecTimeSetPage(from, handle(), AirplugElecTimeSetActivity.SETTING_VALLEY);
		Activity page = DevPanels.next();
		// the valley is 22:00 to 08:00; turned to 23:00 to 07:00
		turnWheel(R.id.hour_selector_start, 23);
		turnWheel(R.id.hour_selector_end, 7);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppStart.settle();
		assertEquals(1380, stat().getJSONObject("valley_time").getIntValue("begin_minute"));
		assertEquals(480, stat().getJSONObject("valley_time").getIntValue("last_minute"));
		assertEquals(420, stat().getJSONObject("peak_time").getIntValue("begin_minute"));
		assertEquals(960, stat().getJSONObject("peak_time").getIntValue("last_minute"));
	}

	private static void typePeriod(String beginHour, String beginMin, String endHour, String endMin) {
		((TextView) windowView(R.id.et_begin_hour)).setText(beginHour);
		((TextView) windowView(R.id.et_begin_min)).setText(beginMin);
		((TextView) windowView(R.id.et_end_hour)).setText(endHour);
		((TextView) windowView(R.id.et_end_min)).setText(endMin);
	}

	private static View[] windows() {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		View[] roots = new View[names.length];
		for (int i = 0; i < names.length; i++) {
			roots[names.length - 1 - i] = WindowManagerGlobal.getInstance().getRootView(names[i]);
		}
		return roots; // the one shown last first
	}

	private static View windowView(int id) {
		for (View root : windows()) {
			View v = root == null ? null : root.findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no window holds the view");
	}

	private static View windowEditText() {
		for (View root : windows()) {
			View v = root == null ? null : firstEditText(root);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no window holds a text field");
	}

	private static View firstEditText(View v) {
		if (v instanceof EditText && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = firstEditText(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
