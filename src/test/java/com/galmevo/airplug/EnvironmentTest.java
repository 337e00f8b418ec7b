package com.galmevo.airplug;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 17: the environment of a remote host's city, opened from the weather banner of its lists. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

	@Test
	public void weatherBannerOpensTheCityEnvironment() {
		Activity tabs = DevPanels.deviceLogin(IRRemoteTest.HOST_SN);
		EquipmentListActivity list = DevPanels.tab(tabs, EquipmentListActivity.class);
		list.findViewById(R.id.LinearLayout_page_equipment_list_envinfo).performClick();
		AppStart.settle();
		EnvironmentInfo env = DevPanels.next();
		assertEquals("Shenzhen", ((TextView) env.findViewById(R.id.text_city)).getText().toString());
		assertEquals("18", ((TextView) env.findViewById(R.id.text_title_pm25)).getText().toString());
	}
}
