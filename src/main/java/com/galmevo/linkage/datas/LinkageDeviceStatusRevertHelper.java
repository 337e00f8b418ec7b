/*
 * Builds fastjson rule documents that put devices back into a captured state and hands them to the
 * native community rule call. Two paths add a rule through CLib.ClLkCommunityRuleAdd and return
 * false unless it reports RS_OK. The first path takes a slave SN and builds an if part for body
 * detection plus a then part. The second path takes a description and builds only a then part from
 * the community's online devices. buildShortcutRule returns the then-only JSON built from
 * user-chosen label groups without adding it. Each call uses a short-lived helper that holds the
 * community and the module name, which must be set before the JSON is built.
 */
package com.galmevo.linkage.datas;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.R;
import com.galmevo.linkage.label.DevLabelItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 处理设备状态还原的条件规则设置的辅助类
 *
 */
public class LinkageDeviceStatusRevertHelper {

    /**
     * 默认模块名, 也就是规则内容的描述
     */
    private String defaultModuleName;

    /**
     * 所属联动
     */
    private LinkageCommunityExport mCommunity;

    /**
     * 规则的背景颜色
     */
    public static final String RULE_BG_COLOR = "0xfff3b93d";

    private static final String TAG = "RuleRevertHelper";
    /**
     * Unit codes for the second element of a temperature set_value array; buildTempConfig writes
     * the Fahrenheit code.
     */
    private static final int TEMP_UNIT_CENTI = 0;
    private static final int TEMP_UNIT_FAH = 1;

    /**
     * buildConfig sends this config name to buildTempConfig instead of the plain name/value form.
     */
    private static final String CONFIG_NAME_TEMP = "temp";


    // 保存的模块 ID 号(还原设备前情景消息). 由 Android 端指定
    private static final int SF_REVERT_RULE_MOD_ID = 0x6FFFFFFF;
    // 还原规则的的模块名前缀
    private static final String SF_MOD_NAME_STUFF = "com.galmevo.linkage.revert.";

    // if 条件
    public static final String KEY_DEVICE = "device";
    /**
     * buildSlaveSnObject uses these keys to produce {master_sn: M, slave_sn: [S1, S2]}; set_value
     * holds a config's target value.
     */
    public static final String KEY_MASTER_SN = "master_sn";
    public static final String KEY_SLAVE_SN = "slave_sn";
    public static final String KEY_SET_VALUE = "set_value";

    // then 条件
    public static final String KEY_IF_RESULT = "if_result";
    /**
     * if_result and if_sn are filled by buildIfJson; then_sn is read from a device's then object
     * and rewritten by the package methods when several SNs share one action.
     */
    public static final String KEY_THEN_RESULT = "then_result";
    public static final String KEY_IF_SN = "if_sn";
    public static final String KEY_THEN_SN = "then_sn";

    //配置名字
    public static final String KEY_CONFIG_NAME = "config_name";
    public static final String KEY_DELAY = "delay";
    public static final String KEY_SNAPSHOT = "snapshot";


    /**
     * Only the static entry points create instances, one per call. The module name stays at its
     * default unless setModuleName gets a non-empty string.
     */
    private LinkageDeviceStatusRevertHelper(@NonNull LinkageCommunityExport community) {
        defaultModuleName = "还原设备状态";
        mCommunity = community;
    }

    /**
     *
     * @param communityHandle 所属联动的 ID
     * @return true 添加成功; false 添加失败
     */
    public static boolean buildAndSetRevertRule(int communityHandle) {
        // A null description keeps the default module name, because setModuleName ignores empty
        // input.
        return buildAndSetRevertRule(communityHandle, null);
    }

    /**
     *
     * @param communityHandle 所属联动的 ID
     * @return true 添加成功; false 添加失败
     */
    public static boolean buildAndSetRevertRule(int communityHandle, long slaveSn, int setValue) {
        // retCode is replaced only by the native call's result. If there is no community or no
        // JSON it stays -1 and is still compared with RS_OK below.
        boolean ret = true;
        LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(communityHandle);
        int retCode = -1;  // 添加规则的返回值
        if(community != null){
            LinkageDeviceStatusRevertHelper helper = new LinkageDeviceStatusRevertHelper(community);
            // For handle 5, slave 1234 and value 1 the name is the prefix followed by "5.1234.1".
            // Looking it up lets a repeated triple pass the existing rule's id instead of 0.
            String ruleName = helper.buildRevertRuleName(communityHandle, slaveSn, setValue);
            int ruleId = helper.findRuleIdByteName(communityHandle, ruleName);

            // buildSlaveSnJson throws IllegalArgumentException when no master owns slaveSn. It is
            // caught inside buildRevertRuleJson, so jsonRule becomes null and the native add is
            // skipped.
            String jsonRule = helper.buildRevertRuleJson(ruleName, slaveSn, setValue);
            Log.d(TAG, "ruleid=" + ruleId +",json=" + jsonRule);

            if(jsonRule != null){
                retCode = CLib.ClLkCommunityRuleAdd(community.handle, community.id, ruleId, jsonRule, true);
            }
        }else{
            Log.e(TAG, "connot find community by id " + communityHandle);
        }
        if (retCode != CLib.RS_OK) ret = false;

        return ret;
    }


