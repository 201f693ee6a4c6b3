/*
 * Stand-in for Google Pay's issuer PushTokenizeRequest (see TapAndPayClient): the card that a
 * push tokenization adds.
 */
package com.google.android.gms.tapandpay.issuer;

public class PushTokenizeRequest {

    /**
     * The network, opaquePaymentCard and userAddress are kept but nothing here reads them, whereas
     * Google Pay passes the opaque payment card on to the token service provider.
     */
    private int network;
    private int tokenServiceProvider;
    private String lastDigits;
    private String displayName;
    private byte[] opaquePaymentCard;
    private UserAddress userAddress;

    public int getTokenServiceProvider() {
        return tokenServiceProvider;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static class Builder {

        private final PushTokenizeRequest request = new PushTokenizeRequest();

        public Builder setNetwork(int network) {
            request.network = network;
            return this;
        }

        public Builder setTokenServiceProvider(int tokenServiceProvider) {
            request.tokenServiceProvider = tokenServiceProvider;
            return this;
        }

        public Builder setLastDigits(String lastDigits) {
            request.lastDigits = lastDigits;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            request.displayName = displayName;
            return this;
        }

        public Builder setOpaquePaymentCard(byte[] opaquePaymentCard) {
            request.opaquePaymentCard = opaquePaymentCard;
            return this;
        }

        public Builder setUserAddress(UserAddress userAddress) {
            request.userAddress = userAddress;
            return this;
        }

        public PushTokenizeRequest build() {
            return request;
        }
    }
}
