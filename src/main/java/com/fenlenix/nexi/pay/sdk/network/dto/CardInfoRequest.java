/*
 * Request body for looking up one card: a card id and a wallet provider, serialized by Gson under
 * the keys cardId and walletProvider.
 */
package com.fenlenix.nexi.pay.sdk.network.dto;

import com.google.gson.annotations.SerializedName;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;

public class CardInfoRequest {

    // cardId String The Nexi Card ID
    @SerializedName("cardId")
    private String cardId;

    // walletProvider The wallet provider
    @SerializedName("walletProvider")
    private WalletProviderId walletProviderId;

    public String getCardId() {
        return cardId;
    }

    /**
     * The setters return this, so a request can be built in one chained expression.
     */
    public CardInfoRequest setCardId(String cardId) {
        this.cardId = cardId;
        return this;
    }

    public WalletProviderId getWalletProviderId() {
        return walletProviderId;
    }

    public CardInfoRequest setWalletProviderId(WalletProviderId walletId) {
        this.walletProviderId = walletId;
        return this;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CardInfoRequest{");
        sb.append("cardId='").append(cardId).append('\'');
        // The printed label is supportedWallet, although the JSON key is walletProvider.
        sb.append(", supportedWallet=").append(walletProviderId);
        sb.append('}');
        return sb.toString();
    }
}
