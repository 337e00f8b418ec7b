/*
 * Shows the communication history of an RF slave device as an expandable list grouped by day, with
 * a page header that shows the date of the group at the top of the screen. onCreate reads the
 * slave handle from the intent, resolves the device and its CpScenePanel data, and closes the page
 * if that data is not valid. History comes from the shared helper on ChengpuTab: a summary
 * callback starts a query, and each item callback pulls the records and calls refreshHistory.
 * refreshHistory rebuilds groupData (one timestamp per day) and childData (that day's records),
 * which the adapter and changeHeadView read as parallel lists indexed by group. The header tracks
 * the scroll position and is updated when scrolling stops, after a refresh and when the to-top
 * button is pressed.
 */
package com.galmevo.rf.chengpu;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChengpuHistoryActivity extends BaseActivity
{

    private TextView tvHeadDay;
    private TextView tvHeadMouth;
    private TextView tvHeadWeek;
    private TextView tvHeadYear;
    private ImageView ivToTop;
    private ListItemAdapter listAdapter;
    private ExpandableListView listview;

    /**
     * Flat position of the first visible row, counting group header rows and child rows. It is
     * updated on every scroll callback and read by changeHeadView when scrolling stops and after
     * each refresh.
     */
    private int lastVisibleItemPosition = 0;
    private List<RfCommHistoryItem> mHistoryList;
    /**
     * Timestamp in seconds of the first record of each day group. addHistoryGroupInfo keeps it
     * index-aligned with childData.
     */
    private List<Integer> groupData;
    /**
     * Records of each day group, in the same order as groupData. When no group exists it still
     * holds one empty list, because addHistoryGroupInfo always appends the last list it built.
     */
    private List<List<RfCommHistoryItem>> childData;
    private SimpleDateFormat child_sdf;
    private SimpleDateFormat group_sdf_d;
    private SimpleDateFormat group_sdf_ym;
    /**
     * Slave handle taken from the intent extras. It stays 0 when no extras are present.
     */
    private int handle;
    protected DevInfo dev;
    /**
     * The slave's private data, set only when it is a CpScenePanel. Its validity decides whether
     * the page opens, and its key configuration supplies the key names in the list.
     */
    private CpScenePanel mCpScenePanel;

    /**
     * Login and info events re-resolve the device and pass it to checkStatus. A history summary
     * only starts a query. The list is rebuilt only when item data arrives, after obtainHisFromSDK
     * has copied it into the helper.
     */
    @Override
    protected void CallbackHandler(int type, int param, int err_no)
    {
        super.CallbackHandler(type, param, err_no);
        switch (type) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                refreashDevInfo();
                checkStatus(type, param, dev);
                break;

            case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY: {
                if(ChengpuTab.sharedHistoryQueryHelper != null){
                    ChengpuTab.sharedHistoryQueryHelper.startQueryHistory();
                }
                break;
            }
            case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM: {
                if(ChengpuTab.sharedHistoryQueryHelper != null){
                    ChengpuTab.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshHistory();
                }
                break;
            }
            case CLib.SAE_COMMON_CTRL_FAILED: {
                AlertToast.showAlert(this, this.getString(R.string.common_fail));
                break;
            }
        }

    }

    /**
     * 刷新历史纪录
     */
    private void refreshHistory()
    {
        // All three lists are cleared because addHistoryGroupInfo only appends. Without this,
        // every refresh would duplicate the groups.
        mHistoryList.clear();
        groupData.clear();
        childData.clear();
        if(ChengpuTab.sharedHistoryQueryHelper != null){
            mHistoryList.addAll(ChengpuTab.sharedHistoryQueryHelper.getAllHistories());
        }
        addHistoryGroupInfo();
        // The adapter is created in initSubView, so a refresh that runs before the views exist
        // only rebuilds the data.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            int numberOfGroups = groupData.isEmpty() ? 0 : groupData.size();
            // Every group is expanded here because onGroupClick consumes group taps, so the user
            // cannot expand a group.
            for (int i = 0; i < numberOfGroups; ++i) {
                listview.expandGroup(i);
            }
        }
        // The header is recomputed from the saved scroll position so it matches the rebuilt
        // groups.
        changeHeadView(lastVisibleItemPosition);
    }

    /**
     * 获取扩展数据
     */
    private void getExtraData()
    {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle");
        }
    }

    /**
     * 刷新设备的有效性
     * @return true 还有效
     */
    private boolean refreashDevInfo()
    {
        // Looks the slave up by the handle from the intent. isPhoneUser comes from BaseActivity.
        Obj o = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (o != null && o.dev_info != null) {
            dev = o.dev_info;
            Slave slave = (Slave) o;
            Object devInfo = slave.rfdev.dev_priv_data;
            // If the private data is not a CpScenePanel, the previous mCpScenePanel is left in
            // place. It is cleared only when no device info is found.
            if(devInfo instanceof CpScenePanel){
                mCpScenePanel = (CpScenePanel) devInfo;
            }

        } else {
            mCpScenePanel = null;
        }

        // Returns true only when a panel was found and reports valid data. onCreate acts on this
        // result; the callback and onResume ignore it.
        return (mCpScenePanel != null && mCpScenePanel.isDataValid());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(ChengpuTab.sharedHistoryQueryHelper != null){
            // Marks the history page as active on the shared helper before the list is rebuilt
            // from its data.
            ChengpuTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
            refreshHistory();
        }
        refreashDevInfo();
        // Re-checks the device status with event type 0, because this call does not come from an
        // SDK event.
        checkStatus(0, handle, dev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getExtraData();
        // An invalid device is reported with a toast and the page is finished before any view or
        // list is created. The return keeps the rest of onCreate from running.
        if (!refreashDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        // The lists and formatters must exist before the layout is set, because refreshHistory and
        // the adapter use them without null checks.
        initRes();
        setContentView(R.layout.page_gatelock_hisrec);
        // Shows today's date until the first refresh or scroll replaces it with a group's date. It
        // uses the header views bound in initSubView, so those must already be assigned.
        setDefaultHead();
    }

    /**
     * 设置头部
     */
    private void setDefaultHead()
    {
        // Timer.getTime is passed seconds here, like the record timestamps, so milliseconds are
        // divided down.
        int nowSec = (int) (System.currentTimeMillis() / 1000);
        String group_date_d = Timer.getTime(nowSec, "dd");
        String group_date_m = Timer.getTime(nowSec, "MM");
        // The year is followed by a suffix from a string resource. The same pattern is used in
        // changeHeadView.
        String group_date_ym = Timer.getTime(nowSec, "yyyy" + getString(R.string.rf_ds_year_none));
        String group_date_w = Timer.getTime(nowSec, "E");
        tvHeadDay.setText(group_date_d);
        tvHeadMouth.setText(group_date_m);
        tvHeadYear.setText(group_date_ym);
        tvHeadWeek.setText(group_date_w);
    }

    /**
     * 初始化资源
     */
    private void initRes()
    {
        // Records show only the time of day; the day and year-month go in the group headers and
        // the page header.
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        // The year-month pattern comes from a string resource so it can differ by language.
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale
                .getDefault());
        mHistoryList = new ArrayList<RfCommHistoryItem>();
        groupData = new ArrayList<Integer>();
        childData = new ArrayList<List<RfCommHistoryItem>>();
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        // The standard title bar is hidden because this layout has its own date header.
        setTitleVisibility(false);
        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
        listview = (ExpandableListView) subFindViewById(R.id.hr_list);
        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        // Removing the group indicator and dividers leaves only the custom group and child rows.
        listview.setGroupIndicator(null);
        listview.setDivider(null);

        setBtnOnClick();
        setListTouchClick();
    }

    /**
     * 根据时间获取日类型
     * 
     * @param timeStamp 时间戳
     * @return 日类型
     */
    private String getDateType(int timeStamp)
    {
        // Negative timestamps map to "00". addHistoryGroupInfo skips zero timestamps before
        // calling this.
        String str = "00";

        if (timeStamp >= 0) {
            // Only the day of the month is returned. Adjacent records therefore share a group
            // whenever their "dd" strings match.
            str = Timer.getTime(timeStamp, "dd");
        }
        return str;
    }

    private void setListTouchClick()
    {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Returning true consumes the tap, so groups stay as refreshHistory expanded them.
                return true;
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState) {
                    // Only the idle state is handled, so the header changes once scrolling stops
                    // instead of on every frame.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (listview.getLastVisiblePosition() > 0) {
                            ivToTop.setVisibility(View.VISIBLE);
                        }
                        // This check runs after the one above. At the very top it hides the button
                        // even though the first check showed it.
                        if (listview.getFirstVisiblePosition() == 0) {
                            ivToTop.setVisibility(View.GONE);
                        }
                        changeHeadView(lastVisibleItemPosition);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount)
            {
                // Records the first visible flat position only; the header is updated from it
                // later when scrolling stops.
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }

    /**
     * Maps a flat list position to a group index and shows that group's date in the header.
     * Example: with child counts [3,2,4], group 0 takes rows 0 to 3 and group 1 takes rows 4 to 6.
     * For position 5, number grows from 3 to 6, the test 5 > 6 fails, and group 1 is chosen. For
     * position 3, the test 3 > 3 fails at once, and group 0 is chosen.
     */
    private void changeHeadView(int visibleItem)
    {
        int number = 0;
        int index = 0;

        if (groupData.size() == 0) {
            // With no groups the header keeps its current text, which is today's date after
            // setDefaultHead.
            return;
        }

        number = childData.get(0).size();
        for (index = 0; index < groupData.size(); index++) {
            // Each later group adds one header row plus its children to the running end position.
            if (visibleItem > number && index + 1 < childData.size()) {
                number += childData.get(index + 1).size() + 1;
            } else {
                break;
            }
        }
        // Falls back to the first group if the loop ran past the last group.
        if (index >= groupData.size()) {
            index = 0;
        }
        // The header is built from the first record of the chosen group.
        String group_date_d = Timer.getTime(groupData.get(index), "dd");
        String group_date_m = Timer.getTime(groupData.get(index), "MM");
        String group_date_ym = Timer.getTime(groupData.get(index), "yyyy" + getString(R.string.rf_ds_year_none));
        String group_date_w = Timer.getTime(groupData.get(index), "E");
        tvHeadDay.setText(group_date_d);
        tvHeadMouth.setText(group_date_m);
        tvHeadYear.setText(group_date_ym);
        tvHeadWeek.setText(group_date_w);
    }

    private void setBtnOnClick()
    {

        ivToTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                listview.setSelection(0);
                // The header is reset directly here rather than waiting for an idle scroll
                // callback after the jump.
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 不同的历史记录前的色块、文字描述和文字颜色是不同的，返回具体的样式
     */
    protected HistoryUiData getItemUiData(RfCommHistoryItem item) {

        // Each branch sets a color, title and description for the record type. The color tints the
        // outline from buildRectangleDrawable.
        HistoryUiData uiData = new HistoryUiData();
        StringBuffer stringBuffer = new StringBuffer();
        switch (item.type)
        {
            case 0 :
            {
                uiData.drawColor = Color.parseColor("#4243ff");
                uiData.title = getString(R.string.rf_hm_his_exe_title);
                stringBuffer.append(getString(R.string.rf_hm_his_exe_desp));
                // Languages other than Chinese get a space between the description and the key
                // name.
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
                {
                    stringBuffer.append(" ");
                }
                // item.value is a 1-based key number, and getKeyName expects a 0-based index.
                // Example: value 2 reads key_conf[1].
                stringBuffer.append(getKeyName(item.value - 1));
                uiData.desc = stringBuffer.toString();
                break;
            }

            case 4 :
            {
                uiData.drawColor = Color.parseColor("#51ff5c");
                uiData.title = getString(R.string.rf_hm_his_edit_title);
                stringBuffer.append(getString(R.string.rf_hm_his_edit_desp));
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
                {
                    stringBuffer.append(" ");
                }
                stringBuffer.append(getKeyName(item.value - 1));
                uiData.desc = stringBuffer.toString();
                break;
            }

            case 5 :
            {
                uiData.drawColor = Color.parseColor("#fe6ee4");
                uiData.title = getString(R.string.rf_hm_his_rename_title);
                stringBuffer.append(getString(R.string.rf_hm_his_rename_desp));
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
                {
                    stringBuffer.append(" ");
                }
                stringBuffer.append(getKeyName(item.value - 1));
                uiData.desc = stringBuffer.toString();
                break;
            }

            case 3 :
                // For this type, value 0 selects the normal-power texts and any other value
                // selects the low-power texts.
                if (item.value == 0)
                {
                    uiData.drawColor = Color.parseColor("#FFFF00");
                    uiData.title = getString(R.string.guard_title_normal_power);
                    uiData.desc = getString(R.string.guard_desp_normal_power);
                }
                else
                {
                    uiData.drawColor = Color.parseColor("#FB8996");
                    uiData.title = getString(R.string.guard_title_low_power);
                    uiData.desc = getString(R.string.guard_desp_low_power);
                }
                break;

                // Any type not handled above falls back to these texts.
                default :
                {
                    uiData.drawColor = Color.parseColor("#FFFF00");
                    uiData.title = getString(R.string.guard_title_nonnormal_vibrate);
                    uiData.desc = getString(R.string.guard_desp_error);
                }
                break;
        }
        return uiData;
    }

    /**
     * 获取不同类型的历史记录的按键信息的文字描述
     */
    private String getKeyName(int index)
    {
        String keyName = "";
        // Uses the configured key name only when the index is in range of key_conf and the entry
        // has a non-empty name.
        if(mCpScenePanel != null && mCpScenePanel.key_conf != null && index >=0
                && mCpScenePanel.key_conf.length > index && mCpScenePanel.key_conf[index] != null
                && !TextUtils.isEmpty(mCpScenePanel.key_conf[index].name)){
            keyName = mCpScenePanel.key_conf[index].name;
        }else{
            // The fallback is a generic key label. The 1-based number is appended only while it is
            // within key_num. Example: index 2 with key_num 4 gives the label plus "3"; with no
            // panel, only the label is shown.
            int defaultKeyIndex = index + 1;
            keyName = getString(R.string.rf_hm_his_key);
            if(mCpScenePanel != null && defaultKeyIndex <= mCpScenePanel.key_num){
                keyName += defaultKeyIndex;
            }
        }
        return keyName;
    }

    protected String getItemTime(int timeStamp)
    {
        // The 1000L factor makes the seconds-to-milliseconds multiplication use long arithmetic,
        // so large second values do not overflow int.
        Date date = new Date(Long.valueOf(timeStamp*1000L));
        return child_sdf.format(date);
    }

    /**
     * Splits mHistoryList into runs of adjacent records that share a day string, keeping the
     * helper's order. Example: records on days 10, 10, 09 give groupData [t1, t3] and childData
     * [[a, b], [c]]. Records with a zero timestamp are skipped.
     */
    private void addHistoryGroupInfo()
    {
        List<RfCommHistoryItem> tmpHistoryList = new ArrayList<RfCommHistoryItem>();
        String lastTime = "";

        for (RfCommHistoryItem history: mHistoryList) {
            if(history.timestamp == 0){
                continue;
            }
            String time = getDateType(history.timestamp);
            // The empty lastTime marks the first kept record. It opens the first group and then
            // also passes the equality test below, so it is added to that group.
            if (lastTime.equals("")) {
                groupData.add(history.timestamp);
                lastTime = time;
            }
            if (lastTime.equals(time)) {
                tmpHistoryList.add(history);
            } else {
                groupData.add(history.timestamp);
                childData.add(tmpHistoryList);
                tmpHistoryList = new ArrayList<RfCommHistoryItem>();
                tmpHistoryList.add(history);
                lastTime = time;
            }
        }
        // The last run is appended after the loop, so the final group is not lost. With no kept
        // records, this appends one empty list.
        childData.add(tmpHistoryList);
    }

    public class ListItemAdapter extends BaseExpandableListAdapter
    {

        /**
         * After the normal notification, shows the empty-history view when there are no groups and
         * hides it otherwise.
         */
        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
            View lil_no_hostory = findViewById(R.id.lil_no_history);
            if (lil_no_hostory == null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
            if (getGroupCount() == 0) {
                lil_no_hostory.setVisibility(View.VISIBLE);
            } else {
                lil_no_hostory.setVisibility(View.GONE);
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // Returns no object; getChildView reads childData directly.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // The ids are positions only, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent)
        {
            OperChildItemHodler holder = null;
            // Recycled rows carry their holder in the view tag, so view lookups happen only when a
            // row is inflated.
            if (convertView != null) {
                holder = (OperChildItemHodler) convertView.getTag();
            } else {
                holder = new OperChildItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }

            // A single record in total hides both connector lines. Otherwise the first record
            // hides its top line, the last record of the last group hides its bottom line, and
            // every other record shows both.
            if (groupData.size() == 1 && !childData.isEmpty() && childData.get(0).size() == 1) {
                holder.iconTop.setVisibility(View.INVISIBLE);
                holder.iconBottom.setVisibility(View.INVISIBLE);
            } else {

                if (groupPosition == 0 && childPosition == 0) {
                    holder.iconTop.setVisibility(View.INVISIBLE);
                    holder.iconBottom.setVisibility(View.VISIBLE);
                } else if (groupPosition == groupData.size() - 1
                        && !childData.isEmpty()
                        && childPosition == childData.get(groupPosition)
                                .size() - 1) {
                    holder.iconTop.setVisibility(View.VISIBLE);
                    holder.iconBottom.setVisibility(View.INVISIBLE);
                } else {
                    holder.iconTop.setVisibility(View.VISIBLE);
                    holder.iconBottom.setVisibility(View.VISIBLE);
                }
            }


            RfCommHistoryItem history = childData.get(groupPosition).get(childPosition);
            HistoryUiData uiData = getItemUiData(history);
            if (uiData != null)
            {
                // A new outline drawable is built on every bind, stroked in the record's color.
                holder.rlbg.setBackgroundDrawable(buildRectangleDrawable(uiData.drawColor));
                holder.tvItemTitle.setText(uiData.title);
                holder.tvItemDes.setText(uiData.desc);
                holder.tvItemTime.setText(getItemTime(history.timestamp));
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Assumes groupPosition is a valid index into childData, which stays aligned with
            // groupData whenever groups exist.
            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return groupData.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return groupData.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent)
        {

            OperGroupItemHodler holder = null;
            if (convertView != null) {
                holder = (OperGroupItemHodler) convertView.getTag();
            } else {
                holder = new OperGroupItemHodler(parent);
                convertView = holder.view;
                convertView.setTag(holder);
            }

            // The first group's date row is hidden. Its date is shown by the page header, which
            // changeHeadView fills from group 0 at the top of the list.
            if (groupPosition == 0) {
                holder.liview.setVisibility(View.GONE);
            } else {
                holder.liview.setVisibility(View.VISIBLE);
                // Group timestamps are in seconds, so they are widened to long milliseconds before
                // formatting.
                Date date = new Date(Long.valueOf(groupData.get(groupPosition)*1000L));
                String group_date_d = group_sdf_d.format(date);
                String group_date_ym = group_sdf_ym.format(date);
                holder.tvdItemDay.setText(group_date_d);
                holder.tvdItemYm.setText(group_date_ym);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return false;
        }

    }

    /**
     * Holds the views of one group row. It is created on first inflation and reused through the
     * view tag.
     */
    @SuppressWarnings("unused")
    private class OperGroupItemHodler
    {

        private View view;
        private View liview;
        private TextView tvdItemDay;
        private TextView tvdItemYm;

        public OperGroupItemHodler(ViewGroup parent)
        {
            view = LayoutInflater
                    .from(parent.getContext()).inflate(
                            R.layout.liststyle_gatelock_record_item_group, parent, false);
            // The lookups are made inside the inflated row, not the activity layout.
            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
        }

    }

    /**
     * Holds the views of one record row: the two connector lines, the outlined title area, and the
     * title, description and time texts.
     */
    @SuppressWarnings("unused")
    private class OperChildItemHodler
    {
        private View view;
        private View iconTop;
        private View iconBottom;
        private View rlbg;
        private TextView tvItemTitle;
        private TextView tvItemDes;
        private TextView tvItemTime;

        public OperChildItemHodler(ViewGroup parent)
        {
            view = LayoutInflater
                    .from(parent.getContext()).inflate(
                            R.layout.liststyle_gatelock_record_item_child, parent, false);
            iconTop = subFindViewById(R.id.hr_item_topline, view);
            iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
            rlbg = subFindViewById(R.id.hr_title_rl, view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
        }

    }

    /**
     * 各个历史记录item的样式不同，这里记录这些差异的颜色、文字信息
     */
    class HistoryUiData
    {
        int drawColor;
        String title;
        String desc;
    }

    /**
     * Builds a rounded outline with a 15dp corner radius and a 1dp stroke in the given color. The
     * transparent fill means only the border is drawn.
     */
    private Drawable buildRectangleDrawable(int drawColor)
    {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15));
        shape.setStroke(MyUtils.dip2px(getApplicationContext(), 1), drawColor);
        shape.setColor(Color.parseColor("#00000000"));
        return shape;
    }
}
