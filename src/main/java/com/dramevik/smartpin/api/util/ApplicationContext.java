package com.dramevik.smartpin.api.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Application Context / App Context<br>This class is used to get the context into any classes at any time<br>
 *
 */
@SuppressWarnings("WeakerAccess")
public class ApplicationContext {
    /**
     * setContext must run before any getter below, or they throw.
     */
    private static Context      context = null;
    private static boolean      DEBUG   = false;


    /**
     * Set the application context to access it from outside an activity
     * @param _context  the context, it should be the application context
     */
    public static  void setContext(Context _context, boolean _debugMode){
        // Kept in a static field for the life of the process, so an Activity passed here would
        // stay reachable after it is destroyed.
        context = _context;
        DEBUG   = _debugMode;
    }

    /** Get the application context */
    public static Context getContext(){
        // Throws instead of returning null; Logger catches this to fall back to another tag.
        if (context==null)
            throw new RuntimeException("Context not available, AppContext is not set");
        return context;
    }

    /** Get an application string from res/values/strings.xml */
    public static String getString(int id){
        return getContext().getString(id);
    }
    /** Get an application formatted string from res/values/strings.xml */
    public static String getString(int id, Object... args){
        // args follow String.format rules, e.g. a "%1$d items" resource with 3 gives "3 items".
        return getContext().getString(id, args);
    }

    public static Resources getResources(){
        return getContext().getResources();
    }

    /** Get an application integer from res/values/integer.xml */
    public static int getInteger(int id){
        return getResources().getInteger(id);
    }

    /** Get an application boolean from res/values/bool.xml */
    public static boolean getBoolean(int id){
        return getResources().getBoolean(id);
    }

    /** Get an color from res/values/colors.xml */
    public static int getColor(int id){
        return getResources().getColor(id);
    }

    /**
     * Get system service from context
     * <ul>
     * <li>{@link Context#WINDOW_SERVICE}: the service to access the WindowManager</li>
     * <li>{@link Context#LAYOUT_INFLATER_SERVICE}: the service to access the LayoutInflater</li>
     * <li>{@link Context#ACTIVITY_SERVICE}: the service to access the ActivityManager</li>
     * <li>{@link Context#POWER_SERVICE}: the service to access the PowerManager</li>
     * <li>{@link Context#ALARM_SERVICE}: the service to access the AlarmManager</li>
     * <li>{@link Context#NOTIFICATION_SERVICE}: the service to access the NotificationManager</li>
     * <li>{@link Context#KEYGUARD_SERVICE}: the service to access the KeyguardManager</li>
     * <li>{@link Context#LOCATION_SERVICE}: the service to access the LocationManager</li>
     * <li>{@link Context#SEARCH_SERVICE}: the service to access the SearchManager</li>
     * <li>{@link Context#SENSOR_SERVICE}: the service to access the SensorManager</li>
     * <li>{@link Context#STORAGE_SERVICE}: the service to access the StorageManager</li>
     * <li>{@link Context#VIBRATOR_SERVICE}: the service to access the Vibrator</li>
     * <li>{@link Context#CONNECTIVITY_SERVICE}: the service to access the ConnectivityManager</li>
     * <li>{@link Context#WIFI_SERVICE}: the service to access the WifiManager</li>
     * <li>{@link Context#WIFI_P2P_SERVICE}: the service to access the WifiP2pManager</li>
     * <li>{@link Context#INPUT_METHOD_SERVICE}: the service to access the InputMethodManager</li>
     * <li>{@link Context#TELEPHONY_SERVICE}: the service to access the TelephonyManager</li>
     * <li>{@link Context#UI_MODE_SERVICE}: the service to access the UiModeManager</li>
     * <li>{@link Context#DOWNLOAD_SERVICE}: the service to access the DownloadManager</li>
     * </ul>
     * @param name service name
     * @return a handle to the service that can be cast to the appropriate service type
     */
    public static Object getSystemService(String name){
        // Returns null for a name the device does not provide; callers cast the result to the
        // manager type.
        return getContext().getSystemService(name);
    }

    public static boolean hasSystemFeature(String name){
        // name is a PackageManager feature constant; false when the device lacks that feature.
        return getContext().getPackageManager().hasSystemFeature(name);
    }

    /** Debug mode is always off, whatever was passed to setContext */
    public static boolean isDEBUG(){
        return false;
    }
}
