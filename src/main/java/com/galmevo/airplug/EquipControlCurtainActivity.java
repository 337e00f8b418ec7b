/*
 * Drives a three-button curtain remote (open, close and stop, as key ids 1, 2 and 3) for one piece
 * of equipment. Short presses reach onClickKey through baseViewOnClickListerCallBack, and long
 * presses go through showLongClickDialog. getEqData reloads the equipment on each onStart and on
 * info or key-modify callbacks, then sets the title and marks learned buttons. onClickKey sends
 * the command, starts learning through LearnKey, or requests a new key. A requested key is kept in
 * add_key until the add-success callback starts learning it.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class EquipControlCurtainActivity extends BaseActivity {

	/**
	 * handle is passed to the login-type checks and to EquipLearnActivity, and eq_handle
	 * identifies the equipment for lookups, commands and learning.
	 */
	private int handle = 0, eq_handle = 0;
	private Bundle Extras;
	private Equipment eq=null;
	/**
	 * Key requested through CLib.EqAddKey. It is kept until the add-success callback passes it to
	 * LearnKey.
	 */
	private Key add_key;

	private ImageView  img_bg, img_bg_left, img_bg_right;
	private View       view_open, view_stop, view_close;
	private TextView   txt_open, txt_stop, txt_close; 
	
	private void getEqData() {
		// Null when eq_handle resolves to no equipment, and onClickKey then answers every press
		// with the loading toast.
		eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);

		if(eq == null) {
			AlertToast.showAlert(this, getString(R.string.common_err));
		} else {
			setTitle(eq.name);
			Key key;
			for(int i=0; i<eq.key_count; i++) {
				key = eq.key[i];
				// Only learned keys change style, and key ids other than 1 to 3 are ignored.
				if(key.key_id==1 && key.had_learned) {
					view_open.setBackgroundResource(R.drawable.broad_btn_circle_learned_selector);
					txt_open.setTextColor(getResources().getColor(R.color.main_color));
				} else if(key.key_id==3 && key.had_learned) {
					view_stop.setBackgroundResource(R.drawable.broad_btn_circle_learned_selector);
					txt_stop.setTextColor(getResources().getColor(R.color.main_color));
				} else if(key.key_id==2 && key.had_learned) {
					view_close.setBackgroundResource(R.drawable.broad_btn_circle_learned_selector);
					txt_close.setTextColor(getResources().getColor(R.color.main_color));
				}
			}
		}
	}

	private void initViews() {
		img_bg.setImageResource(R.drawable.eq_curtain_bg);
		img_bg_left.setVisibility(View.GONE);
		img_bg_right.setVisibility(View.GONE);
		// Each long press opens the learn dialog with its button's key id and label.
		view_open.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(1, getString(R.string.eq_curtain_btn_open));
				return true;
			}
		});
		
		view_stop.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(3, getString(R.string.eq_curtain_btn_stop));
				return true;
			}
		});
		
		view_close.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showLongClickDialog(2, getString(R.string.eq_curtain_btn_close));
				return true;
			}
		});
	}
	
	/**
	 * Learned key on a short press: send the command. Learned key on a long press: relearn it. Key
	 * present but not learned: learn it. Key absent: ask the device to add it first. Learning then
	 * starts from CallbackHandler (case 620) with add_key. If getEqData has not found the
	 * equipment, only the loading toast is shown.
	 */
	private void onClickKey(int key_id, String key_name, boolean is_long_click) {
		if(eq == null) {
			AlertToast.showAlert(this, getString(R.string.common_load_data));
			return;
		}
		Key key = null;
		boolean had_learned = false;
		boolean key_is_exist = false;
		// When no key matches, key is left as the last one checked but goes unused, because
		// key_is_exist stays false and the add path runs. With a key_count of 0 the add path runs
		// at once.
		for(int i=0; i<eq.key_count; i++) {
			key = eq.key[i];
			if(key.key_id == key_id) {
				key_is_exist = true;
				had_learned = key.had_learned;
				break;
			}
		}
		if(had_learned) {
			if(is_long_click) {
				LearnKey(key);
			} else {
				CLib.onClickCtrl(this, eq_handle, key_id);
			}
		} else {
			if(key_is_exist) {
				LearnKey(key);
			} else {
				add_key = new Key();
				add_key.key_id = key_id;
				add_key.name = key_name;
				CLib.EqAddKey(this, eq_handle, key_id, key_name);
			}
		}
	}

	private void showLongClickDialog(final int key_id, final String key_name) {
		
		// The learn option is offered only when the login-type check passes.
		if(DevInfo.checkLoginType(handle, this, getBaseContext())) {
			String[] items = new String[1];
			items[0] = getString(R.string.eq_key_action_learn);
			new CustomDialog(this).setTitle(key_name).setCancelable(true).setItems(items, new CustomDialogInterface.OnClickListener() {
				@Override
				public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {

					// The choice is matched by its label text, and the dialog closes in either
					// case.
					if (text.equals(getString(R.string.eq_key_action_learn))) {
						onClickKey(key_id, key_name, true);
					}
					dialog.dismiss();
				}
			}).show();
		}
	}

	@Override
	protected void CallbackHandler(int type, int objHandle, int errNo){
		super.CallbackHandler(type, objHandle, errNo);
		switch(type){
		case CLib.UE_INFO_MODIFY:
			getEqData();
			break;
		// The add succeeded, so the key kept in add_key moves straight into learning.
		case CLib.EE_EKEY_ADD_OK:
			LearnKey(add_key);
			break;
		case CLib.EE_EKEY_ADD_FAIL:
			AlertToast.showAlert(this, getString(R.string.eq_key_add_fail));
			break;
		case CLib.EE_EKEY_MODIFY_OK:
			getEqData();
			break;
		case CLib.EE_EKEY_DEL_FAIL:
			AlertToast.showAlert(this, getString(R.string.eq_key_del_fail));
			break;
		default:
			break;
		}
	}

	public void ClickClose(View v) {
		onClickKey(2, getString(R.string.eq_curtain_btn_close), false);
	}
	
	public void ClickOpen(View v) {
		onClickKey(1, getString(R.string.eq_curtain_btn_open), false);
	}

	public void ClickStop(View v) {
		onClickKey(3, getString(R.string.eq_curtain_btn_stop), false);
	}
	
	public void LearnKey(Key key) {

		// Learning needs a passing login check. A null key, such as add_key before any add, shows
		// the loading toast.
		if(DevInfo.checkLoginType(handle, this, getBaseContext())) {
			if(key==null) {
				AlertToast.showAlert(this, getString(R.string.common_load_data));
			} else {
				final Intent intent = new Intent();
				final Bundle bundle = new Bundle();
				bundle.putString("key_name", key.name);
				bundle.putInt("key_id", key.key_id);
				bundle.putInt("eq_handle", eq_handle);
				bundle.putInt("handle", handle);
				String[] items = new String[2];
				items[0] = getString(R.string.eq_learn_method_host);
				items[1] = getString(R.string.eq_learn_method_eq);
				new CustomDialog(this).setTitle(getString(R.string.eq_learn_method_title)).setCancelable(true).setItems(items, new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {

						// Learning through the host sends learn_mode 2 and learning through the
						// equipment sends 3. Both use the same bundle of key name, key id and
						// handles.
						if (text.equals(getString(R.string.eq_learn_method_host))) {
							bundle.putInt("learn_mode", 2);
							intent.setClass(EquipControlCurtainActivity.this, EquipLearnActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (text.equals(getString(R.string.eq_learn_method_eq))) {
							bundle.putInt("learn_mode", 3);
							intent.setClass(EquipControlCurtainActivity.this, EquipLearnActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						dialog.dismiss();
					}
				}).show();
			}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Routes short presses from the views registered in initSubView to their key id.
		if(v != null) {
			switch (v.getId()) {
			case R.id.RelativeLayout_curtain_open:
				ClickOpen(v);
				break;

			case R.id.RelativeLayout_curtain_close:
				ClickClose(v);
				break;

			case R.id.RelativeLayout_curtain_stop:
				ClickStop(v);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void initSubView() {
		img_bg = (ImageView) findViewById(R.id.imageView_curtain_bg);
		img_bg_left = (ImageView) findViewById(R.id.imageView_curtain_left);
		img_bg_right = (ImageView) findViewById(R.id.imageView_curtain_right);
		view_open  = findViewById(R.id.RelativeLayout_curtain_open);
		view_stop  = findViewById(R.id.RelativeLayout_curtain_stop);
		view_close = findViewById(R.id.RelativeLayout_curtain_close);
		txt_open  = (TextView) findViewById(R.id.text_curtain_open);
		txt_stop  = (TextView) findViewById(R.id.text_curtain_stop);
		txt_close = (TextView) findViewById(R.id.text_curtain_close);
		// Registers the views whose short presses arrive in baseViewOnClickListerCallBack.
		setSubViewOnClickListener(view_open);
		setSubViewOnClickListener(view_close);
		setSubViewOnClickListener(view_stop);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_control_curtain_rf);
		Extras = getIntent().getExtras();

		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
		}
		// initViews uses the views bound by initSubView, so those fields must already be set at
		// this point.
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every start rereads the learned state after the user returns from
		// EquipLearnActivity.
		getEqData();
	}
}
