/*
 * Shows a list of lighting scenes for an RF lamp, a lamp group or a remote-control key, and sends
 * the chosen scene to the device. Intent extras pick the target. A nonzero remote id or group id
 * sends through CLib remote or group calls; otherwise the lamp's own RFLightState is sent for the
 * handle. A row click turns the list position into a lamp mode id in sendCom, and refreshUI turns
 * the lamp's modeId back into a highlighted row. After a successful send, refreshes are held off
 * for five seconds by a delayed runnable; onPause cancels that hold, and lifecycle and login
 * callbacks re-read the device and close the screen when no lamp state is found.
 */
package com.galmevo.rf.light;

import android.graphics.Movie;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeScenceActivity;

import java.util.ArrayList;
import java.util.List;

public class RFLightScenceActivity extends BaseActivity {
    /**
     * Device or object handle from the intent; it is 0 when missing, and then CallbackHandler
     * ignores every event.
     */
    protected int handle;
    /**
     * A nonzero value sends commands to a remote-control key through ClRFLampRmtCtrl and leaves
     * the title unchanged.
     */
    protected int rmtId;
    protected byte keyId;
    protected int lampType;
    /**
     * When nonzero and rmtId is 0, commands go through ClRFGroupCtrl and the screen is titled with
     * the group name.
     */
    protected int groupId;

    /**
     * True shows the title in this activity's own bar; false passes it to the tab host through
     * RFLightTabActivity.
     */
    protected boolean showTitle;
    private GridView gridView;
    private ListView listView;

    private MyGridViewAdapter adapter;
    private List<GridData> gridDatas;

    private SoundUtls soundUtls;

    /**
     * Per-row scene data filled by initRes. LightScenceAdapter counts rows by desc but indexes
     * icColor and barColors by the same position, so desc must not be longer than those 13-entry
     * arrays.
     */
    private String[] desc;
    private int[] imgs;
    private int[] icColor;
    private int[][] barColors;
    private int selectedColor;

    private int imgPadding;
    private int cornorSize;

    /**
     * Used both as the list background and as its selector, so a pressed row shows no separate
     * highlight.
     */
    private int listBGColor = 0xFF191919;
    /**
     * List position of the highlighted scene; -1 highlights no row, and refreshUI also picks -1
     * for an unknown modeId.
     */
    private int curSelectedItem = -1;


    private LightScenceAdapter scenceAdapter;
    protected DevInfo devInfo;
    private Slave slave;
    /**
     * Lamp state that sendCom edits and sends. For groups and remotes it is kept across calls once
     * set; for a single light it is re-read from the slave on each initDevInfo.
     */
    protected RFLightState lampInfo;
    /**
     * False for five seconds after a successful send, so refreshUI leaves the row picked by the
     * click alone.
     */
    private boolean enableRefresh = true;

    private Handler refreshHandler = new Handler();
    /**
     * Ends the hold started by clickEvent and redraws from the current device state.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            enableRefresh = true;
            refreshDevInfo();
            checkStatus(0, handle, devInfo);
        }
    };

    /**
     * Reads brightness through the level table shared with RFLightControlActivity, so a scene
     * keeps the brightness set there.
     */
    private int getLightValue() {
        return lampInfo.getLightValues(RFLightControlActivity.globleLightValues);
    }

    /**
     * 由背景变色框
     */
    private Drawable buildFameBg() {
        return ViewUtils.buildStateListDrawable(null, buildSelectedFameBg(), buildSelectedFameBg(),
                null);
    }

    /**
     * Depends on selectedColor and cornorSize, so initRes must have run first.
     */
    private Drawable buildSelectedFameBg() {
        return ViewUtils.buildShapeStrokeDrawable(selectedColor, selectedColor, 1, cornorSize);
    }

    /**
     * One grid tile holding an image resource, a label and a selection flag; the resource is
     * decoded into a Movie at construction.
     */
    private class GridData {
        public int imgRes;
        public String desc;
        public boolean selected;
        public Movie mMovie;
        public GridData(int imgRes, String desc, boolean selected) {
            this.imgRes = imgRes;
            this.desc = desc;
            this.selected = selected;

            // Only use gif movie
            mMovie = Movie.decodeStream(getResources().openRawResource(imgRes));
        }
    }

    /**
     * Builds a vertical tile with an animated image above a centred label; bar is the tile root
     * that is returned as the item view.
     */
    private class GridHolder{
        public GifMovieView gifMovieView;
        public TextView txtView;
        public ViewGroup bar;

