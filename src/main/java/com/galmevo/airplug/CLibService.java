/*
 * Runs as a sticky foreground Android service that starts the native CLib SDK, keeps a bound
 * daemon service alive, and turns SDK events into local model updates and device alarm
 * notifications. SDK messages arrive on CLibHandler and pass through four stages in order: merge,
 * slave-to-master mapping, the JNI data thread and final delivery. At each stage an event is
 * either taken in by that stage's helper or forwarded with doPassEvent. CallbackHandler, the last
 * stage, refreshes UserManager's user and device objects, raises notifications for alarm events,
 * and re-sends the event, or the slave events mapped onto it, through CLib.sendEvent. Per-device
 * notification counts live in a static list shared by the instance code, the static Handlers and
 * the click/delete receiver, while network and screen broadcasts reach the SDK as a network type
 * plus the Wi-Fi SSID.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.belsavan.daemon.Daemon;
import com.belsavan.daemon.DaemonHelper;
import com.belsavan.daemon.DaemonReceiver;
import com.belsavan.daemon.DaemonService;
import com.belsavan.daemon.FastIntentHandler;
import com.belsavan.daemon.ForegroundService;
import com.belsavan.daemon.IDaemonInterface;
import com.ixnezo.clib.AppStatInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.NotificationDevGroup;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.SdkInitParam;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WukongDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ObjLocalInfoUtil;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.JniDataThread;
import com.galmevo.common.RingItem;
import com.galmevo.common.SdkEvent;
import com.galmevo.common.SdkEventMerge;
import com.galmevo.common.SdkSlaveEventMapper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.FamilyDialogHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

public class CLibService extends Service {
    /**
     * Name given to the JniDataThread that handles device and linkage refresh events away from the
     * main thread.
     */
    private final static String DATA_THREAD = "data_update_thread";
    /**
     * Extra keys on the notification click and delete broadcasts: the sn key carries the device
     * serial as a long, and the bundle key carries the handle and type data that
     * mBroadcastReceiver uses to pick the history page.
     */
    public static final String NOTIFICATION_TYPE = "com.galmevo.ClibService.Notify.type";
    public static final String NOTIFICATION_SN = "com.galmevo.ClibService.Notify.sn";
    public static final String NOTIFICATION_BUNDLE = "com.galmevo.ClibService.Notify.bundle";

    /**
     * Values of Message.what on CLibHandler. Each one names the pipeline stage a message is about
     * to enter, and an event normally moves from 1 up to 4.
     */
    public static final int CLIB_HANDLER_WHAT_MERGE         = 1;
    public static final int CLIB_HANDLER_WHAT_MAP           = 2;
    public static final int CLIB_HANDLER_WHAT_JNI_THREAD    = 3;
    public static final int CLIB_HANDLER_WHAT_DATA_UPDATE   = 4;

    private static final String TAG = "CLibService ";
    /**
     * Static so that DelDevHandler and UnBindDevHandler can reach it. It is set in onCreate and
     * nulled in onDestroy, so once the service is gone those handlers do nothing.
     */
    private static NotificationManager mNotificationManager;


    /**
     * Holds one entry per device serial, with an unread alarm count and the notification id used
     * for that device. Being static, it outlives a single service instance in the same process.
     */
    private static ArrayList<NotificationDevGroup> notificationDevGroups = new ArrayList<NotificationDevGroup>();

    /**
     * Set once ClPushAppStatInfo succeeds, so the app statistics are pushed at most once per
     * service instance.
     */
    private boolean isPushAppInfo = false;
    private static CLibService _instance = null;
    /**
     * Last notification id handed out. WhetherAddToNotiList increments it before use, so the first
     * device group gets id 2 and id 1 stays as showNotification's fallback.
     */
    private int showNotificationId = 1;//通知id
    private Notification.Builder NewBuilder;
    private Notification mNotification;

    private PowerManager.WakeLock mWakeLock = null;

    private ObjLocalInfoUtil objLocalInfoUtil;
    private DevLocalInfoUtil devLocalInfoUtil;
    //提示音Helper
    private CommRingHelper mRingHelper = null;

    private DaemonServiceConnection mServiceConn = null;
    private DaemonBinder mDaemonBinder = null;
    private FastIntentHandler mIntentHandler = null;
    public static final int DEL_HANDLER_WHAT_DEL_DEV = 123;
    private IDaemonInterface mDaemonProcess = null;
    /**
     * The same id is used for both startForeground calls and is passed to ForegroundService under
     * the key notify_id.
     */
    private static final int GRAY_NOTIFY_ID = 0x0010;	//.service同进程Notification

    //网络状态变化广播响应器
    private SystemInfoBroadcast infoBroadcast;

    /**
     * @注释：启动前台服务，并启动、绑定守护进程服务。
     */
    @SuppressLint("InlinedApi")
    private void doOnDaemonStart() {
        Log.Comm.i("ClibService:onCreate 启动服务");
        // Below API 18 the service goes foreground directly with an empty Notification. From API
        // 18 on it first starts ForegroundService with the same id, then calls startForeground.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(GRAY_NOTIFY_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this, ForegroundService.class);
            innerIntent.putExtra("notify_id", GRAY_NOTIFY_ID);//用来移除灰色的通知条
            startService(innerIntent);
            startForeground(GRAY_NOTIFY_ID, new Notification());
        }
        // Registers this service class with the Daemon library before the intent handler and the
        // daemon binding below are set up.
        Daemon.run(this, CLibService.class, 20);
        // From API 23 the fast restart path targets DaemonReceiver; below that it targets
        // DaemonService directly. onServiceDisconnected later uses this handler to bring the
        // daemon back.
        if(Build.VERSION.SDK_INT>22) {
            //API 23 及以上的处理
            mIntentHandler = new FastIntentHandler(this, DaemonReceiver.class);
        } else {
            mIntentHandler = new FastIntentHandler(this, DaemonService.class);
        }

        // The binder and the connection are created only once, so a repeated call reuses them.
        // DaemonService is explicitly started only on the first call, but the bind below is issued
        // every time.
        if (mDaemonBinder == null) {
            mDaemonBinder = new DaemonBinder();
        }
        if (mServiceConn == null) {
            mServiceConn = new DaemonServiceConnection();
            DaemonHelper.startService(this, DaemonService.class);
        }
        // BIND_IMPORTANT raises the daemon's priority to match this service while bound.
        // mDaemonProcess is only filled in later, asynchronously, by onServiceConnected.
        bindService(new Intent(this, DaemonService.class), mServiceConn, Context.BIND_IMPORTANT);
        Log.Comm.i("ClibService:onCreate 启动完成服务");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.Comm.i("ClibService:onBind 绑定服务");
        return mDaemonBinder;//绑定服务时返回守护进程的binder对象
    }

    /**
     * @注释：自定义Binder类，守护进程实现。
     */
    class DaemonBinder extends IDaemonInterface.Stub {

        @Override
        public String getName() throws RemoteException {
            return CLibService.class.getName();//返回调用进程的标识
        }

        @Override
        public void setAllow(boolean isAllow) throws RemoteException {
            DaemonHelper.setAllowDaemon(isAllow);
        }

    }

    /**
     * @注释：自定义ServiceConnection内部类，实现onServiceConnected、onServiceDisconnected方法。
     */
    class DaemonServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Converts the raw binder into the AIDL proxy. The getName call that follows is a
                // cross-process call; if it throws RemoteException, the exception is only printed.
                mDaemonProcess = IDaemonInterface.Stub.asInterface(service);
                Log.Comm.i("DaemonServiceConnection连接" + mDaemonProcess.getName() + "服务成功");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the daemon's process dies, and restarts it through the handler chosen in
            // doOnDaemonStart.
            DaemonHelper.startFastService(mIntentHandler);//二次启动守护进程Service
            Log.Comm.i("DaemonServiceConnection检查到守护进程挂掉了,守护进程服务被杀死");
        }
    }

    /**
     * Snapshot of one SDK event triple. It is used to hold back a home-share registration event
     * until a later user-change event (see communityShareEvent).
     */
    class ClibEvent {
        int event;
        int handle;
        int error;
        ClibEvent(int e, int h, int err) {
            this.event = e;
            this.handle = h;
            this.error = err;
        }
    }
    

    public static boolean isAppRunning(Context context, String packageName) {
        // Returns true only when the calling process itself is named packageName; entries for
        // other pids are ignored. A secondary process such as "pkg:remote" therefore gets false
        // even while the main process runs, and a null context or name also returns false.
        if (context == null || packageName == null) {
            Log.CLibService.e("isAppRunning error params");
            return false;
        }
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

        int pid = android.os.Process.myPid();

        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    if (packageName.equals(info.processName)) {
                        return true;
                    }
                }
            }
        }
        return isAppRunning;
    }


    public CLibService() {
        // Android creates the service through this constructor, so from then on _instance points
        // at the live service. Any later construction overwrites it.
        _instance = this;
    }

    /**
     * 获取服务实例
     *
     * @return CLibService
     */
    public static CLibService getInstance() {
        // Returns whatever the constructor last recorded. A new object is built here only when no
        // instance has been created yet.
        if (_instance == null) {
            synchronized (CLibService.class) {
                if (_instance == null) {
                    _instance = new CLibService();
                }
            }
        }

        return _instance;
    }

    private Config ConfigUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.CLibService.d("CLibService onCreate...");
        // Daemon and foreground setup runs first. ConfigUtils must be assigned before
        // mBroadcastReceiver is registered, because that receiver reads it.
        doOnDaemonStart();
        ConfigUtils = Config.getInstance(this);
        devLocalInfoUtil = DevLocalInfoUtil.getInstance(this);
        objLocalInfoUtil = ObjLocalInfoUtil.getInstance();
        mRingHelper = CommRingHelper.getHelper(this);
        mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        System.out.println("启动网络状态监听功能...");
        // Registers SystemInfoBroadcast once. Its messages reach NetStatusHandler, which forwards
        // the network type to the SDK.
        netWorkListenHandler(true);//网络切换处理
        // The click and delete actions are the ones set on the PendingIntents built in
        // showNotification, so taps and swipes on those notifications come back to
        // mBroadcastReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFICATION_CLICK_ACTION);
        filter.addAction(NOTIFICATION_DELETED_ACTION);
        registerReceiver(mBroadcastReceiver, filter);

        if (ConfigUtils.isWujia() && ConfigUtils.is_support_gohome) {
            CellIdInfoService.startCellIfNecessary(this, ConfigUtils.getAirPlugIsPhoneUser());
        }

        // Started here, before onStartCommand sets the SDK handler, so the data thread is running
        // when the first refresh event reaches the JNI_THREAD stage.
        jniDataThread.start();
    }


    private void initCLib() {

        // Called from onStartCommand only while CLib.ClGetInfo() is null. It builds SdkInitParam
        // from app config, the storage directories and the device UUID, initialises the SDK, then
        // declares which device types are supported.
        try {
            System.out.println("Clib 服务初始化...");
            FileUtils utils = new FileUtils(this.getBaseContext());
            String dir = utils.initClibDir();
            String uuid = DevInfo.getUUID(this.getApplicationContext());

            String serverIp = "";
            String server = "".equals(serverIp) ? "公网" : "";

            utils.createNoMediaFile();
            SdkInitParam sdkParam = new SdkInitParam();
            sdkParam.app_type = Config.getInstance(this).clib_app_type;
            sdkParam.dir = dir;
            // The private directory is the app's files path plus the app-specific folder name. It
            // is created before init so the SDK can write to it.
            sdkParam.priv_dir = utils.getFILESPATH() + File.separator + utils.dirForApp();
            FileUtils.createDir(sdkParam.priv_dir);
            // 设置手机昵称
            String phone_desc = DevUtils.getPhoneDesc();
            // Descriptions longer than 64 characters are cut to their first 63. A 70-character
            // name yields 63 characters, while one of exactly 64 is kept whole.
            sdkParam.phone_desc = phone_desc.length() > 64 ? phone_desc.substring(0, 63) : phone_desc;
            sdkParam.server_ip = serverIp;
            sdkParam.timezone = Timer.getZone();
            // The SDK takes the UUID as UTF-8 bytes. getBytes with a charset name is what declares
            // the UnsupportedEncodingException caught below.
            sdkParam.uuid = uuid.getBytes("utf-8");
            // May be null when the version lookup fails; see getAppVersion.
            sdkParam.app_ver = getAppVersion();
            sdkParam.vvid = 0;
            // app_id is 101 when the OEM check in Config is true and 0 otherwise.
            if (Config.getInstance().isOemWoxter()) {
                sdkParam.app_id = 101;
            } else {
                int id = 0;
                sdkParam.app_id = id;
            }
            CLib.ClInitV2(sdkParam);
            // Tells the SDK which sub and ext device types the app handles, as reported by the
            // device-type callback. This must come after ClInitV2.
            CLib.ClSetSupportDevType(Config.getInstance().is_copy_no_support_dev, ShareData.getDevTypeCallback().getSubTypes(), ShareData.getDevTypeCallback().getExtTypes());

            // Debug detection is turned on only when enabled in config. If the SDK rejects it, the
            // setting is switched off so the next start does not try again.
            if (ConfigUtils.getDetectEnable()) {
                Log.Activity.d("DEBUG ClDevndDebugSet status = true");
                int ret = CLib.ClDevndDebugSet(true, 1 << 21);
                if (ret != CLib.RS_OK) {
                    ConfigUtils.setDetectEnable(false);
                }
            }

            // isClibInit is set only on the normal path. If the UUID encoding throws, the flag
            // stays as it was, but caching the info and starting the probe below still run.
            ConfigUtils.isClibInit = true;
            System.out.println("初始化clib库...");
            System.out.println("时区 = " + Timer.getZone()
                    + ";UUID = " + uuid
                    + ";服务器=" + server);
            System.out.println("Config.SERVER_IP： " + "");
            System.out.println("Config.CLINIT_APP_TYPE： " + sdkParam.app_type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ConfigUtils.setCLibInfo(CLib.ClGetInfo());
        System.out.println("启动局域网扫描功能...");
        CLib.ClStartProbeDevices();

        String appName = getString(R.string.app_name);
        // Only the two named app variants push statistics. If app server info is already available
        // the push happens now; otherwise a connect is started, and the push follows on the
        // UASC_CONNECT_OK event in CallbackHandler.
        if ("悟家".equals(appName) || "iWUHome".equals(appName)) {
            boolean isAppServerOk = CLib.ClGetAppServerInfo();
            if (isAppServerOk) {
                pushAppInfoToServer();
            } else {
                int ret = CLib.ClStartConnectAppServer();
                Log.CLibService.d("push appInfo startConnectServer ret=" + ret);
            }
        }
    }

    // byte[2]：第一位为主版本号，第二位为次版本号
    private byte[] getAppVersion() {
        // For versionName "2.5.1" the split gives ["2","5","1"] and the result is {2, 5}; parts
        // after the second are ignored. Each part must fit a signed byte (-128 to 127) for
        // Byte.valueOf to accept it. Returns null if the PackageManager is missing or the package
        // is not found.
        byte[] version = null;
        PackageManager p = this.getBaseContext().getPackageManager();
        if (p != null) {
            try {
                PackageInfo info = p.getPackageInfo(this.getBaseContext().getPackageName()
                        , 0);
                version = new byte[2];
                String[] version_arr = info.versionName.split("\\.");
                version[0] = Byte.valueOf(version_arr[0]);
                version[1] = Byte.valueOf(version_arr[1]);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * @描述：按设备序列号查找通知分组
     * @参数：@param sn
     * @return 找不到时返回null
     */
    private static NotificationDevGroup getNotiDevBySn(long sn) {
        // Linear scan of the static group list that returns the first group with a matching
        // serial. WhetherAddToNotiList only adds a group for a serial that has none, so one group
        // per serial is kept.
        NotificationDevGroup notificationDevGroup = null;
        for (int i = 0; i < notificationDevGroups.size(); i++) {
            notificationDevGroup = notificationDevGroups.get(i);
            if (notificationDevGroup.dev_sn == sn) {
                return notificationDevGroup;
            }
        }
        return null;
    }

    public static Handler DelDevHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Deletion message: a zero serial or handle ends handling. Otherwise the device
            // group's count is reset and the notification whose id equals the handle is cancelled.
            // Always returns true, so no other callback runs.
            if (message.what == DEL_HANDLER_WHAT_DEL_DEV) {
                System.out.println("----------删除设备----------");
                Bundle dataBundle = message.getData();
                if (dataBundle != null) {
                    int handle = dataBundle.getInt("handle");
                    long sn = dataBundle.getLong("sn");
                    if ((sn == 0) || (handle == 0)) {
                        return true;
                    }
                    if (null != mNotificationManager) {
                        NotificationDevGroup group = getNotiDevBySn(sn);
                        if (null != group) {
                            group.count = 0;
                            mNotificationManager.cancel(handle);//删除通知
                        }
                    }
                }
            }
            return true;
        }
    });


    /**
     * @注释：RF 从设备解绑消息反馈，取消解绑报警通知
     */
    public static Handler UnBindDevHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Uses the same what code as DelDevHandler, but cancels by the group's notifyId, which
            // is the id showNotification passes to notify. A message with no bundle, a zero
            // serial, or no notification manager (before onCreate or after onDestroy) is ignored.
            if (message.what == DEL_HANDLER_WHAT_DEL_DEV) {
                System.out.println("----------解绑定RF从设备----------");
                Bundle dataBundle = message.getData();
                if (dataBundle == null) {
                    return true;
                }
                long sn = dataBundle.getLong("sn");
                System.out.println("---dev_sn: " + sn);
                if ((sn == 0) || (mNotificationManager == null)) {
                    return true;
                }

                NotificationDevGroup group = getNotiDevBySn(sn);
                System.out.println("---devGroup: " + group);
                if (null == group) {
                    return true;
                }
                group.count = 0;
                mNotificationManager.cancel(group.notifyId);//删除通知
            }
            return true;
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.CLibService.d("CLibService onStartCommand...");
        // A null ClGetInfo is taken to mean the SDK is not yet initialised in this process. When
        // the service restarts with the SDK already up, only the init flag is set, so the init,
        // handler registration and login below run once per process.
        if (CLib.ClGetInfo() == null) {
            System.out.println("start initclib");
            initCLib();
            // Registered after initCLib, so SDK events from this point on enter CLibHandler's
            // pipeline.
            CLib.setHandler(CLibHandler);

            checkLikelyCommunity();
            // Phone-user mode looks up the saved current user in the SDK. If that user is not
            // logged in and has a stored password, the SDK's user list is cleared, the user is
            // re-added and a login is started, and an open WujiaListActivity is given the new user
            // handle.
            if (ConfigUtils.getAirPlugIsPhoneUser()) {
                UserInfo userInfo = SQLiteHelper.getInstance().get_current_user(this);
                if (userInfo != null) {
                    UserInfo apUserInfo = CLib.UserLookupbyUsername(userInfo.username);
                    if (apUserInfo == null) {
                        //不在登录状态，自动登录
                        if (!TextUtils.isEmpty(userInfo.password)) {
                            CLib.UserList.clear();
                            CLib.AddUser(userInfo);
                            CLib.ClUserLogin(userInfo, userInfo.username, userInfo.password, 0);//用户登录
                            Activity mainActivity = ActivityManagement.getInstance().getActivityByClassName(WujiaListActivity.class);
                            if (mainActivity != null) {
                                ((WujiaListActivity) mainActivity).setPhoneUserHandle(userInfo.UserHandle);
                            }
                        }
                    }
                }
            } else {
                // Otherwise UserManager restores its saved users and forces each of them to log in
                // again.
                UserManager manager = UserManager.sharedUserManager();
                manager.initFormLocalSaveInfo(this);
                manager.allUserForceRelogin();
            }


        } else {
            ConfigUtils.isClibInit = true;
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks Android to recreate the service after it is killed. The next
        // onStartCommand then checks again whether the SDK is up.
        return START_STICKY;
    }

    private void checkLikelyCommunity() {
        // The check applies only to the Wujia build with linkage support.
        if (!ConfigUtils.isWujia()) {
            return;
        }
        if (!ConfigUtils.is_support_linkage) {
            return;
        }

        // The check runs ten seconds after start, on the main thread, through CLibHandler. If the
        // linkage manager suggests a community other than the current one (0 means none), a dialog
        // asks the user to switch. Confirming sets that community and broadcasts the device-list
        // and family update actions, and no dialog appears when there is no main activity.
        Runnable switchCheck = new Runnable() {
            @Override
            public void run() {
                final int curId = LinkageManager.getInstance().getCurrentCommunityId();
                final int likelyId = LinkageManager.getInstance().likelyCommunityId();
                Log.CLibService.d("likelycheck curId=" + curId);
                Log.CLibService.d("likelycheck likelyId=" + likelyId);
                if (likelyId != 0 && likelyId != curId) {
                    ActivityManagement.ActivityData mainActivity = ActivityManagement.getInstance().getMainActivity();
                    if (mainActivity == null || mainActivity.activity == null) {
                        return;
                    }

                    FamilyDialogHelper.showSwitchLikelyComDialog(mainActivity.activity, likelyId,
                            new FamilyDialogHelper.OnPositiveClickListener() {
                        @Override
                        public void onPositiveClick() {
                            LinkageManager.getInstance().setCurrentCommunity(likelyId);
                            Intent update = new Intent("broadcast_intent_action_update_dev_list");
                            sendBroadcast(update);

                            Intent updateCom = new Intent("broadcast_intent_action_update_family");
                            sendBroadcast(updateCom);


                        }
                    });
                }
            }
        };
        //启动后10秒延迟判断
        CLibHandler.postDelayed(switchCheck, 10000);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.CLibService.d("CLibService onUnbind...");
        return super.onUnbind(intent);
    }

    private boolean isNeedUpdateInfo(int event) {
        // True for every event except SAE_COMMON_CTRL_OK and the inclusive linkage range LA_BEGIN
        // to LA_END. For example, an event equal to LA_END gets no refresh, while LA_END + 1 gets
        // one.
        return event != CLib.SAE_COMMON_CTRL_OK
                && (event < CLib.LA_BEGIN || event > CLib.LA_END);
    }

    private UserInfo tryUpdateUserInfo(int event, int handle, int error, UserInfo userInfo) {
        // Finds the local user that owns the handle, fetches a fresh UserInfo from the data thread
        // unless one is passed in, and stores it in UserManager. Returns null without changing
        // anything if either lookup fails.
        UserInfo lcLocalUser = null;
        lcLocalUser = UserManager.sharedUserManager()
                .findUserInfoByObjectHandle(handle);
        if (lcLocalUser == null) {
            Log.CLib.e(String.format("not found localuser handle = 0x%08x", handle));
            return null;
        }

        if (userInfo == null) {
            userInfo = getUserInfo(lcLocalUser.UserHandle);
        }

        if (userInfo == null) {
            Log.CLib.e(String.format("ClUserGetInfo Failed user handle = 0x%08x", handle));
            return null;
        }

        // Upgrade helpers are attached to the master device being replaced (the local one, or the
        // fresh user's if the local user has none) before the swap. Afterwards, whatever helpers
        // the new master device holds are given the event.
        DevInfo oldDevInfo = lcLocalUser.getMasterDeviceInfo();
        if (oldDevInfo == null) {
            oldDevInfo = userInfo.getMasterDeviceInfo();
        }
        if (oldDevInfo != null) {
            if (oldDevInfo.upInfo == null) {
                oldDevInfo.upInfo = new PhoneHandleDevUpgrade(this.getApplicationContext(), oldDevInfo);
            }
            if (oldDevInfo.rfSlaveUpgrade == null) {
                oldDevInfo.rfSlaveUpgrade = RFSlaveUpgrade.buildInstance(oldDevInfo);
            }
        }
        userInfo.resetAllSubObjectInfo();
        UserManager.sharedUserManager().replaceUserInfoByNewUser(event, userInfo);
        DevInfo newDevInfo = userInfo.getMasterDeviceInfo();

        // Object and device types of the new master device are written to local storage and its
        // slaves are filtered. filterSlave returns early on a null device.
        objLocalInfoUtil.setDevAllObjType(newDevInfo);
        DevLocalInfoUtil.getInstance().setDevType(newDevInfo);
        filterSlave(newDevInfo);

        if (newDevInfo != null) {
            Log.CLibService.d("tryUpdateUserInfo filterEvent  event=" + event
                    + ", devInfo.upInfo=" + newDevInfo.upInfo);
            if (newDevInfo.upInfo != null) {
                newDevInfo.upInfo.filterEvent(event, handle, error, newDevInfo.vendor_id);
            }

            if (newDevInfo.rfSlaveUpgrade != null) {
                newDevInfo.rfSlaveUpgrade.filterSlaveUpgradeEvent(event, newDevInfo);
            }
        }
        return userInfo;
    }

    /**
     * @param devInfo
     * @描述：设备补齐功能补齐设备
     */
    private void filterSlave(DevInfo devInfo) {
        if (devInfo == null) {
            return;
        }
        devInfo.filterSlave();
    }

    protected void CallbackHandler(int event, int handle, int error) {
        // Final pipeline stage, reached through CLIB_HANDLER_WHAT_DATA_UPDATE. LAN probe results
        // are saved first. Then, for events linkage cares about, its return value decides whether
        // the event is re-sent to listeners at the end.
        salveLanDevTypeToLocal(event);
        Log.CLibService.d("optimization update update event = " + event + " handle = " + handle + " error = " + error);
        Log.CLibService.d("--SSS-xxxddd clibservice event = " + event + " ,handel = " + Integer.toHexString(handle) + " ,error no = " + error);
        boolean isDelive = true;
        if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isCareEvent(event)) {
            isDelive = LinkageManager.getInstance().clibEventCallback(event, handle, error);
        }

        // Slaves are patched in place: a non-upgrade event on a slave handle replaces only that
        // slave inside its master's DevInfo. Wi-Fi upgrade events, master handles, and slaves the
        // data thread does not return all fall back to a full user refresh.
        if (isNeedUpdateInfo(event)) {
            if (!isWifiDevUpgradeEvent(event) && MyUtils.isSlaveHandle(handle)) {
                Slave updateSlave = getSlaveInfo(handle);
                if (updateSlave != null) {
                    final UserInfo lcLocalUser = UserManager.sharedUserManager()
                            .findUserInfoByObjectHandle(updateSlave.masterDevHandle);
                    if (lcLocalUser != null) {
                        final DevInfo oldDevInfo = lcLocalUser.findDevInfoByObjHandle(updateSlave.masterDevHandle);
                        if (oldDevInfo != null) {
                            oldDevInfo.ReplaceSlave(updateSlave);
                        }
                    }
                } else {
                    tryUpdateUserInfo(event, handle, error, null);
                }
            } else {
                tryUpdateUserInfo(event, handle, error, null);
            }
        }

        // Alarm events raise notifications by type. Device error pushes are shown only when push
        // is enabled for the formatted serial, and RF alarms and RF common alarms go through their
        // own builders. The smart-home and app-server-connect events are handled in the else
        // branches.
        if (CLib.isAlarmEvent(event) && needLocalPush(handle)) {
            if (event == CLib.COMMON_UE_DEV_ERR_PUSH_MSG) {
                final DevInfo devInfo = MyUtils.getDevByHandle(handle, false);
                if (devInfo != null) {
                    if (ConfigUtils.getPushEnable(MyUtils.FormatSn(devInfo.sn))) {
                        dev_err_msg_notification(devInfo);
                    }
                }
            } else if (event == CLib.SAE_RF_DEV_ALARM_INFO) {
                Log.CLibService.i("---收到rf alarm : handle = " + handle);
                RFDevAlarmNotification(handle);
            } else if (event == CLib.SAE_RF_DEV_COMM_ALARM_INFO) {
                Log.CLibService.i("---收到通用报警消息:handle = " + handle);
                RFDevCommAlarmNotification(handle);
            }
        } else if (event == CLib.SAE_SMART_HOME_ON) {
            smart_home_notification(handle);
        } else if (event == CLib.UASC_CONNECT_OK) {
            pushAppInfoToServer();
        }

        // Home-share registration is held back: the first such event is stored and the method
        // returns before delivery. A later LA_USER_CHANGED re-injects the stored copy at the merge
        // stage. When that copy comes back here the field is non-null, so it is cleared and the
        // event is delivered; LA_USER_CHANGED itself is delivered normally and does not clear the
        // field.
        if (event == CLib.LA_HOME_SHARE_REGISTER_SUCCESSED) {
            if (communityShareEvent == null) {
                communityShareEvent = new ClibEvent(event, handle, error);
                return;
            } else {
                communityShareEvent = null;
            }
        } else if (event == CLib.LA_USER_CHANGED) {
            if (communityShareEvent != null) {
                doPassEvent(CLIB_HANDLER_WHAT_MERGE,
                        communityShareEvent.event,
                        communityShareEvent.handle,
                        communityShareEvent.error);
            }
        }

        // If the slave mapper recorded this event as standing for several slave events, those
        // events are sent instead and the record is removed; otherwise the event is sent as it is.
        // The lookup needs SdkEvent to compare equal by event, handle and error when used as a
        // HashMap key.
        if (isDelive) {
            final SdkEvent clibEvent = new SdkEvent(event, handle, error);
            HashSet<SdkEvent> mapedEvents = getMapedEvent(clibEvent);

            if (mapedEvents != null) {
                removeMapedEvent(clibEvent);
                for (SdkEvent mapedEvent : mapedEvents) {
                    CLib.sendEvent(0, mapedEvent.event, mapedEvent.handle, mapedEvent.error);
                }
            } else {
                CLib.sendEvent(0, event, handle, error);
            }
        }
    }

    private void pushAppInfoToServer() {
        // Runs only for vendor ids ending in "ixnezo", and only until one push succeeds. A failed
        // push leaves the flag clear, so the next UASC_CONNECT_OK tries again.
        if (!ConfigUtils.airplug_vendorid.endsWith("ixnezo")) {
            return;
        }
        if (isPushAppInfo) {
            return;
        }
        Log.CLibService.d("push appinfo start");
        AppStatInfo appStatInfo = new AppStatInfo();
        int ret = CLib.ClPushAppStatInfo(appStatInfo);
        if (ret != CLib.RS_OK) {
            Log.CLibService.e("push appinfo 失败!");
        } else {
            isPushAppInfo = true;
        }
    }

    private boolean needLocalPush(int handle) {
        return true;
    }

    private boolean isWifiDevUpgradeEvent(int event) {
        // The five upgrade events listed here always take the full user refresh in
        // CallbackHandler, even for slave handles.
        return event == CLib.UE_DEV_UPGRADE_READY
                || event == CLib.UE_DEV_UPGRADE_SET_OK
                || event == CLib.UE_DEV_UPGRADE_SET_FAIL
                || event == CLib.UE_DEV_UPGRADE_NOW_OK
                || event == CLib.UE_DEV_UPGRADE_NOW_FAIL;
    }

    private boolean isLinkageEvent(int event) {
        return true;
    }

    /**
     * 外来事件合并
     */
    private SdkEventMerge eventMerge = new SdkEventMerge() {
        // Only these events are merged, and only when the base class also accepts them. The merged
        // result moves on to the mapping stage, as does every event the merger does not care
        // about.
        final int[] careEvents = new int[] {
                CLib.UE_INFO_MODIFY,
                CLib.LA_USER_CHANGED,
                CLib.LA_HOME_CHANGED,
                CLib.LA_HOME_ADDDEV_CHANGED,
                CLib.LA_LINK_CONF_EXEC_SUCCESSED,
                CLib.SAE_INFO_MODIFY,
        };

        @Override
        public boolean isCareEvent(int event, int handle, int error) {
            if (super.isCareEvent(event, handle, error)) {
                for (int careEvent : careEvents) {
                    if (event == careEvent) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void dispatchEvent(SdkEvent mergedEvent) {
            passEventToMap(mergedEvent.event, mergedEvent.handle, mergedEvent.error);
        }
    };

    /**
     * 子级设备事件聚合
     */
    private SdkSlaveEventMapper slaveEventMapper = new SdkSlaveEventMapper() {
        // A master event stands in for its slave events only when at least two slave events map
        // onto it; with a single mapped event, that event passes on unchanged.
        private final int MAP_SLAVE_MIN_NUM = 2;

        @Override
        public boolean isCareEvent(int event, int handle, int error) {
            return MyUtils.isSlaveHandle(handle)
                    && event == CLib.UE_INFO_MODIFY;
        }

        @Override
        public void dispatchEvent(int orgEvent, int orgHandle, int error, HashSet<SdkEvent> mappedEvents) {
            // Example: two slave UE_INFO_MODIFY events mapped to one master give a set of size 2.
            // One master event then continues to the data thread and is remembered with both slave
            // events, which CallbackHandler sends in its place.
            if (mappedEvents.size() < MAP_SLAVE_MIN_NUM) {
                for (SdkEvent event : mappedEvents) {
                    passEventToJniThread(event.event, event.handle, event.error);
                }
            } else {
                passEventToJniThread(orgEvent, orgHandle, error);
                putMapedEvent(new SdkEvent(orgEvent, orgHandle, error), mappedEvents);
            }
        }
    };

    /**
     * Keyed by the master event that stands in for a set of slave events. Entries are added by the
     * slave mapper and removed when CallbackHandler delivers them.
     */
    private HashMap<SdkEvent, HashSet<SdkEvent>> mapedEvents = new HashMap<SdkEvent, HashSet<SdkEvent>>();

    /**
     * Device and linkage refresh events are processed on this thread, which later re-enters the
     * pipeline at the data-update stage through passEventToDataUpdate. All other events skip it.
     */
    private JniDataThread jniDataThread = new JniDataThread(DATA_THREAD) {
        @Override
        public boolean isCareEvent(int event, int handle, int error) {
            return MyUtils.isDevInfoRefreshEvent(event)
                    || MyUtils.isLaInfoRefreshEvent(event);
        }

        @Override
        public void dispatchEvent(int event, int handle, int error) {
            passEventToDataUpdate(event, handle, error);
        };
    };

    /**
     * Created with the Looper of the thread that builds the service, which for an Android service
     * is the main thread, so every stage and CallbackHandler run one at a time there. Each message
     * carries its three ints in the data bundle, and any missing key reads as 0.
     */
    private Handler CLibHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            int eventId = msg.what;
            Bundle bundle = msg.getData();
            int event = bundle.getInt("event");
            int handle = bundle.getInt("obj_handle");
            int error = bundle.getInt("err_no");
            Log.CLib.i(String.format("Recv message, what = %d, event=%d, obj_handle=0x%08x, err_no=%d", eventId, event, handle, error));
            switch (eventId) {
                case CLIB_HANDLER_WHAT_MERGE:
                    if (eventMerge.isCareEvent(event, handle, error)) {
                        eventMerge.mergeEvent(event, handle, error);
                    } else {
                        passEventToMap(event, handle, error);
                    }
                    break;
                case CLIB_HANDLER_WHAT_MAP:
                    if (slaveEventMapper.isCareEvent(event, handle, error)) {
                        // A master handle of 0 means no master was found, and the slave event goes
                        // on unmapped.
                        int master_handle = getMasterHandle(handle);
                        if (master_handle != 0) {
                            slaveEventMapper.mapMasterEvent(event, handle, error, master_handle);
                        } else {
                            passEventToJniThread(event, handle, error);
                        }
                    } else {
                        passEventToJniThread(event, handle, error);
                    }
                    break;
                case CLIB_HANDLER_WHAT_JNI_THREAD:
                    if (jniDataThread.isCareEvent(event, handle, error)) {
                        jniDataThread.update(event, handle, error);
                    } else {
                        passEventToDataUpdate(event, handle, error);
                    }
                    break;
                case CLIB_HANDLER_WHAT_DATA_UPDATE:
                    CallbackHandler(event, handle, error);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Linkage builds resolve the master through LinkageManager; other builds use UserManager.
     */
    private int getMasterHandle(int handle) {
        if (ConfigUtils.is_support_linkage) {
            return LinkageManager.getInstance().getMasterHandle(handle);
        } else {
            return UserManager.sharedUserManager().getMasterHandle(handle);
        }
    }

    public void passEventToMap(int event, int handle, int error) {
        doPassEvent(CLIB_HANDLER_WHAT_MAP, event, handle, error);
    }

    public void passEventToJniThread(int event, int handle, int error) {
        doPassEvent(CLIB_HANDLER_WHAT_JNI_THREAD, event, handle, error);
    }

    public void passEventToDataUpdate(int event, int handle, int error) {
        doPassEvent(CLIB_HANDLER_WHAT_DATA_UPDATE, event, handle, error);
    }

    private void doPassEvent(int event, int clibEvent, int handle, int error) {
        // The first parameter is the stage code stored in Message.what, and the SDK event id
        // travels in the bundle. sendMessage queues behind earlier messages, so a re-injected
        // event is handled after everything already pending.
        Message msg = CLibHandler.obtainMessage();
        msg.what = event;
        Bundle data = new Bundle();
        data.putInt("event", clibEvent);
        data.putInt("obj_handle", handle);
        data.putInt("err_no", error);
        msg.setData(data);
        CLibHandler.sendMessage(msg);
    }

    private void putMapedEvent(SdkEvent sdkEvent, HashSet<SdkEvent> mapedEvents) {
        // If an entry already exists, its events are added into the new set before the new set
        // replaces it. For example, stored {A, B} plus new {C} leaves {A, B, C}. The passed set is
        // modified and stored itself, not copied.
        HashSet<SdkEvent> oldMapedEvents = this.mapedEvents.get(sdkEvent);
        if (oldMapedEvents != null && oldMapedEvents.size() > 0)  {
            mapedEvents.addAll(oldMapedEvents);
        }
        this.mapedEvents.put(sdkEvent, mapedEvents);
    }

    private HashSet<SdkEvent> getMapedEvent(SdkEvent sdkEvent) {
        return this.mapedEvents.get(sdkEvent);
    }

    private void removeMapedEvent(SdkEvent sdkEvent) {
        this.mapedEvents.remove(sdkEvent);
    }

    public UserInfo getUserInfo(int handle) {
        // This getter and the three below read the data thread's cached copies instead of querying
        // the SDK.
        return jniDataThread.getUserInfo(handle);
    }

    public Slave getSlaveInfo(int handle) {
        return jniDataThread.getSlaveInfo(handle);
    }

    public CLibLinkageInfo getClibLinkageInfo() {
        return jniDataThread.getLinkageInfo();
    }

    public CLibLinkageCommunity getClibLinkageCommunity(int id) {
        return jniDataThread.getLinkageCommunity(id);
    }

    public boolean isAppOnForeground() {
        // True only when a process named exactly like the package reports IMPORTANCE_FOREGROUND. A
        // null process list counts as background.
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        // Checks at most 50 running services, matching on the full class name, and returns false
        // when the list is empty.
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(50);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    //获取进程名,此进程名可用于建立自己的数据文件夹
    public static String getRunningProcessName(Context cxt) {

        int pid = android.os.Process.myPid(); // 获取已启动的 进程的ID

        ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        // 通过调用 ActivityManager 的getRunningAppProcesses()方法获得 系统里所有正在运行的进程
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        // Returns null when the process list is null or has no entry for this pid.
        if (appProcessList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            return null;
        } else {
            return null;
        }

    }

    /**
     * 跳转到历史记录页面
     *
     * @param context
     * @param intent
     * @param bundle
     */
    private static void gotoHistoryPage(Context context, Intent intent, Bundle bundle, Class<?> hisClass) {
        // A null history class means there is no page for this device type, so nothing opens.
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be a non-activity one, such as
        // the service or a receiver's context.
        if (hisClass == null) {
            return;
        }
        intent.setClass(context, hisClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void notifyClickEvent(Context context, int msgType, String msg) {
        // The message type and text are only logged; every click opens the splash page.
        Log.CLibService.d("notifyClickEvent msgType = " + msgType);
        UIHelper.showSplashPage(context);
    }

    /**
     * @描述： wifi 设备故障通知
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void dev_err_msg_notification(@NonNull DevInfo devInfo) {
        // Uses only the first item of the device type's push error list, and notifies only for
        // WukongDev devices that are online.
        DevErrItem errItem = null;
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (null != wuDev && null != wuDev.getErrApi(devInfo)) {
            DevErrItem[] err_items = wuDev.getErrApi(devInfo).push_err_items;
            if (null != err_items && err_items.length > 0) {
                errItem = err_items[0];
            }
        }
        if (null != errItem && wuDev instanceof WukongDev && devInfo.is_online) {
            DevCommAlarmNotification(devInfo.handle, errItem);
        }
    }

    private void DevCommAlarmNotification(int handle, DevErrItem errItem) {
        DevInfo dev = null;
        // Phone users look the device up directly in the SDK. Otherwise the handle is used to find
        // a user, whose master device is taken.
        if (ConfigUtils.getAirPlugIsPhoneUser()) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null) {
                dev = userInfo.getMasterDeviceInfo();
            }
        }
        if (dev == null || errItem == null) {
            return;
        }
        String errMsg = ShareData.getDevTypeCallback().getDevTypeClass(dev).getDevCommAlarmMsg(getBaseContext(), errItem);
        //无报警内容时不作通知展示
        if (TextUtils.isEmpty(errMsg)) {
            Log.CLibService.e("RF alarm error " + errItem.toString());
            return;
        }

        int icon = R.drawable.ic_launcher;
        String name_head = WuDev.getWuDevName(dev);
        // In every language except Chinese, a space separates the device name from the message.
        if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            name_head += " ";
        }
        if (TextUtils.isEmpty(name_head)) {
            Log.CLibService.e("RF alarm error name is null, dev_type=" + dev.sub_type
                    + ",ext_type=" + dev.ext_type);
            return;
        }
        Log.CLibService.d("alarm message :" + errMsg + ",alarm name : " + name_head);
        String tickerText = getString(R.string.rf_alarm);
        String contentTitle = name_head + errMsg;

        //更新该设备的通知计数
        WhetherAddToNotiList(dev.sn);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putBoolean("is_show_history", true);
        bundle.putBoolean("isShowTitle", true);
        Class<?> hisClass = ShareData.getDevTypeCallback()
                .getHistoryActivity(dev.sub_type, dev.ext_type);
        if (hisClass == null) {
            Log.CLibService.e("hisClass is null!");
            return;
        }
        Log.CLibService.d("---hisClass: " + hisClass);
        intent.setClass(this, hisClass);
        intent.setAction(NOTIFICATION_CLICK_ACTION);
        // The request code is the handle, so each device gets its own PendingIntent.
        // showNotification uses this intent only on API 15 and below; newer versions build their
        // own click and delete intents.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, handle,
                intent, 0);
        showNotification(handle, icon, tickerText, contentTitle, contentIntent);
    }

    private void RFDevAlarmNotification(int handle) {
        //RF设备报警
        boolean is_phone_user = ConfigUtils.getAirPlugIsPhoneUser();
        // rfExtTypes holds one list of ext types per RF device class. Index 0 is skipped, and the
        // first later list containing the slave's ext type decides the handling.
        List<WuDev> rfDevs = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
        List<List<Integer>> rfExtTypes = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfDevs);
        // The object is looked up in the user data first, then, with linkage enabled, in the
        // linkage data. Anything that is not a Slave is dropped.
        Obj obj = UserManager.getObjByHandle(handle, is_phone_user);
        if (null == obj && ConfigUtils.is_support_linkage) {
            obj = LinkageManager.getInstance().findObjByHandle(handle);
        }

        if ((null == obj) || !(obj instanceof Slave)) {
            Log.CLibService.e("RF alarm can't find obj, handle=" + handle);
            return;
        }
        //从索引1开始，不处理第一类设备的报警消息
        for (int i = 1; i < rfExtTypes.size(); i++) {
            if (-1 != rfExtTypes.get(i).indexOf(((Slave) obj).ext_type)) {
                final Slave slave = (Slave) obj;
                final RFDevStatu rfdev = slave.rfdev;
                if (rfdev.dev_priv_data == null) {
                    Log.CLibService.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle=" + handle);
                    return;
                }
                final boolean isRFDoorLock;
                RFDoorAlarmInfo alarmInfo = null;
                String alarmMsg = null;
                // These dev_type values store a CommDetector in dev_priv_data, and the message
                // comes from its alarm info. The other listed types store door magnet, door lock
                // or body info, whose alarm info must be present with a non-zero timestamp.
                if (rfdev.dev_type == 11
                        || rfdev.dev_type == 12
                        || rfdev.dev_type == 14
                        || rfdev.dev_type == 15) {
                    isRFDoorLock = false;
                    CommDetector commDetector = (CommDetector) rfdev.dev_priv_data;
                    CommDetectorAlarm detectorAlarmInfo = commDetector.alarm_info;
                    System.out.println("--detectorAlarmInfo.info_type： " + detectorAlarmInfo.info_type
                            + ", detectorAlarmInfo.value：" + detectorAlarmInfo.value);
                    alarmMsg = RFSlaveDev.getDevAlarmMsg(this.getBaseContext(), detectorAlarmInfo);
                } else {
                    if (rfdev.dev_type == 3
                            || rfdev.dev_type == 6) {
                        RFDoorMagnetInfo magnet_info = (RFDoorMagnetInfo) rfdev.dev_priv_data;
                        alarmInfo = magnet_info.alarm_info;
                        isRFDoorLock = false;
                    } else if (rfdev.dev_type == 5) {
                        RFDoorLockInfo lock_info = (RFDoorLockInfo) rfdev.dev_priv_data;
                        alarmInfo = lock_info.alarm_info;
                        isRFDoorLock = true;
                    } else if (rfdev.dev_type == 2) {
                        return;//rf 水浸暂不处理
                    } else if (rfdev.dev_type == 7) {
                        HmBodyInfo body_info = (HmBodyInfo) rfdev.dev_priv_data;
                        alarmInfo = body_info.alarm_info;
                        isRFDoorLock = false;
                    } else {
                        isRFDoorLock = false;
                    }

                    if (alarmInfo == null) {
                        Log.CLibService.e("RF alarm error alarmInfo is null");
                        return;
                    }

                    if (alarmInfo.time_stamp == 0) {
                        Log.CLibService.e("alarm info timestamp is zero ,type = " + alarmInfo.info_type + ",value = " + alarmInfo.value);
                        return;
                    }
                    alarmMsg = RFSlaveDev.getDevAlarmMsg(this.getBaseContext(), alarmInfo, isRFDoorLock);
                    // When the door-lock message builder returns nothing and the lock's battery
                    // field equals 103, the message is built from rf_alarm_info_power, prefixed
                    // with the XX placeholder that the device name replaces below.
                    if (alarmMsg == null && isRFDoorLock) {
                        RFDoorLockInfo lock_info = (RFDoorLockInfo) rfdev.dev_priv_data;
                        if (lock_info != null && lock_info.stat != null && lock_info.stat.battary == 103) {
                            alarmMsg = "XX" + getString(R.string.rf_alarm_info_power);
                        }
                    }
                }

                if (alarmMsg == null) {
                    //无报警内容时不作通知展示
                    Log.CLibService.e("RF alarm error " + alarmInfo);
                    return;
                }
                Log.CLibService.w("alarmMsg  : " + alarmMsg);
                int icon = R.drawable.ic_launcher;
                String name_head = RFSlaveDev.getCommAlarmName(this.getBaseContext(), slave);
                if (name_head == null) {
                    Log.CLibService.e("RF alarm error name is null, dev_type=" + slave.dev_type
                            + ",ext_type=" + slave.ext_type);
                    return;
                }
                // Here only English adds the space, whereas the other alarm builders add it for
                // every language except Chinese.
                if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
                    name_head += " ";
                }
                String tickerText = getString(R.string.rf_alarm);
                // The first "XX" in the message becomes the device name, and quoteReplacement
                // keeps any $ or \ in the name literal. For example, "XX alarm" with the name
                // "Hall" gives "Hall alarm", plus the extra space when one was appended.
                String contentTitle = alarmMsg.replaceFirst("XX", Matcher.quoteReplacement(name_head));

                //更新该设备的通知计数
                WhetherAddToNotiList(slave.sn);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                bundle.putBoolean("is_show_history", true);
                bundle.putBoolean("isShowTitle", true);
                Class<?> hisClass = ShareData.getDevTypeCallback().getHistoryActivity(slave.dev_type, slave.ext_type);
                if (hisClass == null) {
                    return;
                }
                System.out.println("---hisClass: " + hisClass);
                intent.setClass(this, hisClass);
                intent.setAction(NOTIFICATION_CLICK_ACTION);
                PendingIntent contentIntent = PendingIntent.getBroadcast(this,
                        handle, intent, 0);
                showNotification(handle, icon, tickerText, contentTitle,
                        contentIntent);

                // Only the first matching category produces a notification.
                break;
            }
        }
    }

    private void RFDevCommAlarmNotification(int handle) {
        //RF通用设备报警
        boolean is_phone_user = ConfigUtils.getAirPlugIsPhoneUser();
        List<WuDev> rfDevs = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
        List<List<Integer>> rfExtTypes = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfDevs);
        Obj obj = UserManager.getObjByHandle(handle, is_phone_user);
        if (null == obj && ConfigUtils.is_support_linkage) {
            obj = LinkageManager.getInstance().findObjByHandle(handle);
        }

        if ((null == obj) || !(obj instanceof Slave)) {
            Log.CLibService.e("RF alarm can't find obj, handle=" + handle);
            return;
        }
        //从索引1开始，不处理第一类设备的报警消息
        for (int i = 1; i < rfExtTypes.size(); i++) {
            if (-1 != rfExtTypes.get(i).indexOf(((Slave) obj).ext_type)) {
                final Slave slave = (Slave) obj;
                final RFDevStatu rfdev = slave.rfdev;
                // This builder reads the common alarm record cai instead of dev_priv_data, and a
                // null record ends handling.
                if (rfdev.cai == null) {
                    Log.CLibService.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle=" + handle);
                    return;
                }
                RfCommAlarmInfo alarmInfo = null;
                // Every listed dev_type takes the same cai record; types not listed leave
                // alarmInfo null and are skipped.
                if (rfdev.dev_type == 2 || rfdev.dev_type == 5) {
                    alarmInfo = rfdev.cai;
                } else if (rfdev.dev_type == 13) {
                    alarmInfo = rfdev.cai;
                } else if (rfdev.dev_type == 18) {
                    alarmInfo = rfdev.cai;
                } else if (rfdev.dev_type == 21
                        || rfdev.dev_type == 11
                        || rfdev.dev_type == 12
                        || rfdev.dev_type == 14
                        || rfdev.dev_type == 15
                        || rfdev.dev_type == 7
                        || rfdev.dev_type == 36) {
                    alarmInfo = rfdev.cai;
                } else if (rfdev.dev_type == 6) {
                    alarmInfo = rfdev.cai;
                }
                if (alarmInfo == null) {
                    Log.CLibService.e("RF alarm error alarmInfo is null");
                    return;
                }

                // A zero record_time ends handling without a notification.
                if (alarmInfo.record_time == 0) {
                    Log.CLibService.e("RF alarm error alarmInfo.record_time is zero ,type = " + alarmInfo.type + " , value = " + alarmInfo.value);
                    return;
                }
                Log.CLibService.d("receive alarm info_type = " + alarmInfo.type + ",value = " + alarmInfo.value + ",timestamp = " + alarmInfo.record_time);

                String alarmMsg;
                // Types 13 and 5 use their own message builders; all other types use the generic
                // RF common alarm text.
                if (rfdev.dev_type == 13) {
                    alarmMsg = RFSlaveDev.getHutlonAlarmMsg(this.getBaseContext(), alarmInfo, slave);
                } else if (rfdev.dev_type == 5) {
                    alarmMsg = RFSlaveDev.getYTLockAlarmMsg(this.getBaseContext(), alarmInfo);
                } else {
                    alarmMsg = RFSlaveDev.getRFDevCommAlarmMsg(this.getBaseContext(), alarmInfo);
                }
                if (TextUtils.isEmpty(alarmMsg)) {
                    //无报警内容时不作通知展示
                    Log.CLibService.e("RF alarm error " + alarmInfo.toString());
                    return;
                }

                int icon = R.drawable.ic_launcher;
                String name_head = RFSlaveDev.getCommAlarmName(this.getBaseContext(), slave);
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    name_head += " ";
                }
                if (TextUtils.isEmpty(name_head)) {
                    Log.CLibService.e("RF alarm error name is null, dev_type=" + slave.dev_type
                            + ",ext_type=" + slave.ext_type);
                    return;
                }
                Log.CLibService.d("alarm message :" + alarmMsg + ",alarm name : " + name_head);
                String tickerText = getString(R.string.rf_alarm);
                String contentTitle = alarmMsg.replaceFirst("XX", Matcher.quoteReplacement(name_head));

                //更新该设备的通知计数
                WhetherAddToNotiList(slave.sn);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("handle", handle);
                bundle.putBoolean("is_show_history", true);
                bundle.putBoolean("isShowTitle", true);
                intent.putExtras(bundle);
                Class<?> hisClass = ShareData.getDevTypeCallback().getHistoryActivity(slave.dev_type, slave.ext_type);
                if (hisClass == null) {
                    Log.CLibService.e("hisClass is null!");
                    return;
                }
                Log.CLibService.d("---hisClass: " + hisClass);
                intent.setClass(this, hisClass);
                intent.setAction(NOTIFICATION_CLICK_ACTION);
                PendingIntent contentIntent = PendingIntent.getBroadcast(this,
                        handle, intent, 0);
                showNotification(handle, icon, tickerText, contentTitle,
                        contentIntent);
            }
        }
    }

    /**
     * 设备已有通知分组时计数加一，否则新建分组并分配新的通知id
     */
    private void WhetherAddToNotiList(long dev_sn) {
        boolean isFound = false;
        for (int i = 0; i < notificationDevGroups.size(); i++) {
            NotificationDevGroup group = notificationDevGroups.get(i);
            if (group.dev_sn == dev_sn) {
                group.count++;
                isFound = true;
                break;
            }
        }
        // Example: the first alarm for serial A creates a group with notifyId 2 and count 1, and a
        // second alarm for A raises the count to 2. The first alarm for serial B then gets
        // notifyId 3.
        if (!isFound) {
            showNotificationId++;
            NotificationDevGroup group = new NotificationDevGroup();
            group.dev_sn = dev_sn;
            group.count = 1;
            group.notifyId = showNotificationId;
            notificationDevGroups.add(group);
        }
    }

    @TargetApi(16)
    private void showNotification(int handle, int icon, String tickerText, String contentTitle,
                                  PendingIntent contentIntent) {
        // Resolves the device the same way as the alarm builders. For a slave handle with no
        // DevInfo, a virtual device built from the slave's master info supplies the serial and
        // types. Nothing is shown when neither lookup yields a device.
        DevInfo dev = null;
        if (ConfigUtils.getAirPlugIsPhoneUser()) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null) {
                dev = userInfo.getMasterDeviceInfo();
            }
        }
        if (dev == null) {
            Slave slave = (Slave) UserManager.getObjByHandle(handle, ConfigUtils.getAirPlugIsPhoneUser());
            if (slave != null && slave.dev_info != null) {
                dev = slave.dev_info.buildRFSlaveVirtualLkDev(slave);
            }
        }
        if (dev == null) {
            return;
        }
        NotificationDevGroup group = getNotiDevBySn(dev.sn);
        int count;
        int notifyId;
        // A device with no group uses notification id 1 and a count of 1.
        if (group != null) {
            count = group.count;
            notifyId = group.notifyId;
        } else {
            notifyId = 1;
            count = 1;
        }
        // API 15 and below use the legacy constructor with the passed-in content intent. Newer
        // versions use a custom layout with their own click and delete broadcasts.
        if (Build.VERSION.SDK_INT <= 15) {
            long when = java.lang.System.currentTimeMillis();
            mNotification = new Notification(icon, tickerText, when);
            mNotification.setLatestEventInfo(
                    getApplicationContext(),
                    tickerText,
                    contentTitle,
                    contentIntent);
        } else {
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_item);
            String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
            // Counts of 100 or more show as "99": 150 displays 99, while 42 displays 42.
            if (count < 100) {
                views.setTextViewText(R.id.text_list_defualt_num, String.valueOf(count));
            } else {
                views.setTextViewText(R.id.text_list_defualt_num, "99");
            }
            views.setTextViewText(R.id.txt_list_defualt_desp1, tickerText);
            views.setTextViewText(R.id.txt_list_defualt_desp2, contentTitle);
            views.setTextViewText(R.id.txt_list_defualt_state, time);
            Bundle bundle = new Bundle();
            bundle.putInt("handle", handle);
            bundle.putInt("dev_type", dev.sub_type);
            bundle.putInt("ext_type", dev.ext_type);
            bundle.putBoolean("is_show_history", true);
            if (dev.ext_type == 49) {
                bundle.putBoolean("isShowTitle", true);
            }
            boolean isFlyme = MyUtils.isFlyme();
            NewBuilder = new Notification.Builder(this);
            NewBuilder.setSmallIcon(icon)
                    .setTicker(tickerText)
                    .setContentTitle(tickerText)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentText(contentTitle)
                    .setWhen(System.currentTimeMillis())
                    .setDeleteIntent(PendingIntent.getBroadcast(this, handle,
                            new Intent(NOTIFICATION_DELETED_ACTION).putExtra(NOTIFICATION_SN, dev.sn),
                            PendingIntent.FLAG_UPDATE_CURRENT));
            // The click and delete intents use the handle as request code with
            // FLAG_UPDATE_CURRENT, so a new alarm for the same handle replaces the extras of the
            // previous PendingIntent. Both carry the serial that mBroadcastReceiver uses to find
            // the group.
            NewBuilder.setContentIntent(PendingIntent.getBroadcast(this, handle,
                    new Intent(NOTIFICATION_CLICK_ACTION).putExtra(NOTIFICATION_SN, dev.sn)
                            .putExtra(NOTIFICATION_BUNDLE, bundle),
                    PendingIntent.FLAG_UPDATE_CURRENT));
            // When MyUtils.isFlyme() is true, the layout is set through the builder; otherwise it
            // is assigned to both contentView and bigContentView after build.
            if (isFlyme) {
                NewBuilder.setContent(views);
            }
            mNotification = NewBuilder.build();
            if (!isFlyme) {
                mNotification.bigContentView = views;
                mNotification.contentView = views;
            }
        }
        // Assigning DEFAULT_VIBRATE replaces the builder's DEFAULT_ALL, so the sound set below is
        // played instead of the system default sound.
        mNotification.defaults = Notification.DEFAULT_VIBRATE;
        RingItem ringItem = mRingHelper.getRingItemBySn(dev.sn);
        // Uses the per-device ring from CommRingHelper when it has a uri, and the helper's default
        // uri otherwise.
        if (TextUtils.isEmpty(ringItem.uri)) {
            mNotification.sound = mRingHelper.getDefaultUri();
        } else {
            mNotification.sound = Uri.parse(ringItem.uri);
        }
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // All of a device's alarms share its group id, so each new alarm replaces the previous
        // notification instead of stacking.
        mNotificationManager.notify(notifyId, mNotification);
    }

    //资源回收
    @Override
    public void onDestroy() {


        // Clearing the static manager also disables DelDevHandler, UnBindDevHandler and the delete
        // branch of the receiver.
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
            mNotificationManager = null;
        }

        mRingHelper.releaseAll();

        releaseCpuLock();
        CLib.ClStopProbeDevices();
        CellIdInfoService.stopCellTrackService();
        netWorkListenHandler(false);
        stopForeground(true);
        unregisterReceiver(mBroadcastReceiver);
        Log.CLibService.d("CLibService onDestroy...");
        // Detaching the handler stops the SDK from posting into this instance's pipeline.
        CLib.setHandler(null);
        super.onDestroy();
        //解绑守护进程服务
        unbindDaemonService();
        Log.Comm.i("onDestroy stop clibservice....");
        // A restart of this service is requested before System.exit ends the whole process, so the
        // SDK and all static state start fresh in the next process.
        DaemonHelper.startService(this, CLibService.class);
        System.exit(0);
    }

    public void unbindDaemonService() {
        // A second call does nothing, because the connection is cleared after unbinding.
        if (mServiceConn != null) {
            unbindService(mServiceConn);
            mServiceConn = null;
        }
    }

    /**
     * 设置是否允许守护进程
     *
     * @param isAllow
     */
    public void setAllowDaemon(boolean isAllow) {
        try {
            // Does nothing until the daemon connection has delivered mDaemonProcess, and remote
            // failures are only printed.
            if (mDaemonProcess != null) {
                mDaemonProcess.setAllow(isAllow);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the click and delete broadcasts from alarm notifications; both reset the
            // device's unread count.
            if (intent == null || context == null) {
                return;
            }
            String action = intent.getAction();
            long sn = intent.getLongExtra(NOTIFICATION_SN, 0);
            if (NOTIFICATION_CLICK_ACTION.equals(action)) {
                Bundle bundle = intent.getBundleExtra(NOTIFICATION_BUNDLE);
                NotificationDevGroup group = getNotiDevBySn(sn);
                if (null != group) {
                    group.count = 0;
                }
                // A click broadcast without the bundle, or with serial 0, opens the device list,
                // and only when the app is in the background.
                if ((null == bundle) || (sn ==0)) {
                    Log.CLibService.e("mBroadcastReceiver error action = " + action);
                    if (!ActivityManagement.isAppOnForeground(context)) {
                        UIHelper.showWujiaListPage(CLibService.this.getApplicationContext(), 0, false);
                    }
                    return;
                }
                // With linkage, the community holding the device is made current before its
                // history page opens. dev_type and ext_type default to 0 when absent.
                if (ConfigUtils.is_support_linkage) {
                    LinkageManager.getInstance().switchToDevCommunity(sn);
                }
                Intent intent2 = new Intent();
                int dev_type = bundle.getInt("dev_type", 0);
                int ext_type = bundle.getInt("ext_type", 0);
                gotoHistoryPage(context, intent2, bundle, ShareData.getDevTypeCallback()
                        .getHistoryActivity(dev_type, ext_type));
            } else if (NOTIFICATION_DELETED_ACTION.equals(action)) {
                Bundle bundle = intent.getBundleExtra(NOTIFICATION_BUNDLE);
                // Cancels by the group's notifyId, the id showNotification used; a device with no
                // group is left alone.
                NotificationDevGroup group = getNotiDevBySn(sn);
                if (null != group) {
                    if (mNotificationManager != null) {
                        group.count = 0;
                        mNotificationManager.cancel(group.notifyId);//删除通知
                    }
                }
            }
        }
    };

    /**
     * Action strings shared by the notification PendingIntents and the receiver filter registered
     * in onCreate.
     */
    String NOTIFICATION_CLICK_ACTION = "com.galmevo.ClibService.Notify.click";
    String NOTIFICATION_DELETED_ACTION = "com.galmevo.ClibService.Notify.delete";

    // 用于网络状态更新包处理的handler
    private Handler NetStatusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SystemInfoBroadcast.NETWORK_STATE_HANDLE_MSG) {
                // The network state is mapped to a CLib net type and sent with the current Wi-Fi
                // SSID. A fresh Message with the same what and bundle is then sent to CLib,
                // because the incoming one is recycled once this callback returns.
                int ret = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int stat = bundle.getInt("net_state");
                    int netstat = networkStateMapToClib(stat);
                    ret = CLib.ClSetNettype(netstat, SystemInfo.getInstance().wifiSSID);
                    Log.CLibService.d("clibnetwork state=" + netstat + "  ret=" + ret);
                    Message m = Message.obtain();
                    m.what = msg.what;
                    m.setData(bundle);
                    CLib.sendMsg(m);
                }
            }
            return true;
        }
    });

    private int networkStateMapToClib(int netstat) {
        // Example: NET_STATE_WOKE_4G maps to NET_TYPE_3G, Wi-Fi maps to NET_TYPE_WIFI, and any
        // other state maps to NET_TYPE_NONE.
        int ret = CLib.NET_TYPE_NONE;//无效
        switch (netstat) {
            case SystemInfo.NET_STATE_WOKE_WIFI:
                ret = CLib.NET_TYPE_WIFI;
                break;
            case SystemInfo.NET_STATE_WOKE_2G:
            case SystemInfo.NET_STATE_WOKE_3G:
            case SystemInfo.NET_STATE_WOKE_4G:
                ret = CLib.NET_TYPE_3G;
                break;
            default:
                break;
        }
        return ret;
    }

    /****************************************************
     * 启动/关闭网络状态监听，通过广播接收机制
     * bStart：true 启动监听 false：关闭监听
     ***************************************************/
    private void netWorkListenHandler(boolean bStart) {
        // The null check means a second start keeps the first receiver. The filter also listens
        // for screen on and off and for user-present, and its priority of 1000 affects only
        // ordered broadcasts.
        if (bStart) {
            if (infoBroadcast == null) {
                infoBroadcast = new SystemInfoBroadcast();
                infoBroadcast.setCallback(NetStatusHandler);
                //注册广播接收
                IntentFilter networkChangeFilter = new IntentFilter();
                networkChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络状态改变
                networkChangeFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi状态改变
                networkChangeFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//wifi网络状态改变
                networkChangeFilter.addAction(Intent.ACTION_SCREEN_ON);
                networkChangeFilter.addAction(Intent.ACTION_SCREEN_OFF);
                networkChangeFilter.addAction(Intent.ACTION_USER_PRESENT);
				/* Sets the priority of the Intent filter.*/
                networkChangeFilter.setPriority(1000);
                registerReceiver(infoBroadcast, networkChangeFilter);
            }
        } else {
            if (infoBroadcast != null) {
                infoBroadcast.resetCallback();
                unregisterReceiver(infoBroadcast);
            }
        }
    }

    public void keepCpuOn() {
        // Any existing lock is released first, so at most one partial wake lock is held. It keeps
        // the CPU running with the screen off until releaseCpuLock.
        releaseCpuLock();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CLibService");
        mWakeLock.acquire();
    }

    public void releaseCpuLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * 局域网设备列表更新时，将探测到的设备类型保存到本地
     */
    private void salveLanDevTypeToLocal(int event) {
        // On a LAN probe change, each probed device's serial, type and ext type are stored
        // locally; a null or empty probe list stores nothing.
        if (event == CLib.LDPE_DEVICE_CHANGED) {

            LanDevInfo[] devs = CLib.ClGetProbeList();
            if (null != devs && devs.length > 0) {
                for (LanDevInfo dev : devs) {
                    devLocalInfoUtil.setDevType(dev.dev_sn, dev.dev_type, dev.ext_type);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void smart_home_notification(int handle) {
        DevInfo dev = null;
        if (ConfigUtils.getAirPlugIsPhoneUser()) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null) {
                dev = userInfo.getMasterDeviceInfo();
            }
        }
        // Shown only when the device is online and its airPlug state reports on. The fixed id 123
        // makes each such notification replace the previous one, and request code 0 with
        // FLAG_CANCEL_CURRENT replaces the previous PendingIntent as well.
        if (dev != null && dev.is_online) {
            if (dev.airPlug != null) {
                if (dev.airPlug.onoff) {
                    long delId = dev.sn;
                    String tickerText = getResources().getString(R.string.smart_home_tips);
                    // The serial is appended in parentheses, so a serial of 1234 gives text ending
                    // in "(1234)".
                    String contentTitle = getResources().getString(R.string.smart_home_tips_click) + "(" + delId + ")";
                    Bundle delBundle = new Bundle();
                    Intent delIntnt = new Intent();
                    delBundle.putBoolean("is_from_list", ConfigUtils.getAirPlugIsPhoneUser());
                    delBundle.putInt("handle", handle);
                    delIntnt.setClass(CLibService.this, AirPlugTabActivity.class);
                    delIntnt.putExtras(delBundle);
                    delIntnt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent contentIntent = PendingIntent.getActivity(CLibService.this, 0,
                            delIntnt, PendingIntent.FLAG_CANCEL_CURRENT);

                    int icon = R.drawable.ic_launcher;
                    if (Build.VERSION.SDK_INT <= 15) {
                        long when = java.lang.System.currentTimeMillis();
                        mNotification = new Notification(icon, tickerText, when);
                        mNotification.setLatestEventInfo(
                                getApplicationContext(),
                                tickerText,
                                contentTitle,
                                contentIntent);
                    } else {
                        NewBuilder = new Notification.Builder(this);
                        NewBuilder.setSmallIcon(icon)
                                .setTicker(tickerText)
                                .setContentTitle(tickerText)
                                .setContentText(contentTitle)
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setContentIntent(contentIntent);
                        mNotification = NewBuilder.build();
                    }

                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    mNotification.defaults |= Notification.DEFAULT_VIBRATE;//默认震动
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动移除通知
                    mNotificationManager.notify(123, mNotification);
                }
            }
        }
    }

    /**
     * Holds a home-share registration event from its first arrival in CallbackHandler until its
     * re-delivery after LA_USER_CHANGED; it is null when nothing is pending.
     */
    private ClibEvent communityShareEvent;

}
