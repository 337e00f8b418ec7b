package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

/**
 * Heat pump held in CommUdpInfo.device_info: the user setting (power, mode, temperature), the work
 * parameters, the measured temperatures, the fault state and the serial number of the unit.
 */
public class HtcHp {
	/* work_mode: 0~2 */
	public static final int MODE_NUM = 3;

	public String tb_sn;
	public HtchpUserConfig u_config;
	public HtchpWorkConfig w_config;
	public HtchpTempInfo temp_info;
	public HtchpFaultStat fault_stat;
	public HtchpOtherInfo other_info;

	/* 下一个模式，依次循环 */
	public static int incMod(int mode) {
		return (mode + 1) % MODE_NUM;
	}

	/* 模式：制冷、制热 */
	public String getModeDesc() {
		Context ctx = CLibApplication.getAppContext();
		if (u_config == null || ctx == null) {
			return "";
		}
		if (u_config.work_mode == 1) {
			return ctx.getString(R.string.appli_air_mode_cold);
		}
		return ctx.getString(R.string.appli_air_mode_hot);
	}

	public int setUserConfig(int handle) {
		return CLib.ClTbCtrlStat(handle, u_config);
	}

	public int setWorkConfig(int handle) {
		return CLib.ClTbSetWorkParam(handle, w_config);
	}
}
