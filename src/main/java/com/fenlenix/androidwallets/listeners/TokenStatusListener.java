/*
 * Callback for a single token's status: one TokenStatusResult on success, otherwise an
 * AndroidWalletsError.
 */
package com.fenlenix.androidwallets.listeners;

import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.androidwallets.models.common.TokenStatusResult;

public interface TokenStatusListener {
  void onStatusReceived(TokenStatusResult status);

  void onError(AndroidWalletsError error);
}
