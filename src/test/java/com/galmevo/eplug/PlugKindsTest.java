package com.galmevo.eplug;

import android.app.Activity;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.eplug.qlny.EplugQLContolActivity;
import com.galmevo.eplug.qlny.EplugQLSetActivity;
import com.galmevo.eplug.qlny.EplugQLSetDetailActivity;
import com.galmevo.eplug.qlny.EplugQLTabActivity;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The QL, USB and JNB plugs, each opened from the home list and switched from its panel; the QL plug's settings. */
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
	public void qlPlugFreezeRangeIsSetFromItsSettings() {
		Activity tabs = DevPanels.open(QL_SN);
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		AppStart.settle();
		Activity settings = DevPanels.page(tabs);
		assertTrue(settings instanceof EplugQLSetActivity);
		settings.findViewById(R.id.ql_set_temper).performClick();
		Activity detail = DevPanels.next();
		assertTrue(detail instanceof EplugQLSetDetailActivity);
		((WheelView) detail.findViewById(R.id.wheel1)).setCurrentItem(5); // from 5 degrees
		((WheelView) detail.findViewById(R.id.wheel2)).setCurrentItem(12); // to 12
		detail.findViewById(R.id.btn_save).performClick();
		AppStart.settle();
		EplugOEMInfo info = (EplugOEMInfo) DevPanels.now(QL_SN).com_udp_info.device_info;
		assertEquals(5, info.range_min_temp);
		assertEquals(12, info.range_max_temp);
		assertTrue(detail.isFinishing()); // the page closes when the plug reports it done
	}

	@Test
	public void usbAndJnbPlugsSwitchFromTheirPanels() throws InterruptedException {
		Activity from = DevPanels.startAndLogin();
		for (long sn : new long[] {USB_SN, JNB_SN, JNB_DRIP_SN}) {
			Activity tabs = DevPanels.open(from, sn);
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
