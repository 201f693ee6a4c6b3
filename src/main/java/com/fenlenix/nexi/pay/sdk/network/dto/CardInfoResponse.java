/*
 * Gson-mapped reply for one card. It holds the card id, the cardholder's name and surname, and a
 * list of WalletProviderCardData read from the JSON array walletCardData. CardListInfoResponse
 * holds a list of these objects when several cards are returned.
 */
package com.fenlenix.nexi.pay.sdk.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardInfoResponse {

    @SerializedName("cardId")
    private String cardId;

    /**
     * The JSON key walletCardData differs from the field name. If the key is absent, the list is
     * left null rather than empty, so callers must check it before iterating.
     */
    @SerializedName("walletCardData")
    private List<WalletProviderCardData> walletProviderCardData;

    @SerializedName("cardholderName")
    private String cardholderName;

    @SerializedName("cardholderSurname")
    private String cardholderSurname;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getCardholderSurname() {
        return cardholderSurname;
    }

    public void setCardholderSurname(String cardholderSurname) {
        this.cardholderSurname = cardholderSurname;
    }

    public List<WalletProviderCardData> getWalletProviderCardData() {
        return walletProviderCardData;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this response.
     */
    public void setWalletProviderCardData(List<WalletProviderCardData> walletProviderCardData) {
        this.walletProviderCardData = walletProviderCardData;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CardInfoResponse{");
        sb.append("cardId='").append(cardId).append('\'');
        sb.append(", cardholderName='").append(cardholderName).append('\'');
        sb.append(", cardholderSurname='").append(cardholderSurname).append('\'');
        // The list's own toString prints each entry through WalletProviderCardData.toString.
        sb.append(", walletProviderCardData=").append(walletProviderCardData);
        sb.append('}');
        return sb.toString();
    }
}
