/*
 * Reports whether and how the device is connected to a network, using the platform
 * ConnectivityManager. initialize must run once before getInstance, which otherwise throws; it
 * also initializes the proxy, VPN and user-agent helpers with the same context. The context is
 * held only weakly, so once it is garbage-collected every query reports no connection.
 */
package com.fenlenix.de.motifconnector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenlenix.de.utility.ProxyDetector;
import com.fenlenix.de.utility.UserAgentHelper;
import com.fenlenix.de.utility.VPNDetector;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;

/**
 * A helper class that identifies the device's network data connection type.
 *
 * @see ProxyDetector
 * @see DataConnectionType
 */
public class ConnectivityHelper {

    /**
     * Logger entity
     */
    private static final Logger logger = DELoggerFactory.getLogger(ConnectivityHelper.class);

    /**
     * The possible data connection types of the device
     */
    public enum DataConnectionType {

        /**
         * The current data connection type is WiFi
         */
        WifiDataConnection,
        /**
         * The current data connection type is cellular
         */
        CellularDataConnection,
        /**
         * The current data connection type is another
         */
        OtherConnection,
        /**
         * The device is not connected to any network
         */
        NoConnection
    }

    /**
     * Set once by initialize and never reset afterwards.
     */
    private static ConnectivityHelper instance;

    private final WeakReference<Context> contextRef;

    private ConnectivityHelper(Context context) {
        logger.debug("create context WeakReference");
        // A weak reference, so the helper does not keep the passed context alive.
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Retrieves the singleton instance of the ConnectivityHelper.
     *
     * @return The singleton instance of the ConnectivityHelper
     */
    public static ConnectivityHelper getInstance() {
        // Reads the field into a local so the null check and the return see the same value.
        ConnectivityHelper current = instance;
        if (current == null) {
            throw new IllegalStateException("The connectivity service must be initialized first.");
        }
        return current;
    }

    /**
     * Dependency injection (called implicitly by the library)
     *
     * @param context Furnishes this class with the current execution context
     */
    public static void initialize(Context context) {
        // Repeated calls return here, skipping the helper initialization below too, so a later
        // context never replaces the first.
        if (instance != null) {
            return;
        }
        instance = new ConnectivityHelper(context);
        ProxyDetector.initialize(context);
        VPNDetector.initialize(context);
        UserAgentHelper.initialize(context);
    }

    /**
     * Checks whether the device is connected to a network.
     *
     * @return <code>true</code> if the device is connected to a network.<br><b>Note</b>: still returns
     * <code>true</code> if <code>getDataConnectionType()</code> returns {@link DataConnectionType#OtherConnection}
     * @see #getDataConnectionType()
     * @see DataConnectionType
     */
    public boolean isConnected() {
        return getDataConnectionType() != DataConnectionType.NoConnection;
    }

    DataConnectionType getDataConnectionType() {
        if (getContext() == null) {
            logger.error("getContext from weakRef return null: return automatically DataConnectionType.NoConnection");
            return DataConnectionType.NoConnection;
        }

        // Asks the system service for the currently active network; a null NetworkInfo below means
        // no active network.
        ConnectivityManager connManager = (ConnectivityManager)contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();

        if (info == null) {
            return DataConnectionType.NoConnection;
        }

        int netType = info.getType();

        // Only mobile and Wi-Fi are told apart; any other type, such as Ethernet or Bluetooth,
        // becomes OtherConnection, which isConnected still counts as connected.
        switch (netType) {
            case ConnectivityManager.TYPE_MOBILE:
                return DataConnectionType.CellularDataConnection;
            case ConnectivityManager.TYPE_WIFI:
                return DataConnectionType.WifiDataConnection;
            default:
                return DataConnectionType.OtherConnection;
        }
    }

    /**
     * Returns null once the referenced context has been garbage-collected.
     */
    public Context getContext() {
        return contextRef.get();
    }
}
