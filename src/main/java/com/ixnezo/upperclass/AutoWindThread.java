/*
 * Loops on a background thread, posting a message with what 256 to the Handler about every 200 ms,
 * with a frame counter in arg1; setStop ends the loop and resets the counter to 0.
 */
package com.ixnezo.upperclass;

import android.os.Handler;
import android.os.Message;

public class  AutoWindThread extends Thread
{
	
	private boolean stop;
	Handler messageHandler; 
	private int time;
	private static final int MSGWHAT_DEADTIME = 256;
	
	
	public AutoWindThread(Handler msgHandler){
		stop=false;
		time=0;
		messageHandler=msgHandler;
	}
	public AutoWindThread(int time){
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
		 while(stop==false)
		 {	 
			 try {
				 Message msg = messageHandler.obtainMessage();
				 msg.what = MSGWHAT_DEADTIME;
				 msg.arg1 = time;
			  
				 messageHandler.sendMessage(msg);
				 Thread.sleep(200);
				  
			 } catch (InterruptedException e) {
				 
				 Thread.currentThread().interrupt();
				 break;
			 }
			 // The counter wraps in the range 0 to 5: after 5, the increment gives 6, and 6 % 6 is
			 // 0.
			 time++;
			 time=time%6;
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
