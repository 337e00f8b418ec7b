package com.galmevo.airplug;

import android.app.Activity;

import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void baseAppGoesFromLauncherThroughGuideToHome() {
		List<Activity> screens = AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		assertEquals(SplashActivity.class, screens.get(0).getClass());
		assertTrue(screens.get(screens.size() - 1) instanceof LinkageTabActivity);
	}
}
