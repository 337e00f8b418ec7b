package com.galmevo.airplug.smartsettings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.thermost.VRVSmartThermostatActivity;
import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.LedeLampInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Smart settings pages of the device kinds beyond the plug, and the factory restore. */
@RunWith(RobolectricTestRunner.class)
public class SmartSettingsTest {
	private static final long LEDE = 100000000071L;
	private static final long VRV = 100000000084L;

	/** The first visible text view showing exactly this text. */
	private static View text(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = text(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The settings list's row that shows the text. */
	private static View row(Activity page, String text) {
		View v = text(page.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		return v;
	}

	private static LedeLampInfo lamp() {
		return (LedeLampInfo) DevPanels.now(LEDE).com_udp_info.device_info;
	}

	/** The device's panel, its settings tab (of this index) tapped. */
	private static Activity settingsTab(long sn, int tab) {
		Activity tabs = DevPanels.open(sn);
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
		AppStart.settle();
		return DevPanels.page(tabs);
	}

	@Test
	public void lampKeepsOnAfterPowerCutThenFactoryRestoreClearsItsTimers() {
		Activity settings = settingsTab(LEDE, 3);
		assertTrue(settings instanceof LedeLightSettingsActivity);
		assertFalse(lamp().on_stat.enable);
		row(settings, settings.getString(R.string.led_regain_setting)).findViewById(R.id.chb_item_selected).performClick();
		AppStart.settle();
		assertTrue(lamp().on_stat.enable);
		assertEquals(3, lamp().on_stat.type);

		View restore = text(settings.getWindow().getDecorView(), settings.getString(R.string.restore_factory));
		while (!restore.hasOnClickListeners()) restore = (View) restore.getParent();
		restore.performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(text(dialog, settings.getString(R.string.slave_restore_sure)) != null);
		text(dialog, settings.getString(R.string.common_ok)).performClick();
		AppStart.settle();
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.sys_dev_restore_ok)));
		assertTrue(settings.isFinishing());
		assertNull(lamp().timer_info);
		assertNull(DevPanels.now(LEDE).com_udp_info.timer_info);
		assertFalse(lamp().on_stat.enable);
	}

	/**
	 * A thermostat's smart temperature: its switch, while nothing is set up yet, opens the setup
	 * page instead of switching on; saving there turns it on with the page's defaults.
	 */
	@Test
	public void thermostatSmartTempIsSetUpBeforeItTurnsOn() {
		Activity settings = settingsTab(VRV, 1);
		assertTrue(settings instanceof ThermostSmartSettingsActivity);
		row(settings, settings.getString(R.string.smart_tempe)).findViewById(R.id.chb_item_selected).performClick();
		Activity setup = DevPanels.next();
		assertTrue(setup instanceof VRVSmartThermostatActivity);
		assertFalse(DevPanels.now(VRV).com_udp_info.tac.enable);
		// the day items, made anew at the same size, are laid out again, and keep the view's disabled state
		com.ixnezo.view.WeekSelectView days = (com.ixnezo.view.WeekSelectView) setup.findViewById(R.id.weekSelectView);
		days.setEnabled(false);
		days.initOrResetItems();
		AppStart.settle();
		assertTrue(days.getChildAt(0).getWidth() > 0);
		assertFalse(days.getChildAt(0).isEnabled());

		setup.findViewById(R.id.saveBtn).performClick();
		AppStart.settle();
		assertTrue(setup.isFinishing());
		AcTempCtrl tac = DevPanels.now(VRV).com_udp_info.tac;
		assertTrue(tac.enable);
		assertEquals(23, tac.temp_min);
		assertEquals(26, tac.temp_max);
		assertEquals(9, tac.begin_hour);
		assertEquals(18, tac.end_hour);
		assertEquals(0x3E, tac.week);
		assertEquals(4, tac.mode);
	}
}
