/*
 * Bridges the app to the native clib_jni library: the static initializer loads it, the native
 * declarations pass device, user, scene and linkage requests to it, and their int results are RS_*
 * codes that the wrapper methods here turn into toasts. Native code reports events by calling
 * Callback and developCallback. Each event is repackaged as a Message for the Handler set through
 * setHandler or setDevelopHandler; with no handler set, the event is dropped. UserList holds the
 * user, device and object tree that the lookup helpers walk, most of them while synchronized on
 * the list itself. The numeric constants are the event, result and error codes that travel in
 * those messages.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.ixnezo.utils.MyCrypt;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.VibratorUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, so the class works as one namespace holding codes, native entry points,
 * the shared user list and the handlers that events are routed to.
 */
public class CLib {
	
	public final static byte ACT_LUM_SET_ENABLE = 1;

	public final static int BIND_ERR_NONE = 0;
	public final static int BIND_ERR_PASSWORD = 1;
	public final static int BIND_ERR_OTHER_MASTER = 2;

	/**
	 * ClLkSetLanguage takes a byte, so these int codes must be cast when passed to it; every value
	 * here, LANG_MAX (99) included, fits in a byte without change.
	 */
	public final static int LANG_BEGIN = 0;	
	public final static int LANG_CH = 1;
	public final static int LANG_EN = 2;
	public final static int LANG_MAX = 99;

	public final static int NET_TYPE_NONE = 0;
	public final static int NET_TYPE_WIFI = 1;
	public final static int NET_TYPE_3G = 2;
	public final static int NET_TYPE_ETH = 3;
	
	
//--------------------操作返回码--------------------
	public final static int RS_OK = 0;
	/**
	 * Result codes of the native int calls, split by sign: RS_ERROR and RS_NOT_INIT to
	 * RS_INVALID_PARAM (-2 to -5) are negative, RS_EXIST to RS_DATA_TOO_BIG (1 to 8) are positive.
	 * The wrapper methods treat every value other than RS_OK as a failure, and showRSErro shows a
	 * toast only for RS_EXIST, RS_OFFLINE and RS_INVALID_PARAM.
	 */
	public final static int RS_ERROR = -1;
	public final static int RS_EXIST = 1;
	public final static int RS_NOT_FOUND = 2;
	public final static int RS_INVALID_LICENSE = 3;
	public final static int RS_OFFLINE = 4;
	public final static int RS_HOME_DEL_FAILED = 5;
	public final static int RS_IR_SYNING = 6;
	public final static int RS_IR_HAVE_NO_MATCH = 7;
	public final static int RS_DATA_TOO_BIG = 8;
	
	public final static int RS_NOT_INIT = -2;
	public final static int RS_NOT_SUPPORT = -3;
	public final static int RS_NOT_LOGIN = -4;
	public final static int RS_INVALID_PARAM = -5;

	/**
	 * Detail codes read by showModifyNameDetailError. Their numbers overlap other groups
	 * (ERR_SYSTEM is 7, the same as ULGE_OTHER_BIND), so a code means something only together with
	 * the call or event that produced it.
	 */
	public final static int ERR_NICKNAME_INVALID=2;
	/**
	 * ERR_SCENE_ID_MAX, ERR_V2_UNBIND and ERR_PHONE_NUM_EXCESS have no case in
	 * showModifyNameDetailError; passed there, they get its generic name-failure message.
	 */
	public final static int ERR_SCENE_ID_MAX = 62;
	public final static int ERR_DEV_UNLINK =42;
	public final static int ERR_NICKNAME_CONFLICT = 8;
	public final static int ERR_NICKNAME_TOO_LONG=9;
	public final static int ERR_EMAIL_TOO_LONG =10;
	public final static int ERR_SYSTEM = 7;
	public final static int ERR_V2_UNBIND = 15;
	public final static int ERR_PHONE_NUM_EXCESS = 40;

	/**
	 * Codes read by showLastError. ULGE_MAX equals the highest named code, ULGE_CLONE_DEV (14),
	 * and 10 to 12 have no name in this group.
	 */
	public final static int ULGE_NONE = 0;
	public final static int ULGE_BAD_SN = 1;
	public final static int ULGE_BAD_NICKNAME = 2;
	public final static int ULGE_BAD_PASSWORD = 3;
	public final static int ULGE_BAD_PHONE_NUM = 4;
	public final static int ULGE_NEED_BIND = 5;
	public final static int ULGE_FULL_BIND = 6;
	public final static int ULGE_OTHER_BIND = 7;
	public final static int ULGE_NETWORK_ERROR = 8;
	public final static int ULGE_SERVER_BUSY = 9;
	public final static int ULGE_DEV_OFFLINE = 13;
	public final static int ULGE_CLONE_DEV = 14;
	public final static int ULGE_MAX = 14;
	
	/**
	 * Scene-appliance codes lie in the 1200 block opened by SAE_BEGIN. The success and failure
	 * codes of one operation are not adjacent: SAE_MODIFY_TIMER_OK is 1203 but
	 * SAE_MODIFY_TIMER_FAILED is 1250. Match each pair by name, never by a fixed offset.
	 */
	public final static int SAE_INFO_MODIFY = 1201;
	public final static int SAE_MODIFY_TIMER_OK = 1203;
	public final static int SAE_MODIFY_TIMER_FAILED = 1250;
	public final static int SAE_MODIFY_PRICE_FAILED = 1252;
	public final static int SAE_MODIFY_PERIOD_OK = 1205;
	public final static int SAE_MODIFY_PERIOD_FAILED = 1253;
	public final static int SAE_COMMON_CTRL_FAILED = 1298;
	public final static int SAE_COMMON_CTRL_OK = 1297;
	
	public final static int SAE_MODIFY_PRICE_OK = 1204;
	public final static int SAE_SET_NICK_NAME_OK = 1214;
	public final static int SAE_SET_NICK_NAME_FAILED = 1260;
	public final static int SAE_CODE_MATCH_STOP_OK = 1212;
	public final static int SAE_CODE_MATCH_STOP_FAILED = 1258;
	public final static int SAE_CODE_MATCH_START_FAILED = 1257;
	public final static int SAE_CODE_MATCH_OK = 1213;
	public final static int SAE_CODE_MATCH_FAILED = 1259;
	public final static int SAE_SMART_CTRL_OK = 1208;
	
	public final static int SAE_TT_SOUND = 1217;
	public final static int SAE_TT_IR = 1217;

	/**
	 * Notification events, bracketed by NE_BEGIN (500, declared further down) and NE_END (599).
	 * NE_END has no public modifier, so only code in this package can see it.
	 */
	public final static int NE_NOTIFY =501;
	public final static int NE_ALARM_LOG =502;
	public final static int NE_ALARM_PUSH_LOG=503;
	public final static int NE_CMT_LIST=504;
	static final int NE_END =599;

	/**
	 * Linkage event codes sit between LA_BEGIN (2100) and LA_END (2199), which are declared
	 * further down. The group's constants are spread across the class and are not declared in
	 * numeric order.
	 */
	public final static int  LA_SERVER_LINK_FAILED=2151;
	public final static int  LA_USER_SHARE_REQ_SUCCESSED=2136;
	public final static int  LA_USER_SHARE_REQ_FAILED=2135;
	public final static int  LA_SERVER_PUSH_MSG=2150;
	public final static int LA_PHONE_PASSWD_ERR = 2154; // 密码错误
	public final static int LA_ERR_OTHER_HOME = 1;
	
	public final static int LA_CAP_FILE_CHANGED = 2152;
	
public final static int LA_HOME_SHARE_REGISTER_SUCCESSED = 2107;
 
	
	/**
	 * Equipment and key events span EE_BEGIN (600) to EE_END (699). Here each OK is directly
	 * followed by its FAIL, e.g. EE_EQ_ADD_OK 601 and EE_EQ_ADD_FAIL 602, and EE_EKEY_ADD_OK 620
	 * and EE_EKEY_ADD_FAIL 621.
	 */
	public final static int EE_BEGIN = 600;
	public final static int EE_EQ_ADD_OK = 601;
	public final static int EE_EQ_ADD_FAIL = 602;
	public final static int EE_EQ_DEL_OK = 603;
	public final static int EE_EQ_DEL_FAIL = 604;
	public final static int EE_EQ_MODIFY_OK = 605;
	public final static int EE_EQ_MODIFY_FAIL = 606;
	public final static int EE_EKEY_ADD_OK = 620;
	public final static int EE_EKEY_ADD_FAIL = 621;
	public final static int EE_EKEY_DEL_OK = 622;
	public final static int EE_EKEY_DEL_FAIL = 623;
	public final static int EE_EKEY_MODIFY_OK = 624;
	public final static int EE_EKEY_MODIFY_FAIL = 625;
	public final static int EE_EKEY_SEND_SINGAL_OK = 626;
	public final static int EE_EKEY_SEND_SINGAL_FAIL = 627;
	public final static int EE_KL_HOST_WAIT_TIME = 641;
	public final static int EE_KL_LEARN_OK = 642;
	public final static int EE_KL_GEN_CODE_OK = 643;
	public final static int EE_KL_TRY_WAIT_TIME = 644;
	public final static int EE_KL_RECV_ALARM_OK = 645;
	public final static int EE_KL_TRY_SEND_OK = 646;
	public final static int EE_CODE_OK = 647;
	public final static int EE_KL_RF_SUPPORT_AJUST = 648;
	public final static int EE_KL_RF_AJUST_OK = 649;
	public final static int EE_KL_PLUS_WIDTH_QUERY_OK = 650;
	public final static int EE_KL_PLUS_WIDTH_AJUST_OK = 651;
	public final static int EE_KL_STOP_OK = 652;
	public final static int EE_KL_ERROR = 653;
	public final static int EE_END = 699;
	
	/**
	 * Key-learning error codes 660 to 671 lie between EE_KL_ERROR (653) and EE_END (699). A range
	 * check on EE_BEGIN..EE_END alone therefore matches these errors as well as the EE events.
	 */
	public final static int ERR_KL_SAVE_FAIL = 660;
	public final static int ERR_KL_NOTIFY_DEV_TO_LEARN_TIME_OUT = 661;
	public final static int ERR_KL_WAIT_USER_INPUT_TIME_OUT = 662;
	public final static int ERR_KL_RECV_ALARM_TIME_OUT = 663;
	public final static int ERR_KL_WAIT_TRY_RES_TIME_OUT = 664;
	public final static int ERR_KL_GEN_CODE_TIME_OUT = 665;
	public final static int ERR_KL_STOP_TIME_OUT = 666;
	public final static int ERR_KL_PLUS_WIDTH_QUERY_TIME_OUT = 667;
	public final static int ERR_KL_PLUS_WIDTH_SET_TIME_OUT = 668;
	public final static int ERR_KL_RF_AJUST_TIMEOUT = 669;
	public final static int ERR_KL_DEVICE_BUSY_OR_OFFLINE = 670;
	public final static int ERR_KL_DUPLICATE_REMOTE_CODE = 671;
	
	/*============事件ID begin===========*/
	public final static int UE_BEGIN = 0; //! 用户：开始
	
	/**
	 * User events occupy 0 to 99, between UE_BEGIN and UE_END. The numbers are not declared in
	 * order: UE_APNS_CONFIG_FAIL is 33, the upgrade codes 34 to 39 follow 26 and 27, and 25, 28
	 * and 29 have no name here.
	 */
	public final static int UE_LOGOUT = 1; //! 用户：注销
	public final static int UE_LOGIN_OFFLINE = 2; //! 用户：下线
	public final static int UE_LOGIN_ONLINE = 3; //! 用户：上线
	
	public final static int UE_INFO_MODIFY = 4; //! 用户：修改信息
	public final static int UE_MODIFY_PASSWD_OK = 5; //! 用户：修改密码（成功）
	public final static int UE_MODIFY_PASSWD_FAIL = 6; //! 用户：修改密码（失败）
	public final static int UE_MODIFY_NICKNAME_OK = 7; //! 用户：修改昵称（成功）
	public final static int UE_MODIFY_NICKNAME_FAIL = 8; //! 用户：修改昵称（失败）
	public final static int UE_MODIFY_ALARM_PHONE_OK = 9; //! 用户：设置报警手机（成功）
	public final static int UE_MODIFY_ALARM_PHONE_FAIL = 10; //! 用户：设置报警手机（失败）
	public final static int UE_LOGIN_ERROR = 11; //! 用户：错误
	
	public final static int UE_PHONE_USER_REGISTER_OK = 12; //! 用户：注册（成功）
	public final static int UE_PHONE_USER_REGISTER_FAILED = 13; //! 用户：注册（失败）
	
	public final static int UE_PHONE_USER_RESET_OK = 14; //! 用户：重置（成功）
	public final static int UE_PHONE_USER_RESET_FAILED = 15; //! 用户：重置（失败）
	
	public final static int UE_PHONE_USER_GOOD_VCODE = 16; //! 用户：验证码（正确）
	public final static int UE_PHONE_USER_BAD_VCODE = 17; //! 用户：验证码（错误）
	
	public final static int UE_BIND_PHONE_REQUEST_OK = 18; //! 用户： 申请绑定手机（成功）
	public final static int UE_BIND_PHONE_OK = 19; //! 用户： 绑定手机（成功）
	public final static int UE_BIND_PHONE_REQUEST_LIST = 20; //! 用户： 绑定请求列表
	public final static int UE_BIND_PHONE_LIST = 21; //! 用户： 绑定手机列表
	public final static int UE_BIND_PHONE_OPERATION_RESULT = 22; //! 用户： 绑定手机结果
	public final static int UE_APNS_CONFIG=23; //! 用户：Apns配置结果
	public final static int UE_APNS_CONFIG_FAIL =33; //! 用户：Apns配置失败

	public final static int UE_PHONE_USER_REGISTER_EXISTED = 24; //! 用户：手机号已注册
	
	public final static int UE_PHONE_USER_ADD_DEV_FINISH = 26;
	public final static int UE_PHONE_USER_DEL_DEV_FINISH = 27;
	
	/**
	 * The firmware upgrade codes run from 34 to 39: one ready notice, then set OK/FAIL, now
	 * OK/FAIL and progress.
	 */
	public final static int UE_DEV_UPGRADE_READY = 34; //! 设备固件升级通知
	public final static int UE_DEV_UPGRADE_SET_OK = 35;               //!<设置将要升级事件通知（成功）
	public final static int UE_DEV_UPGRADE_SET_FAIL = 36;            //!<设置将要升级事件通知（失败）
	public final static int UE_DEV_UPGRADE_NOW_OK = 37;                        //!<设置现在立即升级通知（成功）
	public final static int UE_DEV_UPGRADE_NOW_FAIL = 38;                   //!<设置现在立即升级通知（失败）
	public final static int UE_DEV_UPGRADE_PROGRESS = 39;                    //!<设备固件升级进度
	
