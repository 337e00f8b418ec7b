package com.galmevo.rf;

import android.app.Activity;

import com.galmevo.airplug.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFExploreTest {
	@Test
	public void explore() {
		RFHome.loggedIn();
		try {
			Activity a = RFHome.openDevice("RF gateway");
			System.out.println("OPENED " + AppStart.describe(a));
			Activity c = RFHome.page(a, RFGWDNewControlActivity.class);
			System.out.println("PAGE " + AppStart.describe(c));
		} catch (Throwable t) {
			System.out.println("FAILED " + t);
			t.printStackTrace(System.out);
		}
	}
}
