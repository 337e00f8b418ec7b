/*
 * Drives firmware upgrades of slaves behind one RF gateway, with one instance per gateway DevInfo.
 * filterSlaveUpgradeEvent keeps the cached RFDevGwInfo and online flag current. update picks the
 * download URL for a slave type, and doUpgrade either reuses an image already in a per-device,
 * per-type directory or downloads one on a background thread. When the download completes, a
 * message to mainThreadTaskHandler starts the native slave update, and upgrade info is then polled
 * every 10 s. mStatus moves from NA through START_DOWNLOAD and DOWNLOAD_READY to UPGRADING, and
 * returns to NA on failure or on gateway events; an optional callback handler receives
 * MSG_UPDATE_FAILED or MSG_UPDATE_FINISH.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ITEM: rf gateway slave upgrade filter.
 *
 */
public class RFSlaveUpgrade {
    /** NA */
    public static final int NA = 0;
    /** start download */
    public static final int START_DOWNLOAD = 1;
    /** download ready, wait for upgrade */
    public static final int DOWNLOAD_READY = 2;
    /** upgrading */
    public static final int UPGRADING = 3;
    /** msg:update failed */
    public static final int MSG_UPDATE_FAILED = 4099;
    /** msg:update finish */
    public static final int MSG_UPDATE_FINISH = 4100;
    /** minimum space between remote upgrades, in seconds */
    public static final int SF_REMOTOR_UPGRADE_SPACE = 60;

    private static String TAG = RFSlaveUpgrade.class.getSimpleName();

    private static String PATH_LABLE = "rf_slave";

    /**
     * Delay in milliseconds between status queries, so one query every 10 s.
     */
    private static final int POST_REFRESH_QUERY_INFO = 10000;
    //msg
    private static final int MSG_DOWNLOAD_FINISH = 4097;
    
    /**
     * Poll limits: 24 queries take about 4 minutes at 10 s each; 180 is used when the gateway
     * already reports an upgrade running.
     */
    private static final int MAX_REFRESH_QUERY = 180;
    private static final int NORMAL_REFRESH_COUNT = 24;
    
    /**
     * Also serves as the "polling active" flag: startQuery begins a new loop only while this is 0.
     */
    private int queryCount = 0;
    private int maxCount = NORMAL_REFRESH_COUNT;
    

    private Context mContext;
    private FileUtils fileUtils;
    private DownloadTask task;
    private int devHandle;

    private long devSn;
    private RFDevGwInfo gwInfo;
    /**
     * Local step of the upgrade; any value other than NA blocks update and makes isUpgrading true.
     */
    private int mStatus = NA;

    private boolean isOnline;

    private int curSubType;
    private int curExtType;

    private Handler callBackHandler;
    

    /**
     * Sends a native upgrade-info query and re-posts itself every 10 s until queryCount exceeds
     * maxCount. Starting from 1 with maxCount 24, that is 24 queries; the count then returns to 0
     * so a later startQuery can restart polling.
     */
    private Runnable refreshUpInfo = new Runnable() {
        
        @Override
        public void run() {
            if(queryCount>maxCount){
                queryCount = 0;
            }else{              
                queryCount++;
                CLib.ClRFGWUpQuery(devHandle);
                mainThreadTaskHandler.postDelayed(this, POST_REFRESH_QUERY_INFO);
            }
        }
    };
    
    /**
     * Bound to the looper of the thread that creates the instance; it moves download completion
     * off the download thread so startUpdate and the native call run there.
     */
    private Handler mainThreadTaskHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DOWNLOAD_FINISH:
                startUpdate();
                break;

