/*
 * Single-constant enum whose only member carries its default service name, read through
 * getDefaultServiceName().
 */
package com.fenlenix.nexi.pay.sdk.network;

public enum Service {

    NDS_SERVICE("nexi");

    private final String serviceName;

    private Service(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getDefaultServiceName() {
        return serviceName;
    }
}
