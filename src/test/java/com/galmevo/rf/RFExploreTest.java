package com.galmevo.rf;

import android.app.Activity;

import com.galmevo.airplug.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFExploreTest {
	@SuppressWarnings("unchecked")
	@Test
	public void explore() {
		RFHome.loggedIn();
		for (String n : System.getProperty("slaves", "Hall lamp").split(";")) {
			String[] sp = n.split(":");
			try {
				Activity a = RFHome.open(sp[0]);
				System.out.println("OPENED " + sp[0] + " " + a.getClass().getName());
				for (int i = 1; i < sp.length; i++) {
					try {
						Activity c = RFHome.page(a, (Class<? extends Activity>) Class.forName(sp[i]));
						System.out.println("PAGE " + AppStart.describe(c));
					} catch (Throwable t) {
						System.out.println("FAILEDPAGE " + sp[i] + " " + t);
						t.printStackTrace(System.out);
					}
				}
			} catch (Throwable t) {
				System.out.println("FAILED " + sp[0] + " " + t);
				t.printStackTrace(System.out);
			}
		}
	}
}
