package com.ixnezo.clib;

/**
 * Timers of a UDP device and its next power-on and power-off action; next_*_day is 0 for
 * today, 1 for tomorrow, otherwise a week day.
 */
public class TimerInfo {
	public boolean on_effect;
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public boolean off_effect;
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;
	public UdpTimer[] timers;
	public UdpPeriodTimer[] period_timers;
}
