/*
 * Keeps the per-device RF status: link retry state, a work list, control counters and timings,
 * alarm and history info, and a private data object whose concrete class depends on dev_type. The
 * two static methods convert between the local D_T_ device-type codes and exttype codes, each
 * through a switch table that mirrors the other. When neither table has a match, each method falls
 * back to the matching WuDev static lookup.
 */
package com.ixnezo.clib;

import com.ixnezo.devtype.WuDev;

public class RFDevStatu {
	public static final int D_T_UNKNOWN = 0;
	public static final int D_T_LAMP = 1;		// 灯类设备
	public static final int D_T_DOOR_LOCK = 2;		//门锁
	public static final int D_T_DOOR_MAGNET = 3;
	public static final int D_T_DHX_SWITCH = 4;		//开关
	public static final int D_T_YT_DOOR_LOCK = 5;		//门锁
	public static final int D_T_HM_MAGNET = 6;
	public static final int D_T_HM_BODY_DETECT = 7;
	public static final int D_T_HM_TEMP_HM  = 8;
	public static final int D_T_KTCZ  =  9;		//空调插座
	public static final int D_T_HEATING_VALVE  =  10;		//暖气阀门
	public static final int D_T_GAS  = 11;
	public static final int D_T_QSJC  =  12;
	public static final int D_T_HTLLOCK  =  13;
	public static final int D_T_HMCO =14;
	public static final int D_T_HMYW=15;
	public static final int D_T_DWYK=16;
	public static final int D_T_WK_AIR=17;		//空气检测
	public static final int D_T_DOOR_MAGNETV2 = 18;
	public static final int D_T_SCENE_CONTROOLER =  19;				//场景面板
	public static final int D_T_DWHF = 20;
	public static final int D_T_HMQJ = 21;
	public static final int D_T_ZHDJ = 22;
	public static final int D_T_DHXZH_SWITCH = 29;		//开关
	public static final int D_T_DHXCP_SWITCH = 30;		//彩屏开关
	public static final int D_T_DWYKHF = 31;
	public static final int D_T_DWYSTGQ = 32;
	public static final int D_T_WK_AIR2 = 33;		//空气检测
	public static final int D_T_YSD = 34;
	public static final int D_T_CDQJMB = 35;
	public static final int D_T_CH2O = 36;
	public static final int D_T_DHXYS_SWITCH = 37;
	public static final int D_T_LIGHT_SENSE = 38;//光敏传感器
	/**
	 * Lamp sub-types occupy the range 39 to 54, and D_T_MAX sits one past its end at 55. No
	 * constant here takes the values 23 to 28.
	 */
	public static final int D_T_LAMP_START = 39;
	public static final int D_T_LAMP_END = 54;
	public static final int D_T_MAX  =  	(D_T_LAMP_END+1);		//type max


	/**
	 * D_T_MIN equals D_T_LAMP (1), so D_T_UNKNOWN (0) falls below the valid range.
	 */
	public static final int D_T_MIN  =  		D_T_LAMP;
	public int rfrx;
	public short  linkretry;		//链路调试状态用
	public byte work;
	public RFDevWorkT[] work_list;
	public short work_list_cnt;
	public long ctrl_total;
	public int ctrl_ok;
	public int ctrl_fail;
	public int ctrl_max;
	public int ctrl_min;
	public int ctrl_msec;
	public byte is_ctrl;
	public RfCommAlarmInfo cai;
	public RfCommHistoryInfo chi;

	public int dev_type;		//表明是是什么类型的设备子类型
	/**
	 * RFLightState.getRFLightStateBySlave reads this field and casts it only after an instanceof
	 * check.
	 */
	public Object dev_priv_data;	//是每个设备的私有数据 根据dev_type转成不同类型

