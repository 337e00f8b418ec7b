package com.galmevo.airplug;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Scene;
import com.ixnezo.clib.StandInView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scenes of a remote host: the list and running a scene. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

	@Test
	public void sceneRunsAfterTheConfirmation() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity tabs = DevPanels.openDevice("IR remote host");
		SceneListActivity scenes = DevPanels.tab(tabs, SceneListActivity.class);
		ListView list = scenes.findViewById(R.id.list);
		View row = DevPanels.row(list, "Movie night");
		// an event deleted while editing the scene stays deleted after another page was shown
		row.findViewById(R.id.rel_list_defualt).performLongClick();
		AppStart.settle();
		DevPanels.tapWindowText(scenes.getString(R.string.scene_action_edit));
		ActivityController<SceneEditActivity> editPage = Robolectric.buildActivity(SceneEditActivity.class,
				shadowOf(scenes).getNextStartedActivity()).setup();
		AppStart.settle();
		ListView events = editPage.get().findViewById(R.id.listview_sceneedit_list);
		DevPanels.row(events, "TV power").findViewById(R.id.rel_list_defualt).performLongClick();
		AppStart.settle();
		DevPanels.tapWindowText(scenes.getString(R.string.sceneedit_action_del));
		editPage.pause().stop().restart().start().resume();
		AppStart.settle();
		assertEquals(0, events.getAdapter().getCount());
		row.findViewById(R.id.rel_list_defualt).performClick();
		AppStart.settle();
		DevPanels.tapWindow(scenes.getString(R.string.scene_exe_info_ok));
		int host = CLib.DevLookup(scenes.getIntent().getIntExtra("handle", 0)).handle;
		assertTrue(StandInView.of(host).getJSONArray("scenes").getJSONObject(0).getBooleanValue("last_executed"));
		// the host's add button on its scene tab makes a new scene of the name given
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tabs.getString(R.string.tab_scene));
		AppStart.settle();
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		AppStart.settle();
		Activity edit = DevPanels.next();
		assertEquals(SceneEditActivity.class, edit.getClass());
		((EditText) edit.findViewById(R.id.edit_sceneedit_name)).setText("Dinner");
		edit.findViewById(R.id.btn_sceneedit_save).performClick();
		AppStart.settle();
		assertTrue(edit.isFinishing());
		Scene[] kept = CLib.SceneListLookup(host);
		assertEquals("Dinner", kept[kept.length - 1].scene_name);
	}
}
