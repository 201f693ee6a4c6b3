package com.dramevik.smartpin.api.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler utility <br/>
 * Allow to run stuff on UI thread or other
 */
public class HandlerUtil {

    /** Return the UI thread Handler */
    public static Handler getUIHandler() {
        // A new Handler on each call; anything posted to it runs on the main thread.
        return new Handler(Looper.getMainLooper());
    }

}
