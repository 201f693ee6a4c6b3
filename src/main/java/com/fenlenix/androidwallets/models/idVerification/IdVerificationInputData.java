/*
 * Mutable carrier for an ID verification outcome: a State, a Bundle of data and an activation
 * code, each null until its setter runs.
 */
package com.fenlenix.androidwallets.models.idVerification;

import android.os.Bundle;

public class IdVerificationInputData {
  
  private State state;
  private Bundle data;
  private String activationCode;
  
  /**
   * Separate from IdVerificationResult.State, which lacks FAILURE.
   */
  public static enum State {
    DONE, REJECTED, FAILURE
  }

  public State getState() {
    return state;
  }

  public void setState(State state) {
    this.state = state;
  }

  public Bundle getData() {
    return data;
  }

  public void setData(Bundle data) {
    this.data = data;
  }

  public String getActivationCode() {
    return activationCode;
  }

  public void setActivationCode(String activationCode) {
    this.activationCode = activationCode;
  }
  
}
