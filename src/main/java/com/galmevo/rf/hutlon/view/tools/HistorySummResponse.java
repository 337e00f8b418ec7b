package com.galmevo.rf.hutlon.view.tools;

/**
 * The history server's summary of a lock's records: the lowest and highest record index it
 * holds; result 0 is success.
 */
public class HistorySummResponse {
    public int result;
    public long sn;
    public int minIndex;
    public int maxIndex;

    @Override
    public String toString() {
        return "HistorySummResponse{result=" + result + ", sn=" + sn + ", minIndex=" + minIndex
                + ", maxIndex=" + maxIndex + "}";
    }
}
