package com.ixnezo.clib;

/*
 * A plain stand-in for the native device library clib_jni, NOT the library itself: a Robolectric
 * shadow of CLib (named in src/test/resources/robolectric.properties). Robolectric routes each
 * native method of CLib to the @Implementation method here of the same signature; natives not
 * written here return 0 (RS_OK), false or null. Accounts and devices come from the data file read
 * by StandInState; no device or server is contacted. Events are fired through CLib.Callback on the
 * main looper, as the native library's callback thread would deliver them to the app's handler.
 */

import com.galmevo.linkage.datas.LinkageCommunityExport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(CLib.class)
public class ShadowCLib {

	private static StandInState st() {
		return StandInState.get();
	}

	/** Result of a control: RS_OK after firing the modify event, RS_INVALID_PARAM for an unknown handle. */
	private static int done(int handle, boolean ok, int... events) {
		if (!ok) {
			return CLib.RS_INVALID_PARAM;
		}
		st().changed(handle, events);
		return CLib.RS_OK;
	}

	private static int set(int handle, String path, Object value, int... events) {
		return done(handle, st().set(handle, path, value), events);
	}

	// ================================================================== init and library info

	@Implementation
	protected static synchronized int ClInit(int appId, int appType, byte[] appKey, String cfgDir, String logDir, int logLevel) {
		st().inited = true;
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClInitV2(SdkInitParam param) {
		if (param == null) {
			return CLib.RS_INVALID_PARAM;
		}
		st().inited = true;
		st().phoneUuid = param.uuid == null ? "" : new String(param.uuid, java.nio.charset.StandardCharsets.UTF_8);
		st().phoneDesc = param.phone_desc == null ? "" : param.phone_desc;
		if (param.priv_dir != null) { // the app's files folder holds the library's log under <package>/log
			st().logDir = new java.io.File(new java.io.File(param.priv_dir).getParentFile(),
					org.robolectric.RuntimeEnvironment.getApplication().getPackageName() + java.io.File.separator + "log");
		}
		return CLib.RS_OK;
	}

	/** Debug logging on or off: while on, the library writes its state into clib_debug.log in its log folder. */
	@Implementation
	protected static synchronized int ClDevndDebugSet(boolean enable, int level) {
		StandInState state = st();
		if (!state.inited || state.logDir == null) {
			return CLib.RS_NOT_INIT;
		}
		if (!state.logDir.isDirectory() && !state.logDir.mkdirs()) {
			return CLib.RS_ERROR;
		}
		StringBuilder log = new StringBuilder();
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
		log.append(now).append(" debug ").append(enable ? "on" : "off").append(", level 0x").append(Integer.toHexString(level)).append('\n');
		if (enable) {
			log.append(now).append(" phone ").append(state.phoneDesc).append(", uuid ").append(state.phoneUuid).append('\n');
			if (state.lkUser != null) {
				log.append(now).append(" user ").append(state.lkUser).append(", ").append(state.homes(state.lkUser).size()).append(" homes\n");
			}
			for (StandInState.Session s : state.sessions.values()) {
				log.append(now).append(" user ").append(s.username).append(", ").append(s.devs.size()).append(" devices\n");
			}
		}
		try (java.io.FileWriter out = new java.io.FileWriter(new java.io.File(state.logDir, "clib_debug.log"), true)) {
			out.write(log.toString());
		} catch (java.io.IOException e) {
			return CLib.RS_ERROR;
		}
		return CLib.RS_OK;
	}

	/** null until ClInit/ClInitV2 ran: CLibService reads that as "not initialised yet". */
	@Implementation
	protected static synchronized CLibInfo ClGetInfo() {
		if (!st().inited) {
			return null;
		}
		CLibInfo info = new CLibInfo();
		info.svn = 1;
		info.limit = new CLibInfo.Limit();
		CLibInfo.Limit l = info.limit;
		l.max_user_name_len = 64;
		l.max_user_passwd_len = 64;
		l.max_mod_name_len = 32;
		l.max_bind_name_len = 32;
		l.max_eq_name_len = 32;
		l.max_key_name_len = 32;
		l.max_key_of_eq = 32;
		l.max_equipment = 64;
		l.max_area = 32;
		l.max_area_name_len = 32;
		l.max_scene = 32;
		l.max_scene_name_len = 32;
		l.max_scene_timer_name_len = 32;
		l.max_alarm_msg_len = 64;
		l.max_record_timer = 8;
		l.max_record_timer_name_len = 32;
		l.max_008_timer_name_len = 32;
		l.max_belter_user = 8;
		l.max_belter_user_name_len = 32;
		l.max_belter_user_age = 120;
		l.min_belter_user_age = 1;
		l.max_belter_user_height = 250;
		l.min_belter_user_height = 50;
		l.max_belter_user_weight = 250;
		l.min_belter_user_weight = 10;
		l.video_param = new VideoParam[0];
		return info;
	}

	@Implementation
	protected static synchronized LanDevInfo[] ClGetProbeList() {
		List<LanDevInfo> list = new ArrayList<>();
		for (JSONObject d : st().devByHandle.values()) {
			if (d.containsKey("lan") && !d.getBooleanValue("lan")) {
				continue;
			}
			JSONObject info = d.getJSONObject("info");
			LanDevInfo lan = new LanDevInfo();
			lan.dev_sn = d.getLongValue("sn");
			lan.dev_type = info.getIntValue("sub_type");
			lan.ext_type = info.getIntValue("ext_type");
			lan.dev_run_mode = d.getJSONArray("slaves") != null ? DevInfo.DR_MODE_MASTER : DevInfo.DR_MODE_INDPD;
			list.add(lan);
		}
		return list.toArray(new LanDevInfo[0]);
	}

	// ================================================================== device-account / phone-account login

	private static StandInState.Session sessionByName(String name) {
		for (StandInState.Session s : st().sessions.values()) {
			if (s.username.equals(name)) {
				return s;
			}
		}
		return null;
	}

	/** A new session of this user name, under the next user handle. */
	private static StandInState.Session newSession(String username) {
		StandInState.Session s = new StandInState.Session();
		s.handle = st().nextUser++;
		s.username = username;
		st().sessions.put(s.handle, s);
		return s;
	}

	/** Checks the session against the data file, fills the handed UserInfo, fires 3 or 11. */
	private static void checkLogin(final StandInState.Session s) {
		StandInState.post(new Runnable() {
			@Override
			public void run() {
				synchronized (ShadowCLib.class) {
					runLocked();
				}
			}

			private void runLocked() {
				StandInState state = st();
				int err = CLib.ULGE_NONE;
				s.devs.clear();
				JSONObject acc = state.account(s.username);
				if (acc != null) {
					s.phone = true;
					if (!acc.getString("password").equals(s.password)) {
						err = CLib.ULGE_BAD_PASSWORD;
					} else {
						JSONArray homes = state.homes(s.username);
						for (int i = 0; i < homes.size(); i++) {
							JSONArray sns = homes.getJSONObject(i).getJSONArray("sns");
							for (int k = 0; sns != null && k < sns.size(); k++) {
								int h = state.devHandleBySn(sns.getLongValue(k));
								if (h != 0 && !s.devs.contains(h)) {
									s.devs.add(h);
								}
							}
						}
					}
				} else if (s.phone) {
					err = CLib.ULGE_BAD_PHONE_NUM;
				} else {
					int h = state.devHandleBySn(s.username);
					if (h == 0) {
						err = CLib.ULGE_BAD_SN;
					} else if (!state.devByHandle.get(h).getString("password").equals(s.password)) {
						err = CLib.ULGE_BAD_PASSWORD;
					} else if (state.loginType(state.devByHandle.get(h)) == DevInfo.LT_UNBIND) {
						err = CLib.ULGE_NEED_BIND; // bound to other phones only: this one must apply
					} else {
						s.devs.add(h);
						joinLinkageHome(state, h);
					}
				}
				UserInfo u = s.handed != null ? s.handed : new UserInfo();
				u.last_err = err;
				state.fillUser(u, s, err == CLib.ULGE_NONE);
				if (!state.sessions.containsKey(s.handle)) {
					return; // logged out meanwhile
				}
				if (err == CLib.ULGE_NONE) {
					CLib.Callback(CLib.UE_LOGIN_ONLINE, s.handle, 0);
					postNotices(s);
				} else {
					CLib.Callback(CLib.UE_LOGIN_ERROR, s.handle, err);
				}
			}
		});
	}

	/**
	 * A device that logs in while a linkage (phone) user is logged in joins that user's first
	 * home, as the library does for a device added by serial number and password.
	 */
	private static void joinLinkageHome(StandInState state, int devHandle) {
		JSONArray homes = state.lkUser == null ? null : state.homes(state.lkUser);
		if (homes == null || homes.isEmpty()) {
			return;
		}
		JSONObject home = homes.getJSONObject(0);
		long sn = state.devByHandle.get(devHandle).getLongValue("sn");
		if (!homeSns(home).contains(sn)) {
			homeSns(home).add(sn);
			StandInState.post(CLib.LA_HOME_ADDDEV_CHANGED, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
		}
	}

	@Implementation
	protected static synchronized int ClUserLogin(UserInfo info, String username, String password, int loginType) {
		if (info == null || username == null || password == null || username.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		StandInState.Session s = sessionByName(username);
		if (s == null) {
			s = newSession(username);
		}
		s.password = password;
		s.phone = st().account(username) != null || isPhoneNumber(username);
		s.handed = info;
		info.UserHandle = s.handle;
		info.username = username;
		info.password = password;
		info.is_phone_user = s.phone;
		checkLogin(s);
		return CLib.RS_OK;
	}

	private static boolean isPhoneNumber(String name) {
		return name.length() == 11 && name.charAt(0) == '1' && name.matches("[0-9]+");
	}

	@Implementation
	protected static synchronized int ClSmartConfigLogin(UserInfo info, String username, String password, int loginType) {
		return ClUserLogin(info, username, password, loginType);
	}

	@Implementation
	protected static synchronized int ClUserRelogin(int userHandle) {
		StandInState.Session s = st().sessions.get(userHandle);
		if (s == null) {
			return CLib.RS_NOT_FOUND;
		}
		checkLogin(s);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClUserModifyLogin(int userHandle, String password, int loginType) {
		StandInState.Session s = st().sessions.get(userHandle);
		if (s == null || password == null) {
			return CLib.RS_INVALID_PARAM;
		}
		s.password = password;
		checkLogin(s);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClUserLogout(int userHandle) {
		StandInState.Session s = st().sessions.remove(userHandle);
		if (s != null && s.handed != null) {
			s.handed.is_login = false;
		}
		return s == null ? CLib.RS_NOT_FOUND : CLib.RS_OK;
	}

	/** A user, device or slave handle; a device answers as a user holding only that device. */
	@Implementation
	protected static synchronized UserInfo ClUserGetInfo(int userHandle) {
		StandInState state = st();
		// a device's new share code is reported (1282) once the app's data thread has read again the
		// handle it was asked with and kept what it read (the app's 1282 takes that kept data)
		final int asker = userHandle;
		android.os.Looper reader = android.os.Looper.myLooper();
		if (reader != null && reader != android.os.Looper.getMainLooper() && state.shareCodeAsked.values().remove(asker)) {
			new android.os.Handler(reader).post(() -> StandInState.post(CLib.SAE_SHARE_CODE_GET, asker, 0));
		}
		StandInState.Session s = state.sessions.get(userHandle);
		if (s != null) {
			UserInfo u = new UserInfo();
			u.last_err = s.handed != null ? s.handed.last_err : CLib.ULGE_NONE;
			state.fillUser(u, s, u.last_err == CLib.ULGE_NONE && (s.phone || !s.devs.isEmpty()));
			return u;
		}
		if (state.slaveMaster.containsKey(userHandle)) {
			userHandle = state.slaveMaster.get(userHandle);
		}
		if (state.devByHandle.containsKey(userHandle)) {
			return state.buildDevUser(userHandle);
		}
		return null;
	}

	/** The user's password, or for a device handle (a phone user's device) the device's own. */
	@Implementation
	protected static synchronized boolean ClUserSamePassword(int userHandle, String password) {
		StandInState.Session s = st().sessions.get(userHandle);
		JSONObject d = s == null ? st().devByHandle.get(userHandle) : null;
		if (d != null) {
			return d.getString("password").equals(password);
		}
		return s != null && s.password != null && s.password.equals(password);
	}

	/** Renames a device (the app passes the device handle) or the user's own nickname. */
	@Implementation
	protected static synchronized int ClUserModifyNickname(int userHandle, String nickname) {
		if (nickname == null || nickname.trim().isEmpty()) {
			StandInState.post(CLib.UE_MODIFY_NICKNAME_FAIL, userHandle, CLib.ERR_NICKNAME_INVALID);
			return CLib.RS_OK;
		}
		if (nickname.getBytes().length > 32) {
			StandInState.post(CLib.UE_MODIFY_NICKNAME_FAIL, userHandle, CLib.ERR_NICKNAME_TOO_LONG);
			return CLib.RS_OK;
		}
		StandInState state = st();
		int h = userHandle;
		StandInState.Session s = state.sessions.get(h);
		if (s != null && !s.phone && !s.devs.isEmpty()) {
			h = s.devs.get(0);
		}
		JSONObject d = state.devByHandle.get(h);
		if (d == null) {
			return CLib.RS_INVALID_PARAM;
		}
		d.put("name", nickname);
		StandInState.post(CLib.UE_MODIFY_NICKNAME_OK, userHandle, 0);
		state.changed(h);
		return CLib.RS_OK;
	}

	/** New password of the account (phone user) or of the device (device user or device handle). */
	@Implementation
	protected static synchronized int ClUserModifyPassword(int userHandle, String password) {
		StandInState state = st();
		if (password == null || password.isEmpty() || password.length() > 64) {
			StandInState.post(CLib.UE_MODIFY_PASSWD_FAIL, userHandle, CLib.RS_INVALID_PARAM);
			return CLib.RS_OK;
		}
		StandInState.Session s = state.sessions.get(userHandle);
		if (s != null && s.phone) {
			JSONObject acc = state.account(s.username);
			if (acc == null) {
				return CLib.RS_INVALID_PARAM;
			}
			acc.put("password", password);
		} else {
			int h = s != null && !s.devs.isEmpty() ? s.devs.get(0) : userHandle;
			JSONObject d = state.devByHandle.get(h);
			if (d == null) {
				return CLib.RS_INVALID_PARAM;
			}
			d.put("password", password);
			for (StandInState.Session o : state.sessions.values()) {
				if (!o.phone && o.devs.contains(h)) {
					o.password = password;
					if (o.handed != null) {
						o.handed.password = password;
					}
				}
			}
		}
		if (s != null) {
			s.password = password;
			if (s.handed != null) {
				s.handed.password = password;
			}
		}
		StandInState.post(CLib.UE_MODIFY_PASSWD_OK, userHandle, 0);
		return CLib.RS_OK;
	}

	/** A phone user adds a device by sn and its password; the result's int_out is the device handle. */
	@Implementation
	protected static synchronized OperResult ClUserAddDev(int userHandle, String sn, String password) {
		StandInState state = st();
		OperResult r = new OperResult();
		StandInState.Session s = state.sessions.get(userHandle);
		int h = state.devHandleBySn(sn);
		if (s == null || h == 0) {
			r.ret = CLib.RS_INVALID_PARAM;
			return r;
		}
		if (s.devs.contains(h)) {
			r.ret = CLib.RS_EXIST;
			r.int_out = h;
			return r;
		}
		if (password == null || !password.equals(state.devByHandle.get(h).getString("password"))) {
			r.ret = CLib.RS_ERROR;
			StandInState.post(CLib.UE_LOGIN_ERROR, userHandle, CLib.ULGE_BAD_PASSWORD);
			return r;
		}
		s.devs.add(h);
		if (s.phone) {
			JSONArray homes = state.homes(s.username);
			if (homes != null && !homes.isEmpty()) {
				JSONArray sns = homes.getJSONObject(0).getJSONArray("sns");
				if (sns == null) {
					sns = new JSONArray();
					homes.getJSONObject(0).put("sns", sns);
				}
				sns.add(state.devByHandle.get(h).getLongValue("sn"));
			}
		}
		r.ret = CLib.RS_OK;
		r.int_out = h;
		StandInState.post(CLib.UE_PHONE_USER_ADD_DEV_FINISH, userHandle, 0);
		state.changed(h);
		return r;
	}

	@Implementation
	protected static synchronized int ClUserDelDev(int devHandle) {
		StandInState state = st();
		JSONObject d = state.devByHandle.get(devHandle);
		if (d == null) {
			return CLib.RS_INVALID_PARAM;
		}
		for (StandInState.Session s : state.sessions.values()) {
			if (s.devs.remove(Integer.valueOf(devHandle))) {
				if (s.phone) {
					JSONArray homes = state.homes(s.username);
					for (int i = 0; homes != null && i < homes.size(); i++) {
						JSONArray sns = homes.getJSONObject(i).getJSONArray("sns");
						if (sns != null) {
							sns.remove(d.getLong("sn"));
						}
					}
				}
				StandInState.post(CLib.UE_PHONE_USER_DEL_DEV_FINISH, s.handle, 0);
				StandInState.post(CLib.UE_INFO_MODIFY, s.handle, 0);
			}
		}
		return CLib.RS_OK;
	}

	// ---------------------------------------------------------------- phone register / reset with a code

	/** Asks for a registration code: event 12 (code sent) or 24 (number already registered). */
	@Implementation
	protected static synchronized int ClUserRegister(String phone, int type) {
		if (phone == null || !isPhoneNumber(phone)) {
			return CLib.RS_INVALID_PARAM;
		}
		st().data.put("pending_phone", phone);
		st().data.put("pending_register", true);
		StandInState.post(st().account(phone) != null ? CLib.UE_PHONE_USER_REGISTER_EXISTED
				: CLib.UE_PHONE_USER_REGISTER_OK, 0, 0);
		return CLib.RS_OK;
	}

	/** Asks for a reset code: event 14 (code sent) or 15 (number not registered). */
	@Implementation
	protected static synchronized int ClUserResetPasswd(String phone, int type) {
		if (phone == null || !isPhoneNumber(phone)) {
			return CLib.RS_INVALID_PARAM;
		}
		st().data.put("pending_phone", phone);
		st().data.put("pending_register", false);
		StandInState.post(st().account(phone) != null ? CLib.UE_PHONE_USER_RESET_OK
				: CLib.UE_PHONE_USER_RESET_FAILED, 0, 0);
		return CLib.RS_OK;
	}

	/**
	 * Sends the code with the new password (phone, code, password): a right code
	 * creates the account or sets its password and fires 16, a wrong one fires 17.
	 */
	@Implementation
	protected static synchronized int ClUserSendVcode(String phone, String vcode, String password, int type) {
		StandInState state = st();
		String captcha = state.data.getString("captcha");
		if (phone == null || !phone.equals(state.data.getString("pending_phone"))) {
			StandInState.post(CLib.UE_PHONE_USER_REGISTER_FAILED, 0, 0);
			return CLib.RS_OK;
		}
		if (!captcha.equals(vcode)) {
			StandInState.post(CLib.UE_PHONE_USER_BAD_VCODE, 0, 0);
			return CLib.RS_OK;
		}
		JSONObject acc = state.account(phone);
		if (acc == null) {
			acc = newAccount(phone, password);
		} else {
			acc.put("password", password);
		}
		StandInState.post(CLib.UE_PHONE_USER_GOOD_VCODE, 0, 0);
		return CLib.RS_OK;
	}

	private static JSONObject newAccount(String name, String password) {
		StandInState state = st();
		int maxId = 0;
		int maxHome = 0;
		for (int i = 0; i < state.accounts().size(); i++) {
			JSONObject a = state.accounts().getJSONObject(i);
			maxId = Math.max(maxId, a.getIntValue("user_id"));
			JSONArray homes = a.getJSONArray("homes");
			for (int k = 0; homes != null && k < homes.size(); k++) {
				maxHome = Math.max(maxHome, homes.getJSONObject(k).getIntValue("home_id"));
			}
		}
		JSONObject acc = new JSONObject();
		acc.put("name", name);
		acc.put("password", password);
		acc.put("user_id", maxId + 1);
		JSONArray homes = new JSONArray();
		JSONObject home = new JSONObject();
		home.put("home_id", maxHome + 1);
		home.put("name", "Home");
		home.put("sns", new JSONArray());
		homes.add(home);
		acc.put("homes", homes);
		state.accounts().add(acc);
		return acc;
	}

	// ================================================================== linkage (phone) user and homes

	private static void fireUserChanged() {
		if (st().lkUser != null) {
			lkUserToList(st().lkUser);
		}
		StandInState.post(CLib.LA_USER_CHANGED, StandInState.LK_USER_HANDLE, 0);
		JSONArray homes = st().lkUser == null ? null : st().homes(st().lkUser);
		for (int i = 0; homes != null && i < homes.size(); i++) {
			StandInState.post(CLib.LA_HOME_CHANGED, StandInState.HOME_BASE + homes.getJSONObject(i).getIntValue("home_id"), 0);
		}
	}

	@Implementation
	protected static synchronized int ClLkUserLogin(final String username, final String password) {
		if (username == null || password == null || username.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		StandInState.post(new Runnable() {
			@Override
			public void run() {
				synchronized (ShadowCLib.class) {
					runLocked();
				}
			}

			private void runLocked() {
				JSONObject acc = st().account(username);
				if (acc == null) {
					CLib.Callback(CLib.LA_PHONE_LOGIN_FAILED, StandInState.LK_USER_HANDLE, 4 /* LA_PHONE_NOT_EXIST */);
				} else if (!password.equals(acc.getString("password"))) {
					CLib.Callback(CLib.LA_PHONE_PASSWD_ERR, StandInState.LK_USER_HANDLE, 8);
					CLib.Callback(CLib.LA_PHONE_LOGIN_FAILED, StandInState.LK_USER_HANDLE, 8 /* LA_PHONE_LOGIN_PASSWD_ERR */);
				} else {
					st().lkUser = username;
					fireUserChanged();
					StandInState.post(CLib.LA_PHONE_LOGIN_SUCCESS, StandInState.LK_USER_HANDLE, 0);
					postNotices(sessionByName(username));
				}
			}
		});
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLkUserLogout(String username) {
		if (st().lkUser == null || !st().lkUser.equals(username)) {
			return CLib.RS_NOT_FOUND;
		}
		st().lkUser = null;
		lkUserToList(username);
		StandInState.post(CLib.LA_PHONE_LOGOUT_SUCCESS, StandInState.LK_USER_HANDLE, 0);
		StandInState.post(CLib.LA_USER_CHANGED, StandInState.LK_USER_HANDLE, 0);
		return CLib.RS_OK;
	}

	/** Creates the account with one empty home and logs it in (2121, then the user events). */
	@Implementation
	protected static synchronized int ClLkUserCreate(String username, String password) {
		if (username == null || password == null || username.isEmpty() || password.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		if (st().account(username) != null) {
			StandInState.post(CLib.LA_PHONE_CREATE_FAILED, StandInState.LK_USER_HANDLE, 5 /* LA_PHONE_CREATE_FAILED_EXIST */);
			return CLib.RS_OK;
		}
		newAccount(username, password);
		st().lkUser = username;
		StandInState.post(CLib.LA_PHONE_CREATE_SUCCESS, StandInState.LK_USER_HANDLE, 0);
		fireUserChanged();
		StandInState.post(CLib.LA_PHONE_LOGIN_SUCCESS, StandInState.LK_USER_HANDLE, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLkUserModify(String username, String password) {
		JSONObject acc = st().account(username);
		if (acc == null || password == null || password.isEmpty()) {
			StandInState.post(CLib.LA_PHONE_PASSWD_MODIFY_FAILED, StandInState.LK_USER_HANDLE, 0);
			return CLib.RS_OK;
		}
		acc.put("password", password);
		StandInState.post(CLib.LA_PHONE_PASSWD_MODIFY_SUCCESS, StandInState.LK_USER_HANDLE, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized boolean ClLkIsSameUserPwd(String username, String password) {
		JSONObject acc = st().account(username);
		return acc != null && password != null && password.equals(acc.getString("password"));
	}

	@Implementation
	protected static synchronized int ClLkUserGetName(CLibLinkageInfo info) {
		if (info == null || st().lkUser == null) {
			return CLib.RS_NOT_LOGIN;
		}
		info.user_name = st().lkUser;
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized CLibLinkageInfo ClLkInfoGet() {
		return st().buildLinkageInfo();
	}

	@Implementation
	protected static synchronized CLibLinkageCommunity ClLkCommunityUpdate(int homeId) {
		JSONObject h = st().home(homeId);
		if (h == null) {
			return null;
		}
		JSONArray homes = st().homes(st().lkUser);
		lkUserToList(st().lkUser);
		for (int i = 0; i < homeSns(h).size(); i++) { // the home's devices online: the server tells of newer firmware
			int dev = st().devHandleBySn(homeSns(h).getLongValue(i));
			if (dev != 0) {
				ClDevUpgradeCheck(dev, 1);
			}
		}
		return st().buildHome(h, homes.indexOf(h) == 0);
	}

	@Implementation
	protected static synchronized int ClLkCommunitySetActive(int homeId) {
		return st().home(homeId) != null ? CLib.RS_OK : CLib.RS_NOT_FOUND;
	}

	@Implementation
	protected static synchronized int ClLkUpdateManifest(CLibLinkageInfo info) {
		return info == null ? CLib.RS_INVALID_PARAM : CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLkGetLanguage() {
		return st().language;
	}

	@Implementation
	protected static synchronized int ClLkSetLanguage(byte language) {
		st().language = language;
		return CLib.RS_OK;
	}

	private static JSONArray homeSns(JSONObject home) {
		JSONArray sns = home.getJSONArray("sns");
		if (sns == null) {
			sns = new JSONArray();
			home.put("sns", sns);
		}
		return sns;
	}

	@Implementation
	protected static synchronized int ClLkCommunityAddDev(int userHandle, int homeId, long[] sns) {
		JSONObject home = st().home(homeId);
		if (home == null || sns == null) {
			return CLib.RS_INVALID_PARAM;
		}
		int added = 0;
		for (long sn : sns) {
			if (st().devHandleBySn(sn) != 0) {
				if (!homeSns(home).contains(sn)) {
					homeSns(home).add(sn);
				}
				added++;
			}
		}
		if (added == 0) {
			StandInState.post(CLib.LA_HOME_ADDDEV_FAILED, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
			return CLib.RS_OK;
		}
		StandInState.post(CLib.LA_HOME_ADDDEV_CHANGED, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLkCommunityDelDev(int userHandle, int homeId, long[] sns, byte flag) {
		JSONObject home = st().home(homeId);
		if (home == null || sns == null) {
			return CLib.RS_INVALID_PARAM;
		}
		for (long sn : sns) {
			homeSns(home).remove(Long.valueOf(sn));
		}
		StandInState.post(CLib.LA_HOME_ADDDEV_CHANGED, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLkCommunityMoveDev(int userHandle, int srcHomeId, int dstHomeId, long[] sns) {
		JSONObject src = st().home(srcHomeId);
		JSONObject dst = st().home(dstHomeId);
		if (src == null || dst == null || sns == null) {
			return CLib.RS_INVALID_PARAM;
		}
		for (long sn : sns) {
			if (homeSns(src).remove(Long.valueOf(sn)) && !homeSns(dst).contains(sn)) {
				homeSns(dst).add(sn);
			}
		}
		StandInState.post(CLib.LA_HOME_ADDDEV_CHANGED, StandInState.HOME_BASE + src.getIntValue("home_id"), 0);
		StandInState.post(CLib.LA_HOME_ADDDEV_CHANGED, StandInState.HOME_BASE + dst.getIntValue("home_id"), 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLkCommunityEdit(int userHandle, int homeId, String name) {
		JSONObject home = st().home(homeId);
		if (home == null || name == null || name.trim().isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		home.put("name", name);
		StandInState.post(CLib.LA_HOME_CHANGED, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLkCommunityCreate(LinkageCommunityExport community, String name) {
		if (st().lkUser == null) {
			return CLib.RS_NOT_LOGIN;
		}
		if (community == null || name == null || name.trim().isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		int maxHome = 0;
		for (int i = 0; i < st().accounts().size(); i++) {
			JSONArray homes = st().accounts().getJSONObject(i).getJSONArray("homes");
			for (int k = 0; homes != null && k < homes.size(); k++) {
				maxHome = Math.max(maxHome, homes.getJSONObject(k).getIntValue("home_id"));
			}
		}
		JSONObject home = new JSONObject();
		home.put("home_id", maxHome + 1);
		home.put("name", name);
		home.put("sns", new JSONArray());
		st().homes(st().lkUser).add(home);
		community.id = maxHome + 1;
		community.handle = StandInState.HOME_BASE + community.id;
		StandInState.post(CLib.LA_HOME_CREATE_SUCCESSED, community.handle, 0);
		fireUserChanged();
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLkCommunityDel(int userHandle, int homeId) {
		JSONObject home = st().home(homeId);
		JSONArray homes = st().lkUser == null ? null : st().homes(st().lkUser);
		if (home == null) {
			return CLib.RS_NOT_FOUND;
		}
		if (homes.indexOf(home) == 0) {
			return CLib.RS_HOME_DEL_FAILED; // the default home: its callers tell this code apart
		}
		if (!isCreator(home)) {
			StandInState.post(CLib.LA_HOME_DEL_FAILED, userHandle, 0);
			return CLib.RS_OK;
		}
		for (int i = 0; i < st().accounts().size(); i++) {
			removeSame(st().accounts().getJSONObject(i).getJSONArray("homes"), home);
		}
		fireUserChanged();
		return CLib.RS_OK;
	}

	private static JSONArray homeList(JSONObject home, String key) {
		JSONArray a = home.getJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			home.put(key, a);
		}
		return a;
	}

	static JSONObject findBy(JSONArray a, String key, int id) {
		for (int i = 0; i < a.size(); i++) {
			if (a.getJSONObject(i).getIntValue(key) == id) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	private static void homeChanged(JSONObject home, int event) {
		home.put("rule_time", home.getIntValue("rule_time") + 1);
		StandInState.post(event, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
	}

	@Implementation
	protected static synchronized int ClLkCommunityRuleAdd(int userHandle, int homeId, int ruleId, String rule, boolean enable) {
		JSONObject home = st().home(homeId);
		if (home == null || rule == null || rule.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONArray rules = homeList(home, "rules");
		JSONObject r = ruleId == 0 ? null : findBy(rules, "rule_id", ruleId);
		if (r == null) {
			int top = 0;
			for (int i = 0; i < rules.size(); i++) {
				top = Math.max(top, rules.getJSONObject(i).getIntValue("rule_id"));
			}
			r = new JSONObject();
			r.put("rule_id", ruleId != 0 ? ruleId : top + 1);
			rules.add(r);
		}
		r.put("rule", rule);
		r.put("enable", enable);
		homeChanged(home, CLib.LA_HOME_CHANGED);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLkCommunityRuleDel(int userHandle, int homeId, int ruleId) {
		JSONObject home = st().home(homeId);
		JSONObject r = home == null ? null : findBy(homeList(home, "rules"), "rule_id", ruleId);
		if (r == null) {
			return CLib.RS_NOT_FOUND;
		}
		homeList(home, "rules").remove(r);
		homeChanged(home, CLib.LA_HOME_CHANGED);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLkCommunityRuleEnable(int userHandle, int homeId, int ruleId, boolean enable) {
		JSONObject home = st().home(homeId);
		JSONObject r = home == null ? null : findBy(homeList(home, "rules"), "rule_id", ruleId);
		if (r == null) {
			return CLib.RS_NOT_FOUND;
		}
		r.put("enable", enable);
		homeChanged(home, CLib.LA_HOME_CHANGED);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLkCommunityRuleExec(int userHandle, int homeId, int ruleId) {
		JSONObject home = st().home(homeId);
		JSONObject r = home == null ? null : findBy(homeList(home, "rules"), "rule_id", ruleId);
		if (r == null) {
			StandInState.post(CLib.LA_LINK_CONF_EXEC_FAILED, userHandle, 0);
			return CLib.RS_OK;
		}
		r.put("last_exec_time", (int) (System.currentTimeMillis() / 1000L));
		StandInState.post(CLib.LA_LINK_CONF_EXEC_SUCCESSED, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
		return CLib.RS_OK;
	}

	/** Labels: the app passes the active home id as the first argument. */
	@Implementation
	protected static synchronized int ClLaLabelSet(int userHandle, short labelId, String name, long[] sns) {
		JSONObject home = st().home(userHandle);
		if (home == null || name == null || name.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONArray labels = homeList(home, "labels");
		JSONObject l = labelId == 0 ? null : findBy(labels, "id", labelId);
		if (l == null) {
			int top = 0;
			for (int i = 0; i < labels.size(); i++) {
				top = Math.max(top, labels.getJSONObject(i).getIntValue("id"));
			}
			l = new JSONObject();
			l.put("id", labelId != 0 ? labelId : top + 1);
			labels.add(l);
		}
		l.put("name", name);
		JSONArray a = new JSONArray();
		if (sns != null) {
			for (long sn : sns) {
				a.add(sn);
			}
		}
		l.put("sn", a);
		StandInState.post(CLib.LA_LABEL_ADD_SUCCESS, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLaLabelDel(int userHandle, short labelId) {
		JSONObject home = st().home(userHandle);
		JSONObject l = home == null ? null : findBy(homeList(home, "labels"), "id", labelId);
		if (l == null) {
			return CLib.RS_NOT_FOUND;
		}
		homeList(home, "labels").remove(l);
		StandInState.post(CLib.LA_LABEL_DEL_SUCCESS, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLaBindDevToLabel(int userHandle, long sn, short[] labelIds) {
		JSONObject home = st().home(userHandle);
		if (home == null) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONArray labels = homeList(home, "labels");
		for (int i = 0; i < labels.size(); i++) {
			JSONObject l = labels.getJSONObject(i);
			JSONArray a = l.getJSONArray("sn");
			if (a == null) {
				a = new JSONArray();
				l.put("sn", a);
			}
			a.remove(Long.valueOf(sn));
			for (short id : labelIds == null ? new short[0] : labelIds) {
				if (l.getIntValue("id") == id) {
					a.add(sn);
				}
			}
		}
		StandInState.post(CLib.LA_LABEL_BIND_SUCCESS, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClLaShortcutSet(int userHandle, byte index, boolean enable, String name, int ruleId, String rule) {
		JSONObject home = st().home(userHandle);
		if (home == null) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONArray scs = homeList(home, "shortcuts");
		JSONObject sc = findBy(scs, "index", index);
		if (!enable) {
			if (sc != null) {
				scs.remove(sc);
			}
			StandInState.post(CLib.LA_SHORTCUT_DEL_SUCCESSD, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
			return CLib.RS_OK;
		}
		if (sc == null) {
			sc = new JSONObject();
			sc.put("index", index);
			scs.add(sc);
		}
		if (rule != null && !rule.isEmpty()) {
			// the key's rule (a snapshot rule, id 0 for a new one) is kept among the home's rules
			JSONArray rules = homeList(home, "rules");
			JSONObject r = ruleId == 0 ? null : findBy(rules, "rule_id", ruleId);
			if (r == null) {
				int top = 0;
				for (int i = 0; i < rules.size(); i++) {
					top = Math.max(top, rules.getJSONObject(i).getIntValue("rule_id"));
				}
				r = new JSONObject();
				r.put("rule_id", ruleId != 0 ? ruleId : top + 1);
				rules.add(r);
			}
			r.put("rule", rule);
			r.put("enable", true);
			ruleId = r.getIntValue("rule_id");
		}
		sc.put("enable", true);
		sc.put("name", name);
		sc.put("rule_id", ruleId);
		StandInState.post(CLib.LA_SHORTCUT_ADD_SUCCESSD, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
		return CLib.RS_OK;
	}

	// ================================================================== reads

	@Implementation
	protected static synchronized Slave ClGetSlaveInfo(int slaveHandle) {
		Slave s = st().buildSlave(slaveHandle);
		if (s != null) {
			s.dev_info = st().buildDev(st().slaveMaster.get(slaveHandle));
		}
		return s;
	}

	@Implementation
	protected static synchronized PlugInfo ClPlugGetInfo(int devHandle, int slaveHandle) {
		JSONObject t = st().target(slaveHandle != 0 ? slaveHandle : devHandle);
		if (t == null) {
			return null;
		}
		PlugInfo p = StandInState.build(PlugInfo.class, t.getJSONObject("plug"));
		return p != null ? p : new PlugInfo();
	}

	// ================================================================== common settings

	@Implementation
	protected static synchronized int ClSlaveModifyName(int slaveHandle, String name) {
		if (name == null || name.trim().isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(slaveHandle, "name", name, CLib.UE_SET_NAME_OK);
	}

	@Implementation
	protected static synchronized int ClRFChangeSlaveName(int slaveHandle, String name) {
		return ClSlaveModifyName(slaveHandle, name);
	}

	@Implementation
	protected static synchronized int ClCommUdpRefreshDevAllInfo(int devHandle) {
		return done(devHandle, st().exists(devHandle));
	}

	@Implementation
	protected static synchronized int ClCommUdpRefreshTimer(int devHandle) {
		return done(devHandle, st().exists(devHandle));
	}

	@Implementation
	protected static synchronized int ClCommUdpRefreshElecInfo(int devHandle) {
		return done(devHandle, st().exists(devHandle));
	}

	@Implementation
	protected static synchronized int ClRfTimerRefresh(int devHandle) {
		return done(devHandle, st().exists(devHandle));
	}

	@Implementation
	protected static synchronized int ClRefreshAirPlugTimer(int devHandle) {
		return done(devHandle, st().exists(devHandle));
	}

	private static int clearElec(int h, String base) {
		JSONObject t = st().target(h);
		if (t == null) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject n = StandInState.node(t, base, true);
		JSONObject period = new JSONObject();
		period.put("begin_time", (int) (System.currentTimeMillis() / 1000L));
		period.put("elec", 0);
		n.put("period_elec", period);
		return done(h, true);
	}

	@Implementation
	protected static synchronized int ClCommUdpClearElecStatInfo(int devHandle, int none) {
		JSONObject t = st().target(devHandle);
		if (t != null && t.containsKey("airPlug")) {
			clearElec(devHandle, "airPlug"); // an air-conditioner plug shows its counts from airPlug
		}
		return clearElec(devHandle, "com_udp_info");
	}

	@Implementation
	protected static synchronized int ClElecClear(int devHandle, int none) {
		JSONObject t = st().target(devHandle);
		return clearElec(devHandle, t != null && t.containsKey("eplug") ? "eplug.elec_info" : "com_udp_info");
	}

	@Implementation
	protected static synchronized int ClCommUdpSetChildLock(int devHandle, byte pwd) {
		return set(devHandle, "com_udp_info.child_lock_value", pwd);
	}

	@Implementation
	protected static synchronized int ClCommUdpSetTemp(int devHandle, boolean isEnbale, byte minTemp, byte maxTemp) {
		if (isEnbale && minTemp > maxTemp) {
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, "com_udp_info.temp_alarm_onoff", isEnbale);
		st().set(devHandle, "com_udp_info.temp_alarm_min", minTemp);
		return set(devHandle, "com_udp_info.temp_alarm_max", maxTemp);
	}

	@Implementation
	protected static synchronized int ClCommUdpSetSmart(int devHandle, boolean enable) {
		return set(devHandle, "com_udp_info.smart_on", enable);
	}

	@Implementation
	protected static synchronized int ClCommUdpShortcutPower(int devHandle, boolean isSetShortcutOnOff, boolean isOpen, int none) {
		st().set(devHandle, "com_udp_info.shortcuts_onoff.enable", isSetShortcutOnOff);
		st().set(devHandle, "com_udp_info.shortcuts_onoff.onoff", isOpen);
		return set(devHandle, "com_udp_info.shortcuts_onoff.remain_time", none);
	}

	// ---------------------------------------------------------------- timers (generic lists with an id)

	private static int timerResult(int devHandle, int id, int okEvent, int failEvent) {
		if (id < 0) {
			StandInState.post(failEvent, devHandle, 0);
			return st().exists(devHandle) ? CLib.RS_OK : CLib.RS_INVALID_PARAM;
		}
		return done(devHandle, true, okEvent);
	}

	private static boolean validTime(int hour, int minute) {
		return hour >= 0 && hour < 24 && minute >= 0 && minute < 60;
	}

	@Implementation
	protected static synchronized int ClEbTimerSet(int devHandle, EPlugTimer timer) {
		if (timer == null || !validTime(timer.hour, timer.minute)) {
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, "eplug.on_off_valid", true);
		return timerResult(devHandle, st().upsert(devHandle, "eplug.timers", timer, 32, "timer_count"),
				EPlug.EBE_SET_TIMER_OK, EPlug.EBE_SET_TIMER_FAULT);
	}

	@Implementation
	protected static synchronized int ClEbTimerDel(int devHandle, int timerId) {
		return st().remove(devHandle, "eplug.timers", timerId, "timer_count")
				? done(devHandle, true, CLib.SAE_DEL_TIMER_OK) : CLib.RS_NOT_FOUND;
	}

	@Implementation
	protected static synchronized int ClEbPeriodTimerSet(int devHandle, PeriodTimer timer) {
		if (timer == null || !validTime(timer.hour, timer.minute)) {
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, "eplug.is_support_period_timer", true);
		return timerResult(devHandle, st().upsert(devHandle, "eplug.period_timers", timer, 32, null),
				CLib.SAE_MODIFY_PERIOD_OK, CLib.SAE_MODIFY_PERIOD_FAILED);
	}

	@Implementation
	protected static synchronized int ClEbPeriodTimerDel(int devHandle, int timerId) {
		return st().remove(devHandle, "eplug.period_timers", timerId, null)
				? done(devHandle, true, CLib.SAE_DEL_TIMER_OK) : CLib.RS_NOT_FOUND;
	}

	@Implementation
	protected static synchronized int ClCommUdpTimerSet(int devHandle, UdpTimer timer) {
		if (timer == null || !validTime(timer.hour, timer.minute)) {
			return CLib.RS_INVALID_PARAM;
		}
		return timerResult(devHandle, st().upsert(devHandle, "com_udp_info.timer_info.timers", timer, 32, null),
				CLib.SAE_MODIFY_TIMER_OK, CLib.SAE_MODIFY_TIMER_FAILED);
	}

	@Implementation
	protected static synchronized int ClCommUdpTimerDel(int devHandle, int timerId) {
		return st().remove(devHandle, "com_udp_info.timer_info.timers", timerId, null)
				? done(devHandle, true, CLib.SAE_DEL_TIMER_OK) : CLib.RS_NOT_FOUND;
	}

	@Implementation
	protected static synchronized int ClCommUdpPeriodTimerSet(int devHandle, UdpPeriodTimer timer) {
		if (timer == null || !validTime(timer.hour, timer.minute)) {
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, "com_udp_info.is_support_period_timer", true);
		return timerResult(devHandle, st().upsert(devHandle, "com_udp_info.timer_info.period_timers", timer, 32, null),
				CLib.SAE_MODIFY_PERIOD_OK, CLib.SAE_MODIFY_PERIOD_FAILED);
	}

	@Implementation
	protected static synchronized int ClCommUdpExtPeriodTimerSet(int devHandle, PeriodTimer timer, Object extPeriodTimer) {
		if (timer == null || !validTime(timer.hour, timer.minute)) {
			return CLib.RS_INVALID_PARAM;
		}
		return timerResult(devHandle, st().upsert(devHandle, "com_udp_info.timer_info.period_timers", timer, 32, null),
				CLib.SAE_MODIFY_PERIOD_OK, CLib.SAE_MODIFY_PERIOD_FAILED);
	}

	@Implementation
	protected static synchronized int ClCommUdpPeriodTimerDel(int devHandle, int timerId) {
		return st().remove(devHandle, "com_udp_info.timer_info.period_timers", timerId, null)
				? done(devHandle, true, CLib.SAE_DEL_TIMER_OK) : CLib.RS_NOT_FOUND;
	}

	/** RF slave timers (CommTimer, id is a byte). */
	@Implementation
	protected static synchronized int ClRfTimerSet(int devHandle, CommTimer timer, int type) {
		if (timer == null || !validTime(timer.hour, timer.min)) {
			return CLib.RS_INVALID_PARAM;
		}
		int id = st().upsert(devHandle, "comm_timer.timer", timer, 32, null);
		if (id < 0) {
			StandInState.post(CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED, devHandle, 0);
			return st().exists(devHandle) ? CLib.RS_OK : CLib.RS_INVALID_PARAM;
		}
		return done(devHandle, true);
	}

	@Implementation
	protected static synchronized int ClRfTimerDel(int devHandle, byte timerId, int type) {
		if (!st().remove(devHandle, "comm_timer.timer", timerId, null)) {
			StandInState.post(CLib.COMMON_UE_DEV_COMM_TIMER_DEL_FAILED, devHandle, 0);
			return CLib.RS_OK;
		}
		return done(devHandle, true);
	}

	// ---------------------------------------------------------------- plugs

	@Implementation
	protected static synchronized int ClEbCtrlWork(int devHandle, boolean onoff) {
		st().set(devHandle, "eplug.on_off_valid", true);
		return set(devHandle, "eplug.on_off", onoff, EPlug.EBE_SET_WORK_OK);
	}

	@Implementation
	protected static synchronized int ClEbCtrlLedPower(int devHandle, byte power) {
		return set(devHandle, "eplug.led_onoff", power);
	}

	@Implementation
	protected static synchronized int ClPlugTurnOn(int devHandle, boolean on) {
		return set(devHandle, "plug.is_on", on, on ? CLib.PE_ON : CLib.PE_OFF);
	}

	@Implementation
	protected static synchronized int ClSetRelayOnoff(int devHandle, boolean onoff) {
		return set(devHandle, "eplug.on_off", onoff);
	}

	/** QL plug. */
	@Implementation
	protected static synchronized int ClEoSetOnoff(int devHandle, boolean onoff) {
		return set(devHandle, "com_udp_info.device_info.onoff", onoff);
	}

	@Implementation
	protected static synchronized int ClEoSetTempRange(int devHandle, boolean enable, byte minTemp, byte maxTemp) {
		if (enable && minTemp > maxTemp) {
			StandInState.post(CLib.SAE_COMMON_CTRL_FAILED, devHandle, 0);
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, "com_udp_info.device_info.range_enable", enable);
		st().set(devHandle, "com_udp_info.device_info.range_min_temp", minTemp);
		return set(devHandle, "com_udp_info.device_info.range_max_temp", maxTemp, CLib.SAE_COMMON_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClEoSetThreshold(int devHandle, boolean enable, byte threshold) {
		st().set(devHandle, "com_udp_info.device_info.temp_threshold_enable", enable);
		return set(devHandle, "com_udp_info.device_info.temp_threshold_value", threshold, CLib.SAE_COMMON_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClEoSetPersonDetectEnable(int devHandle, boolean enable) {
		return set(devHandle, "com_udp_info.device_info.person_detect_enable", enable);
	}

	@Implementation
	protected static synchronized int ClEoSetOffLineCloseEnable(int devHandle, boolean enable) {
		return set(devHandle, "com_udp_info.device_info.off_line_close_enable", enable);
	}

	// ---------------------------------------------------------------- air-conditioner companions (airPlug)

	private static boolean validAcTemp(int temp) {
		return temp >= 16 && temp <= 30;
	}

	@Implementation
	protected static synchronized int ClSaAirCtrlPower(int devHandle, boolean onoff) {
		return set(devHandle, "airPlug.onoff", onoff, CLib.SAE_AIR_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClSaAirCtrlMode(int devHandle, byte mode) {
		if (mode < 0 || mode > 4) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "airPlug.mode", mode, CLib.SAE_AIR_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClSaAirCtrlTemp(int devHandle, byte temp) {
		if (!validAcTemp(temp)) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "airPlug.temp", temp, CLib.SAE_AIR_CTRL_OK);
	}

	/** Fan speed: 0 auto, 1 high, 2 middle, 3 low. */
	@Implementation
	protected static synchronized int ClSaAirCtrlWind(int devHandle, byte wind) {
		if (wind < 0 || wind > 3) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "airPlug.wind", wind, CLib.SAE_AIR_CTRL_OK);
	}

	/** Swing: 0 auto (sweeping), else fixed. */
	@Implementation
	protected static synchronized int ClSaAirCtrlWindDirect(int devHandle, byte windDirect) {
		if (windDirect < 0) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "airPlug.wind_direct", windDirect, CLib.SAE_AIR_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClSaAirCtrlLedPower(int devHandle, int power) {
		return set(devHandle, "airPlug.air_led_on_off", power != 0);
	}

	@Implementation
	protected static synchronized int ClAcSendCtl(int devHandle, boolean onoff, int mode, int temp, int wind, int windDirect,
			int key, int reserved) {
		if (!validAcTemp(temp)) {
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, "airPlug.onoff", onoff);
		st().set(devHandle, "airPlug.mode", mode);
		st().set(devHandle, "airPlug.wind", wind);
		st().set(devHandle, "airPlug.wind_direct", windDirect);
		return set(devHandle, "airPlug.temp", temp, CLib.SAE_AIR_CTRL_OK);
	}

	/**
	 * A custom key of a plug that learns keys (airPlug.keys): key id 0 makes a new key with the next
	 * free id, another id changes that key. The flags as the app sends them: 0x10 a snapshot of the
	 * air conditioner's state (kept as the key's "stat"), 0x20 a key that learns the remote's code,
	 * 0x08 its code learned.
	 */
	@Implementation
	protected static synchronized int ClAcSetKeyInfoV2(int devHandle, byte keyId, String name, byte flag, AirPlugKeyStat keyStat) {
		JSONObject t = st().target(devHandle);
		JSONObject plug = t == null ? null : t.getJSONObject("airPlug");
		if (plug == null || !plug.getBooleanValue("is_support_learn_snapshort") || name == null || name.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONArray keys = plug.getJSONArray("keys");
		if (keys == null) {
			keys = new JSONArray();
			plug.put("keys", keys);
		}
		JSONObject key = keyId == 0 ? null : findBy(keys, "key_id", keyId);
		if (key == null) {
			if (keyId != 0) {
				return CLib.RS_NOT_FOUND;
			}
			if (keys.size() >= AirPlug.MAX_LEARN_KEY_NUM) {
				return CLib.RS_INVALID_PARAM;
			}
			int top = 0;
			for (int i = 0; i < keys.size(); i++) {
				top = Math.max(top, keys.getJSONObject(i).getIntValue("key_id"));
			}
			key = new JSONObject();
			key.put("key_id", top + 1);
			keys.add(key);
		}
		key.put("name", name);
		key.put("is_snapshot_key", (flag & 0x10) != 0);
		key.put("is_support_learn", (flag & 0x20) != 0);
		key.put("is_learn_code", (flag & 0x08) != 0 || key.getBooleanValue("is_learn_code"));
		if (keyStat != null) {
			key.put("stat", StandInState.toJson(keyStat, 0));
		}
		return done(devHandle, true);
	}

	/**
	 * Learning a custom key's code: the plug is ready (1265), then has the remote's code (1268)
	 * unless the plug's "learn_signal" is false, when its wait times out (1267).
	 */
	@Implementation
	protected static synchronized int ClAcStartLearnKey(int devHandle, byte keyId) {
		JSONObject t = st().target(devHandle);
		JSONArray keys = t == null || t.getJSONObject("airPlug") == null ? null : t.getJSONObject("airPlug").getJSONArray("keys");
		JSONObject key = keys == null ? null : findBy(keys, "key_id", keyId);
		if (key == null) {
			return CLib.RS_INVALID_PARAM;
		}
		StandInState.post(CLib.SAE_LEARN_KEY_DEV_READY_OK, devHandle, 0);
		if (Boolean.FALSE.equals(t.getJSONObject("airPlug").getBoolean("learn_signal"))) {
			StandInState.post(CLib.SAE_LEARN_KEY_WAIT_TIME_OUT, devHandle, 0);
			return CLib.RS_OK;
		}
		key.put("is_learn_code", true);
		return done(devHandle, true, CLib.SAE_LEARN_KEY_SUCCESSED);
	}

	@Implementation
	protected static synchronized int ClSaAirModifyTimer(int devHandle, AirplugTimer timer) {
		if (timer == null || !validTime(timer.hour, timer.minute)) {
			return CLib.RS_INVALID_PARAM;
		}
		return timerResult(devHandle, st().upsert(devHandle, "airPlug.timers", timer, 32, "timer_count"),
				CLib.SAE_MODIFY_TIMER_OK, CLib.SAE_MODIFY_TIMER_FAILED);
	}

	@Implementation
	protected static synchronized int ClSaAirDeleteTimer(int devHandle, byte timerId) {
		return st().remove(devHandle, "airPlug.timers", timerId, "timer_count")
				? done(devHandle, true, CLib.SAE_DEL_TIMER_OK) : CLib.RS_NOT_FOUND;
	}

	@Implementation
	protected static synchronized int ClSaAirModifyPeriodTimer(int devHandle, AirplugPeriodTimer timer) {
		if (timer == null || !validTime(timer.hour, timer.minute)) {
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, "airPlug.is_support_period_timer", true);
		return timerResult(devHandle, st().upsert(devHandle, "airPlug.period_timers", timer, 32, null),
				CLib.SAE_MODIFY_PERIOD_OK, CLib.SAE_MODIFY_PERIOD_FAILED);
	}

	@Implementation
	protected static synchronized int ClSaAirDelPeriodTimer(int devHandle, byte timerId) {
		return st().remove(devHandle, "airPlug.period_timers", timerId, null)
				? done(devHandle, true, CLib.SAE_DEL_TIMER_OK) : CLib.RS_NOT_FOUND;
	}

	@Implementation
	protected static synchronized int ClSaAirSetSmartPowerON(int devHandle, boolean enable) {
		return set(devHandle, "airPlug.smart_on_enable", enable, CLib.SAE_SMART_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClSaAirSetSmartPowerOFF(int devHandle, boolean enable) {
		return set(devHandle, "airPlug.smart_off_enable", enable, CLib.SAE_SMART_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClSaPublicSetBootTemp(int devHandle, boolean enable, byte temp) {
		st().set(devHandle, "com_udp_info.is_support_boot_temp", enable);
		return set(devHandle, "com_udp_info.boot_temp", temp);
	}

	@Implementation
	protected static synchronized int ClCarCtrlOn(int devHandle, boolean on) {
		return set(devHandle, "com_udp_info.device_info.on", on);
	}

	/** Car plug: minutes the air conditioner runs once started. */
	@Implementation
	protected static synchronized int ClCarConfigKeepTime(int devHandle, byte keepTime) {
		if (keepTime <= 0) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "com_udp_info.device_info.on_keep_time", (int) keepTime);
	}

	/** Car plug's find-car key: the plug sounds the car; the device counts the requests it took. */
	@Implementation
	protected static synchronized int ClCarCtrlSeach(int devHandle) {
		JSONObject car = st().exists(devHandle) ? StandInState.node(st().target(devHandle), "com_udp_info.device_info", false) : null;
		if (car == null) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "com_udp_info.device_info.search_count", car.getIntValue("search_count") + 1);
	}

	// ---------------------------------------------------------------- water heaters, thermostats, heat pump

	@Implementation
	protected static synchronized int ClChiffoCtrlOnoff(int devHandle, boolean onoff) {
		return set(devHandle, "com_udp_info.device_info.is_on", onoff);
	}

	@Implementation
	protected static synchronized int ClChiffoCtrlMode(int devHandle, boolean waterMode, boolean heaterMode) {
		st().set(devHandle, "com_udp_info.device_info.is_water_mode_on", waterMode);
		return set(devHandle, "com_udp_info.device_info.is_heater_mode_on", heaterMode);
	}

	@Implementation
	protected static synchronized int ClChiffoCtrlWaterModeTemp(int devHandle, int temp) {
		if (temp < 30 || temp > 75) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "com_udp_info.device_info.water_setting_temp", temp);
	}

	@Implementation
	protected static synchronized int ClChiffoCtrlHeaterModeTemp(int devHandle, int temp) {
		if (temp < 30 || temp > 85) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "com_udp_info.device_info.heater_setting_temp", temp);
	}

	@Implementation
	protected static synchronized int ClCtrlTmcJNBOnoff(int devHandle, boolean onoff) {
		// work_status 0 is "shut down" (TMCJnbDev); 1 is working
		return set(devHandle, "com_udp_info.device_info.work_status", onoff ? 1 : 0, CLib.SAE_COMMON_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClCtrlTmcJNBMode(int devHandle, int mode) {
		return set(devHandle, "com_udp_info.device_info.work_status", mode, CLib.SAE_COMMON_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClCtrlTmcJNBTemp(int devHandle, int temp) {
		return set(devHandle, "com_udp_info.device_info.temp_temperature", temp, CLib.SAE_COMMON_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClCtrlTmcYLOnoff(int devHandle, boolean onoff) {
		return set(devHandle, "com_udp_info.device_info.onoff", onoff);
	}

	@Implementation
	protected static synchronized int ClCtrlTmcYLMode(int devHandle, int mode) {
		return set(devHandle, "com_udp_info.device_info.work_mode", mode);
	}

	@Implementation
	protected static synchronized int ClCtrlTmcYLTemp(int devHandle, int mode, int temp) {
		st().set(devHandle, "com_udp_info.device_info.work_mode", mode);
		return set(devHandle, "com_udp_info.device_info.temp", temp);
	}

	@Implementation
	protected static synchronized int ClCtrlTmcYLGear(int devHandle, int mode, int gear) {
		st().set(devHandle, "com_udp_info.device_info.work_mode", mode);
		return set(devHandle, "com_udp_info.device_info.gear", gear);
	}

	/** VRV thermostat: type 1 on/off, 2 mode, 3 set temperature, 4 fan speed. */
	@Implementation
	protected static synchronized int ClKxmTherCtrl(int devHandle, byte type, byte value) {
		String[] fields = { null, "onoff", "mode", "setting_temp", "fan_speed" };
		if (type < 1 || type > 4) {
			return CLib.RS_INVALID_PARAM;
		}
		Object v = type == 1 ? (Object) (value != 0) : (Object) value;
		return set(devHandle, "com_udp_info.device_info." + fields[type], v);
	}

	/**
	 * Linkon thermostat: type 0 power, 1 lock, 2 work mode, 3 running mode, 4 fan speed, 5 the set
	 * temperature (tenths of a degree) of the current work mode.
	 */
	@Implementation
	protected static synchronized int ClLinkonCtrl(int devHandle, byte type, int value) {
		String base = "com_udp_info.device_info.";
		switch (type) {
			case 0:
				st().set(devHandle, base + "stat.power", value != 0);
				return set(devHandle, base + "power", value != 0);
			case 1:
				st().set(devHandle, base + "stat.lock", value != 0);
				return set(devHandle, base + "lock", value != 0);
			case 2:
				st().set(devHandle, base + "stat.work_mode", value);
				return set(devHandle, base + "work_mode", value);
			case 3:
				st().set(devHandle, base + "stat.running_mode", value);
				return set(devHandle, base + "running_mode", value);
			case 4:
				st().set(devHandle, base + "stat.wind_speed", value);
				return set(devHandle, base + "wind_speed", value);
			case 5:
				JSONObject stat = st().exists(devHandle) ? StandInState.node(st().target(devHandle), base + "stat", false) : null;
				int mode = stat == null ? 0 : stat.getIntValue("work_mode");
				String field = mode == 1 ? "save_temp" : mode == 2 ? "go_out_temp" : "const_temp";
				st().set(devHandle, base + "stat." + field, value);
				return set(devHandle, base + field, value);
			default:
				return CLib.RS_INVALID_PARAM;
		}
	}

	@Implementation
	protected static synchronized int ClTbCtrlStat(int devHandle, HtchpUserConfig config) {
		return done(devHandle, st().merge(devHandle, "com_udp_info.device_info.u_config", config), CLib.SAE_COMMON_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClSbtCtrlStat(int devHandle, SbtCtrlWork work) {
		// the work fields go into the thermostat's SbtThermostat, which stays one
		boolean ok = st().merge(devHandle, "com_udp_info.device_info", work);
		if (ok) {
			st().set(devHandle, "com_udp_info.device_info.@class", "SbtThermostat");
		}
		return done(devHandle, ok, CLib.SAE_COMMON_CTRL_OK);
	}

	/** Sport thermostat's smart (programmed) mode: auto_mode 1 on, 0 off. */
	@Implementation
	protected static synchronized int ClSbtSetSmartMode(int devHandle, boolean isLogin) {
		return set(devHandle, "com_udp_info.device_info.auto_mode", isLogin ? 1 : 0, CLib.SAE_COMMON_CTRL_OK);
	}

	/** Sport thermostat's time points of the work day, Saturday and Sunday. */
	@Implementation
	protected static synchronized int ClSbtSetSmartSetting(int devHandle, SbtSmartInfo info) {
		if (info == null || info.work_day == null || info.sat_day == null || info.sun_day == null) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "com_udp_info.device_info.smart_info", info, CLib.SAE_COMMON_CTRL_OK);
	}

	/** Sport thermostat's clock: weekday 1..7, hour, minute, second. */
	@Implementation
	protected static synchronized int ClSbtAdjustScmTime(int devHandle, SbtAdjust adjust) {
		if (adjust == null || adjust.scm_weekday < 1 || adjust.scm_weekday > 7 || !validTime(adjust.scm_hour, adjust.scm_min)
				|| adjust.scm_sec < 0 || adjust.scm_sec > 59) {
			return CLib.RS_INVALID_PARAM;
		}
		// the clock fields go into the thermostat's SbtThermostat, which stays one
		boolean ok = st().merge(devHandle, "com_udp_info.device_info", adjust);
		if (ok) {
			st().set(devHandle, "com_udp_info.device_info.@class", "SbtThermostat");
		}
		return done(devHandle, ok, CLib.SAE_COMMON_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClSetWaterheaterWork(int devHandle, boolean onoff) {
		return set(devHandle, "waterHeater.work", onoff, CLib.IE_WATERHEATER_SET_WORK_OK);
	}

	@Implementation
	protected static synchronized int ClSetWaterheaterTemp(int devHandle, int temp) {
		return set(devHandle, "waterHeater.temp_set", temp, CLib.IE_WATERHEATER_SET_TEMP_OK);
	}

	/** Water heater's capacity: 1 half the tank, 2 the whole tank. */
	@Implementation
	protected static synchronized int ClSetWaterheaterCapactity(int devHandle, int capacity) {
		if (capacity != 1 && capacity != 2) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "waterHeater.capactity", capacity, CLib.IE_WATERHEATER_SET_CAPACTITY_OK);
	}

	/** Water heater's timer, in minutes. */
	@Implementation
	protected static synchronized int ClSetWaterheaterTimer(int devHandle, int time) {
		if (time < 0) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "waterHeater.timer", time, CLib.IE_WATERHEATER_SET_TIMER_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaAircondition(int devHandle, boolean onoff, int mode, int temp) {
		if (!validAcTemp(temp)) {
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, "aircondition.onoff", onoff);
		st().set(devHandle, "aircondition.mode", mode);
		return set(devHandle, "aircondition.temp", temp, CLib.IE_AIRCONDITION_SET_ONOFF_OK);
	}

	// ---------------------------------------------------------------- lights

	@Implementation
	protected static synchronized int ClL5CtrlPower(int devHandle, boolean onoff) {
		return set(devHandle, "com_udp_info.device_info.onoff", onoff);
	}

	@Implementation
	protected static synchronized int ClL5CtrlMode(int devHandle, int mode) {
		return set(devHandle, "com_udp_info.device_info.modeId", mode);
	}

	@Implementation
	protected static synchronized int ClLEDECtrState(int devHandle, LedeLampInfo info) {
		return done(devHandle, info != null && st().merge(devHandle, "com_udp_info.device_info", info));
	}

	@Implementation
	protected static synchronized int ClLEDECtrTimer(int devHandle, LedeLampTimerInfo info) {
		if (info == null) {
			return CLib.RS_INVALID_PARAM;
		}
		return timerResult(devHandle, st().upsert(devHandle, "com_udp_info.device_info.timer_info", info, 32, null),
				CLib.SAE_MODIFY_TIMER_OK, CLib.SAE_MODIFY_TIMER_FAILED);
	}

	@Implementation
	protected static synchronized int ClLEDECtrDeleteTimer(int devHandle, int timerId) {
		return st().remove(devHandle, "com_udp_info.device_info.timer_info", timerId, null)
				? done(devHandle, true, CLib.SAE_DEL_TIMER_OK) : CLib.RS_NOT_FOUND;
	}

	/** RF lamp slave: the new state replaces its rfdev.dev_priv_data fields. */
	@Implementation
	protected static synchronized int ClRFLightState(int devHandle, RFLightState info) {
		return done(devHandle, info != null && st().merge(devHandle, "rfdev.dev_priv_data", info));
	}

	/**
	 * A lamp remote's key, sent through its gateway: every lamp of the gateway paired with this
	 * remote on that key (7: on any key) takes the state.
	 */
	@Implementation
	protected static synchronized int ClRFLampRmtCtrl(int devHandle, int remoteId, byte key, RFLightState info) {
		if (info == null || !st().devByHandle.containsKey(devHandle)) {
			return CLib.RS_INVALID_PARAM;
		}
		for (java.util.Map.Entry<Integer, Integer> e : st().slaveMaster.entrySet()) {
			JSONObject priv = e.getValue() == devHandle ? StandInState.node(st().slaveByHandle.get(e.getKey()), "rfdev.dev_priv_data", false) : null;
			JSONArray pairs = priv == null ? null : priv.getJSONArray("r_info");
			for (int i = 0; pairs != null && i < pairs.size(); i++) {
				JSONObject p = pairs.getJSONObject(i);
				if (p.getIntValue("remote_id") == remoteId && (key == 7 || (p.getIntValue("key_id") & 0x3) == key)) {
					lampTakes(e.getKey(), info);
					break;
				}
			}
		}
		return done(devHandle, true);
	}

	/**
	 * A lamp takes a state sent to many lamps: a power command (ctrl_mode 13) its power only, any
	 * other the state's values; its own type, abilities and pairings stay.
	 */
	private static void lampTakes(int slaveHandle, RFLightState info) {
		JSONObject priv = StandInState.node(st().slaveByHandle.get(slaveHandle), "rfdev.dev_priv_data", true);
		if (info.ctrl_mode == 13) {
			priv.put("power", info.power);
		} else {
			java.util.Map<String, Object> own = new java.util.HashMap<>(priv);
			priv.putAll((JSONObject) StandInState.toJson(info, 0));
			for (String k : new String[] { "lamp_type", "is_support_color_temp", "is_support_rgb", "r_info", "remote_count" }) {
				if (own.containsKey(k)) {
					priv.put(k, own.get(k));
				}
			}
		}
		st().changed(slaveHandle);
	}

	@Implementation
	protected static synchronized int ClYinsuLampCtrl(int devHandle, RFLightState state) {
		// the app sends this for Wi-Fi lamps (device handles); their state is com_udp_info.device_info
		return done(devHandle, state != null && st().merge(devHandle, "com_udp_info.device_info", state));
	}

	// ---------------------------------------------------------------- RF slaves

	/**
	 * arg2 is the action, as the callers send it: 0 sets a wall switch's channels to the bit mask
	 * arg3 (0xff every channel on); 1 arms (arg3 1) or disarms a motion detector, 2 a door magnet;
	 * other actions are a detector's settings, kept under their action number.
	 */
	@Implementation
	protected static synchronized int ClRFDevComCtrl(int devHandle, byte cmd, byte arg1, byte arg2, byte arg3) {
		JSONObject t = st().target(devHandle);
		if (t == null) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject priv = StandInState.node(t, "rfdev.dev_priv_data", true);
		if (arg2 == 0) {
			int groups = Math.max(1, priv.getIntValue("group_num"));
			priv.put("on_off_stat", (arg3 & 0xff) == 0xff ? (1 << groups) - 1 : arg3 & 0xff);
		} else if (arg2 == 1) {
			priv.put("is_guard", arg3 != 0);
		} else if (arg2 == 2) {
			StandInState.node(priv, "stat", true).put("is_guard", arg3 != 0);
		} else {
			priv.put("ctrl_" + arg2, arg3);
		}
		return done(devHandle, true);
	}

	/** Automatic arm (record type 1, rfdev.dev_priv_data.auto_on) or disarm (type 0, auto_off) of a door magnet. */
	@Implementation
	protected static synchronized int ClRFCtrlAutoGuard(int devHandle, RFAutoGuardInfo info) {
		JSONObject priv = st().exists(devHandle) ? StandInState.node(st().target(devHandle), "rfdev.dev_priv_data", false) : null;
		if (priv == null || info == null || (info.type != 0 && info.type != 1)) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "rfdev.dev_priv_data." + (info.type == 1 ? "auto_on" : "auto_off") + ".enable", info.enable);
	}

	@Implementation
	protected static synchronized int ClRfCommSetShortcutOnoff(int devHandle, boolean enable, boolean onoff, int remainTime) {
		st().set(devHandle, "shortcuts_onoff.enable", enable);
		st().set(devHandle, "shortcuts_onoff.onoff", onoff);
		return set(devHandle, "shortcuts_onoff.remain_time", remainTime);
	}

	/**
	 * A detector's alarm pause (type 1, as the sensor screens send it) for this many seconds, 0
	 * ending it: alarm_time.time holds when the pause ends, its start and its length.
	 */
	@Implementation
	protected static synchronized int ClRfSetAlarmTime(int devHandle, byte type, int time) {
		JSONObject t = st().target(devHandle);
		JSONObject priv = t == null ? null : StandInState.node(t, "rfdev.dev_priv_data", false);
		if (priv == null || type != 1 || time < 0) {
			return CLib.RS_INVALID_PARAM;
		}
		int now = (int) (System.currentTimeMillis() / 1000L);
		JSONArray times = new JSONArray();
		times.add(time == 0 ? 0 : now + time);
		times.add(time == 0 ? 0 : now);
		times.add(time);
		StandInState.node(priv, "alarm_time", true).put("time", times);
		StandInState.node(priv, "stat", true).put("is_pause_alarm", time != 0);
		return done(devHandle, true);
	}

	/** A detector's (an SOS key's) alarm is cleared. */
	@Implementation
	protected static synchronized int ClRfSetAlarmClc(int devHandle) {
		JSONObject t = st().target(devHandle);
		JSONObject stat = t == null ? null : StandInState.node(t, "rfdev.dev_priv_data.stat", false);
		if (stat == null) {
			return CLib.RS_INVALID_PARAM;
		}
		stat.put("is_alarm", false);
		return done(devHandle, true);
	}

	@Implementation
	protected static synchronized int ClRfMlRename(int devHandle, byte index, String name) {
		JSONObject t = st().target(devHandle);
		if (t == null || name == null || name.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		// index is the channel, 1 up, as the rename page sends it; keys holds one entry per channel
		JSONObject stat = StandInState.node(t, "rfdev.dev_priv_data", true);
		JSONArray keys = stat.getJSONArray("keys");
		if (keys == null || index < 1 || index > keys.size()) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject k = keys.getJSONObject(index - 1);
		k.put("valid", 1);
		k.put("name", name);
		return done(devHandle, true, CLib.UE_SET_NAME_OK);
	}

	/** A scene panel's key (1 up, as the rename pages send it) takes the name. */
	@Implementation
	protected static synchronized int ClHmScenePanelSetKey(int devHandle, byte keyId, String name) {
		JSONObject t = st().target(devHandle);
		JSONObject panel = t == null ? null : StandInState.node(t, "rfdev.dev_priv_data", false);
		JSONArray keys = panel == null ? null : panel.getJSONArray("keys");
		if (keys == null || name == null || name.isEmpty() || keyId < 1 || keyId > keys.size()) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject k = keys.getJSONObject(keyId - 1);
		k.put("valid", true);
		k.put("name", name);
		return done(devHandle, true);
	}

	@Implementation
	protected static synchronized int ClZhMotorSetLocation(int devHandle, byte index) {
		if (index < 0 || index > 100) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "rfdev.dev_priv_data.percent", index);
	}

	@Implementation
	protected static synchronized int ClZhMotorSetState(int devHandle, byte type) {
		// 0 open, 1 close, 2 stop (as the curtain screens send it)
		if (type == 0) {
			st().set(devHandle, "rfdev.dev_priv_data.percent", 100);
		} else if (type == 1) {
			st().set(devHandle, "rfdev.dev_priv_data.percent", 0);
		}
		return set(devHandle, "rfdev.dev_priv_data.status", type);
	}

	@Implementation
	protected static synchronized int ClKaiteRfCtrl(int devHandle, byte type, byte value) {
		return set(devHandle, "rfdev.dev_priv_data.onoff", value != 0);
	}

	/** History of an RF slave comes from the data file (rfdev.chi); announce it. */
	@Implementation
	protected static synchronized int ClRFDevQueryHistory(int devHandle, int index) {
		if (!st().exists(devHandle)) {
			return CLib.RS_INVALID_PARAM;
		}
		StandInState.post(CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY, devHandle, 0);
		StandInState.post(CLib.SAE_RF_DEV_COMM_HISTORY_ITEM, devHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClYTRFDoorLockCtrl(int devHandle, byte cmd, boolean isLock, int pwd) {
		JSONObject t = st().target(devHandle);
		if (t == null) {
			return CLib.RS_INVALID_PARAM;
		}
		// the app locks with the password typed, and unlocks with -1 (no password asked)
		int stored = t.getIntValue("lock_pwd");
		if (stored != 0 && stored != pwd && !(pwd == -1 && !isLock)) {
			StandInState.post(CLib.SAE_YT_LOCK_CTRL_PASSWD_ERR, devHandle, 0);
			return CLib.RS_OK;
		}
		st().set(devHandle, "rfdev.dev_priv_data.stat.is_look_open", !isLock);
		return done(devHandle, true, CLib.SAE_YT_LOCK_CTRL_OK);
	}

	@Implementation
	protected static synchronized int ClYTRFDoorLockModfiyPwd(int devHandle, int oldPwd, int newPwd) {
		JSONObject t = st().target(devHandle);
		if (t == null) {
			return CLib.RS_INVALID_PARAM;
		}
		if (t.getIntValue("lock_pwd") != oldPwd) {
			StandInState.post(CLib.SAE_YT_LOCK_PASSWD_ERR, devHandle, 0);
			return CLib.RS_OK;
		}
		t.put("lock_pwd", newPwd);
		return done(devHandle, true, CLib.SAE_YT_LOCK_CHANGE_PASSWD_OK);
	}

	@Implementation
	protected static synchronized int ClYTRFDoorLockCreatePwd(int devHandle, int newPwd) {
		st().set(devHandle, "rfdev.dev_priv_data.stat.has_open_passwd", true);
		return set(devHandle, "lock_pwd", newPwd, CLib.SAE_YT_LOCK_SET_PASSWD_OK);
	}

	/** RF air-conditioner companion: type 0 on/off, 1 mode, 2 temperature, 3 wind, 4 wind direction. */
	@Implementation
	protected static synchronized int ClRfAirIrCtrl(int devHandle, byte type, byte value) {
		String[] fields = { "onoff", "mode", "temp", "wind", "wind_direct" };
		if (type < 0 || type >= fields.length || type == 2 && !validAcTemp(value)) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "rfdev.dev_priv_data.stat." + fields[type], value);
	}

	/** RF door lock: value 2 arms/disarms (guard), 1 opens/closes the lock, others the door. */
	@Implementation
	protected static synchronized int ClRFDoorLockCtrl(int devHandle, byte type, byte value, boolean on) {
		String field = value == 2 ? "is_guard" : value == 1 ? "is_look_open" : "is_door_open";
		return set(devHandle, "rfdev.dev_priv_data.stat." + field, on);
	}

	/** Radiator valve: type 1 mode, 2 window detection, 3 child lock (HeatingValue.ACT_*). */
	@Implementation
	protected static synchronized int ClHeatingValveCtrl(int devHandle, int type, byte value) {
		String[] fields = { null, "mode", "windowfun", "child_proof" };
		if (type < 1 || type > 3) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "rfdev.dev_priv_data.stat." + fields[type], value != 0);
	}

	@Implementation
	protected static synchronized int ClRcChangeName(int devHandle, String name) {
		if (name == null || name.trim().isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "airPlug.priv_rc.name", name, CLib.UE_SET_NAME_OK);
	}

	@Implementation
	protected static synchronized int ClSaAirSetPeakTime(int devHandle, short begin, short end) {
		st().set(devHandle, "airPlug.elec_stat_info.peak_time.begin_minute", begin);
		return set(devHandle, "airPlug.elec_stat_info.peak_time.last_minute", end, CLib.SAE_MODIFY_PRICE_OK);
	}

	@Implementation
	protected static synchronized int ClSaAirSetValleyTime(int devHandle, short begin, short end) {
		st().set(devHandle, "airPlug.elec_stat_info.valley_time.begin_minute", begin);
		return set(devHandle, "airPlug.elec_stat_info.valley_time.last_minute", end, CLib.SAE_MODIFY_PRICE_OK);
	}

	@Implementation
	protected static synchronized int ClSaAirSetPeakPrice(int devHandle, int price) {
		if (price < 0) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "airPlug.elec_stat_info.peak_price", price, CLib.SAE_MODIFY_PRICE_OK);
	}

	@Implementation
	protected static synchronized int ClSaAirSetValleyPrice(int devHandle, int price) {
		if (price < 0) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "airPlug.elec_stat_info.valley_price", price, CLib.SAE_MODIFY_PRICE_OK);
	}

	@Implementation
	protected static synchronized int ClCommSetTempCtrl(int devHandle, AcTempCtrl acTempCtrl) {
		if (acTempCtrl == null || acTempCtrl.temp_min > acTempCtrl.temp_max) {
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, "com_udp_info.has_utc_temp_ctrl_data", true);
		return done(devHandle, st().merge(devHandle, "com_udp_info.tac", acTempCtrl));
	}

	/**
	 * Firmware state: the device's "state" block of the data file; the versions not given there
	 * are those of its "stat" entry (softVersion, upgradeVersion: the newest the server offers),
	 * by default up to date (1.0.0). A newer version can be updated to; release_url (stm_release_url)
	 * then names its image on the firmware server.
	 */
	@Implementation
	protected static synchronized DevStateInfo ClGetDevStateInfo(int devHandle) {
		StandInState state = st();
		if (state.slaveMaster.containsKey(devHandle)) {
			devHandle = state.slaveMaster.get(devHandle);
		}
		JSONObject d = state.devByHandle.get(devHandle);
		if (d == null) {
			return null;
		}
		DevStateInfo info = StandInState.build(DevStateInfo.class, d.getJSONObject("state"));
		if (info == null) {
			info = new DevStateInfo();
		}
		JSONObject stat = d.getJSONObject("stat");
		if (info.soft_version == null) {
			info.soft_version = stat != null && stat.getString("softVersion") != null ? stat.getString("softVersion") : "1.0.0";
		}
		if (info.new_version == null) {
			info.new_version = stat != null && stat.getString("upgradeVersion") != null ? stat.getString("upgradeVersion") : info.soft_version;
			info.can_update = !info.new_version.equals(info.soft_version);
		}
		String url = "http://firmware.devserver.example/%s/" + String.format("%012d", d.getLongValue("sn")) + "/fw-%s.bin";
		if (info.can_update && info.release_url == null) { // served by stubs/servers FirmwareServer
			info.release_url = String.format(url, "dev", info.new_version);
		}
		if (info.stm_can_update && info.stm_release_url == null) {
			info.stm_release_url = String.format(url, "stm", info.stm_newest_version);
		}
		return info;
	}

	/** Asks the server for the device's newest firmware: UE_DEV_UPGRADE_READY when it is newer than the device's. */
	@Implementation
	protected static synchronized int ClDevUpgradeCheck(int devHandle, int version) {
		DevStateInfo info = ClGetDevStateInfo(devHandle);
		if (info == null) {
			return CLib.RS_INVALID_PARAM;
		}
		if (info.can_update || info.stm_can_update) {
			st().changed(devHandle, CLib.UE_DEV_UPGRADE_READY);
		}
		return CLib.RS_OK;
	}

	// ---- natives of the firmware upgrade

	/**
	 * A device on TCP fetches its offered firmware itself: the library tells the server
	 * (UE_DEV_UPGRADE_SET_OK), then waits for ClDevUpdateNow. Refused when nothing is offered.
	 */
	@Implementation
	protected static synchronized int ClSetDevUpdate(int devHandle) {
		JSONObject d = devOf(devHandle);
		DevStateInfo info = d == null ? null : ClGetDevStateInfo(d.getIntValue("handle"));
		if (info == null || !info.can_update) {
			return CLib.RS_ERROR;
		}
		d.put("update_set", true);
		st().changed(d.getIntValue("handle"), CLib.UE_DEV_UPGRADE_SET_OK);
		return CLib.RS_OK;
	}

	/**
	 * The device set by ClSetDevUpdate upgrades now (UE_DEV_UPGRADE_NOW_OK), restarts
	 * (UE_LOGIN_OFFLINE) and comes back (UE_LOGIN_ONLINE) running the new firmware.
	 */
	@Implementation
	protected static synchronized int ClDevUpdateNow(int devHandle) {
		final JSONObject d = devOf(devHandle);
		if (d == null || d.remove("update_set") == null) {
			return CLib.RS_ERROR;
		}
		final int dev = d.getIntValue("handle");
		st().changed(dev, CLib.UE_DEV_UPGRADE_NOW_OK);
		later(2000, () -> {
			d.put("online", false);
			st().changed(dev, CLib.UE_LOGIN_OFFLINE);
		});
		later(5000, () -> {
			installFirmware(d, false);
			d.put("online", true);
			st().changed(dev, CLib.UE_LOGIN_ONLINE);
		});
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClDevUpdateCli(int devHandle, String mainDevPath) {
		return uploadFirmware(devHandle, mainDevPath, false);
	}

	@Implementation
	protected static synchronized int ClDevStmUpdateCli(int devHandle, String stmFilePath) {
		return uploadFirmware(devHandle, stmFilePath, true);
	}

	/**
	 * A device on the LAN (UDP) takes the image the app downloaded: its first line must be
	 * "FIRMWARE <sn> <offered version>", else RS_ERROR. The upload reports its progress
	 * (UE_DEV_UPGRADE_PROGRESS, err = percent), the device flashes the image and reports
	 * UE_DEV_UPGRADE_NOW_OK (err 0) running the new version.
	 */
	private static int uploadFirmware(final int devHandle, String path, final boolean stm) {
		final JSONObject d = st().devByHandle.get(devHandle);
		DevStateInfo info = path == null ? null : ClGetDevStateInfo(devHandle);
		if (info == null || !(stm ? info.stm_can_update : info.can_update)) {
			return CLib.RS_INVALID_PARAM;
		}
		byte[] want = String.format("FIRMWARE %012d %s\n", d.getLongValue("sn"), stm ? info.stm_newest_version : info.new_version)
				.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] head = new byte[want.length];
		try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(path))) {
			in.readFully(head);
		} catch (java.io.IOException e) {
			return CLib.RS_ERROR; // no such file, or shorter than its header
		}
		if (!java.util.Arrays.equals(want, head)) {
			return CLib.RS_ERROR;
		}
		for (int pct = 25; pct <= 100; pct += 25) {
			final int err = pct;
			later(pct * 12, () -> StandInState.post(CLib.UE_DEV_UPGRADE_PROGRESS, devHandle, err));
		}
		later(1500, () -> {
			installFirmware(d, stm);
			st().changed(devHandle, CLib.UE_DEV_UPGRADE_NOW_OK);
		});
		return CLib.RS_OK;
	}

	/** The device runs the firmware it was offered (main or stm chip); nothing newer is offered then. */
	private static void installFirmware(JSONObject d, boolean stm) {
		DevStateInfo info = ClGetDevStateInfo(d.getIntValue("handle"));
		JSONObject state = d.getJSONObject("state");
		if (stm) {
			state.put("stm_cur_version", info.stm_newest_version);
			state.put("stm_can_update", false);
			return;
		}
		JSONObject stat = StandInState.node(d, "stat", true);
		stat.put("softVersion", info.new_version);
		stat.remove("upgradeVersion");
		if (state != null) {
			state.remove("soft_version");
			state.remove("new_version");
			state.remove("can_update");
		}
	}

	/** Runs r on the main looper after ms, under the stand-in's lock, as the library's thread reports later. */
	private static void later(long ms, final Runnable r) {
		new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
			synchronized (ShadowCLib.class) {
				r.run();
			}
		}, ms);
	}

	// ---- natives of phone binding, shares and QR login

	// bind a phone to a device (its "bind" entry: allow_normal, phones, requests), share codes

	/** The device a user handle (a device login: name = serial), device or slave handle stands for. */
	private static JSONObject devOf(int handle) {
		StandInState state = st();
		StandInState.Session s = state.sessions.get(handle);
		if (s != null) {
			handle = state.devHandleBySn(s.username);
		} else if (state.slaveMaster.containsKey(handle)) {
			handle = state.slaveMaster.get(handle);
		}
		return state.devByHandle.get(handle);
	}

	private static JSONObject bindOf(JSONObject dev) {
		JSONObject bind = dev.getJSONObject("bind");
		if (bind == null) {
			bind = new JSONObject();
			bind.put("allow_normal", true);
			dev.put("bind", bind);
		}
		for (String list : new String[] {"phones", "requests"}) {
			if (bind.getJSONArray(list) == null) {
				bind.put(list, new JSONArray());
			}
		}
		return bind;
	}

	private static int indexOfUuid(JSONArray list, String uuid) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getJSONObject(i).getString("bind_uuid").equals(uuid)) {
				return i;
			}
		}
		return -1;
	}

	private static final int MAX_BIND_PHONES = 8;

	/**
	 * This phone asks to be bound: a device it may log in to normally binds it at once (19); one
	 * bound to other phones only keeps the request for a bound phone to answer (18).
	 */
	@Implementation
	protected static synchronized int ClUserBindPhone(int userHandle, BindPhoneItem item) {
		JSONObject dev = devOf(userHandle);
		if (dev == null || item == null || item.bind_name == null || item.bind_name.trim().isEmpty()
				|| item.bind_uuid == null) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject bind = bindOf(dev);
		JSONObject entry = (JSONObject) StandInState.toJson(item, 0);
		boolean direct = st().loginType(dev) != DevInfo.LT_UNBIND;
		JSONArray list = bind.getJSONArray(direct ? "phones" : "requests");
		int i = indexOfUuid(list, item.bind_uuid);
		if (i >= 0) {
			list.set(i, entry);
		} else if (direct && list.size() >= MAX_BIND_PHONES) {
			StandInState.post(CLib.UE_LOGIN_ERROR, userHandle, CLib.ULGE_FULL_BIND);
			return CLib.RS_OK;
		} else {
			list.add(entry);
		}
		StandInState.post(direct ? CLib.UE_BIND_PHONE_OK : CLib.UE_BIND_PHONE_REQUEST_OK, userHandle, 0);
		return CLib.RS_OK;
	}

	private static BindPhone bindList(int userHandle, String list) {
		JSONObject dev = devOf(userHandle);
		if (dev == null) {
			return null;
		}
		JSONObject bind = bindOf(dev);
		BindPhone b = new BindPhone();
		b.allow_normal = bind.getBooleanValue("allow_normal");
		JSONArray items = bind.getJSONArray(list);
		b.items = new BindPhoneItem[items.size()];
		for (int i = 0; i < items.size(); i++) {
			b.items[i] = items.getObject(i, BindPhoneItem.class);
		}
		return b;
	}

	@Implementation
	protected static synchronized int ClUserBindPhoneQuery(int userHandle) {
		if (devOf(userHandle) == null) {
			return CLib.RS_INVALID_PARAM;
		}
		StandInState.post(CLib.UE_BIND_PHONE_LIST, userHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized BindPhone ClUserGetBindPhoneList(int userHandle) {
		return bindList(userHandle, "phones");
	}

	@Implementation
	protected static synchronized int ClUserBindPhoneRequestQuery(int userHandle) {
		if (devOf(userHandle) == null) {
			return CLib.RS_INVALID_PARAM;
		}
		StandInState.post(CLib.UE_BIND_PHONE_REQUEST_LIST, userHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized BindPhone ClUserGetBindPhoneRequestList(int userHandle) {
		return bindList(userHandle, "requests");
	}

	/** Only a bound phone may switch normal (unbound) login of the device on or off. */
	@Implementation
	protected static synchronized int ClUserBindPhoneAllowNormal(int userHandle, boolean allow) {
		JSONObject dev = devOf(userHandle);
		if (dev == null) {
			return CLib.RS_INVALID_PARAM;
		}
		if (st().loginType(dev) != DevInfo.LT_BIND) {
			return CLib.RS_ERROR;
		}
		bindOf(dev).put("allow_normal", allow);
		StandInState.post(CLib.UE_BIND_PHONE_LIST, userHandle, 0);
		return CLib.RS_OK;
	}

	/**
	 * A bound phone answers a request (by its uuid): accept binds that phone, deny drops the
	 * request. The result (22, then ClUserGetBindPhoneOpResult): 0; 6 when the device has its
	 * most phones; 7 with the phone's name and time when it is already bound; 1 for no such request.
	 */
	@Implementation
	protected static synchronized int ClUserBindPhoneOperation(int userHandle, int action, String uuid) {
		JSONObject dev = devOf(userHandle);
		if (dev == null || uuid == null) {
			return CLib.RS_INVALID_PARAM;
		}
		if (st().loginType(dev) != DevInfo.LT_BIND) {
			return CLib.RS_ERROR;
		}
		JSONObject bind = bindOf(dev);
		JSONArray phones = bind.getJSONArray("phones");
		JSONArray requests = bind.getJSONArray("requests");
		int r = indexOfUuid(requests, uuid);
		int p = indexOfUuid(phones, uuid);
		JSONObject result = new JSONObject();
		if (p >= 0) {
			result.put("err_code", 7);
			result.put("bind_name", phones.getJSONObject(p).getString("bind_name"));
			result.put("timestamp", phones.getJSONObject(p).getString("timestamp"));
			if (r >= 0) {
				requests.remove(r);
			}
		} else if (r < 0) {
			result.put("err_code", 1);
		} else if (action == BindPhone.BIND_PHONE_ACCEPT && phones.size() >= MAX_BIND_PHONES) {
			result.put("err_code", 6);
		} else {
			JSONObject req = (JSONObject) requests.remove(r);
			if (action == BindPhone.BIND_PHONE_ACCEPT) {
				phones.add(req);
			}
			result.put("err_code", 0);
			result.put("bind_name", req.getString("bind_name"));
			result.put("bind_message", req.getString("bind_message"));
			result.put("timestamp", req.getString("timestamp"));
		}
		bind.put("last_result", result);
		StandInState.post(CLib.UE_BIND_PHONE_OPERATION_RESULT, userHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized BindPhoneResult ClUserGetBindPhoneOpResult(int userHandle) {
		JSONObject dev = devOf(userHandle);
		JSONObject result = dev == null ? null : bindOf(dev).getJSONObject("last_result");
		return result == null ? null : result.toJavaObject(BindPhoneResult.class);
	}


	/**
	 * The Wukong plug's invite code: a new share code (the form the app's scan reads as a device's
	 * code: "v", "1E" the serial, "1R" a random part), kept as requested_share_code; fires 4 at
	 * once, and 1282 once the app's data thread has read the asking handle again (ClUserGetInfo).
	 */
	@Implementation
	protected static synchronized int ClReqShareCode(int userHandle) {
		JSONObject dev = devOf(userHandle);
		JSONObject plug = dev == null ? null : dev.getJSONObject("info").getJSONObject("airPlug");
		if (plug == null) {
			return CLib.RS_INVALID_PARAM;
		}
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder random = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			random.append(chars.charAt((int) (Math.random() * chars.length())));
		}
		plug.put("requested_share_code", "\"v\":\"1\",\"1E\":\"" + dev.getLongValue("sn") + "\",\"1R\":\"" + random + "\"");
		st().shareCodeAsked.put(dev.getIntValue("handle"), userHandle);
		st().changed(dev.getIntValue("handle")); // the app's data thread reads the device again
		return CLib.RS_OK;
	}

	/** The phones the plug is shared with (airPlug.share_info: records, index 0 the owner); fires 4. */
	@Implementation
	protected static synchronized int ClRefreshShareList(int userHandle) {
		JSONObject dev = devOf(userHandle);
		if (dev == null || shareRecords(dev) == null) {
			return CLib.RS_INVALID_PARAM;
		}
		st().changed(dev.getIntValue("handle"));
		if (userHandle != dev.getIntValue("handle")) {
			StandInState.post(CLib.UE_INFO_MODIFY, userHandle, 0);
		}
		return CLib.RS_OK;
	}

	private static JSONArray shareRecords(JSONObject dev) {
		JSONObject plug = dev.getJSONObject("info").getJSONObject("airPlug");
		JSONObject share = plug == null ? null : plug.getJSONObject("share_info");
		return share == null ? null : share.getJSONArray("records");
	}

	private static int shareRecord(JSONArray records, int index) {
		for (int i = 0; records != null && i < records.size(); i++) {
			if (records.getJSONObject(i).getIntValue("phone_index") == index) {
				return i;
			}
		}
		return -1;
	}

	@Implementation
	protected static synchronized int ClModSharePhone(int userHandle, int index, String desc) {
		JSONObject dev = devOf(userHandle);
		JSONArray records = dev == null ? null : shareRecords(dev);
		int i = shareRecord(records, index);
		if (i < 0 || desc == null) {
			return CLib.RS_INVALID_PARAM;
		}
		records.getJSONObject(i).put("phone_desc", desc);
		st().changed(dev.getIntValue("handle"));
		return CLib.RS_OK;
	}

	/** Ends the sharing with one invited phone (not the owner's, index 0). */
	@Implementation
	protected static synchronized int ClDelSharePhone(int userHandle, int index) {
		JSONObject dev = devOf(userHandle);
		JSONArray records = dev == null ? null : shareRecords(dev);
		int i = shareRecord(records, index);
		if (i < 0 || index == 0) {
			return CLib.RS_INVALID_PARAM;
		}
		records.remove(i);
		dev.getJSONObject("info").getJSONObject("airPlug").getJSONObject("share_info").put("record_num", records.size());
		st().changed(dev.getIntValue("handle"));
		return CLib.RS_OK;
	}

	/**
	 * Login with a scanned invite (a share code, in password): the code the device last gave
	 * (ClReqShareCode; for a device without the plug's share records, the "share_code" its data
	 * entry holds) logs this phone in to the device, as a device login, and adds the phone to
	 * its share records; any other code (one refreshed since, or made up) fails as a wrong
	 * password, an unknown device as a wrong serial. RS_EXIST when this phone is logged in to the
	 * device already.
	 */
	@Implementation
	protected static synchronized int ClUserQrLogin(UserInfo info, String username, String password, int loginType) {
		if (info == null || password == null) {
			return CLib.RS_INVALID_PARAM;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"1E\":\"(\\d+)\"").matcher(password);
		String sn = m.find() ? m.group(1) : "";
		StandInState.Session old = sessionByName(sn);
		if (!sn.isEmpty() && old != null && old.handed != null && old.handed.is_login) {
			return CLib.RS_EXIST;
		}
		JSONObject dev = st().devByHandle.get(st().devHandleBySn(sn));
		JSONObject plug = dev == null ? null : dev.getJSONObject("info").getJSONObject("airPlug");
		StandInState.Session s = newSession(sn);
		s.password = password;
		s.handed = info;
		info.UserHandle = s.handle;
		String code = plug != null ? plug.getString("requested_share_code") : dev != null ? dev.getString("share_code") : null;
		if (password.equals(code)) {
			s.password = dev.getString("password");
		}
		if (plug != null && password.equals(code)) {
			JSONObject share = plug.getJSONObject("share_info");
			if (share == null) {
				share = new JSONObject();
				share.put("is_share_data_valid", true);
				share.put("records", new JSONArray());
				plug.put("share_info", share);
			}
			JSONArray records = share.getJSONArray("records");
			int index = 0;
			for (int i = 0; i < records.size(); i++) {
				index = Math.max(index, records.getJSONObject(i).getIntValue("phone_index"));
			}
			JSONObject record = new JSONObject();
			record.put("phone_index", index + 1);
			record.put("phone_desc", st().phoneDesc);
			record.put("phone_share_time", (int) (System.currentTimeMillis() / 1000));
			records.add(record);
			share.put("record_num", records.size());
		}
		checkLogin(s);
		return CLib.RS_OK;
	}

	// ---- natives of areas, Wi-Fi reset and smart config, alarms and notices, the LED and the
	// factory restore

	/**
	 * The library's own user of a linkage (phone) login, in CLib.UserList: the account holding the
	 * devices of all its homes, as a phone account's ClUserLogin fills the UserInfo it is handed, so
	 * CLib.DevLookup and the other lookups over UserList find them. No login event is fired for it
	 * (the linkage events stand for the login). Refilled as the homes change; dropped at logout.
	 */
	static void lkUserToList(String username) {
		StandInState state = st();
		StandInState.Session s = sessionByName(username);
		if (!username.equals(state.lkUser)) {
			if (s != null) {
				state.sessions.remove(s.handle);
				CLib.removeUserByUserHandle(s.handle);
			}
			return;
		}
		if (s == null) {
			s = newSession(username);
			s.password = state.account(username).getString("password");
			s.phone = true;
		}
		if (s.handed == null) {
			s.handed = new UserInfo();
		}
		s.devs.clear();
		JSONArray homes = state.homes(username);
		for (int i = 0; i < homes.size(); i++) {
			for (Object sn : homeSns(homes.getJSONObject(i))) {
				int h = state.devHandleBySn(((Number) sn).longValue());
				if (h != 0 && !s.devs.contains(h)) {
					s.devs.add(h);
				}
			}
		}
		state.fillUser(s.handed, s, true);
		CLib.AddUser(s.handed);
	}

	/** Areas (rooms) of a device, kept in its "info.areas" (Area objects); handles from AREA_BASE. */
	private static final int AREA_BASE = 0x06000000;

	/** The device holding the area, or null. */
	private static JSONObject areaDev(int areaHandle) {
		for (JSONObject d : st().devByHandle.values()) {
			JSONArray areas = d.getJSONObject("info") == null ? null : d.getJSONObject("info").getJSONArray("areas");
			if (areas != null && findBy(areas, "area_handle", areaHandle) != null) {
				return d;
			}
		}
		return null;
	}

	private static void putArea(JSONObject a, String name, byte imgResv, int count, int[] objHandles) {
		JSONArray items = new JSONArray();
		for (int i = 0; objHandles != null && i < count && i < objHandles.length; i++) {
			items.add(objHandles[i]);
		}
		a.put("area_name", name);
		a.put("img_resv", imgResv);
		a.put("item_count", items.size());
		a.put("items", items);
	}

	/** Adds an area to the device; returns the new area's handle (0 when refused) and fires 701 or 702. */
	@Implementation
	protected static synchronized int ClUDISpecialAreaAdd(int devHandle, int areaId, String name, byte imgResv, int count, int[] objHandles) {
		JSONObject d = st().devByHandle.get(devHandle);
		if (d == null || name == null || name.trim().isEmpty()) {
			StandInState.post(CLib.AE_AREA_ADD_FAIL, devHandle, 0);
			return 0;
		}
		int top = AREA_BASE;
		for (JSONObject o : st().devByHandle.values()) {
			JSONArray areas = o.getJSONObject("info") == null ? null : o.getJSONObject("info").getJSONArray("areas");
			for (int i = 0; areas != null && i < areas.size(); i++) {
				top = Math.max(top, areas.getJSONObject(i).getIntValue("area_handle"));
			}
		}
		JSONObject a = new JSONObject();
		a.put("area_handle", top + 1);
		a.put("handle", top + 1);
		putArea(a, name, imgResv, count, objHandles);
		homeList(st().target(devHandle), "areas").add(a);
		st().changed(devHandle, CLib.AE_AREA_ADD_OK);
		return top + 1;
	}

	@Implementation
	protected static synchronized int ClAreaAdd(int devHandle, int areaId, String name, byte imgResv, int count, int[] objHandles) {
		return ClUDISpecialAreaAdd(devHandle, areaId, name, imgResv, count, objHandles) != 0 ? CLib.RS_OK : CLib.RS_INVALID_PARAM;
	}

	/**
	 * Adds an equipment (IR or RF remote, alarm) to a remote host, given the host's own slave (or the
	 * host): it joins the host's "equipments", not yet learned; returns its handle and fires 601, or
	 * 0 and 602 when the host has no IR, RF or alarm support.
	 */
	@Implementation
	protected static synchronized int ClUDISpecialEqAdd(int devHandle, EquipmentAddInfo info) {
		StandInState state = st();
		int host = state.slaveMaster.containsKey(devHandle) ? state.slaveMaster.get(devHandle) : devHandle;
		JSONObject d = state.devByHandle.get(host);
		JSONObject i = d == null ? null : d.getJSONObject("info");
		JSONObject slave = state.slaveByHandle.get(devHandle);
		boolean ir = i != null && (i.getBooleanValue("has_ir") || slave != null && slave.getBooleanValue("has_ir"));
		if (i == null || info == null || info.name == null || info.name.trim().isEmpty()
				|| !(ir || i.getBooleanValue("has_rf") || i.getBooleanValue("has_alarm"))) {
			StandInState.post(CLib.EE_EQ_ADD_FAIL, devHandle, 0);
			return 0;
		}
		JSONArray eqs = homeList(d, "equipments");
		int top = StandInState.SLAVE_BASE | ((host - StandInState.DEV_BASE) << 8) | 0x80;
		for (int j = 0; j < eqs.size(); j++) {
			top = Math.max(top, eqs.getJSONObject(j).getIntValue("handle"));
		}
		JSONObject eq = new JSONObject();
		eq.put("handle", top + 1);
		eq.put("local_id", (top + 1) & 0x7f);
		eq.put("name", info.name);
		eq.put("dev_type", info.dev_type);
		eq.put("area_handle", info.area_handle);
		eq.put("group_num", info.group_num);
		eq.put("is_more_ctrl", info.is_more_ctrl);
		eq.put("infr_slave_handle", info.eq_001e_handle);
		eq.put("has_learned", false);
		eqs.add(eq);
		state.slaveByHandle.put(top + 1, eq);
		state.slaveMaster.put(top + 1, host);
		state.changed(host, CLib.EE_EQ_ADD_OK);
		return top + 1;
	}

	@Implementation
	protected static synchronized int ClAreaModify(int areaHandle, String name, byte imgResv, int count, int[] objHandles) {
		JSONObject d = areaDev(areaHandle);
		if (d == null || name == null || name.trim().isEmpty()) {
			StandInState.post(CLib.AE_AREA_CHANGE_FAIL, areaHandle, 0);
			return CLib.RS_OK;
		}
		putArea(findBy(d.getJSONObject("info").getJSONArray("areas"), "area_handle", areaHandle), name, imgResv, count, objHandles);
		st().changed(d.getIntValue("handle"), CLib.AE_AREA_CHANGE_OK);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClAreaDel(int areaHandle) {
		JSONObject d = areaDev(areaHandle);
		if (d == null) {
			StandInState.post(CLib.AE_AREA_DEL_FAIL, areaHandle, 0);
			return CLib.RS_OK;
		}
		JSONArray areas = d.getJSONObject("info").getJSONArray("areas");
		areas.remove(findBy(areas, "area_handle", areaHandle));
		st().changed(d.getIntValue("handle"), CLib.AE_AREA_DEL_OK);
		return CLib.RS_OK;
	}

	/** Versions and state of a device or RF slave for the information page, from its "stat" entry. */
	@Implementation
	protected static synchronized SlaveStatInfo clLookupSlaveStatInfo(int slaveHandle) {
		StandInState state = st();
		JSONObject d = state.slaveByHandle.get(slaveHandle);
		if (d == null) {
			d = state.devByHandle.get(slaveHandle);
		}
		if (d == null) {
			return null;
		}
		SlaveStatInfo info = StandInState.build(SlaveStatInfo.class, d.getJSONObject("stat"));
		if (info == null) {
			info = new SlaveStatInfo();
		}
		info.sn = d.getLongValue("sn");
		info.slaveHandle = slaveHandle;
		if (info.softVersion == null) {
			info.softVersion = "1.0.0";
		}
		info.is_stat_valid = true;
		return info;
	}

	/**
	 * Sends a device to another Wi-Fi network: the new name and password land in its "stat"
	 * entry (what clLookupSlaveStatInfo shows), then SAE_COMMON_CTRL_OK is fired for the device.
	 */
	@Implementation
	protected static synchronized int ClResetDevWifi(int devHandle, String ssid, String password) {
		JSONObject d = st().devByHandle.get(devHandle);
		if (d == null || ssid == null || ssid.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject stat = d.getJSONObject("stat");
		if (stat == null) {
			stat = new JSONObject();
			d.put("stat", stat);
		}
		stat.put("ssidString", ssid);
		stat.put("wifiPasswdString", password == null ? "" : password);
		StandInState.post(CLib.SAE_COMMON_CTRL_OK, devHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClResetDevWifiRaw(int devHandle, byte[] ssid, String password) {
		return ClResetDevWifi(devHandle, ssid == null ? null : new String(ssid, java.nio.charset.StandardCharsets.UTF_8), password);
	}

	/**
	 * Smart config: each device of the data file still waiting for a network ("configure": true)
	 * takes the phone's network and, a few seconds later, shows up on the LAN probe, ready to log
	 * in with the factory password it has in the data; LDPE_DEVICE_CHANGED tells the app.
	 */
	@Implementation
	protected static synchronized int ClStartSmartConfigByAirKissV2(final String ssid, final String password, int mcastTime, int bcastTime, int mcastInterval, int bcastInterval) {
		if (ssid == null || ssid.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (ShadowCLib.class) {
					for (JSONObject d : st().devByHandle.values()) {
						if (d.getBooleanValue("configure")) {
							d.remove("configure");
							d.put("lan", true);
							JSONObject stat = d.getJSONObject("stat");
							if (stat == null) {
								stat = new JSONObject();
								d.put("stat", stat);
							}
							stat.put("ssidString", ssid);
							stat.put("wifiPasswdString", password == null ? "" : password);
						}
					}
				}
				CLib.Callback(CLib.LDPE_DEVICE_CHANGED, 0, 0);
			}
		}, 5000);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClStartSmartConfigByAirKissRawV2(byte[] ssid, String password, int mcastTime, int bcastTime, int mcastInterval, int bcastInterval) {
		return ClStartSmartConfigByAirKissV2(ssid == null ? null : new String(ssid, java.nio.charset.StandardCharsets.UTF_8), password, mcastTime, bcastTime, mcastInterval, bcastInterval);
	}

	/**
	 * The alarms a device has pushed and the app has not fetched yet (its data entry's "alarms"),
	 * for a device handle or a device account's user handle; each is handed out once.
	 */
	@Implementation
	protected static synchronized AlarmMsgList ClGetAlarmMsg(int userHandle) {
		StandInState.Session s = st().sessions.get(userHandle);
		JSONObject d = st().devByHandle.get(s != null && !s.devs.isEmpty() ? s.devs.get(0) : userHandle);
		if (d == null || d.getJSONArray("alarms") == null) {
			return null;
		}
		AlarmMsgList list = new AlarmMsgList();
		list.dev_sn = d.getLongValue("sn");
		JSONArray alarms = d.getJSONArray("alarms");
		list.msg = new AlarmMsg[alarms.size()];
		for (int i = 0; i < alarms.size(); i++) {
			list.msg[i] = StandInState.build(AlarmMsg.class, alarms.get(i));
			list.msg[i].dev_sn = list.dev_sn;
		}
		d.remove("alarms");
		return list;
	}

	/**
	 * The notices the cloud holds for the devices of a user (or for one device handle) that the
	 * app has not fetched yet (each device entry's "notices"): NE_NOTIFY hands out the next one,
	 * the list all of them; each is handed out once.
	 */
	@Implementation
	protected static synchronized NotifyMsg ClGetNotifyMsg(int userHandle) {
		NotifyMsg[] next = notices(userHandle, 1);
		return next.length > 0 ? next[0] : null;
	}

	@Implementation
	protected static synchronized NotifyMsg[] ClGetCmtMsgArray(int userHandle) {
		return notices(userHandle, Integer.MAX_VALUE);
	}

	private static NotifyMsg[] notices(int userHandle, int max) {
		StandInState.Session s = st().sessions.get(userHandle);
		List<Integer> devs = s != null ? s.devs : java.util.Collections.singletonList(userHandle);
		List<NotifyMsg> out = new ArrayList<NotifyMsg>();
		for (int h : devs) {
			JSONObject d = st().devByHandle.get(h);
			JSONArray pending = d == null ? null : d.getJSONArray("notices");
			while (pending != null && !pending.isEmpty() && out.size() < max) {
				NotifyMsg m = StandInState.build(NotifyMsg.class, pending.remove(0));
				m.sn = d.getLongValue("sn");
				out.add(m);
			}
		}
		return out.toArray(new NotifyMsg[0]);
	}

	/** After a login: one NE_NOTIFY to the user for each notice waiting for its devices. */
	private static void postNotices(StandInState.Session s) {
		for (int h : s.devs) {
			JSONArray pending = st().devByHandle.get(h).getJSONArray("notices");
			for (int i = 0; pending != null && i < pending.size(); i++) {
				StandInState.post(CLib.NE_NOTIFY, s.handle, 0);
			}
		}
	}

	/** A lamp's power-on state (LedeLampInfo.on_stat): kept on, or back off after a power cut. */
	@Implementation
	protected static synchronized int ClLEDEOnStateConfig(int devHandle, LedeLedOnStat stat) {
		return done(devHandle, stat != null && st().merge(devHandle, "com_udp_info.device_info.on_stat", stat));
	}

	/**
	 * Factory restore: the device forgets its timers (its own and the common ones) and its
	 * power-on setting; its state otherwise stays as it is.
	 */
	@Implementation
	protected static synchronized int ClSetDevRestoreFactory(int devHandle) {
		if (!st().devByHandle.containsKey(devHandle)) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject udp = st().target(devHandle).getJSONObject("com_udp_info");
		if (udp != null) {
			udp.remove("timer_info");
			JSONObject lamp = udp.getJSONObject("device_info");
			if (lamp != null) {
				lamp.remove("timer_info");
				JSONObject onStat = lamp.getJSONObject("on_stat");
				if (onStat != null) {
					onStat.put("enable", false);
					onStat.put("type", 1);
				}
			}
		}
		return done(devHandle, true);
	}

	// ---- natives of linkage: community shares

	private static com.sun.net.httpserver.HttpServer linkageServer;

	/**
	 * The address of a linkage file (the manifest, a rule module) of the data file's
	 * "linkage_files", served on this machine as the library's cloud would serve it.
	 */
	static synchronized String linkageUrl(String name) {
		if (linkageServer == null) {
			try {
				linkageServer = com.sun.net.httpserver.HttpServer.create(
						new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			linkageServer.createContext("/linkage/", exchange -> {
				String file = exchange.getRequestURI().getPath().substring("/linkage/".length());
				JSONObject files = st().data.getJSONObject("linkage_files");
				Object body = files == null ? null : files.get(file);
				byte[] out = body == null ? new byte[0] : com.alibaba.fastjson.JSON.toJSONString(body).getBytes(java.nio.charset.StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : out.length);
				if (body != null) {
					exchange.getResponseBody().write(out);
				}
				exchange.close();
			});
			linkageServer.start();
		}
		return "http://localhost:" + linkageServer.getAddress().getPort() + "/linkage/" + name;
	}

	/** A share code for the home (the join scan's layout), then 2113 for the home. */
	@Implementation
	protected static synchronized int ClLkCommunityShareRequest(int userHandle, int homeId) {
		JSONObject home = st().home(homeId);
		if (home == null) {
			StandInState.post(CLib.LA_SHARE_REQ_FAILED, userHandle, 0);
			return CLib.RS_OK;
		}
		home.put("share_seq", home.getIntValue("share_seq") + 1);
		home.put("share", "\"v\":\"1\",\"1R\":\"" + home.getIntValue("home_id") + "\",\"qa6\":\"S"
				+ home.getIntValue("home_id") + "-" + home.getIntValue("share_seq") + "\",\"6yEsLH\":\"" + st().lkUser + "\"");
		StandInState.post(CLib.LA_SHARE_REQ_SUCCESSED, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
		return CLib.RS_OK;
	}

	/** The home's members, its creator first; made from the account that holds it when it has none yet. */
	private static JSONArray homeMembers(JSONObject home) {
		JSONArray members = home.getJSONArray("members");
		if (members == null) {
			members = new JSONArray();
			for (int i = 0; i < st().accounts().size() && members.isEmpty(); i++) {
				JSONObject acc = st().accounts().getJSONObject(i);
				if (indexOfSame(acc.getJSONArray("homes"), home) >= 0) {
					JSONObject creator = member(acc, 1);
					creator.put("join_time", 1700000000);
					members.add(creator);
				}
			}
			home.put("members", members);
		}
		return members;
	}

	private static JSONObject member(JSONObject acc, int role) {
		JSONObject m = new JSONObject();
		m.put("user_id", acc.getIntValue("user_id"));
		m.put("name", acc.getString("name"));
		m.put("desc", acc.getString("name"));
		m.put("role_id", role);
		m.put("join_time", (int) (System.currentTimeMillis() / 1000L));
		return m;
	}

	private static int indexOfSame(JSONArray a, Object o) {
		for (int i = 0; a != null && i < a.size(); i++) {
			if (a.get(i) == o) {
				return i;
			}
		}
		return -1;
	}

	private static void removeSame(JSONArray a, Object o) {
		int i = indexOfSame(a, o);
		if (i >= 0) {
			a.remove(i);
		}
	}

	private static int myUserId() {
		return st().account(st().lkUser).getIntValue("user_id");
	}

	private static boolean isCreator(JSONObject home) {
		return homeMembers(home).getJSONObject(0).getIntValue("user_id") == myUserId();
	}

	/**
	 * Joins the home whose share code was scanned (the code its creator last requested): the user
	 * becomes a member under the given name and the home is his too; then the user events and 2107
	 * with the home's id. A code no home has now gives 2119, a home already his 2111.
	 */
	@Implementation
	protected static synchronized int ClLkCommunityShareRegister(int userHandle, int homeId, String shareCode, String desc) {
		if (st().lkUser == null) {
			return CLib.RS_NOT_LOGIN;
		}
		java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"1R\":\"(\\d{1,9})\"").matcher(shareCode == null ? "" : shareCode);
		int wanted = id.find() ? Integer.parseInt(id.group(1)) : -1;
		JSONObject home = null;
		for (int i = 0; i < st().accounts().size(); i++) {
			JSONArray homes = st().accounts().getJSONObject(i).getJSONArray("homes");
			JSONObject h = homes == null ? null : findBy(homes, "home_id", wanted);
			if (h != null && shareCode.equals(h.getString("share"))) {
				home = h;
			}
		}
		if (home == null) {
			StandInState.post(CLib.LA_HOME_SHARE_REGISTOR_FAILED, userHandle, 0);
			return CLib.RS_OK;
		}
		int handle = StandInState.HOME_BASE + home.getIntValue("home_id");
		JSONArray mine = st().homes(st().lkUser);
		if (indexOfSame(mine, home) >= 0) {
			StandInState.post(CLib.LA_HOME_SHARE_REGISTER_ALREADY, handle, 0);
			return CLib.RS_OK;
		}
		JSONObject me = member(st().account(st().lkUser), 0);
		if (desc != null && !desc.isEmpty()) {
			me.put("desc", desc);
		}
		homeMembers(home).add(me);
		mine.add(home);
		fireUserChanged();
		StandInState.post(CLib.LA_HOME_SHARE_REGISTER_SUCCESSED, handle, home.getIntValue("home_id"));
		return CLib.RS_OK;
	}

	/**
	 * A member leaves the home (the user events), or its creator removes another member (2102);
	 * anything else (the creator himself, another's member as a non-creator) gives 2109.
	 */
	@Implementation
	protected static synchronized int ClLkCommunityShareDel(int userHandle, int homeId, int shareId) {
		JSONObject home = st().home(homeId);
		if (home == null) {
			return CLib.RS_NOT_FOUND;
		}
		JSONArray members = homeMembers(home);
		JSONObject m = findBy(members, "user_id", shareId);
		if (m == null || members.indexOf(m) == 0 || (!isCreator(home) && shareId != myUserId())) {
			StandInState.post(CLib.LA_HOME_SHARE_DESC_DELETE_FAILED, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
			return CLib.RS_OK;
		}
		members.remove(m);
		JSONObject acc = st().account(m.getString("name"));
		if (acc != null) {
			removeSame(acc.getJSONArray("homes"), home);
		}
		if (shareId == myUserId()) {
			fireUserChanged();
		} else {
			StandInState.post(CLib.LA_HOME_CHANGED, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
		}
		return CLib.RS_OK;
	}

	/** A member's name and role icon, changed by himself or the home's creator (2102), else 2108. */
	@Implementation
	protected static synchronized int ClLkCommunityShareEdit(int userHandle, int homeId, int shareId, byte role, String desc) {
		JSONObject home = st().home(homeId);
		if (home == null) {
			return CLib.RS_NOT_FOUND;
		}
		JSONObject m = findBy(homeMembers(home), "user_id", shareId);
		if (m == null || desc == null || desc.trim().isEmpty() || (!isCreator(home) && shareId != myUserId())) {
			StandInState.post(CLib.LA_HOME_SHARE_DESC_CHANGE_FAILED, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
			return CLib.RS_OK;
		}
		m.put("desc", desc);
		m.put("role_id", role);
		StandInState.post(CLib.LA_HOME_CHANGED, StandInState.HOME_BASE + home.getIntValue("home_id"), 0);
		return CLib.RS_OK;
	}

	// ---- natives of the Wukong plug, IR learning, alarm phones, scenes, the environment, health
	// and electricity

	@Implementation
	protected static synchronized int ClSaAirSetSmartSleep(int devHandle, boolean enable) {
		return set(devHandle, "airPlug.smart_sleep_enable", enable, CLib.SAE_SMART_CTRL_OK);
	}

	/** Switches the air conditioner to another of its matched codes (airPlug.code_infos); event 1213 reports it. */
	@Implementation
	protected static synchronized int ClSaAirRestIrCodeId(int devHandle, int irId) {
		JSONObject t = st().target(devHandle);
		JSONArray codes = t == null ? null : t.getJSONObject("airPlug") == null ? null : t.getJSONObject("airPlug").getJSONArray("code_infos");
		if (codes == null || findBy(codes, "c_id", irId) == null) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "airPlug.current_code_id", irId, CLib.SAE_CODE_MATCH_OK);
	}

	/**
	 * Code match: the plug gets ready (1209), then waits for the remote's signal. No remote is
	 * pressed here, so it ends as the plug's wait times out: event 1259, state error 1 (wait IR).
	 */
	@Implementation
	protected static synchronized int ClStartCodeMatch(int devHandle, boolean all, int codeId) {
		if (!st().devByHandle.containsKey(devHandle)) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject state = new JSONObject();
		state.put("error", 1);
		StandInState.node(st().target(devHandle), "airPlug", true).put("code_match_state", state);
		StandInState.post(CLib.SAE_CODE_MATCH_DEV_READY_OK, devHandle, 0);
		StandInState.post(CLib.SAE_CODE_MATCH_FAILED, devHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized CodeMatchState ClGetCodeMatchState(int devHandle) {
		JSONObject t = st().target(devHandle);
		JSONObject a = t == null ? null : t.getJSONObject("airPlug");
		return a == null ? null : StandInState.build(CodeMatchState.class, a.getJSONObject("code_match_state"));
	}

	/**
	 * Key learning through a remote host (one session per host handle): the host waits for the
	 * remote's signal (641), then has the code (642) unless the equipment's "learn_signal" is false,
	 * when the wait times out (653, last_error 661). Saving marks the key learned (647).
	 */
	@Implementation
	protected static synchronized int ClKeyLearnSetCallback(int devHandle) {
		return st().exists(devHandle) ? CLib.RS_OK : CLib.RS_INVALID_PARAM;
	}

	@Implementation
	protected static synchronized int ClKeyLearnStart(int devHandle, int eqHandle, int keyId, int type) {
		JSONObject host = st().target(devHandle);
		JSONObject eq = st().target(eqHandle);
		JSONArray keys = eq == null ? null : eq.getJSONArray("key");
		if (host == null || keys == null || findBy(keys, "key_id", keyId) == null) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject learn = new JSONObject();
		learn.put("eq_handle", eqHandle);
		learn.put("key_id", keyId);
		learn.put("remain_time", 30);
		boolean signal = !Boolean.FALSE.equals(eq.getBoolean("learn_signal"));
		learn.put("last_error", signal ? 0 : CLib.ERR_KL_NOTIFY_DEV_TO_LEARN_TIME_OUT);
		host.put("key_learn", learn);
		StandInState.post(CLib.EE_KL_HOST_WAIT_TIME, devHandle, 0);
		StandInState.post(signal ? CLib.EE_KL_LEARN_OK : CLib.EE_KL_ERROR, devHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized KeyLearn ClKeyLearnGetStat(int devHandle) {
		JSONObject host = st().target(devHandle);
		JSONObject learn = host == null ? null : host.getJSONObject("key_learn");
		return learn == null ? null : StandInState.build(KeyLearn.class, learn);
	}

	@Implementation
	protected static synchronized int ClKeyLearnSaveCode(int devHandle) {
		JSONObject host = st().target(devHandle);
		JSONObject learn = host == null ? null : host.getJSONObject("key_learn");
		if (learn == null || learn.getIntValue("last_error") != 0) {
			return CLib.RS_ERROR;
		}
		int eqHandle = learn.getIntValue("eq_handle");
		findBy(st().target(eqHandle).getJSONArray("key"), "key_id", learn.getIntValue("key_id")).put("had_learned", true);
		st().target(eqHandle).put("has_learned", true);
		st().changed(eqHandle);
		StandInState.post(CLib.EE_CODE_OK, devHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClKeyLearnStop(int devHandle) {
		JSONObject host = st().target(devHandle);
		if (host == null || host.remove("key_learn") == null) {
			return CLib.RS_ERROR;
		}
		StandInState.post(CLib.EE_KL_STOP_OK, devHandle, 0);
		return CLib.RS_OK;
	}

	/** Alarm phones of a device (info.phone_list): a new number is added; one already there is RS_EXIST. */
	@Implementation
	protected static synchronized int ClUserAddAlarmPhone(int userHandle, String phone) {
		JSONObject t = st().target(userHandle);
		if (t == null || phone == null) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONArray phones = t.getJSONArray("phone_list");
		if (phones == null) {
			phones = new JSONArray();
			t.put("phone_list", phones);
		}
		if (phones.contains(phone)) {
			return CLib.RS_EXIST;
		}
		phones.add(phone);
		return done(userHandle, true);
	}

	@Implementation
	protected static synchronized int ClUserDelAlarmPhone(int userHandle, String phone) {
		JSONObject t = st().target(userHandle);
		JSONArray phones = t == null ? null : t.getJSONArray("phone_list");
		return phones != null && phones.remove(phone) ? done(userHandle, true) : CLib.RS_NOT_FOUND;
	}

	/** Changes a scene of a remote host: name, icon and events; an empty name fails (807). */
	@Implementation
	protected static synchronized int ClSceneModify(int sceneHandle, String name, int imgResv, int count, SceneEven[] events) {
		for (int h : st().devByHandle.keySet()) {
			JSONArray scenes = st().target(h).getJSONArray("scenes");
			JSONObject scene = scenes == null ? null : findBy(scenes, "scene_handle", sceneHandle);
			if (scene != null) {
				if (name == null || name.trim().isEmpty()) {
					StandInState.post(CLib.SE_SCENE_CHANGE_FAIL, h, 0);
					return CLib.RS_INVALID_PARAM;
				}
				scene.put("scene_name", name);
				scene.put("img_resv", imgResv);
				scene.put("event_count", count);
				scene.put("events", StandInState.toJson(events == null ? new SceneEven[0] : events, 0));
				return done(h, true, CLib.SE_SCENE_CHANGE_OK);
			}
		}
		return CLib.RS_NOT_FOUND;
	}

	/** Scene handles, as the library gives them (the remote hosts' scenes in the data). */
	private static final int SCENE_BASE = 0x04000000;

	/**
	 * Adds a scene to a remote host that has scenes: name, icon and events; returns its handle and
	 * fires 802, or fires 803 for an empty name.
	 */
	@Implementation
	protected static synchronized int ClUDISpecialSceneAdd3(int devHandle, int sceneId, String name, int imgResv, int count, SceneEven[] events) {
		JSONObject t = st().devByHandle.containsKey(devHandle) ? st().target(devHandle) : null;
		if (t == null || !t.getBooleanValue("has_scene")) {
			return CLib.RS_INVALID_PARAM;
		}
		if (name == null || name.trim().isEmpty()) {
			StandInState.post(CLib.SE_SCENE_ADD_FAIL, devHandle, 0);
			return CLib.RS_INVALID_PARAM;
		}
		int top = SCENE_BASE;
		for (int h : st().devByHandle.keySet()) {
			JSONArray scenes = st().target(h).getJSONArray("scenes");
			for (int i = 0; scenes != null && i < scenes.size(); i++) {
				top = Math.max(top, scenes.getJSONObject(i).getIntValue("scene_handle"));
			}
		}
		JSONObject scene = new JSONObject();
		scene.put("scene_handle", top + 1);
		scene.put("scene_name", name);
		scene.put("img_resv", imgResv);
		scene.put("event_count", count);
		scene.put("events", StandInState.toJson(events == null ? new SceneEven[0] : events, 0));
		scene.put("next_time", 0);
		scene.put("last_executed", false);
		homeList(t, "scenes").add(scene);
		st().changed(devHandle, CLib.SE_SCENE_ADD_OK);
		return top + 1;
	}

	/** Alarm push of a security equipment (its alarm_info.push_enable). */
	@Implementation
	protected static synchronized int ClEqEnableAlarmPush(int eqHandle, boolean enable) {
		JSONObject eq = st().target(eqHandle);
		if (eq == null || eq.getJSONObject("alarm_info") == null) {
			return CLib.RS_INVALID_PARAM;
		}
		if (!enable) {
			st().set(eqHandle, "alarm_info.sms_enable", false); // no SMS goes out without the push
		}
		return set(eqHandle, "alarm_info.push_enable", enable);
	}

	/** Alarm SMS of a security equipment (its alarm_info.sms_enable); it goes out with the push, so it turns the push on. */
	@Implementation
	protected static synchronized int ClEqEnableAlarmSms(int eqHandle, boolean enable) {
		JSONObject eq = st().target(eqHandle);
		if (eq == null || eq.getJSONObject("alarm_info") == null) {
			return CLib.RS_INVALID_PARAM;
		}
		if (enable) {
			st().set(eqHandle, "alarm_info.push_enable", true);
		}
		return set(eqHandle, "alarm_info.sms_enable", enable);
	}

	/** The text an alarm of a security equipment sends (its alarm_info.alarm_msg); a blank text fails. */
	@Implementation
	protected static synchronized int ClEqSetAlarmMsg(int eqHandle, String msg) {
		JSONObject eq = st().target(eqHandle);
		if (eq == null || eq.getJSONObject("alarm_info") == null || msg == null || msg.trim().isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(eqHandle, "alarm_info.alarm_msg", msg);
	}

	/** Adds a timer to a scene (its "timer" list, next free id); event 810 reports it. */
	@Implementation
	protected static synchronized int ClSceneTimerAdd(Timer timer, int sceneHandle) {
		for (int h : st().devByHandle.keySet()) {
			JSONArray scenes = st().target(h).getJSONArray("scenes");
			JSONObject scene = scenes == null ? null : findBy(scenes, "scene_handle", sceneHandle);
			if (scene != null) {
				if (timer == null || !validTime(timer.hour, timer.minute)) {
					return CLib.RS_INVALID_PARAM;
				}
				JSONArray timers = scene.getJSONArray("timer");
				if (timers == null) {
					timers = new JSONArray();
					scene.put("timer", timers);
				}
				JSONObject t = (JSONObject) StandInState.toJson(timer, 0);
				int top = 0;
				for (int i = 0; i < timers.size(); i++) {
					top = Math.max(top, timers.getJSONObject(i).getIntValue("id"));
				}
				t.put("id", top + 1);
				timers.add(t);
				return done(h, true, CLib.SE_SCENE_TIMER_ADD);
			}
		}
		return CLib.RS_NOT_FOUND;
	}

	/**
	 * Key learning of a Wukong remote panel's set-top box or TV (airPlug.priv_rc, rc by d_id): started
	 * (1265), then the key has its code (1268, then the info refresh) unless the rc's "learn_signal"
	 * is false, when the wait for the remote times out (1267).
	 */
	@Implementation
	protected static synchronized int ClRcStartLearn(int devHandle, byte rcId, byte keyId) {
		JSONObject t = st().target(devHandle);
		JSONObject rc = t == null ? null : privRc(t, rcId);
		JSONArray fk = rc == null ? null : rc.getJSONArray("fk");
		JSONArray uk = rc == null ? null : rc.getJSONArray("uk");
		JSONObject key = fk == null ? null : findBy(fk, "key_id", keyId);
		if (key == null && uk != null) {
			key = findBy(uk, "key_id", keyId);
		}
		if (key == null) {
			return CLib.RS_INVALID_PARAM;
		}
		StandInState.post(CLib.SAE_LEARN_KEY_DEV_READY_OK, devHandle, 0);
		if (Boolean.FALSE.equals(rc.getBoolean("learn_signal"))) {
			StandInState.post(CLib.SAE_LEARN_KEY_WAIT_TIME_OUT, devHandle, 0);
			return CLib.RS_OK;
		}
		key.put("has_code", true);
		StandInState.post(CLib.SAE_LEARN_KEY_SUCCESSED, devHandle, 0);
		return done(devHandle, true);
	}

	private static JSONObject privRc(JSONObject target, int rcId) {
		JSONObject priv = StandInState.node(target, "airPlug.priv_rc", false);
		for (String k : new String[] { "stb_info", "tv_info" }) {
			JSONObject rc = priv == null ? null : priv.getJSONObject(k);
			if (rc != null && rc.getIntValue("d_id") == rcId) {
				return rc;
			}
		}
		return null;
	}

	/** Renames a key of an equipment (event 624); an unknown key or empty name fails (625). */
	@Implementation
	protected static synchronized int ClKeyModifyName(int eqHandle, int keyId, String name) {
		JSONObject eq = st().target(eqHandle);
		JSONArray keys = eq == null ? null : eq.getJSONArray("key");
		JSONObject key = keys == null ? null : findBy(keys, "key_id", keyId);
		if (key == null || name == null || name.isEmpty()) {
			if (eq != null) {
				StandInState.post(CLib.EE_EKEY_MODIFY_FAIL, eqHandle, 0);
			}
			return CLib.RS_INVALID_PARAM;
		}
		key.put("name", name);
		return done(eqHandle, true, CLib.EE_EKEY_MODIFY_OK);
	}

	/** The scene a security equipment's alarm runs (alarm_info.scene; 0 for none). */
	@Implementation
	protected static synchronized int ClEqLinkageSceneSet(int eqHandle, int sceneHandle) {
		JSONObject eq = st().target(eqHandle);
		if (eq == null || eq.getJSONObject("alarm_info") == null) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(eqHandle, "alarm_info.scene", sceneHandle);
	}

	@Implementation
	protected static synchronized int ClEqLinkageSceneDel(int eqHandle, int sceneHandle) {
		JSONObject eq = st().target(eqHandle);
		JSONObject alarm = eq == null ? null : eq.getJSONObject("alarm_info");
		if (alarm == null || alarm.getIntValue("scene") != sceneHandle) {
			return CLib.RS_NOT_FOUND;
		}
		return set(eqHandle, "alarm_info.scene", 0);
	}

	/** LAN-user control of a gateway; action 1 switches its LAN-user management (com_udp_info.lum_info) on (1) or off (0). */
	@Implementation
	protected static synchronized int ClLanuserCtrl(int userHandle, byte pim, int para) {
		JSONObject t = st().target(userHandle);
		JSONObject udp = t == null ? null : t.getJSONObject("com_udp_info");
		if (udp == null || !udp.getBooleanValue("support_lanusers_manage") || pim != 1 || (para != 0 && para != 1)) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(userHandle, "com_udp_info.lum_info.enable", para == 1);
	}

	/** IR/RF equipment key: a learned key is sent (recorded as the equipment's last_key); others fail. */
	@Implementation
	protected static synchronized int ClKeySendCtrlSignal(int eqHandle, int keyId) {
		JSONObject t = st().target(eqHandle);
		JSONArray keys = t == null ? null : t.getJSONArray("key");
		JSONObject key = keys == null ? null : findBy(keys, "key_id", keyId);
		if (key == null || !key.getBooleanValue("had_learned")) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(eqHandle, "last_key", keyId);
	}

	/** Weather and air of the device's city: its info.env block, or null when it has none. */
	@Implementation
	protected static synchronized EnvMonitorInfo ClEnvMonitorGetInfo(int devHandle) {
		JSONObject t = st().target(devHandle);
		return t == null ? null : StandInState.build(EnvMonitorInfo.class, t.getJSONObject("env"));
	}

	/** The cities the library has weather for, by province (the data's "env_cities"). */
	@Implementation
	protected static synchronized EnvProvinceInfo[] ClEnvGetCityList() {
		JSONArray cities = st().data.getJSONArray("env_cities");
		return cities == null ? new EnvProvinceInfo[0] : StandInState.build(EnvProvinceInfo[].class, cities);
	}

	/**
	 * The device's city: its info.env becomes that city's weather and air (the data's
	 * "env_reports", by city), then UE_ENV_MON_MODIFY; a city not in the list fails.
	 */
	@Implementation
	protected static synchronized int ClEnvSetCity(int devHandle, String city) {
		JSONArray provinces = st().data.getJSONArray("env_cities");
		boolean listed = false;
		for (int i = 0; provinces != null && i < provinces.size(); i++) {
			listed |= provinces.getJSONObject(i).getJSONArray("cityArray").contains(city);
		}
		JSONObject t = st().target(devHandle);
		if (t == null || !listed) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject reports = st().data.getJSONObject("env_reports");
		JSONObject env = reports == null || reports.getJSONObject(city) == null ? new JSONObject()
				: (JSONObject) reports.getJSONObject(city).clone();
		env.put("city", city);
		t.put("env", env);
		return done(devHandle, true, CLib.UE_ENV_MON_MODIFY);
	}

	/** Family members of a health gateway: the device's "members" list; the answer comes as event 1101. */
	@Implementation
	protected static synchronized int ClFamilyListQuery(int devHandle) {
		if (!st().devByHandle.containsKey(devHandle)) {
			return CLib.RS_INVALID_PARAM;
		}
		StandInState.post(CLib.HE_FM_LIST_OK, devHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized HealthMemberInfo[] ClFamilyListGet(int devHandle) {
		JSONObject d = st().devByHandle.get(devHandle);
		JSONArray members = d == null ? null : d.getJSONArray("members");
		return members == null ? new HealthMemberInfo[0] : StandInState.build(HealthMemberInfo[].class, members);
	}

	/** Adds (id 0 gets the next id) or changes a member; event 1103 reports success, 1104 a bad entry. */
	@Implementation
	protected static synchronized int ClMemberConfig(int devHandle, HealthMemberInfo member) {
		JSONObject d = st().devByHandle.get(devHandle);
		if (d == null || member == null) {
			return CLib.RS_INVALID_PARAM;
		}
		if (member.name == null || member.name.trim().isEmpty()) {
			StandInState.post(CLib.HE_FM_CONFIG_FAIL, devHandle, 0);
			return CLib.RS_OK;
		}
		JSONArray members = d.getJSONArray("members");
		if (members == null) {
			members = new JSONArray();
			d.put("members", members);
		}
		JSONObject m = (JSONObject) StandInState.toJson(member, 0);
		JSONObject old = member.id == 0 ? null : findBy(members, "id", member.id);
		if (old != null) {
			old.putAll(m);
		} else {
			int top = 0;
			for (int i = 0; i < members.size(); i++) {
				top = Math.max(top, members.getJSONObject(i).getIntValue("id"));
			}
			m.put("id", top + 1);
			members.add(m);
		}
		StandInState.post(CLib.HE_FM_CONFIG_OK, devHandle, 0);
		StandInState.post(CLib.HE_FM_LIST_OK, devHandle, 0);
		return CLib.RS_OK;
	}

	/** Adds an unlearned key to an equipment (event 620, key added); an existing id is RS_EXIST. */
	@Implementation
	protected static synchronized int ClKeyAdd(int eqHandle, int keyId, String name) {
		JSONObject t = st().target(eqHandle);
		if (t == null || !st().slaveMaster.containsKey(eqHandle)) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONArray keys = t.getJSONArray("key");
		if (keys == null) {
			keys = new JSONArray();
			t.put("key", keys);
		}
		if (findBy(keys, "key_id", keyId) != null) {
			return CLib.RS_EXIST;
		}
		JSONObject key = new JSONObject();
		key.put("key_id", keyId);
		key.put("name", name);
		key.put("had_learned", false);
		keys.add(key);
		return done(eqHandle, true, CLib.EE_EKEY_ADD_OK);
	}

	/** Runs a scene of a remote host: it becomes the one last executed; event 808 reports it done. */
	@Implementation
	protected static synchronized int ClSceneExec(int sceneHandle) {
		for (int h : st().devByHandle.keySet()) {
			JSONArray scenes = st().target(h).getJSONArray("scenes");
			JSONObject scene = scenes == null ? null : findBy(scenes, "scene_handle", sceneHandle);
			if (scene != null) {
				for (int i = 0; i < scenes.size(); i++) {
					scenes.getJSONObject(i).put("last_executed", scenes.getJSONObject(i) == scene);
				}
				return done(h, true, CLib.SE_SCENE_EXEC_OK);
			}
		}
		return CLib.RS_NOT_FOUND;
	}

	/** Electricity factor of a metering plug, ten times the factor (50..150 for 0.5..1.5). */
	@Implementation
	protected static synchronized int ClCommUdpSetElecAjustValue(int devHandle, short value) {
		JSONObject t = st().target(devHandle);
		if (t == null || value < 50 || value > 150) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, (t.containsKey("airPlug") ? "airPlug" : "com_udp_info") + ".elec_ajust_value", value);
	}

	/** Where a plug keeps its peak and valley periods: com_udp_info where it has them, else eplug.elec_info. */
	private static String statBase(JSONObject t) {
		return (StandInState.node(t, "com_udp_info.elec_stat_info", false) != null ? "com_udp_info" : "eplug.elec_info")
				+ ".elec_stat_info.";
	}

	/** A period: its start (minute of the day) and its length in minutes; a bad one is refused. */
	private static int setPeriod(int devHandle, String name, int begin, int last) {
		JSONObject t = st().target(devHandle);
		if (t == null || begin < 0 || begin >= 24 * 60 || last <= 0 || last > 24 * 60) {
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, statBase(t) + name + ".begin_minute", begin);
		return set(devHandle, statBase(t) + name + ".last_minute", last);
	}

	@Implementation
	protected static synchronized int ClCommUdpSetPeakTime(int devHandle, int start, int end) {
		return setPeriod(devHandle, "peak_time", start, end);
	}

	@Implementation
	protected static synchronized int ClCommUdpSetValleyTimer(int devHandle, int start, int end) {
		return setPeriod(devHandle, "valley_time", start, end);
	}

	/**
	 * Health gateway measurements (the device's "measures", each of a member fm_id and a kind hdt):
	 * a query keeps those of the member, of its kind (0: all) and within its times (0: open), for
	 * ClMeasureListGet; event 1105 tells they are ready, 1106 that there are none.
	 */
	@Implementation
	protected static synchronized int ClMeasureQuery(int devHandle, HealthMeasureQuery query) {
		JSONObject d = st().devByHandle.get(devHandle);
		if (d == null || query == null) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONArray all = d.getJSONArray("measures");
		JSONArray found = new JSONArray();
		for (int i = 0; all != null && i < all.size(); i++) {
			JSONObject m = all.getJSONObject(i);
			int time = m.getIntValue("mtime");
			if (m.getIntValue("fm_id") == query.fm_id && (query.hdt == 0 || m.getIntValue("hdt") == query.hdt)
					&& (query.begin_time == 0 || time >= query.begin_time) && (query.end_time == 0 || time <= query.end_time)) {
				found.add(m);
			}
		}
		d.put("measure_result", found);
		StandInState.post(found.isEmpty() ? CLib.HE_MEASURE_QUERY_FAIL : CLib.HE_MEASURE_QUERY_OK, devHandle, 0);
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized HealthMeasureData[] ClMeasureListGet(int devHandle) {
		JSONObject d = st().devByHandle.get(devHandle);
		JSONArray found = d == null ? null : d.getJSONArray("measure_result");
		return found == null ? new HealthMeasureData[0] : StandInState.build(HealthMeasureData[].class, found);
	}

	/** Deletes the member's measurements of a kind taken between two times; 1107 when done, 1108 when none was. */
	@Implementation
	protected static synchronized int ClMeasureDelete(int devHandle, int memberId, int type, int startTime, int endTime) {
		JSONObject d = st().devByHandle.get(devHandle);
		if (d == null) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONArray all = d.getJSONArray("measures");
		boolean removed = false;
		for (int i = all == null ? -1 : all.size() - 1; i >= 0; i--) {
			JSONObject m = all.getJSONObject(i);
			int time = m.getIntValue("mtime");
			if (m.getIntValue("fm_id") == memberId && m.getIntValue("hdt") == type && time >= startTime && time <= endTime) {
				all.remove(i);
				removed = true;
			}
		}
		StandInState.post(removed ? CLib.HE_MEASURE_DEL_OK : CLib.HE_MEASURE_DEL_FAIL, devHandle, 0);
		return CLib.RS_OK;
	}

	// ---- natives of the RF gateway: its network, groups, the Hutlon lock, history, the heating valve

	/** RF gateway hotspot: an encrypted hotspot takes a WPA password of 8 to 63 characters. */
	@Implementation
	protected static synchronized int ClSetApConfig(int devHandle, CommApConfig info) {
		if (info == null || info.ssid == null || info.ssid.isEmpty()
				|| (info.is_enc != 0 && (info.pwd == null || info.pwd.length() < 8 || info.pwd.length() > 63))) {
			return CLib.RS_INVALID_PARAM;
		}
		return done(devHandle, st().merge(devHandle, "com_udp_info.ap_config", info));
	}

	/** RF gateway WAN: the port of that index takes the connection type and its addresses. */
	@Implementation
	protected static synchronized int ClSetWanConfig(int devHandle, WanRequestConfig info) {
		JSONObject wan = st().target(devHandle) == null ? null : StandInState.node(st().target(devHandle), "com_udp_info.wan_config", false);
		JSONArray ports = wan == null ? null : wan.getJSONArray("config");
		if (info == null || ports == null || info.wan_type < 1 || info.wan_type > 3) {
			return CLib.RS_INVALID_PARAM;
		}
		for (int i = 0; i < ports.size(); i++) {
			JSONObject port = ports.getJSONObject(i);
			if (port.getIntValue("index") != info.index) {
				continue;
			}
			port.put("select_network_type", (int) info.wan_type);
			JSONArray items = port.getJSONArray("config");
			for (int j = 0; items != null && j < items.size(); j++) {
				JSONObject item = items.getJSONObject(j);
				if (item != null && item.getIntValue("network_type") == info.wan_type) {
					for (String k : new String[] {"ip", "getway_ip", "mask", "main_dns", "sub_dns", "name", "pwd", "peer_ip"}) {
						item.put(k, StandInState.toJson(field(info, k), 0));
					}
				}
			}
			return done(devHandle, true);
		}
		return CLib.RS_INVALID_PARAM;
	}

	private static Object field(Object o, String name) {
		try {
			return o.getClass().getField(name).get(o);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** RF gateway inside network: the DHCP server's address pool and lease. */
	@Implementation
	protected static synchronized int ClSetDhcpServerConfig(int devHandle, CommDhcpConfig info) {
		if (info == null) {
			return CLib.RS_INVALID_PARAM;
		}
		return done(devHandle, st().merge(devHandle, "com_udp_info.dhcp_Config", info));
	}

	/** RF gateway on a Wi-Fi uplink: the network it joins (what ClGetDevStateInfo reports). */
	@Implementation
	protected static synchronized int ClSetSSIDAndPSD(int devHandle, String ssid, String psd) {
		JSONObject d = st().devByHandle.get(devHandle);
		if (d == null || ssid == null || ssid.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject state = StandInState.node(d, "state", true);
		state.put("ap_ssid", ssid);
		state.put("ap_passwd", psd);
		return done(devHandle, true);
	}

	/** RF gateway groups: a new group (id 0) gets the next free id; an id given replaces that group. */
	@Implementation
	protected static synchronized int ClRFGroupSet(int devHandle, RFDevGroupInfo group) {
		JSONObject t = st().target(devHandle);
		JSONObject gw = t == null ? null : StandInState.node(t, "com_udp_info.device_info", false);
		if (gw == null || group == null || group.name == null || group.name.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONArray groups = gw.getJSONArray("groupInfos");
		if (groups == null) {
			groups = new JSONArray();
			gw.put("groupInfos", groups);
		}
		JSONObject g = (JSONObject) StandInState.toJson(group, 0);
		int top = 0;
		for (int i = 0; i < groups.size(); i++) {
			int id = groups.getJSONObject(i).getIntValue("group_id");
			if (group.group_id != 0 && id == group.group_id) {
				groups.set(i, g);
				return done(devHandle, true);
			}
			top = Math.max(top, id);
		}
		if (groups.size() >= RFDevGroupInfo.SF_MAX_GROUP_NUM) {
			return CLib.RS_INVALID_PARAM;
		}
		g.put("group_id", top + 1);
		groups.add(g);
		return done(devHandle, true);
	}

	@Implementation
	protected static synchronized int ClRFGroupQuery(int devHandle, byte groupId) {
		return done(devHandle, st().exists(devHandle));
	}

	/** A lamp group of the gateway: each lamp of the group (its dev_sn) takes the state. */
	@Implementation
	protected static synchronized int ClRFGroupCtrl(RFGroupCtrlParam param) {
		JSONObject t = param == null || param.light_state == null ? null : st().target(param.handle);
		JSONObject gw = t == null ? null : StandInState.node(t, "com_udp_info.device_info", false);
		JSONObject g = gw == null || gw.getJSONArray("groupInfos") == null ? null : findBy(gw.getJSONArray("groupInfos"), "group_id", param.group_id);
		if (g == null) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONArray sns = g.getJSONArray("dev_sn");
		for (java.util.Map.Entry<Integer, Integer> e : st().slaveMaster.entrySet()) {
			for (int i = 0; e.getValue() == param.handle && sns != null && i < sns.size(); i++) {
				if (sns.getLongValue(i) == st().slaveByHandle.get(e.getKey()).getLongValue("sn")) {
					lampTakes(e.getKey(), param.light_state);
				}
			}
		}
		return done(param.handle, true);
	}

	@Implementation
	protected static synchronized int ClRFGroupDel(int devHandle, byte groupId) {
		JSONObject t = st().target(devHandle);
		JSONObject gw = t == null ? null : StandInState.node(t, "com_udp_info.device_info", false);
		JSONArray groups = gw == null ? null : gw.getJSONArray("groupInfos");
		for (int i = 0; groups != null && i < groups.size(); i++) {
			if (groups.getJSONObject(i).getIntValue("group_id") == groupId) {
				groups.remove(i);
				return done(devHandle, true);
			}
		}
		return CLib.RS_INVALID_PARAM;
	}

	/** RF gateway pairing: the gateway binds its not yet bound slave of that sn, which then shows online. */
	@Implementation
	protected static synchronized int ClRFGWJionAction(int devHandle, long sn) {
		for (java.util.Map.Entry<Integer, Integer> e : st().slaveMaster.entrySet()) {
			JSONObject s = st().slaveByHandle.get(e.getKey());
			if (e.getValue() == devHandle && s.getLongValue("sn") == sn && s.containsKey("status")) {
				s.remove("status");
				return done(devHandle, true);
			}
		}
		return CLib.RS_INVALID_PARAM;
	}

	/** Hutlon lock: the admin password (six digits after the app's "00") against the lock's admin_pwd. */
	@Implementation
	protected static synchronized int ClHtlAdminLogin(int devHandle, String password) {
		JSONObject t = st().target(devHandle);
		if (t == null || password == null) {
			return CLib.RS_INVALID_PARAM;
		}
		StandInState.post(password.equals(t.getString("admin_pwd")) ? CLib.SAE_HTLLOCK_ADMIN_LOGIN_OK
				: CLib.SAE_HTLLOCK_ADMIN_LOGIN_FAILED, devHandle, 0);
		return CLib.RS_OK;
	}

	/** Hutlon lock: the lock's user entry of that index (a user, or one of its fingerprints, passwords, cards). */
	private static JSONObject htlUser(int devHandle, int index) {
		JSONObject t = st().target(devHandle);
		JSONObject lock = t == null ? null : StandInState.node(t, "rfdev.dev_priv_data", false);
		JSONArray users = lock == null ? null : lock.getJSONArray("user_manage");
		return users == null ? null : findBy(users, "index", index);
	}

	/** Hutlon lock: a user's new name; SAE_HTLLOCK_SET_NAME_OK when the lock has that user. */
	@Implementation
	protected static synchronized int ClHtlUserManageSetName(int devHandle, HtlUserMangeNameParam param) {
		JSONObject u = param == null ? null : htlUser(devHandle, param.index);
		if (u == null || param.name == null) {
			return CLib.RS_INVALID_PARAM;
		}
		u.put("name", param.name);
		return done(devHandle, true, CLib.SAE_HTLLOCK_SET_NAME_OK);
	}

	/** Hutlon lock: a fingerprint, password or card (cindex) joins the user of index. */
	@Implementation
	protected static synchronized int ClHtlUserManageSetBind(int devHandle, HtlUserManageBindParam param) {
		JSONObject u = param == null ? null : htlUser(devHandle, param.index);
		JSONObject c = u == null ? null : htlUser(devHandle, param.cindex);
		if (c == null) {
			return CLib.RS_INVALID_PARAM;
		}
		c.put("pindex", (int) param.index);
		return done(devHandle, true, CLib.SAE_HTLLOCK_SET_BIND_OK);
	}

	/** Hutlon lock: a user's fingerprint, password or card (cindex) leaves it and stands on its own again. */
	@Implementation
	protected static synchronized int ClHtlUserManageSetUnbind(int devHandle, HtlUserManageBindParam param) {
		JSONObject c = param == null ? null : htlUser(devHandle, param.cindex);
		if (c == null || c.getIntValue("pindex") != param.index || param.index == param.cindex) {
			return CLib.RS_INVALID_PARAM;
		}
		c.put("pindex", (int) param.cindex);
		return done(devHandle, true, CLib.SAE_HTLLOCK_SET_UNBIND_OK);
	}

	/** Hutlon lock: a temporary password (six digits) for a time in minutes and a number of uses. */
	@Implementation
	protected static synchronized int ClHtlSetPin(int devHandle, HtlSetPinParam param) {
		if (param == null || param.pwd == null || !param.pwd.matches("\\d{6}") || param.time == 0 || param.cnt == 0
				|| !st().set(devHandle, "rfdev.dev_priv_data.last_pin", param)) {
			return CLib.RS_INVALID_PARAM;
		}
		return done(devHandle, true, CLib.SAE_HTLLOCK_SET_PIN_OK);
	}

	/**
	 * Hutlon lock's simple controls, as the lock screens send them: 0x64 the volume, 0x65 the
	 * language (value), 0x66 opens the door (a remote opening, create id 0x5000, goes into the
	 * lock's log, whose summary then counts it), 0x67 asks for the temporary password's state (SAE_HTLLOCK_PIN_REPLY).
	 */
	@Implementation
	protected static synchronized int ClHtlSampleCtrl(int devHandle, byte type, int value) {
		JSONObject sj = st().slaveByHandle.get(devHandle);
		if (sj == null) {
			return CLib.RS_INVALID_PARAM;
		}
		if (type == 0x64 || type == 0x65) {
			return set(devHandle, "rfdev.dev_priv_data.lock_stat." + (type == 0x64 ? "vol" : "lang"), value);
		}
		if (type == 0x66) {
			JSONArray log = sj.getJSONArray("history");
			if (log == null) {
				log = new JSONArray();
				sj.put("history", log);
			}
			JSONObject open = new JSONObject();
			open.put("type", 5);
			open.put("value", 0x50);
			open.put("ex_value", 0);
			open.put("timestamp", java.time.Instant.now().getEpochSecond());
			log.add(open);
			StandInState.node(sj, "rfdev.chi", true).put("index_current", log.size());
			return done(devHandle, true, CLib.SAE_HTLLOCK_UNLOCK_OK, CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY);
		}
		if (type == 0x67) {
			return done(devHandle, true, CLib.SAE_HTLLOCK_PIN_REPLY);
		}
		return CLib.RS_INVALID_PARAM;
	}

	/**
	 * RF device history (the Hutlon lock's records): the slave's "history" list is its whole log,
	 * entry i having index i + 1 and happening "ago" seconds before now (the wall clock, which the
	 * app reads; Robolectric's clock for this package starts near 0). The query answers up to
	 * five entries from the index asked in rfdev.chi, then SAE_RF_DEV_COMM_HISTORY_ITEM.
	 */
	@Implementation
	protected static synchronized int ClRfCommQueryHistroy(int slaveHandle, int index) {
		JSONObject sj = st().slaveByHandle.get(slaveHandle);
		JSONArray log = sj == null ? null : sj.getJSONArray("history");
		if (log == null || index < 1) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject chi = StandInState.node(sj, "rfdev.chi", true);
		JSONArray items = new JSONArray();
		long now = java.time.Instant.now().getEpochSecond();
		for (int i = index - 1; i < log.size() && i < index + 4; i++) {
			JSONObject e = (JSONObject) log.getJSONObject(i).clone();
			if (!e.containsKey("timestamp")) {
				e.put("timestamp", now - e.getIntValue("ago"));
			}
			e.put("valid", true);
			e.put("index", i + 1);
			items.add(e);
		}
		chi.put("index", index);
		chi.put("index_current", log.size());
		chi.put("items", items);
		done(slaveHandle, true);
		StandInState.post(CLib.SAE_RF_DEV_COMM_HISTORY_ITEM, slaveHandle, 0);
		return CLib.RS_OK;
	}

	/** RF gateway: the upgrade query is answered with the gateway's current info (a modify event). */
	@Implementation
	protected static synchronized int ClRFGWUpQuery(int devHandle) {
		return done(devHandle, st().devByHandle.containsKey(devHandle));
	}

	/** Radiator valve: the temperatures sent replace the valve's stat temperatures. */
	@Implementation
	protected static synchronized int ClHeatingValveTempCtrl(int devHandle, HeatingValveTemp temp) {
		if (temp == null || !st().exists(devHandle)) {
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, "rfdev.dev_priv_data.stat.manual_temp", temp.manual_temp);
		st().set(devHandle, "rfdev.dev_priv_data.stat.heat_temp", temp.heat_temp);
		return set(devHandle, "rfdev.dev_priv_data.stat.economy_temp", temp.economy_temp);
	}

	// ---- natives of appliances, thermostats, Chiffo and video

	// air cleaner and electric fan (appliances reached by device login): state in DevInfo's
	// aircleaner / eletricFan, each control answered by its _OK event

	@Implementation
	protected static synchronized int ClSetAirCleanerOnOff(int devHandle, boolean onoff) {
		return set(devHandle, "aircleaner.onoff", onoff, CLib.IE_AIRCLEANER_SET_ONOFF_OK);
	}

	@Implementation
	protected static synchronized int ClSetAirCleanerSpeed(int devHandle, int speed) {
		return set(devHandle, "aircleaner.speed", speed, CLib.IE_AIRCLEANER_SET_SPEED_OK);
	}

	@Implementation
	protected static synchronized int ClSetAirCleanerTimer(int devHandle, int minutes) {
		return set(devHandle, "aircleaner.timer", minutes, CLib.IE_AIRCLEANER_SET_TIMER_OK);
	}

	@Implementation
	protected static synchronized int ClSetAirCleanerUltra(int devHandle, boolean onoff) {
		return set(devHandle, "aircleaner.ultra", onoff, CLib.IE_AIRCLEANER_SET_ULTRA_OK);
	}

	@Implementation
	protected static synchronized int ClSetAirCleanerAnion(int devHandle, boolean onoff) {
		return set(devHandle, "aircleaner.anion", onoff, CLib.IE_AIRCLEANER_SET_ANION_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaEleFanWork(int devHandle, boolean onoff) {
		return set(devHandle, "eletricFan.work", onoff, CLib.IE_ELECTRICFAN_SET_WORK_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaEleFanGear(int devHandle, int gear) {
		return set(devHandle, "eletricFan.gear", gear, CLib.IE_ELECTRICFAN_SET_GEAR_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaEleFanTimer(int devHandle, int time) {
		return set(devHandle, "eletricFan.timer", time, CLib.IE_ELECTRICFAN_SET_TIMER_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaEleFanShark(int devHandle, boolean onoff) {
		return set(devHandle, "eletricFan.shake", onoff, CLib.IE_ELECTRICFAN_SET_SHAKE_OK);
	}

	// air heater (DevInfo.airHeater) and AUPU bath heater (DevInfo.bathHeaterAupu), by device login

	@Implementation
	protected static synchronized int ClSetAirHeaterOnOff(int devHandle, boolean onoff) {
		return set(devHandle, "airHeater.onoff", onoff, CLib.IE_AIRHEATER_SET_ONOFF_OK);
	}

	@Implementation
	protected static synchronized int ClSetAirHeaterGear(int devHandle, int gear) {
		return set(devHandle, "airHeater.gear", gear, CLib.IE_AIRHEATER_SET_GEAR_OK);
	}

	@Implementation
	protected static synchronized int ClSetAirHeaterTime(int devHandle, int time) {
		return set(devHandle, "airHeater.time", time, CLib.IE_AIRHEATER_SET_TIME_OK);
	}

	@Implementation
	protected static synchronized int ClSetAirHeaterMode(int devHandle, int mode) {
		return set(devHandle, "airHeater.mode", mode, CLib.IE_AIRHEATER_SET_MODE_OK);
	}

	// oil heater (DevInfo.airHeaterYcyt, an air heater of sub type 50 too)

	@Implementation
	protected static synchronized int ClSetIaAirHeaterYcytOnoff(int devHandle, boolean onoff) {
		return set(devHandle, "airHeaterYcyt.onoff", onoff, CLib.IE_AIRHEATER_YCYT_SET_ONOFF_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaAirHeaterYcytGear(int devHandle, int gear) {
		return set(devHandle, "airHeaterYcyt.gear", gear, CLib.IE_AIRHEATER_YCYT_SET_GEAR_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaAirHeaterYcytMode(int devHandle, int mode) {
		return set(devHandle, "airHeaterYcyt.mode", mode, CLib.IE_AIRHEATER_YCYT_SET_MODE_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaAirHeaterYcytTemp(int devHandle, int temp) {
		return set(devHandle, "airHeaterYcyt.set_temp", temp, CLib.IE_AIRHEATER_YCYT_SET_TEMP_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaAirHeaterYcytTimer(int devHandle, int time) {
		return set(devHandle, "airHeaterYcyt.time", time, CLib.IE_AIRHEATER_YCYT_SET_TIMER_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaAirHeaterYcytTimerOn(int devHandle, int time) {
		return set(devHandle, "airHeaterYcyt.time_on", time, CLib.IE_AIRHEATER_YCYT_SET_ORDER_TIMER_OK);
	}

	// gas water heater (DevInfo.waterHeaterA9)

	@Implementation
	protected static synchronized int ClSetWaterheaterA9Temp(int devHandle, int temp) {
		return set(devHandle, "waterHeaterA9.temp_set", temp, CLib.IE_WATERHEATER_A9_SET_TEMP_OK);
	}

	@Implementation
	protected static synchronized int ClSetWaterheaterA9Mode(int devHandle, int mode) {
		return set(devHandle, "waterHeaterA9.mode", mode, CLib.IE_WATERHEATER_A9_SET_MODE_OK);
	}

	@Implementation
	protected static synchronized int ClSetWaterheaterA9ClearCnt(int devHandle) {
		return set(devHandle, "waterHeaterA9.count", 0, CLib.IE_WATERHEATER_A9_CLEAR_CNT_OK);
	}

	/** Work off stops every function of the bath heater. */
	@Implementation
	protected static synchronized int ClSetIaBathHeaterWork(int devHandle, boolean onoff) {
		if (!onoff) {
			for (String f : new String[] { "anion", "light", "ventilat", "dry" }) {
				st().set(devHandle, "bathHeaterAupu." + f, false);
			}
			st().set(devHandle, "bathHeaterAupu.wind", 0);
		}
		return set(devHandle, "bathHeaterAupu.onoff", onoff, CLib.IE_BATHHEATER_SET_WORK_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaBathHeaterLight(int devHandle, boolean onoff) {
		return set(devHandle, "bathHeaterAupu.light", onoff, CLib.IE_BATHHEATER_SET_LIGHT_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaBathHeaterAnion(int devHandle, boolean onoff) {
		return set(devHandle, "bathHeaterAupu.anion", onoff, CLib.IE_BATHHEATER_SET_ANION_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaBathHeaterBreath(int devHandle, boolean onoff) {
		return set(devHandle, "bathHeaterAupu.ventilat", onoff, CLib.IE_BATHHEATER_SET_BREATH_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaBathHeaterDry(int devHandle, boolean onoff) {
		return set(devHandle, "bathHeaterAupu.dry", onoff, CLib.IE_BATHHEATER_SET_DRY_OK);
	}

	/** Warm wind 0 off, 1 weak, 2 strong. */
	@Implementation
	protected static synchronized int ClSetIaBathHeaterTronic(int devHandle, int mode) {
		if (mode < 0 || mode > 2) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "bathHeaterAupu.wind", mode, CLib.IE_BATHHEATER_SET_TRONIC_OK);
	}

	@Implementation
	protected static synchronized int ClSetIaBathHeaterTimer(int devHandle, int time) {
		return set(devHandle, "bathHeaterAupu.timer", time, CLib.IE_BATHHEATER_SET_TIME_OK);
	}

	// TMC YL thermostat: scene of a mode, and the six scene presets of a mode (TmcYLInfo.scene
	// holds six per mode: fan, cool, heat)

	@Implementation
	protected static synchronized int ClCtrlTmcYLScene(int devHandle, int mode, int scene) {
		if (mode < 0 || mode >= TmcYLInfo.YL_TS_MODE_MAX || scene < 0 || scene >= TmcYLInfo.YL_TS_FUNC_MODE_MAX) {
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, "com_udp_info.device_info.work_mode", mode);
		return set(devHandle, "com_udp_info.device_info.cur_scene", scene);
	}

	@Implementation
	protected static synchronized int ClCtrlTmcYLTempparams(int devHandle, int mode, int count, TmcSetScene[] scenes) {
		JSONObject t = st().target(devHandle);
		JSONObject info = t == null ? null : StandInState.node(t, "com_udp_info.device_info", false);
		JSONArray all = info == null ? null : info.getJSONArray("scene");
		if (all == null || scenes == null || mode < 0 || mode >= TmcYLInfo.YL_TS_MODE_MAX
				|| count > scenes.length || count > TmcYLInfo.YL_TS_FUNC_MODE_MAX) {
			return CLib.RS_INVALID_PARAM;
		}
		for (int i = 0; i < count; i++) {
			if (scenes[i] != null) {
				JSONObject one = new JSONObject();
				one.put("set_tmp", scenes[i].set_tmp);
				one.put("gear", scenes[i].gear);
				all.set(mode * TmcYLInfo.YL_TS_FUNC_MODE_MAX + i, one);
			}
		}
		return done(devHandle, true, CLib.SAE_COMMON_CTRL_OK);
	}

	/** TMC JNB settings: type 2 comfort, 3 economy temperature (half degrees). */
	@Implementation
	protected static synchronized int ClCtrlTmcJNBParam(int devHandle, int type, int value) {
		String base = "com_udp_info.device_info.";
		switch (type) {
			case 2:
				return set(devHandle, base + "comfort_temperaute", value, CLib.SAE_COMMON_CTRL_OK);
			case 3:
				return set(devHandle, base + "economic_temperature", value, CLib.SAE_COMMON_CTRL_OK);
			default:
				return CLib.RS_INVALID_PARAM;
		}
	}

	/** TMC JNB week: seven day schedules, bit n = comfort in hour n. */
	@Implementation
	protected static synchronized int ClCtrlTmcJNBScheduler(int devHandle, int[] scheduler) {
		if (scheduler == null || scheduler.length != 7) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "com_udp_info.device_info.scheduler", scheduler, CLib.SAE_COMMON_CTRL_OK);
	}

	/** Heat pump's work parameters (the parameter page), answered like its user config. */
	@Implementation
	protected static synchronized int ClTbSetWorkParam(int devHandle, HtchpWorkConfig config) {
		return done(devHandle, st().merge(devHandle, "com_udp_info.device_info.w_config", config), CLib.SAE_COMMON_CTRL_OK);
	}

	/** Sport thermostat's settings page: the parameters go into its SbtThermostat, which stays one. */
	@Implementation
	protected static synchronized int ClSbtSetParam(int devHandle, SbtParam param) {
		boolean ok = st().merge(devHandle, "com_udp_info.device_info", param);
		if (ok) {
			st().set(devHandle, "com_udp_info.device_info.@class", "SbtThermostat");
		}
		return done(devHandle, ok, CLib.SAE_COMMON_CTRL_OK);
	}

	/** Chiffo wall heater's plus/minus keys: true raises the hot-water set point by one, as the app uses it. */
	@Implementation
	protected static synchronized int ClChiffoCtrlDecWaterModeTemper(int devHandle, boolean isDec) {
		return stepChiffo(devHandle, "water_setting_temp", isDec);
	}

	/** The same for the floor heating set point. */
	@Implementation
	protected static synchronized int ClChiffoCtrlDecHeaterModeTemper(int devHandle, boolean isDec) {
		return stepChiffo(devHandle, "heater_setting_temp", isDec);
	}

	private static int stepChiffo(int devHandle, String field, boolean up) {
		JSONObject t = st().target(devHandle);
		JSONObject info = t == null ? null : StandInState.node(t, "com_udp_info.device_info", false);
		if (info == null) {
			return CLib.RS_INVALID_PARAM;
		}
		return set(devHandle, "com_udp_info.device_info." + field, info.getIntValue(field) + (up ? 1 : -1));
	}

	// device error records (PDC JCX meter's fault list): clearing empties them

	@Implementation
	protected static synchronized int ClCommUdpClearDevErrInfo(int devHandle, int none) {
		return set(devHandle, "com_udp_info.dev_err_info.err_items", new DevErrItem[0]);
	}

	/** Camera object (a slave of the camera device): video on until ClVideoStop; no frames. */
	@Implementation
	protected static synchronized int ClVideoStart(int devHandle, int slaveHandle) {
		if (!st().set(slaveHandle, "video_on", true)) {
			return CLib.RS_INVALID_PARAM;
		}
		StandInState.post(CLib.VE_GET_PICTURE, slaveHandle, 0); // the first frame has come
		return CLib.RS_OK;
	}

	@Implementation
	protected static synchronized int ClVideoStop(int devHandle) {
		return st().set(devHandle, "video_on", false) ? CLib.RS_OK : CLib.RS_INVALID_PARAM;
	}

	@Implementation
	protected static synchronized VideoStat ClVideoGetStat(int devHandle) {
		JSONObject t = st().target(devHandle);
		return t == null || !t.getBooleanValue("video_on") ? null
				: StandInState.build(VideoStat.class, StandInState.node(t, "video_stat", true));
	}

	@Implementation
	protected static synchronized VideoInfo ClVideoGetInfo(int devHandle, int zone) {
		JSONObject t = st().target(devHandle);
		return t == null ? null : StandInState.build(VideoInfo.class, StandInState.node(t, "video_info", true));
	}

	/** As the app calls it: (handle, preset 0..3, width, height, fps); a width gives a custom quality. */
	@Implementation
	protected static synchronized int ClVideoSetQuality(int devHandle, int quality, int width, int height, int fps) {
		JSONObject t = st().target(devHandle);
		if (t == null || quality < 0 || quality > 3) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject stat = StandInState.node(t, "video_stat", true);
		stat.put("is_custom_quality", width > 0);
		if (width > 0) {
			stat.put("width", width);
			stat.put("height", height);
			stat.put("fps", fps);
		} else {
			stat.put("quality", quality);
		}
		return CLib.RS_OK;
	}
}
