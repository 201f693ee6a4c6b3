/*
 * Stand-in for the Arcot OTP library (com.arcot.aotp.lib), which can't be had here: a small working
 * replacement with only the members that NexiSCA calls (README: "Stand-ins", with the
 * provisioning XML format).
 */
package com.arcot.aotp.lib;

public class OTPException extends Exception {

    /** Codes as NexiSCAUtils maps them. */
    static final int E_STORE_WRITE = 11, E_STORE_READ = 12, E_BAD_XML = 32, E_BAD_ID = 33,
            E_BAD_ACCOUNT = 34, E_BAD_PIN = 35, E_BAD_ALGO = 36;

    private final int code;

    public OTPException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
