package com.fenlenix.nexi.pay.sdk.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The fields have no defaults, so any key missing from the JSON leaves its field null.
 */
public class AuthCodeData {
    // authCode String The authentication code
    @SerializedName("authCode")
    private String authCode;

    // obfuscatedPan String The obfuscated PAN of the card
    @SerializedName("obfuscatedPan")
    private String obfuscatedPan;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getObfuscatedPan() {
        return obfuscatedPan;
    }

    public void setObfuscatedPan(String obfuscatedPan) {
        this.obfuscatedPan = obfuscatedPan;
    }

    @Override
    public String toString() {
        // Both values are printed in full inside single quotes, and a null field prints as 'null'.
        final StringBuffer sb = new StringBuffer("AuthCodeData{");
        sb.append("authCode='").append(authCode).append('\'');
        sb.append(", obfuscatedPan='").append(obfuscatedPan).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
