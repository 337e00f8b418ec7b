/*
 * Holds one label's id, name, appliance type and the device handles in it, and copies those values
 * from a LnkgLabel or from another export.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

public class LnkgLabelExport {

    public int                  appliType;    // 家电类型
    public String              name;     // label name
    public short                id;  // 分类id
    public ArrayList<Long> devMembers = new ArrayList<Long>();

    public LnkgLabelExport() { }

    public LnkgLabelExport(int data_appliType, String name) {
        // The id is the negated type, so type 3 gives id -3.
        this.id = (short) -data_appliType;
        this.appliType = data_appliType;
        this.name = name;
    }

    public LnkgLabelExport(LnkgLabel label) {
        this.id = label.id;
        this.name = label.name;
        this.devMembers.addAll(label.devMembers);
    }

    public LnkgLabelExport(LnkgLabelExport label) {
        this.id = label.id;
        this.name = label.name;
        // A fresh list means changes to the copy's members do not reach the source's list.
        this.devMembers = new ArrayList<Long>();
        this.devMembers.addAll(label.devMembers);
        this.appliType = label.appliType;
    }

    void addDev(long handle) {
        this.devMembers.add(handle);
    }

    void clearDev(){
        this.devMembers.clear();
    }

    /**
     * Only types 1 to 4 count as default labels; any other value, including the unset 0, returns
     * false.
     */
    public boolean isDefaultLabel() {
        if (appliType == 2 ||
                appliType == 1 ||
                appliType == 3 ||
                appliType == 4) {
            return true;
        }
        return false;
    }

    boolean isSameAppliType(int appliType) {
        return this.appliType == appliType;
    }
}
