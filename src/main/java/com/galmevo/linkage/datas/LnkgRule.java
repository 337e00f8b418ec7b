/*
 * Wraps one server rule JSON in an LnkgModuleExport and sets how far it may be edited. The
 * constructor first checks the JSON against the manifest. On a failed check or any parsing
 * exception, it falls back to a display-only export with a reduced ability. JSON key strings are
 * the lower-cased JsonKey names, stored in ordinal order.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgRule extends LnkgRuleBase {

	public LnkgModuleExport config;

	static final int NOT_SHOW_ID = 0;

	/**
	 * Built when the class loads; position i holds the key string for the enum constant with
	 * ordinal i.
	 */
	private static ArrayList<String> jsonkeys = initKeys();

	static enum JsonKey {
		MODULE_ID,
		MODULE_NAME,
		DESC,
		DESC_DELIMITER,
		IF_IMAGE,
		THEN_IMAGE,
		BG_COLOR,
		IF,
		THEN,
	}

	/**
	 * For example, MODULE_ID gives "module_id" and BG_COLOR gives "bg_color".
	 */
	static String getKeyString(JsonKey key) {
		return jsonkeys.get(key.ordinal());
	}

	/**
	 * Any key other than these nine names is treated as a possible global config key.
	 */
	static boolean isUnknownKey(String key) {
		if (jsonkeys.contains(key)) {
			return false;
		}

		return true;
	}


	public LnkgRule() {
	}

	public LnkgRule(JSONObject obj) {
		LnkgManifest manifest = LinkageManager.getInstance().getManifest();

		// A rule that fails the check is never fully parsed and gets DELETE_NEED_UPDATE.
		if(!checkJson(obj, manifest)) {

			config = new LnkgModuleExport(obj);
			config.setAbility(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE);
		} else {
			// 根据模板规则, 客户端规则, 设备信息生成Listener可使用的规则数据
			try {
				config = new LnkgModuleExport(manifest, obj);
			} catch (LnkgUpdateExcption e) {
				config = new LnkgModuleExport(obj);
				config.setAbility(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE);

				e.printStackTrace();
				Log.CLibService.e("lnkg rule exception, e = " + e.getMessage());
			} catch (LnkgEditException e) {
				// A rule-content error allows deletion only, while update errors and any other
				// exception mark the rule as needing an update.
				config = new LnkgModuleExport(obj);
				config.setAbility(LnkgModuleExport.ABILITY.DELETE_ONLY);

				e.printStackTrace();
				Log.CLibService.e("lnkg rule exception, e = " + e.getMessage());
			} catch (Exception e) {
				config = new LnkgModuleExport(obj);
				config.setAbility(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE);

				e.printStackTrace();
				Log.CLibService.e("lnkg rule exception, e = " + e.getMessage());
			}
		}
	}

	/**
	 * Returns false for a null object or for an unknown key the manifest has no global config for.
	 * Every if and then entry must also pass its device class's own check.
	 */
	static boolean checkJson(JSONObject object, LnkgManifest manifest) {

		if (null != object) {
			Set<String> keys = object.keySet();
			if (keys != null) {
				for (String key : keys) {
					if (isUnknownKey(key)) {
						if (null == manifest.findGlobalConfig(key)) {
							return false;
						}
					}
				}

				JSONArray if_array = object.getJSONArray(getKeyString(JsonKey.IF));
				if (null != if_array) {
					for (int i=0; i<if_array.size(); i++) {
						if (!LnkgRuleTriggerDeviceConfig.checkJson(if_array.getJSONObject(i), manifest)) {
							return false;
						}
					}
				}

				JSONArray then_array = object.getJSONArray(getKeyString(JsonKey.THEN));
				if (null != then_array) {
					for (int i=0; i<then_array.size(); i++) {
						if (!LnkgRuleExecutiveDeviceConfig.checkJson(then_array.getJSONObject(i), manifest)) {
							return false;
						}
					}
				}

				return true;
			}
		}

		return false;
	}

	private static ArrayList<String> initKeys() {
		ArrayList<String> strs = new ArrayList<>();

		for (JsonKey key : JsonKey.values()) {
			// Locale.ENGLISH keeps the lower-cased keys independent of the device locale; under a
			// Turkish locale, "IF" would not lower-case to "if".
			strs.add(key.toString().toLowerCase(Locale.ENGLISH));
		}

		return strs;
	}

}
