/*
 * Binds device rows for a two-level swipeable list in which groups and their child devices share
 * one row layout. The list has four modes: two browse modes (arrow icon and swipe actions) and two
 * select modes (checkbox and a selected count). getGroupView and getChildView each inflate or
 * reuse a row, cache its widgets in a ViewHolder, and apply per-mode visibility. The number of
 * swipe actions and their combined width come from ViewHolder.initSlideItemWidth. The base class
 * receives that width through setSlideWidth. Checkbox taps go to an OnItemCheckListener, and
 * swipe-action taps go to the base adapter's swipe listeners.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.R;

import java.util.List;

/**
 * Uses DevLabelItem for both group and child rows, so a group header and its member devices carry
 * the same fields.
 */
public class LabelDevListAdapter extends BaseSwipeAdapter<DevLabelItem, DevLabelItem> {

    /**
     * The browse modes are 0 and 3 and the select modes are 1 and 2; every branch below tests them
     * in those pairs.
     */
    public final static int MODEL_LABEL_DEV_LIST = 0;
    public final static int MODEL_LABEL_DEV_SELECT = 1;
    public final static int MODEL_COMM_DEV_LIST = 3;
    public final static int MODEL_APPLI_DEV_SELECT = 2;

    /**
     * Starts in browse mode; setItemModel is the only way to change it.
     */
    private int mItemModel = MODEL_LABEL_DEV_LIST;
    /**
     * Stays null until setOnItemCheckListener is called; checkbox taps are ignored while it is
     * null.
     */
    private OnItemCheckListener mOnItemCheckListener = null;


    public LabelDevListAdapter(Context context, List<DevLabelItem> groupList, List<List<DevLabelItem>> childList) {
        super(context, groupList, childList);
    }

