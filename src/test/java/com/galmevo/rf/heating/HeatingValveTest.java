package com.galmevo.rf.heating;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManagerGlobal;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelDevListActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeatingValveTest {

	/** The valve shows its room temperature; heating off lowers the manual temperature to 4.5, a label's open key raises it again. */
	@Test
	public void heatingOffLowersManualTemperature() {
		Activity home = DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity tabs = DevPanels.open("Radiator valve");
		HeatingValveControlActivity panel = DevPanels.page(tabs, HeatingValveControlActivity.class);
		assertTrue(AppStart.describe(panel).contains("68.9"));
		panel.findViewById(R.id.imv_heating_onoff).performClick();
		AppStart.settle();
		int h = DevPanels.slave("Radiator valve").handle;
		assertEquals(45, ((HeatingValue) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.manual_temp);

		// a label holding the valve: its page's "open" key raises the valve to its heat temperature
		TabHost host = home.findViewById(android.R.id.tabhost);
		host.setCurrentTabByTag(home.getString(R.string.label_str));
		AppStart.settle();
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity create = DevPanels.next();
		((ClearableLinedEditText) create.findViewById(R.id.clearable_create_label_name)).getEditText().setText("Heating");
		create.findViewById(R.id.btn_label_next_or_ok).performClick();
		LabelDevListActivity pick = DevPanels.next();
		ExpandableListAdapter devs = ((ExpandableListView) pick.findViewById(R.id.SwipeListView_label_list)).getExpandableListAdapter();
		for (int g = 0; g < devs.getGroupCount(); g++) {
			for (int c = 0; c < devs.getChildrenCount(g); c++) {
				if (((DevLabelItem) devs.getChild(g, c)).sn == DevPanels.slave("Radiator valve").sn) pick.onChildClick(null, null, g, c, 0);
			}
		}
		DevPanels.tapText(pick, pick.getString(R.string.common_complete));
		host.setCurrentTab(0);
		host.setCurrentTabByTag(home.getString(R.string.label_str));
		AppStart.settle();
		ExpandableListView labels = DevPanels.page(home).findViewById(R.id.SwipeListView_label_list);
		int heating = 0;
		while (!"Heating".equals(((LnkgLabelExport) labels.getExpandableListAdapter().getChild(0, heating)).name)) heating++;
		int flat = labels.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, heating));
		labels.setSelection(flat);
		AppStart.settle();
		int y = labels.getChildAt(flat - labels.getFirstVisiblePosition()).getTop() + 5;
		long t = SystemClock.uptimeMillis();
		labels.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		labels.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		AppStart.settle();
		DevPanels.next().findViewById(R.id.ll_label_shortcut_open).performClick();
		AppStart.settle();
		assertEquals(220, ((HeatingValue) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).stat.manual_temp);

		// the valve's date is 10 February 2024: the date picker offers February's 29 days
		HeatingValveStat stat = ((HeatingValue) DevPanels.slave("Radiator valve").rfdev.dev_priv_data).stat;
		stat.year = 2024;
		stat.month = 2;
		stat.day = 10;
		HeatingSetTimeActivity time = DevPanels.page(tabs, HeatingSetTimeActivity.class);
		DevPanels.tap(DevPanels.inRow(time, "2024/2/10", R.id.item_content));
		String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
		WheelView days = WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]).findViewById(R.id.dialog_wheel3);
		assertEquals(29, days.getAdapter().getItemsCount());

		// a valve with the shortcut countdown: one started on its page stops when the page is left
		Slave valve = DevPanels.slave("Radiator valve");
		valve.is_support_public_shortcuts_onoff = true;
		valve.shortcuts_onoff = new ShortcutPower();
		ActivityController<HeatingValveControlActivity> page = Robolectric.buildActivity(HeatingValveControlActivity.class, panel.getIntent()).setup();
		DevPanels.tap(page.get().findViewById(R.id.imv_set_timer));
		TimeTriggerUtils countdown = ReflectionHelpers.getField(page.get(), "mCountDownTimer");
		assertTrue(countdown.isRunning());
		page.pause().stop().destroy();
		assertFalse(countdown.isRunning());
	}
}
