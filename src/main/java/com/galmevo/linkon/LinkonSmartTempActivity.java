/*
 * Configures a shared smart-thermostat screen with fixed defaults and two modes, values 0 and 1,
 * labelled with the hot and cold strings. refreshTempCtrl finds the device by handle and caches
 * its LinkonThermostatInfo. It returns tac only when the device reports control data.
 * getModeIdByRoomtemp reads the cached info, so it gives 0 until a refresh has run. sendCmd passes
 * the edited object to CLib.ClCommSetTempCtrl.
 */
package com.galmevo.linkon;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSmartThermostatActivity;

import java.util.ArrayList;

public class LinkonSmartTempActivity extends CommSmartThermostatActivity {

    private LinkonThermostatInfo thermostInfo;

    @Override
    protected byte getModeIdByRoomtemp() {
        if (thermostInfo != null) {
            // Example: a house_temp of 20 or above picks mode 1; 19 picks mode 0.
            if (thermostInfo.stat.house_temp >= 20) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    protected int getTempDefaultMin() {
        return 23;
    }

    @Override
    protected int getTempDefaultMax() {
        return 26;
    }

    // 5 - 35
    @Override
    protected int getTempRangValue(boolean isMax) {
        // The editable range is 5 to 35.
        return isMax ? 35 : 5;
    }

    @Override
    protected boolean isFirstMode(byte mode) {
        // Any mode other than 1, including unknown values, counts as the first mode.
        return mode != 1;
    }

    @Override
    protected byte getModeByIsFirstMode(boolean is_first_mode) {
        return is_first_mode ? (byte)0 : 1 ;
    }

    @Override
    protected byte getDefaultMode() {
        return 0;
    }

    @Override
    protected int getTimeDefaultStart() {
        return 9;
    }

    @Override
    protected int getWeekDefault() {
        return 0x3e;
    }

    @Override
    protected int getTempDefaultEnd() {
        return 18;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ArrayList<String> modeStringList = new ArrayList<String>();
        modeStringList.add(getString(R.string.eq_air_btn_hot));
        modeStringList.add(getString(R.string.eq_air_btn_cold));

        ArrayList<Byte> modeValueList = new ArrayList<Byte>();
        modeValueList.add((byte) 0);
        modeValueList.add((byte) 1);

        // The label and value lists pair by index and are set before super.onCreate runs.
        setModeStringList(modeStringList, modeValueList, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int sendCmd(AcTempCtrl cmd) {
        return CLib.ClCommSetTempCtrl(handle, cmd);
    }

    @Override
    protected AcTempCtrl refreshTempCtrl() {
        AcTempCtrl temp_ctl = null;
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null) {
            if(dev.com_udp_info != null) {
                // The cast throws ClassCastException if device_info is another type. The info is
                // cached even when no control data is present.
                thermostInfo = (LinkonThermostatInfo)dev.com_udp_info.device_info;
                if (dev.com_udp_info.has_utc_temp_ctrl_data) {
                    temp_ctl = dev.com_udp_info.tac;
                }
            }
        }
        return temp_ctl;
    }
}
