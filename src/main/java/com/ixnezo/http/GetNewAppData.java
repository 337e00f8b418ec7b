package com.ixnezo.http;

import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app server for the newest version of this app (AppUpgradeHelper.CheckNewVersion loads
 * it by name). The answer's msg, desc, downpath, version, language, uptime and pkt_length go to
 * the handler; downpath is there only when the server has a newer version than app_version.
 */
public class GetNewAppData extends HttpPacket {

	@Override
	public int makeSendBuffer(Bundle data) {
		params.add("app_version", data.getString("app_version"));
		params.add("app_name", data.getString("app_name"));
		params.add("sys_type", data.getString("sys_type"));
		params.add("vendor_id", data.getString("vendor_id"));
		params.add("language", data.getString("language"));
		params.add("app_martket", data.getString("app_martket"));
		url = "http://api.appupdate.example/cgi-bin/app_version";
		return 0;
	}

	@Override
	protected void processResult(String resp) throws IOException,
			DsProtocolException, JSONException {
		JSONObject json = new JSONObject(resp);
		String[] keys = {"msg", "desc", "downpath", "version", "language", "uptime", "pkt_length"};
		for (String key : keys) {
			// A key the answer leaves out stays null, so no download is offered without downpath.
			data.putString(key, json.has(key) ? json.getString(key) : null);
		}
	}
}
