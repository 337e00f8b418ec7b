/*
 * Drives an on-screen remote for one piece of equipment, with each of thirteen buttons tied to a
 * fixed key id. The equipment handle from the launching intent is resolved through CLib to an
 * Equipment, and its key list decides what a press does. A tap sends a learned key through CLib,
 * opens EquipLearnActivity for a key that exists but is unlearned, and asks CLib to add a key that
 * is absent. A long press offers a single learn action. CLib callbacks close the loop: a
 * successful add starts learning the pending key in add_key, and info or key changes reload the
 * equipment to repaint learned buttons.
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

public class EquipControlSTBActivity extends BaseActivity {
	/**
	 * Assigned in initSubView; getEqData and every listener dereference them, so they must be set
	 * before initViews or getEqData runs.
	 */
	private Button btn_mute,btn_power,btn_ok,btn_up,btn_down,btn_left,btn_right,
					btn_menu,btn_back,btn_vup,btn_vdown,btn_cdown,btn_cup;
	
	private Bundle Extras;
	/**
	 * handle goes to DevInfo.checkLoginType and is forwarded to the learn screen; eq_handle
	 * identifies the equipment in every CLib call. Both stay 0 when the intent has no extras.
	 */
	private int handle=0;
	private int eq_handle=0;
	/**
	 * Read from the intent and only consulted by LearnKey to pick learn_mode.
	 */
	private int is_custom_ir_eq=0;
	
	/**
	 * Cached equipment, refreshed by getEqData; onClickKey reads its key list.
	 */
	private Equipment eq=null;
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_control_stb);
		
		Extras=this.getIntent().getExtras();
		if(Extras!=null){
			handle=Extras.getInt("handle", 0);
			eq_handle=Extras.getInt("eq_handle", 0);
			is_custom_ir_eq=Extras.getInt("is_custom_ir_eq", 0);
			// This lookup can be null, and getEqData repeats it in onStart and shows an error
			// toast then. onClickKey also checks eq for null before reading it.
			eq=(Equipment)CLib.ObjLookupByHandle(eq_handle);
		}
		
		// initViews attaches listeners to the button fields that initSubView assigns, so
		// initSubView must already have run here.
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every start makes a return from another screen repaint buttons from the
		// current key state.
		getEqData();
	}
	
	// 按键编号：32 频道+，33 频道-，34 音量+，35 音量-，36 静音，38 电源，
	// 39 返回，40 菜单，41 确定，42 上，43 下，44 左，45 右
	private void getEqData(){
		// Refreshes eq from eq_handle on every call, so onClickKey afterwards works from the
		// result of the latest lookup.
		eq=(Equipment)CLib.ObjLookupByHandle(eq_handle);
		if(eq==null){
			AlertToast.showAlert(this, this.getString(R.string.common_err));
		}
		else{
			setTitle(eq.name);
			// Only upgrades backgrounds: a learned key switches its button to the learned
			// selector, while an unlearned key or an unmatched id leaves the current background
			// untouched. Example: a key with key_id 38 and had_learned true repaints btn_power.
			for(int i=0;i<eq.key_count;i++){
				Key k=eq.key[i];
				if(k.key_id==36 && k.had_learned){
					btn_mute.setBackgroundResource(R.drawable.broad_btn_mute_learned_selector);
				}
				else if(k.key_id==38 && k.had_learned){
					btn_power.setBackgroundResource(R.drawable.broad_btn_power_learned_selector);
				}
				else if(k.key_id==41 && k.had_learned){
					btn_ok.setBackgroundResource(R.drawable.broad_btn_ok_learned_selector);
				}
				else if(k.key_id==40 && k.had_learned){
					btn_menu.setBackgroundResource(R.drawable.broad_btn_menu_learned_selector);
				}
				else if(k.key_id==39 && k.had_learned){
					btn_back.setBackgroundResource(R.drawable.broad_btn_back_learned_selector);
				}
				else if(k.key_id==42 && k.had_learned){
					btn_up.setBackgroundResource(R.drawable.broad_btn_up_learned_selector);
				}
				else if(k.key_id==43 && k.had_learned){
					btn_down.setBackgroundResource(R.drawable.broad_btn_down_learned_selector);
				}
				else if(k.key_id==44 && k.had_learned){
					btn_left.setBackgroundResource(R.drawable.broad_btn_left_learned_selector);
				}
				else if(k.key_id==45 && k.had_learned){
					btn_right.setBackgroundResource(R.drawable.broad_btn_right_learned_selector);
				}
				else if(k.key_id==35 && k.had_learned){
					btn_vdown.setBackgroundResource(R.drawable.broad_btn_voldown_learned_selector);
				}
				else if(k.key_id==34 && k.had_learned){
					btn_vup.setBackgroundResource(R.drawable.broad_btn_volup_learned_selector);
				}
				else if(k.key_id==33 && k.had_learned){
					btn_cdown.setBackgroundResource(R.drawable.broad_btn_channeldown_learned_selector);
				}
				else if(k.key_id==32 && k.had_learned){
					btn_cup.setBackgroundResource(R.drawable.broad_btn_cannelup_learned_selector);
				}
			}
		}
	}
	

	/**
	 * Each listener returns true to consume the long press, so the normal click handler does not
	 * also fire after the dialog opens.
	 */
	private void initViews(){
		//设置长按按键监听器
		btn_mute.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(36,getString(R.string.eq_tv_mute));
				return true;
			}
		});
		btn_power.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(38,getString(R.string.eq_tv_power));
				return true;
			}
			
		});
		btn_ok.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(41,getString(R.string.common_ok));
				return true;
			}
			
		});
		btn_back.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(39,getString(R.string.eq_tv_back));
				return true;
			}
			
		});
		btn_menu.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(40,getString(R.string.eq_tv_menu));
				return true;
			}
			
		});
		btn_up.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(42,getString(R.string.eq_tv_up));
				return true;
			}
			
		});
		btn_down.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(43,getString(R.string.eq_tv_down));
				return true;
			}
		});
		btn_left.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(44,getString(R.string.eq_tv_left));
				return true;
			}
			
		});
		btn_right.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(45,getString(R.string.eq_tv_right));
				return true;
			}
			
		});
		btn_vdown.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(35,getString(R.string.eq_tv_voldown));
				return true;
			}
			
		});
		btn_vup.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(34,getString(R.string.eq_tv_volup));
				return true;
			}
			
		});
		btn_cdown.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(33,getString(R.string.eq_tv_chandown));
				return true;
			}
			
		});
		btn_cup.setOnLongClickListener(new Button.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(32,getString(R.string.eq_tv_chanup));
				return true;
			}
			
		});
	}
	
	
	/**
	 * Each Click method passes a fixed key id and its localized name with is_learn false, so a tap
	 * sends, learns or adds that key.
	 */
	public void ClickMute(View view){
		onClickKey(36,this.getString(R.string.eq_tv_mute),false);
	}

	public void ClickPower(View view){
		onClickKey(38,this.getString(R.string.eq_tv_power),false);
	}

	public void ClickOk(View view){
		onClickKey(41,this.getString(R.string.common_ok),false);
	}
	
	public void ClickUp(View view){
		onClickKey(42,this.getString(R.string.eq_tv_up),false);
	}

	public void ClickDown(View view){
		onClickKey(43,this.getString(R.string.eq_tv_down),false);
	}
	
	public void ClickLeft(View view){
		onClickKey(44,this.getString(R.string.eq_tv_left),false);
	}
	
	public void ClickRight(View view){
		onClickKey(45,this.getString(R.string.eq_tv_right),false);
	}

	public void ClickMenu(View view){
		onClickKey(40,this.getString(R.string.eq_tv_menu),false);
	}
	
	public void ClickBack(View view){
		onClickKey(39,this.getString(R.string.eq_tv_back),false);
	}
	
	public void ClickVolUp(View view){
		onClickKey(34,this.getString(R.string.eq_tv_volup),false);
	}

	public void ClickVolDown(View view){
		onClickKey(35,this.getString(R.string.eq_tv_voldown),false);
	}
	
	public void ClickChanDown(View view){
		onClickKey(33,this.getString(R.string.eq_tv_chandown),false);
	}

	public void ClickChanUp(View view){
		onClickKey(32,this.getString(R.string.eq_tv_chanup),false);
	}
	
	/**
	 * is_learn is false for taps and true when coming from the long-press dialog.
	 */
	private void onClickKey(int key_id,String key_name,boolean is_learn){
		Key k=null;
		boolean has_learned=false;
		boolean find=false;
		if(eq==null){
			AlertToast.showAlert(this, this.getString(R.string.common_err));
			return;
		}
		// Stops at the first key whose id matches, so k holds that key for LearnKey; if none
		// matches, find stays false and k is not used.
		for(int i=0;i<eq.key_count;i++){
			k=eq.key[i];
			if(k.key_id==key_id){
				find=true;
				if(k.had_learned){
					has_learned=true;
				}
				else{
					has_learned=false;
				}
				break;
			}
		}
		
		// Learned plus tap sends the key with CLib.onClickCtrl; learned plus long press relearns;
		// present but unlearned learns either way; absent adds the key first.
		if(has_learned){
			if(!is_learn){
				CLib.onClickCtrl(this, eq_handle, key_id);
			}
			else{
				//已经学习过的，执行遥控的行为表示重新学习
				this.LearnKey(k);
			}
		}
		else{
			if(find){//有该键，但是没有学习过，执行遥控的行为表示学习
				this.LearnKey(k);
			}
			else{//该键没有被添加，先添加，添加成功后再学习
		       // add_key keeps the new key's id and name until CLib reports EE_EKEY_ADD_OK, when
		       // CallbackHandler passes it to LearnKey; a second add before that callback replaces
		       // it.
		       add_key = new Key();
		       add_key.key_id = key_id;
		       add_key.name = key_name;
		       CLib.EqAddKey(this, eq_handle, key_id, key_name);
			}
		}
	}
	
	/**
	 * Pending key from the last add request; it stays null until onClickKey creates one, so an
	 * EE_EKEY_ADD_OK arriving first reaches LearnKey's null branch.
	 */
	private Key add_key = null;
	public void LearnKey(Key k)
	{
		 // A null key shows the loading-data toast instead of opening the learn screen.
		 if (k == null)
		 {
			 AlertToast.showAlert(this, this.getString(R.string.common_load_data));
			return;
		 }
		 // Learning only proceeds when DevInfo.checkLoginType accepts the device handle; otherwise
		 // nothing further happens here.
		 if(DevInfo.checkLoginType(handle, this, getBaseContext())){
			// Example: is_custom_ir_eq of 1 keeps learn_mode 1, while the default 0 or any other
			// value sets it to 2.
			int learn_mode = 1;
			if (is_custom_ir_eq != 1)
				learn_mode = 2;
      
			Intent ret = new Intent();
			Bundle bundle = new Bundle();
			// EquipLearnActivity receives the key's name and id, both handles and the chosen mode
			// under these extra names.
			bundle.putString("key_name", k.name);
			bundle.putInt("key_id", k.key_id);
			bundle.putInt("eq_handle", eq_handle);
			bundle.putInt("handle", handle);
			bundle.putInt("learn_mode", learn_mode);
			ret.setClass(this, EquipLearnActivity.class);
			ret.putExtras(bundle);
			startActivity(ret);
		 }
	 }
	
	/**
	 * Guarded by the same login check as LearnKey; the dialog has one item, and picking it calls
	 * onClickKey with is_learn true.
	 */
	private void showLongClickDialog(final int key_id,final String key_name){
		if(DevInfo.checkLoginType(handle, this, getBaseContext())){
			String[] array={this.getString(R.string.eq_key_action_learn)};
			CustomDialog dialog = new CustomDialog(this).setTitle(key_name)
	                .setCancelable(true)
	                .setItems(array, new CustomDialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(CustomDialogInterface d, int which, CharSequence text) {
	                    	// Matches the chosen item by its localized text rather than by which,
	                    	// so the item label and this comparison must use the same string
	                    	// resource.
	                    	if(text.equals(EquipControlSTBActivity.this.getString(R.string.eq_key_action_learn))){
	                    		onClickKey(key_id,key_name,true);
	                        }
	                        d.dismiss();
	                    }
	                });
			 dialog.show();
		}
	}
	
	@Override
	protected void CallbackHandler(int msgType, int objHandle, int errNo) {
		super.CallbackHandler(msgType, objHandle, errNo);
		switch (msgType) {
		// A general equipment change reloads key state so button backgrounds follow newly learned
		// keys.
		case CLib.UE_INFO_MODIFY: {
			getEqData();
		}
			break;
		case CLib.EE_EKEY_ADD_OK: {// 红外插座添加键成功
            LearnKey(add_key);
        }
            break;
        case CLib.EE_EKEY_ADD_FAIL: {// 红外插座添加键失败
            AlertToast.showAlert(this, this.getString(R.string.eq_key_add_fail));
        }
            break;
        // Key modifications also reload through getEqData to repaint buttons.
        case CLib.EE_EKEY_MODIFY_OK: {
        	getEqData();
        }
            break;
        case CLib.EE_EKEY_DEL_FAIL: {
            AlertToast.showAlert(this, this.getString(R.string.eq_key_del_fail));
        }
            break;
		}
	}
	
	/**
	 * Finds the thirteen buttons and registers each with setSubViewOnClickListener;
	 * baseViewOnClickListerCallBack then maps their ids to the Click methods.
	 */
	@Override
	protected void initSubView() {
		//获取按钮实例
		btn_mute=(Button)findViewById(R.id.button_mute);
		btn_power=(Button)findViewById(R.id.button_power);
		btn_ok=(Button)findViewById(R.id.button_ok);
		btn_up=(Button)findViewById(R.id.button_up);
		btn_down=(Button)findViewById(R.id.button_down);
		btn_left=(Button)findViewById(R.id.button_left);
		btn_right=(Button)findViewById(R.id.button_right);
		btn_menu=(Button)findViewById(R.id.button_menu);
		btn_back=(Button)findViewById(R.id.button_back);
		btn_vup=(Button)findViewById(R.id.button_vup);
		btn_vdown=(Button)findViewById(R.id.button_vdown);
		btn_cdown=(Button)findViewById(R.id.button_cdown);
		btn_cup=(Button)findViewById(R.id.button_cup);
		
		setSubViewOnClickListener(btn_mute);
		setSubViewOnClickListener(btn_power);
		setSubViewOnClickListener(btn_ok);
		setSubViewOnClickListener(btn_up);
		setSubViewOnClickListener(btn_down);
		setSubViewOnClickListener(btn_left);
		setSubViewOnClickListener(btn_right);
		setSubViewOnClickListener(btn_menu);
		setSubViewOnClickListener(btn_back);
		setSubViewOnClickListener(btn_vup);
		setSubViewOnClickListener(btn_vdown);
		setSubViewOnClickListener(btn_cdown);
		setSubViewOnClickListener(btn_cup);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Null views and ids outside the list below are ignored.
		if(v==null){
			return;
		}
		
		int id=v.getId();
		if(id==R.id.button_mute){
			ClickMute(v);
		}
		else if(id==R.id.button_power){
			ClickPower(v);
		}
		else if(id==R.id.button_ok){
			ClickOk(v);
		}
		else if(id==R.id.button_up){
			ClickUp(v);
		}
		else if(id==R.id.button_down){
			ClickDown(v);
		}
		else if(id==R.id.button_left){
			ClickLeft(v);
		}
		else if(id==R.id.button_right){
			ClickRight(v);
		}
		else if(id==R.id.button_menu){
			ClickMenu(v);
		}
		else if(id==R.id.button_back){
			ClickBack(v);
		}
		else if(id==R.id.button_vup){
			ClickVolUp(v);
		}
		else if(id==R.id.button_vdown){
			ClickVolDown(v);
		}
		else if(id==R.id.button_cdown){
			ClickChanDown(v);
		}
		else if(id==R.id.button_cup){
			ClickChanUp(v);
		}
	}
}