    /**
     * Group and child rows use the same layout, so this method first hides or resets everything a
     * group bind may have left on a reused row.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A String tag marks the blank placeholder that getGroupView returns for hidden headers;
        // it holds no ViewHolder, so it must be replaced by a freshly inflated row rather than
        // cast.
        if (convertView == null || (convertView.getTag() instanceof String)) {
            convertView = View.inflate(mContext, R.layout.item_label_dev_list, null);
            holder = new ViewHolder();
            holder.initView(mContext, convertView, mSwipeListView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imgVExpand.setVisibility(View.GONE);
        holder.txtDevSeleted.setVisibility(View.GONE);
        holder.llRootView.setBackgroundResource(R.drawable.selector_label_dev_child_bg);

        // The divider runs full width under the last child to close the group, and is inset 66dp
        // under the others.
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
        if (isLastChild) {
            lineParams.leftMargin = 0;
        } else {
            lineParams.leftMargin = ScreenUtil.dp2px(mContext, 66);
        }
        holder.line.setLayoutParams(lineParams);
        holder.line.setVisibility(View.VISIBLE);

        // Indexes mChildList directly by both positions, so they must be valid for the current
        // data.
        final DevLabelItem item = mChildList.get(groupPosition).get(childPosition);

        // In browse modes the swipe width is recomputed on every bind, because a reused row may
        // have shown an item with a different number of actions.
        if (mItemModel == MODEL_LABEL_DEV_LIST || mItemModel == MODEL_COMM_DEV_LIST) {
            holder.imgVArrow.setVisibility(View.VISIBLE);
            holder.chbState.setVisibility(View.GONE);

            // A width of 0 (no actions, or an offline child) is still passed on, so the base class
            // gets a width for this position and no click handlers are bound.
            int width = holder.initSlideItemWidth(mContext, item);
            setSlideWidth(groupPosition, childPosition, width);
            if (width > 0) {
                holder.setGroupSlideItemClick(mChildSwipeItemClickListener, item);
            }
        } else if (mItemModel == MODEL_LABEL_DEV_SELECT || mItemModel == MODEL_APPLI_DEV_SELECT){
            holder.imgVArrow.setVisibility(View.GONE);
            holder.chbState.setVisibility(View.VISIBLE);
            // The checkbox shows item.selected, but a tap does not write it back. The listener
            // gets the new state and must update the data and refresh the list.
            holder.chbState.setChecked(item.selected);
            holder.chbState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked() is read inside onClick, after the CheckBox has toggled itself,
                    // so select is the new state. The last argument false marks a child tap.
                    if (mOnItemCheckListener != null && v instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) v;
                        boolean select = checkBox.isChecked();
                        mOnItemCheckListener.onCheck(groupPosition, childPosition, select, false);
                    }
                }
            });
        }

        // A group with one child has its header hidden, so that lone child takes the button-style
        // icon a header would use; children of larger groups get a plain tinted ImageView.
        if (getChildrenCount(groupPosition) > 1) {
            holder.btnDevIcon.setVisibility(View.GONE);
            holder.imgVDevIcon.setVisibility(View.VISIBLE);
            holder.imgVDevIcon.setImageResource(item.devIcon);
            holder.imgVDevIcon.setColorFilter(item.devIconColor);
        } else {
            holder.imgVDevIcon.setVisibility(View.GONE);
            holder.btnDevIcon.setVisibility(View.VISIBLE);
            holder.btnDevIcon.setColors(item.devIconColor, item.devIconColor);
            holder.btnDevIcon.setImageRid(item.devIcon);
        }

        holder.txtDevName.setText(item.devName);
        holder.txtDevDesc.setText(item.devDesc);
        // imgVLable is hidden on every group row, so here it is shown or hidden again from
        // devExistLabel.
        if (item.devExistLabel) {
            holder.imgVLable.setVisibility(View.VISIBLE);
        } else {
            holder.imgVLable.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * A header is hidden when the item is not a child and totalDevNum is at most 1. In that case a
     * blank view is returned and the group is force-expanded.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null || (convertView.getTag() instanceof String)) {
            convertView = View.inflate(mContext, R.layout.item_label_dev_list, null);
            holder = new ViewHolder();
            holder.initView(mContext, convertView, mSwipeListView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The expand icon is tinted with the main color when the group is open and with the label
        // icon color when it is closed.
        holder.imgVExpand.setVisibility(View.VISIBLE);
        holder.imgVLable.setVisibility(View.GONE);
        if (isExpanded) {
            holder.imgVExpand.setColorFilter(mContext.getResources().getColor(R.color.main_color));
        } else {
            holder.imgVExpand.setColorFilter(mContext.getResources().getColor(R.color.label_icon_color));
        }

        // Tapping the expand icon toggles the group through mSwipeListView; nothing happens while
        // that reference is null.
        holder.imgVExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwipeListView != null) {
                    if (mSwipeListView.isGroupExpanded(groupPosition)) {
                        mSwipeListView.collapseGroup(groupPosition);
                    } else {
                        mSwipeListView.expandGroup(groupPosition);
                    }
                }
            }
        });

        holder.line.setVisibility(View.VISIBLE);
        holder.llRootView.setBackgroundResource(R.drawable.selector_label_dev_group_bg);

        // Example: totalDevNum 1 with devIsChild false gives the blank header. totalDevNum 3 gives
        // a visible header.
        final DevLabelItem item = mGroupList.get(groupPosition);
        if (item.devIsChild || item.totalDevNum > 1) {
            holder.llRootView.setVisibility(View.VISIBLE);
        } else {
            // The holder set up above is dropped here. expandGroup makes the single child visible
            // with no header above it.
            convertView = new View(mContext);
            convertView.setTag("EmptyView");
            if (mSwipeListView != null) {
                mSwipeListView.expandGroup(groupPosition);
            }
            return convertView;
        }

        if (mItemModel == MODEL_LABEL_DEV_LIST || mItemModel == MODEL_COMM_DEV_LIST) {
            holder.chbState.setVisibility(View.GONE);
            holder.txtDevSeleted.setVisibility(View.GONE);
            // The return value of gotoGroupControlPage decides the arrow. INVISIBLE, not GONE,
            // keeps the arrow's space so the text stays aligned across group rows.
            if (item.wuDev == null || !item.wuDev.gotoGroupControlPage(null, item.devInfo, null)) {
                holder.imgVArrow.setVisibility(View.INVISIBLE);
            } else {
                holder.imgVArrow.setVisibility(View.VISIBLE);
            }
            // Passing -1 as the child position records the swipe width for the group header
            // itself.
            int width = holder.initSlideItemWidth(mContext, item);
            setSlideWidth(groupPosition, -1, width);
            if (width > 0) {
                holder.setGroupSlideItemClick(mGroupSwipeItemClickListener, item);
            }
        } else if (mItemModel == MODEL_LABEL_DEV_SELECT || mItemModel == MODEL_APPLI_DEV_SELECT) {
            holder.txtDevSeleted.setVisibility(View.VISIBLE);

            // Example: 2 of 3 children selected shows "(2 / 3)". A group with no children shows
            // "(0 / 0)", and because 0 equals 0 the next test marks it selected.
            int selected = getSelectedDevNum(groupPosition);
            int total = getChildrenCount(groupPosition);
            String txt = String.format("(%d / %d)", selected, total);
            holder.txtDevSeleted.setText(txt);

            // The group flag is set to true only when every child is selected; it is never cleared
            // here, so a partial selection keeps any earlier true value.
            if (selected == total) {
                item.selected = true;
            }

            holder.chbState.setVisibility(View.VISIBLE);
            holder.chbState.setChecked(item.selected);
            // A group tap passes childPosition 0 and parent true, so the listener must use the
            // flag, not the position, to tell it applies to the whole group.
            holder.chbState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemCheckListener != null && v instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) v;
                        boolean select = checkBox.isChecked();
                        mOnItemCheckListener.onCheck(groupPosition, 0, select, true);
                    }
                }
            });

            holder.imgVArrow.setVisibility(View.GONE);
            // A swipe width of 0 turns off swiping for the header in select modes.
            setSlideWidth(groupPosition, -1, 0);
        }

        holder.btnDevIcon.setColors(item.devIconColor, item.devIconColor);
        holder.btnDevIcon.setImageRid(item.devIcon);
        holder.txtDevName.setText(item.devName);

        // The group description is built once and stored back into the item, so later binds reuse
        // it instead of rebuilding it.
        if (TextUtils.isEmpty(item.devDesc)) {
            item.devDesc = item.getDevGroupDesc(mContext);
        }
        holder.txtDevDesc.setText(item.devDesc);

        return convertView;
    }

    /**
     * Counts the selected children of one group and returns 0 for an out-of-range position instead
     * of throwing.
     */
    private int getSelectedDevNum(int groupPosition) {
        int num = 0;
        if (groupPosition >= 0 && groupPosition < mChildList.size()) {
            List<DevLabelItem> dst = mChildList.get(groupPosition);
            for (DevLabelItem item : dst) {
                if (item.selected) {
                    ++num;
                }
            }
        }
        return num;
    }

