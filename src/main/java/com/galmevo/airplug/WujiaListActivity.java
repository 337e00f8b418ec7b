/*
 * Builds and runs the home device list. It gathers the user's devices, either phone-account
 * devices or locally saved users, plus supported devices found by LAN probing that are not yet
 * added. These go into parallel group and child lists shown in a swipeable expandable list with an
 * optional banner header. Row taps, the info arrow, swipe actions and menu dialogs lead to control
 * pages and to rename, password, upgrade, bind/unbind, protect, power and delete flows. Library
 * events arrive in CallbackHandler, which mostly answers by calling showAllDevs, the single path
 * that rebuilds the lists and redraws. Shared flags such as isJumpingToControlBoard,
 * try_login_dev_sn and the static showUpgradeHandler tie delayed work, dialogs and callbacks
 * together, and the guides and alerts check for each other before appearing.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.http.AppUpgradeHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.NewFeatureGuideUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseBannerView;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.MoreMenu;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.DevCommHistoryQueryHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.label.LabelHelper;
import com.galmevo.linkage.label.LabelListActivity;
import com.galmevo.rf.hutlon.view.GuideAddDevHelper;
import com.galmevo.rf.hutlon.view.LoadingDialog;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.lock.youtai.YtLockDirectActivity;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Matcher;

/**
 * groupData and childData are parallel: childData.get(i) holds the rows under the header
 * groupData.get(i). The header string slave_lan_scan marks the group of probed LAN devices, and
 * the adapter and click handlers find that group by string comparison. sql_users is the source
 * list the groups were built from.
 */
@SuppressLint("NewApi")
public class WujiaListActivity extends BaseActivity {

    /**
     * Milliseconds initSubView waits before the first banner refresh through initLocalListBanner.
     */
    private static final int REFRESH_BANNER_DELAY = 2000;

    /**
     * Users the list was built from. For phone users it is cleared and refilled by the type
     * callback; for local users it is replaced by UserManager's list on each rebuild. The
     * single-device auto jump and the upgrade alert both scan it.
     */
    private ArrayList<UserInfo> sql_users = new ArrayList<UserInfo>();
    private List<String> groupData = new ArrayList<String>();
    private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
    private List<Integer> addedItem = new ArrayList<Integer>();
    private SwipeListView list_air_plug;
    private ImageView img_alert;
    private boolean is_phone_menu = false;
    /**
     * is_try_login and try_login_dev_sn are set when a password is submitted from changePwd.
     * CallbackHandler compares the serial of the device in login, login-error and password-fail
     * events against try_login_dev_sn to decide whether to toast, then clears both.
     */
    private boolean is_try_login = false;
    private long try_login_dev_sn = (long) 0;
    /**
     * Set from the moment an automatic jump to a control page is scheduled until the posted task
     * runs. While it is set, CallbackHandler ignores all events, row and info-arrow taps do
     * nothing, and no second jump is scheduled.
     */
    private boolean isJumpingToControlBoard = false;

    private SoundUtls soundUtls = null;
    private SoundUtls eplugSoundUtls = null;
    /**
     * Flat list position of the LAN-scan header, or of the slot after the last row when there is
     * no LAN group; it is recomputed and passed to setUnScrollPos on every refresh.
     */
    private int firstScanItemIndex;

    /**
     * Lets only the first upgradable row drawn after creation start the delayed upgrade alert; it
     * is never set back to true in this class.
     */
    private boolean isShowUpgradeAlert = true;
    /**
     * Set when an upgrade alert arrives while this page is not the current activity or showing is
     * paused; onResume then shows the alert and clears the flag.
     */
    private boolean onResumeIsShowUp = false;
    /**
     * Cleared while an automatic jump is pending so the upgrade alert is deferred instead of
     * shown; onResume sets it back.
     */
    private boolean isCanshowUpgrade = true;
    private int handle;

    /**
     * Row height is the space below the header split into LIST_ITEM_SHOW_NUM rows, capped at
     * LIST_ITEM_DP dp; see getItemHeight.
     */
    private static int LIST_ITEM_SHOW_NUM = 5;
    private static int LIST_ITEM_DP = 72;
    /**
     * Static, so the single-device auto jump is tried at most once per process rather than once
     * per activity instance.
     */
    private static boolean is_onlyone_first = true;
    /**
     * Static flag that stops gateway new-device reminders for the rest of the process once any
     * reminder button is pressed. onCreate also sets it from the stored do-not-show preference.
     */
    private static boolean isGWReminded = false;

    /**
     * The upgrade alert dialog. GotoControlBoard, showRFGWNewDevRemind and isShowAlertDialog check
     * it so that no jump or other prompt starts while it is on screen.
     */
    private CustomSlidDialog upgradeDialog = null;


    public int getPhoneUserHandle() {
        return handle;
    }

    public void setPhoneUserHandle(int handle) {
        this.handle = handle;
    }

    /**
     * Reads the user handle from the launch extras, defaulting to 0, and registers this page with
     * ActivityManagement as the main activity together with the same extras. It runs first in
     * onCreate because the banner set up there is given this handle.
     */
    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        {
            handle = extras.getInt("handle", 0);
        }

