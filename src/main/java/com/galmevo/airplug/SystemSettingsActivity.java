/*
 * Shows one settings screen for two cases: app-wide preferences when the incoming "handle" extra
 * is 0, and settings for one device otherwise. onCreate reads the handle, and getDevInfo turns it
 * into a DevInfo plus its WuDev type helper and ElecApi. initView and setViewVisibility then
 * choose which rows show, based on device type, language and build flags. Clicks reach
 * baseViewOnClickListerCallBack by view id, and each one calls a CLib control function, stores a
 * choice through ConfigUtils or Config, or opens another activity; language and theme changes
 * restart the app through SplashActivity. Library events come back through CallbackHandler, and a
 * static handler updates the upgrade row.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLedOnStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.JnbInternationalDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.PDCJcxDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WunengSaudiDev;
import com.ixnezo.http.AppUpgradeHelper;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.ElecSetUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.LanguageManager.LanguageId;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.detect.DetectActivity;
import com.galmevo.airplug.detect.DetectHelper;
import com.galmevo.pdc.jcx.PdcJCXInfoActivity;

/**
 * 系统设置页面
 */
public class SystemSettingsActivity extends BaseActivity
{
	/**
	 * Type helper for the current device, set in getDevInfo. The instanceof checks on it choose
	 * the visibility branch in setViewVisibility and the info page in onClickInfo. It keeps its
	 * last value when a later lookup finds no device.
	 */
	private WuDev wuDev;
	
    /**
     * Latest device record, reset to null and rebuilt on every getDevInfo call. Null means the
     * handle matched neither a master device, a phone-user device nor an RF slave.
     */
    private DevInfo dev = null;
    /**
     * Taken from the launching intent's "handle" extra and 0 when there are no extras. 0 selects
     * the app-level layout in setViewVisibility and initView; any other value selects the device
     * layout.
     */
    private int handle;
    private View rel_push;
    private RelativeLayout tempCentiLayout, tempFahLayout, tempSetLayout;
    private RelativeLayout electicPeak, electicValley;
    private TextView txtvPeakSetBar, txtvValleySetBar;
    private View viewElecSetBar;
    private CheckBox cbSound, cbViabate, cbPush;
    private View viewNickname, viewPwd;
    private View viewStyle, viewAccountSet;
    private View viewAppSet;
    private View viewStyleDesp;
    private TextView ledmodeSelectVal;
    private ImageView img_nickname, img_pwd, img_info, img_sound, img_viabate, img_push, ivColodTheme,
            ivWarmTheme;
    private ImageView tempCentiImg, tempFahImg, tempCentiSelector, tempFahSelector;
    private ImageView imgPeak, imgValley;
    private RelativeLayout relAccountInfo;
    private RelativeLayout relFeedbackTitle, relSound, relVibrate;
    private RelativeLayout relLang;
    private RelativeLayout relLangCn;
    private RelativeLayout relLangEn, relLangFr,relLangEs;
    private ImageView img_upgrade;
    /**
     * Static so that the static appUpgradeHandler can reach it. It only holds a view once
     * initSubView has bound it, and the same holds for txt_version below.
     */
    private static ImageView img_upgrade_new;
    private static TextView txt_version;
    private CheckBox cbLedSet;

    private Bundle Extras;
    private ImageView viewCn, viewEn, viewFr,viewEs;
    private View view_lede_cb;
    private View view_ledmode;
    private View view_led_list;
    private ImageView ledModeImgOn;
    private ImageView ledModeImgOff;
    private ImageView ledModeImgSmart;

    private SoundUtls soundUtls;
    /**
     * Electricity-price API obtained from wuDev. When it is non-null, getDevInfo fills the peak
     * and valley time texts, and setViewVisibility can pick the price branch.
     */
    private ElecApi elecObj;
    private RelativeLayout paraAdjust;
    private RelativeLayout ledRegainSetting;
    private View paraAdjustTop;
    private ImageView imgParaAdjust;

    /**
     * Handle passed to SplashActivity after a language or theme change. initView sets it to the
     * owning user's handle for a phone user with a device, and to handle in every other case.
     */
    private int phoneUserHandle;

    private RelativeLayout rel_upgrade, rel_upgrade_detail;
    private AppUpgradeHelper appUpgradeHelper;

    private View vBottomFull;
    private View vBottomDetect;
    private RelativeLayout relDetect,relDetectPower,relDetectPut,relDetectNetwork;
    private CheckBox cbDetectPower,cbLedRegain;
    private DetectHelper detectHelper;
    private ImageView ivDetect, ivDetectFile, ivDetectPut;
    /**
     * Slow-start state of a lamp. It is copied from LedeLampInfo in getDevInfo, or created on the
     * first toggle in onClickLedRegain. Its valid flag decides whether the regain row shows for
     * lamps.
     */
    private LedeLedOnStat ledOnStat;

    public static final int SET_TYPE_APPSET = 1;
    public static final int SET_TYPE_AIRPLUGSET = 2;
    public static final int SET_TYPE_EPLUGSET = 3;
    public static final int SET_TYPE_TMC_JNB = 4;
    public static final int SET_TYPE_TMC_YILIN = 5;
    public static final int SET_TYPE_PDC_JCX = 6;
    public static final int SET_TYPE_LEDE = 7;
    public static final int SET_TYPE_HTCHP = 8;
    public static final int SET_TYPE_CHIFFO = 9;

    public static final String SET_TYPE = "set_type";

