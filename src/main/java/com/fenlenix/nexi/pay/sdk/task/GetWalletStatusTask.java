/*
 * Wraps the wallet provider's callback-based status query in a one-shot task: callers take the
 * Task from asTask and call start, and the listener below completes that Task with the received
 * WalletStatus or with the provider error converted to an NPayTaskException.
 */
package com.fenlenix.nexi.pay.sdk.task;

import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.androidwallets.WalletProvider;
import com.fenlenix.androidwallets.listeners.WalletStatusListener;
import com.fenlenix.androidwallets.models.WalletStatus;
import com.fenlenix.nexi.pay.sdk.task.api.AbstractTask;

public class GetWalletStatusTask extends AbstractTask<WalletStatus> {
    private WalletProvider walletProvider;

    public GetWalletStatusTask(WalletProvider walletProvider) {
        this.walletProvider = walletProvider;
    }

    /**
     * Call once per instance, since the inherited completion source accepts only one outcome.
     */
    public void start() {
        walletProvider.getWalletStatus(new WalletStatusListener() {
            @Override
            public void onStatusReceived(WalletStatus walletStatus) {
                setResult(walletStatus);
            }

            @Override
            public void onError(AndroidWalletsError error) {
                setError(error);
            }
        });
    }

}
