/*
 * Holds a rice cooker's reported state: its stat, cooking_mode and err_num codes, the current
 * scene parameters and the scene list. Static wrappers forward scene control, deletion, execution
 * and modification to CLib with the device handle hi and return CLib's result unchanged. Scene ids
 * are grouped by cooking category in blocks of QPP_SCENE_TYPE_RANGE.
 */
package com.ixnezo.clib;

public class QianpaPanInfo
{
	/** 工作状态 */	
	public int stat; /** 0:空闲 1:烹饪 2:保温 3:等待执行任务 */ 
	/**
	 * Values for stat, matching the list in its comment.
	 */
	public static final int QPP_STAT_IDLE = 0;
	public static final int QPP_STAT_COOKING = 1;
	public static final int QPP_STAT_KEEP_TEMP = 2;
	public static final int QPP_STAT_WAIT_EXEC_TASK = 3;
	
	/** 工作模式 */
	public int cooking_mode; /** 0:空 1:米饭  2:菜肴 3:汤类 4:煲炖 5:烘焙 6:保温*/
	/**
	 * Values for cooking_mode; 0 means no mode is set.
	 */
	public static final int QPP_MODE_UNKNOWN = 0;//空
	public static final int QPP_MODE_RICE = 1;
	public static final int QPP_MODE_GUREL = 2;
	public static final int QPP_MODE_SOUP = 3;
	public static final int QPP_MODE_STEW = 4;
	public static final int QPP_MODE_BAKING = 5;
	public static final int QPP_MODE_KEEPTEMPER = 6;//保温模式。
	
	/** 场景id */
	public int cur_id;
	
	/** 场景总数 */
	public int scene_count;
	
	/** 当前场景参数 */
	public int cooking_remain_time; /** 剩余时间 */
	public int pot_temp;  	/** 电锅当前温度 */
	public int food_quantity; 	/** 食材份量 */
	public int warm_temp;  	/** 保温温度 */
	
	public int microswitch;  /** 微动开关 */
	public boolean is_complete; //true:完成 false:未完成 该字段为1，执行微动关闭，为0执行微动打开。
	public boolean is_pot_cover_open; //true:盖子打开 false:盖子关闭
	public int err_num; /** 报错信息 */
	
	/**
	 * Possible err_num codes.
	 */
	public static final int QPP_ERR_0 = 0;
	public static final int QPP_ERR_1 = 1;
	public static final int QPP_ERR_2 = 2;
	public static final int QPP_ERR_3 = 3;
	public static final int QPP_ERR_4 = 4;
	public static final int QPP_ERR_5 = 5;
	public static final int QPP_ERR_6 = 6;
	public static final int QPP_ERR_7 = 7;
	public static final int QPP_ERR_8 = 8;
	public static final int QPP_ERR_9 = 9;
	public static final int QPP_ERR_10 = 10;
	
	/**
	 * Scene list; nothing in this class fills or sizes it.
	 */
	public QianpaPanSenceItem[] scenes;
	
	/**
	 * Equals ten blocks of QPP_SCENE_TYPE_RANGE.
	 */
	public static final int QPP_SENCE_MAX = 1000;
	public static final int QPP_SCENE_TYPE_RANGE = 100;
	/**
	 * Category n owns ids n*100 to n*100+99. Rice starts at 100, so QPP_SCENE_RICE_DHX is
	 * 1*100+1=101. NFDM is 103 and BFDM is 104, the reverse of their declaration order.
	 */
	public static final int QPP_SCENE_RICE_START = (1*QPP_SCENE_TYPE_RANGE);/** 米饭场景：100-200*/
	public static final int QPP_SCENE_RICE_DHX = (1*QPP_SCENE_TYPE_RANGE+1);
	public static final int QPP_SCENE_RICE_TGX = (1*QPP_SCENE_TYPE_RANGE+2);
	public static final int QPP_SCENE_RICE_BFDM = (1*QPP_SCENE_TYPE_RANGE+4);
	public static final int QPP_SCENE_RICE_NFDM = (1*QPP_SCENE_TYPE_RANGE+3);
	public static final int QPP_SCENE_RICE_NM = (1*QPP_SCENE_TYPE_RANGE+5);
	public static final int QPP_SCENE_RICE_JM = (1*QPP_SCENE_TYPE_RANGE+6);
	public static final int QPP_SCENE_RICE_XM = (1*QPP_SCENE_TYPE_RANGE+7);
	public static final int QPP_SCENE_RICE_CM = (1*QPP_SCENE_TYPE_RANGE+8);
	public static final int QPP_SCENE_RICE_OTHER = (1*QPP_SCENE_TYPE_RANGE+9);

