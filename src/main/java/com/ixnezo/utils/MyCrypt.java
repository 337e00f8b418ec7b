package com.ixnezo.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and ciphers of the app: MD5, stored-password encryption, AES (ECB) and RSA.
 */
public class MyCrypt {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /** MD5 digest (16 bytes) of the first len bytes of data; null on failure. */
    public static byte[] encodeByMd5(byte[] data, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data, 0, Math.min(len, data.length));
            return md.digest();
        } catch (Exception e) {
            Log.CLib.e("md5 failed: " + e);
            return null;
        }
    }

    /** Upper-case hex text of the bytes, two digits each. */
    public static String byte2hex(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            String h = Integer.toHexString(x & 0xff);
            if (h.length() == 1) {
                sb.append('0');
            }
            sb.append(h);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Encrypts a password for storage: AES with a key made from seed (the MD5 of its decimal
     * text), as Base64 text. An empty password stays empty.
     */
    public static String encrypt_passwd(long seed, String password) {
        if (TextUtils.isEmpty(password)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, seedKey(seed));
            byte[] enc = cipher.doFinal(password.getBytes(UTF8));
            return Base64.encodeToString(enc, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.CLib.e("encrypt_passwd failed: " + e);
            return "";
        }
    }

    /** Reverses encrypt_passwd with the same seed; "" for empty or undecryptable text. */
    public static String decrypt_passwd(long seed, String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, seedKey(seed));
            byte[] dec = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(dec, UTF8);
        } catch (Exception e) {
            Log.CLib.e("decrypt_passwd failed: " + e);
            return "";
        }
    }

    private static SecretKeySpec seedKey(long seed) {
        byte[] k = String.valueOf(seed).getBytes(UTF8);
        return new SecretKeySpec(encodeByMd5(k, k.length), "AES");
    }

    /** AES/ECB/PKCS5 decryption; key must be 16, 24 or 32 bytes. An empty array on failure. */
    public static byte[] aes_ecb_decrypt(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.CLib.e("aes_ecb_decrypt failed: " + e);
            return new byte[0];
        }
    }

    /**
     * The Base64 body of a PEM key: the "-----BEGIN/END ... KEY-----" lines and white space
     * removed. isPublic tells a public (X.509) from a private (PKCS#8) key; both are kept as given.
     */
    public static byte[] formatRsaKey(boolean isPublic, byte[] key) {
        String text = new String(key, UTF8);
        StringBuilder sb = new StringBuilder();
        for (String line : text.split("\r?\n|\r")) {
            String l = line.trim();
            if (l.startsWith("-----")) {
                continue;
            }
            sb.append(l.replaceAll("\\s", ""));
        }
        if (sb.length() == 0) {
            Log.CLib.e("empty " + (isPublic ? "public" : "private") + " rsa key");
        }
        return sb.toString().getBytes(UTF8);
    }

    /** RSA (PKCS#1 v1.5) decryption with a PKCS#8 DER private key; null on failure. */
    public static byte[] rsa_decrypt(byte[] privateKey, byte[] data) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey));
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.CLib.e("rsa_decrypt failed: " + e);
            return null;
        }
    }

    /** RSA (PKCS#1 v1.5) encryption with an X.509 DER public key; null on failure. */
    public static byte[] rsa_encrypt(byte[] publicKey, byte[] data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.CLib.e("rsa_encrypt failed: " + e);
            return null;
        }
    }
}
