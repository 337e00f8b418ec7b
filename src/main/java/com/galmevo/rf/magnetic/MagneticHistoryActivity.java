/*
 * Displays a door-magnet device's event history in an expandable list, grouped by calendar day,
 * under a header that shows the date of the group nearest the top of the list.
 * mIsSupportNewHistory, read from the device status, picks one of two data paths. In the old path,
 * the history array is read from the device's private data, filtered, reversed, merged with
 * records stored locally through DoorHistoryLocalUtil, and saved again in onPause. In the new
 * path, records are copied from the helper shared by MagneticTabActivity. Both paths fill
 * groupData with one timestamp per day group, plus a parallel list of child lists that the adapter
 * and changeHeadView read by the same index. SDK events arriving in CallbackHandler trigger the
 * rebuilds.
 */
package com.galmevo.rf.magnetic;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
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

public class MagneticHistoryActivity extends BaseActivity {
	
	/**
	 * Object handle from the intent extras, used to look the device up in UserManager and to
	 * address the history query.
	 */
	private int handle;
	private boolean isShowTitle;  // 是否显示标题
	private Obj obj;
	private DevInfo devInfo;
	private ExpandableListView listview;
	/**
	 * Old-protocol rows: element i holds the records of the day group whose timestamp is
	 * groupData.get(i).
	 */
	private List<List<RFDoorHistoryInfo>> childData;  // 老协议需要
	/**
	 * New-protocol rows, indexed in parallel with groupData in the same way as childData.
	 */
	private List<List<RfCommHistoryItem>> newHischildData; // 新协议需要
	/**
	 * Timestamp in seconds of the first record in each day group; a negative value marks a group
	 * of records whose device time was unsynchronised.
	 */
	private List<Integer> groupData;
	private SimpleDateFormat child_sdf;
	private SimpleDateFormat group_sdf_d;     //日
	private SimpleDateFormat group_sdf_ym;    //年月
	/**
	 * Raw history array taken from the device's private data; initData reports failure while this
	 * is still null.
	 */
	private RFDoorHistoryInfo[] historyList;
	private List<RFDoorHistoryInfo> datalist = new ArrayList<RFDoorHistoryInfo>();  //重新组装临时存储列表  
	private List<RFDoorHistoryInfo> locallist = new ArrayList<RFDoorHistoryInfo>();  // 本地存储列表 
	private DoorHistoryLocalUtil doorHistory;
	private TextView tvHeadDay;
	private TextView tvHeadMouth;
	private TextView tvHeadWeek;
	private TextView tvHeadYear;
	private ImageView ivToTop;
	private View headLine;
	private Drawable  violetDrawable;   //紫色  关
	private Drawable  redDrawable;      //红色  开
	private Drawable  blueDrawable;     //蓝色
	private Drawable  lightRedDrawable;      //淡红色
	private Drawable  yellowDrawable;  //黄色 ，违规操作告警
	private Drawable  brownDrawable;  //棕色 ，低电量告警
	private Drawable  greenDrawable;  //绿色 ，保留
	private Drawable  blackDrawable;  //黑色 ，保留
	private Drawable  orangeDrawable; //橙色 ，保留
	private ListItemAdapter listAdapter;
	/**
	 * Flat position of the first visible row, recorded on every onScroll and later mapped to a
	 * group by changeHeadView.
	 */
	private int lastVisibleItemPosition = 0; //标记上次滑动位置
	/**
	 * Timestamp of the record at index 0 of datalist; it is persisted and passed to
	 * ClRFDevQueryHistory so that only records after it are asked for.
	 */
	private int lastTime = 0;
	
	private boolean mIsSupportNewHistory = false; // 是否支持新历史记录查询协议
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>(); // 新协议记录
	
