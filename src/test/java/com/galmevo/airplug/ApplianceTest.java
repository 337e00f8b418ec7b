package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.galmevo.airplug.DevPanels.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Appliances are reached by logging in with the appliance's serial (DeviceLoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class ApplianceTest {
	private static final String WATER_HEATER = "100000000097";

	private static final String AIR_CLEANER = "100000000098";

	private static final String AIR_HEATER = "100000000301";

	private static final String BATH_HEATER = "100000000302";

	private static final String FAN = "100000000303";

	private static final String AIR_CONDITIONER = "100000000304";

	private static final String OIL_HEATER = "100000000305";

	private static final String GAS_WATER_HEATER = "100000000306";

	/** Logs in with the appliance's serial; returns the page the login leads to. */
	private static Activity login(String sn) {
		AppStart.run("", 1, false);
		Activity login = Robolectric.buildActivity(DeviceLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeviceLoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.EditText_device_login_username)).setText(sn);
		((EditText) login.findViewById(R.id.EditText_device_login_pwd)).setText("dev12345");
		login.findViewById(R.id.Button_device_login_login).performClick();
		AppStart.settle();
		assertTrue(DevPanels.next() instanceof BridgeActivity);
		return DevPanels.next();
	}

	@Test
	public void waterHeaterLoginOpensItsPageAndPowerOnStartsIt() {
		Activity page = login(WATER_HEATER);
		assertTrue(page instanceof AppliWaterHeaterActivity);
		DevInfo dev = CLib.DevLookup(Long.parseLong(WATER_HEATER));
		assertFalse(dev.waterHeater.work);

		page.findViewById(R.id.butt_power_on).performClick();
		AppStart.settle();

		assertTrue(CLib.ClUserGetInfo(dev.handle).dev[0].waterHeater.work);

		// the page now shows it working: its temperature wheel (from 35) sets 45, its mode key
		// the whole tank, its timer wheel three hours
		page.findViewById(R.id.button_wind).performClick();
		turnWheelAndConfirm(page, 10);
		assertEquals(45, now(WATER_HEATER).waterHeater.temp_set);
		assertEquals(page.getString(R.string.appli_info_temp_ok), ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.button_ultraviolet).performClick();
		AppStart.settle();
		assertEquals(2, now(WATER_HEATER).waterHeater.capactity);
		page.findViewById(R.id.button_timer).performClick();
		turnWheelAndConfirm(page, 3);
		assertEquals(180, now(WATER_HEATER).waterHeater.timer);
	}

	@Test
	public void airCleanerPowerOffStopsIt() {
		Activity page = login(AIR_CLEANER);
		assertTrue(page instanceof AppliAirCleanerActivity);
		DevInfo dev = CLib.DevLookup(Long.parseLong(AIR_CLEANER));
		assertTrue(dev.aircleaner.onoff);

		page.findViewById(R.id.butt_power_off).performClick();
		AppStart.settle();

		assertFalse(CLib.ClUserGetInfo(dev.handle).dev[0].aircleaner.onoff);
	}

	/** The timer key's wheel, in hours: two hours set the heater to switch off in 120 minutes. */
	@Test
	public void airHeaterTimerSetsTheSwitchOffTime() {
		Activity page = login(AIR_HEATER);
		assertTrue(page instanceof AppliAirHeaterActivity);
		assertEquals("800W", text(page, R.id.txt_now_w_aircondition));

		page.findViewById(R.id.button_timer).performClick();
		turnWheelAndConfirm(page, 2);

		assertEquals(120, now(AIR_HEATER).airHeater.time);
		assertEquals(page.getString(R.string.appli_info_timer_ok), ShadowToast.getTextOfLatestToast());
	}

	/** The temperature wheel runs from 16: item 10 sets 26, mode and power sent as they were. */
	@Test
	public void airConditionerTemperatureKeySetsTheTarget() {
		Activity page = login(AIR_CONDITIONER);
		assertTrue(page instanceof AppliAirConditionActivity);
		// its more menu offers the device-info entry from the first opening
		DevPanels.row((ListView) page.findViewById(R.id.ListView_main_page_more_menu),
				SlaveStatInfo.getDevInfoTitle(page, now(AIR_CONDITIONER).sub_type));

		page.findViewById(R.id.button_wind).performClick();
		turnWheelAndConfirm(page, 10);

		assertEquals(26, now(AIR_CONDITIONER).aircondition.temp);
		assertEquals(2, now(AIR_CONDITIONER).aircondition.mode);
		assertTrue(now(AIR_CONDITIONER).aircondition.onoff);
	}

	/** In its temperature mode the oil heater's wheel runs from 1: item 23 sets 24. */
	@Test
	public void oilHeaterTemperatureKeySetsTheTarget() {
		Activity page = login(OIL_HEATER);
		assertTrue(page instanceof AppliAirHeaterOilYcytActivity);

		page.findViewById(R.id.button_wind).performClick();
		turnWheelAndConfirm(page, 23);

		assertEquals(24, now(OIL_HEATER).airHeaterYcyt.set_temp);
	}

	/** The A9 gas water heater's temperature wheel runs from 35: item 10 sets 45. */
	@Test
	public void gasWaterHeaterTemperatureKeySetsTheWaterTemperature() {
		Activity page = login(GAS_WATER_HEATER);
		assertTrue(page instanceof AppliChiffoActivity);

		page.findViewById(R.id.button_wind).performClick();
		turnWheelAndConfirm(page, 10);

		assertEquals(45, now(GAS_WATER_HEATER).waterHeaterA9.temp_set);
	}

	@Test
	public void bathHeaterStrongWindKeyStartsStrongWind() {
		Activity page = login(BATH_HEATER);
		assertTrue(page instanceof AppliBathHeaterAUPUActivity);

		page.findViewById(R.id.rel_aupu_con3_strongwind).performClick();
		AppStart.settle();

		assertEquals(2, now(BATH_HEATER).bathHeaterAupu.wind);
	}

	@Test
	public void fanShakeKeyStartsShaking() {
		Activity page = login(FAN);
		assertTrue(page instanceof AppliEletricFanActivity);
		assertFalse(now(FAN).eletricFan.shake);

		page.findViewById(R.id.button_ultraviolet).performClick();
		AppStart.settle();

		assertTrue(now(FAN).eletricFan.shake);
		assertEquals(page.getString(R.string.appli_info_shark_ok), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Rules of the keys: a second press of the active wind level stops the wind; the power key
	 * stops every function, and with none working it says the heater is off already.
	 */
	@Test
	public void bathHeaterWindTogglesAndPowerKeyStopsEverything() {
		Activity page = login(BATH_HEATER);
		page.findViewById(R.id.rel_aupu_con3_weakwind).performClick();
		page.findViewById(R.id.rel_aupu_con2_lighting).performClick();
		AppStart.settle();
		assertEquals(1, now(BATH_HEATER).bathHeaterAupu.wind);

		page.findViewById(R.id.rel_aupu_con3_weakwind).performClick();
		AppStart.settle();
		assertEquals(0, now(BATH_HEATER).bathHeaterAupu.wind);
		assertTrue(now(BATH_HEATER).bathHeaterAupu.light);
		page.findViewById(R.id.rel_aupu_con4_power).performClick();
		AppStart.settle();
		assertFalse(now(BATH_HEATER).bathHeaterAupu.light);

		page.findViewById(R.id.rel_aupu_con4_power).performClick();
		AppStart.settle();
		assertEquals(page.getString(R.string.appli_off_already), ShadowToast.getTextOfLatestToast());
	}

	/** Power on of a running fan is refused; a stopped fan takes no shake key (it asks to be switched on). */
	@Test
	public void fanKeysNeedTheFanOn() {
		Activity page = login(FAN);
		page.findViewById(R.id.butt_power_on).performClick();
		AppStart.settle();
		assertEquals(page.getString(R.string.appli_on_already), ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.butt_power_off).performClick();
		AppStart.settle();
		assertFalse(now(FAN).eletricFan.work);
		page.findViewById(R.id.button_ultraviolet).performClick();
		AppStart.settle();

		assertEquals(page.getString(R.string.appli_on_first), ShadowToast.getTextOfLatestToast());
		assertFalse(now(FAN).eletricFan.shake);
	}

	/** Turns the wheel (id hour) of the wheel dialog just opened to this item, then OK. */
	private static void turnWheelAndConfirm(Activity page, int item) {
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.hour)).setCurrentItem(item);
		tap(wheels, page.getString(R.string.common_ok));
	}

	private static DevInfo now(String sn) {
		return CLib.ClUserGetInfo(CLib.DevLookup(Long.parseLong(sn)).handle).dev[0];
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
