/*
 * Shows a sensor's event history in an expandable list grouped by calendar day, with a fixed
 * header above the list that follows the day of the topmost visible row. initData sets a flag that
 * chooses one of two data paths. The older path turns the device's valid history entries into
 * CommHistory records, merges in records saved locally for the device, asks the library for
 * entries from lastTime, and writes the records back in onStop. The newer path copies every item
 * held by SensorTab's shared query helper and redraws as library callbacks report new items. Both
 * paths fill groupData and a parallel child list, and the adapter, the header logic and the
 * timeline lines all index them by group position, so both must be rebuilt together.
 */
package com.galmevo.rf.sc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SensorHistoryActivity extends BaseActivity {
	/**
	 * Device handle from the intent extras; it must be read before initData looks the device up by
	 * it, and it is also the target of the library history query.
	 */
	private int handle;
	
	private TextView tvHeadWeek;
	private TextView tvHeadYear;
	private TextView tvHeadMouth;
	private TextView tvHeadDay;
	private ImageView ivToTop;
	/**
	 * Flat list position of the first visible row, counting group headers and children alike; it
	 * is updated on every scroll and picks the day shown in the fixed header.
	 */
	private int lastVisibleItemPosition = 0;

	private View headLine;
	
	/**
	 * Older-format records built from the device's history entries, with the merged local records
	 * after them; onStop writes this list back.
	 */
	private List<CommHistoryUtils.CommHistory> datalist;
	/**
	 * Older-format records read from local storage in onResume, replaced on each resume rather
	 * than appended to.
	 */
	private List<CommHistoryUtils.CommHistory> locallist = new ArrayList<CommHistoryUtils.CommHistory>();
	protected DevInfo devInfo;
	protected Obj obj;

	protected CommDetectorHistory[] historyList;

	private ExpandableListView listview;
	private ListItemAdapter listAdapter;
	/**
	 * One key per day group: the timestamp of the first record in that group. A negative key marks
	 * records whose time is not synchronized and selects the alternate header and group-row style.
	 */
	private List<Integer> groupData;
	/**
	 * Child records per group for the older format, index-aligned with groupData.
	 */
	private List<List<CommHistoryUtils.CommHistory>> childData;
	/**
	 * Child records per group for the newer format, index-aligned with groupData.
	 */
	private List<List<RfCommHistoryItem>> newHischildData;

	private SimpleDateFormat group_sdf_d;
	private SimpleDateFormat group_sdf_ym;
	private SimpleDateFormat child_sdf;

	private CommHistoryUtils commHistory;
	/**
	 * Timestamp passed to the library history query. It is set from local storage on resume, then
	 * from the first record after sorting, and saved in onStop.
	 */
	private int lastTime = 0;
	private boolean isSupportNewHistory = false; // 是否支持同步新版历史记录

	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	
	private boolean isShowTitle;
	private Drawable violetDrawable;
	private Drawable redDrawable;
	private Drawable blueDrawable;
	private Drawable lightRedDrawable;
	private Drawable yellowDrawable;
	private Drawable brownDrawable;
	private Drawable greenDrawable;
	private Drawable blackDrawable;
	private Drawable pinkDrawable;
	
	/**
	 * Display values for one history row: the circle drawable, the title text and the description
	 * text.
	 */
	public static class HistoryUiData {
		Drawable draw;
		String title;
		String desc;
	}
	
	/**
	 * Resolves the device object by handle. For a Slave with device private data whose type test
	 * passes, it takes the detector history array and the new-history support flag from its
	 * CommDetector, and it returns whether historyList is set.
	 */
	protected boolean initData() {
		obj = UserManager.getObjByHandle(handle, this.isPhoneUser);
		if (obj != null && null != obj.dev_info) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slaveObj = (Slave) obj;
				if (null != slaveObj && null != slaveObj.rfdev && null != slaveObj.rfdev.dev_priv_data) {
					if (slaveObj.dev_type == Slave.IJ_RFGW && slaveObj.ext_type == Slave.RF_EXT_TYPE_QSJC
							|| slaveObj.ext_type == Slave.RF_EXT_TYPE_GAS
							|| slaveObj.ext_type == Slave.RF_EXT_TYPE_HMCO
							|| slaveObj.ext_type == Slave.RF_EXT_TYPE_HMYW
							|| slaveObj.ext_type == Slave.RF_EXT_TYPE_HMQJ){
						this.historyList = ((CommDetector) slaveObj.rfdev.dev_priv_data).his;
						CommDetectorStat stat = ((CommDetector) slaveObj.rfdev.dev_priv_data).stat;
						if (stat != null) {
							this.isSupportNewHistory = stat.is_support_new_history;

						}
					}
				}
			}
		}
		return this.historyList != null;
	}
	
	
	/**
	 * Reads the device handle and whether to show the title bar; without extras both keep their
	 * defaults of 0 and false.
	 */
	private void getExtraData(){
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			handle = extras.getInt("handle");
			isShowTitle = extras.getBoolean("isShowTitle");
		}
	}	
	@SuppressWarnings("deprecation")
	@Override
	protected void initSubView() {
		// Loads the circle drawables that getItemUiData hands to rows, finds the header views and
		// attaches the adapter before any data exists; the list stays empty until a refresh fills
		// groupData.
		super.initSubView();
		violetDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);
		redDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);
		blueDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);
		lightRedDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);
		yellowDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
		brownDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);
		greenDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);
		blackDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);
		pinkDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_pink_color);
		
		tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
		tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
		tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
		tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
		ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
		
		headLine = subFindViewById(R.id.hr_headview);
		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<CommHistoryUtils.CommHistory>>();
		newHischildData = new ArrayList<List<RfCommHistoryItem>>();
		listview = (ExpandableListView) subFindViewById(R.id.hr_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		// With no group indicator and no divider, groups stay expanded and cannot be collapsed by
		// tapping (see setListTouchClick).
		listview.setGroupIndicator(null);
		listview.setDivider(null);
		
		setBtnOnClick();
		setListTouchClick();
	}
	

	private void setBtnOnClick() {
		ivToTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header is set for position 0 here directly rather than waiting for a scroll
				// event.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle must be read before initData looks the device up.
		getExtraData();
		initData();
		// Child rows show the time of day, and group rows show the day plus a year-month pattern
		// taken from resources; all use the default locale.
		child_sdf = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
		group_sdf_d = new SimpleDateFormat("dd",Locale.getDefault());
		group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month),Locale.getDefault());
		commHistory = new CommHistoryUtils(this);
		datalist = new ArrayList<CommHistoryUtils.CommHistory>();
		setContentView(R.layout.page_gatelock_hisrec);
		if (isShowTitle) {
			setTitle(getString(R.string.title_hisrec));
			setTitleVisibility(true);
		} else {
			setTitleVisibility(false);
		}
		// Shows today's date in the header until data arrives; this needs the header views found
		// in initSubView.
		setDefaultHead();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a device object no history is loaded and the list stays empty.
		if(obj==null)
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		else {
			// Newer format: marks the page as open on the shared helper, then shows whatever the
			// helper already holds; further items arrive through CallbackHandler.
			if (this.isSupportNewHistory) {
				if (SensorTab.sharedHistoryQueryHelper != null) {
					SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);					
				}
				refreshNewHistoryListItemData();
			} else {
				// Older format: loads the saved records and last time, asks the library for
				// entries from that time, and draws at once with what the device object already
				// holds; UE_INFO_MODIFY events redraw later.
				locallist.clear();
				if (null != commHistory) {
					lastTime = commHistory.getHistoryLastTime(obj.sn);
					locallist = commHistory.getHistoryJsonData(obj.sn);
				}
				Log.Activity.e("read localList.size = " + locallist.size()
						+ " ,lastTime = " + lastTime);
				CLib.ClRFDevQueryHistory(handle, lastTime);
				refreshListItemData();
			}
		}
		
	}

	@Override
	protected void CallbackHandler(int msg_id, int param, int handle) {
		Log.CLib.i(String.format("--history--Recv Handle message, event=%d, obj_handle=" + "0x%08x"
				+ ", callback_handle=%d", msg_id, param, handle));
		super.CallbackHandler(msg_id, param, handle);
		switch (msg_id) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			{
				// Re-resolves the device after login-state events so that obj, devInfo and the
				// history fields match the new state before checkStatus runs.
				initData();
				checkStatus(msg_id, param, devInfo );
			}
			
			break;
		case CLib.UE_INFO_MODIFY:
			// Redraws for the older format only; the newer format updates through the history
			// events below.
			if (!this.isSupportNewHistory) {
				refreshListItemData();
			}
			break;

		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;

			// 新版历史记录
		case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
			// A summary event starts the helper's item query, and the item events that follow
			// trigger the redraw.
			if (this.isSupportNewHistory) {
				if (SensorTab.sharedHistoryQueryHelper != null) {
					SensorTab.sharedHistoryQueryHelper.startQueryHistory();
				}
			}
			break;

		// 新版历史记录
		case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
			if (this.isSupportNewHistory) {
				if (SensorTab.sharedHistoryQueryHelper != null) {
					// Pulls the received items into the helper first, so the refresh that follows
					// reads them.
					SensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
					refreshNewHistoryListItemData();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 在这里保存数据到本地
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Saves only when there are records and a device to key them by. At most
		// DOORLOCAL_INFO_NUM records are written, taken from the front of datalist, where the
		// sorted device records sit before the merged local ones.
		if (null != commHistory && !datalist.isEmpty() && null != obj) {

			if (datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
				commHistory.saveHistoryToJSON(obj.sn,
						datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
			} else {
				commHistory.saveHistoryToJSON(obj.sn, datalist);
			}
			commHistory.saveLastTimeToJSON(obj.sn, lastTime);
			Log.Activity.e("save datalist.size = " + datalist.size() + " ,last_time = " + lastTime);
		}
	}

	private void setListTouchClick() {
		// Returning true consumes group clicks, so the expanded groups cannot be collapsed by
		// tapping.
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				return true;

			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				case SCROLL_STATE_FLING:
					break;
				// 0 is the idle state. The to-top button shows once any row past the first is
				// visible, but hides again when the first row is visible, and the later check wins
				// when both hold. The header is then updated from the last onScroll position.
				case 0:
					if (listview.getLastVisiblePosition() > 0) {
						ivToTop.setVisibility(View.VISIBLE);
					}
					if (listview.getFirstVisiblePosition() == 0) {
						ivToTop.setVisibility(View.GONE);
					}
					changeHeadView(lastVisibleItemPosition);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only records the position; header updates wait until scrolling stops.
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}

	private void setDefaultHead() {
		// Current time in seconds, the same unit that record timestamps are given to Timer.getTime
		// elsewhere.
		int time = (int) (System.currentTimeMillis() / 1000);
		String day = Timer.getTime(time, "dd");
		String month = Timer.getTime(time, "MM");
		String year = Timer.getTime(time, "yyyy" + getString(R.string.rf_ds_year_none));
		String week = Timer.getTime(time, "E");
		tvHeadDay.setText(day);
		tvHeadMouth.setText(month);
		tvHeadYear.setText(year);
		tvHeadWeek.setText(week);
	}
	

	/**
	 * 刷新listview显示的数据，从中cl库获取最新的数据
	 */
	private void refreshListItemData() {
		// Returns without touching the list when initData finds no history array.
		if (initData()) {
			if (obj!=null) {
				// The three lists are cleared together so groupData and childData stay aligned.
				datalist.clear();
				groupData.clear();
				childData.clear();
				if(historyList != null){
					for (CommDetectorHistory c : historyList) {
						// Entries not marked valid are skipped.
						if(c.is_valid){
							CommHistoryUtils.CommHistory commHistory2 = new CommHistoryUtils.CommHistory(c);
							datalist.add(commHistory2);
						}
					}
				}
				if (datalist.size() > 0) {
					// The list is reversed before the sort, and Collections.sort is stable, so
					// records that compare equal end up in the reverse of the device's order.
					// lastTime then takes the first record's timestamp after sorting.
					Collections.reverse(datalist); // 颠倒排序
					Collections.sort(datalist);
					lastTime = datalist.get(0).time_stamp;
				}
				
				// Debug dump of the timestamps in both lists.
				StringBuffer sb = new StringBuffer();
				for(int i = 0; i < datalist.size(); i++){
					sb.append(i + " " + datalist.get(i).time_stamp+"\n");
				}
				Log.Activity.d("\n############datalist##############\n"+sb+"##########################");
				
				StringBuffer sb2 = new StringBuffer();
				for(int i = 0; i < locallist.size(); i++){
					sb2.append(i + " " + locallist.get(i).time_stamp+"\n");
				}
				Log.Activity.d("\n############locallist##############\n"+sb2+"##########################");
				
				// Local records are merged into datalist before grouping, so saved history shows
				// together with the device's records.
				combineHistoryList(locallist, datalist);
				
				addGroupInfo();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
					// Every group is expanded after the change is announced; ExpandableListView
					// groups start collapsed, so children would otherwise stay hidden.
					for (int i = 0; i < groupData.size(); i++) {
						listview.expandGroup(i);
					}
				}
				changeHeadView(lastVisibleItemPosition);
			}
		}
	}

	private void refreshNewHistoryListItemData() {
		// Rebuilds the newer-format groups from a fresh copy of the helper's histories; childData
		// is not touched because the adapter reads newHischildData in this mode.
		mHistoryList.clear();
		groupData.clear();
		newHischildData.clear();

		if (SensorTab.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(SensorTab.sharedHistoryQueryHelper.getAllHistories());
		}
		
		addNewHistoryGroupInfo();

		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
			for (int i = 0; i < groupData.size() && !groupData.isEmpty(); i++) {
				listview.expandGroup(i);
			}
		}
		changeHeadView(lastVisibleItemPosition);
	}

	/**
	 *	合并历史记录
	 */
	public static void combineHistoryList(List<CommHistoryUtils.CommHistory> small, List<CommHistoryUtils.CommHistory> big) {
		// Appends the records of small to big, skipping any part that already overlaps the end of
		// big; nothing happens when small is empty.
		if (small == null || small.isEmpty())
			return;
		
		if (big == null) {
			big = new ArrayList<CommHistoryUtils.CommHistory>();
		}
		if (big.isEmpty()) {
			big.addAll(small);
			return;
		}

		// If small starts earlier than big ends, all of small is appended without an overlap
		// search.
		if (small.get(0).time_stamp < big.get(big.size()-1).time_stamp ) {
			big.addAll(small);
			return;
		}
		
		
		int small_size = small.size();
		int big_size = big.size();

		CommHistoryUtils.CommHistory first = small.get(0);

		// Otherwise each position of big equal to small's first record is tried as the start of an
		// overlap. Example: big [A,B,C,D], small [C,D,E]: at i=2, C and D match and the loop stops
		// at i+j=4, so j=2 and only [E] is appended, giving [A,B,C,D,E].
		for (int i = 0; i < big_size; i++) {
			if (first.equals(big.get(i))) {
				boolean matchEnd = true;// 是否完全匹配
				int j = 1;
				for (; i + j < big_size && j < small_size; j++) {
					if (!small.get(j).equals(big.get(i + j))) {
						matchEnd = false;
						break;
					}
				}
				// matchEnd stays true when every compared pair matched up to the end of either
				// list; a mismatch moves on to the next candidate start.
				if (matchEnd) {
					// 只追加重叠部分之后的记录
					big.addAll(small.subList(j, small_size));
					return;
				}
			}
		}
		// No overlap was found, so all of small is appended.
		big.addAll(small);
	}

	/**
	 * Maps the flat position to a group by walking cumulative row counts: index starts as group
	 * 0's child count, and each further group adds its children plus one header row. Example with
	 * child counts [3,2]: rows are header 0, children 1 to 3, header 4, children 5 to 6; for
	 * position 5, 5 > 3 makes index 6, then 5 > 6 fails and group 1 is chosen.
	 */
	private void changeHeadView(int firstVisibleItem) {
		if (groupData.size() == 0)
			return;
		int index = isSupportNewHistory ? newHischildData.get(0).size() : childData.get(0).size();
		int j = 0;
		for (int i = 0; i < groupData.size(); i++) {
			if (isSupportNewHistory) {
				// In both branches the loop also stops at the last group, so the next group's
				// child list exists whenever it is read.
				if (firstVisibleItem > index && i + 1 < newHischildData.size()) {
					index += newHischildData.get(i + 1).size() + 1;
				} else {
					j = i;
					break;
				}
			} else {
				if (firstVisibleItem > index && i + 1 < childData.size()) {
					index += childData.get(i + 1).size() + 1;
				} else {
					j = i;
					break;
				}
			}

		}
		// A negative group key means the time is not synchronized: the day, year and divider are
		// hidden, and the device label and unsynchronized text are shown with their sizes swapped.
		if (groupData.get(j) < 0) {
			headLine.setVisibility(View.GONE);
			tvHeadDay.setVisibility(View.GONE);
			tvHeadYear.setVisibility(View.GONE);
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvHeadMouth.setText(getString(R.string.lock_device));
			tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
		} else {
			// Restores the sizes and visibility that the branch above changes, then shows the
			// group's date.
			headLine.setVisibility(View.VISIBLE);
			tvHeadDay.setVisibility(View.VISIBLE);
			tvHeadYear.setVisibility(View.VISIBLE);
			tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			String day = Timer.getTime(groupData.get(j), "dd");
			String month = Timer.getTime(groupData.get(j), "MM");
			String year = Timer.getTime(groupData.get(j), "yyyy" + getString(R.string.rf_ds_year_none));
			String week = Timer.getTime(groupData.get(j), "E");
			tvHeadDay.setText(day);
			tvHeadMouth.setText(month);
			tvHeadYear.setText(year);
			tvHeadWeek.setText(week);
		}
	}


	/**
	 * Gives every negative timestamp the same key "00", so all unsynchronized records fall into
	 * one group; other times map to yyyyMMdd.
	 */
	private String getDateType(int time) {
		if (time < 0) {
			return "00";
		}
		return Timer.getTime(time, "yyyyMMdd");
	}

	/**
	 * 为历史记录数据按照天为单位进行分组
	 */
	private void addGroupInfo() {
		// Records are split into groups wherever the calendar date changes between neighbours.
		// The group key is the timestamp of the first record in each group.
		String formattime = "";
		List<CommHistoryUtils.CommHistory> tagList = new ArrayList<CommHistoryUtils.CommHistory>();
		for (CommHistoryUtils.CommHistory info : datalist) {
			String tempFormatTime = Timer.getTime(info.time_stamp,"yyyyMMdd");
			// The empty key marks the first record, which opens the first group and then falls
			// through to be added to it.
			if (formattime.equals("")) {
				groupData.add(info.time_stamp);
				formattime = tempFormatTime;
			}
			if (formattime.equals(tempFormatTime)) {
				tagList.add(info);
			} else {
				// The date changed: the finished list is stored for the previous group, and a new
				// one is started with this record.
				groupData.add(info.time_stamp);
				childData.add(tagList);
				tagList = new ArrayList<CommHistoryUtils.CommHistory>();
				tagList.add(info);
				formattime = tempFormatTime;
			}
		}
		// With an empty datalist, groupData stays empty while one empty child list is still added;
		// the adapter counts groups from groupData, so nothing shows.
		childData.add(tagList);
	}

	/**
	 * 新版历史记录，为历史记录数据按照天为单位进行分组
	 */
	private void addNewHistoryGroupInfo() {
		String formattime = "";
		List<RfCommHistoryItem> tagList = new ArrayList<RfCommHistoryItem>();
		String dateType = "";
		for (RfCommHistoryItem info : mHistoryList) {
			// Zero timestamps are dropped entirely; negative ones are kept and grouped by
			// getDateType.
			if (info.timestamp == 0) {
				continue;
			}
			/* 时间不同步，特殊处理 */
			dateType = getDateType(info.timestamp);
			if (formattime.equals("")) {
				groupData.add(info.timestamp);
				formattime = dateType;
			}

			if (formattime.equals(dateType)) {
				tagList.add(info);
			} else {
				groupData.add(info.timestamp);
				newHischildData.add(tagList);
				tagList = new ArrayList<RfCommHistoryItem>();
				tagList.add(info);
				formattime = dateType;
			}
		}
		newHischildData.add(tagList);
	}

	protected String getItemTime(int timeStamp){	
		// Multiplying by 1000L keeps the product in long: a timestamp of 1,700,000,000 seconds
		// times 1000 is far above the int limit of 2,147,483,647.
		Date date = new Date(Long.valueOf(timeStamp*1000L));
		return child_sdf.format(date);
	}
	
	/**
	 * Type 0 is safe or alarm, type 1 is pause or pause cancelled, and type 3 is low or normal
	 * power; any other type, including 2, shows as an alarm. Only value 0 for type 0, or value 1
	 * for types 1 and 3, picks the first variant; every other value picks the second.
	 */
	protected HistoryUiData getItemUiData(RfCommHistoryItem info) {
		HistoryUiData data = new HistoryUiData();
		
		switch (info.type) {
		case 0:
			if(info.value==0){
				data.draw = pinkDrawable;
				data.title = getString(R.string.guard_title_safe);
				data.desc = getString(R.string.guard_desp_safe);
			}else{
				data.draw = redDrawable;
				data.title = getString(R.string.guard_title_alarm);
				data.desc = getString(R.string.guard_desp_alarm);
			}
			break;
		case 1:
			if (info.value == 1) {
				data.draw = violetDrawable;
				data.title = getString(R.string.guard_title_pause);
				data.desc = getString(R.string.guard_desp_pause);
			} else {
				data.draw = blueDrawable;
				data.title = getString(R.string.guard_title_pause_canel);
				data.desc = getString(R.string.guard_desp_pause_canel);
			}
			break;

		case 3:
			if (info.value == 1) {
				data.draw = greenDrawable;
				data.title = getString(R.string.guard_title_low_power);
				data.desc = getString(R.string.guard_desp_low_power);
			} else {
				data.draw = yellowDrawable;
				data.title = getString(R.string.guard_title_normal_power);
				data.desc = getString(R.string.guard_desp_normal_power);
			}
			break;

		default:
			data.draw = redDrawable;
			data.title = getString(R.string.guard_title_alarm);
			data.desc = getString(R.string.guard_desp_alarm);
			break;
		}

		
		return data;
	}
	
	/**
	 * The type numbers differ from the newer format (1 is power, 2 is pause), and each type
	 * accepts only values 0 and 1. Any other type or value leaves all three fields null.
	 */
	protected HistoryUiData getItemUiData(CommHistoryUtils.CommHistory info) {
		HistoryUiData data = new HistoryUiData();
		
		switch (info.info_type) {
		case 0:
			if(info.value==0){
				data.draw = pinkDrawable;
				data.title = getString(R.string.guard_title_safe);
				data.desc = getString(R.string.guard_desp_safe);
			}else if(info.value==1){
				data.draw = redDrawable;
				data.title = getString(R.string.guard_title_alarm);
				data.desc = getString(R.string.guard_desp_alarm);
			}
			break;
		case 1:
			if (info.value == 1) {
				data.draw = greenDrawable;
				data.title = getString(R.string.guard_title_low_power);
				data.desc = getString(R.string.guard_desp_low_power);
			} else if (info.value == 0) {
				data.draw = yellowDrawable;
				data.title = getString(R.string.guard_title_normal_power);
				data.desc = getString(R.string.guard_desp_normal_power);
			}
			break;

		case 2:
			if (info.value == 1) {
				data.draw = violetDrawable;
				data.title = getString(R.string.guard_title_pause);
				data.desc = getString(R.string.guard_desp_pause);
			} else if (info.value == 0) {
				data.draw = blueDrawable;
				data.title = getString(R.string.guard_title_pause_canel);
				data.desc = getString(R.string.guard_desp_pause_canel);
			}
			break;

		default:
			break;
		}

		
		return data;
	}
	
	public class ListItemAdapter extends BaseExpandableListAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			
			View lilNoHistory = findViewById(R.id.lil_no_history);
			if (null == lilNoHistory) {
				Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
			}
			if(getGroupCount() == 0){
				lilNoHistory.setVisibility(View.VISIBLE);
			}else{
				lilNoHistory.setVisibility(View.GONE);
			}
		}

		@Override
		public int getGroupCount() {
			// The group count comes from groupData alone, for both formats.
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Reads the child list of the active format, which must have an entry for every group
			// index.
			return isSupportNewHistory ? newHischildData.get(groupPosition).size() : childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// getChildView reads children straight from the lists, so this returns null.
			return null;
		}

		@Override
		public long getGroupId(int i) {
			return i;
		}

		@Override
		public long getChildId(int i, int i1) {
			return i1;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which change whenever the lists are rebuilt.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
			OperGroupItemHodler holder;
			// Recycled rows carry their holder in the tag; new rows inflate one.
			if (view != null) {
				holder = (OperGroupItemHodler) view.getTag();
			} else {
				holder = new OperGroupItemHodler(viewGroup);
				view = holder.view;
				view.setTag(holder);
			}

			// Group 0's row content is hidden; the fixed header above the list shows that group's
			// date.
			if (groupPosition == 0) {
				holder.liview.setVisibility(View.GONE);
			} else {
				holder.liview.setVisibility(View.VISIBLE);

				String day = "";
				String yearAndmonth = "";
				// Converts seconds to milliseconds in long; a negative key stays negative and
				// selects the unsynchronized style.
				long time = groupData.get(groupPosition) * 1000L;
				if (time < 0) {
					// Each branch sets the background, the year-month visibility and the day
					// color, so a recycled row never keeps the other branch's style.
					holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
					day = getString(R.string.lock_time_unsynchronous);
					holder.tvdItemYm.setVisibility(View.GONE);
					holder.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
				} else {
					holder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
					holder.tvdItemYm.setVisibility(View.VISIBLE);
					holder.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
					day = group_sdf_d.format(new Date(time));
					yearAndmonth = group_sdf_ym.format(new Date(time));
					holder.tvdItemYm.setText(yearAndmonth);
				}

				holder.tvdItemDay.setText(day);

			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
			OperChildItemHodler holder;
			if (view != null) {
				holder = (OperChildItemHodler) view.getTag();
			} else {
				holder = new OperChildItemHodler(viewGroup);
				view = holder.view;
				view.setTag(holder);
			}
			
			// Timeline lines: a lone record hides both, the very first record hides the upper
			// line, the last record of the last group hides the lower line, and all others show
			// both. The single-record test checks the first child list of either format.
			if (groupData.size() == 1
					&& ((!childData.isEmpty() && childData.get(0).size() == 1) || (!newHischildData.isEmpty() && newHischildData.get(0).size() == 1))) {
				holder.iconTop.setVisibility(View.INVISIBLE);
				holder.iconBottom.setVisibility(View.INVISIBLE);
			} else if (groupPosition == 0 && childPosition == 0) {
				holder.iconTop.setVisibility(View.INVISIBLE);
				holder.iconBottom.setVisibility(View.VISIBLE);
			} else if (groupPosition == groupData.size() - 1
					&& ((!newHischildData.isEmpty() && childPosition == newHischildData.get(groupPosition).size() - 1) 
							|| (!childData.isEmpty() && childPosition == childData.get(groupPosition).size() - 1))) {
				holder.iconTop.setVisibility(View.VISIBLE);
				holder.iconBottom.setVisibility(View.INVISIBLE);
			} else {
				holder.iconTop.setVisibility(View.VISIBLE);
				holder.iconBottom.setVisibility(View.VISIBLE);
			}

			// Newer format: a negative timestamp hides the time and disables the row background
			// view.
			if (isSupportNewHistory) {
				RfCommHistoryItem info = newHischildData.get(groupPosition).get(childPosition);
				HistoryUiData data = getItemUiData(info);
				int time = info.timestamp;

				holder.tvItemTitle.setText(data.title);
				holder.tvItemDes.setText(data.desc);
				holder.rlbg.setBackgroundDrawable(data.draw);

				if (time < 0) {
					holder.tvItemTime.setVisibility(View.GONE);
					holder.rlbg.setEnabled(false);
				} else {
					holder.tvItemTime.setVisibility(View.VISIBLE);
					holder.tvItemTime.setText(getItemTime(time));
					holder.rlbg.setEnabled(true);
				}
			} else {
				// The older format always shows the time.
				CommHistoryUtils.CommHistory info = childData.get(groupPosition).get(childPosition);
				HistoryUiData data = getItemUiData(info);
				int time = info.time_stamp;

				holder.rlbg.setBackgroundDrawable(data.draw);
				holder.tvItemTitle.setText(data.title);
				holder.tvItemDes.setText(data.desc);

				holder.tvItemTime.setText(getItemTime(time));
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int i, int i1) {
			// Rows are for display only.
			return false;
		}

	}

	/**
	 * Finds a child row's views once per inflated row; inflating with attachToRoot false leaves
	 * attaching the row to the list.
	 */
	private class OperChildItemHodler {
		private View view;
		private View iconTop;
		private View iconBottom;
		private View rlbg;
		private TextView tvItemTitle;
		private TextView tvItemDes;
		private TextView tvItemTime;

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

	/**
	 * Does the same for group rows; llBackgroud is the view whose background switches for
	 * unsynchronized groups.
	 */
	private class OperGroupItemHodler {
		private View view;
		private View liview;
		private TextView tvdItemDay;
		private TextView tvdItemYm;
		private LinearLayout llBackgroud;

		public OperGroupItemHodler(ViewGroup parent) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
			liview = subFindViewById(R.id.hr_ditem_li, view);
			tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
			tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
			llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);
		}
	}

}
