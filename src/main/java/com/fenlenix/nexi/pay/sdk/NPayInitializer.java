/*
 * Returns a new, separate API client instance from each newApiClient call.
 */
package com.fenlenix.nexi.pay.sdk;

import com.fenlenix.nexi.pay.sdk.impl.NPayApiClientImpl;

public class NPayInitializer {

    public static NPayApiClient newApiClient(){
        return new NPayApiClientImpl();
    }
}
