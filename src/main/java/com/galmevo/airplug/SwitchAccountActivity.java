/*
 * Shows a login screen pre-filled with an account, signs in through LinkageManager when
 * ConfigUtils.is_support_linkage is set and through CLib otherwise, then opens the next page
 * according to the login events it receives. onCreate fills the account field from stored linkage
 * data or from intent extras, and logs out any CLib session already held for that user.
 * onAttachedToWindow starts a login by itself when both fields hold text. onClickLogin shows a
 * full-screen loading popup and arms a 65-second timeout. CallbackHandler handles only events for
 * login_user_handle, cancels that timeout on each login outcome, and on success either shows an
 * update dialog bound to UpdateService or opens BridgeActivity with a target class chosen by the
 * first device's sub_type.
 */
package com.galmevo.airplug;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.util.ArrayList;
import java.util.List;

public class SwitchAccountActivity extends BaseActivity
{
	/**
	 * Null until UpdateConn.onServiceConnected stores the service's binder; the update check in
	 * CallbackHandler binds the service again when this is null or reports itself cancelled, and
	 * showUpdate's update button calls start on it.
	 */
	private UpdateService.DownloadBinder binder;
	/**
	 * Focusable full-screen popup built from pop_loading in initTitle; until then it is null, and
	 * showLoginPop and dismissLoginPop both check for that.
	 */
	private PopupWindow mPopLogin;

	/**
	 * 65 s in milliseconds: delay of the empty message 0 that TimeOutHandler handles; every login
	 * branch of CallbackHandler removes that message first.
	 */
	private final static int LOGIN_TIMEOUT_DELAY = 65 * 1000;
	/**
	 * Taken from the "handle" extra in onCreate and 0 when there are no extras; used there to look
	 * up an existing CLib user and passed on as "dev_handle" by the menu's quick-config branch.
	 */
	private int handle;
	private String username;
	/**
	 * Set by the CLib branch of onClickLogin; CallbackHandler drops every event whose handle
	 * differs, and TimeOutHandler logs this handle out when no result arrives in time.
	 */
	private int login_user_handle;

	// 控件
	private ImageView img_logo;
	private TextView text_account;
	private EditText edt_password;
	private Button btn_login;

	/**
	 * Must be set before bindService, because UpdateConn reads it when the connection comes up and
	 * passes it to the binder.
	 */
	private String newVer;
	/**
	 * Cleared before each CLib login so the online/offline branch saves the user and navigates
	 * only once per attempt, even if several such events arrive.
	 */
	private boolean isRecvLoginEvent;
	/**
	 * Gates saving the linkage password in onClickLogin and pre-filling it in onCreate and
	 * fillPasswd; it starts false.
	 */
	private boolean is_support_save_pwd = false;

	/**
	 * 注销一个用户，并处理相应的数据保存工作
	 *
	 * @param loginuser
	 */
	private void Logout( UserInfo loginuser )
	{
		// Null is a no-op, which onCreate relies on when no matching user was found.
		if( loginuser != null ) {
			CLib.ClUserLogout( loginuser.UserHandle );

			// 遍历，删除用户
			for( int i = 0; i < CLib.UserList.size(); i++ ) {
				if( CLib.UserList.get( i ).UserHandle == loginuser.UserHandle ) {
					CLib.UserList.remove( i );
					break;
				}
			}

			// The password is blanked before the record is written, so the stored user no longer
			// carries it.
			loginuser.password = "";
			SQLiteUtils.update_or_insert_user( this, loginuser, true, loginuser.getUserType() );
		}
	}

	private void dismissLoginPop()
	{
		// The guard allows calls when the popup was never built, never shown or is already hidden;
		// CallbackHandler, TimeOutHandler and onDestroy all call this without checking.
		if( null != mPopLogin && mPopLogin.isShowing() ) {
			mPopLogin.dismiss();
		}
	}

