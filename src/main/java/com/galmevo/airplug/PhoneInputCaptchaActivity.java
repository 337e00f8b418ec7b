/*
 * Registers a new account in one of two modes chosen by ConfigUtils.is_support_linkage. In the
 * default mode the user enters a texted verification code and a password twice, and a countdown
 * thread posts one-second ticks to myMessageHandler, which drives the resend button. In linkage
 * mode the code views are hidden and the user enters a name and a password twice, which
 * LinkageManager.userCreate registers behind a loading popup guarded by a delayed message on
 * TimeOutHandler. Every result comes back through CallbackHandler, which logs the new user in,
 * opens the next page, or shows an error. btn_save is made unclickable while a request is pending,
 * and several failure branches make it clickable again.
 */
package com.galmevo.airplug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

public class PhoneInputCaptchaActivity extends BaseActivity
{
	/**
	 * Countdown length in seconds: the thread sleeps 1000 ms per tick, so 300 ticks take about
	 * five minutes.
	 */
	private final static int CAPTCHA_OUTTIME = 300;
	/**
	 * Message codes for myMessageHandler: one per remaining-second tick, and one when the
	 * countdown ends.
	 */
	private final static int MSGWHAT_DEADTIME = 0x100;
	private final static int MSGWHAT_TIMEOUT = 0x101;
	
	private final static int CAPTCHA_LEN = 6;
	/**
	 * Shared 65-second limit for both the linkage registration popup and the linkage login popup.
	 */
	private final static int LOGIN_TIMEOUT_DELAY = 65 * 1000; //登录超时
	
	/**
	 * Byte limit on the UTF-8 encoded linkage name: five CJK characters (3 bytes each, 15 bytes)
	 * pass, six (18 bytes) are rejected.
	 */
	private static final int MAX_LINKAGE_USER_NAME_LEN = 15;
	
	private TextView txt_sent_phone;
	private TextView txt_sent_tip;
	private EditText edit_captcha;
	private Button btn_resend;
	private EditText edit_setpwd;
	private EditText edit_setpwd_again;
	private Button btn_save;
	private EditText edit_phone;
	private RelativeLayout layout_declare;
	private TextView txt_declare_link;
	private TextView txt_had_user;
	
	private String str_phone;
	private String str_pwd;
	private boolean is_v3_login = false;
	
	/**
	 * Chooses which CLib request ResetBtnClick sends: registration when true, password reset when
	 * false.
	 */
	private boolean isRegister = true;
	
	private PopupWindow mPopRegister;
	private PopupWindow mPopLogin;
	private View view_bg;
	
	/**
	 * Several linkage events may each call gotoLinkageTab; this flag lets only the first
	 * successful call navigate.
	 */
	private boolean alreadyGoLinkageTab = false;
	
	/**
	 * The registration timeout uses what 1 and the linkage login timeout uses what 0, so
	 * removeMessage clears both.
	 */
	private final static int MSGWHAT_REG_TIMEOUT = 1;
	/**
	 * Message 1 only closes the registration popup. Any other message, in practice the 0 posted
	 * after starting a linkage login, logs the linkage user out, closes the login popup and
	 * reports a login error.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == MSGWHAT_REG_TIMEOUT)
			{
				if (ConfigUtils.is_support_linkage)
				{
					dismissRegPop();
				}
				
			}
			else
			{
				if (ConfigUtils.is_support_linkage)
				{
					LinkageManager.getInstance().userLogout(str_phone);
				}
				dismissLoginPop();
				AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.sys_login_err));
			}
			return true;
		}
	});
	
	private TimeOutThread timeout = null;
	
	/**
	 * Counts down off the UI thread and posts its progress to myMessageHandler, which updates the
	 * views. onDestroy ends it through the stop flag.
	 */
	public class TimeOutThread extends Thread
	{
		private int time = 0;
		private boolean stop = false;
		
		public TimeOutThread()
		{
			
		}
		
		public TimeOutThread(int time)
		{
			this.time = time;
		}
		