	/**
	 * Reacts to SDK events. Login-state events re-read the device before checkStatus runs, so
	 * checkStatus receives the current devInfo. UE_INFO_MODIFY rebuilds only the old-protocol
	 * list. The two history events drive the new protocol: the summary starts a query on the
	 * shared helper, and each item event pulls cached records and rebuilds the list. If the helper
	 * is null, these events are ignored.
	 */
	@Override
	protected void CallbackHandler(int event, int handle, int result) {
		Log.Activity.i(String.format("--Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
										event, handle, result));
        super.CallbackHandler(event, handle, result);
		switch(event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
            initData();
            checkStatus(event, handle, devInfo);
            break;
		case CLib.UE_INFO_MODIFY:
            if(!mIsSupportNewHistory) {
                refreshListItemData();
            }
            break;
        case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY: // 历史记录查询
            if(mIsSupportNewHistory) {
                if(MagneticTabActivity.sharedHistoryQueryHelper != null) {
                    MagneticTabActivity.sharedHistoryQueryHelper.startQueryHistory();
                }
            }
            break;
        case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM: // 读取到缓存中的历史记录
            if(mIsSupportNewHistory) {
                if(MagneticTabActivity.sharedHistoryQueryHelper != null) {
                    MagneticTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshNewHistoryListItemData();
                }
            }
            break;
        case CLib.SAE_COMMON_CTRL_FAILED:
            AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		default:
			break;
		}
	}
	
