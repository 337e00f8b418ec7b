/*
 * Shows one piece of equipment's keys in a grid and lets the user press, add, rename, learn and
 * delete them through the CLib library. onCreate reads the user and equipment handles from the
 * intent and builds the grid, and onStart, UE_INFO_MODIFY and EE_EKEY_MODIFY_OK reload the keys
 * into mData, which KeysAdapter draws. A learned key sends a control command when tapped. An
 * unlearned key goes through KeyAction, which either opens the learn-method dialog or first asks
 * CLib to add the key and opens the dialog when EE_EKEY_ADD_OK arrives. The is_add flag tells that
 * callback whether the add came from the title button, which does not lead to learning.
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

/**
 * Suppressed because KeysAdapter inflates item layouts with a null root.
 */
@SuppressLint("InflateParams")
public class EquipControlWiFiCustomActivity extends BaseActivity {
	private GridView grid_keys;
	private KeysAdapter keys_adapter;
	/**
	 * Passed to DevInfo.checkLoginType before every editing action and forwarded to the learn
	 * screen; stays 0 when the intent has no extras.
	 */
	private int handle = 0;
	private int eq_handle = 0;
	private Bundle Extras;

	/**
	 * Replaced on each reload and null until the first lookup or whenever the lookup fails.
	 */
	private Equipment eq = null;
	/**
	 * Holds references to the same Key objects as eq.key, so the img values set during reload are
	 * what the adapter reads.
	 */
	private ArrayList<Key> mData = new ArrayList<Key>();

	/**
	 * Key whose add request is awaiting EE_EKEY_ADD_OK so it can then be learned.
	 */
	private Key add_key;
	private boolean is_add = false;
	/**
	 * Keeps the "no key" toast from repeating on every reload while the list stays empty; it is
	 * re-armed once keys exist.
	 */
	private boolean isFirstAlert = true;

	/**
	 * If eq already lists the key id, the learn dialog opens directly; otherwise the key is added
	 * and learning waits for the add callback.
	 */
	private void KeyAction(Key k_)
	{
		boolean leaned = false;
		for (int i = 0; i < eq.key_count; i++) {
			if (eq.key[i].key_id == k_.key_id) {
				leaned = true;
				break;
			}
		}
		if (leaned) {
			LearnKey(k_);
		} else {
			is_add = false;
			add_key = k_;
			CLib.EqAddKey(EquipControlWiFiCustomActivity.this, eq_handle, k_.key_id, k_.name);
		}

	}

