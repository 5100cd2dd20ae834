/*
 * Hashes strings to lowercase hex with MD5 or SHA-1, and passes logging through to OkRequest.log.
 * Both hashes use the platform default charset for the string bytes.
 */
package com.kk.utils;

import com.kk.utils.okhttputils.OkRequest;

import java.security.MessageDigest;

/**
 * 简单的工具类
 */
public class CommonTool {
    /**
     * 字符串字符串的md5值
     */
    public static String md5(String msg){
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(msg.getBytes());
            byte[] a = md.digest();
            StringBuilder tempKey=new StringBuilder();
            for (byte anA : a) {
                // %02x keeps leading zeros, so the 16-byte MD5 digest is always 32 chars.
                tempKey.append(String.format("%02x", anA & 0xff));
            }
            return tempKey.toString();
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }


    public static String sha1(String msg){
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(msg.getBytes());
            byte[] b=md.digest();
            //每个字节转为两位16进制字符
            int l=b.length;char out[]=new char[l<<1];final char[] digit= {'0', '1', '2', '3', '4', '5', '6','7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};int i=0;for(int j=0;i<l;i++){out[j++]=digit[(0xF0&b[i])>>>4];out[j++]=digit[0x0F&b[i]];}
            return new String(out);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 日志 用了OkRequest类里面的方法
     */
    public static void log(Object...args){
        OkRequest.log(args);
    }
}
