package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.oem.woxter.WoxterApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app under Robolectric, its host: the application from the manifest (or the
 * Woxter build's), then the launcher activity; each delay is let run, each service and activity
 * it starts is created, and each screen's class and texts are printed until a screen waits for
 * the user. Input comes from -Dinput: comma-separated id=text pairs typed into the EditTexts of
 * those ids, page=id:n entries that turn the ViewPager of that id to page n, and click=x entries
 * that tap the view of id x or, where no view has that id, the one showing the text x (a list's
 * row by its text); each on whichever screen holds it, once and in order (a second entry for the
 * same id waits for a later screen).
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
		List<String[]> typed = new ArrayList<>();
		List<String> pages = new ArrayList<>();
		List<String> clicks = new ArrayList<>();
		for (String part : input.split(",")) {
			String[] kv = part.split("=", 2);
			if (kv.length < 2) continue;
			if (kv[0].trim().equals("click")) clicks.add(kv[1].trim());
			else if (kv[0].trim().equals("page")) pages.add(kv[1].trim());
			else typed.add(new String[] {kv[0].trim(), kv[1]});
		}
		List<Activity> screens = new ArrayList<>();
		hostServices();
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = null;
		while (screens.size() < maxScreens) {
			if (next != null) {
				activity = start(next);
			} else if (activity != null && activity.isFinishing()) {
				activity = below(screens); // finished with nothing started: back to the screen below
				if (activity == null) break;
			} else {
				break;
			}
			screens.add(activity);
			shown = activity;
			task(screens);
			settle();
			if (print) System.out.println(describe(activity));
			if (type(activity, typed) | page(activity, pages)) settle();
			click(activity, clicks); // settles after each tap
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return screens;
	}

	private static Activity below(List<Activity> screens) {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).isFinishing()) return screens.get(i);
		}
		return null;
	}

	/** The task the host reports (ActivityManager.getRunningTasks): its base and top screens. */
	private static void task(List<Activity> screens) {
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		for (Activity a : screens) {
			if (!a.isFinishing()) {
				if (info.baseActivity == null) info.baseActivity = a.getComponentName();
				info.topActivity = a.getComponentName();
			}
		}
		if (info.baseActivity == null) return;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(info));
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

	/** The screen last started, drawn as it settles. */
	private static Activity shown;

	/**
	 * Lets queued work and delays run, with real time for the app's own threads and timers too,
	 * and creates each service that was started meanwhile. The screen is drawn each time, as the
	 * host's display would, so views that move on drawing (a drawer opening) get there.
	 */
	public static void settle() {
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			draw();
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				startService(service);
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private static void draw() {
		if (shown == null || shown.isFinishing()) return;
		View decor = shown.getWindow().getDecorView();
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	private static final Map<String, Service> running = new HashMap<>();

	/**
	 * The host's part that Robolectric leaves out: sounds have a length, and each service of the
	 * manifest answers a bind with the very binder its onBind returned, the service created on first
	 * use, as Android does. Robolectric answers a bind from its table of binders, read as the bind
	 * is made; the table here fills a service's entry at its first bind.
	 */
	private static void hostServices() {
		running.clear();
		standin.servers.StandInServers.start(); // the other servers' stand-ins (stubs/servers)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage is mounted
		shown = null;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		try {
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			List<String> manifest = new ArrayList<>();
			for (ServiceInfo info : RuntimeEnvironment.getApplication().getPackageManager()
					.getPackageInfo(pkg, PackageManager.GET_SERVICES).services) {
				manifest.add(info.name);
			}
			Object host = Shadow.extract(ShadowInstrumentation.getInstrumentation());
			Field binds = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForIntent");
			binds.setAccessible(true);
			binds.set(host, new HashMap<Object, Object>() {
				@Override
				public Object getOrDefault(Object key, Object none) {
					Intent intent = ((Intent.FilterComparison) key).getIntent();
					if (!containsKey(key) && intent.getComponent() != null && manifest.contains(intent.getComponent().getClassName())) {
						shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
								intent, intent.getComponent(), service(intent).onBind(intent));
					}
					return super.getOrDefault(key, none);
				}
			});
		} catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Service service(Intent intent) {
		String name = intent.getComponent().getClassName();
		Service service = running.get(name);
		if (service == null) {
			try {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			running.put(name, service);
			service.onCreate();
		}
		return service;
	}

	private static void startService(Intent intent) {
		service(intent).onStartCommand(intent, 0, 1);
	}

	private static View find(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return id == 0 ? null : activity.findViewById(id);
	}

	/** Types each entry once, in order; a later entry for the same id waits for a later screen. */
	private static boolean type(Activity activity, List<String[]> typed) {
		boolean any = false;
		List<String> done = new ArrayList<>();
		for (java.util.Iterator<String[]> it = typed.iterator(); it.hasNext(); ) {
			String[] e = it.next();
			View v = find(activity, e[0]);
			if (v instanceof EditText && !done.contains(e[0])) {
				((EditText) v).setText(e[1]);
				done.add(e[0]);
				it.remove();
				any = true;
			}
		}
		return any;
	}

	private static boolean page(Activity activity, List<String> pages) {
		boolean any = false;
		for (String entry : pages) {
			String[] idPage = entry.split(":");
			View v = find(activity, idPage[0]);
			if (v instanceof ViewPager) {
				for (int i = 1; i <= Integer.parseInt(idPage[1]); i++) {
					((ViewPager) v).setCurrentItem(i);
					settle();
				}
				any = true;
			}
		}
		return any;
	}

	/** Taps the clicks in order, each once, while the screen holds the next one and stays in front. */
	private static boolean click(Activity activity, List<String> clicks) {
		boolean any = false;
		while (!clicks.isEmpty() && !activity.isFinishing()
				&& shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
			String idName = clicks.get(0);
			View v = find(activity, idName);
			if (v == null) v = DevPanels.find(activity.getWindow().getDecorView(), idName);
			if (v == null || !v.isShown()) break;
			tap(v);
			settle();
			clicks.remove(0);
			any = true;
		}
		return any;
	}

	/** A tap: the view's own click, else the row of the list that holds it, as a touch would. */
	private static void tap(View v) {
		for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.isClickable()) break;
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		v.performClick();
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
