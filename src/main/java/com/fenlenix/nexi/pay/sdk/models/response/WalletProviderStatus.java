/*
 * Pairs a wallet provider id with the status reported for it; both fields are final, set once in
 * the constructor and read through getters.
 */
package com.fenlenix.nexi.pay.sdk.models.response;

import com.fenlenix.androidwallets.models.WalletStatus;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;

public class WalletProviderStatus {

    private final WalletProviderId walletProviderId;
    private final WalletStatus internalStatus;

    /**
     * Stores both arguments as given, so nulls are accepted and show up as "null" in toString.
     */
    public WalletProviderStatus(WalletProviderId walletProviderId, WalletStatus internalStatus) {
        this.walletProviderId = walletProviderId;
        this.internalStatus = internalStatus;
    }

    public WalletStatus getInternalStatus() {
        return internalStatus;
    }

    public WalletProviderId getWalletProviderId() {
        return walletProviderId;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("WalletProviderStatus{");
        sb.append("internalStatus=").append(internalStatus);
        // The provider id is printed under the label supportedWallet, not walletProviderId.
        sb.append(", supportedWallet=").append(walletProviderId);
        sb.append('}');
        return sb.toString();
    }
}
