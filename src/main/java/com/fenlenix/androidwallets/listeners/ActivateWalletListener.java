package com.fenlenix.androidwallets.listeners;

import android.os.Bundle;

import com.fenlenix.androidwallets.AndroidWalletsError;

/**
 * Callback interface for the result of a wallet activation.
 */
public interface ActivateWalletListener {

  /**
   * @param activationData Activation data 
   */
  void onActivationDone(Bundle activationData);
  
  /**
   * @param error Error that occurred
   */
  void onError(AndroidWalletsError error);
}
