/*
 * Lets the user choose which linkage labels the device given as the sn extra belongs to, then
 * submits that choice. Labels are rebuilt into mLabelList, and each tap toggles mSn in a label's
 * devMembers. mSelectedLabel keeps the chosen label ids, so a refresh after LA_HOME_CHANGED can
 * apply them again. Confirming sends the ids of labels containing mSn to bindDevToLabels and shows
 * a loading dialog until a bind success or failure callback arrives. A label created on the create
 * page comes back by name and is inserted at the top.
 */
package com.galmevo.linkage.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.ixnezo.clib.CLib;

/**
 * 标签管理界面
 *
 */
public class LabelListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, View.OnClickListener {
	/**
	 * Ties the create page's result to the handling in onActivityResult.
	 */
	private final static int REQUEST_CODE_CREATE_LABEL = 0xFF;
	
	private Button mBtnSure = null;
	private SwipeListView mSwipeListView = null;
	private RelativeLayout mRlEmptyView = null;
	private TextView mTxtEmptyTips = null;
	private TextView mTxtEmptyDesc = null;
	private ImageView mImgVEmptyIcon = null;
	private LabelListAdapter mLabelAdapter = null;
	
	private List<LnkgLabelExport> mLabelList = new ArrayList<LnkgLabelExport>();
	/**
	 * Ids of the labels the user has put mSn into. initData(true) reads from this set instead of
	 * clearing it.
	 */
	private Set<Short> mSelectedLabel = new HashSet<Short>();
	private LoadingDialog mLoadingDialog = null;

