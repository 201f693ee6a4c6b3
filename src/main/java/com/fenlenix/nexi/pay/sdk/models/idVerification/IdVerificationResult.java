/*
 * Result type for identity verification that carries no data.
 */
package com.fenlenix.nexi.pay.sdk.models.idVerification;

public class IdVerificationResult {
}
