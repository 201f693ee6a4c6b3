/*
 * Typed accessors over the key-value store inherited from WalletConfiguration, for a partner
 * service id, an issuer name and a last-four-digits matching flag; each value lives under its own
 * string key constant.
 */
package com.fenlenix.androidwallets.samsungpay;

import com.fenlenix.androidwallets.WalletConfiguration;

public class SamsungPayConfiguration extends WalletConfiguration {

    private static final String SERVICE_ID_KEY = "PARTNER_SERVICE_ID";
    private static final String ISSUER_NAME_KEY = "ISSUER_NAME";
    private static final String USE_LAST_4_KEY_MATCHER = "USE_LAST_4_KEY_MATCHER";
    
    public String getPartnerServiceId() {
        return getAsString(SERVICE_ID_KEY);
    }

    public void setPartnerServiceId(String partnerServiceId) {
        set(SERVICE_ID_KEY, partnerServiceId);
    }

    public void setIssuerName(String issuerName) {
        set(ISSUER_NAME_KEY, issuerName);
    }

    public String getIssuerName() {
        return getAsString(ISSUER_NAME_KEY);
    }
    
    /**
     * Reads false when the flag was never set.
     */
    public boolean isUseLast4DigitsMatcher(){
        return getAsBoolean(USE_LAST_4_KEY_MATCHER, false);
    }
    
    /**
     * Stored boxed as a Boolean under its key for getAsBoolean to read.
     */
    public void setUseLast4DigitsMatcher(boolean useLast4DigitsMatcher){
        set(USE_LAST_4_KEY_MATCHER, Boolean.valueOf(useLast4DigitsMatcher));
    }
}
