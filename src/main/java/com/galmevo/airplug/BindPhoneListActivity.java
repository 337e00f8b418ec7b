/*
 * Shows the phones bound to the device identified by the "handle" extra, as a scrolling list. Each
 * onResume asks CLib to query the bound phones. When the library later reports UE_BIND_PHONE_LIST
 * through CallbackHandler, initData reads the result into bind_info and tells BindListAdapter to
 * redraw. A UE_INFO_MODIFY event starts a fresh query. initViews runs in onCreate, before the
 * first query in onResume, because initData calls notifyDataSetChanged on the adapter that
 * initViews creates.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.BindPhoneItem;
import com.ixnezo.clib.CLib;

public class BindPhoneListActivity extends BaseActivity{
	TextView bin_phone_tip;
	RelativeLayout venv_bg;
	/**
	 * Stays 0 when the intent carries no extras; it is passed unchanged to every CLib call in this
	 * activity.
	 */
	private int handle = 0;
	private Bundle Extras;
	BindPhone bind_phone;
	private BindListAdapter bind_phone_adapter;
	private ListView list_bind;
	/**
	 * Stays null until a fetch returns items. A later fetch that returns null keeps the previous
	 * array instead of clearing it.
	 */
	private BindPhoneItem[] bind_info=null;
	private class BindListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private BindListAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(this.mContext);
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView can be bound before any data arrives.
			return bind_info == null ? 0 : bind_info.length;
		}

		@Override
		public Object getItem(int position) {
			return bind_info[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				// On first use, the row is inflated and its subviews are cached in a ViewHolder
				// stored as the view's tag. Recycled rows then reuse the holder without calling
				// findViewById again.
				view = mInflater.inflate(R.layout.liststyle_bind_phone, null);
				holder = new ViewHolder();
				holder.initSubView(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}		
			
			BindPhoneItem bind = bind_info[position];
			// A null entry is skipped, and its row's text views are left as they were.
			if(bind == null) return view;
			String bind_mesg = "";		
			// The phone number line is added only when the number is non-blank. The model and time
			// lines are always added. For example, number "123", model "X" and time "T" give
			// label+"123\n"+label+"X\n"+label+"T".
			if(bind.phone_number != null && !bind.phone_number.trim().equals("")){
				bind_mesg += getString(R.string.phone_number);
				bind_mesg += bind.phone_number + "\n";
			}	
			bind_mesg += getString(R.string.bind_apply_mode);
			bind_mesg += bind.phone_model.trim() + "\n";
			bind_mesg += getString(R.string.bind_apply_time);
			bind_mesg += bind.timestamp.trim();
			
			holder.tv_liststyle_bind_modle.setText(bind.bind_name.trim());
			holder.tv_liststyle_bind_mesg.setText(bind_mesg);
			// Listeners are set again on every bind, so a recycled row's handlers capture the
			// current position and item. The click handler does nothing, and the long-click
			// handler returns false, so it does not consume the event.
			addClickListener(holder, position, bind);
			addLongClickListener(holder, position, bind);
			return view;
		}
		private void addClickListener(ViewHolder holder, final int position, final BindPhoneItem bind) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
				}
			});
		}

		private void addLongClickListener(ViewHolder holder, final int position, final BindPhoneItem bind) {
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {	
					return false;
				}
			});
		}
	}
	
	public class ViewHolder {
		View bar;
		TextView tv_liststyle_bind_modle;
		TextView tv_liststyle_bind_mesg;
		ImageView img_choose;
	
		public void initSubView(View v) {
			bar = v.findViewById(R.id.bind_item);
			tv_liststyle_bind_modle =(TextView) v.findViewById(R.id.tv_liststyle_bind_modle);
			tv_liststyle_bind_mesg =(TextView) v.findViewById(R.id.tv_liststyle_bind_mesg);
			img_choose = (ImageView) v.findViewById(R.id.img_item_choose);
		}
	}
	
	private void initData(){
		// Reads the list the library holds for this handle. bind_info is replaced only when both
		// the result and its items are non-null.
		bind_phone = CLib.ClUserGetBindPhoneList(handle);
		if(bind_phone!=null && bind_phone.items!=null){
			bind_info = bind_phone.items;
		}
		bind_phone_adapter.notifyDataSetChanged();
	}
	
	private void initViews(){
		// Hides the page's background layout and shows the bind tip above the list.
		venv_bg.setVisibility(View.GONE);
		bin_phone_tip.setVisibility(View.VISIBLE);
		list_bind =(ListView)findViewById(R.id.list);
		list_bind.setBackgroundResource(R.drawable.com_bank_bg);
		list_bind.setDivider(null);
		bind_phone_adapter = new BindListAdapter(this);
		list_bind.setAdapter(bind_phone_adapter);
	}
	public void CallbackHandler(int event,int obj_handle, int callback_handle){	
		// The base class handles the event first, and then this activity reacts to the list and
		// info events.
		super.CallbackHandler(event, obj_handle, callback_handle);	
		switch(event){
		
		case CLib.UE_BIND_PHONE_LIST:
			initData();
			break;
		case CLib.UE_INFO_MODIFY:
			CLib.ClUserBindPhoneQuery(handle);
			break;
		default:
			break;
		}
	}
	@Override
	protected void initSubView() {
		venv_bg = (RelativeLayout)findViewById(R.id.RelativeLayout_page_list);
		bin_phone_tip = (TextView)findViewById(R.id.bin_phone_tip);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitleVisibility(false);
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			handle = Extras.getInt("handle", 0);
		}
		initViews();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
		// Sets the inherited showBindTip flag before asking CLib to refresh the bind list for this
		// handle.
		showBindTip = true;
		CLib.ClUserBindPhoneQuery(handle);
	}
}
