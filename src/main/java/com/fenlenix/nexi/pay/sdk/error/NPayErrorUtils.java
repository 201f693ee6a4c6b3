/*
 * Converts the errors the SDK meets into NPayError values for API listeners: wallet-library errors
 * (defaultNPayError), network failures (fromNetworkError), finished Play services tasks
 * (fromTaskResult) and thrown exceptions (fromException). Each picks an NPayError.Category from
 * the source's code or type, then copies whatever detail is available, such as the wallet error
 * bundle or the network error code, message and data. The task and exception paths share
 * remapException, and both pass an NPayTaskException's own NPayError through unchanged. The class
 * holds no state and every method is static.
 */
package com.fenlenix.nexi.pay.sdk.error;

import android.os.Bundle;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.nexi.pay.sdk.NPayError;
import com.fenlenix.nexi.pay.sdk.network.NetworkError;
import com.fenlenix.nexi.pay.sdk.task.api.NPayTaskException;

import org.json.JSONException;

public class NPayErrorUtils {

    /**
     * Error codes compared with NetworkError.getErrorCode() by remapCategoryByMotifError when a
     * network error has the MOTIF_ERROR category.
     */
    public static final String MOTIF_DATA_ACCESS_SECURITY_ERROR = "E:V_DATA_ACCESS_SECURITY_ERROR";
    public static final String MOTIF_NEXI_OTT_CLIENT_ERROR = "E:V_NEXI_OTT_CLIENT_ERROR";

    /**
     * The switch only chooses the coarse category, so two wallet codes can give the same result;
     * for example NOT_SUPPORTED and WP_APP_OR_COMPONENTS_NOT_AVAILABLE both give NOT_SUPPORTED.
     */
    public static NPayError defaultNPayError(AndroidWalletsError error) {
        NPayError.Category category;

        // Maps AndroidWalletsError error codes to NPayError categories
        switch (error.getErrorCode()) {
            case AndroidWalletsError.CANCELED:
                category = NPayError.Category.CANCELED;
                break;
            case AndroidWalletsError.INVALID_PARAMETER:
                category = NPayError.Category.INVALID_ARGUMENT;
                break;
			case AndroidWalletsError.NETWORK_ERROR:
				category = NPayError.Category.NETWORK_ERROR;
				break;
			case AndroidWalletsError.INVALID_ACCOUNT:
				category = NPayError.Category.INVALID_ACCOUNT;
				break;
			case AndroidWalletsError.RESOLUTION_REQUIRED:
				category = NPayError.Category.RESOLUTION_REQUIRED;
				break;
			case AndroidWalletsError.SECURITY_CHECKS_FAIL:
				category = NPayError.Category.SECURITY_ERROR;
				break;
			case AndroidWalletsError.NOT_READY:
				category = NPayError.Category.WALLET_NOT_READY;
				break;
			case AndroidWalletsError.WP_APP_OR_COMPONENT_UPDATE_REQUIRED:
				category = NPayError.Category.WALLET_UPDATE_REQUIRED;
				break;
			case AndroidWalletsError.MISCONFIGURATION_ERROR:
				category = NPayError.Category.WALLET_PROVIDER_ERROR;
				break;
			case AndroidWalletsError.NOT_SUPPORTED:
			case AndroidWalletsError.WP_APP_OR_COMPONENTS_NOT_AVAILABLE:
				category = NPayError.Category.NOT_SUPPORTED;
				break;
            // These codes and any unlisted code all map to GENERIC_ERROR.
            case AndroidWalletsError.INTERNAL_ERROR:
            case AndroidWalletsError.UNAUTHORIZED:
            case AndroidWalletsError.TEMPORARY_NOT_AVAILABLE:
            case AndroidWalletsError.GENERIC_ERROR:
            default:
            	category = NPayError.Category.GENERIC_ERROR;
                break;

        }

        NPayError nPayError = new NPayError(category);
        // The complete wallet error is kept as the details bundle, so the original code and data
        // reach the listener alongside the coarser category.
        nPayError.setDetails(createBundleByAWE(error));
        return nPayError;

    }

    private static Bundle createBundleByAWE(AndroidWalletsError androidWalletsError) {
        return androidWalletsError.asCompleteBundle();
    }

