/*
 * Lists the equipment of one device that is bound to a single IR slave, and lets the user tap a
 * row to operate it. onCreate reads the device handle, slave handle and title from the intent
 * extras, sets up the list through initViews, then fills it through initData. initData filters the
 * device's equipment slice into eqs_irs, and EqAdapter reads that same list directly. A
 * UE_INFO_MODIFY callback reruns initData, so the list is rebuilt in place whenever the device
 * information changes. The scroll listener records the list position so each rebuild can put the
 * list back where the user left it.
 */
package com.galmevo.airplug;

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
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.utils.UserDefinedIconManager;

import java.util.ArrayList;

public class IRReporterListActivity extends BaseActivity {
    /**
     * Device handle from the extras, 0 when absent; used for CLib.DevLookup and for the icon
     * manager.
     */
    private int handle = 0;
    private String name;
    /**
     * Only equipment whose infr_slave_handle equals this value is listed; it defaults to 0 when
     * the extra is missing.
     */
    private int slave_handle = 0;
    private DevInfo dev;
    private Bundle Extras;

    private EqAdapter eq_adapter;

    /**
     * Backing list shared with EqAdapter; initData clears and refills this same instance instead
     * of replacing it, so the adapter always reads the current rows.
     */
    private ArrayList<Equipment> eqs_irs = new ArrayList<Equipment>();

    private UserDefinedIconManager udiManager;

    /**
     * First visible row and its pixel offset, captured by the scroll listener and reapplied by
     * initData so a refresh does not jump the list to the top.
     */
    private int scrollPos;
    private int scrollTop;

    private View venv_bg;
    private ListView list_eq;

    private RelativeLayout layout_no_content;
    private TextView text_no_content;

    /**
     * Hides the empty panel first; if the device or its object table is missing it returns before
     * clearing, so the rows from the previous fill stay on screen.
     */
    private void initData() {
        showLayoutNoContent(false, "");
        dev = CLib.DevLookup(handle);
        if (dev == null || dev.objs == null) {
            return;
        }

        if (eqs_irs != null) {
            eqs_irs.clear();
        }
        // Walks only the device's equipment slice of objs; for example idx_equipment 4 and
        // num_equipment 3 visit indices 4, 5 and 6.
        for (int i = dev.idx_equipment; i < dev.idx_equipment + dev.num_equipment; ++i) {
            // Every object in this slice is cast to Equipment; an object of another type would
            // throw ClassCastException.
            Equipment e = (Equipment) dev.objs[i];
            // IR equipment types 50..53 bound to this slave
            if(e.dev_type >= Equipment.CL_RT_W_TV && e.dev_type <= Equipment.CL_RT_W_OTHER &&
                    e.infr_slave_handle == slave_handle)
            {
                eqs_irs.add((Equipment) dev.objs[i]);
            }
        }
        // When nothing matches, the list is hidden and the message panel shown, and the method
        // returns before the scroll restore.
        if (eqs_irs == null || eqs_irs.size() == 0) {
            showLayoutNoContent(true, getString(R.string.info_no_ir_equipment));
            return;
        }
        showLayoutNoContent(false, "");

        // Restores the saved position before notifying the adapter, so the redrawn list opens at
        // the remembered row.
        list_eq.setSelectionFromTop(scrollPos, scrollTop);
        eq_adapter.notifyDataSetChanged();
    }

    /**
     * Must run before initData, which uses eq_adapter and list_eq; it relies on initSubView having
     * already bound the views.
     */
    private void initViews() {
        venv_bg.setVisibility(View.GONE);
        list_eq.setBackgroundResource(R.drawable.com_bank_bg);
        list_eq.setDivider(null);

        eq_adapter = new EqAdapter(this);
        list_eq.setAdapter(eq_adapter);

        list_eq.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, record the current list_eq
                // position
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The position is taken only once scrolling settles, while the offset below is
                    // refreshed on every scroll-state change.
                    scrollPos = list_eq.getFirstVisiblePosition();
                }

