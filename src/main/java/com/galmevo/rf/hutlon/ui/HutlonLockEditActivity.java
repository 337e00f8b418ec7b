/*
 * Lists one lock device's credential entries of one type that are bound to the current user, and
 * lets the user unbind them or open the add page. The intent extras give the device handle, the
 * type and the user index. refreshUI re-reads the user_manage array, keeps the matching entries
 * sorted by create_id and updates the edit-mode adapter. onResume and unbind result events ask
 * cmdHandler for an immediate refresh, and info-change events ask it for a command refresh. The
 * confirm dialog hands cmdHandler the entry, whose unbind is sent from doFirst or doLast.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageBindParam;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.ixnezo.clib.RFDevStatu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HutlonLockEditActivity extends BaseActivity implements HutlonLockAddEditAdapter.OnDeleteListener {
    
    private ListView mLvEditLock = null;
    
    private int handle = 0;
    private int type = 0;
    private int mCurUserIndex = 0;
    private Obj obj = null;
    private List<HtlUserManageStat> mLockList = new ArrayList<HtlUserManageStat>();
    private HutlonLockAddEditAdapter mAdapter = null;
    
    /**
     * doFirst and doLast both send the unbind for the entry given to the handler, and doRefresh is
     * where refreshUI runs.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {

        @Override
        public void doFirst(int hasMessages, Object msgObj) {
            sendDeleteCmd(hasMessages, msgObj);
        }

        @Override
        public void doLast(int hasMessages, Object msgObj) {
            sendDeleteCmd(hasMessages, msgObj);
        }

        @Override
        public void doRefresh() {
            refreshUI();
        }
        
    };
    
    @Override
    protected void CallbackHandler(int msg, int handle, int result) {
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", msg, handle, result));
        super.CallbackHandler(msg, handle, result);
        switch (msg) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                // Uses the page's device handle. The event's handle parameter shadows the field
                // and only goes to checkStatus.
                obj = MyUtils.getSlaveBySlaveHandle(this.handle, isPhoneUser);
                if (obj != null) {
                    checkStatus(msg, handle, obj);
                }
                break;
            case CLib.UE_INFO_MODIFY:
                // Info-change events refresh through doCmdRefresh, unlike the unbind result events
                // below, which use doRefreshNow.
                cmdHandler.doCmdRefresh();
                break;
            // Either result triggers an immediate refresh, so the list matches the device again
            // after the local removal in sendDeleteCmd.
            case CLib.SAE_HTLLOCK_SET_UNBIND_OK:
                cmdHandler.doRefreshNow();
                AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_success));
                break;
            case CLib.SAE_HTLLOCK_SET_UNBIND_FAILED:
                cmdHandler.doRefreshNow();
                AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_fail));
                break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentExtras();
        setContentView(R.layout.activity_htl_add_edit_lock);
        setTitleVisibility(true);
        setTitle(getTitleStr());
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                gotoAddPage();
            }
        });
        
        // The 10000 ms refresh delay and the device handle are set once, after the extras have
        // been read.
        cmdHandler.setRefreshDelayMs(10000);
        cmdHandler.setSlaveHandle(handle);
    }
    
    @Override
    protected void initSubView() {
        super.initSubView();
        mLvEditLock = (ListView) subFindViewById(R.id.lv_add_edit_lock);
    }
    
    private void getIntentExtras() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
            type = bundle.getInt("type");
            mCurUserIndex = bundle.getInt("userIndex");
        }
    }
    
    private String getTitleStr() {
        StringBuilder builder = new StringBuilder();
        // Types 1, 2 and 3 pick the finger, password and card title strings; any other value also
        // gets the card string.
        switch (type) {
            case 1:
                builder.append(getString(R.string.htl_lock_type_finger));
                break;
            case 2:
                builder.append(getString(R.string.htl_lock_type_pwd));
                break;
            case 3:
                builder.append(getString(R.string.htl_lock_type_card));
                break;
            default:
                builder.append(getString(R.string.htl_lock_type_card));
                break;
        }
        
        // In non-Chinese languages, two spaces separate the type from the edit word.
        if (!LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            builder.append("  ");
        }
        return builder.append(getString(R.string.common_edit)).toString();
    }
    
    private void gotoAddPage() {
        Intent intent = new Intent(this, HutlonLockAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putInt("type", type);
        bundle.putInt("userIndex", mCurUserIndex);
        intent.putExtras(bundle);
        // This page finishes once the add page starts, so it does not stay underneath it.
        startActivity(intent);
        // 跳转到下一页的结束
        finish();
    }
    
    
    /**
     * Same lookup as the add page, but it keeps entries whose pindex equals the current user
     * index, which may include the user's own entry. It returns false when the device is missing
     * or is not a lock with user data, and list and adapter are then left as they were.
     */
    private boolean getAndFilterCurLock() {
        boolean flag = false;
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj instanceof Slave) {
            Slave slave = (Slave) obj;
            HtlUserManageStat[] userManages = null;
            // 仅门锁设备(类型13)带有用户管理数据
            if (slave.rfdev != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_type == RFDevStatu.D_T_HTLLOCK) {
                userManages = ((HtlLockInfo) slave.rfdev.dev_priv_data).user_manage;
            }
            if (userManages != null) {
                // 过滤一次
                mLockList.clear();
                int length = userManages.length;
                for (int i = 0; i < length; i++) {
                    if ((userManages[i].create_id != 0) && 
                            (userManages[i].pindex == mCurUserIndex) &&
                            (userManages[i].create_id >> 12 == type )) {
                        mLockList.add(userManages[i]);
                    }
                }
                
                flag = true;
            }
        }
        return flag;
    }
    
    
    private void refreshUI() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null) {
            checkStatus(0, handle, obj);
        }
        
        if (getAndFilterCurLock()) {
            Collections.sort(mLockList, HtlHelper.createIdCompator); // 升序
            if (null == mAdapter) {
                // Edit mode hides ticks and shows delete buttons. The current user index lets the
                // adapter hide the button on that user's own entry.
                mAdapter = new HutlonLockAddEditAdapter(this, mLockList, HutlonLockAddEditAdapter.TYPE_EDIT);
                mAdapter.setOnDeleteListener(this);
                mAdapter.setCurrentUserIndex(mCurUserIndex);
                mLvEditLock.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        cmdHandler.doRefreshNow();
    }
    
    // 执行删除命令
    private void sendDeleteCmd(int hasMessages, Object msgObj) {
        // Anything other than a lock entry is ignored.
        if (msgObj instanceof HtlUserManageStat) {
            HtlUserManageStat item = (HtlUserManageStat) msgObj;
            
            HtlUserManageBindParam param = new HtlUserManageBindParam();
            // index is the user and cindex the lock entry, mirroring the bind call on the add
            // page.
            param.index = (short) mCurUserIndex;
            param.cindex = item.index;
            
            int result = CLib.ClHtlUserManageSetUnbind(handle, param);
            if (CLib.RS_OK != result) {
                AlertToast.showAlert(this, getString(R.string.htl_tip_unbind_fail));
            } else {
                Log.Activity.i("delete lock,index = " + mCurUserIndex + ",lock_index = " + item.index);
                // 先过滤广播不及时时的情况
                mLockList.remove(item);
                mAdapter.notifyDataSetChanged();
            }

        }
    }
    
    @Override
    public void onDelete(final HtlUserManageStat item) {
        // 如果是删除自己则提示
        if (item.pindex == item.index) {
            AlertToast.showAlert(this, getString(R.string.htl_delete_self));
        } else {
            showDeleteConfirmDialog(item);
        }
    }
    
    private void showDeleteConfirmDialog(final HtlUserManageStat item) {
        final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(this);
        // The dialog height is two 56 dp rows converted to pixels.
        clDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56f) * 2);
        clDialog.setMsg(getString(R.string.htl_lock_delete_tip));
        clDialog.setMsgSize(18);
        clDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item is handed to cmdHandler with code 1 rather than unbound here. The
                // unbind itself happens in sendDeleteCmd, which the handler's doFirst and doLast
                // both call.
                cmdHandler.onHappened(1, item);
                clDialog.dismiss();
            }
        });
        clDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                clDialog.dismiss();
            }
        });
        clDialog.show();
    }
}
