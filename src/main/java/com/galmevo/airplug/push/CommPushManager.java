/*
 * Routes notification broadcasts to the matching page and decides which push implementation
 * handles alarm events. One shared manager holds a single Push, starting as a LocalPush; setPush
 * swaps it for another. registerReceiver must run before any notification broadcast can be
 * handled. releaseAll unregisters the receiver, releases the push and clears the shared instance.
 */
package com.galmevo.airplug.push;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

public class CommPushManager {

	private Push push;

	/**
	 * Created lazily by getInstance and reset by releaseAll, so the next getInstance builds a new
	 * manager with a fresh LocalPush.
	 */
	public static CommPushManager instance = null;

	public CommPushManager(Context context) {
		this.push = new LocalPush(context);
	}

	public static CommPushManager getInstance(Context context) {
		if (instance == null) {
			instance = new CommPushManager(context);
		}

		return instance;
	}

	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && context != null) {
				// A missing serial number reads as 0, which showNotiClickedPage treats as having
				// no target device.
				long sn = intent.getLongExtra("com.galmevo.airplug.push.Push.sn", 0);
				String action = intent.getAction();

				if ("com.galmevo.airplug.push.Push.remote".equals(action)) {
					int msgType = intent.getIntExtra("com.galmevo.airplug.push.Push.type", 0);
					// Only message type 1 opens a page; any other remote type is just logged.
					if (1 == msgType) {
						Bundle bundle = intent
								.getBundleExtra("com.galmevo.airplug.push.Push.bundle");
						showNotiClickedPage(context, bundle, sn);

					} else {
						String extra = intent.getStringExtra("com.galmevo.airplug.push.Push.extra");
						Log.Activity.d("msgType = " + msgType + ", extra = "
								+ extra);
					}
				} else if ("com.galmevo.airplug.push.Push.local".equals(action)) {
					Bundle bundle = intent.getBundleExtra("com.galmevo.airplug.push.Push.bundle");
					showNotiClickedPage(context, bundle, sn);

					// Local and delete actions clear the notification count kept for this serial
					// number, but only when the installed push is a LocalPush.
					if (push != null && push instanceof LocalPush) {
						((LocalPush) push).clearNotiCount(sn);
					}
				} else if ("com.galmevo.airplug.push.Push.delete".equals(action)) {
					if (push != null && push instanceof LocalPush) {
						((LocalPush) push).clearNotiCount(sn);
					}
				}
			}

		}
	};

	private void showNotiClickedPage(Context context, Bundle bundle, long sn) {
		// With a bundle and a nonzero serial number, opens the history page for the device's type;
		// missing dev_type or ext_type keys read as 0. Otherwise the app is only brought up
		// through the splash page when it is in the background.
		if (bundle != null && 0 != sn) {
			if (Config.getInstance().is_support_linkage) {
				LinkageManager.getInstance().switchToDevCommunity(sn);
			}
			int dev_type = bundle.getInt("dev_type", 0);
			int ext_type = bundle.getInt("ext_type", 0);
			Class toCls = ShareData.getDevTypeCallback().getHistoryActivity(
					dev_type, ext_type);
			if (toCls != null) {
				// NEW_TASK lets the page start from the receiver's non-Activity context; CLEAR_TOP
				// drops activities above an existing instance of that page.
				UIHelper.showPage(context, toCls, bundle,
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				Log.Activity.e("toCls is null ! dev_type = " + dev_type
						+ ", ext_type = " + ext_type);
			}

		} else {

			if (!ActivityManagement.isAppOnForeground(context)) {
				UIHelper.showSplashPage(context);
			}
		}
	}

	public void filterApnsEvent(int eventType, int eventId,
			@NonNull DevInfo devInfo) {
		// APNS filtering is skipped while a LocalPush is installed.
		if (push != null && !(push instanceof LocalPush)) {
			push.filterApnsEvent(eventType, eventId, devInfo);
		}
	}

	public void fitlerPushEvent(int eventType, int dev_type) {
		// Non-alarm events are ignored. Otherwise an installed LocalPush handles the event. If
		// not, a one-off LocalPush does, when the device isn't registered with the current push or
		// the event is SAE_SMART_HOME_ON.
		if (CLib.isAlarmEvent(eventType)) {
			if (push != null && push instanceof LocalPush) {
				((LocalPush) push).fitlerPushEvent(eventType, dev_type);
			} else if (needLocalPush(dev_type)
					|| CLib.SAE_SMART_HOME_ON == eventType) {
				new LocalPush(CLibApplication.getAppContext()).fitlerPushEvent(
						eventType, dev_type);
			}
		}
	}

	public Push getPush() {
		return push;
	}

	@SuppressLint("DefaultLocale")
	public void initPush(Context context) {

		String deviceType = android.os.Build.MODEL;
		// Models whose name starts with "mi", in any case, keep their current push; all others
		// switch to a new LocalPush.
		if (deviceType != null && deviceType.toLowerCase().startsWith("mi")) {
			// MI devices keep the current push
		} else {
			setPush(context, new LocalPush(context));
		}
	}

	public boolean needLocalPush(int dev_type) {
		// Returns true when no push is installed, the device can't be found, or the current push
		// hasn't registered its serial number.
		boolean isLocal = true;
		if (push != null) {
			Config conf = Config.getInstance(CLibApplication.getAppContext());
			DevInfo dev = MyUtils.getDevByUnkownTypeHandle(dev_type,
					conf.getAirPlugIsPhoneUser());
			if (dev != null && push.isReged(dev.sn)) {
				isLocal = false;
			}
		}

		return isLocal;
	}

	public void registerReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galmevo.airplug.push.Push.remote");
		filter.addAction("com.galmevo.airplug.push.Push.local");
		filter.addAction("com.galmevo.airplug.push.Push.delete");
		// From API 33 a runtime receiver must declare whether it is exported; NOT_EXPORTED keeps
		// other apps from reaching it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mBroadcastReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(mBroadcastReceiver, filter);
		}
	}

	/**
	 * unregisterReceiver throws if the receiver was never registered, so this must follow
	 * registerReceiver.
	 */
	public void releaseAll(Context context) {
		unregisterReceiver(context);
		if (push != null) {
			push.releaseAll(context);
		}
		instance = null;
	}

	/**
	 * Does nothing while no push is installed. Otherwise the old push unregisters and drops its
	 * statuses before the new one registers.
	 */
	public void setPush(Context context, Push newPush) {
		if (push != null) {
			if (push != null) {
				push.unregister(context);
				push.unregAllStatus(context);
			}
			push = newPush;
			push.register(context);
		}
	}

	public void unregisterReceiver(Context context) {
		context.unregisterReceiver(mBroadcastReceiver);
	}
}
