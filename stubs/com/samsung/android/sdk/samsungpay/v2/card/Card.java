/*
 * Stand-in for the Samsung Pay SDK's Card (see CardManager): a card held by the wallet, with its
 * id, status and info.
 */
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no CREATOR, so a parceled Card can't be read back, unlike the SDK's Card.
 */
public class Card implements Parcelable {

    private final String cardId;
    private final String cardStatus;
    private final Bundle cardInfo;

    public Card(String cardId, String cardStatus, Bundle cardInfo) {
        this.cardId = cardId;
        this.cardStatus = cardStatus;
        this.cardInfo = cardInfo;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public Bundle getCardInfo() {
        return cardInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardId);
        dest.writeString(cardStatus);
        dest.writeBundle(cardInfo);
    }

    @Override
    public String toString() {
        return "Card{cardId='" + cardId + "', cardStatus='" + cardStatus + "', cardInfo=" + cardInfo + '}';
    }
}
