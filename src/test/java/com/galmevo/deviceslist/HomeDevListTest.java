package com.galmevo.deviceslist;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 6: the home device list of the linkage build, its cards and its swipe actions. */
@RunWith(RobolectricTestRunner.class)
public class HomeDevListTest {

	/** Starts from the launcher, logs the phone account in as PhoneLoginActivity does; the home tab's device list. */
	public static Activity openHome(String phone, String password) {
		List<Activity> screens = AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		ActivityGroup tabs = (ActivityGroup) screens.get(screens.size() - 1);
		LinkageManager.getInstance().userLogin(phone, password);
		AppStart.settle();
		return tabs.getLocalActivityManager().getActivity(tabs.getString(R.string.tab_home_page));
	}

	public static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The list row (child of the list view) that shows the text. */
	private static View row(Activity home, String text) {
		ViewGroup list = (ViewGroup) home.findViewById(R.id.ExpandableListView_page_equipment_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
		}
		return null;
	}

	/** Taps the view, or the nearest parent that takes the click. */
	public static void tap(View v) {
		assertNotNull(v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
		AppStart.settle();
	}

	private static View dialogView() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d.getWindow().getDecorView();
	}

	@Test
	public void listShowsCardsRenamesAndDeletesFromSwipeMenu() {
		Activity home = openHome("13800000001", "phone1234");
		String shown = AppStart.describe(home);
		assertTrue(shown, shown.contains("24 devices"));
		View lamp = row(home, "Lede lamp");
		assertNotNull(shown, lamp);

		tap(withText(lamp, home.getString(R.string.common_edit)));
		tap(withText(dialogView(), home.getString(R.string.v3_list_long_rename2)));
		View edit = dialogView();
		findEdit(edit).setText("Porch lamp");
		tap(withText(edit, home.getString(R.string.common_ok)));

		lamp = row(home, "Porch lamp");
		assertNotNull(AppStart.describe(home), lamp);
		assertNull(row(home, "Lede lamp"));
		assertEquals("Porch lamp", LinkageManager.getInstance().findDevBySn(100000000071L).nickname);

		tap(withText(lamp, home.getString(R.string.common_edit)));
		tap(withText(dialogView(), home.getString(R.string.v3_list_long_del_dev)));
		View confirm = withText(dialogView(), home.getString(R.string.common_ok));
		if (confirm != null) tap(confirm);

		assertNull(LinkageManager.getInstance().findDevBySn(100000000071L));
		assertNull(AppStart.describe(home), row(home, "Porch lamp"));
	}

	public static EditText findEdit(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}
}
