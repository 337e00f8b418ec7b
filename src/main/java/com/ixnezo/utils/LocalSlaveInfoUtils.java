package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;

/**
 * Slaves (RF sub-devices) the user has deleted: they are marked invalid here, by serial number,
 * so that the lists hide them until the gateway has really dropped them.
 */
public class LocalSlaveInfoUtils {
    private static final String PREF_NAME = "local_slave_info";
    private static final String KEY_INVALID = "invalid_";

    private final SharedPreferences pref;

    public LocalSlaveInfoUtils() {
        pref = CLibApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setSlaveInvalid(long sn, boolean invalid) {
        String key = KEY_INVALID + sn;
        if (invalid) {
            pref.edit().putBoolean(key, true).apply();
        } else if (pref.contains(key)) {
            pref.edit().remove(key).apply();
        }
    }

    public boolean isSlaveInvalid(long sn) {
        return pref.getBoolean(KEY_INVALID + sn, false);
    }
}
