package com.galmevo.airplug;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's tabs: Robolectric's stock TabHost shadow only records the tabs it is given, so a tab
 * that holds an activity (the home tab's device list) never starts it. These shadows, named in
 * robolectric.properties, let TabHost and its TabSpec run their own framework code, and start
 * each tab's activity for the LocalActivityManager (whose own launch path needs parts of the
 * system that Robolectric lacks): created, started and resumed as its tab is shown, its window's
 * view put into the tab's content.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class HostTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class HostLocalActivityManager {
		private final Map<String, ActivityController<? extends Activity>> tabs = new LinkedHashMap<>();
		private String current;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = tabs.get(id);
			if (current != null && !current.equals(id) && tabs.get(current) != null) {
				tabs.get(current).pause();
			}
			if (c != null && !intent.filterEquals(c.getIntent())) {
				c.pause().stop().destroy();
				c = null;
			}
			if (c == null) {
				try {
					c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				c.create().start().postCreate(null);
				tabs.put(id, c);
			}
			if (!id.equals(current) || !c.get().hasWindowFocus()) {
				c.resume();
			}
			current = id;
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null || tabs.get(current) == null ? null : tabs.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return tabs.get(id) == null ? null : tabs.get(id).get();
		}

		@Implementation
		protected void removeAllActivities() {
			for (ActivityController<? extends Activity> c : tabs.values()) {
				c.pause().stop().destroy();
			}
			tabs.clear();
			current = null;
		}
	}
}
