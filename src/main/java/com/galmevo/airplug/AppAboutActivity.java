/*
 * Shows the app's About screen, choosing in onCreate between a local info layout and a remote web
 * page from the configured vendor id, build flags and the device tied to the handle passed in the
 * intent. In web mode the ABOUT_URL template is filled by replacing its placeholder tokens with
 * device and app values, then loaded in a WebView. The WebView client reports success through the
 * handler, which hides the local container and reveals the page; after a load error it shows the
 * local container instead. is_local_about and is_galaxy_public are set while the layout is chosen,
 * and the view setup and visibility toggles read them. Tapping the logo five times asks the native
 * library to clear its DNS cache.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.JustifyTextView;

import java.io.File;

public class AppAboutActivity extends BaseActivity 
{
	/**
	 * Template whose two-letter tokens (XX, YY, ZZ, VV, AA, MM, NN) are each replaced once by the
	 * set* methods, so after getDevData the field holds the filled URL that getAboutData loads.
	 */
	public String ABOUT_URL = "http://www.about-page.example/about/index.html?devsn=XX&vendorid=YY&apptype=ZZ&version=VV&clientype=android&language=AA&devtype=MM&devextendtype=NN";
	private static final int WEB_ERROR = 1;
	/**
	 * Written in place of a device type field when no device is found, as its decimal text 255.
	 */
	private static final int IJUNKONWN = 0xFF;
	/**
	 * Subfolder of the app files directory, used both as the WebView app cache path and as the
	 * folder cleared before each in-page navigation.
	 */
	private static final String CACHE_PATH = "/webcache";
	private WebView webview_about_main;
	private TextView txt_name_version;
	private TextView txt_local_version;
	private Bundle Extras;
	private View vLocalContainer;
	/**
	 * Native user handle from the launching intent; stays 0 when there are no extras or no such
	 * key, and getDev looks the user up with it.
	 */
	private int handle = 0;
	/**
	 * is_local_about picks the local layout over the web page; is_error_page, once set by a load
	 * error, is never reset, so every later page finish shows the local fallback.
	 */
	private boolean is_local_about, is_error_page = false;
	private ImageView img_logo;
	private boolean is_galaxy_public = true;
	private TextView tvIntroTitle;
	/**
	 * Logo tap count; returns to zero each time it reaches the limit and the DNS clean runs.
	 */
	private int clickCounter = 0;
	private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 5;
	private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 7000;
	private boolean isDisplayHideInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		if(Extras != null){
			handle = Extras.getInt("handle", 0);
		}
		// Looked up before the layout is chosen because the final branch decides by this device's
		// vendor id.
		DevInfo dev = getDev();

		// Each vendor branch sets both flags before setContentView and picks a layout; only the
		// final else branch can pick the web page.
		if (Config.getInstance(this).airplug_vendorid.equals("nologo")) {
			is_galaxy_public = true;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
		} else if(Config.getInstance(this).airplug_vendorid.equals("zfsmart")){
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);

			img_logo.setBackgroundDrawable(null);
		} else if (Config.getInstance(this).airplug_vendorid
                .equals("qpcp")) {
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
			TextView tvv = (TextView) findViewById(R.id.txt_local_version);
			
			JustifyTextView tvs = (JustifyTextView) findViewById(R.id.tv_intro_msg);
			TextView tw = (TextView) findViewById(R.id.tv_connect_way);
			TextView cp = (TextView) findViewById(R.id.txt_local_copyright);
			tvs.setTextColor(main_color);
			tw.setTextColor(main_color);
			tw.setVisibility(View.VISIBLE);
			cp.setVisibility(View.INVISIBLE);
			tvv.setVisibility(View.INVISIBLE);
		} else if (Config.getInstance(this).airplug_vendorid
                .equals("KateDaZhi")
				|| Config.getInstance(this).airplug_vendorid
                .equals("Kate")
                || Config.getInstance(this).airplug_vendorid
                .equals("KateKmc")) {
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
			TextView tvv = (TextView) findViewById(R.id.txt_local_version);
			JustifyTextView tvs = (JustifyTextView) findViewById(R.id.tv_intro_msg);
			TextView tw = (TextView) findViewById(R.id.tv_connect_way);
			TextView cp = (TextView) findViewById(R.id.txt_local_copyright);
			tvs.setTextColor(main_color);
			tw.setTextColor(main_color);
			tw.setVisibility(View.VISIBLE);
			cp.setVisibility(View.VISIBLE);
			tvv.setVisibility(View.INVISIBLE);
		}else if (Config.getInstance(this).airplug_vendorid.equals("htllock")) {
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
			// Build flag that adds a test-build notice to the page.
			if (ConfigUtils.is_huton_expo) {
				TextView tvTest = (TextView) findViewById(R.id.tv_app_test);
				tvTest.setVisibility(View.VISIBLE);
				tvTest.setText(getString(R.string.htl_about_test_tip));
				
			}
		} else if (Config.getInstance(this).airplug_vendorid.equals("ql")) { 
			is_galaxy_public = false;
			is_local_about = true;
			// The only branch that uses the OEM layout.
			setContentView(R.layout.page_about_us_oem);
		} else if(Config.getInstance(this).airplug_vendorid.equals("corey_version")){
			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);
		}else if (Config.getInstance(this).airplug_vendorid
                .equals("new-deal")
				|| Config.getInstance(this).airplug_vendorid
                .equals("Romania")
                || Config.getInstance(this).airplug_vendorid
                .equals("youtai")) {

			is_galaxy_public = false;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);

		} else if ((Config.getInstance(this).airplug_vendorid != null)
                && !Config.getInstance(this).airplug_vendorid
                .equals("ixnezo")
                && !Config.getInstance(this).airplug_vendorid
                .equals("nologo")) {
			// Any other non-null vendor id gets the local page with its intro texts hidden.
			is_galaxy_public = true;
			is_local_about = true;
			setContentView(R.layout.page_about_us_local_info);

		} else {
			// For "ixnezo" or a null vendor id, the remote web page is used only when the
			// local page is not configured and the bound device reports a different, non-null
			// vendor.
			is_local_about = Config.getInstance(this).use_local_about;
			if (is_local_about) {
				is_galaxy_public = false;
				is_local_about = true;
				setContentView(R.layout.page_about_us_local_info);
			}else if (dev != null && dev.vendor_id != null && !dev.vendor_id.equals("ixnezo")) {
				is_local_about = false;
				is_galaxy_public = false;
				setContentView(R.layout.page_aboutus);
			} else {
				is_local_about = true;
				is_galaxy_public = true;
				setContentView(R.layout.page_about_us_local_info);
			}
		}
		if (ConfigUtils.is_support_show_about_detail) {
            is_galaxy_public = false;
            is_local_about = true;
            setContentView(R.layout.page_about_us_local_info);

            TextView cp = (TextView) findViewById(R.id.txt_local_copyright);
            cp.setVisibility(View.INVISIBLE);
        }
		// Example: local version "2.1" and version code 35 give "V2.1.35".
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("V").append(ConfigUtils.getLocalVersion()).append(".")
				.append(ConfigUtils.getVersionCode());
		txt_local_version.setText(sBuffer);

		setTitle(getString(R.string.sys_settings_about));
		// Web mode fills the URL from the device before loading it; local mode shows the name and
		// version in one line and hides the separate version line.
		if (!is_local_about) {
			getDevData(dev);
			getAboutData();
		} else {
			if (txt_name_version != null) {
				StringBuffer verName = new StringBuffer();
				verName.append(ConfigUtils.getLocalVersion()).append(".")
						.append(ConfigUtils.getVersionCode());
				// The native revision is appended only when build info is available, e.g.
				// "V2.1.35(1234)" after the app name.
				CLibInfo cl_info = CLib.ClGetInfo();
				if (cl_info != null) {
					verName.append("(").append(String.valueOf(cl_info.svn))
							.append(")");
				}
				txt_name_version.setText(getString(R.string.app_name) + " V"
						+ verName.toString());
				txt_name_version.setTextColor(main_color);
				txt_local_version.setVisibility(View.GONE);
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void getAboutData(){
		// JavaScript is enabled for the remote page; the app cache is stored under the files
		// directory and used with the default cache mode.
		WebSettings ABOUT_SETTINGS = webview_about_main.getSettings();
		ABOUT_SETTINGS.setJavaScriptEnabled(true);
		//启用应用缓存
		ABOUT_SETTINGS.setAppCacheEnabled(true);
		//设置缓存的文件路径
		ABOUT_SETTINGS.setAppCachePath(getFilesDir().getAbsolutePath() + CACHE_PATH);
		//缓存模式
		ABOUT_SETTINGS.setCacheMode(WebSettings.LOAD_DEFAULT);
		webview_about_main.setWebViewClient(new WebViewClient(){

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Stops and blanks the view, latches the error flag and posts WEB_ERROR to the
			// handler.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.stopLoading();
				view.clearView();
				is_error_page = true;
				Message m = handler.obtainMessage();
				m.what = WEB_ERROR;
				handler.sendMessage(m);
			}
			
			// A clean finish posts what 0 so the handler hides the local container and shows the
			// page; after an error the local fallback is shown right away.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(is_error_page == false){
					Message m = handler.obtainMessage();
					m.what = 0;
					handler.sendMessage(m);
				}else{
					showDefualtViews();
				}
			}
			
			// Clears the cache folder, then loads the link in this same WebView; returning true
			// keeps the navigation from being handed elsewhere.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				clearCacheFolder(new File(getFilesDir().getAbsolutePath() + CACHE_PATH), 1);
				view.loadUrl(url);
				return true;
			}
			
		});
		webview_about_main.loadUrl(ABOUT_URL);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		
		img_logo = (ImageView) findViewById(R.id.img_about_logo);
		txt_local_version = (TextView) findViewById(R.id.txt_local_version);
		// The WebView is looked up only in web mode, so in local mode webview_about_main stays
		// null, which onKeyDown checks for.
		if(!is_local_about){
			 webview_about_main = (WebView)findViewById(R.id.web_about);
		}else{
			 txt_name_version = (TextView) findViewById(R.id.tv_app_name);
			 JustifyTextView  tvs = (JustifyTextView) findViewById(R.id.tv_intro_msg);
			  TextView  tw = (TextView)findViewById(R.id.tv_connect_way);
			 TextView  cp = (TextView)findViewById(R.id.txt_local_copyright);
			 if(is_galaxy_public){
				 tvs.setVisibility(View.INVISIBLE);
				 tw.setVisibility(View.INVISIBLE);
				 cp.setVisibility(View.INVISIBLE);
			 }
		}
		vLocalContainer = findViewById(R.id.rel_local_container_);
		tvIntroTitle = (TextView) findViewById(R.id.tv_intro_title);
		
		
		img_logo.setClickable(true);
		// tapping the logo repeatedly clears the DNS cache
		img_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				++clickCounter;
				// Acts on exactly the fifth tap; when isDisplayHideInfo is true it returns without
				// resetting, so the count keeps growing past the limit.
				if(clickCounter == DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER){
					if (isDisplayHideInfo) {
						return;
					}
					clickCounter = 0;
					// The toast reports whether the native clean returned RS_OK.
					if (CLib.ClDnsCacheClean() == CLib.RS_OK) {
						AlertToast.showShortAlert(getApplicationContext(), 
								  getString(R.string.dns_cache_clean_success));
					} else {
						AlertToast.showShortAlert(getApplicationContext(), 
								  getString(R.string.dns_cache_clean_failed));
					}
				}
			}
		});
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		// Native events are only logged here.
		Log.Activity.d("xxxddd AppAboutActivity event ="+event+",obj_handle = "+obj_handle
				+",callback_handle"+callback_handle);
	}
	
	/**
	 * Recursively deletes entries modified before curTime and returns how many were deleted;
	 * subfolders are emptied first, since File.delete cannot remove a directory that still has
	 * entries, and an exception (for example listFiles returning null) ends that level's loop with
	 * the count so far.
	 */
	private int clearCacheFolder(File dir, long curTime){
		int delCount = 0;
		if(dir != null && dir.isDirectory()){
			try{ 
				for(File file : dir.listFiles()){
					if(file.isDirectory()){
						delCount += clearCacheFolder(file, curTime);
					}
					if(file.lastModified() < curTime){
						if(file.delete()){
							delCount++;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return delCount;
	}
	/**
	 * Phone users take the first device of the native user record, other users the master device
	 * from the user manager; null when the user or device is not found.
	 */
	private DevInfo getDev(){
		DevInfo dev = null;
		UserInfo user = null;
		if(isPhoneUser){
			user = CLib.UserLookup(handle);
			if (user != null && user.dev != null && user.dev.length>0) {
				dev = user.dev[0];
			}
		}else{
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(user != null){
				dev = user.getMasterDeviceInfo();
			}
		}
		return dev;
	}
	/**
	 * Each call replaces one token of ABOUT_URL in place, so this must run before getAboutData
	 * loads it, and at most once.
	 */
	private void getDevData(DevInfo dev){
		setDevSn(dev);
		setDevVendorid(dev);
		setAppType();
		setVersion();
		setAboutPageLanguage();
		setDevType(dev);
		setDevExpType(dev);
	}
	
	private void setDevExpType(DevInfo dev){
		if(dev != null){
			// Extended type as decimal text, or 255 when there is no device.
			ABOUT_URL =ABOUT_URL.replaceAll("NN", dev.ext_type+"");
		}else{
			ABOUT_URL =ABOUT_URL.replaceAll("NN", IJUNKONWN+"");
		}
	}
	
	private void setDevType(DevInfo dev){
		if(dev != null){
			ABOUT_URL =ABOUT_URL.replaceAll("MM", dev.sub_type+"");
		}else{
			ABOUT_URL =ABOUT_URL.replaceAll("MM", IJUNKONWN+"");
		}
	}
	private void setDevSn(DevInfo dev){
		if(dev != null){
			// Serial formatted by MyUtils.FormatSn; the token becomes empty when there is no
			// device.
			ABOUT_URL =ABOUT_URL.replaceAll("XX", MyUtils.FormatSn(dev.sn));
		}else{
			ABOUT_URL =ABOUT_URL.replaceAll("XX", "");
		}
	}
	
	private void setDevVendorid(DevInfo dev){
		if (dev!=null) {
			// A null or empty device vendor id falls back to the configured vendor id.
			if (dev.vendor_id==null || dev.vendor_id.equals("")) {
			ABOUT_URL =ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
			}else {
				ABOUT_URL =ABOUT_URL.replaceAll("YY", dev.vendor_id);
			}
		}else {
			ABOUT_URL =ABOUT_URL.replaceAll("YY", Config.getInstance(this).airplug_vendorid);
		}
	}
	
	private void setAppType(){
		String apptype = Config.getInstance(this).airplug_apptype;
		ABOUT_URL = ABOUT_URL.replaceAll("ZZ", apptype);
	}
	
	private void setVersion(){
		String ver=ConfigUtils.getLocalVersion()+"."+ConfigUtils.getVersionCode();
		if(ver==null || ver.length()<=0){
		try {
			String local_version_info = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
			double version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;// 获取版本号
			double ver_info = Double.parseDouble(local_version_info.split(" ")[0]
                    .trim());
			
			ABOUT_URL = ABOUT_URL.replaceAll("VV", version_code + "." + ver_info);
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		}else{
			ABOUT_URL =ABOUT_URL.replaceAll("VV", ConfigUtils.getLocalVersion()+"."+ConfigUtils.getVersionCode());
		}
	}
	
	/**
	 * "en" maps to english; any other language, null included, maps to chinese.
	 */
	protected void setAboutPageLanguage(){
		language = ConfigUtils.getLanguage();
		if(language != null){
			if(language.equals("en")){
				ABOUT_URL = ABOUT_URL.replaceAll("AA", "english");
			}else{
				ABOUT_URL = ABOUT_URL.replaceAll("AA", "chinese");
			}
		}else{
			ABOUT_URL = ABOUT_URL.replaceAll("AA", "chinese");
		}	
	}
	/**
	 * Only what 0 is handled; returning false lets the Handler's own handleMessage run as well.
	 */
	protected Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				dismissDefualtViews();
				break;
			}
			return false;
		}
	});
	
	/**
	 * Hides the local container; the WebView is revealed only in web mode, when neither flag is
	 * set.
	 */
	private void dismissDefualtViews(){
		vLocalContainer.setVisibility(View.GONE);
		if (is_local_about || is_galaxy_public)
			return;
		else
				webview_about_main.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reached from onPageFinished after a load error; shows the local container and writes the
	 * version as "local.code" without the V prefix.
	 */
	private void showDefualtViews(){
		if (is_local_about == false || (is_local_about && is_galaxy_public)) {
			webview_about_main.setVisibility(View.GONE);
		}
		vLocalContainer.setVisibility(View.VISIBLE);
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(ConfigUtils.getLocalVersion()).append(".")
				.append(ConfigUtils.getVersionCode());
		txt_local_version.setText(sBuffer.toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and leaves the screen only when there is
		// none.
		if(keyCode == KeyEvent.KEYCODE_BACK && webview_about_main != null
                && webview_about_main.canGoBack()){
			webview_about_main.goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void clearClickCounterDelayed(long delayMillis){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				clickCounter = 0;
				isDisplayHideInfo = false;
			}
		}, delayMillis);
	}
}
