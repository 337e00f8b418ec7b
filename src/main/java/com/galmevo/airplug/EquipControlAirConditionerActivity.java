/*
 * Drives an air-conditioner equipment with three remote keys: cold as key id 33, hot as 32 and
 * close as 34. getEqData resolves the Equipment from eq_handle, sets the title and gives learned
 * keys a distinct background. A tap sends a learned key with CLib.onClickCtrl; otherwise it starts
 * learning, either opening EquipLearnActivity for an existing unlearned key or first adding the
 * key with ClKeyAdd and opening learning when the add-success callback arrives. A long press
 * offers a learn action that goes through the same path with learning forced.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class EquipControlAirConditionerActivity extends BaseActivity {
	private Bundle Extras;
	private View view_cold, view_hot,view_close; 
	private int handle = 0;
	private int eq_handle = 0;
	/**
	 * A value of 1 selects learn mode 1 in LearnKey; any other value selects mode 2.
	 */
	private int is_custom_ir_eq = 0;
	private Equipment eq = null;
	/**
	 * Key last requested through ClKeyAdd, kept so the add-success callback can open learning for
	 * it.
	 */
	private Key add_key;

	private void getEqData(){
		eq = (Equipment)CLib.ObjLookupByHandle(eq_handle);
		if(eq==null){
		    AlertToast.showAlert(this, getString(R.string.common_err));
		    return;
		}else{
			setTitle(eq.name);
			// Looks for ids 33, 32 and 34 among the first key_count entries.
			for(int i=0;i<eq.key_count;i++){
				Key k=eq.key[i];
				if(k.key_id == 33 && k.had_learned){
					view_cold.setBackgroundResource(R.drawable.broad_btn_circle_wihte_learned_selector);
				}else if(k.key_id == 32 && k.had_learned){
					view_hot.setBackgroundResource(R.drawable.broad_btn_circle_wihte_learned_selector);
				}else if(k.key_id == 34 && k.had_learned){
					view_close.setBackgroundResource(R.drawable.broad_btn_circle_wihte_learned_selector);
				}
			}
		}
	}
	
	private void initViews() {
		view_cold.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickKey(33, getString(R.string.eq_air_btn_cold), false);
			}
		});
		
		view_hot.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				onClickKey(32, getString(R.string.eq_air_btn_hot), false);
			}
		});
		
		view_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickKey(34, getString(R.string.eq_air_btn_close), false);
			}
		});

		view_cold.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				showLongClickDialog(33, getString(R.string.eq_air_btn_cold));
				// Returning true consumes the long press, so the regular click does not also fire
				// and only the dialog is shown.
				return true;
			}
		});
		
		view_hot.setOnLongClickListener(new View.OnLongClickListener() {
		
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(32, getString(R.string.eq_air_btn_hot));
				return true;
			}
		});
		
		view_close.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(34, getString(R.string.eq_air_btn_close));
				return true;
			}
		});
	}

	/**
	 * Outcomes: learned key and learn false sends the key; learned key and learn true, or a
	 * present unlearned key, opens learning; an absent key is added first. For example key 33
	 * present but unlearned opens EquipLearnActivity.
	 */
	private void onClickKey(int key_id, String name, boolean learn){
		if(eq==null){
			AlertToast.showAlert(this, getString(R.string.common_err));
			return;
		}
		if(DevInfo.checkLoginType(handle, this, getBaseContext())){

			boolean had_learned = false;
			Key key = null;
			boolean is_key_exsit = false;
			int i=0;
			// Stops at the first key with a matching id; had_learned stays false and key stays
			// null when none is found.
			for(i=0; i<eq.key_count; i++){
				Key tmp_key = eq.key[i];
				if(tmp_key.key_id == key_id){
					had_learned = tmp_key.had_learned;
					key = tmp_key;
					is_key_exsit = true;
					break;
				}
			}
			if(had_learned){
				if(learn==false)
					CLib.onClickCtrl(this, eq_handle, key_id);
				else
					LearnKey(key);
			}else{
				if(is_key_exsit){
					LearnKey(key);
				}else{
					add_key = new Key();
					add_key.key_id = key_id;
					add_key.name = name;
					CLib.ClKeyAdd(eq_handle, key_id, name);
				}
			}	
		}
	}
	
	private void showLongClickDialog(final int key_id, final String key_name){
		// Holds a single learn entry; the selection is matched by its text, not by position.
		String[] items={getString(R.string.eq_key_action_learn),};
		new CustomDialog(this).setTitle(key_name)
				.setCancelable(true)
				.setItems(items, new CustomDialogInterface.OnClickListener() {
					
					@Override
					public void onClick(CustomDialogInterface dlg, int position, CharSequence charSequence) {
						if(charSequence.equals(getString(R.string.eq_key_action_learn))){
							onClickKey(key_id, key_name, true);
						}
						dlg.dismiss();
					}
				}).show();
	}
	@Override
	protected void CallbackHandler(int message, int obj_handle, int result){
		super.CallbackHandler(message, obj_handle, result);
		switch (message) {
			case CLib.UE_INFO_MODIFY: 
				getEqData();
				break;
			// If add_key was never set, LearnKey receives null and shows the loading message.
			case CLib.EE_EKEY_ADD_OK:
				LearnKey(add_key);
				break;
			case CLib.EE_EKEY_ADD_FAIL:
				AlertToast.showAlert(this, getString(R.string.eq_key_add_fail));
				break;
			case CLib.EE_EKEY_DEL_FAIL:
				AlertToast.showAlert(this, getString(R.string.eq_key_del_fail));
				break;
			// Reloading after a modification lets a newly learned key take the learned background.
			case CLib.EE_EKEY_MODIFY_OK:
				getEqData();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Passes the key, both handles and the learn mode to EquipLearnActivity through intent extras.
	 */
	public void LearnKey(Key key){
		if (key == null) {	
		    AlertToast.showAlert(this, getString(R.string.common_load_data));
		} else {
			int learn_mode = 1;
			if(is_custom_ir_eq!=1){
				learn_mode=2;
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("key_name", key.name);
			bundle.putInt("key_id", key.key_id);
			bundle.putInt("eq_handle", eq_handle);
			bundle.putInt("handle", handle);
			bundle.putInt("learn_mode", learn_mode);
			intent.setClass(this, EquipLearnActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	protected void initSubView() {
		view_cold = findViewById(R.id.rel_cold);
		view_hot = findViewById(R.id.rel_hot);
		view_close = findViewById(R.id.rel_power);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_control_airconditioner);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
			is_custom_ir_eq = Extras.getInt("is_custom_ir_eq", 0);
			// When extras are missing eq_handle stays 0, and getEqData then shows an error and
			// leaves eq null, so later key clicks only show the same error.
			eq = (Equipment)CLib.ObjLookupByHandle(eq_handle);
		}
		// Listeners are attached before the equipment is loaded; a tap made before eq resolves
		// hits the null check in onClickKey.
		initViews();
		getEqData();
	}
}
