/*
 * Receives the binding to the guard service, turns the binder into an IGuardService, asks it once
 * whether it is enabled and, if it is, calls GuardHelper.onServiceEnabled with the stored context
 * before unbinding.
 */
package com.netease.htprotect.guard;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

public class GuardServiceConnection implements ServiceConnection {

    /**
     * Static, so every instance shares it; it is cleared after each query and on disconnect, so it
     * holds a value only while onServiceConnected runs.
     */
    private static IGuardService guardService = null;
    private Context context = null;

    public GuardServiceConnection(Context context) {
        this.context = context;
    }

    public void onServiceConnected(ComponentName componentname,
                                   IBinder ibinder) {

        // Any exception from the remote call is swallowed, so the unbind below still runs.
        try {
            guardService = IGuardService.Stub.asInterface(ibinder);

            if (null != guardService) {
                if (guardService.isEnabled()) {
                    GuardHelper.onServiceEnabled(context);
                }
            }
        } catch (Exception e) {
        }

        // the service is queried only once, so unbind right away
        context.unbindService(this);
        guardService = null;
    }

    public void onServiceDisconnected(ComponentName componentname) {
        guardService = null;
    }
}
