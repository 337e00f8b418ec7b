package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgShortcut;

/**
 * A shortcut key of a community, bound to a snapshot rule.
 */
public class LnkgShortcut {
    public boolean isBound;
    public int index;
    public String name;
    public int bindRuleId;

    public LnkgShortcut(ClibLnkgShortcut sc) {
        isBound = sc.enable;
        index = sc.index;
        name = sc.name;
        bindRuleId = sc.rule_id;
    }
}
