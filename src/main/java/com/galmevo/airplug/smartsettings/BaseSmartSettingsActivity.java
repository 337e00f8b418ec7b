/*
 * Base activity for a device settings screen that shows a ListView of SmartSettingsItem rows and
 * rebuilds it when the native library reports events. onCreate reads "handle" and "sn" from the
 * intent extras and lets the subclass parse the rest. It uses the handle to choose between a Wi-Fi
 * device (DevInfo) and a slave (Slave), then calls refreshUI. refreshUI refills the shared row
 * list from the subclass plus optional common "device info" and "upgrade" rows, updates the header
 * and adapter, and calls checkStatus. Row actions reach doSendCmd through cmdHandler, and refresh
 * requests from cmdHandler call refreshUI again.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseSmartSettingsActivity extends BaseActivity {
	/**
	 * Created once on first non-empty header text and then reused, so later refreshes keep the
	 * first text.
	 */
	private TextView mTxtTips = null;
	private ListView mLvSettings = null;
	private LinearLayout mLlContent = null;
	private SmartSettingAdapter mAdapter = null;
	/**
	 * Comes from the "handle" extra and stays 0 if that key is absent. It is a slave handle when
	 * obtainDevFlag returns false.
	 */
	protected int mHandle = 0;
	protected long mSn = 0;
	private UIType mUiType = null;
	protected Bundle mBundle = null;
	/**
	 * Chooses which lookups run: MyUtils.getDevByHandle when true, MyUtils.getSlaveBySlaveHandle
	 * when false.
	 */
	private boolean mIsWifiDev = true;
	protected DevInfo devInfo = null;
	protected Slave slaveInfo = null;
	protected BaseSmartSettingsActivity mActivity = null;
	/**
	 * The same list instance is handed to the adapter. It is cleared and refilled in place, so
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<SmartSettingsItem> mDataSouce = null;
	/**
	 * Set only in onCreate from isUpgradeRead and cleared when an upgrade completes. While true,
	 * obtainUpgradeItem can return the progress-style upgrade row.
	 */
	private boolean mHasNewVersion = false;
	/**
	 * Drawn as the level of the upgrade row. It starts at 100 and is overwritten by
	 * UE_DEV_UPGRADE_PROGRESS events.
	 */
	private int mUpdateProgress = 100;
	/**
	 * doFirst and doLast pass the same key and object to doSendCmd and differ only in the isFirst
	 * flag. doRefresh rebuilds the whole list.
	 */
	protected CommCmdHandler cmdHandler = new CommCmdHandler(){

		@Override
		public void doFirst(int key, Object obj) {
			doSendCmd(key, obj, true);
		}

		@Override
		public void doLast(int key, Object obj) {
			doSendCmd(key, obj, false);
		}

		@Override
		public void doRefresh() {
			refreshUI();
		}
		
	};

	/**
	 * Subclasses return one of these from obtainUIType, and onCreate stores it in mUiType.
	 */
	public enum UIType {
		SMART_EPLUG, 		// 普通
		SMART_CURTAIN, 		// 窗帘
		SMART_MAGNETIC, 	// 中央磁吸
		SMART_LOCK, 		// B界锁
		SMART_LEDELIGHT, 	// 调光灯
		SAMRT_SCENE, 		// 场景开关
		SMART_GATEWAY, 		// 网关
		SMART_AIRPLUG,		// 防空气插座
		SMART_SECURITY,		// 安防类（燃气， 烟雾等）
		SMART_RFLIGHT,		// 射频遥控灯
		SMART_YINSU_LIGHT,	// 光照度传感器
		SMART_MAX
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Without an extras bundle the activity shows the offline toast and finishes. The return
		// keeps it from inflating the layout or building the list.
		if(!getExtraData()){
			AlertToast.showAlert(BaseSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
			finish();
			return ;
		} else {
			mIsWifiDev = obtainDevFlag();
			
			mUiType = obtainUIType();
			setContentView(R.layout.activity_smart_settings);
			// The handle is given to cmdHandler before any rows exist, so every command a row
			// sends carries it.
			cmdHandler.setSlaveHandle(mHandle);

			initUIParams();

			// The list must exist before refreshUI, because initListData clears it first.
			mDataSouce = new ArrayList<>();	
			if(mIsWifiDev){
				devInfo	 = MyUtils.getDevByHandle(mHandle, isPhoneUser);
				if(devInfo != null && devInfo.upInfo != null){
					mHasNewVersion = devInfo.isUpgradeRead();	
				}
			}else{
				// devInfo stays null on this path unless a subclass calls initDefaultSlaveInfo, so
				// the devInfo-based reboot and upgrade logic does nothing for slaves.
				slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
			}
			refreshUI();	
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 当 Activity 显示出来后，每次都要更新一下插座详细信息。
		if(devInfo != null){
			checkStatus(0, devInfo.handle, devInfo);
		}
	}

	/**
	 * 添加“设备信息”和“升级”Item项。建议最后添加。
	 */
	private void addDeviceInfoAndUpdateItems() {
		SmartSettingsItem<String> item = obtainDeviceInfoItem();
		item.setTitleMsg(getString(R.string.dev_settings_info), null, true, false, null);
		mDataSouce.add(item);

		SmartSettingsItem upgradeItem = obtainUpgradeItem();
		if (upgradeItem != null) {
			upgradeItem.setLastItem(true);
			mDataSouce.add(upgradeItem);
		}else {
			// 升级项为空，则将设备信息 Item 的下划线过滤掉。
			item.setLastItem(true);
		}
	}

	/**
	 * 是否添加通用的Item项
	 * @return false不添加， true添加
	 */
	protected abstract boolean isAddCommItems();
	protected abstract ArrayList<SmartSettingsItem> onProvideItems();
	protected abstract void initUIParams();
	protected abstract UIType obtainUIType();
	protected abstract void obtainExtrasData(Bundle extras);
	
	/**
	 * Returns true whenever a bundle exists, even if "handle" is missing. In that case getInt
	 * yields 0.
	 */
	private boolean getExtraData() {
		boolean isGet = true;
		mBundle = getIntent().getExtras();
		if(mBundle != null){
			mHandle = mBundle.getInt("handle");
			mSn = mBundle.getLong("sn");
			obtainExtrasData(mBundle);
		} else {
			isGet = false;
		}
		return isGet;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mLvSettings = (ListView)subFindViewById(R.id.lv_smart_settings);
		mLlContent = (LinearLayout)subFindViewById(R.id.ll_smart_setting_content);
		// A value of 0 means the layout's own background is kept.
		int bgColorRes = obtainBackgroundColorRes();
		if (bgColorRes != 0) {
			mLlContent.setBackgroundColor(getResources().getColor(bgColorRes));
		}
	}

	protected int obtainBackgroundColorRes() {
		return R.color.light_grey;
	}
	
	private void initListData() {
		
		mDataSouce.clear();
		
		// A null or empty result from the subclass is allowed. The list then holds only the common
		// rows, or nothing at all.
		List<SmartSettingsItem> list = onProvideItems();
		if (list != null && !list.isEmpty()) {
			mDataSouce.addAll(list);
		}
		
		if (isAddCommItems()) {
			addDeviceInfoAndUpdateItems();
		}
	}

	private void initListHeaderTips() {
		String tips = obtainListHead();
		// If the text is empty, no header is added and any header added earlier stays as it is.
		if(!TextUtils.isEmpty(tips)){
			if (mTxtTips == null) {
				mTxtTips = new TextView(this);	
				mTxtTips.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				mTxtTips.setPadding(16, 20, 0, 10);
				mTxtTips.setVisibility(View.VISIBLE);
				mTxtTips.setLineSpacing(0, 1.5f);
				mTxtTips.setSingleLine(false);
				mTxtTips.setBackgroundColor(getResources().getColor(R.color.transparent));
				mTxtTips.setText(tips);
				mTxtTips.setTextColor(getResources().getColor(R.color.background_grayer));
				mTxtTips.setTextSize(12f);
			}else{
				// Removing before re-adding keeps the ListView from stacking the same header view
				// twice on each refresh.
				mLvSettings.removeHeaderView(mTxtTips);
			}
			mLvSettings.addHeaderView(mTxtTips);
		}
	}

	private void notifyDataChange() {
		// The first call binds the adapter to mDataSouce. Later calls only notify, because the
		// list instance never changes.
		if (mAdapter == null) {
			mAdapter = new SmartSettingAdapter(this, mDataSouce);
			mLvSettings.setAdapter(mAdapter);
			mLvSettings.setSelected(true);
			mAdapter.setListView(mLvSettings);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	protected String obtainListHead(){
		return null;
	}
	private void refreshUI() {
		initListData();
		initListHeaderTips();
		notifyDataChange();
		// Event type 0 is passed here, as in onStart. For slaves devInfo may be null.
		checkStatus(0, mHandle, devInfo);
	}

	protected SmartSettingsItem obtainAlarmVoice(String title, int max, int defMin,
			final OnClickListener clickListener,
			final OnSelectedListener<Integer> seekbarListener) {
		return SmartSettingsItem.buildAlarmVoiceItem(title, max, defMin, new OnSelectedListener<Integer>() {
			@Override
			public void onSelected(View v, Integer curVoice, Integer voiceMax) {
				// MIN_VALUE/MAX_VALUE 组合表示点击事件
				if(curVoice == Integer.MIN_VALUE && voiceMax == Integer.MAX_VALUE){
					if(clickListener != null){
						clickListener.onClick(v);
					}
				}else{
					if(seekbarListener != null && v instanceof SeekBar){
						seekbarListener.onSelected(v, curVoice, voiceMax);
					}
				}
			}
		});
	}
	
	/**
	 * 定时器
	 */
	protected SmartSettingsItem<String> obtainTimerItem(OnSelectedListener<String> listener) {
		return SmartSettingsItem.buildRightMoreItem(getString(R.string.common_timer), null, null, listener);
	}
	
	protected boolean obtainDevFlag() {
		return !MyUtils.isSlaveHandle(mHandle);
	}
	
	/**
	 * 获取通用的设备信息item
	 * 
	 * @return item
	 */
	protected SmartSettingsItem<String> obtainDeviceInfoItem() {
		return SmartSettingsItem.buildRightMoreItem(getString(R.string.dev_settings_info), null, null, new OnSelectedListener<String>() {

			@Override
			public void onSelected(View v, String t1, String t2) {
				// The device is looked up again on every click and the field is updated, so the
				// page opened reflects the current library state rather than the copy cached in
				// onCreate.
				if (mIsWifiDev) {
					devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
					if(devInfo != null){
						UIHelper.showEPlugDevInfoPage(BaseSmartSettingsActivity.this, devInfo);
					}else{
						AlertToast.showAlert(BaseSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
					}
				}else{
					slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
					if(slaveInfo != null){
						UIHelper.showSlaveInfoPage(mActivity, slaveInfo);
					}else{
						AlertToast.showAlert(BaseSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
					}
				}
			}
		});
	}

	protected SmartSettingsItem<String> obtainRebootItem() {
		return SmartSettingsItem.buildRightNoneItem(getString(R.string.sys_dev_reroot), null, null, new OnSelectedListener<String>() {

			@Override
			public void onSelected(View v, String t1, String t2) {
				// A reboot dialog is offered only when devInfo is present and online. Otherwise
				// the offline toast is shown.
				if(devInfo != null && devInfo.is_online){
					CustomSlidDialog.msgDevRebootDialog(mActivity, devInfo.handle, MyUtils.formatSnShow(devInfo.sn)).show();
				}else{
					AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
				}
			}
		});
	}

	/**
	 * 通用升级Item
	 * 
	 * @return item
	 */
	protected SmartSettingsItem obtainUpgradeItem() {
		SmartSettingsItem<String> item = null;
		// Shown when the library gives no non-empty slave software version.
		String version = "1.0.0";
		if (mIsWifiDev) {
			// Only when a new version is flagged and the device state is available does this
			// return early with the level row. Otherwise it falls through to the plain version
			// row.
			if (mHasNewVersion) {
				DevStateInfo ds = CLib.ClGetDevStateInfo(mHandle);
				if (ds != null) {
					
					String title1 = "", title2 = "";
					if(ds.can_update) {
						title1 = String.format(Locale.getDefault(), getString(R.string.wifi_newest_version),
								ds.new_version);
					}
					
					if(TextUtils.isEmpty(title1) && ds.stm_can_update) {
						title2 = String.format(Locale.getDefault(), getString(R.string.stm_newest_version),
								ds.stm_newest_version);
					}
					
					
					// The Wi-Fi firmware title wins, and the STM title is built only when that one
					// is empty. If neither update applies, the current soft_version is shown. For
					// example, can_update false and stm_can_update true gives the
					// stm_newest_version text.
					String title = !TextUtils.isEmpty(title1) ? title1 : title2;
					if(TextUtils.isEmpty(title)) {
						title = String.format(Locale.getDefault(), getString(R.string.newest_version),
								ds.soft_version);
					}
					
					return SmartSettingsItem.buildRightLevelItem(getString(R.string.check_update), null,
							title, R.drawable.level_update_settings, mUpdateProgress, new OnSelectedListener<String>() {

						@Override
						public void onSelected(View v, String t1, String t2) {
							devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
							if(devInfo != null && devInfo.upInfo != null){
								// The download is started on a freshly looked-up DevInfo, and its
								// progress later arrives as UE_DEV_UPGRADE_PROGRESS.
								devInfo.upInfo.download();
							}else{
								AlertToast.showAlert(BaseSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
							}
						}
					});
				}
			}
			
			SlaveStatInfo slaveStatInfo = CLib.clLookupSlaveStatInfo(mHandle);
			if(slaveStatInfo != null && !TextUtils.isEmpty(slaveStatInfo.softVersion)){
				version = slaveStatInfo.softVersion;
			}
			item = SmartSettingsItem.buildRightNoneItem(getString(R.string.check_update), null,	version,
					new	OnSelectedListener<String>() {

				@Override
				public void onSelected(View v, String t1, String t2) {
					AlertToast.showAlertCenter(BaseSmartSettingsActivity.this, getString(R.string.check_update_newest));
				}
			});

		}
		// Stays null for non-Wi-Fi devices, which makes addDeviceInfoAndUpdateItems mark the info
		// row as last.
		return item;
	}
	
	/**
	 * The default only logs the key, the object and whether it came from doFirst. Subclasses
	 * override this to act on commands.
	 */
	protected void doSendCmd(int who, Object obj, boolean flag) {
		Log.Activity.i("send cmd, key:" + who + ",obj:"+obj+",isFirst:"+flag);
	}
	
	@Override
    protected void CallbackHandler(int eventType, int objHandle, int errnum) {
    	Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", eventType, objHandle, errnum));
        super.CallbackHandler(eventType, objHandle, errnum);
        switch(eventType) {
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_INFO_MODIFY:
        case CLib.UE_LOGIN_ERROR:
        	// For slaves checkStatus runs twice, once with slaveInfo and once with devInfo.
        	if(!mIsWifiDev){
        		checkStatus(eventType, objHandle, slaveInfo);
        	}
        	checkStatus(eventType, objHandle, devInfo);
        	cmdHandler.doCmdRefresh();
            break;
            
        case CLib.UE_DEV_UPGRADE_PROGRESS:
			if (devInfo != null && devInfo.upInfo != null) {
				mUpdateProgress = devInfo.upInfo.getProcess();
			    // This is true only when errnum is at least 100 and the upgrade status is
			    // UPGRADE_COMPLETE. With errnum 100 and a complete status, the flag clears,
			    // progress resets to 0 and the tip is shown. With errnum 60, only the progress
			    // value changes.
			    if (!(errnum < 100 || devInfo.upInfo.getCurrentStatus() != PhoneHandleDevUpgrade.UPGRADE_COMPLETE)) {
                    mHasNewVersion = false;
                    mUpdateProgress = 0;
                    devInfo.upInfo.resetStatus();
                    AlertToast.showAlertCenter(mActivity, String.format(Locale.getDefault(), getString(R.string.updated_tips),
                            WuDev.getWuDevName(devInfo)));
                }
                // Runs on every progress event while upInfo exists, so the upgrade row redraws
                // with the new level.
                cmdHandler.doRefreshNow();
			}
			break;
        }
	}
	
	protected void gotoPage(Class<?> cls,Bundle extras){
		Intent intent = new Intent(mActivity, cls);
		// "handle" is always set. An extras bundle that holds its own "handle" key replaces it,
		// because putExtras runs afterwards.
		intent.putExtra("handle", mHandle);
		if(extras != null){
			intent.putExtras(extras);
		}
		mActivity.startActivity(intent);
	}
	
	/**
	 * On null it finishes the activity and returns false, so callers must stop their own setup. On
	 * success mSn is replaced by the device's sn.
	 */
	protected boolean initDefaultDevInfo(){
		devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if(devInfo == null){
			AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
			finish();
			return false;
		}
		mSn = devInfo.sn;
		return true;
	}
	
	protected boolean initDefaultSlaveInfo(){
		slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
		if(slaveInfo == null){
			AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
			finish();
			return false;
		}
		// For slaves, devInfo is taken from slaveInfo.dev_info. The devInfo-based code in onStart,
		// the reboot row and CallbackHandler then works on that object.
		devInfo = slaveInfo.dev_info;
		mSn = slaveInfo.sn;
		
		return true;
	}
}
