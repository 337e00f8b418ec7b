package com.galmevo.airplug;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.StandInView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** IR remotes through a remote host: its equipment list and a TV's keys. */
@RunWith(RobolectricTestRunner.class)
public class IRRemoteTest {

	/** The host's page, opened from the home's device list. */
	private static Activity tabs;

	/** The TV's control page, opened by tapping it in the host's equipment list. */
	private static EquipControlTVActivity openTv() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		tabs = DevPanels.openDevice("IR remote host");
		assertEquals(IRTabActivity.class, tabs.getClass());
		EquipmentListActivity list = DevPanels.tab(tabs, EquipmentListActivity.class);
		// the TV, first in the area group "other", as the list's adapter builds its row
		ExpandableListView eqs = list.findViewById(R.id.ExpandableListView_page_equipment_list);
		View row = eqs.getExpandableListAdapter().getChildView(0, 0, false, null, eqs);
		assertEquals("Living TV", ((TextView) row.findViewById(R.id.txt_list_defualt_desp1)).getText().toString());
		row.findViewById(R.id.rel_list_defualt).performClick();
		return DevPanels.next();
	}

	@Test
	public void tvPowerKeyIsSentThroughTheHost() {
		EquipControlTVActivity tv = openTv();
		// a finger held on the power key opens its learn menu only, and sends no code
		View power = tv.findViewById(R.id.button_power);
		long t = SystemClock.uptimeMillis();
		power.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		power.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 1, 1, 0));
		AppStart.settle();
		assertEquals(0, StandInView.of(tv.getIntent().getIntExtra("eq_handle", 0)).getIntValue("last_key"));
		tv.findViewById(R.id.button_power).performClick();
		AppStart.settle();
		assertEquals(Key.KEY_ID_TV_POWER, StandInView.of(tv.getIntent().getIntExtra("eq_handle", 0)).getIntValue("last_key"));
		// the host's add button on its equipment tab: a kind of remote, its name, saved
		tabs.findViewById(R.id.img_custom_title_btn2).performClick();
		AppStart.settle();
		Activity kinds = DevPanels.next();
		assertEquals(EquipSupportListActivity.class, kinds.getClass());
		String tvKind = kinds.getResources().getStringArray(R.array.equip_type_ir)[0];
		DevPanels.row((ListView) kinds.findViewById(R.id.list), tvKind).findViewById(R.id.rel_list_defualt).performClick();
		AppStart.settle();
		Activity edit = DevPanels.next();
		((EditText) edit.findViewById(R.id.edit_equipedit_name)).setText("Study TV");
		edit.findViewById(R.id.btn_equipedit_save).performClick();
		AppStart.settle();
		assertTrue(edit.isFinishing());
		Equipment added = null;
		for (Obj o : CLib.DevLookup(tabs.getIntent().getIntExtra("handle", 0)).objs) {
			if (o instanceof Equipment && "Study TV".equals(o.name)) {
				added = (Equipment) o;
			}
		}
		assertEquals(Equipment.CL_RT_W_TV, added.dev_type);
	}

	@Test
	public void keyNotYetOnTheTvIsAddedAndLearned() {
		EquipControlTVActivity tv = openTv();
		tv.findViewById(R.id.button_mute).performClick();
		AppStart.settle();
		EquipLearnActivity learn = DevPanels.next();
		assertEquals(Key.KEY_ID_TV_MUTE, learn.getIntent().getIntExtra("key_id", 0));
		assertEquals(2, StandInView.of(tv.getIntent().getIntExtra("eq_handle", 0)).getJSONArray("key").size());
	}
}
