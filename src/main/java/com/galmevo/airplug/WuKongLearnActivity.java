/*
 * Lets the user name a key on a device's air plug and then create it, rename it or store the
 * device's current state, handing off to WuKongLearnWaitActivity when a code must be learned.
 * getExtraData fills the fields from the intent and resolves the air plug before any view exists,
 * and initSubView then styles the name field and picks the visible views from action and
 * needLearnCode. Pressing next sends the entered name through CLib. For a brand-new key it sets
 * registKeyId and waits for device callbacks, where refreshReceiveKeyId compares the key array
 * with oldKeys to find the id the device assigned. Back navigation stops learning only while such
 * an id is still held.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugKeyStat;
import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.ClearableLinedEditText.OnTextChangeListener;
import com.galmevo.linkage.menu.ViewSizeUtils;

public class WuKongLearnActivity extends BaseActivity{
    
    private AirPlug airPlug;
    private int handle;
    /**
     * Id of an existing key from the extras, or 0 when a new key is being made; a nonzero value
     * selects the edit behaviour for the name prefill, the alerts and the wait page's edit flag.
     */
    private byte key_id;
    /**
     * Copy of airPlug.keys taken in getExtraData; refreshReceiveKeyId compares against it by
     * reference and by key_id to spot a newly added key, then replaces it.
     */
    private AirPlugNoScreenKeyInfo[] oldKeys;
    /**
     * Set only once a create request has gone out from the next button; refreshReceiveKeyId
     * ignores callbacks until then, and showLearnWaitActivity clears it again.
     */
    private boolean registKeyId = false;
    private AirPlugNoScreenKeyInfo key;
    /**
     * Decides whether the edit and snapshot flows go on to the wait page or finish at once, and
     * whether the snapshot state row is shown.
     */
    private boolean needLearnCode;
    

    /**快照模式view*/
    private View snapShotTitleContainer;
    /**模式电源*/
    private TextView powerTv;
    /**模式*/
    private TextView modeTv;
    /**模式温度*/
    private TextView tempTv;
    /**风量*/
    private TextView speedTv;
    /**扫风*/
    private TextView fanTv;
    /**名称输入框*/
    private ClearableLinedEditText mEtFamilyName;
    /**提示语*/
    private TextView suggestTv;
    /**下一步*/
    private Button mNextStepButton;
    
    /**自动生成的按键id*/
    private byte receive_key_id;
    private DevInfo devInfo;
    /**
     * Created only for ON_OFF_WUKONG_KEY; for every other action it stays null when passed to
     * ClAcSetKeyInfoV2.
     */
    private AirPlugKeyStat stat;
    /**
     * 16 for ON_OFF_WUKONG_KEY and 33 otherwise, passed unchanged as the flag argument of each
     * ClAcSetKeyInfoV2 call here.
     */
    private byte flag;
    /**
     * Defaults to ADD_WUKONG_KEY when the extra is missing; any other value takes the snapshot
     * path, and ON_OFF_WUKONG_KEY also creates stat and turns off new-id tracking.
     */
    private int action;
    
    /*** 名称*/
    private String mInputName;
    /*** 源名称*/
    @SuppressWarnings("unused")
    private String mSrcName;
    
    private CustomProgressBarDialog customProgressBarDialog;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first because the title chosen below depends on action.
        getExtraData();
        
        setContentView(R.layout.activity_wukong_learn);
        if (action == WuKongLearnWaitActivity.ADD_WUKONG_KEY) {
            setTitle(getString(R.string.wukong_learn_page_title));
        }else {
            setTitle(getString(R.string.wukong_leanr_snapshot_page_title));
        }

    }

    
    @Override
    protected void initSubView() {
        super.initSubView();
        
        snapShotTitleContainer = subFindViewById(R.id.wukong_learn_container);
        powerTv = (TextView) subFindViewById(R.id.wukong_learn_mode_power_text);
        modeTv = (TextView) subFindViewById(R.id.wukong_learn_mode_text);
        tempTv = (TextView) subFindViewById(R.id.wukong_learn_mode_temp_text);
        speedTv = (TextView) subFindViewById(R.id.wukong_learn_mode_speed_text);
        fanTv = (TextView) subFindViewById(R.id.wukong_learn_mode_fan_text);
        mEtFamilyName = (ClearableLinedEditText) findViewById(R.id.wukong_learn_edit_name);
        mNextStepButton = (Button) subFindViewById(R.id.wukong_learn_next_step);
        suggestTv = (TextView) subFindViewById(R.id.wukong_learn_suggest);
        
        mEtFamilyName.setAlwaysShowLenAndClear(true);
        // The name is capped at 15 characters.
        mEtFamilyName.setMaxLength(15);
        
        // The clear button size and the length label margin are scaled through ViewSizeUtils from
        // the numbers given.
        ViewSizeUtils viewSizeUtils = ViewSizeUtils.getInstance();
        ImageView clearImageView = mEtFamilyName.getClearImageView();
        LayoutParams clearLp = (LayoutParams) clearImageView.getLayoutParams();
        clearLp.height = viewSizeUtils.getDesiredHeight(96);
        clearLp.width = viewSizeUtils.getDesiredWidth(96);
        clearImageView.setLayoutParams(clearLp);
        clearImageView.setColorFilter(getResources().getColor(R.color.black_50));
        
       
        TextView lenTextView = mEtFamilyName.getLenTextView();
        lenTextView.setTextColor(getResources().getColor(R.color.black_50));
        lenTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        LayoutParams lenLp = (LayoutParams) lenTextView.getLayoutParams();
        lenLp.rightMargin = viewSizeUtils.getDesiredWidth(24);
        lenTextView.setLayoutParams(lenLp);
        
        EditText editText = mEtFamilyName.getEditText();
        lenTextView.setLayoutParams(lenLp);
        editText.setGravity(Gravity.LEFT);
        editText.setPadding(0, 0, 0, 0);
        editText.setTextColor(getResources().getColor(R.color.black_60));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // Keeps mInputName in step with each edit; the next button reads only this field, never
        // the EditText itself.
        mEtFamilyName.setOnTextChangeListener(new OnTextChangeListener() {

            @Override
            public void onTextChange(String inputName, boolean isDelete) {
                mInputName = inputName;
            }
        });
        
        // 初始化名称
        if(null != key && null != key.name){
            editText.setText(key.name);
            // mInputName is also assigned directly, so it holds the prefilled name even if no
            // change callback arrives.
            mInputName = key.name;
        }
        
        // The add flow hides the state row and shows the hint; the button reads "next" only when a
        // code will be learned.
        if (action == WuKongLearnWaitActivity.ADD_WUKONG_KEY) {
            snapShotTitleContainer.setVisibility(View.GONE);
            suggestTv.setVisibility(View.VISIBLE);
            if (needLearnCode) {
                mNextStepButton.setText(R.string.common_next);
            }
        }else {
            // Other actions show the state row only when a code will be learned, but always fill
            // its labels.
            if (needLearnCode) {
                snapShotTitleContainer.setVisibility(View.VISIBLE);
            }else {
                snapShotTitleContainer.setVisibility(View.GONE);
            }
            suggestTv.setVisibility(View.GONE);
            setCurDevStat();
        }
        

        
        // A new key is offered a default name made of the current mode text followed by the
        // temperature text.
        if (key_id == 0 && airPlug != null) {
            editText.setText("" + airPlug.modeToString(this) + airPlug.tempToString(this));
        }

        setSubViewOnClickListener(mNextStepButton);
    }


    /**
     * Bundle.getByte returns 0 when the key id extra is absent, so a missing id means a new key.
     */
    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        handle = extras.getInt("handle");
        key_id = extras.getByte(WuKongLearnWaitActivity.ALREADY_CREATE_KEY);
        action = extras.getInt(WuKongLearnWaitActivity.WUKONG_ACTION_KEY, WuKongLearnWaitActivity.ADD_WUKONG_KEY);
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        needLearnCode = extras.getBoolean(WuKongLearnWaitActivity.WUKONG_LEARN_CODE);
        
        // The key lookup, the choice of flag and stat, and the oldKeys copy happen only when the
        // device has an air plug; otherwise these fields keep their defaults.
        if(devInfo != null && devInfo.airPlug != null){
            airPlug = devInfo.airPlug;
           
            if(key_id != 0){
                key = airPlug.findKeyInfoById(key_id);
            }
            
            if (action == WuKongLearnWaitActivity.ON_OFF_WUKONG_KEY) {
                flag = 16;
                stat = new AirPlugKeyStat(airPlug);
            }else {
                flag = 33;
            }
            oldKeys = airPlug.keys;
        }
        
        // Since && binds tighter than ||, this closes the page when there is no air plug, or when
        // an edit id was given but no matching key was found.
        if(airPlug == null || key_id != 0 && null == key){
            AlertToast.showAlert(this, getString(R.string.sys_dev_off_line));
            finish();
        }
    }
    
    
    /**
     * Events for other handles, or arriving while finishing, are dropped; info changes and both
     * learn events go to refreshReceiveKeyId, which does its own gating.
     */
    @Override
    protected void CallbackHandler(int msgType, int handle, int param) {
        super.CallbackHandler(msgType, handle, param);
        if (handle != this.handle || isFinishing()) {
            return;
        }

        switch (msgType) {
            case CLib.UE_INFO_MODIFY:
            case CLib.SAE_LEARN_KEY_DEV_READY_OK:
            case CLib.SAE_LEARN_KEY_SUCCESSED:
                refreshReceiveKeyId();
                break;
        }
    }


    /**
     * Acts only for non-ON_OFF actions, after a create was sent and before an id is known, and
     * only when the key array object differs from oldKeys. Example: oldKeys ids {1,2} and new ids
     * {1,2,5} give 5, which opens the wait page and dismisses the dialog.
     */
    private void refreshReceiveKeyId() {
        if (action != WuKongLearnWaitActivity.ON_OFF_WUKONG_KEY 
                && receive_key_id == 0
                && registKeyId) {
            DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
            if(dev != null && dev.airPlug != null){
                AirPlugNoScreenKeyInfo[] keys = dev.airPlug.keys;
                if(keys != oldKeys && keys != null){
                    if(oldKeys == null){
                        // With no previous keys, the first entry is taken as the new one, and the
                        // wait screen opens as in the branch below.
                        if(keys.length > 0){
                            receive_key_id = keys[0].key_id;
                            oldKeys = keys;
                            showLearnWaitActivity(receive_key_id);
                            dismissProgressWaitDialog();
                        }
                    }else{
                        // the key id that was not present before is the newly created one
                        for (AirPlugNoScreenKeyInfo newKey : keys) {
                            boolean isFind = false;
                            for (AirPlugNoScreenKeyInfo oldKey : oldKeys) {
                                if(newKey.key_id == oldKey.key_id){
                                    isFind = true;
                                    break;
                                }
                            }
                            if(!isFind){
                                receive_key_id = newKey.key_id;
                                oldKeys = keys;
                                showLearnWaitActivity(receive_key_id);
                                dismissProgressWaitDialog();
                                // Stops at the first unseen id, so only one wait page is opened
                                // per change.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


  
    @Override
    protected void onBackBtnClick() {
        super.onBackBtnClick();
        stopLearn();
    }


    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopLearn();
    }


    /**
     * Sends a stop only while receive_key_id is nonzero; showLearnWaitActivity resets it to 0, so
     * once the wait page is open, backing out of this screen sends no stop.
     */
    private void stopLearn() {
        if(receive_key_id != 0){
            CLib.ClAcStopLearnKey(handle, receive_key_id);
        }
    }
    
    private void setCurDevStat() {
        if (airPlug != null) {
            powerTv.setText(airPlug.powerToString(this));
            modeTv.setText(airPlug.modeToString(this));
            tempTv.setText(airPlug.tempToString(this));
            speedTv.setText(airPlug.speedToString(this));
            fanTv.setText(airPlug.fanToString(this));
        }
    }

    /**
     * Passes key_id != 0 as the edit flag along with the current name, then clears both the found
     * id and registKeyId so later callbacks cannot open a second wait page.
     */
    private void showLearnWaitActivity(byte keyId){
        WuKongLearnWaitActivity.showThisPage(this, handle, keyId, key_id != 0, mInputName);
        receive_key_id = 0;
        registKeyId = false;
    }
    
    /**
     * Edits get fixed messages; for a new key the entered name replaces "XX", with the learn text
     * for the add flow and the add text for other actions.
     */
    private void showPageAlert(boolean success){
        String msg = "";
        if (key_id != 0) {
            msg = success ? 
                    getString(R.string.wukong_edit_learn_key_success) : 
                        getString(R.string.wukong_edit_learn_key_failed);
        } else {
            if (success) {
                if (action == WuKongLearnWaitActivity.ADD_WUKONG_KEY) {
                    msg = getString(R.string.wukong_learn_fuc_success).replace("XX", mInputName);
                }else {
                    msg = getString(R.string.wukong_add_fuc_success).replace("XX", mInputName);
                }
            }else {
                msg = getString(R.string.wukong_create_fuc_failed).replace("XX", mInputName);
            }
        }
        AlertToast.showAlertCenter(this, msg);
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);

        if (isFinishing()) {
            return;
        }

        switch (view.getId()) {
            
            case R.id.wukong_learn_next_step:
                // An empty or null name blocks every request.
                if(TextUtils.isEmpty(mInputName)){
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.health_enter_name));
                }else{
                    
                    int ret = 0;
                    
                    if (action == WuKongLearnWaitActivity.ADD_WUKONG_KEY) {
                        // Renames only when the name changed, then either learns a code for this
                        // key or reports success and closes.
                        if(key_id != 0){
                            //修改
                            if(key == null || key.name == null || !key.name.equals(mInputName)){
                                ret = CLib.ClAcSetKeyInfo(handle, key_id, mInputName);
                            }
                            if (needLearnCode) {
                                showLearnWaitActivity(key_id);
                            }else {
                                showPageAlert(true);
                                finish();
                            }
                        }else{
                            
                            // A known new id is reused; otherwise registKeyId is set before the
                            // request so that callbacks following it are handled.
                            if(receive_key_id != 0){
                                showLearnWaitActivity(receive_key_id);
                            }else{
                                showProgressWaitDialog();
                                registKeyId = true;
                                ret = CLib.ClAcSetKeyInfoV2(handle, (byte)0, mInputName, flag, stat);
                            }
                        }
                        
                    }else {
                        // Snapshot flows report success and close whatever ret holds; a new key is
                        // sent with id 0.
                        if (key_id != 0) {
                            if (needLearnCode) {
                                ret = CLib.ClAcSetKeyInfoV2(handle, key_id, mInputName, flag, stat);
                            }else if(key == null || key.name == null || !key.name.equals(mInputName)){
                                ret = CLib.ClAcSetKeyInfo(handle, key_id, mInputName);
                            }
                        }else {
                            ret = CLib.ClAcSetKeyInfoV2(handle, key_id, mInputName, flag, stat);
                        }
                        showPageAlert(true);
                        finish();
                    }
                    
                    // ret stays 0 when no call was made.
                    Log.Activity.d("ClAcSetKeyInfoV2 ret="+ret);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * The dialog is created once and reused; touching outside cancels it, but registKeyId stays
     * set.
     */
    private void showProgressWaitDialog() {
        if(customProgressBarDialog == null){
            customProgressBarDialog = new CustomProgressBarDialog(this);
            customProgressBarDialog.setCanceledOnTouchOutside(true);
        }
        customProgressBarDialog.show();
    }

    private void dismissProgressWaitDialog() {
        if(customProgressBarDialog != null){
            customProgressBarDialog.dismiss();
        }
    }
}
