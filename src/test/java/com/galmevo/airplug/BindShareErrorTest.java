package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.servers.QrLoginServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refusals of binding and sharing: a device bound to another phone, an invite code refreshed since, and QR codes past their time, of a foreign device, or not codes at all. */
@RunWith(RobolectricTestRunner.class)
public class BindShareErrorTest {

	/** RF gateway 2: bound to another phone, normal login off (stand-in data). */
	private static final long BOUND_ELSEWHERE = 100000000079L;

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Activity auth(String scanResult) {
		return Robolectric.buildActivity(WujiaAuthQrLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WujiaAuthQrLoginActivity.class)
						.putExtra("ScanResult", scanResult)).setup().get();
	}

	@Test
	public void deviceBoundToAnotherPhoneRefusesLoginAndTakesAnApplication() {
		Activity login = BindShareTest.deviceLogin(BOUND_ELSEWHERE);
		assertTrue(popup().isShowing());
		BindShareTest.tapText(popup().getContentView(), login.getString(R.string.bind_apply));
		Activity apply = DevPanels.next();
		((EditText) apply.findViewById(R.id.editText_ph_name)).setText("Guest phone");
		apply.findViewById(R.id.button_apply).performClick();
		AppStart.settle();
		assertTrue(BindShareTest.find(popup().getContentView(), login.getString(R.string.bind_wait_respons)) != null);
		int handle = apply.getIntent().getIntExtra("handle", 0);
		assertEquals("Guest phone", CLib.ClUserGetBindPhoneRequestList(handle).items[0].bind_name);
		assertEquals(1, CLib.ClUserGetBindPhoneList(handle).items.length);
	}

	@Test
	public void inviteCodeRefreshedSinceIsRefused() throws Exception {
		Activity[] homeAndInvite = BindShareTest.ownersInvite();
		int plug = DevPanels.dev(BindShareTest.AC_PLUG).handle;
		String first = BindShareTest.shownCode(homeAndInvite[1]);
		homeAndInvite[1].findViewById(R.id.tv_invite_family_invalide).performClick();
		AppStart.settle();
		Activity result = BindShareTest.guestScans(homeAndInvite[0], first);
		assertEquals(result.getString(R.string.scan_invite_scan_failed),
				((TextView) result.findViewById(R.id.tv_scan_invite_result_title)).getText().toString());
		assertNull(LinkageManager.getInstance().findDevBySn(BindShareTest.AC_PLUG));
		assertEquals(3, CLib.ClUserGetInfo(plug).dev[0].airPlug.share_info.record_num);
	}

	@Test
	public void qrCodesPastTheirTimeOrOfAForeignDeviceAreNotAuthorised() {
		DevPanels.startAndLogin();
		Activity expired = auth(QrLoginServer.showCode(BindShareTest.AC_PLUG, -1));
		expired.findViewById(R.id.btn_qr_login_auth).performClick();
		AppStart.settle();
		assertEquals(expired.getString(R.string.qr_code_overdue),
				((TextView) expired.findViewById(R.id.tv_auth_fail_main)).getText().toString());
		assertNull(QrLoginServer.answer(BindShareTest.AC_PLUG));

		long airCleaner = 100000000098L; // in no home of the account
		Activity foreign = auth(QrLoginServer.showCode(airCleaner, 60000));
		foreign.findViewById(R.id.btn_qr_login_auth).performClick();
		AppStart.settle();
		assertEquals(foreign.getString(R.string.qr_auth_err_dev_not_in_com),
				((TextView) foreign.findViewById(R.id.tv_auth_fail_detail)).getText().toString());
		assertFalse(foreign.findViewById(R.id.btn_qr_login_auth).isEnabled());
		assertNull(QrLoginServer.answer(airCleaner));
	}

	@Test
	public void scanThatIsNoLoginCodeOpensTheScanFailure() {
		DevPanels.startAndLogin();
		Activity bad = auth("{\"type\":\"login\",\"random\":\"x\",\"data\":\"bm90IGEgY29kZQ==\"}");
		assertTrue(bad.isFinishing());
		assertEquals(ScanQrFailActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
