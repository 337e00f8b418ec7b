/*
 * Specializes the eplug-based plug type for a USB model. It keeps every WunengDev behaviour except
 * its own list icons, and it reports SF_REAL_DEV_TYPE_MAX as its real device type. It can only be
 * built through the constructor that takes the type-match table.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class WunengUsbDev extends WunengDev {
    public WunengUsbDev(int[] payload_dev_type, int[][] payload_dev_type_matchs, ArrayList<String> mi_list) {
        super(payload_dev_type, payload_dev_type_matchs, mi_list);
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wuneng_usb1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_wuneng_usb;
    }

    @Override
    public ElecApi getElecApi(DevInfo info) {
        if (info.eplug != null && info.eplug.elec_info != null && info.eplug.elec_info.is_support_elec_info) {
            return info.eplug.elec_info;
        }
        return null;
    }

    @Override
    public int getRealDeviceType() {
        return SF_REAL_DEV_TYPE_MAX;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

}
