/*
 * Shows a QR code for joining a linkage community, encoded from the share code that LinkageManager
 * holds for a community handle. On create it reads from the intent which handle to use, draws any
 * code already held, asks the manager for a fresh one and starts a 30-second timeout that closes
 * the screen. Library events in CallbackHandler re-encode the code and post messages to mHandler,
 * which updates the views. Once a code is shown, a one-second timer counts down ten minutes and
 * then enables a refresh link; tapping it recycles the image and repeats the request.
 */
package com.galmevo.linkage.groupShare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Zxing.encoding.EncodeHandler;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import com.ixnezo.clib.CLib;

public class LinkageShareGroupActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Timeout for a share request, counted as one-second timer ticks by startRequstQrTimer.
	 */
	private static final int REQUSTQR_TIME_OUT = 30;
	private static final int MSG_SHOW_QR = 1;
	private static final int MSG_ENABLE_REFRESH = 2;
	private static final int MSG_UPDATE_TIME = 3;
	private static final int MSG_REQUSTQR_TIMEOUT = 4;
	private static final int MSG_SHOW_QR_MOD = 5;
	/**
	 * Ten-minute QR lifetime in one-second ticks; it matches the 600000 ms expiry shown in
	 * MSG_SHOW_QR.
	 */
	private static final int REFRESH_GAP = 600;

	/**
	 * Handle of the current community, read once in initData; it is used unless the intent
	 * supplied a nonzero member-list handle.
	 */
	private int mHandle;
	private ImageView mIvQrCode;
	private ImageView mIvQrCodeBorder;
	private ProgressBar mPbLoading;
	private TextView mTvRefreshQr;
	private Bitmap mIcon;

	private TextView txt_qrshare_desp;
	private TextView tv_linkshare_tip;
	private TextView tv_linkshare_time;
	private Button btn_cancel;
	private TextView tv_linkshare_time_desp;

	private int mRequstCount;
	private int mTimeCount;
	private int mInvitedRefreshCount = REFRESH_GAP;
	private Timer mQrRestTimer;
	private Timer mQrTimer;
	private Timer mInvitedTimer;
	/**
	 * Encoded QR bitmap, owned here: it is recycled in onDestroy and in refreshQrImg, and replaced
	 * in refreshQr.
	 */
	private Bitmap mScanImg;
	private DecimalFormat nf = new DecimalFormat("00");
	private DevInfo mDev;
	private Bundle mExtras;
	LinkageManager linkageManager;
	// 记录是否是从成员查看
	private boolean mFromMemberList = false;
	/**
	 * A handle of 0 counts as "not supplied", so refreshQr and reqeustQr fall back to mHandle.
	 */
	private int mMemberListHandle = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mScanImg != null) {
			// 清理图像
			mScanImg.recycle();// 回收图片所占的内存
			mScanImg = null;
		}

		if (mQrTimer != null) {
			mQrTimer.cancel();
			mQrTimer = null;
		}

		QrRestTimerCancel();
	}

	private void QrRestTimerCancel() {
		if (mQrRestTimer != null) {
			mQrRestTimer.cancel();
			mQrRestTimer = null;
		}
	}

	/**
	 * Replaces every literal 'A' and 'B' character, including any inside ordinary words, so the
	 * template must use them only as placeholders; e.g. "A@B" with "Dad" and "Home" gives
	 * "Dad@Home". A null argument is appended as "null".
	 */
	private static String fillTip(String tpl, String a, String b) {
		StringBuilder sb = new StringBuilder();
		for (char c : tpl.toCharArray()) {
			if (c == 'A') {
				sb.append(a);
			} else if (c == 'B') {
				sb.append(b);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Expiry time in epoch milliseconds, set when a full QR is shown.
	 */
	private long qrCodeShowTime = 0;

	/**
	 * Created with no Looper argument, so it runs on the thread that built the activity; the timer
	 * threads only post to it.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_QR:
				mPbLoading.setVisibility(View.GONE);

				if (mScanImg != null) {
					mIvQrCode.setImageBitmap(mScanImg);
					// A shown code ends the request timeout and restarts the ten-minute countdown.
					// Only this case cancels the timeout, and only when a bitmap exists.
					QrRestTimerCancel();
					startQrTimer();
				}

				if (LinkageCommunityUtils.getMyMemberInfo() != null
						&& LinkageCommunityUtils.getCurrentCommunity() != null) {

					// The "A" and "B" placeholders in the string resource are replaced with the
					// member's desc and the community name in a single literal pass.
					String strTip = fillTip(getString(R.string.linage_qrshare_qrdesp),
							LinkageCommunityUtils.getMyMemberInfo().desc,
							LinkageCommunityUtils.getCurrentCommunity().name);
					tv_linkshare_tip.setText(strTip);
				}
				mIvQrCode.setVisibility(View.VISIBLE);
				mIvQrCodeBorder.setVisibility(View.VISIBLE);
				tv_linkshare_tip.setVisibility(View.VISIBLE);
				// 二维码有效期为十分钟
				qrCodeShowTime = System.currentTimeMillis() + 600000L;
				Date date = new Date(qrCodeShowTime);

				String time = nf.format(date.getHours()) + ":"
						+ nf.format(date.getMinutes());
				tv_linkshare_time.setText(time);
				break;

			case MSG_ENABLE_REFRESH:
				mTvRefreshQr.setText(R.string.scan_invite_refresh);
				mTvRefreshQr.setVisibility(View.VISIBLE);
				mTvRefreshQr.setEnabled(true);
				tv_linkshare_time.setVisibility(View.INVISIBLE);
				tv_linkshare_time_desp.setVisibility(View.INVISIBLE);

				// The countdown is stopped here so the refresh link stays enabled; startQrTimer
				// will create a fresh Timer because the field is null.
				if (mQrTimer != null) {
					mQrTimer.cancel();
					mQrTimer = null;
				}
				break;

			case MSG_UPDATE_TIME:
				mTvRefreshQr.setVisibility(View.INVISIBLE);

				tv_linkshare_time.setVisibility(View.VISIBLE);
				tv_linkshare_time_desp.setVisibility(View.VISIBLE);

				break;

			case MSG_REQUSTQR_TIMEOUT:
				AlertToast.showAlert(LinkageShareGroupActivity.this,
						getString(R.string.linage_linkserver_err_time_out));
				finish();
				break;

			// Used after a home change: only the tip text is refreshed, not the image view, the
			// visibility or the timers.
			case MSG_SHOW_QR_MOD:
				mPbLoading.setVisibility(View.GONE);

				if (LinkageCommunityUtils.getMyMemberInfo() != null
						&& LinkageCommunityUtils.getCurrentCommunity() != null) {

					String strTip = fillTip(getString(R.string.linage_qrshare_qrdesp),
							LinkageCommunityUtils.getMyMemberInfo().desc,
							LinkageCommunityUtils.getCurrentCommunity().name);
					tv_linkshare_tip.setText(strTip);
				}

				break;
			}
			return true;
		}
	});

	@Override
	protected void CallbackHandler(int evt, int param1, int param2) {
		super.CallbackHandler(evt, param1, param2);

		System.out.println("---xxxddd link share group event:" + evt);
		switch (evt) {
		// Home change re-encodes the code in "mod" mode; a successful share request re-encodes it
		// and shows it fully.
		case CLib.LA_HOME_CHANGED:
			refreshQr(true);
			break;

		case CLib.LA_SHARE_REQ_SUCCESSED:
			refreshQr(false);
			break;

		case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:
			AlertToast.showAlert(this,
					getString(R.string.linage_scanqr_nolink_server));
			break;

		default:
			break;
		}
	}

	private void initData() {
		// linkageManager must already be set, since refreshQr reads it; onCreate assigns it before
		// calling this.
		mHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
		// Draws any code already held, then requests a fresh one, which starts the 30-second
		// timeout.
		refreshQr(false);
		reqeustQr();
	}

	private void initExtras() {
		Bundle datas = this.getIntent().getExtras();
		if (datas != null) {
			mFromMemberList = datas.getBoolean("IsFromMemberList", false);
			mMemberListHandle = datas.getInt("MemberListCurHandle", 0);
		}
	}

	private void refreshQr(boolean isShareMod) {
		String str_share = null;
		// Both the code lookup here and the request in reqeustQr use the same handle choice, so
		// the shown code matches the request.
		if (mFromMemberList && mMemberListHandle != 0) {
			str_share = linkageManager.getShareCode(mMemberListHandle);
		} else {
			str_share = linkageManager.getShareCode(mHandle);
		}
		System.out.println("---str_share: " + str_share);
		// A null or empty code does nothing: no image, no message, and the loading bar and timers
		// stay as they were.
		if (str_share != null && !str_share.equals("")) {
			// The composited avatar from toConformBitmap, which may be null, is passed along with
			// the code to the encoder.
			mScanImg = EncodeHandler.encode(str_share,
					toConformBitmap(),
					false);
			if (isShareMod) {
				mHandler.sendEmptyMessage(MSG_SHOW_QR_MOD);
			} else {
				mHandler.sendEmptyMessage(MSG_SHOW_QR);
			}
			// When this runs on the handler's thread, the message posted above is handled after
			// this line, so the bar shown here is hidden again by the message.
			mPbLoading.setVisibility(View.VISIBLE);
		}
	}

	private void refreshQrImg() {
		// The old bitmap is removed from the view, recycled and cleared. The next refreshQr
		// supplies a new one for MSG_SHOW_QR to draw.
		if (mScanImg != null) {
			// 清理图像
			mIvQrCode.setImageBitmap(null);
			mScanImg.recycle();// 回收图片所占的内存
			mScanImg = null;
		}

		reqeustQr();
		// The refresh link stays disabled until the countdown ends and MSG_ENABLE_REFRESH enables
		// it again.
		mTvRefreshQr.setEnabled(false);
		startQrTimer();
	}

	private void reqeustQr() {
		if (mFromMemberList && mMemberListHandle != 0) {
			LinkageManager.getInstance().communityShareRequest(
					mMemberListHandle);
		} else {
			LinkageManager.getInstance().communityShareRequest(mHandle);
		}
		// Each request resets the timeout to 30; if the timer already exists only the count is
		// reset.
		startRequstQrTimer();
	}

	private void setViewsByScreen() {
		LinkageViewByScreenUtils.setTextSize(
				LinkageViewByScreenUtils.getShareGroupDespFont(),
				txt_qrshare_desp, btn_cancel);
		LinkageViewByScreenUtils.setTextSize(
				LinkageViewByScreenUtils.getShareGroupImgDespFont(),
				tv_linkshare_tip);
		LinkageViewByScreenUtils.setTextSize(
				LinkageViewByScreenUtils.getShareGroupTimeDespFont(),
				tv_linkshare_time_desp, mTvRefreshQr);
		LinkageViewByScreenUtils.setTextSize(
				LinkageViewByScreenUtils.getShareGroupTimeFont(),
				tv_linkshare_time);

		int qrWidth = LinkageViewByScreenUtils.getShareGroupQRWidth();
		LinkageViewByScreenUtils.setLayoutParams(qrWidth, qrWidth, mIvQrCode);

		// The border frame is the QR width plus the border on each side, e.g. 300 + 2 × 10 = 320.
		int qrborderWidth = LinkageViewByScreenUtils.getShareGroupQRWidth()
				+ LinkageViewByScreenUtils.getShareQRImgBorder() * 2;

		LinkageViewByScreenUtils.setLayoutParams(qrborderWidth, qrborderWidth,
				mIvQrCodeBorder);
	}

	private void startQrTimer() {
		// Resetting the count before the null check means a call while the timer runs restarts the
		// ten minutes without adding a second timer.
		mTimeCount = REFRESH_GAP;
		if (mQrTimer == null) {
			mQrTimer = new Timer();
			mQrTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The first run happens at once, so 600 reaches zero on the 600th run, about
					// 599 seconds later.
					mTimeCount -= 1;
					if (mTimeCount == 0) {
						mHandler.sendEmptyMessage(MSG_ENABLE_REFRESH);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_UPDATE_TIME;
						msg.arg1 = mTimeCount;
						mHandler.sendMessage(msg);
					}
				}
			}, 0, 1 * 1000);// 一秒执行一次
		}
	}

	private void startRequstQrTimer() {
		mRequstCount = REQUSTQR_TIME_OUT;
		if (mQrRestTimer == null) {
			mQrRestTimer = new Timer();
			mQrRestTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Ticks keep running after zero, so the count goes negative and the timeout
					// message is posted once per reset.
					mRequstCount -= 1;
					if (mRequstCount == 0) {
						mHandler.sendEmptyMessage(MSG_REQUSTQR_TIMEOUT);
					}

				}
			}, 0, 1 * 1000);// 一秒执行一次
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTvRefreshQr) {
			refreshQrImg();
		}
	}

	@Override
	protected void initSubView() {
		setTitle(getString(R.string.linage_qrshare_title));

		mIvQrCode = (ImageView) findViewById(R.id.img_linkshare_qr_code);
		mIvQrCodeBorder = (ImageView) findViewById(R.id.img_linkshare_qr_code_border);

		mTvRefreshQr = (TextView) findViewById(R.id.tv_linkshare_invalide);
		mPbLoading = (ProgressBar) findViewById(R.id.pb_linkshare_loading);
		// Views start hidden with the loader showing until MSG_SHOW_QR reveals the code; refreshQr
		// and the handler use these views, so they must be bound before a share code arrives.
		mPbLoading.setVisibility(View.VISIBLE);
		mIvQrCode.setVisibility(View.INVISIBLE);
		mTvRefreshQr.setVisibility(View.INVISIBLE);
		mTvRefreshQr.setOnClickListener(this);

		txt_qrshare_desp = (TextView) findViewById(R.id.txt_qrshare_desp); // 扫描二维码，加入咱回家联动

		tv_linkshare_tip = (TextView) findViewById(R.id.tv_linkshare_tip); // 提示图片下面的文字
		tv_linkshare_time_desp = (TextView) findViewById(R.id.tv_linkshare_time_desp); // 二维码刷新：tv_linkshare_time
																						// 显示
																						// 剩余时间
		tv_linkshare_time = (TextView) findViewById(R.id.tv_linkshare_time); // 显示
																				// 时间

		tv_linkshare_tip.setVisibility(View.INVISIBLE);

		tv_linkshare_time.setVisibility(View.INVISIBLE);
		tv_linkshare_time_desp.setVisibility(View.INVISIBLE);

		btn_cancel = (Button) findViewById(R.id.btn_cancel); // 取消 / 管理 按钮
		btn_cancel.setVisibility(View.INVISIBLE);

		setViewsByScreen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the code is displayed so it stays scannable.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.page_linkage_qr);
		linkageManager = LinkageManager.getInstance();

		initExtras();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Draws the member's head image centred on the background, e.g. a 120×120 head on a 200×200
	 * background lands at (40, 40); returns null if either image is missing.
	 */
	private Bitmap toConformBitmap() {
		Bitmap headBm = LinkageCommunityUtils.getMyHeadBitmap();
		Bitmap bgBm = BitmapFactory.decodeResource(getResources(),
				R.drawable.link_member_bg);

		if (bgBm != null && headBm != null) {
			int bgWidth = bgBm.getWidth();
			int bgHeight = bgBm.getHeight();
			int headWidth = headBm.getWidth();
			int headHeight = headBm.getHeight();
			Bitmap newbBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setAntiAlias(true);// 抗锯齿
			Canvas cv = new Canvas(newbBitmap);
			cv.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			cv.drawBitmap(bgBm, 0, 0, paint);
			cv.drawBitmap(headBm, (bgWidth - headWidth) / 2,
					(bgHeight - headHeight) / 2, paint);

			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
			return newbBitmap;
		}
		return null;
	}
}
