/*
 * Runs the on/off check page for the device named by the int "handle" extra, as a small state
 * machine held in mPageStatus. Button clicks, back presses and CLib callbacks all move the page
 * through switchPageStatus, which redraws the title, subtitle, buttons and centre image for the
 * new state. Entering the adjusting state starts a CLib.RfWukongShockQuery poll every 10 seconds
 * and a 2-minute timeout on mPostHandler; any switch to another state cancels both, and onDestroy
 * cancels them too. Device result codes arriving through CallbackHandler lead to the failed page,
 * an undecided page, or success, which broadcasts the result and closes the page.
 */
package com.galmevo.rf.freedompaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomRotateLoadingView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPOnoffAdjustActivity extends BaseActivity {

	private Slave mSlave;
	/**
	 * Device handle read from the launching Intent and passed to every CLib call; it stays 0 when
	 * no extras were given.
	 */
	private int mHandle;

	private TextView mTvTitle;
	private TextView mTvSubTitle;
	private LinearLayout mLilContainer;
	private Button mBtnConfirm;
	private Button mBtnTryAgain;
	//限制超过2分钟返回超时
	private final int TIME_OUT_SPACE = 2 * 60 * 1000;
	private TextView mTvConfirmClose;
	//开始调码状态
	private final int PAGE_STATU_IDLE = 0;
	//开始调码click状态
	private final int PAGE_STATU_ADJUSTING = 1;
	//调码成功click状态
	private final int PAGE_STATU_SUCCESS = 2;
	//调码失败click状态
	private final int PAGE_STATU_FAILED = 3;
	//无法判断状态
	private final int PAGE_STATU_MAYBE_SUCCESS = 4;
	//查询超时状态
	private final int PAGE_STATU_TIME_OUT = 5;

	/**
	 * One of the PAGE_STATU_ values; written only by switchPageStatus and read by the confirm and
	 * back handlers to decide what a click means.
	 */
	private int mPageStatus = PAGE_STATU_IDLE;
	/**
	 * Created without a Looper argument, so it posts to the thread that builds the activity (the
	 * main thread), and the poll and timeout run beside the UI updates.
	 */
	private Handler mPostHandler = new Handler();
	/**
	 * Both runnables are created lazily and then reused, so removeCallbacks with the same instance
	 * cancels whatever is still queued.
	 */
	private Runnable mWaitTimeoutRunnable = null;
	private Runnable mQueryRunable = null;


	@Override
	protected void initSubView() {
		super.initSubView();

		mTvTitle = (TextView) findViewById(R.id.tv_adjust_remind_title);
		mTvSubTitle = (TextView) findViewById(R.id.tv_adjust_remind_sub);

		mLilContainer = (LinearLayout) findViewById(R.id.lil_container);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnTryAgain = (Button) findViewById(R.id.btn_try_again);
		mTvConfirmClose = (TextView) findViewById(R.id.tv_confirm_close_ac);

		mBtnConfirm.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, getResources().getColor(R.color.white_40), getResources().getColor(R.color.white_10)));
		mBtnTryAgain.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, getResources().getColor(R.color.white_40), getResources().getColor(R.color.white_10)));

		// Routes both buttons through the base click dispatch, so taps arrive in
		// baseViewOnClickListerCallBack below.
		setSubViewOnClickListener(mBtnConfirm);
		setSubViewOnClickListener(mBtnTryAgain);

		// mPageStatus already starts at PAGE_STATU_IDLE, so only the idle layout is drawn here; no
		// timers are started.
		gotoIdleStatus();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		final int id = v.getId();
		if (id == R.id.btn_confirm) {
			onClickConfirm();
		} else if (id == R.id.btn_try_again) {
			onClickTryAgain();
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int result) {
		super.CallbackHandler(event, obj_handle, result);
		switch (event) {
			case CLib.UE_WKAIR_AUTO_SHOCK_CHECK: {
				//对码的回调
				adjustEventCome(result);
				break;
			}
			case CLib.UE_INFO_MODIFY: {
				// Reloads the device object before checkStatus uses it, so it sees the current
				// object for mHandle.
				initOrRefreshSlave();
				checkStatus(event, obj_handle, mSlave);
				break;
			}
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_fdp_onoff_adjust);
		setTitle(getString(R.string.rf_wukong_onoff_check));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending poll or timeout so neither fires after the activity is gone.
		stopQuery();
		stopCheckTime();
	}


	@Override
	protected void onBackBtnClick() {
		boolean needFinish = backPageAction();
		if (needFinish) {
			super.onBackBtnClick();
		}
	}

	@Override
	public void onBackPressed() {
		boolean needFinish = backPageAction();
		if (needFinish) {
			super.onBackPressed();
		}
	}

	private void getExtraData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mHandle = extras.getInt("handle");
		} else {
			Log.Activity.e("error param! extra bundle is null!");
		}
	}


	private boolean initOrRefreshSlave() {
		// Looks the object up again on each call instead of caching it; the return value is false
		// when the lookup gives null.
		this.mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		return mSlave != null;
	}



	private void onClickConfirm() {
		// Accepting an undecided result counts as success, which broadcasts and finishes the page.
		if (PAGE_STATU_MAYBE_SUCCESS == mPageStatus) {
			switchPageStatus(PAGE_STATU_SUCCESS);
		}
		//如果是失败或者超时，返回到开始状态
		else if (PAGE_STATU_FAILED == mPageStatus || PAGE_STATU_TIME_OUT == mPageStatus) {
			switchPageStatus(PAGE_STATU_IDLE);
		}
		//其他状态都是开始调码
		else {
			// The confirm button is hidden while adjusting, so in practice this branch starts a
			// new adjustment from idle.
			startAdjust();
		}



	}


	private void onClickTryAgain() {
		switchPageStatus(PAGE_STATU_IDLE);
	}




	private void adjustEventCome(int result) {
		// Drops callbacks that arrive after finish was called, such as a late device report after
		// success.
		if (isFinishing()) {
			return;
		}
		// The success path calls gotoSuccessStatus directly, which finishes the page; the poll
		// and timeout are then stopped in onDestroy.
		if (0 == result) {
			gotoSuccessStatus();
		} else if (1 == result) {
			// Switching to failed cancels the poll and timeout, and the confirm button then offers
			// a retry.
			switchPageStatus(PAGE_STATU_FAILED);
		} else if (0xff == result) {
			// Progress report only; state and timers are left as they are, so the poll keeps
			// running.
			Log.Activity.d("Rfwukong adjusting");
		} else if (2 == result) {
			// the device cannot tell whether the adjustment succeeded
			switchPageStatus(PAGE_STATU_MAYBE_SUCCESS);
		}
		else {
			// Any other code is logged and leaves the page state unchanged.
			Log.Activity.e("RfWukong onoff adjust status error, errn=" + result);
		}
	}

	/**
	 * 记录调试页面状态
	 */
	private void switchPageStatus(int status) {
		mPageStatus = status;
		// Timers follow the adjusting state: entering it restarts both, and every other state
		// cancels both. For example, result 1 moves to FAILED and stops further queries.
		if (status == PAGE_STATU_ADJUSTING) {
			startQuery();
			startCheckTime();
		} else {
			stopQuery();
			stopCheckTime();
		}
		switch (status) {
			//开始调试状态
			case PAGE_STATU_IDLE: {
				gotoIdleStatus();
				break;
			}
			//调试状态
			case PAGE_STATU_ADJUSTING: {
				gotoAdjustingStatus();
				break;
			}
			case PAGE_STATU_SUCCESS: {
				gotoSuccessStatus();
				break;
			}
			case PAGE_STATU_FAILED: {
				gotoFailedStatus();
				break;
			}
			case PAGE_STATU_MAYBE_SUCCESS: {
				gotoMaybeSuccessStatus();
				break;
			}
			case PAGE_STATU_TIME_OUT: {
				gotoTimeOutStatus();
			}
			default: {
				break;
			}
		}
	}


	private void gotoIdleStatus() {
		mTvTitle.setText(R.string.rf_wukong_onoff_adjust_close);
		mTvSubTitle.setVisibility(View.VISIBLE);
		mTvSubTitle.setText(R.string.rf_wukong_onoff_adjust_remind);
		mBtnTryAgain.setVisibility(View.GONE);
		mTvConfirmClose.setVisibility(View.VISIBLE);
		mBtnConfirm.setVisibility(View.VISIBLE);
		mBtnConfirm.setText(R.string.common_ok);
		mLilContainer.removeAllViews();
		mLilContainer.addView(buildCenterImage(R.drawable.rf_wukong_onoff_adjust_idle));
	}


	/**
	 * All buttons are hidden, so this state ends only by back, a device result or the 2-minute
	 * timeout.
	 */
	private void gotoAdjustingStatus() {
		mTvTitle.setText(R.string.rf_wukong_adjusting);
		mTvSubTitle.setVisibility(View.GONE);
		mBtnTryAgain.setVisibility(View.GONE);
		mTvConfirmClose.setVisibility(View.GONE);
		mBtnConfirm.setVisibility(View.GONE);
		MyRotateLoadingView loadingView = new MyRotateLoadingView(this);
		mLilContainer.removeAllViews();
		mLilContainer.addView(loadingView);
	}


	/**
	 * 无法判断是否成功的状态
	 */
	private void gotoMaybeSuccessStatus() {
		mTvTitle.setText(R.string.rf_wukong_adjust_alert_msg_success);
		mTvSubTitle.setVisibility(View.GONE);
		mTvConfirmClose.setVisibility(View.VISIBLE);
		mBtnTryAgain.setVisibility(View.GONE);
		mBtnConfirm.setVisibility(View.VISIBLE);
		mBtnConfirm.setText(R.string.common_ok);
		mLilContainer.removeAllViews();
		// These MATCH_PARENT params replace the fixed 130 dp params set by buildCenterImage,
		// because addView applies the params it is given.
		LinearLayout.LayoutParams lil = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView imageView = buildCenterImage(R.drawable.rf_wukong_onoff_adjust_unkown);
		mLilContainer.addView(imageView, lil);
	}


	private void gotoFailedStatus() {
		mTvTitle.setText(R.string.rf_wukong_onoff_adjust_failed);
		mTvSubTitle.setVisibility(View.VISIBLE);
		mTvSubTitle.setText(R.string.rf_wukong_onoff_adjust_failed_remind);
		mTvConfirmClose.setVisibility(View.GONE);
		mBtnTryAgain.setVisibility(View.GONE);
		mBtnConfirm.setVisibility(View.VISIBLE);
		mBtnConfirm.setText(R.string.rf_wukong_try_adjust_again);

		mLilContainer.removeAllViews();
		mLilContainer.addView(buildCenterImage(R.drawable.rf_wukong_onoff_adjust_failed));
	}

	private void gotoTimeOutStatus() {
		// Reuses the failed layout, including the retry label on confirm, and only swaps the
		// subtitle text.
		gotoFailedStatus();
		mTvSubTitle.setText(R.string.dev_err_waiting_dev_timeout);
	}


	/**
	 * Builds a square image 130 dp wide with a 56 dp top margin, both converted to pixels for the
	 * current screen.
	 */
	private ImageView buildCenterImage(int resId) {
		int imageWidth = ScreenUtil.dp2px(this, 130);
		int marginTop = ScreenUtil.dp2px(this, 56);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		lp.topMargin = marginTop;
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(resId);
		imageView.setLayoutParams(lp);
		return imageView;
	}



	/**
	 * Success is reported by broadcast on action "com.galmevo.rf.wukong.adjust" with a true result
	 * extra, then the page finishes, so listeners must be registered before this runs.
	 */
	private void gotoSuccessStatus() {
		Intent adjustResult = new Intent("com.galmevo.rf.wukong.adjust");
		adjustResult.putExtra("com.galmevo.rf.wukong.adjust_result", true);
		sendBroadcast(adjustResult);
		finish();
	}




	private void startAdjust() {
		// The page enters adjusting only when the upload returns RS_OK; any other code is shown as
		// an error and the state stays as it was.
		int ret = RfWukongStat.uploadAirconCurrentStatus(mHandle, false);
		if (CLib.RS_OK == ret) {
			switchPageStatus(PAGE_STATU_ADJUSTING);
		} else {
			CLib.showRSErro(this, ret);
		}
	}


	private void startQuery() {
		// The first call builds a self-rescheduling runnable; later calls first remove any queued
		// run, so at most one poll chain is pending.
		if (null == mQueryRunable) {
			mQueryRunable = new Runnable() {

				@Override
				public void run() {
					CLib.RfWukongShockQuery(mHandle);
					mPostHandler.postDelayed(this, 10 * 1000);
				}
			};
		} else {
			stopQuery();
		}
		// The first query is sent 10 seconds after the start, not at once; each run then queues
		// the next one 10 seconds later.
		mPostHandler.postDelayed(mQueryRunable, 10 * 1000);
	}

	private void stopQuery() {
		if (null != mQueryRunable) {
			mPostHandler.removeCallbacks(mQueryRunable);
		}
	}

	private void startCheckTime() {
		// Restarting removes the pending timeout, so the 2-minute window always counts from the
		// latest call.
		if (null == mWaitTimeoutRunnable) {
			mWaitTimeoutRunnable = new Runnable() {
				@Override
				public void run() {
					// A timeout is handled as result 1, so it leads to the failed page.
					adjustEventCome(1);
				}
			};
		} else {
			mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
		}
		mPostHandler.postDelayed(mWaitTimeoutRunnable, TIME_OUT_SPACE);
	}

	private void stopCheckTime() {
		if (null != mWaitTimeoutRunnable) {
			mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
		}
	}


	/**
	 * Example: back while adjusting switches to idle, which cancels the poll and timeout, and
	 * returns false so the caller keeps the page open. From idle it returns true and the page
	 * closes.
	 */
	private boolean backPageAction() {
		boolean needFinish = true;
		if (mPageStatus == PAGE_STATU_MAYBE_SUCCESS || mPageStatus == PAGE_STATU_ADJUSTING || mPageStatus == PAGE_STATU_FAILED) {
			switchPageStatus(PAGE_STATU_IDLE);
			needFinish = false;
		}
		return needFinish;
	}


	/**
	 * Loading indicator that moves its first child down and centres it. At density 2.0 the base
	 * size is 400 px, so topMargin is (int)(400 * 0.048) = 19 px.
	 */
	private class MyRotateLoadingView extends CustomRotateLoadingView {
		public MyRotateLoadingView(Context context) {
			this(context, null);
		}

		public MyRotateLoadingView(Context context, AttributeSet attrs) {
			super(context, attrs);
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				float density = context.getResources().getDisplayMetrics().density;
				int childSize = (int) (density * 200f);

				// This cast requires the first child's params to be LinearLayout.LayoutParams;
				// when the params are null, the child is left unchanged.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
				if (lp != null) {
					lp.topMargin = (int) (childSize * 0.048f);
					lp.gravity = Gravity.CENTER;
					child.setLayoutParams(lp);
				}
			}
		}
	}
}
