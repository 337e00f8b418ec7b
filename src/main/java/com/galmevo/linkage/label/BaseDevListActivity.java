/*
 * Shows an expandable, swipeable list of devices grouped under header rows, and its behaviour
 * depends on a mode read from the launching intent. In modes 0 and 3, taps open control pages and
 * swipe or shortcut buttons switch or arm devices; in modes 1 and 2, taps toggle selection. Each
 * onStart calls refreshUI: initData fills the parallel mGroupList and mChildList through
 * LabelHelper, then notifyDataChanged either builds the adapter once over those same two lists or
 * tells it to redraw. Subclasses supply the title bar, empty-view texts, header tips and the
 * device set for modes 2 and 3, and they read choices back through the getAllSelected methods.
 * Info-change callbacks schedule a single delayed refresh, which onStop cancels.
 */
package com.galmevo.linkage.label;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the list's group and child click listeners and the adapter's check listener, so all
 * three kinds of input land on the one object that holds the shared lists.
 */
abstract public class BaseDevListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, LabelDevListAdapter.OnItemCheckListener
{
    /**
     * Delay between an info-change callback and the refresh it triggers; further callbacks within
     * that window are absorbed by the run already pending.
     */
    private static final int DELAY_REFRESH_UI_MS = 2000;

    private SwipeListView mSwipeListView = null;

    /**
     * Created lazily by the first notifyDataChanged and null until then, which devListIsEmpty
     * treats as an empty list.
     */
    private LabelDevListAdapter mLabelDevAdapter = null;

    private RelativeLayout mRlEmptyView = null;
    private TextView mTxtEmptyTips = null;
    private TextView mTxtEmptyDesc = null;
    private ImageView mImgVEmptyIcon = null;

    /**
     * The shortcut bar and its four buttons are looked up only in modes 0 and 3, so they stay null
     * in other modes; handleShortcut, their only other user, also runs only in those modes.
     */
    private LinearLayout mLlShortcut = null;
    private LinearLayout mLlOpen = null;
    private LinearLayout mLlClose = null;
    private LinearLayout mLlDefence = null;
    private LinearLayout mLlOffence = null;

    /**
     * Group header rows; entry i heads the children at mChildList index i, and every index-based
     * method assumes both lists keep the same length and order.
     */
    private List<DevLabelItem> mGroupList = new ArrayList<DevLabelItem>();
    /**
     * Handed by reference to the adapter, so the view is updated by changing these contents and
     * then calling notifyDataChanged.
     */
    private List<List<DevLabelItem>> mChildList = new ArrayList<List<DevLabelItem>>();

    // 0: normal, 1: edit devices, 2: add devices, 3: smart operation
    protected int mItemModel = 0;
    /**
     * Read from the "label_id" extra; initData looks the label up by it and falls back to an empty
     * member list when no label matches.
     */
    protected short mLabelId = 0;

    /**
     * Optional title from the "title" extra; when it is null or empty, onCreate uses the
     * label_edit string instead.
     */
    private String mCurTitle = null;

