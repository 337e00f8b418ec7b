package com.galmevo.rf.hutlon.view.tools;

/**
 * The answer to a picture (or log archive) upload or query: result "true" on success, the
 * server's time stamp of the file and its address.
 */
public class ProtraitResponse {
    public String result;
    public long timeStamp;
    public String url;

    @Override
    public String toString() {
        return "ProtraitResponse{result=" + result + ", timeStamp=" + timeStamp + ", url=" + url + "}";
    }
}
