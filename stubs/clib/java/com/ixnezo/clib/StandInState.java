package com.ixnezo.clib;

/*
 * A plain stand-in for the native device library clib_jni, NOT the library itself.
 * It holds the accounts, homes and devices read from the data file clib_standin.json (stubs/clib/data,
 * on the test class path) and turns them into the objects the app reads (UserInfo, DevInfo, Slave,
 * CLibLinkageInfo ...). Every device is kept as plain JSON (fastjson JSONObject); a control call
 * changes that JSON and every read builds fresh objects from it, so the next read shows the change.
 * Events go back through CLib.Callback, posted to the main looper.
 */

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StandInState {
	static final String DATA_FILE = "clib_standin.json";

	/* handle ranges: users 0x01.., slaves 0x02.. (MyUtils.isSlaveHandle), devices 0x03.., homes 0x05.. */
	static final int USER_BASE = 0x01000000;
	static final int SLAVE_BASE = 0x02000000;
	static final int DEV_BASE = 0x03000000;
	static final int HOME_BASE = 0x05000000;
	static final int LK_USER_HANDLE = 0x01ff0001;

	private static StandInState sInstance;

	/** One logged-in (or logging-in) user: a phone account or a device account (name = device sn). */
	static final class Session {
		int handle;
		String username;
		String password;
		boolean phone;
		UserInfo handed; // the object the caller passed to ClUserLogin; kept filled
		final List<Integer> devs = new ArrayList<>();
	}

	JSONObject data;
	boolean inited;
	final Map<Integer, JSONObject> devByHandle = new LinkedHashMap<>();
	final Map<Integer, JSONObject> slaveByHandle = new LinkedHashMap<>();
	final Map<Integer, Integer> slaveMaster = new LinkedHashMap<>();
	final Map<Integer, Session> sessions = new LinkedHashMap<>();
	final Map<Integer, Integer> shareCodeAsked = new LinkedHashMap<>(); // device handle -> handle its new share code was asked with
	int nextUser = USER_BASE + 1;
	String lkUser; // linkage (phone) user logged in, or null
	String phoneUuid = ""; // this phone's uuid, as the app hands it to ClInitV2
	String phoneDesc = ""; // and its description
	java.io.File logDir; // where the library keeps its debug log (from the folder the app gives ClInitV2)
	int language = 1;

	/** The one state; every access goes through ShadowCLib's lock (the JNI data thread reads too). */
	static StandInState get() {
		synchronized (ShadowCLib.class) {
			return getLocked();
		}
	}

	private static StandInState getLocked() {
		if (sInstance == null) {
			sInstance = new StandInState();
			sInstance.load();
		}
		return sInstance;
	}

	/** Drops all state, so the next call reads the data file again (for a fresh test). */
	static void reset() {
		synchronized (ShadowCLib.class) {
			sInstance = null;
		}
	}

	private void load() {
		InputStream in = StandInState.class.getClassLoader().getResourceAsStream(DATA_FILE);
		if (in == null) {
			throw new IllegalStateException("stand-in data file " + DATA_FILE + " is not on the class path");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			data = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + DATA_FILE, e);
		}
		language = data.getIntValue("language");
		JSONArray devices = data.getJSONArray("devices");
		for (int i = 0; i < devices.size(); i++) {
			JSONObject d = devices.getJSONObject(i);
			int h = DEV_BASE + i + 1;
			d.put("handle", h);
			if (!d.containsKey("password")) {
				d.put("password", data.getString("default_device_password"));
			}
			devByHandle.put(h, d);
			JSONArray slaves = d.getJSONArray("slaves");
			if (slaves != null) {
				for (int j = 0; j < slaves.size(); j++) {
					JSONObject s = slaves.getJSONObject(j);
					int sh = SLAVE_BASE | ((i + 1) << 8) | (j + 1);
					s.put("handle", sh);
					slaveByHandle.put(sh, s);
					slaveMaster.put(sh, h);
				}
			}
			JSONArray eqs = d.getJSONArray("equipments"); // IR/RF equipment of a remote host
			for (int j = 0; eqs != null && j < eqs.size(); j++) {
				int eh = SLAVE_BASE | ((i + 1) << 8) | (0x80 + j + 1);
				eqs.getJSONObject(j).put("handle", eh);
				slaveByHandle.put(eh, eqs.getJSONObject(j));
				slaveMaster.put(eh, h);
			}
		}
	}

	// ------------------------------------------------------------------ lookups

	JSONArray accounts() {
		return data.getJSONArray("accounts");
	}

	JSONObject account(String name) {
		if (name == null) {
			return null;
		}
		for (int i = 0; i < accounts().size(); i++) {
			JSONObject a = accounts().getJSONObject(i);
			if (name.equals(a.getString("name"))) {
				return a;
			}
		}
		return null;
	}

	int devHandleBySn(long sn) {
		for (Map.Entry<Integer, JSONObject> e : devByHandle.entrySet()) {
			if (e.getValue().getLongValue("sn") == sn) {
				return e.getKey();
			}
		}
		return 0;
	}

	int devHandleBySn(String sn) {
		if (sn == null) {
			return 0;
		}
		try {
			return devHandleBySn(Long.parseLong(sn.replace(" ", "")));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** JSON that a control on this handle changes: the device's "info", or the slave itself. */
	JSONObject target(int handle) {
		JSONObject d = devByHandle.get(handle);
		if (d != null) {
			JSONObject info = d.getJSONObject("info");
			if (info == null) {
				info = new JSONObject();
				d.put("info", info);
			}
			return info;
		}
		return slaveByHandle.get(handle);
	}

	boolean exists(int handle) {
		return devByHandle.containsKey(handle) || slaveByHandle.containsKey(handle);
	}

	JSONArray homes(String user) {
		JSONObject a = account(user);
		if (a == null) {
			return null;
		}
		JSONArray homes = a.getJSONArray("homes");
		if (homes == null) {
			homes = new JSONArray();
			a.put("homes", homes);
		}
		return homes;
	}

	JSONObject home(int homeIdOrHandle) {
		JSONArray homes = homes(lkUser);
		if (homes == null) {
			return null;
		}
		for (int i = 0; i < homes.size(); i++) {
			JSONObject h = homes.getJSONObject(i);
			int id = h.getIntValue("home_id");
			if (id == homeIdOrHandle || HOME_BASE + id == homeIdOrHandle) {
				return h;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ JSON editing

	/** Object at a dotted path below root, created on the way when create is set. */
	static JSONObject node(JSONObject root, String path, boolean create) {
		JSONObject cur = root;
		if (path == null || path.isEmpty()) {
			return cur;
		}
		for (String part : path.split("\\.")) {
			JSONObject next = cur.getJSONObject(part);
			if (next == null) {
				if (!create) {
					return null;
				}
				next = new JSONObject();
				cur.put(part, next);
			}
			cur = next;
		}
		return cur;
	}

	/** Sets path (a.b.c) below the handle's JSON. Returns false for an unknown handle. */
	boolean set(int handle, String path, Object value) {
		JSONObject t = target(handle);
		if (t == null) {
			return false;
		}
		int dot = path.lastIndexOf('.');
		JSONObject parent = dot < 0 ? t : node(t, path.substring(0, dot), true);
		parent.put(path.substring(dot + 1), value instanceof Boolean || value instanceof Number
				|| value instanceof String || value == null ? value : toJson(value, 0));
		return true;
	}

	/** Copies the public fields of obj over the object at path. */
	boolean merge(int handle, String path, Object obj) {
		JSONObject t = target(handle);
		if (t == null || obj == null) {
			return false;
		}
		JSONObject n = node(t, path, true);
		Object j = toJson(obj, 0);
		if (j instanceof JSONObject) {
			n.putAll((JSONObject) j);
		}
		return true;
	}

	/**
	 * Adds or replaces an entry (by its "id") in the array at path; id 0 (or unknown) gets the next
	 * free id. Returns the id, or -1 when the list already holds max entries.
	 */
	int upsert(int handle, String path, Object entry, int max, String countField) {
		JSONObject t = target(handle);
		if (t == null) {
			return -1;
		}
		int dot = path.lastIndexOf('.');
		JSONObject parent = dot < 0 ? t : node(t, path.substring(0, dot), true);
		String key = path.substring(dot + 1);
		JSONArray list = parent.getJSONArray(key);
		if (list == null) {
			list = new JSONArray();
			parent.put(key, list);
		}
		JSONObject e = (JSONObject) toJson(entry, 0);
		int id = e.getIntValue("id");
		int top = 0;
		for (int i = 0; i < list.size(); i++) {
			JSONObject x = list.getJSONObject(i);
			top = Math.max(top, x.getIntValue("id"));
			if (id != 0 && x.getIntValue("id") == id) {
				list.set(i, e);
				return id;
			}
		}
		if (list.size() >= max) {
			return -1;
		}
		if (id == 0) {
			id = top + 1;
			e.put("id", id);
		}
		list.add(e);
		if (countField != null) {
			parent.put(countField, list.size());
		}
		return id;
	}

	/** Removes the entry with this id from the array at path; false when there is none. */
	boolean remove(int handle, String path, int id, String countField) {
		JSONObject t = target(handle);
		if (t == null) {
			return false;
		}
		int dot = path.lastIndexOf('.');
		JSONObject parent = dot < 0 ? t : node(t, path.substring(0, dot), false);
		JSONArray list = parent == null ? null : parent.getJSONArray(path.substring(dot + 1));
		if (list == null) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.getJSONObject(i).getIntValue("id") == id) {
				list.remove(i);
				if (countField != null) {
					parent.put(countField, list.size());
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * How this phone logs in to the device, from its "bind" entry (allow_normal, phones bound by
	 * uuid): bound (LT_BIND), refused until bound (LT_UNBIND: phones are bound and normal login
	 * is off), else LT_NORMAL.
	 */
	int loginType(JSONObject d) {
		JSONObject bind = d.getJSONObject("bind");
		JSONArray phones = bind == null ? null : bind.getJSONArray("phones");
		if (phones == null || phones.isEmpty()) {
			return DevInfo.LT_NORMAL;
		}
		for (int i = 0; i < phones.size(); i++) {
			if (phoneUuid.equals(phones.getJSONObject(i).getString("bind_uuid"))) {
				return DevInfo.LT_BIND;
			}
		}
		return bind.getBooleanValue("allow_normal") ? DevInfo.LT_NORMAL : DevInfo.LT_UNBIND;
	}

	// ------------------------------------------------------------------ building objects

	DevInfo buildDev(int handle) {
		JSONObject d = devByHandle.get(handle);
		if (d == null) {
			return null;
		}
		DevInfo dev = build(DevInfo.class, d.getJSONObject("info"));
		dev.handle = handle;
		dev.sn = d.getLongValue("sn");
		dev.password = d.getString("password");
		dev.name = String.valueOf(dev.sn);
		dev.nickname = d.getString("name");
		boolean online = !d.containsKey("online") || d.getBooleanValue("online");
		dev.is_login = true;
		dev.is_online = online;
		dev.status_valid = true;
		dev.last_err = CLib.ULGE_NONE;
		dev.login_type = loginType(d);
		dev.net_type = DevInfo.NT_SERVER;
		dev.display_stat = online ? DevInfo.DISPLAY_STAT_REAL_ONLINE : DevInfo.DISPLAY_STAT_OFF_LINE;
		dev.obj_status = online ? 2 : 3;
		if (dev.airPlug != null) {
			dev.airPlug.handle = handle; // the library fills the plug's own handle, which its controls send
			if (dev.airPlug.share_info == null) {
				dev.airPlug.share_info = new ShareInfo(); // no one invited: the library's empty share record
			}
		}
		if (dev.com_udp_info != null) {
			dev.com_udp_info.sub_type = dev.sub_type;
			dev.com_udp_info.ext_type = dev.ext_type;
		}
		JSONArray slaves = d.getJSONArray("slaves");
		int n = slaves == null ? 0 : slaves.size();
		dev.objs = new Obj[n];
		for (int j = 0; j < n; j++) {
			Slave s = buildSlave(slaves.getJSONObject(j).getIntValue("handle"));
			s.dev_info = dev;
			dev.objs[j] = s;
		}
		dev.num_objs = n;
		dev.num_slave = n;
		dev.idx_slave = 0;
		if (dev.com_udp_info != null && dev.com_udp_info.device_info instanceof RFDevGwInfo) {
			fillRemoteKeys((RFDevGwInfo) dev.com_udp_info.device_info, dev.objs);
		}
		JSONArray eqs = d.getJSONArray("equipments");
		if (eqs != null) {
			Obj[] objs = java.util.Arrays.copyOf(dev.objs, n + eqs.size());
			for (int j = 0; j < eqs.size(); j++) {
				Equipment eq = build(Equipment.class, eqs.getJSONObject(j));
				eq.dev_info = dev;
				eq.key_count = eq.key == null ? 0 : eq.key.length;
				objs[n + j] = eq;
			}
			dev.objs = objs;
			dev.num_objs = objs.length;
			dev.idx_equipment = n;
			dev.num_equipment = eqs.size();
		}
		if (dev.areas == null) {
			dev.areas = new Area[0];
		}
		if (dev.scenes == null) {
			dev.scenes = new Scene[0];
		}
		return dev;
	}

	/** Each key (A to D) of a lamp remote holds the lamps paired with it (their r_info: remote id and key). */
	private static void fillRemoteKeys(RFDevGwInfo gw, Obj[] objs) {
		for (int r = 0; gw.rmtCtrlInfos != null && r < gw.rmtCtrlInfos.length; r++) {
			RFRmtCtrlInfo rmt = gw.rmtCtrlInfos[r];
			for (int k = 0; rmt.key != null && k < rmt.key.length; k++) {
				List<Integer> lamps = new ArrayList<>();
				for (Obj o : objs) {
					RFLightState ls = o instanceof Slave && ((Slave) o).rfdev != null
							&& ((Slave) o).rfdev.dev_priv_data instanceof RFLightState
							? (RFLightState) ((Slave) o).rfdev.dev_priv_data : null;
					for (int i = 0; ls != null && ls.r_info != null && i < ls.r_info.length; i++) {
						if (ls.r_info[i].remote_id == rmt.r_id && ls.r_info[i].getABCDKeyId() == k) {
							lamps.add(o.handle);
							break;
						}
					}
				}
				rmt.key[k].slave_handle = new int[lamps.size()];
				for (int i = 0; i < lamps.size(); i++) {
					rmt.key[k].slave_handle[i] = lamps.get(i);
				}
				rmt.key[k].real_count = lamps.size();
			}
		}
	}

	Slave buildSlave(int handle) {
		JSONObject sj = slaveByHandle.get(handle);
		if (sj == null) {
			return null;
		}
		Slave s = build(Slave.class, sj);
		s.handle = handle;
		s.type = 1;
		boolean online = !sj.containsKey("online") || sj.getBooleanValue("online");
		s.status = sj.containsKey("status") ? sj.getIntValue("status") : online ? Obj.BMS_BIND_ONLINE : 3; // 0: not yet bound to its gateway
		s.online = online ? 1 : 0;
		s.status_valid = true;
		s.masterDevHandle = slaveMaster.get(handle);
		if (s.dev_type == 0) {
			s.dev_type = 30;
		}
		if (s.comm_timer != null && s.comm_timer.timer != null) {
			s.comm_timer.timers = new ArrayList<>(java.util.Arrays.asList(s.comm_timer.timer));
		}
		if (s.rfdev != null && s.rfdev.dev_type == 0) {
			s.rfdev.dev_type = s.ext_type;
		}
		return s;
	}

	UserInfo buildUser(Session s) {
		UserInfo u = new UserInfo();
		fillUser(u, s, true);
		return u;
	}

	void fillUser(UserInfo u, Session s, boolean loggedIn) {
		u.UserHandle = s.handle;
		u.username = s.username;
		u.password = s.password;
		u.is_phone_user = s.phone;
		u.is_login = loggedIn;
		u.last_err = loggedIn ? CLib.ULGE_NONE : u.last_err;
		List<DevInfo> list = new ArrayList<>();
		if (loggedIn) {
			for (int h : s.devs) {
				DevInfo d = buildDev(h);
				if (d != null) {
					list.add(d);
				}
			}
		}
		u.dev = list.toArray(new DevInfo[0]);
		u.num_dev = u.dev.length;
	}

	/** The user a device handle stands for when the app refreshes it on its own. */
	UserInfo buildDevUser(int devHandle) {
		DevInfo d = buildDev(devHandle);
		UserInfo u = new UserInfo();
		u.UserHandle = devHandle;
		u.username = String.valueOf(d.sn);
		u.password = d.password;
		u.is_login = true;
		u.dev = new DevInfo[] { d };
		u.num_dev = 1;
		return u;
	}

	CLibLinkageCommunity buildHome(JSONObject h, boolean def) {
		CLibLinkageCommunity c = new CLibLinkageCommunity();
		c.home_id = h.getIntValue("home_id");
		c.handle = HOME_BASE + c.home_id;
		c.home_name = h.getString("name");
		c.share = h.getString("share");
		c.is_def_home = def;
		c.online = true;
		c.last_rule_time = h.getIntValue("rule_time");
		c.last_template_time = h.getIntValue("template_time");
		JSONArray mods = h.getJSONArray("modules");
		c.url_array = new String[mods == null ? 0 : mods.size()];
		for (int i = 0; i < c.url_array.length; i++) {
			c.url_array[i] = ShadowCLib.linkageUrl(mods.getString(i));
		}
		String pw = h.getString("home_passwd");
		c.home_passwd = pw == null ? null : pw.getBytes(StandardCharsets.UTF_8);
		JSONObject a = account(lkUser);
		CLibLinkageCommunityMember me = new CLibLinkageCommunityMember();
		me.user_id = a.getIntValue("user_id");
		me.desc = a.getString("name");
		me.phone = a.getString("name");
		me.is_admin = true;
		me.role_id = 1;
		me.join_time = 1700000000;
		me.lastlogin_time = (int) (System.currentTimeMillis() / 1000L);
		c.share_desc_array = new CLibLinkageCommunityMember[] { me };
		JSONArray members = h.getJSONArray("members"); // once shared: the creator first
		if (members != null) {
			c.share_desc_array = new CLibLinkageCommunityMember[members.size()];
		}
		for (int i = 0; members != null && i < members.size(); i++) {
			JSONObject m = members.getJSONObject(i);
			CLibLinkageCommunityMember cm = new CLibLinkageCommunityMember();
			cm.user_id = m.getIntValue("user_id");
			cm.desc = m.getString("desc");
			cm.phone = m.getString("name");
			cm.is_admin = i == 0;
			cm.role_id = m.getIntValue("role_id");
			cm.join_time = m.getIntValue("join_time");
			cm.lastlogin_time = me.lastlogin_time;
			c.share_desc_array[i] = cm;
		}
		JSONArray sns = h.getJSONArray("sns");
		List<DevInfo> devs = new ArrayList<>();
		if (sns != null) {
			for (int i = 0; i < sns.size(); i++) {
				int dh = devHandleBySn(sns.getLongValue(i));
				if (dh != 0) {
					DevInfo d = buildDev(dh);
					d.la_info = new LinkageLanInfo();
					d.la_info.is_valid = true;
					d.la_info.is_la_new = true;
					d.la_info.home_id = c.home_id;
					devs.add(d);
				}
			}
		}
		c.dev = devs.toArray(new DevInfo[0]);
		JSONArray rules = h.getJSONArray("rules");
		c.rule_array = rules == null ? new CLibLinkageRule[0] : build(CLibLinkageRule[].class, rules);
		JSONArray labels = h.getJSONArray("labels");
		c.lables = labels == null ? new ClibLnkgLabel[0] : build(ClibLnkgLabel[].class, labels);
		JSONArray sc = h.getJSONArray("shortcuts");
		// the home's six shortcut keys A to F (index 1 to 6, as the app sets them); keys not set are unbound
		c.la_sc_key = new ClibLnkgShortcut[6];
		for (int i = 0; i < c.la_sc_key.length; i++) {
			JSONObject k = sc == null ? null : ShadowCLib.findBy(sc, "index", i + 1);
			c.la_sc_key[i] = k == null ? new ClibLnkgShortcut() : build(ClibLnkgShortcut.class, k);
			c.la_sc_key[i].index = i + 1;
		}
		return c;
	}

	CLibLinkageInfo buildLinkageInfo() {
		if (lkUser == null) {
			return null;
		}
		JSONObject a = account(lkUser);
		CLibLinkageInfo info = new CLibLinkageInfo();
		info.language = (byte) language;
		info.user_name = lkUser;
		info.user_id = new int[] { a.getIntValue("user_id") };
		info.manifest_time = data.getIntValue("manifest_time");
		info.manifest_url = ShadowCLib.linkageUrl("manifest.json");
		JSONArray homes = homes(lkUser);
		info.communities = new CLibLinkageCommunity[homes.size()];
		for (int i = 0; i < homes.size(); i++) {
			info.communities[i] = buildHome(homes.getJSONObject(i), i == 0);
		}
		return info;
	}

	// ------------------------------------------------------------------ events

	/** Fires CLib.Callback(event, handle, err) later on the main looper. */
	static void post(final int event, final int handle, final int err) {
		post(new Runnable() {
			@Override
			public void run() {
				CLib.Callback(event, handle, err);
			}
		});
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * After a change on a device or slave: refreshes the UserInfo objects handed to ClUserLogin that
	 * hold the device, then fires UE_INFO_MODIFY for it (the app then reads it again with
	 * ClUserGetInfo / ClGetSlaveInfo, or from those users), then the given result events, then
	 * UE_INFO_MODIFY for those users.
	 */
	void changed(int handle, int... extraEvents) {
		final int dev = slaveMaster.containsKey(handle) ? slaveMaster.get(handle) : handle;
		final List<Session> holders = new ArrayList<>();
		for (Session s : sessions.values()) {
			if (s.devs.contains(dev)) {
				holders.add(s);
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				synchronized (ShadowCLib.class) {
					for (Session s : holders) {
						if (s.handed != null && s.handed.is_login) {
							fillUser(s.handed, s, true);
						}
					}
				}
			}
		});
		post(CLib.UE_INFO_MODIFY, handle, 0);
		for (int ev : extraEvents) {
			post(ev, handle, 0);
		}
		for (Session s : holders) {
			post(CLib.UE_INFO_MODIFY, s.handle, 0);
		}
	}

	// ------------------------------------------------------------------ reflection: JSON <-> objects

	@SuppressWarnings("unchecked")
	static <T> T build(Class<T> type, Object json) {
		return (T) convert(json, type, type);
	}

	private static Object convert(Object v, Class<?> type, Type generic) {
		if (v == null) {
			return type.isPrimitive() ? convert(0, type, type) : null;
		}
		if (type == Object.class) {
			if (v instanceof JSONObject && ((JSONObject) v).containsKey("@class")) {
				String cn = ((JSONObject) v).getString("@class");
				try {
					return convert(v, Class.forName(cn.contains(".") ? cn : "com.ixnezo.clib." + cn), null);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException("stand-in data names unknown class " + cn);
				}
			}
			return v instanceof JSON ? null : v;
		}
		if (type == String.class) {
			return String.valueOf(v);
		}
		if (type == int.class || type == Integer.class) {
			return toNum(v).intValue();
		}
		if (type == long.class || type == Long.class) {
			return toNum(v).longValue();
		}
		if (type == short.class || type == Short.class) {
			return toNum(v).shortValue();
		}
		if (type == byte.class || type == Byte.class) {
			return toNum(v).byteValue();
		}
		if (type == float.class || type == Float.class) {
			return toNum(v).floatValue();
		}
		if (type == double.class || type == Double.class) {
			return toNum(v).doubleValue();
		}
		if (type == boolean.class || type == Boolean.class) {
			return v instanceof Boolean ? v : toNum(v).intValue() != 0;
		}
		if (type == char.class || type == Character.class) {
			String s = String.valueOf(v);
			return s.isEmpty() ? '\0' : s.charAt(0);
		}
		if (type.isArray()) {
			if (type == byte[].class && v instanceof String) {
				return ((String) v).getBytes(StandardCharsets.UTF_8);
			}
			JSONArray a = (JSONArray) v;
			Object arr = Array.newInstance(type.getComponentType(), a.size());
			for (int i = 0; i < a.size(); i++) {
				Array.set(arr, i, convert(a.get(i), type.getComponentType(), type.getComponentType()));
			}
			return arr;
		}
		if (List.class.isAssignableFrom(type) || Collection.class == type) {
			Class<?> elem = Object.class;
			if (generic instanceof ParameterizedType) {
				Type t = ((ParameterizedType) generic).getActualTypeArguments()[0];
				if (t instanceof Class) {
					elem = (Class<?>) t;
				}
			}
			List<Object> list = new ArrayList<>();
			for (Object o : (JSONArray) v) {
				list.add(convert(o, elem, elem));
			}
			return list;
		}
		if (!(v instanceof JSONObject)) {
			return null;
		}
		JSONObject j = (JSONObject) v;
		Object obj = newInstance(type);
		if (obj == null) {
			return null;
		}
		for (Map.Entry<String, Object> e : j.entrySet()) {
			Field f = field(type, e.getKey());
			if (f == null) {
				continue;
			}
			try {
				f.set(obj, convert(e.getValue(), f.getType(), f.getGenericType()));
			} catch (IllegalAccessException | IllegalArgumentException ex) {
				// a value of the wrong shape in the data file is left at its default
			}
		}
		return obj;
	}

	private static Number toNum(Object v) {
		if (v instanceof Number) {
			return (Number) v;
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1 : 0;
		}
		try {
			return Double.valueOf(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** No-argument constructor, else the shortest one given zeros and nulls (e.g. RFLightState(int)). */
	private static Object newInstance(Class<?> type) {
		Constructor<?> best = null;
		for (Constructor<?> c : type.getDeclaredConstructors()) {
			if (best == null || c.getParameterTypes().length < best.getParameterTypes().length) {
				best = c;
			}
		}
		if (best == null || type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
			return null;
		}
		Class<?>[] ps = best.getParameterTypes();
		Object[] args = new Object[ps.length];
		for (int i = 0; i < ps.length; i++) {
			args[i] = ps[i].isPrimitive() ? convert(0, ps[i], ps[i]) : null;
		}
		try {
			best.setAccessible(true);
			return best.newInstance(args);
		} catch (Exception e) {
			return null;
		}
	}

	private static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
					return null;
				}
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	/** Public instance fields of a clib data object as JSON (arrays and lists as JSON arrays). */
	static Object toJson(Object o, int depth) {
		if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean) {
			return o;
		}
		if (o instanceof Character) {
			return String.valueOf(o);
		}
		if (depth > 8 || o instanceof DevInfo || o instanceof UserInfo) {
			return null;
		}
		if (o.getClass().isArray()) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < Array.getLength(o); i++) {
				a.add(toJson(Array.get(o, i), depth + 1));
			}
			return a;
		}
		if (o instanceof Collection) {
			JSONArray a = new JSONArray();
			for (Object x : (Collection<?>) o) {
				a.add(toJson(x, depth + 1));
			}
			return a;
		}
		JSONObject j = new JSONObject();
		if (o.getClass().getPackage() != null
				&& "com.ixnezo.clib".equals(o.getClass().getPackage().getName())) {
			j.put("@class", o.getClass().getSimpleName());
		}
		for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || !Modifier.isPublic(m) || j.containsKey(f.getName())) {
					continue;
				}
				try {
					Object v = toJson(f.get(o), depth + 1);
					if (v != null) {
						j.put(f.getName(), v);
					}
				} catch (IllegalAccessException e) {
					// skip
				}
			}
		}
		return j;
	}
}
