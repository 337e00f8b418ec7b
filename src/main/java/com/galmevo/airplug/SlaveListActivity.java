/*
 * Shows the slave units of one device as an expandable list grouped by area, and offers per-slave
 * actions through tap and long-press dialogs. onCreate reads the device handle and attaches the
 * adapter. onStart asks CLib to scan and then calls showAllSlave, which looks the device up again
 * and rebuilds the lists. The lists are rebuilt by initGroup and then CheckUnknowAreaEq, in that
 * order, and CallbackHandler repeats the rebuild on UE_INFO_MODIFY. The adapter reads groupData
 * and childData as parallel lists indexed by group position, and long-press menu choices are
 * dispatched by comparing the chosen label text with the same strings getItems put in the menu.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class SlaveListActivity extends BaseActivity {

	/**
	 * Device found through CLib.DevLookup(handle); showAllSlave replaces it on every rebuild, and
	 * its objs slice from idx_slave of length num_slave holds the slaves.
	 */
	private DevInfo dev;
	private ExpandableListView exList_Eqlist;
	private View view_env;
	private ExpandAdapter adapter;
	/**
	 * Entry i here is the header for the slave list at childData entry i, so both lists must only
	 * grow together.
	 */
	private List<Area> groupData = new ArrayList<Area>();
	private List<List<Slave>> childData = new ArrayList<List<Slave>>();
	/**
	 * Handles of slaves already placed under an area group, so CheckUnknowAreaEq can leave them
	 * out of the catch-all group.
	 */
	private List<Integer> addedItem = new ArrayList<Integer>();
	/**
	 * Device handle from the "handle" extra; stays 0 when the activity is started without extras.
	 */
	private int handle = 0;
	private Bundle Extras;
	private boolean ShowTitle = true;
	/**
	 * Snapshot of dev.areas taken by showAllSlave; changeArea uses it for both the choice names
	 * and the handle picked by position.
	 */
	Area[] areas;

	/**
	 * Appends the catch-all group for slaves that no area claimed. It adds a header and a list
	 * even when the list is empty, so there is always one trailing group. It relies on addedItem,
	 * so it must run after initGroup.
	 */
	private void CheckUnknowAreaEq() {
		Area area = new Area();
		area.area_name = getString(R.string.area_other);
		groupData.add(area);
		List<Slave> childitem = new ArrayList<Slave>();
		Slave slave;
		for (int i = dev.idx_slave; i < (dev.idx_slave + dev.num_slave); i++) {
			slave = (Slave) dev.objs[i];
			// A slave whose serial equals the owning device's serial is the device itself; the
			// flag hides bind and unbind actions and changes its row label.
			if ( slave.sn == dev.sn ) {
				slave.is_master_dev = true;
			}
			boolean found = false;
			// Linear scan of addedItem, so the cost grows with slaves times placed handles.
			for (int j = 0; j < addedItem.size(); j++) {
				if (slave.handle == addedItem.get(j)) {
					found = true;
					break;
				}
			}
			if (found == false) {
				childitem.add(slave);
			}
		}
		childData.add(childitem);
	}

	/**
	 * Both the bind and the change-password paths call ClSlaveBind with the typed text; modify
	 * only changes the dialog title.
	 */
	private void bindSlave(final int salve_handle, boolean modify) {
		final EditText edit_name = new EditText(this);
		// find max name_length
		if (( ConfigUtils.getCLibInfo() != null ) && (ConfigUtils.getCLibInfo().limit != null) ) {
			edit_name.addTextChangedListener(new EditTextWatcher(ConfigUtils
					.getCLibInfo().limit.max_user_passwd_len));
		}
		String title = modify==true?getString(R.string.sys_dev_mod_bind_pwd_title):getString(R.string.slave_input_bindpwd);
		EditTextWatcher.EditInputSpace(edit_name);
		new CustomDialog(this).setTitle(title)
				.setView(edit_name).setCancelable(true)
				.setPositiveButton(getString(R.string.common_ok),new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which,CharSequence value) {
						String str = edit_name.getText().toString();
						// An empty entry leaves the dialog open and shows a prompt toast; a
						// non-empty one is sent and the dialog closes even if the library returns
						// an error.
						if (str != null && str.length() > 0) {
							int ret = CLib.ClSlaveBind(salve_handle, edit_name.getText().toString());
							if (ret != CLib.RS_OK) {
								CLib.showRSErro(SlaveListActivity.this, ret);
							}
							dialog.dismiss();
						} else {
							AlertToast.showAlert(SlaveListActivity.this,getString(R.string.slave_input_bindpwd));
						}
					}
				}).setNegativeButton(getString(R.string.common_cancle), null)
				.show();
	}

	/**
	 * Builds the long-press menu labels from the slave's status and flags. Returns null when no
	 * label applies, for example a master device with status 0 or 1. Example: status 2, not
	 * master, has_area, no video gives six labels: type title, rename, change area, change
	 * password, unbind, reboot.
	 */
	private String[] getItems(final Slave dev) {
		String[] items = null;
		// Both status 2 and status 3 count as online for the menu, though a tap on a status 3
		// slave only shows an offline toast.
		int is_online = dev.status == 2 ? 1 : 0;
		if (dev.status == 3) {
			is_online = 1;
		}
		int itemindex = 0;
		List<String> list = new ArrayList<String>();
		if (is_online != 0) {
			String modify_name = getString(R.string.control_center);
			if (dev != null) {
				modify_name = SlaveStatInfo.getDevInfoTitle(SlaveListActivity.this,dev.dev_type);
			}
			list.add(modify_name);
		}
		if (is_online != 0) {
			list.add(getString(R.string.sys_dev_mod_name));
		}
		if (dev.has_area && (is_online != 0)) {
			list.add(getString(R.string.modify_area));
		}
		// Changing the bind password is offered for any non-zero status, including the binding
		// state 1.
		if (dev.status != 0 && !dev.is_master_dev) {
			list.add(getString(R.string.sys_dev_mod_bind_pwd));
		}
		// Unbind is offered while online or binding; bind is offered only for status 0. Master
		// devices get neither.
		if (((is_online != 0) || (dev.status == 1)) && !dev.is_master_dev) {
			list.add(getString(R.string.sys_dev_action_unbind));
		} else if (dev.status == 0 && !dev.is_master_dev) {
			list.add(getString(R.string.sys_dev_action_bind));
		}
		if (dev.has_video_record && (is_online != 0)) {
			list.add(getString(R.string.more_timer_manage));
			list.add(getString(R.string.watch_video)); //VIDEO回看
		}
		// Reboot requires status 2 exactly, so it is missing for status 3 even though other online
		// actions appear.
		if (dev.status == 2)
			list.add(getString(R.string.sys_dev_reroot));
		if (list.size() != 0) {
			items = new String[list.size()];
			while (itemindex < list.size()) {
				items[itemindex] = list.get(itemindex++);
			}
		}
		return items;
	}

	/**
	 * Collects the slaves whose handle appears among the first item_count entries of area.items
	 * and records each match in addedItem. If a handle is listed twice, the slave is added twice.
	 * The list is pushed to childData only when non-empty, and the returned count lets initGroup
	 * add the header under the same condition.
	 */
	private int initChild(Area area) {
		List<Slave> childitem = new ArrayList<Slave>();
		Slave slave;
		for (int i = dev.idx_slave; i < (dev.idx_slave + dev.num_slave); i++) {
			slave = (Slave) dev.objs[i];
			if ( slave.sn == dev.sn ) {
				slave.is_master_dev = true;
			}
			for (int j = 0; j < area.item_count; j++) {
				if (area.items[j] == slave.handle) {
					addedItem.add(area.items[j]);
					childitem.add(slave);
				}
			}
		}
		if (childitem.size() > 0) {
			childData.add(childitem);
		}
		return childitem.size();
	}

	/**
	 * Clears all three lists, then adds a group for each area that has items and at least one
	 * matching slave. Areas with nothing matched are dropped, so group positions need not match
	 * positions in areas.
	 */
	private void initGroup(Area[] areas) {
		groupData.clear();
		childData.clear();
		addedItem.clear();
		if ((areas != null) && (areas.length > 0)) {
			for (int i = 0; i < areas.length; i++) {
				if (areas[i].item_count > 0) {
					int result = initChild(areas[i]);
					if (result > 0) {
						groupData.add(areas[i]);
					}
				}
			}
		}
	}

	/**
	 * Hides the environment panel and attaches a single adapter that reads the outer lists
	 * directly; later rebuilds only notify it.
	 */
	private void initView() {
		view_env.setVisibility(View.GONE);
		exList_Eqlist.setDivider(null);
		adapter = new ExpandAdapter(this);
		exList_Eqlist.setAdapter(adapter);
	}

	/**
	 * Status 2 opens a detail screen chosen by dev_type, status 3 warns offline, status 0 starts
	 * binding after the login check, status 1 reports binding in progress, and any other status
	 * shows an unknown-error toast.
	 */
	private void onClickSlave(Slave dev) {
		if (dev != null) {
			if (dev.status == 2) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putInt("user_handle", handle);  // 传递用户handle
				mBundle.putInt("handle", dev.handle);
				mBundle.putString("name", dev.name);
				// Type 1 opens IRReporterListActivity, type 3 opens VideoActivity, type 8 opens
				// PlugInforActivity with a "dev_handle" extra, and every other type opens
				// DevInfoActivity with the slave_* extras.
				switch(dev.dev_type) {
					case 1:
						mBundle.putInt("slave_handle", dev.handle);
						intent.setClass(this, IRReporterListActivity.class);
						break;

					default:
						if (dev.dev_type == 3) {
							intent.setClass(this, VideoActivity.class);
						} else if(dev.dev_type == 8){
							// 新的插座设备跳转
							mBundle.putInt("dev_handle", dev.handle);
							intent.setClass(this, PlugInforActivity.class);
						} else {
							mBundle.putInt("slave_handle", dev.handle);
							mBundle.putLong("slave_sn", dev.sn);
							mBundle.putString("slave_name", dev.name);
							mBundle.putInt("slave_type", dev.dev_type);
							intent.setClass(this, DevInfoActivity.class);
						}
						break;
				}
				intent.putExtras(mBundle);
				startActivity(intent);
			} else if (dev.status == 3) {
				AlertToast.showAlert(SlaveListActivity.this,getString(R.string.sys_dev_offline));
			} else if (dev.status == 0) {
				// Binding is started only when checkLoginType accepts the current login for this
				// handle.
				if (DevInfo.checkLoginType(handle, SlaveListActivity.this, getBaseContext()) )
				bindSlave(dev.handle, false);
			} else if (dev.status == 1) {
				AlertToast.showAlert(SlaveListActivity.this, getString(R.string.sys_dev)+getString(R.string.sys_dev_binding));
			} else {
				AlertToast.showAlert(SlaveListActivity.this,getString(R.string.common_err_unknow));
			}
		}
	}

	/**
	 * Shows the getItems labels and routes the chosen one by text equality, so each label here
	 * must match getItems exactly.
	 */
	private void onLongClickSlave(final Slave dev) {
		String[] items = getItems(dev);
		new CustomDialog(this).setTitle(dev.name).setCancelable(true)
				.setItems(items, new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog,int which, CharSequence value) {
						// The first menu label is a type-specific title, so it is recognised
						// through is_gateway_title rather than one fixed string.
						if (SlaveStatInfo.is_gateway_title(SlaveListActivity.this,value)) {
							if (dev.status == 2) { 
								Intent intent = new Intent(SlaveListActivity.this,DevInfoActivity.class);
								intent.putExtra("slave_handle", dev.handle); 
								intent.putExtra("slave_sn", dev.sn);
								intent.putExtra("slave_name", dev.name);
								intent.putExtra("slave_type", dev.dev_type);
								startActivity(intent); 
							} else {
								AlertToast.showAlert(SlaveListActivity.this,getString(R.string.sys_dev_offline));
							}
						} else if (value.equals(getString(R.string.sys_dev_mod_name))) {
							// Returning early skips dialog.dismiss, so a refused login leaves the
							// menu open.
							if (!DevInfo.checkLoginType(handle,SlaveListActivity.this, getBaseContext())) {
								return;
							}
							modName(dev);
						} else if (value.equals(getString(R.string.modify_area))) {
							if (!DevInfo.checkLoginType(handle,SlaveListActivity.this, getBaseContext())) {
								return;
							}
							changeArea(dev.handle, dev.area_handle);
						} else if(value.equals(getString(R.string.sys_dev_action_bind))) { 
							if (!DevInfo.checkLoginType(handle,SlaveListActivity.this, getBaseContext()))  {
								return;
							}
							bindSlave(dev.handle, false);
						} else if (value.equals(getString(R.string.sys_dev_action_unbind))) {
							if (!DevInfo.checkLoginType(handle,SlaveListActivity.this, getBaseContext()))  {
								return;
							}
							int ret = CLib.ClSlaveUnbind(dev.handle);
							if (ret != CLib.RS_OK) {
								CLib.showRSErro(SlaveListActivity.this, ret);
							}
						} else if (value.equals(getString(R.string.sys_dev_mod_bind_pwd))) {// 修改绑定密码
							if (!DevInfo.checkLoginType(handle,SlaveListActivity.this, getBaseContext())) {
								return;
							}   
							bindSlave(dev.handle, true);
							
						} else if (value.equals(getString(R.string.more_timer_manage))) {  // 定时器列表
							if (!DevInfo.checkLoginType(handle,SlaveListActivity.this, getBaseContext())) {
								return;
							}
							 Intent intent = new Intent(SlaveListActivity.this, VideoTimerListActivity.class);
							 intent.putExtra("handle", dev.handle);
							 startActivity(intent); 
								 
						} else if (value.equals(getString(R.string.sys_dev_reroot))) {
							if (!DevInfo.checkLoginType(handle,SlaveListActivity.this, getBaseContext())) {
								return;
							} 
							showRebootDialog(dev);
						} 
						else if (value.equals(getString(R.string.watch_video))) {
							Intent intent = new Intent(SlaveListActivity.this, VideoTFActivity.class);
							intent.putExtra("handle", dev.handle);
							startActivity(intent);
						}
						// Closes the menu after any branch that did not return early, including a
						// label that matched nothing.
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * The device is looked up again so data changed by the library since the last display is
	 * shown. Groups are rebuilt in area order, then the catch-all group is added last.
	 */
	private void showAllSlave() {
		dev = CLib.DevLookup(handle);// get cur user device.
		if (dev != null) {
			areas = dev.areas;
			initGroup(areas);
			CheckUnknowAreaEq();

			// The adapter is notified before expanding so getGroupCount reports the rebuilt
			// groups.
			adapter.notifyDataSetChanged();
			// Every group is expanded after each rebuild, so groups collapsed by the user reopen
			// on refresh.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				exList_Eqlist.expandGroup(i);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void showRebootDialog(Slave dev) {
		CustomSlidDialog.msgDevRebootDialog(SlaveListActivity.this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
	}

	/**
	 * UE_INFO_MODIFY rebuilds the whole list, while rename results only raise a toast and rely on
	 * a later info event to show the new name.
	 */
	@Override
	public void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch(what) {
			case CLib.UE_INFO_MODIFY:
				showAllSlave();
				break;
			case CLib.UE_SET_NAME_OK:
				AlertToast.showAlert(this, getString(R.string.slave_change_name_ok));
				break;
			case CLib.UE_SET_NAME_FAILED:
				AlertToast.showAlert(this, getString(R.string.slave_change_name_failed));     
				break;
		}
	}

	/**
	 * Lists every area by name with the slave's current area preselected. When no area matches,
	 * index stays at area_count, one past the last entry; for example, three areas and no match
	 * give index 3.
	 */
	public void changeArea(final int salve_handle, int areaHandle) {
		if(areas == null) {
			AlertToast.showAlert(this, getString(R.string.info_no_area));
		} else {
			final int area_count = areas.length;
			String[] areas_name = new String[area_count];
			int index = area_count;
			for (int i = 0; i < area_count; i++) {
				areas_name[i] = areas[i].area_name;
				if (areaHandle == areas[i].area_handle) {
					index = i;
				}
			}
			new CustomDialog(this).setTitle(getString(R.string.area_choose))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setCancelable(true)
					.setSingleChoiceItems(areas_name, index, new CustomDialogInterface.OnClickListener() {
						@Override
						public void onClick(CustomDialogInterface dialog,int which, CharSequence value) {
							// which is a position in areas_name, which was filled in the same
							// order as areas, so it indexes areas directly.
							int ret = CLib.ClAppliancesChangeArea(salve_handle, areas[which].area_handle);
							if (ret != CLib.RS_OK) {
								CLib.showRSErro(SlaveListActivity.this, ret);
							} else {
								AlertToast.showAlert(SlaveListActivity.this, getString(R.string.common_success));
							}
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.common_cancle), null)
					.show();
		}
	}

	/**
	 * Looks up the list and the environment panel that initView later configures.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		exList_Eqlist = (ExpandableListView) findViewById(R.id.ExpandableListView_page_equipment_list);
		view_env = findViewById(R.id.RelativeLayout_page_equipment_list);
	}

	/**
	 * Edits the name in a layout dialog, pre-filled with the current name and the cursor placed at
	 * its end. Input is trimmed before sending, and text that trims to empty keeps the dialog open
	 * with a prompt.
	 */
	protected void modName(final Slave dev) {
		if (dev!=null) {
			View view = getLayout(R.layout.input_dialog);
			final EditText edit_name = (EditText) view.findViewById(R.id.EditText_input_dialog);
			if ( ( ConfigUtils.getCLibInfo()!= null ) && ( ConfigUtils.getCLibInfo().limit != null) ) {
				edit_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_mod_name_len));
			}
			EditTextWatcher.EditInputSpace(edit_name);
			// Filters are set before setText, so Android runs the preset name through this filter
			// as well.
			edit_name.setFilters(new InputFilter[] { new EditTextEnterFilter( getApplicationContext(), edit_name.getText().toString())});
			edit_name.setHint(getString(R.string.slave_input_name));
			edit_name.setText(dev.name);
			edit_name.setSelection(edit_name.getText().length());
			new CustomDialog(this).setTitle(getString(R.string.slave_input_name))
					.setView(view).setCancelable(true)
					.setPositiveButton(getString(R.string.common_ok),new CustomDialogInterface.OnClickListener() {
						@Override
						public void onClick(CustomDialogInterface dialog,int which, CharSequence value) {
							if ((edit_name.getText().toString().trim() != null)&& (edit_name.getText().toString().trim().length() > 0)) {
								int ret = CLib.ClSlaveModifyName(dev.handle, edit_name.getText().toString().trim());
								if (ret != CLib.RS_OK) {
									CLib.showRSErro(SlaveListActivity.this, ret);
								}
								dialog.dismiss();
							} else {
								AlertToast.showAlert(SlaveListActivity.this,getString(R.string.slave_input_name));
							}
						}
					}).setNegativeButton(getString(R.string.common_cancle), null)
					.show();
		}
	}

	/**
	 * Reads the handle and title flag from extras; without extras the handle stays 0 and the title
	 * is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_equipment_list);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			dev = CLib.DevLookup(handle);
			ShowTitle = Extras.getBoolean("ShowTitle", true);
		}
		setTitleVisibility(ShowTitle);
		setTitle(getString(R.string.slave_title));
		initView();
	}

	/**
	 * Runs on every return to the screen: the library is asked to scan RF equipment for this
	 * handle, and the list is rebuilt from the current data right away.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		CLib.ClUserScanDbRfEquipment(handle);
		showAllSlave();
	}

	/**
	 * Caches a child row's views in the row's tag so recycled rows skip findViewById.
	 */
	private class ChildViewHolder {
		ImageView image;
		TextView title;
		TextView desp;
		TextView state;
		View bar;
	}

	/**
	 * The constructor ignores its context; all data comes from the outer groupData and childData.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter {

		public ExpandAdapter(Context context) {
		}

		/**
		 * Listeners are re-attached on every bind because rows are recycled. The slave is read
		 * from childData when the click happens, so a click uses whatever slave sits at that
		 * position after the last rebuild.
		 */
		private void addChildListener(final ChildViewHolder holder,
				final int gropuPotion, final int childPotion) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Slave dev = childData.get(gropuPotion).get(childPotion);
					if ( null != dev ) {
						onClickSlave(dev);	
					}
				}
			});
			holder.bar.setOnLongClickListener((new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Slave dev = childData.get(gropuPotion).get(childPotion);
					if ( null != dev ) {
						onLongClickSlave(dev);
					}
					// Returning true consumes the long press so the click listener does not run.
					return true;
				}
			}));
		}

		@Override
		public Slave getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are plain positions, and hasStableIds returns false to match.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Binds one slave row: name, serial, a status text and an icon. Master devices get a fixed
		 * label and colour instead of the status switch.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				view = getLayout(R.layout.liststyle_main);
				holder.image = (ImageView) view
						.findViewById(R.id.img_list_defualt);
				holder.title = (TextView) view
						.findViewById(R.id.txt_list_defualt_desp1);
				holder.desp = (TextView) view
						.findViewById(R.id.txt_list_defualt_state);
				holder.bar = view.findViewById(R.id.rel_list_defualt);
				holder.state = (TextView) view
						.findViewById(R.id.txt_list_defualt_state);
				view.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			final Slave dev = childData.get(groupPosition).get(childPosition);
			holder.title.setText(dev.name);
			holder.desp.setText(MyUtils.FormatSn(dev.sn));
			String state = "";
			if (!dev.is_master_dev) {
				switch (dev.status) {
					case 0:
						state = getString(R.string.sys_dev_unbind);
						break;
					case 1:
						// With status 1, the bind error picks the text: none or an unknown code
						// means binding, a password error has its own text, and an other-master
						// error names that master.
						if ( dev.bind_error == CLib.BIND_ERR_NONE ) {
							state = getString(R.string.sys_dev_binding);
						} else if ( dev.bind_error == CLib.BIND_ERR_PASSWORD ) {
							state = getString(R.string.slave_binding_err_pwd);
						} else if ( dev.bind_error == CLib.BIND_ERR_OTHER_MASTER ) {
							// If the other master's serial is 0, the state text stays empty.
							if ( dev.other_master_sn != 0 ) {
								String format = getString(R.string.slave_binding_err_other);
								// replaceAll takes a regular expression; "XX" has no special
								// characters, so it works as a literal swap.
								state = format.replaceAll("XX" ,MyUtils.formatSnShow(dev.other_master_sn));
							}
						} else {
							state = getString(R.string.sys_dev_binding);
						}
						break;
					case 2:
						state = getString(R.string.sys_dev_bind_online);
						break;
					case 3:
						state = getString(R.string.sys_dev_bind_offline);
						break;
				}
				holder.state.setTextColor(getResources().getColor(R.color.state_offline));
			} else {
				state = getString(R.string.slave_master_dev);
				holder.state.setTextColor(getResources().getColor(R.color.state_master_dev));
			}
			holder.state.setText(state);
			holder.desp.setVisibility(View.VISIBLE);
			holder.state.setVisibility(View.VISIBLE);
			// An online slave of type 3 shows its last saved image when a path exists, and falls
			// back to the slave's own image when the path is null or empty.
			if (dev.status == 2 && dev.dev_type == 3) {
				String path = Slave.getLastImgPath(getApplicationContext(),dev.handle, dev.sn);
				if (path == null || path.equals("")) {
					bitmapUtils.display(holder.image, dev.getImage());
				} else {
					bitmapUtils.display(holder.image, path);
				}
			} else {
				bitmapUtils.display(holder.image,
						DevInfo.getDevImg(dev.dev_type));
			}
			addChildListener(holder, groupPosition, childPosition);
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public Area getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Binds the area name and picks a down or right arrow from the expansion state.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;
			GroupViewHolder holder;
			if (view == null) {
				holder = new GroupViewHolder();
				view = getLayout(R.layout.liststyle_exlist_group);
				holder.image_right_arrow = (ImageView) view
						.findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
				holder.title = (TextView) view
						.findViewById(R.id.TextView_liststyle_exlist_group_title);
				view.setTag(holder);
			} else {
				holder = (GroupViewHolder) view.getTag();
			}
			Area area = (Area) groupData.get(groupPosition);
			holder.title.setText(area.area_name);
			if (isExpanded) {
				bitmapUtils.display(holder.image_right_arrow,R.drawable.com_down_arrow);
			} else {
				bitmapUtils.display(holder.image_right_arrow,R.drawable.com_right_arrow);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class GroupViewHolder {
			ImageView image_right_arrow;
			TextView title;
		}

	}

	// rfcolor equipment lamp img
	public int setRFLampImg(Equipment rf_dev) {
		// The loop overwrites res on each pass, so only bit group_num - 1 of group_state decides
		// the icon. Example: group_num 3 and group_state 0b001 test bit 2, which is clear, so the
		// result is the off icon. A null argument or group_num 0 keeps the help icon.
		int res = R.drawable.com_action_help;
		if (rf_dev != null) {
			for (int i = 0; i < rf_dev.group_num; i++) {
				if (((1 << i) & rf_dev.group_state) != 0) {
					res = R.drawable.eq_light_rf_color_on;
				} else {
					res = R.drawable.eq_light_rf_color_off;
				}
			}
		}
		return res;
	}
}
