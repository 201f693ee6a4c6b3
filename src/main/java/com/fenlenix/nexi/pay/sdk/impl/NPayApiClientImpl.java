/*
 * Connects a remote card service with the Google Pay and Samsung Pay wallets on the device and
 * reports each outcome to an NPayApiResultListener. initialize builds the network manager, the
 * remote OTT service that uses it, the two wallet wrappers and a main-thread handler, and the
 * other methods depend on these fields. Card queries first ask the server for data on each
 * provider. Each provider entry then becomes a Task that checks eligibility and syncs remote
 * tokens with the wallet, and the tasks are joined into CardInfo results. Provisioning runs the
 * other way: wallet ids go to the server, the encrypted card data it returns goes to the wallet,
 * and the server is then sent a confirmation.
 */
package com.fenlenix.nexi.pay.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.androidwallets.WalletProvider;
import com.fenlenix.androidwallets.gpay.GooglePayWallet;
import com.fenlenix.androidwallets.listeners.ActivateWalletListener;
import com.fenlenix.androidwallets.listeners.ProvisionCardListener;
import com.fenlenix.androidwallets.listeners.WalletDataListener;
import com.fenlenix.androidwallets.models.WalletInfo;
import com.fenlenix.androidwallets.models.WalletStatus;
import com.fenlenix.androidwallets.models.common.TSP;
import com.fenlenix.androidwallets.models.provision.EncryptedCardData;
import com.fenlenix.androidwallets.models.provision.ProvisionCardData;
import com.fenlenix.androidwallets.samsungpay.SamsungPayWallet;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;
import com.fenlenix.nexi.pay.sdk.NPayApiClient;
import com.fenlenix.nexi.pay.sdk.NPayApiResultListener;
import com.fenlenix.nexi.pay.sdk.NPayClientConfig;
import com.fenlenix.nexi.pay.sdk.NPayError;
import com.fenlenix.nexi.pay.sdk.WalletProviderId;
import com.fenlenix.nexi.pay.sdk.error.NPayErrorUtils;
import com.fenlenix.nexi.pay.sdk.models.InputCardData;
import com.fenlenix.nexi.pay.sdk.models.cardInfo.CardInfo;
import com.fenlenix.nexi.pay.sdk.models.cardInfo.WalletCardInfo;
import com.fenlenix.nexi.pay.sdk.models.idVerification.IdVerificationRequest;
import com.fenlenix.nexi.pay.sdk.models.idVerification.IdVerificationResult;
import com.fenlenix.nexi.pay.sdk.models.provision.ProvisionRequest;
import com.fenlenix.nexi.pay.sdk.models.provision.ProvisionResult;
import com.fenlenix.nexi.pay.sdk.models.response.WalletProviderStatus;
import com.fenlenix.nexi.pay.sdk.network.ApiListener;
import com.fenlenix.nexi.pay.sdk.network.NetworkError;
import com.fenlenix.nexi.pay.sdk.network.dto.AuthCodeData;
import com.fenlenix.nexi.pay.sdk.network.dto.CardInfoRequest;
import com.fenlenix.nexi.pay.sdk.network.dto.CardInfoResponse;
import com.fenlenix.nexi.pay.sdk.network.dto.CardListInfoRequest;
import com.fenlenix.nexi.pay.sdk.network.dto.CardListInfoResponse;
import com.fenlenix.nexi.pay.sdk.network.dto.ConfirmProvisionRequest;
import com.fenlenix.nexi.pay.sdk.network.dto.ConfirmProvisionResponse;
import com.fenlenix.nexi.pay.sdk.network.dto.EncryptedCardDataPassThrough;
import com.fenlenix.nexi.pay.sdk.network.dto.IdVerificationData;
import com.fenlenix.nexi.pay.sdk.network.dto.ProvisionRequestData;
import com.fenlenix.nexi.pay.sdk.network.dto.RemoteTokenData;
import com.fenlenix.nexi.pay.sdk.network.dto.WalletProviderCardData;
import com.fenlenix.nexi.pay.sdk.network.interfaces.NPayNetworkManager;
import com.fenlenix.nexi.pay.sdk.network.interfaces.NPayNetworkProvider;
import com.fenlenix.nexi.pay.sdk.services.NPayOTTService;
import com.fenlenix.nexi.pay.sdk.services.impl.NPayOTTServiceImpl;
import com.fenlenix.nexi.pay.sdk.task.GetWalletStatusTask;
import com.fenlenix.nexi.pay.sdk.task.TokenListSyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * The default implementation of the {@link NPayApiClient}.
 */
public class NPayApiClientImpl implements NPayApiClient {
    private static final Logger LOGGER = DELoggerFactory.getLogger(NPayApiClientImpl.class);

    /**
     * Wallet wrappers set by initAndroidWallets. getWalletProvider maps GOOGLE_PAY and SAMSUNG_PAY
     * to these two fields, so both must be set before any wallet or card call.
     */
    protected GooglePayWallet googlePayWallet;
    protected SamsungPayWallet samsungPayWallet;
    /**
     * Obtained from NPayNetworkProvider in initNetworkManager. The OTT service and the three
     * session methods both use it.
     */
    private NPayNetworkManager networkManager;

    /**
     * Bound to the main looper in initialize. confirmProvision posts its server call through it.
     */
    private Handler internalHandler;

    /**
     * Every server call in this class goes through this service, which is built on networkManager.
     */
    private NPayOTTService ottService;
    /**
     * Kept so that isAllowsPartialCardInfo can be read by the card-info joins at the point where
     * their tasks complete.
     */
    private NPayClientConfig configuration;

    /**
     * Builds one wrapper per wallet, each with its own sub-configuration taken from the client
     * configuration. Because the method is protected, a subclass can override how the wallets are
     * created.
     */
    protected void initAndroidWallets(Context context, NPayClientConfig configuration) {
        LOGGER.debug("initAndroidWallets");

        googlePayWallet = new GooglePayWallet(context, configuration.getGooglePayConfiguration());
        LOGGER.debug("googlePayWallet init done");

        samsungPayWallet = new SamsungPayWallet(context, configuration.getSamsungPayConfiguration());
        LOGGER.debug("samsungPayWallet init done");

    }

