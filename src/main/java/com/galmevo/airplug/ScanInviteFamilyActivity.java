/*
 * Shows a QR code that lets family members join the device named by the intent's handle, plus a
 * count of people already invited. onCreate resolves the device through refreshData, shows its
 * icon and name, and requests a share code. When the library reports SAE_SHARE_CODE_GET, refreshQr
 * encodes the code into a bitmap on a worker thread and hands it to mHandler for display. While
 * the screen is resumed, a one-second timer re-requests the share list every fifth tick, and each
 * UE_INFO_MODIFY event updates the count. View changes caused by the worker thread and the
 * countdown timer go through mHandler messages.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ShareRecord;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.Zxing.encoding.EncodeHandler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/** 扫码邀请家人页面 */
public class ScanInviteFamilyActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Message codes handled by mHandler: show the encoded QR, re-enable the refresh button, and
	 * update its countdown text.
	 */
	private static final int MSG_SHOW_QR = 1;
	private static final int MSG_ENABLE_REFRESH = 2;
	private static final int MSG_UPDATE_TIME = 3;
	private static final int REFRESH_GAP = 5; // 每5秒非用户操作自动刷新已邀请人数
	
	private ImageView mIvDevIcon;
	private TextView mTvDevName;
	private TextView mTvInvited;
	private ImageView mIvQrCode;
	private TextView mTvRefreshQr;
	private ImageView mIvMore;
	private LinearLayout mLlInvited;
	private ProgressBar mPbLoading;
	private TextView mTvTip;
	
	private int mHandle;
	private DevInfo mDev;
	private AirPlug mPlug;
	private Bitmap mIcon;
	private Bitmap mScanImg;
	private Timer mQrTimer;
	private Timer mInvitedTimer;
	/**
	 * Seconds left before the refresh button works again; set to REFRESH_GAP on click and
	 * decremented by mQrTimer.
	 */
	private int mTimeCount;
	
	private int mInviteCount = 0; // 已邀请人数
	private int mInvitedRefreshCount = REFRESH_GAP; // 已邀请人数刷新计数
	
	/**
	 * Built during activity construction on the main thread, so messages sent from timer and
	 * worker threads are handled there, where views may be changed.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_QR:
				if (mScanImg != null) {
					mIvQrCode.setImageBitmap(mScanImg);
				}
				break;
			case MSG_UPDATE_TIME:
				String fmt = getString(R.string.scan_invite_disable_refresh_tip);
				mTvRefreshQr.setText(String.format(fmt, msg.arg1));
				break;
			case MSG_ENABLE_REFRESH:
				mTvRefreshQr.setText(R.string.scan_invite_refresh);
				mTvRefreshQr.setEnabled(true);
				// Cancelling ends the countdown, and nulling the field lets the next refresh click
				// create a new timer.
				if (mQrTimer != null) {
					mQrTimer.cancel();
					mQrTimer = null;
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_invite_family);
		initView();
		initData();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
		requestInvited(); // 获取已邀请人员信息(包括已邀请人数)
		// 每5秒非用户操作自动刷新已邀请人数
		if (mInvitedTimer == null) {
			mInvitedTimer = new Timer();
			// First tick after 1 s, then every second; the counter goes 5, 4, 3, 2, 1, 0, so the
			// list is re-requested every fifth second, on the timer thread. The counter is not
			// reset on pause, so after resume the countdown continues from its last value.
			mInvitedTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					mInvitedRefreshCount--;
					if (mInvitedRefreshCount == 0) {
						mInvitedRefreshCount = REFRESH_GAP;
						requestInvited();
					}
				}
			}, 1000, 1000);
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Both timers stop while the screen is hidden; onResume recreates only the invited-count
        // timer.
        if (mInvitedTimer != null) {
        	mInvitedTimer.cancel();
        	mInvitedTimer = null;
        }
        if (mQrTimer != null) {
			mQrTimer.cancel();
			mQrTimer = null;
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps are kept across pause and freed only here.
		if (mIcon != null) {
			mIcon.recycle();
			mIcon = null;
		}
		if (mScanImg != null) {
			mScanImg.recycle();
			mScanImg = null;
		}
	}
	
	private void initView() {
		setTitle(getString(R.string.scan_invite_title_invite));
		mIvDevIcon = (ImageView) findViewById(R.id.iv_invite_family_dev_icon);
		mTvDevName = (TextView) findViewById(R.id.tv_invite_family_dev_name);
		mTvInvited = (TextView) findViewById(R.id.tv_invite_family_count);
		mIvQrCode = (ImageView) findViewById(R.id.iv_invite_family_qr_code);
		mTvRefreshQr = (TextView) findViewById(R.id.tv_invite_family_invalide);
		mIvMore = (ImageView) findViewById(R.id.iv_invite_family_more);
		mLlInvited = (LinearLayout) findViewById(R.id.ll_invite_family_invited);
		mPbLoading = (ProgressBar) findViewById(R.id.pb_invite_family_loading);
		mTvTip = (TextView) findViewById(R.id.tv_invite_family_tip);
		mIvQrCode.setVisibility(View.INVISIBLE);
		mTvTip.setVisibility(View.INVISIBLE);
		mTvRefreshQr.setVisibility(View.INVISIBLE);
		mLlInvited.setOnClickListener(this);
		mTvRefreshQr.setOnClickListener(this);
		mIvMore.setColorFilter(this.getResources().getColor(R.color.foreground));
	}
	
	private void initData() {
		// Falls back to the field's current value, 0 on first creation.
		mHandle = getIntent().getIntExtra("handle", mHandle);
		refreshData();
		if (mDev != null) {
			int id = ShareData.getDevTypeCallback().getDevIcon(mDev);
			if (id != 0) {
				mIvDevIcon.setImageResource(id);
			} else {
				mIvDevIcon.setImageResource(R.drawable.device_unknown);
			}
			WuDev dev = ShareData.getDevTypeCallback()
					.getDevTypeClass(mDev);
			// If no type class matches, the name stays null and the name text is cleared.
			SpannableStringBuilder name = null;
			if (dev != null) {
				name = dev.getDevListItemTitle(getBaseContext(), mDev,
						UserManager.sharedUserManager().findUserByHandle(mHandle));
			}
			mTvDevName.setText(name);
		}
		reqeustQr(); // 请求二维码图片内容
	}
	
	private void refreshData() {
		// Phone users look the device up by handle; otherwise the handle names a user whose master
		// device is used. If nothing is found, mDev and mPlug keep their earlier values.
		if (isPhoneUser) {
			mDev = CLib.DevLookup(mHandle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(mHandle);
			if (user != null) {
				mDev = user.getMasterDeviceInfo();
			}
		}
		if (mDev != null) {
			mPlug = mDev.airPlug;
		}
	}
	
	private void refreshInvited() {
		if (mPlug != null) {
			mInviteCount = mPlug.share_info.record_num;
		}
		if (mInviteCount > 0) {// 仅在有被邀请人的情况下显示已邀请人数数据
			String fmt = getResources().getString(R.string.scan_invite_count_formatter);
			// Shows record_num minus one: 3 records display 2; with 0 records the text is left as
			// it was.
			mTvInvited.setText(String.format(fmt, mInviteCount - 1));
		}
	}
	
	private void refreshQr() {
		if (mPlug != null) {
			mInviteCount = mPlug.share_info.record_num;
			// The bitmap is built off the main thread and delivered through MSG_SHOW_QR, while the
			// visibility changes below run at once, so the spinner hides before the image arrives.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if (mIcon == null) {
						mIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					}
					mScanImg = EncodeHandler.encode(mPlug.requested_share_code,
							mIcon, false);
					mHandler.sendEmptyMessage(MSG_SHOW_QR);
				}
			}).start();
			Log.Activity.d("share code:"+mPlug.requested_share_code);
			mIvQrCode.setVisibility(View.VISIBLE);
			mTvTip.setVisibility(View.VISIBLE);
			mTvRefreshQr.setVisibility(View.VISIBLE);
			mPbLoading.setVisibility(View.GONE);
		}
	}
	
	private void reqeustQr() {
		// The reply comes back later as SAE_SHARE_CODE_GET in CallbackHandler.
		CLib.ClReqShareCode(mHandle);
	}
	
	private void requestInvited() {
		// The reply comes back later as UE_INFO_MODIFY in CallbackHandler.
		CLib.ClRefreshShareList(mHandle);
	}

	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		case CLib.UE_INFO_MODIFY:
			refreshData();
			refreshInvited();
			break;
		case CLib.SAE_SHARE_CODE_GET:
			refreshData();
			refreshQr();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mLlInvited) {// 点击跳转到已邀请列表页面
			// With one record or none there is nothing to open, matching the displayed count of
			// record_num minus one.
			if (mInviteCount <= 1) {
				return;
			}
			// Records with phone_index 0 are left out of the list passed to the next screen.
			ArrayList<ShareRecord> datas = new ArrayList<ShareRecord>();
			for (ShareRecord record : mPlug.share_info.records) {
				if (record.phone_index == 0) {
					continue;
				}
				datas.add(record);
			}
			Intent i = new Intent(this, ScanInviteListActivity.class);
			i.putExtra("handle", mHandle);
			i.putExtra("ShareRecords", datas);
			startActivity(i);
		} else if (v == mTvRefreshQr) {// 点击刷新二维码
			// The view is cleared before recycling so it never draws a recycled bitmap.
			if (mScanImg != null) {
				mIvQrCode.setImageDrawable(null);
				mScanImg.recycle();
				mScanImg = null;
			}
			reqeustQr();
			mTvRefreshQr.setEnabled(false);
			mTimeCount = REFRESH_GAP;
			// 该刷新按钮文本显示5秒倒计时
			if (mQrTimer == null) {
				mQrTimer = new Timer();
				// Delay 0: the first tick at once sets 4 and shows it, ticks at 1, 2 and 3 s show
				// 3, 2, 1, and the tick at 4 s reaches 0 and posts MSG_ENABLE_REFRESH, which
				// re-enables the button and cancels this timer.
				mQrTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mTimeCount--;
						if (mTimeCount == 0) {
							mHandler.sendEmptyMessage(MSG_ENABLE_REFRESH);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_UPDATE_TIME;
							msg.arg1 = mTimeCount;
							mHandler.sendMessage(msg);
						}
					}
				}, 0, 1000);
			}
			
		}
	}
}
