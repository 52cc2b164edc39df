package com.gartavia.utils;

import com.gartavia.container.hioutils.SPUtils;
import com.gartavia.juhesdk.JuHeSdk;

public class JuHeUtils {

    /** The device's advertising id (OAID) last stored for the game's activity; "" when none is. */
    public static String getOaid() {
        // Works only after JuHeSdk.getContainer has set the current activity.
        return SPUtils.getString(JuHeSdk.getInstance().getCurrentActivity(), "oaid", "");
    }
}
