package com.galmevo.airplug.detect;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the network check's log folder into one zip file on a worker thread; the callback runs
 * on the main thread.
 */
public class ZipHelper {
    /** The source folder does not exist. */
    public static final int ERR_NO_SRC = 1;
    /** The source folder holds no file. */
    public static final int ERR_EMPTY_SRC = 2;
    /** Reading or writing failed. */
    public static final int ERR_IO = 3;

    public interface Callback {
        void onStart();

        void onProgress(int progress);

        void onSuccess(ZipParams params);

        void onError(int errNo, String msg);
    }

    /**
     * What was packed: the folder, the zip file, the number of files and the zip's size.
     */
    public static class ZipParams {
        public String srcPath;
        public String destPath;
        public int fileCount;
        public long size;

        @Override
        public String toString() {
            return "ZipParams{srcPath=" + srcPath + ", destPath=" + destPath + ", fileCount="
                    + fileCount + ", size=" + size + "}";
        }
    }

    /**
     * @param srcPath  folder to pack (its files and sub-folders)
     * @param destFile the zip file to write, replaced if present
     */
    public static void zip(final String srcPath, final String destFile, final Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File src = srcPath == null ? null : new File(srcPath);
                if (src == null || !src.exists()) {
                    postError(handler, callback, ERR_NO_SRC, "source not found: " + srcPath);
                    return;
                }
                List<File> files = new ArrayList<File>();
                collect(src, files);
                if (files.isEmpty()) {
                    postError(handler, callback, ERR_EMPTY_SRC, "no file in " + srcPath);
                    return;
                }
                File dest = new File(destFile);
                if (dest.getParentFile() != null)
                    dest.getParentFile().mkdirs();
                String base = src.isDirectory() ? src.getAbsolutePath() : src.getParent();
                ZipOutputStream out = null;
                try {
                    out = new ZipOutputStream(new FileOutputStream(dest));
                    byte[] buf = new byte[8192];
                    for (int i = 0; i < files.size(); i++) {
                        File f = files.get(i);
                        String name = f.getAbsolutePath().substring(base.length());
                        if (name.startsWith(File.separator))
                            name = name.substring(1);
                        out.putNextEntry(new ZipEntry(name));
                        InputStream in = new FileInputStream(f);
                        try {
                            int n;
                            while ((n = in.read(buf)) > 0)
                                out.write(buf, 0, n);
                        } finally {
                            in.close();
                        }
                        out.closeEntry();
                        final int progress = (i + 1) * 100 / files.size();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(progress);
                            }
                        });
                    }
                    out.close();
                    out = null;
                    final ZipParams params = new ZipParams();
                    params.srcPath = srcPath;
                    params.destPath = destFile;
                    params.fileCount = files.size();
                    params.size = dest.length();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(params);
                        }
                    });
                } catch (IOException e) {
                    postError(handler, callback, ERR_IO, e.getMessage());
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }).start();
    }

    private static void collect(File file, List<File> files) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children)
                    collect(child, files);
            }
        } else {
            files.add(file);
        }
    }

    private static void postError(Handler handler, final Callback callback, final int errNo, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errNo, msg);
            }
        });
    }
}
