/*
 * Checks the asset update that runs during launch against Backend. A newer asset version is
 * downloaded, installed and loaded. A download containing a bad file name is rolled back. A newer
 * engine version shows an update dialog, optional or forced according to the engine properties
 * file. page reads the file the app loaded, so each test can check which version's content is
 * shown.
 */
package it.talreria.smartbpercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.fenlenix.de.assetmanager.DEAssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoteUpdateTest {

    private static String page(AppHost host) throws Exception {
        return new String(Files.readAllBytes(new File(host.loadedUrl().substring("file://".length())).toPath()));
    }

    @Test
    public void aNewerAssetVersionIsDownloadedInstalledAndLoadedOnce() throws Exception {
        try (Backend backend = new Backend()) {
            AppHost first = AppHost.launch(backend.settings());
            assertTrue(page(first).contains("version 1.1.0"));
            assertEquals("1.1.0", DEAssetManager.getAssetManager().getCurrentVersion().asString());
            // Picks the progress dialog whose maximum is 1 and checks that it reached 1.
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                    .filter(d -> d instanceof ProgressDialog && ((ProgressDialog) d).getMax() == 1).findFirst().orElseThrow();
            assertEquals(1, progress.getProgress());

            File deployed = new File(first.activity.getFilesDir(), "www/index.html");
            // The installed page is overwritten before relaunching. Its content surviving shows
            // that once 1.1.0 is current, launch neither downloads nor copies the page again.
            Files.write(deployed.toPath(), "kept".getBytes());
            AppHost second = AppHost.launch(backend.settings());
            assertEquals("kept", page(second));
        }
    }

    @Test
    public void aFailedDownloadRestoresTheBackupAndKeepsTheOldVersion() throws Exception {
        try (Backend backend = new Backend()) {
            // a file name that the app refuses: it would be written outside its assets folder
            backend.write("assets/smartbpercard-www/1.1.0/..\\escape.html", "x");
            AppHost host = AppHost.launch(backend.settings());
            // The refused file fails the install, so the version stays at 1.0.0, the old page is
            // still loaded, and no backup folder is left behind.
            assertEquals("1.0.0", DEAssetManager.getAssetManager().getCurrentVersion().asString());
            assertTrue(page(host).contains("version 1.0.0"));
            assertTrue(!new File(host.activity.getFilesDir(), "backup").exists());
        }
    }

    @Test
    public void aNewerEngineAsksForTheAppUpdateAndCancelGoesOn() throws Exception {
        try (Backend backend = new Backend()) {
            // lastver is above the app's engine version 1.0.0, and force=false makes the dialog
            // optional.
            backend.write("engines/smartbpercard-android.properties", "lastver=2.0.0\nforce=false\n");
            AppHost host = AppHost.launch(backend.settings());
            assertEquals("A new version of the app is available", shadowOf(AppHost.dialog()).getTitle());
            assertTrue(host.click("Cancel"));
            // After Cancel the launch goes on to the asset update, so the page is loaded later;
            // waitFor polls until a URL is set, with a limit of 20000.
            assertTrue(host.waitFor(() -> host.loadedUrl() != null, 20000));
            assertTrue(page(host).contains("version 1.1.0"));
        }
    }

    @Test
    public void aForcedEngineUpdateShowsTheForceDialog() throws Exception {
        try (Backend backend = new Backend()) {
            // With force=true the dialog shown has the forced-update title instead of the optional
            // one.
            backend.write("engines/smartbpercard-android.properties", "lastver=2.0.0\nforce=true\n");
            AppHost.launch(backend.settings());
            assertNotNull(AppHost.dialog());
            assertEquals("App update needed", shadowOf(AppHost.dialog()).getTitle());
        }
    }
}
