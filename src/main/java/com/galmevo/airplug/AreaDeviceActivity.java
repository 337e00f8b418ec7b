/*
 * Lists the devices of one area, given as object handles in the "items" extra, and opens the
 * matching screen when one is tapped. onResume resolves each handle through CLib.ObjLookupByHandle
 * into the devices array and refreshes the adapter, which reads that array for every row. Entries
 * of type 3 are cast to Equipment and entries of type 1 to Slave, both for their icon and their
 * click action. Other types get a title only and do nothing on click.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;

public class AreaDeviceActivity extends BaseActivity {
	ListView list;
	/**
	 * Both are read from the extras and default to 0; AreaActivity fills dev_handle with the same
	 * handle as user_handle.
	 */
	int user_handle, dev_handle;
	/**
	 * Null when the extra is absent; devices then stays null and the list is empty.
	 */
	private int[] items;
	private Obj[] devices;
	private Bundle Extras;

	public class ViewHolder {
		TextView title;
		ImageView img;
		RelativeLayout bar;
		CheckBox enable;

		public void initSubView(View view) {
			title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
			img = (ImageView) view.findViewById(R.id.img_list_defualt);
			bar = (RelativeLayout) view.findViewById(R.id.rel_list_defualt);
			enable = (CheckBox) view.findViewById(R.id.checkbox_switch);
		}

	}

	private class AreaListAdapter extends BaseAdapter {

		private final Context mContext;
		private final LayoutInflater mInflater;

		private AreaListAdapter(Context context) {
			super();
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * A type 3 entry lets the Equipment handle its own click; a type 1 entry goes through
		 * onClickSlave.
		 */
		private void addClickListener(ViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				    if (devices[position].type == 3) {
				        Equipment eq = (Equipment)(devices[position]);
				        eq.onClickEquipment(eq.handle, eq, getBaseContext());
				    } else if (devices[position].type == 1) {
	                    Slave slave = (Slave) (devices[position]);
	                    if (slave != null) {
	                        onClickSlave(slave);
	                    }
	                }
				}
			});

		}

		public int getCount() {
			// Zero rows until getAreaDeviceList has built the array.
			return (devices == null) ? 0 : devices.length;
		}

        @Override
        public Object getItem(int position) {
            return devices[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_main, null);
                holder = new ViewHolder();
                holder.initSubView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(devices[position].name);
            // Equipment uses the icon manager when present, otherwise the default image for its
            // dev_type.
            if (devices[position].type == 3) {
                Equipment eq = (Equipment) (devices[position]);
                if (udiManager != null) {
                    udiManager.setHolderImage(holder.img, eq);
                } else {
                    bitmapUtils.display(holder.img, Equipment.getEqImg(eq.dev_type));
                }
            } else if (devices[position].type == 1) {
                Slave slave = (Slave) (devices[position]);
                // Only a slave in BMS_BIND_ONLINE status with dev_type 3 uses its last saved image
                // path. An empty or null path falls back to slave.getImage(). Every other slave
                // gets the generic image for its dev_type.
                if (slave.status == Obj.BMS_BIND_ONLINE && slave.dev_type == 3) {
                    String lastImagePath = Slave.getLastImgPath(getApplicationContext(), slave.handle, slave.sn);
                    if (lastImagePath != null && !lastImagePath.equals("")) {
                        bitmapUtils.display(holder.img, lastImagePath);
                    } else {
                        bitmapUtils.display(holder.img, slave.getImage());
                    }
                } else {
                    bitmapUtils.display(holder.img, DevInfo.getDevImg(slave.dev_type));
                }
            }
            addClickListener(holder, position);
            return convertView;
        }
    }

    /**
     * Opens a screen only for BMS_BIND_ONLINE. Every target gets user_handle, handle and name, and
     * dev_type picks the target and its extra keys: 1 and the default add slave_handle, the
     * default also adds sn, name and type, and 8 adds dev_handle. Other statuses only show a
     * toast: 3 offline, 0 unbound, 1 binding, anything else unknown.
     */
    private void onClickSlave(Slave slave) {
        if (slave != null) {
            if (slave.status == Obj.BMS_BIND_ONLINE) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("user_handle", user_handle);
                bundle.putInt("handle", slave.handle);
                bundle.putString("name", slave.name);
                switch (slave.dev_type) {
                    case 1:
                        bundle.putInt("slave_handle", slave.handle);
                        intent.setClass(this, IRReporterListActivity.class);
                        break;
                    case 3:
                        intent.setClass(this, VideoActivity.class);
                        break;
                    case 8:
                        bundle.putInt("dev_handle", dev_handle);
                        intent.setClass(this, PlugInforActivity.class);
                        break;
                    default:
                        bundle.putInt("slave_handle", slave.handle);
                        bundle.putLong("slave_sn",slave.sn);
                        bundle.putString("slave_name",slave.name);
                        bundle.putInt("slave_type",slave.dev_type);
                        intent.setClass(this, DevInfoActivity.class);
                        break;
                }
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (slave.status == 3) {
                AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            } else if (slave.status == 0) {
                AlertToast.showAlert(this, getString(R.string.sys_dev) + getString(R.string.sys_dev_unbind));
            } else if (slave.status == 1) {
                AlertToast.showAlert(this, getString(R.string.sys_dev) + getString(R.string.sys_dev_binding));
            } else {
                AlertToast.showAlert(this, getString(R.string.common_err_unknow));
            }
        }
    }

    private UserDefinedIconManager udiManager;
    
    /**
     * Only logs the event and delegates; no event refreshes this list.
     */
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle,
                callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("Recv a mesage, event = " + event);
    }

    @Override
    protected void initSubView() {
        list = (ListView) findViewById(R.id.list);
    }

    private AreaListAdapter myAreaAdapter;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_list);
        setTitle(getString(R.string.tab_area_dev));
        myAreaAdapter=new AreaListAdapter(this);
        list.setAdapter(myAreaAdapter);
        Extras = this.getIntent().getExtras();
        if (Extras != null) {
            user_handle = Extras.getInt("user_handle", 0);
            dev_handle = Extras.getInt("dev_handle", 0);
            items = Extras.getIntArray("items");
        }
        // The icon manager is keyed by dev_handle, so it matches the one AreaActivity creates for
        // the same handle.
        this.udiManager = UserDefinedIconManager.getInstance(this, dev_handle);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The array is rebuilt on each resume, so every lookup reflects CLib's current objects.
        getAreaDeviceList();
        myAreaAdapter.notifyDataSetChanged();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}
    
    /**
     * With an empty items array it shows a toast but still assigns an empty devices array, so the
     * list shows no rows. The array is assigned before it is filled, which is why the loop writes
     * into obj.
     */
    private void getAreaDeviceList(){
        if(items != null){
            int len = items.length;
            if(len == 0){
                AlertToast.showAlert(this, getString(R.string.sys_area_no_dev));
            }
            Obj[] obj = new Obj[len];
            devices = obj;
            for(int i = 0; i < len; i++){
                obj[i] = CLib.ObjLookupByHandle(items[i]);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
