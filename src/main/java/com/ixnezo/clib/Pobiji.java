/*
 * Holds a blender's reported state and sends work-mode, finish and custom-name commands through
 * static CLib calls keyed by the device handle hi.
 */
package com.ixnezo.clib;

public class Pobiji
{
	/**
	 * Holds one of the HX_MODE_* values declared below.
	 */
	public byte cur_mode ;  //见下面定义值
	public String[] name ;
	
	public int work_time ;  //当前模式或者自选模式 执行秒数
	public byte cur_tmp ;	//当前温度
	public byte cur_speed ;	//当前档数
	public byte cur_send_finsh  ;//完成时是否需要发消息
	public byte cur_send_err ;  //有错误时是否需要发消息
	public static byte HX_MODE_GZ=0; //菜单:摘菜
	public static byte HX_MODE_MH=1; //菜单:美化
	public static byte HX_MODE_SB=2; //菜单:碎冰
	public static byte HX_MODE_MZ=3; //菜单:米浆
	public static byte HX_MODE_ZT=4; //菜单:自调
	public static byte HX_MODE_DJ=5; //菜单:断捷
	public static byte HX_MODE_XT=6; //菜单:循环
	public static byte HX_MODE_FR=7; //菜单:复热
	public static byte HX_MODE_DIY=8;	//自选
	public static byte HX_MODE_STOP=9;	//菜单:停止模式
	public static byte HX_MODE_DIY1=10;//自选1
	public static byte HX_MODE_DIY2=11;//自选2
	public static byte HX_MODE_DIY3=12;//自选3
	public static byte HX_MODE_DIY4=13;//自选4
	public static byte HX_MODE_DIY5=14;//自选5
	public static byte HX_MODE_DIY6=15;//自选6
	public static byte HX_MODE_DIY7=16;//自选7
	public static byte HX_MODE_DIY8=17;//自选8
	public static byte HX_MODE_DIY9=18;//自选9
	
	public static int finishWork(int hi)
	{
		return CLib.ClHxCtrlWorkFinish( hi );
	}

	public static int setDiyName(int hi,byte mode , String name)
	{
		// Only the nine custom slots HX_MODE_DIY1 to HX_MODE_DIY9 (values 10 to 18) can be
		// renamed; any other mode returns -5 without reaching CLib.
		if( mode < HX_MODE_DIY1 || mode > HX_MODE_DIY9 )
			return -5;
		return CLib.ClHxCtrlDiyName( hi, mode,  name);
	}
	
	public static int startWork(int hi , byte mode)
	{
		// Passes the mode straight through, with no range check as setDiyName has.
		return CLib.ClHxCtrlWorkMode( hi , mode );
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "cur_mode=").append(cur_mode).append("  work_time=") .append(work_time).append("  cur_tmp=").append(cur_tmp).append("  cur_speed").append(cur_speed).
		append("  cur_send_finsh").append(cur_send_finsh).append("  cur_send_err").append(cur_send_err);
		return sb.toString();
	}
}
