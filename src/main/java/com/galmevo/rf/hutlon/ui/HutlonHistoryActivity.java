/*
 * Shows a lock's history on two pages: door-opening records, which can be filtered by date,
 * category and name, and alarm records. CommHistoryQueryHelper supplies the raw items, refreshed
 * on SDK events and in onResume. combineAndDivideHistory copies them into mAllHistories, and
 * divideNewHistory splits them into mDoorHisList and mWarnHisList, looking up the person behind
 * each door record in the tables built by initUserManages. refreshHistoryListView shows one of two
 * lazily created HistoryFragments, and doFilter passes a "date#category#name" string to the door
 * adapter. refreshUI shows the order the steps need: user tables first, then the split, then the
 * redraw.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.rf.hutlon.view.CatagoryDialogPicker;
import com.galmevo.rf.hutlon.view.DateDialogPicker;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.galmevo.rf.hutlon.view.tools.HutlonHttpHistoryManager;
import com.ixnezo.clib.RFDevStatu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HutlonHistoryActivity extends BaseActivity implements TextWatcher {
	private int main_color;
	private int white;
	/**
	 * Slave handle taken from the launching intent; every device lookup in this class resolves the
	 * object again from it.
	 */
	private int handle = 0;
	private Obj obj;
	private CommHistoryQueryHelper mHistoryQueryHelper = null;
	/**
	 * Merged raw items, rebuilt from the helper on every combineAndDivideHistory call.
	 */
	private List<RfCommHistoryItem> mAllHistories = new ArrayList<RfCommHistoryItem>();
	/**
	 * Entries whose pindex equals their own index; the lookup targets for pindex references.
	 */
	private List<HtlUserManageStat> mUserList = new ArrayList<HtlUserManageStat>();
	/**
	 * Entries whose pindex differs from their index; searched first when matching a record's
	 * create id.
	 */
	private List<HtlUserManageStat> mLockList = new ArrayList<HtlUserManageStat>();
	private List<HutlonHistory> mDoorHisList = new ArrayList<HutlonHistory>();
	private List<HutlonHistory> mWarnHisList = new ArrayList<HutlonHistory>();
	/**
	 * Indexes 0 to 5 match the category strings used in filters, and index 0 is the "all" label.
	 */
	private String[] categoryName = new String[6];
	private static final int PAGE_DOOR_HISTORY = 0;
	private static final int PAGE_WARN_HISTORY = 1;
	private int mCurPageIndex = PAGE_DOOR_HISTORY;
	
	private String mCurFilterDate = ""; // 以日期为筛选条件
	private String mCurFilterName = ""; // 以名称为筛选条件
	/**
	 * An index into categoryName kept as a string so it can go straight into the filter text; "0"
	 * selects the "all" label.
	 */
	private String mCurFilterCatagory = "0"; // 以事件类型为筛选条件
	
	private HutlonHistoryAdapter mHistoryAdapter = null;
	private HutlonWarnAdapter mWarnAdapter = null;

	private HistoryFragment mDoorFragment = null;
	private HistoryFragment mWarnFragment = null;

	/**
	 * Starting date for the date picker; reset to the current time when the user picks "all".
	 */
	private Calendar mFilterCalendar = null;
	private long mSn = 0;
	// ui
	private RelativeLayout opendoorRl;
	private RelativeLayout warmingRl;
	private ImageView historyIcon1;
	private ImageView historyIcon2;
	private TextView opendoorTv;
	private TextView warmingTv;
	private RelativeLayout opendoorDateRl;
	private RelativeLayout opendoorCategoryRl;
	private LinearLayout filterBar;
	private TextView historyDateTv;
	private TextView historyCategoryTv;
	private EditText findByName;
	
	private boolean isShowTitle = false;
	
	// handler
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
		// The four login-state events fall through to one branch that re-resolves the slave and
		// refreshes its status display.
		switch (event) {
			case CLib.UE_LOGOUT:
				;
			case CLib.UE_LOGIN_OFFLINE:
				;
			case CLib.UE_LOGIN_ONLINE:
				;
			case CLib.UE_LOGIN_ERROR:
				// 加载 该从设备所对应的对象实例
				obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
				if (obj != null) {
					checkStatus(event, obj_handle, obj);
				}
				break;
			case CLib.UE_INFO_MODIFY:
				initUserManages();
				break;
			// A new item arrived: pull it from the SDK, then rebuild both lists before redrawing,
			// because the adapters read those lists.
			case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
				if(mHistoryQueryHelper != null){
					mHistoryQueryHelper.obtainHisFromSDK();
					combineAndDivideHistory();
					refreshHistoryListView();
				}
				break;
				//http 历史记录 有更新 需要重载离线历史记录
			case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
				if(mHistoryQueryHelper != null){
					mHistoryQueryHelper.startQueryHistory();
				}
				break;
		}
	}
	
	/**
	 * Highlights the chosen tab; the filter bar appears only on the door page because doFilter
	 * affects only the door adapter.
	 */
	private void changeHisDisplay(){
		switch (mCurPageIndex) {
		case PAGE_DOOR_HISTORY:
			setShowColor(true);
			filterBar.setVisibility(View.VISIBLE);
			break;
		case PAGE_WARN_HISTORY:
			setShowColor(false);
			filterBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		refreshHistoryListView();
	}

	/**
	 * Works from the helper's full set each time, so calling it again never duplicates records.
	 */
	private void combineAndDivideHistory(){
		mAllHistories.clear();
		// 合并离线历史记录和http获取的历史记录
		if(mHistoryQueryHelper != null){
			mAllHistories.addAll(mHistoryQueryHelper.getAllHistories());
		}
		
		// 将离线和http下载的历史记录全部合并 进行开门记录 布防记录的拆分
		divideNewHistory();
	}
	
	/**
	 * 拆分开门记录 布防记录 方便分页
	 */
	private void divideNewHistory(){
		mDoorHisList.clear();
		mWarnHisList.clear();
		// Type 5 items become door records and every other type becomes an alarm record labelled
		// by getNewHisCategoryDesc.
		for(RfCommHistoryItem item : mAllHistories){
			
			if(item.type == 5){
				// The 16-bit create id takes its high byte from value and its low byte from
				// ex_value; for example, value 0x12 and ex_value 0x34 give 0x1234.
				short createId = (short) ((item.value << 8) & 0xFF00 | (item.ex_value & 0x00FF));
				HtlUserManageStat lock = getLockByCreateId(createId);
				HtlUserManageStat user = null;
				boolean isFoundLock = false;
				// The lock table is searched first; when it has no match, the create id is looked
				// up directly among users.
				if(lock == null){
					user = getUserLockByCreateId(createId);
					//不能在在内存里查到  或者如果不是乱值表明为异常数据 那么丢失
					if(user == null){
						// When neither table knows the id, the record is kept only if
						// HtlHelper.isCreateIdValid accepts it; otherwise it is logged and
						// skipped.
						if(!HtlHelper.isCreateIdValid(createId)){
							Log.Activity.e("lost item -->" + item.toString() + ",create Id = " + createId);
							continue;						
						}
					}
				}else{
					//查到 设置 标志位
					isFoundLock = true;
				}

				if(user == null){
					// A matched lock entry points to its owner through pindex, which is looked up
					// by index among the users.
					if(isFoundLock){
						user = getUsersByPIndex(lock.pindex);						
					}
				}
				//当通过pIndex无法找到对应用户时，默认设置一个对象
				if(user==null){
					user=new HtlUserManageStat();
					user.name=HtlHelper.getLockDesc(this, createId);
				}
				//设置开门记录对象
				HutlonHistory his = new HutlonHistory();
				his.date = item.timestamp;
				his.icon = user.pic_id;
				his.name=TextUtils.isEmpty(user.name) ? HtlHelper.getLockDesc(this, createId) : user.name;
				// The top four bits of the create id give the category index; 0x1234 >> 12 = 1,
				// which the door filter compares with mCurFilterCatagory.
				his.category = String.valueOf(createId >> 12);
				mDoorHisList.add(his);
			}else{//告警记录
				HutlonHistory his = new HutlonHistory();
				his.date = item.timestamp;
				his.category = getNewHisCategoryDesc(item.type);
				mWarnHisList.add(his);
			}
		}
		
		Log.Activity.i("door history size = " + mDoorHisList.size() + " ,warn history size = " + mWarnHisList.size());
	}
	
	/**
	 * Runs before setContentView in onCreate because isShowTitle sets the title visibility right
	 * after the layout is set.
	 */
	private void getExtas(){
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
            // Get handle value
            handle = extras.getInt("handle", 0);
            isShowTitle = extras.getBoolean("isShowTitle");
        }
	}
	
	/**
	 * Rebuilds both tables from the slave's HtlLockInfo. It returns false and leaves them empty
	 * when the slave is missing, is not an HTL lock, or has no entries. Entries with create_id 0
	 * are skipped.
	 */
	private boolean initUserManages() {
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		boolean isLoaded = false;
		HtlUserManageStat[] users = null;
		if (obj != null && obj instanceof Slave) {
			Slave slave = (Slave) obj;
			mSn = obj.sn;
			if (slave != null && slave.rfdev != null
					&& slave.rfdev.dev_priv_data != null
					&& slave.rfdev.dev_type == RFDevStatu.D_T_HTLLOCK) {
				HtlLockInfo infos = (HtlLockInfo) slave.rfdev.dev_priv_data;
				users = infos.user_manage;
			}
		}
		mUserList.clear();
		mLockList.clear();
		if(users == null || users.length == 0){
			return isLoaded;
		}else{
			int len = users.length;
			for(int i = 0 ; i < len ; i++){
				if(users[i].create_id == 0){
					continue;
				}
				
				//把锁信息与用户信息分离计算
				if(users[i].pindex == users[i].index){
					mUserList.add(users[i]);
				}else{
					mLockList.add(users[i]);
				}
			}
		}
		Log.Activity.i("user memory size = " + mUserList.size());
		Log.Activity.i("lock memory size = " + mLockList.size());
		isLoaded = true;
		return isLoaded;
	}

	/**
	 * Reloads user tables before splitting history so that create-id lookups see current data,
	 * then redraws and refreshes the device status.
	 */
	private void refreshUI() {
		initUserManages();
		combineAndDivideHistory();
		refreshHistoryListView();

		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			checkStatus(0, handle, obj);
		}
	}
	
	/**
	 * Each page's fragment and adapter are built on first display and only notified afterwards.
	 * The other page is hidden, not removed, so its state persists.
	 */
	private void refreshHistoryListView(){
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager
				.beginTransaction();

		if(mCurPageIndex == PAGE_DOOR_HISTORY){
			if(mDoorFragment == null){
				mHistoryAdapter = new HutlonHistoryAdapter(HutlonHistoryActivity.this, mSn, mDoorHisList);
				mDoorFragment = new HistoryFragment(mHistoryAdapter);
				transaction.add(R.id.history_fragment, mDoorFragment);
			}else{
				mHistoryAdapter.notifyDataSetChanged();
			}
			if(mWarnFragment != null){
				transaction.hide(mWarnFragment);
			}
			transaction.show(mDoorFragment);
			// Re-applies the current filter so the refreshed door data stays narrowed to the
			// user's choices.
			doFilter();
		}else if(mCurPageIndex == PAGE_WARN_HISTORY){
			if(mWarnFragment == null){
				mWarnAdapter = new HutlonWarnAdapter(HutlonHistoryActivity.this, mWarnHisList);
				mWarnFragment = new HistoryFragment(mWarnAdapter);
				transaction.add(R.id.history_fragment, mWarnFragment);
			}else{
				mWarnAdapter.notifyDataSetChanged();
			}
			if(mDoorFragment != null){
				transaction.hide(mDoorFragment);
			}
			transaction.show(mWarnFragment);
		}
		// Allowing state loss lets this run from SDK callbacks even after the activity state is
		// saved, where a plain commit would throw.
		transaction.commitAllowingStateLoss();
	}
	
	private void setShowColor(boolean door) {
		if (door) {
			historyIcon2.clearColorFilter();
			historyIcon1.setColorFilter(main_color);
			warmingTv.setTextColor(white);
			opendoorTv.setTextColor(main_color);
		} else {
			historyIcon1.clearColorFilter();
			historyIcon2.setColorFilter(main_color);
			warmingTv.setTextColor(main_color);
			opendoorTv.setTextColor(white);
		}
	}
	
	/**
	 * Linear search by index among user entries; returns null when the list is empty or nothing
	 * matches.
	 */
	private HtlUserManageStat getUsersByPIndex(short pIndex){
		if(mUserList == null || mUserList.isEmpty()){
			return null;
		}
		for(HtlUserManageStat item : mUserList){
			if(item.index == pIndex){
				return item;
			}
		}
		return null;
	}
	
	private HtlUserManageStat getLockByCreateId(short createId){
		if(mLockList == null || mLockList.isEmpty()){
			return null;
		}
		for(HtlUserManageStat item : mLockList){
			if(item.create_id == createId){
				return item;
			}
		}
		return null;
	}
	
	private HtlUserManageStat getUserLockByCreateId(short createId){
		if(mUserList == null || mUserList.isEmpty()){
			return null;
		}
		for(HtlUserManageStat item : mUserList){
			if(item.create_id == createId){
				return item;
			}
		}
		return null;
	}
	
	private void showCatagoryDialog(){
		CatagoryDialogPicker catagory = new CatagoryDialogPicker(this);
		catagory.setItems(categoryName);
		// Preselects the label for the current index; mCurFilterCatagory holds a number string
		// such as "0".
		catagory.setSelection(categoryName[Integer.valueOf(mCurFilterCatagory)]);
		catagory.setCatagoryListener(new CatagoryDialogPicker.OnCatagorySelectListener() {
			@Override
			public void onSelect(String result) {
				historyCategoryTv.setText(result);
				historyCategoryTv.setTextColor(main_color);
				// Turns the chosen label back into its position; picking categoryName[3] stores
				// "3".
				int index = 0;
				for(String label : categoryName){
					if(result.equals(label)){
						break;
					}
					index++;
				}
				mCurFilterCatagory = String.valueOf(index);
				doFilter();
			}
		});
		catagory.show();
	}
	
	private void showChoseTime(){
		DateDialogPicker dialogPicker = new DateDialogPicker(this);
		dialogPicker.setCalendar(mFilterCalendar, Calendar.DAY_OF_MONTH, new DateDialogPicker.OnDateSelectListener() {
			@Override
			public void onSelect(Calendar calendar) {
				// A null result means "all dates": the date filter is cleared and the picker is
				// reset to today.
				if(calendar == null){
					mFilterCalendar.setTimeInMillis(System.currentTimeMillis());
					mCurFilterDate = "";
					historyDateTv.setText(getString(R.string.all));
				}else{
					mFilterCalendar.setTime(calendar.getTime());
					// The date text goes into the filter string, so the adapter must compare it in
					// this same yyyy-MM-dd form.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					mCurFilterDate = format.format(calendar.getTime());
					historyDateTv.setText(mCurFilterDate);
				}
				historyDateTv.setTextColor(main_color);
				doFilter();
			}
		});
		dialogPicker.show();
	}
	
	/**
	 * Builds "date#category#name", for example "#2#" for no date, category 2 and no name, then
	 * filters the door adapter.
	 */
	private void doFilter(){
		StringBuffer filter = new StringBuffer();
		filter.append(mCurFilterDate).append("#");
		filter.append(mCurFilterCatagory).append("#");
		filter.append(mCurFilterName);
		if(filter.length() == 2){
			filter.setLength(0);
		}
		Log.Activity.i("filter string = " + filter.toString());
		if(mHistoryAdapter != null){
			// The full door list is handed over again before each pass, so a filter always starts
			// from all door records.
			mHistoryAdapter.setAllData(mDoorHisList);
			mHistoryAdapter.getFilter().filter(filter.toString());
		}
	}
	
	// 获取新布防记录本地化类别对应的描述
	public String getNewHisCategoryDesc(byte type) {
		String desc = "";
		switch (type) {
		case 2:
			desc = getString(R.string.pry_alarm);
			break;
		case 3:
			desc = getString(R.string.low_electric_alarm);
			break;
		case 6:
			desc = getString(R.string.not_lock_alarm);
			break;
		case 7:
			desc = getString(R.string.error_pwd_alarm);
			break;
		case 8:
			desc = getString(R.string.rob_alarm);
			break;
		case 9:
			desc = getString(R.string.mechanical_lock_alarm);
			break;
		case 10:
			desc = getString(R.string.error_finger_alarm);
			break;
		case 11:
			desc = getString(R.string.error_card_alarm);
			break;
		default:
			desc = getString(R.string.error_alarm);
			break;
		}
		return desc;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	/**
	 * Every edit to the name box refilters with the trimmed text, so leading or trailing spaces do
	 * not affect matching.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		mCurFilterName = s.toString().trim();
		doFilter();
	}

	/**
	 * Loads colours and category labels and resolves the slave. A false result makes onCreate
	 * finish the activity.
	 */
	public boolean initData() {
		main_color = this.getResources().getColor(R.color.main_blue);
		white = this.getResources().getColor(R.color.white);
		historyIcon1.setColorFilter(main_color);
		categoryName[0] = this.getResources().getString(R.string.all);
		categoryName[1] = this.getResources().getString(R.string.finger_unlock);
		categoryName[2] = this.getResources().getString(R.string.pwd_unlock);
		categoryName[3] = this.getResources().getString(R.string.card_unlock);
		categoryName[4] = this.getResources().getString(R.string.temp_pwd_unlock);
		categoryName[5] = this.getResources().getString(R.string.remote_unlock);
		mFilterCalendar = Calendar.getInstance();
		// 加载 该从设备所对应的对象实例
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		this.opendoorRl = (RelativeLayout) findViewById(R.id.history_opendoor_rl);
		this.warmingRl = (RelativeLayout) findViewById(R.id.history_warming_rl);
		this.historyIcon1 = (ImageView) findViewById(R.id.history_icon1);
		this.opendoorTv = (TextView) findViewById(R.id.history_opendoor);
		this.historyIcon2 = (ImageView) findViewById(R.id.history_icon2);
		this.warmingTv = (TextView) findViewById(R.id.history_warming);
		this.opendoorDateRl = (RelativeLayout) findViewById(R.id.history_opendoor_date);
		this.opendoorCategoryRl = (RelativeLayout) findViewById(R.id.history_opendoor_category);
		filterBar = (LinearLayout) findViewById(R.id.ll_filter_bar);
		historyDateTv = (TextView) findViewById(R.id.history_opendoor_date_tv);
		historyCategoryTv = (TextView) findViewById(R.id.history_opendoor_category_tv);
		findByName = (EditText) findViewById(R.id.history_opendoor_name_et);
		
		setSubViewOnClickListener(opendoorRl);
		setSubViewOnClickListener(warmingRl);
		setSubViewOnClickListener(opendoorDateRl);
		setSubViewOnClickListener(opendoorCategoryRl);
		
		findByName.addTextChangedListener(this);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		getExtas();
		setContentView(R.layout.page_history);
		setTitleVisibility(isShowTitle);
		
		if (!initData()) {
			finish();
		} else {
			// 隐藏默认返回键
			setBackButtonVisibility(false);
			setTitle(WuDev.getWuDevName((Slave) obj));
			
			mSn = obj.sn;
			// Any failure while saving or setting up the helper leaves mHistoryQueryHelper null,
			// and every later use checks for that.
			try{
				//如果从长连接请求后没有成功, 那么保存
				if(!HutlonHttpHistoryManager
						.getInstance(this)
						.isHandleFinish()){
					HutlonHttpHistoryManager
					.getInstance(this)
					.saveCurLocHistory(mSn);
				}

				mHistoryQueryHelper = new CommHistoryQueryHelper(this, handle, isPhoneUser);
				mHistoryQueryHelper.setDelete3MonthEnable(true);
				mHistoryQueryHelper.setCheckTimeStamp(false);//不检查事务时间 不够三个月的也要
				// Removes the local helper's count cap so that all stored history can be loaded.
				mHistoryQueryHelper.getLocHisHelper().setMaxCount(Integer.MAX_VALUE);
			}catch(Exception e){
				e.printStackTrace();
				mHistoryQueryHelper = null;
			}
		}
	}
	
	/**
	 * The two tabs switch pages, while the date and category rows open their pickers.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		// 切换显示页面，门禁记录或布防记录
		if (id == R.id.history_opendoor_rl) {
			mCurPageIndex = PAGE_DOOR_HISTORY;
			changeHisDisplay();
		} else if (id == R.id.history_warming_rl) {
			mCurPageIndex = PAGE_WARN_HISTORY;
			changeHisDisplay();
		} else if (id == R.id.history_opendoor_date) {
			showChoseTime();
		} else if (id == R.id.history_opendoor_category) {
			showCatagoryDialog();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mHistoryQueryHelper != null){
			// Tells the helper the page is no longer visible; onResume clears the flag again.
			mHistoryQueryHelper.setLeaveHistoryPage(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mHistoryQueryHelper != null){
			mHistoryQueryHelper.setLeaveHistoryPage(false);
			mHistoryQueryHelper.startQueryHistory();
		}
		// Runs after the query restarts so that whatever history is already cached is shown at
		// once.
		refreshUI();
		InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(findByName.getWindowToken(), 0);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mHistoryQueryHelper != null){
			// The helper's pending count is cleared and its histories are saved whenever the page
			// stops.
			mHistoryQueryHelper.clearRemainCount();
			mHistoryQueryHelper.saveAllHistories();
			obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if(obj != null && obj.dev_info != null){
				String addrStr = CLib.clLookupSlaveStatInfo(obj.dev_info.handle).dev_domain;
				Log.Activity.i("dev connect addr : " + addrStr);
			}
		}
		
		// Keeps the soft keyboard from popping up over the name field when the page comes back.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
	}
}
