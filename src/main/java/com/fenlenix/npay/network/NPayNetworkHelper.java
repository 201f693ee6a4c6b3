/*
 * Builds the default network factory from the app context and Cordova preferences, then installs
 * it as the factory of the SDK network provider singleton.
 */
package com.fenlenix.npay.network;

import android.content.Context;

import com.fenlenix.nexi.pay.sdk.network.interfaces.NPayNetworkProvider;

import org.apache.cordova.CordovaPreferences;

public class NPayNetworkHelper {

    public static void attachDefaultNetwork(Context context, CordovaPreferences preferences){
        DefaultNetworkFactory defaultFactory = new DefaultNetworkFactory(context, preferences);
        NPayNetworkProvider.getInstance().setFactory(defaultFactory);
    }


}
