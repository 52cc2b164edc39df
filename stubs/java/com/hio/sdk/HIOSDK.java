/*
 * Stand-in of the HIO analytics SDK, an outside SDK that no registry serves: only the members the
 * containers call. It sends nothing anywhere; it records what it is given (init and each event,
 * with the OAID the app reports at that moment) in events, for a reader in the same process.
 */
package com.hio.sdk;

import android.content.Context;

import com.hio.sdk.common.modle.OAIDListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HIOSDK {
    private static HIOSDK instance;

    /** What was recorded, one line each: "init appId token" or "NAME {params} oaid=...". */
    public final List<String> events = new ArrayList<>();
    private OAIDListener oaidListener;

    public static synchronized HIOSDK getInstance() {
        if (instance == null) {
            instance = new HIOSDK();
        }
        return instance;
    }

    public void setShowToast(boolean show) {
    }

    public void setLogEnable(boolean enable) {
    }

    public void init(Context context, String appId, String token, OAIDListener listener) {
        oaidListener = listener;
        events.add("init " + appId + " " + token);
    }

    /** Records an event; events before init are dropped, as an SDK without its app id would. */
    public void onEvent(String name, Map<String, Object> params) {
        if (oaidListener != null) {
            events.add(name + " " + params + " oaid=" + oaidListener.getOAID());
        }
    }
}
