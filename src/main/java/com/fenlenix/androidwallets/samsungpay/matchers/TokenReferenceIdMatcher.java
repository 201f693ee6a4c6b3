/*
 * Finds the wallet card whose card id equals the token reference id and reports its status through
 * the inherited resolveStatus; match simply delegates to findTokenAndCreateStatus. Cards are
 * checked in list order and the first equal id wins; with no equal id, including an empty list,
 * the result is null.
 */
package com.fenlenix.androidwallets.samsungpay.matchers;

import com.samsung.android.sdk.samsungpay.v2.card.Card;
import com.fenlenix.androidwallets.models.common.TokenReference;
import com.fenlenix.androidwallets.models.common.TokenStatusResult;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.util.List;

import org.slf4j.Logger;

public class TokenReferenceIdMatcher extends AbstractMatcher {
    /**
     * Logger entity
     */
    private static final Logger LOGGER = DELoggerFactory.getLogger(TokenReferenceIdMatcher.class);

    @Override
    public TokenStatusResult match(List<Card> cards, TokenReference tokenReference) {
        return findTokenAndCreateStatus(cards, tokenReference);
    }

    /**
     * Try to find given token reference in list of TSM's cards using tokenReference id
     *
     * @param cards current tokens which have been enrolled on Samsung Device
     * @param tokenReference tokenReference for which request has been issued
     * @return Token status result
     */
    private TokenStatusResult findTokenAndCreateStatus(List<Card> cards, TokenReference tokenReference) {
        LOGGER.debug("findTokenAndCreateStatus tokenReference: {}", tokenReference);

        for (Card card : cards) {
            String cardId = card.getCardId();
            // Exact string equality, so ids differing only in case do not match, and a null
            // reference id never matches because equals(null) returns false.
            if (cardId.equals(tokenReference.getTokenReferenceId())) {
                LOGGER.debug("token found: {}", card);
                TokenStatusResult.Status status = resolveStatus(card.getCardStatus());
                return new TokenStatusResult(status, tokenReference);
            }
        }
        return null;
    }
}
