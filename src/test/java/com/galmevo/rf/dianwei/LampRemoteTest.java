package com.galmevo.rf.dianwei;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightControlActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LampRemoteTest {

	/**
	 * The gateway's lamp remote (key A bound to the hall lamp) opens a page listing that lamp; its
	 * key A opens the lamps' panel, its power key turns the lamp off.
	 */
	@Test
	public void remoteOpensItsLamps() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		DevInfo remote = RFDevGwInfo.buildRmtCtrlDevInfo(DevPanels.named("RF gateway")).get(0);
		ShareData.getDevTypeCallback().getDevTypeClass(remote).itemClickAction(DevPanels.front(), remote);
		Activity page = DevPanels.next();
		assertTrue(page instanceof LightRemoteControl);
		assertTrue(AppStart.describe(page).contains("\n   Hall lamp\n"));

		DevPanels.tap(page.findViewById(R.id.lede_rmt_ctrl_a));
		Activity keyA = DevPanels.page(DevPanels.next());
		assertTrue(keyA instanceof RFLightControlActivity);
		assertFalse(keyA.isFinishing());

		int lamp = DevPanels.slave("Hall lamp").handle;
		assertTrue(((RFLightState) CLib.ClGetSlaveInfo(lamp).rfdev.dev_priv_data).power);
		DevPanels.tap(page.findViewById(R.id.lede_rmt_ctrl_power));
		assertFalse(((RFLightState) CLib.ClGetSlaveInfo(lamp).rfdev.dev_priv_data).power);
	}
}
