/*
 * Uploads a file to a signed DataStore URL as a multipart POST on a background AsyncTask, parses
 * the text reply into ProtraitResponse with fastjson, and reports start, progress and result
 * through a Callback. uploadProtrait checks its arguments, builds a request key and a signed URL,
 * fills a RequestParams and runs a DownloadTask. doInBackground calls doGet or doPost and reads
 * the stream either as text or as a Bitmap, and onPostExecute hands the outcome to the callback. A
 * static map shared by the singleton holds keys of uploads in flight, so a second upload of the
 * same file into the same path is refused until the first finishes. Progress runs 0–90 while bytes
 * are written, then 95 after the reply is read, then 97 just before onSuccess.
 */
package com.galmevo.airplug.detect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.Log;
import com.galmevo.rf.hutlon.view.tools.ProtraitResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;


public class DetectHttpHelper {
	/**
	 * Mixed into the MD5 sign that getProtraitUrl puts in every request URL.
	 */
	private static final String SHARED_PWD			= "YOUR_SHARED_SECRET";
	// DataStore endpoint
	private static final String mBaseProtraitUrl	= System.getProperty("datastore.url", "https://api.datastore.example/InternalApi/WujiaApp/DataStore?");

	/**
	 * Created on first call to getInstance and reused afterwards.
	 */
	private static DetectHttpHelper mHelper = null;

	/**
	 * Keys from getProtraitReqUUID for requests still running; uploadProtrait adds a key and
	 * DownloadTask.onPostExecute removes it.
	 */
	private static Map<String, Boolean> mCacheRequestMaps = new HashMap<String, Boolean>();

	/**
	 * Source of the six-digit nonce placed in each signed URL.
	 */
	private static final SecureRandom mNonceRandom = new SecureRandom();

	/** Hands progress to the callbacks on the main thread, as onStart, onSuccess and onError are */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Argument errors in uploadProtrait call onError with -1, which is none of these constants,
	 * synchronously on the caller's thread and before any onStart.
	 */
	public static interface Callback<T> {
		/**
		 * The server returned no data
		 */
		final static int ERRNO_DATA = 2;
		/**
		 * Wrong request parameters
		 */
		final static int ERRNO_PARAMS = 4;
		/**
		 * Parsing the response failed
		 */
		final static int ERRNO_PARSE = 3;
		/**
		 * The processed result is empty
		 */
		final static int ERRNO_RESULT = 5;
		/**
		 * The network request failed
		 */
		final static int ERRNO_NETWORK = 1;
		/**
		 * The same file is already being uploaded
		 */
		final static int ERRNO_IS_UPLOADING = 6;

		void onStart();
		void onProgress(int progress);
		void onSuccess(T response);
		void onError(int errNo, String failMsg);
	}
	
	/**
	 * Holds the settings of one request; DownloadTask reads it on both the worker and the main
	 * thread.
	 */
	private class RequestParams<T> {
		public final static byte TYPE_REQ_GET	= 1;
		public final static byte TYPE_REQ_POST	= 2;
		/**
		 * Request method
		 */
		public byte reqType = TYPE_REQ_GET;

		public final static byte TYPE_DATA_TEXT		= 1;
		/**
		 * Response is expected to be an image
		 */
		public final static byte TYPE_DATA_IMAGE	= 2;
		/**
		 * Expected response data type
		 */
		public byte dataType = TYPE_DATA_TEXT;
		
		/**
		 * Request URL
		 */
		public String url = null;
		/**
		 * Receives start, progress and result of the request
		 */
		public Callback<T> mCallback = null;
		/**
		 * Class the text response is parsed into
		 */
		public Class<T> mClazz = null;
		/**
		 * File to upload
		 */
		public File mUploadFile  = null;
		/**
		 * Key of the request in the running-request map
		 */
		public String uuid = null;
	}

	/**
	 * Runs once, from getInstance, so the static key map starts empty.
	 */
	private DetectHttpHelper(){
		mCacheRequestMaps.clear();
	}


