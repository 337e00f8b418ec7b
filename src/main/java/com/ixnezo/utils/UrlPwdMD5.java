/*
 * Produces a lowercase hex MD5 digest of the password bytes, then the sn bytes, then the fixed
 * public_key, fed in that order. encrypt_passwd chains encodeByMd5 and byte2hex and returns null
 * if any step throws.
 */
package com.ixnezo.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlPwdMD5
{
	public final static String public_key = "PUBLIC_KEY_PLACEHOLDER"; // 公共key

	public static final String byte2hex(byte[] b) // 二进制转字符串
	{
		StringBuffer sb = new StringBuffer(b.length * 2);
		String tmp = "";
		for ( int n = 0; n < b.length; n++ )
		{
			// Masking with 0xFF turns the signed byte into 0–255; single-digit results get a
			// leading zero, so 0x0A becomes "0a" and a 16-byte MD5 gives 32 characters.
			tmp = (Integer.toHexString(b[n] & 0XFF));
			if (tmp.length() == 1)
				sb.append("0");
			sb.append(tmp);
		}
		return sb.toString().toLowerCase(); // 转换为小写
	}

	public static final byte[] encodeByMd5(byte[] pwd, byte[] sn) throws NoSuchAlgorithmException
	{
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// The digest covers pwd, sn and public_key concatenated in that order; changing the order
		// changes every result.
		md5.update(pwd, 0, pwd.length);
		md5.update(sn, 0, sn.length);
		// getBytes here and in encrypt_passwd uses the platform default charset.
		md5.update(public_key.getBytes(), 0, public_key.getBytes().length);
		return md5.digest();
	}

	public static final String encrypt_passwd(String pwd, String sn)
	{
		String s = null;
		try
		{
			// Any exception, including a null argument, is caught and leaves s null.
			s = byte2hex(encodeByMd5(pwd.getBytes(), sn.getBytes()));
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return s;
	}
}
