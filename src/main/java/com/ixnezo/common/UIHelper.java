/*
 * Static helpers that open the app's screens and a few selection dialogs. Each show method writes
 * a device handle or other values into Intent extras under string keys and starts a target
 * activity, so those keys must match what the target activity reads. Many overloads only build a
 * Bundle and pass it to a Bundle-taking variant. The dialog helpers build StripDialog or
 * CustomSlidDialog menus; their click handlers pick the action by comparing the item text with
 * string resources, and some start pages for a result using the request-code constants below. The
 * only shared state is those constants.
 */
package com.ixnezo.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StepNumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.AirPlugCurveNewActivity;
import com.galmevo.airplug.AirPlugForCarActivity;
import com.galmevo.airplug.AirPlugForCarMsgActivity;
import com.galmevo.airplug.AirPlugRankActivity;
import com.galmevo.airplug.AirPlugRcEditActivity;
import com.galmevo.airplug.AirPlugRcMatchActivity;
import com.galmevo.airplug.AirPlugShareActivity;
import com.galmevo.airplug.AirPlugSmartThermostatActivity;
import com.galmevo.airplug.AirPlugTabActivity;
import com.galmevo.airplug.AirPlugTemperSetActivity;
import com.galmevo.airplug.AirplugElecTimeSetActivity;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.DeviceWifiChangeActivity;
import com.galmevo.airplug.NewScanDevActivity;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.STBPanelActivity;
import com.galmevo.airplug.ScanAddDevAvtivity;
import com.galmevo.airplug.SmartOnOrSleepActivity;
import com.galmevo.airplug.SmartSocketConfigerTwoActivity;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.airplug.WebPageActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.WujiaListTabActivity;
import com.galmevo.common.CommSmartThermostatActivity;
import com.galmevo.common.CommTemperSetActivity;
import com.galmevo.eplug.DevInfoActivity;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.qlny.EplugQLSetDetailActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.label.CommDevListActivity;
import com.galmevo.linkage.label.LabelCreateOrEditActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.pdc.jcx.PdcJCXExceptions;
import com.galmevo.rf.RFAddGroup;
import com.galmevo.rf.RFAddGroupActivity;
import com.galmevo.rf.RFGWTabActivity;
import com.galmevo.rf.RFSelectActivity;
import com.galmevo.rf.dianwei.LightSmartSwitchActivity;
import com.galmevo.rf.freedompaster.FDPMatchEncodeActivity;
import com.galmevo.rf.freedompaster.FDPOnoffAdjustActivity;
import com.galmevo.rf.freedompaster.FDPOnoffAdjustNextStepActivity;
import com.galmevo.rf.freedompaster.FDPOrientationActivity;
import com.galmevo.rf.heating.HeatingValveTabActivity;
import com.galmevo.rf.induction.InductionTabActivity;
import com.galmevo.rf.light.RFLightControlActivity;
import com.galmevo.rf.light.RFLightSingleCModeActivity;
import com.galmevo.rf.light.RFLightStripRgbActivity;
import com.galmevo.rf.light.RFLightTabActivity;
import com.galmevo.rf.light.RFLightTestPage;
import com.galmevo.rf.lock.DoorLockTabActivity;
import com.galmevo.rf.lock.youtai.YtLockTabActivity;
import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.galmevo.rf.sfswitch.SFSwitchCtrlPanelActivity;
import com.galmevo.rf.temphum.TemperHumControlActivity;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so callers use the class as a set of helper functions and never need an
 * instance.
 */
public class UIHelper {
	/**
	 * Callback for the two alert-time wheel dialogs. It fires only when the user confirms, not on
	 * cancel, and it receives the value rebuilt from the wheel index as (index + 1) * step.
	 */
	public interface OnTimeSelectedListener {
		void onTimeSelected(int timeSelected);
	}
	/**
	 * Opens the splash screen as a new task that stays out of recents, then asks
	 * ActivityManagement to finish its tracked activities. The start comes first, so a screen is
	 * already on its way before the current ones close.
	 */
	public static void showSplashPage(Context context){
	    Intent intent = new Intent();
	    intent.setClass(context, SplashActivity.class);
	    // setFlags replaces any flags already on the intent rather than adding to them.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	    context.startActivity(intent);
	    ActivityManagement.getInstance().finishAllActivity();
	}
	
	/**
	 * General launcher that works from any Context. The bundle is copied into the intent's extras,
	 * and the target class reads them by the same keys.
	 */
	public static void showPage(Context context, Class<?> cls, Bundle param){
		Intent intent = new Intent();

        intent.setClass(context, cls);
        intent.putExtras(param);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application or a service. Without it the start fails, so the flag is
        // added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
	}
	
