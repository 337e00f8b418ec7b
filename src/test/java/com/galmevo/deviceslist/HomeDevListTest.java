package com.galmevo.deviceslist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 6: the home device list of the linkage build, its cards and its swipe actions. */
@RunWith(RobolectricTestRunner.class)
public class HomeDevListTest {

	/** The list row (child of the list view) that shows the text. */
	private static View row(Activity home, String text) {
		ViewGroup list = (ViewGroup) home.findViewById(R.id.ExpandableListView_page_equipment_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (DevPanels.find(list.getChildAt(i), text) != null) return list.getChildAt(i);
		}
		return null;
	}

	@Test
	public void listShowsCardsRenamesAndDeletesFromSwipeMenu() {
		Activity home = DevPanels.homeList(DevPanels.PHONE, DevPanels.PASSWORD);
		String shown = AppStart.describe(home);
		assertTrue(shown, shown.contains("24 devices"));
		View lamp = row(home, "Lede lamp");
		assertNotNull(shown, lamp);

		DevPanels.tap(DevPanels.find(lamp, home.getString(R.string.common_edit)));
		DevPanels.tap(DevPanels.find(DevPanels.dialog(), home.getString(R.string.v3_list_long_rename2)));
		View edit = DevPanels.dialog();
		DevPanels.findEdit(edit).setText("Porch lamp");
		DevPanels.tap(DevPanels.find(edit, home.getString(R.string.common_ok)));

		lamp = row(home, "Porch lamp");
		assertNotNull(AppStart.describe(home), lamp);
		assertNull(row(home, "Lede lamp"));
		assertEquals("Porch lamp", LinkageManager.getInstance().findDevBySn(100000000071L).nickname);

		DevPanels.tap(DevPanels.find(lamp, home.getString(R.string.common_edit)));
		DevPanels.tap(DevPanels.find(DevPanels.dialog(), home.getString(R.string.v3_list_long_del_dev)));
		View confirm = DevPanels.find(DevPanels.dialog(), home.getString(R.string.common_ok));
		if (confirm != null) DevPanels.tap(confirm);

		assertNull(LinkageManager.getInstance().findDevBySn(100000000071L));
		assertNull(AppStart.describe(home), row(home, "Porch lamp"));
	}
}
