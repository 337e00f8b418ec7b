/*
 * Keeps an in-memory copy of the linkage (home and community) data that the native library
 * reports, and turns the library's events into export objects that the app's screens read.
 * clibEventCallback sends each event to a handler that refreshes the inner LinkageInfo and
 * LinkageCommunity model from CLibService; innertoExport then rebuilds exportCommunitys from that
 * model, and most public getters and commands work on the active community found in that list. A
 * download-task counter, changed through AsyncDownloadHandler messages, decides when loading is
 * done. Events whose handler returns false wait in clibEventQueue until popEvent re-sends them
 * once the counter reaches zero. activeCommunityId is stored through Config and used by almost
 * every lookup.
 */
package com.galmevo.linkage.datas;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LanUserInfo;
import com.ixnezo.clib.LinkageNotify;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LinkageManager {
	/**
	 * Message codes for AsyncDownloadHandler. WHAT_CLEAR sets downTaskCount to zero, WHAT_ADD adds
	 * one, and WHAT_CUT subtracts one and may rebuild the exports and flush queued events.
	 */
	public static final int WHAT_CLEAR = 0;
	public static final int WHAT_ADD = 1;
	public static final int WHAT_CUT = 2;

	public static final int RULE_ALL = 0;

	public static final int LABLE_MAX = 255;
	/**
	 * Of these codes, only LA_APP_VER_IS_TOO_SMALL is read in this class: clibEventCallback
	 * compares it with the error value of a server link failure.
	 */
	public static final int LA_HOME_REG_SESSION_IS_OFFLINE = 10;
	public static final int LA_HOME_DEL_FAILED_DEF = 9;
	public static final int LA_PHONE_LOGIN_PASSWD_ERR = 8;
	public static final int LA_PHONE_DEFAULT_HOME_SERVER_OFFLINE = 7;
	public static final int LA_PHONE_REPLACE_FAILED = 6;
	public static final int LA_PHONE_CREATE_FAILED_EXIST = 5;
	public static final int LA_PHONE_NOT_EXIST = 4;
	public static final int LA_PHOME_LOGIN_FAILED_LOGINED = 3;
	public static final int LA_PHONE_ALL_SESSION_OFFLINE = 2;
	public static final int LA_PHONE_ACOUNT_EXIST = 1;
	public static final int LA_NET_TIMEOUT = 11;
	public static final int LA_ERR_OTHER_HOME = 0;
	public static final int LA_APP_VER_IS_TOO_SMALL = 99;
	/**
	 * Means that no community is active. The id getters return it when nothing matches, and
	 * trySetActiveCommunity treats id 0 as unset.
	 */
	public static final int DANGLING_COMMUNITY_ID = 0;


	/**
	 * Delay in milliseconds (5000 ms, so 5 s) before a server-link-failed event is sent again when
	 * the app version is reported as too low.
	 */
	private static final long DEF_VERSION_OLD_DELAY = 5000;
	private static LinkageManager _instance = null;
	public static final String BROADCAST_INTENT_FLAG_WHETHER_HAS_RULE = "broadcast_whether_has_rule";

	/* linkage config */
	static final long DELAY_INNER_TO_EXPORT = 3 * 1000;
	static final String MODULE_PATH_ROOT = "module";
	static final String TRIGGER_IMG_ROOT = "/trigger_img";
	static final String EXECUTIVE_IMG_ROOT = "/executive_img";
	static final String TRIIGER_IMG_PREFIX = "trigger";
	static final String EXECUTIVE_IMG_PREFIX = "executive";
	static final String IMG_FORMAT_PNG = ".png";
	static final byte SN_TYPE_WIFI = 1;
	static final byte SN_TYPE_RF_SLAVE = 2;
	/**
	 * Language bytes sent to the library. langMap produces them, and getLanguage falls back to
	 * LA_LANG_CN when the library returns a negative value.
	 */
	static final byte LA_LANG_CN = (byte) 1;
	static final byte LA_LANG_EN = (byte) 2;
	static final byte LA_LANG_ES = (byte) 3;
	/**
	 * likelyCommunityId picks a community only when its devInLanRatio is strictly greater than
	 * this value, so a ratio of exactly 0.5 does not qualify.
	 */
	private static final double LIKELY_COMMUNITY_RATIO = 0.5;


	/**
	 * The inner model. It stays null until a user-changed event finds library data, and it is set
	 * back to null when that data disappears.
	 */
	private LinkageInfo linkageInfo;
	/**
	 * The last library snapshot. doUpdateUserName and doManifestChanged ask the library to fill
	 * fields of this object in place, so they do nothing until doUserChanged has set it.
	 */
	private CLibLinkageInfo cLibLinkageInfo;
	/**
	 * Starts from the persisted Config value. It is later changed by setCurrentCommunity,
	 * trySetActiveCommunity, doCommunityChanged and communityDel.
	 */
	private int activeCommunityId = DANGLING_COMMUNITY_ID;
	LinkageCommunity parsingCommunity; // the community whose rules are being parsed: their modules are its own
	/**
	 * Set by the kicked event and cleared by a successful login or switch.
	 */
	private boolean isUserKicked = false;

	/**
	 * Rebuilt from scratch by innertoExport, with the default home first. The list object is also
	 * the lock for every read and write of it.
	 */
	private ArrayList<LinkageCommunityExport> exportCommunitys = new ArrayList<>();

	private AsyncDownloadHandler asyncHandler = new AsyncDownloadHandler();
	/**
	 * addDownTask changes this directly, while clear and cut go through handler messages. Changes
	 * from the two paths are therefore applied at different times.
	 */
	private int downTaskCount = 0;
	/**
	 * Events that were not passed on because download tasks were still running. popEvent re-sends
	 * them and empties the list.
	 */
	ArrayList<ClibEventMsg> clibEventQueue = new ArrayList<>();
	/**
	 * Device handles for which ClLanuserSetUerInfo returned RS_OK. The LAN user info is sent only
	 * once per handle.
	 */
	private HashSet<Integer> lanUserSet = new HashSet<>();


	/**
	 * Caches keyed by a version string. Each map is guarded by its own lock in the get and put
	 * helpers.
	 */
	private HashMap<String, LnkgModule> modules = new HashMap<>();
	private HashMap<String, LnkgManifest> manifests = new HashMap<>();
	private boolean appVersionLow = false;
	private boolean userLoginFailed = false;
	private boolean userPwdErr = false;
	/**
	 * Filled once in the constructor. getDefLabels renames these same objects and refills their
	 * device lists on every call, then returns this list itself.
	 */
	private ArrayList<LnkgLabelExport> defLabels = new ArrayList<>();
	/**
	 * Only read and written through isNeedReloadInfo and setReloadInfo.
	 */
	private boolean reloadInfo = false;


	/**
	 * Restores the persisted active community id and builds the default labels of types 2, 1, 3
	 * and 4, or only types 1 and 4 when Config reports the OEM variant flag. getDefLabels names
	 * these labels by index, so their order must match the string resource array.
	 */
	private LinkageManager() {
		activeCommunityId = Config.getInstance(CLibApplication.getAppContext()).getCurLinkageCommunityId();
		int[] defLabelType = {2, 1, 3, 4};
		if (Config.getInstance().isOemWoxter()) {
			defLabelType = new int[]{1, 4};

		}
		for (int i = 0; i < defLabelType.length; ++i) {
			defLabels.add(new LnkgLabelExport(defLabelType[i], null));
		}
	}

	/**
	 * Creates the single instance lazily, on the first call.
	 */
	public static LinkageManager getInstance() {
		if (_instance == null)
			_instance = new LinkageManager();
		return _instance;
	}

	/**
	 * Adds to the counter at once, not through the handler, while cuts are applied only when their
	 * WHAT_CUT message is handled. For example, addDownTask(3) followed by three finishDownTask
	 * calls reaches 0 on the third handled cut, which then rebuilds the exports and flushes the
	 * queued events.
	 */
	public void addDownTask(int count) {
		downTaskCount += count;
		Log.CLib.d("xxxddd add count = " + downTaskCount);
	}

	public void clearDownTask() {
		asyncHandler.sendEmptyMessage(WHAT_CLEAR);
	}

	public void finishDownTask() {
		asyncHandler.sendEmptyMessage(WHAT_CUT);
	}

	/**
	 * Done means the count is zero and no WHAT_ADD message is waiting. WHAT_CUT messages that are
	 * still waiting are not checked.
	 */
	public boolean isDownTaskFinish() {
		return (downTaskCount == 0 && !asyncHandler
				.hasMessages(WHAT_ADD));
	}


	/**
	 * Posts the event back to the library through CLib.sendEvent after the delay, using a Handler
	 * tied to the calling thread's Looper. It returns false, so clibEventCallback also queues the
	 * event until the downloads finish.
	 */
	private boolean delayPass(int event, int handle, int err, long delay) {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				CLib.sendEvent(0, event, handle, err);
			}
		}, delay);
		return false;
	}

	boolean isNeedReloadInfo() {
		return reloadInfo;
	}

	void setReloadInfo(boolean reloadInfo) {
		this.reloadInfo = reloadInfo;
	}

	/**
	 * Rebuilds the inner model from the library's current linkage info. It returns true when that
	 * info is gone. Otherwise it returns whether the downloads are finished, so an event that
	 * arrives during loading is queued and sent again later.
	 */
	private boolean doUserChanged(int event, int handle, int err) {
		cLibLinkageInfo = CLibService.getInstance().getClibLinkageInfo();
		// no linkage info any more: drop all cached linkage data
		if (cLibLinkageInfo == null) {
			Log.CLibService.d("xxxddd linkage clean linkageInfo");
			linkageInfo = null;
			synchronized (exportCommunitys) {
				exportCommunitys.clear();
			}
			return true;
		}
		// Slaves are filtered on the library objects before the model copies them, so the model
		// only ever holds filtered slave lists.
		doFilterAllCommunitiesSlaves(cLibLinkageInfo.communities);
		if (linkageInfo == null) {
			linkageInfo = new LinkageInfo(cLibLinkageInfo);
		} else {
			linkageInfo.clibDataTrans(cLibLinkageInfo);
		}
		// With no user name there is no account whose login can have failed, so both failure flags
		// are cleared.
		if(getUserName() == null ) {
			userLoginFailed = false;
			userPwdErr = false;
		}
		// The active community is chosen before UserManager is refreshed and the exports are
		// rebuilt, so both steps see the new id.
		trySetActiveCommunity();
		UserManager.sharedUserManager().updateLinkageDev();
		innertoExport();
		// The one-time import of local devices or login runs only once the active community is
		// online.
		if (isCommunityOnline()) {
			addLocalDevOnce();
		}
		return isDownTaskFinish();
	}

	/**
	 * Copies the new rule states from the library community with the same handle into the inner
	 * community, then rebuilds the exports. It always lets the event pass.
	 */
	private boolean doCommunityRuleExecSuccess(int event, int handle, int err) {
		LinkageCommunity community;
		community = findCommunityByHandle(handle);
		if (community != null) {
			CLibLinkageCommunity clibCommunity = CLibService.getInstance().getClibLinkageCommunity(handle);
			if (clibCommunity != null) {
				community.updateRuleState(clibCommunity);
			}
			innertoExport();
		}
		return true;
	}

	/**
	 * Clears the kicked and failure flags, then reads the user name again from the library.
	 */
	private boolean doUserLoginSuccess(int event, int handle, int err) {
		isUserKicked = false;
		userLoginFailed = false;
		userPwdErr = false;
		return doUpdateUserName(event, handle, err);
	}

	private boolean doUserPwdError(int event, int handle, int err) {
		userLoginFailed = true;
		userPwdErr = true;
		return true;
	}

	/**
	 * Asks the library to fill user_name in the snapshot, then stores it in the model and in
	 * Config. Nothing changes when the snapshot is null or the call fails, and the event always
	 * passes.
	 */
	private boolean doUpdateUserName(int event, int handle, int err) {
		if (cLibLinkageInfo != null
				&& CLib.ClLkUserGetName(cLibLinkageInfo) == CLib.RS_OK) {
			if (linkageInfo != null)
				linkageInfo.setUserName(cLibLinkageInfo.user_name);
			Config.getInstance(CLibApplication.getAppContext())
					.setLinkageUser(cLibLinkageInfo.user_name);
		}
		return true;
	}

	/**
	 * Empties the model's contents but keeps the LinkageInfo object, unlike doUserChanged, which
	 * sets it to null. The export list is cleared so the screens show no communities.
	 */
	private boolean doUserKicked(int event, int handle, int err) {
		isUserKicked = true;
		if (linkageInfo != null)
			linkageInfo.clean();
		synchronized (exportCommunitys) {
			if (exportCommunitys != null) {
				exportCommunitys.clear();
			}
		}
		return true;
	}

	private boolean doLoginFailed(int event, int handle, int err) {
		userLoginFailed = true;
		return doUpdateUserName(event, handle, err);
	}

	/**
	 * Refreshes the manifest and the user id list from the library. It always returns false, so
	 * every such event is queued and sent again through popEvent when the downloads finish.
	 */
	private boolean doManifestChanged(int event, int handle, int err) {
		if (cLibLinkageInfo != null
				&& CLib.ClLkUpdateManifest(cLibLinkageInfo) == CLib.RS_OK
				&& linkageInfo != null) {
			linkageInfo.updateManifest(cLibLinkageInfo);
			linkageInfo.updateUserId(cLibLinkageInfo.user_id);
		}
		return false;
	}

	/**
	 * Refreshes one inner community from its library copy and rebuilds the exports. If no
	 * community is active, the first changed community that the library accepts as active becomes
	 * active and is persisted.
	 */
	private boolean doCommunityChanged(int event, int handle, int err) {
		LinkageCommunity community;
		CLibLinkageCommunity clibCommunity;
		community = findCommunityByHandle(handle);
		if (community != null
				&& (clibCommunity = CLibService.getInstance()
				.getClibLinkageCommunity(handle)) != null) {
			community.clibDataTrans(clibCommunity);
			if (activeCommunityId == DANGLING_COMMUNITY_ID
					&& CLib.ClLkCommunitySetActive(community.id) == CLib.RS_OK) {
				activeCommunityId = community.id;
				Config.getInstance(CLibApplication.getAppContext())
						.setCurLinkageCommunityId(activeCommunityId);
			}
			// UserManager's linkage device list follows only the active community, so changes to
			// other communities do not touch it.
			if (community.id == activeCommunityId) {
				UserManager.sharedUserManager().updateLinkageDev();
			}
			innertoExport();
		}
		if (isCommunityOnline()) {
			addLocalDevOnce();
		}
		return isDownTaskFinish();
	}

	/**
	 * Runs only while Config's first-run flag is set, and clears that flag first, so later calls
	 * do nothing. It either logs in the preferred phone user with the saved password, or imports
	 * the locally saved devices into UserManager and then refreshes the current community's
	 * devices.
	 */
	private boolean addLocalDevOnce() {
		Config config = Config.getInstance(CLibApplication.getAppContext());
		if (config.isLinakgeFirstRun()) {
			config.setLinkageFirstRun();
			SQLiteHelper sql = SQLiteHelper.getInstance();

			if (config.isPrefPhoneUser()) {
				config.setPrefPhoneUser(false);
				UserInfo userInfo = sql
						.get_current_user(CLibApplication.getAppContext());

				if (userInfo != null
						&& !TextUtils.isEmpty(userInfo.password)) {
					CLib.ClUserLogin(userInfo, userInfo.username,
							userInfo.password, 0);
				}
			}else {
				ArrayList<UserInfo> user_infos = sql
						.getLocalDevType(CLibApplication.getAppContext());
				if (user_infos != null && user_infos.size() > 0) {
					for (int i = 0; i < user_infos.size(); i++) {
						UserManager.sharedUserManager().addUser(
								String.valueOf(user_infos.get(i).local_devsn),
								user_infos.get(i).password);
					}
				}
				// doCommunityDevChanged reads only the handle, so the event number passed here has
				// no effect.
				doCommunityDevChanged(2105,
						getCurrentCommunityHandle(), 0);
			}
		}
		return false;
	}

	/**
	 * Copies the device list of the library community with the same handle into the inner
	 * community. It refreshes UserManager only for the active community, then rebuilds the
	 * exports.
	 */
	private boolean doCommunityDevChanged(int event, int handle, int err) {
		LinkageCommunity community;
		community = findCommunityByHandle(handle);
		if (community != null) {
			CLibLinkageCommunity clibCommunity = CLibService.getInstance()
					.getClibLinkageCommunity(community.handle);
			if (clibCommunity != null) {
				community.updateDevs(clibCommunity);
			}
			if (community.id == activeCommunityId) {
				UserManager.sharedUserManager().updateLinkageDev();
			}
			innertoExport();
		}
		return true;
	}

	/**
	 * Nothing is refreshed for this event, and it always passes.
	 */
	private boolean doCommunityShareSuccess(int event, int handle, int err) {
		return true;
	}

	private boolean doCommunityShareReqSuccess(int event, int handle, int err) {
		LinkageCommunity community;
		community = findCommunityByHandle(handle);
		if (community != null) {
			CLibLinkageCommunity clibCommunity = CLibService.getInstance()
					.getClibLinkageCommunity(handle);
			if (clibCommunity != null) {
				community.updateShareCode(clibCommunity);
			}
			innertoExport();
		}
		return true;
	}

	/**
	 * Rebuilding from the inner model replaces every export object, so any change made directly on
	 * an export (for example setLocalName or addLocalDev) is dropped in favour of the model's
	 * state.
	 */
	private boolean doFailed(int event, int handle, int err) {
		innertoExport();
		return true;
	}

	private boolean doNothing() {
		return true;
	}

	/**
	 * Builds a new export for each inner community on every call, so export references that
	 * callers got earlier stop being updated. Each export also receives the current
	 * download-finished flag. A default home is put at index 0; if there are several, the last one
	 * handled ends up first.
	 */
	private void innertoExport() {
		synchronized (exportCommunitys) {
			exportCommunitys.clear();
			if (linkageInfo != null && linkageInfo.communities != null) {
				for (LinkageCommunity community : linkageInfo.communities) {
					LinkageCommunityExport exportCommunity = new LinkageCommunityExport(
							community, isDownTaskFinish());

					if (exportCommunity.is_def_home)
						exportCommunitys.add(0, exportCommunity);
					else
						exportCommunitys.add(exportCommunity);
				}
			}
		}
	}

	/**
	 * Sends every queued event back to the library in queue order, then clears the queue.
	 */
	private void popEvent() {
		for (ClibEventMsg event : clibEventQueue) {
			CLib.sendEvent(0, event.event, event.handle, event.error);
			Log.CLib.d("xxxddd send delayed event = " + event.event + " handle = " + event.handle);
		}
		clibEventQueue.clear();
	}

	/**
	 * Filters the device's slaves and records its type. It then replaces the device in the first
	 * export community that accepts it and, separately, in the first inner community that accepts
	 * it, stopping at the first match in each list.
	 */
	private void replaceDevByDevInfo(DevInfo devInfo) {
		if (devInfo == null)
			return;
		devInfo.filterSlave();
		DevLocalInfoUtil.getInstance().setDevType(devInfo);

		synchronized (exportCommunitys) {
			for (LinkageCommunityExport community : exportCommunitys) {
				if (community.replaceDev(devInfo))
					break;
			}
		}

		if (linkageInfo != null) {
			for (LinkageCommunity community : linkageInfo.communities) {
				if (community.replaceDev(devInfo))
					break;
			}
		}
	}

	/**
	 * For a slave handle, updates the slave inside its owning device as found in the exports. For
	 * any other handle, takes the master device from the library's user info and replaces it
	 * everywhere.
	 */
	private void procClibEvent(int handle) {
		if (MyUtils.isSlaveHandle(handle)) {
			Slave cLibSlave = CLibService.getInstance().getSlaveInfo(handle);
			if (cLibSlave != null) {
				DevInfo dev = findDevByHandle(handle);
				if (dev != null)
					dev.ReplaceSlave(cLibSlave);
			}
		} else {
			UserInfo cLibUser = CLibService.getInstance().getUserInfo(handle);
			if (cLibUser != null) {
				replaceDevByDevInfo(cLibUser.getMasterDeviceInfo());
			}
		}
	}

	/**
	 * Returns true only when every serial number is found among the active community's devices and
	 * all of them are of one kind: either all master serials or all object serials inside a
	 * master. For example, [master A, master B] gives true, [master A, slave s] gives false, and
	 * any unknown serial gives false. An empty list returns true, because the loop never runs.
	 */
	boolean checkRuleSn(ArrayList<Long> snList) {
		if (snList == null)
			return false;
		DevInfo[] devs = getCurInnerCommunityDevs();
		if (devs == null)
			return false;
		// 1 - get master
		// 2 - get slave
		int type = 0;
		// type keeps the kind of the serials seen so far: 0 before the first one, then 1 for
		// master or 2 for object.
		for (Long sn : snList) {
			int snType = 0;
			for (DevInfo dev : devs) {
				if (dev.sn == sn) {
					if (type == 2)
						return false;
					snType = 1;
				} else {
					if (dev.findObjBySn(sn) != null) {
						if (type == 1)
							return false;
						snType = 2;
					}
				}
				if (snType != 0)
					break;
			}

			if (snType == 0)
				return false;
			type = snType;
		}
		return true;
	}


	/**
	 * Returns whether the event may be passed on now. When the handler returns false, the event is
	 * stored in clibEventQueue and popEvent sends it again once all download tasks have finished.
	 */
	public boolean clibEventCallback(int event, int handle, int err) {
		boolean pastEvent = true;
		Log.CLib.d("---xxxddd linkage event = " + event + " handle = " + handle + " errro = " + err);
		switch (event) {
			// When a gateway of the RFGWS3 type comes online, the LAN user info is pushed again
			// for all online communities.
			case CLib.UE_LOGIN_ONLINE: {
				DevInfo dev = MyUtils.getDevByHandle(handle, false);
				if (dev != null && RFGWS3Dev.isRFGWS3Dev(dev)) {
					doSetLanUserInfo(event, handle, err);
				}
				pastEvent = true;
				break;
			}
			case CLib.LA_USER_CHANGED:
			case CLib.LA_PHONE_CREATE_SUCCESS:
			case CLib.LA_USER_SHARE_ADD_ONE_HOME_SUCCESSED:
				pastEvent = doUserChanged(event, handle, err);
				break;
			// After the community is refreshed, the LAN user info is pushed to the gateways of
			// every online community.
			case CLib.LA_HOME_CHANGED:
			case CLib.LA_LABEL_ADD_SUCCESS:
			case CLib.LA_LABEL_DEL_SUCCESS:
			case CLib.LA_LABEL_BIND_SUCCESS:
			case CLib.LA_SHORTCUT_ADD_SUCCESSD:
			case CLib.LA_SHORTCUT_DEL_SUCCESSD:
				pastEvent = doCommunityChanged(event, handle, err);
				doSetLanUserInfo(event, handle, err);
				break;
			// These failures need no state to be refreshed and always pass.
			case CLib.LA_HOME_DEL_FAILED:
			case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
			case CLib.LA_HOME_SHARE_REGISTOR_FAILED:
			case CLib.LA_LABEL_ADD_FAILED:
			case CLib.LA_LABEL_DEL_FAILED:
			case CLib.LA_LABEL_BIND_FAILED:
			case CLib.LA_SHORTUT_ADD_FAILED:
			case CLib.LA_SHORTCUT_DEL_FAILED:
				pastEvent = true;
				break;
			case CLib.LA_HOME_ADDDEV_FAILED:
			case CLib.LA_HOME_ADDDEV_CHANGED:
			case CLib.LA_HOME_REMOVEDEV_FAILED:
				pastEvent = doCommunityDevChanged(event, handle, err);
				break;
			case CLib.LA_HOME_SHARE_REGISTER_SUCCESSED:
				pastEvent = doCommunityShareSuccess(event, handle, err);
				break;
			case CLib.LA_HOME_SHARE_DESC_CHANGE_FAILED:
			case CLib.LA_HOME_SHARE_DESC_DELETE_FAILED:
			case CLib.LA_HOME_CREATE_FAILED:
			case CLib.LA_HOME_SHARE_REGISTER_ALREADY:
			case CLib.LA_LINK_CONF_EXEC_FAILED:
				pastEvent = doFailed(event, handle, err);
				break;
			case CLib.LA_SHARE_REQ_SUCCESSED:
				pastEvent = doCommunityShareReqSuccess(event, handle, err);
				break;
			case CLib.LA_HOME_CONF_DEV_MOVE_FAILED:
				pastEvent = doCommunityDevChanged(event, handle, err);
				break;
			case CLib.LA_LINK_CONF_EXEC_SUCCESSED:
				pastEvent = doCommunityRuleExecSuccess(event, handle, err);
				break;
			case CLib.LA_PHONE_CREATE_FAILED:
			case CLib.LA_PHONE_LOGOUT_FAILED:
			case CLib.LA_PHONE_LOGOUT_SUCCESS:
			case CLib.LA_PHONE_DEL_FAILED:
			case CLib.LA_PHONE_DEL_SUCCESS:
			case CLib.LA_PHONE_SWICH_FAILED:
				pastEvent = doUpdateUserName(event, handle, err);
				break;
			case CLib.LA_PHONE_LOGIN_FAILED:
				pastEvent = doLoginFailed(event, handle, err);
				break;
			case CLib.LA_PHONE_LOGIN_SUCCESS:
			case CLib.LA_PHONE_SWICH_SUCCESS:
				pastEvent = doUserLoginSuccess(event, handle, err);
				break;
			case CLib.LA_PHONE_PASSWD_MODIFY_SUCCESS:
			case CLib.LA_PHONE_PASSWD_MODIFY_FAILED:
			case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:
			case CLib.LA_SERVER_PUSH_MSG:
				pastEvent = doNothing();
				break;
			case CLib.LA_KICKED_BY_OTHER_USER:
				pastEvent = doUserKicked(event, handle, err);
				break;
			case CLib.LA_SERVER_LINK_FAILED:
				// The app-version-low flag stays set once raised, and the event is re-sent after
				// DEF_VERSION_OLD_DELAY. Because delayPass returns false, the event is also
				// queued.
				if (err == LA_APP_VER_IS_TOO_SMALL) {
					appVersionLow = true;
					pastEvent = delayPass(event, handle, err, DEF_VERSION_OLD_DELAY);
				} else
					pastEvent = doNothing();
				break;
			case CLib.LA_CAP_FILE_CHANGED:
				pastEvent = doManifestChanged(event, handle, err);
				break;
			case CLib.LA_PHONE_PASSWD_ERR:
				pastEvent = doUserPwdError(event, handle, err);
				break;
			default:
				// Device refresh events outside the linkage range update the cached device objects
				// in the exports and the inner model.
				if (!MyUtils.isLaEvent(event)
						&& MyUtils.isDevInfoRefreshEvent(event)) {
					procClibEvent(handle);
					// a device neither in a home nor logged in on its own: not passed, and not
					// queued either
					if (findDevByHandle(handle) == null && CLib.DevLookup(handle) == null) {
						return false;
					}
				}
				pastEvent = true;
				break;
		}
		// An identical (event, handle, err) entry is moved to the end instead of being added
		// again, so each triple appears at most once, ordered by its latest arrival. For example,
		// queue [X, Y] plus X again gives [Y, X].
		if (!pastEvent) {
			int index = findEventInQueue(event, handle, err);
			if (index < 0) {
				clibEventQueue.add(clibEventQueue.size(), new ClibEventMsg(
						event, handle, err));
			} else {
				ClibEventMsg msg = clibEventQueue.get(index);
				clibEventQueue.remove(index);
				clibEventQueue.add(msg);
			}
		}
		Log.CLib.d("xxxddd pastEvent = " + pastEvent);
		return pastEvent;
	}

	/**
	 * Accepts every event.
	 */
	public boolean isCareEvent(int event) {
		return true;
	}

	/**
	 * Returns the index of the queued entry with the same event, handle and error, or -1.
	 */
	private int findEventInQueue(int event, int handle, int err) {
		if (clibEventQueue != null) {
			for (int i = 0; i < clibEventQueue.size(); ++i)
				if (clibEventQueue.get(i).isSame(event, handle, err))
					return i;
		} else
			return -1;
		return -1;
	}

	/**
	 * Logs the module, member and device counts of each inner community, then the module count of
	 * each export, for debugging.
	 */
	public void print() {
		Log.CLibService.d("xxxddd print communitys");
		if (linkageInfo != null && linkageInfo.communities != null) {
			Log.CLibService.d("xxxddd communitys num = "
					+ linkageInfo.communities.size());
			for (LinkageCommunity community : linkageInfo.communities) {
				if (community.modules != null)
					Log.CLibService.d("xxxddd community  mode size = "
							+ community.modules.size());

				if (community.members != null) {
					for (LinkageCommunityMember member : community.members) {
						Log.CLibService.d("xxxddd community member");
						if (member.desc != null)
							Log.CLibService.d("xxxddd community member desc = "
									+ member.desc);
					}
				}

				if (community.dev != null) {
					for (DevInfo dev : community.dev) {
						Log.CLibService.d("xxxddd community dev = " + dev.sn);
					}
				}
			}
		}

		synchronized (exportCommunitys) {
			for (LinkageCommunityExport community : exportCommunitys) {
				if (community.modules != null)
					Log.CLibService.d("xxxddd community export mode size = "
							+ community.modules.size());
			}
		}
	}

	private LinkageCommunity findCommunityByHandle(int handle) {
		if (linkageInfo != null)
			return linkageInfo.findCommunityByHandle(handle);
		return null;
	}

	private LinkageCommunityExport findExportCommunityByHandle(int handle) {
		synchronized (exportCommunitys) {
			for (LinkageCommunityExport community : exportCommunitys) {
				if (community.handle == handle)
					return community;
			}
		}
		return null;
	}

	/**
	 * Looks up the module cached under a version string, under the map's lock.
	 */
	LnkgModule getModule(String version) {
		synchronized (modules) {
			return modules.get(version);
		}
	}

	/**
	 * While parsingCommunity is set, module ids resolve against the community whose rules are
	 * being parsed; otherwise they resolve against the active community.
	 */
	public LnkgModule findInnerModule(int id) {
		LinkageCommunity community = parsingCommunity != null ? parsingCommunity : findCommunityById(activeCommunityId);
		if (community != null) {
			return community.findModule(id);
		}
		return null;
	}

	void putModule(String version, LnkgModule module) {
		synchronized (modules) {
			modules.put(version, module);
		}
	}

	/**
	 * Looks up the rule by id in the active inner community and wraps it in a new export object.
	 * Returns null when there is no active community or no rule with that id.
	 */
	public LnkgRuleExport getRuleCopy(int id) {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		if (community != null) {
			LnkgRule rule = community.generateRuleExport(id);
			if (rule != null)
				return new LnkgRuleExport(rule);
		}
		return null;
	}

	/**
	 * Builds a blank rule export from a module of the active community, using the current
	 * manifest. Any exception thrown while building it is logged, and null is returned.
	 */
	public LnkgRuleExport generateEmptyRule(int id) {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		if (community != null) {
			LnkgModule module = community.findModule(id);
			if (module != null) {
				try {
					LnkgModuleExport exModule = new LnkgModuleExport(module,
							getManifest());
					return new LnkgRuleExport(exModule);

				} catch (Exception e) {
					Log.CLib.e("generate export rule from module " + id + " failed\nerrmsg: " + e.getMessage());
				}
			}
		}
		return null;
	}

	/**
	 * Returns null until the inner model exists.
	 */
	public LnkgManifest getManifest() {
		if (linkageInfo != null)
			return linkageInfo.manifest;
		return null;
	}

	LnkgManifest getManifest(String version) {
		synchronized (manifests) {
			return manifests.get(version);
		}
	}

	void putManifest(String version, LnkgManifest manifest) {
		synchronized (manifests) {
			manifests.put(version, manifest);
		}
	}

	/**
	 * Ready means that the model exists, has a manifest, and reports that manifest as supported.
	 */
	boolean isManifestReady() {
		return (linkageInfo != null && linkageInfo.manifest != null && linkageInfo
				.isManifestSupported());
	}

	void clearManifest() {
		if (linkageInfo != null)
			linkageInfo.clearManifest();
	}

	void reloadInfo() {
		CLib.pumpEvent(2101, 0, 0);
	}

	public boolean isAppVersionLow() {
		return appVersionLow;
	}

	public boolean isUserKicked() {
		return isUserKicked;
	}

	public boolean isUserLoginFailed() {
		return userLoginFailed;
	}

	public boolean isUserPwdErr() {
		return userPwdErr;
	}

	/**
	 * True only when the name equals the stored user name, at least one community exists, and one
	 * of my user ids is a member of the active export community. Each failed check logs a short
	 * message.
	 */
	public boolean isUserInfoReady(String name) {
		if (name != null && linkageInfo != null) {
            if (linkageInfo.userName != null && linkageInfo.userName.equals(name)) {
                if (linkageInfo.communities != null && linkageInfo.communities.size() != 0) {
                    if (getMemberInfoOfMe(activeCommunityId) != null) {
                        return true;
                    }
                    Log.CLibService.d("xxxddd linkage member of me");
                } else {
                    Log.CLibService.d("xxxddd linkage community size");
                }
            } else {
                Log.CLibService.d("xxxddd linkage username");
            }
        } else {
			Log.CLibService.d("xxxddd linkage username");
		}
		return false;
	}

	/**
	 * False while the model is null, so "out of date" is reported only once a model exists whose
	 * manifest is not supported.
	 */
	public boolean isOutOfDate() {
		return (linkageInfo != null && !linkageInfo.isManifestSupported());
	}

	/**
	 * Editing needs the active community to be online and to have received modules at least once
	 * (a last module time above 0). isRuleEditable applies the same check to the last rule time.
	 */
	public boolean isModuleEditable() {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		return community != null && community.online && community.lastModuleTime > 0;
	}

	public boolean isRuleEditable() {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		return community != null && community.online && community.lastRuleTime > 0;
	}

	public boolean isSameUserPassword(String password) {
		return CLib.ClLkIsSameUserPwd(getUserName(), password);
	}

	public boolean isCommunityOnline() {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		return community != null ? community.online : false;
	}

	public int getCurrentCommunityId() {
		return activeCommunityId;
	}

	/**
	 * Returns 2 when no inner community has this handle; otherwise returns the library's result.
	 */
	public int communityEventConfig(int handle, int event, int enable) {
		LinkageCommunity community;
		community = findCommunityByHandle(handle);
		if (community == null)
			return 2;
		int ret = CLib.ClLkCommunityConfigEvent(community.handle, event,
				community.id, enable);
		return ret;
	}

	/**
	 * On RS_OK the new export is added at the end of the list right away. The next innertoExport
	 * call replaces it with the model's version.
	 */
	public int communityCreate(String name) {
		LinkageCommunityExport community = new LinkageCommunityExport(name);

		int ret = CLib.ClLkCommunityCreate(community, name);
		if (ret == CLib.RS_OK) {
			synchronized (exportCommunitys) {
				exportCommunitys.add(community);
			}
		}
		return ret;
	}

	public int communityModuleQuery(int id) {
		LinkageCommunityExport community;
		community = findExportCommunityById(id);
		if (community == null)
			return 2;
		return CLib.ClLkCommunityModulesQuery(community.handle, community.id);
	}

	public int communityModuleQuery() {
		LinkageCommunityExport community;
		community = findExportCommunityById(activeCommunityId);
		if (community == null)
			return 2;
		return CLib.ClLkCommunityModulesQuery(community.handle, community.id);
	}
	
	/**
	 * Maps ZH to LA_LANG_CN (1) and ES to LA_LANG_ES (3); every other language maps to LA_LANG_EN
	 * (2).
	 */
	public byte langMap(LanguageManager.LanguageId id) {
		byte lang = LA_LANG_EN;
		switch (id) {
		case LANG_ZH:
			lang = LA_LANG_CN;
			break;
		case LANG_ES:
			lang = LA_LANG_ES;
			break;
		default:
			break;
		}
		return lang;
	}

	/**
	 * Returns 0 without calling the library when the language is already set. After a successful
	 * change, the manifest is cleared before the new query, so the old-language manifest is not
	 * used, and modules are queried again for every community.
	 */
	public int setLanguage(LanguageManager.LanguageId id) {
		byte lang = langMap(id);
		if (lang == getLanguage()) {
			return 0;
		}
		int result = CLib.ClLkSetLanguage(lang);
		
		if (result != CLib.RS_OK) {
			Log.CLibService.e("set lang " + id.toString() + " failed");
			return result;
		}
		clearManifest();
        Log.CLibService.d("xxxddd event query manifest");
		CLib.ClLkManifestQuery();
		if(linkageInfo != null && linkageInfo.communities != null) {
			for (LinkageCommunity community : linkageInfo.communities) {
				community.queryModule();
			}
		}
		
		return result;
	}
	
	/**
	 * A negative value from the library is reported as LA_LANG_CN.
	 */
	public byte getLanguage() {
		int lang = CLib.ClLkGetLanguage();
		return (byte)((lang < 0) ? LA_LANG_CN : lang);
	}
	

	/**
	 * Checks the export list first and returns 2 when the id is not there. Only after the library
	 * accepts the change is the id switched and persisted, and UserManager refreshed.
	 */
	public int setCurrentCommunity(int id) {
		LinkageCommunityExport community;
		community = findExportCommunityById(id);

		if (community == null) {
			System.out
					.println("------CurrentCommunity------return  community == null");
			return 2;
		}

		int ret = CLib.ClLkCommunitySetActive(id);
		if (ret == CLib.RS_OK) {
			// Runs before activeCommunityId changes, so the community being left receives
			// UserManager's current master device list.
			updateUsermanagerDev();
			activeCommunityId = id;
			Config.getInstance(CLibApplication.getAppContext())
					.setCurLinkageCommunityId(activeCommunityId);
			UserManager.sharedUserManager().updateLinkageDev();
		}
		return ret;
	}

	private void updateUsermanagerDev(){
		LinkageCommunity currentCommunity = findCommunityById(activeCommunityId);
		if(currentCommunity != null){
			currentCommunity.dev = UserManager.sharedUserManager().getAllMasterDevInfo();
		}
	}
	
	/**
	 * Returns 2 when no export community matches the active id.
	 */
	public int getCurrentCommunityHandle() {
		LinkageCommunityExport community;
		community = findExportCommunityById(activeCommunityId);
		if (community == null)
			return 2;
		return community.handle;
	}

	/**
	 * Activates the first export community that owns the serial number, or returns 2 when none
	 * does.
	 */
	public int switchToDevCommunity(long sn) {
		synchronized (exportCommunitys) {
			for (LinkageCommunityExport community : exportCommunitys) {
				if (community.isMyDev(sn))
					return setCurrentCommunity(community.id);
			}
		}
		return 2;
	}

	/**
	 * On RS_OK the export is removed. If it was the active community, the id falls back to
	 * DANGLING_COMMUNITY_ID; the persisted Config value is not changed here.
	 */
	public int communityDel(int id) {
		LinkageCommunityExport community;
		community = findExportCommunityById(id);
		if (community == null)
			return 2;
		else
			Log.CLibService.d("xxxddd del community, handle = " + community.handle
					+ " id = " + community.id);
		int ret = CLib.ClLkCommunityDel(community.handle, community.id);
		if (ret == CLib.RS_OK) {
			synchronized (exportCommunitys) {
				exportCommunitys.remove(community);
			}
			if (community.id == activeCommunityId) {
				activeCommunityId = DANGLING_COMMUNITY_ID;
			}
		}
		return ret;
	}

	/**
	 * Public search by id through the export list, under its lock; returns null when nothing
	 * matches.
	 */
	public LinkageCommunityExport findCommmunityById(int id) {
		synchronized (exportCommunitys) {
			for (LinkageCommunityExport community : exportCommunitys) {
				if (community.id == id)
					return community;
			}
		}
		return null;
	}

	private LinkageCommunityExport findExportCommunityById(int id) {
		synchronized (exportCommunitys) {
			for (LinkageCommunityExport community : exportCommunitys) {
				if (community.id == id)
					return community;
			}
		}
		return null;
	}

	/**
	 * Returns the export's own list, not a copy, so it is replaced at the next innertoExport call.
	 */
	public ArrayList<LnkgModuleExport> getModuels() {
		LinkageCommunityExport community;
		community = findExportCommunityById(activeCommunityId);
		if (community != null) {
			return community.modules;
		}
		return null;
	}

	public ArrayList<LnkgRuleExport> getRules() {
		LinkageCommunityExport community;
		community = findExportCommunityById(activeCommunityId);
		if (community != null) {
			return community.rules;
		}
		return null;
	}

	/**
	 * Tries each of my user ids in order and returns the first member entry that the community
	 * has, or null.
	 */
	public LinkageCommunityMemberExport getMemberInfoOfMe(int communityId) {
		LinkageCommunityExport community = findExportCommunityById(communityId);
		if (community != null 
				&& linkageInfo !=null
				&& linkageInfo.myUserId!= null) {
			LinkageCommunityMemberExport memberExport = null;
			for (int userId : linkageInfo.myUserId) {
				memberExport = community.getMember(userId);
				if (memberExport != null) {
					break;
				}
			}
			return memberExport;
		}
		return null;
	}

	public int communityRuleQuery(int ruleId) {
		LinkageCommunityExport community;
		community = findExportCommunityById(activeCommunityId);
		if (community == null)
			return 2;
		return CLib.ClLkCommunityRuleQuery(community.handle, community.id,
				ruleId);
	}

	public int communityRuleExec(int ruleId) {
		LinkageCommunityExport community;
		community = findExportCommunityById(activeCommunityId);
		if (community == null)
			return 2;
		return CLib.ClLkCommunityRuleExec(community.handle, community.id,
				ruleId);
	}

	public int communityRuleEnable(int ruleId, boolean enable) {
		LinkageCommunityExport community;
		community = findExportCommunityById(activeCommunityId);
		if (community == null)
			return 2;
		return CLib.ClLkCommunityRuleEnable(community.handle, community.id,
				ruleId, enable);
	}

	/**
	 * Returns -1 when converting the rule to JSON with the current manifest throws; otherwise
	 * returns the library's result of adding the rule.
	 */
	public int communityRuleSet(LnkgRuleBase rule) {
		LinkageCommunityExport community;
		community = findExportCommunityById(activeCommunityId);
		if (community == null)
			return 2;
		int ret = -1;
		try {
			String json = rule.ruleJsonString(getManifest());
			Log.CLibService.d("rule json = " + json);
			ret = CLib.ClLkCommunityRuleAdd(community.handle, community.id,
					rule.ruleId, json, true);
			if (ret == CLib.RS_OK) {
				Log.CLibService.d("set rule ok, id = " + rule.ruleId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.CLibService.e("convert rule to json error, e = " + e);
		}
		return ret;
	}

	/**
	 * On success, also removes the rule from the export and from the scene panel bindings of the
	 * active inner community.
	 */
	public int communityRuleDel(int ruleId) {
		LinkageCommunityExport community;
		community = findExportCommunityById(activeCommunityId);
		if (community == null)
			return 2;
		int ret = CLib.ClLkCommunityRuleDel(community.handle, community.id,
				ruleId);
		if (ret == CLib.RS_OK) {
			community.removeLocalRule(ruleId);
			delScenePanelRefRule(ruleId);
		}
		return ret;
	}

	public int communityAutoLogin(int cmdHandle, long[] devSns) {
		return CLib.ClLkCommunityAutoLogin(cmdHandle, devSns);
	}

	public int communityNameEdit(int handle, String name) {
		int ret;
		LinkageCommunityExport community;
		community = findExportCommunityByHandle(handle);
		if (community == null)
			return 2;
		ret = CLib.ClLkCommunityEdit(community.handle, community.id, name);
		if (ret == CLib.RS_OK) {
			community.setLocalName(name);
		}
		return ret;
	}

	public int communityShareRequest(int handle) {
		LinkageCommunityExport community;
		community = findExportCommunityByHandle(handle);
		if (community == null)
			return 2;
		return CLib.ClLkCommunityShareRequest(community.handle, community.id);
	}

	/**
	 * With an unknown handle, it registers with handle 0 and id 0 instead of returning an error.
	 */
	public int communityShareJoin(int handle, String name, String desc) {
		int ret;
		LinkageCommunityExport community;
		community = findExportCommunityByHandle(handle);
		if (community == null)
			ret = CLib.ClLkCommunityShareRegister(0, 0, name, desc);
		else {
			Log.CLib.d("xxxddd join share = " + community.shareCode);
			ret = CLib.ClLkCommunityShareRegister(community.handle,
					community.id, name, desc);
		}
		return ret;
	}

	public int communityShareDel(int handle, int userId) {
		LinkageCommunityExport community;
		community = findExportCommunityByHandle(handle);
		if (community == null)
			return 2;
		int ret = CLib.ClLkCommunityShareDel(community.handle, community.id,
				userId);
		if (ret == CLib.RS_OK) {
			community.removeLocalUser(userId);
		}
		return ret;
	}

	public int communityShareEdit(int handle, int userId, byte type,
			String desc) {
		int ret;
		LinkageCommunityExport community;
		community = findExportCommunityByHandle(handle);
		if (community == null)
			return 2;
		ret = CLib.ClLkCommunityShareEdit(community.handle, community.id,
				userId, type, desc);
		if (ret == CLib.RS_OK) {
			community.setMemberName(userId, desc);
		}
		return ret;
	}

	public int communityShareQuery(int handle) {
		LinkageCommunityExport community;
		community = findExportCommunityByHandle(handle);
		if (community == null)
			return 2;
		return CLib.ClLkCommunityShareQuery(community.handle, community.id);
	}

	/**
	 * The devices are added to the export only after the library accepts them. A later rebuild
	 * takes the model's list instead.
	 */
	public int communityAddDev(long[] devSns) {
		int ret;
		LinkageCommunityExport community;
		community = findExportCommunityById(activeCommunityId);
		if (community == null)
			return 2;
		else
			ret = CLib.ClLkCommunityAddDev(community.handle, community.id,
					devSns);
		if (ret == CLib.RS_OK) {
			community.addLocalDev(devSns);
		}
		return ret;
	}

	/**
	 * UserManager is refreshed whatever the library returns.
	 */
	public int communityDelDev(long[] devSns, byte flag) {
		int ret;
		LinkageCommunityExport community;
		community = findExportCommunityById(activeCommunityId);
		if (community == null)
			return 2;
		else
			ret = CLib.ClLkCommunityDelDev(community.handle, community.id,
					devSns, flag);
		if (ret == CLib.RS_OK) {
			community.delLocalDev(devSns);
		}
		UserManager.sharedUserManager().updateLinkageDev();
		return ret;
	}

	public String getShareCode(int handle) {
		LinkageCommunityExport community;
		community = findExportCommunityByHandle(handle);
		if (community == null)
			return null;
		return community.shareCode;
	}

	/**
	 * For each device in an online community that is logged in, online and of the RFGWS3 type,
	 * sends the phone model and my first user id once per handle. A handle whose call failed stays
	 * outside lanUserSet and is tried again on the next event.
	 */
	private void setLanUserInfo(int communityId) {
		LinkageCommunity community = findCommunityById(communityId);
		if (community != null 
				&& community.online
				&& community.dev != null) {
			for (int i = 0; i < community.dev.length; ++i) {
				DevInfo dev = community.dev[i];
                if (dev == null
						|| (dev.is_login == false
						|| dev.is_online == false
						|| RFGWS3Dev.isRFGWS3Dev(dev) == false)) {
					continue;
				}

				int laUid = findLanUserSetUid();
				String model = DevUtils.getPhoneDesc();
				Log.Activity.d("xxxddd linkage setLanUserInfo laUid:" + laUid);
				Log.Activity.d("xxxddd linkage setLanUserInfo model" + model);
				Log.Activity.d("xxxddd linkage setLanUserInfo sn\uff1a" + dev.sn);
				if (lanUserSet.contains(dev.handle)) {
				} else {
					Log.Activity.i("xxxddd linkage cal ClLanuserSetUerInfo");
					if (CLib.ClLanuserSetUerInfo(dev.handle, new LanUserInfo(
							laUid, model)) == CLib.RS_OK)
						lanUserSet.add(dev.handle);
				}
			}
		}
	}

	/**
	 * Runs setLanUserInfo for every online community; setLanUserInfo checks the online state again
	 * itself.
	 */
	private void doSetLanUserInfo(int event, int handle, int err) {
		if (linkageInfo != null 
				&& linkageInfo.communities != null
				&& !linkageInfo.communities.isEmpty()) {
			for (LinkageCommunity community : linkageInfo.communities) {
				if (community.online) {
					setLanUserInfo(community.id);
				}
			}
		}
	}

	/**
	 * Uses the first of my user ids, or 0 when there are none.
	 */
	private int findLanUserSetUid() {
		if (linkageInfo != null 
				&& linkageInfo.myUserId != null
				&& !linkageInfo.myUserId.isEmpty()) {
			return linkageInfo.myUserId.get(0);
		}
		return 0;
	}

	public int userCreate(String name, String pass) {
		return CLib.ClLkUserCreate(name, pass);
	}

	public int userDel(String name) {
		return CLib.ClLkUserDel(name);
	}

	public int userLogin(String name, String pass) {
		return CLib.ClLkUserLogin(name, pass);
	}

	public int userLogout(String name) {
		return CLib.ClLkUserLogout(name);
	}

	public int userModify(String name, String newPass) {
		return CLib.ClLkUserModify(name, newPass);
	}

	public int userSwitch(String name) {
		return CLib.ClLkUserSwitch(name);
	}

	public LinkageNotify getNotify() {
		return CLib.ClLkGetNotify();
	}

	public String getUserName() {
		return linkageInfo != null ? linkageInfo.userName : null;
	}

	/**
	 * Expects linkageInfo to be non-null. When communities exist and the current id is 0 or
	 * unknown, the first community is chosen. If the library refuses to make it active, the id
	 * becomes 0 and nothing is persisted. With no communities, the id is left unchanged.
	 */
	private void trySetActiveCommunity() {
		if (linkageInfo.communities.size() > 0) {
			if (linkageInfo.findCommunityById(activeCommunityId) == null
					|| activeCommunityId == 0) {
				activeCommunityId = linkageInfo.communities.get(0).id;
			}
			if (CLib.ClLkCommunitySetActive(activeCommunityId) == CLib.RS_OK) {
				Config.getInstance(CLibApplication.getAppContext())
						.setCurLinkageCommunityId(activeCommunityId);
			} else {
				activeCommunityId = 0;
			}
		}
	}

	/**
	 * Returns a new list of name, id and handle copies taken under the export lock, so later
	 * rebuilds do not change it.
	 */
	public ArrayList<LnkgCommunityDigestExport> getCommunityDigests() {
		ArrayList<LnkgCommunityDigestExport> digestList = new ArrayList<LnkgCommunityDigestExport>();
		synchronized (exportCommunitys) {
			for (LinkageCommunityExport e : exportCommunitys) {
				LnkgCommunityDigestExport export = new LnkgCommunityDigestExport();
				export.name = e.name;
				export.id = e.id;
				export.handle = e.handle;
				digestList.add(export);
			}
		}
		return digestList;
	}

	public LinkageCommunity findCommunityById(int id) {
		if (linkageInfo != null)
			return linkageInfo.findCommunityById(id);
		else
			return null;
	}

	public int getCommunityNum() {
		synchronized (exportCommunitys) {
			return exportCommunitys.size();
		}
	}

	/**
	 * Because innertoExport puts the default home first, this returns the default home's id when
	 * one exists.
	 */
	public int getFirstCommunityId() {
		synchronized (exportCommunitys) {
			return (exportCommunitys.size() > 0) ? exportCommunitys.get(0).id
					: DANGLING_COMMUNITY_ID;
		}
	}

	public int getLastCommunityId() {
		synchronized (exportCommunitys) {
			return (exportCommunitys.size() > 0) ? exportCommunitys
					.get(exportCommunitys.size() - 1).id
					: DANGLING_COMMUNITY_ID;
		}
	}

	public void setLastUserName(String userName) {
		Config.getInstance(CLibApplication.getAppContext()).setLinkageUser(
				userName);
	}

	public String getLastUserName() {
		return Config.getInstance(CLibApplication.getAppContext())
				.getLinakgeUser();
	}

	/**
	 * Returns the rule ids bound to one key of a scene panel in the active community, or null when
	 * there is no active community.
	 */
	public ArrayList<Integer> getHmScenePanelKeyRules(long szConSno,
			long szBtnSno, int iBtnKeyval) {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		if (community == null)
			return null;
		return community.getRefRule(szConSno, szBtnSno, iBtnKeyval);
	}

	/**
	 * Copies the rule serial numbers of the shortcut at the given index. Returns null when that
	 * index is beyond the list or the shortcut has no serial list.
	 */
	public ArrayList<Long> getShortcutDevSnOfCurCommunity(int index) {
		ArrayList<Long> rel = null;
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if (community != null && community.shortcuts != null
				&& community.shortcuts.size() > index) {
			LnkgShortcutExport shortcut = community.shortcuts.get(index);
			if (shortcut == null || shortcut.ruleSns == null)
				return null;
			rel = new ArrayList<Long>();
			rel.addAll(shortcut.ruleSns);
		}
		return rel;
	}

	/**
	 * A null or empty rule_ids array deletes the existing binding rule, and returns 0 when there
	 * is none. Otherwise it creates or updates the binding rule, serializes it with fastjson,
	 * sends it to the library, and on success stores it in the inner community. Returns 2 when
	 * there is no active inner community.
	 */
	public int hmScenePanelKeyBind(long szConSno, long szBtnSno, int iBtnKeyval, int[] rule_ids) {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		if (community == null){
			return 2;
		}
		LnkgRuleExec exec = community.findScenePanelRule(szConSno, szBtnSno, iBtnKeyval);
		int res = 0;
		if (rule_ids == null || rule_ids.length == 0) {//to delete
			if (exec == null) {
				return 0;
			}
			res = CLib.ClLkCommunityRuleDel(community.handle, community.id, exec.ruleId);
			if (res == CLib.RS_OK) {
				community.removeLocalRule(exec.ruleId);
			}
		} else {
			if (exec == null) {
				exec = LnkgRuleExec.newHmRuleExec(szConSno, szBtnSno, iBtnKeyval, rule_ids);
			} else {
				exec.setScenePanelRules(rule_ids);
			}
			String ruleJson = JSON.toJSONString(exec);
			System.out.println("--hhhh-ruleJson: "+ruleJson + ",ruleIds len:" + rule_ids.length);

			res = CLib.ClLkCommunityRuleAdd(community.handle, community.id,
					exec.ruleId, ruleJson, true);
			if (res == CLib.RS_OK) {
				community.setLocalRule(ruleJson);
			}
		}
		return res;
	}


	private void delScenePanelRefRule(int ruleId) {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		if (community != null) {
			community.delScenePanelRefRule(ruleId);
		}
	}


	/**
	 * Built as a field initializer with the no-argument Handler constructor, so it uses the Looper
	 * of the thread that created the manager, and all counter messages run one after another on
	 * that thread.
	 */
	class AsyncDownloadHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case WHAT_CLEAR:
					downTaskCount = 0;
					break;
				case WHAT_ADD:
					downTaskCount++;
					break;
				case WHAT_CUT:
					downTaskCount--;
					Log.CLib.d("xxxddd cut count = " + downTaskCount);
					// When the last cut arrives, the exports are rebuilt so that they get the
					// finished flag, and then the events held back during loading are sent again.
					if (isDownTaskFinish()) {
						innertoExport();
						popEvent();
					}

					break;
				default:
					break;
			}
		}
	}

	/**
	 * One held-back event. Two entries count as the same only when event, handle and error all
	 * match.
	 */
	class ClibEventMsg {
		int event;
		int handle;
		int error;

		ClibEventMsg(int event, int handle, int error) {
			this.event = event;
			this.handle = handle;
			this.error = error;
		}

		public boolean isSame(int event, int handle, int error) {
			return (this.event == event) && (this.handle == handle)
					&& (this.error == error);
		}
	}

	/**
	 * Uses activeCommunityId directly, without checking that the community exists.
	 */
	public int bindDevToLabels(long sn, short[] ids) {
		return CLib.ClLaBindDevToLabel(activeCommunityId, sn, ids);
	}

	/**
	 * True when any label of the active export community lists this serial number among its device
	 * members.
	 */
	public boolean isHaveLabel(long sn) {
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if (community == null) {
			return false;
		}
		if (community.labels == null || community.labels.size() == 0)
			return false;
		for (LnkgLabelExport labelExport : community.labels) {
			if (labelExport.devMembers.contains(sn))
				return true;
		}
		return false;
	}

	/**
	 * An empty member list is sent as a null id array, not as an empty array.
	 */
	public int setLabelOfCurCommunity(LnkgLabelExport labelExport) {
		long[] ids = null;
		if (labelExport.devMembers.size() > 0) {
			ids = new long[labelExport.devMembers.size()];
			for (int i = 0; i < labelExport.devMembers.size(); ++i) {
				ids[i] = labelExport.devMembers.get(i);
			}
		}
		return CLib.ClLaLabelSet(activeCommunityId, labelExport.id,
				labelExport.name, ids);
	}

	public int delLableOfCurCommunity(short id) {
		return CLib.ClLaLabelDel(activeCommunityId, id);
	}

	public int setShortcutOfCurCommunity(int index, String name, int rule_id, String sub_name) {
		return CLib.ClLaShortcutSet(activeCommunityId, (byte) index,
				true, name, rule_id, sub_name);
	}

	public int getLabelMax() {
		return LABLE_MAX;
	}

	/**
	 * Returns a new list with the default labels first, then the community's own labels. The label
	 * objects themselves are shared, not copied.
	 */
	public ArrayList<LnkgLabelExport> getCurCommunityLabels() {
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if (community == null) return null;
		ArrayList<LnkgLabelExport> reulst = new ArrayList<LnkgLabelExport>();
		ArrayList<LnkgLabelExport> labels = getDefLabels();
		reulst.addAll(labels);
		reulst.addAll(community.labels);
		return reulst;
	}


	public ArrayList<LnkgLabelExport> getCurCommunityLabelsNoDef() {
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if (community == null) return null;
		ArrayList<LnkgLabelExport> reulst = new ArrayList<LnkgLabelExport>();
		reulst.addAll(community.labels);
		return reulst;
	}




	/**
	 * Checks the export communities in list order, so the default home wins when both it and
	 * another community pass. Returns DANGLING_COMMUNITY_ID when the probe list is empty or no
	 * community passes.
	 */
	public int likelyCommunityId() {
		LanDevInfo[] devs = CLib.ClGetProbeList();
		if (devs == null || devs.length == 0) {
			return DANGLING_COMMUNITY_ID;
		}
		synchronized (exportCommunitys) {
			for (LinkageCommunityExport community : exportCommunitys) {
				if (community.devInLanRatio(devs) > LIKELY_COMMUNITY_RATIO) {
					return community.id;
				}
			}
		}
		return DANGLING_COMMUNITY_ID;
	}

	/**
	 * Copies the active export community's devices into a new list, so callers can change the list
	 * without touching the export.
	 */
	public ArrayList<DevInfo> getCurCommunityDevs() {
		LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
		if (community == null) return null;
		ArrayList<DevInfo> r = new ArrayList<DevInfo>();
		r.addAll(community.dev);
		return r;
	}

	/**
	 * Returns the inner community's own device array, not a copy.
	 */
	public DevInfo[] getCurInnerCommunityDevs() {
		LinkageCommunity community = findCommunityById(activeCommunityId);
		if (community == null) return null;
		return community.dev;
	}


	/**
	 * The i-th default label takes the i-th string of the resource array, and its old devices are
	 * cleared. Each device of the active community, and each gateway slave whose serial differs
	 * from its master's, is then added to the first default label with a matching appliance type;
	 * devices with no type match are skipped.
	 */
	public ArrayList<LnkgLabelExport> getDefLabels() {
		String labelStrings[] = CLibApplication.getAppContext().getResources().getStringArray(R.array.lnkg_def_labels);
		for (int i = 0; i < defLabels.size() && i < labelStrings.length; ++i) {
			LnkgLabelExport labelExport = defLabels.get(i);
			labelExport.name = labelStrings[i];
			labelExport.clearDev();
		}

		ArrayList<DevInfo> devs = getCurCommunityDevs();
		if (devs != null) {
			for(DevInfo dev : devs) {
				WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if (devClass != null) {
					int appliType = devClass.getAppliType();
					for (LnkgLabelExport labelExport : defLabels) {
						if (labelExport.isSameAppliType(appliType)) {
							labelExport.addDev(dev.sn);
							break;
						}
					}
				}

				if (dev.objs != null) {
					for (int i = 0; i < dev.objs.length; ++i) {
						if (dev.objs[i] != null && dev.objs[i] instanceof Slave) {
							Slave slave = (Slave) dev.objs[i];
							if (slave.sn != dev.sn && slave.slaveBelongsGateway()) {
								devClass = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
								if (devClass != null) {
									int appliType = devClass.getAppliType();
									for (LnkgLabelExport labelExport : defLabels) {
										if (labelExport.isSameAppliType(appliType)) {
											labelExport.addDev(slave.sn);
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return defLabels;
	}

	/**
	 * Searches every export community in list order and returns the first master device with this
	 * serial number, or null.
	 */
	public DevInfo findDevBySn(long sn) {
		synchronized (exportCommunitys) {
			for (LinkageCommunityExport community : exportCommunitys) {
				DevInfo devInfo = community.findMasterDev(sn);
				if (devInfo != null)
					return devInfo;
			}
		}
		return null;
	}

	/**
	 * Searches every export community in list order and returns the first device with this handle,
	 * or null.
	 */
	public DevInfo findDevByHandle(int handle) {
		synchronized (exportCommunitys) {
			for (LinkageCommunityExport community : exportCommunitys) {
				DevInfo devInfo = community.findDev(handle);
				if (devInfo != null)
					return devInfo;
			}
		}
		return null;
	}

	public Obj findObjBySn(long sn) {
		synchronized (exportCommunitys) {
			for (LinkageCommunityExport community : exportCommunitys) {
				Obj obj = community.FindObjBySn(sn);
				if (obj != null)
					return obj;
			}
		}
		return null;
	}

	public Obj findObjByHandle(int handle) {
		synchronized (exportCommunitys) {
			for (LinkageCommunityExport community : exportCommunitys) {
				Obj obj = community.FindObjByHandle(handle);
				if (obj != null)
					return obj;
			}
		}
		return null;
	}

	/**
	 * Returns the first non-zero master handle that any export community gives for the slave
	 * handle, or 0.
	 */
	public int getMasterHandle(int slaveHandle) {
		synchronized (exportCommunitys) {
			for (LinkageCommunityExport community : exportCommunitys) {
				int handle = community.getMasterHandle(slaveHandle);
				if (handle != 0)
					return handle;
			}
		}
		return 0;
	}

	public DevInfo findMasterInCurCommunity(long sn) {
		ArrayList<DevInfo> devs = getCurCommunityDevs();
		if (devs != null) {
			for (DevInfo dev : devs) {
				if (dev != null && dev.sn == sn) {
					return dev;
				}
			}
		}
		return null;
	}



	/**
	 * Scans only the first num_objs entries of each device's object array and returns the first
	 * slave with the given serial number.
	 */
	public Slave findSlaveInCurCommunity(long sn) {
		Slave rel = null;
		ArrayList<DevInfo> devs = getCurCommunityDevs();
		if (devs == null) return null;
		for (DevInfo dev : devs) {
			if (dev.num_objs <= 0 || dev.objs == null) {
				continue;
			}

			for (int i = 0; i < dev.num_objs; ++i) {
				if (dev.objs[i] != null && dev.objs[i] instanceof Slave) {
					rel = (Slave) dev.objs[i];
					if (rel.sn == sn) return rel;
				}
			}
		}
		return null;
	}



	/**
	 * Searches master serial numbers in the inner communities and returns the owning community's
	 * id, or 0.
	 */
	public int findDevCommunity(long sn) {
		if (linkageInfo == null || linkageInfo.communities == null
				|| linkageInfo.communities.size() == 0)
			return 0;
		for (LinkageCommunity community : linkageInfo.communities) {
			if (community.dev == null || community.dev.length <= 0)
				continue;
			for (DevInfo dev : community.dev) {
				if (dev.sn == sn)
					return community.id;
			}
		}
		return 0;
	}

	/**
	 * A master's own serial number returns itself. A slave with status 2 returns its master at
	 * once. Masters of slaves with status 3 are collected, and the first one is returned only if
	 * no status-2 match is found. For example, D1 with status 3 followed by D2 with status 2
	 * returns D2. Returns 0 when nothing matches.
	 */
	public long findMaster(long subSn) {
		ArrayList<DevInfo> devs = getCurCommunityDevs();
		if (devs == null)
			return 0;
		ArrayList<Long> maxProbSlaves = new ArrayList<Long>();

		for (DevInfo dev : devs) {
			if (dev.sn == subSn) {
				return subSn;
			}
			if (dev.num_objs > 0 && dev.objs != null) {
				for (int i = 0; i < dev.num_objs; ++i) {
					if (dev.objs[i] instanceof Slave) {
						Slave slave = (Slave) dev.objs[i];
						if (slave.sn == subSn) {
							if (slave.status == 2)
								return dev.sn;
							else if (slave.status == 3)
								maxProbSlaves.add(dev.sn);
						}
					}
				}
			}
		}

		if (maxProbSlaves.size() > 0)
			return maxProbSlaves.get(0);
		else
			return 0;
	}

	/**
	 * Calls filterSlave on every device of every library community; a null array is skipped.
	 */
	private void doFilterAllCommunitiesSlaves(@Nullable CLibLinkageCommunity[] ccs) {
		if (ccs != null) {
			for (CLibLinkageCommunity cc : ccs) {
				if (cc.dev != null) {
					for (DevInfo dev : cc.dev) {
						dev.filterSlave();
					}
				}
			}
		}
	}
}
