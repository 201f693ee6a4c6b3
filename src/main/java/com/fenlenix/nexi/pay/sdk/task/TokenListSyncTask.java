/*
 * Checks whether any of a card's remote tokens is present in the device wallet and reports the
 * answer as a WalletCardInfo. sync turns each RemoteTokenData into a TokenReference carrying the
 * card's scheme and last four digits. It asks the given provider for all their statuses in one
 * call, then completes the inherited task with the reduced result or with the converted provider
 * error.
 */
package com.fenlenix.nexi.pay.sdk.task;

import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.androidwallets.WalletProvider;
import com.fenlenix.androidwallets.listeners.TokenListStatusListener;
import com.fenlenix.androidwallets.models.common.TokenReference;
import com.fenlenix.androidwallets.models.common.TokenStatusResult;
import com.fenlenix.nexi.pay.sdk.models.InputCardData;
import com.fenlenix.nexi.pay.sdk.models.cardInfo.WalletCardInfo;
import com.fenlenix.nexi.pay.sdk.network.dto.RemoteTokenData;
import com.fenlenix.nexi.pay.sdk.task.api.AbstractTask;

import java.util.ArrayList;
import java.util.List;

public class TokenListSyncTask extends AbstractTask<WalletCardInfo> {

    private final InputCardData cardData;
    private final ArrayList<RemoteTokenData> tokensData;

    public TokenListSyncTask(InputCardData cardData, List<RemoteTokenData> tokenReferenceIds) {
        this.cardData = cardData;
        // Copies the caller's list so later changes to it do not alter which tokens sync queries.
        this.tokensData = new ArrayList<>(tokenReferenceIds);
    }

    /**
     * If the card scheme is not one TokenUtils supports, its IllegalArgumentException escapes here
     * before the provider is called.
     */
    public void sync(WalletProvider walletProvider) {
        List<TokenReference> tokenReferences = getTokenReferences();

        walletProvider.getTokensStatus(tokenReferences, new TokenListStatusListener() {
            @Override
            public void onStatusReceived(List<TokenStatusResult> list) {
                WalletCardInfo walletCardInfo = reduceResult(list);
                setResult(walletCardInfo);
            }

            @Override
            public void onError(AndroidWalletsError error) {
                setError(error);
            }
        });
    }

    private List<TokenReference> getTokenReferences() {
        List<TokenReference> res = new ArrayList<>();
        for (RemoteTokenData tokenRefId : tokensData) {
            res.add(TokenUtils.getTokenReference(tokenRefId, cardData));
        }
        return res;
    }


    /**
     * Keeps the first status reporting a present token and ignores the rest: for statuses [absent,
     * present A, present B] the result is built from A. An empty or all-absent list yields
     * NOT_FOUND.
     */
    private WalletCardInfo reduceResult(List<TokenStatusResult> res) {
        TokenStatusResult tokenStatusResult = null;

        for (TokenStatusResult statusResult : res) {
            if(statusResult.isTokenPresent()){
                // we have at least one token in a valid state on the device
                tokenStatusResult = statusResult;
                break;
            }
        }
        if(tokenStatusResult == null) {
            tokenStatusResult = new TokenStatusResult(TokenStatusResult.Status.NOT_FOUND);
        }
        return WalletCardInfo.fromTokenStatus(tokenStatusResult);
    }
}
