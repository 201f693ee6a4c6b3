/*
 * Bridges the library's wallet interface to the Google Pay TapAndPayClient. Status, wallet info
 * and single-token status queries attach an OnCompleteListener to a client task and translate its
 * outcome for the caller's listener. Wallet creation and card provisioning instead launch a Google
 * Pay activity with a configured request code and park the caller's listener in a PendingOperation
 * field. The hosting activity must forward its result to onActivityResult, which matches the code,
 * takes and clears the listener, and reports success or an AndroidWalletsError. Multi-token status
 * runs on a background thread and blocks on each task in turn.
 */
package com.fenlenix.androidwallets.gpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tapandpay.TapAndPayClient;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenStatus;
import com.google.android.gms.tapandpay.issuer.UserAddress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.fenlenix.androidwallets.AbstractAndroidWallet;
import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.androidwallets.listeners.ActivateWalletListener;
import com.fenlenix.androidwallets.listeners.IdVerificationListener;
import com.fenlenix.androidwallets.listeners.ProvisionCardListener;
import com.fenlenix.androidwallets.listeners.TokenListStatusListener;
import com.fenlenix.androidwallets.listeners.TokenStatusListener;
import com.fenlenix.androidwallets.listeners.WalletDataListener;
import com.fenlenix.androidwallets.listeners.WalletStatusListener;
import com.fenlenix.androidwallets.models.WalletInfo;
import com.fenlenix.androidwallets.models.WalletStatus;
import com.fenlenix.androidwallets.models.common.TSP;
import com.fenlenix.androidwallets.models.common.TokenReference;
import com.fenlenix.androidwallets.models.common.TokenStatusResult;
import com.fenlenix.androidwallets.models.idVerification.IdVerificationInputData;
import com.fenlenix.androidwallets.models.idVerification.IdVerificationResult;
import com.fenlenix.androidwallets.models.provision.ProvisionCardData;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class GooglePayWallet extends AbstractAndroidWallet {

    /**
     * Compared with the activity's calling package in isIdVerificationIntent, so only an activity
     * started for a result by this package counts as an ID verification request.
     */
    public static final String COM_GOOGLE_ANDROID_GMS = "com.google.android.gms";

    /**
     * Extra keys written into the result Intent by idVerificationImpl; the approved, declined and
     * failure strings below are the possible values under BANKING_APP_ACTIVATION_RESPONSE.
     */
    private static final String BANKING_APP_ACTIVATION_CODE = "BANKING_APP_ACTIVATION_CODE";

    private static final Logger LOGGER = DELoggerFactory.getLogger(GooglePayWallet.class);

    private static final String BANKING_APP_ACTIVATION_RESPONSE_KEY = "BANKING_APP_ACTIVATION_RESPONSE";

    private static final String ACTIVATION_RESPONSE_APPROVED = "approved";

    private static final String ACTIVATION_RESPONSE_DECLINED = "declined";

    private static final String ACTIVATION_RESPONSE_FAILURE = "failure";

    private static final String GOOGLE_PAY_WALLET = "GOOGLE";


    private final GooglePayConfiguration config;

    /**
     * Per-token wait in milliseconds for Tasks.await in the multi-token loop. It is read once from
     * config in init, so later changes to the configuration are not seen.
     */
    private int requestTimeout;

    /**
     * Request codes passed to createWallet and pushTokenize. onActivityResult routes results by
     * comparing against them and tests the create-wallet code first, so if both were configured
     * equal, every result would go to wallet creation.
     */
    private int createWalletStartCode;

    private int pushTokenizeStartCode;

    /**
     * Holds the listener of the single in-flight wallet creation. A new createWalletImpl call
     * replaces it, so an earlier caller whose result has not yet arrived is never notified. It is
     * set back to null once a result is delivered.
     */
    private PendingOperation<ActivateWalletListener> pendingCreateWalletOp;

    /**
     * Same single-slot rule for push provisioning: filled by startProvisionCardImpl and emptied by
     * the push-tokenize result handlers.
     */
    private PendingOperation<ProvisionCardListener> pendingProvisionCardOp;

    /**
     * wallet instance constructor.
     *
     * @param context wallet context
     * @param config wallet specific plugin configuration
     */
    public GooglePayWallet(final Context context,final GooglePayConfiguration config) {
        super(context);
        LOGGER.debug("constructor: {}", config);
        this.config = config;
        // init reads the configuration into fields, so config must be non-null here or
        // construction fails with a NullPointerException.
        init();
    }

    private void init() {
        LOGGER.debug("init");
        requestTimeout = config.getRequestTimeout();
        createWalletStartCode = config.getCreateWalletStartCode();
        pushTokenizeStartCode = config.getPushTokenizeStartCode();

    }

    @Override
    public void getWalletStatus(final WalletStatusListener listener) {
        LOGGER.debug("getWalletStatus called");
        // Uses a client bound to the wallet's context, not an activity. A failed getActiveWalletId
        // is not reported as an error here; StatusUtils turns it into a non-ready WalletStatus.
        getTapAndPayClient()
                .getActiveWalletId()
                .addOnCompleteListener(
                        new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                LOGGER.debug("getActiveWalletId task complete {}", task);
                                handleWPWalletStatusResult(task, listener);
                            }
                        }
                );
    }

    /**
     * Every task outcome, success or failure, yields a status, so onStatusReceived is the only
     * callback this path uses.
     */
    private void handleWPWalletStatusResult(final Task<String> task, final WalletStatusListener listener) {
        LOGGER.debug("translate status to result");
        WalletStatus walletStatus = StatusUtils.fromTaskApiResult(task);
        listener.onStatusReceived(walletStatus);
    }

    @Override
    public void activateWallet(final Activity activity, final ActivateWalletListener listener) {
        // Only a weak reference reaches the asynchronous callback, so the pending task does not
        // keep the activity alive. If the activity is collected before the callback runs,
        // activation ends with INTERNAL_ERROR.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        // This client is built from the activity and is handed on to createWalletImpl, so
        // createWallet starts from the same client.
        final TapAndPayClient tapAndPayClient = TapAndPayClient.getClient(activity);
        tapAndPayClient
                .getActiveWalletId()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        WalletStatus walletStatus = StatusUtils.fromTaskApiResult(task);
                        // READY means an active wallet id came back. The listener gets
                        // onActivationDone with null extras because no creation flow ran.
                        if(walletStatus.isReady()) {
                            listener.onActivationDone(null);
                        } else{
                            // Only NOT_READY, which StatusUtils derives from status code 15002,
                            // starts wallet creation. Every other non-ready status, such as
                            // DEVICE_ATTESTATION_FAIL or TEMPORARY_NOT_AVAILABLE, ends with
                            // NOT_SUPPORTED.
                            if(walletStatus.getStatus() == WalletStatus.Status.NOT_READY) {
                                // A collected activity can't start the creation flow
                                Activity current = activityRef.get();
                                if (current != null) createWalletImpl(current, listener, tapAndPayClient);
                                else listener.onError(new AndroidWalletsError(AndroidWalletsError.INTERNAL_ERROR, "Activity not available"));
                            }else {
                                // Resolution (start activity) not supported here
                                listener.onError(new AndroidWalletsError(AndroidWalletsError.NOT_SUPPORTED,"Resolution not supported"));
                            }
                        }
                    }
                });
    }

    /**
     * The pending operation is stored before createWallet launches the Google Pay activity. The
     * result returns later through onActivityResult under createWalletStartCode, and
     * handleCreateWalletResult finds the listener only through this field.
     */
    private void createWalletImpl(final Activity activity, final ActivateWalletListener listener, final TapAndPayClient tapAndPayClient) {
        LOGGER.debug("create pending operation");
        pendingCreateWalletOp = new PendingOperation<>(listener);
        LOGGER.debug("call tapAndPay.createWallet");
        tapAndPayClient.createWallet(activity, createWalletStartCode);
    }

    @Override
    public void getWalletInfo(final WalletDataListener listener) {
        // A failure of either underlying call reaches the listener as an AndroidWalletsError
        // converted by ErrorUtils.
        getWalletInfoTask().addOnCompleteListener(
                new OnCompleteListener<WalletInfo>() {
                    @Override
                    public void onComplete(Task<WalletInfo> task) {
                        if (task.isSuccessful()) {
                            listener.onSuccess(task.getResult());
                        } else {
                            Exception ex = task.getException();
                            listener.onError(fromException(ex));
                        }
                    }
                }
        );
    }

    /**
     * Starts both client calls at once and joins them with whenAllComplete, which completes even
     * when one of them fails. The listener below therefore runs after both have finished and
     * settles the combined task in each branch.
     */
    private Task<WalletInfo> getWalletInfoTask() {
        final TapAndPayClient tapAndPayClient = getTapAndPayClient();
        final TaskCompletionSource<WalletInfo> completionSource = new TaskCompletionSource<>();
        final Task<String> walletIdTask = tapAndPayClient.getActiveWalletId();
        final Task<String> stableHardwareIdTask = tapAndPayClient.getStableHardwareId();
        Tasks.whenAllComplete(walletIdTask, stableHardwareIdTask)
                .addOnCompleteListener(
                        new OnCompleteListener<List<Task<?>>>() {
                            @Override
                            public void onComplete(Task<List<Task<?>>> task) {
                                // If walletId call fail, then we don't care about the other.
                                if(! walletIdTask.isSuccessful()) {
                                    completionSource.setException(walletIdTask.getException());
                                }else {
                                    // A WalletInfo needs both ids. When the wallet id succeeded
                                    // but the hardware id failed, the hardware-id exception is the
                                    // one reported.
                                    if (!stableHardwareIdTask.isSuccessful()) {
                                        completionSource.setException(stableHardwareIdTask.getException());
                                    } else {
                                        completionSource.setResult(new WalletInfo(walletIdTask.getResult(),stableHardwareIdTask.getResult()));
                                    }
                                }
                            }
                        }
                );
        // Callers get the TaskCompletionSource's task, which is settled only from the listener
        // above.
        return completionSource.getTask();
    }

    private AndroidWalletsError fromException(Exception ex) {
        return ErrorUtils.fromException(ex);
    }

    @Override
    public void startProvisionCard(Activity activity, ProvisionCardData provisionCardData, ProvisionCardListener listener) {
        startProvisionCardImpl(activity, provisionCardData, listener);
    }

    /**
     * The listener is parked before pushTokenize launches the Google Pay activity; the outcome
     * arrives in onActivityResult under pushTokenizeStartCode.
     */
    private void startProvisionCardImpl(final Activity activity,final ProvisionCardData provisionCardData,final ProvisionCardListener listener) {
        pendingProvisionCardOp = new PendingOperation<>(listener);
        PushTokenizeRequest pushTokenizeRequest = createTokenizeRequest(provisionCardData);
        getTapAndPayClient().pushTokenize(activity, pushTokenizeRequest, pushTokenizeStartCode);
    }

    /**
     * A parcelable userAddress in the card data's extras is optional and only logged when absent.
     * The provider id selects both network and token provider through CardProviderInfo, and the
     * encrypted card payload is passed as opaque bytes.
     */
    private PushTokenizeRequest createTokenizeRequest(ProvisionCardData cardData) {
        Bundle extra = cardData.getExtra();
        UserAddress userAddress = extra.getParcelable("userAddress");
        if ( userAddress == null ) {
            LOGGER.warn("userAddress is null: Missing or invalid address information may result in the user being prompted to complete or correct the address");
        }
        CardProviderInfo providerInfo = CardProviderInfo.getByProviderId(cardData.getTokenServiceProvider());
        return new PushTokenizeRequest.Builder()
                .setNetwork(providerInfo.getCardNetwork())
                .setTokenServiceProvider(providerInfo.getTokenProvider())
                .setLastDigits(cardData.getLast4())
                .setDisplayName(cardData.getDisplayName())
                .setOpaquePaymentCard(cardData.getEncryptedCardData().getDataAsBytes())
                .setUserAddress(userAddress)
                .build();
    }

    @Override
    public void idVerification(Activity activity,IdVerificationInputData inputData, IdVerificationListener listener) {
        idVerificationImpl(activity, inputData, listener);
    }

    @Override
    public boolean isIdVerificationIntent(final Intent intent,final Activity activity) {
        // Returns true only when both arguments are non-null, the activity was started for a
        // result by com.google.android.gms, and the intent carries non-empty EXTRA_TEXT.
        // getCallingPackage is null for activities not started for a result, which also gives
        // false.
        boolean result = false;
        if (intent != null && activity != null) {
            String callerPackage = activity.getCallingPackage();
            if(COM_GOOGLE_ANDROID_GMS.equals(callerPackage)) {
                String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (extraText != null && !extraText.isEmpty()) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Answers an ID verification request by filling the result Intent of the activity that
     * received it; the activation code is added only for DONE.
     */
    private void idVerificationImpl(final Activity activity, final IdVerificationInputData inputData, final IdVerificationListener listener) {
        Intent res = new Intent();
        // Starts as REJECTED and only DONE changes it, so FAILURE and REJECTED both report
        // REJECTED to the listener, while the raw extra still separates them. For example, FAILURE
        // gives state REJECTED and extra value failure.
        IdVerificationResult.State state = IdVerificationResult.State.REJECTED;
        String rawState;
        switch (inputData.getState()) {
            case DONE:
                state = IdVerificationResult.State.DONE;
                res.putExtra(BANKING_APP_ACTIVATION_CODE, inputData.getActivationCode());
                rawState = ACTIVATION_RESPONSE_APPROVED;
                break;
            case FAILURE:
                rawState = ACTIVATION_RESPONSE_FAILURE;
                break;
            case REJECTED:
                rawState = ACTIVATION_RESPONSE_DECLINED;
                break;
            default:
                rawState = null;
        }
        res.putExtra(BANKING_APP_ACTIVATION_RESPONSE_KEY, rawState);
        // The listener is told first. setResult only stores the Intent, which is delivered to the
        // calling package when the activity finishes.
        listener.onVerificationDone(new IdVerificationResult(state));
        activity.setResult(Activity.RESULT_OK, res);
    }

    @Override
    public void getTokenStatus(final TokenReference tokenReference, final TokenStatusListener listener) {
        // An unmapped TSP throws IllegalArgumentException synchronously before any client call,
        // and the listener is not called in that case.
        int resolvedTSP = resolveToGoogleTSP(tokenReference.getTsp());
        if(resolvedTSP < 0) {
            throw new IllegalArgumentException("Unable to resolve TSP to Google pay");
        }
        getTapAndPayClient()
                .getTokenStatus(resolvedTSP, tokenReference.getTokenReferenceId())
                .addOnCompleteListener(
                        new OnCompleteListener<TokenStatus>() {
                            @Override
                            public void onComplete(Task<TokenStatus> task) {
                                // Failures go through notifyCheckTokenStatusError, which turns
                                // status code 15003 into a NOT_FOUND result rather than an error.
                                if (!task.isSuccessful()) {
                                    notifyCheckTokenStatusError(task.getException(), listener);
                                } else {
                                    TokenStatus tokenStatus = task.getResult();
                                    TokenStatusResult result = createTokenStatusResult(tokenStatus, tokenReference);
                                    listener.onStatusReceived(result);
                                }
                            }
                        }
                );
    }

    /**
     * Get tokens status fo many tokens.
     * <p>
     *  Tokens are resolved one by one, sequentially, on a background thread. A token whose status check fails
     *  is reported with status NOT_FOUND or UNKNOWN, and the listener receives the whole list at the end.
     * @param documentedTokenReferenceList
     * @param listener
     */
    @Override
    public void getTokensStatus(final List<TokenReference> documentedTokenReferenceList, final TokenListStatusListener listener) {
        // Every TSP is validated before scheduling, so one unmapped entry throws here and nothing
        // runs in the background. An empty list passes, and the listener later receives an empty
        // list.
        checkTokenList(documentedTokenReferenceList);
        completeGetListOnBackgroundThread(getTapAndPayClient(), documentedTokenReferenceList,listener);
    }

    private void completeGetListOnBackgroundThread(final TapAndPayClient tapAndPayClient,
                                                   final List<TokenReference> tokenReferenceList,
                                                   final TokenListStatusListener listener) {
        // Waits on each token status task in turn on a scheduled background thread
        LOGGER.debug("schedule a task for sync multiple token in a sync way");
        schedule(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("start sync multiple token procedure");
                List<TokenStatusResult> resultList = new ArrayList<>();
                for(TokenReference tokenReference : tokenReferenceList) {
                    LOGGER.debug("processing tokenReference : {}", tokenReference);
                    int resolvedTS = resolveToGoogleTSP(tokenReference.getTsp());
                    LOGGER.debug("resolvedTSP : {}", resolvedTS);
                    Task<TokenStatus> taskResult = tapAndPayClient.getTokenStatus(resolvedTS,tokenReference.getTokenReferenceId());
                    LOGGER.debug("getTokenStatus : {}", taskResult);
                    TokenStatusResult statusResult;
                    try {
                        // Tasks.await blocks and throws if called on the main thread, so this loop
                        // must stay off it. Each token waits up to requestTimeout ms, so three
                        // tokens at 5000 ms can take up to 15 seconds before the listener is
                        // called.
                        TokenStatus tokenStatus = Tasks.await(taskResult, requestTimeout, TimeUnit.MILLISECONDS);
                        LOGGER.debug("getTokenStatus task success");
                        statusResult = createTokenStatusResult(tokenStatus,tokenReference);
                        LOGGER.debug("getTokenStatus -> resolved result with {}", statusResult);
                    } catch (Exception e) {
                        LOGGER.error("getTokenStatus fail: {}", e.getMessage(),e);
                        TokenStatusResult.Status tokenStatus = resolveTokenStatus(e.getCause());
                        statusResult = new TokenStatusResult(tokenStatus, tokenReference);
                    }
                    resultList.add(statusResult);
                }
                LOGGER.debug("end sync multiple token procedure");
                // The listener is called on the background thread, with one result per input token
                // in input order.
                listener.onStatusReceived(resultList);
            }
        });
    }

    /**
     * Same rule as notifyCheckTokenStatusError, applied to the cause taken from a blocking await:
     * status code 15003 gives NOT_FOUND. Anything else, including a null cause, is UNKNOWN.
     */
    private TokenStatusResult.Status resolveTokenStatus(final Throwable cause) {
        TokenStatusResult.Status result = TokenStatusResult.Status.UNKNOWN;
        if(cause instanceof ApiException) {
            ApiException e = (ApiException) cause;
            if(15003 == e.getStatusCode()) {
                result = TokenStatusResult.Status.NOT_FOUND;
            }
        }
        return result;
    }

    private void checkTokenList(final List<TokenReference> documentedTokenReferenceList) {
        for(TokenReference tr:documentedTokenReferenceList) {
            int resolvedTSP = resolveToGoogleTSP(tr.getTsp());
            if(resolvedTSP < 0) {
                throw new IllegalArgumentException("Unable to resolve TSP to Google pay");
            }
        }
    }

    /**
     * Maps the numeric token state as follows: 1 to UNKNOWN, 2 and 6 to PENDING, 3 to
     * ID_VERIFICATION_REQUIRED, 4 to SUSPENDED and 5 to ACTIVE. The token's selected flag is
     * copied into the result's extras under TOKEN_SELECTED.
     */
    private TokenStatusResult createTokenStatusResult(final TokenStatus tokenStatus,final TokenReference tokenReference) {
        LOGGER.debug("createTokenStatusResult... TokenStatus.getTokenState(): {} ; tokenReference: {}",tokenStatus.getTokenState(), tokenReference);
        TokenStatusResult.Status status;
        switch (tokenStatus.getTokenState()) {
            case 1:
                status = TokenStatusResult.Status.UNKNOWN;
                break;
            case 2:
            case 6:
                status = TokenStatusResult.Status.PENDING;
                break;
            case 3:
                status = TokenStatusResult.Status.ID_VERIFICATION_REQUIRED;
                break;
            case 4:
                status = TokenStatusResult.Status.SUSPENDED;
                break;
            case 5:
                status = TokenStatusResult.Status.ACTIVE;
                break;
            default:
                status = null;
        }
        TokenStatusResult result =  new TokenStatusResult(status, tokenReference);
        result.getExtra().putBoolean("TOKEN_SELECTED", tokenStatus.isSelected());
        return result;
    }

    /**
     * An ApiException with status code 15003 becomes a NOT_FOUND result carrying no token
     * reference. Any other exception, ApiException or not, goes to onError via ErrorUtils.
     */
    private void notifyCheckTokenStatusError(Exception cause, TokenStatusListener listener) {
        if(cause instanceof ApiException) {
            ApiException e = (ApiException) cause;
            if(15003 == e.getStatusCode()) {
                listener.onStatusReceived(new TokenStatusResult(TokenStatusResult.Status.NOT_FOUND));
                return;
            }
        }
        listener.onError(fromException(cause));
    }

    /**
     * Translates the library's TSP into the integer the client takes: MASTERCARD gives 3, VISA 4
     * and AMEX 2. Any other value gives -1, which getTokenStatus and checkTokenList reject before
     * calling the client.
     */
    private int resolveToGoogleTSP(final TSP tsp) {
        switch (tsp) {
            case MASTERCARD:
                return 3;
            case VISA:
                return 4;
            case AMEX:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * The hosting activity must forward its own onActivityResult arguments here. Returns true when
     * the request code belongs to wallet creation or push provisioning and the result was
     * consumed, and false so the host can handle other codes.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.debug("onActivityResult: requestCode {} ; resultCode {} , data {}",requestCode, resultCode, data);
        if (requestCode == createWalletStartCode) {
            LOGGER.debug("create wallet result detected");
            handleCreateWalletResult(resultCode, data);
            return true;
        }
        if (requestCode == pushTokenizeStartCode) {
            handlePushTokenizeResult(resultCode, data);
            return true;
        }
        return false;
    }

    /**
     * Reads the listener and empties the operation in one step, so a repeated result for the same
     * request finds no listener. A null operation gives null.
     */
    private <T> T getListenerAndClear(final PendingOperation<T> pendingOp) {
        T result = null;
        if (pendingOp != null) {
            result = pendingOp.getListener();
            pendingOp.clear();
        }
        return result;
    }

    /**
     * RESULT_OK passes the returned extras on as activation data. Any other result code becomes an
     * AndroidWalletsError that createErrorByActivityResult builds from the code and the data
     * Intent.
     */
    private void handleCreateWalletResult(final int resultCode,final Intent data) {
        LOGGER.debug("handleCreateWalletResult resultCode: {}", resultCode);
        if (resultCode == Activity.RESULT_OK) {
            LOGGER.debug("createWallet done: notify to pendingOperation");
            notifyWalletCreated(data);
        } else {
            LOGGER.debug("createWallet fail: create error");
            AndroidWalletsError cause = createErrorByActivityResult(resultCode, data, "Create wallet fail");
            LOGGER.debug("createWallet fail -> error: {}", cause);
            notifyCreateWalletFail(cause);
        }
    }

    /**
     * If no creation is pending, for example when a second result arrives for the same request,
     * the error goes to no listener.
     */
    private void notifyCreateWalletFail(AndroidWalletsError cause) {
        ActivateWalletListener listener = getListenerAndClear(pendingCreateWalletOp);
        pendingCreateWalletOp = null;
        if (listener != null) {
            listener.onError(cause);
        }
    }

    /**
     * data may be null, in which case onActivationDone receives null extras, as for a wallet that
     * was already ready.
     */
    private void notifyWalletCreated(final Intent data) {
        Bundle extra = null;
        if (data != null) {
            extra = data.getExtras();
        }
        ActivateWalletListener listener = null;

        if (pendingCreateWalletOp != null) {
            listener = pendingCreateWalletOp.getListener();
            pendingCreateWalletOp.clear();
            pendingCreateWalletOp = null;
        }
        if (listener != null) {
            listener.onActivationDone(extra);
        }
    }

    private void handlePushTokenizeResult(final int resultCode,final Intent data) {
        LOGGER.debug("handlePushTokenizeResult");
        if (resultCode == Activity.RESULT_OK) {
            LOGGER.debug("push tokenization done: notify to pendingOperation");
            // The issuer token id read from extra_issuer_token_id is returned to the caller under
            // PROVISIONED_TOKEN_REF_ID_KEY by notifyPushTokenizeDone.
            String tokenReferenceId = data.getStringExtra("extra_issuer_token_id");
            notifyPushTokenizeDone(tokenReferenceId);
        } else {
            LOGGER.debug("push tokenization fail: createError");
            AndroidWalletsError cause = createErrorByActivityResult(resultCode, data, "Push Tokenize error");
            LOGGER.debug("push tokenization fail error: {}",cause);
            notifyPushTokenizeFail(cause);
        }
    }

    private void notifyPushTokenizeFail(AndroidWalletsError error) {
        ProvisionCardListener listener = getListenerAndClear(pendingProvisionCardOp);
        pendingProvisionCardOp = null;
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * A fresh Bundle carries only the token reference id, which is null if the extra was absent.
     */
    private void notifyPushTokenizeDone(String tokenReferenceId) {
        ProvisionCardListener listener = getListenerAndClear(pendingProvisionCardOp);
        pendingProvisionCardOp = null;
        if (listener != null) {
            Bundle extra = new Bundle();
            extra.putString(PROVISIONED_TOKEN_REF_ID_KEY, tokenReferenceId);
            listener.onSuccess(extra);
        }
    }

    /**
     * A client is obtained on each call from the wallet's context instead of being kept in a
     * field.
     */
    private TapAndPayClient getTapAndPayClient() {
        return TapAndPayClient.getClient(getContext());
    }

    @Override
    public String getId() {
        return GOOGLE_PAY_WALLET;
    }

    /**
     * Single-use holder for a listener awaiting an activity result. clear drops the reference so
     * that a holder delivers to its listener at most once.
     */
    private static class PendingOperation<L> {

        private L listener;

        PendingOperation(L listener) {
            this.listener = listener;
        }

        void clear() {
            listener = null;
        }

        L getListener() {
            return listener;
        }
    }

}