	private void dissmissSoftKeyborad()
	{
		// Uses the login button's window token, so initSubView must already have bound btn_login.
		InputMethodManager imm = ( InputMethodManager )getSystemService( INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( btn_login.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
	}

	private void fillPasswd( String un )
	{
		// Does nothing unless password saving is on and a name is given; the value comes from
		// ConfigUtils, keyed by the user name.
		if( is_support_save_pwd && un != null ) {
			String pwd = ConfigUtils.getLinkageUserPwd( un );
			edt_password.setText( pwd );
		}
	}

	private void gotoPage( UserInfo loginuser, int UserHandle )
	{
		// The user is saved first, then phone users go to the list page and other users to their
		// first device; a user with neither gets no navigation and only the "not_first_login" flag
		// is written.
		SQLiteUtils.update_or_insert_user( this, loginuser, true, loginuser.getUserType() );

		if( loginuser.is_phone_user ) {
			UIHelper.showWujiaListPage( this, UserHandle, isPhoneUser );
		}
		else if( loginuser.dev != null && loginuser.dev.length > 0 ) {
			gotoPageByType( loginuser.dev[ 0 ] );
		}

		// commit writes the preference synchronously before the method returns.
		ihomePref.edit().putBoolean( "not_first_login", true ).commit();

	}

	private void initTitle()
	{
		// The title button leads to PhoneLoginActivity; the menu then offers only the language
		// that is not active, e.g. language "en" adds the Chinese item and any other value adds
		// the English one.
		addTitleButton( getString( R.string.switch_account ), new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				onClickSwitchAccount();
			}

		} );
		List< MoreMenuData > datas = new ArrayList< MoreMenuData >();
		if( language.equals( "en" ) ) {
			datas.add( new MoreMenuData( R.drawable.more_menu_lang, getString( R.string.in_ch_cn ) ) );
		}
		else {
			datas.add( new MoreMenuData( R.drawable.more_menu_lang, getString( R.string.in_english ) ) );
		}
		setMoreMenu( true, datas, new CustomDialogInterface.OnClickListener()
		{

			@Override
			public void onClick( CustomDialogInterface dialog, int which, CharSequence t )
			{
				if( t.equals( getString( R.string.quik_configer ) ) ) {
					Intent intent = new Intent( SwitchAccountActivity.this, QuikConfigerOne.class );
					Bundle bundle = new Bundle();
					bundle.putInt( "dev_handle", handle );
					intent.putExtras( bundle );
					startActivity( intent );
				}
				else if( t.equals( getString( R.string.in_english ) ) ) {
					// Stores the chosen language, then relaunches SplashActivity and finishes this
					// activity; the Chinese branch below works the same with "zh".
					ConfigUtils.setLanguage( ConfigUtils.switchLanguage( "en", getBaseContext() ) );

					Intent intent = new Intent();
					intent.setClass( SwitchAccountActivity.this, SplashActivity.class );
					startActivity( intent );
					finish();
				}
				else if( t.equals( getString( R.string.in_ch_cn ) ) ) {
					ConfigUtils.setLanguage( ConfigUtils.switchLanguage( "zh", getBaseContext() ) );

					Intent intent = new Intent();
					intent.setClass( SwitchAccountActivity.this, SplashActivity.class );
					startActivity( intent );
					finish();
				}
			}

		} );
		setTitle( "" );
		setBackButtonVisibility( true );

		View v = getLayout( R.layout.pop_loading );

		// Built here rather than in showLoginPop, so a login started before initTitle runs would
		// show no popup.
		mPopLogin = new PopupWindow( v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true );

	}

	private void onClickSwitchAccount()
	{
		startActivity( new Intent( this, PhoneLoginActivity.class ) );
	}

	private void setButtonEnableListener()
	{
		// The button starts disabled; afterwards each change reported by TextInputWatcher sets its
		// enabled state to the negation of isHasTxt.
		btn_login.setEnabled( false );
		TextInputWatcher.TextListener listener = new TextInputWatcher.TextListener()
		{
			@Override
			public void txtChangeListener( boolean isHasTxt )
			{
				btn_login.setEnabled( !isHasTxt );
			}
		};
		/** 输入框添加监听器 */
		edt_password.addTextChangedListener( new TextInputWatcher( edt_password ).setTextInputListener( listener ) );
	}

