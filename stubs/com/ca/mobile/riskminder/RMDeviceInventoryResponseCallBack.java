/*
 * Stand-in for the CA RiskMinder device-inventory SDK (com.ca.mobile.riskminder), which can't be
 * had here: a small working replacement with only the members that NexiRisk calls (README:
 * "Stand-ins").
 */
package com.ca.mobile.riskminder;

public interface RMDeviceInventoryResponseCallBack {

    /** The device DNA (a JSON string), or an error. */
    void onResponse(String deviceDNA, RMError error);

    void storeRMDeviceId(String deviceId);

    String getRMDeviceId();

    void deleteRMDeviceId();
}