	/**
	 * Starts from the sentinel 0xff and replaces it in the switch, so 0xff afterwards means no
	 * case matched. For example, D_T_KTCZ (9) gives 48. The lamp range 39 to 54 has no case here,
	 * so those values always go to the WuDev fallback.
	 */
	public static int D_T_To_Exttype(int d_t)
	{
		int exttype = 0xff;
		switch (d_t)
		{
			case D_T_LAMP:
				exttype = Slave.ETYPE_IJ_RFDEV_LED_LAMP;
				break;
			case D_T_LIGHT_SENSE:
				exttype = 100;
				break;
			case D_T_DOOR_LOCK:
				exttype = Slave.ETYPE_IJ_RFDEV_DOOR_LOCK;
				break;
			case D_T_DOOR_MAGNET:
				exttype = Slave.ETYPE_IJ_RFDEV_DOOR_MAGNET;
				break;
			case D_T_DOOR_MAGNETV2:
				exttype = 43;
				break;
			case D_T_DHX_SWITCH:
				exttype = Slave.ETYPE_IJ_RFDEV_DHX_SWITCH;
				break;
			case D_T_DHXCP_SWITCH:
				exttype = Slave.ETYPE_IJ_RFDEV_DHXCP_SWITCH;
				break;
			case D_T_DHXYS_SWITCH:
				exttype = 102;
				break;
			case D_T_DHXZH_SWITCH:
				exttype = Slave.ETYPE_IJ_RFDEV_DHXZH_SWITCH;
				break;
			case D_T_YT_DOOR_LOCK:
				exttype = Slave.ETYPE_IJ_RFDEV_YT_DOOR_LOCK;
				break;
			case D_T_HM_MAGNET:
				exttype = 39;
				break;
			case D_T_HM_BODY_DETECT:
				exttype = 40;
				break;
			case D_T_HM_TEMP_HM:
				exttype = 41;
				break;
			case D_T_KTCZ:
				exttype = 48;
				break;
			case D_T_HTLLOCK:
				exttype = Slave.ETYPE_IJ_RFDEV_HUTLON;
				break;
			case D_T_GAS:
				exttype = 50;
				break;
			case D_T_QSJC:
				exttype = 51;
				break;
			case D_T_HEATING_VALVE:
				exttype = 53;
				break;
			case D_T_HMCO:
				exttype = 54;
				break;
			case D_T_HMYW:
				exttype = 56;
				break;
			case D_T_DWYK:
				exttype = 52;
				break;
			case D_T_WK_AIR:
				exttype = 65;
				break;
			case D_T_SCENE_CONTROOLER:
				exttype = 64;
				break;
			case D_T_DWHF:
				exttype = 42;
				break;
			case D_T_HMQJ:
				exttype = 57;
				break;
			case D_T_DWYKHF:
				exttype = 72;
				break;
			case D_T_DWYSTGQ:
				exttype = 77;
				break;
			case D_T_WK_AIR2:
				exttype = 97;
				break;
			case D_T_YSD:
				exttype = 98;
				break;
			case D_T_CDQJMB:
				exttype = 99;
				break;
			case D_T_CH2O:
				exttype = 55;
				break;
			case D_T_ZHDJ:
				exttype = 66;
				break;
            default: break;
		}

		// Only codes the switch left unmapped reach WuDev.sDttype2Exttype. Whatever that returns
		// is passed on unchanged.
		if (exttype == 0xff)
			exttype = WuDev.sDttype2Exttype(d_t);
		return exttype;
	}

	/**
	 * Inverse of D_T_To_Exttype, with the same 32 pairs. For example, exttype 43 gives
	 * D_T_DOOR_MAGNETV2 (18). Any exttype not listed keeps D_T_UNKNOWN.
	 */
	public  static int exttype_To_D_T(int exttype)
	{
		int d_t = D_T_UNKNOWN;
		switch (exttype)
		{
			case Slave.ETYPE_IJ_RFDEV_LED_LAMP:
				d_t = D_T_LAMP;
				break;
			case 100:
				d_t = D_T_LIGHT_SENSE;
				break;
			case Slave.ETYPE_IJ_RFDEV_DOOR_LOCK:
				d_t = D_T_DOOR_LOCK;
				break;
			case Slave.ETYPE_IJ_RFDEV_DOOR_MAGNET:
				d_t = D_T_DOOR_MAGNET;
				break;
			case Slave.ETYPE_IJ_RFDEV_DHX_SWITCH:
				d_t = D_T_DHX_SWITCH;
				break;
			case Slave.ETYPE_IJ_RFDEV_DHXCP_SWITCH:
				d_t = D_T_DHXCP_SWITCH;
				break;
			case 102:
				d_t = D_T_DHXYS_SWITCH;
				break;
			case Slave.ETYPE_IJ_RFDEV_DHXZH_SWITCH:
				d_t = D_T_DHXZH_SWITCH;
				break;
			case Slave.ETYPE_IJ_RFDEV_YT_DOOR_LOCK:
				d_t = D_T_YT_DOOR_LOCK;
				break;
			case 39:
				d_t = D_T_HM_MAGNET;
				break;
			case 40:
				d_t = D_T_HM_BODY_DETECT;
				break;
			case 41:
				d_t = D_T_HM_TEMP_HM;
				break;
			case 48:
				d_t = D_T_KTCZ;
				break;
			case 53:
				d_t = D_T_HEATING_VALVE;
				break;
			case 50:
				d_t = D_T_GAS;
				break;
			case 51:
				d_t = D_T_QSJC;
				break;
			case Slave.ETYPE_IJ_RFDEV_HUTLON:
				d_t = D_T_HTLLOCK;
				break;
			case 54:
				d_t = D_T_HMCO;
				break;
			case 56:
				d_t = D_T_HMYW;
				break;
			case 52:
				d_t = D_T_DWYK;
				break;
			case 65:
				d_t = D_T_WK_AIR;
				break;
			case 64:
				d_t = D_T_SCENE_CONTROOLER;
				break;
			case 43:
				d_t = D_T_DOOR_MAGNETV2;
				break;
			case 42:
				d_t = D_T_DWHF;
				break;
			case 57:
				d_t = D_T_HMQJ;
				break;
			case 66:
				d_t = D_T_ZHDJ;
				break;
			case 72:
				d_t = D_T_DWYKHF;
				break;
			case 77:
				d_t = D_T_DWYSTGQ;
				break;
			case 97:
				d_t = D_T_WK_AIR2;
				break;
			case 98:
				d_t = D_T_YSD;
				break;
			case 99:
				d_t = D_T_CDQJMB;
				break;
			case 55:
				d_t = D_T_CH2O;
				break;
		}
		// 0 is D_T_UNKNOWN, meaning no case matched, so the WuDev table decides; its result is
		// returned as is.
		if (d_t == 0)
		{
			d_t = WuDev.sExttype2Dttype(exttype);
		}
		return d_t;
	}

}
