package com.galmevo.linkage.datas;

import com.ixnezo.clib.CLibLinkageCommunityMember;

/**
 * A member of a linkage community (family) as the library reports it.
 */
public class LinkageCommunityMember {
    int id;
    public String desc;
    int role_id;
    int join_time;
    int lastlogin_time;

    public LinkageCommunityMember(CLibLinkageCommunityMember member) {
        id = member.user_id;
        desc = member.desc;
        role_id = member.role_id;
        join_time = member.join_time;
        lastlogin_time = member.lastlogin_time;
    }
}
