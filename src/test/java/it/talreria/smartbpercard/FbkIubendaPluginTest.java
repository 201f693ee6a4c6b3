/*
 * Drives the consent plugin through a launched app host. Each exec sends a plugin action, and
 * awaitResult reads the answer by its position in the host's results, so the indices count up
 * through a test. The first test checks that askConsent shows a dialog only while no choice is
 * saved, and that the open event channel reports each save. The second checks that the preferences
 * dialog saves an all-off choice and a mixed one and shows the saved choice when it opens again.
 */
package it.talreria.smartbpercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FbkIubendaPluginTest {

    @Test
    public void askConsentShowsTheScreenUntilSavedAndTheChannelReportsEachSave() throws Exception {
        AppHost host = AppHost.launch();
        host.exec("FbkIubendaPlugin", "openEventChannel", "[]");
        // The channel result is marked kept, so the channel stays open and later events arrive as
        // further results, such as the save event at index 3.
        assertTrue(host.awaitResult(0).startsWith("OK (kept) {\"type\":\"NATIVE_BRIDGE_OPEN\""));
        host.exec("FbkIubendaPlugin", "shouldGetConsent", "[]");
        assertEquals("OK {\"shouldGetConsent\":true}", host.awaitResult(1));

        host.exec("FbkIubendaPlugin", "askConsent", "[]");
        host.awaitResult(2);
        // The dialog appears after the result, so the host's looper is run before the test looks
        // for it.
        host.idle(20);
        assertNotNull(AppHost.dialog());
        assertTrue(host.click("Accept all"));
        assertEquals("OK (kept) {\"type\":\"consent_status_updated\",\"data\":{\"consent_status\":"
                + "\"purpose1:true|purpose2:true|purpose3:true|purpose4:true|purpose5:true\"}}", host.awaitResult(3));

        host.exec("FbkIubendaPlugin", "shouldGetConsent", "[]");
        assertEquals("OK {\"shouldGetConsent\":false}", host.awaitResult(4));
        host.exec("FbkIubendaPlugin", "askConsent", "[]");
        host.awaitResult(5);
        host.idle(20);
        // Once a choice is saved, askConsent still answers, but no dialog is shown.
        assertNull(AppHost.dialog());
    }

    @Test
    public void openPreferencesShowsTheSavedChoiceAndSavesAMixedOne() throws Exception {
        AppHost host = AppHost.launch();
        host.exec("FbkIubendaPlugin", "openPreferences", "[]");
        host.awaitResult(0);
        host.idle(20);
        assertTrue(host.click("Reject all"));
        host.exec("FbkIubendaPlugin", "getConsentStatus", "[]");
        assertEquals("OK {\"consentStatus\":\"purpose1:false|purpose2:false|purpose3:false|purpose4:false|purpose5:false\"}",
                host.awaitResult(1));

        host.exec("FbkIubendaPlugin", "openPreferences", "[]");
        host.awaitResult(2);
        host.idle(20);
        // Clicking these two items and then Save stores purpose1 and purpose4 as true and the rest
        // as false, as the status below shows.
        assertTrue(host.click("Strictly necessary"));
        assertTrue(host.click("Measurement"));
        assertTrue(host.click("Save"));
        host.exec("FbkIubendaPlugin", "getConsentStatus", "[]");
        assertEquals("OK {\"consentStatus\":\"purpose1:true|purpose2:false|purpose3:false|purpose4:true|purpose5:false\"}",
                host.awaitResult(3));

        host.exec("FbkIubendaPlugin", "openPreferences", "[]");
        host.awaitResult(4);
        host.idle(20);
        // On reopening, the dialog starts from the saved choice: item 0 is checked and item 1 is
        // not, which agrees with purpose1 true and purpose2 false.
        assertTrue(AppHost.dialog().getListView().isItemChecked(0));
        assertTrue(!AppHost.dialog().getListView().isItemChecked(1));
    }
}
