/*
 * Debounces repeated triggers so only the last one in a burst runs doAct and earlier ones run
 * doIdle. Each delayAct stamps the shared doMoment with now plus delay and posts a message
 * carrying that stamp; when the message fires, the handler compares the two. Subclasses override
 * doAct and doIdle.
 */
package com.ixnezo.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

/**
 * 密集点击事件只相应最后一个点击<br>
 * 使用延时发送DelayHandler消息，如果没有集收到该消息，说明
 * 在延时过程中，一直在被有间隔时间push该消息<br>
 * 注意：需要在对象生存周期结束某个点调用 release()函数来清理<br>
 * 可设置延时时间
 * 
 */
public class DenseHitDelayer {
    /** 默认延时时间 */
    private final static long DELAY_DEF = 600;
    /** 待Message的What值 */
    private final static int MSG_TEMP_ACT = 1;
    /** 延时时间戳Key值 */
    private final static String KEY_TIMESTAMP = "timestamp";
    /** 执行活动的时刻 */
    private long doMoment = 0;
    /** 延时间隔 */
    private long delay = DELAY_DEF;
    private DelayHandler handler = new DelayHandler();

    class DelayHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long moment = msg.getData().getLong(KEY_TIMESTAMP);
            // A later delayAct has moved doMoment past this message's stamp. With delay 600, calls
            // at 0 and 300 ms give stamps 600 and 900. The first message sees 900 > 600 and idles;
            // the second matches and acts.
            if(doMoment > moment){
                // 如果延时过程中又收到了消息，说明不是最后一条消息，不进行响应
                doIdle();
            }else{
                doAct();
            }
        }
    };

    /**
     * 设置延时间隔
     * 
     * @param delay
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * 待延时响应事件，将会在delay过后才进行事件响应
     */
    public void delayAct() {
        Message msg = handler.obtainMessage();
        msg.what = MSG_TEMP_ACT;
        Bundle b = new Bundle();
        doMoment = Calendar.getInstance().getTimeInMillis() + delay;
        b.putLong(KEY_TIMESTAMP, doMoment);
        msg.setData(b);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * 不会响应的所有事件，当连续按键中，不是最后一次点击发生时会执行这里<br>
     * 默认空实现，子类可以重载
     */
    public void doIdle(){}

    /**
     * 真正执行按键事件响应<br>
     * 默认空实现，子类可以重载
     */
   public void doAct(){}

    /**
     * 释放
     */
    public void release() {
        handler.removeMessages(MSG_TEMP_ACT);
        handler = null;
    }

}
