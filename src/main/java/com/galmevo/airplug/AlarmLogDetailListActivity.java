/*
 * Shows one device's alarm logs as an expandable list, with one group per alarm source and that
 * source's log entries as children, and lets the user delete a single entry or all of them.
 * onStart calls showAllLogs, and showAllLogs rebuilds the parallel lists groupData and childData
 * through initData while keeping each group's collapsed state. It then marks the shown logs read
 * for the device. The adapter reads those two lists by index, and both delete paths remove rows by
 * alarm_uuid through SQLiteUtils and then call showAllLogs again.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmLogDetailListActivity extends BaseActivity{
	private RelativeLayout rel_banner_bg = null;
	private ExpandableListView exList_Cameralist = null;
	
	private Bundle Extras = null;
	private int handle = 0;
	private int alarm_id = 0;
	private DevInfo dev = null;
	
	private ExpandAdapter adapter;
	/**
	 * Replaced wholesale by each getAlarmLogsByHandle call, in initData and in the clear-all
	 * dialog.
	 */
	private List<AlarmMsg> logs_data = new ArrayList<AlarmMsg>();
	/**
	 * M, d and H are not zero-padded, and hours use the 24-hour clock.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss");
	/**
	 * Filled by initData with the uuid of each log whose is_read was false; isLogRead checks
	 * against this list to pick the text colour.
	 */
	private List<Integer> unread_uuid = new ArrayList<Integer>();
	/**
	 * groupData and childData are parallel: index i in one matches index i in the other, so any
	 * add or remove must touch both at the same position.
	 */
	private List<Equipment> groupData = new ArrayList<Equipment>();
	private List<List<AlarmMsg>> childData = new ArrayList<List<AlarmMsg>>();
	
	/**
	 * Group objects that were collapsed before a refresh, so showAllLogs can collapse them again
	 * afterwards.
	 */
	private List<Equipment> neededCollapseGroup = new ArrayList<Equipment>();
	
	private RelativeLayout layout_no_content = null;
	private TextView text_no_content = null;
	
	/**
	 * Does nothing beyond the base class handling.
	 */
	public void CallbackHandler(int event, int objHandle, int errNo)
	{
		super.CallbackHandler(event,objHandle,errNo);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_camera_list);
        
        this.setTitleVisibility(true);
        // Without extras, handle stays 0 and dev stays null, so the list shows no logs and onStart
        // marks nothing read.
        this.Extras = this.getIntent().getExtras();
        if(this.Extras != null){
        	this.handle = this.Extras.getInt("handle", 0);
        	this.alarm_id = this.Extras.getInt("alarm_id", 0);
        	this.dev = CLib.DevLookup(this.handle);
        }
        
        this.initViews();
    }
    
    protected void onStart(){
    	super.onStart();
    	
    	// Loading comes before the read marking below, so unread_uuid holds the is_read values
    	// fetched before marking, and unread entries keep the unread colour during this visit.
    	this.showAllLogs();
    	
    	if(this.dev != null && this.alarm_id > 0){
    		// With a specific alarm_id, only that alarm's logs are marked read, and unreadLogs
    		// drops by the count that set_log_read returns.
    		this.dev.unreadLogs -= this.SQLiteUtils.set_log_read(this, this.dev.sn, this.alarm_id);
    	}else if(this.dev != null){
    		// Without an alarm_id, every log of the device is marked read and the counter is reset
    		// to zero rather than reduced.
    		this.SQLiteUtils.set_all_log_read(this, this.dev.sn);
    		this.dev.unreadLogs = 0;
    	}
    }
    
    protected void initSubView(){
    	super.initSubView();
    	this.rel_banner_bg = (RelativeLayout) this.findViewById(R.id.RelativeLayout_page_camera_list);
    	this.exList_Cameralist = (ExpandableListView) this.findViewById(R.id.ExpandableListView_page_camera_list);
    	this.layout_no_content = (RelativeLayout) this.findViewById(R.id.RelativeLayout_page_camera_list_no_content);
    	this.text_no_content = (TextView) this.findViewById(R.id.TextView_page_camera_list_no_content);
	}
    
    private void initViews(){
    	this.setTitle(this.getString(R.string.alarm_log));
    	// Hides the banner layout of the shared page_camera_list layout, which this screen does
    	// not use.
    	this.rel_banner_bg.setVisibility(View.GONE);
    	
    	this.adapter = new ExpandAdapter(this);
    	this.exList_Cameralist.setAdapter(this.adapter);
    	
    	this.addTitleButton(R.drawable.content_discard, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new CustomDialog(AlarmLogDetailListActivity.this).
	        	setTitle("清空报警日志").
	        	setMessage("是否确认清空本页所有报警日志?").
	        	setCancelable(true).
	        	setPositiveButton(
	        			AlarmLogDetailListActivity.this.getString(R.string.common_yes), 
	        			new CustomDialogInterface.OnClickListener()
	        			{
							@Override
							public void onClick(
									CustomDialogInterface cdi,
									int which, CharSequence msg) {
									// Fetches the logs again instead of using childData, so the
									// delete covers whatever the library returns at the moment of
									// confirming.
									AlarmLogDetailListActivity.this.logs_data = CLib.getAlarmLogsByHandle(AlarmLogDetailListActivity.this.getApplicationContext(), AlarmLogDetailListActivity.this.handle);
									if(AlarmLogDetailListActivity.this.logs_data != null && AlarmLogDetailListActivity.this.dev != null){
										for(int i=0;i<AlarmLogDetailListActivity.this.logs_data.size();i++){
											// dev.sn is read only when dev is known. dev comes from
											// the latest showAllLogs lookup.
											AlarmLogDetailListActivity.this.SQLiteUtils.delete_log(
								            		AlarmLogDetailListActivity.this.getApplicationContext(), 
								            			AlarmLogDetailListActivity.this.dev.sn, 
								            			AlarmLogDetailListActivity.this.logs_data.get(i).alarm_uuid);
										}
										// The refresh and the dismiss run only when both logs_data
										// and dev are non-null; otherwise the dialog stays open.
										AlarmLogDetailListActivity.this.showAllLogs();
										cdi.dismiss();
									}
							}}).
	        	setNegativeButton(
	        			AlarmLogDetailListActivity.this.getString(R.string.common_no),
						new CustomDialogInterface.OnClickListener(){
							@Override
							public void onClick(
									CustomDialogInterface cdi,
									int which, CharSequence msg) {
								cdi.dismiss();
							}
	        			}).
	        	show();
			}
    	});
    }
    
    // Index of the group with the same local id and device type, or -1
    private int PositionInGroup(Equipment eq){
    	for(int i=0;i<this.groupData.size();i++){
    		Equipment tmp = this.groupData.get(i);
    		// Only the local id and device type are compared, so two sources with the same pair
    		// share one group even if their names differ.
    		if(tmp.local_id == eq.local_id && tmp.dev_type == eq.dev_type){
    			return i;
    		}
    	}
    	return -1;
    }
    
    private void initData(){
    	// Only the child lists are emptied; groupData keeps its objects so a source that still has
    	// logs reuses its old group object and position.
    	for(int i=0;i<this.childData.size();i++){
    		this.childData.get(i).clear();
    	}
    	this.unread_uuid.clear();
    	this.logs_data = CLib.getAlarmLogsByHandle(this, this.handle);
    	if(this.logs_data == null){
    		this.logs_data = new ArrayList<AlarmMsg>();
    	}
    	for(int i=0;i<this.logs_data.size();i++){
    		AlarmMsg log = this.logs_data.get(i);
    		// The log's alarm_id is used as the equipment's local id for the lookup.
    		Equipment eq = CLib.EquipmentLookupByLocalID(this.handle, log.alarm_id);
    		// When the lookup fails or its type differs from the log, a stand-alone group is built
    		// from the log's own name, type and id, so each log always lands in some group.
    		if(eq == null || eq.dev_type != log.alarm_type){
    			eq = new Equipment();
    			eq.name = log.alarm_name;
    			eq.dev_type = log.alarm_type;
    			eq.local_id = log.alarm_id;
    		}
    		
    		int pos = this.PositionInGroup(eq);
    		if(!log.is_read){
    			this.unread_uuid.add(log.alarm_uuid);
    		}
    		
    		if(pos < 0){
    			this.groupData.add(eq);
    			List<AlarmMsg> child = new ArrayList<AlarmMsg>();
    			child.add(log);
    			this.childData.add(child);
    		}else{
    			this.childData.get(pos).add(log);
    		}
    	}
    	
    	// Groups whose sources no longer have logs are dropped from both lists. The i-- re-checks
    	// the index that the next group shifted into; for child sizes [2,0,1], index 1 is removed
    	// and the size-1 list moves to index 1 and is checked next.
    	for(int i=0;i<this.childData.size();i++){
    		if(this.childData.get(i).size() <= 0){
    			this.childData.remove(i);
    			this.groupData.remove(i);
    			i--;
    		}
    	}
    }
    
    /**
     * Returns true for any uuid not in unread_uuid. The list element is unboxed before ==, so
     * values are compared rather than Integer objects.
     */
    private boolean isLogRead(int uuid){
		for(int i=0;i<this.unread_uuid.size();i++){
			if(this.unread_uuid.get(i) == uuid){
				return false;
			}
		}
		return true;
	}
    
    private void showAllLogs(){
    	
    	this.showLayoutNoContent(false, "");
    	
    	//Save Old Collapsed endpoints
    	this.neededCollapseGroup.clear();
    	// Runs before the data reload, so it reads the expansion state of the old group positions.
    	for(int i=0;i<this.adapter.getGroupCount();i++){
    		if(!this.exList_Cameralist.isGroupExpanded(i)){
    			this.neededCollapseGroup.add(this.groupData.get(i));
    		}
    	}
    	
    	// The device is looked up again on every refresh, so dev reflects the current online state
    	// and the delete handlers use this result.
    	this.dev = CLib.DevLookup(this.handle);
    	if(this.dev != null){
    		if(!this.dev.is_online){
    			this.showLayoutNoContent(true, this.getString(R.string.sys_dev_offline));
    			// Returns before initData, so groupData and childData keep their previous contents
    			// while the offline message is shown.
    			return;
    		}
    		this.initData();
    		//Restore collapsed groups, expand the rest
    		for(int i=0;i<this.adapter.getGroupCount();i++){
    			boolean toCollapse = false;
    			for(int j=0;j<this.neededCollapseGroup.size();j++){
    				// Groups kept by initData are the same objects as before, so a group collapsed
    				// before the refresh is found here again; new groups are expanded.
    				if(this.neededCollapseGroup.get(j).equals(this.groupData.get(i))){
    					toCollapse = true;
    					break;
    				}
    			}
    			if(toCollapse){
    				this.exList_Cameralist.collapseGroup(i);
    			}else{
    				this.exList_Cameralist.expandGroup(i);
    			}
    		}
    		this.adapter.notifyDataSetChanged();
    	}
    	// The empty-list message is also reached when dev is null, since initData was skipped and
    	// childData may be empty.
    	if(this.childData == null || this.childData.size() <= 0){
			this.showLayoutNoContent(true, this.getString(R.string.info_no_alarm_log));
		}
    	
    	
    }
    
    private void showLayoutNoContent(boolean isShow, String tip) {
    	if(isShow) {
			this.exList_Cameralist.setVisibility(View.GONE);
			this.layout_no_content.setVisibility(View.VISIBLE);
			// A null tip leaves the previously shown text in place.
			if(tip !=  null){
				this.text_no_content.setText(tip);
			}
		} else {
			this.exList_Cameralist.setVisibility(View.VISIBLE);
			this.layout_no_content.setVisibility(View.GONE);
		}
	}

	private class GroupViewHolder{
		ImageView image_right_arrow;
		TextView title;
		View bar;
		public void initHolderView(View v){
			this.image_right_arrow = (ImageView) v.findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
			this.title = (TextView) v.findViewById(R.id.TextView_liststyle_exlist_group_title);
			this.bar = v.findViewById(R.id.RelativeLayout_liststyle_exlist_group);
		}
	}
    
    private class ChildViewHolder{
    	ImageView image;
    	TextView name;
    	TextView sms;
    	TextView start;
    	TextView last;
    	View bar;
    	public void initHolderView(View v){
    		this.image = (ImageView) v.findViewById(R.id.img_safepush);
    		this.name = (TextView) v.findViewById(R.id.text_safepush_name);
    		this.sms = (TextView) v.findViewById(R.id.text_safepush_sms);
    		this.start = (TextView) v.findViewById(R.id.text_safepush_start);
    		this.last = (TextView) v.findViewById(R.id.text_safepush_last);
    		this.bar = v.findViewById(R.id.RelativeLayout_safepush);
    	}
    }
    
    public class ExpandAdapter extends BaseExpandableListAdapter{
    	
    	/**
    	 * The context argument is not stored; views are inflated through the activity's getLayout.
    	 */
    	public ExpandAdapter(Context ctx){
    	}

    	@Override
    	public AlarmMsg getChild(int groupPosition, int childPosition) {
    		return AlarmLogDetailListActivity.this.childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions and hasStableIds returns false, so the list does not track
			// rows across data changes.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if(convertView == null){
				holder = new ChildViewHolder();
				convertView = AlarmLogDetailListActivity.this.getLayout(R.layout.liststyle_safe_push);
				holder.initHolderView(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ChildViewHolder) convertView.getTag();
			}
			final AlarmMsg msg = AlarmLogDetailListActivity.this.childData.get(groupPosition).get(childPosition);
			AlarmLogDetailListActivity.this.bitmapUtils.display(holder.image, Equipment.getEqImg(msg.alarm_type));
			holder.name.setText(msg.alarm_name);
			holder.sms.setText(msg.alarm_msg);
			// alarm_time is in seconds; multiplying by the long 1000L keeps the product in long,
			// since a value such as 1,700,000,000 times an int 1000 would overflow int.
			holder.start.setText(AlarmLogDetailListActivity.this.sdf.format(new Date(msg.alarm_time*1000L)));
			// A negative duration is clamped to zero on the message object itself, so later
			// bindings see 0.
			if(msg.alarm_duration < 0){
				msg.alarm_duration = 0;
			}
			// A one-second duration is written as the literal "1" plus the seconds unit; every
			// other value, including 0, goes through TimeUtils.durationFormatSecond.
			if(msg.alarm_duration == 1){
				holder.last.setText(AlarmLogDetailListActivity.this.getString(R.string.timer_desp_last)+"1"+AlarmLogDetailListActivity.this.getString(R.string.timeformat_second));
			}else{
				holder.last.setText(AlarmLogDetailListActivity.this.getString(R.string.timer_desp_last)+
					TimeUtils.durationFormatSecond(AlarmLogDetailListActivity.this, msg.alarm_duration));
			}
			// Read logs use main_color and unread ones alarm_font; the colour is set in both
			// branches so a recycled view does not keep the previous row's colour.
			if(AlarmLogDetailListActivity.this.isLogRead(msg.alarm_uuid)){
				AlarmLogDetailListActivity.this.colorUtils.SetTextColor(holder.name,R.color.main_color);
				AlarmLogDetailListActivity.this.colorUtils.SetTextColor(holder.sms,R.color.main_color);
				AlarmLogDetailListActivity.this.colorUtils.SetTextColor(holder.start,R.color.main_color);
				AlarmLogDetailListActivity.this.colorUtils.SetTextColor(holder.last,R.color.main_color);
			}else{
				AlarmLogDetailListActivity.this.colorUtils.SetTextColor(holder.name,R.color.alarm_font);
				AlarmLogDetailListActivity.this.colorUtils.SetTextColor(holder.sms,R.color.alarm_font);
				AlarmLogDetailListActivity.this.colorUtils.SetTextColor(holder.start,R.color.alarm_font);
				AlarmLogDetailListActivity.this.colorUtils.SetTextColor(holder.last,R.color.alarm_font);
			}
			
			// The listener is attached again on each bind, so a recycled view always carries the
			// positions of the row it now shows.
			this.addChildListener(holder, groupPosition, childPosition);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return AlarmLogDetailListActivity.this.childData.get(groupPosition).size();
		}

		@Override
		public Equipment getGroup(int groupPosition) {
			return AlarmLogDetailListActivity.this.groupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return AlarmLogDetailListActivity.this.groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			if(convertView  == null){
				holder = new GroupViewHolder();
				convertView = AlarmLogDetailListActivity.this.getLayout(R.layout.liststyle_exlist_group);
				holder.initHolderView(convertView);
				convertView.setTag(holder);
			}else{
				holder = (GroupViewHolder) convertView.getTag();
			}
			Equipment eq = AlarmLogDetailListActivity.this.groupData.get(groupPosition);
			holder.title.setText(eq.name);
			
			if(isExpanded){
				AlarmLogDetailListActivity.this.bitmapUtils.display(holder.image_right_arrow, R.drawable.com_down_arrow);
			}else{
				AlarmLogDetailListActivity.this.bitmapUtils.display(holder.image_right_arrow, R.drawable.com_right_arrow);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		private void addChildListener(ChildViewHolder holder, final int groupPosition, final int childPosition){
			holder.bar.setOnLongClickListener(
					new View.OnLongClickListener(){
						@Override
						public boolean onLongClick(View v) {
							// When the login-type check fails, no dialog is shown.
							if(!DevInfo.checkLoginType(AlarmLogDetailListActivity.this.handle, AlarmLogDetailListActivity.this, AlarmLogDetailListActivity.this.getBaseContext())){
								return false;
							}
							//删除日志
							final AlarmMsg msg = AlarmLogDetailListActivity.this.childData.get(groupPosition).get(childPosition);
							new CustomDialog(AlarmLogDetailListActivity.this).
				        	setTitle(msg.alarm_name).
				        	setCancelable(true).
				        	setItems(
				        			new String[]{
				        					AlarmLogDetailListActivity.this.getString(R.string.delete_alarm_log)
				        			},
				        			new CustomDialogInterface.OnClickListener(){
										@Override
										public void onClick(
												CustomDialogInterface cdi,
												int which, CharSequence msg2) {
											// The chosen item is matched by its text against the
											// delete label, and the row is deleted only while dev
											// is known, since dev.sn keys the stored log.
											if(msg2.equals(AlarmLogDetailListActivity.this.getString(R.string.delete_alarm_log)) && AlarmLogDetailListActivity.this.dev != null){
												//删除日志
												AlarmLogDetailListActivity.this.SQLiteUtils.delete_log(
										            		AlarmLogDetailListActivity.this, 
										            			AlarmLogDetailListActivity.this.dev.sn, 
										            			msg.alarm_uuid);
												AlarmLogDetailListActivity.this.showAllLogs();
											}
										}}).
				        	show();
							// Returning false leaves the long click unconsumed in every path.
							return false;
						}});
		}
    	
    }
}
