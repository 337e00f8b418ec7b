/*
 * Asks the user whether the air conditioner is on or off right now, uploads that answer for the
 * device handle from the launch extras, and opens the next adjust step. onCreate reads the handle
 * before it sets the layout. The two press containers each call sendOnoffstatusAndToNextPage with
 * their own answer. When the next step returns RESULT_OK with a true result, this page broadcasts
 * success and closes; a false result switches the title to the restart prompt so the user can
 * answer again. Device info changes re-look up the slave and hand it to the base status check.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPOnoffAdjustStartActivity extends BaseActivity
{

	private int mHandle;
	private Slave mSlave;
	
	private TextView mTvAjustTitle;
	
	private View mViewPositivePress;
	private View mViewNegativePress;
	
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
			default:
				break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);

		int id = v.getId();
		if (id == R.id.lil_positive_container)
		{
			sendOnoffstatusAndToNextPage(true);
		}
		else if (id == R.id.lil_negative_container)
		{
			sendOnoffstatusAndToNextPage(false);
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		mTvAjustTitle = (TextView) findViewById(R.id.tv_start_adjust_title);
		mViewPositivePress = findViewById(R.id.lil_positive_container);
		mViewNegativePress = findViewById(R.id.lil_negative_container);
		
		mViewPositivePress.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(Color.TRANSPARENT, 0, getResources().getColor(R.color.white_40), getResources().getColor(R.color.white_10)));
		mViewNegativePress.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(Color.TRANSPARENT, 0, getResources().getColor(R.color.white_40), getResources().getColor(R.color.white_10)));
		
		setSubViewOnClickListener(mViewPositivePress);
		setSubViewOnClickListener(mViewNegativePress);
		
		// The page opens with the normal prompt; the error prompt appears only after the next step
		// reports a failed result.
		showPageStatus(false);
	}

	private boolean initOrRefreshSlave()
	{
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		// Returns whether the handle still resolves to a device; CallbackHandler ignores this
		// result and passes the slave, possibly null, straight to checkStatus.
		return mSlave != null;
	}
	
	private void sendOnoffstatusAndToNextPage(boolean positive)
	{
		// Only RS_OK moves on to the next adjust page; any other code is shown as an error and the
		// user stays here to choose again.
		int rs = RfWukongStat.uploadAirconCurrentStatus(mHandle, positive);
		if(rs == CLib.RS_OK)
		{
			UIHelper.showRFWukongNextAdjustActivity(this, mHandle);
		}
		else
		{
			CLib.showRSErro(this, rs);
		}
	}
	
	private void getExtraData()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// getInt returns 0 when the key is absent, so a bundle without "handle" leaves mHandle
			// at 0.
			mHandle = bundle.getInt("handle");
		}
		else
		{
			Log.Activity.e("error param! extra bundle is null!");
		}
	}

	
	private void showPageStatus(boolean isError)
	{
		if(isError)
		{
			mTvAjustTitle.setText(R.string.rf_wukong_adjust_error_restart);
		}
		else
		{
			mTvAjustTitle.setText(R.string.rf_wukong_adjust_choose_onoff);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			// A result with no flag counts as a failure, because the default is false.
			boolean result =  data.getBooleanExtra("com.galmevo.rf.wukong.adjust_result", false);
			if(result)
			{
				// Skipped when the activity is already finishing, so the success broadcast and
				// finish run at most once for this page.
				if(!isFinishing())
				{
					Intent retAction = new Intent("com.galmevo.rf.wukong.adjust");
					retAction.putExtra("com.galmevo.rf.wukong.adjust_result", true);
					sendBroadcast(retAction);
					finish();
				}
			}
			else
			{
				showPageStatus(true);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_fdp_onoff_adjust_step1);
		setTitle(getString(R.string.rf_wukong_onoff_check));
	}
}
