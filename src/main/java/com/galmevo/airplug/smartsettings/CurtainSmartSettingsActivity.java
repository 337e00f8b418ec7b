/*
 * Shows settings for a curtain motor: a link to its timer list, device binding, an expandable
 * choice between up-down and left-right opening, and, on non-RF devices only, a calibration item.
 * refreshData() reads the motor info into motor on start, on resume and on login or info events,
 * and refreshUI() reflects motor.type into the open-type items. Changing the opening type sends
 * the new type to this motor and, if a bound partner motor is found, to that motor as well. The
 * static ZhCurtainTabActivity.isRFDev decides which command set is used and whether calibration
 * appears.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainBindDevActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTimerListActivity;

import java.util.ArrayList;
import java.util.List;

public class CurtainSmartSettingsActivity extends BaseSmartSettingsActivity {

    private Obj obj;
    private DevInfo dev;
    /**
     * Null when no motor info is available for mHandle. In that case refreshUI() and
     * changeOpenType() do nothing.
     */
    private ZhMotorInfo motor;

    // 当前 开合方式: 1 上下开, 0 左右开
    private byte mCurtainType;

    // 定时 开关
    private SmartSettingsItem mTimerItem;
    // 绑定 设置
    private SmartSettingsItem mBindItem;
    // 上下开 左右开
    private SmartSettingsItem mOpenTypeItem;
    // 临时显示 列表
    private List<SmartSettingsItem> mTempList;
    // 上下开
    private SmartSettingsItem mUpDownItem;
    // 左右开
    private SmartSettingsItem mLeftRightItem;
    // 时间校准 之类的
    private SmartSettingsItem mRebootItem;

    /**
     * The timer and bind items are matched by title. The two open-type children are matched by
     * their message text, and only when the choice differs from mCurtainType, so tapping the
     * current type sends nothing.
     */
    private SmartSettingsItem.OnSelectedListener<String> mItemListener = new SmartSettingsItem.OnSelectedListener<String>() {

        @Override
        public void onSelected(View v, String title, String msg) {
            if (getString(R.string.common_timer).equals(title)) {
                // 定时 开关
                Intent intent = new Intent(CurtainSmartSettingsActivity.this, ZhCurtainTimerListActivity.class);
                // The timer list page receives the same bundle this page was opened with.
                intent.putExtras(mBundle);
                startActivity(intent);

            } else if (getString(R.string.pop_menu_bind_curtain).equals(title)
                    && !MyUtils.isFastDoubleClick()) {
                // 绑定
                handleBind();

            } else if (getString(R.string.curtain_type_updown).equals(msg)
                    && mCurtainType != 1) {
                changeOpenType();
                cmdHandler.doRefreshNow();

            } else if (getString(R.string.curtain_type_leftright).equals(msg)
                    && mCurtainType != 0) {
                changeOpenType();
                cmdHandler.doRefreshNow();

            }
        }
    };

    /**
     * 更改 开门方式
     */
    private void changeOpenType() {
        // Without motor info nothing is sent and no message is shown.
        if (motor != null) {

            // 根据 是否 RF 设备 选择 设置接口
            boolean isRfCurtain = ZhCurtainTabActivity.isRFDev;
            int cmdCode1 = 0;
            int cmdCode2 = 0;
            // 左右开 切换为 上下开, 否则 切换为 左右开
            int type = (motor.type == 0) ? 1 : 0;
            // 切换操作类型
            if (isRfCurtain) {
                // RF curtains use the motor type command and other curtains use a separate
                // set-type command. Both take the motor's index.
                cmdCode1 = CLib.ClZhMotorTypeSet(mHandle, (byte) type, motor.index);
            } else {
                cmdCode1 = CLib.ClZhclSetType(mHandle, (byte) type, motor.index);
            }
            // 查询 绑定的 电机
            DevInfo tmpDev = ZhCurtainDevUtils.findBindDev(mHandle, motor.magic, motor.type);
            // With no partner, only the first command's result decides the message.
            if (tmpDev == null) {
                if (cmdCode1 == CLib.RS_OK) {
                    // 未绑定队友，成功处理
                    AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
                } else {
                    AlertToast.showAlert(this, getString(R.string.common_fail));
                }
            } else {
                ZhMotorInfo tmpInfo = ZhCurtainDevUtils.getMotorInfo(tmpDev.handle);
                // If the partner has no motor info, no message is shown at all, even though the
                // first command was already sent.
                if (tmpInfo != null) {
                    // 切换操作类型
                    if (isRfCurtain) {
                        cmdCode2 = CLib.ClZhMotorTypeSet(tmpDev.handle, (byte) type, tmpInfo.index);
                    } else {
                        cmdCode2 = CLib.ClZhclSetType(tmpDev.handle, (byte) type, tmpInfo.index);
                    }
                    // Success is reported only when both this motor and its partner accepted the
                    // change.
                    if (cmdCode1 == CLib.RS_OK && cmdCode2 == CLib.RS_OK) {
                        // 成功
                        AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
                    } else {
                        AlertToast.showAlert(this, getString(R.string.common_fail));
                    }
                }
            }
        }
    }

    /**
     * 处理 绑定
     */
    private void handleBind() {
        // 判断是否有可以绑定的 设备
        if (hasBindableDev()) {
            // 有 没有绑定过的 暗门类, 进 绑定页面
            UIHelper.showPage(this, ZhCurtainBindDevActivity.class, mBundle);

        } else {
            // 没有 没有绑定过的 暗门类, 显示 tip
            AlertToast.showCenterTips(this, getString(R.string.curtain_no_bindable_dev_tip), 3000);

        }
    }

    /**
     * 是否有可以绑定的 设备
     */
    private boolean hasBindableDev() {
        ZhMotorInfo minfo = ZhCurtainDevUtils.getMotorInfo(mHandle);
        // Without motor info there is no bindable device.
        if (minfo == null) {
            return false;
        }
        // Asks for unbound devices of the same motor type. A null or empty result means nothing
        // can be bound, and the caller shows a tip instead of opening the bind page.
        List<DevInfo> curtains = ZhCurtainDevUtils.findAllBindableDev(mHandle, minfo.type);
        // 未绑定的设备大于等于一个就显示
        if (curtains == null || curtains.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 刷新 数据
     */
    private void refreshData() {
        // When an object is found for the handle, it is cast to Slave to build a virtual device
        // info. Otherwise the device is looked up directly by handle.
        obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (obj != null) {
            dev = DevInfo.buildRFSlaveVirtualDevInfo(obj.handle, ((Slave) obj).dev_info);
        } else {
            dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        }
        // Motor info is read from mHandle whichever branch above ran.
        motor = ZhCurtainDevUtils.getMotorInfo(mHandle);
    }

    /**
     * 刷新 界面
     */
    private void refreshUI() {
        // Only types 1 (up-down) and 0 (left-right) update the display. Any other type leaves
        // mCurtainType and both checkmarks unchanged.
        if (motor != null) {
            if (motor.type == 1) {
                mCurtainType = 1;

                mOpenTypeItem.mSelectDesc = getString(R.string.curtain_type_updown);
                mUpDownItem.mSelectStat = true;
                mLeftRightItem.mSelectStat = false;
            } else if (motor.type == 0) {
                mCurtainType = 0;

                mOpenTypeItem.mSelectDesc = getString(R.string.curtain_type_leftright);
                mUpDownItem.mSelectStat = false;
                mLeftRightItem.mSelectStat = true;
            }
        }
    }

    @Override
    protected void CallbackHandler(int event, int handle, int err) {
        super.CallbackHandler(event, handle, err);
        // There is no handle check here, so these events for any device cause a re-read and
        // redraw.
        switch (event) {
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_INFO_MODIFY:
        case CLib.UE_LOGIN_ERROR:
            refreshData();
            refreshUI();
            cmdHandler.doRefreshNow();
            break;
        }
    }

    @Override
    protected void initUIParams() {
        // 不显示 标题
        setTitleVisibility(false);
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {
        // 刷新 数据
        refreshData();
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_CURTAIN;
    }

    @Override
    protected boolean obtainDevFlag() {
        // 非经过开关类的 设备
        return !ZhCurtainTabActivity.isRFDev;
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<>();

        // 定时 开关
        if (mTimerItem == null) {
            // The timer item carries the header for the device control group.
            mTimerItem = obtainTimerItem(mItemListener);
            mTimerItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
        }
        items.add(mTimerItem);

        // 绑定
        if (mBindItem == null) {
            mBindItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.pop_menu_bind_curtain),
                            null, "", mItemListener);
        }
        items.add(mBindItem);

        // 上下开 左右开
        if (mTempList == null) {
            // The list is cleared and refilled on each call, so repeated rebuilds don't add the
            // two children twice.
            mTempList = new ArrayList<>();
        } else {
            mTempList.clear();
        }

        // 上下开, 左右开 子项
        if (mUpDownItem == null) {
            mUpDownItem = SmartSettingsItem.buildExtensibleChild(getString(R.string.curtain_type_updown),
                            null, false);
        }
        if (mLeftRightItem == null) {
            mLeftRightItem = SmartSettingsItem.buildExtensibleChild(getString(R.string.curtain_type_leftright),
                            null, false);
        }
        // Up-down is listed first and left-right second.
        mTempList.add(mUpDownItem);
        mTempList.add(mLeftRightItem);

        // 上下开 左右开
        if (mOpenTypeItem == null) {
            mOpenTypeItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.curtain_type_open),
                            null, "", false, mTempList, mItemListener);
            mOpenTypeItem.setLastItem(true);
        }
        items.add(mOpenTypeItem);

        // The calibration item is added only for non-RF curtains, the same condition that
        // obtainDevFlag() returns.
        if (!ZhCurtainTabActivity.isRFDev) {
            // 校准
            if (mRebootItem == null) {
                mRebootItem = obtainRebootItem();
                mRebootItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, true, null);
            }
            items.add(mRebootItem);
        }

        return items;
    }

    @Override
    protected void onResume() {
        // Re-reads the motor on every return to the page, for example after binding or changing
        // timers elsewhere.
        super.onResume();
        // 刷新 数据
        refreshData();
        refreshUI();
        cmdHandler.doRefreshNow();
    }

}