	public final static int UE_ENV_MON_MODIFY = 30;//! 家居环境：修改监控信息
	public final static int UE_SET_NAME_OK = 31;//! 家居：修改用户自定义名称（成功）
	public final static int UE_SET_NAME_FAILED = 32;//! 家居：修改用户自定义名称（失败）

	public final static int UE_RFGW_DEV_UPGRDE_ERR = 52;
	public final static int UE_DWYK_NEED_UPGRADE = 63;
	public final static int UE_WKAIR_CHECK_STATUS = 68;
	public final static int UE_WKAIR_AUTO_SHOCK_CHECK = 70;
	
	public final static int UE_END = 99;//! 用户：结束
	
	/**
	 * Area events span AE_BEGIN (700) to AE_END (799), with each OK directly followed by its FAIL,
	 * e.g. AE_AREA_DEL_OK 703 and AE_AREA_DEL_FAIL 704.
	 */
	public final static int AE_BEGIN = 700;
	public final static int AE_AREA_ADD_OK = 701;
	public final static int AE_AREA_ADD_FAIL = 702;
	public final static int AE_AREA_DEL_OK = 703;
	public final static int AE_AREA_DEL_FAIL = 704;
	public final static int AE_AREA_CHANGE_OK = 705;
	public final static int AE_AREA_CHANGE_FAIL = 706;
	public final static int AE_END = 799;
	
	//! 影音设备的 事件id  
	public final static int VE_BEGIN = 200;
	/**
	 * Video events span VE_BEGIN (200) to VE_END (299). VE_ERROR (250) starts the failure codes,
	 * but the VTAP codes from 254 up mix success and failure, e.g. VE_VTAP_GET_LIST_OK is 254, so
	 * compare against single constants, not against 250.
	 */
	public final static int VE_ESTABLISH = 201;
	public final static int VE_GET_PICTURE =202;
	public final static int VE_GET_SOUND=203;
	public final static int VE_TALK_REQ_SUCCESS = 204;//！请求视频对讲（成功）
	public final static int VE_OPTION_REQ_SUCCESS = 205;//！ 配置视频（成功）
	public final static int VE_CHANGE_REQ_SUCCESS = 207;//！切换视频（成功）
	public final static int VE_SET_V4L2_OK = 208;
	public final static int VE_SET_ROLL_SPEED_OK = 209;
	public final static int VE_ERROR = 250;
	public final static int VE_TALK_REQ_FAILED = 251;//！请求视频对讲（失败）
	public final static int VE_SET_V4L2_FAILED = 252;
	public final static int VE_SET_ROLL_SPEED_FAILED = 253;
	
	public final static int VE_VTAP_GET_LIST_OK=254;
	public final static int VE_VTAP_GET_LIST_FAILED=255;
	public final static int VE_VTAP_SET_POS_FAILED=256;
	public final static int VE_VTAP_CHECK_ERR=257;
	public final static int VE_END = 299;

	/**
	 * Power events span PE_BEGIN (400) to PE_END (499).
	 */
	public final static int PE_BEGIN = 400;
	public final static int PE_ON = 401;  //   开
	public final static int PE_OFF = 402;  //   关
	public final static int PE_TIMER_MODIFY = 403;
	public final static int PE_QUERY = 404;
	
	public final static int PE_TIMER_SET_OK = 405;//定时设置成功
	public final static int PE_TIMER_SET_FAIL = 406;//定时设置错误
	public final static int PE_END = 499;

	public final static int NE_BEGIN = 500;
	
	/**
	 * Scene events span SE_BEGIN (800) to SE_END (899). OK/FAIL pairs are adjacent from 802 to
	 * 809, while the timer codes take only even numbers: 810, 812 and 814.
	 */
	public final static int SE_BEGIN = 800; //! 场景：开始
	public final static int SE_SCENE_INFO_HAS_CHANGED = 801; //! 场景：信息已经修改
	public final static int SE_SCENE_ADD_OK = 802; //! 场景：添加场景（成功）
	public final static int SE_SCENE_ADD_FAIL = 803; //! 场景：添加场景（失败）
	public final static int SE_SCENE_DEL_OK = 804; //! 场景：删除场景（成功）
	public final static int SE_SCENE_DEL_FAIL = 805; //! 场景：删除场景（失败）
	public final static int SE_SCENE_CHANGE_OK = 806; //! 场景：修改场景（成功）
	public final static int SE_SCENE_CHANGE_FAIL = 807; //! 场景：修改场景（失败）
	public final static int SE_SCENE_EXEC_OK = 808; //! 场景：执行场景（成功）
	public final static int SE_SCENE_EXEC_FAIL = 809; //! 场景：执行场景（失败）
	public final static int SE_SCENE_TIMER_ADD = 810; //! 场景：添加场景定时
	public final static int SE_SCENE_TIMER_DEL = 812; //! 场景：删除场景定时
	public final static int SE_SCENE_TIMER_CHANGE = 814; //! 场景：修改场景定时
	public final static int SE_END = 899; //! 场景：结束
	
	/**
	 * Device-list events span LDPE_BEGIN (900) to LDPE_END (999).
	 */
	public final static int LDPE_BEGIN = 900;
	public final static int LDPE_DEVICE_CHANGED = 901; //! 设备列表修改
	public final static int LDPE_PHONE_CONFIG_DEV_OK= 907;  //手机向直连设备配置时，返回配置成功
	public final static int LDPE_END = 999;
	
//! 智能家居设备的 事件id
	public final static int IE_BEGIN = 1000;//! 智能家居设备的 事件id：开始
	
	/**
	 * Each appliance group pairs its OK codes with FAULT codes at a fixed offset. It is +5 for the
	 * air cleaner (IE_AIRCLEANER_SET_SPEED_OK 1004, FAULT 1009); +4 for the air heater, water
	 * heater, air condition and fan; +5 for A9; +6 for YCYT (IE_AIRHEATER_YCYT_SET_TEMP_OK 1056,
	 * FAULT 1062); and +7 for the bath heater (IE_BATHHEATER_SET_LIGHT_OK 1069, FAULT 1076).
	 */
	public final static int IE_CTRL_OK = 1001;//! 智能家居：控制设备（成功）
	public final static int IE_CTRL_FAULT = 1002;//！智能家居：控制设备（失败）
	public final static int IE_BUSY = 37;//! 智能家居：dev busy
	public final static int IE_UPDATE_STATUS = 1045;
	
	public final static int IE_AIRCLEANER_SET_ONOFF_OK = 1003;//! 设置空气净化器开（成功）【开】
	public final static int IE_AIRCLEANER_SET_ONOFF_FAULT = 1008;//！设置空气净化器开（失败）
	public final static int IE_AIRCLEANER_SET_SPEED_OK = 1004;//! 设置空气净化器风速（成功）
	public final static int IE_AIRCLEANER_SET_SPEED_FAULT = 1009;//！设置空气净化器风速（失败）
	public final static int IE_AIRCLEANER_SET_TIMER_OK = 1005;//! 设置空气净化器定时（成功）
	public final static int IE_AIRCLEANER_SET_TIMER_FAULT = 1010;//！设置空气净化器定时（失败）
	public final static int IE_AIRCLEANER_SET_ULTRA_OK = 1006;//! 设置空气净化器超清（成功）
	public final static int IE_AIRCLEANER_SET_ULTRA_FAULT = 1011;//！设置空气净化器超清（失败）
	public final static int IE_AIRCLEANER_SET_ANION_OK = 1007;//! 设置空气净化器负离子（成功）
	public final static int IE_AIRCLEANER_SET_ANION_FAULT = 1012;//！设置空气净化器负离子（失败）
	
	
	public final static int IE_AIRHEATER_SET_ONOFF_OK = 1013;//! 设置多功能取暖器开（成功）
	public final static int IE_AIRHEATER_SET_ONOFF_FAULT = 1017;//！设置多功能取暖器开（失败）
	public final static int IE_AIRHEATER_SET_GEAR_OK = 1014;//! 设置多功能取暖器档位（成功）
	public final static int IE_AIRHEATER_SET_GEAR_FAULT = 1018;//！设置多功能取暖器档位（失败）
	public final static int IE_AIRHEATER_SET_TIME_OK = 1015;//! 设置多功能取暖器时间（成功）
	public final static int IE_AIRHEATER_SET_TIME_FAULT = 1019;//！设置多功能取暖器时间（失败）
	public final static int IE_AIRHEATER_SET_MODE_OK = 1016;//! 设置多功能取暖器模式（成功）
	public final static int IE_AIRHEATER_SET_MODE_FAULT = 1020;//！设置多功能取暖器模式（失败）
	
	public final static int IE_WATERHEATER_SET_WORK_OK = 1021;//! 设置热水器工作（成功）
	public final static int IE_WATERHEATER_SET_WORK_FAULT = 1025;//！设置热水器工作（失败）
	public final static int IE_WATERHEATER_SET_TEMP_OK = 1022;//! 设置热水器温度（成功）
	public final static int IE_WATERHEATER_SET_TEMP_FAULT = 1026;//！设置热水器温度（失败）
	public final static int IE_WATERHEATER_SET_TIMER_OK = 1023;//! 设置热水器定时（成功）
	public final static int IE_WATERHEATER_SET_TIMER_FAULT = 1027;//！设置热水器定时（失败）
	public final static int IE_WATERHEATER_SET_CAPACTITY_OK = 1024;//! 设置热水器容量（成功）
	public final static int IE_WATERHEATER_SET_CAPACTITY_FAULT = 1028;//！设置热水器容量（失败）

	public final static int IE_AIRCONDITION_SET_ONOFF_OK = 1029;//! 设置空调开（成功）
	public final static int IE_AIRCONDITION_SET_ONOFF_FAULT = 1033;//！设置空调开（失败）
	public final static int IE_AIRCONDITION_SET_MODE_OK = 1030;
	public final static int IE_AIRCONDITION_SET_MODE_FAULT = 1034;
	public final static int IE_AIRCONDITION_SET_TEMP_OK = 1031;//! 设置空调温度（成功）
	public final static int IE_AIRCONDITION_SET_TEMP_FAULT = 1035;//！设置空调温度（失败）
	public final static int IE_AIRCONDITION_SET_TIMER_OK = 1032;//! 设置空调定时（成功）
	public final static int IE_AIRCONDITION_SET_TIMER_FAULT = 1036;//！设置空调定时（失败）

	public final static int IE_ELECTRICFAN_SET_WORK_OK = 1037;//! 设置电风扇（成功）
	public final static int IE_ELECTRICFAN_SET_WORK_FAULT = 1041;//！设置电风扇（失败）
	public final static int IE_ELECTRICFAN_SET_GEAR_OK = 1038;
	public final static int IE_ELECTRICFAN_SET_GEAR_FAULT = 1042;
	public final static int IE_ELECTRICFAN_SET_TIMER_OK = 1039;//! 设置电风扇定时（成功）
	public final static int IE_ELECTRICFAN_SET_TIMER_FAULT = 1043;//！设置电风扇定时（失败）
	public final static int IE_ELECTRICFAN_SET_SHAKE_OK = 1040;//! 设置电风扇摇头（成功）
	public final static int IE_ELECTRICFAN_SET_SHAKE_FAULT = 1044;//！设置电风扇摇头（失败）
	
	public final static int IE_WATERHEATER_A9_SET_WORK_OK = 1046;
	public final static int IE_WATERHEATER_A9_SET_WORK_FAULT = 1051;
	public final static int IE_WATERHEATER_A9_SET_TEMP_OK = 1047;
	public final static int IE_WATERHEATER_A9_SET_TEMP_FAULT = 1052;
	public final static int IE_WATERHEATER_A9_SET_MODE_OK = 1048;
	public final static int IE_WATERHEATER_A9_SET_MODE_FAULT = 1053;
	public final static int IE_WATERHEATER_A9_CLEAR_CNT_OK = 1049;
	public final static int IE_WATERHEATER_A9_CLEAR_CNT_FAULT = 1054;
	public final static int IE_WATERHEATER_A9_SET_FIRE_LEVEL_OK = 1050;
	public final static int IE_WATERHEATER_A9_SET_FIRE_LEVEL_FAULT = 1055;

	public final static int IE_AIRHEATER_YCYT_SET_ONOFF_OK = 1060;//! 设置速热销（成功）
	public final static int IE_AIRHEATER_YCYT_SET_ONOFF_FAULT = 1066;//！设置速热销（失败）
	public final static int IE_AIRHEATER_YCYT_SET_GEAR_OK = 1058;//! 设置速热销档位（成功）
	public final static int IE_AIRHEATER_YCYT_SET_GEAR_FAULT = 1064;//！设置速热销档位（失败）
	public final static int IE_AIRHEATER_YCYT_SET_TIMER_OK = 1059;//！ 速热销设置（成功）
	public final static int IE_AIRHEATER_YCYT_SET_TIMER_FAULT = 1065;//！ 速热销设置（失败）
	public final static int IE_AIRHEATER_YCYT_SET_MODE_OK = 1057;//! 设置速热销模式（成功）
	public final static int IE_AIRHEATER_YCYT_SET_MODE_FAULT = 1063;//！ 设置速热销模式（失败）
	public final static int IE_AIRHEATER_YCYT_SET_ORDER_TIMER_OK = 1061;//！ 速热销预约（成功）
	public final static int IE_AIRHEATER_YCYT_SET_ORDER_TIMER_FAULT = 1067;//！ 速热销预约（失败）
	public final static int IE_AIRHEATER_YCYT_SET_TEMP_OK = 1056;//！ 速热销温度（成功）
	public final static int IE_AIRHEATER_YCYT_SET_TEMP_FAULT = 1062;//！ 速热销温度（失败）
	
	public final static int IE_BATHHEATER_SET_WORK_OK = 1068;//! 设置浴霸工作档位（成功）
	public final static int IE_BATHHEATER_SET_WORK_FAULT = 1075;//！设置浴霸工作档位（失败）
	public final static int IE_BATHHEATER_SET_LIGHT_OK = 1069;//! 设置浴霸灯（成功）
	public final static int IE_BATHHEATER_SET_LIGHT_FAULT = 1076;//！设置浴霸灯（失败）
	public final static int IE_BATHHEATER_SET_ANION_OK = 1070;//! 设置浴霸负离子（成功）
	public final static int IE_BATHHEATER_SET_ANION_FAULT = 1077;//！设置浴霸负离子（失败）
	public final static int IE_BATHHEATER_SET_BREATH_OK = 1071;//! 设置浴霸唤气（成功）
	public final static int IE_BATHHEATER_SET_BREATH_FAULT = 1078;//！设置浴霸唤气（失败）
	public final static int IE_BATHHEATER_SET_DRY_OK = 1072;//! 设置浴霸烘干（成功）
	public final static int IE_BATHHEATER_SET_DRY_FAULT = 1079;//！设置浴霸烘干（失败）
	public final static int IE_BATHHEATER_SET_TRONIC_OK = 1073;//! 设置浴霸子控模式（成功）
	public final static int IE_BATHHEATER_SET_TRONIC_FAULT = 1080;//！设置浴霸子控模式（失败）
	public final static int IE_BATHHEATER_SET_TIME_OK = 1074;//！设置浴霸时间（成功）
	public final static int IE_BATHHEATER_SET_TIME_FAULT = 1081;//！设置浴霸时间（失败）
	
