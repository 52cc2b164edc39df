package com.nordevik.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the account data older SDK versions stored: AES/ECB/PKCS5Padding under the key's UTF-8
 * bytes zero-padded (or cut) to 16 bytes, the cipher text Base64-encoded.
 */
public class HYGameAES {

    private final SecretKeySpec key;

    public HYGameAES(String key) {
        // The key is padded with zeros or cut to 16 bytes, giving AES-128. A 5-byte key gets 11
        // zero bytes, and keys sharing their first 16 bytes act the same.
        this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    /** Decrypts a stored value; gives "" when it is not such a cipher text. */
    public String InvCipher(String cipherText) {
        try {
            // A new Cipher is made on each call, so no cipher state is shared between calls.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong key and bad padding all give "". That result looks the same as a
            // stored empty string.
            return "";
        }
    }
}
