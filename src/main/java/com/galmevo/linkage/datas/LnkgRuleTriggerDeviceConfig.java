/*
 * Holds one device entry on a rule's if side: the trigger conditions (if_result), the trigger
 * device SNs and the gateway groups. setIf_sn reads SNs from JSON into the flat list if_sn. It
 * also keeps the raw form in ruleSns, where a master device's slaves stay grouped.
 * findRuleMasterSn and findHmPanelKeyId use these to match a scene panel key, and getIf_sn
 * regroups if_sn by master for output. Unknown keys are checked and turned into config digests
 * against the manifest, and generateExport builds the export with groups, label and selected SNs.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

public class LnkgRuleTriggerDeviceConfig extends LnkgDeviceConfig {
    static enum JsonKey {
        SELECT_TYPE,
        DEVICE,
        PRIORITY,
        FIXED_CONFIG,
        IF_RESULT,
        IF_SN,
        LABEL,
        GROUP,
    }

    public ArrayList<LnkgConfigItemDigest> if_result;
    ArrayList<Long> if_sn;
    public ArrayList<LnkgGwGroup> group;

    public LnkgRuleTriggerDeviceConfig() {
        super();
    }
    public LnkgRuleTriggerDeviceConfig(LnkgModuleDeviceConfig mdev) {
        super(mdev);
        // Shares the module's for_user_config list object rather than copying it.
        if_result = mdev.for_user_config;
    }

    // 规则中原始的SN列表, 用于查找主设备SN
    private ArrayList<Object> ruleSns;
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

    static LnkgRuleTriggerDeviceConfig generateGlobalDevice() {
        LnkgRuleTriggerDeviceConfig global = new LnkgRuleTriggerDeviceConfig();
        // Names the device with the manifest's global-config key and uses single selection.
        global.device = LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG);
        global.select_type = SELECT_TYPE.TYPE_SINGLE.ordinal();
        return global;
    }

    /**
     * 场景联动面板：判断给出的key是不是面板的按键
     * @param key 联动按键值
     * @return true，给出的键是面板按键；否则不是
     */
    public boolean findHmPanelKeyId(int key) {
        boolean ret = false;
        // Only an entry whose prime key is the scene panel device value is checked; any other
        // device gives false.
        if (primeKey().equals(LnkgRuleExec.DEVICE_VAULE_SCENE_PANEL) && if_result != null) {
            for (LnkgConfigItemDigest item : if_result) {
                // 场景联动：判断联动键值是否是面板对应的键
                if (item.hmPanelKeyId() == key) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    public long findRuleMasterSn(long sn) {
        // 0 means not found, so a caller cannot tell it apart from a real SN of 0.
        long ret = 0;
        // ruleSns is set only by setIf_sn, so a config built with if_sn assigned directly always
        // returns 0 here.
        if (ruleSns != null) {
            for (Object rule : ruleSns) {
                if (rule instanceof Long) {
                    // A plainly listed SN is its own master. For example, with ruleSns [100,
                    // RfSn(200,[201,202])], sn 100 gives 100, 202 gives 200 and 300 gives 0.
                    if (sn == (Long) rule) {
                        ret = (Long) rule;
                        break;
                    }
                }
                else if (rule instanceof RfSn) {
                    RfSn rfsn = (RfSn) rule;
                    if (rfsn.containSlaveSn(sn)) {
                        ret = rfsn.master_sn;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 获取设备SN
     * @return 设备SN列表, 从设备按主设备归入RfSn; if_sn为空时返回null
     */
    public ArrayList<Object> getIf_sn() {
        if (if_sn == null) {
            return null;
        }

        // A fresh list is built on each call, and the grouping follows whatever
        // LinkageManager.findMaster reports at that moment.
        ArrayList<Object> sns = new ArrayList<Object>();
        for (Long sn : if_sn) {
            long m_sn = LinkageManager.getInstance().findMaster(sn);
            // For example, if_sn [100, 201, 202] where findMaster returns 100, 200 and 200 gives
            // [100, RfSn(200,[201,202])].
            if (sn == m_sn) {
                sns.add(sn);
            }
            else if (m_sn != 0) {
                boolean flag = false;
                // A linear search finds an existing group with the same master, and addSlave skips
                // a slave that is already present.
                for (int i = 0; i < sns.size(); ++i) {
                    Object obj = sns.get(i);
                    if (obj instanceof RfSn) {
                        if (((RfSn) obj).master_sn == m_sn) {
                            ((RfSn) obj).addSlave(sn);
                            flag = true;
                            break;
                        }
                    }
                }
                if (!flag) {
                    sns.add(new RfSn(m_sn, sn));
                }
            }
        }
        return sns;
    }

    @Override
    public ArrayList<LnkgConfigItemDigest> userConfigItems() {
        return if_result;
    }

    void addCommConfig(JSONObject jsonMod, LnkgManifest manifest) throws LnkgUpdateExcption {
        for (String key : jsonMod.keySet()) {
            // Each unknown key must be a manifest common config, or LnkgUpdateExcption is thrown.
            if (isUnknownKey(key)) {
                LnkgConfigItem item = manifest.findCommConfig(key);
                if (item == null) {
                    throw new LnkgUpdateExcption("cannot find " + key + " in common config, device = " + primeKey());
                }
                LnkgConfigItemDigest dg = new LnkgConfigItemDigest(item,
                        LnkgConfigItemDigest.POS.POS_IF,
                        LnkgConfigItemDigest.TYPE.TYPE_USER);
                dg.setSet_value(jsonMod.get(key));
                addConfigItem(dg);
            }
        }
    }

    public void setIf_sn(Object obj) {
        if_sn = new ArrayList<Long>();
        ruleSns = new ArrayList<Object>();
        // obj must be a JSONArray. Both lists are replaced on each call, and elements of other
        // types are skipped.
        JSONArray jsonArray = (JSONArray) obj;
        for (int i = 0; i < jsonArray.size(); ++i) {
            Object sn = jsonArray.get(i);
            if (sn instanceof Long || sn instanceof Integer) {
                if_sn.add(((Number) sn).longValue());
                // Stored as a Long, so findRuleMasterSn's instanceof Long check matches it.
                ruleSns.add(((Number) sn).longValue());
            }
            else if (sn instanceof JSONObject) {
                RfSn rfsn = JSONObject.toJavaObject((JSONObject)sn, RfSn.class);
                // The slaves are flattened into if_sn, while the whole RfSn, master included, goes
                // to ruleSns for master lookup.
                if_sn.addAll(rfsn.slave_sn);
                ruleSns.add(rfsn);
            }
        }
    }

    static boolean checkJson(JSONObject mdev, LnkgManifest manifest) {
        // Runs the same three checks as the then side, using if_result for the item key check.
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
            
            JSONArray jsonArray = mdev.getJSONArray(getKeyString(JsonKey.IF_RESULT));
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
        // The group list is created only when grouping is enabled and none exists yet.
        if (mdev.groupEnable != 0 && group == null) {
            group = new ArrayList<LnkgGwGroup>();
        }
    }

    /* 覆盖 */
    @Override
    public void addConfigItem(LnkgConfigItemDigest dg) {
        if (!addFixedConfigItem(dg)) {
            if (null == if_result) {
                if_result = new ArrayList<LnkgConfigItemDigest>();
            }
            // Front insertion: adding a then b gives [b, a].
            if_result.add(0, dg);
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
        // Any non-zero label exports as true.
        export.label = label != 0;
        // selectSn
        if (if_sn != null && if_sn.size() > 0) {
            export.selectDevcieSn = new ArrayList<>();
            export.selectDevcieSn.addAll(if_sn);
        }
        return export;
    }
}
