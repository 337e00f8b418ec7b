/*
 * Shows the settings of one device, named by the handle passed in the intent extras, as a list of
 * rows, and sends the user's changes back to it. Each refresh fetches an SbtThermostat snapshot
 * through SportDev, copies its editable fields into the shared sbtParam and rebuilds the row maps
 * in mData that ListAdapter draws. refreshData runs on resume and on UE_INFO_MODIFY callbacks for
 * this handle, and it needs the adapter created in initSubView to exist first. Tapping a row opens
 * a wheel dialog that changes one field of sbtParam and sends the whole block with
 * CLib.ClSbtSetParam. The clock row sends an SbtAdjust through ClSbtAdjustScmTime instead.
 */
package com.galmevo.oem.sport.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SbtAdjust;
import com.ixnezo.clib.SbtParam;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.devtype.SportDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class SettingsActivity extends BaseActivity {

	/**
	 * Row positions in the list. refreshDisplay adds rows in this exact order, so a row's adapter
	 * position equals its constant, and showChooseDialog relies on that when it is given the
	 * position.
	 */
	private static final int SET_INDEX_FENGJI = 0;
	private static final int SET_INDEX_SHIZHONG = 1;
	private static final int SET_INDEX_WENDUBUCHANG = 2;
	private static final int SET_INDEX_DIWEN = 3;
	private static final int SET_INDEX_HUICHA = 4;
	private static final int SET_INDEX_MAX_TEMPER = 5;
	private static final int SET_INDEX_MIN_TEMPER = 6;
	
	/**
	 * Device handle from the extras, 0 if none was given. It is passed to every CLib call and
	 * filters callbacks meant for other devices.
	 */
	private int handle;
	private ListView list;
	private ListAdapter adapter;
	private SbtThermostat sbtThermo;
	private String[] setTitles;
	private String[] weeks;
	private int color_2;
	/**
	 * Outgoing parameter block shared by all dialogs and the valve checkbox. Each edit changes one
	 * field and then sends every field, so it must be refreshed from the latest snapshot first.
	 */
	private SbtParam sbtParam = new SbtParam();
	private Bundle Extras;
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Pads to two digits, so 7 becomes "07".
	 */
	private DecimalFormat nf = new DecimalFormat("00");
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtas();
		initRes();
		this.setContentView(R.layout.page_list_simple);
		setTitleVisibility(true);
		setTitle(getString(R.string.sport_set_title));
	}
	/**
	 * Weekday 1..7 picks weeks[0..6]; any other value gives an empty day name. For example,
	 * weekday 3 at 9:05:00 gives weeks[2] + "  09:05:00".
	 */
	private String getTimeDesp(){
		return ((sbtThermo.scm_weekday >= 1) && (sbtThermo.scm_weekday <=7)?weeks[sbtThermo.scm_weekday - 1]:"") 
				+ "  " + nf.format(sbtThermo.scm_hour) 
				+ ":" + nf.format(sbtThermo.scm_min)
				+ ":" + nf.format(sbtThermo.scm_sec);
	}
	
	/**
	 * A valve_mode of 1 means the valve checkbox is shown as checked.
	 */
	private boolean getValveStatte(){
		return sbtThermo.valve_mode == 1;
	}
	/**
	 * Without extras, handle keeps its default of 0.
	 */
	private void getExtas() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
	}
	private void initRes() {
		setTitles = getResources().getStringArray(R.array.sport_set_titles);
		weeks = getResources().getStringArray(R.array.sport_weeks);
		color_2 = getResources().getColor(R.color.dark);

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}


	private void refreshData(){
		// When the device gives no data, the list is emptied until real data arrives.
		sbtThermo = SportDev.getSoprtInfo(this.isPhoneUser, handle);
		
		// The adapter must already exist here, because notifyDataSetChanged is called on it even
		// when no snapshot is available.
		if(sbtThermo == null){
			mData.clear();
			adapter.notifyDataSetChanged();
			return;
		}
		
		// Parameters are copied before the rows are rebuilt, so a dialog opened afterwards sends
		// values that match the ones on display.
		refrehParams();
		refreshDisPlay();
	}
	
	private void refrehParams(){
		// The snapshot stores auto_mode as a number, and only a value of 1 becomes true.
		sbtParam.auto_mode = sbtThermo.auto_mode == 1;
		sbtParam.temp_adjust = sbtThermo.temp_adjust;
		sbtParam.low_temp = sbtThermo.low_temp;
		sbtParam.valve_mode = sbtThermo.valve_mode;
		sbtParam.return_temp = sbtThermo.return_temp;
		sbtParam.is_low_temp_guard = sbtThermo.is_low_temp_guard;
		sbtParam.max_temp = sbtThermo.max_temp;
		sbtParam.min_temp = sbtThermo.min_temp;
	}
	
	private void refreshDisPlay(){
		if(mData != null){
			mData.clear();
		}
		if(sbtThermo != null){
			// The valve row has no description and enable false, so getView shows its checkbox and
			// disables the row bar.
			addItemMap(setTitles[SET_INDEX_FENGJI], null, false, getValveStatte());
			addItemMap(setTitles[SET_INDEX_SHIZHONG], getTimeDesp(), true, false);
			// The (int) cast drops any fractional part before "℃" is appended.
			addItemMap(setTitles[SET_INDEX_WENDUBUCHANG], (int)sbtThermo.temp_adjust + "℃", true, false);
			addItemMap(setTitles[SET_INDEX_DIWEN], (int)sbtThermo.low_temp + "℃", true, false);
			addItemMap(setTitles[SET_INDEX_HUICHA], (int)sbtThermo.return_temp + "℃", true, false);
			addItemMap(setTitles[SET_INDEX_MAX_TEMPER], (int)sbtThermo.max_temp + "℃", true, false);
			addItemMap(setTitles[SET_INDEX_MIN_TEMPER], (int)sbtThermo.min_temp + "℃", true, false);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The keys "title", "desp", "chekbox" and "enable" must match the keys that getView reads,
	 * spelled exactly as written here.
	 */
	private void addItemMap(String title, String desp,boolean enable,boolean checked){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("desp", desp);
		map.put("chekbox", checked);
		map.put("enable", enable);
		mData.add(map);
	}
	
	/**
	 * The return code is only printed. The user sees success or failure later, through the
	 * SAE_COMMON_CTRL_OK or SAE_COMMON_CTRL_FAILED callback.
	 */
	protected void cmdSetParams(){
		int ret = CLib.ClSbtSetParam(handle, sbtParam);
		System.out.println("--ClSbtSetParam--ret: " + ret);
	}
	
	@Override
	public void CallbackHandler(int event, int Para1, int Para2) {
		super.CallbackHandler(event, Para1, Para2);
		// Para1 carries the device handle, so events for any other device are dropped before the
		// switch.
		if (handle != Para1) {
			return;
		}
		switch (event) {
		case CLib.UE_INFO_MODIFY:
			refreshData();
			break;
		case CLib.SAE_COMMON_CTRL_OK:
			AlertToast.showAlert(this, this.getString(R.string.common_success));
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(this, this.getString(R.string.common_fail));
			break;
		default:
			break;
		}

	}

	@Override
	protected void initSubView() {
		list = (ListView) this.findViewById(R.id.list);
		adapter = new ListAdapter(this);
		list.setAdapter(adapter);
		
	}


	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Apart from the null guard, no click handling is done here; the rows use listeners
		// attached in ListAdapter.
		if(sbtThermo == null) return;
		v.getId();
	}


	
	/**
	 * Builds four non-cyclic wheels for weekday, hour, minute and second, starts them at the
	 * device's current clock, and sends the chosen time on OK.
	 */
	private void showTimeDialog() {
		LayoutInflater factory = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.wheel_week_time, null);
		final WheelView wheel_week = (WheelView) view.findViewById(R.id.week);
		wheel_week.setCyclic(false);
		wheel_week.setLabel("");
		wheel_week.setVisibleItems(3);
		wheel_week.SetTimerWheel(-1);
		final WheelView wheel_time1 = (WheelView) view.findViewById(R.id.time1);
		wheel_time1.setCyclic(false);
		wheel_time1.setLabel(getString(R.string.timeformat_hour));
		wheel_time1.setVisibleItems(3);
		wheel_time1.SetTimerWheel(-1);
		final WheelView wheel_time2 = (WheelView) view.findViewById(R.id.time2);
		wheel_time2.setCyclic(false);
		wheel_time2.setLabel(getString(R.string.timeformat_min));
		wheel_time2.setVisibleItems(3);
		wheel_time2.SetTimerWheel(-1);
		final WheelView wheel_time3 = (WheelView) view.findViewById(R.id.time3);
		wheel_time3.setCyclic(false);
		wheel_time3.setLabel(getString(R.string.timeformat_second));
		wheel_time3.setVisibleItems(3);
		wheel_time3.SetTimerWheel(-1);
		ArrayList<String> list = new ArrayList<String>();
		for(String week : weeks){
			list.add(week);
		}
		wheel_week.setAdapter(new StringWheelAdapter(list, 1));
		// A device weekday of 1..7 maps to wheel item 0..6.
		wheel_week.setCurrentItem(sbtThermo.scm_weekday - 1);
		wheel_time1.setAdapter(new NumericWheelAdapter(this, 0, 23, 100));
		wheel_time1.setCurrentItem(sbtThermo.scm_hour);
		wheel_time2.setAdapter(new NumericWheelAdapter(this, 0, 59, 100));
		wheel_time2.setCurrentItem(sbtThermo.scm_min);
		wheel_time3.setAdapter(new NumericWheelAdapter(this, 0, 59, 100));
		wheel_time3.setCurrentItem(sbtThermo.scm_sec);
		
		CustomDialog alertDialog = new CustomDialog(this);
		alertDialog.setCancelable(true);
		alertDialog.setTitle(setTitles[SET_INDEX_SHIZHONG]);
		alertDialog.setView(view);
		alertDialog.setOutsideCancelable(true);
		alertDialog.setTitleLineVisible(true);
		alertDialog.setTitleColor(main_color);
		alertDialog.setBtnTextColor(main_color);
		alertDialog.setBgRid(R.color.white);
		alertDialog.setPositiveButton(getString(R.string.common_ok),
				new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface d, int which,
							CharSequence edit_text) {
						SbtAdjust adjust = new SbtAdjust();
						// Adding 1 turns the wheel item back into the device's 1-based weekday.
						adjust.scm_weekday = (byte) (wheel_week.getCurrentItems() + 1);
						adjust.scm_hour = (byte) wheel_time1.getCurrentItems();
						adjust.scm_min = (byte) wheel_time2.getCurrentItems();
						adjust.scm_sec = (byte) wheel_time3.getCurrentItems();
						int ret = CLib.ClSbtAdjustScmTime(handle, adjust);
						System.out.println("---time ret: " + ret);
						d.dismiss();
					}
				});

		alertDialog.setNegativeButton(getString(R.string.common_cancle),
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface d, int which,
							CharSequence edit_text) {
						d.dismiss();
					}
				});
		alertDialog.show();
	}

	/**
	 * Fills one wheel with the allowed values for the row at index and starts it at the current
	 * value. On OK, the item number is turned back into the value by the inverse of the same
	 * formula, and the parameters are sent.
	 */
	private void showChooseDialog(final int index){
		LayoutInflater factory = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.plug_time_layout, null);
		final WheelView wheel = (WheelView) view.findViewById(R.id.desp);
		wheel.setCyclic(false);
		wheel.setLabel("");
		wheel.SetTimerWheel(-1);
		final WheelView wheel_hour = (WheelView) view.findViewById(R.id.hour);
		final WheelView wheel_mins = (WheelView) view.findViewById(R.id.mins);
		wheel_hour.setVisibility(View.GONE);
		wheel_mins.setVisibility(View.GONE);
		ArrayList<String> list = new ArrayList<String>();
		switch (index) {
		// The values run from -5 to 5, 11 items in all, and item = value + 5. A temp_adjust of 2
		// selects item 7.
		case SET_INDEX_WENDUBUCHANG:
			for(int s = -5;s<=5;s++){
				String str  = s+"℃";
				list.add(str);
			}
			wheel.setAdapter(new StringWheelAdapter(list, 1));
			wheel.setCurrentItem((int)(sbtThermo.temp_adjust + 5));
			break;
		// Item 0 is "close", meaning the guard is off; items 1..7 stand for 3..9 ℃. A low_temp of
		// 5 with the guard on selects 5 - 3 + 1 = item 3.
		case SET_INDEX_DIWEN:
			list.add(getString(R.string.sport_close));
			for(int s = 3;s<=9;s++){
				String str  = s+"℃";
				list.add(str);
			}
			wheel.setAdapter(new StringWheelAdapter(list, 1));
			if(!sbtParam.is_low_temp_guard){
				wheel.setCurrentItem(0);
			}else{
				wheel.setCurrentItem(sbtThermo.low_temp  - 3 + 1);
			}
			break;
		// The values run from 1 to 31 ℃, and item = value - 1, so a return_temp of 4 selects item
		// 3.
		case SET_INDEX_HUICHA:
			for(int s = 1;s<=31;s++){
				String str  = s+"℃";
				list.add(str);
			}
			wheel.setAdapter(new StringWheelAdapter(list, 1));
			wheel.setCurrentItem((int)(sbtThermo.return_temp -1));
			break;
		// The list starts at the current min_temp so that the maximum cannot be set below it. With
		// min 15 and max 28, the list is 15..32 and item 13 is selected.
		case SET_INDEX_MAX_TEMPER:
			for(int s = sbtThermo.min_temp;s<=32;s++){
				String str  = s+"℃";
				list.add(str);
			}
			wheel.setAdapter(new StringWheelAdapter(list, 1));
			wheel.setCurrentItem((int)(sbtThermo.max_temp - sbtThermo.min_temp));
			break;
		// The list runs from 10 up to the current max_temp, so the minimum cannot exceed it, or
		// from 10 to 32 if max_temp is below 10. A min_temp of 18 selects item 8.
		case SET_INDEX_MIN_TEMPER:
			if(sbtThermo.max_temp >= 10){
				for(int s = 10;s<=sbtThermo.max_temp;s++){
					String str  = s+"℃";
					list.add(str);
				}
			}else{
				for(int s = 10;s<=32;s++){
					String str  = s+"℃";
					list.add(str);
				}
			}
			
			wheel.setAdapter(new StringWheelAdapter(list, 1));
			wheel.setCurrentItem((int)(sbtThermo.min_temp - 10));
			break;
		}
		CustomDialog alertDialog = new CustomDialog(this);
		alertDialog.setCancelable(true);
		alertDialog.setTitle(getString(R.string.please_choose)+setTitles[index]);
		alertDialog.setCancelable(true);
		alertDialog.setView(view);
		alertDialog.setOutsideCancelable(true);
		alertDialog.setTitleLineVisible(false);
		alertDialog.setTitleColor(main_color);
		alertDialog.setBtnTextColor(main_color);
		alertDialog.setBgRid(R.color.white);
		alertDialog.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface d, int which,CharSequence edit_text) {
				// Each case applies the inverse of its setup mapping. For example, item 3 in the
				// low-temperature row means the guard is on and low_temp = 3 + 3 - 1 = 5.
				switch (index) {
				case SET_INDEX_WENDUBUCHANG:
					sbtParam.temp_adjust = (byte) (wheel.getCurrentItems() - 5);
					break;
				case SET_INDEX_DIWEN:
					if(wheel.getCurrentItems() == 0){
						sbtParam.is_low_temp_guard = false;
					}else{
						sbtParam.is_low_temp_guard = true;
						sbtParam.low_temp = (byte) (wheel.getCurrentItems() + 3 - 1);
					}
					break;
				case SET_INDEX_HUICHA:
					sbtParam.return_temp = (byte) (wheel.getCurrentItems() +1);
					break;
				case SET_INDEX_MAX_TEMPER:
					// The offset is the min_temp that built the list, so the chosen item lines up
					// with the value shown.
					sbtParam.max_temp = (byte) (wheel.getCurrentItems() + sbtThermo.min_temp);
					break;
				case SET_INDEX_MIN_TEMPER:
					sbtParam.min_temp = (byte) (wheel.getCurrentItems() + 10);
					break;
				}
				// The parameters are sent after any case, so the unchanged fields of sbtParam go
				// to the device as well.
				cmdSetParams();
				d.dismiss();
			}
		});

		alertDialog.setNegativeButton(getString(R.string.common_cancle),
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface d, int which,
							CharSequence edit_text) {
						d.dismiss();
					}
				});
		alertDialog.show();
	}

	
	/**
	 * Draws each map in mData as a row. A row shows either a checkbox or an arrow, depending on
	 * its "enable" flag.
	 */
	public class ListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private ListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		
		/**
		 * A tap on the row bar opens the time dialog if the title matches the clock row, and
		 * otherwise the choose dialog with the position as its row index. A tap on the checkbox
		 * writes valve_mode 1 or 0 from the new checked state and sends the parameters.
		 */
		public void addClickListener(final Map<String, Object> itemDataMap,final ViewHolder holder, final int position){
			holder.bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String title = (String)itemDataMap.get("title");
					if(title.equals(setTitles[SET_INDEX_SHIZHONG])){
						showTimeDialog();
					}else{
						showChooseDialog(position);
					}
				}
			});
			holder.cheBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(sbtParam == null) return;
					if(holder.cheBox.isChecked()){
						sbtParam.valve_mode = 1;
					}else{
						sbtParam.valve_mode = 0;
					}
					cmdSetParams();
				}
			});
		}
		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Row views are recycled through the holder stored as the tag. Listeners are attached
		 * again on every bind, so each one captures the current position and map.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.liststyle_common, null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			Map<String, Object> itemDataMap = mData.get(position);
			if (null != itemDataMap) {
				if (null != itemDataMap.get("title")) {
					holder.title.setText(itemDataMap.get("title") + "");
					holder.title.setVisibility(View.VISIBLE);
				} else {
					holder.title.setVisibility(View.GONE);
				}

				if (null != itemDataMap.get("desp")) {
					holder.right_desp.setText(itemDataMap.get("desp") + "");
					holder.right_desp.setVisibility(View.VISIBLE);
				} else {
					holder.right_desp.setVisibility(View.GONE);
				}
				// The checked state comes from the map, so a recycled view does not keep the
				// previous row's state.
				if(itemDataMap.get("chekbox") !=null){
					holder.cheBox.setChecked((Boolean)itemDataMap.get("chekbox"));
				}
				// When enable is true, the row shows an arrow and a clickable bar for opening a
				// dialog. Otherwise it shows the checkbox and the bar is disabled.
				if (null != itemDataMap.get("enable")
						&& (Boolean) itemDataMap.get("enable")) {
					holder.cheBox.setVisibility(View.GONE);
					holder.arrow.setVisibility(View.VISIBLE);
					holder.bar.setEnabled(true);
				} else {
					holder.cheBox.setVisibility(View.VISIBLE);
					holder.arrow.setVisibility(View.INVISIBLE);
					holder.bar.setEnabled(false);
				}
				addClickListener(itemDataMap, holder, position);
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the child views of one row layout so that getView does not look them up again on each
	 * bind.
	 */
	public class ViewHolder {
		View bar;
		TextView title;
		TextView right_desp;
		CheckBox cheBox;
		ImageView arrow;

		public void initViewHolder(View convertView) {
			if (null != convertView) {
				bar = convertView.findViewById(R.id.rel_bar);
				title = (TextView) convertView.findViewById(R.id.txt_item_title);
				right_desp = (TextView) convertView.findViewById(R.id.txt_item_content);
				cheBox = (CheckBox) convertView.findViewById(R.id.checkbox_switch);
				arrow = (ImageView) convertView.findViewById(R.id.arrow_item);
				// Applies the app's shared click selector style to the row bar.
				AppStyleManager.setListItemClickSelectorStyle(SettingsActivity.this, bar);
			}
		}
	}
}
