/*
 * Stand-in for the Samsung Pay SDK's CardManager (see SamsungPay), with only the members the app
 * calls: addCard adds the card it is given, active, for the partner's issuer; getAllCards lists
 * the cards the wallet holds for the issuer asked. Cards are kept in the app's storage.
 */
package com.samsung.android.sdk.samsungpay.v2.card;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CardManager {

    private static final int SPAY_NO_ERROR = 0;
    private static final int ERROR_INVALID_PARAMETER = -99;

    private final SharedPreferences store;
    private final PartnerInfo partnerInfo;

    public CardManager(Context context, PartnerInfo partnerInfo) {
        this.store = SamsungPay.store(context);
        this.partnerInfo = partnerInfo;
    }

    /**
     * Adds the card at once, active, and calls back on the calling thread, whereas the SDK hands
     * the payload to Samsung Pay, which provisions the card and may leave it pending.
     */
    public void addCard(AddCardInfo addCardInfo, AddCardListener listener) {
        String payload = addCardInfo.getCardDetail().getString("provisionPayload");
        if (addCardInfo.getCardType() == null || addCardInfo.getTokenizationProvider() == null || payload == null) {
            listener.onFail(ERROR_INVALID_PARAMETER, new Bundle());
            return;
        }
        String cardId = UUID.randomUUID().toString();
        String issuerName = partnerInfo.getData().getString("issuerName");
        String stored = "ACTIVE|" + issuerName + "|" + addCardInfo.getCardType() + "|" + addCardInfo.getTokenizationProvider();
        store.edit().putString("card." + cardId, stored).apply();
        listener.onProgress(1, 1, new Bundle());
        listener.onSuccess(SPAY_NO_ERROR, card(cardId, stored));
    }

    public void getAllCards(Bundle filter, GetCardListener listener) {
        String issuerName = filter.getString("issuerName");
        List<Card> cards = new ArrayList<>();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            if (!entry.getKey().startsWith("card."))
                continue;
            Card card = card(entry.getKey().substring(5), (String) entry.getValue());
            if (card.getCardInfo().getString("issuerName").equals(issuerName))
                cards.add(card);
        }
        listener.onSuccess(cards);
    }

    private static Card card(String cardId, String stored) {
        String[] fields = stored.split("\\|");
        Bundle cardInfo = new Bundle();
        cardInfo.putString("issuerName", fields[1]);
        cardInfo.putString("cardType", fields[2]);
        cardInfo.putString("tokenizationProvider", fields[3]);
        return new Card(cardId, fields[0], cardInfo);
    }
}
