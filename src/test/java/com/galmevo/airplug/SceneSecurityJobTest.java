package com.galmevo.airplug;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.StandInView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.galmevo.airplug.DevPanels.find;
import static com.galmevo.airplug.DevPanels.tapWindowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A scene changed in its editor, a security equipment's control (push, SMS, its text), intelligent safety, and the alarm phones of a device. */
@RunWith(RobolectricTestRunner.class)
public class SceneSecurityJobTest {
	private static final long GW_S3_SN = 100000000081L;
	private static final int[] DIGITS = {R.id.Button_select_contacts_dial_Num0, R.id.Button_select_contacts_dial_Num1,
			R.id.Button_select_contacts_dial_Num2, R.id.Button_select_contacts_dial_Num3, R.id.Button_select_contacts_dial_Num4,
			R.id.Button_select_contacts_dial_Num5, R.id.Button_select_contacts_dial_Num6, R.id.Button_select_contacts_dial_Num7,
			R.id.Button_select_contacts_dial_Num8, R.id.Button_select_contacts_dial_Num9};

	@Test
	public void sceneRenamedInItsEditorIsSaved() {
		Activity edit = editFirstScene();
		((EditText) edit.findViewById(R.id.edit_sceneedit_name)).setText("Film night");
		edit.findViewById(R.id.btn_sceneedit_save).performClick();
		AppStart.settle();
		assertEquals("Film night", firstScene().getString("scene_name"));
	}

	@Test
	public void eventAddedInTheEditorIsSavedWithTheScene() {
		Activity edit = editFirstScene();
		edit.findViewById(R.id.img_sceneedit_add).performClick();
		AppStart.settle();
		Activity event = DevPanels.next();
		event.findViewById(R.id.rel_spinner).performClick();
		AppStart.settle();
		popupRow("Living TV").findViewById(R.id.rel_list_defualt).performClick();
		AppStart.settle();
		GridView keys = event.findViewById(R.id.GridView_sceneevent_keyshow);
		keys.getAdapter().getView(0, null, keys).findViewById(R.id.rel_eventkey).performClick(); // its power key
		AppStart.settle();
		event.findViewById(R.id.btn_sceneevent_save).performClick();
		AppStart.settle();
		// the host hands the event page's result back to the editor
		shadowOf(edit).receiveResult(event.getIntent(), shadowOf(event).getResultCode(), shadowOf(event).getResultIntent());
		AppStart.settle();
		edit.findViewById(R.id.btn_sceneedit_save).performClick();
		AppStart.settle();
		JSONObject added = firstScene().getJSONArray("events").getJSONObject(1);
		assertEquals("Living TV", added.getString("event_name"));
		assertEquals(38, added.getJSONArray("ac_values").getIntValue(0));
	}

	@Test
	public void timerAddedFromTheScenesTimerListIsKeptOnTheScene() {
		Activity edit = editFirstScene();
		edit.findViewById(R.id.txt_next_timer).performClick();
		AppStart.settle();
		Activity timers = DevPanels.next();
		timers.findViewById(R.id.img_custom_title_btn2).performClick();
		AppStart.settle();
		Activity add = DevPanels.next();
		String name = ((TextView) add.findViewById(R.id.text_timer_desp1)).getText().toString();
		String[] start = ((TextView) add.findViewById(R.id.text_timer_desp2)).getText().toString().split(":");
		add.findViewById(R.id.btn_sceneedit_save).performClick();
		AppStart.settle();
		JSONObject timer = firstScene().getJSONArray("timer").getJSONObject(0);
		assertEquals(name.replace(" ", ""), timer.getString("name"));
		assertEquals(Integer.parseInt(start[0]), timer.getIntValue("hour"));
		assertEquals(Integer.parseInt(start[1]), timer.getIntValue("minute"));
	}

	@Test
	public void smokeAlarmTurnsItsPushOnAndUnlinksItsScene() {
		Activity tabs = hostPage();
		ExpandableListView eqs = DevPanels.page(tabs).findViewById(R.id.ExpandableListView_page_equipment_list);
		equipmentRow(eqs, "Hall smoke alarm").findViewById(R.id.rel_list_defualt).performClick();
		AppStart.settle();
		Activity alarm = DevPanels.next();
		assertEquals(SecurityControlActivity.class, alarm.getClass());
		assertEquals("\u3010Movie night\u3011", ((TextView) alarm.findViewById(R.id.text_linkd_scene)).getText().toString());
		alarm.findViewById(R.id.check_safe_pushswitch).performClick();
		AppStart.settle();
		int eq = alarm.getIntent().getIntExtra("eq_handle", 0);
		assertEquals(true, StandInView.of(eq).getJSONObject("alarm_info").getBooleanValue("push_enable"));
		// the alarm SMS switched on, and the alarm's text saved
		alarm.findViewById(R.id.check_safe_slipswitch).performClick();
		AppStart.settle();
		assertEquals(true, StandInView.of(eq).getJSONObject("alarm_info").getBooleanValue("sms_enable"));
		((TextView) alarm.findViewById(R.id.edit_sms)).setText("Smoke in the hall");
		alarm.findViewById(R.id.btn_loginphone_login).performClick();
		AppStart.settle();
		assertEquals("Smoke in the hall", StandInView.of(eq).getJSONObject("alarm_info").getString("alarm_msg"));
		// its linked scene's row opens the scene links, where unticking the scene unlinks it
		alarm.findViewById(R.id.line_link_scene).performClick();
		AppStart.settle();
		Activity links = DevPanels.next();
		assertEquals(SecurityLinkScene.class, links.getClass());
		ListView scenes = links.findViewById(R.id.list);
		scenes.getAdapter().getView(0, null, scenes).findViewById(R.id.check_box).performClick();
		AppStart.settle();
		assertEquals(0, StandInView.of(eq).getJSONObject("alarm_info").getIntValue("scene"));
	}

