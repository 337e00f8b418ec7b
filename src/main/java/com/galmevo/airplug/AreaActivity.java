/*
 * Shows the areas of one device, found by the "handle" intent extra, as a list, and lets the user
 * add, edit, delete or re-icon them. onCreate reads the extras and attaches the adapter. onResume
 * calls init, which refreshes dev and the shared areas array from CLib.DevLookup and tells the
 * adapter to redraw. The adapter and its row dialogs read that same areas array, so init must have
 * run before any row is touched. CallbackHandler reacts to CLib events by re-running init,
 * toggling the offline view or updating the alarm badge.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;

public class AreaActivity extends BaseActivity {
	ListView list;
	/**
	 * Handle read from the "handle" extra, 0 when absent; used for DevLookup, the icon manager and
	 * every handle extra this activity passes on.
	 */
	int handle;
	private Bundle Extras;
	/**
	 * True by default. When false the title bar is hidden, the in-page banner is shown, and
	 * onResume also fills in the environment info.
	 */
	private boolean ShowTitle = true;
	private TextView text_no_content, text_alarm_num,text_alarm_msg,text_alarm_time;
	private ImageView image_alarm_icon;
	private DevInfo dev;
	private RelativeLayout layout_no_content,layout_title_bg;
	private AreaListAdapter myAreaAdapter;
	/**
	 * Shared by the adapter and its dialogs. init sets it from dev.areas and swaps null for an
	 * empty array, but it stays null until a device is found.
	 */
	private Area areas[];
	LinearLayout env_lin;
	private RelativeLayout rel_banner_bg;
	
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss");
	private UserDefinedIconManager udiManager;

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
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
		 * Installs the long-press menu for one row. The listener captures position, so getView
		 * reinstalls it each time a recycled row is rebound.
		 */
		private void addLongClickListener(final ViewHolder holder, final int position) {
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Only acts when DevInfo.checkLoginType accepts this handle, and then consumes
					// the long click. Otherwise returning false leaves the long click unconsumed,
					// so the view can still handle it.
					if (DevInfo.checkLoginType(handle, AreaActivity.this, getBaseContext())) {
						new CustomDialog(AreaActivity.this).setTitle("" + areas[position].area_name)
								.setCancelable(true)
								.setItems(new String[] { getString(R.string.area_edit), getString(R.string.area_del), getString(R.string.custom_icon), getString(R.string.restore_icon)},
										new CustomDialogInterface.OnClickListener() {
											public void onClick(CustomDialogInterface dialog, int which, CharSequence str) {
												// Items are matched by their displayed string, so
												// the four labels must stay distinct. Delete calls
												// CLib at once; success arrives later as
												// AE_AREA_DEL_OK, whose handler re-runs init.
												if (str.equals(getString(R.string.area_del))) {
													int ret = CLib.ClAreaDel(areas[position].area_handle);
													// The custom icon is removed whatever ClAreaDel
													// returned, so a failed delete still loses the icon.
													if (udiManager != null) {
													    udiManager.deleteIcon(areas[position]);
													}
													if (ret != CLib.RS_OK) {
														AlertToast.showAlert(AreaActivity.this, getString(R.string.common_fail));
													}
												} else if (str.equals(getString(R.string.area_edit))) {
													Intent intent = new Intent();
													Bundle bundle = new Bundle();
													// AreaEditActivity gets the existing area handle
													// here, whereas the add button passes 0 and an empty
													// name.
													bundle.putInt("area_handle", areas[position].area_handle);
													bundle.putInt("user_handle", handle);
													bundle.putInt("area_img", areas[position].img_resv);
													bundle.putString("area_name", areas[position].area_name);
													intent.putExtras(bundle);
													intent.setClass(AreaActivity.this, AreaEditActivity.class);
													startActivity(intent);
												} else if (str.equals(getString(R.string.custom_icon))) {
												    if (udiManager != null) {
	                                                    // setCurrentTask records which ImageView and area
	                                                    // the pick belongs to; the chosen image comes back
	                                                    // through onActivityResult, which hands it to
	                                                    // setIconResult.
	                                                    udiManager.setCurrentTask(holder.img, areas[position]);
	                                                    udiManager.setIcon(AreaActivity.this, false);
												    }
												} else if (str.equals(getString(R.string.restore_icon))) {
												    if (udiManager != null) {
	                                                    udiManager.setCurrentTask(holder.img, areas[position]);
	                                                    udiManager.restoreIcon();
												    }
												}
												// The dialog is dismissed after any item, including
												// one that matched no branch.
												dialog.dismiss();
											}
										}).show();
						return true;
					}
					return false;
				}
			});

		}

		/**
		 * Opens the area's device list, passing the area's item handles. Both user_handle and
		 * dev_handle carry this activity's handle.
		 */
		private void addClickListener(final ViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(AreaActivity.this, AreaDeviceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("user_handle", handle);
					bundle.putInt("dev_handle", handle);
					bundle.putIntArray("items", areas[position].items);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}

		public int getCount() {
			// Zero rows until init has assigned areas.
			return (areas == null)?0:areas.length;
		}

		public Object getItem(int position) {
			return areas[position];
		}

		public long getItemId(int position) {
			return position;
		}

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
			// The title shows the name and the number of item handles, e.g. "Kitchen(3)" for an
			// area holding three items.
			holder.title.setText(areas[position].area_name+"("+areas[position].items.length+")");
            if (udiManager != null) {
                udiManager.setHolderImage(holder.img, areas[position]);
            } else {
                // Without an icon manager the area's default image is used.
                holder.img.setImageResource(areas[position].getAreaDefaultImg());
            }
			addClickListener(holder, position);
			addLongClickListener(holder, position);
			return convertView;
		}
	}

	/**
	 * The add button goes to AreaEditActivity only when login is accepted, the device is online
	 * and the area count is below the library limit; with max_area 8 and eight areas, area_full is
	 * shown instead.
	 */
	private void initAddButton() {
		addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener() {
			public void onClick(View v) {
				if (DevInfo.checkLoginType(handle, AreaActivity.this, getBaseContext())) {
					if (dev == null || !dev.is_online) {
						AlertToast.showAlert(AreaActivity.this, getString(R.string.sys_dev_offline));
					} else if (areas != null && areas.length >= ConfigUtils.getCLibInfo().limit.max_area) {
						AlertToast.showAlert(AreaActivity.this, getString(R.string.area_full));
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("area_handle", 0);
						bundle.putInt("user_handle", handle);
						bundle.putString("area_name", "");
						intent.putExtras(bundle);
						intent.setClass(AreaActivity.this, AreaEditActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

    @Override
    protected void initSubView() {
        list = (ListView) findViewById(R.id.list);
		env_lin=(LinearLayout)findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
		// rel_banner_bg and layout_title_bg are bound to the same view id, so both names refer to
		// one banner layout.
		rel_banner_bg = (RelativeLayout)findViewById(R.id.RelativeLayout_page_list);
		layout_no_content=(RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
		text_no_content=(TextView) findViewById(R.id.TextView_page_list_no_content);
		text_alarm_num=(TextView) findViewById(R.id.TextView_page_list_alarm_num);
		text_alarm_msg=(TextView) findViewById(R.id.TextView_page_list_alert_text);
		text_alarm_time=(TextView) findViewById(R.id.TextView_page_list_alert_time);
		image_alarm_icon=(ImageView) findViewById(R.id.ImageView_page_list_alert);
		layout_title_bg=(RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
		setSubViewOnClickListener(findViewById(R.id.RelativeLayout_page_list_alert));    
    }
    
    /**
     * Handles the alarm strip click registered in initSubView.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.RelativeLayout_page_list_alert:
                    onClickAlarm(view);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Forwards results from the icon picker started in the long-press menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.udiManager != null) {
            this.udiManager.setIconResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitle(getString(R.string.more_area_manage));
		myAreaAdapter = new AreaListAdapter(this);
		list.setAdapter(myAreaAdapter);
		Extras = this.getIntent().getExtras();
		// Without extras, handle stays 0 and ShowTitle stays true.
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			ShowTitle = Extras.getBoolean("ShowTitle", true);
		}

		// The add button is created only if the device is found at creation; a device that appears
		// later gets no button.
		dev = CLib.DevLookup(handle);
		if (dev != null)
			initAddButton();
		setTitleVisibility(ShowTitle);
		setTitle(getString(R.string.tab_area));
		// The title bar and the in-page banner are shown one at a time.
		if (ShowTitle) {
			layout_title_bg.setVisibility(View.GONE);
		} else {
			layout_title_bg.setVisibility(View.VISIBLE);
		}
		udiManager = UserDefinedIconManager.getInstance(this, handle);

	}

	@Override
	protected void onStart() {
		super.onStart();
		showAlarmMsg();
	}

	public void onClickAlarm(View v) {
		Intent intent = new Intent();
		intent.setClass(AreaActivity.this, AlarmLogDetailListActivity.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}

	/**
	 * The base class handles the event first. Area failure events only show a toast and leave the
	 * list as it was; success events also re-run init.
	 */
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("xxx Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle,
				callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("xxx Recv a mesage, event = " + event);
		switch (event) {
		case CLib.NE_ALARM_LOG:
			showAlarmMsg();
			break;
		case CLib.UE_ENV_MON_MODIFY:
			dev = CLib.DevLookup(handle);
			if (dev != null) {
				initEnvInfo(rel_banner_bg,env_lin,handle,MyUtils.FormatSn(dev.sn),dev.vendor_id);
			}
			break;
		case CLib.UE_INFO_MODIFY:
			init();
			break;
		case CLib.UE_LOGIN_OFFLINE:
			showLayoutNoContent(true, getString(R.string.sys_dev_offline));
			break;
		case CLib.UE_LOGIN_ONLINE:
			showLayoutNoContent(false, "");
			break;
		case CLib.AE_AREA_ADD_OK:
		case CLib.AE_AREA_DEL_OK:
		case CLib.AE_AREA_CHANGE_OK:
			AlertToast.showAlert(this, getString(R.string.common_success));
			init();
			break;
		case CLib.AE_AREA_ADD_FAIL:
		case CLib.AE_AREA_DEL_FAIL:
		case CLib.AE_AREA_CHANGE_FAIL:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		}
	}
	/**
	 * Switches between the list and the no-content panel. A null message keeps the panel's
	 * previous text.
	 */
	private void showLayoutNoContent(boolean isShow, String str) {
		if (isShow) {
			list.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			if (str != null)
				text_no_content.setText(str);
		} else {
			list.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}
	/**
	 * Hides all four alarm views, then shows the icon and count only when there are unread logs.
	 * The count is capped, so 150 unread shows "99+". The message and time views stay hidden.
	 */
	private void showAlarmMsg(){
		image_alarm_icon.setVisibility(View.GONE);
		text_alarm_num.setVisibility(View.GONE);
		text_alarm_msg.setVisibility(View.GONE);
		text_alarm_time.setVisibility(View.GONE);
		if (dev != null && dev.unreadLogs > 0) {
			image_alarm_icon.setVisibility(View.VISIBLE);
			text_alarm_num.setVisibility(View.VISIBLE);
			text_alarm_num.setText(""+(dev.unreadLogs>99?"99+":dev.unreadLogs));
		}
	}

    @Override
    protected void onResume() {
		super.onResume();
		// init runs on every resume, so edits made in AreaEditActivity show up on return.
		init();
		if(!ShowTitle){
			if(dev != null){
				initEnvInfo(rel_banner_bg,env_lin,handle,MyUtils.FormatSn(dev.sn),dev.vendor_id);
			}
		}
	}

	@Override
    public void onStop() {
        super.onStop();
    }

	/**
	 * Resets to the list view first. Then the no-content panel is shown again when the device is
	 * offline, in which case it returns before areas is refreshed or the adapter is notified, or
	 * when it has no areas. If DevLookup returns null, areas keeps its previous value and the
	 * adapter is still notified.
	 */
	public void init() {
		showLayoutNoContent(false, "");
		dev = CLib.DevLookup(handle);
		if (dev != null) {
			if (!dev.is_online) {
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
				return;
			}
			areas = dev.areas;
			if (areas == null || areas.length <= 0) {
				showLayoutNoContent(true, getString(R.string.info_no_area));
			}
			if (areas == null) {
				areas = new Area[0];
			}
		}
		myAreaAdapter.notifyDataSetChanged();
	}

}
