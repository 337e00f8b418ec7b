package com.galmevo.ledelight;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.rf.light.RFLightPanelView;
import com.ixnezo.clib.LedeLampInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LedeLightTest {
	private static final long LEDE = 100000000071L;

	@Test
	public void powerKeyOfThePanelTurnsTheLampOff() {
		Activity tab = DevPanels.open(LEDE);
		assertTrue(tab instanceof LedeTabActivityV2);
		Activity panel = DevPanels.page(tab);
		// the lamp supports warm and cold light (its info, found through CLib.DevLookup): magic panel
		assertTrue(panel instanceof MagicLightPanelActivity);
		assertTrue(((LedeLampInfo) DevPanels.now(LEDE).com_udp_info.device_info).onoff);

		RFLightPanelView view = ReflectionHelpers.getField(panel, "lightPanelView");
		RFLightPanelView.LightPanelClickListener tap = ReflectionHelpers.getField(view, "panelClickListener");
		tap.onClickPower(view, 0);
		AppStart.settle();

		assertFalse(((LedeLampInfo) DevPanels.now(LEDE).com_udp_info.device_info).onoff);
		assertEquals(255, ((LedeLampInfo) DevPanels.now(LEDE).com_udp_info.device_info).r);
	}
}
