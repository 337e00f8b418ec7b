/*
 * Holds one community's state copied from a CLibLinkageCommunity snapshot and turns its raw rule
 * and module data into parsed objects. clibDataTrans overwrites the plain fields and rebuilds
 * labels, shortcuts and members. It sends CLib rule or module queries when the community is online
 * and a version stamp has grown. Then, if the manager's manifest is ready, it fills modules from
 * the manager's memory map or from LinkageCache and parses every rule. The modules list stays
 * index-aligned with moduleUrls, so the LinkageCache.CacheRegister callback update can place a
 * module into the slot of its URL later.
 */
package com.galmevo.linkage.datas;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.clib.ClibLnkgLabel;
import com.ixnezo.clib.ClibLnkgShortcut;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;

public class LinkageCommunity implements LinkageCache.CacheRegister{
    /**
     * handle and id (taken from home_id) are the arguments passed to the CLib query calls.
     */
    int handle;
    int id;
    boolean online;
    public boolean is_def_home;
    public DevInfo[] dev;
    String share;
    String passwd;
    String[] url_array;
    CLibLinkageRule[] rule_array;
    String name;
    /**
     * Version stamps; clibDataTrans compares the new values with the old ones to decide whether to
     * query, and lastModuleTime is also appended to a URL to form the module cache key.
     */
    int lastRuleTime;
    int lastModuleTime;
    /**
     * Parallel to modules: entry i is the URL whose module belongs in modules slot i.
     */
    private ArrayList<String> moduleUrls = new ArrayList<>();

    /**
     * May hold null entries for URLs whose module could not be loaded yet, which is why the
     * lookups skip nulls.
     */
    ArrayList<LnkgModule> modules = new ArrayList<>();
    ArrayList<LnkgRuleBase> rules = new ArrayList<>();
    ArrayList<LinkageCommunityMember> members = new ArrayList<>();
    ArrayList<LnkgLabel> labels = new ArrayList<>();
    ArrayList<LnkgShortcut> shortcuts = new ArrayList<>();

    public LinkageCommunity(CLibLinkageCommunity lkg) {
        Log.CLib.d("xxxddd craete home");
        clibDataTrans(lkg);
    }

