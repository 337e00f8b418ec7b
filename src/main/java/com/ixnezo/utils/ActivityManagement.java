/*
 * Keeps one shared stack of open activities, each with the extras it was added with, and uses it
 * to finish one, some or all of them and to exit the app. Entries are matched by class rather than
 * by instance, so two instances of one class are treated alike. The name and extras of the top
 * entry are tracked for later lookup. A separately set main activity is dropped once it is
 * finishing or destroyed.
 */
package com.ixnezo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.belsavan.daemon.DaemonHelper;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BridgeActivity;
import com.galmevo.airplug.CLibApplication;

import java.util.List;
import java.util.Stack;

public class ActivityManagement {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ActivityManagement instance;
	private Stack<ActivityData> activityStack;
	private ActivityData mainActivity;
	/**
	 * Set by addActivity and by removeActivity; they keep their old values when a removal empties
	 * the stack.
	 */
	private String LastActivityName;
	private Bundle LastActivityExtras;

	
	public static class ActivityData
	{
		public Activity activity;
		public Bundle Extras;
		public ActivityData(Activity activity,Bundle Extras)
		{
			this.activity=activity;
			this.Extras=Extras;
		}
	}
	/**
	 * Finds this app's process by pid and package name in the running process list and reports
	 * whether its importance is foreground. Returns false when the context or the list is null or
	 * when no entry matches.
	 */
	static public boolean isAppOnForeground(Context context) {  
		if (context == null)
			return false;

	    // Returns a list of application processes that are running on the 
	    // device  
		
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getPackageName();  
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager  
	            .getRunningAppProcesses();  
	    if (appProcesses == null)  
	        return false;  
	    final int myPid = android.os.Process.myPid();
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
	        // The name of the process that this object is associated with.  
	        if (appProcess.pid == myPid &&  
	                packageName.equals(appProcess.processName)  
	                ) {  
	            return appProcess.importance ==  
	                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;  
	        }  
	    }  
	  
