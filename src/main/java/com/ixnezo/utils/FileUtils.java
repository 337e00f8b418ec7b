package com.ixnezo.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers. "SD" paths are relative to the external storage root (getSDPATH); the app keeps
 * its files under the folder dirForApp() there, or under the private files folder (getFILESPATH)
 * when there is no external storage.
 */
public class FileUtils {
    /** 应用在存储根目录下的文件夹 */
    private static final String APP_DIR = "ihome";
    /** 子设备(摄像头)最后一帧图片的文件夹, 在 APP_DIR 下 */
    private static final String SLAVE_LAST_IMG_DIR = "last_img";

    private final Context context;

    public FileUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** 是否有可写的外部存储 */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean hasSD() {
        return hasSDCard();
    }

    /** 外部存储根目录 */
    public String getSDPATH() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** 应用私有文件目录 */
    public String getFILESPATH() {
        return context.getFilesDir().getAbsolutePath();
    }

    /** 应用文件夹名 (相对路径) */
    public String dirForApp() {
        return APP_DIR;
    }

    /** 应用文件夹名 (相对路径) */
    public static String dirForAppFile() {
        return APP_DIR;
    }

    /** 相对外部存储根目录的路径转为绝对路径, 已是绝对路径的不变 */
    public String getAbsPath(String path) {
        if (path == null) {
            return getSDPATH();
        }
        if (path.startsWith(getSDPATH() + File.separator)) {
            return path;
        }
        return getSDPATH() + File.separator + path;
    }

    /** 在外部存储上创建目录 (相对路径), 已存在也返回 true */
    public boolean createSDDir(String dirName) {
        File dir = new File(getAbsPath(dirName));
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 在外部存储上创建文件 (相对路径), 上级目录不存在时一并创建 */
    public File createSDFile(String fileName) throws IOException {
        File file = new File(getAbsPath(fileName));
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /** 删除外部存储上的文件 (相对路径) */
    public boolean deleteSDFile(String fileName) {
        File file = new File(getAbsPath(fileName));
        return file.isFile() && file.delete();
    }

    /** 删除外部存储上的目录及其内容 (相对路径) */
    public boolean deleteSDdir(String dirName) {
        return deleteDirectory(getAbsPath(dirName));
    }

    /** 文件是否存在 (相对外部存储的路径或绝对路径) */
    public boolean FileExists(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return new File(getAbsPath(fileName)).isFile();
    }

    /** 写数据到外部存储上的文件 (相对路径), 覆盖原有内容 */
    public File WriteSDFile(String fileName, byte[] data) throws IOException {
        File file = createSDFile(fileName);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    /** 把图片以 JPEG 写到外部存储上的文件 (相对路径) */
    public File WriteSDFileByBitmap(String fileName, Bitmap bitmap) throws IOException {
        File file = createSDFile(fileName);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    /** 读文件内容 (相对外部存储的路径或绝对路径), 目录或不存在的文件返回空串 */
    public String ReadSDFile(String fileName) throws IOException {
        File file = new File(getAbsPath(fileName));
        if (!file.isFile()) {
            return "";
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** 子设备最后一帧图片的目录 (相对路径) */
    public String pathForSlaveLastImage() {
        return APP_DIR + File.separator + SLAVE_LAST_IMG_DIR;
    }

    /** 子设备最后一帧图片的文件 (相对路径), 按序列号命名 */
    public String filenaleForSlaveLastImage(int handle, long sn) {
        return pathForSlaveLastImage() + File.separator + sn + ".jpg";
    }

    /** 在应用文件夹下放 .nomedia, 让相册不扫描其中的图片 */
    public boolean createNoMediaFile() {
        File dir = new File(appRoot());
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File noMedia = new File(dir, ".nomedia");
        try {
            return noMedia.exists() || noMedia.createNewFile();
        } catch (IOException e) {
            Log.File.e("createNoMediaFile failed: " + e);
            return false;
        }
    }

    /** 创建并返回 SDK 的工作目录: 外部存储上的应用文件夹, 没有外部存储时用私有目录下的 */
    public String initClibDir() {
        String dir = appRoot();
        createDir(dir);
        return dir;
    }

    private String appRoot() {
        return (hasSD() ? getSDPATH() : getFILESPATH()) + File.separator + APP_DIR;
    }

    /** 创建目录 (绝对路径), 已存在也返回 true */
    public static boolean createDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 文件是否存在 (绝对路径) */
    public static boolean checkFilePathExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** 删除目录及其全部内容 (绝对路径); 给的是文件时删除该文件 */
    public static boolean deleteDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return file.delete();
    }

    /** 目录下的全部文件 (含子目录中的), 目录不存在时返回空表 */
    public static List<File> listPathFiles(String path) {
        List<File> files = new ArrayList<File>();
        if (!TextUtils.isEmpty(path)) {
            collectFiles(new File(path), files);
        }
        return files;
    }

    private static void collectFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, out);
            } else {
                out.add(child);
            }
        }
    }

    /** 复制文件 (绝对路径), 目标的上级目录不存在时一并创建 */
    public static boolean fileCopy(String fromPath, String toPath) {
        File from = new File(fromPath);
        if (!from.isFile()) {
            return false;
        }
        File to = new File(toPath);
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.File.e("fileCopy " + fromPath + " -> " + toPath + " failed: " + e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 文件或目录(含其内容)的大小, 以 B, KB, MB 或 GB 表示 */
    public static String getAutoFileOrFilesSize(String path) {
        long size = TextUtils.isEmpty(path) ? 0 : sizeOf(new File(path));
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    /** content:// 或 file:// 的 Uri 对应的文件路径 (媒体库的 DATA 列), 取不到时为 null */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        if ("content".equals(scheme)) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    /** 同 getRealFilePath, 另外解析 API 19 起的文档 Uri (外部存储文档与媒体文档) */
    @SuppressLint("NewApi")
    public static String getAbsPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + File.separator + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                if (split.length < 2) {
                    return null;
                }
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null) {
                    return null;
                }
                return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[]{split[1]});
            }
            return null;
        }
        return getRealFilePath(context, uri);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.File.e("query path of " + uri + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
