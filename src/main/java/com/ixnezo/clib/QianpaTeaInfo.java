/*
 * Holds a tea tray's reported state: on/off, a bit-coded cur_mode, production status, water time
 * and temperature, error code, water warnings, plan steps, and scene and config objects.
 * setCurStates decodes the cur_mode and water_warning bits into the boolean fields below, so it
 * must run after those two ints change or the booleans stay stale. The static methods forward tray
 * commands to CLib with the handle and return its result unchanged. These commands cover adding
 * water, manual control, fault reset, scene delete, execute and modify, power, and timer setting.
 */
package com.ixnezo.clib;

public class QianpaTeaInfo
{
	public boolean cur_onof;
	/**
	 * setCurStates reads this field as bit flags; it is not compared with the QPCP_MODE_* values
	 * below.
	 */
	public int cur_mode; /*当前模式 按 bit位 标志 */ 
	/**
	 * Plain mode codes, used with the mode field as its comment lists them.
	 */
	public static final int QPCP_MODE_WAIT = 0;
	public static final int QPCP_MODE_AUTO_TEA = 1; /*自动烹茶 */		
	public static final int QPCP_MODE_DISINFECT = 2;
	public static final int QPCP_MODE_HEAT_WATER = 3;	/*手动加热水 */	
	public static final int QPCP_MODE_AUTO_HEAT_WATER = 4; /*自动加热水 */
	public static final int QPCP_MODE_AUTO_DISINFECT = 5; //自动消毒
	public static final int QPCP_MODE_HANDLE = 1;  //手动
	public static final int QPCP_MODE_ADD_WATER = 6; /*正在加水*/	
	
	public int cur_production_status; /* 当前状态 0:无状态 1:正在炼制 2:已完成 */	
	public static final int QPCP_PRODUCT_WAIT = 0;	/* 当前状态 0:无状态 */	
	public static final int QPCP_PRODUCT_DOING = 1;	/* 当前状态 1:正在炼制 */ 	
	public static final int QPCP_PRODUCT_FINISHED = 2;	 /* 当前状态2:已完成 */
	
	public int cur_water_time; /*当前工作时间 */	
	public int cur_water_temp; /*温度 */
	
	/*当前工作状态数据点
	* 0 故障 
	* 1 沸腾
	* 2 已加热到你设定的温度
	* 3 温度取样异常 
	*/
	public int cur_water_state; 
	
	public int cur_remain_water_time; /*在加热 下 剩余的预计工作时间 */
	
/** 故障值： 0-正常工作
			1-电源温度异常
			2-电源DL异常
			3-保护水位（Gw）
			4-水位异常/脱水（需要加水）
			5-温度线路异常
*/
	public int cur_error;	/* 故障状态 */
	public static final int QPCP_ERR_NONE = 0; /*正常工作 */	
	public static final int QPCP_ERR_TH = 1;  /*电源温度异常 */	
	public static final int QPCP_ERR_DL = 2; /*电源DL异常 */	
	public static final int QPCP_ERR_GW = 3; /*保护水位（Gw） */	
	public static final int QPCP_ERR_NO_WATER = 4;/*水位异常/脱水（需要加水）*/  
	public static final int QPCP_ERR_LTE = 5; /*温度线路异常 */	
	
	public int mode; /* 当前模式  
						  QPCP_MODE_WAIT:等待 
						  QPCP_MODE_HANDLE:手动
						  QPCP_MODE_AUTO_TEA:自动烹茶 
					      QPCP_MODE_AUTO_HEAT_WATER:自动加热水 
	*/	
	public int water_warning;  /*是否加水报警 第 0 bit 1:需要加水 (烧水线路) 第 1 bit 1：需要加水（消毒线路）*/
	/**
	 * The values 1 and 2 equal the water_warning masks 0x01 and 0x02 that setCurStates tests.
	 */
	public static final int QPCP_ACTION_BOIL = 1;
	public static final int QPCP_ACTION_DISINFECT = 2;
	
	/**
	 * Plan id and current step for the boil line and for the disinfect line.
	 */
	public int boil_plan_id; /* 烹茶计划ID */	
	public int boil_index; /* 烹茶中的烧水步骤 */
	public int disinfect_plan_id; /* 温杯中的计划ID */	
	public int disinfect_index; /* 温杯中的烧水步骤 */
	
