package com.galmevo.eplug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.eplug.qlny.EplugQLContolActivity;
import com.galmevo.eplug.qlny.EplugQLTabActivity;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.devtype.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 19: the QL, USB and JNB plugs, each opened from the home list and switched from its panel. */
@RunWith(RobolectricTestRunner.class)
public class PlugKindsTest {
	private static final long QL_SN = 100000000093L;
	private static final long USB_SN = 100000000064L;
	private static final long JNB_SN = 100000000065L;
	private static final long JNB_DRIP_SN = 100000000069L;

	@Test
	public void qlPlugPowerKeySwitchesItOff() {
		Activity tabs = DevPanels.open(QL_SN);
		assertTrue(tabs instanceof EplugQLTabActivity);
		Activity panel = DevPanels.page(tabs);
		assertTrue(panel instanceof EplugQLContolActivity);
		assertEquals("24℃", ((TextView) panel.findViewById(R.id.txt_ql_line)).getText().toString());
		assertTrue(((EplugOEMInfo) DevPanels.now(QL_SN).com_udp_info.device_info).onoff);
		panel.findViewById(R.id.img_ql_power).performClick();
		AppStart.settle(); // the key is sent 600 ms after the last tap
		assertFalse(((EplugOEMInfo) DevPanels.now(QL_SN).com_udp_info.device_info).onoff);
	}

	@Test
	public void usbAndJnbPlugsSwitchFromTheirPanels() throws InterruptedException {
		BaseActivity from = (BaseActivity) DevPanels.startAndLogin();
		for (long sn : new long[] {USB_SN, JNB_SN, JNB_DRIP_SN}) {
			DevInfo d = DevPanels.dev(sn);
			Bundle b = new Bundle();
			b.putInt("handle", d.handle);
			b.putLong("sn", d.sn);
			ShareData.getDevTypeCallback().getDevTypeClass(d).gotoControlPage(from, b);
			Activity tabs = DevPanels.next();
			assertTrue(tabs instanceof JnbInterTabActivity);
			Activity panel = DevPanels.page(tabs);
			assertTrue(panel instanceof EPlugContralActivity);
			assertTrue(DevPanels.now(sn).eplug.on_off);
			panel.findViewById(R.id.rl_switch).performClick();
			Thread.sleep(700); // the screen sends the last toggle once 600 ms of wall time have passed
			AppStart.settle();
			assertFalse("plug " + sn, DevPanels.now(sn).eplug.on_off);
		}
	}
}
