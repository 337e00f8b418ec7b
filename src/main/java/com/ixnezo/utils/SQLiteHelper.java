/*
 * Keeps the app's local SQLite storage in two database files: a log database with one alarm table
 * per device serial, and a main database with saved accounts, local users, per-device ring
 * settings, a phone identifier table and per-user notice and report tables. Every public method
 * opens its database handle, runs its statements and closes it again, so db_log and db_ihome are
 * null between calls. The private helpers update_user, insert_user and existTabbleRow instead use
 * db_ihome as their caller left it open, so they only work inside such an open/close pair. Notice
 * methods that take no table suffix use the username stored by create_msg_table, so that call must
 * come first. Stored passwords go through MyCrypt with a numeric key taken from the account's
 * serial or phone number, or MD5_PWD_KEY otherwise.
 */
package com.ixnezo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.galmevo.common.RingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Table and column names are kept in final fields and concatenated into SQL text. The same
 * strings, such as "type" and "username", are reused as column names in different tables. Most
 * readers fetch columns by position, so the column order in each CREATE statement is part of the
 * contract with those readers.
 */
public class SQLiteHelper
{
    /**
     * Columns of the user table. create_main_db creates them in the order id, username, password,
     * is_phone_user, sn_or_phone, current, dev_type, which get_alluser and its siblings read as
     * positions 0 to 6.
     */
    private final String table_user_username = "username";
    private final String table_user_password = "password";
    private final String table_user_sn_or_phone = "sn_or_phone";
    private final String table_user_current = "current";
    private final String table_is_phone_user = "is_phone_user";
    private final String table_user_dev_type = "dev_type";

    /**
     * db_log and db_ihome hold an open handle only between an open_db_* call and the matching
     * close_db_* call; outside that span they are null.
     */
    private final String db_name_log = "log.db";
    private SQLiteDatabase db_log = null;
    private SQLiteDatabase db_ihome = null;
    public static final String db_name_ihome = "ihome.db";

    public static final String table_user = "user";
    public static final String table_localuser = "local_user";

    private String username;
    /**
     * Encryption key used for local-user and account passwords whose username is neither a device
     * serial nor a phone number, so the key cannot be derived from the name.
     */
    public static final long MD5_PWD_KEY = 123456789123L;

    /**
     * Columns of each per-serial log table, created by initLog in the order id, uuid, isread,
     * type, alarmid, time, duration, name, msg; get_logs reads them as positions 1 to 8.
     */
    private final String table_log_alarm_time = "time";
    private final String table_log_alarm_duration = "duration";
    private final String table_log_alarm_type = "type";
    private final String table_log_alarm_uuid = "uuid";
    private final String table_log_alarm_alarmid = "alarmid";
    private final String table_log_alarm_isread = "isread";
    private final String table_log_arlam_name = "name";
    private final String table_log_alarm_msg = "msg";

    /**
     * The phone_uuid table has only an id and this text column; get_old_uuid reads it as column 1.
     */
    private final String table_phone_uuid = "phone_uuid";
    private final String table_phone_uuid_str = "phone_uuid_str";

    /**
     * Columns of local_user, created by create_main_db in the order id, username, nickname,
     * password, sn, venderid, dev_type, pad, which add_all_local_users and getLocalDevType read as
     * positions 0 to 7.
     */
    private final String table_localuser_username = "username";
    private final String table_localuser_nickname = "nickname";
    private final String table_localuser_password = "password";
    private final String table_localuser_devsn = "sn";
    private final String table_localuser_venderid = "venderid";
    private final String table_localuser_dev_type = "dev_type";
    private final String table_localuser_pad = "pad";

    /**
     * Shared instance created lazily by getInstance.
     */
    private static SQLiteHelper _instance = null;

    /**
     * Table of per-device ring settings, laid out as id, dev_sn, ring_name, sys_index, app_index,
     * uri; getRingItem reads it by column name rather than position.
     */
    public static final String store_notify_info = "store_notify_info";
    private final String dev_sn = "dev_sn";
    private final String ring_name = "ring_name";
    private final String sys_index = "sys_index";
    private final String app_index = "app_index";

    private final String uri = "uri";

    /**
     * Creates the instance on the first call and returns the same one afterwards. The constructor
     * is also public, so separately constructed helpers each carry their own handles, username and
     * lock.
     */
    public static SQLiteHelper getInstance()
    {
        if (_instance == null)
        {
            _instance = new SQLiteHelper();
        }
        return _instance;
    }

    public SQLiteHelper()
    {
    }

    /**
     * openOrCreateDatabase creates log.db if it does not exist. The old reference is overwritten
     * without closing it, so each open must be paired with close_db_log before the next open.
     */
    private void open_db_log(Context ctx)
    {
        db_log = ctx.openOrCreateDatabase(db_name_log, Context.MODE_PRIVATE, null);
    }

    /**
     * Sets the field to null even when it was already null, so a second close does nothing.
     */
    private void close_db_log()
    {
        if (db_log != null)
        {
            db_log.close();
        }
        db_log = null;
    }

    private void open_db_ihome(Context ctx)
    {
        db_ihome = ctx.openOrCreateDatabase(db_name_ihome, Context.MODE_PRIVATE, null);
    }

    private void close_db_ihome()
    {
        if (db_ihome != null)
        {
            db_ihome.close();
        }
        db_ihome = null;
    }

    /**
     * Names the table "sn_" plus MyUtils.FormatSn(sn). IF NOT EXISTS makes the call repeatable,
     * which is why insertLogs and get_logs call it before every use. The unread counters, deletes
     * and set_*_read methods do not call it, so on a serial with no table their SQL fails.
     */
    public void initLog(Context ctx, long sn)
    {
        String name = MyUtils.FormatSn(sn);
        open_db_log(ctx);
        db_log.execSQL("CREATE TABLE IF NOT EXISTS sn_" + name + "(id integer primary key,uuid integer,isread integer,type integer,alarmid integer,time integer,duration integer,name varchar,msg varchar);");
        close_db_log();
    }

    /**
     * Names for the notice and report tables. "user_" prefixes both the per-user notice tables and
     * the cmt message tables, and "report_" prefixes the report-id tables, so the suffix passed in
     * alone tells them apart.
     */
    private final String table_report_id = "report_id";
    private final String table_name = "user_";
    private final String table_report_name = "report_";
    private final String table_dev_sn = "dev_sn";
    private final String table_cmt_sn = "cmt_sn";
    private final String table_notice = "notice";
    private final String table_details = "details_url";
    private final String table_msg_type = "type";
    private final String table_msg_format = "format";
    private final String table_read = "read";
    private final String table_receipt_time = "receipt_time";

