package com.galmevo.eplug;

import android.app.Activity;

import com.galmevo.airplug.AppStart;
import com.galmevo.deviceslist.HomeDevListTest;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the device information page, with its serial number and versions. */
@RunWith(RobolectricTestRunner.class)
public class DevInfoTest {

	@Test
	public void infoPageShowsSerialAndVersions() {
		Activity home = HomeDevListTest.openHome("13800000002", "guest5678");
		DevInfo plug = LinkageManager.getInstance().findDevBySn(100000000062L);
		UIHelper.showEPlugDevInfoPage(home, plug);
		android.content.Intent next = shadowOf(home).getNextStartedActivity();
		Activity info = Robolectric.buildActivity(DevInfoActivity.class, next).setup().get();
		AppStart.settle();
		String shown = AppStart.describe(info);
		assertTrue(shown, shown.contains(MyUtils.formatSnShow(100000000062L)));
		assertTrue(shown, shown.contains("2.3.1(svn812)"));
		assertTrue(shown, shown.contains("2.4.0"));
	}
}
