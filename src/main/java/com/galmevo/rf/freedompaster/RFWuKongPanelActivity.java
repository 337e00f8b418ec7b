/*
 * Drives a control panel for one RF air-conditioner slave, or for a group of them, on top of the
 * WuKongActivity panel. initOrRefreshDevData loads the slave, its dev_info and the RfWukongStat
 * held in the slave's RF private data. CallbackHandler reruns that load on info-modify events,
 * after which refreshUI repaints temperature, timer, mode and the battery/fan/speed strip. Grid
 * clicks edit fields of the shared rfWukongState in place, send the matching ctrl call to handle
 * or to every entry of mGroupHandles, then repaint locally without waiting for a device report.
 * Because slave and rfWukongState are read by nearly every handler, a successful load must come
 * before refreshUI and before the click handlers run.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

import java.util.ArrayList;
import java.util.List;

public class RFWuKongPanelActivity extends WuKongActivity {

	private DevInfo dev;
	private Slave slave;
	private RFWuKongDev rfWuKongDev;
	private RfWukongStat rfWukongState;

	/**
	 * Six rows of two color ints, handed to setPanelAnimColors in onViewCreated; getModeColorsIdx
	 * returns the row index used for a given device mode.
	 */
	private int[][] mColors = new int[][]{
			{ -5832812, -13057537 }, 	{ -13483054, -11289103 },
			{ -41949, -11823 },		{ -1189476, -11479599 },
			{ -5898625, -10492815 },		{ -5844999, -13330177 }
	};

	/**
	 * Row indices into mColors; keep them in step with the row order above.
	 */
	private final int COLOR_IDX_OFF = 0;
	private final int COLOR_IDX_COLD = 1;
	private final int COLOR_IDX_HOT = 2;
	private final int COLOR_IDX_HUM = 3;
	private final int COLOR_IDX_AUTO = 4;
	private final int COLOR_IDX_WIND = 5;

	/* 电源模式栏长度 */
	protected final int PANEL_MODE_LENGTH = 3;
	/* 电源模式栏，电池图标位置 */
	protected final int PANEL_MODE_POWER = 0;
	/* 电源模式栏，风向图标位置 */
	protected final int PANEL_MODE_FAN = 1;
	/* 电源模式栏，风速图标位置 */
	protected final  int PANEL_MODE_SPEED = 2;

	protected ArrayList<GridItemData> mGridItemList = new ArrayList<TempCtrlPanelActivity.GridItemData>();

	/**
	 * The offline text is produced when dev or slave is missing, the gateway is offline, or
	 * slave.status is anything but 2. A null message always passes through, but an offline message
	 * is not shown again while an error bar is already up.
	 */
	private void checkPageStatus() {
		String errMsg = null;
		if (dev == null || ! dev.is_online || slave == null
				|| slave.status != 2) {
			errMsg = getString(R.string.sys_dev_offline);
		}
		if (errMsg == null || !isShownErrTopMessage()) {
			showErrTopMessage(errMsg);
		}
	}

	/**
	 * Steps through modes 0 to 4: for example 2 becomes 3, and 4 wraps to 0 when the device type
	 * supports auto mode, otherwise to 1.
	 */
	private byte getNextMode(@NonNull RfWukongStat rfWukongState) {
		byte mode = 0;
		int curMode = rfWukongState.mode;
		if (curMode == 4) {
			// 最后一个模式之后回到自动模式（若支持），否则回到模式1
			mode = (rfWuKongDev != null && rfWuKongDev.isSupportAutoMode()) ? (byte) 0 : (byte) 1;
		} else {
			mode = (byte) (curMode + 1);
		}
		return mode;
	}
	
	/**
	 * The target page receives the device through the int extra "handle".
	 */
	private void gotoParamAjustPage(){
		Intent in = new Intent();
		in.putExtra("handle", handle);
		in.setClass(this, FDPParamAdjustActivity.class);
		startActivity(in);
	}

	private void gotoRFWukongMatchPage() {
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		UIHelper.showFDPEncodeMatchPage(this, bundle);
	}

	/**
	 * 初始化更多菜单
	 */
	private void initMoreMenu(){
		// The listener below identifies entries by comparing label text, so these labels must stay
		// the same strings that it compares against.
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();
		list.add(new MoreMenuData(R.drawable.air_plug_menu_cloud_analysis,getString(R.string.v3_list_long_changmatch)));
		MoreMenuData infoMenu = new MoreMenuData(R.drawable.rf_wukong_gw_ic,getString(R.string.dev_info_title));
		list.add(infoMenu);
		MoreMenuData paramAjustModuleMid = new MoreMenuData(R.drawable.img_para_adjust_icon,getString(R.string.parameter_adjust));
		list.add(paramAjustModuleMid);
		setMoreMenu(true, list, new CustomDialogInterface.OnClickListener() {				
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence val) {
				// The info page opens only once a slave is loaded, and the match page only while
				// the gateway is online; parameter adjustment is not gated.
				if (val.equals(getString(R.string.dev_info_title))) {
					if(slave!=null){
						UIHelper.showSlaveInfoPage(RFWuKongPanelActivity.this, slave);
					}
				}else if(val.equals(getString(R.string.v3_list_long_changmatch))){
					if (dev != null && dev.is_online) {
						gotoRFWukongMatchPage();
					}else{
						AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
					}
				}else if(val.equals(getString(R.string.parameter_adjust))){
					gotoParamAjustPage();
				}

			}
		});
	}

	private void onClickCustomKey(int gridItemIndex) {
		
	}

	/**
	 * The mode is written into the state before ctrlMode, so the command carries the new value;
	 * only the mode area is repainted.
	 */
	private void onClickMode() {
		rfWukongState.mode = getNextMode(rfWukongState);
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlMode(handle);
		} else {
			rfWukongState.ctrlMode(mGroupHandles);
		}
		refreshCurMode(rfWukongState.isPowerOn(), rfWukongState.mode);
		userClickSendCmdEvent();
	}

	/**
	 * Power changes the timer icon, fan and speed enabling and grid enabling, so the whole UI is
	 * repainted instead of one area.
	 */
	private void onClickPower() {
		rfWukongState.setPowerOpposStatus();
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlPower(handle);
		} else {
			rfWukongState.ctrlPower(mGroupHandles);
		}		
		refreshUI();
		userClickSendCmdEvent();
	}

	/**
	 * Speed steps down by one and wraps, keeping wind in 0..3: wind 2 becomes 1, wind 0 becomes -1
	 * and then 3, and wind 5 becomes 4 and then 3.
	 */
	private void onClickSpeed() {
		int curMode = rfWukongState.wind - 1;
		if (curMode < 0 || curMode > 3) {
			curMode = 3;
		}
		rfWukongState.wind = (byte) curMode;
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlWind(handle);
		} else {
			rfWukongState.ctrlWind(mGroupHandles);
		}		
		refreshExtraMode();
		userClickSendCmdEvent();
	}

	/**
	 * The timer page is opened only for a single device; on a group page this key does nothing.
	 */
	private void onClickTimer() {
		if(MyUtils.isArrayEmpty(mGroupHandles)){
			UIHelper.showRFTimerPage(this, handle);
		}
	}

	/**
	 * The shortcut is asked for the opposite of the current power state, so a running unit gets a
	 * timed off and a stopped one a timed on.
	 */
	private void onClickTimerOnOff() {
		if (!slave.is_support_public_shortcuts_onoff || slave.shortcuts_onoff == null) {
			AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
			return;
		}
		clickTime(!rfWukongState.isPowerOn(), slave.shortcuts_onoff);
	}

	/**
	 * Toggles direction: 0 becomes 1, and any other value becomes 0.
	 */
	private void onClickWindTo() {
		int curWindDir = rfWukongState.wind_direct == 0 ? 1 : 0;
		rfWukongState.wind_direct = (byte) curWindDir;
		if(MyUtils.isArrayEmpty(mGroupHandles)){
			rfWukongState.ctrlWindDirect(handle);
		}else{
			rfWukongState.ctrlWindDirect(mGroupHandles);
		}
		refreshExtraMode();
		userClickSendCmdEvent();
	}

	/**
	 * The prompt is posted 100 ms later on the Looper of the calling thread, and only when the IR
	 * id is reported invalid.
	 */
	private void postShowMatchDialog() {
		if (rfWukongState != null && rfWukongState.isIrIdInvalid()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					showGotoMatchPageDialog();
				}
			}, 100);

		}
	}

	/**
	 * The battery slot is filled only when the device type supports a battery, so it is touched
	 * here under the same check used in getModeChild. The fan icon is enabled only while powered
	 * on with wind_direct equal to 0.
	 */
	private void refreshExtraMode() {
		// 设置电池状态
		if (rfWuKongDev.isSupportBattery()) {
			mDispPanelModes[PANEL_MODE_POWER].setImageLevel(
					getBatteryLevel(rfWukongState.battary));
			if (rfWukongState.isCharging()) {
				((PowerMode) mDispPanelModes[PANEL_MODE_POWER]).setText(
						getString(R.string.charging));
			} else {
				((PowerMode) mDispPanelModes[PANEL_MODE_POWER]).setText(
						getBatteryDesp(rfWukongState.battary));
			}
		}

		mDispPanelModes[PANEL_MODE_FAN].setPanelModeEnable(
				rfWukongState.wind_direct == 0 && rfWukongState.isPowerOn());
		mDispPanelModes[PANEL_MODE_SPEED].setImageLevel(
				getModeSpeedLevel(rfWukongState.wind));
		mDispPanelModes[PANEL_MODE_SPEED].setPanelModeEnable(rfWukongState.isPowerOn());
	}

	private void showGotoMatchPageDialog() {
		final CustomSlidDialog customSlidDialog = CustomSlidDialog
				.msgDialog(this);
		customSlidDialog.setTitle(getString(R.string.pop_kind_remind));
		customSlidDialog.setMsg(getString(R.string.v3_board_unmatch_dialog_msg));
		customSlidDialog.setNegativeButton(getString(R.string.common_cancle),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customSlidDialog.dismiss();
					}
				});
		customSlidDialog.setPositiveButton(getString(R.string.common_ok),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoRFWukongMatchPage();
				customSlidDialog.dismiss();
			}
		});
		customSlidDialog.show();
	}

	/**
	 * On info changes, reload and repaint happen only when refresh is enabled and state was found,
	 * while status checks run on every such event. A not-matched report opens the match page only
	 * on a single-device page, and only once, because isEventToMatchPage stays set afterwards.
	 */
	@Override
	protected void CallbackHandler(int msgID, int handle, int err) {
		switch (msgID) {
		case CLib.UE_INFO_MODIFY: {
			if (isRefreshEnable() && initOrRefreshDevData()) {
				Log.Activity.d("UI refresh:Info modify event come, and refresh ui");
				refreshUI();
			}
			checkStatus(msgID, handle, dev);
			checkPageStatus();
		}
		break;
		case CLib.SAE_AIR_CTRL_FAILED: {
			AlertToast.showAlertCenter(getBaseContext(),
					getString(R.string.v3_board_control_unsuccessfully));
		}
		break;
		case CLib.SAE_CTRL_LED_FAILED: {
			AlertToast.showAlertCenter(getBaseContext(),
					getString(R.string.v3_board_control_unsuccessfully));
		}
		break;
		case CLib.SAE_AIR_CTRL_NOT_MATCH: {
			if (mGroupHandles == null && !isEventToMatchPage) {
				gotoRFWukongMatchPage();
				AlertToast.showAlertCenter(getBaseContext(),
						getString(R.string.v3_board_unmatch));
				isEventToMatchPage = true;
			}
		}
		break;
		default:
		break;
		}
	}

	@Override
	protected GridItemData buildGridData(int idx) {
		return new MyGridViewData(idx);
	}

	@Override
	protected boolean enableAdjustTempMode(byte mode) {
		return true;
	}

	/**
	 * The panel defines six keys, 0 to 5; higher indices get no view.
	 */
	@Override
	protected View getGridChildView(int index) {
		if (index >= 6) {
			return null;
		} else {
			return super.getGridChildView(index);
		}
	}

	/**
	 * Builds the three-slot strip; the battery slot stays null when the device type has no battery
	 * support.
	 */
	@Override
	protected DispPanelMode[] getModeChild() {		
		mDispPanelModes = new DispPanelMode[PANEL_MODE_LENGTH];
		if (rfWuKongDev.isSupportBattery()) {			
			PowerMode powerMode = buildPowerMode();
			powerMode.setImageResource(R.drawable.level_list_battery_status);
			powerMode.setImageLevel(100);
			powerMode.setText("100%");
			mDispPanelModes[PANEL_MODE_POWER] = powerMode;
		}

		ImageViewMode imgMode = buildImageViewMode();
		imgMode.setImageResource(R.drawable.tcm_mode_fan_ic);
		mDispPanelModes[PANEL_MODE_FAN] = imgMode;

		ImageViewMode speedMode = buildImageViewMode();
		speedMode.setImageResource(R.drawable.level_list_wukong_mode_speed);
		speedMode.setImageLevel(0);
		mDispPanelModes[PANEL_MODE_SPEED] = speedMode;
		return mDispPanelModes;
	}

	/**
	 * Device mode to color row: 0 auto, 1 cold, 2 humidity, 3 wind, 4 hot; any other value falls
	 * back to cold.
	 */
	@Override
	protected int getModeColorsIdx(int mode) {
		int colorIdx = COLOR_IDX_COLD;

		switch (mode) {
		case 0x02:
			colorIdx = COLOR_IDX_HUM;
			break;
		case 0x04:
			colorIdx = COLOR_IDX_HOT;
			break;
		case 0x00:
			colorIdx = COLOR_IDX_AUTO;
			break;
		case 0x03:
			colorIdx = COLOR_IDX_WIND;
			break;
		case 0x01:
		default:
			colorIdx = COLOR_IDX_COLD;
		}

		return colorIdx;
	}	
	
	@Override
	protected int getTmcTemp() {		
		// 温度超出16-30范围时按16显示
		return (rfWukongState.temp >= 16
				&& rfWukongState.temp <= 30) ?
				(int) rfWukongState.temp :
					16;
	}	

	/**
	 * Clicks are dropped when AppTimerManager.clickInTime(300) reports true. Otherwise a missing
	 * or offline slave, or missing state, shows the offline toast; an invalid IR id on a
	 * single-device page shows the match prompt; in all other cases a sound plays and the key
	 * index is dispatched. The power key plays sound 3 when switching on and sound 2 when
	 * switching off.
	 */
	@Override
	protected void gridItemClick(int index) {
		if (AppTimerManager.clickInTime(300)) {
			return;
		}
		if (slave == null || slave.status != 2
				|| rfWukongState == null) {
			AlertToast.showAlertCenter(getBaseContext(),
					getString(R.string.sys_dev_offline));
		} else if (rfWukongState.isIrIdInvalid() && mGroupHandles == null) {
			showGotoMatchPageDialog();
		} else {
			// 播放声音
			if (index == 1) {
				if (!rfWukongState.isPowerOn()) {
					soundUtls.playSound(3);
				} else {
					soundUtls.playSound(2);
				}
			} else {
				soundUtls.playSound(1);
			}
			// 处理按键事件
			switch (index) {
			case 0: {
				onClickTimerOnOff();
			}
			break;
			case 1: {
				onClickPower();
			}
			break;
			case 2: {
				onClickWindTo();
			}
			break;
			case 3: {
				onClickTimer();
			}
			break;
			case 4: {
				onClickMode();
			}
			break;
			case 5: {
				onClickSpeed();
			}
			break;
			default: {
				onClickCustomKey(index);
			}
			}
		}
	}

	/**
	 * The device-type object is resolved once and then cached. When the slave lookup fails, or the
	 * slave has no private data, the fields keep their earlier values, so the result can be true
	 * from an earlier load.
	 */
	@Override
	protected boolean initOrRefreshDevData() {
		Log.Activity.d("UI refresh:Refresh page dev data");

		Slave temSlave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (temSlave != null) {
			slave = temSlave;
			if (rfWuKongDev == null) {
				rfWuKongDev = (RFWuKongDev) ShareData.getDevTypeCallback()
						.getDevTypeClass(temSlave.dev_type, temSlave.ext_type);
			}
			dev = temSlave.dev_info;
			RfWukongInfo rwInfo = (RfWukongInfo) temSlave.rfdev.dev_priv_data;
			if (rwInfo != null) {
				rfWukongState = rwInfo.stat;
				// 对模式对应参数内容进行刷新，以便自定义的参数内容生效
				if (rfWuKongDev != null && rfWukongState != null) {
					rfWuKongDev.resetModeValue(rfWukongState);
				}
			}
		}
		return rfWukongState != null;
	}
	
	@Override
	protected boolean isNeedShowHumidity() {
		return true;
	}

	@Override
	protected boolean isNeedShowWheel() {
		return true;
	}

	/**
	 * With no group title this is a single-device page titled with the slave's name, and it gets a
	 * more menu only when showTitle is set; a group page shows the group title. The slave must
	 * already be loaded at this point.
	 */
	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitle(slave.getObjName());
			if (showTitle) {
				initMoreMenu();
			}
		} else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
		setGridViewScrollEnable(true);
		setPanelAnimColors(mColors);
		postShowMatchDialog();
	}

	/**
	 * Requires both slave and rfWukongState to be loaded; the adapter refresh makes the grid items
	 * reread power state.
	 */
	@Override
	protected void refreshUI() {
		refreshAttr(rfWukongState.room_humi, rfWukongState.room_temp);
		refreshCurTemp(rfWukongState.isPowerOn());
		refreshTimer(rfWukongState.isPowerOn(), slave.shortcuts_onoff);
		refreshCurMode(rfWukongState.isPowerOn(), rfWukongState.mode);
		refreshExtraMode();
		mMyGridViewAdapter.notifyDataSetChanged();
	}

	/**
	 * For a single device the library return value is passed back; on a group page each handle is
	 * sent the command and 0 is returned.
	 */
	@Override
	protected int sendShortCutPowerCommd(boolean onoff, boolean timer_set, int timer) {
		int ret = 0;
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			ret = CLib.ClRfCommSetShortcutOnoff(handle, onoff, timer_set, timer);
		} else {
			for (int groupHandle : mGroupHandles) {
				CLib.ClRfCommSetShortcutOnoff(groupHandle, onoff, timer_set, timer);
			}
		}
		return ret;
	}

	@Override
	protected boolean sendWheelChangeValue(int wheelValue) {
		// The wheel value is narrowed to a byte and sent to this handle, or to every handle on a
		// group page.
		rfWukongState.temp = (byte) wheelValue;
		if (MyUtils.isArrayEmpty(mGroupHandles)) {
			rfWukongState.ctrlTemp(handle);
		} else {
			rfWukongState.ctrlTemp(mGroupHandles);
		}
		userClickSendCmdEvent();
		// The center text uses getTmcTemp, so a wheel value of 25 shows 25, while an out-of-range
		// value shows 16; while the unit is off the text is left as it is.
		if (rfWukongState.isPowerOn()) {
			setDispContentTxt(MyUtils.getDisplayTemp(this, getTmcTemp()) + "",
					5);
		}
		return true;
	}

	/**
	 * Binds one grid slot to its icon and enabled state, reading rfWukongState on every call so
	 * that notifyDataSetChanged picks up changes.
	 */
	private class MyGridViewData implements GridItemData {
		int idx;
		public MyGridViewData(int idx) {
			this.idx = idx;
		}

		@Override
		public int getColor() {
			return isEnabled() ? mDispPanelBackgroudColor : mGridItemUnabledColor;
		}

		@Override
		public Object getContent() {
			switch (idx) {
			case 0: {
				// While powered on, the shortcut key shows the timed-off icon; otherwise it shows
				// the timed-on icon.
				return rfWukongState.isPowerOn() ?
						R.drawable.tcm_ctrl_timer_off : R.drawable.tcm_ctrl_timer_on;
			}
			case 1: {
				return R.drawable.tcm_ctrl_power;
			}
			case 2: {
				return R.drawable.tcm_ctrl_fan;
			}
			case 3: {
				return R.drawable.tcm_ctrl_timer;
			}
			case 4: {
				return R.drawable.tcm_ctrl_mode;
			}
			case 5: {
				return R.drawable.tcm_ctrl_speed;
			}
			default:
				return "Unkown";
			}
		}

		@Override
		public boolean isEnabled() {
			// The shortcut key depends on slave support, power and timer are always enabled, and
			// the remaining keys are enabled only while the unit is on.
			if (idx == 0) {
				return slave.is_support_public_shortcuts_onoff;
			} else if (idx == 3 || idx == 1) {
				return true;
			} else {
				return rfWukongState.isPowerOn();
			}
		}
	}
}
