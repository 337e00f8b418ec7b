/*
 * Lists the stored messages for one device, using the device's serial number to name a per-device
 * message table. init resolves the device from the dev_handle extra, makes sure the table exists,
 * loads all its messages and builds a parallel list of titles. The two lists must stay aligned by
 * index, because the adapter reads titles from one and receipt times from the other. A tap opens a
 * message according to its format, first marking it read, and a long press offers view, delete one
 * or delete all. Deleting the last message or clearing the table closes the screen.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.NoticeNode;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MyNoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    public static final int MSG_BUSSINESS = 6;
    public static final int MSG_SYSTEM = 5;

    /**
     * Values of NoticeNode.noticeFormat: FMT_HTTP holds page content, FMT_URL an address to load,
     * and FMT_STRING plain text shown in a dialog.
     */
    private static final int FMT_HTTP = 0;
    private static final int FMT_URL = 1;
    private static final int FMT_STRING = 2;


    private ListView noticeListView;
    private ArrayList<String> noticeDigest; // 通知摘要
    private ArrayList<NoticeNode> notices;
    private MyAdapter adapter;

    private String username; // 每个用户标示
    /**
     * Resolved in init; its serial number, as a string, names the message table in every database
     * call.
     */
    private DevInfo devInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_notice);
        setTitle(getString(R.string.my_inf));
        init();
        // init may already have called finish(); the adapter is still set up unless the title list
        // was never built.
        if (isFinishing() && noticeDigest == null) {
            return;
        }

        adapter = new MyAdapter(this, noticeDigest);
        noticeListView.setAdapter(adapter);

        noticeListView.setOnItemClickListener(this);
        noticeListView.setOnItemLongClickListener(this);

    }

    /**
     * For FMT_HTTP no message is set, so the dialog shows only its title.
     */
    public void showAlert(int type, String msg) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.msg_detail));
        if (type != FMT_HTTP)
            dialog.setMessage(msg);
        dialog.setCancelable(true);

        dialog.show();

    }

    /**
     * position indexes notices and noticeDigest alike. An unread message is marked read in the
     * device's table before it is shown, but the read flag of the node in memory is not changed
     * here.
     */
    public void checkDetails(int position) {
        NoticeNode node = notices.get(position);
        int format = node.noticeFormat;
        int reportId = (int)node.reportId;
        String md5Url = node.detailsUrl;
        if (node.read == 0)
            SQLiteUtils.updateCmtRead(this, reportId, "" + devInfo.sn);

        switch (format) {
            case FMT_HTTP:
                Intent intent1 = new Intent(this, WebPageActivity.class);
                intent1.putExtra("url", "file://" + getHtmlPath(md5Url));
                intent1.putExtra("title", notices.get(position).notice);
                startActivity(intent1);
                break;
            case FMT_URL:
                Intent intent3 = new Intent(this, WebPageActivity.class);
                intent3.putExtra("url", md5Url);
                intent3.putExtra("title", notices.get(position).notice);
                startActivity(intent3);
                break;
            case FMT_STRING:
                // For this format detailsUrl holds the message text itself.
                showAlert(FMT_STRING, notices.get(position).detailsUrl);
            break;
        }
    }

    /**
     * Each call overwrites the single temp.html under fans_box_temp, so only the latest page
     * exists at any time. The path is returned even when writing fails, in which case the file may
     * be empty or absent.
     */
    public String getHtmlPath(String content) {
        // Writes the content into a temp file in the private application space.
        File file = new File(getFilesDir().getAbsolutePath() + "/fans_box_temp");
        if (!file.exists()) {
            file.mkdir();
        }

        File outFile = new File(file.getAbsolutePath() + "/temp.html");

        if (outFile.exists())
            outFile.delete();

        FileOutputStream os = null;
        try {
            outFile.createNewFile();
            os = new FileOutputStream(outFile);
            // getBytes() encodes with the platform's default charset.
            os.write(content.getBytes());
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return outFile.getPath();
    }

    /**
     * Copies a database file byte for byte into this app's files directory in 1 KB chunks, then
     * shows a notice and closes the screen whether or not the copy succeeded.
     */
    public void swap() {
        File databa = new File(getFilesDir().getPath() + "/ihome.db");
        FileOutputStream out = null;
        FileInputStream in = null;
        try {
            out = new FileOutputStream(databa);
            in = new FileInputStream(new File("/data/data/com.galmevo.smarthome/databases/ihome.db"));

            byte[] buffer = new byte[1024];
            int n = -1;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        AlertToast.showAlert(this, "数据库转移完毕");
        finish();
    }

    /**
     * Every path here that calls finish() returns early except the empty-table check, which goes
     * on to build an empty title list.
     */
    public void init() {
        username = getIntent().getStringExtra("username");
        // devInfo is looked up from the "dev_handle" extra; if the lookup fails the screen closes
        // below.
        if (username == null) {
            Bundle b = getIntent().getExtras();
            // Falls back to the extras bundle when getStringExtra found nothing.
            username = b.getString("username");
        }
        devInfo = CLib.DevLookup(getIntent().getIntExtra("dev_handle", 0));

        if (devInfo == null) {
            AlertToast.showAlert(this, getString(R.string.fail_receive_username));
            finish();
            return;
        }

        // Whatever the intent supplied, username is replaced with the serial number, so the
        // deletes use the same table name as the lookups.
        username = "" + devInfo.sn;

        if (SQLiteUtils != null) {
            SQLiteUtils.createCmtTable(this, "" + devInfo.sn);

            notices = SQLiteUtils.getAllCmtMsg(this, "" + devInfo.sn);
        } else {
            AlertToast.showAlert(this, getString(R.string.err_open));
            finish();
            return;
        }

        if (SQLiteUtils.getCmtMsgSize(this, "" + devInfo.sn) <= 0) {
            AlertToast.showAlert(this, getString(R.string.no_cmt_message));
            finish();
        }

        noticeDigest = new ArrayList<String>();
        int len = notices.size();
        // A message without a title shows as an empty row rather than null.
        for (int i = 0; i < len; i++) {
            if (notices.get(i).notice == null) {
                noticeDigest.add("");
            } else {
                noticeDigest.add(notices.get(i).notice);
            }
        }
    }

    @Override
    protected void initSubView() {
        noticeListView = (ListView) findViewById(R.id.common_list);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
        // The order of these items fixes the textPosition cases below: 0 views the message, 1
        // deletes this message, 2 deletes all.
        String[] statuslist = new String[] {
                getString(R.string.check_msg_detail),
                getString(R.string.delete_this_msg), getString(R.string.delete_all)
        };

        new CustomDialog(this)
                .setTitle(getString(R.string.title_control))
                .setCancelable(true)
                .setItems(statuslist, new CustomDialogInterface.OnClickListener() {

                    @Override
                    public void onClick(CustomDialogInterface dialog, int textPosition,
                            CharSequence text) {
                        switch (textPosition) {
                            case 0:
                                checkDetails(position);
                                break;
                            case 1:

                                // The row is deleted from the database first, then removed from
                                // both lists at the same index so they stay aligned for the
                                // adapter.
                                SQLiteUtils.deleteCmtMsg(MyNoticeActivity.this, (int)notices.get(position).reportId,
                                        username);
                                noticeDigest.remove(position);
                                notices.remove(position);

                                // notifyDataSetChanged still runs after finish(), since finish
                                // only schedules the close.
                                if (notices.size() == 0)
                                    finish();

                                adapter.notifyDataSetChanged();

                                break;
                            case 2:
                                // Drops the whole table for this device.
                                SQLiteUtils.deleteCmtTable(MyNoticeActivity.this, username);
                                AlertToast
                                        .showAlert(MyNoticeActivity.this,
                                                getString(R.string.all_delete));
                                finish();
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }

                }).show();

        // Returning true consumes the long press so it does not also trigger onItemClick.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        checkDetails(position);
    }

    /**
     * Holds the two text views of a row so that recycled rows can skip findViewById.
     */
    public class ViewHolder {
        TextView textView;
        TextView textViewTime;

        public void initViewHolder(View view) {

            if (view != null) {
                textView = (TextView) view.findViewById(R.id.notice_title);
                textViewTime = (TextView) view.findViewById(R.id.notice_title_time);
            }
        }
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * This is the activity's noticeDigest list itself, so removals made there show up after
         * notifyDataSetChanged.
         */
        private ArrayList<String> arrayList;

        public MyAdapter(Context context, ArrayList<String> array) {
            arrayList = array;

            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Both branches set the title from arrayList and the time from notices at the same
            // position; a new row is inflated and tagged only when no recycled view is passed in.
            ViewHolder viewHolder = null;

            if (convertView != null) {
                viewHolder = (ViewHolder)convertView.getTag();
                viewHolder.textView.setText(arrayList.get(position));
                viewHolder.textViewTime.setText(notices.get(position).receiptTime);
            } else {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.my_notice_item, null);
                viewHolder.initViewHolder(convertView);
                viewHolder.textView.setText(arrayList.get(position));
                viewHolder.textViewTime.setText(notices.get(position).receiptTime);

                convertView.setTag(viewHolder);
            }

            return convertView;
        }
    }
}
