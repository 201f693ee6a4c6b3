/*
 * Exception carrying an NPayError, used as the failure of task results; the two factories convert
 * wallet and network errors through NPayErrorUtils, and the message is read from the wrapped error
 * rather than passed to the superclass.
 */
package com.fenlenix.nexi.pay.sdk.task.api;

import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.nexi.pay.sdk.NPayError;
import com.fenlenix.nexi.pay.sdk.error.NPayErrorUtils;
import com.fenlenix.nexi.pay.sdk.network.NetworkError;

public class NPayTaskException extends Exception {

    private final NPayError error;

    public NPayTaskException(NPayError error) {
        this.error = error;
    }

    @Override
    public String getMessage() {
        return error.getErrorMessage();
    }

    public NPayError getError() {
        return error;
    }

    public static NPayTaskException fromNetworkError(NetworkError error) {
        return new NPayTaskException(NPayErrorUtils.fromNetworkError(error));
    }

    public static NPayTaskException fromAWError(AndroidWalletsError error) {
        return new NPayTaskException(NPayErrorUtils.defaultNPayError(error));
    }

}
