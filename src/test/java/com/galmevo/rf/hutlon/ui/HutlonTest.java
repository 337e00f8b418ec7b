package com.galmevo.rf.hutlon.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.clib.Slave;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HutlonTest {

	/** Tapping the lock in the list asks for its admin password and sends what is typed. */
	private static void enterAdminPassword(String pwd) {
		Slave s = DevPanels.slave("Hutlon lock");
		Bundle b = new Bundle();
		b.putInt("handle", s.handle);
		b.putLong("sn", s.sn);
		ShareData.getDevTypeCallback().gotoControlPage(s.dev_type, s.ext_type, DevPanels.front(), b);
		PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) dialog.getContentView().findViewById(R.id.user_detail_alter_name)).setText(pwd);
		withText(dialog.getContentView(), RuntimeEnvironment.getApplication().getString(R.string.common_ok)).performClick();
		AppStart.settle();
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The right password ("00" and the lock's six digits) opens the lock's screens; control shows its battery. */
	@Test
	public void rightAdminPasswordOpensTheLock() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		enterAdminPassword("00123456");
		Activity tab = DevPanels.next();
		assertTrue(tab instanceof HutlonTabActivity);
		assertTrue(AppStart.describe(DevPanels.page(tab, HutlonSmartControlActivity.class)).contains("\n   80%"));
	}

	/** A wrong password is refused by the lock: a toast, and no screen opens. */
	@Test
	public void wrongAdminPasswordIsRefused() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		enterAdminPassword("00654321");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
