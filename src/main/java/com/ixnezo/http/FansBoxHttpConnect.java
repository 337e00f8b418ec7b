/*
 * Queues requests to the fansbox server onto one background thread and returns each reply to the
 * caller's Handler. A single instance from getInstance owns a Looper thread whose
 * FansboxHttpHandler keeps a FIFO list of FansBoxHttpPacket objects. Each send method builds a
 * Bundle from the setter-held fields and wraps it in a packet with the caller's Handler and
 * message code. It then adds the packet to the list and posts one MSG_NORMAL, so the thread pops
 * and sends one packet. Call the setters before a send method, because their values are copied
 * into the Bundle when the request is built.
 */
package com.ixnezo.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.http.client.CookieStore;

/*
 * 用于处理连接fansbox服务器的类。包括发送和消息接收机制。
 */
public class FansBoxHttpConnect {
	
	/**
	 * Each ACTION value is also the index into URL, so ACTION_SERVER_LOGIN (5) posts to URL[5],
	 * the login path; a new action needs its URL at the matching position.
	 */
	public static final int ACTION_SHARED_DEVICES_TO_ME = 0;//查询共享到我的设备列表
	public static final int ACTION_THIS_DEVICE_SHARED_TO = 1;//查询本设备共享给了谁
	public static final int ACTION_SHARE_THIS_DEVICE_TO_OTHERS = 2;//将本设备共享给别人
	public static final int ACTION_DEL_SHAREDEVICE_FROM = 3;//删除共享给我的设备
	public static final int ACTION_DEVICE_DETAIL = 4;//获取设备信息
	public static final int ACTION_SERVER_LOGIN = 5;//用户登录
	public static final int ACTION_SERVER_LOGOUT = 6;//用户注销 
	public static final int ACTION_GET_DETAIL_ADDR = 7;//获取设备地址  
	
	/**
	 * Reply codes are offset from 1000, so for example the login code is 1006.
	 */
	public static final int MSG_WHAT = 1000;
	public static final int MSG_WHAT_SHARED_DEVICES_TO_ME = MSG_WHAT + 1;//共享给我的设备列表消息
	public static final int MSG_WHAT_THIS_DEVICE_SHARED_TO = MSG_WHAT + 2;//本设备共享给了谁
	public static final int MSG_WHAT_SHARE_THIS_DEVICE_TO_OTHERS = MSG_WHAT + 3;//用户共享本设备给别人
	public static final int MSG_WHAT_DEL_SHAREDEVICE_FROM = MSG_WHAT + 4;//删除共享给我的设备
	public static final int MSG_WHAT_DEVICE_DETAIL = MSG_WHAT+5;//获取设备信息
	public static final int MSG_WHAT_SERVER_LOGIN = MSG_WHAT+6;//用户登录
	public static final int MSG_WHAT_SERVER_LOGOUT = MSG_WHAT+7;//用户注销
	public static final int MSG_WHAT_GET_DETAIL_ADDR = MSG_WHAT+8;//获取设备地址 
	
	/**
	 * Set by sendPostRequest when a login is queued, not when it succeeds; ACTION_GET_DETAIL_ADDR
	 * reads onlineUser, so it needs an earlier login request.
	 */
	public static String onlineUser = null;
	public static String onlinePwd = null;
	
	public static final String SERVICE_URL	= "https://203.0.113.10";//服务器 
	public static final String[] URL = {
				SERVICE_URL + "/cgi-bin/app_interface/get_user_share_sn",
				SERVICE_URL + "/cgi-bin/app_interface/get_sn_share_user",
				SERVICE_URL + "/cgi-bin/app_interface/set_share_sn_to_user",
				SERVICE_URL + "/cgi-bin/app_interface/unset_share_sn_to_user",
				SERVICE_URL + "/cgi-bin/app_interface/get_sn_info",
				SERVICE_URL + "/cgi-bin/usersite/login/",
				SERVICE_URL + "/cgi-bin/usersite/logout",
				SERVICE_URL + "/cgi-bin/app_interface/get_user_sn_list",
		};
	
