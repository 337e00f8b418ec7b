/*
 * Shows the fault and protection entries currently set on a heat-pump device as an expandable
 * list. onCreate reads the device handle from the intent. initData then builds the label and item
 * tables from string-array resources and fills breakdownBits with indices into breakdownItems.
 * initView attaches BreakdownAdapter, whose holders draw rows from those shared lists. Child rows
 * list each active entry's code and name, tapping a row opens the fault reason screen, and the OK
 * button moves on to the personal-info screen with the same handle.
 */
package com.galmevo.htchp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.HtchpFaultStat;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class HtcHpBreakdownActivity extends BaseActivity{

	ExpandableListView list;
	Button btOk;
	
	BreakdownAdapter adapter;
	/**
	 * Device handle taken from the launch extras; used to look up the device and passed on to the
	 * next screen.
	 */
	int handle;
	ArrayList<String> groupLabels = new ArrayList<String>();
	ArrayList<BreakdownItem> breakdownItems = new ArrayList<BreakdownItem>();
	/**
	 * Indices into breakdownItems for the entries shown: fault positions are stored as they are
	 * and protection positions with 9 added, so the resource arrays must have entries covering
	 * both ranges.
	 */
	ArrayList<Integer> breakdownBits = new ArrayList<Integer>();
	/**
	 * Item used by the reason and procedure child rows; nothing in this class changes it from 0.
	 */
	int selectIndex = 0;
	
	private void getIntentData(){
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// getInt falls back to 0 when the key is absent, but the launching intent must carry an
		// extras bundle.
		handle = b.getInt("handle", 0);
	}
	
	private void initData(){
		String[] labels = getResources().getStringArray(R.array.htchp_breakdown_labels);
		for(String b : labels)
			groupLabels.add(b);
		
		String[] codes = getResources().getStringArray(R.array.htchp_breakdown_codes);
		String[] names = getResources().getStringArray(R.array.htchp_breakdown_names);
		String[] reasons = getResources().getStringArray(R.array.htchp_breakdown_reasons);
		String[] procedures = getResources().getStringArray(R.array.htchp_breakdown_procedures);
		// The names, reasons and procedures arrays are read at the same index as codes, so each
		// must be at least as long as codes.
		for(int i=0; i<codes.length; i++){
			BreakdownItem item = new BreakdownItem();
			item.code = codes[i];
			item.name = names[i];
			// Each entry packs its reasons and procedures with '|' separators, and the pipe is
			// escaped because split takes a regex; for example "a|b" gives two reasons.
			String[] rStrs = reasons[i].split("\\|");
			for(String s : rStrs)
				item.reasons.add(s);
			String[] pStrs = procedures[i].split("\\|");
			for(String s : pStrs)
				item.procedures.add(s);
			breakdownItems.add(item);			
		}		
		
		// Earlier results are dropped first; if the device or its HtcHp info is missing, the
		// method returns here and group 0 has no children.
		breakdownBits.clear();
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(devInfo == null || devInfo.com_udp_info == null || devInfo.com_udp_info.device_info == null || !(devInfo.com_udp_info.device_info instanceof com.ixnezo.clib.HtcHp))
			return;
		
		HtcHp hp = (HtcHp)devInfo.com_udp_info.device_info;
		if(hp.fault_stat.dev_fault != 0){
			// Position i is kept only when the list element there equals 1 and i appears in
			// faultValidBit; the inner break stops at the first match, so each position is added
			// once.
			ArrayList<Integer> bits = MyUtils.getSetBits(hp.fault_stat.dev_fault);
			for(int i=0; i<bits.size(); i++)
				for(int j=0; j<HtchpFaultStat.faultValidBit.length; j++){
					if(bits.get(i) == 1 && i == HtchpFaultStat.faultValidBit[j]){
						breakdownBits.add(i);
						break;
					}
				}
		}
		
		// protection bits follow the fault entries, offset by 9
		if(hp.fault_stat.dev_guard != 0){
			ArrayList<Integer> bits = MyUtils.getSetBits(hp.fault_stat.dev_guard);
			for(int i=0; i<bits.size(); i++)
				for(int j=0; j<HtchpFaultStat.protectValidBit.length; j++){
					if(bits.get(i) == 1 && i == HtchpFaultStat.protectValidBit[j]){
						// For example, a match at position 2 is stored as 11, which selects the
						// twelfth item in breakdownItems.
						breakdownBits.add(i+9);
						break;
					}
				}
		}
	}
	
	/**
	 * Passes the same handle to HtcHpPersonalInfo and finishes, so pressing back from there does
	 * not return to this list.
	 */
	private void onClickOk(){
		Bundle b = new Bundle();
		Intent intent = new Intent();
		b.putInt("handle", handle);
		intent.putExtras(b);
		intent.setClass(this, HtcHpPersonalInfo.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(null != v)
			switch(v.getId()){
			case R.id.button_ok:
				onClickOk();
				break;
			}
	}
	@Override
	protected void initSubView() {
		list = (ExpandableListView)findViewById(R.id.expand_list);
		btOk = (Button)findViewById(R.id.button_ok);
		btOk.setText(getString(R.string.htchp_breakdown_btn));
		setSubViewOnClickListener(findViewById(R.id.button_ok));
	}
	
	/**
	 * Relies on list and btOk having been found by initSubView; running it earlier would
	 * dereference null fields.
	 */
	void initView(){
		setTitleVisibility(true);
		setTitle(getString(R.string.htchp_breakdown_title));
		setBackButtonVisibility(true);
		
		btOk.setBackgroundColor(main_color);
		
		list.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		list.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
		list.setDividerHeight(2);
		
		adapter = new BreakdownAdapter();
		list.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_expand_listview);
		
		getIntentData();
		initData();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Group 0 is the only group the adapter reports, so expanding it on each start shows every
		// active entry without a tap.
		list.expandGroup(0);
	}
	
	/**
	 * Holds the row's subviews, found once per inflated layout and stored as the view's tag, so
	 * recycled rows skip findViewById; subclasses fill them in refresh.
	 */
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
			icon.setVisibility(View.GONE);
			title.setText(groupLabels.get(groupPosition));
			arrow.setColorFilter(main_color);
			String text = "";
			switch(groupPosition){
			case 0:
				text = groupLabels.get(1);
				// The arrow is shown only when there is more than one entry, and its image follows
				// whether group 0 is currently expanded.
				if(breakdownBits.size() > 1){
					arrow.setVisibility(View.VISIBLE);
					if(list.isGroupExpanded(0))
						arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
					else
						arrow.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
				}
				else
					arrow.setVisibility(View.INVISIBLE);
				break;
			case 1:
				for(int i=0; i<breakdownBits.size(); i++)
					text += " "+breakdownItems.get(breakdownBits.get(i)).name;
				// Long summaries are cut to 9 characters plus an ellipsis, so a 14-character text
				// becomes 12 characters, while a text of exactly 12 is kept whole.
				if(text.length() > 12)
					text = text.substring(0, 9)+"...";
				arrow.setVisibility(View.INVISIBLE);
				break;
			default:
				arrow.setVisibility(View.VISIBLE);
				break;
			}
			content.setText(text);
		}
	}
	
	
	public class ChildViewHolder extends ViewHolder{

		
		void addCodeListener(int position){
			// Recycled rows get a new listener on every bind; a click starts
			// HtcHpFaultReasonActivity with no extras.
			bar.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
			        intent.setClass(HtcHpBreakdownActivity.this, HtcHpFaultReasonActivity.class);
					startActivity(intent);
				}
			});
		}
		@Override
		void refresh(int groupPosition, int childPosition) {
			icon.setVisibility(View.GONE);
			arrow.setVisibility(View.INVISIBLE);
			String text1 = "", text2 = "";
			switch(groupPosition){
			case 0:
				// The child position selects the nth active entry, and its stored index picks the
				// item; for example, breakdownBits [3, 11] makes child 1 show item 11.
				text1 = breakdownItems.get(breakdownBits.get(childPosition)).code;
				text2 = breakdownItems.get(breakdownBits.get(childPosition)).name;
				break;
			case 1:
				text1 = breakdownItems.get(breakdownBits.get(childPosition)).name;
				break;
			case 2:
				text1 = breakdownItems.get(breakdownBits.get(selectIndex)).reasons.get(childPosition);
				break;
			case 3:
				text1 = breakdownItems.get(breakdownBits.get(selectIndex)).procedures.get(childPosition);
				break;
			default:
				break;
			}
			title.setText(text1);
			content.setText(text2);
		}
		
	}
	
	private class BreakdownAdapter extends BaseExpandableListAdapter{

		@Override
		public String getChild(int groupPosition, int childPosition) {
			return groupLabels.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view keeps the holder it was tagged with when first inflated, so child
			// views are always tagged with ChildViewHolder to match the cast below.
			if(convertView == null){
				holder = new ChildViewHolder();
				convertView = getLayout(R.layout.expand_list_style_arrow);
				holder.initHolderView(convertView);
				convertView.setTag(holder);
			}
			else
				holder = (ChildViewHolder)convertView.getTag();
			
			holder.refresh(groupPosition, childPosition);
			// Only rows of group 0 get the click listener.
			if(groupPosition == 0)
				((ChildViewHolder)holder).addCodeListener(childPosition);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Only group 0 has children, one per active entry; every other position reports none.
			int count = 0;
			switch(groupPosition){
			case 0:
				count = breakdownBits.size();
				break;
			default:
				break;
			}
			return count;
		}

		@Override
		public String getGroup(int groupPosition) {
			return groupLabels.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// A single group is exposed; groupLabels still supplies that group's content text from
			// its second label.
			return 1;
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
	
	/**
	 * One row of the resource tables, with reasons and procedures holding the '|'-separated parts
	 * for the entry.
	 */
	private class BreakdownItem{
		int id;
		String name;
		String code;
		ArrayList<String> reasons = new ArrayList<String>();
		ArrayList<String> procedures = new ArrayList<String>();
	}
}
