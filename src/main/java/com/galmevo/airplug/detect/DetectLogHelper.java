/*
 * Writes timestamped network-detection lines to a log file in app-private storage and, on release,
 * copies the newest such file to a fixed name. getInstance builds one shared instance, which
 * clears the whole log folder when it is first created. append opens a new file named by the
 * current time on first use and flushes after each line. release closes that stream and copies the
 * newest file. Because release sets the stream back to null, a later append starts a fresh file.
 */
package com.galmevo.airplug.detect;

import android.content.Context;

import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DetectLogHelper {
    private static final String NETWORK_DETECT_LOG = "network_detect.log";
    /**
     * Application context is kept so the shared instance does not hold on to an Activity.
     */
    private Context mContext = null;
    /**
     * One formatter serves both the file-name builder and the line-prefix builder; each applies
     * its own pattern just before formatting, so the pattern given in the constructor is never
     * used for output.
     */
    private SimpleDateFormat mDateFormat = null;

    /**
     * When true, each new file path and each appended line are also echoed through Log.Activity.
     */
    private boolean mDebug = true;

    /**
     * Opened lazily by checkOrCreateFileStream and set back to null only in release.
     */
    private FileOutputStream mFileOutputStream = null;
    private static DetectLogHelper sInstance = null;

    private DetectLogHelper(Context context) {
        mDateFormat  = new SimpleDateFormat("", Locale.getDefault());
        this.mContext = context.getApplicationContext();

        //清理掉以前的日志
        deleteAllLog();
    }

    /**
     * Returns true when a stream is already open or a new one was opened, and false only if the
     * file could not be opened, in which case append writes nothing. The parent folder
     * filesDir/detect_log is created first because deleteAllLog may have removed it.
     */
    private boolean checkOrCreateFileStream() {
        boolean state = true;
        try {
            if (mFileOutputStream == null) {
                //创建日志文件夹
                File logFile = new File(getAppDetectLogFile(), getFormatLogFileName());
                if (!logFile.exists() && logFile.getParentFile() != null) {
                    logFile.getParentFile().mkdirs();
                }

                mFileOutputStream = new FileOutputStream(logFile);
                if (mDebug) {
                    Log.Activity.i("DetectNetwork Current logFile:" + logFile);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            state = false;
        }

        return state;
    }

    /**
     * Prefixes the text with the current time as yyyy-MM-dd HH:mm:ss.SSS and a colon, and ends it
     * with a newline, so each call yields exactly one line.
     */
    private String createFullLogText(String logText) {
        final StringBuilder builder = new StringBuilder();
        mDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");

        return builder.append(mDateFormat.format(new Date())).append(":")
                .append(logText).append("\n").toString();
    }

    private String getAppDetectLogFile() {
        final StringBuilder builder = new StringBuilder();
        return builder.append(mContext.getFilesDir().getAbsoluteFile())
                .append(File.separator).append("detect_log").toString();
    }

    /**
     * Produces detect_ followed by year_month_day_hour_minute_second and .log, with every field
     * zero-padded.
     */
    private String getFormatLogFileName(){
        final StringBuilder builder = new StringBuilder();
        mDateFormat.applyPattern("yyyy_MM_dd_HH_mm_ss");

        return builder.append("detect_").append(mDateFormat.format(new Date())).append(".log").toString();
    }

    /**
     * Double-checked lazy creation: the context of the first caller is the one used, and later
     * context arguments are ignored.
     */
    public static DetectLogHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DetectLogHelper.class) {
                if (sInstance == null) {
                    sInstance = new DetectLogHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Copies the newest log in 4096-byte chunks to filesDir/<package name>/log/network_detect.log,
     * deleting any previous copy first. It does nothing when no log exists, and I/O errors are
     * only printed.
     */
    private void transferFiles() {
        final File latestLog = getLatestLog();

        if (latestLog != null && latestLog.exists()) {
            final StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(mContext.getFilesDir().getAbsoluteFile())
                    .append(File.separator).append(mContext.getPackageName())
                    .append(File.separator).append("log");

            final File targetLog = new File(sBuilder.toString(), NETWORK_DETECT_LOG);
            if (targetLog.exists()) {
                targetLog.delete();
            }

            try {
                FileInputStream is = new FileInputStream(latestLog);
                FileOutputStream os = new FileOutputStream(targetLog);

                int count = -1;
                byte[] buffer = new byte[4096];
                while ((count = is.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }

                is.close();
                os.flush();
                os.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens the stream on first use, then writes and flushes the timestamped line so it reaches
     * the file even if release is never called. Write failures are printed and the line is
     * dropped.
     */
    public void append(String logTxt) {
        try {
            if (checkOrCreateFileStream()) {
                mFileOutputStream.write(createFullLogText(logTxt).getBytes());
                mFileOutputStream.flush();

                if (mDebug) {
                    Log.Activity.i("DetectNetwork Current LogText:" + logTxt);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the detect_log folder with every file in it; an open stream is not closed here.
     */
    public void deleteAllLog() {
        final File logFile = new File(getAppDetectLogFile());
        if (logFile.exists()) {
            FileUtils.deleteDirectory(logFile.getAbsolutePath());
        }
    }

    /**
     * Returns only files whose names end in "log", and null when the folder does not exist.
     */
    public File[] getAllLogs() {
        final File dir = new File(getAppDetectLogFile());
        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith("log");
            }
        });
    }

    /**
     * Returns null when there are no logs; otherwise returns the file whose name compares
     * greatest.
     */
    public File getLatestLog() {
        File[] allLogFiles = getAllLogs();
        File resultFile = null;
        if (allLogFiles != null && allLogFiles.length > 0) {
            // file names carry a timestamp, so the greatest name is the newest log
            resultFile = new File("");
            for (File logFile : allLogFiles) {
                if (logFile.getName().compareTo(resultFile.getName()) > 0) {
                    resultFile = logFile;
                }
            }
        }

        return resultFile;
    }


    /**
     * Order matters: the stream is flushed and closed before transferFiles runs, so the copy holds
     * every appended line.
     */
    public void release() {
        try {
            if(mFileOutputStream != null) {
                mFileOutputStream.flush();
                mFileOutputStream.close();
                mFileOutputStream = null;
                if (mDebug) {
                    Log.Activity.i("DetectNetwork Release DetectLog Helper");
                }
            }

            transferFiles();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void setDebug(boolean debug) {
        this.mDebug = debug;
    }
}
