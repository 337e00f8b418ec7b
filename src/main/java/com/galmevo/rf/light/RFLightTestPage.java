/*
 * Shows an RF lamp's state in a timestamped text console and lets a tester send a lamp state built
 * from text fields and a random colour. onCreate reads the intent extras, then initDevInfo
 * resolves the device and its RFLightState, finishing the page if no lamp state is found. For a
 * lamp page (rmtId 0), onResume refreshes and starts a query every 5000 ms that onPause stops, and
 * library callbacks re-resolve or refresh the state. controlCounter tracks sent commands against
 * control replies, and isLocalRefreshEvent holds back info-modify refreshes until refreshRunable
 * clears it after the last reply.
 */
package com.galmevo.rf.light;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * RF灯测试页面，包括遥控器
 */
public class RFLightTestPage extends BaseActivity{
    /** DEBUG开关 */
    private final static boolean DEBUG = true;
    /**
     * Period in milliseconds of the background work query, and the default for refreshDelaySpace.
     */
    public final static int REFRESH_DATA_SPACE = 5000;
    /** 附着设备句柄 */
    private int handle;
    /** 遥控器按键id */
    private byte keyId;
    /** 是否存在遥控器(非0表示本页是配遥控器的界面) */
    private int rmtId;
    /**
     * Read from the "ShowTitle" extra; when false, getExtraData switches to the immersive tab
     * style.
     */
    private boolean showTitle;
    private String titleString;
    /** 发送给APP之后，下次刷新的间隔时间(毫秒) */
    private int refreshDelaySpace = REFRESH_DATA_SPACE;

    /**
     * Set true by controlClick after a successful send; while true, UE_INFO_MODIFY events do not
     * refresh. Only refreshRunable clears it.
     */
    private boolean isLocalRefreshEvent;
    /**
     * Default spacing for sendSpace, in milliseconds.
     */
    private static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 300;
    /** 连续发送命令的时间间隔（用于WLAN单品定义，毫秒）*/
    private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;
    /**
     * Once controlCounter reaches this many unanswered commands, isPoorNetWork is set.
     */
    private static final int MAX_HANDLING_MSG = 50;
    /** 延时刷新Handler */
    private Handler delayRefreshHandler;
    /**
     * Posted by onclickEvent when every pending command has been answered.
     */
    private Runnable refreshRunable;
    /**
     * Set when too many commands are unanswered; cleared when the counter returns to 0 or by
     * cleanClickControl.
     */
    private boolean isPoorNetWork;
    private Runnable dismissRunnable, queryRunnable;
    private SoundUtls soundUtls;
    private DevInfo devInfo;
    /** 灯泡信息数据 */
    private RFLightState lampInfo = null;
    /**
     * 已发送但尚未收到控制结果反馈的命令数，收到反馈后自减
     */
    private int controlCounter;
    /**
     * Starts from the "lamp_type" extra (default 2) and is overwritten by lampInfo.lamp_type once
     * the state is resolved.
     */
    private int lampType;
    /**
     * Last random colour. It is 0 until the random button is pressed, so an earlier send passes 0
     * to setRGB.
     */
    private int r_color;
    private Button btnRandomColor, btnSendCmd;
    /**
     * Written by refreshCurModeId and read by refreshExtraUI.
     */
    private int wc_mode_id;
    private ToggleButton tbEventSwitch;
    private EditText etMode, etLayerMode, etCold, etColdLight, etRGBLight, etPage;


    private TextView tvConsolve;
    /**
     * Holds every console line from every packageMsg call; tvConsolve is reset to the whole buffer
     * after each append.
     */
    private StringBuffer stringBuffer;
    // 时间格式
    private SimpleDateFormat sdf;
    // 随机数
    private Random random;
    /**
     * Shared by all instances; onCreate and onDestroy both reset it to 0xff.
     */
    public static int globleLightValues = 0xff;

    /**
     * Console timestamps use the "HH:mm:ss" pattern in the default locale.
     */
    public RFLightTestPage() {
        controlCounter = 0;
        wc_mode_id = 0;
        sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        stringBuffer = new StringBuffer();
        random = new Random();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globleLightValues = 0xff;

        // Must run before initDevInfo, which depends on handle, rmtId and lampType from the
        // extras.
        getExtraData();
        // On failure initDevInfo has already shown the offline toast and called finish; returning
        // here skips the layout and handler setup.
        if (!initDevInfo()) {
            // 如果if,就表示 lampInfo 已经初始化为null
            return;
        }

        setContentView(R.layout.activity_test_rf_light_layout);
        setStatusErrFullScreenEnabled(true);

        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

        setTitleVisibility(showTitle);

        // A missing title is shown as an empty string.
        setTitle(titleString == null ? "" : titleString);

        delayRefreshHandler = new Handler();

        refreshRunable = new Runnable() {
            @Override
            public void run() {
                isLocalRefreshEvent = false;
            }
        };

        dismissRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };

