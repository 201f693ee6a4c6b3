package com.fenlenix.nexi.pay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenlenix.nexi.pay.sdk.models.InputCardData;
import com.fenlenix.nexi.pay.sdk.models.cardInfo.CardInfo;
import com.fenlenix.nexi.pay.sdk.models.idVerification.IdVerificationRequest;
import com.fenlenix.nexi.pay.sdk.models.idVerification.IdVerificationResult;
import com.fenlenix.nexi.pay.sdk.models.provision.ProvisionRequest;
import com.fenlenix.nexi.pay.sdk.models.provision.ProvisionResult;
import com.fenlenix.nexi.pay.sdk.models.response.WalletProviderStatus;

import java.util.List;

/**
 * Main entry point of the pay SDK; instances come from NPayInitializer.newApiClient. Results are
 * delivered through NPayApiResultListener callbacks rather than returned.
 */
public interface NPayApiClient {

    /**
     * Method to initialize the nexi sdk.
     *
     * @param applicationContext Android Application Context
     * @param clientConfig       Configuration bean for this pay client.
     */
    void initialize(final Context applicationContext, final NPayClientConfig clientConfig);


    /**
     * Get the Status of ALL supported Digital Wallets.
     *
     * @param listener result listener
     */
    void getAllWalletsStatus(final NPayApiResultListener<List<WalletProviderStatus>> listener);

    /**
     * Get the Status of a specific supported Digital Wallet.
     *
     * @param wallets    a wallet to test for status
     * @param resultListener result listener
     */

    void getWalletStatus(final WalletProviderId wallets, final NPayApiResultListener<WalletProviderStatus> resultListener);

    /**
     * Prepares the given wallet provider using the supplied Activity. On success the listener
     * receives no data, since its type is Void.
     */
    void initializeWallet(Activity activity, final WalletProviderId wallet, final NPayApiResultListener<Void> resultListener);

    /**
     * Set the sessionId to be used in the next calls.
     *
     * @param sessionId the new sessionId to use
     */
    void setSessionId(String sessionId);


    /**
     * Check if a session is available and could be used for all successive calls.
     *
     * @return true if a session exists, false otherwise
     */
    boolean isSessionAvailable();

    /**
     * Reset the session-related state.
     */
    void clearSession();



    /**
     * Returns whether the given intent belongs to an ID verification flow for the current
     * activity.
     */
    boolean isIdVerificationIntent(Intent intent, Activity currentActivity);
    /**
     * Hosting activities pass their onActivityResult arguments here. The boolean reports whether
     * the result was handled.
     */
    boolean forwardActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Runs an ID verification from the given request and reports an IdVerificationResult to the
     * listener.
     */
    void processIdVerification(IdVerificationRequest resolutionResult, final NPayApiResultListener<IdVerificationResult> listener);
    /**
     * This call should be used to start a provisioning chain.
     *
     * @param activity         the activity from which the call is issued
     * @param provisionRequest it contains info about the card to be added to the wallet
     * @param resultListener     the listener for results
     */
    void provisionCard(Activity activity, ProvisionRequest provisionRequest, final NPayApiResultListener<ProvisionResult> resultListener);


    /**
     * Get card information from a specific wallet provider.
     *
     * @param cardData       card data to be used.
     * @param provider       provider from which information to be obtained
     * @param listener listener to report the result
     */
    void getCardInfo(final InputCardData cardData, final WalletProviderId provider, final NPayApiResultListener<CardInfo> listener);

    /**
     * Get card list information from a specific wallet provider.
     *
     * @param cardData card data to be used.
     * @param provider provider from which information to be obtained
     * @param listener listener to report the result.
     */
    void getCardListInfo(final List<InputCardData> cardData, final WalletProviderId provider, final NPayApiResultListener<List<CardInfo>> listener);

    /**
     * Get complete card information.
     *
     * @param cardData card data to be used.
     * @param listener listener to report the result.
     */
    void getCompleteCardInfo(final InputCardData cardData, final NPayApiResultListener<CardInfo> listener);

    /**
     * Get complete card list information.
     *
     * @param cardData card data to be used.
     * @param listener listener to report the result.
     */
    void getCompleteCardListInfo(final List<InputCardData> cardData, final NPayApiResultListener<List<CardInfo>> listener);

}
