/*
 * Turns a rule record from the C library into one of several Java rule objects and keeps the
 * metadata they share. generateLnkgRule parses the record's JSON text, and parseRuleType picks the
 * kind of rule from the module_id value. For module id 0 the kind also depends on the first then
 * entry. The matching subclass is then built, and setClibRuleInfo copies the id, enable flag,
 * state, last run time and raw JSON onto it. JSON key names come from the JsonKey enum and are
 * lowercased once at class load into jsonkeys.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.clib.CLibLinkageRule;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 联动规则基类, 一条联动规则字符串可以解析生成一个派生类, 支持的类型为
 * {@link LnkgRule}, {@link LnkgRuleExec}, {@link LnkgShortcutRuleExport}
 */
public abstract class LnkgRuleBase {
    /** 不可见模块对应的module id */
    static final int MODULE_ID_INVISIBLE = 0;
    /** 特殊模块对应的module id起点 */
    static final int SPEC_MODULE_ID_BEGIN = 0x6FFF_FFFF;

    /**
     * The fields below are marked non-serializing, so fastjson output of any subclass leaves this
     * metadata out. They are filled from the CLib record.
     */
    @JSONField(serialize = false)
    public boolean enable;
    @JSONField(serialize = false)
    public byte state;
    @JSONField(serialize = false)
    public int ruleId;
    @JSONField(serialize = false)
    public int last_exec_time;
    @JSONField(serialize = false)
    public String json;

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

    static enum RULE_TYPE {
        RULE_NONE,
        RULE_MODULE,
        RULE_EXEC,
        RULE_SNAPSHOT,
    }

    /**
     * 根据CLib层联动规则，生成合适的联动规则对象
     * @param rule 联动规则
     * @return 正确解析，则返回联动规则；否则，返回null
     * @throws Exception JSON解析错误是，抛出异常
     */
    public static LnkgRuleBase generateLnkgRule(CLibLinkageRule rule) throws Exception {
        // Malformed JSON makes fastjson throw here, and the exception propagates to the caller.
        JSONObject jsonObject = JSONObject.parseObject(rule.rule);
        // getIntValue yields 0 when module_id is absent, so a rule without that key is classified
        // like the invisible module.
        RULE_TYPE t = parseRuleType(jsonObject.getIntValue(getKeyString(JsonKey.MODULE_ID)), jsonObject);
        LnkgRuleBase ret = null;
        switch (t) {
            case RULE_MODULE:
                ret = new LnkgRule(jsonObject);
                break;
            case RULE_EXEC:
                // Exec rules are bound straight to bean fields, so the subclass's field and setter
                // names decide how each JSON key maps.
                ret = JSON.parseObject(rule.rule, LnkgRuleExec.class);
                break;
            case RULE_SNAPSHOT:
                ret = new LnkgShortcutRuleExport(jsonObject);
                break;
            default:
                break;
        }

        // For RULE_NONE, ret stays null and null is returned without any metadata copied.
        if (ret != null) {
            ret.setClibRuleInfo(rule);
        }

        return ret;
    }

    static String getKeyString(JsonKey key) {
        // Relies on jsonkeys being filled in enum declaration order, so the ordinal indexes the
        // matching lowercased name; for example, THEN gives "then".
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

    private static boolean isSpecialModuleId(int moduleId) {
        // For example, 0 and anything from 0x6FFF_FFFF up count as special. A negative id does
        // not, so it falls through to an ordinary module.
        return moduleId == MODULE_ID_INVISIBLE ||
                moduleId >= SPEC_MODULE_ID_BEGIN;
    }

    /**
     * Matching is against the lowercased names, so "IF" is unknown while "if" is known.
     */
    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    /**
     * 是否引用其他规则, exec 及其派生类的规则为引用规则
     * @return 默认为兼容非引用规则，返回false
     */
    boolean isRefOtherRule() { return false; }

    /**
     * 解析规则json串，生成了规则声明类型
     * @param module_id json串中module id字段
     * @param jsonObject json串
     * @return 规则类型
     */
    private static RULE_TYPE parseRuleType(int module_id, JSONObject jsonObject) {
        RULE_TYPE ret = RULE_TYPE.RULE_NONE;
        // Module id 0 becomes an exec rule only when then[0] has a non-empty exec_rules array;
        // otherwise it stays RULE_NONE.
        if (module_id == MODULE_ID_INVISIBLE) {
            JSONArray thenArray = jsonObject.getJSONArray(getKeyString(JsonKey.THEN));
            if (thenArray != null && thenArray.size() != 0) {
                JSONArray execRulesArray = thenArray.getJSONObject(0).
                        getJSONArray(LnkgRuleExecutiveDeviceConfig.getKeyString(LnkgRuleExecutiveDeviceConfig.JsonKey.EXEC_RULES));
                if (execRulesArray != null && execRulesArray.size() > 0) {
                    ret = RULE_TYPE.RULE_EXEC;
                }
            }
        }
        else if (isSpecialModuleId(module_id)) {
            switch (module_id) {
                // Only the exact start value maps to a snapshot; any larger special id gives
                // RULE_NONE.
                case SPEC_MODULE_ID_BEGIN: ret = RULE_TYPE.RULE_SNAPSHOT; break;
                default: break;
            }
        }
        else {
            ret = RULE_TYPE.RULE_MODULE;
        }

        return ret;
    }

    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        // Subclasses that can be written back override this; the base returns null.
        return null;
    }

    void setClibRuleInfo(CLibLinkageRule clibRule) {
        ruleId = clibRule.rule_id;
        enable = clibRule.enable;
        state = clibRule.state;
        last_exec_time = clibRule.last_exec_time;
        json = clibRule.rule;
    }
}
