/*
 * Second step of shortcut setup: the user names the rule built on the device page, and the named
 * rule is sent to the linkage layer for that button. The extras give the 1-based button index and
 * the rule JSON. onResume looks up the button's current shortcut, both to prefill the name and to
 * reuse its rule id when it is already bound. Finish rewrites the name inside the JSON and submits
 * it; on a 0 return, a loading dialog waits for the add-succeeded or add-failed event in
 * CallbackHandler. A delayed handler message ends that wait after 30 seconds.
 */
package com.galmevo.deviceslist.shortcut;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.hutlon.view.LoadingDialog;
import com.ixnezo.clib.CLib;

public class ShortcutEditNameAvtivity extends BaseActivity {

    /**
     * Used both as the timeout delay, in seconds, and as the value compared against
     * msg.what in the handler.
     */
    public static final int DEF_TIME_OUT = 30;

    /**
     * 触发器超时
     */
    public static final int MSG_TIME_OUT = 20001;

    /**
     * 设置成功
     */
    public static final int MSG_SUCCESS = 20002;

    /**
     * 加载对话框
     */
    private LoadingDialog mLoadingDialog = null;

    private ClearableLinedEditText mEtName;
    private Button mBtnFinish;
    private int mBtnIndex;
    private String mRuleJson;
    private String mName;
    /**
     * Refreshed on every onResume; decides whether Finish replaces the existing bound rule or asks
     * for a new one.
     */
    private LnkgShortcutExport mShortcut;

    /**
     * Rule id passed when the button has no bound rule yet.
     */
    private static final int NEW_RULE_ID = 0;

    private static final String JSON_KEY_NAME = "module_name";
    private static final String JSON_KEY_DESC = "desc";

