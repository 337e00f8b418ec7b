/*
 * Guides direction calibration of the device and then watches its progress. In the guide state the
 * button starts automatic adjustment. Once the device accepts, the page enters the auto state,
 * which shows a blinking centre image and starts a status query every 10 s. Check events from the
 * device, carried in arg2, move the page to the timeout or failed state, or broadcast success and
 * close it. mUiStatus is the shared state: every change goes through switchPageStatus, which also
 * starts or stops polling, and back presses during the auto state return to the guide state
 * instead of leaving. onCreate finishes with an offline alert when no device stat is found.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPOrientationActivity extends BaseActivity
{
	/**
	 * Milliseconds for one fade. Because the fade reverses and repeats forever, one full
	 * out-and-in cycle takes 2000 ms.
	 */
	private final int ALPHA_ANIM_DURATION = 1000;
	
	private final int UI_STATUE_GUIDE_ADJUST = 1;	// 矫正引导方向页
	private final int UI_STATUE_AUTO_ADJUST = 2;	// 自动矫正页
	private final int UI_STATUE_FAILED = 3;	// 失败页面
	private final int UI_STATUE_OUT_TIME = 4;	// 超时页面
	
	// 自动矫正四个阶段
	private final int ADJUST_TOP = 1; // 1 顶部矫正中
	private final int ADJUST_RIGHT = 2; // 2 右边矫正中
	private final int ADJUST_BOTTOM = 3; // 3 底部矫正中
	private final int ADJUST_LEFT = 4; // 4 左边矫正中
	
	private int mHandle;
	private RfWukongStat rfWukongStat;
	private Slave mSlave;
	
	private TextView mTvStatus;
	private ImageView mIvGuideIc;
	private ImageView mIvCenter;
	private ImageView mIvCenterAnim;
	private Button mBtnClick;
	
	private int mUiStatus = UI_STATUE_GUIDE_ADJUST;
	private int mCurAjustOrientation = 1;
	
	/**
	 * Created with no looper argument while the activity is built, so it binds to that thread's
	 * looper and the posted queries run there.
	 */
	private Handler mPostHandler = new Handler();
	private Runnable mQueryRunable = null;
	
	@Override
	protected void CallbackHandler(int what, int arg1, int arg2)
	{
		super.CallbackHandler(what, arg1, arg2);
		switch (what)
		{
			case CLib.UE_INFO_MODIFY:
				initOrRefreshSlave();
				checkStatus(what, arg1, mSlave);
				break;
			case CLib.UE_WKAIR_CHECK_STATUS:
				wkairCheckEventCome(arg2);
				break;
			default:
				break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		
		if (v.getId() == R.id.btn_rf_wukong_click)
		{
			// In the guide state the button starts calibration. In the failed or timeout states it
			// only returns to the guide state, so the user can retry.
			if(mUiStatus == UI_STATUE_GUIDE_ADJUST)
			{
				int rs = RfWukongStat.codeDirAutoAdjust(mHandle);
				if(rs == CLib.RS_OK)
				{
					switchPageStatus(UI_STATUE_AUTO_ADJUST);
				}
				else
				{
					CLib.showRSErro(this, rs);
				}
			}
			else
			{
				switchPageStatus(UI_STATUE_GUIDE_ADJUST);
			}
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		mTvStatus = (TextView) findViewById(R.id.tv_rf_wukong_status);
		mIvGuideIc = (ImageView) findViewById(R.id.imgv_rf_wukong_orien_guide);
		mIvCenter = (ImageView) findViewById(R.id.imgv_rf_wukong_sign);
		mIvCenterAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_sign_anim);
		mBtnClick = (Button) findViewById(R.id.btn_rf_wukong_click);
		
		mBtnClick.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(Color.TRANSPARENT, 0, getResources().getColor(R.color.white_40), getResources().getColor(R.color.white_10)));
		setSubViewOnClickListener(mBtnClick);
		
		switchPageStatus(UI_STATUE_GUIDE_ADJUST);
	}

	@Override
	protected void onBackBtnClick()
	{
		// Same rule as onBackPressed: during auto adjust, back cancels polling by returning to the
		// guide state rather than closing the page.
		if(mUiStatus == UI_STATUE_AUTO_ADJUST)
		{
			switchPageStatus(UI_STATUE_GUIDE_ADJUST);
		}
		else
		{
			super.onBackBtnClick();
		}
	}

	@Override
	public void onBackPressed()
	{
		if(mUiStatus == UI_STATUE_AUTO_ADJUST)
		{
			switchPageStatus(UI_STATUE_GUIDE_ADJUST);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		// Both the slave and its stat are needed. If either is missing, the layout is never set
		// and the page closes with an offline alert.
		if(!initOrRefreshSlave())
		{
			finish();
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}
		else
		{
			setContentView(R.layout.activity_fdp_orientation);
			setTitle(getString(R.string.rf_wukong_adjust_orientation));
		}
		
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes any pending query so the self-rescheduling runnable stops after the page is
		// destroyed.
		stopQuery();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initOrRefreshSlave();
		// Looks up the device again on each resume and runs the base status check with what and
		// arg1 set to 0.
		checkStatus(0, 0, mSlave);
	}
	
	private boolean initOrRefreshSlave()
	{
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		if(mSlave != null)
		{
			// The stat is replaced only when the slave is found. If the slave later disappears,
			// the previous stat is kept and the method still returns true.
			rfWukongStat = RfWukongStat.getRFWukongStat(mSlave);
		}
		return rfWukongStat != null;
	}
	
	private void switchPageStatus(int status)
	{
		mUiStatus = status;
		switch (status)
		{
			case UI_STATUE_GUIDE_ADJUST:
				showGuideStatus();
				break;
			case UI_STATUE_AUTO_ADJUST:
				showAdjustingStatus();
				break;
			case UI_STATUE_FAILED:
				showFailedStatus();
				break;
			case UI_STATUE_OUT_TIME:
				showOutTimeStatus();
				break;
			default:
				break;
		}
		// Polling runs only in the auto state. Every other state stops it.
		if(status == UI_STATUE_AUTO_ADJUST)
		{
			startQuery();
		}
		else
		{
			stopQuery();
		}
		
	}

	
	private void showOutTimeStatus()
	{
		mTvStatus.setText(R.string.rf_wukong_adjust_out_time);
		mBtnClick.setVisibility(View.VISIBLE);
		mIvGuideIc.setVisibility(View.GONE);
		mIvCenter.setImageResource(R.drawable.rf_wukong_orien_out_time);
		mIvCenter.setVisibility(View.VISIBLE);
		setAnimViewVisible(false);
	}

	private void showFailedStatus()
	{
		mTvStatus.setText(R.string.rf_wukong_adjust_failed);
		mBtnClick.setVisibility(View.VISIBLE);
		mIvGuideIc.setVisibility(View.GONE);
		mIvCenter.setImageResource(R.drawable.rf_wukong_orien_failed);
		mIvCenter.setVisibility(View.VISIBLE);
		setAnimViewVisible(false);
	}

	private void showAdjustingStatus()
	{
		mTvStatus.setText(R.string.rf_wukong_adjust_orient_ing);
		mBtnClick.setVisibility(View.GONE);
		mIvGuideIc.setVisibility(View.GONE);
		mIvCenter.setVisibility(View.VISIBLE);
		mIvCenter.setImageResource(R.drawable.rf_wukong_orien_ic);
		setAnimViewVisible(true);
	}

	private void showGuideStatus()
	{
		mTvStatus.setText(R.string.rf_wukong_orient_guide);
		mBtnClick.setText(R.string.rf_wukong_autu_adjust);
		mBtnClick.setVisibility(View.VISIBLE);
		mIvGuideIc.setVisibility(View.VISIBLE);
		mIvCenter.setVisibility(View.GONE);
		setAnimViewVisible(false);
	}

	private void setAnimViewVisible(final boolean visible)
	{
		setPageAnimElemStatus(visible);
		// The animation starts at once, but the visibility change is posted to the view's message
		// queue and applies on a later pass. Hidden uses INVISIBLE, so the view keeps its space in
		// the layout.
		mIvCenterAnim.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(visible)
				{
					mIvCenterAnim.setVisibility(View.VISIBLE);
				}
				else
				{
					mIvCenterAnim.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * event comes from arg2 of the check callback. Code 255 leaves the page as it is, so polling
	 * continues. Any code other than 0, 1, 2 or 255 is treated as a failure.
	 */
	private void wkairCheckEventCome(int event)
	{
		if(event == 1) 	// 超时
		{
			switchPageStatus(UI_STATUE_OUT_TIME);
		}
		else if(event == 2) // 失败
		{
			switchPageStatus(UI_STATUE_FAILED);
		}
		else if(event == 0) // 成功
		{
			if(!isFinishing())
			{
				// Success is reported by a broadcast with no extras, unlike the on/off step, which
				// adds a result flag.
				Intent retAction = new Intent("com.galmevo.rf.wukong.orient");
				sendBroadcast(retAction);
				finish();
			}
		}
		else if(event == 255)   // 校准中
		{
			Log.Activity.d("Rfwukong adjusting");
		}
		else
		{
			switchPageStatus(UI_STATUE_FAILED);
		}
	}
	
	private void getExtraData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// With no "handle" key the handle falls back to 0.
			mHandle = bundle.getInt("handle", 0);
		}
	}
	
	private boolean handleBackPage()
	{
		// Returns false only in the guide state. Any other state is reset to the guide state,
		// which also stops polling, and the method returns true.
		boolean handled = true;
		if(mUiStatus == UI_STATUE_GUIDE_ADJUST)
		{
			handled = false;             // this page does not handle the back event
		}
		else
		{
			switchPageStatus(UI_STATUE_GUIDE_ADJUST);
			if(mUiStatus == UI_STATUE_AUTO_ADJUST)
			{
				
			}
		}
		return handled;
	}
	
	private void startQuery()
	{
		// The first call builds the runnable. Later calls remove any pending post before posting
		// again, so only one chain of queries runs. The first query fires 10 s after the page
		// enters the auto state, not immediately.
		if(mQueryRunable == null)
		{
			mQueryRunable = new Runnable()
			{
				@Override
				public void run()
				{
					CLib.RfWukongStatusQuery(mHandle);
					// Reschedules itself, so the query repeats every 10000 ms until stopQuery
					// removes it.
					mPostHandler.postDelayed(this, 10000L);
				}
			};
		}
		else
		{
			stopQuery();
		}
		mPostHandler.postDelayed(mQueryRunable, 10000L);
	}
	
	private void stopQuery()
	{
		// removeCallbacks also drops the next run that the runnable queued for itself. Before the
		// first startQuery there is nothing to remove.
		if(mQueryRunable != null)
		{
			mPostHandler.removeCallbacks(mQueryRunable);
		}
	}
	
	private Animation buildAlphaAnim()
	{
		// Fades from fully opaque to transparent and back, with no end.
		Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(ALPHA_ANIM_DURATION);
		alphaAnim.setRepeatMode(Animation.REVERSE);
		alphaAnim.setRepeatCount(Animation.INFINITE);
		return alphaAnim;
	}
	
	private Animation buildRotateAnim(int from, int to)
	{
		// Pivots on the view's centre. A 1 ms duration with fillAfter turns the view almost
		// instantly and holds the final angle.
		RotateAnimation ra = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1);
		ra.setRepeatMode(0);
		ra.setFillAfter(true);
		return ra;
	}
	
	/**
	 * Maps orientation 1 to 4 onto 0, 90, 180 or 270 degrees, and any other value onto 0. For
	 * example, ADJUST_RIGHT (2) gives a quarter turn joined with the blinking fade.
	 * AnimationSet(false) lets each child keep its own interpolator.
	 */
	private Animation buildAnimation(int orientation)
	{
		int toDegress = 0;
		switch (orientation)
		{
			case ADJUST_TOP:
				toDegress = 0;
				break;
			case ADJUST_RIGHT:
				toDegress = 90;
				break;
			case ADJUST_BOTTOM:
				toDegress = 180;
				break;
			case ADJUST_LEFT:
				toDegress = 270;
				break;
            default:
    			toDegress = 0;
			break;
		}
		
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(buildRotateAnim(0, toDegress));
		as.addAnimation(buildAlphaAnim());
		return as;
	}
	
	private void setPageAnimElemStatus(boolean isShow)
	{
		if(isShow)
		{
			mIvCenterAnim.startAnimation(buildAlphaAnim());
		}
		else
		{
			// Cancels and resets the running animation, then detaches it, so the image stops
			// blinking and no animation state is left on the view.
			Animation aniall=mIvCenterAnim.getAnimation();
			if( aniall != null)
			{
				aniall.cancel();
				aniall.reset();
			}
		    mIvCenterAnim.setAnimation(null);
		}
	}
	

}
