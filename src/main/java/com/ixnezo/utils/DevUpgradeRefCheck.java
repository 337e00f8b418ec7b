/*
 * Remembers, per device serial in the private "iHome" preferences, whether the upgrade prompt for
 * a firmware version has been dealt with. Each entry is keyed by class name plus serial and holds
 * "version:flag". isChecked reads the entry against the device state from CLib to decide whether a
 * prompt is still pending. The writeCheck overloads record the user's choice or mark a finished
 * upgrade as seen.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;

/**
 * 用、户选择不升级，在不主动点击报错前，不再提示操作
 *
 */
public class DevUpgradeRefCheck {
    private static DevUpgradeRefCheck _instance = null;

    private final String PREF_IHOME = "iHome";
    // 全局只使用此sp，避免其它类误用
    private SharedPreferences ihomePref;

    private DevUpgradeRefCheck(Context context) {
        ihomePref = context.getSharedPreferences(PREF_IHOME,
                android.content.Context.MODE_PRIVATE);
    }

    public static DevUpgradeRefCheck getInstance(Context context) {
        if (_instance == null) {
            _instance = new DevUpgradeRefCheck(context);
        }
        return _instance;
    }

    /**
     * 已经提示过，标示为“已查看”
     * @param currRid
     * @param isFav
     * @return
     */
    public boolean isChecked(int currRid, boolean isFav) {
        DevStateInfo state = CLib.ClGetDevStateInfo(currRid);
        // Returns true, meaning nothing to prompt, when there is no state, no update offered, or
        // no matching device.
        if (null == state || !state.can_update) {
            return true;
        }
        boolean b = true;
        DevInfo info = MyUtils.getDevByHandle(currRid, isFav);
        if (info == null) {
            return b;
        }
        String key = this.getClass().getName() + "_" + String.valueOf(info.sn);
        String v = ihomePref.getString(key, null); // 格式：版本号:选"否":false
        // False, meaning still to prompt, when no entry exists or the entry is exactly the new
        // version with false. For new version 1.2, "1.2:false" gives false, while "1.2:true" or
        // "1.1:false" give true.
        if (v == null) {
            b = false;
        } else {
            if (v.equals(state.new_version + ":false")) {
                b = false;
            }
        }
        return b;
    }

    /**
     * 门已经提示过，标示为“已查看”
     * @param currRid
     * @param isFav
     */
    public void writeCheck(int currRid, boolean isFav) {
        DevInfo info = MyUtils.getDevByHandle(currRid, isFav);
        if (info == null) {
            return;
        }
        DevStateInfo state = CLib.ClGetDevStateInfo(currRid);
        if (null == state) {
            return;
        }
        String key = this.getClass().getName() + "_" + String.valueOf(info.sn);
        String v = ihomePref.getString(key, null); // 0.6:true
        if (state.can_update) {
            // The first time an update is seen, new:false is stored; an existing entry is replaced
            // only when the offered version is newer than the stored one.
            if (v == null) {
                ihomePref.edit().putString(key, state.new_version + ":false") // 新版本:false
                        .commit();
            } else {
                String[] t = v.split(":");
                String vs = t[0];
                // Versions are compared part by part, numerically where a part is a number. For
                // example, "0.10" compares above "0.9", so a newer version re-arms the prompt.
                if (compareVersion(state.new_version, vs) > 0) {  // 如果发现新版本，在更新之前再次提醒
                    ihomePref.edit().putString(key, state.new_version + ":false") // 新版本:false
                         .commit();
                }
            }
        } else {
            if (v != null) {
                String[] t = v.split(":");
                String vs = t[0];
                String bs = t[1];
                // When no update is offered and the running version equals the stored one with
                // flag false, the entry becomes current:true, recording the upgrade as done.
                if (state.soft_version.compareTo(vs) == 0) {
                    if (bs.equals("false")) {  // 更新成功，那么更新下“是否已经检测过”的标志位
                        ihomePref.edit().putString(key, state.soft_version + ":true") // 当前版本:true
                             .commit();
                    }
                }
            }
        }
    }

    /**
     * 写入是否升级检查值，而不是通过已经升级是否按下否键和固件版本
     * @param currRid
     * @param isFav
     * @param b
     */
    public void writeCheck(int currRid, boolean isFav, boolean b) {
        DevInfo info = MyUtils.getDevByHandle(currRid, isFav);
        if (info == null) {
            return;
        }
        DevStateInfo state = CLib.ClGetDevStateInfo(currRid);
        if (null == state) {
            return;
        }
        // Records only while an update is offered, always under the offered version, and replaces
        // any earlier entry.
        if (!state.can_update) {
            return;
        }
        String key = this.getClass().getName() + "_" + String.valueOf(info.sn);
        String s = b ? "true" : "false";
        ihomePref.edit().putString(key, state.new_version + ":" + s) // 新版本:true or false
                .commit();
    }

    /**
     * Missing parts count as "0", so "1.2" and "1.2.0" are equal. If either part is not a number,
     * the two parts are compared as strings: "1.2a" against "1.10" compares "2a" with "10" and
     * gives a positive result.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
