/*
 * Lists an IR device's custom keys in a grid and lets the user send, add, rename, learn and delete
 * them through CLib calls. getEqData rebuilds the adapter's list from the device that eq_handle
 * points to, and CallbackHandler reruns it after modify events. Tapping a learned key sends it.
 * Tapping an unlearned key either opens the learn screen or first registers the key, then learns
 * it when EE_EKEY_ADD_OK arrives. add_key and is_add carry that pending add across the
 * asynchronous callback. A long press offers rename, learn and delete after a login check.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class EquipControlIRCustomActivity extends BaseActivity {
	/**
	 * Caches one grid cell's button and label so a recycled cell skips repeated findViewById
	 * calls.
	 */
	public class ViewHolder{
		private View bar;
		private TextView txt;
		public void initViewHolder(View v){
			if(v != null){
				this.bar = v.findViewById(R.id.rel_key);
				this.txt = (TextView) v.findViewById(R.id.txt);
			}
		}
	}
	
	/**
	 * Presents mData to the grid. Every bind re-attaches the click handlers so they act on the key
	 * now shown in a reused cell.
	 */
	private class KeysAdapter extends BaseAdapter{
		private final LayoutInflater mInflater;
		private final Context mContext;
		private KeysAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return (mData == null ? 0: mData.size());
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private void addClickListener(ViewHolder holder, final int position, final Key key){
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A learned key sends its own key_id as the control code.
					if (key.had_learned) {
						CLib.onClickCtrl(EquipControlIRCustomActivity.this, eq_handle, key.key_id);
					} else {
						KeyAction(key);
					}
				}
			});
		}
		
		private void addLongClickListener(ViewHolder holder, final int position, final Key key){
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The menu opens only when checkLoginType passes.
					if(DevInfo.checkLoginType(handle, EquipControlIRCustomActivity.this, getBaseContext())){
						final String rename = getString(R.string.eq_key_action_rename);
						final String learn = getString(R.string.eq_key_action_learn);
						final String del = getString(R.string.eq_key_action_del);
						String[] actions = new String[] { rename, learn, del };
						new CustomDialog(EquipControlIRCustomActivity.this).setTitle(key.name).setCancelable(true).setItems(actions, new CustomDialogInterface.OnClickListener() {
							@Override
							public void onClick(CustomDialogInterface dialog,int which, CharSequence text) {
								// The chosen action is matched by its label text, so the three
								// label strings must differ.
								if (text.equals(rename)) {
									ShowDialogNewName(1, key.key_id, key);
								} else if (text.equals(learn)) {
									// Learning an unlearned key goes through KeyAction, which may
									// first register the key with the device.
									if (key.had_learned) {
										LearnKey(key);
									} else {
										KeyAction(key);
									}
								} else if (text.equals(del)) {
									CLib.EqDelKey(EquipControlIRCustomActivity.this, eq_handle, key.key_id);
								}
								dialog.dismiss();
							}
						}).show();
					}
					// Returning true consumes the long press so the normal click does not fire.
					return true;
				}
			});
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;  
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridstyle_custom_key, null);  
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			} else {  
				holder = (ViewHolder) convertView.getTag();  
			}
			
			Key key = mData.get(position);
			holder.bar.setBackgroundResource(key.img);
			holder.txt.setText(key.name);
			
			// The text colour follows the img chosen in getEqData: main_color for learned keys,
			// the background colour otherwise.
			if (key.img == R.drawable.broad_btn_square_learned_selector) {
				holder.txt.setTextColor(getResources().getColor(R.color.main_color));
			} else {
				holder.txt.setTextColor(getResources().getColor(R.color.background));
			}
			
			addClickListener(holder, position, key);
			addLongClickListener(holder, position, key);
		    return convertView;
		}
	}
	/**
	 * Backing list for the grid. getEqData refills it with the same Key objects held in eq.key.
	 */
	private ArrayList<Key> mData = new ArrayList<Key>();
    private KeysAdapter keys_adapter;
	private Bundle Extras;
	private int handle = 0;
	private int eq_handle = 0;
	/**
	 * Passed on as learn_mode: a value of 1 selects mode 1, and anything else selects 2.
	 */
	private int is_custom_ir_eq = 0;
	private Equipment eq = null;
	/**
	 * The key waiting for EE_EKEY_ADD_OK. is_add is false when KeyAction started the add, so
	 * learning follows. It is true for the title add button, so nothing follows.
	 */
	private Key add_key;
	private boolean is_add = false;

	private void KeyAction(Key key) {
		boolean had_learned = false;
		// A key counts as registered if its id appears in the device's key table, whatever its
		// had_learned flag says.
		for (int i = 0; i < eq.key_count; i++) {
			Key k = eq.key[i];
			if (k.key_id == key.key_id) {
				had_learned = true;
				break;
			}
		}
		if (had_learned) {
			LearnKey(key);
		} else {
			is_add = false;
			add_key = key;
			CLib.EqAddKey(this, eq_handle, key.key_id, key.name);
		}
	}

	public void LearnKey(Key key) {
		if (key == null) {
			AlertToast.showAlert(this, getString(R.string.common_load_data));
		} else {
			if(DevInfo.checkLoginType(handle, this, getBaseContext())){
				// The mode is 1 for custom IR equipment and 2 otherwise. It goes to
				// EquipLearnActivity with the key, both handles and the name.
				int mode = 2;
				if (is_custom_ir_eq == 1) {
					mode = 1;
				}
				Intent intent = new Intent();
				Bundle bd = new Bundle();
		
				bd.putString("key_name", key.name);
				bd.putInt("key_id", key.key_id);
				bd.putInt("eq_handle", eq_handle);
				bd.putInt("handle", handle);
				bd.putInt("learn_mode", mode);
				intent.setClass(EquipControlIRCustomActivity.this, EquipLearnActivity.class);
				intent.putExtras(bd);
				startActivity(intent);
			}
		}
	}

	/**
	 * @param key_action
	 *            0 添加 1 重命名
	 * @param key_id
	 *            按键 id
	 * @param key
	 *            提供初始名称的按键
	 */
	private void ShowDialogNewName(final int key_action, final int key_id, final Key key) {
		final EditText edit_rename = new EditText(this);
		edit_rename.setHint(getString(R.string.eq_key_add_hint));
		if (key != null && key.name != null) {
			edit_rename.setText(key.name);
			edit_rename.setSelection(key.name.length());
		}
		// The length watcher is attached only when library limits are available.
		if (null != ConfigUtils.getCLibInfo() && null != ConfigUtils.getCLibInfo().limit) {
			edit_rename.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_key_name_len));
		}
		edit_rename.setFilters(new InputFilter[] { new EditTextEnterFilter(getApplicationContext(), edit_rename.getText().toString()) });
		new CustomDialog(EquipControlIRCustomActivity.this).setTitle(this.getString(R.string.eq_key_add_title)).setIcon(android.R.drawable.ic_dialog_info)
				.setView(edit_rename).setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int whichButton, CharSequence origin_text) {
						String new_name = edit_rename.getText().toString();
						// An empty name shows the title string as a prompt and sends nothing to
						// the device.
						if (new_name != null && !new_name.equals("")) {
							if (key_action == 0) {
								CLib.EqAddKey(EquipControlIRCustomActivity.this, eq_handle, key_id, new_name);
							} else if (key_action == 1) {
								CLib.EqModNameKey(EquipControlIRCustomActivity.this, eq_handle, key_id, new_name);
							}
						} else {
							AlertToast.showAlert(EquipControlIRCustomActivity.this, getString(R.string.eq_key_add_title));
						}
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
		case CLib.EE_EKEY_ADD_FAIL: {
			AlertToast.showAlert(this, getString(R.string.eq_key_add_fail));
			break;
		}
		case CLib.EE_EKEY_ADD_OK: {
			// Additions from the title button stop here; only additions started by KeyAction go on
			// to learning.
			if (!is_add) {
				LearnKey(add_key);
			}
			break;
		}

		case CLib.EE_EKEY_DEL_FAIL: {
			AlertToast.showAlert(this, getString(R.string.eq_key_del_fail));
			break;
		}

		// Both a device info change and a key modification rebuild the grid from the device.
		case CLib.UE_INFO_MODIFY:
		case CLib.EE_EKEY_MODIFY_OK: {
			getEqData();
			break;
		}
		}
	}
	
	private boolean isFirstAlert=true;
	private void getEqData() {

		// The list is cleared before the lookup, so the grid goes blank if the lookup fails.
		// keys_adapter must already exist, which getViews in onCreate ensures.
		if(mData != null){
			mData.clear();
			keys_adapter.notifyDataSetChanged();
		}
		eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		if (eq == null) {
			AlertToast.showAlert(this, getString(R.string.eq_no_key));
		} else {
			this.setTitle(eq.name);
			// isFirstAlert shows the no-keys toast once per stretch without keys and is re-armed
			// once keys load.
			if (eq.key_count == 0) {
			    if(isFirstAlert){
	                AlertToast.showAlert(this, getString(R.string.eq_no_key));
	                isFirstAlert = false;
			    }
			} else {
				for (int i = 0; i < eq.key_count; i++) {
					Key key = eq.key[i];
					if (key.had_learned) {
						// The img set here drives both the background and the text colour in
						// getView.
						key.img = R.drawable.broad_btn_square_learned_selector;
					} else {
						key.img = R.drawable.broad_btn_square_selector;
					}
					mData.add(key);
				}
		
				keys_adapter.notifyDataSetChanged();
	            isFirstAlert=true;
			}
		}
	}

	private void getViews() {
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DevInfo.checkLoginType(handle, EquipControlIRCustomActivity.this, getBaseContext()) && eq != null) {
					// Adding is refused once key_count reaches max_key_of_eq. Without library
					// limits there is no cap.
					if (null != ConfigUtils.getCLibInfo() && null != ConfigUtils.getCLibInfo().limit && eq.key_count >= ConfigUtils.getCLibInfo().limit.max_key_of_eq) {
						AlertToast.showAlert(EquipControlIRCustomActivity.this, getString(R.string.eq_key_over_max));
					} else {
						addNewKey();
					}
				}
			}

		});

		// grid_keys must already be set by initSubView.
		grid_keys.setScrollingCacheEnabled(true);
		keys_adapter = new KeysAdapter(this);
		grid_keys.setAdapter(keys_adapter);

	}

	protected void addNewKey() {
		is_add = true;
		// The new id is one above the highest existing id, so a highest id of 12 gives 13. is_add
		// set to true stops learning after the add succeeds.
		ShowDialogNewName(0, Key.getMaxKeyid(eq) + 1, new Key());
	}
	
	private GridView grid_keys;
	@Override
	protected void initSubView() {
		grid_keys = (GridView) this.findViewById(R.id.GridView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_grid);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
			is_custom_ir_eq = Extras.getInt("is_custom_ir_eq", 0);
		}
		getViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		getEqData();
	}
}
