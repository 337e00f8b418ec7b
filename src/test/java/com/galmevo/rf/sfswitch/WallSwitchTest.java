package com.galmevo.rf.sfswitch;

import android.app.Activity;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.airplug.DevPanels;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFSwitchStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WallSwitchTest {

	/** Channel 1 of 2 is on; tapping channel 2 turns it on too, on the switch and on the screen. */
	@Test
	public void tappingSecondChannelTurnsItOn() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity panel = DevPanels.open("Wall switch");
		assertTrue(panel instanceof MlSwitchCtrlPanelActivity);
		panel.findViewById(R.id.txtv_ml_switch2).performClick();
		AppStart.settle();
		int h = DevPanels.slave("Wall switch").handle;
		assertEquals(3, ((RFSwitchStat) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data).on_off_stat);

		// each channel shows its name; the rename page renames channel 2 on the switch
		assertEquals("Lamp", ((TextView) panel.findViewById(R.id.txtv_ml_switch1_name)).getText().toString());
		panel.findViewById(R.id.img_ml_switch2_editname).performClick();
		Activity rename = DevPanels.next();
		assertTrue(rename instanceof MlRenameActivity);
		((ClearableLinedEditText) rename.findViewById(R.id.edittext_list_rf_ml_name2)).getEditText().setText("Porch");
		DevPanels.tapText(rename, DevPanels.string(R.string.common_ok));
		RFSwitchStat now = (RFSwitchStat) CLib.ClGetSlaveInfo(h).rfdev.dev_priv_data;
		assertEquals("Lamp", now.keys[0].name);
		assertEquals("Porch", now.keys[1].name);
	}
}
