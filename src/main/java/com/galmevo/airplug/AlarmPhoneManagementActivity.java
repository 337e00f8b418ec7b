/*
 * Shows a device's alarm phone numbers as a list, labelling each number with a matching contact
 * name from the phone's address book, and lets the user delete a number or open a contact picker
 * to add one. The device comes from the "handle" extra. Each onStart runs a background contacts
 * query. Its completion builds a number-to-name map, reads the device's phone array and rebuilds
 * the rows through initData. An info-modify callback from CLib rebuilds the rows the same way. The
 * rows, the contact map and the saved scroll offset are fields shared by the callback, the query
 * handler and the adapter.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	@ClassName	: AlarmPhoneManagementActivity
 *	@Package 	: com.galmevo.airplug
 *	@Description: 报警手机管理
 *
 */
public class AlarmPhoneManagementActivity extends BaseActivity {

	private ListView list_phone; //报警手机列表
	private RelativeLayout venv_bg;

	/**
	 * Read from the "handle" extra, or 0 when it is absent. It is used for device lookups and
	 * login checks, and it is passed on to the contact picker.
	 */
	private int slave_handle;
	private DevInfo dev;
	private Bundle Extras;

	private PhoneListAdapter adapter;

	// ListView滚动位置记录
	private int scrollPos;
	/**
	 * Set by the scroll listener and read by initData, so a rebuild of the list keeps the user's
	 * place.
	 */
	private int scrollTop;

	/**
	 * The device's phone array, replaced on every refresh. The adapter takes its row count from
	 * this array.
	 */
	private String[] phone_list;

	/**
	 * Keys are contact numbers with spaces removed and a leading "+86" cut off. Values are display
	 * names. The map is rebuilt on every query completion.
	 */
	private Map<String, Object> ContactsData = new HashMap<String, Object>();

	private AsyncQueryHandler asyncQuery;

	/**
	 * One map per phone with keys "phone_num" and "text_contacts". The contact value is "" when no
	 * contact matches. getView reads these rows by position.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitleVisibility(true); 

		Extras = getIntent().getExtras();
		if (Extras != null) {
			slave_handle = Extras.getInt("handle", 0);
			dev = CLib.DevLookup(slave_handle);
		}

		initViews();
		// Created after initViews and only used from onStart, which runs after onCreate.
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());

	}

	@Override
	protected void onStart() {
		super.onStart();
		Uri uri=Phone.CONTENT_URI;
		String[] projection = new String[]{Phone._ID,Phone.DISPLAY_NAME,Phone.NUMBER,Phone.SORT_KEY_PRIMARY,Phone.CONTACT_ID};
		// Runs on each onStart, so returning from the contact picker re-reads both contacts and
		// device phones. The result arrives in onQueryComplete.
		asyncQuery.startQuery(0, null,uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		list_phone = (ListView)findViewById(R.id.list);
		venv_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
	}

	@Override
	public void CallbackHandler(int message_type, int dev_handle, int errNo)
	{
		super.CallbackHandler(message_type, dev_handle, errNo);

		switch (message_type) {
		case CLib.UE_INFO_MODIFY:
			// Looks the device up again so the newest phone array is used instead of the one held
			// in dev.
			dev = CLib.DevLookup(slave_handle);
			if (dev != null) {
				phone_list = dev.phone_list;
				initData(phone_list);
			}
			break;
			
			case CLib.UE_MODIFY_ALARM_PHONE_FAIL:
				// An errNo of 40 is how this callback marks the alarm-phone limit being
				// reached. Any other value shows the generic failure text.
				if (errNo == CLib.ERR_PHONE_NUM_EXCESS) {
					AlertToast.showAlert(this, getString(R.string.err_alarm_phone_exceed));
				} else {
					AlertToast.showAlert(this, getString(R.string.common_fail));
				}
			break;

		default:
			break;
		}

	}

	private void initViews() {
		setTitle(getString(R.string.alarm_phone_management));

		venv_bg.setVisibility(View.GONE);
		adapter = new PhoneListAdapter();
		list_phone.setDivider(null);
		list_phone.setAdapter(adapter);

		list_phone.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollPos only changes when the list comes to rest. scrollTop is the pixel top
				// of the first visible child, or 0 when the list has no children.
				if (scrollState == SCROLL_STATE_IDLE) {
					scrollPos = list_phone.getFirstVisiblePosition();
				}

				if (mData != null) {
					View firstView = list_phone.getChildAt(0);
					scrollTop = (firstView == null) ? 0 : firstView.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The add button is only acted on when the device is known and the login type
				// allows changes.
				if (dev != null && DevInfo.checkLoginType(dev.handle, AlarmPhoneManagementActivity.this,getBaseContext())) {
					Intent intent = new Intent();
					intent.putExtra("handle", slave_handle);
					intent.setClass(AlarmPhoneManagementActivity.this, AlarmPhoneSelectContactActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private void showAddPhone() {
		View inputView = getLayout(R.layout.input_alarm_phone);
		final EditText edt_phone = (EditText) inputView.findViewById(R.id.EditText_input_alarm_phone);
		new CustomDialog(this).setTitle(getString(R.string.add_alarm_phone)).setView(inputView)
		.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence inputText) {
				String new_phone = edt_phone.getText().toString().trim();

				if (MyUtils.isPhoneNumber(new_phone)) {
					if (MyUtils.containPhoneNumber(new_phone, phone_list)) {
						AlertToast.showAlert(AlarmPhoneManagementActivity.this, getString(R.string.alarm_same_phone));
					} else {
						if (dev != null) {
							CLib.ClUserAddAlarmPhone(dev.handle, new_phone);
						}
					}
				} else {
					AlertToast.showAlert(AlarmPhoneManagementActivity.this, getString(R.string.err_input_phone_err));
				}

			}
		}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	/**
	 * Puts the phone, plus the contact in parentheses when it is non-empty, in place of "X" in the
	 * message. For example, "13800000000" with contact "Home" becomes "13800000000(Home)". The
	 * contact must not be null.
	 */
	private void showDeletePhone(final String phone, String contacts) {
		String message = getString(R.string.info_delete_alarm_phone).replace("X", 
				phone + ((contacts.length() > 0 ) ? ("(" + contacts + ")") : ""));

		new CustomDialog(this).setTitle(getString(R.string.slave_input_name)).setMessage(message)
		.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence inputText) {
				if (dev != null) {
					// The list is not changed here. Rows change only when the info-modify callback
					// or a query completion calls initData.
					CLib.ClUserDelAlarmPhone(dev.handle, phone);
				}
				dialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	/**
	 * Clears and refills mData in the order of phoneList, then redraws. Names are found by exact
	 * string match against ContactsData keys. So device number "13800000000" matches a contact
	 * saved as "+86 138 0000 0000", because the key was normalised to "13800000000". A null
	 * phoneList leaves zero rows.
	 */
	private void initData(String[] phoneList) {

		if (mData != null) {
			mData.clear();
		} else {
			mData = new ArrayList<Map<String,Object>>();
		}

		if (phoneList != null) {
			for (int i = 0; i < phoneList.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("phone_num", phoneList[i]);
				
				if (ContactsData != null && ContactsData.containsKey(phoneList[i])) {
					map.put("text_contacts", ContactsData.get(phoneList[i]));
				} else {
					map.put("text_contacts", "");
				}

				mData.add(map);
			}
		}
		adapter.notifyDataSetChanged();
		// Restores the place saved by the scroll listener after the redraw.
		list_phone.setSelectionFromTop(scrollPos, scrollTop);
	}


	private class PhoneListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (phone_list == null) ? 0 : phone_list.length;
		}

