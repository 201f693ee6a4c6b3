/*
 * Holds the connection settings a server manager is built from: server and base URLs, retry count
 * and delay, HTTP timeout, SSL and pinning options, proxy and VPN halt flags, multithreading, and
 * end-to-end encryption with its protocol version. A config can be made three ways: the public
 * constructor with field defaults plus setters, the nested builder, or initFromMap, which reads
 * motif.* keys from ConfigPreferences with defaults of its own. The pinning check is only filled
 * in from preferences when pinning is enabled, built from separate subject, issuer, public key and
 * serial number keys.
 */
package com.fenlenix.de.motifconnector.config;

import com.fenlenix.de.motifconnector.PinningCheck;
import com.fenlenix.de.utility.preferences.ConfigPreferences;

import java.math.BigInteger;

public class DEServerConfig {

    /**
     * These URL defaults survive only with the public no-argument constructor; initFromMap and
     * build both overwrite serverUrl and baseServerUrl.
     */
    private String serverUrl = "http://localhost:8080/json";

    private String baseServerUrl = "http://localhost:8080";

    /**
     * The field defaults here (1 retry, 10000 timeout, 500 retry delay, multithreading off) differ
     * from those initFromMap falls back to (3, 30000, 3000, multithreading on).
     */
    private int retryCount = 1;

    private int httpTimeout = 10000;

    private boolean disableSslCertificate = false;

    private boolean debugPrintSSLCertificateData = false;

    private boolean pinningEnabled = false;

    /**
     * Stays null unless set; initFromMap sets it only when pinning is enabled.
     */
    private PinningCheck pinningCheck;

    private boolean enabledMultithreadRemoteCalls;

    private boolean haltIfProxySet = false;

    private boolean haltIfVPNSet = false;

    private int httpRequestRetryDelay = 500;

    private boolean enableE2EEncryption = false;

    /**
     * V2 holds only until overwritten; build writes the builder's value here, which is null if the
     * builder's version was never set.
     */
    private EndToEndProtocolVersion end2endProtocolVersion = EndToEndProtocolVersion.V2;

    public DEServerConfig() {

    }

    /**
     * Sets every field except baseServerUrl and end2endProtocolVersion, which build assigns right
     * after calling it.
     */
    private DEServerConfig(String serverUrl, int retryCount, int httpTimeout, boolean disableSslCertificate,
                          boolean debugPrintSSLCertificateData,boolean pinningEnabled, PinningCheck pinningCheck,
                           boolean enabledMultithreadRemoteCalls, boolean haltIfProxySet, boolean haltIfVPNSet,
                           int httpRequestRetryDelay, boolean enableE2EEncryption) {
        this.serverUrl = serverUrl;
        this.retryCount = retryCount;
        this.httpTimeout = httpTimeout;
        this.disableSslCertificate = disableSslCertificate;
        this.debugPrintSSLCertificateData = debugPrintSSLCertificateData;
        this.pinningEnabled = pinningEnabled;
        this.pinningCheck = pinningCheck;
        this.enabledMultithreadRemoteCalls = enabledMultithreadRemoteCalls;
        this.haltIfProxySet = haltIfProxySet;
        this.haltIfVPNSet = haltIfVPNSet;
        this.httpRequestRetryDelay = httpRequestRetryDelay;
        this.enableE2EEncryption = enableE2EEncryption;
    }

    public boolean disableSslCertificate() {
        return this.disableSslCertificate;
    }

    public String getBaseServerUrl() { return this.baseServerUrl; }

    public EndToEndProtocolVersion getEnd2endProtocolVersion() {
        return end2endProtocolVersion;
    }

    public int getHttpRequestRetryDelay() {
        return httpRequestRetryDelay;
    }

    public int getHttpTimeout() {
        return httpTimeout;
    }

