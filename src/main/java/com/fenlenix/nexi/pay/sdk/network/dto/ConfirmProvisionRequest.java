/*
 * Gson request body that pairs a Nexi card ID with the wallet's token reference. The
 * SerializedName keys match the field names, so the JSON keys stay fixed even if the fields are
 * renamed. The class has setters only, and toString quotes each value, showing an unset one as
 * 'null'.
 */
package com.fenlenix.nexi.pay.sdk.network.dto;

import com.google.gson.annotations.SerializedName;

public class ConfirmProvisionRequest {
    // cardId String The Nexi Card ID
    @SerializedName("cardId")
    private String cardId;

    // tokenReferenceId String The token reference given by the wallet provider
    @SerializedName("tokenReferenceId")
    private String tokenReferenceId;

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setTokenReferenceId(String tokenReferenceId) {
        this.tokenReferenceId = tokenReferenceId;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ConfirmProvisionRequest{");
        sb.append("cardId='").append(cardId).append('\'');
        sb.append(", tokenReferenceId='").append(tokenReferenceId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
