package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 to 19: the app's start, the linkage phone login, and a device opened as the home list opens it. */
public final class PlugHome {
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "phone1234";

	private PlugHome() {
	}

	/** Starts the app to its home, logs the phone account in, returns the home's device list. */
	public static BaseActivity login() {
		List<Activity> screens = AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		LinkageManager.getInstance().userLogin(PHONE, PASSWORD);
		AppStart.settle();
		// the screen the home list's tap starts from (the list itself belongs to job 6)
		return Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	/**
	 * Starts the app to its home and logs in on the device login screen with a device's serial
	 * number and password; returns the screen the login opens for the device's kind.
	 */
	public static Activity deviceLogin(long sn) {
		AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		DeviceLoginActivity login = Robolectric.buildActivity(DeviceLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.EditText_device_login_username)).setText(String.valueOf(sn));
		((EditText) login.findViewById(R.id.EditText_device_login_pwd)).setText("dev12345");
		login.findViewById(R.id.Button_device_login_login).performClick();
		AppStart.settle();
		Activity next = next();
		return next instanceof BridgeActivity ? next() : next;
	}

	public static DevInfo dev(long sn) {
		return UserManager.sharedUserManager().findDevBySn(sn);
	}

	/** Logs in and taps the device of this sn on the home list: its control page, built and shown. */
	public static Activity open(long sn) {
		BaseActivity list = login();
		DevInfo dev = dev(sn);
		Bundle b = new Bundle();
		b.putInt("handle", dev.handle);
		ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, list, b);
		return next();
	}

	/** The device as the stand-in now holds it (what the next read from the library gives). */
	public static DevInfo standIn(long sn) {
		return CLib.ClUserGetInfo(dev(sn).handle).dev[0];
	}

	/** A tab of a device's tab host, with the extras the tab host hands its tabs. */
	public static <T extends Activity> T tab(Activity tabs, Class<T> cls) {
		return tab(tabs, cls, null);
	}

	public static <T extends Activity> T tab(Activity tabs, Class<T> cls, Bundle more) {
		Intent intent = new Intent(tabs, cls).putExtras(tabs.getIntent()).putExtra("ShowTitle", false);
		if (more != null) {
			intent.putExtras(more);
		}
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		AppStart.settle();
		return a;
	}

	/** Taps the shown view with this text (a TextView or its clickable parent) below root. */
	public static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text + " in " + describe(root));
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppStart.settle();
	}

	/** The row of the list that shows this text, built by the list's adapter as scrolling builds it. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text) != null) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Taps the text on the window (a popup or dialog) shown last that shows it. */
	public static void tapWindow(String text) {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
			if (root != null && find(root, text) != null) {
				tap(root, text);
				return;
			}
		}
		throw new AssertionError("no window shows " + text);
	}

	/** Taps the text on the dialog shown last. */
	public static void tapDialog(String text) {
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	private static String describe(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	public static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Builds the activity the app started last and lets it settle. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			AppStart.settle();
			return (T) a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
