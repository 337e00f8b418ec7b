package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;

import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone (linkage) accounts, reached from the home's side menu. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountTest {

	private static final String MENU = "page=middle_pager:4,click=Air plug new guide button,click=Button_custom_title_back,";

	private static Activity last(String input) {
		List<Activity> screens = AppStart.run(input, 12, false);
		return screens.get(screens.size() - 1);
	}

	@Test
	public void registerMakesTheAccountAndOpensItsHome() {
		Activity home = last(MENU + "click=More menu linkage user,EditText_user_register_user_name=newuser,"
				+ "EditText_user_register_set_pwd=pw5555,EditText_user_register_set_pwd_again=pw5555,click=btn_user_register_save");
		assertTrue(home instanceof LinkageTabActivity);
		assertEquals("newuser", LinkageManager.getInstance().getUserName());
		assertTrue(LinkageManager.getInstance().isSameUserPassword("pw5555"));
	}

	@Test
	public void wrongPasswordStaysOnLoginWithAnError() {
		Activity login = last(MENU + "click=More menu linkage user,click=txt_linkage_had_user,"
				+ "edit_loginphone_phone=13800000001,edit_loginphone_pwd=wrong,click=btn_loginphone_login");
		assertTrue(login instanceof PhoneLoginActivity);
		assertEquals(login.getString(R.string.linage_err_pwd_err), ShadowToast.getTextOfLatestToast());
		assertFalse("13800000001".equals(LinkageManager.getInstance().getUserName()));
	}

	@Test
	public void changePasswordThenSwitchToTheOtherAccount() {
		Activity home = last(StartTest.LOGIN + ",click=Button_custom_title_back,click=More menu linkage modify password,"
				+ "edit_changepwd_input1=phone1234,edit_changepwd_input2=newpw77,edit_changepwd_input3=newpw77,click=btn_changepwd_ok,"
				+ "click=Button_custom_title_back,click=More menu linkage switch user,"
				+ "edit_loginphone_phone=13800000002,edit_loginphone_pwd=guest5678,click=btn_loginphone_login");
		assertTrue(home instanceof LinkageTabActivity);
		assertEquals("13800000002", LinkageManager.getInstance().getUserName());
		assertTrue(com.ixnezo.clib.CLib.ClLkIsSameUserPwd("13800000001", "newpw77"));

		// a menu holding both the exit and the account switch (one title): a tap on the switch switches
		com.ixnezo.view.MoreMenu menu = new com.ixnezo.view.MoreMenu();
		menu.setActivity(home, 0);
		menu.add(com.ixnezo.view.MoreMenu.ItemId.QUIT);
		menu.add(com.ixnezo.view.MoreMenu.ItemId.PHONE_SWITCH);
		while (shadowOf(home).getNextStartedActivity() != null) ;
		menu.onClick(null, 1, home.getString(R.string.more_menu_quit));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SwitchAccountActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	/** The side menu's exit (its confirmation warns of the logout) logs the users out, stops the services and closes every screen. */
	@Test
	public void sideMenuExitLogsOutAndClosesEveryScreen() {
		List<Activity> screens = AppStart.run(StartTest.LOGIN + ",click=Button_custom_title_back,click=Linkage menu exit", 12, false);
		assertTrue(screens.get(screens.size() - 1) instanceof LinkageTabActivity);
		for (Activity a : screens) {
			assertTrue(a.getClass().getName(), a.isFinishing());
		}
		assertTrue(Config.getInstance(RuntimeEnvironment.getApplication()).isExitSafely());
		List<String> stopped = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
			stopped.add(i.getComponent().getClassName());
		}
		assertTrue(stopped.toString(), stopped.contains(CLibService.class.getName()));
	}
}
