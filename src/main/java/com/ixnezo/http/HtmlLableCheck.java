/*
 * Downloads a page on a background thread and extracts the text of the given tags, reporting to a
 * caller's Handler. startCheckHtml runs getHtml, then getLableValues for each label. It sends a
 * SUCCESS message only when every label yields a value; any other outcome sends FAILED. Each
 * instance runs at most one check thread at a time.
 */
package com.ixnezo.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 获取网页上指定标签
 */

public class HtmlLableCheck {
	private Thread mThread;
	private Handler mHandler;
	public final static int HTML_CALL_BACK_MSG_WHAT_SUCCESS = 0x1001;
	public final static int HTML_CALL_BACK_MSG_WHAT_FAILED = 0x1002;

	public HtmlLableCheck(@NonNull Handler handler) {
		mHandler = handler;
	}
	/**
	 * Returns the body, decoded with the platform default charset, only on HTTP 200, and null for
	 * any other status. Connection errors are thrown.
	 */
	public static String getHtml(String urlStr) throws Exception {
		// 创建一个url对象

		URL url = new URL(urlStr);

		// 通过url对象，创建一个httpURLConnection对象

		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();

		// 设置连接超时

		urlConnection.setConnectTimeout(5 * 1000);

		// 通过urlConnection对象，设置请求方式

		urlConnection.setRequestMethod("GET");

		// 通过urlConnection对象，获取返回的状态码

		int code = urlConnection.getResponseCode();

		if (code == 200) {

			// 请求成功

			InputStream inputStream = urlConnection.getInputStream();

			byte[] data = readStream(inputStream);

			String html = new String(data);

			return html;

		} else {
			return null;

		}
	}
	/**
	 * Finds the last occurrence of tag, then returns the text between the next '>' and the next
	 * "</". For "<title>Hi</title>" with tag "<title", this returns Hi. With tag "title", the last
	 * match falls inside the closing tag, no "</" follows it, and the result is null.
	 */
	public static String getLableValues(String html, String tag) {
		String value = null;
		int start = html.lastIndexOf(tag);
		int end = -1;
		if (start >= 0) {
			start = html.indexOf(">", start);
			end = html.indexOf("</", start);
		}
		if (start >= 0 && end >= 0) {
			value = html.substring(start + 1, end);
		}
		return value;
	}

	/**
	 * Reads to the end of the stream in 1024-byte chunks, then closes the input stream.
	 */
	public static byte[] readStream(InputStream in) throws Exception {

		byte[] buffer = new byte[1024];

		int length = -1;

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		while ((length = in.read(buffer)) != -1) {

			out.write(buffer, 0, length);

		}

		in.close();

		out.close();

		return out.toByteArray();

	}
	
	/**
	 * Only a live thread is interrupted and cleared. The runnable never checks the interrupt flag,
	 * so it may still post a message.
	 */
	public void clearThread(){
		if (mThread!=null&&mThread.isAlive()){
			mThread.interrupt();
			mThread=null;
		}
	}
	
	/**
	 * Returns false without starting a check when no labels are given or a previous check is still
	 * running.
	 */
	public boolean startCheckHtml(final String[] lables,final String url){
		boolean ret = false;
		if (lables==null||lables.length==0){
			return ret;
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					String html = HtmlLableCheck.getHtml(url);
					if (html != null) {
						String tag;
						Message msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						for (int i = 0; i < lables.length; i++) {
							tag = HtmlLableCheck.getLableValues(html, lables[i]);
							// Stops at the first label that is not found, so later labels are left
							// out of the bundle.
							if (tag == null) {
								break;
							}
							b.putString(lables[i], tag);
						}
						msg.setData(b);
						// Bundle keys are the labels, so repeated labels collapse into one key.
						// For example, {"a","a"} gives one key against a length of 2, which
						// reports FAILED.
						if (b.size() != lables.length) {
							msg.what = HTML_CALL_BACK_MSG_WHAT_FAILED;
						} else {
							msg.what = HTML_CALL_BACK_MSG_WHAT_SUCCESS;
						}
						mHandler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached when the page is null or any exception occurs, and sends an empty
				// message.
				mHandler.sendEmptyMessage(HTML_CALL_BACK_MSG_WHAT_FAILED);
			}
		};
		if (mThread == null || !mThread.isAlive()){
			mThread = new Thread(runnable);
			mThread.start();
			ret = true;
		}
		return ret;
	}
}
