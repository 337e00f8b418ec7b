/*
 * Drives the control panel screen for one air-plug device, identified by the integer handle in the
 * launching intent. refreshData looks the device up and caches its DevInfo, AirPlug and ElecApi.
 * refreshControler then tints each key icon from the device's key list, enabling the panel only
 * once that list is non-empty; until then it asks CLib for key info behind a wait dialog. Every
 * key view carries its key id as a Byte tag, so touch and click callbacks map a view straight to
 * an AirPlugNoScreenKeyInfo, which is either sent with AcCtrKey or opens AirPlugLearnPageActivity.
 * CallbackHandler reloads and redraws on library events, and a Timer refreshes power use every
 * five seconds between onResume and onPause.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenu;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * @ClassName: AirPlugPanelActivity
 * @Description: 智能面板控制页
 */
public class AirPlugPanelActivity extends BaseActivity {
    /**
     * Created lazily by showWaitDialog and then reused, so at most one wait dialog exists per
     * screen.
     */
    private CustomProgressBarDialog cpbDialog = null;

    /**
     * Device handle from the intent extras, or 0 when absent; every device lookup, key-info
     * request and power refresh uses it.
     */
    private int handle = 0;
    private DevInfo dev;
    /**
     * Mirrors dev.airPlug and is null whenever no device was found; click and refresh paths check
     * it before touching keys.
     */
    private AirPlug airplug;
    // 耗电查看使用
    private ElecApi elecObj;

    private ImageView imgTempThermometer;
    private ImageView imgFanIcon;

    /**
     * These four views are the larger touch areas that receive clicks and touches, while the
     * matching ImageViews below are the icons that get tinted; filterSwap maps each area to its
     * icon.
     */
    private View    windCut;
    private View    windAdd;
    private View    tempAdd;
    private View    tempCut;
    private ImageView    imgWindCut;
    private ImageView    imgWindAdd;
    private ImageView    imgTempAdd;
    private ImageView    imgTempCut;

    private ImageView imgPower;
    private ImageView imgModeCold;
    private ImageView imgModeHot;
    private ImageView imgModeSweep;
    private ImageView imgModeSave;
    private ImageView           imgLearnPowerOn;
    private TextView            tvLearnPowerOn;
    private ImageView           imgLearnPowerOff;
    private TextView            tvLearnPowerOff;

    private LinearLayout scLinearLayout;

    private TextView txtvTempUnit;

    private TextView txtvCurPower;
    private TextView txtvCurOnOff;
    private TextView txtvCurTemp;

    /**
     * True selects the power on/off layout, false the full key layout; refreshType changes it only
     * when the device supports switching panel types.
     */
    private boolean isLcd = false;
    private Button btnLearningMode;
    private LinearLayout llNcTemp, llLcdTemp;
    private RelativeLayout rlNcDetail;
    /**
     * The nine key icons stored by initSubView; refreshControler and setAllViewColorFilter loop
     * over it, so it must be filled before either runs.
     */
    private ImageView[] imageViews;
    private LinearLayout ncLayout;
    /**
     * Square LCD button size, computed by calcLcdBtSize from the activity width.
     */
    private int btLcdWidth = 0;
    private int btLcdHeight = 0;
    private LinearLayout llDisplayBoard;
    /**
     * The starting value is replaced by main_color in initSubView, and initThemeRes copies this
     * field into colorLearned.
     */
    private int colorNormalbg = -10897442;
    private TextView tvLcdTempNum;
    private TextView tvLcdTempUnit;
    /**
     * Starts from the intent's "isNewDev" flag and is flipped by the learning button; while true,
     * every key click opens the learn page instead of sending.
     */
    private boolean isLearningMode = false;
    private SoundUtls soundUtls;
    /**
     * Null whenever no refresh timer is running, which lets startRefreshElecTimer avoid stacking
     * timers.
     */
    private Timer elecTimer;

