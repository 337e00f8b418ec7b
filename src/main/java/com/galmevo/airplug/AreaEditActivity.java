/*
 * Lets the user create an area or rename an existing one, and pick which devices belong to it,
 * then sends the result to the native library and reacts to its callback events. onStart reads the
 * user and area handles from the intent extras and looks up the device info. It then picks add
 * mode (action 1, no name given) or modify mode (action 2) and fills the device list. The
 * adapter's checkbox listeners and the save handler share mdata and area_items: every click
 * rebuilds area_items from mdata, and saving sends area_items as the member handles.
 * CallbackHandler closes the page on success events. In add mode with an icon manager, it waits
 * for an info-modify event that finds the new area before storing its icon.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaEditActivity extends BaseActivity{
	

	EditText edit_name ;
	ImageView img_icon;
	private Bundle bundle;
	private int user_handle;
	private String area_name_str;
	private int area_handle;
	private Area[] areas;
	private Obj[] area_info_list = null;
	private List<Map<String, Object>> mdata = new ArrayList<Map<String,Object>>();
	ListView list_event;
	private List<Obj> area_edv_list = new ArrayList<Obj>();
	private EventsAdapter dev_adapter;
	private DevInfo dev;
	private int[] area_items = null;
    private int action = 1;
    private UserDefinedIconManager udiManager;
	private ProgressDialog pDialog;
	private int readyToSaveAreaHandle = -4095;
	private boolean viewInited = false;

	/**
	 * Rebuilds area_edv_list from scratch, so repeated onStart calls do not add duplicate rows.
	 * Type 3 objects are kept unless they are scene controllers. Type 1 objects are kept only when
	 * their status is BMS_BIND_ONLINE or 3. Any other type is dropped.
	 */
	private void getAreaDev(Obj[] objs){
		area_edv_list.clear();
		for(int i=0;i<objs.length;i++)
		{
			if(objs[i].type == 3)
			{
				int dev_type = ((Equipment)objs[i]).dev_type;
				if(dev_type != Equipment.CL_RT_SCENE_CONTROLLER)
				{
					area_edv_list.add(objs[i]);
				}
			}
			else if(objs[i].type == 1
					&& (objs[i].status == Obj.BMS_BIND_ONLINE || objs[i].status == 3 ))
			{
				area_edv_list.add(objs[i]);
			}
		}
	}
	private void getViews(){
		list_event.setDivider(null);
		// The adapter is created here, in onCreate, so that init can call notifyDataSetChanged on
		// it later in onStart.
		dev_adapter=new EventsAdapter(this);
		list_event.setAdapter(dev_adapter);
		//限定键盘类型和最大输入字符
		edit_name.setFilters(new InputFilter[]{new EditTextEnterFilter(getApplicationContext(),edit_name.getText().toString())});
		// The maximum name length comes from the library's limit table rather than a fixed
		// constant.
		edit_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_area_name_len));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the picker that setIcon starts are passed to the icon manager; without a
		// manager they are ignored.
		if(udiManager != null) {
			udiManager.setIconResult(this, requestCode, resultCode, data);
		}
	}
	private void imgIconClick(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (udiManager != null) {
					// The area is looked up again on each click, so the manager gets the area as
					// it is at that moment.
					udiManager.setCurrentTask(img_icon, CLib.AreaLookup(user_handle, area_handle));
					udiManager.setIcon(AreaEditActivity.this, true);
				}
			}
		});
	}
	/**
	 * Runs on every onStart. The viewInited flag makes the name text, the icon and initView run
	 * only once, so the user's edits survive a return from the icon picker. The device list is
	 * refreshed each time.
	 */
	private void init(){
		bundle = getIntent().getExtras();
		if(bundle != null){
			user_handle = bundle.getInt("user_handle", 0);
			area_name_str = bundle.getString("area_name");
			area_handle = bundle.getInt("area_handle", 0);
			dev = CLib.DevLookup(user_handle);
			// With no device for this user handle the page stays empty and nothing else is loaded.
			if (dev == null) {
				return;
			}
			if (udiManager == null) {
				udiManager = UserDefinedIconManager.getInstance(this, user_handle);
			}
			areas = dev.areas;
			// A non-empty area name selects modify mode. For example, extras with area_name
			// "Kitchen" give action 2 and the modify_area title; a missing or empty name gives
			// action 1.
			if (area_name_str != null && !area_name_str.equals("")) {
				if (!viewInited) {
					edit_name.setText(bundle.getString("area_name"));
					if (areas != null) {
						setAreaImg();
					}
				}
				action = 2;
				setTitle(getString(R.string.modify_area));
			} else {
				action = 1;
				setTitle(getString(R.string.area_add));
			}
			if (!viewInited) {
				initView();
				viewInited = true;
			}
		}

		// When the bundle was null dev may never have been assigned, so it is checked first.
		if (dev == null) {
			return;
		}
		area_info_list = dev.objs;
		// When the device has no objects, area_edv_list keeps whatever it held before.
		if(area_info_list != null && area_info_list.length > 0) {
			getAreaDev(dev.objs);
		}
		dev_adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		init();
	}
	/**
	 * Blank names are rejected after trimming, but the name is sent untrimmed. The member count is
	 * narrowed to a byte for both library calls.
	 */
	public void OnclickSaveScene(View view){
		area_name_str = edit_name.getText().toString();
		if(area_name_str != null && !area_name_str.trim().equals("")){
			int res = 0;
			int area_item_cnt = 0;
			if(area_items != null) {
				area_item_cnt = area_items.length;
			}
			// In add mode the returned handle is kept in readyToSaveAreaHandle so that the
			// UE_INFO_MODIFY callback can find the new area. With an icon manager, a 3000 ms timer
			// and a cancelable progress dialog are started. In modify mode only res is set, so res
			// stays 0 in the add log line.
			if(action == 1) {
				readyToSaveAreaHandle = CLib.ClUDISpecialAreaAdd(user_handle, 0, area_name_str,
						(byte) 0, (byte) area_item_cnt, area_items);
				if (udiManager != null) {
					udiManager.startTimer(this, 3000);
					pDialog = ProgressDialog.show(this, "", getString(R.string.handling));
					pDialog.setCancelable(true);
				}
			} else {
				res = CLib.ClAreaModify(area_handle, area_name_str, (byte) 0,
						(byte) area_item_cnt, area_items);
			}
			Log.CLib.i(String.format("操作=%d，结果=%d，区域handle = %d, 关联个数 = %d, user_handle = %d",
					action, res, area_handle, area_item_cnt, user_handle));
		} else {
			AlertToast.showAlert(this, getString(R.string.area_null_name));
		}
	}
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		if (view.getId() == R.id.btn_areaedit_save) {
			OnclickSaveScene(view);
		}
	}
	@Override
	public void finish() {
		super.finish();
	}
	/**
	 * Can be called whether or not the dialog was ever created.
	 */
	private void stopPDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
	@Override
	protected void CallbackHandler(int event, int handle, int ret) {
		Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, handle, ret));
		super.CallbackHandler(event, handle, ret);
		Log.Annotation.e("Recv a mesage, event = " + event);
		switch(event){
		// This event may arrive several times. The page finishes only once an area exists for
		// readyToSaveAreaHandle; then the temporary icon is saved to it and the timer is stopped.
		case CLib.UE_INFO_MODIFY:
			if(udiManager != null) {
				Area area = CLib.AreaLookup(user_handle, readyToSaveAreaHandle);
				if (area != null) {
					stopPDialog();
					udiManager.saveTempIcon(area);
					udiManager.stopTimer();
					AlertToast.showAlert(this, getString(R.string.common_success));
					finish();
				}
			}
			break;
		case CLib.AE_AREA_ADD_OK:
			// With an icon manager, add success is completed by UE_INFO_MODIFY instead, so the
			// page stays open here.
			if (udiManager == null) {
				AlertToast.showAlert(this, getString(R.string.common_success));
				finish();
			}
			break;
		case CLib.AE_AREA_ADD_FAIL:
		// Both failures stop the timer and dialog but keep the page open, so the user can try
		// again.
		case CLib.AE_AREA_CHANGE_FAIL:
			if (udiManager != null) {
				udiManager.stopTimer();
				stopPDialog();
			}
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		case CLib.AE_AREA_CHANGE_OK:
			AlertToast.showAlert(this, getString(R.string.common_success));
			if (udiManager != null) {
				// In modify mode a successful change also commits the icon that was picked.
				udiManager.saveModifyIcon();
			}
			finish();
			break;
		default:
			break;
		}		
	}
	/**
	 * Looks up the area whose handle matches area_handle and takes a reference to its items array
	 * as area_items. It then mirrors each handle into mdata under the key "handle". An area_handle
	 * of 0, the extras default, skips all of this and leaves the selection empty.
	 */
	public void initView() {
		if(areas != null && area_handle != 0){
			for(int i = 0;i < areas.length ;i++) {
				if(area_handle == areas[i].area_handle){
					area_items = areas[i].items;
					break;
				}
			}
			mdata.clear();
			for(int i = 0 ; area_items != null && i < area_items.length ; i++ ) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("handle", area_items[i]);
				mdata.add(map);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_area_edit);
		// Views and the adapter are set up before init, which onStart runs afterwards.
		getViews();
		imgIconClick(img_icon);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initSubView() {
		edit_name = (EditText) findViewById(R.id.edit_areaedit_name);
		img_icon = (ImageView) findViewById(R.id.rel_areaedit_icon);
		list_event = (ListView) findViewById(R.id.listview_areaedit_list);
		setSubViewOnClickListener(findViewById(R.id.btn_areaedit_save));
	}
	/**
	 * When no area matches area_handle, the image is left unchanged. The icon manager's view takes
	 * precedence over the default image.
	 */
	public void setAreaImg() {
		for(int i = 0;i < areas.length; i++) {
			if(area_handle == areas[i].area_handle) {
				if(udiManager != null) {
					udiManager.setView(img_icon, areas[i]);
				} else {
					img_icon.setImageResource(areas[i].getAreaDefaultImg());
				}
				break;
			}
		}
	}
	
	/**
	 * Shows area_edv_list as rows of name, current area and image. Each row's checkbox reflects
	 * whether the device's handle is in area_items.
	 */
	private class EventsAdapter extends BaseAdapter{
		private final LayoutInflater mInflater;
		private final Context mContext;
		private EventsAdapter(Context context){			
			mContext=context;
			mInflater=LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			return area_edv_list == null ? 0 : area_edv_list.size();
		}

		@Override
		public Object getItem(int position) {
			return area_edv_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}	
			Obj device = area_edv_list.get(position);
			holder.txt_desp_line1.setText(device.name);
			// The second line shows the area the device currently belongs to, taken from areas.
			holder.txt_desp_line2.setText(Obj.getAreaName(device,areas,getBaseContext()));
			holder.txt_desp_line2.setVisibility(View.VISIBLE);
			holder.check_box.setVisibility(View.VISIBLE);

			if(device.type == 3)
			{
				Equipment equipment = (Equipment)device;
				if (udiManager != null) {
					udiManager.setHolderImage(holder.img, equipment);
				} else {
					bitmapUtils.display(holder.img, Equipment.getEqImg(equipment.dev_type));
				}
			}
			else if(device.type == 1)
			{
				Slave slaveObj = (Slave)device;
				// A stored last-used image path for the slave is preferred over its built-in
				// image.
				String path = Slave.getLastImgPath(getApplicationContext(), slaveObj.handle, slaveObj.sn);
				if (path != null) {
					bitmapUtils.display(holder.img, path);
				} else {
					bitmapUtils.display(holder.img, slaveObj.getImage());
				}
			}
			
			boolean isSelect = false;
			if(area_items != null){
				// Linear scan: a row is checked when its handle appears anywhere in area_items.
				for(int i=0; area_items != null&&i<area_items.length;i++)
				{
					if(area_items[i] == device.handle)
					{
						isSelect = true;
						break;
					}
				}
				holder.check_box.setChecked(isSelect);
			}
			// The listener is attached again on every bind, because recycled rows carry a holder
			// bound to an older position.
			addClickListener(holder,position);
			return convertView;
		}
		
		private void addClickListener(final ViewHolder holder,final int position)
		{

			holder.check_box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The CheckBox has already toggled when onClick runs, so isChecked gives the
					// new state.
					if(holder.check_box.isChecked())
					{
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("handle", area_edv_list.get(position).handle);
						mdata.add(map);
					}
					else
					{
						for(int i = 0; i < mdata.size(); i++) {
							// Handles are compared through their string forms, because mdata
							// stores them as boxed values.
							if(mdata.get(i).get("handle").toString().equals(area_edv_list.get(position).handle+"")) {
								mdata.remove(i);
							}
						}
					}
					// area_items is replaced on every click so that saving sends the current
					// selection in click order. For example, mdata holding handles 5 then 9 gives
					// {5, 9}.
					area_items  = new int[mdata.size()];
					for(int i = 0; i < mdata.size(); i++) {
						area_items[i] = (Integer)mdata.get(i).get("handle");
					}
				}
			});

		}
	}
	
	/**
	 * Caches a list row's views so that getView avoids repeated findViewById calls.
	 */
	public class ViewHolder 
	{
		public void initSubView(View view)
		{
			bar = view.findViewById(R.id.rel_list_defualt);
			img = (ImageView) view.findViewById(R.id.img_list_defualt);
			txt_desp_line1 = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
			txt_desp_line2 = (TextView) view.findViewById(R.id.txt_list_defualt_desp2);
			check_box = (CheckBox)view.findViewById(R.id.check_box);
		}
		View bar;
		ImageView img;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
		CheckBox check_box;

	}
}
