package com.galmevo.rf.lock;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.rf.RFHome;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDoorLockInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DoorLockTest {

	/** The lock is closed; switching protection off opens it. */
	@Test
	public void switchingProtectionOffOpensTheLock() {
		RFHome.loggedIn();
		int h = RFHome.slave("Front door lock").handle;
		assertFalse(((RFDoorLockInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.is_look_open);
		DoorLockControlActivity panel = RFHome.page(RFHome.open("Front door lock"), DoorLockControlActivity.class);
		AnimSwitchView sw = (AnimSwitchView) panel.findViewById(R.id.gatelock_switch);
		sw.getSwitchStatusChangeListener().onSwitchStatusChangeListener(sw, false);
		AppStart.settle();
		assertTrue(((RFDoorLockInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.is_look_open);
	}
}