    /**
     * Static handler that the upgrade check can post to without holding this activity;
     * Handler(Callback) binds it to the looper of the thread that loads the class. It handles only
     * messages whose what is 4321 and that carry a "newVersion" string. A missing or empty version
     * hides the badge and shows the no-update text. Any other value shows the badge and "V"
     * followed by the version, for example "V2.3".
     */
    public static Handler appUpgradeHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 4321)
            {
                Bundle md = msg.getData();
                if (md != null)
                {
                    String new_version = md.getString("newVersion");
                    System.out.println("---new_version: " + new_version);
                    if (new_version == null || new_version.equals(""))
                    {
                        img_upgrade_new.setVisibility(View.INVISIBLE);
                        txt_version.setText(CLibApplication.getAppContext().getString(R.string.app_upgrade_no_new));
                    }
                    else
                    {
                        img_upgrade_new.setVisibility(View.VISIBLE);
                        txt_version.setText("V" + new_version);
                    }
                }
            }
            // Returning true marks every message as handled, including those with other what codes
            // that were skipped above.
            return true;
        }
    });

    /**
     * The base class sees each event first. The switch then reloads dev and shows a toast for the
     * events this screen cares about, and ignores all other events.
     */
    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle)
    {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, obj_handle, callback_handle));

        super.CallbackHandler(event, obj_handle, callback_handle);

        switch (event)
        {
            // An info change reloads dev and also rebuilds all row visibility, because online
            // state, type data or LED state may have changed. The other reload cases only refresh
            // dev.
            case CLib.UE_INFO_MODIFY:
                getDevInfo();
                initView();
                break;
            case CLib.UE_MODIFY_PASSWD_OK: // 修改设备控制密码成功
                getDevInfo();
                AlertToast.showAlertCenter(this, getString(R.string.sys_settings_pwd_ok));
                break;
            case CLib.UE_MODIFY_PASSWD_FAIL: // 设备密码错误
                AlertToast.showAlertCenter(this, getString(R.string.sys_settings_pwd_fail));
                break;
            case CLib.UE_MODIFY_NICKNAME_OK: // 修改设备名称成功
                getDevInfo();
                
                AlertToast.showAlertCenter(this, getString(R.string.sys_settings_name_ok));
                break;
            case CLib.UE_MODIFY_NICKNAME_FAIL: // 设备名修改错误
                // CLib builds and shows the detailed failure text from the callback handle.
                CLib.showModifyNameDetailError(callback_handle);
                break;
            case CLib.SAE_INFO_MODIFY:
                getDevInfo();
                break;
            case CLib.SAE_CTRL_LED_OK:
                AlertToast.showAlertCenter(getBaseContext(),
                        getString(R.string.sys_settings_led_mode_ok));
                break;
            case CLib.SAE_CTRL_LED_FAILED:
                AlertToast.showAlertCenter(getBaseContext(),
                        getString(R.string.sys_settings_led_mode_fail));
                break;
            case CLib.SAE_SET_NICK_NAME_OK:
                AlertToast.showAlertCenter(getBaseContext(),
                        getString(R.string.sys_settings_name_ok));
                break;
            case CLib.SAE_SET_NICK_NAME_FAILED:
                AlertToast.showAlertCenter(getBaseContext(),
                        getString(R.string.sys_settings_name_fail));
                break;

            default:
                break;
        }
    }

    // 修改名称
    protected void ChangeNickName()
    {
        // When the login-type check refuses control for this handle, the method stops here without
        // any message of its own.
        boolean permit_user_control = DevInfo.checkLoginType(handle, this, getBaseContext());
        if (!permit_user_control)
        {
            return;
        }
        // dev is reloaded first, so the online check uses current state rather than what onStart
        // loaded earlier.
        getDevInfo();
        if (dev != null && dev.is_online == true)
        {
            modName(dev);
        }
        else
        {
            showOfflineAlert();
        }
    }

    // 修改设备开关密码
    protected void ChangePwd()
    {
        boolean permit_user_control = DevInfo.checkLoginType(handle, this, getBaseContext());
        if (!permit_user_control)
        {
            return;
        }
        getDevInfo();
        if (dev != null && dev.is_online == true)
        {
            // Reached only after the same permission and online checks as ChangeNickName. dev_pwd
            // true tells the password page to edit the password of dev.handle.
            Intent intent = new Intent(this, PhoneChangePwdActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("handle", this.dev.handle);
            extras.putBoolean("dev_pwd", true);
            intent.putExtras(extras);
            this.startActivity(intent);
        }
        else
        {
            showOfflineAlert();
        }
    }

    // 修改名称弹窗
    protected void modName(final DevInfo dev_air_plug)
    {
        // A null device opens no dialog at all.
        if (dev_air_plug != null)
        {
            final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
            // The current nickname is prefilled only when it is non-empty; otherwise the hint text
            // shows.
            if (dev_air_plug.nickname != null && dev_air_plug.nickname.length() > 0)
            {
                dialog.setEditText(dev_air_plug.nickname);
            }
            dialog.setEditHintText(this.getString(R.string.hint_nickname));
            // The length watcher is attached only when the library info and its limit exist,
            // capping input at max_user_name_len. Without them the input length is not limited
            // here.
            if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
            {
                EditTextWatcher editTextWatcher = new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len);
                dialog.addEditTextWatcher(editTextWatcher);
            }
            int textColor = this.getResources().getColor(R.color.foreground);
            dialog.setTitleTextColor(AppStyleManager.getStyleRGBColor(this));
            dialog.setButtonTextColor(textColor);
            dialog.setEditTextColor(textColor);
            dialog.setCancelable(true);

            dialog.setTitle(getString(R.string.slave_input_name));

            dialog.setLineColor(AppStyleManager.getStyleRGBColor(this));

            dialog.setDialogBackgound(this.getResources().getDrawable(R.color.air_plug_dialog_dark_bg_li));
            dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String type_String = dialog.getTypeString();
                    // Empty input keeps the dialog open and repeats the prompt. Non-empty input is
                    // sent with ClUserModifyNickname, and the result arrives later in
                    // CallbackHandler as UE_MODIFY_NICKNAME_OK or UE_MODIFY_NICKNAME_FAIL.
                    if (type_String != null && type_String.length() > 0)
                    {
                        CLib.ClUserModifyNickname(dev_air_plug.handle, type_String);
                        dialog.dismiss();
                    }
                    else
                    {
                        AlertToast.showAlert(SystemSettingsActivity.this,
                                SystemSettingsActivity.this.getString(R.string.slave_input_name));
                    }
                }
            });

            dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // 获取最新设备信息
    private void getDevInfo()
    {

        // Clearing dev first means a failed lookup leaves null instead of the previous device.
        // Callers then treat null like an offline device.
        dev = null;
        // For an account login, the device is the master device of the user that owns handle. For
        // a phone user, CLib looks the handle up directly.
        if (isPhoneUser == false)
        {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null)
            {
                dev = userInfo.getMasterDeviceInfo();
            }
        }
        else
        {
            dev = CLib.DevLookup(handle);
        }

        // When neither lookup finds a device, the handle is tried as an RF slave. The slave is
        // wrapped in a virtual DevInfo so the rest of the screen can treat it like a device.
        if (dev == null)
        {
            Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
            if (slave != null)
            {
                dev = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
            }
        }

        if (dev != null)
        {
            // wuDev, elecObj and ledOnStat are only replaced when a device was found. After a
            // failed lookup they keep the values from the last successful one.
            wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            elecObj = wuDev.getElecApi(dev);
            if (elecObj != null)
            {
                // Both time texts are rebuilt on every successful lookup, peak first and then
                // valley. This writes into views, so initSubView must already have bound them.
                getAirplugTime(true);
                getAirplugTime(false);
            }
            
            // ledOnStat is only updated for lamp devices; any other device info leaves the
            // previous value in place.
            if(dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null && dev.com_udp_info.device_info instanceof LedeLampInfo)
            {
            	LedeLampInfo lampInfo = (LedeLampInfo)dev.com_udp_info.device_info;
            	if(lampInfo != null)
            	{
            		ledOnStat = lampInfo.on_stat;
            	}
            }
        }
    }

    /**
     * 获取插座电费设置时间文字信息
     * 
     * @param high_price 为 true 时取峰值时段，否则取谷值时段
     */
    private void getAirplugTime(boolean high_price)
    {
        // Formats the peak window (high_price true) or the valley window as "HH:MM - HH:MM" and
        // writes it into the matching TextView. Nothing changes when the stat info is null.
        int beginMin = 0;
        int timeLength = 0;
        StringBuffer timeTxt = new StringBuffer();
        if (elecObj.getElecStatInfo() != null)
        {

            if (high_price)
            {
                beginMin = elecObj.getElecStatInfo().peak_time.begin_minute;
                timeLength = elecObj.getElecStatInfo().peak_time.last_minute;
            }
            else
            {
                beginMin = elecObj.getElecStatInfo().valley_time.begin_minute;
                timeLength = elecObj.getElecStatInfo().valley_time.last_minute;
            }

            // The end is begin plus length, and one day is subtracted from hours of 24 or more.
            // Example: begin 1380 and length 180 give a start of 23:00; the end is 1560 minutes,
            // hour 26 minus 24 with minute 0, so the text is "23:00 - 02:00". Totals of 2880
            // minutes or more still leave an hour of 24 or more after this single subtraction.
            int beginH = beginMin / 60;
            int endH = (timeLength + beginMin) / 60;
            int beginM = beginMin % 60;
            int endM = (timeLength + beginMin) % 60;
            beginH = beginH >= 24 ? beginH - 24 : beginH;
            endH = endH >= 24 ? endH - 24 : endH;

            timeTxt.append(setStartTime(beginH, beginM)).append(" - ").append(setEndTime(endH, endM));

            /* 显示文字信息 */
            if (high_price)
            {
                txtvPeakSetBar.setText(timeTxt);
            }
            else
            {
                txtvValleySetBar.setText(timeTxt);
            }
        }
    }

    /**
     * Pads the hour and the minute to two digits each, so 7 and 5 become "07:05". Values of 10 or
     * more are appended as they are.
     */
    private StringBuffer setStartTime(int beginH, int beginM)
    {
        StringBuffer timetext = new StringBuffer();
        if (beginH < 10)
        {
            timetext.append("0").append(beginH);
        }
        else
        {
            timetext.append(beginH);
        }
        timetext.append(":");
        if (beginM < 10)
        {
            timetext.append("0").append(beginM);
        }
        else
        {
            timetext.append(beginM);
        }
        return timetext;
    }

    /**
     * Same padding as setStartTime, applied to the end of the window.
     */
    private StringBuffer setEndTime(int endH, int endM)
    {
        StringBuffer timetext = new StringBuffer();
        if (endH < 10)
        {
            timetext.append("0").append(endH);
        }
        else
        {
            timetext.append(endH);
        }
        timetext.append(":");
        if (endM < 10)
        {
            timetext.append("0").append(endM);
        }
        else
        {
            timetext.append(endM);
        }
        return timetext;
    }

    // 根据有没选择设备
    private void setViewVisibility()
    {
        // These rows are hidden on every path. The branches below set all the other rows.
        viewStyle.setVisibility(View.GONE);
        viewStyleDesp.setVisibility(View.GONE);
        relAccountInfo.setVisibility(View.GONE);
        viewNickname.setVisibility(View.GONE);
        viewPwd.setVisibility(View.GONE);
        // App-level screen: the feedback, sound, vibrate, temperature-unit, language and detection
        // rows show. The push, price and parameter-adjust rows are hidden, because they need a
        // device.
        if (handle == 0)
        {
            viewAccountSet.setVisibility(View.GONE);
            viewAppSet.setVisibility(View.VISIBLE);
            relFeedbackTitle.setVisibility(View.VISIBLE);
            relSound.setVisibility(View.VISIBLE);
            relVibrate.setVisibility(View.VISIBLE);
            rel_push.setVisibility(View.GONE);
            tempSetLayout.setVisibility(View.VISIBLE);
            tempCentiLayout.setVisibility(View.VISIBLE);
            tempFahLayout.setVisibility(View.VISIBLE);
            viewElecSetBar.setVisibility(View.GONE);
            electicPeak.setVisibility(View.GONE);
            electicValley.setVisibility(View.GONE);
            paraAdjustTop.setVisibility(View.GONE);
            paraAdjust.setVisibility(View.GONE);
            relLang.setVisibility(View.VISIBLE);
            relLangCn.setVisibility(View.VISIBLE);
            relLangEn.setVisibility(View.VISIBLE);
            relDetect.setVisibility(View.VISIBLE);
            relDetectPower.setVisibility(View.VISIBLE);
            relDetectPut.setVisibility(View.VISIBLE);
            relDetectNetwork.setVisibility(View.VISIBLE);
        }
        else
        {
            // 设备
            if (wuDev != null && wuDev instanceof PDCJcxDev)
            {
                // PDCJcxDev shows the push and price rows and hides the sound, vibrate,
                // temperature and language rows. Parameter rows follow isShowParaAdjust.
                viewAppSet.setVisibility(View.VISIBLE);
                relFeedbackTitle.setVisibility(View.VISIBLE);
                relSound.setVisibility(View.GONE);
                relVibrate.setVisibility(View.GONE);
                rel_push.setVisibility(View.VISIBLE);
                tempSetLayout.setVisibility(View.GONE);
                tempCentiLayout.setVisibility(View.GONE);
                tempFahLayout.setVisibility(View.GONE);
                viewElecSetBar.setVisibility(View.VISIBLE);
                electicPeak.setVisibility(View.VISIBLE);
                electicValley.setVisibility(View.VISIBLE);
                isShowParaAdjust();
                relLang.setVisibility(View.GONE);
                relLangCn.setVisibility(View.GONE);
                relLangEn.setVisibility(View.GONE);
            }
            else if (wuDev != null && wuDev instanceof WunengSaudiDev)
            {
                viewAppSet.setVisibility(View.GONE);
                isShowParaAdjust();
            }
            else if (wuDev != null && wuDev instanceof LedeLightDev)
            {
                // For lamps, isShowParaAdjust runs first and the lamp state then overrides
                // paraAdjustTop. The top bar therefore follows ledOnStat.valid rather than
                // parameter support. The regain checkbox is set from ledOnStat.enable only when
                // the state is valid.
                viewAppSet.setVisibility(View.GONE);
                isShowParaAdjust();
                paraAdjustTop.setVisibility(View.VISIBLE);
                ledRegainSetting.setVisibility(View.VISIBLE);
                if(ledOnStat != null && ledOnStat.valid)
                {
                	paraAdjustTop.setVisibility(View.VISIBLE);
                    ledRegainSetting.setVisibility(View.VISIBLE);
                    cbLedRegain.setChecked(ledOnStat.enable);
                }
                else
                {
                	paraAdjustTop.setVisibility(View.GONE);
                	ledRegainSetting.setVisibility(View.GONE);
                }
                
            }
            else if (elecObj != null && LanguageManager.getInstance().isLanguage(LanguageId.LANG_ZH))
            {
                // This branch needs a device with an ElecApi and Chinese as the app language. The
                // price rows and the whole app-set block then show only when isSupportElec returns
                // true.
                viewAppSet.setVisibility(View.VISIBLE);
                relFeedbackTitle.setVisibility(View.GONE);
                relSound.setVisibility(View.GONE);
                relVibrate.setVisibility(View.GONE);
                rel_push.setVisibility(View.GONE);
                tempSetLayout.setVisibility(View.GONE);
                tempCentiLayout.setVisibility(View.GONE);
                tempFahLayout.setVisibility(View.GONE);
                int isSupportedEleBar = isSupportElec(elecObj) ? View.VISIBLE : View.GONE;
                viewElecSetBar.setVisibility(isSupportedEleBar);
                electicPeak.setVisibility(isSupportedEleBar);
                electicValley.setVisibility(isSupportedEleBar);
                viewAppSet.setVisibility(isSupportedEleBar);
                isShowParaAdjust();
                relLang.setVisibility(View.GONE);
                relLangCn.setVisibility(View.GONE);
                relLangEn.setVisibility(View.GONE);
                relLangFr.setVisibility(View.GONE);
            }
            else
            {
                // Any other device hides the app-set block and shows only the parameter rows that
                // isShowParaAdjust allows.
                viewAppSet.setVisibility(View.GONE);
                isShowParaAdjust();
            }
        }

        // These global rules run after the device branches and override them. A build with one or
        // no supported language hides every language row.
        if (ConfigUtils.languageManager.getSupportLanguages().size() <= 1)
        {
            relLang.setVisibility(View.GONE);
            relLangCn.setVisibility(View.GONE);
            relLangEn.setVisibility(View.GONE);
            relLangFr.setVisibility(View.GONE);
        }
        
        // The French and Spanish rows are forced visible when the language is supported, even if a
        // branch above hid them.
        if(LanguageManager.getInstance().isSupportLanguage("fr"))
        {
        	relLangFr.setVisibility(View.VISIBLE);
        }
        if(LanguageManager.getInstance().isSupportLanguage("es"))
        {
        	relLangEs.setVisibility(View.VISIBLE);
        }
        // Build flags then hide the Chinese, temperature and detection rows, whatever branch ran
        // before.
        if (!ConfigUtils.is_support_chinese)
        {
            relLangCn.setVisibility(View.GONE);
        }
        if (!ConfigUtils.is_support_temp_set)
        {
            tempSetLayout.setVisibility(View.GONE);
            tempCentiLayout.setVisibility(View.GONE);
            tempFahLayout.setVisibility(View.GONE);
        }
        if (!ConfigUtils.is_support_detect)
        {
        	relDetect.setVisibility(View.GONE);
    		relDetectPower.setVisibility(View.GONE);
    		relDetectPut.setVisibility(View.GONE);
    		relDetectNetwork.setVisibility(View.GONE);
        }
        // showEplugLed only ever makes the LED row visible; it never hides it.
        showEplugLed();
        // The badge and "V" plus the stored version show only when a version is stored and
        // appUpgradeHelper reports it as newer. In every other case the badge hides and the text
        // clears. appUpgradeHelper must exist before this runs, which onCreate ensures by creating
        // it before initView.
        if(ConfigUtils.is_support_app_upgrade)
        {
            rel_upgrade.setVisibility(View.VISIBLE);
            rel_upgrade_detail.setVisibility(View.VISIBLE);
            if(ConfigUtils.getAppNewVersion() == null || ConfigUtils.getAppNewVersion().equals(""))
            {
                img_upgrade_new.setVisibility(View.INVISIBLE);
                txt_version.setText("");
            }
            else
            {
                if(appUpgradeHelper.hasNewVersion(ConfigUtils.getAppNewVersion()))
                {
                    img_upgrade_new.setVisibility(View.VISIBLE);
                    txt_version.setText("V" + ConfigUtils.getAppNewVersion());
                }
                else
                {
                    img_upgrade_new.setVisibility(View.INVISIBLE);
                    txt_version.setText("");
                }
            }
        }
        
        // This vendor id hides the feedback row as the last step, so no earlier rule can show it
        // again.
        if("youtai".equals(ConfigUtils.airplug_vendorid)){
        	relFeedbackTitle.setVisibility(View.GONE);
    	}
    }

    /**
     * Returns the device's electricity-stat flag for AirPlug and CommUdpInfo, and true for any
     * other ElecApi. Example: a CommUdpInfo with is_suppport_elec_stat false hides the price rows
     * in the Chinese branch of setViewVisibility.
     */
    private boolean isSupportElec(@NonNull ElecApi elecs)
    {
        boolean isSupport = true;
        if (elecs instanceof AirPlug)
        {
            isSupport = ((AirPlug) elecs).is_support_elec_stat;
        }
        else if (elecs instanceof CommUdpInfo)
        {
            isSupport = ((CommUdpInfo) elecs).is_suppport_elec_stat;
        }
        return isSupport;
    }

    /**
     * Shows or hides the parameter row and its top bar together, based on isSupportParaAdjust.
     */
    private void isShowParaAdjust()
    {
        if (isSupportParaAdjust())
        {
            paraAdjustTop.setVisibility(View.VISIBLE);
            paraAdjust.setVisibility(View.VISIBLE);
        }
        else
        {
            paraAdjustTop.setVisibility(View.GONE);
            paraAdjust.setVisibility(View.GONE);
        }
    }

    private boolean isSupportParaAdjust()
    {
        // True only when the device has an AirPlug record that supports parameter adjustment or
        // room-temperature adjustment.
        if (dev != null && dev.airPlug != null
                && (dev.airPlug.is_support_param_ajust || dev.airPlug.is_support_room_temp_ajust))
        {
            return true;
        }
        return false;
    }

    private boolean isEbJnbGlobalElec(int type, int ext_type)
    {
        // Returns true only when both wuDev and elecObj are set and wuDev is a
        // JnbInternationalDev.
        if (wuDev == null || elecObj == null)
        {
            return false;
        }
        return wuDev instanceof JnbInternationalDev;
    }

    // 全局设备变量初始化
    private void initView()
    {
        // Visibility is recomputed first. The steps below then mark the current language and
        // choose the theme images.
        setViewVisibility();
        // 当前语言选中标记及主题图片
        if (LanguageManager.getInstance().isLanguage(LanguageId.LANG_ZH))
        {
            viewCn.setVisibility(View.VISIBLE);
            ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_cn);
            ivColodTheme.setImageResource(R.drawable.aircon_theme_cold_cn);
        }
        else if (LanguageManager.getInstance().isLanguage(LanguageId.LANG_EN))
        {
            viewEn.setVisibility(View.VISIBLE);
            ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_en);
            ivColodTheme.setImageResource(R.drawable.aircon_theme_cold_en);
        }
        else if (LanguageManager.getInstance().isLanguage(LanguageId.LANG_FR))
        {
            // French and Spanish use the same theme images as Chinese.
            viewFr.setVisibility(View.VISIBLE);
            ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_cn);
            ivColodTheme.setImageResource(R.drawable.aircon_theme_cold_cn);
        }
        else if (LanguageManager.getInstance().isLanguage(LanguageId.LANG_ES))
        {
            viewEs.setVisibility(View.VISIBLE);
            ivWarmTheme.setImageResource(R.drawable.aircon_theme_warm_cn);
            ivColodTheme.setImageResource(R.drawable.aircon_theme_cold_cn);
        }
        // For a phone user with a device, phoneUserHandle becomes the owning user's handle, and it
        // stays unchanged when no user is found. Otherwise it equals handle. The language and
        // theme switches fall back to handle whenever phoneUserHandle is 0.
        if (handle != 0 && isPhoneUser)
        {
            if (isPhoneUser)
            {
                UserInfo userInfo = CLib.UserLookupbyDeviceHandle(handle);
                if (userInfo != null)
                {
                    phoneUserHandle = userInfo.UserHandle;
                }
            }
        }
        else
        {
            phoneUserHandle = handle;
        }
        // This runs on every initView, including the reloads triggered by UE_INFO_MODIFY, so
        // soundUtls must already exist, as onCreate ensures.
        soundUtls.initDefaultSoundPool(getBaseContext());
        // 初始化声音
        soundUtls.setSoundAndViabrate(cbSound.isChecked(), cbViabate.isChecked());

        if (wuDev != null)
        {
            img_info.setImageResource(wuDev.getDevIconRid());
        }
        // The detect checkbox restores the stored flag. The extra detection rows and the matching
        // bottom divider appear only on the app-level screen with detection on; in every other
        // case the full-width divider shows.
        cbDetectPower.setChecked(ConfigUtils.getDetectEnable());
        if(handle == 0 && cbDetectPower.isChecked())
        {
        	relDetectPut.setVisibility(View.VISIBLE);
        	relDetectNetwork.setVisibility(View.VISIBLE);
        	vBottomFull.setVisibility(View.GONE);
        	vBottomDetect.setVisibility(View.VISIBLE);
        }
        else 
        {
        	relDetectPut.setVisibility(View.GONE);
        	relDetectNetwork.setVisibility(View.GONE);
        	vBottomFull.setVisibility(View.VISIBLE);
        	vBottomDetect.setVisibility(View.GONE);
        }
    }

    private void showEplugLed()
    {
        // The LED row appears only for E-plugs that support LED control. The box is ticked when
        // led_onoff is 1 and unticked for any other value.
        if (dev != null && dev.eplug != null && dev.eplug.is_support_ctrl_led)
        {
            view_lede_cb.setVisibility(View.VISIBLE);
            findViewById(R.id.view_led_topbar).setVisibility(View.VISIBLE);
            boolean isOpened = (dev.eplug.led_onoff == 1) ? true : false;
            cbLedSet.setChecked(isOpened);
        }
    }

    // 设备离线提示
    private void showOfflineAlert()
    {
        AlertToast.showAlert(getBaseContext(), SystemSettingsActivity.this.getResources()
                .getString(R.string.sys_dev_offline));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without extras, handle keeps its default of 0, which gives the app-level screen.
        Extras = getIntent().getExtras();
        if (Extras != null)
        {
            handle = Extras.getInt("handle", 0);
        }
        setContentView(R.layout.sys_settings);
        setTitleVisibility(true);
        setTitle(getString(R.string.sys_settings_title));

        // getDevInfo already writes into the time TextViews, so the views bound in initSubView
        // must exist by this point.
        getDevInfo();
        appUpgradeHelper = new AppUpgradeHelper(this, true);

        // The switches start from stored settings. The push switch is keyed by the formatted
        // serial number, so it is only restored when a device exists.
        cbSound.setChecked(ConfigUtils.getSoundEnable());
        cbViabate.setChecked(ConfigUtils.getViabrateEnable());
        if(dev != null)
        {
            cbPush.setChecked(ConfigUtils.getPushEnable(MyUtils.FormatSn(dev.sn)));
        }
        // A stored unit of 1 shows the Celsius mark; any other value shows the Fahrenheit mark.
        if (Config.getInstance(this).getTempUnit() == 1)
        {
            tempCentiSelector.setVisibility(View.VISIBLE);
            tempFahSelector.setVisibility(View.GONE);
        }
        else
        {
            tempCentiSelector.setVisibility(View.GONE);
            tempFahSelector.setVisibility(View.VISIBLE);
        }

        // soundUtls and detectHelper are created before initView, because initView calls soundUtls
        // right away.
        soundUtls = new SoundUtls();
        detectHelper=new DetectHelper(this);

        initView();
    }

    @Override
    protected void initSubView()
    {
        // Binds every view field and tints its icon with main_color. These fields must be set
        // before getDevInfo or initView touch them.
        super.initSubView();

        rel_push = findViewById(R.id.rel_push);
        img_nickname = (ImageView) findViewById(R.id.img_nickname);
        img_pwd = (ImageView) findViewById(R.id.img_pwd);
        img_info = (ImageView) findViewById(R.id.img_info);
        img_sound = (ImageView) findViewById(R.id.img_sound);
        img_viabate = (ImageView) findViewById(R.id.img_viabate);
        img_push = (ImageView) findViewById(R.id.img_push);

        img_nickname.setColorFilter(main_color);
        img_pwd.setColorFilter(main_color);
        img_info.setColorFilter(main_color);
        img_sound.setColorFilter(main_color);
        img_viabate.setColorFilter(main_color);
        img_push.setColorFilter(main_color);

        cbLedSet = (CheckBox) findViewById(R.id.cb_eb_led);
        cbSound = (CheckBox) findViewById(R.id.cb_sound);
        cbViabate = (CheckBox) findViewById(R.id.cb_viabate);
        cbPush = (CheckBox) findViewById(R.id.cb_push);
        viewCn = (ImageView) findViewById(R.id.img_lan_cn);
        viewEn = (ImageView) findViewById(R.id.img_lan_en);
        viewFr = (ImageView) findViewById(R.id.img_lan_fr);
        viewEs = (ImageView) findViewById(R.id.img_lan_es);
        viewNickname = findViewById(R.id.rel_nickname);
        viewPwd = findViewById(R.id.rel_pwd);
        viewAppSet = findViewById(R.id.ll_app_set);
        viewAccountSet = findViewById(R.id.ll_accout_set);
        viewStyle = findViewById(R.id.ll_style_control);
        ivColodTheme = (ImageView) findViewById(R.id.iv_theme_cold);
        ivWarmTheme = (ImageView) findViewById(R.id.iv_theme_warm);
        viewStyleDesp = findViewById(R.id.tl_theme_container);
        viewElecSetBar = findViewById(R.id.view_elec_top_bar);
        tempSetLayout = (RelativeLayout) findViewById(R.id.rel_temp_unit_set);
        tempCentiLayout = (RelativeLayout) findViewById(R.id.rel_temp_centi);
        tempCentiImg = (ImageView) findViewById(R.id.img_temp_centi_logo);
        tempCentiSelector = (ImageView) findViewById(R.id.img_temp_centi_set);
        tempFahLayout = (RelativeLayout) findViewById(R.id.rel_temp_fah);
        tempFahImg = (ImageView) findViewById(R.id.img_temp_fah_logo);
        tempFahSelector = (ImageView) findViewById(R.id.img_temp_fah_set);
        txtvPeakSetBar = (TextView) findViewById(R.id.txtv_peak_time);
        txtvValleySetBar = (TextView) findViewById(R.id.txtv_valley_time);
        relFeedbackTitle = (RelativeLayout) findViewById(R.id.ll_style_control_);
        relSound = (RelativeLayout) findViewById(R.id.rel_sound);
        relVibrate = (RelativeLayout) findViewById(R.id.rel_viabate);
        relAccountInfo = (RelativeLayout) findViewById(R.id.rel_account_title);
        tempCentiImg.setColorFilter(main_color);
        tempFahImg.setColorFilter(main_color);
        tempCentiSelector.setColorFilter(main_color);
        tempFahSelector.setColorFilter(main_color);
        electicPeak = (RelativeLayout) findViewById(R.id.rel_elec_peak_setting);
        electicValley = (RelativeLayout) findViewById(R.id.rel_elec_valley_setting);
        imgPeak = (ImageView) findViewById(R.id.img_peak_icon);
        imgValley = (ImageView) findViewById(R.id.img_valley_icon);
        View relInfo = findViewById(R.id.rel_info);
        relLang = (RelativeLayout) findViewById(R.id.rel_lang);
        relLangCn = (RelativeLayout) findViewById(R.id.rel_lang_cn);
        relLangEn = (RelativeLayout) findViewById(R.id.rel_lang_en);
        relLangFr = (RelativeLayout) findViewById(R.id.rel_lang_fr);
        relLangEs = (RelativeLayout) findViewById(R.id.rel_lang_es);
        View themeBlueView = findViewById(R.id.rl_theme_blue);
        View themeRedView = findViewById(R.id.rl_theme_red);
        view_lede_cb = findViewById(R.id.rel_eb_led);
        view_ledmode = findViewById(R.id.linearlayout_ledmode_title);
        view_led_list = findViewById(R.id.linearlayout_ledmode_list);
        View view_led0_item = findViewById(R.id.linearlayout_ledmode_item1);
        View view_led1_item = findViewById(R.id.linearlayout_ledmode_item2);
        View view_led2_item = findViewById(R.id.linearlayout_ledmode_item3);
        ledmodeSelectVal = (TextView)findViewById(R.id.view_air_led_mode_val);
        ledModeImgOn = (ImageView)findViewById(R.id.img_air_led_mode_on);
        ledModeImgOff = (ImageView)findViewById(R.id.img_air_led_mode_off);
        ledModeImgSmart = (ImageView)findViewById(R.id.img_air_led_mode_smart);

        rel_upgrade = (RelativeLayout) findViewById(R.id.rel_upgrade);
        rel_upgrade_detail = (RelativeLayout) findViewById(R.id.rel_upgrade_detail);
        txt_version = (TextView) findViewById(R.id.txt_version);
        img_upgrade = (ImageView) findViewById(R.id.img_upgrade);
        img_upgrade_new = (ImageView) findViewById(R.id.img_upgrade_new);
        
        relDetect = (RelativeLayout)findViewById(R.id.rel_detect);
        relDetectPower = (RelativeLayout)findViewById(R.id.rel_detect_power);
        relDetectPut = (RelativeLayout)findViewById(R.id.rel_detect_put);
        relDetectNetwork = (RelativeLayout)findViewById(R.id.rel_detect_network);
        cbDetectPower = (CheckBox)findViewById(R.id.cb_detect);
        vBottomFull = findViewById(R.id.view_bottom_full);
        vBottomDetect = findViewById(R.id.view_bottom_detect_power);
        
        ivDetect = (ImageView)findViewById(R.id.img_detect);
        ivDetect.setColorFilter(main_color);
        ivDetectFile = (ImageView)findViewById(R.id.img_detect_file);
        ivDetectFile.setColorFilter(main_color);
        ivDetectPut = (ImageView)findViewById(R.id.img_detect_put);
        ivDetectPut.setColorFilter(main_color);
        
        AppStyleManager.setClickWhiteSelectorStyle(this, view_ledmode);
        AppStyleManager.setClickWhiteSelectorStyle(this, view_led0_item);
        AppStyleManager.setClickWhiteSelectorStyle(this, view_led1_item);
        AppStyleManager.setClickWhiteSelectorStyle(this, view_led2_item);

        viewCn.setColorFilter(main_color);
        viewEn.setColorFilter(main_color);
        viewFr.setColorFilter(main_color);
        viewEs.setColorFilter(main_color);
        imgPeak.setColorFilter(main_color);
        imgValley.setColorFilter(main_color);
        img_upgrade.setColorFilter(main_color);
        ledModeImgOn.setColorFilter(main_color);
        ledModeImgOff.setColorFilter(main_color);
        ledModeImgSmart.setColorFilter(main_color);

        paraAdjustTop = findViewById(R.id.view_para_top_bar);
        paraAdjust = (RelativeLayout) findViewById(R.id.parameter_adjust_setting);
        imgParaAdjust = (ImageView) findViewById(R.id.img_adjust_icon);
        imgParaAdjust.setColorFilter(main_color);
        ledRegainSetting = (RelativeLayout) findViewById(R.id.led_regain_setting);
        cbLedRegain = (CheckBox)findViewById(R.id.cb_led_regain);
        // 前景色染色工具
        setRightArrowColor();

        AppStyleManager.setClickWhiteSelectorStyle(this, viewNickname);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewPwd);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewAccountSet);
        AppStyleManager.setClickWhiteSelectorStyle(this, viewStyle);
        AppStyleManager.setClickWhiteSelectorStyle(this, relInfo);
        AppStyleManager.setClickWhiteSelectorStyle(this, electicPeak);
        AppStyleManager.setClickWhiteSelectorStyle(this, electicValley);
        AppStyleManager.setClickWhiteSelectorStyle(this, paraAdjust);

        // Each view registered here is routed by its id to baseViewOnClickListerCallBack.
        setSubViewOnClickListener(viewNickname);
        setSubViewOnClickListener(viewPwd);
        setSubViewOnClickListener(relInfo);
        setSubViewOnClickListener(cbSound);
        setSubViewOnClickListener(cbViabate);
        setSubViewOnClickListener(cbPush);
        setSubViewOnClickListener(relLangCn);
        setSubViewOnClickListener(relLangEn);
        setSubViewOnClickListener(relLangFr);
        setSubViewOnClickListener(relLangEs);
        setSubViewOnClickListener(themeBlueView);
        setSubViewOnClickListener(themeRedView);
        setSubViewOnClickListener(tempCentiLayout);
        setSubViewOnClickListener(tempFahLayout);
        setSubViewOnClickListener(electicPeak);
        setSubViewOnClickListener(electicValley);
        setSubViewOnClickListener(paraAdjust);
        setSubViewOnClickListener(findViewById(R.id.cb_eb_led));
        setSubViewOnClickListener(rel_upgrade_detail);
        setSubViewOnClickListener(cbDetectPower);
        setSubViewOnClickListener(ivDetectPut);
        setSubViewOnClickListener(cbLedRegain);
        setSubViewOnClickListener(relDetectNetwork);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View baseView)
    {
        super.baseViewOnClickListerCallBack(baseView);
        // Dispatches by view id. Ids without a case get only the base class handling.
        switch (baseView.getId())
        {
            case R.id.rel_nickname:
                ChangeNickName();
                break;
            case R.id.rel_pwd:
                ChangePwd();
                break;
            case R.id.rel_info:
                onClickInfo();
                break;
            case R.id.cb_sound:
                onClickSound();
                break;
            case R.id.cb_viabate:
                onClickViabate();
                break;
            case R.id.cb_push:
                onClickPush();
                break;
            case R.id.rel_lang_cn:
                onClickLangCn();
                break;
            case R.id.rel_lang_en:
                onClickLangEn();
                break;
            case R.id.rel_lang_fr:
            	onClickLangFr();
                break;
            case R.id.rel_lang_es:
            	onClickLangEs();
                break;
            case R.id.rl_theme_blue:
                onClickStyleCold();
                break;
            case R.id.rl_theme_red:
                onClickStyleOrg();
                break;
            case R.id.rel_temp_centi:
                onClickTempCenti();
                break;
            case R.id.rel_temp_fah:
                onClickTempFah();
                break;
            case R.id.rel_elec_peak_setting:
                onClickPeakSet();
                break;
            case R.id.rel_elec_valley_setting:
                onClickValleySet();
                break;
            case R.id.parameter_adjust_setting:
                onClickParaAdjustSet();
                break;
            case R.id.cb_eb_led:
                onClickLedCheckBox(baseView);
                break;
            case R.id.rel_upgrade_detail:
                onClickAppUpgrade();
                break;
            case R.id.cb_detect:
            	onClickDetect();
            	break;
            case R.id.img_detect_put:
            	onClickDetectPut();
            	break;
            case R.id.cb_led_regain:
            	onClickLedRegain();
            	break;
            case R.id.rel_detect_network:
            	onClickDetectNetwork();
            	break;
        }
    }

    //点击探测
    private void onClickDetect()
    {
        // Detection is switched in the library according to the checkbox. On failure the error is
        // shown and the stored flag is set to false; on success the checkbox state is stored.
        boolean isChecked=cbDetectPower.isChecked();
        int res=CLib.ClDevndDebugSet(isChecked,2097152);
        if(res!=CLib.RS_OK)
        {
            CLib.showRSErro(this,res);
            ConfigUtils.setDetectEnable(false);
        }
        else
        {
            ConfigUtils.setDetectEnable(isChecked);
        }
        // The extra detection rows and the dividers follow the checkbox state here, as in
        // initView.
        if(isChecked)
        {
        	relDetectPut.setVisibility(View.VISIBLE);
        	relDetectNetwork.setVisibility(View.VISIBLE);
        	vBottomFull.setVisibility(View.GONE);
        	vBottomDetect.setVisibility(View.VISIBLE);
        }
        else
        {
        	relDetectPut.setVisibility(View.GONE);
        	relDetectNetwork.setVisibility(View.GONE);
        	vBottomFull.setVisibility(View.VISIBLE);
        	vBottomDetect.setVisibility(View.GONE);
        }
    }
    //查看探测结果
    private void onClickDetectNetwork()
    {
    	Intent intent = new Intent(this, DetectActivity.class);
    	startActivity(intent);
    }
    //探测投放
    private void onClickDetectPut()
    {
    	SystemInfo sysinfo = SystemInfo.getInstance();
        // Nothing is posted while the network is disabled. Otherwise a null SSID is reported to
        // detectHelper as a non-Wi-Fi connection.
        if(SystemInfo.NET_STATE_DISABLED == sysinfo.netState)
        {
            return;
        }
        boolean isWifi = true;
        if(sysinfo.wifiSSID == null)
        {
            isWifi = false;
        }
        detectHelper.post(isWifi);
    }
    //灯泡缓启动
    private void onClickLedRegain()
    {
    	// A state object is created on first use, so the toggle works even when the device never
    	// reported one. type becomes 3 when enabling and 1 when disabling, and the whole state is
    	// then sent for handle.
    	if(ledOnStat == null)
    	{
    		ledOnStat = new LedeLedOnStat();
    	}
    	
    	ledOnStat.enable = cbLedRegain.isChecked();
    	if(ledOnStat.enable)
    	{
    		ledOnStat.type = 3;
    	}
    	else
    	{
    		ledOnStat.type = 1;
    	}
    	
    	CLib.ClLEDEOnStateConfig(handle, ledOnStat);
    }

    private void onClickAppUpgrade()
    {
        // The result arrives later through appUpgradeHandler, which updates the version row.
        appUpgradeHelper.CheckNewVersion();
    }

    public void onClickLedCheckBox(View view)
    {
        boolean isChecked = ((CheckBox) view).isChecked();
        // Sends 1 for ticked and 0 for unticked. If the call fails, only an error message shows
        // and the checkbox keeps its new state.
        byte onoff = (byte) (isChecked ? 1 : 0);
        int ret = CLib.ClEbCtrlLedPower(handle, onoff);
        if (ret != CLib.RS_OK)
        {
            CLib.showRSErro(SystemSettingsActivity.this.getBaseContext(), ret);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        /* 在activity销毁时释放soundpool占用的资源 */
        if(soundUtls != null)
        {
        	soundUtls.release();
        	// Nulling the field makes the check above skip a second release.
        	soundUtls = null;
        }
    }

    
    // 图片右三角染色
    private void setRightArrowColor()
    {
        ImageView ig = (ImageView) findViewById(R.id.img_peak_right);
        ig.setColorFilter(main_color);
        ig = (ImageView) findViewById(R.id.img_valley_right);
        ig.setColorFilter(main_color);
        ig = (ImageView) findViewById(R.id.img_adjust_right);
        ig.setColorFilter(main_color);
        ig = (ImageView) findViewById(R.id.img_style_right);
        ig.setColorFilter(main_color);
    }

    private void setAppStyle(int style)
    {
        // The style is stored, every activity is closed and the app restarts through
        // SplashActivity, so all screens are rebuilt with the new style.
        ConfigUtils.setAppStyle(style);
        ActivityManagement.getInstance().finishAllActivity();
        Intent intent = new Intent();
        if (phoneUserHandle == 0)
        {
            intent.putExtra("phoneuser_handle", handle);
        }
        else
        {
            intent.putExtra("phoneuser_handle", phoneUserHandle);
        }
        intent.putExtra("phoneuser_handle", handle);
        intent.setClass(SystemSettingsActivity.this, SplashActivity.class);
        startActivity(intent);
    }

    // 节点信息
    public void onClickInfo()
    {
        // dev is reloaded, then the info page is chosen by sub_type. 0x10 opens DevInfoActivity
        // and 0x1b opens PdcJCXInfoActivity, both with the same extras. A JnbInternationalDev goes
        // to showDeviceInfoActivity, and anything else to the E-plug page. A missing or offline
        // device gets only a toast.
        getDevInfo();
        if (dev != null && dev.is_online == true)
        {
            if (dev.sub_type == 0x10)
            {
                Intent intent = new Intent(this, DevInfoActivity.class);
                Bundle extras = new Bundle();
                extras.putString("slave_name", dev.getShowNickorName());
                extras.putInt("slave_handle", dev.handle);
                extras.putLong("slave_sn", dev.sn);
                extras.putInt("slave_type", dev.sub_type);
                extras.putBoolean("isAirPlug", true);
                intent.putExtras(extras);
                this.startActivity(intent);
            }
            else if (dev.sub_type == 0x1b)
            {
                Intent intent = new Intent(SystemSettingsActivity.this, PdcJCXInfoActivity.class);
                Bundle extras = new Bundle();
                extras.putString("slave_name", dev.getShowNickorName());
                extras.putInt("slave_handle", dev.handle);
                extras.putLong("slave_sn", dev.sn);
                extras.putInt("slave_type", dev.sub_type);
                extras.putBoolean("isAirPlug", true);
                intent.putExtras(extras);
                this.startActivity(intent);
            }
            else if (isEbJnbGlobalElec(dev.sub_type, dev.ext_type))
            {
                UIHelper.showDeviceInfoActivity(this, dev, true);
            }
            else
            {
                UIHelper.showEPlugDevInfoPage(SystemSettingsActivity.this, dev);
            }
        }
        else
        {
            AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
        }
    }

    // 声音设置
    public void onClickSound()
    {
        boolean isChecked = cbSound.isChecked();
        // When sound is switched on, vibration is muted for a moment so the preview plays sound
        // only. The real pair of flags is then applied and the choice stored.
        if (isChecked)
        {
            soundUtls.setSoundAndViabrate(cbSound.isChecked(), false);
            soundUtls.playSound(1);
        }
        soundUtls.setSoundAndViabrate(cbSound.isChecked(), cbViabate.isChecked());
        ConfigUtils.setSoundEnable(isChecked);
    }

    // 震动设置
    public void onClickViabate()
    {
        // Mirror of onClickSound: sound is muted during the vibration preview, then both stored
        // flags are applied again.
        boolean isChecked = cbViabate.isChecked();
        if (isChecked)
        {
            soundUtls.setSoundAndViabrate(false, cbViabate.isChecked());
            soundUtls.playSound(1);
        }
        soundUtls.setSoundAndViabrate(cbSound.isChecked(), cbViabate.isChecked());
        ConfigUtils.setViabrateEnable(isChecked);
    }
    
    // 推送设置
    public void onClickPush()
    {
        boolean isChecked = cbPush.isChecked();
        // The flag is stored per formatted device serial number, so each device keeps its own push
        // setting.
        ConfigUtils.setPushEnable(MyUtils.FormatSn(dev.sn), isChecked);
    }

    // 中文设置
    public void onClickLangCn()
    {
        // Nothing happens when Chinese is already active. Otherwise the language is stored and
        // applied, and the app restarts through SplashActivity with phoneUserHandle, or handle
        // when that is 0. This screen then finishes.
        if (!(LanguageManager.getInstance().isLanguage(LanguageId.LANG_ZH)))
        {
            ConfigUtils.setLanguage("zh");
            ConfigUtils.switchLanguage("zh", this.getBaseContext());
            Intent intent = new Intent();
            intent.putExtra("phoneuser_is_online", true);

            if (phoneUserHandle == 0)
            {
                intent.putExtra("phoneuser_handle", handle);
            }
            else
            {
                intent.putExtra("phoneuser_handle", phoneUserHandle);
            }

            intent.setClass(SystemSettingsActivity.this, SplashActivity.class);
            startActivity(intent);
            SystemSettingsActivity.this.finish();
        }
    }

    // 英文设置
    public void onClickLangEn()
    {
        // Same flow as onClickLangCn, for English.
        if (!(LanguageManager.getInstance().isLanguage(LanguageId.LANG_EN)))
        {
            ConfigUtils.setLanguage("en");
            ConfigUtils.switchLanguage("en", this.getBaseContext());
            Intent intent = new Intent();
            intent.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0)
            {
                intent.putExtra("phoneuser_handle", handle);
            }
            else
            {
                intent.putExtra("phoneuser_handle", phoneUserHandle);
            }
            intent.setClass(SystemSettingsActivity.this, SplashActivity.class);
            startActivity(intent);
            SystemSettingsActivity.this.finish();
        }
    }
    public void onClickLangFr()
    {
    	// Same flow as onClickLangCn, for French.
    	if (!(LanguageManager.getInstance().isLanguage(LanguageId.LANG_FR)))
        {
            ConfigUtils.setLanguage("fr");
            ConfigUtils.switchLanguage("fr", this.getBaseContext());
            Intent intent = new Intent();
            intent.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0)
            {
                intent.putExtra("phoneuser_handle", handle);
            }
            else
            {
                intent.putExtra("phoneuser_handle", phoneUserHandle);
            }
            intent.setClass(SystemSettingsActivity.this, SplashActivity.class);
            startActivity(intent);
            SystemSettingsActivity.this.finish();
        }
    }
    public void onClickLangEs()
    {
    	// Same flow as onClickLangCn, for Spanish.
    	if (!(LanguageManager.getInstance().isLanguage(LanguageId.LANG_ES)))
        {
            ConfigUtils.setLanguage("es");
            ConfigUtils.switchLanguage("es", this.getBaseContext());
            Intent intent = new Intent();
            intent.putExtra("phoneuser_is_online", true);
            if (phoneUserHandle == 0)
            {
                intent.putExtra("phoneuser_handle", handle);
            }
            else
            {
                intent.putExtra("phoneuser_handle", phoneUserHandle);
            }
            intent.setClass(SystemSettingsActivity.this, SplashActivity.class);
            startActivity(intent);
            SystemSettingsActivity.this.finish();
        }
    }
    // 切换主题
    public void onClickStyleCold()
    {
        // The app restarts only when a different style is chosen, because setAppStyle closes every
        // activity.
        if (AppStyleManager.appStyle != 0)
        {
            setAppStyle(0);
        }
    }

    // 切换主题
    public void onClickStyleOrg()
    {
        if (AppStyleManager.appStyle != 1)
        {
            setAppStyle(1);
        }
    }

    // 摄氏度设置
    private void onClickTempCenti()
    {
        // The marks switch at once and a click sound plays. Unit 1 is the value onCreate reads as
        // Celsius.
        tempCentiSelector.setVisibility(View.VISIBLE);
        tempFahSelector.setVisibility(View.GONE);
        Config.getInstance(this).setTempUnit(1);
        soundUtls.playSound(1);
    }

    // 华氏度设置
    private void onClickTempFah()
    {
        tempCentiSelector.setVisibility(View.GONE);
        tempFahSelector.setVisibility(View.VISIBLE);
        // Unit 2 is stored here; onCreate shows the Fahrenheit mark for any value other than 1.
        Config.getInstance(this).setTempUnit(2);
        soundUtls.playSound(1);
    }

    // 电费设置-峰值栏目
    private void onClickPeakSet()
    {
        // Opens the price editor in mode 1 for the peak window; onClickValleySet uses mode 2. An
        // offline or missing device gets only a toast.
        if(dev != null && dev.is_online)
        {
            ElecSetUtils elecSet = new ElecSetUtils(SystemSettingsActivity.this, handle, dev.sub_type, 1);
            elecSet.show();
        }
        else
        {
            AlertToast.showAlert(SystemSettingsActivity.this, getString(R.string.sys_dev_offline));
        }
    }

    // 电费设置-谷值栏目
    private void onClickValleySet()
    {
        if(dev != null && dev.is_online)
        {
            ElecSetUtils elecSet = new ElecSetUtils(SystemSettingsActivity.this, handle, dev.sub_type, 2);
            elecSet.show();
        }
        else
        {
            AlertToast.showAlert(SystemSettingsActivity.this, getString(R.string.sys_dev_offline));
        }
    }

    private void onClickParaAdjustSet()
    {
        Intent intent = new Intent();
        // The parameter page receives the same handle this screen was opened with.
        intent.putExtra("handle", handle);
        intent.setClass(SystemSettingsActivity.this, ParaAdjustActivity.class);
        startActivity(intent);
    }

    public void ledModeTitleClick(View view)
    {
        // Each click on the title toggles the mode list open or closed.
        if (view_led_list.getVisibility() == View.VISIBLE)
        {
            view_led_list.setVisibility(View.GONE);
        }
        else
        {
            view_led_list.setVisibility(View.VISIBLE);
        }
    }

    public void ChangeLedModeItemOn(View view)
    {
        // Modes 1, 0 and 2 are shown as on, off and smart by refreshLedSetView.
        changeLedModeItem((byte) 1);
    }

    public void ChangeLedModeItemOff(View view)
    {
        changeLedModeItem((byte) 0);
    }

    public void ChangeLedModeItemSmart(View view)
    {
        changeLedModeItem((byte) 2);
    }

    private void changeLedModeItem(byte mode)
    {
        // The view is refreshed to the requested mode even when the call returns an error.
        int ret = CLib.ClEbCtrlLedPower(handle, mode);
        if (ret != CLib.RS_OK)
        {
            CLib.showRSErro(SystemSettingsActivity.this.getBaseContext(), ret);
        }
        refreshLedSetView(mode);
    }

    private void refreshLedSetView(byte mode)
    {
        // Smart is the default label, so any mode other than 0 or 1 shows as smart with only the
        // smart mark visible.
        int led_set_id = R.string.v3_led_mode_smart;
        if (mode == 0)
        {
            led_set_id = R.string.v3_led_mode_off;
            ledModeImgOn.setVisibility(View.INVISIBLE);
            ledModeImgOff.setVisibility(View.VISIBLE);
            ledModeImgSmart.setVisibility(View.INVISIBLE);
        }
        else if (mode == 1)
        {
            led_set_id = R.string.v3_led_mode_on;
            ledModeImgOn.setVisibility(View.VISIBLE);
            ledModeImgOff.setVisibility(View.INVISIBLE);
            ledModeImgSmart.setVisibility(View.INVISIBLE);
        }
        else
        {
            ledModeImgOn.setVisibility(View.INVISIBLE);
            ledModeImgOff.setVisibility(View.INVISIBLE);
            ledModeImgSmart.setVisibility(View.VISIBLE);
        }
        ledmodeSelectVal.setText(getString(led_set_id));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // dev is reloaded every time the screen becomes visible, so online state and price texts
        // follow changes made on other screens.
        getDevInfo();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
