package com.galmevo.airplug;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galmevo.airplug.DevPanels;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: adding a device to the family: by serial number and password, from the LAN scan, by smart config. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	private static final long DESK_PLUG = 100000000063L;
	/** waits for smart config in the stand-in's data ("configure": true) */
	private static final long NEW_PLUG = 100000000121L;

	/** The add page as the home's add menu opens it ("handle", "isAddAir"), after the guest's home opened. */
	private static Activity addPage(Activity home, String sn, String password) {
		Intent intent = new Intent(home, PhoneAddDeviceActivity.class)
				.putExtra("handle", home.getIntent().getIntExtra("handle", 0)).putExtra("isAddAir", true);
		Activity add = Robolectric.buildActivity(PhoneAddDeviceActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.edit_adddevice_name)).setText(sn);
		((EditText) add.findViewById(R.id.edit_adddevice_pwd)).setText(password);
		DevPanels.tap(add.findViewById(R.id.btn_adddevice_login));
		AppStart.settle();
		return add;
	}

	@Test
	public void wrongPasswordKeepsDeviceOutThenRightOneAddsIt() {
		Activity home = DevPanels.homeList("13800000002", "guest5678");
		assertNull(LinkageManager.getInstance().findDevBySn(DESK_PLUG));

		Activity add = addPage(home, "100000000063", "wrong999");
		assertTrue(ShadowToast.showedToast(add.getString(R.string.sys_dev_err_pwd)));
		assertNull(LinkageManager.getInstance().findDevBySn(DESK_PLUG));
		assertTrue(!add.isFinishing());

		add = addPage(home, "100000000063", "dev12345");
		assertNotNull(LinkageManager.getInstance().findDevBySn(DESK_PLUG));
		assertTrue(ShadowToast.showedToast(add.getString(R.string.phone_adddevice_ok)));
		assertTrue(add.isFinishing());
	}

	@Test
	public void homeAddMenuScansLanGatewayAndAddsIt() {
		List<Activity> screens = AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		Activity tabs = screens.get(screens.size() - 1);
		LinkageManager.getInstance().userLogin("13800000002", "guest5678");
		AppStart.settle();
		DevPanels.tap(tabs.findViewById(R.id.img_custom_title_btn2));
		DevPanels.tap(DevPanels.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				tabs.getString(R.string.add_new_air)));
		Activity scan = Robolectric.buildActivity(NewScanDevActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		AppStart.settle();
		View row = ((ListView) scan.findViewById(R.id.lv_new_scan_dev_list)).getChildAt(0);
		assertTrue(AppStart.describe(scan), AppStart.describe(scan).contains("[0081]"));
		DevPanels.tap(row.findViewById(R.id.ll_scan_new_dev_item_bind));

		Activity add = Robolectric.buildActivity(PhoneAddDeviceActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
		assertEquals("100000000081", ((EditText) add.findViewById(R.id.edit_adddevice_name)).getText().toString().replace(" ", ""));
		((EditText) add.findViewById(R.id.edit_adddevice_pwd)).setText("dev12345");
		DevPanels.tap(add.findViewById(R.id.btn_adddevice_login));
		AppStart.settle();
		assertNotNull(LinkageManager.getInstance().findDevBySn(100000000081L));
		assertTrue(add.isFinishing());
	}

	@Test
	public void smartConfigBringsWaitingPlugOntoWifiAndIntoFamily() {
		Activity home = DevPanels.homeList("13800000002", "guest5678");
		WifiManager wifi = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo net = ShadowWifiInfo.newInstance();
		shadowOf(net).setSSID("Holiday wifi");
		shadowOf(wifi).setConnectionInfo(net);
		// as the add menu and the LAN scan page open it when no new gateway is on the LAN
		UIHelper.showSmartConfigPage(home, home.getIntent().getIntExtra("handle", 0));
		Activity cfg = Robolectric.buildActivity(SmartSocketConfigerTwoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) cfg.findViewById(R.id.smart_socket_configer_wifipwd)).setText("sea4567");
		DevPanels.tap(cfg.findViewById(R.id.smart_socket_configer_begin));
		AppStart.settle();

		DevInfo plug = LinkageManager.getInstance().findDevBySn(NEW_PLUG);
		assertNotNull(plug);
		SlaveStatInfo stat = CLib.clLookupSlaveStatInfo(plug.handle);
		assertEquals("Holiday wifi", stat.ssidString);
		assertEquals("sea4567", stat.wifiPasswdString);
	}
}
