/*
 * Encrypts a string with AES in CBC mode with PKCS7 padding and returns the ciphertext as
 * uppercase hex. Both the key and the IV are derived from SECRET_KEY: its text is cut or padded
 * with NUL characters to 16 characters and then UTF-8 encoded. encrypt() ties createKey, createIV
 * and toHex together, and it reports every failure as a null result.
 */
package com.calsalia.app.maia.watermark.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 描述 : 水印加密工具类
 */
public class EncryptUtils {
    public static final String ENCODE = "UTF-8";
    public static final String ENCRYPT_ALG = "AES";
    public static final String CIPHER_MODE = "AES/CBC/PKCS7Padding";
    public static final String HEX = "0123456789ABCDEF";
    /**
     * A single NUL character, appended repeatedly to pad the key and IV text up to 16 characters.
     */
    public static final String DEFAULT_IV = "\0";//默认的IV偏移量
    public static final int SECRET_KEY_SIZE = 16;
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final Integer IV_SIZE = 16;
    public static final String KEY_ENCODE = "UTF-8";

    /**
     * Writes the high nibble, then the low one, as uppercase hex digits. The mask with 15 after
     * the shift removes sign extension, so byte -1 gives (-1 >> 4) & 15 = 15 and prints "FF"
     * instead of indexing with a negative number.
     */
    public static void appendHex(StringBuffer buffer, byte b) {
        buffer.append("0123456789ABCDEF".charAt((b >> 4) & 15));
        buffer.append("0123456789ABCDEF".charAt(b & 15));
    }

    /**
     * Lengths are counted in chars, so the 16 characters become exactly 16 bytes only when
     * SECRET_KEY is ASCII, which AES/CBC needs for its IV.
     */
    public static IvParameterSpec createIV() {
        StringBuffer sb = new StringBuffer(IV_SIZE);
        sb.append(SECRET_KEY);
        //如果长度大于偏移量长度，截取
        if (sb.length() > IV_SIZE) {
            sb.setLength(IV_SIZE);
        }
        //如果长度小于偏移量长度，则补齐
        if (sb.length() < IV_SIZE) {
            while (sb.length() < IV_SIZE) {
                //不够的用\0补齐
                sb.append(DEFAULT_IV);
            }
        }
        byte[] initParam = null;
        try {
            initParam = (sb.toString()).getBytes(ENCODE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new IvParameterSpec(initParam);
    }

    /**
     * Uses the same cut-or-pad rule as createIV. It returns null if building the key throws, and
     * encrypt then fails inside cipher.init and also returns null.
     */
    public static SecretKeySpec createKey() {
        StringBuilder sb = new StringBuilder(SECRET_KEY_SIZE);
        sb.append(SECRET_KEY);
        if (sb.length() > SECRET_KEY_SIZE) {
            sb.setLength(SECRET_KEY_SIZE);
        }

        if (sb.length() < SECRET_KEY_SIZE) {
            while (sb.length() < SECRET_KEY_SIZE) {
                //不够的用\0补齐
                sb.append(DEFAULT_IV);
            }
        }
        byte[] data = null;
        try {
            data = (sb.toString()).getBytes(ENCODE);
            return new SecretKeySpec(data, ENCRYPT_ALG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The mode 1 passed to init is Cipher.ENCRYPT_MODE. Padding rounds the output up to whole
     * 16-byte blocks, so a 3-byte input gives 16 bytes and 32 hex characters, and a 16-byte input
     * gives 32 bytes and 64 hex characters. A null data or any cipher error is printed and returns
     * null.
     */
    public static String encrypt(String data) {
        try {
            byte[] clean = data.getBytes(ENCODE);
            SecretKeySpec key = createKey();
            Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            cipher.init(1, key, createIV());
            byte[] encrypted = cipher.doFinal(clean);
            return toHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null array yields "". The buffer is sized at two characters per byte.
     */
    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer(data.length * 2);

            for (int i = 0; i < data.length; ++i) {
                appendHex(buffer, data[i]);
            }

            return buffer.toString();
        }
    }

}
