/*
 * Holds a plug's daily electricity readings, stored newest first in elec_data and ending on the
 * day of nearest_data_time. Methods map calendar dates onto that array to give per-day arrays of a
 * month, weekly sums and totals. Months are 0-based as in Calendar, and days in a month are
 * 0-based too. The shared static dayCount table has its February entry rewritten for each
 * requested year before use.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class ElecDaysStatInfo {
	public static final int WEEK_PER_MONTH = 4;
	public static final int DAY_PER_WEEK = 7;
	public static final int MONTH_PER_YEAR = 12;
	/**
	 * Static and shared by all instances; changeFebDayCount mutates index 1, so read it only after
	 * setting the year.
	 */
	private static int[] dayCount = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	public static final int MAX_DAY_PER_MONTH = 31;

	public boolean is_info_valid;
	public int nearest_data_time;// 最后一个数据时间(第一条为开机时刻，除了最后一天全部是00:00:00时刻)
	public short[] elec_data;// 表底。
	public int days_count;// 表底实际的长度

	public static void changeFebDayCount(int year) {
		if (isLeapYear(year)) {
			dayCount[1] = 29;
		} else {
			dayCount[1] = 28;
		}
	}

	public static boolean isLeapYear(int year) {
		boolean isLeap = false;
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
			isLeap = true;
		}
		return isLeap;
	}

	/**
	 * Divides by 100 and rounds half up to one decimal, e.g. 1226 gives 12.26 then 12.3.
	 */
	public static float powerToKvh(int data) {
		BigDecimal kvh = new BigDecimal(data / 100.0f);
		return kvh.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static int getDayByMonth(int year, int month) {
		changeFebDayCount(year);
		return dayCount[month];
	}

	/**
	 * Sums the first days_count readings, giving 0 when elec_data is null.
	 */
	public int getElecTotal() {
		int sum = 0;
		if (elec_data != null) {
			for (int i = 0; i < days_count; i++) {
				sum += elec_data[i];
			}
		}
		return sum;
	}

	/**
	 * Asks for the whole current month by using its last day as the reference, then picks today's
	 * 0-based slot; 0 if missing.
	 */
	public int getTodayPower() {
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH);
		int curDay = c.get(Calendar.DATE) - 1;
		int[] lastMonthPower = getMonthPower(curYear, curMonth, getDayByMonth(
				curYear, curMonth) - 1);
		if ((lastMonthPower != null) && (curDay < lastMonthPower.length))
			return lastMonthPower[curDay];
		return 0;
	}

	public int getLastRecordDay() {
		// nearest_data_time is in seconds, so it is widened to long before multiplying to avoid
		// int overflow; the deprecated Date getters use the local time zone.
		Date dest = new Date(((long) nearest_data_time) * 1000);
		return dest.getDate() - 1;
	}

	public int getLastRecordMonth() {
		Date dest = new Date(((long) nearest_data_time) * 1000);
		return dest.getMonth();
	}

	public int getLastRecordYear() {
		Date dest = new Date(((long) nearest_data_time) * 1000);
		return dest.getYear() + 1900;
	}

	public int getMonthTotalPower(int year, int month, int day) {
		int sum = 0;
		int[] monthPower = getMonthPower(year, month, day);
		for (int i = 0; i < monthPower.length; i++) {
			sum += monthPower[i];
		}
		return sum;
	}

	/**
	 * Days 0-6, 7-13, 14-20 and 21-27 fill the four buckets; the week argument is passed as
	 * getMonthPower's reference day.
	 */
	public int[] getWeekPower(int year, int month, int week) {
		int weekPower[] = new int[WEEK_PER_MONTH];
		int[] monthPower = getMonthPower(year, month, week);
		for (int i = 0; i < weekPower.length; i++) {
			for (int j = 0; j < DAY_PER_WEEK; j++) {
				weekPower[i] += monthPower[i * DAY_PER_WEEK + j];
			}
		}

		// Days from 28 to month end go into the last bucket, so a 31-day month's fourth week sums
		// 10 days.
		for (int i = 28; i < monthPower.length; i++) {
			weekPower[3] += monthPower[i];
		}
		return weekPower;
	}

	/**
	 * 返回month内所有day上的值
	 * 
	 * @param year
	 *            年份
	 * @param month
	 *            月份
	 * @param i
	 *            参考日期（月内从0开始）
	 * @return int[] 月所有日期上的值
	 */
	public int[] getMonthPower(int year, int month, int i) {
		int lastRecorYear = getLastRecordYear();
		int lastRecordMonth = getLastRecordMonth();
		int lastRecordDay = getLastRecordDay();
		changeFebDayCount(year);
		int monthPower[] = new int[dayCount[month]];
		int recordIndex = 0;
		int index = 0;
		int startIndex = 0;
		for (index = 0; index < monthPower.length; index++) {
			monthPower[index] = 0;
		}
		Log.Activity.d("xxxddd dest date " + year + ":" + month + ":" + i);
		Log.Activity.d("xxxddd record last date " + lastRecorYear + ":"
				+ lastRecordMonth + ":" + lastRecordDay);
		// Dates map to year*372 + month*31 + day so they compare in calendar order even though
		// months have fewer days.
		int recordDayCount = year * MONTH_PER_YEAR * MAX_DAY_PER_MONTH + month
				* MAX_DAY_PER_MONTH + i;
		int furrentDayCount = lastRecorYear * MONTH_PER_YEAR
				* MAX_DAY_PER_MONTH + lastRecordMonth * MAX_DAY_PER_MONTH
				+ lastRecordDay;
		if (recordDayCount > furrentDayCount) {
			if (lastRecordMonth == month && lastRecorYear == year) {
				// elec_data[0] is the last record day, so filling walks backward through the month
				// while walking forward through the data.
				for (; recordIndex < days_count && lastRecordDay >= 0; recordIndex++, lastRecordDay--) {
					monthPower[lastRecordDay] = elec_data[recordIndex];
				}
			}

		} else if (recordDayCount == furrentDayCount) {
			for (; recordIndex < days_count && lastRecordDay >= 0; recordIndex++, lastRecordDay--) {
				monthPower[lastRecordDay] = elec_data[recordIndex];
			}

		} else {
			if (year == lastRecorYear) {
				for (index = month + 1; index < lastRecordMonth; index++) {
					recordIndex += dayCount[index];
				}
				// With last record 5 March and reference 31 January, this gives 28 (February) + 0
				// + 5 = 33, and elec_data[33] is 31 January.
				recordIndex = dayCount[month] - (i + 1) + recordIndex + (lastRecordDay + 1);
			} else if (month <= lastRecordMonth
					&& (month != lastRecordMonth || i <= lastRecordDay)) {
				// 超出记录范围
				recordIndex = 0xffff;
			} else {
				for (index = month + 1; index < MONTH_PER_YEAR; index++) {
					recordIndex += dayCount[index];
				}
				for (index = 0; index < lastRecordMonth; index++) {
					recordIndex += dayCount[index];
				}
				recordIndex += dayCount[month] - (i + 1);
				recordIndex += (lastRecordDay + 1);

				// dayCount holds the requested year's February, so one day is added when the later
				// year is leap and its February lies before lastRecordMonth.
				if (isLeapYear(lastRecorYear) && lastRecordMonth > 1) {
					recordIndex++;
				}
			}

			// Moves from the reference day to the month's last day, the first slot filled by the
			// loop below.
			startIndex = recordIndex - (dayCount[month] - 1 - i);

			// Stops at the month start or when data runs out, leaving earlier days at zero.
			for (index = dayCount[month] - 1; index >= 0 && startIndex < days_count; startIndex++, index--) {
				monthPower[index] = elec_data[startIndex];
			}
			
		}
		return monthPower;
	}
}
