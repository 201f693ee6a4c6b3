/*
 * Finds the wallet card that belongs to a token reference by scanning the device's cards in order
 * and accepting the first whose last four funding-number digits or whose card id matches. match
 * delegates to findTokenAndCreateStatus, which passes the matching card to
 * createTokenStatusResult, and that uses the inherited resolveStatus to turn the card's status
 * string into the result. When no card matches, the result is null.
 */
package com.fenlenix.androidwallets.samsungpay.matchers;

import com.samsung.android.sdk.samsungpay.v2.card.Card;
import com.fenlenix.androidwallets.models.common.TokenReference;
import com.fenlenix.androidwallets.models.common.TokenStatusResult;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.util.List;

import org.slf4j.Logger;

/**
 * Try to match given token with Samsung card by performing 2 checks:
 * - if has current {@link TokenReference} ATTR_LAST4_DIGITS attribute and obtained SPay's card last4Fpan equals
 * this value
 * - if card identifier equal to the given {@link TokenReference}'s tokenReferenceId
 *
 */
public class Last4DigitsExtMatcher extends AbstractMatcher {

    /**
     * Logger entity
     */
    private static final Logger LOGGER = DELoggerFactory.getLogger(Last4DigitsExtMatcher.class);

    @Override
    public TokenStatusResult match(List<Card> cards, TokenReference tokenReference) {
        return findTokenAndCreateStatus(cards, tokenReference);
    }

    /**
     * Try to find given token reference in list of TSM's cards using Last4Digits search
     *
     * @param cards current tokens which have been enrolled on Samsung Device
     * @param tokenReference tokenReference for which request has been issued
     * @return TokenStatusResult for  found token, if nothing has been matched, resolve to null
     */
    private TokenStatusResult findTokenAndCreateStatus(List<Card> cards, TokenReference tokenReference) {
        LOGGER.debug("findTokenAndCreateStatus tokenReference: {}", tokenReference);
        // May be null when the reference lacks this attribute; the last-four test then never
        // succeeds and only the id comparison can match.
        String last4FromTokenReference = tokenReference.getAttribute(TokenReference.ATTR_LAST4_DIGITS);
        LOGGER.debug("last4FromTokenReference : {}", last4FromTokenReference);

        // Both tests run on each card before moving to the next, so an earlier card matching on
        // digits beats a later card matching on id. Example: card A (last4Fpan "1234", id "x")
        // then card B (id "ref-1"), with reference digits "1234" and id "ref-1", returns A's
        // status.
        for (Card card : cards) {
            String last4FPan = card.getCardInfo().getString("last4Fpan");
            LOGGER.debug("last4FPan : {}", last4FPan);
            // The null check keeps a card without last4Fpan from matching, and equals with a null
            // reference value simply returns false.
            if (last4FPan != null && last4FPan.equals(last4FromTokenReference)) {
                LOGGER.debug("token found by last4Digits: {}", card);
                return createTokenStatusResult(tokenReference, card);
            }
            String cardId = card.getCardId();
            if (cardId.equals(tokenReference.getTokenReferenceId())) {
                LOGGER.debug("token found by tokenReference: {}", card);
                return createTokenStatusResult(tokenReference, card);
            }
        }
        // Also reached for an empty card list; callers get null, not a NOT_FOUND status.
        return null;
    }

    /**
     * Creates token status from spay card object
     *
     * @param tokenReference we are looking for
     * @param card           spay card for comparison
     * @return Token status for request
     */
    private TokenStatusResult createTokenStatusResult(TokenReference tokenReference, Card card) {
        LOGGER.debug("createTokenStatusResult");
        TokenStatusResult.Status status = resolveStatus(card.getCardStatus());
        // The result carries the caller's reference object, paired with the status resolved from
        // the card.
        return new TokenStatusResult(status, tokenReference);
    }
}
