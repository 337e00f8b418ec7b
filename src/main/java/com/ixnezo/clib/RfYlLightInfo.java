/*
 * Holds a lamp's light state, a mode byte and alarm settings, and sends the lamp state to the
 * native library. The instance ClRfYlLightLampCtrl logs, fills in defaults through checkValid,
 * then passes lamp_stat to CLib. The static overload sends a single action code and value instead.
 * The other helpers read or write lamp_stat's color, brightness and mode fields.
 */
package com.ixnezo.clib;

import android.graphics.Color;

import com.ixnezo.utils.Log;

public class RfYlLightInfo {
	public static final byte ACT_RF_YLLIGHT_MOD = 1;
	public static final byte ACT_RF_YLLIGHT_SOUND = 2;
	public static final byte ACT_RF_YLLIGHT_ALARM_DURATION = 3;

	public static final byte MODE_LIGHT = 0;
	public static final byte MODE_SOUND = 1;

	public static final byte RF_LIGHT_MODEID_BRIGHT = 0x01;   // (明亮)
	public static final byte RF_LIGHT_MODEID_MOONLIGHT = 0x02;// (月光)
	public static final byte RF_LIGHT_MODEID_READ = 0x03;     // (阅读)
	public static final byte RF_LIGHT_MODEID_COLD = 0x04;     // (冷光)
	public static final byte RF_LIGHT_MODEID_WARM = 0x05;     // (温馨)
	public static final byte RF_LIGHT_MODEID_CHARM = 0x06;    // (魅力)
	public static final byte RF_LIGHT_MODEID_RGB = 0x07;      // RGB自定义灯光
	public static final byte RF_LIGHT_MODEID_COLD_NIGHT = 8;  // (暖光署夜)
	public static final byte RF_LIGHT_MODEID_COLD_COLDLIGHT = 9;        // (冷光模式)
	public static final byte RF_LIGHT_MODEID_COLD_WHITELIGHT = 10;      // (月光白)
	public static final byte RF_LIGHT_MODEID_COLD_WARMLIGHT = 11;       // (柔季白)
	public static final byte RF_LIGHT_MODEID_COOL = 'A';      // (冷静)
	public static final byte RF_LIGHT_MODEID_THINK = 'B';     // (思考)
	public static final byte RF_LIGHT_MODEID_MEETING = 'C';   // (会议)
	public static final byte RF_LIGHT_MODEID_FUN = 'D';       // (趣味)
	public static final byte RF_LIGHT_MODEID_FLUXAY = 'E';    // (流光)
	public static final byte RF_LIGHT_MODEID_NEON = 'F';      // (霓虹)
	public static final byte RF_LIGHT_MODEID_AUTO = 'G';      // (自动)

	/**
	 * Field initializers run before the instance block below, so lamp_stat already exists when
	 * setLampValues is called there.
	 */
	public RFLightState lamp_stat = new RFLightState(0);
	public byte mode = MODE_LIGHT;
	// 报警信息
	public boolean is_alarm = true;
	public byte   alarm_mode;
	public short  on_time;
	public int    off_time;
	public int    total_time;
	// 灯光列表信息
	public boolean is_dynamic;


	{
		// Starts with color (15, 150, 200), brightness 67, cold 19, action 32 and mode 7, the RGB
		// mode.
		setLampValues(15, 150, 200, 67, 19, 32, 7);
	}

	public static int ClRfYlLightLampCtrl(int devId, byte action, int val){
		Log.Activity.d("DEBUG " + "action = " + action + ", value = " + val);
		return CLib.ClRfYlLightComCtrl(devId, action, val);
	}

