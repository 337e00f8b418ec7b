package com.galmevo.chiffoWall;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.view.CircularSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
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

	/** The hot-water page's plus key raises the set point by one degree. */
	@Test
	public void waterPagePlusKeyRaisesTheHotWaterSetPoint() {
		Activity panel = DevPanels.open(CHIFFO);
		fragmentCenterWaterControl water = ReflectionHelpers.getField(panel, "frag_water");
		CircularSeekBar dial = ReflectionHelpers.getField(water, "cirSeekbar");
		CircularSeekBar.ClickPlusListener plus = ReflectionHelpers.getField(dial, "clickPlusListener");
		assertEquals(dial.getMeasuredWidth() / 2f, (float) ReflectionHelpers.getField(dial, "cx"), 0.5f); // the dial is centred in its measured size

		plus.clickPlusListener();
		AppStart.settle();

		assertEquals(51, ((ChiffoWall) DevPanels.now(CHIFFO).com_udp_info.device_info).water_setting_temp);
	}
}
