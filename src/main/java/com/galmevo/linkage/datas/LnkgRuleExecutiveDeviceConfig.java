/*
 * Holds one device entry on a rule's then side: chosen settings (then_result), target device SNs
 * (then_sn), referenced rule ids (exec_rules) and gateway groups. Keys outside this class's own
 * JsonKey set are treated as common configs and looked up in the manifest. checkJson validates a
 * JSON entry in that way, and addCommConfig turns those keys into config digests. generateExport
 * converts the entry into a LnkgModuleConfigExport, adding groups, label and selected SNs on top
 * of what the base class produces.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

public class LnkgRuleExecutiveDeviceConfig extends LnkgDeviceConfig {
    static enum JsonKey {
        SELECT_TYPE,
        DEVICE,
        PRIORITY,
        FIXED_CONFIG,
        THEN_RESULT,
        THEN_SN,
        EXEC_RULES,
        LABEL,
        GROUP,
    }

    public ArrayList<LnkgConfigItemDigest> then_result;
    ArrayList<Long> then_sn;
    public ArrayList<Integer> exec_rules;
    public ArrayList<LnkgGwGroup> group;

    public LnkgRuleExecutiveDeviceConfig() {
        super();
    }
    public LnkgRuleExecutiveDeviceConfig(LnkgModuleDeviceConfig mdev) {
        super(mdev);
        // Shares the module's for_user_config list object rather than copying it.
        then_result = mdev.for_user_config;
    }

    static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }
    private static ArrayList<String> jsonkeys = initKeys();
    private static ArrayList<String> initKeys() {
        ArrayList<String> mkeys = new ArrayList<String>();
        for (JsonKey jsonKey : JsonKey.values()) {
            mkeys.add(jsonKey.toString().toLowerCase(Locale.ENGLISH));
        }
        return mkeys;
    }
    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    static LnkgRuleExecutiveDeviceConfig generateGlobalDevice() {
        LnkgRuleExecutiveDeviceConfig global = new LnkgRuleExecutiveDeviceConfig();
        // Names the device with the manifest's global-config key and uses single selection.
        global.device = LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG);
        global.select_type = SELECT_TYPE.TYPE_SINGLE.ordinal();
        return global;
    }

    @Override
    public ArrayList<LnkgConfigItemDigest> userConfigItems() {
        return then_result;
    }

    void addCommConfig(JSONObject jsonMod, LnkgManifest manifest) throws LnkgUpdateExcption {
        // Each unknown key must name a manifest common config. The first key that does not aborts
        // with LnkgUpdateExcption, possibly after earlier keys were already added.
        for (String key : jsonMod.keySet()) {
            if (isUnknownKey(key)) {
                LnkgConfigItem item = manifest.findCommConfig(key);
                if (item == null) {
                    throw new LnkgUpdateExcption("cannot find " + key + " in common config, device = " + primeKey());
                }
                LnkgConfigItemDigest dg = new LnkgConfigItemDigest(item,
                        LnkgConfigItemDigest.POS.POS_THEN,
                        LnkgConfigItemDigest.TYPE.TYPE_USER);
                dg.setSet_value(jsonMod.get(key));
                addConfigItem(dg);
            }
        }
    }

    public void setThen_sn(Object obj) {
        then_sn = new ArrayList<Long>();
        // obj must be a JSONArray, since anything else fails the cast. Elements that are neither
        // integers nor objects are skipped.
        JSONArray jsonArray = (JSONArray) obj;
        for (int i = 0; i < jsonArray.size(); ++i) {
            Object sn = jsonArray.get(i);
            if (sn instanceof Long || sn instanceof Integer) {
                // Integer elements are widened, so every SN is stored as a long.
                then_sn.add(((Number) sn).longValue());
            }
            else if (sn instanceof JSONObject) {
                RfSn rfsn = JSONObject.toJavaObject((JSONObject)sn, RfSn.class);
                // For an object element only its slave SNs are kept; its master SN does not enter
                // then_sn.
                then_sn.addAll(rfsn.slave_sn);
            }
        }
    }

    static boolean checkJson(JSONObject mdev, LnkgManifest manifest) {
        // Three checks run in order: every unknown key is a manifest common config, the base-class
        // checks pass, and no then_result item has an unknown key.
        if (null != mdev.keySet()) {
            for (String key : mdev.keySet()) {
                if (isUnknownKey(key)) {
                    if (manifest.findCommConfig(key) == null) {
                        return false;
                    }
                }
            }
            if (!LnkgDeviceConfig.checkJson(mdev)) {
                return false;
            }
            
            JSONArray jsonArray = mdev.getJSONArray(getKeyString(JsonKey.THEN_RESULT));
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); ++i) {
                    if (LnkgConfigItemDigest.containUnknownKey(jsonArray.getJSONObject(i))) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /* 覆盖 */
    @Override
    protected void setModuleValues(LnkgModuleDeviceConfig mdev) {
        if (null == mdev) {
            return;
        }

        super.setModuleValues(mdev);
        // An empty group list is created only when the module enables grouping and none exists
        // yet, so a parsed group list is kept.
        if (mdev.groupEnable != 0 && group == null) {
            group = new ArrayList<LnkgGwGroup>();
        }
    }

    /* 覆盖 */
    @Override
    public void addConfigItem(LnkgConfigItemDigest dg) {
        // Items the base class accepts as fixed configs are not also put in then_result.
        if (!addFixedConfigItem(dg)) {
            if (null == then_result) {
                then_result = new ArrayList<LnkgConfigItemDigest>();
            }
            // Inserting at the front means items come out in reverse order of adding: adding a
            // then b gives [b, a].
            then_result.add(0, dg);
        }
    }

    /* 覆盖 */
    @Override
    LnkgModuleConfigExport generateExport(LnkgManifest manifest) throws LnkgUpdateExcption {
        LnkgModuleConfigExport export = super.generateExport(manifest);
        if (group != null) {
            export.group = new ArrayList<>();
            for (LnkgGwGroup cgroup : group) {
                export.addGroup(new LnkgGwGroupExport(cgroup));
            }
        }
        // label is an int here, and any non-zero value exports as true.
        export.label = label != 0;
        // selectSn
        if (then_sn != null && then_sn.size() > 0) {
            export.selectDevcieSn = new ArrayList<>();
            export.selectDevcieSn.addAll(then_sn);
        }
        return export;
    }
}
