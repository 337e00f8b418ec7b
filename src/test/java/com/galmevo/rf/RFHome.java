package com.galmevo.rf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way to an RF gateway's slave in tests: the app starts from the launcher through the guide to
 * its linkage home, the phone account logs in as PhoneLoginActivity does it, and a slave's screen is
 * opened the way the device list opens it (its type helper's gotoControlPage with handle and sn).
 */
public final class RFHome {

	static Activity home;

	private RFHome() {
	}

	/** Starts the app and logs in the stand-in's phone account; returns the home screen. */
	public static Activity loggedIn() {
		java.util.List<Activity> screens = AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		home = screens.get(screens.size() - 1);
		list = null;
		LinkageManager.getInstance().userLogin("13800000001", "phone1234");
		AppStart.settle();
		return home;
	}

	/** The gateway of that name as the app holds it after login. */
	public static DevInfo gateway(String name) {
		for (DevInfo d : UserManager.getAllDevInfo(false)) {
			if (name.equals(d.nickname)) {
				return d;
			}
		}
		throw new AssertionError("no device " + name + " in " + UserManager.getAllDevInfo(false).size());
	}

	/** The slave of that name under the first gateway. */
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

	private static BaseActivity list;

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

	/** Opens a slave's screen as the device list does, and returns it. */
	public static Activity open(String slaveName) {
		Slave s = slave(slaveName);
		Bundle b = new Bundle();
		b.putInt("handle", s.handle);
		b.putLong("sn", s.sn);
		ShareData.getDevTypeCallback().gotoControlPage(s.dev_type, s.ext_type, front(), b);
		return next();
	}

	/**
	 * A tab screen's page: the host cannot run a TabHost's activity pages (LocalActivityManager's
	 * start fails under Robolectric), so the page is started on its own with the Extras bundle
	 * that the tab screen hands its pages.
	 */
	@SuppressWarnings("unchecked")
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
		T a = Robolectric.buildActivity(page, new Intent(tab, page).putExtras(extras)).setup().get();
		AppStart.settle();
		return a;
	}

	/** Opens a device's screen (not a slave's) as the device list does, and returns it. */
	public static Activity openDevice(String name) {
		DevInfo d = gateway(name);
		Bundle b = new Bundle();
		b.putInt("handle", d.handle);
		ShareData.getDevTypeCallback().gotoControlPage(d.sub_type, d.ext_type, front(), b);
		return next();
	}

	/** Builds the screen the app started last, lets it settle and returns it. */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null) {
			throw new AssertionError("no screen started");
		}
		try {
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i)
					.setup().get();
			AppStart.settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
