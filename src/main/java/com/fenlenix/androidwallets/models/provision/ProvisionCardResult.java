/*
 * Empty result type with no fields or methods.
 */
package com.fenlenix.androidwallets.models.provision;

public class ProvisionCardResult {
}
