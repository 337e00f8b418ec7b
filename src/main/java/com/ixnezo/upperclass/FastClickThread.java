/*
 * Runs a task only after a countdown made of 600 ms steps runs out. setRemain refills the shared
 * counter and starts a worker thread if none is running. The worker runs the current task and
 * exits once the counter reaches zero.
 */
package com.ixnezo.upperclass;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 处理点击最后一次后才真正执行任务的线程
 */
public class FastClickThread {
	private boolean running = false;
	private AtomicInteger atomicInteger = new AtomicInteger();
	private Thread taskThread;
	private Runnable taskRunnable;
	
	private Runnable rootRunnable =new Runnable() {
		
		public void run() {
			do
			{
				// num is read before the sleep, so setRemain(3) runs the task after three sleeps,
				// about 1800 ms, and a refill during the last sleep does not delay it.
				int num = atomicInteger.decrementAndGet();
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				 if(num<=0)
				 {
					 synchronized (FastClickThread.this) {
						 if(taskRunnable!=null)
							 taskRunnable.run();
						 running=false;
						 return;	
					}
				 }
				 
			}while(true); 
		}
	};
	
	
	public boolean isRunning()
	{
		return running;
	}
	public void startDecThread(){
		if(!running)
		{
			taskThread = new Thread(rootRunnable);
			taskThread.start();
			running = true;
		}
	}
	public void setTask(Runnable run)
	{
		taskRunnable = run;
	}
	public void cancelThread()
	{
		if(isRunning())
		{
			 setTask(null);
			 atomicInteger.set(0);		
			 try {
				taskThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	public void setRemain(int remain)
	{
		synchronized (this) {
			 atomicInteger.set(remain);		
			 startDecThread();		
		}
	}
	public int getRemain()
	{
		return atomicInteger.get();
	}
}
