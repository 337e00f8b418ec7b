/*
 * Runs the key-learning flow for one key of an AirPlug device. The device handle and key id come
 * from intent extras, and the device's AirPlug object must be found or the page closes. A button
 * click sends the start command, and SDK callbacks then either move the page to step 2 once the
 * device is ready or close it on busy, timeout or success. Leaving by either back path sends a
 * stop command while learning is in progress.
 */
package com.galmevo.airplug;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;

public class AirPlugLearnPageActivity extends BaseActivity {

    /**
     * Moves from idle to start on the first click, and to ready when the device reports it is
     * ready to learn.
     */
    private LearnStatu curStatu = LearnStatu.idle; // 当前状态

    // 从其他activity中获取的数据
    private int handle;
    private DevInfo devInfo;
    private AirPlug airplug;
    /**
     * Key to learn, read from the "key_id" extra; Bundle.getByte gives 0 when the extra is
     * missing.
     */
    private byte keyId;

    // stepView
    private View viewLearnStep1;
    private View viewLearnStep2;

    // TextView
    private TextView txtvStep1Title;
    private TextView txtvStep2Title;
    private TextView txtvStep1Conf;
    private TextView txtvStep2Conf;

    // imageview
    private ImageView imgLearnKey;

    // button
    private Button btnLearnCtr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airplug_learn_page);

        getExtraData();

        initView();

        initDevData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Event 0 is passed, so the base status check runs with no specific event.
        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onBackBtnClick() {
        super.onBackBtnClick();

        // Tells the device to stop learning when the user leaves with the title-bar back button.
        stopLearn();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        stopLearn();
    }

    /**
     * Each device reply re-enables the button, which btnClick disabled after sending the start
     * command.
     */
    @Override
    protected void CallbackHandler(int event, int handle, int error) {
        super.CallbackHandler(event, handle, error);
        switch (event) {
            case CLib.UE_INFO_MODIFY:
                refreshData();
                checkStatus(event, handle, devInfo);
                break;
            case CLib.SAE_LEARN_KEY_DEV_READY_OK:
                setBtnClickable(true);
                curStatu = LearnStatu.ready;
                // From now on the button acts as a stop button; btnClick handles it through the
                // ready state.
                btnLearnCtr.setText(getString(R.string.keylearn_action_stop));

                AlertToast.showAlert(AirPlugLearnPageActivity.this, getString(R.string.airplug_learn_key_ready));

                showStep2();
                break;
            case CLib.SAE_LEARN_KEY_DEV_BUSY:
                setBtnClickable(true);

                AlertToast.showAlert(AirPlugLearnPageActivity.this, getString(R.string.airplug_learn_key_busy));
                finish();
                break;
            case CLib.SAE_LEARN_KEY_WAIT_TIME_OUT:

                AlertToast.showAlert(AirPlugLearnPageActivity.this, getString(R.string.airplug_learn_key_timeout));

                setBtnClickable(true);
                finish();
                break;
            case CLib.SAE_LEARN_KEY_SUCCESSED:
                setBtnClickable(true);
                // Refreshes the stored key info so that pages opened afterwards see the newly
                // learned key.
                airplug.AcRefreshKeyInfo();// 更新按键信息

                AlertToast.showAlert(AirPlugLearnPageActivity.this, getString(R.string.airplug_learn_key_success));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.btn_learn_ctr:
                btnClick();

                break;
            default:
                break;
        }
    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
            keyId = bundle.getByte("key_id");
        }
    }

    /**
     * Unlike the history page, this does not look up the user for phone users. For other users
     * devInfo keeps its old value when no user is found.
     */
    private void refreshData() {
        UserInfo userInfo = null;
        if (isPhoneUser) {
            devInfo = CLib.DevLookup(handle);
        } else {
            userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null) {
                devInfo = userInfo.getMasterDeviceInfo();
            }
        }
    }

    private String getTitleStr() {
            return getString(R.string.airplug_learn_key_learn_page_title);
    }
    private void setBtnClickable(boolean clickable) {
        btnLearnCtr.setEnabled(clickable);
    }

    private void initView() {
        setTitleVisibility(true);
        setTitle(getTitleStr());
        setBackButtonVisibility(true);
        setMoreMenu(false, null, null);

        showStep1();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        viewLearnStep1 = findViewById(R.id.ll_learn_step1);
        viewLearnStep2 = findViewById(R.id.ll_learn_step2);

        txtvStep1Title = (TextView) findViewById(R.id.txtv_step1_title);
        txtvStep2Title = (TextView) findViewById(R.id.txtv_step2_title);
        txtvStep1Conf = (TextView) findViewById(R.id.txtv_step1_comfir);
        txtvStep2Conf = (TextView) findViewById(R.id.txtv_step2_comfir);

        imgLearnKey = (ImageView) findViewById(R.id.imgv_airplug_learn_key);
        // The key image is tinted grey on a white circle outlined in the main colour, and starts
        // hidden.
        imgLearnKey.setColorFilter(getResources().getColor(R.color.read_gray));
        imgLearnKey.setBackgroundDrawable(getGradientDrawable(main_color));
        imgLearnKey.setVisibility(View.GONE);

        btnLearnCtr = (Button) findViewById(R.id.btn_learn_ctr);
        setSubViewOnClickListener(btnLearnCtr);
    }

    private GradientDrawable getGradientDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // A 1dp stroke in pixels, converted by screen density and truncated.
        drawable.setStroke((int) (1.0f * SystemInfo.getInstance().density),
                color);
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    private void showStep1() {
        viewLearnStep1.setVisibility(View.VISIBLE);
        viewLearnStep2.setVisibility(View.GONE);
        txtvStep1Conf.setVisibility(View.GONE);
        // The title of the current step is drawn in the main colour.
        txtvStep1Title.setTextColor(main_color);
    }

    private void showStep2() {
        viewLearnStep1.setVisibility(View.GONE);
        viewLearnStep2.setVisibility(View.VISIBLE);
        txtvStep1Conf.setVisibility(View.VISIBLE);
        // Step 1 is shown as done: its confirmation appears and its title returns to black.
        txtvStep1Title.setTextColor(Color.BLACK);
        txtvStep2Conf.setVisibility(View.GONE);
        txtvStep2Title.setTextColor(main_color);
    }

    /**
     * 初始化设备数据
     */
    private void initDevData() {
        refreshData();
        // Without the AirPlug object no learn command can be sent, so the page closes.
        if (devInfo != null && devInfo.airPlug != null) {
            airplug = devInfo.airPlug;
        } else {
            AlertToast.showAlert(AirPlugLearnPageActivity.this, getString(R.string.sys_dev_offline));
            finish();
        }
    }

    /**
     * In the idle state a click starts learning, and in the ready state it cancels learning and
     * closes the page. In the start state the button is disabled, so clicks are not handled until
     * the device replies.
     */
    private void btnClick() {
        if (curStatu == LearnStatu.idle) { // 点击开始学习
            airplug.AcStartLearnKey(keyId);
            curStatu = LearnStatu.start;

            setBtnClickable(false);
        } else if (curStatu == LearnStatu.ready) { // 点击取消学习
            curStatu = LearnStatu.idle;
            airplug.AcStopLearnKey(keyId);

            AlertToast.showAlert(AirPlugLearnPageActivity.this, getString(R.string.airplug_learn_key_stop_learn));

            finish();
        }
    }

    private void stopLearn() {
        // A stop command is sent only once a start command has gone out.
        if (curStatu == LearnStatu.ready || curStatu == LearnStatu.start) { // 停止学习
            airplug.AcStopLearnKey(keyId);
        }
    }

    private enum LearnStatu {
        idle, start, ready, failed
    }

}
