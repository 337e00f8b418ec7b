/*
 * Device-selection screen that sets a label's member devices. In mode 1 a title button collects
 * the selected serial numbers and sends the label with those members through LinkageManager,
 * showing a loading dialog. CallbackHandler then shows the add result; on success it returns
 * RESULT_OK and finishes, which lets the calling screen finish as well.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.CLib;

/**
 * Device list for selecting the members of a label.
 *
 */
public class LabelDevListActivity extends BaseDevListActivity{
	private LoadingDialog mLoadingDialog = null;
	private String mLabelName = null;
	/**
	 * Chooses between edit and create wording for the loading text and the result toasts.
	 */
	private boolean isEditLabel = false;
	

	@Override
	protected String obtainTopTips() {
		return null;
	}

	@Override
	protected void initTitleView(int mode) {
		setTitleVisibility(true);
		// Only mode 1 gets the Complete button that submits the selection.
		if (mode == 1){
			addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickMakeSure();
				}
				
			});
		}
	}

	@Override
	protected List<Long> obtainSeletedSn() {
		return null;
	}

	@Override
	protected List<DevInfo> obtainShowDevs() {
		return null;
	}
	
	
	@Override
	protected boolean handleEmptyViewClick(View view) {
		// A positive label id opens another instance of this screen in selection mode for that
		// label, started without waiting for a result.
		if (mLabelId > 0){
			//编辑标签时，如果点击空白，跳转到设备选择界面
			Intent intent = new Intent(LabelDevListActivity.this, LabelDevListActivity.class);
			intent.putExtra("model", 1);
			intent.putExtra("label_name", mLabelName);
			intent.putExtra("label_id", mLabelId);
			intent.putExtra("is_edit", true);
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	protected String obtainEmptyViewTips() {
		return mItemModel == 1 ?
				getString(R.string.label_no_device_select) : getString(R.string.label_not_add_device);
	}
	
	@Override
	protected String obtainEmptyViewDesc() {
		return mItemModel == 1 ?
				"" : getString(R.string.label_not_add_device_desc);
	}



	@Override
	protected int obtainEmptyViewIconRid() {
		return R.drawable.ic_no_history;
	}

	@Override
	protected void takeBundleParams(Bundle bundle) {
		mLabelName = bundle.getString("label_name");
		isEditLabel = bundle.getBoolean("is_edit");
	}
	
	private void onClickMakeSure(){
		// The id is preferred; the name lookup covers labels that arrive without an id. If neither
		// finds a label, a new object is built, so the submit becomes an add.
		LnkgLabelExport oldLabel = null;
		if (mLabelId > 0){
			oldLabel = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
		}else{
			oldLabel = LabelHelper.getInstance().getCurCommunityLabelByName(mLabelName);
		}
		if (oldLabel == null){
			oldLabel = new LnkgLabelExport();
		}
		oldLabel.name = mLabelName;
		// Replaces the whole member list; a null selection becomes an empty list, so the label is
		// still sent, with no members.
		oldLabel.devMembers = getAllSelectedSN();
		if (oldLabel.devMembers == null){
			oldLabel.devMembers = new ArrayList<Long>();
		}
		// The return value is only logged; success or failure is handled when the callback event
		// arrives.
		int ret = LinkageManager.getInstance().setLabelOfCurCommunity(oldLabel);
		Log.Activity.i("zzzz setLabelOfCurCommunity ret : " + ret);
		// The loading text is chosen only when the dialog is first created.
		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.getInstance(this);
			if (isEditLabel){
				mLoadingDialog.setLoadingTxt(R.string.label_edit_loading_tip);
			}else{
				mLoadingDialog.setLoadingTxt(R.string.label_create_loading_tip);
			}
		}
		mLoadingDialog.show(getBaseView());
	}
	
	@Override
	protected void CallbackHandler(int event, int handle, int param) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, handle, param));
		super.CallbackHandler(event, handle, param);
		switch(event) {
			case CLib.LA_LABEL_ADD_SUCCESS:
				if (isEditLabel){
					AlertToast.showAlert(this, getString(R.string.label_edit_success));
				}else{
					AlertToast.showAlert(this, getString(R.string.label_create_success));
				}
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				// RESULT_OK is what the calling screen waits for to close itself as well.
				setResult(RESULT_OK);
				finish();
				break;
			case CLib.LA_LABEL_ADD_FAILED:
				if (isEditLabel){
					AlertToast.showAlert(this, getString(R.string.label_edit_fail));
				}else{
					AlertToast.showAlert(this, getString(R.string.label_create_fail));
				}
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Clearing the reference means the next submit creates the dialog again and re-picks its
		// text.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
			return;
		}else if (LoadingDialog.getInstance(this).isShowing()) {
			setHandler();
			LoadingDialog.getInstance(this).dismiss();
			return;
		}
		
		super.onBackPressed();
	}
	
}
