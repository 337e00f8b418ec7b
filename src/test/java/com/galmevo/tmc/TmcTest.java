package com.galmevo.tmc;

import android.app.Activity;

import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.tmc.jnb.TmcJNBControl;
import com.ixnezo.clib.TmcJNBInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TmcTest {
	private static final long JNB = 100000000091L;

	@Test
	public void powerKeyShutsTheJnbHeaterDown() {
		Activity panel = DevPanels.open(JNB);
		assertTrue(panel instanceof TmcJNBControl);
		assertEquals(1, ((TmcJNBInfo) DevPanels.now(JNB).com_udp_info.device_info).work_status);

		DevPanels.touch(panel.findViewById(R.id.ib_air_plug_switch));

		assertEquals(0, ((TmcJNBInfo) DevPanels.now(JNB).com_udp_info.device_info).work_status);
	}
}