	private void showErrorDialog( int subCode, final int handle )
	{
		String str;
		// Each known CLib error code maps to its own message; any other code gets the generic
		// login-error text.
		switch( subCode ) {
			case CLib.ULGE_BAD_SN: {
				str = getString( R.string.sys_dev_err_sn );
				break;
			}
			case CLib.ULGE_BAD_NICKNAME: {
				str = getString( R.string.sys_dev_err_nikname );
				break;
			}
			case CLib.ULGE_BAD_PASSWORD: {
				str = getString( R.string.sys_dev_err_pwd );
				break;
			}
			case CLib.ULGE_BAD_PHONE_NUM: {
				str = getString( R.string.sys_dev_err_phone );
				break;
			}
			case CLib.ULGE_NEED_BIND: {
				str = getString( R.string.bind_tip );
				break;
			}
			case CLib.ULGE_FULL_BIND: {
				str = getString( R.string.bind_full );
				break;
			}
			case CLib.ULGE_NETWORK_ERROR: {
				str = getString( R.string.sys_dev_net_err );
				break;
			}
			case CLib.ULGE_SERVER_BUSY: {
				str = getString( R.string.sys_dev_server_busy );
				break;
			}
			default: {
				str = getString( R.string.sys_login_err );
				break;
			}
		}

		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog( this );
		cDialog.setCancelable( true );
		cDialog.setTitle( getString( R.string.info_login_err ) );
		cDialog.setCanceledOnTouchOutside( true );
		cDialog.setMsg( str );
		// 设备未绑定时可申请绑定
		if( subCode == 5 ) {
			cDialog.setPositiveButton( getString( R.string.bind_apply ), new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					Intent intent = new Intent( SwitchAccountActivity.this, BindPhoneApplytActivity.class );
					intent.putExtra( "handle", handle );
					intent.putExtra( "login_type", DevInfo.LT_UNBIND );
					intent.putExtra( "is_login", false );
					startActivity( intent );
					cDialog.dismiss();
				}
			} );

