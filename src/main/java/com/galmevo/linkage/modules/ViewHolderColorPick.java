/*
 * Binds a LnkgConfigItemExport to a colour row. Element 0 of setValue packs a brightness
 * percentage in its top byte and an RGB colour in its low 24 bits. The row shows the brightness
 * text and paints the border and bar with an opaque version of the colour. Tapping the bar starts
 * SelectColorActivy for a result, passing the list positions so the returned value can be matched
 * to its item.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.view.CircleView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderColorPick extends CommViewHolder {
    public CircleView circleView;
    public TextView txvValue;
    public RelativeLayout bar;

    public ViewHolderColorPick(LayoutInflater inflater) {
        itemRoot = inflater.inflate(R.layout.list_item_colorpick, null);
        bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
        txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
        txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
        circleView = (CircleView) itemRoot.findViewById(R.id.circle_view);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
    }

    @Override
    protected void setViewHolder(Object data, final Context ctx, final int groupPosition, final int childPosition, final int position) {
        final LnkgConfigItemExport export = (LnkgConfigItemExport) data;
        setCommHolderTitle(export.title);
        setImvIsShow(childPosition);
        if (null != export.range && null != export.setValue && export.setValue.size() > 0) {
            if (null != export.setValue && export.setValue.size() > 0)
            {
                // Reads the top byte as brightness. For example, 0x32FF0000 gives 0x32, which is
                // 50, so the text ends in "50%".
                int light = (export.setValue.get(0) & 0xFF000000) >> 24;
                // ORing in 0xFF000000 discards the brightness byte as alpha and forces full
                // opacity, so 0x32FF0000 is drawn as 0xFFFF0000.
                int color = 0xff000000 | export.setValue.get(0);
                txvValue.setText(ctx.getString(R.string.light_set) + light + "%");
                circleView.setBorderColor(color);
                bar.setBackgroundColor(color);
                
            }
            // There is no else branch here, so an item without range or setValue leaves whatever
            // listener and text the holder already had.
            bar.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    // Passes group and child positions plus the current list under "value", so the
                    // result can be matched back to this item. The request code is always 0.
                    intent.setClass(ctx, SelectColorActivy.class);
                    b.putInt("groupPosition", groupPosition);
                    b.putInt("childPosition", childPosition);
                    b.putString("title", export.title);
                    if (null != export.setValue)
                        b.putIntegerArrayList("value", export.setValue);
                    intent.putExtras(b);
                    ((Activity) ctx).startActivityForResult(intent, 0);
                }
            });
        }
    }

}
