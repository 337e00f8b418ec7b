package com.galmevo.yinsulight;

import com.ixnezo.clib.RFLightState;
import com.ixnezo.utils.MyUtils;
import com.galmevo.rf.light.RFLightPictureColorPickActivity;

/**
 * Picture tab of the Yinsu light: its lamp state comes with the device's udp info.
 */
public class YinsuLightPictureActivity extends RFLightPictureColorPickActivity {

    @Override
    protected boolean initDevInfo() {
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) {
            lampInfo = (RFLightState) devInfo.com_udp_info.device_info;
        }
        return lampInfo != null;
    }

    @Override
    protected int sendPickedColor(int color) {
        if (lampInfo == null)
            return -1;
        lampInfo.power = true;
        lampInfo.setRGB(color);
        return lampInfo.setLightState(handle);
    }
}
