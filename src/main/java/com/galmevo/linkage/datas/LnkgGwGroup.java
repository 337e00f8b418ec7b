package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * Groups of one RF gateway chosen in a rule: the gateway's sn and the group ids (JSON keys
 * "gwsn" and "gid").
 */
public class LnkgGwGroup {
    public long gwsn;
    public ArrayList<Integer> gid;

    public LnkgGwGroup() {
    }

    void setValue(LnkgGwGroupExport export) {
        if (export == null)
            return;
        gwsn = export.gwsn;
        gid = export.gid == null ? null : new ArrayList<Integer>(export.gid);
    }
}