	/**
	 * Scene and per-line configuration objects; nothing in this class creates them.
	 */
	public QianpaTeaScenes scene;
	public QianpaTeaConfig boil;
	public QianpaTeaConfig disinfect;
	/** 解析当前模式 */
	public boolean mode_is_on;
	/**
	 * Each flag mirrors one cur_mode bit and holds a current value only after setCurStates has
	 * run.
	 */
	public boolean mode_is_boil_add_water;
	public boolean mode_is_boil_heat_water;
	public boolean mode_is_boil_thermal_water;
	public boolean mode_is_disinfect_add_water;
	public boolean mode_is_disinfect_heat_water;
	public boolean mode_is_disinfect_thermal_water;
	
	/**
	 * Mirror bits 0 and 1 of water_warning and are also set by setCurStates.
	 */
	public boolean addwater_warning_boil;
	public boolean addwater_warning_disinfect;
	
	public void setCurStates()
	{
		/** 当前模式 */
		mode_is_on = (cur_mode & 0x01) != 0;
		// Bits 0x02 to 0x08 describe the boil line and bits 0x10 to 0x40 the disinfect line. For
		// example, cur_mode 0x05 sets mode_is_on and mode_is_boil_heat_water and clears the rest.
		// Bit 0x80 and all higher bits are ignored.
		mode_is_boil_add_water = (cur_mode & 0x02) != 0;
		mode_is_boil_heat_water = (cur_mode & 0x04) != 0;
		mode_is_boil_thermal_water = (cur_mode & 0x08) != 0;
		mode_is_disinfect_add_water = (cur_mode & 0x10) != 0;
		mode_is_disinfect_heat_water = (cur_mode & 0x20) != 0;
		mode_is_disinfect_thermal_water = (cur_mode & 0x40) != 0;
		
		/** 是否加水报警 */
		addwater_warning_boil = (water_warning & 0x01) != 0;
		// Example: water_warning 3 raises both warnings, while 2 raises only the disinfect one.
		addwater_warning_disinfect = (water_warning & 0x02) != 0;
	}
	
	/******** 场景定义 **********/
	
