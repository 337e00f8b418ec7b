/*
 * Drives the second step of the on/off check for the device given by the "handle" extra, switching
 * between a guide view and an animated adjusting view through the boolean isAdjustingStatus. In
 * the guide state a Next title button shows a reminder and, three seconds later, calls
 * RfWukongStat.checkAirconStepNext. On RS_OK the page enters adjusting, which starts a shock-query
 * poll every 10 seconds, and then a 2-minute timeout. The final device result, or the timeout,
 * goes back to the caller through setResult with a boolean extra, and the page finishes.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPOnoffAdjustNextStepActivity extends BaseActivity {
	/**
	 * Result extra key; its value is true only for device result 0. FDPOnoffAdjustActivity puts
	 * the same string on its broadcast.
	 */
	public static final String SF_ONOFF_ADJUST_RESULT = "com.galmevo.rf.wukong.adjust_result";

	private Slave mSlave;
	private int mHandle;

	private TextView mTvAjustingTitle;
	private ImageView mImgvAdjustGuide;
	private ViewStub mVsAnimContainer;
	private RelativeLayout mRelAnimContainer;
	private ImageView mImgvAdjusting;
	private ImageView mImgvAdjustAnim;

	//限制超过2分钟返回超时
	private final int TIME_OUT_SPACE = 2 * 60 * 1000;
	private boolean isAdjustingStatus = false;
	private Handler mPostHandler = new Handler();
	/**
	 * Non-null while a delayed Next step is pending; back presses and further Next clicks are
	 * ignored until its run clears it.
	 */
	private Runnable mPostRunnable = null;
	private Runnable mWaitTimeoutRunnable = null;
	private Runnable mQueryRunable = null;


	@Override
	protected void initSubView() {
		super.initSubView();
		mTvAjustingTitle = (TextView) findViewById(R.id.txtv_rf_wukong_ajusting_title);
		mImgvAdjustGuide = (ImageView) findViewById(R.id.imgv_rf_wukong_adjust_guide);
		mVsAnimContainer = (ViewStub) findViewById(R.id.vs_rf_wukong_adjusting_container);
		// Starts in the guide state, which also adds the Next title button.
		switchPageStatus(false);
	}

	private void initAnimView() {
		// These views exist only after the ViewStub has been inflated, so this must run after the
		// stub is made visible.
		mRelAnimContainer = (RelativeLayout) findViewById(R.id.rel_rf_wukong_adjust_container);
		mImgvAdjusting = (ImageView) findViewById(R.id.imgv_rf_wukong_adjusting);
		mImgvAdjustAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_adjusting_anim);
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
		setContentView(R.layout.activity_fdp_onoff_adjust_step2);
		setTitle(getString(R.string.rf_wukong_onoff_check));
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopCheckTime();
		stopQuery();
	}


	@Override
	protected void onBackBtnClick() {
		if (mPostRunnable != null) {
			return;
		}
		if (isAdjustingStatus) {
			switchPageStatus(false);
		} else {
			super.onBackBtnClick();
		}
	}

	@Override
	public void onBackPressed() {
		if (mPostRunnable != null) {
			return;
		}
		if (isAdjustingStatus) {
			switchPageStatus(false);
		} else {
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

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the frame animation stopped in onPause; before the stub is inflated this only
		// logs an error.
		startAjustingAnim(true);
		initOrRefreshSlave();
		checkStatus(0, 0, mSlave);
	}

	@Override
	protected void onPause() {
		super.onPause();
		startAjustingAnim(false);
	}

	private boolean initOrRefreshSlave() {
		this.mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		return mSlave != null;
	}

	private void setTitleNextStepClickEvent(boolean setEvent) {
		if (setEvent) {
			addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (null == mPostRunnable) {
						postToNextStep();
					}
				}
			});
		} else {
			cleranTitleButton();
		}
	}

	private void postToNextStep() {
		// The step runs 3 seconds later, while the reminder toast is shown; on failure the page
		// stays in the guide state and shows the error.
		mPostRunnable = new Runnable() {
			@Override
			public void run() {
				int ret = RfWukongStat.checkAirconStepNext(mHandle);
				if (ret == CLib.RS_OK) {
					switchPageStatus(true);
					// The timeout is armed only after the switch to adjusting, which has already
					// started the poll.
					startCheckTime();
				} else {
					CLib.showRSErro(getBaseContext(), ret);
				}
				// Clearing the field here allows back and Next again, whether the call succeeded
				// or not.
				mPostRunnable = null;
			}
		};
		AlertToast.showAlert(this, getString(R.string.rf_wukong_next_step_remind));
		mPostHandler.postDelayed(mPostRunnable, 3 * 1000);
	}

	private void adjustEventCome(int result) {
		if (isFinishing()) {
			return;
		}
		boolean reusltFlag = false;
		// Mapping: 0 gives true, and 1 (also sent by the timeout) gives false. 0xff keeps waiting,
		// and any other code is logged and returned as false.
		if (0 == result) {
			reusltFlag = true;
		} else if (1 == result) {
			reusltFlag = false;
		} else if (0xff == result) {
			// still adjusting, keep waiting for the final result
			Log.Activity.d("Rfwukong adjusting");
			return;
		} else {
			Log.Activity.e("RfWukong onoff adjust status error, errn=" + result);
		}
		Intent adjustResult = new Intent();
		adjustResult.putExtra(SF_ONOFF_ADJUST_RESULT, reusltFlag);
		// RESULT_OK is set for failure as well, so the caller must read the boolean extra to tell
		// the two apart.
		setResult(RESULT_OK, adjustResult);
		finish();
	}

	/**
	 * 记录调试页面状态
	 */
	private void switchPageStatus(boolean isAdjusting) {
		this.isAdjustingStatus = isAdjusting;
		if (isAdjusting) {
			mImgvAdjustGuide.setVisibility(View.GONE);
			// Making the stub visible inflates it on the first call; later calls show the already
			// inflated view again.
			mVsAnimContainer.setVisibility(View.VISIBLE);
			mTvAjustingTitle.setText(R.string.rf_wukong_adjusting);
			initAnimView();
			startAjustingAnim(true);
			startQuery();
		} else {
			// Leaving adjusting cancels the timeout and poll; the animation container is hidden
			// only if it was ever inflated.
			stopCheckTime();
			stopQuery();
			mImgvAdjustGuide.setVisibility(View.VISIBLE);
			mTvAjustingTitle.setText(R.string.rf_wukong_adjust_press_onoff);

			if (mRelAnimContainer != null) {
				mRelAnimContainer.setVisibility(View.GONE);
				startAjustingAnim(false);
			}
		}
		// Next is offered only in the guide state and is removed while adjusting.
		setTitleNextStepClickEvent(!isAdjusting);
	}



	private void startAjustingAnim(boolean startAnim) {
		if (null == mRelAnimContainer) {
			Log.Activity.e("anim container view stub isnot visible!");
		} else {
			// The cast requires the image to hold an AnimationDrawable; a null drawable is logged
			// and nothing else happens.
			AnimationDrawable animationGuide = (AnimationDrawable) mImgvAdjustAnim.getDrawable();
			if (animationGuide == null) {
				Log.Activity.e("anim drawable is null!");
				return;
			}
			if (startAnim) {
				animationGuide.start();
			} else {
				animationGuide.stop();
			}
		}
	}

	/**
	 * One reused runnable requeues itself every 10 seconds, and the first query is sent 10 seconds
	 * after the start; a restart removes the queued run first.
	 */
	private void startQuery() {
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
		mPostHandler.postDelayed(mQueryRunable, 10 * 1000);
	}

	private void stopQuery() {
		if (null != mQueryRunable) {
			mPostHandler.removeCallbacks(mQueryRunable);
		}
	}

	/**
	 * Restarting removes the pending timeout, so the 120000 ms window counts from the latest
	 * successful Next step.
	 */
	private void startCheckTime() {
		if (null == mWaitTimeoutRunnable) {
			mWaitTimeoutRunnable = new Runnable() {
				@Override
				public void run() {
					// The timeout is reported as result 1, so the caller receives false.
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
}
