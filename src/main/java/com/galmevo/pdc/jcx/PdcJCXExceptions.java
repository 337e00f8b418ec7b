/*
 * Shows a device's error records as a list, each row with a description and a timestamp. onCreate
 * reads the device handle and title flag from the intent, wires the list and adapter, then loads
 * the data. onStart asks CLib to refresh the error info, and a UE_INFO_MODIFY callback reloads the
 * list. initData looks the device up again and fetches its error items through the device type
 * class registered in ShareData. It then restores the scroll position saved by the scroll listener
 * or shows the empty-state layout.
 */
package com.galmevo.pdc.jcx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Get6621ErrDesp;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PdcJCXExceptions extends BaseActivity {
    private RelativeLayout rel_banner_bg;
    private ListView list;
    private RelativeLayout layout_no_content;
    private TextView text_no_content;

    private int handle = 0;
    private DevInfo dev;
    private boolean showTitle;

    private Bundle Extras;
    /**
     * Error items backing the adapter; null until a device type supplies an error API, and read by
     * getCount and getView.
     */
    private DevErrItem[] devErrs = null;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss");

    /**
     * Index of the first visible row and that row's pixel offset from the list top, saved on
     * scroll and reapplied in initData so a reload keeps the user's place.
     */
    private int scrollPos;
    private int scrollTop;
    private Adapter adapter;

    private void initData() {
        showLayoutNoContent(false, "");
        refreshDev();
        // Both the type lookup and the error API depend on dev, so refreshDev has to run first.
        WuDev dt = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (dt != null && dt.getErrApi(dev) != null)
            devErrs = dt.getErrApi(dev).err_items;
        if (devErrs != null && devErrs.length > 0) {
            // The saved position is applied before the adapter is notified, so the refreshed rows
            // keep their place.
            list.setSelectionFromTop(scrollPos, scrollTop);
            adapter.notifyDataSetChanged();
        } else {
            showLayoutNoContent(true, getString(R.string.pdc_jcx_err_no));
        }
    }

    /**
     * Relies on list having been found in initSubView; the adapter is attached once here, and
     * later reloads only notify it.
     */
    private void initViews() {
        list.setBackgroundResource(R.drawable.com_bank_bg);
        adapter = new Adapter(PdcJCXExceptions.this);
        list.setAdapter(adapter);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Only the idle state updates the row index, while the offset below is taken
                    // on every state change.
                    scrollPos = list.getFirstVisiblePosition();
                }
                if (devErrs != null) {
                    View v = list.getChildAt(0);
                    // A list with no child views yet gives an offset of 0.
                    scrollTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
    }

    private class Adapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;

        private Adapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Zero rows while no error data has been loaded.
            return ((devErrs == null) ? 0 : devErrs.length);
        }

        @Override
        public Object getItem(int position) {
            return devErrs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated with its views cached in a ViewHolder tag; a reused row reads
            // that cache back instead of searching for views again.
            if (v == null) {
                v = mInflater.inflate(R.layout.liststyle_main, null);
                holder = new ViewHolder();

                holder.bar = v.findViewById(R.id.rel_list_defualt);
                holder.img = (ImageView) v.findViewById(R.id.img_list_defualt);
                holder.txt_desp_line1 = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
                holder.txt_desp_line2 = (TextView) v.findViewById(R.id.txt_list_defualt_desp2);
                holder.img_choose = (ImageView) v.findViewById(R.id.img_item_choose);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            DevErrItem obj = devErrs[position];
            // These are set on every bind, not only on inflate, so a recycled row always shows the
            // fixed error icon, the visible time line and a hidden choice mark.
            holder.img_choose.setVisibility(View.GONE);
            holder.img.setImageResource(R.drawable.dev_err);
            String err_desp = Get6621ErrDesp.getErrDesp(PdcJCXExceptions.this, obj);
            holder.txt_desp_line1.setText(err_desp);
            // err_time is in seconds; multiplying by 1000L makes the product a long in
            // milliseconds, so 1700 becomes 1700000 without int overflow on large values.
            String time = sdf.format(new Date(obj.err_time * 1000L));
            holder.txt_desp_line2.setText(time);
            holder.txt_desp_line2.setVisibility(View.VISIBLE);
            return v;
        }

    }

    public class ViewHolder {
        View bar;
        ImageView img;
        TextView txt_desp_line1;
        TextView txt_desp_line2;
        ImageView img_choose;
    }

    /**
     * Asks for confirmation before clearing all alarm records on the device. Only the positive
     * button sends the clear request, and the shown list is not emptied here but only on the next
     * initData run.
     */
    private void showDelDialog() {
        CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(PdcJCXExceptions.this);
        dialog.setMsg("请确定是否删除所有报警记录？");
        dialog.setTitle("提示");
        dialog.setPositiveButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CLib.ClCommUdpClearDevErrInfo(handle, 0);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.slave_reboot_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Switches between the list and the empty-state layout; a null content keeps the previous
     * empty-state text.
     */
    private void showLayoutNoContent(boolean show, String content) {
        if (show) {
            list.setVisibility(View.GONE);
            layout_no_content.setVisibility(View.VISIBLE);
            if (content != null)
                text_no_content.setText(content);
        } else {
            list.setVisibility(View.VISIBLE);
            layout_no_content.setVisibility(View.GONE);
        }
    }

    @Override
    public void CallbackHandler(int state, int param1, int param2) {
        super.CallbackHandler(state, param1, param2);
        switch (state) {
        // A device info change reloads the error list; other states are left to the base class.
        case CLib.UE_INFO_MODIFY:
            initData();
            break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        rel_banner_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
        list = (ListView) findViewById(R.id.list);
        layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
        text_no_content = (TextView) findViewById(R.id.TextView_page_list_no_content);

        // The banner of the shared page_list layout is hidden on this page.
        rel_banner_bg.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list);
        setTitleVisibility(false);
        // Without extras, the handle stays 0 and the title stays hidden.
        Extras = getIntent().getExtras();

        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            showTitle = Extras.getBoolean("show_title", false);
        }

        initViews();

        // With a title, a delete button opens the confirmation dialog.
        if (showTitle) {
            setTitleVisibility(true);
            setTitle(getString(R.string.ql_set_alarm_push_title));
            addTitleButton(R.drawable.actionbar_del, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showDelDialog();
                }
            });
        } else {
            setTitleVisibility(false);
        }
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests fresh error info each time the page becomes visible; the list itself is rebuilt
        // only in initData.
        CLib.ClCommUdpRefreshDevErrInfo(handle);
    }

    private void refreshDev() {
        // Phone users look the device up directly by handle. Others take the master device of the
        // user found by handle, and if no user is found dev keeps its earlier value.
        if (isPhoneUser) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo ui = UserManager.sharedUserManager().findUserByHandle(handle);
            if (null != ui) {
                dev = ui.getMasterDeviceInfo();
            }
        }
    }
}
