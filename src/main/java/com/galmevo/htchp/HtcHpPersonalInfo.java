/*
 * Collects a user's contact details for the device picked by the handle in the launching intent
 * and uploads them to a configurable server as a form POST, along with the device's fault and
 * protection codes. onCreate reads the handle, loads the device-type names and fills in the serial
 * and type labels. The OK button then builds a signed form in onClickOk and sends it on a new
 * thread. showResponseResult reads the response body and passes it as a message to
 * postResultHandle, which parses a result code on the thread that created the activity and closes
 * the page on success.
 */
package com.galmevo.htchp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.HtchpFaultStat;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyCrypt;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HtcHpPersonalInfo extends BaseActivity
{
	private ImageView ivName, ivPhone, ivPasswd, ivEmail, ivAddr, ivSn, ivDevType;
	private EditText etName, etPhone, etPasswd, etEmail, etAddr;
	private TextView tvSn, tvDevType;
	private Button btOk;
	private DevInfo devInfo;
	/**
	 * Key passed to MyUtils.getDevByHandle to find the device; it is 0 when the extra is missing.
	 */
	private int handle;
	
	private String[] devTypes;
	
	/**
	 * Rebuilt on each OK press; the worker thread keeps its own reference to the list through
	 * sendList.
	 */
	private List<NameValuePair> pairList = new ArrayList<NameValuePair>();
	/**
	 * Upload address, taken from the htc.server.url system property when that is set, otherwise
	 * from the built-in default.
	 */
	private String url = System.getProperty("htc.server.url", "".length() == 0 ? "https://htc-server.example/cgi-bin/htc" : "http://203.0.113.45/cgi-bin/htc"); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_htchp_personal_info);
		getIntentData();
		initData();
		initView();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	private void getIntentData()
	{
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so this page must be started with
		// a Bundle that holds "handle".
		handle = bundle.getInt("handle", 0);
	}
	
	private void initData()
	{
		devTypes = this.getResources().getStringArray(R.array.htchp_dev_types);
	}
	
	/**
	 * Uses the view fields set in initSubView and the devTypes array from initData, so it must run
	 * after both.
	 */
	private void initView()
	{
        setTitle(getString(R.string.htchp_person_info_title));
        
        ivName.setColorFilter(main_color);
        ivPhone.setColorFilter(main_color);
        ivPasswd.setColorFilter(main_color);
        ivEmail.setColorFilter(main_color);
        ivAddr.setColorFilter(main_color);
        ivSn.setColorFilter(main_color);
        ivDevType.setColorFilter(main_color);
        
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if(null != devInfo && null != devInfo.com_udp_info)
        {
        	HtcHp pinfo = (HtcHp) devInfo.com_udp_info.device_info;
        	tvSn.setText(pinfo.tb_sn);
    		// dev_info indexes into htchp_dev_types; a value at or past the array length shows the
    		// unknown-type string instead.
    		if( pinfo.other_info.dev_info < devTypes.length )
    		{
    			tvDevType.setText(devTypes[pinfo.other_info.dev_info]);
    		}
    		else
    		{
    			tvDevType.setText(getString(R.string.htchp_dev_type_unkown));
    		}
        }
	}
	
    /**
     * Nothing is sent unless the device entry holds an HtcHp with a 17-character barcode. The
     * form's fields are built from the text boxes, the device, the current UTC time and the fault
     * bits, and an MD5 auth value is added before the POST starts.
     */
    private void onClickOk()
    {
        if( devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null
                && devInfo.com_udp_info.device_info instanceof HtcHp )
	    {
    		HtcHp pinfo = (HtcHp) devInfo.com_udp_info.device_info;
    		
    		String[] breakDownCode = this.getResources().getStringArray(R.array.htchp_breakdown_codes);
    
    		// Any barcode length other than 17 is reported as unbound, and no request is made.
    		if( pinfo == null || pinfo.tb_sn.length() != 17 )
    		{
    			AlertToast.showAlert(this, getString(R.string.htchp_personal_unbind));
    			return;
    		}
    		
    		String name = etName.getText().toString();
    		String phone = etPhone.getText().toString();
    		String password = etPasswd.getText().toString();
    		String email = etEmail.getText().toString();
    		String addr = etAddr.getText().toString();
    
    		// dev_sn is the device's own serial, which is separate from the barcode sent as
    		// "barcode".
    		String sn = String.valueOf(devInfo.sn);
    		// The type is sent as the displayed label text, so it is whatever initView put there,
    		// including the unknown-type string.
    		String device_type = tvDevType.getText().toString();
    		String timeStr = TimeUtils.getUtcTimer();
    
    		ArrayList<Integer> faultList = new ArrayList<Integer>();
    		
    		ArrayList<Integer> tmpIndexList = null;
    		
    		// Each bit of dev_fault is kept only when its position is listed in faultValidBit.
    		// Kept positions index directly into htchp_breakdown_codes.
    		if( pinfo.fault_stat.dev_fault != 0 )
    		{
    			tmpIndexList = MyUtils.getSetBits(pinfo.fault_stat.dev_fault);
    
    			for (int i = 0; i < tmpIndexList.size(); i++)
    			{
    				for (int j = 0; j < HtchpFaultStat.faultValidBit.length; j++)
    				{
    					if (tmpIndexList.get(i) == 1 && i == HtchpFaultStat.faultValidBit[j])
    					{
    						faultList.add(i);
    						break;
    					}
    				}
    			}
    		}
    
    		// Works like the dev_fault pass, but checks against protectValidBit and adds the
    		// offset before storing, so fault and protection codes share one list.
    		if( pinfo.fault_stat.dev_guard != 0 )
    		{
    			tmpIndexList = MyUtils.getSetBits(pinfo.fault_stat.dev_guard);
    
    			for (int i = 0; i < tmpIndexList.size(); i++)
    			{
    				for (int j = 0; j < HtchpFaultStat.protectValidBit.length; j++)
    				{
    					if (tmpIndexList.get(i) == 1 && i == HtchpFaultStat.protectValidBit[j])
    					{
    						// protection codes follow the fault codes in htchp_breakdown_codes
    						faultList.add(i + 9);
    						break;
    					}
    				}
    			}
    		}
    
    		// The digest covers the device serial, barcode, time string and a fixed key, joined in
    		// that order. Changing any of them, or their order, changes the auth value.
    		String must_send_str = sn + pinfo.tb_sn + timeStr + "HTC_SRV_KEY_PLACEHOLDER";
    
    		byte[] md5_result = null;
    		try 
    		{
    			md5_result = MyCrypt.encodeByMd5(must_send_str.getBytes("UTF-8"), must_send_str.getBytes("UTF-8").length);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    			AlertToast.showAlert(this, getString(R.string.htchp_breakdow_appl_fail));
    			return;
    		}
    		// A null digest is handled the same way as an exception: an alert is shown and no
    		// request is sent.
    		if (md5_result == null) 
    		{
    			AlertToast.showAlert(this, getString(R.string.htchp_breakdow_appl_fail));
    			return;
    		}
    		
    		BasicNameValuePair nvp1 = new BasicNameValuePair("req_op", "upload");
    		BasicNameValuePair nvp2 = new BasicNameValuePair("dev_sn", sn);
    		BasicNameValuePair nvp3 = new BasicNameValuePair("dev_type", device_type);
    		BasicNameValuePair nvp4 = new BasicNameValuePair("barcode", pinfo.tb_sn);
    		BasicNameValuePair nvp5 = new BasicNameValuePair("username", name);
    		BasicNameValuePair nvp6 = new BasicNameValuePair("phone", phone);
    		BasicNameValuePair nvp7 = new BasicNameValuePair("email", email);
    		BasicNameValuePair nvp8 = new BasicNameValuePair("address", addr);
    		BasicNameValuePair nvp9 = null;
    		
    		// Codes are joined with commas in the order they were found. For example, a list of
    		// [2, 11] becomes breakDownCode[2] + "," + breakDownCode[11].
    		if( faultList.size() > 0 )
    		{
    			if( faultList.size() == 1 )
    			{
    				nvp9 = new BasicNameValuePair("error_code", breakDownCode[faultList.get(0)]);
    			}
    			else 
    			{
    				String errStr = breakDownCode[faultList.get(0)];
    				for( int l = 1; l < faultList.size(); ++l )
    				{
    					errStr += "," + breakDownCode[faultList.get(l)];
    				}
    				nvp9 = new BasicNameValuePair("error_code", errStr);
    			}
    		}
    		else
    		{
    			// With no faults, the field is still sent, as an empty string.
    			nvp9 = new BasicNameValuePair("error_code", "");
    		}
    		
    		BasicNameValuePair nvp10 = new BasicNameValuePair("time", timeStr);
    		// The digest goes out as lowercase hex.
    		BasicNameValuePair nvp11 = new BasicNameValuePair("auth",MyCrypt.byte2hex(md5_result).toLowerCase());
    		
    		pairList = new ArrayList<NameValuePair>();
    		pairList.add(nvp1);
    		pairList.add(nvp2);
    		pairList.add(nvp3);
    		pairList.add(nvp4);
    		pairList.add(nvp5);
    		pairList.add(nvp6);
    		pairList.add(nvp7);
    		pairList.add(nvp8);
    		pairList.add(nvp9);
    		pairList.add(nvp10);
    		pairList.add(nvp11);
    		final List<NameValuePair> sendList = pairList;
    
    		// The network call runs off the UI thread, and its outcome comes back through
    		// postResultHandle.
    		new Thread()
    		{
    			public void run()
    			{
    				try 
    				{
    					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(sendList);
    					HttpPost post = new HttpPost(url);
    					post.setEntity(entity);
    					HttpClient httpclient = new DefaultHttpClient();
    					HttpResponse response = httpclient.execute(post);
    					showResponseResult(response);
    				}
    				catch (Exception e)
    				{
    					e.printStackTrace();
    					AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.htchp_breakdow_appl_fail));
    				}
    			}
    		}.start();
     	}
        else
        {
	        AlertToast.showAlert(this, getString(R.string.cant_find_device));
        }
	}
	
	/**
	 * Created when the activity is constructed, so it handles messages on that thread's looper. It
	 * reads only the first comma-separated field of the body. For example, {"result":0,"msg":"ok"}
	 * gives the first field {"result":0, then kv[1] is 0, so the code is 0 and the page finishes.
	 * If the body is null, nothing is shown.
	 */
	private Handler postResultHandle = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			if( msg.what == 0 )
			{
				Bundle bundle = msg.getData();
				String msgResult = bundle.getString("result");
				
				int resultCode = -1;
				if( msgResult != null )
				{
    				String[] fields = msgResult.split(",");
    				if( null != fields && fields.length > 0 )
    				{
    					String[] kv = fields[0].split(":");
    					if( null != kv && kv.length >= 2 )
    					{
    						String vStr = kv[1].replace("\"", "").trim();
    						
    						try 
    						{
    							resultCode = Integer.valueOf(vStr);
    						} 
    						catch (Exception e) 
    						{
    							e.printStackTrace();
    							resultCode = -1;
    							Log.Activity.e("htchp 错误申报，服务器返回错误,返回值为 " + msgResult);
    						}
    						
    						// Only a parsed code of 0 closes the page; any other value, including
    						// the -1 left by a parse error, shows the failure alert.
    						if( resultCode != 0 )
    						{
    							AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.htchp_breakdow_appl_fail));
    						}
    						else
    						{
    							finish();
    						}
    					}
    					else
    					{
    						AlertToast.showAlert(HtcHpPersonalInfo.this, getString(R.string.htchp_breakdow_appl_fail));
    					}
    				}
				}
			}
			
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	
	/**
	 * Joins the body's lines with no separators, decoding with the platform default charset, then
	 * posts the result as message 0 under the key "result". A null response returns without
	 * posting anything, so no alert is shown.
	 */
	private void showResponseResult(HttpResponse resp)
	{
		if (null == resp)
		{
			return;
		}
		HttpEntity entity = resp.getEntity();
		try {
			InputStream stream = entity.getContent();
			BufferedReader reader;
			reader = new BufferedReader(
					new InputStreamReader(stream));
			StringBuilder builder = new StringBuilder();
			String result = "";
			while ((result = reader.readLine()) != null) {
				builder.append(result);
			}
			if(null != postResultHandle)
			{
    			Message msg = new Message();
    			Bundle bundle = new Bundle();
    			bundle.putString("result", builder.toString());
    			msg.what = 0;
    			msg.setData(bundle);
    			postResultHandle.sendMessage(msg);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only the OK button is routed here, because it is the only view registered in initSubView.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) 
	{
		if(v != null)
		{
    		switch (v.getId()) 
    		{
    			case R.id.button_ok:
    				onClickOk();
    				break;
    	
    			default:
    				break;
    		}
		}
	}

	/**
	 * Binds every view field that initView and onClickOk use. The OK button is the only view that
	 * gets the shared click listener.
	 */
	@Override
	protected void initSubView() 
	{
		btOk = (Button) findViewById(R.id.button_ok);
		etName = (EditText) findViewById(R.id.name_et);
		etPhone = (EditText) findViewById(R.id.phone_et);
		etPasswd = (EditText) findViewById(R.id.passwd_et);
		etEmail = (EditText) findViewById(R.id.email_et);
		etAddr = (EditText) findViewById(R.id.addr_et);
		tvSn = (TextView) findViewById(R.id.sn_tv);
		tvDevType = (TextView) findViewById(R.id.dev_type_tv);
		
		ivName = (ImageView) findViewById(R.id.name_img);
		ivPhone = (ImageView) findViewById(R.id.phone_img);
		ivPasswd = (ImageView) findViewById(R.id.passwd_img);
		ivEmail = (ImageView) findViewById(R.id.email_img);
		ivAddr = (ImageView) findViewById(R.id.addr_img);
		ivSn = (ImageView) findViewById(R.id.sn_img);
		ivDevType = (ImageView) findViewById(R.id.dev_type_img);

		setSubViewOnClickListener(findViewById(R.id.button_ok));
	}
}
