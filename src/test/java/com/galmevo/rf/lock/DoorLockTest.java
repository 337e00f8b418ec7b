package com.galmevo.rf.lock;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.galmevo.rf.lock.youtai.YtLockControlActivity;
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
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		int h = DevPanels.slave("Front door lock").handle;
		assertFalse(((RFDoorLockInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.is_look_open);
		DoorLockControlActivity panel = DevPanels.page(DevPanels.open("Front door lock"), DoorLockControlActivity.class);
		AnimSwitchView sw = (AnimSwitchView) panel.findViewById(R.id.gatelock_switch);
		sw.getSwitchStatusChangeListener().onSwitchStatusChangeListener(sw, false);
		AppStart.settle();
		assertTrue(((RFDoorLockInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.is_look_open);
	}

	/** The Youtai lock is not guarded; its guard button arms it. */
	@Test
	public void youtaiGuardButtonArms() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		YtLockControlActivity panel = DevPanels.page(DevPanels.open("Garage lock"), YtLockControlActivity.class);
		panel.findViewById(R.id.ll_ytlock_guard).performClick();
		AppStart.settle();
		int h = DevPanels.slave("Garage lock").handle;
		assertTrue(((RFDoorLockInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.is_guard);
	}
}
