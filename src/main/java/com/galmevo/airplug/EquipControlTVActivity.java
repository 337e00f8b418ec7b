/*
 * Shows a fixed TV remote whose seven buttons are each tied to a hard-coded key id from 32 to 38,
 * and sends, adds or learns the matching equipment key through CLib. getEqData runs in onStart and
 * on the UE_INFO_MODIFY and EE_EKEY_MODIFY_OK callbacks; it rereads the equipment and gives each
 * button whose key is learned its learned background. Taps reach baseViewOnClickListerCallBack,
 * and long presses open showLongClickDialog. Both paths end in onClickKey, which sends a learned
 * key, opens learning for a known unlearned key, or requests an add. After an add, add_key is left
 * for the EE_EKEY_ADD_OK callback to open learning.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class EquipControlTVActivity extends BaseActivity {
	private Button btn_mute;
	private Button btn_power;
	private Button btn_vup;
	private Button btn_vdown;
	private Button btn_cup;
	private Button btn_cdown;
	private Button btn_avtv;
	
	private int handle=0;
	private int eq_handle=0;
	/**
	 * Read from the extras; 1 makes LearnKey use learn mode 1, and any other value keeps mode 2.
	 */
	private int is_custom_ir_eq=0;
	private Bundle Extras;
	/**
	 * Built by onClickKey just before an add request, so the EE_EKEY_ADD_OK callback knows which
	 * key to learn.
	 */
	private Key add_key;
	private Equipment eq=null;
	

	/**
	 * Only sets backgrounds for learned keys; a button whose key is missing or unlearned keeps
	 * whatever background it already has.
	 */
	private void getEqData() {
		eq=(Equipment) CLib.ObjLookupByHandle(eq_handle);
		if(eq==null){
    		AlertToast.showAlert(this, getString(R.string.common_err));
    	}else{
    		setTitle(eq.name);
    		for(int i=0; i<eq.key_count; i++){
    			Key k=eq.key[i];
    			// The ids map 32 to channel up, 33 to channel down, 34 to volume up, 35 to volume
    			// down, 36 to mute, 37 to AV/TV and 38 to power. initViews and the Click methods
    			// use the same ids, so all of them must change together.
    			if(k.key_id==36&&k.had_learned){	
    				btn_mute.setBackgroundResource(R.drawable.broad_btn_mute_learned_selector);
    			}else if(k.key_id==38&&k.had_learned){
    				btn_power.setBackgroundResource(R.drawable.broad_btn_power_learned_selector);
    			}else if(k.key_id==37&&k.had_learned){
    				btn_avtv.setBackgroundResource(R.drawable.broad_btn_tvav_learned_selector);
    			}else if(k.key_id==35&&k.had_learned){
    				btn_vdown.setBackgroundResource(R.drawable.broad_btn_voldown_learned_selector);
    			}else if(k.key_id==34&&k.had_learned){
    				btn_vup.setBackgroundResource(R.drawable.broad_btn_volup_learned_selector);
    			}else if(k.key_id==33&&k.had_learned){
    				btn_cdown.setBackgroundResource(R.drawable.broad_btn_channeldown_learned_selector);
    			}else if(k.key_id==32&&k.had_learned){
    				btn_cup.setBackgroundResource(R.drawable.broad_btn_cannelup_learned_selector);
    			}
    		}
    	}
	}
	
	/**
	 * Each long press returns true, which consumes it so the button does not also fire its tap.
	 */
	private void initViews(){
		btn_mute.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(36, getString(R.string.eq_tv_mute));
				return true;
			}
		});
		
		btn_power.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(38, getString(R.string.eq_tv_power));
				return true;
			}
		});
		
		btn_avtv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(37, getString(R.string.eq_tv_avtv));
				return true;
			}
		});
		
		btn_vdown.setOnLongClickListener(new View.OnLongClickListener() {	
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(35, getString(R.string.eq_tv_voldown));
				return true;
			}
		});
		
		btn_vup.setOnLongClickListener(new View.OnLongClickListener() {	
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(34, getString(R.string.eq_tv_volup));
				return true;
			}
		});
		
		btn_cdown.setOnLongClickListener(new View.OnLongClickListener() {	
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(33, getString(R.string.eq_tv_chandown));
				return true;
			}
		});
		
		btn_cup.setOnLongClickListener(new View.OnLongClickListener() {	
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(32, getString(R.string.eq_tv_chanup));
				return true;
			}
		});
	}
	
	/**
	 * Shows an error and stops if eq is null. Otherwise it searches eq.key by id: a learned key is
	 * sent on a tap and relearned on a long press, and a present but unlearned key is learned
	 * either way. An absent key is added. Example: tapping power with no key 38 stored requests an
	 * add of id 38 with the power label, and learning opens once the add succeeds.
	 */
	private void onClickKey(int key_id,String key_name,boolean is_long_click){
		boolean is_found=false;
		boolean is_learned=false;
		Key key=null;
		if(eq==null){
			AlertToast.showAlert(this, getString(R.string.common_err));
			return;
		}
		for(int i=0; i<eq.key_count; i++){
			key=eq.key[i];
			if(key.key_id==key_id){
				is_found=true;
				is_learned=key.had_learned;
				break;
			}
		}
		if(is_learned){
			if(!is_long_click){
				CLib.onClickCtrl(this, eq_handle, key_id);
			}else{
				LearnKey(key);	
			}
		}else{
			if(is_found){
				LearnKey(key);
			}else{
				add_key=new Key();
				add_key.key_id=key_id;
				add_key.name=key_name;
				CLib.EqAddKey(this, eq_handle, key_id, key_name);
			}
		}
	}
	
	/**
	 * Nothing opens unless the login check passes; the single entry is matched by its label text.
	 */
	private void showLongClickDialog(final int key_id,final String key_name) {
		if(DevInfo.checkLoginType(handle, EquipControlTVActivity.this, getBaseContext())){
			final String[] items = {getString(R.string.eq_key_action_learn)};
			new CustomDialog(EquipControlTVActivity.this)
			.setTitle(key_name)
			.setCancelable(true)
			.setItems(items, new CustomDialogInterface.OnClickListener() {
				@Override
				public void onClick(CustomDialogInterface dialog, int which,
						CharSequence seq) {
					if(seq.equals(getString(R.string.eq_key_action_learn))) {
						onClickKey(key_id, key_name,true);
					}
					dialog.dismiss();
				}
			})
			.show();
		}
	}
	
	@Override
	protected void CallbackHandler(int op, int objHandle, int errNo) {
		super.CallbackHandler(op, objHandle, errNo);
		switch(op) {
		case CLib.UE_INFO_MODIFY:
			getEqData();
			break;	
		// Every successful add opens learning for add_key, whichever path started it.
		case CLib.EE_EKEY_ADD_OK:
			LearnKey(add_key);
			break;
		case CLib.EE_EKEY_ADD_FAIL:
			AlertToast.showAlert(this, getString(R.string.eq_key_add_fail));
			break;
		case CLib.EE_EKEY_DEL_FAIL:
			AlertToast.showAlert(this, getString(R.string.eq_key_del_fail));
			break;
		case CLib.EE_EKEY_MODIFY_OK:
			getEqData();
			break;
		default:
			break;	
		}
	}
	
	public void ClickAVTV(View view){
		onClickKey(37, getString(R.string.eq_tv_avtv),false);
	}
	
	public void ClickChanDown(View view){
		onClickKey(33, getString(R.string.eq_tv_chandown),false);
	}
	
	public void ClickChanUp(View view){
		onClickKey(32, getString(R.string.eq_tv_chanup),false);
	}
	
	public void ClickMute(View view){
		onClickKey(36, getString(R.string.eq_tv_mute),false);
	}
	
	public void ClickPower(View view){
		onClickKey(38, getString(R.string.eq_tv_power),false);
	}
	
	public void ClickVolDown(View view){
		onClickKey(35, getString(R.string.eq_tv_voldown),false);
	}
	
	public void ClickVolUp(View view){
		onClickKey(34, getString(R.string.eq_tv_volup),false);
	}
	
	/**
	 * The login check comes before the null check, so a null key shows the loading toast only to a
	 * user who passes it.
	 */
	public void LearnKey(Key key){
		if(DevInfo.checkLoginType(handle, EquipControlTVActivity.this, getBaseContext())){
			int learn_mode=2;
			if(is_custom_ir_eq==1){
				learn_mode=1;
			}
			if(key==null){
				AlertToast.showAlert(this, getString(R.string.common_load_data));
			}else{
				Intent it_learn=new Intent();
				Bundle b=new Bundle();
				b.putString("key_name", key.name);
				b.putInt("key_id",key.key_id);
				b.putInt("eq_handle",eq_handle);
				b.putInt("handle", handle);
				b.putInt("learn_mode", learn_mode);
				it_learn.setClass(EquipControlTVActivity.this, EquipLearnActivity.class);
				it_learn.putExtras(b);
				startActivity(it_learn);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.galmevo.airplug.BaseActivity#baseViewOnClickListerCallBack(android.view.View)
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v == null)
			return;
		// Dispatches by view id to the matching Click method; any other id is ignored.
		int id = v.getId();
		if (id == R.id.button_mute) {
			ClickMute(v);
		} else if (id == R.id.button_power) {
			ClickPower(v);
		} else if (id == R.id.volumeup) {
			ClickVolUp(v);
		} else if (id == R.id.volumedown) {
			ClickVolDown(v);
		} else if (id == R.id.channeldown) {
			ClickChanDown(v);
		} else if (id == R.id.channelup) {
			ClickChanUp(v);
		} else if (id == R.id.tvmenu) {
			ClickAVTV(v);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.galmevo.airplug.BaseActivity#initSubView()
	 */
	@Override
	protected void initSubView() {
		// The seven buttons are looked up here and registered with setSubViewOnClickListener;
		// initViews and getEqData use these fields.
		btn_mute=(Button)findViewById(R.id.button_mute);
		btn_power=(Button)findViewById(R.id.button_power);
		btn_vup=(Button)findViewById(R.id.volumeup);
		btn_vdown=(Button)findViewById(R.id.volumedown);
		btn_cdown=(Button)findViewById(R.id.channeldown);
		btn_cup=(Button)findViewById(R.id.channelup);
		btn_avtv=(Button)findViewById(R.id.tvmenu);
		setSubViewOnClickListener(btn_mute);
		setSubViewOnClickListener(btn_power);
		setSubViewOnClickListener(btn_vup);
		setSubViewOnClickListener(btn_vdown);
		setSubViewOnClickListener(btn_cdown);
		setSubViewOnClickListener(btn_cup);
		setSubViewOnClickListener(btn_avtv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_control_tv);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			eq_handle=Extras.getInt("eq_handle",0);
			is_custom_ir_eq = Extras.getInt("is_custom_ir_eq", 0);
			// eq is looked up here as well, but onStart rereads it through getEqData.
			eq=(Equipment)CLib.ObjLookupByHandle(eq_handle);
			
		}
		
		initViews();
	}

	@Override
	protected void onStart() {
		// Rereading on each start updates button backgrounds for keys learned while another screen
		// was in front.
		super.onStart();
		getEqData();
	}
}
