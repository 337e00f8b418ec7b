package com.ixnezo.clib;

/**
 * Temperature-humidity sensor held in an RF slave's dev_priv_data. 127 in cur_temp, cur_hum or
 * cur_temp100 means no reading; cur_temp100 is in 0.01 degrees and valid when support_temp100 is
 * set. battary is a percentage, 103 meaning low.
 */
public class HmTempHumInfo {
	public byte battary;
	public boolean is_low_battary_warn;
	public byte cur_temp;
	public byte cur_hum;
	public boolean support_temp100;
	public int cur_temp100;
	public boolean is_history_data_valid;
	public HmHistory[] his_data;
}
