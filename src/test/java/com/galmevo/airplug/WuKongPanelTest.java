package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.galmevo.linkage.family.ClearableLinedEditText;
import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.StandInView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wukong air-conditioner plug's panel, reached from the home list. */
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
		// the grid's last cell, after the plug's own keys, learns a new key from the remote
		GridView grid = panel.findViewById(R.id.gv_tcm_ctrl_grid);
		tapGrid(panel, grid.getAdapter().getCount() - 1);
		DevPanels.tapWindow(panel.getString(R.string.wukong_learn_dialog_title));
		Activity naming = DevPanels.next();
		((ClearableLinedEditText) naming.findViewById(R.id.wukong_learn_edit_name)).getEditText().setText("Cool 22");
		naming.findViewById(R.id.wukong_learn_next_step).performClick();
		AppStart.settle();
		Activity learning = DevPanels.next();
		assertEquals(WuKongLearnWaitActivity.class, learning.getClass());
		assertTrue(learning.isFinishing());
		AirPlugNoScreenKeyInfo key = DevPanels.dev(AC_SN).airPlug.findKeyInfoById(2); // as the panel reads it
		assertEquals("Cool 22", key.name);
		assertTrue(key.is_learn_code);
		boolean wasOn = DevPanels.now(AC_SN).airPlug.onoff;
		tapGrid(panel, 1);
		assertEquals(!wasOn, DevPanels.now(AC_SN).airPlug.onoff);

		// a panel type with no page of its own (the device reports it too) shows the panel page, as the types 1 and 2 do
		StandInView.of(DevPanels.dev(AC_SN).handle).getJSONObject("airPlug").put("current_pan_type", 3);
		tabs.sendBroadcast(new Intent(AirPlugTabActivity.BROADCAST_INTENT_FLAG_WHETHER_UPDATE_TYPE).putExtra("panType", (byte) 3));
		AppStart.settle();
		assertEquals(AirPlugPanelActivity.class, DevPanels.page(tabs).getClass());

		// the plug's screen, opened again and closed, listens no more for the panel type
		Intent type = new Intent(AirPlugTabActivity.BROADCAST_INTENT_FLAG_WHETHER_UPDATE_TYPE);
		int listening = shadowOf(tabs.getApplication()).getReceiversForIntent(type).size();
		Robolectric.buildActivity(AirPlugTabActivity.class, tabs.getIntent()).setup().pause().stop().destroy();
		assertEquals(listening, shadowOf(tabs.getApplication()).getReceiversForIntent(type).size());
	}

	@Test
	public void modeCellSetsTheNextMode() {
		WuKongActivity panel = controlTab(DevPanels.open(AC_SN));
		int mode = DevPanels.now(AC_SN).airPlug.mode;
		tapGrid(panel, 4);
		assertEquals(mode == 4 ? 0 : mode + 1, DevPanels.now(AC_SN).airPlug.mode);
		// the speed cell steps the fan speed down (auto to low), the fan cell switches the swing
		int wind = DevPanels.now(AC_SN).airPlug.wind;
		tapGrid(panel, 5);
		assertEquals(wind == 0 ? 3 : wind - 1, DevPanels.now(AC_SN).airPlug.wind);
		int swing = DevPanels.now(AC_SN).airPlug.wind_direct;
		tapGrid(panel, 2);
		assertEquals(swing == 0 ? 1 : 0, DevPanels.now(AC_SN).airPlug.wind_direct);
	}
}
