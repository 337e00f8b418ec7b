package com.galmevo.rf;

import android.app.Activity;
import android.widget.TabHost;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommWanPhyConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galmevo.airplug.DevPanels.find;
import static com.galmevo.airplug.DevPanels.findEdit;
import static com.galmevo.airplug.DevPanels.string;
import static com.galmevo.airplug.DevPanels.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An S3 RF gateway's own pages, reached from the home list: its device page (Wi-Fi management,
 * the pairing of its new devices) and its settings tab (hotspot, outside and inside network).
 */
@RunWith(RobolectricTestRunner.class)
public class RFGatewaySettingsTest {
	static final long S3 = 100000000123L;

	/**
	 * The gateway's tab screen opened from the home list of the account that holds it (the stand-in's
	 * third phone account, whose home has only this gateway); its first tab is the device page.
	 */
	static Activity openGateway() {
		Activity from = AppStart.run("", 1, false).get(0);
		LinkageManager.getInstance().userLogin("13800000003", "gateway357");
		AppStart.settle();
		return DevPanels.open(from, S3);
	}

	/** The settings tab of the gateway's tab screen. */
	static Activity settings(Activity tab) {
		((TabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		AppStart.settle();
		Activity page = DevPanels.page(tab);
		assertTrue(page instanceof GatewaySmartSettingsActivity);
		return page;
	}

	static void type(Activity a, int id, String text) {
		findEdit(a.findViewById(id)).setText(text);
	}

	/** Wi-Fi management, taken from the device page's title menu, sends the gateway to the network typed in. */
	@Test
	public void wifiManagementSendsGatewayToNewNetwork() {
		Activity page = DevPanels.page(openGateway());
		Activity wifi = DevPanels.moreMenu(page, string(R.string.rf_gw_s3_wifi_management));
		assertTrue(wifi instanceof RFGWWiFiManageActivity);
		type(wifi, R.id.clearable_text_wifi_manage_ssid, "Upstairs");
		type(wifi, R.id.clearable_text_wifi_manage_passwd, "up135790");
		wifi.findViewById(R.id.btn_rfgw_wifi_manage_config).performClick();
		AppStart.settle();
		assertEquals("Upstairs", CLib.clLookupSlaveStatInfo(DevPanels.dev(S3).handle).ssidString);
		assertEquals("up135790", CLib.clLookupSlaveStatInfo(DevPanels.dev(S3).handle).wifiPasswdString);
		assertFalse(wifi.findViewById(R.id.btn_rfgw_wifi_manage_config).isEnabled());
	}

	/** "Bind all" on the device page pairs the gateway's new device: it joins the gateway's bound devices. */
	@Test
	public void bindAllPairsTheNewDevice() {
		Activity page = DevPanels.page(openGateway());
		assertTrue(AppStart.describe(page).contains("New door sensor"));
		tapText(page, string(R.string.rf_all_dev_bind));
		DevInfo now = DevPanels.now(S3);
		assertEquals(100000000132L, now.objs[1].sn);
		assertEquals(Obj.BMS_BIND_ONLINE, now.objs[1].status);
	}

	/** The hotspot page saves the name and password typed in; the page closes. */
	@Test
	public void hotspotSaved() {
		Activity hot = openSetting(string(R.string.rf_gw_s4_ap_config));
		assertTrue(hot instanceof RFGWHotPotsSettingActivity);
		type(hot, R.id.rfgw_ap_config_ssid, "Guest-S3");
		type(hot, R.id.rfgw_ap_config_password, "guest2468");
		tapText(hot, string(R.string.common_save));
		DevInfo now = DevPanels.now(S3);
		assertEquals("Guest-S3", now.com_udp_info.ap_config.ssid);
		assertEquals("guest2468", now.com_udp_info.ap_config.pwd);
		assertTrue(hot.isFinishing());
	}

	/** The inside network (the gateway's DHCP server) takes the address pool typed in. */
	@Test
	public void insideNetworkSetsAddressPool() {
		Activity net = openSetting(string(R.string.rf_gw_s4_inside_setting));
		assertTrue(net instanceof RFGWNetworkSettingsActivity);
		type(net, R.id.rfgw_s4_inside_ip_start, "192.168.8.50");
		type(net, R.id.rfgw_s4_insdie_ip_end, "192.168.8.150");
		tapText(net, string(R.string.common_save));
		DevInfo now = DevPanels.now(S3);
		assertEquals("192.168.8.50", now.com_udp_info.dhcp_Config.start_ip);
		assertEquals("192.168.8.150", now.com_udp_info.dhcp_Config.end_ip);
		assertEquals("192.168.8.1", now.com_udp_info.dhcp_Config.getway_ip);
	}

	/** Outside setting, wired port: a static address typed in becomes the port's connection. */
	@Test
	public void outsideWiredPortTakesStaticAddress() {
		Activity outside = openSetting(string(R.string.rf_gw_s4_outside_setting));
		assertTrue(outside instanceof RFGWOutsideSettingActivity);
		outside.findViewById(R.id.rfgw_s4_outside_setting_lines).performClick();
		AppStart.settle();
		Activity net = DevPanels.next();
		((android.widget.RadioButton) net.findViewById(R.id.rfgw_s4_btn_switch_mide)).setChecked(true);
		type(net, R.id.rfgw_s4_outside_ip_address, "10.0.0.7");
		type(net, R.id.rfgw_s4_outside_mask, "255.255.255.0");
		type(net, R.id.rfgw_s4_outside_getaway, "10.0.0.1");
		type(net, R.id.rfgw_s4_outside_setting_first_dns, "10.0.0.1");
		tapText(net, string(R.string.common_save));
		CommWanPhyConfig wired = DevPanels.now(S3).com_udp_info.wan_config.config[0];
		assertEquals(RFGWNetworkSettingsActivity.OUTSID_TYPE_STATIC, wired.select_network_type);
		assertEquals("10.0.0.7", wired.config[1].ip);
		assertTrue(net.isFinishing());
	}

	/**
	 * Wrong input is refused before anything is sent: a hotspot password under WPA's eight
	 * characters, and a static address outside its gateway's subnet.
	 */
	@Test
	public void wrongNetworkInputIsRefused() {
		Activity settings = settings(openGateway());
		tapText(settings, string(R.string.rf_gw_s4_ap_config));
		Activity hot = DevPanels.next();
		type(hot, R.id.rfgw_ap_config_password, "short7!");
		tapText(hot, string(R.string.common_save));
		assertEquals(string(R.string.common_err_invlid_param), ShadowToast.getTextOfLatestToast());
		assertEquals("gw123456", DevPanels.now(S3).com_udp_info.ap_config.pwd);
		assertFalse(hot.isFinishing());

		tapText(settings, string(R.string.rf_gw_s4_outside_setting));
		DevPanels.next().findViewById(R.id.rfgw_s4_outside_setting_lines).performClick();
		AppStart.settle();
		Activity net = DevPanels.next();
		((android.widget.RadioButton) net.findViewById(R.id.rfgw_s4_btn_switch_mide)).setChecked(true);
		type(net, R.id.rfgw_s4_outside_ip_address, "10.0.1.7");
		type(net, R.id.rfgw_s4_outside_mask, "255.255.255.0");
		type(net, R.id.rfgw_s4_outside_getaway, "10.0.0.1");
		type(net, R.id.rfgw_s4_outside_setting_first_dns, "10.0.0.1");
		tapText(net, string(R.string.common_save));
		assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.rf_gw_s4_config_error_not_match)) != null);
		assertEquals(RFGWNetworkSettingsActivity.OUTSID_TYPE_DHCP, DevPanels.now(S3).com_udp_info.wan_config.config[0].select_network_type);
	}

	static Activity openSetting(String item) {
		tapText(settings(openGateway()), item);
		return DevPanels.next();
	}
}
