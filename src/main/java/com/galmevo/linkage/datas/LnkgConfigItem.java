/*
 * Holds one settings item as a module manifest defines it: title, control type, value range or
 * enumeration, value map and icon list, on top of the name and value inherited from the digest
 * classes. generateExport checks the control type and the range, then builds an
 * LnkgConfigItemExport whose value is turned into a value_map index and converted from UTC to
 * local time. downloadImage swaps icon URLs for cached file paths, and updateImage does the same
 * for a single URL on this registered item.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

// 数据模块的设定项
public class LnkgConfigItem
extends LnkgConfigItemDigest
implements LinkageCache.CacheRegister {

    /**
     * JSON field names of a manifest item; the order of the constants fixes each name's index in
     * jsonkeys.
     */
    enum JsonKey {
        CONFIG_NAME,
        SET_VALUE,
        UI_TYPE,
        TITLE,
        SET_PARAMS,
        UNIT,
        RANGE_DESC,
        RANGE_VALUE,
        VALUE_MAP,
        RANGE,
        STEP,
        IMAGE_ARRAY,
    };

    /**
     * Lower-cased constant names in ordinal order, e.g. SET_PARAMS becomes set_params at index 4.
     */
    private static ArrayList<String> jsonkeys = initKeys();

    private static ArrayList<String> initKeys() {
        ArrayList<String> list = new ArrayList<String>();
        for (JsonKey key : JsonKey.values())
            list.add(key.toString().toLowerCase(Locale.ENGLISH));

        return list;
    }

    /**
     * True if any key of the object is outside jsonkeys; a null object or a null key set counts as
     * having no unknown key.
     */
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
     * Indexes by ordinal, which works because initKeys adds the names in the enum's own order.
     */
    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    @Override
    String primeKey() {
        return config_name;
    }

    /** 是否为同一配置项 */
    boolean sameConfig(String name) {
        return primeKey().equals(name);
    }

    /** 设定项显示名称 */
    public String title;
    /** 控件类型，对应LnkgConfigItemExport.UI_TYPE的序号 */
    public int ui_type;
    /** 模块定义的设定项控件类型相关的选项参数 */
    public ArrayList<String> set_params;
    /** 控件的单位 */
    public String unit;
    /** 值的显示描述，与range_value一一对应 */
    public ArrayList<String> range_desc;
    /** 值内部描述。数组值与range_desc同时使用，描述range_desc相应索引位置对应的值 */
    public ArrayList<Integer> range_value;
    /** 设定项描述与实际含义的映射表 */
    public ArrayList<Integer> value_map;
    /** 取值范围，起止两个值 */
    public ArrayList<Integer> range;
    /** 固定步长 */
    public Integer step;
    public ArrayList<String> image_array;

    /** 生成导出数据 */
    LnkgConfigItemExport generateExport(Object configSet)
            throws LnkgUpdateExcption {
        // Rejects 0 (TYPE_NONE), 14 (TYPE_MAX) and anything outside them before UI_TYPE.values()
        // is indexed below; the message lists set_params for tracing.
        if (!LnkgConfigItemExport.isUiTypeSupport(ui_type)) {
            StringBuilder builder = new StringBuilder();
            builder.append("not support uitype ").append(ui_type)
                    .append(" set params is :\n");
            if (set_params != null) {
                for (String param : set_params) {
                    builder.append(param).append(" ");
                }
            }
            throw new LnkgUpdateExcption(builder.toString());
        }
        if (!rangeValid()) {
            throw new LnkgUpdateExcption("range invalid, ui_type = " + ui_type);
        }

        LnkgConfigItemExport export = new LnkgConfigItemExport();
        export.uiType = LnkgConfigItemExport.UI_TYPE.values()[ui_type];
        export.title = title;
        export.unit = unit;
        export.valueMap = value_map;
        // Only a two-entry map sets the checkbox values: entry 0 is the false value and entry 1
        // the true value.
        if (value_map != null && value_map.size() == 2) {
            export.cbFalseMap = value_map.get(0);
            export.cbTrueMap = value_map.get(1);
        }
        export.image_paths = image_array;
        export.setRange(this);
        export.setValue = new ArrayList<Integer>();
        // A null argument falls back to this item's own set_value.
        if (configSet == null) {
            configSet = set_value;
        }
        // A single value becomes its index in value_map when found: with value_map [0, 255] and
        // value 255 the export holds 1; an unmatched value is stored as is. Lists are copied
        // without mapping.
        if (configSet instanceof Integer) {
            Integer mapStatus = mappedValue((Integer) configSet);
            if (mapStatus != null) {
                export.setValue.add(mapStatus);
            } else {
                export.setValue.add((Integer) configSet);
            }

        } else {
            export.setValue.addAll((ArrayList<Integer>) configSet);
        }
        // Time fields come in as UTC and are shown as local time; getConfigValue converts them
        // back.
        export.convertUtcToLocalTime();
        export.config_name = config_name;

        return export;
    }

    void setValues(LnkgConfigItemDigest configDig) {
        this.set_value = configDig.set_value;
    }

    /** 下载图标文件 */
    void downloadImage() {
        // Each icon URL is looked up in the cache with this item as register; an entry is replaced
        // only when a non-empty path comes back, so a miss keeps the URL for updateImage to match.
        if (image_array != null) {
            String file = "";
            for (int i = 0; i < image_array.size(); i++) {
                file = LinkageCache.getInstance(CLibApplication.getAppContext())
                        .getCache(image_array.get(i), LinkageCache.TYPE.TYPE_IMG, this, 0);
                if (!TextUtils.isEmpty(file)) {
                    image_array.set(i, file);
                }
            }
        }
    }

    /**
     * Reverse lookup: the position of the first value_map entry equal to rangIndex, or null when
     * there is no map or no match.
     */
    private Integer mappedValue(Integer rangIndex) {
        Integer index = null;
        if (value_map != null) {
            for (int i = 0; i < value_map.size(); ++i) {
                if (rangIndex.equals(value_map.get(i))) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    // 数据合法性校验
    boolean rangeValid() {
        // Valid with a two-value range (the enum lists are then ignored), with range_desc and
        // range_value of equal non-zero size, or with none of the three. Example: range null,
        // three descriptions and two values fails.
        boolean valid = true;
        if (range != null && range.size() == 2) {
            // 区间范围合法
        } else {
            if (range_desc != null && range_value != null) {
                if (range_desc.size() == range_value.size() &&
                        range_desc.size() > 0) {
                    // 枚举描述合法
                } else {
                    valid = false;
                }
            } else if (range != null || range_desc != null || range_value != null) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Ignores the update and reports false.
     */
    @Override
    public boolean update(String url, String file, int type) {
        return false;
    }

    /**
     * Replaces the first icon entry equal to url with the file path; URLs not in the list are
     * ignored.
     */
    @Override
    public void updateImage(String url, String file) {
        if (image_array != null) {
            int index = image_array.indexOf(url);
            if (index >= 0) {
                image_array.set(index, file);
            }
        }
    }
}
