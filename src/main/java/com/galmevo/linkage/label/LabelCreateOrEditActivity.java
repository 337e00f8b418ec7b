/*
 * Lets the user type a label name to create a new label or rename one, checks it against the
 * current community's labels, then either submits the label directly or moves on to choosing its
 * devices. Intent extras fix the mode (type) and the origin (from) before the layout is built, and
 * onStart reloads the existing labels that the duplicate check reads. From the list origin the
 * button sends the label through LinkageManager and shows a loading dialog until CallbackHandler
 * gets the add result. From the tab origin it opens LabelDevListActivity for a result, and a
 * RESULT_OK reply from there closes this screen too.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.CLib;

public class LabelCreateOrEditActivity extends BaseActivity {
	//create
	public static final int TYPE_CREATE_LABLE_NAME = 1;
	//edit
	public static final int TYPE_EDIT_LABLE_NAME = 2;
	/**
	 * getInt returns 0 for a missing "type" extra, so the mode becomes TYPE_UNKNOW and initView
	 * finishes the activity.
	 */
	public static final int TYPE_UNKNOW = 0;
	//from labelList
	public static final int FROM_LABEL_LIST = 238;
	//from label tab
	public static final int FROM_LABEL_TAB = 255;
	
	private ClearableLinedEditText mClEtName = null;
	private TextView mTxtLabelTips = null;
	private Button mBtnNextOrOk = null;
	
	/**
	 * Snapshot of the current community's labels, refilled by initData on each onStart; labelExist
	 * reads only this list.
	 */
	private List<LnkgLabelExport> mCurLabelList = new ArrayList<LnkgLabelExport>();
	/**
	 * In edit mode this holds the original name, so keeping it unchanged is not flagged as a
	 * duplicate; onClickNext overwrites it with the accepted name.
	 */
	private String mCurLabelName = "";
	private long mSn = 0;
	private short mLabelId = 0;
	private int mType = 0;
	/**
	 * The default applies only when there are no extras at all; a bundle without "from" yields 0,
	 * which matches neither origin, so onClickNext then does nothing.
	 */
	private int mFrom = FROM_LABEL_TAB;
	private LoadingDialog mLoadingDialog = null;
	private final static int REQUEST_CODE_DEVICE_SELECT = 0x88;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate and setContentView, so mType, mFrom and the name
		// are set before any view setup uses them.
		getExtrasData();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lable_create_edit);

	}
	
	private void getExtrasData(){
		Bundle extras = getIntent().getExtras();
		if (extras != null ){
			mSn = extras.getLong("sn");
			mType = extras.getInt("type");
			mFrom = extras.getInt("from");
			mLabelId = extras.getShort("label_id");
			mCurLabelName = extras.getString("label_name");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_DEVICE_SELECT && resultCode == RESULT_OK){
			finish();
		}
		
	}
	
	/**
	 * 判断标签是否存在
	 * @param labelName
	 * @return  true:存在
	 */
	private boolean labelExist(String labelName){
		// Renaming "Kitchen" and leaving it as "Kitchen" returns false here, even though "Kitchen"
		// is still in mCurLabelList.
		if (mType == TYPE_EDIT_LABLE_NAME && mCurLabelName.equals(labelName)){
			return false;
		}
		// Exact, case-sensitive comparison, so "Kitchen" and "kitchen" count as different labels.
		for (LnkgLabelExport item : mCurLabelList) {
			if (item.name.equals(labelName)) {
				return true;
			}
		}
		return false;
	}
	
	private void goBackToLabelList(){
		Intent intent = new Intent();
		intent.putExtra("label_name", mCurLabelName);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void gotoDeviceSelect(){
		// Looked up by name because in the create flow the id is not known to this screen; if it
		// is not found, no label_id is passed.
		LnkgLabelExport oldLabel = LabelHelper.getInstance().getCurCommunityLabelByName(mCurLabelName);
		Intent intent = new Intent(this, LabelDevListActivity.class);
		intent.putExtra("model", 1);
		intent.putExtra("label_name", mCurLabelName);
		if (oldLabel != null){
			intent.putExtra("label_id", oldLabel.id);
		}
		startActivityForResult(intent, REQUEST_CODE_DEVICE_SELECT);
	}

	
	/**
	 * 下一步回调
	 */
	private void onClickNext(){
		
		// The name is trimmed before the check, so " Kitchen " is rejected when "Kitchen" exists,
		// while the live check in onTextChange uses the untrimmed text.
		String trimLabelName = mClEtName.getEditText().getText().toString().trim();
		
		//标签存在
		if (labelExist(trimLabelName)){
			AlertToast.showAlert(this, getString(R.string.label_create_exist));
			return;
		}
		
		mCurLabelName = trimLabelName;
		LnkgLabelExport label = new LnkgLabelExport();
		label.name = mCurLabelName;
		if (mFrom == FROM_LABEL_LIST) {
			//开始创建标签
			LinkageManager.getInstance().setLabelOfCurCommunity(label);
			// The dialog is created once and reused; its text is set only at creation.
			if (mLoadingDialog == null) {
				mLoadingDialog = LoadingDialog.getInstance(this);
				mLoadingDialog.setLoadingTxt(R.string.label_create_loading_tip);
			}
			mLoadingDialog.show(getBaseView());
		}else if (mFrom == FROM_LABEL_TAB) {
			if (mType == TYPE_EDIT_LABLE_NAME){
				Intent intent = new Intent(this, LabelDevListActivity.class);
				intent.putExtra("model", 1);
				intent.putExtra("label_name", mCurLabelName);
				// If the id no longer matches a label of the current community, the name is
				// submitted as a new label instead of opening device selection.
				LnkgLabelExport oldLabel = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
				if (null == oldLabel){
					LnkgLabelExport labelExport = new LnkgLabelExport();
					labelExport.name = mCurLabelName;
					LinkageManager.getInstance().setLabelOfCurCommunity(labelExport);
					if (mLoadingDialog == null) {
						mLoadingDialog = LoadingDialog.getInstance(this);
						mLoadingDialog.setLoadingTxt(R.string.label_create_loading_tip);
					}
					mLoadingDialog.show(getBaseView());
				}else{
					intent.putExtra("label_id", mLabelId);
					intent.putExtra("is_edit", true);
					startActivityForResult(intent, REQUEST_CODE_DEVICE_SELECT);
				}
			}else if (mType == TYPE_CREATE_LABLE_NAME){
				gotoDeviceSelect();
			}
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int handle, int param) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, handle, param));
		super.CallbackHandler(event, handle, param);
		switch(event) {
			case CLib.LA_LABEL_ADD_SUCCESS:
				AlertToast.showAlert(this, getString(R.string.label_create_success));
				if (mLoadingDialog != null){
					mLoadingDialog.dismiss();
				}
				// Only create mode navigates after a successful add: back to the list with the
				// name, or on to device selection from the tab.
				if (mType == TYPE_CREATE_LABLE_NAME){
					if (mFrom == FROM_LABEL_LIST){
						goBackToLabelList();
					}else{
						gotoDeviceSelect();
					}
				}
				break;
			case CLib.LA_LABEL_ADD_FAILED:
				if (mLoadingDialog != null){
					mLoadingDialog.dismiss();
				}
				AlertToast.showAlert(this, getString(R.string.label_create_fail));
				break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mClEtName = (ClearableLinedEditText) subFindViewById(R.id.clearable_create_label_name);
		mBtnNextOrOk = (Button) subFindViewById(R.id.btn_label_next_or_ok);
		mTxtLabelTips = (TextView) subFindViewById(R.id.txt_label_name_tips);
		initView();
		setOnClickListner(mBtnNextOrOk);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch(v.getId()) {
			case R.id.btn_label_next_or_ok:
				onClickNext();
				break;
		}
	}
	
	private void initView(){
		mClEtName.setHint(getString(R.string.label_hint));
		mClEtName.setTextSize(16);
		mClEtName.setLengthLimitEnable(true);
		mClEtName.setAlwaysShowLenAndClear(true);
		// The name is limited to 24 characters.
		mClEtName.setMaxLength(24);
		mClEtName.setTextLenVisible(true);
		mClEtName.setTextLenColor(getResources().getColor(R.color.label_create_limit_length));
		EditText editText = mClEtName.getEditText();
		editText.setTextColor(getResources().getColor(R.color.black_60));
		editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mClEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			
			@Override
			public void onTextChange(String curString, boolean isFormat) {
				// The button stays disabled while the field is empty, so onClickNext is not
				// reached with an empty name.
				if (TextUtils.isEmpty(curString)){
					mBtnNextOrOk.setEnabled(false);
				}else{
					mBtnNextOrOk.setEnabled(true);
				}
				if (labelExist(curString)){
					mTxtLabelTips.setVisibility(View.VISIBLE);
				}else{
					mTxtLabelTips.setVisibility(View.INVISIBLE);
				}
			}
			
		});
		
		// Any type other than create or edit closes the screen.
		if (mType == TYPE_CREATE_LABLE_NAME) {
			setTitle(getString(R.string.label_create));
			mClEtName.setText("");
		} else if (mType == TYPE_EDIT_LABLE_NAME){
			setTitle(getString(R.string.label_edit));
			mClEtName.setText(mCurLabelName);
		}else{
			finish();
		}
		//判断下一步/完成
		if (mFrom == FROM_LABEL_TAB){
			mBtnNextOrOk.setText(getString(R.string.common_next));
		}else if (mFrom == FROM_LABEL_LIST){
			mBtnNextOrOk.setText(getString(R.string.common_ok));
		}
	}
	
	private boolean initData(){
		mCurLabelList.clear();
		List<LnkgLabelExport> list = LinkageManager.getInstance().getCurCommunityLabels();
		// A null or empty list leaves mCurLabelList empty, so every name passes labelExist.
		if (list != null && !list.isEmpty()){
			mCurLabelList.addAll(list);
		}
		return true;
	}
	
	private void refreshUI(){
		if (initData()){
			//keep cursor to end
			EditText editText = mClEtName.getEditText();
			// Setting the trimmed text again moves the cursor to the end and drops the stray
			// spaces before the user edits.
			editText.setText(editText.getText().toString().trim());
			editText.setSelection(editText.getText().length());
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		refreshUI();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the instance returned by getInstance, so this runs even when mLoadingDialog
		// was never created here.
		LoadingDialog.getInstance(this).dismiss();
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes the dialog and leaves the screen open.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
			return;
		}
		super.onBackPressed();
	}
	
	
}
