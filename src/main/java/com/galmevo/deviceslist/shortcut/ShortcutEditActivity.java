/*
 * Device picker for setting up one shortcut button: it lists linkage-capable devices, lets the
 * user tick some, and on Next turns the selection into a rule JSON for ShortcutEditNameAvtivity.
 * takeBundleParams reads the 1-based button index, and obtainShowDevs supplies the rows.
 * obtainSeletedSn decides which rows start ticked: the stored shortcut's devices until Next has
 * been pressed once, then the user's own last choice. onStart rebuilds the title bar each time, so
 * the Next button is present only while there are devices.
 */
package com.galmevo.deviceslist.shortcut;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseDevListActivity;

import java.util.ArrayList;
import java.util.List;

public class ShortcutEditActivity extends BaseDevListActivity {
    /**
     * 1-based button index from the button_index extra; it stays 0 when the bundle is null.
     * Subtracting one gives the position in the community's shortcut list.
     */
    private int mBtnIndex;

    /**
     * 保存着需要预选中的设备sn
     */
    private List<Long> mPreSelectedSns = new ArrayList<Long>();

    @Override
    protected void takeBundleParams(Bundle bundle) {
        if (bundle != null) {
            mBtnIndex = bundle.getInt("button_index");
        }
    }

    @Override
    protected void initTitleView(int index) {
        //不调用默认标题方案,不进行操作
    }

    @Override
    protected String obtainTopTips() {
        return getString(R.string.quick_btn_sel_dev_tips);
    }

    @Override
    protected String obtainEmptyViewTips() {
        return getString(R.string.label_not_add_device);
    }

    @Override
    protected int obtainEmptyViewIconRid() {
        return 0;
    }

    @Override
    protected String obtainEmptyViewDesc() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Clearing first stops repeated onStart calls, such as returning from the name page, from
        // stacking a second Next button.
        cleranTitleButton();
        if (!devListIsEmpty()) {
            addNextBtn();
        }
    }

    @Override
    protected List<DevInfo> obtainShowDevs() {
        List<DevInfo> shoDevs = new ArrayList<DevInfo>();

        long currentTimeMillis = System.currentTimeMillis();
        //遍历所有设备，将在线智能设备以及智能网关子设备添加到显示集合中
        for (UserInfo info : UserManager.sharedUserManager().getAllUserInfo()) {
            // Only online masters are examined. A master is shown when its linkage type is
            // executor or trigger-and-executor. An RF gateway's slaves are examined whether or not
            // the gateway itself qualified. A slave is shown when its obj_status equals 2 and its
            // type passes the same test.
            DevInfo devInfo = info.getMasterDeviceInfo();
            if (devInfo != null && devInfo.is_online) {
                WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                if (dev != null) {
                    if (dev.getLnkgType() == WuDev.LNKG_TYPE_EXECUTOR || dev.getLnkgType() == WuDev.LNKG_TYPE_TRIGGER_AND_EXECUTOR) {
                        shoDevs.add(devInfo);
                    }

                    //智能网关，则将其对应的子设备添加到显示集合中
                    if (dev instanceof RFGWDev) {
                        UserInfo[] infos = DevInfo.buildRFSlaveVirtualUserInfos(info);
                        if (infos != null) {
                            for (UserInfo slaveUserInfo : infos) {
                                DevInfo slaveInfo = slaveUserInfo.getMasterDeviceInfo();
                                if (slaveInfo != null && slaveInfo.obj_status == 2) {
                                    WuDev slaveDev = ShareData.getDevTypeCallback().getDevTypeClass(slaveInfo);
                                    if (slaveDev != null && (slaveDev.getLnkgType() == WuDev.LNKG_TYPE_EXECUTOR || slaveDev.getLnkgType() == WuDev.LNKG_TYPE_TRIGGER_AND_EXECUTOR)) {
                                        shoDevs.add(slaveInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Logs how many milliseconds the device scan took.
        Log.Activity.d("--sy get devs cost:" + (System.currentTimeMillis() - currentTimeMillis));

        return shoDevs;
    }

    @Override
    protected List<Long> obtainSeletedSn() {
        // After Next has been pressed, the user's own selection is restored, so coming back to
        // this page does not revert to the stored shortcut. Otherwise the stored devices are read
        // at mBtnIndex - 1; for example, button 3 reads shortcut position 2.
        if (mPreSelectedSns != null && !mPreSelectedSns.isEmpty()) {
            return mPreSelectedSns;
        } else {
            List<Long> sns = LinkageManager.getInstance().getShortcutDevSnOfCurCommunity(mBtnIndex - 1);
            return sns;
        }
    }

    private void addNextBtn() {
        addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //开始第一步 ： 获取当前选择的设备集合
                List<DevInfo> devInfos = getAllSelectedDev();
                //开始第二步 ： 获取当前选择的条目集合
                List items = getAllSelectItems();

                // 前置条件：已选择设备
                if (devInfos == null || devInfos.isEmpty()) {
                    AlertToast.showShortAlert(ShortcutEditActivity.this, getString(R.string.quick_btn_edit_no_sel_tips));
                    return;
                }

                //开始第三步 ： 记录已选择设备的sn，作为预选中
                mPreSelectedSns.clear();
                // Keeps the chosen serial numbers so obtainSeletedSn can re-tick them if this page
                // is shown again.
                getPreSelectedSns(devInfos, mPreSelectedSns);

                //开始第四步 ： 将条目集合转换成规则JSON，进入命名页面
                String selectedRuleJson = LinkageDeviceStatusRevertHelper.buildShortcutRule("", items);
                Log.Activity.d("--debug ruleJson:" + selectedRuleJson);
                // The rule is built with an empty name, which the name page fills in. A null
                // result leaves the user on this page with no message.
                if (selectedRuleJson != null) {
                    Bundle extras = new Bundle();
                    // The key here is ButtonIndex, not button_index, and the value stays 1-based;
                    // ShortcutEditNameAvtivity reads it under this key.
                    extras.putInt("ButtonIndex", mBtnIndex);
                    extras.putString("RuleJson", selectedRuleJson);
                    UIHelper.showPage(ShortcutEditActivity.this, ShortcutEditNameAvtivity.class, extras);
                }
            }
        });
        // The right padding of the title button container is taken, in pixels, from a text-size
        // dimension resource.
        setRightContainerPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.config_dev_list_item_text_size), 0);
    }

    /**
     * Appends rather than replaces, so the caller clears the list first.
     */
    private void getPreSelectedSns(List<DevInfo> devInfos, List<Long> preSelectedSns) {
        for (DevInfo devInfo : devInfos) {
            preSelectedSns.add(devInfo.sn);
        }
    }
}