    private Handler mHandler = new Handler();
    /**
     * True while refreshUIRun is posted but has not yet run; it stops CallbackHandler from posting
     * duplicates and is reset by the run itself and by onStop.
     */
    private boolean isSetTimer = false;
    private Runnable refreshUIRun = new Runnable()
    {
        @Override
        public void run()
        {
            // The flag is cleared after the refresh so the next info change can schedule a new
            // one.
            refreshUI();
            isSetTimer = false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set, so mItemModel, mLabelId and mCurTitle already
        // hold their passed values for the title and for initTitleView(mItemModel).
        getExtraData();
        setContentView(R.layout.activity_label_list);
        setTitleVisibility(true);
        if (!TextUtils.isEmpty(mCurTitle)) {
            setTitle(mCurTitle);
        } else {
            setTitle(getString(R.string.label_edit));
        }
        initTitleView(mItemModel);

    }

    /**
     * Lets the subclass build its title bar for the given mode; onCreate calls it once, after the
     * title text is set.
     */
    abstract protected void initTitleView(int model);

    @Override
    protected void initSubView()
    {
        super.initSubView();

        mSwipeListView = (SwipeListView) subFindViewById(R.id.SwipeListView_label_list);
        mSwipeListView.setDividerHeight(0);

        String topTips = obtainTopTips();
        // The header row is added only when the subclass returns non-empty tips.
        if(!TextUtils.isEmpty(topTips)) mSwipeListView.addHeaderView(createHeaderView(topTips));

        mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_label_empty_view);
        mTxtEmptyTips = (TextView) subFindViewById(R.id.txt_label_empty_tip);
        mTxtEmptyDesc = (TextView) subFindViewById(R.id.txt_label_empty_desc);
        mImgVEmptyIcon = (ImageView) subFindViewById(R.id.imgv_label_empty_icon);

        // The shortcut bar and a tappable empty view exist only in the modes that operate devices
        // rather than pick them; in modes 1 and 2 the empty view has no click listener.
        if (mItemModel == 0 || mItemModel == 3) {

            mLlShortcut = (LinearLayout) subFindViewById(R.id.ll_label_shortcut);
            mLlOpen = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_open);
            ((ImageView) subFindViewById(R.id.imgv_label_shortcut_open)).setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlOpen);
            mLlClose = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_close);
            ((ImageView) subFindViewById(R.id.imgv_label_shortcut_close)).setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlClose);
            mLlDefence = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_defence);
            ((ImageView) subFindViewById(R.id.imgv_label_shortcut_defence)).setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlDefence);
            mLlOffence = (LinearLayout) subFindViewById(R.id.ll_label_shortcut_offence);
            ((ImageView) subFindViewById(R.id.imgv_label_shortcut_offence)).setColorFilter(getResources().getColor(R.color.white));
            setSubViewOnClickListener(mLlOffence);

            mRlEmptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleEmptyViewClick(v);
                }
            });
        }

        // Each empty-view item falls back to a default when the subclass returns nothing: the
        // label_no_device text, an empty description, and ic_no_history for any icon id of zero or
        // below.
        String emptyTipsText = obtainEmptyViewTips();
        if(TextUtils.isEmpty(emptyTipsText)) emptyTipsText = getString(R.string.label_no_device);
        mTxtEmptyTips.setText(emptyTipsText);
        String emptyDescText = obtainEmptyViewDesc();
        if(TextUtils.isEmpty(emptyDescText)) emptyDescText = "";
        mTxtEmptyDesc.setText(emptyDescText);
        int emoptyIconRid = obtainEmptyViewIconRid();
        if(emoptyIconRid <= 0) emoptyIconRid = R.drawable.ic_no_history;
        mImgVEmptyIcon.setImageResource(emoptyIconRid);
        mImgVEmptyIcon.setColorFilter(getResources().getColor(R.color.label_search_icon));

        // The list shows mRlEmptyView itself whenever the adapter has no items, so its visibility
        // needs no manual switching here.
        mSwipeListView.setEmptyView(mRlEmptyView);
        mSwipeListView.setOnGroupClickListener(this);
        mSwipeListView.setOnChildClickListener(this);

    }

    /**
     * A null or empty return selects the default text set in initSubView.
     */
    abstract protected String obtainEmptyViewTips();

    abstract protected String obtainEmptyViewDesc();

    /**
     * Return zero or a negative value to get the default icon.
     */
    abstract protected int obtainEmptyViewIconRid();

    /**
     * A null or empty return means no header row is added.
     */
    abstract protected String obtainTopTips();

    /**
     * Builds the header from the tip text in 12sp, padded 16/20/16/15 dp, on a white_95
     * background, followed by a full-width black_10 divider line.
     */
    private View createHeaderView(String topTips) {
        LinearLayout headerView = new LinearLayout(this);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setBackgroundColor(getResources().getColor(R.color.white_95));
        TextView textView = new TextView(this);
        textView.setText(topTips);
        textView.setTextColor(getResources().getColor(R.color.black_60));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        textView.setPadding(ScreenUtil.dp2px(this,16),ScreenUtil.dp2px(this,20),
                ScreenUtil.dp2px(this,16),ScreenUtil.dp2px(this,15));
        headerView.addView(textView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.black_10));
        // The divider height of 2 is in raw pixels, not dp, unlike the text padding above.
        headerView.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,2));
        return headerView;
    }

    /**
     * Maps the four shortcut buttons to an (isDefence, isOn) pair: open is (false, true), close is
     * (false, false), defence is (true, true) and offence is (true, false).
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.ll_label_shortcut_open) {
            onClickShortCut(false, true);
        } else if (id == R.id.ll_label_shortcut_close) {
            onClickShortCut(false, false);
        } else if (id == R.id.ll_label_shortcut_defence) {
            onClickShortCut(true, true);
        } else if (id == R.id.ll_label_shortcut_offence) {
            onClickShortCut(true, false);
        }
    }

    // 点击一键设防/一键开启/一键逐防/一键逐放
    private void onClickShortCut(boolean isDefence, boolean isOn) {
        // Reuses the per-group swipe logic for every group in turn, so a shortcut reaches exactly
        // the devices that group swipes would reach.
        for (int i = 0; i < mChildList.size(); i++) {
            handleGroupSlideClick(i, isDefence, isOn);
        }
    }

    /**
     * Default hook for taps on the empty view in modes 0 and 3; it does nothing here, and the
     * caller ignores the result.
     */
    protected boolean handleEmptyViewClick(View v) {
        return true;
    }

    /**
     * The first call creates the adapter over mGroupList and mChildList and wires its listeners;
     * later calls only redraw. Both paths reset the unscrollable position to the current total
     * item count, so it follows the list as it grows.
     */
    private void notifyDataChanged() {
        if (mLabelDevAdapter == null) {
            mLabelDevAdapter = new LabelDevListAdapter(this, mGroupList, mChildList);
            mLabelDevAdapter.setSwipeListView(mSwipeListView);
            mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
            mSwipeListView.setAdapter(mLabelDevAdapter);
            mLabelDevAdapter.setItemModel(mItemModel);
            mLabelDevAdapter.setOnGroupSwipeItemClickListener(groupSlideListener);
            mLabelDevAdapter.setOnChildSwipeItemClickListener(childSildeListener);
            mLabelDevAdapter.setOnItemCheckListener(this);
        } else {
            mLabelDevAdapter.setUnScrollPos(mLabelDevAdapter.getAllItemCount());
            mLabelDevAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取所有需要显示的没组内的设备
     */
    abstract protected List<DevInfo> obtainShowDevs();

    /**
     * 获取已选中的没组内设备的Sn
     */
    abstract protected List<Long> obtainSeletedSn();

    /**
     * Chooses the data source by mode. Mode 1 fills from the whole current community's devices,
     * mode 0 from the label's own devices, and modes 2 and 3 from the subclass's device list with
     * its preselected serials. Modes 0 and 3 then reveal the matching shortcut buttons. It always
     * returns true, so refreshUI always goes on to notifyDataChanged.
     */
    private boolean initData() {
        LnkgLabelExport label = LabelHelper.getInstance().getCurCommunityLabelById(mLabelId);
        if (label == null) {
            // A missing label is replaced by one with an empty member list, so the filters below
            // never receive null members.
            label = new LnkgLabelExport();
            label.devMembers = new ArrayList<>();
        }

        if (mItemModel == 1) {
            LabelHelper.getInstance().filterCurCommunityDevToGroup(
                    this, mGroupList, mChildList, label.devMembers);
            LabelHelper.getInstance().sortGroupAndChildList(mGroupList, mChildList, 1);
        } else if (mItemModel == 0) {
            LabelHelper.getInstance().filterCurLabelDevToGroup(
                    this, mGroupList, mChildList, label.devMembers);
            LabelHelper.getInstance().sortGroupAndChildList(mGroupList, mChildList, 1);
            handleShortcut();
        } else if (mItemModel == 2 || mItemModel == 3) {
            List<DevInfo> noGroupDevs = obtainShowDevs();
            List<Long> selectedSns = obtainSeletedSn();
            // When the subclass returns no devices, the filter is not called and the lists keep
            // their current contents.
            if (noGroupDevs != null && !noGroupDevs.isEmpty()) {
                LabelHelper.getInstance().filterSpecialDevToGroup(
                        this, mGroupList, mChildList, noGroupDevs, selectedSns);
            }
            if (mItemModel == 3) {
                // 设定快捷操作
                handleShortcut();
            }
        }

        return true;
    }

    /**
     * Shows the open/close pair as soon as any group has devAttr 1 or 4, and the defence/offence
     * pair as soon as any group has devAttr 2, 3 or 4, so 4 reveals both. Buttons are only ever
     * made visible here, never hidden.
     */
    private void handleShortcut() {
        // 设定快捷操作
        boolean hasOpen = false;
        boolean hasDefence = false;

        for (DevLabelItem item : mGroupList) {
            if (!hasOpen) {
                if (item.devAttr == 1
                        || item.devAttr == 4) {
                    mLlShortcut.setVisibility(View.VISIBLE);
                    mLlOpen.setVisibility(View.VISIBLE);
                    mLlClose.setVisibility(View.VISIBLE);
                    hasOpen = true;
                }
            }
            if (!hasDefence) {
                if (item.devAttr == 2
                        || item.devAttr == 3
                        || item.devAttr == 4) {
                    mLlShortcut.setVisibility(View.VISIBLE);
                    mLlDefence.setVisibility(View.VISIBLE);
                    mLlOffence.setVisibility(View.VISIBLE);
                    hasDefence = true;
                }
            }
        }
    }

    /**
     * Finds the tapped group by lookup in mGroupList, then maps the swipe button's label to a
     * group action; both defence strings and both offence strings are accepted. Unknown labels or
     * items missing from the list do nothing, and the swipe is closed in every case.
     */
    private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> groupSlideListener =
            new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
                @Override
                public void onItemClick(DevLabelItem item, int position, String text) {
                    int groupIndex = mGroupList.indexOf(item);
                    if (groupIndex >= 0) {
                        if (getString(R.string.label_open).equals(text)) {
                            handleGroupSlideClick(groupIndex, false, true);
                        } else if (getString(R.string.label_defence).equals(text)
                                || getString(R.string.label_slide_defence).equals(text)) {
                            handleGroupSlideClick(groupIndex, true, true);
                        } else if (getString(R.string.label_close).equals(text)) {
                            handleGroupSlideClick(groupIndex, false, false);
                        } else if (getString(R.string.label_offence).equals(text)
                                || getString(R.string.label_slide_offence).equals(text)) {
                            handleGroupSlideClick(groupIndex, true, false);
                        }
                    }

                    mSwipeListView.cancelSwipe();
                }
            };

    /**
     * Applies a child's swipe button to that one device. The open label and both defence labels
     * call setDevOpen with true, the close label and both offence labels call it with false, and
     * the bind label goes to handlChildSlideBindClick. Items missing wuDev or devInfo are ignored,
     * but the swipe still closes.
     */
    private BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> childSildeListener =
            new BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem>() {
                @Override
                public void onItemClick(DevLabelItem item, int position, String text) {
                    if (item.wuDev != null && item.devInfo != null) {
                        if (getString(R.string.label_open).equals(text)
                                || getString(R.string.label_defence).equals(text)
                                || getString(R.string.label_slide_defence).equals(text)) {
                            item.wuDev.setDevOpen(item.devInfo, true);
                        } else if (getString(R.string.label_close).equals(text)
                                || getString(R.string.label_offence).equals(text)
                                || getString(R.string.label_slide_offence).equals(text)) {
                            item.wuDev.setDevOpen(item.devInfo, false);
                        } else if (getString(R.string.label_slide_bind).equals(text)) {
                            handlChildSlideBindClick(item);
                        }
                    }

                    mSwipeListView.cancelSwipe();
                }
            };

    /**
     * For a device that reports sub-objects, calls ClRFGWJionAction with its main_handle and the
     * object's sn for each object whose status is 0; nothing happens while main_handle is 0 or
     * below.
     */
    private void handlChildSlideBindClick(DevLabelItem item) {
        if (item.devInfo != null && item.devInfo.num_objs > 0
                && item.devInfo.objs != null) {
            for (Obj obj : item.devInfo.objs) {
                if (obj.status == 0 && item.devInfo.main_handle > 0) {
                    CLib.ClRFGWJionAction(item.devInfo.main_handle, obj.sn);
                }
            }
        }
    }

    /**
     * Walks one group's children, skipping any without wuDev or devInfo or with devAttr 0. In
     * defence mode only devAttr 2, 3 or 4 get setDevDefence; otherwise only 1 or 4 get setDevOpen,
     * so a devAttr 4 device answers both. A groupIndex outside mChildList throws
     * IndexOutOfBoundsException.
     */
    private void handleGroupSlideClick(int groupIndex, boolean isDefence, boolean isOn) {
        List<DevLabelItem> list = mChildList.get(groupIndex);
        for (DevLabelItem item : list) {
            if (item.wuDev == null || item.devInfo == null || item.devAttr == 0) {
                continue;
            }

            if (isDefence) {
                if (item.devAttr == 3
                        || item.devAttr == 2
                        || item.devAttr == 4) {
                    item.wuDev.setDevDefence(item.devInfo, isOn);
                }
            } else {
                if (item.devAttr == 1
                        || item.devAttr == 4) {
                    item.wuDev.setDevOpen(item.devInfo, isOn);
                }
            }
        }
    }

    /**
     * Returns every child handle of the group, with the first online child's handle moved to slot
     * 0, or null for an out-of-range position. Example: children with handles 5 (offline), 7
     * (online) and 9 first give [5], then 7 swaps into slot 0 and pushes 5 to slot 1, then 9
     * follows, giving [7, 5, 9]. With no child online the order is unchanged, and an empty group
     * yields an empty array.
     */
    private int[] getAllHandlesFromGroup(int pos) {
        if (pos < 0 || pos >= mChildList.size()) {
            return null;
        }

        List<DevLabelItem> childs = mChildList.get(pos);
        int[] handles = new int[childs.size()];

        int onlineHandle = 0;
        int index = 0;
        for (DevLabelItem item : childs) {
            // The zero test also serves as the found flag, so an online child whose handle is 0
            // does not end the search.
            if (onlineHandle == 0 && item.isDevOnline()) {
                onlineHandle = item.handle;
                // Slot 0 is copied into the current slot before being overwritten, so the earlier
                // handle is kept.
                handles[index++] = handles[0];
                handles[0] = onlineHandle;
            } else {
                handles[index++] = item.handle;
            }
        }

        return handles;
    }

    /**
     * In modes 0 and 3 a tap first closes any open swipe. Otherwise an online device opens its
     * control page with its handle and sn, and an offline one shows its description as a toast,
     * sometimes reporting the click through ClUserSetClick first. In modes 1 and 2 the tap flips
     * the child's selection. Returning false, for items lacking wuDev or devInfo or for other
     * modes, leaves the click to the list's default handling.
     */
    @Override
    public boolean onChildClick(
            ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        DevLabelItem item = mChildList.get(groupPosition).get(childPosition);

        if (mItemModel == 0 || mItemModel == 3) {
            if (mSwipeListView.isPreSwiped()) {
                mSwipeListView.cancelSwipe();
            } else {
                if (item.wuDev != null && item.devInfo != null) {
                    if (item.isDevOnline()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", item.handle);
                        bundle.putLong("sn", item.sn);
                        item.wuDev.gotoControlPage(this, bundle);
                    } else {
                        // The click is reported only when the config flag is on and the device is
                        // either not a slave or has a nonzero obj_status.
                        if (ConfigUtils.is_support_dev_display_stat
                                && (!item.devInfo.is_slave || item.devInfo.obj_status != 0)) {
                            CLib.ClUserSetClick(item.devInfo.handle, item.devInfo, item.devInfo.is_slave);
                        }
                        AlertToast.showAlert(this, item.wuDev.getDevDescText(this, item.devInfo));
                    }
                } else {
                    return false;
                }
            }
        } else if (mItemModel == 1
                || mItemModel == 2) {
            // Goes through the same path as the adapter's own check callback, so the group's check
            // state is recomputed.
            onCheck(groupPosition, childPosition, !item.selected, false);
        } else {
            return false;
        }

        return true;
    }

    /**
     * In modes 0 and 3 a tap opens a group control page with all of the group's handles, online
     * one first, and the group's name as showedTitle. If there are no handles, or the page
     * declines, the group toggles open or closed instead. In modes 1 and 2 the group only toggles.
     * Returning true skips the list's own expand handling, so every toggle goes through
     * reverseGroupExpand.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        DevLabelItem item = mGroupList.get(groupPosition);

        if (mItemModel == 0 || mItemModel == 3) {
            if (mSwipeListView.isPreSwiped()) {
                mSwipeListView.cancelSwipe();
            } else {
                if (item.wuDev != null && item.devInfo != null) {
                    Bundle bundle = new Bundle();
                    int[] handles = getAllHandlesFromGroup(groupPosition);
                    if (handles == null || handles.length <= 0) {
                        reverseGroupExpand(groupPosition);
                        return true;
                    }

                    // handles[0] is the online device whenever the group has one, per
                    // getAllHandlesFromGroup.
                    bundle.putInt("handle", handles[0]);
                    bundle.putIntArray("handles", handles);
                    bundle.putString("showedTitle", item.devName);
                    if (!item.wuDev.gotoGroupControlPage(this, item.devInfo, bundle)) {
                        reverseGroupExpand(groupPosition);
                    }
                } else {
                    return false;
                }

            }
        } else if (mItemModel == 1
                || mItemModel == 2) {
            reverseGroupExpand(groupPosition);
        } else {
            return false;
        }

        return true;
    }

    private void reverseGroupExpand(int groupPosition) {
        if (mSwipeListView.isGroupExpanded(groupPosition)) {
            mSwipeListView.collapseGroup(groupPosition);
        } else {
            mSwipeListView.expandGroup(groupPosition);
        }
    }

    /**
     * A group check sets every child and the group itself to the new state. A child check sets
     * that child, then marks the group selected only if all its children now are. The view is
     * redrawn either way.
     */
    @Override
    public void onCheck(int groupPos, int childPos, boolean isSelected, boolean isGroup) {
        if (isGroup) {
            for (DevLabelItem item : mChildList.get(groupPos)) {
                item.selected = isSelected;
            }
            mGroupList.get(groupPos).selected = isSelected;
        } else {
            mChildList.get(groupPos).get(childPos).selected = isSelected;
            mGroupList.get(groupPos).selected = isAllSelected(groupPos);
        }

        notifyDataChanged();
    }

    /**
     * Returns true for a group with no children.
     */
    private boolean isAllSelected(int groupPos) {
        for (DevLabelItem item : mChildList.get(groupPos)) {
            if (!item.selected) {
                return false;
            }
        }

        return true;
    }

    /**
     * Collects the devInfo of selected children across all groups in group order, skipping any
     * whose devInfo is null.
     */
    protected List<DevInfo> getAllSelectedDev() {
        List<DevInfo> devList = new ArrayList<DevInfo>();
        for (int i = 0; i < mChildList.size(); ++i) {
            List<DevLabelItem> list = mChildList.get(i);
            for (DevLabelItem item : list) {
                if (item.selected && item.devInfo != null) {
                    devList.add(item.devInfo);
                }
            }
        }

        return devList;
    }

    /**
     * Unlike getAllSelectedDev, this includes every selected child's sn even when its devInfo is
     * null.
     */
    protected ArrayList<Long> getAllSelectedSN() {
        ArrayList<Long> sns = new ArrayList<Long>();
        for (int i = 0; i < mChildList.size(); ++i) {
            List<DevLabelItem> list = mChildList.get(i);
            for (DevLabelItem item : list) {
                if (item.selected) {
                    sns.add(item.sn);
                }
            }
        }

        return sns;
    }

    /**
     * Builds one inner list per group that has at least one selected child with both devInfo and
     * wuDev. Other groups are left out, so outer indexes need not match group positions. The
     * result is an empty list rather than null when nothing qualifies.
     */
    @NonNull
    protected List<List<DevLabelItem>> getAllSelectItems() {
        List<List<DevLabelItem>> selectedItems = new ArrayList<List<DevLabelItem>>();

        for (List<DevLabelItem> child : mChildList) {
            List<DevLabelItem> groupItems = null;
            for (DevLabelItem item : child) {
                if (item.selected && item.devInfo != null && item.wuDev != null) {
                    if (groupItems == null) {
                        groupItems = new LinkedList<DevLabelItem>();
                    }

                    groupItems.add(item);
                }
            }

            if (groupItems != null) {
                selectedItems.add(groupItems);
            }
        }

        return selectedItems;
    }

    /**
     * True before the adapter exists.
     */
    protected boolean devListIsEmpty() {
        return mLabelDevAdapter == null ? true : mLabelDevAdapter.isEmpty();
    }

    /**
     * Rebuilds the data and then the view; the delayed refresh also runs this.
     */
    protected void refreshUI() {
        if (initData()) {
            notifyDataChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshUI();
    }

    @Override
    protected void onStop() {
        // Drops any pending refresh and clears the flag, so nothing refreshes while stopped and
        // the next callback can schedule again; onStart refreshes in any case.
        super.onStop();
        mHandler.removeCallbacks(refreshUIRun);
        isSetTimer = false;
    }

    /**
     * Called from getExtraData with the intent extras after model, label_id and title have been
     * read, so subclasses can pick out their own keys.
     */
    abstract protected void takeBundleParams(Bundle bundle);

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Absent keys give 0 from the Bundle getters, meaning mode 0 and label id 0.
            mItemModel = bundle.getInt("model");
            mLabelId = bundle.getShort("label_id");
            mCurTitle = bundle.getString("title");
            takeBundleParams(bundle);
        }
    }

    /**
     * Logs every event and passes it to the base class. On UE_INFO_MODIFY in modes 0 and 3, it
     * posts a single refresh 2000 ms later, and further events before that refresh runs are merged
     * into it.
     */
    @Override
    protected void CallbackHandler(int event, int handle, int result) {
        String detail = String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, handle, result);
        Log.Activity.i(detail);
        super.CallbackHandler(event, handle, result);
        switch (event) {
            case CLib.UE_INFO_MODIFY:
                if (mItemModel == 0 || mItemModel == 3) {
                    if (!isSetTimer) {
                        mHandler.postDelayed(refreshUIRun, DELAY_REFRESH_UI_MS);
                        isSetTimer = true;
                    }
                }
                break;

            default:
                break;
        }
    }
}
