/*
 * Lets the user pick one of the four scene-panel keys and continue to RulesListActivity to bind
 * rules to that key. The handle from the launch intent is resolved to the slave in onResume and on
 * login or info callbacks, which supplies the serial numbers sent on. Tapping a key stores its
 * 1-based id and marks that button selected; the Next button refuses to continue until a key is
 * chosen.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.muduleslist.RulesListActivity;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.CLib;

public class SceneEditActivity extends BaseActivity
{
	private DevInfo dev;
	private Bundle Extras;
	private int handle;
	/**
	 * -1 means no key chosen yet; a tap sets it to position+1.
	 */
	private int keyId = -1;
	
	private CircleFlowerBtn mCircleFlowerBtn;
	private List<CircleFlowerBtnItem> mListBtns;
	
	// data
	private ScenePanel mScenePanel;
	private long masterSn;
	private long slaveSn;
	
	/**
	 * Sends the same extras as the control screen: handle, key id, both serials and
	 * SceneNameActivity as the following screen. The serials are 0 until initDevInfo has found the
	 * device.
	 */
	private void addTitleBtn(){
		addTitleButton(getString(R.string.common_next), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (-1 == keyId)
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_edit_none_btn));
				else
				{
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), RulesListActivity.class);
					Extras.putInt("handle", handle);
					Extras.putBoolean("isSceneCtrl", true);
					Extras.putInt("keyId", keyId);
					Extras.putString("next_name_activity", SceneNameActivity.class.getName());
					Extras.putLong("masterSn", masterSn);
					Extras.putLong("slaveSn", slaveSn);
					intent.putExtras(Extras);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Buttons are added top, right, bottom, left, so position i is key id i+1; the circle
	 * background is turned off here.
	 */
	private void initBtns(View parent){
		mListBtns = new ArrayList<CircleFlowerBtnItem>();
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), R.drawable.scene_img_ctrlbtn_top));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), R.drawable.scene_img_ctrlbtn_right));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), R.drawable.scene_img_ctrlbtn_bottom));
		mListBtns.add(new CircleFlowerBtnItem(getApplicationContext(), R.drawable.scene_img_ctrlbtn_left));
		mCircleFlowerBtn.setCircleBgEnable(false);
		mCircleFlowerBtn.setListBtns(mListBtns);
		mCircleFlowerBtn.initButton(parent);
		mCircleFlowerBtn.setBtnOnClickListener(new CircleFlowerBtn.OnBtnClickListener()
		{
			@Override
			public void onClick(int position) {
				keyId = position + 1;
				refreshBtnsStat(position);
			}
		});
	}
	
	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (Extras != null)
			handle = Extras.getInt("handle");
	}
	
	/**
	 * Same lookup as the control screen; the return value is ignored by the callers in this class.
	 */
	private boolean initDevInfo()
	{
		Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null)
		{
			dev = obj.dev_info;
			masterSn = dev.sn;
			slaveSn = obj.sn;
			Slave slave = (Slave) obj;
			if (slave.rfdev.dev_priv_data != null)
				mScenePanel = (ScenePanel) slave.rfdev.dev_priv_data;
		}
		else
			mScenePanel = null;
		
		return mScenePanel == null ? false : true;
	}
	
	
	/**
	 * Resets every button to enabled, then selects one, e.g. tapping position 2 selects the bottom
	 * button and sets keyId to 3.
	 */
	private void refreshBtnsStat(int ndex)
	{
		for (int i=0; i<mListBtns.size(); i++)
			mListBtns.get(i).stat = CircleFlowerBtn.STAT_ENABLE;
		mListBtns.get(ndex).stat = CircleFlowerBtn.STAT_SELECT;
		mCircleFlowerBtn.refreshBtnsStat(mListBtns);
	}

	
	@Override
	protected void CallbackHandler(int what, int arg1, int arg2)
	{
		
		super.CallbackHandler(what, arg1, arg2);
		
		switch (what)
		{
		
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		// UE_INFO_MODIFY is grouped with the login events here, so it also re-resolves the device
		// and checks status.
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			initDevInfo();
			checkStatus(what, handle, dev);
			break;
			
		}
	}
	
	
	@Override
	protected void initSubView(){
		super.initSubView();
		setTitle(getString(R.string.common_edit));
		mCircleFlowerBtn = (CircleFlowerBtn) findViewById(R.id.circleflowerbtn);
	}	

	/**
	 * Unlike the control screen, the layout is built without first checking that the device
	 * resolves.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getExtraData();
		
		View parent = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_scene_edit_page, null);
		setContentView(parent);
		addTitleBtn();
		initBtns(parent);
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		initDevInfo();
		checkStatus(0, handle, dev);
	}
	
}
