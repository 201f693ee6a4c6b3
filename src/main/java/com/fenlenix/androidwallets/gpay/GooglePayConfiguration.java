/*
 * Typed getters and setters over the key-value store inherited from WalletConfiguration, for a
 * request timeout and two activity request codes. Each getter returns its built-in default when
 * getAsInteger gives null for its key. The setters store values under the public key constants, so
 * the inherited set can write the same entries directly with those keys.
 */
package com.fenlenix.androidwallets.gpay;

import com.fenlenix.androidwallets.WalletConfiguration;

public class GooglePayConfiguration extends WalletConfiguration {

    /**
     * The two default request codes differ (230 and 240), so results from the two flows can be
     * told apart when neither code is overridden.
     */
    private static final int REQUEST_CODE_CREATE_WALLET = 230;
    private static final int REQUEST_CODE_PUSH_TOKENIZE = 240;
    private static final int DEFAULT_REQ_TIMEOUT = 10000;

    public static final String REQUEST_TIMEOUT_KEY = "REQ_TIMEOUT";
    public static final String REQUEST_CODE_CREATE_WALLET_KEY = "REQUEST_CODE_CREATE_WALLET";
    public static final String REQUEST_CODE_PUSH_TOKENIZE_KEY = "REQUEST_CODE_PUSH_TOKENIZE";

    public int getRequestTimeout() {
        Integer value = getAsInteger(REQUEST_TIMEOUT_KEY);
        // The null check must come before unboxing, because returning a null Integer as an int
        // would throw NullPointerException.
        return value != null ? value : DEFAULT_REQ_TIMEOUT;
    }

    public void setRequestTimeout(int requestTimeout) {
        set(REQUEST_TIMEOUT_KEY, requestTimeout);
    }

    public int getCreateWalletStartCode() {
        Integer value = getAsInteger(REQUEST_CODE_CREATE_WALLET_KEY);
        return value != null ? value : REQUEST_CODE_CREATE_WALLET;
    }

    public void setCreateWalletStartCode(int code) {
        set(REQUEST_CODE_CREATE_WALLET_KEY, code);
    }

    public int getPushTokenizeStartCode() {
        Integer value = getAsInteger(REQUEST_CODE_PUSH_TOKENIZE_KEY);
        return value != null ? value : REQUEST_CODE_PUSH_TOKENIZE;
    }

    public void setPushTokenizeStartCode(int code) {
        set(REQUEST_CODE_PUSH_TOKENIZE_KEY, code);
    }

}
