/*
 * Mutable request that names the card, the wallet provider and the app-to-app verification data.
 * Each setter returns this so calls can be chained, for example new
 * IdVerificationRequest().setCardId(id).setWalletProvider(p). Fields are not checked, so any of
 * them may stay null.
 */
package com.fenlenix.nexi.pay.sdk.models.idVerification;

import com.fenlenix.nexi.pay.sdk.WalletProviderId;

public class IdVerificationRequest {

    private String app2appVerificationData;
    private WalletProviderId walletProvider;
    private String cardId;

    public String getApp2appVerificationData() {
        return app2appVerificationData;
    }

    public IdVerificationRequest setApp2appVerificationData(String app2appVerificationData) {
        this.app2appVerificationData = app2appVerificationData;
        return this;
    }

    public WalletProviderId getWalletProvider() {
        return walletProvider;
    }

    public IdVerificationRequest setWalletProvider(WalletProviderId walletProvider) {
        this.walletProvider = walletProvider;
        return this;
    }

    public String getCardId() {
        return cardId;
    }

    public IdVerificationRequest setCardId(String cardId) {
        this.cardId = cardId;
        return this;
    }

}
