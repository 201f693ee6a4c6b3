/*
 * Reads the server's app check reply and sets the update flags and store URL. The JSON body must
 * hold res.header; when that header has an err key nothing is set, and every flag stays false and
 * the URL null. An app update is flagged only when the given app version is lower than
 * enginelastver, and only then is force read. An asset update is flagged when the asset version is
 * lower than assetlastver.
 */
package com.fenlenix.de.assetmanager;

import com.fenlenix.de.motifconnector.DEServerResultSuccess;
import com.fenlenix.de.utility.Version;

import org.json.JSONException;
import org.json.JSONObject;

public class DEAppCheckResult {
    public boolean needsAppUpdate;
    public boolean forceAppUpdate;
    public boolean needsToUpdateAsset;
    public String appStoreUrl;

    public DEAppCheckResult(DEServerResultSuccess cmdValue, Version appVersion, Version assetVersion) {
        // A missing key throws JSONException, caught below, leaving fields set before the failure
        // as they are; for example appStoreUrl may be set while every flag stays false.
        try {
            JSONObject jsonBody = new JSONObject(cmdValue.asString());
            JSONObject jsonHeader = jsonBody.getJSONObject("res").getJSONObject("header");
            //Check if the are no errors before continue
            if (!jsonHeader.has("err")) {
                appStoreUrl = jsonHeader.optString("engineurl");
                //For upgrade
                Version latestAppVersion = Version.tryParse(jsonHeader.getString("enginelastver"));
                Version latestAssetVersion = Version.tryParse(jsonHeader.getString("assetlastver"));
                //We don't force app update if not needed
                if (appVersion.isLowerThan(latestAppVersion)) {
                    needsAppUpdate = true;
                    // Boolean.parseBoolean ignores case and gives false for anything but true: app
                    // 1.2 against latest 1.3 with force "TRUE" sets both flags, while app 1.3
                    // leaves both false whatever force says.
                    if (Boolean.parseBoolean(jsonHeader.getString("force"))) {
                        forceAppUpdate = true;
                    } else {
                        forceAppUpdate = false;
                    }
                }

                //We don't request asset update if not needed
                if (assetVersion.isLowerThan(latestAssetVersion)) {
                    needsToUpdateAsset = true;
                } else {
                    needsToUpdateAsset = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "DEAppCheckResult{" +
                "needsAppUpdate=" + needsAppUpdate +
                ", forceAppUpdate=" + forceAppUpdate +
                ", needsToUpdateAsset=" + needsToUpdateAsset +
                ", appStoreUrl='" + appStoreUrl + '\'' +
                '}';
    }
}