    /**
     * Ignores unknown values and the current mode. Otherwise it stores the mode and calls
     * notifyDataSetChanged so every visible row rebinds with the new controls.
     */
    public void setItemModel(int model) {
        if (model != mItemModel && (
                model == MODEL_LABEL_DEV_LIST ||
                model == MODEL_LABEL_DEV_SELECT ||
                model == MODEL_COMM_DEV_LIST ||
                        model == MODEL_APPLI_DEV_SELECT)) {
            mItemModel = model;
            notifyDataSetChanged();
        }
    }

    public void setOnItemCheckListener(OnItemCheckListener l) {
        mOnItemCheckListener = l;
    }

    /**
     * parent is true when the tap came from a group header checkbox and false for a child; select
     * is the checkbox state after the tap.
     */
    interface OnItemCheckListener {
        void onCheck(int groupPosition, int childPosition, boolean select, boolean parent);
    }

    /**
     * Holds the widgets of one inflated row so rebinding avoids repeated findViewById lookups. The
     * same holder type serves group and child rows.
     */
    static class ViewHolder {
        public LinearLayout llRootView = null;
        public BaseButton btnDevIcon = null;
        public ImageView imgVDevIcon = null;
        public TextView txtDevName = null;
        public TextView txtDevSeleted = null;
        public ImageView imgVLable = null;
        public TextView txtDevDesc = null;
        public ImageView imgVArrow = null;
        public ImageView imgVExpand = null;
        public CheckBox chbState = null;
        private View line = null;

