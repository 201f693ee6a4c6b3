package com.fenlenix.nexi.pay.sdk.network;

/**
 * Each operation carries its default name, e.g. GET_CARD_INFO has "ottGetCardInfo". Renaming a
 * constant leaves that string unchanged.
 */
public enum Operation {

    /* Returns the information about the card */
    GET_CARD_INFO("ottGetCardInfo"),
    /* Returns an array of objects that contain information about the cards */
    GET_CARDS_LIST_INFO("ottGetCardsInfo"),
    /* Provisions a card on the wallet provider application  */
    PROVISION_CARD("ottProvisionCard"),
    /* Confirms the provisioning */
    CONFIRM_PROVISION("ottConfirmProvision"),
    /* Identity verification */
    ID_VERIFICATION("ottIDVerify");

    private final String defaultName;

    Operation(String defaultName) {
        this.defaultName = defaultName;
    }

    public String getDefaultName() {
        return defaultName;
    }
}
