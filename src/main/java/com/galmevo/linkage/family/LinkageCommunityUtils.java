/*
 * Static helpers over LinkageManager data. Most helpers look up the current community id on every
 * call, so their results follow whichever community is current at that moment. Avatar drawables
 * live in a lazily built static array that the member list adapter also uses, and role ids past
 * its end fall back to the first entry. Super-admin status means being the first entry of a
 * community's member list; the class also sorts members by join time and maps error codes to
 * messages that are shown as a toast.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgShortcutExport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LinkageCommunityUtils {
    /**
     * Built on first access by either getter; every caller receives this same array instance.
     */
    private static int[] mHeadResIds;

    public static int[] getAllHeadResId() {
        if (mHeadResIds == null) {
            initHeadResIds();
        }
        return mHeadResIds;
    }

    public static LinkageCommunityExport getCurrentCommunity() {
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        return LinkageManager.getInstance().findCommmunityById(communityId);
    }

    public static int getMemberHeadRes(int roleId) {
        if (mHeadResIds == null) {
            initHeadResIds();
        }

        // For example, roleId 2 gives the third drawable and roleId 9 gives the first.
        return roleId < mHeadResIds.length ? mHeadResIds[roleId] : mHeadResIds[0];
    }

    public static Bitmap getMyHeadBitmap() {
        int headRes = getMyHeadRes();
        return BitmapFactory.decodeResource(CLibApplication.getInstance().getResources(), headRes);
    }

    public static int getMyHeadRes() {
        LinkageCommunityMemberExport me = getMyMemberInfo();
        // When no member info is found for the current community, the role 0 drawable is used.
        return me != null ? getMemberHeadRes(me.roleId) : getMemberHeadRes(0);
    }

    public static LinkageCommunityMemberExport getMyMemberInfo() {
        int communityId = LinkageManager.getInstance().getCurrentCommunityId();
        LinkageCommunityMemberExport me =
                LinkageManager.getInstance().getMemberInfoOfMe(communityId);
        return me;
    }

    public static LnkgShortcutExport getShortcutInCurCommunity(int item) {
        LinkageCommunityExport community = getCurrentCommunity();
        // Returns null when the list is missing or item is not below its size; item must not be
        // negative, since get would then throw.
        if (community == null || community.shortcuts == null
                || community.shortcuts.size() <= item) {
            return null;
        }

        return community.shortcuts.get(item);
    }

    private static void initHeadResIds() {
        mHeadResIds = new int[] {
                R.drawable.family_role_father,
                R.drawable.family_role_mother,
                R.drawable.family_role_elder_sister,
                R.drawable.family_role_little_sister,
        };
    }

    /**
     * 本人是否为指定社区的超级管理员
     *
     * @return 本人是否为指定社区的超级管理员
     */
    public static boolean isSuperInCommunity(int communityId) {
        LinkageCommunityMemberExport me =
                LinkageManager.getInstance().getMemberInfoOfMe(communityId);

        LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(communityId);
        if (community == null || community.members == null || community.members.isEmpty()
                || me == null) {
            // 没有成员或数据非法，不可能为超级管理员
            return false;
        }
        // The first member in the list is treated as the super administrator, so the list's order
        // decides the result.
        LinkageCommunityMemberExport firstRole = community.members.get(0);
        return me.id == firstRole.id;
    }

    /**
     * 本人是否为当前社区的超级管理员
     *
     * @return 本人是否为当前社区的超级管理员
     */
    public static boolean isSuperInCurCommunity() {
        // The same rule as isSuperInCommunity, applied to the current community id.
        LinkageCommunityMemberExport me = getMyMemberInfo();

        LinkageCommunityExport community = getCurrentCommunity();
        if (community == null || community.members == null || community.members.isEmpty()
                || me == null) {
            // 没有成员或数据非法，不可能为超级管理员
            return false;
        }
        LinkageCommunityMemberExport firstRole = community.members.get(0);
        return me.id == firstRole.id;
    }

    /**
     * 按加入时间升序排序，返回新列表
     */
    public static ArrayList<LinkageCommunityMemberExport> orderMemByJoinTime(
            List<LinkageCommunityMemberExport> members) {
        ArrayList<LinkageCommunityMemberExport> orderList =
                new ArrayList<LinkageCommunityMemberExport>();
        // Sorting a copy leaves the caller's list in its original order.
        orderList.addAll(members);
        Collections.sort(orderList, new Comparator<LinkageCommunityMemberExport>() {
            @Override
            public int compare(LinkageCommunityMemberExport lhs,
                               LinkageCommunityMemberExport rhs) {
                // A negative result places lhs first, so earlier join times come first.
                return lhs.joinTime - rhs.joinTime;
            }
        });
        return orderList;
    }

    public static String showLinkageErrMsg(Context context, int errCode){
        String errMsg = null;
        // Codes 1 and 5 share one message, as do 2 and 7; any other code leaves errMsg null.
        switch (errCode){
            case 1:
                errMsg = context.getString(R.string.linage_err_account_exist);
                break;
            case 2:
                errMsg = context.getString(R.string.linage_err_session_offline);
                break;
            case 3:
                errMsg = context.getString(R.string.linage_err_already_logged_in);
                break;
            case 4:
                errMsg = context.getString(R.string.linage_err_account_not_exist);
                break;
            case 5:
                errMsg = context.getString(R.string.linage_err_account_exist);
                break;
            case 7:
                errMsg = context.getString(R.string.linage_err_session_offline);
                break;
            case 8:
                errMsg = context.getString(R.string.linage_err_pwd_err);
                break;
            case 11:
                errMsg = context.getString(R.string.linage_err_timeout);
                break;
            default:
                break;
        }

        // Unmapped codes show no toast, and the caller receives null.
        if (!TextUtils.isEmpty(errMsg)){
            AlertToast.showAlert(context, errMsg);
        }

        return errMsg;
    }
}
