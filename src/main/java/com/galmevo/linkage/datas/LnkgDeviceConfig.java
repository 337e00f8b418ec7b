/*
 * Base for one device entry of a linkage configuration: device name, selection type, priority,
 * label and fixed config digests, while subclasses supply the user-editable digests.
 * generateExport turns the user digests into an LnkgModuleConfigExport, reading the manifest's
 * global configs when the device name equals the global_config key and the device's own or common
 * configs otherwise. extractConfigs and globalTagSet walk the fixed digests first and the user
 * digests second, either grouping values by config name or stamping position and type.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public abstract class LnkgDeviceConfig {

    enum SELECT_TYPE {
        TYPE_NONE,
        TYPE_SINGLE,
        TYPE_MUTIPLE,
        TYPE_MAX,
    };

    /**
     * Names of the LnkgModuleDeviceConfig.JsonKey constants, lower-cased in ordinal order so
     * getKeyString can index by ordinal.
     */
    private static ArrayList<String> jsonkeys = initKeys();

    private static ArrayList<String> initKeys() {
        ArrayList<String> list = new ArrayList<String>();
        for (LnkgModuleDeviceConfig.JsonKey key : LnkgModuleDeviceConfig.JsonKey
                .values())
            list.add(key.toString().toLowerCase(Locale.ENGLISH));

        return list;
    }

    static boolean containUnknownKey(JSONObject json) {
        if (json == null)
            return false;
        Set<String> keys = json.keySet();
        if (keys == null)
            return false;
        for (String key : keys) {
            if (isUnknownKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails when any object in the fixed_config array has a key outside the four digest keys; a
     * missing array passes.
     */
    static boolean checkJson(JSONObject json) {
        JSONArray items = json
                .getJSONArray(getKeyString(LnkgModuleDeviceConfig.JsonKey.FIXED_CONFIG));
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                if (LnkgConfigItemDigest.containUnknownKey(items
                        .getJSONObject(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    public static String getKeyString(LnkgModuleDeviceConfig.JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    String primeKey() {
        return device;
    }

    public abstract ArrayList<LnkgConfigItemDigest> userConfigItems();

    public abstract void addConfigItem(LnkgConfigItemDigest item);

    public int select_type;
    /** 设备名称 */
    public String device;
    /** 显示优先级，可选 */
    public Integer priority;
    /** 显示标签，默认为1 */
    int label = 1;
    /** 固定配置项 */
    public ArrayList<LnkgConfigItemDigest> fixed_config;

    public Integer getLabel() {
        return null;
    }

    /**
     * Only an Integer changes label; null and other types keep the previous value.
     */
    public void setLabel(Object obj) {
        if (obj != null && obj instanceof Integer) {
            label = (Integer) obj;
        }
    }

    /**
     * Accepts digests with no type or TYPE_FIXED (1) and inserts each at the front, so the list
     * ends up in reverse order of the calls; any other type returns false and changes nothing.
     */
    boolean addFixedConfigItem(LnkgConfigItemDigest fixedConfig) {
        if (fixedConfig.config_type == null || fixedConfig.config_type == LnkgConfigItemDigest.TYPE.TYPE_FIXED
                .ordinal()) {
            if (fixed_config == null) {
                fixed_config = new ArrayList<LnkgConfigItemDigest>();
            }
            fixed_config.add(0, fixedConfig);

            return true;
        }

        return false;
    }

    /** 是否存在用户可配置项 */
    public boolean containUserConfigItem() {
        // True only when the subclass returns a non-empty list.
        return userConfigItems() != null && userConfigItems().size() > 0;
    }

    /**
     * Fixed digests are added before user digests, so fixed values come first in each name's list.
     */
    void extractConfigs(HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> cfgMap) {
        doExtractConfig(fixed_config, cfgMap);
        doExtractConfig(userConfigItems(), cfgMap);
    }

    /**
     * Groups by config name: each digest is copied into a new LnkgGlobalConfigItemDigest and
     * appended, so two digests named key_pad give a list of two entries.
     */
    private void doExtractConfig(ArrayList<LnkgConfigItemDigest> list,
                                 HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> cfgMap) {
        if (list != null) {
            for (LnkgConfigItemDigest singleCfg : list) {
                ArrayList<LnkgGlobalConfigItemDigest> globalCfg = cfgMap.get(singleCfg.primeKey());
                if (globalCfg == null) {
                    globalCfg = new ArrayList<LnkgGlobalConfigItemDigest>();
                }
                globalCfg.add(new LnkgGlobalConfigItemDigest(singleCfg));
                cfgMap.put(singleCfg.primeKey(), globalCfg);
            }
        }
    }

    /**
     * Fixed digests get TYPE_FIXED and user digests TYPE_USER, both with the same position.
     */
    void globalTagSet(LnkgConfigItemDigest.POS pos) {
        doGlobalTabSet(fixed_config, pos, LnkgConfigItemDigest.TYPE.TYPE_FIXED);
        doGlobalTabSet(userConfigItems(), pos, LnkgConfigItemDigest.TYPE.TYPE_USER);
    }

    boolean isGlobalConfig() {
        return primeKey().equals(LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG));
    }

    LnkgModuleConfigExport generateExport(LnkgManifest manifest)
            throws LnkgUpdateExcption {
        // Only user digests are exported; the fixed ones are not passed on.
        return isGlobalConfig() ? global2Export(manifest, userConfigItems())
                : device2Export(manifest, userConfigItems());
    }

    private LnkgModuleConfigExport global2Export(LnkgManifest manifest,
                                                 ArrayList<LnkgConfigItemDigest> digests) throws LnkgUpdateExcption {
        LnkgModuleConfigExport module = new LnkgModuleConfigExport();
        // The global module takes the global_config key as its device name and one device type
        // mapping 0 to [0].
        module.device = LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG);
        module.selectType = select_type;
        module.configs = new ArrayList<LnkgConfigItemExport>();
        module.deviceTypes = new HashMap<Integer, ArrayList<Integer>>();
        ArrayList<Integer> defaultTypes = new ArrayList<Integer>();
        defaultTypes.add(0);
        module.deviceTypes.put(0, defaultTypes);
        // Each digest is matched by name among the global configs and exported with its own value,
        // or the item default when that is null; the first unknown name throws and aborts the
        // export.
        for (LnkgConfigItemDigest dig : digests) {
            LnkgConfigItem configItem = manifest.findGlobalConfig(dig
                    .primeKey());
            if (configItem != null) {
                module.addConfig(configItem.generateExport(dig.set_value));
            } else {
                throw new LnkgUpdateExcption("global config not find "
                        + dig.config_name);
            }
        }

        return module;
    }

    private LnkgModuleConfigExport device2Export(LnkgManifest manifest,
                                                 ArrayList<LnkgConfigItemDigest> digests) throws LnkgUpdateExcption {
        LnkgManifestDevice manifestDevice = manifest
                .findDeviceConfig(primeKey());
        if (manifestDevice != null) {
            LnkgModuleConfigExport module = new LnkgModuleConfigExport();
            module.device = manifestDevice.device;
            module.selectType = select_type;
            module.deviceName = manifestDevice.show_name;

            // Device types are filled only when subtype and exttype have the same length, pairing
            // subtype i with exttype list i; otherwise deviceTypes stays unset.
            if (manifestDevice.subtype != null
                    && manifestDevice.exttype != null
                    && manifestDevice.subtype.size() == manifestDevice.exttype
                    .size()) {
                module.deviceTypes = new HashMap<Integer, ArrayList<Integer>>();
                for (int i = 0; i < manifestDevice.subtype.size(); ++i) {
                    module.deviceTypes.put(manifestDevice.subtype.get(i),
                            manifestDevice.exttype.get(i));
                }
            }
            if (digests != null && digests.size() > 0) {
                module.configs = new ArrayList<LnkgConfigItemExport>();
                // A config defined on the device wins over a common config of the same name; a
                // name found in neither throws.
                for (LnkgConfigItemDigest dig : digests) {
                    LnkgConfigItem specialConfig = manifestDevice
                            .findConfig(dig.primeKey());
                    LnkgConfigItem commonConfig = specialConfig != null ? specialConfig
                            : manifest.findCommConfig(dig
                            .primeKey());
                    if (commonConfig != null) {
                        LnkgConfigItemExport export = commonConfig
                                .generateExport(dig.set_value);
                        module.addConfig(export);
                    } else {
                        throw new LnkgUpdateExcption("device "
                                + manifestDevice.device + " config not find: "
                                + dig.config_name);
                    }
                }
            }

            // configs stays unset when there are no user digests.
            return module;
        } else {
            throw new LnkgUpdateExcption("device config not find device "
                    + primeKey());
        }
    }

    private void doGlobalTabSet(ArrayList<LnkgConfigItemDigest> configDigs, LnkgConfigItemDigest.POS pos,
                                LnkgConfigItemDigest.TYPE type) {
        if (configDigs != null) {
            for (LnkgConfigItemDigest dig : configDigs) {
                dig.config_type = type.ordinal();
                dig.config_pos = pos.ordinal();
            }
        }
    }

    protected void setModuleValues(LnkgModuleDeviceConfig moduleDevCfg) {
        if (moduleDevCfg != null) {
            this.label = moduleDevCfg.label;
        }
    }

    LnkgDeviceConfig() {
    }

    /**
     * Deep-copies each fixed digest so changes to the copy's list do not reach the original; label
     * is not copied and keeps its default of 1, and the user digests are left to subclasses.
     */
    LnkgDeviceConfig(LnkgDeviceConfig orig) {
        select_type = orig.select_type;
        device = orig.device;
        if (orig.priority != null) {
            priority = orig.priority;
        }
        if (orig.fixed_config == null) {
            fixed_config = null;
        } else {
            fixed_config = new ArrayList<LnkgConfigItemDigest>(orig.fixed_config.size());
            for (LnkgConfigItemDigest dig : orig.fixed_config) {
                fixed_config.add(new LnkgConfigItemDigest(dig));
            }
        }
    }
}