        // Asks the device at devInfo.handle to query this lamp's work state and logs the return
        // code. It then reposts itself every 5000 ms, even when devInfo is null, until onPause
        // removes it.
        queryRunnable = new Runnable() {

            @Override
            public void run() {
                if (devInfo != null) {
                    int ret = CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[] { handle });
                    Log.Activity.d("ClRFGWDevWorkQuery ret=" + ret);
                }
                delayRefreshHandler.postDelayed(this, REFRESH_DATA_SPACE);
            }
        };

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        globleLightValues = 0xff;

        if (soundUtls != null) {
            soundUtls.release();
        }

        // queryRunnable checks devInfo before querying, so a query still queued does not use the
        // released device.
        devInfo = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only lamp pages re-resolve on resume; a remote-control page keeps the lampInfo built
        // when it was created.
        if (rmtId == 0) {
            if (initDevInfo()) {
                refresh(true);
            }
        }
        checkStatus(0, handle, devInfo);

        if (rmtId == 0) {
            // The first query runs 5000 ms after resume, not at once.
            delayRefreshHandler.postDelayed(queryRunnable, REFRESH_DATA_SPACE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the self-reposting query chain while the page is in the background.
        delayRefreshHandler.removeCallbacks(queryRunnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (soundUtls != null) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        }
    }

    @Override
    protected void CallbackHandler(int event, int handle, int iretVal) {
        super.CallbackHandler(event, handle, iretVal);
        // A handle of 0 means the extras gave no device (0 is the getInt default), so events are
        // ignored.
        if (this.handle == 0) {
            return;
        }
        // Remote-control pages ignore library events.
        if (rmtId == 0) {
            // 动态加载数据
            switch (event) {
                case CLib.UE_LOGOUT:
                case CLib.UE_LOGIN_OFFLINE:
                case CLib.UE_LOGIN_ONLINE:
                case CLib.UE_LOGIN_ERROR:
                    // Login-state events re-resolve the device and lamp. Pending-command counters
                    // reset only when the event is for this page's handle.
                    initDevInfo();
                    checkStatus(event, handle, devInfo);
                    if (this.handle == handle) {
                        cleanClickControl();
                    }
                    break;

                case CLib.UE_INFO_MODIFY:
                    // 自己先给遥控器发命令，再收到广播回来的事件不更新界面
                    if (!isLocalRefreshEvent && initDevInfo()) {
                        refresh(false);
                    }
                    checkStatus(event, handle, devInfo);
                    break;
                // Success and failure both count as a reply and decrement the pending-command
                // count.
                case CLib.SAE_COMMON_CTRL_OK:
                    onclickEvent();
                    break;
                case CLib.SAE_COMMON_CTRL_FAILED:
                    onclickEvent();

                    break;
            }
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        tvConsolve = (TextView) findViewById(R.id.rf_test_tv_consolve);
        tbEventSwitch = (ToggleButton) findViewById(R.id.rf_test_tb_forbid_event);
        btnRandomColor = (Button) findViewById(R.id.rf_test_btn_rgb);
        btnSendCmd = (Button) findViewById(R.id.rf_test_btn_cmd);
        etMode = (EditText) findViewById(R.id.rf_test_et_mode);
        etLayerMode = (EditText) findViewById(R.id.rf_test_et_wc_mode);
        etCold = (EditText) findViewById(R.id.rf_test_et_w);
        etColdLight = (EditText) findViewById(R.id.rf_test_et_wl);
        etRGBLight = (EditText) findViewById(R.id.rf_test_et_rgb_l);
        etPage = (EditText) findViewById(R.id.rf_test_et_page);



        // Reads lampInfo, so it depends on initDevInfo having succeeded in onCreate.
        if (lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_WITH_RGB
                && lampInfo.isRGBMode()) {
            if (!lampInfo.isDataInvalid()) {

            }
        }


        btnRandomColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The chosen colour is shown on the button with its hex value; for example
                // 0xff12ab34 is shown as "ff12ab34".
                r_color = getRandomColor();
                btnRandomColor.setBackgroundColor(r_color);
                btnRandomColor.setText("随机色  " + Integer.toHexString(r_color));

            }
        });

        btnSendCmd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Fills the lamp state from the fields: colour, RGB brightness, mode id, power on,
                // and ctrl_mode from the page field.
                lampInfo.setRGB(r_color);
                lampInfo.l = getEditInt(etRGBLight);
                lampInfo.modeId = getEditInt(etMode);
                lampInfo.power = true;
                lampInfo.ctrl_mode = getEditInt(etPage);

                // Layer lamps first clear cold, action, b and l, which drops the brightness set
                // above. For example, layer mode 3 with fields "50" and "80" gives cold=50,
                // action=80, b=50, l=80 and r=3. Any other mode leaves all four at 0.
                if (lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_LAYER) {
                    lampInfo.cold = 0;
                    lampInfo.action = 0;
                    lampInfo.b = 0;
                    lampInfo.l = 0;

                    // 分层模式：1 设置cold/action，2 设置b/l，3 两者都设置
                    int layerMode = getEditInt(etLayerMode);
                    if (layerMode == 1) {
                        setWC();
                    } else if (layerMode == 2) {
                        setW1C1();
                    } else if (layerMode == 3) {
                        setWC();
                        setW1C1();
                    }
                    lampInfo.r = layerMode;
                } else {
                    // All other lamp types get cold and action from the same two fields.
                    setWC();
                }

                // For layer and smart-switch lamps, fixed ctrl_mode/value pairs (2/4 and 1/5)
                // replace the page field.
                if (lampInfo.lamp_type == RFLightState.LIGHT_TYPE_WC_LAYER) {
                    lampInfo.ctrl_mode = 2;
                    lampInfo.value = 4;
                } else if (lampInfo.lamp_type == RFLightState.LIGHT_TYPE_SMART_SWITCH) {
                    lampInfo.ctrl_mode = 1;
                    lampInfo.value = 5;
                }

                // Sends directly instead of through sendCmd, so the pending counter and
                // local-refresh flag are unchanged; the return code is only logged to the console.
                int ret = lampInfo.setLightState(handle);
                packageMsg("send: " + lampInfo.toString() + "  ret=" + ret);
                tvConsolve.setText(stringBuffer);
            }
        });

        packageMsg("页面初始化成功");
        tvConsolve.setText(stringBuffer);

    }


    /**
     * 生成随机颜色
     */
    private int getRandomColor() {
        // The generator is reseeded with the current milliseconds on every call, so two presses in
        // the same millisecond give the same colour.
        random.setSeed(System.currentTimeMillis());
        // Alpha is always 0xff; each colour channel is 0 to 255.
        return Color.argb(0xff, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }


    private void setWC() {
        lampInfo.cold = getEditInt(etCold);
        lampInfo.action = getEditInt(etColdLight);

    }

    /**
     * Reads the same two fields as setWC but writes them to b and l.
     */
    private void setW1C1() {
        lampInfo.b = getEditInt(etCold);
        lampInfo.l = getEditInt(etColdLight);
    }


    /**
     * Empty text gives 0. Integer.valueOf throws NumberFormatException for text such as "-" or
     * "3000000000", and nothing here catches it.
     */
    private int getEditInt(EditText et) {
        int result = 0;
        Editable edit = et.getEditableText();
        String tempStr = edit.toString();
        if (!TextUtils.isEmpty(tempStr)) {
            result = Integer.valueOf(tempStr);
        }
        return result;
    }

    /**
     * 刷新设备数据
     * @param isFirst 是否第一次刷新
     */
    private void refresh(boolean isFirst) {
        // Only lamp pages write the state to the console.
        if (rmtId == 0) {
            refreshUI();
        }
    }

    /**
     * 事件开关打开时，把灯泡状态输出到控制台
     */
    private void refreshUI() {
        // With the event toggle off, refreshes log nothing.
        if (tbEventSwitch.isChecked()) {
            packageMsg(lampInfo.toString());
            tvConsolve.setText(stringBuffer);
        }
    }

    /**
     * 设置当前的工作模式id<br>
     * 非RGB模式直接取模式id，RGB模式下第一次刷新时根据cold值判断
     * @param isFirst 是否第一次刷新
     */
    private void refreshCurModeId(boolean isFirst) {
        // Outside RGB mode the lamp's modeId is copied. In RGB mode only the first refresh sets
        // it: 11 when cold is 0, 10 when cold equals 1960374, and 9 otherwise. Later RGB refreshes
        // keep the earlier value.
        if (!lampInfo.isRGBMode()) {
            wc_mode_id = lampInfo.modeId;
        } else if (isFirst) {
            if (lampInfo.cold == 0) {
                wc_mode_id = 11;
            } else if (lampInfo.cold == 1960374) {
                wc_mode_id = 10;
            } else {
                wc_mode_id = 9;
            }
        }
    }

    /**
     * 刷新额外的界面
     */
    private void refreshExtraUI() {
        switch (wc_mode_id) {
            case 11:
                break;
            case 9:
                break;
            case 10:
                break;
            default:
                break;
        }
    }

    /**
     * 发送控制命令
     */
    private boolean sendCmd() {
        // Remote-control pages send through ClRFLampRmtCtrl with the remote and key ids; lamp
        // pages call setLightState. An error shows a message, success counts a pending command,
        // and the values are printed in both cases.
        int ret = 0;
        if (rmtId != 0) {// 向遥控器发送命令
            ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
        } else {
            ret = lampInfo.setLightState(handle);
        }
        if (ret != CLib.RS_OK) {
            CLib.showRSErro(getBaseContext(), ret);
        } else {
            controlClick();
        }
        System.out.println("sendCmd  r=" + lampInfo.r + "  g=" + lampInfo.g + "  b=" + lampInfo.b + "  l=" + lampInfo.l + "  c=" + lampInfo.cold);
        return ret == CLib.RS_OK ? true : false;
    }

    /**
     * 点击开关<br>
     * 开关逻辑实现，包括点击声音
     */
    private boolean onClickSwitch() {
        // Plays sound 1 before sending.
        soundUtls.playSound(1);
        return sendCmd();
    }

    /**
     * Only lamp pages count; for example, the 50th unanswered send sets isPoorNetWork.
     */
    private void controlClick() {
        if (rmtId == 0) {
            controlCounter++;
            isLocalRefreshEvent = true;
            if (controlCounter >= MAX_HANDLING_MSG) {
                isPoorNetWork = true;
            }
        }
    }

    /**
     * The count is clamped at 0, so extra replies cannot drive it negative. At 0 the clear timer
     * restarts, so the local-refresh flag clears refreshDelaySpace (5000 ms) after the last reply,
     * and an earlier timer cannot clear it sooner.
     */
    private void onclickEvent() {
        if (rmtId == 0) {
            controlCounter--;
            if (controlCounter <= 0) {
                controlCounter = 0;
                isPoorNetWork = false;
                // 等待APP那边更新，故此处延时发送
                delayRefreshHandler.removeCallbacks(refreshRunable);
                delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
            }
        }
    }

    /**
     * On a remote page, lampInfo is created once from lampType and later calls keep it. On a lamp
     * page it is taken again from the slave's rfdev on each call, and the title is set from the
     * slave name. Returns whether a lamp state exists; when none does, it shows a toast and
     * finishes the page.
     */
    private boolean initDevInfo() {
        if (rmtId != 0) {
            // 获取遥控器连到的主设备
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (lampInfo == null && devInfo != null) {
                lampInfo = new RFLightState(lampType);
                lampInfo.power = true; // 遥控器默认构造就是为了开灯
            }
        } else {

            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                devInfo = obj.dev_info;
                if (obj instanceof Slave) {
                    Slave slave = (Slave) obj;
                    titleString = slave.getObjName();
                    if (slave.rfdev != null) {
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }
            }
        }
        if (lampInfo == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        } else {
            lampType = lampInfo.lamp_type;
        }
        return lampInfo != null;
    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing remote id reads as 0, which makes this a lamp page; the key id defaults to
            // 0.
            handle = bundle.getInt("handle", 0);
            rmtId = bundle.getInt("remote_control_id");
            lampType = bundle.getInt("lamp_type", 2);
            keyId = bundle.getByte("key_id");
            showTitle = bundle.getBoolean("ShowTitle");
            titleString = bundle.getString("title");
            if (!showTitle) {
                setTabImmerseStyle(true);
            }
        } else {
            Log.Activity.e("error extras data!");
        }
    }

    /**
     * Clears the pending state but leaves isLocalRefreshEvent to refreshRunable.
     */
    private void cleanClickControl() {
        controlCounter = 0;
        isPoorNetWork = false;
    }

    /**
     * Appends lines of the form "14:03:07-----info" with a newline; the caller refreshes the
     * TextView.
     */
    private void packageMsg(String info) {
        stringBuffer.append(sdf.format(new Date(System.currentTimeMillis()))).append("-----").append(info).append("\n");
    }


    private void sendRgbValue(int rValue, int gValue, boolean isLocal) {

    }

    private void sendColdValue(final int cValue, final int wValue, final boolean isLocal) {


    }

}
