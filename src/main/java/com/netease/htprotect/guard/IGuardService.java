/*
 * Binder interface with one call, isEnabled. Stub is the service side: it answers the transaction
 * by calling its own isEnabled. asInterface gives callers either that same object when it lives in
 * their process, or a Proxy that sends the call across processes. Both sides must share DESCRIPTOR
 * and the transaction code, or the call is rejected or falls through.
 */
package com.netease.htprotect.guard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The guard service's binder interface, in the form the AIDL compiler gives.
 */
public interface IGuardService extends IInterface {

    boolean isEnabled() throws RemoteException;

    abstract class Stub extends Binder implements IGuardService {
        /**
         * Written as the interface token by the proxy and checked by the stub, so both processes
         * must use this exact string.
         */
        private static final String DESCRIPTOR = "com.netease.htprotect.guard.IGuardService";
        /**
         * The first code Binder leaves free for application calls; the proxy and stub must agree
         * on it.
         */
        static final int TRANSACTION_isEnabled = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in the same
            // process return it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGuardService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Same-process callers get the real object; anything else is wrapped in a Proxy that
            // marshals the call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IGuardService) {
                return (IGuardService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_isEnabled) {
                // Throws SecurityException when the caller's interface token differs from
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                boolean result = isEnabled();
                reply.writeNoException();
                // The boolean travels as an int, 1 or 0. The proxy reads any non-zero value as
                // true.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            // Unknown codes go to Binder's default handling, which covers the platform's own
            // transactions.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGuardService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isEnabled, data, reply, 0);
                    // Rethrows an exception the service wrote in place of writeNoException, before
                    // the result is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
