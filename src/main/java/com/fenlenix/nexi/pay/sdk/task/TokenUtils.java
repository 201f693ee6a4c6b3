/*
 * Builds the TokenReference the wallet provider expects from a remote token id and the card it
 * belongs to: the token service provider comes from the card scheme, and the card's last four
 * digits are attached as an attribute.
 */
package com.fenlenix.nexi.pay.sdk.task;

import com.fenlenix.androidwallets.models.common.TSP;
import com.fenlenix.androidwallets.models.common.TokenReference;
import com.fenlenix.nexi.pay.sdk.CardScheme;
import com.fenlenix.nexi.pay.sdk.models.InputCardData;
import com.fenlenix.nexi.pay.sdk.network.dto.RemoteTokenData;

public class TokenUtils {

    public static TokenReference getTokenReference(RemoteTokenData remoteTokenData, InputCardData cardData) {
        TokenReference tokenReference = new TokenReference(remoteTokenData.getTokenReferenceId(), resolveTSP(cardData.getCardScheme()));
        addCommonsAttributes(tokenReference, cardData);
        return tokenReference;
    }

    /**
     * Maps only VISA, MASTERCARD and AMEX; any other scheme reaches the throw, and a null scheme
     * fails earlier with NullPointerException when the switch reads it.
     */
    public static TSP resolveTSP(CardScheme cardScheme) {
        switch (cardScheme){
            case VISA:
                return TSP.VISA;
            case MASTERCARD:
                return TSP.MASTERCARD;
            case AMEX:
                return TSP.AMEX;
        }
        throw new IllegalArgumentException("Invalid card scheme "+ cardScheme);
    }

    public static void addCommonsAttributes(TokenReference tokenReference, InputCardData cardData){
        tokenReference.setAttribute(TokenReference.ATTR_LAST4_DIGITS, cardData.getLast4Digits());
    }
}
