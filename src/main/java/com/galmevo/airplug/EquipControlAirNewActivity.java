/*
 * Android screen that drives one air-conditioner equipment through CLib, using a fixed close
 * button and a list of mode/temperature keys. onCreate reads the handle, eq_handle and
 * is_custom_ir_eq extras, builds the views and seeds two placeholder keys (ids 32 and 33).
 * onStart, and the CLib modify callbacks, rebuild the list from CLib.ObjLookupByHandle, putting
 * real keys in place of the placeholders. Tapping a learned key sends it with CLib.onClickCtrl. A
 * key that is unknown to the equipment is first created with EqAddKey, and the EE_EKEY_ADD_OK
 * callback then opens EquipLearnActivity for the stored add_key.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Key;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class EquipControlAirNewActivity extends BaseActivity {
	/**
	 * Key names passed to EqAddKey: key 32 gets EQ_AIR_KEY_NAME_HEAT, key 34 gets
	 * EQ_AIR_KEY_NAME_OFF, and key 33 and every key added from the title button get this default.
	 */
	private final String EQ_AIR_KEY_NAME_DEFAULT = "M1T24";
	private final String EQ_AIR_KEY_NAME_HEAT = "M2T28";
	private final String EQ_AIR_KEY_NAME_OFF = "关机";

	private Bundle Extras;
	/**
	 * handle is passed to DevInfo.checkLoginType before each action and forwarded to the learn
	 * screen; eq_handle names the equipment in every CLib call.
	 */
	private int handle = 0;
	private int eq_handle = 0;
	/**
	 * When this equals 1, LearnKey sends learn_mode 1; any other value sends 2.
	 */
	private int is_custom_ir_eq = 0;

	private Equipment eq = null;
	private Key key_defualt_hot;
	private Key key_defualt_cold;
	/**
	 * Key most recently sent to EqAddKey; CallbackHandler hands it to LearnKey when EE_EKEY_ADD_OK
	 * arrives, so it must be set before each add request.
	 */
	private Key add_key;

	private boolean close_key_found = false;
	/**
	 * Set by getEqData from key 34; a long press on the close button relearns directly only when
	 * this is true.
	 */
	private boolean close_key_learned = false;

	private Button btn_close;
	private ListView list;

	private KeysAdapter keys_adapter;
	/**
	 * Index 0 always holds key 32 and index 1 key 33 (placeholder or real); other keys are
	 * appended, which is why the long-press menu offers delete only for positions above 1.
	 */
	private ArrayList<Key> mData = new ArrayList<Key>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_air_new);
		Intent intent = this.getIntent();
		Extras = intent.getExtras();

		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
			is_custom_ir_eq = Extras.getInt("is_custom_ir_eq", 0);
		}

		// getViews must run first, because it creates keys_adapter, which initDefualtKey notifies.
		getViews();
		initDefualtKey();
	}

	@Override
	protected void initSubView() {
		btn_close = (Button) findViewById(R.id.btn_close);
		list = (ListView) findViewById(R.id.list);
		setSubViewOnClickListener(btn_close);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the screen, for example after EquipLearnActivity closes, so
		// newly learned keys show up.
		getEqData();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_close:
				onClickClose(v);
				break;
			default:
				break;
			}
		}
	}

	private void getViews() {
		final View.OnClickListener leftListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DevInfo.checkLoginType(handle, EquipControlAirNewActivity.this, EquipControlAirNewActivity.this.getBaseContext())) {
					return;
				}

				if (eq != null) {
					// Adding is refused once key_count reaches max_key_of_eq; when the config or
					// its limit is null, no cap is applied.
					if ((ConfigUtils.getCLibInfo() != null) && (ConfigUtils.getCLibInfo().limit != null) && (eq.key_count >= ConfigUtils.getCLibInfo().limit.max_key_of_eq)) {
						AlertToast.showAlert(EquipControlAirNewActivity.this, getString(R.string.eq_key_over_max));
					} else {
						addNewKey();
					}
				}
			}
		};

		final View.OnLongClickListener closeLongListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final String[] items = { getString(R.string.eq_key_action_learn) };

				CustomDialog eq_del_dialog = new CustomDialog(EquipControlAirNewActivity.this);
				eq_del_dialog.setTitle(getString(R.string.eq_air_btn_close));
				eq_del_dialog.setCancelable(true);
				eq_del_dialog.setItems(items, new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface cdi, int which, CharSequence items) {
						if (!DevInfo.checkLoginType(handle, EquipControlAirNewActivity.this, EquipControlAirNewActivity.this.getBaseContext())) {
							return;
						}

						// The choice is matched by its text rather than by its index.
						if (items.equals(getString(R.string.eq_key_action_learn))) {
							Key key = new Key();
							key.key_id = 34;
							key.name = getString(R.string.eq_air_btn_close);
							// A learned close key goes straight to the learn screen; otherwise
							// onClickClose either learns the existing key 34 or adds it first.
							if (close_key_learned) {
								LearnKey(key);
							} else {
								onClickClose(null);
							}
						}

						cdi.dismiss();
					}
				});
				eq_del_dialog.show();
				// Returning true keeps the click listener from also seeing the gesture.
				return true;
			}
		};

		addTitleButton(R.drawable.com_title_add, leftListener);
		btn_close.setOnLongClickListener(closeLongListener);
		keys_adapter = new KeysAdapter(this);
		list.setDivider(null);
		list.setAdapter(keys_adapter);
	}

	private void initDefualtKey() {
		// The close button starts gray until getEqData finds a learned key 34.
		btn_close.setBackgroundResource(R.drawable.key_broad_btn_bg_gray_all);

		// Placeholders keep the two fixed rows visible before, or without, equipment data: id 32
		// with air_mod 2 at 28, and id 33 with air_mod 1 at 24.
		key_defualt_hot = new Key();
		key_defualt_hot.key_id = 32;
		key_defualt_hot.img = R.drawable.controls_circle_gray_selector;
		key_defualt_hot.air_mod = 2;
		key_defualt_hot.air_temper = 28;
		mData.add(key_defualt_hot);

		key_defualt_cold = new Key();
		key_defualt_cold.key_id = 33;
		key_defualt_cold.img = R.drawable.controls_circle_gray_selector;
		key_defualt_cold.air_mod = 1;
		key_defualt_cold.air_temper = 24;
		mData.add(key_defualt_cold);

		keys_adapter.notifyDataSetChanged();
	}

	public class ViewHolder {
		View bar;
		ImageView img;
		TextView txt_desp_line1;
		TextView txt_temper;

		public void initViewHolder(View view) {
			if (view != null) {
				bar = view.findViewById(R.id.rel_list_defualt);
				img = (ImageView) view.findViewById(R.id.img_list_defualt);
				txt_desp_line1 = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
				txt_temper = (TextView) view.findViewById(R.id.txt_list_defualt_state);
			}
		}
	}

	private class KeysAdapter extends BaseAdapter {
		/** 上下文 */
		private final Context mContext;
		/** 界面填充器 */
		private final LayoutInflater mInflater;

		private KeysAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		private void addClickListener(final ViewHolder holder, final int position, final Key key) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Learned keys are sent at once; unlearned ones go through onClickKey, which
					// looks the id up in eq and then learns or adds it.
					if (key.had_learned) {
						CLib.onClickCtrl(EquipControlAirNewActivity.this, eq_handle, key.key_id);
					} else {
						onClickKey(key.key_id, key.name, key.had_learned);
					}
				}
			});
		}

		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder tag, so both listeners are attached again on
		 * every bind to capture the current key and position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_air_key, null);

				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			final Key key = mData.get(position);
			holder.bar.setBackgroundResource(key.img);
			holder.txt_desp_line1.setText(key.showAirNewName(EquipControlAirNewActivity.this, key.air_mod));
			holder.img.setImageResource(Key.showAirNewWhiteIcon(key.air_mod, true));
			// The "XX" placeholder in the template is replaced by the temperature, for example 24
			// for a cold placeholder.
			holder.txt_temper.setText(getString(R.string.eq_air_temper).replaceAll("XX", key.air_temper + ""));

			addClickListener(holder, position, key);
			addLongClickListener(holder, position, key);

			return convertView;
		}
	}

	private void addLongClickListener(final ViewHolder holder, final int position, final Key key) {
		holder.bar.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final String[] items;
				if (position > 1) {
					items = new String[] { getString(R.string.eq_key_action_learn), getString(R.string.eq_key_action_del) };
				} else {
					items = new String[] { getString(R.string.eq_key_action_learn) };
				}

				showLongDialog(items, key);
				return true;
			}

		});
	}

	protected void addNewKey() {
		if (eq != null) {
			add_key = new Key();
			// New ids are placed above the fixed range: if getMaxKeyid returns 2, the new id is 2
			// + 1 + 34 = 37.
			add_key.key_id = Key.getMaxKeyid(eq) + 1 + 34;
			add_key.name = eq.name + getString(R.string.eq_new_key);
			CLib.EqAddKey(EquipControlAirNewActivity.this, eq_handle, add_key.key_id, EQ_AIR_KEY_NAME_DEFAULT);
		}
	}

	public void onClickClose(View v) {
		onClickKey(34, getString(R.string.eq_air_btn_close), false);
	}

	/**
	 * With eq's entry learned, learn=false sends the key and learn=true relearns it. When the key
	 * is found but not learned it is learned. When it is absent it is added under a name chosen by
	 * id, and learning resumes in the EE_EKEY_ADD_OK callback.
	 */
	private void onClickKey(int key_id, String name, boolean learn) {
		Key key = null;
		boolean key_found = false;
		boolean had_learned = false;
		// eq is set by getEqData; it stays null when the lookup fails, and then nothing is done.
		if (eq == null) {
			return;
		}
		// Only the first key_count entries of eq.key are scanned; key is read afterwards only when
		// a match set key_found or had_learned.
		for (int i = 0; i < eq.key_count; i++) {
			key = eq.key[i];
			if (key.key_id == key_id) {
				key_found = true;
				had_learned = key.had_learned;
				break;
			}
		}

		if (had_learned) {
			if (!learn) {
				CLib.onClickCtrl(EquipControlAirNewActivity.this, eq_handle, key_id);
			} else {
				LearnKey(key);
			}
		} else {
			if (key_found) {
				LearnKey(key);
			} else {
				add_key = new Key();
				add_key.key_id = key_id;
				if (key_id == 32) {
					add_key.name = EQ_AIR_KEY_NAME_HEAT;
				} else if (key_id == 33) {
					add_key.name = EQ_AIR_KEY_NAME_DEFAULT;
				} else if (key_id == 34) {
					add_key.name = EQ_AIR_KEY_NAME_OFF;
				} else {
					add_key.name = EQ_AIR_KEY_NAME_DEFAULT;
				}
				CLib.EqAddKey(EquipControlAirNewActivity.this, eq_handle, add_key.key_id, add_key.name);
			}
		}
	}

	/**
	 * @param items 要展示的列表
	 * @param key 当前长按项
	 */
	private void showLongDialog(final String[] items, final Key key) {
		if (!DevInfo.checkLoginType(handle, EquipControlAirNewActivity.this, EquipControlAirNewActivity.this.getBaseContext())) {
			return;
		}

		CustomDialog eq_del_dialog = new CustomDialog(EquipControlAirNewActivity.this);
		eq_del_dialog.setTitle(key.getAirShowName(EquipControlAirNewActivity.this, key));
		eq_del_dialog.setCancelable(true);
		eq_del_dialog.setItems(items, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface cdi, int which, CharSequence items) {
				// Delete is offered only for rows above position 1, so the two fixed keys can only
				// be learned.
				if (items.equals(getString(R.string.eq_key_action_learn))) {
					if (key.had_learned) {
						LearnKey(key);
					} else {
						onClickKey(key.key_id, key.name, key.had_learned);
					}
				} else if (items.equals(getString(R.string.eq_key_action_del))) {
					CLib.EqDelKey(EquipControlAirNewActivity.this, eq_handle, key.key_id);
				}
				cdi.dismiss();
			}
		});
		eq_del_dialog.show();
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
		// Info and key-modify events rebuild the list, so results of learning or deletion are
		// shown without restarting the screen.
		case CLib.UE_INFO_MODIFY:
			getEqData();
			break;
		case CLib.EE_EKEY_ADD_OK:
			// Continues the add-then-learn sequence started by onClickKey or addNewKey.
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

	/**
	 * 跳转到遥控器学习界面
	 * 
	 * @param key 要学习的按键
	 */
	public void LearnKey(Key key) {
		if (!DevInfo.checkLoginType(handle, EquipControlAirNewActivity.this, EquipControlAirNewActivity.this.getBaseContext())) {
			return;
		}

		if (key == null) {
			// A null key, such as add_key before any add, only shows the loading message.
			AlertToast.showAlert(this, getString(R.string.common_load_data));
		} else {
			final int learn_mode = (is_custom_ir_eq == 1) ? 1 : 2;

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("key_name", key.getAirShowName(EquipControlAirNewActivity.this, key));
			bundle.putInt("key_id", key.key_id);
			bundle.putInt("eq_handle", eq_handle);
			bundle.putInt("handle", handle);
			bundle.putInt("learn_mode", learn_mode);
			// Mode and temperature are sent with the id and display name so the learn screen can
			// tell which setting it is recording.
			bundle.putInt("air_mode", key.air_mod);
			bundle.putInt("air_temper", key.air_temper);

			intent.setClass(EquipControlAirNewActivity.this, EquipLearnActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void getEqData() {
		if ((mData) != null) {
			// Clearing and reseeding puts placeholders back at indexes 0 and 1 before mData.set
			// can replace them; if the lookup fails, only those two rows remain.
			mData.clear();
		}

		initDefualtKey();

		eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		if (eq == null) {
			AlertToast.showAlert(this, getString(R.string.eq_no_key));
		} else {
			this.setTitle(eq.name);

			Key key;
			for (int i = 0; i < eq.key_count; i++) {

				key = eq.key[i];
				// Key 34 never enters the list; it only sets the close button's background and
				// close_key_learned.
				if (key.key_id == 34) {
					close_key_found = true;
					if (key.had_learned) {
						close_key_learned = true;
						btn_close.setBackgroundResource(R.drawable.controls_circle_big_main_selector);
					} else {
						close_key_learned = false;
						btn_close.setBackgroundResource(R.drawable.key_broad_btn_bg_gray_all);
					}
				} else {
					close_key_found = false;

					if (key.had_learned) {
						// Row color shows learning state: learned keys use the main selector,
						// others gray.
						key.img = R.drawable.controls_circle_main_selector;
					} else {
						key.img = R.drawable.controls_circle_gray_selector;
					}
					key.initAirData(this, key);
					if (key.key_id == 32) {
						// Example: keys 33, 34 and 40 give the rows placeholder 32, real 33 and
						// 40, and a close button state taken from 34.
						mData.set(0, key);
					} else if (key.key_id == 33) {
						mData.set(1, key);
					} else {
						mData.add(key);
					}
				}
			}
			keys_adapter.notifyDataSetChanged();
		}

	}
}
