/*
 * Reports the current cell tower id to the native library every 3 seconds once started. A Timer
 * posts an empty message every TIME ms to a static Handler. The Handler reads the GSM cell id or
 * CDMA base station id and passes it to CLib.ClLbsMarkBase. startCellIfNecessary waits 20 seconds
 * and then starts tracking only if UserManager reports a smart device. All state is static, so the
 * context, timer and handler are shared by every caller.
 */
package com.ixnezo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UserManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class CellIdInfoService implements Serializable {
	private static final long serialVersionUID = 5481154371450408380L;

	/**
	 * Set by startCellIfNecessary and startCellTrackService; getCellInfo needs it to be set before
	 * it runs.
	 */
	private static Context context;

	// 获取基站信息每3秒获取一次
	private static final int TIME = 3000;
	private static Timer mTimer = null;
	private static int netWorkType = 0;

	private static final SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	private static final int MAX_BASE_CNT = 8;
	/**
	 * Created without a Looper argument, so it is tied to the Looper of the thread that loads this
	 * class, and the cell lookup runs there. Messages are sent from the Timer thread.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only slot 0 is filled, and the count passed is 1; the other slots stay 0.
			int[] lbs = new int[MAX_BASE_CNT];

			int cellId = getCellInfo();
			// Ids of 0 or below mean no usable location and are not reported.
			if (cellId > 0) {
				lbs[0] = cellId;
				CLib.ClLbsMarkBase(1, lbs);
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Returns the GSM cid or the CDMA base station id, or 0 when there is no TelephonyManager, no
	 * location, or another kind of location.
	 */
	public static int getCellInfo() {
		int cellId = 0;
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (manager != null) {
			CellLocation cellLocation = manager.getCellLocation();
			if(cellLocation!=null){
        		if(cellLocation instanceof GsmCellLocation){
        			GsmCellLocation gsmCellLocation=(GsmCellLocation)cellLocation;
					return gsmCellLocation.getCid();
        		}else if(cellLocation instanceof CdmaCellLocation){
        			CdmaCellLocation cdmaCellLocation=(CdmaCellLocation)cellLocation;
        			return cdmaCellLocation.getBaseStationId();
        		}
        	}

		}

		return cellId;
	}

	public static String getCurrentDateStr() {
		Date mDate = new Date();
		String str = df.format(mDate);

		return str;
	}

	public static String getFileName() {
		// Index 2 skips getStackTrace and this method, leaving the frame of the caller.
		return Thread.currentThread().getStackTrace()[2].getFileName();
	}

	public static int getLineNumber() {
		return Thread.currentThread().getStackTrace()[2].getLineNumber();
	}

	public static void startCellIfNecessary(Context cxt,final boolean isPhoneUser) {
		CellIdInfoService.context = cxt.getApplicationContext();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The 20-second delay runs before this check, so the device list is read only
				// after that delay.
				if (UserManager.sharedUserManager().hasSmartDev(isPhoneUser)) {
					startCellTrackService(context);
				}

			}
		}, 20000);
	}

	public static void startCellTrackService(Context cxt) {
		CellIdInfoService.context = cxt.getApplicationContext();

		// Calling this again while a timer exists only updates the context and does not start a
		// second schedule.
		if (mTimer == null) {
			mTimer = new Timer();
			timerTask();

		}
	}

	public static void stopCellTrackService() {
		if (mTimer != null) {
			mTimer.cancel();
			// Setting it to null lets a later start create a new Timer, which a cancelled one
			// cannot reuse.
			mTimer = null;
		}

	}

	/**
	 * Needs mTimer to be non-null; it runs once at once and then every TIME ms.
	 */
	public static void timerTask() {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(0);
				}
			}

		}, 0, TIME);
	}

}
