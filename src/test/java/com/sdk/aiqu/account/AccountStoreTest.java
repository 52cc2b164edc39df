/*
 * Checks the local account list that AccountStore keeps: newest-first order, replacement of a
 * repeated username, a save with null values, and deletion.
 */
package com.sdk.aiqu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sdk.aiqu.domain.WancmsUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    /**
     * Renders accounts as "name:password" pairs separated by spaces, for example "bob0001:b1
     * alice01:a1", so a whole list can be checked in one assertion.
     */
    private static String names(List accounts) {
        StringBuilder names = new StringBuilder();
        for (Object o : accounts) {
            names.append(((WancmsUserInfo) o).username).append(':').append(((WancmsUserInfo) o).password).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void newestFirstOnceEachAndDelete() {
        AccountStore store = AccountStore.getInstance(RuntimeEnvironment.getApplication());
        store.save("alice01", "a1");
        store.save("bob0001", "b1");
        // Saving a null username and password adds nothing; the list still holds the two accounts.
        store.save(null, null);
        assertEquals("bob0001:b1 alice01:a1", names(store.getAccountList()));

        // saved again: one entry, the new password, now the newest
        store.save("alice01", "a2");
        assertEquals("alice01:a2 bob0001:b1", names(store.getAccountList()));
        assertEquals("a2", store.getSavedUser().password);

        // After the deletion, the remaining account is both the only list entry and the record
        // that getAccountRecord returns.
        store.delete("alice01");
        assertFalse(store.isExist("alice01"));
        assertEquals("bob0001:b1", names(store.getAccountList()));
        assertEquals("bob0001", store.getAccountRecord().username);
    }
}
