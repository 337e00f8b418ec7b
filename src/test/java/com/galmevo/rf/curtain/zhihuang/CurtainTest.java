package com.galmevo.rf.curtain.zhihuang;

import android.app.Activity;
import android.widget.TabHost;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.smartsettings.CurtainSmartSettingsActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ZhMotorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CurtainTest {

	/**
	 * The curtain stands at 40%; the open button drives it fully open. Its settings tab's bind row,
	 * with the IR remote host's equipment in the home, tells that no other curtain can be bound.
	 */
	@Test
	public void openButtonOpensTheCurtainAndBindFindsNoOtherCurtain() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity tab = DevPanels.open("Living curtain");
		ZhCurtainControlActivity ctrl = DevPanels.page(tab, ZhCurtainControlActivity.class);
		ctrl.findViewById(R.id.curtain_ctrl_cur_dev_open).performClick();
		AppStart.settle();
		int h = DevPanels.slave("Living curtain").handle;
		assertEquals(100, ((ZhMotorInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).percent);

		((TabHost) tab.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		AppStart.settle();
		Activity settings = DevPanels.page(tab);
		assertEquals(CurtainSmartSettingsActivity.class, settings.getClass());
		DevPanels.inRow(settings, settings.getString(R.string.pop_menu_bind_curtain), R.id.ll_item_root).performClick();
		AppStart.settle();
		assertEquals(settings.getString(R.string.curtain_no_bindable_dev_tip), ShadowToast.getTextOfLatestToast());
	}
}
