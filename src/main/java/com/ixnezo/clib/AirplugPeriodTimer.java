/*
 * Describes one repeating air-conditioner timer and sends it to the native library. Two layouts
 * share the object: when ext_data_type is 2 the UI edits separate on and off times, and modify
 * folds them into the inherited hour, minute, duration and onoff fields before sending; otherwise
 * the inherited fields go out unchanged through the older calls. INVALID_HOUR and INVALID_MINUTE
 * mark a time as unset, and a mode or temp of -1 marks a simple timer that only switches power.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AirplugPeriodTimer extends PeriodTimer
{
	/**
	 * Hours run 0..23 and minutes 0..59, so these out-of-range values can serve as the unset
	 * marker for the four extended time fields.
	 */
	public static final int INVALID_MINUTE = 60; //无效的分钟数
	public static final int INVALID_HOUR = 24; //无效的小时数

	public boolean onOff; // 开关机 0 -- 关机 1 -- 开机

	public byte mode; //模式 1 -- 制冷 2 -- 制湿 3 -- 送风 4 -- 制热 0 -- 自动

	public byte temp; // 设置温度 16-30 摄氏度

	public byte fan_speed; // 风速

	public byte fan_dir; // 风向

	public byte key_id;

	// 扩展属性字段
	public int onHour = INVALID_HOUR;
	
	public int onMinutes = INVALID_MINUTE;
	
	public int offHour = INVALID_HOUR;
	
	public int offMinutes = INVALID_MINUTE;
	
	/**
	 * Set by trimTimeData when at least one of the on and off times is valid; modify sends the
	 * extended timer only when it is true.
	 */
	private boolean isTimerEffect = false;
	
	/**
	 * True once the on and off times have been derived, so that modify does not rebuild them from
	 * hour, minute and duration and overwrite the user's edits.
	 */
	private boolean isReset = false;

	public AirplugPeriodTimer() {
		super();
	}
	
	/**
	 * Copies this class's settings and ext_data_type, then lets copyData copy the inherited timer
	 * fields. The extended times and both private flags keep their defaults, so modify rebuilds
	 * the times from the copied hour, minute and duration.
	 */
	public AirplugPeriodTimer(AirplugPeriodTimer atm) {
		super();
		
		this.onOff = atm.onOff;
		this.mode = atm.mode;
		this.temp = atm.temp;
		this.fan_speed = atm.fan_speed;
		this.fan_dir = atm.fan_dir;
		this.key_id = atm.key_id;
		this.ext_data_type = atm.ext_data_type;
		
		this.copyData(atm);
	}
	
	/**
	 * The off time is 30 minutes after the Calendar time, wrapping over the hour and midnight:
	 * 23:45 gives (23 + 75/60) % 24 = 0 and 75 % 60 = 15, so 00:15. Temp and fan values start at
	 * -1. With defTemperData the timer becomes extended and takes a default mode and temperature
	 * from the plug.
	 */
	public AirplugPeriodTimer(Calendar c, boolean defTemperData, AirPlug plug) {
		int iHour = c.get(Calendar.HOUR_OF_DAY);
		int iMin = c.get(Calendar.MINUTE);
		
		this.hour = iHour;
		this.minute = iMin;
		this.enable = true;
		this.onoff = true;
		
		this.onHour = this.hour;
		this.onMinutes = this.minute;
		this.offHour = (this.hour + (this.minute + 30) / 60) % 24;
		this.offMinutes = (this.minute + 30) % 60;
		
		this.temp = (byte) -1;
		this.fan_speed = (byte) -1;
		this.fan_dir = (byte) -1;
		this.key_id = 0;
		
		if(defTemperData){
			this.ext_data_type = 2;
			setTimerValues(plug);
		}
		this.isReset = true;
	}
	
	public String getTempStr(Context ctx) {
		StringBuffer sb = new StringBuffer(String.valueOf(MyUtils.getDisplayTemp(ctx, this.temp)));
		sb.append(MyUtils.getTempUintString(ctx));
		return sb.toString();
	}
	
	public String getOnTime() {
		return biuldTimeString(this.onHour, this.onMinutes);
	}
	
	public String getOffTime() {
		return biuldTimeString(this.offHour, this.offMinutes);
	}
	
	@Override
	public String getOnDesc(Context ctx) {
		// Mode name and temperature are added only for an extended timer that is not simple;
		// otherwise the result is just the power-on text. Each variant starts with a space.
		return ((ext_data_type == 2 && !isSimpleTimer()) ? 
					new StringBuffer(" ").append(ctx.getString(R.string.timer_poweron))
								.append(" ").append(getModeName(ctx))
								.append(" ").append(getTempStr(ctx)).toString()
					: new StringBuffer(" ").append(ctx.getString(R.string.timer_poweron)).toString());
	}

	@Override
	public String getPeriodEditOnDesc(Context ctx) {
		return " " + ctx.getString(R.string.airplug_on_time);
	}
	
	@Override
	public String getOffDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweroff);
	}
	
	@Override
	public String getPeriodEditOffDesc(Context ctx) {
		return " " + ctx.getString(R.string.airplug_off_time);
	}
	
	public String getModeName(Context ctx) {
		int id;
		switch(mode) {
		case 0:
			id = R.string.eq_air_btn_auto;
			break;
		case 1:
			id = R.string.eq_air_btn_cold;
			break;
		case 2:
			id = R.string.eq_air_btn_hum;
			break;
		case 3:
			id = R.string.eq_air_btn_wind;
			break;
		case 4:
			id = R.string.eq_air_btn_hot;
			break;
		default:
			id = R.string.eq_air_btn_cold;
			break;
		}
		return ctx.getString(id);
	}
	
	/**
	 * Either field at -1 is enough to make the timer power-only.
	 */
	public boolean isSimpleTimer() {
		if(this.mode == (byte)-1 || this.temp == (byte)-1) {
			return true;
		} else {
			return false;
		}
	}
	
	/* 周期定时器修改 */
	@Override
	public int modify(int handle)
	{
		int ret;

		// For the extended form the on and off times are first rebuilt from the inherited fields
		// unless that has already happened, then trimTimeData folds them back. If neither time is
		// valid nothing is sent and -5 is returned.
		if (ext_data_type == 2) {
			if (!isReset) {
				this.resetTimeData();
			}
			this.trimTimeData();
			if(isTimerEffect) {
				ret = CLib.ClCommUdpExtPeriodTimerSet(handle, this, this);
			} else {
				ret = -5;
			}
		} else {
			ret = CLib.ClSaAirModifyPeriodTimer(handle, this);
		}

		return ret;
	}

	/* 周期定时器删除 */
	@Override
	public int del(int handle)
	{
		// The extended form deletes by id through the common call, while the older call takes the
		// id narrowed to a byte.
		return (ext_data_type == 2 ? CLib.ClCommUdpPeriodTimerDel(handle, id) : CLib.ClSaAirDelPeriodTimer(handle, (byte) id));
	}
	
	/**
	 * Returns --:-- when either part is unset; otherwise the hour and minute are placed on today's
	 * date and formatted as HH:mm.
	 */
	private String biuldTimeString(int h, int m){
		String time = "--:--";
		if(h != INVALID_HOUR && m != INVALID_MINUTE){
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm", 
					Locale.getDefault());
			Date tm = new Date();
			tm.setHours(h);
			tm.setMinutes(m);
			time = sf.format(tm);
		}
		return time;
	}

	/**
	 * A room temperature of 20 or below picks mode 4 at 22 degrees; otherwise mode 1 is used with
	 * the plug's own temp value, narrowed to a byte.
	 */
	public void setTimerValues(AirPlug plug){
		// 设置默认的 模式 和 温度
		if (plug.room_temp <= 20) {
			this.mode = (byte) 4;
			this.temp = 22;
		} else if (plug.room_temp <= 20 && plug.room_temp > 26) {
			this.mode = (byte) 1;
			this.temp = 26;
		} else {
			this.mode = (byte) 1;
			this.temp = (byte) plug.temp;
		}
	}
	
	/**
	 * A valid on time becomes the start, with onoff true and duration 0. An invalid one sets
	 * duration to 0xffff, which marks that there is no duration, and sets onoff false.
	 */
	private void trimTimeData(){
		// Trim the values according to the record time data
		if((onHour != INVALID_HOUR && onMinutes != INVALID_MINUTE)){//开机时间有效时
			this.duration = 0;
			this.onoff = true;
			this.hour = onHour;
			this.minute = onMinutes;
			isTimerEffect = true;
		} else {//无效
			this.duration = 0xffff;
			isTimerEffect = false;
			this.onoff = false;
		}
		
		// With both times valid, duration is the number of minutes from on to off, with 1440 added
		// when off is earlier. For example, on 22:00 and off 06:00 give 360 - 1320 = -960, plus
		// 1440 = 960. With only the off time valid, the off time becomes the start.
		if((offHour != INVALID_HOUR && offMinutes != INVALID_MINUTE)){//关机时间有效时
			isTimerEffect = true;
			if(this.duration == 0xffff){//开机时间无效时，就没有hour和minute字段了。固将关机时间付给他们
				this.hour = this.offHour;
				this.minute = this.offMinutes;
			} else{//都有效时，开机为设置，关机是为了计算时长
				int onTotalMins = onHour*60 + onMinutes;
				int offTotalMins = offHour*60 + offMinutes;
				this.duration = offTotalMins - onTotalMins;
				if(this.duration < 0){
					this.duration += 1440;
				}
			}
		} else if (isTimerEffect) {//关机时间无效时，保持开机时间
			this.duration = 0xffff;
		}
		
		// The fan values are always reset to -1 and key_id to 0 before sending.
		this.fan_speed = -1;
		this.fan_dir = -1;
		this.key_id = 0;
		
		// onOff ends up as the negation of onoff.
		if(onoff == false){//设置为关机定时器
			this.onOff = true;
		} else {
			this.onOff = false;
		}
	}
	
	/**
	 * Rebuilds the on and off times from hour, minute and duration, the reverse of trimTimeData. A
	 * non-simple temperature outside 16..30 becomes 16. Duration 0xffff means only one time
	 * exists, which onoff assigns to on or off while the other is marked unset. Otherwise off is
	 * start plus duration: 23:30 with 90 gives (23 + 120/60) % 24 = 1 and 120 % 60 = 0, so 01:00.
	 */
	public void resetTimeData(){
		this.isReset = true;
		if(!isSimpleTimer()){
			if(temp < 16 || temp > 30){
				temp = 16;
			}
		}
		
		if(this.duration == 0xffff){
			if(this.onoff) {
				this.onHour = this.hour;
				this.onMinutes = this.minute;
				this.offHour = this.onHour;
				this.offMinutes = this.onMinutes;
				this.offHour = INVALID_HOUR;
			} else {
				this.offHour = this.hour;
				this.offMinutes = this.minute;
				this.onHour = this.offHour;
				this.onMinutes = this.offMinutes; 
				this.onHour = INVALID_HOUR;
			}	
		} else {
			this.onHour = this.hour;
			this.onMinutes = this.minute;
			this.offHour = (this.hour + (this.minute + this.duration) / 60) % 24;
			this.offMinutes = (this.minute + this.duration) % 60;
		}
	}
	
	/**
	 * Marks the timer as power-only, after which isSimpleTimer returns true.
	 */
	public void setSimpleTimerValues() {
		this.mode = -1;
		this.temp = -1;
	}
}
