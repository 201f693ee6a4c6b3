/*
 * Gson-mapped state of a card for one wallet provider: the provider, its description, an
 * eligibility code, a PAN reference id, an enrollable flag and a list of tokens. The nested
 * Eligibility enum maps the string codes "0", "1" and "2" to constants, and its fromValue rejects
 * any other text.
 */
package com.fenlenix.nexi.pay.sdk.network.dto;

import com.google.gson.annotations.SerializedName;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;

import java.util.List;

public class WalletProviderCardData {

    @SerializedName("walletProvider")
    private WalletProviderId walletProvider;

    @SerializedName("walletProviderDescription")
    private String walletProviderDescription;

    /**
     * Stored as the nested Eligibility enum; it is left null when the JSON has no eligibility key.
     */
    @SerializedName("eligibility")
    private Eligibility eligibility;

    @SerializedName("panReferenceId")
    private String panReferenceId;

    /**
     * A boxed Boolean, so it has three states: true, false, or null when the key is absent.
     * Unboxing a null throws NullPointerException.
     */
    @SerializedName("isEnrollable")
    private Boolean isEnrollable;

    @SerializedName("tokenList")
    private List<RemoteTokenData> tokenList;

    public WalletProviderId getWalletProvider() {
        return walletProvider;
    }

    public void setWalletProvider(WalletProviderId walletProvider) {
        this.walletProvider = walletProvider;
    }

    public String getWalletProviderDescription() {
        return walletProviderDescription;
    }

    public void setWalletProviderDescription(String walletProviderDescription) {
        this.walletProviderDescription = walletProviderDescription;
    }

    public Eligibility getEligibility() {
        return eligibility;
    }

    public void setEligibility(Eligibility eligibility) {
        this.eligibility = eligibility;
    }

    public String getPanReferenceId() {
        return panReferenceId;
    }

    public void setPanReferenceId(String panReferenceId) {
        this.panReferenceId = panReferenceId;
    }

    /**
     * Returns the boxed value unchanged, so callers testing it in an if must handle null first.
     */
    public Boolean getIsEnrollable() {
        return isEnrollable;
    }

    public void setIsEnrollable(Boolean enrollable) {
        isEnrollable = enrollable;
    }

    public List<RemoteTokenData> getTokenList() {
        return tokenList;
    }

    public void setTokenList(List<RemoteTokenData> tokenList) {
        this.tokenList = tokenList;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("WalletProviderCardData{");
        sb.append("walletProvider=").append(walletProvider);
        sb.append(", walletProviderDescription='").append(walletProviderDescription).append('\'');
        sb.append(", eligibility=").append(eligibility);
        sb.append(", panReferenceId='").append(panReferenceId).append('\'');
        sb.append(", isEnrollable=").append(isEnrollable);
        sb.append(", tokenList=").append(tokenList);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Each constant carries the string code it maps to, and getValue() returns that code; for
     * example, NOT_ELIGIBLE gives "1".
     */
    public enum Eligibility {
        ELIGIBLE(Constants.ELIGIBLE_VALUE),
        NOT_ELIGIBLE(Constants.NOT_ELIGIBLE_VALUE),
        NOT_ELIGIBLE_SCS(Constants.NOT_ELIGIBLE_SCS_VALUE);

        private final String value;

        Eligibility(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Scans the constants in order and returns the one whose code equals the argument; for
         * example, "2" gives NOT_ELIGIBLE_SCS. A null, "3" or " 0" throws IllegalArgumentException
         * instead of returning a default.
         */
        public static Eligibility fromValue(String integer) {
            for(Eligibility eligibility : values()) {
                if(eligibility.value.equals(integer)) {
                    return eligibility;
                }
            }
            throw new IllegalArgumentException("Invalid value");
        }

        /**
         * The codes live in a nested class because enum constant arguments cannot refer to static
         * fields declared later in the same enum.
         */
        private static class Constants {
            public static final String ELIGIBLE_VALUE = "0";
            public static final String NOT_ELIGIBLE_VALUE = "1";
            public static final String NOT_ELIGIBLE_SCS_VALUE = "2";
        }
    }
}