    /**
     * Must run before any other method, because every field used elsewhere is set here. The order
     * matters: the network manager has to exist before initRemoteServices passes it to the OTT
     * service. The wallets receive the application context rather than the context passed in.
     */
    @Override
    public void initialize(Context context, NPayClientConfig configuration) {
        LOGGER.debug("initialize with {}", configuration);

        this.configuration = configuration;

        Context applicationContext = context.getApplicationContext();

        initNetworkManager(configuration);
        initRemoteServices(configuration);
        initAndroidWallets(applicationContext, configuration);

        internalHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Throws IllegalArgumentException when the provider returns no manager for the configured
     * domain and app name. The error text asks for a factory to be set first. When it throws,
     * initialize stops here and the later fields stay unset.
     */
    protected void initNetworkManager(NPayClientConfig configuration) {
        LOGGER.debug("initNetworkManager...");

        NPayNetworkProvider networkProvider = NPayNetworkProvider.getInstance();
        networkManager = networkProvider.getNetworkManager(configuration.getAppDomain(), configuration.getAppName());
        if (networkManager == null) {
            LOGGER.error("networkManager not found: try to add a valid factory");
            throw new IllegalArgumentException("NPayNetworkProvider return a null network manager: set a factory before init the NPay SDK");
        }
        LOGGER.debug("initNetworkManager end");
    }

    /**
     * The config parameter is not read. The service needs only networkManager, so
     * initNetworkManager must already have run.
     */
    private void initRemoteServices(NPayClientConfig config) {
        LOGGER.debug("initRemoteServices...");
        ottService = new NPayOTTServiceImpl(networkManager);
        LOGGER.debug("initRemoteServices end");
    }

    /**
     * A null id throws at once from assertNotNull. ALL passes that check, but getWalletStatusTask
     * turns it into a failed task. Only onSuccess is overridden here, so a status task that does
     * not succeed is left to OnCompleteListenerImpl, which is given the same listener.
     */
    @Override
    public void getWalletStatus(final WalletProviderId walletProviderId, final NPayApiResultListener<WalletProviderStatus> statusListener) {
        LOGGER.debug("getWalletStatus: {}", walletProviderId);
        assertNotNull(walletProviderId);

        Task<WalletStatus> walletStatusTask = getWalletStatusTask(walletProviderId);
        walletStatusTask.addOnCompleteListener(new OnCompleteListenerImpl<WalletStatus>(statusListener) {
            @Override
            public void onSuccess(WalletStatus walletStatus) {
                LOGGER.debug("status of {} is {}", walletProviderId, walletStatus);
                WalletProviderStatus result = new WalletProviderStatus(walletProviderId, walletStatus);
                statusListener.onSuccess(result);
            }
        });
    }

    /**
     * Queries both wallets in parallel and waits with whenAllComplete, which succeeds once both
     * tasks finish, whether or not they failed. A wallet whose task failed is reported with an
     * unknown status instead of failing the whole call. The list therefore has two entries, Google
     * Pay first.
     */
    @Override
    public void getAllWalletsStatus(final NPayApiResultListener<List<WalletProviderStatus>> statusListener) {
        LOGGER.debug("getAllWalletsStatus");

        Task<WalletStatus> googleStatusTask = getWalletStatusTask(WalletProviderId.GOOGLE_PAY);
        Task<WalletStatus> samsungStatusTask = getWalletStatusTask(WalletProviderId.SAMSUNG_PAY);

        Task<List<Task<?>>> task = Tasks.whenAllComplete(googleStatusTask, samsungStatusTask);

        task.addOnCompleteListener(new OnCompleteListenerImpl<List<Task<?>>>(statusListener) {
            @Override
            public void onSuccess(List<Task<?>> tasks) {
                try {
                    List<WalletProviderStatus> walletProviderStatusList = new ArrayList<>();
                    // Indexes 0 and 1 follow the order of the tasks given to whenAllComplete
                    // above. Swapping the arguments there would swap the providers here.
                    Task<?> googleTask = tasks.get(0);
                    Task<?> samsungTask = tasks.get(1);
                    WalletProviderStatus googleStatus = createStatusByTask(googleTask, WalletProviderId.GOOGLE_PAY);
                    WalletProviderStatus samsungStatus = createStatusByTask(samsungTask, WalletProviderId.SAMSUNG_PAY);
                    walletProviderStatusList.add(googleStatus);
                    walletProviderStatusList.add(samsungStatus);
                    statusListener.onSuccess(walletProviderStatusList);
                } catch (Exception ex) {
                    statusListener.onError(NPayErrorUtils.fromException(ex));
                }
            }
        });
    }

    /**
     * The cast is unchecked, but a successful task here comes from getWalletStatusTask and so
     * carries a WalletStatus. A failed task maps to an unknown status. For example, if only the
     * Samsung Pay task fails, the result still has a Samsung Pay entry with
     * WalletStatus.createUnknownStatus.
     */
    private WalletProviderStatus createStatusByTask(Task<?> task, WalletProviderId walletProviderId) {
        if (task.isSuccessful()) {
            return new WalletProviderStatus(walletProviderId, (WalletStatus) task.getResult());
        } else {
            WalletStatus walletStatus = WalletStatus.createUnknownStatus();
            return new WalletProviderStatus(walletProviderId, walletStatus);
        }
    }

    /**
     * Passes the activity to the wallet's activation flow. The result bundle is discarded, and the
     * listener gets null on success. ALL makes getWalletProvider throw IllegalArgumentException,
     * and a null id throws NullPointerException from its switch, both before the listener is
     * involved.
     */
    @Override
    public void initializeWallet(Activity activity, final WalletProviderId walletProviderId, final NPayApiResultListener<Void> listener) {
        LOGGER.debug("initializeWallet... walletProviderId: ", walletProviderId);
        LOGGER.debug("reading walletStatus");

        WalletProvider walletProvider = getWalletProvider(walletProviderId);

        walletProvider.activateWallet(activity, new ActivateWalletListener() {
            @Override
            public void onActivationDone(Bundle result) {
                listener.onSuccess(null);
            }

            @Override
            public void onError(AndroidWalletsError error) {
                notifyFail(listener, error);
            }
        });
    }

    /**
     * Return the status task of the wallet required. May returned an failed task
     * with the {@link IllegalArgumentException} if the parameter walletProviderId is null or
     * if the {@link WalletProviderId} is not GOOGLE_PAY neither SAMSUNG_PAY.
     *
     * @param walletProviderId the provider id of the wallet
     * @return the task (not null)
     */
    private Task<WalletStatus> getWalletStatusTask(WalletProviderId walletProviderId) {
        // Null and ALL are rejected here as a failed task rather than a thrown exception, so
        // callers that join several tasks still receive a completed task. GetWalletStatusTask is
        // started before it is exposed as a Task.
        if (walletProviderId != null && walletProviderId != WalletProviderId.ALL) {
            WalletProvider walletProvider = getWalletProvider(walletProviderId);
            GetWalletStatusTask getWalletStatusTask = new GetWalletStatusTask(walletProvider);
            getWalletStatusTask.start();
            return getWalletStatusTask.asTask();
        } else {
            LOGGER.error("walletProviderId is invalid {}", walletProviderId);
            return Tasks.forException(new IllegalArgumentException("WalletProviderId must be Google Pay or Samsung Pay for this operation"));
        }
    }

    @Override
    public boolean isIdVerificationIntent(Intent intent, Activity activity) {
        // Both wallets are asked every time. The booleans are combined only afterwards, so neither
        // check is skipped.
        boolean isIdVerificationIntentGoogle = googlePayWallet.isIdVerificationIntent(intent, activity);
        boolean isIdVerificationIntentSamsung = samsungPayWallet.isIdVerificationIntent(intent, activity);
        return isIdVerificationIntentGoogle || isIdVerificationIntentSamsung;
    }

    /**
     * The server request uses ALL so that the response carries entries for every provider. The
     * response is then synced against both wallets and merged into one CardInfo. A server failure
     * goes straight to the listener as a network error.
     */
    @Override
    public void getCompleteCardInfo(final InputCardData cardData, final NPayApiResultListener<CardInfo> listener) {
        LOGGER.debug("getCompleteCardInfo cardData {}", cardData);

        CardInfoRequest request = new CardInfoRequest();
        request.setCardId(cardData.getCardId());
        request.setWalletProviderId(WalletProviderId.ALL);

        ApiListener<CardInfoResponse> apiListener = new ApiListener<CardInfoResponse>() {
            @Override
            public void onSuccess(CardInfoResponse response) {
                Task<CardInfo> continuation = syncCardWithAllWalletProviders(cardData, response);
                continuation.addOnCompleteListener(new OnCompleteListenerImpl<CardInfo>(listener) {
                    @Override
                    public void onSuccess(CardInfo cardInfo) {
                        listener.onSuccess(cardInfo);
                    }
                });
            }

            @Override
            public void onFail(NetworkError networkError) {
                notifyFail(listener, networkError);
            }
        };

        ottService.getCardInfo(request, apiListener);
    }

    /**
     * Both provider tasks start at once, and whenAllComplete waits for both. When partial info is
     * allowed, a failed provider is logged and left out of the CardInfo. Otherwise getResult on a
     * failed task throws inside then, so the returned task fails and no CardInfo is built.
     */
    private Task<CardInfo> syncCardWithAllWalletProviders(final InputCardData inputCardData, CardInfoResponse cardInfoResponse) {

        LOGGER.debug("syncCardWithAllWalletProviders inputCardData: {}", inputCardData);

        Task<WalletCardInfo> googleTask = syncWithWalletProviderData(inputCardData, WalletProviderId.GOOGLE_PAY, cardInfoResponse);
        Task<WalletCardInfo> samsungTask = syncWithWalletProviderData(inputCardData, WalletProviderId.SAMSUNG_PAY, cardInfoResponse);

        return Tasks.whenAllComplete(googleTask, samsungTask).continueWithTask(new Continuation<List<Task<?>>, Task<CardInfo>>() {
            @Override
            public Task<CardInfo> then(Task<List<Task<?>>> task) throws Exception {
                LOGGER.debug("Task list completed: generate continuation task");

                final CardInfo cardInfo = new CardInfo(inputCardData.getCardId(),
                        inputCardData.getCardScheme());

                List<Task<?>> taskList = task.getResult();

                // Index 0 is Google Pay and index 1 is Samsung Pay, matching the argument order of
                // whenAllComplete above.
                Task<WalletCardInfo> googleTask = (Task<WalletCardInfo>) taskList.get(0);
                Task<WalletCardInfo> samsungTask = (Task<WalletCardInfo>) taskList.get(1);

                if (configuration.isAllowsPartialCardInfo()) {
                    LOGGER.debug("isAllowsPartialCardInfo: process single providers");
                    addWalletProviderDataToCardInfo(cardInfo, googleTask, WalletProviderId.GOOGLE_PAY);
                    addWalletProviderDataToCardInfo(cardInfo, samsungTask, WalletProviderId.SAMSUNG_PAY);
                } else {

                    // getResult throws when the task failed. That exception fails the continuation
                    // task, which is how one failing provider fails the whole non-partial result.
                    WalletCardInfo googleCardInfo = googleTask.getResult();
                    WalletCardInfo samsungCardInfo = samsungTask.getResult();

                    cardInfo.setWalletCardInfo(WalletProviderId.GOOGLE_PAY, googleCardInfo);
                    cardInfo.setWalletCardInfo(WalletProviderId.SAMSUNG_PAY, samsungCardInfo);
                }

                return Tasks.forResult(cardInfo);
            }
        });
    }

    /**
     * A successful task sets that provider's entry on the CardInfo. A failed task is only logged,
     * so the CardInfo has no entry for that provider.
     */
    private void addWalletProviderDataToCardInfo(CardInfo cardInfo, Task<?> task, WalletProviderId walletProviderId) {
        if (task.isSuccessful()) {
            LOGGER.debug("add {} data to cardInfo", walletProviderId);
            WalletCardInfo walletCardInfo = (WalletCardInfo) task.getResult();
            cardInfo.setWalletCardInfo(walletProviderId, walletCardInfo);
        } else {
            logTaskError(task.getException(), walletProviderId);
        }
    }


    /**
     * Delegates to getCardInfoImpl, which queries the server for the single given provider.
     */
    @Override
    public void getCardInfo(final InputCardData inputCardData, final WalletProviderId walletProviderId, final NPayApiResultListener<CardInfo> listener) {
        LOGGER.debug("getCardInfo inputCardData: {}, walletProviderId: {}", inputCardData, walletProviderId);

        getCardInfoImpl(inputCardData, walletProviderId, listener);
    }

    /**
     * A null or empty list throws at once. The server is asked once for all card ids. Each card is
     * then synced against the one wallet, and mergeCards pairs the results with the inputs by
     * position. Any failed or canceled card fails the joined task, so onSuccess receives either
     * every card or nothing.
     */
    @Override
    public void getCardListInfo(final List<InputCardData> inputCardDataList, final WalletProviderId walletProviderId, final NPayApiResultListener<List<CardInfo>> listener) {
        assertNotNullOrEmpty(inputCardDataList);

        CardListInfoRequest request = createCardListRequest(inputCardDataList, walletProviderId);

        ApiListener<CardListInfoResponse> apiListener = new ApiListener<CardListInfoResponse>() {
            @Override
            public void onSuccess(CardListInfoResponse response) {
                LOGGER.debug("getCardListInfo.onSuccess: {}", response);

                Task<List<WalletCardInfo>> task = syncAllCardsWithWalletProviderData(inputCardDataList, walletProviderId, response.getCardInfoList());
                task.addOnCompleteListener(new OnCompleteListenerImpl<List<WalletCardInfo>>(listener) {
                    @Override
                    public void onSuccess(List<WalletCardInfo> walletCardInfoList) {
                        // mergeCards throws if the sizes differ. A successful
                        // syncAllCardsWithWalletProviderData task holds one entry per input card
                        // in input order, so the sizes match here.
                        List<CardInfo> result = mergeCards(walletProviderId, inputCardDataList, walletCardInfoList);
                        listener.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFail(NetworkError networkError) {
                notifyFail(listener, networkError);
            }
        };

        ottService.getCardListInfo(request, apiListener);
    }

    /**
     * Makes one server call with ALL, then runs two list syncs, one per wallet, each covering
     * every card. CardInfoListTaskCompletion reads the partial-info flag when it is created, which
     * is after the server responds.
     */
    @Override
    public void getCompleteCardListInfo(final List<InputCardData> inputCardDataList, final NPayApiResultListener<List<CardInfo>> listener) {
        assertNotNullOrEmpty(inputCardDataList);

        CardListInfoRequest request = createCardListRequest(inputCardDataList, WalletProviderId.ALL);

        ApiListener<CardListInfoResponse> apiListener = new ApiListener<CardListInfoResponse>() {
            @Override
            public void onSuccess(CardListInfoResponse response) {
                LOGGER.debug("getCompleteCardListInfo.onSuccess: {}", response);

                // Each call returns a single task for that provider's whole card list, so one
                // failing card fails the list for that provider.
                Task<List<WalletCardInfo>> googleTaskList = syncAllCardsWithWalletProviderData(inputCardDataList, WalletProviderId.GOOGLE_PAY, response.getCardInfoList());
                Task<List<WalletCardInfo>> samsungTaskList = syncAllCardsWithWalletProviderData(inputCardDataList, WalletProviderId.SAMSUNG_PAY, response.getCardInfoList());

                CardInfoListTaskCompletion completion = new CardInfoListTaskCompletion(listener, inputCardDataList, configuration.isAllowsPartialCardInfo());
                // whenAllComplete succeeds even when a list task failed, so
                // CardInfoListTaskCompletion inspects each task itself. Google is passed first,
                // matching the index it reads for that provider.
                Tasks.whenAllComplete(googleTaskList, samsungTaskList).addOnCompleteListener(completion);
            }

            @Override
            public void onFail(NetworkError networkError) {
                notifyFail(listener, networkError);
            }
        };

        ottService.getCardListInfo(request, apiListener);
    }

    /**
     * Pairs inputs and wallet results by index under the given provider. For example, inputs [A,
     * B] with results [x, y] give A with x and B with y. A size mismatch throws
     * IllegalArgumentException instead of producing a partly paired list.
     */
    private List<CardInfo> mergeCards(final WalletProviderId walletProviderId, final List<InputCardData> inputCardDataList, final List<WalletCardInfo> cardInfoResponse) {
        if (inputCardDataList.size() == cardInfoResponse.size()) {
            List<CardInfo> resultList = new ArrayList<>();

            for (int i = 0; i < inputCardDataList.size(); ++i) {
                InputCardData inputCardData = inputCardDataList.get(i);
                CardInfo cardInfo = CardInfo.fromInputCardData(inputCardData);
                WalletCardInfo walletCardInfo = cardInfoResponse.get(i);
                cardInfo.setWalletCardInfo(walletProviderId, walletCardInfo);
                resultList.add(cardInfo);
            }
            return resultList;
        } else {
            throw new IllegalArgumentException("Different size of input and output data");
        }

    }

    /**
     * Used on the non-partial path, where both provider lists come from successful tasks. Unequal
     * sizes throw IllegalArgumentException, which the caller's catch block turns into an
     * NPayError.
     */
    private static List<CardInfo> mergeMultipleWalletsCardData(final List<InputCardData> inputCardDataList, final List<WalletCardInfo> googleCardList, final List<WalletCardInfo> samsungCardList) {
        if (inputCardDataList.size() == googleCardList.size() && googleCardList.size() == samsungCardList.size()) {
            return createMergedList(inputCardDataList, googleCardList, samsungCardList);
        } else {
            throw new IllegalArgumentException("Different size of input and output data");
        }

    }

    /**
     * Builds one CardInfo per input and adds each provider's entry from the same index. A null
     * provider list, which the partial path uses for a failed provider, leaves that provider
     * unset. Sizes are not checked here. For example, with two cards, a Google list [g0, g1] and a
     * null Samsung list, both cards get only Google data.
     */
    private static List<CardInfo> createMergedList(final List<InputCardData> inputCardDataList, final List<WalletCardInfo> googleCardList, final List<WalletCardInfo> samsungCardList) {
        List<CardInfo> resultList = new ArrayList<>();

        for (int i = 0; i < inputCardDataList.size(); ++i) {
            InputCardData inputCardData = inputCardDataList.get(i);
            CardInfo cardInfo = CardInfo.fromInputCardData(inputCardData);

            if (googleCardList != null) {
                WalletCardInfo googleCardInfo = googleCardList.get(i);
                cardInfo.setWalletCardInfo(WalletProviderId.GOOGLE_PAY, googleCardInfo);
            }

            if (samsungCardList != null) {
                WalletCardInfo samsungCardInfo = samsungCardList.get(i);
                cardInfo.setWalletCardInfo(WalletProviderId.SAMSUNG_PAY, samsungCardInfo);
            }

            resultList.add(cardInfo);
        }
        return resultList;
    }

    /**
     * Creates one task per input card, in input order, each matched to its server response by card
     * id. The continuation walks the tasks in that same order. The first canceled task makes the
     * result canceled, and the first failed task makes it fail with that exception. A successful
     * result therefore holds exactly one WalletCardInfo per input card.
     */
    private Task<List<WalletCardInfo>> syncAllCardsWithWalletProviderData(final List<InputCardData> inputCardDataList, final WalletProviderId walletProviderId, final List<CardInfoResponse> cardInfoResponseList) {
        LOGGER.debug("Start sync card list data with wallet provider data... walletProviderId: {}", walletProviderId);

        final List<Task<?>> tasks = new ArrayList<>();
        for (InputCardData inputCardData : inputCardDataList) {

            LOGGER.debug("Generating task for card {}", inputCardData);

            // A card id that the server did not return gives null here, and
            // syncWithWalletProviderData then fails that card's task.
            CardInfoResponse cardInfoResponse = getResponseByCardId(cardInfoResponseList, inputCardData.getCardId());

            Task<WalletCardInfo> task = syncWithWalletProviderData(inputCardData, walletProviderId, cardInfoResponse);

            tasks.add(task);
        }

        LOGGER.debug("Start complete all task... Number of tasks: {}", tasks.size());

        return Tasks.whenAllComplete(tasks).continueWithTask(new Continuation<List<Task<?>>, Task<List<WalletCardInfo>>>() {
            @Override
            public Task<List<WalletCardInfo>> then(Task<List<Task<?>>> task) throws Exception {
                LOGGER.debug("Task list completed: generate continuation task");

                List<WalletCardInfo> resultList = new ArrayList<>();

                for (Task t : task.getResult()) {
                    if (t.isSuccessful()) {
                        resultList.add((WalletCardInfo) t.getResult());
                    } else if (t.isCanceled()) {
                        LOGGER.warn("detected canceled task: notify forCanceled");
                        return Tasks.forCanceled();
                    } else {
                        LOGGER.error("detected failed task: notify forException");
                        Exception exception = t.getException();
                        // A failed task may report no exception, so a generic
                        // IllegalStateException is substituted and forException gets a non-null
                        // value.
                        if (exception == null) exception = new IllegalStateException("Invalid task error");
                        return Tasks.forException(exception);
                    }
                }

                LOGGER.debug("Return the continuation tasks");
                return Tasks.forResult(resultList);
            }
        });
    }

    /**
     * Linear scan that returns the first response whose id equals cardId, or null when none does.
     * Duplicates after the first match are ignored.
     */
    private CardInfoResponse getResponseByCardId(List<CardInfoResponse> cardInfoResponseList, String cardId) {

        for (CardInfoResponse cardInfoResponse : cardInfoResponseList) {
            if (cardInfoResponse.getCardId().equals(cardId)) {
                return cardInfoResponse;
            }
        }

        return null;
    }

    /**
     * Collects the card ids in input order and builds the list request for the given provider id,
     * which may be ALL.
     */
    private CardListInfoRequest createCardListRequest(final List<InputCardData> inputCardDataList, WalletProviderId walletProviderId) {
        final List<String> cardIdList = new ArrayList<>();

        for (InputCardData inputCardData : inputCardDataList) {
            cardIdList.add(inputCardData.getCardId());
        }

        return CardListInfoRequest.fromCardListAndWP(cardIdList, walletProviderId);
    }

    /**
     * The server is asked about the given provider only. ALL is sent to the server, but
     * syncWithWalletProviderData then rejects it with a failed task. The CardInfo that is returned
     * carries only this provider's entry.
     */
    private void getCardInfoImpl(final InputCardData inputCardData, final WalletProviderId walletProviderId, final NPayApiResultListener<CardInfo> listener) {
        CardInfoRequest request = new CardInfoRequest();
        request.setCardId(inputCardData.getCardId());
        request.setWalletProviderId(walletProviderId);

        ApiListener<CardInfoResponse> apiListener = new ApiListener<CardInfoResponse>() {
            @Override
            public void onSuccess(CardInfoResponse response) {
                Task<WalletCardInfo> task = syncWithWalletProviderData(inputCardData, walletProviderId, response);
                task.addOnCompleteListener(new OnCompleteListenerImpl<WalletCardInfo>(listener) {
                    @Override
                    public void onSuccess(WalletCardInfo walletCardInfo) {
                        CardInfo cardInfo = new CardInfo(inputCardData.getCardId(), inputCardData.getCardScheme());
                        cardInfo.setWalletCardInfo(walletProviderId, walletCardInfo);
                        listener.onSuccess(cardInfo);
                    }
                });
            }

            @Override
            public void onFail(NetworkError networkError) {
                notifyFail(listener, networkError);
            }
        };

        ottService.getCardInfo(request, apiListener);
    }

    /**
     * Maps a server-side failure to an NPayError through NPayErrorUtils before notifying the
     * listener.
     */
    private static void notifyFail(NPayApiResultListener<?> listener, NetworkError networkError) {
        NPayError error = NPayErrorUtils.fromNetworkError(networkError);
        listener.onError(error);
    }

    /**
     * Overload for wallet-side failures. It uses the default NPayErrorUtils mapping and logs the
     * resulting error.
     */
    private static void notifyFail(NPayApiResultListener<?> listener, AndroidWalletsError aw_error) {
        NPayError npay_error = NPayErrorUtils.defaultNPayError(aw_error);
        LOGGER.debug("generated NPayError: {}", npay_error);
        listener.onError(npay_error);
    }

    /**
     * Think of this as a facade of the other private helper methods.
     */
    private Task<WalletCardInfo> syncWithWalletProviderData(final InputCardData inputCardData, final WalletProviderId walletProviderId, final CardInfoResponse cardInfoResponse) {
        // Only a concrete provider can be synced. Null and ALL give a failed task, so joins over
        // many cards still complete.
        if (walletProviderId != null && walletProviderId != WalletProviderId.ALL) {

            // A card that the server left out fails the task, as a missing provider entry does.
            if (cardInfoResponse == null) {
                return Tasks.forException(new IllegalArgumentException("CardInfoResponse is null. Condition not allowed"));
            }
            // These are the server's entries for each provider. createProviderSyncTask picks the
            // entry for this provider.
            List<WalletProviderCardData> walletProviderCardDataList = cardInfoResponse.getWalletProviderCardData();

            return createProviderSyncTask(walletProviderId, inputCardData, walletProviderCardDataList);
        } else {
            return Tasks.forException(new IllegalArgumentException("Invalid walletProviderId parameter"));
        }
    }

    /**
     * Resolves the wallet and the server entry for the same provider id, then merges them.
     * getWalletProvider would throw for any other id, but syncWithWalletProviderData has already
     * filtered out null and ALL.
     */
    private Task<WalletCardInfo> createProviderSyncTask(final WalletProviderId walletProviderId,
                                                        final InputCardData inputCardData,
                                                        final List<WalletProviderCardData> walletProviderCardDataList) {
        WalletProvider walletProvider = getWalletProvider(walletProviderId);

        final WalletProviderCardData cardData = getWPCardDataByWPId(walletProviderCardDataList, walletProviderId);

        return mergeCardDataWithProvider(cardData, inputCardData, walletProvider);
    }

    /**
     * Set the WalletCardInfo data merging the
     * {@link com.fenlenix.nexi.pay.sdk.network.dto.CardInfoResponse} with the {@link WalletProvider}.
     */
    private Task<WalletCardInfo> mergeCardDataWithProvider(WalletProviderCardData cardData, InputCardData inputCardData, WalletProvider walletProvider) {

        // The result depends on the server entry. An ELIGIBLE entry with tokens is synced with the
        // wallet through TokenListSyncTask. An ELIGIBLE entry whose token list is null or empty
        // gives WalletCardInfo.eligible(). Any other eligibility gives notEligible(). A missing
        // entry gives a failed task. For example, an ELIGIBLE entry with two remote tokens starts
        // a sync, and its task becomes this card's result.
        if (cardData != null) {

            final boolean isEligible = cardData.getEligibility() == WalletProviderCardData.Eligibility.ELIGIBLE;

            if (isEligible) {
                List<RemoteTokenData> remoteTokenList = cardData.getTokenList();
                if (remoteTokenList != null && !remoteTokenList.isEmpty()) {
                    // sync is called with this wallet before the task is returned, so the caller
                    // receives the task of a sync that has already been started.
                    TokenListSyncTask tokenListSyncTask = new TokenListSyncTask(inputCardData, remoteTokenList);
                    tokenListSyncTask.sync(walletProvider);
                    return tokenListSyncTask.asTask();
                } else {
                    return Tasks.forResult(WalletCardInfo.eligible());
                }

            } else {
                return Tasks.forResult(WalletCardInfo.notEligible());
            }

        } else {
            return Tasks.forException(new IllegalArgumentException("WalletProviderCardData is null. Condition not allowed"));
        }
    }

    /**
     * Compares provider ids by identity, which is exact for enum constants. Returns the first
     * match, or null when the server sent no entry for this provider.
     */
    private WalletProviderCardData getWPCardDataByWPId(List<WalletProviderCardData> wpCardDataList, WalletProviderId walletProviderId) {
        for (WalletProviderCardData walletProviderCardData : wpCardDataList) {
            WalletProviderId nextWpId = walletProviderCardData.getWalletProvider();
            if (nextWpId == walletProviderId) {
                return walletProviderCardData;
            }
        }

        return null;
    }

    /**
     * The card id and provider id are checked first and throw synchronously. The chain is: wallet
     * info from the device, then a server provision call with the card, provider, device and
     * wallet ids, then the encrypted card data from the server handed to the wallet's provisioning
     * flow. Wallet and network errors at each step end at the listener.
     */
    @Override
    public void provisionCard(Activity activity, final ProvisionRequest provisionRequest, final NPayApiResultListener<ProvisionResult> listener) {
        assertCardIdNotNullOrEmpty(provisionRequest.getCardId());
        assertNotNull(provisionRequest.getWalletProviderId());

        // Only a weak reference is held across the asynchronous steps, so a closed activity can be
        // collected. The activity is checked again before it is used.
        final WeakReference<Activity> safeActivityRef = new WeakReference<>(activity);

        // ALL throws IllegalArgumentException here, before any wallet or server call.
        WalletProvider walletProvider = getWalletProvider(provisionRequest.getWalletProviderId());

        walletProvider.getWalletInfo(new WalletDataListener() {
            @Override
            public void onSuccess(WalletInfo walletInfo) {
                ProvisionRequestData provisionRequestData = createProvisionRequestData(provisionRequest, walletInfo);

                // return EncryptedCardData from server
                ottService.provisionCard(provisionRequestData, new ApiListener<EncryptedCardDataPassThrough>() {
                    @Override
                    public void onSuccess(EncryptedCardDataPassThrough result) {
                        ProvisionCardData request = createProvisionCardRequest(provisionRequest, result);

                        switch (provisionRequest.getWalletProviderId()) {
                            case GOOGLE_PAY:
                            case SAMSUNG_PAY:
                                WalletProvider walletProvider = getWalletProvider(provisionRequest.getWalletProviderId());
                                startPushTokenizeOnWalletProvider(walletProvider, safeActivityRef, listener, request, provisionRequest);
                                break;
                            default:
                                sendInvalidSupportedWallet(listener);
                        }
                    }

                    @Override
                    public void onFail(NetworkError networkError) {
                        notifyFail(listener, networkError);
                    }
                });
            }

            @Override
            public void onError(AndroidWalletsError aw_error) {
                NPayError npay_error = NPayErrorUtils.defaultNPayError(aw_error);
                listener.onError(npay_error);
            }
        });
    }

    /**
     * Maps the two concrete ids to their wallet fields. ALL throws IllegalArgumentException, and a
     * null id throws NullPointerException from the switch.
     */
    private WalletProvider getWalletProvider(WalletProviderId walletProviderId) {
        switch (walletProviderId) {
            case GOOGLE_PAY:
                return googlePayWallet;
            case SAMSUNG_PAY:
                return samsungPayWallet;
            default:
                throw new IllegalArgumentException("walletProvider != GOOGLE_PAY && walletProvider != SAMSUNG_PAY");
        }
    }

    private void sendInvalidSupportedWallet(NPayApiResultListener<?> listener) {
        sendInvalidArgument(listener, "Invalid SupportedWallet argument");
    }

    /**
     * Sends the listener an NPayError in the INVALID_ARGUMENT category with the given message.
     */
    private void sendInvalidArgument(NPayApiResultListener<?> listener, String errorMessage) {
        NPayError error = new NPayError(NPayError.Category.INVALID_ARGUMENT);
        error.setErrorMessage(errorMessage);
        listener.onError(error);
    }

    /**
     * If the activity has been collected, is finishing or is destroyed when the server reply
     * arrives, the listener gets the activity-dead error and the wallet flow does not start. On
     * success the listener is told DONE at once, and the server confirmation runs separately.
     */
    private void startPushTokenizeOnWalletProvider(WalletProvider walletProvider,
                                                   WeakReference<Activity> activityWeakReference,
                                                   final NPayApiResultListener<ProvisionResult> listener,
                                                   ProvisionCardData provisionCardData,
                                                   final ProvisionRequest provisionRequest) {
        final Activity internalActivity = activityWeakReference.get();

        if (internalActivity != null && !internalActivity.isFinishing() && !internalActivity.isDestroyed()) {

            walletProvider.startProvisionCard(internalActivity, provisionCardData, new ProvisionCardListener() {
                @Override
                public void onSuccess(Bundle result) {
                    ProvisionResult provisionResult = new ProvisionResult(ProvisionResult.Status.DONE);
                    // The confirmation is posted before onSuccess but runs later on the main
                    // thread, so the caller sees DONE whatever the confirmation's outcome.
                    confirmProvision(provisionRequest, result);
                    listener.onSuccess(provisionResult);
                }

                @Override
                public void onError(AndroidWalletsError aw_error) {
                    NPayError npay_error = NPayErrorUtils.defaultNPayError(aw_error);
                    listener.onError(npay_error);
                }
            });

        } else {
            NPayError error = createActivityDeadError();
            listener.onError(error);
        }

    }

    /**
     * Posts to the main-thread handler a server call that sends the card id and the token
     * reference id from the wallet's result bundle. Its outcome is only logged and is never
     * reported to a listener.
     */
    private void confirmProvision(final ProvisionRequest provisionRequest, final Bundle bundle) {
        internalHandler.post(new Runnable() {
            @Override
            public void run() {
                ConfirmProvisionRequest confirmProvisionRequest = new ConfirmProvisionRequest();
                confirmProvisionRequest.setCardId(provisionRequest.getCardId());

                // When the bundle lacks the token reference key, UNKNOWN is sent as the id.
                String tokenRefId = bundle.getString(WalletProvider.PROVISIONED_TOKEN_REF_ID_KEY, "UNKNOWN");
                confirmProvisionRequest.setTokenReferenceId(tokenRefId);

                ApiListener<ConfirmProvisionResponse> apiListener = new ApiListener<ConfirmProvisionResponse>() {
                    @Override
                    public void onSuccess(ConfirmProvisionResponse response) {
                        LOGGER.info("Confirm provision done: {}", response);
                    }

                    @Override
                    public void onFail(NetworkError networkError) {
                        LOGGER.warn("Confirm provision fail: {}", networkError);
                    }
                };

                ottService.confirmProvision(confirmProvisionRequest, apiListener);
            }
        });
    }

    /**
     * Return the Activity dead error.
     */
    private NPayError createActivityDeadError() {
        // The code ERROR_CODE_ACTIVITY_DEAD is what tells this error apart from other
        // GENERIC_ERROR results.
        NPayError activityDeadError = new NPayError(NPayError.Category.GENERIC_ERROR);
        activityDeadError.setErrorCode(NPayError.ERROR_CODE_ACTIVITY_DEAD);
        activityDeadError.setErrorMessage("Activity instance is dead");
        return activityDeadError;
    }

    /**
     * Builds the wallet's input from two sources: the token service provider, extras, card type,
     * last four digits and display name come from the caller's request, and the encrypted card
     * data comes from the server reply, wrapped in EncryptedCardData.
     */
    private ProvisionCardData createProvisionCardRequest(ProvisionRequest provisionRequest, EncryptedCardDataPassThrough result) {
        TSP tsp = provisionRequest.getTokenServiceProvider();

        EncryptedCardData encryptedCardData = new EncryptedCardData(result.getEncryptedCardData());
        final Bundle extra = provisionRequest.getExtra();
        final ProvisionCardData request = new ProvisionCardData(tsp, encryptedCardData, extra);

        request.setCardType(provisionRequest.getCardType());
        request.setLast4(provisionRequest.getLast4());
        request.setDisplayName(provisionRequest.getDisplayName());

        return request;
    }

    /**
     * Every activity result is offered to both wallets, and the result code and data are passed
     * through unchanged. The method returns true when at least one wallet reports that it handled
     * the result.
     */
    @Override
    public boolean forwardActivityResult(final int requestCode, final int resultCode, final Intent data) {
        boolean googleProcessed = googlePayWallet.onActivityResult(requestCode, resultCode, data);
        boolean samsungProcessed = samsungPayWallet.onActivityResult(requestCode, resultCode, data);

        return googleProcessed || samsungProcessed;
    }

    @Override
    public void processIdVerification(IdVerificationRequest idVerificationRequest, final NPayApiResultListener<IdVerificationResult> listener) {
        IdVerificationData data = createVerificationData(idVerificationRequest);

        ApiListener<AuthCodeData> apiListener = new ApiListener<AuthCodeData>() {
            @Override
            public void onSuccess(AuthCodeData data) {
            }

            @Override
            public void onFail(NetworkError error) {
                notifyFail(listener, error);
            }
        };

        ottService.idVerification(data, apiListener);
    }

    @Override
    public void setSessionId(String sessionId) {
        // Session state lives in the network manager. The three session methods only delegate to
        // it, so they need initialize to have run.
        networkManager.setSessionId(sessionId);
    }

    @Override
    public boolean isSessionAvailable() {
        return networkManager.isSessionAvailable();
    }

    @Override
    public void clearSession() {
        networkManager.clearSession();
    }

    /**
     * The server request combines the caller's card and provider ids with the device and wallet
     * ids read from the wallet.
     */
    private ProvisionRequestData createProvisionRequestData(ProvisionRequest provisionRequest, WalletInfo walletInfo) {
        ProvisionRequestData request = new ProvisionRequestData();
        request.setCardId(provisionRequest.getCardId());
        request.setWalletProvider(provisionRequest.getWalletProviderId());
        request.setDeviceId(walletInfo.getDeviceId());
        request.setWalletId(walletInfo.getWalletId());
        return request;
    }

    private IdVerificationData createVerificationData(IdVerificationRequest idVerificationRequest) {
        return null;
    }

    /**
     * Rejects only null. ALL passes this check and is handled by the method that is called next.
     */
    private void assertNotNull(WalletProviderId walletProviderId) {
        if (walletProviderId == null) {
            throw new IllegalArgumentException("supportedWallet is null");
        }
    }

    /**
     * Null and empty card ids throw on the caller's thread before any asynchronous work starts.
     */
    private void assertCardIdNotNullOrEmpty(String cardId) throws IllegalArgumentException {
        if (cardId == null || cardId.isEmpty()) {
            throw new IllegalArgumentException("cardId is null or empty");
        }
    }

    /**
     * Null or empty lists throw, so the list methods never send an empty request to the server.
     */
    private void assertNotNullOrEmpty(List<?> list) {
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException("Invalid null or empty list parameter");
        }
    }

    /**
     * The exception is passed as an argument for the second placeholder.
     */
    private static void logTaskError(Exception exception, WalletProviderId id) {
        LOGGER.error("Error in {} Task: {}", id, exception);
    }

    /**
     * Completion handler for the two per-provider list tasks joined in getCompleteCardListInfo.
     * When partial info is allowed, a failed provider becomes a null list and the cards simply
     * lack that provider. Otherwise a failed provider's getResult throws, and the catch block
     * reports the exception as an NPayError.
     */
    private static class CardInfoListTaskCompletion extends OnCompleteListenerImpl<List<Task<?>>> {
        private static final Logger LOGGER = DELoggerFactory.getLogger(CardInfoListTaskCompletion.class);

        /**
         * The input cards in request order. Results are merged with them by index.
         */
        private final List<InputCardData> inputCardDataList;
        /**
         * Copied from the configuration when this handler is created, after the server has
         * responded.
         */
        private final boolean allowsPartialCardInfo;

        protected CardInfoListTaskCompletion(final NPayApiResultListener<?> listener, List<InputCardData> inputCardDataList, final boolean allowsPartialCardInfo) {
            super(listener);
            this.inputCardDataList = inputCardDataList;
            this.allowsPartialCardInfo = allowsPartialCardInfo;
        }

        @Override
        public void onSuccess(List<Task<?>> tasks) {
            try {
                // Index 0 is Google Pay and index 1 is Samsung Pay, the order in which the tasks
                // were passed to whenAllComplete.
                Task<List<WalletCardInfo>> googleTask = (Task<List<WalletCardInfo>>) tasks.get(0);
                Task<List<WalletCardInfo>> samsungTask = (Task<List<WalletCardInfo>>) tasks.get(1);

                List<CardInfo> listResult;
                if (allowsPartialCardInfo) {
                    LOGGER.debug("allowsPartialCardInfo in taskList: process single providers");

                    List<WalletCardInfo> googleWallet = getWalletProviderCardInfoList(googleTask, WalletProviderId.GOOGLE_PAY);
                    List<WalletCardInfo> samsungWallet = getWalletProviderCardInfoList(samsungTask, WalletProviderId.SAMSUNG_PAY);

                    listResult = NPayApiClientImpl.createMergedList(inputCardDataList, googleWallet, samsungWallet);
                } else {

                    List<WalletCardInfo> googleCardList = getTaskResultAsList(googleTask);
                    List<WalletCardInfo> samsungCardList = getTaskResultAsList(samsungTask);

                    listResult = NPayApiClientImpl.mergeMultipleWalletsCardData(inputCardDataList, googleCardList, samsungCardList);
                }

                getTypedListener().onSuccess(listResult);
            } catch (Exception ex) {
                LOGGER.error("Exception in onSuccess: {} {}", ex.getMessage(), ex);
                getTypedListener().onError(NPayErrorUtils.fromException(ex));
            }

        }

        /**
         * Returns the result list of a successful task. Otherwise it logs the error and returns
         * null, which createMergedList treats as no data for that provider.
         */
        private List<WalletCardInfo> getWalletProviderCardInfoList(Task<?> task, WalletProviderId walletProviderId) {
            if (task.isSuccessful()) {
                return getTaskResultAsList(task);
            } else {
                logTaskError(task.getException(), walletProviderId);
                return null;
            }
        }

        /**
         * The cast is unchecked. On the non-partial path, getResult throws for a failed task, and
         * onSuccess catches that exception.
         */
        private static <T> List<T> getTaskResultAsList(Task<?> task) {
            return (List<T>) task.getResult();
        }
    }


}
