/*
 * Holds status and diagnostic values reported for a slave device: network interfaces, Wi-Fi
 * details, versions, current and voltage calibration readings, and a sample array. Static helpers
 * turn a device type into a localized title, test whether a title is one of those titles, and
 * compare dotted version strings. getImgVersion formats the kernel and user image versions into
 * one label, or returns null when either is incomplete.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.galmevo.airplug.R;

public class SlaveStatInfo {
	public NinterfaceInfo wanInfo;
	public NinterfaceInfo lanInfo;
	
	public String ssidString;
	public byte  wifi_mac[];
	public String wifiPasswdString;
	public int uptime;
	
	public String hardVersion;
	public int smt_hard_ver;
	public int smt_soft_ver;
	
	public int today;
	public int yesterday;
	
	public int cold_delay_pn_time;
	public int cold_delay_pf_time;
	public int hot_delay_pn_time;
	public int hot_delay_pf_time;
	public int onlinetime;

    public String upgradeVersion;
    //自定义IR灯库ID  0表示使用默认
    public int ir_lib_id;
	public LanClient clients[];
	
	public static final int STATE_INFO_TYPE_WIRELESS = 0x01;
    public static final int STATE_INFO_TYPE_INTERFER = 0x02;
    public static final int STATE_INFO_TYPE_CLIENTS = 0x03;
    
	public String softVersion;
	
	public int wifi_conn_time;// 无线连接时间
	public int wired_wan_ip;// 有线网口IP

	public String dev_domain;
    public int dev_server_ip;
    public int dev_to_server_stat;
    public int dispatch_ip;

    public int connInterntTime;//连接互联网时间

    public long sn;
    public int slaveHandle;
    public short cpu;
    public short mem;
    
    //插座有效电流
    public int dev_cur;
    public int dev_cur_k, dev_cur_b;
    public int dev_cur_ad, dev_cur_time;
    public int delay_power_off_time;
    public int delay_power_on_time;
    //智能灯泡有效电压
    public int dev_vol;
    public int dev_vol_ad, avg_ad, max_ad, no_load_ad;
    public int dev_vol_k, dev_vol_b;
    
    public String wifi_version;
    public int devSvnVersion;

    public boolean is_stat_valid;
    
    // 光感调试参数
    public int dev_light_ad;
    public int kernel_image_svn;
    public String kernel_image_version;
    public int user_image_svn;
    public String user_image_version;
    
    
    public String dev_img_compile_time;
    public String dev_img_compile_data;
    
    // 调试信息
    public String stm_32_dbg_info;
    
    public byte wifi_phy_mode; // 无线物理模式
    public byte wifi_rssi;// 无线信号强度dbm
    public int dev_cur_phone_num; //用灯账号

    /**
     * Allocated with 24 slots for every instance, so it is not null unless reassigned.
     */
    public int sample[] = new int[24];
    
    public static String getDevInfoTitle(Context c, int type) {
        // IJ_101 and IJ_102 share one title, and the five appliance types share another. Any other
        // type, including unknown ones, gets control_center; for example, IJ_808 (16) gives
        // devinfo_title_808.
        String title;
        switch(type){
            case Slave.IJ_001E://001E 系列
                title = c.getString(R.string.devinfo_title_001);
                break;
            case Slave.IJ_003:
                title = c.getString(R.string.devinfo_title_003);
                break;
            case Slave.IJ_008:
                title = c.getString(R.string.devinfo_title_008);
                break;
            case Slave.IJ_808:
                title = c.getString(R.string.devinfo_title_808);
                break;
            case Slave.IJ_101:
            case Slave.IJ_102:
                title = c.getString(R.string.e_plug_control_center);
                break;
            case Slave.IJ_AIRCONDITION:
            case Slave.IJ_WATERHEATER:
            case Slave.IJ_AIRHEATER:
            case Slave.IJ_AIRCLEANER:
            case Slave.IJ_ELECTRICFAN:
                title = c.getString(R.string.devinfo_title_appli);
                break;
            default:
                title = c.getString(R.string.control_center);
                    break;
        }
        return title;
    }
    
    public static boolean is_gateway_title(Context c, CharSequence title) {
        // Checks against the same seven strings getDevInfoTitle can return, so any title produced
        // there tests true. The resources are read again through getString on every call.
        if(title.equals(c.getString(R.string.control_center))
            || title.equals(c.getString(R.string.devinfo_title_001))
            || title.equals(c.getString(R.string.devinfo_title_003))
            || title.equals(c.getString(R.string.devinfo_title_008))
            || title.equals(c.getString(R.string.devinfo_title_808))
            || title.equals(c.getString(R.string.devinfo_title_appli))
            || title.equals(c.getString(R.string.e_plug_control_center))) {
                return true;
        }
        return false; 
    }

    
    /**
     * @Description 比较两个点分十进制格式的版本号,s2是否比s1更高版本
     * @return 1.0.0.1与1.0.0.2 ---> true
     *            1.0.0.10与2.0.0.0 --->true
     *            1.0.0.1与1.0.0.1 ---> false
     */
    public static boolean isUpperVersion(String s1, String s2) {
        
        boolean ret = false;
        
        if (null == s1 || null == s2) {
            return ret;
        }
        
        try {
            String[] v1 = s2.split("\\.");
            String[] v2 = s1.split("\\.");
            // The loop walks s2's segments only, and ret is still false whenever it reaches
            // another segment. So an exception from a shorter s1 (1.0 vs 1.0.1) or from a
            // non-numeric segment yields false. Extra segments in s1 are never read, so 1.0.1 vs
            // 1.0 is false too.
            for (int i = 0; i < v1.length; i++) {
                int n1 = Integer.valueOf(v1[i]);
                int n2 = Integer.valueOf(v2[i]);
                ret = n1 > n2;
                if (ret || n1 != n2) {
                    return ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    public String getImgVersion() {
        // Returns null unless both version strings are non-empty and both svn values are non-zero.
        if (TextUtils.isEmpty(kernel_image_version) || TextUtils.isEmpty(user_image_version)
                || kernel_image_svn == 0 || user_image_svn == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // For example, kernel 1.2 with svn 345 and user 3.4 with svn 67 give K1.2.345 U3.4.67.
        sb.append("K").append(kernel_image_version).append(".").append(kernel_image_svn)
            .append(" U").append(user_image_version).append(".").append(user_image_svn);
        return sb.toString();
    }
}
