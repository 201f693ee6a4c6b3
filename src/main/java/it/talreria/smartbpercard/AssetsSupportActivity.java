/*
 * Cordova activity that overrides loadUrl so the page is not loaded right away. It hands a
 * listener to an AssetsInstaller that runs on Cordova's thread pool, and the page loads only when
 * the listener's startApp is called.
 */
package it.talreria.smartbpercard;

import com.fenlenix.assetsmanager.AssetsInstaller;
import com.fenlenix.assetsmanager.DefaultAssetsInstallerListener;
import com.fenlenix.de.assetmanager.environment.DEEnvironment;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;

public class AssetsSupportActivity extends CordovaActivity {

    @Override
    public void loadUrl(String url) {
        String tag = "AssetsSupportActivity";
        LOG.d(tag, "intercept loadUrl");

        init();

        DefaultAssetsInstallerListener listener = new DefaultAssetsInstallerListener(this, preferences) {
            @Override
            public void startApp() {
                // The URL follows DEEnvironment.getAssetBasePath's priority of multi, remote,
                // deployed, then bundled assets, so the URL passed in to loadUrl is ignored.
                AssetsSupportActivity.this.launchUrl = DEEnvironment.getAssetBasePath(AssetsSupportActivity.this.getApplicationContext()) + "/index.html";
                LOG.d("startApp", "startApp with url:", AssetsSupportActivity.this.launchUrl);
                // Calling super skips this override, so the page load does not start the installer
                // again.
                AssetsSupportActivity.super.loadUrl(AssetsSupportActivity.this.launchUrl);
            }
        };

        AssetsInstaller installer = new AssetsInstaller();
        installer.installWithExecutor(listener, this, preferences, cordovaInterface.getThreadPool());
    }
}
