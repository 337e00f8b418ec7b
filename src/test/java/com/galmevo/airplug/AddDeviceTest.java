package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a device to the family: by serial number and password, from the LAN scan, by smart config. */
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
		ListView list = scan.findViewById(R.id.lv_new_scan_dev_list);
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.tv_scan_new_dev_item_desp1);
			if (title.getText().toString().contains("[0081]")) row = list.getChildAt(i);
		}
		assertNotNull(AppStart.describe(scan), row);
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
		DevPanels.onWifi(home, "Holiday wifi");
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

	/** The share code the stand-in's USB plug (sn 100000000064) shows for its invite QR code. */
	private static final String USB_PLUG_CODE = "\"v\":\"1\",\"1E\":\"100000000064\",\"1R\":\"m4W9pX\"";

	@Test
	public void qrScanOfSharedPlugAddsItToFamily() {
		Activity tabs = DevPanels.home("13800000002", "guest5678");
		assertNull(LinkageManager.getInstance().findDevBySn(100000000064L));
		Activity tip = DevPanels.scan(tabs, USB_PLUG_CODE);
		assertTrue(tip instanceof ScanAddDevTipActivity);
		assertEquals(tip.getString(R.string.scan_invite_scan_success),
				((TextView) tip.findViewById(R.id.tv_scan_invite_result_title)).getText().toString());
		assertNotNull(LinkageManager.getInstance().findDevBySn(100000000064L));
	}

	@Test
	public void qrCodesOfOtherFormOrUnknownDeviceAddNothing() {
		Activity tabs = DevPanels.home("13800000002", "guest5678");
		// not a device's share code at all: the scan failure page
		assertTrue(DevPanels.scan(tabs, "https://example.org/x") instanceof ScanQrFailActivity);
		// a share code no device holds: the add page says it failed
		Activity tip = DevPanels.scan(tabs, "\"v\":\"1\",\"1E\":\"zz\",\"1R\":\"zz\"");
		assertEquals(tip.getString(R.string.scan_invite_scan_failed),
				((TextView) tip.findViewById(R.id.tv_scan_invite_result_title)).getText().toString());
		assertNull(LinkageManager.getInstance().findDevBySn(100000000064L));
	}

	/**
	 * Diagnosis of a failed smart config, opened with the extras the config page's diagnosis
	 * dialog passes (nothing in the first commit shows that dialog): the Wuneng plug's LED guide,
	 * then the network check page with the page's network and password, and "close all" there
	 * closes the diagnosis and the config page too.
	 */
	@Test
	public void diagnosisLedGuideThenWifiCheckClosesConfigPage() {
		Activity first = DevPanels.startAndLogin();
		DevPanels.onWifi(first, "Holiday wifi");
		UIHelper.showSmartConfigPage(first, 0);
		Activity cfg = DevPanels.next();
		((EditText) cfg.findViewById(R.id.smart_socket_configer_wifipwd)).setText("sea4567");
		cfg.startActivityForResult(new Intent(cfg, SmartConfigDiagnosisActivity.class)
				.putExtra("ssid", "Holiday wifi").putExtra("password", "sea4567"), 0x1001);
		Intent diagIntent = shadowOf(cfg).peekNextStartedActivityForResult().intent;
		Activity diag = DevPanels.next();

		View wuneng = DevPanels.find(diag.getWindow().getDecorView(), diag.getString(R.string.slave_101));
		((View) wuneng.getParent()).performClick();
		Intent guideIntent = shadowOf(diag).peekNextStartedActivityForResult().intent;
		Activity guide = DevPanels.next();
		assertTrue(guide instanceof SmartConfigApGuideActivity);
		TextView title = (TextView) guide.findViewById(R.id.txv_config_diagnosis_title);
		assertEquals(guide.getString(R.string.config_led_page_title).replace("XX",
				guide.getString(R.string.config_led_page_title_green) + guide.getString(R.string.config_led_page_title_flicker)),
				title.getText().toString());

		guide.findViewById(R.id.btn_config_negative).performClick(); // the LED does not blink so: the network check
		assertEquals(guide.getString(R.string.config_confirm_pwd), title.getText().toString());
		String wifiInfo = ((TextView) guide.findViewById(R.id.txv_config_diagnosis_ssid_pwd)).getText().toString();
		assertTrue(wifiInfo, wifiInfo.contains("Holiday wifi") && wifiInfo.contains("sea4567"));
		guide.findViewById(R.id.btn_config_negative).performClick();
		assertTrue(guide.isFinishing());

		shadowOf(diag).receiveResult(guideIntent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
		assertTrue(diag.isFinishing());
		shadowOf(cfg).receiveResult(diagIntent, shadowOf(diag).getResultCode(), shadowOf(diag).getResultIntent());
		assertTrue(cfg.isFinishing());
	}
}
