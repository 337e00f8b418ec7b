package com.galmevo.common;

import java.util.List;

/**
 * 一个设备的历史记录及其最后保存时间 (BaseLocalHisHelper 的 HistoryModel 中的一项)
 *
 * @param <T> 历史记录类型
 */
public class ItemHistory<T> {
    /** 设备SN */
    public long sn;
    /** 上次保存历史的时间 */
    public int lastTime;
    /** 历史记录 */
    public List<T> historys;
}
