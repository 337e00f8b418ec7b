package com.galmevo.rf.freedompaster;

import android.widget.GridView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WukongPasterTest {

	/** The paster shows the set temperature (25 °C as 77 °F); its power key turns the AC off. */
	@Test
	public void powerKeyTurnsTheAcOff() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		RFWuKongPanelActivity panel = DevPanels.page(DevPanels.open("AC companion RF"), RFWuKongPanelActivity.class);
		assertTrue(AppStart.describe(panel).contains("\n   77\n"));
		GridView grid = (GridView) panel.findViewById(R.id.gv_tcm_ctrl_grid);
		grid.getAdapter().getView(1, null, grid).performClick();
		AppStart.settle();
		int h = DevPanels.slave("AC companion RF").handle;
		assertEquals(0, ((RfWukongInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.onoff);
	}
}
