package com.galmevo.airplug;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EnvMonitorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The environment of a remote host's city, opened from the weather banner of its lists;
 * its place mark lists the cities the library has, and choosing one brings that city's weather.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

	@Test
	public void weatherBannerOpensTheCityEnvironment() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity tabs = DevPanels.openDevice("IR remote host");
		EquipmentListActivity eqs = DevPanels.tab(tabs, EquipmentListActivity.class);
		eqs.findViewById(R.id.LinearLayout_page_equipment_list_envinfo).performClick();
		AppStart.settle();
		EnvironmentInfo env = DevPanels.next();
		assertEquals("Shenzhen", ((TextView) env.findViewById(R.id.text_city)).getText().toString());
		assertEquals("18", ((TextView) env.findViewById(R.id.text_title_pm25)).getText().toString());

		env.findViewById(R.id.place_incon).performClick();
		AppStart.settle();
		EnvironmentLocation cities = DevPanels.next();
		// Guangzhou, in the province of the host's city, as the list's adapter builds its row
		ExpandableListView list = cities.findViewById(R.id.ExpandableListView_page_equipment_list);
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("Guangzhou", ((TextView) row.findViewById(R.id.txt_list_defualt_desp1)).getText().toString());
		row.findViewById(R.id.rel_list_defualt).performClick();
		AppStart.settle();
		// the list, read again on the library's answer, marks Guangzhou as the host's city, whose weather the host now has
		row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals(R.drawable.env_local, shadowOf(((ImageView) row.findViewById(R.id.img_list_defualt)).getDrawable()).getCreatedFromResId());
		EnvMonitorInfo now = CLib.ClEnvMonitorGetInfo(env.getIntent().getIntExtra("handle", 0));
		assertEquals("Guangzhou", now.city);
		assertEquals(31, now.pm25);
		// the page, told of the new city, grades its PM2.5 of 31 by pm25, not by its AQI of 58
		assertEquals(env.getString(R.string.env_pm25) + env.getString(R.string.env_aqi_good), ((TextView) env.findViewById(R.id.text_pm25_quality)).getText().toString());
	}
}
