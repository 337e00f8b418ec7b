package com.ixnezo.utils;

import com.ixnezo.clib.NotifyMsg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One stored notice (a row of SQLiteHelper's notice tables): the device's message, its details
 * (text, URL or HTML, after noticeFormat), whether it was read, and when it came.
 */
public class NoticeNode {
    /** row id */
    public int id;
    /** the table (user or device) the notice belongs to */
    public String username;
    public long reportId;
    public long sn;
    public String notice;
    public String detailsUrl;
    public int noticeType;
    public int noticeFormat;
    /** 0 unread, 1 read */
    public int read;
    public String receiptTime;

    /** An unread notice from a device's message. */
    public static NoticeNode toNoticeNode(NotifyMsg msg) {
        NoticeNode node = new NoticeNode();
        node.reportId = msg.report_id;
        node.sn = msg.sn;
        node.notice = msg.msg;
        node.detailsUrl = msg.detail;
        node.noticeType = msg.type;
        node.noticeFormat = msg.format;
        node.read = 0;
        long millis = msg.time > 0 ? msg.time * 1000L : System.currentTimeMillis();
        node.receiptTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
        return node;
    }
}
