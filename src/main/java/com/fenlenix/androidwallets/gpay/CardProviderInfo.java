/*
 * Maps a TSP value to a provider entry that holds a name and two integer codes. getByProviderId
 * accepts only the MASTERCARD and VISA values of TSP.
 */
package com.fenlenix.androidwallets.gpay;

import com.fenlenix.androidwallets.models.common.TSP;

public enum CardProviderInfo {

    VISA(Constants.VISA, 4, 4),
    MASTERCARD(Constants.MASTERCARD, 3, 3);

    private final String name;
    private final int cardNetwork;
    private final int tokenProvider;

    CardProviderInfo(String name, int cardNetwork, int tokenProvider) {
        this.name = name;
        this.cardNetwork = cardNetwork;
        this.tokenProvider = tokenProvider;
    }

    public String getName() {
        return name;
    }

    public int getCardNetwork() {
        return cardNetwork;
    }

    public int getTokenProvider() {
        return tokenProvider;
    }

    public static CardProviderInfo getByProviderId(TSP tsp){
        switch (tsp){
            case MASTERCARD:
                return MASTERCARD;
            case VISA:
                return VISA;
            default:
                // Any other TSP value throws IllegalArgumentException, and a null tsp makes the
                // enum switch throw NullPointerException.
                throw new IllegalArgumentException("provider :"+tsp+" is not supported");
        }
    }

    private static class Constants {
        public static final String VISA = "VISA";
        public static final String MASTERCARD = "MASTERCARD";
    }
}
