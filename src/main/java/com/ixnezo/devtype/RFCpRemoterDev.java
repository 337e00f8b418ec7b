/*
 * Describes an RF slave device whose private data is a CpScenePanel, with no linkage, no power
 * control and ChengpuTab as the control page. Unlike the sibling types, it recognises the private
 * data by instanceof rather than by a dev_type code. Open state and description text both follow
 * the online flags on DevInfo, and the parent's text takes precedence when it is non-null.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.chengpu.ChengpuTab;

import java.util.ArrayList;

public class RFCpRemoterDev extends RFSlaveDev {

    public RFCpRemoterDev(int[] relatedNewDids, ArrayList<String> names) {
        super(relatedNewDids, names);
    }

    @Override
    public boolean setDevOpen(DevInfo info, boolean open) {
        return info != null && info.isDevOnline();
    }

    @Override
    public boolean isDevOpen(DevInfo info) {
        return info != null && info.isDevOnline();
    }

    public RFCpRemoterDev(int baseDid[], int[][] relatedNewDids, ArrayList<String> names) {
        super(baseDid, relatedNewDids, names);
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_NOT_SUPPORT;
    }

    /**
     * info must be non-null because its handle is read directly. The result is null whenever the
     * private data is not a CpScenePanel.
     */
    private CpScenePanel getDevInfo(DevInfo info) {
        Slave s = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(
                CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        CpScenePanel state = null;
        if (s != null && s.rfdev != null && s.rfdev.dev_priv_data != null
                && s.rfdev.dev_priv_data instanceof CpScenePanel) {
            state = (CpScenePanel) s.rfdev.dev_priv_data;
        }
        return state;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_MINI_APPLIANCE;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_remote_pl1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_chengpu_scenectrl;
    }

    @Override
    public int getPowerStat(DevInfo info) {
        return POWER_SWITCH_STAT_ON;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_REMOTE_PL;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_remote_pl;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_remote_pl;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_smart_scene_panel;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_smart_scene_panel;
    }

    @Override
    public boolean setPower(DevInfo info, boolean bPower) {
        return false;
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo info) {
        // This defers entirely to the parent, so there is no warning colour here when panel data
        // is absent.
        return super.getDevDescColor(ctx, info);
    }

    @Override
    public String getDevDescText(Context context, DevInfo info) {

        String txt = super.getDevDescText(context, info);
        if (txt == null) {
            getDevInfo(info);
            // The text is chosen from info.is_online alone: the online string when true, the
            // offline string otherwise.
            if (info.is_online) {
                txt = context.getString(R.string.sys_dev_state_online);
            } else {
                txt = context.getString(R.string.sys_dev_state_offline);
            }
        }
        return txt;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_chengpu_scenectrl;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, ChengpuTab.class);
        intent.putExtra("is_show_history", false);
        // History is hidden and only the handle is forwarded. A bundle without a handle passes 0.
        intent.putExtra("handle", bundle.getInt("handle"));
        activity.startActivity(intent);

    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo info, Bundle bundle) {
        return false;
    }
}
