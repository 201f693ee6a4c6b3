/*
 * Adapts the Samsung Pay SDK to the common wallet API by turning each wallet operation into an
 * asynchronous SDK call whose anonymous listener converts the SDK result into this library's
 * models. The constructor builds one PartnerInfo from the configuration and hands it to both the
 * SamsungPay client, used for status, wallet info, activation and the update page, and the
 * CardManager, used to add and list cards. Every SDK failure is converted by
 * ErrorUtils.fromCommonStatusSDKError before reaching the caller's onError. activateWallet reuses
 * the status query and picks a resolution from its result. Both token status queries list the
 * issuer's cards and resolve each TokenReference through the TokenMatcher chosen at construction,
 * using NOT_FOUND when it returns null.
 */
package com.fenlenix.androidwallets.samsungpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.card.AddCardInfo;
import com.samsung.android.sdk.samsungpay.v2.card.AddCardListener;
import com.samsung.android.sdk.samsungpay.v2.card.Card;
import com.samsung.android.sdk.samsungpay.v2.card.CardManager;
import com.samsung.android.sdk.samsungpay.v2.card.GetCardListener;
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
import com.fenlenix.androidwallets.models.provision.ProvisionCardData;
import com.fenlenix.androidwallets.samsungpay.matchers.Last4DigitsExtMatcher;
import com.fenlenix.androidwallets.samsungpay.matchers.TokenMatcher;
import com.fenlenix.androidwallets.samsungpay.matchers.TokenReferenceIdMatcher;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class SamsungPayWallet extends AbstractAndroidWallet {

    private static final String SAMSUNG_PAY_WALLET     = "SAMSUNG";
    private static final Logger LOGGER                 = DELoggerFactory.getLogger(SamsungPayWallet.class);

    /**
     * Created once in initSDK and shared by every status, wallet-info and activation call.
     */
    private SamsungPay              samsungPay;
    /**
     * Created in initSDK with the same PartnerInfo as samsungPay; used to add cards and to list
     * the issuer's cards for token status.
     */
    private CardManager             cardManager;
    private final SamsungPayConfiguration   configuration;
    /**
     * Chosen once in initTokenMatcher; it decides how an SDK Card is tied to a TokenReference in
     * both getTokenStatus and getTokensStatus.
     */
    private TokenMatcher            tokenMatcher;

    public SamsungPayWallet(Context context, SamsungPayConfiguration configuration) {
        super(context);
        LOGGER.debug("constructor: {}", configuration);
        this.configuration = configuration;
        // init has to run after configuration is assigned, because both initSDK and
        // initTokenMatcher read it.
        init();
    }

    private void init() {
        LOGGER.debug("init");
        initSDK();
        initTokenMatcher();
    }

    private void initTokenMatcher() {
        // The configuration flag selects matching by last four digits; otherwise cards are matched
        // by token reference id.
        if (configuration.isUseLast4DigitsMatcher()) {
            tokenMatcher = new Last4DigitsExtMatcher();
        } else {
            tokenMatcher = new TokenReferenceIdMatcher();
        }
    }

    private void initSDK() {
        LOGGER.debug("initSDK");
        String partnerServiceId = configuration.getPartnerServiceId();
        String issuerName = configuration.getIssuerName();
        LOGGER.debug("initSDK partnerServiceId: {} ; issuerName: {}", partnerServiceId, issuerName);
        // The PartnerInfo bundle carries the service type as the string form of
        // SpaySdk.ServiceType.APP2APP and the issuer name from the configuration.
        Bundle bundle = new Bundle();
        bundle.putString("PartnerServiceType", SpaySdk.ServiceType.APP2APP.toString());
        bundle.putString("issuerName", issuerName);
        LOGGER.debug("try to create patnerInfo");
        // A single PartnerInfo instance is passed to both SDK clients below, so they use the same
        // partner service id and issuer.
        PartnerInfo partnerInfo = new PartnerInfo(partnerServiceId, bundle);
        LOGGER.debug("init samsungPay instance");
        samsungPay = new SamsungPay(getContext(), partnerInfo);
        LOGGER.debug("init cardManager instance");
        cardManager = new CardManager(getContext(), partnerInfo);
    }

    @Override
    public String getId() {
        // Constant identifier for this wallet, the same for every instance.
        return SAMSUNG_PAY_WALLET;
    }

    @Override
    public void getWalletStatus(final WalletStatusListener listener) {
        LOGGER.debug("getWalletStatus");
        // The work is in getWalletStatusImpl so that activateWallet can run the same query with
        // its own listener.
        getWalletStatusImpl(listener);
    }

    private void getWalletStatusImpl(final WalletStatusListener listener) {
        samsungPay.getSamsungPayStatus(new StatusListener() {
            @Override
            public void onSuccess(int status, Bundle bundle) {
                LOGGER.debug("getWalletStatus.onSuccess status: {} ; bundle: {}", status, bundle);
                // The SDK status code and bundle are mapped to a WalletStatus before the caller is
                // notified.
                WalletStatus walletStatus = createStatusBySDKResponse(status, bundle);
                listener.onStatusReceived(walletStatus);
            }

            @Override
            public void onFail(int statusCode, Bundle bundle) {
                LOGGER.error("getWalletStatus.onFail status {} ; bundle {}", statusCode, bundle);
                // SDK failure codes are converted by the shared ErrorUtils helper, as in every
                // other onFail callback here.
                AndroidWalletsError error = createBySDKError(statusCode, bundle);
                listener.onError(error);
            }
        });

    }

    private WalletStatus createStatusBySDKResponse(int status, Bundle bundle) {
        WalletStatus ws = new WalletStatus();
        // SDK status codes: 0 = not supported, 1 = not ready, 2 = ready
        switch (status) {
            case 0:
                ws.setStatus(WalletStatus.Status.NOT_SUPPORTED);
                break;
            case 1:
                // Bundle.getInt returns 0 when the key is absent, so a missing errorReason falls
                // to the default branch and gives OTHER.
                int errorReason = bundle.getInt("errorReason");

                // -356: setup not completed, -357: app update required
                switch(errorReason) {
                    case -356:
                        ws.setStatus(WalletStatus.Status.NOT_READY);
                        break;
                    case -357:
                        ws.setStatus(WalletStatus.Status.NEED_UPDATE);
                        break;
                    default:
                        ws.setStatus(WalletStatus.Status.OTHER);
                        break;
                }
                break;
            case SamsungPay.SPAY_READY:
                ws.setStatus(WalletStatus.Status.READY);
                break;
        }
        return ws;
    }

    private AndroidWalletsError createBySDKError(int code, Bundle bundle) {
        // Single point through which all SDK failure callbacks turn a code and bundle into an
        // AndroidWalletsError.
        return ErrorUtils.fromCommonStatusSDKError(code, bundle);
    }

    @Override
    public void activateWallet(final Activity activity, final ActivateWalletListener listener) {
        // The status is queried first and decides the action: READY reports activation done with
        // null, a status needing an update opens the SDK update page, NOT_READY starts SDK
        // activation, and any other status, such as NOT_SUPPORTED or OTHER, reports a
        // NOT_SUPPORTED error.
        getWalletStatusImpl(new WalletStatusListener() {
            @Override
            public void onStatusReceived(WalletStatus status) {
                if (status.isReady()) {
                    listener.onActivationDone(null);
                } else {
                    if (status.isUpdateNeeded()) {
                        samsungPay.goToUpdatePage();
                    } else {
                        if (status.getStatus() == WalletStatus.Status.NOT_READY) {
                            samsungPay.activateSamsungPay();
                        } else {
                            listener.onError(new AndroidWalletsError(AndroidWalletsError.NOT_SUPPORTED, "Resolution not supported"));
                        }
                    }
                }
            }

            @Override
            public void onError(AndroidWalletsError error) {
                listener.onError(error);
            }
        });

    }

    @Override
    public void getWalletInfo(final WalletDataListener listener) {
        LOGGER.debug("getWalletInfo");

        // The requested keys must match the keys read back from the result bundle in onSuccess.
        List<String> list = new ArrayList<String>();
        list.add("walletUserId");
        list.add("deviceId");
        samsungPay.getWalletInfo(list, new StatusListener() {
            @Override
            public void onSuccess(int status, Bundle data) {
                LOGGER.debug("getWalletInfo.onSuccess status: {} ; data: {}", status, data);
                String walletId = data.getString("walletUserId");
                String deviceId = data.getString("deviceId");
                // Bundle.getString returns null for a missing key, so either WalletInfo field can
                // be null if the SDK omits it.
                WalletInfo walletInfo = new WalletInfo(walletId, deviceId);
                listener.onSuccess(walletInfo);
            }

            @Override
            public void onFail(int status, Bundle data) {
                LOGGER.error("getWalletInfo.onFail status {} ; bundle {}", status, data);
                AndroidWalletsError error = createBySDKError(status, data);
                listener.onError(error);
            }
        });
    }

    @Override
    public void idVerification(Activity activity, IdVerificationInputData inputData,
            IdVerificationListener listener) {

    }

    @Override
    public void startProvisionCard(Activity activity, ProvisionCardData input, final ProvisionCardListener listener) {
        LOGGER.debug("startProvisionCard");
        // Card type is resolved before any SDK call, so a null card type throws
        // IllegalArgumentException synchronously and no listener callback happens.
        String cardType = resolveCardType(input);
        LOGGER.debug("resolved cardTye : {}", cardType);
        String tokenProvider = resolveTokenProvider(input);
        LOGGER.debug("resolved tokenProvider : {}", tokenProvider);
        // The encrypted card data is passed to the SDK as its Base64 string under the
        // provisionPayload key.
        String payload = input.getEncryptedCardData().getBase64Data();
        LOGGER.debug("payload : {}", payload);
        Bundle bundle = new Bundle();
        bundle.putString("provisionPayload", payload);

        // Built from the resolved card type string, the token provider code (null for an unmapped
        // TSP) and the payload bundle.
        final AddCardInfo addCardInfo = new AddCardInfo(cardType, tokenProvider, bundle);
        cardManager.addCard(addCardInfo, new AddCardListener() {
            @Override
            public void onSuccess(int statusCode, Card cardInfo) {
                LOGGER.debug("startProvisionCard cardManager.addCard().onSuccess status: {} ; card: {}", statusCode, cardInfo);
                Bundle bundle = new Bundle();
                // The caller's result bundle carries the SDK card id under the shared
                // PROVISIONED_TOKEN_REF_ID_KEY, together with the raw status code and the Card
                // itself as a parcelable.
                bundle.putString(PROVISIONED_TOKEN_REF_ID_KEY, cardInfo.getCardId());
                bundle.putInt("statusCode", statusCode);
                bundle.putParcelable("cardData", cardInfo);
                listener.onSuccess(bundle);
            }

            @Override
            public void onFail(int status, Bundle data) {
                LOGGER.error("startProvisionCard.onFail status {} ; bundle {}", status, data);
                AndroidWalletsError error = createBySDKError(status, data);
                listener.onError(error);
            }

            @Override
            public void onProgress(int progressCode, int total, Bundle bundleData) {
                // Progress updates are only logged and are not forwarded to the caller's listener.
                LOGGER.debug("SPAY.addCard... progress: {} / {} ; bundleData: {}", progressCode, total, bundleData);
            }
        });
    }

    /**
     * Maps the token service provider to the SDK's two-letter provider codes, for example
     * TSP.MASTERCARD gives "MC"; any other value gives null.
     */
    private String resolveTokenProvider(ProvisionCardData input) {
        TSP tokenProvider = input.getTokenServiceProvider();
        LOGGER.debug("resolveTokenProvider tokenProvider: {}", tokenProvider);
        if (tokenProvider == TSP.VISA) {
            return "VI";
        } else if (tokenProvider == TSP.MASTERCARD) {
            return "MC";
        } else if (tokenProvider == TSP.AMEX) {
            return "AX";
        } else {
            return null;
        }
    }

    /**
     * Maps the card type to the SDK card type string; CREDIT_DEBIT becomes "PAYMENT", and a null
     * card type throws instead of mapping.
     */
    private String resolveCardType(ProvisionCardData input) {
        LOGGER.debug("resolveCardType... getCardType {}", input.getCardType());
        if (input.getCardType() == null) {
            throw new IllegalArgumentException("CardType is null on provisionCardData");
        }
        switch (input.getCardType()) {
            case DEBIT:
                return "DEBIT";
            case CREDIT:
                return "CREDIT";
            case CREDIT_DEBIT:
                return "PAYMENT";
            default:
                return null;
        }
    }

    @Override
    public void getTokenStatus(final TokenReference tokenReference, final TokenStatusListener listener) {
        LOGGER.debug("getTokenStatus tokenReference {}", tokenReference);
        Bundle bundle = new Bundle();
        // The card list is requested for the configured issuer name only, so tokens of other
        // issuers are not candidates for matching.
        bundle.putString("issuerName", configuration.getIssuerName());
        cardManager.getAllCards(bundle, new GetCardListener() {
            @Override
            public void onSuccess(List<Card> cardList) {
                LOGGER.debug("cardManager.getAllCards cardList:", cardList);
                TokenStatusResult statusResult = findTokenAndCreateStatus(cardList, tokenReference);
                // A null match means no listed card corresponds to the reference, which is
                // reported as NOT_FOUND rather than as an error.
                if (statusResult == null) {
                    LOGGER.debug("tokenStatusResult is null: local card not found for token reference {}", tokenReference);
                    statusResult = new TokenStatusResult(TokenStatusResult.Status.NOT_FOUND);
                }
                LOGGER.debug("statusResult {}", statusResult);
                listener.onStatusReceived(statusResult);
            }

            @Override
            public void onFail(int status, Bundle data) {
                LOGGER.error("getTokenStatus.onFail status {} ; bundle {}", status, data);
                AndroidWalletsError error = createBySDKError(status, data);
                listener.onError(error);
            }
        });
    }

    /**
     * Delegates entirely to the matcher chosen in initTokenMatcher; a null result means no match.
     */
    private TokenStatusResult findTokenAndCreateStatus(List<Card> cardList, TokenReference tokenReference) {
        return tokenMatcher.match(cardList, tokenReference);
    }

    @Override
    public void getTokensStatus(final List<TokenReference> tokenReferenceList, final TokenListStatusListener listener) {
        LOGGER.debug("getTokensStatus tokenReferenceList: {}", tokenReferenceList);
        Bundle bundle = new Bundle();
        bundle.putString("issuerName", configuration.getIssuerName());
        // One getAllCards call serves the whole reference list, and each reference is matched
        // against the same card list.
        cardManager.getAllCards(bundle, new GetCardListener() {
            @Override
            public void onSuccess(List<Card> cardList) {
                LOGGER.debug("cardManager.getAllCards success list: {}", cardList);
                List<TokenStatusResult> statusResponse = new ArrayList<TokenStatusResult>();

                LOGGER.debug("start sync list of tokenReference");
                // Results are added in input order, one per reference, so index i of the result
                // list belongs to reference i; an empty input list yields an empty result list.
                for (TokenReference tokenReference : tokenReferenceList) {
                    LOGGER.debug("start syn tokenReference : {}", tokenReference);
                    TokenStatusResult tokenStatus = findTokenAndCreateStatus(cardList, tokenReference);
                    if (tokenStatus == null) {
                        LOGGER.debug("card not found for tokenReference");
                        // Unmatched references still get an entry, so the result list always has
                        // the same size as the input list.
                        tokenStatus = new TokenStatusResult(TokenStatusResult.Status.NOT_FOUND);
                    }
                    statusResponse.add(tokenStatus);
                }
                LOGGER.debug("sync list result: {}", statusResponse);
                listener.onStatusReceived(statusResponse);
            }

            @Override
            public void onFail(int status, Bundle data) {
                LOGGER.error("getTokensStatus.onFail status {} ; bundle {}", status, data);
                AndroidWalletsError error = createBySDKError(status, data);
                listener.onError(error);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request code, so this wallet handles no activity result here.
        return false;
    }

}
