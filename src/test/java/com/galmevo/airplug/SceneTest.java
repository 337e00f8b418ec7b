package com.galmevo.airplug;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.StandInView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Job 16: the scenes of a remote host: the list and running a scene. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

	@Test
	public void sceneRunsAfterTheConfirmation() {
		Activity tabs = PlugHome.deviceLogin(IRRemoteTest.HOST_SN);
		SceneListActivity scenes = PlugHome.tab(tabs, SceneListActivity.class);
		ListView list = scenes.findViewById(R.id.list);
		View row = PlugHome.row(list, "Movie night");
		row.findViewById(R.id.rel_list_defualt).performClick();
		AppStart.settle();
		PlugHome.tapWindow(scenes.getString(R.string.scene_exe_info_ok));
		int host = CLib.DevLookup(scenes.getIntent().getIntExtra("handle", 0)).handle;
		assertTrue(StandInView.of(host).getJSONArray("scenes").getJSONObject(0).getBooleanValue("last_executed"));
	}
}