    public PinningCheck getPinningCheck() {
        return pinningCheck;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isDebugPrintSSLCertificateData() {
        return this.debugPrintSSLCertificateData;
    }

    public boolean isEnableE2EEncryption() {
        return enableE2EEncryption;
    }

    public boolean isEnabledMultithreadRemoteCalls() {
        return enabledMultithreadRemoteCalls;
    }

    public boolean isHaltIfProxySet() {
        return haltIfProxySet;
    }

    public boolean isHaltIfVPNSet() {
        return haltIfVPNSet;
    }

    public boolean isPinningEnabled() {
        return pinningEnabled;
    }

    public void setBaseServerUrl(String baseServerUrl) { this.baseServerUrl = baseServerUrl; }

    public void setDebugPrintSSLCertificateData(boolean debugPrintSSLCertificateData) {
        this.debugPrintSSLCertificateData = debugPrintSSLCertificateData;
    }

    public void setDisableSslCertificate(boolean disableSslCertificate) {
        this.disableSslCertificate = disableSslCertificate;
    }

    public void setEnableE2EEncryption(boolean enableE2EEncryption) {
        this.enableE2EEncryption = enableE2EEncryption;
    }

    public void setEnabledMultithreadRemoteCalls(boolean enabledMultithreadRemoteCalls) {
        this.enabledMultithreadRemoteCalls = enabledMultithreadRemoteCalls;
    }

    public void setEnd2endProtocolVersion(EndToEndProtocolVersion end2endProtocolVersion) {
        this.end2endProtocolVersion = end2endProtocolVersion;
    }

    public void setHaltIfProxySet(boolean haltIfProxySet) {
        this.haltIfProxySet = haltIfProxySet;
    }

    public void setHaltIfVPNSet(boolean haltIfVPNSet) {
        this.haltIfVPNSet = haltIfVPNSet;
    }

    public void setHttpRequestRetryDelay(int httpRequestRetryDelay) {
        this.httpRequestRetryDelay = httpRequestRetryDelay;
    }

    public void setHttpTimeout(int httpTimeout) {
        this.httpTimeout = httpTimeout;
    }

    public void setPinningCheck(PinningCheck pinningCheck) {
        this.pinningCheck = pinningCheck;
    }

    public void setPinningEnabled(boolean pinningEnabled) {
        this.pinningEnabled = pinningEnabled;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Builder whose only required value is the server URL, given to its constructor; every other
     * field has a default and a chainable setter. Its static helpers read from ConfigPreferences
     * and do not touch builder state.
     */
    public static class DEServerConfigBuilder {

        /**
         * Preference keys read by initFromMap and createPinningCheckByConfig; the request path key
         * is appended to the server URL rather than stored on its own.
         */
        public static final String MOTIF_HTTP_TIMEOUT_KEY = "motif.httpTimeout";
        public static final String MOTIF_RETRY_COUNT_KEY = "motif.retryCount";
        public static final String MOTIF_DISABLE_SSLCERTIFICATE_KEY = "motif.disableSSLCertificate";
        public static final String MOTIF_MULTI_THREAD_KEY = "motif.multiThread";
        public static final String MOTIF_PRINT_SSLCERTIFICATE_KEY = "motif.printSSLCertificate";
        public static final String MOTIF_SSL_PINNING_CHECK_KEY = "motif.sslPinningCheck";
        public static final String MOTIF_SSL_PINNING_CHECK_SUBJECT_KEY = "motif.sslPinningCheck.subject";
        public static final String MOTIF_SSL_PINNING_CHECK_ISSUER_KEY = "motif.sslPinningCheck.issuer";
        public static final String MOTIF_SSL_PINNING_CHECK_PUBLIC_KEY_KEY = "motif.sslPinningCheck.publicKey";
        public static final String MOTIF_SSL_PINNING_CHECK_SERIAL_NUMBER_KEY = "motif.sslPinningCheck.serialNumber";
        public static final String MOTIF_SERVER_URL_KEY = "motif.serverUrl";
        public static final String MOTIF_REQUEST_PATH_KEY = "motif.requestPath";
        public static final String MOTIF_E2E_ENCRYPTION_KEY = "motif.end2EndEncryption";
        public static final String MOTIF_E2E_PROTOCOL_VERSION_KEY = "motif.end2EndProtocolVersion";
        public static final String MOTIF_RETRY_DELAY_KEY = "motif.retryDelay";
        public static final String MOTIF_HALT_IF_PROXY_SET_KEY = "motif.haltIfProxySet";
        public static final String MOTIF_HALT_IF_VPNSET_KEY = "motif.haltIfVPNSet";

        private String serverUrl;

        private int retryCount = 1;

        private int httpTimeout = 10000;

        private boolean disableSslCertificate = false;

        private boolean pinningEnabled = false;

        private PinningCheck pinningCheck;

        private boolean enabledMultithreadRemoteCalls;

        private boolean haltIfProxySet = false;

        private boolean haltIfVPNSet = false;

        private int httpRequestRetryDelay = 500;

        private boolean debugPrintSSLCertificateData = false;

        private boolean enableE2EEncryption = false;

        private EndToEndProtocolVersion endToEndProtocolVersion;


        /**
         * Returns a PinningCheck whose getters hand back the values read here, each null when its
         * key is absent.
         */
        public static PinningCheck createPinningCheckByConfig(ConfigPreferences configPreferences) {

            String subject = configPreferences.getString(MOTIF_SSL_PINNING_CHECK_SUBJECT_KEY, null);
            final String issuer = configPreferences.getString(MOTIF_SSL_PINNING_CHECK_ISSUER_KEY, null);
            String publicKey = configPreferences.getString(MOTIF_SSL_PINNING_CHECK_PUBLIC_KEY_KEY, null);
            String serialNumber = configPreferences.getString(MOTIF_SSL_PINNING_CHECK_SERIAL_NUMBER_KEY, null);

            // fall back to the misspelled legacy keys
            if(subject == null && configPreferences.contains("motif.sslPinnigCheck.subject")) {
                subject = configPreferences.getString("motif.sslPinnigCheck.subject", null);
            }
            // Only subject and public key have a fallback to the older key spelling; issuer and
            // serial number are read from one key each.
            if(publicKey == null && configPreferences.contains("motif.sslPinnigCheck.publicKey")) {
                publicKey = configPreferences.getString("motif.sslPinnigCheck.publicKey", null);
            }

            // The serial number is parsed as a decimal integer, so a value with non-decimal
            // characters throws NumberFormatException here instead of giving null.
            final BigInteger bigInteger = serialNumber != null ? new BigInteger(serialNumber) : null;

            // Fresh final copies are needed because subject and publicKey were reassigned above,
            // and the anonymous class may only capture effectively final locals.
            final String finalSubject = subject;
            final String finalPublicKey = publicKey;

            return new PinningCheck() {
                @Override
                public String getSubject() {
                    return finalSubject;
                }

                @Override
                public String getIssuer() {
                    return issuer;
                }

                @Override
                public String getPublicKey() {
                    return finalPublicKey;
                }

                @Override
                public BigInteger getSerialNumber() {
                    return bigInteger;
                }
            };
        }

        /**
         * Missing keys fall back to the defaults written at each read below, not to the field
         * defaults of DEServerConfig.
         */
        public static DEServerConfig initFromMap(ConfigPreferences configPreferences) {

            boolean enableMultithreadRemoteCalls = configPreferences.getBoolean(MOTIF_MULTI_THREAD_KEY, true);
            int retryDelay = configPreferences.getInteger(MOTIF_RETRY_DELAY_KEY, 3000);
            boolean pinningEnabled  = configPreferences.getBoolean(MOTIF_SSL_PINNING_CHECK_KEY, false);
            boolean debugPrintCertificateData = configPreferences.getBoolean(MOTIF_PRINT_SSLCERTIFICATE_KEY, false);
            boolean disableSSLCertificate = configPreferences.getBoolean(MOTIF_DISABLE_SSLCERTIFICATE_KEY, false);

            boolean haltIfProxySet = configPreferences.getBoolean(MOTIF_HALT_IF_PROXY_SET_KEY, false);
            boolean haltIfVPNSet = configPreferences.getBoolean(MOTIF_HALT_IF_VPNSET_KEY, false);

            final String serverUrl = configPreferences.getString(MOTIF_SERVER_URL_KEY, null);
            final String requestPath = configPreferences.getString(MOTIF_REQUEST_PATH_KEY, "/json");

            int retryCount = configPreferences.getInteger(MOTIF_RETRY_COUNT_KEY, 3); // defaults to 3 when not provided

            int httpTimeout = configPreferences.getInteger(MOTIF_HTTP_TIMEOUT_KEY, 30000);

            boolean enableE2EEncryption = configPreferences.getBoolean(MOTIF_E2E_ENCRYPTION_KEY, false);


            // valueOf is case-sensitive and throws IllegalArgumentException for any stored value
            // other than V1 or V2, so one bad entry aborts the whole load.
            EndToEndProtocolVersion endToEndProtocolVersion =
                    EndToEndProtocolVersion.valueOf(configPreferences.getString(MOTIF_E2E_PROTOCOL_VERSION_KEY, EndToEndProtocolVersion.V2.name()));

            DEServerConfig config = new DEServerConfig();

            // The stored server URL becomes the base URL as is, and the full URL is that value
            // with the request path appended: base X and no motif.requestPath give X followed by
            // /json. Without a server URL key both URLs stay null.
            config.setBaseServerUrl(serverUrl);
            config.setServerUrl(serverUrl != null ? serverUrl.concat(requestPath) : null);
            config.setRetryCount(retryCount);
            config.setHttpTimeout(httpTimeout);
            config.setEnableE2EEncryption(enableE2EEncryption);
            config.setEnabledMultithreadRemoteCalls(enableMultithreadRemoteCalls);

            config.setHttpRequestRetryDelay(retryDelay);
            config.setPinningEnabled(pinningEnabled);
            config.setDebugPrintSSLCertificateData(debugPrintCertificateData);
            config.setDisableSslCertificate(disableSSLCertificate);

            config.setHaltIfProxySet(haltIfProxySet);
            config.setHaltIfVPNSet(haltIfVPNSet);

            config.setEnd2endProtocolVersion(endToEndProtocolVersion);

            // Without pinning enabled the pinning check stays null, even when pinning keys are
            // present.
            if (pinningEnabled) {
                PinningCheck pinningCheck = createPinningCheckByConfig(configPreferences);
                config.setPinningCheck(pinningCheck);
            }

            return config;

        }

        /**
         * The server URL can only come in here; the builder has no setter for it.
         */
        public  DEServerConfigBuilder(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        /**
         * Initialized before the constructor body runs although declared after it, so build uses
         * this value unless setBaseServerUrl was called.
         */
        private String baseServerUrl = "http://localhost:8080";

        public DEServerConfig build() {
            DEServerConfig result =  new DEServerConfig(serverUrl,
                    retryCount,
                    httpTimeout,
                    disableSslCertificate,
                    debugPrintSSLCertificateData,
                    pinningEnabled,
                    pinningCheck,
                    enabledMultithreadRemoteCalls,
                    haltIfProxySet,
                    haltIfVPNSet,
                    httpRequestRetryDelay,
                    enableE2EEncryption);

            // The builder keeps the base URL apart from serverUrl and does not derive one from the
            // other, unlike initFromMap.
            result.setBaseServerUrl(this.baseServerUrl);
            // The builder's version has no default, so without setEnd2endProtocolVersion this
            // stores null over the V2 from the field initializer.
            result.setEnd2endProtocolVersion(this.endToEndProtocolVersion);

            return result;
        }

        /**
         * Each setter returns this so calls can be chained before build.
         */
        public DEServerConfigBuilder setBaseServerUrl(String baseServerUrl) {
            this.baseServerUrl = baseServerUrl;
            return this;
        }

        public DEServerConfigBuilder setDebugPrintSSLCertificateData(boolean debugPrintSSLCertificateData) {
            this.debugPrintSSLCertificateData = debugPrintSSLCertificateData;
            return this;
        }

        public DEServerConfigBuilder setDisableSslCertificate(boolean disableSslCertificate) {
            this.disableSslCertificate = disableSslCertificate;
            return this;
        }

        public DEServerConfigBuilder setEnableE2EEncryption(boolean enableE2EEncryption) {
            this.enableE2EEncryption = enableE2EEncryption;
            return this;
        }

        public DEServerConfigBuilder setEnabledMultithreadRemoteCalls(boolean enabledMultithreadRemoteCalls) {
            this.enabledMultithreadRemoteCalls = enabledMultithreadRemoteCalls;
            return this;
        }

        public DEServerConfigBuilder setEnd2endProtocolVersion(EndToEndProtocolVersion endToEndProtocolVersion) {
            this.endToEndProtocolVersion = endToEndProtocolVersion;
            return this;
        }

        public DEServerConfigBuilder setHaltIfProxySet(boolean haltIfProxySet) {
            this.haltIfProxySet = haltIfProxySet;
            return this;
        }

        public DEServerConfigBuilder setHaltIfVPNSet(boolean haltIfVPNSet) {
            this.haltIfVPNSet = haltIfVPNSet;
            return this;
        }

        public DEServerConfigBuilder setHttpRequestRetryDelay(int httpRequestRetryDelay) {
            this.httpRequestRetryDelay = httpRequestRetryDelay;
            return this;
        }

        public DEServerConfigBuilder setHttpTimeout(int httpTimeout) {
            this.httpTimeout = httpTimeout;
            return this;
        }

        public DEServerConfigBuilder setPinningCheck(PinningCheck pinningCheck) {
            this.pinningCheck = pinningCheck;
            return this;
        }

        public DEServerConfigBuilder setPinningEnabled(boolean pinningEnabled) {
            this.pinningEnabled = pinningEnabled;
            return this;
        }

        public DEServerConfigBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

    }
}
