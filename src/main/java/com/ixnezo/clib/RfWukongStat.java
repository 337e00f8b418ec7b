/*
 * Mirrors the state of an RF air-conditioner remote (address, room readings, power, mode,
 * temperature, wind, LED mode, temperature offset, IR code id) and forwards single fields to
 * native CLib calls. The ctrl* methods each send one field, using action codes 0 to 4 for power,
 * mode, temperature, wind and wind direction, to one or more device ids. Static helpers start the
 * auto-check and the code-direction adjust with fixed constants. getRFWukongStat pulls the stat
 * object out of a Slave's RF private data.
 */
package com.ixnezo.clib;

public class RfWukongStat
{
	/**
	 * Sentinel value; isRoomtempInvalid compares room_temp with it.
	 */
	public static final byte UNKOWN_DATA = 120;
	public static final byte SF_ADDR_MIN = 1;
	public static final byte SF_ADDR_MAX = 16;
	public static final int SF_CHECK_STEP_FIRST = 0;
	public static final int SF_CHECK_STEP_NEXT = 1;
	public static final int SF_CHECK_RESULT_SUCCESS = 0;
	public static final int SF_CHECK_RESULT_FAILED = 1;	
	public static final int SF_CHECK_RESULT_MAYBE = 2;	
	public static final int SF_ADJUSTING_QUERY = 255;
	public static final int SF_ORIENT_CHECK_RESULT_SUCCESS = 0;
	public static final int SF_ORIENT_CHECK_RESULT_TIMEOUT = 1;
	public static final int SF_ORIENT_CHECK_RESULT_FAILED = 2;
	public static final byte SF_DIRECTION_SEND_NUM = 4;
	public static final byte SF_DIRECTION_SEND_SPACE = 2;
	public static final byte SF_DIRECTION_SEND_OUTTIME = 8;
	public static final int SF_TEMP_ADJUST_MAX = 5;
	public static final int SF_TMP_ADJUST_MIN = -5;
	public static final int SF_QUERY_SPACE = 10000;

	public byte addr;
	public byte room_temp;
	public byte room_humi;
	public byte temp;
	public byte mode;
	public byte wind;
	public byte wind_direct;
	public byte onoff;
	public byte battary;
	public byte charge;
	public short ir_id;
	public byte led_mode;
	public byte tmp_adjust;
	public boolean ir_sync_ctrl;
	public boolean support_ir_sync_ctrl;
	public static final byte SF_RFWUKONG_LED_SMART = 1;	
	public static final byte SF_RFWUKONG_LED_CLOSE = 2;	
	public static final byte SF_RFWUKONG_LED_OPEN = 3;	
	
	// RF send to bin
	public int setAddr(int lid){
		return CLib.RfWukongSetAddr(lid, addr);
	}
	public byte getAddr(){
		return addr;
	}

	public int ctrlSetLedMode(int lid){
		return CLib.RfWukongLedMode(lid, led_mode);
	}
	public int ctrlTempAdjust(int lid){
		return CLib.RfWukongTempAdjust(lid, tmp_adjust);
	}
	// returns the result of the first device's control call
	public int ctrlPower(int ...devid){
		int ret = CLib.ClRfAirIrCtrl(devid[0], (byte) 0, onoff);
		for(int i = 1; i < devid.length; i++)
			CLib.ClRfAirIrCtrl(devid[i], (byte) 0, onoff);
		return ret;
	}
	/**
	 * Same pattern as ctrlPower with action code 1 and the mode field; ctrlTemp, ctrlWind and
	 * ctrlWindDirect use codes 2, 3 and 4.
	 */
	public int ctrlMode(int ...devid){
		int ret = CLib.ClRfAirIrCtrl(devid[0], (byte) 1, mode);
		for(int i = 1; i < devid.length; i++)
			CLib.ClRfAirIrCtrl(devid[i], (byte) 1, mode);
		return ret;
	}
	public int ctrlTemp(int ...devid){
		int ret = CLib.ClRfAirIrCtrl(devid[0], (byte) 2, temp);
		for(int i = 1; i < devid.length; i++)
			CLib.ClRfAirIrCtrl(devid[i], (byte) 2, temp);
		return ret;
	}
	public int ctrlWind(int ...devid){
		int ret = CLib.ClRfAirIrCtrl(devid[0], (byte) 3, wind);
		for(int i = 1; i < devid.length; i++)
			CLib.ClRfAirIrCtrl(devid[i], (byte) 3, wind);
		return ret;
	}
	public int ctrlWindDirect(int ...devid){
		int ret = CLib.ClRfAirIrCtrl(devid[0], (byte) 4, wind_direct);
		for(int i = 1; i < devid.length; i++)
			CLib.ClRfAirIrCtrl(devid[i], (byte) 4, wind_direct);
		return ret;
	}

	// bin internal
	public void setPower(boolean on){
		if(on)
			onoff = 1;
		else
			onoff = 0;
	}
	public boolean isPowerOn(){
		return (onoff == 1);
	}
	public void setPowerOpposStatus(){
		// Only onoff 1 becomes 0; any other value, including an unexpected one, becomes 1.
		onoff = (onoff == 1)?(byte)0:(byte)1;
	}
	public boolean isCharging(){
		return (charge == 1);
	}
	public boolean isRoomtempInvalid(){
		return (room_temp == UNKOWN_DATA);
	}
	/**
	 * ir_id 0 marks an IR code that is not set.
	 */
	public boolean isIrIdInvalid(){
		return (ir_id == 0);
	}
	@Override
	public boolean equals(Object obj){
		// Returns true whenever either side has ir_id 0. Otherwise only the five control fields
		// are compared, and room readings, battery and address are ignored.
		if (!(obj instanceof RfWukongStat) || (obj == null)){
			return false;
		}
		RfWukongStat ws = (RfWukongStat)obj;
		if(this == obj || isIrIdInvalid() || ws.isIrIdInvalid())
			return true;
		if((onoff!=ws.onoff) || (mode!=ws.mode) || (temp!=ws.temp)
				|| (wind!=ws.wind) || (wind_direct!=ws.wind_direct))
			return false;
		return true;
	}
	// bin request dev
	public static int checkAirconStepNext(int dev_id){
		// Passes the next-step constant, while uploadAirconCurrentStatus passes the first-step
		// constant along with the sync flag.
		return CLib.RfWukongShockAutoCheck(dev_id, SF_CHECK_STEP_NEXT, false);
	}
	public static int uploadAirconCurrentStatus(int dev_send_id, boolean ir_sync_ctrl){
		return CLib.RfWukongShockAutoCheck(dev_send_id, SF_CHECK_STEP_FIRST, ir_sync_ctrl);
	}

	public static int codeDirAutoAdjust(int dev_send_id){
		// Sends the fixed send count, spacing and timeout constants declared above.
		return CLib.RfWukongCodeDirAutoAdjust(dev_send_id, SF_DIRECTION_SEND_NUM, SF_DIRECTION_SEND_SPACE, SF_DIRECTION_SEND_OUTTIME);
	}

	// Wrap function
	public static RfWukongStat getRFWukongStat(Slave slave){
		RfWukongInfo wk_info = null;
		if(slave == null)
			return null;
		// Returns null when the slave's private data is missing or is not an RfWukongInfo, so
		// callers must handle null.
		if(slave != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_priv_data instanceof RfWukongInfo){
			wk_info = (RfWukongInfo)slave.rfdev.dev_priv_data;
			return wk_info.stat;
		}
		return null;
	}

}
