package com.galmevo.rf;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.rf.ch2o.Ch2oControlActivity;
import com.galmevo.rf.sc.SensorControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		String gas = AppStart.describe(DevPanels.page(DevPanels.open("Kitchen gas"), SensorControlActivity.class));
		assertTrue(gas, gas.contains("Slave RF gas description"));
	}
}
