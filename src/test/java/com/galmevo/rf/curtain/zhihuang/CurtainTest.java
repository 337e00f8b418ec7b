package com.galmevo.rf.curtain.zhihuang;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ZhMotorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CurtainTest {

	/** The curtain stands at 40%; the open button drives it fully open. */
	@Test
	public void openButtonOpensTheCurtain() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity tab = DevPanels.open("Living curtain");
		ZhCurtainControlActivity ctrl = DevPanels.page(tab, ZhCurtainControlActivity.class);
		ctrl.findViewById(R.id.curtain_ctrl_cur_dev_open).performClick();
		AppStart.settle();
		int h = DevPanels.slave("Living curtain").handle;
		assertEquals(100, ((ZhMotorInfo) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).percent);
	}
}
