package com.galmevo.htchp;

import android.app.Activity;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.ixnezo.clib.HtcHp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HtcHpTest {
	private static final long HEAT_PUMP = 100000000088L;

	@Test
	public void panelShowsTheTankAndPowerKeyTurnsThePumpOff() {
		Activity panel = DevPanels.open(HEAT_PUMP);
		assertTrue(panel instanceof HtcHpControlActivity);
		// the pump reports its tank bottom with a +30 offset: 75 shows as 45
		assertEquals("45", ((TextView) panel.findViewById(R.id.waterbox_temp)).getText().toString());

		panel.findViewById(R.id.button_power).performClick();
		AppStart.settle();

		HtcHp hp = (HtcHp) DevPanels.now(HEAT_PUMP).com_udp_info.device_info;
		assertFalse(hp.u_config.onoff);
		assertEquals(50, hp.u_config.temp);
	}
}
