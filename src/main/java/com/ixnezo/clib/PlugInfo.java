package com.ixnezo.clib;

/**
 * State of a smart plug slave (CLib.ClPlugGetInfo). Electricity is in hundredths of a kWh,
 * current in tenths of an ampere; next_minute is the time to the next timer action and next_on
 * whether that action switches on; section_begin_time is in UTC seconds.
 */
public class PlugInfo {
	public boolean is_on;
	public boolean next_on;
	public int next_minute;
	public PlugTimer[] timer;
	public int electric_section;
	public int electric_total;
	public int section_begin_time;
	public int current;
	public int voltage;
}
