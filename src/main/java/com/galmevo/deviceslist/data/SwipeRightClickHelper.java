/*
 * Builds and runs the per-device actions of a device list: long-press and swipe menus, item taps,
 * group swipe commands, power and loss toggles, upgrades, renaming, password entry, deletion, and
 * gateway bind or unbind. getStripDescs and getStripDescsColor walk the same device-state branches
 * to produce parallel text and color arrays. onClickEdit shows those arrays in a StripDialog and
 * maps the tapped text back to a private action by comparing it with the same localized strings.
 * Deletion runs from delDev, sometimes through a confirmation dialog, into DelLoacalDev, which
 * clears histories and stored user data and posts a message to a CLibService handler. Item taps go
 * through onclickItemeHelp, which checks upgrade, version, login and binding state before opening
 * a control page, and all of this is reached through the lazily created singleton.
 */
package com.galmevo.deviceslist.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.GridDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.PhoneAddDeviceActivity;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.VideoTFActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.DevCommHistoryQueryHelper;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelListActivity;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

public class SwipeRightClickHelper {

    /**
     * Single shared instance, created on the first getInstance call; every public entry point is
     * reached through it.
     */
    private static SwipeRightClickHelper sInstance = null;
    /**
     * Application context taken in the constructor and used for strings, colors and most toasts;
     * dialogs and activity starts use the activity passed to each method instead.
     */
    private Context context;

    private SwipeRightClickHelper() {
        context = CLibApplication.getAppContext();
    }


    /**
     * 删除本地设备配置
     *
     * @param activity
     * @param dev
     */
    private void doDelLoacalConfig(Activity activity, DevInfo dev) {
        // A device without an object array has no per-slave local data to remove, so nothing
        // happens.
        if (dev == null || dev.objs == null) {
            return;
        }
        // Each object is read as a Slave to get its serial number, and the ring entry,
        // communication history and both door-history records are removed for that serial.
        for (Obj o : dev.objs) {
            Obj cur_obj = (Obj) o;
            long sn = ((Slave) cur_obj).sn;
            CommRingHelper.getHelper(activity).removeRingItem(sn);
            // The handle-based history helper is tried first; when it throws
            // InvalidObjectException, the local history store keyed by sn and RfCommHistoryItem is
            // cleared instead.
            try {
                new CommHistoryQueryHelper(activity, cur_obj.handle, false)
                        .deleteHistory();
            } catch (InvalidObjectException e) {
                e.printStackTrace();
                new CommLocHisHelper<RfCommHistoryItem>(activity, sn, RfCommHistoryItem.class).deleteHistory();
            }
            DoorHistoryLocalUtil doorhistory = new DoorHistoryLocalUtil(activity);
            doorhistory.delLastTimeToJSON(sn);
            doorhistory.delHistoryToJSON(sn);
        }
    }

