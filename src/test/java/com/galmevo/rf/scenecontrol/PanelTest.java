package com.galmevo.rf.scenecontrol;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.rf.chengpu.ChengpuControlActivity;
import com.ixnezo.clib.LightSense;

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
		Activity sceneTab = DevPanels.open("Scene panel");
		String scene = AppStart.describe(DevPanels.page(sceneTab, SceneControlActivity.class));
		assertTrue(scene, scene.contains("\n   Home\n") && scene.contains("\n   Away\n"));
		// the settings tab renames a key: the panel then shows the new name
		((TabHost) sceneTab.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		AppStart.settle();
		DevPanels.tapText(DevPanels.page(sceneTab), DevPanels.string(R.string.rf_group_rename));
		Activity rename = DevPanels.next();
		assertTrue(rename instanceof SceneRenameActivity);
		ListView keys = rename.findViewById(R.id.scene_rename_list);
		((EditText) keys.getChildAt(0).findViewById(R.id.scene_rename_btn_name)).setText("Morning");
		DevPanels.tapText(rename, DevPanels.string(R.string.common_complete));
		scene = AppStart.describe(DevPanels.page(sceneTab, SceneControlActivity.class));
		assertTrue(scene, scene.contains("\n   Morning\n") && scene.contains("\n   Away\n") && !scene.contains("\n   Home\n"));
		Activity tab = DevPanels.open("AC panel remote");
		String chengpu = AppStart.describe(DevPanels.page(tab, ChengpuControlActivity.class));
		assertTrue(chengpu, chengpu.contains("\n   Cool\n") && chengpu.contains("\n   Heat\n"));
		String g1 = AppStart.describe(DevPanels.open("Light sensor"));
		assertTrue(g1, g1.contains("G1PanelActivity") && g1.contains("\n   320 lux"));
		// a light level of 11, one past the level tables, still opens the page
		((LightSense) DevPanels.slave("Light sensor").rfdev.dev_priv_data).stat.light_level = 11;
		g1 = AppStart.describe(DevPanels.open("Light sensor"));
		assertTrue(g1, g1.contains("G1PanelActivity") && g1.contains("\n   320 lux"));
	}
}
