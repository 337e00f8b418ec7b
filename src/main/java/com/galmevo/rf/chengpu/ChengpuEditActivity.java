/*
 * Lets the user rename the keys of a scene panel device and pick an icon for each key. The device
 * handle comes from the intent. refreashDevInfo resolves the slave, its master and slave serial
 * numbers and its scene panel data. refreshUI turns that data into one ItemData row per key, with
 * icon names kept in a parallel list that LocKeyicHelper loads and saves. Row edits update
 * mItemList and mark changed rows; the title button sends each changed name to the device with
 * 1-based key ids, then saves the icon list.
 */
package com.galmevo.rf.chengpu;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChengpuEditActivity extends BaseActivity {
    /**
     * Icon alpha for keys that have no rules, so they look dimmed; keys with rules use full alpha
     * 255.
     */
    private static final int NO_FUNCTION_ALPHA = 80;
    private static final int DEFAULT_ALPHA = 255;
    /**
     * Name color before editing; the darker EDITED_COLOR marks a row whose text has changed.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#99000000");
    private static final int EDITED_COLOR = Color.parseColor("#d9000000");
    private ListView mListView;
    private RenameListAdapter adapterList;
    private List<ItemData> mItemList = new ArrayList<>();
    private DevInfo dev;
    private int handle;
    private CpScenePanel mCpScenePanel;
    private long masterSn;
    private long slaveSn;
    private Bundle Extras;
    private Resources mResources;
    private LocKeyicHelper mLocKeyicHelper;
    /**
     * Icon resource names indexed by 0-based key position, parallel to mItemList and written to
     * file on completion.
     */
    private ArrayList<String> iconsName;
    /**
     * Set once any name is typed and cleared by the complete button; while it is set, device
     * events and onResume do not rebuild the rows, so typed edits are not overwritten.
     */
    private boolean isChange = false;
    /**
     * Row whose name field last received a touch, or -1 for none; getView gives that row's field
     * focus and clears its hint.
     */
    private int touchedPosition = -1;

    @Override
    protected void CallbackHandler(int type, int handle, int result) {
        super.CallbackHandler(type, handle, result);
        switch (type) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                // The device data is reloaded on any of these user events, but the list is rebuilt
                // only when nothing has been typed; checkStatus runs either way.
                if (refreashDevInfo() && !isChange) {
                    refreshUI();
                }
                checkStatus(type, handle, dev);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();

        // Without scene panel data there is nothing to edit, so the screen closes before any
        // layout or resources are set up.
        if (!refreashDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        initRes();
        setContentView(R.layout.activity_chengpu_edit_page);
        addTitleBtn();
    }

    private void addTitleBtn() {
        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the typed flag before sending. setKeyName stops at the first changed key
                // whose name is empty, so names of earlier keys may already have been sent.
                isChange = false;
                if (setKeyName()) {
                    finish();
                    mLocKeyicHelper.saveJsonToFile(iconsName);
                } else {
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_name_none));
                }
            }
        };
        addTitleButton(getString(R.string.common_complete), mListener);
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }

    private int getImgResIdByName(Resources res, String imgName) {
        return res.getIdentifier(imgName, "drawable", getPackageName());
    }

    /**
     * Shows the name length as slots used out of 6, counting 3 bytes per slot and rounding up. For
     * example, "ab" is 2 bytes, (2+2)/3 = 1, giving "1/6"; 18 bytes gives (18+2)/3 = 6, or "6/6".
     */
    private String getKeyNameLen(String keyName) {
        return String.format(Locale.US, "%d/%d", (keyName.getBytes().length + 2) / 3, 6);
    }

    /**
     * keyId here is 1-based, matching the ids that setKey uses.
     */
    private ArrayList<Integer> getKeyRules(int keyId) {
        return CpScenePanel.getKeyRules(masterSn, slaveSn, keyId);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(getString(R.string.rf_group_rename));
        mListView = (ListView) subFindViewById(R.id.key_listview);
        adapterList = new RenameListAdapter();
        mListView.setAdapter(adapterList);
    }

    /**
     * Needs dev from refreashDevInfo, since icon names are stored per master serial number.
     */
    private void initRes() {
        mResources = getResources();
        mLocKeyicHelper = new LocKeyicHelper(getApplicationContext(), dev.sn);
        iconsName = mLocKeyicHelper.getArrayList();
    }

    /**
     * Reports whether the edited name at position differs from the name stored on the device for
     * that key; when key_num is zero it reports false.
     */
    private boolean isChange(int position) {
        int i = 0;
        while (true) {
            if (i >= mCpScenePanel.key_num) {
                return false;
            } else if (!mItemList.get(position).name.equals(mCpScenePanel.key_conf[position].name))
                return true;
            else
                i++;
        }
    }

    /**
     * Passes the current icon name and the 0-based key position to the icon picker, which returns
     * both in its result.
     */
    private void onClickEditIcon(int pos) {
        Extras.putString("keyIcon", iconsName.get(pos));
        Extras.putInt("keyId", pos);
        Extras.putInt("handle", handle);
        Intent localIntent = new Intent(this, ChengpuEditIconActivity.class);
        localIntent.putExtras(Extras);
        startActivityForResult(localIntent, RESULT_FIRST_USER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_CANCELED and a data intent are applied; all others are ignored.
        if (resultCode != RESULT_CANCELED || data == null) return;
        if (requestCode == RESULT_FIRST_USER) {
            String keyIcon = data.getStringExtra("keyIcon");
            int keyId = data.getIntExtra("keyId", -1);
            iconsName.set(keyId, keyIcon);
            int imgId = getImgResIdByName(mResources, keyIcon);
            // An icon name with no drawable leaves the row icon unchanged, although the name is
            // already stored in iconsName.
            if (imgId != 0 && keyId < mItemList.size()) {
                mItemList.get(keyId).imgId = imgId;
                adapterList.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreashDevInfo() && !isChange) {
            refreshUI();
        }
        checkStatus(0, handle, dev);
    }

    /**
     * Returns true only when scene panel data was found. If the slave exists but its private data
     * is not a CpScenePanel, the earlier mCpScenePanel value is kept.
     */
    private boolean refreashDevInfo() {
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
            masterSn = dev.sn;
            slaveSn = obj.sn;
            Slave slave = (Slave) obj;
            if (slave.rfdev.dev_priv_data instanceof CpScenePanel) {
                mCpScenePanel = (CpScenePanel) slave.rfdev.dev_priv_data;
            }
        } else mCpScenePanel = null;
        return mCpScenePanel != null;
    }

    private void refreshUI() {
        mItemList.clear();
        boolean isDefault = false;
        // With no saved icon names, every key takes its default icon and name from the
        // CpScenePanel tables.
        if (iconsName == null || iconsName.size() == 0) {
            iconsName = new ArrayList<>();
            isDefault = true;
        }
        for (int i = 0; i < mCpScenePanel.key_num; i++) {
            ItemData itemData = new ItemData();
            if (!TextUtils.isEmpty(mCpScenePanel.key_conf[i].name)) {
                itemData.name = mCpScenePanel.key_conf[i].name;
            }
            itemData.nameColor = DEFAULT_COLOR;
            if (isDefault) {
                iconsName.add(CpScenePanel.iconsName[i]);
                itemData.imgId = CpScenePanel.iconsId[i];
            } else {
                // A saved list shorter than the key count is padded with defaults. A saved name
                // with no matching drawable, where getIdentifier returns 0, is replaced by the
                // default for that key.
                int imgId;
                if (i < iconsName.size()) {
                    imgId = getImgResIdByName(mResources, iconsName.get(i));
                } else {
                    imgId = CpScenePanel.iconsId[i];
                    iconsName.add(CpScenePanel.iconsName[i]);
                }
                if (imgId != 0) {
                    itemData.imgId = imgId;
                } else {
                    itemData.imgId = CpScenePanel.iconsId[i];
                    iconsName.set(i, CpScenePanel.iconsName[i]);
                }
            }
            // Rules are looked up with the 1-based key id, and a key with none is drawn dimmed.
            List<Integer> keyRules = getKeyRules(i + 1);
            if (keyRules == null || keyRules.size() == 0) {
                itemData.imgAlpha = NO_FUNCTION_ALPHA;
            } else {
                itemData.imgAlpha = DEFAULT_ALPHA;
            }
            if (itemData.name != null) itemData.nameLen = getKeyNameLen(itemData.name);
            // A rebuild discards change marks, so only edits made after it are sent on completion.
            itemData.isChanged = false;
            mItemList.add(itemData);

        }
        adapterList.notifyDataSetChanged();
    }

    private boolean setKeyName() {
        // Loop index i is the 0-based row, and the device key id sent is i + 1.
        for (byte i = 0; i < mCpScenePanel.key_num; i++) {
            if (mItemList.get(i).isChanged) {
                Log.Activity.d("CpScenePanel --> keyId = " + (i + 1) + ", name = " + mItemList.get(i).name);
                if (mItemList.get(i).name.equals("")) {
                    return false;
                }
                CpScenePanel.setKey(handle, (byte) (i + 1), mItemList.get(i).name);
            }
        }
        return true;
    }

    private class RenameListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call rather than reusing convertView, so each
            // row carries its own listeners from setOnclick.
            ItemHodler itemHodler = new ItemHodler(parent);
            View v = itemHodler.mView;
            v.setTag(itemHodler);
            ItemData itemData = mItemList.get(position);
            itemHodler.mBtnImg.setImageResource(itemData.imgId);
            itemHodler.mBtnImg.setAlpha(itemData.imgAlpha);
            if (itemData.name != null) itemHodler.mEdName.setText(itemData.name);
            itemHodler.mEdName.setTextColor(itemData.nameColor);
            itemHodler.mTvNameLen.setText(itemData.nameLen);
            itemHodler.setOnclick(position);

            // Only the touched row keeps focus and an empty hint; the other rows show the
            // placeholder hint.
            if (touchedPosition == position) {
                itemHodler.mEdName.requestFocus();
                itemHodler.mEdName.setHint("");
            } else {
                itemHodler.mEdName.clearFocus();
                itemHodler.mEdName.setHint(getString(R.string.no_user_nickname));
            }
            return v;
        }
    }

    private class ItemHodler {
        private ImageView mBtnImg;
        private EditText mEdName;
        private TextView mTvNameLen;
        private View mView;

        public ItemHodler(ViewGroup parent) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chengpu_edit_listitem, parent, false);
            mBtnImg = (ImageView) subFindViewById(R.id.scene_rename_btn_img, mView);
            mEdName = (EditText) subFindViewById(R.id.scene_rename_btn_name, mView);
            mTvNameLen = (TextView) subFindViewById(R.id.scene_rename_btn_name_len, mView);
            // Limits input to 18 characters; the byte-based count shown beside the field comes
            // from getKeyNameLen.
            mEdName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        }

        public void setOnclick(final int pos) {
            mEdName.addTextChangedListener(new EditTextWatcher(18) {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Copies the text into the row model and refreshes its counter. The row is
                    // marked changed only when its name differs from the device name, but any edit
                    // switches it to the edited color.
                    super.afterTextChanged(editable);
                    mItemList.get(pos).name = editable.toString();
                    mItemList.get(pos).nameLen = getKeyNameLen(mEdName.getText().toString());
                    mItemList.get(pos).isChanged = isChange(pos);
                    mItemList.get(pos).nameColor = EDITED_COLOR;
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The counter and the typed flag update only while the text is within 18
                    // bytes, the limit that gives 6 slots.
                    int byteSize = charSequence.toString().getBytes().length;
                    if (byteSize <= 18) {
                        mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
                        isChange = true;
                    }
                }
            });
            mEdName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts when the finger lifts: touching a different row moves touchedPosition
                    // and redraws the list, so focus and hints follow the touch.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (touchedPosition == pos) {
                            mEdName.setHint("");
                        } else {
                            // 离开时若上一个输入框被清空，则恢复为设备中的名称
                            if (touchedPosition >= 0 && touchedPosition < mCpScenePanel.key_num
                                    && mItemList.get(touchedPosition).name != null && mItemList.get(touchedPosition).name.equals("")) {
                                if (!TextUtils.isEmpty(mCpScenePanel.key_conf[touchedPosition].name)) {
                                    mItemList.get(touchedPosition).name = mCpScenePanel.key_conf[touchedPosition].name;
                                }
                            }
                            touchedPosition = pos;
                            adapterList.notifyDataSetChanged();
                        }
                    }
                    // Returning false lets the EditText still handle the touch itself, for example
                    // to place the cursor.
                    return false;
                }
            });
            mBtnImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEditIcon(pos);
                }
            });
        }
    }

    /**
     * Display model for one key row; nameLen holds the preformatted counter text.
     */
    private class ItemData {
        int imgId;
        int imgAlpha;
        String name;
        String nameLen;
        boolean isChanged;
        int nameColor;
    }

}
