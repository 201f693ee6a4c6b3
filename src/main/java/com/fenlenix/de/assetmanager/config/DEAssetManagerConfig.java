/*
 * Process-wide settings for the asset manager, held in one lazily created instance that callers
 * reach through getInstance. DEEnvironment reads the multi-assets, remote-assets and enable flags
 * to pick the asset base path, in that order of priority, and it uses the constants for the
 * bundled path and the device subfolder. Server URL, HTTP timeout and retry count are passed
 * through from a DEServerConfig, which must be set before those getters are called. The other
 * fields are plain values and handlers that stay at their defaults until their setters run.
 */
package com.fenlenix.de.assetmanager.config;

import com.fenlenix.de.assetmanager.security.encryption.DefaultAssetsEncryptionSkipHandler;
import com.fenlenix.de.motifconnector.config.DEServerConfig;
import com.fenlenix.de.utility.Version;

/**
 * Asset Manager module configuration
 *
 */
public class DEAssetManagerConfig {

    /**
     * Property name inside asset manager assets properties file
     */
    public static final String ASSET_VERSION = "current asset version";
    /**
     * Key of the stored path that DEEnvironment reads to look up the deployed assets path.
     */
    public static final String DE_ASSETS_PATH = "Assets path";

    /**
     * Screens at or above this size use the tablet subfolder in multi-assets mode; the test is >=,
     * so 6.5 gives "/tablet" and 6.4 gives "/smartphone".
     */
    public static final double DE_TABLET_INCHES_LIMIT = 6.5;
    public static final String DE_ASSETS_BASE_URL = "file:///android_asset/www";
    public static final String DE_ASSETS_SMARTPHONE_FOLDER = "smartphone";
    public static final String DE_ASSETS_TABLET_FOLDER = "tablet";
    public static final String DE_ASSETS_RELATIVE_ASSET_URL = "www";

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static DEAssetManagerConfig instance;

    /**
     * Null until setEmbeddedAssetsVersion is called.
     */
    private Version embeddedAssetsVersion;
    private String embeddedDigest;
    /**
     * Null until setServerConfig is called; getAssetManagerUrl, getHttpTimeout and getRetryCount
     * dereference it, so calling them earlier throws NullPointerException.
     */
    private DEServerConfig serverConfig;
    private String assetManagerEngineName = "dekitchensink_android";
    private String assetManagerAssetsName = "dekitchensink_android";
    /**
     * While true, and with multi and remote assets off, the base path comes from AssetStorage
     * under the DE_ASSETS_PATH key instead of the bundled www folder.
     */
    private boolean enableAssetManager = true;
    private boolean enableAssetEncryption;
    private boolean checkAssetIntegrity;
    private boolean debugAssetIntegrity;
    /**
     * Checked before useRemoteAssets, so when both are true the remote directory gets a device
     * subfolder appended, such as "/tablet".
     */
    private boolean multiAssetsEnabled = false;
    /**
     * Only used when multiAssetsEnabled is false or for the base of the multi-assets path; when
     * true it overrides both the deployed path and the bundled path.
     */
    private boolean useRemoteAssets = false;
    /**
     * Null until setRemoteAssetsDirectory is called. Remote assets need it set first, because the
     * base path is built from it unchanged.
     */
    private String remoteAssetsDirectory = null;
    private LockAppHandler lockAppHandler;
    /**
     * Starts with a default handler, so the getter returns a handler even when no setter is
     * called.
     */
    private AssetsEncryptionSkipHandler encryptionSkipHandler = new DefaultAssetsEncryptionSkipHandler();
    private boolean enableEncryptedIntegrityCheck;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static DEAssetManagerConfig getInstance() {
        if (instance == null)
            instance = new DEAssetManagerConfig();
        return instance;
    }

    public String getAssetManagerAssetsName() {
        return assetManagerAssetsName;
    }

    public String getAssetManagerEngineName() {
        return assetManagerEngineName;
    }

