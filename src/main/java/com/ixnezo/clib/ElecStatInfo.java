package com.ixnezo.clib;

/**
 * Electricity statistics: power used per month at peak, valley and normal rate (in 0.01 kWh),
 * the peak and valley prices (in 0.01 yuan) and their daily periods.
 */
public class ElecStatInfo {
	public int[] month_peak;
	public int[] month_valley;
	public int[] month_normal;
	public int peak_price;
	public int valley_price;
	public PeakTime peak_time;
	public PeakTime valley_time;

	/* 0.01度转为度，保留一位小数 */
	public static float power2Kvh(int power) {
		return ElecDaysStatInfo.powerToKvh(power);
	}
}
