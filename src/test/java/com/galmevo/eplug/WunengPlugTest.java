package com.galmevo.eplug;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.PlugHome;
import com.galmevo.airplug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 19: a Wuneng plug, reached from the home list, switched from its control tab. */
@RunWith(RobolectricTestRunner.class)
public class WunengPlugTest {
	private static final long PLUG_SN = 100000000062L;

	@Test
	public void switchTurnsThePlugOff() throws InterruptedException {
		Activity tabs = PlugHome.open(PLUG_SN);
		assertEquals(JnbInterTabActivity.class, tabs.getClass());
		EPlugContralActivity control = PlugHome.tab(tabs, EPlugContralActivity.class);
		control.findViewById(R.id.rl_switch).performClick();
		Thread.sleep(700); // the screen sends the last toggle once 600 ms of wall time have passed
		AppStart.settle();
		assertFalse(PlugHome.standIn(PLUG_SN).eplug.on_off);
	}
}
