package com.ixnezo.httpdownload;

/**
 * Progress of a FileDownloader: called with the number of bytes downloaded so far, the last
 * time with the whole file size.
 */
public interface DownloadProgressListener {
	void onDownloadSize(int size);
}
