/*
 * Shows the remote controllers paired with an RF door lock and lets the user rename each one,
 * report it lost, cancel that report or delete it. Device data is looked up by the handle passed
 * in the intent whenever updateUI, controllerClick or onResume runs. updateUI copies the
 * controllers that are not deleted and have a nonzero id into mLockData, the list backing the
 * adapter. Native events reach CallbackHandler: an info-modify event rebuilds the list, and a
 * controller event highlights the last used controller with a timed animation, during which
 * mIsShowAnim blocks every event. Each dialog changes a controller object in place, refreshes the
 * adapter, then sends that object through CLib.ClRFDoorSetController.
 */
package com.galmevo.rf.lock;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RfDoorLockController;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteCtrlManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Values compared with RfDoorLockController.state. Controllers in the deleted state are
     * filtered out of the list, and only the normal and loss states get a row style and a menu.
     */
    private static final int CTRL_STAT_NORMAL = 1;
    private static final int CTRL_STAT_LOSS = 2;
    private static final int CTRL_STAT_DEL = 3;
    /**
     * Milliseconds the highlight animation runs before getView's runnable resets the row.
     * controllerClick uses the same delay as a fallback that clears the event flags.
     */
    private static final int ANIM_DURATION = 1500;
    /**
     * Used both as the edit box's maximum length and as a limit on the name's byte count.
     * Android's default charset is UTF-8, so five three-byte characters (15 bytes) pass, while six
     * (18 bytes) are rejected even though they fit the box.
     */
    private static final int MAX_INPUT_LEN = 15;
    /**
     * mLockState, mLock and mControllers are refreshed by initDevInfo. Each keeps its previous
     * value when the new lookup does not supply one.
     */
    private RFDoorLockState mLockState = null;
    private RFDoorLockInfo mLock = null;
    private LockCtrlAdapter mAdapter;
    /**
     * This is the same list instance given to the adapter, so clearing and refilling it and then
     * calling notifyDataSetChanged updates the ListView without a new adapter. Its entries are the
     * controller objects taken from mLock.controller, so edits made through it change those
     * objects.
     */
    private List<RfDoorLockController> mLockData;
    private RfDoorLockController[] mControllers;
    private ListView mLvCtrls;
    /**
     * Both arrays are indexed by row position modulo their length, so the five colours and loss
     * images repeat. For example, row 7 uses index 2.
     */
    private int[] mColors;
    private int[] mLossRes;
    private Obj mObj;
    private int mHandle;
    /**
     * Set when a controller event arrives. It is cleared either by the first row in getView that
     * matches last_controller_id or by controllerClick's timeout.
     */
    private boolean mCtrlClicked = false;
    private Handler mHandler = new Handler();
    /**
     * While true, CallbackHandler drops every event, including info-modify updates, until the
     * animation reset or the timeout clears it.
     */
    private boolean mIsShowAnim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_ctrl_manage);
        getExtras();
        initView();
        initData();
    }

    /**
     * If the extra is missing, the handle defaults to 0. The handle drives the device lookup and
     * every ClRFDoorSetController call.
     */
    private void getExtras() {
        mHandle = getIntent().getIntExtra("handle", 0);
    }


    private void initView() {
        setTitle(getString(R.string.lock_page_remote_ctrl_manage));
        mLvCtrls = (ListView) findViewById(R.id.lv_lock_remote_ctrl_list);
        mLvCtrls.setOnItemClickListener(this);
    }

    /**
     * The colour and loss-image arrays must exist before updateUI runs, because getView indexes
     * them as soon as the adapter is set.
     */
    private void initData() {
        mColors = new int[]{getResources().getColor(R.color.lock_remote_ctrl_icon_color1),
                getResources().getColor(R.color.lock_remote_ctrl_icon_color2),
                getResources().getColor(R.color.lock_remote_ctrl_icon_color3),
                getResources().getColor(R.color.lock_remote_ctrl_icon_color4),
                getResources().getColor(R.color.lock_remote_ctrl_icon_color5)
        };
        mLossRes = new int[]{
                R.drawable.lock_report_loss1,
                R.drawable.lock_report_loss2,
                R.drawable.lock_report_loss3,
                R.drawable.lock_report_loss4,
                R.drawable.lock_report_loss5
        };
        updateUI();
    }

    /**
     * Updates the lock fields only when the handle resolves to a Slave whose rfdev carries private
     * data, which is cast to RFDoorLockInfo. The return value tells callers whether mLockState and
     * mLock can be dereferenced.
     */
    private boolean initDevInfo() {
        mObj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (null != mObj && null != mObj.dev_info && mObj instanceof Slave) {
            Slave slave = (Slave) mObj;
            if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data) {
                mLock = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
                if (null != mLock && null != mLock.stat) {
                    mLockState = mLock.stat;
                }
                if (null != mLock && null != mLock.controller) {
                    mControllers = mLock.controller;
                }
            }
        }
        // the last known lock state is kept when the device can't be read
        return null != mLockState;
    }

    /**
     * Nothing changes if initDevInfo fails, so the list keeps showing the last data it had.
     */
    private void updateUI() {
        if (!initDevInfo()) {
            return;
        }
        if (null == mLockData) {
            mLockData = new ArrayList<>();
        } else {
            mLockData.clear();
        }
        // With no controllers the list is cleared and an existing adapter is notified, so it
        // drops its old rows.
        if (null == mControllers || 0 >= mControllers.length) {
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        // Deleted entries and entries with id 0 are skipped. For example, ids [0, 4, 5] with id 5
        // in state 3 give one row, for id 4.
        for (RfDoorLockController controller : mControllers) {
            if (CTRL_STAT_DEL == controller.state || 0 == controller.id) {
                continue;
            }
            mLockData.add(controller);
        }
        // The first call that reaches this point creates and attaches the adapter. Later calls
        // reuse it over the refilled list.
        if (null == mAdapter) {
            mAdapter = new LockCtrlAdapter(this, mLockData);
            mLvCtrls.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the event id is read here. While a highlight is running, all events are ignored, so an
     * info change that arrives then is not shown until a later update or resume.
     */
    @Override
    protected void CallbackHandler(int arg0, int arg1, int arg2) {
        Log.Activity.d("event:" + arg0);
        if (mIsShowAnim) {
            return;
        }
        switch (arg0) {
            case CLib.UE_INFO_MODIFY:
                updateUI();
                break;
            case CLib.SAE_RF_DEV_DOOR_LOCK_CONTROLLER:
                // a remote controller was used: highlight it in the list
                mCtrlClicked = true;
                mIsShowAnim = true;
                controllerClick();
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the device info so that mLockState.last_controller_id is current. It then notifies
     * the adapter, which makes getView run so the matching row can start the highlight. It does
     * not rebuild mLockData, so the rows stay the same.
     */
    private void controllerClick() {
        if (initDevInfo() && null != mLock.controller && 0 < mLock.controller.length && null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
        // If no row picked up the highlight by then, clear both flags so events are handled again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCtrlClicked) {
                    mCtrlClicked = false;
                    mIsShowAnim = false;
                }
            }
        }, ANIM_DURATION);
    }

    /**
     * Each row binds one entry of mLockData. The row's colour and loss image depend on its
     * position, not on the controller's id.
     */
    private class LockCtrlAdapter extends ArrayAdapter<RfDoorLockController> {
        private Context mContext;

        public LockCtrlAdapter(Context context, List<RfDoorLockController> datas) {
            super(context, R.layout.layout_lock_remote_ctrl_item, datas);
            this.mContext = context;
        }

        private class ViewHolder {
            RelativeLayout mIconContainer;
            ImageView mIvIcon;
            ImageView mIvLoss;
            TextView mTvName;
        }

        /**
         * Reuses inflated rows through the ViewHolder stored as the view's tag. A controller in
         * the normal state gets a cycling tint. A lost controller gets the loss tint, a
         * per-position loss image and a suffix on its name.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_lock_remote_ctrl_item, parent, false);
                holder = new ViewHolder();
                holder.mIconContainer = (RelativeLayout) convertView.findViewById(R.id.rl_lock_remotr_ctrl_icon);
                holder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_lock_remotr_ctrl_icon);
                holder.mIvLoss = (ImageView) convertView.findViewById(R.id.iv_lock_remotr_ctrl_loss);
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_lock_remotr_ctrl_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RfDoorLockController controller = (RfDoorLockController) getItem(position);
            final String name = getControllerName(controller);
            switch (controller.state) {
                case CTRL_STAT_NORMAL:
                    holder.mIvIcon.setColorFilter(mColors[position%mColors.length]);
                    holder.mTvName.setText(name);
                    holder.mIvLoss.setVisibility(View.GONE);
                    break;
                case CTRL_STAT_LOSS:
                    holder.mIvIcon.setColorFilter(mContext.getResources().getColor(R.color.lock_remote_ctrl_icon_loss));
                    holder.mIvLoss.setImageResource(mLossRes[position % mLossRes.length]);
                    holder.mTvName.setText(name + " " + getString(R.string.lock_remote_ctrl_report_loss));
                    holder.mIvLoss.setVisibility(View.VISIBLE);
                    break;
            }
            // mCtrlClicked is cleared on the first matching row, so a later getView pass for the
            // same item does not restart the animation. If no visible row matches
            // last_controller_id, controllerClick clears both flags after ANIM_DURATION.
            if (mCtrlClicked && controller.id == mLockState.last_controller_id && controller.state != CTRL_STAT_DEL) {
                mCtrlClicked = false;
                holder.mIvIcon.clearColorFilter();
                // The icon container's background is expected to be a GradientDrawable. Filling it
                // with the row colour makes the highlighted controller stand out while the
                // animation drawable plays over it.
                GradientDrawable gd = (GradientDrawable) holder.mIconContainer.getBackground();
                gd.setColor(mColors[position % mColors.length]);
                // The animation is started only after the animation drawable has been set as the
                // image, because getDrawable returns whatever image is currently set.
                holder.mIvIcon.setImageResource(R.drawable.anim_rf_door_lock_ctrl);
                AnimationDrawable anim = (AnimationDrawable) holder.mIvIcon.getDrawable();
                if (anim != null) {
                    anim.start();
                }
                final ViewHolder fHolder = holder;
                // After ANIM_DURATION, restores the static icon, its tint and a transparent
                // background. Clearing mIsShowAnim here lets CallbackHandler process events again.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fHolder.mIvIcon.clearAnimation();
                        fHolder.mIvIcon.setColorFilter(mColors[position % mColors.length]);
                        fHolder.mIvIcon.setImageResource(R.drawable.lock_remote_ctrl);
                        gd.setColor(getResources().getColor(android.R.color.transparent));
                        mIsShowAnim = false;
                    }
                }, ANIM_DURATION);
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showManageDialog(position);
    }

    /**
     * Builds a three-item menu whose second item depends on the row's state: report loss for a
     * normal controller, cancel the report for a lost one. The third item, delete, is drawn in
     * red.
     */
    private void showManageDialog(final int position) {
        StripDialog dialog = new StripDialog(this);
        String[] items = null;
        switch (mLockData.get(position).state) {
            case CTRL_STAT_NORMAL:
                items = new String[]{
                        getString(R.string.lock_remote_ctrl_edit_name),
                        getString(R.string.lock_remote_ctrl_report_loss),
                        getString(R.string.lock_remote_ctrl_delete),
                };
                break;
            case CTRL_STAT_LOSS:
                items = new String[]{
                        getString(R.string.lock_remote_ctrl_edit_name),
                        getString(R.string.lock_remote_ctrl_cancel_report_loss),
                        getString(R.string.lock_remote_ctrl_delete),
                };
                break;
        }
        dialog.setItems(items, new int[]{
                getResources().getColor(R.color.strip_text),
                getResources().getColor(R.color.strip_text),
                getResources().getColor(R.color.red_font_color)});
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String name, int index) {
                // The choice is matched by label text rather than by index, because index 1 means
                // either report or cancel depending on the state.
                if (name.equals(getString(R.string.lock_remote_ctrl_edit_name))) {
                    dialog.dismiss();
                    showEditNameDialog(position);
                } else if (name.equals(getString(R.string.lock_remote_ctrl_report_loss))) {
                    dialog.dismiss();
                    showReportForLossDialog(position, false);
                } else if (name.equals(getString(R.string.lock_remote_ctrl_cancel_report_loss))) {
                    dialog.dismiss();
                    showReportForLossDialog(position, true);
                } else if (name.equals(getString(R.string.lock_remote_ctrl_delete))) {
                    dialog.dismiss();
                    showDelDialog(position);
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens a text dialog pre-filled with the current name. The dialog's edit box is limited to
     * MAX_INPUT_LEN characters.
     */
    private void showEditNameDialog(final int position) {
        final int textGray = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        dialog.setEditText(mLockData.get(position).name);
        dialog.setEditMaxLength(MAX_INPUT_LEN);
        dialog.setButtonTextColor(getResources().getColorStateList(R.drawable.selector_text_black_white));
        dialog.setEditInputType(1);
        dialog.setEditTextColor(textGray);
        dialog.initEditInputType();
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.lock_remote_ctrl_name));
        dialog.setTitleBackgroundColor(getResources().getColor(R.color.lock_alert_time_setting_title_bg));
        dialog.setTitleTextColor(getResources().getColor(R.color.lock_alert_time_setting_title));
        dialog.setTitleLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
        dialog.setButtonTopLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null result shows a toast and changes nothing. A name over the byte
                // limit also only shows a toast. Otherwise the shared controller object is
                // renamed, redrawn and sent to the device.
                dialog.dismiss();
                String name = dialog.getTypeString();
                if (null != name && !name.isEmpty()) {
                    if (name.getBytes().length > MAX_INPUT_LEN) {
                        AlertToast.showAlert(RemoteCtrlManageActivity.this, getString(R.string.lock_remote_ctrl_name_too_long));
                        return;
                    }
                    mLockData.get(position).name = name;
                    mAdapter.notifyDataSetChanged();
                    CLib.ClRFDoorSetController(mHandle, mLockData.get(position));
                } else {
                    AlertToast.showAlert(RemoteCtrlManageActivity.this, getString(R.string.lock_remote_ctrl_name_empty));
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The same confirmation dialog serves both directions. isCancelReportLoss picks the title, the
     * message and the state to set, and the message is formatted with the display name.
     */
    private void showReportForLossDialog(final int position, final boolean isCancelReportLoss) {
        final int textGray = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
        dialog.setButtonTextColor(getResources().getColorStateList(R.drawable.selector_text_black_white));
        dialog.setMsgColor(textGray);
        final String name = getControllerName(mLockData.get(position));
        String msg;
        if (isCancelReportLoss) {
            msg = getString(R.string.lock_cancel_report_for_loss_tip);
            dialog.setTitle(R.string.lock_remote_ctrl_cancel_report_loss);
        } else {
            msg = getString(R.string.lock_report_for_loss_tip);
            dialog.setTitle(R.string.lock_remote_ctrl_report_loss);
        }
        dialog.setMsg(String.format(msg, name));
        dialog.setCancelable(true);
        dialog.setTitleBackgroundColor(getResources().getColor(R.color.lock_alert_time_setting_title_bg));
        dialog.setTitleTextColor(getResources().getColor(R.color.lock_alert_time_setting_title));
        dialog.setTitleLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
        dialog.setButtonTopLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The state is set on the shared object before notifyDataSetChanged, so the row's
                // style changes right away, and the same object is then sent.
                if (isCancelReportLoss) {
                    mLockData.get(position).state = CTRL_STAT_NORMAL;
                } else {
                    mLockData.get(position).state = CTRL_STAT_LOSS;
                }
                mAdapter.notifyDataSetChanged();
                CLib.ClRFDoorSetController(mHandle, mLockData.get(position));
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks for confirmation and then deletes the controller. The row is removed from mLockData
     * first, so the list updates at once.
     */
    private void showDelDialog(final int position) {
        final int textGray = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
        dialog.setButtonTextColor(getResources().getColorStateList(R.drawable.selector_text_black_white));
        dialog.setMsgColor(textGray);
        final String name = getControllerName(mLockData.get(position));
        dialog.setMsg(String.format(getString(R.string.lock_del_ctrl_tip), name));
        dialog.setCancelable(true);
        dialog.setTitle(R.string.lock_remote_ctrl_delete);
        dialog.setTitleBackgroundColor(getResources().getColor(R.color.lock_alert_time_setting_title_bg));
        dialog.setTitleTextColor(getResources().getColor(R.color.lock_alert_time_setting_title));
        dialog.setTitleLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
        dialog.setButtonTopLineColor(getResources().getColor(R.color.lock_alert_time_setting_title_line));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                RfDoorLockController ctrl = mLockData.get(position);
                // The object is taken out of the list before it is marked deleted. Because it is
                // still in mLock.controller with state 3, a later updateUI also filters it out.
                mLockData.remove(position);
                mAdapter.notifyDataSetChanged();
                ctrl.state = CTRL_STAT_DEL;
                CLib.ClRFDoorSetController(mHandle, ctrl);
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A controller with an empty or null name is shown as the generic remote label followed by its
     * id. For example, id 4 appears as that label plus "4".
     */
    private String getControllerName(RfDoorLockController controller) {
        return TextUtils.isEmpty(controller.name) ? getString(R.string.guard_desp_remote) + controller.id : controller.name;
    }

    /**
     * Each time the screen resumes, the device data is refreshed, and when a lock state is
     * available, its dev_info is passed to the base class's checkStatus.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (initDevInfo()) {
            checkStatus(0, mHandle, mObj.dev_info);
        }
    }
}
