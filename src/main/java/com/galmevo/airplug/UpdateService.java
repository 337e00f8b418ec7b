/*
 * Downloads an update package from a URL into a file on external storage, shows its progress in a
 * notification, then offers the file for install. A client binds, sets the URL and version through
 * DownloadBinder, and calls start, which runs the whole download on a new thread. That thread
 * writes the progress counters and the cancelled flag. It posts messages to handler, which runs on
 * the thread that created the service and rebuilds the notification for percentage updates, for
 * completion (an install notification plus a direct install prompt), or to remove it. Failures go
 * to handMessage, which shows a toast and then asks handler to remove the notification.
 */
package com.galmevo.airplug;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixnezo.utils.FileUtils;
import com.ixnezo.view.AlertToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class UpdateService extends Service {
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private final static int NOTIFY_DOW_ID = 0;
    private final static int NOTIFY_OK_ID = 1;
    /**
     * True whenever no download is running: onCreate, cancel, completion and the end of the worker
     * all set it; start clears it, and the read loop stops once it turns true.
     */
    private boolean cancelled;
    /**
     * fileSize is the Content-Length reported by the connection, downSize the bytes written so
     * far, and readSize the byte count of the last read, which handler shows as the rate figure.
     */
    private int fileSize;
    private int downSize;
    private int readSize;
    private Context mContext =this;
    private File downFile;
    /**
     * The builder is kept across updates on JELLY_BEAN and later, so each progress change reuses
     * it instead of building a new notification.
     */
    private Notification.Builder NewBuilder;
    //DownloadBinder支持的功能
    private DownloadBinder binder = new DownloadBinder();
    private int progress;//当前进度
    private Intent updateIntent = null;
    /**
     * Must be set through setDownLoadUrl before start, because startDownload opens it as given.
     */
    String dowUrl = null;
    private String versionInfo = null;
    /**
     * Returned from onBind; every bound client shares this one instance and the service fields
     * behind it.
     */
    public class DownloadBinder extends Binder {
        public void start() {
            cancelled = false; 
            // The download runs on its own thread so the blocking connect and reads stay off the
            // thread that processes handler messages.
            new Thread() {
                public void run() {
                    if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
                    	 createNotification(NOTIFY_DOW_ID);//创建通知
                    else{
                    	createNewNotification(NOTIFY_DOW_ID);
                    }
                    startDownload();  //开始下载
                    // Set after startDownload returns on every path, so isCancelled reads true
                    // once the worker is done, whether it succeeded, failed or was cancelled.
                    cancelled = true;
                }
            }.start();
        }

        public void cancel() 
        { 
            // Only raises the flag; the worker sees it at the next loop test, after the current
            // read returns, and then deletes the partial file.
            cancelled = true;
            CancleNotification();
        }

        /**
         * Returns the last percentage sent to handler rather than a fresh calculation, so it can
         * lag the real count by up to two points.
         */
        public int getProgress() {
            return progress;
        }

        public boolean isCancelled() {
            return cancelled;
        }
        
        public void setDownLoadUrl(String url)
        {
        	dowUrl =url;
        }
        
        /**
         * Becomes part of the file name i+Home.<version>.apk, so it must be called before start.
         */
        public void setVersion(String version)
        {
        	versionInfo = version;
        }
    }
    private void CancleNotification()
    {
    	mNotificationManager.cancel(NOTIFY_DOW_ID);
     }
 
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void createNewNotification(int ID)
    {
    	 switch (ID)
    	 {
    	 case NOTIFY_DOW_ID:
    		 // A maximum of 10 with a value of 0 is only the starting look; handler switches to a
    		 // maximum of 100 with the first update.
    		 NewBuilder = new Notification.Builder(mContext);
             //创建“正在下载”的状态条，不可清除
             NewBuilder.setSmallIcon(R.drawable.ic_launcher)
             .setTicker(getString(R.string.start_download))
             .setWhen(System.currentTimeMillis())
             .setContentTitle(getString(R.string.start_download))
             .setProgress(10, 0, false)
             .setAutoCancel(true);
             mNotification=NewBuilder.getNotification();
             // Assigning flags replaces the auto-cancel flag the builder set, so the downloading
             // entry stays ongoing.
             mNotification.flags = Notification.FLAG_ONGOING_EVENT;
             break;
         case NOTIFY_OK_ID:
             // The downloading entry is removed first so only the completed one remains.
             CancleNotification();
            NewBuilder = new Notification.Builder(mContext);
             //创建下载完成状态条，未点击状态可清除，点击后开始安装apk文件
             NewBuilder.setSmallIcon(R.drawable.ic_launcher)
             .setTicker(getString(R.string.download_complete))
             .setContentTitle(getString(R.string.download_complete))
             .setContentText(getString(R.string.file_download_complete))
             .setWhen(System.currentTimeMillis())
             .setAutoCancel(true); 
             Intent it = new Intent();
             it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             it.setAction(android.content.Intent.ACTION_VIEW);
             it.setDataAndType(Uri.fromFile(downFile),
                     "application/vnd.android.package-archive");
             // Tapping the completed entry opens the downloaded file with the package-archive
             // type, which the system installer handles.
             PendingIntent pit=PendingIntent.getActivity(mContext, 0, it, 0);

             NewBuilder.setContentIntent(pit);
             mNotification=NewBuilder.getNotification();
             mNotification.flags = Notification.FLAG_AUTO_CANCEL;

             // stopSelf only requests the stop, so the toast and the notify below still run in
             // this call.
             stopSelf();
             AlertToast.showAlert(mContext, getString(R.string.download_complete));
             cancelled = true;  
    		 break;
    	 }
    	 // The notification id equals the case id, which keeps the downloading and completed
    	 // entries apart; CancleNotification clears only NOTIFY_DOW_ID.
    	 mNotificationManager.notify(ID, mNotification);
    }
    
    @SuppressWarnings("deprecation")
    private void createNotification(int ID) {
        switch (ID) {
        case NOTIFY_DOW_ID:
            // 创建“正在下载”的状态条，不可清除
        	int icon = R.drawable.ic_launcher;
        	String tick = getString(R.string.start_download);
        	long now = System.currentTimeMillis();
            // On older releases the downloading entry uses a custom RemoteViews layout, whose rate
            // and progress views handler later updates in place.
            mNotification = new Notification(icon, tick, now);

            mNotification.flags = Notification.FLAG_ONGOING_EVENT;
            RemoteViews rv =
                new RemoteViews(mContext.getPackageName(), R.layout.update_notification);
            // 把我们需要刷新的UI显示上去
            rv.setTextViewText(R.id.fileName, getString(R.string.downloading_update));
            mNotification.contentView = rv;
            PendingIntent pi = PendingIntent.getActivity(mContext, 0, null, 0);
            mNotification.contentIntent = pi;
            break;
        case NOTIFY_OK_ID:
            int icon2 = R.drawable.ic_launcher;
        	String tick2 = getString(R.string.download_complete);
        	long when = System.currentTimeMillis();
            mNotification = new Notification(icon2, tick2, when);

            // 创建下载完成状态条，未点击状态可清除，点击后开始安装apk文件
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            Intent updateIntent2 = new Intent();
            updateIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            updateIntent2.setAction(android.content.Intent.ACTION_VIEW);
            updateIntent2.setDataAndType(Uri.fromFile(downFile),
                    "application/vnd.android.package-archive");
            PendingIntent pi2 = PendingIntent.getActivity(mContext, 0, updateIntent2, 0);
            // Sets the title, text and tap intent for the completed entry, matching the Builder
            // branch.
            mNotification.setLatestEventInfo(mContext, getString(R.string.download_complete),
                    getString(R.string.file_download_complete), pi2);
            stopSelf();
            AlertToast.showAlert(mContext, getString(R.string.download_complete));
            cancelled = true;
            break;
        }
        mNotificationManager.notify(ID, mNotification);
    }

    private Handler handler = new Handler(new Handler.Callback(){
        public boolean handleMessage(Message msg) 
        {
      	  switch(msg.what)
      	  {
      	  // what 0 carries the percentage in arg1; the rate text rounds readSize/1024 down to one
      	  // decimal, so readSize 1536 gives 1.5 and "1.5kb/s   42%", and the -1 left by the final
      	  // read shows as 0.
      	  case 0:
      		  	if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
      		  	{
	      		  	mNotification.contentView.setTextViewText(R.id.rate, 
	      		  			(readSize>=0?(((int)(((float)readSize)/1024.0f*10.0f))/10.0f):0)+"kb/s"+ "   "+msg.arg1+"%");
	      		  	mNotification.contentView.setProgressBar(R.id.progress, 100, msg.arg1, false);
      		  	}
      		  	else
      		  	{
      		  		NewBuilder.setProgress(100, msg.arg1, false);
      		  		NewBuilder.setContentTitle(getString(R.string.downloading_update));
      		  		NewBuilder.setContentText((readSize>=0?(((int)(((float)readSize)/1024.0f*10.0f))/10.0f):0)+"kb/s"+ "   "+msg.arg1+"%");
      		  		// The notification is rebuilt from the builder so the notify below shows the
      		  		// new progress.
      		  		mNotification = NewBuilder.getNotification();
      		  	}
      	        
      	        mNotificationManager.notify(NOTIFY_DOW_ID, mNotification);
      	        
      	        break;
      	  // what 1 means the download finished: the downloading entry is swapped for the completed
      	  // one, then openFile starts the installer right away.
      	  case 1:
      		 mNotificationManager.cancel(NOTIFY_DOW_ID);
      		if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
      		{
      			createNotification(NOTIFY_OK_ID);
      		}
      		else
      		{
      			createNewNotification(NOTIFY_OK_ID);
      		}
              openFile(downFile);
              break;
      	  // what 2 removes the downloading entry after a cancel or a failure.
      	  case 2:
      		  mNotificationManager.cancel(NOTIFY_DOW_ID);
      		  break;
      	  }
      	  return false;
        }
      });
    
    /**
     * Both handlers are created together, so error toasts show on the same thread as the
     * notification updates; what 0 is a connection failure and what 1 a missing file.
     */
    private Handler handMessage = new Handler(new Handler.Callback(){
        public boolean handleMessage(Message msg) {
      	  switch(msg.what)
      	  {
      	  case 0:
      		  AlertToast.showAlert(mContext, getString(R.string.err_connection_fail));
      		  break;
      	  case 1:
      		  AlertToast.showAlert(mContext, getString(R.string.err_file_does_not_exist));
      		  break;
      	  }
        	// Every error message, known code or not, ends by clearing the downloading
        	// notification.
        	handler.sendEmptyMessage(2);
        	return false;
        }
      });
    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
     */
    private void openFile(File file) {
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setAction(android.content.Intent.ACTION_VIEW);
        it.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(it);
    }
    
    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public void onCreate() {
    	super.onCreate();
        mNotificationManager =
            (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Starts true so isCancelled reports no running download before the first start.
        cancelled = true;//默认
        updateIntent = new Intent(this, PhoneLoginActivity.class);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelled = true;
    }

    
    /**
     * Posts only when the new percentage is at least two points above the last one sent; with
     * fileSize 1,000,000, downSize 30,000 gives 3 > 0+1 and is sent, then 40,000 gives 4, not
     * above 3+1, so nothing is sent.
     */
    public void sendMessage(int MsgID)
    {
        int temp = (int) ((downSize / (double) fileSize) * 100);
        if (temp > progress+1) {
            progress = temp;
            Message msg = handler.obtainMessage();
            msg.what = MsgID;
            msg.arg1 = progress;
            handler.sendMessage(msg);
        }
    }
    
    private void startDownload(){
        InputStream inputStream = null;
        FileOutputStream fs = null;
        // The counters are reset so a later start on the same binder begins from zero.
        fileSize = 0;
        readSize = 0;
        downSize = 0;
        progress = 0;
        System.out.println("--dowUrl: " + dowUrl + ", versionInfo: " + versionInfo);
        try {
        	/*取得URL的Connection对象*/
            URL url = new URL(dowUrl);
            // A bad URL surfaces as MalformedURLException; connect and getInputStream failures
            // surface as IOException.
            URLConnection conn = url.openConnection();
            conn.connect();

            /*得到文件大小*/
            fileSize = conn.getContentLength();
            /*取得inputStream，并将流中的信息写入SDCard*/
            inputStream = conn.getInputStream();

            // The exception thrown here reaches the generic catch below, which reports it as a
            // connection failure.
            if (inputStream == null)
            {
            	Log.d("tag","error");
            	throw new RuntimeException("stream is null");
            }
            /*获得SDCard信息*/
            FileUtils fileUtils = new FileUtils(this);
            // FileUtils creates the folder and file; the version string sets the name, so
            // different versions get different files.
            fileUtils.createSDDir("ihome/update/");
            String SDVersionPath = "ihome/update/i+Home."+versionInfo+".apk";
            downFile = fileUtils.createSDFile(SDVersionPath);
            System.out.println("---downFile: " + downFile);
            fs = new FileOutputStream(downFile);
            // Uses a 1 MiB buffer; each pass writes what read returned, adds it to downSize, then
            // may send progress.
            byte[] buf = new byte[1024 * 1024];
            // cancelled is tested before each read, so a cancel takes effect between reads; read
            // returning -1 at the end of the stream ends the loop normally.
            while (!cancelled &&((readSize = inputStream.read(buf)) > 0)) {
                fs.write(buf, 0, readSize);
                downSize += readSize;
                sendMessage(0);//发送通知
            }
            // On cancel the partial file is deleted and the notification removed; otherwise what 1
            // triggers the completion path.
            if (cancelled)
            {
            	handler.sendEmptyMessage(2);
            	fileUtils.deleteSDFile(SDVersionPath);	
            }
            else
            	handler.sendEmptyMessage(1);
            
        }   catch(MalformedURLException e)
	    {
        	// This catch must stay before the IOException catch, because MalformedURLException is
        	// its subclass and the compiler rejects an unreachable catch.
        	handMessage.sendEmptyMessage(0);
	    }
        catch (IOException e)
		{
        	// Any other I/O failure while connecting, reading or writing is reported with the
        	// missing-file message.
        	handMessage.sendEmptyMessage(1);
		}
        catch (Exception e) 
        {
        	handMessage.sendEmptyMessage(0);
        }
        finally {
            // Both streams are closed on every path, and a failure while closing is only printed.
            try {
                if (fs != null)
                    fs.close();
                if (inputStream != null)
                    inputStream.close();
            }catch(IOException e)
 	        {
 	        	e.printStackTrace();
 	        }
        }
    }
}
