package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * A snapshot rule (module id {@link LnkgRuleBase#SPEC_MODULE_ID_BEGIN}) that a shortcut key runs;
 * it records the sns of the devices named in its "then" entries.
 */
public class LnkgShortcutRuleExport extends LnkgRuleBase {
    public ArrayList<Long> includeDevSns = new ArrayList<Long>();

    public LnkgShortcutRuleExport(JSONObject jsonObject) {
        JSONArray thenArray = jsonObject.getJSONArray(getKeyString(JsonKey.THEN));
        if (thenArray == null)
            return;
        String snKey = LnkgRuleExecutiveDeviceConfig.getKeyString(
                LnkgRuleExecutiveDeviceConfig.JsonKey.THEN_SN);
        for (int i = 0; i < thenArray.size(); i++) {
            JSONObject then = thenArray.getJSONObject(i);
            if (then == null)
                continue;
            JSONArray sns = then.getJSONArray(snKey);
            if (sns == null)
                continue;
            for (int j = 0; j < sns.size(); j++) {
                Long sn = sns.getLong(j);
                if (sn != null && !includeDevSns.contains(sn))
                    includeDevSns.add(sn);
            }
        }
    }
}
