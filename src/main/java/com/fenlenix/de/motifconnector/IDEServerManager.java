package com.fenlenix.de.motifconnector;

import com.fenlenix.de.motifconnector.config.DERequestConfig;
import com.fenlenix.de.motifconnector.handlers.AssetsDownloadProgressHandler;

import org.json.JSONObject;

/**
 * The DEServerManager interface exposes the methods required by the application to perform
 * operations on the server-side platform such as executing a request, downloading assets, etc.
 *
 */
public interface IDEServerManager {

    /**
     * A callback invoked upon a successful/failed REST GET request.
     *
     * @see #executeSimpleRestGet(String, RestGetCallback)
     */
    interface RestGetCallback<T> {

        /**
         * The method used to invoke a callback when receiving a 200 (OK) response.
         *
         * @param t The result object
         */
        void onSuccess(T t);

        /**
         * The method used to invoke a callback when the server responds with any status other than 200 (OK).
         * Logically it is also invoked when there's an exception during communication with the server.
         *
         * @param failure An object that wraps the information about the error
         */
        void onFail(DEServerResultFailure failure);
    }

    /**
     * An interface that provides an asset download-completed event listener
     */
    interface DownloadCompletedListener {

        /**
         * Dispatched when the asset download is completed successfully
         *
         * @param result The result of the download
         */
        void onCompletion(StreamedAssetDownloadResult result);
    }

    /**
     * Builds a {@link DEServerRequest} object that can be sent over the network by calling
     * {@link IDEServerManager#Request(DEServerRequest, DEServerDelegate)}.
     *
     * @param data A JSON Object providing the request parameters.
     * @return A brand new request object that shall be executed via the {@link IDEServerManager#Request(DEServerRequest, DEServerDelegate)}
     * method.
     * @see #buildServerRequest(JSONObject, DERequestConfig)
     * @see #Request(DEServerRequest, DEServerDelegate)
     */
    DEServerRequest buildServerRequest(JSONObject data);

    /**
     * A method available for internal-use only.
     * Builds a {@link DEServerRequest} from the request parameters and additional request configuration parameters.
     *
     * @param data                 A JSON Object providing the request parameters.
     * @param requestConfiguration Additional request configuration to process the request with the desired characteristics
     *                             (for example, to use a specific server URL).
     * @return A brand new request object that shall be executed with the {@link IDEServerManager#Request(DEServerRequest, DEServerDelegate)}
     * method.
     * @see #buildServerRequest(JSONObject)
     * @see #Request(DEServerRequest, DEServerDelegate)
     */
    DEServerRequest buildServerRequest(JSONObject data, DERequestConfig requestConfiguration);

    /**
     * Executes the request passed as a parameter.
     *
     * @param request  The request to be executed
     * @param delegate The delegate that's provided to the <b><i>HandleSuccessResult</i></b>/<b><i>HandleErrorResult</i></b>
     *                 methods upon request completion.<br>The invocation of the delegate methods can be forced in the UI thread
     *                 by adding the <i>ParamForceUIThreadExec</i> param to the request.
     * @see #buildServerRequest(JSONObject)
     * @see #buildServerRequest(JSONObject, DERequestConfig)
     */
    void Request(DEServerRequest request, DEServerDelegate delegate);

    /**
     * A method available for internal-use only.
     * Downloads the required server assets compressed as a ZIP file, and uncompresses them to the application's
     * directory, invoking the delegate and the success/failure handlers during the download/uncompress procedure.
     *
     * @param serverRequest      The request entity that shall be used during the asset download
     * @param uncompressFilesLoc The application directory where assets shall be uncompressed (internal/external storage)<br>
     *                           <b>Note:</b> should contain a trailing forward-slash
     * @param successDelegate    The delegate that is invoked when the download completes successfully and the result is <b><i>HandleSuccessResult</i></b>.
     *                           <br>The invocation of the delegate method can be forced in the UI thread by adding the <i>ParamForceUIThreadExec</i>
     *                           param to the request
     * @param progressHandler    The progress handler implementation that's used to give notifications about the state of the download
     * @param failureDelegate    The delegate that is invoked in case of error, and the result is <b><i>HandleErrorResult</i></b>.<br>
     *                           The invocation of the delegate method can be forced in the UI thread by adding the <i>ParamForceUIThreadExec</i> param
     *                           to the request
     * @see StreamedAssetDownloadResult
     */
    void downloadAssetsTo(DEServerRequest serverRequest, String uncompressFilesLoc,
                          DownloadCompletedListener successDelegate,
                          AssetsDownloadProgressHandler progressHandler,
                          DEServerDelegate failureDelegate);

    /**
     * Executes a simple REST GET request at an absolute URL.
     *
     * @param absoluteUrl The absolute URL
     * @param callback    The status callback
     */
    void executeSimpleRestGet(String absoluteUrl, RestGetCallback<DEServerResultSuccess> callback);
}