        ActivityManagement.ActivityData home = new ActivityManagement.ActivityData(this, extras);
        ActivityManagement.getInstance().setMainActivity(home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // initListView and initBaseBannerView below dereference list_air_plug, which initSubView
        // assigns, so that assignment must have happened by the time they run.
        setContentView(R.layout.page_equipment_list);
        if (ConfigUtils.is_support_sliding_left_menu_list) {
            setMenuSlideMode(BaseTabActivity.SlideMode.LEFT_OPEN);
        }
        // Requests a garbage collection one second after creation, on a handler tied to the
        // creating thread's looper.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                System.gc();
            }
        }, 1000);
        setTitle(getString(R.string.v3_list_back_title));
        setBackBtnImg(R.drawable.list_more_menu_btn);
        // Only local users load saved user info here; phone users get their devices through the
        // type callback in getDataByDev.
        if (!isPhoneUser)
            UserManager.sharedUserManager().initFormLocalSaveInfo(this);
        initBaseBannerView(list_air_plug, handle);
        initListView();
        addTitleAddBtn();
        if (showTitle()) {
            setTitleVisibility(true);
            initMoreMenu();
        } else {
            setTitleVisibility(false);
        }
        initSound();
        showUpgradeHandler = new ShowUpgradeHandler();
        // Keeps the static reminder flag true once it has been set; otherwise it is read from the
        // stored do-not-show preference.
        isGWReminded = isGWReminded ? isGWReminded : ConfigUtils.getGwNewDevAlert();

        AppUpgradeHelper helper = new AppUpgradeHelper(this, false);
        helper.CheckNewVersion();
        // Must exist before any unbind or delete runs, because clickUnbind and the strip-menu
        // delete clear door history through it.
        doorHistoryLocalUtil=new DoorHistoryLocalUtil(this);
        // Registers the device-list update receiver; onDestroy unregisters it.
        registLinkageReceiver();
    }

    /**
     * Posts message 123 with the serial under the key sn to the service's unbind handler. If the
     * service has not set that handler, nothing is sent and no error is reported.
     */
    protected void sendDelRFNotifi(long sn) {
        if (CLibService.UnBindDevHandler != null) {
            Message msg = CLibService.UnBindDevHandler.obtainMessage();
            msg.what = 123;
            Bundle b = new Bundle();
            b.putLong("sn", sn);
            msg.setData(b);
            CLibService.UnBindDevHandler.sendMessage(msg);
        }
    }

    private DoorHistoryLocalUtil doorHistoryLocalUtil;

    /**
     * Unbinds a sub-device in this order: notify the service, clear its door last-time and history
     * records, remove its ring flag, delete its communication history, and finally send the
     * gateway delete request.
     */
    private void clickUnbind(DevInfo dev) {
        sendDelRFNotifi(dev.sn);// 发送解绑通知
        doorHistoryLocalUtil.delLastTimeToJSON(dev.sn);
        doorHistoryLocalUtil.delHistoryToJSON(dev.sn);

        //清除铃声标志
        CommRingHelper.getHelper(this).removeRingItem(dev.sn);
        //删除历史纪录
            try {
                // If the query helper rejects this handle it throws InvalidObjectException, and
                // the catch deletes the locally stored history keyed by serial instead.
                CommHistoryQueryHelper helper = new CommHistoryQueryHelper(this, dev.handle, isPhoneUser);
                helper.deleteHistory();
            } catch (InvalidObjectException e) {
                e.printStackTrace();
                CommLocHisHelper<RfCommHistoryItem> th = new CommLocHisHelper<RfCommHistoryItem>(this, dev.sn, RfCommHistoryItem.class);
                th.deleteHistory();
            }
        // main_handle names the gateway; the array holds the single child handle to remove, and
        // the serial goes along with it.
        RFDevGwInfo.RFGWDevDel(dev.main_handle, new int[]{dev.handle}, dev.sn);// 发送解绑
    }


    /**
     * Shows the one-time swipe guide over the first row, only when the adapter exists, the guide
     * sign is not yet stored and the page is visible. The sign is stored before the guide is
     * displayed, so this method will not show it again even if the user leaves halfway.
     */
    private void showLeftSlideGuide() {
        if (airplug_adapter != null && !ConfigUtils.getGuidedSign("com.guide.list_slide") && isPageVisible) {
            // Scrolls to the top so the first row sits under the highlighted area.
            list_air_plug.setSelection(0);
            // Re-posts itself every 100 ms while the guide is showing and the banner's top is not
            // 0, pinning the list to its first position until the guide ends.
            list_air_plug.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (featureGuideUtils != null && featureGuideUtils.isShown() && bannerView != null && bannerView.getTop() != 0) {
                        list_air_plug.setSelection(0);
                        list_air_plug.postDelayed(this, 100);
                    }
                }
            }, 100);
            ConfigUtils.setGuidedSign("com.guide.list_slide", true);
            featureGuideUtils = new NewFeatureGuideUtils(this);
            featureGuideUtils.setShown(true);

            // A status bar height of 0 falls back to 24 dp. The highlight starts at the list top
            // plus the status bar and runs one row down: banner 300 px plus title 144 px plus
            // status 72 px gives 516, and a 216 px row ends it at 732.
            int pSatusBar = ScreenUtil.getStatusBarHeight(getBaseContext());
            int topPosition = getRealListPosition() + (pSatusBar == 0
                    ? ScreenUtil.dp2px(getBaseContext(), 24) : pSatusBar);
            int itemHeight = (int) getItemHeight();
            featureGuideUtils.setHightLightArea(topPosition, topPosition + itemHeight, width, (int) (itemHeight * 1.5f),
                    R.drawable.img_guide_finger, getString(R.string.guide_list_slide));
            // When the guide finishes, a visible page toggles the first row's swipe panel, closing
            // it if open and opening it if closed; a hidden page just dismisses the guide.
            featureGuideUtils.display(new Runnable() {
                @Override
                public void run() {
                    if (isPageVisible) {
                        if (list_air_plug.isSwiped()) {
                            hideItemExtraContent();
                        } else {
                            showItemExtraContent();
                        }
                    } else {
                        if (featureGuideUtils != null) {
                            featureGuideUtils.dissmiss();
                        }
                    }
                }
            });
        }

    }

    /**
     * Shows the tap-info guide pointing at the first row's info arrow. The helper is created
     * lazily in mode 2, and the guide appears only when the adapter exists, the helper reports it
     * was never shown and is not showing, and the page is visible.
     */
    private void showClickInfoGuide() {
        if (guideDevInfoHelper == null) {
            guideDevInfoHelper = new GuideAddDevHelper(this, 2);
        }
        if (airplug_adapter != null && !guideDevInfoHelper.getGuideShowStatu() && !guideDevInfoHelper.isShowing() && isPageVisible) {
            guideDevInfoHelper.setShowingStatu(true);
            list_air_plug.post(new Runnable() {

                @Override
                public void run() {
                    guideDevInfoHelper.setGravity(Gravity.RIGHT, Gravity.CENTER);
                    guideDevInfoHelper.createAndInitGuideView();
                    int pSatusBar = ScreenUtil.getStatusBarHeight(getBaseContext());
                    int pStatusBarHeight = pSatusBar == 0 ? ScreenUtil.dp2px(getBaseContext(), 24) : pSatusBar;
                    int itemHeight = (int) getItemHeight();
                    int topPosition = pStatusBarHeight + getRealListPosition();
                    // The pointer sits at 78% of the screen width and half a row below the list
                    // top. A 1080 px screen gives x 842, and a top of 516 with a 216 px row gives
                    // y 624.
                    Point p = new Point((int) (ScreenUtil.getScreenWidth() * 0.78f), topPosition + itemHeight / 2);
                    guideDevInfoHelper.setPosition(p, null);
                    guideDevInfoHelper.show(new Runnable() {

                        @Override
                        public void run() {
                            // On completion the guide clicks mInfoBtn, the first info arrow that
                            // was bound, running its click listener. The helper is then dropped so
                            // a later onResume can build a new one.
                            if (mInfoBtn != null) {
                                mInfoBtn.performClick();
                            }
                            guideDevInfoHelper = null;
                        }
                    });
                }
            });
        }
    }

    /**
     * Turns on list auto-scroll and opens the swipe panel of the first row; only the swipe guide
     * uses it.
     */
    private void showItemExtraContent() {
        list_air_plug.setAutoScrollEnable(true, 800, 40);
        list_air_plug.showRight(0, 0, 2);
    }

    private void hideItemExtraContent() {
        list_air_plug.hideRight();
    }

    /**
     * Rebuilds groupData, childData and sql_users from scratch, may then schedule the
     * single-device jump, and finally appends the LAN-scan group. Phone users fill a cleared
     * sql_users through the type callback; local users take UserManager's full list, which the
     * callback sorts into groups.
     */
    private void getDataByDev() {
        groupData.clear();
        childData.clear();
        addedItem.clear();
        if (isPhoneUser) {
            sql_users.clear();
            ShareData.getDevTypeCallback().addPhoneDev(this, handle, sql_users, groupData, childData);
        } else if (!isPhoneUser) {
            sql_users = UserManager
                    .sharedUserManager().getAllUserInfo();
            ShareData.getDevTypeCallback().AddLocalDev(this, sql_users, groupData, childData);
        }
        // Auto jump applies only with exactly one user, no jump pending, the swipe guide neither
        // pending nor showing, and auto jump enabled. The device must also have a master DevInfo
        // of a supported type and be online.
        if (sql_users != null && sql_users.size() == 1 && !isJumpingToControlBoard && !isSlideGuideShown() && (ConfigUtils.is_support_auto_jump)) {
            UserInfo info = sql_users.get(0);
            if (info.dev != null && info.getMasterDeviceInfo() != null) {
                DevInfo dev = info.getMasterDeviceInfo();
                if (ShareData.getDevTypeCallback().isSupportDev(dev.sub_type, dev.ext_type) && dev.is_online) {
                    GotoControlBoard(dev);
                    // The first-run flag is cleared here even when GotoControlBoard's own checks
                    // decline the jump, so later rebuilds never try again in this process.
                    is_onlyone_first = false;
                }
            }
        }
        // LAN devices are appended after the account groups, so their group is always the last
        // one.
        getScanDevs();
    }

    /**
     * Schedules one automatic jump to the device's control page, one second after a toast. It
     * requires the first attempt, a single user, the device online, sub_type not 30, its version
     * not too low and no upgrade dialog open. isJumpingToControlBoard and isCanshowUpgrade are set
     * at once so taps, callbacks and the upgrade alert wait. The posted task clears the jump flag,
     * while onResume restores isCanshowUpgrade.
     */
    private void GotoControlBoard(final DevInfo dev_longin) {
        if (is_onlyone_first && sql_users != null && sql_users.size() == 1
                && dev_longin.is_online && dev_longin.sub_type != 30 && !dev_longin.isDevVersionLow()
                && (upgradeDialog == null || !upgradeDialog.isShowing())) {
            isJumpingToControlBoard = true;
            isCanshowUpgrade = false;
            AlertToast.showAlert(getBaseContext(), getString(R.string.v3_list_to_control_board));
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Bundle b = new Bundle();
                    b.putInt("handle", dev_longin.handle);
                    ShareData.getDevTypeCallback().gotoControlPage(
                            dev_longin.sub_type, dev_longin.ext_type,
                            WujiaListActivity.this, b);
                    isJumpingToControlBoard = false;
                    is_onlyone_first = false;
                }
            }, 1000);
        }
    }

    /**
     * Joins the community named by a scanned share code, using the phone's description as the
     * alias. Null or empty codes are ignored. When the community server is offline or networking
     * is disabled, only a toast is shown.
     */
    private void scanJoinCommunity(String shareCode) {
        if (shareCode == null || shareCode.equals("")) return;

        if (!LinkageManager.getInstance().isCommunityOnline() || SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED) {
            AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.linage_scanqr_nolink_server));
            return;
        }

        // This local handle is the current community's and shadows the activity's user handle
        // inside this method.
        int handle = LinkageManager.getInstance().getCurrentCommunityHandle();
        String alias = DevUtils.getPhoneDesc();
        // When the alias takes more than 16 bytes in the default charset, it is cut to its first
        // 16 characters.
        if (alias.getBytes().length > 16) {
            alias = alias.substring(0, Math.min(16, alias.length()));
        }
        LinkageManager.getInstance().communityShareJoin(handle, shareCode, alias);
    }


    /**
     * 查找扫描到的局域网设备是否已在列表中
     */
    private boolean findLanDev(LanDevInfo lan, boolean is_lnkg_dev_valid) {
        // Without linkage, a LAN device counts as listed when its serial equals a user's name read
        // as a number, or equals that user's master device serial; a non-numeric name is compared
        // as 0. With linkage, only LinkageManager's lookup by serial decides.
        boolean ret = false;

        if (!is_lnkg_dev_valid) {
            for (int i = 0; i < sql_users.size(); i++) {
                UserInfo user = sql_users.get(i);

                long dev_sn = 0;
                try {
                    dev_sn = Long.valueOf(user.username);
                } catch (NumberFormatException e) {
                }

                if (lan.dev_sn == dev_sn) {
                    // 查到我的
                    ret = true;
                    break;
                }

                if (user.getMasterDeviceInfo() != null && lan.dev_sn == user.getMasterDeviceInfo().sn) {
                    // 查到有这个从设备
                    ret = true;
                    break;
                }
            }
        } else {
            if (LinkageManager.getInstance().findDevBySn(lan.dev_sn) != null)
                ret = true;
        }

        return ret;
    }

    /**
     * Only master or independent run modes can be offered for adding; probed devices in other
     * modes never reach the scan group.
     */
    private boolean isLanDevValid(LanDevInfo dev) {
        return (dev.dev_run_mode == DevInfo.DR_MODE_MASTER || dev.dev_run_mode == DevInfo.DR_MODE_INDPD);
    }

    /**
     * Turns the current probe list into placeholder rows. A device is kept only when it has not
     * joined a linkage community, is not already listed, runs in a valid mode and is supported by
     * the app. Each becomes a UserInfo holding a one-element DevInfo array flagged isLanDev, with
     * serial, types and LAN info copied in.
     */
    private void getScanDevs() {
        ArrayList<UserInfo> info = new ArrayList<UserInfo>();
        LanDevInfo[] lans = CLib.ClGetProbeList();
        if (lans != null) {
            for (int i = 0; i < lans.length; i++) {
                LanDevInfo ld = lans[i];

                if (!ld.isLnkgAndJoinedCommunity()) {
                    if (!findLanDev(ld, ConfigUtils.is_support_linkage) && isLanDevValid(ld)) {
                        if (Config.getInstance(this).isAppSupportDevice(ld.dev_type, ld.ext_type)) {
                            UserInfo user = new UserInfo();
                            DevInfo dev = new DevInfo();
                            dev.sn = ld.dev_sn;
                            dev.sub_type = ld.dev_type;
                            dev.ext_type = ld.ext_type;
                            dev.la_info = ld.la_info;
                            dev.isLanDev = true;
                            user.dev = new DevInfo[1];
                            user.dev[0] = dev;
                            user.local_devsn = ld.dev_sn;
                            user.local_devtype = ld.dev_type;
                            user.local_devExtType = ld.ext_type;
                            info.add(user);
                        }
                    }
                }

            }
        }
        // Rows are reordered by category: WUKONG first, then WUNENG, then OTHER, each kept in
        // probe order. A row whose category is none of these is dropped. The group is added only
        // when at least one device passed the filters.
        if (info.size() > 0) {
            // 将局域网里塞进对应组
            ArrayList<UserInfo> temp = new ArrayList<UserInfo>();
            for (UserInfo user : info) {
                if (ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]).getCategory() == WuDev.CATEGORY_WUKONG) {
                    temp.add(user);
                }
            }
            for (UserInfo user : info) {
                if (ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]).getCategory() == WuDev.CATEGORY_WUNENG) {
                    temp.add(user);
                }
            }
            for (UserInfo user : info) {
                if (ShareData.getDevTypeCallback().getDevTypeClass(user.dev[0]).getCategory() == WuDev.CATEGORY_OTHER) {
                    temp.add(user);
                }
            }
            // The adapter and click handlers recognise LAN rows by this header string, so it must
            // stay the same resource as their comparisons.
            groupData.add(getString(R.string.slave_lan_scan));
            childData.add(temp);
        }
    }

    /**
     * Last dialog opened by rename, password entry or the gateway reminder; isShowAlertDialog
     * checks it so other prompts wait.
     */
    private Dialog mCurrentDialog;


    private ExpandAdapter airplug_adapter;


    /**
     * Returns the flat position of the LAN-scan header, counting from 1 and adding each earlier
     * group's header and rows. Groups of 2 rows then LAN give 1 + (2 + 1) = 4. With no LAN group
     * the loop covers every group, and outside Wujia the result stays 1.
     */
    private int getFirstScanindex() {
        int index = 1;
        if (Config.getInstance(this).isWujia()) {
            for (int i = 0; i < childData.size(); i++) {
                if (groupData.get(i).equals(getString(R.string.slave_lan_scan))) {
                    break;
                }
                index += childData.get(i).size() + 1;
            }
        }
        return index;
    }

    /**
     * Reads groupData and childData directly. getGroupCount is the only place isEmptyList is
     * updated, and it reports one group when the data is empty so getGroupView can show the
     * empty-list view in its place.
     */
    public class ExpandAdapter extends BaseExpandableListAdapter {
        private boolean isEmptyList;
        /**
         * Set by the first swipe event, so that swipe causes exactly one notifyDataSetChanged;
         * nothing in this class resets it.
         */
        public boolean isNotified = false;

        public ExpandAdapter(Context context) {
        }

        @Override
        public UserInfo getChild(int groupPosition, int childPosition) {
            // Relies on isEmptyList as last set by getGroupCount; showAllDevs calls getGroupCount
            // before redrawing so the flag matches the data.
            return isEmptyList ? null : childData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Recycles holders through the view tag, records the row position, then styles the row one
         * of two ways. LAN-scan rows get the serial, the scanned type and a tinted or disabled
         * arrow. Account rows get the type title, description, icon, upgrade or gateway tab, and
         * either an info arrow or swipe actions depending on whether the build is Wujia.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = getLayout(R.layout.dev_list_item);
                holder.initHolderView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Reapplies the app's press selector to the row body on every bind.
            AppStyleManager.setListItemClickSelectorStyle(WujiaListActivity.this, holder.bar);
            // setData must come first, because getDev and every click setter read groupIndex and
            // childIndex.
            holder.setData(groupPosition, childPosition);
            UserInfo info = childData.get(groupPosition).get(childPosition);
            DevInfo dev = holder.getDev();

            // 局域网
            if (getGroup(groupPosition).equals(
                    getString(R.string.slave_lan_scan))) {
                holder.txt_desp_line2.setVisibility(View.VISIBLE);

                // 隐藏控件
                holder.rightImgContainer1.setVisibility(View.GONE);
                holder.rightImgContainer2.setVisibility(View.GONE);
                holder.rightImgContainer3.setVisibility(View.GONE);

                holder.txt_desp_line3.setVisibility(View.GONE);
                holder.upgradeTab.setVisibility(View.GONE);
                holder.upgradeClicker.setVisibility(View.GONE);
                holder.btn_long_click_area.setVisibility(View.GONE);
                // In Wujia builds the LAN row's arrow is the expand image tinted with main_color.
                // Elsewhere it is a gray disabled arrow that ignores taps.
                if (Config.getInstance(WujiaListActivity.this).isWujia()) {
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.air_plug_led_expland);
                    drawable.setColorFilter(main_color,
                            PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setImageDrawable(drawable);
                } else {
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.dev_list_righ_btn_dis);
                    drawable.setColorFilter(getResources().getColor(
                            R.color.read_gray), PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setImageDrawable(drawable);
                    holder.btn_long_click.setClickable(false);
                }
                holder.setLayout(convertView, true);
                holder.image.setColor(getResources().getColor(
                        R.color.read_gray));
                holder.title.setText(MyUtils.formatSnShow(dev.sn));
                holder.txt_desp_line2.setText(getString(R.string.slave_type)
                        + getString(ShareData.getDevTypeCallback()
                        .getScanTextRid(dev.sub_type, dev.ext_type)));
                int devIcon = ShareData.getDevTypeCallback().getDevIcon(dev);
                if (devIcon != 0) {
                    holder.image.setImageRid(devIcon);
                } else {
                    holder.image.setImageRid(R.drawable.device_unknown);
                }

                // A new S3 gateway that linkage does not yet know raises the add-device reminder
                // while its row is drawn.
                if (dev.isNewS3GwDev() && LinkageManager.getInstance().findDevBySn(dev.sn) == null) {
                    showRFGWNewDevRemind(dev, true);
                }
                holder.setBarClickNormal();
            } else {

                holder.txt_desp_line2.setVisibility(View.GONE);
                holder.txt_desp_line3.setVisibility(View.VISIBLE);
                // Non-Wujia rows get a tappable info arrow and no swipe actions. The arrow shows
                // the alert image only for an online device whose upgrade status is
                // UPGRADE_CANUPGRADE.
                if (!Config.getInstance(WujiaListActivity.this)
                        .isWujia()) {
                    // 隐藏控件
                    holder.rightImgContainer1.setVisibility(View.GONE);
                    holder.rightImgContainer2.setVisibility(View.GONE);
                    holder.rightImgContainer3.setVisibility(View.GONE);
                    holder.btn_long_click_area.setVisibility(View.GONE);
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.dev_list_righ_btn);
                    drawable.setColorFilter(main_color,
                            PorterDuff.Mode.SRC_ATOP);

                    if(dev.upInfo !=null){
                        if (dev.is_online && dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE) {
                            holder.btn_long_click.setImageDrawable(getResources().getDrawable(R.drawable.dev_list_righ_btn_alert));
                        } else {
                            holder.btn_long_click.setImageDrawable(drawable);
                        }
                    }else{
                        holder.btn_long_click.setImageDrawable(drawable);
                    }

                    // When no gateway new-slave tab applies, the tab and its click area are hidden
                    // and the click area stops taking taps.
                    if (!childviewExtraTabInfo(holder, dev)) {
                        holder.upgradeTab.setVisibility(View.GONE);
                        holder.upgradeClicker.setVisibility(View.GONE);
                        holder.upgradeClicker.setClickable(false);
                    }

                    holder.setInfoImgClick();
                } else {
                    // 提示动画
                    showLeftSlideGuide();
                    // 设置侧边图
                    holder.setSlideImges(dev);
                    // Wujia rows show the expand arrow and its larger click area, which toggles
                    // the swipe panel.
                    holder.btn_long_click.setVisibility(View.VISIBLE);
                    holder.btn_long_click_area.setVisibility(View.VISIBLE);
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.air_plug_led_expland);
                    drawable.setColorFilter(main_color,
                            PorterDuff.Mode.SRC_ATOP);
                    holder.btn_long_click.setImageDrawable(drawable);
                    holder.setArrowSlideClick();
                    // 设置升级显示
                    if (dev.upInfo != null) {
                        // An online device whose upgrade is ready gets the upgrade tab. If upgrade
                        // alerts are enabled, the first such row also starts a thread that waits
                        // one second and then posts message 1 to showUpgradeHandler.
                        if (dev.is_online && dev.isUpgradeRead()) {

                            if (ConfigUtils.getUpdateAlert() && isShowUpgradeAlert) {
                                isShowUpgradeAlert = false;
                                // The wait runs off the main thread; showUpgradeHandler is checked
                                // after the sleep because onDestroy sets it to null.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                            if (showUpgradeHandler != null) {
                                                Message msg = showUpgradeHandler.obtainMessage();
                                                msg.what = 1;
                                                showUpgradeHandler.sendMessage(msg);
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            holder.upgradeTab.setVisibility(View.VISIBLE);
                            holder.upgradeTab
                                    .setImageResource(R.drawable.update_tab);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.upgradeTab
                                    .getLayoutParams();
                            // Tab size comes from the row height: a 216 px row gives height
                            // (int)(216 * 0.3) = 64 and width (int)(64 / 0.68) = 94.
                            params.height = (int) (getItemHeight() * ChildViewHolder.TAB_UPGRADE_HEIGHT);
                            params.width = (int) (params.height / ChildViewHolder.TAB_IMG_HW_RATE);
                            holder.upgradeTab.setLayoutParams(params);
                            holder.upgradeClicker
                                    .setVisibility(View.VISIBLE);
                            holder.upgradeClicker
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            list_air_plug
                                                    .showRight();
                                        }
                                    });
                        } else {
                            // Without a ready upgrade, the gateway new-slave tab may still take
                            // the tab slot; otherwise the tab is hidden.
                            if (!childviewExtraTabInfo(holder, dev)) {
                                holder.upgradeTab.setVisibility(View.GONE);
                                holder.upgradeClicker.setVisibility(View.GONE);
                                holder.upgradeClicker.setClickable(false);
                            }
                        }
                    } else {
                        holder.upgradeTab.setVisibility(View.GONE);
                        holder.upgradeClicker.setVisibility(View.GONE);
                        holder.upgradeClicker.setClickable(false);
                    }
                }
                holder.setLayout(convertView, false);
                SpannableStringBuilder info2 = null;
                // Both BaseButton colors use the type's category color. The title text is replaced
                // only when the type class yields one.
                WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (devTypeClass != null) {
                    holder.image.setColors(
                            devTypeClass.getCategoryColor(WujiaListActivity.this),
                            devTypeClass.getCategoryColor(WujiaListActivity.this));
                    info2 = devTypeClass.getDevListItemTitle(
                            getBaseContext(), dev, info);
                }
                if (info2 != null)
                    holder.title.setText(info2);
                info2 = ShareData.getDevTypeCallback().getDevDescTextAndColor(
                        WujiaListActivity.this, dev);
                if (info2 != null) {
                    holder.txt_desp_line3.setText(info2);
                }
                // A 0 from getDevIcon means no icon, so the unknown-device image is shown.
                int devIcon = ShareData.getDevTypeCallback().getDevIcon(dev);
                if (devIcon != 0) {
                    holder.image.setImageRid(devIcon);
                } else {
                    holder.image.setImageRid(R.drawable.device_unknown);
                }
                holder.setBarClickNormal();
                // The view id encodes the position as group * 100 + child, so group 1 child 4 gets
                // 104; ids stay distinct only while every group holds fewer than 100 rows.
                convertView.setId(groupPosition * 100 + childPosition);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return isEmptyList ? 0 : childData.get(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return isEmptyList ? null : groupData.get(groupPosition);
        }

        /**
         * For empty data it returns 1 and sets isEmptyList, so the single group renders as the
         * empty view and reports no children.
         */
        @Override
        public int getGroupCount() {
            int ret = groupData.size();
            if (ret > 0) {
                isEmptyList = false;
            } else {
                isEmptyList = true;
                ret = 1;
            }
            return ret;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * An empty list gets the view built by initEmptyView. Otherwise each header is the
         * list_empty layout tagged with a GroupViewHolder, reused when the recycled view already
         * carries one.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder = null;
            View ret = convertView;
            if (isEmptyList) {
                ret = initEmptyView();
            } else {
                if (convertView != null) {
                    Object obj = convertView.getTag();
                    if (obj != null && obj instanceof GroupViewHolder) {
                        holder = (GroupViewHolder) convertView.getTag();
                    }
                }
                if (holder == null) {
                    holder = new GroupViewHolder();
                    ret = getLayout(R.layout.list_empty);
                    ret.setTag(holder);
                }
            }
            return ret;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return isEmptyList;
        }

        /**
         * Returns a blank View until SystemInfo knows a positive container height. After that the
         * banner builds the no-device view, whose tap opens smart config for this user handle.
         */
        private View initEmptyView() {
            if (SystemInfo.getInstance().containerHeight <= 0) {
                return new View(WujiaListActivity.this);
            }
            return bannerView.buildEmptyDispalyView(list_air_plug, getString(R.string.v3_list_no_aplug),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UIHelper.showSmartConfigPage(
                                    WujiaListActivity.this, handle);
                        }
                    });
        }

        /**
         * Shows the found-unbound-sub-device tab on an online gateway, raises the gateway
         * reminder, and returns true when it did. The htllock vendor outside hutlon expo mode uses
         * the Hutlon-specific query. The tab is 0.3 row high and five times as wide: a 216 px row
         * gives 64 by 320.
         */
        private boolean childviewExtraTabInfo(ChildViewHolder holder, DevInfo dev) {
            boolean ret = false;
            boolean showNotifi = ConfigUtils.airplug_vendorid.equals("htllock") && !ConfigUtils.is_huton_expo
                    ? dev.rfGwFindHutlonNotBindSlave() : dev.rfGwFoundNotBindSlave();
            if (dev.is_online && showNotifi) {
                holder.upgradeTab.setVisibility(View.VISIBLE);
                holder.upgradeTab.setImageResource(R.drawable.rf_gw_found_no_bind_dev);
                ViewGroup.LayoutParams params = holder.upgradeTab
                        .getLayoutParams();
                params.height = (int) (getItemHeight() * 0.3f);
                params.width = (int) (params.height * 5);
                holder.upgradeTab.setLayoutParams(params);
                ret = true;
                showRFGWNewDevRemind(dev, false);
            }
            return ret;
        }

    }

    /**
     * True while the Wujia swipe guide has not yet been seen or is being displayed. The auto jump,
     * the upgrade alert and the non-S3 gateway reminder all hold back while it is.
     */
    private boolean isSlideGuideShown() {
        return (ConfigUtils.isWujia() && !ConfigUtils.getGuidedSign("com.guide.list_slide"))
                || (featureGuideUtils != null && featureGuideUtils.isShown());
    }

    /**
     * The title bar and more menu are shown except when groups are supported, or when linkage is
     * supported for a local user.
     */
    private boolean showTitle() {
        return !((ConfigUtils.is_support_group) || (ConfigUtils.is_support_linkage && !isPhoneUser));
    }


    /**
     * Hides the alert image, styles the list and installs the adapter. The swipe listener forces
     * one redraw on the first swipe. The group click listener returns true, so tapping a header
     * never collapses the groups that showAllDevs expands.
     */
    private void initListView() {
        img_alert.setVisibility(View.GONE);
        list_air_plug.setBackgroundResource(R.drawable.air_plug_list_w_bg);
        list_air_plug.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
        list_air_plug.setDividerHeight(0);
        airplug_adapter = new ExpandAdapter(this);
        list_air_plug.setAdapter(airplug_adapter);
        list_air_plug.setOnSwipeListner(new SwipeListView.SwipeListner() {
            @Override
            public void onSwipeListner(View view, int state, int direaction) {
                if (!airplug_adapter.isNotified) {
                    airplug_adapter.isNotified = true;
                    airplug_adapter.notifyDataSetChanged();
                }
            }
        });
        list_air_plug.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
    }

    private BaseBannerView bannerView;

    /**
     * Chooses default or config-supplied banner images, but adds the banner as a list header only
     * when the config supports it; getListPos counts one extra position in that case.
     */
    private void initBaseBannerView(ListView list, int watchDevHandle) {
        if (ConfigUtils.bannerImgCustomInterface == null) {
            bannerView = new BaseBannerView(this, R.drawable.banner_air_con_a, watchDevHandle);
        } else {
            bannerView = new BaseBannerView(this,
                    ConfigUtils.bannerImgCustomInterface.getImgResIds(getApplicationContext()),
                    ConfigUtils.bannerImgCustomInterface.getWebUrls(getApplicationContext()), watchDevHandle);
        }
        if (Config.getInstance(this).is_support_banner) {
            list.addHeaderView(bannerView);
            if (ConfigUtils.bannerImgCustomInterface == null) {
                bannerView.initBannerImg(language);
            }
        }
    }

    /**
     * Refreshes the banner with the first listed device's serial, only in Wujia builds and once
     * the banner exists.
     */
    private void initLocalListBanner() {
        if (ConfigUtils.isWujia()) {
            if (bannerView != null) {
                bannerView.initOrRefreshBanner(language, getFistDeviceSn());
            }
        }
    }

    /**
     * Walks the groups in order and returns the first non-zero master-device serial, skipping null
     * users and users without a master device; it returns 0 when none is found.
     */
    private long getFistDeviceSn() {
        long sn = 0;
        for (List<UserInfo> childInfo : childData) {
            for (UserInfo user : childInfo) {
                if (user == null) {
                    continue;
                }
                DevInfo dev = user.getMasterDeviceInfo();
                if (dev != null && dev.sn != 0) {
                    sn = dev.sn;
                    return sn;
                }
            }
        }
        return sn;
    }


    private void addTitleAddBtn() {
        addTitleButton(R.drawable.list_add_btn, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                addDevStripDialog();
            }
        });
    }

    /**
     * isFastDoubleClick filters rapid repeat taps so the add-device dialog opens once.
     */
    private void addDevStripDialog() {
        if (!MyUtils.isFastDoubleClick()) {
            UIHelper.showAddDevDialog(WujiaListActivity.this, handle);
        }
    }

    /**
     * Builds the more menu in a fixed order. It starts with phone password for phone users, or
     * phone login for local users on a Chinese UI with the feature on. FAQ, anything
     * ConfigUtils.setListMoreMenu adds and About follow, then the youtai direct item and
     * switch-account or quit. When the title is hidden the menu is cleared again.
     */
    private void initMoreMenu() {
        MoreMenu mm = new MoreMenu();
        mm.setActivity(this, handle);
        if (isPhoneUser)
            mm.add(MoreMenu.ItemId.PHONE_PWD);
        else if (ConfigUtils.is_support_phone && "zh".equals(language))
            mm.add(MoreMenu.ItemId.PHONE);
        if (ConfigUtils.isWujia() || ConfigUtils.supportFAQ)
            mm.add(MoreMenu.ItemId.FAQ);
        ConfigUtils.setListMoreMenu(mm);
        mm.add(MoreMenu.ItemId.ABOUT);
        if ("youtai".equals(ConfigUtils.airplug_vendorid)) {
            mm.add(R.drawable.more_menu_faq,
                    getString(R.string.ytlock_more_menu_direct), new MoreMenu.OnClickItem() {
                        @Override
                        public void onClick(String id) {
                            startActivity(new Intent(WujiaListActivity.this,
                                    YtLockDirectActivity.class));
                        }
                    });
        }
        if (isPhoneUser)
            mm.add(MoreMenu.ItemId.PHONE_SWITCH);
        else
            mm.add(MoreMenu.ItemId.QUIT);
        mm.addToActivity(true);
        if (!showTitle())
            setMoreMenu(false, null, null);
    }

    @Override
    public void onBackPressed() {
        gotoBackground();
    }

    /**
     * Back is handled in priority order. An open loading dialog is closed first, after setHandler.
     * Otherwise, with background support, local users are saved and the home screen is launched.
     * Without it, a second back within 2000 ms exits, and a first press only shows a toast.
     */
    @Override
    protected void gotoBackground() {
        if (LoadingDialog.getInstance(this).isShowing()) {
            setHandler();
            LoadingDialog.getInstance(this).dismiss();
        }
        else if (ConfigUtils.is_support_background) {
            if (!isPhoneUser)
                UserManager.sharedUserManager().saveAllUserInfo(this);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            if (AppTimerManager.clickInTime(2000)) {
                exitApp();
            } else {
                AlertToast.showAlert(this,
                        getString(R.string.common_click_exit));
            }
        }
    }

    /**
     * Local users are saved before ActivityManagement closes the app.
     */
    @Override
    protected void exitApp() {
        if (!isPhoneUser)
            UserManager.sharedUserManager().saveAllUserInfo(this);
        ActivityManagement.getInstance().AppExit(this, isPhoneUser);
    }

    /**
     * Holder for header rows. The adapter uses the no-argument constructor and never calls
     * initHolderView, so its fields stay null there.
     */
    public class GroupViewHolder {
        public TextView tabText;
        public ImageView tabImg;
        public View bar;

        public void initHolderView(View view) {
            tabText = (TextView) view.findViewById(R.id.txt_tab);
            tabImg = (ImageView) view.findViewById(R.id.img_tab);
            bar = view;
        }

        public void initHolderTitle(String title) {
            tabText.setText(title);
        }

        /**
         * Inflates list_empty under the parent and turns it into a fixed-height, smoke-white bar.
         * A padded, vertically centred label fills the bar.
         */
        public GroupViewHolder(ViewGroup parent) {
            LinearLayout ll = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty, parent, false);
            bar = ll;
            tabText = new TextView(parent.getContext());
            ViewGroup.LayoutParams lp = bar.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = getResources().getDimensionPixelSize(R.dimen.control_sunb_small);
            bar.setLayoutParams(lp);
            bar.setBackgroundColor(getResources().getColor(R.color.smoke_white));
            ll.addView(tabText, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            tabText.setGravity(Gravity.CENTER_VERTICAL);
            tabText.setTextColor(getResources().getColor(R.color.gray_black));
            int pad = getResources().getDimensionPixelSize(R.dimen.padding_big);
            tabText.setPadding(pad, 0, 0, 0);
        }

        public GroupViewHolder() {
        }
    }

    /**
     * Holds one device row's views and its position. getDev resolves the device from childData
     * when a click setter is bound, and the listener keeps that DevInfo until the row is bound
     * again.
     */
    public class ChildViewHolder {

        /**
         * Each rate below is multiplied by itemHeight, except TAB_IMG_HW_RATE, a height-to-width
         * ratio that heights are divided by.
         */
        private static final float TOP_PADDING_RATE = 0.25f;
        private static final float BOTTOM_PADDING_RATE = 0.25f;
        private static final float TITLE_TEXT_RATE = 0.233f;
        private static final float DESC_TEXT_RATE = 0.183f;
        private static final float IMG_RATE = 0.65f;
        private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
        private static final float BUTTON_RATE = 0.4f;
        private static final float BUTTON_ARROW_RATE = 0.25f;
        private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;
        private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
        private static final float BUTTON_ARROW_AREA_RATE = 0.575f;
        private static final float TAB_UPGRADE_HEIGHT = 0.3f;
        private static final float TAB_IMG_HEIGHT_RATE = 0.2f;
        private static final float TAB_IMG_HW_RATE = 0.68f;
        private static final float DEL_WIDTH_RATE = 1.2f;
        private static final float SLIDE_IMG_WIDTH_RATE = 0.5f;
        private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
        private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
        private static final float SLIDE_TEXT_SIZE = 0.14f;
        /**
         * Row height cached by setLayout and used by the sizing below.
         */
        private float itemHeight;

        public BaseButton image;
        public TextView title;
        public View bar;
        public ImageView upgradeTab;
        public ImageView upgradeClicker;
        public TextView txt_desp_line2;
        public TextView txt_desp_line3;
        public TextView txt_extra_desp;
        public ImageButton btn_long_click;
        public Button btn_long_click_area;
        public RelativeLayout rightImgContainer1;
        public RelativeLayout rightImgContainer2;
        public RelativeLayout rightImgContainer3;
        public ImageView rightImg1;
        public ImageView rightImg2;
        public ImageView rightImg3;
        public TextView rightText1;
        public TextView rightText2;
        public TextView rightText3;
        public View divider;
        private int groupIndex;
        private int childIndex;


        /**
         * Looks up every row view by id; bar is the clickable row body, separate from the root
         * view that setLayout sizes.
         */
        public void initHolderView(View view) {
            image = (BaseButton) view.findViewById(R.id.img_list_defualt);
            title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
            upgradeTab = (ImageView) view.findViewById(R.id.tab);
            upgradeClicker = (ImageView) view.findViewById(R.id.tab_clicker);
            txt_desp_line2 = (TextView) view
                    .findViewById(R.id.txt_list_defualt_desp2);
            txt_desp_line3 = (TextView) view
                    .findViewById(R.id.txt_list_defualt_desp3);
            txt_extra_desp = (TextView) view
                    .findViewById(R.id.txt_list_extra_desp);
            btn_long_click = (ImageButton) view
                    .findViewById(R.id.ib_air_plug_list_item_lc);
            btn_long_click_area = (Button) view
                    .findViewById(R.id.right_arrow_click_area);
            divider = view.findViewById(R.id.top_divider);
            rightImgContainer1 = (RelativeLayout) view.findViewById(R.id.slide_img1_container);
            rightImgContainer2 = (RelativeLayout) view.findViewById(R.id.slide_img2_container);
            rightImgContainer3 = (RelativeLayout) view.findViewById(R.id.slide_img3_container);
            rightImg1 = (ImageView) view.findViewById(R.id.slide_img1);
            rightImg2 = (ImageView) view.findViewById(R.id.slide_img2);
            rightImg3 = (ImageView) view.findViewById(R.id.slide_img3);
            rightText1 = (TextView) view.findViewById(R.id.slide_text1);
            rightText2 = (TextView) view.findViewById(R.id.slide_text2);
            rightText3 = (TextView) view.findViewById(R.id.slide_text3);
            bar = view.findViewById(R.id.rel_list_defualt);
        }

        public void setData(int groupIndex, int childIndex) {
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }

        /**
         * Binds the info arrow. An offline sub_type 30 slave only toasts that it is offline. Other
         * devices open the menu dialog, unless a jump is pending or their upgrade status is
         * UPLOADING or later. The first holder to get here becomes mInfoBtn for the click-info
         * guide.
         */
        public void setInfoImgClick() {
            final DevInfo dev = getDev();
            if (dev == null) {
                return;
            }
            if (mInfoBtn == null) {
                mInfoBtn = btn_long_click;
            }
            btn_long_click.setClickable(true);

            if (dev.sub_type == 30 && dev.is_slave && !dev.is_online) {
                btn_long_click.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        AlertToast.showAlert(WujiaListActivity.this, getString(R.string.sys_dev_offline));
                    }
                });
            } else {
                btn_long_click.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!isJumpingToControlBoard) {
                            if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= PhoneHandleDevUpgrade.UPLOADING) {
                                AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
                            } else {
                                onLongClickAPlug(dev);
                            }
                        }
                    }
                });
            }
        }


        /**
         * Binds the row body tap. Taps are dropped while a row is swiped or a jump is pending, and
         * devices at DOWNLOADING or later or with a low version only get a toast. LAN rows open
         * the add-device page. Other rows first let the type class handle the tap, then split into
         * master devices and sub-devices.
         */
        public void setBarClickNormal() {
            final DevInfo dev = getDev();
            if (dev == null) {
                return;
            }
            bar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (list_air_plug.isSwiped() || isJumpingToControlBoard) {
                        return;
                    }
                    if (dev.upInfo != null
                            && dev.upInfo.getCurrentStatus() >= PhoneHandleDevUpgrade.DOWNLOADING) {
                        AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
                        return;
                    }

                    if (dev.isDevVersionLow()) {
                        AlertToast.showAlert(getBaseContext(), getString(R.string.linage_dev_version_low_tip));
                        return;
                    }

                    if (groupData.get(groupIndex).equals(
                            getString(R.string.slave_lan_scan))) {
                        addScanDev(dev);
                    } else {
                        // With display-stat support, the library click call decides whether
                        // offline details may be shown, and only RS_OK allows it; without the
                        // support they are always allowed.
                        boolean is_offline_show = ConfigUtils.is_support_dev_display_stat ?
                                CLib.ClUserSetClick(dev.handle, dev, dev.is_slave) == CLib.RS_OK : true;
                        WuDev dev_type_class = ShareData.getDevTypeCallback()
                                .getDevTypeClass(dev);
                        if (dev_type_class == null) {
                            AlertToast.showAlert(getBaseContext(),
                                    getString(R.string.unkown_type_state));
                            return;
                        }

                        // A true return means the type class handled the tap itself, so nothing
                        // else runs.
                        if (dev_type_class.itemClickAction(WujiaListActivity.this, dev)) {
                            return;
                        }

                        if (!dev.is_slave) {// 本地设备
                            // Plug-type devices need valid on/off data before their control page
                            // opens; other types open directly with the handle.
                            if (dev.is_online && is_offline_show) {
                                if (dev_type_class != null && dev_type_class.isWunengDev()) {// 智能插座处理
                                    if (dev.eplug != null
                                            && dev.eplug.on_off_valid) {
                                        Bundle b = new Bundle();
                                        b.putInt("handle", dev.handle);
                                        ShareData.getDevTypeCallback()
                                                .gotoControlPage(dev.sub_type,
                                                        dev.ext_type,
                                                        WujiaListActivity.this, b);
                                    } else {
                                        AlertToast.showAlert(
                                                WujiaListActivity.this, getString(R.string.info_cannot_get_data));
                                    }
                                } else {// 非智能插座
                                    Bundle b = new Bundle();
                                    b.putInt("handle", dev.handle);
                                    ShareData.getDevTypeCallback()
                                            .gotoControlPage(dev.sub_type,
                                                    dev.ext_type,
                                                    WujiaListActivity.this, b);
                                }
                            } else {
                                // For an offline or hidden master device, last_err 3 opens the
                                // password dialog; any other value toasts the status text.
                                if (!dev.is_slave && dev.last_err == 3) {
                                    changePwd(dev);
                                } else {
                                    AlertToast.showAlert(
                                            getBaseContext(),
                                            ShareData.getDevTypeCallback()
                                                    .getDevDescText(
                                                            getBaseContext(),
                                                            dev));
                                }
                            }
                        } else {// 子设备
                            // For sub-devices: online with obj_status 0 opens the edit or menu
                            // dialog. A hidden offline state toasts. Online with obj_status 2
                            // opens the control page with handle and serial. Anything else toasts
                            // the status text.
                            if (dev.is_online && dev.obj_status == 0) {
                                if (ConfigUtils.isWujia()) {
                                    onClickEditImg(dev);
                                } else {
                                    onLongClickAPlug(dev);
                                }
                            } else if (!is_offline_show) {
                                AlertToast.showAlert(
                                        getBaseContext(),
                                        ShareData.getDevTypeCallback()
                                                .getDevDescText(
                                                        getBaseContext(),
                                                        dev));
                            } else if (dev.is_online && dev.obj_status == 2) {
                                Bundle b = new Bundle();
                                // 设置设备下
                                b.putInt("handle", dev.handle);
                                b.putLong("sn", dev.sn);
                                ShareData.getDevTypeCallback()
                                        .gotoControlPage(dev.sub_type,
                                                dev.ext_type,
                                                WujiaListActivity.this, b);
                            } else {
                                AlertToast.showAlert(
                                        getBaseContext(),
                                        ShareData.getDevTypeCallback()
                                                .getDevDescText(
                                                        getBaseContext(),
                                                        dev));
                            }
                        }

                    }
                }
            });
        }

        /**
         * Toggles the swipe panel: cancels it when the list reports a swiped row, opens it
         * otherwise.
         */
        public void setArrowSlideClick() {
            btn_long_click_area.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (list_air_plug.isSwiped()) {
                        list_air_plug.cancelSwipe();
                    } else {
                        list_air_plug.showRight();
                    }
                }
            });
        }

        /**
         * Fills up to three swipe containers with the device's slide actions. Actions are
         * collected from bit 16 down to bit 0, and the first one goes to container 3, the
         * rightmost. For a share super user with scan-invite support, positions 0 and 1 swap, so
         * the first action lands in container 2.
         */
        public void setSlideImges(DevInfo dev) {
            WuDev devTypeClass = ShareData
                    .getDevTypeCallback().getDevTypeClass(dev);
            if (devTypeClass == null) {
                return;
            }
            // Slide actions are a bit set indexed by action number; the same numbers pick images,
            // styles and click handlers below.
            BitSet slideaActions = devTypeClass
                    .getSlideActions(dev);
            // The row has three slide containers: it shows the first three actions the device offers.
            while (slideaActions.cardinality() > 3) slideaActions.clear(slideaActions.length() - 1);
            // 创建图标库
            int[] slideImgLib = WuDev.getSlideActionsDrawbles();
            // After trimming, a set {0, 3, 5, 10} has become {0, 3, 5}; the loop below then yields
            // types [5, 3, 0] with their images.
            int img_length = slideaActions.cardinality();
            int[] slideImgs = new int[img_length];
            int[] types = new int[img_length];
            int index = 0;
            // Only bits 16 down to 0 are read, highest first, and each bit picks its image from
            // the drawable table at the same index.
            for (int i = 16; i >= 0; i--) {
                if (slideaActions.get(i)) {
                    slideImgs[index] = slideImgLib[i];
                    types[index] = i;
                    index++;
                }
            }

            // All three containers are hidden first, so a recycled row keeps none of its previous
            // actions.
            rightImgContainer1.setVisibility(View.GONE);
            rightImgContainer2.setVisibility(View.GONE);
            rightImgContainer3.setVisibility(View.GONE);

            for (int i = 0; i < types.length; i++) {
                RelativeLayout rl;
                ImageView iv;
                TextView txt;

                if (Config.getInstance(WujiaListActivity.this).is_support_scan_invite && dev.airPlug != null &&
                        dev.airPlug.share_info.is_share_data_valid && dev.airPlug.share_info.is_super_user) {
                    if (i == 1) {
                        iv = rightImg3;
                        txt = rightText3;
                        rl = rightImgContainer3;
                    } else if (i == 0) {
                        iv = rightImg2;
                        txt = rightText2;
                        rl = rightImgContainer2;
                    } else if (i == 2) {
                        iv = rightImg1;
                        txt = rightText1;
                        rl = rightImgContainer1;
                    } else {
                        iv = null;
                        txt = null;
                        rl = null;
                    }
                } else {
                    if (i == 0) {
                        iv = rightImg3;
                        txt = rightText3;
                        rl = rightImgContainer3;
                    } else if (i == 1) {
                        iv = rightImg2;
                        txt = rightText2;
                        rl = rightImgContainer2;
                    } else if (i == 2) {
                        iv = rightImg1;
                        txt = rightText1;
                        rl = rightImgContainer1;
                    } else {
                        iv = null;
                        txt = null;
                        rl = null;
                    }
                }

                // Clears any leftover tint and background before the per-type style is applied.
                iv.setBackgroundColor(getResources().getColor(R.color.transparent));
                iv.clearColorFilter();
                rl.setVisibility(View.VISIBLE);
                iv.setImageResource(slideImgs[i]);

                //Set the slide menu content
                if (types[i] == 10) {
                    rl.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                    iv.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                    txt.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                    txt.setText(getString(R.string.common_edit));
                } else if (types[i] == 5) {
                    txt.setTextColor(getResources().getColor(R.color.white));
                    // The power label follows getPowerStat: 0 shows the power-off label on the off
                    // color, 1 the power-on label, and any other value the generic power label on
                    // the on color.
                    int power = devTypeClass.getPowerStat(dev);
                    if (power == 0) {
                        rl.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
                        txt.setText(getString(R.string.timer_poweroff));
                    } else if (power == 1) {
                        rl.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                        txt.setText(getString(R.string.timer_poweron));
                    } else {
                        rl.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                        txt.setText(getString(R.string.timer_power));
                    }
                } else if (types[i] == 0) {
                    rl.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                    iv.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
                    txt.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
                    txt.setText(getString(R.string.common_upgrade));
                } else if (types[i] == 14) {
                    rl.setBackgroundColor(getResources().getColor(R.color.list_slide_scan_invite));
                    iv.setColorFilter(getResources().getColor(R.color.white));
                    txt.setTextColor(getResources().getColor(R.color.white));
                    txt.setText(getString(R.string.scan_invite_slide_txt));
                } else if (types[i] == 3) {
                    rl.setBackgroundColor(getResources().getColor(R.color.one_key_protect));
                    iv.setColorFilter(getResources().getColor(R.color.white));
                    txt.setTextColor(getResources().getColor(R.color.white));
                    txt.setText(getString(R.string.magnet_left_slid_protect));
                } else if (types[i] == 4) {
                    rl.setBackgroundColor(getResources().getColor(R.color.one_key_unprotect));
                    iv.setColorFilter(getResources().getColor(R.color.white));
                    txt.setTextColor(getResources().getColor(R.color.white));
                    txt.setText(getString(R.string.magnet_left_slid_unprotect));
                } else if (types[i] == 11) { //报失标志

                    txt.setTextColor(getResources().getColor(R.color.white));
                    // A loss flag of 0 shows the unloss label on the on color; any other value
                    // shows the report-loss label on the off color.
                    int flg = devTypeClass.getLossFlag(dev);
                    if (flg == 0) {
                        rl.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                        txt.setText(getString(R.string.common_report_unloss));
                    } else {
                        rl.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
                        txt.setText(getString(R.string.common_report_loss));
                    }
                }

                // Every shown container gets a click action, whether or not one of the style
                // branches matched its type.
                setSlideCallback(rl, types[i], dev);
            }
        }

        public void setLayout(View view, boolean setTabView) {
            getActivitySize();
            ScreenUtil.initTextSizeTable(WujiaListActivity.this);
            itemHeight = getItemHeight();

            // Text heights are fixed fractions of the row: a 216 px row gives a title of 62.9 and
            // a description of 49.4 px, truncated to 62 and 49 before getTextSp converts them.
            float title_text_height = 0.29125F * itemHeight;
            float desp_text_height = itemHeight * 0.22874999F;

            float titlePixel = ScreenUtil.getTextSp((int) title_text_height);
            float despPixel = ScreenUtil.getTextSp((int) desp_text_height);
            float titleMarginTop = 0.19175F * itemHeight;
            float descMarginBottom = 0.20425001F * itemHeight;

            // A view without params gets new match-parent params; an existing params object keeps
            // its type and takes the new height.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) itemHeight);
            } else {
                layoutParams.height = (int) itemHeight;
                layoutParams.width = AbsListView.LayoutParams.WRAP_CONTENT;
            }
            view.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) bar.getLayoutParams();
            barParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            barParams.width = WujiaListActivity.this.width;
            bar.setLayoutParams(barParams);
            RelativeLayout.LayoutParams baseButtonParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            // The icon is square: a 216 px row gives (int)(216 * 0.65) = 140 px with 36 px margins
            // on both sides.
            baseButtonParams.height = (int) (itemHeight * IMG_RATE);
            baseButtonParams.width = baseButtonParams.height;
            baseButtonParams.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
            baseButtonParams.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
            baseButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(baseButtonParams);
            divider.setVisibility(View.VISIBLE);
            image.setShape(3);
            image.setStyle(2);
            image.setClickable(false);

            RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            textViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
            textViewParams.topMargin = (int) (titleMarginTop);
            title.setLayoutParams(textViewParams);
            title.setTextSize(titlePixel);

            RelativeLayout.LayoutParams tabUpgradeParams = (RelativeLayout.LayoutParams) upgradeTab.getLayoutParams();
            // The upgrade tab is only resized here while its width is still MATCH_PARENT; once
            // getChildView or childviewExtraTabInfo has set an explicit size, this block leaves it
            // alone.
            if (tabUpgradeParams.width == RelativeLayout.LayoutParams.MATCH_PARENT) {
                tabUpgradeParams.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE);
                tabUpgradeParams.width = (int) (tabUpgradeParams.height / TAB_IMG_HW_RATE);
                tabUpgradeParams.leftMargin = (int) (tabUpgradeParams.height * 0.2F);
                tabUpgradeParams.bottomMargin = (int) (title_text_height * 0.2F);
                upgradeTab.setLayoutParams(tabUpgradeParams);
            }

            RelativeLayout.LayoutParams upgradeClickParams = (RelativeLayout.LayoutParams) upgradeClicker.getLayoutParams();
            // The click area is twice the tab height and twice its width: a 216 px row gives
            // (int)(216 * 0.2 * 2) = 86 and (int)(86 / 0.68 * 2) = 252.
            upgradeClickParams.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE * 2);
            upgradeClickParams.width = (int) (upgradeClickParams.height / TAB_IMG_HW_RATE * 2);
            upgradeClickParams.leftMargin = (int) (upgradeClickParams.height * 0.2F);
            upgradeClickParams.bottomMargin = (int) (title_text_height * 0.2F);
            upgradeClicker.setLayoutParams(upgradeClickParams);

            if (setTabView) {
                RelativeLayout.LayoutParams txt_despLineParams = (RelativeLayout.LayoutParams) txt_desp_line2.getLayoutParams();
                txt_despLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                txt_despLineParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                txt_despLineParams.bottomMargin = (int) descMarginBottom;
                txt_desp_line2.setLayoutParams(txt_despLineParams);
                txt_desp_line2.setTextSize(despPixel);
            } else {
                RelativeLayout.LayoutParams txt_despLineParams = (RelativeLayout.LayoutParams) txt_desp_line3.getLayoutParams();
                txt_despLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                txt_despLineParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                txt_despLineParams.bottomMargin = (int) descMarginBottom;
                txt_desp_line3.setLayoutParams(txt_despLineParams);
                txt_desp_line3.setTextSize(despPixel);
            }

            // Non-Wujia rows get a full-height arrow button 0.4 row wide plus padding on both
            // sides, and no swipe width. A 216 px row gives a margin of (int)(0.167 * 216) = 36
            // and a width of 86 + 72 = 158.
            if (!Config.getInstance(WujiaListActivity.this).isWujia()) {
                int marginRight = (int) (BUTTON_RIGHT_MARGIN_RATE * itemHeight);

                RelativeLayout.LayoutParams btnlongClickIVParams = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
                btnlongClickIVParams.height = (int) (itemHeight);
                btnlongClickIVParams.width = (int) (itemHeight * BUTTON_RATE) + marginRight * 2;
                btn_long_click.setLayoutParams(btnlongClickIVParams);
                // 设置右边框的距离
                btn_long_click.setPadding(marginRight, 0, marginRight, 0);

                list_air_plug.setSlideWidth(getListPos(), 0);

            } else {
                // Wujia rows get a small square arrow and a full-height click area 0.575 row wide.
                // The three swipe containers are each 1.2 rows wide and hold a half-row icon.
                RelativeLayout.LayoutParams btnlongClickIVParams = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
                btnlongClickIVParams.height = (int) (itemHeight * BUTTON_ARROW_RATE);
                btnlongClickIVParams.width = btnlongClickIVParams.height;
                btnlongClickIVParams.rightMargin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
                btn_long_click.setLayoutParams(btnlongClickIVParams);

                RelativeLayout.LayoutParams btnlongClickBTNParams = (RelativeLayout.LayoutParams) btn_long_click_area.getLayoutParams();
                btnlongClickBTNParams.height = (int) (itemHeight);
                btnlongClickBTNParams.width = (int) (btnlongClickBTNParams.height * BUTTON_ARROW_AREA_RATE);
                btn_long_click_area.setLayoutParams(btnlongClickBTNParams);

                LinearLayout.LayoutParams rl1Params = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
                rl1Params.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer1.setLayoutParams(rl1Params);
                RelativeLayout.LayoutParams rightImgParams = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
                rightImgParams.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                rightImgParams.height = rightImgParams.width;
                rightImgParams.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                rightImgParams.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg1.setLayoutParams(rightImgParams);
                // px2sp converts 0.14 of the row height to sp for setTextSize; the same value is
                // computed for all three labels.
                int slideTextPx = ScreenUtil.px2sp(WujiaListActivity.this, itemHeight * SLIDE_TEXT_SIZE);
                rightText1.setTextSize(slideTextPx);

                LinearLayout.LayoutParams rl2Params = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
                rl2Params.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer2.setLayoutParams(rl2Params);
                RelativeLayout.LayoutParams rightImg2Params = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
                rightImg2Params.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                rightImg2Params.height = rightImg2Params.width;
                rightImg2Params.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                rightImg2Params.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg2.setLayoutParams(rightImg2Params);
                slideTextPx = ScreenUtil.px2sp(WujiaListActivity.this, itemHeight * SLIDE_TEXT_SIZE);
                rightText2.setTextSize(slideTextPx);

                LinearLayout.LayoutParams rl3Params = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
                rl3Params.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer3.setLayoutParams(rl3Params);
                RelativeLayout.LayoutParams rightImg3Params = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
                rightImg3Params.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                rightImg3Params.height = rightImg3Params.width;
                rightImg3Params.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                rightImg3Params.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg3.setLayoutParams(rightImg3Params);
                slideTextPx = ScreenUtil.px2sp(WujiaListActivity.this, itemHeight * SLIDE_TEXT_SIZE);
                rightText3.setTextSize(slideTextPx);

                DevInfo dev = getDev();
                if (dev != null) {
                    WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    if (devTypeClass != null) {
                        // An offline WuKong panel gets no swipe area at all.
                        if (devTypeClass instanceof WuKongRcPanelDev && !dev.is_online) {
                            list_air_plug.setSlideWidth(getListPos(), 0);
                        } else {
                            BitSet slideaActions = devTypeClass.getSlideActions(dev);
                            // The swipe width is one DEL_WIDTH_RATE-wide container per shown
                            // action. For example, 3 actions with itemHeight 144 px give 3 *
                            // (int)(144 * 1.2) = 3 * 172 = 516 px.
                            list_air_plug.setSlideWidth(getListPos(), Math.min(3, slideaActions.cardinality()) * (int) (itemHeight * DEL_WIDTH_RATE));
                        }
                    } else {
                        list_air_plug.setSlideWidth(getListPos(), 0);
                    }
                } else {
                    list_air_plug.setSlideWidth(getListPos(), 0);
                }
            }
        }

        /**
         * Flat list position of this row: 1 for the banner header when supported, plus each
         * earlier group's header and rows, plus this group's header and the child index. With a
         * banner, groups of 2 and 3 rows, group 1 child 0 gives 1 + 3 + 1 = 5.
         */
        private int getListPos() {
            int ret = 0;
            ret = Config.getInstance(WujiaListActivity.this).is_support_banner ? 1 : 0;
            for (int i = 0; i < groupIndex; i++) {
                ret += childData.get(i).size() + 1;
            }
            ret += childIndex + 1;
            return ret;
        }

        /**
         * Maps a slide action number to its click handler; numbers outside the listed cases leave
         * the container unclickable.
         */
        private void setSlideCallback(View btn, int type, final DevInfo dev) {
            switch (type) {
                case 0:
                    setUpgradeCallback(btn, dev);
                    break;
                case 3:
                    setOneKeyProtect(btn, dev, true);
                    break;
                case 4:
                    setOneKeyProtect(btn, dev, false);
                    break;
                case 5:
                    setPowerback(btn, dev);
                    break;
                case 10:
                    setEditCallback(btn, dev);
                    break;
                case 11:
                    setLossCallback(btn, dev);
                    break;
                case 12:
                    setRenameCallback(btn, dev);
                    break;
                case 13:
                    setModPwdCallback(btn, dev);
                    break;
                case 14:
                    setScanInviteCallback(btn, dev);
                    break;
                case 15:
                    setDelCallback(btn, dev);
                    break;
                default:
                    btn.setClickable(false);
                    break;
            }

        }

        /**
         * The setters below cancel the swipe before acting; the loss and power setters do so only
         * when the type class is found.
         */
        private void setUpgradeCallback(View btn, final DevInfo dev) {
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    list_air_plug.cancelSwipe();
                    devUpgrade(dev);
                }

            });
        }

        /**
         * Toggles the flag: a current loss flag of 0 is sent as true, any other value as false.
         */
        private void setLossCallback(View btn, final DevInfo dev) {
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    WuDev dev_type_class = ShareData
                            .getDevTypeCallback().getDevTypeClass(dev);
                    if (dev_type_class != null) {
                        list_air_plug.cancelSwipe();
                        int flg = dev_type_class.getLossFlag(dev);
                        dev_type_class.setLossFlag(dev, flg == 0);
                    }
                }

            });
        }

        private void setPowerback(View btn, final DevInfo dev) {
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    WuDev dev_type_class = ShareData
                            .getDevTypeCallback().getDevTypeClass(dev);
                    if (dev_type_class != null) {
                        list_air_plug.cancelSwipe();
                        setListInfoPower(dev);
                    }
                }
            });
        }

        private void setEditCallback(View btn, final DevInfo dev) {
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    list_air_plug.cancelSwipe();
                    onClickEditImg(dev);
                }
            });
        }

        private void setRenameCallback(View btn, final DevInfo dev) {
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    list_air_plug.cancelSwipe();
                    modName(dev);
                }
            });
        }

        private void setModPwdCallback(View btn, final DevInfo dev) {
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    list_air_plug.cancelSwipe();
                    changePwdActivity(dev);
                }
            });
        }

        /**
         * Opens the scan-invite page with the device handle under the key handle.
         */
        private void setScanInviteCallback(View btn, final DevInfo dev) {
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    list_air_plug.cancelSwipe();
                    Intent intent = new Intent(WujiaListActivity.this, ScanInviteFamilyActivity.class);
                    intent.putExtra("handle", dev.handle);
                    startActivity(intent);
                }
            });
        }

        private void setDelCallback(View btn, final DevInfo dev) {
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    list_air_plug.cancelSwipe();
                    delDev(dev);
                }
            });
        }

        private void setOneKeyProtect(View btn, final DevInfo dev, final boolean isProtectStatus) {
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    list_air_plug.cancelSwipe();
                    setListInfoProtect(dev, isProtectStatus);
                }
            });
        }

        /**
         * Returns the row user's master device. A user without one gets a DevInfo built from
         * stored fields, with the serial parsed from the username or 0 if it is not numeric. A sub
         * or ext type of 255 is replaced by the locally stored type unless that is 255 as well. A
         * null user yields null.
         */
        private DevInfo getDev() {
            UserInfo user = childData.get(groupIndex).get(childIndex);
            DevInfo dev = null;
            if (user != null)
                dev = user.getMasterDeviceInfo();

            if (user != null && dev == null) {
                dev = new DevInfo();
                dev.name = user.username;// sn
                dev.nickname = user.local_nickname;
                dev.password = user.password;
                dev.sub_type = user.local_devtype;
                dev.ext_type = user.local_devExtType;
                try {
                    dev.sn = Long.valueOf(user.username);
                } catch (NumberFormatException e) {
                    dev.sn = 0;
                }
                dev.is_login = user.is_login;
                dev.last_err = user.last_err;
            }
            if (dev != null) {
                if (dev.sub_type == 255 && user.local_devtype != 255)
                    dev.sub_type = user.local_devtype;

                if (dev.ext_type == 255 && user.local_devExtType != 255)
                    dev.ext_type = user.local_devExtType;
            }

            return dev;
        }

    }

    /**
     * Sends a batch defense setting for the device handle and toasts success only when the call
     * returns RS_OK.
     */
    protected void setListInfoProtect(DevInfo dev, boolean isProtectStatus) {
        if (CLib.ClRfSetDefenseBatch(dev.handle, isProtectStatus) == CLib.RS_OK) {
            AlertToast.showShortAlert(getApplicationContext(), getString(R.string.common_success));
        } else {
            AlertToast.showShortAlert(getApplicationContext(), getString(R.string.common_fail));
        }
    }


    /**
     * For a camera with slaves, the reboot targets the slave at idx_slave instead of the camera
     * handle; the dialog title shows the formatted serial.
     */
    private void showRebootDialog(DevInfo dev) {
        if (dev != null) {
            int uid = dev.handle;
            DevInfo dev_longin = dev;
            WuDev dev_type_class = ShareData
                    .getDevTypeCallback().getDevTypeClass(dev_longin);
            if (dev_type_class != null) {
                if (dev_type_class instanceof CameraDev
                        && dev_longin.objs != null && dev_longin.num_slave > 0) {
                    Slave s = (Slave) dev_longin.objs[dev_longin.idx_slave];
                    if (s != null) {
                        uid = s.handle;
                    }
                }
            }

            CustomSlidDialog dlg = CustomSlidDialog.msgDevRebootDialog(this, uid, MyUtils.formatSnShow(dev.sn));
            dlg.show();
        }
    }

    /**
     * Phone users delete through the library, get a toast on failure, and notify the service
     * either way. Local users whose device belongs to a linkage community go through the
     * confirmation dialog; all others are removed at once.
     */
    private void delDev(DevInfo dev_info) {
        if (isPhoneUser) {
            if (CLib.ClUserDelDev(dev_info.handle) != CLib.RS_OK) {
                AlertToast.showAlert(this, getString(R.string.phone_delete_device_fail));
            }
            sendDelHandler(dev_info);
        } else {
            if (ConfigUtils.is_support_linkage && dev_info != null) {
                if (LinkageManager.getInstance().findDevCommunity(dev_info.sn) != 0) {
                    showDelDevLinkDialog(dev_info);
                    return;
                }
            }
            DelLoacalDev(dev_info);
        }
    }

    /**
     * Acts only on online devices. A running RF slave upgrade toasts busy, a known upgrade info
     * starts the download with showUpgradeHandler as its callback handler, and a missing upgrade
     * info toasts that it is still preparing.
     */
    private void devUpgrade(DevInfo dev) {
        if (dev != null && dev.is_online) {
            if (dev.rfSlaveUpgrade != null && dev.rfSlaveUpgrade.isUpgrading()) {
                AlertToast.showAlert(getBaseContext(), getString(R.string.rf_gw_remind_upgrading));
            } else if (dev.upInfo != null) {
                dev.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
                dev.upInfo.download();
            } else {
                AlertToast.showAlert(getBaseContext(), getString(R.string.rf_gw_remind_upgrading_prepare));
            }
        }
    }

    /**
     * A device not yet marked as La-capable is marked and deleted without asking. Otherwise a
     * four-row-high dialog explains the linkage effect, with XX filled by the type's group text,
     * and confirmation marks and deletes it.
     */
    private void showDelDevLinkDialog(final DevInfo dev) {
        String tips = getString(R.string.linkage_del_dev_dialog_desp).replaceAll("XX",
                getString(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type)));
        if (!DevLocalInfoUtil.getInstance().getDevIsSupportLa(dev)) {
            DevLocalInfoUtil.getInstance().setDevIsSupportLa(dev);
            DelLoacalDev(dev);
            return;
        }

        tips += getString(R.string.linkage_del_dev_return);
        LayoutInflater inflater = LayoutInflater.from(this);
        View diaView = inflater.inflate(R.layout.pop_tips_msg_alert, null, false);
        TextView tips_text = (TextView) diaView.findViewById(R.id.tx_msg_alert_tips);

        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        dialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
        dialog.setContentView(diaView);
        dialog.setTitle(getString(R.string.v3_list_long_del_dev) + dev.sn);
        tips_text.setText(tips);
        dialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                DevLocalInfoUtil.getInstance().setDevIsSupportLa(dev);
                DelLoacalDev(dev);
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(getString(R.string.slave_reboot_cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears type-specific history when the type has a history class, then deletes the saved user
     * by name. The address flag is 0 for La-capable devices and 1 otherwise. It then saves,
     * rebuilds the list and notifies the service.
     */
    private void DelLoacalDev(DevInfo dev_info) {
        WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(
                dev_info);
        if (dev_type_class.getHistoryClass() != null) {
            DevCommHistoryQueryHelper queryHelper = new DevCommHistoryQueryHelper(this, dev_info.handle, isPhoneUser,
                    dev_type_class.getHistoryClass());

            queryHelper.deleteHistory();
        }

        // 本地
        int address = 0;
        if (!dev_info.isSupportLa()) {
            address = 1;
        }
        Log.Activity.d("flag:" + address);
        UserManager.sharedUserManager().deleteUserByName(dev_info.name, (byte) address);
        UserManager.sharedUserManager().saveAllUserInfo(this);
        showAllDevs();
        sendDelHandler(dev_info);
    }

    /**
     * Posts message 123 with the handle and serial to the service's delete handler, if the service
     * has set one.
     */
    private void sendDelHandler(DevInfo dev_info) {
        if (CLibService.DelDevHandler != null) {
            Message msg = CLibService.DelDevHandler.obtainMessage();
            msg.what = 123;
            Bundle b = new Bundle();
            b.putInt("handle", dev_info.handle);

            if (dev_info != null) {
                b.putLong("sn", dev_info.sn);
            }
            msg.setData(b);
            CLibService.DelDevHandler.sendMessage(msg);
        }
    }

    /**
     * Opens the label list for this device, passing its serial under the key sn.
     */
    private void editLabel(DevInfo devInfo) {
        Intent intent = new Intent(this, LabelListActivity.class);
        intent.putExtra("sn", devInfo.sn);
        startActivity(intent);
    }

    /**
     * Rename dialog. A sub-device whose obj_status is 1 only gets a toast. The entered name is
     * sent by a device-type-specific route.
     */
    protected void modName(final DevInfo dev) {

        if (dev != null) {
            if (dev.is_slave && dev.obj_status == 1) {
                AlertToast.showAlert(this, getString(R.string.sys_bind_undo));
            } else {
                int color = getResources().getColor(
                        R.color.dialog_text_gray);
                final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
                dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));

                if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
                    EditTextWatcher watcher;
                    // Sub-devices allow 15 characters; others use the library's maximum user name
                    // length. Without library limits no watcher is added.
                    if (dev.isSlave()) {
                        watcher = new EditTextWatcher(15);
                    } else {
                        watcher = new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len);
                    }
                    watcher.setEditText(dialog.getEditView(), getString(R.string.edt_nickname_long));
                    dialog.addEditTextWatcher(watcher);
                }

                dialog.setTitleTextColor(color);
                dialog.setButtonTextColor(color);
                dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
                dialog.setEditTextColor(color);
                dialog.initEditInputType();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle(getString(R.string.slave_input_name));
                dialog.setLineColor(color);
                dialog.setTitleSize(ScreenUtil.px2sp(this, getResources()
                        .getDimensionPixelSize(R.dimen.text_size_big)), 2);
                dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
                dialog.setPositiveButton(getString(R.string.common_ok),
                        new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // Empty input keeps the dialog open with a reminder. Otherwise the
                                // rename route depends on the type: 152/1 goes through
                                // ClRcChangeName, a sub_type 30 slave through the gateway, and
                                // 152/3 is stored locally with an immediate rebuild. Everything
                                // else goes through ClUserModifyNickname.
                                String alias = dialog.getTypeString();
                                if (alias != null && alias.length() > 0) {
                                    if (dev.sub_type == 152 && dev.ext_type == 1) {
                                        CLib.ClRcChangeName(dev.handle, alias);
                                    } else if (dev.sub_type == 30 && dev.is_slave) {
                                        RFDevGwInfo.RFGWDevModeName(MyUtils.getSlaveBySlaveHandle(dev.handle, isPhoneUser), alias);
                                    } else if (dev.sub_type == 152 && dev.ext_type == 3) {
                                        RFRmtCtrlInfo.storeRmtCtrlName(WujiaListActivity.this, dev, alias);
                                        showAllDevs();
                                    } else {
                                        int result = CLib.ClUserModifyNickname(dev.handle, alias);
                                        Log.Activity.d("ClUserModifyNickname,sn=" + dev.sn + ",ret=" + result);
                                    }
                                    dialog.dismiss();
                                } else
                                    AlertToast.showAlert(
                                            WujiaListActivity.this,
                                            getString(R.string.slave_input_name));
                            }
                        });

                dialog.setNegativeButton(getString(R.string.common_cancle),
                        new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                            }
                        });
                // Recorded so isShowAlertDialog sees this dialog while it is open.
                mCurrentDialog = dialog;
                mCurrentDialog.show();
            }
        }
    }

    /**
     * Ignores every event while a jump is pending. Handles below 33554432 resolve to a device for
     * phone users, or to a saved user and its master device for local users. For local users with
     * no match, only device-changed and LA-range events continue. The switch then refreshes the
     * list, tracks password attempts, reports upgrade completion and relays linkage events.
     */
    @Override
    public void CallbackHandler(int ret_id, final int obj_handle, int errno) {
        super.CallbackHandler(ret_id, obj_handle, errno);
        System.out.println("-----xxxddd wujia-obj_handle: " + Integer.toHexString(obj_handle) + ", event: " + ret_id);
        if (!isJumpingToControlBoard) {
            UserInfo user = null;
            DevInfo dev = null;
            if (obj_handle < 33554432) {
                if (isPhoneUser) {
                    dev = CLib.DevLookup(obj_handle);
                } else {
                    user = UserManager.sharedUserManager()
                            .findUserByHandle(obj_handle);
                    dev = user != null ? user.getMasterDeviceInfo() : null;
                    if (user == null || dev == null) {
                        if (ret_id != CLib.LDPE_DEVICE_CHANGED &&
                                (ret_id < CLib.LA_BEGIN || ret_id > CLib.LA_END)) {
                            System.out.println("被return" + Integer.toHexString(obj_handle) + ", event: " + ret_id);
                            return;
                        }
                    }
                }
            }
            switch (ret_id) {
                case CLib.UE_LOGOUT:
                case CLib.UE_LOGIN_OFFLINE:
                case CLib.UE_INFO_MODIFY:
                case CLib.LDPE_DEVICE_CHANGED:
                    showAllDevs();
                    break;
                case CLib.UE_LOGIN_ONLINE:
                    checkAppUpdata();
                    // Clears the pending password attempt once that device logs in; local users
                    // may then be taken to the control page.
                    if (is_try_login && dev != null && dev.sn == try_login_dev_sn) {// 手机端设置密码应答
                        is_try_login = false;
                        try_login_dev_sn = 0;
                    }
                    if (!isPhoneUser) {
                        autoToControlBoard(user);
                    }
                    break;
                case CLib.UE_MODIFY_PASSWD_FAIL:
                    // Toasts only for the pending device that is still not logged in; the pending
                    // attempt is cleared either way.
                    if (dev != null && dev.sn == try_login_dev_sn && dev.is_login == false) {
                        AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
                    }
                    try_login_dev_sn = 0;
                    is_try_login = false;
                    break;
                case CLib.UE_MODIFY_NICKNAME_FAIL:
                    CLib.showModifyNameDetailError(errno);
                    break;
                case CLib.UE_LOGIN_ERROR:
                    showAllDevs();
                    // A bad-password error for the pending device toasts only for local users; any
                    // login error for that device clears the pending state.
                    if (dev != null && is_try_login && dev.sn == try_login_dev_sn) {
                        if (!dev.is_login && dev.last_err == CLib.ULGE_BAD_PASSWORD) {// 用户名密码错误
                            if (!isPhoneUser) {
                                AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
                            }
                        }
                        is_try_login = false;
                        try_login_dev_sn = 0;
                    }
                    break;
                case CLib.UE_DEV_UPGRADE_PROGRESS:
                    // With errno 100 or more and status UPGRADE_COMPLETE, the device's upgrade
                    // info is reset after a success toast; the list is rebuilt in all cases.
                    if (dev != null && dev.upInfo != null && errno >= 100 &&
                            dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_COMPLETE) {
                        AlertToast.showAlert(this, getString(R.string.v3_upgrate_ok));
                        dev.upInfo.resetStatus();
                    }
                    showAllDevs();
                    break;
                // Opens SmartSocketEditInfoActivity for the event handle, marked as coming from
                // the control bar, and shows a centered mismatch toast.
                case CLib.SAE_AIR_CTRL_NOT_MATCH: {
                    Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
                    intent.putExtra("dev_handle", obj_handle);
                    intent.putExtra("isFromControlerBar", true);
                    startActivity(intent);
                    AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
                    break;
                }
                case CLib.LA_USER_CHANGED:
                case CLib.LA_HOME_CHANGED:
                case CLib.LA_HOME_ADDDEV_CHANGED:
                case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR: {
                    showAllDevs();
                    // Pages listening for the family-update action receive the event id and errno
                    // with the broadcast.
                    Intent intent = new Intent("broadcast_intent_action_update_family");
                    intent.putExtra("EventId", ret_id);
                    intent.putExtra("ErrNo", errno);
                    sendBroadcast(intent);
                    break;
                }
                case CLib.LA_HOME_REMOVEDEV_FAILED:
                    showAllDevs();
                    AlertToast.showAlert(this, getString(R.string.linkage_dev_del_fail));
                    break;
                case CLib.LA_HOME_SHARE_REGISTER_SUCCESSED:
                    // errno is passed on as the new current community here.
                    LinkageManager.getInstance().setCurrentCommunity(errno);
                    if (LinkageCommunityUtils.getCurrentCommunity() != null) {
                        AlertToast.showAlert(this, getString(R.string.linage_qradd_success)
                                .replaceAll("XX", LinkageCommunityUtils.getCurrentCommunity().name));
                    }
                    showAllDevs();
                    sendBroadcast(new Intent("broadcast_intent_action_update_family"));
                    break;
                case CLib.LA_HOME_SHARE_REGISTER_ALREADY:
                    AlertToast.showAlert(this, getString(R.string.linage_qradd_already));
                    break;
                case CLib.LA_HOME_SHARE_REGISTOR_FAILED:
                    AlertToast.showAlert(this, getString(R.string.linage_qradd_fail));
                    break;
                case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:
                    AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
                    break;
                case CLib.LA_USER_SHARE_ADD_HOME_FILED:
                    AlertToast.showAlert(this, getString(R.string.linage_share_fail));
                    break;
                case CLib.LA_USER_SHARE_ADD_HOME_SUCCESSED:
                    AlertToast.showAlert(this, getString(R.string.linage_share_success));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Same toggle as the swipe loss action: flag 0 is sent as true, anything else as false.
     */
    private void setListReportLoss(DevInfo dev) {
        WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (dev_type_class != null) {
            int flg = dev_type_class.getLossFlag(dev);
            dev_type_class.setLossFlag(dev, flg == 0);
        }
    }

    /**
     * Sends power with pflag != 0, so state 0 sends false and states 1 or 2 send true. For
     * feedback, state 2 plays the air-plug pool effect with true. Plugs, Lede lights and RF lights
     * use the eplug pool, and other types use the air-plug pool.
     */
    private void setListInfoPower(DevInfo dev_info) {
        WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev_info);
        if (dev_type_class != null) {
            int pflag = dev_type_class.getPowerStat(dev_info);
            dev_type_class.setPower(dev_info, pflag != 0);

            if (pflag == 2) {
                dev_type_class.setPowerEffect(soundUtls, true);
            } else {
                if (dev_type_class instanceof WunengDev ||//智能插座
                        dev_type_class instanceof LedeLightDev ||//乐得门灯
                        dev_type_class instanceof RFLightDev) {//无线照明灯
                    dev_type_class.setPowerEffect(eplugSoundUtls, pflag != 0);
                } else {
                    dev_type_class.setPowerEffect(soundUtls, pflag != 0);
                }
            }
        }
    }

    /**
     * Sets up two sound pools, air-plug and eplug, with the stored sound and vibration settings;
     * onStart reapplies those settings.
     */
    private void initSound() {
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                ConfigUtils.getViabrateEnable());
        eplugSoundUtls = new SoundUtls();
        eplugSoundUtls.initEplugSoundPool(this);
        eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                ConfigUtils.getViabrateEnable());
    }

    /**
     * Cached newest-version record; once it is non-null, checkAppUpdata does nothing more.
     */
    private SoftNewestVersionInfo NewestVersionInfo;
    private CustomDialog mUpgrade;
    private String newVer;
    private UpdateService.DownloadBinder binder;
    /**
     * binder is assigned when UpdateService connects, and the version in newVer is passed to it
     * then.
     */
    private ServiceConnection UpdateConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (UpdateService.DownloadBinder) service;
            binder.setVersion(newVer);
        }
    };

    /**
     * Looks up the newest version at most once per activity and only in Wujia builds. A null
     * result is replaced by an empty record, so later logins skip the lookup.
     */
    private void checkAppUpdata() {
        if (ConfigUtils.isWujia() && NewestVersionInfo == null) {
            NewestVersionInfo = CLib.ClUpdateGetNewestVersion();
            if (NewestVersionInfo != null
                    && "public".equals("ijhome")
                    && ConfigUtils.getLocalVersion() < NewestVersionInfo.android_newest_version
                    && (ihomePref.getString("no_remind", "").length() == 0 || !ihomePref
                    .getString("no_remind", "").equals(
                            "" + ConfigUtils.getLocalVersion()))) {
                // A new bind and start happen only when there is no binder yet or the previous
                // download was cancelled.
                if (binder == null
                        || (binder != null && binder.isCancelled())) {
                    newVer = "" + NewestVersionInfo.android_newest_version;
                    final Intent it = new Intent(this, UpdateService.class);
                    bindService(it, UpdateConn, Context.BIND_AUTO_CREATE);
                    startService(it);
                    showUpdate(
                            getString(R.string.lowerversion).replace("%s",
                                    "" + NewestVersionInfo.android_newest_version)
                                    + "\n" + getString(R.string.lowerversion_desp) + "\n"
                                    + NewestVersionInfo.desc_android_ch, 0, NewestVersionInfo);
                }
            } else if (NewestVersionInfo == null) {
                NewestVersionInfo = new SoftNewestVersionInfo();
            }
        }

    }

    /**
     * Shown only when no alert dialog is open. Either button stores the offered version under
     * no_remind when the checkbox is ticked; update-now also calls binder.start().
     */
    private void showUpdate(String desp, final int count, final SoftNewestVersionInfo info) {
        if (info != null && !isShowAlertDialog()) {
            View layout = getLayout(R.layout.update_dialog);
            TextView tx = (TextView) layout.findViewById(R.id.update_dialog_title);
            final CheckBox remind = (CheckBox) layout.findViewById(R.id.update_dialog_checkBox);
            tx.setTextSize(18);
            tx.setText(desp);
            remind.setVisibility(View.VISIBLE);

            mUpgrade = new CustomDialog(this)
                    .setTitle(getString(R.string.update))
                    .setCancelable(false)
                    .setView(layout)
                    .setPositiveButton(getString(R.string.update_now),
                            new CustomDialogInterface.OnClickListener() {

                                @Override
                                public void onClick(CustomDialogInterface dialog, int which,
                                                    CharSequence text) {
                                    if (remind.isChecked()) {
                                        ihomePref.edit()
                                                .putString("no_remind",
                                                        "" + info.android_newest_version)
                                                .commit();
                                    }
                                    binder.start();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(getString(R.string.remind_later),
                            new CustomDialogInterface.OnClickListener() {

                                @Override
                                public void onClick(CustomDialogInterface dialog, int which,
                                                    CharSequence text) {
                                    if (remind.isChecked()) {
                                        ihomePref.edit()
                                                .putString("no_remind",
                                                        "" + info.android_newest_version)
                                                .commit();
                                    }
                                    dialog.dismiss();
                                }
                            });
            mUpgrade.show();
        }
    }

    /**
     * Builds the device menu dialog. The title is the nickname or type description for sub_type
     * 152, and the formatted serial otherwise. Labels and icons come from two parallel builders;
     * taps are dispatched by comparing the tapped label string.
     */
    private void onLongClickAPlug(final DevInfo dev) {
        CustomSlidDialog dialog = new CustomSlidDialog(this);
        if (dev.sub_type == 152) {// 通用遥控器处理
            // An empty nickname falls back to the type's scan description; with no type class the
            // title is left unset.
            if (!"".equals(dev.nickname)) {
                dialog.setTitle(dev.nickname + "");
            } else {
                WuDev dev_type_class = ShareData
                        .getDevTypeCallback().getDevTypeClass(dev);
                if (dev_type_class != null) {
                    dialog.setTitle(getString(dev_type_class
                            .getScanDevDescRid()));
                }
            }
        } else {
            dialog.setTitle(MyUtils.formatSnShow(dev.sn));
        }

        int color = getResources().getColor(R.color.dialog_text_grayer);
        dialog.setTitleTextColor(color);
        dialog.setLineColor(color);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setImageFilterColor(color);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setItemTextColor(color);
        dialog.setCancelable(true);

        // If either builder returns null or their lengths differ, no dialog is shown; both
        // builders are called again for setIconItems, so they must give the same result for the
        // same device.
        if (getAplugItrem(dev) == null || getAplugItemIcon(dev) == null
                || getAplugItrem(dev).length != getAplugItemIcon(dev).length)
            return;

        dialog.setIconItems(getAplugItrem(dev), getAplugItemIcon(dev),
                new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {

                    @Override
                    public void onItemClick(CustomSlidDialog dialog,
                                            String str, int which) {
                        // Each comparison must use the same string resource the label builder
                        // added, or the tap does nothing.
                        if (str.equals(getString(R.string.v3_list_long_rename2))) {// 修改设备名称
                            modName(dev);
                        } else if (str.equals(getString(R.string.v3_list_long_changpwd))) {
                            changePwdActivity(dev);
                        } else if (str.equals(getString(R.string.v3_list_long_changmatch))) {// 智能插座修改整定参数
                            Intent intent = new Intent(WujiaListActivity.this, SmartSocketEditInfoActivity.class);
                            intent.putExtra("dev_handle", dev.handle);
                            startActivity(intent);

                        } else if (str.equals(getString(R.string.v3_list_long_del_dev))) {// 删除该设备
                            delDev(dev);
                        } else if (str
                                .equals(getString(ShareData.getDevTypeCallback().getUpgradeTip(dev.sub_type, dev.ext_type)))) {
                            Log.Activity.d("点击事件  开始升级");
                            devUpgrade(dev);
                        } else if (str.equals(getString(R.string.dev_reroot))) {
                            showRebootDialog(dev);
                        } else if (str.equals(getString(R.string.watch_video))) {// 查看录像
                            Intent intent = new Intent(WujiaListActivity.this, VideoTFActivity.class);
                            intent.putExtra("handle", dev.handle);
                            startActivity(intent);
                        } else if (str.equals(getString(R.string.sys_dev_action_bind))) {// 绑定设备
                            AlertToast.showAlert(getBaseContext(), getString(R.string.rf_bind_remind));
                            CLib.ClRFGWJionAction(dev.main_handle, dev.sn);
                        } else if (str.equals(getString(R.string.sys_dev_action_unbind))) {
                            clickUnbind(dev);
                        } else if (str.equals(getString(R.string.airplug_rc_match_stb))) {
                            // The match page gets type 2 with the set-top box id, or type 1 with
                            // the TV id, along with the device handle.
                            UIHelper.showRcMatchPage(WujiaListActivity.this, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
                        } else if (str.equals(getString(R.string.airplug_rc_match_tv))) {
                            UIHelper.showRcMatchPage(WujiaListActivity.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
                        } else if (str.equals(getString(R.string.list_info_quick_power)) || str.equals(getString(R.string.list_info_quick_power_on)) || str.equals(getString(R.string.list_info_quick_power_off))) {
                            setListInfoPower(dev);
                        } else if (str.equals(WujiaListActivity.this.getString(R.string.magnet_left_slid_protect))) {
                            setListInfoProtect(dev, true);
                        } else if (str.equals(WujiaListActivity.this.getString(R.string.magnet_left_slid_unprotect))) {
                            setListInfoProtect(dev, false);
                        } else if (str.equals(WujiaListActivity.this.getString(R.string.common_report_loss)) ||
                                str.equals(WujiaListActivity.this.getString(R.string.common_report_unloss))) {
                            setListReportLoss(dev);
                        }
                        // Every tap closes the dialog, including one that matched no label.
                        dialog.dismiss();
                    }

                });
        dialog.show();
    }

    /**
     * Lists menu labels in order: quick actions from slide bits 5, 4 and 3 (highest first) for
     * online devices, then items by device kind. It returns null when nothing applies.
     * getAplugItemIcon must add entries in the same order and under the same conditions.
     */
    private String[] getAplugItrem(DevInfo dev) {
        String[] aplugItrem = null;
        List<String> array = new ArrayList<String>();
        WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (dev_type_class != null && dev != null && dev.is_online) {
            BitSet showT = dev_type_class.getSlideActions(dev);
            int[] arrays = new int[showT.cardinality()];
            int pos = 0;
            // Uses the same descending bit scan as setSlideImges, but only 3, 4 and 5 become menu
            // entries: bits {3, 5, 10} give the power label, then protect.
            for (int i = 16; i >= 0; i--) {
                if (showT.get(i)) {
                    arrays[pos] = i;
                    pos++;
                }
            }

            for (int i = 0, len = arrays.length; i < len; i++) {
                switch (arrays[i]) {
                    case 3:
                        array.add(getString(R.string.magnet_left_slid_protect));
                        break;
                    case 4:
                        array.add(getString(R.string.magnet_left_slid_unprotect));
                        break;
                    case 5:
                        //添加智能开关按键
                        int power = dev_type_class.getPowerStat(dev);
                        if (power == 0) {
                            array.add(getString(R.string.list_info_quick_power_off));
                        } else if (power == 1) {
                            array.add(getString(R.string.list_info_quick_power_on));
                        } else {
                            array.add(getString(R.string.list_info_quick_power));
                        }
                        break;
                }
            }
        }

        // sub_type 30 slaves offer loss reporting (obj_status 2), rename and unbind (2 or 3),
        // rename alone (1) or bind (any other). The non-slave form gets rename, an optional
        // password item and upgrade when online, and delete always.
        if (dev.sub_type == 30) {// SN loar 子设备
            if (dev.is_slave) {
                if (dev.is_online) {
                    if (dev.obj_status == 2) {
                        if (dev_type_class != null && dev_type_class.isSupportReportLoss()) {
                            int flg = dev_type_class.getLossFlag(dev);
                            if (flg == 0) {
                                array.add(getString(R.string.common_report_unloss));
                            } else {
                                array.add(getString(R.string.common_report_loss));
                            }
                        }
                    }
                    if (dev.obj_status == 2 || dev.obj_status == 3) {
                        array.add(getString(R.string.v3_list_long_rename2));
                        array.add(getString(R.string.sys_dev_action_unbind));
                    } else if (dev.obj_status == 1) {
                        array.add(getString(R.string.v3_list_long_rename2));
                    } else {
                        array.add(getString(R.string.sys_dev_action_bind));
                    }
                }
            } else {// SLAVEH
                if (dev.is_online) {
                    array.add(getString(R.string.v3_list_long_rename2));
                    if (dev.isSupportChangePwd())
                        array.add(getString(R.string.v3_list_long_changpwd));
                    if (dev.upInfo != null
                            && dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE) {
                        array.add(getString(R.string.v3_dev_upgrate_desc));
                    }
                }
                array.add(getString(R.string.v3_list_long_del_dev));
            }
        } else if (dev.sub_type == 152 && dev.ext_type == 3) {// 遥控器
            array.add(getString(R.string.v3_list_long_rename2));
        } else if (dev.is_login == true && dev.is_online
                ) {// 登录并且在线
            // 摄像头添加录像查看功能
            if (dev_type_class != null
                    && dev_type_class instanceof CameraDev) {
                array.add(getString(R.string.v3_list_long_rename2));
                array.add(getString(R.string.v3_list_long_changpwd));
                if (dev.upInfo != null
                        && dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE) {
                    array.add(getString(R.string.v3_dev_upgrate_desc));
                }
                // The video item appears only when the first online slave has video recording.
                Slave s = dev.getFirstOnlineSlave();
                if (s != null && s.has_video_record)
                    array.add(getString(R.string.watch_video));
                array.add(getString(R.string.dev_reroot));
                array.add(getString(R.string.v3_list_long_del_dev));
            } else if (dev_type_class != null && dev_type_class instanceof WuKongRcPanelDev) {//悟空遥控器。。。
                array.add(getString(R.string.v3_list_long_rename2));
                array.add(getString(R.string.airplug_rc_match_stb));
                array.add(getString(R.string.airplug_rc_match_tv));
            } else {
                array.add(getString(R.string.v3_list_long_rename2));
                if (dev.isSupportChangePwd())
                    array.add(getString(R.string.v3_list_long_changpwd));
                if (dev.upInfo != null
                        && dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE) {
                    array.add(getString(R.string.v3_dev_upgrate_desc));
                }
                array.add(getString(R.string.v3_list_long_del_dev));
            }
        }
        else if (dev_type_class == null || dev_type_class instanceof CameraDev) {
            // 初始化的设备
        } else {// 未登录或者离线
            // Offline or logged-out devices of a known non-camera type can only be deleted; a null
            // type or a camera that is not logged in gets no items.
            array.add(getString(R.string.v3_list_long_del_dev));
        }
        // Copies to an array only when non-empty, so callers get null rather than an empty array.
        if (array.size() != 0) {
            aplugItrem = new String[array.size()];
            for (int i = 0; i < array.size(); i++) {
                aplugItrem[i] = array.get(i);
            }
        }
        return aplugItrem;
    }

    /**
     * Mirror of getAplugItrem that returns drawable ids under the same branch conditions. The menu
     * is shown only when this list has the same length as the label list.
     */
    private int[] getAplugItemIcon(DevInfo dev) {
        int[] itemIcon = null;
        List<Integer> array = new ArrayList<Integer>();
        WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (dev_type_class != null && dev != null && dev.is_online) {
            if (dev_type_class != null) {
                BitSet showT = dev_type_class.getSlideActions(dev);
                int[] arrays = new int[showT.cardinality()];
                int pos = 0;
                for (int i = 16; i >= 0; i--) {
                    if (showT.get(i)) {
                        arrays[pos] = i;
                        pos++;
                    }
                }

                for (int i = 0, len = arrays.length; i < len; i++) {
                    switch (arrays[i]) {
                        case 3:
                            array.add(R.drawable.info_proctect);
                            break;
                        case 4:
                            array.add(R.drawable.info_unproctect);
                            break;
                        case 5:
                            array.add(R.drawable.info_power);
                            break;
                    }
                }
            }
        }

        if (dev.sub_type == 30) {// SN loar 子设备
            if (dev.is_slave) {
                if (dev.is_online) {
                    if (dev.obj_status == 2) {
                        if (dev_type_class != null && dev_type_class.isSupportReportLoss()) {
                            array.add(R.drawable.air_plug_phone_report_loss);
                        }
                    }
                    if (dev.obj_status == 2 || dev.obj_status == 3) {
                        array.add(R.drawable.air_plug_phone_set_name);
                        array.add(R.drawable.air_plug_phone_unbind);
                    } else if (dev.obj_status == 1) {
                        array.add(R.drawable.air_plug_phone_set_name);
                    } else {
                        array.add(R.drawable.air_plug_phone_bind);
                    }
                }
            } else {// SLAVEH
                if (dev.is_online) {
                    array.add(R.drawable.air_plug_phone_set_name);
                    if (dev.isSupportChangePwd())
                        array.add(R.drawable.air_plug_phone_set_pwd);
                    if (dev.upInfo != null
                            && dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE)
                        array.add(R.drawable.v3_dev_upgrate);
                }
                array.add(R.drawable.air_plug_list_del_dev);
            }
        } else if (dev.sub_type == 152 && dev.ext_type == 3) {// 遥控器
            array.add(R.drawable.air_plug_phone_set_name);
        } else if (dev.is_login == true && dev.is_online
                ) {// 登录并且在线
            // 摄像头添加录像查看功能
            if (dev_type_class != null
                    && dev_type_class instanceof CameraDev) {
                array.add(R.drawable.air_plug_phone_set_name);
                array.add(R.drawable.air_plug_phone_set_pwd);
                if (dev.upInfo != null
                        && dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE)
                    array.add(R.drawable.v3_dev_upgrate);
                Slave s = dev.getFirstOnlineSlave();
                if (s != null && s.has_video_record)
                    array.add(R.drawable.watch_video);
                array.add(R.drawable.menu_reboot);
                array.add(R.drawable.air_plug_list_del_dev);
            } else if (dev_type_class != null && dev_type_class instanceof WuKongRcPanelDev) {
                array.add(R.drawable.air_plug_phone_set_name);
                array.add(R.drawable.air_menu_stb);
                array.add(R.drawable.air_menu_tv);
            } else {
                array.add(R.drawable.air_plug_phone_set_name);
                if (dev.isSupportChangePwd())
                    array.add(R.drawable.air_plug_phone_set_pwd);
                if (dev.upInfo != null
                        && dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE)
                    array.add(R.drawable.v3_dev_upgrate);
                array.add(R.drawable.air_plug_list_del_dev);
            }
        }
        else if (dev_type_class == null || dev_type_class instanceof CameraDev) {
            // 初始化的设备
        } else {// 未登录或者离线
            array.add(R.drawable.air_plug_list_del_dev);
        }
        if (array.size() != 0) {
            itemIcon = new int[array.size()];
            for (int i = 0; i < array.size(); i++) {
                itemIcon[i] = array.get(i);
            }
        }
        return itemIcon;
    }

    /**
     * Prompts for a device password, limited to the library's maximum length when it is known. OK
     * with non-empty input records the device as the pending login attempt. Phone users then
     * change the login through the library, which shows its error. Local users re-add the user
     * with the new password and save, and CallbackHandler reports the outcome.
     */
    protected void changePwd(final DevInfo dev) {
        int color;
        color = getResources().getColor(R.color.dialog_text_gray);

        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            dialog.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
        }
        dialog.setTitleTextColor(color);
        dialog.setButtonTextColor(color);

        dialog.setEditTextColor(color);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        dialog.setEditHintText(getString(R.string.v3_list_input_pwd));
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.v3_list_input_pwd_titile));
        dialog.setLineColor(color);
        dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String pwd = dialog.getTypeString();
                int result;
                if (pwd != null && pwd.length() > 0) {
                    try_login_dev_sn = dev.sn;
                    is_try_login = true;
                    if (isPhoneUser) {
                        result = CLib.ClUserModifyLogin(dev.handle, pwd, 1);
                        if (result != CLib.RS_OK) {
                            CLib.showRSErro(getBaseContext(), result);
                        }
                    } else {
                        UserManager.sharedUserManager().addUser(MyUtils.FormatSn(dev.sn),
                                pwd, dev.sub_type);
                        UserManager.sharedUserManager().saveAllUserInfo(WujiaListActivity.this);
                    }
                    dialog.dismiss();
                } else
                    AlertToast.showAlert(WujiaListActivity.this, getString(R.string.sys_settings_pwd_desp));
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        mCurrentDialog = dialog;
        mCurrentDialog.show();
    }

    /**
     * Only online devices reach the password page, which gets the handle and dev_pwd true; offline
     * ones get a toast.
     */
    protected void changePwdActivity(DevInfo dev) {
        if (dev != null && dev.is_online) {
            Intent intent = new Intent(WujiaListActivity.this, PhoneChangePwdActivity.class);
            Bundle b = new Bundle();
            b.putInt("handle", dev.handle);
            b.putBoolean("dev_pwd", true);
            intent.putExtras(b);
            startActivity(intent);
        } else
            AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
    }

    /**
     * Message 1 shows the upgrade alert when this activity is current and showing is allowed, and
     * otherwise defers it to onResume. Message -1 toasts a firmware update failure and rebuilds
     * the list.
     */
    public class ShowUpgradeHandler extends Handler {

        public ShowUpgradeHandler(Looper looper) {
            super(looper);
        }

        public ShowUpgradeHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {// 有可升级设备
                if (ActivityManagement.getInstance().currentActivity() == WujiaListActivity.this && isCanshowUpgrade) {
                    showUpgradeAlertDialog();
                } else
                    onResumeIsShowUp = true;
            } else if (msg.what == -1) {
                AlertToast.showAlert(WujiaListActivity.this, getString(R.string.htchp_firmware_update_fail));
                showAllDevs();
            }

        }
    }


    /**
     * Counts online devices with a ready upgrade among sql_users, remembering the last one found.
     * Nothing is shown while the swipe guide or another alert is open, or when the count is 0.
     * Start upgrades every counted device, wait opens the upgrade guide, and no-show also turns
     * upgrade alerts off.
     */
    @SuppressLint("InflateParams")
    private void showUpgradeAlertDialog() {
        if (isSlideGuideShown() || isShowAlertDialog())
            return;

        UserInfo user = null;
        DevInfo dev = null;
        int n = 0;
        for (int i = 0; i < sql_users.size(); i++) {
            UserInfo info = sql_users.get(i);
            DevInfo tmp = info.getMasterDeviceInfo();
            if (tmp != null && tmp.upInfo != null && tmp.is_online && tmp.isUpgradeRead()) {
                user = info;
                dev = tmp;
                n++;
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View diaView = inflater.inflate(R.layout.pop_tips_upgrade_alert, null, false);

        upgradeDialog = CustomSlidDialog.msgDefualtDialog(this);
        // Five rows of 56 dp high; at density 3 that is 5 * 168 = 840 px.
        upgradeDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 5);
        upgradeDialog.setTitle(getString(R.string.smart_config_mode_change));

        upgradeDialog.setContentView(diaView);
        TextView txDesp = (TextView) diaView.findViewById(R.id.tx_upgrade_alert_tips);
        // %@ in the text is replaced by the count when several devices qualify, or by the single
        // device's title.
        if (n > 1) {
            txDesp.setText(getString(R.string.upgrade_alert_tips_n).replace("%@", String.valueOf(n)));
        } else if (n == 1) {
            SpannableStringBuilder devTitle = null;
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wuDev != null) {
                devTitle = wuDev.getDevListItemTitle(getBaseContext(), dev, user);
            }
            txDesp.setText(getString(R.string.upgrade_alert_tips_1).replace("%@", devTitle));
        } else {
            return;
        }

        diaView.findViewById(R.id.btn_upgrade_alert_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                upgradeDialog.dismiss();
                UserInfo info;
                for (int i = 0; i < sql_users.size(); i++) {
                    info = sql_users.get(i);
                    DevInfo tmp = info.getMasterDeviceInfo();
                    if (tmp != null && tmp.upInfo != null && tmp.is_online && tmp.isUpgradeRead()) {
                        devUpgrade(tmp);
                    }
                }

            }
        });
        diaView.findViewById(R.id.btn_upgrade_alert_wait).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                upgradeDialog.dismiss();
                UIHelper.showUpgradeGuideDialog(WujiaListActivity.this);
            }
        });
        diaView.findViewById(R.id.btn_upgrade_alert_noshow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                upgradeDialog.dismiss();
                ConfigUtils.setUpdateAlert(false);
                UIHelper.showUpgradeGuideDialog(WujiaListActivity.this);
            }
        });
        upgradeDialog.show();
    }

    /**
     * Fills XX with the type's group title and YY with the device's shown name, quoted with
     * quoteReplacement so a $ or \ in the name is copied literally. Returns null when the type is
     * unknown.
     */
    private String getNewS3GwDevRemind(DevInfo dev) {
        WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (dev_type_class == null) {
            return null;
        }
        return getString(R.string.rf_gw_s3_new_dev).replaceFirst("XX", getString(dev_type_class.getGroupTitleRid()))
                .replaceFirst("YY", Matcher.quoteReplacement(dev.getShowName()));
    }

    /**
     * One unbound object that is a Slave with a known type name gives the single-slave text,
     * naming the type, the object and the gateway. Two or more objects give the count text, and
     * anything else returns null. The pattern [@] matches a literal @.
     */
    private String getRFGwShowRemind(DevInfo dev) {
        List objs = dev.getUnbindObjs();
        if (objs.size() == 1) {
            Obj obj = (Obj) objs.get(0);
            if (obj instanceof Slave) {
                String typeName = RFSlaveDev.getRFDevTypeName(getBaseContext(), (Slave) obj);
                if (!TextUtils.isEmpty(typeName)) {
                    return getString(R.string.rf_gw_find_new_single_slave).replaceFirst("XX", Matcher.quoteReplacement(typeName))
                            .replaceFirst("YY", Matcher.quoteReplacement(obj.getObjName())).replaceFirst("[@]", Matcher.quoteReplacement(dev.getShowName()));
                }
            }
        } else if (objs.size() > 1) {
            return getString(R.string.rf_gw_find_new_slave).replaceFirst("XX", String.valueOf(objs.size()))
                    .replaceFirst("[@]", Matcher.quoteReplacement(dev.getShowName()));
        }
        return null;
    }

    /**
     * Gateway reminder dialog that reuses the upgrade alert layout. It stays hidden while an alert
     * is open, once a reminder was answered in this process, during the swipe guide (non-S3 only),
     * or when no text applies. Start adds the new S3 device or binds all slaves. Every button sets
     * isGWReminded, and no-show also saves the preference.
     */
    @SuppressLint("InflateParams")
    private void showRFGWNewDevRemind(final DevInfo dev, final boolean isNewS3GwDev) {
        if (isShowAlertDialog() || isGWReminded || (!isNewS3GwDev && isSlideGuideShown())
                || (upgradeDialog != null && upgradeDialog.isShowing())) {
            return;
        }
        View diaView = getLayoutInflater().inflate(R.layout.pop_tips_upgrade_alert, null, false);
        final CustomSlidDialog remind = CustomSlidDialog.msgDefualtDialog(this);
        remind.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 5);
        remind.setTitle(null);
        remind.setContentView(diaView);
        TextView btnStart = (TextView) diaView.findViewById(R.id.btn_upgrade_alert_start);
        TextView btnWait = (TextView) diaView.findViewById(R.id.btn_upgrade_alert_wait);
        TextView btnNoShow = (TextView) diaView.findViewById(R.id.btn_upgrade_alert_noshow);
        TextView txDesp = (TextView) diaView.findViewById(R.id.tx_upgrade_alert_tips);
        String tips = getRFGwShowRemind(dev);
        if (isNewS3GwDev) {
            tips = getNewS3GwDevRemind(dev);
        }
        if (tips == null) {
            return;
        }
        txDesp.setText(tips);
        if (isNewS3GwDev) {
            btnStart.setText(getString(R.string.rf_gw_s3_dev_add));
        } else {
            btnStart.setText(getString(R.string.rf_gw_bind));
        }
        btnStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remind.dismiss();
                if (dev != null) {
                    if (isNewS3GwDev) {
                        addScanDev(dev);
                    } else {
                        dev.bindAllSlave();
                    }
                    isGWReminded = true;
                }
            }
        });
        btnWait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remind.dismiss();
                isGWReminded = true;
            }
        });
        btnNoShow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remind.dismiss();
                ConfigUtils.setGwNewDevAlert(true);
                isGWReminded = true;
            }
        });
        mCurrentDialog = remind;
        mCurrentDialog.show();
    }

    /**
     * Finds the list and alert image and makes the list fill its parent. A global layout listener
     * feeds the content size to SystemInfo on every layout pass; until that height is positive,
     * initEmptyView returns a blank view. The first list build is posted to the content view's
     * queue, and the banner refresh follows after REFRESH_BANNER_DELAY.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        list_air_plug = (SwipeListView) findViewById(R.id.ExpandableListView_page_equipment_list);
        img_alert = (ImageView) findViewById(R.id.ImageView_page_equipment_list_alert);
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) list_air_plug.getLayoutParams();
        listParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        list_air_plug.setLayoutParams(listParams);
        Layout_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SystemInfo.getInstance().initWindowSizeInfo(Layout_content);
            }
        });
        Layout_content.post(new Runnable() {
            @Override
            public void run() {
                showAllDevs();
            }
        });
        Layout_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                initLocalListBanner();
            }
        }, REFRESH_BANNER_DELAY);
    }

    /**
     * Clears the banner's last serial and rereads the sound and vibration preferences into both
     * sound pools each time the page starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        bannerView.clearLastSn();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                ConfigUtils.getViabrateEnable());
        eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                ConfigUtils.getViabrateEnable());
    }

    /**
     * Pauses the banner and dismisses both guide helpers, setting them to null so they are created
     * fresh next time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        bannerView.onPause();
        if (guideAddDevHelper != null) {
            guideAddDevHelper.dismiss();
            guideAddDevHelper = null;
        }

        if (guideDevInfoHelper != null) {
            guideDevInfoHelper.dismiss();
            guideDevInfoHelper = null;
        }
    }

    /**
     * True when the upgrade dialog or the last recorded dialog is on screen.
     */
    private boolean isShowAlertDialog() {
        return (upgradeDialog != null && upgradeDialog.isShowing())
                || (mCurrentDialog != null && mCurrentDialog.isShowing());
    }

    /**
     * Re-allows upgrade alerts, shows an alert deferred by ShowUpgradeHandler, hides the more menu
     * when the title is hidden, and rebuilds the list. With add-guide support, after 500 ms an
     * empty list gets the add-device guide and a non-empty list the info-arrow guide.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bannerView.onResume();
        if (!isCanshowUpgrade) {
            isCanshowUpgrade = true;
        }
        if (onResumeIsShowUp) {
            showUpgradeAlertDialog();
            onResumeIsShowUp = false;
        }
        if (!showTitle()) {
            setMoreMenu(false, null, null);
        }
        showAllDevs();

        if (ConfigUtils.is_support_add_guide) {
            list_air_plug.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (airplug_adapter.isEmptyList) {
                        showHtlGuide();
                    } else {
                        showClickInfoGuide();
                    }
                }
            }, 500);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The single refresh path. It rebuilds the data and calls getGroupCount so isEmptyList matches
     * the new data before it is read. It then expands every group, updates the unscrollable
     * position, redraws and refreshes the banner.
     */
    private void showAllDevs() {
        getDataByDev();
        airplug_adapter.getGroupCount();
        if (!airplug_adapter.isEmptyList) {
            int n = airplug_adapter.getGroupCount();
            for (int i = 0; i < n; i++) {
                list_air_plug.expandGroup(i);
            }
        }
        firstScanItemIndex = getFirstScanindex();
        list_air_plug.setUnScrollPos(firstScanItemIndex);
        airplug_adapter.notifyDataSetChanged();
        initLocalListBanner();
    }

    /**
     * Splits the height below the header dimens into five rows and caps each at 72 dp. For
     * example, a height of 1920 px and a header of 400 px give 304 px; at density 3 that is about
     * 101 dp, over 72, so the result is 216 px.
     */
    public float getItemHeight() {
        float temp = (float) (height - getListPostion()) / LIST_ITEM_SHOW_NUM;
        return ScreenUtil.px2dp(this, temp) > LIST_ITEM_DP ? ScreenUtil.dp2px(this, LIST_ITEM_DP)
                : temp;
    }

    /**
     * Header height taken from dimens: control_width_env plus the title size; getItemHeight
     * subtracts it.
     */
    public int getListPostion() {
        return getResources().getDimensionPixelSize(R.dimen.control_width_env) + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
    }

    /**
     * Actual list top: the banner's measured height plus the title size; the guides anchor their
     * pointers to it.
     */
    public int getRealListPosition() {
        return bannerView.getBannerViewHeight() + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
    }

    /**
     * Add-device guide for an empty list, created fresh in mode 0 each call. Its pointer goes to
     * the middle of the free area: x at half the screen width, y midway between the list top and
     * the screen height, so a top of 516 on a 1920 px screen gives 1218.
     */
    private void showHtlGuide() {
        guideAddDevHelper = new GuideAddDevHelper(this, 0);
        if (!guideAddDevHelper.getGuideShowStatu() && !guideAddDevHelper.isShowing()) {
            guideAddDevHelper.setShowingStatu(true);
            list_air_plug.post(new Runnable() {

                @Override
                public void run() {
                    guideAddDevHelper.createAndInitGuideView();
                    int statusBar = ScreenUtil.getStatusBarHeight(getBaseContext());
                    int statusBarHeight = statusBar == 0 ? ScreenUtil.dp2px(getBaseContext(), 24) : statusBar;
                    int top = statusBarHeight + getRealListPosition();
                    int totalHeight = ScreenUtil.getScreenHeight();
                    int screenWidth = ScreenUtil.getScreenWidth();
                    Point p = new Point(screenWidth / 2, (top + totalHeight) / 2);
                    guideAddDevHelper.setPosition(p, null);
                    guideAddDevHelper.show(new Runnable() {

                        @Override
                        public void run() {
                            Log.Activity.e("user click hutlon guide search device......");
                            // The helper is cleared before smart config opens, so onPause has
                            // nothing to dismiss.
                            guideAddDevHelper = null;
                            UIHelper.showSmartConfigPage(
                                    WujiaListActivity.this, handle);
                        }
                    });
                }
            });
        }
    }

    private void registLinkageReceiver() {
        IntentFilter filter = new IntentFilter("broadcast_intent_action_update_dev_list");
        registerReceiver(mLinkageSwitchReceiver, filter);
    }

    private void unRegistLinkageReceiver() {
        unregisterReceiver(mLinkageSwitchReceiver);
    }

    /**
     * Any device-list update broadcast triggers a full rebuild through showAllDevs.
     */
    private BroadcastReceiver mLinkageSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("broadcast_intent_action_update_dev_list".equals(intent.getAction())) {
                showAllDevs();
            }
        }
    };

    /**
     * With linkage, replaces the list contents with virtual users built from every device of the
     * current community; without linkage the list is left untouched.
     */
    private void filtLinkageDev(ArrayList<UserInfo> devs) {
        if (ConfigUtils.is_support_linkage) {
            devs.clear();
            ArrayList<DevInfo> curDevs = LinkageManager.getInstance().getCurCommunityDevs();
            if (curDevs != null) {
                for (DevInfo d : curDevs) {
                    devs.add(d.buildVirtualUserInfo());
                }
            }
        }
    }

    /**
     * Unregisters the receiver and sets the static handler to null, so a row thread still sleeping
     * finds no handler and posts nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegistLinkageReceiver();
        showUpgradeHandler = null;
    }

    private NewFeatureGuideUtils featureGuideUtils;

    /**
     * Any key dismisses the swipe guide and drops it. A first back press goes to gotoBackground
     * and is consumed; repeats and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (featureGuideUtils != null) {
            featureGuideUtils.dissmiss();
            featureGuideUtils = null;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            is_phone_menu = false;
            gotoBackground();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private GuideAddDevHelper guideAddDevHelper = null;
    private GuideAddDevHelper guideDevInfoHelper = null;
    /**
     * First info arrow bound by setInfoImgClick; the click-info guide clicks it when it completes.
     */
    private ImageButton mInfoBtn = null;


    /**
     * Fills missing LAN info from DevUtils and refuses devices that joined another community with
     * a toast. Otherwise it opens the add page with the user handle and the formatted serial.
     */
    private void addScanDev(DevInfo dev) {
        if (dev.la_info == null) {
            dev.la_info = DevUtils.getLanDevInfo(dev.sn);
        }

        if (dev.isJoinedOtherCommunity()) {
            AlertToast.showAlert(this, getString(R.string.linage_dev_in_other_community));
            return;
        }
        Intent it = new Intent();
        Bundle b = new Bundle();
        b.putInt("handle", dev.handle);
        b.putString("scansn", MyUtils.FormatSn(dev.sn));
        it.setClass(this, PhoneAddDeviceActivity.class);
        it.putExtras(b);
        startActivity(it);
    }

    /**
     * Strip menu used in Wujia builds. Its items follow the same device kinds as getAplugItrem,
     * plus a label item whose text is edit when the current community has labels and add
     * otherwise. The items and color arrays are built in parallel, with delete and unbind in red.
     */
    private void onClickEditImg(final DevInfo dev) {
        StripDialog dialog = new StripDialog(this);
        dialog.setStripTitle(MyUtils.formatSnShow(dev.sn));

        String labelText = LabelHelper.getInstance().existLabelInCurCommunitity() ? getString(R.string.label_edit) :
                getString(R.string.label_add);

        String[] items;
        int[] color;
        if (dev.sub_type == 30) {
            if (dev.is_slave) {//SN lar子设备
                if (!dev.is_online) {
                    AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_off_line));
                    return;
                }
                // bind alone is the default for a slave whose obj_status is not 1, 2 or 3.
                items = new String[]{getString(R.string.sys_dev_action_bind)};
                color = new int[]{getResources().getColor(R.color.strip_text)};
                if (dev.obj_status == 2 || dev.obj_status == 3) {
                    items = new String[]{getString(R.string.v3_list_long_rename2), labelText, getString(R.string.sys_dev_action_unbind)};
                    color = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)};
                } else if (dev.obj_status == 1) {
                    items = new String[]{getString(R.string.v3_list_long_rename2), labelText};
                    color = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text)};
                }
                dialog.setItems(items, color);
            } else {//SLAVE
                if (dev.is_online) {
                    if (dev.isSupportChangePwd()) {
                        items = new String[]{getString(R.string.v3_list_long_rename2), labelText, getString(R.string.v3_list_long_changpwd), getString(R.string.v3_list_long_del_dev)};
                        color = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)};
                    } else {
                        items = new String[]{getString(R.string.v3_list_long_rename2), labelText, getString(R.string.v3_list_long_del_dev)};
                        color = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)};
                    }
                    dialog.setItems(items, color);
                } else {
                    dialog.setItems(new String[]{labelText, getString(R.string.v3_list_long_del_dev)},
                            new int[]{getResources().getColor(R.color.strip_text),
                                    getResources().getColor(R.color.red)});
                }
            }
        } else if (dev.sub_type == 152 && dev.ext_type == 3) {//分享产生的虚拟遥控器
            dialog.setItems(new String[]{getString(R.string.v3_list_long_rename2), labelText},
                    new int[]{getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.strip_text)});
        } else if (dev.is_login && dev.is_online) {
            WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (dev_type_class != null && dev_type_class instanceof CameraDev) {
                Slave s = dev.getFirstOnlineSlave();

                if (dev.isSupportChangePwd()) {
                    if (s != null && s.has_video_record) {
                        items = new String[]{getString(R.string.v3_list_long_rename2), labelText, getString(R.string.v3_list_long_changpwd), getString(R.string.dev_reroot), getString(R.string.watch_video), getString(R.string.v3_list_long_del_dev)};
                        color = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)};
                    } else {
                        items = new String[]{getString(R.string.v3_list_long_rename2), labelText, getString(R.string.v3_list_long_changpwd), getString(R.string.dev_reroot), getString(R.string.v3_list_long_del_dev)};
                        color = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)};
                    }
                } else {
                    if (s != null && s.has_video_record) {
                        items = new String[]{getString(R.string.v3_list_long_rename2), labelText, getString(R.string.dev_reroot), getString(R.string.watch_video), getString(R.string.v3_list_long_del_dev)};
                        color = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)};
                    } else {
                        items = new String[]{getString(R.string.v3_list_long_rename2), labelText, getString(R.string.dev_reroot), getString(R.string.v3_list_long_del_dev)};
                        color = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)};
                    }
                }
                dialog.setItems(items, color);
            } else if (dev_type_class != null && dev_type_class instanceof WuKongRcPanelDev) {//悟空遥控器。。。
                items = new String[]{getString(R.string.v3_list_long_rename2), getString(R.string.airplug_rc_match_stb), getString(R.string.airplug_rc_match_tv)};
                color = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text)};
                dialog.setItems(items, color);
                if (!TextUtils.isEmpty(dev.nickname)) {
                    dialog.setStripTitle(dev.nickname);
                }
            } else {
                if (dev.isSupportChangePwd()) {
                    items = new String[]{getString(R.string.v3_list_long_rename2), labelText, getString(R.string.v3_list_long_changpwd), getString(R.string.v3_list_long_del_dev)};
                    color = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)};
                } else {
                    items = new String[]{getString(R.string.v3_list_long_rename2), labelText, getString(R.string.v3_list_long_del_dev)};
                    color = new int[]{getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red)};
                }

                dialog.setItems(items, color);
            }

        } else {
            dialog.setItems(new String[]{labelText, getString(R.string.v3_list_long_del_dev)},
                    new int[]{getResources().getColor(R.color.strip_text),
                            getResources().getColor(R.color.red)});
        }
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dialog, String str, int which) {
                // The dialog closes before the chosen action runs.
                dialog.dismiss();
                if (str.equals(getString(R.string.v3_list_long_rename2))) {// 修改设备名称
                    modName(dev);
                } else if (str.equals(getString(R.string.label_edit))) {
                    editLabel(dev);
                } else if (str.equals(getString(R.string.label_add))) {
                    UIHelper.showCreateLabelPage(WujiaListActivity.this);
                } else if (str.equals(getString(R.string.v3_list_long_changpwd))) {
                    changePwdActivity(dev);
                } else if (str.equals(getString(R.string.v3_list_long_del_dev))) {
                    list_air_plug.cancelSwipe();
                    // After the delete request, each sub-object's ring flag, communication history
                    // and door history are cleared by its own serial and handle; every object is
                    // cast to Slave.
                    delDev(dev);
                    if (dev == null || dev.objs == null) {
                        return;
                    }
                    for (Obj obj : dev.objs) {
                        Slave slave = (Slave) obj;
                        long sn = slave.sn;
                        int handle = obj.handle;

                        CommRingHelper.getHelper(WujiaListActivity.this).removeRingItem(sn);
                        //删除历史纪录
                        try {
                            // Same fallback as clickUnbind: if the query helper rejects the
                            // handle, local history keyed by serial is deleted instead.
                            CommHistoryQueryHelper helper = new CommHistoryQueryHelper(WujiaListActivity.this, handle, isPhoneUser);
                            helper.deleteHistory();
                        } catch (InvalidObjectException e) {
                            e.printStackTrace();
                            CommLocHisHelper<RfCommHistoryItem> th = new CommLocHisHelper<RfCommHistoryItem>(WujiaListActivity.this, sn, RfCommHistoryItem.class);
                            th.deleteHistory();
                        }
                        doorHistoryLocalUtil.delLastTimeToJSON(sn);
                        doorHistoryLocalUtil.delHistoryToJSON(sn);
                    }
                } else if (str.equals(getString(R.string.dev_reroot))) {
                    showRebootDialog(dev);
                } else if (str.equals(getString(R.string.watch_video))) {// 查看录像
                    Intent intent = new Intent(WujiaListActivity.this, VideoTFActivity.class);
                    intent.putExtra("handle", dev.handle);
                    startActivity(intent);
                } else if (str.equals(getString(R.string.airplug_rc_match_stb))) {
                    UIHelper.showRcMatchPage(WujiaListActivity.this, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
                } else if (str.equals(getString(R.string.airplug_rc_match_tv))) {
                    UIHelper.showRcMatchPage(WujiaListActivity.this, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
                } else if (str.equals(getString(R.string.sys_dev_action_bind))) {// 绑定设备
                    AlertToast.showAlert(getBaseContext(), getString(R.string.rf_bind_remind));
                    CLib.ClRFGWJionAction(dev.main_handle, dev.sn);
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_binding));
                } else if (str.equals(getString(R.string.sys_dev_action_unbind))) {
                    clickUnbind(dev);
                }

            }

        });
        dialog.show();

    }

    /**
     * Called on login for local users. It is skipped while a jump is pending, during the swipe
     * guide, without auto-jump support, or for low-version devices. A supported type rebuilds the
     * list and then goes through GotoControlBoard's checks.
     */
    private void autoToControlBoard(UserInfo user) {
        if (user != null && !isJumpingToControlBoard && !isSlideGuideShown()
                && (ConfigUtils.is_support_auto_jump)) {

            DevInfo dev = user.getMasterDeviceInfo();
            if(dev!=null && dev.isDevVersionLow()){
                return;
            }
            if (user.getMasterDeviceInfo() != null) {
                DevInfo d = user.getMasterDeviceInfo();
                if (ShareData.getDevTypeCallback().isSupportDev(d.sub_type, d.ext_type)) {
                    showAllDevs();
                    GotoControlBoard(d);
                }
            }
        }
    }

    /**
     * Static so the row thread and upgrade downloads can reach it; onCreate sets it and onDestroy
     * clears it.
     */
    public static ShowUpgradeHandler showUpgradeHandler;

    /**
     * Scan text over 64 bytes, or text not matching the add-device pattern, opens the failure
     * page. Otherwise the tip page gets the user handle and the code.
     */
    private void scanAddDev(String code) {
        if (code.getBytes().length > 64 ||
                !code.matches("^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$")) {
            Bundle bundle = new Bundle();
            UIHelper.showPage(this, ScanQrFailActivity.class, bundle);
            return;
        }
        Intent intent = new Intent(this, ScanAddDevTipActivity.class);
        intent.putExtra("handle", handle);
        intent.putExtra("ShareCode", code);
        startActivity(intent);
    }

    private void scanAuthorize(String qrcode) {
        Bundle bundle = new Bundle();
        bundle.putString("ScanResult", qrcode);
        UIHelper.showPage(this, WujiaAuthQrLoginActivity.class, bundle);
    }

    /**
     * Only RESULT_OK results are handled, and each scan request reads its text from the RESULT
     * extra. For 10088, empty text fails at once. Otherwise the text is tried against the
     * add-device pattern, then the join-community pattern, then the authorization JSON pattern,
     * and anything else opens the failure page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("--onActivityResult:" + resultCode + ", requestCode" + requestCode);
        if (RESULT_OK == resultCode)
            switch (requestCode) {
                case 10086://添加设备
                    String sn = data.getExtras().getString("RESULT");
                    Log.Activity.d("scan result:" + sn);
                    scanAddDev(sn);
                    break;
                case 10087://添加家庭
                    sn = data.getExtras().getString("RESULT");
                    Log.Activity.d("--scan  QR result:" + sn);
                    scanJoinCommunity(sn);
                    break;
                case 10088://扫描二维码
                    sn = data.getExtras().getString("RESULT");
                    Log.Activity.d("--scan  QR result:" + sn);
                    if (TextUtils.isEmpty(sn)) {
                        UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
                    } else if (sn.matches("^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$")) {
                        scanAddDev(sn);
                    } else if (sn.matches("^\"v\":\"[\\d]\",\"1R\":\"[\\s\\S]*\",\"qa6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$")) {
                        scanJoinCommunity(sn);
                    } else if (sn.matches("^\\{\"type\":\"[\\s\\S]*\",\"random\":\"[\\s\\S]*\",\"data\":\"[\\s\\S]*\"\\}$")) {
                        scanAuthorize(sn);
                    } else {
                        UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
                    }
                    break;
            }
    }


}
