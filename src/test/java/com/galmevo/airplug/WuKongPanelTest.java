package com.galmevo.airplug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 14: the Wukong air-conditioner plug's panel, reached from the home list. */
@RunWith(RobolectricTestRunner.class)
public class WuKongPanelTest {
	private static final long AC_SN = 100000000047L;

	private static WuKongActivity controlTab(Activity tabs) {
		Bundle b = new Bundle();
		b.putBoolean("is_from_list", true);
		return DevPanels.tab(tabs, WuKongActivity.class, b);
	}

	private static void tapGrid(Activity panel, int position) {
		GridView grid = panel.findViewById(R.id.gv_tcm_ctrl_grid);
		View cell = grid.getAdapter().getView(position, null, grid);
		cell.performClick();
		AppStart.settle();
	}

	@Test
	public void powerCellSwitchesTheAirConditioner() {
		Activity tabs = DevPanels.open(AC_SN);
		assertEquals(AirPlugTabActivity.class, tabs.getClass());
		WuKongActivity panel = controlTab(tabs);
		boolean wasOn = DevPanels.now(AC_SN).airPlug.onoff;
		tapGrid(panel, 1);
		assertEquals(!wasOn, DevPanels.now(AC_SN).airPlug.onoff);
	}

	@Test
	public void modeCellSetsTheNextMode() {
		WuKongActivity panel = controlTab(DevPanels.open(AC_SN));
		int mode = DevPanels.now(AC_SN).airPlug.mode;
		tapGrid(panel, 4);
		assertEquals(mode == 4 ? 0 : mode + 1, DevPanels.now(AC_SN).airPlug.mode);
	}
}