	/**
	 * A zero mode becomes COLD_WHITELIGHT, all-zero color becomes white, and zero brightness or
	 * action becomes 100. When power is off, every value is then zeroed except modeId, which was
	 * already given a nonzero default.
	 */
	private void checkValid(){
		if(lamp_stat.modeId == 0)
			lamp_stat.modeId = RF_LIGHT_MODEID_COLD_WHITELIGHT;
		if((lamp_stat.r == 0)
				&& (lamp_stat.g == 0)
				&& (lamp_stat.b == 0)){
			lamp_stat.r = 255;
			lamp_stat.g = 255;
			lamp_stat.b = 255;
		}
		if(lamp_stat.l == 0)
			lamp_stat.l = 100;
		if(lamp_stat.action == 0)
			lamp_stat.action = 100;
		if(lamp_stat.power == false)
			setLampValues(0, 0, 0, 0, 0, 0, lamp_stat.modeId);

		Log.Activity.d("DEBUG " + toString());
	}

	/**
	 * The state is logged both before and after checkValid, so defaults applied to it show in the
	 * log.
	 */
	public int ClRfYlLightLampCtrl(int devId){
		Log.Activity.d("DEBUG " + toString());
		checkValid();
		return CLib.ClRfYlLightLampCtrl(devId, lamp_stat);
	}
	//=========================自定义函数==========================//

	public int getLightValues(int l) {
		// 255 means use the stored brightness, with 0 mapped to 100 and any value below 1 raised
		// to 1; any other l is returned unchanged.
		if(l == 255){
			if(lamp_stat.l == 0)
				return 100;
			else
				return lamp_stat.l >= 1 ? lamp_stat.l : 1;
		}else
			return l;
	}

	public boolean isRGBMode(){
		// True for every nonzero mode except 8 to 11, so modes 1 to 7 and 'A' to 'G' count as RGB.
		return (lamp_stat.modeId != RF_LIGHT_MODEID_COLD_NIGHT
				&& lamp_stat.modeId != RF_LIGHT_MODEID_COLD_COLDLIGHT
				&& lamp_stat.modeId != RF_LIGHT_MODEID_COLD_WHITELIGHT
				&& lamp_stat.modeId != RF_LIGHT_MODEID_COLD_WARMLIGHT
				&& lamp_stat.modeId != 0) ? true : false;
	}

	public int rgb() {
		// Color.rgb packs the channels with full alpha; r 255, g 0, b 0 gives 0xFFFF0000.
		return Color.rgb(lamp_stat.r, lamp_stat.g, lamp_stat.b);
	}

	public void setLampValues(int red, int green, int blue, int l, int cold, int action, int mode){
		lamp_stat.r = red;
		lamp_stat.g = green;
		lamp_stat.b = blue;
		lamp_stat.l = l;
		lamp_stat.cold = cold;
		lamp_stat.action = action;
		lamp_stat.modeId = mode;
	}

	/**
	 * Takes a packed color and splits it through setRgb; power is not touched by either
	 * setLampValues overload.
	 */
	public void setLampValues(int rgb, int l, int cold, int action, int mode){
		setRgb(rgb);
		lamp_stat.l = l;
		lamp_stat.cold = cold;
		lamp_stat.action = action;
		lamp_stat.modeId = mode;
	}

	public void setPower(boolean on){
		lamp_stat.power = on;
	}

	public void setRgb(int rgb){
		// The alpha byte of rgb is dropped.
		lamp_stat.r = Color.red(rgb);
		lamp_stat.g = Color.green(rgb);
		lamp_stat.b = Color.blue(rgb);
	}

	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();

		sb.append("mode = " + mode)
				.append(", is_alarm = " + is_alarm)
				.append(", lamp_stat.power = " + lamp_stat.power)
				.append(", lamp_stat.r = " + lamp_stat.r)
				.append(", lamp_stat.g = " + lamp_stat.g)
				.append(", lamp_stat.b = " + lamp_stat.b)
				.append(", lamp_stat.l = " + lamp_stat.l)
				.append(", lamp_stat.cold = " + lamp_stat.cold)
				.append(", lamp_stat.action = " + lamp_stat.action)
				.append(", lamp_stat.modeId = " + lamp_stat.modeId)
				.append(", lamp_stat.ctrl_mode = " + lamp_stat.ctrl_mode)

				.append(", alarm_mode = " + alarm_mode)
				.append(", on_time = " + on_time)
				.append(", off_time = " + off_time)
				.append(", total_time = " + total_time);

		return sb.toString();
	}
}
