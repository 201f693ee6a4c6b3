/*
 * Immutable pair of wallet and device identifiers, fixed at construction with no setters.
 */
package com.fenlenix.androidwallets.models;

public class WalletInfo {
  private String deviceId;
  private String walletId;

    /**
     * Order is walletId then deviceId; both are Strings, so swapped arguments compile and go
     * unnoticed.
     */
    public WalletInfo(String walletId, String deviceId) {
      this.walletId = walletId;
      this.deviceId = deviceId;
    }

    public String getDeviceId() {
      return deviceId;
    }

    public String getWalletId() {
      return walletId;
    }

    @Override
    public String toString() {
      final StringBuffer sb = new StringBuffer("WalletInfo{");
      sb.append("deviceId='").append(deviceId).append('\'');
      sb.append(", walletId='").append(walletId).append('\'');
      sb.append('}');
      return sb.toString();
    }
}
