/*
 * Receives system broadcasts to track the device's network type and screen state in the shared
 * SystemInfo singleton. On a connectivity change it classifies the active network as disabled,
 * Wi-Fi, 2G, 3G or 4G and stores it. If a Handler is registered, it also posts the new state as a
 * message. The registered Handler is set and cleared through setCallback and resetCallback; while
 * none is registered, state is still updated but no messages are sent.
 */
package com.galmevo.airplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ixnezo.utils.SystemInfo;

public class SystemInfoBroadcast extends BroadcastReceiver {

	private static String TAG = "SystemInfoBroadcast";
	public final static String NETWORK_STATE_KEY = "net_state";
	/**
	 * Message "what" value that receivers of the posted message use to recognise a network-state
	 * update; the state itself is in the data Bundle under NETWORK_STATE_KEY.
	 */
	public final static int NETWORK_STATE_HANDLE_MSG = 65537;

	/**
	 * SSID last reported to the Handler. It is cleared whenever the active network is mobile,
	 * which forces a fresh report on the next Wi-Fi broadcast.
	 */
	private String old_ssid;
	private Handler callbackHandler;

	/**
	 * Posts one message carrying the state to the registered Handler; callers check the Handler
	 * for null before calling, since this method dereferences it directly.
	 */
	private void sendStateMsgToHandler(int state) {
		Bundle b = new Bundle();
		b.putInt(NETWORK_STATE_KEY, state);
		Message msg = callbackHandler.obtainMessage();
		msg.what = NETWORK_STATE_HANDLE_MSG;
		msg.setData(b);
		callbackHandler.sendMessage(msg);
	}

	/**
	 * Starts at NET_STATE_DISABLED, which is returned unchanged when there is no active network or
	 * when the active network is neither Wi-Fi nor mobile.
	 */
	public int getCurrentNetType(Context context) {
		int net = SystemInfo.NET_STATE_DISABLED;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			SystemInfo sysinfo = SystemInfo.getInstance();
			// The SSID is cleared for every active network and refilled only for Wi-Fi. When there
			// is no active network at all, the previous SSID is left in place.
			sysinfo.wifiSSID = null;
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				net = SystemInfo.NET_STATE_WOKE_WIFI;
				sysinfo.wifiSSID = activeNetInfo.getExtraInfo();
			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				old_ssid = null;
				int subtype = activeNetInfo.getSubtype();
				// Mobile subtypes are grouped into generations. Unknown and any subtype not listed
				// below fall back to 2G, so every mobile network gets one of the three mobile
				// states.
				if (subtype == TelephonyManager.NETWORK_TYPE_HSDPA
						|| subtype == TelephonyManager.NETWORK_TYPE_GPRS
						|| subtype == TelephonyManager.NETWORK_TYPE_1xRTT
						|| subtype == TelephonyManager.NETWORK_TYPE_HSUPA
						|| subtype == TelephonyManager.NETWORK_TYPE_EDGE
						|| subtype == TelephonyManager.NETWORK_TYPE_HSPA
						|| subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN
						|| subtype == TelephonyManager.NETWORK_TYPE_GSM) {
					net = SystemInfo.NET_STATE_WOKE_2G;
				} else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS
						|| subtype == TelephonyManager.NETWORK_TYPE_CDMA
						|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
						|| subtype == TelephonyManager.NETWORK_TYPE_HSPAP
						|| subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
					net = SystemInfo.NET_STATE_WOKE_3G;
				} else if (subtype == TelephonyManager.NETWORK_TYPE_LTE
						|| subtype == TelephonyManager.NETWORK_TYPE_EHRPD) {
					net = SystemInfo.NET_STATE_WOKE_4G;
				} else {
					net = SystemInfo.NET_STATE_WOKE_2G;
				}

			}

		}

		return net;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		SystemInfo sysinfo = SystemInfo.getInstance();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

			int net = getCurrentNetType(context);
			boolean bChanged = false;
			if (sysinfo.netState != net) {
				bChanged = true;
			} else {
				bChanged = false;
			}
			sysinfo.netState = net;
			if (callbackHandler != null) {

				// The type is still Wi-Fi, but the SSID may have changed. When the SSID is new or
				// either side is null, the Handler first gets DISABLED and then Wi-Fi. For
				// example, moving from network A to network B posts DISABLED followed by Wi-Fi.
				if (bChanged == false && net == SystemInfo.NET_STATE_WOKE_WIFI) {
					if (sysinfo.wifiSSID == null || old_ssid == null
							|| !sysinfo.wifiSSID.equals(old_ssid)) {
						sendStateMsgToHandler(SystemInfo.NET_STATE_DISABLED); 
						old_ssid = sysinfo.wifiSSID;
						bChanged = true;
					}
				}
				if (bChanged) {
					sendStateMsgToHandler(net);
				}
			}

		}
		// Screen broadcasts are recorded as codes: 1 when the screen turns on, 2 when it turns
		// off, and 3 when the user unlocks.
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			sysinfo.screen_state = 1;
			// screen is on
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			// screen is off
			sysinfo.screen_state = 2;
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			sysinfo.screen_state = 3;
		}

	}

	public void resetCallback() {
		callbackHandler = null;
	}

	public void setCallback(Handler handler) {
		callbackHandler = handler;
	}
}
