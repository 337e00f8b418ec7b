/*
 * Public-field copy of a LinkageCommunity built by the second constructor. It copies devices,
 * members, labels and shortcuts, converts LnkgRule entries to LnkgRuleExport and attaches
 * shortcut-rule device serials to the shortcuts bound to them. Modules are exported only on
 * request. The other methods look up or locally edit devices, members and labels in this copy.
 * Device searches walk the top-level devices and their sub-objects through findObjByHandle and
 * findObjBySn.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class LinkageCommunityExport {
    public static final int SHORTCUT_NUM = 6;

    public int handle;
    public int id;
    public String name;
    public boolean is_def_home;
    public String passwd;
    public String shareCode;
    public ArrayList<LnkgModuleExport> modules = new ArrayList<>();
    public ArrayList<LnkgRuleExport> rules = new ArrayList<>();
    public ArrayList<LinkageCommunityMemberExport> members = new ArrayList<>();
    public ArrayList<DevInfo> dev = new ArrayList<>();
    public ArrayList<LnkgLabelExport> labels = new ArrayList<>();
    public ArrayList<LnkgShortcutExport> shortcuts = new ArrayList<>();

    /**
     * Empty community: id 0 and every list empty.
     */
    LinkageCommunityExport(String name) {
        this.name = name;
        id = 0;
    }

    /**
     * Returns the top-level device even when the handle matched one of its sub-objects.
     */
    DevInfo findDev(int devHandle) {
        if (dev == null)
            return null;
        for (DevInfo dv : dev) {
            if (dv.handle == devHandle)
                return dv;
            Obj subdev = dv.findObjByHandle(devHandle);
            if (subdev != null)
                return dv;
        }
        return null;
    }

    /**
     * True when a top-level device or any object under one has the serial.
     */
    boolean isMyDev(long devSn) {
        if (dev == null)
            return false;
        for (DevInfo dv : dev) {
            if (dv.sn == devSn)
                return true;
            Obj subdev = dv.findObjBySn(devSn);
            if (subdev != null)
                return true;
        }
        return false;
    }

    /**
     * Replaces the first device with the same handle in place.
     */
    boolean replaceDev(DevInfo dev1) {
        if (dev1 == null)
            return false;
        for (int i = 0; i < dev.size(); i++) {
            if (dev1.handle == dev.get(i).handle) {
                dev.set(i, dev1);
                return true;
            }
        }
        return false;
    }

    /**
     * Serials that UserManager does not know are skipped.
     */
    void addLocalDev(long[] dev_sn) {
        for (int i = 0; i < dev_sn.length; i++) {
            DevInfo localDev = UserManager.sharedUserManager().findDevBySn(dev_sn[i]);
            if (localDev != null) {
                dev.add(localDev);
            }
        }
    }

    void delLocalDev(long[] dev_sn) {
        for (int i = 0; i < dev_sn.length; i++) {
            // The break is needed: removing from the list and then continuing the for-each would
            // throw ConcurrentModificationException.
            for (DevInfo devInfo : dev) {
                if (devInfo.sn == dev_sn[i]) {
                    dev.remove(devInfo);
                    break;
                }
            }
        }
    }

    void setLocalName(String name) {
        this.name = name;
    }

    void setLocalRule(LnkgRule rule) {

    }

    void removeLocalRule(int rid) {

    }

    public ArrayList<DevInfo> getDevs() {
        return dev;
    }

    Obj FindObjByHandle(int objHandle) {
        if (dev == null)
            return null;
        for (DevInfo devInfo : dev) {
            Obj obj = devInfo.findObjByHandle(objHandle);
            if (obj != null)
                return obj;
        }
        return null;
    }

    Obj FindObjBySn(long sn) {
        if (dev == null)
            return null;
        for (DevInfo devInfo : dev) {
            Obj obj = devInfo.findObjBySn(sn);
            if (obj != null)
                return obj;
        }
        return null;
    }

    void removeLocalUser(int user_idx) {
        // Same break-after-remove pattern as delLocalDev, for the first member with the index.
        for (LinkageCommunityMemberExport mem : members) {
            if (mem.id == user_idx) {
                members.remove(mem);
                break;
            }
        }
    }

    void setMemberName(int user_idx, String name) {
        for (LinkageCommunityMemberExport mem : members) {
            if (mem.id == user_idx) {
                mem.desc = name;
                break;
            }
        }
    }

    LinkageCommunityMemberExport getMember(int userIndex) {
        for (LinkageCommunityMemberExport mem : members) {
            if (mem.id == userIndex)
                return mem;
        }
        return null;
    }

    /**
     * Unlike isMyDev, it matches top-level devices only.
     */
    DevInfo findMasterDev(long dev_sn) {
        if (dev == null)
            return null;
        for (DevInfo devInfo : dev) {
            if (devInfo.sn == dev_sn)
                return devInfo;
        }
        return null;
    }

    /**
     * Returns the handle of the top-level device whose objects include devHandle, or 0 when none
     * does.
     */
    int getMasterHandle(int devHandle) {
        if (dev == null)
            return 0;
        for (DevInfo devInfo : dev) {
            Obj obj = devInfo.findObjByHandle(devHandle);
            if (obj != null)
                return devInfo.handle;
        }
        return 0;
    }

    LnkgLabelExport findLabel(int labelId) {
        for (LnkgLabelExport label : labels) {
            if (label.id == labelId)
                return label;
        }
        return null;
    }

    /**
     * The fraction of LAN entries whose serial matches a top-level device. For example, 2 matches
     * among 3 entries gives about 0.667. cnt is a double so the division is not truncated. Null or
     * empty input gives 0.
     */
    public double devInLanRatio(LanDevInfo[] lanDevs) {
        if (lanDevs == null || lanDevs.length == 0)
            return 0;
        double cnt = 0;
        for (LanDevInfo lanDev : lanDevs) {
            DevInfo dev1 = findMasterDev(lanDev.dev_sn);
            if (dev1 != null)
                cnt++;
        }
        return cnt / lanDevs.length;
    }

    LinkageCommunityExport(LinkageCommunity lkg, boolean with_module) {
        LnkgRuleBase rule;
        handle = lkg.handle;
        id = lkg.id;
        // A null or empty name falls back to the app's default family-name string.
        if (lkg.name == null || lkg.name.length() == 0)
            name = CLibApplication.getAppContext().getString(R.string.linkage_family_def_name);
        else
            name = lkg.name;
        is_def_home = lkg.is_def_home;
        passwd = lkg.passwd;
        shareCode = lkg.share;
        if (lkg.dev != null) {
            // The DevInfo objects themselves are shared with the source community; only the list
            // is new.
            for (DevInfo dev1 : lkg.dev) {
                dev.add(dev1);
            }
        }

        for (LinkageCommunityMember mem : lkg.members) {
            members.add(new LinkageCommunityMemberExport(mem));
        }
        for (LnkgLabel label : lkg.labels) {
            labels.add(new LnkgLabelExport(label));
        }
        // Shortcuts are built before the rules loop, so shortcut rules can find the shortcuts
        // bound to them.
        for (LnkgShortcut sc : lkg.shortcuts) {
            shortcuts.add(new LnkgShortcutExport(sc));
        }

        // One try covers the whole loop, so an exception stops the conversion of all remaining
        // rules.
        try {
            for (LnkgRuleBase lnkgRuleBase : lkg.rules) {
                rule = lnkgRuleBase;
                if (rule instanceof LnkgRule) {
                    rules.add(new LnkgRuleExport((LnkgRule) rule));
                } else if (rule instanceof LnkgShortcutRuleExport) {
                    LnkgShortcutRuleExport shortCutRule = (LnkgShortcutRuleExport) rule;
                    for (LnkgShortcutExport shortcutExport : shortcuts) {
                        if (shortcutExport.bindRuleId == shortCutRule.ruleId) {
                            shortcutExport.setRuleSn(shortCutRule.includeDevSns);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.CLib.e("xxxddd inner rule to export exception, e = " + e.getMessage());
        }

        // Null placeholders from unresolved module URLs are skipped; an exception stops the
        // remaining modules.
        if (with_module) {
            try {
                for (LnkgModule mk : lkg.modules) {
                    if (mk != null)
                        modules.add(new LnkgModuleExport(mk, LinkageManager.getInstance()
                                .getManifest()));
                }
            } catch (Exception e) {
                Log.CLib.e("xxxddd inner module to export exception, e = " + e.getMessage());
            }
        }
    }

}
