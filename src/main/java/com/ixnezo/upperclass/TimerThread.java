/*
 * Steps a counter on a background thread. After each step it posts a message with what 256, the
 * counter in arg1 and the direction (1 forward, 0 back) in arg2, then sleeps sleepMillTime ms. In
 * one-way mode it posts 0 up to count and ends. In back-and-forth mode it bounces between count
 * and 0, forever or, with isDemon, once.
 */
package com.ixnezo.upperclass;

import android.os.Handler;
import android.os.Message;

public class  TimerThread extends Thread
{
	
	private boolean stop;
	private int sleepMillTime=1000;//休眠时间；
	private int count;//系统需要迭代的次数；
	private boolean isleftToRight=true;//是否迭代方向（正向）；
	private boolean isleftToRightType=false;//是否正反方向；
	private boolean isDemon=false;//是否只迭代一次；
	Handler messageHandler; 
	private int time;
	private static final int MSGWHAT_DEADTIME = 256;
	
	
	public TimerThread(Handler msgHandler,int count,int sleepMillTime,boolean isleftToRightType,boolean isDemon){
		stop=false;
		time=0;
		messageHandler=msgHandler;
		this.count=count;
		this.sleepMillTime=sleepMillTime;
		this.isleftToRightType=isleftToRightType;
		this.isDemon=isDemon;
	}
	public TimerThread(int time){
		stop=false;	
		this.time=time;
	}
	
	 public boolean getStop(){
		 
		 return stop;		 
	 } 
	 
	 public int getTime(){
		 return time;
	 }
	 
	
	 public void run() 
	 {
		 while(time<=count&&stop==false)
		 {	 
			 try {
				 Message msg = messageHandler.obtainMessage();
				 msg.what = MSGWHAT_DEADTIME;
				 msg.arg1 = time;
				 msg.arg2 = isleftToRight?1:0;
				 
				 messageHandler.sendMessage(msg);
				 Thread.sleep(sleepMillTime);
				  
			 } catch (InterruptedException e) {
				 
				 Thread.currentThread().interrupt();
				 break;
			 }
			 // With count 2 and isDemon set, the posted values are 0, 1, 2, 1; reaching 0 sets
			 // stop, so 0 is not posted again. Without isDemon, the direction flips back at 0 and
			 // the sequence goes on 0, 1, 2, 1, 0, 1, and so on.
			 if(isleftToRightType==true)
			 {
				 if(time<count&&isleftToRight==true){
					 time++;
				 }else if(time==count)
					 isleftToRight=false;
				 if(isleftToRight==false)
				 {
					 time--;
					 if(time==0)
					 {
						 if(isDemon==true){
							 stop=true;
						 }else
							 isleftToRight=true;
					 }
				 }
			 }else{
				 time++;
			 }
					 
		 }
	 }	   
	 
	 public void setStop(boolean stop ){
		 this.stop=stop;
		 time=0;		
		 
	 }
	 
	 public void setTime(int time ){
		 this.time=time;		
		 
	 }
}