	/**
	 * Connects with a 5-second connect timeout and returns the body stream; DownloadTask reads it.
	 */
	private InputStream doGet(String url) throws IOException {
	    Log.Activity.i("hutlon do get url = " + url);
		URL urlReq = new URL(url);
		URLConnection conn = urlReq.openConnection();  

		conn.setConnectTimeout(5000);  
	   	conn.setDoOutput(false);  
	   	conn.setDoInput(true);  
	   	conn.setUseCaches(false);  
	    conn.setRequestProperty("accept", "*/*");  
	    conn.setRequestProperty("Charset", "UTF-8");  
	    conn.setRequestProperty("Connection", "Keep-Alive");  
	    conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");  

		conn.connect();

		return conn.getInputStream();
	}

	/**
	 * Delimiter of the multipart body: each part opens with PREFIX+BOUNDARY and the body ends with
	 * PREFIX+BOUNDARY+PREFIX.
	 */
	private final static String BOUNDARY = "----------------WujiaAppFromAndroid";
	private final static String PREFIX   = "--";
	/**
	 * Writes the upload file as a single part named upfile, closes the output, then getInputStream
	 * sends the request and returns the reply body.
	 */
	private <T> InputStream doPost(RequestParams<T> params) throws IOException {
		Log.Activity.i("hutlon do post url = " + params.url + ",file = " + params.mUploadFile.getAbsolutePath());
		URL           url    = new URL(params.url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();  

		conn.setConnectTimeout(5000);  
	   	conn.setDoInput(true);
	   	conn.setDoOutput(true);
	   	conn.setUseCaches(false);  
	   	conn.setRequestMethod("POST");  
	   	conn.setRequestProperty("Connection", "close");  
	    conn.setRequestProperty("Charset", "UTF-8");  
	    conn.setRequestProperty("Accept", "*/*");
	    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		
	    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

	    dos.writeBytes(PREFIX + BOUNDARY + "\r\n");
	    dos.writeBytes("Content-Disposition: form-data; name=\"upfile\"; " +
	    		"filename=\"" + params.mUploadFile.getName() +
	    		"\"\r\n");
	    dos.writeBytes("Content-Type: " + "application/octet-stream" + "\r\n");
	    // The empty line ends the part headers; the raw file bytes follow.
	    dos.writeBytes("\r\n");
	    System.out.println("headers are writed.");

	    FileInputStream is = new FileInputStream(params.mUploadFile);
	    // Taken as the file size for progress: for a 10240-byte file the first 1024-byte chunk
	    // gives (int)(90 * 0.1) = 9 and the last gives 90. An empty file skips the loop and posts
	    // no progress.
	    int bytesAvailable = is.available();
		
		byte[] buffer = new byte[1024];
		int size = 0; 
		int sum = 0;
	    while(-1 != (size = is.read(buffer))) {
	    	dos.write(buffer, 0, size);
	    	sum += size;
	    	postProgress(params, (int)(90 * ((float)sum / bytesAvailable)));
	    }
	    dos.writeBytes("\r\n");
	    // Closing delimiter; the trailing "--" marks the end of the multipart body.
	    dos.writeBytes("\r\n" + PREFIX + BOUNDARY + PREFIX + "\r\n"); 
	    dos.flush();

	    is.close();
		dos.close();

	    // For an HTTP error status HttpURLConnection throws an IOException here, which
	    // doInBackground reports as ERRNO_NETWORK.
	    return conn.getInputStream();
	}

	/**
	 * Posts through the main-looper Handler, so onProgress runs on the main thread even when
	 * doPost calls it from the worker.
	 */
	private <T> void postProgress(final RequestParams<T> params, final int progress) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				params.mCallback.onProgress(progress);
			}
		});
	}

	/**
	 * Double-checked creation under the class lock, so concurrent first callers get a single
	 * instance.
	 */
	public static DetectHttpHelper getInstance() {
		if (null == mHelper) {
			synchronized (DetectHttpHelper.class) {
				if (null == mHelper) {
				    mHelper = new DetectHttpHelper();
				}
			}
		}

		return mHelper;
	}

	/**
	 * Hashes the string's default-charset bytes. Each byte is moved to 0..255 and zero-padded to
	 * two hex digits, so -1 becomes "ff" and 10 becomes "0a". Returns "" if the digest cannot be
	 * obtained.
	 */
	private String getMd5(String src) {
		byte[] pwd = null;
		String md5 = "";
		try {
			pwd = src.getBytes();
	        MessageDigest md = MessageDigest.getInstance("Md5");
	        md.update(pwd);
	        byte[] byteDigest = md.digest();
	        int i;

	        StringBuffer buf = new StringBuffer();
	        int offset = 0;
			for (offset = 0; offset < byteDigest.length; offset++) {
				i = byteDigest[offset];
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			// 32-character hex digest
			md5 = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        return md5;  
    } 

	/** Key that identifies an upload of the given file into the given path */
	private String getProtraitReqUUID(String protraitName, boolean isPost, String ... pathArgs) {
		// Example: name "a.jpg", isPost true, path "users","42" gives "true:users-42-a.jpg".
		StringBuilder url = new StringBuilder();
		url.append(isPost).append(":");
		for (String path : pathArgs) {
			url.append(path).append("-");
		}
		url.append(protraitName);

		return url.toString();
	}

	/**
	 * Builds the signed DataStore URL.
	 * @param action	request action, e.g. post
	 * @param protraitName	name of the stored file
	 * @param pathArgs	directory levels
	 * @return the request URL
	 */
	private String getProtraitUrl(String action, String protraitName, String ...pathArgs) {
		// Example: action "post", name "a.jpg", path "users","42" appends
		// "nonce=N&timestamp=T&sign=S&dircount=2&dir1=users&dir2=42&name=a.jpg&action=post" to the
		// base; the values are appended without encoding.
		StringBuilder url = new StringBuilder();
		url.append(mBaseProtraitUrl);

		long time = System.currentTimeMillis();
		// nextInt(900000) + 100000 keeps the nonce in 100000..999999, always six digits.
		int random = mNonceRandom.nextInt(900000) + 100000;
		
		String sign = getMd5(String.valueOf(random) + time + SHARED_PWD + "");

		url.append("nonce=").append(random).append("&");
		url.append("timestamp=").append(time).append("&");
		url.append("sign=").append(sign).append("&");
		url.append("dircount=").append(pathArgs.length).append("&");
		// Directory parameters are numbered from 1 while the array index starts at 0.
		for (int index = 1; index <= pathArgs.length; index++) {
			url.append("dir").append(index).append("=").append(pathArgs[index - 1]).append("&");
		}
		url.append("name=").append(protraitName).append("&");
		url.append("action=").append(action);

		return url.toString();
	}

	/**
	 * Uploads a file into the directory given by path.
	 * @param uploadFile file to upload
	 * @param callback receives the upload result
	 * @param path directory levels on the server
	 * @return 0 when started, -1 on bad arguments, -2 when the same upload is running
	 */
	public int uploadProtrait(File uploadFile, Callback<ProtraitResponse> callback, String ... path) {
		// Both checks call the callback directly, so it must be non-null.
		if (null == uploadFile || !uploadFile.exists()) {
			callback.onError(-1, "file is null or not exist.");
			return -1;
		}
		if (null == path || 1 > path.length) {
			callback.onError(-1, "path is null or length is 0.");
			return -1;
		}

		// The key is built from the file name and path only, so the same file going to the same
		// path is a duplicate whatever its content.
		String uuid = getProtraitReqUUID(uploadFile.getName(), true, path);
		if (mCacheRequestMaps.containsKey(uuid)) {
			callback.onError(Callback.ERRNO_IS_UPLOADING, "is uploading");
			return -2;
		}
		// The key stays in the map until onPostExecute removes it.
		mCacheRequestMaps.put(uuid, true);

		RequestParams<ProtraitResponse> mRequestParams = new RequestParams<ProtraitResponse>();
		mRequestParams.dataType	= RequestParams.TYPE_DATA_TEXT;
		mRequestParams.reqType	= RequestParams.TYPE_REQ_POST;
		mRequestParams.url		= getProtraitUrl("post", uploadFile.getName(), path);
		mRequestParams.mUploadFile = uploadFile;
		mRequestParams.mCallback= callback;
		mRequestParams.uuid		= uuid;
		mRequestParams.mClazz	= ProtraitResponse.class;

		// onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
		// thread.
		new DownloadTask<ProtraitResponse>(mRequestParams).execute();
		
		return 0;
	}

	private class DownloadTask<T> extends AsyncTask<Void, Integer, T> {
		
		private RequestParams<T> mRequestParams = null;
		/**
		 * These defaults reach onError when doInBackground returns null without calling setError,
		 * for example when parsing yields null without throwing.
		 */
		private int mErrno = Callback.ERRNO_RESULT;
		private String mErrMsg = "\u5904\u7406\u8fd4\u56de\u7ed3\u679c\u4e3a\u7a7a";

		private void setError(int errno, String msg) {
			mErrno = errno;
			mErrMsg = msg;
		}

		public DownloadTask (RequestParams<T> params) {
			mRequestParams = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (null != mRequestParams && null != mRequestParams.mCallback) {
				mRequestParams.mCallback.onStart();
			}
		}
	
		@Override
		protected T doInBackground(Void... params) {
			InputStream is = null;
			try {
				if (mRequestParams.reqType == RequestParams.TYPE_REQ_GET) {
					is = doGet(mRequestParams.url);
				} else if (mRequestParams.reqType == RequestParams.TYPE_REQ_POST) {
					is = doPost(mRequestParams);
				}
			} catch (IOException e) {
				e.printStackTrace();
				setError(Callback.ERRNO_NETWORK, e.getMessage());
				return null;
			}
			// is stays null only when reqType is neither GET nor POST.
			if (null == is) {
				setError(Callback.ERRNO_DATA, "\u6570\u636e\u8fd4\u56de\u4e3a\u7a7a.");
				return null;
			}
			try {
				if (mRequestParams.dataType == RequestParams.TYPE_DATA_TEXT) {
					StringBuilder response = new StringBuilder();
					BufferedReader stream = new BufferedReader(new InputStreamReader(is));
					char[] buf = new char[2048];
					int ret = -1;
					while (-1 != (ret = stream.read(buf))) {
						response.append(buf, 0, ret);
					}
					// Checked only after the whole body has been read.
					if (null == mRequestParams.mClazz) {
						setError(Callback.ERRNO_PARAMS, "\u53c2\u6570\u9519\u8bef,Class\u5bf9\u8c61\u4e3a\u7a7a.");
						return null;
					}
					postProgress(mRequestParams, 95);
					System.out.println("response = " + response.toString());
					// Any exception from fastjson falls to the catch below as ERRNO_PARSE.
					return JSON.parseObject(response.toString(), mRequestParams.mClazz);
				} else if (mRequestParams.dataType == RequestParams.TYPE_DATA_IMAGE) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024 * 4];
					int ret = -1;
					while (-1 != (ret = is.read(buf))) {
						bos.write(buf, 0, ret);
					}
					int size = bos.size();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// RGB_565 stores two bytes per pixel.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inJustDecodeBounds = false;
					// Downsample images larger than 200 KB
					if (size > 200 * 1024.0) {
						options.inSampleSize = 2;
					}
					// Unchecked cast: image requests must be created with T as Bitmap.
					return (T) BitmapFactory.decodeByteArray(bos.toByteArray(), 0, size, options);
				} else {
					setError(Callback.ERRNO_PARAMS, "\u6570\u636e\u7c7b\u578b\u9519\u8bef\uff0c\u65e0\u6cd5\u89e3\u6790\u6570\u636e\u6e90");
					return null;
				}
				
			} catch (Exception e) {
				setError(Callback.ERRNO_PARSE, e.getMessage());
				return null;
			}
		}
	
		@Override
		protected void onPostExecute(T result) {
			// A null result means a failure, and the stored errno and message go to onError.
			if (null != result) {
				mRequestParams.mCallback.onProgress(97);
				mRequestParams.mCallback.onSuccess(result);
			} else {
				mRequestParams.mCallback.onError(mErrno, mErrMsg);
			}

			// Removed after the callbacks so that a later upload with the same key is accepted.
			mCacheRequestMaps.remove(mRequestParams.uuid);
		}
	}
}
