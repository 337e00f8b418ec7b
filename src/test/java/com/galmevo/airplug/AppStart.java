package com.galmevo.airplug;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.oem.woxter.WoxterApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app under Robolectric, its host: the application from the manifest (or the
 * Woxter build's), then the launcher activity; each delay is let run, each service and activity
 * it starts is created, and each screen's class and texts are printed until a screen waits for
 * the user. Input comes from -Dinput: comma-separated id=text pairs typed into the EditTexts of
 * those ids, and click=id entries tapped, on whichever screen holds those ids.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void base() {
		run(System.getProperty("input", ""), 20, true);
	}

	@Test
	@Config(application = WoxterApplication.class)
	public void woxter() {
		run(System.getProperty("input", ""), 20, true);
	}

	/** Runs from the launcher; returns the screens reached, in order. */
	public static List<Activity> run(String input, int maxScreens, boolean print) {
		Map<String, String> typed = new LinkedHashMap<>();
		List<String> clicks = new ArrayList<>();
		for (String part : input.split(",")) {
			String[] kv = part.split("=", 2);
			if (kv.length < 2) continue;
			if (kv[0].trim().equals("click")) clicks.add(kv[1].trim());
			else typed.put(kv[0].trim(), kv[1]);
		}
		List<Activity> screens = new ArrayList<>();
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (next != null && screens.size() < maxScreens) {
			Activity activity = start(next);
			screens.add(activity);
			settle();
			if (print) System.out.println(describe(activity));
			if (type(activity, typed) | click(activity, clicks)) settle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return screens;
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets queued work and delays run, and creates each service that was started meanwhile. */
	public static void settle() {
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				startService(service);
			}
		}
		ShadowLooper.idleMainLooper(Duration.ofSeconds(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@SuppressWarnings("unchecked")
	private static void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static View find(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return id == 0 ? null : activity.findViewById(id);
	}

	private static boolean type(Activity activity, Map<String, String> typed) {
		boolean any = false;
		for (Map.Entry<String, String> e : typed.entrySet()) {
			View v = find(activity, e.getKey());
			if (v instanceof EditText) {
				((EditText) v).setText(e.getValue());
				any = true;
			}
		}
		return any;
	}

	private static boolean click(Activity activity, List<String> clicks) {
		boolean any = false;
		for (String idName : clicks) {
			View v = find(activity, idName);
			if (v != null && v.isShown()) {
				v.performClick();
				any = true;
			}
		}
		return any;
	}

	/** The screen's class and the texts it shows. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder("== ").append(activity.getClass().getName());
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() > 0) sb.append("\n   ").append(t);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
