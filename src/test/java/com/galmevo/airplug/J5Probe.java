package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J5Probe {
	@Test
	public void probe() {
		Activity a = PlugHome.open(Long.parseLong(System.getProperty("sn", "100000000047")));
		System.out.println(AppStart.describe(a));
		if (a instanceof ActivityGroup) {
			Activity c = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
			System.out.println("CHILD " + c);
			if (c != null) System.out.println(AppStart.describe(c));
		}
	}
}