		@Override
		public Object getItem(int position) {
			return phone_list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v = convertView;

			if (convertView == null) {
				v = getLayout(R.layout.liststyle_main);

				holder = new ViewHolder();
				holder.initHolderView(v);
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}

			bitmapUtils.display(holder.image, R.drawable.bind_phone_greem);

			// The number and contact text come from mData, not from phone_list.
			Map<String, Object> entry = mData.get(position);
			holder.title.setText((String)entry.get("phone_num"));
			// The second text line is shown only when a contact name exists. Otherwise it is
			// hidden, so the row shows the number alone.
			if (((String)entry.get("text_contacts")).length() > 0) {
				holder.desp.setText((String)entry.get("text_contacts"));
				holder.desp.setVisibility(View.VISIBLE);
			} else {
				holder.desp.setText((String)entry.get(""));
				holder.desp.setVisibility(View.GONE);
			}


			holder.img_delete.setVisibility(View.VISIBLE);
			holder.img_delete.setClickable(true);
			bitmapUtils.display(holder.img_delete, R.drawable.com_navigation_del);
			// Bound again on every getView because recycled views move between rows.
			addClickListener(holder);

			return v;
		}

		private void addClickListener(ViewHolder holder) {
			// Captured from the views just filled for this position, so the delete dialog names
			// this row's number and contact.
			final String phone = holder.title.getText().toString().trim();
			final String contacts = holder.desp.getText().toString().trim();

			holder.img_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The delete dialog opens only when the login type allows changes for this
					// handle.
					if(DevInfo.checkLoginType(slave_handle, AlarmPhoneManagementActivity.this, getBaseContext())){
						showDeletePhone(phone, contacts);
					}
				}

			});
		}

	}

	/**
	 * Cached on each row view with setTag, so findViewById runs only when a row view is first
	 * created.
	 */
	public class ViewHolder {
		ImageView image;
		TextView title;
		TextView desp;
		ImageView img_delete;
		View bar;

		public void initHolderView(View view) {
			image = (ImageView) view.findViewById(R.id.img_list_defualt);
			title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
			desp = (TextView) view.findViewById(R.id.txt_list_defualt_desp2);
			img_delete = (ImageView) view.findViewById(R.id.img_item_choose);
			bar = view.findViewById(R.id.rel_list_defualt);
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if(ContactsData != null){
				ContactsData.clear();
			}else{
				ContactsData = new HashMap<String, Object>();
			}
			if(cursor!= null && cursor.getCount()>0){
				cursor.moveToFirst();
				String phoneNumber, contactName;
				for(int i=0;i<cursor.getCount();i++){
					// Columns follow the projection: index 1 is DISPLAY_NAME and index 2 is
					// NUMBER.
					cursor.moveToPosition(i);

					// 取得联系人名字
					contactName = cursor.getString(1);
					// 取得电话号码
					phoneNumber = cursor.getString(2).replaceAll(" ", "");

					// For example, "+8613800000000" is stored under "13800000000". When two
					// contacts share a number, the later row overwrites the earlier one.
					if (phoneNumber.startsWith("+86")) {
						ContactsData.put(phoneNumber.substring(3), 
								contactName);
					} else {
						ContactsData.put(phoneNumber, 
								contactName);	
					}	

				}
			}

			if (cursor != null) {
				cursor.close();
			}

			// The contact names are ready at this point, so the rows are built now with names
			// attached. After each onStart, this is where the list is first filled.
			dev = CLib.DevLookup(slave_handle);
			if (dev != null) {
				phone_list = dev.phone_list;
				initData(phone_list);
			}
		}
	}
}
