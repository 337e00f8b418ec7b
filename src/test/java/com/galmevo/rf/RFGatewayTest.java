package com.galmevo.rf;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RFGatewayTest {

	/**
	 * The gateway's device page counts its online lamps (19 of its slaves are lamps). The page's
	 * counts wait for the gateway's upgrade helper, which CLibService builds from its data thread's
	 * copy of the device (filled in real time), so the page is opened again while that is not ready.
	 */
	@Test
	public void gatewayPageCountsOnlineLamps() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity tab = DevPanels.openDevice("RF gateway");
		assertTrue(tab instanceof RFGWTabActivity);
		String page = "";
		for (int i = 0; i < 3 && !page.contains("RF online device number 19"); i++) {
			page = AppStart.describe(DevPanels.page(tab, RFGWDNewControlActivity.class));
		}
		assertTrue(page, page.contains("RF gateway type LED\n   RF online device number 19\n   RF offline device number 0"));
	}
}
