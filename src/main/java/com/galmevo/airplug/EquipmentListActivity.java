/*
 * Shows the equipment attached to one device in an expandable list, grouped by area or by type,
 * with an unread-alarm badge and an environment banner. The device comes from CLib by the handle
 * passed in the intent. The lifecycle runs initView in onCreate first, then showAllEquipment in
 * onStart, which fills the parallel groupData and childData lists that the inner adapter reads
 * directly. A long press opens an action menu built by getItems, and onLongClickEquipment
 * dispatches the chosen label to the rename, area, link, repeater, icon, brightness or delete
 * handlers. CLib events arriving in CallbackHandler refresh the list, banner or empty-state panel.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * ChildViewHolder looks up txt_list_defualt_state twice, and initSubView looks up
 * RelativeLayout_page_equipment_list twice. Android lint's CutPasteId check reports that
 * repeated-id pattern, and this annotation silences it for the whole class.
 */
@SuppressLint("CutPasteId")
public class EquipmentListActivity extends BaseActivity {
    /**
     * Device handle from the "handle" extra. It stays 0 when no extras arrive, and every CLib
     * lookup, scan and child activity in this class uses it.
     */
    private int handle = 0;
    /**
     * Copy of the device fetched from CLib.DevLookup. It is fetched again in onStart,
     * showAllEquipment, the add button and on UE_ENV_MON_MODIFY, so code reading it between those
     * points sees the last fetched copy and must allow null.
     */
    private DevInfo dev;
    private ExpandAdapter adapter;

    private Bundle Extras;
    private ExpandableListView exList_Eqlist;
    /**
     * groupData and childData are parallel: the name at index i heads the equipment list at index
     * i of childData. Every insert or removal must touch both at the same index, as the init
     * methods do.
     */
    private List<String> groupData = new ArrayList<String>();
    private List<List<Equipment>> childData = new ArrayList<List<Equipment>>();
    private List<Integer> addedItem = new ArrayList<Integer>();

    private RelativeLayout rel_banner_bg, layout_no_content, layout_title_bg;
    private TextView text_alarm_num, text_alarm_msg, text_alarm_time, text_no_content;
    private ImageView image_alarm_icon;
    private AlarmMsg[] log_list;
    /**
     * Taken from the "ShowTitle" extra, with a default of true. It sets the base title bar
     * visibility and, inversely, the visibility of layout_title_bg.
     */
    private boolean ShowTitle = true;

    /**
     * Filled by getItems for infrared equipment and read later by changeLink. The link dialog
     * therefore lists the slaves fetched when the long-press menu was built.
     */
    private ArrayList<Slave> slave_linkdevs = new ArrayList<Slave>();
    /**
     * Preselected row of the link dialog. Because it is a field, it keeps its last value when the
     * current equipment's slave handle matches no entry.
     */
    private int current_index = 0;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss");

    /**
     * Holds the names of collapsed groups, not their indexes, captured before a rebuild. Names
     * still match after regrouping, while indexes shift.
     */
    private List<String> neededCollapseGroup = new ArrayList<String>();
    LinearLayout env_lin;

    /**
     * Per-handle manager for user-chosen equipment icons. Every use is null-checked; without it,
     * rows fall back to built-in images and the icon actions do nothing.
     */
    private UserDefinedIconManager udiManager;

