/*
 * Gson-mapped reply for a multi-card lookup, holding one CardInfoResponse for each element of the
 * JSON array cardInfoList.
 */
package com.fenlenix.nexi.pay.sdk.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardListInfoResponse {

    private static final String CARD_INFO_LIST_KEY = "cardInfoList";

    @SerializedName(CARD_INFO_LIST_KEY)
    private List<CardInfoResponse> cardInfoList;

    public List<CardInfoResponse> getCardInfoList() {
        return cardInfoList;
    }

    /**
     * Returns this so calls can be chained; the list is kept by reference, not copied.
     */
    public CardListInfoResponse setCardInfoList(List<CardInfoResponse> cardInfoList) {
        this.cardInfoList = cardInfoList;
        return this;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CardListInfoResponse{");
        sb.append("cardInfoList=").append(cardInfoList);
        sb.append('}');
        return sb.toString();
    }
}
