/*
 * Configures a shared temperature-curve editor with a 5 to 35 range, a default value of 5, default
 * mode 0, and two modes labelled with the hot and cold strings. Edits are sent through
 * CLib.ClCommSetTempCurv with the handle.
 */
package com.galmevo.linkon;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTemperSetActivity;

import java.util.ArrayList;

public class LinkonTempcurveActivity extends CommTemperSetActivity {

    @Override
    protected int getDefaultTempValue() {
        return 5;
    }

    @Override
    protected int getTempMinValue() {
        return 5;
    }

    @Override
    protected int getTempMaxValue() {
        return 35;
    }

    @Override
    protected byte getDefaultMode(DevInfo dev) {
        return 0;
    }

    @Override
    protected byte getDefTempByteMode(byte mode) {
        // Ignores its mode argument, so both modes get 26.
        return 26;
    }

    @Override
    protected int sendCmd(AcTempCurve curve) {
        return CLib.ClCommSetTempCurv(handle, curve);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ArrayList<String> modeStringList = new ArrayList<String>();
        modeStringList.add(getString(R.string.eq_air_btn_hot));
        modeStringList.add(getString(R.string.eq_air_btn_cold));

        ArrayList<Byte> modeValueList = new ArrayList<Byte>();
        modeValueList.add((byte) 0);
        modeValueList.add((byte) 1);
        // The labels and values pair by index and are set before super.onCreate runs.
        setModeStringList(modeStringList, modeValueList, false);
        super.onCreate(savedInstanceState);
    }
}
