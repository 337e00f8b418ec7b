package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * Texts for the errors of the 6621 power meter (pdc jcx): current too high, voltage too low or
 * too high. err_data is the measured value, the current in mA or the voltage in 0.01 V, as in
 * the meter's real-time data.
 */
public class Get6621ErrDesp {
	public static final int ERR_TYPE_A_HI = 1;
	public static final int ERR_TYPE_V_LOW = 2;
	public static final int ERR_TYPE_V_HI = 3;

	/* 错误类型描述 */
	public static String getErrTypeDesp(Context ctx, DevErrItem item) {
		if (item == null) {
			return "";
		}
		switch (item.err_type) {
			case ERR_TYPE_A_HI:
				return ctx.getString(R.string.err_6621_type_a_hi);
			case ERR_TYPE_V_LOW:
				return ctx.getString(R.string.err_6621_type_v_low);
			case ERR_TYPE_V_HI:
				return ctx.getString(R.string.err_6621_type_v_hi);
			default:
				return ctx.getString(R.string.dev_err_unknow);
		}
	}

	/* 错误类型和对应数值 */
	public static String getErrDesp(Context ctx, DevErrItem item) {
		if (item == null) {
			return "";
		}
		String desp = getErrTypeDesp(ctx, item);
		switch (item.err_type) {
			case ERR_TYPE_A_HI:
				return desp + " " + ((float) item.err_data / 1000) + ctx.getString(R.string.ele_units_a);
			case ERR_TYPE_V_LOW:
			case ERR_TYPE_V_HI:
				return desp + " " + ((float) item.err_data / 100) + ctx.getString(R.string.ele_units_v);
			default:
				return desp;
		}
	}
}
