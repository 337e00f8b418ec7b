package com.galmevo.rf.lock;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.galmevo.rf.lock.youtai.YtLockControlActivity;
import com.galmevo.rf.lock.youtai.YtSetPasswordActivity;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.galmevo.rf.magnetic.DoorsensorPanel;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.StandInView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.galmevo.airplug.DevPanels.string;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoorLockTest {

	/** The lock is closed; switching protection off opens it. */
	@Test
	public void switchingProtectionOffOpensTheLock() throws InterruptedException {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		int h = DevPanels.slave("Front door lock").handle;
		assertFalse(((RFDoorLockInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.is_look_open);
		Activity tabs = DevPanels.open("Front door lock");
		DoorLockControlActivity panel = DevPanels.page(tabs, DoorLockControlActivity.class);
		// the lock reports a vibration: the panel shows the alarm
		CLib.Callback(CLib.SAE_RF_DEV_ALARM_INFO, h, 0);
		for (int i = 0; i < 5; i++) { // the alert clears itself after 10 s
			DevPanels.idle();
			Thread.sleep(300);
		}
		assertTrue(((DoorsensorPanel) panel.findViewById(R.id.gatelock_panel)).getAlertStrokeEnable());
		// an alarm that comes without its alarm info is passed over
		StandInView.of(h).getJSONObject("rfdev").getJSONObject("dev_priv_data").remove("alarm_info");
		CLib.Callback(CLib.SAE_RF_DEV_ALARM_INFO, h, 0);
		AppStart.settle();
		AnimSwitchView sw = (AnimSwitchView) panel.findViewById(R.id.gatelock_switch);
		sw.getSwitchStatusChangeListener().onSwitchStatusChangeListener(sw, false);
		AppStart.settle();
		assertTrue(((RFDoorLockInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.is_look_open);

		// the records tab lists what the lock reported
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		AppStart.settle();
		ExpandableListView list = DevPanels.page(tabs).findViewById(R.id.hr_list);
		assertTrue(shows(list, string(R.string.guard_desp_app) + string(R.string.guard_desp_lock_open)));
		assertTrue(shows(list, string(R.string.guard_desp_physical) + string(R.string.guard_desp_lock_close)));
	}

	/** Whether a record of the list (its rows built by the list's adapter, as scrolling builds them) shows this text. */
	private static boolean shows(ExpandableListView list, String text) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (DevPanels.find(a.getChildView(g, c, false, null, list), text) != null) {
					return true;
				}
			}
		}
		return false;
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

		// no open password yet: the lock button asks for one to be set, which then locks the lock
		panel.findViewById(R.id.ll_yt_lock).performClick();
		Intent asked = shadowOf(panel).peekNextStartedActivityForResult().intent;
		Activity set = DevPanels.next();
		assertTrue(set instanceof YtSetPasswordActivity);
		((EditText) set.findViewById(R.id.edit_changepwd_input2)).setText("246810");
		((EditText) set.findViewById(R.id.edit_changepwd_input3)).setText("246810");
		set.findViewById(R.id.btn_changepwd_ok).performClick();
		AppStart.settle();
		shadowOf(panel).receiveResult(asked, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		AppStart.settle();
		assertFalse(((RFDoorLockInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.is_look_open);

		// with a password set, the lock button asks for it
		panel.findViewById(R.id.ll_yt_lock).performClick();
		AppStart.settle();
		assertNull(DevPanels.next());
		assertNotNull(DevPanels.find(DevPanels.dialog(), string(R.string.ytlock_input_pwd)));
		ShadowDialog.getLatestDialog().dismiss();

		// unlocking asks for no password: the lock opens
		panel.findViewById(R.id.ll_yt_unlock).performClick();
		AppStart.settle();
		assertTrue(((RFDoorLockInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.is_look_open);
	}
}
