/*
 * Shows an equipment's keys as a grid of buttons and adds, learns or sends them through CLib.
 * getEqData rereads the equipment by eq_handle and refills mData, which KeysAdapter renders. It
 * runs in onStart and on the UE_INFO_MODIFY and EE_EKEY_MODIFY_OK callbacks. A tap on a learned
 * key sends it with CLib.onClickCtrl. A tap on an unlearned key goes to KeyAction, which opens
 * EquipLearnActivity for a key the equipment already holds, or first asks CLib to add it. Adding
 * finishes in a callback: add_key and is_add are set before the request, and EE_EKEY_ADD_OK reads
 * them to decide whether to start learning.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class EquipControlSceneControllerActivity extends BaseActivity {

	/**
	 * Both handles stay 0 when the intent has no extras; eq_handle names the equipment in every
	 * CLib call, and handle goes to the login checks and the learn screen.
	 */
	private int handle=0;
	private int eq_handle=0;
	private GridView grid_keys;
	private Bundle Extras;
	/**
	 * Holds the Key objects taken from eq.key itself; getEqData writes each one's img before
	 * adding it here.
	 */
	private ArrayList<Key> mData = new ArrayList<Key>();
	private Equipment eq=null;
	/**
	 * The key whose add request is pending; EE_EKEY_ADD_OK passes it to LearnKey unless is_add is
	 * true.
	 */
	private Key add_key;
	/**
	 * True while the pending add came from addNewKey, so the add-ok callback does not open
	 * learning; KeyAction sets it false.
	 */
	private boolean is_add=false;
	/**
	 * Limits the no-key toast to the first empty reload; a non-empty reload sets it back to true.
	 */
	private boolean isFirstAlert = true;
	private KeysAdapter keys_adapter;
	
	/**
	 * Searches the first eq.key_count entries of eq.key for a matching key_id, so it relies on
	 * getEqData having loaded eq. A found key goes straight to learning. Otherwise an add is
	 * requested with the same id and name, and learning starts later in CallbackHandler on
	 * EE_EKEY_ADD_OK.
	 */
	private void KeyAction(Key key){
		boolean is_found=false;
		for(int i=0; i<eq.key_count; i++){
			if(eq.key[i].key_id==key.key_id){
				is_found=true;
				break;
			}
		}
		if(is_found){
			LearnKey(key);
		}else{
			is_add=false;
			add_key = key;
			CLib.EqAddKey(this, eq_handle, key.key_id, key.name);
		}
	}
	
	/**
	 * key_action 0 adds a key under key_id and 1 renames an existing one using key.key_id.
	 */
	private void ShowDialogNewName(final int key_action, 
			final int key_id, final Key key){
		final EditText edit_rename = new EditText(this);
		edit_rename.setHint(getString(R.string.eq_key_add_hint));
		if(key != null && key.name!=null) {
			edit_rename.setText(key.name); 
			edit_rename.setSelection(key.name.length());
		}
		// The name length is capped by an EditTextWatcher only when CLib info and its limit are
		// present; otherwise input is unbounded.
		if(ConfigUtils.getCLibInfo()!=null && ConfigUtils.getCLibInfo().limit!=null) {
			edit_rename.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_key_name_len));
		}
		new CustomDialog(this)
		.setTitle(getString(R.string.eq_key_add_title))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(edit_rename)
		.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence seq) {
				String new_key_name= edit_rename.getText().toString();
				// An empty name sends nothing to CLib and only shows a toast.
				if(new_key_name!=null && !new_key_name.equals("")) {
					if(key_action==0){
						CLib.EqAddKey(EquipControlSceneControllerActivity.this, eq_handle, key_id, new_key_name);
					}else if(key_action==1){
						CLib.EqModNameKey(EquipControlSceneControllerActivity.this, eq_handle, key.key_id, new_key_name);
					}
				} else {
					AlertToast.showAlert(EquipControlSceneControllerActivity.this, getString(R.string.eq_key_add_title));
				}
			}
		})
		.setNegativeButton(getString(R.string.common_cancle), null)
		.show();
	}

	/**
	 * Clears mData and notifies the adapter before the lookup, so old rows disappear even when the
	 * equipment cannot be found. Example: two keys, the second learned, gives two rows; the second
	 * gets the learned drawable, and getView colors its text main_color.
	 */
	private void getEqData() {
		if (mData != null) mData.clear();
		keys_adapter.notifyDataSetChanged();
		eq = ((Equipment) CLib.ObjLookupByHandle(eq_handle));
		if(eq == null) {
			AlertToast.showAlert(this, getString(R.string.eq_no_key));
		}else{
			setTitle(eq.name);
			if(eq.key_count==0) {
				if(isFirstAlert) {
					AlertToast.showAlert(this, getString(R.string.eq_no_key));
					isFirstAlert = false;
				}
			} else {
				for(int i = 0; i < eq.key_count; i++) {
					Key k = eq.key[i];
					if(k.had_learned) {
						k.img = R.drawable.broad_btn_square_learned_selector;
					} else {
						k.img = R.drawable.broad_btn_square_selector;
					}
					mData.add(k);
				}
				// The adapter is notified again once the keys have been added.
				keys_adapter.notifyDataSetChanged();
				isFirstAlert = true;
			}
		}
	}

	private void getViews() {
		grid_keys.setScrollingCacheEnabled(true);
		keys_adapter = new KeysAdapter(this);
		grid_keys.setAdapter(keys_adapter);
	}
	
	@Override
	protected void CallbackHandler(int op, int objHandle, int errNo) {
		super.CallbackHandler(op, objHandle, errNo);
		switch(op) {
		case CLib.UE_INFO_MODIFY:
			getEqData();
			break;	
		// Only adds started from KeyAction continue to learning here; an add from addNewKey stops
		// at this point.
		case CLib.EE_EKEY_ADD_OK:
			if(!is_add) {
				LearnKey(add_key);
			}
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
	
	/**
	 * Opens EquipLearnActivity with the key's name and id, both handles and learn_mode 2, but only
	 * when DevInfo.checkLoginType passes; a null key gives a loading toast instead.
	 */
	public void LearnKey(Key key){
		if(key!=null){
			if(DevInfo.checkLoginType(handle, EquipControlSceneControllerActivity.this, getBaseContext())){
				Intent it_learn=new Intent();
				Bundle b=new Bundle();
				b.putString("key_name", key.name);
				b.putInt("key_id",key.key_id);
				b.putInt("eq_handle",eq_handle);
				b.putInt("handle", handle);
				b.putInt("learn_mode", 2);
				it_learn.setClass(EquipControlSceneControllerActivity.this, EquipLearnActivity.class);
				it_learn.putExtras(b);
				startActivity(it_learn);
			}
		}else{
			AlertToast.showAlert(this, getString(R.string.common_load_data));
		}
	}
	
	/**
	 * The new id is one past the highest existing id, e.g. highest 5 gives 6. The blank Key leaves
	 * the dialog without a default name.
	 */
	protected void addNewKey(){
		is_add=true;
		int key_id=Key.getMaxKeyid(eq)+1;
		Key key= new Key();
		ShowDialogNewName(0,key_id,key);
	}
	
	/**
	 * Caches the key cell and its label so a recycled grid cell needs no further findViewById.
	 */
	public class ViewHolder {
		private View bar;
		private TextView txt;

		public void initViewHolder(View view) {
			if (view != null) {
				bar = view.findViewById(R.id.rel_key);
				txt = (TextView) view.findViewById(R.id.txt);
			}
		}
	}
	
	private class KeysAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;
		
		private KeysAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		
		/**
		 * Listeners are set again on every getView call, so a recycled cell acts on the key it
		 * currently shows rather than on the one it was built for.
		 */
		private void addClickListener(final ViewHolder holder, final int position, final Key key){
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(DevInfo.checkLoginType(handle, EquipControlSceneControllerActivity.this, getBaseContext())){
						if(key.had_learned) {
							CLib.onClickCtrl(EquipControlSceneControllerActivity.this, eq_handle, key.key_id);
						} else {
							KeyAction(key);
						}
					}
				}
			});
		}
		
		private void addLongClickListener(final ViewHolder holder, final int position, final Key key){
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {	
				@Override
				public boolean onLongClick(View view) {
					if(DevInfo.checkLoginType(handle, EquipControlSceneControllerActivity.this, getBaseContext())){
						// The chosen entry is matched by its label text against string resources,
						// not by index.
						final String[] items = {getString(R.string.eq_key_action_learn)};
						new CustomDialog(EquipControlSceneControllerActivity.this)
						.setTitle(key.name)
						.setCancelable(true)
						.setItems(items, new CustomDialogInterface.OnClickListener() {
							@Override
							public void onClick(CustomDialogInterface dialog, int which,
									CharSequence seq) {
								if(seq.equals(getString(R.string.eq_key_action_rename))) {
									ShowDialogNewName(1,key.key_id,key);
								} else if(seq.equals(getString(R.string.eq_key_action_learn))) {
									// A learned key is learned again directly; an unlearned one
									// goes through KeyAction, which may add it first.
									if(key.had_learned) {
										LearnKey(key);
									} else {
										KeyAction(key);
									}		
								} else if(seq.equals(getString(R.string.eq_key_action_del))) {
									CLib.EqDelKey(EquipControlSceneControllerActivity.this, eq_handle, key.key_id);
								} 
								dialog.dismiss();
							}
						})
						.show();
					}
					// Returning true consumes the long click, so the view does not also
					// handle it as a normal click.
					return true;
				}
			});
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.gridstyle_custom_key, null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// key.img, set in getEqData, picks both the cell background and the text color.
			final Key key = (Key) mData.get(position);
			holder.bar.setBackgroundResource(key.img);
			holder.txt.setText(key.name);
			if(key.img == R.drawable.broad_btn_square_learned_selector) {
				holder.txt.setTextColor(getResources().getColor(R.color.main_color));
			} else {
				holder.txt.setTextColor(getResources().getColor(R.color.background));
			}

			addClickListener(holder, position, key);
			addLongClickListener(holder, position, key);
			
			return convertView;
		}
		
	}

	@Override
	protected void initSubView() {
		grid_keys = (GridView)findViewById(R.id.GridView);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_grid);
		// With no extras, handle and eq_handle keep their default of 0.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
		}
		getViews();
	}

	/**
	 * Reloads on each start, so the grid shows changes made while another screen was in front.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		getEqData();
	}
	
}
