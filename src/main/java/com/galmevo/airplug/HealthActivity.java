/*
 * Lists the family members stored on one device and lets the user add, edit, delete or mark the
 * next member to measure. The device is chosen by an integer handle from the launching intent.
 * onResume calls init, which checks that the device is online and supported and then asks CLib for
 * the family list. The list arrives later through CallbackHandler as HE_FM_LIST_OK, where
 * get_member_list stores it in member and refreshes the adapter. Changes go through
 * CLib.ClMemberConfig, and HE_FM_CONFIG_OK runs init again to reload; the adapter and all click
 * handlers index the shared member array by list position.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HealthMemberInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class HealthActivity extends BaseActivity
{
	/**
	 * Read from the intent extras. True hides the banner layout and shows the title bar; false
	 * shows the banner and fills its environment info on each resume.
	 */
	private boolean ShowTitle = true;
	/**
	 * Device handle from the extras, 0 when absent. It is passed to every CLib call and forwarded
	 * to every child activity this screen starts.
	 */
	private int handle;
	private DevInfo dev;
	private LinearLayout env_lin;
	private RelativeLayout rel_banner_bg;
	private ListView list;

	private RelativeLayout layout_no_content;
	private TextView text_no_content;
	private TextView text_alarm_num;
	private ImageView image_alarm_icon;
	private TextView tex_menbers;
	private TextView tex_no_content;
	private RelativeLayout layout_title_bg;

	/**
	 * Null until the first get_member_list; that method replaces a null or empty result with an
	 * empty array.
	 */
	private HealthMemberInfo[] member;

	private Bundle Extras;
	private AreaListAdapter myAreaAdapter;



	/**
	 * Caches the row's subviews so a recycled row does not repeat the findViewById lookups.
	 */
	public class ViewHolder
	{
		TextView title;
		TextView health_info;
		TextView next_measure;
		ImageView img;
		RelativeLayout bar;

		public void initViewHolder(View parent)
		{
			// With a null parent every field stays null.
			if(parent != null)
			{

				title = (TextView) parent.findViewById(R.id.txt_list_defualt_desp1);
				health_info= (TextView) parent.findViewById(R.id.txt_list_defualt_desp2);
				next_measure = (TextView) parent.findViewById(R.id.txt_list_defualt_state);
				img = (ImageView) parent.findViewById(R.id.img_list_defualt);
				bar = (RelativeLayout) parent.findViewById(R.id.rel_list_defualt);
			}
		}
	}

	@SuppressLint("InflateParams")
	private class AreaListAdapter extends BaseAdapter
	{
		private final Context mContext;
		private final LayoutInflater mInflater;
		private AreaListAdapter(Context c)
		{
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()
		{
			int cnt = 0;
			if(member != null)
				cnt = member.length;
			return cnt;
		}

		@Override
		public Object getItem(int position)
		{
			return member[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;


			if (convertView == null) {
				convertView = mInflater. inflate(R.layout.liststyle_main, null);

				holder = new ViewHolder();
				holder.initViewHolder(convertView);

				convertView. setTag(holder);

			} else {


				holder = (ViewHolder) convertView. getTag();
			}
			// A recycled row may have had next_measure hidden by an earlier member, so visibility
			// is reset before binding.
			holder. health_info.setVisibility(View.VISIBLE);
			holder.next_measure.setVisibility(View.VISIBLE);
			HealthMemberInfo old = member[position];
			int year;
			if(old != null)
			{
				String appli_info ;
				if(old.name == null || old.name.isEmpty())
				{
					holder. title.setText( getString(R.string.appli_airheater_mode_no));

				}
				else
				{
					holder. title.setText(member[position].name);

				}

				// Age picks the picture. For example, get_old() of 0 gives the baby image for
				// either sex, 12 gives boy or girl, 30 gives man or woman, and 50 or more gives a
				// grandparent.
				year = old.get_old();
				// Sex 0 selects the male text and images; any other value selects the female ones.
				if(old.sex == 0)
				{
					appli_info = "" + getString(R.string.health_man);
					if(year < 1) {
						holder.img.setImageResource(R.drawable.health_baby);

					}else if(year < 18) {
						holder.img.setImageResource(R.drawable.health_boy);
					}else if(year < 50) {
						holder.img.setImageResource(R.drawable.health_man);
					}else{
						holder.img.setImageResource(R.drawable.health_grandepa);
					}
				}
				else
				{
					appli_info = "" + getString(R.string.health_woman);
					if(year < 1) {
						holder.img.setImageResource(R.drawable.health_baby);
					}else if(year < 18) {
						holder.img.setImageResource(R.drawable.health_girl);
					}else if(year < 50) {
						holder.img.setImageResource(R.drawable.health_woman);
					}else{
						holder.img.setImageResource(R.drawable.health_grandma);
					}
				}

				appli_info += "  " + old.get_old() + getString(R.string.health_old);

				appli_info += "  ";



				// Height is shown in whole centimetres.
				appli_info += old.height + "cm  ";

				// Weight is stored in tenths of a kilogram, so a weight of 655 prints as "65.5kg".
				appli_info +=  (float)old.weight / 10 + "kg";

				holder.health_info.setText(appli_info);

				// Only a member with is_current equal to 1 shows the "next" label.
				if(old.is_current == 1) {
					holder.next_measure.setVisibility(View.VISIBLE);
					holder.next_measure.setText(getString(R.string.health_next));
				} else {
					holder.next_measure.setVisibility(View.GONE);
				}

				// Listeners are set again on every bind so the captured position matches the
				// member now shown in a recycled row.
				addClickListener(holder, position);
				addLongClickListener(holder, position);
			}
			return convertView;
		}


		/**
		 * A tap opens the measurement chart. Sex travels as a boolean: false for 0, true for any
		 * other value.
		 */
		private void addClickListener(ViewHolder holder, final int position)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent healthIntent = new Intent(HealthActivity.this, HealthMeasurCharActivity.class);
					Bundle bundle = new Bundle();
					HealthMemberInfo member_info = member[position];
					bundle.putInt("id", member_info.id);
					bundle.putInt("handle", handle);

					bundle.putString("name", member_info.name);
					bundle.putInt("height", member_info.height);

					bundle.putInt("age", member_info.get_old());
					bundle.putBoolean("sex", member_info.sex == 0 ? false : true);

					healthIntent.putExtras(bundle);
					startActivity(healthIntent);

				}
			});

		}

		/**
		 * A long press offers edit, set-next and delete. The chosen item is matched by comparing
		 * its label with the same localized strings.
		 */
		private void addLongClickListener(ViewHolder holder, final int position)
		{
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view)
				{

					new CustomDialog(HealthActivity.this)

							.setTitle("" + member[position].name)
							.setCancelable(true).setItems(
							new String[]{getString(R.string.health_edit),
									getString(R.string.health_set_next),
									getString(R.string.health_delete)},
							new CustomDialogInterface.OnClickListener() {
								@Override
								public void onClick(CustomDialogInterface cdi, int which, CharSequence item) {
									HealthMemberInfo member_info = member[position];
									if (item.equals(getString(R.string.health_delete))) {

										// Action 3 asks for deletion. The outcome arrives later in
										// CallbackHandler as HE_FM_CONFIG_OK or HE_FM_CONFIG_FAIL.
										member_info.action = 3;
										CLib.ClMemberConfig(handle, member_info);
									} else if (item.equals(getString(R.string.health_edit))) {
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("name", member_info.name);
										bundle.putInt("sex", member_info.sex);
										bundle.putInt("year", member_info.bd_year);
										bundle.putInt("moth", member_info.bd_month);
										bundle.putInt("hight", member_info.height);
										bundle.putInt("weight", member_info.weight);
										bundle.putInt("id", member_info.id);
										bundle.putInt("current", member_info.is_current);
										// Action 2 with the member id makes the add screen edit
										// this member; a new member uses action 1 (see
										// initAddButton).
										bundle.putInt("action", 2);
										bundle.putInt("handle", handle);
										intent.putExtras(bundle);
										intent.setClass(HealthActivity.this, HealthMemberAddActivity.class);
										startActivity(intent);
									} else if (item.equals(getString(R.string.health_set_next))) {
										// A request is sent only when the member is not already
										// current; otherwise the dialog just closes.
										if (member_info.is_current == 0) {
											member_info.is_current = 1;
											member_info.action = 2;
											CLib.ClMemberConfig(handle, member_info);
										}
									}

									cdi.dismiss();
								}
							}).show();
					// Returning true consumes the long press, so Android does not also
					// deliver a normal click to the same bar afterwards.
					return true;
				}
			});
		}
	}


	/**
	 * Adds a title-bar button that opens the add-member screen after three checks: login type,
	 * device online, and member count below the limit. For example, with max_belter_user of 5 and
	 * 5 members, the "full" toast shows instead.
	 */
	private void initAddButton()
	{
		addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if(!DevInfo.checkLoginType(handle, HealthActivity.this, getBaseContext()))
					return;
				if(!dev.is_online)
					AlertToast.showAlert(HealthActivity.this, getString(R.string.sys_dev_offline));
				else if(member != null && member.length >= ConfigUtils.getCLibInfo().limit.max_belter_user)
					AlertToast.showAlert(HealthActivity.this, getString(R.string.health_full_member));
				else
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("action", 1);
					bundle.putInt("handle", handle);
					intent.putExtras(bundle);
					intent.setClass(HealthActivity.this, HealthMemberAddActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void showAlarmMsg()
	{
		image_alarm_icon.setVisibility(View.GONE);
		text_alarm_num.setVisibility(View.GONE);
		// Hides the badge when dev is null or there are no unread logs; for example, 150 unread
		// shows "99+".
		if (dev != null && dev.unreadLogs > 0) {
			image_alarm_icon.setVisibility(View.VISIBLE);
			text_alarm_num.setVisibility(View.VISIBLE);
			text_alarm_num.setText("" + (dev.unreadLogs > 99 ? "99+" : dev.unreadLogs));
		}
	}

	/**
	 * Switches between the list and the empty placeholder. A null tip text keeps whatever message
	 * the placeholder already holds.
	 */
	private void showLayoutNoContent(boolean show, String no_content_tip_text)
	{
		if (show) {
			list.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			if (no_content_tip_text != null)
				text_no_content.setText(no_content_tip_text);
		} else {
			list.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo)
	{
		Log.CLib.i(String.format("Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, objHandle, errNo));
		// The base class sees every event before this screen's own handling.
		super.CallbackHandler(event, objHandle, errNo);
		Log.Annotation.i("Recv a mesage, event = " + event);
		switch (event) {
			case CLib.HE_FM_LIST_OK:
				get_member_list();
				break;
			case CLib.HE_FM_CONFIG_FAIL:
				AlertToast.showAlert(HealthActivity.this, getString(R.string.common_fail));
				break;
			case CLib.HE_FM_CONFIG_OK:
				AlertToast.showAlert(HealthActivity.this, getString(R.string.common_success));
				// fall through: reload after a successful change
			case CLib.UE_INFO_MODIFY:
				init();
				break;
			case CLib.UE_LOGIN_OFFLINE:
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
				break;
			case CLib.UE_LOGIN_ONLINE:
				showLayoutNoContent(false, "");
				break;
			case CLib.NE_ALARM_LOG:
				showAlarmMsg();
				break;
			case CLib.UE_ENV_MON_MODIFY:
				// dev is looked up again so the banner uses the device's current values.
				dev = CLib.DevLookup(handle);
				if (dev != null) {
					initEnvInfo(rel_banner_bg, env_lin, handle, MyUtils.FormatSn(dev.sn),
							dev.vendor_id);
				}
				break;
			default:
				break;
		}
	}

	public void get_member_list()
	{
		member = CLib.ClFamilyListGet(handle);
		// A null or empty result becomes an empty array, so the adapter and the add-button limit
		// check see a length of 0.
		if (member == null || member.length == 0)
		{
			member = new HealthMemberInfo[0];
			tex_menbers.setVisibility(View.GONE);
			showLayoutNoContent(true, getString(R.string.health_no_member));
		}
		else
		{
			tex_menbers.setVisibility(View.VISIBLE);
			// The template's "X" is replaced by the count; for example, 3 members put "3" in its
			// place.
			tex_menbers.setText(getString(R.string.health_menber).replace("X", "" + member.length));

		}
		// Must follow the reassignment of member so the list reads the new array.
		myAreaAdapter.notifyDataSetChanged();
	}

	public void init()
	{
		// Clears any earlier placeholder first. If the lookup returns null, nothing is queried and
		// the list keeps its current content.
		showLayoutNoContent(false, "");
		dev = CLib.DevLookup(handle);
		if (dev != null)
		{
			if (!dev.is_online)
			{
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
			}
			else if (!dev.has_belter)
			{
				showLayoutNoContent(true, getString(R.string.health_unsurport_health));
			}
			else
			{
				// Asynchronous; the result is delivered as HE_FM_LIST_OK.
				CLib.ClFamilyListQuery(handle);
			}
		}

	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if (v == null)
			return;
		// Only the alarm area is handled; clicks on other views are ignored.
		switch (v.getId())
		{
			case R.id.RelativeLayout_page_list_alert:
				onClickAlarm(v);
				break;
		}
	}
	@Override
	protected void initSubView()
	{
		list = (ListView) this.findViewById(R.id.list);
		env_lin = (LinearLayout) this.findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
		// rel_banner_bg and layout_title_bg below are bound to the same view id, so both names
		// refer to one layout.
		rel_banner_bg = (RelativeLayout) this.findViewById(R.id.RelativeLayout_page_list);

		layout_no_content = (RelativeLayout) this.findViewById(R.id.RelativeLayout_page_list_no_content);
		text_no_content = (TextView) this.findViewById(R.id.TextView_page_list_no_content);
		text_alarm_num = (TextView) this.findViewById(R.id.TextView_page_list_alarm_num);
		image_alarm_icon = (ImageView) this.findViewById(R.id.ImageView_page_list_alert);
		layout_title_bg = (RelativeLayout) this.findViewById(R.id.RelativeLayout_page_list);
		tex_menbers = (TextView) this.findViewById(R.id.bin_phone_tip);
		tex_no_content = (TextView) this.findViewById(R.id.TextView_page_list_no_content);
		// Clicks on the alarm icon reach baseViewOnClickListerCallBack through the base class.
		setSubViewOnClickListener(image_alarm_icon);
	}

	public void onClickAlarm(View v)
	{
		Intent intent = new Intent();
		intent.setClass(HealthActivity.this, AlarmLogDetailListActivity.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitle(getString(R.string.health));
		myAreaAdapter = new AreaListAdapter(HealthActivity.this);
		list.setAdapter(myAreaAdapter);
		// With no extras, handle stays 0 and ShowTitle stays true.
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			ShowTitle = Extras.getBoolean("ShowTitle", true);
		}
		dev = CLib.DevLookup(handle);
		// A missing or unsupported device gets no add button and shows the unsupported message in
		// the placeholder.
		if(dev == null || !dev.has_belter)
		{
			layout_title_bg.setVisibility(View.VISIBLE);
			tex_no_content.setText(getString(R.string.health_unsurport_health));
		}
		else
			initAddButton();
		setTitleVisibility(ShowTitle);


		// Runs after the support check, so the visibility set there is overwritten: the banner
		// ends hidden whenever ShowTitle is true.
		if(ShowTitle == true)
		{
			layout_title_bg.setVisibility(View.GONE);
		}
		else
		{
			layout_title_bg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so returning from the add, edit or chart screens reloads the list.
		init();
		// Environment info is only drawn when the banner is shown instead of the title bar.
		if(ShowTitle == false)
		{
			if(dev != null)
			{
				initEnvInfo(rel_banner_bg, env_lin, handle, MyUtils.FormatSn(dev.sn), dev.vendor_id);
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Refreshes the unread-alarm badge each time the screen becomes visible.
		showAlarmMsg();
	}

	@Override
	public void onStop()
	{
		super.onStop();

	}
}
