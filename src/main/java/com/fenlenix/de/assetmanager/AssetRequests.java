/*
 * Turns the request strings built by DEAssetUtils into DEServerRequest objects through the given
 * server manager. The engine and asset names are read from the DEAssetManagerConfig singleton on
 * every call, so that config must be set up before any request is built. Both builders share one
 * parse step.
 */
package com.fenlenix.de.assetmanager;

import com.fenlenix.de.assetmanager.config.DEAssetManagerConfig;
import com.fenlenix.de.motifconnector.DEServerRequest;
import com.fenlenix.de.motifconnector.IDEServerManager;
import com.fenlenix.de.utility.DEAssetUtils;
import com.fenlenix.de.utility.Version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the server requests of the asset update lifecycle.
 */
class AssetRequests {

    private AssetRequests() {
    }

    /**
     * Carries both versions plus the configured engine and asset names. The download request below
     * carries only the asset version and the asset name.
     */
    static DEServerRequest appCheckRequest(Version engineVersion, Version assetVersion, IDEServerManager serverManager) {
        DEAssetManagerConfig config = DEAssetManagerConfig.getInstance();
        return build(DEAssetUtils.getAppCheckRequest(engineVersion, assetVersion,
                config.getAssetManagerEngineName(), config.getAssetManagerAssetsName()), serverManager);
    }

    static DEServerRequest downloadRequest(Version assetVersion, IDEServerManager serverManager) {
        return build(DEAssetUtils.getAssetDownloadRequest(assetVersion,
                DEAssetManagerConfig.getInstance().getAssetManagerAssetsName()), serverManager);
    }

    private static DEServerRequest build(String request, IDEServerManager serverManager) {
        try {
            return serverManager.buildServerRequest(new JSONObject(request));
        } catch (JSONException e) {
            // A request string that is not a JSON object is a programming error, so it surfaces as
            // an unchecked exception that carries the full request text.
            throw new IllegalArgumentException("Invalid asset request: " + request, e);
        }
    }
}
