/*
 * Serves as the common base for the app's screens. It wraps every subclass layout in a shared page
 * that holds a custom title bar, a slide-out more-menu drawer and a top status banner, and it
 * routes library events to the screen that is showing. onCreate sets up shared helpers and
 * registers a MyHandler as the CLib service handler; onResume registers it again, so events go to
 * the screen resumed last, and onDestroy unregisters it. MyHandler turns network and library
 * messages into status banner updates, alarm dialogs, stored notices and the overridable
 * CallbackHandler hook. Banner and weather views are filled by initEnvInfo, which either reuses a
 * cached banner image or requests a new one through two chained handlers.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.AlarmMsgList;
import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.LinkageNotify;
import com.ixnezo.clib.NotifyMsg;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.CmtMsgManager;
import com.ixnezo.utils.ColorUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DownloadFile;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.FamilyDialogHelper;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must call setContentView before touching any title, menu or status view: those fields
 * stay null until initViews has run on the shared main_page layout.
 */
@SuppressLint("RtlHardcoded")
public class BaseActivity extends FragmentActivity {
    protected CLibApplication application;
    protected LinearLayout Layout_content;
    protected LinearLayout Layout_title;
    protected View TitleView;
    protected ImageView img_title_bg;
    protected LinearLayout llLeftContainer;
    protected LinearLayout llRightContainer;
    protected DrawerLayout Layout_more_menu;
    protected View ViewBack;
    protected ImageView imgvMore;
    protected ImageView imgvBtn2;
    protected ImageView imgvBtn3;

    protected ImageView ivWeatherIc;
    protected TextView tvWeatherTemp;
    protected TextView tvWeatherAir;

    protected TextView textBtn2;
    protected TextView textBtn3;

    protected BitmapUtils bitmapUtils;
    protected ColorUtils colorUtils;
    protected TextView text_title;
    protected ListView List_more_menu;
    protected MoreMenuListAdapter MoreMenuAdapter;
    protected List<MoreMenuData> moreMenuData;
    protected CustomDialogInterface.OnClickListener MoreMenuListener;

    protected Bundle _mExtras;
    protected SQLiteHelper SQLiteUtils;
    protected Config ConfigUtils;
    protected SharedPreferences ihomePref;
    protected EnvMonitorInfo env_info;


    /**
     * Counts the occupied title button slots, starting at 1 for the more button; the
     * addTitleButton overloads raise it and cleranTitleButton resets it to 1.
     */
    private int btn_count = 1;


    public static final int LIST_MORE_PADDING = 10;
    private static final String BANNER_TXT_COLIR = "banner_txt_color";
    private static final String BANNER_LANGUAGE = "banner_language";
    private static final String BANNER_IMG_PATH = "banner_path";
    private static final String BANNER_IMG_NAME = "_banner_img.png";
    public static final String PREF_IHOME = "i+Home";
    /**
     * Static, so turning it off suppresses the bind-request dialog in every screen, not only in
     * this instance.
     */
    public static boolean showBindTip = true;
    protected boolean isNetworkEffect = true;
    protected boolean isDownloading = false;
    protected boolean isPageVisible = false;
    public boolean isPhoneUser = false;
    protected MyHandler myHandler;
    public boolean is_net_ok = true;
    /**
     * True while showErrTopMessage shows a custom message; both checkStatus variants that read it
     * leave the banner alone then, so network or device checks cannot overwrite that message.
     */
    private boolean isShownErrMsg = false;
    private boolean tabImmerseAdjust = false;
    private boolean tabImmerseStyle = false;
    /**
     * Records which side the drawer was last set up on; the adapter uses it for row sizing and for
     * choosing which drawer edge to close.
     */
    private boolean moreMenuLeft = false;
    protected boolean autoAdjustTitleSize = true;
    public final static int MORE_MENU_RIGHT = 0;
    public final static int MORE_MENU_LEFT = 1;
    private boolean isKickedAndLogin = false;
    private boolean isShowAppVersionLowDiglog = false;
    /**
     * Filled from the "handles" intent extra when a screen is opened for a group; a non-empty
     * array changes the status check and shows a group toast in onStart.
     */
    protected int[] mGroupHandles = null;
    protected String mGroupTitle = null;

