/*
 * Host callbacks for lifecycle completion and for forced or optional app updates, where
 * AppUpdateHandler continues or stops.
 */
package com.fenlenix.de.assetmanager;

public interface DEAssetManagerDelegate {

    void checkAssetsCompleted();

    void forceAppUpdate(DEAppCheckResult result);

    void needsAppUpdate(DEAppCheckResult result, AppUpdateHandler appUpdateHandler);

    interface AppUpdateHandler {
        void stop();

        void complete();
    }
}