	/**
	 * key_action 0 adds a key with new_key_id and 1 renames the key with that id; any other value
	 * makes OK do nothing.
	 */
	private void ShowDialogNewName(final int key_action, final int new_key_id, Key k_) {

		final EditText edit_rename = new EditText(this);
		edit_rename.setHint(getString(R.string.eq_key_add_hint));
		if (k_ != null && k_.name != null) {
			edit_rename.setText(k_.name);
			edit_rename.setSelection(k_.name.length());
		}

		// The name length is capped only when the library reports limits.
		if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
			edit_rename.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_key_name_len));
		}

		edit_rename.setFilters(new InputFilter[] { new EditTextEnterFilter(getApplicationContext(), edit_rename.getText()
				.toString()) });

		new CustomDialog(this).setTitle(getString(R.string.eq_key_add_title)).setIcon(android.R.drawable.ic_dialog_info)
				.setView(edit_rename).setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface cdi, int which, CharSequence str) {
						String s = edit_rename.getText().toString();

						// An empty name only shows a toast, and no request is sent.
						if (s == null || s.equals("")) {
							AlertToast.showAlert(EquipControlWiFiCustomActivity.this, getString(R.string.eq_key_add_title));
						} else {

							if (key_action == 0) {
								CLib.EqAddKey(EquipControlWiFiCustomActivity.this, eq_handle, new_key_id, s);
							} else if (key_action == 1) {
								CLib.EqModNameKey(EquipControlWiFiCustomActivity.this, eq_handle, new_key_id, s);
							}
						}
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	/**
	 * The list is cleared and the grid refreshed first, so a failed lookup leaves an empty grid
	 * rather than stale keys.
	 */
	private void getEqData() {
		if (mData != null) {
			mData.clear();
			keys_adapter.notifyDataSetChanged();
		}
		eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		if (eq == null) {
			AlertToast.showAlert(EquipControlWiFiCustomActivity.this, getString(R.string.eq_no_key));
		} else {
			setTitle(eq.name);

			if (eq.key_count == 0) {
				if (isFirstAlert) {
					AlertToast.showAlert(EquipControlWiFiCustomActivity.this, getString(R.string.eq_no_key));
					isFirstAlert = false;
				}
			} else {
				for (int i = 0; i < eq.key_count; i++) {
					Key key_ = eq.key[i];
					// The adapter later compares img with the learned drawable to pick the text
					// colour, so both must stay in step.
					if (key_.had_learned) {
						key_.img = R.drawable.broad_btn_square_learned_selector;
					} else {
						key_.img = R.drawable.broad_btn_square_selector;
					}
					mData.add(key_);
				}
				// The adapter is notified again once the keys have been added.
				keys_adapter.notifyDataSetChanged();
				isFirstAlert = true;
			}

		}
	}

	private void getViews() {
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (DevInfo.checkLoginType(handle, EquipControlWiFiCustomActivity.this, getBaseContext())) {
					if (eq != null) {
						// With max_key_of_eq at 20 and 20 keys, the add is refused with a toast;
						// without limits any count is allowed.
						if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null
								&& eq.key_count >= ConfigUtils.getCLibInfo().limit.max_key_of_eq) {
							AlertToast.showAlert(EquipControlWiFiCustomActivity.this, getString(R.string.eq_key_over_max));
						} else {
							addNewKey();
						}
					}

				}
			}
		});
		// The adapter is created here, and getEqData notifies it, so this must run before onStart
		// reloads.
		grid_keys.setScrollingCacheEnabled(true);
		keys_adapter = new KeysAdapter(this);
		grid_keys.setAdapter(keys_adapter);
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
		case CLib.UE_INFO_MODIFY:
			getEqData();
			break;
		case CLib.EE_EKEY_MODIFY_OK:
			getEqData();
			break;
		// Only an add started by KeyAction (is_add false) goes on to learning; a title-button add
		// stops here.
		case CLib.EE_EKEY_ADD_OK:
			if (!is_add) {
				LearnKey(add_key);
			}
			break;
		case CLib.EE_EKEY_ADD_FAIL:
			AlertToast.showAlert(this, getString(R.string.eq_key_add_fail));
			break;
		case CLib.EE_EKEY_DEL_FAIL:
			AlertToast.showAlert(this, getString(R.string.eq_key_del_fail));
			break;
		default:
			break;
		}
	}

	/**
	 * A null key shows a loading toast instead of the dialog.
	 */
	public void LearnKey(Key k) {
		if (k == null) {
			AlertToast.showAlert(EquipControlWiFiCustomActivity.this, getString(R.string.common_load_data));
		} else {
			if (DevInfo.checkLoginType(handle, EquipControlWiFiCustomActivity.this, getBaseContext())) {
				final Intent intent = new Intent();
				final Bundle bundle = new Bundle();
				bundle.putString("key_name", k.name);
				bundle.putInt("key_id", k.key_id);
				bundle.putInt("eq_handle", eq_handle);
				bundle.putInt("handle", handle);
				String[] items = new String[] { getString(R.string.eq_learn_method_host),
						getString(R.string.eq_learn_method_eq) };
				new CustomDialog(this).setTitle(getString(R.string.eq_learn_method_title)).setCancelable(true)
						.setItems(items, new CustomDialogInterface.OnClickListener() {
							@Override
							public void onClick(CustomDialogInterface cdi, int which, CharSequence str) {
								// The choice is matched by its label text, and learn_mode is 2 for
								// the host option and 3 for the equipment option.
								if (str.equals(getString(R.string.eq_learn_method_host))) {
									bundle.putInt("learn_mode", 2);
									intent.setClass(EquipControlWiFiCustomActivity.this, EquipLearnActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);
								} else if (str.equals(getString(R.string.eq_learn_method_eq))) {
									bundle.putInt("learn_mode", 3);
									intent.setClass(EquipControlWiFiCustomActivity.this, EquipLearnActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);
								}
								cdi.dismiss();
							}
						}).show();
			}
		}
	}

	/**
	 * The new id is one above the value Key.getMaxKeyid returns for eq, so with a maximum of 7 the
	 * key gets 8; the blank Key leaves the field empty unless its name is non-null.
	 */
	protected void addNewKey() {
		is_add = true;
		ShowDialogNewName(0, Key.getMaxKeyid(eq) + 1, new Key());
	}

	@Override
	protected void initSubView() {
		// getViews uses grid_keys, so this lookup must happen before it.
		grid_keys = (GridView) findViewById(R.id.GridView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_grid);
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
		}
		getViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here refreshes the learned state each time the screen returns, for example
		// from EquipLearnActivity.
		getEqData();
	}

	// ==========================adapter============================
	private class KeysAdapter extends BaseAdapter {

		private final Context mContext;
		private final LayoutInflater mInflater;

		private KeysAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Reports zero when mData is null, so the grid draws nothing.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position serves as the item id.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled views reuse the ViewHolder in their tag and skip the inflate and
			// findViewById work.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridstyle_custom_key, null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Key key = mData.get(position);
			holder.bar.setBackgroundResource(key.img);
			holder.txt.setText(key.name);
			if (key.img == R.drawable.broad_btn_square_learned_selector) {
				holder.txt.setTextColor(getResources().getColor(R.color.main_color));
			} else {
				holder.txt.setTextColor(getResources().getColor(R.color.background));
			}

			// Listeners are set on every bind because a recycled view may belong to another key
			// and must capture the current one.
			addClickListener(holder, position, key);
			addLongClickListener(holder, position, key);
			return convertView;
		}

		private void addClickListener(ViewHolder holder, final int position, final Key key) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A learned key sends the control command, while an unlearned one goes through
					// the add-or-learn path.
					if (key.had_learned) {
						CLib.onClickCtrl(EquipControlWiFiCustomActivity.this, eq_handle, key.key_id);
					} else {
						KeyAction(key);
					}

				}
			});
		}

		private void addLongClickListener(ViewHolder holder, final int position, final Key key) {
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Without a passing login check the menu is not shown, but the press is still
					// consumed.
					if (DevInfo.checkLoginType(handle, EquipControlWiFiCustomActivity.this, getBaseContext())) {
						String[] items = new String[] { getString(R.string.eq_key_action_rename),
								getString(R.string.eq_key_action_learn), getString(R.string.eq_key_action_del) };
						new CustomDialog(EquipControlWiFiCustomActivity.this).setTitle(key.name).setCancelable(true)
								.setItems(items, new CustomDialogInterface.OnClickListener() {
									@Override
									public void onClick(CustomDialogInterface cdi, int which, CharSequence str) {
										if (str.equals(getString(R.string.eq_key_action_rename))) {
											ShowDialogNewName(1, key.key_id, key);
										} else if (str.equals(getString(R.string.eq_key_action_learn))) {
											// Relearning a learned key opens the dialog directly,
											// and an unlearned key may first need adding.
											if (key.had_learned) {
												LearnKey(key);
											} else {
												KeyAction(key);
											}
										} else if (str.equals(getString(R.string.eq_key_action_del))) {
											CLib.EqDelKey(EquipControlWiFiCustomActivity.this, eq_handle, key.key_id);
										}
										cdi.dismiss();
									}
								}).show();
					}
					// Returning true consumes the long press.
					return true;
				}
			});
		}
	}

	/**
	 * Caches the key background and label found in each inflated item layout.
	 */
	public class ViewHolder {
		View bar;
		TextView txt;

		public void initViewHolder(View convertView) {
			// A null view leaves both fields null.
			if (convertView != null) {
				bar = convertView.findViewById(R.id.rel_key);
				txt = (TextView) convertView.findViewById(R.id.txt);
			}
		}
	}

}