    /**
     * KEYUP and REFRESH share the value 2, so both take the default branch of
     * setBindViewFilterColor and tint by learned state; only KEYDOWN gives the pressed colour.
     */
    private final static int    VIEW_COLOR_SET_ACTION_KEYDOWN   = 0x01;
    private final static int    VIEW_COLOR_SET_ACTION_KEYUP   = 0x02;
    private final static int    VIEW_COLOR_SET_ACTION_REFRESH   = 0x02;
    private int                 colorPressed;
    private int                 colorLearned;
    private int                 colorLearning;
    private int                 colorFbd;
    /**
     * Set on every ACTION_DOWN and reused on ACTION_UP; ACTION_UP looks the key up itself only
     * while this is still null.
     */
    private AirPlugNoScreenKeyInfo  lastPressDownKeyInfo;




    /**
     * Runs on every start, so the visible layout follows the device's current panel type each time
     * the screen returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshType();
    }

    /**
     * Extras are read first because refreshData needs the handle, and initThemeRes must run before
     * refreshControler, which tints views with colorFbd, colorLearned and colorLearning.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            handle = b.getInt("handle", 0);
            isLearningMode = b.getBoolean("isNewDev", false);
        }
        setContentView(R.layout.air_plug_page_control_board_new);
        setTitleVisibility(false);
        refreshData();
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        setStatusErrFullScreenEnabled(true);
        initTitle();
        initThemeRes();
        refreshControler();
        setLearningModeViewText();
        setCurPower();
    }

    /**
     * current_pan_type 1 picks the key layout and 2 the LCD layout, but only when
     * is_support_switch_pan is set; any other value keeps the previous isLcd. The visibility and
     * the key tints are then redrawn to match.
     */
    private void refreshType() {
        if (dev != null && dev.airPlug != null) {
            if (dev.airPlug.is_support_switch_pan && dev.airPlug.current_pan_type == 1) {
                isLcd = false;
            } else if (dev.airPlug.is_support_switch_pan && dev.airPlug.current_pan_type == 2) {
                isLcd = true;
            }
        }
        setViewVisibility();
        refreshControler();
    }

    /**
     * Uses the width filled in by getActivitySize; for a width of 1080, 1080 * 0.33 = 356.4, which
     * truncates to a 356 by 356 button.
     */
    private void calcLcdBtSize() {
        getActivitySize();
        btLcdWidth = (int) (width * 0.33f);
        btLcdHeight = btLcdWidth;
    }

