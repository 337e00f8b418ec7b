/*
 * Shows a grid of the keys of one equipment item, looked up by the eq_handle passed in the intent
 * extras, and lets the user send, add or learn them. getEqData copies the equipment's keys into
 * mData and refreshes KeysAdapter; it runs on start and again whenever CallbackHandler reports a
 * key or info change. Tapping a key that has not been learned goes through KeyAction, which either
 * opens the learn dialog or first asks CLib to add the key and then learns it once EE_EKEY_ADD_OK
 * arrives. The add-then-learn path is tracked in the shared fields is_add and add_key, so those
 * must be set before the add request is sent.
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
public class EquipControlSLAlarmActivity extends BaseActivity
{
    /**
     * Assigned in initSubView; getViews dereferences it, so it must be set before onCreate calls
     * getViews.
     */
    private GridView grid_keys;
    private KeysAdapter keys_adapter;

    /**
     * Both handles come from the intent extras and stay 0 when an extra is absent.
     */
    private int handle = 0;
    private int eq_handle = 0;
    private Bundle Extras;

    // 设备
    private Equipment eq = null;
    /**
     * Backing list for KeysAdapter; it holds the same Key objects as eq.key, not copies made here.
     */
    private ArrayList<Key> mData = new ArrayList<Key>();

    // 是否是新加键
    private boolean is_add = false;
    /**
     * The key waiting for EE_EKEY_ADD_OK; CallbackHandler passes it to LearnKey only while is_add
     * is false.
     */
    private Key add_key;
    /**
     * Makes the "no key" toast show once per run of empty refreshes. For example, three refreshes
     * with zero keys give one toast, and a refresh with keys resets the flag.
     */
    private boolean isFirstAlert = true;

    public class ViewHolder
    {
        private View bar;
        private TextView txt;

        /**
         * Caches the background bar and label of one grid cell so that getView can skip
         * findViewById when a cell is recycled.
         */
        public void initViewHolder(View convertView)
        {
            if (convertView != null)
            {
                bar = convertView.findViewById(R.id.rel_key);
                txt = (TextView) convertView.findViewById(R.id.txt);
            }
        }
    }

    /**
     * A key that already exists on the equipment, matched by key_id against the first key_count
     * entries, goes straight to LearnKey. An unknown key is added first and learned later from the
     * EE_EKEY_ADD_OK callback. is_add is cleared so that callback knows this add came from here.
     */
    private void KeyAction(Key key)
    {
        boolean flag = false;
        for (int i = 0; i < eq.key_count; i++)
        {
            if (eq.key[i].key_id == key.key_id)
            {
                flag = true;
                break;
            }
        }
        if (flag)
            LearnKey(key);
        else
        {
            is_add = false;
            add_key = key;
            CLib.EqAddKey(EquipControlSLAlarmActivity.this, eq_handle,
                    add_key.key_id, add_key.name);
        }
    }

    /**
     * key_action 0 adds a key under new_key_id, and 1 renames key using its own key_id. An empty
     * name shows a toast and sends nothing. The dialog stays the same in both cases and only the
     * CLib call differs.
     */
    private void ShowDialogNewName(final int key_action, final int new_key_id,
            final Key key)
    {
        final EditText edit_rename = new EditText(EquipControlSLAlarmActivity.this);
        edit_rename
                .setHint(EquipControlSLAlarmActivity.this
                        .getString(R.string.eq_key_add_hint));
        // The field is prefilled, with the cursor placed at the end, only when the given Key has a
        // name.
        if (null != key)
        {
            if (null != key.name)
            {
                edit_rename.setText(key.name);
                edit_rename.setSelection(key.name.length());
            }
        }

        // The name length is limited by EditTextWatcher only when the library info and its limit
        // section are both present; otherwise input is unlimited.
        if (null != ConfigUtils.getCLibInfo())
        {
            if (null != ConfigUtils.getCLibInfo().limit)
            {
                edit_rename
                        .addTextChangedListener(new EditTextWatcher(
                                ConfigUtils.getCLibInfo().limit.max_key_name_len));
            }
        }

        new CustomDialog(EquipControlSLAlarmActivity.this)
                .setTitle(EquipControlSLAlarmActivity.this
                        .getString(R.string.eq_key_add_title))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(edit_rename)
                .setPositiveButton(EquipControlSLAlarmActivity.this.getString(R.string.common_ok), new CustomDialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(CustomDialogInterface cdi, int which, CharSequence item)
                    {
                        String name = edit_rename.getText().toString();
                        if (name == null || name.equals(""))
                            AlertToast.showAlert(
                                    EquipControlSLAlarmActivity.this,
                                    EquipControlSLAlarmActivity.this
                                            .getString(R.string.eq_key_add_title));
                        else if (key_action == 0)
                            CLib.EqAddKey(EquipControlSLAlarmActivity.this, eq_handle, new_key_id, name);
                        else if (key_action == 1)
                            CLib.EqModNameKey(EquipControlSLAlarmActivity.this, eq_handle, key.key_id, name);

                    }
                })
                .setNegativeButton(EquipControlSLAlarmActivity.this.getString(R.string.common_cancle), null).show();
    }

    /**
     * Clears the grid first, so a failed lookup leaves it empty and does not show stale keys.
     */
    private void getEqData()
    {
        if (mData != null)
            mData.clear();
        keys_adapter.notifyDataSetChanged();

        // eq is replaced on every refresh; getView reads eq.dev_type, and it can only run once
        // mData is refilled below, which happens only when this lookup is non-null.
        eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
        if (eq == null)
        {
            AlertToast.showAlert(EquipControlSLAlarmActivity.this,
                    getString(R.string.eq_no_key));
            return;
        }

        setTitle(eq.name);

        if (eq.key_count == 0)
        {
            if (isFirstAlert == true)
            {
                AlertToast.showAlert(EquipControlSLAlarmActivity.this,
                        getString(R.string.eq_no_key));
                isFirstAlert = false;
            }
            return;
        }
        else
        {
            // Each key gets a background drawable based on had_learned; getView later tells
            // learned keys apart by comparing this img value.
            for (int i = 0; i < eq.key_count; i++)
            {
                Key temp = eq.key[i];
                if (temp.had_learned)
                    eq.key[i].img = R.drawable.broad_btn_square_learned_selector;
                else
                    eq.key[i].img = R.drawable.broad_btn_square_selector;
                mData.add(temp);
            }
            keys_adapter.notifyDataSetChanged();
            isFirstAlert = true;
        }
    }

    private class KeysAdapter extends BaseAdapter
    {
        private final Context mContext;
        private final LayoutInflater mInflater;

        private KeysAdapter(Context context)
        {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * A short tap on a learned key sends it to the device through onClickCtrl; an unlearned
         * key goes to KeyAction.
         */
        private void addClickListener(ViewHolder holder, final int position,
                final Key key)
        {
            holder.bar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (key.had_learned)
                        CLib.onClickCtrl(EquipControlSLAlarmActivity.this, eq_handle, key.key_id);
                    else
                        KeyAction(key);
                }
            });
        }

        /**
         * A long tap needs a passing login check; if the check fails it returns false, so the long
         * tap counts as not handled.
         */
        private void addLongClickListener(ViewHolder holder, final int position,
                final Key key)
        {
            holder.bar.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (DevInfo.checkLoginType(handle,
                            EquipControlSLAlarmActivity.this,
                            getBaseContext()) == false)
                        return false;

                    // The menu built here offers a single action, learn.
                    final String items[] = { EquipControlSLAlarmActivity.this.getString(R.string.eq_key_action_learn) };

                    new CustomDialog(EquipControlSLAlarmActivity.this).setTitle(key.name).setCancelable(true).setItems(items, new CustomDialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(CustomDialogInterface cdi, int which, CharSequence item)
                        {
                            if (item.equals(EquipControlSLAlarmActivity.this.getString(R.string.eq_key_action_rename)))
                                ShowDialogNewName(1, key.key_id, key);
                            else if (item.equals(EquipControlSLAlarmActivity.this.getString(R.string.eq_key_action_learn)))
                            {
                                // A learned key goes straight to LearnKey; an unlearned one goes
                                // through KeyAction so it is added first when the equipment does
                                // not have it yet.
                                if (key.had_learned)
                                    LearnKey(key);
                                else
                                    KeyAction(key);
                            }
                            else if (item.equals(EquipControlSLAlarmActivity.this.getString(R.string.eq_key_action_del)))
                                CLib.EqDelKey(EquipControlSLAlarmActivity.this, eq_handle, key.key_id);
                            cdi.dismiss();
                        }
                    }).show();

                    return true;
                }
            });
        }

        @Override
        public int getCount()
        {
            // getItem and getView index mData directly, so positions must stay within this count.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A new cell is inflated and its holder is stored as the view tag; a recycled cell
            // reuses its stored holder.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.gridstyle_custom_key,
                        null);
                holder = new ViewHolder();
                holder.initViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listeners are set again on every bind because a recycled cell may now show a
            // different key.
            final Key key = mData.get(position);
            holder.bar.setBackgroundResource(key.img);
            holder.txt.setText(key.name);
            // Learned keys are drawn with main_color text and other keys with background-colored
            // text.
            if (key.img == R.drawable.broad_btn_square_learned_selector)
                holder.txt.setTextColor(EquipControlSLAlarmActivity.this
                        .getResources().getColor(R.color.main_color));
            else
                holder.txt.setTextColor(EquipControlSLAlarmActivity.this
                        .getResources().getColor(R.color.background));

            addClickListener(holder, position, key);

            // Only equipment of type CL_RT_SOUNDLIGHT gets the long-press menu.
            if (eq.dev_type == Equipment.CL_RT_SOUNDLIGHT)
                addLongClickListener(holder, position, key);
            return convertView;
        }
    }

    /**
     * The adapter must exist before getEqData runs, because getEqData calls notifyDataSetChanged
     * on it.
     */
    private void getViews()
    {
        grid_keys.setScrollingCacheEnabled(true);
        keys_adapter = new KeysAdapter(this);
        grid_keys.setAdapter(keys_adapter);
    }

    @Override
    protected void CallbackHandler(int type, int objHandle, int errNo)
    {
        // The base handling runs first, and then this screen reacts to the event types it cares
        // about.
        super.CallbackHandler(type, objHandle, errNo);
        switch (type)
        {
            // Equipment info changes and successful renames both rebuild the grid from the
            // library.
            case CLib.UE_INFO_MODIFY:
                getEqData();
                break;
            case CLib.EE_EKEY_ADD_OK:
                // is_add is true for adds started by addNewKey, which only add the key; KeyAction
                // adds set it to false so the new key goes straight to learning.
                if (is_add == false)
                    LearnKey(add_key);
                break;
            case CLib.EE_EKEY_ADD_FAIL:
                AlertToast.showAlert(EquipControlSLAlarmActivity.this,
                        getString(R.string.eq_key_add_fail));
                break;
            case CLib.EE_EKEY_DEL_FAIL:
                AlertToast.showAlert(EquipControlSLAlarmActivity.this,
                        getString(R.string.eq_key_del_fail));
                break;
            case CLib.EE_EKEY_MODIFY_OK:
                getEqData();
                break;
            default:
                break;
        }
    };

    /**
     * Builds one intent and bundle with key_name, key_id, eq_handle and handle. It then lets the
     * user pick a learn method and starts EquipLearnActivity with learn_mode set to 2 or 3
     * depending on the option chosen. A null key only shows the loading toast, and a failed login
     * check shows no dialog.
     */
    public void LearnKey(Key key)
    {
        if (key == null)
            AlertToast.showAlert(EquipControlSLAlarmActivity.this,
                    getString(R.string.common_load_data));
        else
        {
            if (DevInfo.checkLoginType(handle,
                    EquipControlSLAlarmActivity.this, getBaseContext()))
            {
                final Intent intent = new Intent();
                final Bundle bundle = new Bundle();
                bundle.putString("key_name", key.name);
                bundle.putInt("key_id", key.key_id);
                bundle.putInt("eq_handle", eq_handle);
                bundle.putInt("handle", handle);
                final String items[] = {
                        getString(R.string.eq_learn_method_host),
                        getString(R.string.eq_learn_method_eq) };

                new CustomDialog(EquipControlSLAlarmActivity.this)
                        .setTitle(getString(R.string.eq_learn_method_title))
                        .setCancelable(true)
                        .setItems(items, new CustomDialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(CustomDialogInterface cdi, int which, CharSequence item)
                            {
                                if (item.equals(getString(R.string.eq_learn_method_host)))
                                {
                                    bundle.putInt("learn_mode", 2);
                                    intent.setClass(EquipControlSLAlarmActivity.this, EquipLearnActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                                else if (item.equals(getString(R.string.eq_learn_method_eq)))
                                {
                                    bundle.putInt("learn_mode", 3);
                                    intent.setClass(EquipControlSLAlarmActivity.this, EquipLearnActivity.class);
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
     * The new key id is one above the current highest, so a highest id of 7 gives 8. is_add is set
     * so the later EE_EKEY_ADD_OK callback does not start learning.
     */
    protected void addNewKey()
    {
        is_add = true;
        ShowDialogNewName(0, (Key.getMaxKeyid(eq) + 1), new Key());
    }

    @Override
    protected void initSubView()
    {
        grid_keys = (GridView) findViewById(R.id.GridView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_grid);
        // The handles are read before getViews and onStart, and getEqData relies on eq_handle
        // being set.
        Extras = getIntent().getExtras();
        if (Extras != null)
        {
            handle = Extras.getInt("handle", 0);
            eq_handle = Extras.getInt("eq_handle", 0);
        }

        getViews();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The data is reloaded every time the screen becomes visible, for example on returning
        // from EquipLearnActivity, so newly learned keys show their learned look.
        getEqData();
    }
}
