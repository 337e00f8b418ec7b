/*
 * Lets the user pick a mode and a temperature for one air-conditioner key, then saves them as that
 * key's new name. onCreate reads the handles, mode and temperature from the intent extras, using
 * mode 1 and 24 degrees when they are zero. It then builds the wheel and grid in initViews before
 * filling the tiles in initData. ModeAdapter draws mData and, for the selected tile, updates the
 * result icon and text through showAirNewName, which also records result_mode. The title button
 * joins result_mode with the wheel's temperature into a key name, sends it with CLib.EqModNameKey
 * and closes the screen.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Key;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class EquipControlAirNewEditInfoActivity extends BaseActivity {

	private int eq_handle = 0;
	private int key_id = 0;
	private int air_mode = 0;
	private int air_temper = 0;
	/**
	 * Holds the mode last passed to showAirNewName, so it follows whichever tile was last drawn or
	 * clicked as selected; the title button reads it when saving.
	 */
	private int result_mode = 0;
	private UserInfo user;
	private Bundle Extras;

	private WheelView        wheel_temper;
	private GridView         grid_mode;
	private ModeAdapter      mode_adapter;
	/**
	 * One map per tile with the keys mode, name and is_choosed. initData, ModeAdapter and its
	 * click handler all change these maps in place.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private ImageView      img_result_mod;
	private TextView       txt_result_mod;
	private TextView       txt_result_desp_num;

	private void addChangingListener(WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel index is an offset from 16, so index 8 shows 24; that temperature
				// replaces the XX placeholder in the string resource.
				txt_result_desp_num.setText(getString(R.string.eq_air_temper).replaceAll("XX", (wheel_temper.getCurrentItems()+16)+""));
			}
		});
	}

	/**
	 * Builds the five mode tiles in display order (cold, hot, wind, humidity, auto), which differs
	 * from the mode numbers 1, 2, 4, 3, 5. The tile whose number matches air_mode % 5 (0 standing
	 * for auto) starts selected. This must run after initViews, because mode_adapter is created there.
	 */
	private void initData() {
		Map<String, Object> item;
		item = new HashMap<String, Object>();  
		item.put("mode", 1);
		item.put("name", getString(R.string.eq_air_btn_cold));
		item.put("is_choosed", air_mode%5==1);
		mData.add(item);

		item = new HashMap<String, Object>();  
		item.put("mode", 2);
		item.put("name", getString(R.string.eq_air_btn_hot));
		item.put("is_choosed", air_mode%5==2);
		mData.add(item);

		item = new HashMap<String, Object>();  
		item.put("mode", 4);
		item.put("name", getString(R.string.eq_air_btn_wind));
		item.put("is_choosed", air_mode%5==4);
		mData.add(item);

		item = new HashMap<String, Object>();  
		item.put("mode", 3);
		item.put("name", getString(R.string.eq_air_btn_hum));
		item.put("is_choosed", air_mode%5==3);
		mData.add(item);

		item = new HashMap<String, Object>();  
		item.put("mode", 5);
		item.put("name", getString(R.string.eq_air_btn_auto));
		item.put("is_choosed", air_mode%5==0);
		mData.add(item);

		mode_adapter.notifyDataSetChanged();
	}

	private void initViews() {

		addTitleButton(R.drawable.controls_com_choose_button_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless the login-type check on the user's handle passes. The key
				// name then encodes result_mode and the wheel temperature, so wheel index 8 with
				// mode 2 encodes hot at 24.
				if(DevInfo.checkLoginType(user.UserHandle, EquipControlAirNewEditInfoActivity.this, getBaseContext())) {
					Key temp_key = new Key();
					String key_name = temp_key.AirName2KeyName(result_mode, wheel_temper.getCurrentItems()+16);
					CLib.EqModNameKey(EquipControlAirNewEditInfoActivity.this, eq_handle, key_id, key_name);
					finish();
				}
			}
		});

		grid_mode.setScrollingCacheEnabled(true);
		mode_adapter = new ModeAdapter(this);
		grid_mode.setAdapter(mode_adapter);

		wheel_temper.setLabel(getString(R.string.eq_air_temper_unit));
		// Values start at 16, which is why every read of the wheel adds 16 to its index.
		wheel_temper.setAdapter(new NumericWheelAdapter(16, 16+16));
		wheel_temper.setCyclic(false);
		// With the default of 24 set in onCreate, the starting index is 8.
		wheel_temper.setCurrentItem(air_temper-16);
		addChangingListener(wheel_temper, getString(R.string.eq_air_temper_unit));
		// The changing listener fires only on later moves, so the first text is written here from
		// air_temper.
		txt_result_desp_num.setText(getString(R.string.eq_air_temper).replaceAll("XX", air_temper+""));
	}

	/**
	 * Binds every widget field. initViews and the adapter use these fields, so they must be
	 * assigned before initViews runs.
	 */
	@Override
	protected void initSubView() {
		grid_mode = (GridView) findViewById(R.id.GridView_mode_show);
		wheel_temper   = (WheelView) findViewById(R.id.wheel_temper);
		img_result_mod = (ImageView)findViewById(R.id.img_mod);
		txt_result_mod = (TextView)findViewById(R.id.txt_desp_mod);
		txt_result_desp_num = (TextView)findViewById(R.id.txt_desp_num);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_air_new_edit);
		setTitle(getString(R.string.eq_air_new_edit_title));

		Extras = getIntent().getExtras();
		if (Extras != null) {
			eq_handle = Extras.getInt("eq_handle", 0);
			key_id = Extras.getInt("key_id", 0);
			air_mode = Extras.getInt("air_mode", 0);
			air_temper = Extras.getInt("air_temper", 0);

			// user is looked up only when extras are present, and the title button reads
			// user.UserHandle.
			user = CLib.UserLookup(eq_handle);
		}

		// Zero means no mode was passed, so mode 1 (cold) is then preselected by initData.
		if(air_mode == 0) {
			air_mode = 1;
		}

		if(air_temper == 0) {
			air_temper = 24;
		}

		// initViews creates mode_adapter, which initData notifies, so this order is required.
		initViews();
		initData();
	}

	private class ModeAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private final Context mContext;

		private ModeAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The count is zero while mData is null, so no tiles are drawn.
			return null == mData ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private void addClickListener(ViewHolder view_holder, final int position, final Map<String, Object> mode) {
			view_holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mode is the same map as mData.get(position), so the reset loop also clears
					// it and the negation always leaves it true. A click therefore selects this
					// tile and deselects the rest; it never toggles the tile off.
					if(mode.get("is_choosed") != null) {
						for(int i=0; i<mData.size(); i++) {
							mData.get(i).put("is_choosed", false);
						}
						mode.put("is_choosed", !(Boolean)mode.get("is_choosed"));
						mData.set(position, mode);
						// The redraw calls getView for the newly selected tile, which refreshes
						// the result area and result_mode.
						mode_adapter.notifyDataSetChanged();
						if(mode.get("img") != null) {
							bitmapUtils.display(img_result_mod, Key.showAirNewWhiteIcon((Integer)mode.get("mode"), true));
							txt_result_mod.setText(showAirNewName((Integer)mode.get("mode")));
						}
					}
				}
			});
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder view_holder;
			Map<String, Object> mode;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridstyle_air_mode, null);
				view_holder = new ViewHolder();
				view_holder.initViewHolder(convertView);
				convertView.setTag(view_holder);
			} else {
				view_holder = (ViewHolder) convertView.getTag();
			}
			mode = mData.get(position);
			if (mode.get("name") != null && !mode.get("name").equals("")) {
				view_holder.desp.setText((String) mode.get("name"));
			}
			// Besides styling the tile, the selected branch updates the shared result icon and
			// text, and showAirNewName sets result_mode as a side effect.
			if (mode.get("is_choosed") != null && mode.get("mode") != null) {
				if((Boolean)mode.get("is_choosed")) {
					bitmapUtils.display(view_holder.bar, R.drawable.com_item_blue_bg);
					view_holder.desp.setTextColor(getResources().getColor(R.color.foreground));
					bitmapUtils.display(img_result_mod, Key.showAirNewWhiteIcon((Integer)mode.get("mode"), true));
					txt_result_mod.setText(showAirNewName((Integer)mode.get("mode")));
					view_holder.img.setImageResource(Key.showAirNewWhiteIcon((Integer)mode.get("mode"), true));
				} else {
					bitmapUtils.display(view_holder.bar, R.drawable.com_bank_bg);
					view_holder.desp.setTextColor(getResources().getColor(R.color.background));
					view_holder.img.setImageResource(Key.showAirNewWhiteIcon((Integer)mode.get("mode"), false));
				}
			}
			// The listener is bound again on each call because a recycled view may now show a
			// different position.
			addClickListener(view_holder, position, mode);
			return convertView;
		}
	}

	/**
	 * Maps a mode number to its label, falling back to cold for values outside 1 to 5. It stores
	 * the number in result_mode even when it is out of range.
	 */
	public String showAirNewName(int mode) {
		String name = getString(R.string.eq_air_btn_cold);
		result_mode = mode;
		switch (mode) {
		case 1: name = getString(R.string.eq_air_btn_cold); break;
		case 2: name = getString(R.string.eq_air_btn_hot); break;
		case 3: name = getString(R.string.eq_air_btn_hum); break;
		case 4: name = getString(R.string.eq_air_btn_wind); break;
		case 5: name = getString(R.string.eq_air_btn_auto); break;
		default: break;
		}
		return name;
	}

	/**
	 * Kept as the row's tag so recycled rows reuse their background, icon and label views without
	 * looking them up again.
	 */
	public class ViewHolder {
		private View  bar;
		private ImageView img;
		private TextView  desp;

		public void initViewHolder(View v) {
			if (null != v) {
				bar = v.findViewById(R.id.rel_eventkey);
				img = (ImageView) v.findViewById(R.id.key_image);
				desp = (TextView) v.findViewById(R.id.key_text);
			}
		}
	}

}
