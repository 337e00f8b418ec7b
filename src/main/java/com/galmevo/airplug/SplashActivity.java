/*
 * Shows the start page and then decides where the app goes next. onCreate makes the window
 * fullscreen, lays out the page and calls checkHutlonTimeValid. That method either calls
 * gotoNextPage at once or first fetches network time on a worker thread and compares it with a
 * fixed deadline. gotoNextPage chooses between the guide, an advert page or gotoDiffPage, each
 * after a delay. gotoDiffPage routes phone users to the list page or a login page based on saved
 * and live login state. postHandle and postRunnable hold the delayed navigation, so onDestroy can
 * cancel it.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.BaseAdvertUtils;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenu;
import com.galmevo.common.CommRingHelper;
import com.galmevo.guidenew.NewGuideMainActivity;
import com.galmevo.rf.hutlon.view.tools.SntpClient;

import java.util.Calendar;
import java.util.Locale;

public class SplashActivity extends BaseActivity {
	private View splash_bg;
	private ImageView img_center;
	private Bitmap bitmap_bg;
	/**
	 * Kept as fields only for the advert and default branches of gotoNextPage, so onDestroy can
	 * remove a post that has not run yet.
	 */
	Handler postHandle;
	Runnable postRunnable;
	// 设备在线，快速登录后，进入首页的等待时间
	private final static int SF_ALIVE_POST_TIME = 200;
	// 正常流式登录后，等待时间
	private final static int SF_DEF_POST_TIME = 2000;
	/**
	 * Starts at the 2000 ms default. gotoNextPage lowers it to 200 ms only in the default branch,
	 * when the library is already initialised and the last exit was not marked safe.
	 */
	private long postTime = SF_DEF_POST_TIME;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		AlertToast.initToast(this);
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideBottomBtn();
		setContentView(R.layout.page_splash);
		// Navigation starts here, but it is always posted with a delay or run after the worker
		// thread. That lets the rest of onCreate finish first.
		checkHutlonTimeValid();
		// Closes every other tracked activity, so the splash becomes the only screen on the stack.
		ActivityManagement.getInstance().finishOtherActivity(this);
		setTitleVisibility(false);// hide title bar
		setNetworkEffect(false);

		AppStyleManager.setBaseThemeType(ConfigUtils.getAppStyle());
		MoreMenu.initIcons();
		MoreMenu.initTitles();
		// 初始化铃声
		CommRingHelper.initInstance(this);
		Log.Activity.e("------------版本信息------------------");
		Log.Activity.e("--------------------------------------");
		Log.Activity.e("--------------------------------------");
		Log.Activity.e("SERVER_IP: , DEFAULT_VENDER_ID: nologo, Appptype: public");
		Log.Activity.e(",IS_AIRPLUG_ONLY:  true, IS_AIRPLUG_DEVICELOGIN: false, SUPPORT_IA_CHIFFOA9: true, SUPPORT_IA_YCYTOil: true, SUPPORT_IA_YCYTOil_ONLY: false");
		Log.Activity.e("v3_phone_user： " + ihomePref.getBoolean("v3_phone_user", false));
		Log.Activity.e("--------------------------------");
	}

	@Override
	protected void CallbackHandler(int msgType, int arg1, int arg2) {
		super.CallbackHandler(msgType, arg1, arg2);

	}

	@Override
	protected void initSubView() {
		super.initSubView();
		splash_bg = findViewById(R.id.RelativeLayout_inteligent_center_page);
        BitmapUtils.DecodeBitmapSize outsize =  new BitmapUtils.DecodeBitmapSize();
        outsize.width = (int) ((MyUtils.getGuideScreenWidth())*1.0f);
        outsize.height = (int) ((MyUtils.getGuideScreenHeight())*1.0f);
		img_center = (ImageView) findViewById(R.id.img_splash_center);
        // acpartner and htllock builds use fixed drawables. Any other app type decodes the
        // background bitmap at screen size and keeps it in bitmap_bg, so onDestroy can recycle it.
        if(ConfigUtils.airplug_apptype.equals("acpartner")){
            splash_bg.setBackgroundResource(R.drawable.splash_iwuhome_bg);
            img_center.setImageResource(R.drawable.ic_splash_iwuhome_logo);
            img_center.setVisibility(View.VISIBLE);
        }else if(ConfigUtils.airplug_apptype.equals("htllock")){
            splash_bg.setBackgroundResource(R.drawable.splash_bg);
            img_center.setVisibility(View.INVISIBLE);
            Log.Activity.i("hutlon set background .......");
        }else {
            bitmap_bg = BitmapUtils.getInstance(this)
                    .decodeOptionBitmap(R.drawable.splash_bg, outsize);
            splash_bg.setBackgroundDrawable(new BitmapDrawable(bitmap_bg));
            img_center.setVisibility(View.INVISIBLE);
        }

	}

	@Override
    protected void setActivityStyle() {
		AppStyleManager.setStartPageStyle(this, language);

	}

	/************************登录**************************************/

	@Override
	protected boolean checkAppVersionLow() {
		return false;
	}
	
	@Override
	protected boolean checkLnkgUserLoginPwdErr() {
		return false;
	}
	
	@Override
	protected boolean checkLnkgUserLoginFailed() {
		return false;
	}
	/************************加载Logo，登录用户**************************************/
	private void gotoNextPage() {
		final BaseAdvertUtils adver = new BaseAdvertUtils(getBaseContext());
		final int height = MyUtils.getRealScreenHeight(this);
		
		// Vendors other than ixnezo never see the guide.
		if(Config.getInstance(this).airplug_vendorid != null && !Config.getInstance(this).airplug_vendorid.equals("ixnezo")){
			ConfigUtils.setShowGuide(false);
		}
		
		if (ConfigUtils.getShowGuide()&& ConfigUtils.is_support_guide) {//广告页或者导航页

			// Posted after 10 ms through an unsaved Handler. onDestroy therefore cannot remove
			// this runnable, unlike the other two branches.
			new Handler().postDelayed(new Runnable() {

				@Override
                public void run() {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(SplashActivity.this, NewGuideMainActivity.class);
					intent.putExtras(bundle);
					SplashActivity.this.startActivity(intent);
					adver.updateData(SplashActivity.this.language, null, getApplicationContext(),height);
					SplashActivity.this.finish();
				}
			}, 10);

		}else if (adver.isShow(this.language) && ConfigUtils.is_support_ad) {
			postHandle = new Handler();
			// The advert branch always runs before postTime is changed in this method, so it waits
			// the value set in the field at that moment.
			postHandle.postDelayed(postRunnable = new Runnable() {

				public void run() {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(SplashActivity.this, AdvertisementActivity.class);
					intent.putExtras(bundle);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
					adver.updateData(SplashActivity.this.language, null, getApplicationContext(),height);
				}
			}, postTime);
		}else {
			// A safe exit is consumed here: the flag is reset and the longer wait is kept.
			// Otherwise the wait drops to 200 ms only when the library is already initialised.
			if (!ConfigUtils.isExitSafely()) {
		        // 流式登录快速跳转时，如果Clib已进行内存初始化，则缩短进入首页的等待时间
		        if (ConfigUtils.isClibInit) {
		            postTime = SF_ALIVE_POST_TIME;
		        }
			} else {
	            ConfigUtils.setExitSafely(false);
			}
			postHandle = new Handler();
			postRunnable = new Runnable() {

				@Override
                public void run() {
					gotoDiffPage();
					// Advert data is refreshed after navigation in every branch, using the
					// language and the real screen height read at the start.
					adver.updateData(SplashActivity.this.language, null, getApplicationContext(),height);
				}
			};
			postHandle.postDelayed(postRunnable, postTime);
			
		}
		
	}

	public void gotoDiffPage() {
		if (isPhoneUser) {
		    // A phone user passed in as online with a nonzero handle goes straight to the list
		    // page. The saved-user checks below are skipped.
		    if (getIntent().getBooleanExtra("phoneuser_is_online", false)) {
		        int handle = getIntent().getIntExtra("phoneuser_handle", 0);
		        if (handle != 0) {
		            gotoWujiaListPage(handle);
		            return;
		        }
		    }
			UserInfo f_info = SQLiteUtils.get_current_user(SplashActivity.this);
			if (f_info != null) {
				//提取数据补全其他信息
				UserInfo info = CLib.UserLookupbyUsername(f_info.username);
				if (info != null && info.is_login) {
					//更新
					int handle = info.UserHandle;
					SQLiteUtils.update_or_insert_user(this, info, true, info.getUserType());
					// Marks that a login has happened once, so gotoPhoneUserLoginPage later offers
					// account switching or plain login instead of registration.
					ihomePref.edit().putBoolean("not_first_login", true).commit();
					//如果是恢复的手机号用户，直接进入消息列表页面，否则进入登录页面(可能是密码被修改，需重新登录)
					if (info.is_phone_user) {
                        gotoWujiaListPage(handle);
					    return;
					}
				}
			} 
            //跳转登录
			gotoPhoneUserLoginPage(f_info);
		} else {
		    //跳转消息列表
            gotoWujiaListPage(0);
		}
	}
	//跳转消息列表
	private void gotoWujiaListPage(int handle) {
		UIHelper.showWujiaListPage(this, handle, isPhoneUser);
	}
	private void gotoPhoneUserLoginPage(UserInfo info) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// A returning user with a saved record gets SwitchAccountActivity with the stored
		// credentials filled in. A returning user without one gets PhoneLoginActivity, and a
		// first-time user gets PhoneInputNumActivity in register mode.
		if (ihomePref.contains("not_first_login")
				&& ihomePref.getBoolean("not_first_login", false) ) {
			//用户名存在，但是登陆态已经清除的话,默认填入用户名
			if(info != null){
				bundle.putString("username", info.username);
				bundle.putString("password", info.password);
				intent.setClass(SplashActivity.this, SwitchAccountActivity.class);
			}else {
				intent.setClass(SplashActivity.this, PhoneLoginActivity.class);
			}
		} else {
			bundle.putBoolean("isRegister", true);
			intent.setClass(SplashActivity.this, PhoneInputNumActivity.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@SuppressLint("NewApi")
    private void hideBottomBtn() {
		// The compare is lexicographic on the release string. For example, "4.0".compareTo("4.4")
		// is below 0 and hides the navigation bar, while "4.0" itself gives 0 and does not.
		if ("4.0".compareTo(Build.VERSION.RELEASE) < 0) {
			System.out.println("----系统版本:" + Build.VERSION.RELEASE);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	@Override
    protected void onDestroy() {

		super.onDestroy();
		// Removes a navigation post that has not run, so a destroyed splash does not start another
		// page.
		if (postHandle != null && postRunnable != null) {
			postHandle.removeCallbacks(postRunnable);
		}
		// Frees only the bitmap decoded in initSubView; the drawable-resource branches leave it
		// null.
		if (bitmap_bg != null && !bitmap_bg.isRecycled()) {
			bitmap_bg.recycle();
			bitmap_bg = null;
		}
		System.gc();
	}

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back on the splash exits the app instead of closing just this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManagement.getInstance().AppExit(SplashActivity.this, false);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}

	}

	
	/**
	 * 校验时间合法性
	 */
	private void checkHutlonTimeValid()
	{
		// When the flag is off, the time check is skipped and navigation starts at once on the UI
		// thread.
		if(!ConfigUtils.is_huton_expo)
		{
			gotoNextPage();
			return;
		}
		// A worker thread is used because requestTime makes a network request. Both results are
		// posted back with runOnUiThread, since they touch the UI.
		new Thread() {
			public void run() {
				int dedate = 31;
			    Calendar calendar = Calendar.getInstance(Locale.getDefault());
			    // The deadline is built in the default local time zone, then compared with the
			    // network time in milliseconds.
			    calendar.set(2016, Calendar.JULY, dedate, 23, 59, 59);
				
				System.out.println("Local Time : " + System.currentTimeMillis());
				SntpClient.getInstance().requestTime();
				long nowtime = SntpClient.getInstance().getTimeMs();
				System.out.println("Server Time :" + nowtime);
				if(nowtime > calendar.getTimeInMillis())
				{
					runOnUiThread(new Runnable() {
						public void run() {
							showTimeInValidDialog(SplashActivity.this);
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable() {
						public void run() {
							gotoNextPage();
						}
					});
				}
			}
		}.start();
	}
	
	private void showTimeInValidDialog(Activity activity) {
		final Activity a = activity;
		final CustomSlidDialog dialog = CustomSlidDialog
				.msgDefualtDialog(activity);
		dialog.setMsg(activity.getString(R.string.htl_time_valid_msg));
		dialog.setTitle(activity.getString(R.string.htl_time_valid_title));
		// The dialog cannot be cancelled, so the only way out is the button, which exits the app.
		dialog.setCancelable(false);
		dialog.setPositiveButton(
				activity.getString(R.string.common_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityManagement.getInstance().AppExit(
								a, false);
						dialog.dismiss();
					}
				});
		dialog.show();
	}
}
