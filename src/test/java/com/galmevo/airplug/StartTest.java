package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.TextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.oem.woxter.WoxterApplication;
import com.galmevo.oem.woxter.WoxterTypeHelper;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.TimeTriggerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** From the launcher through the guide to the home, its menu to login, and the stand-in's account in. */
	static final String LOGIN = "page=middle_pager:4,click=Air plug new guide button,click=Button_custom_title_back,"
			+ "click=More menu linkage user,click=txt_linkage_had_user,edit_loginphone_phone=13800000001,"
			+ "edit_loginphone_pwd=phone1234,click=btn_loginphone_login";

	/** The devices the home tab's list shows after the start with LOGIN. */
	private static List<DevInfo> homeDevices() {
		List<Activity> screens = AppStart.run(LOGIN, 8, false);
		assertEquals(SplashActivity.class, screens.get(0).getClass());
		// the last guide page's animation timer has stopped once its sequence ran
		Object guide5 = ReflectionHelpers.getField(screens.get(1), "guide5");
		assertFalse(((TimeTriggerUtils) ReflectionHelpers.getField(guide5, "mCountDownTimer")).isRunning());
		assertEquals(PhoneLoginActivity.class, screens.get(screens.size() - 2).getClass());
		// the login button the start taps shows its word
		Activity login = screens.get(screens.size() - 2);
		assertEquals(login.getString(R.string.btn_loginphone_login),
				((TextView) login.findViewById(R.id.btn_loginphone_login)).getText().toString());
		Activity home = screens.get(screens.size() - 1);
		assertTrue(home instanceof LinkageTabActivity);
		Activity list = ((ActivityGroup) home).getLocalActivityManager().getCurrentActivity();
		assertTrue(list instanceof MainDevListActivity);
		ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list))
				.getExpandableListAdapter();
		List<DevInfo> devs = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				devs.add(((UserInfo) adapter.getChild(g, c)).dev[0]);
			}
		}
		return devs;
	}

	@Test
	public void baseAppLogsInFromTheHomeMenuAndListsTheAccountsDevices() {
		List<DevInfo> devs = homeDevices();
		boolean beyondWoxter = false;
		for (DevInfo d : devs) {
			assertNotNull(ShareData.getDevTypeCallback().getDevTypeClass(d));
			beyondWoxter |= new WoxterTypeHelper().getDevTypeClass(d) == null;
		}
		assertTrue(beyondWoxter);
	}

	@Test
	@Config(application = WoxterApplication.class)
	public void woxterListsOnlyTheKindsItsTypeHelperMaps() {
		List<DevInfo> devs = homeDevices();
		assertTrue(devs.size() > 0);
		for (DevInfo d : devs) {
			assertTrue(ShareData.getDevTypeCallback() instanceof WoxterTypeHelper);
			assertNotNull(d.sub_type + "/" + d.ext_type, ShareData.getDevTypeCallback().getDevTypeClass(d));
		}
	}
}