	/**
	 * Runs on the worker Looper; setWork and clearWorkList may be called from other threads, so
	 * every access to workList locks on it.
	 */
	private static class FansboxHttpHandler extends Handler {
		public static final int MSG_NORMAL = 0;
		public static final int MSG_QUIT = 1;
		private ArrayList<FansBoxHttpPacket> workList;
		public FansboxHttpHandler(){
			workList = new ArrayList<FansBoxHttpPacket>();
		}
		public void clearWorkList() {
			synchronized (workList) {
				workList.clear();
			}
		}
		/**
		 * Each MSG_NORMAL, and any other code except MSG_QUIT through the fall-through from
		 * default, removes the oldest packet and sends it synchronously on this thread; one
		 * message sends one packet, so each setWork must be paired with one sendEmptyMessage or
		 * packets stay queued.
		 */
		@Override
		public void handleMessage(Message msg) {
			FansBoxHttpPacket fhPacket = null;
			switch (msg.what) {
				default:
				case MSG_NORMAL:
					synchronized (workList) {
						if (workList.size() > 0) {
							fhPacket = workList.remove(0);
						}
					}
					if (fhPacket != null) {
						fhPacket.sendPost();
					} else {
						// Reached when a message arrives with nothing queued, for example after
						// clearWorkList emptied the list.
						System.out
								.println("FansBoxHttpConnect::Handler:fhPacket is null");
					}
					break;
				// The logout packet from disconnect replies to this handler with MSG_QUIT, so its
				// reply lands here and is dropped.
				case MSG_QUIT:
				
					break;
			}
		}
		
