/*
 * Control screen for one RF door lock, or for a group of them when group handles are present. The
 * handle from the launching intent is looked up on each refresh to reread the lock state, which
 * drives the door image, the guard/unguard pair and the lock/unlock pair. Guard, unguard, lock and
 * unlock clicks update the views at once and send a command through CLib. Refreshes from resume
 * and library events are then held off for 5 seconds so stale state does not overwrite them.
 * Locking needs a password, either from a set-password screen or from a six-digit dialog.
 */
package com.galmevo.rf.lock.youtai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class YtLockControlActivity extends BaseActivity 
{
    private Bundle Extras;
    /**
     * Object handle taken from the intent extras; it stays 0 if no extras were passed.
     */
    private int handle;
    private DevInfo devInfo = null;
	/**
	 * Replaced on each successful initDevInfo call; a failed lookup leaves the earlier value in
	 * place.
	 */
	private RFDoorLockState doorState = null;
	private SoundUtls soundUtls;
	
	private int colorGreen;
	private int colorGray;
	private int colorRed;
	
	private ImageView imYtlockState;
	private LinearLayout llYtlockUnguard;
	private ImageView imYtlockUnguard;
	private TextView tvYtlockUnguard;
	private LinearLayout llYtlockGuard;
	private ImageView imYtlockGuard;
	private TextView tvYtlockGuard;
	
	private LinearLayout llYtLock;
	private ImageView imYtLock;
	private TextView tvYtLock;
	private LinearLayout llYtUnLock;
	private ImageView imYtUnLock;
	private TextView tvYtUnLock;
	/**
	 * True while guarded; it is set from the device on refresh and set at once on a guard/unguard
	 * click.
	 */
	private boolean protectState = true;
	/**
	 * Lock and unlock are pending while these are false; both buttons refuse clicks until
	 * refreshLockRunnable sets them back after 5 seconds.
	 */
	private boolean isRefreshLock = true;
	private boolean isRefreshUnLock = true;
	/**
	 * False for 5 seconds after any command, so refreshUI does nothing and the views set at click
	 * time stay visible.
	 */
	private boolean isCanRefresh = true;
	
	private Handler postHandler = new Handler();
	private Runnable refreshRunnable = new Runnable() 
	{
		@Override
		public void run()
		{
			isCanRefresh = true;
			refreshUI();
		}
	};

	private Handler lockPostHandler = new Handler();
	private Runnable refreshLockRunnable = new Runnable() 
	{
		@Override
		public void run()
		{
			isRefreshLock = true;
			isRefreshUnLock = true;
			setLockViewGreen();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.page_youtai_lock_control);
		setTitleVisibility(false);
		
		 soundUtls = new SoundUtls();
         soundUtls.initEplugSoundPool(this);
         soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable()); 
		
		// Without a readable door-lock state the screen shows an offline toast and closes.
		if (initDevInfo() == false) 
		{
			AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.sys_dev_offline));
			finish();
		}
		
		setStatusErrFullScreenEnabled(true);
		setErrStausClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
        soundUtls.release();
	}
	
	@Override
	protected void onRestart()
	 {
			super.onRestart();
			soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable()); 
	 }
	
	@Override
	protected void onResume()
	{
		super.onResume();
        refreshUI();
	}

	private void getExtraData() 
	{
		Extras = getIntent().getExtras();
    	if(Extras != null)
    	{
    		handle = Extras.getInt("handle");
    	}
	}
	
	private boolean initDevInfo()
    {
    	Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
    	// Only a Slave carrying dev_info and an RFDoorLockInfo private block yields a state; any
    	// other object leaves doorState as it was.
    	if (obj != null && obj.dev_info != null && obj instanceof Slave) 
        {
		    devInfo = obj.dev_info.buildRFSlaveVirtualLkDev((Slave) obj);
			Slave slave = (Slave)obj;
			if(slave!=null&&slave.rfdev!=null&&slave.rfdev.dev_priv_data!=null)
			{
		    	RFDoorLockInfo doorLockInfo = (RFDoorLockInfo)slave.rfdev.dev_priv_data;
		    	if(doorLockInfo!=null&&doorLockInfo.stat!=null)
		    	{
		    		doorState = doorLockInfo.stat;
		    	}
			}
		}
    	if(doorState==null)
    	{
			 return false;
		}
    	else
    	{
			 return true;
    	}
		
    }
	
	private void refreshUI()
    {
	    // Returns early while suppressed; otherwise initDevInfo rereads the state before any view
	    // is touched.
	    if(isCanRefresh == true&&initDevInfo())
	    {
		    Log.Activity.d("is_door_open = "+doorState.is_door_open);    		
			protectState = doorState.is_guard;
            setProtectSate();
            setDoorState(doorState.is_door_open);	    		
            // Repaints both lock buttons green on every accepted refresh.
            setLockViewGreen();
	    }
    }
	private void setDoorState(boolean isState)
	{
		 if(isState)
		 {
			 imYtlockState.setImageResource(R.drawable.yt_ks);
		 }
		 else
		 {
			 imYtlockState.setImageResource(R.drawable.yt_gs);

		 }
	}
	/**
	 * Greys only the button that was pressed: true greys lock, false greys unlock.
	 */
	private void setLockState(boolean isState)
	{
		if(isState)
		{
			imYtLock.setColorFilter(colorGray);
			tvYtLock.setTextColor(colorGray);
		}
		else
		{
			imYtUnLock.setColorFilter(colorGray);
			tvYtUnLock.setTextColor(colorGray);
		}

	}
	private void setProtectSate()
	{
		// The button for the opposite action is shown red and the current one grey; for example,
		// while guarded, unguard is red.
		if(protectState)
		{
			imYtlockUnguard.setColorFilter(colorRed);
			tvYtlockUnguard.setTextColor(colorRed);
			imYtlockGuard.setColorFilter(colorGray);
			tvYtlockGuard.setTextColor(colorGray);
		}
		else
		{
			imYtlockUnguard.setColorFilter(colorGray);
			tvYtlockUnguard.setTextColor(colorGray);
			imYtlockGuard.setColorFilter(colorRed);
			tvYtlockGuard.setTextColor(colorRed);
		}

	}
	private void setLockViewGreen()
	{
		imYtLock.setColorFilter(colorGreen);
		tvYtLock.setTextColor(colorGreen);
		imYtUnLock.setColorFilter(colorGreen);
		tvYtUnLock.setTextColor(colorGreen);
	}
	private void onClickUnguard()
	{
		if(protectState==false)
		{
			AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.yt_guard_close));
		}
		else
		{
			AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.guard_close));
		    soundUtls.playSound(1);
			protectState = false;
	        setProtectSate();
	        // Without group handles the command goes to this screen's handle; otherwise each group
	        // member gets the same command and the own handle is not used.
	        if(MyUtils.isArrayEmpty(mGroupHandles))
			{
		         CLib.ClRFDoorLockCtrl(handle, (byte)0,(byte)0x2, false);
			}
			else
			{
				for(int groupHandle:mGroupHandles)
				{
					CLib.ClRFDoorLockCtrl(groupHandle, (byte)0,(byte)0x2, false);
				}
			}
	        // Starts the suppression window so the next event does not repaint the old guard state
	        // before the device reports the change.
	        setPostHandlerRun();
		}
	}
	private void setPostHandlerRun()
	{
		// Removing first means a second command restarts the 5000 ms window instead of queuing a
		// second early refresh.
		postHandler.removeCallbacks(refreshRunnable);
        postHandler.postDelayed(refreshRunnable, 5000);
        isCanRefresh = false;
	}
	private void onClickGuard()
	{
		if(protectState==true)
		{
			AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.yt_guard_open));
		}
		else
		{
			AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.guard_open));
		    soundUtls.playSound(1);
			protectState = true;
	        setProtectSate();
	        if(MyUtils.isArrayEmpty(mGroupHandles))
			{
		         CLib.ClRFDoorLockCtrl(handle, (byte)0,(byte)0x2, true);
			}
			else
			{
				for(int groupHandle:mGroupHandles)
				{
					CLib.ClRFDoorLockCtrl(groupHandle, (byte)0,(byte)0x2, true);
				}
			}
	        setPostHandlerRun();
		}

	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if(id==R.id.ll_ytlock_unguard)
		{
		    onClickUnguard();
		} 
		else if(id==R.id.ll_ytlock_guard)
		{
		    onClickGuard();
		}
		else if(id==R.id.ll_yt_lock)
		{
			// Lock and unlock work on a single device only, so they are refused when group handles
			// exist.
			if(MyUtils.isArrayEmpty(mGroupHandles)==false)
			{
				AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.group_operate_not_support));
				return;
			}
			// Either pending flag blocks both buttons, so only one lock or unlock command is in
			// flight at a time.
			if(isRefreshLock==false)
			{
				AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.youtai_locking));
				return;
			}
			if(isRefreshUnLock==false)
			{
				AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.youtai_unlocking));
				return;
			}
            soundUtls.playSound(1);
            // A lock with no open password is sent to the set-password screen; its result comes
            // back through onActivityResult with request code 200. A null doorState goes to the
            // password dialog.
            if(doorState!=null&&doorState.has_open_passwd==false)
            {
            	Intent intent = new Intent(this,YtSetPasswordActivity.class);
            	Bundle extras = new Bundle();
    			extras.putInt("handle", handle);
    			extras.putBoolean("set_or_change", true);
    			intent.putExtras(extras);
    			startActivityForResult(intent, 200);
            }
            else
            {
            	inputPassword();
            }
		}
		else if(id==R.id.ll_yt_unlock)
		{
			if(MyUtils.isArrayEmpty(mGroupHandles)==false)
			{
				AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.group_operate_not_support));
				return;
			}
			if(isRefreshLock==false)
			{
				AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.youtai_locking));
				return;
			}
			if(isRefreshUnLock==false)
			{
				AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.youtai_unlocking));
				return;
			}
            soundUtls.playSound(1);
            // Unlock needs no password.
            controlLockState(false,0);
		}
	}
	@Override
	protected void initSubView() 
    {
		super.initSubView();
		imYtlockState = (ImageView)subFindViewById(R.id.im_ytlock_state);
		llYtlockUnguard = (LinearLayout)subFindViewById(R.id.ll_ytlock_unguard);
		imYtlockUnguard = (ImageView)subFindViewById(R.id.im_ytlock_unguard);
	    tvYtlockUnguard = (TextView)subFindViewById(R.id.tv_ytlock_unguard);
	    llYtlockGuard = (LinearLayout)subFindViewById(R.id.ll_ytlock_guard);
	    imYtlockGuard = (ImageView)subFindViewById(R.id.im_ytlock_guard);
	    tvYtlockGuard = (TextView)subFindViewById(R.id.tv_ytlock_guard);
	    
	    llYtLock = (LinearLayout)subFindViewById(R.id.ll_yt_lock);
	    imYtLock = (ImageView)subFindViewById(R.id.im_yt_lock);
	    tvYtLock = (TextView)subFindViewById(R.id.tv_yt_lock);
	    llYtUnLock = (LinearLayout)subFindViewById(R.id.ll_yt_unlock);
	    imYtUnLock = (ImageView)subFindViewById(R.id.im_yt_unlock);
	    tvYtUnLock = (TextView)subFindViewById(R.id.tv_yt_unlock);
	    
	    // All four rows go through the base click hook, which sends them to
	    // baseViewOnClickListerCallBack.
	    setSubViewOnClickListener(llYtlockUnguard);
	    setSubViewOnClickListener(llYtlockGuard);
	    setSubViewOnClickListener(llYtLock);
	    setSubViewOnClickListener(llYtUnLock);
	    
	    colorGreen =  getResources().getColor(R.color.green);
	    colorGray = getResources().getColor(R.color.gray_black);
	    colorRed = getResources().getColor(R.color.red);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from request 200 locks, using the "pwd" extra; a missing extra gives
		// 0.
		if(requestCode==200&&resultCode==1&&data!=null)
		{
			int pwd = data.getIntExtra("pwd", 0);
			controlLockState(true,pwd);
		}
	}
	@Override
	public void CallbackHandler(int event, int obj_handle, int cookie) 
    {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, cookie));
		super.CallbackHandler(event, obj_handle, cookie);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch (event) 
        {
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
	    case CLib.UE_LOGIN_ONLINE:
	    case CLib.UE_INFO_MODIFY:
	    case CLib.UE_LOGIN_ERROR:
        	refreshUI();
        	// These session events also let the base class check online status for this device.
        	checkStatus(event, handle, devInfo);
            break;
        case CLib.UE_ENV_MON_MODIFY:
        	refreshUI();
        	break;
        // wrong password
        case CLib.SAE_YT_LOCK_CTRL_PASSWD_ERR:
        	// A rejected password ends the pending state at once instead of waiting for
        	// refreshLockRunnable. Because isCanRefresh is still false, the refreshUI call after
        	// it does nothing until the 5-second window ends.
        	isRefreshLock = true;
        	isRefreshUnLock = true;
        	setLockViewGreen();
        	refreshUI();
        	AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.sys_dev_err_pwd));
    		break;
        // no password set on the lock
        case CLib.SAE_YT_LOCK_CTRL_NO_PASSWD:
        	refreshUI();
     	    AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.ytlock_no_set_pwd));
     	    break;
        case CLib.SAE_COMMON_CTRL_FAILED:
     	    AlertToast.showAlert(YtLockControlActivity.this, getString(R.string.common_fail));
     	    // Ends suppression early so the failed change is replaced by the device's real state.
     	    // The scheduled refreshRunnable still runs later and refreshes again.
     	    isCanRefresh = true;
     	    refreshUI();
     	    break;
        }
	}
	private void controlLockState(boolean isLock,int pwd)
	{
        if(isLock==true)
        {
        	CLib.ClYTRFDoorLockCtrl(handle, (byte)0, isLock, pwd);
        }
        else
        {
        	// Unlock always sends -1 in place of a password.
        	CLib.ClYTRFDoorLockCtrl(handle, (byte)0, isLock, -1);
        }
        setLockState(isLock);
        setPostHandlerRun();
        // Each lock command restarts the 5000 ms timer that clears both pending flags and turns
        // the buttons green again.
        lockPostHandler.removeCallbacks(refreshLockRunnable);
        lockPostHandler.postDelayed(refreshLockRunnable, 5000);
        // The pending flag is set after the timer is armed; only the flag for the requested action
        // is cleared later by the callback or the timer.
        if(isLock==true)
        {
        	isRefreshLock = false;
        }
        else
    	{
        	isRefreshUnLock = false;
    	}
	}
	
	private void inputPassword()
	{
		final CustomSlidDialog.GridPwdViewDialogUtil dialogUtil;
		dialogUtil = new CustomSlidDialog.GridPwdViewDialogUtil(this,null);
		final CustomSlidDialog customSlidDialog = 
				CustomSlidDialog.GridPwdViewDialog(YtLockControlActivity.this, dialogUtil);
		customSlidDialog.setTitle(getString(R.string.ytlock_input_pwd));
		customSlidDialog.setTitleTextColor(getResources().getColor(R.color.main_blue));
		customSlidDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					if(dialogUtil.getPwdViewString()!=null)
					{
						// The OK button does nothing unless exactly six characters were entered.
						// Parsing drops leading zeros, so "012345" is sent as 12345.
						if(dialogUtil.getPwdViewString().length()==6)
						{
						    customSlidDialog.dismiss();
						    controlLockState(true,Integer.parseInt(dialogUtil.getPwdViewString()));
						}
					}
				}
		});
		customSlidDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Cancelling only closes the dialog and sends no command.
						customSlidDialog.dismiss();
			}
			});
		customSlidDialog.show();
	}


}