	/**
	 * Variant whose flag value replaces all intent flags and adds nothing on its own. A caller
	 * passing a non-Activity context must include FLAG_ACTIVITY_NEW_TASK in flag itself.
	 */
	public static void showPage(Context context, Class<?> cls, Bundle param, int flag) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		intent.setFlags(flag);
		intent.putExtras(param);
		context.startActivity(intent);
	}
	
	/**
	 * Resolves the target by fully qualified class name at run time. If the name does not resolve,
	 * the stack trace is printed, no activity starts, and the caller gets no error back.
	 */
	public static void showPage(Activity cur_activity, String cls, Bundle param){
		try {
			Class<?> cls_act = Class.forName(cls);
			Intent intent = new Intent(cur_activity , cls_act);
			intent.putExtras(param);
			cur_activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

    /**
     * Opens the label editor only while the community still has room for another label. The
     * current count comes from the label list without the default entry, and a null list counts as
     * zero. For example, with a maximum of 10 and 10 existing labels, curSz >= maxCnt holds, so a
     * tip toast is shown instead.
     */
    public static void showCreateLabelPage(Activity activity) {
        ArrayList<LnkgLabelExport> labels = LinkageManager.getInstance().getCurCommunityLabelsNoDef();
        int curSz = (null == labels) ? 0 : labels.size();
        int maxCnt = LinkageManager.getInstance().getLabelMax();
        if (curSz >= maxCnt) {
            AlertToast.showAlert(activity, activity.getString(R.string.label_over_max_tip));
        } else {
            // 跳转到标签编辑界面
            Intent intent = new Intent(activity, LabelCreateOrEditActivity.class);
            // The editor reads these two int extras, type 1 and from 255, to decide its mode. Keep
            // the values in step with what LabelCreateOrEditActivity expects.
            intent.putExtra("type", 1);
            intent.putExtra("from", 255);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the community device list in a fixed read-only setup: model 3 and is_edit false. The
     * serial-number list goes through as an extra. A null activity makes the call a no-op.
     */
    public static void showCommDevListPage(Activity activity, String title, ArrayList<Long> devSns) {
        if (activity != null) {
            Intent intent = new Intent(activity, CommDevListActivity.class);
            intent.putExtra("model", 3);
            intent.putExtra("devSns", devSns);
            intent.putExtra("title", title);
            intent.putExtra("is_edit", false);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds a DevInfo for an RF slave from its Obj and reuses the ordinary device info page.
     * is_slave is set so that page receives is_rf_slave true. rfObj and its dev_info must be
     * non-null, since their fields are read directly.
     */
    public static void showSlaveInfoPage(Activity activity, @NonNull Obj rfObj) {
        DevInfo devInfo = new DevInfo();
        devInfo.is_slave = true;
        devInfo.sn = rfObj.sn;
        devInfo.handle = rfObj.handle;
        // An empty or null name falls back to the serial number as decimal text. For example, an
        // object with no name and sn 12345 gets the nickname "12345".
        devInfo.nickname = TextUtils.isEmpty(rfObj.name) ? String.valueOf(rfObj.sn) : rfObj.name;
        devInfo.sub_type = rfObj.dev_info.sub_type;
        showEPlugDevInfoPage(activity, devInfo);
    }

	/**
	 * Temperature-curve page for a caller-chosen CommTemperSetActivity subclass. Only the user
	 * handle is passed, under key handle.
	 */
	public static void showTemperCurve(Activity cur_activity, int userHandle, Class<? extends CommTemperSetActivity> cls){
		Intent intent = new Intent(cur_activity, cls);
		intent.putExtra("handle", userHandle);
		cur_activity.startActivity(intent);
	}
	
	/**
	 * Convenience overload that takes the display name, handle, serial and sub-type from the
	 * DevInfo. The name comes from getShowNickorName() rather than the raw nickname field.
	 */
	public static void showDeviceInfoActivity(Activity activity , DevInfo info, boolean showAllInfo) {
		showDeviceInfoActivity(activity, showAllInfo, info.getShowNickorName(), info.handle, info.sn, info.sub_type);
	}
	
	/**
	 * Writes the slave_name, slave_handle, slave_sn and slave_type keys that DevInfoActivity
	 * reads, plus showAllInfo. showEPlugDevInfoPage uses the same first four keys but sends
	 * isAirPlug and is_rf_slave instead of showAllInfo.
	 */
	public static void showDeviceInfoActivity(Activity activity ,boolean showAllInfo, @NonNull String name, int handle, long sn, int sub_type){
		Intent intent = new Intent(activity , DevInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("slave_name", name);
		bundle.putInt("slave_handle", handle);
		bundle.putLong("slave_sn", sn);
		bundle.putInt("slave_type", sub_type);
		bundle .putBoolean("showAllInfo",showAllInfo);
		
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * Wraps the handle in a Bundle and forwards to the Bundle overload, which opens the built-in
	 * thermostat activity.
	 */
	public static void showSmartThermostat(Context context, int handle){
		Bundle param = new Bundle();
		param.putInt("handle", handle);
		UIHelper.showSmartThermostat(context, param);		
	}
	
	/**
	 * Takes a prepared Bundle, so a caller can add extras beyond the handle. It starts the
	 * activity directly from the given context.
	 */
	public static void showSmartThermostat(Context context, Bundle param){
		Intent intent = new Intent();
		intent.setClass(context, AirPlugSmartThermostatActivity.class); 
		intent.putExtras(param);
		context.startActivity(intent);
	}

	/**
	 * Same handle-only launch as the int overload, but the target is any
	 * CommSmartThermostatActivity subclass the caller chooses.
	 */
	public static void showSmartThermostat(Context context, Class<? extends CommSmartThermostatActivity> cls, int handle) {
		Bundle param = new Bundle();
		param.putInt("handle", handle);
		Intent intent = new Intent(context, cls);
		intent.putExtras(param);
		context.startActivity(intent);
	}
	
	/*跳转到设备的wifi重置页面*/
	public static void showResetDevWifiPage(Activity activity, int handle){
		// Opens the Wi-Fi change page for the device handle. The extra is written before setClass;
		// the order does not matter for an explicit intent.
		Intent intent = new Intent();
		intent.putExtra("handle", handle);
		intent.setClass(activity, DeviceWifiChangeActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Fixed-target version of showTemperCurve that always opens AirPlugTemperSetActivity.
	 */
	public static void showTemperCurve(Activity cur_activity, int userHandle){
		Intent intent = new Intent(cur_activity, AirPlugTemperSetActivity.class);
		intent.putExtra("handle", userHandle);
		cur_activity.startActivity(intent);
	}
	
	/**
	 * Opens the air-plug tab page with whatever extras the caller put in param.
	 */
	public static void showAirPlugControlPage(Activity cur_activity, Bundle param){
		Intent intent = new Intent();
		intent.setClass(cur_activity, AirPlugTabActivity.class); 
		intent.putExtras(param);
		cur_activity.startActivity(intent);
	}
	
	public static void showAirPlugControlPage(Activity cur_activity, int handle, boolean isFromList){
		Bundle param = new Bundle();
		param.putInt("handle", handle);
		param.putBoolean("is_from_list", true);//不论isFromList取值，始终按从列表进入处理
		UIHelper.showAirPlugControlPage(cur_activity, param);
	}

	/**
	 * Opens the electricity time-setting page. setting_action is passed through unchanged, and the
	 * target decides what each value means.
	 */
	public static void showAirPlugElecTimeSetPage(Activity cur_activity, int handle, int setting_action){
		Bundle param = new Bundle();
		param.putInt("handle", handle);
		param.putInt("setting_action", setting_action);
		Intent intent = new Intent(cur_activity, AirplugElecTimeSetActivity.class);
		intent.putExtras(param);
		cur_activity.startActivity(intent);
	}

	/**
	 * Unlike showAirPlugControlPage, this passes isFromList through as given.
	 */
	public static void showEPlugControlPage(Activity cur_activity, int handle, boolean isFromList){
		Bundle param = new Bundle();
		Intent intent = new Intent(cur_activity, EPlugContralActivity.class);
		param.putInt("handle", handle);
		param.putBoolean("is_from_list", isFromList);
		intent.putExtras(param);
		cur_activity.startActivity(intent);
	}

	/**
	 * Opens the about page in its per-device mode. is_v3_list is always set to true here.
	 */
	public static void showEPlugDevAboutPage(Activity cur_activity, int handle) {
		Intent intent = new Intent();
		intent.putExtra("handle", handle);
		intent.putExtra("is_v3_list", true);
		intent.setClass(cur_activity, AppAboutActivity.class);
		cur_activity.startActivity(intent);
	}
	
	public static void showEPlugModInfo(Activity cur_activity, int handle, boolean isFromList) {
		Bundle param = new Bundle();
		Intent intent = new Intent(cur_activity, EplugModInfoActivity.class);
		param.putInt("handle", handle);
		param.putBoolean("is_from_list", isFromList);
		intent.putExtras(param);
		cur_activity.startActivity(intent);
	}

	/**
	 * The alarm/exception page is opened with show_title true, so it shows its own title bar when
	 * started this way.
	 */
	public static void showEPlugOemAlarmDetailPage(Activity cur_activity, int handle) {
		Bundle param = new Bundle();
		Intent intent = new Intent(cur_activity, PdcJCXExceptions.class);
		param.putInt("handle", handle);
		param.putBoolean("show_title", true);
		intent.putExtras(param);
		cur_activity.startActivity(intent);
	}

	/**
	 * setType passes through as set_type, and the detail page chooses which setting to show from
	 * it.
	 */
	public static void showEPlugOemSetDetailPage(Activity cur_activity, int handle, int setType) {
		Bundle param = new Bundle();
		Intent intent = new Intent(cur_activity, EplugQLSetDetailActivity.class);
		param.putInt("handle", handle);
		param.putInt("set_type", setType);
		intent.putExtras(param);
		cur_activity.startActivity(intent);
	}

	/**
	 * Opens the timer list for a device with only the handle. Compare showTimerPage and
	 * showRFTimerPage, which also set the shared-list flags.
	 */
	public static void showEPlugTimerListPage(Activity cur_activity, int handle) {
		Bundle param = new Bundle();
		Intent intent = new Intent(cur_activity, SmartSocketTimerListActivity.class);
		param.putInt("handle", handle);
		intent.putExtras(param);
		cur_activity.startActivity(intent);
	}

	/**
	 * Builds the Bundle DevInfoActivity expects and starts it through the Context-based showPage.
	 * isAirPlug is false for every caller of this method, and is_rf_slave copies dev.is_slave.
	 */
	public static void showEPlugDevInfoPage(Activity cur_activity, DevInfo dev) {
		Bundle param = new Bundle();
		param.putInt("slave_handle", dev.handle);
		param.putLong("slave_sn", dev.sn);
		param.putString("slave_name", dev.getShowNickorName());
		param.putInt("slave_type", dev.sub_type);
		param.putBoolean("isAirPlug", false);
		param.putBoolean("is_rf_slave", dev.is_slave);
		UIHelper.showPage(cur_activity, DevInfoActivity.class, param);
	}
	
	/**
	 * Handle-only overload that forwards to the Bundle variant of the set-top-box panel.
	 */
	public static void showSTBPanel(Context context, int handle){
		Bundle param = new Bundle();
		param.putInt("handle", handle);
		UIHelper.showSTBPanel(context, param);
	}
	
	public static void showSTBPanel(Context context, Bundle param){
		Intent intent = new Intent();
		intent.setClass(context, STBPanelActivity.class);
		intent.putExtras(param);
		context.startActivity(intent);
	}
	
	/**
	 * Opens the curve page for a device, passing only the handle.
	 */
	public static void showAirplugCurve(Activity cur_activity, int handle) {
		Intent intent = new Intent(cur_activity, AirPlugCurveNewActivity.class);
		intent.putExtra("handle", handle);
		cur_activity.startActivity(intent);
	}

	public static void showAirplugRank(Activity cur_activity, int handle) {
		Intent intent = new Intent(cur_activity, AirPlugRankActivity.class);
		intent.putExtra("handle", handle);
		cur_activity.startActivity(intent);
	}

	/**
	 * rankType passes through as rank_type so the share page knows which ranking it is sharing.
	 */
	public static void showAirplugShare(Activity cur_activity, int handle, int rankType) {
		Intent intent = new Intent(cur_activity, AirPlugShareActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("rank_type", rankType);
		cur_activity.startActivity(intent);
	}
	
	/**
	 * Handle-only overload for the car air-plug page; it forwards to the Bundle variant.
	 */
	public static void showAirPlugForCar(Context context, int handle){
		Bundle param = new Bundle();
		param.putInt("handle", handle);
		UIHelper.showAirPlugForCar(context, param);
	}
	
	public static void showAirPlugForCar(Context context, Bundle param){
		Intent intent = new Intent();
		intent.setClass(context, AirPlugForCarActivity.class); 
		intent.putExtras(param);
		context.startActivity(intent);
	}
	
	/**
	 * Handle-only overload for the car message page; it forwards to the Bundle variant.
	 */
	public static void showAirPlugForCarMsg(Context context, int handle){
		Bundle param = new Bundle();
		param.putInt("handle", handle);
		UIHelper.showAirPlugForCarMsg(context, param);
	}
	
	public static void showAirPlugForCarMsg(Context context, Bundle param){
		Intent intent = new Intent();
		intent.setClass(context, AirPlugForCarMsgActivity.class);
		intent.putExtras(param);
		context.startActivity(intent);
	}
	
	/**
	 * Returns to the device-list home and finishes the other tracked activities. A null context
	 * returns at once without finishing anything.
	 */
	public static void showWujiaListPage(Context context, int handle, boolean isAddLinkageModules){
		if (context == null) {
			return;
		}
		// When linkage is supported and the caller is not adding linkage modules, the linkage tab
		// page replaces the list page and the handle is not passed. That path goes through
		// showPage, which adds NEW_TASK for non-Activity contexts.
		if(Config.getInstance(CLibApplication.getAppContext()).is_support_linkage && !isAddLinkageModules){

			UIHelper.showPage(context, LinkageTabActivity.class,new Bundle());
		}else{
			Intent intent = new Intent();
			Bundle param = new Bundle();
			// Group support selects the tabbed list; otherwise the plain list opens. Both receive
			// the handle.
			if(Config.getInstance(context).is_support_group){
				intent.setClass(context, WujiaListTabActivity.class); 
			}else{
				intent.setClass(context, WujiaListActivity.class); 
			}
			param.putInt("handle", handle);
			intent.putExtras(param);
			// Same rule as in showPage: a non-Activity context needs a new task to start an
			// activity.
			if(!(context instanceof Activity)){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
		// This runs after either start call, so the home screen is already requested before the
		// previous screens are closed.
		ActivityManagement.getInstance().finishAllActivity();
	}
	
	/**
	 * Opens the RF gateway tab page with the caller's extras.
	 */
	public static void showRFGWDControlPage(Activity cur_activity, Bundle param){
		
		Intent intent = new Intent();
		intent.setClass(cur_activity, RFGWTabActivity.class); 
		intent.putExtras(param);
		cur_activity.startActivity(intent);
	}
	
	/**跳转到调光页面*/
	public static void showRFLightPage(Activity cur_activity, int handle, int remote_control_id, byte key_id, int lamp_type, String title, int page_style){
		Intent intent;
		// Picks the light page from page_style. 16 selects the smart-switch page. Any odd value
		// selects the tab page. 32 and 64 select the single-mode and strip-RGB pages, and any
		// other value selects the plain control page with ShowTitle. For example, 17 is odd and
		// opens the tab page, while 48 matches nothing and opens the control page. The odd check
		// cannot catch 16, 32 or 64, since those are even.
		if(page_style == 16){
			intent = new Intent(cur_activity, LightSmartSwitchActivity.class); 
		}else if((page_style & 1) == 1){
			intent = new Intent(cur_activity, RFLightTabActivity.class); 
		}else if(page_style == 32){
			intent = new Intent(cur_activity, RFLightSingleCModeActivity.class); 
		}else if(page_style == 64){
			intent = new Intent(cur_activity, RFLightStripRgbActivity.class); 
		}
		else{
			intent = new Intent(cur_activity, RFLightControlActivity.class); 
			intent.putExtra("ShowTitle", true);
		}
		intent.putExtra("handle",handle);
		intent.putExtra("remote_control_id", remote_control_id);
		// key_id is a byte parameter, so it is stored as a byte extra and the receiver must read
		// it as a byte.
		intent.putExtra("key_id", key_id);
		intent.putExtra("lamp_type", lamp_type);
		// The title extra is left out when the title is null or empty, so the receiver falls back
		// to its own default title.
		if(!TextUtils.isEmpty(title))
			intent.putExtra("title", title);
		// The key is spelled light_page_stytle; the receiving activities read it by that exact
		// string.
		intent.putExtra("light_page_stytle", page_style);
		cur_activity.startActivity(intent);
	}

	/**
	 * 跳转到遥控分组页面
	 */
	public static void showRFLightGroupPage(Activity cur_activity, int handle, int id, int page_style){
		// Same page choice as showRFLightPage. Checking 32 before the odd test changes nothing,
		// because 32 is even. Remote id and key id are fixed at 0, and group_id identifies the
		// group instead.
		Intent intent;
		if(page_style == 16){
			intent = new Intent(cur_activity, LightSmartSwitchActivity.class);
		}else if(page_style == 32){
			intent = new Intent(cur_activity, RFLightSingleCModeActivity.class);
		}else if((page_style & 1) == 1){
			intent = new Intent(cur_activity, RFLightTabActivity.class);
		}else if(page_style == 64){
			intent = new Intent(cur_activity, RFLightStripRgbActivity.class);
		}
		else{
			intent = new Intent(cur_activity, RFLightControlActivity.class);
			intent.putExtra("ShowTitle", true);
		}
		intent.putExtra("handle",handle);
		intent.putExtra("remote_control_id", 0);
		intent.putExtra("key_id", 0);
		intent.putExtra("light_page_stytle", page_style);
		intent.putExtra("group_id", id);
		cur_activity.startActivity(intent);
	}

	/**
	 * Opens the light test page with the same extras as showRFLightPage, but always with ShowTitle
	 * and no page choice.
	 */
	public static void showRFLightTestPage(Activity activity, int handle, int remote_control_id, byte key_id, int lamp_type, String title, int page_style){
		Intent intent;
		intent = new Intent(activity, RFLightTestPage.class);
		intent.putExtra("ShowTitle", true);
		intent.putExtra("handle",handle);
		intent.putExtra("remote_control_id", remote_control_id);
		intent.putExtra("key_id", key_id);
		intent.putExtra("lamp_type", lamp_type);
		if(!TextUtils.isEmpty(title))
			intent.putExtra("title", title);
		intent.putExtra("light_page_stytle", page_style);
		activity.startActivity(intent);
	}

	/**
	 * Looks up the device by handle and opens its light page using its stored lamp type and page
	 * type. The lookup uses activity.isPhoneUser to choose the user context.
	 */
	public static void showRFLightPage(BaseActivity activity, int handle){
		Obj obj = UserManager.getObjByHandle(handle, activity.isPhoneUser);
		// Only a Slave whose RF private data is an RFLightState can be shown. Every other case,
		// including a missing object, ends in an error log and no page opens.
		if(obj != null && obj instanceof Slave){
			Slave slave = (Slave)obj;
			if(slave.rfdev.dev_priv_data != null && slave.rfdev.dev_priv_data instanceof RFLightState){
			RFLightState rf_priv = (RFLightState) slave.rfdev.dev_priv_data;
			// State that reports itself invalid aborts the launch, so the light page never opens
			// with unusable data.
			if(rf_priv.isDataInvalid()){
				Log.Activity.e("rf light type = 0, "+handle);
				return;
			}
			
			// Remote id 0, key id 0 and a null title are passed, so no title extra is set and the
			// page uses its default title.
			showRFLightPage(activity, handle, 0, (byte) 0, rf_priv.lamp_type, null, rf_priv.getPageType());
			}
			else{
				Log.Activity.e("connot find RFLightState by handle, "+handle);
			}
		}
		else{
			Log.Activity.e("connot find RFLightState by handle, "+handle);
		}
	}

	/**
	 * Opens the RF device selection page for a gateway handle. showEditGroupPage sends here when
	 * more than one RF device is available.
	 */
	public static void showRFSelectPage(Activity activity, int handle){
		Intent intent = new Intent();
		intent.setClass(activity, RFSelectActivity.class); 
		Bundle param = new Bundle();
		param.putInt("handle", handle);
		intent.putExtras(param);
		activity.startActivity(intent);
	}
	
	/**
	 * Passes the RFAddGroup object as a single extra, rfAddGroup, which the add-group activity
	 * reads back.
	 */
	public static void showAddGroupPage(Activity activity, RFAddGroup addGroup){
		Intent intent = new Intent();
		intent.setClass(activity, RFAddGroupActivity.class); 
		intent.putExtra("rfAddGroup", addGroup);
		activity.startActivity(intent);
	}
	
	/**
	 * Chooses how to start group editing from the number of RF devices. Handle 0 means all RF
	 * devices known to UserManager; any other handle means the devices under that gateway. More
	 * than one device opens the selection page. Exactly one opens the add-group page for that
	 * device with byte 0. None shows a toast.
	 */
	public static void showEditGroupPage(Activity activity, int curGwHandle ){
		int count = 0;
		
		if(curGwHandle == 0){
			count = UserManager.sharedUserManager().getAllRFDevInfo().size();
		}else{
			count = CLib.getAllRFDevInfo(curGwHandle).size();
		}
		
		if(count > 1){
			showRFSelectPage(activity, curGwHandle);
		}else if(count == 1){
			
			RFAddGroup addGroup = null;
			if(curGwHandle == 0){
				// With exactly one entry, index 0 is that device. The list element is cast to
				// DevInfo, so the list must hold DevInfo objects.
				DevInfo devInfo = (DevInfo) UserManager.sharedUserManager().getAllRFDevInfo().get(0);
				addGroup = new RFAddGroup(devInfo.handle, (byte)0);
			}else{
				DevInfo devInfo = (DevInfo) CLib.getAllRFDevInfo(curGwHandle).get(0);
				addGroup = new RFAddGroup(devInfo.handle, (byte)0);
			}
			showAddGroupPage(activity, addGroup);
		}else{
			AlertToast.showAlert(activity, activity.getString(R.string.no_rfgw_type_dev));
		}
	}
	
	/**
	 * Request codes for startActivityForResult from showAddDevDialog. The two scan-based flows
	 * also put them in the scanType extra, so both the scanner page and the caller's
	 * onActivityResult can tell the flows apart. The three values must stay distinct.
	 */
	public static final int REQEUST_CODE_SCAN_ADD_DEV = 10086;
	public static final int REQEUST_CODE_SCAN_ADD_SHAREGROUP = 10087;
    public static final int REQEUST_CODE_SCAN_QR = 10088;

	/**
	 * Shows the add-device menu and starts the flow the user picks. Items are matched by their
	 * displayed text in the handler below, so every label added to the list needs a matching
	 * branch there, and two labels with the same text would both run the first matching branch.
	 */
	public static void showAddDevDialog(final Activity activity, final int userHandle) {

		StripDialog dialog = new StripDialog(activity);
		List<String> list = new ArrayList<String>();
		// The new-device entry is always the first item, whatever the configuration.
		list.add(activity.getString(R.string.add_new_air));
		// 乌家系列产品
		if (Config.getInstance(activity).isWujia()) {
			if (Config.getInstance(activity).is_support_scan_invite) {
				list.add(activity.getString(R.string.add_scan_qr_code));
			} else if (Config.getInstance(activity).is_support_linkage) {
				if (MyUtils.isApkDebugable(activity)) {//只有调试版本才会显示插电加设备
					list.add(activity.getString(R.string.add_pluged_air));
				}
				list.add(activity.getString(R.string.scan_qr_code));
			} else {
				list.add(activity.getString(R.string.add_pluged_air));
			}
		} else {
			// Other builds: with linkage, an expo build offers only the QR share item, while other
			// builds add the plugged-in item in debug builds followed by QR share. Without
			// linkage, only the plugged-in item is added.
			if (Config.getInstance(activity).is_support_linkage) {
			    if (Config.getInstance().is_huton_expo) {
			        list.add(activity.getString(R.string.linage_qrshare_addto));
                } else {
                    if (MyUtils.isApkDebugable(activity)) {
                        list.add(activity.getString(R.string.add_pluged_air));
                    }

                    list.add(activity.getString(R.string.linage_qrshare_addto));
                }

			} else {
				list.add(activity.getString(R.string.add_pluged_air));
			}

		}
		
		// The list is turned into an array in insertion order, and that order is the order shown
		// in the dialog.
		dialog.setItems(list.toArray(new String[list.size()]));
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String itemText, int position) {
				// Each branch dismisses the dialog before starting the next screen.
				if (itemText.equals(activity.getString(R.string.add_new_air))) {
					dialog.dismiss();
					// 若有S3配置过的网关，跳转到选择界面
					    if (Config.getInstance(activity).is_support_linkage && DevUtils.hasNewS3GwDev()) {
					    	Bundle param = new Bundle();
							param.putInt("handle", userHandle);
							UIHelper.showPage(activity, NewScanDevActivity.class,param);
                        } else {
                            UIHelper.showSmartConfigPage(activity, userHandle);
                        }

				} else if (itemText.equals(activity.getString(R.string.add_pluged_air))) {
					dialog.dismiss();
					Intent intent = new Intent(activity, PhoneAddDeviceActivity.class);
					Bundle param = new Bundle();
					param.putInt("handle", userHandle);
					param.putBoolean("isAddAir", true);
					intent.putExtras(param);
					activity.startActivity(intent);
				} else if (itemText.equals(activity.getString(R.string.add_scan_qr_code))) {
					dialog.dismiss();
					Intent intent = new Intent(activity, ScanAddDevAvtivity.class);
					activity.startActivityForResult(intent, REQEUST_CODE_SCAN_ADD_DEV);
				}else if (itemText.equals(activity.getString(R.string.linage_qrshare_addto))) {
				    dialog.dismiss();
				    // Joining a shared group needs both the community server and a network
				    // connection. If either is missing, a toast appears and the scanner is never
				    // opened.
				    boolean hasServer = LinkageManager.getInstance().isCommunityOnline();
				    boolean hasNet = SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED;
				    if (!hasServer || !hasNet) {
				        // The toast uses the application context rather than the activity.
				        AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.linage_scanqr_nolink_server));
				        return;
                    }
                    Intent intent = new Intent(activity, ScanAddDevAvtivity.class);
                    Bundle bundle = new Bundle();
                    // scanType tells the scanner which flow it serves. The same code is used as
                    // the request code so the result can be routed.
                    bundle.putInt("scanType", REQEUST_CODE_SCAN_ADD_SHAREGROUP);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, REQEUST_CODE_SCAN_ADD_SHAREGROUP);
                }
				else if (itemText.equals(activity.getString(R.string.scan_qr_code))) {
					dialog.dismiss();
					Intent intent = new Intent(activity, ScanAddDevAvtivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("scanType", REQEUST_CODE_SCAN_QR);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, REQEUST_CODE_SCAN_QR);
                }
			}
		});
		dialog.show();
	}

	/**
	 * bundle may be null here; the page then starts with no extras.
	 */
	public static void showFDPEncodeMatchPage(Activity activity, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(activity, FDPMatchEncodeActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}

	/**
	 * Opens the in-app web page. The url and title go under namespaced keys that WebPageActivity
	 * reads, and the title is left out when null.
	 */
	public static void showWebViewPage(Context context, String url, String title) {
		Intent intent = new Intent(context, WebPageActivity.class);
		intent.putExtra("com.galmevo.activity.WebPageActivity.url", url);
        if (null != title) {
            intent.putExtra("com.galmevo.activity.WebPageActivity.title", title);
        }
		context.startActivity(intent);
	}

	/**
	 * Spanish uses a fixed address. Any other language builds the address from the configured
	 * privacy_policy_url template.
	 */
	public static void showPrivacyPolicyPage(BaseActivity activity) {
		String url;
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ES)) {
			url = "http://app.vendor.example/app_license/license.php?lang=es";
		} else {
			String curLanguage = LanguageManager.getInstance().getCurLanguage();
			// The template's LANGUAGE placeholder becomes the current language code. OLD and NEW
			// become string resources. String.replace is literal and replaces every occurrence,
			// and it runs in this order, so a NEW inside the inserted OLD text would be replaced
			// as well.
			url = Config.getInstance(CLibApplication.getAppContext()).privacy_policy_url.replace("LANGUAGE", curLanguage)
					.replace("OLD", activity.getString(R.string.privacy_policy_old_location))
					.replace("NEW", activity.getString(R.string.privacy_policy_new_location));
		}
		showWebViewPage(activity, url, activity.getString(R.string.privacy_policy));
	}

	/**
	 * Wheel dialog in the default style with a blue title. positiveClickListner is called without
	 * a null check, so callers must pass one.
	 */
	public static void showDefualtDialog(final BaseActivity baseActivity,
			CustomSlidDialog.WheelViewDialogAttach attach,
			final View.OnClickListener positiveClickListner, String title) {
		final CustomSlidDialog customSlidDialog = CustomSlidDialog.wheelDialog(baseActivity, attach);
		customSlidDialog.setTitle(title);
		customSlidDialog.setTitleTextColor(baseActivity.getResources().getColor(R.color.main_blue));

		customSlidDialog.setPositiveButton(baseActivity.getString(R.string.common_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				customSlidDialog.dismiss();
				// The dialog is dismissed first, so the listener runs with it already closed and
				// may open another dialog.
				positiveClickListner.onClick(v);
			}
		});
		customSlidDialog.setNegativeButton(baseActivity.getString(R.string.common_cancle), new OnClickListener() {
			@Override
			public void onClick(View v) {
				customSlidDialog.dismiss();
			}
		});
		customSlidDialog.show();
	}

	/**
	 * 智能配置二代
	 */
	public static void showSmartConfigPage(Activity activity, int userHandles) {
		// A null activity makes this a no-op. The handle goes under user_handle, not handle, which
		// is what the configuration page reads.
		if (activity != null) {
			Intent intent = new Intent(activity,
					SmartSocketConfigerTwoActivity.class);
			intent.putExtra("user_handle", userHandles);
			activity.startActivity(intent);
		}
	}

	/**
	 * 显示倒计时定时器设置页面
	 */
	public static void showPeriodTimerEditPage(Activity baseActivity,
			int add_handle, int timer_id, boolean isRFSlave , boolean iscomTimer) {

		// Default form: a null class means the edit page falls back to PeriodTimerEditActivity.
		showPeriodTimerEditPage(baseActivity, add_handle, timer_id, isRFSlave, iscomTimer, null);
	}

	public static void showCommPeriodTimerEditPage(Activity baseActivity,
			int add_handle, int timer_id, Class<?> cls) {
		// Shared-timer form: isRFSlave is false, the com.timer.list.comm flag is true, and the
		// caller chooses the edit activity.
		showPeriodTimerEditPage(baseActivity, add_handle, timer_id, false, true, cls);
	}

	/**
	 * Shows an on / off / period menu and opens a timer editor for the chosen kind. The editor is
	 * started for a result with request code 255, so the caller's onActivityResult gets the
	 * outcome.
	 */
	public static void showPeriodTimerEditPage(final Activity baseActivity,
			final int add_handle,final int timer_id, final boolean isRFSlave , final boolean iscomTimer, final Class<?> cls) {

		StripDialog dialog = new StripDialog(baseActivity);
		dialog.setItems(new String[] {
				baseActivity.getString(R.string.appli_oper_timer_on),
				baseActivity.getString(R.string.appli_oper_timer_off),
				baseActivity.getString(R.string.appli_aper_timer_period) },
				new int[] { baseActivity.getResources().getColor(R.color.strip_text),
						baseActivity.getResources().getColor(R.color.strip_text),
						baseActivity.getResources().getColor(R.color.strip_text) });
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String itemText,
					int position) {
				dialog.dismiss();
				
				// style stays 0 and selected stays false when the text matches none of the three
				// items. The editor is still started in that case.
				int id = 0;
				boolean selected = false;
				// Kinds map to style values: on is 1, off is 2, period is 3.
				if (itemText.equals(baseActivity.getString(R.string.appli_oper_timer_on))) {
					id = 1;
					selected = true;
				} else if (itemText.equals(baseActivity.getString(R.string.appli_oper_timer_off))) {
					id = 2;
					selected = true;
				} else if (itemText.equals(baseActivity.getString(R.string.appli_aper_timer_period))) {
					id = 3;
					selected = true;
				}

				// When the menu comes from the timer list page, that page is told whether a kind
				// was picked.
				if(baseActivity instanceof SmartSocketTimerListActivity){
					((SmartSocketTimerListActivity)baseActivity).setAddClicked(selected);
				}
				

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("handle", add_handle);
				bundle.putInt("id", timer_id);
				bundle.putInt("style", id);
				// rfSlave and com.timer.list.comm tell the editor which timer source to use.
				bundle.putBoolean("rfSlave", isRFSlave);
				bundle.putBoolean("com.timer.list.comm", iscomTimer);//公共函数取定时列表

				intent.putExtras(bundle);
				// A caller-supplied editor class takes priority; otherwise PeriodTimerEditActivity
				// is used.
				if (cls != null) {
					intent.setClass(baseActivity, cls);
				} else {
					intent.setClass(baseActivity, PeriodTimerEditActivity.class);
				}

				baseActivity.startActivityForResult(intent, 255);
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示倒计时定时器设置页面
	 */
	public static void showHeatingTimerEditPage(final Activity baseActivity,
			final int add_handle, final int timer_id, final Class<?> cls) {
		
		// Same menu as showPeriodTimerEditPage but for heating timers. Off does not get its own
		// style value here; it reuses style 1 with isOff set.
		StripDialog dialog = new StripDialog(baseActivity);
		dialog.setItems(new String[] {
				baseActivity.getString(R.string.appli_oper_timer_on),
				baseActivity.getString(R.string.appli_oper_timer_off),
				baseActivity.getString(R.string.appli_aper_timer_period) },
				new int[] { baseActivity.getResources().getColor(R.color.strip_text),
						baseActivity.getResources().getColor(R.color.strip_text),
						baseActivity.getResources().getColor(R.color.strip_text) });
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String itemText,
					int position) {
				dialog.dismiss();
				
				int id = 0;
				boolean isOff = false;
				boolean selected = false;
				if (itemText.equals(baseActivity.getString(R.string.appli_oper_timer_on))) {
					id = 1;
					selected = true;
				} else if (itemText.equals(baseActivity.getString(R.string.appli_oper_timer_off))) {
					// Off is sent as style 1 plus isOff true, while the other timer menus send off
					// as style 2. The receiving editor has to read isOff to tell on from off.
					id = 1;
					isOff = true;
					selected = true;
				} else if (itemText.equals(baseActivity.getString(R.string.appli_aper_timer_period))) {
					id = 3;
					selected = true;
				}
				
				if(baseActivity instanceof SmartSocketTimerListActivity){
					((SmartSocketTimerListActivity)baseActivity).setAddClicked(selected);
				}
				
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("handle", add_handle);
				bundle.putInt("id", timer_id);
				bundle.putInt("style", id);
				// This editor gets isOff but not the rfSlave or com.timer.list.comm flags the
				// general version sends.
				bundle.putBoolean("isOff", isOff);
				
				intent.putExtras(bundle);
				if (cls != null) {
					intent.setClass(baseActivity, cls);
				} else {
					intent.setClass(baseActivity, PeriodTimerEditActivity.class);
				}
				
				// Started for a result with 255, the same as the general timer menu.
				baseActivity.startActivityForResult(intent, 255);
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示倒计时定时器设置页面
	 */
	public static void showPeriodTimerEditPage(final Activity baseActivity,
			final TimerApi timerApi, final int add_handle, final int timer_id) {

		// A null timerApi does nothing. Period timers first show the on / off / period menu. Other
		// timers go straight to the editor with style 0. In both cases the TimerApi starts the
		// page itself.
		if (timerApi != null) {
			// 需要显示定时类型选择列表
			if (timerApi.isPeriodTimer()) {
				StripDialog dialog = new StripDialog(baseActivity);
				dialog.setItems(new String[] {
						baseActivity.getString(R.string.appli_oper_timer_on),
						baseActivity.getString(R.string.appli_oper_timer_off),
						baseActivity.getString(R.string.appli_aper_timer_period) },
						new int[] { baseActivity.getResources().getColor(R.color.strip_text),
								baseActivity.getResources().getColor(R.color.strip_text),
								baseActivity.getResources().getColor(R.color.strip_text) });
				dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
					@Override
					public void onItemClick(StripDialog dialog, String itemText,
							int position) {
						dialog.dismiss();
						
						int id = 0;
						boolean selected = false;
						if (itemText.equals(baseActivity.getString(R.string.appli_oper_timer_on))) {
							id = 1;
							selected = true;
						} else if (itemText.equals(baseActivity.getString(R.string.appli_oper_timer_off))) {
							id = 2;
							selected = true;
						} else if (itemText.equals(baseActivity.getString(R.string.appli_aper_timer_period))) {
							id = 3;
							selected = true;
						}
						
						if(baseActivity instanceof SmartSocketTimerListActivity){
							((SmartSocketTimerListActivity)baseActivity).setAddClicked(selected);
						}
						
						// The chosen style, 1, 2 or 3, is passed to the TimerApi instead of being
						// put into an intent here.
						timerApi.gotoTimerEditPage(baseActivity, add_handle, timer_id, id);
					}
				});
				dialog.show();
			} else {
				// 非周期定时器，不需要显示定时类型选择列表
				timerApi.gotoTimerEditPage(baseActivity, add_handle, timer_id, 0);
			}
		}
	}
	
	 @SuppressLint("InflateParams")
	 public static void showUpgradeGuideDialog(Activity activity) {
		 // Inflated with no parent, because the view becomes the dialog's content and the dialog
		 // supplies its own container.
		 final View localView1 = LayoutInflater.from(activity).inflate(
				 R.layout.pop_tips_upgrade_guide, null, false);
		 final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(activity);
		 // The dialog height is five rows of 56 dp each, converted to pixels for the current
		 // screen.
		 clDialog.setDialogRealHeight(5 * (int) ScreenUtil.dp2px(activity, 56));
		 clDialog.setTitle(activity.getString(R.string.smart_config_mode_change));
		 clDialog.setContentView(localView1);
		 // The layout's OK button only closes the dialog; there is no other action.
		 localView1.findViewById(R.id.btn_upgrade_guide_ok).setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View paramAnonymousView) {
				 clDialog.dismiss();
			 }
		 });
		 clDialog.show();
	 }
	
	/**
	 * This launcher and the ones below for heating valves, door locks, other locks, induction and
	 * temperature/humidity all pass the caller's Bundle unchanged. The caller supplies the handle
	 * and any other keys.
	 */
	public static void showMagneticControlPage(Activity paramActivity,
			Bundle paramBundle) {
		Intent localIntent = new Intent();
		localIntent.setClass(paramActivity, MagneticTabActivity.class);
		localIntent.putExtras(paramBundle);
		paramActivity.startActivity(localIntent);
	}
	
	/**
	 * Opens the switch control panel, passing only the handle.
	 */
	public static void showDHXSwitchControlPage(Activity paramActivity, int handle) {
		Intent it = new Intent(paramActivity,
				SFSwitchCtrlPanelActivity.class);
		it.putExtra("handle", handle);
		paramActivity.startActivity(it);
	}

	public static void showHeatingControlPage(Activity paramActivity,
											  Bundle paramBundle) {
		Intent localIntent = new Intent();
		localIntent.setClass(paramActivity, HeatingValveTabActivity.class);
		localIntent.putExtras(paramBundle);
		paramActivity.startActivity(localIntent);
	}
	
	public static void showGatelockControlPage(Activity paramActivity,
			Bundle paramBundle) {
		Intent localIntent = new Intent();
		localIntent.setClass(paramActivity, DoorLockTabActivity.class);
		localIntent.putExtras(paramBundle);
		paramActivity.startActivity(localIntent);
	}

	public static void showYtlockControlPage(Activity paramActivity,
			Bundle paramBundle) {
		Intent localIntent = new Intent();
		localIntent.setClass(paramActivity, YtLockTabActivity.class);
		localIntent.putExtras(paramBundle);
		paramActivity.startActivity(localIntent);
	}
	
	public static void showInductionControlPage(Activity paramActivity,
			Bundle paramBundle) {
		Intent localIntent = new Intent();
		localIntent.setClass(paramActivity, InductionTabActivity.class);
		localIntent.putExtras(paramBundle);
		paramActivity.startActivity(localIntent);
	}

	public static void showTemperHumControlPage(Activity paramActivity,
			Bundle paramBundle) {
		Intent localIntent = new Intent();
		localIntent.setClass(paramActivity, TemperHumControlActivity.class);
		localIntent.putExtras(paramBundle);
		paramActivity.startActivity(localIntent);
	}
	
	/**
	 * Opens the timer list for an RF device. It sets both isCommRFTimer and com.timer.list.comm;
	 * showTimerPage sets only the second.
	 */
	public static void showRFTimerPage(Activity paramActivity,
			int paramInt) {
		Intent localIntent = new Intent(paramActivity,
				SmartSocketTimerListActivity.class);
		Bundle localBundle = new Bundle();
		localBundle.putInt("handle", paramInt);
		localBundle.putBoolean("isCommRFTimer", true);//公共函数取定时列表
		localBundle.putBoolean("com.timer.list.comm", true);//公共函数取定时列表
		localIntent.putExtras(localBundle);
		paramActivity.startActivity(localIntent);
	}

	/**
	 * Non-RF shared timer list: it sets com.timer.list.comm and leaves isCommRFTimer unset.
	 */
	public static void showTimerPage(Activity paramActivity,
			int paramInt) {
		Intent localIntent = new Intent(paramActivity,
				SmartSocketTimerListActivity.class);
		Bundle localBundle = new Bundle();
		localBundle.putInt("handle", paramInt);
		localBundle.putBoolean("com.timer.list.comm", true);//公共函数取定时列表
		localIntent.putExtras(localBundle);
		paramActivity.startActivity(localIntent);
	}

	/**
	 * isShowHistory becomes is_show_history, and the sensor tab page uses it to decide which view
	 * to show.
	 */
	public static void showRFWaterSensorPage(Activity paramActivity, int handle, boolean isShowHistory) {
		Intent it = new Intent(paramActivity, WaterSensorTab.class);
		it.putExtra("is_show_history", isShowHistory);
		it.putExtra("handle", handle);
		paramActivity.startActivity(it);
	}

	/**
	 * This adjustment step is started for a result with request code 1, so the caller's
	 * onActivityResult learns when the next step finishes. The orientation and start steps below
	 * are plain starts.
	 */
	public static void showRFWukongNextAdjustActivity(Activity paramActivity, int handle) {
		Intent it = new Intent(paramActivity, FDPOnoffAdjustNextStepActivity.class);
		it.putExtra("handle", handle);
		paramActivity.startActivityForResult(it, 1);
	}

	public static void showRFWukongOrientAdjustActivity(Activity paramActivity, int handle) {
		Intent it = new Intent(paramActivity, FDPOrientationActivity.class);
		it.putExtra("handle", handle);
		paramActivity.startActivity(it);
	}

	public static void showRFWukongStartAdjustActivity(Activity paramActivity, int handle) {
		Intent it = new Intent(paramActivity, FDPOnoffAdjustActivity.class);
		it.putExtra("handle", handle);
		paramActivity.startActivity(it);
	}
	
	/**
	 * The type extra is set to the value of paramBoolean; both branches write the same key.
	 */
	public static void showSmartOnOrSleepActivity(Activity paramActivity,
			boolean paramBoolean) {
		Bundle localBundle = new Bundle();
		Intent localIntent = new Intent();
		if (paramBoolean) {
			localBundle.putBoolean("type", true);
		} else {
			localBundle.putBoolean("type", false);
		}
		localIntent.putExtras(localBundle);
		
		localIntent.setClass(paramActivity, SmartOnOrSleepActivity.class);
		paramActivity.startActivity(localIntent);
	}
	
	/**
	 * The first byte becomes panel_type and the second becomes rc_id, so the argument order is the
	 * reverse of the order the keys are written in.
	 */
	public static void showRcEditPage(Activity paramActivity,
			byte paramByte1,byte paramByte2, int handle) {
		Bundle localBundle = new Bundle();
		localBundle.putByte("rc_id", paramByte2);
		localBundle.putByte("panel_type", paramByte1);
		localBundle.putInt("handle", handle);
		showRcEditPage(paramActivity, localBundle);

	}
	
	/**
	 * Opens the remote-control edit page with the caller's extras.
	 */
	public static void showRcEditPage(Activity paramActivity,
			Bundle paramBundle) {
		Intent localIntent = new Intent();
		localIntent.putExtras(paramBundle);
		localIntent.setClass(paramActivity, AirPlugRcEditActivity.class);
		paramActivity.startActivity(localIntent);
	}
	
	/**
	 * Same argument mapping as showRcEditPage: paramByte1 goes to panel_type and paramByte2 goes
	 * to rc_id.
	 */
	public static void showRcMatchPage(Activity paramActivity,
			byte paramByte1, byte paramByte2,int handle) {
		Bundle localBundle = new Bundle();
		localBundle.putByte("rc_id", paramByte2);
		localBundle.putByte("panel_type", paramByte1);
		localBundle.putInt("handle", handle);
		showRcMatchPage(paramActivity, localBundle);

	}
	
	/**
	 * Opens the remote-control match page with the caller's extras.
	 */
	public static void showRcMatchPage(Activity paramActivity,
			Bundle paramBundle) {
		Intent localIntent = new Intent();
		localIntent.putExtras(paramBundle);
		localIntent.setClass(paramActivity, AirPlugRcMatchActivity.class);
		paramActivity.startActivity(localIntent);
	}

	/**
	 * set_type chooses which system setting the page shows for the device handle.
	 */
	public static void showSystemSettingPage(Activity activity, int handle, int set_type) {
        Intent it = new Intent(activity, SystemSettingsActivity.class);
        it.putExtra("set_type", set_type);
        it.putExtra("handle", handle);
        activity.startActivity(it);
	}
	
	/**
	 * Same behaviour as showDefualtDialog, but styled for timer editing with coloured title, line
	 * and button settings. positiveClickListner must be non-null because it is called without a
	 * check.
	 */
	public static void showWheelDialog(BaseActivity baseActivity,
									   CustomSlidDialog.WheelViewDialogAttach attach, final View.OnClickListener positiveClickListner, String title) {
		final CustomSlidDialog customSlidDialog = CustomSlidDialog
				.wheelDialog(baseActivity, attach);
		customSlidDialog.setTitle(title);
		customSlidDialog.setTitleBackgroundColor(baseActivity.getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		customSlidDialog.setTitleTextColor(baseActivity.getResources() .getColor(R.color.white));
		customSlidDialog.setTitleLineColor(baseActivity.getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		customSlidDialog.setPositiveButtonTextColor(baseActivity.getResources().getColor(R.color.timer_edit_wheel_dialog_ok_text));
		// The button background setters take a colour resource id directly, while the text and
		// line colour setters get colours already resolved through getResources().
		customSlidDialog.setPositiveButtonBg(R.color.timer_edit_wheel_dialog_ok_bg);
		customSlidDialog.setButtonTopLineColor(baseActivity.getResources().getColor(R.color.dark));
		customSlidDialog
				.setPositiveButton(
						baseActivity.getString(R.string.common_ok),
						new OnClickListener() {
					@Override
					public void onClick(View v) {
						customSlidDialog.dismiss();
						// The dialog is dismissed before the caller's listener runs, as in
						// showDefualtDialog.
						positiveClickListner.onClick(v);
					}
				});
		
		customSlidDialog.setNegativeButtonTextColor(baseActivity.getResources().getColor(R.color.timer_edit_wheel_dialog_cancel_text));
		customSlidDialog.setNegativeButtonBg(R.color.timer_list_item_normal);
		customSlidDialog.setNegativeButton(
						baseActivity.getString(R.string.common_cancle),
						new OnClickListener() {
					@Override
					public void onClick(View v) {
						customSlidDialog.dismiss();
					}
				});
		customSlidDialog.show();
	}

	/**
	 * Wheel dialog for the SOS push period, in steps of 10 from 10 to 60. The wheel index and the
	 * value convert as index = value / 10 - 1 and value = (index + 1) * 10.
	 */
	public static void showSosAlertTimerSelectDialog(BaseActivity activity, int defaultTimerVal, final OnTimeSelectedListener timeSelectedListener) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(activity, null);
		final Resources resources = activity.getResources();
		String dialogTitle = resources.getString(R.string.sos_alarm_push_period);


		// Five wheel rows are visible. Only the first wheel is used, and it does not wrap around.
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(new StepNumericWheelAdapter(10, 60, 10, "%d"));
		attach.wheel1.setLabel("  " + activity.getString(R.string.ele_units_second));
		// Values outside 10 to 60 reset to 10, which keeps the computed index in range.
		if (defaultTimerVal < 10 || defaultTimerVal > 60) {
			defaultTimerVal = 10;
		}
		// Integer division rounds down to a step. For example, 35 gives 35 / 10 - 1 = 2, which the
		// confirm handler turns back into (2 + 1) * 10 = 30.
		defaultTimerVal = defaultTimerVal / 10 - 1;
		attach.wheel1.setCurrentItem(defaultTimerVal);
		attach.setBackgroundColor(resources.getColor(R.color.white));
		// 设置滚轮控件左右两边的空白部分的尺寸
		attach.setFillFull(activity);

		final CustomSlidDialog customSlidDialog = CustomSlidDialog.wheelDialog(activity, attach);
		customSlidDialog.setTitle(dialogTitle);
		customSlidDialog.setTitleBackgroundColor(resources.getColor(R.color.lock_alert_time_setting_title_bg));
		customSlidDialog.setTitleTextColor(resources.getColor(R.color.lock_alert_time_setting_title));
		customSlidDialog.setTitleLineColor(resources.getColor(R.color.lock_alert_time_setting_title_line));
		customSlidDialog.setPositiveButtonTextColor(resources.getColor(R.color.lock_alert_time_setting_n_btn_txt));
		customSlidDialog.setButtonTopLineColor(resources.getColor(R.color.lock_alert_time_setting_title_line));
		customSlidDialog.setPositiveButton(resources.getString(R.string.common_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				customSlidDialog.dismiss();
				// The selected index is converted back to the step value. Index 0 reports 10 and
				// index 5 reports 60.
				int cTime = ((attach.wheel1.getCurrentItems() + 1) * 10);
				// A null listener is allowed; the dialog then just closes.
				if(timeSelectedListener != null){
					timeSelectedListener.onTimeSelected(cTime);
				}
			}
		});
		customSlidDialog.setNegativeButtonTextColor(resources.getColor(R.color.lock_alert_time_setting_n_btn_txt));
		customSlidDialog.setNegativeButton(resources.getString(R.string.common_cancle),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						customSlidDialog.dismiss();
					}
				});
		customSlidDialog.show();
	}
	
	/**
	 * Same structure as the SOS dialog, but in steps of 5 from 5 to 60, with its own title and
	 * unit label.
	 */
	public static void showLockAlertTimerSelectDialog(BaseActivity activity, int defaultTimerVal, final OnTimeSelectedListener timeSelectedListener) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(activity, null);
		final Resources resources = activity.getResources();
		String dialogTitle = resources.getString(R.string.lock_alert_time_setting_title);

		
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(new StepNumericWheelAdapter(5, 60, 5, "%d"));
		attach.wheel1.setLabel("  " + activity.getString(R.string.lock_alert_time_label));
		// Values outside 5 to 60 reset to 5, so the index stays between 0 and 11.
		if (defaultTimerVal < 5 || defaultTimerVal > 60) {
			defaultTimerVal = 5;
		}
		// For example, 23 gives 23 / 5 - 1 = 3, which comes back as (3 + 1) * 5 = 20. A value
		// between steps rounds down to the step below.
		defaultTimerVal = defaultTimerVal / 5 - 1;
		attach.wheel1.setCurrentItem(defaultTimerVal);
		attach.setBackgroundColor(resources.getColor(R.color.white));
		// 设置滚轮控件左右两边的空白部分的尺寸
		attach.setFillFull(activity);
		
		final CustomSlidDialog customSlidDialog = CustomSlidDialog.wheelDialog(activity, attach);
		customSlidDialog.setTitle(dialogTitle);
		customSlidDialog.setTitleBackgroundColor(resources.getColor(R.color.lock_alert_time_setting_title_bg));
		customSlidDialog.setTitleTextColor(resources.getColor(R.color.lock_alert_time_setting_title));
		customSlidDialog.setTitleLineColor(resources.getColor(R.color.lock_alert_time_setting_title_line));
		customSlidDialog.setPositiveButtonTextColor(resources.getColor(R.color.lock_alert_time_setting_n_btn_txt));
		customSlidDialog.setButtonTopLineColor(resources.getColor(R.color.lock_alert_time_setting_title_line));
		customSlidDialog.setPositiveButton(resources.getString(R.string.common_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				customSlidDialog.dismiss();
				// Index 0 reports 5 and index 11 reports 60. The listener gets the value only if
				// it is non-null.
				int cTime = ((attach.wheel1.getCurrentItems() + 1) * 5);
				if(timeSelectedListener != null){
					timeSelectedListener.onTimeSelected(cTime);
				}
			}
		});
		customSlidDialog.setNegativeButtonTextColor(resources.getColor(R.color.lock_alert_time_setting_n_btn_txt));
		customSlidDialog.setNegativeButton(resources.getString(R.string.common_cancle),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						customSlidDialog.dismiss();
					}
				});
		customSlidDialog.show();
	}

}