	/** An S3 gateway's intelligent safety, taken from its device page's title menu. */
	@Test
	public void intelligentSafetyTurnsTheGatewaysLanUserManagementOn() {
		Activity page = DevPanels.page(DevPanels.open(GW_S3_SN));
		Activity safety = DevPanels.moreMenu(page, page.getString(R.string.linage_intelligent_safety));
		assertEquals(IntelligentSafetyActivity.class, safety.getClass());
		safety.findViewById(R.id.cb_intelligent_safety_enable).performClick();
		AppStart.settle();
		assertEquals(true, DevPanels.now(GW_S3_SN).com_udp_info.lum_info.enable);
		assertEquals(true, ((CheckBox) safety.findViewById(R.id.cb_intelligent_safety_enable)).isChecked());
	}

	@Test
	public void dialledNumberBecomesAnAlarmPhone() {
		Activity dial = dialAlarmPhone("13912345678");
		assertEquals("13912345678", StandInView.of(phonesOf).getJSONArray("phone_list").getString(0));
		assertEquals(true, dial.isFinishing());
	}

	/** Error paths: a scene without a name and a number that is not a phone number are refused. */
	@Test
	public void sceneWithoutANameIsNotSaved() {
		Activity edit = editFirstScene();
		((EditText) edit.findViewById(R.id.edit_sceneedit_name)).setText("");
		edit.findViewById(R.id.btn_sceneedit_save).performClick();
		AppStart.settle();
		assertEquals(edit.getString(R.string.sceneedit_noname_info), ShadowToast.getTextOfLatestToast());
		assertEquals("Movie night", firstScene().getString("scene_name"));
	}

	@Test
	public void shortNumberIsNotAnAlarmPhone() {
		Activity dial = dialAlarmPhone("1391234567");
		assertEquals(dial.getString(R.string.err_input_phone_err), ShadowToast.getTextOfLatestToast());
		assertNull(StandInView.of(phonesOf).getJSONArray("phone_list"));
	}

	private static View equipmentRow(ExpandableListView eqs, String name) {
		for (int g = 0; g < eqs.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < eqs.getExpandableListAdapter().getChildrenCount(g); c++) {
				View row = eqs.getExpandableListAdapter().getChildView(g, c, false, null, eqs);
				if (find(row, name) != null) {
					return row;
				}
			}
		}
		throw new AssertionError("no equipment " + name);
	}

	private static JSONObject firstScene() {
		return StandInView.of(host).getJSONArray("scenes").getJSONObject(0);
	}

	/** The host's scene tab, the first scene's long-press menu, its edit entry. */
	private static Activity editFirstScene() {
		Activity tabs = hostPage();
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tabs.getString(R.string.tab_scene));
		AppStart.settle();
		Activity scenes = DevPanels.page(tabs);
		ListView list = scenes.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.rel_list_defualt).performLongClick();
		AppStart.settle();
		tapWindowText(scenes.getString(R.string.scene_action_edit));
		return DevPanels.next();
	}

	/** The device whose alarm phones are dialled in. */
	private static int phonesOf;

	/** The alarm phone list of the health gateway (from its main page's menu), its add page, the digits dialled. */
	private static Activity dialAlarmPhone(String number) {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity main = DevPanels.openDevice("Home health gateway");
		phonesOf = main.getIntent().getIntExtra("handle", 0);
		Activity phones = DevPanels.moreMenu(main, main.getString(R.string.alarm_phone_management));
		assertEquals(AlarmPhoneManagementActivity.class, phones.getClass());
		phones.findViewById(R.id.img_custom_title_btn2).performClick();
		AppStart.settle();
		Activity dial = DevPanels.next();
		for (char c : number.toCharArray()) {
			dial.findViewById(DIGITS[c - '0']).performClick();
		}
		dial.findViewById(R.id.Button_select_contacts_phone).performClick();
		AppStart.settle();
		return dial;
	}

	/** The host's handle, as the device list hands it to the host's page. */
	private static int host;

	/** The IR remote host's page, opened from the home's device list. */
	private static Activity hostPage() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity tabs = DevPanels.openDevice("IR remote host");
		host = tabs.getIntent().getIntExtra("handle", 0);
		return tabs;
	}

	/** The row showing this text of the list that the popup shown last holds, as its adapter builds it. */
	private static View popupRow(String text) {
		String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
		View root = WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
		ListView list = (ListView) (root instanceof ListView ? root : ((ViewGroup) root).getChildAt(0));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text) != null) {
				return row;
			}
		}
		throw new AssertionError("no popup row " + text);
	}
}
