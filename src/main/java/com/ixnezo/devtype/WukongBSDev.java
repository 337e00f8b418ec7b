/*
 * Variant of the WukongDev type that supports grouping and offers only edit plus, when permitted,
 * delete as slide actions, dropping the parent's panel-dependent action and power-setting support.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;

import java.util.ArrayList;
import java.util.BitSet;

public class WukongBSDev extends WukongDev {


    public WukongBSDev(int[] category, int[][] sub_category, ArrayList<String> name) {
        super(category, sub_category, name);
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public BitSet getSlideActions(DevInfo info) {
        // Builds a fresh set rather than calling super, so no action from WukongDev or WuDev is
        // inherited.
        BitSet actions = new BitSet();
        actions.set(SLIDE_ACTION_EDIT);
        if (isSupportDel(info)) {
            actions.set(SLIDE_ACTION_DEL);// 删除
        }

        return actions;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

}
