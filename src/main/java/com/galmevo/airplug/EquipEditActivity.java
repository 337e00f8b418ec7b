/*
 * Lets the user name and configure a new equipment entry under a device and then adds it. onCreate
 * reads the device handle, type, name and IR flag from the intent. initViews then looks up the
 * device and shows only the spinners that fit the type, and initNameEdit fills in a starting name.
 * The spinner listeners write the fields that ClickSave packs into an EquipmentAddInfo for
 * CLib.ClUDISpecialEqAdd. The result comes back through CallbackHandler, which closes this screen
 * and the support list on success and re-enables the save button on failure.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.EquipmentAddInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;

import java.util.ArrayList;

public class EquipEditActivity extends BaseActivity {
	

	private ImageView img_icon;
	private Spinner spinner_ways;
	private Spinner spinner_methods;
	private Spinner spinner_link;
	private Spinner spinner_area;
	private EditText edit_name;
	private Button btn_save;
	
	private Bundle Extras;
	private int handle = 0;
	private int dev_type = 0;
	private DevInfo dev;
	private int slave_handle;
	/**
	 * Filled from dev.areas; areas_name holds one more entry than this array, because index 0 is
	 * the "other" area.
	 */
	private Area[] areas = null; 
	private String[] areas_name = null;
	private boolean slave_has_ir=false;
	private String dev_name;
	
	private ProgressDialog pDialog;
	private UserDefinedIconManager udiManager;
	
	/**
	 * These four values start at 0 and change only through spinner listeners or initLinkSpinner;
	 * ClickSave reads them as they stand when it runs.
	 */
	int methods;
	int ways;
	int link_dev_handle;
	int area_handle;
	private ArrayAdapter<CharSequence> ways_adapter;
	private ArrayAdapter<CharSequence> methods_adapter;
	private ArrayList<Slave>slave_linkdevs;
	private ArrayAdapter<String> link_adapter;
	private ArrayAdapter<String> areas_adapter;
	/**
	 * Holds the result of the last ClUDISpecialEqAdd call, so CallbackHandler can find the new
	 * equipment when UE_INFO_MODIFY arrives.
	 */
	private int readyToSaveEquipmentHandle = -4095;

	private void initAreasSpinner()
	{
		if(dev != null)
		{
			areas = dev.areas;
			if(areas == null)
			{
				areas_name = new String[1];
				areas_name[0] = getString(R.string.area_other);
			}
			else
			{
				// The names are shifted by one so that position 0 can be "other". With 2 areas
				// this array has 3 entries, and position 2 maps to areas[1].
				areas_name = new String[areas.length + 1];
				areas_name[0] = getString(R.string.area_other);
				for(int i=0; i<areas.length; ++i)
				{
					areas_name[i + 1] = areas[i].area_name;
				}
			}
		}
		
		areas_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areas_name);
		areas_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_area.setPrompt(getString(R.string.equip_add_choose_erea));
		spinner_area.setAdapter(areas_adapter);
		spinner_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Position 0, the "other" entry, means no area, so area_handle becomes 0.
				if(pos > 0 && areas != null)
					area_handle = areas[pos - 1].area_handle;
				else
					area_handle = 0;
				// Each selection rewrites the name as "area-devname", so text typed before picking
				// an area is replaced.
				if(areas_name != null && areas_name[pos] != null && !areas_name[pos].equals(""))
					edit_name.setText(areas_name[pos] + "-" + dev_name);
				else
					edit_name.setText(dev_name);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
	}
	
	private void initLinkSpinner()
	{
		String[] link_arr = null;
		slave_linkdevs = new ArrayList<Slave>();
		// Asks the library for the slaves linked under this device; the empty list created on the
		// line before is replaced by this result.
		slave_linkdevs = CLib.ObjLookFor_Linkdevs(handle);
		
		if(dev == null || slave_linkdevs == null){
			return;
		}
		//判断没有红外线的条件为，主控没有红外线，子控也没有红外线
		if(!dev.has_ir && !slave_has_ir)
		{
			spinner_link.setVisibility(View.GONE);
		}
		else
		{//经过前面条件判断后，现在只剩有红外线的主控和有红外线的子控
			// With both RF and code generation, the list gets an extra last entry meaning no link.
			if(dev.has_rf && dev.has_eq_gencode)
			{
				if(slave_linkdevs.size() > 0)
				{
					link_arr = new String[slave_linkdevs.size() + 1];
					link_arr[slave_linkdevs.size()] = getString(R.string.common_other_link);
					// The type is captured once, so switching back and forth between entries does
					// not add 54 again and again. For example, a base of 10 gives 64 for the last
					// entry and 10 again for a slave.
					final int base_dev_type = dev_type;
					for(int i=0; i< slave_linkdevs.size(); ++i){
						link_arr[i] = slave_linkdevs.get(i).name;
					}
					link_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, link_arr);
					link_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_link.setPrompt(getString(R.string.equip_add_choose_link));
					spinner_link.setAdapter(link_adapter);
					spinner_link.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
							if(position == slave_linkdevs.size())
							{
								//取消关联
								link_dev_handle = 0;
								// The 54 is added to the type held before the spinner was set up.
								dev_type = base_dev_type + 54;
							}
							else
							{
								link_dev_handle = slave_linkdevs.get(position).handle;
								dev_type = base_dev_type;
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							// With nothing selected, the first linked slave is used.
							link_dev_handle = slave_linkdevs.get(0).handle;
						}
					});
				}
				else{//如果既有射频又有红外，但是没有关联子设备

					{//只有红外线
						spinner_link.setVisibility(View.GONE);
						link_dev_handle = 0;
						// Here 54 is added straight to dev_type, because no spinner is shown and
						// the link is fixed at none.
						dev_type = dev_type+54;
					}
										
				}
			}
			else 
			{
				if(slave_linkdevs.size() > 0)
				{
					//有关联的子设备
					if(slave_linkdevs.size() == 1)
					{
						// A single linked slave is chosen automatically, so there is nothing to
						// pick and the spinner is hidden.
						link_dev_handle = slave_linkdevs.get(0).handle;
						spinner_link.setVisibility(View.GONE);
					}
					else
					{
						link_arr = new String[slave_linkdevs.size()];
						for(int i=0; i< slave_linkdevs.size(); ++i){
							link_arr[i] = slave_linkdevs.get(i).name;
						}
						link_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, link_arr);
						link_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner_link.setPrompt(getString(R.string.equip_add_choose_link));
						spinner_link.setAdapter(link_adapter);
						spinner_link.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
								link_dev_handle = slave_linkdevs.get(position).handle;
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
								
							}
						});							
					}
											
				}
				else
				{
					spinner_link.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void initNameEdit()
	{
		// Adds a length watcher only when the library config and its limit are both present.
		if(ConfigUtils.getCLibInfo() != null)
		{
			if( ConfigUtils.getCLibInfo().limit != null)
				edit_name.addTextChangedListener
				(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_eq_name_len));
		}
		
		InputFilter[] filters = new InputFilter[1];  
		filters[0] = new EditTextEnterFilter(this.getApplicationContext(), edit_name.getText().toString());
		edit_name.setFilters(filters);
		edit_name.setSelection(edit_name.getText().length());
		// areas_name is null unless initAreasSpinner ran. When it did, the starting name uses
		// entry 0, the "other" label, to match the spinner's first position.
		if(areas_name != null && areas_name[0] != null && !areas_name[0].equals(""))
			edit_name.setText(areas_name[0] + "-" + dev_name);
		else
			edit_name.setText(dev_name);
	}

	private void initViews() {

		// Looks up the device by the handle from the intent. The slave handle taken from its objs
		// array becomes the parent for the add in ClickSave.
		dev = CLib.DevLookup(handle);
		
		if(dev != null)
		{
			Slave s = (Slave)dev.objs[dev.idx_slave];
			slave_handle =s.handle;
		}
		// Ways and method choices apply only to lamp and plug types.
		if(dev_type == Equipment.CL_RT_LAMP || dev_type == Equipment.CL_RT_PLUG)
		{
			initWaysSpinner();
		}
		else
		{
			spinner_ways.setVisibility(View.GONE);
			spinner_methods.setVisibility(View.GONE);
		}
		
		// The link spinner is built only for the two type ranges in this condition. Outside them
		// link_dev_handle stays 0.
		if(dev_type >= Equipment.CL_RT_W_TV && dev_type <= Equipment.CL_RT_W_OTHER
				|| dev_type >= Equipment.CL_RT_RF_CUSTOM_TV && dev_type <= Equipment.CL_RT_RF_CUSTOM_INFR_CUSTOM)
		{
			initLinkSpinner();
		}
		else
		{
			spinner_link.setVisibility(View.GONE);
		}
		
		// Without areas, the area spinner keeps its layout state and area_handle stays 0.
		if(dev != null && dev.has_area)
			initAreasSpinner();
		udiManager = UserDefinedIconManager.getInstance(this, handle);
	}

	private void initWaysSpinner() {
		ways_adapter = ArrayAdapter.createFromResource(this,
				R.array.equip_ways,
				android.R.layout.simple_spinner_item);
		ways_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_ways.setPrompt(getString(R.string.equip_add_choose_ways));
		spinner_ways.setAdapter(ways_adapter);
		spinner_ways.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The first entry maps to 1, so group_num is never 0 once a way has been selected.
				ways = arg2+1;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	
		methods_adapter = ArrayAdapter.createFromResource
		(this, R.array.equip_method, android.R.layout.simple_spinner_item);
		methods_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_methods.setPrompt(getString(R.string.equip_add_choose_method));
		spinner_methods.setAdapter(methods_adapter);
		spinner_methods.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The position itself is stored; ClickSave turns any non-zero value into
				// is_more_ctrl = true.
				methods = arg2;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}

	private void stopPDialog() {
		if(pDialog != null && pDialog.isShowing())
		{
			pDialog.dismiss();
		}
	}

	@Override
	public void CallbackHandler(int msg, int objHandle, int errNo) {
		super.CallbackHandler(msg, objHandle, errNo);
		switch (msg)
		{
		case CLib.UE_INFO_MODIFY:
			// This path runs only when an icon manager exists. It waits until the saved equipment
			// can be found by readyToSaveEquipmentHandle; until then it breaks and leaves the
			// progress dialog showing.
			if(udiManager != null)
			{
				Equipment equipment = CLib.EquipmentLookupByEqHandle(handle, readyToSaveEquipmentHandle);
				if(equipment == null){
					break;
				}
				stopPDialog();
				udiManager.saveTempIcon(equipment);
				udiManager.stopTimer();
				AlertToast.showAlert(this,getString(R.string.equip_add_ok));
				// The support list screen is closed as well, so the user does not land back on it
				// after the add.
				EquipSupportListActivity._instance.finish();
				finish();
			}
			break;
		case CLib.EE_EQ_ADD_OK:
			// With no icon manager, the plain add-OK message ends the flow. With one, it is
			// ignored, and UE_INFO_MODIFY finishes the flow instead.
			if(udiManager == null){
				AlertToast.showAlert(this,getString(R.string.equip_add_ok));
				EquipSupportListActivity._instance.finish();
				finish();
			}
			break;
		case CLib.EE_EQ_ADD_FAIL:
			if(udiManager != null)
			{
				stopPDialog();
				udiManager.stopTimer();
			}
			AlertToast.showAlert(this,getString(R.string.equip_add_fail));
			// The save button was disabled in ClickSave; failure is the only path here that
			// enables it again.
			btn_save.setClickable(true);
			stopPDialog();
			break;
		}
	}

	public void ClickSave(View v) {
		String name = edit_name.getText().toString();
		// An empty name only shows a prompt; nothing is sent.
		if(name != null && name.length() > 0){
			if(dev != null)
			{
				if( ConfigUtils.getCLibInfo() != null &&  ConfigUtils.getCLibInfo().limit != null )
				{
					// The count limit is checked only when the config gives one. For example, 20
					// existing with a maximum of 20 blocks the add.
					if(dev.num_equipment >= ConfigUtils.getCLibInfo().limit.max_equipment)
					{
						AlertToast.showAlert(this,getString(R.string.equip_over_max));
						return;
					}
				}
				
				EquipmentAddInfo information = new EquipmentAddInfo();
				information.name = edit_name.getText().toString();
				information.eq_001e_handle = link_dev_handle;
				information.dev_type = dev_type;
				information.area_handle = area_handle;
				// if Equipment is Support Two/Three Ways the group_num !=0
				// and could set group_num attribute.
				information.group_num = ways;
				// Passed straight through as the number of ways chosen in the ways spinner.
				information.is_more_ctrl = (methods!=0? true : false);
				
				readyToSaveEquipmentHandle = CLib.ClUDISpecialEqAdd(slave_handle, information);
				// Only results above 65535 start the progress dialog and the icon manager's 3000
				// ms timer.
				if(readyToSaveEquipmentHandle > 65535 && udiManager != null)
				{
					pDialog = ProgressDialog.show(this, "", getString(R.string.handling));
					udiManager.startTimer(this, 3000);
				}
				// Disabled after every send attempt, so a repeat tap cannot send a second add
				// while waiting for the callback.
				btn_save.setClickable(false);
			}
		}else{
			AlertToast.showAlert(this, getString(R.string.equip_input_name));
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Only the save button is handled; clicks from other views fall through the switch.
		if(v==null)return;
	    switch (v.getId()) {
	      case R.id.btn_equipedit_save:
	    	  ClickSave(v);
	          break;  
	      }
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void initSubView() {
		img_icon = (ImageView) findViewById(R.id.img_equipedit_icon);
		spinner_ways = (Spinner) findViewById(R.id.spinner_ways);
		spinner_methods = (Spinner) findViewById(R.id.spinner_method);
		spinner_link = (Spinner) findViewById(R.id.spinner_link);
		spinner_area = (Spinner) findViewById(R.id.spinner_erea);
		edit_name = (EditText) findViewById(R.id.edit_equipedit_name);
		btn_save = (Button) findViewById(R.id.btn_equipedit_save);
        // Registers the save button with the base class, which routes its clicks to
        // baseViewOnClickListerCallBack.
        setSubViewOnClickListener(btn_save);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(udiManager != null)
		{
			// Forwards picker results to the icon manager, which handles the icon chosen after a
			// tap on the icon.
			udiManager.setIconResult(this, requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);	
		setContentView(R.layout.page_equip_edit);
		Extras = getIntent().getExtras();
		if(Extras != null)
		{	
			// Without extras the handle and type stay 0 and dev_name stays null, which then also
			// shows up in the title and name.
			handle = Extras.getInt("handle", 0);
			dev_type = Extras.getInt("dev_type", 0);
			dev_name = Extras.getString("dev_name");
			slave_has_ir = Extras.getBoolean("slave_has_ir", false);
			img_icon.setBackgroundResource(Equipment.getEqImg(dev_type));
		}
		
		// The title is the device name in curly quotes, followed by the edit-info string.
		StringBuilder sb = new StringBuilder("\u201c");
		sb.append(dev_name).append("\u201d").append(getString(R.string.equip_edit_info_title));
		setTitle(sb.toString());

		// initViews must run before initNameEdit, because the starting name depends on areas_name,
		// which only initAreasSpinner fills.
		initViews();
		initNameEdit();
		setImgIconClick(img_icon, dev_type);
	}
	
	public void setImgIconClick(View v,final int eq_dev_type)
	{
		// A tap hands the icon manager a new Equipment that carries only the type, so it can pick
		// an icon. saveTempIcon later stores that icon on the real equipment.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(udiManager != null)
				{
					Equipment equipment = new Equipment();
					equipment.dev_type = eq_dev_type;
					udiManager.setCurrentTask(img_icon, equipment);
					udiManager.setIcon(EquipEditActivity.this,true);
				}
			}
		});
		
	}
	
}
