/*
 * Shows the sound-and-light equipments of the device at handle and lets the user link them to the
 * equipment at eq_handle, with a master switch for that linkage. onCreate reads both handles from
 * the intent extras. getData then looks up the equipment's alarm info, sets the switch from it,
 * and collects the qualifying equipments into eq_all_sl, marking those already linked. ListAdapter
 * draws that list and rebuilds arr_soundline from the has_chosen flags. Row and switch clicks send
 * the link set through CLib.ClEqBindSoundLight, and a UE_INFO_MODIFY callback from the library
 * reruns getData.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AlarmInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;

// 声光设备绑定列表

public class SecuritySLListActivity extends BaseActivity {

	/**
	 * Intent extras, read once in onCreate; when they are absent, both handles stay 0.
	 */
	private Bundle Extras;

	/**
	 * Alarm settings of the equipment at eq_handle, replaced on each successful getData;
	 * onClickSwitch sends nothing while it is null.
	 */
	private AlarmInfo alarm_infor;

	// 域句柄
	private int handle = 0;
	// 设备句柄
	private int eq_handle = 0;
	//所有的声光设备的equipment
	private ArrayList<Equipment> eq_all_sl = new ArrayList<Equipment>();

	//所选中的SL的handle
	private ArrayList<Integer> arr_soundline = new ArrayList<Integer>();

	/**
	 * Created in initViews; it reads eq_all_sl and writes arr_soundline of the outer activity.
	 */
	private ListAdapter myAdapter;

	TextView txt_tip_title;
	TextView txt_tip_desp;
	CheckBox check_switch;
	ListView list;
	View view_status;
	TextView txt_no_content;
	View view_no_content;

	@Override
	public void CallbackHandler(int cmd, int cmd_action, int result) {
		super.CallbackHandler(cmd, cmd_action, result);

		// Only an info-modify notification triggers a reload, so the switch and rows follow
		// changes reported by the library.
		switch (cmd) {
		case CLib.UE_INFO_MODIFY:
			getData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.check_box:
			onClickSwitch();
			break;
		default:
			break;

		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txt_tip_title = (TextView) findViewById(R.id.timer_tip_title);
		txt_tip_desp = (TextView) findViewById(R.id.timer_sub_title);
		check_switch = (CheckBox) findViewById(R.id.check_box);
		list = (ListView) findViewById(R.id.lv_timer_list);
		view_status = findViewById(R.id.rec_status);
		view_no_content = findViewById(R.id.rel_no_content);
		txt_no_content = (TextView) findViewById(R.id.txt_no_content);

		setSubViewOnClickListener(check_switch);
	}

	public void onClickSwitch() {

		// Here the checkbox state only shows or hides the list and recolours the status text; the
		// new on/off value is sent below.
		if (check_switch.isChecked()) {
			list.setVisibility(View.VISIBLE);

			txt_tip_desp.setText(Html.fromHtml(getString(R.string.timer_switch_status) + "<font color='green'>"
					+ getString(R.string.plug_on) + "</font>"));
		} else {
			list.setVisibility(View.GONE);

			txt_tip_desp.setText(Html.fromHtml(getString(R.string.timer_switch_status) + "<font color='red'>"
					+ getString(R.string.plug_off) + "</font>"));
		}

		// Sends the link set last read into alarm_infor rather than arr_soundline, together with
		// the new switch state.
		if (alarm_infor != null && alarm_infor.soundline != null) {
			CLib.ClEqBindSoundLight(eq_handle, check_switch.isChecked(), alarm_infor.soundline);
		}
		myAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_timer_list);

		Intent intent = getIntent();
		Extras = intent.getExtras();
		if (Extras != null) {
			// A missing key yields 0 for either handle.
			handle = Extras.getInt("handle", 0);
			eq_handle = Extras.getInt("eq_handle", 0);
		}

		setTitleVisibility(false);
		// initViews must run before getData, because getData calls notifyDataSetChanged on the
		// adapter that initViews creates.
		initViews();
		getData();
	}

	private void getData() {
		// A failed lookup only shows a toast, and the rows keep their previous contents.
		Equipment equipment = (Equipment)CLib.ObjLookupByHandle(eq_handle);
		if (equipment == null) {
			AlertToast.showAlert(SecuritySLListActivity.this, getString(R.string.alarm_not_found));
			}
		else {
			alarm_infor = equipment.alarm_info;
			if (alarm_infor== null) {
				AlertToast.showAlert(SecuritySLListActivity.this, getString(R.string.alarm_not_found));
				}
			else {
				//更新
				showSwitch(alarm_infor.soundline_on);
				// Candidates are the device's equipments stored in objs from idx_equipment for
				// num_equipment entries; e.g. idx_equipment 4 and num_equipment 3 scan objs[4] to
				// objs[6].
				DevInfo curDev = (DevInfo)CLib.DevLookup(handle);
				if (curDev != null) {
					if (eq_all_sl != null) {
						eq_all_sl.clear();
					}

					for (int i=curDev.idx_equipment; i<curDev.idx_equipment+curDev.num_equipment; i++) {
						Equipment equipment1=(Equipment) curDev.objs[i];
						// Only these two type codes are listed. A row counts as linked when its
						// handle appears among the first soundline_num entries of
						// alarm_infor.soundline; has_chosen is only ever set to true here.
						if(equipment1.dev_type == 0x78 || equipment1.dev_type == 0x9b) {
							//查找当前设备是否已关联
							for(int k = 0; k<alarm_infor.soundline_num; k++) {
								if (equipment1.handle == alarm_infor.soundline[k]) {
									equipment1.has_chosen = true;
									break;
								}
							}
							eq_all_sl.add(equipment1);
						}
					}
				}
				// With no candidates, the list is hidden and the no-content text is shown; the
				// non-empty case leaves view_no_content as it was.
				if (eq_all_sl.size() == 0 ) {
					list.setVisibility(View.GONE);
					view_no_content.setVisibility(View.VISIBLE);
					txt_no_content.setText(getString(R.string.alarm_sl_no_desp));
				}
				myAdapter.notifyDataSetChanged();
			}
		}
	}

	private void initViews() {
		setTitleVisibility(true);
		setTitle(getString(R.string.alarm_sl_title));

		txt_tip_title.setText(getString(R.string.alarm_sl_switch_desp));
		view_status.setVisibility(View.VISIBLE);

		myAdapter = new ListAdapter(this);
		list.setDivider(null);
		list.setAdapter(myAdapter);
	}

	@Override
	protected void onStart(){
		super.onStart();
	}

	public void showSwitch(int bOn) {
		// Values other than 1 or 0 leave the text, checkbox and list unchanged.
		if (bOn == 1) {
			txt_tip_desp.setText(Html.fromHtml(getString(R.string.timer_switch_status) + "<font color='green'>"
					+ getString(R.string.plug_on) + "</font>"));

			check_switch.setChecked(true);
			list.setVisibility(View.VISIBLE);
		}else if (bOn == 0){
			txt_tip_desp.setText(Html.fromHtml(getString(R.string.timer_switch_status) + "<font color='red'>"
					+ getString(R.string.plug_off) + "</font>"));

			check_switch.setChecked(false);
			list.setVisibility(View.GONE);
		}
	}

	private class ListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private final Context mContext;
		private ListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			if (eq_all_sl == null)
				return 0;
			else{
				// Each count call empties arr_soundline, and getView adds back the handles of
				// chosen rows as they are drawn, so it holds the handles of rows bound since the
				// last count.
				arr_soundline.clear();
				return eq_all_sl.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return eq_all_sl.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
				holder.img = (ImageView) convertView.findViewById(R.id.img_list_defualt);
				holder.check = (CheckBox) convertView.findViewById(R.id.check_box);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Equipment equipment = eq_all_sl.get(position);

			holder.title.setText(equipment.name);
			holder.img.setImageResource(R.drawable.eq_safe_sl);

			//显示checkbox
			holder.check.setVisibility(View.VISIBLE);

			// Keeps arr_soundline in step with this row's has_chosen; add does not check for an
			// existing entry.
			if (equipment.has_chosen) {
				//已关联
				arr_soundline.add(Integer.valueOf(equipment.handle));
				holder.check.setChecked(true);
			}else {
				arr_soundline.remove(Integer.valueOf(equipment.handle));
				holder.check.setChecked(false);
			}

			// The listener is replaced on every bind so that a recycled row acts on the equipment
			// it now shows.
			addClickListener(holder, position, equipment);

			return convertView;
		}
		
		private void addClickListener(final ViewHolder holder, final int position, final Equipment eq_sl) {
			holder.check.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The check state is stored on the equipment first, so a later redraw keeps
					// it; then the whole current set is sent, not just this row.
					eq_sl.has_chosen = holder.check.isChecked();
					if (holder.check.isChecked()) {
						arr_soundline.add(Integer.valueOf(eq_sl.handle));
					}else {
						arr_soundline.remove(Integer.valueOf(eq_sl.handle));
					}

					//发送关联命令
					SendSLAction(arr_soundline);
				}
				
			});
		}

	}

	private void SendSLAction(ArrayList<Integer> arr) {
		// Unboxes the handles into an int array in list order; an empty list sends an empty array
		// along with the master switch state.
		int[]mHans = new int[arr.size()];
		for( int i = 0; i < arr.size(); i++)
		{
			mHans[i] = arr.get(i).intValue();
		}

		int result = CLib.ClEqBindSoundLight(eq_handle, check_switch.isChecked(), mHans);
		// Any result other than RS_OK is reported through CLib.showRSErro.
		if (result != CLib.RS_OK)
			CLib.showRSErro(getBaseContext(), result);
	}

	public class ViewHolder {
		TextView title;
		ImageView img;
        CheckBox check;
	}
}
