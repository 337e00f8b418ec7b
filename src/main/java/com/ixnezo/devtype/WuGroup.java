/*
 * Lists the device groups that device types return from getDevGroup; for example, both thermostat
 * types return GROUP_THERMOST. UnkownDev returns null rather than any constant from this list.
 */
package com.ixnezo.devtype;

public enum WuGroup {
	GROUP_NONE					,
	GROUP_AIRPLUG				,
	GROUP_AIRPLUG_ENH			, //entr110的特殊插座，支持多个插座
	GROUP_AIRPLUG_PANEL			, //PN50面板
	GROUP_AIRPLUG_MINI			, //迷你插座
	GROUP_WUNENG				,
	GROUP_ZHCURTAIN				,
	GROUP_GATEWAY       ,
	GROUP_DOORLOCK,
	GROUP_YT_DOORLOCK,//扬通门锁
	GROUP_MEGNETIC ,
	GROUP_GAS,
	GROUP_INDUCATION,
	GROUP_SMOKE,
	GROUP_WATER,
	GROUP_LIGHT,
	GROUP_SOS,
	GROUP_HUTLON,
	GROUP_CH2O ,
	GROUP_LINKON,
	GROUP_TEMP_HUM,
	GROUP_THERMOST,
	GROUP_CO,
	GROUP_DHX,
	GROUP_HTC,
	GROUP_HEATING,
	GROUP_CAMERA,   /*摄像机*/
	GROUP_LEDE_LIGHT,
	GROUP_G1,
	GROUP_REMOTE,
	GROUP_REMOTE_SC,/*指向情景*/
	GROUP_REMOTE_PL,/*PL指示灯*/
	GROUP_UNBIND,
	GROUP_SCAN,
	GROUP_MAX					//最后的无效值
}
