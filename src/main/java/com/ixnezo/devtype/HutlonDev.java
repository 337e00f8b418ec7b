/*
 * Models an RF slave lock whose list row offers no power or open/close action: it reports open
 * whenever it is online. Opening its control page first asks for the admin password in a dialog.
 * The dialog can remember the password per sn for three days through Config, then calls
 * CLib.ClHtlAdminLogin. It then installs MyHandler as the library's service handler; MyHandler
 * turns login events into messages 0 (success) or 1 (failure) on the handler field. mDelayCallback
 * posts message 2 as a timeout after DELAY_LOGIN_WAIT, and whichever message arrives first
 * dismisses the loading dialog and cancels the timeout.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.ui.HutlonHistoryActivity;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;

public class HutlonDev extends RFSlaveDev {

	// 用户密码3天之内免输入一次
	private static final long MAX_PWD_SAVE_TIME = 1000 * 60 * 60 * 24 * 3;
	
	/**
	 * Twenty seconds, in milliseconds, to wait for a login result before the timeout message is
	 * posted.
	 */
	private static final int DELAY_LOGIN_WAIT = 20000;

	/**
	 * Assigned only inside the OK click after a login request succeeds; both mDelayCallback and
	 * MyHandler send their messages to it.
	 */
	private Handler handler;

	// login timed out
	private Runnable mDelayCallback = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(2);
		}
	};

	public HutlonDev(int[] ids, ArrayList<String> named) {
		super(ids, named);
	}

	public HutlonDev(int[] ids, int[][] subids, ArrayList<String> named) {
		super(ids, subids, named);
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_HUTLON;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_hutlon;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_hutlon_lock;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_hutlon_lock;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.hutlon_dev_icon;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_hutlon;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_hutlon1;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_SECURITY;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_TRIGGER;
	}

	@Override
	public Class<?> getHistoryActivity() {
		return HutlonHistoryActivity.class;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean isopen) {
		// No command is sent; the result only reports whether the lock is online.
		if (dev == null || !dev.isDevOnline())
			return false;
		return true;
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		// Any online lock is reported as open, because no open state is read.
		if (dev == null || !dev.isDevOnline())
			return false;

		return true;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_NA;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean power) {
		return false;
	}

	@Override
	public int getDevAttribute() {
		// No open/close or defence action on the lock's list row.
		return DEV_ATTR_NONE;
	}

	@Override
	public void gotoControlPage(final BaseActivity curActivity,
			final Bundle bundle) {
		final Bundle bundle1 = bundle;
		final CustomDialog dialog = new CustomDialog(curActivity);
		dialog.setTitleLineVisible(false);
		dialog.setBtnTextColor(curActivity.getResources().getColor(
				R.color.strip_text));
		View v = curActivity.getLayoutInflater().inflate(
				R.layout.dialog_alter_name, null);
		TextView title = (TextView) v.findViewById(R.id.custom_edittext_title);
		title.setText(curActivity.getResources().getString(
				R.string.hutlon_admin_pwd));
		final CheckBox remPwd = (CheckBox) v
				.findViewById(R.id.chb_remember_pwd);
		// The sn keys both the stored password and its save timestamp in Config.
		final long sn = bundle1.getLong("sn");

		boolean isCheckPwd = false;
		// For example, a password saved two days ago gives a difference of about 172,800,000,
		// which is below the limit, so the box is pre-checked and the field prefilled; a cleared
		// timestamp of 0 always exceeds it.
		if (System.currentTimeMillis()
				- Config.getInstance().getHutlonAdminTimeStamp(sn) < MAX_PWD_SAVE_TIME) {
			isCheckPwd = true;
		}
		remPwd.setChecked(isCheckPwd);
		remPwd.setVisibility(View.VISIBLE);

		dialog.setView(v);
		dialog.setDialogLineColor(curActivity.getResources().getDrawable(
				R.drawable.dialog_line));
		final EditText pwdEt = (EditText) v
				.findViewById(R.id.user_detail_alter_name);

		if (isCheckPwd) {
			pwdEt.setText(Config.getInstance().getHutlonAdminPwd(sn));
		}
		pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The limit of 8 characters matches the exact length required when OK is pressed.
		pwdEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		// Puts the cursor after any prefilled password.
		pwdEt.setSelection(pwdEt.getText().toString().length());

		final boolean isCheckPwd1 = isCheckPwd;
		dialog.setPositiveButton(curActivity.getResources().getString(
				R.string.common_ok), new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence inputStr) {
				int handle = bundle1.getInt("handle");
				String pwd = null;
				pwd = pwdEt.getText().toString();
				// admin password is entered as "00" followed by 6 digits
				if (TextUtils.isEmpty(pwd) || !pwd.startsWith("00")
						|| pwd.length() != 8) {
					AlertToast.showAlert(curActivity,
							curActivity.getString(R.string.htl_error_pwd));
					return;
				}
				if (remPwd.isChecked()) {
					Config.getInstance().setHutlonAdminPwd(sn, pwd);
					// The timestamp is set only when the remembered window was not already active,
					// so confirming again within three days does not extend it: the window runs
					// from the first save.
					if (!isCheckPwd1) {
						Config.getInstance().setHutlonAdminTimeStamp(sn,
								System.currentTimeMillis());
					}

				} else {
					// Unchecking clears both values, so the next dialog opens empty and unchecked.
					Config.getInstance().setHutlonAdminPwd(sn, "");
					Config.getInstance().setHutlonAdminTimeStamp(sn, 0);
				}
				// The "00" prefix is dropped, so "00123456" is sent as "123456".
				pwd = pwd.substring(2);

				if (CLib.ClHtlAdminLogin(handle, pwd) != CLib.RS_OK) {
					AlertToast.showAlert(curActivity,
							curActivity.getResources().getString(
									R.string.info_login_err));
				} else {
					LoadingDialog.getInstance(curActivity).setLoadingTxt(
							R.string.sys_dev_logining);
					LoadingDialog.getInstance(curActivity).show(
							curActivity.getBaseView());
					// The service handler is replaced so the lock's login events reach MyHandler
					// below.
					CLib.setServiceHandler(new MyHandler());
					handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 0:
								AlertToast.showAlert(
										curActivity,
										curActivity.getResources().getString(
												R.string.login_success));
								Intent intent = new Intent();
								intent.putExtras(bundle1);
								intent.setClass(curActivity,
										HutlonTabActivity.class);
								curActivity.startActivity(intent);
								break;
							case 1:
								AlertToast.showAlert(
										curActivity,
										curActivity.getResources().getString(
												R.string.login_failed));
								break;
							case 2:
								// The timeout toast appears only if the loading dialog is still
								// showing, that is, if no result has dismissed it first.
								if (LoadingDialog.getInstance(curActivity)
										.isShowing()) {
									AlertToast
											.showAlert(
													curActivity,
													curActivity
															.getString(R.string.htl_login_fail));
								}
								break;
							}
							// Every message ends the wait: it dismisses the loading dialog and
							// cancels any pending timeout, so a late timeout cannot follow a
							// result.
							LoadingDialog.getInstance(curActivity).dismiss();
							handler.removeCallbacks(mDelayCallback);
							handler.removeMessages(2);
						}
					};
					// Clears any earlier timeout, then starts the 20 s countdown.
					handler.removeCallbacks(mDelayCallback);
					handler.postDelayed(mDelayCallback, DELAY_LOGIN_WAIT);

				}
			}
		});

		dialog.setNegativeButton(curActivity.getResources().getString(
				R.string.common_cancle), null);
		dialog.show();

	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_color);
	}

	/**
	 * Reads the int "event" from each message's data bundle and forwards only the admin login OK
	 * and FAILED events as messages 0 and 1; every other event is only logged.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.getData().getInt("event");
			android.util.Log.i("msg", "event:" + event);
			if (event == CLib.SAE_HTLLOCK_ADMIN_LOGIN_OK) {
				handler.sendEmptyMessage(0);
			} else if (event == CLib.SAE_HTLLOCK_ADMIN_LOGIN_FAILED) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		String title = super.getDevDescText(ctx, dev);
		// If the superclass gives no text, the row shows the online state string.
		if (title == null) {
			title = ctx.getString(R.string.sys_dev_state_online);
		}
		return title;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.hutlon_in_gw_icon;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public boolean hasPushAlarm() {
		return true;
	}
	
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity curActivity, DevInfo dev, Bundle bundle)
	{
		return false;
	}
	
}
