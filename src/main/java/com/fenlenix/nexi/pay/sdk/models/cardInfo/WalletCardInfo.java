/*
 * Immutable status of a card in one wallet: whether the service reports it as eligible and, when
 * known, its token status. Instances come from the static factories, and fromTokenStatus also
 * marks the card eligible.
 */
package com.fenlenix.nexi.pay.sdk.models.cardInfo;

import com.fenlenix.androidwallets.models.common.TokenStatusResult;

public class WalletCardInfo {

    private boolean isEligibleByService;
    private TokenStatusResult tokenStatus;

    private WalletCardInfo() {
        this.tokenStatus = null;
    }

    private WalletCardInfo(boolean isEligibleByService) {
        this(isEligibleByService, null);
    }

    private WalletCardInfo(boolean isEligibleByService, TokenStatusResult tokenStatus) {
        this.isEligibleByService = isEligibleByService;
        this.tokenStatus = tokenStatus;
    }

    public TokenStatusResult getTokenStatus() {
        return tokenStatus;
    }

    public boolean isEligibleByService() {
        return isEligibleByService;
    }

    /**
     * A card counts as provisioned only when a token status exists and is not NOT_FOUND. The
     * objects from notEligible() and eligible() hold no status, so they always return false.
     */
    public boolean isAlreadyProvisioned() {
        return tokenStatus != null && tokenStatus.getStatus() != TokenStatusResult.Status.NOT_FOUND;
    }

    public static WalletCardInfo notEligible() {
        return new WalletCardInfo(false);
    }

    public static WalletCardInfo eligible() {
        return new WalletCardInfo(true);
    }

    public static WalletCardInfo fromTokenStatus(TokenStatusResult tokenStatusResult) {
        return new WalletCardInfo(true, tokenStatusResult);
    }

}
