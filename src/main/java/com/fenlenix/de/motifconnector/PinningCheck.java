package com.fenlenix.de.motifconnector;

import java.math.BigInteger;

/**
 * Public key pinning interface
 *
 */
public interface PinningCheck {

    /**
     * Retruns public key
     *
     * @return public key
     */
    String getPublicKey();

    /**
     * Return Issuer
     *
     * @return issuer
     */
    String getIssuer();

    /**
     * Returns subject
     *
     * @return subject
     */
    String getSubject();

    /**
     * Returns serial number
     *
     * @return serial number
     */
    BigInteger getSerialNumber();
}
