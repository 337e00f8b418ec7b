/*
 * Settings page for an RF remote-control device, built entirely in onProvideItems because
 * isAddCommItems returns false. initUIParams looks up the RFWuKongDev type descriptor, whose
 * isSupport checks decide which LED modes and professional items appear. Each rebuild reads
 * RfWukongInfo and its stat from the slave's private data, keeping the previous values when none
 * are found. It then lays out three sections: basic control, professional settings and device
 * info. Most items open other pages. The LED mode and IR sync items call the device library
 * directly, and the position wheel sends its value through cmdHandler to doSendCmd.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.rf.freedompaster.FDPParamAdjustActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * V3遥控器设置页<p>
 * 不包含 <strong>isAddCommItems</strong> 对应的项.<p>
 * 类中需要使用 <strong>onProvideItems</strong> 回调方法, 不能直接进行 <strong>addCommonItems</strong> 的添加.
 */
public class RFWukongSmartSettingActivity extends BaseSmartSettingsActivity {

	/**修改位置命令类型*/
	private static final int SF_ACTION_CHANGE_ADDR = 0x0101;
	/** LED模式列表是否展开 */
	private boolean mLedExsensible = false;
	/**
	 * 小循环中的数据, 在 <strong>onProvideItems</strong> 中更新
	 */
	private RfWukongInfo mWukongInfo;
	/**
	 * 小循环中的状态数据, 在 <strong>onProvideItems</strong> 中更新
	 */
	private RfWukongStat mWukongStat;
	/** 设备类型, 用于判断支持的功能 */
	private RFWuKongDev rfWuKongDev;

	/**
	 * Empty because this page reads no extras.
	 */
	@Override
	protected void obtainExtrasData(Bundle savedInstanceState) {

	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_AIRPLUG;
	}

	@Override
	protected boolean isAddCommItems() {
		return false;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<>();
		// rfWuKongDev is set in initUIParams. If it is null, or the default slave is not found,
		// the list stays empty.
		if (initDefaultSlaveInfo() && rfWuKongDev != null ) {
			//小循环获取一次
			RfWukongStat wukongStat = null;
			RfWukongInfo wukongInfo = null;

			if (slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
				// The cast requires the private data to be an RfWukongInfo; any other type throws
				// ClassCastException.
				wukongInfo = (RfWukongInfo)slaveInfo.rfdev.dev_priv_data;
				wukongStat = wukongInfo.stat;
			}

			//获取到值后刷新界面值
			mWukongInfo = wukongInfo != null ? wukongInfo : mWukongInfo;
			// Falling back to the previous values keeps the list when a refresh finds no data.
			// Without any stat, nothing is shown.
			mWukongStat = wukongStat != null ? wukongStat : mWukongStat;

			// 基本控制
			if (mWukongStat != null) {
				// The timer and LED items are always added, so the list is never empty when its
				// last item is marked as the end of the basic section.
				buildTimerItem(items);
				buildLedeSetItem(items);
				if (mWukongStat.support_ir_sync_ctrl){
					buildIrCtrlSyncItem(items);
				}
				//基本控制部分最后一项
				items.get(items.size() - 1).setLastItem(true);

				// 专业设置
				buildParamAdjustItem(items);
				// Parameter adjust and match type are always added, so the professional section
				// has at least two items before its last one is marked.
				buildMatchTypeItem(items);
				if (rfWuKongDev.isSupportOnoffCheck()){
					buildOnoffAdjustItem(items);
				}
				if (rfWuKongDev.isSupportOrientation()){
					buildOritationAdjustItem(items);
				}
				if (rfWuKongDev.isSupportAddrSet()){
					buildPositionAdjust(items);
				}
				//专业设置部分最后一项
				items.get(items.size() - 1).setLastItem(true);

				// 设备信息
				buildDevInfoItem(items);
				//设备信息部分最后一项
				items.get(items.size() - 1).setLastItem(true);

			}
		}
		return items;
	}

