/*
 * Holds one timer's fields plus static helpers that convert between timestamps and formatted text,
 * report the local zone offset, and fill defaults into a timer edit form. Timestamps pass through
 * these helpers as whole seconds in an int, so each helper multiplies or divides by 1000 when
 * going to or from Date.
 */
package com.ixnezo.clib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Timer {

	public int id;
	public boolean enable;
	public String name;
	public int last;
	public int hour;
	public int minute;
	public int location_time;
	public int week;
	public boolean is_once;
	public int sort;

	@SuppressLint("SimpleDateFormat")
	public static int getTime(String user_time, String formatTime) {

		SimpleDateFormat sdf = new SimpleDateFormat(formatTime);
		Date d;
		long l = 0;
		try {
			d = sdf.parse(user_time);
			l = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (int) (l / 1000);
	}
	@SuppressLint("SimpleDateFormat")
	public static String getTime(int time, String formatTime) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatTime);
		Long timestamp = Long.valueOf(time) * 1000;
		return sdf.format(new Date(timestamp));
	}
	@SuppressLint("SimpleDateFormat")
	public static String getTime(int time, String formatTime, Context ctx) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatTime);
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat sdf_day = new SimpleDateFormat("dd");
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");
		Calendar calendar = Calendar.getInstance();
		Long timestamp = Long.valueOf(time) * 1000;
		int nowDay = calendar.get(Calendar.DATE);
		String date = sdf_date.format(new Date(timestamp));
		String nowDate = sdf_date.format(calendar.getTime());
		// The raw millisecond Long goes straight to format, which DateFormat accepts as a Number.
		String getTime = sdf_time.format(timestamp);
		int powerDay = Integer
				.parseInt(sdf_day.format(new Date(timestamp)));
		String dateTime = sdf.format(new Date(timestamp));
		// Only the same year and month get a relative label: with today's day of month 15, a power
		// day of 15 gives the today string and 14 gives the yesterday string; any other case keeps
		// the full pattern.
		if (date.equals(nowDate)) {
			if (nowDay == powerDay) {
				dateTime = ctx.getString(R.string.v3_electric_today) + " "
						+ getTime;
			} else if (nowDay == powerDay + 1) {
				dateTime = ctx.getString(R.string.v3_electric_yesday) + " "
						+ getTime;
			}
		}
		return dateTime;
	}
	@SuppressLint("SimpleDateFormat")
	public static String getTime(Long user_time, String formatTime) {

		SimpleDateFormat sdf = new SimpleDateFormat(formatTime);
		return sdf.format(new Date(user_time));
	}
	public static long getUtcTimeInMillis()
	{
		Calendar ca = Calendar.getInstance();
		int zoneOffset = ca.get(Calendar.ZONE_OFFSET);
		int dstOffset = ca.get(Calendar.DST_OFFSET);
		// Subtracts the zone and daylight offsets from the current time; in a zone eight hours
		// ahead with no daylight saving, 28,800,000 ms are removed.
		int ret = -(zoneOffset + dstOffset);
		ca.add(Calendar.MILLISECOND, ret);
		return ca.getTimeInMillis();
	}
	public static int getZone()
	{
		Calendar ca = Calendar.getInstance();
		int zoneOffset = ca.get(Calendar.ZONE_OFFSET);
		int dstOffset = ca.get(Calendar.DST_OFFSET);
		
		// Whole hours only: integer division drops minutes, so an offset of 5 h 30 min yields 5.
		return (zoneOffset+dstOffset)/1000/3600;
	}
	public static void setDefault(Context ctx, TextView name, TextView time,TextView len,TextView week, int num) {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		
		String timer_name = ctx.getString(R.string.timer_name);
		timer_name +=(num);
		name.setText(timer_name);
		time.setText(String.valueOf(hour) + ":" + String.valueOf(minute));
		week.setText(ctx.getString(R.string.timer_week_no_day));
		len.setText("00:30");
	}
}
