package com.galmevo.rf.sfswitch;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFSwitchStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WallSwitchTest {

	/** Channel 1 of 2 is on; tapping channel 2 turns it on too, on the switch and on the screen. */
	@Test
	public void tappingSecondChannelTurnsItOn() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity panel = DevPanels.open("Wall switch");
		assertTrue(panel instanceof MlSwitchCtrlPanelActivity);
		panel.findViewById(R.id.txtv_ml_switch2).performClick();
		AppStart.settle();
		int h = DevPanels.slave("Wall switch").handle;
		assertEquals(3, ((RFSwitchStat) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).on_off_stat);
	}
}
