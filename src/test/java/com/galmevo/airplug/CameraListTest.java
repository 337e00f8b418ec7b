package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
	@Test
	public void hostCameraLoginListsItsCameraAndATapOpensItsVideo() {
		Activity page = DevPanels.deviceLogin(100000000077L);
		assertTrue(page instanceof CameraListActivity);

		// the row of the host camera's video object, as the list draws it, tapped
		ExpandableListView list = page.findViewById(R.id.ExpandableListView_page_camera_list);
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("Camera", ((TextView) row.findViewById(R.id.txt_list_defualt_desp1)).getText().toString());
		row.findViewById(R.id.rel_list_defualt).performClick();

		Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(CLib.DevLookup(100000000077L).objs[0].handle, video.getIntExtra("handle", 0));
	}
}
