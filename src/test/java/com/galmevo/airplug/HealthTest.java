package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 17 (health): the family members of a health gateway and adding one. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {
	private static final long GATEWAY_SN = 100000000097L;

	@Test
	public void membersAreListedAndOneIsAdded() {
		Activity main = PlugHome.deviceLogin(GATEWAY_SN);
		assertEquals(MainPageActivity.class, main.getClass());
		int handle = main.getIntent().getIntExtra("handle", 0);
		// the main page's menu item "health" opens the health page with the device's handle
		HealthActivity health = Robolectric.buildActivity(HealthActivity.class,
				new Intent(main, HealthActivity.class).putExtra("handle", handle)).setup().get();
		AppStart.settle();
		assertEquals("Health member 2", ((TextView) health.findViewById(R.id.bin_phone_tip)).getText().toString());

		HealthMemberAddActivity add = Robolectric.buildActivity(HealthMemberAddActivity.class,
				new Intent(health, HealthMemberAddActivity.class).putExtra("action", 1).putExtra("handle", handle)).setup().get();
		((TextView) add.findViewById(R.id.health_menber_name)).setText("Dad");
		((TextView) add.findViewById(R.id.health_year)).setText("1980");
		((TextView) add.findViewById(R.id.health_moth)).setText("3");
		((TextView) add.findViewById(R.id.health_menber_hight)).setText("178");
		((TextView) add.findViewById(R.id.health_menber_weight)).setText("75");
		add.findViewById(R.id.btn_member_save).performClick();
		AppStart.settle();
		assertEquals(3, CLib.ClFamilyListGet(handle).length);
		assertEquals(750, CLib.ClFamilyListGet(handle)[2].weight);
	}
}
