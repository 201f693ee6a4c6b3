/*
 * Response type with no fields; any JSON body maps to an empty instance.
 */
package com.fenlenix.nexi.pay.sdk.network.dto;

public class ConfirmProvisionResponse {
}
