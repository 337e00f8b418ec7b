package com.galmevo.deviceslist;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.shortcut.ShortcutEditActivity;
import com.galmevo.deviceslist.shortcut.ShortcutEditNameAvtivity;
import com.galmevo.deviceslist.shortcut.ShortcutSelectActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.label.DevLabelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.galmevo.airplug.DevPanels.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A shortcut key of the home device list, set up from the list and then run. */
@RunWith(RobolectricTestRunner.class)
public class HomeShortcutTest {

	private static ActivityGroup tabs;

	/** The home tab (device list with its shortcut keys) after the phone account's login. */
	private static Activity home() {
		List<Activity> screens = AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		tabs = (ActivityGroup) screens.get(screens.size() - 1);
		LinkageManager.getInstance().userLogin(DevPanels.PHONE, DevPanels.PASSWORD);
		AppStart.settle();
		return tabs.getLocalActivityManager().getActivity(tabs.getString(R.string.tab_home_page));
	}

	/** Back on the home list: its page resumes (here by going to the next tab and back). */
	private static void backHome() {
		TabHost host = findHost(tabs.getWindow().getDecorView());
		host.setCurrentTab(1);
		host.setCurrentTab(0);
		AppStart.settle();
	}

	private static TabHost findHost(View v) {
		if (v instanceof TabHost) return (TabHost) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TabHost found = findHost(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		AppStart.settle();
	}

	@Test
	public void unsetKeyIsBoundToTheChosenDeviceNamedAndThenRuns() {
		Activity home = home();
		TextView keyA = home.findViewById(R.id.tv_main_list_quick_btn_a);
		assertEquals(home.getString(R.string.quick_btn_def_name), keyA.getText().toString());

		click(home, R.id.ll_main_list_quick_btn_a);
		Activity pick = DevPanels.next();
		assertTrue(pick instanceof ShortcutEditActivity);
		ExpandableListView list = pick.findViewById(R.id.SwipeListView_label_list);
		list.expandGroup(0);
		long sn = ((DevLabelItem) list.getExpandableListAdapter().getChild(0, 0)).sn;
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		list.performItemClick(null, flat, 0);
		tapText(pick, pick.getString(R.string.common_next));

		Activity name = DevPanels.next();
		assertTrue(name instanceof ShortcutEditNameAvtivity);
		((ClearableLinedEditText) name.findViewById(R.id.clearable_quick_btn_edit_name)).getEditText().setText("Evening");
		click(name, R.id.btn_quick_btn_edit_name_finish);

		assertTrue(name.isFinishing());
		backHome();
		assertEquals("Evening", keyA.getText().toString());
		assertEquals(java.util.Collections.singletonList(sn), LinkageManager.getInstance().getShortcutDevSnOfCurCommunity(0));

		click(home, R.id.ll_main_list_quick_btn_a);
		assertEquals(home.getString(R.string.quick_btn_execute_success), ShadowToast.getTextOfLatestToast());

		click(home, R.id.ll_main_dev_list_btn_edit);
		assertTrue(DevPanels.next() instanceof ShortcutSelectActivity);
	}
}
