/*
 * Response body read by Gson, holding the backend's token reference. There is no setter, and the
 * field stays null when the key is absent from the JSON.
 */
package com.fenlenix.nexi.pay.sdk.network.dto;

import com.google.gson.annotations.SerializedName;

public class RemoteTokenData {
    // tokenReferenceId String The token reference known by the backend
    @SerializedName("tokenReferenceId")
    private String tokenReferenceId;

    public String getTokenReferenceId() {
        return tokenReferenceId;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("RemoteTokenData{");
        sb.append("tokenReferenceId='").append(tokenReferenceId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
