package com.galmevo.htchp;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.servers.HtcServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The heat pump's fault report, sent from its personal-info page to the maker's server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HtcHpFaultReportTest {

	@Test
	public void faultReportIsAcceptedByTheServer() {
		AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		LinkageManager.getInstance().userLogin("13800000001", "phone1234");
		AppStart.settle();
		DevInfo pump = UserManager.sharedUserManager().findDevBySn(100000000088L);

		// the breakdown page hands its handle on to this page
		Activity page = Robolectric.buildActivity(HtcHpPersonalInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), HtcHpPersonalInfo.class).putExtra("handle", pump.handle))
				.setup().get();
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
