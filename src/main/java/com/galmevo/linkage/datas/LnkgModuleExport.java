/*
 * Builds the editable view of a linkage rule or module template, and turns that view back into
 * rule JSON. Each constructor fills the display fields (id, name, description, colour, images),
 * the trigger ("if") and executive ("then") export lists, and an ability flag. The ability flag
 * says how far the result may be edited. The server-rule constructor places each server device
 * config into its slot in the inner module and lets user-set global items replace the matching
 * slot. It then turns each filled slot into an export. toRuleJson goes the other way: it writes
 * this object's values into a module built from the inner one, then reshapes the JSON into the
 * server form. Image lists start with the given strings, and updateImage later swaps each one for
 * a cached path.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class LnkgModuleExport implements LinkageCache.CacheRegister {

	public static final int				DEV_IFDEV = 1;
	public static final int				DEV_THENDEV = 2;

	/**
	 * Starts at ALL. The template constructor lowers it to DELETE_NEED_UPDATE on failure, and
	 * LnkgRule sets it through setAbility after choosing a constructor.
	 */
	private ABILITY 					editable = ABILITY.ALL;

	// 利用int来保存int型的背景色
	public int							bgColor;
	public int							module_id;
	public String 						module_name;
	public ArrayList<String>			if_image;
	public ArrayList<String>			then_image;
	public String						desc;
	public String						desc_delimiter;
	/**
	 * The field is written and read under the JSON key "if" instead of its own name; executives
	 * below uses "then" in the same way.
	 */
	@JSONField(name = "if")
	public ArrayList<LnkgModuleConfigExport>	triggers;
	@JSONField(name = "then")
	public ArrayList<LnkgModuleConfigExport>	executives;


	/** 可编辑权限, 对于解析异常或者联动城规则来说, 可能无法进行操作 */
	public static enum ABILITY {
		/** 所有操作均可 */
		ALL,
		/** 只能删除, 不能进行其他操作 */
		DELETE_ONLY,
		/** 除了删除, 无法进行其他操作 */
		DELETE_NEED_UPDATE,
	}

	/**
	 * 功  能: 通过服务器规则描述生成列表
	 * 输  入: object - 服务器规则描述
	 * 输  出: NULL
	 */
	public LnkgModuleExport(JSONObject object) {
		// Fills only the display fields; triggers and executives stay null. LnkgRule falls back to
		// this constructor when full parsing is refused or fails.
		module_id = object.getIntValue(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID));
		module_name = object.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME));
		desc = object.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC));
		desc_delimiter = object.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER));
		// Drops the first two characters, reads the rest as a hex long and keeps its low 32 bits.
		// For example, "0xFF336699" gives 4281558681, which as an int is -13408615. A missing
		// value, or one shorter than two characters, throws.
		bgColor = (int) Long.parseLong(object.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR)).substring(2), 16);

		// The image keys are optional; when one is absent, its list stays null.
		JSONArray if_img = object.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.IF_IMAGE));
		if (null != if_img) {
			if_image = new ArrayList<String>();
			getImagePath(if_img, if_image);
		}

		JSONArray then_img = object.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.THEN_IMAGE));
		if (null != then_img) {
			then_image = new ArrayList<String>();
			getImagePath(then_img, then_image);
		}
	}

	/**
	 * 功  能: 通过模板生成的列表, 创造联动详情规则UI可用列表
	 * 输  入: object - 模板列表
	 * 输  出: NULL
	 * 异  常: 解析规则时客户端模板版本不对会抛出该异常, 客户端版本也不一定旧
	 *               此时需要更新模板
	 * 异  常: 解析规则时设备或者配置不合法, 会抛出异常, 比如设备被模板除名
	 *        这种规则是不允许操作的, 只能进行删除
	 */
	public LnkgModuleExport(LnkgManifest manifest, JSONObject object) throws LnkgEditException, LnkgUpdateExcption {
		module_id = object.getIntValue(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID));
		module_name = object.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME));
		desc = object.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC));
		desc_delimiter = object.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER));
		bgColor = (int) Long.parseLong(object.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR)).substring(2), 16);

		if_image = new ArrayList<>();
		then_image = new ArrayList<>();

		// 检测该规则对应的module, 是否在模版中
		LnkgModule module = LinkageManager.getInstance().findInnerModule(module_id);
		// A module id that is not among the inner templates makes the rule uneditable; LnkgRule
		// maps this exception to DELETE_ONLY.
		if (null == module) {
			throw new LnkgEditException("cannot find rule's module, module id = " + module_id);
		}

		// These assignments share the module's own list objects, so a later updateImage call also
		// changes the module's lists.
		if_image = module.if_image;
		then_image = module.then_image;

		// These two configs gather the items found under unknown top-level keys, routed by their
		// config_pos.
		LnkgRuleTriggerDeviceConfig trigger_global = LnkgRuleTriggerDeviceConfig.generateGlobalDevice();
		LnkgRuleExecutiveDeviceConfig executive_global = LnkgRuleExecutiveDeviceConfig.generateGlobalDevice();

		// 解析全局配置
		extractGlobalConfigs(object, manifest, trigger_global, executive_global);

		// Each list has one entry per module slot, in module order; slots that the server did not
		// fill are handed to the module's addRest methods.
		ArrayList<LnkgRuleTriggerDeviceConfig> trigger_confs = parseIfDeviceConfigs(object.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.IF)), manifest, module);
		ArrayList<LnkgRuleExecutiveDeviceConfig> executive_confs = parseThenDeviceConfigs(object.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.THEN)), manifest, module);

		// 全局设备配置项优先度高
		if (trigger_global.containUserConfigItem()) {
			// If the module has no slot for the global device, indexOf returns a negative value
			// and the global items are dropped.
			int trigger_idx = module.indexOfTriggerDevice(trigger_global);
			if (trigger_idx >= 0) {
				trigger_confs.set(trigger_idx, trigger_global);
			}
		}

		if (executive_global.containUserConfigItem()) {
			int executive_idx = module.indexOfExecutiveDevice(executive_global);
			if (executive_idx >= 0) {
				executive_confs.set(executive_idx, executive_global);
			}
		}

		// Null slots and null exports are both skipped, so triggers can be shorter than the
		// module's trigger count.
		triggers = new ArrayList<>();
		for (LnkgRuleTriggerDeviceConfig trigger_conf : trigger_confs) {
			if (null != trigger_conf) {
				LnkgModuleConfigExport exp = trigger_conf.generateExport(manifest);
				if (null != exp) {
					triggers.add(exp);
				}
			}
		}

		executives = new ArrayList<>();
		for (LnkgRuleExecutiveDeviceConfig executive_conf : executive_confs) {
			if (null != executive_conf) {
				LnkgModuleConfigExport exp = executive_conf.generateExport(manifest);
				if (null != exp) {
					executives.add(exp);
				}
			}
		}


	}

	/**
	 * 功  能: 通过服务端模板产生规则界面所需的列表
	 * 输  入: module - 服务端模板
	 *        manifest - 客户端模板
	 * 输  出: NULL
	 */
	public LnkgModuleExport(LnkgModule module, LnkgManifest manifest) {
		module_id = module.module_id;
		module_name = module.module_name;
		desc = module.desc;
		desc_delimiter = module.desc_delimiter;
		if_image = module.if_image;
		then_image = module.then_image;

		// 取long的低32位作为int型背景色
		bgColor = (int) (module.bg_color & 0xFFFFFFFF);

		// Any exception while building exports lowers the ability flag; the lists keep whatever
		// was added before the failure, and executives stays null if the trigger loop threw.
		try {
			triggers = new ArrayList<>();
			for (LnkgModuleDeviceConfig device_conf : module.if_config) {
				LnkgModuleConfigExport menu = device_conf.generateExport(manifest);
				if (null != menu) {
					triggers.add(menu);
				}
			}

			executives = new ArrayList<>();
			for (LnkgModuleDeviceConfig device_conf : module.then) {
				LnkgModuleConfigExport menu = device_conf.generateExport(manifest);
				if (null != menu) {
					executives.add(menu);
				}
			}
		} catch (Exception e) {
			editable = ABILITY.DELETE_NEED_UPDATE;
		}

		// An unsupported module is also lowered, even when every export was built.
		if (!module.isSupport()) {
			editable = ABILITY.DELETE_NEED_UPDATE;
		}
	}

	// 修正通用配置项
	private void adjustCommConfigs(JSONObject dev_field, String comm_key, LnkgManifest manifest, LnkgManifestDevice device)
			throws Exception {
		// 剔除掉设备配置中没有, 但属于通用配置的配置项
		JSONArray comm_confs = dev_field.getJSONArray(comm_key);
		// An item the device does not know must be a manifest common config, or LnkgEditException
		// is thrown. A known one leaves the array and is stored in dev_field as its primeKey
		// mapped to set_value. The i-- in the remove call keeps the loop from skipping the element
		// that moves into slot i.
		if (null != comm_confs) {
			for (int i = 0; i < comm_confs.size(); i++) {
				JSONObject comm_conf_json = comm_confs.getJSONObject(i);
				LnkgConfigItemDigest comm_conf_digest = JSONObject.toJavaObject(comm_conf_json, LnkgConfigItemDigest.class);

				if (null == device.findConfig(comm_conf_digest.primeKey())) {
					if (null == manifest.findCommConfig(comm_conf_digest.primeKey())) {
						throw new LnkgEditException();
					} else {
						// 将其从数组中剔除, 并将原始值直接放到设备字段中
						comm_confs.remove(i--);
						dev_field.put(comm_conf_digest.primeKey(), comm_conf_digest.set_value);
					}
				}
			}
		}
	}

	// 根据客户端规则, 对服务器规则进行修正
	private void adjustDevCommConfigs(JSONArray dev_confs, LnkgManifest manifest, String then_result_key) throws Exception {
		// Each device entry must name a device the manifest knows, or the whole conversion fails.
		// Both the fixed and the user config arrays are adjusted in place.
		if (null != dev_confs) {
			for (int i = 0; i < dev_confs.size(); i++) {
				JSONObject dev_conf = dev_confs.getJSONObject(i);
				String sn = dev_conf.getString(LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.DEVICE));
				LnkgManifestDevice dev_manifest = manifest.findDeviceConfig(sn);
				if (null == dev_manifest) {
					throw new LnkgEditException();
				}
				adjustCommConfigs(dev_conf, LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.FIXED_CONFIG), manifest, dev_manifest);
				String user_conf_str = LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.FOR_USER_CONFIG);
				adjustCommConfigs(dev_conf, user_conf_str, manifest, dev_manifest);

				// The user config array is moved under then_result_key. For triggers, the caller
				// passes the IF_RESULT key, so it ends up there.
				JSONArray execs = dev_conf.getJSONArray(user_conf_str);
				dev_conf.remove(user_conf_str);
				dev_conf.put(then_result_key, execs);
			}
		}
	}

	// 对于未配置的设备(不包括逻辑设备, 目前只有组), 将其直接剔除
	private void discardUnconfigedDevice(JSONArray dev_confs, String result_key, LnkgManifest manifest) {
		// For a real device, the entry is removed when the array under result_key is missing or
		// empty and it has no group array. For any other known device, only that key is removed.
		// Entries whose sn the manifest does not know are left as they are.
		if (null != dev_confs) {
			for (int i = 0; i < dev_confs.size(); i++) {
				JSONObject dev_conf = dev_confs.getJSONObject(i);
				JSONArray results = dev_conf.getJSONArray(result_key);
				JSONArray groups = dev_conf.getJSONArray(LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.GROUP));
				String sn = dev_conf.getString(LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.DEVICE));

				LnkgManifestDevice dev_manifest = manifest.findDeviceConfig(sn);
				if (null != dev_manifest) {
					if (dev_manifest.isRealDevice()) {
						if ((null == results || results.size() == 0) && null == groups) {
							dev_confs.remove(i--);
						}
					} else {
						// 不是设备, 不需要整个条例剔除, 最多只在全局配置项组中剔除即可
						dev_conf.remove(result_key);
					}
				}
			}
		}
	}

	// 把IF和THEN部分的全局选项摘取出来
	private void extractGlobalConfigs(JSONObject object, LnkgManifest manifest, LnkgRuleTriggerDeviceConfig trigger_global, LnkgRuleExecutiveDeviceConfig executive_global)
			throws LnkgEditException, LnkgUpdateExcption {
		// Only top-level keys outside the rule key list count as global configs. An unknown config
		// name, an unknown item key or an invalid position asks for an update, while a missing
		// position marks the rule as broken.
		for (String key : object.keySet()) {
			if (LnkgRule.isUnknownKey(key)) {
				// 配置选项不正确，要求更新
				if (manifest.findGlobalConfig(key) == null) {
					throw new LnkgUpdateExcption("cannot find " + key + " in global config, module id = " +module_id);
				}

				JSONArray array = object.getJSONArray(key);
				for (int i = 0; i < array.size(); i++) {
					JSONObject it = array.getJSONObject(i);
					// 配置项里面存在未知key，要求更新
					if (LnkgConfigItemDigest.containUnknownKey(it)) {
						throw new LnkgUpdateExcption("global config has unknown key, module id = " +module_id);
					}

					LnkgConfigItemDigest item = JSON.toJavaObject(it, LnkgConfigItemDigest.class);
					if (item.config_pos == null) {
						// 该配置项没有配置位置，联动规则错误
						throw new LnkgEditException("global config donot have config pos, module id = " +module_id);
					} else if (!LnkgConfigItemDigest.isPosValid(item.config_pos)) {
						// 配置位置错误，要求更新
						throw new LnkgUpdateExcption("global config config pos not valid, module id = " +module_id);
					}

					// Items do not carry their own name, so the top-level key becomes the config
					// name.
					item.config_name = new String(key);
					// A valid position other than POS_IF or POS_THEN adds the item to neither
					// global config.
					if (item.config_pos == LnkgConfigItemDigest.POS.POS_IF.ordinal()) {
						trigger_global.addConfigItem(item);
					} else if (item.config_pos == LnkgConfigItemDigest.POS.POS_THEN.ordinal()) {
						executive_global.addConfigItem(item);
					}
				}
			}
		}
	}

	public String toRuleJson(LnkgManifest manifest) throws Exception {
		LnkgModule module = LinkageManager.getInstance().findInnerModule(module_id);
		if (null == module) {
			throw new LnkgEditException("to generate rule, cannot find module, module id = " + module_id);
		}

		// Works on a new module built from the inner one, so setConfigValues is not applied to the
		// inner module itself.
		LnkgModule temp_module = new LnkgModule(module);
		temp_module.setConfigValues(this);

		HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> global_configs = temp_module.pickupGlobalConfig();

		JSONObject obj = (JSONObject) JSONObject.toJSON(temp_module);

		// Global items become top-level keys again, the shape that extractGlobalConfigs reads back
		// when the rule is parsed.
		for (String key : global_configs.keySet()) {
			obj.put(key, global_configs.get(key));
		}

		JSONArray if_array = obj.getJSONArray(LnkgModule.getKeyString(LnkgModule.JsonKey.IF));
		adjustDevCommConfigs(if_array, manifest, LnkgRuleTriggerDeviceConfig.getKeyString(LnkgRuleTriggerDeviceConfig.JsonKey.IF_RESULT));
		discardUnconfigedDevice(if_array, LnkgRuleTriggerDeviceConfig.getKeyString(LnkgRuleTriggerDeviceConfig.JsonKey.IF_SN), manifest);
		// An if or then array left empty after trimming is removed from the output entirely.
		if (if_array.size() == 0) {
			obj.remove(LnkgModule.getKeyString(LnkgModule.JsonKey.IF));
		}

		JSONArray then_array = obj.getJSONArray(LnkgModule.getKeyString(LnkgModule.JsonKey.THEN));
		adjustDevCommConfigs(then_array, manifest, LnkgRuleExecutiveDeviceConfig.getKeyString(LnkgRuleExecutiveDeviceConfig.JsonKey.THEN_RESULT));
		discardUnconfigedDevice(then_array, LnkgRuleExecutiveDeviceConfig.getKeyString(LnkgRuleExecutiveDeviceConfig.JsonKey.THEN_SN), manifest);
		if (then_array.size() == 0) {
			obj.remove(LnkgModule.getKeyString(LnkgModule.JsonKey.THEN));
		}


		return obj.toJSONString();
	}

	/**
	 * Kept out of JSON serialization so the ability flag is never sent in the rule.
	 */
	@JSONField(serialize = false)
	public ABILITY getAbility() {
		return editable;
	}

	void setAbility(ABILITY edit) {
		editable = edit;
	}

	/**
	 * Linear search; the first export that matches sn wins, and null means no match.
	 */
	LnkgModuleConfigExport findIfDeviceConfig(String sn) {
		for (LnkgModuleConfigExport menu : triggers) {
			if (menu.isCorrespondDeviceConfig(sn)) {
				return menu;
			}
		}

		return null;
	}

	LnkgModuleConfigExport findThenDeviceConfig(String sn) {
		for (LnkgModuleConfigExport menu : executives) {
			if (menu.isCorrespondDeviceConfig(sn)) {
				return menu;
			}
		}

		return null;
	}

	/**
	 * Each entry is first added as the given string so that index i exists. It is then replaced
	 * when the disk cache returns a non-empty path. Both callers pass an empty list, so i lines up
	 * with the source index. Passing this object as the register lets the cache call updateImage
	 * later.
	 */
	private void getImagePath(JSONArray src, ArrayList<String> dst) {
		for (int i=0; i<src.size(); i++) {
			/* 先加入一个默认图片 */
			dst.add(src.getString(i));

			/* 尝试去从磁盘缓存获得图片 */
			String path = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(src.getString(i),
					LinkageCache.TYPE.TYPE_IMG, LnkgModuleExport.this, 0);
			if (!TextUtils.isEmpty(path)) {
				dst.set(i, path);
			}
		}
	}

	private ArrayList<LnkgRuleTriggerDeviceConfig> parseIfDeviceConfigs(JSONArray device_configs,
																		LnkgManifest manifest, LnkgModule module) throws LnkgUpdateExcption {
		// Filled with nulls up to the module's trigger count so that set(index) can place configs
		// in module order; server configs with no matching slot are ignored.
		ArrayList<LnkgRuleTriggerDeviceConfig> if_configs = new ArrayList<>(module.triggerSize());
		for (int i=0; i<module.triggerSize(); i++) {
			if_configs.add(null);
		}

		// 服务器没有if条件
		if (null == device_configs) {
			return if_configs;
		}

		for (int i = 0; i < device_configs.size(); i++) {
			JSONObject json = device_configs.getJSONObject(i);
			LnkgRuleTriggerDeviceConfig if_config = JSON.toJavaObject(json, LnkgRuleTriggerDeviceConfig.class);
			int index = module.indexOfTriggerDevice(if_config);
			if (index >= 0) {
				if_config.addCommConfig(json, manifest);
				if_config.setModuleValues(module.getIfConfig(index));
				if_configs.set(index, if_config);
			}
		}

		module.addRestTriggerDevice(if_configs);
		return if_configs;
	}

	private ArrayList<LnkgRuleExecutiveDeviceConfig> parseThenDeviceConfigs(JSONArray device_configs,
																			LnkgManifest manifest, LnkgModule module) throws LnkgUpdateExcption {
		ArrayList<LnkgRuleExecutiveDeviceConfig> exec_configs = new ArrayList<>();
		for (int i=0; i<module.executiveSize(); i++) {
			exec_configs.add(null);
		}

		// 服务器没有then条件
		if (null == device_configs) {
			return exec_configs;
		}

		for (int i = 0; i < device_configs.size(); i++) {
			JSONObject json = device_configs.getJSONObject(i);
			LnkgRuleExecutiveDeviceConfig exec_config = JSON.toJavaObject(json, LnkgRuleExecutiveDeviceConfig.class);
			int index = module.indexOfExecutiveDevice(exec_config);
			if (index >= 0) {
				exec_config.addCommConfig(json, manifest);
				exec_config.setModuleValues(module.getThenConfig(index));
				exec_configs.set(index, exec_config);
			}
		}
		module.addRestExecutiveDevice(exec_configs);
		return exec_configs;
	}

	@Override
	public boolean update(String path, String cache, int type) {
		// Always returns false.
		return false;
	}

	@Override
	public void updateImage(String src, String dst) {
		// Replaces the first match in if_image and returns at once. A source that appears in both
		// lists is therefore only replaced in the if list.
		if (null != if_image) {
			int idx = if_image.indexOf(src);
			if (idx >= 0) {
				if_image.set(idx, dst);
				return;
			}
		}

		if (null != then_image) {
			int idx = then_image.indexOf(src);
			if (idx >= 0) {
				then_image.set(idx, dst);
			}
		}
	}
}
