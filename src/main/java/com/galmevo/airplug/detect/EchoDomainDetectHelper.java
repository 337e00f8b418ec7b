/*
 * Tests reachability of a fixed set of relay hosts by sending UDP packets across port ranges and
 * counting echoed replies. It also resolves host names to IP addresses, and both jobs run on
 * background threads. A single shared instance keeps the host-to-label map, the current echo
 * thread and the current lookup thread. Starting a new echo or lookup replaces the previous one,
 * and release stops both. Results arrive through onEchoDomainCallback on the worker thread, not on
 * the caller's thread.
 */
package com.galmevo.airplug.detect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class EchoDomainDetectHelper {
    /**
     * Shared across instances, and insertion-ordered so getDomainName lists hosts in the order
     * refreshDomainName adds them.
     */
    private static final Map<String, String> sDomainNameMap = new LinkedHashMap<String, String>();
    /**
     * Pause after every sent packet, so a round covering 3 low and 2 high ports takes at least 5 ×
     * 50 = 250 ms.
     */
    private static final int DELAY_SEND_DETECT_PKG_MS = 50;
    private static EchoDomainDetectHelper sInstance = null;
    private EchoThread mCurEchoThread = null;
    private Thread mCurParseDomainThread = null;

    public enum NetType { NONE, MOBILE, WIFI }

    /**
     * The map is static, so it is filled only on first construction or after it has been emptied.
     */
    private EchoDomainDetectHelper() {
        if (sDomainNameMap.isEmpty()) {
            refreshDomainName();
        }
    }

    public static EchoDomainDetectHelper getInstance() {
        if (sInstance == null) {
            synchronized (EchoDomainDetectHelper.class) {
                if (sInstance == null) {
                    sInstance = new EchoDomainDetectHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Resolves labels through the application context, so no Activity is needed.
     */
    private static String getString(int strId) {
        return CLibApplication.getAppContext().getString(strId);
    }

    /**
     * finish is true for lookup results and false for every echo callback; the echo thread marks
     * its final summary by passing Integer.MIN_VALUE as recvCount.
     */
    public interface onEchoDomainCallback<T> {
        void onResult(boolean finish, String domain, T resultArray, int recvCount);
    }

    /**
     * Returns a new array, so later refreshes of the map do not change it.
     */
    public String[] getDomainName(){
        Set<String> keySets = sDomainNameMap.keySet();
        return keySets.toArray(new String[keySets.size()]);
    }

    /**
     * Returns null for a host that is not in the map.
     */
    public String getHostName(String domain) {
        return sDomainNameMap.get(domain);
    }

    /**
     * 获取当前网络类型
     *
     * @param context
     *            Activity 上下文
     * @return 当前的网络类型
     */
    public NetType getNetType(Context context) {
        NetType netType = NetType.NONE;
        final ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectivity.getActiveNetworkInfo();

        if (info != null) {
            // Mobile sub-types map to MOBILE and WiMAX counts as WIFI; any other active type, or
            // no active network, yields NONE.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                    return NetType.MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    return NetType.WIFI;
            }
        }

        return netType;
    }

    /**
     * Returns false without starting anything if the parameters or callback are missing. An
     * existing echo thread is told to stop first, and the new thread then owns the callback.
     */
    public boolean handleEchoServer(EchoParam echoParam, onEchoDomainCallback<String> callBack) {
        if (echoParam == null || TextUtils.isEmpty(echoParam.url) || callBack == null) {
            return false;
        }

        if(mCurEchoThread != null) {
            mCurEchoThread.stopEcho();
        }

        mCurEchoThread = new EchoThread(echoParam, callBack);
        mCurEchoThread.start();

        return true;
    }

    public boolean parseDomainName(final String host, final onEchoDomainCallback<String[]> callback){
        if (TextUtils.isEmpty(host) || callback == null) {
            return false;
        }

        //线程中止
        if (mCurParseDomainThread != null) {
            mCurParseDomainThread.interrupt();
        }

        mCurParseDomainThread = new Thread() {
            @Override
            public void run() {
                try {
                    InetAddress[] addresses = InetAddress.getAllByName(host);
                    if (addresses != null && addresses.length > 0) {
                        // The set drops duplicate addresses, so the array order does not follow
                        // the resolver's order.
                        HashSet<String> addressSet = new HashSet<String>();
                        for (InetAddress inetAddress : addresses) {
                            addressSet.add(inetAddress.getHostAddress());
                        }

                        // Every outcome (success, empty result or unknown host) calls back exactly
                        // once with finish true; failures pass a null array.
                        callback.onResult(true, host, addressSet.toArray(new String[addressSet.size()]), 0);
                    } else {
                        callback.onResult(true, host, null, 0);
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    callback.onResult(true, host, null, 0);
                }
            }
        };

        mCurParseDomainThread.start();

        return true;
    }

    public void refreshDomainName() {
        // Clearing first means repeated calls keep exactly the eight entries below; each label
        // comes from a string resource.
        sDomainNameMap.clear();
        sDomainNameMap.put("cn.ice.server.example", getString(R.string.ice_server_cn));
        sDomainNameMap.put("ie.ice.server.example", getString(R.string.ice_server_ie));
        sDomainNameMap.put("de.ice.server.example", getString(R.string.ice_server_de));
        sDomainNameMap.put("us.ice.server.example", getString(R.string.ice_server_us));
        sDomainNameMap.put("jp.ice.server.example", getString(R.string.ice_server_jp));
        sDomainNameMap.put("sg.ice.server.example", getString(R.string.ice_server_sg));
        sDomainNameMap.put("br.ice.server.example", getString(R.string.ice_server_br));
        sDomainNameMap.put("au.ice.server.example", getString(R.string.ice_server_au));
    }

    /**
     * Interrupts the lookup thread, clearing the field only if that thread was not already
     * flagged, then stops the echo loop. Exceptions are printed, not thrown.
     */
    public void release() {
        try {
            if(mCurParseDomainThread != null && !mCurParseDomainThread.isInterrupted()) {
                mCurParseDomainThread.interrupt();
                mCurParseDomainThread = null;
            }

            if (mCurEchoThread != null) {
                mCurEchoThread.stopEcho();
                mCurEchoThread = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * One echo session: run sends echoCount rounds of packets, reads replies until a read fails or
     * stopEcho is called, then reports the received percentage and closes the socket.
     */
    public class EchoThread extends Thread {
        private onEchoDomainCallback<String> mSendRecvCallback = null;
        private EchoParam mEchoParam = null;
        /**
         * Cleared by stopEcho or by any receive error, and checked between send rounds and before
         * each receive.
         */
        private boolean mEchoRun = true;

        private DatagramSocket mUdpSocket = null;
        private InetAddress mInetAddress = null;
        private DatagramPacket mSendPacket = null;
        private DatagramPacket mRecvPacket = null;
        /**
         * Holds 1024 bytes per reply; longer datagrams are cut to this size.
         */
        private byte[] mRecvBuffer = new byte[1024];
        /**
         * Counts packets actually passed to send, and serves as the divisor of the final rate.
         */
        private int mTotalPktSize = 0;


        /**
         * Throws for a missing url or callback; socket or lookup failures are only printed,
         * leaving fields null; a null address skips sending, so only the loss rate is reported.
         */
        public EchoThread(EchoParam echoParam, onEchoDomainCallback<String> sendRecvCallback) {
            if (echoParam == null || TextUtils.isEmpty(echoParam.url) || sendRecvCallback == null) {
                throw new IllegalArgumentException("Echo param is empty");
            }

            try {
                this.mEchoParam = echoParam;
                this.mSendRecvCallback = sendRecvCallback;
                mUdpSocket = new DatagramSocket();
                // With this 3000 ms timeout, receive throws once no reply arrives for 3 s, which
                // is how the receive loop normally ends.
                mUdpSocket.setSoTimeout(3000);
                mInetAddress = InetAddress.getByName(echoParam.url);
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

        }

        /**
         * Each round sends one packet per port in [lowPort, lowPort+lowPortCount) and then in
         * [hightPort, hightPort+hightPortCount), with payload "url:port". For example, lowPort
         * 5000 with lowPortCount 3 hits ports 5000, 5001 and 5002. An IOException aborts the rest
         * of the round, and packets not sent are not counted.
         */
        private void sendEchoPacket() {
            String sendTxt;
            byte[] sendBuff;
            try {
                for (int port = mEchoParam.lowPort; port < (mEchoParam.lowPort + mEchoParam.lowPortCount); port++) {
                    sendTxt = mEchoParam.url + ":" + port;
                    sendBuff = sendTxt.getBytes();
                    mSendPacket = new DatagramPacket(sendBuff,
                            sendBuff.length, mInetAddress,  port);
                    mUdpSocket.send(mSendPacket);
                    mTotalPktSize++;
                    SystemClock.sleep(DELAY_SEND_DETECT_PKG_MS);
                }

                for (int port = mEchoParam.hightPort; port < (mEchoParam.hightPort + mEchoParam.hightPortCount); port++) {
                    sendTxt = mEchoParam.url + ":" + port;
                    sendBuff = sendTxt.getBytes();
                    mSendPacket = new DatagramPacket(sendBuff,
                            sendBuff.length, mInetAddress,  port);
                    mUdpSocket.send(mSendPacket);
                    mTotalPktSize++;
                    SystemClock.sleep(DELAY_SEND_DETECT_PKG_MS);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {

            // Sending is skipped entirely when the host could not be resolved.
            for (int i = 0; i < mEchoParam.echoCount && mEchoRun && mInetAddress != null; i++) {
                sendEchoPacket();
            }
            int recvCount = 0;
            while (mEchoRun) {
                try  {
                    // getData returns the whole buffer, so zeroing it before each read and
                    // trimming afterwards keeps bytes from a longer earlier reply out of a shorter
                    // one.
                    Arrays.fill(mRecvBuffer, (byte)0);
                    mRecvPacket = new DatagramPacket(mRecvBuffer, mRecvBuffer.length);
                    mUdpSocket.receive(mRecvPacket);
                    String retTxt = new String(mRecvPacket.getData()).trim();

                    Log.Activity.v("DetectNetwork Current Url :" + mEchoParam.url + ",Recv Data :" + retTxt);

                    // Only replies containing the url are counted, and each counted reply is
                    // passed on with the running total.
                    if(!TextUtils.isEmpty(retTxt) && retTxt.contains(mEchoParam.url)) {
                        recvCount++;

                        mSendRecvCallback.onResult(false, mEchoParam.url, retTxt, recvCount);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mEchoRun = false;
                }
            }

            // Gives the received percentage to one decimal. For 7 replies out of 9 sent: 7000/9 =
            // 777.8, plus 0.5 truncates to 778, and 778/10 = 77.8. With nothing sent the division
            // gives NaN, which the int cast turns into 0, so the result is 0.0.
            float rate = (int)((recvCount *1000.0f / mTotalPktSize) + 0.5f) / 10.0f;
            // Integer.MIN_VALUE marks this call as the final summary rather than a per-reply
            // result.
            mSendRecvCallback.onResult(false, mEchoParam.url, String.valueOf(rate), Integer.MIN_VALUE);
            mUdpSocket.close();
        }

        /**
         * Only clears the run flag: a blocked receive is not woken, so the loop exits after the
         * current read returns or times out.
         */
        public void stopEcho() {
            mEchoRun = false;
            Thread.interrupted();
        }
    }

}
