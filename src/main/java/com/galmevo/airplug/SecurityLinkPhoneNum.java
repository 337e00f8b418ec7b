/*
 * Shows the device's phone numbers as a checkbox list and lets the user choose which of them are
 * linked to an alarm equipment item. onCreate reads the device handle and equipment handle from
 * the intent extras and builds the list. It then loads the linked numbers from the equipment and
 * the full number list from the device, in that order, because marking rows as checked compares
 * against the linked list. Ticking or clearing a box rebuilds the linked list from the isChecked
 * flags and sends it with CLib.ClEqSetAlarmPhones. The library callbacks handled in
 * CallbackHandler show a toast and, for most types, reload both lists.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class SecurityLinkPhoneNum extends BaseActivity
{
	/**
	 * Device handle from the "handle" extra; it is 0 when no extras are given. It is used for
	 * CLib.DevLookup and passed on to the contact picker and the scene editor.
	 */
	private int handle = 0;
	
	/**
	 * phone_number_list holds every number known to the device, and connect_phone_list holds the
	 * subset linked to the equipment. isChecked holds one flag per entry of phone_number_list, at
	 * the same index.
	 */
	String[] phone_number_list = null;
	String[] connect_phone_list = null;
	boolean[] isChecked = null;
	
	ListView list_phone;
	RelativeLayout air_tip;
	private SceneAdapter phone_adapter;
	
	

	/**
	 * Equipment handle from the "eq_handle" extra, used both to read and to write the linked
	 * numbers.
	 */
	private int eq_handle;
	private Bundle Extras;
	
    /* 连接手机管理 */
	private void getConectPhoneList() {
		Equipment eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);

		// When the handle resolves to nothing, connect_phone_list is left as it was, so a failed
		// lookup keeps the previous linked list.
		if (eq != null) {
			//获取已经关联的手机列表
			connect_phone_list = eq.alarm_info.phone_list;
		}
	}

	private void getPhoneList() {
		DevInfo dev;
		dev = CLib.DevLookup(handle);
		if (dev != null) {
			//获取手机列表
			phone_number_list = dev.phone_list; 
			if (phone_number_list != null)
			{
				// Rebuilt on each reload so its length matches the current number list. Example:
				// numbers {A, B, C} with linked {B} give {false, true, false}.
				isChecked = new boolean[phone_number_list.length];
				
				//初始化数组：已关联的号码为true，其余为false
				for (int i = 0; i < isChecked.length; i++)
				{
					isChecked[i] = false;;
					for (int k = 0; (connect_phone_list != null) && (k < connect_phone_list.length); k++)
					{
						// Exact string match; the first hit ends the inner search.
						if (connect_phone_list[k].toString().equals(phone_number_list[i].toString()))
						{
							isChecked[i] = true;
							break;
						}
					}
				}
				
				if (phone_number_list.length == 0) 
				{
					AlertToast.showAlert(this, getString(R.string.alarm_no_phone));
				}
				
			}
			// Runs only when the device was found; getCount returns 0 while phone_number_list is
			// null.
			phone_adapter.notifyDataSetChanged();
		}
	}

	private void initViews()
	{
		
		list_phone.setBackgroundResource(R.drawable.com_bank_bg);
		list_phone.setDivider(null);

		phone_adapter = new SceneAdapter(this);
		list_phone.setAdapter(phone_adapter);

		// Replaces the title set in onCreate.
		setTitle(R.string.safe_link_phone);
		air_tip.setVisibility(View.GONE);
		
		// The title button opens the contact picker with the device handle only, not eq_handle.
		addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent send_intent = new Intent();
				send_intent.putExtra("handle", handle);
				send_intent.setClass(SecurityLinkPhoneNum.this, AlarmPhoneSelectContactActivity.class);
				startActivity(send_intent);
			}
		});
	}

  
	
	/**
	 * Opens the scene editor for this device with scene_action set to 1.
	 */
	public void AddToSceneEdit()
	{
		Intent scene_intent = new Intent(this, SceneEditActivity.class);
		Bundle scene_bundle = new Bundle();
		scene_bundle.putInt("handle", handle);
		scene_bundle.putInt("scene_action", 1);
		scene_intent.putExtras(scene_bundle);
		startActivity(scene_intent);
	}
	
	@Override
	public void CallbackHandler(int type, int objHandle, int errNo)
	{
		super.CallbackHandler(type, objHandle, errNo);

		switch (type)
		{
		// No break here: a successful phone change shows the toast and then falls through to the
		// UE_INFO_MODIFY reload of both lists.
		case CLib.UE_MODIFY_ALARM_PHONE_OK:
			AlertToast.showAlert(this, getString(R.string.common_success));
		case CLib.UE_INFO_MODIFY:
			getConectPhoneList();
			getPhoneList();
			break;
			
		// Failures also reload both lists, so the checkboxes go back to the state held by the
		// library rather than the user's tick.
		case CLib.UE_MODIFY_ALARM_PHONE_FAIL:
		case CLib.EE_EQ_MODIFY_FAIL:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			
			getConectPhoneList();
			getPhoneList();
			break;
		// Equipment success only shows a toast and does not reload.
		case CLib.EE_EQ_MODIFY_OK:
			AlertToast.showAlert(this, getString(R.string.common_success));
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * initViews dereferences list_phone and air_tip, so these lookups must happen before it runs.
	 */
	protected void initSubView()
	{
		super.initSubView();
		air_tip = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
		list_phone = (ListView) findViewById(R.id.list);
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitle(getString(R.string.equip_link_phone_num));
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			this.eq_handle = Extras.getInt("eq_handle", 0);
		}
		
		// initViews creates phone_adapter, and getPhoneList calls notifyDataSetChanged on it, so
		// initViews must come first.
		initViews();
		
		//获取手机列表时：先获取已经关联的电话列表，在获取所有的手机列表
		getConectPhoneList();
		getPhoneList();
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
	
	/**
	 * The adapter reads the activity's arrays directly, so it shows new data only after
	 * notifyDataSetChanged.
	 */
	private class SceneAdapter extends BaseAdapter
	{
		private final LayoutInflater mInflater;
		private final Context mContext;

		private SceneAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()
		{
			return phone_number_list == null ? 0 : phone_number_list.length;
		}

		@Override
		public Object getItem(int position)
		{
			return phone_number_list[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;

			// A recycled row is reused together with the ViewHolder stored in its tag; only new
			// rows are inflated and looked up.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.bar = convertView.findViewById(R.id.rel_list_defualt);
				holder.img = (ImageView) convertView.findViewById(R.id.img_list_defualt);
				
				holder.txt_desp_line1 =  (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
				holder.txt_desp_line2 =  (TextView) convertView.findViewById(R.id.txt_list_defualt_desp2);
				holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box); 
				
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt_desp_line1.setText(phone_number_list[position]);
			
			holder.check_box.setVisibility(View.VISIBLE);
			
			if (phone_number_list != null)
			{
				// Recomputes each row's linked state from connect_phone_list and writes it back
				// into isChecked, so the flag and the checkbox agree with connect_phone_list
				// whenever the row is drawn.
				boolean isConnect = false;
				
				for (int i = 0; (connect_phone_list != null) && (i < connect_phone_list.length); i++)
				{
					if (connect_phone_list[i].toString().equals(phone_number_list[position].toString()))
					{
						isConnect = true;
						break;
					} 
				}
				
				holder.check_box.setChecked(isConnect);
				bitmapUtils.display(holder.img, R.drawable.bind_phone_incon);
				isChecked[position] = isConnect;
			}
			
			// A fresh listener is set on each bind so that the captured position matches the row a
			// recycled view now shows.
			addClickListener(holder, position);
			
			return convertView;
		}
		private void addClickListener(final ViewHolder holder, final int position)
		{
			holder.check_box.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Records this row's new state, then rebuilds the whole linked list from all
					// the flags and sends the full list, not just the change.
					isChecked[position] = holder.check_box.isChecked();
					
					
					int count = 0;
					for (int i = 0; i < isChecked.length; i++) 
					{
						if (isChecked[i] == true)
						{
							count += 1;
						}
					}
					
					// With nothing ticked, the list is cleared and sent as null with a count of 0.
					if (count == 0) 
					{
						connect_phone_list = null;	
						CLib.ClEqSetAlarmPhones(eq_handle, connect_phone_list, 0);
					}
					else
					{
						//获取已选中的列表
						connect_phone_list = new String[count];
						// Example: flags {true, false, true} give count 2 and a list holding
						// numbers 0 and 2, each trimmed, which is sent with count 2.
						int j = 0;
						for (int i = 0; i < isChecked.length; i++) {
							if (isChecked[i] == true)
							{
								connect_phone_list[j] = phone_number_list[i].trim();
								j++;
							} 
						}
						
						// The return value is only logged, not checked.
						int ret = CLib.ClEqSetAlarmPhones(eq_handle, connect_phone_list, count);
						Log.CLib.i(String.format("关联电话号码：ret=%d, 个数=%d,设备handle = %d", ret, count, eq_handle));
					}
				}
			});
		}
	}

	/**
	 * Per-row view cache stored in each row's tag. In this activity, getView writes only to img,
	 * txt_desp_line1 and check_box.
	 */
	public class ViewHolder
	{
		View bar;
		ImageView img;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
		CheckBox check_box;
	}
}
