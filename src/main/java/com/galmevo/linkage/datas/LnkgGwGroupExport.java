package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * Editable copy of a {@link LnkgGwGroup}.
 */
public class LnkgGwGroupExport {
    public long gwsn;
    public ArrayList<Integer> gid;

    public LnkgGwGroupExport(LnkgGwGroup group) {
        gwsn = group.gwsn;
        gid = group.gid == null ? null : new ArrayList<Integer>(group.gid);
    }
}
