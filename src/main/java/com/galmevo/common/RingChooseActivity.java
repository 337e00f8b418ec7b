/*
 * Lets the user pick one ring from a list, plays a preview of each tapped item, and saves the
 * choice when the title button is pressed. Intent extras give the list kind, the sn and the
 * current ring name. onCreate reads them before it sets the title and builds the list. A Handler
 * set on CommRingHelper reloads the list whenever it receives a message. Confirming saves through
 * saveRingItem and returns the chosen name; back cancels. Both release playback first.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RingChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Chooses which helper list is loaded and which title is shown; any value other than 1 or 2
	 * leaves the list empty and the title unset.
	 */
	private int type; // 1 默认铃声，2 本地铃声
	/**
	 * Passed unchanged to saveRingItem when the choice is confirmed.
	 */
	private long sn;
	private ListView ringList;
	/**
	 * Name of the row drawn as selected; rows are matched to it by exact string equality.
	 */
	private String mCurName = null;
	private RingListAdapter mAdapter;
	/**
	 * The adapter is given this same list, so it is cleared and refilled in place rather than
	 * replaced, and notifyDataSetChanged then shows the new rows.
	 */
	private List<RingItem> mRingItems = new ArrayList<RingItem>();
	private CommRingHelper mRingHelper = null;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because the title and list code below read type and mCurName.
		getExtraData();
		setContentView(R.layout.page_ring_list);
		setTitleVisibility(true);
		
		mRingHelper = CommRingHelper.getHelper(RingChooseActivity.this);
		// Any message posted to this Handler triggers a full reload of the items, whatever its
		// contents.
		mRingHelper.setHandle(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				updateRingAdapter();
			}
		});
		
		if (type == 2) {
			setTitle(R.string.magnet_local_ring);
		} else if (type == 1){
			setTitle(R.string.magnet_default_ring);
		}
		addTitleAddBtn();
		initRingList();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		ringList = (ListView)subFindViewById(R.id.ring_list);
	}
	
	private void getExtraData() {
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			type = bd.getInt("type");
			sn = bd.getLong("sn");
			mCurName = bd.getString("ringName");
			// An absent or empty name falls back to the system-default label, so a row with that
			// label can start out selected.
			if (TextUtils.isEmpty(mCurName)) {
				mCurName = getString(R.string.magnet_system_default);
			}
		}
	}

	private void addTitleAddBtn() {
		String title = getResources().getString(R.string.common_ok);
		addTitleButton(title, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRingHelper.releaseMediaPlay();
				// In single-choice mode this is -1 until a row has been tapped; the preselected
				// row from mCurName alone does not count, so confirming without a tap cancels.
				int pos = ringList.getCheckedItemPosition();
				Log.Activity.i("ring check pos = " + pos);
				if (pos == -1) { 
					setResult(RESULT_CANCELED);
				} else {
					RingItem item = mRingItems.get(pos);
					Log.Activity.i("ring check item = " + item);
					
					// The name is returned with RESULT_OK only when the save reports success.
					boolean ret = mRingHelper.saveRingItem(sn, item);
					if (ret) {
						Intent data = new Intent();
						data.putExtra("ringName", item.name);
						setResult(RESULT_OK, data);
					} else {
						setResult(RESULT_CANCELED);
					}
				}
				finish();
			}
		});
	}
	
	/**
	 * Marks every item whose name equals name and clears the rest; if nothing matches, no row is
	 * shown as selected.
	 */
	private void choseRingItem(String name) {
		for (RingItem item : mRingItems) {
			if (item.name.equals(name)) {
				item.selected = true;
			} else {
				item.selected = false;
			}
		}
	}
	
	/**
	 * The first call builds the adapter before the ListView exists to receive it; later calls,
	 * from the helper's Handler, only refresh it.
	 */
	private void updateRingAdapter() {
		mRingItems.clear();
		if (type == 1) {
			mRingItems.addAll(mRingHelper.getDefaultRings());
		} else if (type == 2) {
			mRingItems.addAll(mRingHelper.getSystemRings());
		}
		
		// Reapplies the current choice after a reload so a refresh does not lose the selection.
		choseRingItem(mCurName);
		
		if (mAdapter == null) {
			mAdapter = new RingListAdapter(this, mRingItems);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void initRingList() {
		// Must come before setAdapter because mAdapter is first created here.
		updateRingAdapter();		
		ringList.setAdapter(mAdapter);
		// Single-choice mode makes the ListView track the tapped position that the confirm button
		// reads.
		ringList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ringList.setOnItemClickListener(this);
	}
	
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder{
		TextView tvName, tvTime;
		RadioButton rButton;
		public ViewHolder(View v) {
			tvName = (TextView)v.findViewById(R.id.magnet_ringlist_name);
			tvTime = (TextView)v.findViewById(R.id.magnet_ringlist_time);
			rButton = (RadioButton)v.findViewById(R.id.magent_ringlist_check);
		}
	}
	
	private class RingListAdapter extends BaseListAdapter<RingItem> {

		public RingListAdapter(Context ctx, List<RingItem> data) {
			super(ctx, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.list_item_ring, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			RingItem ringItem = mDataSource.get(position);
			
			holder.tvName.setText(ringItem.name);
			holder.tvTime.setText(ringItem.lenDesc);
			// Colour and radio state follow item.selected, not the ListView's checked position.
			if (ringItem.selected){
				holder.tvName.setTextColor(RingChooseActivity.this.getResources().getColor(R.color.main_blue));
				holder.rButton.setChecked(true);
			} else {
				holder.tvName.setTextColor(RingChooseActivity.this.getResources().getColor(R.color.black));
				holder.rButton.setChecked(false);					
			}
			
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RingItem item = mRingItems.get(position);
		// Storing the name keeps this choice when the helper later triggers a reload.
		mCurName = item.name;
		choseRingItem(mCurName);
		Log.Activity.i("ring select item = " + item);
		mRingHelper.playNormalRings(item.uri, null);
		// Redraws the rows so that only the tapped one appears selected.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onBackBtnClick() {
		mRingHelper.releaseMediaPlay();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handling only the first key-down, with repeat count 0, stops a held back key from
		// calling onBackBtnClick again and again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackBtnClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
