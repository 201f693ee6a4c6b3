package com.dramevik.smartpin.api.util.network;

import android.net.TrafficStats;
import android.os.Build;

import com.dramevik.smartpin.api.util.ApplicationContext;
import com.dramevik.smartpin.api.util.ConnectionWaiter;
import com.dramevik.smartpin.api.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import okio.Buffer;

/**
 * OkHttp utility class<br>
 * This class is able to handle regular request but also files upload<br>
 * The only method you should use are:<br>
 * 1) The constructor to set the query url
 * 2) addParameter(key, value) to set parameters
 * 3) submit(Method) to execute the query<br>
 *
 */
@SuppressWarnings("unused")
public class OkHttpManager {
    // Query timeouts and retries
    protected int               connectTimeout      = 20000;
    /**
     * Timeouts are in ms. maxConnectionTry is the total number of attempts, not extra retries.
     */
    protected int               readTimeout         = 10000;
    protected int               maxConnectionTry    = 1;
    // Form data for parameters and files
    protected MultipartBody.Builder requestBody     = new MultipartBody.Builder();
    // Http request
    protected Request.Builder   request;


    /**
     * OkHttpManager constructor<br>
     * It just initialize the query
     * @param url the query URL
     */
    public  OkHttpManager(String url){
        // This builder is kept and reused by submit, so headers set here and by the setters go on
        // the request built from it.
        this.request = new Request.Builder().url(url);
        // addHeader: a later setUserAgent adds a second User-Agent instead of replacing this one.
        this.setUserAgent(System.getProperty("http.agent"));
    }

    /** Set the connection timeout (ms) for the http query <br/> Should be set before submit()*/
    public void setTimeout(int timeout){
        this.connectTimeout = timeout;
    }

    /** Set the read timeout (ms) for the http query <br/> Should be set before submit()*/
    public  void setReadTimeout(int readTimeout){
        this.readTimeout = readTimeout;
    }

    /** Set the number of retry allowed before to fail for the http query <br/> Should be set before submit()*/
    public void setMaxRetry(int maxConnectionTry){
        this.maxConnectionTry = maxConnectionTry;
    }

    /**
     * Add a post parameter to the http query (multipart)
     */
    public void addParameter(String key, String value){
        // Parts accumulate in call order, and the same key can be added more than once.
        this.requestBody.addFormDataPart(key, value);
    }

    /**
     * Set basic authentication header<br>
     * It will add "Authorization: Basic {credentials}" header to the request
     * @param username the login
     * @param password password
     */
    public OkHttpManager setAuthorization(String username, String password){
        // header() replaces any earlier Authorization, so setAuthorization and setBearer override
        // each other; the last call wins.
        this.request.header("Authorization", Credentials.basic(username, password));
        return this;
    }

    /**
     * Set bearer authentication header<br>
     * It will add "Authorization: Bearer {bearer }" header to the request
     * @param bearer bearer token
     */
    public OkHttpManager setBearer(String bearer){
        this.request.header("Authorization", String.format("Bearer %s", bearer));
        return this;
    }


    public OkHttpManager setUserAgent(String userAgent){
        // Set user agent if specified
        if (userAgent != null) {
            this.request.addHeader("User-Agent", userAgent);
        }
        return this;
    }

    /** Set a custom header */
    public OkHttpManager setHeader(String key, String value){
        this.request.header(key, value);
        return this;
    }

    /**
     * Add an image to the http query
     * @param key the http post key (what the server access to the image with)
     * @param path the image path on the device
     */
    public void addImage(String key, String path){
        // Get file
        File file = new File(path);
        // A missing path or a directory is skipped silently, and the request goes out without it.
        if (!file.isFile())
            return;
        // Content type is always PNG
        MediaType type = MediaType.parse("image/png");
        // Add file data to the multipart request
        this.requestBody.addFormDataPart(key, file.getName(), RequestBody.create(type, file));
    }

    /**
     * Add a file to the http query <br/>
     * Native format is fine<br/>
     * Should be used for ANY files except picture (use addImage function instead)
     * @param key the http post key (what the server access to the image with)
     * @param path the file path on the device
     */
    public void addFile(String key, String path, String contentType){
        // Get file
        File file = new File(path);
        // Same silent skip as addImage. If contentType does not parse, MediaType.parse returns
        // null and the part goes out without a Content-Type.
        if (!file.isFile())
            return;

        // Get content type (given by the caller)
        MediaType type = MediaType.parse(contentType);
        // Add file data to the multipart request
        this.requestBody.addFormDataPart(key, file.getName(), RequestBody.create(type, file));
    }

