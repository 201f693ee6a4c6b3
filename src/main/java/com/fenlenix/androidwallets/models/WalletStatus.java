/*
 * Mutable holder for a wallet's readiness: a Status value plus a provider-specific integer code
 * and Bundle, filled through setters. The boolean helpers test only the status field, so a fresh
 * instance whose status is still null answers false to each of them.
 */
package com.fenlenix.androidwallets.models;

import android.os.Bundle;

public class WalletStatus {
  private Status status;
  private int providerCode;
  private Bundle providerData;


  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public int getProviderCode() {
    return providerCode;
  }

  public void setProviderCode(int providerCode) {
    this.providerCode = providerCode;
  }

  public Bundle getProviderData() {
    return providerData;
  }

  public void setProviderData(Bundle providerData) {
    this.providerData = providerData;
  }

  public boolean isReady() {
    return status == Status.READY;
  }
  public boolean isUpdateNeeded() {
    return status == Status.NEED_UPDATE;
  }
  /**
   * NEED_UPDATE counts as needing activation too, so it makes both isUpdateNeeded and this method
   * true.
   */
  public boolean requireActivation(){
   return status == Status.NOT_READY || status == Status.NEED_UPDATE;
  }
  public boolean isNotSupported() {
    return status == Status.NOT_SUPPORTED;
  }

  /**
   * Yields OTHER with providerCode at its default 0 and null provider data.
   */
  public static WalletStatus createUnknownStatus() {
    WalletStatus walletStatus = new WalletStatus();
    walletStatus.setStatus(Status.OTHER);
    return walletStatus;
  }

  @Override
  public String toString() {
    final StringBuffer sb = new StringBuffer("WalletStatus{");
    sb.append("status=").append(status);
    sb.append(", providerCode=").append(providerCode);
    sb.append(", providerData=").append(providerData);
    sb.append('}');
    return sb.toString();
  }

  public enum Status {
    NOT_SUPPORTED("NOT_SUPPORTED"),
    NOT_READY("NOT_READY"),
    READY("READY"),
    NEED_UPDATE("NEED_UPDATE"),
    DEVICE_ATTESTATION_FAIL("DEVICE_ATTESTATION_FAIL"),
    TEMPORARY_NOT_AVAILABLE("TEMPORARY_NOT_AVAILABLE"),
    OTHER("OTHER"),
    ;
    private final String value;

    Status(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matches the exact, case-sensitive text; for example "ready" or null matches nothing and
     * throws IllegalArgumentException rather than returning OTHER.
     */
    public static Status fromString(String value) {
      for (Status status : Status.values()) {
        if (status.getValue().equals(value)) {
          return status;
        }
      }
      throw new IllegalArgumentException("Invalid string value: " + value);
    }
  }
}