    public String getAssetManagerUrl() {
        return serverConfig.getServerUrl();
    }

    /**
     * @return the encryptionSkipHandler
     */
    public AssetsEncryptionSkipHandler getAssetsEncryptionSkipHandler() {
        return encryptionSkipHandler;
    }

    public Version getEmbeddedAssetsVersion() {
        return embeddedAssetsVersion;
    }

    public String getEmbeddedDigest() {
        return embeddedDigest;
    }

    public int getHttpTimeout() {
        return serverConfig.getHttpTimeout();
    }

    public LockAppHandler getLockAppHandler() {
        return lockAppHandler;
    }

    /**
     * @return the remoteAssetsDirectory
     */
    public String getRemoteAssetsDirectory() {
        return remoteAssetsDirectory;
    }

    public int getRetryCount() {
        return serverConfig.getRetryCount();
    }

    public DEServerConfig getServerConfig() {
        return serverConfig;
    }

    public boolean isCheckAssetIntegrity() {
        return checkAssetIntegrity;
    }

    public boolean isDebugAssetIntegrity() {
        return debugAssetIntegrity;
    }

    public boolean isEnableAssetEncryption() {
        return enableAssetEncryption;
    }

    public boolean isEnableAssetManager() {
        return enableAssetManager;
    }

    public boolean isEnableEncryptedIntegrityCheck() {
        return enableEncryptedIntegrityCheck;
    }

    public boolean isMultiAssetsEnabled() {
        return multiAssetsEnabled;
    }

    /**
     * States if to use remote assets for loading or to use only local android
     * assets.
     */
    public boolean isUseRemoteAssets() {
        return useRemoteAssets;
    }

    public void setAssetManagerAssetsName(String assetManagerAssetsName) {
        this.assetManagerAssetsName = assetManagerAssetsName;
    }

    public void setAssetManagerEngineName(String assetManagerEngineName) {
        this.assetManagerEngineName = assetManagerEngineName;
    }

    public void setCheckAssetIntegrity(boolean checkAssetIntegrity) {
        this.checkAssetIntegrity = checkAssetIntegrity;
    }

    public void setDebugAssetIntegrity(boolean debugAssetIntegrity) {
        this.debugAssetIntegrity = debugAssetIntegrity;
    }

    public void setEmbeddedAssetsVersion(Version embeddedVersion) {
        this.embeddedAssetsVersion = embeddedVersion;
    }

    public void setEmbeddedDigest(String embeddedDigest) {
        this.embeddedDigest = embeddedDigest;
    }

    public void setEnableAssetEncryption(boolean enableAssetEncryption) {
        this.enableAssetEncryption = enableAssetEncryption;
    }

    public void setEnableAssetManager(boolean enableAssetManager) {
        this.enableAssetManager = enableAssetManager;
    }

    public void setEnableEncryptedIntegrityCheck(boolean enableEncryptedIntegrityCheck) {
        this.enableEncryptedIntegrityCheck = enableEncryptedIntegrityCheck;
    }

    public void setLockAppHandler(LockAppHandler lockAppHandler) {
        this.lockAppHandler = lockAppHandler;
    }

    public void setMultiAssetsEnabled(boolean multiAssetsEnabled) {
        this.multiAssetsEnabled = multiAssetsEnabled;
    }

    /**
     * @param remoteAssetsDirectory the remoteAssetsDirectory to set
     */
    public void setRemoteAssetsDirectory(String remoteAssetsDirectory) {
        this.remoteAssetsDirectory = remoteAssetsDirectory;
    }

    public void setServerConfig(DEServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    /**
     * Use {@code true} if to enable remote assets usage or {@code false} if to
     * enforce only local assets usage.
     */
    public void setUseRemoteAssets(boolean useRemoteAssets) {
        this.useRemoteAssets = useRemoteAssets;
    }

    /**
     * Callback that the config only stores through setLockAppHandler; lockApp takes no arguments
     * and returns nothing.
     */
    public interface LockAppHandler {
        public void lockApp();
    }
}
