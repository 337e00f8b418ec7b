package com.galmevo.airplug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.linkage.menu.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import standin.servers.AppUpdateServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's own upgrade from the settings page: the server's newer version is offered and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {

	private static View text(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = text(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * The settings page as the home's menu opens it, on Wi-Fi, with its upgrade row tapped; the
	 * app server offers this version (null: the app's own).
	 */
	private static Activity checkFromSettings(String offered) {
		Activity home = DevPanels.login();
		AppUpdateServer.offer(offered);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		Activity settings = DevPanels.menu(home, MenuItem.Type.SETTING);
		settings.findViewById(R.id.rel_upgrade_detail).performClick();
		AppStart.settle();
		return settings;
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		Activity settings = checkFromSettings("4.1");
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNotNull(text(dialog, settings.getString(R.string.app_upgrade_find_new) + "V4.1"));
		View upgrade = text(dialog, settings.getString(R.string.advlevel));
		while (!upgrade.hasOnClickListeners()) upgrade = (View) upgrade.getParent();
		upgrade.performClick();
		AppStart.settle();

		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(AppUpdateServer.packageOf("4.1"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void noNewerVersionOffersNothing() {
		checkFromSettings(null);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
