package com.ixnezo.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Asks the media scanner to add a saved file (or a folder's files) to the gallery.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private final MediaScannerConnection connection;
    private String path = null;
    private String mimeType = null;

    public MediaScanner(Context context) {
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    /**
     * Scans path (a "file://" URI or a plain path); mimeType may be empty to let the scanner
     * guess it from the name.
     */
    public void scanFile(String path, String mimeType) {
        this.path = path != null && path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        this.mimeType = TextUtils.isEmpty(mimeType) ? null : mimeType;
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        if (path != null) {
            connection.scanFile(path, mimeType);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
