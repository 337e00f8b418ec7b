/*
 * Shows one of a device's schedules as 24 hour rows, each marked comfort or economy, and lets the
 * user toggle single hours and then send the schedule with a title button. onCreate reads the
 * handle, schedule index and optional name from the intent extras, sets up the list, and loads the
 * device info. initData copies the chosen schedule word into scheduler. refreshScheduler rebuilds
 * every row from the low 24 bits of that word. A tap flips one bit, redraws the list, and writes
 * the word with bit 24 set into tmc_jnb_info.scheduler at the schedule index. The accept button
 * passes that array to TmcJNBInfo.SetTmcScheduler.
 */
package com.galmevo.tmc.jnb;

import android.content.Context;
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
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmcJNBSettingsAuto extends BaseActivity {

	/**
	 * Caches the subviews of one liststyle_devinfo2 row, so a recycled row skips the findViewById
	 * lookups; getView stores it as the row's tag.
	 */
	public class ViewHolder {
		View view_type_title;
		TextView txt_type_title;

		View bar;
		TextView txt_content_title;
		ImageView img_arrow;
		TextView txt_content_desp;

		public void initSubView(View v) {
			view_type_title = (v.findViewById(R.id.RelativeLayout_list_title));
			txt_type_title = ((TextView) (v.findViewById(R.id.list_devinfo_title)));

			bar = (v.findViewById(R.id.RelativeLayout_list_devinfo_content));
			txt_content_title = ((TextView) (v.findViewById(R.id.list_devinfo_content_title)));
			txt_content_desp = ((TextView) (v.findViewById(R.id.list_devinfo_content_desp)));
			img_arrow = (ImageView) v.findViewById(R.id.img_item_right);
		}

	}

	/**
	 * Renders the outer activity's mData maps and keeps no list of its own, so refreshScheduler
	 * must rebuild mData before calling notifyDataSetChanged.
	 */
	private class DevinfoAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;
		private int txtColor;

		private DevinfoAdapter(Context c) {
			super();
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			txtColor = AppStyleManager.getStyleRGBColor(mContext);
		}

		/**
		 * Binds a click handler to the row bar that toggles the hour stored under content_time. It
		 * is bound again each time a row is rebound, so a recycled row acts on its current map.
		 */
		private void addChildListener(ViewHolder holder,
				final Map<String, ?> item_info) {
			holder.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (item_info == null || tmc_jnb_info == null) {
						return;
					}

					// A row without content_time falls back to hour 0.
					int hour = 0;
					if (item_info.get("content_time") != null)
						hour = ((Integer) item_info.get("content_time"))
								.intValue();

					// toggle the bit of the tapped hour
					if ((scheduler & (0x1 << hour)) == 0) {
						// Setting branch: for scheduler 0x5 and hour 1, bit 0x2 is clear, so the
						// word becomes 0x7.
						scheduler = scheduler | (0x1 << hour);
					} else {
						// Clearing branch: for scheduler 0x5 and hour 2, bit 0x4 is set, so the
						// word becomes 0x1.
						scheduler = scheduler & ~(0x1 << hour);
					}
					// Rebuilds all 24 rows from the updated word and restores the saved scroll
					// position.
					refreshScheduler();
					// Only after the first tap does schedluers point at the device array; before
					// that it is the local 7-slot array.
					schedluers = tmc_jnb_info.scheduler;
					// The stored entry carries bit 24 on top of the hour bits, so scheduler 0x7 is
					// written as 0x1000007. This array is the one the accept button later sends.
					schedluers[scheduler_num] = scheduler | (0x1 << 24);
					return;
				}

			});
		}

		@Override
		public int getCount() {
			return ((mData != null) ? mData.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated and tagged with a new holder; a recycled row reuses its tag.
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.liststyle_devinfo2, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AppStyleManager.setClickWhiteSelectorStyle(TmcJNBSettingsAuto.this,
					holder.bar);
			holder.img_arrow.setColorFilter(main_color);

			Map map = mData.get(position);
			// The section header shows only for a non-empty title, and setAutoParam always writes
			// an empty one, so hour rows never show it.
			if (((Map) map).get("title") != null
					&& ((String) ((Map) map).get("title")).length() > 0) {
				holder.txt_type_title.setText((String) ((Map) mData
						.get(position)).get("title"));
				holder.view_type_title.setVisibility(View.VISIBLE);
			} else {
				holder.view_type_title.setVisibility(View.GONE);
			}

			// A click listener is attached only to rows that have a content_title.
			if (((Map) map).get("content_title") != null) {
				holder.txt_content_title
						.setText((String) ((Map) map).get("content_title"));
				addChildListener(holder, (Map) map);
			}

			// The description colour is jni_temper_comfort only when the text equals the
			// tmc_jnb_temp_comfort string; any other text gets jni_temper_enco.
			if (((Map) map).get("content_desp") != null) {
				String desp = (String) ((Map) map).get("content_desp");
				if (desp == null) {
					holder.txt_content_desp.setTextColor(getResources()
							.getColor(R.color.jni_temper_enco));
				} else if (desp.equals(getString(
						R.string.tmc_jnb_temp_comfort))) {
					holder.txt_content_desp.setTextColor(getResources()
							.getColor(R.color.jni_temper_comfort));
				} else {
					holder.txt_content_desp.setTextColor(getResources()
							.getColor(R.color.jni_temper_enco));
				}
				holder.txt_content_desp.setText((String) ((Map) map)
						.get("content_desp"));
			}
			return convertView;
		}
	}

	/**
	 * The accept button sends the whole scheduler array of the current device info, not just the
	 * edited index, and does nothing until device info has loaded.
	 */
	private void addActionBtn() {
		addTitleButton(R.drawable.com_navigation_accep_white, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tmc_jnb_info == null) {
					return;
				}
				TmcJNBInfo.SetTmcScheduler(handle, tmc_jnb_info.scheduler);
			}
		});
	}

	/**
	 * UE_INFO_MODIFY reloads the schedule word from the device info and redraws; other events
	 * reach only the base handler.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int err){
		super.CallbackHandler(event, obj_handle, err);
		switch (event){
			case CLib.UE_INFO_MODIFY:
				initData();
				break;
		}
	};

	/**
	 * Pads to two digits, so 7 gives "07" and 12 gives "12"; setAutoParam passes values from 0 to
	 * 24.
	 */
	private String getTimeFormat(int time) {
		String s = null;
		if (time < 10) {
			s = "0" + time;
		} else {
			s = "" + time;
		}

		return s;
	}

	/**
	 * Looks for the device first through the user's master device and then by handle through
	 * CLib.DevLookup. If neither lookup yields UDP info, tmc_jnb_info and scheduler keep their
	 * previous values, but the list is still rebuilt.
	 */
	private void initData() {
		DevInfo dev = null;	

		UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
		if (user != null)
			dev = user.getMasterDeviceInfo();

		if (dev == null) {
			dev = CLib.DevLookup(handle);
		}
		
		if (dev != null && dev.com_udp_info != null) {
			// Requires this device's device_info to be a TmcJNBInfo.
			tmc_jnb_info = (TmcJNBInfo) dev.com_udp_info.device_info;
			scheduler = tmc_jnb_info.scheduler[scheduler_num];
		}
		refreshScheduler();
	}

	/**
	 * Must run before initData, because refreshScheduler uses info_adapter and list_info.
	 */
	private void initViews() {
		venv_bg.setVisibility(View.GONE);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);
		list_info.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int first, int count,
					int total) {
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Records the first visible row when scrolling stops, and the top child's pixel
				// offset on every state change, so refreshScheduler can restore the view after a
				// rebuild.
				if (arg1 == SCROLL_STATE_IDLE) {
					scrollPos = list_info.getFirstVisiblePosition();
				}
				if (mData != null) {
					View vw = list_info.getChildAt(0);
					scrollTop = ((vw != null) ? vw.getTop() : 0);
				}
			}
		});
	}

	/**
	 * Clears and regenerates all rows, then applies scrollPos and scrollTop again so a toggle does
	 * not jump the list back to the top.
	 */
	private void refreshScheduler() {
		if(mData != null){
			mData.clear();
		}
		setAutoParam();
		info_adapter.notifyDataSetChanged();
		list_info.setSelectionFromTop(scrollPos, scrollTop);
	}

	private void setAutoParam() {
		Map<String, Object> cmd_map;
		// one row per hour; a set bit in scheduler means comfort mode
		for (int i = 0; i < 24; i++) {
			cmd_map = new HashMap<String, Object>();

			cmd_map.put("style", 1);
			cmd_map.put("title", "");
			// The end hour is i + 1 with no wrap, so the last row reads 23:00~24:00.
			String s1 = getTimeFormat(i) + ":00~"
					+ getTimeFormat(i + 1) + ":00";
			cmd_map.put("content_title", s1);
			cmd_map.put("content_time", i);

			String s = null;
			// For example, scheduler 0x1 marks only 00:00~01:00 as comfort. Bits above 23, bit 24
			// included, are never shown.
			if ((scheduler & (0x1 << i)) == 0) {
				s = getString(R.string.tmc_jnb_mode_economy);
			} else {
				s = getString(R.string.tmc_jnb_mode_comfort);
			}
			cmd_map.put("content_desp", s);

			mData.add(cmd_map);
		}
	}

	@Override
	protected void initSubView() {
		// Resolves the two views that initViews then configures.
		venv_bg  = findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void onCreate(Bundle arg0) { 
		super.onCreate(arg0);
		setContentView(R.layout.eplug_page_list);
		setTitleVisibility(true);
		setTitle(getString(R.string.tmc_yl_auto_set));

		// Without extras, handle and scheduler_num stay 0 and the default title is kept.
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			scheduler_num = Extras.getInt("scheduler", 0);
			scheduler_name = Extras.getString("scheduler_name");
			if (scheduler_name != null && !scheduler_name.equals("")) {
				setTitle(scheduler_name);
			}
		}
		// Order matters: the adapter must exist before initData triggers refreshScheduler.
		addActionBtn();
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Shared row list, filled by setAutoParam and read by the adapter.
	 */
	private List<Map<String, ?>> mData = new ArrayList<Map<String, ?>>();
	private ListView list_info;
	private View venv_bg;
	private DevinfoAdapter info_adapter;

	private int scrollPos;
	private int scrollTop;

	private Bundle Extras;

	private TmcJNBInfo tmc_jnb_info;
	private int handle;
	private int scheduler_num;
	/**
	 * Working copy of the selected schedule; bit i set means hour i is comfort.
	 */
	private int scheduler;
	private String scheduler_name = "";
	private int[] schedluers = new int[7];

}
