/*
 * Collects device, app and screen facts into one lazily created instance whose public fields
 * callers read directly. initConstantInfo fills the package, version, screen and memory fields
 * from a Context. initWindowSizeInfo later records the measured container height and saves it
 * under "screen.h", so getContainerHeight can use the saved value while the field is still 0.
 * isTopActivity needs packageName from initConstantInfo and returns false until it is set. Traffic
 * counters are read fresh on every call.
 */
package com.ixnezo.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.TrafficStats;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.galmevo.airplug.R;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 手机硬件信息
 * <ol>
 * <li>使用前必须调用{@link #initConstantInfo(Context)}，之后的函数可以重复调用
 * <li>通过{@link #netState}字段获取网络状态
 * </ol>
 *
 */
public class SystemInfo {
	/**
	 * Build and process values are fixed for the process, so they are read once when the instance
	 * is created.
	 */
	public final String manufacturer = Build.MANUFACTURER; // 手机制造商
	public final String product = Build.PRODUCT; // 产品的名字
	public final String hardware = Build.HARDWARE; // 硬件版本
	public final String software = Build.DISPLAY; // 操作系统软件版本
	public final int android_sdk = android.os.Build.VERSION.SDK_INT; // ANDROID系统SDK版本
	public final String os = android.os.Build.VERSION.RELEASE;
	public final int process_uid = android.os.Process.myUid(); // 当前进程UID
	public String versionName; // 版本名字
	public String versionCode; // 版本号
	public String packageName;// 包名
	public float density; // 显示屏像素密度
	public int widthPx; // dislay的宽
	public int heightPx; // dislay的高
	public int containerHeight; // 显示区域的高
	public boolean isCallPhone; // 是否是手机
	/**
	 * Both memory values stay 0 if the reflective read in initConstantInfo fails.
	 */
	public long totalMem; // 物理内存大小(MB)
	public long appAllowMem; // 当前应用程序可用最大内存(MB)
	public String wifiSSID; // wifi名称
	public int screen_state;
	public final static int SCREEN_ON = 1;
	public final static int SCREEN_OFF = 2;
	public final static int SCREEN_DISABLE = 3;

	public int actionBarHeight; // 标题栏高度
	public int tabBarHeight; // tabbar 节目底部tab的高度
	private static final String SF_SCREEN_HEIGHT = "screen.h";

	public static final int NET_STATE_DISABLED = -1;
	public static final int NET_STATE_WOKE_WIFI = 1;
	public static final int NET_STATE_WOKE_2G = 2;
	public static final int NET_STATE_WOKE_3G = 3;
	public static final int NET_STATE_WOKE_4G = 4;

	/**
	 * Not synchronized, so concurrent first calls to getInstance could create two instances.
	 */
	private static SystemInfo instance_ = null;
	public int netState;

	public static final String TAG = "SystemInfo";

	/**
	 * 获取系统信息单例
	 *
	 * @return 系统信息单例
	 */
	public static SystemInfo getInstance() {
		if (instance_ == null) {
			instance_ = new SystemInfo();
		}
		return instance_;
	}

	private SystemInfo() {
	}

	// 获取流量
	private long getTrafficStats(Context context, boolean getRx) {
		// Looks up this app's uid and reads its byte counters from TrafficStats; getRx picks
		// received over sent.
		PackageManager pm = context.getPackageManager();
		// PackageManager获得应用程序管理类
		int uid = 0;
		try {
			uid = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES).applicationInfo.uid;
		} catch (NameNotFoundException e) {
			// If the lookup fails, uid stays 0 and the counters for uid 0 are returned instead.
			e.printStackTrace();
		}
		long downCost = TrafficStats.getUidRxBytes(uid);
		long upCost = TrafficStats.getUidTxBytes(uid);
		if (getRx) {
			return downCost;
		}
		return upCost;
	}

	private void initComfirBarHeight(Context context) {
		// Dimensions are loaded only once; a nonzero actionBarHeight means both bar heights are
		// already set.
		if (actionBarHeight == 0) {
			actionBarHeight = context.getResources().getDimensionPixelSize(
					R.dimen.custom_title_size);
			tabBarHeight = context.getResources().getDimensionPixelSize(
					R.dimen.custom_tab_size);
		}
	}

	/**
	 * 判断是否是可通话的手机设备
	 */
	private boolean isCallPhoneDevice(Context context) {
		// 取得电话管理对象
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Devices reporting no phone radio count as not call-capable; every other phone type
		// counts as a phone.
		if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			isCallPhone = false; // 电脑平板
		} else {
			isCallPhone = true; // 手机
		}
		return isCallPhone;
	}

	// 获取网络状态
	private String netWorkStatToString() {
		String ret;
		// Any value other than the four WOKE constants, including NET_STATE_DISABLED, shows as no
		// network.
		switch (netState) {
			case NET_STATE_WOKE_WIFI:
				ret = "Wi-Fi";
				break;
			case NET_STATE_WOKE_2G:
				ret = "2G";
				break;
			case NET_STATE_WOKE_3G:
				ret = "3G";
				break;
			case NET_STATE_WOKE_4G:
				ret = "4G";
				break;
			default:
				ret = "无网络";
		}
		return ret;
	}

	public void dumpSystemInfo() {
		System.out.println("手机型号：" + hardware);
		System.out.println("手机操作系统:" + software + "   安卓系统版本:" + android_sdk);
		System.out.println("屏幕像素:" + widthPx + "x" + heightPx + " px:dip=" + density);
		System.out.println("手机内存:" + totalMem + "MB");
		System.out.println("网络状态：" + netWorkStatToString());
		System.out.println("包名:" + packageName);
		System.out.println("App版本:" + versionCode);
		System.out.println("APP最大可使用内存:" + appAllowMem + "MB");
		System.out.println("进程ID:" + process_uid);
	}

	/**
	 * 只获取当前应用程序的接收的流量大小
	 */
	public long getAppRx(Context context) {
		return getTrafficStats(context, true);
	}

	/**
	 * 只获取当前应用程序的发送的流量大小
	 */
	public long getAppTx(Context context) {
		return getTrafficStats(context, false);
	}

	public int getContainerHeight() {
		// A field still at 0 means no measurement has run in this process, so the value saved by
		// an earlier run is returned, with 0 if none was saved.
		if (containerHeight == 0) {
			return LocalInfoStoreUtils.getInstance().restoreInt(SF_SCREEN_HEIGHT, 0);
		} else {
			return containerHeight;
		}
	}

	@NonNull
	public String getVersionName() {
		// Returns "" if initConstantInfo never read package info; a missing name from the package
		// manager is stored as "0" instead.
		return versionName == null ? "" : versionName;
	}

	/**
	 * 获取手机中版本名字 版本号，包名 ,屏幕大小
	 */
	public void initConstantInfo(Context context) {
		isCallPhoneDevice(context);
		this.packageName = context.getPackageName();
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 1);
			if (pi != null) {
				this.versionName = null == pi.versionName ? "0" : pi.versionName;
				this.versionCode = "" + pi.versionCode;
			}
		} catch (NameNotFoundException e) {
			Log.e("an error package info", e.getMessage());
		}

		// 获取显示屏属性
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		widthPx = dm.widthPixels;
		heightPx = dm.heightPixels;

		// 获取内存信息
		ActivityManager AM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo memoryInfo = new MemoryInfo();
		AM.getMemoryInfo(memoryInfo);
		try {
			// Both fields are read through reflection, and any failure is swallowed, leaving
			// totalMem and appAllowMem at 0.
			Field total_field = Class.forName("android.app.ActivityManager$MemoryInfo").getField("totalMem");
			Field Allow_field = Class.forName("android.app.ActivityManager$MemoryInfo").getField("foregroundAppThreshold");

			if (total_field != null) {
				Object ob = total_field.get(memoryInfo);
				// Shifting right by 20 turns bytes into MB, e.g. 3221225472 >> 20 = 3072.
				if (ob != null) totalMem = ((long) ob) >> 20;
			}
			if (Allow_field != null) {
				Object ob = Allow_field.get(memoryInfo);
				if (ob != null) appAllowMem = ((long) ob) >> 20;
			}
		} catch (Exception ignored) {

		}
	}

	/**
	 * 测量高度与屏幕高度不同时，更新containerHeight并保存
	 */
	public void initWindowSizeInfo(final ViewGroup container) {
		// Bar heights must be loaded before the tab-bar adjustment below.
		initComfirBarHeight(container.getContext());

		final int h = container.getMeasuredHeight();
		// Nothing is updated when the measured height equals the full display height. Example:
		// h=1700, heightPx=1920, list in tab page, tabBarHeight=150 gives newH=1850, which is
		// saved if it differs from containerHeight.
		if (h != heightPx) {
			int newH = h;
			if (Config.getInstance(container.getContext()).isWujiaListInTabPage()) {
				// 列表在tab页中，则高度需要加上tabbar
				newH += tabBarHeight;
			}
			// Skips the write to storage when the height is unchanged.
			if (newH != containerHeight) {
				containerHeight = newH;
				LocalInfoStoreUtils.getInstance().storeInt(SF_SCREEN_HEIGHT, newH);
			}
			Log.d(TAG, "containerHeight=" + newH);
		}

	}

	/**
	 * 判读当前应用程序是否运行在前台
	 *
	 * @param context context
	 * @return <strong>true</strong>在前台 <strong>false</strong>没在前台
	 */
	public boolean isTopActivity(Context context) {
		// 要先调initConstantInfo()赋值packageName
		if (packageName == null) {
			Log.e(TAG, "you must call initConstantInfo() first");
			return false;
		}

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Asks for only the top running task and compares its top activity's package with ours.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

		if (runningTaskInfos != null && runningTaskInfos.size() > 0)
			return (packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName()));
		else
			return false;
	}

	/**
	 * 返回当wifi网络是否连接上
	 * @return <strong>true</strong>wifi已连接 <strong>false</strong>wifi未连接
	 */
	public boolean isWifiConnected(){
		// True only when netState holds the Wi-Fi constant; netState is read as it stands.
		return netState == NET_STATE_WOKE_WIFI;
	}


}
