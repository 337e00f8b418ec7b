package com.galmevo.linkage.datas;

/**
 * Name, id and handle of a community, for menus that list the families.
 */
public class LnkgCommunityDigestExport {
    public String name;
    public int id;
    public int handle;
}
