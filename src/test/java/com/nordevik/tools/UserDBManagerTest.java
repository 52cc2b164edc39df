/*
 * Checks that the first UserDBManager init imports accounts saved by the older SDK: one plain JSON
 * entry from the multi-account preferences and one encrypted single user from the other
 * preferences. Both stores are written with commit, so they are on disk before init reads them.
 * The imported users are then indexed by user name so each field can be checked.
 */
package com.nordevik.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nordevik.utils.HYGameUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UserDBManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The older SDK's storage: AES/ECB/PKCS5 under the zero-padded key, Base64. */
    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf zero-pads the key bytes up to 16, or cuts them to 16, giving a 16-byte
        // AES-128 key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf("YOUR_AES_KEY".getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void firstInitImportsTheOlderSdksAccounts() throws Exception {
        app.getSharedPreferences("LittleSDKAllUser", 0).edit()
                .putString("a", "{\"username\":\"alice01\",\"password\":\"pw-a\",\"logintime\":1600000000000}").commit();
        // The single-user store holds each string encrypted but the time and bind flag in the
        // clear.
        app.getSharedPreferences("LittleSDKUser", 0).edit().putString("username", encrypt("bob0001"))
                .putString("password", encrypt("pw-b")).putLong("logintime", 1500000000000L).putBoolean("bind", true).commit();

        UserDBManager.getInstance().init(app);

        Map<String, HYGameUserInfo> users = new HashMap<>();
        for (HYGameUserInfo user : UserDBManager.getInstance().getAllNormalUserInfo()) {
            users.put(user.getUsername(), user);
        }
        // Keying by name would collapse a duplicate import, so this counts distinct names: one
        // from each store.
        assertEquals(2, users.size());
        assertEquals("pw-a", users.get("alice01").getPassword());
        assertEquals(1600000000000L, users.get("alice01").getLogintime());
        // the older SDK's tourist becomes a plain account without a stored password
        HYGameUserInfo bob = users.get("bob0001");
        assertTrue(bob.isBind());
        assertFalse(bob.isTourist());
        // The encrypted "pw-b" is not carried over; the import stores "0" as the password instead.
        assertEquals("0", bob.getPassword());
    }
}