	/*	场景id 不用多于4位 */
	public static final int QPCP_SCENE_DEFULAT_HEAT_WATER = 1; /* 加热水场景 */
	public static final int QPCP_SCENE_DEFULAT_TEA_YS=2;/* 烹茶--云水*/
	public static final int QPCP_SCENE_DEFULAT_POWD_MILK=3;/*奶粉*/
	public static final int QPCP_SCENE_DEFULAT_STEAM_ZAODIAN=4;/*下午茶--蒸枣糕*/
	public static final int QPCP_SCENE_DEFULAT_BOIL_GAODIAN=5;/*下午茶--煮糕点*/
	public static final int QPCP_SCENE_DEFULAT_STEAM_EGG=6;/*下午茶--蒸鸡蛋*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER=7;/*烹茶--花茶*/;
	public static final int QPCP_SCENE_DEFULAT_STEAM_EGG5_TIME=3;/*蒸鸡蛋5分钟*/
	public static final int QPCP_SCENE_DEFULAT_STEAM_EGG7_TIME=6;/*蒸鸡蛋7分钟*/
	public static final int QPCP_SCENE_DEFULAT_STEAM_EGG10_TIME=8;/*蒸鸡蛋10分钟*/
	public static final int QPCP_SCENE_DEFULAT_TEA_HZGQ  =8;    /* 烹茶--淮甘菊 */ 	
	public static final int QPCP_SCENE_DEFULAT_TEA_HZGYGQ = 9;    /* 烹茶--杭贡甘菊 */ 	
	public static final int QPCP_SCENE_DEFULAT_TEA_HZHZ = 10;    /* 烹茶--黄芝 */ 	
	public static final int QPCP_SCENE_DEFULAT_TEA_GQJH = 11;    /* 烹茶--龟泉寂魂 */ 
	public static final int QPCP_SCENE_DEFULAT_TEA_MGH = 12;    /* 烹茶--墨菊花 */		
	public static final int QPCP_SCENE_DEFULAT_TEA_LSH = 13;    /* 烹茶--罗双禾 */		
	public static final int QPCP_SCENE_DEFULAT_TEA_JH = 14;    /* 烹茶--菊花 */	
	public static final int QPCP_SCENE_DEFULAT_TEA_JMJHSZ = 15;    /* 烹茶--晒制 */	
	public static final int QPCP_SCENE_DEFULAT_TEA_GQ = 16;    /* 烹茶--杭贡甘菊 */
	public static final int QPCP_SCENE_DEFULAT_TEA_GQSD = 17;    /* 烹茶--歙杭贡甘菊 */
	public static final int QPCP_SCENE_DEFULAT_TEA_GQLY = 18;    /* 烹茶--贵茄榴园 */	
	public static final int QPCP_SCENE_DEFULAT_TEA_GQS = 19;   /* 烹茶-贵茄山*/		
	public static final int QPCP_SCENE_DEFULAT_TEA_GQL = 20;    /* 烹茶--贵茄奩 */	
	public static final int QPCP_SCENE_DEFULAT_TEA_GQWW = 21;    /*烹茶-贵茄網*/
	public static final int QPCP_SCENE_DEFULAT_TEA_SD = 22;    /* 烹茶--锁詹 */		
	public static final int QPCP_SCENE_DEFULAT_TEA_DM = 23; /* 烹茶--淡眉*/  			
	public static final int QPCP_SCENE_DEFULAT_TEA_SDY = 24; /* 烹茶--淑远岫*/ 
	public static final int QPCP_SCENE_DEFULAT_TEA_DG = 25; /* 烹茶--杭簧*/ 		
	public static final int QPCP_SCENE_DEFULAT_TEA_GZZ = 26; /* 烹茶--钻汣*/ 	
	public static final int QPCP_SCENE_DEFULAT_TEA_DGQ = 27; /* 烹茶--杭锱荃*/ 
	public static final int QPCP_SCENE_DEFULAT_TEA_DGBR = 28; /* 烹茶--杭祷*/ 
	public static final int QPCP_SCENE_DEFULAT_TEA_DGZ = 29; /* 烹茶--杭政*/ 
	public static final int QPCP_SCENE_DEFULAT_TEA_HF = 30; /* 烹茶--花穑*/ 
	public static final int QPCP_SCENE_DEFULAT_TEA_BS = 31; /* 烹茶--寰*/ 
	public static final int QPCP_SCENE_DEFULAT_TEA_SJ = 32; /* 烹茶--紫衿*/ 
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER1 = 33; /* 花茶1*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER2 = 34; /* 花茶2*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER3 = 35; /* 花茶3*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER4 = 36; /* 花茶4*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER5 = 37; /* 花茶5*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER6 = 38; /* 花茶6*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER7 = 39; /* 花茶7*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER8 = 40; /* 花茶8*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER9 = 41; /* 花茶9*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER10 = 42; /* 花茶10*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER11 = 43; /* 花茶11*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER12 = 44; /* 花茶12*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER13 = 45; /* 花茶13*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER14 = 46; /* 花茶14*/
	public static final int QPCP_SCENE_DEFULAT_TEA_FLOWER15 = 47; /* 花茶15*/
	public static final int QPCP_SCENE_DEFULAT_NUM = 5000;
	public static final int QPCP_SCENE_DEFULAT_TEA_ADD = (10000); /* 烹茶增加的位 */			
	
/* 操作茶盘 接口函数 */
	public static int QpcpAddWater(int chd,int selectMode,int timeSecond)
	{
		// The tray handle is named chd here, where the other wrappers use hi; in both cases it
		// goes first to CLib.
		return CLib.ClQpcpAddWater(chd, selectMode, timeSecond);
	}
	
	/* 手动控制 */
	public static int QpcpHandleCtrl(int hi , QianPaTeaSceneparam psp)
	{
		// psp holds the manual-control settings sent to the tray.
		return CLib.ClQpcpHandleCtrl( hi, psp );
	}	
	/**
	 * Asks the tray to clear its fault; cur_error in this object is not changed here.
	 */
	public static int QpcpResetFault(int hi )
	{
		return CLib.ClQpcpResetFault( hi );
	}
	
	public static int QpcpDelScene(int hi , int sid)
	{
		return CLib.ClQpcpDelScene( hi, sid );
	}
	
	/**
	 * Runs scene sid with the settings in psp.
	 */
	public static int QpcpSceneExecute(int hi , int sid, QianPaTeaSceneparam psp)
	{
		return CLib.ClQpcpSceneExecute( hi,sid,psp );
	}
	
	/**
	 * psi carries the whole scene item to be stored.
	 */
	public static int QpcpSceneModify(int hi , QianpaTeaSenceItem psi)
	{
		return CLib.ClQpcpSceneModify( hi, psi );
	}
	
	/**
	 * Sends the power state of; cur_onof in this object is not updated here.
	 */
	public static int QpcpCtrlonoff(int hi , boolean of) //开关机
	{
		return CLib.ClQpcpCtrlonoff( hi , of);
	}
	
	/**
	 * QianpaPanPeriodTimer.modify calls the same CLib function with one timer passed as both
	 * arguments.
	 */
	public static int CommUdpExtPeriodTimerSet( int hi , PeriodTimer old_val , Object new_val )
	{
		return CLib.ClCommUdpExtPeriodTimerSet( hi , old_val , new_val );
	}
}
