/*
 * Robolectric tests that launch the app through AppHost and run AssetIntegrityChecker on the
 * embedded assets and on the copy deployed under the app's files directory. They cover a debug
 * start setting, tampering with a deployed file, a digest stored after an update, and a missing
 * folder.
 */
package it.talreria.smartbpercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenlenix.de.assetmanager.security.AssetIntegrityCheck;
import com.fenlenix.de.assetmanager.security.AssetIntegrityChecker;
import com.fenlenix.de.assetmanager.security.AssetIntegrityChecker.Source;
import com.fenlenix.de.assetmanager.security.AssetIntegrityChecker.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AssetIntegrityTest {

    private static AssetIntegrityCheck.Result check(AppHost host, Source source, String path) {
        // A one-element array lets the lambda store the result. idle(0) runs the listener, which
        // check posts to the main looper. If no result was delivered, the helper returns null.
        AssetIntegrityCheck.Result[] result = new AssetIntegrityCheck.Result[1];
        new AssetIntegrityChecker(host.activity).check(source, path, r -> result[0] = r);
        host.idle(0);
        return result[0];
    }

    @Test
    public void withTheDebugSettingTheStartShowsTheResultAndLoadsThePage() throws Exception {
        // Turns on the debug integrity setting and turns off remote updates for this launch only.
        // The toast confirms that the start-up check passed.
        AppHost host = AppHost.launch(Map.of("assetManager.debugAssetIntegrity", "true", "assetManager.remoteUpdate", "false"));

        assertNotNull(host.loadedUrl());
        assertTrue(ShadowToast.showedToast("Assets are valid!"));
    }

    @Test
    public void untouchedAssetsAreValidAndAChangedFileIsNot() throws Exception {
        AppHost host = AppHost.launch();
        // The launch deploys the assets into files/www, which is why this copy already exists.
        File deployed = new File(host.activity.getFilesDir(), "www");

        assertEquals(Status.Valid, check(host, Source.Embedded, "www").status);
        assertEquals(Status.Valid, check(host, Source.Local, deployed.getPath()).status);

        // Changing one file changes the digest, so the check no longer matches the embedded
        // digest.
        Files.write(new File(deployed, "index.html").toPath(), "<html>changed</html>".getBytes());
        assertEquals(Status.Invalid, check(host, Source.Local, deployed.getPath()).status);
    }

    @Test
    public void theDigestStoredByAnUpdateReplacesTheEmbeddedOne() throws Exception {
        AppHost host = AppHost.launch();
        File deployed = new File(host.activity.getFilesDir(), "www");
        Files.write(new File(deployed, "index.html").toPath(), "<html>update</html>".getBytes());

        AssetIntegrityChecker checker = new AssetIntegrityChecker(host.activity);
        // The changed assets' own digest is stored as the expected one, so the same folder now
        // checks Valid.
        checker.updateDigest(check(host, Source.Local, deployed.getPath()).digest);
        assertEquals(Status.Valid, check(host, Source.Local, deployed.getPath()).status);

        // A folder that does not exist makes the local reader throw, which check reports as Error.
        assertEquals(Status.Error, check(host, Source.Local, deployed.getPath() + "-missing").status);
    }
}
