/*
 * Shows read-only device information for a security device. The first row is the formatted serial
 * number under a "system info" header. When the native stat lookup returns a non-empty soft
 * version, two version rows follow. The `is_rf_slave` flag read in `obtainExtrasData` only swaps
 * the labels on those two rows.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class SecuritySmartSettingsActivity extends BaseSmartSettingsActivity {

    private boolean mIsRFSlave = false;

    @Override
    protected void obtainExtrasData(Bundle savedInstanceState) {
        // The incoming bundle is used directly as the extras source, so it must be non-null here.
        Bundle args = savedInstanceState;
        mIsRFSlave = args.getBoolean("is_rf_slave");
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(true);
        setTitle(getString(R.string.settings));
        setBackButtonVisibility(true);
    }

    @Override
    protected boolean isAddCommItems() {
        return false;
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_SECURITY;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();

        SmartSettingsItem<String> infoItem = SmartSettingsItem.buildRightNoneItem(getString(R.string.intelcenter_sys_sn), null,
                MyUtils.formatSnShow(mSn), null);

        infoItem.setTitleMsg(getString(R.string.intelcenter_sys_info), null, true, true, null);

        items.add(infoItem);

        SlaveStatInfo slaveStat = CLib.clLookupSlaveStatInfo(mHandle);

        if (slaveStat != null) {
            if (!TextUtils.isEmpty(slaveStat.softVersion)) {
                // For RF slaves, `softVersion` is labelled as the hardware version and
                // `upgradeVersion` as the software version; otherwise the software and upgrade
                // labels are used.
                infoItem = SmartSettingsItem.buildRightNoneItem(mIsRFSlave? getString(R.string.hardware_version):getString(R.string.intelcenter_sofe_version), null,
                        slaveStat.softVersion, null);
                items.add(infoItem);
                infoItem = SmartSettingsItem.buildRightNoneItem(mIsRFSlave? getString(R.string.software_version):getString(R.string.intelcenter_upgrade_version), null,
                        slaveStat.upgradeVersion, null);
                items.add(infoItem);
            }
            // `infoItem` points at the most recently added row. If the soft version is empty, the
            // serial row itself is marked last.
            infoItem.setLastItem(true);
        }
        return items;
    }

}