    /**
     * Besides creating user_<userStr>, stores userStr in username. insert, getMaxReportId,
     * getSize, delete, update and get_all_notice build their table name from that field, so they
     * act on whichever user was passed here last. With userStr "abc" they use table user_abc. The
     * column order id, report_id, dev_sn, notice, details_url, type, format, read, receipt_time
     * matches the positional reads in get_all_notice.
     */
    public void create_msg_table(Context context, String userStr)
    {
        open_db_ihome(context);
        username = userStr;
        String cmd = "CREATE TABLE IF NOT EXISTS " + table_name + userStr
                + "(id integer primary key,"
                + table_report_id + " char(8),"
                + table_dev_sn + " char(8),"
                + table_notice + " char(128),"
                + table_details + " char(1024),"
                + table_msg_type + " char(4),"
                + table_msg_format + " char(4),"
                + table_read + " char(1),"
                + table_receipt_time
                + " char(32));";
        db_ihome.execSQL(cmd);
        close_db_ihome();
    }

    /**
     * Same layout as the notice table except report_id is an integer and cmt_sn replaces dev_sn.
     * It uses the same "user_" prefix and does not change username. If a table with that suffix
     * already exists, IF NOT EXISTS keeps the existing one and its columns.
     */
    public void createCmtTable(Context context, String userStr)
    {
        open_db_ihome(context);

        String cmd = "CREATE TABLE IF NOT EXISTS " + table_name + userStr
                + "(id integer primary key,"
                + table_report_id + " integer,"
                + table_cmt_sn + " char(16),"
                + table_notice + " char(128),"
                + table_details + " char(1024),"
                + table_msg_type + " char(4),"
                + table_msg_format + " char(4),"
                + table_read + " char(1),"
                + table_receipt_time
                + " char(32));";
        db_ihome.execSQL(cmd);
        close_db_ihome();
    }

    /**
     * Creates report_<userStr>, which maps a cmt_sn to a report_id; insertCmtReportId adds rows
     * and updateCmtReportId changes them.
     */
    public void createCmtReprtIdTable(Context context, String userStr)
    {
        open_db_ihome(context);

        String cmd = "CREATE TABLE IF NOT EXISTS " + table_report_name + userStr
                + "(id integer primary key,"
                + table_report_id + " integer,"
                + table_cmt_sn + " char(16));";
        db_ihome.execSQL(cmd);
        close_db_ihome();
    }

