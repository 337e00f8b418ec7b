/*
 * Lets the user pick one object under the gateway found through `CLib.DevLookup(handle)`, choose
 * keys for it, and hand the choice back to the calling screen as a result bundle. `onCreate` reads
 * the incoming extras and seeds `array_keys_choosed`. In modify mode, `onStart` calls
 * `showModData` to rebuild the key grid for the saved object. Tapping the spinner runs
 * `DevEqClick`, which refills `DeviceEqmData` and shows it in a popup list. Picking a row resets
 * state and fills `array_keys_all` through `initKeys`, `initVirtulKeys` or `initVirtulRFLamp`.
 * `KeysAdapter` draws and toggles the keys, and `dq_ev_type` switches it between single-choice and
 * multi-choice; `SaveSceneClick` then packs the `dq_` fields into the result.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.clib.SceneEven;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneEventActivity extends BaseActivity
{
	private Button btn_save;
	private GridView grid_keys;
	private TextView txt_dev, event_desp;
	private View view_dev;
	private ListView list_dev;
	private PopupWindow mPop_dev;
	private Bundle Extras;
	/**
	 * `handle` is the gateway passed to `CLib.DevLookup`. `ev_type` and `obj_handle` name the
	 * object of the event being edited, and all four default to 0 when the extras lack them.
	 */
	private int handle, event_action, ev_type, obj_handle; //类型变量
	private String event_name;  //属性变量
	/**
	 * For on/off events the first entry is 1 for on or 2 for off, as read by `setChose`; for
	 * ordinary equipment the entries are key ids.
	 */
	private int[] ac_values; //属性变量
	private int event_idx;
	private DevInfo dev;
	private KeysAdapter keys_adapter;
	private DevEqAdapter devEq_adapter;
	/**
	 * `array_keys_all` is exactly what the key grid shows. `array_keys_choosed` keeps selection
	 * order, which drives the badge numbers and the order of the saved key ids.
	 */
	private ArrayList<Key> array_keys_all = new ArrayList<Key>();
	private ArrayList<Key> array_keys_choosed = new ArrayList<Key>();
	private List<Map<String, Object>> DeviceEqmData = new ArrayList<Map<String, Object>>();;
	/**
	 * Remembered from the popup list's scroll listener so the list reopens where the user left it.
	 */
	private int scrollPos, scrollTop;
	private UserDefinedIconManager udiManager;
	/**
	 * Set on the first `onStart` in modify mode so saved data is loaded only once.
	 */
	private boolean mod_data_shown = false;

	private static final int RS_SCENE_EVENT = 100;
	
	// 上传内容定义
	private int dq_ev_type, dq_dev_handle, dq_action_num, dq_event_type;
	private String dq_event_name;
	private int[] dq_ac_values;

	private SceneEven event = new SceneEven();

	public SceneEventActivity()
	{
		handle = 0;
		event_idx = 0;
	}

	/**
	 * `initData` runs on every tap, even one that only closes the popup. The popup is built lazily
	 * because `initSpinner` takes its width from `view_dev`, which has a real width only after
	 * layout.
	 */
	public void DevEqClick()
	{
		initData();
		if (mPop_dev == null)
		{
			initSpinner();
		}
		if (mPop_dev.isShowing())
		{
			mPop_dev.dismiss();
		} else
		{
			devEq_adapter.notifyDataSetChanged();
			// Restores the position saved by the scroll listener, since the list was refilled.
			list_dev.setSelectionFromTop(scrollPos, scrollTop);
			mPop_dev.showAsDropDown(view_dev, 0, -3);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();

		switch (id)
		{
		case R.id.rel_spinner:
			DevEqClick();
			break;
		case R.id.btn_sceneevent_save:
			SaveSceneClick();
			break;
		}
	}

	/**
	 * An empty selection only shows a toast and keeps the screen open; otherwise the result is
	 * built and the activity finishes.
	 */
	public void SaveSceneClick()
	{
		if (array_keys_choosed.size() == 0)
		{
			AlertToast.showAlert(this, getString(R.string.sceneedit_nokey_info));
		} else
		{
			dq_action_num = array_keys_choosed.size();
			dq_ac_values = new int[array_keys_choosed.size()];

			// On/off events store one code in entry 0: 1 if an even-index key (on) is chosen, 2 if
			// an odd-index key (off) is chosen. With [on, off] and off chosen, i=1 gives 2. If
			// nothing in the grid is chosen, the entry stays 0.
			if (this.dq_ev_type != 0)
			{
				dq_event_type = 2;
				
				for (int i = 0; i < array_keys_all.size(); i++)
				{
					Key key = array_keys_all.get(i);

					if (i % 2 == 0 && key.had_chosed)
					{
						dq_ac_values[0] = 1;
					}
					
					if (i % 2 == 1 && key.had_chosed)
					{
						dq_ac_values[0] = 2;
					}
				}
			} else
			{
				dq_event_type = 1;

				// Ordinary events copy key ids in selection order; choosing key 7 and then key 3
				// saves [7, 3].
				for (int i = 0; i < array_keys_choosed.size(); i++)
				{
					Key key = array_keys_choosed.get(i);
					dq_ac_values[i] = key.key_id;
				}
			}

			// Uses the shown name, which a row tap or `showModData` set to the chosen object's
			// name.
			dq_event_name = txt_dev.getText().toString().trim();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			bundle.putInt("dq_event_type", dq_event_type);
			bundle.putInt("dq_ev_type", dq_ev_type);
			bundle.putInt("dq_dev_handle", dq_dev_handle);
			bundle.putString("dq_event_name", dq_event_name);
			bundle.putInt("dq_action_num", dq_action_num);
			bundle.putInt("event_action", event_action);
			bundle.putIntArray("dq_ac_values", dq_ac_values);
			// `event_idx` goes back unchanged so the caller can tell which event slot this result
			// replaces, or 0 if none was given.
			bundle.putInt("event_idx", event_idx);

			intent.putExtras(bundle);
			// Result code 100 (`RS_SCENE_EVENT`) is what the caller receives with the bundle.
			setResult(RS_SCENE_EVENT, intent);
			this.finish();
		}
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();

		txt_dev = (TextView) findViewById(R.id.txt_choosed_dev);
		event_desp = (TextView) findViewById(R.id.img_sceneevent_listdesp);
		btn_save = (Button) findViewById(R.id.btn_sceneevent_save);
		view_dev = findViewById(R.id.rel_spinner);
		grid_keys = (GridView) findViewById(R.id.GridView_sceneevent_keyshow);

		setSubViewOnClickListener(view_dev);
		setSubViewOnClickListener(btn_save);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_scene_event);

		// Extras are optional; without them every field keeps its default and nothing is
		// preselected.
		Extras = getIntent().getExtras();

		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			event_action = Extras.getInt("event_action", 0);
			ev_type = Extras.getInt("ev_type", 0);
			obj_handle = Extras.getInt("obj_handle", 0);
			event_name = Extras.getString("event_name");
			ac_values = Extras.getIntArray("ac_values");
			event_idx = Extras.getInt("event_idx", 0);

			// Seeds the selection with bare keys that carry only a `key_id`. `OrganizShow` and the
			// multi-choice toggle match entries by id, so these stand in for the real grid keys.
			if (ac_values != null)
			{
				for (int i = 0; i < ac_values.length; i++)
				{
					Key k = new Key();
					k.key_id = ac_values[i];
					array_keys_choosed.add(k);
				}
			}
		}
		getViews();

		udiManager = UserDefinedIconManager.getLastInstance();

	}

	/**
	 * Clears the incoming `ev_type`, `ac_values` and names as well as the `dq_` fields. A newly
	 * picked object therefore starts with no preselection, since `initKeys` and `setChose` read
	 * `ac_values`. `handle`, `event_action` and `event_idx` are kept.
	 */
	private void clearIntentData()
	{
		dq_event_type = 0;
		dq_dev_handle = 0;
		dq_ev_type = 0;
		dq_event_name = "";
		dq_action_num = 0;
		dq_ac_values = null;
		ev_type = 0;
		obj_handle = 0;
		event_name = "";
		ac_values = null;
		if (array_keys_choosed != null)
			array_keys_choosed.clear();
	}

	private void getViews()
	{
		grid_keys.setScrollingCacheEnabled(true);
		keys_adapter = new KeysAdapter(SceneEventActivity.this);
		grid_keys.setAdapter(keys_adapter);

		// The device list is built in code and later wrapped by the popup in `initSpinner`.
		list_dev = new ListView(SceneEventActivity.this);
		devEq_adapter = new DevEqAdapter(SceneEventActivity.this);
		list_dev.setAdapter(devEq_adapter);
		list_dev.setBackgroundResource(R.color.foreground);

		list_dev.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// State 0 is `SCROLL_STATE_IDLE`, so the first visible row is saved only when
				// scrolling stops. The pixel offset of the top child is refreshed on every state
				// change.
				if (scrollState == 0)
					scrollPos = list_dev.getFirstVisiblePosition();
				if (DeviceEqmData != null)
				{
					// listItem为ListView中想要获取第一个可见Item对象
					View listItem = list_dev.getChildAt(0);
					// 获得第一个可见Item相对ListView顶端的距离（若Item划出屏幕一半，则值为负数
					scrollTop = listItem == null ? 0 : listItem.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});
	}

	/**
	 * Rebuilds `DeviceEqmData` from the slave and equipment ranges of `dev.objs`. Each entry holds
	 * an icon, a title, a `dq_type` (2 for a slave, 1 for equipment) and the object itself. If the
	 * lookup fails, the list keeps its old contents.
	 */
	private void initData()
	{
		dev = CLib.DevLookup(handle);
		if (dev != null)
		{
			int slv_cnt = dev.num_slave;
			int eq_cnt = dev.num_equipment;

			if (DeviceEqmData != null)
				DeviceEqmData.clear();

			for (int i = dev.idx_slave; i < dev.idx_slave + slv_cnt; i++)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				Slave slave = (Slave) dev.objs[i];
				// Only slaves with status 2 or 3 are offered, and of those only type 3 with video
				// recording or type 8.
				if (slave.status != 2 && slave.status != 3)
				{
					continue;
				}
				if (slave.dev_type == 3 && slave.has_video_record == true)
				{
					map.put("img", slave.getImage());
					map.put("title", slave.name);
					map.put("dq_type", 2);
					map.put("slave", slave);
					DeviceEqmData.add(map);
				} else if (slave.dev_type == 8)
				{/* Weimu 用于Event */
					map.put("img", slave.getImage());
					map.put("title", slave.name);
					map.put("dq_type", 2);
					map.put("slave", slave);
					DeviceEqmData.add(map);
				}
			}

			for (int j = dev.idx_equipment; j < dev.idx_equipment + eq_cnt; j++)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				Equipment eq = (Equipment) dev.objs[j];

				// Marks the equipment as learned if any key is learned. The flag is only set here,
				// never cleared.
				for (int i = 0; i < eq.key_count; i++)
				{
					if (eq.key[i].had_learned == true)
					{
						eq.has_learned = true;
						break;
					}
				}

				// Alarm equipment is listed once its alarm info is learned. Other equipment is
				// listed when it has a learned key and its type is not 121.
				if (eq.isAlarmEq() && null != eq.alarm_info && eq.alarm_info.isLearned)
				{
					map.put("img", Equipment.getEqImg(eq.dev_type));
					map.put("title", eq.name);
					map.put("dq_type", 1);
					map.put("eq", eq);
					DeviceEqmData.add(map);
				}

				if (eq.has_learned && eq.dev_type != 121)
				{

					map.put("img", Equipment.getEqImg(eq.dev_type));
					map.put("title", eq.name);
					map.put("dq_type", 1);
					map.put("eq", eq);

					DeviceEqmData.add(map);
				}
			}
		}

		// An empty list shows a toast, but `DevEqClick` still opens the popup.
		if (DeviceEqmData.size() == 0)
		{
			AlertToast.showAlert(SceneEventActivity.this, getString(R.string.sceneevent_no_deveqs));
		}
	}

	/**
	 * Works on the equipment's own `Key` objects, setting their `eq_type`, chosen flag and dark
	 * icon, and lists only learned keys. A key starts chosen when its id appears in `ac_values`.
	 */
	private void initKeys(Equipment eq)
	{
		if (array_keys_all != null)
			array_keys_all.clear();

		for (int i = 0; i < eq.key_count; i++)
		{
			Key key = eq.key[i];
			key.eq_type = eq.dev_type;
			key.had_chosed = false;

			if (key.had_learned)
			{
				/* 替换为暗色图标 */
				key.img = key.getKeyDarkIcon(SceneEventActivity.this, eq.dev_type, key);

				/* 确定默认开启 */
				if (ac_values != null)
				{
					for (int j = 0; j < ac_values.length; j++)
					{
						if (ac_values[j] == key.key_id)
						{
							key.had_chosed = true;
						}
					}
				} else
				{
					key.had_chosed = false;
				}

				array_keys_all.add(key);
			}
		}
	}

	private void initSpinner()
	{
		// The popup matches the width of the spinner row it drops from.
		mPop_dev = new PopupWindow(list_dev, view_dev.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		mPop_dev.setOutsideTouchable(true);
	}

	/**
	 * Builds two synthetic keys, on then off, for objects that have no learned keys. Save relies
	 * on that order to turn index parity into 1 or 2. The chosen object's type, handle and name
	 * are also written into `event`.
	 */
	private void initVirtulKeys(boolean IsSlave, Slave slave, Equipment eq)
	{
		event.enent_type = 2;
		if (IsSlave)
		{
			event.ev_type = slave.dev_type;
			event.obj_handle = slave.handle;
			event.event_name = slave.name;

			switch (slave.dev_type)
			{
			case 3: /* CAM_WIFI 1.0 */
				if (array_keys_all != null)
					array_keys_all.clear();
				// A camera without video recording leaves the grid empty and `dq_ev_type`
				// unchanged.
				if (slave.has_video_record)
				{
					dq_ev_type = 2;
					Key key = new Key();
					Key key_off = new Key();

					key.name = getString(R.string.sceneedit_key_record_on);
					key.img = R.drawable.key_con_switch_on;

					key_off.name = getString(R.string.sceneedit_key_record_off);
					key_off.img = R.drawable.key_con_switch_off;

					// Camera keys are preselected only when editing an event whose `ev_type` is 2;
					// types 8 and alarm always consult `setChose`.
					if (ev_type == 2)
						setChose(key, key_off);

					array_keys_all.add(key);
					array_keys_all.add(key_off);
				}
				break;
			case 8: /* WEIMU */
				dq_ev_type = 1;
				if (array_keys_all != null)
					array_keys_all.clear();
				Key key = new Key();
				Key key_off = new Key();

				key.name = getString(R.string.sceneedit_key_008_on);
				key.img = R.drawable.key_con_switch_on;

				key_off.name = getString(R.string.sceneedit_key_008_off);
				key_off.img = R.drawable.key_con_switch_off;
				setChose(key, key_off);

				array_keys_all.add(key);
				array_keys_all.add(key_off);
				break;
			}
		} else
		{/* ALARM_FOR_EVENT */
			// Alarm equipment always maps to event type 4, which `showModData` checks to search
			// equipment instead of slaves.
			dq_ev_type = 4;
			event.ev_type = 4;
			event.obj_handle = eq.handle;
			event.event_name = eq.name;

			if (array_keys_all != null)
				array_keys_all.clear();			
			Key key = new Key();
			Key key_off = new Key();

			key.name = getString(R.string.sceneedit_event_safe_on);
			key.img = R.drawable.key_con_switch_on;

			key_off.name = getString(R.string.sceneedit_event_safe_off);
			key_off.img = R.drawable.key_con_switch_off;
			
			setChose(key, key_off);

			array_keys_all.add(key);
			array_keys_all.add(key_off);
		}
	}

	/* 433M 独有虚拟按键 */
	private void initVirtulRFLamp(Equipment eq)
	{
		// Types 150 and 154 get fixed on/off keys with ids 51 and 52 instead of learned keys. Any
		// 51 or 52 in `ac_values` preselects the matching key.
		if (array_keys_all != null)
			array_keys_all.clear();
		Key key = new Key();
		Key key_off = new Key();

		key.eq_type = eq.dev_type;
		key_off.eq_type = eq.dev_type;

		key.name = getString(R.string.plug_on);
		key.key_id = 51;
		key.img = R.drawable.eq_light_rf_color_on;

		key_off.name = getString(R.string.plug_off);
		key_off.key_id = 52;
		key_off.img = R.drawable.eq_light_rf_color_off;

		if (ac_values != null)
		{
			for (int i = 0; i < ac_values.length; i++)
			{
				switch (ac_values[i])
				{
				case 51:
					key.had_chosed = true;
					break;
				case 52:
					key_off.had_chosed = true;
					break;
				}
			}
		}

		array_keys_all.add(key);
		array_keys_all.add(key_off);
	}

	/**
	 * Reads only the first code, 1 for on or 2 for off. Any other value leaves both flags as they
	 * were, and a non-null `ac_values` must have at least one entry.
	 */
	private void setChose(Key key, Key off)
	{
		if (ac_values != null && ac_values[0] == 1)
		{
			key.had_chosed = true;
			off.had_chosed = false;
		} else if (ac_values != null && ac_values[0] == 2)
		{
			key.had_chosed = false;
			off.had_chosed = true;
		}
	}

	/**
	 * Rebuilds the grid for the event being edited. `ev_type` 4 searches equipment for the alarm
	 * keys; any other non-zero value searches slaves; 0 searches equipment for real keys or the
	 * 150/154 lamp keys.
	 */
	private void showModData()
	{
		if (event_name != null)
		{
			txt_dev.setText(event_name);
			txt_dev.setTextColor(getResources().getColor(R.color.background));
			event_desp.setText(getString(R.string.sceneevent_desp).replace(getString(R.string.sceneevent_desp_replace), event_name));
		}

		// DevLookup may return null here, in which case no keys are restored.
		dev = CLib.DevLookup(handle);

		// `dq_dev_handle` is set before the null check, so a save still carries the saved object
		// handle even if the gateway lookup fails.
		dq_dev_handle = obj_handle;
		if (dev == null)
			return;

		if (ev_type != 0)
		{
			if (ev_type == 4)
			{
				for (int j = dev.idx_equipment; j < dev.idx_equipment + dev.num_equipment; j++)
				{
					Equipment eq = (Equipment) dev.objs[j];
					if (eq.handle == obj_handle)
					{
						initVirtulKeys(false, null, eq);
						break;
					}
				}
			} else
			{
				for (int j = dev.idx_slave; j < dev.idx_slave + dev.num_slave; j++)
				{
					Slave slave = (Slave) dev.objs[j];
					if (slave.handle == obj_handle)
					{
						initVirtulKeys(true, slave, null);
						break;
					}
				}
			}
		} else
		{
			for (int j = dev.idx_equipment; j < dev.idx_equipment + dev.num_equipment; j++)
			{
				Equipment eq = (Equipment) dev.objs[j];
				if (eq.handle == obj_handle)
				{
					if (eq.dev_type == 150 || eq.dev_type == 154)
					{
						initVirtulRFLamp(eq);
					} else
					{
						initKeys(eq);
					}
					break;
				}
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Only action 2 (modify) preloads the existing event; this runs on the first onStart only,
		// so returning to the activity keeps the user's current selection.
		if (event_action == 2 && !mod_data_shown)
		{
			mod_data_shown = true;
			showModData();
		}
	}

	/**
	 * Feeds the popup list from `DeviceEqmData` and turns a row tap into a fresh key grid.
	 */
	class DevEqAdapter extends BaseAdapter
	{

		class Holder
		{
			ImageView img;
			TextView txt;
			View view_bar;
		}

		private LayoutInflater layoutInflater;

		public DevEqAdapter(Context context)
		{
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return DeviceEqmData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.liststyle_main, null);
				holder = new Holder();

				holder.view_bar = convertView.findViewById(R.id.rel_list_defualt);
				holder.txt = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
				holder.img = (ImageView) convertView.findViewById(R.id.img_list_defualt);

				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}

			final Map<String, Object> data = DeviceEqmData.get(position);
			Equipment eq = (Equipment) data.get("eq");
			// Equipment icons come from `udiManager` when it exists; slaves and other rows use the
			// stored image resource.
			if (udiManager != null && eq != null)
			{
				udiManager.setHolderImage(holder.img, eq);
			} else if (data.get("img") != null)
				holder.img.setImageResource((Integer) data.get("img"));
			if (data.get("title") != null)
				holder.txt.setText((String) data.get("title"));

			// The listener is attached again on every bind because recycled rows must point at
			// their current data.
			addClickListener(holder, position, data);
			return convertView;
		}

		private void addClickListener(final Holder holder, final int position, final Map<String, Object> data)
		{
			holder.view_bar.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String name = "";
					// Clearing comes first so the new object starts with no selection and no
					// preselection. `dq_dev_handle` is assigned only after the clear.
					clearIntentData(); // 每次点击清除上一次数据
					if (array_keys_all != null)
						array_keys_all.clear();

					int dq_type = (Integer) data.get("dq_type");

					if (dq_type == 2)
					{ /* 出自第一项 */
						Slave slave = (Slave) data.get("slave");
						name = slave.name;
						dq_dev_handle = slave.handle;
						initVirtulKeys(true, slave, null);
					} else if (dq_type == 1)
					{/* 出自后续各项 */
						Equipment eleEquipment = (Equipment) data.get("eq");

						name = eleEquipment.name;
						dq_dev_handle = eleEquipment.handle;

						// The alarm check runs before the 150/154 check, so alarm equipment always
						// gets the on/off keys.
						if (eleEquipment.isAlarmEq())
						{
							initVirtulKeys(false, null, eleEquipment);
						} else
						{
							event.enent_type = 1;
							if (array_keys_all != null)
								array_keys_all.clear();
							// This check uses dev_type for both 150 and 154, like
							// showModData.
							if (eleEquipment.dev_type == 150 || eleEquipment.dev_type == 154)
							{
								initVirtulRFLamp(eleEquipment);
							} else
							{
								initKeys(eleEquipment);
							}
						}
					}

					keys_adapter.notifyDataSetChanged(); // 更新GridView
					if (mPop_dev != null && mPop_dev.isShowing())
					{
						mPop_dev.dismiss();
					}
					txt_dev.setText(name);
					txt_dev.setTextColor(getResources().getColor(R.color.background));
					event_desp.setText(getString(R.string.sceneevent_desp).replace(getString(R.string.sceneevent_desp_replace), name));
				}
			});
		}
	}

	/**
	 * Shows `array_keys_all` in the grid, marks chosen keys with their selection number, and
	 * handles taps.
	 */
	private class KeysAdapter extends BaseAdapter
	{
		private final Context mContext;
		private final LayoutInflater mInflater;

		private KeysAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount()
		{
			return array_keys_all == null ? 0 : array_keys_all.size();
		}

		public Object getItem(int id)
		{
			return array_keys_all.get(id);
		}

		public long getItemId(int id)
		{
			return id;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				// 根据自定义的Item布局加载布局
				convertView = mInflater.inflate(R.layout.gridstyle_sceneevent_key, null);
				holder = new ViewHolder();
				holder.bar = convertView.findViewById(R.id.rel_eventkey);

				holder.img_key = (ImageView) convertView.findViewById(R.id.key_image);
				holder.text_num = (TextView) convertView.findViewById(R.id.text_num);
				holder.key_desp = (TextView) convertView.findViewById(R.id.key_text);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final Key key_item = array_keys_all.get(position);

			// Keys from equipment types 52 and 106 are labelled from their `air_mod` and
			// `air_temper` through `KeyName2AirName`. Key 34 is the exception and gets the close
			// label.
			if (key_item.eq_type == 52 || key_item.eq_type == 106)
			{
				if (key_item.key_id == 34)
				{
					holder.key_desp.setText(getString(R.string.eq_air_btn_close));
				} else
				{
					key_item.initAirData(SceneEventActivity.this, key_item);
					String name = key_item.KeyName2AirName(SceneEventActivity.this, key_item.air_mod, key_item.air_temper);
					holder.key_desp.setText(name);
				}
			} else
			{
				holder.key_desp.setText(key_item.name);
			}

			holder.img_key.setImageResource(key_item.img);

			OrganizShow(holder, key_item);

			addClickListener(holder, position, key_item);
			return convertView;
		}

		/**
		 * A chosen key's badge shows its 1-based place in `array_keys_choosed`, matched by id, so
		 * chosen ids [5, 9] give key 9 the badge "2". In single-choice mode, or when no match
		 * exists, the badge shows "1".
		 */
		private void OrganizShow(ViewHolder holder, Key key_item)
		{
			if (key_item.had_chosed)
			{
				holder.text_num.setVisibility(View.VISIBLE);
				boolean had_key = false;
				for (int i = 0; i < array_keys_choosed.size(); i++)
				{
					if (array_keys_choosed.get(i).key_id == key_item.key_id)
					{
						holder.text_num.setText(String.valueOf(i + 1));
						had_key = true;
					}
				}

				if (had_key == false || dq_ev_type != 0 || key_item.eq_type == 150 || key_item.eq_type == 154)
				{
					holder.text_num.setText("1");
				}

				bitmapUtils.display(holder.bar, R.drawable.com_item_blue_bg);
				holder.key_desp.setTextColor(getResources().getColor(R.color.foreground));
			} else
			{
				holder.text_num.setVisibility(View.GONE);

				bitmapUtils.display(holder.bar, R.drawable.com_item_white_bg);
				holder.key_desp.setTextColor(getResources().getColor(R.color.background));
			}
		}

		private void addClickListener(final ViewHolder holder, final int position, final Key key_item)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (key_item != null)
					{
						// Single-choice mode first clears every flag, so the toggle always turns
						// the tapped key on. The selection then holds only this key, and tapping
						// it again keeps it selected.
						if (dq_ev_type != 0 || key_item.eq_type == 150 || key_item.eq_type == 154)
						{ /* 每次只能取一个值 */
							for (int i = 0; i < array_keys_all.size(); i++)
							{
								Key key = array_keys_all.get(i);
								key.had_chosed = false;
							}
							key_item.had_chosed = key_item.had_chosed == false ? true : false;
							array_keys_all.set(position, key_item);
							array_keys_choosed.clear();
							array_keys_choosed.add(key_item);
						} else
						{
							// Multi-choice mode toggles the key and removes the first selection
							// entry with the same id, or appends the key if none matches. With [3]
							// selected, tapping 3 gives [] and then tapping 7 gives [7].
							key_item.had_chosed = !key_item.had_chosed;
							boolean exist = false;

							int length = array_keys_choosed.size();
							int poss = 0;

							for (int k = 0; k < length; k++)
							{
								if (array_keys_choosed.get(k).key_id == key_item.key_id)
								{
									exist = true;
									poss = k;
									break;
								}
							}

							if (exist == true)
								array_keys_choosed.remove(poss);
							else
								array_keys_choosed.add(key_item);
						}
						keys_adapter.notifyDataSetChanged(); // 更新GridView
					}
				}
			});
		}
	}

	/**
	 * Row views cached on each recycled grid cell by `KeysAdapter`.
	 */
	public class ViewHolder
	{
		View bar;
		ImageView img_key;
		TextView text_num;
		TextView key_desp;
	}

}
