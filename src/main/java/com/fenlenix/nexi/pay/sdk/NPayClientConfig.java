/*
 * Holds the pay client's settings: app domain, app name, two optional wallet configurations, and a
 * flag that allows partial card info. Instances come only from Builder, obtained through
 * newBuilder or its public constructor. Its setters chain, and build validates and copies the
 * collected values into a new config that exposes only getters. build throws
 * IllegalArgumentException when the domain or name is null or empty. The wallet configurations may
 * stay null, and the flag defaults to false.
 */
package com.fenlenix.nexi.pay.sdk;

import com.fenlenix.androidwallets.gpay.GooglePayConfiguration;
import com.fenlenix.androidwallets.samsungpay.SamsungPayConfiguration;

public class NPayClientConfig {

    static public class Builder{
        private String appDomain;
        private String appName;
        private SamsungPayConfiguration sPayConfiguration;
        private GooglePayConfiguration gPayConfiguration;
        /**
         * Defaults to false, so a builder that never calls setAllowsPartialCardInfo yields a
         * config that disallows partial card info.
         */
        private boolean allowsPartialCardInfo = false;

        public  Builder() {
        }


        public  Builder setSamsungPayConfiguration(final SamsungPayConfiguration sPayConfiguration){
            this.sPayConfiguration = sPayConfiguration;
            return this;
        }

        public Builder setGooglePayConfiguration(final GooglePayConfiguration  gPayConfiguration){
            this.gPayConfiguration = gPayConfiguration;
            return this;
        }

        public Builder setAppDomain(final String appDomain){
            this.appDomain = appDomain;
            return this;
        }

        public Builder setAppName(final String appName){
            this.appName = appName;
            return this;
        }

        public Builder setAllowsPartialCardInfo(final boolean allowsPartialCardInfo) {
            this.allowsPartialCardInfo = allowsPartialCardInfo;
            return this;
        }

        /**
         * Each call builds a fresh config from the builder's current values, so one builder can
         * produce several configs, and later setter calls leave configs already built unchanged.
         */
        public NPayClientConfig build() throws IllegalArgumentException{
            // Checks if configuration is valid. If not
            // throws an exception
            checkConditions();
            NPayClientConfig config = new NPayClientConfig();
            config.appDomain = appDomain;
            config.appName = appName;
            config.allowsPartialCardInfo = allowsPartialCardInfo;
            config.samsungPayConfiguration = sPayConfiguration;
            config.googlePayConfiguration = gPayConfiguration;
            return config;
        }

        /**
         * The domain is checked before the name, so when both are missing the exception reports
         * only "domain is null or empty".
         */
        private void checkConditions(){
            checkString(appDomain,"domain");
            checkString(appName,"app");
        }

        private void checkString(final String aString, final String attributeName) {
            // An empty string fails the same way as null, e.g. setAppName("") gives "app is null
            // or empty"; strings of only whitespace pass.
            if(aString==null ||aString.isEmpty()){
                throw new IllegalArgumentException(attributeName+" is null or empty");
            }
        }

    }


    private String appDomain;
    private String appName;
    private SamsungPayConfiguration samsungPayConfiguration;
    private GooglePayConfiguration googlePayConfiguration;
    private boolean allowsPartialCardInfo = false;


    /**
     * Private, so configs can be created only through Builder.build, which applies the domain and
     * name checks.
     */
    private NPayClientConfig() {
    }

    public String getAppDomain() {
        return appDomain;
    }

    public String getAppName() {
        return appName;
    }



    public SamsungPayConfiguration getSamsungPayConfiguration() {
        return samsungPayConfiguration;
    }

    public GooglePayConfiguration getGooglePayConfiguration() {
        return googlePayConfiguration;
    }

    public boolean isAllowsPartialCardInfo() {
        return allowsPartialCardInfo;
    }

    public static Builder newBuilder(){
        return new Builder();
    }

    @Override
    public String toString() {
        // Nested wallet configurations print through their own toString, and unset ones print as
        // null.
        final StringBuffer sb = new StringBuffer("NPayClientConfig{");
        sb.append("appDomain='").append(appDomain).append('\'');
        sb.append(", appName='").append(appName).append('\'');
        sb.append(", samsungPayConfiguration=").append(samsungPayConfiguration);
        sb.append(", googlePayConfiguration=").append(googlePayConfiguration);
        sb.append(", allowsPartialCardInfo=").append(allowsPartialCardInfo);
        sb.append('}');
        return sb.toString();
    }
}