    /**
     * The category comes from the network error's category, and the code and message are copied in
     * every case. setDetails is skipped when the network error has no data bundle.
     */
    public static NPayError fromNetworkError(NetworkError networkError) {
        NPayError nPayError;
        switch (networkError.getErrorCategory()) {
            case PARSE_ERROR:
                nPayError = new NPayError(NPayError.Category.REQUEST_RESPONSE_PARSE);
                break;
            case CONNECTIVITY:
            case OTHER:
            case TIMEOUT:
                nPayError = new NPayError(NPayError.Category.NETWORK_ERROR);
                break;
            case SESSION_EXPIRED_OR_INVALID:
                nPayError = new NPayError(NPayError.Category.INVALID_SESSION);
                break;
            case MOTIF_ERROR:
                NPayError.Category category = NPayError.Category.MOTIF_ERROR;
                // For example, code "E:V_NEXI_OTT_CLIENT_ERROR" becomes NEXI_ERROR, while any
                // other code keeps MOTIF_ERROR.
                category = remapCategoryByMotifError(networkError.getErrorCode(), category);
                nPayError = new NPayError(category);
                break;
            default:
                nPayError = null;
        }
        nPayError.setErrorCode(networkError.getErrorCode());
        nPayError.setErrorMessage(networkError.getErrorMessage());
        Bundle data = networkError.getData();
        if (data != null) {
            nPayError.setDetails(data);
        }
        return nPayError;
    }

    /**
     * The constants are the receivers of equals, so a null errorCode matches neither and returns
     * defaultCategory. MOTIF_DATA_ACCESS_SECURITY_ERROR maps to MOTIF_ERROR, which is also the
     * value passed in by fromNetworkError.
     */
    private static NPayError.Category remapCategoryByMotifError(final String errorCode,
            NPayError.Category defaultCategory) {
        if (MOTIF_NEXI_OTT_CLIENT_ERROR.equals(errorCode)) {
            defaultCategory = NPayError.Category.NEXI_ERROR;
        } else if (MOTIF_DATA_ACCESS_SECURITY_ERROR.equals(errorCode)) {
            defaultCategory = NPayError.Category.MOTIF_ERROR;
        }
        return defaultCategory;
    }

    /**
     * Precondition: the task must be complete and not successful, otherwise this throws
     * IllegalArgumentException. Cancellation is checked before the exception. An NPayTaskException
     * hands back its stored error unchanged, any other exception is remapped, and a failed task
     * with no exception gives GENERIC_ERROR with "No more info".
     */
    public static NPayError fromTaskResult(Task<? extends Object> taskFinished) {
        if (taskFinished.isSuccessful() || !taskFinished.isComplete()) {
            throw new IllegalArgumentException("Task status is success");
        }

        boolean canceled = taskFinished.isCanceled();

        if (canceled) {
            return new NPayError(NPayError.Category.CANCELED, "Task canceled");
        } else {
            Exception exception = taskFinished.getException();
            if (exception != null) {
                if (exception instanceof NPayTaskException) {
                    NPayTaskException exp = ((NPayTaskException)exception);
                    return exp.getError();
                }
                return remapException(exception);
            }
            return new NPayError(NPayError.Category.GENERIC_ERROR, "No more info");
        }
    }

    /**
     * Overload used by both public paths, with GENERIC_ERROR as the fallback category.
     */
    private static NPayError remapException(final Exception exception) {
        return remapException(exception, NPayError.Category.GENERIC_ERROR);
    }

    /**
     * Only IllegalArgumentException keeps its message, as INVALID_ARGUMENT. Both JSON exception
     * types become REQUEST_RESPONSE_PARSE with no message, and every other exception gets
     * defaultCategory.
     */
    private static NPayError remapException(final Exception exception, NPayError.Category defaultCategory) {
        if (exception instanceof IllegalArgumentException) {
            return new NPayError(NPayError.Category.INVALID_ARGUMENT, exception.getMessage());
        } else if (exception instanceof JSONException || exception instanceof JSONParseException) {
            return new NPayError(NPayError.Category.REQUEST_RESPONSE_PARSE);
        } else {
            return new NPayError(defaultCategory);
        }
    }

    /**
     * A RuntimeExecutionException, the unchecked wrapper that Task.getResult throws for a failed
     * task, is unwrapped one level when its cause is an Exception. For example, a wrapper around
     * IllegalArgumentException("bad") gives INVALID_ARGUMENT with message "bad". A wrapper whose
     * cause is not an Exception stays as it is and maps to GENERIC_ERROR.
     */
    public static NPayError fromException(Exception e) {
        Exception error = e;
        if (e instanceof RuntimeExecutionException) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                error = (Exception) cause;
            }
        }
        // An NPayTaskException already carries its NPayError, as in fromTaskResult.
        if (error instanceof NPayTaskException) {
            return ((NPayTaskException) error).getError();
        }
        return remapException(error);
    }
}
