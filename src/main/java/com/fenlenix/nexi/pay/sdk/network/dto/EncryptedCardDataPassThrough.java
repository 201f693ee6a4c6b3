/*
 * Gson-mapped carrier for encrypted card data, together with its card type and tokenization
 * provider. The values are held as given: no method here inspects, decrypts or changes them.
 */
package com.fenlenix.nexi.pay.sdk.network.dto;

import com.google.gson.annotations.SerializedName;

public class EncryptedCardDataPassThrough {

    //    cardType Credit/Debit
    //    encryptedCardData* String Encrypted card data
    //    tokenizationProvider* String VISA, MC etc.

    @SerializedName("encryptedCardData")
    private String encryptedCardData;

    /**
     * Held as the CardType enum, so the field can contain only one of its five constants, or null.
     */
    @SerializedName("cardType")
    private CardType cardType;

    @SerializedName("tokenizationProvider")
    private String tokenizationProvider;

    public String getEncryptedCardData() {
        return encryptedCardData;
    }

    public void setEncryptedCardData(String encryptedCardData) {
        this.encryptedCardData = encryptedCardData;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public String getTokenizationProvider() {
        return tokenizationProvider;
    }

    public void setTokenizationProvider(String tokenizationProvider) {
        this.tokenizationProvider = tokenizationProvider;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("EncryptedCardDataPassThrough{");
        // The encrypted payload appears verbatim in the string form.
        sb.append("encryptedCardData='").append(encryptedCardData).append('\'');
        // Appends CardType's own toString, which produces for example
        // cardType=CardType{name='DEBIT'}.
        sb.append(", cardType=").append(cardType);
        sb.append(", tokenizationProvider='").append(tokenizationProvider).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
