/*
 * Shows live temperature and operating figures for a heat-pump device in a list whose groups are
 * all expanded. A Timer fires every five seconds and posts to handler, which asks the device's UDP
 * info to refresh. When CallbackHandler receives UE_INFO_MODIFY, refreshData copies the readings
 * into values and redraws. initData maps each group label to its child labels, and DetailAdapter's
 * holders read labels from details and numbers from values at the same group and child positions.
 * onDestroy cancels the timer and clears the handler.
 */
package com.galmevo.htchp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import com.ixnezo.clib.CLib;

public class HtcHpDetailActivity extends BaseActivity{

	/**
	 * Subtracted from each raw temperature before display; for example, a raw 75 becomes 45 before
	 * conversion to the display unit.
	 */
	private static final int TEMP_MINUS_VALUE = 30;//温度偏移值
	ExpandableListView list;
	Button btOk;
	
	DetailAdapter adapter;
	int handle;
	HashMap<String, String[]> details = new HashMap<String, String[]>();
	ArrayList<String> groupLabels = new ArrayList<String>();
	/**
	 * Row 0 holds the four temperatures and row 1 the work figures, matching groups 0 and 1 by
	 * child position; values[1][3] is never written and stays 0.
	 */
	int[][] values = new int[2][4];
	private Timer timer = new Timer();
	/**
	 * Runs on the Timer's background thread, so it only posts a message; the null check covers the
	 * handler being cleared in onDestroy.
	 */
	private TimerTask task = new TimerTask(){
		public void run() {
			if (handler != null)
				handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Built with the activity on the main thread, so refresh requests run there; only message 0 is
	 * handled, and it returns true to mark the message consumed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean flag = false;
			if (msg.what == 0) {
				DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
				if (null != devInfo && null != devInfo.com_udp_info) {
					// Only requests data for this handle; the displayed numbers change only when
					// refreshData runs.
					devInfo.com_udp_info.refreshData(handle);
				}
				flag = true;
			}
			return flag;
		}
	});
	
	private void getIntentData(){
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		handle = b.getInt("handle", 0);
	}
	
	/**
	 * The adapter is redrawn even when the device lookup fails, and in that case the previous
	 * values stay on screen.
	 */
	private void refreshData(){
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(devInfo != null && devInfo.com_udp_info != null){
			HtcHp hp = (HtcHp)devInfo.com_udp_info.device_info;
			values[0][0] = hp.temp_info.inwater_temp - TEMP_MINUS_VALUE;
			values[0][1] = hp.temp_info.outwater_temp - TEMP_MINUS_VALUE;
			values[0][2] = hp.temp_info.env_temp - TEMP_MINUS_VALUE;
			values[0][3] = hp.temp_info.coil_temp - TEMP_MINUS_VALUE;
			values[1][0] = hp.temp_info.heat_capacity;
			// ChildViewHolder splits heat_time as minutes, so 135 shows as 2 hours 15 minutes.
			values[1][1] = hp.temp_info.heat_time;
			values[1][2] = hp.temp_info.saving_power;
		}
		((DetailAdapter)adapter).notifyDataSetChanged();
	}
	
	@Override
	protected void CallbackHandler(int cmdType, int result, int arg1) {
		switch(cmdType){
		case CLib.UE_INFO_MODIFY:
			refreshData();
			break;
		}
	}
	
	
	void initData(){
		String[] labels = getResources().getStringArray(R.array.htchp_detail_group_labels);
		for(String b : labels)
			groupLabels.add(b);
		// Child-label arrays are assigned only for the first two groups, so the group resource
		// must hold exactly two labels; each label then keys its child labels in details.
		int[] detailLabelRes = new int[labels.length];
		detailLabelRes[0] = R.array.htchp_detail_group_temp_labels;
		detailLabelRes[1] = R.array.htchp_detail_group_work_labels;
		for(int i=0; i<groupLabels.size(); i++){
			labels = getResources().getStringArray(detailLabelRes[i]);
			details.put(groupLabels.get(i), labels);
		}		
	}
	
	
	@Override
	protected void initSubView() {
		list = (ExpandableListView)findViewById(R.id.expand_list);
		btOk = (Button)findViewById(R.id.button_ok);
		btOk.setVisibility(View.GONE);
	}
	
	void initView(){
		setTitleVisibility(true);
		setTitle(getString(R.string.htchp_detail_title));
		setBackButtonVisibility(true);
		
		list.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		list.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
		list.setDividerHeight(2);
		
		adapter = new DetailAdapter();
		list.setAdapter(adapter);
		// All groups are expanded at once, so the group rows act as section titles.
		for(int i=0; i<adapter.getGroupCount(); i++)
			list.expandGroup(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_expand_listview);
		
		getIntentData();
		initData();
		initView();
		// Sends the first refresh request after 5 s and then one every 5 s until onDestroy cancels
		// the timer.
		timer.schedule(task, 5000, 5000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (handler != null) {
			handler = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fills values from the last known device state right away instead of waiting for the
		// first update callback.
		refreshData();
	}
	
	public class ViewHolder{
		public View bar;
		public ImageView icon;
		public TextView title;
		public TextView content;
		public ImageView arrow;
		
		public void initHolderView(View view){
			bar = view.findViewById(R.id.expand_list_arrow_layout);
			icon = (ImageView)view.findViewById(R.id.list_icon);
			title = (TextView)view.findViewById(R.id.list_title);
			content = (TextView)view.findViewById(R.id.list_content);
			arrow = (ImageView)view.findViewById(R.id.list_arrow);
		}
		
		void refresh(int groupPosition, int childPosition){
			
		}
	}
	
	public class GroupViewHolder extends ViewHolder{

		@Override
		void refresh(int groupPosition, int childPosition) {
			// Group rows are plain headers with only the title visible.
			bar.setBackgroundColor(getResources().getColor(R.color.air_plug_normal_bg));
			icon.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			title.setText(groupLabels.get(groupPosition));
		}
	}
	
	
	public class ChildViewHolder extends ViewHolder{

		@Override
		void refresh(int groupPosition, int childPosition) {
			String text = details.get(groupLabels.get(groupPosition))[childPosition];
			icon.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			title.setText(text);
			// The content text is pinned to the right edge; adding the same rule again on a
			// recycled view leaves the layout unchanged.
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)content.getLayoutParams();
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			content.setTextColor(main_color);
			text = "";
			if(groupPosition == 0){
				// Temperatures go through getDisplayTemp, and the unit suffix comes from
				// getTempUintString.
				text = MyUtils.getDisplayTemp(HtcHpDetailActivity.this, values[groupPosition][childPosition]) 
						+ MyUtils.getTempUintString(HtcHpDetailActivity.this);
			}
			else if(groupPosition == 1){
				if(childPosition == 0)
					text = values[groupPosition][childPosition] + getString(R.string.htchp_heat_capacity_unit);
				else if(childPosition == 1)
					text = String.format("%d", values[groupPosition][childPosition] / 60) + getString(R.string.appli_timer_hour) +
					String.format("%d", values[groupPosition][childPosition] % 60) + getString(R.string.appli_timer_min);
				else if(childPosition == 2)
					text = values[groupPosition][childPosition] + getString(R.string.htchp_saving_power_unit);
			}
			content.setText(text);
		}
		
	}
	
	private class DetailAdapter extends BaseExpandableListAdapter{

		@Override
		public String getChild(int groupPosition, int childPosition) {
			return details.get(groupLabels.get(groupPosition))[childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ChildViewHolder();
				convertView = getLayout(R.layout.expand_list_style_arrow);
				holder.initHolderView(convertView);
				convertView.setTag(holder);
			}
			else
				holder = (ChildViewHolder)convertView.getTag();
			
			holder.refresh(groupPosition, childPosition);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Child counts come from the label arrays, not from values, so a label with no
			// matching value shows a row with empty content.
			return details.get(groupLabels.get(groupPosition)).length;
		}

		@Override
		public String getGroup(int groupPosition) {
			return groupLabels.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupLabels.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new GroupViewHolder();
				convertView = getLayout(R.layout.expand_list_style_arrow);
				holder.initHolderView(convertView);
				convertView.setTag(holder);
			}
			else
				holder = (GroupViewHolder)convertView.getTag();
			
			holder.refresh(groupPosition, 0);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
	}
	
}
