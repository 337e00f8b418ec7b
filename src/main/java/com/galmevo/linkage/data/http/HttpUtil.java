/*
 * Holds a URL for HTTP GET requests and reports each outcome through overridable hooks. A caller
 * appends query parameters with addCgiPari, then runs cgiRequest (Apache HttpClient) or
 * downloadFile / downloadImg (HttpURLConnection); text bodies are gathered into a buffer that
 * getResult reads, after which doResult() fires, while downloadImg hands the raw stream to
 * doResult(InputStream). Non-200 responses go to doConnFail and thrown exceptions to doException;
 * the base hooks only log or do nothing, so subclasses supply the behaviour.
 */
package com.galmevo.linkage.data.http;

import com.ixnezo.utils.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {
	private String url;
	private StringBuffer sb;
	/**
	 * Decides whether the next parameter is introduced by '?' or '&'; only addCgiPari changes it.
	 */
	private boolean firstParam = true;
	
	public HttpUtil(String url){
		this.url = url;
	}
	
	public void setUrlRoot(String url){
		this.url = url;
	}
	
	public void addCgiPari(String key,String value){
		if(url != null){
			if(firstParam){
				// Keys and values are appended as given, with no URL encoding; adding ("a","1")
				// then ("b","2") yields url?a=1&b=2.
				url += "?"+key+"="+value;
				firstParam = false;
			}else {
				url += "&"+key+"="+value;
			}
		}
	}
	
	public String getResult(){
		// Meaningful only after a text response was read; before that the buffer is null and this
		// call throws.
		return sb.toString();
	}
	
	public void cgiRequest(){
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			HttpResponse response = httpClient.execute(request);
            processCgiResponse(response);
            request.abort();
		} catch (Exception e) {
			doException(e);
		}
	}

	public void downloadFile(){
		try {
			URL urlHttp = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlHttp.openConnection();
			if(conn.getResponseCode() == 200){
				InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                sb = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // readLine strips line terminators, so a multi-line body is joined without
                    // separators.
                    sb.append(line);
                }
                conn.disconnect();
                reader.close();
                is.close();
				doResult();
			}else {
				doConnFail(conn);
			}
		} catch (Exception e) {
			doException(e);
		}
	}
	
	public void downloadImg(){
		try {
			URL urlHttp = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlHttp.openConnection();
			if(conn.getResponseCode() == 200){
				// The stream is handed over open; the hook must consume it, and this method does
				// not disconnect.
				doResult(conn.getInputStream());
			}else {
				doConnFail(conn);
			}
		} catch (Exception e) {
			doException(e);
		}
	}
	
	private void processCgiResponse(HttpResponse httpResponse){
        if (httpResponse != null)
        {
            HttpEntity entity = httpResponse.getEntity();
            try {
            	InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                sb = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                is.close();
                reader.close();
                doResult();
			} catch (Exception e) {
					Log.Http.e("http get "+url+" response failed");
			}
        }
	}

	public void doConnFail(HttpURLConnection conn){
		
	}
	
	public void doException(Exception e){
		Log.Http.e("http down "+url+" failed");
		e.printStackTrace();
	}
	
	public void doResult(InputStream is){
		
	}
	
	public void doResult(){
		
	}
}
