package com.galmevo.rf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.galmevo.rf.light.RFLightControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galmevo.airplug.DevPanels.findEdit;
import static com.galmevo.airplug.DevPanels.string;
import static com.galmevo.airplug.DevPanels.tapText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Groups of an RF gateway's lamps: the home's add button (with no gateway chosen, handle 0) lets
 * the user pick a gateway, then the lamps and the name of the new group; a group's page shows its
 * lamps.
 */
@RunWith(RobolectricTestRunner.class)
public class RFGroupTest {
	static final long GW = 100000000078L;

	/** The group page of the gateway "RF gateway", picked in the gateway list that the add button opens. */
	private static Activity addGroupPage() {
		Activity from = DevPanels.startAndLogin();
		UIHelper.showEditGroupPage(from, 0);
		Activity select = DevPanels.next();
		assertTrue(select instanceof RFSelectActivity);
		ListView list = select.findViewById(R.id.listview_para);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((DevInfo) list.getAdapter().getItem(i)).sn == GW) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.item_content).performClick();
				AppStart.settle();
				return DevPanels.next();
			}
		}
		throw new AssertionError("gateway not in the list");
	}

	/** Taps the lamp cells of the page's grid at these places. */
	private static void pick(Activity page, int... cells) {
		GridView grid = page.findViewById(R.id.gv_dev_list);
		for (int i : cells) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.rl_bar).performClick();
		}
	}

	/** Types the group's name into the name dialog that a tap on the name opens, and confirms. */
	private static void name(Activity page, String name) {
		page.findViewById(R.id.tv_group_name).performClick();
		AppStart.settle();
		Dialog d = ShadowDialog.getLatestDialog();
		findEdit(d.getWindow().getDecorView()).setText(name);
		tapText(d.getWindow().getDecorView(), string(R.string.common_ok));
	}

	private static RFDevGroupInfo[] groups() {
		return RFDevGwInfo.getRFGroupInfos(DevPanels.now(GW));
	}

	/** Two lamps picked and a name typed: saving gives the gateway that group, and both pages close. */
	@Test
	public void newGroupOfTwoLamps() {
		Activity page = addGroupPage();
		assertTrue(page instanceof RFAddGroupActivity);
		int before = groups().length;
		pick(page, 0, 1);
		name(page, "Porch lights");
		page.findViewById(R.id.btn_save_group).performClick();
		AppStart.settle();
		RFDevGroupInfo[] groups = groups();
		assertEquals(before + 1, groups.length);
		assertEquals("Porch lights", groups[before].name);
		assertArrayEquals(new long[] {100000000001L, 100000000002L}, groups[before].dev_sn);
		assertTrue(page.isFinishing());
	}

	/** A group's page (opened as the home's group list opens it) is titled with its name and shows its lamps. */
	@Test
	public void groupPageShowsItsLamps() {
		Activity from = DevPanels.startAndLogin();
		RFDevGroupInfo g = new RFDevGroupInfo();
		g.name = "Desk lights";
		g.group_type = RFDevGroupInfo.RF_GPT_LAMP;
		g.dev_cnt = 1;
		g.dev_sn = new long[] {100000000002L};
		assertEquals(CLib.RS_OK, CLib.ClRFGroupSet(DevPanels.dev(GW).handle, g));
		AppStart.settle();
		RFGroupInfoActivity.showThisPage(from, DevPanels.dev(GW).handle, groups()[groups().length - 1].group_id);
		String shown = AppStart.describe(DevPanels.next());
		assertTrue(shown, shown.contains("Desk lights") && shown.contains("Desk lamp") && !shown.contains("Hall lamp"));

		// the group "Hall lights" opens the lamps' panel; its power key turns both lamps off
		for (UserInfo u : RFDevGwInfo.buildGroupUserInfo(DevPanels.dev(GW))) {
			if ("Hall lights".equals(u.dev[0].nickname)) {
				ShareData.getDevTypeCallback().getDevTypeClass(u.dev[0]).itemClickAction(from, u.dev[0]);
			}
		}
		RFLightControlActivity panel = (RFLightControlActivity) DevPanels.page(DevPanels.next());
		assertTrue(lampOn("Hall lamp") && lampOn("Desk lamp"));
		DevPanels.lightPowerKey(panel);
		assertFalse(lampOn("Hall lamp") || lampOn("Desk lamp"));
	}

	private static boolean lampOn(String name) {
		return ((RFLightState) CLib.ClGetSlaveInfo(DevPanels.slave(name).handle).rfdev.dev_priv_data).power;
	}

	/** An empty name is refused in the name dialog; a group with no lamp picked is not saved. */
	@Test
	public void emptyNameOrNoLampIsRefused() {
		Activity page = addGroupPage();
		int before = groups().length;
		name(page, "");
		assertEquals(string(R.string.input_group_name), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		page.findViewById(R.id.btn_save_group).performClick();
		AppStart.settle();
		assertEquals(string(R.string.group_empty_alert_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(before, groups().length);
		assertFalse(page.isFinishing());
	}
}
