/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes
 * of the key and IV strings as they are. encrypt gives the ciphertext as lowercase hex, and
 * decrypt takes that hex back to text. Any failure prints the stack trace and returns "".
 */
package com.kk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aes {
    private static final String ALGORITHM = "AES"; //AES 是加密方式
    private static final String CBC_MODE = "AES/CBC/PKCS5Padding"; //AES是加密方式 CBC是工作模式 PKCS5Padding是填充模式
    private static final String ENCODING = "UTF-8";//UTF-8是这个字符串解码的时候采用的编码集

    /**
     * @param src  加密的内容
     * @param key  AES密钥k
     * @param iv   AES偏向量CBCiv
     * @return 加密后的16进制字符串 如果不符合上述3个数据的长度规定 会执行catch 返回空字符串
     */
    public static String encrypt(String src, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance(CBC_MODE);
            // AES needs a 16, 24 or 32-byte key and CBC needs a 16-byte IV, so lengths are counted
            // in UTF-8 bytes; otherwise init throws.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(ENCODING), "AES"), new IvParameterSpec(iv.getBytes(ENCODING)));
            // Padding rounds the output up to a multiple of 16 bytes, e.g. 5 input bytes give 16
            // (32 hex chars) and 16 give 32.
            byte [] out= cipher.doFinal(src.getBytes(ENCODING));
            StringBuilder sb = new StringBuilder();
            for (byte aOut : out) {
                // Masking turns a signed byte into 0..255, so -1 becomes "ff" rather than
                // "ffffffff"; 10 gives "a", padded below to "0a".
                String hex = Integer.toHexString(aOut & 0xFF);
                if (hex.length() == 1)
                    sb.append('0');// 如果此字符串表示一个字符 则加0
                sb.append(hex);
            }
            return sb.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 解密
     * @param ss  解密的内容
     * @param key  AES密钥k
     * @param iv   AES偏向量CBCiv
     * @return 解密后的UTF-8编码的字符串 如果不符合上述3个数据的长度规定 会执行catch 返回空字符串
     */
    public static String decrypt(String ss, String key, String iv) {
        try {
            // Two hex chars per byte, e.g. "0aff" gives {0x0a, (byte)0xff}; the cast folds 255
            // back to -1.
            byte[] out = new byte[ss.length() / 2];
            for (int n = 0; n < ss.length(); n += 2) {
                out[n / 2] = (byte) Integer.parseInt(ss.substring(n, n + 2), 16);
            }
            Cipher cipher = Cipher.getInstance(CBC_MODE);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(ENCODING),ALGORITHM), new IvParameterSpec(iv.getBytes(ENCODING)));
            byte[] result = cipher.doFinal(out);
            return new String(result, ENCODING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