		@Override
		public void run()
		{
			// Trace with time 300: it posts ticks 300, 299 … 1, sleeping one second after each,
			// then sees 0 and posts a single timeout message.
			while(true)
			{
				if (this.stop)
					break;
				if(time > 0)
				{
					try 
					{
						Message msg = new Message();
						msg.what = MSGWHAT_DEADTIME;
						msg.arg1 = time;
						myMessageHandler.sendMessage(msg);
						
						Thread.sleep(1000);
					} 
					catch (InterruptedException e) 
					{
						// Restores the interrupt status but does not leave the loop: time still
						// decrements and only the stop flag ends the countdown early.
						Thread.currentThread().interrupt();
					}
					time--;
				}
				else
				{
					Message msg = new Message();
					msg.what = MSGWHAT_TIMEOUT;
					myMessageHandler.sendMessage(msg);
					// Marks the thread finished so onDestroy finds getStop() true and leaves it
					// alone.
					this.stop = true;
					break;
				}
			}
		}

		public boolean getStop()
		{
			return stop;
		}

		public void setStop(boolean stop)
		{
			this.stop = stop;
		}

		public int getTime()
		{
			return time;
		}

		public void setTime(int time)
		{
			this.time = time;
		}
		
 	}
	
	/**
	 * Runs on the thread that built the activity. A tick shows the remaining time plus a suffix on
	 * the resend button, and the timeout message re-enables and restyles it.
	 */
	Handler myMessageHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSGWHAT_DEADTIME:
				btn_resend.setText(TimeUtils.durationFormatSecond(PhoneInputCaptchaActivity.this, msg.arg1) + getString(R.string.login_captcha_remaintime));
				break;
			case MSGWHAT_TIMEOUT:
				btn_resend.setEnabled(true);
				AppStyleManager.setBtnClickSelectorStyle(PhoneInputCaptchaActivity.this, btn_resend);
				btn_resend.setText(getString(R.string.login_captcha_timeout));
				break;
			}
			return false;
		}
	});
	
	 public void onClickBk(View v) 
	 {
		 showExitIdenDiag();
	 }
	 
	 /**
	  * Only the first key-down of a held back key (repeat count 0) opens the exit path. In the
	  * default mode the key is consumed so that only the dialog decides. In linkage mode it is
	  * also passed to super after finish() has already been called.
	  */
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {  
		 if(keyCode == KeyEvent.KEYCODE_BACK)
		 {
			 if (event.getRepeatCount() == 0)
			 {
				 showExitIdenDiag();
			 }
			 if (!ConfigUtils.is_support_linkage)
			 {
				 return true;
			 }
		 }
		 return super.onKeyDown(keyCode, event);
	 }

	 
	 //判断输入框是否为空，设置按钮状态.
	 private void setButtonEnableListener()
	 {
		 btn_save.setTag(R.string.tag_id1, false);
		 btn_save.setTag(R.string.tag_id2, false);
		 btn_save.setTag(R.string.tag_id3, false);
		 btn_save.setEnabled(false);
		 
		 TextInputWatcher.TextListener txt1 = new TextInputWatcher.TextListener() {
			
			@Override
			public void txtChangeListener(boolean isEmpty)
			{
				// Each listener tests its own new state against the other two stored tags and only
				// then records its own, so the button is enabled only when all three fields hold
				// text.
				if(!isEmpty && (boolean)(Boolean)btn_save.getTag(R.string.tag_id2) && (boolean)(Boolean)btn_save.getTag(R.string.tag_id3))
				{
					btn_save.setEnabled(true);
				}
				else
				{
					btn_save.setEnabled(false);
				}
				btn_save.setTag(R.string.tag_id1, !isEmpty);
			}
		};
		
		TextInputWatcher.TextListener txt2 = new TextInputWatcher.TextListener() {
			
			@Override
			public void txtChangeListener(boolean isEmpty) 
			{
				if(!isEmpty && (boolean)(Boolean)btn_save.getTag(R.string.tag_id1) && (boolean)(Boolean)btn_save.getTag(R.string.tag_id3))
				{
					btn_save.setEnabled(true);
				}
				else
				{
					btn_save.setEnabled(false);
				}
				btn_save.setTag(R.string.tag_id2, !isEmpty);
				// In linkage mode the code field is hidden and tag 1 can stay false, so this
				// recheck of the name and both passwords decides the button state instead.
				if (ConfigUtils.is_support_linkage)
				{
					setBtnEnableForLinkage();
				}
			}
		};
		
		TextInputWatcher.TextListener txt3 = new TextInputWatcher.TextListener() {
			
			@Override
			public void txtChangeListener(boolean isEmpty) 
			{
				if(!isEmpty && (boolean)(Boolean)btn_save.getTag(R.string.tag_id1) && (boolean)(Boolean)btn_save.getTag(R.string.tag_id2))
				{
					btn_save.setEnabled(true);
				}
				else
				{
					btn_save.setEnabled(false);
				}
				btn_save.setTag(R.string.tag_id3, !isEmpty);
				if (ConfigUtils.is_support_linkage)
				{
					setBtnEnableForLinkage();
				}
			}
		};
		
		TextInputWatcher.TextListener txt4 = new TextInputWatcher.TextListener()
		{
			
			@Override
			public void txtChangeListener(boolean isEmpty)
			{
				// Runs whatever the mode and sets the button only from the name and the two
				// password fields.
				setBtnEnableForLinkage();
			}
		};
		
		TextInputWatcher watcher2 = new TextInputWatcher(edit_captcha);
		watcher2 = watcher2.setTextInputListener(txt1);
		edit_captcha.addTextChangedListener(watcher2);
		
		TextInputWatcher watcher3 = new TextInputWatcher(edit_setpwd);
		watcher3 = watcher3.setTextInputListener(txt2);
		edit_setpwd.addTextChangedListener(watcher3);
		
		
		TextInputWatcher watcher4 = new TextInputWatcher(edit_setpwd_again);
		watcher4 = watcher4.setTextInputListener(txt3);
		edit_setpwd_again.addTextChangedListener(watcher4);
		
		TextInputWatcher watcher5 = new TextInputWatcher(edit_phone);
		watcher5 = watcher5.setTextInputListener(txt4);
		edit_phone.addTextChangedListener(watcher5);
	 }
	 
	  /** 显示退出确认对话框 */
	private void showExitIdenDiag()
	 {
		 // In linkage mode the screen closes without asking. Both paths clear pending timeout
		 // messages first so that none fires after the screen closes.
		 if(ConfigUtils.is_support_linkage)
		 {
			 removeMessage();
			 this.finish();
		 }
		 else
		 {
			 new AlertDialog.Builder(this)
			.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
			.setTitle(getString(R.string.info_phone_exit_setpwd))
			.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					removeMessage();
					PhoneInputCaptchaActivity.this.finish();
					dialog.dismiss();
				}
			})
			.setNegativeButton(getString(R.string.common_cancle), null)
			.show();
		 }
	}
	 

	 
	 /*
	  * 发送验证码超时定时器
	  */
	 private void setReSendTimer()
	 {
		 // Resend stays disabled until the new thread's timeout message re-enables it. Each call
		 // starts a fresh thread and stores it in timeout.
		 btn_resend.setBackgroundResource(R.drawable.controls_btn_backgroudlight_selector);
		 btn_resend.setEnabled(false);
		 
		 timeout = new TimeOutThread(CAPTCHA_OUTTIME);
		 timeout.start();
	 }
	 
	 //继续判断帐号密码
	 public void OkBtnClick(View v)
	 {
		 // Spaces are stripped before the length test, so "123 456" counts as six characters. Only
		 // codes shorter than six are rejected here.
		 String str_code = edit_captcha.getText().toString().replace(" ", "");
		 str_pwd = edit_setpwd.getText().toString();
		 String str_pwd_again = edit_setpwd_again.getText().toString();
		 if (ConfigUtils.is_support_linkage)
		 {
			 str_phone = edit_phone.getText().toString().trim();
		 }
		 
		 int ret = 0;
		 
		 // The checks run in order and only the first failure shows a message. Linkage mode skips
		 // the code and phone-number checks.
		 if((!ConfigUtils.is_support_linkage) && (str_code.length() < CAPTCHA_LEN))
		 {
			 AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_phone_input_rightvcode));
		 }
		 else if((!ConfigUtils.is_support_linkage) && (!MyUtils.isPhoneNumber(str_phone)))
		 {
			 AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_phone_rightnum));
		 }
		 else if (str_pwd.length() <= 0)
		 {
			 AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_phone_input_pwd));
		 }
		 else if (str_pwd_again.length() <= 0)
		 {
			 AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_phone_input_pwd_again));
		 }
		 else if (!str_pwd.equals(str_pwd_again))
		 {
			 AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_phone_input_not_same));
		 }
		 else
		 {
			if (ConfigUtils.is_support_linkage)
			{
				// Runs before the byte-length check, so the name and password are passed to
				// ConfigUtils even when the name is then rejected.
				ConfigUtils.setLinkageUserPwd(str_phone, str_pwd);

				try
				{
					// getBytes with a charset name can throw a checked exception. That case is
					// logged and the submit is dropped with no message to the user.
					if (str_phone.getBytes("UTF-8").length > MAX_LINKAGE_USER_NAME_LEN)
					{
						//名字过长
						AlertToast.showAlert(this, getString(R.string.common_name_too_long));
						return;
					}
				}
				catch (Exception e)
				{
					Log.Activity.e("str_phone utf8 tranvers failed , name = " + str_phone + " errmsg = " + e.getMessage());
					return;
				}

				ret = LinkageManager.getInstance().userCreate(str_phone, str_pwd);
				Log.Activity.d("userCreate--name:" + str_phone);
				if (CLib.RS_OK == ret)
				{
					// The popup and its timeout start only when the create request was accepted.
					// The LA_PHONE_CREATE_* callbacks later close the popup and cancel the timer.
					showRegPop();
					TimeOutHandler.sendEmptyMessageDelayed(MSGWHAT_REG_TIMEOUT, LOGIN_TIMEOUT_DELAY);
				}
			}
			else
			{
				ret = CLib.ClUserSendVcode(str_phone, str_code, str_pwd, 1 );
			}
			 
			 if(ret != CLib.RS_OK)
			 {
				 CLib.showRSErro(PhoneInputCaptchaActivity.this, ret);
			 }
			 else 
			 {
				 // Blocks repeated submits while the request is in flight. Failure callbacks set
				 // it back.
				 btn_save.setClickable(false);
			 }
		 }
	 }
	 
	 /*
	  * 重新获取验证码
	  */
	 public void ResetBtnClick(View v)
	 {
		 int ret = 0;
		 // The countdown restarts before the request, whether or not the request is then accepted.
		 setReSendTimer();
		 if(isRegister)
			 ret = CLib.ClUserRegister(str_phone, 1);
		 else
			 ret = CLib.ClUserResetPasswd( str_phone, 1);
		 if (ret != CLib.RS_OK)
		 {
			 CLib.showRSErro(PhoneInputCaptchaActivity.this, ret);
		 }
	 }
	
	private void removeMessage()
	{
		if (TimeOutHandler != null)
		{
			TimeOutHandler.removeMessages(0);
			TimeOutHandler.removeMessages(MSGWHAT_REG_TIMEOUT);
		}
	}

	/**
	 * The event type selects the branch. For login events, result carries the user handle passed
	 * to CLib.UserLookup.
	 */
	@Override
	public void CallbackHandler(int eventtype, int result, int err_code)
	{
		super.CallbackHandler(eventtype, result, err_code);
		int ret = 0;
		
		UserInfo userinfo = new UserInfo();
		userinfo.is_phone_user = true;
		
		switch(eventtype)
		{
			case CLib.UE_PHONE_USER_BAD_VCODE: //验证码错误
				AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_phone_input_rightvcode));
				btn_save.setClickable(true);
				break;

			case CLib.UE_PHONE_USER_REGISTER_FAILED: //注册失败
				AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_login_err_register));
				btn_save.setClickable(true);
				break;
				
			case CLib.UE_PHONE_USER_GOOD_VCODE: //注册成功后登录
				// Logs in with the phone and password just verified. The user is added to
				// CLib.UserList only if looking up userinfo.UserHandle finds no existing entry,
				// which avoids a duplicate.
				ret = CLib.ClUserLogin(userinfo, str_phone, str_pwd, 1);
				if(ret == CLib.RS_OK)
				{
					UserInfo existed_user = CLib.UserLookup(userinfo.UserHandle);
					if (existed_user == null)
					{
						userinfo.username = str_phone;
						userinfo.password = str_pwd;
						CLib.UserList.add(userinfo);
					}
				}
				else
				{
					CLib.showRSErro(PhoneInputCaptchaActivity.this, ret);
					btn_save.setClickable(true);
				}
				break;

			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE: //登录成功
			{
				UserInfo login_user = CLib.UserLookup(result);
				if (login_user != null && login_user.is_phone_user)
				{
					// Logins flagged as V3, or taking place when isPhoneUser is false, also
					// register the user as a V3 phone user and persist that flag before the user
					// is saved and the list page opens.
					if (is_v3_login || !isPhoneUser)
					{
						login_user.addAPlugV3(login_user, getBaseContext());
						ihomePref.edit().putBoolean("v3_phone_user", true).commit();
						if(!ConfigUtils.getAirPlugIsPhoneUser())
						{
							ConfigUtils.setAirPlugIsPhoneUser();
						}
					}
					SQLiteUtils.update_or_insert_user(PhoneInputCaptchaActivity.this, login_user, true, 0);
					UIHelper.showWujiaListPage(PhoneInputCaptchaActivity.this, result, true);
					ihomePref.edit().putBoolean("not_first_login", true).commit();
				}
				break;
			}
				
			case CLib.UE_LOGIN_ERROR: //登录失败
				UserInfo info = null;
				if (!ConfigUtils.is_support_linkage)
				{
					// Logs the failed handle out, then shows a specific reason taken from the
					// user's last_err, or a generic error if the handle is no longer known.
					CLib.ClUserLogout(result);
					if (userinfo.is_phone_user)
					{
						info = new UserInfo();
						info = CLib.UserLookup(result);
						if (info != null)
						{
							this.showErrAlert(info.last_err);
						}
						else
						{
							AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.info_login_err));
						}
					}
					btn_save.setClickable(true);
				}
				break;
			// All three events try to navigate, but gotoLinkageTab proceeds only once
			// LinkageManager reports this user's info ready.
			case CLib.LA_USER_CHANGED:
			case CLib.LA_HOME_CHANGED:
			case CLib.LA_PHONE_LOGIN_SUCCESS:
				Log.Activity.d("event:" +eventtype);
				gotoLinkageTab();
				break;

			case CLib.LA_PHONE_CREATE_FAILED: //联动用户创建失败
				dismissRegPop();
				removeMessage();
				Log.Activity.e("联动用户创建失败");
				String errMsg = LinkageCommunityUtils.showLinkageErrMsg(this, err_code);
				// The generic failure text is shown only when the linkage helper returns no
				// message.
				if (TextUtils.isEmpty(errMsg))
				{
					AlertToast.showAlert(this, getString(R.string.linkage_user_register_err));
				}
				btn_save.setClickable(true);
				Log.Activity.d("err_no/callback_handle:" + err_code);
				break;

			case CLib.LA_PHONE_CREATE_SUCCESS: //联动用户创建成功
				dismissRegPop();
				removeMessage();
				// oldLinkageUserName is taken in onCreate. When it is null the new account is only
				// confirmed and the screen closes. Otherwise the new account is logged in behind
				// the login popup with a 65-second what-0 timeout.
				if(oldLinkageUserName == null)
				{
					AlertToast.showAlert(this, getString(R.string.linkage_user_register_success));
					finish();
					return;
				}

				showLoginPop();
				//登录
				ret = LinkageManager.getInstance().userLogin(str_phone, str_pwd);
				if(CLib.RS_OK != ret)
				{
					dismissLoginPop();
					btn_save.setClickable(true);
					AlertToast.showAlert(this, getString(R.string.sys_login_err));
					return;
				}
				TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
				break;

			case CLib.LA_PHONE_LOGIN_FAILED:
				Log.Activity.e("联动用户登录失败! err_no/callback_handle:" + err_code);
				//登录失败
				dismissLoginPop();
				removeMessage();
				AlertToast.showAlert(this, getString(R.string.info_login_err));

				break;
		}	
	}
	
	/**
	 * Maps last_err codes to messages. Any other code shows nothing.
	 */
	private void showErrAlert(int ret)
	{
		switch (ret)
		{
		case CLib.ULGE_BAD_SN:
			AlertToast.showAlert(this, getString(R.string.info_login_wrongsn));
			break;
			
		case CLib.ULGE_BAD_NICKNAME:
			AlertToast.showAlert(this, getString(R.string.info_login_wrongnickname));
			break;
			
		case CLib.ULGE_BAD_PASSWORD:
			AlertToast.showAlert(this, getString(R.string.info_login_wrongnickpwd));
			break;
			
		case CLib.ULGE_BAD_PHONE_NUM:
			AlertToast.showAlert(this, getString(R.string.info_login_noregister));
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) 
	{
		if (null == v)
		{
			return;
		}
		
		switch (v.getId()) 
		{
		case R.id.btn_user_register_save:
		{
			OkBtnClick(v);
			break;
		}
			
		case R.id.Button_user_register_identifying_resend:
		{
			ResetBtnClick(v);
			break;
		}
			
		case R.id.txt_register_clause:
			declareTextClick();
			break;

		case R.id.txt_linkage_had_user:
			hadUserClick();
			break;
		
		default:
		{
			break;
		}
		}
	}
	
	private void declareTextClick()
	{
		UIHelper.showPrivacyPolicyPage(this);
	}

	/**
	 * Hands the V3 flag on to the login screen, clears pending timeouts and closes this screen.
	 */
	private void hadUserClick()
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_v3_login", is_v3_login);
		intent.setClass(this, PhoneLoginActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		removeMessage();
		finish();
	}

	/**
	 * Binds all views and listeners. In linkage mode it swaps the code views for the name field,
	 * the terms link and the existing-user link, and builds two full-screen focusable loading
	 * popups from the same layout, relabeling the register one.
	 */
	@Override
	protected void initSubView() 
	{
		 view_bg = findViewById(R.id.RelativeLayout_user_register_identifying);
		 txt_sent_phone = (TextView)findViewById(R.id.TextViewt_user_register_identifying_phone);
		 edit_captcha = (EditText)findViewById(R.id.editText_user_register_identifying);
		 btn_resend = (Button)findViewById(R.id.Button_user_register_identifying_resend);

		 edit_setpwd = (EditText)findViewById(R.id.EditText_user_register_set_pwd);
		 edit_setpwd_again = (EditText)findViewById(R.id.EditText_user_register_set_pwd_again);
		 btn_save = (Button)findViewById(R.id.btn_user_register_save);
		 edit_phone=(EditText)findViewById(R.id.EditText_user_register_user_name);
		 
		 txt_sent_tip = (TextView)findViewById(R.id.TextViewt_user_register_identifying_phone_title);
		 
		 layout_declare = (RelativeLayout)findViewById(R.id.rl_register_declare);
		 txt_declare_link = (TextView)findViewById(R.id.txt_register_clause);
		 txt_had_user = (TextView)findViewById(R.id.txt_linkage_had_user);
		 
		 setSubViewOnClickListener(btn_resend);
		 setSubViewOnClickListener(btn_save);
		 setSubViewOnClickListener(txt_declare_link);
		 setSubViewOnClickListener(txt_had_user);
		 setButtonEnableListener();
		 
		 //支持联动时的特殊处理
		if (ConfigUtils.is_support_linkage)
		{
			txt_sent_tip.setVisibility(View.INVISIBLE);
			txt_sent_phone.setVisibility(View.GONE);
			edit_captcha.setVisibility(View.GONE);
			btn_resend.setVisibility(View.GONE);
			edit_phone.setVisibility(View.VISIBLE);
			layout_declare.setVisibility(View.VISIBLE);
			txt_had_user.setVisibility(View.VISIBLE);

			//设置输入框为隐藏输入
			View popView = getLayout(R.layout.pop_loading);
			edit_setpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit_setpwd_again.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mPopLogin = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
			// An alpha of 0 makes this a fully transparent background.
			ColorDrawable cd = new ColorDrawable(0x0000);
			mPopLogin.setBackgroundDrawable(cd);

			View popView1 = getLayout(R.layout.pop_loading);
			TextView textView = (TextView) popView1.findViewById(R.id.TextView_pop_loading_text);
			textView.setText(R.string.sys_dev_signingup);
			mPopRegister = new PopupWindow(popView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
			ColorDrawable cd1 = new ColorDrawable(0x0000);
			mPopRegister.setBackgroundDrawable(cd1);
			
			//修改按钮文字
			btn_save.setText(getString(R.string.login_phone_register));
		}
	}
	

	
	/**
	 * The popups exist only in linkage mode, so these show and dismiss helpers check for null and
	 * for the current showing state before acting.
	 */
	private void showRegPop()
	{
		if (mPopRegister != null && !mPopRegister.isShowing())
		{
			mPopRegister.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}
	
	private void dismissRegPop()
	{
		if (mPopRegister != null && mPopRegister.isShowing())
		{
			mPopRegister.dismiss();
		}
	}
	
	private void showLoginPop()
	{
		if (mPopLogin != null && !mPopLogin.isShowing())
		{
			mPopLogin.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}
	
	private void dismissLoginPop()
	{
		if (mPopLogin != null && mPopLogin.isShowing())
		{
			mPopLogin.dismiss();
		}
	}

	/**
	 * 根据用户名和密码输入框设置按钮是否可以点击.
	 */
	private void setBtnEnableForLinkage()
	{
		// The name is not trimmed here, so whitespace alone enables the button, while OkBtnClick
		// trims the name before using it.
		String name = edit_phone.getText().toString();
		String pwd = edit_setpwd.getText().toString();
		String repwd = edit_setpwd_again.getText().toString();
		if (name.isEmpty() || pwd.isEmpty() || repwd.isEmpty())
		{
			btn_save.setEnabled(false);
		}
		else
		{
			btn_save.setEnabled(true);
		}
	}
	/**
	 * Sets the flag before navigating, closes any LinkageTabActivity already open, then opens a
	 * fresh one and finishes this screen.
	 */
	private void gotoLinkageTab()
	{
		if (!alreadyGoLinkageTab && LinkageManager.getInstance().isUserInfoReady(str_phone))
		{
			Log.Activity.d("联动用户登录成功!");
			alreadyGoLinkageTab = true;
			removeMessage();
			dismissLoginPop();
			ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
			UIHelper.showPage(this, LinkageTabActivity.class, new Bundle());
			finish();
		}
	}


	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_inputcaptcha);
		// 设置全局样式
		AppStyleManager.setEditTextStyle(this, edit_phone, edit_captcha, edit_setpwd, edit_setpwd_again);
		AppStyleManager.setBtnClickSelectorStyle(this, btn_resend, btn_save);
		
		// The caller supplies the phone number. Missing flags default to registration mode and a
		// non-V3 login.
		Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
        	str_phone = extras.getString("str_phone");
        	isRegister = extras.getBoolean( "isRegister", true );
        	is_v3_login = extras.getBoolean("is_v3_login", false);
        }
        
        setTitle(ConfigUtils.is_support_linkage ? getString(R.string.login_register) : getString(R.string.login_phone_captcha_title));
        txt_sent_phone.setText(str_phone);
		if (ConfigUtils.is_support_linkage)
		{
			// Records the linkage user present before registering, which the create-success branch
			// uses to decide whether to log the new account in.
			oldLinkageUserName = LinkageManager.getInstance().getUserName();
		}

        // The countdown starts in both modes, even though the resend button is hidden in linkage
        // mode.
        setReSendTimer();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The thread sees the flag at its next loop check, which can come up to a second later,
		// after one more tick.
		if(timeout != null)
			if(!timeout.getStop())
				timeout.setStop(true);
	}
	
	private String oldLinkageUserName = null;
}
