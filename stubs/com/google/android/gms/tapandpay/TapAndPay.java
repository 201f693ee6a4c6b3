/*
 * Stand-in for Google Pay's TapAndPay API entry (Google Play services' tapandpay library, which
 * can't be had here): the Api key that GoogleApiClient.Builder.addApi takes. The stand-in's
 * client is TapAndPayClient.
 */
package com.google.android.gms.tapandpay;

import com.google.android.gms.common.api.Api;

public class TapAndPay {

    public static final Api<Api.ApiOptions.NoOptions> TAP_AND_PAY_API = new Api<>("TapAndPay.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() { }, new Api.ClientKey<>());
}
