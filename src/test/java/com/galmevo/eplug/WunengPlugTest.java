package com.galmevo.eplug;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.eplug.saudi.SaudiEplugControlActivity;
import com.ixnezo.clib.EplugOEMInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Wuneng and Saudi plugs, reached from the home list, switched from their panels. */
@RunWith(RobolectricTestRunner.class)
public class WunengPlugTest {
	private static final long PLUG_SN = 100000000062L;
	private static final long SAUDI_SN = 100000000094L;

	@Test
	public void switchTogglesThePlug() throws InterruptedException {
		Activity tabs = DevPanels.open(PLUG_SN);
		assertEquals(JnbInterTabActivity.class, tabs.getClass());
		EPlugContralActivity control = DevPanels.tab(tabs, EPlugContralActivity.class);
		boolean wasOn = DevPanels.now(PLUG_SN).eplug.on_off;
		control.findViewById(R.id.rl_switch).performClick();
		Thread.sleep(700); // the screen sends the last toggle once 600 ms of wall time have passed
		AppStart.settle();
		assertEquals(!wasOn, DevPanels.now(PLUG_SN).eplug.on_off);
	}

	@Test
	public void saudiPlugOpensItsPanelAndSwitches() {
		Activity panel = DevPanels.open(SAUDI_SN);
		assertEquals(SaudiEplugControlActivity.class, panel.getClass());
		boolean wasOn = ((EplugOEMInfo) DevPanels.now(SAUDI_SN).com_udp_info.device_info).onoff;
		panel.findViewById(R.id.rl_saudi_power).performClick();
		AppStart.settle();
		assertEquals(!wasOn, ((EplugOEMInfo) DevPanels.now(SAUDI_SN).com_udp_info.device_info).onoff);
	}
}
