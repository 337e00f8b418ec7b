/*
 * Describes one controllable device and maps its integer type code (dev_type, one of the CL_RT_*
 * constants) to icons, categories and a control screen. The codes fall into blocks: alarm sensors
 * 1–7 and their DB counterparts 21–27, IR appliances 50–53, curtains, plugs, lamps and custom
 * devices 100–107, sound-light and scene controller 120–121, and DB RF devices 150–155. The static
 * getEqImg and getEqLineImg pick filled and line drawables, and isAlarmEq and isDoubleEq test the
 * ranges. onClickEquipment either sends a direct control call for the two DB lamp types or opens a
 * per-type activity, passing the handles in an Intent bundle.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.EquipControlAirNewActivity;
import com.galmevo.airplug.EquipControlCurtainActivity;
import com.galmevo.airplug.EquipControlCurtainRFActivity;
import com.galmevo.airplug.EquipControlIRCustomActivity;
import com.galmevo.airplug.EquipControlLightActivity;
import com.galmevo.airplug.EquipControlPlugActivity;
import com.galmevo.airplug.EquipControlSLAlarmActivity;
import com.galmevo.airplug.EquipControlSTBActivity;
import com.galmevo.airplug.EquipControlSceneControllerActivity;
import com.galmevo.airplug.EquipControlTVActivity;
import com.galmevo.airplug.EquipControlWiFiCustomActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SecurityControlActivity;

public class Equipment extends Obj{
	public int local_id;
	/**
	 * Holds a CL_RT_* code. onClickEquipment reads it from its equipment argument and the static
	 * lookups take it as a parameter, so an unknown value yields the help icon or the unknown-type
	 * toast.
	 */
	public int dev_type;
	public int area_handle;
	/**
	 * Count of lamp groups whose bits setRFLampImg reads from group_state, starting at bit 0.
	 */
	public int group_num;
	/**
	 * Bitmask of group states: a set bit i selects the on image for group i in setRFLampImg.
	 */
	public int group_state;
	public boolean has_learned;	//是否已学习红外码
	public boolean has_chosen; //该设备是否已使用学码编号
	public AirCon aircon;
	public AlarmInfo alarm_info;	//布防设备信息
	public boolean is_more_ctrl; //是否自动触发几路设备
	public boolean rf_repeater_on;  //射频中继是否打开
	public boolean is_rf_repeater;	// 是否是射频网关
	public int db_dimming_lamp_value; //DB485 吸顶灯亮度 
	//////////////////红外码学习相关设备属性//////////////////////
	public Key[] key;//自定义按键
	public int key_count;//自定义按键个数
	public int infr_slave_handle;
	//////////////////////////////////////////////////////
	public final static int NOT_RF_EQ = 0;//非射频设备，猫眼，智能锁
	public final static int  IS_RF_EQ = 1;//是射频设备，(AP接射频猫眼，智能锁)

	public final static int NOT_CUSTOM_IR_EQ = 0;//非自定义红外设备，普通红外（电视，电视盒子，红外空调，自定义红外）(AP本身学习)
	public final static int  IS_CUSTOM_IR_EQ = 1;//是自定义红外设备，(智能板，云端匹配) 执行方式与自定义射频设备相同

	public final static int CONTROL_VIBRATOR_MITIME	=	100;
	
	/////////////////////////设备类别///////////////////////////
	public final static int CL_RT_SMOKE_DETECTOR =1;
	public final static int CL_RT_GAS_LEAK_DETECTOR =2;
	public final static int CL_RT_INFRARED_DETECTOR	=3;
	public final static int CL_RT_DOOR_SENSOR		=4;
	public final static int CL_RT_WINDOW_SENSOR	=5;
	public final static int CL_RT_INTELLIGENT_LOCK	=6;
	/**
	 * Codes 1 through 7 must stay contiguous, because isAlarmEq and onClickEquipment test them as
	 * one >=/<= range rather than case by case.
	 */
	public final static int CL_RT_EMERGENCY_BUTTON	=7;
	public final static int CL_RT_DB_SMOKE_DETECTOR =21;  /* 原来的设备类型加20 */
	public final static int CL_RT_DB_GAS_LEAK_DETECTOR =22;
	public final static int CL_RT_DB_INFRARED_DETECTOR	=23;
	public final static int CL_RT_DB_DOOR_SENSOR		=24;
	public final static int CL_RT_DB_WINDOW_SENSOR	=25;
	public final static int CL_RT_DB_INTELLIGENT_LOCK	=26;
	/**
	 * The 21–27 block is likewise read as one range by isAlarmEq, isDoubleEq and onClickEquipment,
	 * which adds the is_rf_eq extra for it.
	 */
	public final static int CL_RT_DB_EMERGENCY_BUTTON	=27;
	
	public final static int CL_RT_W_TV				=50;
	public final static int CL_RT_W_TVBOX			=51;
	public final static int CL_RT_W_AIRCONDITION		=52;
	public final static int CL_RT_W_OTHER			=53;
	
	public final static int CL_RT_CURTAIN			=100;//旧窗帘
	public final static int CL_RT_PLUG				=101;
	public final static int CL_RT_LAMP				=102;
	public final static int CL_RT_RF_CUSTOM			=103;//无线自定义
	public final static int CL_RT_RF_CUSTOM_TV		=104;//自定义红外，需智能板
	public final static int CL_RT_RF_CUSTOM_TVBOX	=105;//同上
	public final static int CL_RT_RF_CUSTOM_AIRCONDITION		=106;//同上
	/**
	 * Codes 104 to 107 open the same screens as 50 to 53 but carry the is_custom_ir_eq extra.
	 */
	public final static int CL_RT_RF_CUSTOM_INFR_CUSTOM			=107;//同上
	
	public final static int CL_RT_SOUNDLIGHT		=120;
	public final static int CL_RT_SCENE_CONTROLLER	=121;
	/**
	 * Neither CL_RT_DIY nor CL_RT_OTHER has a case in the icon lookups or onClickEquipment, so
	 * both get the help icon and the unknown-type toast.
	 */
	public final static int CL_RT_DIY				=0xFE;
	public final static int CL_RT_OTHER				=0xFF;//Device_255	
	
	/**
	 * isDoubleEq covers only 150 through 152; the dimming lamp (154) and sound light (155) lie
	 * outside that range.
	 */
	public final static int CL_RT_DB_RF_LAMP		    =150;
	public final static int CL_RT_DB_RF_PLUG		    =151;
	public final static int CL_RT_DB_RF_CURTAIN		    =152;
	public final static int CL_RT_DB_RF_DIMMING_LAMP	=154;
	public final static int CL_RT_DB_RF_SOUND_LIGHT	    =155;
	
	/**
	 * Returns the filled icon for a type code. Most DB types share their base type's image, but
	 * the DB lamp and dimming lamp use the RF colour-on image. Both lock types and any code
	 * without a case return the help icon.
	 */
	public static int getEqImg(int dev_type) {
		int eq_res = R.drawable.com_action_help;
		switch (dev_type) {
		case CL_RT_SMOKE_DETECTOR:
		case CL_RT_DB_SMOKE_DETECTOR:
			eq_res = R.drawable.eq_safe_smoke;
			break;
		case CL_RT_GAS_LEAK_DETECTOR:
		case CL_RT_DB_GAS_LEAK_DETECTOR:
			eq_res = R.drawable.eq_safe_gas;
			break;
		case CL_RT_INFRARED_DETECTOR:
		case CL_RT_DB_INFRARED_DETECTOR:
			eq_res = R.drawable.eq_safe_wideangle;
			break;
		case CL_RT_DOOR_SENSOR:
		case CL_RT_DB_DOOR_SENSOR:
			eq_res = R.drawable.eq_safe_door;
			break;
		case CL_RT_WINDOW_SENSOR:
		case CL_RT_DB_WINDOW_SENSOR:
			eq_res = R.drawable.eq_safe_curtain;
			break;
		case CL_RT_INTELLIGENT_LOCK:
		case CL_RT_DB_INTELLIGENT_LOCK:
			eq_res = R.drawable.com_action_help;
			break;
		case CL_RT_EMERGENCY_BUTTON:
		case CL_RT_DB_EMERGENCY_BUTTON:
			eq_res = R.drawable.eq_safe_emerbtn;
			break;
		case CL_RT_W_TV:
			eq_res = R.drawable.eq_tv;
			break;
		case CL_RT_W_TVBOX:
			eq_res = R.drawable.eq_stb;
			break;
		case CL_RT_W_AIRCONDITION:
			eq_res = R.drawable.eq_air;
			break;
		case CL_RT_W_OTHER:
			eq_res = R.drawable.eq_ir;
			break;
		case CL_RT_CURTAIN:
		case CL_RT_DB_RF_CURTAIN:
			eq_res = R.drawable.eq_curtain;
			break;
		case CL_RT_PLUG:
		case CL_RT_DB_RF_PLUG:
			eq_res = R.drawable.eq_plug;
			break;
		case CL_RT_LAMP:
			eq_res = R.drawable.eq_light;
			break;
		case CL_RT_DB_RF_LAMP:
			eq_res = R.drawable.eq_light_rf_color_on;
			break;
		case CL_RT_RF_CUSTOM:
			eq_res = R.drawable.eq_wifi;
			break;
		case CL_RT_RF_CUSTOM_TV:
			eq_res = R.drawable.eq_tv;
			break;
		case CL_RT_RF_CUSTOM_TVBOX:
			eq_res = R.drawable.eq_stb;
			break;
		case CL_RT_RF_CUSTOM_AIRCONDITION:
			eq_res = R.drawable.eq_air;
			break;
		case CL_RT_RF_CUSTOM_INFR_CUSTOM:
			eq_res = R.drawable.eq_ir;
			break;
		case CL_RT_SCENE_CONTROLLER:
			eq_res = R.drawable.eq_sceneborad;
			break;
		case CL_RT_SOUNDLIGHT:
		case CL_RT_DB_RF_SOUND_LIGHT:
			eq_res = R.drawable.eq_safe_sl;
			break;
		case CL_RT_DB_RF_DIMMING_LAMP:
		    eq_res = R.drawable.eq_light_rf_color_on;
		    break;
		default:
			break;
		}
		return eq_res;
	}
	/**
	 * Line-style counterpart of getEqImg with the same grouping. The default branch overwrites the
	 * initial value with the help icon, so eq_wifi_line is returned only for CL_RT_RF_CUSTOM, and
	 * both DB lamp types get the RF off image.
	 */
	public static int getEqLineImg(int dev_type) {
		int eq_res = R.drawable.eq_wifi_line;
		switch (dev_type) {
		case CL_RT_SMOKE_DETECTOR:
		case CL_RT_DB_SMOKE_DETECTOR:
			eq_res = R.drawable.eq_safe_smoke_line;
			break;
		case CL_RT_GAS_LEAK_DETECTOR:
		case CL_RT_DB_GAS_LEAK_DETECTOR:
			eq_res = R.drawable.eq_safe_gas_line;
			break;
		case CL_RT_INFRARED_DETECTOR:
		case CL_RT_DB_INFRARED_DETECTOR:
			eq_res = R.drawable.eq_safe_wideangle_line;
			break;
		case CL_RT_DOOR_SENSOR:
		case CL_RT_DB_DOOR_SENSOR:
			eq_res = R.drawable.eq_safe_door_line;
			break;
		case CL_RT_WINDOW_SENSOR:
		case CL_RT_DB_WINDOW_SENSOR:
			eq_res = R.drawable.eq_safe_curtain_line;
			break;
		case CL_RT_INTELLIGENT_LOCK:
		case CL_RT_DB_INTELLIGENT_LOCK:
			eq_res = R.drawable.com_action_help;
			break;
		case CL_RT_EMERGENCY_BUTTON:
		case CL_RT_DB_EMERGENCY_BUTTON:
			eq_res = R.drawable.eq_safe_emerbtn_line;
			break;
		case CL_RT_W_TV:
			eq_res = R.drawable.eq_tv_line;
			break;
		case CL_RT_W_TVBOX:
			eq_res = R.drawable.eq_stb_line;
			break;
		case CL_RT_W_AIRCONDITION:
			eq_res = R.drawable.eq_air_line;
			break;
		case CL_RT_W_OTHER:
			eq_res = R.drawable.eq_ir_line;
			break;
		case CL_RT_CURTAIN:
		case CL_RT_DB_RF_CURTAIN:
			eq_res = R.drawable.eq_curtain_line;
			break;
		case CL_RT_PLUG:
		case CL_RT_DB_RF_PLUG:
			eq_res = R.drawable.eq_plug_line;
			break;
		case CL_RT_LAMP:
			eq_res = R.drawable.eq_light_line;
			break;
		case CL_RT_DB_RF_LAMP:

			eq_res = R.drawable.eq_light_rf_line_off;
			break;
		case CL_RT_RF_CUSTOM:
			eq_res = R.drawable.eq_wifi_line;
			break;
		case CL_RT_RF_CUSTOM_TV:
			eq_res = R.drawable.eq_tv_line;
			break;
		case CL_RT_RF_CUSTOM_TVBOX:
			eq_res = R.drawable.eq_stb_line;
			break;
		case CL_RT_RF_CUSTOM_AIRCONDITION:
			eq_res = R.drawable.eq_air_line;
			break;
		case CL_RT_RF_CUSTOM_INFR_CUSTOM:
			eq_res = R.drawable.eq_ir_line;
			break;
		case CL_RT_SCENE_CONTROLLER:
			eq_res = R.drawable.eq_sceneborad_line;
			break;
		case CL_RT_SOUNDLIGHT:
		case CL_RT_DB_RF_SOUND_LIGHT:
			eq_res = R.drawable.eq_safe_sl_line;
			break;
		case CL_RT_DB_RF_DIMMING_LAMP:
		    eq_res = R.drawable.eq_light_rf_line_off;
		    break;
		default:
			eq_res = R.drawable.com_action_help;
			break;
		}
		return eq_res;
	}
	/**
	 * Each pass overwrites img, so the result depends only on the bit of the last group, index
	 * group_num-1. With group_num 3 and group_state 0b011, bit 2 is clear and the off image is
	 * returned. A null equipment or a group_num of zero or less returns the help icon.
	 */
	public static int setRFLampImg(Equipment equipment){
	    	int img = R.drawable.com_action_help; 
	    	if(null != equipment){ 
	    		for(int i=0; i<equipment.group_num; i++){
		    		if((equipment.group_state&(0x01 << i)) != 0){
		    			img = R.drawable.eq_light_rf_color_on;
		    		}else{
		    			img = R.drawable.eq_light_rf_color_off;
		    		}
	    		}
	    	}
		    	return img;
	}
	public boolean isAlarmEq() {
		// True for codes 1–7 and 21–27; the scene controller and sound-light alarms are not
		// included.
		return (dev_type>=CL_RT_SMOKE_DETECTOR && dev_type <= CL_RT_EMERGENCY_BUTTON)
				|| (dev_type>=CL_RT_DB_SMOKE_DETECTOR && dev_type <= CL_RT_DB_EMERGENCY_BUTTON);
				
	}
	
	/**
	 * True for the DB RF lamp, plug and curtain (150–152) and the DB alarm sensors (21–27).
	 */
	public boolean isDoubleEq() {
		return (dev_type>=CL_RT_DB_RF_LAMP && dev_type <= CL_RT_DB_RF_CURTAIN)
				|| (dev_type>=CL_RT_DB_SMOKE_DETECTOR && dev_type <= CL_RT_DB_EMERGENCY_BUTTON);
				
	}
	/**
	 * Works only on the equipment argument, not on this instance. The handle parameter is sent as
	 * the "handle" extra and equipment.handle as "eq_handle".
	 */
	public void onClickEquipment(int handle, Equipment equipment, Context context){

		// These two lamp types open no screen. The click is passed to CLib.onClickCtrl with the
		// value 1, and a status refresh is requested for the same handle right after.
		if (equipment.dev_type==CL_RT_DB_RF_LAMP || equipment.dev_type==CL_RT_DB_RF_DIMMING_LAMP) { //DB485 射频灯
		    CLib.onClickCtrl(context,equipment.handle,1);
		    CLib.ClRefreshEquipmentStat(equipment.handle);
		}else {
		    Intent intent = new Intent();
		    // Starting an activity from a Context that is not an Activity requires
		    // FLAG_ACTIVITY_NEW_TASK on Android.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    Bundle bundle = new Bundle();
		    bundle.putInt("handle", handle);
		    bundle.putInt("eq_handle", equipment.handle);
		    // Both sensor ranges open SecurityControlActivity; only the DB range (21–27) adds
		    // is_rf_eq set to IS_RF_EQ.
		    if (equipment.dev_type>=CL_RT_SMOKE_DETECTOR && equipment.dev_type <= CL_RT_EMERGENCY_BUTTON) {
		        intent.setClass(context, SecurityControlActivity.class);
		    }  else if (equipment.dev_type>=CL_RT_DB_SMOKE_DETECTOR && equipment.dev_type <= CL_RT_DB_EMERGENCY_BUTTON) { //DB485 安防设备
		        bundle.putInt("is_rf_eq", IS_RF_EQ);
		        intent.setClass(context, SecurityControlActivity.class);
		    } else {
	
	
		        // Plain and custom-IR appliances share screens, with the custom-IR cases adding
		        // is_custom_ir_eq. The DB curtain gets its own RF activity, while the DB plug
		        // reuses the plain plug activity with is_rf_eq. The DB sound light shares the
		        // plain sound-light screen with no extra.
		        switch (equipment.dev_type) {
		            case CL_RT_W_TV:
		            intent.setClass(context, EquipControlTVActivity.class);
		            break;
		            case CL_RT_W_TVBOX:
		            intent.setClass(context, EquipControlSTBActivity.class);
		            break;
		            case CL_RT_W_AIRCONDITION:
		            intent.setClass(context, EquipControlAirNewActivity.class);
		            break;
		            case CL_RT_W_OTHER:
		            intent.setClass(context, EquipControlIRCustomActivity.class);
		            break;
		            case CL_RT_DB_RF_CURTAIN:
		            bundle.putInt("is_rf_eq", IS_RF_EQ);
		            intent.setClass(context, EquipControlCurtainRFActivity.class);
		            break;
		            case CL_RT_DB_RF_PLUG:
		            bundle.putInt("is_rf_eq", IS_RF_EQ);
		            intent.setClass(context, EquipControlPlugActivity.class);
		            break;
		            case CL_RT_LAMP:
		            intent.setClass(context, EquipControlLightActivity.class);
		            break;
		            case CL_RT_CURTAIN:
		            intent.setClass(context, EquipControlCurtainActivity.class);
		            break;
		            case CL_RT_PLUG:
		            intent.setClass(context, EquipControlPlugActivity.class);
		            break;
		            case CL_RT_RF_CUSTOM:
		            intent.setClass(context, EquipControlWiFiCustomActivity.class);
		            break;
		            case CL_RT_RF_CUSTOM_TV:
		            //不是射频设备,也不是WIFI设备====》自定义的红外设备
		            bundle.putInt("is_custom_ir_eq", IS_CUSTOM_IR_EQ);
		            intent.setClass(context, EquipControlTVActivity.class);
		            break;
		            case CL_RT_RF_CUSTOM_TVBOX:
		            bundle.putInt("is_custom_ir_eq", IS_CUSTOM_IR_EQ);
		            intent.setClass(context, EquipControlSTBActivity.class);
		            break;
		            case CL_RT_RF_CUSTOM_AIRCONDITION:
		            bundle.putInt("is_custom_ir_eq", IS_CUSTOM_IR_EQ);
		            intent.setClass(context, EquipControlAirNewActivity.class);
		            break;
		            case CL_RT_RF_CUSTOM_INFR_CUSTOM:
		            bundle.putInt("is_custom_ir_eq", IS_CUSTOM_IR_EQ);
		            intent.setClass(context, EquipControlIRCustomActivity.class);
		            break;
		            case CL_RT_SOUNDLIGHT:
		            case CL_RT_DB_RF_SOUND_LIGHT:
		            intent.setClass(context, EquipControlSLAlarmActivity.class);
		            break;
		            case CL_RT_SCENE_CONTROLLER:
		            intent.setClass(context, EquipControlSceneControllerActivity.class);
		            break;
	
		            default:
		            // Returning here skips startActivity, so an unmapped type such as CL_RT_DIY
		            // only shows a toast.
		            AlertToast.showAlert(context, context.getString(R.string.equipment_type_unkown));
		            return;
		        }
	
		    }
	
		    // putExtras copies the bundle's current entries into the intent, so it must run after
		    // every putInt above.
		    intent.putExtras(bundle);
		    context.startActivity(intent);
	
		}

	}
}
