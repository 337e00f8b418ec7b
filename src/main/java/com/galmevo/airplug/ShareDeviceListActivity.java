/*
 * Lists the users a device has been shared with and cancels a share when a row is tapped. init
 * reads the user names ("data") and the device serial ("title") from the intent, then builds
 * MyAdapter over that same list. A tap fills the shared FansBoxHttpConnect instance with that user
 * and serial and posts request type 3; its reply comes back to handler as message 1004. On success
 * the handler removes the tapped row, and it closes the screen once no users remain.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.http.FansBoxHttpConnect;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;

public class ShareDeviceListActivity extends BaseActivity {
	
	private ListView listView ;
	private ArrayList<String> dataList;
	private MyAdapter adapter;
	private Context context;
	private Handler handler;
	private ProgressDialog pDialog;
	private FansBoxHttpConnect fbConnect;
	private int currentPosition;
	private String device_sn;
	
	public void init() 
	{
		fbConnect = FansBoxHttpConnect.getInstance();
		Intent intent=getIntent();
		// A missing list shows a toast and finishes before the adapter or handler is set up.
		dataList = intent.getStringArrayListExtra("data");
		if (dataList == null) {
			AlertToast.showAlert(this, getString(R.string.fail_receive)); 
			finish();
			return;
		}
		
		device_sn = intent.getStringExtra("title");
		
		setTitle(getString(R.string.device)+":"+device_sn);
		adapter = new MyAdapter(this, dataList);
		listView.setAdapter(adapter);
		
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Only message 1004 is handled. The bundle's result string selects the outcome:
				// success, the server's errormsg for "fail", or a generic failure for null or any
				// other value.
				if (msg.what == 1004) {
					
					// dismiss progress dialog
					pDialog.dismiss();
					
					Bundle bundle = msg.getData();
					String result = bundle.getString("result");
					if (result == null) {
						AlertToast.showAlert(context, getString(R.string.cancel_sharing_fail)); 
					}else if (result.equals("fail")) {
						AlertToast.showAlert(context, bundle.getString("errormsg")); 
					}else if (result.equals("success")) {
						// currentPosition is the index saved by the row tap; dataList is the
						// adapter's own list, so this removal also changes what the adapter shows.
						dataList.remove(currentPosition);
						AlertToast.showAlert(context, getString(R.string.cancel_sharing_success)); 
						
						// After finish is requested on an empty list, notifyDataSetChanged below
						// still runs.
						if (dataList.size() == 0) {
							finish();
						}
						adapter.notifyDataSetChanged();
					}else {
						AlertToast.showAlert(context, getString(R.string.cancel_sharing_fail)); 
					}
				}

				return false;
			}
		});
		
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listView = (ListView) findViewById(R.id.common_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared_devices_for_me);
		context = this;
		init();
	}

	public class ViewHolder{
		TextView textView; 
	}
	
	public class MyAdapter extends BaseAdapter{

		private ArrayList<String> arrayList;
		private LayoutInflater inflater; 
		private Context context;
		
		public MyAdapter(Context context, ArrayList<String> arrayList){
			this.context = context;
			// Keeps a reference to the caller's list, so changes made through dataList appear
			// after notifyDataSetChanged.
			this.arrayList = arrayList;
			this.inflater = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)); 
		}
		
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View currentView, ViewGroup parent) {

			ViewHolder viewHolder;
			
			if (currentView != null) {
				// 取得ViewHolder对象
				viewHolder = (ViewHolder) currentView.getTag();
				// 设置文字
				viewHolder.textView.setText(getString(R.string.already_shared_to_user)+arrayList.get(pos));
			}else{
				// 构建一个ViewHolder对象
				viewHolder = new ViewHolder();
				// 填充布局
				currentView = inflater.inflate(R.layout.share_devices_item,null);
				// 取得textview对象
				viewHolder.textView = (TextView) currentView.findViewById(R.id.share_device_sn);
				// 设置文字
				viewHolder.textView.setText(getString(R.string.already_shared_to_user)+arrayList.get(pos));
				// 绑定ViewHolder对象
				currentView.setTag(viewHolder);
			}
			
			View v = currentView.findViewById(R.id.share_device_item_linear_layout);
			
			// The listener is set again on each bind so that pos matches the row now shown in a
			// recycled view.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					fbConnect.setUsername(arrayList.get(pos));
					fbConnect.setDevice_sn(device_sn);
					fbConnect.sendPostRequest(context, handler, 1004, 3);
					
					// Position and dialog are stored after the request is sent; the handler reads
					// both when it handles the 1004 reply.
					currentPosition = pos; 
					pDialog = ProgressDialog.show(context, "", getString(R.string.handling));
					pDialog.setCancelable(true);
				}
			});
			return currentView;
		}
	}
	
}
