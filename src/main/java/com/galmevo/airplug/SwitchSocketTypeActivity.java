/*
 * Lets the user pick a panel type for an air-conditioner plug device (with screen, without screen,
 * or key learning) and then either go on to code matching or leave without matching. Device data
 * comes from the intent and refreshDevInfo(); a button tap sends the chosen type to the device
 * through setAirPlugCurType(), shows a progress dialog and starts a timeout. Later UE_INFO_MODIFY
 * callbacks call isResult(), which acts once the device reports the chosen type. It then either
 * broadcasts the type and closes, or opens the match page through startPageToMatch(). Code-match
 * callbacks and the loading popup shown in onResume() also share the dev field, which any refresh
 * may replace.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.AirPlugMatchCodeInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CodeMatchState;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

/*
 * 编辑设备名称和密码（适用空调伴侣插座），并可切换面板类型
 */
public class SwitchSocketTypeActivity extends BaseActivity{
	/**
	 * Time in milliseconds (10 s) that the loading popup from onResume() may stay up before
	 * TimeOutHandler refreshes the device and hides it.
	 */
	private static final int DEF_LOADING_TIME = 10 * 1000;
	/**
	 * Time in milliseconds (15 s) that setAirPlugCurType() waits for the device to confirm the new
	 * panel type before the delay runnable gives up.
	 */
	private static final int OUTTIME = 15 * 1000;

	private LinearLayout lilMatchCodesContainer;

	private View view_bg;
	private EditText etDevSn;
	private EditText etDevPwd;
	private EditText etDevPwdConfirm;
	private EditText etDevName;

	private Button btnCloudMatch;
	private Button btnOtherWayMatch;
	private Button btnDonotMatch;
	private Button mBtnOk;

	/**
	 * Starts from the intent extra and is replaced by dev.sn once initDataAndView() finds the
	 * device.
	 */
	private long dev_sn = 0;
	/**
	 * Set by startPageToMatch() and passed to the match page as "isCloudMatch".
	 */
	private boolean isObjecCloudMatch;

	private boolean isNewDev;
	/**
	 * Chosen by the button tapped: true goes on to the match page after the type is confirmed,
	 * false broadcasts the type and closes.
	 */
	private boolean isGotoMatch = true;
	/**
	 * Panel type selected in this screen: 0 means with screen, 1 without screen, 2 key learning,
	 * as set by setSwitchTypeView().
	 */
	private byte curPanType;
	/**
	 * True from the tap in setAirPlugCurType() until isResult() sees the device report curPanType;
	 * both isResult() and the timeout runnable check it.
	 */
	private boolean isClicked = false;
	private String nickName;
	private String password;
	private int dev_handle;
	private CustomProgressBarDialog cBarDialog;
	private Handler mhandler;
	// 获取码组的适配器
	private CodeListAdapter listAdapter;
	// 是否码库匹配成功
	private boolean isCodeMatchSuccess = false;
	// 面板类型
	private TextView txtvHasScreen;
	private TextView txtvNoScreen;
	private TextView txtScreenLearn;
	private ImageView imgScreenLearn;
	private ImageView imgScreenLearnConfirm;
	// 有液晶面板选择框
	private ImageView imgvTypeHasScreenIcon;
	private ImageView imgvTypeHasScreenConfirm;
	// 无液晶面板选择框
	private ImageView imgvTypeNoScreenIcon;
	private ImageView imgvTypeNoScreenConfirm;
	private int colorNoFoucus;

	private PopupWindow mPopLoading = null;
	private boolean shownLoading = false;

