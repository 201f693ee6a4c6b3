/*
 * Stand-in for the Samsung Pay SDK's SamsungPay (the SDK and the Samsung Pay app can't be had
 * here), with only the members the app calls: a device where Samsung Pay is set up, so its status
 * is ready and there is no setup or update page to open. The wallet's user id and device id are
 * made once and kept in the app's storage, beside the cards of card.CardManager.
 */
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;
import java.util.UUID;

public class SamsungPay extends SpaySdk {

    public static final int SPAY_READY = 2;

    private final SharedPreferences store;

    /**
     * The partnerInfo is ignored here, so no partner check happens, unlike with the Samsung Pay
     * SDK.
     */
    public SamsungPay(Context context, PartnerInfo partnerInfo) {
        store = store(context);
    }

    public static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("samsungpay", Context.MODE_PRIVATE);
    }

    public void getSamsungPayStatus(StatusListener listener) {
        // Always answers ready, at once and on the calling thread, while the SDK reports the
        // device's real status through the callback later.
        listener.onSuccess(SPAY_READY, new Bundle());
    }

    public void getWalletInfo(List<String> keys, StatusListener listener) {
        Bundle data = new Bundle();
        for (String key : keys) {
            if (key.equals("walletUserId") || key.equals("deviceId")) {
                String value = store.getString(key, null);
                if (value == null) {
                    value = UUID.randomUUID().toString();
                    store.edit().putString(key, value).apply();
                }
                data.putString(key, value);
            }
        }
        listener.onSuccess(SPAY_READY, data);
    }

    /** Samsung Pay is already set up here: no setup page to open. */
    public void activateSamsungPay() {
    }

    /** Samsung Pay is up to date here: no update page to open. */
    public void goToUpdatePage() {
    }
}
