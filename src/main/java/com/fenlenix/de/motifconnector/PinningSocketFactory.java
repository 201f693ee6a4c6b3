/*
 * Adds certificate pinning to TLS connections made through the Apache HTTP client stack. The
 * constructor builds a TLS SSLContext whose only trust manager wraps the platform's default one,
 * and every socket comes from that context's factory. During a handshake the wrapper first lets
 * the default manager validate the server chain, then calls validateChain. validateChain reads the
 * issuer, subject, serial number and public key of the leaf certificate, and validateCertificate
 * compares each one with the matching PinningCheck value. A mismatch throws CertificateException,
 * which aborts the handshake.
 */
package com.fenlenix.de.motifconnector;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.fenlenix.de.utility.Utility;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Factory class that wrap another SSL socket factory and provide ssl pinning
 */
class PinningSocketFactory extends SSLSocketFactory
{
    /**
     * When true, each checked leaf certificate's fields are logged before comparison, so the exact
     * strings to pin can be read from the log.
     */
    private boolean verbose = false;
    /**
     * May be null, in which case chains are checked only by the platform trust manager and no pins
     * apply.
     */
    private PinningCheck pinningCheck;
    private javax.net.ssl.SSLSocketFactory sslFactory;

    /**
     * The truststore only reaches the Apache base class; the trust managers installed below load
     * the platform default store instead.
     */
    public PinningSocketFactory(KeyStore truststore, PinningCheck pinningCheck, boolean verbose)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);
        this.pinningCheck = pinningCheck;
        this.verbose = verbose;
        SSLContext ctx = SSLContext.getInstance("TLS");

        // API 24 and up get the extended manager, whose Socket and SSLEngine overloads also run
        // the pin check; older releases use the plain X509 manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ctx.init(null, new TrustManager[] { new ExtendedPinningTrustManager() }, new SecureRandom());
        }
        else {
            ctx.init(null, new TrustManager[] { new PinningTrustManager() }, new SecureRandom());
        }
        sslFactory = ctx.getSocketFactory();
    }

    /**
     * Each of the four checks runs only when its PinningCheck value is non-null, so a check with
     * just a public key pins that key alone. Checks run in the order issuer, subject, serial, key,
     * and the first mismatch throws.
     */
    private void validateCertificate(String issuerCN, String subjectCN, String publicKey, BigInteger serialCode)
        throws CertificateException {

        if(verbose) {
            Utility.logW("Certificate:\nSubject: " + subjectCN + "\nIssuer: " + issuerCN + "\nPublicKey: " + publicKey + "\nSerial: " + serialCode.toString());
        }

        if (pinningCheck != null) {
            if (pinningCheck.getIssuer() != null && !matchesPattern(pinningCheck.getIssuer(), issuerCN)) {
                throw new CertificateException("SSL Pinning: the server certificate issuer is not valid.");
            }

            if (pinningCheck.getSubject() != null && !matchesPattern(pinningCheck.getSubject(), subjectCN)) {
                throw new CertificateException("SSL Pinning: the server certificate subject is not valid.");
            }

            // Both serials are compared as decimal strings from BigInteger.toString, so a pinned
            // serial must be written in decimal, not hex.
            if (pinningCheck.getSerialNumber() != null && !matchesPattern(pinningCheck.getSerialNumber().toString(), serialCode.toString())) {
                throw new CertificateException("SSL Pinning: the server certificate serial number is not valid.");
            }

            if (pinningCheck.getPublicKey() != null && !matchesPattern(pinningCheck.getPublicKey(), publicKey)) {
                throw new CertificateException("SSL Pinning: the server certificate public key is not valid.");
            }
        }

    }

    /**
     * Only chain[0], the server's leaf certificate, is pinned; intermediates and the root are left
     * to the platform manager.
     */
    private void validateChain(X509Certificate chain[]) throws CertificateException {
        // check the leaf
        X509Certificate leaf = chain[0];
        String issuerCN;
        String subjectCN;
        BigInteger serialCode;
        String publicKey;

        // RFC 2253 form lists the most specific attribute first, e.g. CN=host,O=Org,C=IT, and
        // issuer and subject pins must match this exact string or regex.
        issuerCN = leaf.getIssuerX500Principal().getName("RFC2253");
        subjectCN = leaf.getSubjectX500Principal().getName("RFC2253");
        // Base64 of the encoded SubjectPublicKeyInfo with line breaks stripped, so a pinned key
        // must be one unbroken Base64 string.
        publicKey = android.util.Base64.encodeToString(leaf.getPublicKey().getEncoded(), Base64.DEFAULT).replace("\n", "");

        serialCode = leaf.getSerialNumber();

        validateCertificate(issuerCN, subjectCN, publicKey, serialCode);

        // Reached only after every configured pin matched.
        Log.d("LEAF",leaf.toString());
    }
    /**
     * Exact equality is tried first so literal values containing regex metacharacters, such as
     * dots or plus signs in Base64, still match; otherwise the pattern must match the whole input.
     * For example the pattern CN=api\..* matches CN=api.host.net but not xCN=api.host.net. A
     * pattern that fails to compile is logged and counts as a mismatch.
     */
    private boolean matchesPattern(String pattern, String input) {
        if (pattern.equals(input))
            return true;
        try {
            Pattern subjectPattern = Pattern.compile(pattern);
            Matcher m = subjectPattern.matcher(input);
            return m.matches();
        } catch (Exception ex) {
            Log.e("PinningCheck", "CheckWithRegexp exception:", ex);
            return false;
        }
    }

    /**
     * Returns an unconnected socket from the pinning context; no hostname check happens here.
     */
    @Override
    public Socket createSocket() throws IOException
    {
        return sslFactory.createSocket();
    }

    /**
     * Layers TLS over an existing connected socket, then runs the base class's hostname verifier
     * against host, which throws IOException on a mismatch before the socket is returned.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    private class PinningTrustManager implements X509TrustManager {
        private X509TrustManager delegate;

        /**
         * Initialising with a null KeyStore makes the factory use the platform's default trust
         * anchors; the first returned manager is cast to X509TrustManager, and the cast throws
         * ClassCastException if it is another type.
         */
        public PinningTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
            TrustManagerFactory originalTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            originalTrustManagerFactory.init((KeyStore)null);
            TrustManager trustManagers[] = originalTrustManagerFactory.getTrustManagers();
            if (trustManagers.length <= 0) {
                throw new IllegalStateException( "Cannot get default Trust manager. Pinning trust manager cannot be created");
            }
            this.delegate = (X509TrustManager)trustManagers[0];

        }

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            this.delegate.checkClientTrusted(certificates, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            // The default manager runs first, so pins are checked only on chains that already pass
            // normal validation; if it throws, validateChain never runs.
            this.delegate.checkServerTrusted(certificates, authType);
            PinningSocketFactory.this.validateChain(certificates);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return this.delegate.getAcceptedIssuers();
        }
    }

    /**
     * Built and delegating the same way as PinningTrustManager, but each server-check overload
     * also applies the pins, so the leaf is checked whichever overload the platform calls.
     */
    private class ExtendedPinningTrustManager extends X509ExtendedTrustManager {
        private X509ExtendedTrustManager delegate;

        public ExtendedPinningTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
            TrustManagerFactory originalTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            originalTrustManagerFactory.init((KeyStore)null);
            TrustManager trustManagers[] = originalTrustManagerFactory.getTrustManagers();
            if (trustManagers.length <= 0) {
                throw new IllegalStateException( "Cannot get default Trust manager. Pinning trust manager cannot be created");
            }
            this.delegate = (X509ExtendedTrustManager)trustManagers[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            // Client certificate checks pass through unchanged; pinning only concerns the server.
            this.delegate.checkClientTrusted(certificates, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType, Socket connection) throws CertificateException {
            this.delegate.checkClientTrusted(certificates, authType, connection);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType, SSLEngine sslEngine) throws CertificateException {
            this.delegate.checkClientTrusted(certificates, authType, sslEngine);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            this.delegate.checkServerTrusted(certificates, authType);
            PinningSocketFactory.this.validateChain(certificates);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType, Socket connection) throws CertificateException {
            this.delegate.checkServerTrusted(certificates, authType, connection);
            PinningSocketFactory.this.validateChain(certificates);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType, SSLEngine sslEngine) throws CertificateException {
            this.delegate.checkServerTrusted(certificates, authType, sslEngine);
            PinningSocketFactory.this.validateChain(certificates);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return this.delegate.getAcceptedIssuers();
        }
    }




}
