package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Job 17 (health): the family members of a health gateway and adding one. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {
	private static final long GATEWAY_SN = 100000000122L;

	/** Logs in as the gateway; returns its handle. */
	private static int gateway() {
		Activity main = DevPanels.deviceLogin(GATEWAY_SN);
		assertEquals(MainPageActivity.class, main.getClass());
		return main.getIntent().getIntExtra("handle", 0);
	}

	/** The add-member page as the health page's add button opens it, filled in and saved. */
	private static HealthMemberAddActivity addMember(int handle, String name, String month) {
		HealthMemberAddActivity add = Robolectric.buildActivity(HealthMemberAddActivity.class,
				new Intent().putExtra("action", 1).putExtra("handle", handle)).setup().get();
		((TextView) add.findViewById(R.id.health_menber_name)).setText(name);
		((TextView) add.findViewById(R.id.health_year)).setText("1980");
		((TextView) add.findViewById(R.id.health_moth)).setText(month);
		((TextView) add.findViewById(R.id.health_menber_hight)).setText("178");
		((TextView) add.findViewById(R.id.health_menber_weight)).setText("75");
		add.findViewById(R.id.btn_member_save).performClick();
		AppStart.settle();
		return add;
	}

	@Test
	public void membersAreListedAndOneIsAdded() {
		int handle = gateway();
		// the main page's menu item "health" opens the health page with the device's handle
		HealthActivity health = Robolectric.buildActivity(HealthActivity.class,
				new Intent().putExtra("handle", handle)).setup().get();
		AppStart.settle();
		int before = CLib.ClFamilyListGet(handle).length;
		assertEquals("Health member " + before, ((TextView) health.findViewById(R.id.bin_phone_tip)).getText().toString());
		addMember(handle, "Dad", "3");
		assertEquals(before + 1, CLib.ClFamilyListGet(handle).length);
		assertEquals(750, CLib.ClFamilyListGet(handle)[before].weight);
	}

	@Test
	public void monthAfterDecemberIsRefused() {
		int handle = gateway();
		int before = CLib.ClFamilyListGet(handle).length;
		HealthMemberAddActivity add = addMember(handle, "Mum", "13");
		assertEquals(add.getString(R.string.health_enter_right_moth), ShadowToast.getTextOfLatestToast());
		assertEquals(before, CLib.ClFamilyListGet(handle).length);
	}
}
