package com.fenlenix.de.motifconnector;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory that trusts every server certificate (setting motif.disableSSLCertificate).
 */
class DisabledCertSSLSocketFactory extends SSLSocketFactory
{
    private javax.net.ssl.SSLSocketFactory sslFactory;

    public DisabledCertSSLSocketFactory(KeyStore truststore)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[] { new TrustAllManager() }, new SecureRandom());
        sslFactory = ctx.getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return sslFactory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslFactory.createSocket(socket, host, port, autoClose);
    }

    private static class TrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String s) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String s) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
