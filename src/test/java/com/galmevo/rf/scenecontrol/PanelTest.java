package com.galmevo.rf.scenecontrol;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.rf.chengpu.ChengpuControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

	/** Each panel shows its keys' names from the device; the G1 panel shows its light reading. */
	@Test
	public void panelsShowTheirKeyNames() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		String scene = AppStart.describe(DevPanels.page(DevPanels.open("Scene panel"), SceneControlActivity.class));
		assertTrue(scene, scene.contains("\n   Home\n") && scene.contains("\n   Away\n"));
		Activity tab = DevPanels.open("AC panel remote");
		String chengpu = AppStart.describe(DevPanels.page(tab, ChengpuControlActivity.class));
		assertTrue(chengpu, chengpu.contains("\n   Cool\n") && chengpu.contains("\n   Heat\n"));
		String g1 = AppStart.describe(DevPanels.open("Light sensor"));
		assertTrue(g1, g1.contains("G1PanelActivity") && g1.contains("\n   320 lux"));
	}
}