    /**
     * Ends the wait started by showLoadingDialog. Any message re-enables Finish and closes the
     * dialog, and only a what value equal to DEF_TIME_OUT also shows the failure toast.
     */
    private Handler mDialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==DEF_TIME_OUT) {
                AlertToast.showShortAlert(ShortcutEditNameAvtivity.this, ShortcutEditNameAvtivity.this.getString(R.string.common_fail));
            }
            mBtnFinish.setEnabled(true);
            dismissLoadingDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before the layout is set, so the index and rule JSON are already held
        // when the views are prepared.
        getExtras();
        setContentView(R.layout.activity_shortcut_edit_name);
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            mBtnIndex = extras.getInt("ButtonIndex");
            mRuleJson = extras.getString("RuleJson");
        }
    }

    @Override
    protected void initSubView() {
        setTitle(getString(R.string.quick_btn_edit_title));
        mEtName = (ClearableLinedEditText) findViewById(R.id.clearable_quick_btn_edit_name);
        mBtnFinish = (Button) findViewById(R.id.btn_quick_btn_edit_name_finish);
        mEtName.setHint(getString(R.string.quick_btn_edit_name_hint));
        mEtName.setAlwaysShowLenAndClear(true);
        mEtName.getEditText().setGravity(Gravity.LEFT);

        setSubViewOnClickListener(mBtnFinish);

        // Keeps mName in step with the field, and enables Finish only while the field has text.
        mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text, boolean hasText) {
                mName = text;
                if(TextUtils.isEmpty(text)){
                    mBtnFinish.setEnabled(false);
                }else {
                    mBtnFinish.setEnabled(true);
                }
            }
        });

        // Finish starts disabled until the text listener reports some text.
        mBtnFinish.setEnabled(false);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // An empty name is rejected even if the button is clicked. Taps that
        // MyUtils.isFastDoubleClick flags as repeats are dropped.
        if ( TextUtils.isEmpty(mName) ) {
            AlertToast.showShortAlert(this, getString(R.string.quick_btn_edit_name_hint));
        } else if ( !MyUtils.isFastDoubleClick() ) {
            try{
                //开始第五步 ： 更新JSON名称
                JSONObject tmp = JSON.parseObject(mRuleJson);
                if ( tmp != null ) {
                    // desc is overwritten only when module_name exists, and neither key is added
                    // if it is missing. For example, {"module_name":"","desc":""} with the name
                    // Home ends with both values set to Home.
                    if ( tmp.containsKey(JSON_KEY_NAME) ) {
                        tmp.put(JSON_KEY_NAME, mName);
                        if ( tmp.containsKey(JSON_KEY_DESC) ) {
                            tmp.put(JSON_KEY_DESC, mName);
                        }
                    }
                }

                String finalRuleJson = tmp.toJSONString();
                Log.Activity.d("--debug finalRuleJson:" + finalRuleJson);

                //开始第六步 ： 设置名称，请求更新
                int ret;
                // A bound shortcut passes its rule id, so that rule is replaced; otherwise
                // NEW_RULE_ID asks for a new rule. mBtnIndex goes here 1-based, while onResume
                // looks the shortcut up at mBtnIndex - 1.
                if ( mShortcut != null && mShortcut.isBound ) {
                    ret = LinkageManager.getInstance().setShortcutOfCurCommunity(mBtnIndex, mName, mShortcut.bindRuleId, finalRuleJson);
                } else {
                    ret = LinkageManager.getInstance().setShortcutOfCurCommunity(mBtnIndex, mName, NEW_RULE_ID, finalRuleJson);
                }
                Log.Activity.d("--debug setShortcutOfCurCommunity ret:" + ret);

                // 处理返回结果
                if ( ret == 0 ) {
                    // A 0 return only means the request was accepted; the outcome arrives later in
                    // CallbackHandler, so the dialog and the disabled button cover the wait.
                    showLoadingDialog();
                    mBtnFinish.setEnabled(false);
                } // 更新成功 ： 显示加载，并将完成按钮设置成禁止状态

                else if ( ret == 8 ) {
                    // Return 8 and every other non-zero code end the same way: a failure toast,
                    // with Finish left enabled.
                    AlertToast.showShortAlert(this, getString(R.string.common_fail));
                }
                else {
                    AlertToast.showShortAlert(this, getString(R.string.common_fail));
                } // 其余错误返回 ： 显示设置失败

            }catch(Exception e) {
                // Any exception, including a rule string that fails to parse, ends with the
                // failure toast.
                Log.Activity.d("--debug setShortcut exception:" + e.getMessage());
                AlertToast.showShortAlert(this, getString(R.string.common_fail));
            }
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err) {
        super.CallbackHandler(event, obj_handle, err);
        switch(event){
            case CLib.LA_SHORTCUT_ADD_SUCCESSD:
                dismissLoadingDialog();
                // The MSG_SUCCESS posted after the dismiss still reaches the handler, which
                // re-enables Finish and removes any pending messages.
                mDialogHandler.sendEmptyMessage(MSG_SUCCESS);
                // Closes the device picker too, so both setup pages leave the stack together.
                ActivityManagement.getInstance().finishActivity(ShortcutEditActivity.class);
                finish();
                break;

            case CLib.LA_SHORTUT_ADD_FAILED:
                // On failure, Finish becomes usable again so the user can retry.
                mBtnFinish.setEnabled(true);
                dismissLoadingDialog();
                AlertToast.showShortAlert(this, getString(R.string.common_fail));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the dialog is showing, Back only hides it and the activity stays. The pending
        // timeout message is left queued.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // 加载框显示时，关闭加载框
            mLoadingDialog.dismiss();
            return;
        }
        super.onBackPressed();
    }

    private void showLoadingDialog() {
        if(mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getInstance(this);
        }
        mLoadingDialog.show(getBaseView(),"");
        // 30 * 1000 = 30000 ms; the 1000L makes the product a long, as the delay parameter
        // expects.
        mDialogHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, DEF_TIME_OUT * 1000L);
    }

    private void dismissLoadingDialog() {
        if(mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // Both message kinds are removed, so a timeout queued earlier cannot fire after a callback
        // has already closed the dialog.
        mDialogHandler.removeMessages(MSG_TIME_OUT);
        mDialogHandler.removeMessages(MSG_SUCCESS);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The lookup position is mBtnIndex - 1; for example, button 1 reads shortcut 0. The stored
        // name is put into the field only when it is non-empty.
        mShortcut = LinkageCommunityUtils.getShortcutInCurCommunity(mBtnIndex - 1);
        if ( mShortcut != null ) {
            if ( !TextUtils.isEmpty(mShortcut.name) ) {
                mEtName.setText(mShortcut.name);
            }
        }
    }
}