    /**
     * Scans linearly and returns the index of the first group whose name equals key, or -1 when
     * none does. The init methods use the result to decide between creating a group and appending
     * to an existing one.
     */
    private int PositionInGroup(String key) {
        for (int i = 0; i < groupData.size(); i++) {
            if (groupData.get(i).equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the long-press menu labels for eq. onLongClickEquipment matches the chosen text
     * against the same string resources, so the labels decide the actions and their order only
     * affects display. Scene controllers get only the two icon entries. Other equipment always
     * gets rename first and delete last, with area, icon, link, repeater and brightness entries in
     * between when their conditions hold.
     */
    private String[] getItems(final Equipment eq) {
        String items[] = null;
        ArrayList<String> tmp = new ArrayList<String>();
        if (eq.dev_type != Equipment.CL_RT_SCENE_CONTROLLER) {//增加一个 情景面板图标的更改
            tmp.add(getString(R.string.equip_modname));
            if (dev.has_area)
                tmp.add(getString(R.string.modify_area));
            if (!eq.isDoubleEq()) {
                tmp.add(getString(R.string.custom_icon));
                tmp.add(getString(R.string.restore_icon));
            }
            // The link entry needs an infrared type in the CL_RT_W_TV to CL_RT_W_OTHER range and
            // more than one slave. This lookup also replaces slave_linkdevs, which changeLink
            // reads afterwards.
            if (eq.dev_type >= Equipment.CL_RT_W_TV
                    && eq.dev_type <= Equipment.CL_RT_W_OTHER) {
                slave_linkdevs = CLib.ObjLookFor_Linkdevs(handle);
                if (slave_linkdevs != null && slave_linkdevs.size() > 1) {
                    tmp.add(getString(R.string.equip_is_modlink));
                }
            }
            // These four RF types are flagged as repeaters on the shared Equipment object itself.
            // The flag therefore also holds when getChildView later decides whether to draw the
            // repeater label.
            if (eq.dev_type == Equipment.CL_RT_DB_RF_LAMP || eq.dev_type == Equipment.CL_RT_DB_RF_PLUG
                    || eq.dev_type == Equipment.CL_RT_DB_RF_CURTAIN || eq.dev_type == Equipment.CL_RT_DB_RF_DIMMING_LAMP) {
                eq.is_rf_repeater = true;
            }
            // The repeater entry works as a toggle: when the repeater is on, cancel is offered;
            // when it is off, set is offered.
            if (eq.is_rf_repeater && eq.rf_repeater_on) {
                tmp.add(getString(R.string.equip_cancel_reporter));
            } else if (eq.is_rf_repeater && !eq.rf_repeater_on) {
                tmp.add(getString(R.string.equip_set_reporter));
            }
            if (eq.dev_type == Equipment.CL_RT_DB_RF_DIMMING_LAMP) {
                tmp.add(getString(R.string.equip_brightness_control));
            }
            tmp.add(getString(R.string.delete_equipment));
        } else {
            tmp.add(getString(R.string.custom_icon));
            tmp.add(getString(R.string.restore_icon));
        }
        // Copies the labels into an array of the same length. Both branches add at least two
        // labels, so the initial null is not what gets returned.
        if (tmp.size() != 0) {
            items = new String[tmp.size()];
            for (int i = 0; i < tmp.size(); i++)
                items[i] = tmp.get(i);
        }
        return items;
    }

    /**
     * Maps a dev_type to the localized group name used when sorting by type. Wi-Fi/IR and RF
     * variants of one kind share a name; for example, CL_RT_DB_RF_PLUG and CL_RT_PLUG both land in
     * the plug group. Any type that matches no branch gets the unknown name.
     */
    private String getTypeName(Equipment eq) {
        String type_name = null;
        if (eq.dev_type == Equipment.CL_RT_W_TV || eq.dev_type == Equipment.CL_RT_RF_CUSTOM_TV) {
            type_name = getString(R.string.equipment_type_tv);
        } else if (eq.dev_type == Equipment.CL_RT_W_TVBOX || eq.dev_type == Equipment.CL_RT_RF_CUSTOM_TVBOX) {
            type_name = getString(R.string.equipment_type_tvbox);
        } else if (eq.dev_type == Equipment.CL_RT_W_AIRCONDITION || eq.dev_type == Equipment.CL_RT_RF_CUSTOM_AIRCONDITION) {
            type_name = getString(R.string.equipment_type_aircondition);
        } else if (eq.dev_type == Equipment.CL_RT_W_OTHER || eq.dev_type == Equipment.CL_RT_RF_CUSTOM_INFR_CUSTOM) {
            type_name = getString(R.string.equipment_type_ir_other);
        } else if (eq.dev_type == Equipment.CL_RT_LAMP || eq.dev_type == Equipment.CL_RT_DB_RF_LAMP
                || eq.dev_type == Equipment.CL_RT_DB_RF_DIMMING_LAMP) {
            type_name = getString(R.string.equipment_type_lamp);
        } else if (eq.dev_type == Equipment.CL_RT_PLUG || eq.dev_type == Equipment.CL_RT_DB_RF_PLUG) {
            type_name = getString(R.string.equipment_type_plug);
        } else if (eq.dev_type == Equipment.CL_RT_RF_CUSTOM) {
            type_name = getString(R.string.equipment_type_rf_other);
        } else if ((eq.dev_type >= Equipment.CL_RT_SMOKE_DETECTOR && eq.dev_type <= Equipment.CL_RT_EMERGENCY_BUTTON)
                || (eq.dev_type >= Equipment.CL_RT_DB_SMOKE_DETECTOR && eq.dev_type <= Equipment.CL_RT_DB_EMERGENCY_BUTTON)
                || eq.dev_type == Equipment.CL_RT_SOUNDLIGHT || eq.dev_type == Equipment.CL_RT_DB_RF_SOUND_LIGHT) {
            type_name = getString(R.string.equipment_type_alarm);
        } else if (eq.dev_type == Equipment.CL_RT_SCENE_CONTROLLER) {
            type_name = getString(R.string.equipment_type_scene_controller);
        } else if (eq.dev_type == Equipment.CL_RT_CURTAIN || eq.dev_type == Equipment.CL_RT_DB_RF_CURTAIN) {
            type_name = getString(R.string.equipment_type_curtain);
        } else {
            type_name = getString(R.string.equipment_type_unknow);
        }

        return type_name;
    }

    /**
     * Rebuilds the groups from the device's equipment slice, dev.objs[idx_equipment] through
     * idx_equipment + num_equipment - 1, keyed by area name. New named areas are inserted at the
     * front and the fallback group is appended, so that group stays last. Trace: equipment in A,
     * B, no area, then A gives [A], then [B, A], then [B, A, other], and the fourth item is
     * appended to group 1 (A).
     */
    private void initDataByArea() {
        groupData.clear();
        childData.clear();
        addedItem.clear();
        List<Equipment> tmp_list = null;
        for (int i = 0; i < dev.num_equipment; i++) {
            Equipment eq = (Equipment) dev.objs[dev.idx_equipment + i];
            // When CLib cannot resolve the area handle, a throwaway Area carrying the fallback
            // label is used. Unassigned equipment is then grouped rather than dropped.
            Area area = CLib.getAreaByHandle(dev.handle, eq.area_handle);
            if (area == null) {
                area = new Area();
                area.area_name = getString(R.string.area_other);
            }
            int id = PositionInGroup(area.area_name);
            if (id < 0) {
                tmp_list = new ArrayList<Equipment>();
                tmp_list.add(eq);
                if (getString(R.string.area_other).equals(area.area_name)) { // 别的组放最后
                    groupData.add(area.area_name);
                    childData.add(tmp_list);
                } else {
                    groupData.add(0, area.area_name);
                    childData.add(0, tmp_list);
                }
            } else {
                childData.get(id).add(eq);
            }
        }
    }

    /**
     * Starts from the eleven type groups seeded by initGroupDataByType, and getTypeName returns
     * only those names. Each equipment is therefore appended to an existing group, and the seeded
     * order holds. Groups left empty are removed afterwards, so a device with only lamps and plugs
     * shows just those two groups.
     */
    private void initDataByType() {
        initGroupDataByType();
        List<Equipment> tmp_list = null;
        for (int i = 0; i < dev.num_equipment; i++) {
            Equipment eq = (Equipment) dev.objs[dev.idx_equipment + i];
            String type = getTypeName(eq);
            int id = PositionInGroup(type);
            if (id < 0) {
                tmp_list = new ArrayList<Equipment>();
                tmp_list.add(eq);
                if (getString(R.string.equipment_type_unknow).equals(type)) { // 未知放最后
                    groupData.add(type);
                    childData.add(tmp_list);
                } else {
                    groupData.add(0, type);
                    childData.add(0, tmp_list);
                }
            } else {
                childData.get(id).add(eq);
            }
        }
        // Removing index i shifts the next group into slot i, so i-- checks that slot again.
        // Without it, the second of two adjacent empty groups would be skipped and left in the
        // list.
        for (int i = 0; i < childData.size(); i++) { // 去除空分组
            if (childData.get(i).size() <= 0) {
                childData.remove(i);
                groupData.remove(i);
                i--;
            }
        }
    }

    /**
     * Clears the previous contents, then seeds eleven named groups, each paired with an empty
     * child list, so the parallel-list rule holds from the start.
     */
    private void initGroupDataByType() {
        groupData.clear();
        childData.clear();
        addedItem.clear();
        groupData.add(getString(R.string.equipment_type_tv));
        groupData.add(getString(R.string.equipment_type_tvbox));
        groupData.add(getString(R.string.equipment_type_aircondition));
        groupData.add(getString(R.string.equipment_type_ir_other));
        groupData.add(getString(R.string.equipment_type_lamp));
        groupData.add(getString(R.string.equipment_type_plug));
        groupData.add(getString(R.string.equipment_type_curtain));
        groupData.add(getString(R.string.equipment_type_rf_other));
        groupData.add(getString(R.string.equipment_type_alarm));
        groupData.add(getString(R.string.equipment_type_scene_controller));
        groupData.add(getString(R.string.equipment_type_unknow));
        for (int i = 0; i < groupData.size(); i++) {
            List<Equipment> tmp_list = new ArrayList<Equipment>();
            childData.add(tmp_list);
        }
    }

    /**
     * Installs the adapter once. Later rebuilds only replace the contents of groupData and
     * childData and call notifyDataSetChanged, because the adapter reads those lists on every
     * call.
     */
    private void initView() {
        exList_Eqlist.setDivider(null); //去除分组线
        adapter = new ExpandAdapter(EquipmentListActivity.this);
        exList_Eqlist.setAdapter(adapter);
    }

    /**
     * Shows the menu from getItems titled with the equipment name and runs the handler for the
     * picked label, then always dismisses the dialog. Repeater changes call ClRefreshEquipmentStat
     * right after the set call so the equipment state is read again.
     */
    private void onLongClickEquipment(final Equipment eq) {
        new CustomDialog(this).setTitle(eq.name).setCancelable(true)
                .setItems(getItems(eq), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                        if (text.equals(getString(R.string.equip_modname))) {
                            modEqName(eq);
                        } else if (text.equals(getString(R.string.modify_area))) {
                            changeArea(eq.handle, eq.area_handle);
                        } else if (text.equals(getString(R.string.equip_is_modlink))) {
                            changeLink(eq);
                        } else if (text.equals(getString(R.string.equip_set_reporter))) {
                            CLib.ClDbEquipmentSetRepeat(eq.handle, true);
                            CLib.ClRefreshEquipmentStat(eq.handle);
                        } else if (text.equals(getString(R.string.equip_cancel_reporter))) {
                            CLib.ClDbEquipmentSetRepeat(eq.handle, false);
                            CLib.ClRefreshEquipmentStat(eq.handle);
                        } else if (text.equals(getString(R.string.delete_equipment))) {
                            // A nonzero return shows the CLib error here. The delete-ok and
                            // delete-fail toasts come from the EE_EQ_DEL events in
                            // CallbackHandler.
                            int ret = CLib.ClEqDel(eq.handle);
                            if(udiManager != null){
                                udiManager.deleteIcon(eq);
                            }
                            if (ret != CLib.RS_OK) {
                                CLib.showRSErro(EquipmentListActivity.this, ret);
                            }
                        } else if(text.equals(getString(R.string.custom_icon))){
                            // setIcon and restoreIcon act on the task recorded by setCurrentTask
                            // in the long-click listener, which is why that listener records it
                            // before opening this menu. setIcon's result comes back through
                            // onActivityResult.
                            if(udiManager != null){
                                udiManager.setIcon(EquipmentListActivity.this, false);
                            }
                        } else if(text.equals(getString(R.string.restore_icon))){
                            if(udiManager != null){
                                udiManager.restoreIcon();
                            }
                        } else if (text.equals(getString(R.string.equip_brightness_control))) {
                            Intent brintnes_control = new Intent();
                            brintnes_control.putExtra("eq_handle", eq.handle);
                            brintnes_control.setClass(EquipmentListActivity.this, EquipLightBrightnessControlActivity.class);
                            startActivity(brintnes_control);

                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Reads the enclosing activity's groupData and childData on every call, keeping no copy, so a
     * rebuild shows after notifyDataSetChanged. Ids are plain positions and hasStableIds is false,
     * since a rebuild can reorder groups.
     */
    public class ExpandAdapter extends BaseExpandableListAdapter {
        private Context mContext = null;

        public ExpandAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childData.get(groupPosition).size();
        }

        /**
         * Reuses convertView and its ChildViewHolder tag when one is offered; otherwise it
         * inflates liststyle_main and attaches a new holder. Every field is set again on each
         * bind, including txt_state's visibility, because a recycled row may still show the
         * previous equipment's state.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = getLayout(R.layout.liststyle_main);
                holder.initChildViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            Equipment eq = childData.get(groupPosition).get(childPosition);
            holder.title.setText(eq.name);
            // RF lamps take their image from Equipment.setRFLampImg. Other equipment uses the
            // custom icon manager when present, or else the default image for its dev_type.
            if (eq.dev_type == Equipment.CL_RT_DB_RF_LAMP || eq.dev_type == Equipment.CL_RT_DB_RF_DIMMING_LAMP) {
                bitmapUtils.display(holder.image, Equipment.setRFLampImg(eq));
            } else {
                if(udiManager != null){
                    udiManager.setHolderImage(holder.image, eq);
                }else{
                    bitmapUtils.display(holder.image, Equipment.getEqImg(eq.dev_type));
                }
            }

            // show the repeater state for RF lamps and curtains
            if (eq.dev_type == Equipment.CL_RT_DB_RF_LAMP || eq.dev_type == Equipment.CL_RT_DB_RF_DIMMING_LAMP
                    || eq.dev_type == Equipment.CL_RT_DB_RF_CURTAIN) {
                if (eq.is_rf_repeater && eq.rf_repeater_on) {
                    holder.txt_state.setVisibility(View.VISIBLE);
                    holder.txt_state.setText(Html.fromHtml("<font color='green'>" + getString(R.string.equip_is_reporter) + "</font>"));
                } else {
                    // INVISIBLE rather than GONE keeps the label's space in the row layout.
                    holder.txt_state.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.txt_state.setVisibility(View.INVISIBLE);
            }

            // Listeners are bound again on every bind because the positions they capture change
            // when a row view is recycled for another item.
            addChildListener(holder, groupPosition, childPosition);

            return convertView;
        }

        /**
         * Both listeners look the equipment up in childData at event time from the captured
         * positions, so they act on whatever the lists hold when the row is touched. A click hands
         * the equipment to onClickEquipment. A long press, only when checkLoginType passes,
         * records the icon task and opens the action menu.
         */
        private void addChildListener(ChildViewHolder holder, final int groupPosition, final int position) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Equipment eq = childData.get(groupPosition).get(position);
                    eq.onClickEquipment(dev.handle, eq, getBaseContext());
                }
            });
            holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Equipment eq = childData.get(groupPosition).get(position);
                    if (DevInfo.checkLoginType(handle, EquipmentListActivity.this, getBaseContext())) {
                        if(udiManager != null){
                            // Records this row's image view and equipment so the custom and
                            // restore icon entries know which icon to change.
                            udiManager.setCurrentTask((ImageView) v.findViewById(R.id.img_list_defualt), eq);//设置快捷图标的当前任务
                        }
                        onLongClickEquipment(eq);
                    }
                    // Returning true consumes the long press so the click handler does not fire.
                    return true;
                }
            });
        }

        @Override
        public Equipment getChild(int groupPosition, int childPosition) {
            return childData.get(groupPosition).get(childPosition);
        }

        @Override
        public String getGroup(int groupPosition) {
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

        /**
         * Uses the same holder reuse as the child rows. The arrow points down when the group is
         * expanded and right when it is collapsed, and it is redrawn on each bind because
         * expansion changes.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = getLayout(R.layout.liststyle_exlist_group);
                holder.initGroupViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            String group = groupData.get(groupPosition);
            holder.title.setText(group);

            if (isExpanded) {
                bitmapUtils.display(holder.image_right_arrow, R.drawable.com_down_arrow);
            } else {
                bitmapUtils.display(holder.image_right_arrow, R.drawable.com_right_arrow);
            }

            return convertView;
        }
    }

    /**
     * Caches the views of a group row. A null view leaves every field null.
     */
    private class GroupViewHolder {
        View bar;
        TextView title;
        ImageView image_right_arrow;

        public void initGroupViewHolder(View v) {
            if (v != null) {
                bar = v.findViewById(R.id.RelativeLayout_liststyle_exlist_group);
                title = (TextView) v.findViewById(R.id.TextView_liststyle_exlist_group_title);
                image_right_arrow = (ImageView) v
                        .findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
            }
        }
    }

    /**
     * The add button fetches dev again when tapped, then checks in turn the online state, the
     * login type, DevAllowAddEq and the equipment cap from the CLib info. Example: with
     * max_equipment 32, a device at 32 gets equip_over_max, while one at 31 opens
     * EquipSupportListActivity. When the CLib info or its limit is missing, no cap is checked.
     */
    private void setAddButton() {
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dev = CLib.DevLookup(handle);
                if (dev != null) {
                    if (dev.is_online) {
                        if (DevInfo.checkLoginType(handle, EquipmentListActivity.this, getBaseContext())) {
                            if (DevInfo.DevAllowAddEq(dev)) {
                                if (ConfigUtils.getCLibInfo() != null
                                        && ConfigUtils.getCLibInfo().limit != null
                                        && dev.num_equipment >= ConfigUtils.getCLibInfo().limit.max_equipment) {
                                    AlertToast.showAlert(EquipmentListActivity.this, getString(R.string.equip_over_max));
                                } else {
                                    Intent intent = new Intent(EquipmentListActivity.this, EquipSupportListActivity.class);
                                    intent.putExtra("slave_has_ir", true);
                                    intent.putExtra("handle", handle);
                                    startActivity(intent);
                                }
                            } else {
                                AlertToast.showAlert(EquipmentListActivity.this, getString(R.string.equip_no_support_add));
                            }
                        }
                    } else {
                        AlertToast.showAlert(EquipmentListActivity.this, getString(R.string.sys_dev_offline));
                    }
                }
            }
        });
    }

    /**
     * desp and txt_state are both bound to txt_list_defualt_state, so they name one TextView;
     * getChildView writes only through txt_state.
     */
    private class ChildViewHolder {
        ImageView image;
        TextView title, desp, txt_state;
        View bar;

        public void initChildViewHolder(View v) {
            if (v != null) {
                image = (ImageView) v.findViewById(R.id.img_list_defualt);
                title = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
                desp = (TextView) v.findViewById(R.id.txt_list_defualt_state);
                bar = v.findViewById(R.id.rel_list_defualt);
                txt_state = (TextView) v.findViewById(R.id.txt_list_defualt_state);
            }
        }
    }

    /**
     * Hides all four alarm views first, then shows the icon and count when dev reports unread
     * logs; the message and time views stay hidden. The count is capped: 7 shows "7" and 150 shows
     * "99+".
     */
    private void showAlarmMsg() {
        image_alarm_icon.setVisibility(View.GONE);
        text_alarm_num.setVisibility(View.GONE);
        text_alarm_msg.setVisibility(View.GONE);
        text_alarm_time.setVisibility(View.GONE);
        if (dev != null && dev.unreadLogs > 0) {
            image_alarm_icon.setVisibility(View.VISIBLE);
            text_alarm_num.setVisibility(View.VISIBLE);
            text_alarm_num.setText(new StringBuilder().append(
                    (dev.unreadLogs > 99 ? "99+" : dev.unreadLogs)).toString());
        }
    }

    /**
     * Rebuilds the list while keeping the collapse state. It saves the collapsed group names,
     * fetches the device again and regroups by type when getSystemDiyEqSort() is 2, or by area
     * otherwise. It then collapses each group whose name was saved and expands the rest, so new
     * groups open expanded. adapter must already exist, which initView in onCreate ensures before
     * onStart calls this.
     */
    private void showAllEquipment() {
        this.showLayoutNoContent(false, "");
        neededCollapseGroup.clear();
        // Reads expansion before the rebuild, while the indexes still match the old groupData.
        for (int i = 0; i < adapter.getGroupCount(); ++i) {
            if (exList_Eqlist.isGroupExpanded(i) == false) {
                neededCollapseGroup.add(groupData.get(i));
            }
        }
        dev = CLib.DevLookup(handle);
        if (dev != null) {
            if (dev.is_online) {
                if (ConfigUtils.getSystemDiyEqSort() == 2) {
                    initDataByType();
                    // Notifying here lets the list see the new group count before the loop below
                    // expands or collapses groups by index.
                    adapter.notifyDataSetChanged();
                } else {
                    initDataByArea();
                    adapter.notifyDataSetChanged();
                }

                for (int i = 0; i < adapter.getGroupCount(); ++i) {
                    boolean isNeedCollapse = false;
                    for (int j = 0; j < neededCollapseGroup.size(); ++j) {
                        if (neededCollapseGroup.get(j).equals(groupData.get(i))) {
                            isNeedCollapse = true;
                            break;
                        }
                    }
                    if (isNeedCollapse) {
                        exList_Eqlist.collapseGroup(i);
                    } else {
                        exList_Eqlist.expandGroup(i);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // Returns early so the offline text is not replaced by the no-equipment text
                // below.
                showLayoutNoContent(true, getString(R.string.sys_dev_offline));
                return;
            }
        }
        // A missing device or a device with zero equipment shows the no-equipment message.
        if (dev == null || dev.num_equipment <= 0) {
            showLayoutNoContent(true, getString(R.string.info_no_equipment));
        }
    }

    /**
     * Swaps between the list and the empty-state panel. A null text keeps whatever message the
     * panel last showed.
     */
    private void showLayoutNoContent(boolean isshow, String text) {
        if (isshow) {
            exList_Eqlist.setVisibility(View.GONE);
            layout_no_content.setVisibility(View.VISIBLE);
            if (text != null) {
                text_no_content.setText(text);
            }
        } else {
            exList_Eqlist.setVisibility(View.VISIBLE);
            layout_no_content.setVisibility(View.GONE);
        }
    }

    @Override
    public void CallbackHandler(int event, int objHandle, int errNo) {
        super.CallbackHandler(event, objHandle, errNo);
        switch (event) {
            case CLib.UE_ENV_MON_MODIFY:
                dev = CLib.DevLookup(handle); //刷新设备信息
                if (dev != null) {
                    this.initEnvInfo(rel_banner_bg, env_lin, handle, MyUtils.FormatSn(dev.sn), dev.vendor_id);
                }
                break;
            case CLib.EE_EQ_MODIFY_FAIL:
                AlertToast.showAlert(EquipmentListActivity.this, getString(R.string.equip_modname_fail));
                break;
            case CLib.EE_EQ_MODIFY_OK:
                showAllEquipment();
                AlertToast.showAlert(EquipmentListActivity.this, getString(R.string.equip_modname_ok));
                break;
            case CLib.UE_LOGIN_OFFLINE:
                showLayoutNoContent(true, getString(R.string.sys_dev_offline));
                break;
            case CLib.UE_LOGIN_ONLINE:
                showLayoutNoContent(false, "");
                break;
            case CLib.NE_ALARM_LOG:
                showAlarmMsg();
                break;
            case CLib.UE_INFO_MODIFY:
                showAllEquipment();
                break;
            case CLib.EE_EQ_DEL_OK:
                AlertToast.showAlert(this, getString(R.string.equip_del_ok));
                break;
            case CLib.EE_EQ_DEL_FAIL:
                AlertToast.showAlert(this, getString(R.string.equip_del_fail));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the alarm log list for this activity's device handle.
     */
    public void onClickAlarm(View v) {
        Intent intent = new Intent();
        intent.setClass(this, AlarmLogDetailListActivity.class);
        intent.putExtra("handle", handle);
        this.startActivity(intent);
    }

    /**
     * 修改设备所属区域
     */
    Area[] areas;

    /**
     * Lists dev.areas by name with the equipment's current area preselected. A pick calls
     * ClAppliancesChangeArea with the area at that index and shows either the CLib error or a
     * success toast. areas is stored in a field, so the listener indexes the same array the items
     * came from. When no area matches, checkitem stays at areas.length, an index past the last
     * item. Nothing happens when dev is null.
     */
    public void changeArea(final int eq_handle, int area_handle) {
        if (dev != null) {
            areas = dev.areas;
            if (areas == null) {
                AlertToast.showAlert(this, getString(R.string.info_no_area));
            } else {
                int id = areas.length;
                String[] items = new String[id];
                int checkitem = id;
                for (int i = 0; i < id; i++) {
                    items[i] = areas[i].area_name;
                    if (area_handle == areas[i].area_handle) {
                        checkitem = i;
                    }
                }
                new CustomDialog(this).setTitle(getString(R.string.area_choose)).setCancelable(true)
                        .setSingleChoiceItems(items, checkitem, new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                                int ret = CLib.ClAppliancesChangeArea(eq_handle, areas[which].area_handle);
                                if (ret != CLib.RS_OK) {
                                    CLib.showRSErro(EquipmentListActivity.this, ret);
                                } else
                                    AlertToast.showAlert(EquipmentListActivity.this,
                                            getString(R.string.common_success));
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.common_cancle), null).show();
            }
        }
    }

    /**
     * 修改红外从设备链路
     */
    public void changeLink(final Equipment eq) {
        // Uses the slave_linkdevs that getItems fetched when it built this menu; the entry appears
        // only when that list has more than one slave. items keeps list order, so the dialog's
        // which index selects the same slave.
        String items[] = new String[slave_linkdevs.size()];
        for (int i = 0; i < slave_linkdevs.size(); i++) {
            Slave sl = slave_linkdevs.get(i);
            items[i] = sl.name;
            if (eq.infr_slave_handle == sl.handle) {
                current_index = i;
            }
        }

        new CustomDialog(this)
                .setTitle(getString(R.string.equip_is_modlink))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setSingleChoiceItems(items, current_index, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                        if (slave_linkdevs.get(current_index) != null) {
                            Slave s = slave_linkdevs.get(which);
                            // Links the equipment to the chosen slave by handle. A nonzero result
                            // shows the CLib error.
                            int ret = CLib.ClEqSetAlarmAssist001e(eq.handle, s.handle);
                            if (ret != CLib.RS_OK) {
                                CLib.showRSErro(EquipmentListActivity.this, ret);
                                dialog.dismiss();
                                return;
                            }
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.common_cancle), null).show();
    }

    /**
     * Binds the layout views. rel_banner_bg and layout_title_bg use the same id, so both refer to
     * one layout: hiding layout_title_bg in onCreate also hides the banner later passed to
     * initEnvInfo. Only the alarm icon is registered with the shared click handler.
     */
    @Override
    protected void initSubView() {
        rel_banner_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_equipment_list);
        exList_Eqlist = (ExpandableListView) findViewById(R.id.ExpandableListView_page_equipment_list);
        layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_equipment_list_no_content);
        text_no_content = (TextView) findViewById(R.id.TextView_page_equipment_list_no_content);
        text_alarm_num = (TextView) findViewById(R.id.TextView_page_equipment_list_alarm_num);
        text_alarm_msg = (TextView) findViewById(R.id.TextView_page_equipment_list_alert_text);
        text_alarm_time = (TextView) findViewById(R.id.TextView_page_equipment_list_alert_time);
        image_alarm_icon = (ImageView) findViewById(R.id.ImageView_page_equipment_list_alert);
        env_lin = (LinearLayout) findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
        layout_title_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_equipment_list);

        this.setSubViewOnClickListener(image_alarm_icon);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.RelativeLayout_page_equipment_list_alert:
                    onClickAlarm(v);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Prompts for a new name, prefilled with the current one. When CLib limit info exists, a
     * watcher is added with max_eq_name_len. A null eq does nothing.
     */
    protected void modEqName(final Equipment eq) {
        if (eq != null) {
            final EditText edit_eq_name = new EditText(this);
            if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
                edit_eq_name
                        .addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_eq_name_len));
            }
            edit_eq_name.setFilters(new InputFilter[]{new EditTextEnterFilter(getApplicationContext(),
                    edit_eq_name.getText().toString())});
            edit_eq_name.setText(eq.name);
            edit_eq_name.setHint(getString(R.string.equip_input_name));
            // Puts the cursor after the prefilled name.
            edit_eq_name.setSelection(edit_eq_name.getText().toString().length());
            new CustomDialog(this).setTitle(getString(R.string.equip_add_name_hint)).setView(edit_eq_name)
                    .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                            String name = edit_eq_name.getText().toString();
                            // Empty input shows the hint toast and leaves the dialog open. A CLib
                            // error shows the error but still closes it.
                            if (name != null && name.length() > 0) {
                                int ret = CLib.ClEqModifyName(eq.handle, name);
                                if (ret != CLib.RS_OK) {
                                    CLib.showRSErro(EquipmentListActivity.this, ret);
                                }
                                dialog.dismiss();
                            } else {
                                AlertToast.showAlert(EquipmentListActivity.this,
                                        getString(R.string.equip_input_name));
                            }
                        }
                    }).setNegativeButton(getString(R.string.common_cancle), null).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the icon manager so a custom icon pick started by setIcon can
        // finish.
        super.onActivityResult(requestCode, resultCode, data);
        if(udiManager != null){
            udiManager.setIconResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_equipment_list);
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            dev = CLib.DevLookup(handle);
            ShowTitle = Extras.getBoolean("ShowTitle", true);
        }
        this.setTitleVisibility(ShowTitle);
        this.setTitle(getString(R.string.tab_equipment));
        initView();
        if (ShowTitle) {
            layout_title_bg.setVisibility(View.GONE);
        } else {
            layout_title_bg.setVisibility(View.VISIBLE);
        }
        if (dev != null) {
            if (DevInfo.DevAllowAddEq(dev))
                setAddButton();
        }

        udiManager = UserDefinedIconManager.getInstance(this, handle);//用户自定义图标
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dev != null) {
            this.initEnvInfo(rel_banner_bg, env_lin, handle, MyUtils.FormatSn(dev.sn), dev.vendor_id);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        dev = CLib.DevLookup(handle);
        CLib.ClUserScanDbRfEquipment(handle);
        showAllEquipment();
        showAlarmMsg();
    }

}
