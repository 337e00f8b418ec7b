/*
 * Describes one slave device on top of Obj. It holds a large table of device-type codes (IJ_) and
 * extended-type codes (ETYPE_, RF_EXT_TYPE_), capability flags, version strings, shortcut-power
 * and timer state. isOffline and isSlaveAllOnline both read the inherited status against
 * BMS_BIND_ONLINE. getImage maps dev_type to a drawable resource, and the static getLastImgPath
 * finds a stored last image for a device type and serial number on external storage. Code that
 * picks behaviour by device kind compares dev_type and ext_type with the constants below.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.galmevo.airplug.R;

/**
 * status, BMS_BIND_ONLINE and dev_info are not declared here and come from Obj.
 */
public class Slave  extends Obj {
    
    /**
     * Extended-type codes. Values repeat across families (1 alone appears many times), so matching
     * ext_type against one of these constants cannot by itself tell the families apart.
     */
    public static final int AIRPLUG_RC_PANEL = 1;
    public static final int ETYPE_838_YT = 1;
    public static final int ETYPE_IJ_003_C2 = 2;
    public static final int ETYPE_IJ_003_C3 = 3;
    public static final int ETYPE_IJ_003_HS = 1;
    public static final int ETYPE_IJ_101_0 = 0;
    public static final int ETYPE_IJ_101_1 = 1;
    public static final int ETYPE_IJ_101_3 = 3;
    public static final int ETYPE_IJ_101_7 = 7;
    public static final int ETYPE_IJ_101_8 = 8;
    public static final int ETYPE_IJ_101_9 = 9;
    public static final int ETYPE_IJ_101_EB = 1;
    public static final int ETYPE_IJ_101_QL = 1;
    public static final int ETYPE_IJ_101_SA = 2;
    public static final int ETYPE_IJ_101_USB = 2;
    public static final int ETYPE_IJ_808_AJ = 12;
    public static final int ETYPE_IJ_808_BUSINESS = 2;
    public static final int ETYPE_IJ_808_B_10A = 4;
    public static final int ETYPE_IJ_808_CN2_0 = 8;
    public static final int ETYPE_IJ_808_HOUSE = 1;
    public static final int ETYPE_IJ_808_H_ENH_16A = 7;
    public static final int ETYPE_IJ_808_H_ENH_16A_NO_INPUT = 11;
    public static final int ETYPE_IJ_808_H_GALA_10A = 5;
    public static final int ETYPE_IJ_808_H_GALA_16A = 6;
    public static final int ETYPE_IJ_808_H_WX_10A = 3;
    public static final int ETYPE_IJ_808_ITL = 9;
    public static final int ETYPE_IJ_812_AH_5331P = 1;
    public static final int ETYPE_IJ_812_AH_9505R = 3;
    public static final int ETYPE_IJ_812_AH_HT5C05P = 2;
    public static final int ETYPE_IJ_813_NB = 2;
    public static final int ETYPE_IJ_816_LCYT = 1;
    public static final int ETYPE_IJ_820_GX = 1;
    public static final int ETYPE_IJ_821_CH = 1;
    public static final int ETYPE_IJ_822_JNB = 1;
    public static final int ETYPE_IJ_823_YL = 1;
    public static final int ETYPE_IJ_824_HTC = 1;
    public static final int ETYPE_IJ_830_LEDE = 1;
    public static final int ETYPE_IJ_840_JCX = 1;
    public static final int ETYPE_IJ_CHIFFO_FlOOR_HEATER = 1;
    public static final int ETYPE_IJ_EB_FOXCONN = 5;
    public static final int ETYPE_IJ_EB_JNB_GLOBAL = 3;
    public static final int ETYPE_IJ_EB_JNB_WATER_DROP = 4;
    public static final int ETYPE_IJ_EB_NO_USB = 2;
    public static final int ETYPE_IJ_EB_USB = 1;
    public static final int ETYPE_IJ_EB_YHFY = 7;
    public static final int ETYPE_IJ_EB_YHFY_CN = 8;
    public static final int ETYPE_IJ_IXNEZO_LINKON = 9;
    public static final int ETYPE_IJ_IXNEZO_THERMOSTAT = 8;
    public static final int ETYPE_IJ_IXNEZO_THERMOSTAT_WEB = 10;
    public static final int ETYPE_IJ_MAIN = 1;
    /**
     * ETYPE_IJ_MAX is 255, the same value as IJ_EXTTYPE_UNKOWN below.
     */
    public static final int ETYPE_IJ_MAX = 255;
    public static final int ETYPE_IJ_QP_PBJ = 2;
    public static final int ETYPE_IJ_QP_POT = 1;
    public static final int ETYPE_IJ_RFDEV_DHXCP_SWITCH = 76;
    public static final int ETYPE_IJ_RFDEV_DHXMl_SWITCH = 102;
    public static final int ETYPE_IJ_RFDEV_DHXZH_SWITCH = 75;
    public static final int ETYPE_IJ_RFDEV_DHX_SWITCH = 37;
    public static final int ETYPE_IJ_RFDEV_DOOR_LOCK = 35;
    public static final int ETYPE_IJ_RFDEV_DOOR_MAGNET = 36;
    public static final int ETYPE_IJ_RFDEV_HUTLON = 49;
    public static final int ETYPE_IJ_RFDEV_LED_LAMP = 34;
    public static final int ETYPE_IJ_RFDEV_LED_LAMP_HEF = 42;
    public static final int ETYPE_IJ_RFDEV_STM32 = 33;
    public static final int ETYPE_IJ_RFDEV_YT_DOOR_LOCK = 38;
    public static final int ETYPE_IJ_RFGW_2 = 2;
    public static final int ETYPE_IJ_RFGW_3 = 3;
    public static final int ETYPE_IJ_RFGW_4 = 4;
    public static final int ETYPE_IJ_RFGW_6621 = 1;
    /**
     * ETYPE_IJ_RFGW_MAX is 5, one above the highest RF gateway code, ETYPE_IJ_RFGW_4.
     */
    public static final int ETYPE_IJ_RFGW_MAX = 5;
    public static final int ETYPE_IJ_SBT_THER = 4;
    public static final int ETYPE_IJ_TEST_CAR_WK = 1;
    public static final int ETYPE_IJ_TL_HEATER = 1;
    public static final int ETYPE_IJ_WK_GD_B_16A = 50;
    public static final int ETYPE_IJ_WK_GD_H_16A = 49;
    public static final int ETYPE_IJ_YINSU_WIFI = 2;
    public static final int ETYPE_IJ_ZH_CURTAIN = 1;
    public static final int ETYPE_LEDE_L5 = 2;
    public static final int intETYPE_IJ_813_HK = 1;

