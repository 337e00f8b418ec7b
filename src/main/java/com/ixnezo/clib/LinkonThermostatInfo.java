package com.ixnezo.clib;

/**
 * Linkon thermostat state. Temperatures are in tenths of a degree; work_mode 0 (constant),
 * 1 (saving) or 2 (going out) picks which set temperature applies.
 */
public class LinkonThermostatInfo {
	public LinkonStat stat;

	public static class LinkonStat {
		public boolean power;
		public boolean lock;
		public byte work_mode;
		public byte running_mode;
		public byte wind_speed;
		public int house_temp;
		public byte humidity;
		public int const_temp;
		public int save_temp;
		public int go_out_temp;
	}

	/* 当前工作模式下的设定温度，单位0.1度 */
	public int getIntTemp() {
		if (stat == null) {
			return 0;
		}
		switch (stat.work_mode) {
		case 1:
			return stat.save_temp;
		case 2:
			return stat.go_out_temp;
		default:
			return stat.const_temp;
		}
	}
}
