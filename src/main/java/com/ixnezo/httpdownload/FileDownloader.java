package com.ixnezo.httpdownload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.ixnezo.utils.Log;

/**
 * Downloads one file over HTTP into a folder, under the last segment of its URL (or the name
 * the server gives), reporting progress to a DownloadProgressListener. download() blocks; run
 * it off the main thread.
 */
public class FileDownloader {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	/** Progress is reported at most this often, in bytes (and once at the end). */
	private static final int NOTIFY_STEP = 64 * 1024;

	private final String downloadUrl;
	private final File saveDir;
	private final int threadNum;
	private int fileSize = 0;
	private File saveFile;

	/**
	 * @param threadNum number of download threads asked for; the file is fetched in one stream
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.threadNum = threadNum;
	}

	/** The file's size in bytes, known once download() has connected. */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Downloads the file, replacing an older copy.
	 *
	 * @return the number of bytes downloaded
	 * @throws Exception the server answered with an error or the transfer failed; the partial
	 *                   file is removed
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		if (!saveDir.exists() && !saveDir.mkdirs()) {
			throw new IOException("cannot create " + saveDir);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		InputStream in = null;
		FileOutputStream out = null;
		int downloaded = 0;
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("server response " + status + " for " + downloadUrl);
			}
			fileSize = conn.getContentLength();
			saveFile = new File(saveDir, getFileName(conn));
			Log.File.d("download " + downloadUrl + " (" + fileSize + " bytes, " + threadNum
					+ " thread(s) asked) to " + saveFile);
			in = conn.getInputStream();
			out = new FileOutputStream(saveFile, false);
			byte[] buf = new byte[8192];
			int n;
			int lastNotified = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				downloaded += n;
				if (listener != null && fileSize > 0 && downloaded < fileSize
						&& downloaded - lastNotified >= NOTIFY_STEP) {
					lastNotified = downloaded;
					listener.onDownloadSize(downloaded);
				}
			}
			out.flush();
		} catch (Exception e) {
			closeQuietly(out);
			out = null;
			if (saveFile != null) {
				saveFile.delete();
			}
			throw e;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			conn.disconnect();
		}
		if (fileSize <= 0 || fileSize != downloaded) {
			if (fileSize > 0) {
				saveFile.delete();
				throw new IOException("incomplete download: " + downloaded + " of " + fileSize);
			}
			// the server gave no length: the size is what came
			fileSize = downloaded;
		}
		if (fileSize <= 0) {
			saveFile.delete();
			throw new IOException("empty download " + downloadUrl);
		}
		if (listener != null) {
			listener.onDownloadSize(downloaded);
		}
		return downloaded;
	}

	private String getFileName(HttpURLConnection conn) {
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null) {
			int i = disposition.toLowerCase().indexOf("filename=");
			if (i >= 0) {
				String name = disposition.substring(i + 9).replace("\"", "").trim();
				int semi = name.indexOf(';');
				if (semi >= 0) {
					name = name.substring(0, semi).trim();
				}
				if (!TextUtils.isEmpty(name)) {
					return new File(name).getName();
				}
			}
		}
		String name = Uri.parse(downloadUrl).getLastPathSegment();
		if (TextUtils.isEmpty(name)) {
			name = "download_" + Math.abs(downloadUrl.hashCode());
		}
		return name;
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