    /**
     * Device-type codes compared with dev_type. The numbers do not follow the names: IJ_007 is 0,
     * IJ_101 is 21 and IJ_808 is 16, so compare through the constants and never through digits
     * taken from a name.
     */
    public static final int IJ_001 = 1;
    public static final int IJ_002 = 2;
    public static final int IJ_003 = 3;
    public static final int IJ_006 = 6;
    /**
     * Because IJ_007 is 0, a Slave whose dev_type is still 0 matches IJ_007 in getImage and gets
     * the 007 drawable.
     */
    public static final int IJ_007 = 0;
    public static final int IJ_008 = 8;
    public static final int IJ_101 = 21;
    public static final int IJ_102 = 22;
    public static final int IJ_803 = 55;
    public static final int IJ_807 = 9;
    public static final int IJ_808 = 16;
    public static final int IJ_835_JS = 89;
    public static final int IJ_838_YT = 97;
    public static final int IJ_AIRCLEANER = 51;
    public static final int IJ_AIRCONDITION = 48;
    public static final int IJ_AIRHEATER = 50;
    public static final int IJ_BATHHEATER_AUPU = 53;
    public static final int IJ_CHIFFO = 31;
    public static final int IJ_CZWK = 84;
    public static final int IJ_ELECTRICFAN = 52;
    public static final int IJ_FANSBOX = 10;
    public static final int IJ_HTC_HP = 28;
    public static final int IJ_HXPBJ = 81;
    public static final int IJ_MAINTYE_IA = 12288;
    public static final int IJ_MAINTYE_SCAN = 4096;
    public static final int IJ_MAINTYE_UNKONWN = 8192;
    public static final int IJ_OPT = 32;
    public static final int IJ_QPCP = 82;
    public static final int IJ_QP_POT = 83;
    public static final int IJ_THERMOTAT = 96;
    public static final int IJ_TL_TEMP = 80;
    public static final int IJ_TMC_JNB = 24;
    public static final int IJ_TMC_YL = 25;
    public static final int IJ_VIRTUAL_DEV = 152;
    public static final int IJ_WATERHEATER = 49;
    public static final int IJ_YINSU_WIFI_LIGHT = 113;
    public static final int IJ_ZH_CURTAIN = 101;

    //电量监测插座
    public static final int IJ_PDC_JCX = 27;
    /**
     * Both unknown markers are 0xff, which is 255.
     */
    public static final int IJ_EXTTYPE_UNKOWN = 0xff;
    public static final int IJ_SUBTYPE_UNKOWN = 0xff;

