/*
 * Lists the alarm and status messages a car unit reports, taken from the CarInfo of the handle
 * passed in the intent. refreshData resolves the user and device and reads carInfo.car_alarm.
 * refreshUI then copies that array into alarmList, which MsgAdapter reads for every row. Each row
 * shows the alarm's date and time, plus an icon, text and bubble chosen by its id. Library
 * callbacks for the same handle or its user, including a failed control command, rebuild the list.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CarAlarm;
import com.ixnezo.clib.CarInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuKongForCar;
import com.ixnezo.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AirPlugForCarMsgActivity extends BaseActivity
{
	private UserInfo user;
	private DevInfo dev;
	private CarInfo carInfo;
	private int handle;
	private ListView msgLv;
	private MsgAdapter msgAdapter;
	
	private int  msgCount = 50;
	/**
	 * Raw array as last read from carInfo; alarmList is rebuilt from it on each refresh.
	 */
	private CarAlarm[] alarmArray;
	
	/**
	 * Backing list for MsgAdapter; it is cleared and refilled in place, so the adapter keeps
	 * reading the same reference.
	 */
	private List<CarAlarm> alarmList = new ArrayList<CarAlarm>();
	
	
	private void refreshData()
	{
		if (isPhoneUser)
		{
			user = CLib.UserLookup(handle);
			dev = CLib.DevLookup(handle);
		}
		else
		{
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) dev = user.getMasterDeviceInfo();
		}
		
		if (dev == null || user == null)
		{
			this.finish();
		}
		// A missing CarInfo ends the activity and returns before the alarm array is read.
		carInfo = WuKongForCar.getCarInfo(isPhoneUser, handle);
		if(carInfo == null){
			this.finish();
			return;
		}		
		alarmArray = carInfo.car_alarm;
		refreshUI();
	}
	private void refreshUI()
	{
		// A null array leaves alarmList with its previous rows; the adapter is notified either
		// way.
		if(alarmArray != null){
			int len = alarmArray.length;
			alarmList.clear();
			for(int i = 0;i < len;i++){
				alarmList.add(alarmArray[i]);
			}
		}
		
		// Needs msgAdapter, which initSubView creates, to exist before the first refreshData call
		// from onCreate.
		msgAdapter.notifyDataSetChanged();
	}
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle )
	{
		Log.CLib.i(String.format(
				"Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		if ((handle == obj_handle) || (user != null && user.UserHandle == obj_handle))
		{
			switch (event)
			{
			case CLib.UE_LOGOUT:
				refreshData();
				break;
			case CLib.UE_INFO_MODIFY:
				refreshData();
				checkStatus(event, obj_handle, dev);
				break;
			// Unlike the main screen, a failed common control command also reloads the alarm list
			// here.
			case CLib.SAE_COMMON_CTRL_FAILED:
				refreshData();
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void initSubView()
	{
		super.initSubView();
		msgLv = (ListView)findViewById(R.id.msgLv);
		msgAdapter = new MsgAdapter();
		msgLv.setAdapter(msgAdapter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		handle = getIntent().getIntExtra("handle", 0);
		setContentView(R.layout.activity_air_plug_for_car_msg);
		setTitle(R.string.czwu_my_msg);
		setStatusErrFullScreenEnabled(true);
		refreshData();
	}
	
	/**
	 * Adapts alarmList to rows. vh is a shared field that each getView call reassigns, either to a
	 * newly built holder or to the one stored in the recycled view's tag.
	 */
	class MsgAdapter extends BaseAdapter{
		
		ViewHolder vh;
		
		@Override
		public int getCount() {
			return alarmList.size();
		}

		@Override
		public Object getItem(int position) {
			return alarmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			
			if(view == null){
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.air_plug_for_car_msg_item, null);
				vh = new ViewHolder();
				vh.dateTv = (TextView)view.findViewById(R.id.dateTv);
				vh.timeTv = (TextView)view.findViewById(R.id.timeTv);
				vh.iconIv = (ImageView)view.findViewById(R.id.iconIv);
				vh.msgTv = (TextView)view.findViewById(R.id.msgTv);
				
				view.setTag(vh);
			}else{
				vh = (ViewHolder)view.getTag();
			}
			
			CarAlarm alarm = (CarAlarm) getItem(position);
			
			// alarm time is in seconds
			Date date = new Date(alarm.time*1000l);
			// English shows the day first (dd/MM/yyyy) and other languages show the year first;
			// language comes from the base activity. A time of 86400 seconds becomes 86,400,000
			// ms, shown as 02/01/1970 in English in a UTC time zone.
			String dateStr = ("en".equals(language))?new SimpleDateFormat("dd/MM/yyyy").format(date):new SimpleDateFormat("yyyy/MM/dd").format(date);
			String timeStr = new SimpleDateFormat("HH:mm:ss").format(date);
			
			vh.dateTv.setText(dateStr);
			vh.timeTv.setText(timeStr);
			// Ids 1 and 2 are air on and off, 3 to 5 are battery states, and 100 to 102 are
			// failures with the alarm icon; 102 uses the white ring while the other failure ids
			// use the yellow one. Any other id sets only the date and time on the row.
			switch(alarm.id){
			case 1:
				
				vh.iconIv.setImageResource(R.drawable.czwk_air_on);
				vh.iconIv.setBackgroundResource(R.drawable.czwk_white_ring);
				vh.msgTv.setText(R.string.czwk_open_ac);
				vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_on);
				
				break;
			case 2:
				vh.iconIv.setImageResource(R.drawable.czwk_air_off);
				vh.iconIv.setBackgroundResource(R.drawable.czwk_white_ring);
				vh.msgTv.setText(R.string.czwk_close_ac);
				vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_off);
				break;
			case 3:
				vh.iconIv.setImageResource(R.drawable.czwk_full_electricity);
				vh.iconIv.setBackgroundResource(R.drawable.czwk_white_ring);
				vh.msgTv.setText(R.string.czwk_charge_ok);
				vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_electric);
				break;
			case 4:
				vh.iconIv.setImageResource(R.drawable.czwk_charging_electricity);
				vh.iconIv.setBackgroundResource(R.drawable.czwk_white_ring);
				vh.msgTv.setText(R.string.czwk_charging);
				vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_electric);
				break;
			case 5:
				vh.iconIv.setImageResource(R.drawable.czwk_loss_electricity);
				vh.iconIv.setBackgroundResource(R.drawable.czwk_white_ring);
				vh.msgTv.setText(R.string.czwk_power_low);
				vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_less);
				break;
			case 100:
				vh.iconIv.setImageResource(R.drawable.czwk_alarm);
				vh.iconIv.setBackgroundResource(R.drawable.czwk_yellow_ring);
				vh.msgTv.setText(R.string.czwk_start_engine_fail);
				vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_alarm);
				break;
			case 101:
				vh.iconIv.setImageResource(R.drawable.czwk_alarm);
				vh.iconIv.setBackgroundResource(R.drawable.czwk_yellow_ring);
				vh.msgTv.setText(R.string.czwk_open_ac_fail);
				vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_alarm);
				break;
			case 102:
				vh.iconIv.setImageResource(R.drawable.czwk_alarm);
				vh.iconIv.setBackgroundResource(R.drawable.czwk_white_ring);
				vh.msgTv.setText(R.string.czwk_battery_voltage_err);
				vh.msgTv.setBackgroundResource(R.drawable.czwk_bubble_alarm);
				break;
			default:
				break;
				
			}
			return view;
		}
		
	}
	
	/**
	 * Holds a row's child views so recycled rows skip findViewById; it is stored as the row view's
	 * tag.
	 */
	class ViewHolder{
		public TextView dateTv;
		public TextView timeTv;
		public ImageView iconIv;
		public TextView msgTv;
	}
}
