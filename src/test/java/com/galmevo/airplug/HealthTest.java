package com.galmevo.airplug;

import android.app.Activity;
import android.widget.TextView;

import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Health: the family members of a health gateway and adding one. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

	/** The health page, from the menu of the health gateway's main page (opened from the home's device list). */
	private static Activity healthPage() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity main = DevPanels.openDevice("Home health gateway");
		assertEquals(MainPageActivity.class, main.getClass());
		Activity health = DevPanels.moreMenu(main, main.getString(R.string.health));
		assertEquals(HealthActivity.class, health.getClass());
		return health;
	}

	/** The add-member page from the health page's add button, filled in and saved. */
	private static HealthMemberAddActivity addMember(Activity health, String name, String month) {
		health.findViewById(R.id.img_custom_title_btn2).performClick();
		HealthMemberAddActivity add = DevPanels.next();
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
		Activity health = healthPage();
		int handle = health.getIntent().getIntExtra("handle", 0);
		int before = CLib.ClFamilyListGet(handle).length;
		assertEquals("Health member " + before, ((TextView) health.findViewById(R.id.bin_phone_tip)).getText().toString());
		addMember(health, "Dad", "3");
		assertEquals(before + 1, CLib.ClFamilyListGet(handle).length);
		assertEquals(750, CLib.ClFamilyListGet(handle)[before].weight);
	}

	@Test
	public void monthAfterDecemberIsRefused() {
		Activity health = healthPage();
		int handle = health.getIntent().getIntExtra("handle", 0);
		int before = CLib.ClFamilyListGet(handle).length;
		HealthMemberAddActivity add = addMember(health, "Mum", "13");
		assertEquals(add.getString(R.string.health_enter_right_moth), ShadowToast.getTextOfLatestToast());
		assertEquals(before, CLib.ClFamilyListGet(handle).length);
		// a weight with a decimal point is refused as well, not taken down with the page
		((TextView) add.findViewById(R.id.health_moth)).setText("3");
		((TextView) add.findViewById(R.id.health_menber_weight)).setText("75.5");
		add.findViewById(R.id.btn_member_save).performClick();
		AppStart.settle();
		assertEquals(add.getString(R.string.health_enter_right_weight), ShadowToast.getTextOfLatestToast());
		assertEquals(before, CLib.ClFamilyListGet(handle).length);
	}
}