                // Record the offset of the first visible item
                if (eqs_irs != null) {
                    View v = list_eq.getChildAt(0);
                    // The top of the first child can be negative when that row is partly scrolled
                    // off; it falls back to 0 when the list has no children.
                    scrollTop = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Switches between the list and the empty-message panel; a null str keeps whatever text the
     * panel already had.
     */
    private void showLayoutNoContent(boolean show, String str) {
        if (show) {
            list_eq.setVisibility(View.GONE);
            layout_no_content.setVisibility(View.VISIBLE);
            if (str != null) {
                text_no_content.setText(str);
            }
        } else {
            list_eq.setVisibility(View.VISIBLE);
            layout_no_content.setVisibility(View.GONE);
        }
    }

    @Override
    public void CallbackHandler(int msg, int objHandle, int errNo) {
        super.CallbackHandler(msg, objHandle, errNo);
        switch (msg) {
            // Any change to the device info triggers a full rebuild of the filtered list; all
            // other messages go only to the base handler.
            case CLib.UE_INFO_MODIFY:
                initData();
                break;
        }
    }

    private class EqAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;

        private EqAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return eqs_irs == null ? 0 : eqs_irs.size();
        }

        @Override
        public Object getItem(int position) {
            return eqs_irs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across rebuilds.
            return position;
        }

        /**
         * Runs on every getView, replacing the listener left on a recycled row; the click reads
         * the dev field at click time, so it uses the device from the latest initData.
         */
        private void addChildListener(ViewHolder holder, final Equipment eq) {
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (eq != null && dev != null) {
                        eq.onClickEquipment(dev.handle, eq, getBaseContext());
                    }
                }
            });
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a new row only when there is no recycled view; otherwise it reuses
            // the cached holder.
            if (view == null) {
                view = mInflater.inflate(R.layout.liststyle_main, null);
                holder = new ViewHolder();
                holder.initViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Equipment eq = eqs_irs.get(position);
            // While the icon manager is not yet set, the row falls back to the stock icon for the
            // equipment type.
            if (udiManager != null) {
                udiManager.setHolderImage(holder.img, eq);
            } else {
                holder.img.setImageResource(Equipment.getEqImg(eq.dev_type));
            }
            holder.txt_desp_line1.setText(eq.name);
            addChildListener(holder, eq);
            return view;
        }
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    public class ViewHolder {
        View bar;
        ImageView img;
        TextView txt_desp_line1;
        TextView txt_desp_line2;
        ImageView img_choose;

        /**
         * A null view leaves every field null.
         */
        public void initViewHolder(View v) {
            if (v != null) {
                bar = v.findViewById(R.id.rel_list_defualt);
                img = (ImageView) v.findViewById(R.id.img_list_defualt);
                txt_desp_line1 = (TextView) v
                        .findViewById(R.id.txt_list_defualt_desp1);
                txt_desp_line2 = (TextView) v
                        .findViewById(R.id.txt_list_defualt_desp2);
                img_choose = (ImageView) v.findViewById(R.id.img_item_choose);
            }
        }
    }

    @Override
    protected void initSubView() {
        venv_bg = findViewById(R.id.RelativeLayout_page_list);
        list_eq = (ListView) findViewById(R.id.list);
        layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
        text_no_content = (TextView) findViewById(R.id.TextView_page_list_no_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list);
        setTitleVisibility(true);

        // Without extras, both handles stay 0 and name stays null, and that null is passed to
        // setTitle.
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
            slave_handle = Extras.getInt("slave_handle", 0);
            name = Extras.getString("name");
        }
        this.setTitle(name);

        // The adapter must exist before initData fills and notifies it.
        initViews();
        initData();

        // The icon manager is created after the first data load; getView checks it for null.
        udiManager = UserDefinedIconManager.getInstance(this, handle);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
