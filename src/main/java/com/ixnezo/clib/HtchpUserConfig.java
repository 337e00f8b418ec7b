package com.ixnezo.clib;

/**
 * User setting of a heat pump: power, work mode (0~2) and set temperature in degrees.
 */
public class HtchpUserConfig {
	public boolean onoff;
	public int work_mode;
	public int temp;

	public HtchpUserConfig() {
	}

	public HtchpUserConfig(HtchpUserConfig src) {
		if (src != null) {
			this.onoff = src.onoff;
			this.work_mode = src.work_mode;
			this.temp = src.temp;
		}
	}
}
