/*
 * Shows the pending bind-phone requests for the session in the "handle" extra, and lets the user
 * accept one from its row or open its details. onResume attaches a fresh adapter and asks CLib to
 * query the requests. The library answers through CallbackHandler, where a request-list event
 * copies the items into bind_apply_list and refreshes the adapter. That array is the state shared
 * between the callbacks and the rows, which read it directly. An accept tap sends an operation
 * whose result event triggers a fresh query and a dialog or toast chosen by its err_code.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.BindPhoneItem;
import com.ixnezo.clib.BindPhoneResult;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class BindPhoneApplyListActivity extends BaseActivity {
	/**
	 * Session handle from the "handle" extra, or 0 when the intent has no extras; every CLib call
	 * here and in the details page uses it.
	 */
	private int handle = 0;
	BindPhone bindInfo;
	private Bundle Extras;
	/**
	 * Stays null until the first list arrives; getCount treats null as an empty list, but getItem
	 * and getView index it directly.
	 */
	private BindPhoneItem[] bind_apply_list;
	private BindPhoneAdapter bind_adapter;
	RelativeLayout venv_bg;
	ListView list_bind_phone;

	@Override
	public void CallbackHandler(int event, int obj_handle, int source_handle) {
		super.CallbackHandler(event, obj_handle, source_handle);
		// Event 0 only shows a success toast; unknown events fall through with nothing done beyond
		// the base handler.
		switch (event) {
		case 0:
			AlertToast.showAlert(this, getString(R.string.common_success));
			break;
		// A change to the user info triggers a new request query, so the list follows it through
		// the later list event.
		case CLib.UE_INFO_MODIFY:
			CLib.ClUserBindPhoneRequestQuery(handle);
			break;
		case CLib.UE_BIND_PHONE_REQUEST_LIST:
			getBindList();
			break;
		case CLib.UE_BIND_PHONE_OPERATION_RESULT:
			// getBindList keeps the old array when the library returns null, so clearing a single
			// handled request here stops its row from lingering after the re-query.
			if (bind_apply_list.length == 1) {
				bind_apply_list = new BindPhoneItem[0];
				bind_adapter.notifyDataSetChanged();
			}
			CLib.ClUserBindPhoneRequestQuery(handle);
			// The result is read right after the new query is issued; a null result shows nothing.
			BindPhoneResult ret = CLib.ClUserGetBindPhoneOpResult(handle);
			if (null != ret) {
				Log.CLib.i(String.format(
						"批准操作返回值： err_code=%d", ret.err_code));
				// Another phone is already bound: the dialog shows that bind's name and time, and
				// OK only dismisses it.
				if (ret.err_code == CLib.ULGE_OTHER_BIND) {
					String tip = getString(R.string.bind_apply_name)
							+ ret.bind_name + "\n"
							+ getString(R.string.bind_apply_time)
							+ ret.timestamp;
					CustomDialog cd = new CustomDialog(this);
					cd.setTitle(getString(R.string.bind_done))
							.setMessage(tip)
							.setPositiveButton(
									getString(R.string.common_ok),
									new CustomDialogInterface.OnClickListener() {

										@Override
										public void onClick(
												CustomDialogInterface dialog,
												int whichBtn,
												CharSequence btnString) {
											dialog.dismiss();
										}
									}).show();
				} else if (ret.err_code == CLib.ULGE_FULL_BIND) {
					CustomDialog cd = new CustomDialog(this);
					cd.setTitle(getString(R.string.common_prompt))
							.setMessage(getString(R.string.bin_apply_full))
							.setPositiveButton(getString(R.string.common_ok),
									null).show();
				} else if (ret.err_code == CLib.ULGE_NONE) {
					AlertToast
							.showAlert(this, getString(R.string.common_success));
				} else {
					AlertToast.showAlert(this, getString(R.string.common_fail));
				}
			}
			break;
		}
	}

	/**
	 * Adapter over bind_apply_list; rows are recycled, so every visible field and listener is
	 * reset in getView.
	 */
	private class BindPhoneAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private BindPhoneAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Called from each getView; setOnClickListener replaces the listener left by the row's
		 * previous position, so taps always act on the item now shown.
		 */
		private void addClickListener(final ViewHolder holder,
				final int position, final BindPhoneItem bind_apply) {

			holder.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent infor_intent = new Intent(
							BindPhoneApplyListActivity.this,
							BindPhoneInforActivity.class);
					// The extras keys match what BindPhoneInforActivity reads, and that page trims
					// every string, so each field here must be non-null.
					Bundle bundle = new Bundle();
					bundle.putInt("handle", handle);
					bundle.putString("bind_name", bind_apply.bind_name);
					bundle.putString("bind_uuid", bind_apply.bind_uuid);
					bundle.putString("bind_message", bind_apply.bind_message);
					bundle.putString("timestamp", bind_apply.timestamp);
					bundle.putString("phone_number", bind_apply.phone_number);
					bundle.putString("phone_model", bind_apply.phone_model);
					infor_intent.putExtras(bundle);
					startActivity(infor_intent);
				}
			});

			holder.allow_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the item from bind_apply_list at tap time rather than the captured
					// bind_apply; the outcome arrives later as UE_BIND_PHONE_OPERATION_RESULT.
					int ret = CLib.ClUserBindPhoneOperation(handle,
							BindPhone.BIND_PHONE_ACCEPT,
							bind_apply_list[position].bind_uuid.trim());
					Log.CLib.i(String.format("允许操作： ret=%d, handle=0x%08x, action=%d", ret, handle, BindPhone.BIND_PHONE_ACCEPT));
				}
			});
		}

		@Override
		public int getCount() {
			return bind_apply_list == null ? 0 : bind_apply_list.length;
		}

		@Override
		public Object getItem(int position) {
			return bind_apply_list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; the holder rides on the
			// view's tag so findViewById runs once per row.
			if (v == null) {
				v = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.initSubView(v);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			BindPhoneItem bind_apply = bind_apply_list[position];
			holder.txt_desp_line1.setText(bind_apply.bind_name.trim());
			holder.img.setImageResource(R.drawable.bind_phone_incon);
			// Set on every bind because a recycled row may come from a layout state where these
			// were hidden.
			holder.txt_desp_line2.setVisibility(View.VISIBLE);
			holder.allow_btn.setVisibility(View.VISIBLE);
			holder.txt_desp_line2.setText(bind_apply.phone_model.trim());
			addClickListener(holder, position, bind_apply);
			return v;
		}
	}

	public class ViewHolder {
		View bar;
		ImageView img;
		TextView txt_desp_line1; /* 行 1 描述 */
		TextView txt_desp_line2;
		Button allow_btn;

		public void initSubView(View v) {
			bar = v.findViewById(R.id.rel_list_defualt);
			img = (ImageView) v.findViewById(R.id.img_list_defualt);
			txt_desp_line1 = (TextView) v
					.findViewById(R.id.txt_list_defualt_desp1);
			txt_desp_line2 = (TextView) v
					.findViewById(R.id.txt_list_defualt_desp2);
			allow_btn = (Button) v.findViewById(R.id.btn_defaut_butt);
		}

	}

	/**
	 * Pulls the current request list after the list event; when the library returns null the
	 * previous array is kept and the adapter is still refreshed.
	 */
	public void getBindList() {
		bindInfo = CLib.ClUserGetBindPhoneRequestList(handle);
		if (bindInfo != null)
			bind_apply_list = bindInfo.items;
		bind_adapter.notifyDataSetChanged();
	}

	@Override
	protected void initSubView() {
		venv_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
		list_bind_phone = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitleVisibility(false);
		// The page's background layout is hidden here; the list itself gets its background in
		// onResume.
		venv_bg.setVisibility(View.GONE);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}

		DevInfo dev = CLib.DevLookup(handle);
		if (dev == null) {
			return;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The bind tip flag is true while this page is stopped and set false before resume, so the
		// tip is suppressed only while the list is visible.
		BaseActivity.showBindTip = true;
	}

	@Override
	protected void onResume() {
		BaseActivity.showBindTip = false;
		super.onResume();
		list_bind_phone.setBackgroundResource(R.drawable.com_bank_bg);
		list_bind_phone.setDivider(null);
		// A new adapter is attached on every resume, and the query that follows fills it once the
		// list event arrives.
		bind_adapter = new BindPhoneAdapter(BindPhoneApplyListActivity.this);
		list_bind_phone.setAdapter(bind_adapter);
		CLib.ClUserBindPhoneRequestQuery(handle);
	}
}
