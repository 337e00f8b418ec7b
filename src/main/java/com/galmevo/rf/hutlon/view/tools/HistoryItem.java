package com.galmevo.rf.hutlon.view.tools;

/**
 * A Hutlon lock history record as the history server returns it.
 */
public class HistoryItem {
    public int index;
    public int timeStamp;
    public int type;
    public int value;
}
