package com.galmevo.linkage.family;

import android.app.Activity;

import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;

/**
 * Confirmation and notice dialogs of the family (linkage community) screens.
 */
public class FamilyDialogHelper {

    public interface OnPositiveClickListener {
        void onPositiveClick();
    }

    private static String communityName(int comId) {
        LinkageCommunityExport community = LinkageManager.getInstance().findCommmunityById(comId);
        return community == null || community.name == null ? "" : community.name;
    }

    private static void showConfirm(Activity activity, String title, String message,
                                    final OnPositiveClickListener listener) {
        if (activity == null || activity.isFinishing())
            return;
        CustomDialog dialog = new CustomDialog(activity);
        if (title != null)
            dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setNegativeButton(activity.getString(R.string.common_cancle),
                new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence listDesc) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(activity.getString(R.string.common_ok),
                new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence listDesc) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onPositiveClick();
                    }
                });
        dialog.show();
    }

    private static void showNotice(Activity activity, String message,
                                   final OnPositiveClickListener listener) {
        if (activity == null || activity.isFinishing())
            return;
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(activity.getString(R.string.common_prompt));
        dialog.setMessage(message);
        dialog.setCancelable(listener == null);
        dialog.setPositiveButton(activity.getString(R.string.common_ok),
                new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence listDesc) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.onPositiveClick();
                    }
                });
        dialog.show();
    }

    /**
     * Tells that the family with this id was deleted by its creator.
     */
    public static void showDeletedTip(Activity activity, int comId) {
        if (activity == null)
            return;
        String tip = String.format(activity.getString(R.string.linkage_family_mem_deleted_tip),
                communityName(comId));
        showNotice(activity, tip, null);
    }

    /**
     * The super user deletes a member; deleting himself deletes the family.
     */
    public static void showSuperUserDelDialog(Activity activity, boolean isDelSelf, String comName,
                                              String memberDesc, OnPositiveClickListener listener) {
        String msg;
        if (isDelSelf) {
            msg = String.format(activity.getString(R.string.linkage_del_family_dialog_tip),
                    comName == null ? "" : comName);
        } else {
            msg = String.format(activity.getString(R.string.linkage_del_family_member_dialog_tip),
                    memberDesc == null ? "" : memberDesc);
        }
        showConfirm(activity, null, msg, listener);
    }

    /**
     * An ordinary member leaves the family.
     */
    public static void showMemberDelDialog(Activity activity, String comName,
                                           OnPositiveClickListener listener) {
        String msg = String.format(activity.getString(R.string.linkage_exit_family_dialog_tip),
                comName == null ? "" : comName);
        showConfirm(activity, null, msg, listener);
    }

    /**
     * Offers to switch to the family whose devices are on the phone's local network.
     */
    public static void showSwitchLikelyComDialog(Activity activity, int likelyId,
                                                 OnPositiveClickListener listener) {
        String msg = String.format(activity.getString(R.string.linkage_switch_likely_family_tip),
                communityName(likelyId));
        showConfirm(activity, null, msg, listener);
    }

    /**
     * Shows a message the linkage server pushed.
     */
    public static void showServerPushMsg(Activity activity, String msg) {
        showNotice(activity, msg, null);
    }

    /**
     * Tells that the app is too old for the linkage server.
     */
    public static void showAppVersionLowDialog(Activity activity, String tip) {
        showNotice(activity, tip, null);
    }

    /**
     * Tells that the account logged in elsewhere; the listener logs in again.
     */
    public static void showKickedDialog(Activity activity, OnPositiveClickListener listener) {
        showConfirm(activity, null, activity.getString(R.string.linkage_user_kicked_tip), listener);
    }
}
