package com.galmevo.htchp;

import android.app.Activity;
import android.widget.EditText;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.servers.HtcServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The heat pump's fault report, sent from its personal-info page to the maker's server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HtcHpFaultReportTest {

	@Test
	public void faultReportIsAcceptedByTheServer() {
		// the panel shows its fault key for the pump's fault; the breakdown page's button goes on to this page
		Activity panel = DevPanels.open(100000000088L);
		assertTrue("the fault key shows", DevPanels.tap(panel, "fault_button"));
		Activity breakdown = DevPanels.next();
		assertTrue(String.valueOf(breakdown), breakdown instanceof HtcHpBreakdownActivity);
		DevPanels.tap(breakdown.findViewById(R.id.button_ok));
		Activity page = DevPanels.next();
		assertTrue(String.valueOf(page), page instanceof HtcHpPersonalInfo);
		((EditText) page.findViewById(R.id.name_et)).setText("Li Lei");
		((EditText) page.findViewById(R.id.phone_et)).setText("13800000001");
		page.findViewById(R.id.button_ok).performClick();
		AppStart.settle();

		Map<String, String> report = HtcServer.lastReport();
		assertEquals("100000000088", report.get("dev_sn"));
		assertEquals("HP000100000000088", report.get("barcode"));
		assertEquals("Air source heat pump", report.get("dev_type"));
		assertEquals("E03", report.get("error_code"));
		assertEquals("Li Lei", report.get("username"));
		assertTrue("the accepted report closes the page", page.isFinishing());
	}
}