	/**
	 * Stays 0 when the intent carries no extras.
	 */
	private long mSn = 0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_label_list);
		setTitle(getString(R.string.label_edit));
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoCreateLabelPage();
			}
		});
		// The first load takes the selection from the labels' current memberships.
		refreshUI(false);
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mBtnSure = (Button) subFindViewById(R.id.btn_label_sure);
		mBtnSure.setOnClickListener(this);
		mSwipeListView = (SwipeListView) subFindViewById(R.id.SwipeListView_label_list);
		mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_label_empty_view);
		mTxtEmptyTips = (TextView) subFindViewById(R.id.txt_label_empty_tip);
		mTxtEmptyDesc = (TextView) subFindViewById(R.id.txt_label_empty_desc);
		mImgVEmptyIcon = (ImageView) subFindViewById(R.id.imgv_label_empty_icon);
		mImgVEmptyIcon.setImageResource(R.drawable.label_icon_search_nothing);
		mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.label_search_icon));
		mSwipeListView.setEmptyView(mRlEmptyView);
		mTxtEmptyTips.setText(getString(R.string.label_not_add_label));
		mTxtEmptyDesc.setText(getString(R.string.label_not_add_label_desc));
		mSwipeListView.setOnChildClickListener(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the loading dialog first and leaves the page only when no dialog is showing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			return;
		}
		super.onBackPressed();
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPos, int childPos, long childPosLong) {
		// childPos indexes mLabelList directly and groupPos is ignored, so the labels are treated
		// as one flat list.
		LnkgLabelExport label = mLabelList.get(childPos);
		if (label.devMembers == null) {
			label.devMembers = new ArrayList<Long>();
		}
		if (label.devMembers.contains(mSn)) {
			label.devMembers.remove(Long.valueOf(mSn));
			mSelectedLabel.remove(label.id);
		} else {
			label.devMembers.add(mSn);
			mSelectedLabel.add(label.id);
		}
		notifyDataChanged();
		return true;
	}
	
	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", what, arg1, arg2));
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		case CLib.LA_HOME_CHANGED:
			// true makes the reload apply the user's current choices to the fresh labels instead
			// of reading choices from them.
			refreshUI(true);
			break;
		// 绑定出错
		case CLib.LA_LABEL_BIND_FAILED:
			// Enabled again so the user can retry.
			mBtnSure.setEnabled(true);
			AlertToast.showAlert(this, getString(R.string.label_bind_fail));
			mLoadingDialog.dismiss();
			break;
		// 绑定成功
		case CLib.LA_LABEL_BIND_SUCCESS:
			AlertToast.showAlert(this, getString(R.string.label_bind_success));
			mLoadingDialog.dismiss();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// 确定点击
		short[] mIds = new short[mLabelList.size()];
		int i = 0;
		for (LnkgLabelExport label : mLabelList) {
			if (label.devMembers != null && label.devMembers.contains(mSn)) {
				mIds[i] = label.id;
				++i;
			}
		}
		// ret is only logged. The outcome arrives later through CallbackHandler.
		int ret = LinkageManager.getInstance().bindDevToLabels(mSn, Arrays.copyOfRange(mIds, 0, i));
        Log.Activity.i("zzzz bindDevToLabels ret : " + ret);
        // The dialog is created once and reused on later confirms.
        if (mLoadingDialog == null) {
        	mLoadingDialog = LoadingDialog.getInstance(this);
        	mLoadingDialog.setLoadingTxt(R.string.label_bind_loading_tip);
        }
        mBtnSure.setEnabled(true);
        mLoadingDialog.show(getBaseView());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CREATE_LABEL && resultCode == Activity.RESULT_OK && data != null) {
			String labelName = data.getStringExtra("label_name");
			if (TextUtils.isEmpty(labelName)) {
				return;
			}
			LnkgLabelExport cloneLabel = null;
	        // An existing label with this name is copied and gets mSn. Otherwise a new label is
	        // made holding only the name and mSn.
	        LnkgLabelExport label = LabelHelper.getInstance().getCurCommunityLabelByName(labelName);
	        if (label == null) {
	        	cloneLabel = new LnkgLabelExport();
	        	cloneLabel.name = labelName;
	            cloneLabel.devMembers = new ArrayList<Long>();
			} else {
				cloneLabel = new LnkgLabelExport(label);
			}
	        cloneLabel.devMembers.add(mSn);
	        mSelectedLabel.add(cloneLabel.id);
	        // Inserted at the top, ahead of the id-sorted labels.
	        mLabelList.add(0, cloneLabel);
	        notifyDataChanged();
		}
	}
	
	/**
	 * 获取外部传递的参数
	 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mSn = bundle.getLong("sn");
		}
	}
	
	private boolean initData(boolean clearSelected) {
		// The list is rebuilt from scratch on every call.
		mLabelList.clear();
		ArrayList<LnkgLabelExport> labels = LinkageManager.getInstance().getCurCommunityLabelsNoDef();
		if (labels != null && !labels.isEmpty()) {
			for (LnkgLabelExport label : labels) {
				LnkgLabelExport cloneLabel = new LnkgLabelExport(label);
	            // With clearSelected false, the selection is read from the data. With it true, the
	            // saved selection is applied to the data.
	            if (!clearSelected) {
	                if (cloneLabel.devMembers.contains(mSn)) {
	                    mSelectedLabel.add(cloneLabel.id);
	                }
	            } else {
	                if (mSelectedLabel.contains(cloneLabel.id)) {
	                    if (!cloneLabel.devMembers.contains(mSn)) {
	                        cloneLabel.devMembers.add(mSn);
	                    }
	                } else {
	                    cloneLabel.devMembers.remove(Long.valueOf(mSn));
	                }
	            }
	            mLabelList.add(cloneLabel);
			}
			
	        // Sorts by id, largest first, because the arguments are swapped. Ids 3, 7, 5 become 7,
	        // 5, 3. Short ids can't overflow the int difference.
	        Collections.sort(mLabelList, new Comparator<LnkgLabelExport>() {
	            @Override
	            public int compare(LnkgLabelExport b, LnkgLabelExport a) {
	                return a.id - b.id;
	            }
	        });
		}
		return true;
	}
	
	private void refreshUI(boolean clearSelected) {
		if (initData(clearSelected)) {
			notifyDataChanged();
		}
	}
	
	private void notifyDataChanged() {
		// The adapter is created on the first call. Later calls only notify it of changes.
		if (mLabelAdapter == null) {
			mLabelAdapter = new LabelListAdapter(this, mLabelList);
			mLabelAdapter.setSwipeListView(mSwipeListView);
			mLabelAdapter.setUnScrollPos(0);
			mLabelAdapter.setCurrentSn(mSn);
			mSwipeListView.setAdapter(mLabelAdapter);
		} else {
			mLabelAdapter.notifyDataSetChanged();
		}
		if (mLabelAdapter.isEmpty()) {
			// With no labels the confirm button is hidden, and setEmptyView shows the empty tips
			// instead.
			mBtnSure.setVisibility(View.GONE);
		} else {
			mBtnSure.setVisibility(View.VISIBLE);
			mBtnSure.setEnabled(existSnInSelectedLabel());
		}
	}
	
	private boolean existSnInSelectedLabel() {
		return true;
	}
	
	/**
	 * 跳转进入标签创建界面
	 */
	private void gotoCreateLabelPage() {
		// The result comes back through onActivityResult with REQUEST_CODE_CREATE_LABEL.
		Intent intent = new Intent(this, LabelCreateOrEditActivity.class);
		intent.putExtra("sn", mSn);
		intent.putExtra("from", 238);
		intent.putExtra("label_name", "");
		intent.putExtra("type", 1);
		startActivityForResult(intent, REQUEST_CODE_CREATE_LABEL);
	}
}
