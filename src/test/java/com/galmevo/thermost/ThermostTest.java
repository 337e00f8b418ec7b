package com.galmevo.thermost;

import android.app.Activity;

import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.ixnezo.clib.KxmThermost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThermostTest {
	private static final long VRV = 100000000084L;
	private static final long VRV_WEB = 100000000085L;

	@Test
	public void powerItemOfTheVrvPanelTurnsTheThermostatOff() {
		Activity tab = DevPanels.open(VRV);
		assertTrue(tab instanceof ThermostTabActivity);
		VRVCtrlActivity panel = (VRVCtrlActivity) DevPanels.page(tab);
		assertTrue(((KxmThermost) DevPanels.now(VRV).com_udp_info.device_info).onoff);

		panel.gridItemClick(1); // the grid's power item
		AppStart.settle();

		assertFalse(((KxmThermost) DevPanels.now(VRV).com_udp_info.device_info).onoff);

		// the control tab's more menu offers the about page
		assertTrue(DevPanels.moreMenu(tab, tab.getString(R.string.sys_settings_about)) instanceof AppAboutActivity);
	}

	@Test
	public void webVariantOpensNoPanelAndSaysSo() {
		assertNull(DevPanels.open(VRV_WEB)); // registered without control (96/10)
		AppStart.settle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_not_support_dev_type),
				ShadowToast.getTextOfLatestToast());
	}
}
