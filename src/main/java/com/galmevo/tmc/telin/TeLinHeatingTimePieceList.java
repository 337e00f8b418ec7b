/*
 * Lists a heating device's timer slots, lets the user edit each slot in a separate screen, and
 * sends the whole edited array back to the device when the user navigates back. onCreate and
 * onStart resolve the device from the intent's handle and load its timer array into timerItems,
 * which the adapter renders one row per slot. Tapping a row opens the edit screen with the row
 * position as request code, and onActivityResult writes the returned values into that slot. After
 * the first edit, isDataChanged keeps later device callbacks from overwriting the local edits
 * until sendCmd pushes them.
 */
package com.galmevo.tmc.telin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.clib.TelinTimerItem;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class TeLinHeatingTimePieceList extends BaseActivity {
	/**
	 * Device handle from the intent extra "handle", defaulting to 0; it serves both to look up the
	 * device and to address the timer command.
	 */
	private int handle ;
	private DevInfo dev ;
	private CommUdpInfo udpInfo ;
	private TeLinHeating tlHeat ;
	/**
	 * Working copy of the device's timer slots; the adapter reads it and onActivityResult edits it
	 * in place.
	 */
	private TelinTimerItem timerItems[] ;
	
	
	private ListView listview ;
	private View viewNoContent ;
	
	private int textColor = 0xFFF35A29 ;
	private TimeListAdapter adapter ;
	/**
	 * Row titles are picked by position in getView, so the timer array is expected to hold no more
	 * than these four slots.
	 */
	private String listTitles[] = {"第一时段","第二时段","第三时段","第四时段"} ;
	private String tempUnit ;
	
	/**
	 * Once set by an edit, refreshData stops replacing timerItems, so pending edits survive
	 * UE_INFO_MODIFY refreshes and are sent on back navigation.
	 */
	private boolean isDataChanged = false ;
	
	private void getExtraData(){
		Intent it = getIntent();
		handle = it.getIntExtra("handle", 0) ;
	}
	
	private void initPageView(){
		setTitle("采暖器");
		adapter = new TimeListAdapter() ;
		listview.setAdapter(adapter);
	}
	
	
	/**
	 * Phone users look the device up directly by handle; other users resolve it through the user's
	 * master device, and dev becomes null if no user matches.
	 */
	private void refreshData(){
		if(isPhoneUser == true) dev = CLib.DevLookup(handle) ;
		else{
			UserInfo user ;
			UserManager um = UserManager.sharedUserManager() ;
			user = um.findUserByHandle(handle) ;
			if(user != null) dev = user.getMasterDeviceInfo() ;
			else dev = null;
		}
		if(dev != null) udpInfo = dev.com_udp_info ;
		else udpInfo = null ;
		// If udpInfo is null, tlHeat keeps its previous value rather than being cleared.
		if(udpInfo != null) tlHeat = (TeLinHeating) dev.com_udp_info.device_info ;
		if(tlHeat != null && isDataChanged != true){
			// Reload happens only while no edit is pending.
			timerItems = TelinTimerItem.copyTimerArray(tlHeat.time) ;
		}
	}
	
	private void refreshUi(){
		if(adapter != null) adapter.notifyDataSetChanged(); 
	}
	
	/**
	 * Sends the full slot array in one call; a nonzero result is an error code passed to
	 * CLib.showRSErro.
	 */
	private void sendCmd(){
		if(isDataChanged == true){
			int rs ;
			rs = tlHeat.settingTimer(handle, timerItems) ;
			if(rs != 0) CLib.showRSErro(getBaseContext(), rs) ;
		}
	}
	
	@Override
	protected void CallbackHandler(int cmd, int para1, int para2) {
		super.CallbackHandler(cmd, para1, para2) ;
		switch(cmd){
		case CLib.UE_INFO_MODIFY:
			refreshData() ;
			refreshUi() ;
			break ;
		}
	}
	
	
	@Override
	protected void initSubView(){
		super.initSubView() ;
		listview = (ListView) findViewById(R.id.listview) ;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data) ;
		// Cancelled results leave the slot untouched. requestCode is the row position that
		// toEditPage passed, so it indexes timerItems directly.
		if(resultCode == RESULT_OK){
			Bundle bd = data.getExtras() ;
			int temp = bd.getInt("com.galmevo.telin_edit.temp") ;
			int hours = bd.getInt("com.galmevo.telin_edit.hours") ;
			int minutes = bd.getInt("com.galmevo.telin_edit.minutes") ;
			// Values come back as ints and are narrowed to short to fit the slot fields.
			timerItems[requestCode].temp = (short) temp ;
			timerItems[requestCode].hour = (short) hours ;
			timerItems[requestCode].min = (short) minutes ;
			refreshUi() ;
			isDataChanged = true ;
		}
	}
	
	@Override
	protected void onBackBtnClick(){
		super.onBackBtnClick() ;
		if(isDataChanged == true) sendCmd() ;
	}
	
	@Override
	public void onBackPressed(){
		// Both back paths run the parent's handling first and then send any pending edits.
		super.onBackPressed() ;
		if(isDataChanged == true){
			sendCmd() ;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData() ;
		// Data is loaded before the layout is set, so the adapter attached in initPageView already
		// has rows to show.
		refreshData();
		setContentView(R.layout.activity_telin_heating_time_piece_list) ;
		initPageView() ;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Unit suffix appended to every row's temperature; it is reread each time the screen
		// starts.
		tempUnit = MyUtils.getTempUintString(this) ;
		refreshData() ;
	}
	
	
	
	
	
	
	/**
	 * Inflates one row and tags its root with the holder, so getHolderInstance can recover it when
	 * the row view is recycled.
	 */
	private class TimeListHolder{
		public View bar ;
		public TextView title ;
		public TextView desp ;
		public TextView rightDesp ;
		
		public TimeListHolder(LayoutInflater inflater, ViewGroup parent){
			bar = inflater.inflate(R.layout.liststyle_noicon_item, parent, false) ;
			title = (TextView) bar.findViewById(R.id.title) ;
			desp = (TextView) bar.findViewById(R.id.desp) ;
			rightDesp = (TextView) bar.findViewById(R.id.right) ;
			bar.setTag(this) ;
		}
	}
	
	
	private class TimeListAdapter extends BaseAdapter{

		private LayoutInflater inflater ;
		
		public TimeListAdapter(){
			inflater = getLayoutInflater() ;
		}
		
		private void addItemListener(TimeListHolder holder, final int position){
			holder.bar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					toEditPage(position) ;
				}
				
			});
		}
		
		private TimeListHolder getHolderInstance(View convertView, LayoutInflater inflater, ViewGroup parent){
			TimeListHolder holder = null ;
			// A recycled view without a holder tag falls through to a fresh inflation.
			if(convertView != null) holder = (TimeListHolder) convertView.getTag() ;
			if(holder == null) holder = new TimeListHolder(inflater, parent) ;
			return holder ;
		}
		
		@Override
		public int getCount() {
			return (timerItems != null) ? timerItems.length : 0 ;
		}

		@Override
		public Object getItem(int position) {
			return (timerItems != null) ? timerItems[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TimeListHolder holder ;
			String timeStr ;
			holder = getHolderInstance(convertView, inflater, parent) ;
			timeStr = TimeUtils.formatTime(timerItems[position].hour, timerItems[position].min) ;
			
			holder.title.setTextColor(textColor) ;
			holder.rightDesp.setTextColor(textColor) ;
			// Title is chosen by position, the middle text is the formatted hour and minute, and
			// the right text is the display temperature plus unit.
			holder.title.setText(listTitles[position]) ;
			holder.desp.setText(timeStr) ;
			holder.rightDesp.setText(MyUtils.getDisplayTemp(getBaseContext(), timerItems[position].temp)+tempUnit) ;
			
			// The click listener is rebound on every call because a recycled row may still carry
			// the listener of another position.
			addItemListener(holder, position) ;
			return holder.bar ;
		}
	}
	
	
	private void toEditPage(int position){
		Intent it = new Intent(this, TeLinHeatingTimePieceEdit.class) ;
		Bundle bd = new Bundle() ;
		// These keys are the same ones onActivityResult reads back.
		bd.putInt("com.galmevo.telin_edit.temp", timerItems[position].temp) ;
		bd.putInt("com.galmevo.telin_edit.hours", timerItems[position].hour) ;
		bd.putInt("com.galmevo.telin_edit.minutes", timerItems[position].min) ;
		it.putExtras(bd) ;
		startActivityForResult(it, position) ;
	}
}
