/*
 * Guides the user through learning one remote-control key in two steps. Step 0 offers a start
 * button that asks the native library to begin learning, and once the device reports it is ready,
 * step 1 offers a stop button. The intent extras give the device handle, remote id, key id and
 * whether the key is a fixed or a user key, and those four values feed every library call and
 * lookup. Device events arrive through CallbackHandler: a success event only sets a flag, and the
 * next device-info update must confirm that the key now holds a code before the screen closes.
 * Failure and busy events return to step 0, a timeout closes the screen, and leaving with back
 * stops any learning in progress.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;

public class KeyLearningActivity extends BaseActivity {
    private TextView tvStepContent;
    private ImageView ivStepContent;
    private Button btStep;

    /**
     * One entry per step, filled in initSubView in step order; enterStep indexes these lists, so
     * their size has to match stepNum.
     */
    private ArrayList<RelativeLayout> rlSteps = new ArrayList<RelativeLayout>();
    private ArrayList<TextView> tvSteps = new ArrayList<TextView>();
    private ArrayList<ImageView> ivSteps = new ArrayList<ImageView>();

    /**
     * btText and ivContentRid are indexed by step number: index 0 is the start step and index 1 is
     * the stop step.
     */
    private ArrayList<String> btText = new ArrayList<String>();
    private ArrayList<Integer> ivContentRid = new ArrayList<Integer>();

    /**
     * These zero defaults stay in place when the intent carries no extras.
     */
    private int handle = 0;
    private byte rcId = 0;
    private byte keyId = 0;

    /**
     * Chooses between the fixed-key and user-key tables, both for the title and for the result
     * check.
     */
    private boolean fixKey = false;
    /**
     * learnStep is the current step and stepNum is the number of steps; entering a step at or past
     * stepNum closes the screen.
     */
    private int learnStep = 0;
    private int stepNum = 2;

    private String[] contents;
    private String[] titles;
    private String[] fixKeyNames;

    /**
     * Set by the library's success event and read on the following device-info update; nothing
     * here resets it, so every later update after a success runs the check again.
     */
    private boolean success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras have to be read before the title lookup below, and the string arrays have to
        // be loaded before enterStep uses contents and fixKeyNames.
        getIntenData();
        initData();
        setContentView(R.layout.page_key_learning);

        // The title is the user key's name, or for a fixed key an entry of the name array chosen
        // by the id-to-index mapping; if the device or the key is missing, the title stays
        // unchanged.
        DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (info != null && info.airPlug != null) {
            if (!fixKey) {
                RcUserKeyInfo userKeyInfo = info.airPlug.findUserKey(rcId, keyId);
                if (userKeyInfo != null && userKeyInfo.name != null) {
                    setTitle(userKeyInfo.name);
                }
            } else {
                setTitle(fixKeyNames[fixKeyIdNameIndex(rcId, keyId)]);
            }
        }

        // Relies on initSubView having already found the step views; step 0 shows the start
        // button.
        enterStep(0);
    }

    /**
     * True only when remote data exists and the learned key, looked up in the fixed or user table
     * by rcId and keyId, reports has_code.
     */
    private boolean checkLearnResult(DevInfo info) {
        boolean ret = true;

        if (!checkRcData(info)) {
            ret = false;
        } else if (fixKey) {
            RcFixedKeyInfo keyInfo = info.airPlug.findFixKey(rcId, keyId);
            if (keyInfo != null && keyInfo.has_code) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            RcUserKeyInfo keyInfo = info.airPlug.findUserKey(rcId, keyId);
            if (keyInfo != null && keyInfo.has_code) {
                ret = true;
            } else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Requires at least one of the set-top box or TV remote records to exist.
     */
    private boolean checkRcData(DevInfo info) {
        return info != null
                && info.airPlug != null
                && info.airPlug.priv_rc != null
                && (info.airPlug.priv_rc.stb_info != null
                        || info.airPlug.priv_rc.tv_info != null);
    }

    /**
     * Rows 0 through step are shown, while the indicator images are shown only for steps before
     * this one; step 1, for example, shows both rows but only the first image. A step of stepNum
     * or more finishes the activity instead, which is how a timeout or a success closes the
     * screen.
     */
    private void enterStep(int step) {
        learnStep = step;
        if (learnStep >= stepNum) {
            finish();
        } else {
            for (int i = 0; i < rlSteps.size(); i++) {
                if (i <= step) {
                    rlSteps.get(i).setVisibility(View.VISIBLE);
                } else {
                    rlSteps.get(i).setVisibility(View.GONE);
                }
            }

            for (int i = 0; i < ivSteps.size(); i++) {
                if (i < step) {
                    ivSteps.get(i).setVisibility(View.VISIBLE);
                } else {
                    ivSteps.get(i).setVisibility(View.GONE);
                }
            }

            tvStepContent.setText(contents[step]);
            ivStepContent.setImageResource(ivContentRid.get(step));
            btStep.setText(btText.get(step));
        }
    }

    /**
     * finish() only schedules the close, so when there are no extras onCreate keeps running with
     * the zero defaults.
     */
    private void getIntenData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null){
            finish();
            return;
        }

        this.handle = bundle.getInt("handle");
        this.rcId = bundle.getByte("rc_id");
        this.keyId = bundle.getByte("key_id");
        this.fixKey = bundle.getBoolean("fix_key");
    }

    /**
     * Loads two button labels and two images, one per step, in step order.
     */
    private void initData() {
        this.contents = this.getResources().getStringArray(R.array.wk_eh_learn_steps_content);
        this.titles = this.getResources().getStringArray(R.array.wk_eh_learn_steps_title);
        this.fixKeyNames = getResources().getStringArray(R.array.wk_eh_fix_keys);

        btText.add(getString(R.string.keylearn_action_start));
        btText.add(getString(R.string.keylearn_action_stop));

        ivContentRid.add(R.drawable.wukong_eh_learn_step1);
        ivContentRid.add(R.drawable.wukong_eh_learn_step2);
    }

    /**
     * Step 0 sends the start request and waits for the ready event before advancing; step 1 sends
     * stop and returns to step 0 at once, without waiting for a reply.
     */
    private void onClickStep() {
        switch (learnStep + 1) {
            case 1:
                CLib.ClRcStartLearn(handle, rcId, keyId);
                break;

            case 2:
                CLib.ClRcStopLearn(handle, rcId, keyId);
                enterStep(0);
                break;
        }
    }

    /**
     * Learning is only in progress on the device during step 1, so stop is sent only then.
     */
    private void stopLearning() {
        if (learnStep == 1) {
            CLib.ClRcStopLearn(handle, rcId, keyId);
        }
    }

    @Override
    protected void CallbackHandler(int event, int objHandle, int errNo) {
        Log.Activity.d("xxxddd key learn event = " + event);
        switch (event) {
            // learning started
            case CLib.SAE_LEARN_KEY_DEV_READY_OK:
                // The device is now listening for the key, so the button switches to stop.
                enterStep(1);
                break;

            // learning failed
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast
                        .showAlert(this, getString(R.string.airplug_learn_key_fail));
                enterStep(0);
                break;

            // learning timed out
            case CLib.SAE_LEARN_KEY_WAIT_TIME_OUT:
                AlertToast.showAlert(this,
                        getString(R.string.airplug_learn_key_timeout));
                // Passing stepNum makes enterStep finish the activity.
                enterStep(stepNum);
                break;

            // device busy
            case CLib.SAE_LEARN_KEY_DEV_BUSY:
                AlertToast.showAlert(this,
                        getString(R.string.airplug_learn_key_busy));
                enterStep(0);
                break;

            // learning succeeded, confirmed on the next device update
            case CLib.SAE_LEARN_KEY_SUCCESSED:
                // Nothing happens yet; the UE_INFO_MODIFY branch confirms the key code once the
                // device data refreshes.
                success = true;
                break;

            case CLib.UE_INFO_MODIFY:
                // Device info is fetched again because this update may carry the newly learned
                // key.
                DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser);
                checkStatus(event, objHandle, info);
                if (success && checkLearnResult(info)) {
                    AlertToast.showAlert(this, getString(
                            R.string.airplug_learn_key_success));
                    enterStep(stepNum);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        switch (id) {
            case R.id.step_btn:
                onClickStep();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        rlSteps.add((RelativeLayout) findViewById(R.id.rl_step1));
        rlSteps.add((RelativeLayout) findViewById(R.id.rl_step2));
        ivSteps.add((ImageView) findViewById(R.id.iv_step1));
        ivSteps.add((ImageView) findViewById(R.id.iv_step2));
        tvSteps.add((TextView) findViewById(R.id.tv_step1));
        tvSteps.add((TextView) findViewById(R.id.tv_step2));

        tvStepContent = (TextView) findViewById(R.id.tv_step_content);
        ivStepContent = (ImageView) findViewById(R.id.iv_step_content);
        btStep = (Button) findViewById(R.id.step_btn);

        // Needs at least two entries in titles, which initData loads when onCreate calls it before
        // setContentView.
        for (int i = 0; i < tvSteps.size(); i++) {
            tvSteps.get(i).setText(titles[i]);
        }

        setOnClickListner(btStep);
    }

    @Override
    protected void onBackBtnClick() {
        super.onBackBtnClick();
        // Tells the device to stop if the user leaves in the middle of learning.
        stopLearning();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopLearning();
    }

    /**
     * Uses the set-top box mapping when rcId matches that record's d_id, otherwise the TV mapping
     * when it matches the TV record's d_id; missing device data or no match gives index 0.
     */
    int fixKeyIdNameIndex(int rcId, int keyId) {
        int ret = 0;
        DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (info == null
                || info.airPlug == null
                || info.airPlug.priv_rc == null) {
            return ret;
        }

        if (info.airPlug.priv_rc.stb_info != null
                && info.airPlug.priv_rc.stb_info.d_id == rcId) {
            ret = fixStbKeyIdNameIndex(keyId);
        } else if (info.airPlug.priv_rc.tv_info != null
                && info.airPlug.priv_rc.tv_info.d_id == rcId) {
            ret = fixTvKeyIdNameIndex(keyId);
        }

        return ret;
    }

    // Maps a set-top box key id to its index in the fixed key names array.
    int fixStbKeyIdNameIndex(int keyId) {
        int ret = 0;
        // Any id not listed falls back to index 0, the same value used when no remote matches.
        switch (keyId) {
            case 23:
                ret = 1;
                break;

            case 46:
                ret = 2;
                break;

            case 12:
                ret = 3;
                break;

            case 21:
                ret = 4;
                break;

            case 19:
                ret = 5;
                break;

            case 17:
                ret = 6;
                break;

            case 20:
                ret = 7;
                break;

            case 18:
                ret = 8;
                break;

            case 29:
                ret = 9;
                break;

            case 30:
                ret = 10;
                break;

            case 15:
                ret = 11;
                break;

            case 16:
                ret = 12;
                break;

            case 13:
                ret = 13;
                break;

            case 14:
                ret = 14;
                break;

            default:
                ret = 0;
                break;
        }
        return ret;
    }

    // Maps a TV key id to its index in the fixed key names array.
    int fixTvKeyIdNameIndex(int keyId) {
        int ret = 0;
        // With no default branch, unlisted ids keep the initial 0. For example, TV key id 33 maps
        // to index 11, the same index as set-top box id 15.
        switch (keyId) {
            case 0:
                ret = 3;
                break;

            case 33:
                ret = 11;
                break;

            case 34:
                ret = 12;
                break;

            case 37:
                ret = 15;
                break;

            case 31:
                ret = 16;
                break;
        }
        return ret;
    }
}
