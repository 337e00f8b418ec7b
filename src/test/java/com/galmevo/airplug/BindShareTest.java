package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.galmevo.linkage.datas.LinkageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.servers.QrLoginServer;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Binding this phone to a device (from the device page's menu after a device login), the
 * Wukong plug's invites, and QR login. The invite screen is started with the extras its caller
 * (the device list's swipe button) passes, after the phone account's login.
 */
@RunWith(RobolectricTestRunner.class)
public class BindShareTest {

	static final long GATEWAY = 100000000078L;
	static final long AC_PLUG = 100000000047L;

	/** Device login with the serial and its password, as DeviceLoginTest does; returns the login screen. */
	static Activity deviceLogin(long sn) {
		AppStart.run("", 1, false);
		Activity login = Robolectric.buildActivity(DeviceLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceLoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.EditText_device_login_username)).setText(String.valueOf(sn));
		((EditText) login.findViewById(R.id.EditText_device_login_pwd)).setText("dev12345");
		login.findViewById(R.id.Button_device_login_login).performClick();
		AppStart.settle();
		return login;
	}

	/** Taps the view showing this text (its clickable row, or the list's item click), then settles. */
	static void tapText(View root, String text) {
		View v = find(root, text);
		assertTrue("no " + text, v != null);
		for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.isClickable()) {
				row.performClick();
				AppStart.settle();
				return;
			}
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int pos = list.getPositionForView(row);
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				AppStart.settle();
				return;
			}
		}
		throw new AssertionError(text + " cannot be tapped");
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Logs in to the gateway, binds this phone as "Study phone" from its page's menu; returns the bind tabs. */
	private static Activity bindThisPhone() {
		deviceLogin(GATEWAY);
		DevPanels.next(); // the bridge to the device's page
		Activity page = DevPanels.next();
		tapText(page.getWindow().getDecorView(), page.getString(R.string.more_secrety));
		Activity tip = DevPanels.next();
		tip.findViewById(R.id.button_apply).performClick();
		Activity apply = DevPanels.next();
		((EditText) apply.findViewById(R.id.editText_ph_name)).setText("Study phone");
		apply.findViewById(R.id.button_apply).performClick();
		AppStart.settle();
		return DevPanels.next();
	}

	/** The home's scan hands its result to the home as the scan screen returns it for this request. */
	/**
	 * The home after the guide, the owner's account logged in and the Wukong plug's invite screen
	 * opened (as the device list's swipe button opens it); returns {home, invite screen}.
	 */
	static Activity[] ownersInvite() {
		Activity home = DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD); // with the home's devices' second round of events
		Activity invite = Robolectric.buildActivity(ScanInviteFamilyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ScanInviteFamilyActivity.class)
						.putExtra("handle", DevPanels.dev(AC_PLUG).handle)).setup().get();
		AppStart.settle();
		return new Activity[] {home, invite};
	}

	/** Switches to the guest's account and scans the invite code from the home's add menu; returns the result screen. */
	static Activity guestScans(Activity home, String code) throws Exception {
		LinkageManager.getInstance().userLogin("13800000002", "guest5678");
		AppStart.settle();
		assertNull(LinkageManager.getInstance().findDevBySn(AC_PLUG));
		return DevPanels.scan(home, code);
	}

	/** This phone binds itself from the device page's menu, then, bound, accepts another phone's application. */
	@Test
	public void devicePageMenuBindsThisPhoneWhichThenAcceptsAnApplication() {
		Activity tabs = bindThisPhone();
		assertTrue(String.valueOf(tabs), tabs instanceof BindPhoneTabActivity);
		assertEquals(tabs.getString(R.string.bind_succe), ShadowToast.getTextOfLatestToast());
		int handle = tabs.getIntent().getIntExtra("handle", 0);
		assertEquals("Study phone", CLib.ClUserGetBindPhoneList(handle).items[0].bind_name);
		assertEquals(DevInfo.LT_BIND, CLib.ClUserGetInfo(handle).dev[0].login_type);

		tapText(tabs.getWindow().getDecorView(), tabs.getString(R.string.bind_phone_apply));
		ListView requests = (ListView) DevPanels.page(tabs).findViewById(R.id.list);
		assertEquals("Guest phone", ((TextView) requests.getChildAt(0).findViewById(R.id.txt_list_defualt_desp1)).getText().toString());
		requests.getChildAt(0).findViewById(R.id.btn_defaut_butt).performClick();
		AppStart.settle();
		assertEquals(0, CLib.ClUserGetBindPhoneRequestList(handle).items.length);
		assertEquals("Guest phone", CLib.ClUserGetBindPhoneList(handle).items[1].bind_name);
		assertEquals(tabs.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
	}

	/** The code the screen shows, read back from its QR image (made on the app's worker thread, so waited for up to ten seconds). */
	static String shownCode(Activity invite) throws Exception {
		ImageView view = (ImageView) invite.findViewById(R.id.iv_invite_family_qr_code);
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		if (view.getDrawable() == null) { // where the code stopped: the screen's device, its share code, whether it gets the events
			AirPlug plug = ReflectionHelpers.getField(invite, "mPlug");
			throw new AssertionError("no QR image; code shown " + (view.getVisibility() == View.VISIBLE)
					+ ", screen's plug " + (plug == null ? "none" : "with code " + plug.requested_share_code)
					+ ", events to the screen " + CLib.isSameHandler(ReflectionHelpers.getField(invite, "myHandler"))
					+ ", device's code " + DevPanels.now(AC_PLUG).airPlug.requested_share_code);
		}
		Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE); // the bare code, as the screen draws it: a search for its corners misses about one code in 1,500
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))), hints).getText();
	}

	@Test
	public void inviteShowsTheCodeAndTheInvitedAndEndsOnesSharing() throws Exception {
		Activity invite = ownersInvite()[1];
		String first = shownCode(invite);
		assertEquals(DevPanels.now(AC_PLUG).airPlug.requested_share_code, first);
		// refreshed: the screen shows the device's new code (up to ten seconds pass as on a phone,
		// the app's clock running with the real one while its data thread reads the device)
		invite.findViewById(R.id.tv_invite_family_invalide).performClick();
		for (int i = 0; i < 100 && !DevPanels.now(AC_PLUG).airPlug.requested_share_code.equals(shownCode(invite)); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		AppStart.settle();
		assertEquals(DevPanels.now(AC_PLUG).airPlug.requested_share_code, shownCode(invite));
		assertTrue(!first.equals(shownCode(invite)));
		assertEquals(String.format(invite.getString(R.string.scan_invite_count_formatter), 2),
				((TextView) invite.findViewById(R.id.tv_invite_family_count)).getText().toString());

		invite.findViewById(R.id.ll_invite_family_invited).performClick();
		Activity invited = DevPanels.next();
		ListView list = (ListView) invited.findViewById(R.id.lv_scan_invite_list);
		View nanny = list.getChildAt(1);
		assertEquals("Nanny", ((TextView) nanny.findViewById(R.id.tv_scan_invite_list_name)).getText().toString());
		nanny.findViewById(R.id.iv_scan_invite_list_del).performClick();
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), invited.getString(R.string.common_ok));
		assertEquals(2, DevPanels.now(AC_PLUG).airPlug.share_info.record_num);
		assertEquals("Grandma", DevPanels.now(AC_PLUG).airPlug.share_info.records[1].phone_desc);
	}

	@Test
	public void guestScanningTheInviteGetsThePlugInItsHome() throws Exception {
		Activity[] homeAndInvite = ownersInvite();
		Activity result = guestScans(homeAndInvite[0], shownCode(homeAndInvite[1]));
		assertTrue(String.valueOf(result), result instanceof ScanAddDevTipActivity);
		assertEquals(result.getString(R.string.scan_invite_scan_success),
				((TextView) result.findViewById(R.id.tv_scan_invite_result_title)).getText().toString());
		assertTrue(LinkageManager.getInstance().findDevBySn(AC_PLUG) != null);
		assertEquals(4, DevPanels.now(AC_PLUG).airPlug.share_info.record_num);
	}

	/**
	 * The home's scan hands its result to the home (LinkageTabActivity) as the scan screen returns
	 * it for the scan-any-code request (UIHelper.REQEUST_CODE_SCAN_QR); the home opens the QR login.
	 */
	@Test
	public void scannedLoginCodeOfADeviceInTheHomeIsAuthorised() throws Exception {
		List<Activity> screens = AppStart.run(StartTest.LOGIN, 12, false);
		Activity home = screens.get(screens.size() - 1);
		Activity auth = DevPanels.scan(home, QrLoginServer.showCode(AC_PLUG, 60000));
		assertTrue(String.valueOf(auth), auth instanceof WujiaAuthQrLoginActivity);
		auth.findViewById(R.id.btn_qr_login_auth).performClick();
		AppStart.settle();
		assertEquals("ok", QrLoginServer.answer(AC_PLUG));
		assertEquals(auth.getString(R.string.qr_auth_success), ShadowToast.getTextOfLatestToast());
		assertTrue(auth.isFinishing());
	}
}
