package com.galmevo.rf.heating;

import android.app.Activity;
import android.view.WindowManagerGlobal;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeatingValveTest {

	/** The valve shows its room temperature; heating off lowers the manual temperature to 4.5. */
	@Test
	public void heatingOffLowersManualTemperature() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity tabs = DevPanels.open("Radiator valve");
		HeatingValveControlActivity panel = DevPanels.page(tabs, HeatingValveControlActivity.class);
		assertTrue(AppStart.describe(panel).contains("68.9"));
		panel.findViewById(R.id.imv_heating_onoff).performClick();
		AppStart.settle();
		int h = DevPanels.slave("Radiator valve").handle;
		assertEquals(45, ((HeatingValue) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.manual_temp);

		// the valve's date is 10 February 2024: the date picker offers February's 29 days
		HeatingValveStat stat = ((HeatingValue) DevPanels.slave("Radiator valve").rfdev.dev_priv_data).stat;
		stat.year = 2024;
		stat.month = 2;
		stat.day = 10;
		HeatingSetTimeActivity time = DevPanels.page(tabs, HeatingSetTimeActivity.class);
		DevPanels.tap(DevPanels.inRow(time, "2024/2/10", R.id.item_content));
		String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
		WheelView days = WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]).findViewById(R.id.dialog_wheel3);
		assertEquals(29, days.getAdapter().getItemsCount());
	}
}
