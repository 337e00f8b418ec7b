/*
 * Settings screen for the device whose id comes in the "handle" extra. It lists two temperature
 * rows, comfort and economy, followed by seven weekday schedule rows. initData resolves the
 * device's TmcJNBInfo, rebuilds mData, refreshes the adapter and restores the scroll position; it
 * runs again whenever a UE_INFO_MODIFY callback arrives. Tapping a temperature row opens a wheel
 * dialog that sends the new value through TmcJNBInfo.SetTmcParam. Tapping a day row opens
 * TmcJNBSettingsAuto for that day. Each row is a map keyed by "style", "title", "content_title",
 * "content_desp" and "content_scheduler", and both the adapter and the click handler branch on
 * these keys.
 */
package com.galmevo.tmc.jnb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcJNBInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.views.customdaysquare.CustomDaySquare;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 设置页面：温度设置及每日自动计划
 */
public class TmcJNBSettings extends BaseActivity
{
	/**
	 * Passed to showTempSetDialog to pick which temperature to edit; the OK handler maps them to
	 * parameter index 2 or 3.
	 */
	private static final int SET_TEMP_COMF = 1; //设置舒适温度
	private static final int SET_TEMP_ECO = 2; //设置经济温度
	
	private int handle;
	private Bundle Extras;
	private ListView list_info;
	private DevinfoAdapter info_adapter;
	private TmcJNBInfo tmc_jnb_info;
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private View venv_bg;
	/**
	 * Written by the scroll listener and read by initData, so a rebuild of the list keeps the
	 * user's place.
	 */
	private int scrollTop;
	private int scrollPos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eplug_page_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.settings));
		Extras = getIntent().getExtras();
		if(Extras != null) 
		{
			handle = Extras.getInt("handle", 0);
		}
		initViews();
		initData();
	}
	
	private void initData()
	{
		// The user's master device is tried first, with CLib.DevLookup as the fallback. If neither
		// yields com_udp_info, tmc_jnb_info keeps its earlier value, which is null on the first
		// load.
		UserInfo userinfo =  UserManager.sharedUserManager().findUserByHandle(handle);
		DevInfo dev_info = null;
		if(userinfo != null)
		{
			dev_info = userinfo.getMasterDeviceInfo();
		}
		if(dev_info == null)
		{
			dev_info = CLib.DevLookup(handle);
		}
		if (dev_info != null && dev_info.com_udp_info != null)
		{
			tmc_jnb_info = (TmcJNBInfo)dev_info.com_udp_info.device_info;
		}
		// Clearing first stops a callback-driven reload from duplicating rows. The order of the
		// two calls fixes the positions: 0–1 are temperatures and 2–8 are days.
		if (mData != null)
		{
			mData.clear();
		}
		
		setTemp();
		setAutoParam();
		
		info_adapter.notifyDataSetChanged();
		list_info.setSelectionFromTop(scrollPos, scrollTop);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	private void initViews()
	{
		// Relies on venv_bg and list_info having already been assigned by initSubView; otherwise
		// these calls throw NullPointerException.
		venv_bg.setVisibility(View.GONE);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);
		list_info.setOnScrollListener(new AbsListView.OnScrollListener()
		{

            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem,  
                    int visibleItemCount, int totalItemCount)  
            {      
            	
            }

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// State 0 is the idle state, so the first visible position is saved only when
				// scrolling stops, while the top offset is refreshed on every state change.
				if(scrollState == 0)
				{
					scrollPos = list_info.getFirstVisiblePosition();	
				}
				if(mData != null)
				{
					View itemView = list_info.getChildAt(0);
					scrollTop = (itemView == null) ? 0 : itemView.getTop();
				}
			}
        }); 
	}
	
	@Override
	protected void initSubView()
	{
		venv_bg = findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView) findViewById(R.id.list);
	}
	
	private void setAutoParam()
	{
		Map<String, Object> item_sun = null;
		
		// Day rows use style 1. Only Sunday carries a section title, so the header appears once.
		// Their empty content_desp tells the adapter to draw the day square. content_scheduler 0
		// (Sunday) to 6 (Saturday) indexes tmc_jnb_info.scheduler.
		item_sun = new HashMap<String, Object>();
		item_sun.put("style", 1);
		item_sun.put("title", getString(R.string.tmc_jnb_mode_auto));
		item_sun.put("content_title", getString(R.string.timer_week_sun1));
		item_sun.put("content_desp", "");
		item_sun.put("content_scheduler", 0);
		mData.add(item_sun);
		
		item_sun = new HashMap<String, Object>();
		item_sun.put("style", 1);
		item_sun.put("title", "");
		item_sun.put("content_title", getString(R.string.timer_week_mon1));
		item_sun.put("content_desp", "");
		item_sun.put("content_scheduler", 1);
		mData.add(item_sun);		
		
		item_sun = new HashMap<String, Object>();
		item_sun.put("style", 1);
		item_sun.put("title", "");
		item_sun.put("content_title", getString(R.string.timer_week_tues1));
		item_sun.put("content_desp", "");
		item_sun.put("content_scheduler", 2);
		mData.add(item_sun);

		item_sun = new HashMap<String, Object>();
		item_sun.put("style", 1);
		item_sun.put("title", "");
		item_sun.put("content_title", getString(R.string.timer_week_wed1));
		item_sun.put("content_desp", "");
		item_sun.put("content_scheduler", 3);
		mData.add(item_sun);
		
		item_sun = new HashMap<String, Object>();
		item_sun.put("style", 1);
		item_sun.put("title", "");
		item_sun.put("content_title", getString(R.string.timer_week_thur1));
		item_sun.put("content_desp", "");
		item_sun.put("content_scheduler", 4);
		mData.add(item_sun);
		
		item_sun = new HashMap<String, Object>();
		item_sun.put("style", 1);
		item_sun.put("title", "");
		item_sun.put("content_title", getString(R.string.timer_week_fri1));
		item_sun.put("content_desp", "");
		item_sun.put("content_scheduler", 5);
		mData.add(item_sun);
		
		item_sun = new HashMap<String, Object>();
		item_sun.put("style", 1);
		item_sun.put("title", "");
		item_sun.put("content_title", getString(R.string.timer_week_sat1));
		item_sun.put("content_desp", "");
		item_sun.put("content_scheduler", 6);
		mData.add(item_sun);

	}
	
	private void setTemp()
	{
		Map<String, Object> map_comfort_temp = new HashMap<String, Object>();
		map_comfort_temp.put("style", 0);
		map_comfort_temp.put("title", getString(R.string.tmc_jnb_temp));
		map_comfort_temp.put("content_title", getString(R.string.tmc_jnb_temp_comfort));
		if (tmc_jnb_info != null)
		{
			// Stored values are in half degrees: 45 is shown as "22.5℃".
			map_comfort_temp.put("content_desp", tmc_jnb_info.comfort_temperaute/2.0f + "℃");
		}
		else
		{
			map_comfort_temp.put("content_desp", "0.0℃");
		}
		mData.add(map_comfort_temp);

		Map<String, Object> map_economic_temp = new HashMap<String, Object>();
		map_economic_temp.put("style", 0);
		map_economic_temp.put("title", "");
		map_economic_temp.put("content_title", getString(R.string.tmc_jnb_temp_eco));
		if (tmc_jnb_info != null)
		{
			map_economic_temp.put("content_desp", tmc_jnb_info.economic_temperature/2.0f + "℃");
		}
		else
		{
			map_economic_temp.put("content_desp", "0.0℃");
		}

		mData.add(map_economic_temp);
	}
	
	private void showTempSetDialog(final int temp_type)
	{
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.plug_time_layout, null);
		
		WheelView wheel_week = (WheelView) view.findViewById(R.id.desp);
		wheel_week.setVisibility(View.GONE);
		
		final WheelView wheel_time = (WheelView) view.findViewById(R.id.hour);
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, 10, 60, 30);
		wheel_time.setAdapter(adapter);
		wheel_time.setLabel("");
		wheel_time.SetTimerWheel(-1);
		wheel_time.setCyclic(false);
		if (tmc_jnb_info != null)
		{
			if (temp_type == SET_TEMP_COMF)
			{
				// The wheel item is the raw half-degree value minus 10, so a stored 45 selects
				// item 35; the OK handler adds the 10 back.
				int current_item = tmc_jnb_info.comfort_temperaute-10;
				wheel_time.setCurrentItem(current_item); //设置当前温度
			}
			else if (temp_type == SET_TEMP_ECO)
			{
				int current_item = tmc_jnb_info.economic_temperature -10;
				wheel_time.setCurrentItem(current_item); //设置当前温度
			}
		}
		WheelView wheel_min = (WheelView) view.findViewById(R.id.mins);
		wheel_min.setVisibility(View.GONE);
		addChangingListener(wheel_time, getString(R.string.appli_timer_unit)); 

		CustomDialog cusDialog = new CustomDialog(this)
				.setTitle(getString(R.string.tmc_yl_temp_set))
				.setView(view)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface dialog,int which, CharSequence msg) 
					{
						// Comfort sends index 2 and economy sends index 3, with 2 as the default.
						// The list is not refreshed here; it changes only when a UE_INFO_MODIFY
						// callback triggers initData.
						int index = 2;
						if (temp_type == SET_TEMP_COMF)
						{
							index = 2;
						}
						else if (temp_type == SET_TEMP_ECO)
						{
							index = 3;
						}
						TmcJNBInfo.SetTmcParam(handle, index, wheel_time.getCurrentItems() + 10);
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle),null);
		cusDialog.show();		
	}
	
	private void addChangingListener(final WheelView wheel, final String label) 
	{

	}
	
	/**
	 * Draws each mData map into a recycled liststyle_devinfo2 row, keeping the looked-up widgets
	 * in a ViewHolder stored as the view's tag.
	 */
	private class DevinfoAdapter extends BaseAdapter
	{
		private final Context mContext;
		private final LayoutInflater mInflater;
		private int txtColor;

		private DevinfoAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			txtColor = AppStyleManager.getStyleRGBColor(mContext);
		}
		
		@Override
		public int getCount()
		{
			return mData != null ? mData.size() : 0;
		}
		@Override
		public Object getItem(int pos)
		{
			return mData.get(pos);
		}
		@Override
		public long getItemId(int pos)
		{
			return (long) pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.liststyle_devinfo2, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			AppStyleManager.setClickWhiteSelectorStyle(TmcJNBSettings.this, holder.bar);
			holder.img_arrow.setColorFilter(main_color);
			holder.img_arrow.setVisibility(View.VISIBLE);

			Map<String, Object> map = mData.get(position);
			// The section header is shown only for a non-empty title; any other row hides it,
			// which also matters when a view is reused.
			if (map.get("title") != null
					&& ((String) map.get("title")).length() > 0)
			{
				holder.txt_type_title.setText((String) mData.get(position).get("title"));
				holder.view_type_title.setVisibility(View.VISIBLE);
			} 
			else
			{
				holder.view_type_title.setVisibility(View.GONE);
			}

			if (map.get("content_title") != null)
			{
				String content_title = (String) map.get("content_title");
				// The temperature colour is chosen by comparing the row's label with the localized
				// strings, so the labels double as row identifiers.
				if (content_title != null && content_title.equals(getString(R.string.tmc_jnb_temp_comfort)))
				{
					holder.txt_content_desp.setTextColor(getResources().getColor(R.color.jni_temper_comfort));
				}
				else if (content_title != null && content_title.equals(getString(R.string.tmc_jnb_temp_eco)))
				{
					holder.txt_content_desp.setTextColor(getResources().getColor(R.color.jni_temper_enco));
				}
				holder.txt_content_title.setText(content_title);
				// The listener is attached again on every bind, so a recycled view always acts on
				// the map of the row it now shows.
				addChildListener(holder, map);
			}
			
			if (map.get("content_desp") != null)
			{
				String content_desp = (String) map.get("content_desp");
				holder.txt_content_desp.setText(content_desp);
				// An empty description marks a schedule row; rows with text hide the day square.
				if (content_desp.equals(""))
				{
					holder.daysquare.setVisibility(View.VISIBLE);
					holder.daysquare.setArcColor2(getResources().getColor(R.color.jni_temper_comfort));
					holder.daysquare.setArcColor1(getResources().getColor(R.color.jni_temper_enco));
					if ( map.get("content_scheduler") != null )
					{
						if ( tmc_jnb_info != null && tmc_jnb_info.scheduler != null )
						{
							int idx = (Integer) map.get("content_scheduler");
							
							// Each scheduler entry is a 24-bit hour mask, and a clear bit i marks
							// hour i as true. For 0x00FF00, hours 8–15 are false and the rest
							// true. If the array is too short for this day, all 24 hours are true.
							// If the info or the array is null, the square is left as it was.
							if ( tmc_jnb_info.scheduler.length > idx )
							{
								boolean[] isNigth = new boolean[24];
								for (int i = 0; i < 24; i++) 
								{
									isNigth[i] = (tmc_jnb_info.scheduler[idx] & (1<<i)) == 0;
								}
								holder.daysquare.setItemBooleans(isNigth);
							}
							else
							{
								boolean[] isNigth = new boolean[]{true, true, true, true, true, true,
										true, true,	true, true, true, true,
										true, true, true, true,
										true,	true, true, true, true, true, true, true};
								holder.daysquare.setItemBooleans(isNigth);
							}
						}
					}
				}
				else
				{
					holder.daysquare.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
		
		private void addChildListener(ViewHolder holder, final Map<String, Object> item_info )
		{
			// Dispatches on style. Style 0 opens the dialog matching the label. Style 1 starts
			// TmcJNBSettingsAuto with "handle", "scheduler" (the day index) and "scheduler_name"
			// (the day label). Any other style does nothing.
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (item_info == null)
					{
						return;
					}	
					
					int style = 0;
					String title = "";
					
					if (item_info.get("style") != null)
					{
						style = (Integer) item_info.get("style");
					}
					
					if (item_info.get("content_title") != null)
					{
						title = (String) item_info.get("content_title");
					}
					
					if (style == 0)
					{
						if (title.equals(getString(R.string.tmc_jnb_temp_comfort)))
						{
							showTempSetDialog(SET_TEMP_COMF);
						}
						else if (title.equals(getString(R.string.tmc_jnb_temp_eco)))
						{
							showTempSetDialog(SET_TEMP_ECO);
						}
					}
					else if (style == 1)
					{
						Intent intent = new Intent(TmcJNBSettings.this, TmcJNBSettingsAuto.class);
						Bundle bundle = new Bundle();
						bundle.putInt("handle", handle);
						if (item_info.get("content_scheduler") != null)
						{
							bundle.putInt("scheduler", (Integer) item_info.get("content_scheduler") );
						}
						if (item_info.get("content_title") != null)
						{
							bundle.putString("scheduler_name", (String) item_info.get("content_title"));
						}
						bundle.putInt("handle", handle);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
		}
	}
	
	public class ViewHolder
	{
		View view_type_title;
		TextView txt_type_title;
		View bar;
		TextView txt_content_title;
		TextView txt_content_desp;
		ImageView img_arrow;
		CustomDaySquare daysquare;

		/**
		 * Looks up the row's widgets once per inflated view; getView then reuses them through the
		 * tag.
		 */
		public void initSubView(View convertView)
		{
			view_type_title = convertView.findViewById(R.id.RelativeLayout_list_title);
			txt_type_title = (TextView) convertView.findViewById(R.id.list_devinfo_title);
			bar = convertView.findViewById(R.id.RelativeLayout_list_devinfo_content);
			txt_content_title = (TextView) convertView.findViewById(R.id.list_devinfo_content_title);
			txt_content_desp = (TextView) convertView.findViewById(R.id.list_devinfo_content_desp);
			img_arrow = (ImageView) convertView.findViewById(R.id.img_item_right);
			daysquare = (CustomDaySquare) convertView.findViewById(R.id.daysquare);
		}
	}

	@Override
	public void CallbackHandler(int command, int handle, int result)
	{
		super.CallbackHandler(command, handle, result);
		// Only UE_INFO_MODIFY rebuilds the list from current device data; every other command gets
		// the base class handling alone.
		switch(command)
		{
		case CLib.UE_INFO_MODIFY:
			initData();
			break;
		}
	}
}