	/**
	 * Health events span HE_BEGIN (1100) to HE_END (1199), with each OK directly followed by its
	 * FAIL.
	 */
	public final static int HE_BEGIN = 1100;
	public final static int HE_FM_LIST_OK = 1101;
	public final static int HE_FM_LIST_FAIL = 1102;
	public final static int HE_FM_CONFIG_OK = 1103;
	public final static int HE_FM_CONFIG_FAIL =1104;  //配置FM 成员（失败）
	public final static int HE_MEASURE_QUERY_OK = 1105;//! 请求测量数据列表（成功）
	public final static int HE_MEASURE_QUERY_FAIL = 1106;//! 请求测量数据列表（失败）
	public final static int HE_MEASURE_DEL_OK = 1107;//! 删除测量数据（成功）
	public final static int HE_MEASURE_DEL_FAIL = 1108;//! 删除测量数据（失败）
	public final static int HE_END = 1199;
	
	//! 智能家居情景模式设备的 事件id
	public final static int SAE_BEGIN = 1200;
	
	public final static int SAE_AIR_CTRL_OK = 1202;//! 智能家居情景模式控制设备（成功）
	public final static int SAE_AIR_CTRL_FAILED = 1251;//智能家居情景模式控制设备（失败）
	public final static int SAE_AIR_CTRL_NOT_MATCH = 1261;//对此设备无效

	public final static int SAE_CODE_MATCH_START_DOWNLOAD_CODE = 1287;
	public final static int SAE_CODE_MATCH_START_NOTIFY_DEV = 1288;//! 通知设备匹配
	public final static int SAE_CODE_MATCH_START_RECV_IR_CODE = 1290;
	public final static int SAE_CODE_MATCH_DEV_READY_OK = 1209;//! 设备准备好接收码库（成功）
	public final static int SAE_CODE_MATCH_DEV_RECV_CODE = 1210;//! 设备接收码库
	
	
	public final static int SAE_CODE_MATCH_STAT_MODIFY = 1211;//  智能家居情景模式改变匹配状态（如开关）
	public final static int SAE_DEV_POWER_NOTIFY = 1215;
	public final static int SAE_ZKCLEANNER_DAY_DATA = 1233; //主动推送日使用情况
	public final static int SAE_ZKCLEANNER_MONTH_DATA = 1234;//主动推送月使用情况
	
	public final static int SAE_DWKJ_SET_TIMER_OK = 1235;//倒挂空净设置定时OK
	public final static int SAE_DWKJ_SET_TIMER_FAILD = 1236;//倒挂空净设置定时失败
	
	/**
	 * The lock management codes pair OK and FAILED as consecutive numbers, from
	 * SAE_HTLLOCK_ADMIN_LOGIN_OK/FAILED (1218/1219) to SAE_HTLLOCK_SET_REMINDER_ONOFF_OK/FAILED
	 * (1230/1231). The PIN codes that follow jump to 1237.
	 */
	public final static int SAE_HTLLOCK_ADMIN_LOGIN_OK=1218;//管理员登陆成功
	public final static int SAE_HTLLOCK_ADMIN_LOGIN_FAILED=1219; 
	 
	public final static int SAE_HTLLOCK_SET_NAME_OK=1220;//设置名称成功
	public final static int SAE_HTLLOCK_SET_NAME_FAILED=1221;
 
	public final static int SAE_HTLLOCK_SET_PIC_OK=1222;//设置用户头像成功
	public final static int SAE_HTLLOCK_SET_PIC_FAILED=1223;
 
	public final static int SAE_HTLLOCK_SET_BIND_OK=1224;
	public final static int SAE_HTLLOCK_SET_BIND_FAILED=1225;
 
	public final static int SAE_HTLLOCK_SET_UNBIND_OK=1226;
	public final static int SAE_HTLLOCK_SET_UNBIND_FAILED=1227;
 
	public final static int SAE_HTLLOCK_SET_INFO_NOTICE_OK=1228;//设置信息推送
	public final static int SAE_HTLLOCK_SET_INFO_NOTICE_FAILED=1229;
 
	public final static int SAE_HTLLOCK_SET_REMINDER_ONOFF_OK=1230;//设置提醒开关
	public final static int SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED=1231;
	
	 
	public final static int SAE_HTLLOCK_SET_PIN_OK=1237;//设置pin码 
	public final static int SAE_HTLLOCK_SET_PIN_FAILED=1238;
	public final static int SAE_HTLLOCK_UNLOCK_OK=1239;
	public final static int SAE_HTLLOCK_PIN_REPLY=1240;//pin 有效性 回复
	
	public final static int SAE_DEV_COMM_HISTORY_SUMMARY= 1241; 
	public final static int SAE_DEV_COMM_HISTORY_ITEM = 1242;
	
	/**
	 * These lock codes, 1276 to 1283, are not paired as OK/FAILED; each names a single outcome.
	 */
	public final static int SAE_YT_LOCK_SET_PASSWD_OK= 1277; 
	public final static int SAE_YT_LOCK_CHANGE_PASSWD_OK= 1278; 
	public final static int SAE_YT_LOCK_CTRL_PASSWD_ERR = 1279; 
	public final static int SAE_YT_LOCK_PASSWD_ERR = 1280; 
	public final static int SAE_YT_LOCK_CTRL_NO_PASSWD= 1281; 
	
	public final static int SAE_SHARE_CODE_GET = 1282; 
	public final static int SAE_YT_SN_ERR = 1283; 
	
	public final static int SAE_YT_LOCK_CTRL_OK = 1276;
	
	/**
	 * isAlarmEvent treats SAE_RF_DEV_ALARM_INFO (1275) and SAE_RF_DEV_COMM_ALARM_INFO (1284) as
	 * alarm events, but not the history summary and item codes around them.
	 */
	public final static int SAE_RF_DEV_ALARM_INFO = 1275;
	public final static int SAE_RF_DEV_COMM_HISTORY_SUMMARY= 1285; 
	public final static int SAE_RF_DEV_COMM_HISTORY_ITEM = 1286;
	public final static int SAE_RF_DEV_COMM_ALARM_INFO = 1284;
	public final static int SAE_RF_DEV_COMM_HISTORY_ITEM_V2 = 1291;
	public final static int SAE_RF_DEV_DOOR_LOCK_CONTROLLER = 1289;
	
	public final static int SAE_CTRL_LED_OK = 1206;
	public final static int SAE_DEL_TIMER_OK = 1207;
	public final static int SAE_CTRL_LED_FAILED = 1254;
	public final static int SAE_DEL_TIMER_FAILED = 1255;
	public final static int SAE_SMART_CTRL_FAILED = 1256;
	
	public final static int SAE_CTRL_LED_COLOR_OK = 1216;//! 变色灯变色（成功）
	public final static int SAE_CTRL_LED_COLOR_FAILED = 1262;//！变色灯变色（失败）
	public final static int SAE_SMART_HOME_ON = 1263;//！智能家居模式  选择
	public final static int SAE_SMART_HOME_CANCEL = 1264; //智能家居模式  取消
	public final static int SAE_LEARN_KEY_DEV_BUSY = 1266;//！开始学习按键失败
	public final static int SAE_LEARN_KEY_DEV_READY_OK= 1265;//！开始学习按键成功
	public final static int SAE_LEARN_KEY_WAIT_TIME_OUT= 1267;//！开始学习按键超时
	public final static int SAE_LEARN_KEY_SUCCESSED = 1268;//学习成功
	public final static int SAE_LEARN_KEY_NEED_NEXT_KEY = 1272; //继续按键
	
	public final static int SAE_SCENE_ID_MAX = 1269;//情景id超过最大值
	public final static int SAE_TIMER_ID_MAX = 1271;//定时id超过最大值

	/**
	 * Common device events span COMMON_UE_BEGIN (2000) to COMMON_UE_END (2099).
	 * COMMON_UE_DEV_ERR_PUSH_MSG is one of the four codes isAlarmEvent accepts.
	 */
	public final static int COMMON_UE_BEGIN = 2000;
	public final static int COMMON_UE_DEV_ERR_PUSH_MSG = 2001;
	public final static int COMMON_UE_DEV_COMM_TIMER_ADD_FAILED = 2002;
	public final static int COMMON_UE_DEV_COMM_TIMER_DEL_FAILED = 2003;
	public final static int COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT = 2004;
	public final static int COMMON_UE_END = 2099;
	
	public final static int LA_LINK_CONF_EXEC_SUCCESSED=2115;
	public final static int LA_LINK_CONF_EXEC_FAILED=2112;
	
	public final static int LA_SHARE_REQ_SUCCESSED=2113;
	public final static int LA_SHARE_REQ_FAILED=2134;

	public final static int LA_USER_SHARE_ADD_HOME_FILED = 2137;
	public final static int  LA_USER_SHARE_ADD_HOME_SUCCESSED=2138;
	public final static int  LA_USER_SHARE_ADD_ONE_HOME_SUCCESSED=2139;

	public final static int  LA_USER_CHANGED=2101;
	public final static int  LA_HOME_CHANGED=2102;
	public final static int  LA_HOME_DEL_FAILED=2103;
	public final static int  LA_HOME_ADDDEV_FAILED=2104;
	

	public final static int  LA_HOME_ADDDEV_CHANGED=2105;
	public final static int  LA_HOME_REMOVEDEV_FAILED=2106;
	public final static int  LA_HOME_SHARE_DESC_CHANGE_FAILED=2108;
	public final static int  LA_HOME_SHARE_DESC_DELETE_FAILED=2109;
	public final static int  LA_HOME_CREATE_FAILED=2110;
	public final static int  LA_HOME_SHARE_REGISTER_ALREADY=2111;
	public final static int  LA_HOME_CONF_DEV_MOVE_FAILED=2114;
	public final static int  LA_HOME_CONF_NAME_MODIFY_FAILED=2116;
	public final static int  LA_HOME_CREATE_SUCCESSED=2117;
	public final static int  LA_HOME_SHARE_REGISTOR_FAILED=2119;
	
	public final static int LA_HOME_SHRED_DELETED_BY_CREATOR = 2118;
	public final static int LA_BEGIN=2100;
	public final static int LA_END=2199;

	/**
	 * From 2120 to 2129 each FAILED code is even and the matching SUCCESS follows it; the
	 * password-modify pair reverses that order, SUCCESS at 2130 and FAILED at 2131.
	 */
	public final static int LA_PHONE_CREATE_FAILED = 2120;
	public final static int LA_PHONE_CREATE_SUCCESS = 2121;
	public final static int LA_PHONE_LOGIN_FAILED = 2122;
	public final static int LA_PHONE_LOGIN_SUCCESS = 2123;
	public final static int LA_PHONE_LOGOUT_FAILED = 2124;
	public final static int LA_PHONE_LOGOUT_SUCCESS = 2125;
	public final static int LA_PHONE_DEL_FAILED = 2126;
	public final static int LA_PHONE_DEL_SUCCESS = 2127;
	public final static int LA_PHONE_SWICH_FAILED = 2128;
	public final static int LA_PHONE_SWICH_SUCCESS = 2129;
	public final static int LA_PHONE_PASSWD_MODIFY_SUCCESS = 2130;
	public final static int LA_PHONE_PASSWD_MODIFY_FAILED = 2131;
	public final static int LA_KICKED_BY_OTHER_USER = 2132;

	/**
	 * Label codes put SUCCESS first: 2140/2141 for add, 2142/2143 for delete, 2144/2145 for bind.
	 */
	public final static int LA_LABEL_ADD_SUCCESS = 2140;
	public final static int LA_LABEL_ADD_FAILED = 2141;
	public final static int LA_LABEL_DEL_SUCCESS = 2142;
	public final static int LA_LABEL_DEL_FAILED = 2143;
	public final static int LA_LABEL_BIND_SUCCESS = 2144;
	public final static int LA_LABEL_BIND_FAILED = 2145;

	/**
	 * Shortcut codes run 2159 to 2162 as success/failure pairs for add and delete.
	 */
	public final static int LA_SHORTCUT_ADD_SUCCESSD = 2159;
	public final static int LA_SHORTUT_ADD_FAILED = 2160;
	public final static int LA_SHORTCUT_DEL_SUCCESSD = 2161;
	public final static int LA_SHORTCUT_DEL_FAILED = 2162;
	
	public final static int LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE = 2133;

	/**
	 * UASC codes start at UASC_BEGIN (2200); the group has no END constant.
	 */
	public final static int UASC_BEGIN = 2200;
	public final static int UASC_START_CONNECT = 2201;
	public final static int UASC_CONNECT_OK = 2202;
	public final static int UASC_PUSH_STAT_OK = 2203;

//---------------------------------------------
	
	public final static int ptz_roll_stop = 0;
	public final static int ptz_roll_left = 1;
	public final static int ptz_roll_right = 2;
	public final static int ptz_roll_up = 3;
	public final static int ptz_roll_down = 4;
	
    public final static int PEER_TYPE_SERVER = 1;
    public final static int PEER_TYPE_APP = 2;
    public final static int PEER_TYPE_ALL_ONLINE_APP = 3;
    public final static int PEER_TYPE_ALL_APP = 4;
    public final static int PEER_TYPE_WIFI_DEV = 5;
    public final static int PEER_TYPE_MACBEE_DEV = 6;
	
	static final String TAG = "Android CLib";

	/**
	 * Shared tree of logged-in users, their devices and each device's objects. Most helpers below
	 * synchronize on this list object itself, so any other code that changes it must lock the same
	 * object. Reassigning the field would split readers and writers across two locks.
	 */
	public static ArrayList<UserInfo> UserList;
	/**
	 * Target of Callback and pumpEvent; while it is null, events from native code are logged and
	 * then dropped.
	 */
	private static Handler handler;
	/**
	 * Target of sendEvent and sendMsg, and the reference isSameHandler compares against; a null
	 * value makes both send methods return without doing anything.
	 */
	private static Handler ServiceHandler;
	/**
	 * Becomes true the first time setDevelopHandler is given a non-null handler, so that the
	 * native develop callback is registered at most once per process.
	 */
	private static boolean initDevelopCallback;
	/**
	 * Receives the raw packets that developCallback gets from native code; set and cleared through
	 * setDevelopHandler.
	 */
	private static Handler sDevelopHandler;

