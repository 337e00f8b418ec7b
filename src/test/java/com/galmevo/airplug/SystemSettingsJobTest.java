package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.detect.DetectActivity;
import com.galmevo.linkage.menu.MenuItem;
import com.ixnezo.utils.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home menu's settings, the network check without its servers, about, the language. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsJobTest {

	@Test
	public void settingsChecksNetworkShowsAboutAndSwitchesLanguage() {
		Activity home = DevPanels.login();
		Activity settings = DevPanels.menu(home, MenuItem.Type.SETTING);
		assertTrue(settings instanceof SystemSettingsActivity);
		assertEquals("", wordless(settings.findViewById(android.R.id.content)));

		// the network check shows only once detection is switched on
		assertFalse(DevPanels.tap(settings, "rel_detect_network"));
		assertTrue(DevPanels.tap(settings, "cb_detect"));
		assertTrue(DevPanels.tap(settings, "rel_detect_network"));
		assertEquals("", wordless(settings.findViewById(android.R.id.content)));
		Activity detect = DevPanels.next();
		assertTrue(detect instanceof DetectActivity);
		AppStart.settle();
		String shown = AppStart.describe(detect);
		// no check server answers here: each server is listed with its lookup failed
		assertTrue(shown, shown.contains(detect.getString(R.string.ice_server_cn)));
		assertTrue(shown, shown.contains(detect.getString(R.string.detect_domain_fail)));

		// the about page, with the extras the home's more menu gives it: this build shows its local page
		Activity about = DevPanels.start(new Intent(home, AppAboutActivity.class).putExtra("handle", 0).putExtra("is_v3_list", true));
		String aboutShown = AppStart.describe(about);
		assertTrue(aboutShown, aboutShown.contains(about.getString(R.string.app_name) + " V"));

		assertFalse(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH));
		assertTrue(DevPanels.tap(settings, "rel_lang_cn"));
		assertTrue(settings.isFinishing());
		assertTrue(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH));
		assertTrue(DevPanels.next() instanceof SplashActivity);
	}

	/** The ids of the shown rows and buttons below v that take a tap but show no word. */
	private static String wordless(View v) {
		if (!v.isShown()) return "";
		if (v.hasOnClickListeners() && (v instanceof TextView || v instanceof ViewGroup) && !hasWord(v)) {
			return v.getResources().getResourceEntryName(v.getId()) + " ";
		}
		String found = "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found += wordless(((ViewGroup) v).getChildAt(i));
		}
		return found;
	}

	private static boolean hasWord(View v) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) return v.isShown();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasWord(((ViewGroup) v).getChildAt(i))) return true;
			}
		}
		return false;
	}
}
