/*
 * Represents a rule that triggers other rules by id: its if list names the trigger devices, and
 * the first then entry holds exec_rules, the ids of the rules to run. newHmRuleExec builds such a
 * rule for a scene panel key, and findHmPanelKey matches a panel key against the triggers.
 * setScenePanelRules and delScenePanelRule change the referenced ids. Only then.get(0) is ever
 * read or written. ruleJsonString serializes the object with fastjson, so the base metadata is
 * left out.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;
import java.util.Locale;

public class LnkgRuleExec extends LnkgRuleBase {
    /** 场景面板的设备值 */
    static final String DEVICE_VAULE_SCENE_PANEL = "linkage panel";
    /** 配置组件名 */
    static final String CONFIG_NAME_KEY_PAD = "key_pad";

    static enum JsonKey {
        MODULE_ID,
        IF,
        THEN,
    }

    Integer module_id;
    /**
     * Maps the JSON key "if", which is a Java keyword and cannot be used as a field name.
     */
    @JSONField(name = "if")
    public ArrayList<LnkgRuleTriggerDeviceConfig> if_devices;
    public ArrayList<LnkgRuleExecutiveExecrule> then;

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

    @Override
    boolean isRefOtherRule() {
        return true;
    }

    /**
     * 生成HomeMate场景面板脚本, 若执行规则为空，则仍然是有效的脚本
     * @param panelSn 场景面板SN
     * @param panelKeyPad 面板按键
     * @param execRules 执行规则Id
     * @return 生成的脚本
     */
    public static LnkgRuleExec newHmRuleExec(long panelMasterSn, long panelSn, int panelKeyPad, int[] execRules) {
        LnkgRuleExec newRule = new LnkgRuleExec();
        newRule.enable = true;
        // Module id 0, together with a non-empty exec_rules, is what parseRuleType needs to read
        // this JSON back as an exec rule.
        newRule.module_id = 0;
        // if
        newRule.if_devices = new ArrayList<LnkgRuleTriggerDeviceConfig>();
        LnkgRuleTriggerDeviceConfig panel = new LnkgRuleTriggerDeviceConfig();
        panel.device = DEVICE_VAULE_SCENE_PANEL;
        panel.if_result = new ArrayList<LnkgConfigItemDigest>();
        LnkgConfigItemDigest panelKeyValue = new LnkgConfigItemDigest();
        panelKeyValue.config_name = CONFIG_NAME_KEY_PAD;
        panelKeyValue.set_value = panelKeyPad;
        panel.if_result.add(panelKeyValue);
        // if_sn is assigned directly rather than through setIf_sn, so this trigger's ruleSns stays
        // null.
        panel.if_sn = new ArrayList<Long>();
        panel.if_sn.add(panelSn);
        newRule.if_devices.add(panel);

        // then
        newRule.then = new ArrayList<LnkgRuleExecutiveExecrule>();
        LnkgRuleExecutiveExecrule thenRules = new LnkgRuleExecutiveExecrule();
        thenRules.exec_rules = new ArrayList<Integer>();
        // A null execRules yields an empty exec_rules list. Note that parseRuleType classifies
        // JSON with empty exec_rules as RULE_NONE.
        if (execRules != null) {
            for (Integer execRuleId : execRules) {
                thenRules.exec_rules.add(execRuleId);
            }
        }
        newRule.then.add(thenRules);

        return newRule;
    }

    /**
     * 删除联动面板中的某个联动按键对应的联动
     * @param ruleId 待删除的联动键盘对应的联动ID
     */
    public void delScenePanelRule(int ruleId) {
        // The current community is looked up on every call, and nothing happens if it is not
        // found.
        LinkageCommunity community = LinkageManager.getInstance().
                findCommunityById(
                        LinkageManager.getInstance().getCurrentCommunityId());
        if (community != null) {
            // Every exec rule in the community is checked, not just this one, so the id is removed
            // from each rule that refers to it.
            for (LnkgRuleBase rule : community.rules) {
                // 找到场景面版的父规则
                if (rule instanceof LnkgRuleExec) {
                    // 判断exec_rules中是否存在待删除的id，存在则从数组的中删除
                    ArrayList<Integer> ids = ((LnkgRuleExec) rule).getRulesId();
                    if (ids != null) {
                        for (Integer id : ids) {
                            if (id == ruleId) {
                                // Passing the Integer selects List.remove(Object), which removes
                                // the value rather than the element at that index. The break right
                                // after stops the for-each from touching the modified list again,
                                // so only the first match in each rule is removed.
                                ids.remove(id);
                                // 同步CLib中规则JSON串
                                final int currentCommunityHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
                                final int currentCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
                                // The whole updated rule is serialized again and pushed to the C
                                // library under its existing rule id and enable flag.
                                String json = JSON.toJSONString(rule);
                                CLib.ClLkCommunityRuleAdd(currentCommunityHandle, currentCommunityId, rule.ruleId, json, rule.enable);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public LnkgRuleExec findHmPanelKey(long panelMasterSn, long panelSn, int panelKeyPad) {
        if (if_devices != null && if_devices.size() > 0) {
            for (int i = 0; i < if_devices.size(); ++i) {
                LnkgRuleTriggerDeviceConfig dev = if_devices.get(i);
                if (dev != null) {
                    // Returns the master for panelSn, or 0 if panelSn is not listed. For example,
                    // with if sn [RfSn(200,[201])] and panelSn 201, the result 200 must equal
                    // panelMasterSn. A plainly listed SN 100 maps to itself, so panelMasterSn must
                    // also be 100.
                    long m_sn = dev.findRuleMasterSn(panelSn);
                    if (m_sn == panelMasterSn) {
                        if (dev.findHmPanelKeyId(panelKeyPad)) {
                            return this;
                        }
                    }
                }
            }
        }
        return null;
    }

    public Integer getModule_id() {
        return module_id;
    }

    ArrayList<Integer> getRulesId() {
        // Returns the rule's own list, so callers such as delScenePanelRule edit the rule in
        // place.
        return isRefRuleVaild() ? then.get(0).exec_rules : null;
    }

    boolean isRefRuleEmpty() {
        return !isRefRuleVaild() || then.get(0).exec_rules.size() <= 0;
    }

    boolean isRefRuleVaild() {
        return then != null &&
                then.size() != 0 &&
                then.get(0).exec_rules != null;
    }

    @Override
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        return JSON.toJSONString(this);
    }

    void setScenePanelRules(int[] execRules) {
        // The ids are replaced in place. A null array, or a then with no usable first entry,
        // leaves the rule unchanged.
        if (isRefRuleVaild() && execRules != null) {
            then.get(0).exec_rules.clear();
            for (int execRule : execRules) {
                then.get(0).exec_rules.add(execRule);
            }
        }
    }
}
