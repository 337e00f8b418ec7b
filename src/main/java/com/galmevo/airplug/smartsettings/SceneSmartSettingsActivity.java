/*
 * Builds the settings list for a scene-style RF device. When `initDefaultSlaveInfo` succeeds, the
 * list holds one cached row under a "device control" header. Clicking that row opens either the
 * scene rename screen or the Chengpu edit screen, chosen from the slave's `dev_type` and
 * `ext_type`, and passes along the device handle. The remaining base-class hooks return fixed
 * answers: no extras, no title bar, no UI type, and common items are added. `onResume` tells
 * whichever tab's shared history helper matches this device that its history page has been left.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.rf.chengpu.ChengpuEditActivity;
import com.galmevo.rf.chengpu.ChengpuTab;
import com.galmevo.rf.scenecontrol.SceneRenameActivity;
import com.galmevo.rf.scenecontrol.SceneTab;

import java.util.ArrayList;

public class SceneSmartSettingsActivity extends BaseSmartSettingsActivity {


    /**
     * Built only on the first `onProvideItems` call and reused afterwards, so rebuilding the list
     * keeps the same listener and header.
     */
    private SmartSettingsItem settingsItem;

    @Override
    protected void obtainExtrasData(Bundle savedInstanceState) {
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();



        // If the slave info cannot be initialised, an empty list is returned and no row is shown.
        if (initDefaultSlaveInfo()) {
            if (null == settingsItem) {
                settingsItem = SmartSettingsItem.buildRightMoreItem(
                        getString(R.string.rf_group_rename), null, null,
                        new SmartSettingsItem.OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View clickedView, String curTitle, String curMsg) {
                                // `&&` binds tighter than `||`, so dev_type 0x1e with ext_type 64
                                // opens the rename screen. dev_type 0x1e with ext_type 99, or
                                // ext_type 50 with any dev_type, opens the edit screen. Any other
                                // combination ignores the click.
                                if (slaveInfo.dev_type == 0x1e && 64 == slaveInfo.ext_type) {
                                    // The target screen receives only the device handle as the
                                    // "handle" extra.
                                    Intent intent = new Intent(mActivity, SceneRenameActivity.class);
                                    intent.putExtra("handle", mHandle);
                                    startActivity(intent);

                                } else if (slaveInfo.dev_type == 0x1e && 99 == slaveInfo.ext_type ||
                                        slaveInfo.ext_type == 50) {
                                    Intent intent = new Intent(mActivity, ChengpuEditActivity.class);
                                    intent.putExtra("handle", mHandle);
                                    startActivity(intent);
                                }
                            }
                        });
                settingsItem.setTitleMsg(getString(R.string.device_control), null, true, true,
                        null);
            }

            items.add(settingsItem);
        }
        return items;
    }

    @Override
    protected boolean obtainDevFlag() {
        return false;
    }


    @Override
    protected UIType obtainUIType() {
        return null;
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (slaveInfo != null) {
           // Only dev_type 0x1e with ext_type 99 uses the Chengpu tab's helper; every other slave,
           // including ext_type 50, falls through to the scene tab's helper.
           if (slaveInfo.dev_type == 0x1e&&99==slaveInfo.ext_type) {
                if (ChengpuTab.sharedHistoryQueryHelper != null) {
                    ChengpuTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
                }
            } else {
                if (SceneTab.sharedHistoryQueryHelper != null) {
                    SceneTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
                }
            }
        }
    }

}
