/*
 * Holds a settings value with its position and type ordinals, the small form into which
 * extractConfigs copies each device digest when it groups values by config name.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

/** 设置项值的简单实现 */
public class LnkgGlobalConfigItemDigest {

    /**
     * An Integer or an ArrayList<Integer>, as setSet_value and copySetValue produce.
     */
    Object set_value;
    public Integer config_pos;
    public Integer config_type;

    public LnkgGlobalConfigItemDigest() {
    }

    public LnkgGlobalConfigItemDigest(LnkgConfigItemDigest itemDig) {
        set_value = itemDig.set_value;
        config_pos = itemDig.config_pos;
        config_type = itemDig.config_type;
    }

    public Object getSet_value() {
        return set_value;
    }

    /**
     * A JSONArray is converted entry by entry with getInteger; null and any other type are ignored
     * and the old value stays.
     */
    public void setSet_value(Object setValue) {
        if (setValue != null) {
            if (setValue instanceof Integer) {
                set_value = (Integer) setValue;
            } else if (setValue instanceof JSONArray) {
                JSONArray array = (JSONArray) setValue;
                ArrayList<Integer> values = new ArrayList<Integer>(array.size());
                for (int i = 0; i < array.size(); ++i) {
                    values.add(array.getInteger(i));
                }
                set_value = values;
            }
        }
    }

    /**
     * Takes the device-facing value: the mapped value, or the values with times converted back to
     * UTC.
     */
    void setConfigValues(LnkgConfigItemExport configItemExport) {
        if (configItemExport != null) {
            this.set_value = configItemExport.getConfigValue();
        }
    }

    void setGlobalPos(LnkgConfigItemDigest.POS pos) {
        config_pos = pos.ordinal();
    }

    void setGlobalType(LnkgConfigItemDigest.TYPE type) {
        config_type = type.ordinal();
    }
}
