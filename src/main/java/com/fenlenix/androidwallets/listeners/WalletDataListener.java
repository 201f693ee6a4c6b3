/*
 * Callback that delivers WalletInfo identifiers on success or an AndroidWalletsError on failure.
 */
package com.fenlenix.androidwallets.listeners;

import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.androidwallets.models.WalletInfo;

public interface WalletDataListener {
  void onSuccess(WalletInfo walletInfo);

  void onError(AndroidWalletsError error);
}
