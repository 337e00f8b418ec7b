/*
 * Runs asynchronous HTTP requests for alarm history records and for portrait images and metadata,
 * including multipart portrait uploads. Each public request method checks its arguments, builds a
 * key for the request and refuses it while the same key is still in flight, then fills a
 * RequestParams and starts a DownloadTask. The task runs doGet or doPost on a background thread
 * and turns the response into a JSON-parsed object or a Bitmap. On the main thread it reports the
 * result through the Callback and frees the key. History requests work only after
 * setHistoryServerAddr has been called, and they embed the sn most recently passed to getInstance.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.Log;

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

public class HutlonHttpHelper {

    /**
     * Read from the datastore.url system property, or the default, when the class loads; it ends
     * in "?" so getProtraitUrl appends query parameters directly.
     */
    private static final String mBaseProtraitUrl = System.getProperty("datastore.url", "https://api.datastore.example/InternalApi/WujiaApp/DataStore?");
    /**
     * The literal token addr is replaced by setHistoryServerAddr; being static, the replaced URL
     * is shared by every caller.
     */
    private static String mBaseHistoryUrl = "http://addr/cgi-bin/alarm_history?";
    /**
     * Appended after the nonce and timestamp before hashing, so the sign parameter depends on it
     * but the value itself is never put into the URL.
     */
    private static final String SHARED_PWD = "SHARED_PWD_PLACEHOLDER";

    private static final SecureRandom sNonceRandom = new SecureRandom();
    /**
     * Keys of requests still in flight; a key is added by a request method and removed in
     * onPostExecute, and the Boolean value is never read.
     */
    private static Map<String, Boolean> mCacheRequestMaps = new HashMap<>();
    private static HutlonHttpHelper mHelper = null;
    /**
     * Overwritten on every getInstance call, and read when a history URL and key are built, so
     * each history request carries the sn of the latest getInstance call.
     */
    private long mSn = 0;
    /**
     * Gate for both history requests; they return -1 until a non-empty address has been set.
     */
    private boolean mServerAddrConfig = false;

    /**
     * Runs once, because getInstance creates the single instance only when mHelper is null.
     */
    private HutlonHttpHelper() {
        mCacheRequestMaps.clear();
    }

    /**
     * Double-checked creation of the single instance; sn is applied on every call, not only the
     * first, so one shared helper follows whichever sn was passed last.
     */
    public static HutlonHttpHelper getInstance(long sn) {
        if (null == mHelper) {
            synchronized (HutlonHttpHelper.class) {
                if (null == mHelper) {
                    mHelper = new HutlonHttpHelper();
                }
            }
        }
        mHelper.setSn(sn);
        return mHelper;
    }

    private void setSn(long sn) {
        mSn = sn;
    }

    // 设置历史告警数据所在服务器IP地址
    public void setHistoryServerAddr(String addr) {
        if (!TextUtils.isEmpty(addr)) {
            // replaceFirst treats its arguments as regular expressions; after the first call the
            // token is gone, so a later call only changes the URL if the new text contains addr.
            mBaseHistoryUrl = mBaseHistoryUrl.replaceFirst("addr", addr);
            mServerAddrConfig = true;
        }
    }

    // 执行HTTP的get操作，获取返回输入流
    private InputStream doGet(String url) throws IOException {
        Log.Activity.i("hutlon do get url = " + url);

        InputStream in;
        URL urlObj = new URL(url);
        URLConnection conn = urlObj.openConnection();
        // Only the connect phase is limited to 5000 ms; openConnection does not connect, connect()
        // below does.
        conn.setConnectTimeout(5000);

        conn.setDoOutput(false); // 不需要向外部输出数据流
        conn.setDoInput(true); // 需要从URL读入数据
        conn.setUseCaches(false);

        // 设置http请求头
        conn.setRequestProperty("accept", "*/*");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        conn.connect();

        in = conn.getInputStream();
        return in;
    }

    // 执行HTTP的post操作
    private InputStream doPost(String url, File f) throws IOException {
        Log.Activity.i("hutlon do post url = " + url + ",file = " + f.getAbsolutePath());
        InputStream in;
        // Delimits the multipart body; the same string must appear in the Content-Type header and
        // in both delimiter lines.
        final String BOUNDARY = "----------------WujiaAppFromAndroid";
        URL urlObj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        /**
         * 设置输入输出
         */
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "close");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

        // Getting the output stream connects and sends the headers, so every request property must
        // be set before this line.
        DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
        // Part header layout: delimiter line, disposition naming the form field upfile and the
        // file name, part content type, then an empty line before the raw bytes.
        ds.writeBytes("--" + BOUNDARY + "\r\n");
        ds.writeBytes("Content-Disposition: form-data; name=\"upfile\"; filename=\"" + f.getName() + "\"" + "\r\n");
        ds.writeBytes("Content-Type: application/octet-stream" + "\r\n");
        ds.writeBytes("\r\n");

        System.out.println("headers are writed.");
        /**
         * 发送文件数据
         */
        FileInputStream fStream = new FileInputStream(f);
        /**
         * 设置每次写入1024bytes
         */
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int length = -1;
        /**
         * 从文件读取数据至缓冲区
         */
        while ((length = fStream.read(buffer)) != -1) {
            /**
             * 将资料写入DataOutputStream中
             */
            ds.write(buffer, 0, length);
        }
        ds.writeBytes("\r\n");
        // Closing delimiter is the boundary with a trailing "--"; the file bytes are followed by
        // two CRLFs before it.
        ds.writeBytes("\r\n" + "--" + BOUNDARY + "--" + "\r\n");

        /**
         * close streams
         */
        ds.flush();
        fStream.close();
        ds.close();

        in = conn.getInputStream();
        // The response is read only after the whole body has been written; HttpURLConnection
        // throws on an error status here, which DownloadTask reports as ERRNO_NETWORK.
        return in;
    }

    // 请求历史告警汇总信息
    public int requestHisSummary(int start, int end, Callback<HistorySummResponse> callback) {
        // Returns -1 for bad arguments, -2 when the same request is still running, and 0 when a
        // task was started.
        if (null == callback || start > end || !mServerAddrConfig) {
            return -1;
        }

        // Key example: sn 42, start 100, end 200 gives "42:100--200"; requestHisItem adds ":item"
        // so a summary and an item request for the same range can run at once.
        final String reqUUID = getHistoryReqUUID(start, end);
        if (mCacheRequestMaps.containsKey(reqUUID)) {
            return -2;
        }
        mCacheRequestMaps.put(reqUUID, true);

        RequestParams<HistorySummResponse> mParams = new RequestParams<>();
        mParams.uuid = reqUUID;
        mParams.dataType = RequestParams.TYPE_DATA_TEXT;
        mParams.reqType = RequestParams.TYPE_REQ_GET;
        // The URL is built now on the calling thread, so the sn in it is fixed before the task
        // starts even if getInstance changes mSn later.
        mParams.url = getHisReqUrl(start, end, true);
        mParams.mCallback = callback;
        mParams.mClazz = HistorySummResponse.class;

        // AsyncTask.execute runs onPreExecute (and so callback.onStart) before doInBackground.
        new DownloadTask<>(mParams).execute();

        return 0;
    }

    // 请求历史告警以数据为主
    public int requestHisItem(int start, int end, Callback<HistoryItemResponse> callback) {
        if (null == callback || start > end || !mServerAddrConfig) {
            return -1;
        }

        final String reqUUID = getHistoryReqUUID(start, end) + ":item";
        if (mCacheRequestMaps.containsKey(reqUUID)) {
            return -2;
        }
        mCacheRequestMaps.put(reqUUID, true);

        RequestParams<HistoryItemResponse> mParams = new RequestParams<>();
        mParams.dataType = RequestParams.TYPE_DATA_TEXT;
        mParams.reqType = RequestParams.TYPE_REQ_GET;
        mParams.url = getHisReqUrl(start, end, false);
        mParams.mCallback = callback;
        mParams.mClazz = HistoryItemResponse.class;
        mParams.uuid = reqUUID;

        new DownloadTask<>(mParams).execute();

        return 0;
    }

    // 拼接历史告警请求URL
    private String getHisReqUrl(int start, int end, boolean isSummary) {
        // Example with sn 42, range 100 to 200 and isSummary true: base followed by
        // "sn=42&from=100&to=200&act=1"; item requests use act=2.
        StringBuilder sb = new StringBuilder(mBaseHistoryUrl);
        sb.append("sn=").append(mSn).append("&");
        sb.append("from=").append(start).append("&");
        sb.append("to=").append(end).append("&");
        if (isSummary) {
            sb.append("act=1");
        } else {
            sb.append("act=2");
        }
        return sb.toString();
    }

    // 拼接历史请求的唯一标识
    private String getHistoryReqUUID(long start, long end) {
        StringBuilder sb = new StringBuilder();
        sb.append(mSn).append(":");
        sb.append(start).append("--");
        sb.append(end);
        return sb.toString();
    }

    // 请求单张图片
    public int requestProtraitImage(String url, Callback<Bitmap> callback) {
        // The image URL itself is the in-flight key, so two calls for the same URL share one key.
        if (TextUtils.isEmpty(url) || null == callback) {
            return -1;
        }

        if (mCacheRequestMaps.containsKey(url)) {
            return -2;
        }
        mCacheRequestMaps.put(url, true);

        RequestParams<Bitmap> mParams = new RequestParams<>();
        mParams.dataType = RequestParams.TYPE_DATA_IMAGE;
        mParams.reqType = RequestParams.TYPE_REQ_GET;
        mParams.url = url;
        mParams.uuid = url;
        mParams.mCallback = callback;

        new DownloadTask<>(mParams).execute();
        return 0;
    }

    // 请求图片信息汇总
    public synchronized int requestProtraitSummary(String token, Callback<ProtraitResponse> callback, String... dir) {
        if (TextUtils.isEmpty(token) || null == callback) {
            return -1;
        }

        // Same key form as uploads but with false as prefix, so reading and uploading the same
        // name do not block each other.
        final String reqUUID = getProtraitReqUUID(token, false, dir);
        if (mCacheRequestMaps.containsKey(reqUUID)) {
            return -2;
        }
        mCacheRequestMaps.put(reqUUID, true);

        RequestParams<ProtraitResponse> mParams = new RequestParams<>();
        mParams.uuid = reqUUID;
        mParams.dataType = RequestParams.TYPE_DATA_TEXT;
        mParams.reqType = RequestParams.TYPE_REQ_GET;
        mParams.url = getProtraitUrl("get", token, dir);
        mParams.mCallback = callback;
        mParams.mClazz = ProtraitResponse.class;

        new DownloadTask<>(mParams).execute();

        return 0;
    }

    // 上传头像信息
    public int uploadProtrait(File uploadFile, Callback<ProtraitResponse> callback, String... dir) {
        // Needs at least one directory name; the callback is not checked here.
        if (null == uploadFile || !uploadFile.exists() || null == dir || dir.length < 1) {
            return -1;
        }

        // Keyed by file name, so two different files with the same name in the same directories
        // count as one in-flight upload.
        final String reqUUID = getProtraitReqUUID(uploadFile.getName(), true, dir);

        if (mCacheRequestMaps.containsKey(reqUUID)) {
            return -2;
        }
        mCacheRequestMaps.put(reqUUID, true);

        RequestParams<ProtraitResponse> mParams = new RequestParams<>();
        mParams.dataType = RequestParams.TYPE_DATA_TEXT;
        mParams.reqType = RequestParams.TYPE_REQ_POST;

        mParams.url = getProtraitUrl("post", uploadFile.getName(), dir);
        mParams.mUploadFile = uploadFile;
        mParams.mCallback = callback;
        mParams.uuid = reqUUID;
        mParams.mClazz = ProtraitResponse.class;

        new DownloadTask<>(mParams).execute();

        return 0;
    }

    // 获取请求的唯一标识
    private String getProtraitReqUUID(String name, boolean isUpload, String... dir) {
        // Example: isUpload true, dirs a and b, name p.jpg gives "true:a-b-p.jpg".
        StringBuilder sb = new StringBuilder();
        sb.append(isUpload).append(":");
        for (String d : dir) {
            sb.append(d).append("-");
        }
        sb.append(name);
        return sb.toString();
    }

    // 获取拼接出后的URL
    private String getProtraitUrl(String action, String token, String... dir) {
        StringBuilder sb = new StringBuilder(mBaseProtraitUrl);
        // 1. 获取随机数
        long timeStamp = System.currentTimeMillis();
        // nextInt(900000) gives 0 to 899999, so the nonce always has six digits, from 100000 to
        // 999999.
        int nonce = sNonceRandom.nextInt(900000) + 100000;

        // The sign input is nonce digits, then the millisecond timestamp, then the shared value,
        // joined with no separators.
        String strBuilder = String.valueOf(nonce) + timeStamp + SHARED_PWD;

        String md5AfterBefore = getMd5(strBuilder);

        sb.append("nonce=").append(nonce).append("&");
        sb.append("timestamp=").append(timeStamp).append("&");
        sb.append("sign=").append(md5AfterBefore).append("&");
        // Example with dirs a and b and action get:
        // "dircount=2&dir1=a&dir2=b&name=<token>&action=get" after the nonce, timestamp and sign
        // pairs.
        sb.append("dircount=").append(dir.length).append("&");
        for (int i = 1; i <= dir.length; i++) {
            sb.append("dir").append(i).append("=").append(dir[i - 1]).append("&");
        }
        sb.append("name=").append(token).append("&");
        sb.append("action=").append(action);

        return sb.toString();
    }

    // 获取MD5结果
    private String getMd5(String token) {
        String md5Str = "";
        // getBytes without an argument uses the platform default charset.
        byte[] source = token.getBytes();
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("Md5");
            messageDigest.update(source);

            // Digest of 16 bytes, rendered below as 32 lowercase hex characters; on
            // NoSuchAlgorithmException the method returns "".
            byte[] temp = messageDigest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < temp.length; ++i) {
                int tmpCode = temp[i];
                // Bytes are signed: -1 becomes 255 and prints as ff, 5 prints as 05 after the
                // padding branch, 26 prints as 1a unchanged.
                if (tmpCode < 0) {
                    tmpCode += 256;
                } else if (tmpCode < 16) {
                    sb.append("0"); // 0~15只有一位十六进制数，补0凑成两位
                }

                sb.append(Integer.toHexString(tmpCode));
            }

            md5Str = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5Str;
    }

    /**
     * One task per request; it keeps the error code and message set during doInBackground so
     * onPostExecute can report them.
     */
    private class DownloadTask<T> extends AsyncTask<Void, Integer, T> {

        private RequestParams<T> mRequestParams = null;
        /**
         * Default when doInBackground returns null without setting an error, for example when JSON
         * parsing or bitmap decoding yields null.
         */
        private int mErrno = Callback.ERRNO_RESULT;
        private String mErrMsg = "处理返回结果为空";

        private void setError(int errno, String msg) {
            mErrno = errno;
            mErrMsg = msg;
        }

        public DownloadTask(RequestParams<T> params) {
            mRequestParams = params;
        }

        @Override
        protected T doInBackground(Void... params) {
            InputStream inputStream = null;
            try {
                if (mRequestParams.reqType == RequestParams.TYPE_REQ_GET) {
                    inputStream = doGet(mRequestParams.url);
                } else if (mRequestParams.reqType == RequestParams.TYPE_REQ_POST) {
                    inputStream = doPost(mRequestParams.url, mRequestParams.mUploadFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setError(Callback.ERRNO_NETWORK, e.getMessage());
                return null;
            }

            // Also reached when reqType is neither GET nor POST, since no stream is opened then.
            if (null == inputStream) {
                setError(Callback.ERRNO_DATA, "数据返回为空.");
                return null;
            }

            try {
                if (mRequestParams.dataType == RequestParams.TYPE_DATA_TEXT) {
                    StringBuilder sb = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    char[] pkg = new char[2048];
                    int len = -1;
                    while ((len = reader.read(pkg)) != -1) {
                        sb.append(pkg, 0, len);
                    }

                    // Checked only after the whole body has been read; image requests never set
                    // mClazz and do not take this path.
                    if (null == mRequestParams.mClazz) {
                        setError(Callback.ERRNO_PARAMS, "参数错误,Class对象为空.");
                        return null;
                    }

                    System.out.println("response = " + sb.toString());
                    // fastjson maps the response text onto mClazz; a parse failure is caught below
                    // as ERRNO_PARSE.
                    return JSON.parseObject(sb.toString(), mRequestParams.mClazz);

                } else if (mRequestParams.dataType == RequestParams.TYPE_DATA_IMAGE) {
                    ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();
                    byte[] pkg = new byte[4096];
                    int len = -1;
                    while ((len = (inputStream.read(pkg))) != -1) {
                        mOutputStream.write(pkg, 0, len);
                    }

                    int size = mOutputStream.size();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inJustDecodeBounds = false;

                    // Responses over 204800 bytes are decoded at half width and half height; with
                    // RGB_565 each pixel takes two bytes.
                    if (size > 200 * 1024) {
                        options.inSampleSize = 2;
                    }
                    // decodeByteArray returns null for data it cannot decode, which ends in the
                    // default ERRNO_RESULT error.
                    return (T) BitmapFactory.decodeByteArray(mOutputStream.toByteArray(), 0, size, options);
                } else {
                    setError(Callback.ERRNO_PARAMS, "数据类型错误，无法解析数据源");
                    return null;
                }
            } catch (Exception e) {
                setError(Callback.ERRNO_PARSE, e.getMessage());
            }
            return null;
        }

        /**
         * Runs on the main thread before the background work, so callers see onStart first.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != mRequestParams && mRequestParams.mCallback != null) {
                mRequestParams.mCallback.onStart();
            }
        }

        /**
         * Runs on the main thread; a null result means failure, with mErrno and mErrMsg holding
         * the reason.
         */
        @Override
        protected void onPostExecute(T result) {
            if (null != result) {
                mRequestParams.mCallback.onSuccess(result);
            } else {
                mRequestParams.mCallback.onError(mErrno, mErrMsg);
            }

            // Removing the key lets the same request be issued again once this one has reported.
            mCacheRequestMaps.remove(mRequestParams.uuid);
        }
    }

    private class RequestParams<T> {
        /**
         * Request and data types share the values 1 and 2, but each is only compared with its own
         * field.
         */
        public static final byte TYPE_REQ_GET = 1; // GET请求
        public static final byte TYPE_REQ_POST = 2; // POST请求

        public static final byte TYPE_DATA_TEXT = 1; // 请求返回的文本
        public static final byte TYPE_DATA_IMAGE = 2; // 请求返回的为图片数据

        public byte reqType = TYPE_REQ_GET;
        public byte dataType = TYPE_DATA_TEXT;

        public String url = null;
        public Callback<T> mCallback = null;
        public Class<T> mClazz = null;

        /**
         * Used only by POST requests; doPost streams it as the upfile part.
         */
        public File mUploadFile = null;
        public String uuid = null;
    }

    /**
     * Error codes passed to onError; onSuccess and onError each follow a single onStart for every
     * started request.
     */
    public interface Callback<T> {
        int ERRNO_NETWORK = 1; // 网络请求出错
        int ERRNO_DATA = 2; // 数据返回为空
        int ERRNO_PARSE = 3; // 解析数据源出错
        int ERRNO_PARAMS = 4; // 参数错误
        int ERRNO_RESULT = 5; // 返回结果为空

        void onStart();

        void onSuccess(T response);

        void onError(int errno, String msg);
    }
}
