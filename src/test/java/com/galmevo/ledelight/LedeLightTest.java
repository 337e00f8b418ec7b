package com.galmevo.ledelight;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.rf.light.RFLightPanelView;
import com.ixnezo.clib.LedeLampInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.galmevo.airplug.DevPanels.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LedeLightTest {
	private static final long LEDE = 100000000071L;

	private static final long LEDE_L5 = 100000000072L;

	@Test
	public void powerKeyOfThePanelTurnsTheLampOff() {
		Activity tab = DevPanels.open(LEDE);
		assertTrue(tab instanceof LedeTabActivityV2);
		Activity panel = DevPanels.page(tab);
		// the lamp supports warm and cold light (its info, found through CLib.DevLookup): magic panel
		assertTrue(panel instanceof MagicLightPanelActivity);
		assertTrue(((LedeLampInfo) DevPanels.now(LEDE).com_udp_info.device_info).onoff);
		// the panel's mode key goes to the colour-temperature page; the lamp keeps its colour temperature
		RFLightPanelView view = ReflectionHelpers.getField(panel, "lightPanelView");
		((RFLightPanelView.LightPanelClickListener) ReflectionHelpers.getField(view, "panelClickListener")).onClickSwitchPanel(view, 2);
		AppStart.settle();
		assertEquals(30, ((LedeLampInfo) DevPanels.now(LEDE).com_udp_info.device_info).cold);

		DevPanels.lightPowerKey(panel);

		assertFalse(((LedeLampInfo) DevPanels.now(LEDE).com_udp_info.device_info).onoff);
		assertEquals(255, ((LedeLampInfo) DevPanels.now(LEDE).com_udp_info.device_info).r);
	}

	/** The L5 lamp's first tab is the magic light panel; its power key switches the (off) lamp on. */
	@Test
	public void magicLightPanelPowerKeySwitchesTheL5LampOn() {
		Activity tab = DevPanels.open(LEDE_L5);
		Activity panel = DevPanels.page(tab);
		assertTrue(String.valueOf(panel), panel instanceof MagicLightPanelActivity);
		assertFalse(((LedeLampInfo) DevPanels.now(LEDE_L5).com_udp_info.device_info).onoff);

		DevPanels.lightPowerKey(panel);

		assertTrue(((LedeLampInfo) DevPanels.now(LEDE_L5).com_udp_info.device_info).onoff);
	}

	/** The scene tab: the third scene's row sends scene 3 and switches the lamp on with it. */
	@Test
	public void sceneTabRowSendsItsSceneAndSwitchesTheLampOn() {
		Activity tab = DevPanels.open(LEDE);
		((TabHost) tab.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		AppStart.settle();
		Activity scenes = DevPanels.page(tab);
		assertTrue(String.valueOf(scenes), scenes instanceof LedeScenceActivity);

		ListView list = find(scenes.getWindow().getDecorView(), ListView.class);
		clickable(list.getAdapter().getView(2, null, list)).performClick();
		AppStart.settle();

		LedeLampInfo lamp = (LedeLampInfo) DevPanels.now(LEDE).com_udp_info.device_info;
		assertEquals(3, lamp.modeId);
		assertTrue(lamp.onoff);
	}

	private static View clickable(View v) {
		if (v.hasOnClickListeners()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = clickable(((ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}
}
