package com.galmevo.pdc.jcx;

import android.app.Activity;
import android.widget.TextView;

import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PdcJcxTest {
	private static final long JCX = 100000000089L;

	@Test
	public void realTimePageShowsCurrentAndVoltageOfTheMeter() {
		Activity tab = DevPanels.open(JCX);
		assertTrue(tab instanceof PdcJCXTabActivity);
		Activity page = DevPanels.page(tab);
		assertTrue(page instanceof PdcJcxControlActivity);
		// the meter reports 1520 mA and 22000 (1/100 V)
		assertEquals("1.5", ((TextView) page.findViewById(R.id.txt_up_a)).getText().toString());
		assertEquals("220.0", ((TextView) page.findViewById(R.id.txt_up_v)).getText().toString());
	}
}