    /**
     * Matches by handle and replaces only the first match in place; returns false when either
     * argument or the device array is null, or when nothing matches.
     */
    public boolean replaceDev(DevInfo dev1) {
        if (dev1 == null || dev == null)
            return false;
        for (int i = 0; i < dev.length; i++) {
            if (dev1.handle == dev[i].handle) {
                dev[i] = dev1;
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces only the device array reference, without the queries and reparsing that
     * clibDataTrans performs.
     */
    public void updateDevs(CLibLinkageCommunity lkg) {
        dev = lkg.dev;
    }

    public void updateShareCode(CLibLinkageCommunity lkg) {
        share = lkg.share;
    }

    /**
     * Linear search that returns the first module with the id, or null.
     */
    public LnkgModule findModule(int module_id) {
        for (LnkgModule mk : modules) {
            if (mk == null)
                continue;
            if (mk.module_id == module_id)
                return mk;
        }
        return null;
    }

    public LnkgRuleBase findRule(int ruleId) {
        for (LnkgRuleBase rule : rules) {
            if (rule == null)
                continue;
            if (rule.ruleId == ruleId) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Builds a fresh LnkgRule from the raw JSON in rule_array instead of returning the parsed
     * entry in rules. If parsing fails, the error is logged and scanning goes on with later
     * entries. Returns null when nothing parses.
     */
    public LnkgRule generateRuleExport(int ruleId) {
        if (rule_array == null)
            return null;
        for (CLibLinkageRule clibRule : rule_array) {
            if (clibRule.rule_id == ruleId) {
                try {
                    JSONObject object = JSONObject.parseObject(clibRule.rule);
                    LnkgRule rule = new LnkgRule(object);
                    rule.setClibRuleInfo(clibRule);
                    return rule;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.CLibService.e("generateRuleExport error, rule id = " + ruleId + "  exception = " + e);
                }
            }
        }
        return null;
    }

    /**
     * An exec rule that references other rules is deleted through the manager only when none of
     * its referenced ids is found in rules. One surviving reference keeps it. It runs after rules
     * is rebuilt, so findRule sees the complete list.
     */
    private void checkWhetherDelRule() {
        for (LnkgRuleBase ruleBase : rules) {
            if (ruleBase instanceof LnkgRuleExec) {
                LnkgRuleExec exec = (LnkgRuleExec) ruleBase;
                if (!exec.isRefRuleEmpty()) {
                    boolean found = false;
                    for (int id : exec.getRulesId()) {
                        LnkgRuleBase tmp = findRule(id);
                        if (tmp != null) {
                            found = true;
                        }
                    }
                    if (!found) {
                        LinkageManager.getInstance().communityRuleDel(ruleBase.ruleId);
                    }
                }
            }
        }
    }

    /**
     * Copies only state and enable onto rules already parsed, matched by id; snapshot rules that
     * are not in rules are ignored and no rule is added.
     */
    public void updateRuleState(CLibLinkageCommunity lkg) {
        if (lkg.rule_array != null) {
            for (CLibLinkageRule rule : lkg.rule_array) {
                LnkgRuleBase family_rule = findRule(rule.rule_id);
                if (family_rule == null)
                    continue;
                family_rule.state = rule.state;
                family_rule.enable = rule.enable;
            }
        }
    }

    /**
     * Returns the CLib call's result unchanged.
     */
    public int queryRule() {
        Log.CLibService.d("xxxddd query rule, handle = "+handle+" id = "+id);
        return CLib.ClLkCommunityRuleQuery(handle, id, 0);
    }

    public int queryModule() {
        Log.CLibService.d("xxxddd query mode, handle = "+handle+" id = "+id);
        return CLib.ClLkCommunityModulesQuery(handle, id);
    }

    /**
     * Hands the panel handle to each exec rule that references other rules; other rule types are
     * left alone.
     */
    void delScenePanelRefRule(int panel_handle) {
        if (rules == null)
            return;
        for (LnkgRuleBase rule : rules) {
            if (rule == null)
                continue;
            if (rule.isRefOtherRule()) {
                if (rule instanceof LnkgRuleExec) {
                    LnkgRuleExec exec = (LnkgRuleExec) rule;
                    exec.delScenePanelRule(panel_handle);
                }
            }
        }
    }

    void setLocalRule(String cache) {

    }

    void removeLocalRule(int rid) {

    }

    /**
     * Returns whatever findHmPanelKey yields for the first exec rule that matches, which need not
     * be the list element itself.
     */
    LnkgRuleExec findScenePanelRule(long panel_sn, long pid_sn, int pid_idx) {
        if (rules == null)
            return null;
        for (LnkgRuleBase rule : rules) {
            if (rule == null)
                continue;
            if (rule instanceof LnkgRuleExec) {
                LnkgRuleExec exec = (LnkgRuleExec) rule;
                exec = exec.findHmPanelKey(panel_sn, pid_sn, pid_idx);
                if (exec != null)
                    return exec;
            }
        }
        return null;
    }

    /**
     * Same search as findScenePanelRule, but returns the referenced rule ids of the first match,
     * or null.
     */
    ArrayList<Integer> getRefRule(long panel_sn, long pid_sn, int pid_idx) {
        if (rules == null)
            return null;
        for (LnkgRuleBase rule : rules) {
            if (rule == null)
                continue;
            if (rule instanceof LnkgRuleExec) {
                LnkgRuleExec exec = (LnkgRuleExec) rule;
                exec = exec.findHmPanelKey(panel_sn, pid_sn, pid_idx);
                if (exec != null)
                    return exec.getRulesId();
            }
        }
        return null;
    }

    /**
     * Each dot-separated part is cut at its first non-digit, and missing or empty parts count as
     * 0. Example: "2.1.3-beta" against "2.1.10" compares 3 with 10 and returns -1; "1.0" against
     * "1" returns 0. A part too long for a long throws NumberFormatException.
     */
    static int compareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].replaceAll("\\D.*", "") : "";
            String sb = i < pb.length ? pb[i].replaceAll("\\D.*", "") : "";
            long na = sa.isEmpty() ? 0 : Long.parseLong(sa);
            long nb = sb.isEmpty() ? 0 : Long.parseLong(sb);
            if (na != nb)
                return na < nb ? -1 : 1;
        }
        return 0;
    }

    /**
     * Maps the JSON onto LnkgModule. The module is marked unsupported when checkJson fails, when
     * the app's version name is below min_android_version, or when the package lookup or
     * comparison throws, for example on a null version name.
     */
    private LnkgModule parseModule(String cache){
        JSONObject object = JSONObject.parseObject(cache);
        LnkgModule mk = JSON.toJavaObject(object, LnkgModule.class);

        if (!LnkgModule.checkJson(object)) {
            mk.setSupport(false);
        } else {
            try {
                Context context = CLibApplication.getAppContext();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
                String app_version = packageInfo.versionName;
                if (mk.min_android_version != null) {
                    // Version names are compared part by part as numbers, so "1.10" sorts after
                    // "1.9".
                    if (compareVersion(app_version, mk.min_android_version) < 0)
                        mk.setSupport(false);
                }
            } catch (Exception e) {
                mk.setSupport(false);
            }
        }

        return mk;
    }
    
    public void clibDataTrans(CLibLinkageCommunity lkg) {

        // The previous values are saved before being overwritten, so the stamp checks below
        // compare old with new; tmp_online is used only in the log.
        boolean tmp_online = this.online;
        int tmp_last_rule_time = lastRuleTime;
        int tmp_last_module_time = lastModuleTime;

        handle = lkg.handle;
        id = lkg.home_id;
        online = lkg.online;
        is_def_home = lkg.is_def_home;
        dev = lkg.dev;
        share = lkg.share;
        passwd = lkg.home_passwd != null ? lkg.home_passwd.toString() : null;
        url_array = lkg.url_array;
        rule_array = lkg.rule_array;
        name = lkg.home_name;
        lastRuleTime = lkg.last_rule_time;
        lastModuleTime = lkg.last_template_time;

        // Each collection is cleared before refilling, so repeated calls do not accumulate
        // entries.
        labels.clear();
        if (lkg.lables != null) {
            for (ClibLnkgLabel lab : lkg.lables) {
                labels.add(new LnkgLabel(lab));
            }
        }
        shortcuts.clear();
        if (lkg.la_sc_key != null) {
            for (ClibLnkgShortcut sc : lkg.la_sc_key) {
                shortcuts.add(new LnkgShortcut(sc));
            }
        }

        Log.CLib.d("xxxddd update home " + name + " pre online " + tmp_online
                + " clib online " + lkg.online);

        members.clear();
        if (lkg.share_desc_array != null) {
            for (int i = 0; i < lkg.share_desc_array.length; i++) {
                LinkageCommunityMember member = new LinkageCommunityMember(lkg.share_desc_array[i]);
                members.add(member);
            }
        }

        // 确保不重复发送查询命令，当前在线且规则版本号或模块版本号更新时才去查询
        if (online) {
            // On first construction both stamps start at 0, so any positive stamp triggers a
            // query. Example: old lastRuleTime 5 and new 7 sends queryRule; 7 again sends nothing.
            if (lastRuleTime > tmp_last_rule_time) {
                queryRule();
            }
            if (lastModuleTime > tmp_last_module_time) {
                queryModule();
            }
        }

        // The lists are emptied even when the manifest is not ready, and they stay empty until the
        // reload flagged below happens.
        rules.clear();
        modules.clear();
        moduleUrls.clear();
        if (!LinkageManager.getInstance().isManifestReady()) {
            Log.CLibService.e("xxxddd when parse rule, manifest is not ready");
            LinkageManager.getInstance().setReloadInfo(true);
        } else {
            String json;
            if (lkg.url_array != null) {
                for (int i = 0; i < lkg.url_array.length; i++) {
                    moduleUrls.add(lkg.url_array[i]);
                    // A null placeholder is added first, so modules index i matches moduleUrls
                    // index i even when loading fails.
                    modules.add(null);
                    // The key joins the URL and the template stamp, so a new lastModuleTime misses
                    // the memory map and forces a reparse.
                    LnkgModule mk = LinkageManager.getInstance()
                            .getModule(lkg.url_array[i] + lastModuleTime);
                    if (mk != null) {
                        modules.set(i, mk);
                        continue;
                    }
                    // Passing this registers the community for the cache callback; an empty result
                    // leaves the slot null for update to fill.
                    json = LinkageCache.getInstance(CLibApplication.getAppContext())
                            .getCache(lkg.url_array[i], LinkageCache.TYPE.TYPE_JSON_MODULE, 
                                    this, lastModuleTime);
                    if (TextUtils.isEmpty(json)) {
                        continue;
                    }
                    try {
                        // A failure at any step leaves the slot null and skips caching; a success
                        // is stored under the same URL-plus-stamp key checked above.
                        mk = parseModule(json);
                        mk.downloadImage();
                        LinkageManager.getInstance().getManifest().setDefValues(mk);
                        LinkageManager.getInstance()
                                .putModule(lkg.url_array[i] + lastModuleTime, mk);
                        modules.set(i, mk);
                    } catch (Exception e) {
                        Log.CLib.e("joe linkagemodule parse error, exception = "
                                + e + "  json = " + json);
                    }
                }
            }


            if (lkg.rule_array != null) {
                LnkgRuleBase rule;
                // Exposed to rule parsing only while this loop runs; each rule's failure is caught
                // individually, so the reset below is reached.
                LinkageManager.getInstance().parsingCommunity = this;
                for (int i = 0; i < lkg.rule_array.length; i++) {
                    try {
                        rule = LnkgRuleBase.generateLnkgRule(lkg.rule_array[i]);
                        rules.add(rule);
                    } catch (Exception e) {
                        Log.CLib.e("parse rule error, rule = " + lkg.rule_array[i].rule
                                +" exception = "+e.getMessage());
                    }
                }
                LinkageManager.getInstance().parsingCommunity = null;
                // 当前家庭数据同步完成后，检查规则是否应该删除
                checkWhetherDelRule();
            }
        }
    }

    /**
     * Reuses a module already in the memory map when one is cached under url plus stamp; otherwise
     * it parses the JSON and caches the result. A URL not in moduleUrls is cached but not placed.
     * Returns false only when parsing fails.
     */
    @Override
    public boolean update(String url, String json, int last_template_time) {
        LnkgModule mk = LinkageManager.getInstance().getModule(url + last_template_time);
        if (mk != null) {
            int index = moduleUrls.indexOf(url);
            if (index >= 0)
                modules.set(index, mk);
        } else {
            try {
                mk = parseModule(json);
                mk.downloadImage();
                LinkageManager.getInstance().getManifest().setDefValues(mk);
                LinkageManager.getInstance().putModule(url + last_template_time, mk);
                int index = moduleUrls.indexOf(url);
                if (index >= 0) {
                    modules.set(index, mk);
                }
            } catch (Exception e) {
                Log.CLib.e("joe linkagemodule parse error, json = " + url);
                return false;
            }
        }
        return true;
    }

    @Override
    public void updateImage(String url, String path) {
    }

}
