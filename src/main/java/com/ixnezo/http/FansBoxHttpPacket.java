/*
 * Carries one request to the fansbox server and posts its parsed reply to a Handler. The
 * constructor only stores the input Bundle. sendPost runs on the worker thread: makeSendBuffer
 * turns the input into HttpParameters, Utility.openUrl posts them to the chosen URL, and
 * makeResult parses the JSON reply into a fresh data Bundle. That Bundle is then sent to the
 * handler under the stored what. opType, url and params are set by makeSendBuffer and read later
 * in the same sendPost, so it must run first.
 */
package com.ixnezo.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansBoxHttpPacket {
	/**
	 * Return codes of makeSendBuffer; only SEND_SUCCESS leads to a network call.
	 */
	public static final int DATA_ERROR = 0;
	public static final int URL_ERROR = 1;
	public static final int SEND_SUCCESS = 2;

	//错误消息码
	public static final int NO_ERROR = 1;//没有错误
	/**
	 * Values put under "err_msg" in the reply: NO_ERROR (1) after a fully parsed reply, or one of
	 * these for the exception that stopped it.
	 */
	public static final int ERROR_MSG_DSPRO = 2;
	public static final int ERROR_MSG_IO = 3;
	public static final int ERROR_MSG_JSON = 4;

	private Handler handler;
	
	protected String url;//post操作要发送到的url
	
	/**
	 * Reply Bundle, replaced at the start of every sendPost, so a packet sent again carries no old
	 * results.
	 */
	protected Bundle data;
	/**
	 * Request Bundle as built by FansBoxHttpConnect; only read here.
	 */
	private Bundle input;
	private String methodPost = "POST";
	protected int opType;
	protected HttpParameters params;
	private Context context;
	private int what;
	
	public FansBoxHttpPacket(Context context, Bundle data, Handler h, int w) {
		this.context = context;
		this.handler = h;
		this.what = w;
		this.input = data;
	}
	
	/**
	 * Returns the lowercase hex MD5 of msg, 32 characters for the 16-byte digest, or null if
	 * hashing fails, including for a null msg. Bytes come from the platform default charset, so
	 * the hash of non-ASCII text depends on that encoding.
	 */
	public static final String MD5(String msg) {
		char md5String[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8' ,'9',
                                      'a', 'b', 'c', 'd', 'e', 'f'};
	    try {  
	    	byte[] btInput = msg.getBytes();  
	        // 获得MD5摘要算法的 MessageDigest 对象  
	        MessageDigest mdInst = MessageDigest.getInstance("MD5");  
	        // 使用指定的字节更新摘要  
	        mdInst.update(btInput);  
	        // 获得密文  
	        byte[] md = mdInst.digest();  
	        // 把密文转换成十六进制的字符串形式  
	        int j = md.length;  
	        char str[] = new char[j * 2];  
	        int k = 0;  
	        for (int i = 0; i < j; i++) {  
	            byte byte0 = md[i];  
	            // byte0 is promoted to a sign-extended int, so the & 0xf is needed: for byte 0xA3
	            // (-93), >>> 4 gives a large int whose low four bits are 0xA, written as 'a', and
	            // the next line writes '3'.
	            str[k++] = md5String[byte0 >>> 4 & 0xf];    //  取字节中高 4 位的数字转换, >>>为逻辑右移，将符号位一起右移  
	            str[k++] = md5String[byte0 & 0xf];          //  取字节中低 4 位的数字转换  
	         }  
	        return new String(str);  
	       } catch (Exception e) {  
	         e.printStackTrace();  
	         return null;  
	      }  
	}
	
	/**
	 * Lets the network call throw DsProtocolException or IOException up to sendPost, which maps
	 * each to an err_msg code.
	 */
	private String sendRequest(Context context, String url,
			HttpParameters params, String httpMethod)
			throws DsProtocolException, IOException {
		String resp = null;

		// send to the server
		resp = Utility.openUrl(context, url, httpMethod, params);
		return resp;
	}
	

	
	/**
	 * Copies ten fixed fields of a device record into data; a missing field throws JSONException,
	 * so sendPost reports ERROR_MSG_JSON while data keeps the fields already copied.
	 */
	protected void deviceDetail(JSONObject json) throws JSONException {
		data.putString("sn", json.getString("sn"));
		data.putString("industry_main", json.getString("industry_main"));
		data.putString("industry_sub", json.getString("industry_sub"));
		data.putString("province", json.getString("province"));
		data.putString("city", json.getString("city"));
		data.putString("section", json.getString("section"));
		data.putString("shop_name", json.getString("shop_name"));
		data.putString("detail_address", json.getString("detail_address"));
		data.putString("first_used_time", json.getString("first_used_time"));
		data.putString("last_update_time", json.getString("last_update_time"));
	}
	
	/**
	 * Fills b with one entry per device, keyed by sn with detail_address as value, from the
	 * optional direct and share arrays; a sn in both keeps the share address because it is written
	 * last.
	 */
	protected void getDevAddrs(JSONObject json, Bundle b) throws JSONException {
		if(json.has("direct")) {
			JSONArray ja = json.getJSONArray("direct");
			int num = ja.length();
			for(int i = 0; i < num; i++) {
				JSONObject jo = ja.getJSONObject(i);
				b.putString(jo.getString("sn"), jo.getString("detail_address"));
			}
		}
		if(json.has("share")) {
			JSONArray ja = json.getJSONArray("share");
			int num = ja.length();
			for(int i = 0; i < num; i++) {
				JSONObject jo = ja.getJSONObject(i);
				b.putString(jo.getString("sn"), jo.getString("detail_address"));
			}
		}
	}
	
	
	/**
	 * A reply without result throws IOException, so sendPost reports ERROR_MSG_IO rather than
	 * ERROR_MSG_JSON.
	 */
	protected void makeResult(String resp) throws IOException,
			DsProtocolException, JSONException {
		System.out.println("receive:" + resp);
		JSONObject json = new JSONObject(resp);
		
		if (!json.has("result")) {
			throw new IOException("Error data");
		} else {
				String result = json.getString("result");
				data.putString("result", result);
				if(result != null) {
					if(json.has("errormsg")) {
						data.putString("errormsg", json.getString("errormsg"));
					}
					// flag stays true for the four actions that parse data; for the others the
					// reply holds only result and errormsg.
					boolean flag = true;
					ArrayList<String> pData = new ArrayList<String>();
					int size = 0;
					switch (opType) {
						default:
							flag = false;
							break;
						case FansBoxHttpConnect.ACTION_SHARED_DEVICES_TO_ME://return sn
							JSONArray sn = json.getJSONArray("data");
							size = sn.length();
							for(int i = 0; i < size; i++) {
								JSONObject tmp= sn.getJSONObject(i);
								pData.add(tmp.getString("sn"));
							}
							break;
						case FansBoxHttpConnect.ACTION_THIS_DEVICE_SHARED_TO: //return username
							JSONArray usr = json.getJSONArray("data");
							size = usr.length();
							for(int i = 0; i < size; i++) {
								JSONObject tmp= usr.getJSONObject(i);
								pData.add(tmp.getString("username"));
							}
							break;
							
						case FansBoxHttpConnect.ACTION_DEVICE_DETAIL:
							deviceDetail(json.getJSONObject("data"));
							break;
						case FansBoxHttpConnect.ACTION_GET_DETAIL_ADDR:
							Bundle addrbn = new Bundle();
							this.getDevAddrs(json.getJSONObject("data"), addrbn);
							data.putBundle("detail_address", addrbn);
							break;
					}
					// Only the two list actions fill pData; an empty list, such as no shared
					// devices, leaves no "data" key at all.
					if (flag && pData.size() != 0)
						data.putStringArrayList("data", pData);
				} 
		}
	}
	
	protected int makeSendBuffer(Bundle input) {
		String username = input.getString("username");
		String userpwd = input.getString("userpwd");
		String device_sn = input.getString("device_sn");
		String url = input.getString("url");
		String is_send_msg = input.getString("is_send_msg");
		String msg = input.getString("msg");		
		// Kept in the field because makeResult picks its parsing case from it.
		opType= input.getInt("opType");
		params = new HttpParameters();
		// Required fields are checked per action, and a missing one returns DATA_ERROR before any
		// network call.
		switch (opType) {
		default:
			return URL_ERROR;
		case FansBoxHttpConnect.ACTION_SHARED_DEVICES_TO_ME:
			if(username == null) return DATA_ERROR;
			params.add("username", username);
			break;
		case FansBoxHttpConnect.ACTION_THIS_DEVICE_SHARED_TO:
			if(device_sn == null) return DATA_ERROR;
			params.add("device_sn", device_sn);
			break;	
		case FansBoxHttpConnect.ACTION_SHARE_THIS_DEVICE_TO_OTHERS:
			if(is_send_msg == null || username == null || device_sn == null) return DATA_ERROR;
			params.add("is_send_msg", is_send_msg);
			if(msg != null)
				params.add("msg", msg);	
			params.add("username", username);
			params.add("device_sn", device_sn);
			break;
		case FansBoxHttpConnect.ACTION_DEL_SHAREDEVICE_FROM:
			if(username == null || device_sn == null) return DATA_ERROR;
			params.add("username", username);
			params.add("device_sn", device_sn);
			break;
		case FansBoxHttpConnect.ACTION_DEVICE_DETAIL:
			if(device_sn == null) return DATA_ERROR;
			params.add("device_sn", device_sn);
			break;
		case FansBoxHttpConnect.ACTION_GET_DETAIL_ADDR:
			params.add("username", username);
			break;
		case FansBoxHttpConnect.ACTION_SERVER_LOGIN:
			if(username == null || userpwd == null) return DATA_ERROR;
			params.add("username", username);
			// Only the MD5 hex of the password is sent, not the text given to setUserpwd.
			params.add("userpwd", MD5(userpwd));
			break;
		case FansBoxHttpConnect.ACTION_SERVER_LOGOUT:
			break;
		}
		// url is set only on success; on an error return sendPost makes no request.
		this.url = url;
		return SEND_SUCCESS;
	}
	
	/**
	 * On DATA_ERROR or URL_ERROR the handler still gets a message, but with an empty Bundle and no
	 * err_msg. On a caught exception err_msg holds the matching code, and data keeps whatever
	 * makeResult had added.
	 */
	public void sendPost() {
		data = new Bundle();
		if (makeSendBuffer(input) == SEND_SUCCESS) {
			try {
				String response = sendRequest(context, url, params, methodPost);
				makeResult(response);
				// Put only after makeResult returns, so NO_ERROR means the reply was fully parsed.
				data.putInt("err_msg", NO_ERROR);
			}catch(DsProtocolException e) {
				data.putInt("err_msg", ERROR_MSG_DSPRO);
				e.printStackTrace();
			}catch(IOException e) {
				data.putInt("err_msg", ERROR_MSG_IO);
				e.printStackTrace();
			}catch (JSONException e) {
				data.putInt("err_msg", ERROR_MSG_JSON);
				e.printStackTrace();
			}
		}
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
}
