/*
 * Mutable holder for the id, scheme and last four digits of a card supplied by the caller.
 * CardInfo.fromInputCardData copies the id and scheme. Equality and hashing use the card id alone.
 */
package com.fenlenix.nexi.pay.sdk.models;

import com.fenlenix.nexi.pay.sdk.CardScheme;

import java.util.Objects;

public class InputCardData {

    private String cardId;
    private CardScheme cardScheme;
    private String last4Digits;

    /**
     * last4Digits starts null and is set only through setLast4Digits.
     */
    public InputCardData(String cardId, CardScheme cardScheme) {
        this.cardId = cardId;
        this.cardScheme = cardScheme;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public CardScheme getCardScheme() {
        return cardScheme;
    }

    public void setCardScheme(CardScheme cardScheme) {
        this.cardScheme = cardScheme;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    public void setLast4Digits(String last4Digits) {
        this.last4Digits = last4Digits;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("InputCardData{");
        sb.append("cardId='").append(cardId).append('\'');
        sb.append(", cardScheme=").append(cardScheme);
        sb.append(", last4Digits='").append(last4Digits).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Objects with the same cardId but different scheme or digits are equal, and two null ids are
     * also equal. Because cardId is mutable, changing it while the object is in a HashSet or used
     * as a HashMap key makes later lookups miss it.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InputCardData)) {
            return false;
        }
        InputCardData cardData = (InputCardData) o;

        return Objects.equals(cardId, cardData.cardId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(cardId);
    }
}