	static {
		// Runs when the class is initialized, before any native method can be called. If the
		// library cannot be loaded the error ends class initialization, and no member of CLib can
		// be used afterwards.
		System.loadLibrary("clib_jni");
		UserList = new ArrayList<>();
		handler = null;
		ServiceHandler = null;
		initDevelopCallback = false;
		sDevelopHandler = null;
	}
	
	
	/**
	 * Shows one toast for a login or bind error code. It starts from the generic add_air_failure
	 * text and replaces it only for the listed codes.
	 */
	public static void showLastError(Context context,int errCode)
	{
		// This default is also what codes without a case get. For example, errCode 7
		// (ULGE_OTHER_BIND) matches nothing, so the toast reads add_air_failure; so does 0
		// (ULGE_NONE).
		String strAlert = context.getString(R.string.add_air_failure);
		switch (errCode) {
		// Cases 1..6, 8, 9, 13 and 14 use the same numbers as the ULGE_* constants.
		case ULGE_BAD_SN:
			strAlert = context.getString(R.string.sys_dev_err_sn);
			
			break;
		case ULGE_BAD_NICKNAME:
			strAlert = context.getString(R.string.sys_dev_err_nikname);
			
			break;

		case ULGE_BAD_PASSWORD:
			strAlert = context.getString(R.string.sys_dev_err_pwd);
			
			break;
			
		case ULGE_BAD_PHONE_NUM:
			strAlert = context.getString(R.string.sys_dev_err_phone);
			
			break;

		case ULGE_NEED_BIND:
			strAlert = context.getString(R.string.bind_tip);
			
			break;
			
		case ULGE_FULL_BIND:
			strAlert = context.getString(R.string.bind_full);
			
			break;

		case ULGE_NETWORK_ERROR:
			strAlert = context.getString(R.string.sys_dev_net_err);
			
			break;

		case ULGE_SERVER_BUSY:
			strAlert = context.getString(R.string.sys_dev_server_busy);
			
			break;
			
		case ULGE_DEV_OFFLINE:
			strAlert = context.getString(R.string.sys_dev_offline);
			
			break;
			
		case ULGE_CLONE_DEV:
			strAlert = context.getString(R.string.sys_clone_dev);
			
			break;
			
		// 15 has no named constant in this class and is above ULGE_MAX; its case is kept as a
		// literal.
		case 15:
			strAlert = context.getString(R.string.sys_err_qrcode);
			
			break;
			
		default:
			
			break;
		}
		// Runs for every errCode, so the method always shows a toast, even for codes it does not
		// know.
		AlertToast.showAlert(context, strAlert);
	}
	
	/**
	 * Maps a name-change error code to a toast. Unlike showLastError it takes no Context and gets
	 * the application context itself, so it can be called from code that holds no Activity.
	 */
	public static void showModifyNameDetailError(int errCode)
	{
		// The generic sys_settings_name_fail text stays for any code without a case below, e.g.
		// ERR_V2_UNBIND (15).
		Context context = CLibApplication.getAppContext();
		String strAlert = context.getString(R.string.sys_settings_name_fail);
		switch (errCode) {
		case ERR_NICKNAME_INVALID:
			strAlert = context.getString(R.string.sys_settings_name_fail_invaild);
			
			break;
			
		case ERR_NICKNAME_CONFLICT:
			strAlert = context.getString(R.string.sys_settings_name_fail_confilict);
			
			break;
			
		case ERR_NICKNAME_TOO_LONG:
			strAlert = context.getString(R.string.sys_settings_name_fail_long);
			
			break;
	
		case ERR_EMAIL_TOO_LONG:
			strAlert = context.getString(R.string.sys_settings_name_fail_email_long);
			
			break;
			
		case ERR_DEV_UNLINK:
			strAlert = context.getString(R.string.sys_settings_name_fail_unlink);
			
			break;
			
		case ERR_SYSTEM:
			strAlert = context.getString(R.string.sys_settings_name_fail_system);
			
			break;
	
		default:
			break;
		}
		AlertToast.showAlert(context, strAlert);
	}
	
	/**
	 * Native entry points implemented in clib_jni. Each declaration must keep the exact package,
	 * class, name and parameter types the library binds to; if one changes, calls fail with
	 * UnsatisfiedLinkError at run time instead of at build time.
	 */
	public static native int ClColorHSL2RGB(float h, float s, float l);
	public static native int ClColorRGB2HSL(int r, int g, int b, int[] hsl);
	
	public static native void ClBlurBitmap(Bitmap bitmap, int radius);
	
	public static native void ClVideoSurfaceCreated();
	public static native void ClVideoSurfaceChanged(int width, int height);
	public static native void ClVideoSurfaceDrawFrame();

    public static native int ClYTRFDoorLockModfiyPwd(int devHandle, int oldPwd, int newPwd);
    public static native int ClYTRFDoorLockCreatePwd(int devHandle, int newPwd);
    //门锁开关
    public static native int ClYTRFDoorLockCtrl(int devHandle, byte cmd, boolean isLock, int pwd);
    //设置门锁的控制设备
    public static native int ClRFDoorSetController(int devHandle, RfDoorLockController controller);
	public static native int ClRFDoorSetWifiLock(int devHandle, byte switchs, boolean isSetSwitchs, byte voice, byte voiceVolume);
	public static native int ClRFDoorSetUnlockTimeout(int devHandle, boolean isEnable, short timeout);
	//区域布防
	public static native int ClRFCtrlAutoGuard(int devHandle,RFAutoGuardInfo info);
	
	public static native int ClRFLightState(int devHandle,RFLightState info);
	public static native int ClRFLightRGB(int devHandle,boolean isRGBOn, boolean isGradientOn, boolean isSparklingOn);
	public static native int ClRFLampRmtCtrl(int devHandle, int remoteId, byte key, RFLightState info);
	public static native int ClRFSlaveUpdateCli(int devHandle, int callbackId, String path);
	public static native int ClJsWaveSetting(int devHandle, JsVaveSetting info);
	public static native int ClJsWaveFastCtrl(int devHandle, byte info);
	public static native int ClJsWaveChildLock(int devHandle, boolean info);
	
	public static native int ClYtCtrl(int devHandle, int power, byte color);
	public static native int ClYtTimerConfiger(int devHandle, MoonRabbiTimer moonRabbiTimer);
	
	public static native int ClQueryVtapList(int devHandle, int index);
	public static native int ClGetStringUTFCharsLength(String jStr);
    
    // 通用.begin ----------------------------------------------------------------------
    public static native int ClCommUdpRefreshTimer(int devHandle);
    public static native int ClCommUdpExtPeriodTimerSet(int devHandle, PeriodTimer timer, Object extPeriodTimer);
    public static native int ClCommUdpPeriodTimerDel(int devHandle, int timerId);
    public static native int ClCommUdpPeriodTimerSet(int devHandle, UdpPeriodTimer timer);
    public static native int ClCommUdpTimerSet(int devHandle, UdpTimer timer);
    public static native int ClCommUdpTimerDel(int devHandle, int timerId);
    public static native int ClCommUdpSetChildLock(int devHandle, byte pwd);
    public static native int ClCommUdpSetTemp(int devHandle, boolean isEnbale, byte minTemp, byte maxTemp);
    public static native int ClCommUdpRefreshDevAllInfo(int devHandle);
    public static native int ClCommUdpClearDevErrInfo(int devHandle, int none);
	public static native int ClCommUdpClearElecStatInfo(int devHandle, int none);
    public static native int ClCommUdpShortcutPower(int devHandle, boolean isSetShortcutOnOff, boolean isOpen, int none);
    public static native int ClCommUdpSetEnvTempAdjustValue(int devHandle, short temperatureCompensation);
	public static native int ClCommUdpSetElecAjustValue(int devHandle,short current_power);
	public static native int ClCommUdpSetPeakPrice(int devHandle,int price);
	public static native int ClCommUdpSetFlatPrice(int devHandle,int price);
	public static native int ClCommUdpSetValleyPrice(int devHandle,int price);
	public static native int ClCommUdpSetPeakTime(int devHandle,int start,int end);
	public static native int ClCommUdpSetValleyTimer(int devHandle,int start,int end);
	public static native int ClCommUdpRefreshElecInfo(int devHandle);
	public static native int ClCommUdpSetSmart(int devHandle,boolean enable);

    public static native int ClCommSetTempCurv(int devHandle, AcTempCurve acTempCurve);
    public static native int ClCommSetTempCtrl(int devHandle, AcTempCtrl acTempCtrl);

	public static native int ClCommUdpPermitStmUpgrade(int devHandle);
	public static native int ClCommUdpRefreshDevErrInfo(int devHandle);
    // 通用.end ------------------------------------------------------------------------

    public static native int ClReqShareCode(int userHandle);

    // 电力计量
    public static native int ClElecClear(int devHandle, int none);

    /**
     * Takes nested lists, so every inner list of listSubType is a separate ArrayList of Integer.
     * Passing primitive arrays instead changes the JNI signature and so the binding.
     */
    public static native void ClSetSupportDevType(boolean allsupport, ArrayList<Integer> listBaseType, ArrayList<ArrayList<Integer>> listSubType);
    public static native int ClInit(int appId, int appType, byte[] appKey, String cfgDir, String logDir,int logLevel);
    public static native int ClInitV2(SdkInitParam param);
    /**
     * Within this class it is called only by setDevelopHandler, which treats any result other than
     * RS_OK as failure.
     */
    public static native int ClInitDevelopCallback();
    
    public static native int ClSendDevelopPkt(int devHandle, long ident, byte[] data);

    public static native SoftNewestVersionInfo ClUpdateGetNewestVersion();
    public static native int ClDevUpgradeCheck(int devHandle, int version);

    public static native int ClDevUpdateCli(int devHandle, String mainDevPath);
    public static native int ClDevStmUpdateCli(int devHandle, String stmFilePath);

    public static native int ClDevUpdateNow(int devHandle);
    
    // APP推送
    public static native int ClSetPhoneBackground(boolean enter);
    public static native int ClUserSetNotifyExpect(int userHandle ,long start, long end);
    public static native int ClPushAppStatInfo(AppStatInfo stat);
    public static native int ClUserBackground(int userHandle, boolean in);
    public static native NotifyMsg ClGetNotifyMsg(int userHandle);
    public static native NotifyMsg[] ClGetCmtMsgArray(int userHandle);
    public static native TrafficStat ClGetTrafficStat(boolean clear);

    public static native int ClUserApnsConfig(int userHandle, ApnsConfig config);
    
    public static native AlarmMsgList ClGetAlarmMsg(int userHandle);
    
    public static native long[][] ClGetCmtsnAndReportidArray(int uHandle);
    
	public static native boolean ClGetAppServerInfo();
    
    public static native int ClSetDevRestoreFactory(int devHandle);

    // 探测设备
    public static native int ClStartProbeDevices();
	public static native int ClStopProbeDevices();
	public static native LanDevInfo[] ClGetProbeList();
	public static native int ClSetNettype(int netType, String ssid);

	public static native int ClSetDevUpdate(int devHandle);
	
	public static native int ClLanuserSetUerInfo(int userHandle,LanUserInfo info);
	public static native int ClLanuserCtrl(int userHandle,byte pim,int para);
	
    public static native int ClRcStartLearn(int devHandle,byte keyid,byte pim);
    public static native int ClRcStopLearn(int devHandle,byte keyid,byte pim);
    public static native int ClRcDelKey(int devHandle,byte keyid,byte pim);
    public static native int ClRcModKey(int devHandle,byte keyid,byte index,String name);
    public static native int ClRcCtrlKey(int devHandle,byte keyid,byte pim);
	public static native RcKeyLearnStat ClRcGetLearnStat(int devHandle);
	public static native int ClRcStartMatch(int devHandle, byte modeSet, int mode2Value);
	public static native int ClRcStopMatch(int devHandle, byte modeSet);
	public static native RcMatchStat ClRcGetMatchStat(int devHandle);
	public static native int ClRcChangeName(int devHandle, String name);
	public static native int ClRcQuickCtrlOnoff(int devHandle, byte key,byte pim);
	public static native int ClRcStartNextMatch(int devHandle, byte modeSet, int mode2Value, byte conditionType);
	
	public static native int ClCpScenePanelSetKey(int devHandle,byte id,String name);

    public static native int ClRFGWQueryList(int devHandle);

    public static native int ClSetDhcpServerConfig(int devHandle,CommDhcpConfig info);

    public static native int ClSetApConfig(int devHandle,CommApConfig info);

    public static native int ClSetWanConfig(int devHandle,WanRequestConfig info);

    public static native int ClRFDevQueryHistory(int devHandle, int index);
    
    public static native int ClRFDevComCtrl(int devHandle,byte cmd,byte arg1,byte arg2,byte arg3);
    
    public static native int ClRFGWUpQuery(int devHandle);
    
    public static native int ClRFGWDevDel(int devHandle,int[] devlist);
    public static native int ClRFGWDevDelAll(int devHandle);

    public static native int ClRFGWJionAction(int devHandle,long sn);
    public static native int ClRFGWJion(int devHandle,int action);
    public static native int ClRFGWModeSet(int devHandle,byte offset,byte val);
    public static native int ClRFGWDevWorkQuery(int devHandle,int[] sn);
    public static native int ClRFGWDevRGBBatch(int devHandle,int[] devlist,int rgb);

    public static native int ClSetDbDimmingValue(int devHandle,int val);
    public static native int ClDbEquipmentSetRepeat(int devHandle, boolean isRepeat);

    public static native int ClPlugQueryStart(int devHandle,int isHistory,int isReal);
    public static native int ClPlugQueryStop(int devHandle);


    
    public static native int ClQPPbjCtrlOnoff(int devHandle,boolean isOn);
    public static native int ClQpPbjResetFault(int devHandle);
    public static native int ClQPPbjCtrlScene(int devHandle,int senceParam,int none);
    public static native int ClQPPbjModifyScene(int devHandle,QianpaPbjScene senceParam);
    
    public static native int ClQpcpCtrlonoff( int devHandle,boolean onoff);
    public static native int ClQpcpResetFault( int devHandle);
    public static native int ClQpcpHandleCtrl(int hHandle,QianPaTeaSceneparam st);
    public static native int ClQpcpSceneExecute(int hHandle,int scenId,QianPaTeaSceneparam st);
    public static native int ClQpcpDelScene( int hHandle,int scenId);
    public static native int ClQpcpSceneModify(int hHandle,QianpaTeaSenceItem st);
    public static native int ClQpcpPotCtrl(int hHandle,QianPaPanSceneparam st);
    public static native int ClQpcpPotExecScene(int hHandle,QianPaPanSceneparam st);
    public static native int ClQpcpPotDelScene(int hHandle,int scenId);
    public static native int ClQpcpPotModifyScene(int hHandle,QianpaPanSenceItem st);
    public static native int ClQpcpAddWater(  int hHandle,int index,int tempParam);

    public static native int ClHxCtrlWorkMode(int devHandle,byte mode);
    public static native int ClHxCtrlDiyName(int devHandle,byte id,String name);
	public static native int RfWukongTempAdjust(int devHandle,byte temp);

