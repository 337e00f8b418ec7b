/*
 * Shows one history list in a ListView whose empty view holds a "no record" tip; the tip's wording
 * depends on which adapter was handed in.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * 历史布防子fragment
 *
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class HistoryFragment extends Fragment {

	private ListView mListView = null;
	private BaseAdapter mAdapter = null;
	private boolean mIsHistoryRecord = true;
	private TextView mTxtNoRecordTip = null;

	// 构造方法，必须有至少一个无参的构造方法
	public HistoryFragment() {
	}
	
	// Only a HutlonHistoryAdapter keeps the history wording; any other adapter, null included,
	// switches the tip to the alarm text.
	public HistoryFragment(BaseAdapter adapter){
		mAdapter = adapter;
		if(mAdapter instanceof HutlonHistoryAdapter){
			mIsHistoryRecord = true;
		}else{
			mIsHistoryRecord = false;
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated with no parent, so root layout params from the XML are not applied.
		View v = inflater.inflate(R.layout.fragment_listview, null);
		mListView = (ListView) v.findViewById(R.id.lv_history);
		mTxtNoRecordTip = (TextView) v.findViewById(R.id.txt_no_history);
		View layEmpty = v.findViewById(R.id.rl_history_set_empty);
		// From here the ListView shows or hides the empty layout itself as the adapter's content
		// changes.
		mListView.setEmptyView(layEmpty);
		if(null != mAdapter){
			mListView.setAdapter(mAdapter);
			if(!mAdapter.isEmpty()){
				// Hidden up front when data is already present, so the tip does not show before
				// the list's first layout pass.
				layEmpty.setVisibility(View.GONE);
			}
		}
		if(mIsHistoryRecord){
			mTxtNoRecordTip.setText(getString(R.string.no_history));
		}else{
			mTxtNoRecordTip.setText(getString(R.string.htl_no_warn));
		}
		return v;
	}
	
}
