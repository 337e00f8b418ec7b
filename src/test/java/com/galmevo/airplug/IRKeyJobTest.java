package com.galmevo.airplug;

import android.app.Activity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.Key;
import com.ixnezo.clib.StandInView;
import com.ixnezo.utils.widget.FloatPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.galmevo.airplug.DevPanels.find;
import static com.galmevo.airplug.DevPanels.tapWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Learning a remote's key through the IR host, custom keys, and learning that times out. */
@RunWith(RobolectricTestRunner.class)
public class IRKeyJobTest {
	private static final long RC_PANEL_SN = 100000000059L;

	/** The Wukong remote panel's set-top box: a fixed key without its code opens the key learning. */
	@Test
	public void setTopBoxKeyWithoutItsCodeIsLearnedOnThePanel() {
		Activity panel = DevPanels.open(RC_PANEL_SN);
		assertEquals(STBPanelActivity.class, panel.getClass());
		// the float TV button opens the TV keys, whose close button closes them again
		for (String w : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = WindowManagerGlobal.getInstance().getRootView(w);
			if (root instanceof FloatPoint) DevPanels.touch(root);
		}
		DevPanels.tap(DevPanels.dialog().findViewById(R.id.closeIv));
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		panel.getWindow().getDecorView().findViewWithTag(12).performClick(); // the box's power key
		AppStart.settle();
		Activity learn = DevPanels.next();
		assertEquals(KeyLearningActivity.class, learn.getClass());
		learn.findViewById(R.id.step_btn).performClick();
		AppStart.settle();
		assertEquals(learn.getString(R.string.airplug_learn_key_success), ShadowToast.getTextOfLatestToast());
		assertTrue(learn.isFinishing());
		assertTrue(DevPanels.now(RC_PANEL_SN).airPlug.findFixKey(1, (byte) 12).has_code);
	}

