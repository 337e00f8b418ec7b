/*
 * Starts learning a key on the device as soon as it opens, then waits for the device's learn
 * callbacks. showThisPage packs the handle, key id, edit flag and name into the intent that
 * getExtraData reads back. On success it shows an alert, calls ClAcSetKeyInfoV2 with the air
 * plug's key_stat, and closes both this page and WuKongLearnActivity. Busy or timeout events show
 * a failure alert and close the page, and back stops learning.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

public class WuKongLearnWaitActivity extends BaseActivity{
    
    public final static String ALREADY_CREATE_KEY = "wukong.learn.key.id";
    public final static String WUKONG_ACTION_KEY = "wukong.learn.action.key";
    public final static String WUKONG_LEARN_CODE = "wukong.learn.code";
    public final static String WUKONG_IS_EDIT = "is_edit";
    
    /**
     * Action values read by WuKongLearnActivity, where ADD_WUKONG_KEY is the default.
     */
    public final static int ON_OFF_WUKONG_KEY = 513;
    public final static int ADD_WUKONG_KEY = 257;
    
    
    private int handle;
    private byte key_id;
    private boolean is_edit;
    private String key_name = "";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        
        setContentView(R.layout.activity_wukong_learn_wait);
        setTitle(getString(R.string.wukong_learn_wait_page_title));
        // If the start request fails, the error is shown and the page closes at once.
        int ret = CLib.ClAcStartLearnKey(handle, (byte) key_id);
        if (ret != CLib.RS_OK) {
            CLib.showRSErro(this, ret);
            finish();
        }
    }

    
    @Override
    protected void initSubView() {
        super.initSubView();
    }
    
    
    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        handle = extras.getInt("handle");
        key_id = extras.getByte("key_id");
        key_name = extras.getString("key_name");
        is_edit = extras.getBoolean(WUKONG_IS_EDIT);
        // A null name becomes "" so the replace calls in showPageAlert get a non-null argument.
        if(key_name == null){
            key_name = "";
        }
    }
    
    public static void showThisPage(Context context,int handle, byte keyId,boolean is_edit,String keyName) {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putByte("key_id", keyId);
        bundle.putBoolean(WUKONG_IS_EDIT, is_edit);
        bundle.putString("key_name", keyName);
        Intent i = new Intent(context, WuKongLearnWaitActivity.class);
        i.putExtras(bundle);
        context.startActivity(i);
    }
    
    @Override
    protected void CallbackHandler(int msgType, int handle, int param) {
        super.CallbackHandler(msgType, handle, param);
        if (handle != this.handle || isFinishing()) {
            return;
        }

        switch (msgType) {
            case CLib.SAE_LEARN_KEY_SUCCESSED:
                showPageAlert(true);
                DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
                if (devInfo != null && devInfo.airPlug != null) {
                    // Uses flag 41 with the air plug's current key_stat, and only when the device
                    // still has an air plug.
                    CLib.ClAcSetKeyInfoV2(handle, key_id, key_name, (byte) 41, devInfo.airPlug.key_stat);
                }
                // The naming page is closed too, so going back does not return to it.
                ActivityManagement.getInstance().finishActivity(WuKongLearnActivity.class);
                finish();
                break;
                
            case CLib.SAE_LEARN_KEY_DEV_BUSY:
            case CLib.SAE_LEARN_KEY_WAIT_TIME_OUT:
                showPageAlert(false);
                finish();
                break;
        }
    }
    
    private void showPageAlert(boolean success){
        String msg = "";
        if (is_edit) {
            msg = success ? 
                    getResources().getString( R.string.wukong_edit_learn_key_success) : 
                        getResources().getString(R.string.wukong_edit_learn_key_failed);
        } else {
            if (success) {
                msg = getString(R.string.wukong_learn_fuc_success).replace("XX", key_name);
            }else {
                msg = getString(R.string.wukong_create_fuc_failed).replace("XX", key_name);
            }
        }
        AlertToast.showAlertCenter(this, msg);
    }
    
    /**
     * Returns true every time, so neither override below ever reaches the superclass back
     * handling; the stop is sent only if the page is not already finishing.
     */
    private boolean handleBackClick(){
        if (!isFinishing()) {
            CLib.ClAcStopLearnKey(handle, (byte) key_id);
            finish();
        }
        return true;
    }
    
    @Override
    protected void onBackBtnClick() {
        if(!handleBackClick()){
            super.onBackBtnClick();
        }
    }

    @Override
    public void onBackPressed() {
        if(!handleBackClick()){
            super.onBackPressed();
        }
    }
}
