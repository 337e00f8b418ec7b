package com.ixnezo.clib;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElecDaysStatInfoTest {

	private static ElecDaysStatInfo info(int year, int month, int day, int... data) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, 10, 0);
		ElecDaysStatInfo info = new ElecDaysStatInfo();
		info.nearest_data_time = (int) (c.getTimeInMillis() / 1000);
		info.elec_data = new short[data.length];
		for (int i = 0; i < data.length; i++)
			info.elec_data[i] = (short) data[i];
		info.days_count = data.length;
		return info;
	}

	@Test
	public void readingsLandOnTheirDaysInTheLastAndEarlierMonths() {
		// last record 5 March 2026, going back to 27 February
		ElecDaysStatInfo info = info(2026, Calendar.MARCH, 5, 5, 4, 3, 2, 1, 10, 20);
		int[] march = info.getMonthPower(2026, Calendar.MARCH, 4);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, java.util.Arrays.copyOf(march, 5));
		assertEquals(0, march[5]);
		int[] feb = info.getMonthPower(2026, Calendar.FEBRUARY, 27);
		assertEquals(28, feb.length);
		assertEquals(10, feb[27]);
		assertEquals(20, feb[26]);
		assertEquals(30, info.getMonthTotalPower(2026, Calendar.FEBRUARY, 27));
		assertEquals(45, info.getElecTotal());
		int[] weeks = info.getWeekPower(2026, Calendar.MARCH, 4);
		assertArrayEquals(new int[] { 15, 0, 0, 0 }, weeks);
	}

	@Test
	public void readingsOfTheYearBeforeAndOutOfRange() {
		// last record 2 January 2026, going back to 30 December 2025
		ElecDaysStatInfo info = info(2026, Calendar.JANUARY, 2, 2, 1, 9, 8);
		int[] dec = info.getMonthPower(2025, Calendar.DECEMBER, 30);
		assertEquals(9, dec[30]);
		assertEquals(8, dec[29]);
		assertEquals(0, info.getMonthTotalPower(2025, Calendar.JANUARY, 30));
		assertEquals(29, ElecDaysStatInfo.getDayByMonth(2024, Calendar.FEBRUARY));
		assertEquals(12.3f, ElecDaysStatInfo.powerToKvh(1234), 0.001f);
	}
}
