/*
 * Lets the user pick which device to pair with the motor whose handle arrives in the "handle"
 * extra, then binds both sides. refreshData turns that handle into a DevInfo: an RF slave wrapper
 * when an Obj exists for it, otherwise a plain device. It then fills the shared candidate list and
 * preselects the partner that is already bound, and it runs on every resume and on login-state
 * callbacks. The adapter writes the shared selection fields as rows are tapped, and the Complete
 * title button reads that selection to issue two bind calls, finishing with RESULT_OK only when
 * both succeed.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动力帷幕 绑定设备选择页面
 */
public class ZhCurtainBindDevActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView           mLvDevs;
    private BindDevAdapter     mAdapter;
    /**
     * Same list instance handed to BindDevAdapter, so refreshData clears and refills it in place
     * and then only needs notifyDataSetChanged.
     */
    private List<DevInfo>      mBindableDev = new ArrayList<DevInfo>();
    private int                mHandle;        // 当前升降管句柄
    private DevInfo            mCurDev;
    /**
     * Currently selected partner. It survives refreshes, and rows are matched against it by handle
     * rather than by object identity.
     */
    private DevInfo            mBindDev;
    /**
     * Position of the row last tapped through doSelect; -1 means no row has been tapped yet.
     */
    private int                mLastIndex   = -1;
    /**
     * Set by refreshData; chooses ClZhMotorBind over ClZhclBind when binding.
     */
    private boolean            isRFDev      = false;

    /**
     * On any login-state change the device list is rebuilt before checkStatus runs, so checkStatus
     * receives the freshly resolved mCurDev.
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.d("curtain event:" + event);
        switch (event) {
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_LOGIN_ERROR:
            refreshData();
            checkStatus(event, obj_handle , mCurDev);
            break;
        }
    }

    @Override
    protected void initSubView() {
        setTitle(R.string.curtain_page_bind_dev);
        mLvDevs = (ListView) findViewById(R.id.lv_curtain_bind_dev);
        mLvDevs.setOnItemClickListener(this);
        
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Extras are read first so mHandle is set before onResume calls refreshData.
        getExtras();
        setContentView(R.layout.activity_curtain_bind_dev);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Changes the selection without updating mLastIndex or redrawing the rows.
        mBindDev = mBindableDev.get(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AlertToast.cancelTips();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    private void addTittleBtn() {
        // Existing title buttons are removed first, since refreshData calls this on every
        // non-empty refresh.
        cleranTitleButton();
        addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mBindDev == null) {
                    AlertToast.showShortAlert(ZhCurtainBindDevActivity.this,
                                    getString(R.string.curtain_sel_bind_dev_tip));
                }
                else {
                    // 对该升降管解绑并绑定新设备
                    ZhMotorInfo minfo = ZhCurtainDevUtils.getMotorInfo(mCurDev.handle);
                    // 先做判断和提示
                    DevInfo oldBindedDev = ZhCurtainDevUtils.findBindDev(
                            mCurDev.handle, minfo.magic, minfo.type);
                    // Binding to the partner that is already bound is refused with a three-second
                    // tip, and no bind calls are sent.
                    if (oldBindedDev != null
                            && oldBindedDev.handle == mBindDev.handle) {  // 对设备重复绑定时提示
                        AlertToast.showCenterTips(ZhCurtainBindDevActivity.this,
                                            getString(R.string.curtain_bind_dev_repeat),
                                            3000);
                    }
                    else {
                        int result, result2;
                        // 绑定设备 升降管解绑并绑定新设备
                        int magic = ZhCurtainDevUtils.getMagicNumber(mCurDev.sn);
                        // The partner takes the other switch slot: a motor at index 0 gives the
                        // partner 1, and any other index gives 0.
                        int swId = minfo.index == 0 ? 1 : 0;
                        if (isRFDev) {
                            // Both calls pass the magic derived from the current motor's serial,
                            // so the pair shares one value. The second call runs even if the first
                            // failed.
                            result = CLib.ClZhMotorBind(mBindDev.handle, magic, (byte)swId, minfo.type);
                            result2 = CLib.ClZhMotorBind(mCurDev.handle, magic, minfo.index, minfo.type);
                        }
                        else {
                            result = CLib.ClZhclBind(mBindDev.handle, magic, (byte)swId, minfo.type);
                            result2 = CLib.ClZhclBind(mCurDev.handle, magic, minfo.index, minfo.type);
                        }
                        
                        // The screen closes only if both sides bound. Otherwise it stays open with
                        // a failure alert, and a binding that was only partly applied is not
                        // undone here.
                        if (result2 == CLib.RS_OK && result == CLib.RS_OK) {
                            ZhCurtainBindDevActivity.this.setResult(RESULT_OK);
                            ZhCurtainBindDevActivity.this.finish();
                        }
                        else {
                            AlertToast.showAlert(ZhCurtainBindDevActivity.this,
                                                    getString(R.string.common_fail));
                        }
                    }
                }
            }
        });
    }

    private void refreshData() {
        // Cleared up front so the candidates are rebuilt from scratch on each refresh.
        mBindableDev.clear();
        // An Obj for the handle marks an RF slave, whose DevInfo is built from the Obj's dev_info.
        // Otherwise the handle is looked up as an ordinary device.
        Obj obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (obj != null) {
            isRFDev = true;
            mCurDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, obj.dev_info);
        }
        else {
            isRFDev = false;
            mCurDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        }

        if (mCurDev != null) {
            ZhMotorInfo minfo = ZhCurtainDevUtils.getMotorInfo(mCurDev.handle);
            List<DevInfo> tmpBindbale = ZhCurtainDevUtils.findAllBindableDev(mCurDev.handle, minfo.type);
            // 筛选出对应的绑定设备
            if (mBindDev == null) {
                // Defaults the selection to the partner already bound with this motor's magic and
                // type; a choice the user already made is kept.
                mBindDev = ZhCurtainDevUtils.findBindDev(mCurDev.handle, minfo.magic, minfo.type);
            }
            mBindableDev.addAll(tmpBindbale);
            // With no candidates the list is hidden and the Complete button removed, so nothing
            // can be submitted.
            if (mBindableDev.isEmpty()) {
                showNoDevTips();
                cleranTitleButton();
            }
            else {
                mLvDevs.setVisibility(View.VISIBLE);
                // 添加完成按钮
                addTittleBtn();
                // The adapter is created once; later refreshes reuse it because it wraps
                // mBindableDev.
                if (mAdapter == null) {
                    mAdapter = new BindDevAdapter(ZhCurtainBindDevActivity.this, mBindableDev);
                    mLvDevs.setAdapter(mAdapter);
                }
                else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Renders each candidate with its selection mark, a try button that drives that device, and a
     * row tap that toggles the selection.
     */
    private class BindDevAdapter extends ArrayAdapter<DevInfo> {

        private Context  mContext;

        public BindDevAdapter(Context context, List<DevInfo> objects) {
            super(context, R.layout.layout_curtain_bind_dev_item, objects);
            mContext = context;
        }

        private class ViewHolder {

            public TextView  mTvName;
            public TextView  mTvTry;
            public TextView  mTvNoType;
            public ImageView mIvFlag;
            public View      mBar;
        }

        private void doSelect(int position) {
            // Tapping a new row selects it, and tapping the same row again clears it. Example: a
            // first tap on row 2 selects it and sets mLastIndex to 2; a second tap on row 2 clears
            // the selection. A preselected row is only reselected on its first tap, because
            // mLastIndex is still -1.
            if (mBindDev == null || mLastIndex != position) {
                mBindDev = mBindableDev.get(position);
            }
            else {
                mBindDev = null;
            }
            mLastIndex = position;
            // Redraws every row so the selection mark moves.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are recycled: a holder is created and tagged once per inflated row and reused
            // afterwards.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_curtain_bind_dev_item, parent, false);
                holder = new ViewHolder();
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_curtain_bind_dev_name);
                holder.mTvTry = (TextView) convertView.findViewById(R.id.tv_curtain_bind_dev_try);
                holder.mTvNoType = (TextView) convertView
                        .findViewById(R.id.tv_curtain_bind_no_select_type);
                holder.mIvFlag = (ImageView) convertView
                        .findViewById(R.id.iv_curtain_bind_selected_flag);
                holder.mBar = convertView.findViewById(R.id.rl_curtain_bind_item_container);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DevInfo dev = this.getItem(position);
            ZhMotorInfo minfo = ZhCurtainDevUtils.getMotorInfo(dev.handle);
            holder.mTvName.setText(ZhCurtainDevUtils.getShowNameByType(dev));
            // Compared by handle because the selection may be a different DevInfo instance from
            // the list item.
            if (mBindDev != null && dev.handle == mBindDev.handle) {
                holder.mIvFlag.setImageResource(R.drawable.img_group_dev_select);
            }
            else {
                holder.mIvFlag.setImageResource(R.drawable.img_group_dev_unselect);
            }
            
            // 判断设备类型
            if (minfo.type != 0 && minfo.type != 1) {
                // Shown when the candidate's motor type is neither 0 nor 1.
                holder.mTvNoType.setVisibility(View.VISIBLE);
            }

            holder.mTvTry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.Activity.d("点击试一试" + "  position:" + position);
                    // 点按点灭 点灭点按
                    ZhMotorInfo minfo = ZhCurtainDevUtils.getMotorInfo(dev.handle);
                    if (minfo != null) {
                        // A nonzero reported percent sends state 1, and zero sends state 0. Motor
                        // info is fetched again at tap time rather than reused from when the row
                        // was drawn.
                        if (minfo.percent != 0) {
                            CLib.ClZhMotorSetState(dev.handle, (byte)1);
                        }
                        else {
                            CLib.ClZhMotorSetState(dev.handle, (byte)0);
                        }
                    }
                }
            });

            holder.mBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doSelect(position);
                }
            });
            return convertView;
        }

    }

    private void showNoDevTips() {
        // Hides the list instead of leaving an empty one behind the centred tip.
        mLvDevs.setVisibility(View.GONE);
        AlertToast.showCenterTips(this, getString(R.string.curtain_no_bindable_dev_tip));
    }

    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without extras mHandle stays 0, and Bundle.getInt also returns 0 when the key is absent.
        if (bundle == null) {
            return;
        }
        mHandle = bundle.getInt("handle");
    }
}
