/*
 * Shows the event history of one door-lock RF slave device as a list, reading the device handle
 * from the launching intent. onCreate resolves the device through refreshDevInfo and closes the
 * screen when no door-lock data is found. onResume builds a CommHistoryQueryHelper, fills
 * mHistoryList from it and starts a query, or sends a raw CLib history command if the helper
 * cannot be built. CallbackHandler reacts to SDK events by refreshing device state or pulling new
 * records into the list. onPause and onStop tell the helper the page was left and persist its
 * records, and HorizontalAdapter renders at most 30 rows.
 */
package com.galmevo.rf.lock.youtai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.RFDevStatu;

public class YtLockHistoryActivity extends BaseActivity{
	/**
	 * Device handle taken from the intent extras; it stays 0 when the activity is started without
	 * extras.
	 */
	private int handle;
	private Obj obj;
	private DevInfo devInfo = null;
	private RFDoorLockInfo doorInfo;
	private ListView listview;
	
	/**一个历史查询强引用*/
    public CommHistoryQueryHelper sharedHistoryQueryHelper = null;	

    /**远程查询时,上一条历史记录的时间*/
	private int lastTime = 0;
	
	/** 历史记录列表数据*/
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
    /** 存放历史记录*/
    private List<List<RfCommHistoryItem>> newHischildData = new ArrayList<List<RfCommHistoryItem>>();
	/**
	 * Guards the one-time history conversion and first query so repeated refreshDevInfo calls from
	 * callbacks do not repeat them.
	 */
	private boolean isFrist = true;
	private HorizontalAdapter horAdapter;
	private int colorRed;
	private int colorBlack;
	
