package com.galmevo.airplug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The records tab of the family version: the alarm and event records of every device of the
 * current family, newest first.
 */
public class HistorySetActivity extends BaseActivity {
	private ListView mListView;
	private View mEmptyView;
	private final List<AlarmMsg> mRecords = new ArrayList<AlarmMsg>();
	private final List<String> mDevNames = new ArrayList<String>();
	private RecordAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_set);
		setTitle(getString(R.string.gatelock_record));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mListView = subFindViewById(R.id.lv_history_set);
		mEmptyView = subFindViewById(R.id.rl_history_set_empty);
		mAdapter = new RecordAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshRecords();
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
			// device list, device info or family changed
			case CLib.UE_LOGOUT:
			case CLib.UE_INFO_MODIFY:
			case CLib.LA_HOME_CHANGED:
				refreshRecords();
				break;
			default:
				break;
		}
	}

	private void refreshRecords() {
		final List<AlarmMsg> records = new ArrayList<AlarmMsg>();
		final List<DevInfo> owners = new ArrayList<DevInfo>();
		LinkageCommunityExport community = LinkageCommunityUtils.getCurrentCommunity();
		if (community != null && community.dev != null) {
			for (DevInfo dev : community.dev) {
				List<AlarmMsg> logs = CLib.getAlarmLogsByDev(this, dev);
				if (logs == null)
					continue;
				for (AlarmMsg msg : logs) {
					records.add(msg);
					owners.add(dev);
				}
			}
		}
		// Sort indexes so the owner list stays paired with the records.
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < records.size(); i++)
			order.add(i);
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return records.get(rhs).alarm_time - records.get(lhs).alarm_time;
			}
		});
		mRecords.clear();
		mDevNames.clear();
		for (int i : order) {
			mRecords.add(records.get(i));
			mDevNames.add(owners.get(i).getShowNickorName());
		}
		mAdapter.notifyDataSetChanged();
		mEmptyView.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
		mListView.setVisibility(mRecords.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(HistorySetActivity.this)
						.inflate(R.layout.list_item_history_set, parent, false);
			}
			AlarmMsg msg = mRecords.get(position);
			TextView tvDev = (TextView) convertView.findViewById(R.id.tv_history_set_dev_name);
			TextView tvMsg = (TextView) convertView.findViewById(R.id.tv_history_set_msg);
			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_history_set_time);
			tvDev.setText(mDevNames.get(position));
			tvMsg.setText(msg.alarm_msg != null ? msg.alarm_msg : (msg.alarm_name == null ? "" : msg.alarm_name));
			tvTime.setText(TimeUtils.getDateBySec(msg.alarm_time, "yyyy-MM-dd HH:mm:ss"));
			return convertView;
		}
	}
}
