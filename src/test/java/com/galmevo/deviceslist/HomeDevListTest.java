package com.galmevo.deviceslist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home device list of the linkage build, its cards and its swipe actions. */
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

	/** The rows of the list that show the text, each drawn by the list's adapter as scrolling to it draws it. */
	private static List<View> drawn(Activity home, String text) {
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<View> rows = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list);
				if (DevPanels.find(row, text) != null) rows.add(row);
			}
		}
		return rows;
	}

	/** The slide actions the row shows (its shown slide containers). */
	private static int slides(View row) {
		int n = 0;
		for (int id : new int[] {R.id.slide_img1_container, R.id.slide_img2_container, R.id.slide_img3_container}) {
			if (row.findViewById(id).getVisibility() == View.VISIBLE) n++;
		}
		return n;
	}

	@Test
	public void listShowsCardsRenamesAndDeletesFromSwipeMenu() {
		Activity home = DevPanels.homeList(DevPanels.PHONE, DevPanels.PASSWORD);
		String shown = AppStart.describe(home);
		assertTrue(shown, shown.contains("24 devices"));
		// rows with four slide actions show the first three the device offers
		for (String name : new String[] {"RF gateway", "RF gateway S3", "RF gateway S4"}) {
			View gw = drawn(home, name).get(0);
			assertEquals(name, 3, slides(gw));
			assertNotNull(name, DevPanels.find(gw, home.getString(R.string.magnet_left_slid_protect)));
			assertNotNull(name, DevPanels.find(gw, home.getString(R.string.common_edit)));
		}
		View companion = drawn(home, "Living room AC companion").get(0);
		assertEquals(3, slides(companion));
		assertNotNull(DevPanels.find(companion, home.getString(R.string.scan_invite_slide_txt)));
		// the AC companions' TV remotes: the TV is matched, so power and edit
		List<View> tv = drawn(home, "Bedroom TV");
		assertEquals(2, tv.size());
		for (View remote : tv) {
			assertNotNull(DevPanels.find(remote, home.getString(R.string.timer_power)));
			assertNotNull(DevPanels.find(remote, home.getString(R.string.common_edit)));
		}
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