	@Test
	public void keyLearnedThroughTheHostIsSaved() {
		EquipLearnActivity learn = learnMute();
		learn.findViewById(R.id.btn_keylearn_start).performClick();
		AppStart.settle();
		learn.findViewById(R.id.btn_keylearn_save).performClick();
		AppStart.settle();
		assertTrue(muteKey(learn).getBooleanValue("had_learned"));
		assertEquals(learn.getString(R.string.eq_learn_info_save_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(learn.isFinishing());
		// the TV opened again sends the learned key instead of learning it again
		Activity tv = equipmentRow("Living TV");
		tv.findViewById(R.id.button_mute).performClick();
		AppStart.settle();
		assertNull(DevPanels.next());
		assertEquals(Key.KEY_ID_TV_MUTE, StandInView.of(learn.getIntent().getIntExtra("eq_handle", 0)).getIntValue("last_key"));
	}

	@Test
	public void learningWithoutTheRemoteSignalTimesOut() {
		EquipLearnActivity learn = learnMute();
		StandInView.of(learn.getIntent().getIntExtra("eq_handle", 0)).put("learn_signal", false);
		learn.findViewById(R.id.btn_keylearn_start).performClick();
		AppStart.settle();
		assertEquals(learn.getString(R.string.eq_learn_err_learn_out), ShadowToast.getTextOfLatestToast());
		assertTrue(learn.isFinishing());
		assertFalse(muteKey(learn).getBooleanValue("had_learned"));
	}

	/** A new air-conditioner key, once learned, is named by the mode and temperature it sets. */
	@Test
	public void airConditionerKeyLearnedIsNamedByTheModeChosen() {
		Activity ac = openEquipment("Bedroom AC");
		assertEquals(EquipControlAirNewActivity.class, ac.getClass());
		ac.findViewById(R.id.img_custom_title_btn2).performClick(); // add a key
		AppStart.settle();
		Activity learn = DevPanels.next();
		learn.findViewById(R.id.btn_keylearn_start).performClick();
		AppStart.settle();
		learn.findViewById(R.id.btn_keylearn_save).performClick();
		AppStart.settle();
		Activity info = DevPanels.next();
		assertEquals(EquipControlAirNewEditInfoActivity.class, info.getClass());
		GridView modes = info.findViewById(R.id.GridView_mode_show);
		modes.getAdapter().getView(1, null, modes).findViewById(R.id.rel_eventkey).performClick(); // heating
		AppStart.settle();
		info.findViewById(R.id.img_custom_title_btn2).performClick(); // confirm
		AppStart.settle();
		JSONObject key = StandInView.of(ac.getIntent().getIntExtra("eq_handle", 0)).getJSONArray("key").getJSONObject(0);
		assertEquals(35, key.getIntValue("key_id")); // above the highest id and the reserved 32 to 34
		assertEquals("M2T24", key.getString("name")); // mode 2 (heating) at the default 24 degrees
	}

	@Test
	public void customKeyIsAddedUnderTheNameGiven() {
		Activity fan = openEquipment("Fan remote");
		assertEquals(EquipControlIRCustomActivity.class, fan.getClass());
		fan.findViewById(R.id.img_custom_title_btn2).performClick();
		AppStart.settle();
		String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
		find(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]), EditText.class).setText("Swing");
		tapWindow(fan.getString(R.string.common_ok));
		JSONObject key = StandInView.of(fan.getIntent().getIntExtra("eq_handle", 0)).getJSONArray("key").getJSONObject(1);
		assertEquals(2, key.getIntValue("key_id"));
		assertEquals("Swing", key.getString("name"));

		// a second key on the same open page is a new key, not refused as existing
		fan.findViewById(R.id.img_custom_title_btn2).performClick();
		AppStart.settle();
		windows = WindowManagerGlobal.getInstance().getViewRootNames();
		find(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]), EditText.class).setText("Timer");
		tapWindow(fan.getString(R.string.common_ok));
		key = StandInView.of(fan.getIntent().getIntExtra("eq_handle", 0)).getJSONArray("key").getJSONObject(2);
		assertEquals(3, key.getIntValue("key_id"));
		assertEquals("Timer", key.getString("name"));
	}

	private static JSONObject muteKey(Activity learn) {
		JSONObject eq = StandInView.of(learn.getIntent().getIntExtra("eq_handle", 0));
		for (int i = 0; i < eq.getJSONArray("key").size(); i++) {
			if (eq.getJSONArray("key").getJSONObject(i).getIntValue("key_id") == Key.KEY_ID_TV_MUTE) {
				return eq.getJSONArray("key").getJSONObject(i);
			}
		}
		throw new AssertionError("no mute key");
	}

	/** The TV from the host's equipment list, its mute key not yet learned. */
	private static EquipLearnActivity learnMute() {
		Activity tv = openEquipment("Living TV");
		tv.findViewById(R.id.button_mute).performClick();
		AppStart.settle();
		return (EquipLearnActivity) DevPanels.next();
	}

	/** The host from the home's device list, then the equipment's row in its equipment list. */
	private static Activity openEquipment(String name) {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		list = DevPanels.page(DevPanels.openDevice("IR remote host"));
		return equipmentRow(name);
	}

	/** The host's equipment list, opened from the home's device list. */
	private static Activity list;

	/** The equipment's row in the host's equipment list, tapped. */
	private static Activity equipmentRow(String name) {
		ExpandableListView eqs = list.findViewById(R.id.ExpandableListView_page_equipment_list);
		for (int g = 0; g < eqs.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < eqs.getExpandableListAdapter().getChildrenCount(g); c++) {
				View row = eqs.getExpandableListAdapter().getChildView(g, c, false, null, eqs);
				if (name.contentEquals(((TextView) row.findViewById(R.id.txt_list_defualt_desp1)).getText())) {
					row.findViewById(R.id.rel_list_defualt).performClick();
					AppStart.settle();
					return DevPanels.next();
				}
			}
		}
		throw new AssertionError("no equipment " + name);
	}
}
