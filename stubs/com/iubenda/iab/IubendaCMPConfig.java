/*
 * Stand-in for the iubenda consent-management SDK (com.iubenda.iab), which can't be had here: a
 * small working replacement with only the members that FbkIubendaModule, FbkIubendaApis and
 * IubendaConfigHelper call (README: "Stand-ins").
 */
package com.iubenda.iab;

public class IubendaCMPConfig {

    /**
     * The fields gdprEnabled, cookiePolicyId and applyStyles are stored but IubendaCMP never reads
     * them here, whereas the iubenda SDK uses them to set up its consent page.
     */
    boolean gdprEnabled;
    String siteId;
    String cookiePolicyId;
    boolean applyStyles;
    boolean forceConsent;
    int jsonResource;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final IubendaCMPConfig config = new IubendaCMPConfig();

        public Builder gdprEnabled(boolean value) {
            config.gdprEnabled = value;
            return this;
        }

        public Builder siteId(String value) {
            config.siteId = value;
            return this;
        }

        public Builder cookiePolicyId(String value) {
            config.cookiePolicyId = value;
            return this;
        }

        public Builder applyStyles(boolean value) {
            config.applyStyles = value;
            return this;
        }

        public Builder forceConsent(boolean value) {
            config.forceConsent = value;
            return this;
        }

        /** A raw JSON resource: {"title": ..., "purposes": [5 names]}; 0 for none. */
        public Builder jsonResource(int value) {
            config.jsonResource = value;
            return this;
        }

        public IubendaCMPConfig build() {
            return config;
        }
    }
}
