/*
 * Base holder for one child row of the expandable list: the adapter reads itemRoot and imvDown,
 * and subclasses bind each row's data in setViewHolder; the helpers here toggle the bottom view
 * and the arrow image and set the title.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class CommViewHolder {

    public View itemRoot;
    public ImageView imvDown;
    public TextView txvTitle;
    public View viewBottom;

    /**
     * 底部条目控制
     */
    public void setBottomIsShow(boolean isShow) {
        // A holder may leave viewBottom unset, and the call then does nothing.
        if (viewBottom != null) {
            if (isShow) {
                viewBottom.setVisibility(View.VISIBLE);
            } else {
                viewBottom.setVisibility(View.GONE);
            }
        }
    }

    protected void setCommHolderTitle(String title) {
        // Null is mapped to empty text so the title never shows stale content from a recycled row.
        if (title == null) {
            txvTitle.setText("");
        } else {
            txvTitle.setText(title);
        }

    }

    protected void setImvIsShow(int viewType) {
        // Only type 0 shows the arrow; every other value hides it.
        if (viewType == 0) {
            imvDown.setVisibility(View.VISIBLE);
        } else {
            imvDown.setVisibility(View.GONE);
        }
    }

    abstract protected void setViewHolder(Object obj, Context ctx, int groupPosition, int childPosition,
            int position);
}
