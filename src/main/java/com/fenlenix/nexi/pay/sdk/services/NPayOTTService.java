package com.fenlenix.nexi.pay.sdk.services;

import com.fenlenix.nexi.pay.sdk.network.ApiListener;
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

/**
 * NexiPay OTT for Android service interface.
 * Describes the operations that are offered by the cloud in the OTT channel.
 */
public interface NPayOTTService {

    /**
     * Retrieve the information related to a card.
     *
     * @param data the request data {@link CardInfoRequest}
     */
    void getCardInfo(CardInfoRequest data, ApiListener<CardInfoResponse> listener);

    /**
     * Retrieves the list of card information.
     *
     * @param data the request data {@link CardListInfoRequest}
     */
    void getCardListInfo(CardListInfoRequest data, ApiListener<CardListInfoResponse> listener);

    /**
     * Provisioning the Payment Card.
     *
     * @param data the data to provision the payment card {@link ProvisionRequestData}
     */
    void provisionCard(ProvisionRequestData data, ApiListener<EncryptedCardDataPassThrough> listener);

    /**
     * Confirm the tokenisation of the card
     *
     * @param data the data to confirm the provisioning of a card {@link ConfirmProvisionRequest}
     */
    void confirmProvision(ConfirmProvisionRequest data, ApiListener<ConfirmProvisionResponse> listener);

    /**
     * Verifies the user identity and returns the authorization code.
     *
     * @param data the data to enter in order to receive the authorization code. {@link IdVerificationData}
     */
    void idVerification(IdVerificationData data, ApiListener<AuthCodeData> listener);
}
