/*
 * Describes a failed server request as an ErrorCode plus a free-text description; ErrorCode lists
 * the failure categories, from generic errors and timeouts to missing connectivity, SSL, security,
 * proxy and VPN problems.
 */
package com.fenlenix.de.motifconnector;

/**
 * Contains information describing an error resulting from a server request execution.
 */
public interface DEServerResultFailure {

    /**
     * An enumeration of all possible error codes.
     */
    enum ErrorCode {

        /**
         * The code describing this error code.
         */
        GENERIC_ERROR("GENERIC_ERROR"),

        /**
         * The code describing this error code.
         */
        TIMED_OUT("TIMED_OUT"),

        /**
         * The code describing this error code.
         */
        NOT_CONNECTED_TO_INTERNET("NOT_CONNECTED_TO_INTERNET"),

        /**
         * The code describing this error code.
         */
        SSL_ERROR("SSL_ERROR"),

        /**
         * The code describing this error code.
         */
        SECURITY_EXCEPTION("SECURITY_EXCEPTION"),

        /**
         * The code describing this error code.
         */
        PROXY_ERROR("PROXY_ERROR"),

        /**
         * The code describing this error code.
         */
        VPN_ERROR("VPN_ERROR")
        ;

        /**
         * Each constant's text equals its own name, so toString gives the same value as name(),
         * for example "TIMED_OUT".
         */
        private final String stringRepresentation;

        ErrorCode(String stringRepresentation) {
            this.stringRepresentation = stringRepresentation;
        }

        /**
         * Overrides Enum.toString to return the stored text; changing a constant's string changes
         * what toString prints but not name() or valueOf lookups.
         */
        @Override
        public String toString() {
            return this.stringRepresentation;
        }
    }

    /**
     * Retrieves the error's code.
     *
     * @return The error's code.
     */
    ErrorCode getErrorCode();

    /**
     * Retrieves a detailed description of the error.
     *
     * @return A detailed description of the error.
     */
    String getFailureDescription();
}
