/*
 * DES encryption of UTF-8 text with a string key. cipher builds a fresh Cipher for each call, and
 * encryptDES and decryptDES wrap it with Base64 on the way out and in.
 */
package com.yj.nurse.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加解密 (CBC, PKCS5 填充, 向量为密钥的前 8 字节), 密文为 Base64
 */
public class DesUtil {

    private static Cipher cipher(int mode, String key) throws Exception {
        // DESKeySpec takes the first 8 bytes of the UTF-8 key and throws for shorter keys, so a
        // key needs at least 8 bytes. Bytes past the 8th change nothing.
        byte[] bytes = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bytes)),
                new IvParameterSpec(Arrays.copyOf(bytes, 8)));
        return cipher;
    }

    public static String encryptDES(String data, String key) throws Exception {
        // NO_WRAP yields a single line. decryptDES decodes with DEFAULT, which also accepts line
        // breaks.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decryptDES(String data, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