	private void getExtraData()
	{
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			handle = extras.getInt("handle");
		}
	}

	/**
	 * Re-resolves the object by handle on every call and returns true only when door-lock private
	 * data is available, so callers use the result to decide whether the list is worth redrawing.
	 */
	private boolean refreshDevInfo()
	{
		boolean flag = false;
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null) {
			if (obj.dev_info != null) {
				if (obj instanceof Slave) {
					Slave slave = (Slave)obj;
					// The virtual device info is built for any slave, even one that is not a door
					// lock, so checkStatus below still receives it.
					devInfo = obj.dev_info.buildRFSlaveVirtualLkDev(slave);
					
					// 设备类型5为门锁
					if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_type == RFDevStatu.D_T_YT_DOOR_LOCK)
					{
						// The private data is cast to RFDoorLockInfo only after the type check
						// confirms a YT door lock.
						doorInfo = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
						
						if( doorInfo != null  && isFrist)
						{
							isFrist = false;
							
							// Stored history for this serial number is converted before the first
							// query starts, so the helper reads it in its converted form.
							HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);			
							
							if (sharedHistoryQueryHelper != null) {
								sharedHistoryQueryHelper.startQueryHistory();
							}						
						}							
					}	
				}
			}
			
			// Event 0 is passed to refresh the status display whenever the object exists, whether
			// or not door data was found.
			checkStatus(0, handle, devInfo);
			
			flag = doorInfo != null;
		}
		return flag;
	}
	/**
	 * Rebuilds the list from scratch each time so records already shown are not added twice; the
	 * helper is the only source of rows.
	 */
	private void refreshNewHistoryListItemData(){
		// 清空所有数据
		mHistoryList.clear();
		newHischildData.clear();
		
		// 添加查询助手中的所有历史数据
		if (sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(sharedHistoryQueryHelper.getAllHistories());
		}
	}
	/**
	 * 发送请求历史命令
	 */
	private void sendHistoryCmd() {
		// The return code is only logged; no retry or error handling depends on it.
		int ret = CLib.ClRFDevQueryHistory(handle, lastTime);
		System.out.println("---cmd ClRFDevQueryHistory: " + ret + ", lastTime: " + lastTime);
}
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		// The base handler runs before the device-specific handling below.
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch(event)
		{
			// 设备状态变化
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_INFO_MODIFY:
			case CLib.UE_LOGIN_ERROR:
				// Status is checked with the old devInfo first, then again inside refreshDevInfo
				// with the freshly resolved one.
				checkStatus(event,handle, devInfo);
				if(refreshDevInfo()){
					horAdapter.notifyDataSetChanged();
				}
				break;
			// 设置失败,之后继续查询历史
			case CLib.SAE_COMMON_CTRL_FAILED:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				if(refreshDevInfo()){
					horAdapter.notifyDataSetChanged();
				}
			// 查询历史出错,重新查询
			case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
				if (sharedHistoryQueryHelper != null) {
					sharedHistoryQueryHelper.startQueryHistory();
				}
				break;
			// 收到历史记录
			case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:{
					// New records are fetched from the SDK into the helper first, then copied into
					// mHistoryList, then the list is redrawn, and that order must be kept.
					if (sharedHistoryQueryHelper != null) {
						sharedHistoryQueryHelper.obtainHisFromSDK();
						refreshNewHistoryListItemData();
						horAdapter.notifyDataSetChanged();
					}
			}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		listview = (ListView)findViewById(R.id.listview_para);
		// The adapter is created here, and onCreate, onResume and CallbackHandler call
		// notifyDataSetChanged on it, so it must exist before any of them run.
		horAdapter = new HorizontalAdapter();
		listview.setAdapter(horAdapter);
		// Colors are resolved once and reused by every getView call.
		colorRed = getResources().getColor(R.color.red);
		colorBlack = getResources().getColor(R.color.black);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getExtraData();
		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(false);
		// Without door-lock data the screen cannot show anything useful, so it reports the device
		// offline and closes.
		if(!refreshDevInfo()){
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}else{
			horAdapter.notifyDataSetChanged();
		}
		setStatusErrFullScreenEnabled(true);
		// Tapping the full-screen error status closes the page.
		setErrStausClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		
		// Marks the page as left so the helper knows the history screen is no longer showing.
		if (sharedHistoryQueryHelper != null)
		{
			sharedHistoryQueryHelper.setLeaveHistoryPage(true);
		}
	}
	/**
	 * A fresh helper is created on every resume; when its constructor throws
	 * InvalidObjectException the field becomes null and the raw CLib command path is used instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		try
		{
			sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
		}
		catch (InvalidObjectException e)
		{
			e.printStackTrace();
			sharedHistoryQueryHelper = null;
		}
		
		// 是否启用了本地缓存机制
		if (sharedHistoryQueryHelper != null)
		{
			// 更新历史数据列表
			refreshNewHistoryListItemData();
			// Clears the leave flag set in onPause before the new query starts.
			sharedHistoryQueryHelper.setLeaveHistoryPage(false);
			sharedHistoryQueryHelper.startQueryHistory();
		}
		else
		{
			// 发送历史命令
			sendHistoryCmd();
		}
		horAdapter.notifyDataSetChanged();
		checkStatus(0, handle, devInfo);
		
		
	}
	
	@Override 
	protected void onStop() {
		super.onStop();
		
		if (sharedHistoryQueryHelper != null)
		{
			// Remaining query count is reset and all records are saved once the page is no longer
			// visible.
			sharedHistoryQueryHelper.clearRemainCount();
			// 保存所有历史记录
			sharedHistoryQueryHelper.saveAllHistories();
		}
	}
	
	/**
	 * 参数适配器
	 *
	 */
	private class HorizontalAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// 最多显示30条
			return mHistoryList == null ? 0 : mHistoryList.size() > 30 ? 30 : mHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParaItemHodler menuItemView;
			final View view;
			// Recycled rows reuse the holder stored in the view tag; new rows inflate a holder and
			// tag the root with it.
			if (convertView != null) {
				menuItemView = (ParaItemHodler) convertView.getTag();
				view = convertView;
			} else {
				menuItemView = new ParaItemHodler(parent);
				view = menuItemView.itemRoot;
				view.setTag(menuItemView);
			}
			menuItemView.iconTop.setVisibility(View.INVISIBLE);
			menuItemView.iconBottom.setVisibility(View.INVISIBLE);
			// Only the first row is drawn in red; every other row is set back to black because
			// recycled views keep the color they had before.
			if (position == 0) {
				menuItemView.tvItemDate.setTextColor(colorRed);
				menuItemView.tvItemTime.setTextColor(colorRed);
				menuItemView.tvItemDes.setTextColor(colorRed);
			} else {
				menuItemView.tvItemDate.setTextColor(colorBlack);
				menuItemView.tvItemTime.setTextColor(colorBlack);
				menuItemView.tvItemDes.setTextColor(colorBlack);
			}
			RfCommHistoryItem data = mHistoryList.get(position);
			menuItemView.tvItemTitle.setText("");
			menuItemView.rlItemAlert.setVisibility(View.VISIBLE);
			menuItemView.rlItemAlert.setImageResource(R.drawable.more_menu_about);
			menuItemView.rlItemAlert.setColorFilter(colorRed);
			
			// 按历史记录类型显示描述
			switch (data.type) {
				case RfCommHistoryItem.TYPE_DOOR_ONOFF:
					if(data.value == 1){
						menuItemView.tvItemDes.setText(getString(R.string.youtai_history_open));
						
					}else{
						menuItemView.tvItemDes.setText(getString(R.string.youtai_history_close));
						
					}
					break;
				case RfCommHistoryItem.TYPE_FORCE_DOOR:
					menuItemView.tvItemDes.setText(getString(R.string.youtai_history_door));
					break;
				case RfCommHistoryItem.TYPE_FORCE_LOCK:
					menuItemView.tvItemDes.setText(getString(R.string.youtai_history_lock));
					break;
				case RfCommHistoryItem.TYPE_LOW_POWER:
					menuItemView.tvItemDes.setText(getString(R.string.youtai_history_power));
					break;
				case RfCommHistoryItem.TYPE_LOCK_ONOFF:
					if(data.value == 1){
						// The "[@]" placeholder becomes ex_type followed by ex_value padded to two
						// digits, so ex_type 1 and ex_value 5 give "105".
						menuItemView.tvItemDes.setText(getString(R.string.yt_his_gatelock_open).replace("[@]", data.ex_type + String.format("%02d", data.ex_value)));
						
					}else{
						menuItemView.tvItemDes.setText(getString(R.string.gatelock_close));
						
					}
					break;
				case RfCommHistoryItem.TYPE_YT_INBREAK:
					if(data.value == RfCommHistoryItem.VALUE_YT_CARD_ERROR){
						menuItemView.tvItemDes.setText(getString(R.string.yt_his_inbreak_card));
						
					}
					else if(data.value == RfCommHistoryItem.VALUE_YT_FINGER_ERROR){
						menuItemView.tvItemDes.setText(getString(R.string.yt_his_inbreak_finger));
						
					}else if(data.value == RfCommHistoryItem.VALUE_YT_PWD_ERROR){
						menuItemView.tvItemDes.setText(getString(R.string.yt_his_inbreak_pwd));
						
					}
					break;
				case RfCommHistoryItem.TYPE_YT_DOORBELL:
					menuItemView.tvItemDes.setText(getString(R.string.yt_his_doorbell));
					break;
				default:
					menuItemView.tvItemDes.setText(getString(R.string.init_addr));
					break;
			}
			// A negative timestamp shows the not-synchronized text in the date field and hides the
			// time field; otherwise the time field is made visible again, since a recycled row may
			// have hidden it.
			if (data.timestamp < 0) {
				menuItemView.tvItemDate.setText(getString(R.string.lock_unsynchronous));
				menuItemView.tvItemTime.setVisibility(View.GONE);
			} else {
				menuItemView.tvItemTime.setVisibility(View.VISIBLE);
				String dateFormat = "yyyy-MM-dd";
				String timeFormat = "HH:mm:ss";
				// The same timestamp is formatted twice, once as a date and once as a clock time.
				String date = Timer.getTime(data.timestamp, dateFormat);
				String time = Timer.getTime(data.timestamp, timeFormat);
				menuItemView.tvItemDate.setText(date);
				menuItemView.tvItemTime.setText(time);
			}
			return view;
		}
		
		
		
	}
	
	/**
	 * Holds the views of one history row so getView does not look them up again for recycled rows.
	 */
	private class ParaItemHodler
	{
		private View itemRoot;
		private View iconTop;
		private RelativeLayout rlIcon;
		private ImageView rlItemAlert;
		private TextView tvItemTitle;
		private View iconBottom;
		private TextView tvItemDate;
		private TextView tvItemTime;
		private TextView tvItemDes;

		public ParaItemHodler(ViewGroup parent)
		{
			// The row is inflated against the parent for layout parameters but not attached,
			// because the ListView attaches the returned view itself.
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_style, parent, false);

			iconTop = itemRoot.findViewById(R.id.item_icon_top);
			rlIcon = (RelativeLayout) itemRoot.findViewById(R.id.item_icon);
			rlItemAlert = (ImageView) itemRoot.findViewById(R.id.item_alert);
			tvItemTitle = (TextView) itemRoot.findViewById(R.id.item_title);
			iconBottom = itemRoot.findViewById(R.id.item_icon_bottom);
			tvItemDate = (TextView) itemRoot.findViewById(R.id.item_date);
			tvItemTime = (TextView) itemRoot.findViewById(R.id.item_time);
			tvItemDes = (TextView) itemRoot.findViewById(R.id.item_des);
		}
	}
}
