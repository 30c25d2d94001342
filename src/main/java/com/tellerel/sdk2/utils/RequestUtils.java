/*
 * Helpers for building requests: a timestamp in seconds, an MD5 sign and AES encryption, the last
 * two both keyed by SdkGlobals.loginKey, which must be set before either is called.
 */
package com.tellerel.sdk2.utils;

import com.tellerel.sdk2.SdkGlobals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RequestUtils {

    public static String getTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 签名: MD5(参数依次拼接 + login_key)
     */
    public static String getHttpSign(String... values) throws Exception {
        // Values are joined with no separator, a null one as the text null; for values a and b and
        // key K the hash input is abK.
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value);
        }
        sb.append(SdkGlobals.loginKey);
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so the %032x padding restores a fixed 32-character
        // lowercase hex string.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * AES/ECB 加密 (login_key), Base64
     */
    public static String aesEcb(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the login key's UTF-8 bytes, so it must be 16, 24 or 32 bytes long or init
        // throws; ECB with PKCS5 padding needs no IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SdkGlobals.loginKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
