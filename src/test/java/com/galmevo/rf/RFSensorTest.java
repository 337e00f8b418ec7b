package com.galmevo.rf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.Ch2oSmartSettingActivity;
import com.galmevo.rf.ch2o.Ch2oChartActivity;
import com.galmevo.rf.ch2o.Ch2oControlActivity;
import com.galmevo.rf.sc.SensorControlActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.StandInView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RFSensorTest {

	/**
	 * Sensor screens show their readings: 23.45 °C and 48% (as 74.2 °F), formaldehyde under its
	 * threshold, and the gas detector's kind.
	 */
	@Test
	public void sensorScreensShowTheirReadings() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		String climate = AppStart.describe(DevPanels.open("Bedroom climate"));
		assertTrue(climate, climate.contains("\n   74.2\n   48\n"));
		String ch2o = AppStart.describe(DevPanels.page(DevPanels.open("CH2O sensor"), Ch2oControlActivity.class));
		assertTrue(ch2o, ch2o.contains("Formaldehyde density not exceed"));
		// the same under a language that writes a decimal comma
		Locale language = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			ch2o = AppStart.describe(DevPanels.page(DevPanels.open("CH2O sensor"), Ch2oControlActivity.class));
			assertTrue(ch2o, ch2o.contains("0,022") && ch2o.contains("Formaldehyde density not exceed"));
		} finally {
			Locale.setDefault(language);
		}
		// its chart, with no history yet, is drawn again as on any redraw
		View chart = DevPanels.page(DevPanels.open("CH2O sensor"), Ch2oChartActivity.class).findViewById(R.id.hcho_density_chart);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		chart.draw(canvas);
		// its alarm interval of 25 days, which the library gives in its 16 bits, shows on its settings
		Slave ch2oSensor = DevPanels.slave("CH2O sensor");
		StandInView.of(ch2oSensor.handle).getJSONObject("rfdev").getJSONObject("dev_priv_data").getJSONObject("stat").put("period", 25 * 24 * 60);
		CLib.ClSlaveModifyName(ch2oSensor.handle, ch2oSensor.name); // unchanged name: the library reports the sensor anew
		AppStart.settle();
		String settings = AppStart.describe(DevPanels.page(DevPanels.open("CH2O sensor"), Ch2oSmartSettingActivity.class));
		assertTrue(settings, settings.contains("25" + DevPanels.string(R.string.timeformat_day) + "0"));
		String gas = AppStart.describe(DevPanels.page(DevPanels.open("Kitchen gas"), SensorControlActivity.class));
		assertTrue(gas, gas.contains("Slave RF gas description"));

		// the smoke alarm sounds: its pause key pauses it for the 15 minutes picked, and the page counts down
		SensorControlActivity smoke = DevPanels.page(DevPanels.open("Smoke sensor"), SensorControlActivity.class);
		DevPanels.tap(smoke.findViewById(R.id.btn_check));
		DevPanels.tapDialog(DevPanels.string(R.string.common_ok));
		AppStart.settle();
		CommDetector detector = (CommDetector) CLib.ClGetSlaveInfo(DevPanels.slave("Smoke sensor").handle).rfdev.dev_priv_data;
		assertTrue(detector.stat.is_pause_alarm);
		assertEquals(900, detector.alarm_time.time[2]);
		assertEquals(View.VISIBLE, smoke.findViewById(R.id.txtv_ws_alarm_time).getVisibility());

		// the SOS key's alarm is cleared from its page
		SensorControlActivity sos = DevPanels.page(DevPanels.open("SOS button"), SensorControlActivity.class);
		DevPanels.tap(sos.findViewById(R.id.btn_check));
		AppStart.settle();
		assertFalse(((CommDetector) CLib.ClGetSlaveInfo(DevPanels.slave("SOS button").handle).rfdev.dev_priv_data).stat.is_alarm);
	}
}
