/*
 * Installs itself as the default uncaught-exception handler for every thread and turns a crash
 * into a saved report plus an orderly process shutdown. init must run first, since it stores the
 * Context and the previous handler that uncaughtException and the report writing rely on. On a
 * crash, collectDeviceInfo fills the shared infos map with package version, collection time and
 * every Build field. saveCrashInfo2File writes those entries and the stack trace chain to
 * debug.txt. An alert is shown, and after a pause the app is shut down. On a later run,
 * sendDebugInfo posts that file's text and deletes it.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.belsavan.daemon.DaemonHelper;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Created lazily by getInstance; init must be called on it before a crash, because
     * handleException and saveCrashInfo2File use mContext.
     */
    private static CrashHandler _instance = null;
    // 程序的Context对象
    private Context mContext;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    // 用来存储设备信息和异常信息
    private Map<String, String> infos = new HashMap<String, String>();
    // 用于格式化日期,作为日志文件名的一部分
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler()
    {
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance()
    {
        if (_instance == null)
        {
            _instance = new CrashHandler();
        }
        return _instance;
    }


    /**
     * 自定义错误处理,收集错误信息.
     * 
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex)
    {
        // Returns true for every non-null throwable, so uncaughtException only hands a crash to
        // the previous handler when ex is null.
        if (ex == null)
        {
            return false;
        }
        // 使用Toast来显示异常信息
        collectDeviceInfo(mContext);
        // Device info is collected first so the map's entries end up at the top of debug.txt,
        // ahead of the stack traces.
        saveCrashInfo2File(ex);
        try
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    // The alert runs on a fresh thread that prepares its own Looper and then
                    // loops, so it can show while the crashing thread sleeps; loop() does not
                    // return, and the thread ends when the process is killed.
                    Looper.prepare();
                    AlertToast.showAlert(mContext,mContext.getString(R.string.err_app));
                    Looper.loop();
                }
            }.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 保存错误信息到文件中
     * 
     * @param ex
     * @return 返回文件路径
     */
    private String saveCrashInfo2File(Throwable ex)
    {
        // The report is one key=value line per infos entry, in HashMap iteration order, followed
        // by the stack trace text.
        StringBuffer sb = new StringBuffer();

        for (Map.Entry<String, String> entry : infos.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Walks the cause chain, printing each cause's trace after the top-level one.
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }        
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        Log.Activity.e(result, ex);

        try
        {
            FileUtils fu = new FileUtils(mContext);
            
            String path = null;
            // External storage is used when FileUtils reports it, otherwise the app's files path;
            // both use the same dirForApp subdirectory and file name.
            if(fu.hasSD())
            {
                path = fu.getSDPATH() + "/" + fu.dirForApp() + "/" + "debug.txt";
            }
            else
            {
                path = fu.getFILESPATH() + "/" + fu.dirForApp() + "/" + "debug.txt";
            }
            // The stream is opened without append, so each crash replaces the previous debug.txt.
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(sb.toString().getBytes());
            fos.close();
            return path;
        }
        catch (Exception e)
        {
            Log.Activity.e("an error occured while writing file...", e);
        }
        // Null is returned when building the path or writing fails; the error is only logged.
        return null;
    }

    /**
     * 
     * 收集设备参数信息
     * 
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx)
    {
        try
        {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null)
            {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String year = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                infos.put("Date", year);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.Activity.e("an error occured when collect package info", e);
        }
        // Every field declared on Build is read by reflection with a null receiver, as a static,
        // and stored under its field name. A failure on one field, such as a null value whose
        // toString throws, is logged and skipped, and the loop continues.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields)
        {
            try
            {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                Log.Activity.d(field.getName() + " : " + field.get(null));
            }
            catch (Exception e)
            {
                Log.Activity.e("an error occured when collect crash info", e);
            }
        }
    }

    public void init(Context context)
    {
        // The previous default handler is kept so it can take over when handleException declines a
        // throwable.
        mContext = context;
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Delegates only when ex is null and a previous handler exists; every other case takes the
        // shutdown path below, including a null ex with no previous handler.
        if (!handleException(ex) && mDefaultHandler != null)
        {
            // 如果自定义的没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        }
        else
        {
            try
            {
                // The 3000 ms pause gives the alert thread time to show its message before the
                // process is torn down.
                Thread.sleep(3000);
            }
            catch (InterruptedException e1)
            {
                Log.Activity.e("error : " , e1);
            }
            // Shutdown order: flag a safe exit in Config, stop the daemon service, close
            // activities through ActivityManagement, then kill the process and exit with status 1.
            Config.getInstance(CLibApplication.getAppContext()).setExitSafely(true);
            DaemonHelper.stopDaemon(CLibApplication.getAppContext()); // 停止服务
            ActivityManagement.getInstance().AppExit(false);
            android.os.Process.killProcess(android.os.Process.myPid());
            // 杀死该应用进程
            System.exit(1);
        }
    }

    public void sendDebugInfo(Context context)
    {
        // This reads the same app-subdirectory path that saveCrashInfo2File writes to.
        FileUtils fu = new FileUtils(context);
        String path = fu.hasSD() ? fu.getSDPATH() + "/" + fu.dirForApp() + "/" + "debug.txt"
                : fu.getFILESPATH() + "/" + fu.dirForApp() + "/" + "debug.txt";
        File debugFile = new File(path);
        
        // Nothing happens when no crash report exists.
        if(debugFile.exists() == true)
        {
            
            HttpPacket packet =HttpPacket.clone(context, "PostDebugInfo", null);
            // If no PostDebugInfo packet can be made, the file is left in place for a later call.
            if(packet != null)
            {
                StringBuffer sb = new StringBuffer("");
                DataInputStream fis = null;
                try
                {
                    fis = new DataInputStream(new FileInputStream(debugFile));
                    byte[] b = new byte[1024];
                    int len;
                    // Reads 1024 bytes at a time and appends each chunk decoded as UTF-8.
                    while((len = fis.read(b)) > 0)
                    {
                        String ss = new String(b, 0, len, "UTF-8");
                        sb.append(ss);
                    }
                    
                    // Deletion comes right after a complete read and before the request is built;
                    // an IOException skips it, leaving the file in place.
                    debugFile.delete();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if(fis != null)
                    {
                        try
                        {
                            fis.close();
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                
                // The text read is sent as the "data" entry of a POST request; if reading failed,
                // this is whatever was read before the failure.
                Bundle b = new Bundle();
                b.putString("data", sb.toString());
                packet.makeSendBuffer(b);
                packet.SendRequest("POST");
            }
        }
    }
    

}
