/*
 * Supplies server managers with a configured Apache HttpClient and process-wide request ids.
 * createHttpClient picks one of four client setups from configuration flags checked in a fixed
 * order, and getHttpClient builds one lazily on first call and caches it in a static field shared
 * by every subclass. nextRequestId hands out increasing numbers from a static atomic counter, and
 * subclasses read their settings from the protected configuration field set by the constructor.
 */
package com.fenlenix.de.motifconnector;

import com.fenlenix.de.motifconnector.config.DEServerConfig;
import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.slf4j.Logger;

/**
 * A superclass exposing some commonly used functionality used by all its subclasses.
 */
public abstract class AbstractServerManager implements IDEServerManager {
    /**
     * Logger entity
     */
    private static final Logger logger = DELoggerFactory.getLogger(AbstractServerManager.class);

    /**
     * Static, so all manager instances and subclasses share one client, built from whichever
     * configuration reached getHttpClient first.
     */
    private static HttpClient sharedHttpClient;

    /**
     * Atomic so concurrent callers get distinct ids without locking; the first id handed out is 0.
     */
    private static AtomicLong requestCounter = new AtomicLong(0);
    protected final DEServerConfig configuration;

    public AbstractServerManager(DEServerConfig config)
    {
        this.configuration = config;
    }

    public static long nextRequestId()
    {
        // Returns the value before incrementing, so three calls give 0, 1 and 2.
        return requestCounter.getAndIncrement();
    }

    /**
     * Creates an HTTP client according to the given configuration: for disableSslCertificate one that still
     * verifies certificates and host names with the platform's trust store, with certificate pinning,
     * with a multithreaded connection manager, or a plain default client.
     */
    public static HttpClient createHttpClient(DEServerConfig configuration) {
        logger.debug("configuration {}", configuration);

        // One value serves three waits: obtaining a pooled connection, establishing the
        // connection, and waiting for data on the socket.
        int timeoutConnection = configuration.getHttpTimeout();

        // Flags are checked in this order and the first true one wins; with disableSslCertificate
        // and pinning both enabled, the pinning branch is never reached.
        if (configuration.disableSslCertificate()) {
            logger.debug("Sending disableSslCertificate call");
            final HttpParams httpParams = new BasicHttpParams();
            ConnManagerParams.setTimeout(httpParams, timeoutConnection);
            // Ten connections per route and ten in total, so a single host can use the whole pool
            // and an eleventh concurrent request waits up to the timeout for a free connection.
            ConnPerRouteBean connPerRoute = new ConnPerRouteBean(10);
            ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
            ConnManagerParams.setMaxTotalConnections(httpParams, 10);

            HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
            // Disables Nagle's algorithm so small requests are sent without batching delay, and
            // sets an 8192-byte socket buffer.
            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Only http and https on their default ports are registered, so a URL with any other
            // scheme cannot be served by this client.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            SSLSocketFactory sslSocketFactory = null;

            try {
                sslSocketFactory = new SSLSocketFactory((KeyStore) null);
                // The browser-compatible verifier lets a wildcard certificate name match host
                // names with more than one subdomain level.
                sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            } catch (KeyManagementException e) {
                logger.error("KeyManagementException: {}", e.getMessage(), e);
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                logger.error("UnrecoverableKeyException: {}", e.getMessage(), e);
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                logger.error("NoSuchAlgorithmException: {}", e.getMessage(), e);
                e.printStackTrace();
            } catch (KeyStoreException e) {
                logger.error("KeyStoreException: {}", e.getMessage(), e);
                e.printStackTrace();
            }
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

            // ThreadSafeClientConnManager lets the returned client be used from several threads at
            // once, drawing connections within the pool limits set above.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            return new DefaultHttpClient(cm, httpParams);
        } else if (configuration.isPinningEnabled()) {
            logger.debug("Sending pinningEnabled call");
            final HttpParams httpParams = new BasicHttpParams();
            ConnManagerParams.setTimeout(httpParams, timeoutConnection);
            ConnPerRouteBean connPerRoute = new ConnPerRouteBean(10);
            ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
            ConnManagerParams.setMaxTotalConnections(httpParams, 10);

            HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);

            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            SSLSocketFactory sslSocketFactory = null;
            try {
                // The pinning data and the flag for printing certificate details both come from
                // the configuration and go to PinningSocketFactory, which serves every https
                // connection of this client.
                final PinningCheck pinningCheck = configuration.getPinningCheck();
                boolean printCertificateData = configuration.isDebugPrintSSLCertificateData();
                sslSocketFactory = new PinningSocketFactory(null, pinningCheck, printCertificateData);
            } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException e) {
                logger.error("Exception in pinning socket factory init: {}", e.getMessage(), e);
                e.printStackTrace();
            }

            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

            // Same pool limits, timeouts and HTTP/1.1 as the first branch, but without the TCP
            // no-delay and buffer-size settings.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            return new DefaultHttpClient(cm, httpParams);
        }
        else if(configuration.isEnabledMultithreadRemoteCalls())
        {
            logger.debug("Sending multithread call");

            final HttpParams httpParams = new BasicHttpParams();
            ConnManagerParams.setTimeout(httpParams, timeoutConnection);
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);

            ConnManagerParams.setTimeout(httpParams, timeoutConnection);
            ConnPerRouteBean connPerRoute = new ConnPerRouteBean(10);
            ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
            ConnManagerParams.setMaxTotalConnections(httpParams, 10);

            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // The library's default SSL socket factory is used here, with no pinning and no custom
            // host name verifier.
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            return new DefaultHttpClient(cm, httpParams);
        }
        else {
            // Without a connection manager argument, DefaultHttpClient uses its own default one,
            // so none of the pool limits above apply.
            final HttpParams httpParams = new BasicHttpParams();

            ConnManagerParams.setTimeout(httpParams, timeoutConnection);
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);
            return new DefaultHttpClient(httpParams);
        }
    }

    /**
     * Synchronized so concurrent first calls create only one client. The configuration argument
     * matters only on the first call; later calls return the cached client even when a different
     * configuration is passed.
     */
    public static synchronized HttpClient getHttpClient(DEServerConfig configuration) {
        if (sharedHttpClient == null) {
            sharedHttpClient = createHttpClient(configuration);
        }
        return sharedHttpClient;
    }
}
