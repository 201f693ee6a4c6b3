/*
 * Lists the supported wallet providers, each with a name and a one-letter service id, and maps
 * either string back to its constant.
 */
package com.fenlenix.nexi.pay.sdk;

/**
 * Enumeration that contains information about those digital wallet that are supported and the correct ID naming.
 */
public enum WalletProviderId {

    SAMSUNG_PAY("SAMSUNG", "S"),
    GOOGLE_PAY("GOOGLE", "G"), 
    ALL("ANDROID", "N");

    private final String name;
    private final String serviceId;

    WalletProviderId(final String name, final String serviceId) {
        this.name = name;
        this.serviceId = serviceId;
    }

    /**
     * Matching is exact and case-sensitive: "GOOGLE" yields GOOGLE_PAY and "google" throws
     * IllegalArgumentException, while null returns null instead of throwing.
     */
    public static WalletProviderId fromName(final String name) {
        if (name == null) {
            return null;
        }

        for (WalletProviderId idw: values()) {
            if (idw.getName().equals(name)) {
                return idw;
            }
        }

        throw new IllegalArgumentException("name is not a valid wallet name");
    }

    /**
     * The same lookup by service id, e.g. "N" gives ALL; an unknown id throws with the same
     * message as fromName.
     */
    public static WalletProviderId fromServiceId(final String serviceId) {
        if (serviceId == null) {
            return null;
        }

        for (WalletProviderId idw: values()) {
            if (idw.getServiceId().equals(serviceId)) {
                return idw;
            }
        }

        throw new IllegalArgumentException("name is not a valid wallet name");
    }

    public String getName() {
        return name;
    }

    public String getServiceId() {
        return serviceId;
    }

    @Override
    public String toString() {
        // Prints the service id before the name, under the label SupportedWallet rather than the
        // constant's own name.
        final StringBuffer sb = new StringBuffer("SupportedWallet{");
        sb.append("serviceId='").append(serviceId).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
