/*
 * Builds the SDK client configuration from Cordova preferences. createConfigByPreferences hands
 * the preferences to an NPayConfigReader. Its read method takes the motif app name and domain and
 * the partial-card-info flag, fills a Google Pay and a Samsung Pay configuration through two
 * helpers, and passes all five values to the NPayClientConfig builder. The Samsung helper throws
 * when either of its two string preferences is absent, so the whole read fails in that case, while
 * every Google value is optional.
 */
package com.fenlenix.npay;

import android.content.Context;

import com.fenlenix.androidwallets.gpay.GooglePayConfiguration;
import com.fenlenix.androidwallets.samsungpay.SamsungPayConfiguration;
import com.fenlenix.nexi.pay.sdk.NPayClientConfig;

import org.apache.cordova.CordovaPreferences;

public class NPayPluginConfigHelper {

    // motif
    private static final String NPAY_MOTIF_APP_NAME = "npay.motif.app";
    private static final String NPAY_MOTIF_DOMAIN_NAME = "npay.motif.dom";

    // client
    private static final String NPAY_CLIENT_ALLOWS_PARTIAL_CARD_INFO = "npay.client.allowsPartialCardInfo";

    // google
    private static final String NPAY_GOOGLE_CREATE_WALLET_OP_ID = "npay.google.createWalletOpId";
    private static final String NPAY_GOOGLE_PUSH_PROVISION_OP_ID = "npay.google.pushProvisionOpId";
    private static final String NPAY_GOOGLE_REQUEST_TIMEOUT = "npay.google.requestTimeout";
    // samsung
    private static final String NPAY_SAMSUNG_PARTNER_SERVICE_ID = "npay.samsung.partnerServiceId";
    private static final String NPAY_SAMSUNG_ISSUER_NAME = "npay.samsung.issuerName";
    private static final String NPAY_SAMSUNG_ADD_LAST4_MATCHER = "npay.samsung.addLast4Matcher";

    /**
     * Creates a new reader on each call, so each config reflects the preferences as they are at
     * that moment; any exception from read reaches the caller unchanged.
     */
    public static NPayClientConfig createConfigByPreferences(CordovaPreferences preferences, Context context) {
        NPayConfigReader reader = new NPayConfigReader(preferences);
        return reader.read();
    }

    public static class NPayConfigReader {

        private final CordovaPreferences preferences;

        public NPayConfigReader(CordovaPreferences preferences) {
            this.preferences = preferences;
        }

        public NPayClientConfig read() {
            // A reader built with null preferences fails only here, when read is called, not when
            // it is constructed.
            if (preferences == null) {
                throw new IllegalStateException("preferences is null");
            }

            // Missing motif values stay null and go to the builder as null, and the
            // partial-card-info flag falls back to false.
            String appName = preferences.getString(NPAY_MOTIF_APP_NAME, null);
            String appDomain = preferences.getString(NPAY_MOTIF_DOMAIN_NAME, null);
            boolean allowsPartialCardInfo = preferences.getBoolean(NPAY_CLIENT_ALLOWS_PARTIAL_CARD_INFO, false);
            GooglePayConfiguration gpayConfig = readGooglePayConfig(preferences);
            SamsungPayConfiguration spayConfig = readSamsungPayConfig(preferences);
            return NPayClientConfig.newBuilder()
                    .setGooglePayConfiguration(gpayConfig)
                    .setSamsungPayConfiguration(spayConfig)
                    .setAppName(appName)
                    .setAppDomain(appDomain)
                    .setAllowsPartialCardInfo(allowsPartialCardInfo)
                    .build();
        }

        private GooglePayConfiguration readGooglePayConfig(CordovaPreferences preferences) {
            GooglePayConfiguration config = new GooglePayConfiguration();

            // -1 marks an absent preference, and only values of 0 or more are copied, so a missing
            // or negative entry keeps the GooglePayConfiguration default. For example, a timeout
            // preference of 0 is applied, while an absent one reads as -1 and is skipped.
            int createWalletStartCode = preferences.getInteger(NPAY_GOOGLE_CREATE_WALLET_OP_ID, -1);
            int pushTokenizeStartCode = preferences.getInteger(NPAY_GOOGLE_PUSH_PROVISION_OP_ID, -1);
            int defaultRequestTimeout = preferences.getInteger(NPAY_GOOGLE_REQUEST_TIMEOUT, -1);
            if (createWalletStartCode >= 0) {
                config.setCreateWalletStartCode(createWalletStartCode);
            }
            if (pushTokenizeStartCode >= 0) {
                config.setPushTokenizeStartCode(pushTokenizeStartCode);
            }
            if (defaultRequestTimeout >= 0) {
                config.setRequestTimeout(defaultRequestTimeout);
            }
            return config;
        }

        private SamsungPayConfiguration readSamsungPayConfig(CordovaPreferences preferences) {
            SamsungPayConfiguration config = new SamsungPayConfiguration();
            String partnerServiceId = preferences.getString(NPAY_SAMSUNG_PARTNER_SERVICE_ID, null);
            String issuerName = preferences.getString(NPAY_SAMSUNG_ISSUER_NAME, null);
            // Unlike the client flag in read, this flag defaults to true, so the matcher is off
            // only when the preference is set to false.
            boolean useLast4DigitsMatcher = preferences.getBoolean(NPAY_SAMSUNG_ADD_LAST4_MATCHER, true);
            // Both Samsung values are required. A missing one aborts the read before any setter
            // runs, even for an app that never uses Samsung Pay, because read always calls this
            // helper.
            if (partnerServiceId == null) {
                throw new RuntimeException("partnerServiceId is null");
            }
            if (issuerName == null) {
                throw new RuntimeException("issuerName is null");
            }
            config.setPartnerServiceId(partnerServiceId);
            config.setIssuerName(issuerName);
            config.setUseLast4DigitsMatcher(useLast4DigitsMatcher);
            return config;
        }
    }
}
