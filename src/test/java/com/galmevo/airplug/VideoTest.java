package com.galmevo.airplug;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private static final long CAMERA = 100000000075L;

	@Test
	public void cameraPageStartsTheVideoAndShowsItsStatistics() {
		Activity page = DevPanels.open(CAMERA);
		assertTrue(page instanceof VideoActivity);
		// the statistics come from the camera object only while its video runs
		assertEquals("640x480", ((TextView) page.findViewById(R.id.TextView_page_video_quality)).getText().toString());
		assertEquals("15 FPS", ((TextView) page.findViewById(R.id.TextView_page_video_fps)).getText().toString());
	}
}