	// save datalist to Json
	@Override
	protected void onPause() {
	    super.onPause();
	    // Only the old protocol persists anything here; the new protocol's records come back from
	    // the shared helper in onResume.
	    if(!mIsSupportNewHistory) {
            if (doorHistory != null && !datalist.isEmpty() && obj != null) {
                // datalist is ordered with the lastTime record first, so subList(0, N) keeps the
                // first N records; for example, with a limit of 100 and 150 records, entries 0 to
                // 99 are written.
                if(datalist.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
                    doorHistory.saveNewHistoryToJSON(obj.sn, datalist.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
                }
                else {
                    doorHistory.saveNewHistoryToJSON(obj.sn, datalist);
                }

                // Saving lastTime lets the next onResume ask the device only for records newer
                // than the ones already stored.
                doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
                Log.Activity.e("save datalist.size = " + datalist.size()+" ,last_time = "+lastTime);
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData returns false when no object is found for the handle or no history array is
		// present; the page then reports the device offline and closes.
		boolean dataOk = initData();
		
		if(!dataOk) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		if(mIsSupportNewHistory && MagneticTabActivity.sharedHistoryQueryHelper != null) {
		    // Tells the shared helper that the history page is showing again before the list is
		    // rebuilt from the records it already holds.
		    MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
		    refreshNewHistoryListItemData();
		}
		else {
            // Reloads the stored records and lastTime first, so the query and the rebuild below
            // both start from the persisted state.
            locallist.clear();
            if (doorHistory != null) {
                locallist = doorHistory.getHistoryJsonData(obj.sn);
                lastTime = doorHistory.getDoorLastTime(obj.sn);
            }
            Log.Activity.e("read localList.size = " + locallist.size() + " ,lastTime = " + lastTime);
            // Asks the device for records after lastTime, then draws the list at once from the
            // stored and current device records; a later UE_INFO_MODIFY rebuilds it again.
            CLib.ClRFDevQueryHistory(handle, lastTime); // 查询新增历史记录
            refreshListItemData();
        }
		checkStatus(0, handle, devInfo);
	}
	
	/**
	 * Reads the handle and the title flag from the intent; without extras they keep their defaults
	 * of 0 and false.
	 */
	private void getExtraData() {
		Bundle bundle;
		bundle = getIntent().getExtras();
        if (null != bundle) {
            handle = bundle.getInt("handle");
            isShowTitle = bundle.getBoolean("isShowTitle");
        }
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		violetDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);
		redDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);
		blueDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);
		lightRedDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);
		yellowDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
		brownDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);
		greenDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);
		blackDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);
		orangeDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_orange_color);
		tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
		tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
		tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
		tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
		ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
		headLine = subFindViewById(R.id.hr_headview);
		
		groupData = new ArrayList<Integer>();
		childData = new ArrayList<List<RFDoorHistoryInfo>>();
		newHischildData = new ArrayList<List<RfCommHistoryItem>>();
		listview = (ExpandableListView) subFindViewById(R.id.hr_list);
		listAdapter =  new ListItemAdapter();
		listview.setAdapter(listAdapter);
		// Removes the default expand arrow; groups are kept open by the refresh methods and by the
		// click handler in setListTouchClick.
		listview.setGroupIndicator(null);
		listview.setDivider(null);
		setBtnOnClick();
		setListTouchClick();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the isShowTitle check below, and before initData in onResume, which
		// needs handle.
		getExtraData();
		child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
		// The year-month pattern comes from a string resource, so the group label can follow the
		// app's language.
		group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
		doorHistory = new DoorHistoryLocalUtil(this);
		setContentView(R.layout.page_gatelock_hisrec);
		if(isShowTitle) {
			setTitle(getString(R.string.title_hisrec));
			setTitleVisibility(true);
		}
		else {
			setTitleVisibility(false);
		}
		
		setDefaultHead();
	}

	/**
	 * Looks up the object for handle. If it is a Slave whose private data is door-magnet info, it
	 * takes the history array and the protocol flag. It returns true only when the object was
	 * found and historyList is non-null. Fields that the lookup does not reach keep their previous
	 * values.
	 */
	private boolean initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (null != obj && null != obj.dev_info) {
			devInfo = obj.dev_info;
            if (obj instanceof Slave) {
	            Slave slave = (Slave) obj;
	            if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
	                // The private data is cast directly; the caller relies on slave devices shown
	                // on this page carrying RFDoorMagnetInfo.
	                RFDoorMagnetInfo data = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
	                if (data != null && data.his != null) {
	                    historyList = data.his; // 获取历史记录
	                }
	                if (data != null && data.stat != null) {
	                    mIsSupportNewHistory = data.stat.is_support_new_history; // 是否支持新协议历史记录
	                }
	            }
            }
        }
		
		if (null == obj || null == historyList) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Rebuilds the old-protocol list. It re-reads the device, keeps valid records with a positive
	 * timestamp, reverses their order, merges them with locallist, splits them into day groups,
	 * redraws the list, expands every group and updates the header.
	 */
	private void refreshListItemData() {
		initData();
		datalist.clear();
		groupData.clear();
		childData.clear();
        if(historyList != null) {
            for(RFDoorHistoryInfo item : historyList) {
                if(item.is_valid == true && item.time_stamp > 0) {
                    datalist.add(item);
                }
            }
        }
		if(datalist.size() > 0 ) {
			// After reversing, index 0 holds the record taken as the latest update, and its
			// timestamp becomes lastTime below.
			Collections.reverse(datalist);
			// 获取上次最后一次更新时间
			if (doorHistory != null) {
			    lastTime = datalist.get(0).time_stamp; 
			}
	        Log.Activity.d("lastTime = " + lastTime);
		}
		// Merging happens before grouping, so stored records and fresh device records fall into
		// the same day groups.
		DoorHistoryLocalUtil.combineHistoryList(locallist, datalist);
		addGroupInfo();
		if(listAdapter != null) {
			listAdapter.notifyDataSetChanged();
			// Every group is expanded after each rebuild, because group clicks are consumed and
			// cannot open a group.
			for(int i = 0; !groupData.isEmpty() && i < groupData.size(); i++){
			    listview.expandGroup(i);
			}
		}
		changeHeadView(lastVisibleItemPosition);
	}
	
	// 老协议信息显示处理
	private void addGroupInfo() {
		// Groups only consecutive records with the same day key, so datalist must already be
		// ordered by time. For keys A, A, B, A the code gives three groups, [r1, r2], [r3] and
		// [r4], with timestamps r1, r3 and r4. The timestamp of a group is that of its first
		// record.
		String tempdateType = "";
		List<RFDoorHistoryInfo> timelist = new ArrayList<RFDoorHistoryInfo>();
		for(RFDoorHistoryInfo info : datalist){
			if(info.time_stamp > 0){
				String datetype = getDateType(info.time_stamp);
				
				if(tempdateType.equals("")){
					groupData.add(info.time_stamp);
					tempdateType = datetype; 
				}
				if(tempdateType.equals(datetype)){
					timelist.add(info);
				}else{
					groupData.add(info.time_stamp);
					childData.add(timelist);
					timelist = new ArrayList<RFDoorHistoryInfo>();
					timelist.add(info);
					tempdateType = datetype;
				}
			}
		}
		// Adds the last open group. On an empty datalist this adds one empty child list while
		// groupData stays empty.
		childData.add(timelist);
	}
	
	private void refreshNewHistoryListItemData() {
	    // Rebuilds the new-protocol list from the helper's full record list, in the order the
	    // helper returns it; with no helper the list ends up empty and the no-history view is
	    // shown.
	    mHistoryList.clear();
	    groupData.clear();
        newHischildData.clear();
        
        if(MagneticTabActivity.sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(MagneticTabActivity.sharedHistoryQueryHelper.getAllHistories());
        }
        addNewHistoryGroupInfo();
        if(listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            for(int i = 0; !groupData.isEmpty() && i < groupData.size(); i++){
                listview.expandGroup(i);
            }
        }
        changeHeadView(lastVisibleItemPosition);
    }
	
	// 新协议历史记录处理
    private void addNewHistoryGroupInfo() {
        // Same consecutive-day grouping as addGroupInfo, but only zero timestamps are skipped.
        // Negative timestamps all share the key "00", so consecutive unsynchronised records form
        // one group whose groupData entry is negative.
        String tempdateType = "";
        List<RfCommHistoryItem> timelist = new ArrayList<>();
        for(RfCommHistoryItem info : mHistoryList){
            if(info.timestamp != 0){
                String datetype = getDateType(info.timestamp);
                
                if(tempdateType.equals("")){
                    groupData.add(info.timestamp);
                    tempdateType = datetype; 
                }
                if(tempdateType.equals(datetype)){
                    timelist.add(info);
                }else{
                    groupData.add(info.timestamp);
                    newHischildData.add(timelist);
                    timelist = new ArrayList<RfCommHistoryItem>();
                    timelist.add(info);
                    tempdateType = datetype;
                }
            }
        }
        // Adds the final group, as in addGroupInfo, so newHischildData has one entry more than
        // groupData only when no record was grouped.
        newHischildData.add(timelist);
    }
	
	
	// 按日期分组，GroupView为日期，ChildView为当天的记录
	public class ListItemAdapter extends BaseExpandableListAdapter {
        /**
         * Adapter over groupData and whichever child list mIsSupportNewHistory selects. Ids are
         * simply positions, and rows are built directly from the lists rather than through
         * getGroup or getChild.
         */
        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
            OperGroupItemHodler opHolder;
            if (v == null) {
                opHolder = new OperGroupItemHodler(parent);
                v = opHolder.View();
                v.setTag(opHolder);
            } else {
                opHolder = (OperGroupItemHodler) v.getTag();
            }
            // The first group hides its date row, since the header above the list shows that
            // group's date while the list is at the top.
            if (groupPosition == 0) {
                opHolder.liview.setVisibility(View.GONE);
            }
            else {
                opHolder.liview.setVisibility(View.VISIBLE);
                // The timestamp is cast to long before multiplying seconds into milliseconds; in
                // int arithmetic, 1,700,000,000 × 1000 would overflow.
                long timestamp = (long) groupData.get(groupPosition) * 1000;
                String day = "";
                String ymText = "";
                // A negative timestamp is shown as an unsynchronised-time label on the blue
                // background, with the year-month text hidden.
                if(timestamp < 0) {
                	opHolder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
                	day = getString(R.string.lock_time_unsynchronous);
					opHolder.tvdItemYm.setVisibility(View.GONE);
					opHolder.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));
                }
                else {
                	opHolder.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
                	opHolder.tvdItemYm.setVisibility(View.VISIBLE);
					opHolder.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
                	Date curDate = new Date(timestamp);
                	day = group_sdf_d.format(curDate);
                	ymText = group_sdf_ym.format(curDate);
					opHolder.tvdItemYm.setText(ymText);
                }
                opHolder.tvdItemDay.setText(day);
                
            }
            return v;
        }

        /**
         * Draws one event row. The timeline's top line is hidden on the very first row, the bottom
         * line on the last row of the last group, and both when the list holds a single row. The
         * title, colour and description then come from the record type of the active protocol.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v,
                ViewGroup parent) {

            OperChildItemHodler opHolder;
            if (v == null) {
                opHolder = new OperChildItemHodler(parent);
                v = opHolder.View();
                v.setTag(opHolder);
            } else {
                opHolder = (OperChildItemHodler) v.getTag();
            }
            // 如果只有一个child，则隐藏上下线条
            if (1 == groupData.size() &&
                    (!childData.isEmpty() && childData.get(0).size() == 1 ||
                            (!newHischildData.isEmpty() && newHischildData.get(0).size() == 1))) {
                opHolder.iconTop.setVisibility(View.INVISIBLE);
                opHolder.iconBottom.setVisibility(View.INVISIBLE);
            } 
            else if (groupPosition == 0 && childPosition == 0) {
                opHolder.iconTop.setVisibility(View.INVISIBLE);
                opHolder.iconBottom.setVisibility(View.VISIBLE);

            }
            else if (groupPosition == groupData.size() - 1 &&
                    ( (!newHischildData.isEmpty()
                        && childPosition == newHischildData.get(groupPosition).size() - 1) ||
                      (!childData.isEmpty()  
                        && childPosition == childData.get(groupPosition).size() - 1))) {
                opHolder.iconTop.setVisibility(View.VISIBLE);
                opHolder.iconBottom.setVisibility(View.INVISIBLE);
            }
            else {
                opHolder.iconTop.setVisibility(View.VISIBLE);
                opHolder.iconBottom.setVisibility(View.VISIBLE);
            }
			// New protocol: value 1 means on or open. For lock events, the source text (app,
			// remote plus its number, manual, system or Wi-Fi) is written before the open or close
			// text.
			if(mIsSupportNewHistory) {
			    RfCommHistoryItem info = newHischildData.get(groupPosition).get(childPosition);
                StringBuilder des = new StringBuilder();
                switch (info.type) {

                case RfCommHistoryItem.TYPE_DOOR_ONOFF: { // 布防/撤防
                    if (info.value == 1) {
                        opHolder.rlbg.setBackgroundDrawable(lightRedDrawable);
                        opHolder.tvItemTitle.setText(getString(R.string.guard_title_on));
                        des.append(getString(R.string.guard_desp_on));
                    } else if (info.value == 0) {
                        opHolder.rlbg.setBackgroundDrawable(blueDrawable);
                        opHolder.tvItemTitle.setText(getString(R.string.guard_title_off));
                        des.append(getString(R.string.guard_desp_off));
                    }
                    break;
                }
                case RfCommHistoryItem.TYPE_FORCE_DOOR: { // 违规操作
                    opHolder.rlbg.setBackgroundDrawable(yellowDrawable);
                    opHolder.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                    des.append(getString(R.string.guard_desp_nonnormal_vibrate2));
                    break;
                }
                case RfCommHistoryItem.TYPE_LOW_POWER: { // 低电量
                    opHolder.rlbg.setBackgroundDrawable(brownDrawable);
                    opHolder.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
                    des.append(getString(R.string.guard_comm_desp_low_battery));
                    break;
                }
                case RfCommHistoryItem.TYPE_LOCK_ONOFF: { // 开关门操作
                    if (info.ex_type == RfCommHistoryItem.EX_TYPE_LOCK_APP) {
                        des.append(getString(R.string.guard_desp_app));
                    } else if (info.ex_type == RfCommHistoryItem.EX_TYPE_LOCK_REMOTER) {
                        // The remote's number is appended as an int followed by a space; for
                        // example, ex_value 3 gives the remote text, then "3 ".
                        des.append(getString(R.string.guard_desp_remote) + (int) info.ex_value + " ");
                    } else if (info.ex_type == RfCommHistoryItem.EX_TYPE_LOCK_MANUAL) {
                        des.append(getString(R.string.guard_desp_physical));
                    } else if (info.ex_type == RfCommHistoryItem.EX_TYPE_LOCK_SYSTEM) {
                        des.append(getString(R.string.guard_desp_system));
                    } else if (info.ex_type == RfCommHistoryItem.EX_TYPE_LOCK_WIFI) {
                        des.append(getString(R.string.guard_desp_wifi));
                    }
                    // For lock events, any value other than 1 is shown as closed.
                    if (info.value == 1) {   //开门
                        opHolder.rlbg.setBackgroundDrawable(redDrawable);
                        opHolder.tvItemTitle.setText(getString(R.string.guard_title_on));
                        des.append(getString(R.string.guard_desp_lock_open));
                    } else {   //关门
                        opHolder.rlbg.setBackgroundDrawable(violetDrawable);
                        opHolder.tvItemTitle.setText(getString(R.string.guard_title_off));
                        des.append(getString(R.string.guard_desp_lock_close));
                    }
                    break;
                }
                // Unknown record types are shown with the warning colour and a generic error
                // description.
                default:
                {
                    opHolder.rlbg.setBackgroundDrawable(yellowDrawable);
                    opHolder.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                    des.append(getString(R.string.guard_desp_error));
                }
                }
                opHolder.tvItemDes.setText(des.toString());
                // Records with a negative timestamp have no time to show, so the time text is
                // hidden and the background is disabled.
                if(info.timestamp < 0){
                    opHolder.tvItemTime.setVisibility(View.GONE);
                    opHolder.rlbg.setEnabled(false);
                }else{
                    opHolder.tvItemTime.setVisibility(View.VISIBLE);
                    Date curDate = new Date(Long.valueOf((long)info.timestamp * 1000));
                    String tmText = child_sdf.format(curDate);
                    opHolder.tvItemTime.setText(tmText);
                    opHolder.rlbg.setEnabled(true);
                }
            }
			else {
			    // Old protocol: repeats the line rules using childData alone, then maps info_type
			    // to title, colour and text just as the new path does.
			    RFDoorHistoryInfo info = childData.get(groupPosition).get(childPosition);
                if (1 == groupData.size() && childData.get(0).size() == 1) {
                    opHolder.iconTop.setVisibility(View.INVISIBLE);
                    opHolder.iconBottom.setVisibility(View.INVISIBLE);
                } else if (groupPosition == 0 && childPosition == 0) {
                    opHolder.iconTop.setVisibility(View.INVISIBLE);
                    opHolder.iconBottom.setVisibility(View.VISIBLE);
                } else if (groupPosition == groupData.size() - 1 && childPosition == childData.get(groupPosition).size() - 1) {
                    opHolder.iconTop.setVisibility(View.VISIBLE);
                    opHolder.iconBottom.setVisibility(View.INVISIBLE);
                } else {
                    opHolder.iconTop.setVisibility(View.VISIBLE);
                    opHolder.iconBottom.setVisibility(View.VISIBLE);
                }
                StringBuilder des = new StringBuilder();
                switch (info.info_type) {

                case RFDoorHistoryInfo.HISORY_TYPE_ONOFF: { // 布防/撤防
                    if (info.value) {
                        opHolder.rlbg.setBackgroundDrawable(lightRedDrawable);
                        opHolder.tvItemTitle.setText(getString(R.string.guard_title_on));
                        des.append(getString(R.string.guard_desp_on));
                    } else {
                        opHolder.rlbg.setBackgroundDrawable(blueDrawable);
                        opHolder.tvItemTitle.setText(getString(R.string.guard_title_off));
                        des.append(getString(R.string.guard_desp_off));
                    }
                    break;
                }
                case RFDoorHistoryInfo.HISORY_TYPE_DISTORY_DOOR: { // 违规操作
                    opHolder.rlbg.setBackgroundDrawable(yellowDrawable);
                    opHolder.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                    des.append(getString(R.string.guard_desp_nonnormal_vibrate2));
                    break;
                }
                case RFDoorHistoryInfo.HISORY_TYPE_LOW_POWER: { // 低电量
                    opHolder.rlbg.setBackgroundDrawable(brownDrawable);
                    opHolder.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
                    des.append(getString(R.string.guard_comm_desp_low_battery));
                    break;
                }
                case RFDoorHistoryInfo.HISORY_TYPE_LOCK: { // 开关门操作
                    if (info.ex_type == RFDoorHistoryInfo.TYPE_CTRL_LOCK_APP) {
                        des.append(getString(R.string.guard_desp_app));
                    } else if (info.ex_type == RFDoorHistoryInfo.TYPE_CTRL_LOCK_REMOTE) {
                        des.append(getString(R.string.guard_desp_remote) + info.ex_value + " ");
                    } else if (info.ex_type == RFDoorHistoryInfo.TYPE_CTRL_LOCK_PHYSICAL) {
                        des.append(getString(R.string.guard_desp_physical));
                    } else if (info.ex_type == RFDoorHistoryInfo.TYPE_CTRL_LOCK_SYSTEM) {
                        des.append(getString(R.string.guard_desp_system));
                    } else if (info.ex_type == RFDoorHistoryInfo.TYPE_CTRL_LOCK_WIFI) {
                        des.append(getString(R.string.guard_desp_wifi));
                    }
                    if (info.value) {   //开门
                        opHolder.rlbg.setBackgroundDrawable(redDrawable);
                        opHolder.tvItemTitle.setText(getString(R.string.guard_title_on));
                        des.append(getString(R.string.guard_desp_lock_open));
                    } else {   //关门
                        opHolder.rlbg.setBackgroundDrawable(violetDrawable);
                        opHolder.tvItemTitle.setText(getString(R.string.guard_title_off));
                        des.append(getString(R.string.guard_desp_lock_close));
                    }
                    break;
                }
                default:
                {
                    opHolder.rlbg.setBackgroundDrawable(yellowDrawable);
                    opHolder.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
                    des.append(getString(R.string.guard_desp_error));
                }
                }
                opHolder.tvItemDes.setText(des.toString());
                // No negative-timestamp check is made here; the time is always formatted from the
                // stored seconds.
                Date curDate = new Date(Long.valueOf((long)info.time_stamp * 1000));
                String tmText = child_sdf.format(curDate);
                opHolder.tvItemTime.setText(tmText);
            }
            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are display-only; no child can be selected.
            return false;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
			// Chooses the child list by protocol, so the flag must match the list that was last
			// rebuilt.
			return mIsSupportNewHistory ? newHischildData.get(groupPosition).size() : childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        /**
         * After the normal refresh, the empty-state view lil_no_history is shown whenever there
         * are no groups, and hidden otherwise.
         */
        public void notifyDataSetChanged() {
        	super.notifyDataSetChanged();
        	View rootView = findViewById(R.id.lil_no_history);
			if (rootView == null) {
				Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
			}
        	if(getGroupCount() == 0) {
				rootView.setVisibility(View.VISIBLE);
        	}
        	else {
				rootView.setVisibility(View.GONE);
        	}
        }
    }
		
	
	/**
	 * Holder for a group row, inflated with the parent for its layout parameters but not attached,
	 * because the list attaches it itself.
	 */
	private class OperGroupItemHodler {
        private View liview;
        private TextView tvdItemDay, tvdItemYm;
        private LinearLayout llBackgroud;
        private View view;

        public OperGroupItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById( R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(  R.id.hr_ditem_ym, view);
            llBackgroud = (LinearLayout) subFindViewById(  R.id.ll_history_item_bg, view);
        }
        private View View() {
            return view;
        }
    }
	
	/**
	 * Holder for an event row: the timeline lines above and below, the coloured background, and
	 * the title, description and time texts.
	 */
	private class OperChildItemHodler {
        // 属性操作UI控件
        private TextView tvItemTitle, tvItemDes, tvItemTime;
        private View iconTop;
        private View iconBottom;
        private View rlbg;
        private View view;
        public OperChildItemHodler(ViewGroup parent) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
            iconTop = subFindViewById( R.id.hr_item_topline, view );
            iconBottom = subFindViewById( R.id.hr_item_bottomline, view);
            rlbg = subFindViewById( R.id.hr_title_rl, view);
            tvItemTitle = (TextView) subFindViewById( R.id.hr_item_title , view);
            tvItemDes = (TextView) subFindViewById( R.id.hr_item_dsp , view);
            tvItemTime = (TextView) subFindViewById( R.id.hr_item_time , view);
        }
        private View View() {
            return view;
        }
    }
	
	/**
	 * Negative timestamps all map to "00". Formatting with "yyyyMMdd" never yields "00", so
	 * unsynchronised records never merge with a real day.
	 */
	private String getDateType(int time_stamp){
		if(time_stamp < 0){
			return "00";
		}
		// Timer.getTime takes seconds; two records an hour apart on the same day give the same
		// eight-digit key and so share a group.
		return Timer.getTime(time_stamp, "yyyyMMdd");
	}
	
	private void setDefaultHead(){
		// Fills the header with today's date, in seconds as Timer.getTime expects, until
		// changeHeadView replaces it with a group's date; the value in day holds the month.
		int now = (int) (System.currentTimeMillis()/1000);
		String datetype = Timer.getTime(now,"dd");
		String day = Timer.getTime(now, "MM");
		String year = Timer.getTime(now, "yyyy" + getString(R.string.rf_ds_year_none));
		String week = Timer.getTime(now, "E");
		tvHeadDay.setText(datetype);
		tvHeadMouth.setText(day);
		tvHeadYear.setText(year);
		tvHeadWeek.setText(week);
		
	}
	
	private void setBtnOnClick(){
		ivToTop.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Jumps to the first row, shows group 0's date in the header and hides the button.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private void setListTouchClick(){
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so groups cannot be collapsed and every row
				// stays in the flat positions that changeHeadView counts.
				return true;
			}
		});
		listview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Evaluated when scrolling stops. The second check runs last, so the button
					// stays hidden whenever the first row is visible.
					if(listview.getLastVisiblePosition()>0){
						ivToTop.setVisibility(View.VISIBLE);
					}
					if(listview.getFirstVisiblePosition() == 0){
						ivToTop.setVisibility(View.GONE);
					}
					// The header is updated only at rest, from the position last recorded by
					// onScroll.
					changeHeadView(lastVisibleItemPosition);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					break;

				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}
	
	/**
	 * Maps a flat list position to a day group. Each group takes one header row plus its children,
	 * so group 0 covers positions 0 to size0. With groups of 3, 2 and 4 rows, the running end goes
	 * 3, then 3 + 2 + 1 = 6; position 5 fails 5 <= 3 and passes 5 <= 6, giving group 1. Positions
	 * past the end map to the last group. A negative group timestamp switches the header to the
	 * unsynchronised labels and text sizes.
	 */
	private void changeHeadView(int header_value){
		int headValue = header_value;
		
		if(groupData.size() == 0){
			return ;
		}
		// 根据列表位置找到所在组的序号
		int groupIndex = 0;
		// 新历史记录查询
        if (mIsSupportNewHistory) {
            // Same counting over the new-protocol child lists.
            int tempCount = newHischildData.get(0).size();
            for (int i = 0; i < groupData.size(); i++) {
                if (headValue <= tempCount || i + 1 >= newHischildData.size()) {
                    groupIndex = i;
                    break;
                }
                tempCount = tempCount + newHischildData.get(i + 1).size() + 1;
            }

            if (groupData.get(groupIndex) < 0) {
                headLine.setVisibility(View.GONE);
                tvHeadDay.setVisibility(View.GONE);
                tvHeadYear.setVisibility(View.GONE);
                tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tvHeadMouth.setText(getString(R.string.lock_device));
                tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
            } else {
                headLine.setVisibility(View.VISIBLE);
                tvHeadDay.setVisibility(View.VISIBLE);
                tvHeadYear.setVisibility(View.VISIBLE);
                tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                // 获取当前组序号的时间戳，获取当前月和年
                String datetype = Timer.getTime(groupData.get(groupIndex), "dd");
                String day = Timer.getTime(groupData.get(groupIndex), "MM");
                String year = Timer.getTime(groupData.get(groupIndex), "yyyy" + getString(R.string.rf_ds_year_none));
                String week = Timer.getTime(groupData.get(groupIndex), "E");
                tvHeadDay.setText(datetype);
                tvHeadMouth.setText(day);
                tvHeadYear.setText(year);
                tvHeadWeek.setText(week);
            }
        } else {
            // Same counting over the old-protocol child lists.
            int tempCount = childData.get(0).size();
            for (int i = 0; i < groupData.size(); i++) {
                if (headValue <= tempCount || i + 1 >= childData.size()) {
                    groupIndex = i;
                    break;
                }
                tempCount = tempCount + childData.get(i + 1).size() + 1;
            }
            if (groupData.get(groupIndex) < 0) {
                headLine.setVisibility(View.GONE);
                tvHeadDay.setVisibility(View.GONE);
                tvHeadYear.setVisibility(View.GONE);
                tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tvHeadMouth.setText(getString(R.string.lock_device));
                tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
            } else {
                headLine.setVisibility(View.VISIBLE);
                tvHeadDay.setVisibility(View.VISIBLE);
                tvHeadYear.setVisibility(View.VISIBLE);
                tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                // 获取当前组序号的时间戳，获取当前月和年
                String datetype = Timer.getTime(groupData.get(groupIndex), "dd");
                String day = Timer.getTime(groupData.get(groupIndex), "MM");
                String year = Timer.getTime(groupData.get(groupIndex), "yyyy" + getString(R.string.rf_ds_year_none));
                String week = Timer.getTime(groupData.get(groupIndex), "E");
                tvHeadDay.setText(datetype);
                tvHeadMouth.setText(day);
                tvHeadYear.setText(year);
                tvHeadWeek.setText(week);
            }
        }
	}
	
	
}
