package com.galmevo.rf.hutlon.view.tools;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpClient {
	/**
	 * 70 years plus 17 leap days lie between 1900 and 1970; in seconds that is 2,208,988,800.
	 */
	private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

	private static final int NTP_PACKET_SIZE = 48;
	private static final int NTP_PORT = 123;
	private static final int NTP_MODE_CLIENT = 3;
	private static final int NTP_VERSION = 3;

	private static final int ORIGINATE_TIME_OFFSET = 24;
	private static final int RECEIVE_TIME_OFFSET = 32;
	private static final int TRANSMIT_TIME_OFFSET = 40;

	private static SntpClient _instance = new SntpClient();
	
	/** 默认的校时服务器地址 */
	private static String DEF_TIME_NTP_HOST = "cn.pool.ntp.org";
	/** 默认的校时超时值 */
	private static int DEF_TIME_NTP_TIMEOUT = 2000;
	
	/** 一次成功NTP请求返回的NTP时间 */
	private long mNtpTime;
    /** 获取到NTP时间时的系统计时参考值(微秒) */
	private long mNtpTimeReference;
	/* 校时过程中的延时时间 */
	private long mRoundTripTime;
	
    private boolean isSucc = false;
	
	
	public static SntpClient getInstance() {
		return _instance;
	}
	
	private SntpClient() { }
	
	private long read32(byte[] buff, int offset) {
		int b0 = buff[offset];
		int b1 = buff[offset + 1];
		int b2 = buff[offset + 2];
		int b3 = buff[offset + 3];

		// Each byte is read as unsigned, so the result spans 0..2^32-1. For example, 0xFF (-1 as a
		// byte) becomes (-1 & 0x7F) + 0x80 = 255.
		return (long) ((b0 & 0x80) == 0x80 ? (b0 & 0x7F) + 0x80 : b0) << 24
				| (long) ((b1 & 0x80) == 0x80 ? (b1 & 0x7F) + 0x80 : b1) << 16
				| (long) ((b2 & 0x80) == 0x80 ? (b2 & 0x7F) + 0x80 : b2) << 8
				| ((b3 & 0x80) == 0x80 ? (b3 & 0x7F) + 0x80 : b3);
	}

	/**
	 * Reads the NTP time stamp at the given offset in the buffer and returns it as a system time
	 * (milliseconds since January 1, 1970).
	 */
	private long readTimeStamp(byte[] buff, int offset) {
		long seconds = read32(buff, offset);
		long fraction = read32(buff, offset + 4);
		// The fraction counts units of 1/2^32 second, so 0x80000000 adds 500 ms.
		return ((seconds - OFFSET_1900_TO_1970) * 1000)
				+ ((fraction * 1000L) / 0x100000000L);
	}

	/**
	 * Writes system time (milliseconds since January 1, 1970) as an NTP time stamp at the given
	 * offset in the buffer
	 */
	private void writeTimeStamp(byte[] buff, int offset, long time) {
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;
		seconds += OFFSET_1900_TO_1970;

		// 秒.
		buff[offset++] = (byte) (seconds >> 24);
		buff[offset++] = (byte) (seconds >> 16);
		buff[offset++] = (byte) (seconds >> 8);
		buff[offset++] = (byte) (seconds >> 0);

		// Converts milliseconds to 1/2^32-second units: 500 ms gives 0x80000000. Only its top
		// three bytes are written.
		long fraction = milliseconds * 0x100000000L / 1000L;
		// 秒的小数部分
		buff[offset++] = (byte) (fraction >> 24);
		buff[offset++] = (byte) (fraction >> 16);
		buff[offset++] = (byte) (fraction >> 8);

		// 总位数为32，最低8位填充随机数
		buff[offset++] = (byte) (Math.random() * 255.0);
	}


	public long getNtpTime() {
		return mNtpTime;
	}


	public long getNtpTimeReference() {
		return mNtpTimeReference;
	}


	public long getRoundTripTime() {
		return mRoundTripTime;
	}

	/**
	 * 获取当前最新的系统时间
     * @return
     */
    public long getTimeMs() {
        if (!isSucc) {
            return System.currentTimeMillis();
        } else {
            // The time at the last successful response, advanced by the elapsed time since then.
            return mNtpTime + (System.nanoTime() / 1000L - mNtpTimeReference) / 1000L;
        }
    }

	public boolean requestTime() {
		return requestTime(DEF_TIME_NTP_HOST, DEF_TIME_NTP_TIMEOUT);
	}



	public boolean requestTime(String host, int timeout) {
		DatagramSocket socket = null;
		try {
            // Cleared first so that any failure leaves getTimeMs on the system clock.
            isSucc = false;
            socket = new DatagramSocket();
			socket.setSoTimeout(timeout);

			InetAddress address = InetAddress.getByName(host);
			byte[] buff = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buff, buff.length, address, NTP_PORT);

			// 设置包的第一个字节：闰秒标识，版本号和模式.
			// next three bits are protocol version, and last three are mode.
			buff[0] = 0x1B;
//            The two high order bits are the leap indicator. 00:leap; 01:61sec; 10:59sec; 11:clock unsynchronized.
//            8bit位的中间3位为版本号3.下面3位为模式3. 代表客户端模式

			// 获取请求发送时系统时间(从1970年1月1日算起的毫秒数), 同时取出系统计时的微秒数，方便后续计算出校时过程中的延时
			long requestTicks = System.currentTimeMillis();
			// nanoTime is monotonic, so the elapsed time is unaffected by changes to the wall
			// clock.
			long requestMicros = System.nanoTime() / 1000L;

			writeTimeStamp(buff, TRANSMIT_TIME_OFFSET, requestTicks);
			socket.send(request);

			// get response
			DatagramPacket response = new DatagramPacket(buff, buff.length);
			// The response is read into the same buffer, overwriting the request bytes. This
			// blocks for at most timeout ms, then throws.
			socket.receive(response);
			long responseMicros = System.nanoTime() / 1000L;

			/* 计算同服务端校时的过程中耗时多少微秒 */
			long delayMicros = responseMicros - requestMicros;
			/* 计算服务端返回当前时间，此时的系统时间应该是多少 */
			long correctIncomingTicks = requestTicks + delayMicros / 1000L;

			// T1, T2 and T3 come from the server, and T4 = correctIncomingTicks is the local
			// arrival time. Then offset = ((T2-T1)+(T3-T4))/2, and round trip = elapsed time minus
			// server hold time (T3-T2).
			long originateTime = readTimeStamp(buff, ORIGINATE_TIME_OFFSET);
			long receiveTime = readTimeStamp(buff, RECEIVE_TIME_OFFSET);
			long transmitTime = readTimeStamp(buff, TRANSMIT_TIME_OFFSET);
			long roundTripTime = delayMicros / 1000L - (transmitTime - receiveTime);
			// 计算当前系统时间与时间服务器之间的偏差
			long clockOffset = ((receiveTime - originateTime) + (transmitTime - correctIncomingTicks)) / 2;

			// 保存本次校时结果
			mNtpTime = correctIncomingTicks + clockOffset;
			// The reference is in microseconds of System.nanoTime, not wall-clock milliseconds.
			mNtpTimeReference = responseMicros;
			mRoundTripTime = roundTripTime;
            isSucc = true;

		} catch (Exception e) {
			e.printStackTrace();
            isSucc = false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		
		return isSucc;
	}
}
