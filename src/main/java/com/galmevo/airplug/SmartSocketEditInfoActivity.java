/*
 * Edit screen for a socket-type device, found by the handle passed in the intent. It lets the user
 * set a nickname and, for a newly added device, a password. From here the user opens the
 * code-matching screen, skips matching, or, for an existing device, picks another match code from
 * a list. onCreate reads the extras and loads the device into dev, fills the fields or finishes,
 * wires the button-enable listeners, and then may start a server-connection countdown. CLib
 * callbacks arrive in CallbackHandler, which refreshes dev and updates the code list or closes the
 * progress dialog. The flags isNewDev, isConnectingServer and isEditInfoComplete together decide
 * which controls are shown or enabled.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlugMatchCodeInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CodeMatchState;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

public class SmartSocketEditInfoActivity extends BaseActivity {
	/**
	 * Delay before TimeOutHandler closes the loading popup that onResume shows, if the device has
	 * not reported a valid version first.
	 */
	private static final int DEF_LOADING_TIME = 10 * 1000;
	/**
	 * Total length of the server-connection countdown in checkDevStatus; it ticks every 1000 ms,
	 * and each tick shows the remaining milliseconds divided by 1000 as whole seconds.
	 */
	private final long COUNTDOWN_TIME = 10 * 1000;
	private EditText etDevSn;
	private EditText etDevName, etDevPwd, etDevPwdConfirm;
	private Button btnCloudMatch, btnOtherWayMatch, btnDonotMatch;
	private CountDownTimer cdTimer;
	/**
	 * True while the countdown runs; the field listeners then record completeness but leave
	 * btnCloudMatch disabled, and screen-type clicks leave its countdown label alone.
	 */
	private boolean isConnectingServer;
	/**
	 * Starts from the intent extra, then initDataAndView replaces it with dev.sn once the device
	 * is found online.
	 */
	private long dev_sn = 0;
	private String nickName, pwdConfirm, password;
	/**
	 * Set by SAE_CODE_MATCH_OK and read on UE_INFO_MODIFY. It stays true until an info update
	 * carries a current code id that differs from the adapter's, so the list refreshes once the
	 * device reports the switch.
	 */
	private boolean isCodeMatchSuccess = false;

	/**
	 * Key for every CLib lookup and modify call here; 0 when the extra is missing.
	 */
	private int dev_handle;
	/**
	 * Mode chosen by the last match click, sent to the match screen as "isCloudMatch".
	 */
	private boolean isObjecCloudMatch;
	/**
	 * From "is_new_config_dev". It decides the password fields, the skip button, the countdown and
	 * back navigation. onDestroy clears it, which also ends the polling in checkCurrentScreenType.
	 */
	private boolean isNewDev;
	// 快速切换处理联动输出对应码
	private boolean isLongChangematch;
	/**
	 * Last completeness result from the field listeners; the countdown's setOriginalState uses it
	 * to re-enable btnCloudMatch.
	 */
	private boolean isEditInfoComplete;
	/**
	 * Snapshot that refreshDevInfo replaces; it may be null when the lookup fails.
	 */
	private DevInfo dev;
	private View view_bg;
	private Button mBtnOk;
	private RelativeLayout relInfoPage;

	private LinearLayout lilMatchCodesContainer; // 匹配码切换布局
	private ListView listViewMatchCodes;

	/**
	 * Set when the switch-type layout is inflated; while it is true, checkCurrentScreenType never
	 * restarts the page.
	 */
	private boolean isNoScreenStylePage = false;// 是否是无屏设备风格界面
	/**
	 * Colour of the screen-type option that is not selected.
	 */
	private int colorNoFoucus;

	/**
	 * Built lazily by showLoadingPop and set back to null after a dismiss, so the next show builds
	 * it again.
	 */
	private PopupWindow mPopLoading = null;
	/**
	 * Makes onResume show the loading popup at most once per activity instance.
	 */
	private boolean shownLoading = false;

	/**
	 * Created only for existing devices that have code infos; otherwise null, which is why
	 * CallbackHandler checks it.
	 */
	private CodeListAdapter listAdapter;

	/**
	 * 查询设备信息
	 */
	private void refreshDevInfo() {
		// Phone users read the device straight from CLib. Other users resolve the user by handle,
		// take its master device and attach LAN info looked up by serial. If no user is found, dev
		// keeps its previous value.
		if (isPhoneUser) {
			dev = CLib.DevLookup(dev_handle);
		} else {
			UserInfo user_info = UserManager.sharedUserManager()
					.findUserByHandle(dev_handle);
			if (user_info != null) {
				dev = user_info.getMasterDeviceInfo();
				if (dev != null) {
					dev.la_info = DevUtils.getLanDevInfo(dev.sn);
					Log.Activity.d("dev.sn:" + dev.sn);
					if (dev.la_info != null) {
						Log.Activity.d("dev.la_info.is_valid:"
								+ dev.la_info.is_valid);
						Log.Activity.d("dev.la_info.is_la_new:"
								+ dev.la_info.is_la_new);
					} else {
						Log.Activity.w("dev.la_info null");
					}
					if (dev.com_udp_info != null) {
						Log.Activity.d("dev.com_udp_info.has_recv_flag_pkt:"
								+ dev.com_udp_info.has_recv_flag_pkt);
						Log.Activity.d("dev.com_udp_info.is_support_la:"
								+ dev.com_udp_info.is_support_la);
					} else {
						Log.Activity.w("dev.com_udp_info null");

					}
				}
			}
		}
	}

	private CustomProgressBarDialog cBarDialog;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: it loads dev, which the layout choice and initDataAndView depend on.
		getExtraData();
		colorNoFoucus = getResources().getColor(R.color.statu_pressed_deep);
		if (isSupportSwitchType()) {
			isNoScreenStylePage = true;
			setContentView(R.layout.smart_socket_edit_info_entry_new);
		} else {
			// Only the classic layout polls for a later switch to the no-screen style.
			checkCurrentScreenType();
			setContentView(R.layout.smart_socket_edit_info_entry);
		}
		AppStyleManager.setBtnClickSelectorStyle(this, btnCloudMatch,
				btnDonotMatch, btnOtherWayMatch, mBtnOk);
		AppStyleManager.setEditTextStyle(this, etDevName, etDevSn, etDevPwd,
				etDevPwdConfirm);
		// initDataAndView may call finish(), but onCreate still carries on. The listeners are
		// added after the fields are filled, so those prefills do not fire them; the tags are
		// seeded from the current text instead.
		initDataAndView();
		setButtonEnableListener();
		// Runs last, so a new unconnected device ends up with the countdown owning btnCloudMatch.
		checkDevStatus();
	}

	/**
	 * 仅针对新添加设备，轮询检查是否需要切换到有无屏风格界面
	 */
	private void checkCurrentScreenType() {
		// Polls every 500 ms while isNewDev is true, refreshing dev each time. When the page is
		// visible and the switch-type layout becomes supported, it restarts the page and stops
		// polling. If isNewDev is false at the first run, it does nothing further.
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isNewDev) {
					refreshDevInfo();
					if (!isNoScreenStylePage && isSupportSwitchType()
							&& isPageVisible) {
						startSelfActivity();
						isNewDev = false;
					} else {
						myHandler.postDelayed(this, 500);
					}
				}
			}
		}, 500);
	}

	/**
	 * 检查倒计时连接服务器
	 */
	private void checkDevStatus() {
		// 仅针对设备第一次添加时检查确认是否和服务器路由器连接了
		if (isNewDev && !isConnectServer()) {
			// Only for a new device that has no server online time yet. The match button is
			// disabled, the countdown starts once (cdTimer guards against a second timer) and
			// nickname and password input is blocked until the countdown ends.
			btnCloudMatch.setEnabled(false);
			isConnectingServer = true;
			if (cdTimer == null) {// 连接服务器倒计时
				cdTimer = new CountDownTimer(COUNTDOWN_TIME, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// The label shows the remaining seconds; if the connection shows up early,
						// the state is restored and the timer is cancelled.
						btnCloudMatch.setText(String.format(
								getString(R.string.edit_connect_server),
								String.valueOf(millisUntilFinished / 1000)));
						if (isConnectServer()) {
							setOriginalState();
							cdTimer.cancel();
						}
					}

					@Override
					public void onFinish() {
						// On timeout, the screen is restored the same way as on an early
						// connection, and the user is also told the connection is poor.
						setOriginalState();
						// 连接服务器超时
						AlertToast.showAlertCenter(SmartSocketEditInfoActivity.this,
								getString(R.string.v3_edit_page_poor_connect));
					}

					// Unblocks input, enables the button only if the fields are complete, and puts
					// back the normal label.
					public void setOriginalState() {
						isConnectingServer = false;
						setNicknameAndPwdInputType(true);
						btnCloudMatch.setEnabled(isEditInfoComplete);
						setCloudMatchBtnTxt();
					}
				};
				cdTimer.start();
				setNicknameAndPwdInputType(false);
			}
		}

	}

	private void setCloudMatchBtnTxt() {
		// The no-screen panel type gets the learn-key label; otherwise the cloud analysis label is
		// shown.
		if (isNoScreenType()) {
			btnCloudMatch
					.setText(getString(R.string.airplug_learn_key_to_control_page));
		} else {
			btnCloudMatch.setText(R.string.cloud_analysis);
		}
	}

	/**
	 * 读取页面传入参数
	 */
	private void getExtraData() {
		Intent intent = getIntent();
		// Defaults when extras are absent: handle 0, sn 0 and both flags false. refreshDevInfo at
		// the end fills dev before onCreate goes on.
		dev_handle = intent.getIntExtra("dev_handle", 0);
		dev_sn = intent.getLongExtra("dev_sn", 0);
		isNewDev = intent.getBooleanExtra("is_new_config_dev", false);
		isLongChangematch = intent.getBooleanExtra("isLongChangematch", false);
		refreshDevInfo();
	}

	@Override
	protected void CallbackHandler(int msg_id, int msg_code, int arg1) {
		super.CallbackHandler(msg_id, msg_code, arg1);
		switch (msg_id) {
		// A new device re-checks password support and version on every info change; the version
		// check may close the loading popup or switch to the low-version view.
		case CLib.UE_INFO_MODIFY:
			refreshDevInfo();
			if (isNewDev) {
				checkSupportPwd();
				checkDevVersionValid();
			}
			if (!isNewDev) {
				// 设备信息刷新时如果进行了对码操作且界面为编辑界面则更新
				if (isCodeMatchSuccess && dev != null && dev.airPlug != null
						&& dev.airPlug.code_infos != null && listAdapter != null) {
					// The list is rebuilt only when the device's current code id differs from the
					// one shown, so a stale update does not reset the flag.
					if (dev.airPlug.current_code_id != listAdapter
							.getCurrentCodeId()) {
						listAdapter.setData(dev.airPlug.code_infos,
								dev.airPlug.current_code_id);
						listAdapter.notifyDataSetChanged();
						isCodeMatchSuccess = false;// 重置
					}
				}
			}
			break;
		case CLib.SAE_CODE_MATCH_OK:
			// The flag waits for the next UE_INFO_MODIFY to refresh the list; the progress dialog
			// opened by matchCodeChange is closed here.
			isCodeMatchSuccess = true;
			refreshDevInfo();
			dissmissProgressBar();
			AlertToast.showAlertCenter(getBaseContext(),
					getString(R.string.match_success_title));
			break;
		case CLib.SAE_CODE_MATCH_START_FAILED:
		case CLib.SAE_CODE_MATCH_STOP_FAILED:
		case CLib.SAE_CODE_MATCH_FAILED:
			isCodeMatchSuccess = false;
			// All three failure events share one path: the match state is read from CLib and the
			// error text is chosen by SmartSocketMatchActivity.
			CodeMatchState state = CLib.ClGetCodeMatchState(dev_handle);
			dissmissProgressBar();
			SmartSocketMatchActivity.showMatchErrorMsg(getBaseContext(), state);
			break;
		default:
			break;
		}
	}

	/**
	 * CLib库支持，非无屏设备
	 * 
	 * @return
	 */
	private boolean isSupportSwitchType() {
		boolean isSupport = false;
		return isSupport;
	}

	/**
	 * 判断当前设备屏幕类型
	 * 
	 * @return
	 */
	private boolean isNoScreenType() {
		// True only when the device supports switching panels and option 1 is selected.
		return dev != null && dev.airPlug != null
				&& dev.airPlug.is_support_switch_pan
				&& curPanType == 1;
	}

	private byte curPanType;

	private TextView txtvHasScreen, txtvNoScreen;
	private ImageView imgvTypeHasScreenIcon, imgvTypeHasScreenConfirm;
	private ImageView imgvTypeNoScreenIcon, imgvTypeNoScreenConfirm;

	/**
	 * 切换有无屏幕风格
	 * @param curPanType 0 有屏，1 无屏
	 * 
	 */
	private void setSwitchTypeView(byte curPanType) {
		// Stores the type and pushes it to the device; the result is only logged. The selected
		// option gets main_color and the other gets colorNoFoucus, and only the selected option's
		// confirm image is shown. Example: type 1 gives the has-screen side colorNoFoucus with its
		// confirm image GONE, and the no-screen side main_color with its confirm image VISIBLE.
		this.curPanType = curPanType;
		if (dev != null && dev.airPlug != null) {
			int result = dev.airPlug.AcSetPanelType(this.curPanType);
			Log.Activity.d("设置面板类型 ret=" + result);
		}
		int screenContrustColor = main_color;
		int noScreenContrustColor = colorNoFoucus;
		int hasScreenVisible = View.VISIBLE;// 有屏界面显示
		int noScreenVisible = View.GONE;
		if (curPanType == 1) {
			screenContrustColor = colorNoFoucus;
			noScreenContrustColor = main_color;
			hasScreenVisible = View.GONE;
			noScreenVisible = View.VISIBLE;// 无屏界面显示
		}
		txtvHasScreen.setTextColor(screenContrustColor);
		imgvTypeHasScreenConfirm.setColorFilter(screenContrustColor);
		imgvTypeHasScreenIcon.setColorFilter(screenContrustColor);

		txtvNoScreen.setTextColor(noScreenContrustColor);
		imgvTypeNoScreenConfirm.setColorFilter(noScreenContrustColor);
		imgvTypeNoScreenIcon.setColorFilter(noScreenContrustColor);

		imgvTypeHasScreenConfirm.setVisibility(hasScreenVisible);
		imgvTypeNoScreenConfirm.setVisibility(noScreenVisible);
	}

	/**
	 * 获取渐变圆环背景
	 * 
	 * @param color
	 * @return
	 */
	private GradientDrawable getGradientDrawable(int color) {
		// White oval with an outline one density unit wide; the width in pixels is density cast to
		// int, e.g. 2.0 gives 2 px and 1.5 gives 1 px.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setStroke((int) (1 * SystemInfo.getInstance().density), color);
		drawable.setColor(Color.WHITE);
		return drawable;
	}

	private void checkSupportPwd() {
		// Shows or hides both password fields together; a null dev leaves them as they are.
		if (dev != null) {
			if (dev.isSupportChangePwd()) {
				etDevPwd.setVisibility(View.VISIBLE);
				etDevPwdConfirm.setVisibility(View.VISIBLE);
			} else {
				etDevPwd.setVisibility(View.GONE);
				etDevPwdConfirm.setVisibility(View.GONE);
			}
		}
	}

	private void initDataAndView() {
		setTitleVisibility(true);
		setTitle(getString(R.string.socket_edit));
		// Only a new device gets the skip button and password entry.
		if (isNewDev) {
			btnDonotMatch.setVisibility(View.VISIBLE);
			etDevPwd.setVisibility(View.VISIBLE);
			etDevPwdConfirm.setVisibility(View.VISIBLE);
		} else {
			btnDonotMatch.setVisibility(View.GONE);
			etDevPwd.setVisibility(View.GONE);
			etDevPwdConfirm.setVisibility(View.GONE);
		}
		// dev may still be null here. The null check below then closes the page.
		if (dev != null && !dev.isSupportChangePwd()) {
			// The fixed password is written even though the field is hidden. This makes the
			// password tag seeded in setButtonEnableListener non-empty, so the other fields alone
			// decide enablement.
			etDevPwd.setText("123456");
			etDevPwd.setVisibility(View.GONE);
			etDevPwdConfirm.setVisibility(View.GONE);
		}

		// A missing device or missing airPlug data closes the page with an error toast.
		if ((dev == null) || (dev.airPlug == null)) {
			AlertToast.showAlertCenter(this, getString(R.string.error_param));
			Log.CLib.e("SmartSocketEditInfoActivity---> devInfo==null");
			finish();
		} else {
			if (!dev.is_online) {
				AlertToast
						.showAlertCenter(this, getString(R.string.sys_dev_offline));
				finish();
			} else {
				// The serial shown comes from the live device, not the intent extra.
				dev_sn = dev.sn;
                // The code switch list exists only for existing devices that report code infos.
                if (!isNewDev && dev.airPlug.code_infos != null) {
                	lilMatchCodesContainer.setVisibility(View.VISIBLE);
                	listAdapter = new CodeListAdapter();
    				listAdapter.setData(dev.airPlug.code_infos, dev.airPlug.current_code_id);
    				listViewMatchCodes.setAdapter(listAdapter);
				} else {
					lilMatchCodesContainer.setVisibility(View.GONE);
				}
				setDevNicknameText(dev);
				setDevSnText(dev_sn);
				// A new device clears the password for the user to type, unless its password
				// cannot be changed. Existing devices get the literal so the password tag is
				// non-empty while the fields are hidden.
				if (isNewDev) {
					etDevPwd.setText("");
					if (!dev.isSupportChangePwd()) {
						etDevPwd.setText("123456");
					}
				} else {
					etDevPwd.setText("123456");
				}

				// The nickname length limit is applied only when CLib config info with limits is
				// available.
				if (ConfigUtils.getCLibInfo() != null
						&& ConfigUtils.getCLibInfo().limit != null) {
					etDevName
							.addTextChangedListener(new EditTextWatcher(
									ConfigUtils.getCLibInfo().limit.max_user_name_len));
				}
				// Input type 0 is TYPE_NULL; together with setEnabled(false), this makes the
				// serial read-only.
				etDevSn.setInputType(0);
				etDevSn.setEnabled(false);
				initEditInputType();
				setPageHideSoftWare();
			}
		}
	}

	/**
	 * 初始化输入框输入属性
	 */
	private void initEditInputType() {
		// In long change match mode the nickname cannot be edited, and no newline watchers are
		// added.
		if (isLongChangematch) {
			etDevName.setInputType(InputType.TYPE_NULL);
			etDevName.setEnabled(false);
		} else {
			etDevName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Scans from the end toward the start and removes each "\n", hiding the
					// keyboard each time. Going backward keeps lower indices valid after a
					// removal; e.g. "ab\n" loses index 2, then indices 1 and 0 are checked.
					int length = s.length();
					while (length > 0) {
						String tmp = s.subSequence(length - 1, length)
								.toString();
						if (tmp.equals("\n")) {
							s.replace(length - 1, length, "");
							hideSoftware();
						}
						length--;
					}
				}
			});
			// Only new devices get this watcher, since only they show the password field.
			if (isNewDev) {
				etDevPwd.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						int length = s.length();
						while (length > 0) {
							String tmp = s.subSequence(length - 1, length)
									.toString();
							if (tmp.equals("\n")) {
								s.replace(length - 1, length, "");
								hideSoftware();
							}
							length--;
						}
					}
				});
			}
		}
	}

	private void hideSoftware() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing unless some view has focus and a window token.
		if (this.getCurrentFocus() != null
				&& this.getCurrentFocus().getWindowToken() != null) {
			if (imm != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Reports only the first failing check per call: empty nickname, then, for a new device that
	 * allows password changes, a missing password, a missing confirmation or a mismatch. As a side
	 * effect it stores nickName and password, which clickNextMatch and prepareToMatchPage then
	 * send to CLib.
	 */
	private boolean checkEditInput() {
		boolean isRightInput = false;
		String put_name = etDevName.getText().toString();
		if (put_name == null || put_name.equals("")) {
			AlertToast.showAlertCenter(this,
					getString(R.string.sys_settings_nickname_desp));
		} else {
			nickName = put_name;
			if (isNewDev) {
				password = etDevPwd.getText().toString();
				pwdConfirm = etDevPwdConfirm.getText().toString();
				if (!dev.isSupportChangePwd()) {
					password = "123456";
				}
				if (dev.isSupportChangePwd()) {
					if (password == null || password.equals("")) {
						AlertToast.showAlertCenter(this,
								getString(R.string.smart_sorket_default_pwd));
					} else if (TextUtils.isEmpty(pwdConfirm)) {
						AlertToast
								.showAlertCenter(this,
										getString(R.string.layout_change_confirmpwd));
					} else if (!pwdConfirm.equals(password)) {
						AlertToast.showAlertCenter(this,
								getString(R.string.info_changepwd_notsame));
					} else {
						isRightInput = true;
					}
				} else {
					isRightInput = true;
				}
			} else {
				isRightInput = true;
			}
		}
		return isRightInput;
	}

	private void setDevSnText(long dev_sn) {
		// Falls back to the "unknown device" text when the formatter gives null or an empty
		// string.
		String sn_show = MyUtils.formatSnShow(dev_sn);
		if (sn_show == null || sn_show.equals("")) {
			sn_show = "unknown device";
		}
		etDevSn.setText(sn_show);

	}

	/**
	 * 设置昵称
	 * 
	 * @param dev_info
	 */
	private void setDevNicknameText(DevInfo dev_info) {
		// Uses the default name resource unless the device has a non-empty nickname; the result is
		// also kept in nickName.
		nickName = getString(R.string.smart_socket_default_name);
		if (dev_info != null && dev_info.nickname != null
				&& !dev_info.nickname.equals("")) {
			nickName = dev_info.nickname;

		}
		etDevName.setText(nickName);
	}

	// 监听sn/name/pwd输入状态
	private void setButtonEnableListener() {
		// Three tags on btnCloudMatch record whether each field is non-empty: tag_id1 is the
		// password, tag_id2 is the SN and tag_id3 is the nickname. They start from the text
		// already in each field, and the button stays disabled until a listener reports text.
		btnCloudMatch.setTag(R.string.tag_id1, !TextUtils.isEmpty(etDevPwd.getText()));
		btnCloudMatch.setTag(R.string.tag_id2, !TextUtils.isEmpty(etDevSn.getText()));
		btnCloudMatch.setTag(R.string.tag_id3, !TextUtils.isEmpty(etDevName.getText()));
		btnCloudMatch.setEnabled(false);
		TextInputWatcher.TextListener snTextListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				// Enables the button only when the SN is non-empty and the stored password and
				// nickname tags are both true. This field's own tag is written after the decision,
				// so the other listeners later see its current state.
				if (isEmpty
						|| !((Boolean) btnCloudMatch.getTag(R.string.tag_id1))
						|| !((Boolean) btnCloudMatch.getTag(R.string.tag_id3))) {
					isEditInfoComplete = false;
					btnCloudMatch.setEnabled(isEditInfoComplete);
				} else {
					isEditInfoComplete = true;
					// During the countdown the button stays disabled; setOriginalState applies
					// isEditInfoComplete when the countdown ends.
					if (!isConnectingServer) {
						btnCloudMatch.setEnabled(isEditInfoComplete);
					}
				}
				btnCloudMatch.setTag(R.string.tag_id2, !isEmpty);
			}
		};

		TextInputWatcher.TextListener nameTextListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				// An empty name or password disables the button. Otherwise the SN tag is required
				// only for devices that allow password changes. If neither branch matches,
				// isEditInfoComplete and the button stay as they were.
				if (isEmpty
						|| !((Boolean) btnCloudMatch.getTag(R.string.tag_id1))) {
					isEditInfoComplete = false;
					btnCloudMatch.setEnabled(isEditInfoComplete);
				} else if (dev.isSupportChangePwd() ? (Boolean) btnCloudMatch
						.getTag(R.string.tag_id2) : true) {
					isEditInfoComplete = true;
					if (!isConnectingServer) {
						btnCloudMatch.setEnabled(isEditInfoComplete);
					}
				}
				btnCloudMatch.setTag(R.string.tag_id3, !isEmpty);
			}
		};

		TextInputWatcher.TextListener pwdTextListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				// Same rule as the SN listener, with the SN and nickname tags as the other two
				// conditions.
				if (isEmpty
						|| !((Boolean) btnCloudMatch.getTag(R.string.tag_id2))
						|| !((Boolean) btnCloudMatch.getTag(R.string.tag_id3))) {
					isEditInfoComplete = false;
					btnCloudMatch.setEnabled(isEditInfoComplete);
				} else {
					isEditInfoComplete = true;
					if (!isConnectingServer) {
						btnCloudMatch.setEnabled(isEditInfoComplete);
					}
				}
				btnCloudMatch.setTag(R.string.tag_id1, !isEmpty);
			}
		};

		// Registered after the fields are prefilled, so only later edits reach these listeners.
		etDevSn.addTextChangedListener(new TextInputWatcher(etDevSn)
				.setTextInputListener(snTextListener));
		etDevName.addTextChangedListener(new TextInputWatcher(etDevName)
				.setTextInputListener(nameTextListener));
		etDevPwd.addTextChangedListener(new TextInputWatcher(etDevPwd)
				.setTextInputListener(pwdTextListener));

	}

	@Override
	protected void onBackBtnClick() {
		// A new device goes to the AirPlug tab or the no-screen page before the base class handles
		// back.
		if (isNewDev) {
			swiToAirPlugTab();
		}
		super.onBackBtnClick();
	}

	private boolean isConnectServer() {
		// Connected means CLib has slave stats with a non-zero online time; null stats count as
		// not connected.
		boolean isConnectServer = false;
		SlaveStatInfo staInfo = CLib.clLookupSlaveStatInfo(dev_handle);
		if (staInfo != null && staInfo.onlinetime != 0) {
			isConnectServer = true;
		}
		return isConnectServer;
	}

	// 客户端上对码
	public void clickBeginMatch() {
		startPageToMatch(true);
	}

	public void clickNextMatch() {
		// Skipping matching: a new device must pass validation, then its nickname and password, if
		// changeable, go to CLib and all users are saved. An existing device just closes.
		if (isNewDev) {
			if (!checkEditInput()) {
				return;
			}
			swiToAirPlugTab();
			CLib.ClUserModifyNickname(dev_handle, nickName);
			if (dev.isSupportChangePwd()) {
				CLib.ClUserModifyPassword(dev_handle, password);
			}
			UserManager.sharedUserManager().saveAllUserInfo(this);
		}
		finish();
	}

	public void clickOtherWayMatch() {
		startPageToMatch(false);
	}

	private void startPageToMatch(boolean isObjecCloudMatch) {
		// The mode is recorded for gotoMatchPage. A new device still using the fixed password on
		// hardware that allows changing it must confirm first.
		this.isObjecCloudMatch = isObjecCloudMatch;
		hideSoftware();
		if (checkEditInput()) {
			if (isNewDev && "123456".equals(password)
					&& dev.isSupportChangePwd()) {
				showDefaultPwdConfirDialog();
			} else {
				prepareToMatchPage();
			}
		}
	}

	private void dissmissProgressBar() {
		// The dialog is created lazily in showProgressBar, so it may not exist yet.
		if (cBarDialog != null) {
			cBarDialog.dismiss();
		}
	}

	/**
	 * 提示默认密码
	 */
	private void showDefaultPwdConfirDialog() {
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		cDialog.setMsg(getString(R.string.smart_socket_defaut_pwd_msg));
		cDialog.setCanceledOnTouchOutside(true);

		// The positive button, labelled with the dialog_no string, continues to the match screen
		// with the current password.
		cDialog.setPositiveButton(
				getString(R.string.eplug_modinfo_dialog_no),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						prepareToMatchPage();
						cDialog.dismiss();
					}
				});
		cDialog.setNegativeButton(
				getString(R.string.eplug_modinfo_dialog_yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the fields fires the password listener, which disables
						// btnCloudMatch until a new password is typed.
						cDialog.dismiss();
						if (!dev.isSupportChangePwd()) {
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

	/**
	 * 跳转上对码页面
	 */
	private void prepareToMatchPage() {
		// The nickname is sent unless the name field was locked; a new device also sends its
		// password and saves all users before the match screen opens.
		if (!isLongChangematch) {
			CLib.ClUserModifyNickname(dev_handle, nickName);
		}
		if (isNewDev) {
			if (dev != null && dev.isSupportChangePwd())
				CLib.ClUserModifyPassword(dev_handle, password);
			UserManager.sharedUserManager().saveAllUserInfo(this);
		}
		gotoMatchPage();
	}

	/**
	 * 进入对码页面
	 */
	private void gotoMatchPage() {
		// The match screen receives the mode, the handle and the new-device flag under these keys.
		Intent intent = new Intent(this, SmartSocketMatchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCloudMatch", isObjecCloudMatch);
		bundle.putInt("dev_handle", dev_handle);
		bundle.putBoolean("is_new_config_dev", isNewDev);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the popup and cancels the pending timeout so its refresh does not run while
		// paused; shownLoading stays true, so onResume does not show it again.
		dismissLoadingPop();
		TimeOutHandler.removeMessages(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For a new device the back key is consumed: the app navigates onward and closes this
		// page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isNewDev) {
				swiToAirPlugTab();
				finish();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the tick callbacks from touching views; clearing isNewDev ends the
		// checkCurrentScreenType polling.
		if (cdTimer != null) {
			cdTimer.cancel();
		}
		isNewDev = false;
	}

	/**
	 * 检查版本号是否支持联动
	 * 
	 * @return
	 */
	private boolean checkDevVersionValid() {
		boolean isValid = false;
		// Acts only once the device reports a valid version: the timeout is cancelled and the
		// popup closed. A too-low version hides every matching control and shows the OK button,
		// which leads to clickNextMatch.
		if (dev != null && dev.dev_ver_is_valid) {
			// ver is valid
			TimeOutHandler.removeMessages(0);
			dismissLoadingPop();
			isValid = true;
			if (dev.dev_ver_is_too_low) {
				setTitle(getString(R.string.e_plug_info_title));
				mBtnOk.setVisibility(View.VISIBLE);
				lilMatchCodesContainer.setVisibility(View.GONE);
				listViewMatchCodes.setVisibility(View.GONE);
				btnCloudMatch.setVisibility(View.GONE);
				btnOtherWayMatch.setVisibility(View.GONE);
				btnDonotMatch.setVisibility(View.GONE);
			} else {
				setTitle(getString(R.string.socket_edit));
			}
		}
		return isValid;
	}

	/**
	 * 根据设备支持能力跳转AirPlug标签当页面
	 */
	private void swiToAirPlugTab() {
		// Nothing happens for a low device version; otherwise the no-screen type opens the control
		// page and other types open AirPlugTabActivity with the handle.
		if (!dev.isDevVersionLow()) {
			if (isNoScreenType()) {
				switchToNoScreenPage();
			} else {
				Intent intentToAirPlugPageIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("handle", dev_handle);
				intentToAirPlugPageIntent.putExtras(bundle);
				intentToAirPlugPageIntent.setClass(this,
						AirPlugTabActivity.class);
				startActivity(intentToAirPlugPageIntent);
			}
		}

	}

	/**
	 * 切换到无屏遥控标签
	 */
	private void switchToNoScreenPage() {
		// Only new devices go here; their key info is refreshed before the control page opens.
		if (isNewDev) {
			if (dev != null && dev.airPlug != null) {
				dev.airPlug.AcRefreshKeyInfo();
			}
			Bundle b = new Bundle();
			b.putInt("handle", dev_handle);
			b.putBoolean("isNewDev", isNewDev);
			UIHelper.showAirPlugControlPage(this, b);
		}
	}

	/**
	 * Handles the delayed message 0 sent from onResume: refreshes dev, re-evaluates the password
	 * fields and closes the popup for a new device.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			refreshDevInfo();
			if (isNewDev) {
				checkSupportPwd();
				dismissLoadingPop();
			}
			return true;
		}
	});

	private void showLoadingPop() {
		// Full-screen popup built without focus, centred on the page root; it is shown only if not
		// already showing.
		if (mPopLoading == null) {
			View view = getLayout(R.layout.pop_loading);
			TextView txtMsg = (TextView) view
					.findViewById(R.id.TextView_pop_loading_text);
			txtMsg.setText(R.string.linage_loading_dev_info);
			mPopLoading = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, false);
		}
		if (null != mPopLoading && (!mPopLoading.isShowing())) {
			mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}

	private void dismissLoadingPop() {
		// Any exception from dismiss is only printed, and then mPopLoading keeps its reference.
		if (null != mPopLoading && mPopLoading.isShowing()) {
			try {
				mPopLoading.dismiss();
				mPopLoading = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only for a new device whose LAN info exists but is invalid, and only once. After 1
		// s, if linkage is supported, the popup is shown and the timeout is scheduled.
		if (isNewDev && !shownLoading && dev != null && dev.la_info != null
				&& !dev.la_info.is_valid) { // 设备状态无效时等待
			
			view_bg.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (ConfigUtils.is_support_linkage) {
						showLoadingPop();
						shownLoading = true;
						TimeOutHandler.sendEmptyMessageDelayed(0,
								DEF_LOADING_TIME);
					}
				}
			}, 1000);
			
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// view_bg and relInfoPage are looked up with the same id.
		view_bg = this.findViewById(R.id.rl_smart_socket_info_entry);
		lilMatchCodesContainer = (LinearLayout) this
				.findViewById(R.id.lil_code_match_container);
		listViewMatchCodes = (ListView) this
				.findViewById(R.id.list_match_code);

		etDevSn = (EditText) this.findViewById(R.id.edit_socket_sn);
		etDevName = (EditText) this.findViewById(R.id.edit_socket_name);
		etDevPwd = (EditText) this.findViewById(R.id.edit_socket_pwd);
		etDevPwdConfirm = (EditText) this
				.findViewById(R.id.edit_socket_pwd_confirm);

		relInfoPage = (RelativeLayout) this
				.findViewById(R.id.rl_smart_socket_info_entry);
		btnCloudMatch = (Button) this.findViewById(R.id.btn_begin_match);
		btnOtherWayMatch = (Button) this.findViewById(R.id.btn_otherway_match);
		btnDonotMatch = (Button) this.findViewById(R.id.btn_pass_and_next_match);
		mBtnOk = (Button) this.findViewById(R.id.btn_linkage_ok);

		// Clicks on these views are routed to baseViewOnClickListerCallBack.
		setSubViewOnClickListener(btnCloudMatch);
		setSubViewOnClickListener(btnOtherWayMatch);
		setSubViewOnClickListener(btnDonotMatch);
		setSubViewOnClickListener(mBtnOk);
		// The screen-type views exist only in the switch-type layout; type 0 is selected first and
		// both confirm images get main_color with white-circle backgrounds.
		if (isSupportSwitchType()) {
			txtvHasScreen = (TextView) this.findViewById(R.id.txtv_has_screen_type);
			txtvNoScreen = (TextView) this.findViewById(R.id.txtv_no_screen_type);
			imgvTypeHasScreenIcon = (ImageView) this.findViewById(R.id.img_type1_icon);
			imgvTypeHasScreenConfirm = (ImageView) this
					.findViewById(R.id.img_type1_confirm);

			imgvTypeNoScreenIcon = (ImageView) this.findViewById(R.id.img_type2_icon);
			imgvTypeNoScreenConfirm = (ImageView) this
					.findViewById(R.id.img_type2_confirm);

			setSubViewOnClickListener(findViewById(R.id.rel_type_has_screen_type));
			setSubViewOnClickListener(findViewById(R.id.rel_type_no_screen_type));
			curPanType = 0;
			setSwitchTypeView(curPanType);
			imgvTypeHasScreenConfirm.setColorFilter(main_color);
			imgvTypeNoScreenConfirm.setColorFilter(main_color);
			imgvTypeHasScreenConfirm
					.setBackgroundDrawable(getGradientDrawable(main_color));
			imgvTypeNoScreenConfirm
					.setBackgroundDrawable(getGradientDrawable(main_color));
		}
		setCloudMatchBtnTxt();
		// dev is already loaded by getExtraData, so the fixed-password handling can run while
		// views are bound.
		if (dev != null && !dev.isSupportChangePwd()) {
			etDevPwd.setText("123456");
			etDevPwd.setVisibility(View.GONE);
			etDevPwdConfirm.setVisibility(View.GONE);
		}
		setNicknameAndPwdInputType(true);
	}

	private void setNicknameAndPwdInputType(boolean isOn) {
		// TYPE_NULL blocks text entry during the countdown; the confirm field is not touched.
		int type = isOn ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL;
		etDevName.setInputType(type);
		etDevPwd.setInputType(type);
	}

	private void setPageHideSoftWare() {
		relInfoPage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN hides the keyboard and is consumed; any other action calls
				// performClick and returns false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftware();
					return true;
				} else {
					v.performClick();
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes also hide the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftware();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		refreshDevInfo();// 处理点击前刷新设备信息
		int id = view.getId();
		// The no-screen type skips matching entirely and opens the control page; otherwise a cloud
		// match starts.
		if (id == R.id.btn_begin_match) {
			if (isNoScreenType()) {
				switchToNoScreenPage();
				finish();
			} else {
				clickBeginMatch();
			}
		} else if (id == R.id.btn_otherway_match) {
			clickOtherWayMatch();
		} else if (id == R.id.btn_pass_and_next_match) {
			clickNextMatch();
		} else if (id == R.id.rel_type_has_screen_type) {
			// Acts only on a real change; the label is refreshed unless the countdown currently
			// owns it.
			if (curPanType != 0) {
				setSwitchTypeView((byte) 0);
				if (!isConnectingServer) {
					setCloudMatchBtnTxt();
				}
			}
		} else if (id == R.id.rel_type_no_screen_type) {
			if (curPanType != 1) {
				setSwitchTypeView((byte) 1);
				if (!isConnectingServer) {
					setCloudMatchBtnTxt();
				}
			}
		} else if (id == R.id.btn_linkage_ok) {
			clickNextMatch();
		}
	}

	/**
	 * @param code_id
	 *            匹配码ID
	 */
	public void showSwitchMatchCodeDialog(final int code_id) {
		// Asks for confirmation before the device resets to another match code.
		final CustomSlidDialog msgDialog = CustomSlidDialog
				.msgDialog(this);
		msgDialog.setTitle(null);
		msgDialog.setMsg(getString(R.string.confirm_change_code));
		msgDialog.setPositiveButton(getString(R.string.common_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						msgDialog.dismiss();
						matchCodeChange(code_id);
					}
				});
		msgDialog.setNegativeButton(getString(R.string.common_cancle),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						msgDialog.dismiss();
					}
				});
		msgDialog.show();
	}

	private void matchCodeChange(int code_id) {
		// RS_OK opens the progress dialog, which stays up until a SAE_CODE_MATCH callback closes
		// it; any other result is shown as an error.
		int ret = dev.airPlug.SaAirResetMatchCode(code_id);
		if (ret != CLib.RS_OK) {
			CLib.showRSErro(getBaseContext(), ret);
		} else {
			showProgressBar();
		}
	}

	private void showProgressBar() {
		// Built once and reused; a touch outside does not close it.
		if (cBarDialog == null) {
			cBarDialog = new CustomProgressBarDialog(this);
			cBarDialog.setCanceledOnTouchOutside(false);
		}
		cBarDialog.show();
	}

	/**
	 * Lists the device's match codes and marks the row whose c_id equals curId. setData must be
	 * called before the adapter is attached, since getCount reads infos.
	 */
	private class CodeListAdapter extends BaseAdapter {
	    private AirPlugMatchCodeInfo infos[];
	    private int curId;
	    private LayoutInflater inflater = getLayoutInflater();

	    @Override
	    public int getCount() {
	        return infos.length;
	    }

	    @Override
	    public Object getItem(int i) {
	        return infos[i];
	    }

	    @Override
	    public long getItemId(int i) {
	        return i;
	    }

	    /**
	     * 添加列表条目单击监听
	     * @param holder
	     * @param position
	     */
	    private void addListItemListener(CodeListHolder holder, final int position) {
	    	// The listener is attached again on every getView because a recycled row may now stand
	    	// for another position; tapping the current code does nothing.
	    	holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int code_id = infos[position].c_id;
					if (curId != code_id) {
						showSwitchMatchCodeDialog(code_id);
					}
				}
			});
		}
	    
	    @Override
	    public View getView(int i, View view, ViewGroup viewGroup) {
	        CodeListHolder holder;
	        // Rows are reused through the holder stored as the view's tag by the CodeListHolder
	        // constructor.
	        if (view == null) {
	            holder = new CodeListHolder(inflater);
	        } else {
	            holder = (CodeListHolder) view.getTag();
	        }
	        if (infos[i].c_id == curId) {
				holder.imgvSelected.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the marker's space, so rows stay aligned.
				holder.imgvSelected.setVisibility(View.INVISIBLE);
			}
	        holder.setView(infos[i]);
	        addListItemListener(holder, i);
	        return holder.bar;
	    }

	    /**
	     * Does not notify the list; callers call notifyDataSetChanged themselves.
	     */
	    public void setData(AirPlugMatchCodeInfo infos[], int curId) {
	        this.infos = infos;
	        this.curId = curId;
	    }
	    
	    public int getCurrentCodeId() {
	    	return curId;
	    }
	}

	private class CodeListHolder {
		public TextView txtvTitle, txtvModeDesc;
		public View bar;
		public ImageView imgvSelected;

		@SuppressLint("InflateParams")
		public CodeListHolder(LayoutInflater inflater) {
			// Inflated without a parent and tagged with this holder so getView can recover it.
			bar = inflater.inflate(R.layout.liststyle_match_codes, null);
			txtvTitle = (TextView) bar.findViewById(R.id.txtv_title);
			txtvModeDesc = (TextView) bar.findViewById(R.id.txtv_desc);
			imgvSelected = (ImageView) bar.findViewById(R.id.imgv_selected);
			txtvModeDesc.setTextColor(main_color);
			imgvSelected.setColorFilter(main_color);
			bar.setTag(this);
		}

		public void setView(AirPlugMatchCodeInfo info) {
			if (info != null) {
                StringBuffer buf = new StringBuffer();
                // The title is the resource prefix followed by the id, e.g. id 3 gives the prefix
                // then "3".
                buf.append(getString(R.string.code_info_id)).append(info.c_id);
				txtvTitle.setText(buf);
				txtvModeDesc.setText(info.getCodeInfoString(getBaseContext()));
			}
		}
	}

	public void testId(View view) {
		EditText edit = (EditText) findViewById(R.id.edit_test);
		// The text is parsed with Integer.valueOf, so it must be a decimal int before the switch
		// dialog opens.
		String str = edit.getEditableText().toString();
		if (TextUtils.isEmpty(str)) {
			AlertToast.showAlert(getApplicationContext(), "id没有输入");
		} else {
			showSwitchMatchCodeDialog(Integer.valueOf(str));
		}
	}
}
