/*
 * Screen that creates a new family (community) or renames an existing one, depending on the
 * OperationType extra. The name field is prefilled through ClearableLinedEditText.setText, and its
 * listener keeps mName in sync. The OK button validates mName and calls LinkageManager. A zero
 * return only sets mClickedOk, and the result arrives later through CallbackHandler, where
 * handleChange finishes the activity with a result intent. mClickedOk therefore blocks repeated
 * taps and marks those events as caused by this screen.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;
import com.ixnezo.clib.CLib;

public class CreateFamilyActivity extends BaseActivity {
    /**
     * With this type the OK button passes the empty-name check but starts no request.
     */
    public static final int OP_TYPE_NULL = 0;
    public static final int OP_TYPE_CREATE = 1;
    public static final int OP_TYPE_EDIT = 2;

    private ClearableLinedEditText mEtName;

    private String mName= "";
    private int mOpType = OP_TYPE_CREATE;
    private int mCommunityHandle;
    private String mCommunityName;
    /**
     * Community count taken before creating, so handleChange can tell whether a community was
     * actually added.
     */
    private int mBeforeCreateCnt = 0;
    private boolean mClickedOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_create_family);
        getExtras();
        addTitleBtn();
        initData();
    }

    protected void addTitleBtn() {
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while an accepted request is still waiting for its callback event.
                if(mClickedOk) return;
                // mName is the trimmed field text, so a name of only spaces is rejected here too.
                if(mName == null || mName.isEmpty()) {
                    AlertToast.showAlert(CreateFamilyActivity.this, getString(R.string.linkage_family_name_empty_tip));
                    return;
                }
                if(OP_TYPE_CREATE == mOpType) {
                    createFamily();
                } else if(OP_TYPE_EDIT == mOpType) {
                    editFamilyName();
                }
            }
        });
    }

    @Override
    protected void initSubView() {
        setTitle(R.string.linkage_page_title_create_family);
        mEtName = (ClearableLinedEditText)findViewById(R.id.clearable_create_family_name);
        mEtName.setAlwaysShowLenAndClear(true);

        mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text, boolean isFromInput) {
                // Only user edits switch to the darker color, so prefilled text keeps the lighter
                // 60% color set below.
                if (isFromInput)
                    mEtName.getEditText().setTextColor(
                            CreateFamilyActivity.this.getResources().getColor(R.color.linkage_black_transparent_85));
                mName = text;
            }
        });

        // set style
        ViewSizeUtils uu = ViewSizeUtils.getInstance();

        ImageView ivClear = mEtName.getClearImageView();
        RelativeLayout.LayoutParams ivClearParams = (RelativeLayout.LayoutParams) ivClear.getLayoutParams();
        ivClearParams.rightMargin = uu.getDesiredWidth(48);
        ivClearParams.height = uu.getDesiredHeight(96);
        ivClearParams.width = uu.getDesiredWidth(96);
        ivClear.setLayoutParams(ivClearParams);

        TextView tvLen = mEtName.getLenTextView();
        tvLen.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
        tvLen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        RelativeLayout.LayoutParams tvLenParams = (RelativeLayout.LayoutParams) tvLen.getLayoutParams();
        tvLenParams.rightMargin = uu.getDesiredWidth(24);
        tvLen.setLayoutParams(tvLenParams);

        LinearLayout.LayoutParams llCtnParams = (LinearLayout.LayoutParams) mEtName.getLayoutParams();
        llCtnParams.topMargin = uu.getDesiredHeight(232);
        mEtName.setLayoutParams(llCtnParams);

        EditText et = mEtName.getEditText();
        tvLen.setLayoutParams(tvLenParams);
        et.setTextColor(getResources().getColor(R.color.linkage_black_transparent_60));
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);


        View line = mEtName.getUnderLineView();
        RelativeLayout.LayoutParams linePrarms = (RelativeLayout.LayoutParams) line.getLayoutParams();
        linePrarms.topMargin = uu.getDesiredWidth(48);
        // A raw 2-pixel height, not scaled through ViewSizeUtils like the other sizes.
        linePrarms.height = 2;
        line.setLayoutParams(linePrarms);
        line.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_10));
        // Called after the margins and sizes above are set, because the posted calculation reads
        // them.
        mEtName.adjustEditTextPosition();
        popInputMethod(et);

    }

    private void getExtras() {
        // With no extra, the screen defaults to create mode; the handle defaults to 0.
        mOpType = getIntent().getIntExtra("OperationType", OP_TYPE_CREATE);
        mCommunityHandle = getIntent().getIntExtra("CommunityHandle", 0);
        mCommunityName = getIntent().getStringExtra("CommunityName");
    }
    /**
     * Requires initSubView to have assigned mEtName first.
     */
    private void initData() {
        String name = "";
        if(OP_TYPE_CREATE == mOpType) {
            // Offers the name from the last create attempt, falling back to the default name.
            name = ConfigUtils.getLastInputCommunityName();
            if(name.isEmpty()) {
                name = getString(R.string.linkage_create_family_def_name);
            }
        } else if(OP_TYPE_EDIT == mOpType) {
            // If the CommunityName extra is missing this is null, and setText leaves the field
            // empty.
            name = mCommunityName;
            setTitle(R.string.linkage_edit_family_name);
        }
        // Fires the listener with isFromInput false, which stores the prefilled name in mName, so
        // OK works without any edits.
        mEtName.setText(name);

        mBeforeCreateCnt = LinkageManager.getInstance().getCommunityNum();
    }

    private void createFamily() {
        // Saved before the attempt, so the name is offered again even if creation fails.
        ConfigUtils.setLastInputCommunityName(mName);
        int ret = LinkageManager.getInstance().communityCreate(mName);
        Log.Activity.d("communityCreate ret:" + ret);
        // A nonzero return is an immediate failure. mClickedOk stays false, so the user can retry.
        if (ret != 0) {
            // 4: session offline
            if(4 == ret) {
                String comma;
                // Picks the separator between the two joined messages by language.
                if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    comma = ", ";
                } else {
                    comma = " ";
                }
                AlertToast.showAlert(this, getString(R.string.linage_err_session_offline) + comma
                        + getString(R.string.linkage_create_family_failed));
            } else {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }
        } else {
            // The request was only accepted; success or failure is reported later through
            // CallbackHandler.
            mClickedOk = true;
        }
    }

    private void editFamilyName() {
        int ret = LinkageManager.getInstance().communityNameEdit(mCommunityHandle, mName);
        if (ret != 0) {
            AlertToast.showAlert(this, getString(R.string.common_fail));
        } else {
            mClickedOk = true;
        }
    }

    private void popInputMethod(final EditText etInput) {
        Handler handler = new Handler();
        // Shows the keyboard 500 ms later, on the looper of the thread that called this method.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)(etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(etInput, 0);
            }
        }, 500);
    }

    @Override
    protected void CallbackHandler(final int event, final int obj_handle, final int err) {
        super.CallbackHandler(event, obj_handle, err);
        Log.Activity.d("family event:" + event);
        switch (event) {
            // add / update succeeded
            case CLib.LA_USER_CHANGED:
            // Both change events count as success for whichever operation is pending.
            case CLib.LA_HOME_CHANGED: {
                handleChange(true);
                break;
            }
            // add / update failed
            case CLib.LA_HOME_CREATE_FAILED:
            case CLib.LA_HOME_CONF_NAME_MODIFY_FAILED:
                // handleChange reads mClickedOk before it is cleared on the next line.
                handleChange(false);
                mClickedOk = false;
                break;
            // family deleted
            case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR: {
                // For this event, err carries the id of the deleted community.
                handleDeleted(err);
                break;
            }
            default:
                break;
        }
    }

    private void handleChange(boolean suc) {
        // Events arriving without an accepted request from this screen are ignored.
        if(!mClickedOk) return;     // 非该activity触发该操作
        Intent intent = new Intent();
        if(OP_TYPE_CREATE == mOpType) {
            intent.putExtra("NewCreateFamily", mName);
            if(suc) {
                intent.putExtra("CreateFamilySuccess", true);
                // Only if the count grew is the last community id treated as the new one and made
                // current.
                if(LinkageManager.getInstance().getCommunityNum() > mBeforeCreateCnt) {
                    // 创建成功
                    int newCommunityId = LinkageManager.getInstance().getLastCommunityId();
                    LinkageManager.getInstance().setCurrentCommunity(newCommunityId);
                }
            } else {
                intent.putExtra("CreateFamilySuccess", false);
            }
        } else if(OP_TYPE_EDIT == mOpType) {
            intent.putExtra("EditSuccess", suc);
        }
        // RESULT_OK is returned for failures as well; the extras carry the outcome.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void handleDeleted(int delComId) {
        int curComId = LinkageManager.getInstance().getCurrentCommunityId();
        // In create mode a deletion is ignored. In edit mode the screen closes only if the current
        // community was deleted; otherwise a tip is shown.
        if(OP_TYPE_EDIT == mOpType) {
            if(delComId == curComId) {
                Intent intent = new Intent();
                intent.putExtra("IsDelByCreator", true);
                intent.putExtra("DelComId", delComId);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                FamilyDialogHelper.showDeletedTip(this, delComId);
            }
        }
    }
}
