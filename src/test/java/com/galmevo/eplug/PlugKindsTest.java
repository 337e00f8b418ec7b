package com.galmevo.eplug;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.EleAdjustActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.qlny.EplugQLContolActivity;
import com.galmevo.eplug.qlny.EplugQLSetActivity;
import com.galmevo.eplug.qlny.EplugQLSetDetailActivity;
import com.galmevo.eplug.qlny.EplugQLTabActivity;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.galmevo.airplug.DevPanels.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 19: the QL, USB and JNB plugs, each opened from the home list and switched from its panel; the QL plug's settings. */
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
	public void qlPlugSettingsSetItsElectricityFactor() {
		DevPanels.open(QL_SN);
		// the QL tab page's menu item "system settings" opens the adjustment page with the handle
		Activity adjust = Robolectric.buildActivity(EleAdjustActivity.class,
				new Intent().putExtra("handle", DevPanels.dev(QL_SN).handle)).setup().get();
		AppStart.settle();
		ListView rows = adjust.findViewById(R.id.listview_para);
		View factor = rows.getAdapter().getView(0, null, rows);
		assertEquals(adjust.getString(R.string.ele_adjust), ((TextView) factor.findViewById(R.id.item_title)).getText().toString());
		factor.findViewById(R.id.item_content).performClick();
		AppStart.settle();
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View wheel = WindowManagerGlobal.getInstance().getRootView(name).findViewById(R.id.dialog_wheel1);
			if (wheel != null) {
				((WheelView) wheel).setCurrentItem(7); // 1.2
				View ok = find(wheel.getRootView(), adjust.getString(R.string.common_ok));
				while (!ok.hasOnClickListeners()) {
					ok = (View) ok.getParent();
				}
				ok.performClick();
			}
		}
		AppStart.settle();
		assertEquals(120, DevPanels.now(QL_SN).com_udp_info.elec_ajust_value);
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