            default:
                break;
            }
            return true;
        }
    });
    

    
    /**
     * Returns null for devices that are not gateways, and for gateways whose UDP device info is
     * missing or is not RFDevGwInfo, so callers must check for null.
     */
    public static RFSlaveUpgrade buildInstance(@NonNull DevInfo dev) {

        RFSlaveUpgrade slaveupgrade = null;
        if (dev.isRFGwDev()) {
            if (dev.com_udp_info == null
                    || dev.com_udp_info.device_info == null
                    || !(dev.com_udp_info.device_info instanceof RFDevGwInfo)) {
                Log.e(TAG, "error dev, sn=" + dev.sn);
            } else {
                slaveupgrade = new RFSlaveUpgrade(dev);
            }
        }

        return slaveupgrade;
    }

    private RFSlaveUpgrade(@NonNull DevInfo dev) {
        mContext = CLibApplication.getAppContext();
        fileUtils = new FileUtils(mContext);
        devSn = dev.sn;
        devHandle = dev.handle;
        // Counts as online only when the device is both logged in and online; canUpgrade refuses
        // otherwise.
        isOnline = dev.is_login && dev.is_online;
    }

    
    /**
     * Ignores the request while a download or upgrade step is active; an image already in the type
     * directory whose name appears in the URL skips the download.
     */
    private void doUpgrade(String url) {
        if (mStatus >= START_DOWNLOAD) {// downloading or upgrading
            Log.d(TAG, "已经在升级，请等待");
            return;                     
        }
        
        Log.d(TAG, "url:" + url);       
        final String path = getUpgrateDevPath(curSubType, curExtType);      
        String filename = findUpgradeFile(url, path);
        if (!TextUtils.isEmpty(filename)) {                                 
            Log.d(TAG, "找到镜像，开始升级。路径:" + filename);
            // startUpgrade accepts only DOWNLOAD_READY, so the status must be set before the call.
            mStatus = DOWNLOAD_READY;
            startUpgrade(filename);
        } else {    
            Log.d(TAG, "没有镜像，开始下载");   
            startDownload(url, path);
        }
    }
    
    
    /**
     * Runs on a plain thread; completion is signalled only when the computed progress reaches 100,
     * and any exception ends in the failure path.
     */
    private final class DownloadTask implements Runnable {
        private String url;
        private File saveDir;
        private FileDownloader loader;

        public DownloadTask(String path, File saveDir) {
            this.url = path;
            this.saveDir = saveDir;
        }

        public void run() {
            try {
                loader = new FileDownloader(mContext, url, saveDir, 1);
                loader.download(new DownloadProgressListener() {
                    public void onDownloadSize(int size) {
                        
                        // Integer percentage of bytes received over the total: 512 of 1024 gives
                        // 50, and only a full-size count gives 100.
                        int progress = (size*100) / loader.getFileSize();
                        Log.d(TAG, "download progress:"+progress);
                        if (progress >= 100) {
                            mStatus = RFSlaveUpgrade.DOWNLOAD_READY;
                            mainThreadTaskHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the UI callback is told, the status is cleared so a new update can
                // start, and an info-modify event is raised for the device.
                if (callBackHandler != null) {
                    synchronized (callBackHandler) {
                        callBackHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
                    }
                }
                mStatus = NA;
                CLib.sendEvent(0, CLib.UE_INFO_MODIFY, devHandle, 0);
                Log.e(TAG, "download error, url=" + url);
            }
        }
    }

    /**
     * The status is set before the thread starts, so a second doUpgrade is rejected at once.
     */
    private void download(String url, File saveDir) {
        task = new DownloadTask(url, saveDir);
        mStatus = START_DOWNLOAD;
        new Thread(task).start();
    }

    /**
     * Passes an event to every device of the user that has an upgrader attached; each instance
     * then ignores devices that are not its own.
     */
    public static void filterSlaveEvent(int event, @NonNull UserInfo user) {
        if (user.dev != null && user.dev.length > 0) {
            for (DevInfo dev : user.dev) {
                if (dev.rfSlaveUpgrade != null) {
                    dev.rfSlaveUpgrade.filterSlaveUpgradeEvent(event, dev);
                }

            }
        }
    }

    /**
     * Picks a file when its name occurs anywhere in the URL, so fw.bin matches a URL ending in
     * /fw.bin. Returns null when the URL or path is empty, or when the directory is absent or
     * empty.
     */
    private String findUpgradeFile(String url, String path) {

        File filedir = null;
        List<File> files = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (TextUtils.isEmpty(path)) {
            return null;
        }
        filedir = new File(path);
        if (filedir.exists() && filedir.isDirectory()) {
            files = FileUtils.listPathFiles(filedir.getAbsolutePath());
            if (files != null && !files.isEmpty()) {
                for (File file : files) {
                    if (url.contains(file.getName())) {
                        return file.getPath();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Builds a path ending in upgrade/rf_slave/<formatted sn>/<subtype>-<exttype>; subtype 30 with
     * exttype 52 ends in 30-52. The root is the SD path when present, otherwise the files path.
     */
    private String getUpgrateDevPath(int subtype, int exttype) {

        String typeprefix = String.valueOf(subtype) + "-"
                + String.valueOf(exttype);
        StringBuffer pathHeader = new StringBuffer();
        pathHeader.append(fileUtils.dirForApp())
                .append(File.separator).append("upgrade")
                .append(File.separator).append(PATH_LABLE)
                .append(File.separator)
                .append(MyUtils.FormatSn(devSn))
                .append(File.separator).append(typeprefix);

        String path = null;

        if (fileUtils.hasSD()) {

            path = fileUtils.getSDPATH() + File.separator + pathHeader.toString();
        } else {

            path = fileUtils.getFILESPATH() + File.separator
                    + pathHeader.toString();
        }

        return path;
    }
    
    private void startDownload(String url, final String path) {

        // Empties the type directory first so that only the new image is in it; startUpdate later
        // takes the first file listed there.
        FileUtils.deleteDirectory(path);
        Log.d(TAG, "start download rfslave update bin, st=" + curSubType
                + ", et=" + curExtType);
        File saveFiledir = new File(path);
        download(url, saveFiledir);
    }
    
    /**
     * Used for an image already on disk. A missing file or a native result other than RS_OK resets
     * the status through onUpgradeFailed; success moves to UPGRADING and starts polling.
     */
    private void startUpgrade(String filename) {    
        
        if (mStatus != DOWNLOAD_READY) {
            Log.e(TAG, "current step:startUpdate, error status=" + mStatus);
            return;
        }
        if (!FileUtils.checkFilePathExists(filename)) {
            onUpgradeFailed();
            return;
        }
        int ret = CLib.ClRFSlaveUpdateCli(devHandle, curExtType, filename);
        if (ret == CLib.RS_OK) {
            mStatus = UPGRADING;   
            startQuery();
        } else {
            onUpgradeFailed();
        }

        Log.d(TAG, "call startUpdate ret=" + ret);
    }

    private void onUpgradeFailed() {
        mStatus = NA;
        if (callBackHandler != null) {
            callBackHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
        }
    }


    /**
     * Called from the handler after a download; it relies on startDownload having emptied the
     * directory, so the first listed file is the new image.
     */
    private void startUpdate() {

        if (mStatus != DOWNLOAD_READY) {
            Log.e(TAG, "current step:startUpdate, error status=" + mStatus);        
            return;
        }
        List<File> files = FileUtils.listPathFiles(getUpgrateDevPath(
                curSubType, curExtType));
        if (files != null && files.size() > 0) {
            String filename = files.get(0).getAbsolutePath();

            if (!FileUtils.checkFilePathExists(filename)) {
                return;
            }
            int ret = CLib.ClRFSlaveUpdateCli(devHandle, curExtType, filename);
            if (ret == CLib.RS_OK) {
                mStatus = UPGRADING;    
                startQuery();
            } else {
                onUpgradeFailed();
            }

            Log.d(TAG, "call startUpdate ret=" + ret);
        }
    }

    /**
     * True only when online, gateway info is known, no upgrade is running, and some type index
     * from 1 up has upgrade status 1; index 0 is never checked.
     */
    public boolean canUpgrade() {
        
        if (!isOnline || gwInfo==null ||gwInfo.upgrade_status == null || isUpgrading()) {
            return false;
        }

        for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
            if (gwInfo.upgrade_status[i] == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks run in order: local status, Wi-Fi busy, subtype, and then the URL table. extType maps
     * to one index used in both upgrade_status and upgrade_url; for index 3, upgrade_status[3]
     * must be 1 and upgrade_url[3] must be non-empty. True means doUpgrade was started.
     */
    public boolean update(int subType, int extType) {
        if (mStatus != NA) {
            Log.e(TAG, "current step:update, error status=" + mStatus);
            return false;
        }
        if (isBusy()) {
            // Shown only when the master device is in a Wi-Fi upgrade.
            Context ctx = CLibApplication.getAppContext();
            AlertToast.showAlert(ctx,
                    ctx.getString(R.string.v3_is_upgrating));
            return false;
        }

        if (subType != Slave.IJ_RFGW) {
            Log.e(TAG, "error subType=" + subType);
            return false;
        }

        if (gwInfo == null || gwInfo.upgrade_url == null) {
            Log.e(TAG, "error! slave upgrade null value!");
            return false;
        }

        int dt = RFDevStatu.exttype_To_D_T(extType);
        if (dt == RFDevStatu.D_T_UNKNOWN || (gwInfo.upgrade_status[dt] != 1)) {
            Log.e(TAG, "error extType=" + extType);
            return false;
        }

        if (gwInfo.upgrade_url.length <= dt) {
            Log.e(TAG, "error extType=" + extType);
            return false;
        }
        final String url = gwInfo.upgrade_url[dt];
        if (TextUtils.isEmpty(url)) {// no upgrade file
            return false;
        }

        // Stored before doUpgrade because the directory path and the native update call read these
        // fields.
        curSubType = subType;
        curExtType = extType;
        doUpgrade(url);

        return true;
    }

    /**
     * Passes subtype 0x1e, which must equal Slave.IJ_RFGW to pass the subtype check. The busy
     * check here returns false quietly, without the toast that the two-argument form shows.
     */
    public boolean update(int extType) {
        if (isBusy()) {
            return false;
        }
        return update(0x1e, extType);
    }

    /**
     * Starts only when no loop is running. Any pending runnable is removed first, the first query
     * is posted 10 s later, and the limit is reset to the normal 24.
     */
    private void startQuery() {
        
        if(queryCount==0){
          stopQuery();
          mainThreadTaskHandler.postDelayed(refreshUpInfo, POST_REFRESH_QUERY_INFO);
          queryCount++;
          maxCount = NORMAL_REFRESH_COUNT;
        }
        
    }
    
    /**
     * Clears the count so the next startQuery can start a fresh loop.
     */
    private void stopQuery() {
        queryCount = 0;
        mainThreadTaskHandler.removeCallbacks(refreshUpInfo);
    }

    /**
     * Events for other gateways are ignored by comparing both sn and handle; remote binding and
     * updating run for every matching event before the switch.
     */
    public void filterSlaveUpgradeEvent(int event, @NonNull DevInfo c_dev) {
        if (devSn != c_dev.sn || devHandle != c_dev.handle) {
            return;
        }
        autoBindOrUpdateRmt(c_dev);
        
        switch (event) {
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_INFO_MODIFY:
        case CLib.UE_DEV_UPGRADE_READY:
        case CLib.UE_DWYK_NEED_UPGRADE:
            if( RFDevGwInfo.isRFGwDevinfo(c_dev)){
                RFDevGwInfo uiInfo = RFDevGwInfo.getRFGwInfo(c_dev);
                // The cached info saying is_upgrade and the new info not saying it marks the end
                // of the gateway upgrade, so this must be checked before gwInfo is replaced.
                if(gwInfo!=null && gwInfo.is_upgrade && !uiInfo.is_upgrade){//升级过程完成，跟新UI
                    if(callBackHandler != null){
                        callBackHandler.sendEmptyMessage(MSG_UPDATE_FINISH);
                    }
                    stopQuery();
                }
                isOnline = c_dev.is_login && c_dev.is_online;
                gwInfo = uiInfo;
                //网关已经在升级，就是点升级当再次进入界面就进入是升级的状态
                if(gwInfo.is_upgrade){
                    // Extends an active poll loop to 180 queries; a loop started later by
                    // startQuery resets the limit to 24.
                    maxCount = MAX_REFRESH_QUERY;
                    mStatus = NA;
                }
            }
            break;
            // A slave upgrade error only clears the local status; no failure message goes to the
            // callback.
            case CLib.UE_RFGW_DEV_UPGRDE_ERR:
                mStatus = NA;       
            break;
        default:
            break;
        }
    }

    /**
     * Reattaches this instance to a newer DevInfo of the same gateway and refreshes the online
     * flag; a mismatched device is only logged, and this is returned either way.
     */
    public RFSlaveUpgrade refreshUpInfo(DevInfo c_dev) {

        if (c_dev != null) {
            if (devSn == c_dev.sn && devHandle == c_dev.handle) {
                c_dev.rfSlaveUpgrade = this;
                isOnline = c_dev.is_login && c_dev.is_online;
            } else {
                Log.i(TAG, "missmatching, sn=" + devSn);
            }
        }

        return this;
    }

    public void setCallbackHandler(Handler handler) {
        callBackHandler = handler;
    }
    
    public void removeCallbackHandler() {
        this.callBackHandler = null;
    }

    /**
     * Maps the ext type to its index and reports whether upgrade_status at that index is 1; false
     * without gateway info or for an unknown type.
     */
    public boolean isUpgradeExttype(int exttype) {
        if (gwInfo == null) {
            return false;
        }
        int d_t = RFDevStatu.exttype_To_D_T(exttype);
        if (d_t == RFDevStatu.D_T_UNKNOWN) {
            return false;
        } else {
            return gwInfo.upgrade_status[d_t] == 1;
        }
    }

    @Override
    public String toString() {
        // Calls canUpgrade, so the result also depends on online state and the current status.
        return "status=" + mStatus
                + ", gwInfo.is_upgrade="
                + (gwInfo != null ? gwInfo.is_upgrade : "null")
                + ", canUpgrade=" + canUpgrade() + ", exttype=" + curExtType;
    }

    /**
     * Converts each index from 1 up whose status is 1 back to an ext type; the list is empty
     * without info.
     */
    public ArrayList<Integer> getUpgradeExttype() {
        ArrayList<Integer> exttype_arr = new ArrayList<Integer>();
        if (gwInfo != null && gwInfo.upgrade_status != null) {
            for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
                if (gwInfo.upgrade_status[i] == 1) {
                    exttype_arr.add(RFDevStatu.D_T_To_Exttype(i));
                }
            }
        }
        return exttype_arr;
    }

    /**
     * True when either the gateway reports an upgrade or a local step is active.
     */
    public boolean isUpgrading() {
        if (gwInfo != null && gwInfo.is_upgrade) {
            return true;
        }
        if (mStatus != NA) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the user that owns the handle and reports whether its master device is in a Wi-Fi
     * upgrade; false when either lookup returns null.
     */
    public boolean isBusy() {

        UserInfo user = UserManager.sharedUserManager()
                .findUserInfoByObjectHandle(devHandle);

        if (user != null) {
            DevInfo dev = user.getMasterDeviceInfo();
            if (dev != null) {
                return dev.isWifiUpgrading();
            }
        }
        return false;
    }

    /**
     * An index with status 2 is preferred and converted back to its ext type. Otherwise the last
     * requested type is returned while a local step or a gateway upgrade is active, and 255 when
     * nothing applies or info is missing.
     */
    public int getUpgradingExttype() {
        if (gwInfo != null && gwInfo.upgrade_status != null) {
            for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
                if (gwInfo.upgrade_status[i] == 2) {
                    return RFDevStatu.D_T_To_Exttype(i);
                }
            }
            if (mStatus != NA || gwInfo.is_upgrade) {
                return curExtType;
            }
        }
        return 255;
    }

    /**
     * Scans slave objects from idx_slave up to num_slave. For ext types 52 and 72, status 0
     * triggers a native join action, and the first such slave that is bound and online triggers
     * autoUpdateRmt and ends the scan.
     */
    private void autoBindOrUpdateRmt(@NonNull DevInfo c_dev) {
        for (int i = c_dev.idx_slave; i < c_dev.num_slave; i++) {
            Slave slave = (Slave) c_dev.objs[i];
            if (slave.ext_type == 52
                    || slave.ext_type == 72) {
                if (slave.status == 0) {
                    CLib.ClRFGWJionAction(c_dev.handle, slave.sn);
                } else if (slave.status == Obj.BMS_BIND_ONLINE) {

                    autoUpdateRmt(c_dev.sn, slave.ext_type);
                    return;
                }
            }

        }
    }

    /**
     * Rate-limits automatic updates using a time in seconds stored under a key ending in the value
     * passed. An update is tried only when the type is upgradable and more than 60 s have passed:
     * stored 1000 and now 1061 gives 61 and proceeds, while 1060 does not.
     */
    private void autoUpdateRmt(long gw_handle, int ext_type) {

        long curPhoneTime = System.currentTimeMillis() / 1000;
        int count = (int) (curPhoneTime - Config.getInstance(
                CLibApplication.getAppContext()).restoreIntValue(
                "com.rfgw.dw.rmt.upspace_" + gw_handle));
        boolean isUpgradeExttype = isUpgradeExttype(ext_type);
        if (isUpgradeExttype && count > SF_REMOTOR_UPGRADE_SPACE) {
            boolean isSuccess = update(ext_type);
            // The time is stored only when update accepted the request, so a refused attempt can
            // retry on the next event.
            if (isSuccess) {
                Config.getInstance(CLibApplication.getAppContext())
                        .storeIntValue((int) curPhoneTime,
                                "com.rfgw.dw.rmt.upspace_" + gw_handle);
            }
        }
    }

    @Deprecated
    private void unBindRmtDev() {
        DevInfo devInfo = MyUtils.getDevByHandle(devHandle, Config
                .getInstance(mContext).getAirPlugIsPhoneUser());
        if (devInfo != null && devInfo.sub_type == Slave.IJ_RFGW
                && devInfo.num_objs != 0) {
            for (Obj obj : devInfo.objs) {
                Slave slave = (Slave) obj;
                if ((slave.ext_type == 52 || slave.ext_type == 72)
                        && slave.status != 0) {
                    RFDevGwInfo.RFGWDevDel(devHandle,
                            new int[] { slave.handle }, slave.sn);
                }
            }
        }
    }
}
