/*
 * Stores a lamp type for each device in private shared preferences, keyed by device handle. It
 * copies that stored type into an incoming RF light state when the device has not reported one. A
 * lazily created singleton bound to the application context holds the preferences.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.ixnezo.clib.RFLightState;
import com.galmevo.airplug.CLibApplication;

public class RFLightUtils {
    private static final String PREF_RF_LIGHT_UTILS = "com.dev.rf.light";
    /**
     * Joined with the handle to form the key, so handle 42 is stored under key_42; getIntValue
     * returns 0 when nothing is stored.
     */
    private static final String PREF_RF_KEY = "key_";
    private static RFLightUtils instance;
    private SharedPreferences pref;

    public static RFLightUtils getInstance() {
        if (instance == null) {
            instance = new RFLightUtils(CLibApplication.getAppContext());
        }
        return instance;
    }

    private RFLightUtils(Context context) {
        pref = context.getSharedPreferences(PREF_RF_LIGHT_UTILS,
                Context.MODE_PRIVATE);
    }

    /**
     * get lamp type according dev handle
     * 
     * @param handle
     *            dev handle
     * @return lamp type
     */
    public int getIntValue(long handle) {
        return pref.getInt(PREF_RF_KEY + handle, 0);
    }

    public boolean setIntValue(long handle, int value) {
        return pref.edit().putInt(PREF_RF_KEY + handle, value).commit();
    }

    public void setRFLight(long handle, @NonNull RFLightState state) {
        if (state.lamp_type == 0) { // lamp type not been reported
            state.lamp_type = this.getIntValue(handle);
            // A non-zero stored type means a type was saved earlier; only then are the state's
            // values reset, and a stored 0 leaves the state untouched.
            if (state.lamp_type != 0) {
                state.resetValues();
            }
        } else {
            this.setIntValue(handle, state.lamp_type);
        }
    }

}
