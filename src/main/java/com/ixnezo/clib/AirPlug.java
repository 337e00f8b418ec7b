/*
 * Holds the last known state of one air-conditioner plug in public fields and turns user actions
 * into CLib calls keyed by the handle field. Most control methods forward their arguments and
 * return the CLib result. Power, mode, wind and wind-direction control instead loop over
 * groupHandle when setGroupHandle has given a non-empty array. The ElecApi part reads electricity
 * statistics from elec_stat_info, elec_days_info and the ElectItemInfo fields, and formats prices
 * and peak or valley periods. The TimerApi part chooses between plain timers and period timers
 * from the two period flags and opens the matching edit activity, while the text helpers map
 * onoff, mode, wind and wind_direct to string resources.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.AirPlugPeriodExtTimerEditActivity;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;
import com.galmevo.eplug.JnbInterElecMonthActivity;

import java.util.Calendar;

public class AirPlug implements ElecApi, TimerApi
{
    /**
     * Handles of a device group. While MyUtils.isArrayEmpty reports it empty, the group-capable
     * controls act on handle alone. It is assigned only through setGroupHandle.
     */
    private int[] groupHandle = null;
   
	public static final int RC_STB = 0;
	public static final int RC_TV = 1;
	public static final int MAX_LEARN_KEY_NAME_LENTH = 15;
	public static final int MAX_LEARN_KEY_NUM = 20;
	
	public static final int AIRPLUG_LED_OFF = 1;
	public static final int AIRPLUG_LED_ON = 0;
	public static final int AIRPLUG_LED_SMART = 2;
	
	public static final byte AIRPLUG_TEMPER_MAX = 30;
	public static final byte AIRPLUG_TEMPER_LOW = 16;
	public static final int AILPLUG_TEMP_VPT = 20;

	/**
	 * The state fields below are public and read directly by the helpers in this class. No method
	 * here assigns them, so each holds whatever its last outside assignment left.
	 */
	public boolean onoff;
	public int wind;
	public int wind_direct;
	public int temp;
	public int mode;
	public int current_code_id;
	/**
	 * The next_on_* and next_off_* fields feed getTimerNextAction, which reads the on fields only
	 * while onoff is false and the off fields only while it is true.
	 */
	public int next_on_hour;
	public int next_on_min;
	public int next_on_day;
	public int next_off_hour;
	public int next_off_min;
	public int next_off_day;
	/**
	 * Plain timers. getTimers returns these only when neither period flag is set.
	 */
	public AirplugTimer[] timers;
	public int timer_count;
	/**
	 * Read by the three find*Key methods without a null check, so it must be set before they run.
	 * Its stb_info and tv_info are matched by d_id.
	 */
	public PairRcInfo priv_rc;
	public boolean smart_on_enable;
	public AirPlugSmartOn smart_on_info;
	public boolean smart_off_enable;
	public int off_minute;				//min before input off time, un-limited if 0;
	public AirPlugSmartOff smart_off_info;
	public int on_minute;				
	public boolean on_effect;			//if there was a on timer effect at next two hours
	public boolean off_effect;			//if there was a off timer effect at next two hours
	public Line24Hour room_temp_line;	//底层返回浮点值4倍的值，最大值127.75， 最小值 0
	public Line24Hour humi_line;		//fan 百分比
	/**
	 * Watts. getCurPower falls back to this times 1000 only when cur_milli_power is 0.
	 */
	public int cur_power;
	
	public AirPlugKeyStat key_stat;
	public boolean is_key_info_stat_valid;		//if this info is valid , the follow variable was support;
	public AirPlugMatchCodeInfo[] code_infos;	//stop match time should set 0
	public byte child_lock_value;
	public int room_temp;
	public short env_room_temp_low;
	public short env_room_temp_high;
	public short env_temp_ajust_value;
	public int led_color_on;
	public int led_color_off;
	public short elec_ajust_value;
	public boolean air_led_on_off;
	public WkParamAdjust ajust_info;
	/**
	 * Device handle passed by every instance method here that takes no handle argument of its own.
	 */
	public int handle;
	public int air_led_smart_on_off;
	
	public String requested_share_code;
	public ShareInfo share_info;
	public byte temp_humidity;
	/**
	 * Dereferenced without a null check by getElecValueByMonth, get_price and get_time_str, so it
	 * must be set before any of them runs.
	 */
	public ElecStatInfo elec_stat_info;
	/**
	 * Used only while is_info_valid is true; otherwise getElecDaysInfo returns null and
	 * gotoElecMonthPage does nothing. Whenever it is non-null, refreshElecInfo also makes an extra
	 * CLib call.
	 */
	public ElecDaysStatInfo elec_days_info;
	public ElectItemInfo last_on_elec;
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public AirPlugMsgConfig msg_config;
	public AcTempCurve[] tempCurve;
	/**
	 * Learned keys searched by findKeyInfoById. isKeysNumOutOffLimit compares their count with
	 * MAX_LEARN_KEY_NUM.
	 */
	public AirPlugNoScreenKeyInfo[] keys;
	public AcTempCtrl tempCtrl;
	/**
	 * Returned by getTimers and getPeriodTimers whenever isPeriodTimer is true, in place of
	 * timers.
	 */
	public AirplugPeriodTimer[] period_timers;  //new period timer use this
	public AirPlugSmartSleep smart_sleep_info;
	public boolean smart_sleep_enable;
	public byte current_pan_type;
	/**
	 * Milliwatts. When non-zero it takes precedence over cur_power in getCurPower.
	 */
	public int cur_milli_power;

	public boolean is_support_child_lock;
	public boolean is_support_temp_ac_ctrl;
	/**
	 * One of the two flags isPeriodTimer checks. The ext flag below also picks the ext edit page
	 * and is handed to each new AirplugPeriodTimer.
	 */
	public boolean is_support_period_timer;
	public boolean is_support_temp_curve;
	public boolean is_support_key_learn;
	public boolean is_support_param_ajust;
	public boolean is_support_switch_pan;
	public boolean is_support_msg_config;
	public boolean is_support_elec_stat;
	public boolean is_support_led_color;
	public boolean is_support_learn_snapshort;
	public boolean is_support_room_temp_ajust;
	public boolean is_support_elec_ajust;
	public ShortcutPower shortcuts_onoff;	//shortcuts_onoff == null temply 
	public boolean is_support_public_shortcuts_onoff;
	public boolean is_support_peroid_ext_timer;
	
	public final static byte AIR_LED_DEFAULT_COLOR = 0;
	public final static byte AIR_LED_RED_COLOR = 1;
	public final static byte AIR_LED_GREEN_COLOR = 2;
	public final static byte AIR_LED_BLUE_COLOR = 3;
	public final static byte AIR_LED_YELLOW_COLOR = 4;
	public final static byte AIR_LED_PURPLE_COLOR = 5;
	public final static byte AIR_LED_LIGHT_BLUE_COLOR = 6;
	public final static byte AIR_LED_WHITE_COLOR = 7;
	
    /**
     * Values matched by modeToString. Any mode outside 0 to 4 falls back to the auto text there.
     */
    final public static byte CL_AC_MODE_AUTO = 0;
    final public static byte CL_AC_MODE_COLD = 1;
    final public static byte CL_AC_MODE_AREFACTION = 2;
    final public static byte CL_AC_MODE_WIND = 3;
    final public static byte CL_AC_MODE_HOT = 4;

    /**
     * speedToString matches wind values 0 to 3 in this same order: auto, high, middle, low.
     */
    final public static byte CL_AC_WIND_AUTO = 0;
    final public static byte CL_AC_WIND_HIGH = 1;
    final public static byte CL_AC_WIND_MIDD = 2;
    final public static byte CL_AC_WIND_LOW = 3;

    final public static byte CL_AC_DIR_AUTO = 0;
    final public static byte CL_AC_DIR_1 = 1;
    final public static byte CL_AC_DIR_2 = 2;

    final public static byte CL_AC_DIR_3 = 3;

    final public static byte CHILD_LOCK_NONE = 0;
    final public static byte CHILD_LOCK_ALL = 1;
    final public static byte CHILD_LOCK_NO_ONOFF = 2;	//childe_mode_hide
    
    public static final byte AC_KEY_ID_UN_KNOWN = (byte) 0; /** < unknown key type ，can class key */
    public static final byte AC_KEY_ID_POWER = (byte) 1; /** < power key */
    public static final byte AC_KEY_ID_TEMP_ADD = (byte) 2; /** < temperature increase key */
    public static final byte AC_KEY_ID_TEMP_DEC = (byte) 3; /** < temperature decrease key */
    public static final byte AC_KEY_ID_FAN_ADD = (byte) 4; /** < wind increase key */
    public static final byte AC_KEY_ID_FAN_DEC = (byte) 5; /** < wind decrease key */
    public static final byte AC_KEY_ID_MODE_COLD = 6; /** < mode ：cool key */
    public static final byte AC_KEY_ID_MODE_HOT = 7; /** < mode ：hot key */
    public static final byte AC_KEY_ID_MODE_FAN = 8; /** < mode ：wind key */
    public static final byte AC_KEY_ID_MODE_ENERGY_SAVE = 9; /** < mode ：energy saving key */

    public static final byte AC_KEY_ID_SAUDI_OFF = 1;
    public static final byte AC_KEY_ID_SAUDI_ON = 2;

    final public static byte AC_PAN_WINDOW = 1;		//warning:这里不能改
    final public static byte AC_PAN_COUND_LEARN = 2;
    final public static byte AC_PAN_CLOUD = 0;     	//!< 云控
   
    public final static byte INTELL_TEMP_DEFALT_MIN = 23;
    public final static byte INTELL_TEMP_DEFALT_MAX = 26;
    public final static int INTELL_TEMP_TIME_DEFAUL_START = 9;
    public final static int INTELL_TEMP_TIME_DEFAULT_END = 18;
    public final static int INTELL_TEMP_TIME_MIN = 0;
    public final static int INTELL_TEMP_TIME_MAX = 23;
    public final static int INTELL_TEMP_WEEK_DEFAULT = 0x3e;
    public final static int INTELL_TEMP_HEAT = 1;
    public final static int INTELL_TEMP_COOL = 0;

    /**
     * Bit flags built by shifting: FLAG_SHOTCUT is 0x10 and FLAG_LEARN_CODE is 0x20|0x01 = 0x21.
     * The success variant below adds bit 3, giving 0x29.
     */
    public final static byte FLAG_SHOTCUT = (byte)(1<<4);
    public final static byte FLAG_LEARN_CODE = (byte)(1<<5 | 1);  		//data[1] < 6:0 is keyinfo , 1 is learn code
    															// 7 = 1, send to app channel, just notify it do action, 
    															// 7 = 0, send to configer channel, used for keep currunt device correct
    public final static byte FLAG_LEARN_SUCCESS_CODE = (byte)(1<<5 | 1<<3 | 1);
				          																		
    public final static byte ELECTRIC_TOTAL_INT = 0;				// 总带点量整数部分		
    public final static byte ELECTRIC_TOTAL_DECI = 1;				// 总带点量小数部分				
    public final static byte ELECTRIC_TOTAL = 2;
    public final static byte ELECTRIC_PEAK = 3;						// 峰值
    public final static byte ELECTRIC_VALLEY = 4;					// 谷值电量
    
    //--------------清楚电量接口-----------
	public static final int ELEC_CLEAR_PERIOD = 0; /**< 清除当期电量 */
	public static final int ELEC_CLEAR_LAST_ON = 1; /**< 清除上次开机电量 */
	public static final int ELEC_CLEAR_TOTAL = 2; /**< 清除总电量 */
	public static final int ELEC_CLEAR_ALL_ELEC = 3;

	/**
	 * All event codes fall between SAE_BEGIN 1200 and SAE_END 1299. Successes run from 1201 and
	 * failures from 1250. The code-match download and notify codes at 1287 and above also lie
	 * inside that range.
	 */
	public static final short SAE_BEGIN = (1200);
	public static final short SAE_INFO_MODIFY = (1201);
	public static final short SAE_AIR_CTRL_OK = (1202);					// 空调控制成功
	public static final short SAE_MODIFY_TIMER_OK = (1203);				// 定时器设置成功
	public static final short SAE_MODIFY_PRICE_OK = (1204);				// 修改电价成功
	public static final short SAE_MODIFY_PERIOD_OK = (1205);			// 时间段修改成功
	public static final short SAE_CTRL_LED_OK = (1206);					// 用户控制电源灯成功
	public static final short SAE_DEL_TIMER_OK = (1207);				// 删除一个定时器
	public static final short SAE_SMART_CTRL_OK = (1208);

	public static final short SAE_CODE_MATCH_DEV_READY_OK = (1209);		// 告诉手机可以开始配对
	public static final short SAE_CODE_MATCH_DEV_RECV_CODE = (1210);	// 已经收到红外码了， 计算对应的码库
	public static final short SAE_CODE_MATCH_STAT_MODIFY = (1211);		// 代表所有状态变化
	public static final short SAE_CODE_MATCH_STOP_OK = (1212);			// 停止配对成功
	public static final short SAE_CODE_MATCH_OK = (1213);
	public static final short SAE_SET_NICK_NAME_OK = (1214);			// 设置昵称
	public static final short SAE_DEV_POWER_NOTIFY = (1215);
	public static final short SAE_CRT_LED_COLOR_OK = (1216);			// 设置LED颜色成功

	public static final short SAE_AIR_CTRL_FAILED = (1251);				// 空调控制失败
	public static final short SAE_MODIFY_TIMER_FAILED = (1250);
	public static final short SAE_MODIFY_PRICE_FAILED = (1252);			// 修改电价
	public static final short SAE_MODIFY_PERIOD_FAILED = (1253);		// 时间段修改失败
	public static final short SAE_CTRL_LED_FAILED = (1254);				// 用户控制电源灯失败
	public static final short SAE_DEL_TIMER_FAILED = (1255);			// 删除失败
	public static final short SAE_SMART_CTRL_FAILED = (1256);

	public static final short SAE_CODE_MATCH_START_FAILED = (1257);		// 开始学习失败
	public static final short SAE_CODE_MATCH_STOP_FAILED = (1258);
	public static final short SAE_CODE_MATCH_FAILED = (1259);			// 学习失败 结束
	public static final short SAE_SET_NICK_NAME_FAILED = (1260);		// 设置昵称失败
	public static final short SAE_AIR_CTRL_NOT_MATCH = (1261);			// 遥控码未匹配
	public static final short SAE_CTRL_LED_COLOR_FAILED = (1262);		// 设置LED失败

	public static final short SAE_END = (1299);

	public static final short SAE_CODE_MATCH_START_DOWNLOAD_CODE = (1287);// 手机收到遥控码，通知设备进入学习阶段，然后下载遥控码
	public static final short SAE_CODE_MATCH_START_NOTIFY_DEV = (1288);	// 手机下载完code 通知设备
	public static final short SAE_CODE_MATCH_START_RECV_IR_CODE = (1290);