	/**
	 * Runs only for message 0, which onResume() posts DEF_LOADING_TIME after the loading popup
	 * appears and onPause() removes. It reloads the device, updates the password fields and closes
	 * the popup.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			refreshDevInfo();

			checkSupportPwd();

			dismissLoadingPop();

			return true;
		}
	});

	private CountDownTimer cdTimer;

	private DevInfo dev = null;

	@Override
	protected void CallbackHandler(int type, int id, int rs) {
		// Base handling runs first, then this screen reacts only to code-match results and device
		// info updates.
		super.CallbackHandler(type, id, rs);

		switch (type) {
		case CLib.SAE_CODE_MATCH_START_FAILED:
		case CLib.SAE_CODE_MATCH_STOP_FAILED:
		case CLib.SAE_CODE_MATCH_FAILED:
			isCodeMatchSuccess = false;
			// 码库匹配失败
			CodeMatchState state = CLib.ClGetCodeMatchState(dev_handle);
			dissmissProgressBar();
			SmartSocketMatchActivity.showMatchErrorMsg(getBaseContext(), state);
			break;
		case CLib.SAE_CODE_MATCH_OK:
			// 码库匹配成功
			isCodeMatchSuccess = true;
			refreshDevInfo();
			dissmissProgressBar();
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.match_success_title));
			break;
		// Every device push reloads dev, so the checks below always see the latest panel type and
		// code id.
		case CLib.UE_INFO_MODIFY: // 设备状态更新
			refreshDevInfo();

			if (isClicked) {
				isResult();
			}

			// After a successful match, the code list is rebuilt only when the device's current
			// code id differs from the adapter's. The flag is then cleared so later pushes do not
			// redraw the list again.
			if (isCodeMatchSuccess && dev != null && dev.airPlug != null && dev.airPlug.code_infos != null && listAdapter != null
					&& dev.airPlug.current_code_id != listAdapter.getCurrentCodeId()) {

				listAdapter.setData(dev.airPlug.code_infos, dev.airPlug.current_code_id);
				listAdapter.notifyDataSetChanged();
				isCodeMatchSuccess = false;
			}
			break;

		default:
			break;
		}
	}

	/*
	 * 检查设备是否支持修改密码
	 */
	private void checkSupportPwd() {
		// Password fields are shown only when the device can change its password and does not
		// support panel switching. With no device found, their visibility is left as it is.
		if (dev != null) {
			if (dev.isSupportChangePwd() && isSupportSwitchType() == false) {
				etDevPwd.setVisibility(View.VISIBLE);
				etDevPwdConfirm.setVisibility(View.VISIBLE);
			} else {
				etDevPwd.setVisibility(View.GONE);
				etDevPwdConfirm.setVisibility(View.GONE);
			}
		}

	}

