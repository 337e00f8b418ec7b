package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.EditText;

import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.MenuItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of j3's tests: the start, the phone login from the home's menu, a device's panel. */
final class J3Home {

	private J3Home() {
	}

	/** Starts from the launcher, logs in with the stand-in's phone account; the home after login. */
	static Activity login() {
		List<Activity> s = AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		Activity login = start(new Intent(s.get(s.size() - 1), PhoneLoginActivity.class));
		((EditText) login.findViewById(R.id.edit_loginphone_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_loginphone_pwd)).setText("phone1234");
		login.findViewById(R.id.btn_loginphone_login).performClick();
		AppStart.settle();
		from = (BaseActivity) login;
		Activity home = next();
		// the host's task list, which Robolectric leaves empty: the app's task, based on the home
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = home.getComponentName();
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return home;
	}

	/** A screen of the app to route from (the home's device list is job 6's and is not built yet). */
	private static BaseActivity from;

	/** Opens the control page of the device of this serial as the device list's tap does. */
	static Activity open(Activity home, long sn) {
		DevInfo d = LinkageManager.getInstance().findDevBySn(sn);
		Bundle b = new Bundle();
		b.putInt("handle", d.handle);
		ShareData.getDevTypeCallback().gotoControlPage(d.sub_type, d.ext_type, from, b);
		return next();
	}

	/** Taps the shown view of this id name, or else the one showing this text; false if none. */
	static boolean tap(Activity a, String idOrText) {
		int id = a.getResources().getIdentifier(idOrText, "id", a.getPackageName());
		View v = id == 0 ? null : a.findViewById(id);
		if (v == null) {
			v = withText(a.getWindow().getDecorView(), idOrText);
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (v == null && d != null && d.isShowing()) {
			v = withText(d.getWindow().getDecorView(), idOrText);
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

	/** The view of this id in the row (of a list) that shows this text. */
	static View inRow(Activity a, String text, int id) {
		View v = withText(a.getWindow().getDecorView(), text);
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}

	private static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Taps the home's side-menu entry of this type: the next screen. */
	static Activity menu(Activity home, MenuItem.Type type) {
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

	/** Lets the main looper run what is due within a second (the stand-in's answers, short delays). */
	static void idle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static int handle(long sn) {
		return LinkageManager.getInstance().findDevBySn(sn).handle;
	}

	/** The last activity started, created and settled; null if none. */
	static Activity next() {
		Intent i, last = null;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			last = i;
		}
		return last == null ? null : start(last);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		try {
			T a = (T) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
