package com.galmevo.airplug;

import android.app.Activity;

import com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Electricity of the Wukong plug: its statistics tab and the clear in electricity manage. */
@RunWith(RobolectricTestRunner.class)
public class AirPlugElecTest {
	private static final long AC_SN = 100000000047L;

	@Test
	public void electricityManageClearsThePeriodCount() {
		Activity tabs = DevPanels.open(AC_SN);
		Activity stats = DevPanels.tab(tabs, AirPlugElecticMonthsInfoActivity.class);
		// total 182400 in 0.01 kWh, period 15600 Wh
		assertTrue(AppStart.describe(stats).contains("1824.0"));
		Activity settings = DevPanels.tab(tabs, AirPlugSmartSettingsActivity.class);
		// the indicator's colour 3 (red, green, blue: blue) by the colour list's name
		assertNotNull(DevPanels.find(DevPanels.row(settings.findViewById(R.id.lv_smart_settings),
				settings.getString(R.string.v3_style_color_set)), "Blue"));
		DevPanels.row(settings.findViewById(R.id.lv_smart_settings), settings.getString(R.string.elec_manage))
				.findViewById(R.id.ll_item_root).performClick();
		EleAdjustActivity adjust = DevPanels.next();
		DevPanels.row(adjust.findViewById(R.id.listview_para), adjust.getString(R.string.ele_clear))
				.findViewById(R.id.item_content).performClick();
		DevPanels.tapDialog(adjust.getString(R.string.common_ok));
		assertEquals(0, DevPanels.now(AC_SN).airPlug.period_elec.elec);
	}
}
