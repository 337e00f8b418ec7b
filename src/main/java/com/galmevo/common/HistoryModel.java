package com.galmevo.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地历史文件的内容: 每个设备一项 (BaseLocalHisHelper 以 JSON 存取)
 *
 * @param <T> 历史记录类型
 */
public class HistoryModel<T> {
    /** 历史状态列表 */
    public List<ItemHistory<T>> historySet = new ArrayList<ItemHistory<T>>();
}
