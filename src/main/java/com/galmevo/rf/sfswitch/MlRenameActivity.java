/*
 * Renames the keys of an RF switch with up to three keys. The device is found through an integer
 * handle passed in the launching intent. onCreate resolves the switch state and closes with an
 * offline toast if it is missing; otherwise it loads the layout and adds an OK title button.
 * initSubView hides rows beyond group_num and copies each field's edits into names. onResume
 * reloads the state and fills the fields with the stored key names. OK sends a rename for each
 * changed, non-empty name and closes the screen at once.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.menu.ViewSizeUtils;
import com.ixnezo.clib.CLib;

public class MlRenameActivity extends BaseActivity {
    private int handle;
    private Slave slave;
    private DevInfo dev;
    private RFSwitchStat rfSwitchStat;

    private TextView road1;
    private TextView road2;
    private TextView road3;
    private ClearableLinedEditText name1;
    private ClearableLinedEditText name2;
    private ClearableLinedEditText name3;

    private SoundUtls soundUtls;
    /**
     * Holds the edited text for roads 1 to 3. An entry stays null until its field's listener
     * fires, so editRoadName skips fields that were never touched.
     */
    private String[] names = new String[3];

    private static final int MAXLENGTH = 21;

    // Sends a rename for every road whose name was changed; the result reflects the last request sent
    private boolean editRoadName() {
        // Starting at 0 means the method returns true when no name differs and nothing is sent.
        int reCode = 0;
        for (int i = 0; i < names.length; i++) {
            // An empty field is skipped, so clearing a name never sends a blank rename.
            if (!TextUtils.isEmpty(names[i])) {
                // Reads keys[i] for i from 0 to 2, so this expects the stat to hold at least three
                // keys.
                if (!names[i].equals(rfSwitchStat.keys[i].name)) {
                    // Key numbers sent to the device are 1-based: names[0] renames key 1 and
                    // names[2] renames key 3.
                    reCode = rfSwitchStat.sendCtrlRename(handle, (byte) (i + 1), names[i]);
                }
            }
        }
        return reCode == 0;
    }

    private void getExtraData() {
        // If the extra is absent, the handle defaults to 0 and refreshData looks up that value.
        handle = getIntent().getIntExtra("handle", 0);
    }

    private void onClickView(View v) {
    }

    private boolean refreshData() {
        slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (null != slave) {
            dev = slave.dev_info;
            // rfSwitchStat is only assigned, never cleared. If a later lookup finds no slave, the
            // earlier stat stays in place and the method still returns true.
            if (null != slave.rfdev && null != slave.rfdev.dev_priv_data && slave.rfdev.dev_priv_data instanceof RFSwitchStat) {
                rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
            }
        }
        return rfSwitchStat != null;
    }

    private void refreshUI() {
        // Fills all three fields whenever keys is non-empty, including fields hidden by group_num.
        if (rfSwitchStat.keys != null && rfSwitchStat.keys.length > 0) {
            // setText replaces whatever the user typed. A resume in the middle of editing
            // therefore restores the stored names on screen.
            name1.setText(rfSwitchStat.keys[0].name);
            name2.setText(rfSwitchStat.keys[1].name);
            name3.setText(rfSwitchStat.keys[2].name);
            // Styling is applied again after every refresh, not only once at creation.
            resetSize(name1);
            resetSize(name2);
            resetSize(name3);
        }
    }

    /**
     * Styles one name field. It caps input at MAXLENGTH (21) characters, shows a length counter 24
     * width units from the right, hides the clear icon, and places the underline 16 dp below the
     * text.
     */
    private void resetSize(ClearableLinedEditText editText) {
        ViewSizeUtils viewSizeUtils = ViewSizeUtils.getInstance();
        editText.setMaxLength(MAXLENGTH);
        editText.setAlwaysShowLenAndClear(true);
        editText.getLenTextView().setTextColor(getResources().getColor(R.color.black_20));
        editText.getClearImageView().setVisibility(View.INVISIBLE);

        editText.setTextLenVisible(true);
        TextView textView = editText.getLenTextView();
        // Replaces the black_20 counter color set a few lines above.
        textView.setTextColor(getResources().getColor(R.color.black_60));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        params.rightMargin = (viewSizeUtils.getDesiredWidth(24));
        textView.setLayoutParams(params);

        EditText text = editText.getEditText();
        textView.setLayoutParams(params);
        text.setTextColor(getResources().getColor(R.color.black_70));
        text.setHintTextColor(getResources().getColor(R.color.black_20));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        editText.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.black_20));
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) editText.getUnderLineView().getLayoutParams();
        params1.topMargin = ScreenUtil.dp2px(this, 16);
        editText.getUnderLineView().setLayoutParams(params1);
        editText.adjustEditTextPosition();
        editText.setHint(getResources().getString(R.string.health_enter_name));
    }

    @SuppressLint("NewApi")
    private void setViewAlpha(View view, float alpha) {
        // setAlpha exists only from API 11, so on older systems this call does nothing.
        if (Build.VERSION.SDK_INT >= 11) {
            view.setAlpha(alpha);
        }
    }

    @Override
    protected void CallbackHandler(final int reason, int handle, int seq) {
        super.CallbackHandler(reason, handle, seq);
        switch (reason) {
            // Only info-modify events are forwarded. They go to checkStatus along with the dev
            // captured by the last refreshData.
            case CLib.UE_INFO_MODIFY:
                checkStatus(reason, handle, dev);
                break;
        }
    }

    protected void addTitleBtn() {
        cleranTitleButton();
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send result is ignored; finish runs whether or not the renames succeeded.
                editRoadName();
                finish();
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // onClickView is reached only when AppTimerManager.clickInTime(300) returns false.
        if (!AppTimerManager.clickInTime(300)) {
            onClickView(v);
        }
    }

    @Override
    protected void initSubView() {
        // With no stat, none of the views are looked up and the fields stay null.
        if (rfSwitchStat != null) {
            road1 = (TextView) findViewById(R.id.img_list_rf_ml_textView1);
            road2 = (TextView) findViewById(R.id.img_list_rf_ml_textView2);
            road3 = (TextView) findViewById(R.id.img_list_rf_ml_textView3);
            name1 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name1);
            name2 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name2);
            name3 = (ClearableLinedEditText) findViewById(R.id.edittext_list_rf_ml_name3);

            // A group_num of 2 hides the third row, and 1 hides the second and third. Any other
            // value leaves all three rows visible.
            if (rfSwitchStat.group_num == 2) {
                road3.setVisibility(View.GONE);
                name3.setVisibility(View.GONE);
            } else if (rfSwitchStat.group_num == 1) {
                road3.setVisibility(View.GONE);
                name3.setVisibility(View.GONE);

                road2.setVisibility(View.GONE);
                name2.setVisibility(View.GONE);
            }
            name1.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
                @Override
                public void onTextChange(String text, boolean isFocus) {
                    // Each listener stores the latest text of its own field at a fixed index, so
                    // names lines up with key positions.
                    names[0] = text;
                }
            });
            name2.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
                @Override
                public void onTextChange(String text, boolean isFocus) {
                    names[1] = text;
                }
            });
            name3.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
                @Override
                public void onTextChange(String text, boolean isFocus) {
                    names[2] = text;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sound helper is created before the device check, so onDestroy's release also covers
        // the early-finish path.
        soundUtls = new SoundUtls();
        soundUtls.initNormalSoundPool(this);
        soundUtls.setSoundAndViabrate(true, false);
        getExtraData();
        // When no switch state is found, the activity closes without setting a layout or title.
        if (!refreshData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            setContentView(R.layout.activity_rf_ml_rename);
            setTitle(getString(R.string.equip_modname));
            addTitleBtn();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is re-read on each resume, so the fields reflect any names changed elsewhere
        // while the screen was in the background.
        if (refreshData()) {
            refreshUI();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }
}