    /**
     * Writes one notice row into user_<username>, so create_msg_table must already have set
     * username. The row id is assigned by SQLite and the read flag is stored as node.read.
     */
    public void insert(Context context, NoticeNode node)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            ContentValues _contentValues = new ContentValues();
            _contentValues.put(table_report_id, node.reportId);
            _contentValues.put(table_dev_sn, node.sn);
            _contentValues.put(table_notice, node.notice);
            _contentValues.put(table_details, node.detailsUrl);
            _contentValues.put(table_msg_type, node.noticeType);
            _contentValues.put(table_msg_format, node.noticeFormat);
            _contentValues.put(table_read, node.read);
            _contentValues.put(table_receipt_time, node.receiptTime);
            db_ihome.insert(table_name + username, null, _contentValues);
            close_db_ihome();
        }
    }

    /**
     * Same field mapping as insert, but node.sn goes into cmt_sn and the table suffix comes from
     * cmtUserName rather than the stored username.
     */
    public void insertCmtMsg(Context context, NoticeNode node, String cmtUserName)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            ContentValues _contentValues = new ContentValues();
            _contentValues.put(table_report_id, node.reportId);
            _contentValues.put(table_cmt_sn, node.sn);
            _contentValues.put(table_notice, node.notice);
            _contentValues.put(table_details, node.detailsUrl);
            _contentValues.put(table_msg_type, node.noticeType);
            _contentValues.put(table_msg_format, node.noticeFormat);
            _contentValues.put(table_read, node.read);
            _contentValues.put(table_receipt_time, node.receiptTime);
            db_ihome.insert(table_name + cmtUserName, null, _contentValues);
            close_db_ihome();
        }
    }

    /**
     * Always appends a row and never checks whether cmt_sn already has one. If the same sn is
     * inserted twice, both rows remain and getCmtMaxReportId returns whichever the cursor yields
     * last.
     */
    public void insertCmtReportId(Context context, long reportId, String sn, String tab_report_name)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            ContentValues _contentValues1 = new ContentValues();
            _contentValues1.put(table_report_id, reportId);
            _contentValues1.put(table_cmt_sn, sn);
            db_ihome.insert(table_report_name + tab_report_name, null, _contentValues1);
            close_db_ihome();
        }
    }

    /**
     * Relies on getCmtMaxReportId returning -1 when no row matches. A stored report id of -1 would
     * therefore also read as absent.
     */
    public boolean existCmtReportId(Context context, String sn, String tabReportName)
    {
        return getCmtMaxReportId(context, sn, tabReportName) != -1L;
    }

    /**
     * Reads report_id from report_<tabReportName> for rows whose cmt_sn equals sn and keeps the
     * value of the last row the cursor yields, not an aggregate maximum. The result is -1 when no
     * row matches. sn is written into the SQL without quotes, so it is compared as a numeric
     * literal: "00123" compares cmt_sn = 00123.
     */
    public long getCmtMaxReportId(Context context, String sn, String tabReportName)
    {
        synchronized (this)
        {
            long reportId = -1L;
            open_db_ihome(context);
            Cursor cursor = db_ihome.rawQuery("SELECT " + table_report_id + " FROM " + table_report_name + tabReportName + " WHERE " + table_cmt_sn + "=" + sn + ";", null);
            while (cursor.moveToNext())
            {
                reportId = cursor.getLong(0);
            }
            cursor.close();
            close_db_ihome();
            return reportId;
        }
    }

    /**
     * The arguments are used the other way round from getCmtMaxReportId: sn picks the user_ table
     * suffix and tabReportName is the cmt_sn value. MAX always returns exactly one row, so the
     * loop runs once and its single value is returned; with no matching rows that value is NULL.
     */
    public long getMaxCmtReportId(Context context, String sn, String tabReportName)
    {
        synchronized (this)
        {
            long reportId = 0;
            open_db_ihome(context);
            Cursor cursor = db_ihome.rawQuery("SELECT MAX(" + table_report_id + ") FROM " + table_name + sn + " WHERE " + table_cmt_sn + "=" + tabReportName + ";", null);
            while (cursor.moveToNext())
            {
                reportId = cursor.getLong(0);
            }
            cursor.close();
            close_db_ihome();
            return reportId;
        }
    }

    /**
     * Loads every report_id of user_<username> into a list and returns the largest, or 0 when the
     * table has no rows. For example, ids 3, 7 and 5 give 7.
     */
    public int getMaxReportId(Context context)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            Cursor cursor = db_ihome.rawQuery("SELECT " + table_report_id + " FROM " + table_name + username + ";", null);
            ArrayList<Integer> list = new ArrayList<Integer>();
            while (cursor.moveToNext())
            {
                list.add(cursor.getInt(0));
            }

            cursor.close();
            close_db_ihome();
            return list == null || list.size() == 0 ? 0 : Collections.max(list);
        }
    }

    /**
     * Counts rows of user_<userStr> whose read column is 0.
     */
    public int getMsgNumOfNotRead(Context context, String userStr)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            Cursor cursor = db_ihome.rawQuery("SELECT " + table_report_id + " FROM " + table_name + userStr + " where " + table_read + "=" + 0 + ";", null);
            int size = cursor.getCount();
            cursor.close();
            close_db_ihome();
            return size;
        }
    }

    /**
     * Counts all rows of user_<userStr>, read or not.
     */
    public int getCmtMsgSize(Context context, String userStr)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            Cursor cursor = db_ihome.rawQuery("SELECT id FROM " + table_name + userStr + ";", null);
            int size = cursor.getCount();
            cursor.close();
            close_db_ihome();
            return size;
        }
    }

    /**
     * Returns unread rows of user_<suffix>, reading columns by position in the notice layout.
     * Column 2 is read with getLong into node.sn. The query has no ORDER BY, so the list keeps
     * cursor order and is then reversed. Every node gets suffix as its username.
     */
    public ArrayList<NoticeNode> getunReadCmtMsg(Context context, String suffix)
    {
        synchronized (this)
        {
            ArrayList<NoticeNode> list = new ArrayList<NoticeNode>();
            open_db_ihome(context);
            Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + table_name + suffix + " WHERE read=" + 0 + ";", null);
            while (cursor.moveToNext())
            {
                NoticeNode node = new NoticeNode();
                node.id = cursor.getInt(0);
                node.username = suffix;
                node.reportId = cursor.getLong(1);
                node.sn = cursor.getLong(2);
                node.notice = cursor.getString(3);
                node.detailsUrl = cursor.getString(4);
                node.noticeType = cursor.getInt(5);
                node.noticeFormat = cursor.getInt(6);
                node.read = cursor.getInt(7);
                node.receiptTime = cursor.getString(8);
                list.add(node);
            }
            cursor.close();
            close_db_ihome();
            Collections.reverse(list);
            return list;
        }
    }

    /**
     * Same mapping and reversal as getunReadCmtMsg, without the read filter.
     */
    public ArrayList<NoticeNode> getAllCmtMsg(Context context, String suffix)
    {
        synchronized (this)
        {
            ArrayList<NoticeNode> list = new ArrayList<NoticeNode>();
            open_db_ihome(context);
            Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + table_name + suffix + ";", null);
            while (cursor.moveToNext())
            {
                NoticeNode node = new NoticeNode();
                node.id = cursor.getInt(0);
                node.username = suffix;
                node.reportId = cursor.getLong(1);
                node.sn = cursor.getLong(2);
                node.notice = cursor.getString(3);
                node.detailsUrl = cursor.getString(4);
                node.noticeType = cursor.getInt(5);
                node.noticeFormat = cursor.getInt(6);
                node.read = cursor.getInt(7);
                node.receiptTime = cursor.getString(8);
                list.add(node);
            }
            cursor.close();
            close_db_ihome();
            Collections.reverse(list);
            return list;
        }
    }

    /**
     * Counts rows in user_<username>, the table chosen by the last create_msg_table call.
     */
    public int getSize(Context context)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            Cursor cursor = db_ihome.rawQuery("SELECT id FROM " + table_name + username + ";", null);
            int size = cursor.getCount();
            cursor.close();
            close_db_ihome();
            return size;
        }
    }

    /**
     * Removes every row in user_<username> whose report_id matches. The id is bound as a string
     * such as "5", so duplicate report ids are all removed together.
     */
    public void delete(Context context, int reportId)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            String[] where = new String[]{reportId + ""};
            db_ihome.delete(table_name + username, table_report_id + "=?", where);
            close_db_ihome();
        }
    }

    /**
     * sn is only the table suffix here; rows are still matched by report_id.
     */
    public void deleteCmtMsg(Context context, int reportId, String sn)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            String[] where = new String[]{reportId + ""};
            db_ihome.delete(table_name + sn, table_report_id + "=?", where);
            close_db_ihome();
        }
    }

    /**
     * Sets read to 1 on all rows of user_<sn> with the given report_id; nothing happens if none
     * match.
     */
    public void updateCmtRead(Context context, int reportId, String sn)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            ContentValues _contentValues = new ContentValues();
            _contentValues.put(table_read, 1);
            String where[] = new String[]
                    {reportId + ""};
            db_ihome.update(table_name + sn, _contentValues, table_report_id + "=?", where);
            close_db_ihome();
        }
    }

    /**
     * Same positional mapping and reversal as getAllCmtMsg, but the table and each node's username
     * come from the stored username field.
     */
    public ArrayList<NoticeNode> get_all_notice(Context ctx)
    {
        synchronized (this)
        {
            ArrayList<NoticeNode> list = new ArrayList<NoticeNode>();
            open_db_ihome(ctx);
            Cursor cursor = db_ihome.rawQuery("SELECT * FROM " + table_name + username + ";", null);
            while (cursor.moveToNext())
            {
                NoticeNode node = new NoticeNode();
                node.id = cursor.getInt(0);
                node.username = username;
                node.reportId = cursor.getLong(1);
                node.sn = cursor.getLong(2);
                node.notice = cursor.getString(3);
                node.detailsUrl = cursor.getString(4);
                node.noticeType = cursor.getInt(5);
                node.noticeFormat = cursor.getInt(6);
                node.read = cursor.getInt(7);
                node.receiptTime = cursor.getString(8);
                list.add(node);
            }
            cursor.close();
            close_db_ihome();
            Collections.reverse(list);
            return list;
        }
    }

    /**
     * Writes the given read value, not a fixed 1, to every row of user_<username> with that
     * report_id.
     */
    public void update(Context context, int reportId, int read)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            ContentValues _contentValues = new ContentValues();
            _contentValues.put(table_read, read);
            String where[] = new String[]
                    {reportId + ""};
            db_ihome.update(table_name + username, _contentValues, table_report_id + "=?", where);
            close_db_ihome();
        }
    }

    /**
     * DROP TABLE without IF EXISTS, so passing a suffix with no table makes execSQL throw.
     */
    public void deleteTable(Context context, String str)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            db_ihome.execSQL("DROP TABLE " + table_name + str);
            close_db_ihome();
        }
    }

    /**
     * Runs the same statement as deleteTable; sn is only the table suffix.
     */
    public void deleteCmtTable(Context context, String sn)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            db_ihome.execSQL("DROP TABLE " + table_name + sn);
            close_db_ihome();
        }
    }

    /**
     * Removes the report_<tableName> rows for one cmt_sn, so the next existCmtReportId for that sn
     * returns false.
     */
    public void deleteCmtReportId(Context context, String sn, String tableName)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            String where[] = new String[]
                    {sn};
            db_ihome.delete(table_report_name + tableName, table_cmt_sn + "=?", where);
            close_db_ihome();
        }
    }

    /**
     * sn picks the table report_<sn> and cmtSn selects the rows. If no row has that cmt_sn,
     * nothing is written; use insertCmtReportId to add one.
     */
    public void updateCmtReportId(Context context, long reportId, String cmtSn, String sn)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            ContentValues _contentValues = new ContentValues();
            _contentValues.put(table_report_id, reportId);
            String where[] = new String[]
                    {cmtSn};
            db_ihome.update(table_report_name + sn, _contentValues, table_cmt_sn + "=?", where);
            close_db_ihome();
        }
    }

    /**
     * Takes the full table name with no prefix added, unlike deleteTable, and also fails if the
     * table is missing.
     */
    public void DelTable(Context context, String DelTableName)
    {
        synchronized (this)
        {
            open_db_ihome(context);
            db_ihome.execSQL("DROP TABLE " + DelTableName);
            close_db_ihome();
        }
    }

    /**
     * A null array returns before the table is created or the database opened; an empty array
     * creates the table and inserts nothing. Each message becomes a new row with no check on uuid,
     * so the same alarm passed twice is stored twice. is_read is stored as 1 or 0.
     */
    public void insertLogs(Context ctx, long sn, AlarmMsg[] msgs)
    {
        String name = MyUtils.FormatSn(sn);
        if (msgs == null)
            return;
        initLog(ctx, sn);
        open_db_log(ctx);
        for (int i = 0; i < msgs.length; i++)
        {
            AlarmMsg msg = msgs[i];
            ContentValues _cv = new ContentValues();
            _cv.put(table_log_alarm_uuid, msg.alarm_uuid);
            _cv.put(table_log_alarm_isread, msg.is_read ? 1 : 0);
            _cv.put(table_log_alarm_type, msg.alarm_type);
            _cv.put(table_log_alarm_alarmid, msg.alarm_id);
            _cv.put(table_log_alarm_time, msg.alarm_time);
            _cv.put(table_log_alarm_duration, msg.alarm_duration);
            _cv.put(table_log_arlam_name, msg.alarm_name);
            _cv.put(table_log_alarm_msg, msg.alarm_msg);
            db_log.insert("sn_" + name, null, _cv);
        }
        close_db_log();
    }

    /**
     * Counts unread rows matching both alarmid and type. getCount runs the query, so the count is
     * fixed before the cursor closes.
     */
    public int get_unread_logs(Context ctx, long sn, int alarmid, int type)
    {
        String name = MyUtils.FormatSn(sn);
        open_db_log(ctx);
        Cursor cur = db_log.rawQuery("SELECT * FROM sn_" + name + " WHERE isread = 0 AND alarmid = " + alarmid + " AND type = " + type + ";", null);
        int num = cur.getCount();
        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }
        close_db_log();
        return num;
    }

    /**
     * Counts every unread row for the serial, whatever its alarm id or type.
     */
    public int get_unread_logs(Context ctx, long sn)
    {
        String name = MyUtils.FormatSn(sn);
        open_db_log(ctx);
        Cursor cur = db_log.rawQuery("SELECT * FROM sn_" + name + " WHERE isread = 0;", null);
        int num = cur.getCount();
        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }
        close_db_log();
        return num;
    }

    /**
     * Deletes rows by the uuid column, which holds msg.alarm_uuid.
     */
    public void delete_log(Context ctx, long sn, int uuid)
    {
        String name = MyUtils.FormatSn(sn);
        open_db_log(ctx);
        db_log.delete("sn_" + name, "uuid = ?", new String[]
                {uuid + ""});
        close_db_log();
    }

    /**
     * local_id is matched against the alarmid column, which holds msg.alarm_id.
     */
    public void delete_log_by_local_id(Context ctx, long sn, int local_id)
    {
        String name = MyUtils.FormatSn(sn);
        open_db_log(ctx);
        db_log.delete("sn_" + name, "alarmid = ?", new String[]
                {local_id + ""});
        close_db_log();
    }

    /**
     * Marks every unread row of the serial read in a single statement.
     */
    public void set_all_log_read(Context ctx, long sn)
    {
        String name = MyUtils.FormatSn(sn);
        open_db_log(ctx);
        db_log.execSQL("UPDATE sn_" + name + " SET isread = 1 WHERE isread = 0");
        close_db_log();
    }

    /**
     * Counts unread rows with this alarmid before the UPDATE, then marks all rows with that
     * alarmid read. The count therefore says how many rows changed from unread: three rows with
     * alarmid 7, one already read, returns 2. Moving the count after the update would always give
     * 0.
     */
    public int set_log_read(Context ctx, long sn, int local_id)
    {
        String name = MyUtils.FormatSn(sn);
        open_db_log(ctx);
        Cursor cur = db_log.rawQuery("SELECT * FROM sn_" + name + " WHERE isread = 0 AND alarmid = " + local_id + ";", null);
        int num = cur.getCount();
        db_log.execSQL("UPDATE sn_" + name + " SET isread = 1 WHERE alarmid = " + local_id);
        if (!cur.isClosed())
        {
            cur.close();
        }
        close_db_log();
        return num;
    }

    /**
     * Calls initLog first, so a serial with no history yields an empty list instead of an error.
     * ORDER BY time DESC puts the newest alarm first; columns 1 to 8 map onto the message, with
     * time and duration read as ints.
     */
    public ArrayList<AlarmMsg> get_logs(Context ctx, long sn)
    {
        String name = MyUtils.FormatSn(sn);
        initLog(ctx, sn);
        open_db_log(ctx);
        Cursor cur = db_log.rawQuery("SELECT * FROM sn_" + name + " ORDER BY time DESC;", null);
        ArrayList<AlarmMsg> list = new ArrayList<AlarmMsg>();
        while (cur.moveToNext())
        {
            AlarmMsg msg = new AlarmMsg();
            msg.alarm_uuid = cur.getInt(1);
            msg.is_read = cur.getInt(2) == 0 ? false : true;
            msg.alarm_type = cur.getInt(3);
            msg.alarm_id = cur.getInt(4);
            msg.alarm_time = cur.getInt(5);
            msg.alarm_duration = cur.getInt(6);
            msg.alarm_name = cur.getString(7);
            msg.alarm_msg = cur.getString(8);
            list.add(msg);
        }
        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }
        close_db_log();
        return list;
    }

    /**
     * Looks the trimmed name up in sqlite_master and returns true when at least one table has it.
     * A null or empty name returns false without a query. Any exception during the lookup is
     * printed and also gives false. The cursor is closed in every path.
     */
    public boolean tabIsExist(String tabName, SQLiteDatabase db)
    {
        boolean result = false;
        if (TextUtils.isEmpty(tabName))
        {
            return false;
        }
        Cursor cursor = null;
        try
        {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext())
            {
                int count = cursor.getInt(0);
                if (count > 0)
                {
                    result = true;
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (null != null)
            {
                db.close();
            }
        }
        return result;
    }

    /**
     * Creates the user, phone_uuid, local_user and store_notify_info tables if absent. Methods on
     * those tables never create them, so this must run once before any of them.
     */
    public void create_main_db(Context ctx)
    {
        open_db_ihome(ctx);
        String cmd = "CREATE TABLE IF NOT EXISTS " + table_user + "(id integer primary key," + table_user_username + " varchar(16)," + table_user_password + " char(128)," + table_is_phone_user
                + " char(1)," + table_user_sn_or_phone + " char(12)," + table_user_current + " char(1)," + table_user_dev_type + " integer);";
        db_ihome.execSQL(cmd);
        db_ihome.execSQL("CREATE TABLE IF NOT EXISTS " + table_phone_uuid + "(id integer primary key," + table_phone_uuid_str + " varchar);");
        db_ihome.execSQL("CREATE TABLE IF NOT EXISTS " + table_localuser + "(id integer primary key," + table_localuser_username + " varchar(16)," + table_localuser_nickname + " varchar(16)," + table_localuser_password
                + " char(128)," + table_localuser_devsn + " char(12)," + table_localuser_venderid + " char(128)," + table_localuser_dev_type + " integer," + table_localuser_pad + " char(128));");

        String storeNotifyInfoTable = "CREATE TABLE IF NOT EXISTS " + store_notify_info + "(id integer primary key," + dev_sn + " char(12)," + ring_name + " varchar(16)," + sys_index + " integer,"
                + app_index + " integer," + uri + " char(128));";
        db_ihome.execSQL(storeNotifyInfoTable);
        close_db_ihome();

    }

    /**
     * Picks the encryption key from the username: a serial or phone number is parsed as a long and
     * used as the key; anything else uses MD5_PWD_KEY. add_all_local_users and getLocalDevType
     * decrypt with the same test, so both sides must change together. Device fields come from the
     * master device when there is one, otherwise from the user's local_* fields; the nickname
     * comes from local_nickname in both cases.
     */
    private void putLoacalUserContentValues(UserInfo user, ContentValues _cv)
    {
        _cv.put(table_localuser_username, user.username);

        if (MyUtils.isSn(user.username) || MyUtils.isPhoneNumber(user.username))
        {

            _cv.put(table_localuser_password, MyCrypt.encrypt_passwd(Long.parseLong(user.username), user.password));
        }
        else
        {
            _cv.put(table_localuser_password, MyCrypt.encrypt_passwd(MD5_PWD_KEY, user.password));
        }
        _cv.put(table_localuser_venderid, user.vendor_id);
        DevInfo dev_info = user.getMasterDeviceInfo();
        if (dev_info != null)
        {
            _cv.put(table_localuser_nickname, user.local_nickname);
            _cv.put(table_localuser_devsn, dev_info.sn);
            _cv.put(table_localuser_dev_type, dev_info.sub_type);
            _cv.put(table_localuser_pad, dev_info.ext_type);
        }
        else
        {
            _cv.put(table_localuser_nickname, user.local_nickname);
            _cv.put(table_localuser_devsn, user.local_devsn);
            _cv.put(table_localuser_dev_type, user.local_devtype);
            _cv.put(table_localuser_pad, user.local_devExtType);
        }
    }

    /**
     * For each local_user row, decrypts the password with the key rule above, registers the
     * account through UserManager.addUser, then fetches it back by name to fill in its local
     * fields. If the lookup returns null, that row is skipped. An empty pad gives 255; otherwise
     * pad is parsed as an int.
     */
    public void add_all_local_users(Context ctx)
    {
        open_db_ihome(ctx);
        Cursor cur = db_ihome.rawQuery("SELECT * FROM " + table_localuser + ";", null);
        while (cur.moveToNext())
        {
            String name = cur.getString(1);

            String pwd = "";
            if (MyUtils.isSn(name) || MyUtils.isPhoneNumber(name))
            {
                pwd = MyCrypt.decrypt_passwd(Long.parseLong(name), cur.getString(3));
            }
            else
            {
                pwd = MyCrypt.decrypt_passwd(MD5_PWD_KEY, cur.getString(3));
            }

            int dev_type = cur.getInt(6);

            UserManager.sharedUserManager().addUser(name, pwd);
            UserInfo user = UserManager.sharedUserManager().findUserByName(name);
            if (user == null)
            {
                continue;
            }
            user.local_nickname = cur.getString(2);
            user.local_devsn = cur.getLong(4);
            user.local_vendorid = cur.getString(5);
            user.local_devtype = cur.getInt(6);
            String pad = cur.getString(7);
            if (pad.length() == 0)
            {
                user.local_devExtType = 255;
            }
            else
            {
                user.local_devExtType = Integer.parseInt(pad);
            }
        }
        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }

        close_db_ihome();
    }

    /**
     * Inserts every user as a new row with no duplicate check, so callers that want to replace the
     * saved set call del_all_localuser first. Each index and username is printed to standard
     * output.
     */
    public void insert_localuser(Context ctx, List<UserInfo> users_list)
    {
        open_db_ihome(ctx);
        for (int i = 0; i < users_list.size(); i++)
        {
            UserInfo user = users_list.get(i);
            System.out.println("idx=" + i + ",username=" + user.username);
            ContentValues _cv = new ContentValues();
            putLoacalUserContentValues(user, _cv);
            db_ihome.insert(table_localuser, null, _cv);
        }
        close_db_ihome();
    }

    /**
     * Returns false only for a null user; otherwise it inserts a new row, even when one with the
     * same username exists, and returns true. The vendor id stored is user.vendor_id.
     */
    public boolean insert_localuser(Context ctx, UserInfo user, String vendor_id)
    {
        if (user == null)
        {
            return false;
        }
        open_db_ihome(ctx);
        ContentValues _cv = new ContentValues();

        putLoacalUserContentValues(user, _cv);
        db_ihome.insert(table_localuser, null, _cv);
        close_db_ihome();
        return true;
    }

    /**
     * Only rewrites an existing row; when no local_user row has this username it inserts nothing
     * and returns false. existTabbleRow runs on the handle opened here, so it must stay between
     * this open and close.
     */
    public boolean update_localuser(Context ctx, UserInfo user)
    {
        boolean bRet = false;
        if (user == null)
        {
            return bRet;
        }
        open_db_ihome(ctx);
        if (existTabbleRow(table_localuser, table_localuser_username, user.username))
        {
            ContentValues _cv = new ContentValues();

            putLoacalUserContentValues(user, _cv);
            db_ihome.update(table_localuser, _cv, table_localuser_username + " = ?", new String[]
                    {String.valueOf(user.username)});
            bRet = true;
        }

        close_db_ihome();
        return bRet;
    }

    /**
     * Deletes every ring row for the serial and returns true if at least one was removed.
     */
    public boolean removeRingItem(Context ctx, long dev_sn)
    {
        open_db_ihome(ctx);
        int t = db_ihome.delete(store_notify_info, this.dev_sn + " = ? ", new String[]
                {dev_sn + ""});
        close_db_ihome();
        return t > 0;
    }

    /**
     * Always returns a RingItem. When the serial has no row, name and uri keep the defaults of a
     * new RingItem. When several rows match, only the first is read.
     */
    public RingItem getRingItem(Context ctx, long dev_sn)
    {
        open_db_ihome(ctx);
        Cursor mCursor = db_ihome.rawQuery("SELECT * FROM " + store_notify_info + " WHERE  " + this.dev_sn + " = ? ;", new String[]
                {String.valueOf(dev_sn)});
        RingItem ringItem = new RingItem();
        if (mCursor.moveToNext())
        {
            String ringName = mCursor.getString(mCursor.getColumnIndex(ring_name));
            String localInfo = mCursor.getString(mCursor.getColumnIndex(uri));
            ringItem.name = ringName;
            ringItem.uri = localInfo;
        }
        close_db_ihome();
        return ringItem;
    }

    /**
     * Decides insert or update by whether the stored uri is empty. A row whose uri is empty counts
     * as absent, so saving then adds a second row rather than updating it. getRingItem opens and
     * closes the database itself before this method reopens it. sys_index and app_index are always
     * written as -1, and the result is always true.
     */
    public boolean saveRingItem(Context ctx, long dev_sn, RingItem ringItem)
    {
        boolean isNewSave = TextUtils.isEmpty(getRingItem(ctx, dev_sn).uri);
        open_db_ihome(ctx);
        ContentValues v = new ContentValues();
        v.put(ring_name, ringItem.name);
        v.put(sys_index, -1);
        v.put(app_index, -1);
        v.put(uri, ringItem.uri);

        if (isNewSave)
        {
            v.put(this.dev_sn, dev_sn);
            db_ihome.insert(store_notify_info, null, v);
        }
        else
        {
            db_ihome.update(store_notify_info, v, this.dev_sn + " = ? ", new String[]
                    {String.valueOf(dev_sn)});
        }
        close_db_ihome();
        return true;
    }

    /**
     * Builds new UserInfo objects that are not registered with UserManager. Only local_devsn,
     * local_devtype, password and local_devExtType are filled, and username is left unset.
     * Passwords and the pad field follow the same rules as add_all_local_users.
     */
    public ArrayList<UserInfo> getLocalDevType(Context ctx)
    {
        synchronized (this)
        {
            open_db_ihome(ctx);
            ArrayList<UserInfo> list = new ArrayList<UserInfo>();
            Cursor cur = db_ihome.rawQuery("SELECT * FROM " + table_localuser + ";", null);
            while (cur.moveToNext())
            {
                UserInfo user = new UserInfo();
                user.local_devsn = cur.getLong(4);
                user.local_devtype = cur.getInt(6);
                String name = cur.getString(1);
                if (MyUtils.isSn(name) || MyUtils.isPhoneNumber(name))
                {
                    user.password = MyCrypt.decrypt_passwd(Long.parseLong(name), cur.getString(3));
                }
                else
                {
                    user.password = MyCrypt.decrypt_passwd(MD5_PWD_KEY, cur.getString(3));
                }
                String pad = cur.getString(7);
                if (pad.length() == 0)
                {
                    user.local_devExtType = 255;
                }
                else
                {
                    user.local_devExtType = Integer.parseInt(pad);

                }
                list.add(user);
            }
            if (cur != null && !cur.isClosed())
            {
                cur.close();
            }
            close_db_ihome();
            return list;
        }
    }

    /**
     * Empties local_user but keeps the table. The existence check lets it run before
     * create_main_db without failing.
     */
    public void del_all_localuser(Context ctx)
    {
        open_db_ihome(ctx);
        if (tabIsExist(table_localuser, db_ihome))
        {
            db_ihome.execSQL("DELETE FROM " + table_localuser);
        }
        close_db_ihome();
    }

    /**
     * Reads user rows by position as 1 name, 2 encrypted password, 3 serial-or-phone text and 4
     * login flag. When the text equals MyUtils.FormatSn(0L), the row is a phone user and the key
     * is the username with "0" appended: "123" gives 1230. Otherwise it is a device user with one
     * DevInfo whose sn is parsed from that text. The password is then decrypted again with dev.sn
     * or MD5_PWD_KEY, replacing the first result. last_err becomes 1 when the flag is nonzero, and
     * is_login is always true.
     */
    public ArrayList<UserInfo> get_all_old_user(Context ctx)
    {
        open_db_ihome(ctx);
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();
        Cursor cur = db_ihome.rawQuery("SELECT * FROM " + table_user + ";", null);
        while (cur.moveToNext())
        {
            UserInfo user = new UserInfo();
            String name = cur.getString(1);
            String enc_pwd = cur.getString(2);
            String sn_phone = cur.getString(3);
            int current = cur.getInt(5);
            int is_login = cur.getInt(4);
            user.username = name;
            user.last_err = (is_login != 0) ? 1 : 0;
            user.is_login = true;
            if (sn_phone.equals(MyUtils.FormatSn(0L)))
            {
                user.password = (is_login != 0) ? MyCrypt.decrypt_passwd(Long.parseLong(user.username + "0"), enc_pwd) : "";
                user.is_phone_user = true;
            }
            else
            {
                user.password = (is_login != 0) ? MyCrypt.decrypt_passwd(Long.parseLong(sn_phone), enc_pwd) : "";
                user.is_phone_user = false;
                user.num_dev = 1;
                user.dev = new DevInfo[user.num_dev];
                DevInfo dev = new DevInfo();
                dev.name = user.username;
                dev.sn = Long.parseLong(sn_phone);
                if (MyUtils.isSn(user.username))
                {
                    user.password = MyCrypt.decrypt_passwd(dev.sn, cur.getString(2));
                }
                else
                {
                    user.password = MyCrypt.decrypt_passwd(MD5_PWD_KEY, cur.getString(2));
                }
                dev.password = user.password;
                user.dev[0] = dev;
            }
            list.add(user);
        }
        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }
        close_db_ihome();
        return list;
    }

    /**
     * Column 3 selects the account kind. 0 builds a device user with one DevInfo, decrypting with
     * the serial from column 4 and taking sub_type from column 6. Any other value builds a phone
     * user keyed by the username, and the row is skipped if the username is not a phone number.
     * is_login is set from the current column, so it marks the selected account rather than a
     * login state.
     */
    public ArrayList<UserInfo> get_alluser(Context ctx)
    {
        open_db_ihome(ctx);
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();
        Cursor cur = db_ihome.rawQuery("SELECT * FROM " + table_user + ";", null);
        while (cur.moveToNext())
        {
            UserInfo user = new UserInfo();
            user.username = cur.getString(1);
            if (cur.getInt(3) == 0)
            {
                user.is_phone_user = false;
                user.num_dev = 1;
                user.dev = new DevInfo[user.num_dev];
                DevInfo dev = new DevInfo();
                dev.name = user.username;
                dev.sn = cur.getLong(4);
                user.password = MyCrypt.decrypt_passwd(dev.sn, cur.getString(2));
                dev.password = user.password;
                dev.sub_type = cur.getInt(6);
                user.dev[0] = dev;
            }
            else
            {
                if (!MyUtils.isPhoneNumber(user.username))
                    continue;
                user.password = MyCrypt.decrypt_passwd(Long.parseLong(user.username), cur.getString(2));
                user.is_phone_user = true;
            }

            if (cur.getInt(5) == 0)
            {
                user.is_login = false;
            }
            else
            {
                user.is_login = true;
            }
            list.add(user);
        }
        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }
        close_db_ihome();
        return list;
    }

    /**
     * Reads rows flagged current and keeps overwriting user, so the last such row wins and null is
     * returned when there is none. The new UserInfo is assigned before the phone-number check, so
     * a skipped row can still be returned holding only its username. Unlike get_alluser,
     * dev.sub_type is not filled here.
     */
    public UserInfo get_current_user(Context ctx)
    {
        UserInfo user = null;
        open_db_ihome(ctx);
        Cursor cur = db_ihome.rawQuery("SELECT * FROM " + table_user + " WHERE " + table_user_current + " = 1;", null);
        while (cur.moveToNext())
        {
            user = new UserInfo();
            user.username = cur.getString(1);
            if (cur.getInt(3) == 0)
            {
                user.is_phone_user = false;
                user.num_dev = 1;
                user.dev = new DevInfo[user.num_dev];
                DevInfo dev = new DevInfo();
                dev.name = user.username;
                dev.sn = cur.getLong(4);
                user.password = MyCrypt.decrypt_passwd(dev.sn, cur.getString(2));
                dev.password = user.password;
                user.dev[0] = dev;
            }
            else
            {
                if (!MyUtils.isPhoneNumber(user.username))
                    continue;
                user.password = MyCrypt.decrypt_passwd(Long.parseLong(user.username), cur.getString(2));
                user.is_phone_user = true;
            }
            if (cur.getInt(5) == 0)
            {
                user.is_login = false;
            }
            else
            {
                user.is_login = true;
            }
        }
        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }
        close_db_ihome();
        return user;
    }

    /**
     * Same row mapping as get_alluser, limited by the WHERE clause to rows with is_phone_user
     * equal to 1.
     */
    public ArrayList<UserInfo> get_phone_user(Context ctx)
    {
        open_db_ihome(ctx);
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();
        Cursor cur = db_ihome.rawQuery("SELECT * FROM " + table_user + " WHERE " + table_is_phone_user + " = 1;", null);
        while (cur.moveToNext())
        {
            UserInfo user = new UserInfo();
            user.username = cur.getString(1);

            if (cur.getInt(3) == 0)
            {
                user.is_phone_user = false;
                user.num_dev = 1;
                user.dev = new DevInfo[user.num_dev];
                DevInfo dev = new DevInfo();
                dev.name = user.username;
                dev.sn = cur.getLong(4);
                user.password = MyCrypt.decrypt_passwd(dev.sn, cur.getString(2));
                dev.password = user.password;
                dev.sub_type = cur.getInt(6);
                user.dev[0] = dev;
            }
            else
            {
                if (!MyUtils.isPhoneNumber(user.username))
                    continue;
                user.password = MyCrypt.decrypt_passwd(Long.parseLong(user.username), cur.getString(2));
                user.is_phone_user = true;
            }

            if (cur.getInt(5) == 0)
            {
                user.is_login = false;
            }
            else
            {
                user.is_login = true;
            }
            list.add(user);
        }
        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }
        close_db_ihome();
        return list;
    }

    /**
     * Same row mapping as get_alluser, limited to rows with is_phone_user equal to 0, the device
     * accounts.
     */
    public ArrayList<UserInfo> get_device_user(Context ctx)
    {
        open_db_ihome(ctx);
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();
        Cursor cur = db_ihome.rawQuery("SELECT * FROM " + table_user + " WHERE " + table_is_phone_user + " = 0;", null);
        while (cur.moveToNext())
        {
            UserInfo user = new UserInfo();
            user.username = cur.getString(1);

            if (cur.getInt(3) == 0)
            {
                user.is_phone_user = false;
                user.num_dev = 1;
                user.dev = new DevInfo[user.num_dev];
                DevInfo dev = new DevInfo();
                dev.name = user.username;
                dev.sn = cur.getLong(4);
                user.password = MyCrypt.decrypt_passwd(dev.sn, cur.getString(2));
                dev.password = user.password;
                dev.sub_type = cur.getInt(6);
                user.dev[0] = dev;
            }
            else
            {
                if (!MyUtils.isPhoneNumber(user.username))
                    continue;
                user.password = MyCrypt.decrypt_passwd(Long.parseLong(user.username), cur.getString(2));
                user.is_phone_user = true;
            }

            if (cur.getInt(5) == 0)
            {
                user.is_login = false;
            }
            else
            {
                user.is_login = true;
            }
            list.add(user);
        }
        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }
        close_db_ihome();
        return list;
    }

    /**
     * Needs db_ihome already opened by the caller. When current is true, it clears the current
     * flag on all rows first, so at most one row is flagged afterwards. That clearing happens
     * before validation, so if the method then returns false, no row is left current. Rows are
     * matched on sn_or_phone: the username for phone users, FormatSn(dev[0].sn) for device users.
     */
    private boolean update_user(UserInfo user, boolean current, int dev_type)
    {
        ContentValues _cv = new ContentValues();
        _cv.put(table_user_username, user.username);
        if (current)
        {
            _cv.put(table_user_current, 1);
            db_ihome.execSQL("UPDATE " + table_user + " SET " + table_user_current + " = 0 WHERE " + table_user_current + " = 1");
        }
        else
        {
            _cv.put(table_user_current, 0);
        }
        _cv.put(table_user_dev_type, dev_type);
        if (user.is_phone_user)
        {
            if (!MyUtils.isPhoneNumber(user.username))
                return false;
            _cv.put(table_is_phone_user, 1);
            _cv.put(table_user_sn_or_phone, user.username);
            _cv.put(table_user_password, MyCrypt.encrypt_passwd(Long.parseLong(user.username), user.password));
            db_ihome.update(table_user, _cv, table_user_sn_or_phone + " = ?", new String[]
                    {user.username});
        }
        else
        {
            _cv.put(table_is_phone_user, 0);
            if (user.dev == null || user.num_dev <= 0)
                return false;
            String name = MyUtils.FormatSn(user.dev[0].sn);
            _cv.put(table_user_password, MyCrypt.encrypt_passwd(user.dev[0].sn, user.password));
            _cv.put(table_user_sn_or_phone, name);
            db_ihome.update(table_user, _cv, table_user_sn_or_phone + " = ?", new String[]
                    {String.valueOf(name)});
        }

        return true;
    }

    /**
     * Same validation and current-flag handling as update_user, but appends a new row. For device
     * users, sn_or_phone gets the raw long dev[0].sn here, while update_user and
     * update_or_insert_user use MyUtils.FormatSn(dev[0].sn) for that column.
     */
    private boolean insert_user(UserInfo user, boolean current, int dev_type)
    {
        ContentValues _cv = new ContentValues();
        _cv.put(table_user_username, user.username);
        if (current)
        {
            _cv.put(table_user_current, 1);
            db_ihome.execSQL("UPDATE " + table_user + " SET " + table_user_current + " = 0 WHERE " + table_user_current + " = 1");
        }
        else
        {
            _cv.put(table_user_current, 0);
        }
        _cv.put(table_user_dev_type, dev_type);
        if (user.is_phone_user)
        {
            if (!MyUtils.isPhoneNumber(user.username))
                return false;
            _cv.put(table_is_phone_user, 1);
            _cv.put(table_user_sn_or_phone, user.username);
            _cv.put(table_user_password, MyCrypt.encrypt_passwd(Long.parseLong(user.username), user.password));
        }
        else
        {
            _cv.put(table_is_phone_user, 0);
            if (user.dev == null || user.num_dev <= 0)
                return false;
            _cv.put(table_user_sn_or_phone, user.dev[0].sn);
            _cv.put(table_user_password, MyCrypt.encrypt_passwd(user.dev[0].sn, user.password));
        }
        db_ihome.insert(table_user, null, _cv);

        return true;
    }

    /**
     * Builds "select <col> from <tab> where <col>=?;" with the value bound, and reports whether at
     * least one row matched. Uses db_ihome as opened by the caller.
     */
    private boolean existTabbleRow(String tabName, String rowName, String row)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("select").append(" ").append(rowName).append(" from ").append(tabName).append(" where");
        buffer.append(" ").append(rowName).append("=?;");
        String sql = buffer.toString();
        Cursor cursor = db_ihome.rawQuery(sql, new String[]
                {String.valueOf(row)});

        boolean exist = cursor.getCount() >= 1 ? true : false;
        cursor.close();
        return exist;

    }

    /**
     * Rejects a null user or one whose is_login is false. The row key is the username for phone
     * users and the formatted serial of the first device otherwise. If a user row already holds
     * that key, the row is updated; if not, a new one is inserted. The result is false when
     * update_user or insert_user refuse the user.
     */
    public boolean update_or_insert_user(Context ctx, UserInfo user, boolean current, int dev_type)
    {
        if (user == null || !user.is_login)
        {
            return false;
        }
        open_db_ihome(ctx);
        String name = "";
        if (user.is_phone_user)
        {
            name = user.username;
        }
        else
        {
            if (user.dev == null || user.num_dev <= 0)
                return false;
            name = MyUtils.FormatSn(user.dev[0].sn);
        }
        Cursor cur = db_ihome.rawQuery("SELECT * FROM " + table_user + " WHERE " + table_user_sn_or_phone + " = ?;", new String[]
                {String.valueOf(name)});
        boolean ret = false;
        if (cur.getCount() > 0)
        {
            ret = update_user(user, current, dev_type);
        }
        else
        {
            ret = insert_user(user, current, dev_type);
        }
        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }
        close_db_ihome();
        return ret;
    }

    /**
     * Deletes by the same key that update_or_insert_user computes. It returns true even when no
     * row matched, and user must not be null.
     */
    public boolean remove_user(Context ctx, UserInfo user)
    {
        open_db_ihome(ctx);
        String name = "";
        if (user.is_phone_user)
        {
            name = user.username;
        }
        else
        {
            if (user.dev == null || user.num_dev <= 0)
                return false;

            name = MyUtils.FormatSn(user.dev[0].sn);
        }
        db_ihome.delete(table_user, table_user_sn_or_phone + " = ?", new String[]
                {name});
        close_db_ihome();

        return true;
    }

    /**
     * Returns phone_uuid_str from the last row the cursor yields, or null when the table is empty.
     */
    public String get_old_uuid(Context ctx)
    {
        String ret = null;
        open_db_ihome(ctx);
        Cursor cur = db_ihome.rawQuery("SELECT * FROM " + table_phone_uuid + ";", null);
        if (cur.getCount() > 0)
        {
            while (cur.moveToNext())
            {
                ret = cur.getString(1);
            }
        }
        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }
        close_db_ihome();
        return ret;
    }
}
