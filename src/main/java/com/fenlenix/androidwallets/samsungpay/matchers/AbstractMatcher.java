/*
 * Translates wallet card status strings into TokenStatusResult statuses for TokenMatcher
 * subclasses. The constructor fills a per-instance lookup table, and subclasses call resolveStatus
 * once they have picked a card, so every matcher shares one mapping and one fallback.
 */
package com.fenlenix.androidwallets.samsungpay.matchers;

import com.fenlenix.androidwallets.models.common.TokenStatusResult;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Base class for TokenMatcher implementations which handles status map initialisation.
 */
public abstract class AbstractMatcher implements TokenMatcher {

    /**
     * Logger entity
     */
    private static final Logger LOGGER = DELoggerFactory.getLogger(AbstractMatcher.class);

    /**
     * Map between SamsungPay card status and token status
     */
    private Map<String, TokenStatusResult.Status> statusMap;

    /**
     * Package-private, so only classes in this package can extend it, and the table is filled
     * before any subclass code runs.
     */
    AbstractMatcher() {
        initStatusMap();
    }

    /**
     * Init map of statuses between token status and SamsungPay card status
     */
    private void initStatusMap() {
        // Keys are compared exactly and case-sensitively, so "active" or "Active" finds no entry
        // and resolves to UNKNOWN.
        statusMap = new HashMap<>();
        statusMap.put("ACTIVE", TokenStatusResult.Status.ACTIVE);
        // Several card states collapse together: EXPIRED maps to the same UNKNOWN used for
        // unmapped keys, and both PENDING_PROVISION and ENROLLED map to PENDING, so callers cannot
        // tell these apart from the result.
        statusMap.put("DISPOSED", TokenStatusResult.Status.NOT_FOUND);
        statusMap.put("EXPIRED", TokenStatusResult.Status.UNKNOWN);
        statusMap.put("SUSPENDED", TokenStatusResult.Status.SUSPENDED);
        statusMap.put("PENDING_ACTIVATION", TokenStatusResult.Status.ID_VERIFICATION_REQUIRED);
        statusMap.put("PENDING_PROVISION", TokenStatusResult.Status.PENDING);
        statusMap.put("ENROLLED", TokenStatusResult.Status.PENDING);
    }

    /**
     * Resolve token status from string key.
     *
     * @param cardStatus Samsung card status to be searched for.
     * @return Found status, if not found resolve to {@link TokenStatusResult.Status#UNKNOWN}.
     */
    protected TokenStatusResult.Status resolveStatus(String cardStatus) {
        LOGGER.debug("resolveStatus cardStatus: {}", cardStatus);
        // A null cardStatus finds no entry in the HashMap and also takes the UNKNOWN path below;
        // for example "SUSPENDED" returns SUSPENDED while "LOCKED" returns UNKNOWN.
        TokenStatusResult.Status status = statusMap.get(cardStatus);
        if (status == null) {
            LOGGER.warn("cardStatus not found in statusMap: use UNKNOWN value");
            return TokenStatusResult.Status.UNKNOWN;
        }
        LOGGER.debug("Status: {}", status);
        return status;
    }
}
