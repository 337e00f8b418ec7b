package com.galmevo.rf.scenecontrol;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.rf.RFHome;
import com.galmevo.rf.chengpu.ChengpuControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

	/** Each panel shows its keys' names from the device; a key without a name shows "none". */
	@Test
	public void panelsShowTheirKeyNames() {
		RFHome.loggedIn();
		String scene = AppStart.describe(RFHome.page(RFHome.open("Scene panel"), SceneControlActivity.class));
		assertTrue(scene, scene.contains("\n   Home\n") && scene.contains("\n   Away\n"));
		Activity tab = RFHome.open("AC panel remote");
		String chengpu = AppStart.describe(RFHome.page(tab, ChengpuControlActivity.class));
		assertTrue(chengpu, chengpu.contains("\n   Cool\n") && chengpu.contains("\n   Heat\n"));
	}
}