        public LinearLayout slideLlContainer1 = null;
        public ImageView slideImgVItem1 = null;
        public TextView slideTxtItem1 = null;
        public LinearLayout slideLlContainer2 = null;
        public ImageView slideImgVItem2 = null;
        public TextView slideTxtItem2 = null;
        public LinearLayout slideLlContainer3 = null;
        public ImageView slideImgVItem3 = null;
        public TextView slideTxtItem3 = null;

        /**
         * Returns the total pixel width of the swipe actions it fills in. Each action is 70dp
         * wide, and the cases fall through so a higher count also fills every lower slot.
         */
        private int initSlideItemWidth(Context context, DevLabelItem item) {
            int slideItemsTotalWidth = 0;

            if (item.devIsChild && !item.isDevOnline()) { // 子设备处于离线状态无侧滑项
                return slideItemsTotalWidth;
            }

            // Example: getSlideNum 3 on a child fills slots 3, 2 and 1 for dp2px(70) times 3. On a
            // group the third slot is skipped and the total is 140dp worth. A count of 0 or above
            // 3 hits default and returns 0.
            switch (item.getSlideNum()) {
                case 3:
                    if (item.devIsChild) {
                        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) slideLlContainer3.getLayoutParams();
                        params3.width = ScreenUtil.dp2px(context, 70);
                        slideLlContainer3.setLayoutParams(params3);
                        slideLlContainer3.setBackgroundResource(item.getSlideThirdBg());
                        slideImgVItem3.setImageResource(item.getSlideThirdIcon());
                        slideImgVItem3.setColorFilter(item.getSlideThirdIconColor(context));
                        slideTxtItem3.setText(item.getSlideThirdName(context));
                        slideItemsTotalWidth += params3.width;
                    }
                case 2:
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) slideLlContainer2.getLayoutParams();
                    params2.width = ScreenUtil.dp2px(context, 70);
                    slideLlContainer2.setLayoutParams(params2);
                    slideLlContainer2.setBackgroundResource(item.getSlideSecordBg());
                    slideImgVItem2.setImageResource(item.getSlideSecordIcon());
                    slideImgVItem2.setColorFilter(item.getSlideSecordIconColor(context));
                    slideTxtItem2.setText(item.getSlideSecordName(context));
                    slideItemsTotalWidth += params2.width;
                case 1:
                    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) slideLlContainer1.getLayoutParams();
                    params1.width = ScreenUtil.dp2px(context, 70);
                    slideLlContainer1.setLayoutParams(params1);
                    slideLlContainer1.setBackgroundResource(item.getSlideFirstBg());
                    slideImgVItem1.setImageResource(item.getSlideFirstIcon());
                    slideImgVItem1.setColorFilter(item.getSlideFirstIconColor(context));
                    slideTxtItem1.setText(item.getSlideFirstName(context));
                    slideItemsTotalWidth += params1.width;
                    return slideItemsTotalWidth;
                default:
                    return slideItemsTotalWidth;
            }
        }

        /**
         * Binds click handlers to the same slots that initSlideItemWidth filled, using the same
         * fall-through and the same devIsChild rule for slot 3.
         */
        private void setGroupSlideItemClick(BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> listener, final DevLabelItem item) {
            if (listener == null) {
                return;
            }

            // The listener is copied into a final local so the anonymous click handlers below can
            // capture it.
            final BaseSwipeAdapter.OnSwipeItemClickListener<DevLabelItem> l = listener;
            // Slots 3, 2 and 1 report indices 2, 1 and 0. The trimmed visible label goes along as
            // the tag, so the listener can tell actions apart by text as well as by index.
            switch (item.getSlideNum()) {
                case 3:
                    if (item.devIsChild) {
                        slideLlContainer3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The label is read at click time, not bind time, so it is
                                // whatever text the last initSlideItemWidth call put in this slot.
                                String tag = slideTxtItem3.getText().toString().trim();
                                l.onItemClick(item, 2, tag);
                            }
                        });
                    }
                case 2:
                    slideLlContainer2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = slideTxtItem2.getText().toString().trim();
                            l.onItemClick(item, 1, tag);
                        }
                    });
                case 1:
                    slideLlContainer1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = slideTxtItem1.getText().toString().trim();
                            l.onItemClick(item, 0, tag);
                        }
                    });
                default:
                    return;
            }
        }

        /**
         * Looks up every widget in the inflated row and sets the styling that does not change
         * between binds, such as tints, icon margins and the hidden child icon.
         */
        public void initView(Context context, View view, SwipeListView swipeListView) {
            llRootView = (LinearLayout) view.findViewById(R.id.ll_lable_item_root);

            btnDevIcon = (BaseButton) view.findViewById(R.id.img_label_device_icon);
            imgVDevIcon = (ImageView) view.findViewById(R.id.img_label_child_icon);
            imgVDevIcon.setVisibility(View.GONE);
            btnDevIcon.setColor(context.getResources().getColor(R.color.read_gray));
            // Copying height into width makes the device button square; the margins give 16dp on
            // the left and 10dp above and below.
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) btnDevIcon.getLayoutParams();
            iconParams.width = iconParams.height;
            iconParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            iconParams.leftMargin = ScreenUtil.dp2px(context, 16);
            iconParams.topMargin = ScreenUtil.dp2px(context, 10);
            iconParams.bottomMargin = ScreenUtil.dp2px(context, 10);
            btnDevIcon.setLayoutParams(iconParams);
            btnDevIcon.setShape(3);
            btnDevIcon.setStyle(2);
            // The icon button is not clickable, so a tap on it is handled by the row instead of
            // being absorbed by the button.
            btnDevIcon.setClickable(false);

            txtDevName = (TextView) view.findViewById(R.id.txt_label_device_name);
            txtDevSeleted = (TextView) view.findViewById(R.id.txt_label_device_selected);

            imgVLable = (ImageView) view.findViewById(R.id.imgv_label_exist);
            imgVLable.setColorFilter(context.getResources().getColor(R.color.label_icon_color));
            txtDevDesc = (TextView) view.findViewById(R.id.txt_label_device_desc);
            imgVArrow = (ImageView) view.findViewById(R.id.imgv_label_item_arrow);
            imgVArrow.setColorFilter(context.getResources().getColor(R.color.label_icon_color));
            imgVExpand = (ImageView) view.findViewById(R.id.imgv_lable_item_expand);
            chbState = (CheckBox) view.findViewById(R.id.chb_lable_item_state);
            line = view.findViewById(R.id.view_table_item_line);

            slideLlContainer1 = (LinearLayout) view.findViewById(R.id.slide_container_1);
            slideImgVItem1 = (ImageView) view.findViewById(R.id.slide_img1);
            slideTxtItem1 = (TextView) view.findViewById(R.id.slide_text1);
            slideLlContainer2 = (LinearLayout) view.findViewById(R.id.slide_container_2);
            slideImgVItem2 = (ImageView) view.findViewById(R.id.slide_img2);
            slideTxtItem2 = (TextView) view.findViewById(R.id.slide_text2);
            slideLlContainer3 = (LinearLayout) view.findViewById(R.id.slide_container_3);
            slideImgVItem3 = (ImageView) view.findViewById(R.id.slide_img3);
            slideTxtItem3 = (TextView) view.findViewById(R.id.slide_text3);
        }
    }
}
