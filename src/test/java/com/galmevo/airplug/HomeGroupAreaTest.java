package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import android.widget.EditText;

import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group tab of the home device list; the areas (rooms) of a device. */
@RunWith(RobolectricTestRunner.class)
public class HomeGroupAreaTest {
	private static final long GATEWAY = 100000000078L;

	/** The page of a tab of the linkage home (after the phone account's login), the tab chosen. */
	private static Activity homeTab(int tabName) {
		List<Activity> screens = AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		ActivityGroup tabs = (ActivityGroup) screens.get(screens.size() - 1);
		LinkageManager.getInstance().userLogin(DevPanels.PHONE, DevPanels.PASSWORD);
		AppStart.settle();
		String tag = tabs.getString(tabName);
		((TabHost) find(tabs.getWindow().getDecorView(), TabHost.class, null)).setCurrentTabByTag(tag);
		AppStart.settle();
		return tabs.getLocalActivityManager().getActivity(tag);
	}

	/** The first shown view of the class (and with the text, when one is given). */
	private static View find(View v, Class<?> cls, String text) {
		if (!v.isShown()) return null;
		if (cls.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), cls, text);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void groupTabListsTheGatewaysGroupAndOpensItsPanel() {
		Activity groups = homeTab(R.string.list_tab_group);
		assertTrue(groups instanceof WujiaListGroupActivity);
		String shown = AppStart.describe(groups);
		// the gateway's section, headed with its number
		assertNotNull(shown, find(groups.getWindow().getDecorView(), TextView.class, groups.getString(R.string.rf_gateway) + 1));
		// the gateway's group, as its row in the gateway's section
		View row = find(groups.getWindow().getDecorView(), TextView.class, "Hall lights");
		assertNotNull(shown, row);
		while (row.findViewById(R.id.rel_list_defualt) == null) row = (View) row.getParent();
		row.findViewById(R.id.rel_list_defualt).performClick();
		Intent panel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(panel);
		assertEquals(DevPanels.dev(GATEWAY).handle, panel.getIntExtra("handle", 0));
	}

	/** The area tab of the IR remote host, opened from the home's device list. */
	private static AreaActivity hostAreas() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity tabs = DevPanels.openDevice("IR remote host");
		assertTrue(tabs instanceof IRTabActivity);
		((TabHost) find(tabs.getWindow().getDecorView(), TabHost.class, null)).setCurrentTab(2);
		AppStart.settle();
		return (AreaActivity) DevPanels.page(tabs);
	}

	private static final long IR_HOST = 100000000096L;

	@Test
	public void areaAddedFromTheAreaTabIsListedAndKept() {
		AreaActivity areas = hostAreas();
		assertTrue(AppStart.describe(areas), AppStart.describe(areas).contains(areas.getString(R.string.info_no_area)));

		((View) ReflectionHelpers.getField(areas, "imgvBtn2")).performClick();
		AppStart.settle();
		Activity edit = DevPanels.next();
		assertTrue(edit instanceof AreaEditActivity);
		((EditText) find(edit.getWindow().getDecorView(), EditText.class, null)).setText("Living room");
		edit.findViewById(R.id.btn_areaedit_save).performClick();
		AppStart.settle();

		assertTrue(edit.isFinishing());
		Area[] kept = CLib.DevLookup(IR_HOST).areas;
		assertEquals(1, kept.length);
		assertEquals("Living room", kept[0].area_name);
		areas.init();
		assertEquals(1, ((android.widget.ListView) areas.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void blankAreaNameIsRefusedAndNoAreaAdded() {
		AreaActivity areas = hostAreas();
		((View) ReflectionHelpers.getField(areas, "imgvBtn2")).performClick();
		AppStart.settle();
		Activity edit = DevPanels.next();
		((EditText) find(edit.getWindow().getDecorView(), EditText.class, null)).setText("   ");
		edit.findViewById(R.id.btn_areaedit_save).performClick();
		AppStart.settle();

		assertEquals(edit.getString(R.string.area_null_name), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(0, CLib.DevLookup(IR_HOST).areas.length);
	}
}
