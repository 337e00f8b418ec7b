/*
 * Shows the command history of an RF scene panel as an expandable list with one group per day and
 * a date header pinned above it. onCreate first reads the device handle, then resolves the panel
 * used for key names. After that it creates the date formatters and data lists, and finally
 * inflates the layout. The history itself comes from the shared query helper on SceneTab and is
 * reloaded on every resume and each time the SDK reports new history items.
 * refreshHistoryListItemData splits the flat list into the parallel groupData and childData lists
 * that the adapter and the header logic both index. The scroll listener records the first visible
 * row so that, once scrolling stops, the header can show the date of the group under that row.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.ixnezo.clib.CLib;

public class SceneHistoryActivity extends BaseActivity {
    protected DevInfo devInfo;
    /**
     * Formats a child row's time of day; the group formatters below give the day number and a
     * year-month text taken from a string resource.
     */
    private SimpleDateFormat child_sdf;// id=hr_item_time
    private SimpleDateFormat group_sdf_d;// id=hr_ditem_day
    private SimpleDateFormat group_sdf_ym;// id=hr_ditem_ym
    private TextView tvHeadDay;// id=hr_headtv_day
    private TextView tvHeadMouth;// id=hr_headtv_mouth
    private TextView tvHeadWeek;// id=hr_headtv_week
    private TextView tvHeadYear;// id=hr_headtv_year
    private ImageView ivToTop;// id=iv_to_top
    private ExpandableListView listview;
    private ListItemAdapter listAdapter;
    /**
     * Flat history copied from the shared helper; it is cleared and refilled on each refresh.
     */
    private List<RfCommHistoryItem> mHistoryList;//每一项的数据
    /**
     * One timestamp per day group, namely the first item seen for that day; entry i matches
     * childData entry i.
     */
    private List<Integer> groupData;
    private List<List<RfCommHistoryItem>> childData;

    /**
     * Device handle read from the launching intent; Bundle.getInt yields 0 when the extra is
     * absent.
     */
    private int handle;

    private ScenePanel mScenePanel;

    /**
     * Flat list position of the first visible row as reported by onScroll, where group headers
     * count as rows.
     */
    private int lastVisibleItemPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handle must be read before initData, which looks the device up by it.
        getExtraData();
        initData();
        initResources();

        setContentView(R.layout.page_gatelock_hisrec);
        // This sets text on header views bound in initSubView, so it has to run after the layout
        // is in place.
        setDefaultHead();////最上面默认显示的日期

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The helper is static and may be absent, in which case the list stays as it was.
        if (null != SceneTab.sharedHistoryQueryHelper){
            SceneTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
            refreshHistoryListItemData();
        }


    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.handle = bundle.getInt("handle");
        }
    }

    private void initResources() {
        child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());

        mHistoryList = new ArrayList<>();
        groupData = new ArrayList<>();
        childData = new ArrayList<>();

    }



    @Override
    protected void initSubView() {
        super.initSubView();
        setTitleVisibility(false);

        tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);// id=hr_headtv_day
        tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);// id=hr_headtv_mouth
        tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);// id=hr_headtv_week
        tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);// id=hr_headtv_year
        ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);// id=iv_to_top
        listview = (ExpandableListView) subFindViewById(R.id.hr_list);

        listAdapter = new ListItemAdapter();
        listview.setAdapter(listAdapter);
        listview.setGroupIndicator(null);// 去掉箭头
        listview.setDivider(null);// 去掉长线条

        setBtnOnClick();
        setListTouchClick();
    }

    //添加相同日期的条目
    private void addHistoryGroupInfo() {
        // An empty mTemp marks that no day has been seen yet.
        String mTemp = "";
        List<RfCommHistoryItem> mChildItemList = new ArrayList<>();
        // Only consecutive items are compared, and only by their two-digit day of month. For items
        // on days 05, 05 and 04 this gives groupData [t1, t3] and childData [[i1, i2], [i3]].
        // Items with timestamp 0 are skipped.
        for (RfCommHistoryItem item : mHistoryList) {
            if (item.timestamp != 0) {
                String dateType = getDateType(item.timestamp);//获取日期号
                // The first dated item opens group 0. The equality check below then adds it to the
                // current child list.
                if (mTemp.equals("")) {
                    groupData.add(item.timestamp);
                    mTemp = dateType;
                }
                if (mTemp.equals(dateType)) {
                    mChildItemList.add(item);
                } else {
                    groupData.add(item.timestamp);
                    childData.add(mChildItemList);//子集合区域
                    mChildItemList = new ArrayList<>();
                    mChildItemList.add(item);
                    mTemp = dateType;
                }
            }
        }
        // The last open child list is always appended, so when no item qualifies childData holds
        // one empty list while groupData stays empty.
        childData.add(mChildItemList);
    }

    private String getDateType(int time) {
        // Negative times map to the fixed key "00", so they all fall into one group when
        // consecutive.
        if (time < 0) {
            return "00";
        }
        return Timer.getTime(time, "dd");//获取日期号
    }

    /**
     * Maps an event type to a stroke color, a title and a description. Types 0, 4 and 5 name a
     * key, and value is treated as a 1-based key number, so value 1 means key index 0. Type 3
     * reads value 0 as normal power and any other value as low power. Every other type gets the
     * default text.
     */
    protected HistoryUiData getItemUiData(RfCommHistoryItem getModel) {
        HistoryUiData historyUiData = new HistoryUiData();
        StringBuffer sb = new StringBuffer();
        switch (getModel.type) {
            case 0:// 执行键事件
                historyUiData.drawColor = Color.parseColor("#4243ff");
                historyUiData.title = getString(R.string.rf_hm_his_exe_title);
                sb.append(getString(R.string.rf_hm_his_exe_desp));
                // Outside Chinese a space separates the description from the key name.
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)){
                    sb.append(" ");
                }
                historyUiData.desc = sb.append(getKeyName(getModel.value - 1)).toString();
                break;
            case 4:// 编辑键
                historyUiData.drawColor = Color.parseColor("#51ff5c");
                historyUiData.title = getString(R.string.rf_hm_his_edit_title);
                sb.append(getString(R.string.rf_hm_his_edit_desp));
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)){
                    sb.append(" ");
                }
                historyUiData.desc = sb.append(getKeyName(getModel.value - 1)).toString();
                break;
            case 5:// 改指令名字
                historyUiData.drawColor = Color.parseColor("#fe6ee4");
                historyUiData.title = getString(R.string.rf_hm_his_rename_title);
                sb.append(getString(R.string.rf_hm_his_rename_desp));
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)){
                    sb.append(" ");
                }
                historyUiData.desc = sb.append(getKeyName(getModel.value - 1)).toString();
                break;
            case 3://电池電量信息，低电压等
                if (getModel.value == 0) {
                    historyUiData.drawColor = Color.parseColor("#FFFF00");
                    historyUiData.title = getString(R.string.guard_title_normal_power);
                    historyUiData.desc = getString(R.string.guard_desp_normal_power);
                } else {
                    historyUiData.drawColor = Color.parseColor("#FB8996");
                    historyUiData.title = getString(R.string.guard_title_low_power);
                    historyUiData.desc = getString(R.string.guard_desp_low_power);
                }
                break;
            default:
                historyUiData.drawColor = Color.parseColor("#FFFF00");
                historyUiData.title = getString(R.string.guard_title_nonnormal_vibrate);
                historyUiData.desc = getString(R.string.guard_desp_error);
                break;
        }
        return historyUiData;
    }

    protected String getItemTime(int time) {
        // Multiplying by the long 1000L widens before the multiply, so large second counts do not
        // overflow int.
        Date date = new Date(Long.valueOf(time * 1000L));
        return child_sdf.format(date);
    }

    // 按键名称，未设置时使用默认名称
    private String getKeyName(int index) {
        // Only indices 0 to 3 are looked up on the panel; a custom name is used when the key
        // exists, is valid and has a non-empty name. Any other index, or a missing panel, falls
        // back to the default name for that index.
        if (index >= 0 && 4 > index) {
            if (null != mScenePanel && null != mScenePanel.keys[index]
                    && mScenePanel.keys[index].valid
                    && !mScenePanel.keys[index].name.equals("")) {
                return mScenePanel.keys[index].name;
            } else {
                return ScenePanel.getKeyDefaultName(getApplicationContext(), index);
            }
        }
        return ScenePanel.getKeyDefaultName(getApplicationContext(), index);
    }

    //列表滑动监听
    private void setListTouchClick() {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
                // Returning true consumes the click, so groups cannot be collapsed by tapping;
                // refresh expands them all.
                return true;
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When both checks hold, the second one runs last, so the button stays
                        // hidden while the first row is visible.
                        if (listview.getLastVisiblePosition() > 0) {
                            ivToTop.setVisibility(View.VISIBLE);
                        }
                        if (listview.getFirstVisiblePosition() == 0) {
                            ivToTop.setVisibility(View.GONE);
                        }
                        // The header is only updated once scrolling stops, using the position last
                        // recorded by onScroll.
                        changeHeadView(lastVisibleItemPosition);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItemPosition = firstVisibleItem;
            }
        });
    }

    /**
     * Converts a flat list position into a group index by walking group spans. Group 0 takes its
     * header plus n children, so its last child sits at position n. Each later group adds its
     * child count plus one for its header. With child sizes [3, 2], position 5 is greater than 3,
     * tempValue becomes 3 + 2 + 1 = 6, and 5 <= 6 selects group 1.
     */
    private void changeHeadView(int lastVisibleItemPosition) {
        // Nothing is shown for an empty history; this also avoids reading groupData at index 0.
        if (groupData.size() == 0) {
            return;
        }
        // 最后一个子条目的position，逐组累加（组标题占一个position）
        int tempValue = childData.get(0).size();
        int groupIndex = 0;
        while (true) {
            if (groupIndex >= groupData.size()) {
                groupIndex = 0;
                break;
            }
            // The walk stops at the last group, so positions past the end map to that group.
            if (lastVisibleItemPosition <= tempValue || groupIndex + 1 >= childData.size()) {
                break;
            }
            tempValue = tempValue + childData.get(groupIndex + 1).size() + 1;
            groupIndex++;
        }
        String day = Timer.getTime(groupData.get(groupIndex), "dd");
        String mouth = Timer.getTime(groupData.get(groupIndex), "MM");
        // The year pattern carries a suffix from a string resource; the header shows day, month,
        // year and short weekday of the chosen group's timestamp.
        String year = Timer.getTime(groupData.get(groupIndex), "yyyy" + getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(groupData.get(groupIndex), "E");
        tvHeadDay.setText(day);
        tvHeadMouth.setText(mouth);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }

    private void setBtnOnClick() {
        ivToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listview.setSelection(0);
                // Position 0 always resolves to group 0, so the header shows the newest group
                // shown at the top.
                changeHeadView(0);
                ivToTop.setVisibility(View.INVISIBLE);
            }
        });
    }

    // 最上面默认时显示的时间,跟着系统时间走
    private void setDefaultHead() {
        // Current time in whole seconds, the unit Timer.getTime is given elsewhere in this class.
        int now = (int) (System.currentTimeMillis() / 1000L);

        String day = Timer.getTime(now, "dd");
        String mouth = Timer.getTime(now, "MM");
        String year = Timer.getTime(now, "yyyy" + getString(R.string.rf_ds_year_none));
        String week = Timer.getTime(now, "E");

        tvHeadDay.setText(day);
        tvHeadMouth.setText(mouth);
        tvHeadYear.setText(year);
        tvHeadWeek.setText(week);
    }
    //加载历史记录项
    private void refreshHistoryListItemData() {
        // All three lists are rebuilt together so their indices stay aligned for the adapter.
        mHistoryList.clear();
        groupData.clear();
        childData.clear();

        if (null != SceneTab.sharedHistoryQueryHelper) {
            mHistoryList.addAll(SceneTab.sharedHistoryQueryHelper.getAllHistories());
        }
        addHistoryGroupInfo();

        if (listAdapter != null) {
            // Besides refreshing rows, the adapter's override toggles the empty-history layout.
            listAdapter.notifyDataSetChanged();
            // 展开所有group
            for (int i = 0; !groupData.isEmpty() && i < groupData.size(); i++) {
                listview.expandGroup(i);
            }
        }
        changeHeadView(lastVisibleItemPosition);// 最上面悬浮view设备默认根据现在listview position
                                                // 适配数据
    }

    protected boolean initData() {
        // The panel is taken only from a slave that is an RF gateway of the remoter extension type
        // with private data. Otherwise mScenePanel keeps its earlier value and key names fall back
        // to defaults. The method returns whether a panel is set.
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (null != obj && null != obj.dev_info) {
            this.devInfo = obj.dev_info;
            if (obj instanceof Slave) {
                Slave devSlave = (Slave) obj;
                if (null != devSlave && null != devSlave.rfdev && null != devSlave.rfdev.dev_priv_data
                        && devSlave.dev_type == Slave.IJ_RFGW
                        && devSlave.ext_type == Slave.RF_EXT_TYPE_HM_REMOTER) {
                    mScenePanel = (ScenePanel) devSlave.rfdev.dev_priv_data;
                }
            }
        }

        return null != mScenePanel;
    }

    @Override
    protected void CallbackHandler(int command, int result, int handle) {
        super.CallbackHandler(command, result, handle);
        switch (command) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:// 设备状态改变
                // Status events re-resolve the device before checkStatus so it receives the
                // current dev_info.
                initData();
                checkStatus(command, result, devInfo);
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
                if (null != SceneTab.sharedHistoryQueryHelper){
                    // A summary event starts the query; the items arrive later as separate item
                    // events.
                    SceneTab.sharedHistoryQueryHelper.startQueryHistory();
                }
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
                if (SceneTab.sharedHistoryQueryHelper != null){
                    // The helper pulls the new items from the SDK first, so the refresh that
                    // follows sees them.
                    SceneTab.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshHistoryListItemData();
                }
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            default:
                break;
        }
    }

    /**
     * Per-row display values built by getItemUiData: the outline color, the title and the
     * description.
     */
    class HistoryUiData {
        int drawColor;
        String title;
        String desc;
    }

    /**
     * Builds an outlined pill: a 15 dp corner radius, a 1 dp stroke in the event color and a
     * transparent fill, so the row background shows through.
     */
    private Drawable buildRectangleDrawable(int color) {// 圆角矩形
        GradientDrawable mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        mGradientDrawable.setCornerRadius(MyUtils.dip2px(getApplicationContext(), 15));
        int strokeColor = color;
        int fillColor = Color.parseColor("#00000000");// 内部填充颜色 ，透明
        mGradientDrawable.setStroke(dip2px(getApplicationContext(), 1), strokeColor);
        mGradientDrawable.setColor(fillColor);
        return mGradientDrawable;
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; for example 1 dp at density 2.75 gives 3.25,
        // which becomes 3.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Serves groupData as groups and childData as their children; it reads the outer lists
     * directly, so they must only change before notifyDataSetChanged.
     */
    public class ListItemAdapter extends BaseExpandableListAdapter {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            View mNoHistoryLayout = findViewById(R.id.lil_no_history);
            if (mNoHistoryLayout == null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
            if (getGroupCount() == 0) {
                mNoHistoryLayout.setVisibility(View.VISIBLE);
            } else {
                mNoHistoryLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Children are not served through this method; getChildView reads childData directly.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            OperChildItemHodler hodler;
            if (convertView != null) {
                hodler = (OperChildItemHodler) convertView.getTag();
            } else {
                hodler = new OperChildItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
            }

            // The vertical timeline lines are set by overall position. A lone item hides both, the
            // very first child hides the top line, the last child of the last group hides the
            // bottom line, and all others show both.
            if (1 == groupData.size() && !childData.isEmpty() && 1 == childData.get(0).size()) {
                hodler.iconTop.setVisibility(View.INVISIBLE);
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            } else if (groupPosition == 0 && childPosition == 0) {// 第一条
                hodler.iconTop.setVisibility(View.INVISIBLE);
                hodler.iconBottom.setVisibility(View.VISIBLE);
            } else if (groupPosition == groupData.size() - 1 && !childData.isEmpty()
                    && childPosition == (childData.get(groupPosition).size() - 1)) {
                hodler.iconTop.setVisibility(View.VISIBLE);
                hodler.iconBottom.setVisibility(View.INVISIBLE);
            } else {
                hodler.iconTop.setVisibility(View.VISIBLE);
                hodler.iconBottom.setVisibility(View.VISIBLE);
            }

            // The holder may be recycled from another row, so every visible field is set again
            // here.
            RfCommHistoryItem getModel = childData.get(groupPosition).get(childPosition);
            HistoryUiData historyUiData = getItemUiData(getModel);

            if (null != historyUiData){
                hodler.rlbg.setBackgroundDrawable(buildRectangleDrawable(historyUiData.drawColor));
                hodler.tvItemTitle.setText(historyUiData.title);
                hodler.tvItemDes.setText(historyUiData.desc);
                hodler.tvItemTime.setText(getItemTime(getModel.timestamp));
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            OperGroupItemHodler hodler;
            if (convertView != null) {
                hodler = (OperGroupItemHodler) convertView.getTag();
            } else {
                hodler = new OperGroupItemHodler(parent);
                convertView = hodler.view;
                convertView.setTag(hodler);
            }
            // The first group's date row is hidden and its texts are not set; at the top of the
            // list the pinned header shows that group's date through changeHeadView.
            if (groupPosition == 0) {
                hodler.liview.setVisibility(View.GONE);
            } else {
                hodler.liview.setVisibility(View.VISIBLE);
                //获取日期值
                Date date = new Date(Long.valueOf(groupData.get(groupPosition) * 1000L));
                String day = group_sdf_d.format(date);
                String dayym = group_sdf_ym.format(date);
                hodler.tvdItemDay.setText(day);
                hodler.tvdItemYm.setText(dayym);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions that shift on each refresh, so they are reported as not
            // stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }

    private class OperGroupItemHodler {
        private View liview;// id=hr_ditem_li
        private View view;// 每一个item的View
        private TextView tvdItemDay;// id=hr_ditem_day
        private TextView tvdItemYm;// id=hr_ditem_ym

        public OperGroupItemHodler(ViewGroup parent) {
            // Inflating with the parent but without attaching gives the row its layout params; the
            // list attaches the returned view itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group,
                    parent, false);
            // The holder looks views up only inside its own row view, so the references stay valid
            // while the row is recycled.
            liview = subFindViewById(R.id.hr_ditem_li, view);
            tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
            tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
        }
    }

    private class OperChildItemHodler {
        private TextView tvItemTitle;
        private View view;// 每一个item的View
        private TextView tvItemDes;// id=hr_item_dsp
        private TextView tvItemTime;// id=hr_item_time
        private View rlbg;// 背景圆的Rl,id=hr_title_rl
        private View iconTop;
        private View iconBottom;// id=hr_item_bottomline

        public OperChildItemHodler(ViewGroup parent) {
            // Inflated without attaching, like the group row; the holder is stored as the view's
            // tag for reuse.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child,
                    parent, false);
            iconTop = subFindViewById(R.id.hr_item_topline, view);// /上部灰色线段子项
            iconBottom = subFindViewById(R.id.hr_item_bottomline, view);// /下部灰色线段子项
            rlbg = subFindViewById(R.id.hr_title_rl, view);
            tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
            tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
            tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
        }
    }

}