	//============================================================================
	//									列表项构建
	//============================================================================
	/**
	 * 构建设备信息列表项
	 */
	private void buildDevInfoItem(List<SmartSettingsItem> items)
	{
		//设备信息
		SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(getString(R.string.dev_info_title), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View view, String oldLeftInfo, String newRightInfo) {
				UIHelper.showSlaveInfoPage(RFWukongSmartSettingActivity.this, slaveInfo);
			}
		});
		item.setTitleMsg(getString(R.string.dev_info_title), null, true, false, null);
		items.add(item);
	}

	/**
	 * 构建遥控同步设置列表项
	 * @param items
	 */
	private void buildIrCtrlSyncItem(List<SmartSettingsItem> items){
		// The switch starts from the stat's ir_sync_ctrl, and the new value goes straight to the
		// library without updating the stat. Any code other than RS_OK is shown as an error.
		items.add(SmartSettingsItem.buildProSingleChoiceItem(getString(R.string.v3_remote_sync), getString(R.string.v3_remote_sync_desc), mWukongStat.ir_sync_ctrl, null, null, new SmartSettingsItem.OnSelectedListener<Boolean>() {
			@Override
			public void onSelected(View view, Boolean oldLeftInfo, Boolean newRightInfo) {
				if (mWukongStat != null) {
					int err = CLib.RfWukongSetAirIrSyncOnoff(mHandle, newRightInfo);
					if (err != CLib.RS_OK) {
						CLib.showRSErro(getBaseContext(), err);
					}
				}
			}
		}));
	}

	/**
	 * 构建LED灯设置信息列表项
	 * @param items
	 */
	private void buildLedeSetItem(List<SmartSettingsItem> items){
		// Children follow the device's support: open and smart appear only when supported and off
		// always appears, so there are one to three entries.
		List<SmartSettingsItem> children = new ArrayList<>();
		if (rfWuKongDev.isSupportLedOpenMode()){
			children.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_on), getString(R.string.v3_led_mode_on_desc), isLedOpenMode(mWukongStat.led_mode)));
		}
		if (rfWuKongDev.isSupportAutoMode()){
			children.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_smart), getString(R.string.v3_led_mode_smart_desc), isLedSmartMode(mWukongStat.led_mode)));
		}
		children.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_off), getString(R.string.v3_led_mode_off_desc), isLedCloseMode(mWukongStat.led_mode)));
		//当前显示值
		String currentLedmode = getCurrentLedMode(mWukongStat.led_mode);
		items.add(SmartSettingsItem.buildExtensibleItem(getString(R.string.v3_led_mode_ctl), null, currentLedmode, mLedExsensible, children, new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View view, String oldLeftInfo, String newRightInfo) {
				// 1: 智能, 2: 关闭, 3: 开启
				int ledMode = 1;
				// An empty old value with "true" or "false" means the header was expanded or
				// collapsed, which only records the state for the next rebuild. Otherwise the new
				// value is the chosen child's label: the open label gives 3, the off label gives
				// 2, and anything else, including smart, gives 1.
				if ((TextUtils.isEmpty(oldLeftInfo) && ("true".equalsIgnoreCase(newRightInfo) || "false".equalsIgnoreCase(newRightInfo)))) {        // 展开或收起列表
					mLedExsensible = Boolean.valueOf(newRightInfo);
				} else {
					if (getString(R.string.v3_led_mode_on).equalsIgnoreCase(newRightInfo)) {
						ledMode = 3;
					}else if (getString(R.string.v3_led_mode_off).equalsIgnoreCase(newRightInfo)){
						ledMode = 2;
					}else
						ledMode = 1;
					if (mWukongStat != null) {
						// The mode is written into the stat before ctrlSetLedMode sends it, so the
						// stat holds the new mode even if the call fails.
						mWukongStat.led_mode = (byte) ledMode;
						int err = mWukongStat.ctrlSetLedMode(mHandle);
						if (err != CLib.RS_OK) {
							CLib.showRSErro(getBaseContext(), err);
						}
					}
					mLedExsensible = false;        // 点发送命令后一定是收起列表
				}
			}
		}));
	}

	/**
	 * 构建匹配遥控器类型信息列表项
	 * @param items
	 */
	private void buildMatchTypeItem(List<SmartSettingsItem> items){
	   items.add(SmartSettingsItem.buildRightMoreItem(getString(R.string.v3_list_long_changmatch), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
		   @Override
		   public void onSelected(View view, String oldLeftInfo, String newRightInfo) {
			   Bundle bundle = new Bundle();
			   // The match page gets the handle inside a Bundle, while the parameter page below
			   // gets it as an Intent extra.
			   bundle.putInt("handle", mHandle);
			   UIHelper.showFDPEncodeMatchPage(RFWukongSmartSettingActivity.this, bundle);
		   }
	   }));
	}

	/**
	 * 构建参数调整信息列表项
	 * @param items
	 */
	private void buildParamAdjustItem(List<SmartSettingsItem> items){
		//遥控器参数调整列表项
		SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(getString(R.string.parameter_adjust), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View view, String oldLeftInfo, String newRightInfo) {
				Intent i = new Intent();
				i.putExtra("handle", mHandle);
				i.setClass(RFWukongSmartSettingActivity.this, FDPParamAdjustActivity.class);
				startActivity(i);
			}
		});
		item.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
		items.add(item);
	}

	/**
	 * 构建通断自检信息列表项
	 * @param items
	 */
	private void buildOnoffAdjustItem(List<SmartSettingsItem> items){
		//通断自检
		items.add(SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_wukong_onoff_check), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View view, String oldLeftInfo, String newRightInfo) {
				// Opens only when the device is online with a stat and a valid IR id; otherwise a
				// toast gives the reason.
				if (checkRFWukongStatus()) {
					UIHelper.showRFWukongStartAdjustActivity(RFWukongSmartSettingActivity.this, mHandle);
				}
			}
		}));
	}

	/**
	 * 构建方位调整信息列表项
	 * @param items
	 */
	private void buildOritationAdjustItem(List<SmartSettingsItem> items){
		items.add(SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_wukong_adjust_orientation), null, null, new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View view, String oldLeftInfo, String newRightInfo) {
				if (checkRFWukongStatus()) {
					UIHelper.showRFWukongOrientAdjustActivity(RFWukongSmartSettingActivity.this, mHandle);
				}
			}
		}));
	}

	/**
	 * 构建位置设置信息列表项
	 * @param items
	 */
	private void buildPositionAdjust(List<SmartSettingsItem> items){
		// Shows the current address on the right. Tapping opens the address wheel positioned on
		// it.
		items.add(SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_wukong_addr_set), null, String.valueOf(mWukongStat.getAddr()), new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View view, String oldLeftInfo, String newRightInfo) {
				showPositionSetWheel(mWukongStat.getAddr());
			}
		}));
	}

	/**
	 * 构建定时任务信息列表项
	 * @param items
	 */
	private void buildTimerItem(List<SmartSettingsItem> items){
		SmartSettingsItem<String> item = obtainTimerItem(new SmartSettingsItem.OnSelectedListener<String>() {
			@Override
			public void onSelected(View view, String oldLeftInfo, String newRightInfo) {
				UIHelper.showRFTimerPage(RFWukongSmartSettingActivity.this, mHandle);
			}
		});
		item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
		items.add(item);
	}
	//==============================================================================
	//
	//==============================================================================
	/**
	 * 在线状态检查
	 * @return
	 */
	private boolean checkRFWukongOnlineStatus() {
		// A null slave, an offline slave or a missing stat all give the offline toast.
		if (slaveInfo == null || slaveInfo.isOffline() || mWukongStat == null) {
			AlertToast.showAlert(RFWukongSmartSettingActivity.this, getString(R.string.sys_dev_offline));
			return false;
		}
		return true;
	}

	/**
	 * 状态检查
	 * @return
	 */
	private boolean checkRFWukongStatus() {
		if (!checkRFWukongOnlineStatus()) {
			return false;
		}
		// Reached only with a non-null mWukongStat, which the online check guarantees.
		if (mWukongStat.isIrIdInvalid()) {
			AlertToast.showAlert(RFWukongSmartSettingActivity.this, getString(R.string.rf_wukong_no_match_remind));
			return false;
		}
		return true;
	}

	/**
	 * 获取LED灯的模式描述
	 * @param mode
	 * @return
	 */
	private String getCurrentLedMode(byte mode) {
		// Off is the default. For example, mode 3 on a device without open-mode support shows the
		// off label.
		int resId = R.string.v3_led_mode_off;
		if (isLedSmartMode(mode)){
			resId = R.string.v3_led_mode_smart;
		}
		else if (isLedOpenMode(mode)){
			resId = R.string.v3_led_mode_on;
		}
		return getString(resId);
	}

	/**
	 * LED灯是否为关闭模式
	 * @param mode
	 * @return
	 */
	private boolean isLedCloseMode(byte mode) {
		// Off is anything that is neither smart nor open, so 2, 0, or an unsupported 1 or 3 all
		// count as off.
		return !(isLedSmartMode(mode) || isLedOpenMode(mode));
	}
	/**
	 * LED灯是否为开灯模式
	 * @param mode
	 * @return
	 */
	private boolean isLedOpenMode(byte mode){
		// Mode 3 counts as open only when the device supports it. This is the same 3 that the LED
		// listener sends for the open label.
		return mode == 3&&rfWuKongDev.isSupportLedOpenMode();
	}
	/**
	 * LED灯是否为智能模式
	 * @param mode
	 * @return
	 */
	private boolean isLedSmartMode(byte mode){
		// Checks isSupportLedSmartMode, while the child list checks isSupportAutoMode.
		return mode == 1&&rfWuKongDev.isSupportLedSmartMode();
	}

	/**
	 * 显示位置设置轮盘
	 * @param addr  位置
	 */
	private void showPositionSetWheel(final byte addr){
		final CustomSlidDialog.WheelViewDialogAttach wheel = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheel.initWheelVisibleItems(5);
		wheel.wheel1.setVisibility(View.VISIBLE);
		wheel.wheel1.setCyclic(false);
		// Entries 1..16 sit at indexes 0..15, so address 5 selects index 4. Address 0 leaves the
		// wheel's current item unchanged.
		wheel.wheel1.setAdapter(new NumericWheelAdapter(1, 16));
		if (addr != 0) {
			wheel.wheel1.setCurrentItem(addr - 1);
		}
		UIHelper.showDefualtDialog(this, wheel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWukongStat != null) {
					// Converts the index back to an address, so index 4 gives 5. Nothing is sent
					// when it equals the stored addr.
					byte nowPosition = (byte) (wheel.wheel1.getCurrentItems() + 1);
					if (nowPosition != mWukongStat.addr) {
						cmdHandler.onHappened(SF_ACTION_CHANGE_ADDR, nowPosition);
					}
				}
			}
		}, getString(R.string.rf_wukong_addr_set));
	}

	/**
	 * 发送改变参数的命令
	 * @param cmdType 要改变的参数类型
	 * @param obj	新值
	 * @param showProgress 是否弹出等待对话框
	 */
	@Override
	protected void doSendCmd(int cmdType, Object obj, boolean showProgress) {
		// Stays -1 for any command other than SF_ACTION_CHANGE_ADDR and is still passed to
		// showRSErro.
		int ret = -1;
		switch (cmdType) {
			case SF_ACTION_CHANGE_ADDR:
				// obj is the Byte queued by the wheel dialog. addr is set on the stat before
				// setAddr sends it.
				mWukongStat.addr = (Byte)obj;
				ret = mWukongStat.setAddr(mHandle);
				break;
			default:
				break;
		}
		CLib.showRSErro(this, ret);
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
		// onProvideItems shows nothing while this lookup is null.
		rfWuKongDev = (RFWuKongDev) ShareData.getDevTypeCallback().getDevTypeClass(RFWuKongDev.class);
	}
}
