package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.rf.light.RFLightPanelView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.wheel.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' way through the app as a user goes: the app started from the launcher, the phone
 * account logged in (through the linkage login or its login screen), a device's panel opened as
 * the home device list opens it (the type helper's gotoControlPage with the list's extras), and
 * taps on what the screens show.
 */
public final class DevPanels {
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "phone1234";
	private static final String GUIDE = "page=middle_pager:4,click=Air plug new guide button";

	private DevPanels() {
	}

	/** Starts the app from the launcher and logs the phone account in; returns the first screen. */
	public static Activity startAndLogin() {
		Activity first = AppStart.run("", 1, false).get(0);
		LinkageManager.getInstance().userLogin(PHONE, PASSWORD);
		AppStart.settle();
		return first;
	}

	private static Activity home;
	private static BaseActivity list;

	/** Starts the app through the guide to its home and logs this account in; returns the home. */
	public static Activity home(String phone, String password) {
		List<Activity> screens = AppStart.run(GUIDE, 5, false);
		home = screens.get(screens.size() - 1);
		list = null;
		LinkageManager.getInstance().userLogin(phone, password);
		AppStart.settle();
		AppStart.settle(); // the home's devices come in a second round of events after the login
		return home;
	}

	/** The home's device list tab after this account logged in. */
	public static Activity homeList(String phone, String password) {
		ActivityGroup tabs = (ActivityGroup) home(phone, password);
		return tabs.getLocalActivityManager().getActivity(tabs.getString(R.string.tab_home_page));
	}

	/** Starts from the launcher, logs in on the phone login screen; the home after login. */
	public static Activity login() {
		List<Activity> s = AppStart.run(GUIDE, 5, false);
		Activity login = start(new Intent(s.get(s.size() - 1), PhoneLoginActivity.class));
		((EditText) login.findViewById(R.id.edit_loginphone_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.edit_loginphone_pwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_loginphone_login).performClick();
		AppStart.settle();
		Activity home = next();
		// the host's task list, which Robolectric leaves empty: the app's task, based on the home
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = home.getComponentName();
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return home;
	}

	/**
	 * Starts the app to its home and logs in on the device login screen with a device's serial
	 * number and password; returns the screen the login opens for the device's kind.
	 */
	public static Activity deviceLogin(long sn) {
		AppStart.run(GUIDE, 5, false);
		DeviceLoginActivity login = Robolectric.buildActivity(DeviceLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.EditText_device_login_username)).setText(String.valueOf(sn));
		((EditText) login.findViewById(R.id.EditText_device_login_pwd)).setText("dev12345");
		login.findViewById(R.id.Button_device_login_login).performClick();
		AppStart.settle();
		Activity next = next();
		return next instanceof BridgeActivity ? next() : next;
	}

	/** The device of this serial in the logged-in user's list. */
	public static DevInfo dev(long sn) {
		DevInfo d = UserManager.sharedUserManager().findDevBySn(sn);
		if (d == null) {
			throw new AssertionError("device " + sn + " not in the list");
		}
		return d;
	}

	/** The device as the stand-in now reports it (what the app reads on its next refresh). */
	public static DevInfo now(long sn) {
		return CLib.ClUserGetInfo(dev(sn).handle).dev[0];
	}

	/** The device of that name as the app holds it after login. */
	public static DevInfo named(String name) {
		for (DevInfo d : UserManager.getAllDevInfo(false)) {
			if (name.equals(d.nickname)) {
				return d;
			}
		}
		throw new AssertionError("no device " + name + " in " + UserManager.getAllDevInfo(false).size());
	}

	/** The RF slave of that name under the user's gateways. */
	public static Slave slave(String name) {
		for (DevInfo d : UserManager.getAllDevInfo(false)) {
			for (int i = 0; d.objs != null && i < d.objs.length; i++) {
				Obj o = d.objs[i];
				if (o instanceof Slave && name.equals(o.name)) {
					return (Slave) o;
				}
			}
		}
		throw new AssertionError("no slave " + name);
	}

