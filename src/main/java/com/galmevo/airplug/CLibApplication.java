/*
 * Sets up process-wide services when the app starts. onCreate stores the application context and
 * this instance in static fields, then compares the running process name with the package name. A
 * process whose name differs from the package only logs that fact. The main process sets up the
 * crash handler, main database, system info, device type helper and UI language, prepares linkage
 * data when it is supported, and starts CLibService. The isLiving and isAppActive flags and one
 * shared window layout params object are kept here for other components to read.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuJiaTypeHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.CrashHandler;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.logger.LoggerConfig;
import com.galmevo.linkage.datas.LinkageCache;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.List;
import java.util.Locale;

public class CLibApplication extends Application {

	private static CLibApplication instance ; 
	
	/**
	 * Null until onCreate runs, so getAppContext returns null before that.
	 */
	private static Context ctx;
	private Intent clib_intent;
	
	protected CrashHandler crashHandle;

	
    private boolean isLiving;
    private boolean isAppActive;
    /**
     * One instance is shared: every caller of getWindowParams gets and changes the same object.
     */
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    public static Context getAppContext() {
        return ctx;
    }

    /**
     * instance is assigned at the start of onCreate, in every process. A call before that creates
     * a separate object.
     */
    public static CLibApplication getInstance(){
        if(instance==null){
            instance=new CLibApplication();
        }
        return instance;

    }

    /**
     * Returns true when a running process has both this process's pid and the package name as its
     * process name, which is true only in the main process.
     */
    private boolean isAppStarted() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();

        String packageName = getPackageName();
        int myPid = android.os.Process.myPid();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == myPid && packageName.equals(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }


	/**
	 * Fallback order: the saved language if it is supported, then the device language, then "en",
	 * or "es" when config.isOemWoxter() is true. For example, saved "xx" and device "fr", both
	 * unsupported, give "en".
	 */
	private void setAppLanguage(){
        Config config = Config.getInstance(this);

	    String locale = config.getLanguage();
	    if(!LanguageManager.getInstance().isSupportLanguage(locale)){
            locale = Locale.getDefault().getLanguage();
            if(!LanguageManager.getInstance().isSupportLanguage(locale)){
                locale = "en";
                if(config.isOemWoxter()){
                    locale = "es";
                }

            }
        }

        config.switchLanguage(locale, getBaseContext());

    }



	protected void OnSetAppDevType(){
		// The helper is registered first, so getDevTypeCallback returns it for the setConfig call.
		ShareData.setDevTypeCallback(new WuJiaTypeHelper());
		ShareData.getDevTypeCallback().setConfig();
	}
	
    public boolean getIsLiving() {
        return isLiving;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }
    public boolean getisAppActive(){
        return isAppActive;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The language is re-applied only when the current activity is a BaseActivity; other
        // activities are left unchanged.
        Activity activity = ActivityManagement.getInstance().currentActivity();
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).setSuperLanguage();
        }
    }
    @Override
	public void onCreate() {
		super.onCreate();      
		ctx =  getApplicationContext();
		instance = this;
        LoggerConfig.initLogger(MyUtils.isApkDebugable(this));
		String curProcess = CLibService.getRunningProcessName(this);
        String curPackageName = getPackageName();

		Log.Activity.i("init Clib Application, curProcess:" + curProcess + " ,curPackageName = " + curPackageName);

		// A process whose name differs from the package skips all setup, so clib_intent stays null
		// there and startService does nothing.
		if(!curPackageName.equals(curProcess)){
            Log.Activity.i("this is daemon process!");
        }else {
            // Both flags start true only in the main process.
            isLiving= true;
            isAppActive = true;
            clib_intent = new Intent(this.getApplicationContext(),CLibService.class);
            System.out.println("----------------------------------------------------------");
            System.out.println("--------本程序由示例软件有限公司开发--------------");
            System.out.println("准备启动程序..");

            System.out.println("启动程序崩溃转储信息...");
            crashHandle = CrashHandler.getInstance();
            crashHandle.init(this.getApplicationContext());

            System.out.println("数据库准备...");
            // The main database is created before the device type and language setup that follows.
            SQLiteHelper.getInstance().create_main_db(this);

            System.out.println("配置文件转换处理...");

            System.out.println("初始化手机环境信息...");
            SystemInfo.getInstance().initConstantInfo(this);
            

            System.out.println("配置程序信息...");
            OnSetAppDevType();
            setAppLanguage();

            System.out.println("启动 Clib 服务...");
            // The app type is set to 7 and linkage data is loaded before startService runs below.
            if(Config.getInstance(this).is_support_linkage == true)
            {
                Config.getInstance(this).clib_app_type = 7;
                LinkageManager.getInstance();
                LinkageCache.getInstance(this).init();
            }
            startService();

            System.out.println("程序启动结束，进入欢迎界面");
            System.out.println("-------------------------------------------------");
        }
}



	@Override
	public void onTerminate() {    
		  
		super.onTerminate();
	}


    public void setisAppActive(boolean isAppActive) {
        this.isAppActive = isAppActive;
    }

	public void startService(){
		// Guarded because clib_intent is set only in the main process.
		if(clib_intent!=null)
			startService(clib_intent);
	}
	public void stopClibService(){
		stopService(clib_intent);
	}

  }
