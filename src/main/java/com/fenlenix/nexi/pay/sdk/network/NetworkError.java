/*
 * Describes a failed network request by category, optional code and message, and an Android Bundle
 * of extra data. Instances come from newBuilder(category). Its setters chain, and build() copies
 * the collected values into a new object. The error itself has no setters, so its fields stay as
 * built.
 */
package com.fenlenix.nexi.pay.sdk.network;

import android.os.Bundle;

public class NetworkError {

    private Category errorCategory;
    private String errorCode;
    private String errorMessage;
    private Bundle data;

    public Category getErrorCategory() {
        return errorCategory;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Bundle getData() {
        return data;
    }

    /**
     * Package-private, so code outside this package has to go through the Builder.
     */
    NetworkError() {
    }

    public static Builder newBuilder(Category errorCategory) {
        return new Builder(errorCategory);
    }

    /**
     * Any field left unset stays null in the built error, and the same builder can call build()
     * again to make further errors from its current values.
     */
    public static class Builder {
        private Category errorCategory;
        private String errorCode;
        private String errorMessage;
        private Bundle data;

        private Builder(Category errorCategory) {
            this.errorCategory = errorCategory;
        }

        public Builder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder setData(Bundle data) {
            this.data = data;
            return this;
        }

        public NetworkError build() {
            NetworkError networkError = new NetworkError();
            networkError.errorCategory = errorCategory;
            networkError.errorCode = errorCode;
            networkError.errorMessage = errorMessage;
            // The Bundle reference is stored as given, not copied, so later changes to that Bundle
            // are visible through getData().
            networkError.data = data;

            return networkError;
        }
    }

    public enum Category {
        CONNECTIVITY("CONNECTIVITY"),
        TIMEOUT("TIMEOUT"),
        SESSION_EXPIRED_OR_INVALID("SESSION_EXPIRED_OR_INVALID"),
        PARSE_ERROR("PARSE_ERROR"),
        MOTIF_ERROR("MOTIF_ERROR"),
        OTHER("OTHER");

        private final String name;

        /**
         * Each name matches its constant's identifier, so getName() returns the same text as
         * name(); for example, TIMEOUT gives "TIMEOUT".
         */
        private Category(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
