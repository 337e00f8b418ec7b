package com.galmevo.airplug;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CarInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AirPlugForCarTest {
	private static final long CAR = 100000000099L;

	@Test
	public void acSwitchTurnsTheCarAirConditionerOn() {
		Activity page = DevPanels.open(CAR);
		assertTrue(page instanceof AirPlugForCarActivity);
		assertFalse(((CarInfo) DevPanels.now(CAR).com_udp_info.device_info).on);

		page.findViewById(R.id.acSwitchRL).performClick();
		AppStart.settle();

		assertTrue(((CarInfo) DevPanels.now(CAR).com_udp_info.device_info).on);

		// the keep-time slider let go at three quarters: 25 minutes, kept and read back
		SeekBar bar = (SeekBar) page.findViewById(R.id.seekBar);
		bar.setProgress(75);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		AppStart.settle();
		assertEquals(25, ((CarInfo) DevPanels.now(CAR).com_udp_info.device_info).on_keep_time);
		assertEquals("25", ((TextView) page.findViewById(R.id.acRunTimeTv)).getText().toString());
		assertEquals(75, bar.getProgress());
	}
}
