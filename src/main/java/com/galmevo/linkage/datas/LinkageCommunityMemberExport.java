package com.galmevo.linkage.datas;

/**
 * Copy of a {@link LinkageCommunityMember} handed to the family screens; times are in seconds.
 */
public class LinkageCommunityMemberExport {
    public int id;
    public String desc;
    public byte roleId;
    public int joinTime;
    public int lastUserTime;

    public LinkageCommunityMemberExport(LinkageCommunityMember member) {
        id = member.id;
        desc = member.desc;
        roleId = (byte) member.role_id;
        joinTime = member.join_time;
        lastUserTime = member.lastlogin_time;
    }
}