    // RF网关
    public static final int IJ_RFGW = 0x1e;
    public static final int RF_GW_GROUP = 2;
    public static final int RF_GW_LAMP_RMT_CTRL = 0x3;
    /**
     * The lamp bounds are 0x50 (80) and 0x5f (95); none of the other RF or RS extended codes in
     * this class falls between them.
     */
    public static final int RF_EXT_TYPE_LAMP_START = 0x50;
    public static final int RF_EXT_TYPE_LAMP_END = 0x5f;
    public static final int RF_EXT_TYPE_HM_MAGENT = 39;
    public static final int RF_EXT_TYPE_HM_BODY_DETECT = 40;
    public static final int RF_EXT_TYPE_HM_ENV_DETECT = 41;
    public static final int RF_EXT_TYPE_HM_REMOTER = 64;
    public static final int RF_EXT_TYPE_KTCZ = 48;
    public static final int RF_EXT_TYPE_GAS = 50;
    public static final int RF_EXT_TYPE_QSJC = 51;
    public static final int RF_EXT_TYPE_DWYKQ = 52;
    public static final int RF_EXT_TYPE_HEATING_VALVE = 53;
    public static final int RF_EXT_TYPE_HMCO = 54;
    public static final int RF_EXT_TYPE_CH2O = 55;
    public static final int RF_EXT_TYPE_HMYW = 56;
    public static final int RF_EXT_TYPE_HMQJ = 57;
    public static final int RF_EXT_TYPE_DWYKQ_HEF = 72;
    public static final int RF_EXT_TYPE_DWYSTGQ = 77;
    public static final int RF_EXT_TYPE_WK_AIR = 65;
    public static final int RF_EXT_TYPE_WK_GL = 97;
    public static final int RF_EXT_TYPE_ZH_CURTAIN = 66;
    public static final int RS_EXT_TYPE_YSD = 98;
    public static final int RS_EXT_TYPE_CPQJMB = 99;
    public static final int RS_EXT_TYPE_LIGHT_SENSE = 100;
    public static final int RF_EXT_TYPE_V2_MAGENT = 43;
    public static final int RF_EXT_TYPE_YL_SOUNDLIGHT = 74;
    public static final int IJ_LEDE = 0x1a;

    // check slave is support la control
    public boolean is_support_la;
    public boolean is_support_dbc;

    public RFDevStatu rfdev;

    // 当前设备是否不在线
    public boolean isOffline(){
        // Any status value other than BMS_BIND_ONLINE counts as offline.
        return status != BMS_BIND_ONLINE;
    }

    public boolean has_ir;
    public boolean has_rf;
    public boolean has_ptz;
    public boolean has_v4l2_color_setting;
    public CommTimerInfo comm_timer;

    /**
     * IJ_001E has the same value, 1, as IJ_001, so both names select the same case in getImage and
     * in SlaveStatInfo.getDevInfoTitle.
     */
    public static final int IJ_001E = 1;
    public static final int IJ_101_OEM = 0x55;
    public int bind_error;
    public boolean has_current_detect;//是否支持电流检测
    public boolean has_recv_flag_pkt;
    public boolean has_electric_stat;
    public long other_master_sn;
    public boolean is_master_dev;
    public String soft_version;
    public String upgrade_version;
    public String rf_stm_ver;
    public boolean has_video_record;
    public boolean has_alarm;

    public boolean has_roll_speed_ctrl;
    public boolean has_video_flip;

    public int dev_type;
    public int ext_type;
    public int online;
    public int conn_internet;
    public int uptime;
    public int masterDevHandle;

    // 是否支持快捷开关机[一键开关机,一键通断电,一键睡眠]
    public boolean is_support_public_shortcuts_onoff;

    // 快捷开关机信息
    public ShortcutPower shortcuts_onoff;

    // 是否是升级报错
    public boolean is_upgrade_err;

    /**
     * Returns true exactly when status equals BMS_BIND_ONLINE, which is the negation of
     * isOffline().
     */
    public boolean isSlaveAllOnline() {
        // 显示状态的判定
        if (Config.getInstance().is_support_dev_display_stat && (null != dev_info)) {
            if (dev_info.display_stat == DevInfo.DISPLAY_STAT_VIRTUAL_ONLINE && status_valid == false) {
                // Virtual Online && status invalid
            }
        }
        return status == BMS_BIND_ONLINE;
    }
    
    /**
     * 获取子设备最后一张图片的路径
     */
    public static String getLastImgPath(Context c, int intdevtyle, long sn) {
        // Stays null unless external storage is present, FileUtils gives a non-empty path, and a
        // file exists at that path.
        String filename = null;
        FileUtils fu = new FileUtils(c);
        if(fu.hasSD()) {
            String path = fu.filenaleForSlaveLastImage(intdevtyle, sn);
            // The null test runs first, so equals is never called on a null path.
            if(null != path && (!path.equals("")) && (fu.FileExists(path))) {
                filename = path;
            }
        }
        return filename;
    }
    
    
    public int getImage() {
        
        int res = R.drawable.device_007;
        // IJ_807 and IJ_007 share the 007 drawable. Types not listed, such as IJ_101 (21) or any
        // RF device code, fall to the default help icon.
        switch (dev_type) {
            case IJ_001E:
                res = R.drawable.device_001e;
                break;
            case IJ_FANSBOX:
                res = R.drawable.device_fansbox;
                break;
            case IJ_003:
                res = R.drawable.device_003;
                break;
            case IJ_006:
                res = R.drawable.device_006;
                break;
            case IJ_008:
                res = R.drawable.device_008;
                break;
            case IJ_807:
                res = R.drawable.device_007;
                break;
            case IJ_007:
                res = R.drawable.device_007;
                break;
            case IJ_808:
                res = R.drawable.device_808;
                break;
            default:
                res = R.drawable.com_action_help;
                break;
        }
        return res;
    }

    public int area_handle;
    public boolean has_area; // 是否支持区域

    /**
     * Read by isSlaveAllOnline together with dev_info.display_stat, but only when Config enables
     * display-state support.
     */
    public boolean status_valid;
}
