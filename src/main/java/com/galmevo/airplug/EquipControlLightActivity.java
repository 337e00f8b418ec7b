/*
 * Drives a screen for remotely controlling a light-switch equipment: onCreate resolves the
 * Equipment from the "eq_handle" extra, builds one grid key per switch channel, and wires two
 * fixed "all open" and "all close" buttons (key ids 101 and 102). A tap on a learned key sends it
 * through CLib.onClickCtrl. A tap on an unlearned key first adds it to the equipment, or goes
 * straight to learning if the equipment already lists it. Learning opens EquipLearnActivity after
 * a mode choice. CallbackHandler reacts to library events by resuming the pending learn or
 * reloading key state through getEqData, which onStart also runs.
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
import android.widget.ImageView;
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
public class EquipControlLightActivity extends BaseActivity {
    /**
     * Column counts for the key grid; getViews uses WAY_1 and WAY_2.
     */
    public static final int WAY_1 = 1;
    public static final int WAY_2 = 2;
    public static final int WAY_3 = 3;
    public static final int WAY_4 = 4;
    /**
     * Backing list for the grid; initData fills it with placeholder keys and getEqData swaps in
     * the equipment's own Key objects whose ids match.
     */
    private ArrayList<Key> keys_mData = new ArrayList();
    /**
     * Key whose add request is pending; CallbackHandler hands it to LearnKey when EE_EKEY_ADD_OK
     * arrives.
     */
    private Key add_key;
    /**
     * First key id of the current layout: 51 for open/close pairs, 1 for single toggles.
     */
    private int keybase;
    private GridView grid_keys;
    private KeysAdapter keys_adapter;
    /**
     * Handle checked by DevInfo.checkLoginType before any learn or rename action, and forwarded to
     * the learn screen.
     */
    private int handle = 0;
    /**
     * Handle of the controlled equipment, passed to every CLib key call and used to look up eq.
     */
    private int eq_handle = 0;
    private Equipment eq = null;

    private ImageView img_all_open;
    private ImageView img_all_close;
    private TextView txt_open;
    private TextView txt_close;
    private Bundle Extras;

    /**
     * Renders keys_mData as grid cells, recycling cells through ViewHolder tags and rebinding both
     * listeners on each bind so a reused cell acts on its current key.
     */
    private class KeysAdapter
            extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;

        private KeysAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(this.mContext);
        }

        private void addClickListener(ViewHolder holder, final int position, final Key key) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                public void onClick( View view) {

                    // Learned keys are sent to the device; unlearned ones go through KeyAction,
                    // which adds or learns them.
                    if (key.had_learned == true) {
                        CLib.onClickCtrl(EquipControlLightActivity.this, EquipControlLightActivity.this.eq_handle, key.key_id);
                    } else {
                        KeyAction(key);
                    }
                }
            });
        }

        private void addLongClickListener(ViewHolder holder, final int position, final Key key) {
            holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    // The rename/learn menu appears only when the login check passes, but the
                    // press is consumed either way.
                    if (DevInfo.checkLoginType(handle, EquipControlLightActivity.this, EquipControlLightActivity.this.getBaseContext())) {
                        String[] itemsString = {EquipControlLightActivity.this.getString(R.string.eq_key_action_rename), EquipControlLightActivity.this.getString(R.string.eq_key_action_learn)};
                        CustomDialog customDialog = new CustomDialog(EquipControlLightActivity.this)
                                .setTitle(key.name)
                                .setCancelable(true)
                                .setItems(itemsString, new CustomDialogInterface.OnClickListener() {
                                    public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                                        // Choices are matched by their displayed text, not by
                                        // index, so the labels must match the strings used to
                                        // build itemsString.
                                        if (text.equals(EquipControlLightActivity.this.getString(R.string.eq_key_action_rename))) {
                                            EquipControlLightActivity.this.ShowDialogNewName(1, key.key_id, key.name);
                                        } else if (text.equals(EquipControlLightActivity.this.getString(R.string.eq_key_action_learn))) {
                                            // An already learned key relearns directly; otherwise
                                            // KeyAction decides between adding it and learning it.
                                            if (key.had_learned) {
                                                LearnKey(key);
                                            } else {
                                                KeyAction(key);
                                            }
                                        } else if (text.equals(EquipControlLightActivity.this.getString(R.string.eq_key_action_del))) {
                                            CLib.EqDelKey(EquipControlLightActivity.this, EquipControlLightActivity.this.eq_handle, key.key_id);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        customDialog.show();
                    }
                    // Returning true consumes the long press, so the click does not also fire.
                    return true;
                }
            });
        }

        public int getCount() {
            return EquipControlLightActivity.this.keys_mData == null ? 0 : EquipControlLightActivity.this.keys_mData.size();
        }

        public Object getItem(int position) {
            return EquipControlLightActivity.this.keys_mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * When view is null a new cell is inflated and its holder is stored as the tag; otherwise
         * the holder is taken back from the tag.
         */
        public View getView(int position, View view, ViewGroup parent) {
            final int i = position;
            Object holder;
            if (view == null) {
                view = this.mInflater.inflate(R.layout.gridstyle_sceneevent_key, null);
                holder = new ViewHolder();
                ((ViewHolder) holder).initViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ((ViewHolder) holder).bar.setBackgroundResource(R.drawable.com_bank_bg);
            final Key key = EquipControlLightActivity.this.keys_mData.get(position);
            ((ViewHolder) holder).key_desp.setText(key.name);
            ((ViewHolder) holder).img_key.setImageResource(key.img);
            addClickListener((ViewHolder) holder, i, key);
            addLongClickListener((ViewHolder) holder, i, key);
            return view;
        }
    }

    /**
     * Checks whether the equipment already lists this key id: if so it goes straight to learning;
     * if not, it stores the key in add_key and asks the library to add it, with learning resumed
     * from CallbackHandler on success.
     */
    private void KeyAction(Key add_key) {
        boolean found = false;
        for (int i = 0; i < eq.key_count; i++) {
            if (eq.key[i].key_id == add_key.key_id) {
                found = true;
                break;
            }
        }
        if (found) {
            LearnKey(add_key);
        } else {
            this.add_key = add_key;
            CLib.EqAddKey(this, eq_handle, add_key.key_id, add_key.name);
        }
    }

    /**
     * key_action selects the library call on confirm: 0 adds the key under the new name, 1 renames
     * it; other values make no call.
     */
    private void ShowDialogNewName(final int key_action, final int key_id, String key_name) {
        final EditText edit_rename = new EditText(this);
        edit_rename.setHint(getString(R.string.eq_key_add_hint));
        edit_rename.setText(key_name);
        // Places the cursor after the existing name.
        edit_rename.setSelection(key_name.length());
        // The length-limiting watcher is attached only when the library's limits are available.
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            edit_rename.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_key_name_len));
        }
        CustomDialog customDialog = new CustomDialog(this)
                .setTitle(getString(R.string.eq_key_add_title))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(edit_rename)
                .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                        String new_name = edit_rename.getText().toString();
                        // An empty name shows a toast and makes no library call.
                        if (new_name == null || new_name.equals("")) {
                            AlertToast.showAlert(EquipControlLightActivity.this, EquipControlLightActivity.this.getString(R.string.eq_key_add_title));
                        } else {
                            if (key_action == 0) {
                                CLib.EqAddKey(EquipControlLightActivity.this, eq_handle, key_id, new_name);
                            } else if (key_action == 1) {
                                CLib.EqModNameKey(EquipControlLightActivity.this, eq_handle, key_id, new_name);
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.common_cancle), null);
        customDialog.show();
    }

    /**
     * Looks eq up again by handle and syncs the UI with its key list. Ids 101 and 102 update the
     * fixed buttons' icon and label. Any other id replaces the grid entry with the same id, after
     * its img is set to the learned or unlearned selector. A null entry ends the pass before the
     * adapter is told to refresh.
     */
    private void getEqData() {
        eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
        if (eq != null) {
            for (int i = 0; i < eq.key_count; i++) {
                Key key = eq.key[i];
                if (key == null) {
                    return;
                }

                if (key.key_id == 101) {
                    if (key.had_learned == true) {
                        img_all_open.setImageResource(R.drawable.broad_btn_light_learned_selector);
                    } else {
                        img_all_open.setImageResource(R.drawable.broad_btn_light_selector);
                    }
                    // The label is replaced only by a non-empty name, so the layout's default text
                    // stays otherwise.
                    if (0 < key.name.length()) {
                        txt_open.setText(key.name);
                    }
                }else if(key.key_id == 102){
                    if (key.had_learned == true) {
                        img_all_close.setImageResource(R.drawable.broad_btn_light_learned_selector);
                    } else {
                        img_all_close.setImageResource(R.drawable.broad_btn_light_selector);
                    }
                    if (0 < key.name.length()) {
                        txt_close.setText(key.name);
                    }
                }else{
                    // Equipment keys whose ids have no grid placeholder are ignored here.
                    for (int j = 0; j < keys_mData.size(); j++) {
                        Key data = keys_mData.get(j);
                        if (key.key_id == data.key_id) {
                            if (key.had_learned == true) {
                                key.img = R.drawable.broad_btn_light_learned_selector;
                            } else {
                                key.img = R.drawable.broad_btn_light_selector;
                            }
                            keys_mData.set(j, key);
                        }
                    }
                }

            }
            // Redraws the grid so icons and names changed above become visible.
            keys_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after initSubView has found the views and after eq is resolved. The listeners below
     * are attached only when eq exists.
     */
    private void getViews() {
        grid_keys.setScrollingCacheEnabled(true);
        keys_adapter = new KeysAdapter(this);
        grid_keys.setAdapter(keys_adapter);
        if (eq != null) {
            // Paired open/close keys or more than one group use two columns. For example group_num
            // 3 gives 2, while a single plain switch (group_num 1, not more-ctrl) gives 1.
            if (eq.is_more_ctrl || eq.group_num != 1) {
                grid_keys.setNumColumns(WAY_2);
            } else {
                grid_keys.setNumColumns(WAY_1);
            }

            img_all_open.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press goes to the rename/relearn menu with the label currently shown.
                    showRelearnDialog(101, txt_open.getText().toString());
                    return true;
                }
            });
            img_all_close.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showRelearnDialog(102, txt_close.getText().toString());
                    return true;
                }
            });

        }
    }

    /**
     * Rebuilds placeholder keys from the equipment layout. With is_more_ctrl each group gets an
     * open and a close key from id 51. For example group_num 2 gives 51 "1…open", 52 "1…close", 53
     * "2…open", 54 "2…close". Otherwise each group gets one toggle key from id 1.
     */
    private void initData() {
        // With no equipment the grid stays empty and an error toast is shown.
        if (eq == null) {
            AlertToast.showAlert(this, getString(R.string.common_err));
            return;
        }
        if (keys_mData != null) {
            keys_mData.clear();
        }
        setTitle(eq.name);
        if (eq.is_more_ctrl == true) {
            for (int i = 0; i < eq.group_num * 2; i++) {
                keybase = 51;
                Key data = new Key();
                data.key_id = keybase + i;
                data.img = R.drawable.broad_btn_light_selector;
                if (i % 2 == 0) {
                    data.name = (i / 2 + 1) + getString(R.string.eq_light_key_open);
                } else {
                    data.name = (i / 2 + 1) + getString(R.string.eq_light_key_close);
                }
                keys_mData.add(data);
            }
        } else {
            for (int i = 0; i < eq.group_num; i++) {
                keybase = 1;
                Key data = new Key();
                data.key_id = keybase + i;
                data.img = R.drawable.broad_btn_light_selector;
                data.name = (i + 1) + getString(R.string.eq_light_key_switch);
                keys_mData.add(data);
            }
        }

    }

    /**
     * Used by the fixed buttons. If the key is learned, it is sent, or relearned when relearn is
     * true. If the equipment lists it unlearned, it is learned. If it is absent, it is added, and
     * learning resumes on EE_EKEY_ADD_OK.
     */
    private void onClickKey(int key_id, String key_name, boolean relearn) {
        if (eq == null) {
            return;
        }
        int i;
        boolean found = false;
        Key key = null;
        for (i = 0; i < eq.key_count; i++) {
            key = eq.key[i];
            if (key.key_id == key_id) {
                found = true;
                break;
            }
        }

        // The found check comes first, so key.had_learned is read only on the matched key.
        boolean learned = (found == true) && (key.had_learned == true);
        if (learned) {
            if (!relearn) {
                CLib.onClickCtrl(this, eq_handle, key_id);
            } else {
                LearnKey(key);
            }
        } else if (found) {
            LearnKey(key);
        } else {
            add_key = new Key();
            add_key.key_id = key_id;
            add_key.name = key_name;
            CLib.EqAddKey(this, eq_handle, add_key.key_id, add_key.name);
        }
    }

    private void showRelearnDialog(final int key_id, final String key_name) {
        String[] itemsString = {getString(R.string.eq_key_action_rename), getString(R.string.eq_key_action_learn)};
        CustomDialog customDialog = new CustomDialog(this)
                .setTitle(key_name)
                .setCancelable(true)
                .setItems(itemsString, new CustomDialogInterface.OnClickListener() {
                    public void onClick(CustomDialogInterface dialog, int which,
                                        CharSequence text) {
                        // Menu choices act, and the dialog is dismissed, only when the login check
                        // passes.
                        if (DevInfo.checkLoginType(handle, EquipControlLightActivity.this, EquipControlLightActivity.this.getBaseContext())) {
                            if (text.equals(getString(R.string.eq_key_action_learn))) {
                                onClickKey(key_id, key_name, true);
                            } else if (text.equals(getString(R.string.eq_key_action_rename))) {
                                ShowDialogNewName(1,
                                        key_id, key_name);
                            }
                            dialog.dismiss();
                        }
                    }
                });
        customDialog.show();
    }

    /**
     * Library events for this screen: a successful add continues into learning the pending
     * add_key. Failures show a toast. Info and key-modify events reload key state.
     */
    protected void CallbackHandler(int cmd, int objHandle, int errNo) {
        super.CallbackHandler(cmd, objHandle, errNo);
        switch (cmd) {
            case CLib.EE_EKEY_ADD_OK:
                this.LearnKey(this.add_key);
                break;
            case CLib.EE_EKEY_ADD_FAIL:
                AlertToast.showAlert(this, getString(R.string.eq_key_add_fail));
                break;
            case CLib.EE_EKEY_DEL_FAIL:
                AlertToast.showAlert(this, getString(R.string.eq_key_del_fail));
                break;
            case CLib.UE_INFO_MODIFY:
                getEqData();
                break;
            case CLib.EE_EKEY_MODIFY_OK:
                getEqData();
                break;
            default:
                break;
        }
    }

    /**
     * A null key means equipment data has not loaded yet, so only a toast is shown. Otherwise,
     * after the login check, the mode choice sets learn_mode 2 (host) or 3 (equipment) and starts
     * EquipLearnActivity with the key and both handles.
     */
    public void LearnKey(Key key) {
        if (key == null) {
            // 数据还没有加载成功
            AlertToast.showAlert(this, getString(R.string.common_load_data));
        } else if (DevInfo.checkLoginType(handle, this, getBaseContext())) {
            Intent intent = new Intent();
            // The bundle is final so the dialog callback can fill in learn_mode just before
            // starting the activity.
            final Bundle bundle = new Bundle();
            bundle.putString("key_name", key.name);
            bundle.putInt("key_id", key.key_id);
            bundle.putInt("eq_handle", eq_handle);
            bundle.putInt("handle", handle);
            String[] itemsString = {getString(R.string.eq_learn_method_host), getString(R.string.eq_learn_method_eq)};
            CustomDialog customDialog = new CustomDialog(this)
                    .setTitle(getString(R.string.eq_learn_method_title))
                    .setCancelable(true)
                    .setItems(itemsString, new CustomDialogInterface.OnClickListener() {
                        public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                            if (text.equals(getString(R.string.eq_learn_method_host))) {
                                bundle.putInt("learn_mode", 2);
                                intent.setClass(EquipControlLightActivity.this, EquipLearnActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if (text.equals(getString(R.string.eq_learn_method_eq))) {
                                bundle.putInt("learn_mode", 3);
                                intent.setClass(EquipControlLightActivity.this, EquipLearnActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
            customDialog.show();

        }
    }

    /**
     * Receives clicks for the views registered in initSubView and routes them by id to the fixed
     * all-open and all-close actions.
     */
    protected void baseViewOnClickListerCallBack(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.img_all_open:
                    onClickAllOpen(view);
                    break;
                case R.id.img_all_close:
                    onClickAllClose(view);
                    break;
            }
        }
    }

    @Override
    protected void initSubView() {
        // Binds the views that getViews and getEqData later use, so it must run before either of
        // them.
        grid_keys = (GridView) findViewById(R.id.GridView_controllight_ways);
        img_all_open = (ImageView) findViewById(R.id.img_all_open);
        img_all_close = (ImageView) findViewById(R.id.img_all_close);
        txt_open = (TextView) findViewById(R.id.txt_all_open);
        txt_close = (TextView) findViewById(R.id.txt_all_close);
        setSubViewOnClickListener(img_all_open);
        setSubViewOnClickListener(img_all_close);

    }

    public void onClickAllClose(View v) {
        // Sends or learns fixed key 102, using the button's current label as the name if the key
        // has to be added.
        onClickKey(102, txt_close.getText().toString(), false);
    }

    public void onClickAllOpen(View v) {
        // Same as onClickAllClose for fixed key 101.
        onClickKey(101,txt_open.getText().toString(), false);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_light);
        // Without extras both handles stay 0 and eq stays null, so initData shows the error toast.
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            eq_handle = Extras.getInt("eq_handle", 0);
            eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
        }
        // Views are configured before initData fills the list, and the adapter reads the shared
        // list lazily, so the order still renders the keys.
        getViews();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen so learn or rename results made elsewhere show up in
        // the icons and labels.
        getEqData();
    }

    /**
     * Caches a grid cell's subviews so getView does not search for them again on recycled cells.
     */
    public class ViewHolder {
        private View bar;
        private ImageView img_key;
        private TextView key_desp;

        public ViewHolder() {
        }

        public void initViewHolder(View view) {
            // A null view leaves every field null.
            if (view != null) {
                this.bar = view.findViewById(R.id.rel_eventkey);
                this.img_key = ((ImageView) view.findViewById(R.id.key_image));
                this.key_desp = ((TextView) view.findViewById(R.id.key_text));
            }
        }
    }
}
