package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * Range of a config item: two ends with a step, or an enumeration of labelled values.
 */
public class LnkgRangeExport {
    public enum RANGE_TYPE {
        TYPE_NONE,
        TYPE_ENDS,
        TYPE_ENUM,
    }

    public class DescItem {
        public String label;
        public int value;
    }

    public RANGE_TYPE rangeType = RANGE_TYPE.TYPE_NONE;
    public int start;
    public int end;
    public int step = 1;
    public ArrayList<DescItem> desc;
}
