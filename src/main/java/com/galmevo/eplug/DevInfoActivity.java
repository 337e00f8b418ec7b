/*
 * Shows a scrolling list of status details for one device or RF sub-device, chosen by the handle
 * and flags in the launching Intent's extras. onCreate reads those extras, initViews attaches
 * DevinfoAdapter to the list, and initData queries a fresh SlaveStatInfo and rebuilds the shared
 * mData list through a fixed sequence of get...Info helpers. Each helper appends row maps keyed by
 * "style", "title", "content_title", "content_desp" and sometimes "data". A Timer posts to the
 * main-thread Handler every five seconds so the rebuild runs again there. Seven quick taps on the
 * first row, or a tap on the more-info header, flips a flag and rebuilds the list; a detail dialog
 * shows MoreInfoData through MoreInfoAdapter.
 */
package com.galmevo.eplug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.FlashBlock;
import com.ixnezo.clib.LanClient;
import com.ixnezo.clib.NinterfaceInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DevInfoActivity extends BaseActivity{

    /**
     * Serial number taken from the "slave_sn" extra and shown through MyUtils.formatSnShow in the
     * system-info row; it stays null when the activity starts without extras.
     */
    private Long slave_sn;

    private ListView list_info;
    private DevinfoAdapter info_adapter;
    /**
     * Rows rendered by DevinfoAdapter, one map per row. initData clears and refills it on every
     * refresh, and onDestroy sets it to null, which is why the adapter and the handler test it for
     * null.
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

    private Bundle Extras;
    /**
     * Handle passed to every CLib, UserManager and MyUtils lookup here; it stays 0 when there are
     * no extras.
     */
    private int slave_handle = 0;
    private Slave slave;
    private int slave_type;
    /**
     * For a non-RF device, refreshDevInfo fills this field. For an RF sub-device, getVersionInfo
     * overwrites it with a virtual DevInfo built from the Slave's dev_info.
     */
    private DevInfo dev;
    private boolean isAirPlug = true;
    /**
     * Copied from the "showAllInfo" extra; getMoreInfo and the current/voltage rows in
     * getAdvancedInfo need it to be true.
     */
    private boolean showAllInfo = false;
    /**
     * Expanded state of the more-info section, toggled by tapping its header. It starts true, so
     * the section's detail rows show on the first build.
     */
    private boolean isDisplayMoreInfo = true;
    /**
     * Becomes true on the seventh tap on the first row and is never set back to false in this
     * class, so the debug rows stay for the life of the activity.
     */
    private boolean isDisplayHideInfo = false;
    /**
     * Copied from the "is_rf_slave" extra. It decides whether a Slave or a DevInfo is fetched, and
     * it drops or relabels several rows.
     */
    private boolean isRFSlave = false;

    private View venv_bg;

    /**
     * Position of the first visible row and the pixel offset of its top, saved by the scroll
     * listener and passed to setSelectionFromTop after each rebuild so the five-second refresh
     * keeps the user's place.
     */
    private int scrollPos;
    private int scrollTop;
    private ListView popList;

    /**
     * Rows for the detail dialog, keyed "title" and "desp". The click handler clears and refills
     * it before each dialog opens.
     */
    private List<Map<String, Object>> MoreInfoData = new ArrayList<Map<String, Object>>();
    private String cpu_usage = null;
    private String mem_usage = null;

    /**
     * Taps on the first row within the current window. The window is 20000 ms counted from the
     * first tap, and seven taps unlock the hidden debug rows.
     */
    private int clickCounter = 0;
    private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 20000;
    private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 7;

    /**
     * Reused on every rebuild of the debug rows and filled by CLib.ClDevFlashUpgradeQuery.
     */
    private ArrayList<FlashBlock> flashBlock = new ArrayList<FlashBlock>();

    /**
     * Posts a reset to a Handler bound to the calling thread's looper, which is the UI thread when
     * called from the tap listener. The window is measured from the first tap only, so a slow
     * seventh tap can land after the reset and start counting again from one.
     */
    private void clearClickCounterDelayed(long delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                clickCounter = 0;
            }
        }, delay);
    }

    /**
     * Renders mData rows. Each row can show a section header (shown only when "title" is
     * non-empty) and a content bar pairing "content_title" with "content_desp".
     */
    private class DevinfoAdapter extends BaseAdapter{

        private LayoutInflater mInflater;
        private final Context mContext;
        private int txtColor;

        private DevinfoAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
            // The theme colour is read once per adapter and applied to every description text.
            txtColor = AppStyleManager.getStyleRGBColor(mContext);
        }
        @Override
        public int getCount() {
            // Returns 0 once onDestroy has set mData to null, so a late layout pass draws nothing
            // instead of dereferencing it.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return mData.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view is inflated only when there is none to recycle. A recycled view carries its
            // ViewHolder in the tag, so visibility and text must be set again for every row, and
            // the branches below do that.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.liststyle_devinfo, null);
                holder = new ViewHolder();
                holder.initSubView(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            final Map<String, Object> itemm_info = mData.get(position);

            // Sections are marked by putting the header text on the first row only and "" on the
            // rest, so a non-empty title both starts a section and shows the header.
            Object objTitle = itemm_info.get("title");
            if(objTitle != null){
                final String title = (String)objTitle;
                if(!title.isEmpty()){
                    holder.txt_type_title.setText(title);
                    holder.view_type_title.setVisibility(View.VISIBLE);

                    // Only the more-info header shows an arrow: down while isDisplayMoreInfo is
                    // true (expanded), right while collapsed.
                    if(title.equals(getString(R.string.v3_dev_advanced_more_info))){
                        holder.iv_expand.setVisibility(View.VISIBLE);
                        if(isDisplayMoreInfo)
                            bitmapUtils.display(holder.iv_expand, R.drawable.com_down_arrow);
                        else
                            bitmapUtils.display(holder.iv_expand, R.drawable.com_right_arrow);
                    }
                    else
                        holder.iv_expand.setVisibility(View.GONE);
                }
                else
                    holder.view_type_title.setVisibility(View.GONE);
            }
            else
                holder.view_type_title.setVisibility(View.GONE);

            // A row with no content_title hides its bar. The collapsed more-info row is an
            // example: it carries only the header, so just the arrow title shows.
            if(itemm_info.get("content_title") != null){
                holder.bar.setVisibility(View.VISIBLE);
                holder.txt_content_title.setText((String)itemm_info.get("content_title"));
            }
            else
                holder.bar.setVisibility(View.GONE);

            if(itemm_info.get("content_desp") != null){
                holder.txt_content_desp.setTextColor(txtColor);
                holder.txt_content_desp.setText((String)itemm_info.get("content_desp"));
            }
            // Both listeners are attached on every bind because views are recycled. The title
            // listener goes on the header view and the first-item listener on the content bar of
            // row 0.
            addTitleClickListener(holder, itemm_info);
            addFirstItemClickListener(holder, position);

            return convertView;
        }

        /**
         * Fills MoreInfoData according to the row's "style" and then opens the detail dialog.
         * Style 2 reads an NinterfaceInfo from "data", style 3 reads a LanClient from "data",
         * style 1 reads the SSID and "content_wifipwd", and style 0 or any other value returns
         * without a dialog. The casts need every row to carry an Integer "style".
         */
        private void addClickListener(ViewHolder holder, final Map<String, Object> itemm_info) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    if((Integer)itemm_info.get("style") == 0){
                        //Sub item.
                        return;
                    }
                    else if((Integer)itemm_info.get("style") == 2){
                        //Use interface.

                        MoreInfoData.clear();

                        NinterfaceInfo temp_interfaceinfo = (NinterfaceInfo) itemm_info.get("data");
                        // "#.00" always prints two decimals. For example, 1536 bytes becomes
                        // 1536/1024 = 1.5, shown as "1.50 KB".
                        DecimalFormat numberFormat =new DecimalFormat("#.00");

                        Map<String,Object> detail_title = new HashMap<String,Object>();
                        detail_title.put("title", itemm_info.get("content_title"));
                        detail_title.put("desp", itemm_info.get("content_desp"));
                        MoreInfoData.add(detail_title);

                        Map<String,Object> ip_addr = new HashMap<String,Object>();
                        ip_addr.put("title", getString(R.string.intelcenter_ip_addr));
                        ip_addr.put("desp", getIPString(temp_interfaceinfo.ipaddr));
                        MoreInfoData.add(ip_addr);

                        Map<String,Object> connect_stat = new HashMap<String,Object>();
                        connect_stat.put("title", getString(R.string.intelcenter_connect_stat));
                        if(temp_interfaceinfo.isIpValid)
                            connect_stat.put("desp", getString(R.string.intelcenter_connect_stat_on));
                        else
                            connect_stat.put("desp", getString(R.string.intelcenter_connect_stat_off));
                        MoreInfoData.add(connect_stat);

                        Map<String,Object> mtu = new HashMap<String,Object>();
                        mtu.put("title", "MTU:");
                        mtu.put("desp", ""+temp_interfaceinfo.mtu);
                        MoreInfoData.add(mtu);

                        //Info: Receive.
                        Map<String,Object> tx_rx_Info = new HashMap<String,Object>();
                        tx_rx_Info.put("title", getString(R.string.intelcenter_bytes_packetrecept));

                        // Byte counts below 1024 are shown raw, counts up to 1 MiB in KB, and
                        // larger counts in M. For example, rxBytes of 3145728 gives
                        // 3145728/1048576 = 3.0, shown as "3.00 M".
                        if(temp_interfaceinfo.rxBytes < 1024)
                            tx_rx_Info.put("desp", temp_interfaceinfo.rxBytes+" Bytes");
                        if(temp_interfaceinfo.rxBytes > 1024 && temp_interfaceinfo.rxBytes < 1024 * 1024)
                            tx_rx_Info.put("desp", numberFormat.format(((float)temp_interfaceinfo.rxBytes)/ (1024f)) +" KB");
                        else if(temp_interfaceinfo.rxBytes > 1024 * 1024)
                            tx_rx_Info.put("desp", numberFormat.format(((float)temp_interfaceinfo.rxBytes)/ (1024f * 1024f)) +" M");

                        MoreInfoData.add(tx_rx_Info);

                        //Info: Send.
                        Map<String,Object> tx_tx_Info = new HashMap<String,Object>();
                        tx_tx_Info.put("title", getString(R.string.intelcenter_bytes_packetsend));

                        // Sent bytes use the same three ranges and format as received bytes above.
                        if(temp_interfaceinfo.txBytes < 1024)
                            tx_tx_Info.put("desp", temp_interfaceinfo.txBytes+" Bytes");
                        if(temp_interfaceinfo.txBytes > 1024 && temp_interfaceinfo.txBytes < 1024 * 1024)
                            tx_tx_Info.put("desp", numberFormat.format(((float)temp_interfaceinfo.txBytes)/ (1024f)) +" KB");
                        else if(temp_interfaceinfo.txBytes > 1024 * 1024)
                            tx_tx_Info.put("desp", numberFormat.format(((float)temp_interfaceinfo.txBytes)/ (1024f * 1024f)) +" M");

                        MoreInfoData.add(tx_tx_Info);

                    }
                    else if((Integer)itemm_info.get("style") == 3){
                        //User info.

                        MoreInfoData.clear();

                        LanClient temp_cli = (LanClient) itemm_info.get("data");

                        Map<String,Object> detail_title = new HashMap<String,Object>();
                        detail_title.put("title", itemm_info.get("content_title"));
                        detail_title.put("desp", itemm_info.get("content_desp"));
                        MoreInfoData.add(detail_title);

                        Map<String,Object> cli_ip = new HashMap<String,Object>();
                        cli_ip.put("title", getString(R.string.intelcenter_ip_addr));
                        cli_ip.put("desp", getIPString(temp_cli.cliIp));
                        MoreInfoData.add(cli_ip);

                        Map<String,Object> cli_mac = new HashMap<String,Object>();
                        cli_mac.put("title", getString(R.string.intelcenter_mac_addr));
                        cli_mac.put("desp", ""+temp_cli.cliMacString);
                        MoreInfoData.add(cli_mac);

                        Map<String,Object> cli_online = new HashMap<String,Object>();
                        cli_online.put("title", getString(R.string.intelcenter_access_way));

                        if(temp_cli.cliIsFromWifi)
                            cli_online.put("desp", getString(R.string.intelcenter_access_way_wireless));
                        else
                            cli_online.put("desp", getString(R.string.intelcenter_access_way_wire));

                        MoreInfoData.add(cli_online);
                    }
                    else if((Integer)itemm_info.get("style") == 1){
                        //Wireless info.
                        MoreInfoData.clear();

                        // The SSID comes from the row's description. The password comes from the
                        // separate "content_wifipwd" key, which a style-1 row must carry for this
                        // entry to show text.
                        Map<String,Object> wifi_id = new HashMap<String,Object>();
                        wifi_id.put("title", "SSID:");
                        wifi_id.put("desp", itemm_info.get("content_desp"));
                        MoreInfoData.add(wifi_id);

                        Map<String,Object> wifi_pwd = new HashMap<String,Object>();
                        wifi_pwd.put("title", getString(R.string.intelcenter_access_way_wireless_password));
                        wifi_pwd.put("desp", itemm_info.get("content_wifipwd"));
                        MoreInfoData.add(wifi_pwd);

                    }
                    else
                        return;

                    // The dialog reads MoreInfoData when it builds its adapter, so it must open
                    // after the list has been filled above.
                    showRechargeDialog(null);
                }
            });
        }

        /**
         * Only row 0 gets this listener, and taps are ignored for RF sub-devices. For example,
         * taps 3 to 6 toast the remaining count (4, 3, 2, 1), and tap 7 sets isDisplayHideInfo and
         * rebuilds the list, provided all seven fall within 20 s of the first tap.
         */
        private void addFirstItemClickListener(ViewHolder holder, final int position) {
            if(position == 0){
                holder.bar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!isRFSlave) {
                            if(clickCounter == 0){
                                // The reset is scheduled only on the first tap of a window, so one
                                // delayed reset covers the whole sequence.
                                clearClickCounterDelayed(DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME);
                            }
                            clickCounter ++;

                            // The flag test makes the unlock happen once; later taps still count
                            // but neither rebuild nor toast.
                            if((clickCounter >= DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) && !isDisplayHideInfo){
                                isDisplayHideInfo = true;
                                initData();
                            }

                            if(!isDisplayHideInfo && clickCounter >=3 && clickCounter < DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER){
                                String clickPrompt = getString(R.string.intelcenter_click_prompt);
                                int remainingCount = DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER - clickCounter;

                                // The prompt string carries an "XX" placeholder, which is replaced
                                // by the remaining tap count; at clickCounter 3 the toast shows 4.
                                AlertToast.showShortAlert(getApplicationContext(), clickPrompt.replace("XX", String.valueOf(remainingCount)));
                            }
                        }
                    }
                });
            }
        }

        /**
         * Only a non-empty String title gets a header listener, and only the more-info header acts
         * on a tap. It flips isDisplayMoreInfo, and initData rebuilds the list so getMoreInfo or
         * getMoreYinsuInfo adds the detail rows or only the bare header.
         */
        private void addTitleClickListener(ViewHolder holder, final Map<String, Object> itemm_info) {
            final String title;
            Object objTitle = itemm_info.get("title");
            if (objTitle != null && objTitle instanceof String) {
                title = (String) objTitle;
                if (!title.isEmpty()) {
                    holder.view_type_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(title.equals(getString(R.string.v3_dev_advanced_more_info))){
                                isDisplayMoreInfo = !isDisplayMoreInfo;
                                initData();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Adapter for the detail dialog's list, backed by the outer MoreInfoData. getItem returns null
     * and every id is 0, so only getView matters here.
     */
    public class MoreInfoAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MoreInfoAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            int ret = 0;
            if (MoreInfoData != null)
                ret = MoreInfoData.size();
            return ret;
        }

        public Object getItem(int index) {
            return null;
        }

        public long getItemId(int index) {
            return 0;
        }

        public View getView(int index, View view, ViewGroup group) {
            MoreInfoViewHolder holder;

            if (view == null) {
                holder = new MoreInfoViewHolder();
                view = mInflater.inflate(R.layout.liststyle_slaveinfo_detail, null);

                holder.title = (TextView) view.findViewById(R.id.slaveinfo_detail_title);
                holder.desp = (TextView) view.findViewById(R.id.slaveinfo_detail_desp);
                view.setTag(holder);
            } else {
                holder = (MoreInfoViewHolder) view.getTag();
            }

            // Each MoreInfoData map holds Strings under "title" and "desp". The click handler
            // converts numbers such as the MTU to text before storing them.
            holder.title.setText((String) MoreInfoData.get(index).get("title"));
            holder.desp.setText((String) MoreInfoData.get(index).get("desp"));
            return view;
        }
    }

    public final class MoreInfoViewHolder {
        TextView title;
        TextView desp;
    }

    public class ViewHolder {
        View bar;
        ImageView iv_expand;
        TextView txt_content_desp;
        TextView txt_content_title;
        TextView txt_type_title;
        View view_type_title;

        public void initSubView(View view) {
            view_type_title = view.findViewById(R.id.RelativeLayout_list_title);
            txt_type_title = (TextView) view.findViewById(R.id.list_devinfo_title);
            bar = view.findViewById(R.id.RelativeLayout_list_devinfo_content);
            txt_content_title = (TextView) view.findViewById(R.id.list_devinfo_content_title);
            txt_content_desp = (TextView) view.findViewById(R.id.list_devinfo_content_desp);
            iv_expand = (ImageView) view.findViewById(R.id.list_devinfo_expand);
        }
    }

    /**
     * The timer runs on its own thread, so its task only posts message 0. The Handler was created
     * on the thread that built the activity, so initData runs on the UI thread.
     */
    private Timer timer = new Timer();
    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            // onDestroy sets handler to null, and this guard stops a tick that is already running
            // from dereferencing it.
            if (handler != null)
                handler.sendEmptyMessage(0);
        }
    };

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;

            // Only message 0 is handled, by a full rebuild; other messages return false and pass
            // to the Handler's own handling.
            if (msg.what == 0) {
                ret = true;

                if (mData != null)
                    initData();
            }

            return ret;
        }
    });

    /**
     * Uses venv_bg and list_info, which initSubView assigns, so those views must already be found.
     * info_adapter is created here, and initData calls it, so this method must run before the
     * first initData.
     */
    private void initViews() {
        venv_bg.setVisibility(View.GONE);
        list_info.setBackgroundResource(R.drawable.com_bank_bg);
        list_info.setDivider(null);
        info_adapter = new DevinfoAdapter(this);
        list_info.setAdapter(info_adapter);
        list_info.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible position is saved only once scrolling stops. The top child's
                // offset is read on every state change, and 0 is used when the list has no
                // children.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    scrollPos = list_info.getFirstVisiblePosition();

                if (mData != null) {
                    View v = list_info.getChildAt(0);
                    scrollTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Refreshes only the cached object, not the list. An RF sub-device is fetched as a Slave, and
     * any other device as a DevInfo. The next timer tick redraws with the new data.
     */
    private void refreshDevInfo() {
        if (isRFSlave)
            slave = (Slave) UserManager.getObjByHandle(slave_handle, isPhoneUser);
        else {
            dev = MyUtils.getDevByHandle(slave_handle, isPhoneUser);
        }
    }


    @Override
    public void CallbackHandler(int type, int handle, int result) {
        super.CallbackHandler(type, handle, result);

        switch (type) {
        case CLib.UE_INFO_MODIFY:
            refreshDevInfo();
            break;
        default:
            break;
        }
    }

    /**
     * Appends a plain row with no "data" entry. Callers in this class pass style 0, so these rows
     * open no detail dialog.
     */
    public void buildAndAddItemToList(int style, String title, String contentTitle, String contentDesp){
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("style", style);
        item.put("title", title);

        item.put("content_title", contentTitle);
        item.put("content_desp", contentDesp);
        mData.add(item);
    }

    /**
     * Zero or negative seconds give an empty string; other values are formatted as "yyyy-MM-dd
     * HH:mm".
     */
    public String getDateString(int timeInSecond){
        String dateTime = "";
        dateTime = (timeInSecond > 0)?(com.ixnezo.clib.Timer.getTime(timeInSecond, "yyyy-MM-dd HH:mm")):"";
        return dateTime;
    }

    private String getIPString(int ip){
        if(ip == 0)
            return "";
        else
            return String.valueOf((ip >> 24) & 0xff) + "." + String.valueOf((ip >> 16) & 0xff) + "." + String.valueOf((ip >> 8) & 0xff) + "." + String.valueOf((ip >> 0) & 0xff);
    }

    /**
     * Shows only the top three bytes and drops the lowest; for example, 0x01020300 gives "1.2.3".
     */
    private String getVersionString(int version){
        StringBuffer strBuff = new StringBuffer();
        strBuff.append((version >> 24) & 0xff).append(".").append((version >> 16) & 0xff).append(".").append((version >> 8) & 0xff);

        return strBuff.toString();
    }

    /**
     * Variant of the more-info section used for IJ_YINSU_WIFI_LIGHT. It adds nothing when info is
     * null or its stats are invalid. Expanded, the header row also shows the SMT software version;
     * collapsed, the header row has no content_title, so only the header with its arrow shows.
     */
    private void getMoreYinsuInfo(SlaveStatInfo info){
        if(info != null){
            if(!info.is_stat_valid){
                Log.e("SlaveStatInfo"," is_stat_valid=" + info.is_stat_valid);
                return;
            }
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("title", getString(R.string.v3_dev_advanced_more_info));
            item.put("style", 0);
            if(isDisplayMoreInfo){
                item.put("content_title", getString(R.string.v3_dev_advanced_info_smt_soft_ver));
                item.put("content_desp", getVersionString(info.smt_soft_ver));
                mData.add(item);
            }
            else{
                mData.add(item);
            }
        }
    }

    /**
     * The more-info section for other device types, added only when showAllInfo is set and the
     * stats are valid. Expanded, it shows dev_cur_k under the header and dev_vol_k on an untitled
     * row below; collapsed, it shows only the header.
     */
    private void getMoreInfo(SlaveStatInfo info){
        //More info.
        if(info != null && showAllInfo){
            if(!info.is_stat_valid){
                Log.e("SlaveStatInfo"," is_stat_valid=" + info.is_stat_valid);
                return;
            }
            Map<String, Object> item = null;
            item = new HashMap<String, Object>();
            item.put("title", getString(R.string.v3_dev_advanced_more_info));
            item.put("style", 0);
            if(isDisplayMoreInfo){
                item.put("content_title", getString(R.string.v3_dev_advanced_info_cur_k));
                item.put("content_desp", info.dev_cur_k + "");
                mData.add(item);

                item = new HashMap<String, Object>();
                item.put("title", "");
                item.put("style", 0);
                item.put("content_title", getString(R.string.v3_dev_advanced_info_vol_k));
                item.put("content_desp", info.dev_vol_k + "");
                mData.add(item);
            }
            else{
                mData.add(item);
            }
        }
    }

    /**
     * Adds the RF STM version row only when the Slave is present and its version string is
     * non-empty.
     */
    private void getRfStmVer(Slave slave) {
        if (slave != null) {
            String ver = slave.rf_stm_ver;
            if (!TextUtils.isEmpty(ver)) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("style", 0);
                data.put("title", "");
                data.put("content_title", getString(R.string.intelcenter_rf_stm));
                data.put("content_desp", ver);
                mData.add(data);
            }
        }
    }

    /**
     * info must be non-null; initData checks it before this call. An uptime or online time of zero
     * leaves out that row, and non-zero seconds are formatted by TimeUtils.durationFormatSecond.
     */
    private void getTimeInfo(SlaveStatInfo info) {
        int uptime = info.uptime;
        int onlinetime = info.onlinetime;
        int connectinternettime = info.connInterntTime;
        if (uptime != 0) {
            Map<String, Object> mapUptime = new HashMap<String, Object>();
            mapUptime.put("style", 0);
            mapUptime.put("title", "");
            mapUptime.put("content_title",
                    getString(R.string.intelcenter_online_time));
            mapUptime.put("content_desp",
                    TimeUtils.durationFormatSecond(getBaseContext(), uptime));
            mData.add(mapUptime);
        }

        if (onlinetime != 0) {
            Map<String, Object> mapOnlinetime = new HashMap<String, Object>();
            mapOnlinetime.put("style", 0);
            mapOnlinetime.put("title", "");
            mapOnlinetime.put("content_title",
                    getString(R.string.intelcenter_connect_time));
            mapOnlinetime.put("content_desp",
                    TimeUtils.durationFormatSecond(getBaseContext(),
                            onlinetime));
            mData.add(mapOnlinetime);
        }
    }

    /**
     * Always starts the system-info section with the serial-number row, so this must be the first
     * helper initData calls. The version rows follow, each skipped when its string is null.
     */
    private void getVersionInfo(SlaveStatInfo info){
        Map<String, Object> item = null;

        item = new HashMap<String, Object>();
        item.put("style", 0);
        item.put("title", getString(R.string.intelcenter_sys_info));
        item.put("content_title", getString(R.string.intelcenter_sys_sn));
        item.put("content_desp", MyUtils.formatSnShow(slave_sn));
        mData.add(item);

        String softVersion = info.softVersion;
        String upgradeVersion = info.upgradeVersion;
        String hardVersion = info.hardVersion;
        String imgVersion = info.getImgVersion();

        //Software version.
        if (softVersion != null) {
            // For an RF sub-device, a virtual DevInfo is built from the Slave's dev_info before
            // the row is added. No row is added when dev is null or its ext_type is 38. In this
            // branch the soft version string is labelled as the hardware version.
            if(isRFSlave) {
                // Build a virtual DevInfo for the RF sub device.

                if (slave != null) {
                    dev = DevInfo.buildRFSlaveVirtualDevInfo(slave_handle, slave.dev_info);
                }

                if(dev != null && dev.ext_type != 38)
                {
                    item = new HashMap<String, Object>();
                    item.put("style", 0);
                    item.put("title", "");

                    if (!isRFSlave) {
                        softVersion += "(svn" + Integer.toString(info.devSvnVersion) + ")";
                        item.put("content_title", getString(R.string.intelcenter_sofe_version));
                    } else {
                        item.put("content_title", getString(R.string.hardware_version));
                    }

                    item.put("content_desp", softVersion);
                    mData.add(item);
                }
            }else{

                item = new HashMap<String, Object>();
                item.put("style", 0);
                item.put("title", "");

                if(!isRFSlave) {
                    // Non-RF devices get the SVN number appended. For example, "1.2.3" with
                    // devSvnVersion 456 becomes "1.2.3(svn456)".
                    softVersion += "(svn" + Integer.toString(info.devSvnVersion) + ")";
                    item.put("content_title", getString(R.string.intelcenter_sofe_version));
                }
                else{
                    item.put("content_title", getString(R.string.hardware_version));
                }

                item.put("content_desp", softVersion);
                mData.add(item);
            }
        }

        //Img version.
        if(imgVersion != null && !isRFSlave){
            item = new HashMap<String, Object>();
            item.put("style", 0);
            item.put("title", "");
            item.put("content_title", getString(R.string.intelcenter_img_version));
            item.put("content_desp", imgVersion);
            mData.add(item);
        }

        //Upgrade version.
        if(upgradeVersion != null){
            item = new HashMap<String, Object>();
            item.put("style", 0);
            item.put("title", "");

            // The same upgradeVersion value is labelled as the software version on RF sub-devices.
            if(!isRFSlave)
                item.put("content_title", getString(R.string.intelcenter_upgrade_version));
            else
                item.put("content_title", getString(R.string.software_version));

            item.put("content_desp", upgradeVersion);
            mData.add(item);
        }

        //Hardware version.
        if(hardVersion != null && !isRFSlave){
            item = new HashMap<String, Object>();
            item.put("style", 0);
            item.put("title", "");
            item.put("content_title", getString(R.string.intelcenter_hard_version));
            item.put("content_desp", hardVersion);
            mData.add(item);
        }

    }

    /**
     * Adds the wireless section only when the SSID is non-empty and a password string exists. The
     * SSID row uses style 1. The password, connect time, signal, mode, version and MAC rows follow
     * only after the hidden rows are unlocked.
     */
    private void getWirelessList(SlaveStatInfo info) {
        String ssidString = info.ssidString;
        String wifiPasswdString = info.wifiPasswdString;

        if(!(ssidString==null || ssidString.equals("")) && wifiPasswdString != null){
            //Wireless info item.
            Map<String, Object> wifiSsid = new HashMap<String, Object>();
            wifiSsid.put("title", getString(R.string.intelcenter_wireless_net));
            wifiSsid.put("style", 1);
            wifiSsid.put("content_title", getString(R.string.intelcenter_ssid));
            wifiSsid.put("content_desp", ssidString);
            mData.add(wifiSsid);

            //Wireless pwd item.
            if(isDisplayHideInfo){
                Map<String, Object> wifiPwd = new HashMap<String, Object>();
                wifiPwd.put("title", "");
                wifiPwd.put("style", 0);
                wifiPwd.put("content_title", getString(R.string.intelcenter_wifi_pwd));
                wifiPwd.put("content_desp", wifiPasswdString);
                mData.add(wifiPwd);

                //WiFi connect time.
                buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_connect_time), TimeUtils.durationFormatSecond(getBaseContext(), info.wifi_conn_time));
                //WiFi Signal intensity.
                buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_signal_intensity), String.valueOf(info.wifi_rssi));
                //WiFi Mode.
                Resources res = getResources();
                String[] wifi_moudle_text = res.getStringArray(R.array.intelcenter_wifi_mode_arr);
                String wifi_mode = null;
                // wifi_phy_mode indexes the mode name array. A negative value or one past the end
                // gives an empty description rather than an exception.
                if(info.wifi_phy_mode < wifi_moudle_text.length && info.wifi_phy_mode >= 0)
                    wifi_mode = wifi_moudle_text[info.wifi_phy_mode];
                else
                    wifi_mode = "";

                buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_mode), wifi_mode);
                //WiFi Version.
                buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_version), info.wifi_version);
                //WiFi Mac.
                StringBuffer mac_buffer = new StringBuffer();
                // Masks each byte with 0xff so negative bytes don't print as ffffff.., pads single
                // hex digits with a zero and joins them with colons; for example, bytes 0x0A and
                // 0xFF give "0a:ff". A six-byte all-zero result is not listed.
                if (info.wifi_mac != null)
                {
                    for (int i = 0; i < info.wifi_mac.length; i++)
                    {
                        if (i != 0)
                            mac_buffer.append(":");
                        String digit = Integer.toHexString(info.wifi_mac[i] & 0xff);
                        if (1 == digit.length())
                            digit = "0" + digit;
                        mac_buffer.append(digit);
                    }
                    if (!mac_buffer.toString().equals("00:00:00:00:00:00"))
                    {
                        buildAndAddItemToList(0, "", "MAC", mac_buffer.toString());
                    }
                }
            }
        }
    }

    /**
     * Debug section shown only after the hidden rows are unlocked. It also stores the CPU and
     * memory strings in the fields: a raw cpu value of 1234 becomes 12.34 and is shown as
     * "12.34%". When dev is null, the vendor id row shows the literal text "null".
     */
    private void getHideDebugInfo(SlaveStatInfo info){
        if(info == null)
            return;

        if (!info.is_stat_valid) {
            Log.e("SlaveStatInfo", " is_stat_valid=" + info.is_stat_valid);
            return;
        }

        double cpu_free = info.cpu / 100.0d;
        double mem_free = info.mem / 100.0d;
        this.cpu_usage = "" + cpu_free + "%";
        this.mem_usage = "" + mem_free + "%";

        buildAndAddItemToList(0, getString(R.string.intelcenter_device_debug_info), getString(R.string.intelcenter_device_vendorid), (dev == null) ? "null" : dev.vendor_id);
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_cpu_info), cpu_usage);
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_ram_info), mem_usage);
        //Devce connect server status.
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_connect_server_stat), String.valueOf(info.dev_to_server_stat));
        //Distribution server ip.
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_distribution_server_ip), getIPString(info.dispatch_ip));
        //Devce server ip.
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_server_ip), getIPString(info.dev_server_ip));
        //Current time.
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_current_time), getDateString(info.dev_cur_time));
        //Img compile data.
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_image_date), info.dev_img_compile_data);
        //Img compile time.
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_image_time), info.dev_img_compile_time);
        //Device domain name.
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_conect_domain_name), info.dev_domain);

        //Flash partition.
        flashBlock.clear();

        // The list is a field reused on every rebuild, so it is emptied before being handed to the
        // query.
        CLib.ClDevFlashUpgradeQuery(slave_handle, flashBlock);

        if(flashBlock != null){
            // Each flash block adds seven rows. The first row's header numbers the blocks from 1
            // ("partition info" + 1, + 2, ...), and the address is shown in hex.
            for(int i=0; i < flashBlock.size(); ++i){
                //Partition info.
                buildAndAddItemToList(0, getString(R.string.intelcenter_partition_info) + (i+1), getString(R.string.intelcenter_flash_address), Integer.toHexString(flashBlock.get(i).flash_addr));
                //Valid.
                buildAndAddItemToList(0, "", "valid", String.valueOf(flashBlock.get(i).valid));
                //Software version.
                buildAndAddItemToList(0, "", "soft_ver", String.valueOf(getVersionString(flashBlock.get(i).soft_ver)));
                //svn.
                buildAndAddItemToList(0, "", "svn", String.valueOf(flashBlock.get(i).svn));
                //len.
                buildAndAddItemToList(0, "", "len", String.valueOf(flashBlock.get(i).len));
                //crc.
                buildAndAddItemToList(0, "", "crc", String.valueOf(flashBlock.get(i).crc));
                //run.
                buildAndAddItemToList(0, "", "run", String.valueOf(flashBlock.get(i).run));
            }
        }
    }

    /**
     * Adds one style-3 row per LAN client, with the section header only on the first. The
     * LanClient goes under "data" for the detail dialog, and an empty name shows the no-name text.
     */
    private void getClientsInfo(SlaveStatInfo info){
        LanClient[] cli_info = info.clients;

        if(cli_info != null){

            boolean isFirstUser = true;

            for(int i=0; i < cli_info.length; ++i){

                LanClient client_info = cli_info[i];

                Map<String, Object> item = new HashMap<String, Object>();

                if(isFirstUser){
                    isFirstUser = false;
                    item.put("title", getString(R.string.intelcenter_user_info));
                }
                else
                    item.put("title", "");

                item.put("style", 3);
                item.put("content_title", getString(R.string.intelcenter_computer_name));
                if (client_info.cliName.length() > 0) {
                    item.put("content_desp", client_info.cliName);
                } else {
                    item.put("content_desp", getString(R.string.intelcenter_computer_noname));
                }
                item.put("data", cli_info[i]);
                mData.add(item);
            }
        }
    }

    /**
     * Adds a style-2 row for the WAN interface and, for slave_type values other than 1, 3 and 51,
     * one for the LAN interface. Each row carries its NinterfaceInfo under "data" for the detail
     * dialog.
     */
    private void getInterfaceInfo(SlaveStatInfo info) {
        NinterfaceInfo wanInfo = info.wanInfo;
        NinterfaceInfo lanInfo = info.lanInfo;

        if(wanInfo != null && !wanInfo.equals("")){
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("title", getString(R.string.intelcenter_net_interface_info));
            item.put("style", 2);
            item.put("content_title", getString(R.string.intelcenter_interface_name));
            item.put("content_desp", getString(R.string.intelcenter_outside_port));
            item.put("data", wanInfo);
            mData.add(item);
        }

        if( slave_type != 1 &&
                slave_type != 3 &&
                slave_type != 51 &&
                (lanInfo != null) &&
                !lanInfo.equals("")){
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("title", "");
            item.put("style", 2);
            item.put("content_title", getString(R.string.intelcenter_interface_name));
            item.put("content_desp", getString(R.string.intelcenter_inside_port));
            item.put("data", lanInfo);
            mData.add(item);

        }
    }

    /**
     * Nothing is added for RF sub-devices. Otherwise it adds a WAN IP row when wanInfo exists,
     * plus a second row for wired_wan_ip when that address is non-zero.
     */
    private void getIPInfo(SlaveStatInfo info){
        //IP address.
        String ipString = null;

        if(isRFSlave)
            return;

        if(info != null && info.wanInfo != null){
            //WAN Ip address.
            ipString = getIPString(info.wanInfo.ipaddr);
            Map<String, Object> ipAddr = new HashMap<String, Object>();
            ipAddr.put("title", getString(R.string.intelcenter_net_interface_info));
            ipAddr.put("style", 3);
            ipAddr.put("content_title", getString(R.string.intelcenter_ip_addr));
            ipAddr.put("content_desp", ipString);
            mData.add(ipAddr);

            if(info.wired_wan_ip != 0){
                //LAN Ip address.
                String lanAddressString = getIPString(info.wired_wan_ip);
                Map<String, Object> lanIp = new HashMap<String, Object>();
                lanIp.put("title", "");
                lanIp.put("style", 0);
                lanIp.put("content_title", getString(R.string.intelcenter_lan_ip));
                lanIp.put("content_desp", lanAddressString);
                mData.add(lanIp);
            }
        }
    }

    /**
     * An object handle yields only the infrared-id row, and only when RfWukongStat returns data.
     * Otherwise the gateway channel, connected phone count and current/voltage rows are added in
     * that order. isAdded_advance makes the "advanced info" header appear once, on whichever of
     * these rows comes first.
     */
    private void getAdvancedInfo(SlaveStatInfo info){
        //advanced info and more advanced info.
        if (MyUtils.isObjHandle(slave_handle)) {
            RfWukongStat rfWukongStat = RfWukongStat.getRFWukongStat(slave);
            if (rfWukongStat != null) {
                Map<String, Object> rfGateway = new HashMap<String, Object>();
                rfGateway.put("title", getString(R.string.v3_dev_advanced_info));
                rfGateway.put("style", 3);
                rfGateway.put("content_title", getString(R.string.rf_wukong_infrared_id));
                rfGateway.put("content_desp", "" + (int)rfWukongStat.ir_id);
                mData.add(rfGateway);
            }
        } else {
            int isAdded_advance = 0;

            if(isDisplayHideInfo) {
                RFDevGwInfo rfDevGwInfo = RFDevGwInfo.getGwInfoFromDev(dev);
                if(rfDevGwInfo != null){
                    Map<String, Object> rfGateway = new HashMap<String, Object>();
                    rfGateway.put("title", getString(R.string.v3_dev_advanced_info));
                    rfGateway.put("style", 3);
                    rfGateway.put("content_title", getString(R.string.rf_gw_channel));
                    rfGateway.put("content_desp", (int)rfDevGwInfo.channel + "");
                    mData.add(rfGateway);

                    isAdded_advance = 1;
                }
            }

            {
                //Devce connect phone number.
                if(info.dev_cur_phone_num >= 0){
                    Map<String, Object> progress = new HashMap<String, Object>();
                    if(isAdded_advance == 1)
                        progress.put("title", "");
                    else
                        progress.put("title", getString(R.string.v3_dev_advanced_info));
                    progress.put("style", 3);
                    progress.put("content_title", getString(R.string.v3_dev_advanced_info_phone_num));
                    progress.put("content_desp", info.dev_cur_phone_num+ "");
                    mData.add(progress);

                    isAdded_advance = 1;
                }

                if(isDisplayHideInfo && info.is_stat_valid && showAllInfo){
                    //Current device.
                    Map<String, Object> progress = new HashMap<String, Object>();
                    if(isAdded_advance == 1)
                        progress.put("title", "");
                    else
                        progress.put("title", getString(R.string.v3_dev_advanced_info));
                    progress.put("style", 0);
                    progress.put("content_title", getString(R.string.v3_dev_advanced_info_cur));
                    // dev_cur and dev_vol are divided by 1000 before the unit text is appended;
                    // for example, dev_cur 1500 is shown as "1.5" followed by the current unit.
                    progress.put("content_desp", (info.dev_cur / 1000.0f) + getString(R.string.v3_dev_advanced_info_units_cur));
                    mData.add(progress);

                    Map<String, Object> volProgress = new HashMap<String, Object>();
                    volProgress.put("title", "");

                    volProgress.put("style", 0);
                    volProgress.put("content_title", getString(R.string.v3_dev_advanced_info_vol));
                    volProgress.put("content_desp", info.dev_vol / 1000.0f + getString(R.string.v3_dev_advanced_info_units_vol));
                    mData.add(volProgress);
                }
            }
        }
    }

    /**
     * Formats CPU and memory the same way as the debug section and adds the serial row under a
     * system-info header. The two usage rows are added only when isAirPlug is false.
     */
    private void getCPUMEMInfo(SlaveStatInfo info){
        double cpu_free = info.cpu / 100.0d;
        double mem_free = info.mem / 100.0d;
        this.cpu_usage = "" + cpu_free + "%";
        this.mem_usage = "" + mem_free + "%";

        // Set the CPU and Memory usage.
        if (this.cpu_usage != null && this.mem_usage != null)
        {
            Map<String, Object> sn_info = new HashMap<String, Object>();
            sn_info.put("style", 0);
            sn_info.put("title", getString(R.string.intelcenter_sys_info));
            sn_info.put("content_title", getString(R.string.intelcenter_sys_sn));
            sn_info.put("content_desp", MyUtils.formatSnShow(slave_sn));
            mData.add(sn_info);

            if (!isAirPlug)
            {
                Map<String, Object> cpu_info = new HashMap<String, Object>();
                cpu_info.put("style", 0);
                cpu_info.put("title", "");
                cpu_info.put("content_title", getString(R.string.intelcenter_cpu_info));
                cpu_info.put("content_desp", this.cpu_usage);
                mData.add(cpu_info);

                Map<String, Object> mem_info = new HashMap<String, Object>();
                mem_info.put("style", 0);
                mem_info.put("title", "");
                mem_info.put("content_title", getString(R.string.intelcenter_ram_info));
                mem_info.put("content_desp", this.mem_usage);
                mData.add(mem_info);
            }
        }
    }

    /**
     * Rebuilds the whole list. The helper calls run in display order, and several are gated by
     * isDisplayHideInfo or slave_type. If the stats or a needed RF Slave are missing, it shows an
     * error toast and finishes the activity instead, and this can happen on any five-second
     * refresh.
     */
    private void initData() {
        SlaveStatInfo info;

        setTitle(WuDev.getWuDevName(slave_handle, isPhoneUser));
        info = CLib.clLookupSlaveStatInfo(slave_handle);
        Slave currentSlave = MyUtils.getSlaveBySlaveHandle(slave_handle, isPhoneUser);

        if (info == null || (isRFSlave && currentSlave == null))
        {
            AlertToast.showAlert(this, getString(R.string.common_err_getdata));
            finish();
            return ;
        }

        // mData is null only after onDestroy; the check keeps a late call from failing at this
        // step.
        if(mData != null)
            mData.clear();

        //Add version info to the mData.
        getVersionInfo(info);

        //Add time info to the mData.
        if(isDisplayHideInfo) {
            getRfStmVer(currentSlave);
            getTimeInfo(info);
        }

        //Add wireless list to the mData.
        getWirelessList(info);

        //Add user info to the mData.
        if(isDisplayHideInfo) {
            getClientsInfo(info);
            //Add IP info to the mData.
            getIPInfo(info);
        }

        // slave_type 82 gets neither the advanced nor the more-info section. IJ_YINSU_WIFI_LIGHT
        // uses its own more-info variant, and every other type uses getMoreInfo.
        if(slave_type != 82)
        {
            //Add advanced info and more advanced info to the mData.
            getAdvancedInfo(info);
            if(slave_type == Slave.IJ_YINSU_WIFI_LIGHT)
                getMoreYinsuInfo(info);
            else
                getMoreInfo(info);
        }

        if(isDisplayHideInfo){
            //Add device hide Debug info to the mData.
            getHideDebugInfo(info);
        }

        // The adapter is notified first and the saved scroll offset restored after, so the list
        // returns to where the user was.
        info_adapter.notifyDataSetChanged();
        list_info.setSelectionFromTop(scrollPos, scrollTop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Extras = getIntent().getExtras();
        if (Extras != null)
        {
            // The immerse flag is applied before setContentView and again after the other extras
            // are read.
            setImmerseAdjustEnable(Extras.getBoolean("immerse", false));
        }

        setContentView(R.layout.eplug_page_list);

        setTitle(getString(R.string.intelcenter_title));

        if (Extras != null) {
            // The handle and isRFSlave must be set before refreshDevInfo below, which reads both.
            slave_handle = Extras.getInt("slave_handle", 0);
            slave_sn = Extras.getLong("slave_sn", 0l);
            slave_type = Extras.getInt("slave_type", 0);
            showAllInfo = Extras.getBoolean("showAllInfo");
            isRFSlave = Extras.getBoolean("is_rf_slave");

            // The device name is wrapped in curly quotes. initData later calls setTitle with
            // WuDev.getWuDevName, so this title lasts only until the first rebuild.
            setTitle("\u201c"+Extras.getString("slave_name")+"\u201d"+getString(R.string.intelcenter_title));
            setTitleVisibility(Extras.getBoolean("ShowTitle", true));

            refreshDevInfo();

            setImmerseAdjustEnable(Extras.getBoolean("immerse", false));
        }

        // Order matters: initViews creates info_adapter, which initData uses. The timer starts
        // last, and its first tick runs 5 s after the first build, then every 5 s.
        initViews();
        initData();

        timer.schedule(task, 5000, 5000);
    }

    /**
     * Finds the root and list views; initViews reads both.
     */
    @Override
    protected void initSubView() {
        venv_bg = findViewById(R.id.RelativeLayout_page_list);
        list_info = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The timer is cancelled first so no new ticks post messages. Then mData and handler are set
     * to null, which the null guards in getCount, the handler and the timer task rely on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mData != null)
        {
            mData.clear();
            mData = null;
        }

        handler = null;
    }

    /**
     * Builds a new dialog with a fresh MoreInfoAdapter each time it is called, so it shows
     * whatever MoreInfoData holds at that moment. The OK button's listener does nothing, and
     * AlertDialog closes the dialog on its own when a button is pressed.
     */
    public void showRechargeDialog(View container) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemDlg = mInflater.inflate(R.layout.page_scene_list, null);

        popList = (ListView)itemDlg.findViewById(R.id.ListView_page_scene_list);
        popList.setDivider(null);
        popList.setAdapter(new MoreInfoAdapter(this));
        AlertDialog.Builder serviceRechargeDlg;
        serviceRechargeDlg = new AlertDialog.Builder(this);
        serviceRechargeDlg.setView(itemDlg);
        serviceRechargeDlg.setTitle(R.string.intelcenter_detail_info);
        serviceRechargeDlg.setIcon(R.drawable.ic_dialog_info);
        serviceRechargeDlg.setPositiveButton(
                getString(R.string.common_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        serviceRechargeDlg.show();
    }

}
