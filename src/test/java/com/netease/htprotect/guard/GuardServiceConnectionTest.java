/*
 * Robolectric tests of GuardServiceConnection: once connected, it asks the bound guard service
 * whether it is enabled, records the answer in GuardHelper's shared preferences and unbinds
 * itself. query reads the flag with a default of false, so a guard that answers false and one
 * whose call throws RemoteException both read as not recorded.
 */
package com.netease.htprotect.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuardServiceConnectionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A remote guard: reached only through transact, as another process would be. */
    private static Binder remote(final IGuardService.Stub service) {
        // This Binder carries no local interface, so the connection can reach the stub only by
        // marshalling each call through Parcels and transact.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }

    private boolean query(Binder binder) {
        GuardServiceConnection connection = new GuardServiceConnection(app);
        connection.onServiceConnected(new ComponentName(app, "Guard"), binder);
        // The connection must unbind itself once it has its answer, which makes it the first
        // unbound connection.
        assertEquals(connection, shadowOf(app).getUnboundServiceConnections().get(0));
        return app.getSharedPreferences(GuardHelper.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(GuardHelper.KEY_ENABLED, false);
    }

    @Test
    public void enabledGuardIsRecorded() {
        assertTrue(query(remote(new IGuardService.Stub() {
            public boolean isEnabled() {
                return true;
            }
        })));
    }

    @Test
    public void disabledGuardIsNotRecorded() {
        assertFalse(query(remote(new IGuardService.Stub() {
            public boolean isEnabled() {
                return false;
            }
        })));
    }

    @Test
    public void failingGuardIsNotRecorded() {
        // Throwing from onTransact makes the call fail the way a dead remote process would, and
        // the flag must stay unset.
        assertFalse(query(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new RemoteException("guard died");
            }
        }));
    }
}
