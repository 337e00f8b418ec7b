/*
 * Lets the user view and change a heating valve's date and time, then sends them to the device.
 * onCreate reads the object handle from the intent, and each onResume runs refreshUI. refreshUI
 * calls refreshData to build the shared hValveDate from the slave's status, then fills two list
 * rows. Tapping a row opens a wheel dialog whose confirm button writes into hValveDate and updates
 * that row's text. The title-bar OK button sends hValveDate through CLib.ClHeatingValveDateCtrl,
 * and the activity finishes on a successful return code or on the SAE_COMMON_CTRL_OK callback.
 */
package com.galmevo.rf.heating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveDate;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomSlidDialog.WheelViewDialogAttach;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HeatingSetTimeActivity extends BaseActivity {
    private ListView listview;
    private ParaItemAdapter paraItemAdapter;
    private List<Bundle> datalist;
    /**
     * Handle of the edited object, taken from the "handle" extra; stays 0 if the intent has no
     * extras. It is used both to look up the slave and as the target of the date control call.
     */
    private int handle;
    private DevInfo devInfo = null;
    /**
     * Date and time being edited, shared by the list rows, both dialogs and setDevTime. It stays
     * null until refreshData finds a valve status, and dialog confirms change it in place.
     */
    HeatingValveDate hValveDate;

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.handle = bundle.getInt("handle");
        }
    }

    /**
     * Twenty-four zero-padded entries "00" to "23", so a wheel index equals the hour;
     * showTimeDialog relies on this to set and read hours without conversion.
     */
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 24; ++i) {
            String str = String.format("%02d", i);
            list.add(str);
        }
        return new StringWheelAdapter(list, 0);
    }

    /**
     * Sixty entries "00" to "59", so a wheel index equals the minute, as for hours.
     */
    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 60; ++i) {
            String str = String.format("%02d", i);
            list.add(str);
        }
        return new StringWheelAdapter(list, 0);
    }

    /**
     * Proceeds only for a Slave with dev_info. If the virtual DevInfo reports offline, it shows a
     * toast, finishes and returns false. Otherwise it copies the status date into a new
     * HeatingValveDate. The result is true whenever hValveDate is non-null, which includes a value
     * left by an earlier call when the status is now missing.
     */
    private boolean refreshData() {
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        boolean res = false;
        if (obj != null && obj.dev_info != null && obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (slave != null) {
                devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
                // Returning false here makes refreshUI skip filling the list while the activity
                // finishes.
                if (devInfo != null && !devInfo.is_online) {
                    AlertToast.showAlert(HeatingSetTimeActivity.this, getString(R.string.sys_dev_offline));
                    finish();
                    return res;
                }
            }
            if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                HeatingValue hValue = (HeatingValue) slave.rfdev.dev_priv_data;
                if (hValue != null && hValue.stat != null) {
                    HeatingValveStat stat = hValue.stat;
                    if (stat != null) {
                        hValveDate = new HeatingValveDate();
                        hValveDate.year = stat.year;
                        hValveDate.month = stat.month;
                        hValveDate.day = stat.day;
                        hValveDate.hour = stat.hour;
                        hValveDate.minute = stat.minute;
                        // Device has no date yet, fall back to the phone's current time
                        if (hValveDate.year == 0 && hValveDate.month == 0 && hValveDate.day == 0) {
                            Calendar calendar = Calendar.getInstance();
                            hValveDate.year = (short) calendar.get(Calendar.YEAR);
                            // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; for
                            // example, March is 2 and becomes 3.
                            hValveDate.month = (byte) (calendar.get(Calendar.MONTH) + 1);
                            hValveDate.day = (byte) calendar.get(Calendar.DATE);
                            hValveDate.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
                            hValveDate.minute = (byte) calendar.get(Calendar.MINUTE);
                        }
                    }
                }
            }

        }
        res = hValveDate != null;
        return res;
    }

    /**
     * Rebuilds exactly two rows: the date row shows the extra area and the time row shows the long
     * bottom divider. setBarOnclickListenre picks the dialog by comparing these same title
     * strings, so the titles must match the resources it checks.
     */
    private void refreshUI() {
        if (!refreshData()) return;

        datalist.clear();
        datalist.add(setItemData(getString(R.string.heating_dev_date), null, null, hValveDate.getDevData(), true, false, true, false));

        datalist.add(setItemData(getString(R.string.heating_time), null, null, hValveDate.getDevTime(), true, false, false, true));
        if (paraItemAdapter != null) {
            paraItemAdapter.notifyDataSetChanged();
        }

    }

    /**
     * A successful return code finishes at once; the SAE_COMMON_CTRL_OK callback also finishes, so
     * either path closes the screen.
     */
    private void setDevTime() {
        int ret = 0;
        if (hValveDate == null) {
            AlertToast.showAlert(HeatingSetTimeActivity.this, getString(R.string.sys_dev_offline));
            return;
        }
        ret = CLib.ClHeatingValveDateCtrl(handle, hValveDate);
        if (ret == CLib.RS_OK) {
            finish();
        } else {
            AlertToast.showAlert(HeatingSetTimeActivity.this, getString(R.string.common_fail));
        }
    }

    /**
     * Packs one row's display options into a Bundle; getView reads back the same keys, so renaming
     * a key here requires the same change there.
     */
    private Bundle setItemData(String title, String str_desc, String ext_desc, String right_set_value, boolean show_right_ic, boolean check_state, boolean show_ext, boolean show_view_long) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("str_desc", str_desc);
        bundle.putString("ext_desc", ext_desc);
        bundle.putString("right_set_value", right_set_value);
        bundle.putBoolean("show_right_ic", show_right_ic);
        bundle.putBoolean("check_state", check_state);
        bundle.putBoolean("show_ext", show_ext);
        bundle.putBoolean("show_view_long", show_view_long);
        return bundle;
    }

    /**
     * The picker starts at the current hValveDate. On confirm, wheel indices are turned into
     * values: year index n becomes 1901 + n, while month and day indices add 1. Only the tapped
     * row's TextView is updated; the list is not rebuilt.
     */
    private void showDateDialog(final String title, final TextView ringhtSetValue) {
        final CustomSlidDialog.DatePickerDialog dPickerDialog = new CustomSlidDialog.DatePickerDialog(HeatingSetTimeActivity.this, null);
        dPickerDialog.initDatePickerDialog(hValveDate.year, hValveDate.month, hValveDate.day);
        OnClickListener rightClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                short year = (short) (dPickerDialog.wheelDialogAttach.wheel1.getCurrentItems() + 1901);
                byte month = (byte) (dPickerDialog.wheelDialogAttach.wheel2.getCurrentItems() + 1);
                byte day = (byte) (dPickerDialog.wheelDialogAttach.wheel3.getCurrentItems() + 1);
                hValveDate.year = year;
                hValveDate.month = month;
                hValveDate.day = day;
                ringhtSetValue.setText(hValveDate.getDevData());
            }
        };
        showDialog(dPickerDialog.wheelDialogAttach, rightClickListener, title);
    }

    private void showDialog(WheelViewDialogAttach wheelViewDialogAttach, OnClickListener rightClickListener, String title) {
        UIHelper.showDefualtDialog(HeatingSetTimeActivity.this, wheelViewDialogAttach, rightClickListener, title);
    }

    /**
     * Both wheels are non-cyclic and start at the current hour and minute. Because the adapters
     * start at "00", the confirmed indices are stored directly as hour and minute.
     */
    private void showTimeDialog(final String title, final TextView ringhtSetValue) {
        final WheelViewDialogAttach wheelDialogAttach = new WheelViewDialogAttach(HeatingSetTimeActivity.this, null);
        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_hour));
        wheelDialogAttach.wheel1.setAdapter(getHourAdapter());

        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(false);
        wheelDialogAttach.wheel2.setLabel(getString(R.string.timeformat_min));
        wheelDialogAttach.wheel2.setAdapter(getMinAdapter());

        wheelDialogAttach.wheel1.setCurrentItem(hValveDate.hour);
        wheelDialogAttach.wheel2.setCurrentItem(hValveDate.minute);
        OnClickListener rightClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                hValveDate.hour = (byte) wheelDialogAttach.wheel1.getCurrentItems();
                hValveDate.minute = (byte) wheelDialogAttach.wheel2.getCurrentItems();
                ringhtSetValue.setText(hValveDate.getDevTime());
            }
        };
        showDialog(wheelDialogAttach, rightClickListener, title);
    }

    /**
     * The event is logged and passed to the base class before this activity's own handling.
     * UE_INFO_MODIFY hands devInfo from the last refreshData to checkStatus, and that value may be
     * null if no slave was found.
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        switch (event) {
            case CLib.SAE_COMMON_CTRL_OK:
                finish();
                break;
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlert(HeatingSetTimeActivity.this, getString(R.string.common_fail));
                break;
            case CLib.UE_INFO_MODIFY:
                checkStatus(event, obj_handle, devInfo);
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        this.listview = (ListView) findViewById(R.id.listview_para);
        paraItemAdapter = new ParaItemAdapter();
        this.listview.setAdapter(paraItemAdapter);
        View TopView = subFindViewById(R.id.view_top);
        TopView.setVisibility(View.VISIBLE);
        addTitleButton(getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDevTime();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // datalist must exist before refreshUI clears it and before the adapter counts rows.
        datalist = new ArrayList<Bundle>();
        setContentView(R.layout.ele_adjust_activity);
        this.setTitleVisibility(true);
        this.setTitle(getString(R.string.heating_dev_time));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    /**
     * Rows map one-to-one onto datalist, and the position serves as the row id.
     */
    private class ParaItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored in the view tag for recycled rows. Every visibility is set
         * explicitly in both branches so that a recycled row keeps no state from its previous
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParaItemHodler paraItemHodler;
            if (convertView != null) {
                paraItemHodler = (ParaItemHodler) convertView.getTag();
            } else {
                paraItemHodler = new ParaItemHodler(parent);
                convertView = paraItemHodler.itemRoot;
                convertView.setTag(paraItemHodler);
            }
            Bundle bundle = datalist.get(position);
            if (bundle.getBoolean("show_ext")) {
                paraItemHodler.itemExt.setVisibility(View.VISIBLE);
            } else {
                paraItemHodler.itemExt.setVisibility(View.GONE);
            }
            paraItemHodler.txvExtDesc.setText(bundle.getString("ext_desc"));
            paraItemHodler.title.setText(bundle.getString("title"));
            String str_desc = bundle.getString("str_desc");
            if (str_desc != null) {
                paraItemHodler.extDesc.setVisibility(View.VISIBLE);
                paraItemHodler.extDesc.setText(str_desc);
            } else {
                paraItemHodler.extDesc.setVisibility(View.GONE);
            }
            paraItemHodler.ringhtSetValue.setText(bundle.getString("right_set_value"));
            // The right icon and the checkbox are mutually exclusive; check_state is applied only
            // when the checkbox is shown.
            if (bundle.getBoolean("show_right_ic")) {
                paraItemHodler.rightIc.setVisibility(View.VISIBLE);
                paraItemHodler.checkbox.setVisibility(View.GONE);
            } else {
                paraItemHodler.rightIc.setVisibility(View.GONE);
                paraItemHodler.checkbox.setVisibility(View.VISIBLE);
                boolean check_state = bundle.getBoolean("check_state");
                paraItemHodler.checkbox.setChecked(check_state);
            }
            if (bundle.getBoolean("show_view_long")) {
                paraItemHodler.viewBottomLong.setVisibility(View.VISIBLE);
                paraItemHodler.viewBottomShort.setVisibility(View.GONE);
            } else {
                paraItemHodler.viewBottomLong.setVisibility(View.GONE);
                paraItemHodler.viewBottomShort.setVisibility(View.VISIBLE);
            }
            // The click listener is set again on every bind because a recycled view may now show a
            // different row title.
            paraItemHodler.setBarOnclickListenre(bundle.getString("title"));
            return convertView;
        }
    }

    /**
     * Holds the views of one inflated row, found once when the row is created so that rebinding
     * does not search the layout again.
     */
    private class ParaItemHodler {
        private View itemRoot;
        private RelativeLayout itemContent;
        private TextView title;
        private TextView ringhtSetValue;
        private ImageView rightIc;
        private CheckBox checkbox;
        private RelativeLayout itemExt;
        private TextView txvExtDesc;
        private TextView extDesc;
        private View viewBottomShort;
        private View viewBottomLong;

        public ParaItemHodler(ViewGroup parent) {
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_heating_setting, parent, false);
            itemContent = (RelativeLayout) subFindViewById(R.id.item_content, itemRoot);
            title = (TextView) subFindViewById(R.id.item_title, itemRoot);
            ringhtSetValue = (TextView) subFindViewById(R.id.item_set_value, itemRoot);
            rightIc = (ImageView) subFindViewById(R.id.item_right_ic, itemRoot);
            checkbox = (CheckBox) subFindViewById(R.id.item_checkbox, itemRoot);
            itemExt = (RelativeLayout) subFindViewById(R.id.item_ext_content, itemRoot);
            txvExtDesc = (TextView) subFindViewById(R.id.txv_ext_desc, itemRoot);
            extDesc = (TextView) subFindViewById(R.id.item_desc, itemRoot);
            viewBottomShort = subFindViewById(R.id.view_bottom_short, itemRoot);
            viewBottomLong = subFindViewById(R.id.view_bottom_long, itemRoot);
        }

        /**
         * Dispatches by comparing the row title with the two resource strings; any other title
         * does nothing. The dialog receives this row's value TextView so its confirm can update
         * the text in place.
         */
        private void setBarOnclickListenre(final String title) {
            itemContent.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (title.equals(getString(R.string.heating_dev_date))) {
                        showDateDialog(title, ringhtSetValue);
                    } else if (title.equals(getString(R.string.heating_time))) {
                        showTimeDialog(title, ringhtSetValue);
                    }

                }
            });
        }

    }
}
