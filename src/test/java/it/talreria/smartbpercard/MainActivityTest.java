/*
 * Checks the app's start-up with the bundled web page. The page is copied into the www folder
 * under the app's files folder and loaded from there, and getAssetsInfo reports the versions,
 * names and that base path. Each launch creates a new host, but the files folder persists between
 * launches within a test.
 */
package it.talreria.smartbpercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startDeploysTheBundledPageOnceAndLoadsIt() throws Exception {
        File deployed = new File(RuntimeEnvironment.getApplication().getFilesDir(), "www/index.html");

        AppHost first = AppHost.launch();
        assertEquals("file://" + deployed.getPath(), first.loadedUrl());
        assertTrue(deployed.isFile());

        // The copy is overwritten before the second launch. Its content surviving shows that
        // start-up does not copy the page again when it already exists.
        Files.write(deployed.toPath(), "changed".getBytes());
        AppHost second = AppHost.launch();
        assertEquals("file://" + deployed.getPath(), second.loadedUrl());
        assertEquals("changed", new String(Files.readAllBytes(deployed.toPath())));
    }

    @Test
    public void getAssetsInfoAnswersVersionsNamesAndPath() throws Exception {
        AppHost host = AppHost.launch();
        host.exec("AssetsManagerPlugin", "getAssetsInfo", "[]");
        String result = host.awaitResult(0);
        assertTrue(result, result.startsWith("OK "));
        JSONObject info = new JSONObject(result.substring(3));
        assertEquals("1.0.0", info.getString("currentAssetsVersion"));
        assertEquals("1.0.0", info.getString("embeddedAssetsVersion"));
        assertEquals("1.0.0", info.getString("engineVersion"));
        assertEquals("smartbpercard-www", info.getString("assetsManagerAssetsName"));
        assertEquals("smartbpercard-android", info.getString("assetsManagerEngineName"));
        // The base path is a file URL of the www folder with no trailing slash, unlike the loaded
        // URL, which names index.html.
        assertEquals("file://" + RuntimeEnvironment.getApplication().getFilesDir() + "/www", info.getString("assetsBasePath"));
    }
}
