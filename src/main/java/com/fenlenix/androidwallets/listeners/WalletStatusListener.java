/*
 * Callback that delivers a WalletStatus on success or an AndroidWalletsError on failure.
 */
package com.fenlenix.androidwallets.listeners;

import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.androidwallets.models.WalletStatus;

public interface WalletStatusListener {
  void onStatusReceived(WalletStatus status);

  void onError(AndroidWalletsError error);
}
