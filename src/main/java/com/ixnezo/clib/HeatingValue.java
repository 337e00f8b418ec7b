package com.ixnezo.clib;

/**
 * Heating valve held in an RF slave's dev_priv_data: its state and the two daily periods of each
 * week day. The ACT_ values are the type argument of ClHeatingValveCtrl.
 */
public class HeatingValue {
	public static final int ACT_HEATING_VALVE_MODE = 1;			//value: 模式
	public static final int ACT_HEATING_VALVE_WINDOW = 2;		//value: 1开窗检测开，0关
	public static final int ACT_HEATING_VALVE_CHILD_LOCK = 3;	//value: 1童锁开，0关

	public HeatingValveStat stat;
	public HeatingValveDayPeriod[] day_period;
}
