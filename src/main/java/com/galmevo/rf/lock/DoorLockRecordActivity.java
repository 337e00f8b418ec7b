/*
 * Shows a door lock's event history as an expandable list grouped by calendar day, with a header
 * that shows the date of the group at the top of the screen. On resume, and when the SDK reports
 * loaded history items, refreshListItemData copies every entry from
 * DoorLockTabActivity.sharedHistoryQueryHelper. addGroupInfo then splits the entries into
 * groupData (one timestamp per day) and childData (that day's items), and the adapter is notified
 * and every group expanded. Scrolling records the first visible flat position, and when scrolling
 * stops changeHeadView maps that position back to a group to redraw the header. Controller ids are
 * mapped to names so that remote-control events show a readable sender.
 */
package com.galmevo.rf.lock;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.RfDoorLockController;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.ixnezo.clib.CLib;

public class DoorLockRecordActivity extends BaseActivity {

	private ExpandableListView listview;
	private ListItemAdapter listAdapter;

	/**
	 * One entry per day group, holding the timestamp in seconds of the first item of that day;
	 * index i matches childData.get(i).
	 */
	private List<Integer> groupData;
	/**
	 * Items of each group, parallel to groupData; when at least one item is kept both lists have
	 * the same size, otherwise this holds a single empty list.
	 */
	private List<List<RfCommHistoryItem>> childData;
	/**
	 * Snapshot of the shared helper's histories, refilled on every refresh.
	 */
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	/**
	 * Controller id written as a decimal string, mapped to the controller's name; rebuilt on each
	 * resume.
	 */
	private Map<String, String> mControllerMap = new HashMap<String, String>();

	/**
	 * child_sdf formats an item's time of day; group_sdf_d and group_sdf_ym format the day and the
	 * year-month shown on a group row.
	 */
	private SimpleDateFormat child_sdf, group_sdf_ym, group_sdf_d;

	private View headLine;
	private TextView tvHeadDay;
	private TextView tvHeadMouth;
	private TextView tvHeadWeek;
	private TextView tvHeadYear;

	private DevInfo devInfo;

	private Drawable redDrawable;//开锁

	private Drawable yellowDrawable;//异常

	private Drawable orangeDrawable;//电量低提醒

	private Drawable brownDrawable;//电量低

	private Drawable violetDrawable;//关锁

	private Drawable blackDrawable;

	private Drawable blueDrawable;//门锁走出告警状态

	private Drawable lightRedDrawable;//门锁进入告警状态

    private Drawable greenDrawable;

