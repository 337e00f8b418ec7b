/*
 * Collects a phone number and asks the native library to send a verification code, for
 * registration or for a password reset depending on the isRegister extra. NextClick strips spaces,
 * validates the number and calls ClUserRegister or ClUserResetPasswd. An immediate failure
 * re-enables the button. The real outcome arrives later through CallbackHandler, which either
 * shows an error and re-enables the button or opens PhoneInputCaptchaActivity with the number,
 * isRegister and is_v3_login. The save button's clickable flag keeps a second request from
 * starting between the call and its callback.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditViewPhoneTextWatcher;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class PhoneInputNumActivity extends BaseActivity
{
	private EditText edit_phone;
	private TextView txt_dir;
	private Button btn_save;
	/**
	 * Space-stripped number from the latest NextClick; CallbackHandler forwards this value, so it
	 * must stay set until the register or reset result arrives.
	 */
	private String str_phone;
	private TextView tv_problem;
	
	private Bundle Extras;
	private boolean isRegister=false;
	private boolean is_v3_login=false;
	
	/**
	 * 设置不可用
	 */
	private void disableSaveBtn()
	{
		// Only the clickable flag changes here; the enabled state is driven separately by the text
		// watcher in setButtonEnableListener, so the two flags are independent.
		btn_save.setClickable(false);
		
	}

	/**
	 * 设置可用
	 */
	private void enableSaveBtn()
	{
		btn_save.setClickable(true);
	}

	/**
	 * 手机好输入框监听
	 */
	private void setButtonEnableListener() {
		// The button starts disabled, and each watcher report then sets enabled to the negation of
		// hasInput.
		btn_save.setEnabled(false);
		TextInputWatcher.TextListener listener = new TextInputWatcher.TextListener() {
			
			@Override
			public void txtChangeListener(boolean hasInput) {
				btn_save.setEnabled(!hasInput);
			}			
		};
		
		//添加手机输入框的监听
		edit_phone.addTextChangedListener(new TextInputWatcher(edit_phone).setTextInputListener(listener));
	}

	@Override
	public void CallbackHandler(int type, int arg1, int arg2)
	{
		// Base handling runs first for every event; only the register and reset results below are
		// acted on here, and everything else falls to default.
		super.CallbackHandler(type, arg1, arg2);
		Intent intent = null;
		Bundle bd = null;
		switch(type)
		{
			// Failure and already-registered results re-enable the button so the user can retry;
			// success leaves it unclickable until onStart runs again.
			case CLib.UE_PHONE_USER_REGISTER_FAILED:
				AlertToast.showAlert(PhoneInputNumActivity.this, getString(R.string.login_phone_vcodefail));
				enableSaveBtn();
				break;
			case CLib.UE_PHONE_USER_REGISTER_OK:
				// Both success cases open the captcha screen with the same three extras, so that
				// screen knows the number and which flow it belongs to.
				intent = new Intent(this, PhoneInputCaptchaActivity.class);
				bd = new Bundle();
				bd.putString("str_phone", str_phone);
				bd.putBoolean("isRegister", isRegister);
				bd.putBoolean("is_v3_login", is_v3_login);
				intent.putExtras(bd);
				startActivity(intent);
				break;
			case CLib.UE_PHONE_USER_REGISTER_EXISTED:
				AlertToast.showAlert(PhoneInputNumActivity.this, getString(R.string.info_phone_registered));
				enableSaveBtn();
				break;
			case CLib.UE_PHONE_USER_RESET_FAILED:
				AlertToast.showAlert(PhoneInputNumActivity.this, getString(R.string.login_phone_vcodefail));
				enableSaveBtn();
				break;
			case CLib.UE_PHONE_USER_RESET_OK:
				intent = new Intent(this, PhoneInputCaptchaActivity.class);
				bd = new Bundle();
				bd.putString("str_phone", str_phone);
				bd.putBoolean("isRegister", isRegister);
				bd.putBoolean("is_v3_login", is_v3_login);
				intent.putExtras(bd);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	public void HasUser(View view) {
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		// Only is_v3_login is passed on; isRegister is not forwarded to the login screen.
		bd.putBoolean("is_v3_login", is_v3_login);
		intent.setClass(PhoneInputNumActivity.this, PhoneLoginActivity.class);
		intent.putExtras(bd);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_phone_inputnum);
		
		AppStyleManager.setEditTextStyle(this, edit_phone);
		AppStyleManager.setBtnClickSelectorStyle(this, btn_save);
		
		Extras = getIntent().getExtras();
		if(Extras!= null){
			// A missing isRegister key inside present extras means register mode; with no extras
			// at all the field keeps false, which is reset mode.
			isRegister = Extras.getBoolean("isRegister",true);
			is_v3_login = Extras.getBoolean("is_v3_login",false);
		}
		if(isRegister)
		{
			setTitle(getString(R.string.login_phone_register_title));
		}
		else
		{
			setTitle(getString(R.string.login_phone_findpwd));
			// In reset mode the view bound to txt_had_user is hidden.
			tv_problem.setVisibility(View.GONE);
		}		
		if(!is_v3_login)
		{
		}
		
		// The field ends up with two watchers: this one and the enable-state watcher added by
		// setButtonEnableListener.
		edit_phone.addTextChangedListener(new EditViewPhoneTextWatcher());
		
		//设置按钮可用与不可用
		setButtonEnableListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-enabling on every start undoes the disable left by a successful request, so after
		// coming back from the captcha screen the user can send again.
		enableSaveBtn();
	}
	
	//输入手机下一步按钮事件
	public void NextClick(View view)
	{
		// Disabled first so repeated taps can't start a second request; every path below that
		// doesn't reach RS_OK re-enables it.
		disableSaveBtn();
	
		// Spaces are removed before validation and storage, e.g. "123 4567 8901" becomes
		// "12345678901".
		str_phone =  edit_phone.getText().toString().replace(" ", "");
		if(MyUtils.isPhoneNumber(str_phone))
		{
			// 0xFF is only a starting value; one of the two calls always overwrites it.
			int result=0xFF;
			if (isRegister)
				 result = CLib.ClUserRegister(str_phone,1);
			else
				result = CLib.ClUserResetPasswd(str_phone,1);
			// RS_OK only means the request was accepted; the final result comes through
			// CallbackHandler, so the button stays unclickable here.
			if (result == CLib.RS_OK)
			{
				AlertToast.showAlert(PhoneInputNumActivity.this, getString(R.string.login_phone_rqvcode)+str_phone);
			}
			else
			{
				CLib.showRSErro(this,result);
				enableSaveBtn();
			}
		}
		else
		{
			AlertToast.showAlert(PhoneInputNumActivity.this, getString(R.string.info_phone_rightnum));
			enableSaveBtn();
		}
	}
	
	public void ProblemTxtClick(View view)
	{
		startActivity(new Intent(this, PhoneAppDeclareActivity.class));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null) {
			switch (v.getId()) {
				// Ids map to the handlers for the three views registered in initSubView; any other
				// id is ignored.
				case (R.id.btn_user_inputnum_save):
					NextClick(v);
					break;
				case (R.id.txt_phone_inputnum_clause):
					ProblemTxtClick(v);
					break;
				case (R.id.txt_had_user):
					HasUser(v);
					break;
			}
		}
	}

	@Override
	protected void initSubView() {
		edit_phone = (EditText)findViewById(R.id.edit_phone_inputnum);
		txt_dir = (TextView)findViewById(R.id.txt_phone_inputnum_clause);
		btn_save = (Button)findViewById(R.id.btn_user_inputnum_save);
		// The clause view is held in txt_dir and the txt_had_user view in tv_problem.
		tv_problem = (TextView)findViewById(R.id.txt_had_user);
		
		setSubViewOnClickListener(btn_save);
		setSubViewOnClickListener(txt_dir);
		setSubViewOnClickListener(tv_problem);
	}

	public void addMoreButton() {
		List<MoreMenuData> moreMenuDatas = new ArrayList<MoreMenuData>();

		// The menu offers the language other than the current one: "en" shows the Chinese entry,
		// and anything else shows the English one.
		if (language.equals("en"))
		{
			moreMenuDatas.add(new MoreMenuData(R.drawable.sys_add_open,getString(R.string.in_ch_cn)));
		}
		else
		{
			moreMenuDatas.add(new MoreMenuData(R.drawable.sys_add_open,getString(R.string.in_english)));
		}

		setMoreMenu(true, moreMenuDatas, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence str) {

 				// The choice is matched by its displayed string; each branch switches the language
 				// and restarts from SplashActivity, keeping is_v3_login.
 				if (str.equals(getString(R.string.in_english)))
				{
					ConfigUtils.switchLanguage("en", getBaseContext());
					Intent it = new Intent();
					Bundle bd = new Bundle();
					bd.putBoolean("is_v3_login", is_v3_login);
					it.setClass(PhoneInputNumActivity.this, SplashActivity.class);
					it.putExtras(bd);
					startActivity(it);
				}
				else if (str.equals(getString(R.string.in_ch_cn)))
				{
					ConfigUtils.switchLanguage("zh", getBaseContext());
					Intent it = new Intent();
					Bundle bd = new Bundle();
					bd.putBoolean("is_v3_login", is_v3_login);
					it.setClass(PhoneInputNumActivity.this, SplashActivity.class);
					it.putExtras(bd);
					startActivity(it);
				}
 			}
		});
	}

}
