/*
 * Callback pair for a card provisioning call: onSuccess receives a Bundle, onError an
 * AndroidWalletsError.
 */
package com.fenlenix.androidwallets.listeners;

import android.os.Bundle;

import com.fenlenix.androidwallets.AndroidWalletsError;

public interface ProvisionCardListener {
  void onSuccess(Bundle provisionData);

  void onError(AndroidWalletsError error);
}