    @Deprecated
    public static native int RfWukongCodeCheck(int devHandle,boolean on,byte onoff);
    public static native int RfWukongCodeDir(int devHandle,byte[] on);
    public static native int RfWukongSetAddr(int devHandle,byte type);
	public static native int RfWukongLedMode(int devHandle,byte type);

    public static native int ClZhMotorSetState(int devHandle,byte type);
    public static native int ClZhMotorTypeSet(int devHandle,byte type,byte model);
    public static native int ClZhMotorBind(int devHandle,int g1,byte g2,byte g3);
    public static native int ClZhMotorQueryLocation(int devHandle);
    public static native int ClZhMotorSetLocation(int devHandle,byte index);

    public static native int ClRefreshEquipmentStat(int devHandle);
    public static native int ClRefresh24HourLine(int devHandle,byte lineType);

    public static native int ClSbtSetSmartSetting(int devHandle, SbtSmartInfo info);
    public static native int ClSbtCtrlStat(int devHandle, SbtCtrlWork work);
    public static native int ClSbtAdjustScmTime(int devHandle, SbtAdjust adjust);
    public static native int ClSbtSetSmartMode(int devHandle,boolean isLogin);
    public static native int ClSbtSetParam(int devHandle, SbtParam param);
    
    public static native int RfWukongSetAirIrSyncOnoff(int devHandle,boolean onoff);

