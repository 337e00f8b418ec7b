package com.ixnezo.clib;

/**
 * Alarm settings of a security equipment: the scene it starts, the sound-light equipments bound
 * to it, the phones told and the push/sms switches.
 */
public class AlarmInfo {
	public boolean isLearned;
	public boolean push_enable;
	public boolean sms_enable;
	public int scene;			//联动情景id，0表示无
	public int soundline_on;	//1:联动声光报警器，0:不联动
	public int soundline_num;
	public int[] soundline;		//声光报警器的equipment handle
	public int phone_num;
	public String[] phone_list;
	public String alarm_msg;
}
