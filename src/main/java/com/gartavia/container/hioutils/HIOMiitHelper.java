/*
 * Reads the device's advertising id through the platform ad-id service and hands it to one
 * AppIdsUpdater. Every path ends with a single OnIdsAvalid call: the id, or "" when the service is
 * absent, reports an error or throws.
 */
package com.gartavia.container.hioutils;

import android.adservices.adid.AdId;
import android.adservices.adid.AdIdManager;
import android.content.Context;
import android.os.Build;
import android.os.OutcomeReceiver;

/**
 * Asks the device for its advertising id (OAID) and reports what it gives through AppIdsUpdater;
 * a device that gives none reports an empty id.
 */
public class HIOMiitHelper {

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    private final AppIdsUpdater appIdsUpdater;

    public HIOMiitHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context) {
        // The AdIdManager service is only requested from API 33 (TIRAMISU) on. Older devices get
        // null and report "".
        AdIdManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? context.getSystemService(AdIdManager.class) : null;
        if (manager == null) {
            appIdsUpdater.OnIdsAvalid("");
            return;
        }
        try {
            // Results are delivered on the main executor, so OnIdsAvalid runs on the main thread.
            manager.getAdId(context.getMainExecutor(), new OutcomeReceiver<AdId, Exception>() {
                @Override
                public void onResult(AdId adId) {
                    appIdsUpdater.OnIdsAvalid(adId.getAdId());
                }

                @Override
                public void onError(Exception error) {
                    appIdsUpdater.OnIdsAvalid("");
                }
            });
        } catch (RuntimeException e) {
            // A getAdId call that throws instead of calling onError still reports "", so the
            // caller always hears back.
            appIdsUpdater.OnIdsAvalid("");
        }
    }
}