//*################################################################
//  ###########    REFRESH model   ################
//*################################################################
	
	public int AcRefreshKeyInfo()
	{
		// Returns the CLib result code directly. No field of this object is read or written here,
		// nor in the two refresh methods that follow.
		return CLib.ClAcRefreshKeyInfo(handle);
	}
	
	public int RefreshAirPlugTimer()
	{
		return CLib.ClRefreshAirPlugTimer(handle);
	}
	
	public int RefreshAirPlugElecInfo()
	{
		return CLib.ClRefreshElecInfo(handle);
	}
	
	public int SetFanStat(byte on)
	{
		// Passes the byte through unchanged. The boolean overload below maps true to 1 and false
		// to 0 before making the same call.
		return CLib.ClSaSetFanStat(handle, on);
	}
	
	public int SetFanStat(boolean on)
	{
	    byte sw = on ? (byte) 1 : (byte) 0;
		return CLib.ClSaSetFanStat(handle, sw);
	}
	
	public int refresh24TempHourLine()
	{
		return CLib.ClRefresh24HourLine(handle, (byte) 0);
	}
	
	public int refresh24HumHourLine()
	{
		return CLib.ClRefresh24HourLine(handle, (byte) 0);
	}

	public int SetFanSpeedOpposite(boolean opp) 
	{
		return CLib.ClSaSetFanSpeedOpposite(handle, opp);
	}
	
	public int SaAirResetMatchCode(int code)
	{
		return CLib.ClSaAirRestIrCodeId(handle, code);
	}

	public int SetChildLockStat(byte lock_type)
	{
		return CLib.ClSaSetChildLockStat(handle, lock_type);
	}
	
	
	// For a group only the commands are sent; the return code stays 0
	public int SaAirCtrlPower(Context ctx, boolean sw)
	{
		int rc = 0;
		// Branch on the group array. When it is empty, only this device gets the command.
		// Otherwise every group handle gets it, and handle itself is addressed only if it appears
		// in the array.
		if(MyUtils.isArrayEmpty(groupHandle))
		{
			 rc = CLib.ClSaAirCtrlPower(handle, sw);
		}
		else 
		{
			for(int itor:groupHandle)
			{
				// The result of each member call is dropped, so one failing member does not stop
				// the loop.
				CLib.ClSaAirCtrlPower(itor, sw);
			}
		}
		return rc;
	}

	@Deprecated
	public int SaAirCtrlLedPower(boolean sw)
	{
		// Maps true to 1 and false to 0. The int overload below also passes other values, such as
		// AIRPLUG_LED_SMART (2).
		int led_sw = sw ? 1 : 0;
		return CLib.ClSaAirCtrlLedPower(handle, led_sw);
	}
	
	public int SaAirCtrlLedPower(int led_sw)
	{
		return CLib.ClSaAirCtrlLedPower(handle, led_sw);
	}
	
	public int SaAirCtrlMode(Context ctx ,byte mode)
	{
		int rc = 0;
		// Same group rule as SaAirCtrlPower: each member gets the mode, and the result stays 0 in
		// group mode.
		if(MyUtils.isArrayEmpty(groupHandle))
			rc = CLib.ClSaAirCtrlMode(handle, mode);
		else 
		{
			for(int itor:groupHandle)
				CLib.ClSaAirCtrlMode(itor, mode);
		}	
		return rc;
	}
	
	public int AcDeleteKey(byte key_id)
	{
		return CLib.ClAcDeleteKey(handle, key_id);
	}
	
	public int SaAirCtrlTemp(Context ctx ,byte temp)
	{
		// Unlike power, mode, wind and direction, temperature is sent only to handle even when
		// groupHandle is set. ctx is not used.
		return CLib.ClSaAirCtrlTemp(handle, temp);
	}
	
	public int SaAirCtrlWind(Context ctx ,byte wind)
	{
		int rc = 0;
		// Same group pattern as mode: a single-device result, or 0 after broadcasting to the
		// group.
		if(MyUtils.isArrayEmpty(groupHandle))
			rc = CLib.ClSaAirCtrlWind(handle, wind);
		else 
		{
			for(int itor:groupHandle)
				CLib.ClSaAirCtrlWind(itor, wind);
		}	
		return rc;
	}
	
	public int SaAirCtrlWindDirect(Context ctx ,byte direct)
	{
		int rc = 0;
		// Same group pattern as wind, here for the direction value.
		if(MyUtils.isArrayEmpty(groupHandle))
			rc = CLib.ClSaAirCtrlWindDirect(handle, direct);
		else 
		{
			for(int itor:groupHandle)
				CLib.ClSaAirCtrlWindDirect(itor, direct);
		}	
		return rc;
	}

	public CodeMatchState GetCodeMatchState()
	{
		return CLib.ClGetCodeMatchState(handle);
	}
	
	/**
	 * auto_stop and code_id go to CLib as given. GetCodeMatchState reads the match progress and
	 * StopCodeMatch ends the match.
	 */
	public int StartCodeMatch(boolean auto_stop, int code_id)
	{
		return CLib.ClStartCodeMatch(handle, auto_stop, code_id);
	}
	
	public int StopCodeMatch()
	{
		return CLib.ClStopCodeMatch(handle);
	}
	
	public int SaAirDeleteTimer(byte timer_id)
	{
		return CLib.ClSaAirDeleteTimer(handle, timer_id);
	}
	
	/**
	 * The whole timer object is handed to CLib, whereas SaAirDeleteTimer identifies a timer only
	 * by its byte id.
	 */
	public int SaAirModifyTimer(AirplugTimer timer)
	{
		return  CLib.ClSaAirModifyTimer(handle, timer);
	}
	
	public int ModifyMatchOnoffStatus(boolean is_open)
	{
		return CLib.ClAcModifyMatchOnoffStatus(handle, is_open);
	}

	/**
	 * Static, so the caller supplies the handle and the instance handle field is not used.
	 */
	public static int AcCtrTempCurve(int handle, AcTempCurve cur)
	{
		return CLib.ClAcModifyTempCurve(handle, cur);
	}
	
	public int AcCtrKey(byte key_id)
	{
		return CLib.ClAcCtrKey(handle, key_id);
	}
	
	public int SaAirSetLedColor(int part_id, int color)
	{
		return CLib.ClSaAirSetLedColor(handle, part_id, color);
	}
	
	public int SaAirSetNormalPrice(int price)
	{
		return CLib.ClSaAirSetNormalPrice(handle, price);
	}
	
	public int SaAirSetPeakPrice(int price)
	{
		return CLib.ClSaAirSetPeakPrice(handle, price);
	}
	
	/**
	 * begin_min and last are shorts in minutes. setPeakTime and setValleyTime below narrow their
	 * int arguments to these shorts.
	 */
	public int SaAirSetPeakTime(short begin_min, short last)
	{
		return CLib.ClSaAirSetPeakTime(handle, begin_min, last);
	}
	
	public int SaAirSetValleyPrice(int price)
	{
		return CLib.ClSaAirSetValleyPrice(handle, price);
	}
	
	public int SaAirSetValleyTime(short begin_min, short last)
	{
		return CLib.ClSaAirSetValleyTime(handle, begin_min, last);
	}
	
	public int SaAirSetSmartPowerON(boolean open)
	{
		return CLib.ClSaAirSetSmartPowerON(handle, open);
	}
	
	public int SaAirSetSmartPowerONDetail(AirPlugSmartOn info)
	{
		return CLib.ClSaAirSetSmartOnDetail(handle, info);
	}
	
	public int SaAirSetSmartPowerOFF(boolean open)
	{
		return CLib.ClSaAirSetSmartPowerOFF(handle, open);
	}
	
	public int SaAirSetSmartPowerOFFDetail(AirPlugSmartOff info)
	{
		return CLib.ClSaAirSetSmartPowerOFFDetail(handle, info);
	}
	
	public int SaAirSetSmartSleep(boolean open)
	{
		return CLib.ClSaAirSetSmartSleep(handle, open);
	}
	
	public int SaAirSetSmartSleepDetail(AirPlugSmartSleep info)
	{
		return CLib.ClSaAirSetSmartSleepDetail(handle, info);
	}
	
	/**
	 * 设置设备类型
	 * 
	 * @param panel_type
	 *            panel_type:enum {0:OEM(Cloud control), 1: window_pan ,2:
	 *            counld_learn_pan(云学习类型),}
	 */
	public int AcSetPanelType(byte panel_type)
	{
		return CLib.ClAcSetPanelType(handle, panel_type);
	}
	
	public int AcSetKeyInfo(String key_name, byte key_id)
	{
	    // The argument order differs from the method's own: CLib receives key_id before key_name.
	    return CLib.ClAcSetKeyInfo(handle, key_id, key_name);
	}
	
	public int AcStartLearnKey(byte key_id)
	{
		return CLib.ClAcStartLearnKey(handle, key_id);
	}
	
	public int AcStopLearnKey(byte key_id)
	{
		return CLib.ClAcStopLearnKey(handle, key_id);
	}

	@Override
	public int refreshTimer(int handle) {
		// Always returns 0 without calling CLib. RefreshAirPlugTimer is the method here that
		// actually asks CLib for timer data.
		return 0;
	}
	
	@Override
	public DevTimer generateTimer() {
		// Either period flag yields an AirplugPeriodTimer; otherwise a plain AirplugTimer. This
		// matches the array type that getTimers returns.
		if(isPeriodTimer())
			return new AirplugPeriodTimer();
		else 
			return new AirplugTimer();
	}
	
	@Override
	public PeriodTimer generatePeriodTimer() {
		
		// Returns null when neither period flag is set, so callers must check the result. The
		// timer is built from Calendar.getInstance(), the ext flag and this device.
		if(isPeriodTimer())
			return new AirplugPeriodTimer(Calendar.getInstance(), is_support_peroid_ext_timer, this);
		else 
			return null;
	}
	
	@Override
	public boolean isLedTimer() {
		return false;
	}
	
	@Override
	public boolean isPeriodTimer() {
		// True if either flag is set. generateTimer, generatePeriodTimer, getTimers,
		// getPeriodTimers and gotoTimerEditPage all branch on it.
		return is_support_period_timer || is_support_peroid_ext_timer;
	}

    @Override
    public int clearElecInfo(int handle, int type) {
        return CLib.ClElecClear(handle, type);
    }

    @Override
    public ElecDaysStatInfo getElecDaysInfo() {
        // Returns null both when the day data is unset and when it is not yet valid, so callers
        // cannot tell those two cases apart.
        if(elec_days_info ==  null || !elec_days_info.is_info_valid)
            return null;
        return elec_days_info;
    }

    /**
     * Passes type 0, the value of ELEC_CLEAR_PERIOD, for this device's own handle. clearElecInfo
     * instead takes both the handle and the type from its caller.
     */
    public int ElecClear()
    {
        return CLib.ClElecClear(handle, 0);
    }

    /**
     * For example, cur_milli_power 0 with cur_power 15 gives 15000, while cur_milli_power 1234
     * gives 1234 whatever cur_power holds.
     */
    @Override
    public int getCurPower() {
        // milli power when present, otherwise watts converted to milliwatts
        return cur_milli_power != 0 ? cur_milli_power : cur_power * 1000;
    }

    @Override
    public ElecStatInfo getElecStatInfo() {
        return elec_stat_info;
    }

    @Override
    public ElectItemInfo getPeriodElec() {
        return period_elec;
    }

    @Override
    public ElectItemInfo getLastOnElec() {
        return last_on_elec;
    }

    @Override
    public ElectItemInfo getTotalElec() {
        return total_elec;
    }

    /**
     * index 1 picks month_peak, 2 picks month_valley, and any other value picks month_normal.
     * Months above 12 return 0 without touching elec_stat_info. Smaller values, negatives
     * included, index the arrays directly, so callers must pass a month the arrays hold.
     */
    @Override
    public int getElecValueByMonth(int index, int month) {
        if(month > 12)
            return 0;
        else
        {
            if(index == 1)
                return elec_stat_info.month_peak[month];
            else if(index == 2)
                return elec_stat_info.month_valley[month];
            else
                return elec_stat_info.month_normal[month];
        }
    }


    @Override
    public void gotoElecMonthPage(Activity ac, int handle, int year, int month) {
        // elec_days_info may still be unset, as in getElecDaysInfo.
        if(elec_days_info == null || !elec_days_info.is_info_valid)
            return;
        // The extras keys handle, month and year are what JnbInterElecMonthActivity receives. The
        // handle passed in is used, not the field.
        Intent intent = new Intent();
        Bundle data = new Bundle();

        data.putInt("handle", handle);
        data.putInt("month", month);
        data.putInt("year", year);
        intent.putExtras(data);

        intent.setClass(ac, JnbInterElecMonthActivity.class);
        ac.startActivity(intent);
    }

    @Override
    public PeriodTimer[] getPeriodTimers() {
        // These two methods follow isPeriodTimer, so either period flag selects period_timers.
        return isPeriodTimer() ? period_timers : null;
    }

    /**
     * Both timer kinds are DevTimer, so a single accessor serves both cases, following the same
     * flag test as getPeriodTimers.
     */
    @Override
    public DevTimer[] getTimers() {
        return isPeriodTimer() ?period_timers : timers ;
    }

    @Override
    public void gotoTimerEditPage(Activity h, int hd, int id, int style) {
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putInt("handle", hd);
        data.putInt("id", id);
        data.putInt("style", style);
        intent.putExtras(data);

        // The ext flag is tested first, so a device with both flags opens the ext edit page.
        // Period-only devices open PeriodTimerEditActivity, and devices with neither flag open
        // SmartSocketAddTimerActivity.
        if(is_support_peroid_ext_timer)
            intent.setClass(h, AirPlugPeriodExtTimerEditActivity.class);
        else if(isPeriodTimer())
            intent.setClass(h, PeriodTimerEditActivity.class);
        else
        	intent.setClass(h, SmartSocketAddTimerActivity.class);

        // Request code 0xFF (255) is the value the calling activity receives back in
        // onActivityResult.
        h.startActivityForResult(intent, 0xFF);
    }

    @Override
    public int[] getSupportTimerSytle() {
        // Reports styles 0 and 1 as a fixed pair, whatever the device flags are.
        int[] types = new int[2];
        types[0] = 0;
        types[1] = 1;
        return  types;
    }

    @Override
    public String getTimerNextAction(Context ctx, DevInfo dev_info) {
        // A null dev_info yields an empty string; past this check dev_info is not read.
        if(dev_info == null)
            return "";

        StringBuffer sb = new StringBuffer();
        String time_str = null;
        String day_str = null;
        String action = null;

        // Shows only the action opposite the current state. It shows the next off time while the
        // plug is on and off_effect holds, the next on time while it is off and on_effect holds,
        // and an empty string otherwise. For example, on with off_effect, next_off_day 1 and 22:05
        // gives the tomorrow text, a space, 22:05, a space and the power-off text.
        if(onoff && off_effect)
        {
            time_str = String.format("%02d:%02d", next_off_hour, next_off_min);
            // A day of 0 adds nothing, which leaves a leading space in the result. Day 1 is
            // tomorrow, day 7 is 7 followed by the days-later text, and any other value goes to
            // TimeUtils.getWeekDay.
            day_str = next_off_day == 0 ? "" :
                    (next_off_day == 1 ? ctx.getString(R.string.e_plug_task_tomorrow) :
                            (next_off_day == 7 ? "7"+ctx.getString(R.string.e_plug_task_day_later)
                                    : TimeUtils.getWeekDay(ctx, next_off_day)));
            action = ctx.getString(R.string.timer_poweroff);
        }
        else if(!onoff && on_effect)
        {
            time_str = String.format("%02d:%02d", next_on_hour, next_on_min);
            day_str = next_on_day == 0 ? "" :
                    (next_on_day == 1 ? ctx.getString(R.string.e_plug_task_tomorrow) :
                            (next_on_day == 7 ? "7"+ctx.getString(R.string.e_plug_task_day_later)
                                    : TimeUtils.getWeekDay(ctx, next_on_day)));
            action = ctx.getString(R.string.timer_poweron);
        }
        else
            return "";

        sb.append(day_str).append(" ").append(time_str).append(" ").append(action);

        return sb.toString();
    }

    public static String modeToString(@NonNull Context ctx, int mode)
    {
        // Starts from the auto text, so an unknown mode still returns a readable string.
        int resId = R.string.airplug_alarm_auto;
        switch (mode)
        {
            case CL_AC_MODE_AUTO:
                resId = R.string.airplug_alarm_auto; 
                break;
            case CL_AC_MODE_COLD:
                resId = R.string.airplug_alarm_cold;
                break;
            case CL_AC_MODE_AREFACTION:
                resId = R.string.airplug_alarm_hum;
                break;
            case CL_AC_MODE_WIND:
                resId = R.string.airplug_alarm_wind;
                break;
            case CL_AC_MODE_HOT:
                resId = R.string.airplug_alarm_hot;
                break;
        }

        return ctx.getString(resId);
    }

    public @NonNull String modeToString(@NonNull Context ctx)
    {
        return modeToString(ctx, mode);
    }
    
    public @NonNull String tempToString(@NonNull Context ctx)
    {
    	// Both the displayed value and the unit text come from MyUtils, so any formatting of temp
    	// is done there.
    	return MyUtils.getDisplayTemp(ctx, temp)+MyUtils.getTempUintString(ctx);
    }
    
    public @NonNull String speedToString(@NonNull Context ctx)
    {
        // As in modeToString, the auto text is the fallback for any wind value outside 0 to 3.
        int resId = R.string.appli_fan_gear_center_auto;
        switch (wind)
        {
            case 0:
                resId = R.string.appli_fan_gear_center_auto;
                break;
            case 1:
                resId = R.string.appli_fan_gear_center_hi ;
                break;
            case 2:
                resId = R.string.appli_fan_gear_center_mid ;
                break;
            case 3:
                resId = R.string.appli_fan_gear_center_low ;
                break;
        }

        return ctx.getString(resId);
    }

    public @NonNull String powerToString(@NonNull Context ctx)
    {
        int resId = R.string.plug_power_on;
        if(onoff) 
            resId = R.string.plug_power_on;
        else 
            resId = R.string.plug_rest;
        
        return ctx.getString(resId);
    }
    
    public @NonNull String fanToString(@NonNull Context ctx)
    {
        int resId = R.string.wukong_fan_auto;
        // Only wind_direct 0 shows the auto text; every other direction value, 1 to 3 included,
        // shows the off text.
        if(wind_direct == 0) 
            resId = R.string.wukong_fan_auto;
        else 
            resId = R.string.wukong_fan_off;
        
        return ctx.getString(resId);
    }


    /**
     * year indexes month_peak and month_valley, and out-of-range values return 0. which selects
     * the output: 0 gives the whole part of the total cost, 1 the remainder below 100, 2 the total
     * divided by 100 as a fraction, 3 peak only, 4 valley only, and anything else 0.
     */
    public float get_price(int year, int which) {
        if(year < 0 || year >= elec_stat_info.month_peak.length)
            return 0;
        float pri = 0;
        // Integer division drops the last two digits before any price is applied; for example,
        // 2599 becomes 25.
        int peak = elec_stat_info.month_peak[year]/100;
        int valley = elec_stat_info.month_valley[year]/100;
        // Worked case: peak 2500 becomes 25, and with peak_price 12 gives 25*12/10 = 30. Valley
        // 1000 becomes 10, and with valley_price 5 gives 5. The total of 35 then yields 0 for
        // which 0, 35 for which 1 and 0.35 for which 2.
        int p = peak * elec_stat_info.peak_price/10;
        int v = valley * elec_stat_info.valley_price/10;
        // Cases 0 and 1 divide integers before widening to float, so they return whole numbers.
        // Cases 2 to 4 divide by 100.0f and keep the fraction.
        if(which == 0)
            pri = (p+v)/100;
        else if(which == 1)
            pri = (p+v)%100;
        else if(which == 2)
            pri = (p+v)/100.0f;
        else if(which == 3)
            pri = p/100.0f;
        else if(which == 4)
            pri = v/100.0f;
        return pri;
    }

    @Override
    public int setPeakPrice(int hd, int price) {
        return CLib.ClSaAirSetPeakPrice(hd, price);
    }

    /**
     * true reads peak_time and false reads valley_time. Hours wrap once past 24 and minutes are
     * zero-padded, but hours are not. For example, begin 1380 with length 120 gives 23:00~1:00.
     */
    public String get_time_str(boolean type)
    {
        int start =0;
        int last = 0;
        if(type)
        {
            start = elec_stat_info.peak_time.begin_minute;
            last = elec_stat_info.peak_time.last_minute;
        }
        else
        {
            start = elec_stat_info.valley_time.begin_minute;
            last = elec_stat_info.valley_time.last_minute;
        }

        int start_h = start/60;
        int start_m = start%60;

        int end_h = (start+last)/60;
        int end_m = (start+last)%60;
        String start_ms = ""+start_m;
        String end_ms = ""+end_m;

        if(end_h >= 24)
            end_h = end_h-24;
        if(start_h >= 24)
            start_h = start_h-24;

        return (start_h+":"+(start_m<10?("0"+start_m):(start_ms))+
                "~"+end_h+":"+(end_m<10?("0"+end_m):(end_ms)));
    }


    @Override
    public int setPeakTime(int hd, int begin_min, int last) {
        // Casting to short keeps values up to 32767 intact; larger ints wrap.
        return CLib.ClSaAirSetPeakTime(hd, (short) begin_min, (short) last);
    }

    @Override
    public int setValleyPrice(int hd, int price) {
        return CLib.ClSaAirSetValleyPrice(hd, price);
    }

    @Override
    public int setValleyTime(int hd, int begin_min, int last) {
        return CLib.ClSaAirSetValleyTime(hd, (short) begin_min, (short) last);
    }

    @Override
    public int setFlatPrice(int hd, int price) {
        return CLib.ClSaAirSetNormalPrice(hd, price);
    }

    @Override
    public int refreshElecInfo(int handle) {
        // When day statistics exist, ClCommUdpRefreshElecInfo is called first. Only the result of
        // the second call is returned.
        if (elec_days_info != null) {
            CLib.ClCommUdpRefreshElecInfo(handle);
        }
        return CLib.ClRefreshElecInfo(handle);
    }

    /**
     * STB info is taken first, and TV info replaces it when its d_id also matches, so a TV match
     * wins. Keys are compared by name with equals, entries with a null name are skipped, and the
     * first hit is returned.
     */
    public RcUserKeyInfo findUserKey(int d_id, String name)
    {
        RcInfo tmp = priv_rc.stb_info != null && priv_rc.stb_info.d_id ==d_id ? priv_rc.stb_info : null;
        if(priv_rc.tv_info != null && priv_rc.tv_info.d_id == d_id)
            tmp = priv_rc.tv_info;
        if(tmp == null || tmp.uk == null)
            return null;
        for(int i=0; i<tmp.uk.length; i++)
        {
            if(tmp.uk[i].name != null && tmp.uk[i].name.equals(name))
                return tmp.uk[i];
        }
        return null;
    }
    /**
     * Same source choice as findUserKey, but it searches the fixed keys by key_id and returns the
     * first match.
     */
    public RcFixedKeyInfo findFixKey(int d_id, byte id)
    {
        RcInfo tmp = priv_rc.stb_info != null && priv_rc.stb_info.d_id ==d_id ? priv_rc.stb_info : null;
        if(priv_rc.tv_info != null && priv_rc.tv_info.d_id == d_id)
            tmp = priv_rc.tv_info;
        if(tmp == null || tmp.fk == null)
            return null;
        for(int i=0; i<tmp.fk.length; i++)
        {
            if(tmp.fk[i].key_id == id)
                return tmp.fk[i];
        }
        return null;
    }
    
    /**
     * Overload that matches user keys by key_id instead of by name, with the same STB-then-TV
     * choice.
     */
    public RcUserKeyInfo findUserKey(int d_id, byte id)
    {
        RcInfo tmp = priv_rc.stb_info != null && priv_rc.stb_info.d_id ==d_id ? priv_rc.stb_info : null;
        if(priv_rc.tv_info != null && priv_rc.tv_info.d_id == d_id)
            tmp = priv_rc.tv_info;
        if(tmp == null || tmp.uk == null)
            return null;
        for(int i=0; i<tmp.uk.length; i++)
        {
            if(tmp.uk[i].key_id == id)
                return tmp.uk[i];
        }
        return null;
    }

	/**
	 * Linear scan that returns the first entry whose key_id equals id. It returns null when keys
	 * is unset or nothing matches.
	 */
	public @Nullable AirPlugNoScreenKeyInfo findKeyInfoById(int id) 
	{
		if(keys == null)
			return null;
		
		for(AirPlugNoScreenKeyInfo key_info: keys)
		{
			if(key_info.key_id == id)
				return key_info;
		}
		
		return null;
	}
	
	/**
	 * Equality covers only onoff, temp, mode, wind and wind_direct, so two different devices in
	 * the same state compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null)
			return false;
		if(!(o instanceof AirPlug))
			return false;
		AirPlug dev = (AirPlug) o;
		if(this == dev)
			return true;
		
		return onoff == dev.onoff &&
			   temp == dev.temp &&
			   mode == dev.mode &&
			   wind == dev.wind &&
			   wind_direct == dev.wind_direct;
	}
	
	/**
	 * True at 20 keys or more, the point where the count reaches MAX_LEARN_KEY_NUM.
	 */
	public boolean isKeysNumOutOffLimit() {
		return keys != null && keys.length >= MAX_LEARN_KEY_NUM;
	}
	
	/**
	 * 代表是否有温湿度或者风机曲线的支持
	 */
	public boolean isSupportLine24Hour() {
		// && binds tighter than ||, so either line being non-null and valid is enough.
		return (room_temp_line !=null) && room_temp_line.is_valid
				|| (humi_line != null) && humi_line.is_valid;
	}

	@Deprecated
	public boolean isNotMatched() {
		// A code id of 0 counts as no matched remote code.
		return current_code_id == 0;
	}
	
	public void setGroupHandle(int[] handles)
	{
		// Stores the array reference as given. An array that isArrayEmpty reports empty puts the
		// group-capable controls back into single-device mode.
		groupHandle = handles;
	}
	
	/**
	 * Like AcCtrTempCurve, this uses the handle argument rather than the handle field.
	 */
	public int setTempCtrl(int handle, AcTempCtrl ctrl) {
		return CLib.ClAcSetTempCtrl(handle, ctrl);
	}

}
