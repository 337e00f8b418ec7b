package com.galmevo.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 一个设备的本地历史记录 (CommLocHisHelper 以 JSON 存取)
 *
 * @param <T> 历史记录类型
 */
public class HistoryItem<T> {
    /** 设备SN */
    public long sn;
    /** 已保存的最新记录索引 */
    public int lastIndex;
    /** 用户已读到的记录索引 */
    public int lastReadIndex;
    /** 本地记录格式的版本 */
    public int version;
    /** 历史记录, JSON 中的键为 "historys" */
    @JSONField(name = "historys")
    public List<T> histories;
}
