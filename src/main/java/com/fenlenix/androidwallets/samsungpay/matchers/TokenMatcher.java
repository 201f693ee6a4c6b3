package com.fenlenix.androidwallets.samsungpay.matchers;

import com.samsung.android.sdk.samsungpay.v2.card.Card;
import com.fenlenix.androidwallets.models.common.TokenReference;
import com.fenlenix.androidwallets.models.common.TokenStatusResult;

import java.util.List;

/**
 * Simple interface to be used for {@link TokenReference} matchers
 */
public interface TokenMatcher {
    /**
     * Match token reference to card
     *
     * @param cards          list of card that correspond to current enrolled tokens on the device
     * @param tokenReference to be matched with tokenized card
     * @return Matched token reference wrapped into {@link TokenStatusResult}
     */
    TokenStatusResult match(List<Card> cards, TokenReference tokenReference);
}