    /**
     * Shows the pending bind requests for the user handle; it does nothing when the library
     * returns no request list or a list with null items.
     */
    public void showBindTips(final int handle) {
        BindPhone phoneExt = CLib.ClUserGetBindPhoneRequestList(handle);
        if (phoneExt == null || phoneExt.items == null) {
            return;
        }

        // The placeholder "XX" in the prompt is replaced by the number of requests, so 3 pending
        // requests turn "XX" into "3", followed by the apply text.
        String message_boby = getString(R.string.bind_resave_tip).replace("XX", "" + phoneExt.items.length)
                + getString(R.string.bind_phone_apply);
        new CustomDialog(this).setTitle(getString(R.string.common_prompt)).setMessage(message_boby)
                .setNegativeButton(getString(R.string.common_cancle), null)
                .setPositiveButton(getString(R.string.common_look), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface cdi, int which, CharSequence msg) {
                        Intent intent = new Intent(BaseActivity.this, BindPhoneTabActivity.class);
                        intent.putExtra("handle", handle);
                        intent.putExtra("view_apply", true);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Receives both network state broadcasts and library events. setHandler installs one per
     * activity as the CLib service handler, so only the registered screen gets them.
     */
    public class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // network state change message
            if (msg.what == SystemInfoBroadcast.NETWORK_STATE_HANDLE_MSG) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // Bundle.getInt returns 0 when "net_state" is absent; the value goes first to
                    // the subclass hook and then to the default banner check.
                    int net_state = bundle.getInt("net_state");
                    CallbackNetChange(net_state);
                    checkStatus(net_state);
                }
                return;
            } else {
                // Every other message carries the library event code, the object handle it
                // concerns and an error number; keys that are missing read as 0.
                Bundle data = msg.getData();
                int event = data.getInt("event");
                int objHandle = data.getInt("obj_handle");
                int errNo = data.getInt("err_no");
                // new alarm message
                if (event == CLib.NE_ALARM_PUSH_LOG) {
                    // The alarm list is fetched by object handle and passed on; showPushDialog
                    // itself drops null or empty lists and lists for unknown devices.
                    AlarmMsgList alarmMsg = CLib.ClGetAlarmMsg(objHandle);
                    showPushDialog(alarmMsg);
                } else if (event == CLib.NE_NOTIFY || event == CLib.NE_CMT_LIST) {
                    // new notices: each is stored under the device it came for
                    NotifyMsg[] notices = event == CLib.NE_NOTIFY ? new NotifyMsg[] { CLib.ClGetNotifyMsg(objHandle) }
                            : CLib.ClGetCmtMsgArray(objHandle);
                    // A single notice is wrapped in a one-element array so both events share this
                    // loop; null entries and notices whose serial number maps to no known device
                    // are skipped rather than stored.
                    for (int i = 0; notices != null && i < notices.length; i++) {
                        DevInfo dev = notices[i] == null ? null : CLib.DevLookup(notices[i].sn);
                        if (dev != null) {
                            CmtMsgManager.getInstance(BaseActivity.this).insertCmtMsgs(new NotifyMsg[] { notices[i] }, dev.handle);
                        }
                    }
                } else {
                    // Everything not handled above goes to the overridable hook first; the bind
                    // tip is then shown for bind request list events as long as the static switch
                    // allows it.
                    CallbackHandler(event, objHandle, errNo);
                    if (showBindTip && event == CLib.UE_BIND_PHONE_REQUEST_LIST) {
                        showBindTips(objHandle);
                    }
                }
            }
        }
    }

    /**
     * Stores every message of the alarm list as read and records its alarm_uuid, but shows a
     * dialog only for the first message. The list must be non-empty and its device serial must
     * resolve through DevLookup.
     */
    protected void showPushDialog(AlarmMsgList alarmMsg) {
        if (alarmMsg == null || alarmMsg.msg == null || alarmMsg.msg.length <= 0 || CLib.DevLookup(alarmMsg.dev_sn) == null)
            return;
        // Only the first message is displayed; the rest are still marked read and saved below.
        AlarmMsg msg = alarmMsg.msg[0];
        AlarmMsg[] msglogs = alarmMsg.msg;
        if (msglogs != null) {
            for (int i = 0; i < msglogs.length; i++) {
                AlarmMsg mmsg = msglogs[i];
                // Marked read before insertion so the saved log entries count as seen.
                mmsg.is_read = true;
            }
            SQLiteUtils.insertLogs(this, alarmMsg.dev_sn, msglogs);
            int max_uuid = 0;
            if (msglogs.length > 0) {
                // The stored maximum is the alarm_uuid of the last element of the array, not a
                // computed maximum.
                max_uuid = msglogs[msglogs.length - 1].alarm_uuid;
            }

            ConfigUtils.setLogsMaxUUID(alarmMsg.dev_sn, max_uuid);
        }

        View dialogView = getLayout(R.layout.liststyle_safe_push);
        View bar = dialogView.findViewById(R.id.RelativeLayout_safepush_main);
        ImageView imgv = (ImageView) dialogView.findViewById(R.id.img_safepush);
        TextView text_name = (TextView) dialogView.findViewById(R.id.text_safepush_name);
        TextView text_sms = (TextView) dialogView.findViewById(R.id.text_safepush_sms);
        TextView text_start = (TextView) dialogView.findViewById(R.id.text_safepush_start);
        TextView text_last = (TextView) dialogView.findViewById(R.id.text_safepush_last);
        TextView text_sn = (TextView) dialogView.findViewById(R.id.text_safepush_sn);

        // Removes the layout's own background so the dialog frame shows through.
        bar.setBackgroundResource(0);

        SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-M-d H:mm:ss", Locale.getDefault());
        bitmapUtils.display(imgv, Equipment.getEqImg(msg.alarm_type));
        text_name.setText(msg.alarm_name);
        text_sms.setText(msg.alarm_msg);

        text_sn.setText("S/N: " + MyUtils.FormatSn(msg.dev_sn));
        // alarm_time is in seconds; the long multiplier keeps a value near 1.7e9 from overflowing
        // int when turned into milliseconds.
        text_start.setText(sdfd.format(new Date(msg.alarm_time * 1000L)));
        if (msg.alarm_duration < 0)
            msg.alarm_duration = 0;
        // Negative durations are clamped to 0 first; exactly 1 second is written as "1" plus the
        // second unit, every other value goes through TimeUtils.durationFormatSecond.
        if (msg.alarm_duration == 1) {
            text_last.setText(getString(R.string.timer_desp_last) + "1" + getString(R.string.timeformat_second));
        } else
            text_last.setText(getString(R.string.timer_desp_last) + TimeUtils.durationFormatSecond(this, msg.alarm_duration));

        new CustomDialog(this).setTitle(getString(R.string.safe_detail_log_title)).setView(dialogView)
                .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface cdi, int which, CharSequence owhich) {
                    }
                }).show();

    }

    /**
     * 处理回调
     *
     * @param event
     * @param objHandle
     * @param errNo
     */
    protected void CallbackHandler(int event, int objHandle, int errNo) {
        // Without linkage support no event reaches the switch; subclasses overriding this hook can
        // call super to keep the server message and kick handling.
        if (!ConfigUtils.is_support_linkage) {
            return;
        }

        switch (event) {
            // 显示服务器推送的消息。
            case CLib.LA_SERVER_PUSH_MSG:
                showServerPushMsg();
                break;
            // 账号被踢，显示弹框让用户确定流程
            case CLib.LA_KICKED_BY_OTHER_USER:
                showKickedTipDialog();
                break;
        }
    }

    /**
     * Empty hook called from MyHandler before the default banner update whenever the network state
     * changes.
     */
    protected void CallbackNetChange(int netState) {
    }


    /**
     * Sends a GET for the banner description unless a download is already marked as running; the
     * reply arrives in GetBannerbgHandler.
     */
    private void GetBannerbg(String devsn, String vendorid, String version) {
        if (!isDownloading) {
            HttpPacket packket = HttpPacket.clone(this, "GetBannerImg", GetBannerbgHandler);
            if (packket != null) {
                Bundle param = new Bundle();
                param.putString("devsn", devsn);
                param.putString("vendorid", vendorid);
                param.putString("version", version);
                param.putString("apptype", Config.getInstance(this).airplug_apptype);
                // Any language other than "en" is reported to the server as "chinese";
                // GetBannerbgHandler maps the reply back to "en" or "zh".
                if (language.equals("en")) {
                    param.putString("language", "english");
                } else {
                    param.putString("language", "chinese");
                }
                packket.makeSendBuffer(param);
                packket.SendRequest("GET");
                // Marks the download running; setDownloadStart also arms a one-minute timeout that
                // clears the flag if no image ever arrives.
                setDownloadStart();
            }
        }

    }

    /**
     * Handles completion of the banner download (DownloadFile.MSG_WHAT). If the image cannot be
     * displayed, the cached file and prefs are wiped and the text falls back to black. Otherwise
     * the download time is stored for the daily refresh check.
     */
    private Handler DownloadLogoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // banner image download finished
            if (msg.what == DownloadFile.MSG_WHAT) {
                setDownloadStop();
                // BitmapUtils.display returning false means the downloaded file could not be
                // shown, so the cache and stored color are dropped.
                if (bitmapUtils.display(banner_bg, banner_img_path) == false) {
                    cleanCache(banner_img_path);
                    setWeatherTxtColor(Color.BLACK);
                } else {
                    setWeatherTxtColor(ihomePref.getInt(BANNER_TXT_COLIR, Color.BLACK));
                    Time t2 = new Time();
                    t2.setToNow();
                    // Minutes since the start of the month, offset by one day: day 3 at 14:05
                    // gives (3*24+14)*60+5 = 5165. initBannerImg compares this value against the
                    // current one to decide on a daily refresh.
                    int time = (t2.monthDay * 24 + t2.hour) * 60 + t2.minute;
                    ihomePref.edit().putString(BANNER_IMG_PATH, banner_img_path).putInt("last_banner_time_year", t2.year)
                            .putInt("last_banner_month", t2.month + 1).putInt("last_banner_time", time).commit();
                }
                return true;
            }
            return false;
        }
    });
    protected RelativeLayout banner_bg;
    protected Runnable downloadCancel;

    /**
     * Removes the stored color, language, path and timestamps together with the cached bitmap and
     * the file, so the next initBannerImg finds no file and requests a fresh banner.
     */
    private void cleanCache(String img_name) {
        Log.Activity.d("cleanCache  " + img_name);
        ihomePref.edit().remove(BANNER_TXT_COLIR).remove(BANNER_LANGUAGE).remove(BANNER_IMG_PATH)
                .remove("last_banner_time_year").remove("last_banner_month").remove("last_banner_time").commit();
        bitmapUtils.clearCache(img_name);
        FileUtils fu = new FileUtils(getBaseContext());
        fu.deleteSDFile(img_name);
    }

    private void setWeatherTxtColor(int color) {
        if (tvWeatherAir != null && tvWeatherTemp != null) {
            // Forces a fully opaque alpha, since server colors may come without one: 0xffffff
            // parsed as 16777215 becomes opaque white. Nothing happens until initWeatherView has
            // found both text views.
            color |= 0xff000000;
            tvWeatherAir.setTextColor(color);
            tvWeatherTemp.setTextColor(color);
        }
    }

    protected String banner_img_path;

    /**
     * Handles the HTTP reply for the banner request. It extends MyHandler but overrides
     * handleMessage without calling super, so none of the network or library event handling
     * applies here.
     */
    private Handler GetBannerbgHandler = new MyHandler() {

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            DownloadFile downfile = new DownloadFile(BaseActivity.this);
            ArrayList<BannerImgDown> banner_imgs = (ArrayList<BannerImgDown>) b.getSerializable("BannerImgDownList");
            String language = b.getString("language");
            // Any reply language other than "english", including a missing one, is treated as
            // "zh".
            if (language != null && language.equals("english")) {
                language = "en";
            } else {
                language = "zh";
            }
            if (banner_imgs != null && banner_imgs.size() > 0) {
                // Only the first banner entry is used; an empty or missing list leaves the
                // download flag set until the timeout clears it.
                String img_url = banner_imgs.get(0).down_url;
                String str_img_name = banner_imgs.get(0).str_img_name;
                String str_txt_color = banner_imgs.get(0).str_txt_color;
                try {
                    if (str_txt_color != null && !str_txt_color.isEmpty()) {
                        // The color text is lowercased and every "0x" removed before parsing as
                        // hex: "0xFF8800" becomes "ff8800", which is 16746496. Text that does not
                        // parse is logged and leaves the stored color unchanged.
                        Integer int_color = Integer.valueOf(str_txt_color.toLowerCase(Locale.getDefault()).replaceAll("0x", ""), 16);
                        if (int_color != null) {
                            ihomePref.edit().putInt(BANNER_TXT_COLIR, int_color).commit();
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The local file name below, language plus "_banner_img.png" in "banner_imgs",
                // matches what getBannerPath builds, so DownloadLogoHandler can display the file
                // from banner_img_path.
                banner_img_path = getBannerPath(language);
                downfile.startDownloadFile(img_url, language + "_banner_img.png", "banner_imgs",
                        2, DownloadLogoHandler);
            }

        }
    };
    protected View.OnClickListener baseOnClickListener;
    protected TextView moreMenuBottomText;
    protected ImageView moreMenuBottomImg;
    protected LinearLayout containerMoreMenu;
    public int height;
    public int width;
    /**
     * Drawer width as a share of screen width; 0.75 on a 1080 px wide screen gives an 810 px menu.
     */
    public float moreMenuWidRate = 0.75f;

    protected Runnable adjustSizeTask;
    protected String language;

    protected void showProgress() {
    }

    /**
     * Null entries in the array are skipped, so callers can pass views that may not exist in a
     * given layout.
     */
    protected void setOnClickListner(final View... views) {
        for (View view : views) {
            setSubViewOnClickListener(view);
        }
    }

    protected void setSubViewOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(getBaseOnClickListener());
        }
    }

    protected void setOnLongClickListner(final View... views) {
        for (View view : views) {
            setSubViewOnLongClickListener(view);
        }
    }

    protected void setSubViewOnLongClickListener(View view) {
        if (view != null) {
            view.setOnLongClickListener(getBaseOnLongClickListener());
        }
    }

    protected void setSubViewOnTouchListener(View view) {
        if (view != null) {
            view.setOnTouchListener(getBaseOnTouchListener());
        }
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Built lazily once per activity and shared by every view, which all report to
     * baseViewOnClickListerCallBack; subclasses tell views apart by the View argument.
     */
    protected View.OnClickListener getBaseOnClickListener() {
        if (baseOnClickListener == null) {
            baseOnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    baseViewOnClickListerCallBack(v);
                }
            };
        }
        return baseOnClickListener;
    }

    protected void baseViewOnClickListerCallBack(View v) {

    }

    protected View.OnLongClickListener baseOnLongClickListener;

    protected void baseViewOnLongClickListenCallBack(View v) {

    }

    protected View.OnTouchListener baseOnTouchListener;

    protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {

    }

    protected View.OnLongClickListener getBaseOnLongClickListener() {
        if (baseOnLongClickListener == null) {
            baseOnLongClickListener = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    baseViewOnLongClickListenCallBack(v);
                    return true;
                }

            };
        }
        return baseOnLongClickListener;
    }

    /**
     * The returned listener consumes every touch event, so the view's own touch handling never
     * runs. Clicks still happen because ACTION_UP calls performClick, after the callback has seen
     * the event.
     */
    protected View.OnTouchListener getBaseOnTouchListener() {
        if (baseOnTouchListener == null) {
            baseOnTouchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    baseOnTouchListenerCallBack(v, event);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        return v.performClick();
                    } else {
                        return true;
                    }
                }

            };
        }
        return baseOnTouchListener;
    }

    /**
     * Returns the drawer root once setContentView has run, and the window's decor view before
     * that.
     */
    public View getBaseView() {
        if (Layout_more_menu == null) {
            return getWindow().getDecorView();
        }
        return Layout_more_menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All shared helpers, the handler and preferences are set before super.onCreate returns,
        // so a subclass can use them right after its own super call.
        application = (CLibApplication) getApplication();
        Context context = application.getApplicationContext();
        bitmapUtils = BitmapUtils.getInstance(context);
        colorUtils = ColorUtils.getInstance(context);
        SQLiteUtils = SQLiteHelper.getInstance();
        ConfigUtils = Config.getInstance(context);

        // Created on the main thread without a looper argument, so messages are handled there.
        myHandler = new MyHandler();
        main_color = AppStyleManager.getStyleRGBColor(this);
        main_light_color = AppStyleManager.getStyleRGBLightColor(this);
        ActivityManagement.getInstance().addActivity(this, getIntent().getExtras());
        ihomePref = getSharedPreferences(PREF_IHOME, Context.MODE_PRIVATE);
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();

        // The group extras, language and style are read here, before any subclass calls
        // setContentView.
        initGroupData();
        setSuperLanguage();
        setActivityStyle();
        setHandler();
        super.onCreate(savedInstanceState);
        Log.AirPlug.d(getClass().getName() + " onCreate called");
    }


    /**
     * Leaves mGroupHandles and mGroupTitle null when the intent has no extras.
     */
    private void initGroupData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mGroupHandles = bundle.getIntArray("handles");
            mGroupTitle = bundle.getString("showedTitle");
        }
    }

    /**
     * <p>
     * 子类可以根据需求重写
     * </p>
     */
    protected void setActivityStyle() {
        AppStyleManager.setActivityStyle(this);
    }

    /**
     * Subclasses may override this to route library events elsewhere; onResume calls it again so
     * the screen in front always owns the service handler.
     */
    protected void setHandler() {
        CLib.setServiceHandler(myHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.AirPlug.d(getClass().getName() + " onResume called");
        isPageVisible = true;
        // The application-wide active flag ensures the library is told about the return to
        // foreground only once, however many screens resume.
        if (!application.getisAppActive()) {
            CLib.ClSetPhoneBackground(false);
            application.setisAppActive(true);
            Log.Activity.d("The app enters from the backstage.");
        }
        setHandler();
        // Rechecks the current network state because changes while paused went to another handler.
        checkStatus(SystemInfo.getInstance().netState);
        checkAbnormal();
    }

    /**
     * 检查设备状态，并通知用户
     *
     * @param net_state 是否出现网络异常
     */
    protected void checkStatus(int net_state) {
        // Skipped when the subclass disabled network effects, when a custom message is shown, or
        // when the layout has no status view.
        if (isNetworkEffect && !isShownErrMsg && view_dev_offline != null) {
            Log.Activity.d("检查网络状态");
            if (net_state == SystemInfo.NET_STATE_DISABLED) {
                tv_dev_offline.setText(R.string.sys_net_err);
                view_dev_offline.setVisibility(View.VISIBLE);
                is_net_ok = false;
            } else {
                view_dev_offline.setVisibility(View.GONE);
                is_net_ok = true;
            }
        }
    }

    protected TextView tv_dev_offline;
    protected View view_dev_offline;

    /**
     * Requires setContentView to have run, since view_dev_offline is read without a null check.
     */
    protected boolean isShownErrTopMessage() {
        return view_dev_offline.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示错误消息
     *
     * @param errMsg 显示的消息
     */
    protected void showErrTopMessage(String errMsg) {
        // A null or empty message hides the banner and clears isShownErrMsg, which lets the
        // automatic checks use the banner again.
        if (tv_dev_offline != null) {
            int visibility = View.GONE;
            if (!TextUtils.isEmpty(errMsg)) {
                tv_dev_offline.setText(errMsg);
                visibility = View.VISIBLE;
                isShownErrMsg = true;
            } else {
                isShownErrMsg = false;
            }
            view_dev_offline.setVisibility(visibility);
        }
    }

    protected void setErrStausClickListener(View.OnClickListener listener) {
        if (listener != null) {
            view_dev_offline.setOnClickListener(listener);
        }
    }

    /**
     * Width is always set to match the parent; full screen also stretches the height, and the
     * immerse style adds a dark background.
     */
    protected void setStatusErrFullScreenEnabled(boolean fullScreen) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_dev_offline.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        if (fullScreen) {
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        view_dev_offline.setLayoutParams(params);
        if (tabImmerseStyle) {
            view_dev_offline.setBackgroundColor(getResources().getColor(R.color.trans_black));
        }
    }

    protected void checkStatus(int net_state, int devHandle, DevInfo devInfo) {
        // The device check runs only when the handle matches the given device, no custom message
        // is shown and the phone's network is not disabled.
        if (isNetworkEffect && !isShownErrMsg && devInfo != null && devHandle == devInfo.handle && SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED) {
            int msgId = R.string.sys_dev_offline;
            int visibility = View.GONE;
            // For group pages, one online member is enough to leave the banner untouched.
            if (ConfigUtils.is_support_linkage && !MyUtils.isArrayEmpty(mGroupHandles)) {
                if (handleGroupCheckStatus())
                    return;
            }
            // A net_state of 1 with the device online shows the device network message; an offline
            // device wins over the slave status check below.
            if (net_state == 1 && devInfo.is_online) {
                visibility = View.VISIBLE;
                msgId = R.string.sys_dev_net_err;
            } else if (!devInfo.is_online) {
                visibility = View.VISIBLE;
                // An offline device shows the password message on a bad-password error, the
                // logging-in message when there is no error, and the default offline message
                // otherwise.
                if (devInfo.last_err == CLib.ULGE_BAD_PASSWORD) {
                    msgId = R.string.sys_dev_err_pwd;
                } else if (devInfo.last_err == CLib.ULGE_NONE) {
                    msgId = R.string.sys_dev_state_logining;
                }
            } else if (devInfo.is_slave && devInfo.obj_status != 0 && devInfo.obj_status != 1
                    && devInfo.obj_status != 2) {
                // A slave whose obj_status is outside 0, 1 and 2 is also reported offline.
                visibility = View.VISIBLE;
                msgId = R.string.sys_dev_offline;
            }
            // Runs for every case that reaches here, so the GONE default hides the banner when
            // nothing matched.
            tv_dev_offline.setText(msgId);
            view_dev_offline.setVisibility(visibility);
        }
    }

    protected void checkStatus(int net_state, int devHandle, Obj obj) {
        String errTip = null;
        // A null object or any status other than BMS_BIND_ONLINE counts as offline.
        if (obj == null || obj.status != Obj.BMS_BIND_ONLINE) {
            errTip = getString(R.string.sys_dev_offline);
        }
        // An offline object while a banner is already visible leaves that banner as it is.
        if (errTip != null && isShownErrTopMessage()) {
            // 已经显示错误消息，且不需要显示错误提示消息
        } else {
            // When the object is offline, showErrTopMessage sets isShownErrMsg, so the
            // device-level check below returns at once; it only refines the banner for online
            // objects.
            showErrTopMessage(errTip);
            // 兼容原有接口
            if (obj != null && obj.dev_info != null) {
                checkStatus(net_state, obj.dev_info.handle, obj.dev_info);
            }
        }
    }

    /**
     * 处理通过分组进入的单品联动逻辑
     *
     * @return 如果处理了分组逻辑，则为true ，否则为false
     */
    private boolean handleGroupCheckStatus() {
        // Returns true as soon as one handle resolves to an online device or a slave bound online,
        // and false when every handle is offline or unknown.
        boolean ret = true;
        for (int handle : mGroupHandles) {
            DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (info != null) {
                if (info.is_online)
                    return ret;
            } else {
                Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                if (slave != null && slave.status == Obj.BMS_BIND_ONLINE) {
                    return ret;
                }
            }
        }
        return !ret;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.AirPlug.d(getClass().getName() + " onStart called");
        // Title width is adjusted after a short delay so the side containers have been measured.
        if (autoAdjustTitleSize) {
            postAdjustTitleSize();
        }
        // Restarts the library service if the system has stopped it.
        if (!CLibService.isServiceRunning(getBaseContext(), CLibService.class.getName())) {
            if (application == null)
                application = (CLibApplication) getApplication();
            application.startService();
        }
        boolean hasReloginFail = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is set when this screen was opened after a failed re-login, so the kick
            // dialog is not shown again on that screen.
            hasReloginFail = intent.getBooleanExtra("IsKickedReloginFail", false);
        }

        // Each visible screen shows the kick dialog again while the linkage manager still reports
        // the user as kicked.
        if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked() && !hasReloginFail) {
            showKickedTipDialog();
        }
        // Group pages always show a short hint when they come into view.
        if (!MyUtils.isArrayEmpty(mGroupHandles)) {
            AlertToast.showShortAlertCenter(this, getString(R.string.group_operate_page));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.AirPlug.d(getClass().getName() + " onStop called");
        doCommOnStop();
    }

    /**
     * Tells the library the phone is in the background only when no screen of the app is in the
     * foreground, so moving between screens does not trigger it.
     */
    protected void doCommOnStop() {
        if (!ActivityManagement.isAppOnForeground(this)) {
            CLib.ClSetPhoneBackground(true);
            application.setisAppActive(false);
            Log.Activity.d("The app runs in the background.");
        }
    }

    /**
     * Phone users' data is not saved through UserManager before exit; other users' data is saved
     * first.
     */
    protected void exitApp() {
        if (!isPhoneUser) {
            UserManager.sharedUserManager().saveAllUserInfo(this);
        }
        ActivityManagement.getInstance().AppExit(this, false);
    }

    /**
     * With background support the home screen is shown and the app keeps running; otherwise the
     * app exits when AppTimerManager.clickInTime(2000L) returns true, and shows a hint to press
     * again when it returns false.
     */
    protected void gotoBackground() {
        if (ConfigUtils.is_support_background) {
            if (!isPhoneUser) {
                UserManager.sharedUserManager().saveAllUserInfo(this);
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else if (AppTimerManager.clickInTime(2000L)) {
            exitApp();
        } else {
            AlertToast.showAlert(this, getString(R.string.common_click_exit));
        }
    }

    /**
     * The Runnable is created once and reused; nothing is posted before initViews has found the
     * title view.
     */
    protected void postAdjustTitleSize() {
        if (adjustSizeTask == null) {
            adjustSizeTask = new Runnable() {

                @Override
                public void run() {
                    adjustTitleSize();
                }
            };
        }
        if (text_title != null)
            text_title.postDelayed(adjustSizeTask, 10L);
    }

    /**
     * Skips hidden titles and the case where neither side container has a width yet, as before
     * layout.
     */
    protected void adjustTitleSize() {
        if (Layout_title.getVisibility() == View.GONE || text_title.getVisibility() == View.GONE)
            return;
        int w_back = llLeftContainer.getWidth();
        int w_more = llRightContainer.getWidth();
        if (w_back <= 0 && w_more <= 0)
            return;
        SystemInfo info = SystemInfo.getInstance();
        // Reserving the wider side twice keeps the title centered: a 1080 px screen with 160 px
        // and 120 px sides gives 1080 - 2*160 = 760 px.
        int adjustWidth = info.widthPx - Math.max(w_back, w_more) * 2;
        if (adjustWidth <= 0)
            return;
        ViewGroup.LayoutParams params = text_title.getLayoutParams();
        if (params.width != adjustWidth) {
            params.width = adjustWidth;
            Log.Activity.d("adjustWidth = " + adjustWidth);
            text_title.setLayoutParams(params);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPageVisible = false;
        Log.AirPlug.d(getClass().getName() + " onPause called");
    }

    /**
     * An unsupported configured language falls back to the device locale; switchLanguage returns
     * the language finally applied, which is kept in the field.
     */
    protected void setSuperLanguage() {
        language = ConfigUtils.getLanguage();
        if (!LanguageManager.getInstance().isSupportLanguage(language)) {
            language = Locale.getDefault().getLanguage();
        }
        language = ConfigUtils.switchLanguage(language, getBaseContext());
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        setSuperLanguage();
    }

    /**
     * An empty or null vendor id is replaced by the configured one; initWeatherView must run
     * before initWeatherInfo so the weather views exist.
     */
    public void initEnvInfo(RelativeLayout banner_bg, LinearLayout layout, int weatherHdl, String devSn, String vendorid) {
        this.banner_bg = banner_bg;
        this.initBannerImg(banner_bg, devSn, vendorid != null && !vendorid.equals("") ? vendorid : ConfigUtils.airplug_vendorid);
        this.initWeatherView();
        this.initWeatherInfo(layout, weatherHdl);
    }

    /**
     * Without external storage nothing is shown or downloaded.
     */
    protected void initBannerImg(RelativeLayout banner_bg, String devsn, String vendorid) {
        Time t2 = new Time();
        t2.setToNow();
        this.banner_bg = banner_bg;
        FileUtils fu = new FileUtils(this);
        if (fu.hasSD()) {
            String img_path = getBannerPath(language);
            int last_banner_time_year = ihomePref.getInt("last_banner_time_year", 0);
            int last_banner_month = ihomePref.getInt("last_banner_month", 0);
            int last_banner_time = ihomePref.getInt("last_banner_time", 0);
            boolean new_month = false;
            // Uses the same minutes-in-month scale that DownloadLogoHandler stores.
            int time = (t2.monthDay * 24 + t2.hour) * 60 + t2.minute;

            // A cached file is refreshed in a later year, a later month, or in the same month more
            // than 1440 minutes after the last download: stored 5165 and now day 4 at 14:06, which
            // is 6606, differ by 1441 and trigger a refresh.
            if (fu.FileExists(img_path)) {
                if (last_banner_time_year < t2.year)
                    new_month = true;
                else if (last_banner_time_year == t2.year && last_banner_month < t2.month + 1)
                    new_month = true;
                else if (last_banner_time_year == t2.year && last_banner_month == t2.month + 1 && time - last_banner_time > 24 * 60)
                    new_month = true;

            } else
                new_month = true;
            // A fresh cached image that fails to display is only wiped here; a new request happens
            // on the next call.
            if (!new_month) {
                if (img_path != null && !img_path.isEmpty()) {
                    if (bitmapUtils.display(this.banner_bg, img_path) == false) {
                        cleanCache(img_path);
                    }
                }
            } else {
                // The version sent to the server is the local version and the version code joined
                // by a dot.
                String version = ConfigUtils.getLocalVersion() + "." + ConfigUtils.getVersionCode();
                cleanCache(img_path);
                if (vendorid == null) {
                    vendorid = "";
                }
                GetBannerbg(devsn, vendorid, version);
            }
        }
    }

    /**
     * A null language falls back to the screen's current language; the path ends in the folder
     * "banner_imgs" and the file name language plus "_banner_img.png".
     */
    private String getBannerPath(String language) {
        FileUtils fu = new FileUtils(getBaseContext());
        if (language == null) {
            language = this.language;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(fu.dirForApp()).append("/banner_imgs").append("/").append(language).append(BANNER_IMG_NAME);
        return sb.toString();
    }

    /**
     * Returns true only when weather was shown; a null layout, a handle of 0, or views not yet
     * found return false with the layout left as is.
     */
    protected boolean initWeatherInfo(LinearLayout layout, final int handle) {
        if (layout != null && handle != 0) {

            if (ivWeatherIc == null)
                return false;
            // Weather is shown only when the library returns info with a non-empty city; otherwise
            // the layout is hidden.
            env_info = CLib.ClEnvMonitorGetInfo(handle);
            if (env_info != null && env_info.city != null && !env_info.city.equals("")) {
                if (env_info.weather != null && !env_info.weather.trim().isEmpty()) {
                    ivWeatherIc.setColorFilter(AppStyleManager.getStyleRGBColor(this));
                    ivWeatherIc.setImageResource(getWeatherIconRes(env_info.weather));
                }

                tvWeatherTemp.setText(MyUtils.getDisplayTemp(this, env_info.temperature) + MyUtils.getTempUintString(this));
                if (env_info.air_quality != null && !env_info.air_quality.equals("")) {
                    tvWeatherAir.setText(env_info.air_quality);
                }
                // Falls back to -0x1000000, which is 0xff000000, opaque black, when no banner
                // color is stored.
                int txtColor = ihomePref.getInt(BANNER_TXT_COLIR, -0x1000000);
                // Vendor ids "tb" and "htc" always get white text and a white icon, ignoring the
                // banner color.
                if (Config.getInstance(CLibApplication.getAppContext()).airplug_vendorid.equals("tb")
                        || Config.getInstance(CLibApplication.getAppContext()).airplug_vendorid.equals("htc")) {
                    setWeatherTxtColor(getResources().getColor(R.color.white));
                    ivWeatherIc.setColorFilter(getResources().getColor(R.color.white));
                }else {
                    setWeatherTxtColor(txtColor);
                }

                // The weather layout is hidden for English and shown for every other language.
                if ("en".equals(language)) {
                    layout.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }

                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseContext(), EnvironmentInfo.class);
                        intent.putExtra("handle", handle);
                        startActivity(intent);
                    }
                });

                return true;
            } else {
                layout.setVisibility(View.GONE);
            }

        }
        return false;
    }

    protected void initWeatherView() {
        ivWeatherIc = (ImageView) findViewById(R.id.iv_weather_ic);
        tvWeatherTemp = (TextView) findViewById(R.id.tv_weather_temp);
        tvWeatherAir = (TextView) findViewById(R.id.tv_weather_info);
    }

    
    /**
     * The first phrase found in the weather text wins, in the order snow, thunder, rain, cloudy,
     * sunshine-cloudy, sunshine, fog; text matching none gets the env_sunshine_cloudy drawable.
     */
    private int getWeatherIconRes(String weather) {
        int weahterRes = R.drawable.env_sunshine_cloudy;
        if (weather.contains(getString(R.string.env_snow))) {
            weahterRes = R.drawable.ic_weather_snow;
        } else if (weather.contains(getString(R.string.env_thunder))) {
            weahterRes = R.drawable.ic_weather_thunder;
        } else if (weather.contains(getString(R.string.env_rain))) {
            weahterRes = R.drawable.ic_weather_rain;
        } else if (weather.contains(getString(R.string.env_cloudy))) {
            weahterRes = R.drawable.ic_weather_cloudy;
        } else if (weather.contains(getString(R.string.env_sunshine_cloudy))) {
            weahterRes = R.drawable.ic_weather_cloud;
        } else if (weather.contains(getString(R.string.env_sunshine))) {
            weahterRes = R.drawable.ic_weather_sunny;
        } else if (weather.contains(getString(R.string.env_fog))) {
            weahterRes = R.drawable.ic_weather_fog;
        }
        return weahterRes;
    }

    /**
     * Inflated without a parent, so root layout params of the resource are dropped until the view
     * is added.
     */
    protected View getLayout(int layoutId) {
        return LayoutInflater.from(this).inflate(layoutId, null);
    }

    /**
     * Both overloads replace the requested layout with the shared main_page and place the subclass
     * layout inside its content area, then call the initSubView hook.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.main_page);
        initViews(layoutResID);
        initSubView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.main_page);
        initViews(view);
        initSubView();
    }

    protected void initViews(int layoutId) {
        initViews(getLayout(layoutId));
    }

    /**
     * A new title view is inflated and added each time, so calling setContentView twice adds a
     * second title.
     */
    protected void initViews(View view) {
        TitleView = LayoutInflater.from(this).inflate(R.layout.custom_title, null);
        Layout_title = (LinearLayout) findViewById(R.id.LinearLayout_main_page_title);
        Layout_content = (LinearLayout) findViewById(R.id.LinearLayout_main_page_content);
        Layout_more_menu = (DrawerLayout) findViewById(R.id.DrawerLayout_main_page_title);
        containerMoreMenu = (LinearLayout) findViewById(R.id.more_menu_container);
        moreMenuBottomImg = (ImageView) findViewById(R.id.more_menu_bottom_img);
        moreMenuBottomText = (TextView) findViewById(R.id.more_menu_bottom_text);

        List_more_menu = (ListView) findViewById(R.id.ListView_main_page_more_menu);
        view_dev_offline = findViewById(R.id.rl_control_dev_offline);
        tv_dev_offline = (TextView) findViewById(R.id.tv_dev_offline_txt);

        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        Layout_title.addView(TitleView, params6);

        // Adds the title and tab heights to the content padding, so the flag must be set through
        // setImmerseAdjustEnable before setContentView.
        if (tabImmerseAdjust) {
            int top = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
            int bottom = getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
            top = view.getPaddingTop() + top;
            bottom = view.getPaddingBottom() + bottom;
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), bottom);
        }

        Layout_content.addView(view, params6);
        ViewBack = TitleView.findViewById(R.id.Button_custom_title_back);
        img_title_bg = (ImageView) TitleView.findViewById(R.id.img_title_bg);
        llLeftContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_back);
        llRightContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_right);
        imgvMore = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn1);
        imgvBtn2 = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn2);
        imgvBtn3 = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn3);
        text_title = (TextView) TitleView.findViewById(R.id.TextView_custom_title_title);
        // Closes then opens the same drawer, so each tap ends with the menu open after the
        // subclass hook has run.
        imgvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickMoreListener();
                Layout_more_menu.closeDrawer(5);
                Layout_more_menu.openDrawer(5);
            }
        });
        ViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackBtnClick();
            }
        });

        moreMenuData = new ArrayList<MoreMenuData>();
        MoreMenuAdapter = new MoreMenuListAdapter(this);
        if (ConfigUtils.is_support_white_bg_menu) {
            List_more_menu.setDivider(getResources().getDrawable(R.color.linkage_black_transparent_10));
            List_more_menu.setDividerHeight(2);
        } else {
            List_more_menu.setDivider(getResources().getDrawable(R.color.white));
            List_more_menu.setDividerHeight(1);

        }
        // The drawer starts locked closed; setMoreMenuSlideMode or setMoreMenu with a custom menu
        // has to unlock it.
        setMenuSlideMode(BaseTabActivity.SlideMode.ALL_CLOSE);
        // In immerse style the status view fills the page, is transparent and starts below the
        // title bar height.
        if (tabImmerseStyle) {
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            view_dev_offline.setLayoutParams(params3);
            view_dev_offline.setBackgroundColor(getResources().getColor(R.color.transparent));
            int top = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
            view_dev_offline.setPadding(0, top, 0, 0);
        }

    }

    protected void initSubView() {
    }


    protected void setNetworkEffect(boolean isNetworkEffect) {
        this.isNetworkEffect = isNetworkEffect;
    }

    public void setImmerseAdjustEnable(boolean enable) {
        tabImmerseAdjust = enable;
    }

    public void setTabImmerseStyle(boolean isImmerse) {
        this.tabImmerseStyle = isImmerse;
    }

    protected void setImmerseStyle(boolean immerse) {
        if (immerse) {
            Layout_content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT));
        }
    }

    /**
     * Every open mode unlocks the drawer in the same way; only ALL_CLOSE locks it closed. Nothing
     * happens before setContentView.
     */
    protected void setMenuSlideMode(BaseTabActivity.SlideMode mode) {
        if (Layout_more_menu != null) {
            switch (mode) {
                case ALL_OPEN:
                    Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    break;
                case RIGHT_OPEN:
                case LEFT_OPEN:
                    Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    break;
                case ALL_CLOSE:
                    Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    break;
            }
        }
    }

    /**
     * Sets up the right-hand menu; the adapter reads the moreMenuData field, so assigning the new
     * list and notifying is enough to redraw it.
     */
    public void setMoreMenu(boolean isCustom, List<MoreMenuData> moredata, CustomDialogInterface.OnClickListener listener) {
        if (isCustom) {
            imgvMore.setVisibility(View.VISIBLE);
        } else {
            imgvMore.setVisibility(View.GONE);
            setMenuSlideMode(BaseTabActivity.SlideMode.ALL_CLOSE);
        }

        getActivitySize();
        setMoreMenuWidth(false);
        setMoreMenuBg(false);
        int padding = MyUtils.dip2px(this, LIST_MORE_PADDING);
        List_more_menu.setPadding(padding, 0, 0, 0);

        MoreMenuListener = listener;
        moreMenuData = moredata;
        List_more_menu.setAdapter(MoreMenuAdapter);
        MoreMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Set the width of the drawer.
     *
     * @param isLeft The flag of left menu,default is false,right menu.
     */
    private void setMoreMenuWidth(boolean isLeft) {
        // Requires getActivitySize to have run, since the width comes from the width field.
        DrawerLayout.LayoutParams contentParams = (DrawerLayout.LayoutParams) containerMoreMenu.getLayoutParams();
        int gravity;
        if (isLeft) {
            gravity = Gravity.LEFT;
        } else {
            gravity = Gravity.RIGHT;
        }
        moreMenuLeft = isLeft;
        contentParams.gravity = gravity;
        // On a 1080 px screen 1080 * 0.75 gives 810 px.
        contentParams.width = (int) (width * moreMenuWidRate);
        containerMoreMenu.setLayoutParams(contentParams);
    }

    float hRate = 0.27f;

    /**
     * Set the background of the more menu.
     *
     * @param isLeft The flag of left menu,default is false,right menu.
     */
    private void setMoreMenuBg(boolean isLeft) {
        // The white menu setting overrides the black background chosen for the right menu.
        if (isLeft == false) {
            containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.air_plug_list_black));
        }
        if (ConfigUtils.is_support_white_bg_menu)
            containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Sets up a left-hand drawer opened by the back button instead of the more button; the
     * listener receives adapter positions, which do not count the header.
     */
    public void setLeftMoreMenu(boolean clickable, List<MoreMenuData> moredata, int handle, CustomDialogInterface.OnClickListener listener) {
        getActivitySize();
        imgvMore.setVisibility(View.GONE);
        setMoreMenuWidth(true);
        setMoreMenuBg(true);
        // When not clickable the back button hides and the drawer is locked closed.
        if (clickable) {
            ViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Layout_more_menu.closeDrawer(3);
                    Layout_more_menu.openDrawer(3);
                }
            });
            ViewBack.setVisibility(View.VISIBLE);
        } else {
            ViewBack.setVisibility(View.GONE);
            Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        addLeftHeaderView(handle);

        moreMenuBottomImg.setColorFilter(getResources().getColor(R.color.white));

        // The settings row is one twentieth of the height below the header: 1920 px height gives
        // 0.73 * 1920 / 20 = 70 px, with a text margin of 70 * 0.15 = 10 px.
        float bottom_height = (1.0f - hRate) * height / 20.0f;
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) moreMenuBottomImg.getLayoutParams();
        mParams.width = (int) bottom_height;
        mParams.height = (int) bottom_height;
        moreMenuBottomImg.setLayoutParams(mParams);

        RelativeLayout.LayoutParams pParams = (RelativeLayout.LayoutParams) moreMenuBottomText.getLayoutParams();
        pParams.height = (int) bottom_height;
        pParams.leftMargin = (int) (bottom_height * 0.15f);
        moreMenuBottomText.setLayoutParams(pParams);

        MoreMenuListener = listener;
        moreMenuData = moredata;
        int padding = MyUtils.dip2px(this, LIST_MORE_PADDING);
        List_more_menu.setPadding(padding, 0, 0, 0);
        List_more_menu.setDividerHeight(0);

        if (ConfigUtils.is_support_setting) {
            RelativeLayout content = (RelativeLayout) findViewById(R.id.more_menu_bottom_container);
            content.setVisibility(View.VISIBLE);
            content.setPadding(padding, 0, 0, padding * 3);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreMenuLeft) {
                        Layout_more_menu.closeDrawer(Gravity.LEFT);
                    } else {
                        Layout_more_menu.closeDrawer(Gravity.RIGHT);
                    }
                    UIHelper.showSystemSettingPage(BaseActivity.this, 0, 1);
                }
            });
            if (ConfigUtils.is_support_white_bg_menu) {
                ImageView more_menu_more = (ImageView) content.findViewById(R.id.more_menu_bottom_img);
                TextView more_menu_off_line = (TextView) content.findViewById(R.id.more_menu_bottom_text);
                Resources reg = getResources();
                more_menu_more.setColorFilter(reg.getColor(R.color.main_color));
                more_menu_off_line.setTextColor(reg.getColor(R.color.linkage_black_transparent_85));
            }
        }
        List_more_menu.setAdapter(MoreMenuAdapter);
        MoreMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Returns early when Config installs its own header into the list.
     */
    private void addLeftHeaderView(int handle) {
        if (ConfigUtils.setListMoreMenuHeaderViewCustom(List_more_menu)) {
            return;
        }

        getActivitySize();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View headerView = inflater.inflate(R.layout.more_menu_header, List_more_menu, false);

        RelativeLayout titleBack = (RelativeLayout) headerView.findViewById(R.id.more_menu_header_container);
        BaseButton title_img = (BaseButton) headerView.findViewById(R.id.more_menu_header_img);

        TextView title_user = (TextView) headerView.findViewById(R.id.more_menu_header_title);

        AbsListView.LayoutParams params = (AbsListView.LayoutParams) titleBack.getLayoutParams();
        // On a 1920 by 1080 px area the header is 1920 * 0.27 = 518 px tall, and the logo 171 px
        // square with a top margin of 119 px.
        params.height = (int) (height * hRate);
        params.width = -1;
        titleBack.setLayoutParams(params);

        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) title_img.getLayoutParams();
        mParams.height = (int) (height * hRate * 0.33f);
        mParams.width = mParams.height;
        // Centering slightly left of the middle: (810 - 171) * 0.45 gives a 287 px left margin for
        // the logo.
        mParams.leftMargin = (int) ((width * moreMenuWidRate - mParams.width) * 0.45f);
        mParams.topMargin = (int) (height * hRate * 0.23f);
        title_img.setLayoutParams(mParams);
        title_img.setColors(getResources().getColor(R.color.menu_logo_color), getResources().getColor(R.color.menu_logo_color_light));
        title_img.setStrok(getResources().getColor(R.color.white), 2);
        title_img.setShape(3);
        title_img.setStyle(2);
        title_img.setClickable(true);

        // Phone users see their own user name when the handle resolves; every other case shows the
        // default title.
        String title = null;
        if (this.isPhoneUser) {
            UserInfo info = CLib.UserLookup(handle);
            if (info != null)
                title = info.username;
            else
                title = getString(R.string.v3_left_more_menu_title);
        } else
            title = getString(R.string.v3_left_more_menu_title);
        float titleW = ScreenUtil.getTextWidth(title, getResources().getDimensionPixelSize(R.dimen.text_size_big));
        title_img.setImageRid(R.drawable.more_menu_logo);

        mParams = (RelativeLayout.LayoutParams) title_user.getLayoutParams();
        mParams.leftMargin = (int) ((width * moreMenuWidRate - titleW) * 0.45f);
        title_user.setLayoutParams(mParams);
        title_user.setText(title);
        title_user.setTextColor(getResources().getColor(R.color.white));
        List_more_menu.addHeaderView(headerView, null, false);

        if (ConfigUtils.is_support_white_bg_menu) {
            title_user.setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
        }
    }

    /**
     * Height excludes the status bar, so sizes based on it fit the visible area.
     */
    protected void getActivitySize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        int statusH = ScreenUtil.getStatusBarHeight(this);
        height -= statusH;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        restorMainPage();
    }

    protected void onBackBtnClick() {
        finish();
        restorMainPage();
    }

    /**
     * Opens the device list page when the task's root is also its top activity, i.e. this was the
     * last screen, unless that screen is the linkage tab page or the phone login page.
     */
    private void restorMainPage() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
            String beginActivity = rti.get(0).baseActivity.getClassName();
            if (beginActivity.equals(rti.get(0).topActivity.getClassName()) &&
                    !beginActivity.equals(LinkageTabActivity.class.getName()) &&
                    !beginActivity.equals(PhoneLoginActivity.class.getName())) {
                UIHelper.showWujiaListPage(this, 0, false);
            }
        }
    }

    /**
     * Restarts this screen with its own intent; CLEAR_TOP removes screens above an existing
     * instance.
     */
    public void startSelfActivity() {
        Intent intent = getIntent();
        intent.setClass(this, this.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void onclickMoreListener() {

    }

    public String getTitleString() {
        return text_title.getText().toString();
    }

    /**
     * Adapter shared by both drawer layouts; it reads moreMenuData and moreMenuLeft from the
     * activity at bind time.
     */
    public class MoreMenuListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public MoreMenuListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list shows an empty menu.
            return moreMenuData != null ? moreMenuData.size() : 0;
        }

        @Override
        public MoreMenuData getItem(int position) {
            // Out-of-range positions and a null list return null instead of throwing.
            if (moreMenuData == null || position >= moreMenuData.size())
                return null;
            return moreMenuData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart only by position.
            return 0;
        }

        /**
         * The listener is replaced at every bind so recycled rows report their current position;
         * it passes a null dialog, the position as which and the title as message, then closes the
         * drawer on its side.
         */
        private void addClickListener(final MoreMenuViewHolder holder, final int position) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoreMenuData mdata = moreMenuData.get(position);
                    if (MoreMenuListener != null) {
                        MoreMenuListener.onClick(null, position, mdata.Title);
                    }
                    if (moreMenuLeft) {
                        Layout_more_menu.closeDrawer(Gravity.LEFT);
                    } else {
                        Layout_more_menu.closeDrawer(Gravity.RIGHT);
                    }
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MoreMenuViewHolder holder = null;
            // Rows are inflated once and recycled; the click selector style is applied only at
            // inflation.
            if (convertView == null) {
                holder = new MoreMenuViewHolder();
                convertView = mInflater.inflate(R.layout.list_more_menu, parent, false);
                holder.initSubView(convertView);
                AppStyleManager.setMenuItemClickSelectorStyle(mContext, holder.bar);
                convertView.setTag(holder);
            } else {
                holder = (MoreMenuViewHolder) convertView.getTag();
            }

            MoreMenuData mdata = moreMenuData.get(position);
            float bottom_height;
            // Left-menu rows show a divider and split the space below the header into seven rows,
            // 1920 px giving 200 px; right-menu rows are a tenth of the height, 192 px.
            if (moreMenuLeft) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.divider.setBackgroundColor(getResources().getColor(R.color.white));
                bottom_height = height * (1.0f - hRate) / 7.0f;
            } else {
                holder.divider.setVisibility(View.GONE);
                bottom_height = height / 10.0f;
            }
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            params.height = (int) bottom_height;
            convertView.setLayoutParams(params);

            // The icon is 2.5 times smaller than the row: 200 px gives 80 px, and the arrow is 0.6
            // of that, 48 px.
            float img_width = bottom_height / 2.5f;
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            mParams.height = (int) img_width;
            mParams.width = (int) img_width;
            mParams.rightMargin = ScreenUtil.dp2px(BaseActivity.this, 8.0f);
            holder.image.setColorFilter(getResources().getColor(R.color.white));
            holder.image.setImageResource(mdata.ResID);
            holder.title.setText(mdata.Title);
            holder.title.setTextColor(getResources().getColor(R.color.white));
            // Rows are recognised by comparing the title with localized strings: the upgrade row
            // gets a badge drawable, others have compound drawables cleared for recycling.
            if (mdata.Title.equals(getString(R.string.more_menu_upgrade))) {
                int padding = (int) ScreenUtil.sp2px(BaseActivity.this, 4);
                holder.title.setCompoundDrawablePadding(padding);
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.update_tab), null);
            } else {
                holder.title.setCompoundDrawables(null, null, null, null);
            }
            // The exit row has no arrow; all others get one sized from the icon.
            if (mdata.Title.equals(getString(R.string.phone_more_exit))) {
                holder.rightImg.setVisibility(View.GONE);
            } else {
                holder.rightImg.setVisibility(View.VISIBLE);
                int right_width = (int) (img_width * 0.6f);
                mParams = (RelativeLayout.LayoutParams) holder.rightImg.getLayoutParams();
                mParams.height = right_width;
                mParams.width = right_width;
                mParams.rightMargin = (int) img_width;
                holder.rightImg.setLayoutParams(mParams);
                holder.rightImg.setImageResource(R.drawable.more_menu_arrow);
                holder.rightImg.setColorFilter(getResources().getColor(R.color.white));
            }
            // The white menu setting overrides every color set above for this row.
            if (ConfigUtils.is_support_white_bg_menu) {
                Resources resources = getResources();
                holder.divider.setBackgroundColor(resources.getColor(R.color.linkage_black_transparent_10));
                holder.image.setColorFilter(resources.getColor(R.color.main_color));
                holder.title.setTextColor(resources.getColorStateList(R.color.selector_linkage_menu_text));
                holder.rightImg.setColorFilter(resources.getColor(R.color.main_color));
                holder.bar.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_menu_list_item_press_light_blue));
            }
            addClickListener(holder, position);
            return convertView;
        }

        private class MoreMenuViewHolder {
            public View divider;
            public ImageView image;
            public TextView title;
            public View bar;
            public ImageView rightImg;

            public void initSubView(View view) {
                image = (ImageView) view.findViewById(R.id.img_list_defualt);
                title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
                rightImg = (ImageView) view.findViewById(R.id.img_item_choose);
                divider = view.findViewById(R.id.top_divider);
                bar = view.findViewById(R.id.rel_list_defualt);
            }
        }
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
     * is assigned.
     */
    protected <T extends View> T subFindViewById(int resId) {
        return (T) this.findViewById(resId);
    }

    protected <T extends View> T subFindViewById(int resId, View view) {
        return (T) view.findViewById(resId);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's width in llLeftContainer, which
     * adjustTitleSize measures.
     */
    protected void setBackButtonVisibility(boolean visibility) {
        if (visibility) {
            ViewBack.setVisibility(View.VISIBLE);
        } else {
            ViewBack.setVisibility(View.INVISIBLE);
        }
    }

    protected void setBackBtnImg(int resId) {
        if (ViewBack instanceof ImageView) {
            ((ImageView) ViewBack).setImageResource(resId);
        }
    }

    protected void setBackBtnColorFilter(int color) {
        if (ViewBack instanceof ImageView) {
            ((ImageView) ViewBack).setColorFilter(color);
        }
    }

    protected void setTitleVisibility(boolean isVisible) {
        if (isVisible) {
            Layout_title.setVisibility(View.VISIBLE);
        } else {
            Layout_title.setVisibility(View.GONE);
        }
    }

    protected void setRightContainerPadding(int left, int top, int right, int bottom) {
        llRightContainer.setPadding(left, top, right, bottom);
    }

    protected void setMoreMenuBtnColorFilter(int color) {
        imgvMore.setColorFilter(color);
    }

    protected void setMoreMenuDrawable(int resid) {
        imgvMore.setImageResource(resid);
    }

    public void restoreMoreMenu() {
        imgvMore.setImageResource(R.drawable.com_title_btn_more);
    }

    protected void setTitleTxtColor(int color) {
        text_title.setTextColor(color);
    }

    protected void setTitleBackgroudColor(int color) {
        TitleView.setBackgroundColor(color);
    }

    protected void setTitleBackgrouDrawable(Drawable drabable) {
        TitleView.setBackgroundDrawable(drabable);
    }

    @Override
    public void setTitle(@NonNull CharSequence charSequence) {
        text_title.setText(charSequence);
    }

    @Override
    public void setTitle(int resId) {
        text_title.setText(getString(resId));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is swallowed so no system options menu opens.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if this screen still owns the service handler, so a newer screen's
        // handler is not removed.
        if (CLib.isSameHandler(myHandler)) {
            CLib.setServiceHandler(null);
        }
        ActivityManagement.getInstance().removeActivity(this);
        Log.AirPlug.d(getClass().getName() + " onDestroy called");
    }

    protected void onRestart() {
        super.onRestart();
        Log.AirPlug.d(getClass().getName() + " onRestart called");
    }

    public int main_color, main_light_color;

    /**
     * The timeout clears isDownloading after one minute, so a lost reply does not block later
     * banner requests.
     */
    protected void setDownloadStart() {
        if (downloadCancel == null) {
            downloadCancel = new Runnable() {
                @Override
                public void run() {
                    isDownloading = false;
                }
            };
        }
        // Posted on GetBannerbgHandler so setDownloadStop can remove the same callback.
        isDownloading = true;
        // give up waiting for the banner download after one minute
        GetBannerbgHandler.postDelayed(downloadCancel, 60000L);
    }

    protected void setDownloadStop() {
        GetBannerbgHandler.removeCallbacks(downloadCancel);
        isDownloading = false;
    }

    /**
     * Hides both image buttons, removes any text buttons and frees both slots for addTitleButton.
     */
    protected void cleranTitleButton() {
        btn_count = 1;
        imgvBtn2.setVisibility(View.GONE);
        imgvBtn2.setOnClickListener(null);
        imgvBtn3.setVisibility(View.GONE);
        imgvBtn3.setOnClickListener(null);
        if (textBtn2 != null) {
            llRightContainer.removeView(textBtn2);
            textBtn2 = null;
        }
        if (textBtn3 != null) {
            llRightContainer.removeView(textBtn3);
            textBtn3 = null;
        }
        postAdjustTitleSize();
    }


    /**
     * The slot count rises even when no button is added, so calls beyond the third slot keep
     * returning false until cleranTitleButton.
     */
    protected boolean addTitleButton(String string, View.OnClickListener listener) {
        boolean flag = false;
        btn_count++;
        if (btn_count > 3)
            return flag;
        switch (btn_count) {
            case 2:
                textBtn2 = buildTitleTextView(string, 14);
                textBtn2.setOnClickListener(listener);
                // The second slot is inserted at index 2 and the third at index 1 of
                // llRightContainer, placing later buttons further left.
                llRightContainer.addView(textBtn2, 2);
                flag = true;
                break;
            case 3:
                textBtn3 = buildTitleTextView(string, 14);
                textBtn3.setOnClickListener(listener);
                llRightContainer.addView(textBtn3, 1);
                flag = true;
                break;
            default:
                break;
        }
        if (flag)
            postAdjustTitleSize();
        return flag;
    }

    /**
     * Image buttons reuse the fixed slots in the title view; a resource id of 0 or below still
     * uses up a slot.
     */
    protected boolean addTitleButton(int drwableID, View.OnClickListener listener) {
        boolean flag = false;
        btn_count++;

        if (btn_count > 3 || drwableID <= 0)
            return flag;
        switch (btn_count) {
            case 2:
                imgvBtn2.setImageResource(drwableID);
                imgvBtn2.setOnClickListener(listener);
                imgvBtn2.setVisibility(View.VISIBLE);
                flag = true;
                break;
            case 3:
                imgvBtn3.setImageResource(drwableID);
                imgvBtn3.setOnClickListener(listener);
                imgvBtn3.setVisibility(View.VISIBLE);
                flag = true;
                break;
            default:
                break;
        }
        if (flag)
            postAdjustTitleSize();
        return flag;
    }

    /**
     * Builds a title text button of at least the title bar size in width, centered, white, with
     * the title item selector as background.
     */
    private TextView buildTitleTextView(String string, int size) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        TextView button = new TextView(this);
        button.setMinWidth(getResources().getDimensionPixelSize(R.dimen.custom_title_size));
        button.setGravity(Gravity.CENTER);
        button.setText(string);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        button.setLayoutParams(layoutParams);
        button.setTextColor(Color.WHITE);
        button.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_custom_title_item));
        return button;

    }

    /**
     * Checks run in order and stop at the first that shows something: low app version, then wrong
     * password, then failed login.
     */
    private boolean checkAbnormal() {
        if (checkAppVersionLow())
            return true;
        if (checkLnkgUserLoginPwdErr())
            return true;
        if (checkLnkgUserLoginFailed())
            return true;
        return false;
    }

    /**
     * 显示服务器推送的消息
     */
    private void showServerPushMsg() {
        LinkageNotify notify = LinkageManager.getInstance().getNotify();
        if (notify == null) {
            return;
        }
        // 如果是中文环境，且有中文的消息，则显示中文消息；
        // 如果无中文消息，且有英文的消息，则显示英文消息
        // 如果非中文环境，且有英文的消息，则显示英文消息;
        // 其它情况不显示
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) && !TextUtils.isEmpty(notify.cn_msg)) {
            FamilyDialogHelper.showServerPushMsg(this, notify.cn_msg);
        } else if (!TextUtils.isEmpty(notify.en_msg)) {
            FamilyDialogHelper.showServerPushMsg(this, notify.en_msg);
        }
    }

    /**
     * 检查联动账号是否填错，显示设置结果
     *
     * @return true，已经显示某种结果，false，没有显示任何提示
     */
    protected boolean checkLnkgUserLoginPwdErr() {
        if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserPwdErr()) {
            handlePasswdErr();
            return true;
        }
        return false;
    }

    /**
     * 检查联动账号是否错误，显示设置结果
     *
     * @return true，已经显示某种结果，false，没有显示任何提示
     */
    protected boolean checkLnkgUserLoginFailed() {
        if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserLoginFailed()) {
            handleLoginFailed();
            return true;
        }
        return false;
    }

    /**
     * The flag limits the low-version dialog to once per screen instance.
     */
    protected boolean checkAppVersionLow() {
        if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isAppVersionLow() && !isShowAppVersionLowDiglog) {
            showAppVersionTooLowTip();
            return true;
        }
        return false;
    }

    /**
     * 显示app版本低的提示信息
     */
    private void showAppVersionTooLowTip() {
        isShowAppVersionLowDiglog = true;
        String tip = getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name));
        FamilyDialogHelper.showAppVersionLowDialog(this, tip);
    }

    /**
     * 显示账号被踢的提示
     */
    private void showKickedTipDialog() {
        // Confirming logs in again with the last user name and its stored password; a non-zero
        // result shows a login error, zero calls the showProgress hook.
        FamilyDialogHelper.showKickedDialog(this, new FamilyDialogHelper.OnPositiveClickListener() {

            @Override
            public void onPositiveClick() {
                // Set before logging in, so handleLoginFailed later knows the failure came from
                // this retry.
                isKickedAndLogin = true;
                String name = LinkageManager.getInstance().getLastUserName();
                String passwd = ConfigUtils.getLinkageUserPwd(name);
                Log.Activity.d("userLogin name:" + name);
                int ret = LinkageManager.getInstance().userLogin(name, passwd);
                if (ret != 0) {
                    AlertToast.showAlert(BaseActivity.this, getString(R.string.sys_login_err));
                } else {
                    showProgress();
                }
                Log.Activity.d("userLogin ret:" + ret);
            }
        });
    }

    /**
     * 处理登陆失败
     */
    private void handleLoginFailed() {
        // 只在账号被踢，去重新登陆，而失败才提示；
        // 若是直接登陆失败，不做提示
        if (isKickedAndLogin) {
            // Opens the login page with the re-login failure extra, unless that page is already on
            // top.
            String topActivity = ActivityManagement.getInstance().getLastActivityName();
            if (!PhoneLoginActivity.class.getName().equals(topActivity)) {
                Intent intent = new Intent();
                intent.putExtra("IsKickedReloginFail", true); // 账号被踢，且重登失败
                intent.setClass(this, PhoneLoginActivity.class);
                startActivity(intent);
                AlertToast.showAlert(this, getString(R.string.sys_login_err));
            }
        }
    }

    /**
     * 处理用户密码错误
     */
    private void handlePasswdErr() {
        // Unlike a failed login, a wrong password always leads to the login page and closes this
        // screen, unless the login page is already on top.
        String topActivity = ActivityManagement.getInstance().getLastActivityName();
        if (!PhoneLoginActivity.class.getName().equals(topActivity)) {
            Intent intent = new Intent();
            intent.putExtra("IsKickedReloginFail", true);
            intent.setClass(this, PhoneLoginActivity.class);
            startActivity(intent);
            AlertToast.showAlert(this, getString(R.string.sys_dev_err_pwd));
            finish();
        }
    }

}
