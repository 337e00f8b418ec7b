package com.galmevo.rf.hutlon.view.tools;

import android.content.Context;
import android.net.Uri;

import com.ixnezo.utils.FileUtils;

/**
 * Resolves the file path of a picked picture's Uri (document, media or file Uris).
 */
public class UriTools {

    public static String getPath(Context context, Uri uri) {
        return FileUtils.getAbsPathFromUri(context, uri);
    }
}
