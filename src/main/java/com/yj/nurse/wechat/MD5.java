package com.yj.nurse.wechat;

import java.security.MessageDigest;

/**
 * MD5 摘要 (微信支付签名)
 */
public class MD5 {

    /** @return 小写十六进制的摘要, 出错时为 null */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
