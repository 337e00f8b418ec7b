package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgLabel;

import java.util.ArrayList;

/**
 * A label (device category) of a community, with the sns of its devices.
 */
public class LnkgLabel {
    public short id;
    public String name;
    public ArrayList<Long> devMembers = new ArrayList<Long>();

    public LnkgLabel(ClibLnkgLabel label) {
        id = label.id;
        name = label.name;
        if (label.sn != null) {
            for (long sn : label.sn) {
                devMembers.add(sn);
            }
        }
    }
}