        public GridHolder() {
            LinearLayout linearLayout = new LinearLayout(RFLightScenceActivity.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            linearLayout.setGravity(Gravity.CENTER);
            gifMovieView = new GifMovieView(RFLightScenceActivity.this);
            txtView = new TextView(RFLightScenceActivity.this);
            txtView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            txtView.setGravity(Gravity.CENTER);
            linearLayout.addView(gifMovieView);
            linearLayout.addView(txtView);
            linearLayout.setBackgroundDrawable(buildFameBg());
            bar = linearLayout;
        }

        /**
         * A selected tile gets the stroked frame and an unselected one gets no background; the
         * holder is stored in the tile's tag.
         */
        public void setHolderDada(GridData data){
            gifMovieView.setMovie(data.mMovie);
            txtView.setText(data.desc);
            if (data.selected) {
                bar.setBackgroundDrawable(buildSelectedFameBg());
            } else {
                bar.setBackgroundDrawable(null);
            }
            bar.setSelected(data.selected);
            bar.setTag(this);
        }
    }

    private class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gridDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return gridDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a holder only when one is stored in the parent's tag, then rebinds the data and
         * the click handler for this position.
         */
        private View buildItem(ViewGroup parent, final int position) {
            GridHolder holder = null;
            if (parent != null) {
                holder = (GridHolder) parent.getTag();
            }
            if (holder == null) {
                holder = new GridHolder();
            }

            holder.setHolderDada(gridDatas.get(position));
            onItemClickListener(holder.bar, position);
            return holder.bar;
        }

        private void onItemClickListener(View colorBar, final int position) {
            colorBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendCom(position);
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildItem(parent, position);
        }
    }