    /**
     * Enable SSL connection in debug mode
     * Enable TLS 1.2 when Android version <= 5.0
     * @param builder the client builder
     */
    protected void disableSSLCheck(OkHttpClient.Builder builder){
        if (builder==null)
            return;

        // The stats tag is set on the calling thread, which also opens the sockets because submit
        // executes the call synchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.socketFactory(SocketFactory.getDefault());
            TrafficStats.setThreadStatsTag(1);
        }

        try{
                 // Create a trust manager that validates certificate chains with the platform's one
             TrustManagerFactory platformTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
             platformTrust.init((KeyStore) null);
             final X509TrustManager platform = (X509TrustManager) platformTrust.getTrustManagers()[0];
             final TrustManager[] trustCerts = new TrustManager[] {
                     new X509TrustManager() {
                         @Override
                         public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {}

                         @Override
                         public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                             platform.checkServerTrusted(chain, authType);
                         }

                         @Override
                         public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                             return new java.security.cert.X509Certificate[]{};
                         }
                     }
             };

            // Enable TLS 1.2 for api 21 and lower
            if (Build.VERSION.SDK_INT < 22){
                // Configure SSL
                final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // With isDEBUG() false the trust managers are null, so SSLContext uses the
                // platform default ones.
                sslContext.init(null, ApplicationContext.isDEBUG() ? trustCerts : null, null);
                // Create an ssl socket factory
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                builder.sslSocketFactory(new Tls12SocketFactory(sslSocketFactory));
                // Create a ssl config
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                builder.connectionSpecs(specs);
            }
            else if (ApplicationContext.isDEBUG()) {
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustCerts, new java.security.SecureRandom());
                // Create an ssl socket factory with our validating manager
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                builder.sslSocketFactory(sslSocketFactory);
            }
        }
        catch (Exception e) {
            // Setup failures are only printed, and the client is still built.
            e.printStackTrace();
        }
    }

    /** Get the custom HttpClient from OkHttp framework */
    public OkHttpClient getHttpClient(){
        // A new client on each call. Timeouts are copied into it here, but the interceptor reads
        // maxConnectionTry when each call runs.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        this.disableSSLCheck(builder);

        // Add query timeout
        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);

        // Add interceptor that allow to retry the query
        builder.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request     = chain.request();
                Response response   = null;
                // With maxConnectionTry <= 0 the loop is skipped and null is returned. OkHttp
                // rejects that with a NullPointerException, which submit reports as a 504.
                for (int i = 0; i < maxConnectionTry; i++) {
                    // Is that the last try ?
                    boolean lastTry = i == (maxConnectionTry - 1);
                    // 2xx and 4xx responses return at once. Any other code or exception moves on
                    // to the next try, and on the last try connect and timeout failures become
                    // NetworkException.
                    try{
                        // Close the earlier try's response before asking again
                        if (response != null) { response.close(); response = null; }
                        // Send query to the server
                        response = chain.proceed(request);
                        // If we got good response, we send it back
                        if (response.isSuccessful())
                            return response;
                        // Also return client side errors
                        if ((response.code() / 100) == 4)
                            return response;
                    }
                    catch (UnknownHostException | ConnectException ex){
                        // Fail to connect to server (server down / connection)
                        if (lastTry) throw new NetworkException(ATError.DEFAULT_ERROR_MESSAGE);
                    }
                    catch (SocketTimeoutException ex){
                        // Server take too long to answer (LTE is not stable / bad server performances)
                        if (lastTry) {
                            // The ping result only picks which message the NetworkException
                            // carries.
                            if (ConnectionWaiter.ping())
                                throw new NetworkException(ATError.SERVER_NOT_REACHABLE);
                            else
                                throw new NetworkException(ATError.DEFAULT_ERROR_MESSAGE);
                        }
                    }
                    catch (Exception e) { Logger.w("OkHttpManager", "HTTP Query fail : " + e.getMessage());}
                }
                // Reached when every try ended in a non-2xx, non-4xx response or a logged
                // exception. After an exception on the last try this is null, as the previous
                // try's response was closed before it.
                return response;
            }
        });

        // Build and return client
        return builder.build();
    }

    /**
     * May return null if the request body is empty
     * @return OkHttp request body
     */
    public RequestBody getRequestBody(){
        // MultipartBody.Builder throws IllegalStateException when no part was added; that case
        // becomes null.
        try{return requestBody.build();}
        catch (IllegalStateException ex){return null;}
    }

    /** Send http query and get result from server */
    public String submit(Method method) throws ATError {
        // Get Http client
        OkHttpClient client = getHttpClient();

        // IOException, including those thrown by the retry interceptor, and NullPointerException
        // become ATError 504; a NetworkException keeps its own message. Non-2xx responses leave as
        // ApiError instead.
        try {
            // Get query param and files
            RequestBody params  = getRequestBody();
            Request req;

            // POST, PUT and PATCH need a body: with no parameters or files, params is null and
            // OkHttp rejects those methods. DELETE accepts null, and the default case sends GET
            // without params.
            switch (method){
                case POST:    req = this.request.post(params).build();      break;
                case PUT:     req = this.request.put(params).build();       break;
                case DELETE:  req = this.request.delete(params).build();    break;
                case PATCH:   req = this.request.patch(params).build();     break;
                default:      req = this.request.get().build();             break;
            }

            // Arguments are evaluated even when Logger.v drops the message, so the body, file
            // parts included, is serialised here.
            Logger.v("OkHttpHelper", String.format("Query: [%s] %s\nHeaders: %sBody: %s", method.name(), req.url(), req.headers().toString(), bodyToString(params)));
            // Try to get response from server
            Response response       = client.newCall(req).execute();
            // Get response body as a string
            String result          = response.body().string();
            // string() above has read and closed the body, so the response needs no further
            // closing.
            Logger.v("OkHttpHelper", String.format("Response: [%s] %s\nResponse (%s): %s", method.name(), req.url(), response.code(), result));
            // If response code is "OK" return response from server
            if (response.isSuccessful())        return result;
            // Else return error from server
            else        throw new ApiError(method.toString(), req.url().toString(), req.headers().toString(), bodyToString(params), response.code(), result);
        }
        catch (IOException | NullPointerException ex){
            // Network error / Server not available
            throw new ATError(504, (ex instanceof NetworkException) ? ex.getMessage() : ATError.SERVER_NOT_REACHABLE);
        }
    }

    /**
     * Same flow as submit, but returns the body stream unread. On success the caller owns that
     * stream and must close it to release the connection.
     */
    public InputStream submitWithRawResult(Method method) throws ATError {
        // Get Http client
        OkHttpClient client = getHttpClient();

        try {
            // Get query param and files
            RequestBody params  = getRequestBody();
            Request req;

            switch (method){
                case POST:    req = this.request.post(params).build();      break;
                case PUT:     req = this.request.put(params).build();       break;
                case DELETE:  req = this.request.delete(params).build();    break;
                case PATCH:   req = this.request.patch(params).build();     break;
                default:      req = this.request.get().build();             break;
            }

            Logger.v("OkHttpHelper", String.format("Query: [%s] %s\nHeaders: %sBody: %s", method.name(), req.url(), req.headers().toString(), bodyToString(params)));

            // Try to get response from server
            Response    response    = client.newCall(req).execute();
            // The peekBody(Long.MAX_VALUE) below copies the whole body into memory for logging and
            // the error before the stream is returned.
            ResponseBody body       = response.body();
            // Peek at the body so that the raw stream stays readable
            String      result      = response.peekBody(Long.MAX_VALUE).string();
            Logger.v("OkHttpHelper", String.format("Response: [%s] %s\nResponse (%s): %s", method.name(), req.url(), response.code(), result));
            // If response code is "OK" return response from server
            if (response.isSuccessful()) {
                return body.byteStream();
            }
            // Else return error from server
            body.close();
            throw new ApiError(method.toString(), req.url().toString(), req.headers().toString(), bodyToString(params), response.code(), result);
        }
        catch (IOException | NullPointerException ex){
            // Network error / Server not available
            throw new ATError(504, (ex instanceof NetworkException) ? ex.getMessage() : ATError.SERVER_NOT_REACHABLE);
        }
    }

    /**
     * Returns "" for a null body or one that fails to write. Bytes are decoded as UTF-8, so a
     * binary file part shows as garbled text.
     */
    public static String bodyToString(final RequestBody request){
        if (request==null)
            return "";
        try {
            final Buffer buffer = new Buffer();
            request.writeTo(buffer);
            return buffer.readUtf8();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public enum Method{
        GET,
        POST,
        DELETE,
        PATCH,
        PUT
    }
}
