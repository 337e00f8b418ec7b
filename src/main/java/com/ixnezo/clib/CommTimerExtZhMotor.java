package com.ixnezo.clib;

/**
 * Curtain motor timer: at hour:min on the days in week the curtain moves to location percent
 * (0 closed, 100 open). Modify and delete go through the common timer natives.
 */
public class CommTimerExtZhMotor extends CommTimer {
	public byte location;	//0-100

	public CommTimerExtZhMotor() {
	}

	/* 新建定时器：id为0表示设备尚未分配，其余字段为0 */
	public CommTimerExtZhMotor(byte id) {
		this.id = id;
		this.type = UT_TYPE_ON;
		this.enable = true;
	}
}
