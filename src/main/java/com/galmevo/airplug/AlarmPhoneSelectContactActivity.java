package com.galmevo.airplug;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds an alarm phone number to the device of the "handle" extra: the number is typed on a dial
 * pad, or picked from the phone's contacts, which the typed digits filter.
 */
public class AlarmPhoneSelectContactActivity extends BaseActivity {
	private static final int[] DIAL_IDS = {
			R.id.Button_select_contacts_dial_Num0, R.id.Button_select_contacts_dial_Num1,
			R.id.Button_select_contacts_dial_Num2, R.id.Button_select_contacts_dial_Num3,
			R.id.Button_select_contacts_dial_Num4, R.id.Button_select_contacts_dial_Num5,
			R.id.Button_select_contacts_dial_Num6, R.id.Button_select_contacts_dial_Num7,
			R.id.Button_select_contacts_dial_Num8, R.id.Button_select_contacts_dial_Num9,
			R.id.Button_select_contacts_dial_star, R.id.Button_select_contacts_dial_hash};
	private static final String[] DIAL_CHARS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#"};

	private int handle;
	private DevInfo dev;

	private ListView mListView;
	private View mDialLayout;
	private TextView mTvInput;
	private final StringBuilder mInput = new StringBuilder();

	private final List<String[]> mAllContacts = new ArrayList<String[]>();
	private final List<String[]> mShownContacts = new ArrayList<String[]>();
	private ContactAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
			dev = CLib.DevLookup(handle);
		}
		setContentView(R.layout.select_contacts);
		setTitle(getString(R.string.alarm_phone_select_contact));
		new ContactQueryHandler(getContentResolver()).startQuery(0, null, Phone.CONTENT_URI,
				new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mListView = subFindViewById(R.id.ListView_select_contacts_list);
		mDialLayout = subFindViewById(R.id.LinearLayout_select_contacts_dial);
		mTvInput = subFindViewById(R.id.TextView_select_contacts_input);
		mAdapter = new ContactAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addAlarmPhone(mShownContacts.get(position)[1]);
			}
		});

		for (int id : DIAL_IDS) {
			setOnClickListner(subFindViewById(id));
		}
		setOnClickListner(subFindViewById(R.id.Button_select_contacts_delete),
				subFindViewById(R.id.Button_select_contacts_phone),
				subFindViewById(R.id.Button_select_contacts_keyboard_show));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		int id = v.getId();
		for (int i = 0; i < DIAL_IDS.length; i++) {
			if (id == DIAL_IDS[i]) {
				mInput.append(DIAL_CHARS[i]);
				onInputChanged();
				return;
			}
		}
		if (id == R.id.Button_select_contacts_delete) {
			if (mInput.length() > 0) {
				mInput.deleteCharAt(mInput.length() - 1);
				onInputChanged();
			}
		} else if (id == R.id.Button_select_contacts_phone) {
			addAlarmPhone(mInput.toString());
		} else if (id == R.id.Button_select_contacts_keyboard_show) {
			mDialLayout.setVisibility(mDialLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	private void onInputChanged() {
		mTvInput.setText(mInput.toString());
		filterContacts();
	}

	/**
	 * Keeps the contacts whose number (without spaces and dashes) contains the typed digits.
	 */
	private void filterContacts() {
		mShownContacts.clear();
		String key = mInput.toString();
		for (String[] contact : mAllContacts) {
			if (key.length() == 0 || contact[1].contains(key))
				mShownContacts.add(contact);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void addAlarmPhone(String phone) {
		String number = phone == null ? "" : phone.replace(" ", "").replace("-", "");
		if (!MyUtils.isPhoneNumber(number)) {
			AlertToast.showAlert(this, getString(R.string.err_input_phone_err));
			return;
		}
		dev = CLib.DevLookup(handle);
		if (dev == null) {
			AlertToast.showAlert(this, getString(R.string.common_fail));
			return;
		}
		if (MyUtils.containPhoneNumber(number, dev.phone_list)) {
			AlertToast.showAlert(this, getString(R.string.alarm_same_phone));
			return;
		}
		int ret = CLib.ClUserAddAlarmPhone(dev.handle, number);
		if (ret != CLib.RS_OK) {
			CLib.showRSErro(this, ret);
			return;
		}
		finish();
	}

	private class ContactQueryHandler extends AsyncQueryHandler {
		ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			mAllContacts.clear();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(0);
					String number = cursor.getString(1);
					if (number == null)
						continue;
					mAllContacts.add(new String[]{name == null ? number : name,
							number.replace(" ", "").replace("-", "")});
				}
				cursor.close();
			}
			filterContacts();
		}
	}

	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mShownContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return mShownContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AlarmPhoneSelectContactActivity.this)
						.inflate(R.layout.select_contacts_t9_list_item, parent, false);
			}
			String[] contact = mShownContacts.get(position);
			((TextView) convertView.findViewById(R.id.TextView_select_contacts_t9_name)).setText(contact[0]);
			((TextView) convertView.findViewById(R.id.TextView_select_contacts_t9_number)).setText(contact[1]);
			return convertView;
		}
	}
}
