/*
 * Wraps a LnkgModuleExport as a rule so it can be turned back into rule JSON using the manifest.
 * The second constructor also copies a parsed rule's CLib metadata, except the raw JSON text.
 */
package com.galmevo.linkage.datas;

public class LnkgRuleExport extends LnkgRuleBase {

    public LnkgModuleExport config;

    public LnkgRuleExport(LnkgModuleExport ex) {
        config = ex;
    }

    public LnkgRuleExport(LnkgRule rule) {
        this.ruleId = rule.ruleId;
        this.enable = rule.enable;
        this.state = rule.state;
        this.last_exec_time = rule.last_exec_time;
        this.config = rule.config;
    }

    @Override
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        return config.toRuleJson(manifest);
    }
}
