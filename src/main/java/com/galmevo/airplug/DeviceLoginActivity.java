/*
 * Runs the screen where a device account is logged into with a serial-style username and password.
 * Saved accounts and devices found by LAN probing appear in a dropdown, and a barcode scan can
 * fill the username. OnClickLogin starts a login through CLib, shows a loading popup and arms a
 * 65-second timeout. CallbackHandler then handles events only for that login handle: it cancels
 * the timeout, and either routes to a device page through gotoPage and gotoPageByType or shows an
 * error dialog and logs out. Credentials passed in the launching intent are filled in by onCreate
 * and logged in automatically in onAttachedToWindow.
 */
package com.galmevo.airplug;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.Zxing.CaptureActivity;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SnTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceLoginActivity extends BaseActivity {

	private EditText edt_username;
	private EditText edt_password;
	private CustomDialog UpdateDialog;
	private Button btn_login;
	/**
	 * Reused by each OnClickLogin call to test the typed username against pattern.
	 */
	private Matcher matcher ;
	private ListView userList;
	/**
	 * Rebuilt by initAccounts from saved users plus probed LAN devices. The adapter reads this
	 * field directly, so reassigning it takes effect on the next notifyDataSetChanged.
	 */
	private List<UserInfo> Accounts;
	private PopupWindow mAccountPop;
	private PopupAccountAdapter userListAdapter;
	private PopupWindow mPopLogin;
	/**
	 * Handle of the login in progress. CallbackHandler ignores events for any other handle, and
	 * TimeOutHandler logs this handle out.
	 */
	private int login_user_handle;
	/**
	 * Set in CallbackHandler before showErrorDialog runs. The dialog buttons read it when clicked,
	 * not when the dialog is built.
	 */
	UserInfo user;
	private int handle;
	/**
	 * Matches an optional "+86" prefix followed by eleven digits, the first being 1 and the second
	 * one of 3, 4, 5, 7 or 8. OnClickLogin rejects usernames that match it.
	 */
	private Pattern pattern = Pattern
	.compile("(\\+86)?1[34587]\\d{9}");
	private UpdateService.DownloadBinder binder;
	private String newVer;
	/**
	 * scrollPos and scrollTop hold the dropdown's first visible row and that row's pixel offset.
	 * They are restored each time the popup reopens.
	 */
	private int scrollPos;
	private int scrollTop;
	/**
	 * Makes sure only the first online event of a login attempt navigates away. OnClickLogin
	 * resets it.
	 */
	private boolean isRecvLoginEvent = false;
	private RelativeLayout layout_page;

	public void OnClickMoreAccount(View view) {
		// 在这里添加显示已用过的用户名和密码
		initAccounts();
		if(mAccountPop == null){
			initPopwindow();
		}
		if(mAccountPop.isShowing()){
			mAccountPop.dismiss();
		}else{
			userListAdapter.notifyDataSetChanged();
			userList.setSelectionFromTop(scrollPos, scrollTop);
			mAccountPop.showAsDropDown(edt_username, 0, -3);
		}

	}

	@Override
	protected void initSubView() {
		edt_username = (EditText) findViewById(R.id.EditText_device_login_username);
		edt_password = (EditText) findViewById(R.id.EditText_device_login_pwd);
		btn_login = (Button) findViewById(R.id.Button_device_login_login);
		layout_page = (RelativeLayout) findViewById(R.id.RelativeLayout_page_device_login);
		this.setSubViewOnClickListener(btn_login);
		setSubViewOnClickListener(findViewById(R.id.Button_device_login_more_account));
		setSubViewOnClickListener(findViewById(R.id.EditText_device_login_username));
		setSubViewOnClickListener(findViewById(R.id.RelativeLayout_device_login_main));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.Button_device_login_login) {
				OnClickLogin(v);
			} else if (id == R.id.Button_device_login_more_account) {
				OnClickMoreAccount(v);
			} else if (id == R.id.EditText_device_login_username) {
				OnClickEdtUsername(v);
			} else if (id == R.id.RelativeLayout_device_login_main) {
				OnClickRoot(v);
			}
		}
	}

	protected void onDestroy() {
		// The loading popup is dismissed before the activity goes away so the window does not
		// outlive it.
		dismissLoginPop();
		super.onDestroy();
	}

	public void initViews() {
		addTitleButton(getString(R.string.scan_bar_code), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OnClickScan();
            }
        });
        // The watcher is given clearEditPwdHandler, which clears the password when a 0x1234
        // message arrives.
        edt_username.addTextChangedListener(new SnTextWatcher(clearEditPwdHandler));
        Accounts = new ArrayList<UserInfo>();
        userList = new ListView(this);
        userListAdapter = new PopupAccountAdapter(this);
        userList.setAdapter(userListAdapter);

        userList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible position is only recorded once scrolling settles. The top
				// offset is refreshed on every state change, and it is 0 when the list has no
				// child views.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPos = userList.getFirstVisiblePosition();
				}
				if (Accounts != null) {
					View v = userList.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
        userList.setDivider(null);
        colorUtils.SetBackgroundColor(userList, R.color.foreground);
        View loginView = getLayout(R.layout.pop_loading);
        // A -1 width and height (MATCH_PARENT) make the loading view cover the screen. The
        // focusable flag lets it take touches while a login runs.
        mPopLogin = new PopupWindow(loginView, -1, -1, true);
        mPopLogin.setOutsideTouchable(true);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from OnClickScan. Each scanned character is kept only if it is a
		// digit, and the result must be exactly 12 digits. For example, "SN:1234-5678-9012"
		// becomes "123456789012" and is accepted, while a 10-digit code shows the
		// scan_our_bar_code alert.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String sn = data.getStringExtra("RESULT");
				String result = "";
				Pattern p = Pattern.compile("[0-9]*");
				char[] temp = sn.toCharArray();
				Matcher m;
				for (int i = 0; i < sn.length(); i++) {
					m = p.matcher("" + temp[i]);
					if (m.matches()) {
						result += temp[i];
					}
				}
				if (result.length() == 12) {
					edt_username.setText(result);
					int index = edt_username.getText().toString().length();
					edt_username.setSelection(index);
					// The password is cleared because it belonged to whatever serial was typed
					// before.
					edt_password.setText("");
				} else {
					AlertToast.showAlert(this, getString(R.string.scan_our_bar_code));
				}
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Auto-login only happens when both fields are non-empty, which normally means onCreate
		// filled them from intent extras. If CLib already reports that user as logged in, the page
		// goes straight on without starting a new login.
		if (edt_username.getText().toString().length() <= 0
				|| edt_password.getText().toString().length() <= 0)
			return;
		String username = edt_username.getText().toString().replaceAll(" ", "");
		UserInfo info = CLib.UserLookupbyUsername(username);
		if (info != null && info.is_login) {
			gotoPage(info, info.UserHandle);
			return;
		}
		OnClickLogin(null);

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_device_login);
		setTitle(getString(R.string.login_device_title));
		initViews();
		// The extras are applied after initViews so the text watcher is already attached. Empty or
		// missing values leave the fields untouched.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String temp_username = bundle.getString("username");
			String temp_pwd = bundle.getString("password");
			if (temp_username != null && temp_username.length() > 0) {
				edt_username.setText(temp_username);
			}
			if (temp_pwd != null && temp_pwd.length() > 0) {
				edt_password.setText(temp_pwd);
			}
		}
	}

	private ServiceConnection UpdateConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is stored for showUpdate's "update now" button, and the newest version
			// string is passed to it.
			binder = (UpdateService.DownloadBinder) service;
			binder.setVersion(newVer);
		}
	};

	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state;
		// While the account dropdown is open, Back only closes it and does not reach the base
		// handling that would leave the page. Repeated key events are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& mAccountPop != null && mAccountPop.isShowing()) {
			mAccountPop.dismiss();
			state = false;
		} else{
			state = super.onKeyDown(keyCode, event);
		}
		return state;
}

	private Handler clearEditPwdHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only message code 0x1234 clears the password. Returning false leaves the message
			// unconsumed by this callback.
			if (msg.what == 0x1234) {
				edt_password.setText("");
			}
			return false;
		}
	});

	public void OnClickScan() {
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		startActivityForResult(intent, 0);
	}

	@SuppressWarnings("deprecation")
	public void CallbackHandler(int message, int handle, int arg) {
		super.CallbackHandler(message, handle, arg);
		// Events for other handles still reach the base class but are otherwise ignored here.
		// Every login outcome removes the pending timeout message (what 0) so TimeOutHandler does
		// not fire later.
		if (login_user_handle == handle) {
			this.handle = handle;
			switch (message) {
			case CLib.LDPE_DEVICE_CHANGED:
				initAccounts();
				break;
			case CLib.UE_LOGIN_OFFLINE:
				TimeOutHandler.removeMessages(0);
				dismissLoginPop();
				user = CLib.UserLookup(handle);
				// When the offline login's first device has sub_type IJ_003, the
				// quick-configuration prompt is offered for its serial and the session is logged
				// out.
				if (user != null && user.dev != null
						&& user.dev[0].sub_type == Slave.IJ_003) {
					QuikConfigerTip(user.dev[0].sn);
					CLib.ClUserLogout(handle);
				}
				break;
			case CLib.UE_LOGIN_ONLINE:
				TimeOutHandler.removeMessages(0);
				// The online event may arrive more than once. The flag lets gotoPage run only once
				// per attempt, which avoids opening duplicate pages.
				if (!isRecvLoginEvent) {
					isRecvLoginEvent = true;
					UserInfo info = CLib.UserLookup(handle);
					if (info != null) {
						gotoPage(info, handle);
					}
				}
				break;
			case CLib.UE_LOGIN_ERROR:
				TimeOutHandler.removeMessages(0);
				dismissLoginPop();
				user = CLib.UserLookup(handle);
				if (user != null) {
					showErrorDialog(user.last_err);
					// A ULGE_NEED_BIND session stays logged in so the bind screen opened from the
					// dialog can use its handle. The dialog's cancel button logs it out instead.
					if(user.last_err != CLib.ULGE_NEED_BIND)
					CLib.ClUserLogout(user.UserHandle);
				} else {
					AlertToast.showAlert(this, getString(R.string.sys_login_err));
					CLib.ClUserLogout(handle);
					break;
				}
				break;
			default:
				break;
			}
		}

	}

	private void showErrorDialog(int error_code) {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(getString(R.string.info_login_err));
		String message = getString(R.string.sys_login_err);
		// Codes without a case here keep the generic sys_login_err message.
		switch (error_code) {
		case CLib.ULGE_BAD_SN:
			message = getString(R.string.sys_dev_err_sn);
			break;
		case CLib.ULGE_BAD_NICKNAME:
			message = getString(R.string.sys_dev_err_nikname);
			break;
		case CLib.ULGE_BAD_PASSWORD:
			message = getString(R.string.sys_dev_err_pwd);
			break;
		case CLib.ULGE_BAD_PHONE_NUM:
			message = getString(R.string.sys_dev_err_phone);
			break;
		case CLib.ULGE_NEED_BIND:
			message = getString(R.string.bind_tip);
			break;
		case CLib.ULGE_FULL_BIND:
			message = getString(R.string.bind_full);
			break;
		case CLib.ULGE_NETWORK_ERROR:
			message = getString(R.string.sys_dev_net_err);
			break;
		case CLib.ULGE_SERVER_BUSY:
			message = getString(R.string.sys_dev_server_busy);
			break;
		}
		dialog.setMessage(message);
		// The bind prompt cannot be dismissed by touch or Back, so the user must either apply for
		// binding or cancel, and cancel logs the session out.
		if (error_code == CLib.ULGE_NEED_BIND) {
			dialog.setCancelable(false);
			dialog.setPositiveButton(getString(R.string.bind_apply),
					new CustomDialogInterface.OnClickListener() {

						@Override
						public void onClick(CustomDialogInterface dialog,
								int which, CharSequence text) {
							Intent intent = new Intent(DeviceLoginActivity.this,
									BindPhoneApplytActivity.class);
							// The handle comes from the field user at click time, so it belongs to
							// the most recent error event.
							intent.putExtra("handle", user.UserHandle);
							intent.putExtra("login_type", DevInfo.LT_UNBIND);
							intent.putExtra("is_login", false);
							startActivity(intent);
						}
					});
			dialog.setNegativeButton(getString(R.string.common_cancle),
					new CustomDialogInterface.OnClickListener() {

						@Override
						public void onClick(CustomDialogInterface dialog,
								int which, CharSequence text) {
							CLib.ClUserLogout(user.UserHandle);
						}
					});
		} else {
			dialog.setPositiveButton(getString(R.string.common_ok), null);
			dialog.setNegativeButton(getString(R.string.common_cancle), null);
		}
		dialog.show();
	}

	private void showUpdate(String message, int error_code,
			final UserInfo user, final int obj_handle) {
		View layout = getLayout(R.layout.update_dialog);
		TextView title = (TextView) layout
				.findViewById(R.id.update_dialog_title);
		final CheckBox remindBox = (CheckBox) layout
				.findViewById(R.id.update_dialog_checkBox);

		title.setTextSize(18);
		title.setText(message);
		remindBox.setVisibility(View.VISIBLE);
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(getString(R.string.update)).setCancelable(false)
				.setView(layout)
				.setPositiveButton(getString(R.string.update_now),
						new CustomDialogInterface.OnClickListener() {

							@Override
							public void onClick(CustomDialogInterface dialog,
									int which, CharSequence text) {
								// Either button stores the newest version under "no_remind" when
								// the checkbox is ticked. Either button then continues to
								// gotoPage, so declining the update never blocks login.
								if (remindBox.isChecked()) {
									ihomePref
											.edit()
											.putString(
													"no_remind",
													""+ user.NewestVersionInfo.android_newest_version)
											.commit();
								}
								// Relies on binder having been set by UpdateConn once the update
								// service connection was made.
								binder.start();
								dialog.dismiss();
								AlertToast.showAlert(
										DeviceLoginActivity.this,
										getString(R.string.downloading_update));
								gotoPage(user, obj_handle);
							}
						})
				.setNegativeButton(getString(R.string.remind_later),
						new CustomDialogInterface.OnClickListener() {

							@Override
							public void onClick(CustomDialogInterface dialog,
									int which, CharSequence text) {
								if (remindBox.isChecked()) {
									ihomePref
											.edit()
											.putString(
													"no_remind",
													""+ user.NewestVersionInfo.android_newest_version)
											.commit();
								}
								dialog.dismiss();
								gotoPage(user, obj_handle);
							}
						});
		dialog.show();

	}

	public void OnClickLogin(View v) {
		dissmissSoftKeyborad();
		// Spaces are stripped from both fields before checking. The username check comes before
		// the password check, and the phone-pattern check comes last, so the user sees only the
		// first problem.
		String username = edt_username.getText().toString().replaceAll(" ", "");
		String password = edt_password.getText().toString().replaceAll(" ", "");

		if (username.length() <= 0) {
			AlertToast.showAlert(this, getString(R.string.info_login_username));
			return;
		} else if (password.length() <= 0) {
			AlertToast.showAlert(this, getString(R.string.info_login_pwd));
			return;
		}
		matcher = pattern.matcher(username);
		if (matcher.matches()) {
			AlertToast.showAlert(this, getString(R.string.login_device_input_phone));
			return;
		}
		UserInfo temp_info = new UserInfo();
		// The flag is reset before the login call so this attempt's online event can navigate.
		isRecvLoginEvent = false;
		// A non-OK result with a non-zero UserHandle means a session object already exists, so it
		// is relogged instead of treated as a failure. A zero handle means nothing can be tracked,
		// so the attempt stops without a popup or timer.
		if (CLib.ClUserLogin(temp_info, username, password, 1) != CLib.RS_OK) {
			if (temp_info.UserHandle == 0) {
				AlertToast.showAlert(this, getString(R.string.sys_login_err));
				return;
			} else {
				CLib.ClUserRelogin(temp_info.UserHandle);// 重连
			}
		}
		showLoginPop();
		// The handle is recorded and the user is registered with CLib before the timeout is armed.
		// The timeout message uses what 0, which is what CallbackHandler removes.
		login_user_handle = temp_info.UserHandle;
		CLib.AddUser(temp_info);
		TimeOutHandler.sendEmptyMessageDelayed(0, 65000);
	}

	private static final int LOGIN_TIMEOUT_DELAY = 65000;

	private Handler TimeOutHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Fires only if no online, offline or error event removed the message within the
			// delay. It logs out the pending handle and reports a generic login error.
			CLib.ClUserLogout(login_user_handle);
			dismissLoginPop();
			AlertToast.showAlert(DeviceLoginActivity.this,
					getString(R.string.sys_login_err));
			return false;
		}

	});

	public void OnClickRoot(View v) {
		if (mAccountPop != null) {
			if (mAccountPop.isShowing())
				mAccountPop.dismiss();
		}
	}

	public void OnClickEdtUsername(View v) {
		if (mAccountPop != null) {
			if (mAccountPop.isShowing())
				mAccountPop.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	private void showLoginPop() {
		// showAtLocation is skipped while the popup is already showing, so a second login tap does
		// not stack popups.
		if (mPopLogin != null) {
			if (!mPopLogin.isShowing()) {
				mPopLogin.showAtLocation(layout_page, Gravity.CENTER,
						0, 0);
			}
		}
	}

	/**
	 * The target activity is picked from the first device's sub_type. The chosen class name
	 * travels in the "class" extra to BridgeActivity, and this page then finishes so Back does not
	 * return to login. A null dev does nothing and leaves the page open.
	 */
	public void gotoPageByType(DevInfo dev) {
		if (dev != null) {
			int dev_handle = dev.handle;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			switch (dev.sub_type) {
			case Slave.IJ_808:
				bundle.putInt("handle", dev_handle);
				bundle.putString("class", AirPlugTabActivity.class.getName());
				break;
			case 1:
				bundle.putInt("handle", dev_handle);
				bundle.putString("class", IRTabActivity.class.getName());
				break;
			case Slave.IJ_003:
				// IJ_003 devices with has_ir open the tab page. Other IJ_003 devices open the
				// camera list marked as a host camera.
				if (dev != null && dev.has_ir) {
					bundle.putInt("handle", dev.handle);
					bundle.putString("class", Video003YTabActivity.class.getName());
				} else {
					bundle.putInt("handle", dev.handle);
					bundle.putBoolean("isHostCamera", true);
					bundle.putString("class", CameraListActivity.class.getName());
				}
				break;
			case Slave.IJ_008:
				int s_h = 0;
				Slave s = new Slave();
				// Only the first entry of objs is used, as a Slave. If objs is null, an empty
				// Slave is used, so the handle is 0 and the name is whatever a new Slave holds.
				if(dev.objs != null){
					s = (Slave) dev.objs[0];
					s_h = s.handle;
				}
				bundle.putInt("dev_handle", dev.handle);
				bundle.putInt("handle", s_h);
				bundle.putString("name", s.name);
				bundle.putString("class", PlugInforActivity.class.getName());
				break;
			case Slave.IJ_ELECTRICFAN:
				bundle.putInt("handle", dev_handle);
				bundle.putString("class", AppliEletricFanActivity.class.getName());
				break;
			case Slave.IJ_AIRCONDITION:
				bundle.putInt("handle", dev_handle);
				bundle.putString("class", AppliAirConditionActivity.class.getName());
				break;
			case Slave.IJ_AIRHEATER:
				// The air-heater and water-heater pages are chosen by whether the device carries
				// the matching sub-object (airHeaterYcyt or waterHeaterA9).
				if(dev.airHeaterYcyt!=null){
					bundle.putInt("handle", dev_handle);
					bundle.putString("class", AppliAirHeaterOilYcytActivity.class.getName());
				}else{
					bundle.putInt("handle", dev_handle);
					bundle.putString("class", AppliAirHeaterActivity.class.getName());
				}
				break;
			case Slave.IJ_WATERHEATER:
				if (dev.waterHeaterA9 != null) {
					bundle.putInt("handle", dev_handle);
					bundle.putString("class", AppliChiffoActivity.class.getName());
				} else {
					bundle.putInt("handle", dev_handle);
					bundle.putString("class", AppliWaterHeaterActivity.class.getName());
				}
				break;
			case Slave.IJ_BATHHEATER_AUPU:
				bundle.putInt("handle", dev_handle);
				bundle.putString("class", AppliBathHeaterAUPUActivity.class.getName());
				break;
			case Slave.IJ_AIRCLEANER:
				bundle.putInt("handle", dev_handle);
				bundle.putString("class", AppliAirCleanerActivity.class.getName());
				break;
			default:
				bundle.putInt("handle", dev_handle);
				bundle.putString("class", MainPageActivity.class.getName());
				break;
			}
			intent.putExtras(bundle);
			intent.setClass(this, BridgeActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * OK opens the quick-configuration page with the serial as a long "dev_sn" extra. Cancel only
	 * closes the dialog.
	 */
	public void QuikConfigerTip(final Long sn) {
		new CustomDialog(this)
				.setTitle(getString(R.string.quik_add_suc))
				.setMessage(getString(R.string.quik_add_config_tip))
				.setPositiveButton(getString(R.string.common_ok),
						new CustomDialogInterface.OnClickListener() {

							@Override
							public void onClick(CustomDialogInterface dialog,
									int which, CharSequence text) {
								Intent intent = new Intent(
										DeviceLoginActivity.this,
										QuikConfigerOne.class);
								Bundle bundle = new Bundle();
								bundle.putLong("dev_sn", sn);
								intent.putExtras(bundle);
								startActivity(intent);
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.common_cancle),
						new CustomDialogInterface.OnClickListener() {

							@Override
							public void onClick(CustomDialogInterface dialog,
									int which, CharSequence text) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Caches the row's child views in the view tag so recycled rows skip repeated findViewById
	 * calls.
	 */
	private class AccountHolder {
		public View bar;
		public ImageView delete;
		public ImageView image;
		public TextView desp;
		public TextView username;
		public void initSubView(View v) {
			image = (ImageView) v.findViewById(R.id.img_list_defualt);
			username = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
			delete = (ImageView) v.findViewById(R.id.img_item_choose);
			desp = (TextView) v.findViewById(R.id.txt_list_defualt_desp2);
			bar = v.findViewById(R.id.rel_list_defualt);
		}
	}

	// 适配器
	class PopupAccountAdapter extends BaseAdapter {
		private Context mContext;

		public PopupAccountAdapter(Context mContext) {
			this.mContext = mContext;

		}

		@Override
		// 返回ListView 中项目的数量
		public int getCount() {

			// Counts whatever list Accounts points to now, so initAccounts can swap in a new list.
			return Accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		// Return the ListView item ID
		public long getItemId(int position) {
			return position;
		}

		@Override
		// 返回ListView 的视图
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			AccountHolder holder;
			// A recycled convertView already carries its holder in its tag. Only newly inflated
			// rows build one.
			if(view == null) {
				view = DeviceLoginActivity.this.getLayout(R.layout.liststyle_main);
				holder = new AccountHolder();
				holder.initSubView(view);
				view.setTag(holder);
			}else {
				holder = (AccountHolder) view.getTag();
			}
			UserInfo info = Accounts.get(position);
			holder.username.setText(info.username);
			bitmapUtils.display(holder.delete, R.drawable.com_navigation_del);
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setClickable(true);
			// last_err greater than 0 marks the entries that initAccounts adds from the LAN probe,
			// and those rows show the slave_lan_scan label. Both branches read dev[0], so every
			// entry must have at least one device.
			if (info.last_err >0) {
				bitmapUtils.display(holder.image,
						DevInfo.getDevImg(info.dev[0].sub_type));
				holder.desp.setText(getString(R.string.slave_lan_scan));
				holder.desp.setVisibility(View.VISIBLE);
			} else {
				bitmapUtils.display(holder.image,
						DevInfo.getDevImg(info.dev[0].sub_type));
				holder.desp.setVisibility(View.GONE);
			}

			addClickListener(holder, position);
			return view;
		}
	}

	/**
	 * Each position is captured when the row is bound. Rows are rebound after
	 * notifyDataSetChanged, so positions stay current after a delete.
	 */
	private void addClickListener(AccountHolder holder, final int position) {
		holder.bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo info = Accounts.get(position);
				// Picking an account fills both fields and puts the cursor at the end of each.
				// Probed entries have an empty password, so the user still has to type one.
				edt_username.setText(info.username);
				int index = info.username.length();
				edt_username.setSelection(index);
				edt_password.setText(info.password);
				index = info.password.length();
				edt_password.setSelection(index);
				if (mAccountPop != null && mAccountPop.isShowing()) {
					mAccountPop.dismiss();
				}
			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo info = Accounts.get(position);
				// The account is removed from storage and from the in-memory list.
				// notifyDataSetChanged then rebinds the rows with shifted positions.
				SQLiteUtils.remove_user(getApplicationContext(), info);
				Accounts.remove(position);
				userListAdapter.notifyDataSetChanged();
			}
		});

	}

	private void initAccounts() {
		// Saved device users come first. Then each probed LAN device is appended unless its serial
		// already matches a single-device, non-phone account. Probed devices are also skipped
		// unless their run mode is master or independent.
		Accounts = SQLiteUtils.get_device_user(this);
		LanDevInfo[] lans = CLib.ClGetProbeList();
		if (lans != null) {
			for (LanDevInfo lan : lans) {
				boolean hascontain = false;
				// The scan covers entries appended earlier in this same loop, so a serial that
				// appears twice in the probe list produces one entry. For example, probes [A, A,
				// B] on top of a saved account for B add just one entry, for A.
				for (Iterator<UserInfo> iterator = Accounts.iterator(); iterator
						.hasNext();) {
					UserInfo info = iterator.next();
					if (!info.is_phone_user && (info.dev != null)
							&& (info.dev.length == 1)) {
						DevInfo dev = info.dev[0];
						if (dev != null) {
							if (dev.sn == lan.dev_sn) {
								hascontain = true;
								break;
							}
						}
					}
				}
				if ((!hascontain)
						&& (lan.dev_run_mode == DevInfo.DR_MODE_MASTER || lan.dev_run_mode == DevInfo.DR_MODE_INDPD)) {
					UserInfo info = new UserInfo();
					info.username = MyUtils.FormatSn(lan.dev_sn);
					info.password = "";
					info.num_dev = 1;
					info.dev = new DevInfo[info.num_dev];
					// last_err 1 is what the adapter uses to mark this entry as LAN-discovered.
					info.last_err = 1;
					DevInfo dev = new DevInfo();
					dev.name = info.username;
					dev.password = "";
					dev.sn = lan.dev_sn;
					dev.sub_type = lan.dev_type;
					info.dev[0] = dev;
					info.is_phone_user = false;
					Accounts.add(info);
				}
			}
		}
		userListAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	private void initPopwindow() {
		// The width matches the username field at creation time, and -2 (WRAP_CONTENT) lets the
		// height follow the number of rows.
		mAccountPop = new PopupWindow(userList, edt_username.getWidth(), -2);
		mAccountPop.setOutsideTouchable(true);
	}

	private void dismissLoginPop() {
		if (mPopLogin != null && mPopLogin.isShowing()) {
			mPopLogin.dismiss();
		}
	}

	private void dissmissSoftKeyborad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btn_login.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void gotoPage(UserInfo user, int user_handle) {
		// The user is saved or updated in local storage first, so the account appears in the
		// dropdown next time.
		SQLiteUtils.update_or_insert_user(this, user, true, user.getUserType());
		// Phone users open their slave list through BridgeActivity without finishing this page.
		// Device users are routed by their first device, and that path does finish this page.
		if (user.is_phone_user) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("handle", user_handle);
			bundle.putString("class", PhoneSlaveListActivity.class.getName());
			intent.setClass(this, BridgeActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			if (user.dev != null && user.dev.length > 0) {
				DevInfo dev = user.dev[0];
				gotoPageByType(dev);
			}
		}
		// This flag is set whether or not a page was opened, for example when a device user has no
		// devices.
		ihomePref.edit().putBoolean("not_first_login", true).commit();
	}
}
