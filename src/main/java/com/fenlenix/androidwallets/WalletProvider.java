package com.fenlenix.androidwallets;

import android.app.Activity;
import android.content.Intent;

import com.fenlenix.androidwallets.listeners.ActivateWalletListener;
import com.fenlenix.androidwallets.listeners.IdVerificationListener;
import com.fenlenix.androidwallets.listeners.ProvisionCardListener;
import com.fenlenix.androidwallets.listeners.TokenListStatusListener;
import com.fenlenix.androidwallets.listeners.TokenStatusListener;
import com.fenlenix.androidwallets.listeners.WalletDataListener;
import com.fenlenix.androidwallets.listeners.WalletStatusListener;
import com.fenlenix.androidwallets.models.common.TokenReference;
import com.fenlenix.androidwallets.models.idVerification.IdVerificationInputData;
import com.fenlenix.androidwallets.models.provision.ProvisionCardData;

import java.util.List;

public interface WalletProvider {

    /**
     * Shared key string, so producers and readers of the provisioned token reference must use this
     * constant.
     */
    String PROVISIONED_TOKEN_REF_ID_KEY = "TOKEN_REF_ID";

    /**
     * Return the wallet identification name
     */
    String getId();

    /**
     * Check if this WalletProvider want to manage the intent received
     * It is used to check if the intent is related to the current wallet by ID verification
     * or other functions..
     * <p>
     * Default behavior of this method should be return false
     */
    boolean isIdVerificationIntent(Intent data, Activity currentActivity);

    /**
     * AbstractAndroidWallet does not implement this, so each concrete wallet must.
     * createErrorByActivityResult can turn a failing resultCode into an error.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Activate the wallet
     */
    void activateWallet(Activity activity, ActivateWalletListener activateWalletListener);

    /**
     * Get wallet info
     */
    void getWalletInfo(final WalletDataListener listener);

    /**
     * Start card provisioning
     *
     * @param activity               Context
     * @param provisionCardData      input data
     * @param provisionCardListener  Callback
     */
    void startProvisionCard(final Activity activity, final ProvisionCardData provisionCardData, ProvisionCardListener provisionCardListener);

    /**
     * AbstractAndroidWallet.isIdVerificationIntent returns false, so a wallet must override it to
     * claim incoming verification intents.
     */
    void idVerification(final Activity callContext, final IdVerificationInputData idVerificationInputData, final IdVerificationListener listener);

    void getTokenStatus(final TokenReference tokenReference, final TokenStatusListener listener);

    void getTokensStatus(final List<TokenReference> tokenReferences, final TokenListStatusListener listener);

    /**
     * Get the wallet status
     */
    void getWalletStatus(final WalletStatusListener listener);

}