    /**
     * 删除设备
     */
    private void DelLoacalDev(Activity activity, DevInfo dev) {
        // Devices whose type class declares a history class get that typed history cleared by
        // handle before any other data is removed.
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wudev != null && wudev.getHistoryClass() != null) {
            DevCommHistoryQueryHelper mDevCommQueHelper = new DevCommHistoryQueryHelper(activity, dev.handle, false,
                                                                                        wudev.getHistoryClass());
            mDevCommQueHelper.deleteHistory();
        }
        // The byte flag given to deleteUserByName is 0 when the device reports La support and 1
        // otherwise; for example, a device whose isSupportLa() is false is deleted by name with
        // flag 1.
        int i = 0;
        if (dev.isSupportLa() == true) {
            i = 0;
        } else {
            i = 1;
        }
        Log.Activity.d("flag:" + i);
        UserManager.sharedUserManager().deleteUserByName(dev.name, (byte) i);
        // Saving right after the deletion persists the reduced user list before the service is
        // told about the removal.
        UserManager.sharedUserManager().saveAllUserInfo(activity);
        // The service is notified first, then local data is cleared for each object of the device.
        sendDelHandler(dev);
        doDelLoacalConfig(activity, dev);
    }


    /**
     * Posts what code 123 with the device handle and sn to CLibService.DelDevHandler; when that
     * handler is null, no notice is sent.
     */
    private void sendDelHandler(DevInfo dev) {
        if (CLibService.DelDevHandler != null) {
            Message m = CLibService.DelDevHandler.obtainMessage();
            m.what = 123;
            Bundle b = new Bundle();
            b.putInt("handle", dev.handle);
            if (dev != null) {
                b.putLong("sn", dev.sn);
            }
            m.setData(b);
            CLibService.DelDevHandler.sendMessage(m);
        }
    }


    /**
     * 跳转到视频页面
     *
     * @param activity
     * @param dev
     */
    private void goVideoActivity(Activity activity,DevInfo dev) {
        // Opens the video page for this device, passing only its handle.
        Intent i = new Intent(activity, VideoTFActivity.class);
        i.putExtra("handle", dev.handle);
        activity.startActivity(i);
    }

    /**
     * Returns the menu texts for the device, or null when no type class matches it. Entry order
     * must stay identical to getStripDescsColor, because onClickEdit pairs the two arrays by index
     * and rejects them when their lengths differ. Example: an online RF gateway slave with
     * obj_status 2 and labels enabled yields rename, label edit and unbind. The result can be an
     * empty array, as for an offline RF gateway slave.
     */
    public String[] getStripDescs(DevInfo dev) {

        ArrayList<String> descList = new ArrayList<String>();
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wudev == null) {
            return null;
        }
        // RF gateway slaves offer actions only while online, chosen by obj_status. Non-slave
        // gateways offer rename, label and password change when online, and only label edit when
        // offline.
        if (dev.sub_type == Slave.IJ_RFGW) {
            if (dev.is_slave) {
                if (dev.is_online) {
                    if (dev.obj_status == 2 || dev.obj_status == 3) {
                        descList.add(context.getString(R.string.v3_list_long_rename2));
                        if (Config.getInstance().is_support_label) {
                            descList.add(context.getString(R.string.label_edit));
                        }
                        descList.add(context.getString(R.string.sys_dev_action_unbind));
                    } else {
                        // obj_status 1 offers only rename; any value other than 1, 2 or 3 offers
                        // bind instead.
                        if (dev.obj_status == 1) {
                            descList.add(context.getString(R.string.v3_list_long_rename2));
                        } else {
                            descList.add(context.getString(R.string.sys_dev_action_bind));
                        }
                    }
                }
            } else {
                if (dev.is_online) {
                    descList.add(context.getString(R.string.v3_list_long_rename2));
                    if (Config.getInstance().is_support_label) {
                        descList.add(context.getString(R.string.label_edit));
                    }
                    if (dev.isSupportChangePwd()) {
                        descList.add(context.getString(R.string.v3_list_long_changpwd));
                    }
                } else {
                    if (Config.getInstance().is_support_label) {
                        descList.add(context.getString(R.string.label_edit));
                    }
                }
            }
        } else if (dev.sub_type == Slave.IJ_VIRTUAL_DEV && dev.ext_type == 3) {
            descList.add(context.getString(R.string.v3_list_long_rename2));
        } else if (dev.is_login && dev.is_online) {
            // Cameras get rename, optional label edit, password change, optional video and reboot;
            // unlike other devices, password change here does not depend on isSupportChangePwd.
            if (wudev != null && wudev instanceof CameraDev) {
                descList.add(context.getString(R.string.v3_list_long_rename2));
                if (Config.getInstance().is_support_label) {
                    descList.add(context.getString(R.string.label_edit));
                }
                descList.add(context.getString(R.string.v3_list_long_changpwd));
                // The video entry appears only when a first online slave exists and reports a
                // video record.
                Slave s = dev.getFirstOnlineSlave();
                if (s != null) {
                    if (s.has_video_record) {
                        descList.add(context.getString(R.string.watch_video));
                    }
                }
                descList.add(context.getString(R.string.dev_reroot));
            }else if (wudev != null && wudev instanceof WuKongRcPanelDev){
                descList.add(context.getString(R.string.v3_list_long_rename2));
                descList.add(context.getString(R.string.airplug_rc_match_stb));
                descList.add(context.getString(R.string.airplug_rc_match_tv));
            }else {
                descList.add(context.getString(R.string.v3_list_long_rename2));
                if (Config.getInstance().is_support_label) {
                    descList.add(context.getString(R.string.label_edit));
                }
                if (dev.isSupportChangePwd()) {
                    descList.add(context.getString(R.string.v3_list_long_changpwd));
                }
            }
        } else if (Config.getInstance().is_support_label) {
            descList.add(context.getString(R.string.label_edit));
        }

        String[] desps = new String[descList.size()];
        for (int i = 0; i < descList.size(); i++) {
            desps[i] = descList.get(i);
        }
        return desps;
    }

    /**
     * Mirrors getStripDescs branch for branch, giving one color per text. Every entry is
     * strip_text except unbind, which is red. Unlike getStripDescs, it returns null for an empty
     * list, and onClickEdit reports that as the device being offline.
     */
    private int[] getStripDescsColor(DevInfo dev) {

        ArrayList<Integer> descList = new ArrayList<Integer>();
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wudev == null) {
            return null;
        }
        if (dev.sub_type == Slave.IJ_RFGW) {
            if (dev.is_slave) {
                if (dev.is_online) {
                    if (dev.obj_status == 2 || dev.obj_status == 3) {
                        descList.add(context.getResources().getColor(R.color.strip_text));
                        if (Config.getInstance().is_support_label) {
                            descList.add(context.getResources().getColor(R.color.strip_text));
                        }
                        // Red marks the unbind entry, which is last in this branch, just as in
                        // getStripDescs.
                        descList.add(context.getResources().getColor(R.color.red));
                    } else {
                        // Both outcomes add the same color, but each adds exactly one entry, so
                        // the count matches the rename-or-bind choice in getStripDescs.
                        if (dev.obj_status == 1) {
                            descList.add(context.getResources().getColor(R.color.strip_text));
                        } else {
                            descList.add(context.getResources().getColor(R.color.strip_text));
                        }
                    }
                }
            } else {
                if (dev.is_online) {
                    descList.add(context.getResources().getColor(R.color.strip_text));
                    if (Config.getInstance().is_support_label) {
                        descList.add(context.getResources().getColor(R.color.strip_text));
                    }
                    if (dev.isSupportChangePwd()) {
                        descList.add(context.getResources().getColor(R.color.strip_text));
                    }
                } else {
                    if (Config.getInstance().is_support_label) {
                        descList.add(context.getResources().getColor(R.color.strip_text));
                    }
                }
            }
        }  else if (dev.sub_type == Slave.IJ_VIRTUAL_DEV && dev.ext_type == 3) {
            descList.add(context.getResources().getColor(R.color.strip_text));
        } else if (dev.is_login && dev.is_online) {
            if (wudev != null && wudev instanceof CameraDev) {
                descList.add(context.getResources().getColor(R.color.strip_text));
                if (Config.getInstance().is_support_label) {
                    descList.add(context.getResources().getColor(R.color.strip_text));
                }
                descList.add(context.getResources().getColor(R.color.strip_text));
                Slave s = dev.getFirstOnlineSlave();
                if (s != null) {
                    if (s.has_video_record) {
                        descList.add(context.getResources().getColor(R.color.strip_text));
                    }
                }
                descList.add(context.getResources().getColor(R.color.strip_text));
            }else if (wudev != null && wudev instanceof WuKongRcPanelDev){
                descList.add(context.getResources().getColor(R.color.strip_text));
                descList.add(context.getResources().getColor(R.color.strip_text));
                descList.add(context.getResources().getColor(R.color.strip_text));
            }else {
                descList.add(context.getResources().getColor(R.color.strip_text));
                if (Config.getInstance().is_support_label) {
                    descList.add(context.getResources().getColor(R.color.strip_text));
                }
                if (dev.isSupportChangePwd()) {
                    descList.add(context.getResources().getColor(R.color.strip_text));
                }
            }
        } else if (Config.getInstance().is_support_label) {
            descList.add(context.getResources().getColor(R.color.strip_text));
        }
        // An empty color list becomes null, so a device with no menu entries makes onClickEdit
        // show the offline toast rather than an empty dialog.
        if (descList.size() == 0) {
            return null;
        }
        int[] desps = new int[descList.size()];
        for (int i = 0; i < descList.size(); i++) {
            desps[i] = descList.get(i);
        }
        return desps;
    }


    /**
     * 跳转到遥控器匹配界面
     *
     * @param dev
     */
    private void goRcMatchActivity(Activity acitvity, byte match_type, DevInfo dev) {
        // Without airPlug or priv_rc there is no match data, so nothing opens.
        if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null) {
            return;
        }
        // match_type 2 uses the set-top box info and 1 uses the TV info. Each needs its info
        // object present; any other type, or a missing info object, does nothing.
        if (2 == match_type && null != dev.airPlug.priv_rc.stb_info) {
            // 机顶盒匹配
            UIHelper.showRcMatchPage(acitvity, match_type, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
        } else if (1 == match_type && null != dev.airPlug.priv_rc.tv_info) {
            // 电视
            UIHelper.showRcMatchPage(acitvity, match_type, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
        }
    }

    /**
     * 弹出修改名字对话框
     *
     * @param activity
     * @param dev
     */
    protected void modName(final Activity activity,final DevInfo dev) {
        if (dev == null) {
            return;
        }
        // A slave with obj_status 1 is refused with the sys_bind_undo toast before any dialog
        // opens.
        if (dev.is_slave && dev.obj_status == 1) {
            AlertToast.showAlert(context, context.getString(R.string.sys_bind_undo));
            return;
        }
        final int color = context.getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(activity);
        dialog.setEditHintText(context.getString(R.string.sys_settings_nickname_desp));
        // The length limit applies only when CLib info with limits is available. Devices whose
        // isSlave() is true are capped at 15 characters, others at max_user_name_len; without that
        // info no watcher is added.
        if (Config.getInstance().getCLibInfo() != null && Config.getInstance().getCLibInfo().limit != null) {
            EditTextWatcher editTextwatcher = null;
            if (dev.isSlave()) {
                editTextwatcher = new EditTextWatcher(15);
            } else {
                editTextwatcher = new EditTextWatcher(Config.getInstance().getCLibInfo().limit.max_user_name_len);
            }
            editTextwatcher.setEditText(dialog.getEditView(), context.getString(R.string.edt_nickname_long));
            dialog.addEditTextWatcher(editTextwatcher);
        }
        dialog.setTitleTextColor(color);
        dialog.setButtonTextColor(color);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(color);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(context.getString(R.string.slave_input_name));
        dialog.setLineColor(color);
        float titleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_big);
        dialog.setTitleSize(ScreenUtil.px2sp(context, titleSize), TypedValue.COMPLEX_UNIT_SP);
        dialog.setDialogBackgound(context.getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or empty input shows a toast and returns without dismissing, so the user
                // can try again.
                String str = dialog.getTypeString();
                if ((str == null) || (str.length() <= 0)) {
                    AlertToast.showAlert(activity, context.getString(R.string.slave_input_name));
                    return;
                }
                // The new name is routed by device kind. Virtual ext_type 1 goes through
                // ClRcChangeName, RF gateway slaves through the slave found by handle, and virtual
                // ext_type 3 through storeRmtCtrlName with the activity. Everything else goes
                // through ClUserModifyNickname, whose return code is only logged.
                if (dev.sub_type == Slave.IJ_VIRTUAL_DEV && dev.ext_type == 1) {
                    CLib.ClRcChangeName(dev.handle, str);
                } else if (dev.sub_type == Slave.IJ_RFGW && dev.is_slave) {
                    RFDevGwInfo.RFGWDevModeName(MyUtils.getSlaveBySlaveHandle(dev.handle, false), str);
                } else if (dev.sub_type == Slave.IJ_VIRTUAL_DEV && dev.ext_type ==3) {
                    RFRmtCtrlInfo.storeRmtCtrlName(activity, dev, str);
                }else {
                    int ret =  CLib.ClUserModifyNickname(dev.handle, str);
                    Log.Activity.d("ClUserModifyNickname,sn="+dev.sn+",ret="+ret);
                }
                // The dialog closes after any of the four routes, whatever their result.
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * 删除设备并弹出提示
     *
     * @param activity
     * @param dev
     */
    public void delDev(final Activity activity, final DevInfo dev) {
        // Without an activity or a device, nothing is deleted.
        if (activity == null || dev == null) {
            return;
        }
        // With linkage support off, the device is removed at once; otherwise showDelDevLinkDialog
        // decides whether to confirm first.
        if (!Config.getInstance().is_support_linkage || dev == null) {
            DelLoacalDev(activity, dev);
        } else {
            showDelDevLinkDialog(activity, dev);
        }
    }


    /**
     * If DevLocalInfoUtil has no stored La support for the device, it is recorded and the device
     * is deleted without a dialog. Otherwise the user confirms in a dialog titled with the delete
     * text plus the sn.
     */
    private void showDelDevLinkDialog(final Activity activity, final DevInfo dev) {
        String msg = context.getString(R.string.linkage_del_dev_dialog_desp);
        String sub_tp_str = context.getString(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type));
        // Every "XX" in the template is replaced with the group name for the device's sub_type and
        // ext_type; replaceAll reads "XX" as a pattern, which matches the literal text.
        msg = msg.replaceAll("XX", sub_tp_str);
        if (!DevLocalInfoUtil.getInstance().getDevIsSupportLa(dev)) {
            DevLocalInfoUtil.getInstance().setDevIsSupportLa(dev);
            DelLoacalDev(activity, dev);
            return;
        }
        String title = msg + context.getString(R.string.linkage_del_dev_return);
        View delMsgAlert = LayoutInflater.from(activity).inflate(R.layout.pop_tips_msg_alert, null, false);
        TextView tv_msg = (TextView) delMsgAlert.findViewById(R.id.tx_msg_alert_tips);
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
        // The dialog height is four 56dp rows, converted to pixels.
        dialog.setDialogRealHeight(ScreenUtil.dp2px(context, 56.0f) * 4);
        dialog.setContentView(delMsgAlert);
        dialog.setTitle(context.getString(R.string.v3_list_long_del_dev) + dev.sn);
        tv_msg.setText(title);
        dialog.setPositiveButton(context.getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming records La support and then deletes, in the same order as the path
                // without a dialog.
                DevLocalInfoUtil.getInstance().setDevIsSupportLa(dev);
                DelLoacalDev(activity, dev);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.slave_reboot_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * 从网关解绑定从设备
     *
     * @param dev
     */
    private void unbindSlave(Activity act,DevInfo dev) {
        // Unbinding notifies the service with the sn first. It then clears the local door, ring
        // and communication history for that sn, and last asks the gateway to drop the slave.
        sendDelRFNotifi(dev.sn);

        DoorHistoryLocalUtil doorhistory = new DoorHistoryLocalUtil(act);
        doorhistory.delLastTimeToJSON(dev.sn);
        doorhistory.delHistoryToJSON(dev.sn);
        CommRingHelper.getHelper(act).removeRingItem(dev.sn);
        try {
            new CommHistoryQueryHelper(act, dev.handle, false)
                    .deleteHistory();
        } catch (InvalidObjectException e) {
            e.printStackTrace();
            // Same fallback as in doDelLoacalConfig: the local history keyed by sn is cleared when
            // the handle-based helper throws.
            new CommLocHisHelper<RfCommHistoryItem>(act, dev.sn, RfCommHistoryItem.class).deleteHistory();
        }
        // The gateway is addressed by main_handle; the slave is passed as a one-element handle
        // array plus its sn.
        RFDevGwInfo.RFGWDevDel(dev.main_handle, new int[]{dev.handle}, dev.sn);
    }

    /**
     * 将从设备绑定到网关
     *
     * @param dev
     */
    private void bindSlave(DevInfo dev) {
        // Shows a reminder, asks the gateway at main_handle to join the slave by sn, then shows
        // the binding toast; the join call's result is not checked.
        AlertToast.showAlert(context, context.getString(R.string.rf_bind_remind));
        CLib.ClRFGWJionAction(dev.main_handle, dev.sn);
        AlertToast.showAlert(context, context.getString(R.string.sys_dev_binding));
    }

    /**
     * Posts what code 123 with the sn to CLibService.UnBindDevHandler; nothing is sent when the
     * handler is null.
     */
    protected void sendDelRFNotifi(long sn) {
        if (CLibService.UnBindDevHandler != null) {
            Message m = CLibService.UnBindDevHandler.obtainMessage();
            m.what = 123;
            Bundle b = new Bundle();
            b.putLong("sn", sn);
            m.setData(b);
            CLibService.UnBindDevHandler.sendMessage(m);
        }
    }

    /**
     * 弹出输入密码对话框
     *
     * @param act
     * @param dev
     */
    protected void changePwd(final Activity act, final DevInfo dev) {
        // Colors and strings here come from the activity's base context rather than the
        // application context.
        final int color = act.getBaseContext().getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(act);
        // The password length cap is applied only when CLib limits are known.
        if (Config.getInstance().getCLibInfo() != null && Config.getInstance().getCLibInfo().limit != null) {
            dialog.setEditMaxLength(Config.getInstance().getCLibInfo().limit.max_user_passwd_len);
        }
        dialog.setTitleTextColor(color);
        dialog.setButtonTextColor(color);
        dialog.setEditTextColor(color);
        // Combining the text class with the password variation makes the field masked.
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setEditHintText(act.getBaseContext().getString(R.string.v3_list_input_pwd));
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(act.getBaseContext().getString(R.string.v3_list_input_pwd_titile));
        dialog.setLineColor(color);
        dialog.setTitleSize(
                ScreenUtil.px2sp(act,
                        act.getBaseContext().getResources().getDimensionPixelSize(R.dimen.text_size_big)),
                TypedValue.COMPLEX_UNIT_SP);
        dialog.setDialogBackgound(act.getBaseContext().getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(act.getBaseContext().getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String str = dialog.getTypeString();
                // Null or empty input shows a toast and leaves the dialog open.
                if ((str == null) || (str.length() <= 0)) {
                    AlertToast.showAlert(act, act.getBaseContext().getString(R.string.sys_settings_pwd_desp));
                    return;
                }
                // The entered password is stored in UserManager under the formatted sn and
                // sub_type and saved at once; no CLib call is made here.
                UserManager.sharedUserManager().addUser(MyUtils.FormatSn(dev.sn), str, dev.sub_type);
                UserManager.sharedUserManager().saveAllUserInfo(act);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(act.getBaseContext().getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void editLabel(final Activity activity,DevInfo dev) {
        // The label list is opened with the device sn only.
        Intent intent = new Intent(activity.getBaseContext(), LabelListActivity.class);
        intent.putExtra("sn", dev.sn);
        activity.startActivity(intent);
    }

    /**
     * Double-checked creation: the unlocked null test skips locking once the instance exists, and
     * the second test inside the lock stops two threads from each creating one.
     */
    public static SwipeRightClickHelper getInstance() {
        if (sInstance == null) {
            synchronized (SwipeRightClickHelper.class) {
                if (sInstance == null) {
                    sInstance = new SwipeRightClickHelper();
                }
            }
        }
        return sInstance;
    }


    /**
     * Passes true to setPower when getPowerStat returns nonzero, and false for 0. Status 2 always
     * plays soundUtils with true. Otherwise WunengDev, LedeLightDev and RFLightDev use
     * lightSoundUtils and other types use soundUtils, each with the same boolean. Example: status
     * 0 on an RFLightDev gives setPower false and lightSoundUtils with false.
     */
    public void setPowerback(DevInfo dev,SoundUtls soundUtils,SoundUtls lightSoundUtils) {
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wudev == null) {
            return;
        }
        int status = wudev.getPowerStat(dev);
        boolean statback = status == 0 ? false : true;
        wudev.setPower(dev, statback);
        if (status == 2) {
            wudev.setPowerEffect(soundUtils,true);
        } else {
            if ((wudev instanceof WunengDev) || (wudev instanceof LedeLightDev) || (wudev instanceof RFLightDev)) {
                wudev.setPowerEffect(lightSoundUtils,statback);
            } else {
                wudev.setPowerEffect(soundUtils,statback);
            }
        }
    }

    /**
     * Writes the loss flag as the inverse of its current value: 0 becomes true and any nonzero
     * value becomes false. Both the report-loss and cancel-loss swipes reach this method.
     */
    public void setLossCallback(DevInfo dev) {
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wudev == null) {
            return;
        }
        int status = wudev.getLossFlag(dev);
        wudev.setLossFlag(dev, status == 0);
    }

    /**
     * Only forwards to devUpgrade.
     */
    public void setUpgradeCallback(DevInfo dev) {
        devUpgrade(dev);
    }

    /**
     * Passes the handle and state to ClRfSetDefenseBatch, then shows a short success toast for
     * RS_OK and a fail toast for any other code.
     */
    public void setOneKeyProtect(DevInfo dev,boolean status) {
        if (CLib.ClRfSetDefenseBatch(dev.handle, status) == CLib.RS_OK) {
            AlertToast.showShortAlert(context, context.getString(R.string.common_success));
        } else {
            AlertToast.showShortAlert(context, context.getString(R.string.common_fail));
        }
    }

    /**
     * 设置设备升级
     *
     * @param info
     */
    public void devUpgrade(DevInfo info) {
        // Null or offline devices are ignored without any feedback.
        if (info == null) {
            return;
        }
        // 判断设备是否在线
        if (!info.is_online) {
            return;
        }
        // 判断设备是否正在升级
        if (info.rfSlaveUpgrade != null && info.rfSlaveUpgrade.isUpgrading()) {
            AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.rf_gw_remind_upgrading));
            return;
        }
        // The download starts only when upgrade info exists; otherwise the user is told the
        // upgrade is being prepared.
        if (info.upInfo != null) {
            info.upInfo.download();
        } else {
            AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.rf_gw_remind_upgrading_prepare));
        }
    }

    public void onClickEdit(Activity activity, final DevInfo dev) {
        if(activity==null){
            return ;
        }
        String strings[] = getStripDescs(dev);
        final int colors[] = getStripDescsColor(dev);
        // Null means either no type class or an empty menu; both are shown as the offline toast.
        if (strings == null || colors == null) {
            AlertToast.showAlert(activity.getBaseContext(), activity.getBaseContext().getString(R.string.sys_dev_off_line));
            return;
        }
        // Texts and colors are paired by index, so a length mismatch aborts without showing the
        // dialog.
        if (strings.length != colors.length) {
            Log.Comm.e("--lsj-stripDialog的描述和描述颜色，数组长度不匹配----");
            return;
        }

        final Activity stripActivity = activity;
        final StripDialog stripDialog = new StripDialog(activity);
        // The dialog title is the device sn formatted for display.
        stripDialog.setStripTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
        stripDialog.setItems(strings, colors);
        stripDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String text, int position) {
                dialog.dismiss();
                // The tapped text is matched against the same string resources getStripDescs used,
                // so each entry's text must be distinct for the right action to run.
                if (text.equals(context.getString(R.string.v3_list_long_rename2))) {
                    modName(stripActivity,dev);
                } else if (text.equals(context.getString(R.string.label_edit))) {
                    editLabel(stripActivity,dev);
                } else if (text.equals(context.getString(R.string.v3_list_long_changpwd))) {
                    changePwdActivity(stripActivity,dev);
                } else if (text.equals(context.getString(R.string.v3_list_long_del_dev))) {
                    delDev(stripActivity,dev);
                } else if (text.equals(context.getString(R.string.dev_reroot))) {
                    showRebootDialog(stripActivity,dev);
                } else if (text.equals(context.getString(R.string.watch_video))) {
                    goVideoActivity(stripActivity,dev);
                } else if (text.equals(context.getString(R.string.airplug_rc_match_stb))) {
                    goRcMatchActivity(stripActivity, (byte) 2, dev);
                } else if (text.equals(context.getString(R.string.airplug_rc_match_tv))) {
                    goRcMatchActivity(stripActivity, (byte) 1, dev);
                } else if(text.equals(context.getString(R.string.sys_dev_action_bind))){
                    bindSlave(dev);
                } else if(text.equals(context.getString(R.string.sys_dev_action_unbind))){
                    unbindSlave(stripActivity,dev);
                }
            }
        });
        stripDialog.show();
    }

    /**
     * 弹出重启对话框
     *
     * @param activity
     * @param dev
     */
    private void showRebootDialog(Activity activity, DevInfo dev) {
        if (dev == null) {
            return;
        }
        int handle = dev.handle;
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        // For a camera with slaves, the reboot targets the slave at idx_slave and falls back to
        // the device handle when that entry is null; every other device reboots by its own handle.
        if ((wudev != null) && (wudev instanceof CameraDev) && (dev.objs != null) && (dev.num_slave > 0)) {
            Slave s = (Slave) dev.objs[dev.idx_slave];
            if (s != null) {
                handle = s.handle;
            }
        }
        CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(activity, handle, MyUtils.formatSnShow(dev.sn));
        dialog.show();
    }

    /**
     * 跳转到修改密码页面
     *
     * @param act
     * @param dev
     */
    protected void changePwdActivity(Activity act, DevInfo dev) {
        // Only online devices reach the password page, which is opened with the handle and dev_pwd
        // set to true; offline devices get a toast.
        if ((dev != null) && (dev.is_online)) {
            Intent i = new Intent(act.getBaseContext(), PhoneChangePwdActivity.class);
            Bundle b = new Bundle();
            b.putInt("handle", dev.handle);
            b.putBoolean("dev_pwd", true);
            i.putExtras(b);
            act.startActivity(i);
        } else {
            AlertToast.showAlert(act.getBaseContext(), act.getBaseContext().getString(R.string.sys_dev_offline));
        }
    }

    public void onclickSwipeChildHelp(final Activity activity, DevLabelItem item,String text) {
        Context appcontext = CLibApplication.getAppContext();
        // Items missing either the type class or the device are ignored.
        if (item.wuDev == null || item.devInfo == null) {
            return;
        }
        // Four texts switch the device on and four switch it off through setDevOpen. The bind,
        // edit, delete and loss texts go to their own handlers, and unmatched text does nothing.
        if (appcontext.getString(R.string.label_open).equals(text)
                || appcontext.getString(R.string.timer_poweron).equals(text)
                || appcontext.getString(R.string.label_defence).equals(text)
                || appcontext.getString(R.string.label_slide_defence).equals(text)
                ) {//开
            item.wuDev.setDevOpen(item.devInfo, true);
        } else if (appcontext.getString(R.string.label_close).equals(text)
                || appcontext.getString(R.string.timer_poweroff).equals(text)
                || appcontext.getString(R.string.label_offence).equals(text)
                || appcontext.getString(R.string.label_slide_offence).equals(text)
                ) {//关
            item.wuDev.setDevOpen(item.devInfo, false);
        } else if (appcontext.getString(R.string.label_slide_bind).equals(text)) {//绑定子设备
            handlChildSlideBindClick(item);
        } else if (appcontext.getString(R.string.common_edit).equals(text)) {
            onClickEdit(activity, item.devInfo);
        } else if (appcontext.getString(R.string.common_del_dev).equals(text)) {
            delDev(activity, item.devInfo);
        }else if (appcontext.getString(R.string.common_report_loss).equals(text)
                || appcontext.getString(R.string.common_report_unloss).equals(text)) {
            setLossCallback(item.devInfo);
        }
    }

    /**
     * 处理绑定设备组的侧滑
     */
    private void handlChildSlideBindClick(DevLabelItem item) {
        // Requests a gateway join for each object whose status is 0, and only when the device has
        // a positive main_handle; objects with any other status are left alone.
        if (item.devInfo != null && item.devInfo.num_objs > 0 && item.devInfo.objs != null) {
            for (Obj ob : item.devInfo.objs) {
                if (ob.status==0 && item.devInfo.main_handle>0) {
                    CLib.ClRFGWJionAction(item.devInfo.main_handle, ob.sn);
                }
            }
        }
    }

    private void addScanDev(Activity activity, DevInfo dev) {
        // LAN info is looked up by sn only when the device has none.
        if (dev.la_info == null) {
            dev.la_info = DevUtils.getLanDevInfo(dev.sn);
        }
        // Devices already in another community are refused with a toast.
        if(dev.isJoinedOtherCommunity()){
            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.linage_dev_in_other_community));
            return;
        }
        Intent i = new Intent();
        Bundle b = new Bundle();
        // The add page receives the handle, and the formatted sn as scansn.
        b.putInt("handle", dev.handle);
        b.putString("scansn", MyUtils.FormatSn(dev.sn));
        i.setClass(activity, PhoneAddDeviceActivity.class);
        i.putExtras(b);
        activity.startActivity(i);
    }

    /**
     * 设备列表项点击处理
     *
     * @param activity
     * @param item
     */
    public void onclickItemeHelp(Activity activity, DevLabelItem item) {
        if (activity == null) {
            return;
        }
        DevInfo dev = item.devInfo;
        // Any upgrade status at or beyond DOWNLOADING blocks the tap.
        if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= PhoneHandleDevUpgrade.DOWNLOADING) {
            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.v3_is_upgrating));
            return;
        }
        if (dev.isDevVersionLow()) {
            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.linage_dev_version_low_tip));
            return;
        }
        // Items with devType 2 go to the add flow instead of a control page.
        if (item.devType == 2) {
            addScanDev(activity, dev);
            return;
        }
        // clickOk stays true unless display-state support is on and the device is either a master
        // or a slave with nonzero obj_status. In that case it reflects whether ClUserSetClick
        // returned RS_OK.
        boolean clickOk = true;
        if (Config.getInstance().is_support_dev_display_stat && (!dev.is_slave || dev.obj_status != 0)) {
            clickOk = CLib.ClUserSetClick(dev.handle, dev, dev.is_slave) == CLib.RS_OK;
            Log.Activity.e("ClUserSetClick     display_stat = " + (int) dev.display_stat);
        }
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wudev == null) {
            AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.unkown_type_state));
            return;
        }
        // 设备类型自行处理了点击事件
        if (wudev.itemClickAction(activity, dev)) {
            return;
        }
        // For slaves, obj_status 0 opens gateway selection and a failed click shows the status
        // text. An online slave with obj_status 2 opens the control page with handle and sn;
        // anything else shows the status text.
        if (dev.is_slave) {
            if (dev.obj_status == 0) {
                getInstance().onClickChooseGetaWay(activity, item);
            } else if (!clickOk) {
                AlertToast.showAlert(activity, ShareData.getDevTypeCallback().getDevDescText(activity, dev));
            } else if (dev.is_online && dev.obj_status == 2) {
                Bundle b = new Bundle();
                b.putInt("handle", dev.handle);
                b.putLong("sn", dev.sn);
                // The control page is opened only from a BaseActivity; any other activity gets
                // neither navigation nor a message.
                if (activity instanceof BaseActivity) {
                    ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type,
                            (BaseActivity) activity, b);
                }
            } else {
                AlertToast.showAlert(activity, ShareData.getDevTypeCallback().getDevDescText(activity, dev));
            }
        } else if (dev.is_online && clickOk) {
            if (wudev.isWunengDev()) {
                if (dev.eplug != null && dev.eplug.on_off_valid) {
                    Bundle b = new Bundle();
                    b.putInt("handle", dev.handle);
                    if (activity instanceof BaseActivity) {
                        ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type,
                                (BaseActivity) activity, b);
                    }
                } else {
                    AlertToast.showAlert(activity, activity.getBaseContext().getString(R.string.info_cannot_get_data));
                }
            } else {
                Bundle b = new Bundle();
                b.putInt("handle", dev.handle);
                if (activity instanceof BaseActivity) {
                    ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type,
                            (BaseActivity) activity, b);
                }
            }
        } else if (!dev.is_slave && dev.last_err == CLib.ULGE_BAD_PASSWORD) {
            changePwd(activity, dev);
        } else {
            AlertToast.showAlert(activity, ShareData.getDevTypeCallback().getDevDescText(activity, dev));
        }
    }

    /**
     * Lists the gateways found for item.sn. Gateways with ext_type 1 get the dev_icon_gw1 icon and
     * others dev_icon_gws31. Tapping a position joins the slave to that gateway's handle, and an
     * empty list shows an empty grid.
     */
    public void onClickChooseGetaWay(Activity activity,final DevLabelItem item) {
        ArrayList<DevInfo> wanoonglist = ListDataHelper.getInstance().findGetawayBySlaveSn(item.sn);
        String []bindItems = new String[wanoonglist.size()];
        int []icons = new int[wanoonglist.size()];
        for (int i = 0; i <wanoonglist.size() ; i++) {
            bindItems[i] = WuDev.getWuDevName(wanoonglist.get(i));
            if (wanoonglist.get(i).ext_type == 1) {
                icons[i] = R.drawable.dev_icon_gw1;
            } else {
                icons[i] = R.drawable.dev_icon_gws31;
            }
        }
        final GridDialog mdialog = new GridDialog(activity);
        mdialog.setItems(icons, bindItems);
        // The same list is captured, so the position given to the listener indexes the gateway
        // that was shown there.
        final ArrayList<DevInfo> devlist = wanoonglist;
        mdialog.setmItemOnClickListener(new GridDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(GridDialog dialog, String text, int position) {
                AlertToast.showAlert(context, context.getString(R.string.rf_bind_remind));
                CLib.ClRFGWJionAction(devlist.get(position).handle, item.sn);
                AlertToast.showAlert(context, context.getString(R.string.sys_dev_binding));
                mdialog.dismiss();
            }
        });
        mdialog.show();
    }


    /**
     * 网关分组侧滑开关设备处理
     * @param dev
     * @param status
     */
    private void handleGwGroupSlideClick(DevLabelItem dev,boolean status) {
        if (dev.devInfo == null) {
            return;
        }
        // The type class is looked up and cached on the item when it is missing.
        if (dev.wuDev == null) {
            dev.wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev.devInfo);
        }
        dev.wuDev.setDevOpen(dev.devInfo, status);
    }

    /**
     * 分组侧滑的处理
     *
     * @param allItemList
     * @param id
     * @param item
     * @param text
     */
    public void onclickSwipeGroupHelp(Activity activity, List<List<DevLabelItem>> allItemList, int id, DevLabelItem item, String text) {
        // All-open and all-close act on the devAttr 1 items of group id. Defence and offence, plus
        // their slide variants, act on devAttr 2 or 3 items, except that a groupType 2 item
        // switches its own device instead of the group. Edit and delete go to onClickEdit and
        // delDev for the item's device.
        Context appcontext = CLibApplication.getAppContext();
        if (appcontext.getString(R.string.label_all_open).equals(text)) {//批量开
            handleGroupSlideClick(allItemList, id, false, true);
        } else if (appcontext.getString(R.string.label_defence).equals(text)
                || appcontext.getString(R.string.label_slide_defence).equals(text)) {//批量设防
            if ( item.groupType == 2) {
                handleGwGroupSlideClick(item, true);
            } else {
                handleGroupSlideClick(allItemList, id, true, true);
            }
        } else if (appcontext.getString(R.string.label_all_close).equals(text)) {//批量关
            handleGroupSlideClick(allItemList, id, false, false);
        } else if (appcontext.getString(R.string.label_offence).equals(text)
                || appcontext.getString(R.string.label_slide_offence).equals(text)) {//批量撤防
            if (item.groupType == 2) {
                handleGwGroupSlideClick(item, false);
            } else {
                handleGroupSlideClick(allItemList, id, true, false);
            }
        } else if (appcontext.getString(R.string.common_edit).equals(text)) {
            onClickEdit(activity, item.devInfo);
        } else if (appcontext.getString(R.string.common_del_dev).equals(text)) {
            delDev(activity, item.devInfo);
        }
    }

    /**
     * 处理侧滑
     *
     * @param allItemList
     * @param id
     * @param isDefence
     * @param isOpen
     */
    private void handleGroupSlideClick(List<List<DevLabelItem>> allItemList, int id, boolean isDefence, boolean isOpen) {
        // id indexes allItemList directly, so it must be a valid group index.
        List<DevLabelItem> devList = allItemList.get(id);
        for (DevLabelItem dev : devList) {
            // Items without a type class or device, or with devAttr 0, are skipped.
            if (dev.wuDev == null || dev.devInfo == null || dev.devAttr == 0) {
                continue;
            }
            // Defence mode switches only devAttr 2 or 3 items, and open/close mode only devAttr 1
            // items. Example: a group with attrs 1, 2 and 0 under all-open switches only the first
            // item.
            if (isDefence) {
                if ((dev.devAttr == 2)
                        || (dev.devAttr == 3)) {
                    dev.wuDev.setDevOpen(dev.devInfo, isOpen);
                }
            } else if (dev.devAttr == 1) {
                dev.wuDev.setDevOpen(dev.devInfo, isOpen);
            }
        }
    }
}
