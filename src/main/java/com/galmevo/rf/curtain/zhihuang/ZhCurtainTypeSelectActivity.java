/*
 * Lets the user pick a curtain motor's motion type and its style, then writes both to the device
 * and opens a control page. The launch extras give a handle, which refreshData resolves either to
 * an RF slave (wrapped as a virtual device) or to a plain device, and that result decides which
 * library call sets the type. Two pairs of clickable views fill mType and mStyle, which both start
 * at INVALID_PARAM, and the confirm button is enabled only once both hold a chosen value. When
 * group handles are present, the setting goes to each member and the group control page opens
 * instead of the tab page.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ZhCurtainTypeSelectActivity extends BaseActivity {

    /**
     * Device whose name is shown in the title; refreshData rebuilds it on each login state event.
     */
    private DevInfo mDev;

    private Bundle mExtras;
    /**
     * Handle read from the "handle" extra; it stays 0 when the activity is started without extras.
     */
    private int mHandle;
    /**
     * True when mHandle resolves to an RF slave, which makes gotoControlPage use the motor call
     * instead of the device call for a single device.
     */
    private boolean isRFDev;

    private TextView mTvCurtain;
    private TextView mTvScreen;
    private TextView mTvUpDown;
    private TextView mTvLeftRight;
    private TextView mTvUpDownDesc;
    private TextView mTvLeftRightDesc;
    private RelativeLayout mLayoutUpDown;
    private RelativeLayout mLayoutLeftRigth;
    private Button mBtnOk;

    /**
     * Motion type: 1 for the up/down row, 0 for the left/right row, and INVALID_PARAM (-1 as a
     * byte) until one is picked.
     */
    private byte mType;
    /**
     * Style: 0 for curtain, 1 for screen, and INVALID_PARAM until one is picked.
     */
    private byte mStyle;

    public static final int INVALID_PARAM = -1;

    public ZhCurtainTypeSelectActivity() {
        super();
        mType = INVALID_PARAM;
        mStyle = INVALID_PARAM;
        mHandle = 0;
        isRFDev = false;
    }

    /**
     * refreshData runs only when extras exist, so without them mDev stays null and the title falls
     * back to the list title.
     */
    private void getExtraData() {
        mExtras = this.getIntent().getExtras();
        if (mExtras != null) {
            mHandle = mExtras.getInt("handle");
            refreshData();
        }
    }

    /**
     * The button stays disabled until both choices are made, so a click can never reach
     * gotoControlPage with an INVALID_PARAM value.
     */
    private void checkBtnEnable() {
        if (mType == INVALID_PARAM || mStyle == INVALID_PARAM) {
            mBtnOk.setEnabled(false);
        } else {
            mBtnOk.setEnabled(true);
        }
    }

    /**
     * Stores the value, then shows the chosen row white with dark text and dims the other row;
     * values other than 0 and 1 are stored but change neither the colours nor the button.
     */
    private void setSelectedType(byte select) {
        mType = select;
        if (1 == select) {
            mTvUpDownDesc.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
            mTvUpDown.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
            mTvLeftRightDesc.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
            mTvLeftRight.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
            mLayoutUpDown.setBackgroundColor(getResources().getColor(R.color.white));
            mLayoutLeftRigth.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
            checkBtnEnable();
        } else if (select == 0) {
            mTvUpDownDesc.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
            mTvUpDown.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
            mTvLeftRightDesc.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
            mTvLeftRight.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
            mLayoutUpDown.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
            mLayoutLeftRigth.setBackgroundColor(getResources().getColor(R.color.white));
            checkBtnEnable();
        }
    }

    /**
     * Uses the same colour scheme as setSelectedType, but colours the two style labels directly
     * because they have no surrounding layout.
     */
    private void setSelectedStyle(byte select) {
        mStyle = select;
        if (select == 0) {
            mTvCurtain.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
            mTvScreen.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
            mTvCurtain.setBackgroundColor(getResources().getColor(R.color.white));
            mTvScreen.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
            checkBtnEnable();
        } else if (1 == select) {
            mTvScreen.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
            mTvCurtain.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
            mTvScreen.setBackgroundColor(getResources().getColor(R.color.white));
            mTvCurtain.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
            checkBtnEnable();
        }
    }

    private void gotoControlPage() {
        int ret = 0;
        // With no group, one call sets the single device, and its return code decides between
        // success and the failure toast.
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            ret = isRFDev ?
                    CLib.ClZhMotorTypeSet(mHandle, mType, mStyle) :
                    CLib.ClZhclSetType(mHandle, mType, mStyle);
        } else {
            // Each member is routed by its own handle kind: slave handles get the motor call, and
            // all other handles get the device call.
            for (int hd : mGroupHandles) {
                if (MyUtils.isSlaveHandle(hd)) {
                    CLib.ClZhMotorTypeSet(hd, mType, mStyle);
                } else {
                    CLib.ClZhclSetType(hd, mType, mStyle);
                }
            }
        }

        // On success the chosen pair is passed on under SelType and SelStyle, with IsFromSelType
        // marking where the next page was opened from; this page then finishes, so Back does not
        // return to it.
        if (ret == CLib.RS_OK) {
            mExtras.putBoolean("IsFromSelType", true);
            mExtras.putByte("SelType", mType);
            mExtras.putByte("SelStyle", mStyle);

            if (MyUtils.isArrayEmpty(mGroupHandles)) {
                UIHelper.showPage(ZhCurtainTypeSelectActivity.this,
                        ZhCurtainTabActivity.class, mExtras);
            } else {
                // In group mode the launch extras are merged into the bundle that goes to the
                // group control page.
                Bundle extras = getIntent().getExtras();
                mExtras.putAll(extras);
                UIHelper.showPage(ZhCurtainTypeSelectActivity.this,
                        ZhCurtainControlActivity.class, mExtras);
            }
            finish();
        } else {
            AlertToast.showAlert(ZhCurtainTypeSelectActivity.this,
                    getString(R.string.common_fail));
        }
    }

    private void refreshData() {
        // A non-null slave lookup marks the handle as an RF device; otherwise the handle is looked
        // up as an ordinary device.
        Slave slave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (null != slave) {
            isRFDev = true;
            mDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, slave.dev_info);
        } else {
            isRFDev = false;
            mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        }
    }

    @Override
    protected void CallbackHandler(int msgId, int handle, int len) {
        switch (msgId) {
            // A login state change can replace the device object, so the device is resolved again
            // before checkStatus sees it.
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                refreshData();
                checkStatus(msgId, handle, mDev);

                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        int id = v.getId();
        if (id == R.id.rl_curtain_updown) {
            setSelectedType((byte) 1);
        } else if (id == R.id.rl_curtain_leftright) {
            setSelectedType((byte) 0);
        } else if (id == R.id.tv_curtain_style_curtain) {
            setSelectedStyle((byte) 0);
        } else if (id == R.id.tv_curtain_style_screen) {
            setSelectedStyle((byte) 1);
        } else if (id == R.id.btn_curtain_sel_type_ok) {
            gotoControlPage();
        }
    }

    @Override
    protected void initSubView() {
        // A device name is shown only for a single device; a group, or a device that could not be
        // resolved, gets the list title.
        if (mDev != null && (MyUtils.isArrayEmpty(mGroupHandles))) {
            setTitle(ZhCurtainDevUtils.getShowNameByType(mDev).toString());
        } else {
            setTitle(getString(R.string.curtain_dev_list_title));
        }

        mLayoutUpDown = (RelativeLayout) findViewById(R.id.rl_curtain_updown);
        mLayoutLeftRigth = (RelativeLayout) findViewById(R.id.rl_curtain_leftright);
        mTvUpDown = (TextView) findViewById(R.id.tv_curtain_type_updown);
        mTvUpDownDesc = (TextView) findViewById(R.id.tv_curtain_type_updown_desc);

        mTvLeftRight = (TextView) findViewById(R.id.tv_curtain_type_leftright);
        mTvLeftRightDesc = (TextView) findViewById(R.id.tv_curtain_type_leftright_desc);

        mTvCurtain = (TextView) findViewById(R.id.tv_curtain_style_curtain);
        mTvScreen = (TextView) findViewById(R.id.tv_curtain_style_screen);

        mBtnOk = (Button) findViewById(R.id.btn_curtain_sel_type_ok);

        setSubViewOnClickListener(mLayoutUpDown);
        setSubViewOnClickListener(mLayoutLeftRigth);
        setSubViewOnClickListener(mTvCurtain);
        setSubViewOnClickListener(mTvScreen);
        setSubViewOnClickListener(mBtnOk);

        // The button starts disabled because both choices begin unset.
        mBtnOk.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the handle and the device before the layout is set.
        getExtraData();

        setContentView(R.layout.activity_curtain_type_select);

    }
}
