/*
 * Stand-in for the CA RiskMinder device-inventory SDK (com.ca.mobile.riskminder), which can't be
 * had here: a small working replacement with only the members that NexiRisk calls (README:
 * "Stand-ins").
 */
package com.ca.mobile.riskminder;

public class RMError {

    private final String errorMsg;
    private final int errorCode;

    public RMError(String errorMsg, int errorCode) {
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
