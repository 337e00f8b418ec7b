package com.galmevo.eplug;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.EPlugSmartSettingsActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.StandInView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static com.galmevo.airplug.DevPanels.find;
import static com.galmevo.airplug.DevPanels.tapWindow;
import static com.galmevo.airplug.DevPanels.turnWheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A JNB plug's electricity: one month's daily use, and its peak and valley periods (power manage). */
@RunWith(RobolectricTestRunner.class)
public class JnbElecTest {
	private static final long JNB_SN = 100000000065L;

	/** Logs in; the plug's last daily reading is made the 10th of this month; opens its tab page from the list. */
	private static Activity openJnb() {
		Activity from = DevPanels.startAndLogin();
		DevInfo d = DevPanels.dev(JNB_SN);
		Calendar tenth = Calendar.getInstance();
		tenth.set(Calendar.DAY_OF_MONTH, 10);
		tenth.set(Calendar.HOUR_OF_DAY, 12);
		StandInView.of(d.handle).getJSONObject("eplug").getJSONObject("elec_info").getJSONObject("elec_days_info")
				.put("nearest_data_time", (int) (tenth.getTimeInMillis() / 1000));
		CLib.ClEbCtrlLedPower(d.handle, (byte) 1); // unchanged LED: the library reports the device anew
		AppStart.settle();
		Activity tabs = DevPanels.open(from, JNB_SN);
		assertTrue(tabs instanceof JnbInterTabActivity);
		return tabs;
	}

	/** Taps the tab at this index; returns its page. */
	private static Activity tab(Activity tabs, int index) {
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
		AppStart.settle();
		return DevPanels.page(tabs);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void monthRowOpensTheMonthsDailyUse() {
		Activity months = tab(openJnb(), 1);
		assertTrue(months instanceof AirPlugElecticMonthsInfoActivity);
		// seven days of 310, 280, 295, 330, 260, 300 and 315 (0.01 kWh) up to the 10th: 20.9 kWh
		View thisMonth = row((ListView) months.findViewById(R.id.list_months), 0);
		assertEquals("20.9", ((TextView) thisMonth.findViewById(R.id.txtv_elec_value)).getText().toString());
		thisMonth.performClick();
		Activity month = DevPanels.next();
		assertTrue(month instanceof JnbInterElecMonthActivity);
		assertEquals("20.9", text(month, R.id.txtv_jnbinterelec_power));
	}

	@Test
	@Config(qualifiers = "zh")
	public void powerManageSetsThePeakPeriod() {
		Activity settings = tab(openJnb(), 2);
		assertTrue(settings instanceof EPlugSmartSettingsActivity);
		ListView items = settings.findViewById(R.id.lv_smart_settings);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View r = row(items, i);
			if (shows(r, settings.getString(R.string.elec_manage))) {
				r.findViewById(R.id.ll_item_root).performClick();
				break;
			}
		}
		Activity manage = DevPanels.next();
		assertTrue(manage instanceof PowerManageActivity);
		assertEquals("08:00 - 22:00", text(manage, R.id.txtv_peak_time));
		assertEquals("22:00 - 08:00", text(manage, R.id.txtv_valley_time));

		manage.findViewById(R.id.rel_elec_peak_setting).performClick();
		AppStart.settle();
		turnWheel(R.id.hour_selector_start, 9);
		turnWheel(R.id.hour_selector_end, 21);
		turnWheel(R.id.min_selector_end, 30);
		tapWindow("确定");
		JSONObject stat = StandInView.of(DevPanels.dev(JNB_SN).handle).getJSONObject("eplug").getJSONObject("elec_info")
				.getJSONObject("elec_stat_info");
		// 09:00 to 21:30 is the peak; the valley is the rest of the day, from 21:30
		assertEquals(540, stat.getJSONObject("peak_time").getIntValue("begin_minute"));
		assertEquals(750, stat.getJSONObject("peak_time").getIntValue("last_minute"));
		assertEquals(1290, stat.getJSONObject("valley_time").getIntValue("begin_minute"));
		assertEquals(690, stat.getJSONObject("valley_time").getIntValue("last_minute"));
		assertEquals("09:00 - 21:30", text(manage, R.id.txtv_peak_time));
	}

	private static boolean shows(View v, String text) {
		return find(v, text) != null;
	}
}
