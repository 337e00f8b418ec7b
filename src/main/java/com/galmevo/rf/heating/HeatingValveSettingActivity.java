/*
 * Shows the settings list for one heating valve, which is picked by the "handle" extra. refreshUI
 * gets the device object through refreshData, builds one Bundle per row into datalist, and
 * ParaItemAdapter draws those bundles and routes clicks back by comparing row titles. A checkbox
 * tap flips the local state, sends a control command through CLib, then calls setPostHandlerRun,
 * which blocks refreshUI for 5 seconds so an older device report cannot undo the change on screen.
 * Arrow rows open other heating screens. The manual-mode rows appear only while
 * heatingValveStat.mode is false.
 */
package com.galmevo.rf.heating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class HeatingValveSettingActivity extends BaseActivity {
	/**
	 * Device handle taken from the launching intent; it stays 0 when there are no extras. Every
	 * CLib command and every child screen gets this value.
	 */
	private int handle;
	private DevInfo devInfo = null;
	private HeatingValveStat heatingValveStat = null;
	private ArrayList<CommTimer> commTimers;
	private CommTimerExtHv commTimerExtHv;
	private ListView listview;
	private ParaItemAdapter paraItemAdapter;
	/**
	 * While false, refreshUI returns without touching datalist. setPostHandlerRun clears it;
	 * refreshRunnable, a failed control or a result from the curve screen sets it again.
	 */
	private boolean isCanRefreshUI = true;
	private Handler postHandler = new Handler();
	public static final int MODFIY_CONTECT_TEMP = 254;
	/**
	 * One Bundle per visible row, written by setItemData and read by getView under the same keys;
	 * it is cleared and rebuilt on each accepted refresh.
	 */
	private List<Bundle> datalist;

	private void getExtraData() {
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			handle = bd.getInt("handle");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		datalist = new ArrayList<Bundle>();
		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(true);
		setBackButtonVisibility(false);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listview = (ListView) findViewById(R.id.listview_para);
		paraItemAdapter = new ParaItemAdapter();
		listview.setAdapter(paraItemAdapter);
		View v = subFindViewById(R.id.view_top);
		v.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the curve screen counts: the list is rebuilt at once with the
		// new timer, and then refreshes are held off for another 5 seconds.
		if (requestCode == MODFIY_CONTECT_TEMP && resultCode == 1) {
			isCanRefreshUI = true;
			refreshUI();
			setPostHandlerRun();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x" + ", callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_INFO_MODIFY:
			case CLib.UE_LOGIN_ERROR:
				refreshUI();
				checkStatus(event, obj_handle, devInfo);
				break;
			case CLib.SAE_COMMON_CTRL_FAILED:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				isCanRefreshUI = true;
				refreshUI();
				break;
			case CLib.UE_ENV_MON_MODIFY:
				refreshUI();
				break;
		}
	}

	/**
	 * Builds either 2 rows (open window, device time) or, in manual mode, 4 or 5 rows (plus
	 * optional child lock, smart temperature and timer). Nothing changes if refreshes are blocked
	 * or no valve state has ever been loaded.
	 */
	private void refreshUI() {
		boolean ret;
		if (!isCanRefreshUI)
			return;
		ret = refreshData();
		if (!ret)
			return;
		datalist.clear();
		datalist.add(setItemData(getString(R.string.open_window), getString(R.string.open_window_desc), null, null, false, heatingValveStat.windowfun, true, false));
		datalist.add(setItemData(getString(R.string.heating_dev_time), null, null, null, true, false, false, true));
		if (!heatingValveStat.mode) {
			String heating_manual_mode = getString(R.string.heating_manual_mode);
			if (ConfigUtils.is_support_child_lock)
				datalist.add(setItemData(getString(R.string.childlock_title), null, heating_manual_mode, null, false, heatingValveStat.child_proof, true, false));
			String childlock_title = getString(R.string.smart_tempe);
			// The manual-mode label goes on this row only when the child-lock row is absent, so
			// the label appears once, above whichever manual row comes first.
			datalist.add(setItemData(childlock_title, null, ConfigUtils.is_support_child_lock ? null : heating_manual_mode, getSmartTemp(this), false,
				commTimerExtHv.enable, false, false));
			datalist.add(setItemData(getString(R.string.common_timer), null, null, null, true, false, false, true));
		}

		if (paraItemAdapter != null) {
			paraItemAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Returns null when the timer id is 0, which leaves the value blank. Otherwise it joins the
	 * integer and tenths parts (int 20 and dec 5 give 20.5) and passes each through
	 * MyUtils.limitalue with HEATING_TEMP_MIN + HEATING_TEMP_STUP and HEATING_TEMP_MAX. It shows
	 * one decimal plus the unit, and appends "-max" only when max differs from min.
	 */
	private String getSmartTemp(Context mContext) {
		String smartTemp_str = null;
		if (commTimerExtHv.id != 0) {
			float mintemp = commTimerExtHv.min_tmp_int + commTimerExtHv.min_tmp_dec / 10.0f;
			float maxtemp = commTimerExtHv.max_tmp_int + commTimerExtHv.max_tmp_dec / 10.0f;
			float mintemp_r = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX,
				mintemp);
			float maxtemp_r = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX,
				maxtemp);

			smartTemp_str = MyUtils.getFormat(MyUtils.getDisplayTemp(mContext, mintemp_r), 1).toString() + MyUtils.getTempUintString(mContext);
			if (maxtemp_r != mintemp_r) {
				smartTemp_str += ("-" + MyUtils.getFormat(MyUtils.getDisplayTemp(mContext, maxtemp_r), 1).toString() + MyUtils.getTempUintString(mContext));
			}
		}
		return smartTemp_str;
	}

	 /**
	  * The Bundle keys must match the ones getView reads. showRight chooses the arrow icon over
	  * the checkbox; showViewLong chooses the long bottom divider over the short one.
	  */
	 private Bundle setItemData(String title,String strDesc,String extDesc,String  set_value,boolean showRight,boolean checkBox_check_state,
										boolean showExtText,boolean showViewLong){
		 Bundle bd = new Bundle();
		 bd.putString("title", title);
		 bd.putString("str_desc", strDesc);
		 bd.putString("ext_desc", extDesc);
		 bd.putString("right_set_value", set_value);
		 bd.putBoolean("show_right_ic",showRight);
		 bd.putBoolean("check_state", checkBox_check_state);
		 bd.putBoolean("show_ext",showExtText);
		 bd.putBoolean("show_view_long", showViewLong);
		 return bd;
	 }

	/**
	 * Only a Slave object updates the valve state and timer. If a lookup fails, heatingValveStat
	 * keeps its previous value, so the method keeps returning true after the first success.
	 */
	private boolean refreshData() {
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);

		if (obj != null && obj.dev_info != null) {
			setTitle(obj.getObjName());
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;

				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
					HeatingValue heatingValue = (HeatingValue) slave.rfdev.dev_priv_data;
					if (heatingValue != null && heatingValue.stat != null) {
						heatingValveStat = heatingValue.stat;
					}
				}

				if (slave != null && slave.comm_timer != null) {
					commTimerExtHv = null;
					commTimers = slave.comm_timer.timers;
					if (commTimers != null && commTimers.size() != 0) {
						for (CommTimer t : commTimers) {
							// The loop does not stop at the first match, so the last timer of type
							// 6 wins.
							if (t.type == 6) {
								commTimerExtHv = (CommTimerExtHv) t;
							}
						}
					}
				}
				// A blank timer is used when none of type 6 exists, so getSmartTemp,
				// setSmartTempfun and gotoTempCurveActivity always have an object to read.
				if (commTimerExtHv == null)
					commTimerExtHv = new CommTimerExtHv();
			}
		}

		return heatingValveStat == null ? false : true;
	}

	/**
	 * The local flag is flipped first and the command sends 1 or 0 to match the new value.
	 * Refreshes are then blocked so the old device report cannot uncheck the box.
	 */
	private void setHeatingChlidfun() {
		heatingValveStat.child_proof = !heatingValveStat.child_proof;
		if(heatingValveStat.child_proof){
			CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_CHILD_LOCK, (byte) 1);
		}else {
			CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_CHILD_LOCK, (byte) 0);
		}
		setPostHandlerRun();
	}

	private void setHeatingWindowfun() {
		heatingValveStat.windowfun = !heatingValveStat.windowfun;
		if(heatingValveStat.windowfun){
			CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_WINDOW, (byte) 1);
		}else {
			CLib.ClHeatingValveCtrl(handle, HeatingValue.ACT_HEATING_VALVE_WINDOW, (byte) 0);
		}
		setPostHandlerRun();
	}

	private void setPostHandlerRun() {
		// Removing the pending runnable first means repeated taps restart a single 5000 ms window
		// instead of stacking several refreshes.
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 5000);
		isCanRefreshUI = false;
	}

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			isCanRefreshUI = true;
			refreshUI();
		}
	};

	/**
	 * A timer id of 0 means no smart-temperature timer exists yet, so the tap opens the curve
	 * editor instead of sending anything. Otherwise it updates the value text, stores enable and
	 * sends the timer. Refreshes are blocked before the result is checked, even when the send
	 * fails.
	 */
	private void setSmartTempfun(boolean checkBox_check_state, TextView ringhtSetValue) {
		if(commTimerExtHv.id == 0){
			gotoTempCurveActivity();
			}else{
		if (checkBox_check_state) {
			ringhtSetValue.setText(getSmartTemp(getBaseContext()));
		} else {
			ringhtSetValue.setText("");
		}
		commTimerExtHv.enable = checkBox_check_state;
		int ret = CLib.ClRfTimerSet(handle, commTimerExtHv, 0);
		setPostHandlerRun();
		if(ret != CLib.RS_OK )
		AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	/**
	 * Holds the views of one row. It is stored as the row view's tag so that recycled rows skip
	 * the view lookups.
	 */
	private class ParaItemHodler {
		private View itemRoot;
		private RelativeLayout itemExt;
		private RelativeLayout itemContent;
		private TextView txvExtDesc;
		private TextView title;
		private TextView ringhtSetValue;
		private ImageView rightIc;
		private CheckBox checkbox;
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
			itemExt = (RelativeLayout)subFindViewById(R.id.item_ext_content,itemRoot);
			txvExtDesc = (TextView) subFindViewById(R.id.txv_ext_desc, itemRoot);
			extDesc = (TextView) subFindViewById(R.id.item_desc, itemRoot);
			viewBottomShort = subFindViewById(R.id.view_bottom_short, itemRoot);
			viewBottomLong = subFindViewById(R.id.view_bottom_long, itemRoot);

		}

		/**
		 * 根据标题设置条目的点击事件
		 * @param title
		 */
		private void setBarOnclickListenre(final String title) {
			// Actions are chosen by comparing the title to localized strings, so the row text
			// alone decides the behaviour. The checkbox has already toggled itself before onClick
			// runs, so isChecked gives the new state.
			checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null valve state means device data was never loaded, and this is reported
					// as offline.
					if(heatingValveStat == null){
						AlertToast.showAlert(HeatingValveSettingActivity.this, getString(R.string.sys_dev_offline));
						return;
					}
					if (title.equals(getString(R.string.open_window))) {
						setHeatingWindowfun();
					} else if (title.equals(getString(R.string.childlock_title))) {
						setHeatingChlidfun();
					} else if(title.equals(getString(R.string.smart_tempe)))
						setSmartTempfun(((CheckBox)v).isChecked(), ringhtSetValue);

				}
			});
			// Only the three arrow-row titles react; tapping the body of a checkbox row does
			// nothing.
			itemContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
							if (title.equals(getString(R.string.heating_dev_time))) {
								gotoDevTimeEditActivity();
							} else if (title.equals(getString(R.string.smart_tempe))) {
								gotoTempCurveActivity();
							}else if(title.equals(getString(R.string.common_timer))){
								gotoTimerListActivity();
							}
						}
			});

		}
	}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view brings its holder with it through the tag; a new holder is
			// inflated only when there is nothing to reuse.
			ParaItemHodler holder = null;
			if (convertView != null)
				holder = (ParaItemHodler) convertView.getTag();
			else {
				holder = new ParaItemHodler(parent);
				convertView = holder.itemRoot;
				convertView.setTag(holder);
			}
			Bundle bd = datalist.get(position);
			if(bd.getBoolean("show_ext")){
				holder.itemExt.setVisibility(View.VISIBLE);
			}else{
				holder.itemExt.setVisibility(View.GONE);
			}
			holder.txvExtDesc.setText(bd.getString("ext_desc"));
			holder.title.setText(bd.getString("title"));
			 String strDesc = bd.getString("str_desc");
			if(strDesc != null){
				holder.extDesc.setVisibility(View.VISIBLE);
				holder.extDesc.setText(strDesc);
			}else{
				holder.extDesc.setVisibility(View.GONE);
			}
			holder.ringhtSetValue.setText(bd.getString("right_set_value"));
			 // refreshUI sets a value for the smart-temperature row even when it is disabled, so
			 // this blanks that value while the checkbox is off.
			 if(getString(R.string.smart_tempe).equals(bd.getString("title"))){
				 if(!bd.getBoolean("check_state")){
					 holder.ringhtSetValue.setText("");
				 }
			 }
			if (bd.getBoolean("show_right_ic")) {
				holder.rightIc.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
			} else {
				holder.rightIc.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setChecked(bd.getBoolean("check_state"));
			}
			if (bd.getBoolean("show_view_long")) {
				holder.viewBottomLong.setVisibility(View.VISIBLE);
				holder.viewBottomShort.setVisibility(View.GONE);
			} else {
				holder.viewBottomLong.setVisibility(View.GONE);
				holder.viewBottomShort.setVisibility(View.VISIBLE);
			}
			 // Listeners are set again on every call because a recycled view may last have shown a
			 // different row.
			 holder.setBarOnclickListenre(bd.getString("title"));
			return convertView;
		}

	}


	private void gotoDevTimeEditActivity() {
		Intent intent2=new Intent(this,HeatingSetTimeActivity.class);
		Bundle bundle2=new Bundle();
		bundle2.putInt("handle", handle);
		intent2.putExtras(bundle2);
		this.startActivity(intent2);
	}


	private void gotoTimerListActivity() {
		Intent intent = new Intent(this, HeatingTimerListActivity.class);
		Bundle bundle2 = new Bundle();
		bundle2.putInt("handle", handle);
		intent.putExtras(bundle2);
		this.startActivity(intent);
	}
	/**
	 * Passes the current timer id (0 when none exists) and style 6, the same type number
	 * refreshData searches for. It starts for a result so that onActivityResult can refresh the
	 * list afterwards.
	 */
	private void gotoTempCurveActivity() {
		Intent i=new Intent();
		i.setClass(HeatingValveSettingActivity.this, HeatingTimerEditActivity.class);
		Bundle b = new Bundle();
		b.putInt("handle", handle);
		b.putInt("id", commTimerExtHv.id);
		b.putInt("style", 6);
		i.putExtras(b);
		HeatingValveSettingActivity.this.startActivityForResult(i, MODFIY_CONTECT_TEMP);
	}

}
