package com.fenlenix.nexi.pay.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error class for all async operations.
 */

public class NPayError implements Parcelable {

    /**
     * Error code for operations whose Activity is no longer alive.
     */
    public static final String ERROR_CODE_ACTIVITY_DEAD = "ERROR_CODE_ACTIVITY_DEAD";
    /**
     * SDK error categories
     */
    public enum Category {
        /**
         * Problem with Internet connection: timeout, no connection, error on Internet.
         */
        NETWORK_ERROR,

        /**
         * Internal security errors inside Wallet provider
         */
        SECURITY_ERROR,

        /**
         * Error about request format.
         */
        INVALID_ARGUMENT,

        /**
         * Error about an expired or damaged session.
         */
        INVALID_SESSION,

        /**
         * Error about user's account not enabled or with problems
         */
        INVALID_ACCOUNT,

        /**
         * SDK response parsing error
         */
        REQUEST_RESPONSE_PARSE,

        /**
         * Operation not supported.
         */
        NOT_SUPPORTED,

        /**
         * Generic Wallet Provider related error
         */
        WALLET_PROVIDER_ERROR,

        /**
         * Generic MOTIF-related error.
         */
        MOTIF_ERROR,

        /**
         * Generic NEXI backend side related error.
         */
        NEXI_ERROR,

        /**
         * An error is generated from some canceled operation.
         */
        CANCELED,

        /**
         * Generic error from the SDK / backend, which has no further details.
         */
        GENERIC_ERROR,

        /**
         * Some kind of resolution is needed before the operation can go on.
         */
        RESOLUTION_REQUIRED,
        /**
         * The wallet is not ready for use, some interaction or other actions are needed before issuing further requests.
         */
        WALLET_NOT_READY, WALLET_UPDATE_REQUIRED
    }


    /**
     * Only errorCode, errorMessage and details go through a Parcel, so category is null on an
     * error rebuilt from one.
     */
    private Category category;
    private String errorCode;
    private String errorMessage;
    private Bundle details;





    /**
     * Must read in the same order writeToParcel writes: code, message, details.
     */
    protected NPayError(Parcel in) {
        errorCode = in.readString();
        errorMessage = in.readString();
        details = in.readBundle();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances.
     */
    public static final Creator<NPayError> CREATOR = new Creator<NPayError>() {
        @Override
        public NPayError createFromParcel(Parcel in) {
            return new NPayError(in);
        }

        @Override
        public NPayError[] newArray(int size) {
            return new NPayError[size];
        }
    };

    /**
     * Create an error.
     *
     * @param category  error category
     */


    public NPayError(Category category) {
        // errorCode, errorMessage and details stay null until set.
        this.category = category;
    }


    /**
     * Create an error.
     *
     * @param category     error category
     * @param errorMessage error message
     */

    public NPayError(Category category, String errorMessage) {
        this.category = category;
        this.errorMessage = errorMessage;
    }


    @Override
    public int describeContents() {
        // The contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order.
        dest.writeString(this.errorCode);
        dest.writeString(this.errorMessage);
        dest.writeBundle(this.details);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Bundle getDetails() {
        return details;
    }

    public void setDetails(final Bundle details) {
        this.details = details;
    }

    @Override
    public String toString() {

        return "NPayError{" +
        "category=" + category +
        ", errorCode='" + errorCode + '\'' +
        ", errorMessage='" + errorMessage + '\'' +
        ", details=" + details +
        '}';
    }
}
