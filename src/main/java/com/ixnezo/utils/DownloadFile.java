/*
 * Downloads one or several files with HTTP GET on a background thread. The result goes to a
 * caller-supplied Handler as a Message whose what is MSG_WHAT and whose Bundle uses the DOWNLOAD_*
 * keys. Both start methods store the handler and thread in fields that the worker and stopTask
 * read, so starting a new task changes which handler an earlier worker reports to and which thread
 * stopTask stops. Files land at fileUtils.getSDPATH()/dirForApp()/filePath/filename, while the
 * Bundle reports paths without the getSDPATH() prefix.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadFile {
	public static final int MSG_WHAT = 255;
	public static final String DOWNLOAD_MSG = "DownloadFile.download_successfully";
	public static final String DOWNLOAD_IMG = "DownloadFile.img";
	public static final String DOWNLOAD_IMGS = "DownloadFile.imgs";
	public static final String DOWNLOAD_IS_SINGLE_TASK = "DownloadFile.is_single_task";
	private static DownloadFile _instance = null;

	private Context context;
	private FileUtils fileUtils;
	private Handler mHandler;
	private Thread mThread;
	/**
	 * Set by stopTask and read by the multi-file worker between downloads; volatile so the worker
	 * thread sees the change.
	 */
	private volatile boolean stop;
	public final int DOWNLOAD_TYPE_ALERT = 1;
	public final int DOWNLOAD_TYPE_NO_ALERT = 2;

	public DownloadFile(Context context) {
		this.context = context.getApplicationContext();
		fileUtils = new FileUtils(this.context);
	}
	
	private void CreateDir(String dirName)
	{
		File dir = new File(context.getFilesDir() + "/" + dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Created on the first call only; contexts passed to later calls are ignored.
	 */
	public static DownloadFile getInstance(Context context) {
		if (_instance == null) {
			_instance = new DownloadFile(context.getApplicationContext());
		}
		return _instance;
	}

	private void sendHandlerMsg(Handler handler, final Bundle data) {
		Message msg = Message.obtain();
		msg.what = MSG_WHAT;
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Returns true only after the whole body has been written. A non-2xx status such as 404
	 * returns false early, and any exception, including a bad URI or an I/O error, is logged and
	 * also yields false. Both streams are closed in finally.
	 */
	private boolean startDownloadTask(String url, String filename, String filePath) {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		boolean result = false;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet get = new HttpGet();
			URI uri = new URI(url);
			get.setURI(uri);

			HttpResponse response = httpclient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode < 200 || statusCode >= 300) {
				Log.Http.d("Download error");
				return false;
			}
			HttpEntity entity = response.getEntity();
			inputStream = entity.getContent();
			if (inputStream != null) {
				String str = new StringBuffer(fileUtils.getSDPATH()).append("/").append(filePath).append("/").append(filename).toString();
				File file = new File(str);
				if (file.exists()) {
					file.delete();
				}
				outputStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024 * 1024];
				int count;
				while ((count = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
				}
				outputStream.flush();
				result = true;
			} else {
				Log.Http.d("Download error");
				// Thrown only to reach the catch below, which leaves result false.
				throw new RuntimeException("stream is null");
			}
		} catch (Exception e) {
			Log.Http.d("Download error ");
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public File createFile(String filename) throws IOException {
		File file = new File(context.getFilesDir() + "/" + filename);
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * On failure the partly written file is deleted and only DOWNLOAD_MSG=false is sent; on
	 * success DOWNLOAD_IS_SINGLE_TASK is true and DOWNLOAD_IMG carries
	 * dirForApp()/filePath/filename.
	 */
	public void startDownloadFile(final String url, final String filename, final String filePath, final int downloadType, Handler mHandler) {
		this.mHandler = mHandler;
		mThread = new Thread() {
			@Override
			public void run() {
				StringBuffer buffer = new StringBuffer().append(fileUtils.dirForApp()).append("/").append(filePath);
				fileUtils.createSDDir(buffer.toString());
				boolean result = startDownloadTask(url, filename, buffer.toString());

				Bundle data = new Bundle();
				if (!result) {
					fileUtils.deleteSDFile(buffer.append("/").append(filename).toString());
				} else {
					data.putBoolean(DOWNLOAD_IS_SINGLE_TASK, true);
					data.putString(DOWNLOAD_IMG, buffer.append("/").append(filename).toString());
				}
				data.putBoolean(DOWNLOAD_MSG, result);

				if (DownloadFile.this.mHandler != null) {
					synchronized (DownloadFile.this.mHandler) {
						sendHandlerMsg(DownloadFile.this.mHandler, data);
					}
				}
			}
		};

		mThread.start();
	}

	/**
	 * urls and filenames are read pairwise by index, so filenames needs at least urls.length
	 * entries. Downloads run in order and halt at the first failure, after which the whole folder,
	 * earlier files included, is deleted; an empty urls array also counts as failure. On success
	 * each filenames entry is rewritten in place to dirForApp()/filePath/name, and that
	 * caller-owned array is what DOWNLOAD_IMGS carries.
	 */
	public void startDownloadFiles(final String[] urls, final String[] filenames, final String filePath, Handler mHandler) {
		this.mHandler = mHandler;
		stop = false;
		mThread = new Thread() {
			@Override
			public void run() {
				StringBuffer buffer = new StringBuffer().append(fileUtils.dirForApp()).append("/").append(filePath);
				fileUtils.createSDDir(buffer.toString());
				boolean result = false;
				for (int i = 0; i < urls.length; i++) {
					result = startDownloadTask(urls[i], filenames[i], buffer.toString());
					if (!result) {
						break;
					}
					// Checked only after a download completes, and returning here sends no message
					// at all.
					if (stop) {
						return;
					}
					filenames[i] = buffer.toString() + "/" + filenames[i];
				}

				Bundle data = new Bundle();
				if (!result) {
					fileUtils.deleteSDdir(buffer.toString());
				} else {
					data.putStringArray(DOWNLOAD_IMGS, filenames);
					data.putBoolean(DownloadFile.DOWNLOAD_IS_SINGLE_TASK, false);
				}
				data.putBoolean(DOWNLOAD_MSG, result);

				if (DownloadFile.this.mHandler != null) {
					synchronized (DownloadFile.this.mHandler) {
						sendHandlerMsg(DownloadFile.this.mHandler, data);
					}
				}
			}
		};
		mThread.start();
	}

	/**
	 * Waits up to one second for the worker, then interrupts it if it is still running; if the
	 * wait itself is interrupted, mThread is not cleared.
	 */
	public void stopTask() {
		if (mThread != null && mThread.isAlive()) {
			stop = true;
			try {
				mThread.join(1000);
				if (mThread.isAlive()) {
					mThread.interrupt();
				}
				mThread = null;
			} catch (InterruptedException e) {
			}
		}
	}

}
