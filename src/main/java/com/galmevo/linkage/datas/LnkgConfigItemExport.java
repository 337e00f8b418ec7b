/*
 * Holds the form of one settings item handed to the UI: control type, title, unit, range, checkbox
 * mapping, icon paths and the current values as a list. Values enter through
 * LnkgConfigItem.generateExport, which calls setRange and convertUtcToLocalTime, and leave through
 * getConfigValue, which returns either the valueMap entry for the chosen index or the values with
 * times converted back to UTC. timeValueIndex, indexed by UI_TYPE ordinal, marks which positions
 * of setValue are times of day.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.utils.TimeUtils;

import java.util.ArrayList;

public class LnkgConfigItemExport {
    /**
     * Ordinals match LnkgConfigItem.ui_type; only values strictly between TYPE_NONE and TYPE_MAX
     * are supported.
     */
    enum UI_TYPE {
        TYPE_NONE,
        TYPE_ROLLER,
        TYPE_SLIDER,
        TYPE_CHECKBOX,
        TYPE_PULL_DOWN,
        TYPE_SIMPLE_TIMER,
        TYPE_PERIOD_TIMER,
        TYPE_DURATION,
        TYPE_TEMP_CURVE,
        TYPE_IMAGE_CHOOSE,
        TYPE_BRIGHT_RGB,
        TYPE_PERIOD_TIMER_NO_WEEK,
        TYPE_LIGHT_GROUP, // 灯组
        TYPE_SLF_PANEL,
        TYPE_MAX,
    };

    /**
     * One entry per UI_TYPE ordinal below TYPE_MAX, null for types without time fields.
     */
    public static ArrayList<ArrayList<Integer>> timeValueIndex = initTimeValueIndex();

    // 每种控件类型中需要做时区转换的设定值下标，不含时间的类型为null
    private static ArrayList<ArrayList<Integer>> initTimeValueIndex() {
        timeValueIndex = new ArrayList<ArrayList<Integer>>();
        for (int i = UI_TYPE.TYPE_NONE.ordinal(); i < UI_TYPE.TYPE_MAX
                .ordinal(); ++i) {
            ArrayList<Integer> index = null;
            switch (UI_TYPE.values()[i]) {
                // A simple timer's time sits at position 0, a period timer's two times at 0 and 1,
                // a temperature curve's at 1 and 2.
                case TYPE_SIMPLE_TIMER:
                    index = new ArrayList<Integer>();
                    index.add(0);
                    break;
                case TYPE_PERIOD_TIMER:
                case TYPE_PERIOD_TIMER_NO_WEEK:
                    index = new ArrayList<Integer>();
                    index.add(0);
                    index.add(1);
                    break;
                case TYPE_TEMP_CURVE:
                    index = new ArrayList<Integer>();
                    index.add(1);
                    index.add(2);
                    break;
                default:
                    break;
            };

            timeValueIndex.add(index);
        }
        return timeValueIndex;
    }

    public static boolean isUiTypeSupport(int uiType) {
        return uiType > UI_TYPE.TYPE_NONE.ordinal()
                && uiType < UI_TYPE.TYPE_MAX.ordinal();
    }
    /** 设定项名称 */
    public String config_name;

    /** 设定项显示名称 */
    public String title;
    /** 控件类型 */
    public UI_TYPE uiType;
    /** 设定值列表 */
    public ArrayList<Integer> setValue;
    /** 值映射表 */
    ArrayList<Integer> valueMap;
    /** 控件的单位 */
    public String unit;
    /** 设定项可以使用的区间范围，或者枚举值 */
    public LnkgRangeExport range;
    /** checkbox配置真值映射值 */
    public int cbTrueMap;
    /** checkbox配置假值映射值 */
    public int cbFalseMap;
    /** 图标路径信息 */
    public ArrayList<String> image_paths;

    /** 获取配置值
     * 如果没有设定映射，就返回当前配置值,
     * 对于有映射的配置项，返回的值是用于设备交互的值,
     * 返回类型为Integer或ArrayList<Integer>*/
    Object getConfigValue() {
        // With a map, setValue[0] is an index into valueMap: valueMap [0, 255] and setValue [1]
        // return 255. An index outside the map falls through to the unmapped path.
        if (valueMap != null && setValue.size() > 0) {
            int rangIndex = setValue.get(0);
            if (rangIndex < valueMap.size() && rangIndex >= 0) {
                return valueMap.get(rangIndex);
            }
        }
        // Converts setValue in place, then returns one Integer for a single value and the list
        // otherwise.
        convertLocalToUtcTime();
        return setValue != null && setValue.size() == 1 ? setValue.get(0)
                : setValue;
    }

    boolean isCorrepondItem(String key) {
        return primeKey().equals(key);
    }

    String primeKey() {
        return config_name;
    }

    public int getUiType() {
        return uiType.ordinal();
    }

    public boolean isTemp() {
        return config_name != null && config_name.contains("temp");
    }

    public String getConfigUnit() {
        return unit == null ? "" : unit;
    }

    /**
     * Position of the first enum entry whose value compares == with setValue[0]; 0 when nothing
     * matches or there is no enum range, so 0 also stands for the first entry.
     */
    public int getRangIndex() {
        int setIndex = 0;
        if (range != null && range.desc != null && range.desc.size() > 0
                && setValue != null && setValue.size() > 0) {
            // 查找当前值对应的枚举索引
            for (int i = 0; i < range.desc.size(); ++i) {
                if (range.desc.get(i).value == setValue.get(0)) {
                    setIndex = i;
                    break;
                }
            }
        }

        return setIndex;
    }

    /**
     * Shifts only the positions listed for this uiType that exist in setValue: for
     * TYPE_PERIOD_TIMER with three values, positions 0 and 1 change and 2 is kept.
     */
    void convertUtcToLocalTime() {
        if (timeValueIndex.get(uiType.ordinal()) != null
                && setValue != null) {
            for (Integer index : timeValueIndex.get(uiType.ordinal())) {
                if (index < setValue.size()) {
                    setValue.set(index,
                            TimeUtils.daytimeUtc2Local(setValue.get(index)));
                }
            }
        };
    }

    void convertLocalToUtcTime() {
        if (timeValueIndex.get(uiType.ordinal()) != null
                && setValue != null) {
            for (Integer index : timeValueIndex.get(uiType.ordinal())) {
                if (index < setValue.size()) {
                    setValue.set(index,
                            TimeUtils.daytimeLocal2Utc(setValue.get(index)));
                }
            }
        };
    }

    /**
     * A two-value range gives TYPE_ENDS with start, end and optional step; otherwise equal-sized
     * non-empty range_desc and range_value give TYPE_ENUM, so [low, high] with [0, 1] become (low,
     * 0) and (high, 1). With neither, the new range keeps its defaults.
     */
    void setRange(LnkgConfigItem configItem) {
        range = new LnkgRangeExport();
        if (configItem.range != null && configItem.range.size() == 2) {
            range.rangeType = LnkgRangeExport.RANGE_TYPE.TYPE_ENDS;
            range.start = configItem.range.get(0);
            range.end = configItem.range.get(1);
            if (configItem.step != null) {
                range.step = configItem.step;
            }
        } else if (configItem.range_desc != null
                && configItem.range_value != null
                && configItem.range_desc.size() > 0
                && configItem.range_desc.size() == configItem.range_value
                .size()) {
            range.rangeType = LnkgRangeExport.RANGE_TYPE.TYPE_ENUM;
            range.desc = new ArrayList<LnkgRangeExport.DescItem>();
            for (int i = 0; i < configItem.range_desc.size(); ++i) {
                // DescItem is an inner class, so it is created through the enclosing range
                // instance.
                LnkgRangeExport.DescItem item = range.new DescItem();
                item.label = configItem.range_desc.get(i);
                item.value = configItem.range_value.get(i);
                range.desc.add(item);
            }
        }
    }
}
