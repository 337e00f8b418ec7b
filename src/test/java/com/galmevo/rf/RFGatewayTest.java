package com.galmevo.rf;

import android.app.Activity;

import com.galmevo.airplug.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RFGatewayTest {

	/** The gateway's device page counts its online lamps (19 of its slaves are lamps). */
	@Test
	public void gatewayPageCountsOnlineLamps() {
		RFHome.loggedIn();
		Activity tab = RFHome.openDevice("RF gateway");
		assertTrue(tab instanceof RFGWTabActivity);
		String page = AppStart.describe(RFHome.page(tab, RFGWDNewControlActivity.class));
		assertTrue(page, page.contains("RF gateway type LED\n   RF online device number 19\n   RF offline device number 0"));
	}
}
