package com.galmevo.airplug.detect;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.rf.hutlon.view.tools.ProtraitResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.servers.DataStoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network check's log, packed and posted to the DataStore's stand-in from the system settings. */
@RunWith(RobolectricTestRunner.class)
public class DetectUploadTest {

	@Test
	public void networkCheckLogReachesTheDataStore() throws Exception {
		Activity home = DevPanels.login();
		Application app = RuntimeEnvironment.getApplication();
		Activity settings = DevPanels.menu(home, MenuItem.Type.SETTING);
		assertTrue(settings instanceof SystemSettingsActivity);
		click(settings.findViewById(R.id.cb_detect));
		click(settings.findViewById(R.id.rel_detect_network));
		Intent check = shadowOf(app).getNextStartedActivity();
		assertEquals(DetectActivity.class.getName(), check.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<DetectActivity> detect =
				Robolectric.buildActivity(DetectActivity.class, check).setup();
		AppStart.settle();
		detect.pause().stop().destroy();

		click(settings.findViewById(R.id.img_detect_put));
		AppStart.settle();
		click(DevPanels.find(DevPanels.dialog(), settings.getString(R.string.sys_settings_detect_ok)));
		AppStart.settle();

		Map.Entry<String, byte[]> posted = DataStoreServer.files().entrySet().iterator().next();
		assertTrue(posted.getKey(), posted.getKey().startsWith("iwuhome/log/"));
		String log = zipEntry(posted.getValue(), "network_detect.log");
		assertTrue(log, log.contains("Start to Check the Server of cn.ice.server.example"));
		// the library's own debug log, which it writes while detection is on
		String debug = zipEntry(posted.getValue(), "clib_debug.log");
		assertTrue(debug, debug.contains("debug on") && debug.contains("user " + DevPanels.PHONE));
		String name = posted.getKey().substring("iwuhome/log/".length());
		assertNotNull("the app tells the archive's name", DevPanels.find(DevPanels.dialog(),
				settings.getString(R.string.sys_settings_detect_upload_success_remind).replace("XX", name)));

		// an upload's progress reaches its callback on the main thread, where the callback's views live
		File again = new File(app.getFilesDir(), "again.zip");
		Files.write(again.toPath(), new byte[] { 1, 2, 3 });
		final Set<Thread> progressOn = new CopyOnWriteArraySet<>();
		DetectHttpHelper.getInstance().uploadProtrait(again, new DetectHttpHelper.Callback<ProtraitResponse>() {
			public void onStart() {}
			public void onProgress(int progress) { progressOn.add(Thread.currentThread()); }
			public void onSuccess(ProtraitResponse response) {}
			public void onError(int errNo, String failMsg) {}
		}, "iwuhome", "log");
		AppStart.settle();
		assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), progressOn);
	}

	private static void click(View v) {
		assertNotNull(v);
		v.performClick();
	}

	private static String zipEntry(byte[] zip, String name) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				if (e.getName().endsWith(name)) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		return "";
	}
}
