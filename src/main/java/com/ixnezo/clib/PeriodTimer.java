/*
 * Models a device timer that starts at hour:minute, runs for duration minutes and repeats on the
 * days set in the week bitmask, and tests two such timers for clashes. checkConflict first
 * compares the two timers on their shared days through checkConflictSameDay. It then treats any
 * run past midnight as a second timer starting at 00:00 and checks it against the other timer on
 * the following day. The off-time getters add duration to the start only when onoff is set, and
 * they feed the text formatters. del and modify return -1 here; only subclasses make device calls.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.TimerDaySelectActivity;

public class PeriodTimer extends DevTimer
{
	public static final int CONFLICT_NONE = 0 ;
	public static final int CONFLICT_SAME = 1; //时间冲突，星期相等
	public static final int CONFLICT_OVERLAP = 2; //时间冲突,星期有重叠
	public static final int CONFLICT_SELFT = 3; //时间冲突，自身不合法
	public static final int PT_EXT_DT_QPCP = 1;  /** 茶盘 **/
	public static final int PT_EXT_DT_808 = 2;  /** 808 **/
	public static final int PT_EXT_DT_101_OEM = 3;  /** 101 OEM **/
	public static final int PT_EXT_DT_QP_POT = 4;  /** 电饭煲**/
	public static final int PT_EXT_DT_QP_PBJ = 5;  /** 破壁机**/
	public static final int PT_EXT_DT_HX_YSH = 6;  /** 洗衣机**/
	public int ext_data_type;
	public int scene_id;
	public int duration;
	public static final int OFF_TIMER_DISABLE = 0xFFFF;
	/**
	 * Works in minutes since midnight on a single day. The intervals are closed, so timers that
	 * only touch still clash: 10:00-11:00 against 11:00-12:00 gives t1_off=660>=t2_on=660, which
	 * is an overlap. The same start with the same duration reports CONFLICT_SAME instead.
	 */
	private int checkConflictSameDay( PeriodTimer t2 )
	{
		int t1_on, t1_off, t2_on, t2_off;
		t1_on = hour*60+minute;
		t1_off = t1_on+duration ;
		t2_on = t2.hour*60+t2.minute;
		t2_off = t2_on + t2.duration ;
		/** 查找开始的交迭 **/
		if ( hour==t2.hour && minute==t2.minute )
		{
			if ( duration == t2.duration )
				return CONFLICT_SAME;
			else
				return CONFLICT_OVERLAP;
		}
		if((t1_on>=t2_on && t1_on <=t2_off) 
		   ||(t1_off>=t2_on && t1_off <=t2_off)
		   ||(t1_on <= t2_on && t1_off >= t2_off)	)
			return CONFLICT_OVERLAP;
		return CONFLICT_NONE;
	}
	public PeriodTimer()
	{}
	public PeriodTimer( PeriodTimer ptt )
	{
		copyData( ptt );
	}
	/**
	 * Copies id, time, enable, onoff, week and duration; ext_data_type and scene_id keep the
	 * values they already had.
	 */
	public void copyData( PeriodTimer o )
	{
		id = o.id;
		hour = o.hour;
		minute = o.minute;
		enable = o.enable ;
		onoff = o.onoff ;
		week = o.week;
		duration = o.duration ;
	}
	public int del(int zid )
	{
		return -1;
	}
	public int modify(int zid)
	{
		return -1;
	}
	/** 检查合法性 **/
	public int check()
	{
		if( duration == 0 )
			return CONFLICT_SELFT;
		return CONFLICT_NONE;
	}
	/** 判断是否是跨天的时间 **/
	public boolean isCrossDay()
	{
		// Example: 23:30 for 60 minutes gives 1410+60=1470>=1440, so the result is true; a run
		// that ends exactly at midnight also counts.
		if( hour*60+minute+duration >= 24*60)
			return true;
		return false;
	}
	/** 检查时间与时间t2的冲突, 不检查自身的合法性 **/
	public int checkConflict( PeriodTimer t2 )
	{
		int week1 ;
		int week2 ;
		week1 = week;
		// Shifts each day bit one place to mark the next day, and also sets bit 0 when satBit is
		// set.
		if( (week1 & TimerDaySelectActivity.satBit) != 0 ) //包括周日的定时置入bit0
			week1 = (week1<<1)|1;
		else
			week1 = week1 << 1;
		
		week2 = t2.week;
		if( (week2 & TimerDaySelectActivity.satBit) != 0 ) //包括周日的定时置入bit0
			week2 = (week2<<1)|1;
		else
			week2 = week2 << 1;

		// Two timers that both have week 0 are still compared as if they fall on the same day.
		if( (week & t2.week ) != 0 || (week == 0 && t2.week == 0) )
		{/* 重复时间冲突检测 */
			int rst;
			rst = checkConflictSameDay( t2 );
			if( rst != CONFLICT_NONE )
				return rst;
		}
		// Tests this timer's run past midnight against t2 on the next day; the following block
		// does the same with the roles swapped.
		if( (week1 & t2.week) != 0 && isCrossDay() )
		{/** 看是否上一天的定时会影响**/
			PeriodTimer spill = new PeriodTimer();
			spill.hour = 0;
			spill.minute = 0;
			// Minutes left over after midnight: 1470-1440=30 gives a 00:00-00:30 run.
			spill.duration = hour*60+minute+duration - 24*60;
			if( spill.checkConflictSameDay(t2)!=CONFLICT_NONE )
				return CONFLICT_OVERLAP;
		}
		if( (week2&week) != 0 && t2.isCrossDay())
		{/** 看是否上一天的定时会影响**/
			PeriodTimer spill = new PeriodTimer();
			spill.hour = 0;
			spill.minute = 0;
			spill.duration = t2.hour*60+t2.minute+t2.duration -24*60;
			if( spill.checkConflictSameDay(this)!=CONFLICT_NONE )
				return CONFLICT_OVERLAP;
		}
		return CONFLICT_NONE;
	}
	
	public int getOffMin()
	{
		// Example: 23:50 with duration 20 gives (50+20)%60=10 here and (23+70/60)%24=0 in
		// getOffHour, so the off time is 00:10. With onoff false the off time equals the start.
		if(onoff==true)
			return ((minute+duration)%60);
		else
			return minute ;
	}
	
	public int getOffHour()
	{
		if( onoff == true )
			return ((hour+(minute+duration)/60)%24);
		else
			return hour ;
	}

	public String getOnTimeDesc()
	{
		return String.format( "%02d:%02d", hour, minute);
	}

	public String getOffTimeDesc()
	{
		return String.format( "%02d:%02d", getOffHour(), getOffMin());
	}

	public String getTimerDesc( Context ctx )
	{
		return String.format( "%02d:%02d - %02d:%02d", hour, minute,getOffHour(), getOffMin());
	}

	public String getPeriodEditOffDesc(Context ctx){
		return "";
	}

	public String getPeriodEditOnDesc(Context ctx){
		return "";
	}
	
}
