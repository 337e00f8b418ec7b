package com.galmevo.yinsulight;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.rf.light.RFLightPanelView;
import com.ixnezo.clib.YinsuLampState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class YinsuLightTest {
	private static final long YINSU = 100000000073L;

	@Test
	public void powerKeyTurnsTheWifiLampOff() {
		Activity tab = DevPanels.open(YINSU);
		assertTrue(tab instanceof YinsuLightTabActivity);
		Activity panel = DevPanels.page(tab);
		assertTrue(panel instanceof YinsuLightControlActivity);
		assertTrue(((YinsuLampState) DevPanels.now(YINSU).com_udp_info.device_info).power);

		RFLightPanelView view = ReflectionHelpers.getField(panel, "lightPanelView");
		RFLightPanelView.LightPanelClickListener tap = ReflectionHelpers.getField(view, "panelClickListener");
		tap.onClickPower(view, 0);
		AppStart.settle();

		YinsuLampState now = (YinsuLampState) DevPanels.now(YINSU).com_udp_info.device_info;
		assertFalse(now.power);
		assertTrue(now.is_support_rgb);
	}
}
