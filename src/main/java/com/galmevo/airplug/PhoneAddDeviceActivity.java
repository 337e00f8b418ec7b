/*
 * Binds a device to the current account from a serial number and password, which are typed or
 * filled in from a scanned bar code. OnClickLogin checks the input and then branches. For a phone
 * user it calls CLib.ClUserAddDev and starts a 30 s timeout with a progress dialog; otherwise
 * loginLocalDev registers a local user entry. Results arrive later through CallbackHandler, which
 * drops events for other serials and routes the rest to eventCome, addDeviceFinish or the error
 * paths. The fields isHandling, opretAirplug and current_dev_sn mark an add in progress, and
 * finish() undoes an add that is still pending.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Zxing.CaptureActivity;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SnTextWatcherUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.regex.Pattern;

public class PhoneAddDeviceActivity extends BaseActivity {
	/**
	 * Account handle read from the intent extra "handle" (default 0) and passed to ClUserAddDev
	 * for phone users.
	 */
	private int handle = 0;

	private Bundle Extras;

	private EditText edt_username;
	private EditText edt_password;
	private Button btnLogin;
	private ImageView topImg;
	private ScrollView scroll;
	private Handler addDevTimeOutHandler;
	private CustomProgressBarDialog pDialog;

	/**
	 * Result of ClUserAddDev; non-null means a phone-user add is outstanding, and its int_out is
	 * the handle used for DevLookup, ClUserDelDev and ClUserLogout.
	 */
	private OperResult opretAirplug = null;
	private boolean isHandling = false; // 是否正在添加设备
	/**
	 * Serial currently being added, 0 when none; used to filter callbacks and to delete the user
	 * entry or linkage record on failure.
	 */
	private long current_dev_sn = 0;
	private boolean linkageLogSuccuess = false;

	/**
	 * Password filled in automatically for linkage LAN devices, so the user never types one for
	 * them.
	 */
	private static final String LA_LAN_DEV_DEF_PWD = "123456";
	private boolean isAddLaLanDev = false;
	private String mScanSn = "";

	/**
	 * Set only once, so the delayed finish runnable is posted a single time even when several
	 * events report the same device.
	 */
	private boolean isAddDevFinish = false;
	private DevInfo mAddedDev;
	/**
	 * Milliseconds between the first success event and addDevFinishDelayed, which then reads
	 * is_online and isDevVersionLow from the stored DevInfo.
	 */
	private static final int WAIT_DEV_VER_DELAY = 1000;

	/**
	 * Timeout action posted 30 s after a phone-user request; it only hides the dialog and
	 * re-enables the button, leaving isHandling and opretAirplug as they are.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {	
			dismissProgressBar();
		}
	};
	
	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		Log.Activity.d("---xxxddd add event=" + event + " phoneHandle=" + handle + " obj_handle=" + objHandle + " err_no=" + errNo);
		// Non-phone users get callbacks for every user object, so those whose serial differs from
		// current_dev_sn are dropped; e.g. current_dev_sn 100 and a callback for user "200"
		// returns early, while an unknown handle passes through.
		if (false == isPhoneUser) {
			UserInfo tmpUser = UserManager.sharedUserManager().findUserByHandle(objHandle);
			if (tmpUser != null) {
				if (tmpUser.nameIsSn()) {
					if (Long.valueOf(tmpUser.username) != current_dev_sn) {
						return;
					}
				} else {
					DevInfo tmpInfo = tmpUser.getMasterDeviceInfo();
					if (null != tmpInfo && tmpInfo.sn != current_dev_sn) {
						return;
					}
				}
			}
		}
		switch (event) {
			case CLib.UE_LOGIN_ERROR:
			{
				// A LAN linkage add only shows a toast here and resets no state.
				if (true == isAddLaLanDev) {
					AlertToast.showAlert(this, getString(R.string.linkage_add_lan_dev_fail));
					break;
				}
				// Looks the user up by serial first, then by handle via CLib; if both fail, the
				// entry is discarded and the page re-enabled.
				UserInfo tmpUser = UserManager.sharedUserManager().findUserBySn(current_dev_sn);
				if (null == tmpUser) {
					tmpUser = CLib.ClUserGetInfo(objHandle);
				}
				if (null == tmpUser) {
					UserManager.sharedUserManager().deleteUserByName("" + current_dev_sn, (byte) 1);
					current_dev_sn = 0;
					setPageEnable();
					break;
				}
				DevInfo tmpDev = tmpUser.getMasterDeviceInfo();
				// A slave device cannot be added alone, so its entry is removed and the page
				// closed.
				if (null != tmpDev && tmpDev.isSlave()) {
					AlertToast.showAlert(this, getString(R.string.info_add_device_no_slave));
			        UserManager.sharedUserManager().deleteUserByName("" + current_dev_sn, (byte) 1);
					finish();//如果录入的是子机
					break;
				}
				// Phone user: the add is undone only when a request is still outstanding.
				if (isPhoneUser) {
					if( opretAirplug != null) {
						phoneUserAddDeviceError(objHandle, errNo);
					}
					opretAirplug = null;
					current_dev_sn = 0;
					setPageEnable();
				} else if (current_dev_sn != 0) {
					// Without linkage, an offline but supported device counts as added: the entry
					// is saved and the page closed.
					if ((errNo == CLib.ULGE_DEV_OFFLINE) && (!ConfigUtils.is_support_linkage) && (null != tmpDev)
							&& Config.getInstance(this).isAppSupportDevice(tmpDev.sub_type, tmpDev.ext_type)) {
						UserManager.sharedUserManager().saveAllUserInfo(this);
						AlertToast.showAlert(this, getString(R.string.phone_adddevice_ok));
						isHandling = false;
						current_dev_sn = 0;
						finish();//设备不在线时同样结束该页面
						break;
					}
					// Any other login error removes the entry and shows the message for the user's
					// last_err.
					UserManager.sharedUserManager().deleteUserByName("" + current_dev_sn, (byte) 1);
					showErrorDialog(tmpUser.last_err);
					current_dev_sn = 0;
					setPageEnable();
				}
				break;
			}
			case CLib.UE_INFO_MODIFY:
			// Both events go through eventCome to decide success; a LAN linkage add ignores them
			// and completes through the LA_HOME events.
			case CLib.UE_PHONE_USER_ADD_DEV_FINISH:
			{
				if (true == isAddLaLanDev) {
					break;
				}
				eventCome(objHandle);
				break;
			}
			case CLib.LA_HOME_CHANGED:
			case CLib.LA_HOME_ADDDEV_CHANGED:
			{
				// Success is detected once the linkage manager knows the serial; addDeviceFinish
				// ignores repeats.
				DevInfo devInfo = LinkageManager.getInstance().findDevBySn(current_dev_sn);
				if (null != devInfo) {
					addDeviceFinish(devInfo);
				}
				break;
			}
			case CLib.LA_HOME_ADDDEV_FAILED:
			{
				// The entry is removed and saved before any message; errNo 1 selects the
				// home-specific failure text.
				UserManager.sharedUserManager().deleteUserByName("" + current_dev_sn, (byte) 1);
				UserManager.sharedUserManager().saveAllUserInfo(this);
				if (true == isAddLaLanDev) {
					AlertToast.showAlert(this, getString(R.string.linkage_add_lan_dev_fail));
					break;
				}
				if (errNo == 1) {
					AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
				} else {
					AlertToast.showAlert(this, getString(R.string.phone_adddevice_fail));
				}
				linkageLogSuccuess = false;
				setPageEnable();
				break;
			}
			case CLib.UE_PHONE_USER_DEL_DEV_FINISH:
				// The delete request has completed, so new attempts are allowed again.
				opretAirplug = null;
				setPageEnable();
				break;
		}
	}

	public void OnClickLogin() {
		// Only one add at a time; a second tap while one is pending just shows the handling toast.
		if (isHandling || opretAirplug != null) {
			AlertToast.showAlert(this, getString(R.string.handling));
			return;
		}

		// Spaces are stripped, so "1234 5678" becomes "12345678"; checks then run in order: empty,
		// not a serial, empty password.
		String username = edt_username.getText().toString().replaceAll(" ",
				"");
		String password = edt_password.getText().toString();
		if (username.length() <= 0) {
			AlertToast.showAlert(this, getString(R.string.v3_input_dev_sn));
		} else if (!MyUtils.isSn(username)) {
			AlertToast.showAlert(this, getString(R.string.v3_input_right_dev_sn));
		} else if (password.length() <= 0) {
			AlertToast.showAlert(this, getString(R.string.info_login_pwd));
		} else {
			// Set before the request so callbacks arriving during it can be matched.
			current_dev_sn = Long.valueOf(username);
			// 手机添加设备
			if (true == isPhoneUser) {
				// A null result shows the error for code 255 and leaves nothing outstanding.
				opretAirplug = CLib.ClUserAddDev(handle, username, password);
				if (opretAirplug == null) {
					isHandling = false;
					showErrorDialog(255);
				} else if (opretAirplug.ret != CLib.RS_OK) {
					// When the device already exists, the message depends on whether the app
					// supports its sub_type and ext_type.
					if (opretAirplug.ret == CLib.RS_EXIST) {
						DevInfo devInfo = null;
						if (MyUtils.isSn(username)) {
							devInfo = CLib.DevLookup(Long.parseLong(username));
						}
						if (null != devInfo) {
							if (!Config.getInstance(this).isAppSupportDevice(devInfo.sub_type, devInfo.ext_type)) {
								Log.Activity.d("-ss---xxxddd not dev supoort, sn = " + devInfo.sn + "subtype = " + devInfo.sub_type
										+ "exttype = " + devInfo.ext_type);
								AlertToast.showAlert(PhoneAddDeviceActivity.this, getString(R.string.upgrade_unknown_dev));
							} else {
								CLib.showRSErro(PhoneAddDeviceActivity.this, opretAirplug.ret);
							}
						} else {
							showErrorDialog(255);
						}
					}else {
						CLib.showRSErro(PhoneAddDeviceActivity.this, opretAirplug.ret);
					}
					isHandling = false;
					opretAirplug = null;
				} else {
					// Accepted: show the dialog, restart the timeout (removing first so only one
					// is pending) and disable the button until a result or the timeout.
					initPdialog();
					addDevTimeOutHandler.removeCallbacks(runnable);
					addDevTimeOutHandler.postDelayed(runnable, 30 * 1000);
					hideSoftware();
					btnLogin.setEnabled(false);
					isHandling = true;
				}
			} else if (false == isPhoneUser) {
				// Non-phone path has no dialog or timeout; progress is reported through
				// CallbackHandler.
				loginLocalDev(username, password);
				hideSoftware();
			}
		}
	}

	private void hideSoftware() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && imm != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Common reset after a failure: clears the busy flag, cancels the timeout and restores the
	 * button.
	 */
	private void setPageEnable() {
		isHandling = false;
		btnLogin.setEnabled(true);
		addDevTimeOutHandler.removeCallbacks(runnable);
		dismissProgressBar();
	}

	public void onClickBarCode(View v) {
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		// Request code 0 is the one onActivityResult handles.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_adddevice);
		getActivitySize();
		AppStyleManager.setBtnClickSelectorStyleV2(this, btnLogin);
		
		
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			String sn = Extras.getString("scansn");
			// Non-phone users cancel the busy flag by typing into either field.
			if (false == isPhoneUser) {
				this.setTextChangeListener(edt_username);
				this.setTextChangeListener(edt_password);
			} 
			this.edt_username.addTextChangedListener(new SnTextWatcherUtils(edt_username));
			this.setTitle(this.getString(R.string.phone_adddevice_title));
			// A scanned serial locks the serial field; a linkage LAN device with home_id 0 is
			// added at once with no password.
			if (sn != null && !sn.equals("")) {
				edt_username.setText(sn);
				edt_username.setEnabled(false);
				mScanSn = sn;
				if (true == isAddLaLanDev()) {
					//无极本地设备 无需输入密码
					this.isAddLaLanDev = true;
					// Created here because the early return skips the later assignment, and
					// setPageEnable and finish use it.
					addDevTimeOutHandler = new Handler();
					addLaLanDev();
					return;
				}
				ViewUtils.tryShowSoftInput(edt_password, 500);
				// 界面随着软键盘移动
				edt_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.equals(edt_password)) {
							if (hasFocus) {
								// Scrolls by half the screen height so the password field stays
								// above the soft keyboard.
								scroll.scrollBy(0, (int) (height * 0.5f));
							}
						}
					}
				});
			} else {
				// Manual entry scrolls 500 ms after focus.
				edt_username.setEnabled(true);
				edt_username.clearFocus();
				edt_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.equals(edt_username)) {
							if (hasFocus) {
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										scroll.scrollBy(0, (int) (height * 0.5f));
									}
								}, 500);
							}
						}
					}
				});
			}
		}

	    edt_username.setHint(getString(R.string.smart_socket_sn));
		edt_password.setHint(getString(R.string.login_phone_adddeice_pwd));

		// Replaces any handler made on the LAN path; that path returns before reaching this line.
		addDevTimeOutHandler = new Handler();
		this.setButtonEnableListener();
	}

	/**
	 * The button is enabled only when both fields are non-empty; tag_id1 and tag_id2 hold the
	 * username and password flags, e.g. username typed gives tag1 true and tag2 false, so it stays
	 * disabled until a password is typed.
	 */
	private void setButtonEnableListener() {
		btnLogin.setTag(R.string.tag_id1, false);
		btnLogin.setTag(R.string.tag_id2, false);
		btnLogin.setEnabled(false);

		TextInputWatcher.TextListener userNameChangeListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				if (!isEmpty && (Boolean) btnLogin.getTag(R.string.tag_id2)) {
					btnLogin.setEnabled(true);
				} else {
					btnLogin.setEnabled(false);
				}
				btnLogin.setTag(R.string.tag_id1, !isEmpty);
			}
		};

		TextInputWatcher.TextListener passwordWatcherListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				if (!isEmpty && (Boolean) btnLogin.getTag(R.string.tag_id1)) {
					btnLogin.setEnabled(true);
				} else {
					btnLogin.setEnabled(false);
				}
				btnLogin.setTag(R.string.tag_id2, !isEmpty);
			}
		};

		edt_username.addTextChangedListener(new TextInputWatcher(edt_username)
				.setTextInputListener(userNameChangeListener));
		edt_password.addTextChangedListener(new TextInputWatcher(edt_password)
				.setTextInputListener(passwordWatcherListener));
	}

	@Override
	public void finish() {
		// Leaving mid-add undoes it: a phone user logs out the outstanding handle, a non-phone
		// user deletes the entry for the serial.
		if (isHandling) {
			// 手机添加设备
			if (true == isPhoneUser) {
				if (opretAirplug != null) {
					CLib.ClUserLogout(opretAirplug.int_out);
				}
				addDevTimeOutHandler.removeCallbacks(runnable);
				dismissProgressBar();
			} else if (false == isPhoneUser) {
				if (current_dev_sn != 0) {
					UserManager.sharedUserManager().deleteUserByName("" + current_dev_sn,
							(byte) 1);
				}
			}
		}
		super.finish();
	}

	/**
	 * Error message first, since showErrorDialog reads current_dev_sn before it is cleared;
	 * callers check that opretAirplug is non-null before calling.
	 */
	private void phoneUserAddDeviceError(int handle, int errNo) {
		showErrorDialog(errNo);
		UserManager.sharedUserManager().deleteUserByName("" + current_dev_sn,(byte) 1);
		CLib.ClUserDelDev(opretAirplug.int_out);
		isHandling = false;
		current_dev_sn = 0;
	}

	/**
	 * Rejects a serial that already has a master device or is already in a linkage home; otherwise
	 * adds the user and waits for callbacks.
	 */
	private void loginLocalDev(String username, String password) {
		UserInfo tmpUser = UserManager.sharedUserManager().findUserBySn(current_dev_sn);
		if (null != tmpUser && tmpUser.getMasterDeviceInfo() != null) {
			AlertToast.showAlert(this, getString(R.string.phone_adddevice_samesn));
			isHandling = false;
		} else if (ConfigUtils.is_support_linkage && null != LinkageManager.getInstance().findDevBySn(current_dev_sn)) {
			AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
		} else {
			isHandling = true;
			UserManager.sharedUserManager().addUser(username, password);
			AlertToast.showAlert(this, getString(R.string.handling));
		}
	}

	/**
	 * Stores the latest DevInfo; only the first call schedules the runnable, and later calls just
	 * update mAddedDev before it runs.
	 */
	private void addDeviceFinish(DevInfo devinfo) {
		mAddedDev = devinfo;
		if (false == isAddDevFinish) {
			isAddDevFinish = true;
			btnLogin.postDelayed(mDelayRunnable, WAIT_DEV_VER_DELAY);
		}
	}

	private Runnable mDelayRunnable = new Runnable() {

		@Override
		public void run() {
			addDevFinishDelayed();
		}
	};

	/**
	 * State is cleared before finish() so that finish does not undo the add; navigation then
	 * starts from the closing activity.
	 */
	private void addDevFinishDelayed() {
		DevInfo devInfo = mAddedDev;
		AlertToast.showAlert(this, getString(R.string.phone_adddevice_ok));
		opretAirplug = null;
		isHandling = false;
		current_dev_sn = 0;
		finish();
		// Goes to a control page only when the device is online, its version is not low and its
		// data check passes.
		if (devInfo.is_online && !devInfo.isDevVersionLow()) {
			if (!ShareData.getDevTypeCallback().checkDevData(devInfo)) {
				return;
			}
			
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			// For isWunengDev devices, a valid eplug on/off state is needed for the control page;
			// otherwise a toast and the list page are shown.
			if (null != dev && dev.isWunengDev()) {
				if(null != devInfo.eplug && devInfo.eplug.on_off_valid)
				{
					Bundle bundle = new Bundle();
					bundle.putInt("handle", devInfo.handle);
					Log.Activity.d("xxxddd subtype = " + devInfo.sub_type +" exttype = " + devInfo.ext_type);
					ShareData.getDevTypeCallback().gotoControlPage(devInfo.sub_type, devInfo.ext_type, this, bundle);
					System.out.println("xxxdd goto control page");
				} else 
				{
					AlertToast.showAlert(this, getString(R.string.info_adddevice_no_data));
					UIHelper.showWujiaListPage(PhoneAddDeviceActivity.this, devInfo.handle, isPhoneUser);
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("handle", devInfo.handle);
				Log.Activity.d("xxxddd subtype = " + devInfo.sub_type +" exttype = " + devInfo.ext_type);
				ShareData.getDevTypeCallback().gotoControlPage(devInfo.sub_type, devInfo.ext_type, this, bundle);
				System.out.println("xxxdd goto control page");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is null-checked before its pending timeout is removed.
		if (null != addDevTimeOutHandler) {
			addDevTimeOutHandler.removeCallbacks(runnable);
		}
		dismissProgressBar();
	}

	/**
	 * Re-enables the button even when no dialog was showing.
	 */
	private void dismissProgressBar() {
		if (pDialog != null && pDialog.isShowing()){
		    pDialog.dismiss();
		    pDialog = null;
		}
		btnLogin.setEnabled(true);
	}

	private void initPdialog() {
		pDialog = new CustomProgressBarDialog(this);
		pDialog.setMsg(getString(R.string.handling));
		// Cancelling the dialog only stops the timeout; isHandling stays set.
		pDialog.setCancelable(true);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				addDevTimeOutHandler.removeCallbacks(runnable);
			}
		});
		pDialog.show();
	}

	@Override
	protected void initSubView() {
		edt_username = (EditText) findViewById(R.id.edit_adddevice_name);
		edt_password = (EditText) findViewById(R.id.edit_adddevice_pwd);
		btnLogin = (Button) findViewById(R.id.btn_adddevice_login);
		topImg = (ImageView) findViewById(R.id.top_img);
		scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setVerticalScrollBarEnabled(false);
		this.setSubViewOnClickListener(this.findViewById(R.id.btn_adddevice_barcode));
		this.setSubViewOnClickListener(btnLogin);
		// The keyboard's Go action hides the keyboard and acts like a tap on the login button.
		edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					ViewUtils.tryHideSoftInput(PhoneAddDeviceActivity.this, btnLogin);
					OnClickLogin();
					return true;
				}
				return false;
			}
		});
		
		if (ConfigUtils.airplug_vendorid == "youtai")
		{
			topImg.setVisibility(View.GONE);
		} 
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(null != v)
		{
			int vId = v.getId();
			if (vId == R.id.btn_adddevice_barcode)
			{
				onClickBarCode(v);
			}
			else if(vId == R.id.btn_adddevice_login)
			{
				OnClickLogin();
			}
		}
	}

	/**
	 * The device comes from opretAirplug.int_out for phone users and from the event handle's
	 * master device otherwise.
	 */
	private void eventCome(int handle) {
		DevInfo devInfo = null;
		if (isPhoneUser) {
			if (opretAirplug != null) {
				devInfo = CLib.DevLookup(opretAirplug.int_out);
			}
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				devInfo = user.getMasterDeviceInfo();
			}
		}
		
		if (devInfo != null && devInfo.isSlave()) {
			AlertToast.showAlert(this, getString(R.string.info_add_device_no_slave));
	        UserManager.sharedUserManager().deleteUserByName("" + current_dev_sn, (byte) 1);
			//close current page
			dismissProgressBar();
			finish();
			return;
		}
		
		// Logged in and supported means success; with linkage, a non-phone user is only saved and
		// flagged, and the LA_HOME events later call addDeviceFinish.
		if (null != devInfo && devInfo.is_login) {
			System.out.println("---devInfo.sub_type: " + Integer.toHexString(devInfo.sub_type)
					+ ", devInfo.ext_type: " + devInfo.ext_type);
			if (Config.getInstance(this).isAppSupportDevice(devInfo.sub_type, devInfo.ext_type)) {
				System.out.println("---zhichi---");
				if (true == isPhoneUser) {
					addDeviceFinish(devInfo);
				} else {
					UserManager.sharedUserManager().saveAllUserInfo(this);
					if (ConfigUtils.is_support_linkage) {
						linkageLogSuccuess = true;
					} else {
						addDeviceFinish(devInfo);
					}
				}
			} else {
				// An unsupported device is removed again and all add state is cleared.
				Log.Activity.d("--xxxddd not supoort, sn = " + devInfo.sn + "subtype = " + Integer.toHexString(devInfo.sub_type)
						+ "exttype = " + devInfo.ext_type);
				if (isPhoneUser) {
					CLib.ClUserDelDev(opretAirplug.int_out);
				} else {
					UserManager.sharedUserManager().deleteUserByHandle(handle, (byte) 1);
				}
				AlertToast.showAlert(this, getString(R.string.upgrade_unknown_dev));
				dismissProgressBar();
				isHandling = false;
				opretAirplug = null;
				current_dev_sn = 0;
				return;
			}
		} else if (null != devInfo
				&& (devInfo.last_err == CLib.ULGE_DEV_OFFLINE // 设备离线
						|| devInfo.last_err == CLib.ULGE_NONE)) {
			addDeviceFinish(devInfo);
		}
	}

	/**
	 * 输入内容变化时取消处理中状态
	 */
	private void setTextChangeListener(EditText s) {
		s.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count > 0 means characters were inserted, so deleting text alone does not clear
				// the flag.
				if (isHandling && count > 0) {
					isHandling = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Maps an error code to a message; unknown codes get the generic failure text.
	 */
	private void showErrorDialog(int err_no) {
		String msg = "";
		switch (err_no) {
		case CLib.ULGE_BAD_SN:
			msg = this.getString(R.string.sys_dev_err_sn);
			break;
		case CLib.ULGE_BAD_PASSWORD:
			msg = this.getString(R.string.sys_dev_err_pwd);
			break;
		case CLib.ULGE_BAD_PHONE_NUM:
			msg = this.getString(R.string.sys_dev_err_phone);
			break;
		case CLib.ULGE_NEED_BIND:
			msg = this.getString(R.string.bind_tip);
			break;
		case CLib.ULGE_FULL_BIND:
			msg = this.getString(R.string.bind_full);
			break;
		case CLib.ULGE_DEV_OFFLINE:
			msg = this.getString(R.string.sys_dev_offline);
			break;
		case CLib.ULGE_SERVER_BUSY:
			msg = this.getString(R.string.sys_dev_server_busy);
			break;
		case CLib.ULGE_NETWORK_ERROR:
			msg = this.getString(R.string.sys_dev_net_err);
			break;
		case 15:
			msg = this.getString(R.string.sys_err_qrcode);
			break;
		case CLib.ULGE_CLONE_DEV:
			msg = this.getString(R.string.sys_clone_dev);
			break;
		case -2:
			msg = this.getString(R.string.sys_dev_err_nikname);
			break;
		default:
			msg = this.getString(R.string.phone_adddevice_fail);
			break;
		}
        AlertToast.showAlert(this,msg);
        
		// Every call also asks the linkage manager to drop current_dev_sn, so callers must still
		// hold the serial.
		long[] tmp = { current_dev_sn };
        LinkageManager.getInstance().communityDelDev(tmp, (byte) 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理扫描结果（在界面上显示）
		if (requestCode == 0) {
			if (resultCode ==
					 Activity.RESULT_OK) {
				String resultString = data.getStringExtra("RESULT");
				// Keeps only the digits, e.g. "SN:1234-5678-9012" becomes "123456789012"; it is
				// accepted only with exactly 12 digits.
				Pattern p = Pattern.compile("[0-9]*");
				String logString = "";
				for (int i = 0; i < resultString.length(); i++) {
					if (p.matcher(resultString.charAt(i) + "").matches()) {
						logString += resultString.charAt(i);
					}
				}
				
				if (logString.length() == 12) { 
					edt_username.setText(logString);
					edt_username.setSelection(edt_username.getText().toString().length());				
					edt_password.setText("");
				} else {
					AlertToast.showAlert(this, getString(R.string.scan_our_bar_code));
				}
			}
		}
	}

	/**
	 * True when the scanned serial names a linkage LAN device whose la_info.home_id is 0.
	 */
	private boolean isAddLaLanDev() {
		DevInfo devInfo = DevUtils.getLanDev(mScanSn);
		if (null != devInfo && devInfo.isLinkageLanDev() && devInfo.la_info.home_id == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Hides the password field and the button, then starts the add with the fixed password.
	 */
	private void addLaLanDev() {
		edt_password.setText(LA_LAN_DEV_DEF_PWD);
		edt_password.setVisibility(View.INVISIBLE);
		btnLogin.setVisibility(View.INVISIBLE);
		OnClickLogin();
	}
}
