package com.fenlenix.androidwallets.listeners;

import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.androidwallets.models.idVerification.IdVerificationResult;

/**
 * Receives the outcome of an ID verification step, either a result or an error.
 */
public interface IdVerificationListener {

  /**
   * 
   * @param result the result that should be returned from the ID verification process.
   */
  void onVerificationDone(IdVerificationResult result);

  /**
   * Called instead of a result when the verification could not be completed.
   */
  void onError(AndroidWalletsError error);
  
}
