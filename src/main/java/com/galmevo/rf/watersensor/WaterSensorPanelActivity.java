package com.galmevo.rf.watersensor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * Control tab of the RF water sensor (extras "handle", "isShowTitle"): the water wave shows
 * whether water is detected, with the battery level; while it alarms the alarm can be cleared.
 */
public class WaterSensorPanelActivity extends BaseActivity {
    private int handle;
    private boolean showTitle;
    private Obj obj;
    private DevInfo dev;
    private CommDetectorStat commStat;

    private WaterSensorView mWaterView;
    private TextView tvAlarmTitle;
    private TextView tvAlarmMsg;
    private ImageView imgvPower;
    private TextView tvPower;
    private ImageButton ibCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle");
            showTitle = extras.getBoolean("isShowTitle");
        }
        if (!initDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        setContentView(R.layout.activity_water_sensor_panel);
        setTitleVisibility(showTitle);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mWaterView = (WaterSensorView) findViewById(R.id.wsv_water_sensor);
        tvAlarmTitle = (TextView) findViewById(R.id.txtv_ws_alarm_title);
        tvAlarmMsg = (TextView) findViewById(R.id.txtv_ws_alarm_msg);
        imgvPower = (ImageView) findViewById(R.id.imgv_ws_power);
        tvPower = (TextView) findViewById(R.id.tv_ws_power);
        ibCheck = (ImageButton) findViewById(R.id.btn_check);
        setSubViewOnClickListener(ibCheck);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initDevInfo()) {
            refreshUI();
            CLib.ClRFGWDevWorkQuery(dev.handle, new int[]{obj.handle});
        }
        checkStatus(0, handle, dev);
    }

    @Override
    protected void CallbackHandler(int event, int eventHandle, int param) {
        super.CallbackHandler(event, eventHandle, param);
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                if (initDevInfo()) {
                    refreshUI();
                }
                checkStatus(event, eventHandle, dev);
                break;
            default:
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_check && commStat != null) {
            int ret = CLib.ClRfSetAlarmClc(handle);
            if (ret != CLib.RS_OK) {
                CLib.showRSErro(this, ret);
                return;
            }
            commStat.is_alarm = false;
            refreshUI();
        }
    }

    /**
     * The water sensor is an RF slave (dev_type 30, ext_type 50 or 51) whose private data is a
     * {@link CommDetector}.
     */
    private boolean initDevInfo() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        commStat = null;
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
            Slave slave = (Slave) obj;
            if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof CommDetector) {
                commStat = ((CommDetector) slave.rfdev.dev_priv_data).stat;
            }
        }
        return commStat != null;
    }

    private void refreshUI() {
        boolean alarm = commStat.is_alarm;
        mWaterView.setStatus(alarm);
        mWaterView.setWaveStatus(alarm);
        String sensorName = getString(R.string.slave_rf_water_desp);
        if (alarm) {
            tvAlarmTitle.setText(getString(R.string.slave_rf_alarminfo_alarm));
            if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ES)) {
                tvAlarmMsg.setText(sensorName + getString(R.string.slave_rf_senser_desp_noti_after));
            } else {
                tvAlarmMsg.setText(getString(R.string.slave_rf_senser_desp_noti) + sensorName);
            }
            ibCheck.setVisibility(View.VISIBLE);
        } else {
            tvAlarmTitle.setText(getString(R.string.is_guard_open));
            if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ES)) {
                tvAlarmMsg.setText(sensorName + " " + getString(R.string.slave_rf_senser_desp_noti_no_after));
            } else {
                tvAlarmMsg.setText(getString(R.string.slave_rf_senser_desp_noti_no) + sensorName);
            }
            ibCheck.setVisibility(View.INVISIBLE);
        }
        refreshPowerStatus(commStat.abc_battery & 0xff);
    }

    /**
     * Battery 0~100 shows a level icon (0~4) and the percentage; 102 means charging.
     */
    private void refreshPowerStatus(int battery) {
        int powerLevel;
        if (battery > 100) {
            powerLevel = battery == 102 ? 4 : 0;
            tvPower.setVisibility(View.GONE);
        } else {
            if (battery == 100) {
                powerLevel = 4;
            } else if (battery >= 75) {
                powerLevel = 3;
            } else if (battery >= 50) {
                powerLevel = 2;
            } else if (battery >= 25) {
                powerLevel = 1;
            } else {
                powerLevel = 0;
            }
            tvPower.setVisibility(View.VISIBLE);
            tvPower.setText(battery + "%");
        }
        imgvPower.setImageLevel(powerLevel);
    }
}
