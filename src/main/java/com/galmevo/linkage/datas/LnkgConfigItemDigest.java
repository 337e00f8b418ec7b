/*
 * Carries the stored form of one settings item: its name and set value, plus position and type
 * ordinals inherited from the base class. A digest is built from a manifest item, copied from
 * another digest, or rebuilt from an edited export, and the key helpers check incoming JSON
 * objects against the four accepted field names.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/** 设置项实现摘要 */
public class LnkgConfigItemDigest
extends LnkgGlobalConfigItemDigest {
    enum JsonKey {
        CONFIG_NAME,
        SET_VALUE,
        CONFIG_POS,
        CONFIG_TYPE,
    }

    enum TYPE {
        TYPE_NONE,
        TYPE_FIXED,
        TYPE_USER,
        TYPEa_MAX,
    };

    enum POS {
        POS_NONE,
        POS_IF,
        POS_THEN,
        POX_MAX,
    };

    /**
     * Lower-cased names by ordinal, e.g. config_pos at index 2.
     */
    private static ArrayList<String> jsonkeys = initKeys();

    private static ArrayList<String> initKeys() {
        ArrayList<String> list = new ArrayList<String>();
        for (JsonKey key : JsonKey.values())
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

    public static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    /**
     * Only POS_IF (1) and POS_THEN (2) pass; 0 and POX_MAX (3) fail.
     */
    public static boolean isPosValid(int pos) {
        return pos > POS.POS_NONE.ordinal() && pos < POS.POX_MAX.ordinal();
    }

    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }
    String primeKey() {
        return config_name;
    }

    /** 模块定义的设定项名称 */
    public String config_name;
    public LnkgConfigItemDigest() {
    }

    /**
     * Shares the item's set_value object rather than copying it, and stores pos and type as
     * ordinals.
     */
    public LnkgConfigItemDigest(LnkgConfigItem item, POS pos, TYPE type) {
        config_name = item.config_name;
        set_value = item.set_value;
        config_pos = pos.ordinal();
        config_type = type.ordinal();
    }

    /**
     * Position and type stay null when the source's are null; a list value gets a new list through
     * copySetValue.
     */
    public LnkgConfigItemDigest(LnkgConfigItemDigest src) {
        config_name = src.config_name;
        if (src.config_pos != null) {
            config_pos = src.config_pos;
        }
        if (src.config_type != null) {
            config_type = src.config_type;
        }
        copySetValue(src);
    }

    public LnkgConfigItemDigest(LnkgConfigItemExport export) {
        this.config_name = export.config_name;
        // One value is unwrapped to an Integer and several keep the export's list; no mapping or
        // time conversion happens here, unlike getConfigValue.
        if (export.setValue.size() == 1) {
            set_value = export.setValue.get(0);
        } else {
            set_value = export.setValue;
        }
    }

    /**
     * Integers are shared and lists are copied entry by entry into a new ArrayList; any other type
     * leaves set_value unchanged.
     */
    void copySetValue(LnkgConfigItemDigest dig) {
        if (dig.set_value == null) {
            set_value = null;
        } else if (dig.set_value instanceof Integer) {
            set_value = (Integer) dig.set_value;
        } else if (dig.set_value instanceof ArrayList<?>) {
            ArrayList<Integer> src = (ArrayList<Integer>) dig.set_value;
            ArrayList<Integer> newInts = new ArrayList<Integer>(src.size());
            for (Integer val : src) {
                newInts.add((int) val);
            }
            set_value = newInts;
        }
    }

    /**
     * Only a config named key_pad with an Integer value yields that value; every other case
     * returns key id 0.
     */
    int hmPanelKeyId() {
        if (primeKey().equals("key_pad")) {
            if (set_value != null && set_value instanceof Integer) {
                return (Integer) set_value;
            }
        }

        // default key id
        return 0;
    }
}