		public void setWork(FansBoxHttpPacket work) {
			synchronized (workList) {
				// A null work is ignored, but the MSG_NORMAL sent after it will then pop an
				// earlier packet or find none.
				if(work != null)
					workList.add(work);
			}
		}
	}
	private FansboxHttpHandler fbHandler;
	private Looper myLooper;
	private static FansBoxHttpConnect fbConnect = null;
	/**
	 * 保存cookie以便每次http请求时都携带
	 */
	public static CookieStore fansBoxCookieStore = null;
	/**
	 * Released by msgThread once fbHandler and myLooper are set; the constructor waits on it so no
	 * send method sees a null fbHandler.
	 */
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	private Thread msgThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// prepare must run before the Handler is created, since a no-argument Handler binds to
			// the current thread's Looper; loop then blocks for the thread's life.
			Looper.prepare();
			fbHandler = new FansboxHttpHandler();
			myLooper = Looper.myLooper();
			handlerReady.countDown();
			Looper.loop();
		}
	});

	//服务器参数
	private String username;
	private String userpwd;
	private String device_sn;
	private String is_send_msg;
	private String msg;

	
	
	
	public void setUsername(String u) {
		username = u;
	}

	public void setUserpwd(String pw) {
		userpwd = pw;
	}

	public void setDevice_sn(String sn) {
		device_sn = sn;
	}

	public void setIs_send_msg(String ism) {
		is_send_msg = ism;
	}

	public void setMsg(String m) {
		msg = m;
	}

	
	/**
	 * Blocks until the worker thread has built its Handler. An interrupt while waiting does not
	 * end the wait; it is remembered and the interrupt flag is restored afterwards so the caller
	 * still sees it.
	 */
	private FansBoxHttpConnect() {
		msgThread.start();
		boolean interrupted = false;
		while (handlerReady.getCount() > 0) {
			try {
				handlerReady.await();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Lazily creates the one shared instance; the first call pays the wait for the worker thread
	 * to start.
	 */
	public static FansBoxHttpConnect getInstance() {
		if (fbConnect == null) {
			fbConnect = new FansBoxHttpConnect();
		}
		return fbConnect;
	}
	
	/**
	 * Clears the stored cookies first, then queues a logout whose reply goes back to the worker
	 * handler as MSG_QUIT and is ignored, so the caller gets no result.
	 */
	public void disconnect(Context context) {
		fansBoxCookieStore = null;
		
		Bundle data = new Bundle();
		data.putInt("opType", ACTION_SERVER_LOGOUT);
		data.putString("url", URL[ACTION_SERVER_LOGOUT]);
		FansBoxHttpPacket disconnect = new FansBoxHttpPacket(context, data, fbHandler,
				FansboxHttpHandler.MSG_QUIT);
		fbHandler.setWork(disconnect);
		fbHandler.sendEmptyMessage(FansboxHttpHandler.MSG_NORMAL);
	}
	
	/**
	 * Queues a login from the stored username and userpwd; unlike sendPostRequest it leaves
	 * onlineUser and onlinePwd unchanged.
	 */
	public void reLogin(Context context, Handler h, int what){
		Bundle data = new Bundle();
		data.putString("username", username);
		data.putString("userpwd", userpwd);
		data.putInt("opType", ACTION_SERVER_LOGIN);
		data.putString("url", URL[ACTION_SERVER_LOGIN]);
		FansBoxHttpPacket p = new FansBoxHttpPacket(context, data, h,
				what);
		fbHandler.setWork(p);
		fbHandler.sendEmptyMessage(FansboxHttpHandler.MSG_NORMAL);
	}

	//发送共享该设备的请求
	public FansBoxHttpPacket sendDeviceShareTo(Context context, Handler h, int what) {
		return sendPostRequest(context,  h, what, ACTION_THIS_DEVICE_SHARED_TO);
	}
	
	public FansBoxHttpPacket sendLoginReq(Context context, Handler h, int what){
		return sendPostRequest(context,  h, what, ACTION_SERVER_LOGIN);
	}
	
	/**
	 * For a packet built elsewhere, such as one returned by an earlier send method, which is
	 * queued again as is.
	 */
	public void sendPacket(FansBoxHttpPacket p) {
		fbHandler.setWork(p);
		fbHandler.sendEmptyMessage(FansboxHttpHandler.MSG_NORMAL);
	}
	
	/**
	 * Returns null and queues nothing for an opType outside 0..7. The switch only picks which
	 * stored fields go into the Bundle; makeSendBuffer checks them for null later, so a missing
	 * field shows up as an empty reply Bundle rather than here.
	 */
	public FansBoxHttpPacket sendPostRequest(Context context, Handler h, int what, int opType) {
		Bundle data = new Bundle();
		switch (opType) {
		default:
			return null;
		case ACTION_SHARED_DEVICES_TO_ME:
			data.putString("username", username);
			break;
		case ACTION_THIS_DEVICE_SHARED_TO:
			data.putString("device_sn", device_sn);
			break;	
		case ACTION_SHARE_THIS_DEVICE_TO_OTHERS:
			data.putString("username", username);
			data.putString("device_sn", device_sn);
			// A null or empty is_send_msg is sent as "false" and msg is then left out; any other
			// value is passed on together with msg.
			if(is_send_msg != null && !is_send_msg.equals("")) {
				data.putString("is_send_msg", is_send_msg);
				data.putString("msg", msg);
			} else {
				data.putString("is_send_msg", "false");
			}
			break;
		case ACTION_DEL_SHAREDEVICE_FROM:
			data.putString("username", username);
			data.putString("device_sn", device_sn);
			break;
		case ACTION_DEVICE_DETAIL:
			data.putString("device_sn", device_sn);
			break;
		case ACTION_GET_DETAIL_ADDR:
			data.putString("username", FansBoxHttpConnect.onlineUser);
			break;
		case ACTION_SERVER_LOGIN:
			data.putString("username", username);
			data.putString("userpwd", userpwd);
			onlineUser = username;
			onlinePwd = userpwd;
			System.out.println("fansbox send login packet");
			break;
		case ACTION_SERVER_LOGOUT:
			break;
		}
		// URL[opType] is in range here because the default case has already returned for anything
		// outside 0..7.
		data.putInt("opType", opType);
		data.putString("url", URL[opType]);
		FansBoxHttpPacket p = new FansBoxHttpPacket(context, data, h,
				what);
		fbHandler.setWork(p);
		fbHandler.sendEmptyMessage(FansboxHttpHandler.MSG_NORMAL);
		return p;
	}

}
