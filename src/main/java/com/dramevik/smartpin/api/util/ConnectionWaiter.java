/*
 * Polls the active network until it reports connected or the timeout passes, and separately tests
 * reachability by running the system ping binary once against a fixed address. The two methods
 * share no state.
 */
package com.dramevik.smartpin.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

/**
 * Connection waiter
 * Wait for a network connection
 */
public class ConnectionWaiter {
    public boolean waitForConnection(Context _ctx, long timeout){
        // Track network state
        ConnectivityManager cm      = (ConnectivityManager) _ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Current network state
        NetworkInfo info            = cm.getActiveNetworkInfo();
        // The state is checked before the loop, so an existing connection returns true at once,
        // even with a zero timeout.
        boolean     isWifiConnected = info != null && info.isConnected();
        long        waitEnd         = System.currentTimeMillis()+timeout;
        // While network is not connected
        while (!isWifiConnected && (System.currentTimeMillis()< waitEnd)){
            // Wait 300ms
            SystemClock.sleep(300);
            // Get current state
            info            = cm.getActiveNetworkInfo();
            // Polling sleeps 300 ms between checks, so the wait can overrun the timeout by up to
            // about 300 ms.
            isWifiConnected = info != null && info.isConnected();
        }
        return isWifiConnected;
    }

    public static boolean ping(){
        // Ping google DNS
        Runtime runtime = Runtime.getRuntime();
        try {

            Process mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int mExitValue = mIpAddrProcess.waitFor();

            // Exit value 0 means the single echo got a reply. Any other status, or an exception,
            // gives false.
            return (mExitValue == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
