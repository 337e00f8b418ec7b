package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;

/**
 * Small values kept on the phone (the measured screen height, names given to RF remotes …),
 * in one private preferences file.
 */
public class LocalInfoStoreUtils {
    private static final String PREF_NAME = "local_info_store";
    private static LocalInfoStoreUtils _instance = null;

    private final SharedPreferences pref;

    private LocalInfoStoreUtils(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The store, opened through the application. */
    public static LocalInfoStoreUtils getInstance() {
        return getInstance(CLibApplication.getAppContext());
    }

    public static synchronized LocalInfoStoreUtils getInstance(Context context) {
        if (_instance == null) {
            _instance = new LocalInfoStoreUtils(context);
        }
        return _instance;
    }

    public void storeInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public int restoreInt(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public String restoreString(String key, String defValue) {
        return pref.getString(key, defValue);
    }
}
