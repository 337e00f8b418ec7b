/*
 * Builds the list of equipment types that can be added under one host device, based on the
 * device's capability flags and the launch extras. onCreate reads the handle and the flags, then
 * getSpportTypes appends template Equipment entries, each holding a type code, a name from a
 * string array and an is_type_last flag. TypeAdapter draws these entries and uses is_type_last to
 * pick the background that closes a group. Tapping a row opens EquipEditActivity with the host
 * handle, the chosen type and name, and the slave infrared flag.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.utils.UserDefinedIconManager;

import java.util.ArrayList;

//该类主要列出设备支持的从设备类型
@SuppressLint("InflateParams")
public class EquipSupportListActivity extends BaseActivity
{
    private int handle = 0;
    /**
     * Read from the launch extras. It enables the infrared group and is also passed on unchanged
     * to the edit screen.
     */
    private boolean slave_has_ir = false;        // 从设备是否有红外
    public static EquipSupportListActivity _instance = null;

    private ListView list_type;
    private TypeAdapter type_adapter;
    private DevInfo dev;
    private String[] type_names_ir;
    private String[] type_names_wifi;
    private String[] type_names_alarm;

    private View venv_bg;
    private Bundle Extras;
    /**
     * When true, getSpportTypes offers only the JSON-added pair and the alarm group, and skips the
     * infrared and wireless groups.
     */
    private boolean only_alarm = false;         // 是否仅仅包含有安防的设备
    /**
     * Filled by addtype in the order the groups are added, and read by the adapter directly by
     * position.
     */
    ArrayList<Equipment> spport_eqs = new ArrayList<Equipment>();
    private UserDefinedIconManager udiManager;
    /**
     *设备列表
     */
    private class TypeAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;

        private TypeAdapter(Context context)
        {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount()
        {
            // Gives 0 when getSpportTypes added nothing, for example when the device lookup
            // returned null.
            return spport_eqs == null ? 0 : spport_eqs.size();
        }

        @Override
        public Object getItem(int position)
        {
            return spport_eqs.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView==null)
            {
                convertView = mInflater.inflate(R.layout.liststyle_main, null);
                holder = new ViewHolder();
                holder.initViewholder(convertView);
                convertView.setTag(holder);

            }else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            Equipment eq = spport_eqs.get(position);
            // When no icon manager exists, falls back to the built-in image for the entry's type
            // code.
            if (udiManager != null)
            {
                udiManager.setHolderImage(holder.img, eq);
            } else {
                holder.img.setImageResource(Equipment.getEqImg(eq.dev_type));
            }

            // Only the last entry of each group gets the group-closing background, for example
            // type 53 in the infrared group of 50 to 53.
            if (eq.is_type_last) {                                          // 同一类型的最后一个设备
                holder.bar.setBackgroundResource(R.drawable.controls_list_bond_bottom_selector);
            } else {
                holder.bar.setBackgroundResource(R.drawable.controls_list_bottom_selector);
            }

            holder.txt_desp_line1.setText(eq.name);
            // The listener is set again on every bind, so a recycled row opens the entry it
            // currently shows, not one it showed before.
            addClickListener(holder, position, eq);
            return convertView;
        }

        private void addClickListener(ViewHolder holder, int position, final Equipment eq) {
            holder.bar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EquipSupportListActivity.this, EquipEditActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the host device handle, because these template entries carry only a
                    // type, a name and the group-end flag.
                    bundle.putInt("handle", handle);
                    bundle.putInt("dev_type", eq.dev_type);
                    bundle.putString("dev_name", eq.name);
                    bundle.putBoolean("slave_has_ir", slave_has_ir);
                    intent.putExtras(bundle);
                    EquipSupportListActivity.this.startActivity(intent);
                }
            });

        }
    }
    /**
     * 设备信息
     *
     *
     */
    public class ViewHolder {
        View bar;
        ImageView img;
        TextView txt_desp_line1;
        TextView txt_desp_line2;
        ImageView img_choose;

        public void initViewholder(View bar) {
            if(bar!=null)
            {
                this.bar = bar.findViewById(R.id.rel_list_defualt);
                this.img = (ImageView) bar.findViewById(R.id.img_list_defualt);
                this.txt_desp_line1 = (TextView) bar.findViewById(R.id.txt_list_defualt_desp1);
                this.txt_desp_line2 = (TextView) bar.findViewById(R.id.txt_list_defualt_desp2);
                this.img_choose = (ImageView) bar.findViewById(R.id.img_item_choose);
            }
        }
    }

    @Override
    protected void initSubView()
    {
        venv_bg = findViewById(R.id.RelativeLayout_page_list);
        list_type = (ListView) findViewById(R.id.list);

    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list);
        _instance = this;
     
        Extras = this.getIntent().getExtras();
        if(Extras != null)
        {
            handle = Extras.getInt("handle", 0);
            slave_has_ir = Extras.getBoolean("slave_has_ir", false);
            only_alarm = Extras.getBoolean("only_alarm", false);
        }
        
        // initViews must run before getSpportTypes, which calls notifyDataSetChanged on the
        // adapter that initViews creates. Without extras, the handle stays 0.
        initViews();
        getSpportTypes();
        this.setTitle(this.getString(R.string.equip_type_choose));
        // Created after the list is filled. getView checks it for null and uses the type images
        // until it is set.
        udiManager = UserDefinedIconManager.getInstance(this, handle);
    }

    private void initViews() {
        
        venv_bg.setVisibility(View.GONE);
        list_type.setBackgroundResource(R.drawable.com_bank_bg);
        list_type.setDivider(null);
        type_adapter = new TypeAdapter(this);
        list_type.setAdapter(type_adapter);
    }

     

    /**
     * Looks up the host device and appends groups in a fixed order. If the lookup returns null,
     * nothing is added and the adapter is not notified. For example, with has_ir and slave_has_ir
     * false, has_rf and has_eq_gencode true, and only_alarm false, it adds the generic infrared
     * group 104 to 107, then the wireless group, then the JSON pair and the alarm group if their
     * flags are set.
     */
    private void getSpportTypes() {
        boolean add_gen_ir = false;
        dev = CLib.DevLookup(handle);
        if (dev != null){
        	Log.i("支持类型", "主设备支持红外: " + dev.has_ir + " ,无线:" + dev.has_rf + " ," +
                    "gencode:" + dev.has_eq_gencode + "， 从设备支持红外："+slave_has_ir+",RF: "+ dev.has_db_rf
                    + " ,安防: " + dev.has_alarm + " , 二维码:" + dev.has_eq_add_by_json);
        
        if(!only_alarm)
        {
            // The device infrared group and the generic infrared group exclude each other: the
            // first needs infrared on the host or the slave, and the second needs neither.
            if (dev.has_ir || slave_has_ir) {
                addIREqs();
            }
            if (!dev.has_ir && !slave_has_ir) {         //没有红外的才显示通用红外
                if (dev.has_rf) {
                    if (dev.has_eq_gencode) {
                        add_gen_ir = true;              //需要添加通用红外设备
                    }
                }
            }
            if (add_gen_ir) {                           //需要添加通用红外设备
                addGenIREqs();
            }
            if(dev.has_rf){                             //添加无线设备
            	addWifiEqs();
            }
            if(dev.has_eq_add_by_json){
            	// Neither entry of this pair sets is_type_last, so both get the ordinary bottom
            	// background.
            	addtype(120, getString(R.string.equip_type_alarm_sl), false);
            	addtype(155, getString(R.string.equip_type_alarm_rf_sl), false);
            }
            if (dev.has_alarm) {
                addAlarmEqs();
            }
        }else
        {
            if(dev.has_eq_add_by_json){
            	addtype(120, getString(R.string.equip_type_alarm_sl), false);
            	addtype(155, getString(R.string.equip_type_alarm_rf_sl), false);
            }
            if (dev.has_alarm) {
                addAlarmEqs();
            }
        }
        // Notifies once, after every chosen group has been appended.
        type_adapter.notifyDataSetChanged();
        }
    }

    private void addIREqs() {                            //添加红外设备
        // Reads indexes 0 to 3, so the string array needs at least four names. The same array also
        // labels the generic infrared group.
        type_names_ir = this.getResources().getStringArray(R.array.equip_type_ir);
        addtype(50, type_names_ir[0], false);
        addtype(51, type_names_ir[1], false);
        addtype(52, type_names_ir[2], false);
        //支持类型最后一个，标记此类型的最后一个
        addtype(53, type_names_ir[3], true);
    }
    private void addGenIREqs() {                       //添加通用红外设备
        type_names_ir = this.getResources().getStringArray(R.array.equip_type_ir);
        addtype(104, type_names_ir[0], false);
        addtype(105, type_names_ir[1], false);
        addtype(106, type_names_ir[2], false);
        //支持类型最后一个，标记此类型的最后一个
        addtype(107, type_names_ir[3], true);
    }
    private void addWifiEqs() {                         //添加无线设备
        type_names_wifi = this.getResources().getStringArray(R.array.equip_type_wifi);
        // Names follow array order while the codes run 102, 101, 100, 103, so the first name is
        // paired with 102.
        addtype(102, type_names_wifi[0], false);
        addtype(101, type_names_wifi[1], false);
        addtype(100, type_names_wifi[2], false);
        //支持类型最后一个，标记此类型的最后一个
        addtype(103, type_names_wifi[3], true);
    }
    private void addAlarmEqs() {                       //添加安防设备
        // Reads indexes 0 to 4 and index 6, so the array needs at least seven names.
        type_names_alarm = this.getResources().getStringArray(R.array.equip_type_alarm);
        addtype(1, type_names_alarm[0], false);
        addtype(2, type_names_alarm[1], false);
        addtype(3, type_names_alarm[2], false);
        addtype(4, type_names_alarm[3], false);
        addtype(5, type_names_alarm[4], false);
        //支持类型最后一个，标记此类型的最后一个
        addtype(7, type_names_alarm[6], true);
    }

    /**
     * Creates a new Equipment holding just the type code, display name and group-end flag, and
     * appends it after the entries already in the list.
     */
    private void addtype(int dev_type, String name, boolean is_type_last) {
        Equipment eq = new Equipment();
        eq.dev_type = dev_type;
        eq.name = name;
        eq.is_type_last = is_type_last;
        spport_eqs.add(eq);
    }
}