	    return false;  
	}  
	

	
	private ActivityManagement()
	{
		activityStack=new Stack<ActivityData>();
	}

	public int getCount()
	{
		return activityStack.size();
	}
	
	/**
	 * Logs out all users unless tologin is true. In both cases it sets the exit-safely flag, stops
	 * the daemon and the application's service, and finishes every tracked activity.
	 */
	public void AppExit(Activity activity,boolean tologin) {
		if(!tologin) {
			UserManager.sharedUserManager().logoutAllUsers();			
		}
		Config.getInstance(activity).setExitSafely(true);
		DaemonHelper.stopDaemon(activity);
		CLibApplication capp = (CLibApplication) activity.getApplication();
		if(capp!=null) {
			capp.stopClibService();
		}
		if (getCount()>0)
			finishAllActivity();
	}
	
	/**
	 * Always finishes all activities. When ifOpen is false it also marks a safe exit, stops the
	 * daemon and ends the process.
	 */
	public void AppExit(Boolean ifOpen){//用于快速销毁所有Activity后再销毁Application	
		this.finishAllActivity();
		if(!ifOpen){
		Config.getInstance(CLibApplication.getAppContext()).setExitSafely(true);
		DaemonHelper.stopDaemon(CLibApplication.getAppContext());
		android.os.Process.killProcess(android.os.Process.myPid()); 
		System.exit(10);
		}
		
		
	}
	public void addActivity(Activity activity,Bundle b)
	{
		// Pushes onto the top; the same class may be added more than once.
		activityStack.add(new ActivityData(activity,b));
		LastActivityName=activity.getClass().getName();
		LastActivityExtras=b;
	}
	
	/**
	 *  是否包含
	 *  
	 * @param activity
	 *     
	 */
	
	public boolean checkHasActivity(Activity activity){
		boolean check = false;
		if(activity != null){
			for(int i =0;i<activityStack.size();i++)
			{
				// Compares class names, so any tracked instance of the same activity class counts.
				if(activityStack.get(i).activity.getClass().getName().equals(activity.getClass().getName()))
				{
					check =true;
					break;
				}
			}
		}
		return check;
	}
	
	/*
	 *释放掉MainActivity 
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
	public void checkMainActivityAlive() {
		if (mainActivity != null) {
			if (mainActivity.activity != null) {
				Activity a = mainActivity.activity;
				// isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions check
				// isFinishing alone.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (a.isFinishing() || a.isDestroyed())
						mainActivity = null;
				} else {
					if (a.isFinishing())
						mainActivity = null;
				}
			}
		}
	}
	
	public static ActivityManagement getInstance(){
		if(instance==null)
			instance=new ActivityManagement();
		return instance;
	}
	
	public Activity currentActivity()
	{
		Activity activity=null;
		if(!activityStack.empty()){
			activity =activityStack.lastElement().activity;
		}
		return activity;
	}
	
	
	public void finishActivity()
	{
		if(!activityStack.empty())
			finishActivity(activityStack.lastElement().activity);
	}


	public void finishActivity(Activity activity)
	{
		if(activity!=null)
		{	
		    // Removal drops the first entry with the same class name, which may be a different
		    // instance of that class.
		    this.removeActivity(activity);
			activity.finish();
		}
	}
	

	public void finishActivity(Class<?> cls)
	{
		for(ActivityData tmp : activityStack)
		{
			// Exact class equality, so the oldest entry of exactly cls is finished and subclasses
			// do not match.
			if(tmp.activity.getClass().equals(cls))
			{
				finishActivity(tmp.activity);
				break;
			}
		}
	}
	
	
	public void finishAllActivity()
	{
		// Finishes in the order the activities were added, then clears the stack; the
		// last-activity fields are not changed.
		for(ActivityData tmp : activityStack)
		{
			if(tmp != null)
				tmp.activity.finish();
		}
		activityStack.clear();
	}
	
	public void finishOtherActivity(Activity activity)
	{
		ActivityData thisAct=null;
		for(ActivityData tmp : activityStack)
		{
			if(!tmp.activity.getClass().equals(activity.getClass()))
			{
				// BridgeActivity entries are not finished, but the clear below still drops them
				// from the stack.
				if(!tmp.activity.getClass().getName().equals(BridgeActivity.class.getName())) {
					tmp.activity.finish();
				}
			}
			else
			{
				thisAct=tmp;
			}
			
		}
		// Only the last matching entry is kept; if none matched, the stack is left empty.
		activityStack.clear();
		if(thisAct!=null)
			activityStack.add(thisAct);
	}
	
	/*
	 *removeActivity
	 */
	public void removeActivity(Activity activity){
		if(activity!=null){
			for(int i =0;i<activityStack.size();i++)
			{
				if(activityStack.get(i).activity.getClass().getName().equals(activity.getClass().getName()))
				{
					activityStack.remove(i);
					break;
				}
			}
		}
		// Takes the new top as the last activity so that getLastActivityName follows removals.
		if(!activityStack.isEmpty())
		{
			LastActivityName=activityStack.peek().activity.getClass().getName();
			LastActivityExtras=activityStack.peek().Extras;
		}
	}
	
	/**
	 * Returns the oldest tracked activity whose class equals cls exactly, or null when none does.
	 */
	public Activity getActivityByClassName(Class<?> cls)
	{
		Activity activity = null;
		for(ActivityData tmp : activityStack)
		{
			if(tmp.activity.getClass().equals(cls))
			{
				activity = tmp.activity;
				break;
			}
		}
		return activity;
	}

	
	public  String getLastActivityName()
	{
		return LastActivityName;
	}

	public  Bundle getLastActivityExtras()
	{
		return LastActivityExtras;
	}
	
	public ActivityData getMainActivity() {
		return mainActivity;
	}

	/**
	 * Not pushed onto the stack; checkMainActivityAlive clears it once the activity is finishing
	 * or destroyed.
	 */
	public void setMainActivity(ActivityData mainActivity) {
		this.mainActivity = mainActivity;
	}
	

}
