/*
 * Converts the entries returned by CLib.ClGetProbeList() into device records. Only entries whose
 * run mode passes isLanDevValid and whose dev_type/ext_type pair Config accepts are kept.
 * getLanDev and getLanDevInfo look up one entry by serial, and getScanDevs wraps every accepted
 * entry in a UserInfo. getNewS3GwDevs narrows that list to masters flagged by isNewS3GwDev that
 * LinkageManager does not already know, and hasNewS3GwDev reduces that to a boolean. Each call
 * reads the probe list afresh and keeps no state; getPhoneDesc only builds a label from Build
 * fields.
 */
package com.ixnezo.utils;

import android.os.Build;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LinkageLanInfo;
import com.ixnezo.clib.UserInfo;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;

public class DevUtils {
    /**
     * The sn argument is compared with MyUtils.FormatSn(dev_sn), so it must be in that formatted
     * form rather than the raw number; the first match is copied into a new DevInfo, and null
     * means no match.
     */
    public static DevInfo getLanDev(String sn) {
        LanDevInfo[] lst = CLib.ClGetProbeList();
        if (lst != null) {
            for (int i = 0; i < lst.length; ++i) {
                LanDevInfo info = lst[i];
                String str = MyUtils.FormatSn(info.dev_sn);
                if (isLanDevValid(info) && str.equals(sn) &&
                        Config.getInstance(CLibApplication.getAppContext()).isAppSupportDevice(info.dev_type, info.ext_type)) {
                    DevInfo data = new DevInfo();
                    data.sn = info.dev_sn;
                    data.sub_type = info.dev_type;
                    data.ext_type = info.ext_type;
                    data.la_info = info.la_info;
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Matches the raw numeric serial and returns the first match's la_info as is, so null is also
     * returned when a matching entry's la_info is null.
     */
    static public LinkageLanInfo getLanDevInfo(long sn) {
        LanDevInfo[] lst = CLib.ClGetProbeList();
        if (lst != null){
            for (int i = 0; i < lst.length; ++i){
                LanDevInfo info = lst[i];
                if (isLanDevValid(info) == true && info.dev_sn == sn &&
                        Config.getInstance(CLibApplication.getAppContext()).isAppSupportDevice(info.dev_type, info.ext_type)) {
                    return info.la_info;
                }
            }
        }
        return null;
    }
    /**
     * Never returns null: the list is empty when nothing was scanned, and otherwise holds each
     * scanned master that isNewS3GwDev flags and LinkageManager.findDevBySn does not return.
     */
    static public ArrayList<DevInfo> getNewS3GwDevs() {
        ArrayList<UserInfo> dev_lst = DevUtils.getScanDevs();
        ArrayList<DevInfo> data_lst = new ArrayList<>();
        if (dev_lst == null || dev_lst.isEmpty()) {
            return data_lst;
        }
        LinkageManager handler = LinkageManager.getInstance();
        for (UserInfo dev : dev_lst) {
            DevInfo masterDeviceInfo = dev.getMasterDeviceInfo();
            if (masterDeviceInfo != null && masterDeviceInfo.isNewS3GwDev()){
                if (handler.findDevBySn(masterDeviceInfo.sn) == null){
                    data_lst.add(masterDeviceInfo);
                }
            }
        }
        return data_lst;
    }

    /**
     * Falls back to "Android" only when both fields are empty; if just one is empty the other
     * keeps a dangling hyphen, e.g. BRAND "" and PRODUCT "p" give "-p", while "Acme" and "X 1"
     * give "Acme-X-1".
     */
    public static String getPhoneDesc() {
        String phoneDesc = null;
        if (TextUtils.isEmpty(Build.BRAND) && TextUtils.isEmpty(Build.PRODUCT)) {
            phoneDesc = "Android";
        } else {
            phoneDesc = Build.BRAND+"-"+Build.PRODUCT;
            phoneDesc = phoneDesc.replace(" ", "-");
        }
        return phoneDesc;
    }

    /**
     * Each accepted entry becomes one UserInfo whose dev array holds a single DevInfo, with serial
     * and types also copied into the local_* fields; the list is empty, not null, when nothing
     * qualifies.
     */
    public static ArrayList<UserInfo> getScanDevs() {
        ArrayList<UserInfo> data_lst = new ArrayList<>();
        LanDevInfo[] lst = CLib.ClGetProbeList();
        if (lst != null) {
            for (int i = 0; i < lst.length; ++i) {
                LanDevInfo info = lst[i];
                if (isLanDevValid(info) &&
                        Config.getInstance(CLibApplication.getAppContext()).isAppSupportDevice(info.dev_type, info.ext_type)) {
                    UserInfo data = new UserInfo();
                    DevInfo detail = new DevInfo();
                    detail.sn = info.dev_sn;
                    detail.sub_type = info.dev_type;
                    detail.ext_type = info.ext_type;
                    detail.la_info = info.la_info;
                    data.dev = new DevInfo[1];
                    data.dev[0] = detail;

                    data.local_devsn = info.dev_sn;
                    data.local_devtype = info.dev_type;
                    data.local_devExtType = info.ext_type;
                    data_lst.add(data);
                }
            }
        }
        return data_lst;
    }
    static public boolean hasNewS3GwDev() {
        ArrayList<DevInfo> devs = getNewS3GwDevs();
        if (null != devs && !devs.isEmpty())
            return true;
        return false;
    }

    /**
     * Only master and independent run modes count; every other dev_run_mode value is skipped by
     * all lookups above.
     */
    private static boolean isLanDevValid(LanDevInfo info) {
        if (info.dev_run_mode == DevInfo.DR_MODE_MASTER || info.dev_run_mode == DevInfo.DR_MODE_INDPD)
            return true;
        else
            return false;
    }
}
