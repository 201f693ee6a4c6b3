/*
 * Stand-in for the CA RiskMinder device-inventory SDK (com.ca.mobile.riskminder), which can't be
 * had here: a small working replacement with only the members that NexiRisk calls (README:
 * "Stand-ins").
 */
package com.ca.mobile.riskminder;

import java.util.List;

public interface RMDeviceInventory {

    enum DDNA_Mode { SDK }

    void setDebugLoggable(boolean loggable);

    /** Collects the device DNA off the UI thread and answers the callback once. */
    void collectDeviceDNA(RMDeviceInventoryResponseCallBack callBack);

    void disableAttributes(List<RMOptionalAttributes.optionalAttributes> attributes);

    String getDeviceIPAddress();

    String getRMDeviceId();

    void setRMDeviceId(String deviceId);

    String getVersion();
}
