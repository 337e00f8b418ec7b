/*
 * Asks an ad server for the current ad list and turns its JSON reply into Bundle values and a list
 * of AdvImgDown entries. makeSendBuffer fills the inherited params and url from the request
 * Bundle. processResult then reads the reply into the inherited data Bundle. Every top-level reply
 * field is optional and falls back to a default.
 */
package com.ixnezo.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixnezo.upperclass.AdvImgDown;
import com.ixnezo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvImg extends HttpPacket {
	String down_url;
	String str_img_name;

	/**
	 * platform and language default to android and chinese. sn and adid are sent only when
	 * non-empty, while the other values are added as given, null included. Returns 0 whether or
	 * not an exception occurred.
	 */
	@Override
	public int makeSendBuffer(Bundle data) {
		try {
			String platform=data.getString("platform");
			String language=data.getString("language");
			String apptype=data.getString("apptype");
			String appver=data.getString("appver");
			String width=data.getString("width");
			String height=data.getString("height");
			String sn = data.getString("sn");
			String adid = data.getString("adid");

			if (platform==null)
				platform="android";
			if (language==null)
				language="chinese";
			params.add("language", language);
			params.add("platform", platform);
			params.add("width", width);
			params.add("height", height);
			params.add("apptype", apptype);
			params.add("appver", appver);
			if (!TextUtils.isEmpty(sn)){
				params.add("sn", sn);
			}
			if (!TextUtils.isEmpty(adid)){
				params.add("adid", adid);
			}
			url = "http://api.adserver.example/cgi-bin/i8_adinfo";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	protected void processResult(String resp) throws IOException,
			DsProtocolException, JSONException {
		System.out.println("xxxaaa advert response json ---->" + resp);
		JSONObject json = new JSONObject(resp);

		String language = "";
		int version = 0;
		String errordesc = "";
		int result = 0;

		int count = 0;
		if (json.has("count"))
			count = json.getInt("count");

		int checktime = 0;
		if (json.has("checktime"))
			checktime = json.getInt("checktime");

		// Defaults to -1 when the reply omits it, whereas the other counters default to 0.
		int ad_is_enable = -1;
		if (json.has("ad_is_enable"))
			ad_is_enable = json.getInt("ad_is_enable");

		int ad_showtime = 0;
		if (json.has("ad_showtime"))
			ad_showtime = json.getInt("ad_showtime");

		if (json.has("language"))
			language = json.getString("language");

		if (json.has("version"))
			version = json.getInt("version");

		if (json.has("errordesc"))
			errordesc = json.getString("errordesc");

		if (json.has("result"))
			result = json.getInt("result");

		data.putInt("version", version);
		data.putInt("count", count);
		data.putInt("ad_is_enable", ad_is_enable);
		data.putInt("checktime", checktime);
		data.putInt("ad_showtime", ad_showtime);
		data.putInt("result", result);


		data.putString("language", language);
		data.putString("errordesc", errordesc);

		// The list is parsed only when count is positive, and the loop runs count times, not over
		// the array's length. If the array holds fewer entries, getJSONObject throws inside the
		// try. The entries parsed so far are kept and adv_extra_data is not stored, but the raw
		// response and the partial list are still stored.
		if (count > 0) {
			ArrayList<AdvImgDown> tempList = new ArrayList<AdvImgDown>(count);
			// A missing ad_list throws JSONException out of processResult, because this read sits
			// outside the try.
			String ad_list = json.getString("ad_list");
			try {
				JSONArray arr = new JSONArray(ad_list);
				Log.Http.d("GetAdvImg result "+arr);
				for (int i=0;i<count;i++){
					AdvImgDown ad = new AdvImgDown();
					JSONObject obj = arr.getJSONObject(i);
					// 只覆盖服务器返回的字段，其余保留默认值
					if (obj.has("pageindex"))
						ad.pageindex = obj.getInt("pageindex");

					if (obj.has("is_add_info"))
						ad.is_add_info = obj.getInt("is_add_info");

					if (obj.has("animation"))
						ad.animation = obj.getInt("animation");

					if (obj.has("ad_page_url"))
						ad.ad_page_url = obj.getString("ad_page_url");

					if (obj.has("ad_imgpath"))
						ad.ad_imgpath = obj.getString("ad_imgpath");

					if (obj.has("ad_linkurl"))
						ad.ad_linkurl = obj.getString("ad_linkurl");

					tempList.add(ad);
				}
				data.putString("adv_extra_data", ad_list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data.putString("adv_http_response", resp);
			data.putSerializable("AdvImgDownList", tempList);
		}

	}
}
