package com.fenlenix.assetsmanager;

/**
 * Interface that defines the methods to be implemented in order to
 * control the UI update when DEAsset Manager need to update the app.
 *
 */
public interface AppUpdateUIHandler {

    /**
     * Shows the update UI. hide() is its counterpart.
     */
    void show();

    void hide();

}
