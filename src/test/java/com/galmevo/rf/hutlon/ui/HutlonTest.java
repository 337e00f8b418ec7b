package com.galmevo.rf.hutlon.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.clib.Slave;

import android.os.Bundle;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TabHost;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.DevPanels;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.galmevo.airplug.DevPanels.find;
import static com.galmevo.airplug.DevPanels.findEdit;
import static com.galmevo.airplug.DevPanels.string;
import static com.galmevo.airplug.DevPanels.tapText;

@RunWith(RobolectricTestRunner.class)
public class HutlonTest {

	/** Tapping the lock in the list asks for its admin password and sends what is typed. */
	private static void enterAdminPassword(String pwd) {
		Slave s = DevPanels.slave("Hutlon lock");
		Bundle b = new Bundle();
		b.putInt("handle", s.handle);
		b.putLong("sn", s.sn);
		ShareData.getDevTypeCallback().gotoControlPage(s.dev_type, s.ext_type, DevPanels.front(), b);
		PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) dialog.getContentView().findViewById(R.id.user_detail_alter_name)).setText(pwd);
		find(dialog.getContentView(), string(R.string.common_ok)).performClick();
		AppStart.settle();
	}

	/** The right password ("00" and the lock's six digits) opens the lock's screens; control shows its battery. */
	@Test
	public void rightAdminPasswordOpensTheLock() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		enterAdminPassword("00123456");
		Activity tab = DevPanels.next();
		assertTrue(tab instanceof HutlonTabActivity);
		Activity control = DevPanels.page(tab, HutlonSmartControlActivity.class);
		assertTrue(AppStart.describe(control).contains("\n   80%"));

		// the phone on the gateway's network opens the door: the lock says so, and logs the remote opening
		DevPanels.tap(control.findViewById(R.id.btn_htl_control_open_lock));
		assertEquals(string(R.string.htl_open_lock_succ), ShadowToast.getTextOfLatestToast());
		((TabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		AppStart.settle();
		ListView list = DevPanels.page(tab).findViewById(R.id.lv_history);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals(string(R.string.opendoor_category_remote_lock), ((TextView) newest.findViewById(R.id.opendoor_name)).getText().toString());
	}

	/** A wrong password is refused by the lock: a toast, and no screen opens. */
	@Test
	public void wrongAdminPasswordIsRefused() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		enterAdminPassword("00654321");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	static final long GW = 100000000078L;

	/** The lock under the gateway, as the stand-in now reports it. */
	private static Slave lockNow() {
		for (Obj o : DevPanels.now(GW).objs) {
			if ("Hutlon lock".equals(o.name)) return (Slave) o;
		}
		throw new AssertionError("no Hutlon lock");
	}

	private static HtlUserManageStat user(int index) {
		for (HtlUserManageStat u : ((HtlLockInfo) lockNow().rfdev.dev_priv_data).user_manage) {
			if (u.index == index) return u;
		}
		throw new AssertionError("no user " + index);
	}

	/** The lock's tab page opened last. */
	private static Activity lockTabs;

	/** Logs in, taps the lock in the gateway's device list and gives the admin password; returns the tab page shown. */
	private static Activity openLock(int tab) {
		BaseActivity from = (BaseActivity) DevPanels.startAndLogin();
		Slave s = null;
		for (Obj o : DevPanels.dev(GW).objs) {
			if ("Hutlon lock".equals(o.name)) s = (Slave) o;
		}
		Bundle b = new Bundle();
		b.putInt("handle", s.handle);
		b.putLong("sn", s.sn);
		ShareData.getDevTypeCallback().gotoControlPage(s.dev_type, s.ext_type, from, b);
		PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) dialog.getContentView().findViewById(R.id.user_detail_alter_name)).setText("00123456");
		tapText(dialog.getContentView(), string(R.string.common_ok));
		Activity tabs = DevPanels.next();
		assertTrue(tabs instanceof HutlonTabActivity);
		lockTabs = tabs;
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		AppStart.settle();
		return DevPanels.page(tabs);
	}

	/** The user's page, opened from the users tab by a tap on the user's name. */
	private static Activity userPage(String name) {
		Activity users = openLock(1);
		assertTrue(users instanceof HutlonUserManageActivity);
		tapText(users, name);
		Activity details = DevPanels.next();
		assertTrue(details instanceof UserDetailsActivity);
		return details;
	}

	/** Taps the footer button ("Add" or "Edit") under one of the user's lists. */
	private static void footer(Activity details, int listId) {
		ListView list = details.findViewById(listId);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		tapText(footer, ((TextView) footer.findViewById(R.id.btn_htl_lock_edit_add)).getText().toString());
	}

	private static void rename(Activity details, String name) {
		details.findViewById(R.id.user_detail_name).performClick();
		AppStart.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		findEdit(d.getWindow().getDecorView()).setText(name);
		tapText(d.getWindow().getDecorView(), string(R.string.common_ok));
	}

	/** The users tab lists the lock's users by name; a user renamed on its page gets the new name on the lock. */
	@Test
	public void userRenamed() {
		Activity details = userPage("Dad");
		rename(details, "Father");
		assertEquals("Father", user(1).name);
		assertEquals(string(R.string.name_change_ok), ShadowToast.getTextOfLatestToast());
	}

	/** "Add" under a user's passwords lists the lock's passwords of no user; the one picked and saved joins the user. */
	@Test
	public void passwordAddedToUser() {
		Activity details = userPage("Dad");
		footer(details, R.id.user_detail_lv_pwd);
		Activity add = DevPanels.next();
		assertTrue(add instanceof HutlonLockAddActivity);
		tapText(add, HtlHelper.getLockDesc(add, (short) 0x2003));
		tapText(add, string(R.string.common_save));
		assertEquals(1, user(4).pindex);
		assertTrue(add.isFinishing());
	}

	/** "Edit" under a user's fingerprints offers each to delete; a confirmed delete takes it from the user. */
	@Test
	public void fingerprintTakenFromUser() {
		Activity details = userPage("Dad");
		footer(details, R.id.user_detail_lv_finger);
		Activity edit = DevPanels.next();
		assertTrue(edit instanceof HutlonLockEditActivity);
		ListView list = edit.findViewById(R.id.lv_add_edit_lock);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_htl_item_delete).performClick();
		AppStart.settle();
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.common_ok));
		assertEquals(2, user(2).pindex);
	}

	/** A temporary password for the default hour and two uses: the lock takes it and the result page shows it. */
	@Test
	public void temporaryPasswordMade() {
		Activity control = openLock(0);
		control.findViewById(R.id.btn_htl_control_temp_pwd).performClick();
		AppStart.settle();
		Activity set = DevPanels.next();
		assertTrue(set instanceof HutlonTempPwdActivity);
		set.findViewById(R.id.btn_htl_generate_pwd).performClick();
		AppStart.settle();
		HtlLockInfo lock = (HtlLockInfo) lockNow().rfdev.dev_priv_data;
		assertEquals(60, lock.last_pin.time);
		assertEquals(2, lock.last_pin.cnt);
		Activity result = DevPanels.next();
		assertTrue(result instanceof HutlonTempPwdReusltActivity);
		assertTrue(AppStart.describe(result).contains(lock.last_pin.pwd));
	}

	/** The history tab lists the lock's door openings (its records read from the lock) by the user whose password or fingerprint opened it. */
	@Test
	public void historyNamesWhoOpened() {
		Activity history = openLock(2);
		assertTrue(history instanceof HutlonHistoryActivity);
		ListView list = history.findViewById(R.id.lv_history);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.append(((TextView) row.findViewById(R.id.opendoor_name)).getText()).append(';');
		}
		// newest first: Mum's password, then Dad's fingerprint and Dad's password
		assertEquals("Mum;Dad;Dad;", names.toString());
	}

	/** Wrong input is refused before the lock is asked: an empty user name, a temporary password of no time. */
	@Test
	public void emptyNameAndZeroTimeRefused() {
		Activity details = userPage("Mum");
		rename(details, "  ");
		assertEquals(string(R.string.htl_user_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("Mum", user(3).name);

		((TabHost) lockTabs.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		AppStart.settle();
		DevPanels.page(lockTabs).findViewById(R.id.btn_htl_control_temp_pwd).performClick();
		AppStart.settle();
		Activity set = DevPanels.next();
		assertTrue(set instanceof HutlonTempPwdActivity);
		View hours = set.findViewById(R.id.wv_temp_pwd_hour);
		hours.scrollTo(0, 0); // the hour wheel turned to 0 (minutes stay at 0)
		long t = android.os.SystemClock.uptimeMillis();
		hours.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		AppStart.settle();
		set.findViewById(R.id.btn_htl_generate_pwd).performClick();
		AppStart.settle();
		assertEquals(string(R.string.htl_temp_pwd_no_time), ShadowToast.getTextOfLatestToast());
		assertNull(((HtlLockInfo) lockNow().rfdev.dev_priv_data).last_pin);
	}
}
