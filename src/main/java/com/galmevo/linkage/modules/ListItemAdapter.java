/*
 * Feeds link configuration data to an animated expandable list: groupData gives the groups, the
 * matching inner list of extraChildData gives each group's child rows, and devChildeData decides
 * whether a group's device picker is shown and supplies devices for light-group and DHX rows. A
 * child row picks a ViewType from its item's UI type, gets a CommViewHolder through
 * ViewHolder.getViewHolder and is bound through setViewHolder. Tapping a group's picker opens
 * SelectDevActivity for a result and hands over the group's linExport through a static field. The
 * three list arguments are indexed by group position without bounds checks in several places, so
 * they need at least as many entries as groupData.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.BitmapUtils;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * One entry per group; its size is the group count.
     */
    private ArrayList<GroupInfo> groupData;
    /**
     * Per-group device lists; an empty inner list hides that group's picker container.
     */
    private ArrayList<ArrayList<DevChildInfo>> devChildeData;
    /**
     * Per-group config items shown as children; a null inner list gives zero children.
     */
    private ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData;
    /**
     * Light-group records matched by group and child position, appended to while rows are drawn.
     */
    private ArrayList<RfGwdLightGroup> rfGwdLightGroups;
    private BitmapUtils bitmapUtil;
    private ListItemAdapter adapter;

    private boolean isIfDev; // 是否是条件设备

    public ListItemAdapter(ArrayList<GroupInfo> groupData, ArrayList<ArrayList<DevChildInfo>> devChildeData,
                           ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData, ArrayList<RfGwdLightGroup> rfGwdLightGroups, boolean isIfDev) {
        refreshData(groupData, devChildeData, extraChildData, rfGwdLightGroups);
        adapter = this;
        this.isIfDev = isIfDev;
    }

    /**
     * 是否显示箭头图标
     */
    private boolean isShowDownImg(int groupPosition) {
        // The arrow is hidden only when a linExport exists and is not a real device; missing data
        // or an out-of-range position keeps it visible.
        return groupData == null
                || groupData.size() == 0
                || groupPosition >= groupData.size()
                || groupData.get(groupPosition).linExport == null
                || groupData.get(groupPosition).linExport.isRealDevice();
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        LnkgConfigItemExport linExport = null;
        // An out-of-range groupPosition throws here, while a null or empty inner list yields null
        // instead of indexing into it.
        ArrayList<LnkgConfigItemExport> lnkgConfigItemExports = extraChildData.get(groupPosition);
        if (lnkgConfigItemExports != null && lnkgConfigItemExports.size() > 0) {
            linExport = lnkgConfigItemExports.get(childPosition);
        }
        return linExport;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        GroupInfo gInfo = null;
        if (groupData != null && groupData.size() > 0) {
            gInfo = groupData.get(groupPosition);
        }
        return gInfo;
    }

    @Override
    public int getGroupCount() {
        int iRet = 0;
        if (groupData != null) {
            iRet = groupData.size();
        }
        return iRet;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final GroupInfo groupInfo = groupData.get(groupPosition);
        GroupHolder groupHolder = null;
        // A recycled group view carries its GroupHolder in its tag, so inflation happens only for
        // new views.
        if (convertView == null) {
            groupHolder = new GroupHolder(inflater);
            convertView = groupHolder.itemRoot;
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        if (devChildeData.get(groupPosition).size() > 0) {
            groupHolder.llContainer.setVisibility(View.VISIBLE);
        } else {
            groupHolder.llContainer.setVisibility(View.GONE);
        }

        // The marker takes the main colour once the item has at least one selected device serial
        // or a non-empty group, and grey otherwise.
        if (groupInfo.linExport != null && ((groupInfo.linExport.selectDevcieSn != null && groupInfo.linExport.selectDevcieSn.size() > 0) || (groupInfo.linExport.group != null && groupInfo.linExport.group.size() > 0))) {
            groupHolder.imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
        } else {
            groupHolder.imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
        }
        bitmapUtil = BitmapUtils.getInstance(parent.getContext());
        bitmapUtil.display(groupHolder.imvDevIcon, groupInfo.imgPath);
        groupHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("img_path", groupInfo.imgPath);
                bundle.putBoolean("is_if_dev", isIfDev);
                intent.setClass(parent.getContext(), SelectDevActivity.class);
                intent.putExtras(bundle);
                ((Activity) parent.getContext()).startActivityForResult(intent, 0);
                // The item reaches the next screen through this static field rather than the
                // intent; it is set inside the click handler, before the launched activity can
                // start.
                SetModulesTrigerActivity.lnkgModuleConfigExport = groupInfo.linExport;
            }
        });
        return convertView;

    }

    @Override
    public int getRealChildType(int groupPosition, int childPosition) {
        super.getRealChildType(groupPosition, childPosition);
        // A missing list, index or item yields type 0; otherwise the item's UI type serves
        // directly as the view type index.
        if (extraChildData == null || extraChildData.size() <= groupPosition) {
            return 0;
        } else {
            ArrayList<LnkgConfigItemExport> lnkgConfigItemExports = extraChildData.get(groupPosition);
            if (lnkgConfigItemExports != null && lnkgConfigItemExports.size() > childPosition) {
                LnkgConfigItemExport linExport = lnkgConfigItemExports.get(childPosition);
                if (linExport != null) {
                    return linExport.getUiType();
                }
            }
        }
        return 0;
    }

    @Override
    public int getRealChildTypeCount() {
        // The count equals the VIEW_MAX ordinal, so valid types run from 0 to one less than that.
        return ViewType.VIEW_MAX.ordinal();
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ArrayList<LnkgConfigItemExport> lnkgConfigItemExports = null;
        LnkgConfigItemExport linExport = null;
        if (extraChildData != null && extraChildData.size() > groupPosition) {
            lnkgConfigItemExports = extraChildData.get(groupPosition);
            if (lnkgConfigItemExports != null && lnkgConfigItemExports.size() > childPosition) {
                linExport = lnkgConfigItemExports.get(childPosition);
            }
        }

        int iUiType = getRealChildType(groupPosition, childPosition);
        ViewType viewType = ViewType.VIEW_TYPE_NONE;
        // A UI type that fails checkUiID falls back to VIEW_TYPE_NONE; a type of 2 that passes
        // selects values()[2].
        if (ViewType.checkUiID(iUiType)) {
            viewType = ViewType.values()[iUiType];
        }

        CommViewHolder viewHolder = ViewHolder.getViewHolder(convertView, inflater, viewType);
        // The tag is set only on new rows, so a recycled convertView goes to getViewHolder
        // unchanged.
        if (convertView == null) {
            convertView = viewHolder.itemRoot;
            convertView.setTag(viewHolder);
        }

        // Light-group rows need a lasting record for their exact group and child position; the
        // list is scanned, and the last match wins.
        if (viewHolder instanceof ViewHolderLightGroup) {
            RfGwdLightGroup rfGwdLightGroup = null;
            int linkagePosition = groupPosition;
            int deviceInfoPosition = childPosition;
            // A new list created here is held only by this adapter, so a caller that passed null
            // does not see records added later.
            if (rfGwdLightGroups == null) {
                rfGwdLightGroups = new ArrayList<RfGwdLightGroup>();
            } else {
                for (RfGwdLightGroup tmpRf : rfGwdLightGroups) {
                    if (tmpRf.groupPosition == linkagePosition && tmpRf.childPosition == deviceInfoPosition) {
                        rfGwdLightGroup = tmpRf;
                    }

                }
            }
            DevInfo tmpInfo = null;
            if (groupData.get(groupPosition) != null && groupData.get(groupPosition).linExport != null) {
                if (groupData.get(groupPosition).linExport.selectDevcieSn != null && groupData.get(groupPosition).linExport.selectDevcieSn.size() > 0) {
                    for (DevChildInfo info : devChildeData.get(groupPosition)) {
                        // Picks the group's device whose serial equals the first selected serial;
                        // the last match wins, and tmpInfo stays null when none matches.
                        if (info != null && info.devInfo != null && info.devInfo.sn == groupData.get(groupPosition).linExport.selectDevcieSn.get(0)) {
                            tmpInfo = info.devInfo;
                        }
                    }
                }
            }

            // The record is created once per position and kept in the list, so later redraws of
            // the same row find it again.
            if (rfGwdLightGroup == null) {
                rfGwdLightGroup = new RfGwdLightGroup();
                rfGwdLightGroup.groupPosition = linkagePosition;
                rfGwdLightGroup.childPosition = deviceInfoPosition;
                rfGwdLightGroup.rfGroupinfo = new HashMap<Long, ArrayList<Integer>>();
                rfGwdLightGroups.add(rfGwdLightGroup);
            }

            ViewHolderLightGroup viewHolderLightGroup = (ViewHolderLightGroup) viewHolder;
            viewHolderLightGroup.setSelectDev(tmpInfo, rfGwdLightGroup);
        }
        int group_num = 0;
        // For DHX rows, group_num becomes the largest group_num among the group's devices whose
        // slave carries an RFSwitchStat; stats of 2 and 5 give 5.
        if (viewType == ViewType.VIEW_TYPE_DHX) {
            for (DevChildInfo info : devChildeData.get(groupPosition)) {
                if (info != null && info.devInfo != null) {
                    Slave slave_info = (Slave) UserManager.getObjByHandle(info.devInfo.handle, false);
                    if (slave_info != null && slave_info.rfdev != null && slave_info.rfdev.dev_priv_data instanceof RFSwitchStat) {
                        RFSwitchStat tmp = (RFSwitchStat) slave_info.rfdev.dev_priv_data;
                        if (tmp != null && tmp.group_num > group_num) {
                            group_num = tmp.group_num;
                        }

                    }
                }
            }
        }
        // linExport may be null when the position has no item, and the holder receives it as is.
        viewHolder.setViewHolder(linExport, parent.getContext(), groupPosition, childPosition, 3);
        // The bottom view shows only on the group's last child; with 4 items, only childPosition 3
        // shows it.
        if (lnkgConfigItemExports != null && lnkgConfigItemExports.size() == (childPosition + 1)) {
            viewHolder.setBottomIsShow(true);
        } else {
            viewHolder.setBottomIsShow(false);
        }
        // Only the first child can have its arrow hidden here; other children keep what
        // setViewHolder set.
        if (childPosition == 0) {
            if (!isShowDownImg(groupPosition)) {
                viewHolder.imvDown.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // A group index beyond extraChildData throws; a null inner list counts as zero children.
        List<LnkgConfigItemExport> array = extraChildData.get(groupPosition);
        if (array != null) {
            return array.size();
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Views of one group row, built once per new convertView and reused through the view tag.
     */
    class GroupHolder {
        public View itemRoot;
        public ImageView imvDevIcon;
        public ImageView imvAllSelect;
        private RelativeLayout llContainer;

        public GroupHolder(LayoutInflater inflater) {
            itemRoot = inflater.inflate(R.layout.list_group_style_linkage_show_dev, null);
            llContainer = (RelativeLayout) itemRoot.findViewById(R.id.ll_edit_list_container);

            imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_all_dev);
            imvDevIcon = (ImageView) itemRoot.findViewById(R.id.imv_dev_icon);
        }
    }

    /**
     * Swaps all four lists by reference without notifying the list, so the caller must trigger the
     * redraw itself.
     */
    public void refreshData(ArrayList<GroupInfo> groupData, ArrayList<ArrayList<DevChildInfo>> devChildeData,
                            ArrayList<ArrayList<LnkgConfigItemExport>> extraChildData, ArrayList<RfGwdLightGroup> rfGwdLightGroups) {
        this.groupData = groupData;
        this.devChildeData = devChildeData;
        this.extraChildData = extraChildData;
        this.rfGwdLightGroups = rfGwdLightGroups;
    }

}