	public static native int ClAcCtrKey(int devHandle, byte keyId);
	public static native int ClAcDeleteKey(int devHandle, byte keyId);
	public static native int ClAcModifyMatchOnoffStatus(int devHandle, boolean onoff);
	public static native int ClAcModifyTempCurve(int devHandle, AcTempCurve acTempCurve);
	public static native boolean ClAcQuerySameCode(int devHandle);
	public static native int ClAcRefreshKeyInfo(int devHandle);
	public static native int ClAcSendCtl(int devHandle, boolean onoff, int mode, int temp, int wind, int windDirect, int key, int reserved);
	public static native int ClAcSetKeyInfo(int devHandle, byte keyId, String name);
	public static native int ClAcSetKeyInfoV2(int devHandle, byte keyId, String name, byte flag, AirPlugKeyStat keyStat);
	public static native int ClAcSetPanelType(int devHandle, byte panelType);
	public static native int ClAcSetTempCtrl(int devHandle, AcTempCtrl acTempCtrl);
	public static native int ClAcStartLearnKey(int devHandle, byte keyId);
	public static native int ClAcStopLearnKey(int devHandle, byte keyId);
	public static native int ClAdvanceSmartConfig(String ssid, String password, byte mode);
	public static native AirPlugRealTime ClAirGetRealTimeData(int devHandle);
	public static native int ClAirStartGetCurPower(int devHandle, int interval);
	public static native int ClAirStopGetCurPower(int devHandle);
	public static native int ClAppliancesChangeArea(int objHandle, int areaHandle);
	public static native int ClAreaAdd(int devHandle, int areaId, String name, byte imgResv, int count, int[] objHandles);
	public static native int ClAreaChangeImageResv(int areaHandle, byte imgResv);
	public static native int ClAreaChangeName(int areaHandle, String name);
	public static native int ClAreaDel(int areaHandle);
	public static native int ClAreaModify(int areaHandle, String name, byte imgResv, int count, int[] objHandles);
	public static native int ClAreaModifyAppliances(int areaHandle, int[] objHandles, byte count);
	public static native SoundData ClAudioGetSound(int devHandle);
	public static native int ClAudioPutSound(int devHandle, SoundData sound);
	public static native int ClAudioReleaseSpeed(int devHandle);
	public static native int ClAudioRequestSpeek(int devHandle);
	public static native int ClCarConfigKeepTime(int devHandle, byte keepTime);
	public static native int ClCarConfigSeach(int devHandle, CarSearch search);
	public static native int ClCarConfigValtage(int devHandle, short voltage);
	public static native int ClCarCtrlOn(int devHandle, boolean on);
	public static native int ClCarCtrlPowerSave(int devHandle, boolean on);
	public static native int ClCarCtrlSeach(int devHandle);
	public static native int ClCarCtrlValtage(int devHandle, boolean on);
	public static native int ClCheckUpgradeVersion(int devHandle, int version);
	public static native int ClChiffoCtrlDecHeaterModeTemper(int devHandle, boolean isDec);
	public static native int ClChiffoCtrlDecWaterModeTemper(int devHandle, boolean isDec);
	public static native int ClChiffoCtrlHeaterModeTemp(int devHandle, int temp);
	public static native int ClChiffoCtrlMode(int devHandle, boolean waterMode, boolean heaterMode);
	public static native int ClChiffoCtrlOnoff(int devHandle, boolean onoff);
	public static native int ClChiffoCtrlTimer(int devHandle, ChiffoSectionTimer[] timers, int day);
	public static native int ClChiffoCtrlWaterModeTemp(int devHandle, int temp);
	public static native int ClChiffoRefreshTimerByDay(int devHandle, int day);
	public static native int ClCmtMsgQuery(int userHandle, CmtNotifyRequestItem[] items);
	public static native int ClCtrlTmcJNBHoldTime(int devHandle, int hour, int temp);
	public static native int ClCtrlTmcJNBHolidaydays(int devHandle, int days, int temp);
	public static native int ClCtrlTmcJNBMode(int devHandle, int mode);
	public static native int ClCtrlTmcJNBOnoff(int devHandle, boolean onoff);
	public static native int ClCtrlTmcJNBParam(int devHandle, int type, int value);
	public static native int ClCtrlTmcJNBScheduler(int devHandle, int[] scheduler);
	public static native int ClCtrlTmcJNBTemp(int devHandle, int temp);
	public static native int ClCtrlTmcYLGear(int devHandle, int mode, int gear);
	public static native int ClCtrlTmcYLMode(int devHandle, int mode);
	public static native int ClCtrlTmcYLOnoff(int devHandle, boolean onoff);
	public static native int ClCtrlTmcYLScene(int devHandle, int scene, int value);
	public static native int ClCtrlTmcYLTemp(int devHandle, int mode, int temp);
	public static native int ClCtrlTmcYLTempparams(int devHandle, int mode, int count, TmcSetScene[] scenes);
	public static native int ClDelSharePhone(int userHandle, int index);
	public static native int ClDevFlashUpgradeQuery(int devHandle, ArrayList<FlashBlock> blocks);
	public static native int ClDevndDebugSet(boolean enable, int level);
	public static native int ClDnsCacheClean();
	public static native int ClEbCtrlLedPower(int devHandle, byte power);
	public static native int ClEbCtrlWork(int devHandle, boolean onoff);
	public static native int ClEbPeriodTimerDel(int devHandle, int timerId);
	public static native int ClEbPeriodTimerSet(int devHandle, PeriodTimer timer);
	public static native int ClEbTimerDel(int devHandle, int timerId);
	public static native int ClEbTimerSet(int devHandle, EPlugTimer timer);
	public static native EnvProvinceInfo[] ClEnvGetCityList();
	public static native EnvMonitorInfo ClEnvMonitorGetInfo(int devHandle);
	public static native int ClEnvSetCity(int devHandle, String city);
	public static native int ClEoSetOffLineCloseEnable(int devHandle, boolean enable);
	public static native int ClEoSetOnoff(int devHandle, boolean onoff);
	public static native int ClEoSetPersonDetectEnable(int devHandle, boolean enable);
	public static native int ClEoSetTempRange(int devHandle, boolean enable, byte minTemp, byte maxTemp);
	public static native int ClEoSetThreshold(int devHandle, boolean enable, byte threshold);
	public static native int ClEqAdd(int devHandle, EquipmentAddInfo info);
	public static native int ClEqBindSoundLight(int eqHandle, boolean bind, int[] soundLights);
	public static native int ClEqDel(int eqHandle);
	public static native int ClEqEnableAlarmPush(int eqHandle, boolean enable);
	public static native int ClEqEnableAlarmSms(int eqHandle, boolean enable);
	public static native int ClEqLinkageSceneDel(int eqHandle, int sceneHandle);
	public static native int ClEqLinkageSceneSet(int eqHandle, int sceneHandle);
	public static native int ClEqModifyName(int eqHandle, String name);
	public static native int ClEqSetAlarmAssist001e(int eqHandle, int value);
	public static native int ClEqSetAlarmMsg(int eqHandle, String msg);
	public static native int ClEqSetAlarmPhones(int eqHandle, String[] phones, int count);
	public static native HealthMemberInfo[] ClFamilyListGet(int devHandle);
	public static native int ClFamilyListQuery(int devHandle);
	public static native long ClGetApSmartConfigDestSn();
	public static native CodeMatchState ClGetCodeMatchState(int devHandle);
	public static native DevStateInfo ClGetDevStateInfo(int devHandle);
	public static native CLibInfo ClGetInfo();
	public static native Slave ClGetSlaveInfo(int slaveHandle);
	public static native TrafficStat[] ClGetTrafficStatDetails(boolean clear);
	public static native ApnsConfig ClGetUserApnsConfig(int userHandle);
	public static native int ClGetUserCount();
	public static native VtapInfo[] ClGetVtapListData(int devHandle);
	public static native int ClHeatingValveCtrl(int devHandle, int type, byte value);
	public static native int ClHeatingValveDateCtrl(int devHandle, HeatingValveDate date);
	public static native int ClHeatingValvePeriodCtrl(int devHandle, byte day, byte startHour1, byte startMin1,
			byte endHour1, byte endMin1, byte startHour2, byte startMin2, byte endHour2, byte endMin2);
	public static native int ClHeatingValveTempCtrl(int devHandle, HeatingValveTemp temp);
	public static native int ClHmScenePanelCtrl(int devHandle, byte keyId, int value);
	public static native int ClHmScenePanelSetKey(int devHandle, byte keyId, String name);
	public static native int ClHtlAdminLogin(int devHandle, String password);
	public static native int ClHtlHistoryReq(int devHandle, HtlHistoryParam param);
	public static native int ClHtlNoticeSet(int devHandle, HtlNoticeParam param);
	public static native int ClHtlSampleCtrl(int devHandle, byte type, int value);
	public static native int ClHtlSetPin(int devHandle, HtlSetPinParam param);
	public static native int ClHtlUserManageSetBind(int devHandle, HtlUserManageBindParam param);
	public static native int ClHtlUserManageSetName(int devHandle, HtlUserMangeNameParam param);
	public static native int ClHtlUserManageSetPic(int devHandle, HtlUserManagePicParam param);
	public static native int ClHtlUserManageSetUnbind(int devHandle, HtlUserManageBindParam param);
	public static native int ClHxCtrlWorkFinish(int devHandle);
	public static native int ClKaiteRfCtrl(int devHandle, byte type, byte value);
	public static native int ClKeyAdd(int eqHandle, int keyId, String name);
	public static native int ClKeyDel(int eqHandle, int keyId);
	public static native int ClKeyLearnAjustCode(int devHandle, int value);
	public static native int ClKeyLearnGenCode(int devHandle);
	public static native KeyLearn ClKeyLearnGetStat(int devHandle);
	public static native int ClKeyLearnSaveCode(int devHandle);
	public static native int ClKeyLearnSetCallback(int devHandle);
	public static native int ClKeyLearnSetPlusWidth(int devHandle, boolean isAdd);
	public static native int ClKeyLearnStart(int devHandle, int eqHandle, int keyId, int type);
	public static native int ClKeyLearnStop(int devHandle);
	public static native int ClKeyLearnTryCtrl(int devHandle);
	public static native int ClKeyModifyName(int eqHandle, int keyId, String name);
	public static native int ClKeySendCtrlSignal(int eqHandle, int keyId);
	public static native int ClKxmTherCtrl(int devHandle, byte type, byte value);
	public static native int ClL5CtrlMode(int devHandle, int mode);
	public static native int ClL5CtrlPower(int devHandle, boolean onoff);
	public static native int ClL5CtrlState(int devHandle, LedeL5CtrlInfo info);
	public static native int ClLEDECtrDeleteTimer(int devHandle, int timerId);
	public static native int ClLEDECtrState(int devHandle, LedeLampInfo info);
	public static native int ClLEDECtrTimer(int devHandle, LedeLampTimerInfo info);
	public static native int ClLEDEOnStateConfig(int devHandle, LedeLedOnStat stat);
	public static native String ClLaAppGetShare();
	public static native int ClLaAppShareCreate();
	public static native int ClLaBindDevToLabel(int userHandle, long sn, short[] labelIds);
	public static native int ClLaLabelDel(int userHandle, short labelId);
	public static native int ClLaLabelSet(int userHandle, short labelId, String name, long[] sns);
	public static native int ClLaShortcutSet(int userHandle, byte index, boolean enable, String name, int ruleId, String rule);
	public static native GpsLoactionData[] ClLbsGetInfoMark();
	public static native int ClLbsMark(double latitude, double longitude);
	public static native int ClLbsMarkBase(int count, int[] handles);
	public static native int ClLightCtrlWc(int devHandle, int warm, int cold);
	public static native int ClLinkonCtrl(int devHandle, byte type, int value);
	public static native int ClLkCommunityAddDev(int userHandle, int homeId, long[] sns);
	public static native int ClLkCommunityAutoLogin(int homeId, long[] sns);
	public static native int ClLkCommunityConfigEvent(int userHandle, int homeId, int ruleId, int event);
	public static native int ClLkCommunityCreate(LinkageCommunityExport community, String name);
	public static native int ClLkCommunityDel(int userHandle, int homeId);
	public static native int ClLkCommunityDelDev(int userHandle, int homeId, long[] sns, byte flag);
	public static native int ClLkCommunityEdit(int userHandle, int homeId, String name);
	public static native int ClLkCommunityModulesQuery(int userHandle, int homeId);
	public static native int ClLkCommunityMoveDev(int userHandle, int srcHomeId, int dstHomeId, long[] sns);
	public static native int ClLkCommunityRuleAdd(int userHandle, int homeId, int ruleId, String rule, boolean enable);
	public static native int ClLkCommunityRuleDel(int userHandle, int homeId, int ruleId);
	public static native int ClLkCommunityRuleEnable(int userHandle, int homeId, int ruleId, boolean enable);
	public static native int ClLkCommunityRuleExec(int userHandle, int homeId, int ruleId);
	public static native int ClLkCommunityRuleQuery(int userHandle, int homeId, int ruleId);
	public static native int ClLkCommunitySetActive(int homeId);
	public static native int ClLkCommunityShareDel(int userHandle, int homeId, int shareId);
	public static native int ClLkCommunityShareEdit(int userHandle, int homeId, int shareId, byte role, String desc);
	public static native int ClLkCommunityShareQuery(int userHandle, int homeId);
	public static native int ClLkCommunityShareRegister(int userHandle, int homeId, String shareCode, String desc);
	public static native int ClLkCommunityShareRequest(int userHandle, int homeId);
	public static native CLibLinkageCommunity ClLkCommunityUpdate(int homeId);
	public static native int ClLkGetLanguage();
	public static native LinkageNotify ClLkGetNotify();
	public static native int ClLkHomeRuleExec(int homeId, String rule);
	public static native CLibLinkageInfo ClLkInfoGet();
	public static native boolean ClLkIsSameUserPwd(String username, String password);
	public static native int ClLkManifestQuery();
	public static native int ClLkSetLanguage(byte language);
	public static native int ClLkUpdateManifest(CLibLinkageInfo info);
	public static native int ClLkUserCreate(String username, String password);
	public static native int ClLkUserDel(String username);
	public static native int ClLkUserGetName(CLibLinkageInfo info);
	public static native int ClLkUserLogin(String username, String password);
	public static native int ClLkUserLogout(String username);
	public static native int ClLkUserModify(String username, String password);
	public static native int ClLkUserSwitch(String username);
	public static native int ClMeasureDelete(int devHandle, int memberId, int type, int startTime, int endTime);
	public static native HealthMeasureData[] ClMeasureListGet(int devHandle);
	public static native int ClMeasureQuery(int devHandle, HealthMeasureQuery query);
	public static native int ClMemberConfig(int devHandle, HealthMemberInfo member);
	public static native int ClModSharePhone(int userHandle, int index, String desc);
	public static native int ClPhoneUserAddQrDev(int userHandle, String sn, String password);
	public static native int ClPlugClearElectricStat(int devHandle);
	public static native PlugInfo ClPlugGetInfo(int devHandle, int slaveHandle);
	public static native int ClPlugTimerDel(int devHandle, int timerId);
	public static native int ClPlugTimerSet(int devHandle, PlugTimer timer, int slaveHandle);
	public static native int ClPlugTurnOn(int devHandle, boolean on);
	public static native int ClRFChangeSlaveName(int slaveHandle, String name);
	public static native int ClRFDoorLockCtrl(int devHandle, byte type, byte value, boolean on);
	public static native int ClRFGroupCtrl(RFGroupCtrlParam param);
	public static native int ClRFGroupDel(int devHandle, byte groupId);
	public static native int ClRFGroupQuery(int devHandle, byte groupId);
	public static native int ClRFGroupSet(int devHandle, RFDevGroupInfo group);
	public static native int ClRefreshAirPlugTimer(int devHandle);
	public static native int ClRefreshElecInfo(int devHandle);
	public static native int ClRefreshShareList(int userHandle);
	public static native int ClResetDevWifi(int devHandle, String ssid, String password);
	public static native int ClResetDevWifiRaw(int devHandle, byte[] ssid, String password);
	public static native RfWukongPair ClRfAirGetPairStat(int devHandle);
	public static native int ClRfAirIrCtrl(int devHandle, byte type, byte value);
	public static native int ClRfCommQueryHistroy(int devHandle, int index);
	public static native int ClRfCommQueryShortcutOnoff(int devHandle);
	public static native int ClRfCommSetShortcutOnoff(int devHandle, boolean enable, boolean onoff, int remainTime);
	public static native int ClRfJqFlushCh2o(int devHandle);
	public static native int ClRfJqSetAlarmPeriod(int devHandle, short period);
	public static native int ClRfJqSetThreshold(int devHandle, byte type, short threshold);
	public static native int ClRfMlRename(int devHandle, byte index, String name);
	public static native int ClRfSetAlarmClc(int devHandle);
	public static native int ClRfSetAlarmTime(int devHandle, byte type, int time);
	public static native int ClRfSetDefenseBatch(int devHandle, boolean defense);
	public static native int ClRfTimerDel(int devHandle, byte timerId, int type);
	public static native int ClRfTimerRefresh(int devHandle);
	public static native int ClRfTimerSet(int devHandle, CommTimer timer, int type);
	public static native int ClRfYlLightAlarmConfig(int devHandle, RfYlLightAlarmConfig config);
	public static native int ClRfYlLightComCtrl(int devHandle, byte type, int value);
	public static native int ClRfYlLightLampCtrl(int devHandle, RFLightState state);
	public static native int ClSaAirCtrlLedPower(int devHandle, int power);
	public static native int ClSaAirCtrlMode(int devHandle, byte mode);
	public static native int ClSaAirCtrlPower(int devHandle, boolean onoff);
	public static native int ClSaAirCtrlTemp(int devHandle, byte temp);
	public static native int ClSaAirCtrlWind(int devHandle, byte wind);
	public static native int ClSaAirCtrlWindDirect(int devHandle, byte windDirect);
	public static native int ClSaAirDelPeriodTimer(int devHandle, byte timerId);
	public static native int ClSaAirDeleteTimer(int devHandle, byte timerId);
	public static native int ClSaAirModifyPeriodTimer(int devHandle, AirplugPeriodTimer timer);
	public static native int ClSaAirModifyTimer(int devHandle, AirplugTimer timer);
	public static native int ClSaAirRestIrCodeId(int devHandle, int irId);
	public static native int ClSaAirSetLedColor(int devHandle, int onColor, int offColor);
	public static native int ClSaAirSetNormalPrice(int devHandle, int price);
	public static native int ClSaAirSetPeakPrice(int devHandle, int price);
	public static native int ClSaAirSetPeakTime(int devHandle, short begin, short end);
	public static native int ClSaAirSetSmartOnDetail(int devHandle, AirPlugSmartOn smartOn);
	public static native int ClSaAirSetSmartPowerOFF(int devHandle, boolean enable);
	public static native int ClSaAirSetSmartPowerOFFDetail(int devHandle, AirPlugSmartOff smartOff);
	public static native int ClSaAirSetSmartPowerON(int devHandle, boolean enable);
	public static native int ClSaAirSetSmartSleep(int devHandle, boolean enable);
	public static native int ClSaAirSetSmartSleepDetail(int devHandle, AirPlugSmartSleep smartSleep);
	public static native int ClSaAirSetValleyPrice(int devHandle, int price);
	public static native int ClSaAirSetValleyTime(int devHandle, short begin, short end);
	public static native int ClSaPublicHistoryQuery(int devHandle, int index, int count);
	public static native int ClSaPublicSetBootTemp(int devHandle, boolean enable, byte temp);
	public static native int ClSaSetAirMsgConfig(int devHandle, AirPlugMsgConfig config);
	public static native int ClSaSetChildLockStat(int devHandle, byte stat);
	public static native int ClSaSetFanSpeedOpposite(int devHandle, boolean opposite);
	public static native int ClSaSetFanStat(int devHandle, byte stat);
	public static native int ClSceneAdd(int devHandle, byte imgResv, String name);
	public static native int ClSceneAdd3(int devHandle, int sceneId, String name, int imgResv, int count, SceneEven[] events);
	public static native int ClSceneChangeImageResv(int sceneHandle, byte imgResv);
	public static native int ClSceneChangeName(int sceneHandle, String name);
	public static native int ClSceneDel(int sceneHandle);
	public static native int ClSceneExec(int sceneHandle);
	public static native int ClSceneModify(int sceneHandle, String name, int imgResv, int count, SceneEven[] events);
	public static native int ClSceneModifyEvents(int sceneHandle, SceneEven[] events, int count);
	public static native int ClSceneTimerAdd(Timer timer, int sceneHandle);
	public static native int ClSceneTimerDel(int sceneHandle, int timerId);
	public static native int ClSceneTimerModify(Timer timer, int sceneHandle);
	public static native int ClSetAirCleanerAnion(int devHandle, boolean onoff);
	public static native int ClSetAirCleanerOnOff(int devHandle, boolean onoff);
	public static native int ClSetAirCleanerSpeed(int devHandle, int speed);
	public static native int ClSetAirCleanerTimer(int devHandle, int minutes);
	public static native int ClSetAirCleanerUltra(int devHandle, boolean onoff);
	public static native int ClSetAirHeaterGear(int devHandle, int gear);
	public static native int ClSetAirHeaterMode(int devHandle, int mode);
	public static native int ClSetAirHeaterOnOff(int devHandle, boolean onoff);
	public static native int ClSetAirHeaterTime(int devHandle, int time);
	public static native int ClSetIaAirHeaterYcytGear(int devHandle, int gear);
	public static native int ClSetIaAirHeaterYcytMode(int devHandle, int mode);
	public static native int ClSetIaAirHeaterYcytOnoff(int devHandle, boolean onoff);
	public static native int ClSetIaAirHeaterYcytTemp(int devHandle, int temp);
	public static native int ClSetIaAirHeaterYcytTimer(int devHandle, int time);
	public static native int ClSetIaAirHeaterYcytTimerOn(int devHandle, int time);
	public static native int ClSetIaAircondition(int devHandle, boolean onoff, int mode, int temp);
	public static native int ClSetIaAirconditionTimer(int devHandle, int time);
	public static native int ClSetIaBathHeaterAnion(int devHandle, boolean onoff);
	public static native int ClSetIaBathHeaterBreath(int devHandle, boolean onoff);
	public static native int ClSetIaBathHeaterDry(int devHandle, boolean onoff);
	public static native int ClSetIaBathHeaterLight(int devHandle, boolean onoff);
	public static native int ClSetIaBathHeaterTimer(int devHandle, int time);
	public static native int ClSetIaBathHeaterTronic(int devHandle, int mode);
	public static native int ClSetIaBathHeaterWork(int devHandle, boolean onoff);
	public static native int ClSetIaEleFanGear(int devHandle, int gear);
	public static native int ClSetIaEleFanShark(int devHandle, boolean onoff);
	public static native int ClSetIaEleFanTimer(int devHandle, int time);
	public static native int ClSetIaEleFanWork(int devHandle, boolean onoff);
	public static native int ClSetRelayOnoff(int devHandle, boolean onoff);
	public static native int ClSetSSIDAndPSD(int devHandle, String ssid, String password);
	public static native int ClSetTrafficStatEnable(boolean enable);
	public static native int ClSetWaterheaterA9ClearCnt(int devHandle);
	public static native int ClSetWaterheaterA9Mode(int devHandle, int mode);
	public static native int ClSetWaterheaterA9Temp(int devHandle, int temp);
	public static native int ClSetWaterheaterCapactity(int devHandle, int capacity);
	public static native int ClSetWaterheaterTemp(int devHandle, int temp);
	public static native int ClSetWaterheaterTimer(int devHandle, int time);
	public static native int ClSetWaterheaterWork(int devHandle, boolean onoff);
	public static native int ClSlaveBind(int slaveHandle, String password);
	public static native int ClSlaveModifyName(int slaveHandle, String name);
	public static native int ClSlaveReboot(int slaveHandle);
	public static native int ClSlaveUnbind(int slaveHandle);
	public static native int ClSmartConfigLogin(UserInfo info, String username, String password, int loginType);
	public static native int ClSmartMbroadcastConfigStartHotspot(String ssid, String password);
	public static native int ClStartCodeMatch(int devHandle, boolean all, int codeId);
	public static native int ClStartConnectAppServer();
	public static native int ClStartSmartConfig(String ssid, String password);
	public static native int ClStartSmartConfigByAirKiss(String ssid, String password, byte mcastTime, byte bcastTime, byte mcastInterval, byte bcastInterval);
	public static native int ClStartSmartConfigByAirKissRawV2(byte[] ssid, String password, int mcastTime, int bcastTime, int mcastInterval, int bcastInterval);
	public static native int ClStartSmartConfigByAirKissV2(String ssid, String password, int mcastTime, int bcastTime, int mcastInterval, int bcastInterval);
	public static native int ClStartSmartMboardcastConfig(String ssid, String password);
	public static native int ClStartSmartMboardcastConfigRaw(byte[] ssid, String password);
	public static native int ClStartSmartPhoneWlanConfig(String ssid, String password, int timeout);
	public static native int ClStartSmartSocketConfig(String ssid, String password);
	public static native int ClStop();
	public static native int ClStopCodeMatch(int devHandle);
	public static native int ClStopSmartConfig();
	public static native int ClTbBindDevBarCode(int devHandle, String barCode);
	public static native int ClTbCtrlStat(int devHandle, HtchpUserConfig config);
	public static native int ClTbRefreshOtherInfo(int devHandle);
	public static native int ClTbRefreshTemp(int devHandle);
	public static native int ClTbSetWorkParam(int devHandle, HtchpWorkConfig config);
	public static native int ClTelinCtrlAutoSync(int devHandle, boolean enable);
	public static native int ClTelinCtrlEco(int devHandle, boolean enable);
	public static native int ClTelinCtrlFanSpeed(int devHandle, byte speed);
	public static native int ClTelinCtrlLearn(int devHandle, boolean enable);
	public static native int ClTelinCtrlMode(int devHandle, byte mode);
	public static native int ClTelinCtrlOff(int devHandle, boolean off);
	public static native int ClTelinCtrlRefreshDevTime(int devHandle);
	public static native int ClTelinCtrlSync(int devHandle);
	public static native int ClTelinCtrlTemp(int devHandle, byte temp);
	public static native int ClTelinSettingTimer(int devHandle, TelinTimerItem[] items);
	public static native int ClUDISpecialAreaAdd(int devHandle, int areaId, String name, byte imgResv, int count, int[] objHandles);
	public static native int ClUDISpecialEqAdd(int devHandle, EquipmentAddInfo info);
	public static native int ClUDISpecialSceneAdd3(int devHandle, int sceneId, String name, int imgResv, int count, SceneEven[] events);
	public static native int ClUserAddAlarmPhone(int userHandle, String phone);
	public static native OperResult ClUserAddDev(int userHandle, String sn, String password);
	public static native int ClUserBindPhone(int userHandle, BindPhoneItem item);
	public static native int ClUserBindPhoneAllowNormal(int userHandle, boolean allow);
	public static native int ClUserBindPhoneOperation(int userHandle, int action, String uuid);
	public static native int ClUserBindPhoneQuery(int userHandle);
	public static native int ClUserBindPhoneRequestQuery(int userHandle);
	public static native int ClUserDelAlarmPhone(int userHandle, String phone);
	public static native int ClUserDelDev(int devHandle);
	public static native BindPhone ClUserGetBindPhoneList(int userHandle);
	public static native BindPhoneResult ClUserGetBindPhoneOpResult(int userHandle);
	public static native BindPhone ClUserGetBindPhoneRequestList(int userHandle);
	public static native UserInfo ClUserGetInfo(int userHandle);
	public static native int ClUserLogin(UserInfo info, String username, String password, int loginType);
	public static native int ClUserLogout(int userHandle);
	public static native int ClUserModifyLogin(int userHandle, String password, int loginType);
	public static native int ClUserModifyNickname(int userHandle, String nickname);
	public static native int ClUserModifyPassword(int userHandle, String password);
	public static native int ClUserQrLogin(UserInfo info, String username, String password, int loginType);
	public static native int ClUserQrLogout(int userHandle);
	public static native int ClUserRegister(String phone, int type);
	public static native int ClUserRelogin(int userHandle);
	public static native int ClUserResetPasswd(String phone, int type);
	public static native boolean ClUserSamePassword(int userHandle, String password);
	public static native int ClUserScanDbRfEquipment(int devHandle);
	public static native int ClUserSendVcode(String phone, String vcode, String password, int type);
	public static native int ClUserSetClick(int userHandle, DevInfo info, boolean click);
	public static native int ClVideoFlip(int devHandle);
	public static native VideoInfo ClVideoGetInfo(int devHandle, int slaveHandle);
	public static native byte[] ClVideoGetPicture(int devHandle);
	public static native VideoStat ClVideoGetStat(int devHandle);
	public static native int ClVideoPtzRoll(int devHandle, int x, int y);
	public static native int ClVideoPtzRollStart(int devHandle, int direction, int speed);
	public static native int ClVideoPtzRollStop(int devHandle);
	public static native int ClVideoRecTimerAdd(int devHandle, VrtItem item, int count);
	public static native int ClVideoRecTimerDel(int devHandle, int timerId);
	public static native int ClVideoRecTimerModify(int devHandle, VrtItem item, int count);
	public static native int ClVideoRecTimerTurn(int devHandle, boolean on);
	public static native int ClVideoSetQuality(int devHandle, int width, int height, int fps, int quality);
	public static native int ClVideoSetRollSpeed(int devHandle, int speed);
	public static native int ClVideoSetSaturation(int devHandle, VideoSaturation saturation);
	public static native int ClVideoStart(int devHandle, int slaveHandle);
	public static native int ClVideoStop(int devHandle);
	public static native VtapPicture ClVtapGetPicture(int devHandle);
	public static native int ClVtapStart(int devHandle, int index, int type);
	public static native int ClVtapStop(int devHandle);
	public static native int ClYinsuLampCtrl(int devHandle, RFLightState state);
	public static native int ClZhclBind(int devHandle, int groupId, byte type, byte index);
	public static native int ClZhclSetLocation(int devHandle, byte location);
	public static native int ClZhclSetStatus(int devHandle, byte status);
	public static native int ClZhclSetType(int devHandle, byte type, byte model);
	public static native int RfWukongCodeDirAutoAdjust(int devHandle, byte type, byte dir, byte value);
	public static native int RfWukongShockAutoCheck(int devHandle, int value, boolean enable);
	public static native int RfWukongShockQuery(int devHandle);
	public static native int RfWukongStatusQuery(int devHandle);
	public static native int clHtlUserManagerSetRemind(int devHandle, boolean onoff, short value);
	public static native SlaveStatInfo clLookupSlaveStatInfo(int slaveHandle);

