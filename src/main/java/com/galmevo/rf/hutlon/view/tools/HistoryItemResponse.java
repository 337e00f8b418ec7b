package com.galmevo.rf.hutlon.view.tools;

import java.util.List;

/**
 * A range of a lock's history records from the history server; result 0 is success.
 */
public class HistoryItemResponse {
    public int result;
    public long sn;
    public List<HistoryItem> items;
}
