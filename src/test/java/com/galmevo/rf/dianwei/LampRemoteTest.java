package com.galmevo.rf.dianwei;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.devtype.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LampRemoteTest {

	/** The gateway's lamp remote (key A bound to the hall lamp) opens a page listing that lamp. */
	@Test
	public void remoteOpensItsLamps() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		DevInfo remote = RFDevGwInfo.buildRmtCtrlDevInfo(DevPanels.named("RF gateway")).get(0);
		ShareData.getDevTypeCallback().getDevTypeClass(remote).itemClickAction(DevPanels.front(), remote);
		Activity page = DevPanels.next();
		assertTrue(page instanceof LightRemoteControl);
		assertTrue(AppStart.describe(page).contains("\n   Hall lamp\n"));
	}
}
