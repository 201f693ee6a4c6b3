/*
 * Stand-in for the Arcot OTP library (com.arcot.aotp.lib), which can't be had here: a small working
 * replacement with only the members that NexiSCA calls (README: "Stand-ins", with the
 * provisioning XML format).
 */
package com.arcot.aotp.lib;

public class API {

    /**
     * Fixed here; the real library reports its own version.
     */
    public static String getVersion() {
        return "1.0.0-stand-in";
    }
}
