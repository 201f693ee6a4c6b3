/*
 * Stand-in for the CA RiskMinder device-inventory SDK (com.ca.mobile.riskminder), which can't be
 * had here: a small working replacement with only the members that NexiRisk calls (README:
 * "Stand-ins").
 */
package com.ca.mobile.riskminder;

public class RMOptionalAttributes {

    /** The optional attributes: each is collected only when not disabled and its permission is granted. */
    public enum optionalAttributes { CAMERA_COUNT, PHONE_NUMBER, LOCATION, ACCOUNT_COUNT }
}
