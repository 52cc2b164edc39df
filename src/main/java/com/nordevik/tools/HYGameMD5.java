/*
 * Hashes text with MD5 over its UTF-8 bytes and renders the 16 digest bytes as 32 hex digits.
 * upperCaseMd5 only upper-cases the lowerCaseMd5 result.
 */
package com.nordevik.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes as 32 hex digits, for request signatures and hashed passwords.
 */
public class HYGameMD5 {

    public static String upperCaseMd5(String text) {
        return lowerCaseMd5(text).toUpperCase();
    }

    public static String lowerCaseMd5(String text) {
        try {
            // String.valueOf turns a null argument into the text "null", so null hashes as those
            // four characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask stops negative bytes from sign-extending, so -1 prints "ff"; %02x pads
                // a byte like 0x0a to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Only reached if the runtime has no MD5 provider.
            throw new IllegalStateException(e);
        }
    }
}
