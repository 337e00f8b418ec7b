package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * A device's panel reached as the home device list reaches it: the app started from the launcher,
 * the phone account logged in through the linkage login, then the device's type handler (the
 * WuDev that the type helper maps) opens its control page with the list's Intent extras.
 */
public class DevPanels {
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "phone1234";

	/** Starts the app from the launcher and logs the phone account in; returns the first screen. */
	public static Activity startAndLogin() {
		Activity first = AppStart.run("", 1, false).get(0);
		LinkageManager.getInstance().userLogin(PHONE, PASSWORD);
		AppStart.settle();
		return first;
	}

	/** The device of this serial in the logged-in user's list. */
	public static DevInfo dev(long sn) {
		for (UserInfo u : UserManager.sharedUserManager().getAllUserInfo()) {
			DevInfo d = u.getMasterDeviceInfo();
			if (d != null && d.sn == sn) {
				return d;
			}
		}
		throw new AssertionError("device " + sn + " not in the list");
	}

	/** The device as the stand-in now reports it (what the app reads on its next refresh). */
	public static DevInfo now(long sn) {
		return CLib.ClUserGetInfo(dev(sn).handle).dev[0];
	}

	/** Logs in, then opens the control page of the device as a tap in the device list does. */
	public static Activity open(long sn) {
		BaseActivity from = (BaseActivity) startAndLogin();
		DevInfo d = dev(sn);
		Bundle b = new Bundle();
		b.putInt("handle", d.handle);
		b.putLong("sn", d.sn);
		ShareData.getDevTypeCallback().getDevTypeClass(d).gotoControlPage(from, b);
		return next();
	}

	/** A finger's tap on the view: down, then up where it went down. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		AppStart.settle();
	}

	/** Starts the activity the app started last and lets it settle; null when it started none. */
	public static Activity next() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** The page of the current tab of a tab screen (the host runs it), or the screen itself. */
	public static Activity page(Activity a) {
		if (!(a instanceof ActivityGroup)) {
			return a;
		}
		return ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			AppStart.settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