	private void dismissLoadingPop() {
		// The popup is set to null after a dismiss, so the next showLoadingPop() builds a fresh
		// one.
		if (mPopLoading != null && mPopLoading.isShowing()) {
			try {
				mPopLoading.dismiss();
				mPopLoading = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void dissmissProgressBar() {
		if (cBarDialog != null) {
			cBarDialog.dismiss();
		}
	}

	/**
	 * Missing extras fall back to handle 0, panel type 0, not new and sn 0. Whether a device
	 * exists for that handle is checked later in initDataAndView().
	 */
	private void getExtraData() {
		Intent intent = getIntent();
		dev_handle = intent.getIntExtra("dev_handle", 0);
		curPanType = intent.getByteExtra("panType", (byte) 0);
		isNewDev = intent.getBooleanExtra("is_new_config_dev", false);
		dev_sn = intent.getLongExtra("dev_sn", 0);
		refreshDevInfo();
	}

	/**
	 * 获取内部实心圆形图层
	 * 
	 * @param color
	 *            图片颜色
	 * @return
	 */
	private GradientDrawable getGradientDrawable(int color) {
		// Builds a white filled oval with a one-density-pixel outline in the given color. For
		// example, at a density of 3.0 the stroke is 3 px wide.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.OVAL);
		gradientDrawable.setStroke((int) (1 * SystemInfo.getInstance().density), color);
		gradientDrawable.setColor(Color.WHITE);
		return gradientDrawable;
	}

	/**
	 * 进入匹配界面
	 */
	private void gotoMatchPage() {
		// Only the match mode, device handle and new-device flag are handed on; the panel type is
		// not passed to the match page.
		Intent intent = new Intent(SwitchSocketTypeActivity.this, SmartSocketMatchActivity.class);
		Bundle bunde = new Bundle();

		bunde.putBoolean("isCloudMatch", isObjecCloudMatch);
		bunde.putInt("dev_handle", dev_handle);
		bunde.putBoolean("is_new_config_dev", isNewDev);
		intent.putExtras(bunde);
		startActivity(intent);
	}

	private void hideSoftware() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each part of the focus chain is checked first, because with no focused view there is no
		// window token to hide the keyboard from.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && imm != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 初始化数据和UI
	 */
	private void initDataAndView() {
		setTitleVisibility(true);
		setTitle(getString(R.string.socket_edit));

		// isNoScreenType() is true for types 1 and 2 when switching is supported, so "don't match"
		// is offered only with screen type 0.
		if (isNoScreenType()) {
			// 没有液晶面板的，不支持不匹配功能
			btnDonotMatch.setVisibility(View.GONE);
		} else {
			btnDonotMatch.setVisibility(View.VISIBLE);
		}
		// 默认隐藏设备密码选择框
		etDevPwd.setVisibility(View.GONE);
		etDevPwdConfirm.setVisibility(View.GONE);

		// dev may still be null here when refreshDevInfo() in getExtraData() did not find the
		// device; that case is handled by the check below.
		if (dev != null && dev.isSupportChangePwd() == false) {
			// Devices that cannot change their password keep the fixed default text in the hidden
			// field.
			etDevPwd.setText("123456");
			etDevPwd.setVisibility(View.GONE);
			etDevPwdConfirm.setVisibility(View.GONE);
		}

		// The screen cannot work without air-plug data, so it closes with a parameter error. An
		// offline device also closes it, with its own message.
		if (dev == null || dev.airPlug == null) {
			AlertToast.showAlertCenter(this, getString(R.string.error_param));
			Log.CLib.e("SmartSocketEditInfoActivity---> devInfo==null");
			finish();
		} else {
			if (!dev.is_online) {
				AlertToast.showAlertCenter(this, this.getString(R.string.sys_dev_offline));
				this.finish();
				return;
			}

			dev_sn = dev.sn;
			lilMatchCodesContainer.setVisibility(View.GONE);
			// 显示设备名称
			setDevNicknameText(dev);
			// 显示设备sn
			setDevSnText(dev_sn);
			etDevPwd.setText("123456");

			if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
				etDevName.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
			}

			// Serial and name are shown read-only here, which overrides the text input type that
			// initSubView() set for the name.
			etDevSn.setInputType(InputType.TYPE_NULL);
			etDevSn.setEnabled(false);
			etDevName.setInputType(InputType.TYPE_NULL);
			etDevName.setEnabled(false);

			initEditInputType();
		}
	}

	/**
	 * 去掉设备名称中的换行符并收起键盘
	 */
	private void initEditInputType() {
		etDevName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Walks from the last character back to the first and deletes every newline,
				// hiding the keyboard each time. Going backwards keeps earlier indices valid after
				// a delete. For example, "a\nb" is checked at index 2 ('b'), then at 1 (newline,
				// removed), then at 0, which leaves "ab".
				int length = s.length();
				while (length > 0) {
					CharSequence last = s.subSequence(length - 1, length);
					if (last.toString().equals("\n")) {
						s.replace(length - 1, length, "");
						hideSoftware();
					}
					length--;
				}

			}
		});
	}

	/**
	 * 插座连接服务器状态
	 * 
	 * @return
	 */
	private boolean isConnectServer() {
		// Counts the plug as connected only when slave status exists and its online time is
		// nonzero.
		SlaveStatInfo stat = CLib.clLookupSlaveStatInfo(dev_handle);
		return stat != null && stat.onlinetime != 0;
	}

	/**
	 * 是否无液晶面板
	 * 
	 * @return
	 */
	private boolean isNoScreenType() {
		// True for panel types 1 and 2 but only when switching is supported; false with no device
		// data.
		return dev != null && dev.airPlug != null && dev.airPlug.is_support_switch_pan && curPanType != 0;
	}

	private void isResult() {
		// Leaves the result pending until the device reports the same panel type that was
		// requested. Devices without switching support never reach the code below.
		if (dev == null || dev.airPlug == null || dev.airPlug.is_support_switch_pan == false || curPanType != dev.airPlug.current_pan_type) {
			return;
		}

		// Clearing isClicked here stops later pushes and the timeout runnable from handling this
		// request a second time.
		isClicked = false;
		dissmissProgressBar();
		if (isNoScreenType() || !isGotoMatch) {// 无液晶面板或者点击不匹配，则直接退出
			// Other screens learn the new type through this broadcast before this one closes.
			Intent intent = new Intent("broadcast_whether_update_pan_type");
			intent.putExtra("panType", curPanType);
			sendBroadcast(intent);
			finish();
		} else {// 进入匹配页面
			clickBeginMatch();
		}
	}

	/**
	 * 是否支持切换面板
	 * 
	 * @return
	 */
	private boolean isSupportSwitchType() {
		return dev != null && dev.airPlug != null && dev.airPlug.is_support_switch_pan;
	}

	private void matchCodeChange(int id) {
		// Asks the plug to switch to code group id. The progress dialog stays until a
		// SAE_CODE_MATCH_* callback closes it.
		int ret = dev.airPlug.SaAirResetMatchCode(id);
		if (ret != CLib.RS_OK) {
			CLib.showRSErro(getBaseContext(), ret);
		} else {
			showProgressBar();
		}
	}

	private void prepareToMatchPage() {
		// Only a newly configured device has its password sent and user info saved before
		// matching. The match page opens in every case.
		if (isNewDev) {
			if (dev != null && dev.isSupportChangePwd()) {
				CLib.ClUserModifyPassword(dev_handle, password);
			}

			UserManager.sharedUserManager().saveAllUserInfo(this);
		}

		gotoMatchPage();
	}

	/**
	 * 刷新设备信息
	 */
	private void refreshDevInfo() {
		// Phone users look the device up directly by handle. Otherwise the device is the master
		// device of the user found by the handle, with LAN info attached by serial. If no user is
		// found, dev keeps its old value.
		if (isPhoneUser) {
			dev = CLib.DevLookup(dev_handle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(dev_handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
				if (dev != null) {
					dev.la_info = DevUtils.getLanDevInfo(dev.sn);
					Log.Activity.d("dev.sn:"+dev.sn);
					if(dev.la_info != null) {
						Log.Activity.d("dev.la_info.is_valid:"+dev.la_info.is_valid);
						Log.Activity.d("dev.la_info.is_la_new:"+dev.la_info.is_la_new);
					} else {
						Log.Activity.w("dev.la_info null");
					}
					if(dev.com_udp_info != null) {
						Log.Activity.d("dev.com_udp_info.has_recv_flag_pkt:"+dev.com_udp_info.has_recv_flag_pkt);
						Log.Activity.d("dev.com_udp_info.is_support_la:"+dev.com_udp_info.is_support_la);
					} else {
						Log.Activity.w("dev.com_udp_info null");
					}
				}
			}
		}
	}

	/**
	 * 设置插座面板类型
	 * 
	 * @param is_match
	 *            是否要跳转到匹配界面（否则直接退出）
	 */
	private void setAirPlugCurType(boolean is_match) {
		// The progress dialog opens before the request is sent, and the 15 s timeout is reset, so
		// repeated taps keep only one pending timeout.
		showProgressBar();
		isGotoMatch = is_match;
		isClicked = true;
		if (dev != null && dev.airPlug != null) {
			int ret = dev.airPlug.AcSetPanelType(curPanType);
			// The return code is only logged; success is judged later from the reported panel type
			// in isResult().
			Log.Activity.d("设置面板类型 ret=" + ret + "curPanType" + curPanType);
		}
		mhandler.removeCallbacks(delay);
		mhandler.postDelayed(delay, OUTTIME);
	}

	/**
	 * 点击类型切换，或者启动activity时根据锁定类型刷新管理按钮文字变化。
	 */
	private void setCloudMatchBtnTxt() {
		// Without a screen (types 1 and 2) the main button leads to key learning and "don't match"
		// is hidden; type 0 shows cloud analysis and allows skipping.
		if (isNoScreenType()) {
			btnCloudMatch.setText(getString(R.string.airplug_learn_key_to_control_page));
			btnDonotMatch.setVisibility(View.GONE);
		} else {
			btnDonotMatch.setVisibility(View.VISIBLE);
			btnCloudMatch.setText(R.string.cloud_analysis);
		}
	}

	private void setDevNicknameText(DevInfo dev) {
		nickName = getString(R.string.smart_socket_default_name);
		// A null or empty device nickname falls back to the default plug name string.
		if (dev != null && dev.nickname != null && !dev.nickname.equals("")) {
			nickName = dev.nickname;
		}
		etDevName.setText(nickName);
	}

	private void setDevSnText(long dev_sn) {
		String sn = MyUtils.formatSnShow(dev_sn);
		// If the formatter gives null or an empty string, a fixed placeholder is shown instead.
		if (sn == null || sn.equals("")) {
			sn = "unknown device";
		}
		etDevSn.setText(sn);
	}

	private void setNicknameAndPwdInputType(boolean is_can_input) {
		int type = is_can_input ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL;
		etDevName.setInputType(type);
		etDevPwd.setInputType(type);
	}

	/**
	 * 设置面板切换UI
	 * 
	 * @param type
	 *            面板类型
	 */
	private void setSwitchTypeView(byte type) {
		// Every option is first drawn in the unfocused color with its check mark hidden, then only
		// the one matching type is highlighted. A type other than 0, 1 or 2 leaves all three
		// unselected. This uses views that initSubView() binds only when switching is supported.
		curPanType = type;
		int hightColor = main_color;
		int hideColor = colorNoFoucus;

		txtScreenLearn.setTextColor(hideColor);
		imgScreenLearn.setColorFilter(hideColor);
		imgScreenLearnConfirm.setColorFilter(hideColor);

		txtvHasScreen.setTextColor(hideColor);
		imgvTypeHasScreenConfirm.setColorFilter(hideColor);
		imgvTypeHasScreenIcon.setColorFilter(hideColor);

		txtvNoScreen.setTextColor(hideColor);
		imgvTypeNoScreenConfirm.setColorFilter(hideColor);
		imgvTypeNoScreenIcon.setColorFilter(hideColor);

		imgvTypeHasScreenConfirm.setVisibility(View.GONE);
		imgvTypeNoScreenConfirm.setVisibility(View.GONE);
		imgScreenLearnConfirm.setVisibility(View.GONE);

		if (type == 0) {
			txtvHasScreen.setTextColor(hightColor);
			imgvTypeHasScreenConfirm.setColorFilter(hightColor);
			imgvTypeHasScreenIcon.setColorFilter(hightColor);
			imgvTypeHasScreenConfirm.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			txtvNoScreen.setTextColor(hightColor);
			imgvTypeNoScreenConfirm.setColorFilter(hightColor);
			imgvTypeNoScreenIcon.setColorFilter(hightColor);
			imgvTypeNoScreenConfirm.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			txtScreenLearn.setTextColor(hightColor);
			imgScreenLearn.setColorFilter(hightColor);
			imgScreenLearnConfirm.setColorFilter(hightColor);
			imgScreenLearnConfirm.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 弹出修改密码提示框
	 */
	private void showDefaultPwdConfirDialog() {
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		cDialog.setMsg(getString(R.string.smart_socket_defaut_pwd_msg));
		cDialog.setCanceledOnTouchOutside(true);
		// The positive button carries the "no" label and only closes the dialog; the other button
		// clears the password so a new one can be typed.
		cDialog.setPositiveButton(getString(R.string.eplug_modinfo_dialog_no), new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		});
		cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
				// A device that cannot change its password keeps the default text; otherwise both
				// password fields are cleared and focus moves to the password field.
				if (dev.isSupportChangePwd() == false) {
					etDevPwd.setText("123456");
				} else {
					etDevPwd.setText("");
					etDevPwdConfirm.setText("");
				}
				etDevPwd.setFocusableInTouchMode(true);
				etDevPwd.requestFocus();
			}
		});

		cDialog.show();
	}

	private void showLoadingPop() {
		// The full-screen popup is built once and reused while it is not null. It is anchored to
		// view_bg, so it needs a bound layout.
		if (mPopLoading == null) {
			View loadinglayout = getLayout(R.layout.pop_loading);
			TextView loadingTxt = (TextView) loadinglayout.findViewById(R.id.TextView_pop_loading_text);
			loadingTxt.setText(R.string.linage_loading_dev_info);
			mPopLoading = new PopupWindow(loadinglayout, -1, -1, false);
		}

		if (mPopLoading != null && !mPopLoading.isShowing()) {
			mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}

	/*
	 * 显示进度框，收到服务器推送之后消失
	 */
	private void showProgressBar() {
		// A single dialog is created on first use and reused; it cannot be closed by touching
		// outside.
		if (cBarDialog == null) {
			cBarDialog = new CustomProgressBarDialog(this);
			cBarDialog.setCanceledOnTouchOutside(false);
		}

		cBarDialog.show();
	}

	/**
	 * 跳转到插座匹配界面
	 * 
	 * @param cloudMatch
	 *            true:云分析
	 */
	private void startPageToMatch(boolean cloudMatch) {
		isObjecCloudMatch = cloudMatch;
		hideSoftware();
		// A new device still using the default password, and able to change it, gets a prompt
		// before matching; all other cases go straight on.
		if (isNewDev && "123456".equals(password) && dev.isSupportChangePwd()) {
			showDefaultPwdConfirDialog();
		} else {
			prepareToMatchPage();
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Reloading first means isResult() and the type checks below work with current device
		// data.
		refreshDevInfo();
		switch (v.getId()) {
		case R.id.btn_begin_match: // 云分析匹配
			setAirPlugCurType(true);
			break;
		case R.id.btn_pass_and_next_match: // 不匹配
			setAirPlugCurType(false);

			break;
		case R.id.rel_type_has_screen_type: // 有液晶面板
			// Each panel option reacts only when it differs from the current type, so tapping the
			// selected option does nothing.
			if (curPanType != 0) {
				setSwitchTypeView((byte) 0);
				setCloudMatchBtnTxt();
			}
			break;
		case R.id.rel_type_no_screen_type: // 无液晶面板
			if (curPanType != 1) {
				setSwitchTypeView((byte) 1);
				setCloudMatchBtnTxt();
			}

			break;
		case R.id.rel_type_no_screen_learning_type: // 有按键学习
			if (curPanType != 2) {
				setSwitchTypeView((byte) 2);
				setCloudMatchBtnTxt();
			}
			break;

		default:
			break;
		}

	}

	public void clickBeginMatch() {
		startPageToMatch(true);
	}

	public void clickNextMatch() {
		// Reports type 0 to listeners and closes without sending anything to the device.
		Intent intent = new Intent("broadcast_whether_update_pan_type");
		intent.putExtra("panType", (byte) 0);
		sendBroadcast(intent);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		view_bg = findViewById(R.id.rl_smart_socket_info_entry);
		lilMatchCodesContainer = (LinearLayout) findViewById(R.id.lil_code_match_container);
		etDevSn = (EditText) findViewById(R.id.edit_socket_sn);
		etDevName = (EditText) findViewById(R.id.edit_socket_name);
		etDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
		etDevPwdConfirm = (EditText) findViewById(R.id.edit_socket_pwd_confirm);

		btnCloudMatch = (Button) findViewById(R.id.btn_begin_match);
		btnOtherWayMatch = (Button) findViewById(R.id.btn_otherway_match);
		btnDonotMatch = (Button) findViewById(R.id.btn_pass_and_next_match);
		mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);
		txtScreenLearn = (TextView) findViewById(R.id.txtv_no_screen_learning_type);
		imgScreenLearn = (ImageView) findViewById(R.id.img_type3_icon);
		imgScreenLearnConfirm = (ImageView) findViewById(R.id.img_type3_confirm);
		setSubViewOnClickListener(btnCloudMatch);
		setSubViewOnClickListener(btnOtherWayMatch);
		setSubViewOnClickListener(btnDonotMatch);
		setSubViewOnClickListener(mBtnOk);

		// The panel selector views are bound and wired only when the device supports switching, so
		// setSwitchTypeView() may only run in that case.
		if (isSupportSwitchType()) {
			// 面板切换控件
			txtvHasScreen = (TextView) findViewById(R.id.txtv_has_screen_type);
			txtvNoScreen = (TextView) findViewById(R.id.txtv_no_screen_type);
			imgvTypeHasScreenIcon = (ImageView) findViewById(R.id.img_type1_icon);
			imgvTypeHasScreenConfirm = (ImageView) findViewById(R.id.img_type1_confirm);
			imgvTypeNoScreenIcon = (ImageView) findViewById(R.id.img_type2_icon);
			imgvTypeNoScreenConfirm = (ImageView) findViewById(R.id.img_type2_confirm);
			// 面板切换点击监听
			setSubViewOnClickListener(findViewById(R.id.rel_type_has_screen_type));
			setSubViewOnClickListener(findViewById(R.id.rel_type_no_screen_type));
			setSubViewOnClickListener(findViewById(R.id.rel_type_no_screen_learning_type));

			setSwitchTypeView(curPanType);
			// The two check marks get the theme color and a round white background with an outline
			// in that color.
			imgvTypeHasScreenConfirm.setColorFilter(main_color);
			imgvTypeNoScreenConfirm.setColorFilter(main_color);
			imgvTypeHasScreenConfirm.setBackgroundDrawable(getGradientDrawable(main_color));
			imgvTypeNoScreenConfirm.setBackgroundDrawable(getGradientDrawable(main_color));
		}

		setCloudMatchBtnTxt();

		// The password stays hidden with the default text whenever the device is unknown, cannot
		// change its password, or supports panel switching.
		if (dev == null || dev.isSupportChangePwd() == false || isSupportSwitchType()) {
			etDevPwd.setText("123456");
			etDevPwd.setVisibility(View.GONE);
			etDevPwdConfirm.setVisibility(View.GONE);
		}

		setNicknameAndPwdInputType(true);
	}

	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device and panel type are loaded before the layout is set, and the unfocused color
		// is read first because setSwitchTypeView() paints unselected options with it.
		getExtraData();
		colorNoFoucus = getResources().getColor(R.color.statu_pressed_deep);
		setContentView(R.layout.smart_socket_edit_info_entry_new);

		AppStyleManager.setBtnClickSelectorStyle(this, btnCloudMatch, btnDonotMatch, btnOtherWayMatch, mBtnOk);
		AppStyleManager.setEditTextStyle(this, etDevName, etDevSn, etDevPwd, etDevPwdConfirm);

		initDataAndView();

		// This replaces the title that initDataAndView() set just before.
		setTitle(R.string.v3_list_long_changtype);
		// Created last; only setAirPlugCurType() uses it, from button taps after creation.
		mhandler = new Handler();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cdTimer != null) {
			cdTimer.cancel();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissLoadingPop();
		// Removing message 0 stops TimeOutHandler from refreshing and closing a popup that
		// onPause() has already dismissed.
		TimeOutHandler.removeMessages(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loading popup is shown at most once per screen instance, and only when the device's
		// LAN info is marked not valid. It waits 1 s and appears only if linkage is supported.
		if (shownLoading == false && dev != null && dev.la_info != null && dev.la_info.is_valid == false) {
			view_bg.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (ConfigUtils.is_support_linkage) {
						showLoadingPop();
						shownLoading = true;
						TimeOutHandler.sendEmptyMessageDelayed(0, DEF_LOADING_TIME);
					}
				}
			}, 1000);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftware();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Asks for confirmation before matchCodeChange() switches the plug to code group id.
	 */
	public void showSwitchMatchCodeDialog(final int id) {
		final CustomSlidDialog msgDialog = CustomSlidDialog.msgDialog(this);
		msgDialog.setTitle(null);
		msgDialog.setMsg(getString(R.string.confirm_change_code));
		msgDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				msgDialog.dismiss();
				matchCodeChange(id);
			}
		});

		msgDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msgDialog.dismiss();
			}
		});

		msgDialog.show();
	}

	/**
	 * Reads a code id typed into the edit_test field and opens the switch confirmation for it.
	 */
	public void testId(View v) {
		EditText mEdt_test = (EditText) findViewById(R.id.edit_test);
		Editable editable = mEdt_test.getEditableText();
		String ids = editable.toString();

		if (ids == null) {
			AlertToast.showAlert(getApplicationContext(), "id没有输入");
		} else {
			int id = Integer.valueOf(ids);
			showSwitchMatchCodeDialog(id);
		}
	}

	// 插座匹配码组适配器
	private class CodeListAdapter extends BaseAdapter {
		/**
		 * Set only by setData(); getCount() and getView() read it directly, so setData() must run
		 * before the list is shown.
		 */
		private AirPlugMatchCodeInfo[] infos;
		// 当前码组编号id
		private int curId;
		private LayoutInflater inflater;

		public CodeListAdapter() {
			super();
			this.inflater = getLayoutInflater();
		}

		/**
		 * 给list列表条目添加监听
		 */
		private void addListItemListener(final CodeListHolder holder, final int position) {
			// A listener is attached on every bind, so a recycled row always refers to its current
			// position. Tapping the group already in use does nothing.
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int def_dst_id = infos[position].c_id;
					if (curId != def_dst_id) {
						showSwitchMatchCodeDialog(def_dst_id);
					}
				}
			});
		}

		@Override
		public int getCount() {
			return infos.length;
		}

		public int getCurrentCodeId() {
			return curId;
		}

		@Override
		public Object getItem(int position) {
			return infos[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CodeListHolder holder;
			// New rows get a holder that tags itself on its view; recycled rows get theirs back
			// from that tag.
			if (view == null) {
				holder = new CodeListHolder(inflater);
			} else {
				holder = (CodeListHolder) view.getTag();
			}

			// 当前选中的码组显示选中标记
			if (infos[position].c_id == curId) {
				holder.imgvSelected.setVisibility(View.VISIBLE);
			} else {
				holder.imgvSelected.setVisibility(View.INVISIBLE);
			}

			holder.setView(infos[position]);
			addListItemListener(holder, position);
			return holder.bar;
		}

		public void setData(AirPlugMatchCodeInfo[] codes, int curId) {
			this.infos = codes;
			this.curId = curId;
		}
	}

	private class CodeListHolder {
		public View bar;
		public TextView txtvTitle;
		public TextView txtvModeDesc;
		public ImageView imgvSelected;

		public CodeListHolder(LayoutInflater inflater) {
			// Tagging the inflated view with this holder is what lets getView() reuse it.
			bar = inflater.inflate(R.layout.liststyle_match_codes, null);
			txtvTitle = (TextView) bar.findViewById(R.id.txtv_title);
			txtvModeDesc = (TextView) bar.findViewById(R.id.txtv_desc);
			imgvSelected = (ImageView) bar.findViewById(R.id.imgv_selected);

			txtvModeDesc.setTextColor(main_color);
			imgvSelected.setColorFilter(main_color);

			bar.setTag(this);
		}

		public void setView(AirPlugMatchCodeInfo info) {
			// A null entry leaves the row showing whatever it showed before.
			if (info == null) {
				return;
			}
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.code_info_id)).append(info.c_id);
			txtvTitle.setText(sb);
			txtvModeDesc.setText(info.getCodeInfoString(getBaseContext()));
		}
	}

	Runnable delay = new Runnable() {

		@Override
		public void run() {
			// Fires OUTTIME after the last tap. If isResult() has not cleared isClicked by then,
			// the progress dialog closes and a timeout message is shown.
			if (isClicked) {
				dissmissProgressBar();
				AlertToast.showAlert(SwitchSocketTypeActivity.this, getString(R.string.dev_err_waiting_dev_timeout));
			}
		}
	};
}
