/*
 * Holds a failure as an error code plus description. Both come either from the caller or from the
 * type of an exception.
 */
package com.fenlenix.de.motifconnector;

import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

public class DefaultResultFailure implements DEServerResultFailure {

    private ErrorCode errorCode;
    private String description;

    public DefaultResultFailure(ErrorCode errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    /**
     * The first matching branch wins. NoDataConnectionException maps to NOT_CONNECTED_TO_INTERNET,
     * either timeout type maps to TIMED_OUT, and any SSLException subclass, such as
     * SSLHandshakeException, maps to SSL_ERROR. SecurityException maps to SECURITY_EXCEPTION, and
     * everything else is GENERIC_ERROR. The description is the exception's toString. A null
     * exception falls through to GENERIC_ERROR and then throws on toString.
     */
    public DefaultResultFailure(Exception exception) {
        if (exception instanceof NoDataConnectionException) {
            errorCode = ErrorCode.NOT_CONNECTED_TO_INTERNET;
        }
        else if (exception instanceof SocketTimeoutException || exception instanceof ConnectTimeoutException) {
            errorCode = ErrorCode.TIMED_OUT;
        }
        else if (exception instanceof SSLException) {
            errorCode = ErrorCode.SSL_ERROR;
        }
        else if (exception instanceof SecurityException) {
            errorCode = ErrorCode.SECURITY_EXCEPTION;
        }
        else {
            errorCode = ErrorCode.GENERIC_ERROR;
        }

        description = exception.toString();
    }

    /**
     * The description is the error code's own toString text.
     */
    public static DEServerResultFailure forErrorCode(ErrorCode errorCode) {
        return new DefaultResultFailure(errorCode, errorCode.toString());
    }

    @Override
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String getFailureDescription() {
        return description;
    }

}
