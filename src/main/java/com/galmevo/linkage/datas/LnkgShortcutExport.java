package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * Copy of a {@link LnkgShortcut} with the sns of the devices its snapshot rule drives.
 */
public class LnkgShortcutExport {
    public boolean isBound;
    public int index;
    public String name;
    public int bindRuleId;
    public ArrayList<Long> ruleSns;

    public LnkgShortcutExport(LnkgShortcut sc) {
        isBound = sc.isBound;
        index = sc.index;
        name = sc.name;
        bindRuleId = sc.bindRuleId;
    }

    void setRuleSn(ArrayList<Long> sns) {
        if (sns == null) {
            ruleSns = null;
            return;
        }
        ruleSns = new ArrayList<Long>(sns);
    }
}
