package com.galmevo.chiffoWall;

import android.app.Activity;

import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.ixnezo.clib.ChiffoWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChiffoWallTest {
	private static final long CHIFFO = 100000000087L;

	@Test
	public void powerKeyTurnsTheWallHeaterOff() {
		Activity panel = DevPanels.open(CHIFFO);
		assertTrue(panel instanceof ChiffoWallControl);
		assertTrue(((ChiffoWall) DevPanels.now(CHIFFO).com_udp_info.device_info).is_on);

		DevPanels.touch(panel.findViewById(R.id.imgbtn_power));

		assertFalse(((ChiffoWall) DevPanels.now(CHIFFO).com_udp_info.device_info).is_on);
	}
}
