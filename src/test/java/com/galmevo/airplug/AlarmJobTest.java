package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.NotifyMsg;
import com.ixnezo.utils.CmtMsgManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An alarm the device pushes is fetched, stored and listed in the alarm log. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

	private static final long GATEWAY = 100000000078L;
	private static final long SAUDI_PLUG = 100000000094L;

	@Test
	public void pushedAlarmIsStoredAndListed() {
		List<Activity> s = AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		Activity login = DevPanels.start(new Intent(s.get(s.size() - 1), DeviceLoginActivity.class));
		((EditText) login.findViewById(R.id.EditText_device_login_username)).setText(String.valueOf(GATEWAY));
		((EditText) login.findViewById(R.id.EditText_device_login_pwd)).setText("dev12345");
		DevPanels.tap(login, "Button_device_login_login");
		AppStart.settle();
		DevPanels.next();
		Activity main = DevPanels.next();
		assertTrue(main instanceof MainPageActivity);
		DevInfo gateway = CLib.DevLookup(GATEWAY);
		assertNotNull(gateway);

		Intent logIntent = new Intent(main, AlarmLogListActivity.class).putExtra("handle", gateway.handle);
		Activity before = DevPanels.start(logIntent);
		assertFalse(AppStart.describe(before).contains("Front door"));

		// the device pushes a new alarm (event 503 through the library's callback entry)
		CLib.Callback(CLib.NE_ALARM_PUSH_LOG, gateway.handle, 0);
		AppStart.settle();
		Activity logs = DevPanels.start(logIntent);
		assertTrue(AppStart.describe(logs), AppStart.describe(logs).contains("Front door"));
	}

	/**
	 * Notices: a notice the cloud holds for a plug of the phone account comes after the
	 * login (NE_NOTIFY); the plug's more-menu then offers the notices entry, whose screen lists it.
	 */
	@Test
	public void noticeOfThePhoneAccountsDeviceIsListed() {
		Activity plug = DevPanels.open(SAUDI_PLUG);
		DevPanels.tap(plug.findViewById(R.id.img_custom_title_btn1));
		// the drawer's list as its adapter builds it (the host lays out no sliding drawer)
		ListView menu = plug.findViewById(R.id.ListView_main_page_more_menu);
		String entry = plug.getString(R.string.cmt);
		DevPanels.tap(DevPanels.row(menu, entry), entry);
		Activity notices = DevPanels.next();
		assertTrue(notices instanceof MyNoticeActivity);
		assertFalse(notices.isFinishing());
		assertTrue(AppStart.describe(notices), AppStart.describe(notices).contains("Plug firmware 3.2 brings power-saving mode"));
		assertEquals(1, ((ListView) notices.findViewById(R.id.common_list)).getAdapter().getCount());
	}

	/**
	 * Notices with none stored: the device menu gets no notices entry and the notices screen
	 * closes with its message; with one stored the entry goes in before the menu's last two items.
	 */
	@Test
	public void noticeEntryOnlyWithStoredNoticesAndEmptyScreenCloses() {
		Activity home = DevPanels.startAndLogin();
		int handle = DevPanels.dev(GATEWAY).handle;
		CmtMsgManager notices = CmtMsgManager.getInstance(home, handle);
		java.util.List<com.ixnezo.view.MoreMenuData> menu = new java.util.ArrayList<>();
		for (String t : new String[] { "Rename", "Info", "Delete" }) menu.add(new com.ixnezo.view.MoreMenuData(0, t));
		notices.setCmtMsgMenuItem(home, menu, handle);
		assertEquals(3, menu.size());

		notices.setCmtMsgMenuItemSkipEv(home, home.getString(R.string.cmt), handle);
		Activity empty = DevPanels.next();
		assertTrue(empty.isFinishing());
		assertEquals(home.getString(R.string.no_cmt_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		NotifyMsg msg = new NotifyMsg();
		msg.report_id = 1;
		msg.sn = GATEWAY;
		msg.msg = "Gateway moved";
		notices.insertCmtMsgs(new NotifyMsg[] { msg }, handle);
		notices.setCmtMsgMenuItem(home, menu, handle);
		assertEquals(home.getString(R.string.cmt), menu.get(1).Title);

		// the entry's badge shows the unread count, and the new count when a notice comes later
		android.widget.FrameLayout row = new android.widget.FrameLayout(home);
		android.widget.TextView item = new android.widget.TextView(home);
		row.addView(item);
		notices.getCmtMsgMenuItemCallBack(item, home.getString(R.string.cmt));
		notices.refreshCmtMsgMenuItem(home, handle);
		assertEquals("1", DevPanels.find(row, com.ixnezo.view.BadgeView.class).getText().toString());
		msg.report_id = 2;
		msg.msg = "Gateway back";
		notices.insertCmtMsgs(new NotifyMsg[] { msg }, handle);
		notices.refreshCmtMsgMenuItem(home, handle);
		assertEquals("2", DevPanels.find(row, com.ixnezo.view.BadgeView.class).getText().toString());
	}
}
