/*
 * Holds the alarm-light timing settings (mode, on time, off time, total time) and sends them to
 * the native library. ClRfYlLightLampCtrl first clamps the timings through checkValid, then logs
 * and passes this object to CLib.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class RfYlLightAlarmConfig {
	public static final byte ALARM_MODE_ALWAYS = 0;
	public static final byte ALARM_MODE_ONCE = 1;
	public static final byte ALARM_MODE_LOOP = 2;

	public byte alarm_mode;
	public short on_time;
	public int off_time;
	public int total_time;

	{
		// New instances start in loop mode with all times at 0, which checkValid would raise to 5.
		alarm_mode = ALARM_MODE_LOOP;
		on_time = 0;
		off_time = 0;
		total_time = 0;
	}

	/**
	 * In loop mode, on_time outside 5..255 and off_time outside 5..65535 are reset to 5, so
	 * on_time 300 becomes 5. Once mode checks only on_time. Always mode and total_time are left as
	 * set.
	 */
	public void checkValid(){
		if(ALARM_MODE_LOOP == alarm_mode){
			if(5 > on_time || 255 < on_time)
				on_time = 5;
			if(5 > off_time || 65535 < off_time)
				off_time = 5;
		}else if(ALARM_MODE_ONCE == alarm_mode){
			if(5 > on_time || 255 < on_time)
				on_time = 5;
		}
	}

	public int ClRfYlLightLampCtrl(int devId){
		checkValid();
		Log.Activity.d("DEBUG " + toString());
		return CLib.ClRfYlLightAlarmConfig(devId, this);
	}
	/**
	 * Zeroing the times leaves alarm_mode unchanged, so the next send clamps them back to 5 in
	 * loop or once mode.
	 */
	public void resetTime(){
		on_time = 0;
		off_time = 0;
		total_time = 0;
	}
	//=========================自定义函数==========================//

	public void setMode(byte alarmMode){
		this.alarm_mode = alarmMode;
	}

	public void setOnTime(short onTime){
		this.on_time = onTime;
	}

	public void setOffTime(int offTime){
		this.off_time = offTime;
	}

	public void setTotalTime(int totalTime){
		this.total_time = totalTime;
	}

	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();

		sb.append("alarm_mode = " + alarm_mode)
				.append(", on_time = " + on_time)
				.append(", off_time = " + off_time)
				.append(", total_time = " + total_time);

		return sb.toString();
	}
}
