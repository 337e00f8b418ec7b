/*
 * Tracks the firmware upgrade of one device handle and drives it through the native CLib layer.
 * getUpfirmeware reads the device state and takes one of two paths. Online devices not under UDP
 * control are asked to upgrade themselves. Others get a cached or freshly downloaded firmware file
 * pushed through startUpdate and then upgrade or update. Native events reach filterEvent and
 * upgradingEvent, which move the status field through the constants NOT_APPLICABLE to
 * UPGRADE_COMPLETE and post UE_INFO_MODIFY through pushUpgradeEvent. A static counter and wake
 * lock are shared by all instances, so the screen stays on while any device is uploading.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BadgeView;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.util.List;

public class PhoneHandleDevUpgrade {

	// 升级进度
	public static final int NOT_APPLICABLE = -1;
	public static final int UPGRADE_CANUPGRADE = 0;
	public static final int DOWNLOADING = 1;
	public static final int DOWNLOAD_READY = 2;
	public static final int UPLOADING = 3;
	public static final int UPLOAD_READY = 4;
	public static final int UPGRADING = 5;
	public static final int UPGRADE_COMPLETE = 6;
	private static final int SF_MSG_DOWNLOAD = 1; // 修改进度条
	private static final int SF_MSG_DOWNLOAD_FAILED = -1; // 下载失败
	
	private static final int CODE_SELF_UPGRADE_SUCCESS = 0;
	private static final int CODE_SEND_URL_SUCCESS = 1;
	
	// 自身升级失败的错误码
	private static final int ERR_SELF_NONE = 0; // 无错误
	private static final int ERR_SELF_CONNECT_SERVER = 1; // 联网失败
	private static final int ERR_SELF_UPGRADING = 2; // 正在升级中
	private static final int ERR_SELF_UNKNOW = 3; // 未知错误

	// 升级超时时间， ms
	public static final int	SELF_UPGRADE_OUT_TIME = 90 * 1000;
	
	/**
	 * Shared by every instance; acquired by keepAllScreenOn and released by resetScreenLock once
	 * hasUpgradingDevice is zero or below.
	 */
	private static PowerManager.WakeLock mWakeLock = null;
	private static boolean hasSetKeepScreenOnFlag = false;//只要有一个设备在升级就保持屏幕常亮
	/**
	 * Incremented when an upload starts in update or upgrade, decremented on completion, failure,
	 * download error or going offline; resetScreenLock tests it with <= 0, so a count below zero
	 * still releases the lock.
	 */
	private static int hasUpgradingDevice = 0; //有无设备在升级，用于释放或锁屏
	private long devSn;
	private int devHandle;
	private boolean isOnline;
	private boolean isUdpDev;
	private Context contextApplication;
	private FileUtils fileUtils;
	private BadgeView devUpIconBadge;
	/**
	 * Upload percentage from UE_DEV_UPGRADE_PROGRESS; several completion and failure paths set it
	 * to 100.
	 */
	private int process;
	private String strSn;
	private DevStateInfo devStateInfo;
	private Handler downLoadHandler ;
	/**
	 * Download percentage, written by the DownloadTask thread and read by getDownProcess.
	 */
	private int download_process;
	private DownloadTask task;
	private UpgradingState upState = UpgradingState.na;
	private UpgradeComplete upgradeListener;
	/**
	 * Holds one of the progress constants above; isUpgrading counts values 1 to 5 as in progress.
	 */
	private int status = NOT_APPLICABLE;
	/**
	 * canUpdate selects the wifi module firmware (release_url, "dev" directory, ClDevUpdateCli)
	 * and stmCanUpdate the MCU firmware (stm_release_url, "stm" directory, ClDevStmUpdateCli);
	 * every branch checks canUpdate first, so it wins when both are true.
	 */
	private boolean canUpdate = false;
	private boolean stmCanUpdate = false;
	public  boolean hasCheckedUpdate = false;  //是否主动检查了可升级
    /**
     * Set only by startUpdate before a download; update() lists this directory, so it depends on
     * startUpdate having taken the download branch first.
     */
    private File saveDir = null;

	public PhoneHandleDevUpgrade(Context ctx, DevInfo devInfo) {
		devSn = devInfo.sn;
		strSn = MyUtils.FormatSn(devSn);
		devHandle = devInfo.handle;
		isOnline = devInfo.is_online;
		// A device counts as UDP only while online; isTcpDev is then true for online devices that
		// are not UDP-controlled.
		isUdpDev = devInfo.is_udp_ctrl && devInfo.is_online;
		contextApplication = ctx.getApplicationContext();
		fileUtils = new FileUtils(contextApplication);
	}
	
	// 获取状态与进度 begin
    // 获得当前设备状态
    public int getCurrentStatus() {
		return status;
	}
    
    // 获取进度
	public int getProcess() {
		// Outside DOWNLOADING and UPLOADING this returns 0, so a leftover 100 from an earlier run
		// is not shown.
		if ((status == DOWNLOADING) || (status == UPLOADING)) {
			return process;
		}
		return 0;
	}

	public int getDownProcess() {
		if ((status == DOWNLOADING) || (status == UPLOADING)) {
			return download_process;
		}
		return 0;
	}
	// 获取网关或设备固件升级进度图标 资源id
    public int getUpgradeLevel(int Process) {
        if (Process < 20) {
            return R.drawable.upgrade0;
        } else if (Process < 40) {
            return R.drawable.upgrade20;
        } else if (Process < 60) {
            return R.drawable.upgrade40;
        } else if (Process < 80) {
            return R.drawable.upgrade60;
        } else if (Process < 100) {
            return R.drawable.upgrade80;
        } else
        {
            return R.drawable.upgrade100;
        }
    }
    
	public interface UpgradeComplete {
		public void upgradeCompleteListener(int devHandle);

	}

	public void setDownLoadCallbackHandler(Handler hander) {
		downLoadHandler = hander;

	}

	// 延时检查设备是否可升级
	public void checkUpInfo( String vendor_id) {
		// hasCheckedUpdate lets only the first call schedule a check; failure paths clear it so
		// the next call checks again.
		if (!hasCheckedUpdate && vendor_id != null && vendor_id.length() > 0) {
			hasCheckedUpdate = true;
			// Waits 3 s before asking the native layer; new Handler() binds to the calling
			// thread's Looper, so this needs a thread that has one.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.File.d("开始检查 " + devSn + " 升级状态...");
					int ret = CLib.ClDevUpgradeCheck(devHandle, 1);
					Log.File.d("ClDevUpgradeCheck ret=" + ret);
				}
			}, 3000);
		}

	}
	
	// 处理升级事件 begin
	public void filterEvent(int event, int handle, int errNo, String para) {
		Log.File.d("PhoneHandleDevUpgrade filterEvent  event=" + event+ " obj_handle="+handle+" err_no="+errNo+" vendor_id="+para);
		switch (event) {
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ERROR:
			// Going offline abandons only an upload in progress; a running download keeps going.
			if(status == DOWNLOADING || status == UPLOADING){
				if(status == UPLOADING){
					status = NOT_APPLICABLE;
					hasUpgradingDevice--;
					resetScreenLock();
					AlertToast.showAlert(contextApplication
							, contextApplication.getString(R.string.v3_upgrate_failed));
					hasCheckedUpdate = false;
				}
			}
			break;
			
		case CLib.UE_LOGIN_ONLINE:
			process = 0;
			// resetStatus leaves stmCanUpdate untouched, so it is cleared here before the new
			// check.
			resetStatus();

			stmCanUpdate = false;
			checkUpInfo(para);
			break;
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_PHONE_USER_ADD_DEV_FINISH:
			checkUpInfo(para);
			break;
		case CLib.UE_DEV_UPGRADE_READY:
			devStateInfo = CLib.ClGetDevStateInfo(devHandle);
			// Result of the check started in checkUpInfo; the device returns to UPGRADE_CANUPGRADE
			// when either firmware has an update.
			if(devStateInfo != null && (devStateInfo.can_update || devStateInfo.stm_can_update)){
				status = UPGRADE_CANUPGRADE;//恢复可以升级状态
				pushUpgradeEvent();
			}
			break;
			
		case CLib.UE_DEV_UPGRADE_SET_OK:
			// Follows a successful ClSetDevUpdate from invokeTcpUpdate, which set UPGRADING first;
			// only then is the upgrade triggered with ClDevUpdateNow.
			if(status == UPGRADING){
				boolean ret = CLib.ClDevUpdateNow(handle) == CLib.RS_OK;
				if(!ret){
					status = NOT_APPLICABLE;
					// showFailedToast then changes status to UPGRADE_CANUPGRADE, replacing the
					// NOT_APPLICABLE just set.
					showFailedToast();
					
				}
			}
			break;
			
		case CLib.UE_DEV_UPGRADE_SET_FAIL:
			if(status == UPGRADING){
				status = NOT_APPLICABLE;
				showFailedToast();
			}
			break;
			
		case CLib.UE_DEV_UPGRADE_NOW_OK:
			// errNo 1 means the URL reached the device; errNo 0 means the device reports its own
			// upgrade succeeded.
			if(errNo == CODE_SEND_URL_SUCCESS){
				process = 100;
				status = UPGRADING;//升级完成回调
				hasUpgradingDevice--;
				resetScreenLock();
				pushUpgradeEvent();
			}else if(errNo == CODE_SELF_UPGRADE_SUCCESS){
				if(isTcpDev()){
					status = UPGRADING;//升级完成回调
					hasUpgradingDevice--;
					resetScreenLock();
					//tcp升级  还需等设备重启完成，超时后恢复状态
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							status = NOT_APPLICABLE;
							pushUpgradeEvent();
						}
					}, 90 * 1000);
				} else {
					status = NOT_APPLICABLE;
					process = 100;
					canUpdate = false;
					pushUpgradeEvent();
					AlertToast.showAlert(contextApplication, contextApplication.getString(R.string.v3_upgrate_ok));
				}
			}
			break;
			
		case CLib.UE_DEV_UPGRADE_NOW_FAIL:
			handleSelfUpgradeFail(errNo, handle);
			// Cleared first so that checkUpInfo actually schedules a new check.
			hasCheckedUpdate = false;
			checkUpInfo(para);
			break;
			
		// 上传固件进度
		case CLib.UE_DEV_UPGRADE_PROGRESS:
		    upLoadingCallBack(event,handle,errNo);
			break;
		default:
			break;
		}
	}
	
	// 自身升级失败处理
	private void handleSelfUpgradeFail(int errNo, int handle) {
		// Ignores failures for other handles; ERR_SELF_UPGRADING keeps the device UPGRADING, and
		// every other code resets it to NOT_APPLICABLE with canUpdate false.
		if (handle != devHandle) {
			return;
		}
		switch (errNo) {
		case ERR_SELF_CONNECT_SERVER:
			AlertToast.showAlert(contextApplication, contextApplication.getString(R.string.dev_not_connect_server));
			break;
		case ERR_SELF_UPGRADING:
			status = UPGRADING;
			process = 100;
			pushUpgradeEvent();
			AlertToast.showAlert(contextApplication, contextApplication.getString(R.string.v3_is_upgrating));
			break;
		case ERR_SELF_UNKNOW:
			AlertToast.showAlert(contextApplication, contextApplication.getString(R.string.dev_err_unknow) + errNo);
			break;
		default:
			AlertToast.showAlert(contextApplication, contextApplication.getString(R.string.dev_err_unknow) + errNo);
			break;
		}
		if (errNo != ERR_SELF_UPGRADING) {
			status = NOT_APPLICABLE;
			process = 100;
			canUpdate = false;
			pushUpgradeEvent();
		}
	}
	
	// 处理升级事件 end
	
	public boolean getCanShowUpgrade(DevInfo info) {
		// True only for a non-null, online device whose isUpgradeRead holds while the update alert
		// setting is on.
		boolean ret = false;
		if (info != null ) {
			
		       boolean isonline = info.is_online;		
		       if (isonline && info.isUpgradeRead() && Config.getInstance().getUpdateAlert()) {
			       ret = true;
		       }
		}
		return ret;
	}
	
	//主设备有从设备正在升级时为忙
	public boolean isBusy(){
		boolean ret = false;
		// Finds the user owning this handle and asks that user's master device whether a slave is
		// upgrading.
		UserInfo ui = UserManager.sharedUserManager().findUserInfoByObjectHandle(devHandle);
		if(ui != null){
			DevInfo slaveMaster = ui.getMasterDeviceInfo();
			if( slaveMaster != null){
				ret = slaveMaster.isSlaveUpgrading();
			}
		}
		return ret;
	}
	
	public void showDevUpViewIconNew(View view){
		// Created once and attached to the first view passed; later calls reuse it even with a
		// different view.
		if(devUpIconBadge == null)
		{
			devUpIconBadge = new BadgeView(contextApplication, view);
			devUpIconBadge.setText("");
		}
		
		if (!devUpIconBadge.isShown()) {
			devUpIconBadge.show();
		}		
		
	}
	public void dismissDevUpViewIconNew(){
		if (devUpIconBadge != null && devUpIconBadge.isShown()) {
			// toggle hides the badge here because it is shown.
			devUpIconBadge.toggle();
		}
		
	}
	
	
	
	// 上传固件进度回调
	public void upLoadingCallBack(int event, int dev_handle, int process) {
		// The raw value is stored first; once an upload reaches 100 or more it is clamped to 100
		// (103 becomes 100), the shared counter drops and status becomes UPGRADE_COMPLETE.
		this.process = process;
		Log.File.d("PhoneHandleDevUpgrade---升级进度"+this.process);
		if(status == UPLOADING && this.process >= 100){
			this.process = 100;
			hasUpgradingDevice--;
			resetScreenLock();
			status = UPGRADE_COMPLETE;
		}
	}
	
	private void showFailedToast(){
		AlertToast.showAlert(contextApplication
				, contextApplication.getString(R.string.htchp_firmware_update_fail));
		// Returns the device to UPGRADE_CANUPGRADE and clears hasCheckedUpdate so a later check
		// runs again.
		hasCheckedUpdate = false;
		status = UPGRADE_CANUPGRADE;
		CLib.sendEvent(0, CLib.UE_INFO_MODIFY, devHandle, 0);
	}

	public void upgradingEvent(int event, int dev_handle, int err_no) {

		// Completion is detected by an offline event followed by an online event while UPGRADING;
		// upState remembers the offline step, so an online event without it completes nothing.
		if (dev_handle != devHandle) {
			return;
		}

		switch (event) {

		case CLib.UE_LOGIN_OFFLINE:
			if (status == UPGRADING) {
				// 设备离线
				upState = UpgradingState.devOffline;
			}
			break;
		case CLib.UE_LOGIN_ONLINE:
			if (status == UPGRADING) {
				if (upState == UpgradingState.devOffline) {
					// 设备重启完成，表示升级成功
					upState = UpgradingState.devOnline;		// 显示升级完成
					status = UPGRADE_COMPLETE;
					if (upgradeListener != null) {
						upgradeListener.upgradeCompleteListener(devHandle);
					}

				}
			}
			break;
		default:
		}
	}

	private enum UpgradingState {
		na, devOffline, devOnline
	}
	
	public void keepAllScreenOn() {
		
		// Called after the counter was incremented, so this release step does nothing while an
		// upload is counted.
		resetScreenLock();
		
		// The static flag keeps a single lock for all devices instead of one per upload.
		if (!hasSetKeepScreenOnFlag) {
			mWakeLock = ((PowerManager) contextApplication.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
							"Debug");
			mWakeLock.acquire();// 屏幕保持常亮
			hasSetKeepScreenOnFlag = true;
		}

	}
	
	public void resetScreenLock(){
		if (mWakeLock != null && hasUpgradingDevice <= 0) {
			mWakeLock.release();
			mWakeLock = null;
			hasSetKeepScreenOnFlag = false;
		}
	}

	private final class UIHanderCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Reads "size" and "sn" from the message Bundle; a progress message updates
			// download_process only when sn maps to a known user.
			int size = 0;
			long sn = 0;
			if (msg.getData() != null) {
				size = msg.getData().getInt("size");
				sn = msg.getData().getLong("sn");
			}
			UserManager um = UserManager.sharedUserManager();

			UserInfo ui = um.findUserBySn(sn);
			switch (msg.what) {
			case SF_MSG_DOWNLOAD_FAILED:
				AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.common_bin_download_failed));
				break;
			case SF_MSG_DOWNLOAD:
				if (ui == null) {
				} else {
					download_process = size;
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	public void download() {
		// Shows a toast and stops if a slave device of the same master is upgrading.
		if (checkUpdateAndRemind()) {
			getUpfirmeware();
		}

	}

	private boolean checkUpdateAndRemind() {
		boolean ret = true;
		if (isBusy()) {
			Context ctx = CLibApplication.getAppContext();
			AlertToast.showAlert(ctx, ctx.getString(R.string.rf_gw_remind_upgrading));
			ret = false;
		}
		return ret;
	}
	
	public boolean update() {
		boolean ret = false;
		if (checkUpdateAndRemind()) {
			// Pushes the first file listed in saveDir and returns true only when the native call
			// returns RS_OK; with neither update flag set ret_int stays -1 and the failure branch
			// runs.
			List<File> list = FileUtils.listPathFiles(saveDir.getAbsolutePath());
			if (list == null || list.size() <= 0) {
				ret = false;
				
			} else {
				File file = list.get(0);
				String filepath = file.getAbsolutePath();
				if (!FileUtils.checkFilePathExists(filepath)) {
					ret = false;
				} else {
					int ret_int = -1;
					if(canUpdate){
						Log.File.d("PhoneHandleDevUpgrade--- wifi模组升级");
					    ret_int = CLib.ClDevUpdateCli(devHandle, filepath);
					}else if(stmCanUpdate){
						Log.File.d("PhoneHandleDevUpgrade--- 单片机升级");
						ret_int = CLib.ClDevStmUpdateCli(devHandle, filepath);
					}
					if(ret_int != CLib.RS_OK){
						AlertToast.showAlert(contextApplication
								, contextApplication.getString(R.string.htchp_firmware_update_fail));
						status = UPGRADE_CANUPGRADE;
						CLib.sendEvent(0, CLib.UE_INFO_MODIFY, devHandle, 0);
						Log.File.d("handle = "+devHandle+"  filepath = "+filepath);
						ret = false;
					}else{
						status = UPLOADING;
						ret = true;
						hasUpgradingDevice++;
						keepAllScreenOn();
					}
				}
			}
		}
		return ret;
	}
	
	private int invokeTcpUpdate(){
		// 进行tcp升级
		DevInfo di = MyUtils.getDevByHandle(devHandle, false);
		int ret = -1;
		if (di != null) {
			if (di.objs != null && di.objs.length > 0) {
				ret = CLib.ClSetDevUpdate(di.objs[0].handle);
			} else {
				ret = CLib.ClSetDevUpdate(di.handle);
			}
			
		}
		
		return ret;
	}
	
	private boolean isTcpDev() {
		return isOnline && !isUdpDev;
	}
	
	private boolean nativeIdentity() {
		boolean ret = false;
		if(true){
			ret = true;
		}
		
		return ret;
	}

	private boolean upgrade(String filePath) {
		int ret = -1;
		boolean reCheckVersion = false;
		// A null or empty path becomes "", which then fails the existence check and returns false.
		if (TextUtils.isEmpty(filePath)) {
			filePath = "";
		}
		if (!FileUtils.checkFilePathExists(filePath)) {
			return false;
		}

		if(canUpdate){
			Log.File.d("PhoneHandleDevUpgrade--- wifi模组升级");
		    ret = CLib.ClDevUpdateCli(devHandle, filePath);
		}else if(stmCanUpdate){
			Log.File.d("PhoneHandleDevUpgrade--- 单片机升级");
			ret = CLib.ClDevStmUpdateCli(devHandle, filePath);
		}
		// Same dispatch as update, but a failure goes through showFailedToast.
		if(ret != CLib.RS_OK){
			showFailedToast();
			Log.File.d("handle = "+devHandle+"  filepath = "+filePath);
			reCheckVersion = false;
		}else{

			status = UPLOADING;
			hasUpgradingDevice++;
			keepAllScreenOn();
			reCheckVersion = true;
		}
		return reCheckVersion;
	}

	private void download(String down_load_url, File saveDir,final long sn) {
		task = new DownloadTask(down_load_url, saveDir,sn);
		Log.File.d("PhoneHandleDevUpgrade---开始下载");
		// The download runs on a plain thread, so its callbacks and the update() it triggers run
		// off the main thread.
		new Thread(task).start();
	}

	private final class DownloadTask implements Runnable {
		private String path;
		private File saveDir;
		private FileDownloader loader;
		private long sn;

		public DownloadTask(String path, File saveDir, long sn) {
			this.path = path;
			this.saveDir = saveDir;
			this.sn = sn;
		}

		public void run() {
			try {
				loader = new FileDownloader(contextApplication, path, saveDir,
						1);
				loader.download(new DownloadProgressListener() {
					public void onDownloadSize(int size) {
						// Percentage of bytes received: 512000 of 1024000 gives 50.
						int new_value = size * 100 / loader.getFileSize();
						download_process = new_value;
						Log.File.d("PhoneHandleDevUpgrade---下载进度:"+download_process);
						// At 100 the upload starts directly from the download thread, and the
						// callback handler is dropped.
						if (download_process >= 100) {
							download_process = 100;
							status = DOWNLOAD_READY;	
							update();
							downLoadHandler = null;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// Any download exception resets progress, returns the device to
				// UPGRADE_CANUPGRADE, decrements the shared counter, and notifies the handler once
				// before dropping it.
				status = UPGRADE_CANUPGRADE;
				download_process = 0;
				hasUpgradingDevice--;
				resetScreenLock();
				Log.File.d("PhoneHandleDevUpgrade---下载错误");
				if(downLoadHandler != null){
					downLoadHandler.sendMessage(downLoadHandler.obtainMessage(SF_MSG_DOWNLOAD_FAILED));	
					downLoadHandler = null;

				}
			}
		}
	}
	
	public boolean isUpgrading(){
		// Strict bounds exclude UPGRADE_CANUPGRADE (0) and UPGRADE_COMPLETE (6).
		return status > 0 && status < 6;
	}
	
	// 该方法来获取是否有可获取升级的状态或有更多固件版本
	public boolean getCanUpdate() {

		return canUpdate || stmCanUpdate;
	}
	
	/**
	 * Returns the first cached file whose name appears in the release URL for the selected
	 * firmware, so a file a.bin matches a URL ending in /a.bin; null when the directory is missing
	 * or empty.
	 */
	private String findUpgradeFile(DevStateInfo devStateInfo, String upgradePath) {
		if(devStateInfo == null || TextUtils.isEmpty(upgradePath)){
			return null;
		}
		
		File root = new File(upgradePath);
		if(!root.exists() || !root.isDirectory()){
			return null;
		}
		
		List<File> list = FileUtils.listPathFiles(root.getAbsolutePath());
		if(list == null || list.isEmpty()){
			return null;
		}
		
		for(File file : list){
			if(canUpdate){
				if(devStateInfo.release_url.contains(file.getName())){
					return file.getPath();
				}
			}else{
			    if(stmCanUpdate){
					if(devStateInfo.stm_release_url.contains(file.getName())){
						return file.getPath();
					}
				}
			}
		}
		
		return null;
	}
	
	private void startUpdate(DevStateInfo devStateInfo, String upgradeRoot, String sn){
		// Does nothing once a download, upload or upgrade is under way.
		if(getCurrentStatus() >= DOWNLOADING){
			return;
		}
		
		String devTypeDir = getDevTypeDir();
		if (TextUtils.isEmpty(devTypeDir)) {
			return;
		}
		
		String upgradePath = getUpgrateDevPath(devTypeDir);
		String filePath = findUpgradeFile(devStateInfo, upgradePath);
		if(!TextUtils.isEmpty(filePath)) {
			status = DOWNLOAD_READY;
			Log.File.d("PhoneHandleDevUpgrade---找到升级文件，直接升级，路径："+filePath);
			upgrade(filePath);
		} else {
			Log.File.d("PhoneHandleDevUpgrade---没有升级文件，开始下载");
			status = DOWNLOADING;
			saveDir = new File(upgradePath);
			Log.File.d("PhoneHandleDevUpgrade---创建存储目录："+FileUtils.createDir(upgradePath));
			// Old files are removed before downloading, since update() takes the first listed
			// file.
			FileUtils.deleteDirectory(saveDir.getAbsolutePath());
			
			if(canUpdate){
				Log.File.d("PhoneHandleDevUpgrade--- wifi模组下载");
			    download(devStateInfo.release_url, saveDir,devSn);
			} else {
			    if(stmCanUpdate){
			    	Log.File.d("PhoneHandleDevUpgrade--- 单片机下载");
					download(devStateInfo.stm_release_url, saveDir,devSn);
				}
			}
		}
	}
	
	private String getDevTypeDir(){
		DevInfo devInfo = MyUtils.getDevByHandle(devHandle, false);
		if(devInfo != null){
			// Builds "<sub_type>-<ext_type>", e.g. 3 and 7 give "3-7", so devices of one type
			// share a cache directory.
			return devInfo.sub_type + "-" + devInfo.ext_type;
		}
		
		return null;
	}
	
	private String getUpgrateDevPath(long sn) {
		String sn_str = MyUtils.FormatSn(sn);

		String root_path = fileUtils.dirForApp() + File.separator + "upgrade";
		if(canUpdate){
			root_path += File.separator + "dev" + File.separator + sn_str;
		}else{
		    if(stmCanUpdate){
		    	root_path += File.separator + "stm" + File.separator + sn_str;
			}
		}
		
		if (fileUtils.hasSD()) {
			return fileUtils.getSDPATH() + File.separator + root_path;
		}

		return fileUtils.getFILESPATH() + File.separator + root_path;
	}
	
	/**
	 * Gives <storage>/<dirForApp>/upgrade/dev/<devDir> or .../stm/<devDir> depending on the update
	 * flags, with storage the SD path when hasSD is true and the files path otherwise.
	 */
	private String getUpgrateDevPath(String devDir) {

		String root_path = fileUtils.dirForApp() + File.separator + "upgrade";
		if(canUpdate){
			root_path += File.separator + "dev" + File.separator + devDir;
		}else{
		    if(stmCanUpdate){
				root_path += File.separator + "stm" + File.separator + devDir;
			}
		}

		if (fileUtils.hasSD()) {
			return fileUtils.getSDPATH() + File.separator + root_path;
		}

		return fileUtils.getFILESPATH() + File.separator + root_path;
	}
	
	public PhoneHandleDevUpgrade refreshUpInfo(DevInfo devInfo)
	{
		// A DevInfo for another serial or handle is ignored; otherwise the online flags are
		// refreshed and this object is attached to devInfo.upInfo.
		if(devInfo == null || devSn != devInfo.sn || devHandle != devInfo.handle)
		{
			return this;
		}
		isOnline = devInfo.is_online;
		isUdpDev = devInfo.is_udp_ctrl && devInfo.is_online;
		devInfo.upInfo = this;
		return this;
	}
	
	/**
	 * 获取设备固件升级信息并开始升级
	 * 
	 */
	public void getUpfirmeware() {
		devStateInfo = CLib.ClGetDevStateInfo(devHandle);
		
		if(devStateInfo != null){
			Log.File.d("PhoneHandleDevUpgrade--- can_update = "+ devStateInfo.can_update);
			Log.File.d("PhoneHandleDevUpgrade--- stm_can_update = "+ devStateInfo.stm_can_update);
			Log.File.d("PhoneHandleDevUpgrade--- release_url = "+ devStateInfo.release_url);
			Log.File.d("PhoneHandleDevUpgrade--- stm_release_url = "+ devStateInfo.stm_release_url);
		}else{
			// 做异常处理  为null 不做下载处理
			return;
		}
		if (devStateInfo != null && (devStateInfo.can_update
				|| devStateInfo.stm_can_update)) {
				if(nativeIdentity()){
					// Copied before any paths are built, because getUpgrateDevPath and
					// findUpgradeFile branch on these flags.
					canUpdate = devStateInfo.can_update;
					stmCanUpdate = devStateInfo.stm_can_update;
					String upgradeRoot = fileUtils.dirForApp() + File.separator + "upgrade";
					if (isTcpDev()) {
						//tcp 升级
						status = UPGRADING;
						int ret = invokeTcpUpdate();
						if(ret != CLib.RS_OK)
						{
							status = NOT_APPLICABLE;
							showFailedToast();
						}
						pushUpgradeEvent();
						
					} else {
						startUpdate(devStateInfo, upgradeRoot, strSn);
					}
				}
			}
	}
	
	/**
	 * 压入事件，需要在各个Window上处理这种事件
	 */
	private void pushUpgradeEvent() {
		
		CLib.sendEvent(0, CLib.UE_INFO_MODIFY, devHandle, 0);
	}

	//重置状态
	public void resetStatus() {
		// Leaves stmCanUpdate, process and hasCheckedUpdate as they are.
		upState = UpgradingState.na;
		status = NOT_APPLICABLE;
		canUpdate = false;
		downLoadHandler = null;
		upgradeListener = null;
	}
}
