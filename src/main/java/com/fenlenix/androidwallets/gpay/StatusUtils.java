/*
 * Turns the outcome of a Google Pay client task into a WalletStatus. A successful task is READY. A
 * failed one is classified by its ApiException status code: first against the Tap and Pay code
 * table, then against a few common status codes, keeping the raw code as provider data in the
 * latter case.
 */
package com.fenlenix.androidwallets.gpay;

import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.fenlenix.androidwallets.models.WalletStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for Google Pay Status check.
 * Translate Google Status Code to standard {@link WalletStatus}.
 */
class StatusUtils {

    /**
     * Membership alone picks the branch in fromTaskApiResult, so adding a key moves that code away
     * from the common-code handling. For example, 15002 gives NOT_READY, which activateWallet uses
     * to start wallet creation.
     */
    private static final Map<Integer,WalletStatus.Status> TAP_AND_PAY_STATUS_MAP;

    static {
        Map<Integer,WalletStatus.Status> tapAndPayCodeMap = new HashMap<>();
        tapAndPayCodeMap.put(15002, WalletStatus.Status.NOT_READY);
        tapAndPayCodeMap.put(15003, WalletStatus.Status.OTHER);
        tapAndPayCodeMap.put(15004, WalletStatus.Status.OTHER);
        tapAndPayCodeMap.put(15005, WalletStatus.Status.DEVICE_ATTESTATION_FAIL);
        tapAndPayCodeMap.put(15009,WalletStatus.Status.NOT_SUPPORTED);
        TAP_AND_PAY_STATUS_MAP = tapAndPayCodeMap;
    }

    /**
     * Translate Google pay task api to standard {@link WalletStatus}.
     * @param task to inspect
     * @return result translated
     */
    public static WalletStatus fromTaskApiResult(final Task<?> task) {
        WalletStatus walletStatus = new WalletStatus();
        final WalletStatus.Status status;
        if(task.isSuccessful()){
            status = WalletStatus.Status.READY;
        } else {
            // A failure whose exception is null or not an ApiException has no status code and is
            // reported as TEMPORARY_NOT_AVAILABLE.
            ApiException apiException = safeParse(task.getException());
            if(apiException == null) {
                status = WalletStatus.Status.TEMPORARY_NOT_AVAILABLE;
            } else{
                if (isTapAndPayCode(apiException.getStatusCode())) {
                    status = resolveTapAndPayStatus(apiException.getStatusCode());
                } else {
                    // Only codes outside the table get a provider code and provider data; the
                    // readable name from getStatusCodeString is stored under codeString.
                    Bundle providerData = new Bundle();
                    int providerCode = apiException.getStatusCode();
                    providerData.putString("codeString", CommonStatusCodes.getStatusCodeString(providerCode));
                    walletStatus.setProviderCode(providerCode);
                    walletStatus.setProviderData(providerData);
                    status = resolveCommonStatus(providerCode);
                }
           }
        }
        walletStatus.setStatus(status);
        return walletStatus;
    }

    private static ApiException safeParse(final Exception e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        return null;
    }

    private static WalletStatus.Status resolveTapAndPayStatus(final int code) {
        return TAP_AND_PAY_STATUS_MAP.get(code);
    }

    /**
     * Network error, not connected, interrupted and timeout count as transient; every other common
     * code is OTHER. For example, TIMEOUT gives TEMPORARY_NOT_AVAILABLE, with the code kept in
     * provider data.
     */
    private static WalletStatus.Status resolveCommonStatus(final int code) {
        if(code == CommonStatusCodes.NETWORK_ERROR ||
                code == CommonStatusCodes.API_NOT_CONNECTED ||
                code == CommonStatusCodes.INTERRUPTED ||
                code == CommonStatusCodes.TIMEOUT) {
            return WalletStatus.Status.TEMPORARY_NOT_AVAILABLE;
        }
        return WalletStatus.Status.OTHER;
    }

    private static boolean isTapAndPayCode(int code) {
        return TAP_AND_PAY_STATUS_MAP.containsKey(code);
    }
}
