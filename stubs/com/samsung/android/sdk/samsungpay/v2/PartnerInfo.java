/*
 * Stand-in for the Samsung Pay SDK's PartnerInfo (the SDK can't be had here; see SamsungPay): the
 * partner's service id and its data (service type, issuer name).
 */
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

public class PartnerInfo {

    private final String serviceId;
    private final Bundle data;

    public PartnerInfo(String serviceId, Bundle data) {
        this.serviceId = serviceId;
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }
}
