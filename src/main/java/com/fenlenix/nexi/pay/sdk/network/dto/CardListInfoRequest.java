/*
 * Request body for looking up several cards at once: a growable list of card ids under the JSON
 * key cardIdList, plus one wallet provider. Build it with fromCardListAndWP, or by creating an
 * instance and adding ids one at a time.
 */
package com.fenlenix.nexi.pay.sdk.network.dto;

import com.google.gson.annotations.SerializedName;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;

import java.util.ArrayList;
import java.util.List;

public class CardListInfoRequest {

    /**
     * Starts as an empty ArrayList, so add, contains and remove work on a new instance without
     * null checks. Duplicate ids are kept.
     */
    @SerializedName("cardIdList")
    private List<String> cardIdsList = new ArrayList<>();

    @SerializedName("walletProvider")
    private WalletProviderId walletProviderId;

    public void addCardId(String cardId) {
        cardIdsList.add(cardId);
    }

    public void addAllCardIds(List<String> cardIdsList) {
        // Throws NullPointerException if the given list is null.
        this.cardIdsList.addAll(cardIdsList);
    }

    public boolean isCardIdPresent(String cardId) {
        return cardIdsList.contains(cardId);
    }

    public boolean removeCardId(String cardId) {
        // Removes only the first matching id and returns false if none matched; because the
        // argument is a String, this calls remove(Object) rather than remove by index.
        return cardIdsList.remove(cardId);
    }

    public List<String> getCardIdsList() {
        return cardIdsList;
    }

    public WalletProviderId getWalletProviderId() {
        return walletProviderId;
    }

    public void setWalletProviderId(WalletProviderId walletProviderId) {
        this.walletProviderId = walletProviderId;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CardsEligibilityRequest{");
        sb.append("cardIdsList=").append(cardIdsList);
        sb.append('}');
        return sb.toString();
    }

    public static CardListInfoRequest fromCardListAndWP(List<String> cardIdsList, WalletProviderId walletProviderId) {
        CardListInfoRequest cardListInfoRequest = new CardListInfoRequest();
        cardListInfoRequest.setWalletProviderId(walletProviderId);
        cardListInfoRequest.addAllCardIds(cardIdsList);
        return cardListInfoRequest;
    }
}
