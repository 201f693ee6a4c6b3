/*
 * Callback for a multi-token status request: a list of TokenStatusResult on success, or an
 * AndroidWalletsError.
 */
package com.fenlenix.androidwallets.listeners;

import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.androidwallets.models.common.TokenStatusResult;

import java.util.List;

public interface TokenListStatusListener {
  void onStatusReceived(List<TokenStatusResult> statusList);

  void onError(AndroidWalletsError error);
}