    /**
     * 添加一个还原设备状态的联动规则. 规则内容会动态查找
     * @param communityHandle
     * @return
     */
    public static boolean buildAndSetRevertRule(int communityHandle, String ruleDesp){
        boolean ret = true;
        LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(communityHandle);
        int retCode = -1;  // 添加规则的返回值
        if(community != null){
            LinkageDeviceStatusRevertHelper helper = new LinkageDeviceStatusRevertHelper(community);
            // Called before building, because buildRevertRuleJson reads defaultModuleName into
            // both the module name and the description keys.
            helper.setModuleName(ruleDesp);

            String jsonRule = helper.buildRevertRuleJson(); // 每次自动查找相关的设备动作
            Log.d(TAG, "json=" + jsonRule);

            if(jsonRule != null){
                // Passes rule id 0, the same value findRuleIdByteName returns when no rule
                // matches.
                retCode = CLib.ClLkCommunityRuleAdd(community.handle, community.id, 0, jsonRule, true);
            }
        }else{
            Log.e(TAG, "connot find community by id " + communityHandle);
        }
        if (retCode != CLib.RS_OK) ret = false;

        return ret;
    }


    /**
     * 构建还原设备状态的规则 json, 规则内容每次自动查找
     * @return 规则字符串; 没有可还原的设备时返回 null
     */
    private String buildRevertRuleJson() {
        // 1. 构建json对象
        String K_MODULE_ID = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID);
        String K_MODULE_NAME = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME);
        String K_RULE_DESP = LnkgRule.getKeyString(LnkgRule.JsonKey.DESC);
        String K_BACKGROUND = LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR);
        String K_DESP_DELIMITER = LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER);
        String K_THEN = LnkgRule.getKeyString(LnkgRule.JsonKey.THEN);

        JSONObject rule;
        String afterJson = null;
        try {
            rule = new JSONObject();
            // The module name and the description both take defaultModuleName, and "@" is stored
            // as the description delimiter.
            rule.put(K_MODULE_ID, SF_REVERT_RULE_MOD_ID);
            rule.put(K_MODULE_NAME, defaultModuleName);
            rule.put(K_BACKGROUND, RULE_BG_COLOR);
            rule.put(K_RULE_DESP, defaultModuleName);
            rule.put(K_DESP_DELIMITER, "@");

            // 2. 添加there token
            JSONArray jsThereToken = buildThenJson();
            // With no then entries the method returns null, so the caller skips the native add.
            // Any exception while building also leaves null.
            if (jsThereToken != null) {
                rule.put(K_THEN, jsThereToken);
                afterJson = rule.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return afterJson;
    }


    /**
     * 构建特定规则的 json
     * @param ruleName      该规则的名字
     * @param slaveSn       副设备SN
     * @param setValue      预期到达的设备状态值
     * @return
     */
    private String buildRevertRuleJson(String ruleName, long slaveSn, int setValue) {
        // 1. 构建json对象
        String K_MODULE_ID = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID);
        String K_MODULE_NAME = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME);
        String K_IF = LnkgRule.getKeyString(LnkgRule.JsonKey.IF);
        String K_THEN = LnkgRule.getKeyString(LnkgRule.JsonKey.THEN);

        JSONObject rule;
        String afterJson = null;
        try {
            rule = new JSONObject();
            // This form uses the generated rule name as module name and, unlike the then-only
            // form, writes no background or description keys.
            rule.put(K_MODULE_ID, SF_REVERT_RULE_MOD_ID);
            rule.put(K_MODULE_NAME, ruleName);

            // 2. 添加if token
            JSONArray jsIfToken = buildIfJson(slaveSn, setValue);
            // buildIfJson can throw when the slave has no master; the catch below turns that into
            // a null result.
            rule.put(K_IF, jsIfToken);

            // 3. 添加there token
            JSONArray jsThereToken = buildThenJson();
            if (jsThereToken != null) {
                rule.put(K_THEN, jsThereToken);
                afterJson = rule.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return afterJson;
    }

    /**
     *
     * @param slaveSn
     * @param setValue
     * @return
     */
    private JSONArray buildIfJson(long slaveSn, int setValue) {
        // Produces [{device: "body sensor", if_result: [{config_name: "body_detected", set_value:
        // 1}], if_sn: [{master_sn: M, slave_sn: [S]}]}]. The device type and detection value are
        // fixed here.
        JSONObject device = new JSONObject();
        device.put(KEY_DEVICE, "body sensor");  // 副设备类型固定为人体传感器
        JSONObject params = buildConfig("body_detected", 1); // 人体传感器检测到人体的状态配置名是: body_detected

        device.put(KEY_IF_RESULT, buildJsonArray(params));
        device.put(KEY_IF_SN, buildSlaveSnJson(slaveSn));

        return buildJsonArray(device);
    }

    /**
     * 还原联动内所有在线设备的状态
     * @return
     */
    private JSONArray buildThenJson(){
        // Collects one then object per convertible online device. An RF gateway is expanded into
        // its slave objects instead of being added itself.
        ArrayList<JSONObject> thens = new ArrayList<JSONObject>();
        for(DevInfo dev : mCommunity.dev) {
            if(dev.is_online == false) continue;    // 过滤离线设备
            if(dev.isRFGwDev()){
                // 特别处理 RF 网关下的副设备
                setAllSlaveJson(dev, dev.objs, thens);
            }else{
                // The per-type WuDev converter decides the device's then content. Devices with no
                // type class, or whose conversion returns null, are left out.
                WuDev wdev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if(wdev == null) continue;
                JSONObject jdev = wdev.toJsonObject(dev);
                if(jdev == null) continue;
                thens.add(jdev);
            }
        }
        // Returns null rather than an empty array, so the caller treats "nothing to restore" as a
        // failed build.
        return  thens.size() > 0? this.buildJsonArray(toArrJsonObject(thens)) : null;
    }

    /**
     *
     * @param devInfo
     * @param objs
     * @param jsonObjects
     */
    private void setAllSlaveJson(DevInfo devInfo, Obj[] objs, ArrayList<JSONObject> jsonObjects){
        int numOfSlave = 1;

        if(objs != null && objs.length > 0) {
            for(Obj obj : objs) {
                // Each object is linked back to its gateway DevInfo before conversion, whether or
                // not it is converted.
                obj.dev_info = devInfo;
                // Only Slave objects whose status equals 2 are converted, and each is looked up by
                // its own dev_type and ext_type.
                if(obj instanceof Slave && obj.status == 2) {
                    Slave slave = (Slave)obj;
                    WuDev wdev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
                    JSONObject jdev;
                    if(wdev != null) {
                        jdev = wdev.toJsonObject(slave);
                        if(jdev != null) {
                            jsonObjects.add(jdev);
                            numOfSlave += 2;  // 成功的添加一个设备
                        }
                    }
                }
            }
        }
    }

    /**
     * 从规则列表中按照名字查找编号
     * @param comm_handle
     * @param rule_name
     * @return 如果找不到则返回 0
     */
    @Deprecated
    private int findRuleIdByteName(int comm_handle, @NonNull String rule_name){
        // Reduces the lookup to an id; 0 means no rule with that module name.
        LnkgRuleExport rule = findRuleByModuleName(comm_handle, rule_name);
        return rule == null ? 0 : rule.ruleId;
    }

    /**
     * 从规则列表中按照名字查找规则
     * @param comm_handle
     * @param rule_name
     * @return 如果找不到则返回 null
     *
     */
    @Deprecated
    private LnkgRuleExport findRuleByModuleName(int comm_handle, @NonNull String rule_name){
        // Linear scan that returns the first rule whose config module_name matches. Rules with a
        // null config are skipped.
        ArrayList<LnkgRuleExport> rules = mCommunity.rules;
        if(rules != null){
            for(LnkgRuleExport rule : mCommunity.rules){
                if(rule.config != null && rule_name.equals(rule.config.module_name)){
                    return rule;
                }
            }
        }

        return null;
    }

    /**
     * 生成统一格式的规则名字
     * @param communityHandle
     * @param slaveSn
     * @param setValue
     * @return
     */
    @Deprecated
    private String buildRevertRuleName(int communityHandle, long slaveSn, int setValue) {
        // The community handle, slave SN and value are joined with dots after the fixed prefix, so
        // the triple identifies the rule.
        return SF_MOD_NAME_STUFF + communityHandle +"." + slaveSn +"." + setValue;
    }

    /**
     * 根据副设备 SN 查找主设备, 构建 SN 数组
     * @param slaveSn 副设备SN
     * @return
     */
    private JSONArray buildSlaveSnJson(long slaveSn) throws IllegalArgumentException {
        // Throws IllegalArgumentException when no community device owns this slave SN.
        DevInfo master = mCommunity.findMasterDev(slaveSn);
        if (master == null) {
            throw new IllegalArgumentException("can not find master by slave sn " + slaveSn);
        }
        return buildSlaveSnJson(master.sn, slaveSn);
    }

    /**
     * Wraps one master/slaves object in a one-element array, for example [{master_sn: 10,
     * slave_sn: [21, 22]}].
     */
    public static JSONArray buildSlaveSnJson(long master, long... slaves){
        return buildJsonArray(buildSlaveSnObject(master, slaves));
    }

    /**
     * Copies the longs in order. No arguments gives [].
     */
    public static JSONArray buildJsonArray(long... args){
        JSONArray ja = new JSONArray();
        for(int i = 0; i < args.length; ++i) {
            ja.add(args[i]);
        }
        return ja;
    }

    /**
     * 将列表转化为 JSON 数组
     * @param args  传入的多个 json 对象
     * @return 包含所有 json 的 JSON 数组
     */
    public static JSONArray buildJsonArray(JSONObject... args){
        // Keeps argument order, so then entries appear in the order they were collected.
        JSONArray ja = new JSONArray();
        for(int i = 0; i < args.length; ++i) {
            ja.add(args[i]);
        }
        return ja;
    }

    /**
     * buildSlaveSnObject(10, 21, 22) gives {master_sn: 10, slave_sn: [21, 22]}; with no slaves,
     * slave_sn is [].
     */
    public static JSONObject buildSlaveSnObject(long master, long... slaves){
        JSONObject obj = new JSONObject();

        obj.put(KEY_MASTER_SN, master);
        obj.put(KEY_SLAVE_SN, buildJsonArray(slaves));

        return obj;
    }

    /**
     * Only the exact name "temp" takes the array form. Any other name becomes {config_name,
     * set_value: nextValue}.
     */
    public static JSONObject buildConfig(String config_name, int nextValue){
        JSONObject config;
        if (CONFIG_NAME_TEMP.equals(config_name)){
            config = buildTempConfig(config_name, nextValue);
        } else {
            config = new JSONObject();
            config.put(KEY_CONFIG_NAME, config_name);
            config.put(KEY_SET_VALUE, nextValue);
        }

        return config;
    }

    /**
     * set_value becomes a two-element array: the value from MyUtils.getSnapshotFahTemp(nextValue),
     * then TEMP_UNIT_FAH.
     */
    public static JSONObject buildTempConfig(String config_name, int nextValue){
        JSONObject config = new JSONObject();
        config.put(KEY_CONFIG_NAME, config_name);
        JSONArray setValue = new JSONArray();
        setValue.add(MyUtils.getSnapshotFahTemp(nextValue));
        setValue.add(TEMP_UNIT_FAH);
        config.put(KEY_SET_VALUE, setValue);

        return config;
    }

    /**
     * 展示添加一个规则的界面
     * @param activity
     */
    public static void showBuildRevertRuleDialog(Activity activity, int communityId)
    {
        Resources res = activity.getResources();
        // One gray color is shared by the title, buttons, edit text and divider line.
        int tc = res.getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(activity);
        dialog.setEditHintText(activity.getString(R.string.sys_settings_nickname_desp));
        // The length limit is applied only when the CLib info and its limit are both present.
        if (Config.getInstance().getCLibInfo() != null && Config.getInstance().getCLibInfo().limit != null) {
            dialog.addEditTextWatcher(new EditTextWatcher(Config.getInstance().getCLibInfo().limit.max_user_name_len));
        }
        dialog.setTitleTextColor(tc);
        dialog.setButtonTextColor(tc);
        dialog.setEditInputType(1);
        dialog.setEditTextColor(tc);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(activity.getString(R.string.sys_settings_nickname_desp));
        dialog.setLineColor(tc);
        dialog.setTitleSize(
                ScreenUtil.px2sp(activity, res.getDimensionPixelSize(R.dimen.text_size_big)),
                2);
        dialog.setDialogBackgound(res.getDrawable(R.color.white));

        dialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text becomes the rule description. An empty entry falls back to the
                // default name inside buildAndSetRevertRule.
                String name = dialog.getTypeString();
                boolean ret = buildAndSetRevertRule(communityId, name);
                if(ret == true) {
                    AlertToast.showAlert(activity, "操作成功！");
                }else{
                    AlertToast.showAlert(activity, "操作失败!");
                }
                // The dialog closes after either toast, so a failed add is not retried from the
                // same dialog.
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 系统支持的系统快捷规则 json 构造
     * @param desp
     * @param deviceCollection
     * @return ret 构造成功，返回json 文本；否则返回null
     */
    public static String buildShortcutRule(String desp, List<List<DevLabelItem>> deviceCollection){
        String ret = null;
        // Always works on the current community, not on an id passed in by the caller.
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(communityId);
        if(community != null && deviceCollection != null){
            LinkageDeviceStatusRevertHelper helper = new LinkageDeviceStatusRevertHelper(community);
            helper.setModuleName(desp);

            // The item lists in deviceCollection are emptied while they are merged, so the caller
            // cannot reuse them afterwards.
            ret = helper.buildShortcutRevertRuleJson(deviceCollection); // 每次自动查找相关的设备动作
        }else{
            Log.e(TAG, "connot find community by id " + communityId);
        }

        return ret;
    }


   /**
     * 返回最终的json规则
     *
     * @param deviceCollection  设备动作集合
     * @return  规则字符串
     */
    private String buildShortcutRevertRuleJson(List<List<DevLabelItem>> deviceCollection) {
        // 1. 构建json对象
        String K_MODULE_ID = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID);
        String K_MODULE_NAME = LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME);
        String K_RULE_DESP = LnkgRule.getKeyString(LnkgRule.JsonKey.DESC);
        String K_BACKGROUND = LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR);
        String K_DESP_DELIMITER = LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER);
        String K_THEN = LnkgRule.getKeyString(LnkgRule.JsonKey.THEN);

        JSONObject rule;
        String afterJson = null;
        try {
            rule = new JSONObject();
            // Same header layout as the then-only revert rule: fixed module id, module name and
            // description from defaultModuleName, background color and "@" delimiter.
            rule.put(K_MODULE_ID, SF_REVERT_RULE_MOD_ID);
            rule.put(K_MODULE_NAME, defaultModuleName);
            rule.put(K_BACKGROUND, RULE_BG_COLOR);
            rule.put(K_RULE_DESP, defaultModuleName);
            rule.put(K_DESP_DELIMITER, "@");

            // 2. 添加there token
            JSONArray jsThereToken = buildShortcutThenJson(deviceCollection);
            if (jsThereToken != null) {
                rule.put(K_THEN, jsThereToken);
                afterJson = rule.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return afterJson;
    }


    /**
     *
     * @param deviceCollection DevLabelItem 设备动作集合
     * @return DevLabelItem 已经相同的设备以及其动作的then的 JsonArray对象
     */
    private JSONArray buildShortcutThenJson(List<List<DevLabelItem>> deviceCollection){
        // Inside each group the head item is taken, and every later item that compareTo reports
        // equal is merged into it. Merging never crosses groups. For a group [A(sn1), B(sn2),
        // A'(sn3)] where A matches A', this gives one entry for sn1 and sn3, then one for sn2.
        ArrayList<JSONObject> thens = new ArrayList<JSONObject>();
        if(deviceCollection == null) return null;

        List<Long> slaves = new ArrayList<Long>();
        for(List<DevLabelItem> labelItemList : deviceCollection) {
            while (labelItemList.size() > 0)
            {
                // The SN list is reused for each head. buildCollectionThenJson copies what it
                // needs into the JSON before the next clear.
                slaves.clear();
                DevLabelItem firstLabel =labelItemList.remove(0);
                slaves.add(firstLabel.sn);

                //同组中设备&动作相同的进行合并
                for(int i = 0; i < labelItemList.size(); ++i){
                    DevLabelItem label = labelItemList.get(i);
                    if(firstLabel.compareTo(label)) {
                        slaves.add(label.sn);
                        labelItemList.remove(i);
                        // Steps back after removal so the item that moved into slot i is still
                        // compared.
                        --i;
                    }
                }
                JSONObject thenJsonObj = buildCollectionThenJson(firstLabel, slaves);
                if(thenJsonObj != null) {
                    thens.add(thenJsonObj);
                }
            }
        }
        return  thens.size() > 0? this.buildJsonArray(toArrJsonObject(thens)) : null;
    }

    /**
     *
     * @param one 集合中的一个元素,设备项
     * @param slaveList 与该项子设备（动作）相同设备（动作）的子设备SN的集合
     * @return 该设备的json 数据项
     */
    private JSONObject buildCollectionThenJson(@NonNull DevLabelItem one, @NonNull List<Long> slaveList){
        // Returns null when there are no SNs or the label has no devInfo or converter. Such
        // entries are dropped by the caller.
        if(slaveList.size() == 0 || one.devInfo == null || one.wuDev == null) return null;
        JSONObject jsonObject = null;
        if(one.devInfo.is_slave) {
            // Slave labels are converted from the live Slave object found by SN. A missing object
            // drops the entry.
            Slave slave = (Slave)UserManager.sharedUserManager().findObjBySn(one.sn);
            if(slave == null) return null;
            jsonObject = one.wuDev.toJsonObject(slave);
            // With a single SN the converter's own then_sn is kept. With more SNs, then_sn is
            // rebuilt for all merged devices.
            if(slaveList.size() != 1 && jsonObject != null) {
                packageSlaveObject(jsonObject, slaveList);
            }
        }
        else {
            jsonObject = one.wuDev.toJsonObject(one.devInfo);
            if(slaveList.size() != 1 && jsonObject != null) {
                packageDevInfoObject(jsonObject, slaveList);
            }
        }

        return jsonObject;
    }

    private void packageDevInfoObject(JSONObject jsonObject, @NonNull List<Long> slaveList){
        // Requires the converter to have put a then_sn array. Its contents are replaced with the
        // plain SNs in merge order.
        JSONArray then_sn = jsonObject.getJSONArray(KEY_THEN_SN);
        then_sn.clear();
        for(Long sn : slaveList) {
            then_sn.add(sn);
        }
        jsonObject.put(KEY_THEN_SN, then_sn);
    }
    

    private void packageSlaveObject(JSONObject jsonObject, @NonNull List<Long> slaveList) {
        // Groups the merged slaves by their master, keeping the order in which masters are first
        // seen. SNs with no Slave object or no dev_info are left out.
        List<DevInfo> masterList = new ArrayList<>();
        LongSparseArray<List<Slave>> allSlave = new LongSparseArray<List<Slave>>();
        for(Long sn : slaveList) {
            Slave s = (Slave)UserManager.sharedUserManager().findObjBySn(sn);
            if(s != null && s.dev_info != null) {
                // contains relies on DevInfo.equals to detect a master that was already added.
                if(!masterList.contains(s.dev_info)) {
                    masterList.add(s.dev_info);
                    allSlave.put(s.dev_info.sn, new LinkedList<Slave>());
                }
                List<Slave> list = allSlave.get(s.dev_info.sn);
                list.add(s);
            }
        }

        // For s1 and s2 under M1 and s3 under M2, then_sn becomes [{master_sn: M1, slave_sn: [s1,
        // s2]}, {master_sn: M2, slave_sn: [s3]}].
        JSONArray then_sn = jsonObject.getJSONArray(KEY_THEN_SN);
        then_sn.clear();
        for(DevInfo dev : masterList) {
            List<Slave> slaves = allSlave.get(dev.sn);
            long[] slaveSns = new long[slaves.size()];
            for(int i = 0; i < slaves.size(); ++i) {
                slaveSns[i] = slaves.get(i).sn;
            }
            JSONObject slaveSn = buildSlaveSnObject(dev.sn, slaveSns);
            then_sn.add(slaveSn);
        }
        jsonObject.put(KEY_THEN_SN, then_sn);
        System.out.println("json:"+jsonObject.toString());
    }

    /**
     * Turns the list into an array so it can be passed to the JSONObject varargs buildJsonArray.
     */
    private JSONObject[] toArrJsonObject(List<JSONObject> list){
        JSONObject[] arr = new JSONObject[list.size()];
        for(int i = 0; i < list.size(); ++i) {
            arr[i] = list.get(i);
        }
        return arr;
    };

    public void setModuleName(String moduleName)
    {
        // Null or empty names are ignored, so the default or an earlier name stays.
        if(!TextUtils.isEmpty(moduleName)){
            defaultModuleName = moduleName;
        }
    }
}