	/**
	 * The device list: the home's current tab, or (while the home shows no tabs under the host)
	 * its first tab's screen, MainDevListActivity, started on its own.
	 */
	public static BaseActivity front() {
		if (home instanceof ActivityGroup && ((ActivityGroup) home).getCurrentActivity() instanceof BaseActivity) {
			return (BaseActivity) ((ActivityGroup) home).getCurrentActivity();
		}
		if (list == null) {
			Intent tab = new Intent(home, MainDevListActivity.class).putExtras(home.getIntent().getExtras() != null
					? home.getIntent().getExtras() : new Bundle());
			list = Robolectric.buildActivity(MainDevListActivity.class, tab).create().get();
			AppStart.settle();
		}
		return list;
	}

	/** Logs in, then opens the control page of the device as a tap in the device list does. */
	public static Activity open(long sn) {
		return open(startAndLogin(), sn);
	}

	/** Opens the control page of the device from this screen as a tap in the device list does (after login). */
	public static Activity open(Activity from, long sn) {
		DevInfo d = dev(sn);
		Bundle b = new Bundle();
		b.putInt("handle", d.handle);
		b.putLong("sn", d.sn);
		ShareData.getDevTypeCallback().getDevTypeClass(d).gotoControlPage((BaseActivity) from, b);
		return next();
	}

	/** Opens an RF slave's screen as the device list does (after home()), and returns it. */
	public static Activity open(String slaveName) {
		Slave s = slave(slaveName);
		Bundle b = new Bundle();
		b.putInt("handle", s.handle);
		b.putLong("sn", s.sn);
		ShareData.getDevTypeCallback().gotoControlPage(s.dev_type, s.ext_type, front(), b);
		return next();
	}

	/** Opens a device's screen by its name as the device list does (after home()), and returns it. */
	public static Activity openDevice(String name) {
		DevInfo d = named(name);
		Bundle b = new Bundle();
		b.putInt("handle", d.handle);
		ShareData.getDevTypeCallback().gotoControlPage(d.sub_type, d.ext_type, front(), b);
		return next();
	}

	/** The page of the current tab of a tab screen (the host runs it), or the screen itself. */
	public static Activity page(Activity a) {
		if (!(a instanceof ActivityGroup)) {
			return a;
		}
		return ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
	}

