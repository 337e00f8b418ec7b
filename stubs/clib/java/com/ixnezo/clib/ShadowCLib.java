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
			s = new StandInState.Session();
			s.handle = st().nextUser++;
			s.username = username;
			st().sessions.put(s.handle, s);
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
		StandInState.Session s = state.sessions.get(userHandle);
		if (s != null) {
			UserInfo u = new UserInfo();
			u.last_err = s.handed != null ? s.handed.last_err : 0;
			state.fillUser(u, s, u.last_err == 0 && (s.phone || !s.devs.isEmpty()));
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

	@Implementation
	protected static synchronized boolean ClUserSamePassword(int userHandle, String password) {
		StandInState.Session s = st().sessions.get(userHandle);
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
	 * Sends the code with the new password (the app passes phone, password, code): a right code
	 * creates the account or sets its password and fires 16, a wrong one fires 17.
	 */
	@Implementation
	protected static synchronized int ClUserSendVcode(String phone, String vcode, String password, int type) {
		StandInState state = st();
		String captcha = state.data.getString("captcha");
		// the app's call passes (phone, password, code); accept the code in either place
		String code = captcha.equals(password) ? password : vcode;
		String pwd = captcha.equals(password) ? vcode : password;
		if (phone == null || !phone.equals(state.data.getString("pending_phone"))) {
			StandInState.post(CLib.UE_PHONE_USER_REGISTER_FAILED, 0, 0);
			return CLib.RS_OK;
		}
		if (!captcha.equals(code)) {
			StandInState.post(CLib.UE_PHONE_USER_BAD_VCODE, 0, 0);
			return CLib.RS_OK;
		}
		JSONObject acc = state.account(phone);
		if (acc == null) {
			acc = newAccount(phone, pwd);
		} else {
			acc.put("password", pwd);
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
		if (home == null || homes.indexOf(home) == 0) {
			StandInState.post(CLib.LA_HOME_DEL_FAILED, userHandle, 9 /* LA_HOME_DEL_FAILED_DEF */);
			return CLib.RS_OK;
		}
		homes.remove(home);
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

	private static JSONObject findBy(JSONArray a, String key, int id) {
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
			return CLib.RS_INVALID_PARAM;
		}
		st().set(devHandle, "com_udp_info.device_info.range_enable", enable);
		st().set(devHandle, "com_udp_info.device_info.range_min_temp", minTemp);
		return set(devHandle, "com_udp_info.device_info.range_max_temp", maxTemp);
	}

	@Implementation
	protected static synchronized int ClEoSetThreshold(int devHandle, boolean enable, byte threshold) {
		st().set(devHandle, "com_udp_info.device_info.temp_threshold_enable", enable);
		return set(devHandle, "com_udp_info.device_info.temp_threshold_value", threshold);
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
		return set(devHandle, "com_udp_info.device_info.work_status", onoff ? 1 : 0);
	}

	@Implementation
	protected static synchronized int ClCtrlTmcJNBMode(int devHandle, int mode) {
		return set(devHandle, "com_udp_info.device_info.work_status", mode);
	}

	@Implementation
	protected static synchronized int ClCtrlTmcJNBTemp(int devHandle, int temp) {
		return set(devHandle, "com_udp_info.device_info.temp_temperature", temp);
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

	/** Linkon thermostat: type 0 power, 1 lock, 2 work mode, 3 running mode. */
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
		return done(devHandle, ok);
	}

	@Implementation
	protected static synchronized int ClSetWaterheaterWork(int devHandle, boolean onoff) {
		return set(devHandle, "waterHeater.work", onoff, CLib.IE_WATERHEATER_SET_WORK_OK);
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

	@Implementation
	protected static synchronized int ClRfCommSetShortcutOnoff(int devHandle, boolean enable, boolean onoff, int remainTime) {
		st().set(devHandle, "shortcuts_onoff.enable", enable);
		st().set(devHandle, "shortcuts_onoff.onoff", onoff);
		return set(devHandle, "shortcuts_onoff.remain_time", remainTime);
	}

	@Implementation
	protected static synchronized int ClRfMlRename(int devHandle, byte index, String name) {
		JSONObject t = st().target(devHandle);
		if (t == null || name == null || name.isEmpty()) {
			return CLib.RS_INVALID_PARAM;
		}
		JSONObject stat = StandInState.node(t, "rfdev.dev_priv_data", true);
		JSONArray keys = stat.getJSONArray("keys");
		if (keys == null) {
			keys = new JSONArray();
			stat.put("keys", keys);
		}
		JSONObject k = findBy(keys, "index", index);
		if (k == null) {
			k = new JSONObject();
			k.put("index", index);
			keys.add(k);
		}
		k.put("name", name);
		return done(devHandle, true, CLib.UE_SET_NAME_OK);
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
		int stored = t.getIntValue("lock_pwd");
		if (stored != 0 && stored != pwd) {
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

	/** Firmware state: the device's "state" block of the data file, by default up to date (1.0.0). */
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
		if (info.soft_version == null) {
			info.soft_version = "1.0.0";
		}
		if (info.new_version == null) {
			info.new_version = info.soft_version;
		}
		return info;
	}

	// ---- natives for jobs 1 to 5

	// ---- natives for jobs 6 to 12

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

	// ---- natives for jobs 13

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

	// ---- natives for jobs 14 to 19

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

	/** Family members of a health gateway: the device's "members" list; the answer comes as event 1101. */
	@Implementation
	protected static synchronized int ClFamilyListQuery(int devHandle) {
		if (!st().devByHandle.containsKey(devHandle)) {
			return CLib.RS_INVALID_PARAM;
		}
		StandInState.post(1101, devHandle, 0);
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
			StandInState.post(1104, devHandle, 0);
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
		StandInState.post(1103, devHandle, 0);
		StandInState.post(1101, devHandle, 0);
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

	// ---- natives for jobs 20 to 29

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

	// ---- natives for jobs 30 to 40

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
				return set(devHandle, base + "comfort_temperaute", value);
			case 3:
				return set(devHandle, base + "economic_temperature", value);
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
		return set(devHandle, "com_udp_info.device_info.scheduler", scheduler);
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
