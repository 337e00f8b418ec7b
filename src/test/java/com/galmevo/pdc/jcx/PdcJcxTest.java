package com.galmevo.pdc.jcx;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.common.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PdcJcxTest {
	private static final long JCX = 100000000089L;

	@Test
	public void realTimePageShowsCurrentAndVoltageOfTheMeter() {
		Activity tab = DevPanels.open(JCX);
		assertTrue(tab instanceof PdcJCXTabActivity);
		Activity page = DevPanels.page(tab);
		assertTrue(page instanceof PdcJcxControlActivity);
		// the meter reports 1520 mA and 22000 (1/100 V)
		assertEquals("1.5", ((TextView) page.findViewById(R.id.txt_up_a)).getText().toString());
		assertEquals("220.0", ((TextView) page.findViewById(R.id.txt_up_v)).getText().toString());
		// 220 V is a normal voltage: not in the alarm colour
		assertEquals(page.getResources().getColor(R.color.background), ((TextView) page.findViewById(R.id.txt_up_v)).getCurrentTextColor());
	}

	/** The fault tab lists the meter's faults; the title's delete key clears them. */
	@Test
	public void faultTabListsFaultsAndItsDeleteKeyClearsThem() {
		Activity tab = DevPanels.open(JCX);
		TabHost host = (TabHost) tab.findViewById(android.R.id.tabhost);
		host.getTabWidget().getChildTabViewAt(2).performClick();
		AppStart.settle();
		Activity faults = DevPanels.page(tab);
		assertTrue(String.valueOf(faults), faults instanceof PdcJCXExceptions);
		ListView list = (ListView) faults.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// 16000 mA over the limit
		String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_list_defualt_desp1)).getText().toString();
		assertEquals(faults.getString(R.string.err_6621_type_a_hi) + " 16.0" + faults.getString(R.string.ele_units_a), first);

		DevPanels.touch(tab.findViewById(R.id.img_custom_title_btn2));

		DevErrItem[] left = DevPanels.now(JCX).com_udp_info.dev_err_info.err_items;
		assertEquals(0, left == null ? 0 : left.length);
		assertEquals(View.VISIBLE, faults.findViewById(R.id.RelativeLayout_page_list_no_content).getVisibility());
		assertEquals(faults.getString(R.string.pdc_jcx_err_no),
				((TextView) faults.findViewById(R.id.TextView_page_list_no_content)).getText().toString());
	}

	/** The tab's "system settings" item (set type 6), then its device info row: the meter's own data. */
	@Test
	public void infoPageOfTheSettingsShowsTheMetersSerialAndReadings() {
		Activity tab = DevPanels.open(JCX);
		UIHelper.showSystemSettingPage(tab, DevPanels.dev(JCX).handle, 6); // as the more menu's item
		Activity settings = DevPanels.next();
		DevPanels.touch(settings.findViewById(R.id.rel_info));
		Activity info = DevPanels.next();
		assertTrue(String.valueOf(info), info instanceof PdcJCXInfoActivity);

		ListView list = (ListView) info.findViewById(R.id.list);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), shown);
		}
		assertTrue(shown.toString(), shown.indexOf("JCX0001") >= 0);
		assertTrue(shown.toString(), shown.indexOf(info.getString(R.string.pdc_jcx_ele_v)) >= 0);
		// 5000 hundredths of a hertz
		assertTrue(shown.toString(), shown.indexOf("50 HZ | ") >= 0);
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
