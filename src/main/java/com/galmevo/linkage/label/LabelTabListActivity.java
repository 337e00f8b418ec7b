/*
 * Lists the current community's labels in a swipeable expandable list. Tapping a row opens that
 * label's device list, and swiping a row reveals edit and delete buttons. onResume and native
 * callbacks both go through refreshUI, which reloads mLabelList from LinkageManager and then
 * either builds the adapter on first use or notifies it. A delete removes the row locally at once
 * and sets isDeleteDelay. While that flag is set, info-changed and home-changed events skip
 * reloading, until a task posted three seconds later clears the flag and reloads. mLabelList is
 * cleared and refilled in place and is never reassigned.
 */
package com.galmevo.linkage.label;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.CLib;

/**
 * 以标签为分组显示联动
 *
 */
public class LabelTabListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, BaseSwipeAdapter.OnSwipeItemClickListener<LnkgLabelExport>{
	
	/**
	 * Delay in milliseconds, as taken by Handler.postDelayed, between a delete and the reload that
	 * follows it.
	 */
	private static final int DELETE_DELAY_REFRESH_TIME = 3000;
    private SwipeListView mSwipList = null;
    private LabelTabListAdapter mLabelAdapter = null;
    /**
     * True from a delete until its delayed reload runs. This keeps a reload from LinkageManager in
     * the meantime from putting back the row that was just removed locally.
     */
    private boolean isDeleteDelay = false;
    private Handler mHandler = new Handler();
    private List<LnkgLabelExport> mLabelList = new ArrayList<LnkgLabelExport>();
    private RelativeLayout mRlEmptyView = null;
    private TextView mTxtEmptyTips = null;
	private TextView mTxtEmptyDesc = null;
	private ImageView mImgVEmptyIcon = null;
    
	/**
	 * A null or empty result leaves the list empty, which lets the SwipeListView show its empty
	 * view. The method returns true in every case, so refreshUI always goes on to notify.
	 */
	private boolean initData(){
		mLabelList.clear();
		List<LnkgLabelExport> labels = LinkageManager.getInstance().getCurCommunityLabels();
		if (labels != null && !labels.isEmpty()) {
			mLabelList.addAll(labels);
		}		
		return true;
	}
	
	private void notifyDataChanged() {
	    if (mLabelAdapter == null) {
	    	mLabelAdapter = new LabelTabListAdapter(this, mLabelList);
		    mLabelAdapter.setSwipeListView(mSwipList);
	        // The item count is passed again after every reload, in both branches, because it
	        // changes with the list.
	        mLabelAdapter.setUnScrollPos(mLabelAdapter.getAllItemCount());
	        mLabelAdapter.setOnChildSwipeItemClickListener(this);
	        mSwipList.setAdapter(mLabelAdapter);
	    } else {
	        mLabelAdapter.setUnScrollPos(mLabelAdapter.getAllItemCount());
	        mLabelAdapter.notifyDataSetChanged();
	    }
	}
	
	private void refreshUI() {
		if (initData()) {
			notifyDataChanged();
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int handle, int param) 
	{
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",event, handle, param));
		super.CallbackHandler(event, handle, param);
		switch (event) {
			// Both events only reload while no delete is waiting for its delayed refresh.
			case CLib.UE_INFO_MODIFY:
			case CLib.LA_HOME_CHANGED:
				if(!isDeleteDelay)
					refreshUI();
				break;
			case CLib.LA_LABEL_DEL_SUCCESS:
				AlertToast.showAlert(this, getString(R.string.label_delete_success));
				break;
			// On failure the row removed locally has to come back, so the list is reloaded at once
			// rather than after the delay.
			case CLib.LA_LABEL_DEL_FAILED:
				AlertToast.showAlert(this, getString(R.string.label_delete_fail));
				refreshUI();
				break;
		}
	}
	
	@Override
    protected void initSubView() {
		super.initSubView();
	    mSwipList = (SwipeListView) subFindViewById(R.id.SwipeListView_label_list);
	    mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_label_empty_view);
		mTxtEmptyTips = (TextView) subFindViewById(R.id.txt_label_empty_tip);
		mTxtEmptyDesc = (TextView) subFindViewById(R.id.txt_label_empty_desc);
		mImgVEmptyIcon = (ImageView) subFindViewById(R.id.imgv_label_empty_icon);
		mImgVEmptyIcon.setImageResource(R.drawable.ic_no_history);
		mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.label_search_icon));
		mTxtEmptyTips.setText(getString(R.string.label_not_add_label));
		mTxtEmptyDesc.setText(getString(R.string.label_not_add_label_desc));
		mSwipList.setEmptyView(mRlEmptyView);
		mSwipList.setOnChildClickListener(this);
	
		mRlEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showCreateLabelPage(LabelTabListActivity.this);
			}
		});
    }
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// A tap while a row is swiped open only closes the row and does not open it.
		if(mSwipList.isPreSwiped())
		{
			mSwipList.cancelSwipe();
		}
		else
		{
			// childPosition indexes mLabelList directly, which matches the adapter reading only
			// group 0.
			LnkgLabelExport label = mLabelList.get(childPosition);
			Log.Activity.i("zzzz label item click,label Name:" + label.name + " ,id="+(int) label.id);
			Intent intent = new Intent(LabelTabListActivity.this, LabelDevListActivity.class);
			intent.putExtra("model", 0);
			intent.putExtra("label_id", label.id);
			intent.putExtra("label_name", label.name);
			intent.putExtra("title", label.name);
			startActivity(intent);
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_list);
		setTitleVisibility(false);
	}

	@Override
	public void onItemClick(LnkgLabelExport item, int pos, String btnName) {
		mSwipList.cancelSwipe();
		Log.Activity.i("zzz label tab slide,label Id:"+(int) item.id + ",label Name :"+item.name + ",Operate:"+ btnName );
		
		// The button is identified by its trimmed text, so the slide-button texts in the row
		// layout must equal the common_edit and common_del_dev strings exactly.
		if(getString(R.string.common_edit).equals(btnName))
		{
			Intent intent = new Intent(this, LabelCreateOrEditActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("from", 255);
			intent.putExtra("label_id" , item.id);
			intent.putExtra("label_name" , item.name);
			startActivity(intent);
		}
		else if(getString(R.string.common_del_dev).equals(btnName))
		{
			// The delete request is sent first. The row is then dropped from the local list so it
			// disappears before the manager's data changes.
			LinkageManager.getInstance().delLableOfCurCommunity(item.id);
			//先从本地列表移除，延时后再重新刷新
			mLabelList.remove(item);
			notifyDataChanged();
			isDeleteDelay = true;
			// The runnable clears the flag before calling refreshUI, so later info events reload
			// normally again.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isDeleteDelay = false;
					refreshUI();
				}
			}, DELETE_DELAY_REFRESH_TIME);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// A first back press calls gotoBackground instead of the default back handling; a repeated
		// key event falls through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			gotoBackground();
	         return true;
	     }
	     return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume so it reflects changes made while another screen
		// was in front.
		refreshUI();
	}
}
