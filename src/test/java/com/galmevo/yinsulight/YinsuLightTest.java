package com.galmevo.yinsulight;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightScenceActivity;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.YinsuLampState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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

		// the scene tab: each row sends the scene it names, charm included
		((TabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab.getString(R.string.tab_scene));
		AppStart.settle();
		Activity scenes = DevPanels.page(tab);
		assertTrue(String.valueOf(scenes), scenes instanceof RFLightScenceActivity);
		ListView list = DevPanels.find(scenes.getWindow().getDecorView(), ListView.class);
		assertEquals(13, list.getAdapter().getCount());
		DevPanels.tap(DevPanels.find(DevPanels.row(list, "Moonlight"), "Moonlight"));
		assertEquals(RFLightState.RF_LIGHT_MODEID_MOONLIGHT, ((YinsuLampState) DevPanels.now(YINSU).com_udp_info.device_info).modeId);
		DevPanels.tap(DevPanels.find(DevPanels.row(list, "Charm"), "Charm"));
		assertEquals(RFLightState.RF_LIGHT_MODEID_CHARM, ((YinsuLampState) DevPanels.now(YINSU).com_udp_info.device_info).modeId);

		DevPanels.lightPowerKey(panel);

		YinsuLampState now = (YinsuLampState) DevPanels.now(YINSU).com_udp_info.device_info;
		assertFalse(now.power);
		assertTrue(now.is_support_rgb);
	}
}