	/** A tab screen's page started on its own with the Extras bundle that the tab screen hands its pages. */
	public static <T extends Activity> T page(Activity tab, Class<T> page) {
		Bundle extras = tab.getIntent().getExtras();
		for (Class<?> c = tab.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField("Extras");
				f.setAccessible(true);
				if (f.get(tab) != null) {
					extras = (Bundle) f.get(tab);
				}
				break;
			} catch (NoSuchFieldException | IllegalAccessException e) {
				// not in this class
			}
		}
		return start(new Intent(tab, page).putExtras(extras));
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
		return start(intent);
	}

	/** A finger's tap on the view: down, then up where it went down. */
	public static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		AppStart.settle();
	}

	/** Taps the view, or the nearest parent that takes the click. */
	public static void tap(View v) {
		if (v == null) {
			throw new AssertionError("no view to tap");
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppStart.settle();
	}

	/** Taps the shown view with this text (a TextView or its clickable parent) below root. */
	public static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text + " in " + describe(root));
		}
		tap(v);
	}

	/** Taps the shown view of this id name, or else the one showing this text; false if none. */
	public static boolean tap(Activity a, String idOrText) {
		int id = a.getResources().getIdentifier(idOrText, "id", a.getPackageName());
		View v = id == 0 ? null : a.findViewById(id);
		if (v == null) {
			v = find(a.getWindow().getDecorView(), idOrText);
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (v == null && d != null && d.isShowing()) {
			v = find(d.getWindow().getDecorView(), idOrText);
		}
		if (v == null || !v.isShown()) {
			return false;
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
		idle();
		return true;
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

	/** The view of this id in the row (of a list) that shows this text. */
	public static View inRow(Activity a, String text, int id) {
		View v = find(a.getWindow().getDecorView(), text);
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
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

	/** The content of the dialog shown last. */
	public static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) {
			throw new AssertionError("no dialog shows");
		}
		return d.getWindow().getDecorView();
	}

	/** Taps the text on the dialog shown last. */
	public static void tapDialog(String text) {
		tap(dialog(), text);
	}

	/**
	 * The home's add menu scans a QR code: the scan screen reads it (the camera hands in its
	 * decoded text) and returns it to the home; the screen the home opens next, or null.
	 */
	public static Activity scan(Activity home, String code) {
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		tap(dialog(), home.getString(R.string.scan_qr_code));
		Intent scanIntent = shadowOf(home).peekNextStartedActivityForResult().intent;
		ScanAddDevAvtivity scan = next();
		scan.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
		shadowOf(home).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		AppStart.settle();
		return next();
	}

	/** The phone on the Wi-Fi network of this name. */
	public static void onWifi(Context context, String ssid) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo net = ShadowWifiInfo.newInstance();
		shadowOf(net).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(net);
	}

	/** Taps the home's side-menu entry of this type: the next screen. */
	public static Activity menu(Activity home, MenuItem.Type type) {
		ExpandableListView menu = home.findViewById(R.id.explv_main_page_more_menu_linkage);
		for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
			if (((MenuItem) menu.getExpandableListAdapter().getGroup(i)).type == type) {
				menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
				idle();
				return next();
			}
		}
		throw new AssertionError("no menu entry " + type);
	}

	/** Opens a device page's more menu (its title's menu button, where it shows one) and taps the entry of this text: the next screen, or null. */
	public static Activity moreMenu(Activity page, String entry) {
		View button = page.findViewById(R.id.img_custom_title_btn1);
		if (button != null && button.isShown()) {
			button.performClick();
			idle();
		}
		ListView menu = page.findViewById(R.id.ListView_main_page_more_menu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			View text = find(row, entry);
			if (text != null) {
				tap(text);
				return next();
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	/** The shown view below v that shows this text; null if none. */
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

	/** The first text field below v. */
	public static EditText findEdit(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}

	/** The first view below v (v itself included) of this class, shown or not; null if none. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * Taps the shown view with this text below root as a finger does: the nearest clickable view
	 * holding it, or (inside a list) the list's row as the list's item.
	 */
	public static void tapText(View root, String text) {
		View v = find(root, text);
		if (v == null) throw new AssertionError("no view shows " + text);
		for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.isClickable()) {
				v = row;
				break;
			}
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				AppStart.settle();
				return;
			}
		}
		v.performClick();
		AppStart.settle();
	}

	/** Taps the shown view with this text on the screen, as tapText(View, String) does. */
	public static void tapText(Activity a, String text) {
		tapText(a.getWindow().getDecorView(), text);
	}

	/** Taps the text on the window (a popup or dialog) shown last that shows it, as tapText(View, String) does. */
	public static void tapWindowText(String text) {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
			if (root != null && find(root, text) != null) {
				tapText(root, text);
				return;
			}
		}
		throw new AssertionError("no window shows " + text);
	}

	/** Turns the wheel of this id on the window shown last that holds one to the item, and lets it settle. */
	public static void turnWheel(int id, int item) {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
			View wheel = root == null ? null : root.findViewById(id);
			if (wheel instanceof WheelView) {
				((WheelView) wheel).setCurrentItem(item, true);
				AppStart.settle();
				return;
			}
		}
		throw new AssertionError("no wheel shown");
	}

	/** Taps the power key on the dial of a light's panel (its lightPanelView) and lets it settle. */
	public static void lightPowerKey(Activity panel) {
		RFLightPanelView view = ReflectionHelpers.getField(panel, "lightPanelView");
		RFLightPanelView.LightPanelClickListener tap = ReflectionHelpers.getField(view, "panelClickListener");
		tap.onClickPower(view, 0);
		AppStart.settle();
	}

	/** The app's string of this resource id. */
	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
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

	/** Lets the main looper run what is due within a second (the stand-in's answers, short delays). */
	public static void idle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The last activity the app started, created and settled; null if it started none. */
	public static <T extends Activity> T next() {
		Intent i, last = null;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			last = i;
		}
		return last == null ? null : start(last);
	}

	/** Creates, starts and shows the activity of this Intent and lets it settle. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			T a = (T) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
			AppStart.settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
