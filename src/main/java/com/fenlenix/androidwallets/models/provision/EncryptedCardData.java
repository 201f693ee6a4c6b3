/*
 * Wraps card data held as Base64 text.
 */
package com.fenlenix.androidwallets.models.provision;

public class EncryptedCardData {

    private String base64Data;

    public String getBase64Data() {
        return base64Data;
    }

    public EncryptedCardData(String base64Data) {
        this.base64Data = base64Data;
    }

    /**
     * Returns the text's bytes in the default charset, not Base64-decoded; null stays null.
     */
    public byte[] getDataAsBytes() {
        return base64Data == null ? null : base64Data.getBytes();
    }
}
