/*
 * Payload for an identity-verification step: app-to-app verification data, the wallet provider, a
 * card id and a device name. Gson maps each field to the JSON key held in a private constant.
 */
package com.fenlenix.nexi.pay.sdk.network.dto;

import com.google.gson.annotations.SerializedName;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;

public class IdVerificationData {

    /**
     * Keeping the JSON keys in constants ties each annotation to one spelling, and changing a
     * constant's value changes the wire format.
     */
    private static final String APP2APP_VERIFICATION_DATA_KEY = "app2appVerificationData";
    private static final String WALLET_PROVIDER_KEY = "walletProvider";
    private static final String CARD_ID_KEY = "cardId";
    private static final String DEVICE_NAME_KEY = "deviceName";

    @SerializedName(APP2APP_VERIFICATION_DATA_KEY)
    private String app2appVerificationData;

    /**
     * The provider is stored as a WalletProviderId, not as a plain string.
     */
    @SerializedName(WALLET_PROVIDER_KEY)
    private WalletProviderId walletProvider;

    @SerializedName(CARD_ID_KEY)
    private String cardId;

    @SerializedName(DEVICE_NAME_KEY)
    private String deviceName;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public WalletProviderId getWalletProvider() {
        return walletProvider;
    }

    public void setWalletProvider(WalletProviderId walletProvider) {
        this.walletProvider = walletProvider;
    }

    public String getApp2appVerificationData() {
        return app2appVerificationData;
    }

    public void setApp2appVerificationData(String app2appVerificationData) {
        this.app2appVerificationData = app2appVerificationData;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("IdVerificationData{");
        sb.append("app2appVerificationData='").append(app2appVerificationData).append('\'');
        // Adds quotes around the text of walletProvider, even though it is not a String.
        sb.append(", walletProvider='").append(walletProvider).append('\'');
        sb.append(", cardId='").append(cardId).append('\'');
        // deviceName is not included in the string form.
        sb.append('}');
        return sb.toString();
    }
}