			cDialog.setNegativeButton( getString( R.string.common_cancle ), new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					CLib.ClUserLogout( handle );
					cDialog.dismiss();
				}
			} );
		}
		else {
			cDialog.setPositiveButton( getString( R.string.common_ok ), new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					cDialog.dismiss();
				}
			} );
		}

		cDialog.show();
	}

	private void showLoginPop()
	{
		// Anchored at the centre of the decor view; the isShowing check stops a second show while
		// a login is still pending.
		if( null != mPopLogin && !mPopLogin.isShowing() ) {
			mPopLogin.showAtLocation( getWindow().getDecorView(), Gravity.CENTER, 0, 0 );
		}
	}

	private void showUpdate( String str, int stat, final UserInfo loginuser, final int UserHandle )
	{
		// The prompt text fills update_dialog's title view, and the checkbox there decides whether
		// this version is recorded under "no_remind".
		View updateDialogView = getLayout( R.layout.update_dialog );
		TextView textview = ( TextView )updateDialogView.findViewById( R.id.update_dialog_title );
		final CheckBox cBox = ( CheckBox )updateDialogView.findViewById( R.id.update_dialog_checkBox );

		textview.setTextSize( 18.0f );
		textview.setText( str );
		cBox.setVisibility( View.VISIBLE );
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog( this );
		// Four 56 dp rows; e.g. if dp2px gives 112 px for 56 dp, the dialog height is 448 px.
		cDialog.setDialogRealHeight( ScreenUtil.dp2px( this, 56.0f ) * 4 );

		cDialog.setCancelable( true );
		cDialog.setTitle( getString( R.string.update ) );
		cDialog.setCanceledOnTouchOutside( true );
		cDialog.setContentView( updateDialogView );

		cDialog.setPositiveButton( getString( R.string.update_now ), new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// Both buttons store the newest version as a string when the box is ticked and
				// then continue to gotoPage; this one also starts the download through the bound
				// binder.
				if( cBox.isChecked() )
					ihomePref.edit().putString( "no_remind", loginuser.NewestVersionInfo.android_newest_version + "" ).commit();
				binder.start();
				cDialog.dismiss();
				AlertToast.showAlert( SwitchAccountActivity.this, getString( R.string.downloading_update ) );
				gotoPage( loginuser, UserHandle );
			}
		} );

		cDialog.setNegativeButton( getString( R.string.remind_later ), new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				if( cBox.isChecked() )
					ihomePref.edit().putString( "no_remind", loginuser.NewestVersionInfo.android_newest_version + "" ).commit();
				cDialog.dismiss();
				gotoPage( loginuser, UserHandle );
			}
		} );
		cDialog.show();
	}

	@Override
	public void CallbackHandler( int Type, int UserHandle, int sub_code )
	{
		// The base class always sees the event first, before the handle filter below.
		super.CallbackHandler( Type, UserHandle, sub_code );

		/* 忽略其他回调消息 */
		if( login_user_handle != UserHandle )
			return;

		UserInfo loginuser;
		// May return null; each branch below checks for that before using the user.
		loginuser = CLib.UserLookup( UserHandle );

		switch( Type ) {
			case CLib.UE_LOGIN_OFFLINE:
				// Offline still counts as an answer, so the timeout and the popup are cleared
				// before anything else.
				TimeOutHandler.removeMessages( 0 );
				dismissLoginPop();

				if( loginuser != null && loginuser.dev != null && loginuser.dev.length > 0 ) {
					// For this sub_type the quick-config dialog replaces navigation and the
					// session is logged out right after showing it; any other device, or no
					// device, continues into the online handling below.
					if( loginuser.dev[ 0 ].sub_type == 3 ) {
						final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog( this );
						/* 弹框 */
						{
							cDialog.setCancelable( true );
							cDialog.setTitle( getString( R.string.quik_add_suc ) );
							cDialog.setMsg( getString( R.string.quik_add_config_tip ) );
							cDialog.setCanceledOnTouchOutside( true );

							cDialog.setPositiveButton( getString( R.string.common_ok ), new View.OnClickListener()
							{
								@Override
								public void onClick( View view )
								{
									Intent intent = new Intent( SwitchAccountActivity.this, QuikConfigerOne.class );
									Bundle bundle = new Bundle();
									// The serial is read from loginuser when the button is
									// pressed; the compiler accepts this because loginuser is
									// assigned only once and so is effectively final.
									bundle.putLong( "dev_sn", loginuser.dev[ 0 ].sn );
									intent.putExtras( bundle );
									startActivity( intent );
									cDialog.dismiss();
								}
							} );

							cDialog.setNegativeButton( getString( R.string.common_cancle ), new View.OnClickListener()
							{
								@Override
								public void onClick( View view )
								{
									cDialog.dismiss();
								}
							} );
							cDialog.show();
							CLib.ClUserLogout( UserHandle );
						}

						return;
					}
				}
				// 继续按登录成功处理
			case CLib.UE_LOGIN_ONLINE:
				TimeOutHandler.removeMessages( 0 );

				// A repeated offline or online event for the same attempt falls through to break
				// without navigating again.
				if( !isRecvLoginEvent ) {
					isRecvLoginEvent = true;

					if( loginuser != null ) {
						SQLiteUtils.update_or_insert_user( this, loginuser, true, loginuser.getUserType() );

						if( loginuser.is_phone_user ) {
							dismissLoginPop();
							UIHelper.showWujiaListPage( this, UserHandle, isPhoneUser );
						}
						else if( loginuser.dev != null && loginuser.dev.length > 0 ) {
							// An update prompt requires version info, the build condition, and a
							// local version lower than the newest Android version.
							if( loginuser.NewestVersionInfo != null &&
									"public".equals( "ijhome" ) &&
									ConfigUtils.getLocalVersion() < loginuser.NewestVersionInfo.android_newest_version ) {
								String no_remind = ihomePref.getString( "no_remind", "" );
								// The prompt is skipped only when "no_remind" holds a non-empty
								// value equal to the local version as a string.
								if( no_remind.length() == 0 || !no_remind.equals( ConfigUtils.getLocalVersion() + "" ) ) {
									if( binder == null || ( binder != null && binder.isCancelled() ) ) {
										newVer = loginuser.NewestVersionInfo.android_newest_version + "";

										Intent updateIntent =
												new Intent( this, UpdateService.class );
										// Binding delivers the binder to UpdateConn, and
										// startService keeps the service running on its own;
										// newVer has been set just before so the connection can
										// pass it on.
										bindService( updateIntent, UpdateConn, BIND_AUTO_CREATE );
										startService( updateIntent );

										// Every "%s" in the lowerversion text becomes the newest
										// version, e.g. 120 gives "...120...", followed by the
										// fixed description and the server's Android notes, each
										// on its own line.
										String str = getString( R.string.lowerversion ).replace( "%s", loginuser.NewestVersionInfo.android_newest_version + "" );
										str = str + "\n" + getString( R.string.lowerversion_desp );
										str = str + "\n" + loginuser.NewestVersionInfo.desc_android_ch;
										showUpdate(
												str, 0, loginuser, UserHandle );
										// Returning here leaves navigation to the two
										// update-dialog buttons, which call gotoPage.
										return;
									}
								}
							}

							gotoPageByType( loginuser.dev[ 0 ] );
						}
					}
				}
				break;
			case CLib.UE_LOGIN_ERROR: {
				TimeOutHandler.removeMessages( 0 );
				// With a known user the dialog explains last_err, and every error but
				// ULGE_NEED_BIND also ends the session; with no user only a toast is shown and the
				// handle is logged out.
				dismissLoginPop();

				if( loginuser != null ) {
					showErrorDialog( loginuser.last_err, UserHandle );
					if( loginuser.last_err != CLib.ULGE_NEED_BIND ) {
						CLib.ClUserLogout( UserHandle );
					}
				}
				else {
					AlertToast.showAlert( this, getString( R.string.sys_login_err ) );
					CLib.ClUserLogout( UserHandle );
				}

				break;
			}
			case CLib.LA_PHONE_LOGIN_SUCCESS: {
				// Linkage success opens LinkageTabActivity with an empty bundle and finishes this
				// screen.
				Log.Activity.d( "联动用户登录成功!" );
				dismissLoginPop();
				TimeOutHandler.removeMessages( 0 );

				Bundle data = new Bundle();
				UIHelper.showPage( this, LinkageTabActivity.class, data );
				finish();
				break;
			}
			case CLib.LA_PHONE_LOGIN_FAILED:
				//可能回调在此方法处理
				Log.Activity.d( "联动用户登录失败! err_no/callback_handle:" + sub_code );
				dismissLoginPop();
				TimeOutHandler.removeMessages( 0 );

				AlertToast.showAlert( this, getString( R.string.sys_login_err ) );
				break;
			default:
				break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack( View v )
	{
		// The three views routed here are registered in initSubView through
		// setSubViewOnClickListener.
		super.baseViewOnClickListerCallBack( v );
		int id = v.getId();
		if( id == R.id.btn_resgiter ) {
			onClickRegister();
		}
		else if( id == R.id.btn_findpwd ) {
			onClickFindPwd();
		}
		else if( id == R.id.Button_page_switch_account_login ) {
			onClickLogin();
		}
	}

	// 登录超时
	private Handler TimeOutHandler = new Handler( new Handler.Callback()
	{
		// Runs 65 s after onClickLogin unless a login event removed the message: linkage mode logs
		// out by the displayed name with spaces removed, otherwise by login_user_handle, then
		// hides the popup and shows a toast. Returning false leaves the message to Handler's own
		// handleMessage.
		@Override
		public boolean handleMessage( Message msg )
		{
			if( ConfigUtils.is_support_linkage ) {
				String un = text_account.getText().toString().replaceAll( " ", "" );
				LinkageManager.getInstance().userLogout( un );
			}
			else {
				CLib.ClUserLogout( login_user_handle );
			}
			dismissLoginPop();
			AlertToast.showAlert( SwitchAccountActivity.this, getString( R.string.sys_login_err ) );
			return false;
		}
	} );

	// 跳转连接sdk代码;
	public void gotoPageByType( DevInfo dev_info )
	{
		// A null device starts nothing and this activity stays open.
		if( dev_info != null ) {
			/**
			 * 判断当前登录设备的类型，跳转到不同的界面;
			 */
			int handle = dev_info.handle;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The sub_type chooses the class name that BridgeActivity receives under "class", and
			// every branch also puts the device handle under "handle"; any sub_type without its
			// own case goes to MainPageActivity.
			switch( dev_info.sub_type ) {
				case 0:
					bundle.putInt( "handle", handle );
					bundle.putString( "class", MainPageActivity.class.getName() );
					break;
				case 1:
					bundle.putInt( "handle", handle );
					bundle.putString( "class", IRTabActivity.class.getName() );
					break;
				case 3:
					// Here and in the cases for 49 and 50, the same sub_type splits into two pages
					// depending on whether the device object has the extra feature field.
					if( dev_info.has_ir ) {
						bundle.putInt( "handle", handle );
						bundle.putString( "class", Video003YTabActivity.class.getName() );
					}
					else {
						bundle.putInt( "handle", handle );
						bundle.putBoolean( "isHostCamera", true );
						bundle.putString( "class", CameraListActivity.class.getName() );
					}
					break;
				case 8: {
					Slave sv = new Slave();
					int slave_handle = 0;
					// With objs present the first element is taken as the Slave, and its handle
					// goes in "handle" while the device's own handle goes in "dev_handle"; without
					// objs an empty Slave and handle 0 are sent.
					if( dev_info.objs != null ) {
						sv = ( Slave )dev_info.objs[ 0 ];
						slave_handle = sv.handle;
					}
					bundle.putInt( "dev_handle", dev_info.handle );
					bundle.putInt( "handle", slave_handle );
					bundle.putString( "name", sv.name );
					bundle.putString( "class", PlugInforActivity.class.getName() );
				}
				break;
				case 16: {
					bundle.putInt( "handle", handle );
					bundle.putString( "class", AirPlugTabActivity.class.getName() );
				}
				break;
				case 48:
					bundle.putInt( "handle", handle );
					bundle.putString( "class", AppliAirConditionActivity.class.getName() );
					break;
				case 49:
					if( dev_info.waterHeaterA9 != null ) {
						bundle.putInt( "handle", handle );
						bundle.putString( "class", AppliChiffoActivity.class.getName() );
					}
					else {
						bundle.putInt( "handle", handle );
						bundle.putString( "class", AppliWaterHeaterActivity.class.getName() );
					}
					break;
				case 50:
					if( dev_info.airHeaterYcyt != null ) {
						bundle.putInt( "handle", handle );
						bundle.putString( "class", AppliAirHeaterOilYcytActivity.class.getName() );
					}
					else {
						bundle.putInt( "handle", handle );
						bundle.putString( "class", AppliAirHeaterActivity.class.getName() );
					}
					break;
				case 51:
					bundle.putInt( "handle", handle );
					bundle.putString( "class", AppliAirCleanerActivity.class.getName() );
					break;
				case 52:
					bundle.putInt( "handle", handle );
					bundle.putString( "class", AppliEletricFanActivity.class.getName() );
					break;
				case 53:
					bundle.putInt( "handle", handle );
					bundle.putString( "class", AppliBathHeaterAUPUActivity.class.getName() );
					break;
				default:
					// 转到默认的界面
					bundle.putInt( "handle", handle );
					bundle.putString( "class", MainPageActivity.class.getName() );
					break;
			}
			intent.putExtras( bundle );
			intent.setClass( this, BridgeActivity.class );
			startActivity( intent );
			// Finishing removes this login screen from the back stack, and onDestroy then hides
			// the loading popup.
			finish();
		}
	}

	@Override
	protected void initSubView()
	{
		// The views are looked up in the layout set by onCreate, and all three buttons report
		// their clicks through baseViewOnClickListerCallBack.
		super.initSubView();
		img_logo = ( ImageView )findViewById( R.id.ImageView_page_switch_account_logo );
		text_account = ( TextView )findViewById( R.id.TextView_page_switch_account_username );
		edt_password = ( EditText )findViewById( R.id.EditText_page_switch_account_pwd );
		btn_login = ( Button )findViewById( R.id.Button_page_switch_account_login );

		View btn_resgiter = findViewById( R.id.btn_resgiter );
		View btn_findpwd = findViewById( R.id.btn_findpwd );

		setSubViewOnClickListener( btn_resgiter );
		setSubViewOnClickListener( btn_findpwd );
		setSubViewOnClickListener( btn_login );
		// Linkage mode hides password recovery, and onClickRegister then sends registration to the
		// captcha screen instead.
		if( ConfigUtils.is_support_linkage ) {
			btn_findpwd.setVisibility( View.GONE );
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// 如果用户名和密码都有, 则自动登录
		if( text_account.getText().toString().length() > 0 && edt_password.getText().toString().length() > 0 ) {
			UserInfo userInfo = CLib.UserLookupbyUsername( text_account.getText().toString().replaceAll( " ", "" ) );
			if( userInfo != null && userInfo.is_login ) {
				gotoPage( userInfo, userInfo.UserHandle );
			}
			else {
				onClickLogin();
			}
		}
	}

	public void onClickFindPwd()
	{
		startActivity( new Intent( this, PhoneInputNumActivity.class ) );
	}

	public void onClickLogin()
	{
		dissmissSoftKeyborad();
		// Spaces are stripped from the account, e.g. "138 0000 1111" becomes "13800001111"; the
		// password is taken as entered.
		String str_username = text_account.getText().toString().replaceAll( " ", "" );
		String str_pwd = edt_password.getText().toString();

		if( str_username.length() <= 0 ) {
			AlertToast.showAlert( this, getString( R.string.info_login_username ) );
			return;
		}

		if( str_pwd.length() <= 0 ) {
			AlertToast.showAlert( this, getString( R.string.info_login_pwd ) );
			return;
		}

		if( ConfigUtils.is_support_linkage ) {
			String un = ConfigUtils.getLinakgeUser();
			// Logging in again as the stored linkage user is refused with a short toast.
			if( un.equals( str_username ) ) {
				AlertToast.showShortAlert( this, getString( R.string.linkage_user_login_repeat ) );
				return;
			}

			if( is_support_save_pwd )
				ConfigUtils.setLinkageUserPwd( str_username, str_pwd );

			// A failed call only shows a toast; the popup and the timeout below are still set up.
			int ret = LinkageManager.getInstance().userLogin( str_username, str_pwd );
			if( ret != CLib.RS_OK ) {
				AlertToast.showAlert( this, getString( R.string.sys_login_err ) );
			}
			Log.Activity.d( "userLogin ret:" + ret );
		}
		else {
			UserInfo loginuser = new UserInfo();
			// Cleared before the call so any event it triggers is handled as a fresh attempt.
			isRecvLoginEvent = false;
			int iRet = CLib.ClUserLogin( loginuser, str_username, str_pwd, 1 );
			if( iRet != CLib.RS_OK ) {
				// A failure with no handle ends the attempt here; a failure that still produced a
				// handle asks CLib to log in again on that handle, and the result then comes
				// through CallbackHandler.
				if( loginuser.UserHandle == 0 ) {
					AlertToast.showAlert( this, getString( R.string.sys_login_err ) );
					return;
				}
				else {
					CLib.ClUserRelogin( loginuser.UserHandle );
				}
			}
			// Recording the handle before events arrive lets CallbackHandler accept them; the user
			// is also registered with CLib.
			login_user_handle = loginuser.UserHandle;
			CLib.AddUser( loginuser );
		}
		// Every path that reaches this point shows the loading popup and arms the timeout that
		// TimeOutHandler handles.
		showLoginPop();
		TimeOutHandler.sendEmptyMessageDelayed( 0, LOGIN_TIMEOUT_DELAY );
	}

	public void onClickRegister()
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Both register targets receive isRegister true; only the destination screen depends on
		// linkage mode.
		bundle.putBoolean( "isRegister", true );
		if( ConfigUtils.is_support_linkage ) {
			intent.setClass( this, PhoneInputCaptchaActivity.class );
		}
		else {
			intent.setClass( this, PhoneInputNumActivity.class );
		}
		intent.putExtras( bundle );
		startActivity( intent );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.page_switch_account );

		AppStyleManager.setEditTextStyle( this, edt_password );
		AppStyleManager.setBtnClickSelectorStyle( this, btn_login );

		initTitle();

		final Resources res = getResources();
		GradientDrawable gd = ( GradientDrawable )res.getDrawable( R.drawable.shape_ic_corner_space );
		// The drawable takes the app's style colour and becomes the logo background; the logo is
		// then made a square of control_large, centred horizontally and padded by padding_main on
		// every side.
		gd.setColor( AppStyleManager.getStyleRGBColor( this ) );

		int logoPadding = res.getDimensionPixelSize( R.dimen.padding_main );
		int logoSize = res.getDimensionPixelSize( R.dimen.control_large );
		RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams )img_logo.getLayoutParams();

		params.width = logoSize;
		params.height = logoSize;
		params.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
		img_logo.setImageResource( R.drawable.ic_iwuhome_logo );
		img_logo.setBackgroundDrawable( gd );
		img_logo.setLayoutParams( params );
		img_logo.setPadding( logoPadding, logoPadding, logoPadding, logoPadding );

		if( ConfigUtils.is_support_linkage ) {

			// Linkage mode pre-fills the stored user name and, only when saving is on, its stored
			// password.
			username = ConfigUtils.getLinakgeUser();
			String tmp_pwd = ConfigUtils.getLinkageUserPwd( username );
			if( !TextUtils.isEmpty( username ) ) {
				text_account.setText( username );
			}
			if( !TextUtils.isEmpty( tmp_pwd ) && is_support_save_pwd ) {
				edt_password.setText( tmp_pwd );
			}

		}
		else {
			Intent intent = getIntent();
			String password = null;
			Bundle extras = intent.getExtras();
			// Without extras handle stays 0 and username stays null; otherwise the three extras
			// are read, and empty strings leave the fields untouched.
			if( extras == null ) {
				extras = new Bundle();
			}
			else {
				handle = extras.getInt( "handle", 0 );
				username = extras.getString( "username" );
				password = extras.getString( "password" );

				if( username != null && username.length() > 0 ) {
					text_account.setText( username );
				}

				if( password != null && password.length() > 0 ) {
					edt_password.setText( password );
				}
			}

			// The user is looked up by handle first and by name second; when one is found its
			// stored username replaces the one from the extras in the account field.
			UserInfo temp_loginuser = CLib.UserLookup( handle );
			if( temp_loginuser == null && username != null )
				temp_loginuser = CLib.UserLookupbyUsername( username );

			if( temp_loginuser != null ) {
				text_account.setText( temp_loginuser.username );
			}
			else if( username != null ) {
				text_account.setText( username );
			}

			// The found user is logged out, removed from CLib.UserList and saved without a
			// password, so a login from this screen opens a new session.
			Logout( temp_loginuser );
		}

		setButtonEnableListener();
	}

	@Override
	protected void onDestroy()
	{
		// The popup is hidden before the activity's window is torn down.
		dismissLoginPop();
		super.onDestroy();
	}

	/**
	 * Only the connected callback does any work: it keeps the binder and passes it newVer; on
	 * disconnect the last binder reference is kept.
	 */
	private ServiceConnection UpdateConn = new ServiceConnection()
	{

		@Override
		public void onServiceDisconnected( ComponentName name )
		{
		}

		@Override
		public void onServiceConnected( ComponentName name, IBinder service )
		{
			binder = ( UpdateService.DownloadBinder )service;
			binder.setVersion( newVer );
		}
	};

}
