package com.galmevo.eplug;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.DeviceWifiChangeActivity;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device information page (serial number and versions) and the Wi-Fi change. */
@RunWith(RobolectricTestRunner.class)
public class DevInfoTest {

	/**
	 * The plug's settings tab: its check-update row offers the firmware the server has, newer than
	 * the plug's; its information row opens the page with the serial number and versions.
	 * A tap on the check-update row upgrades the plug, which then runs the offered version.
	 */
	@Test
	public void infoPageShowsSerialAndVersions() throws InterruptedException {
		Activity home = DevPanels.homeList("13800000002", "guest5678");
		Activity tabs = DevPanels.open(home, 100000000062L);
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		AppStart.settle();
		Activity settings = DevPanels.page(tabs);
		String rows = AppStart.describe(settings);
		assertTrue(rows, rows.contains(String.format(settings.getString(R.string.wifi_newest_version), "2.4.0")));
		DevPanels.tap(DevPanels.inRow(settings, settings.getString(R.string.dev_settings_info), R.id.ll_item_root));
		Activity info = DevPanels.next();
		assertEquals(DevInfoActivity.class, info.getClass());
		String shown = AppStart.describe(info);
		assertTrue(shown, shown.contains(MyUtils.formatSnShow(100000000062L)));
		assertTrue(shown, shown.contains("2.3.1(svn812)"));
		assertTrue(shown, shown.contains("2.4.0"));

		// back on the settings tab (shown again, so it takes the plug's events), its check-update row
		// starts the upgrade: the firmware is downloaded and sent to the plug (real time for the
		// download's thread), the row's icon showing the progress, then the app's toasts
		info.onBackPressed();
		TabHost host = tabs.findViewById(android.R.id.tabhost);
		host.setCurrentTab(0);
		host.setCurrentTab(2);
		AppStart.settle();
		DevPanels.inRow(settings, settings.getString(R.string.check_update), R.id.ll_item_root).performClick();
		String done = String.format(settings.getString(R.string.updated_tips), "Kitchen plug");
		Set<Integer> levels = new TreeSet<>();
		for (int i = 0; i < 300 && !ShadowToast.showedToast(done); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
			View row = DevPanels.row(settings.findViewById(R.id.lv_smart_settings), settings.getString(R.string.check_update));
			ImageView icon = row.findViewById(R.id.imgV_item_icon);
			if (icon.getDrawable() != null) { // the plain row once done
				levels.add(icon.getDrawable().getLevel());
			}
		}
		assertTrue(levels.toString(), ShadowToast.showedToast(done));
		assertTrue(levels.toString(), levels.stream().anyMatch(l -> l > 0 && l < 100));
		AppStart.settle();
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.v3_upgrate_ok)));

		// the plug now runs 2.4.0 and nothing newer is offered
		rows = AppStart.describe(settings);
		assertFalse(rows, rows.contains(String.format(settings.getString(R.string.wifi_newest_version), "2.4.0")));
		DevPanels.tap(DevPanels.inRow(settings, settings.getString(R.string.dev_settings_info), R.id.ll_item_root));
		shown = AppStart.describe(DevPanels.next());
		assertTrue(shown, shown.contains("2.4.0(svn812)"));
		assertFalse(shown, shown.contains("2.3.1"));
		assertFalse(shown, shown.contains(settings.getString(R.string.intelcenter_upgrade_version)));
	}

	@Test
	public void wifiChangeSendsPhoneNetworkToDevice() {
		Activity home = DevPanels.homeList("13800000002", "guest5678");
		DevPanels.onWifi(home, "Holiday wifi");
		DevInfo plug = LinkageManager.getInstance().findDevBySn(100000000062L);

		UIHelper.showResetDevWifiPage(home, plug.handle);
		Activity change = Robolectric.buildActivity(DeviceWifiChangeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Holiday wifi", ((TextView) change.findViewById(R.id.txtv_ssid)).getText().toString());
		((EditText) change.findViewById(R.id.edt_pwd)).setText("sea4567");
		DevPanels.tap(change.findViewById(R.id.btn_change));

		assertTrue(ShadowToast.showedToast(change.getString(R.string.common_success)));
		assertTrue(change.isFinishing());
		SlaveStatInfo stat = CLib.clLookupSlaveStatInfo(plug.handle);
		assertEquals("Holiday wifi", stat.ssidString);
		assertEquals("sea4567", stat.wifiPasswdString);
	}

	/**
	 * The device password page as the home list's edit strip opens it for the door camera (in
	 * the linkage build only cameras offer it: the plugs and other linkage devices do not).
	 */
	private static Activity devicePasswordPage() {
		Activity first = DevPanels.startAndLogin();
		first.startActivity(new android.content.Intent(first, PhoneChangePwdActivity.class)
				.putExtra("handle", DevPanels.dev(100000000074L).handle).putExtra("dev_pwd", true));
		return DevPanels.next();
	}

	private static void change(Activity page, String old, String now) {
		((EditText) page.findViewById(R.id.edit_changepwd_input1)).setText(old);
		((EditText) page.findViewById(R.id.edit_changepwd_input2)).setText(now);
		((EditText) page.findViewById(R.id.edit_changepwd_input3)).setText(now);
		page.findViewById(R.id.btn_changepwd_ok).performClick();
		AppStart.settle();
	}

	@Test
	public void devicePasswordChangesOnlyWithItsOldPassword() {
		Activity page = devicePasswordPage();
		int camera = DevPanels.dev(100000000074L).handle;
		change(page, "wrong999", "plug2468");
		assertTrue(ShadowToast.showedToast(page.getString(R.string.info_changepwd_errold)));
		assertFalse(page.isFinishing());
		assertTrue(CLib.ClUserSamePassword(camera, "dev12345"));

		change(page, "dev12345", "plug2468");
		assertTrue(ShadowToast.showedToast(page.getString(R.string.sys_settings_pwd_ok)));
		assertTrue(page.isFinishing());
		assertTrue(CLib.ClUserSamePassword(camera, "plug2468"));
	}
}
