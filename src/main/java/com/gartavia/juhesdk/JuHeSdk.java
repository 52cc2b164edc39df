package com.gartavia.juhesdk;

import android.app.Activity;

import com.gartavia.container.IContainer;
import com.gartavia.utils.JuHeXmlTools;

/** The aggregator's entry: gives the game's activity the container of the channel it is built for. */
public class JuHeSdk {
    private static JuHeSdk instance;
    /**
     * This is the activity last passed to getContainer. It stays null until then, and
     * JuHeUtils.getOaid needs it as its context.
     */
    private Activity currentActivity;

    public static JuHeSdk getInstance() {
        if (instance == null) {
            instance = new JuHeSdk();
        }
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Creates the container of the channel that assets/juhe_config.xml names under JuHe_Channel
     * (class JuHeSdkContainer_&lt;channel&gt;) for the game's activity.
     */
    public IContainer getContainer(Activity activity) {
        currentActivity = activity;
        // A missing file or key gives null, which looks up class JuHeSdkContainer_null and ends in
        // the exception below.
        String channel = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Channel");
        try {
            // The class needs an accessible no-argument constructor. Each call creates a new
            // container.
            return (IContainer) Class.forName("com.gartavia.container.JuHeSdkContainer_" + channel)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no container for channel " + channel, e);
        }
    }
}
