/*
 * Collects, for one card id and scheme, the wallet-specific info for each wallet provider, keyed
 * by WalletProviderId in a HashMap. An instance starts with no providers and is filled through
 * setWalletCardInfo. getWalletCardInfo returns null for a provider that was never set. Id and
 * scheme are fixed, but the provider map can change.
 */
package com.fenlenix.nexi.pay.sdk.models.cardInfo;

import com.fenlenix.nexi.pay.sdk.CardScheme;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;
import com.fenlenix.nexi.pay.sdk.models.InputCardData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CardInfo {

    private final String cardId;
    private final CardScheme cardScheme;
    private Map<WalletProviderId, WalletCardInfo> providersInfo;


    public CardInfo(String cardId, CardScheme cardScheme) {
        this.cardId = cardId;
        this.cardScheme = cardScheme;
        this.providersInfo = new HashMap<>();
    }

    public WalletCardInfo getWalletCardInfo(WalletProviderId providerId) {
        return providersInfo.get(providerId);
    }

    /**
     * A second call for the same provider replaces the earlier entry. A null value is stored as
     * given, so getProviderIds still lists that provider.
     */
    public void setWalletCardInfo(WalletProviderId providerId, WalletCardInfo walletCardInfo) {
        this.providersInfo.put(providerId, walletCardInfo);
    }

    /**
     * Returns the map's live key view: later puts appear in it, and removing an id from it removes
     * that provider's entry.
     */
    public Set<WalletProviderId> getProviderIds() {
        return providersInfo.keySet();
    }

    public String getCardId() {
        return cardId;
    }

    public CardScheme getCardScheme() {
        return cardScheme;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CardInfo{");
        sb.append("cardId='").append(cardId).append('\'');
        sb.append(", cardScheme=").append(cardScheme);
        sb.append(", providersInfo=").append(providersInfo);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The input's last four digits are not carried over.
     */
    public static CardInfo fromInputCardData(InputCardData inputCardData) {
        return new CardInfo(inputCardData.getCardId(), inputCardData.getCardScheme());
    }
}