    //耗电量刷新
    private void startRefreshElecTimer(){
        // First run after 5000 ms and then every 5000 ms on the Timer's own thread; each tick asks
        // for new power data only while elecObj exists and the device is online.
        final int REFRESH_SPCAE = 5000;
        if(elecTimer == null){
            elecTimer = new Timer();
            elecTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(elecObj != null){
                        if(dev != null && dev.is_online){
                            elecObj.refreshElecInfo(handle);
                        }
                    }
                }
            }, REFRESH_SPCAE, REFRESH_SPCAE);
        }
    }

    /**
     * Cancelling and clearing the field lets the next onResume create a fresh timer, since a
     * cancelled Timer cannot schedule again.
     */
    private void stopRefreshTimer(){
        if(elecTimer != null){
            elecTimer.cancel();
            elecTimer = null;
        }
    }

    /**
     * The button's selected state and text colour (green when on, white when off) both mirror
     * isLearningMode.
     */
    private void setLearningModeViewText() {
        btnLearningMode.setSelected(isLearningMode);
        if (isLearningMode) {
            btnLearningMode.setTextColor(Color.GREEN);
        } else {
            btnLearningMode.setTextColor(Color.WHITE);
        }
    }


    /**
     * Settings, reboot and about are always added; upgrade appears only when the device has
     * upgrade info and isUpgradeRead returns true.
     */
    private void initTitle() {
        MoreMenu mm = new MoreMenu();
        mm.setActivity(this, handle);
        mm.add(MoreMenu.ItemId.SETTINGS);
        mm.add(MoreMenu.ItemId.REBOOT);
        if (dev != null && dev.upInfo != null && dev.isUpgradeRead()) {
            mm.add(MoreMenu.ItemId.UPGRADE);
        }
        mm.add(MoreMenu.ItemId.ABOUT);
        mm.addToActivity(false);
    }

    /**
     * Keeps the varargs array itself as the icon list.
     */
    private void addAllImageViews2Array(ImageView... imageViews) {
        this.imageViews = imageViews;
    }

    /**
     * colorLearned takes whatever colorNormalbg holds at this moment, so the learned tint is the
     * value written before this call.
     */
    private void initThemeRes() {
        Resources res = getResources();
        colorLearned = colorNormalbg;
        colorFbd = res.getColor(R.color.main_offline);
        colorPressed = res.getColor(R.color.statu_pressed_deep);
        colorLearning = res.getColor(R.color.read_gray);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        btnLearningMode = (Button) findViewById(R.id.btn_learning_mode);
        // 控制板
        llDisplayBoard = (LinearLayout) findViewById(R.id.rl_control_container1);
        txtvCurPower = (TextView) findViewById(R.id.txt_cur_power);
        txtvCurOnOff = (TextView) findViewById(R.id.txt_cur_onoff);
        txtvCurTemp = (TextView) findViewById(R.id.tv_disply_temp_num);

        txtvTempUnit = (TextView) findViewById(R.id.tv_disply_temp_sign);

        imgTempAdd = (ImageView) findViewById(R.id.ib_temp_add);
        imgTempCut = (ImageView) findViewById(R.id.ib_temp_cut);
        imgWindAdd = (ImageView) findViewById(R.id.ib_fan_add);
        imgWindCut = (ImageView) findViewById(R.id.ib_fan_cut);
        imgTempThermometer = (ImageView) findViewById(R.id.iv_temp_thermometer);
        imgFanIcon = (ImageView) findViewById(R.id.iv_fan_thermometer);


        tempAdd = findViewById(R.id.ib_temp_add_);
        tempCut = findViewById(R.id.ib_temp_cut_);
        windAdd = findViewById(R.id.ib_fan_add_);
        windCut = findViewById(R.id.ib_fan_cut_);

        imgPower = (ImageView) findViewById(R.id.ib_air_plug_switch);
        imgModeCold = (ImageView) findViewById(R.id.img_mode_set_cold);
        imgModeHot = (ImageView) findViewById(R.id.img_mode_set_hot);
        imgModeSweep = (ImageView) findViewById(R.id.img_mode_set_sweep);
        imgModeSave = (ImageView) findViewById(R.id.img_mode_save);

        ncLayout = (LinearLayout) findViewById(R.id.ll_nc_container);

        // 无屏电源区
        scLinearLayout = (LinearLayout) findViewById(R.id.ll_lcd_container);

        imgLearnPowerOn = (ImageView) findViewById(R.id.bt_on);
        tvLearnPowerOn = (TextView) findViewById(R.id.txt_on);

        imgLearnPowerOff = (ImageView) findViewById(R.id.bt_off);
        tvLearnPowerOff = (TextView) findViewById(R.id.txt_off);

        llLcdTemp = (LinearLayout) findViewById(R.id.rl_lcd_temp);
        tvLcdTempNum = (TextView) findViewById(R.id.lcd_temp_num);
        tvLcdTempUnit = (TextView) findViewById(R.id.lcd_temp_unit);

        llNcTemp = (LinearLayout) findViewById(R.id.ll_nc_temp);
        rlNcDetail = (RelativeLayout) findViewById(R.id.rl_nc_detail);

        // Button sizes must be computed before setLcdBts applies them, and tags must be bound
        // before listeners are attached, because the click and touch callbacks cast each view's
        // tag to Byte.
        calcLcdBtSize();
        setLcdBts();
        bindKeyId();

        // From here on the learned-key tint and the display board share the base class's
        // main_color.
        colorNormalbg = main_color;
        llDisplayBoard.setBackgroundColor(main_color);

        // Twelve views get clicks, but only the nine tagged key views get touch tinting; the
        // learning button and the LCD power buttons are never tinted on press.
        setOnClickListner(tempAdd, tempCut, windAdd, windCut, imgPower, imgModeCold, imgModeHot, imgModeSave, imgModeSweep, btnLearningMode, imgLearnPowerOn, imgLearnPowerOff);
        setViewsTouchListenner(tempAdd, tempCut, windAdd, windCut, imgPower, imgModeCold, imgModeHot, imgModeSave, imgModeSweep);

        // The list holds the icons rather than the touch areas, which is why bindKeyId tags both
        // sets: refreshControler reads these icons' tags to find their keys.
        addAllImageViews2Array(imgTempAdd, imgTempCut, imgWindAdd, imgWindCut, imgPower, imgModeCold, imgModeHot, imgModeSave, imgModeSweep);

        imgTempThermometer.setColorFilter(colorNormalbg);
        imgFanIcon.setColorFilter(colorNormalbg);


        // Tapping the error status bar closes the screen.
        setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    // 不隐私空调要绑定keyid到view上，便于onClick时候，直接获取按键的keyid,减少switch代码。
    private void bindKeyId() {
        tempAdd.setTag((byte) 2);
        tempCut.setTag((byte) 3);
        windAdd.setTag((byte) 4);
        windCut.setTag((byte) 5);
        imgTempAdd.setTag((byte) 2);
        imgTempCut.setTag((byte) 3);
        imgWindAdd.setTag((byte) 4);
        imgWindCut.setTag((byte) 5);
        imgModeCold.setTag((byte) 6);
        imgModeHot.setTag((byte) 7);
        imgModeSweep.setTag((byte) 8);
        imgModeSave.setTag((byte) 9);
        imgPower.setTag((byte) 1);
        imgLearnPowerOn.setTag((byte) 2);
        imgLearnPowerOff.setTag((byte) 1);
    }

    /**
     * Routes touches of each view to baseOnTouchListenerCallBack through the base class.
     */
    private void setViewsTouchListenner(View... views) {
        for (View v : views) {
            setSubViewOnTouchListener(v);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops power polling whenever the screen leaves the foreground; onResume starts it again.
        stopRefreshTimer();
    }

    @Override
    protected void onDestroy() {
        // Releases the sound pool and clears the field; the timer is stopped again in case onPause
        // did not run first.
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
            soundUtls = null;
        }
        stopRefreshTimer();
    }

    @Override
    protected void onRestart() {
        // Re-reads the sound and vibration settings and reloads the device, because both may have
        // changed while the screen was stopped.
        super.onRestart();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        refreshData();
        refreshControler();
    }

    /**
     *
     * @Title: refreshData
     * @Description: 刷新内容
     */
    private void refreshData() {
        // Phone users look the device up by handle directly; otherwise the handle names a user,
        // whose master device is used. When no device exists, the user's local nickname becomes
        // the title.
        if (isPhoneUser) {
            dev = CLib.DevLookup(handle);
            if (dev != null) {
                setTitle(dev.getShowNickorName());
            }
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            } else {
                dev = null;
            }
            if (dev != null) {
                setTitle(dev.getShowNickorName());
            } else {
                if (user != null && user.local_nickname != null && user.local_nickname.length() > 0) {
                    setTitle(user.local_nickname);
                }
            }
        }

        if (dev != null) {
            airplug = dev.airPlug;
        } else {
            airplug = null;
        }

        // When no type class is found, elecObj keeps its previous value rather than being cleared.
        WuDev instance = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (instance != null)
            elecObj = instance.getElecApi(dev);
        if (elecObj == null) {
            Log.Activity.e("elecObj is null!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Action 0 asks the base class to check device status without any library event.
        checkStatus(0, handle, dev);
        startRefreshElecTimer();
    }

    // 判断数据是否初始化好
    private boolean isPageDataValid() {
        if (airplug == null) {
            return false;
        }
        // The page counts as ready only once the device reports a non-empty key list; until then
        // refreshControler asks for key info and keeps the wait dialog up.
        if (airplug.keys == null || airplug.keys.length <= 0) {
            return false;
        }
        return true;
    }

    /**
     *
     * @Title: refreshControler
     * @Description: 刷新控制器界面，按键
     */
    private void refreshControler() {
        if (isPageDataValid()) {
            setAllViewEnable(true);
            for (ImageView v : imageViews) {
                // For example, an icon tagged 6 whose key is not yet learned is tinted
                // colorLearning, and an icon with no matching key gets colorFbd.
                AirPlugNoScreenKeyInfo keyInfo = getKeyInfoByKeyId((Byte) v.getTag());
                setBindViewFilterColor(v, keyInfo, VIEW_COLOR_SET_ACTION_REFRESH);
            }
            dismissWaitDialog();
        } else {
            CLib.ClAcRefreshKeyInfo(handle);
            showWaitDialog();
            setAllViewColorFilter(colorFbd);
            setAllViewEnable(false);
        }
        setCurRoomtemp();
        setCurOnOff();
        refreshLcdLearnColor();
    }

    private AirPlugNoScreenKeyInfo getKeyInfoByKeyId(byte key_id) {
        AirPlugNoScreenKeyInfo keyInfo = null;
        // Throws NullPointerException when airplug or its keys are null; the callers reach here
        // through isPageDataValid, the isLcd check or airplug.keys != null. On duplicate key ids the
        // first match wins, and an unknown id gives null.
        for (AirPlugNoScreenKeyInfo info : airplug.keys) {
            if (info.key_id == key_id) {
                keyInfo = info;
                break;
            }
        }
        return keyInfo;
    }

    /**
     *
     * @Title: refreshLcdLearnColor
     * @Description: 刷新无屏面板的按钮
     */
    private void refreshLcdLearnColor() {
        // Only the LCD layout needs this; key 2 drives the on button and key 1 the off button.
        if (isLcd && airplug != null && airplug.keys != null) {
            AirPlugNoScreenKeyInfo keyInfo = getKeyInfoByKeyId((byte) 2);
            // A learned key gets its coloured selector with no filter; an unlearned or missing key
            // gets the plain image and grey text, so the user can tell which button still needs
            // learning.
            if (keyInfo != null && keyInfo.is_learn_code) {
                imgLearnPowerOn.clearColorFilter();
                imgLearnPowerOn.setImageResource(R.drawable.selector_lcd_learn_power_on);
                tvLearnPowerOn.setTextColor(getResources().getColor(R.color.wk_lcd_learn_power_on));
            }else {
                imgLearnPowerOn.setImageResource(R.drawable.airplug_lcd_lear_power_on);
                imgLearnPowerOn.setColorFilter(getResources().getColor(R.color.gray));
                tvLearnPowerOn.setTextColor(getResources().getColor(R.color.gray));
            }

            keyInfo = getKeyInfoByKeyId((byte)1);
            if (keyInfo != null && keyInfo.is_learn_code) {
                imgLearnPowerOff.clearColorFilter();
                imgLearnPowerOff.setImageResource(R.drawable.selector_lcd_learn_power_off);
                tvLearnPowerOff.setTextColor(getResources().getColor(R.color.wk_lcd_learn_power_off));
            } else {
                imgLearnPowerOff.setImageResource(R.drawable.airplug_lcd_lear_power_off);
                imgLearnPowerOff.setColorFilter(getResources().getColor(R.color.gray));
                tvLearnPowerOff.setTextColor(getResources().getColor(R.color.gray));
            }
        }

    }

    /**
     *
     * @Title: setAllViewColorFilter
     * @Description: 设置所有view控件的颜色
     */
    private void setAllViewColorFilter(int color) {
        // Used to grey out every icon while key data is missing.
        for (ImageView v : imageViews) {
            v.setColorFilter(color);// 通过colorFilter去染色
        }
    }

    /**
     * Enables the touch areas, icon views, learning button and display board; the LCD power
     * buttons are left as they are.
     */
    private void setAllViewEnable(boolean enabled) {
        btnLearningMode.setEnabled(enabled);
        tempAdd.setEnabled(enabled);
        tempCut.setEnabled(enabled);
        windAdd.setEnabled(enabled);
        windCut.setEnabled(enabled);
        imgModeCold.setEnabled(enabled);
        imgModeHot.setEnabled(enabled);
        imgModeSave.setEnabled(enabled);
        imgModeSweep.setEnabled(enabled);
        imgPower.setEnabled(enabled);
        llDisplayBoard.setEnabled(enabled);
    }

    @Override
    protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
        super.baseOnTouchListenerCallBack(v, event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastPressDownKeyInfo = getKeyInfoByKeyId((Byte) v.getTag());
                setBindViewFilterColor(v, lastPressDownKeyInfo, VIEW_COLOR_SET_ACTION_KEYDOWN);
                break;
            case MotionEvent.ACTION_UP:
                if (lastPressDownKeyInfo == null) {
                    lastPressDownKeyInfo = getKeyInfoByKeyId((Byte) v.getTag());
                }
                setBindViewFilterColor(v, lastPressDownKeyInfo, VIEW_COLOR_SET_ACTION_KEYUP);
                break;
            default:
                break;
        }
    }

    /**
     * Order of choice: a missing key gives colorFbd; a key-down gives colorPressed; otherwise a
     * learned key keeps colorLearned and an unlearned one gets colorLearning.
     */
    private void setBindViewFilterColor(View v, AirPlugNoScreenKeyInfo keyInfo, int action) {
        int colorFilter = colorLearned;
        int vId = v.getId();
        if (keyInfo == null) {
            colorFilter = colorFbd;
        } else {
            switch (action) {
                case VIEW_COLOR_SET_ACTION_KEYDOWN:
                    colorFilter = colorPressed;
                    break;
                default:
                    if (!keyInfo.is_learn_code) {
                        colorFilter = colorLearning;// 未学习的按键，置灰
                    }
                    break;
            }
        }
        // The four touch areas are not ImageViews, so their colour goes to the matching icon;
        // every other caller passes an ImageView, which the cast in the else branch relies on.
        if (vId == R.id.ib_temp_add_ || vId == R.id.ib_temp_cut_ || vId == R.id.ib_fan_add_ || vId == R.id.ib_fan_cut_) {
            filterSwap(vId, colorFilter);
        } else {
            ((ImageView) v).setColorFilter(colorFilter);
        }
    }

    /**
     * Ids other than the four touch areas leave every icon unchanged.
     */
    private void filterSwap(int id, int color) {
        if (id == R.id.ib_temp_add_) {
            imgTempAdd.setColorFilter(color);
        } else if (id == R.id.ib_temp_cut_) {
            imgTempCut.setColorFilter(color);
        } else if (id == R.id.ib_fan_add_) {
            imgWindAdd.setColorFilter(color);
        } else if (id == R.id.ib_fan_cut_) {
            imgWindCut.setColorFilter(color);
        }
    }

    /**
     *
     * @Title: setLcdBts
     * @Description: 设置Lcd面板按钮
     */
    private void setLcdBts() {

        int colorOn = getResources().getColor(R.color.wk_lcd_learn_power_on);
        int colorOff = getResources().getColor(R.color.wk_lcd_learn_power_off);
        // 开
        RelativeLayout.LayoutParams on = (android.widget.RelativeLayout.LayoutParams) imgLearnPowerOn.getLayoutParams();
        on.width = btLcdWidth;
        on.height = btLcdHeight;
        imgLearnPowerOn.setLayoutParams(on);
        imgLearnPowerOn.setImageResource(R.drawable.selector_lcd_learn_power_on);
        tvLearnPowerOn.setTextColor(colorOn);
        tvLearnPowerOn.setText(getString(R.string.smart_match_set_power_on));

        // 关
        RelativeLayout.LayoutParams off = (android.widget.RelativeLayout.LayoutParams) imgLearnPowerOff.getLayoutParams();
        off.width = btLcdWidth;
        off.height = btLcdHeight;
        imgLearnPowerOff.setLayoutParams(off);
        imgLearnPowerOff.setImageResource(R.drawable.selector_lcd_learn_power_off);
        tvLearnPowerOff.setTextColor(colorOff);
        tvLearnPowerOff.setText(getString(R.string.smart_match_set_power_off));

    }

    /**
     *
     * @Title: setCurPower
     * @Description: 设置当前电量
     */
    private void setCurPower() {
        // The string resource holds an "XX" placeholder; only its first occurrence is replaced.
        String strPr = getString(R.string.airplug_learn_key_cur_power);
        if (elecObj != null) {
            // getCurPower is divided by 1000 and rounded half-up to one decimal: 1234 gives 1.234
            // and then 1.2, while 1250 gives 1.25 and then 1.3.
            BigDecimal bdTmp = new BigDecimal(elecObj.getCurPower() * 1.0f / 1000);
            bdTmp = bdTmp.setScale(1, BigDecimal.ROUND_HALF_UP);
            txtvCurPower.setText(strPr.replaceFirst("XX", String.valueOf(bdTmp.floatValue())));
        } else {
            txtvCurPower.setText(strPr.replaceFirst("XX", "0"));
        }
    }

    /**
     *
     * @Title: setCurRoomtemp
     * @Description: 设置当前温度
     */
    private void setCurRoomtemp() {
        // Both temperature views are written, so whichever layout is visible shows the current
        // room temperature and unit.
        if (airplug != null) {
            txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, airplug.room_temp)));
            tvLcdTempNum.setText(String.valueOf(MyUtils.getDisplayTemp(this, airplug.room_temp)));
            txtvTempUnit.setText(MyUtils.getTempUintString(this));
            tvLcdTempUnit.setText(MyUtils.getTempUintString(this));
        }
    }

    /**
     *
     * @Title: setCurOnOff
     * @Description: 设置当前开关状态
     */
    private void setCurOnOff() {
        // The display board's enabled state follows the device's on/off state; because this runs
        // after setAllViewEnable in refreshControler, it overrides that setting for the board.
        if (airplug != null) {
            if (airplug.onoff) {
                txtvCurOnOff.setText(getString(R.string.plug_power_on));
            } else {
                txtvCurOnOff.setText(getString(R.string.v3_board_power_down));
            }
            llDisplayBoard.setEnabled(airplug.onoff);
        }
    }

    /**
     *
     * @Title: setViewVisibility
     * @Description: 设置拖拽和学习view的显示和隐藏
     */
    private void setViewVisibility() {
        // The bottom detail panel is hidden in both layouts.
        if (isLcd) {
            scLinearLayout.setVisibility(View.VISIBLE);
            ncLayout.setVisibility(View.GONE);

            llLcdTemp.setVisibility(View.VISIBLE);
            llNcTemp.setVisibility(View.GONE);

            rlNcDetail.setVisibility(View.GONE);// 底部详细面板
        } else {
            scLinearLayout.setVisibility(View.GONE);
            ncLayout.setVisibility(View.VISIBLE);

            llLcdTemp.setVisibility(View.GONE);
            llNcTemp.setVisibility(View.VISIBLE);

            rlNcDetail.setVisibility(View.GONE);
        }
    }

    private void onCLickLcdPowerOn(View v) {
        if (isLearningMode) {
        }
    }

    private void onCLickLcdPowerOff(View v) {
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // With no device, a click does nothing, not even the sound. The learning button is matched
        // by id before any tag is read because it carries no tag; for other views, an unknown key
        // id is ignored.
        super.baseViewOnClickListerCallBack(v);
        if (airplug != null) {
            // 音效震动
            soundUtls.playSound(1);

            if (v.getId() == R.id.btn_learning_mode) {
                isLearningMode = !isLearningMode;
                setLearningModeViewText();
            } else if (airplug.keys != null) {
                AirPlugNoScreenKeyInfo keyInfo = getKeyInfoByKeyId((Byte) v.getTag());
                if (keyInfo != null) {
                    handleClickEvent(keyInfo);
                }
            }
        }
    }

    private void handleClickEvent(AirPlugNoScreenKeyInfo keyInfo) {
        // In learning mode every key opens the learn page. Otherwise learned keys are sent and
        // unlearned keys open the learn page, which opens only for keys that support learning, so
        // an unlearned key without that support does nothing.
        if (isLearningMode) {
            toLearnKeyPage(keyInfo);
        } else {
            if (keyInfo.is_learn_code) {
                sendCmd(keyInfo);
            } else {
                toLearnKeyPage(keyInfo);
            }
        }
        Log.Activity.d(keyInfo.toString());
    }

    private void sendCmd(AirPlugNoScreenKeyInfo keyInfo) {
        // Any result other than CLib.RS_OK is shown to the user through CLib.showRSErro; success
        // is confirmed later by a library callback.
        int result = airplug.AcCtrKey(keyInfo.key_id);
        Log.Activity.d("click sendCmd key_id=" + keyInfo.key_id);
        if (result != CLib.RS_OK)
            CLib.showRSErro(this, result);

    }

    private void toLearnKeyPage(AirPlugNoScreenKeyInfo keyInfo) {
        // The learn page receives the device handle and the key id as extras.
        if (keyInfo.is_support_learn) {
            Bundle b = new Bundle();
            b.putInt("handle", handle);
            b.putByte("key_id", keyInfo.key_id);
            Intent intent = new Intent(this, AirPlugLearnPageActivity.class);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    private void showWaitDialog() {
        // The dialog is built once, can be cancelled by the user, and is never shown twice at the
        // same time.
        if (cpbDialog == null) {
            cpbDialog = new CustomProgressBarDialog(this);
            cpbDialog.setCancelable(true);
            cpbDialog.setMsg("");
        }
        if (!cpbDialog.isShowing()) {
            cpbDialog.show();
        }
    }

    private void dismissWaitDialog() {
        if ((cpbDialog != null) && cpbDialog.isShowing()) {
            cpbDialog.dismiss();
        }
    }

    @Override
    protected void CallbackHandler(int action, int d_handle, int result) {
        // Login state events only re-check status. Info-change and control-success events reload
        // the device, redraw keys and power, re-check status and update the panel type. Control
        // failures show a centred toast.
        super.CallbackHandler(action, d_handle, result);
        Log.Activity.d("---panel-handle：" + handle + "--event-obj_handle：" + d_handle + "-->controller event: " + action);
        switch (action) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                checkStatus(action, d_handle, dev);
                break;
            case CLib.UE_INFO_MODIFY:
            case CLib.SAE_COMMON_CTRL_OK:
                refreshData();
                refreshControler();
                setCurPower();
                checkStatus(action, d_handle, dev);
                sendTypeTabBroadcast();
                break;
            case CLib.SAE_AIR_CTRL_FAILED:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));// 控制失败
                break;
            case CLib.SAE_CTRL_LED_FAILED:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));// 控制失败
                break;
            default:
                break;
        }

    }

    /**
     *
     * @Title: sendTypeTabBroadcast
     * @Description: 发送tab type更新广播
     */
    private void sendTypeTabBroadcast() {
        // A device that supports switching and reports a non-zero panel type updates this screen's
        // layout directly; otherwise the panel type is broadcast under "panType". airplug is read
        // here, which refreshData has set to dev.airPlug.
        if (dev != null && dev.airPlug != null) {
            if (dev.airPlug.is_support_switch_pan && dev.airPlug.current_pan_type != 0) {
                refreshType();
            } else {
                Intent intent = new Intent("broadcast_whether_update_pan_type");
                intent.putExtra("panType", airplug.current_pan_type);
                sendBroadcast(intent);
            }
        }
    }

}
