package com.ixnezo.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBannerImg extends HttpPacket {

	@Override
	public int makeSendBuffer(Bundle data) {
		try {
			String language=data.getString("language");
			String isnew=data.getString("isnew");
			String sn = data.getString("sn");
			String devsn = data.getString("devsn");
			String vendorid = data.getString("vendorid");
			String version = data.getString("version");
			String apptype = data.getString("apptype");

			if (language==null)
				language="chinese";
			params.add("language", language);
			if (!TextUtils.isEmpty(isnew)){
				params.add("isnew", isnew);
			}
			if (!TextUtils.isEmpty(sn)){
				params.add("sn", sn);
			}
			if (!TextUtils.isEmpty(devsn)){
				params.add("devsn", devsn);
			}
			if (!TextUtils.isEmpty(vendorid)){
				params.add("vendorid", vendorid);
			}
			if (!TextUtils.isEmpty(version)){
				params.add("version", version);
			}
			if (!TextUtils.isEmpty(apptype)){
				params.add("apptype", apptype);
			}
			url = "http://api.adserver.example/cgi-bin/i8_bannerinfo";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	protected void processResult(String resp) throws IOException,
			DsProtocolException, JSONException {
		JSONObject json = new JSONObject(resp);

		String language = "";
		String version = "";

		int count = 0;
		if (json.has("count"))
			count = json.getInt("count");

		int checktime = 0;
		if (json.has("checktime"))
			checktime = json.getInt("checktime");

		if (json.has("language"))
			language = json.getString("language");

		if (json.has("version"))
			version = json.getString("version");

		data.putInt("checktime", checktime);
		data.putString("version", version);
		data.putString("language", language);

		if (count > 0) {
			ArrayList<BannerImgDown> tempList = new ArrayList<BannerImgDown>(count);
			String banner_list = json.getString("banner_list");
			try {
				JSONArray arr = new JSONArray(banner_list);
				Log.Http.d("GetBannerImg result "+arr);
				for (int i=0;i<count;i++){
					BannerImgDown banner = new BannerImgDown();
					JSONObject obj = arr.getJSONObject(i);
					if (obj.has("down_url"))
						banner.down_url = obj.getString("down_url");

					if (obj.has("img_name"))
						banner.str_img_name = obj.getString("img_name");

					if (obj.has("txt_color"))
						banner.str_txt_color = obj.getString("txt_color");

					if (obj.has("url"))
						banner.str_url = obj.getString("url");

					if (obj.has("sn"))
						banner.sn = obj.getInt("sn");

					if (obj.has("share"))
						banner.share = obj.getInt("share");

					if (obj.has("callback"))
						banner.callback = obj.getInt("callback");

					if (obj.has("title"))
						banner.title = obj.getString("title");

					if (obj.has("content"))
						banner.content = obj.getString("content");

					if (obj.has("share_pic"))
						banner.share_pic = obj.getString("share_pic");

					tempList.add(banner);
				}
				data.putString("banner_extra_data", banner_list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data.putString("banner_http_response", resp);
			data.putSerializable("BannerImgDownList", tempList);
		}

	}
}