    private class LightScenceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes from the string array, not from icColor or barColors.
            return desc.length;
        }

        @Override
        public Object getItem(int position) {
            return desc[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new holder is built for every row, so convertView is not reused.
            LedeScenceActivity.ScenceListHolder holder = new LedeScenceActivity.ScenceListHolder(RFLightScenceActivity.this);
            holder.initContent(icColor[position], barColors[position], desc[position]);
            holder.setSelected(curSelectedItem == position);
            holder.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCom(position);
                    // The highlight moves to this row whatever sendCom did; the next refreshUI
                    // derives it again from modeId.
                    curSelectedItem = position;
                    scenceAdapter.notifyDataSetChanged();
                }
            });
            return holder.getRootView();
        }
    }

    /**
     * Loads the scene labels and builds one GridData per entry of imgs, so desc needs at least as
     * many entries as imgs (12). barColors and icColor hold 13 entries each; rows 7 to 12 are flat
     * single-colour rows for the modes that packageLampState colours.
     */
    private void initRes(){
        desc = getResources().getStringArray(R.array.air_plug_rf_light_scence);

        imgs = new int[] { R.drawable.airplug_rf_light_sc_cute, R.drawable.airplug_rf_light_sc_cool,
                R.drawable.airplug_rf_light_sc_hart, R.drawable.airplug_rf_light_sc_meet,
                R.drawable.airplug_rf_light_sc_colour, R.drawable.airplug_rf_light_sc_flow,
                R.drawable.airplug_rf_light_sc_neno, R.drawable.airplug_rf_light_sc_bright,
                R.drawable.airplug_rf_light_sc_moon, R.drawable.airplug_rf_light_sc_read,
                R.drawable.airplug_rf_light_sc_cold, R.drawable.airplug_rf_light_sc_warm };

        gridDatas = new ArrayList<GridData>();
        GridData tmp = null;
        // Each GridData decodes its resource right away, so this loop does one decode per image.
        for (int i = 0; i < imgs.length; i++) {
            tmp = new GridData(imgs[i], desc[i], false);
            gridDatas.add(tmp);
        }

        imgPadding = getResources().getDimensionPixelSize(R.dimen.padding_big);
        selectedColor = getResources().getColor(R.color.warm_yellow);
        cornorSize = getResources().getDimensionPixelSize(R.dimen.space_main_mid);


        barColors = new int[][] {
                { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFFFF00FF, 0xFF00FFFF },

                { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF },

                { 0xFFFF0084, 0xFFFF0084 }, { 0xFFFF4081, 0xFFAF40FF, 0xFF40E9FF, 0xFFFAA755, 0xFFFF4340 },

                { 0xFF00DBDC, 0xFFFF00FF },

                { 0xFF9C171B, 0xFF081BA9 }, { 0xFFFF4081, 0xFF1F40FF, 0xFF40E9FF, 0xFFFAA755, 0xFFFF4340 },

                { 0xFFFFFFFF, 0xFFFFFFFF },

                { 0xFF3949AB, 0xFF3949AB },

                { 0xFFFFCD40, 0xFFFFCD40 }, { 0xFF1DE9B6, 0xFF1DE9B6 }, { 0xFFF29313, 0xFFF29313 },
                { 0xFFF06292, 0xFFF06292 } };

        icColor = new int[] { 0xFFFF0000, 0xFFFF0000, 0xFFFF0084, 0xFFFF4081, 0xFF00DBDC,
                0xFF9C171B, 0xFFFF4081, 0xFFFFFFFF, 0xFF3949AB, 0xFFFFCD40, 0xFF1DE9B6, 0xFFF29313, 0xFFF06292,};

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // initDevInfo has already shown the offline alert and called finish when it fails, so
        // returning here skips building the views.
        if (initDevInfo() == false) {
            return;
        }

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(0xFF000000);

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(listBGColor));

        listView.setBackgroundColor(listBGColor);
        layout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Must run before the list adapter asks for rows, since getView reads desc, icColor and
        // barColors.
        initRes();

        setImmerseAdjustEnable(true);
        setTabImmerseStyle(true);
        setContentView(layout);
        setStatusErrFullScreenEnabled(true);
        setTitleVisibility(showTitle);

        // Sound and vibration flags are read from ConfigUtils here and again in onStart, so
        // changes made elsewhere apply when the screen returns.
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // soundUtls stays null when onCreate returned early.
        if (soundUtls != null) {
            soundUtls.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the five-second hold so the refresh in onResume is not blocked.
        clearEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the lamp state and redraws, finishing the activity if no state is found.
        refreshDevInfo();
        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (soundUtls != null) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        }
    }

    protected void refreshTitle() {
        // Remote-control screens keep whatever title they already have.
        if (rmtId != 0) {
            return;
        }
        String title = null;
        if (groupId != 0) {
            title = RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo);
        } else {
            title = RFLightTabActivity.getRFLightName(this, slave);
        }
        if (showTitle) {
            setTitle(title);
        } else {
            RFLightTabActivity.setLigthTabTitle(title);
        }
    }

    /**
     * Drops any pending re-enable when paused and turns refresh back on, so that onResume can
     * refresh the screen on its own.
     */
    private void clearEvent() {
        refreshHandler.removeCallbacks(refreshRunnable);
        enableRefresh = true;
    }

    /**
     * Called after a successful send. Removing the runnable first keeps only one pending, so
     * repeated clicks restart the five-second window.
     */
    private void clickEvent() {
        enableRefresh = false;
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, 5000);
    }

    /**
     * With neither a remote id nor a group id, the handle names one lamp object.
     */
    private boolean isSingleLight() {
        if (rmtId == 0 && groupId == 0) {
            return true;
        }
        return false;
    }

    /**
     * On success it also warns when the lamp type cannot show RGB scenes.
     */
    private void refreshDevInfo() {
        if (initDevInfo()) {
            refreshUI();
            if (lampInfo.isNotSupportRGBColor(lampType) == true) {
                this.showErrTopMessage(this.getString(R.string.rf_light_not_support_rgb));
            }
        } else {
            // When initDevInfo returned false it has already called finish, so isFinishing is true
            // and the alert is not shown twice.
            if (!this.isFinishing()) {
                AlertToast.showAlert(this, this.getString(R.string.sys_dev_offline));
                this.finish();
            }
        }
    }

    /**
     * Resolves devInfo and lampInfo for the handle and returns whether a lamp state exists. For
     * groups and remotes, lampInfo is assigned only once, from the state shared with
     * RFLightControlActivity or from a new RFLightState of lampType, and power is forced on. For a
     * single light it is the slave's private RF data on every call.
     */
    protected boolean initDevInfo() {
        if (isSingleLight() == false) {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (lampInfo == null && devInfo != null) {

                lampInfo = RFLightControlActivity.globleLampInfo;
                if (lampInfo == null) {
                    lampInfo = new RFLightState(lampType);
                }
                lampInfo.power = true;
            }
        } else {
            Obj tmpObj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (tmpObj != null) {
                devInfo = tmpObj.dev_info;
                if (tmpObj instanceof Slave) {
                    slave = (Slave) tmpObj;
                    if (slave.rfdev != null) {
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }
            }
        }

        // A caller that gets false can rely on the activity already finishing; otherwise a zero
        // lampType is replaced by the lamp's own type.
        if (lampInfo == null) {
            AlertToast.showAlert(this, this.getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            this.finish();
        } else {
            if (lampType == 0) {
                lampType = lampInfo.lamp_type;
            }
        }
        return (lampInfo != null);
    }

    /**
     * Maps modeId to a list position, the inverse of sendCom. Modes 1 to 6 go to rows 7 to 12,
     * mode 71 (0x47) goes to row 0, modes 0x41 to 0x46 go to rows 1 to 6, and anything else goes
     * to -1. For example, modeId 0x43 gives 67 - 64 = 3, and modeId 2 gives row 8.
     */
    private void refreshUI() {
        // Skipped during the post-click hold, so the highlight set by the click stays put.
        if (enableRefresh == false || lampInfo == null) {
            return;
        }
        refreshTitle();
        int tmpType = lampInfo.modeId;

        // 设置当前选中的那个场景
        if (tmpType > 0 && tmpType < 7) {
            tmpType += 6;
        } else if (tmpType == 71) {
            tmpType = 0;
        } else if (tmpType < 71 && tmpType > 0x40) {
            tmpType -= 0x40;
        } else {
            tmpType = -1;
        }
        curSelectedItem = tmpType;

        if (scenceAdapter != null) {
            scenceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Missing keys give 0, except lamp_type, which defaults to 3; with no extras at all every
     * field stays 0.
     */
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle", 0);
            rmtId = bundle.getInt("remote_control_id");
            keyId = bundle.getByte("key_id");
            lampType = bundle.getInt("lamp_type", 3);
            showTitle = bundle.getBoolean("ShowTitle");
            groupId = bundle.getInt("group_id", 0);
        } else {
            Log.Activity.e("error extras data!");
        }
    }

    /**
     * Turns a list position into a lamp mode id. Rows 7 to 12 become 1 to 6, row 0 becomes 0x47,
     * and rows 1 to 6 become 0x41 to 0x46. For example, row 9 sends mode 3 with colour 0xFFCD40
     * from packageLampState, and row 2 sends 0x42 in white.
     */
    private void sendCom(int scenceType) {
        if (initDevInfo() == false) {
            return;
        }
        if (scenceType > 6) {
            scenceType -= 6;
        } else if (scenceType == 0) {
            scenceType = 0x47;
        } else if (scenceType <= 6 && scenceType > 0) {
            scenceType += 0x40;
        }
        lampInfo.modeId = scenceType;
        lampInfo.power = true;
        lampInfo.l = getLightValue();
        packageLampState(scenceType);
        // For LIGHT_TYPE_WC_WITH_RGB lamps, cold and action are zeroed before sending; other lamp
        // types that cannot show RGB get a warning and no command is sent.
        if (lampType == RFLightState.LIGHT_TYPE_WC_WITH_RGB) {
            lampInfo.cold = 0;
            lampInfo.action = 0;
        } else if (lampInfo.isNotSupportRGBColor(lampType) == true) {
            this.showErrTopMessage(this.getString(R.string.rf_light_not_support_rgb));
            return;
        }
        lampInfo.ctrl_mode = 11;
        sendCmd();
    }

    /**
     * Only modes 1 to 6 can get a colour here. Mode 1 and every 0x4N mode send white 0xFFFFFF, and
     * each value is passed without an alpha byte.
     */
    private void packageLampState(int scenceType) {
        int color = 0xFFFFFF;
        switch (scenceType) {
            case 1:
                break;
            case 2:
                color = 0x3949AB;
                break;
            case 3:
                color = 0xFFCD40;
                break;
            case 4:
                color = 0x1DE9B6;
                break;
            case 5:
                color = 0xF29311;
                break;
            case 6:
                color = 0xF06292;
                break;

            default:
                break;
        }
        lampInfo.setRGB(color);
    }

    /**
     * Sends by target: group control for a group id, a remote key command for a remote id,
     * otherwise the lamp state itself for the handle. Only on RS_OK does it play the click sound
     * and start the refresh hold; other codes are shown through CLib.showRSErro.
     */
    private void sendCmd() {
        int ret;
        if (isSingleLight() == false) {
            if (groupId != 0) {
                RFGroupCtrlParam ctrlParam = new RFGroupCtrlParam(handle, groupId, lampInfo);
                ret = CLib.ClRFGroupCtrl(ctrlParam);
            } else {
                ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
            }
        } else {
            ret = lampInfo.setLightState(handle);
        }

        if (ret != CLib.RS_OK) {
            CLib.showRSErro(getBaseContext(), ret);
        } else {
            soundUtls.playSound(1);
            clickEvent();
        }
    }

    @Override
    protected void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        // Only single-light screens with a handle react to account events; group and remote
        // screens ignore them.
        if (this.handle == 0) {
            return;
        }
        if (isSingleLight() == false) {
            return;
        }

        switch (what) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                refreshDevInfo();
                // onResume and the refresh runnable pass 0 here where this passes the event code.
                checkStatus(what, arg1, devInfo);
                break;
            default:
                break;
        }

    }

    @Override
    protected void initSubView() {
        // Tapping the error status bar closes the screen. The scene adapter is attached here, so
        // listView must already have been created in onCreate.
        super.initSubView();
        setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scenceAdapter = new LightScenceAdapter();
        listView.setAdapter(scenceAdapter);
    }

}
