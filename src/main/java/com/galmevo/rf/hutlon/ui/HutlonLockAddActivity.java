/*
 * Lists one device's lock credential entries that are not bound to any user, lets the user tick
 * several, and binds the ticked ones to the current user on save. The extras give the device
 * handle, the credential type and the user index. onResume and UE_INFO_MODIFY events both run
 * refreshUI, which re-reads the device's user_manage array, filters it, sorts it by create_id and
 * updates the adapter. Ticks live in mSelectCreateId, keyed by create_id, so they survive each
 * rebuild of mLockList. Save sends one bind call per ticked entry and then closes the page.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageBindParam;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.ixnezo.clib.RFDevStatu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HutlonLockAddActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    
    private ListView mLvAddLock = null;
    private List<HtlUserManageStat> mLockList = new ArrayList<HtlUserManageStat>();
    private HutlonLockAddEditAdapter mAdapter = null;;
    
    /**
     * Keyed by create_id rather than row position, because the list is rebuilt and re-sorted on
     * every refresh.
     */
    private Set<Integer> mSelectCreateId = new HashSet<Integer>();  // 选中的门锁id
    
    private int handle = 0;
    private int type = 0;
    private int mCurUserIndex = 0;
    private Obj obj = null;
    /**
     * Tracks whether the save title button is shown, so it is added at most once.
     */
    private boolean isAddSaveBtn = false;
    
    @Override
    protected void CallbackHandler(int msg, int handle, int result) {
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", msg, handle, result));
        super.CallbackHandler(msg, handle, result);
        switch (msg) {
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_LOGIN_ERROR:
            // The lookup uses the page's own device handle. The event's handle parameter shadows
            // the field and is only passed on to checkStatus.
            obj = MyUtils.getSlaveBySlaveHandle(this.handle, isPhoneUser);
            if (obj != null) {
                checkStatus(msg, handle, obj);
            }
            break;
        case CLib.UE_INFO_MODIFY:
            refreshUI();
            break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.activity_htl_add_edit_lock);
        setTitleVisibility(true);
        setTitle(getString(R.string.common_add));
    }
    
    @Override
    protected void initSubView() {
        super.initSubView();
        mLvAddLock = (ListView) subFindViewById(R.id.lv_add_edit_lock);
        mLvAddLock.setEmptyView(findViewById(R.id.ll_htl_add_edit_empty));
    }
    
    private void getExtraData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
            type = bundle.getInt("type");
            mCurUserIndex = bundle.getInt("userIndex");
        }
    }
    
    /**
     * Returns true whenever the device holds a user_manage array, even an empty one. It returns
     * false when the slave is missing or is not a lock with private data, and the caller then
     * leaves the list and adapter as they were.
     */
    private boolean getAndFilterLock() {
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
                HtlUserManageStat userManage = null;
                for (int i = 0; i < length; i++) {
                    userManage = userManages[i];
                    // An entry qualifies when its create_id is non-zero, it points to itself, it
                    // has no name, and the high bits of create_id match the type. For example,
                    // create_id 0x2005 shifted right by 12 gives 2, so that entry shows only for
                    // type 2.
                    if ((userManage.create_id != 0)
                            && (userManage.pindex == userManage.index)  // 未绑定用户 
                            && TextUtils.isEmpty(userManage.name)       // 未绑定用户 
                            && (userManage.create_id >> 12 == type)) {
                        // is_close_stat_reminder serves as the row's tick flag here. It is reset
                        // from mSelectCreateId so ticks follow create_id after each rebuild.
                        userManage.is_close_stat_reminder = mSelectCreateId.contains(Integer.valueOf(userManage.create_id));
                        mLockList.add(userManage);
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
        if (getAndFilterLock()) {
            // The adapter is created once with mLockList. Later refreshes refill that same list
            // and only notify the adapter.
            Collections.sort(mLockList, HtlHelper.createIdCompator); // 升序
            if (null == mAdapter) {
                mAdapter = new HutlonLockAddEditAdapter(this, mLockList, HutlonLockAddEditAdapter.TYPE_ADD);
                mLvAddLock.setAdapter(mAdapter);
                mLvAddLock.setOnItemClickListener(this);
            }else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HtlUserManageStat userManage = (HtlUserManageStat) mAdapter.getItem(position);
        // The row flag and the selected set are toggled together, so the tick shown and the ids
        // saved stay in step.
        if (userManage.is_close_stat_reminder) {
            userManage.is_close_stat_reminder = false;
            mSelectCreateId.remove(Integer.valueOf(userManage.create_id));
        } else {
            userManage.is_close_stat_reminder = true;
            mSelectCreateId.add(Integer.valueOf(userManage.create_id));
        }
        
        // The save button is removed when nothing is ticked and added back on the next first tick.
        if (mSelectCreateId.isEmpty()) {
            cleranTitleButton();
            isAddSaveBtn = false;
        } else if (!isAddSaveBtn){
            addTitleButton(getString(R.string.common_save), mSaveListener);
            isAddSaveBtn = true;
        }
        
        mAdapter.notifyDataSetChanged();
    }
    
    private View.OnClickListener mSaveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mSelectCreateId.isEmpty()) {
                AlertToast.showAlertCenter(HutlonLockAddActivity.this, getString(R.string.htl_user_bind_no_select));
            } else {
                saveSelectedLockAndFinish();
            }
        }
    };
    
    private void saveSelectedLockAndFinish() {
        // For each ticked id, only the first entry in the current list with that create_id is
        // bound, and ids no longer in the list are skipped. HashSet iteration means the binds go
        // out in no fixed order.
        for (int createId : mSelectCreateId) {
            for (HtlUserManageStat userManage : mLockList) {
                if (createId == userManage.create_id) {
                    HtlUserManageBindParam param = new HtlUserManageBindParam();
                    // cindex names the lock entry and index names the user it is bound to, the
                    // same pairing the edit page uses to unbind.
                    param.cindex = userManage.index;
                    param.index = (short) mCurUserIndex;
                    int result = CLib.ClHtlUserManageSetBind(handle, param);
                    if (result != CLib.RS_OK) {
                        Log.Activity.e("hutlon bind fail ,errCode : " + result + ",createId = " + createId);
                    }
                    Log.Activity.e("hutlon bind ,index = " + mCurUserIndex + ",lock_index = " + userManage.index);
                    break;
                }
            }
        }
        // The page closes whatever the bind results are; failures are only logged.
        finish();
    }
}
