/*
 * Stand-in for the Samsung Pay SDK's SpaySdk (see SamsungPay): the partner service types.
 */
package com.samsung.android.sdk.samsungpay.v2;

public class SpaySdk {

    public enum ServiceType {
        /**
         * Only APP2APP here, while the SDK's enum has more service types.
         */
        APP2APP
    }
}
