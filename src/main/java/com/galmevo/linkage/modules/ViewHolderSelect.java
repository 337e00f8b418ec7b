/*
 * Builds a list row for a config item that picks one value from a fixed set of labelled choices.
 * The constructor inflates the row and finds its views. setViewHolder fills in the title and the
 * current label, sizes an embedded ListView so it shows every choice at once, and wires the bar to
 * toggle that list. The inner adapter renders one row per entry of range.desc through
 * ViewHolderMenu. Tapping a choice writes its value into setValue at index 0, updates the shown
 * label and collapses the list. The expanded state lives in listIsShow, which the bar listener and
 * the adapter's click handler share.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderSelect extends CommViewHolder{
    public TextView txvValue;
    public ImageView viewBtn;
    public RelativeLayout bar;
    public ListView listMenu;
    /**
     * Tracks whether the choice list is expanded. The bar toggles it and picking a choice resets
     * it to false, which keeps the arrow icon and the list visibility in step.
     */
    public boolean listIsShow = false;

    public ViewHolderSelect(LayoutInflater mInflater){
        itemRoot = mInflater.inflate(R.layout.list_item_mode_select, null);
        bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
        viewBtn = (ImageView) itemRoot.findViewById(R.id.view_btn);
        listMenu = (ListView) itemRoot.findViewById(R.id.listView_more_menu);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
    }

    /**
     * object must be a LnkgConfigItemExport. With no choices or no current value, the method stops
     * after setting the title and arrow. The value text, list size, adapter and bar listener are
     * then left as they were.
     */
    @Override
    public void setViewHolder(final Object object, final Context context, final int groupPosition,
                              final int childPosition, int type) {
        LnkgConfigItemExport ui= (LnkgConfigItemExport) object;
        setCommHolderTitle(ui.title);
        setImvIsShow(childPosition);
        if(ui.range == null || ui.range.desc == null || ui.range.desc.size() <= 0
                || ui.setValue == null || ui.setValue.size() <= 0){
            return;
        }
        // The shown label is the choice at getRangIndex, followed by the item's unit.
        txvValue.setText(ui.range.desc.get(ui.getRangIndex()).label+ui.getConfigUnit());
        android.view.ViewGroup.LayoutParams layoutParams = listMenu.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int nums = ui.range.desc.size();
        // The list height is fixed so every row fits without scrolling: the number of rows times
        // the control_main dimension, plus one divider between each pair. For example, 3 rows of
        // 48px with 1px dividers give 144 + 2 = 146px.
        float defaultH = nums * context.getResources().getDimension(R.dimen.control_main);
        layoutParams.height = (int)(defaultH + listMenu.getDividerHeight() * (nums-1));
        listMenu.setLayoutParams(layoutParams);

        // A new adapter is set on each bind that passes the guard, so a reused holder lists this
        // item's choices and not an earlier one's.
        listMenu.setAdapter(new ListMenuAdapter(ui));

        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listIsShow = !listIsShow;
                if(listIsShow){
                    viewBtn.setImageResource(R.drawable.mode_select_expland);
                    listMenu.setVisibility(View.VISIBLE);
                }else{
                    viewBtn.setImageResource(R.drawable.mode_select_colse);
                    listMenu.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Adapter over range.desc of one config item. It writes to the outer holder's views, so it
     * belongs to the holder that created it.
     */
    public class ListMenuAdapter extends BaseAdapter{
        LnkgConfigItemExport msg;

        public ListMenuAdapter(LnkgConfigItemExport bean){
            this.msg = bean;
        }

        @Override
        public int getCount() {
            // A missing item, range or choice list counts as zero rows, and getItem then returns
            // null.
            if( msg== null || msg.range == null
                    || msg.range.desc == null ){
                return 0;
            }
            return msg.range.desc.size();
        }

        @Override
        public Object getItem(int position) {
            if(getCount() == 0){
                return null;
            }
            return msg.range.desc.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderMenu menu;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Row recycling: a fresh row gets a new ViewHolderMenu stored in its tag, and a
            // recycled row hands its holder back through that tag.
            if (convertView == null) {
                menu = new ViewHolderMenu(inflater);
                convertView = menu.itemRoot;
                convertView.setTag(menu);
            }else{
                menu = (ViewHolderMenu) convertView.getTag();
            }
            // For a position past the end of the list, or when data is missing, the row is
            // returned with its text unchanged.
            if( msg== null || msg.range == null
                    || msg.range.desc == null
                    || msg.range.desc.size() <= position){
                return convertView;
            }
            menu.txvMenu.setText(msg.range.desc.get(position).label+ msg.getConfigUnit());
            menu.txvMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only index 0 of setValue holds the selection. The list has at least one
                    // element here because the outer bind returns before setting this adapter when
                    // setValue is empty.
                    msg.setValue.set(0, msg.range.desc.get(position).value);
                    txvValue.setText(msg.range.desc.get(position).label+msg.getConfigUnit());
                    listIsShow = false;
                    viewBtn.setImageResource(R.drawable.mode_select_colse);
                    listMenu.setVisibility(View.GONE);
                }
            });
            return convertView;
        }
    }

    public class ViewHolderMenu{
        private View itemRoot;
        private TextView txvMenu;

        public ViewHolderMenu(LayoutInflater mInflater){
            itemRoot = mInflater.inflate(R.layout.modules_select_list_item_menu, null);
            txvMenu = (TextView) itemRoot.findViewById(R.id.txv_menu_title);
        }
    }
}