	/**
	 * Device object handle read from the intent extra "handle"; stays 0 when there are no extras.
	 */
	private int handle;
	private boolean isShowTitle;
	/**
	 * Holds the firstVisibleItem value from onScroll, a flat position counting both group and
	 * child rows.
	 */
	private int lastVisibleItemPosition = 0;
	private ImageView ivToTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the title check below, because it sets isShowTitle.
		getExtraData();
		child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
		group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
		setContentView(R.layout.page_gatelock_hisrec);
		if(isShowTitle){
			setTitle(getString(R.string.title_hisrec));
			setTitleVisibility(true);
		}else{
			setTitleVisibility(false);
		}
		// The header shows today's date until history arrives and changeHeadView replaces it.
		setDefaultHead();
	}

	

	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt before the list refresh so that remote-control entries can resolve controller
		// names.
		initControllerNameMap();
		if(DoorLockTabActivity.sharedHistoryQueryHelper != null){
			// Tells the shared query helper that the history page is showing again.
			DoorLockTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
		}
		checkStatus(0, handle, devInfo);
		refreshListItemData();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		violetDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);// 紫色开关
		redDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);
		blueDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);
		lightRedDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);
		yellowDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
		brownDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);
		greenDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);
		blackDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);
		orangeDrawable = this.getResources().getDrawable(R.drawable.shape_circle_hollow_orange_color);
		tvHeadDay = (TextView)subFindViewById(R.id.hr_headtv_day);
		tvHeadMouth = (TextView)subFindViewById(R.id.hr_headtv_mouth);
		tvHeadWeek = (TextView)subFindViewById(R.id.hr_headtv_week);
		tvHeadYear=(TextView) subFindViewById(R.id.hr_headtv_year);
		headLine = subFindViewById(R.id.hr_headview);
		ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);

		// Created before the adapter is attached, because the adapter reads these lists for its
		// counts.
		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<RfCommHistoryItem>>();
		listview = (ExpandableListView)subFindViewById(R.id.hr_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		// No expand arrow is shown, since groups are kept expanded and group clicks are consumed.
		listview.setGroupIndicator(null);
		listview.setDivider(null);
		setBtnOnClick();
		setListTouchClick();
	}

	@Override
	protected void CallbackHandler(int event,int objHandle,int callbackHandle) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, objHandle, callbackHandle));
		super.CallbackHandler(event, objHandle, callbackHandle);
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			// Refreshes devInfo before checkStatus so the status check sees the current login
			// state.
			initDevInfo();
			checkStatus(event, objHandle, devInfo);
			break;
		case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
			//读取门锁告警历史记录
			if(DoorLockTabActivity.sharedHistoryQueryHelper != null){
				// A summary event starts the actual item query; the items arrive later as
				// SAE_RF_DEV_COMM_HISTORY_ITEM.
				DoorLockTabActivity.sharedHistoryQueryHelper.startQueryHistory();
			}
			break;
		case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
			//已获得本次需要查询的历史记录
			if(DoorLockTabActivity.sharedHistoryQueryHelper != null){
				//直接一次性获取本次加载的数据
				DoorLockTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
				// Rebuilds the groups from everything the helper now holds, not only the newly
				// loaded items.
				refreshListItemData();
			}
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		default:
			break;
		}
	}

	private void getExtraData(){
		Bundle bd = getIntent().getExtras();
		if(bd != null){
			// Missing keys give 0 and false.
			handle = bd.getInt("handle");
			isShowTitle = bd.getBoolean("isShowTitle");
		}
	}


	private void initControllerNameMap(){
		mControllerMap.clear();
		// Only a Slave whose rfdev carries door lock data fills the map; otherwise the map stays
		// empty and devInfo is left unchanged.
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if(obj != null && obj instanceof Slave){
			devInfo = obj.dev_info;
			Slave device = (Slave)obj;
			if(device != null && device.rfdev != null && device.rfdev.dev_priv_data != null){
				RFDoorLockInfo dci = (RFDoorLockInfo) device.rfdev.dev_priv_data;
				if(dci != null && dci.controller != null && dci.controller.length > 0){
					RfDoorLockController[] list = dci.controller;
					for(int i=0; i<list.length; i++){
						// When two controllers share an id, the later one in the array wins.
						mControllerMap.put(String.valueOf(list[i].id), list[i].name);
					}
				}
			}
		}
	}
	private void initDevInfo(){
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if(obj != null){
			devInfo = obj.dev_info;
		}
	}

	private void refreshListItemData(){
		// All three lists are cleared first so that groups from an earlier load cannot remain.
		mHistoryList.clear();
		groupData.clear();
		childData.clear();
		if(DoorLockTabActivity.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(DoorLockTabActivity.sharedHistoryQueryHelper.getAllHistories());
		}
		addGroupInfo();
		if(listAdapter != null){
			listAdapter.notifyDataSetChanged();
			int l = 0;
			// Every group is expanded, because group clicks are consumed and the user cannot
			// expand them; changeHeadView also counts every child as visible.
			while(!groupData.isEmpty() && l < groupData.size()) {
				listview.expandGroup(l);
				l++;
			}
		}
		// Recomputes the header for the current scroll position against the new groups.
		changeHeadView(lastVisibleItemPosition);
	}

	//分组，按天(分存两个List，一个为一级item数据，groupData,一个为二级数据，childData，二级数据为日期为同一天的二级item数据集合)
	private void addGroupInfo() {
		// Groups by calendar date (year, month and day). Order of mHistoryList is
		// kept; a new group starts each time the date string changes from the previous kept entry.
		String d_last = "";
		// Collects the items of the group being built; it is only pushed to childData when the
		// date changes or the loop ends.
		List<RfCommHistoryItem> list = new ArrayList<RfCommHistoryItem>();//二级数据集合，为groupdata中一天为组的item的二级item数据集合
		for (RfCommHistoryItem im : mHistoryList) {
			// Items with timestamp 0 are dropped entirely and belong to no group.
			if (im.timestamp == 0)
				continue;
			String h_date = getDateType(im.timestamp);
			// The first kept item opens the first group; it then falls through to the next check,
			// which adds it to list because d_last now equals its date.
			if (d_last.equals("")) {
				groupData.add(im.timestamp);
				d_last = h_date;
			}
			if (d_last.equals(h_date)) {
				list.add(im);
			} else {
				// Example: items dated A, A, B. The first A opens group A, the second A joins
				// list, and B adds a group with B's timestamp, pushes [A, A] and starts [B]; the
				// final add below pushes [B].
				groupData.add(im.timestamp);
				childData.add(list);
				list = new ArrayList<RfCommHistoryItem>();
				list.add(im);
				d_last = h_date;
			}
		}
		// Always pushes the open list, so with no kept items groupData is empty and childData
		// holds one empty list.
		childData.add(list);
	}

	//改变标题日期
	private void changeHeadView(int firstVIP) {

		// With no groups the header keeps whatever it showed before.
		if (groupData.size() == 0)
			return;
		int i = 0;
		// countView is the flat position of the last child row of group i, because group 0's
		// header sits at position 0.
		int countView = childData.get(0).size();
		while(i < groupData.size()){
			// Example: groups of 3 and 2 children fill positions 0–3 and 4–6. For firstVIP 5, 5 >
			// 3 so countView becomes 3+2+1 = 6 and i becomes 1; then 5 <= 6 stops the loop at
			// group 1.
			if(firstVIP <= countView || i+1 >= childData.size()) {
				break;
			} else {
				countView += childData.get(i+1).size()+1;
			}
			i ++;
		}
		// Falls back to the first group if the walk ran past the end.
		if (i >= groupData.size())
			i = 0;

		// A negative timestamp marks an unsynchronized lock time: the date parts are hidden and
		// the month and week views show fixed text at different sizes.
		if (groupData.get(i) < 0) {
			headLine.setVisibility(View.GONE);
			tvHeadDay.setVisibility(View.GONE);
			tvHeadYear.setVisibility(View.GONE);
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvHeadMouth.setText(getString(R.string.lock_device));
			tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
			return;
		}
		headLine.setVisibility(View.VISIBLE);
		tvHeadDay.setVisibility(View.VISIBLE);
		tvHeadYear.setVisibility(View.VISIBLE);
		// Restores the sizes and visibility changed by the unsynchronized branch, which matters
		// when the header switches back from that state.
		tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		String day = Timer.getTime(groupData.get(i), "dd");
		String mouth = Timer.getTime(groupData.get(i), "MM");
		String year = Timer.getTime(groupData.get(i), "yyyy" + getString(R.string.rf_ds_year_none));
		String week = Timer.getTime(groupData.get(i), "E");
		tvHeadDay.setText(day);
		tvHeadMouth.setText(mouth);
		tvHeadYear.setText(year);
		tvHeadWeek.setText(week);
	}

	private void setListTouchClick() {
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
    			// Returning true consumes the click so groups never collapse, which keeps the
    			// flat-position math in changeHeadView valid.
    			return true;
            }
        });
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				switch (i) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// The order matters: the button is first shown when anything past position
						// 0 is visible, then hidden again if the list is at its very top.
						if(listview.getLastVisiblePosition() > 0){
							ivToTop.setVisibility(View.VISIBLE);
						}
						if(listview.getFirstVisiblePosition() == 0) {
							ivToTop.setVisibility(View.GONE);
						}
						// The header is only recomputed when scrolling stops, not on every scroll
						// frame.
						changeHeadView(lastVisibleItemPosition);
						break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				// i is the first visible flat position.
				lastVisibleItemPosition = i;
			}
		});
	}

	private void setDefaultHead() {
		// Seconds since the epoch, the same unit as the item timestamps passed to Timer.getTime.
		int time = (int)(System.currentTimeMillis() / 1000);
		String day = Timer.getTime(time, "dd");
		String mouth = Timer.getTime(time, "MM");
		String year = Timer.getTime(time, "yyyy" + getString(R.string.rf_ds_year_none));
		String week = Timer.getTime(time, "E");
		
		tvHeadDay.setText(day);
		tvHeadMouth.setText(mouth);
		tvHeadYear.setText(year);
		tvHeadWeek.setText(week);
	}
	private void setBtnOnClick(){
		ivToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listview.setSelection(0);
				// The header is set for position 0 right away instead of waiting for a scroll
				// callback.
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	
	
	/**
	 * Negative times map to the fixed key "00" so all such entries can share one group; a real date
	 * formatted as "yyyyMMdd" never equals "00".
	 */
	private String getDateType(int time) {
		if (time < 0)
			return "00";
		// Two timestamps fall in the same group only when their year, month and day strings match.
		return Timer.getTime(time, "yyyyMMdd");
	}

	/**
	 * Exposes groupData and childData as group and child rows; items are read directly from those
	 * lists rather than through getChild.
	 */
	public class ListItemAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			OperChildItemHodler hodler ;
			if (convertView != null) {
				hodler = (OperChildItemHodler) convertView.getTag();
			} else {
				hodler = new OperChildItemHodler(parent);
				convertView = hodler.view;
				convertView.setTag(hodler);
			}
			RfCommHistoryItem item = childData.get(groupPosition).get(childPosition);
			// The top and bottom connector lines form a timeline: a single item hides both, the
			// first item hides its top line, the last item hides its bottom line, and all others
			// show both.
			if(1 == groupData.size() && childData.get(0).size() == 1){
				hodler.iconTop.setVisibility(View.INVISIBLE);
				hodler.iconBottom.setVisibility(View.INVISIBLE);
			}else if(groupPosition == 0 && childPosition == 0){
				hodler.iconTop.setVisibility(View.INVISIBLE);
				hodler.iconBottom.setVisibility(View.VISIBLE);
			}else if(groupPosition == groupData.size()-1 && childPosition == childData.get(groupPosition).size() - 1){
				hodler.iconTop.setVisibility(View.VISIBLE);
				hodler.iconBottom.setVisibility(View.INVISIBLE);
			}else{
				hodler.iconTop.setVisibility(View.VISIBLE);
				hodler.iconBottom.setVisibility(View.VISIBLE);
			}
			StringBuilder builder = new StringBuilder();
			// Each history type sets the background circle, the title and the first part of the
			// description; the description is set once after the switch.
			switch (item.type) {
			case RfCommHistoryItem.TYPE_DOOR_ONOFF:
				if(item.value == 1){
					hodler.rlbg.setBackgroundDrawable(lightRedDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_on));
					builder.append(getString(R.string.guard_desp_on));
				}else if(item.value == 0){
					hodler.rlbg.setBackgroundDrawable(blueDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_off));
					builder.append(getString(R.string.guard_desp_off));
				}
				break;
			case RfCommHistoryItem.TYPE_FORCE_DOOR:{
					hodler.rlbg.setBackgroundDrawable(yellowDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
					builder.append(getString(R.string.guard_desp_nonnormal_vibrate2));
				}
				break;
			case RfCommHistoryItem.TYPE_LOW_POWER:{
					// Low-power records pick their color and message by ex_type; both formatted
					// messages insert ex_value into the string resource.
					if(item.ex_type == RfCommHistoryItem.EX_TYPE_POWER_LOW){
						hodler.rlbg.setBackgroundDrawable(orangeDrawable);
						hodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
						builder.append(String.format(getString(R.string.guard_desp_lower_battery), item.ex_value));
					}else if(item.ex_type == RfCommHistoryItem.EX_TYPE_POWER_EMPTY){
						hodler.rlbg.setBackgroundDrawable(brownDrawable);
						hodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
						builder.append(String.format(getString(R.string.guard_desp_low_battery),  item.ex_value));
					}else{
						hodler.rlbg.setBackgroundDrawable(brownDrawable);
						hodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
						builder.append(getString(R.string.guard_comm_desp_low_battery));
					}
				}
				break;
			case RfCommHistoryItem.TYPE_LOCK_ONOFF:
				// For lock events ex_type names the source, which is written before the open or
				// close text.
				if(item.ex_type == RfCommHistoryItem.EX_TYPE_LOCK_APP){		//app
					builder.append(getString(R.string.guard_desp_app));
				}else if(item.ex_type == RfCommHistoryItem.EX_TYPE_LOCK_REMOTER){
					// ex_value is the controller id; when no name is found the label is followed
					// by the raw id, for example label plus "3".
					String name = mControllerMap.get(String.valueOf(item.ex_value));
					if(TextUtils.isEmpty(name)){
						name = getString(R.string.guard_desp_remote) + item.ex_value;
					}
					builder.append(name).append(" ");
				}else if(item.ex_type == RfCommHistoryItem.EX_TYPE_LOCK_MANUAL){	//	物理按键
					builder.append(getString(R.string.guard_desp_physical));
				}else if(item.ex_type == RfCommHistoryItem.EX_TYPE_LOCK_SYSTEM){	//系统
					builder.append(getString(R.string.guard_desp_system));
				} else if(item.ex_type == RfCommHistoryItem.EX_TYPE_LOCK_WIFI) {
					builder.append(getString(R.string.guard_desp_wifi));
				}
				// Value 1 means opened; any other value is treated as closed.
				if(item.value == 1){
					hodler.rlbg.setBackgroundDrawable(redDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_on));
					builder.append(getString(R.string.guard_desp_lock_open));
				}else{
					hodler.rlbg.setBackgroundDrawable(violetDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_off));
					builder.append(getString(R.string.guard_desp_lock_close));
				}
				break;
			default:
				hodler.rlbg.setBackgroundDrawable(yellowDrawable);			//类型未定义
				hodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
				builder.append(getString(R.string.guard_desp_error));
				break;
			}

			hodler.tvItemDes.setText(builder.toString());
			// Unsynchronized entries hide their time and disable the background, which changes its
			// drawable state.
			if(item.timestamp < 0){
				hodler.tvItemTime.setVisibility(View.GONE);
				hodler.rlbg.setEnabled(false);
			} else {
				hodler.tvItemTime.setVisibility(View.VISIBLE);
				// Timestamps are in seconds; multiplying by 1000L does the math in long, so it
				// cannot overflow int.
				java.util.Date date = new java.util.Date(Long.valueOf(item.timestamp * 1000L));
				String dateText = child_sdf.format(date);
				hodler.tvItemTime.setText(dateText);
				hodler.rlbg.setEnabled(true);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			OperGroupItemHodler hodler ;
			if (convertView != null) {
				hodler = (OperGroupItemHodler) convertView.getTag();
			} else {
				hodler = new OperGroupItemHodler(parent);
				convertView = hodler.view;
				convertView.setTag(hodler);
			}
			// The first group row hides its date bar, since the header above the list already
			// shows that date.
			if (groupPosition == 0) {		//第一行数据不显示
				hodler.liview.setVisibility(View.GONE);
			} else {
				hodler.liview.setVisibility(View.VISIBLE);
                // Converts the group's first timestamp from seconds to milliseconds for the date
                // formatters.
                long itemTime = groupData.get(groupPosition) * 1000L;

				String day;
				// A negative time marks the unsynchronized group, which gets a different
				// background and no year-month text.
				if (itemTime < 0) {
                    hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
					day = getString(R.string.lock_time_unsynchronous);
					hodler.tvdItemYm.setVisibility(View.GONE);
                    hodler.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
				} else {
                    hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
                    hodler.tvdItemYm.setVisibility(View.VISIBLE);
                    hodler.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));

                    day = group_sdf_d.format(new java.util.Date(itemTime));
                    String showYM = group_sdf_ym.format(new java.util.Date(itemTime));
                    hodler.tvdItemYm.setText(showYM);
                }
				hodler.tvdItemDay.setText(day);
			}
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

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Shows the empty-history view whenever there are no groups, including when every item
			// had timestamp 0.
			View tv = findViewById(R.id.lil_no_history);
			if (tv == null) {
				Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
			}
			if (this.getGroupCount() == 0) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * Caches the views of one group row; it is stored as the row's tag so that recycled rows skip
	 * the lookups.
	 */
	private class OperGroupItemHodler {
		private View view;
		private TextView tvdItemDay;
		private TextView tvdItemYm;
		private View liview;
        private LinearLayout llBackgroud;

		public OperGroupItemHodler(ViewGroup parent){
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
			liview = subFindViewById(R.id.hr_ditem_li, view);
			tvdItemDay = (TextView) (subFindViewById(R.id.hr_ditem_day, view));
			tvdItemYm = (TextView) (subFindViewById(R.id.hr_ditem_ym, view));
            llBackgroud = (LinearLayout)subFindViewById(R.id.ll_history_item_bg, view);
		}
	}

	/**
	 * Caches the views of one child row, reused through the row's tag in the same way.
	 */
	private class OperChildItemHodler {
		private View view;
		private TextView tvItemDes;
		private TextView tvItemTime;
		private TextView tvItemTitle;
		private View iconTop;
		private View iconBottom;
		private View rlbg;

		public OperChildItemHodler(ViewGroup parent) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
			iconTop = subFindViewById(R.id.hr_item_topline, view);
			iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
	        rlbg = subFindViewById(R.id.hr_title_rl, view);
			tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
			tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
			tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
		}
	}
}
