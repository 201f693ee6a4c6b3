/*
 * Request body for provisioning a card: card id, wallet provider, wallet account id and device id.
 * Gson serializes each field under the key named in a constant. All four fields start null and are
 * filled through plain setters before the request is sent.
 */
package com.fenlenix.nexi.pay.sdk.network.dto;

import com.google.gson.annotations.SerializedName;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;

public class ProvisionRequestData {

    //   cardId* String The Nexi Card ID
    //    walletId* String The wallet account ID
    //    walletProvider* String The provider of the wallet
    //    deviceId* String The device identification

    private static final String CARD_ID_KEY = "cardId";
    private static final String WALLET_PROVIDER_KEY = "walletProvider";
    /**
     * The field is called walletId, but its JSON key is walletAccountId.
     */
    private static final String WALLET_ID_KEY = "walletAccountId";
    /**
     * Public, unlike the other keys, so this key name can be read from outside the class.
     */
    public static final String DEVICE_ID_KEY = "deviceId";

    @SerializedName(CARD_ID_KEY)
    private String cardId;

    @SerializedName(WALLET_PROVIDER_KEY)
    private WalletProviderId walletProvider;

    @SerializedName(WALLET_ID_KEY)
    private String walletId;

    @SerializedName(DEVICE_ID_KEY)
    private String deviceId;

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

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // Built by string concatenation. Every field is quoted, including the walletProvider,
        // which is not a String, and nulls print as 'null'.
        return "ProvisionRequestData{" +
                "cardId='" + cardId + '\'' +
                ", walletProvider='" + walletProvider + '\'' +
                ", walletId='" + walletId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
