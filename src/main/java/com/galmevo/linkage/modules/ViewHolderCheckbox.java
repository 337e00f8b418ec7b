/*
 * Binds a LnkgConfigItemExport to a checkbox row, treating element 0 of setValue as an on/off flag
 * where 0 means unchecked and any other value means checked. Clicks write 1 or 0 back into that
 * same list, so the export object carries the new state to whoever reads it later.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderCheckbox extends CommViewHolder {
    public CheckBox itemCheckbox;
    
    public ViewHolderCheckbox(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.list_item_checkbox, null);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        itemCheckbox = (CheckBox) itemRoot.findViewById(R.id.item_checkbox);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
    }

    @Override
    protected void setViewHolder(Object data, Context ctx, int groupPosition, int childPosition, int position) {
        // The data object must be a LnkgConfigItemExport, or the cast throws.
        final LnkgConfigItemExport export = (LnkgConfigItemExport) data;
        setCommHolderTitle(export.title);
        setImvIsShow(childPosition);
        // Values are read only when range is present and setValue is non-empty. Otherwise the
        // checkbox is cleared and its click listener removed.
        if (null != export.range && null != export.setValue && export.setValue.size() > 0) {
            if (null != export.setValue && export.setValue.size() > 0)
            {
                if (export.setValue.get(0) == 0)
                {
                    itemCheckbox.setChecked(false);
                }else
                {
                    itemCheckbox.setChecked(true);
                }
                
            }
            itemCheckbox.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (null != export.setValue && export.setValue.size() > 0)
                    {
                        // The checkbox has already toggled by the time onClick runs, so isChecked
                        // gives the new state.
                        boolean isSelect = ((CheckBox)v).isChecked();
                        if (isSelect)
                        {
                            // This replaces the value at index 0, so the list size stays the same.
                            // Readers of element 0 see the newest state.
                            export.setValue.set(0, 1);
                        }else
                        {
                            export.setValue.set(0, 0);
                        }
                    }
                }
            });
        } else {
            // The listener is cleared so that a reused holder cannot write into an export from an
            // earlier bind.
            itemCheckbox.setOnClickListener(null);
            itemCheckbox.setChecked(false);
        }
    }

}
