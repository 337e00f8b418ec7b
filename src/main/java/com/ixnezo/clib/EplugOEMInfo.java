/*
 * Keeps OEM plug attributes as public fields, with static setters that pass a device id and values
 * to the matching CLib call and return its int result unchanged.
 */
package com.ixnezo.clib;

// 所有OEM属性放在此处, 个别命令独立出来
public class EplugOEMInfo {

	public boolean is_support_person_detect;
	public byte room_temp;
	public byte temp_threshold_value;
	public boolean temp_threshold_enable;
	public byte range_min_temp;
	public byte range_max_temp;
	public boolean range_enable;
	public boolean off_line_close_enable;

	public boolean onoff;
	public boolean person_detect_enable;

	/**
	 * enable is sent along with both limits, so the range and its on/off switch change in one
	 * call.
	 */
	public static int EoSetTempRange(int id, boolean enable, byte minTemp,
			byte maxTemp) {
		System.out.println("-----SDK----EoSetTempRange" + minTemp
				+ ", minTemp: " + maxTemp);
		return CLib.ClEoSetTempRange(id, enable, minTemp, maxTemp);
	}

	public static int EoSetThreshold(int id, boolean enable, byte maxTemp) {
		System.out.println("---SDK----EoSetThreshold maxTemp: " + maxTemp);
		return CLib.ClEoSetThreshold(id, enable, maxTemp);
	}

	public static int EoSetOffLineCloseEnable(int id, boolean enable) {
		System.out.println("---SDK----EoSetOffLineCloseEnable");

		return CLib.ClEoSetOffLineCloseEnable(id, enable);
	}

	public static int EoSetPersonDetectEnable(int id, boolean enable) {
		return CLib.ClEoSetPersonDetectEnable(id, enable);
	}

	/*
	 * 设置开关机
	 */
	public static int EoSetOnoff(int id, boolean onoff) {
		System.out.println("----SDK 发送开关机EoSetOnoff： " + onoff);
		return CLib.ClEoSetOnoff(id, onoff);
	}
}
