package com.galmevo.airplug;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.HorizontalWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.galmevo.airplug.DevPanels.find;
import static com.galmevo.airplug.DevPanels.tapWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Wukong air-conditioner plug's temperature, curves, smart sleep and code matching. */
@RunWith(RobolectricTestRunner.class)
public class WuKongJobTest {
	private static final long AC_SN = 100000000047L;

	@Test
	public void wheelTapOneValueRightRaisesTheTemperature() {
		WuKongActivity panel = (WuKongActivity) DevPanels.page(DevPanels.open(AC_SN));
		HorizontalWheelView wheel = panel.findViewById(R.id.hwv_tcm_temp_wheel);
		int temp = DevPanels.now(AC_SN).airPlug.temp;
		// the wheel shows five values across its width: a tap one value right of the middle
		touch(wheel, wheel.getWidth() * 0.5f + wheel.getWidth() / 5f);
		assertEquals(temp + 1, DevPanels.now(AC_SN).airPlug.temp);
		assertEquals(String.valueOf(MyUtils.getDisplayTemp(panel, temp + 1)), ((TextView) panel.findViewById(R.id.tv_tcm_disp_set_temp)).getText().toString());
	}

	@Test
	public void curveMenuOpensTheDayCurveWithTheRoomReadings() {
		Activity tabs = DevPanels.open(AC_SN);
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		AppStart.settle();
		tapWindow(tabs.getString(R.string.curve_title));
		Activity curve = DevPanels.next();
		assertEquals(AirPlugCurveNewActivity.class, curve.getClass());
		assertEquals(String.valueOf(MyUtils.getDisplayTemp(curve, 27)), ((TextView) curve.findViewById(R.id.txt_temper)).getText().toString());
		assertEquals("55", ((TextView) curve.findViewById(R.id.txt_hum)).getText().toString());
		// the chart draws without a restore underflow
		View chart = curve.findViewById(R.id.chart_temperhum);
		chart.draw(new Canvas(Bitmap.createBitmap(Math.max(chart.getWidth(), 1), Math.max(chart.getHeight(), 1), Bitmap.Config.ARGB_8888)));
	}

	/** The smart tab's switches: smart sleep on; smart power-on on, then off again. */
	@Test
	public void sleepSwitchOnTheSmartTabTurnsSmartSleepOn() {
		Activity settings = smartTab(DevPanels.open(AC_SN));
		settingsRow(settings, settings.getString(R.string.v3_smart_sleep)).findViewById(R.id.chb_item_selected).performClick();
		AppStart.settle();
		assertTrue(DevPanels.now(AC_SN).airPlug.smart_sleep_enable);

		settingsRow(settings, settings.getString(R.string.v3_smart_open)).findViewById(R.id.chb_item_selected).performClick();
		AppStart.settle();
		assertTrue(DevPanels.now(AC_SN).airPlug.smart_on_enable);
		settingsRow(settings, settings.getString(R.string.v3_smart_open)).findViewById(R.id.chb_item_selected).performClick();
		AppStart.settle();
		assertFalse(DevPanels.now(AC_SN).airPlug.smart_on_enable);
	}

	@Test
	public void anotherMatchedCodeIsChosenFromTheMatchList() {
		Activity match = changeMatch();
		ListView codes = match.findViewById(R.id.list_match_code);
		codes.getAdapter().getView(1, null, codes).performClick();
		AppStart.settle();
		tapWindow(match.getString(R.string.common_ok));
		assertEquals(1022, DevPanels.now(AC_SN).airPlug.current_code_id);
	}

	/** Error paths of matching: no remote pressed while the plug waits for its signal. */
	@Test
	public void cloudMatchWithoutTheRemoteSignalTimesOut() {
		Activity edit = changeMatch();
		edit.findViewById(R.id.btn_begin_match).performClick();
		AppStart.settle();
		Activity match = DevPanels.next();
		assertEquals(SmartSocketMatchActivity.class, match.getClass());
		assertEquals(match.getString(R.string.wait_ir_timeout), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, match.findViewById(R.id.match_fail_try_again).getVisibility());
	}

	/** The plug's smart tab, its change-match entry. */
	private static Activity changeMatch() {
		Activity settings = smartTab(DevPanels.open(AC_SN));
		settingsRow(settings, settings.getString(R.string.v3_list_long_changmatch)).findViewById(R.id.ll_item_root).performClick();
		AppStart.settle();
		return DevPanels.next();
	}

	private static Activity smartTab(Activity tabs) {
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tabs.getString(R.string.v3_tab_intell));
		AppStart.settle();
		return DevPanels.page(tabs);
	}

	private static View settingsRow(Activity settings, String text) {
		ListView list = settings.findViewById(R.id.lv_smart_settings);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text) != null) {
				return row;
			}
		}
		throw new AssertionError("no settings row " + text);
	}

	private static void touch(View v, float x) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		AppStart.settle();
	}
}
