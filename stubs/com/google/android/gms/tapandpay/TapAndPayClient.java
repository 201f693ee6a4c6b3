/*
 * Stand-in for Google Pay's TapAndPayClient (Google Play services' tapandpay library, which can't
 * be had here): a plain wallet kept in the app's storage, with only the members the app calls.
 * No wallet is active until the create-wallet screen (TapAndPayScreen) is answered OK; the
 * push-tokenize screen, answered OK, adds an active token for the card it was given and returns
 * its id in extra_issuer_token_id. getTokenStatus reports the tokens it holds; others fail with
 * the Tap and Pay status code for a token that isn't there.
 */
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenStatus;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class TapAndPayClient {

    static final int TAP_AND_PAY_NO_ACTIVE_WALLET = 15002;
    static final int TAP_AND_PAY_TOKEN_NOT_FOUND = 15003;

    private final SharedPreferences store;

    private TapAndPayClient(Context context) {
        store = store(context);
    }

    public static TapAndPayClient getClient(Context context) {
        return new TapAndPayClient(context);
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("tapandpay", Context.MODE_PRIVATE);
    }

    static String tokenKey(int tokenServiceProvider, String issuerTokenId) {
        return "token." + tokenServiceProvider + "." + issuerTokenId;
    }

    private static <T> Task<T> failure(int statusCode, String message) {
        return Tasks.forException(new ApiException(new Status(statusCode, message)));
    }

    public Task<String> getActiveWalletId() {
        String walletId = store.getString("walletId", null);
        return walletId != null ? Tasks.forResult(walletId) : failure(TAP_AND_PAY_NO_ACTIVE_WALLET, "No active wallet");
    }

    /**
     * Here the id is a random UUID kept in the app's own storage, so clearing the app's data gives
     * a new one; the real client gets its id from Google Play services.
     */
    public Task<String> getStableHardwareId() {
        String hardwareId = store.getString("hardwareId", null);
        if (hardwareId == null) {
            hardwareId = UUID.randomUUID().toString();
            store.edit().putString("hardwareId", hardwareId).apply();
        }
        return Tasks.forResult(hardwareId);
    }

    public Task<TokenStatus> getTokenStatus(int tokenServiceProvider, String issuerTokenId) {
        int state = store.getInt(tokenKey(tokenServiceProvider, issuerTokenId), 0);
        if (state == 0)
            return failure(TAP_AND_PAY_TOKEN_NOT_FOUND, "Token not found: " + issuerTokenId);
        return Tasks.forResult(new TokenStatus(state, issuerTokenId.equals(store.getString("selected", null))));
    }

    public void createWallet(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TapAndPayScreen.class).setAction(TapAndPayScreen.CREATE_WALLET), requestCode);
    }

    public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
        // Only the provider, last digits and display name reach the screen here; the real client
        // hands the whole request on to Google Play services.
        Intent intent = new Intent(activity, TapAndPayScreen.class).setAction(TapAndPayScreen.PUSH_TOKENIZE)
                .putExtra("tokenServiceProvider", request.getTokenServiceProvider())
                .putExtra("lastDigits", request.getLastDigits())
                .putExtra("displayName", request.getDisplayName());
        activity.startActivityForResult(intent, requestCode);
    }
}
