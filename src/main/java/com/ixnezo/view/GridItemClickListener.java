package com.ixnezo.view;

import com.ixnezo.upperclass.GridItem;

/**
 * Called when an item of a CustomGridView is tapped, with the item and its position.
 */
public interface GridItemClickListener {
    void onGridItemClickListener(CustomGridView gridView, GridItem item, int position);
}