	/**
	 * Adds a user unless one with the same UserHandle is already listed. A duplicate leaves the
	 * earlier object in place and discards the new one, so fresh data for a known handle is not
	 * stored this way. info must be non-null.
	 */
	public static void AddUser(UserInfo info)
	{
		// The duplicate check and the add run under one lock, so two threads adding the same
		// handle cannot both pass the check.
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo existing = UserList.get(i);
				// Null entries in the list are skipped rather than compared.
				if (existing != null && existing.UserHandle == info.UserHandle) {
					return;
				}
			}
			UserList.add(info);
		}
	}

	/**
	 * Returns the areas array of the device found by DevLookup; a device handle or the handle of
	 * any of its objects both work, and null comes back when nothing matches.
	 */
	public static Area[] AreaListLookup(int devHandle)
	{
		DevInfo info = DevLookup(devHandle);
		return info != null ? info.areas : null;
	}

	/**
	 * Finds an area by handle among the areas of the given device. The array is scanned from its
	 * end, so if two areas share a handle the later one is returned.
	 */
	public static Area AreaLookup(int devHandle, int areaHandle)
	{
		Area[] areas = AreaListLookup(devHandle);
		if (areas != null && areas.length > 0) {
			// Entries are not checked for null here, so every element of the areas array must be
			// non-null; getAreaByHandle is the null-skipping variant.
			for (int i = areas.length - 1; i >= 0; i--) {
				if (areas[i].area_handle == areaHandle) {
					return areas[i];
				}
			}
		}
		return null;
	}

	/**
	 * Decrypts data with an RSA key that arrives as text bytes: the key is first reformatted by
	 * MyCrypt.formatRsaKey, then Base64-decoded, then handed to MyCrypt.rsa_decrypt. A null key or
	 * null data gives null without calling MyCrypt.
	 */
	public static byte[] CallRsaDecrypte(byte[] key, byte[] data)
	{
		byte[] result;
		if (key != null && data != null) {
			// The flag given to formatRsaKey is false here and true in CallRsaEncrypt; otherwise
			// the two methods follow the same steps.
			byte[] rawKey = MyCrypt.formatRsaKey(false, key);
			try {
				// If decoding throws, the error is logged and rawKey keeps the formatted bytes
				// from the line above, and those are what rsa_decrypt receives.
				rawKey = Base64.decode(rawKey, Base64.DEFAULT);
			} catch (Exception e) {
				Log.e("RSA", "bad base64");
			}
			result = MyCrypt.rsa_decrypt(rawKey, data);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Encrypt counterpart of CallRsaDecrypte with the same steps and null handling; it returns
	 * whatever MyCrypt.rsa_encrypt gives for the decoded key.
	 */
	public static byte[] CallRsaEncrypt(byte[] key, byte[] data)
	{
		byte[] result;
		if (key != null && data != null) {
			byte[] rawKey = MyCrypt.formatRsaKey(true, key);
			try {
				rawKey = Base64.decode(rawKey, Base64.DEFAULT);
			} catch (Exception e) {
				Log.e("RSA", "bad base64");
			}
			result = MyCrypt.rsa_encrypt(rawKey, data);
		} else {
			result = null;
		}
		return result;
	}

	// called from native code
	public static void Callback(int event, int objHandle, int errNo)
	{
		// Every event is logged before the handler check, so events dropped for lack of a handler
		// still appear in the log. The handle prints as eight hex digits, e.g. objHandle 4096
		// appears as 0x00001000.
		com.ixnezo.utils.Log.CLib.d(String.format("xxxddd event=%d, obj_handle=0x%08x, err_no=%d",
				event, objHandle, errNo));
		// While setHandler has not been called, or was called with null, the event is lost;
		// nothing queues it for later.
		if (handler != null) {
			// obtainMessage takes a pooled Message already targeted at handler.
			Message message = handler.obtainMessage();
			// what = 1 is the first stage of the service's event pipeline; pumpEvent posts the
			// same message.
			message.what = 1;
			// The bundle keys "event", "obj_handle" and "err_no" are the ones pumpEvent and
			// sendEvent use too, so a single receiving handler can read messages from all three.
			Bundle bundle = new Bundle();
			bundle.putInt("event", event);
			bundle.putInt("obj_handle", objHandle);
			bundle.putInt("err_no", errNo);
			message.setData(bundle);
			// sendMessage only enqueues, so the native caller returns at once and the event is
			// handled later on the thread of the handler's Looper.
			handler.sendMessage(message);
		}
	}

	/**
	 * Removes the first user that owns a device with this serial number, and stops there. A second
	 * user holding the same serial number stays listed.
	 */
	public static void DeleteUserBySn(long sn)
	{
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo info = UserList.get(i);
				// Only the first num_dev slots of dev are checked, and each listed user and each
				// of those device slots must be non-null.
				for (int j = 0; j < info.num_dev; j++) {
					if (info.dev[j].sn == sn) {
						UserList.remove(i);
						return;
					}
				}
			}
		}
	}

	/** Finds the device with the given handle, or the device owning the object with that handle. */
	public static DevInfo DevLookup(int handle)
	{
		// Users are searched in list order, and within each device its own handle is tested before
		// its objects. The first device whose handle, or the handle of any of its first num_objs
		// objects, equals the argument is returned. Null users, devices and objects are skipped.
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				if (user != null) {
					for (int j = 0; j < user.num_dev; j++) {
						DevInfo dev = user.dev[j];
						if (dev != null) {
							if (dev.handle == handle) {
								return dev;
							}
							for (int k = 0; k < dev.num_objs; k++) {
								Obj obj = dev.objs[k];
								if (obj != null && obj.handle == handle) {
									return dev;
								}
							}
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Finds the first device, across all users, whose serial number equals sn. Unlike
	 * DevLookup(int), no entry is null-checked, so every listed user and its first num_dev devices
	 * must be non-null.
	 */
	public static DevInfo DevLookup(long sn)
	{
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				for (int j = 0; j < user.num_dev; j++) {
					DevInfo dev = user.dev[j];
					if (dev.sn == sn) {
						return dev;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Matches object handles only; a device's own handle is not compared, so passing a device
	 * handle returns null unless an object happens to share it. No entry is null-checked.
	 */
	public static DevInfo DevLookupbyObjectHandle(int objHandle)
	{
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				for (int j = 0; j < user.num_dev; j++) {
					DevInfo dev = user.dev[j];
					for (int k = 0; k < dev.num_objs; k++) {
						if (objHandle == dev.objs[k].handle) {
							return dev;
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Each of the Eq wrappers below calls one native function and, when the result is not RS_OK,
	 * passes it to showRSErro. The RS code itself is not returned, so callers cannot react to it
	 * beyond the toast.
	 */
	public static void EqAdd(Context context, int devHandle, EquipmentAddInfo info)
	{
		int ret = ClEqAdd(devHandle, info);
		if (ret != RS_OK) {
			showRSErro(context, ret);
		}
	}

	/**
	 * Adds a key to an equipment through ClKeyAdd; a result other than RS_OK is shown through
	 * showRSErro.
	 */
	public static void EqAddKey(Context context, int eqHandle, int keyId, String name)
	{
		int ret = ClKeyAdd(eqHandle, keyId, name);
		if (ret != RS_OK) {
			showRSErro(context, ret);
		}
	}

	/**
	 * The third parameter is not passed on; only devHandle and isRepeat reach
	 * ClDbEquipmentSetRepeat.
	 */
	public static void EqDbSetRepeat(Context context, int devHandle, int unused, boolean isRepeat)
	{
		int ret = ClDbEquipmentSetRepeat(devHandle, isRepeat);
		if (ret != RS_OK) {
			showRSErro(context, ret);
		}
	}

	/**
	 * Deletes an equipment through ClEqDel; a result other than RS_OK is shown through showRSErro.
	 */
	public static void EqDel(Context context, int eqHandle)
	{
		int ret = ClEqDel(eqHandle);
		if (ret != RS_OK) {
			showRSErro(context, ret);
		}
	}

	/**
	 * Deletes one key of an equipment through ClKeyDel; a result other than RS_OK is shown through
	 * showRSErro.
	 */
	public static void EqDelKey(Context context, int eqHandle, int keyId)
	{
		int ret = ClKeyDel(eqHandle, keyId);
		if (ret != RS_OK) {
			showRSErro(context, ret);
		}
	}

	/**
	 * Renames an equipment through ClEqModifyName; a result other than RS_OK is shown through
	 * showRSErro.
	 */
	public static void EqModName(Context context, int eqHandle, String name)
	{
		int ret = ClEqModifyName(eqHandle, name);
		if (ret != RS_OK) {
			showRSErro(context, ret);
		}
	}

	/**
	 * Renames one key of an equipment through ClKeyModifyName; a result other than RS_OK is shown
	 * through showRSErro.
	 */
	public static void EqModNameKey(Context context, int eqHandle, int keyId, String name)
	{
		int ret = ClKeyModifyName(eqHandle, keyId, name);
		if (ret != RS_OK) {
			showRSErro(context, ret);
		}
	}

	/**
	 * Looks up the device with DevLookup and then scans the whole objs array from the end, not
	 * just the first num_objs entries. The last object with a matching handle is returned.
	 */
	public static Equipment EquipmentLookupByEqHandle(int devHandle, int eqHandle)
	{
		DevInfo info = DevLookup(devHandle);
		if (info != null) {
			Obj[] objs = info.objs;
			if (objs != null) {
				for (int i = objs.length - 1; i >= 0; i--) {
					// The cast assumes the matched object is an Equipment; a handle belonging to
					// another kind of object throws ClassCastException here.
					if (objs[i].handle == eqHandle) {
						return (Equipment) objs[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Equipments are read as one block of objs: num_equipment entries starting at idx_equipment.
	 * Within that block, the first whose local_id equals localId is returned.
	 */
	public static Equipment EquipmentLookupByLocalID(int devHandle, int localId)
	{
		DevInfo info = DevLookup(devHandle);
		if (info != null && info.objs != null) {
			for (int i = 0; i < info.num_equipment; i++) {
				// For example, with idx_equipment 4 and num_equipment 3, indexes 4, 5 and 6 are
				// checked. Every entry in that block must be a non-null Equipment, or this line
				// throws.
				Equipment equipment = (Equipment) info.objs[info.idx_equipment + i];
				if (localId == equipment.local_id) {
					return equipment;
				}
			}
		}
		return null;
	}

	/** Online slaves that can be linked: type 1, or type 3 with infrared. */
	public static ArrayList<Slave> ObjLookFor_Linkdevs(int devHandle)
	{
		// Always returns a list, never null; an unknown devHandle gives an empty list.
		ArrayList<Slave> list = new ArrayList<>();
		DevInfo info = DevLookup(devHandle);
		if (info != null) {
			// Slaves are read as one block of objs: num_slave entries from idx_slave on. For
			// example, idx_slave 2 and num_slave 3 visit indexes 2, 3 and 4, and each must be a
			// non-null Slave.
			for (int idx = info.idx_slave; idx < info.idx_slave + info.num_slave; idx++) {
				Slave slave = (Slave) info.objs[idx];
				// Both status values are accepted, 3 and Obj.BMS_BIND_ONLINE; a slave with any
				// other status is left out whatever its type.
				if (slave.status == 3 || slave.status == Obj.BMS_BIND_ONLINE) {
					if (slave.dev_type == 1) {
						list.add(slave);
					} else if (slave.dev_type == Slave.IJ_003 && slave.has_ir) {
						list.add(slave);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns the first object, across all users and devices, whose handle matches. It runs
	 * without holding the UserList lock, unlike DevLookup.
	 */
	public static Obj ObjLookupByHandle(int handle)
	{
		for (int i = 0; i < UserList.size(); i++) {
			UserInfo user = UserList.get(i);
			if (user.dev != null && user.dev.length != 0) {
				// Loops over the full length of the dev array rather than num_dev, skipping null
				// slots; devices with num_objs 0 are skipped as well.
				for (int j = 0; j < user.dev.length; j++) {
					if (user.dev[j] != null && user.dev[j].num_objs != 0) {
						for (int k = 0; k < user.dev[j].num_objs; k++) {
							if (handle == user.dev[j].objs[k].handle) {
								return user.dev[j].objs[k];
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same walk as ObjLookupByHandle, but compares serial numbers; the first object whose sn
	 * equals the argument is returned.
	 */
	public static Obj ObjLookupBySn(long sn)
	{
		for (int i = 0; i < UserList.size(); i++) {
			UserInfo user = UserList.get(i);
			if (user.dev != null && user.dev.length != 0) {
				for (int j = 0; j < user.dev.length; j++) {
					if (user.dev[j] != null && user.dev[j].num_objs != 0) {
						for (int k = 0; k < user.dev[j].num_objs; k++) {
							if (sn == user.dev[j].objs[k].sn) {
								return user.dev[j].objs[k];
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the scenes array of the first device whose own handle matches. Object handles are
	 * not accepted here, unlike DevLookup, and the array itself is returned rather than a copy.
	 */
	public static Scene[] SceneListLookup(int devHandle)
	{
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				for (int j = 0; j < user.num_dev; j++) {
					DevInfo dev = user.dev[j];
					if (dev.handle == devHandle) {
						return dev.scenes;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Scans the scenes of the device from the end, so with duplicate scene handles the later entry
	 * wins. Every element must be non-null.
	 */
	public static Scene SceneLookup(int devHandle, int sceneHandle)
	{
		Scene[] scenes = SceneListLookup(devHandle);
		if (scenes != null && scenes.length > 0) {
			for (int i = scenes.length - 1; i >= 0; i--) {
				if (scenes[i].scene_handle == sceneHandle) {
					return scenes[i];
				}
			}
		}
		return null;
	}

	/** Finds the user owning the given user, device or object handle. */
	public static UserInfo UserLookup(int handle)
	{
		// Same search order and null handling as DevLookup(int), plus a match on the user's own
		// handle first. So a user, device or object handle all lead to the owning user.
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				if (user != null) {
					if (user.UserHandle == handle) {
						return user;
					}
					for (int j = 0; j < user.num_dev; j++) {
						DevInfo dev = user.dev[j];
						if (dev != null) {
							if (dev.handle == handle) {
								return user;
							}
							for (int k = 0; k < dev.num_objs; k++) {
								Obj obj = dev.objs[k];
								if (obj != null && obj.handle == handle) {
									return user;
								}
							}
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Returns the first user owning a device with the given serial number; no entry is
	 * null-checked.
	 */
	public static UserInfo UserLookupBySn(long sn)
	{
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				for (int j = 0; j < user.num_dev; j++) {
					if (user.dev[j].sn == sn) {
						return user;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Compares device handles only, unlike UserLookup, which also accepts user and object handles.
	 */
	public static UserInfo UserLookupbyDeviceHandle(int devHandle)
	{
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				for (int j = 0; j < user.num_dev; j++) {
					if (user.dev[j].handle == devHandle) {
						return user;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Compares object handles only; a device's own handle is not matched.
	 */
	public static UserInfo UserLookupbyObjectHandle(int objHandle)
	{
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				for (int j = 0; j < user.num_dev; j++) {
					DevInfo dev = user.dev[j];
					for (int k = 0; k < dev.num_objs; k++) {
						if (objHandle == dev.objs[k].handle) {
							return user;
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Matches by exact, case-sensitive equality; a null username argument matches no one. A listed
	 * user with a null username makes equals throw.
	 */
	public static UserInfo UserLookupbyUsername(String username)
	{
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				if (user != null && user.username.equals(username)) {
					return user;
				}
			}
			return null;
		}
	}

	/**
	 * Shows a network-error toast only when SystemInfo reports NET_STATE_DISABLED; otherwise the
	 * call does nothing.
	 */
	public static void checkNetStateOnClick(Context context)
	{
		if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED) {
			AlertToast.showAlertCenter(context, context.getString(R.string.sys_dev_net_err));
		}
	}

	// called from native code
	public static void developCallback(int type, long ident, byte[] data)
	{
		// Logs the whole payload with Arrays.toString, so large packets make long log lines. The
		// log entry is written even when no handler is set.
		com.ixnezo.utils.Log.CLib.i("zzzz developCallback receive type=" + type + ",ident=" + ident + ",data="
				+ Arrays.toString(data));
		if (sDevelopHandler != null) {
			// Message.obtain() leaves what at 0; receivers tell these packets apart by the bundle
			// keys "type", "ident" and "data", not by what.
			Message message = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putLong("ident", ident);
			bundle.putByteArray("data", data);
			message.setData(bundle);
			// The success log only means the message was passed to sendMessage; it does not mean
			// the receiver handled it.
			sDevelopHandler.sendMessage(message);
			com.ixnezo.utils.Log.CLib.i("zzzz send data successfully.");
		}
	}

	/**
	 * Logs each user's name, handle and first device serial number for debugging, under the
	 * UserList lock. Integer.toHexString prints the handle without prefix or padding, e.g. 4096
	 * becomes "1000".
	 */
	public static void dumpAllUserInfo()
	{
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				com.ixnezo.utils.Log.CLib.d("---------user name: " + user.username);
				com.ixnezo.utils.Log.CLib.d("---------user UserHandle: " + Integer.toHexString(user.UserHandle));
				// The serial number is logged only when dev[0] exists; users without devices print
				// just name and handle.
				if (user.dev != null && user.dev.length > 0 && user.dev[0] != null) {
					com.ixnezo.utils.Log.CLib.d("---------user.dev[0].sn: " + user.dev[0].sn);
				}
			}
		}
	}

	/**
	 * Returns the stored alarm logs for one device, read from SQLiteHelper by its serial number; a
	 * null device gives an empty list instead of null.
	 */
	public static List<AlarmMsg> getAlarmLogsByDev(Context context, DevInfo info)
	{
		List<AlarmMsg> list = new ArrayList<>();
		return info != null ? SQLiteHelper.getInstance().get_logs(context, info.sn) : list;
	}

	/**
	 * Reads every log of the device and keeps those whose alarm_id equals the equipment's local_id
	 * and whose alarm_type equals its dev_type.
	 */
	public static List<AlarmMsg> getAlarmLogsByEq(Context context, DevInfo info, Equipment equipment)
	{
		List<AlarmMsg> list = new ArrayList<>();
		if (info != null && equipment != null) {
			List logs = SQLiteHelper.getInstance().get_logs(context, info.sn);
			for (int i = 0; i < logs.size(); i++) {
				AlarmMsg msg = (AlarmMsg) logs.get(i);
				// Both fields must match; a log with the right local_id but another type belongs
				// to a different equipment and is skipped.
				if (msg.alarm_id == equipment.local_id && msg.alarm_type == equipment.dev_type) {
					list.add(msg);
				}
			}
		}
		return list;
	}

	/**
	 * Resolves the handle in the same order as UserLookup and returns the logs at that level: a
	 * user handle gives all its devices' logs, a device handle that device's logs, and an
	 * equipment handle only that equipment's logs.
	 */
	public static List<AlarmMsg> getAlarmLogsByHandle(Context context, int handle)
	{
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				if (user != null) {
					if (user.UserHandle == handle) {
						// The database reads run while UserList is locked, so other threads that
						// need the list wait until the logs are read.
						return getAlarmLogsByUser(context, user);
					}
					for (int j = 0; j < user.num_dev; j++) {
						DevInfo dev = user.dev[j];
						if (dev != null) {
							if (dev.handle == handle) {
								return getAlarmLogsByDev(context, dev);
							}
							for (int k = 0; k < dev.num_objs; k++) {
								Obj obj = dev.objs[k];
								// type 3 objects are equipments
								if (obj != null && obj.type == 3 && obj.handle == handle) {
									return getAlarmLogsByEq(context, dev, (Equipment) obj);
								}
							}
						}
					}
				}
			}
			// Returns null, not an empty list, when no user, device or equipment matches, so
			// callers must check for null.
			return null;
		}
	}

	/**
	 * Concatenates the logs of each non-null device among the first num_dev slots, in device
	 * order; a null user gives an empty list.
	 */
	public static List<AlarmMsg> getAlarmLogsByUser(Context context, UserInfo info)
	{
		List<AlarmMsg> list = new ArrayList<>();
		if (info != null) {
			for (int i = 0; i < info.num_dev; i++) {
				DevInfo dev = info.dev[i];
				if (dev != null) {
					list.addAll(SQLiteHelper.getInstance().get_logs(context, dev.sn));
				}
			}
		}
		return list;
	}

	/**
	 * Resolves handle through UserLookup, so a user, device or object handle all select the same
	 * owning user, and collects that user's devices that pass the filter below.
	 */
	public static ArrayList<DevInfo> getAllRFDevInfo(int handle)
	{
		ArrayList<DevInfo> list = new ArrayList<>(32);
		UserInfo user = UserLookup(handle);
		if (user != null && user.dev != null) {
			for (DevInfo dev : user.dev) {
				// A device is kept only when its sub_type equals Slave.IJ_RFGW and its ext_type is
				// below 33; the loop covers the whole dev array, skipping null slots.
				if (dev != null && dev.sub_type == Slave.IJ_RFGW && dev.ext_type < 33) {
					list.add(dev);
				}
			}
		}
		return list;
	}

	/**
	 * Scans the areas forward and skips null entries, so with duplicate handles it returns the
	 * first match, where AreaLookup returns the last.
	 */
	public static Area getAreaByHandle(int devHandle, int areaHandle)
	{
		DevInfo info = DevLookup(devHandle);
		if (info == null) {
			return null;
		}
		Area[] areas = info.areas;
		if (areas != null) {
			for (int i = 0; i < areas.length; i++) {
				Area area = areas[i];
				if (area != null && area.area_handle == areaHandle) {
					return area;
				}
			}
		}
		return null;
	}

	/**
	 * Exactly four event codes count as alarms here; any other code, including the other SAE_RF_
	 * history codes, returns false.
	 */
	public static boolean isAlarmEvent(int event)
	{
		return event == SAE_SMART_HOME_ON || event == COMMON_UE_DEV_ERR_PUSH_MSG
				|| event == SAE_RF_DEV_ALARM_INFO || event == SAE_RF_DEV_COMM_ALARM_INFO;
	}

	/**
	 * Compares identity, not equality, so true means the argument is the very Handler last given
	 * to setServiceHandler; with both null it also returns true.
	 */
	public static boolean isSameHandler(Handler handler)
	{
		return handler == ServiceHandler;
	}

	/**
	 * Calls VibratorUtil.Vibrate with 100L before sending, so the phone reacts to the tap even if
	 * the send then fails and showRSErro shows its toast.
	 */
	public static void onClickCtrl(Context context, int eqHandle, int keyId)
	{
		VibratorUtil.Vibrate(context, 100L);
		int ret = ClKeySendCtrlSignal(eqHandle, keyId);
		if (ret != RS_OK) {
			showRSErro(context, ret);
		}
	}

	/**
	 * Posts an event to the UI handler as Callback does, with what = 1, the first stage of the
	 * service's event pipeline. Nothing happens when no handler is set.
	 */
	public static void pumpEvent(int event, int objHandle, int errNo)
	{
		// Does the same as Callback except for the log line, so code in Java can inject an event
		// that the UI handles like one from native code.
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = 1;
			Bundle bundle = new Bundle();
			bundle.putInt("event", event);
			bundle.putInt("obj_handle", objHandle);
			bundle.putInt("err_no", errNo);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	/**
	 * Removes only the first user with this handle, without taking the UserList lock; every listed
	 * entry before the match must be non-null.
	 */
	public static void removeUserByUserHandle(int userHandle)
	{
		for (int i = 0; i < UserList.size(); i++) {
			if (userHandle == UserList.get(i).UserHandle) {
				UserList.remove(i);
				break;
			}
		}
	}

	/**
	 * Unlike pumpEvent, the caller chooses what, and the message goes to ServiceHandler, not
	 * handler. The bundle uses the same three keys, so both handlers can parse it the same way.
	 */
	public static void sendEvent(int what, int event, int objHandle, int errNo)
	{
		if (ServiceHandler != null) {
			Message message = ServiceHandler.obtainMessage();
			message.what = what;
			Bundle bundle = new Bundle();
			bundle.putInt("obj_handle", objHandle);
			bundle.putInt("event", event);
			bundle.putInt("err_no", errNo);
			message.setData(bundle);
			ServiceHandler.sendMessage(message);
		}
	}

	/**
	 * The message is handed on as is; an Android Message that is already queued or in use cannot
	 * be sent again, so callers should pass a freshly obtained one.
	 */
	public static void sendMsg(Message message)
	{
		if (ServiceHandler != null) {
			ServiceHandler.sendMessage(message);
		}
	}

	/**
	 * Stores the handler and, on the first non-null one, registers the native develop callback.
	 * The return value is false only when that registration returns something other than RS_OK.
	 */
	public static boolean setDevelopHandler(Handler sDevelopHandler)
	{
		boolean ok = true;
		CLib.sDevelopHandler = sDevelopHandler;
		// The flag is set before the native call and never reset, so registration is attempted at
		// most once whatever its result, and later calls return true. Passing null clears the
		// handler, so developCallback drops packets, but the native side is not unregistered.
		if (!initDevelopCallback && CLib.sDevelopHandler != null) {
			initDevelopCallback = true;
			if (ClInitDevelopCallback() != RS_OK) {
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Replaces the target of Callback and pumpEvent; messages already sent stay queued on the
	 * previous handler.
	 */
	public static void setHandler(Handler handler)
	{
		CLib.handler = handler;
	}

	/**
	 * Replaces the target of sendEvent and sendMsg, and the reference isSameHandler compares
	 * against.
	 */
	public static void setServiceHandler(Handler handler)
	{
		ServiceHandler = handler;
	}

	/**
	 * Logs every code, but shows a toast only for the three cases below; RS_ERROR, RS_NOT_FOUND
	 * and the rest are only logged.
	 */
	public static void showRSErro(Context context, int errCode)
	{
		com.ixnezo.utils.Log.Activity.e("--Clib-showRSErro-CLib RS Erro: " + errCode);
		switch (errCode) {
		// RS_INVALID_PARAM reuses the serial-number error text, sys_dev_err_sn.
		case RS_INVALID_PARAM:
			AlertToast.showAlert(context, context.getString(R.string.sys_dev_err_sn));
			break;
		case RS_EXIST:
			AlertToast.showAlert(context, context.getString(R.string.phone_adddevice_samesn));
			break;
		case RS_OFFLINE:
			AlertToast.showAlert(context, context.getString(R.string.sys_dev_offline));
			break;
		default:
			break;
		}
	}

	/**
	 * The constants are declared in a fixed order, so their ordinal() values are 0, 1 and 2; any
	 * code that maps them to numbers by position changes if they are reordered.
	 */
	enum enum_dev_run_mode {
		DR_MODE_SLAVE,
		DR_MODE_MASTER,
		DR_MODE_INDPD
	}
}