	/**
	 * Porridge ids start at 2*100=200, so QPP_SCENE_PORRI_ZZ is 201.
	 */
	public static final int QPP_SCENE_PORRI_START = (2*QPP_SCENE_TYPE_RANGE);/**砂锅粥场景：200-300 */
	public static final int QPP_SCENE_PORRI_ZZ = (2*QPP_SCENE_TYPE_RANGE+1);
	public static final int QPP_SCENE_PORRI_NGSYZ = (2*QPP_SCENE_TYPE_RANGE+2);
	public static final int QPP_SCENE_PORRI_PDXZ = (2*QPP_SCENE_TYPE_RANGE+3);
	public static final int QPP_SCENE_PORRI_XMHZZ = (2*QPP_SCENE_TYPE_RANGE+4);
	public static final int QPP_SCENE_PORRI_HZMHTZ = (2*QPP_SCENE_TYPE_RANGE+5);
	public static final int QPP_SCENE_PORRI_QCRMLZ = (2*QPP_SCENE_TYPE_RANGE+6);
	public static final int QPP_SCENE_PORRI_TYSCHXZ = (2*QPP_SCENE_TYPE_RANGE+7);
	public static final int QPP_SCENE_PORRI_SYYMZ = (2*QPP_SCENE_TYPE_RANGE+8);
	public static final int QPP_SCENE_PORRI_LBZ = (2*QPP_SCENE_TYPE_RANGE+9);

	/**
	 * Soup ids start at 300 and run to 306 here.
	 */
	public static final int QPP_SCENE_SOUP_START = (3*QPP_SCENE_TYPE_RANGE);/**汤类场景：300-400 */
	public static final int QPP_SCENE_SOUP_QDJT = (3*QPP_SCENE_TYPE_RANGE+1);
	public static final int QPP_SCENE_SOUP_JCLYT = (3*QPP_SCENE_TYPE_RANGE+2);
	public static final int QPP_SCENE_SOUP_DGPGT = (3*QPP_SCENE_TYPE_RANGE+3);
	public static final int QPP_SCENE_SOUP_CCHSRT = (3*QPP_SCENE_TYPE_RANGE+4);
	public static final int QPP_SCENE_SOUP_XGGQZXT = (3*QPP_SCENE_TYPE_RANGE+5);
	public static final int QPP_SCENE_SOUP_DGWZT = (3*QPP_SCENE_TYPE_RANGE+6);

	
	/**
	 * Stew and baking define only their starting ids, 400 and 500.
	 */
	public static final int QPP_SCENE_STEW_START = (4*QPP_SCENE_TYPE_RANGE);/**煲炖场景：400-500 */
	public static final int QPP_SCENE_BARK_START = (5*QPP_SCENE_TYPE_RANGE);/**烘焙场景：500-600 */
 

	/**
	 * psp carries the scene settings that CLib sends to the cooker.
	 */
	public static int QpcpPotCtrl(int hi , QianPaPanSceneparam psp ) //发送场景执行
	{
		return CLib.ClQpcpPotCtrl( hi, psp );
	}
	
	/**
	 * sid is the id of the scene to remove.
	 */
	public static int QpcpPotDelScene(int hi , int sid) //删除场景
	{
		return CLib.ClQpcpPotDelScene( hi, sid );
	}
	
	public static int QpcpPotExecScene(int hi , QianPaPanSceneparam psp) //执行场景
	{
		return CLib.ClQpcpPotExecScene( hi, psp );
	}
	
	public static int QpcpPotModifyScene(int hi , QianpaPanSenceItem psi)  //修改场景
	{
		return CLib.ClQpcpPotModifyScene( hi, psi );
	}
}
