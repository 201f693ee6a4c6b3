/*
 * Checks the risk plugin's device data collection. collectDeviceDNA first asks for runtime
 * permissions and answers only after they are answered. The attributes it returns depend on that
 * answer and on any names disabled through disableAttributes. The DNA arrives as a JSON string
 * holding an object, so dna unwraps it twice. Separate checks cover the stored device id, the IP
 * address format and the version.
 */
package it.talreria.smartbpercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NexiRiskTest {

    private static JSONObject dna(String result) throws Exception {
        assertTrue(result, result.startsWith("OK \""));
        // The result is OK followed by a quoted JSON string: the tokener reads the string value,
        // and that text is then parsed as the object.
        return new JSONObject(new org.json.JSONTokener(result.substring(3)).nextValue().toString());
    }

    @Test
    public void collectDeviceDNAAsksThePermissionsThenAnswersTheDNA() throws Exception {
        AppHost host = AppHost.launch();
        host.exec("NexiRisk", "collectDeviceDNA", "[]");
        host.idle(50);
        // There is still no result after idling, because the answer waits on the permission
        // request that answerPermissions then denies.
        assertTrue(host.results().isEmpty());
        assertTrue(host.answerPermissions(false));
        JSONObject denied = dna(host.awaitResult(0));
        assertEquals(35, denied.getInt("sdkVersion"));
        // With permissions denied, camera data is left out, while sdkVersion is still reported as
        // 35.
        assertFalse(denied.has("cameraCount"));

        host.exec("NexiRisk", "collectDeviceDNA", "[]");
        host.idle(50);
        assertTrue(host.answerPermissions(true));
        JSONObject allowed = dna(host.awaitResult(1));
        assertTrue(allowed.has("cameraCount"));
        assertTrue(allowed.has("location"));
        // The device id stays the same across collections, whatever the permission answer.
        assertEquals(denied.getString("deviceId"), allowed.getString("deviceId"));
    }

    @Test
    public void disabledAttributesAreLeftOutAndUnknownNamesDropped() throws Exception {
        AppHost host = AppHost.launch();
        host.exec("NexiRisk", "collectDeviceDNA", "[]");
        host.answerPermissions(true);
        assertTrue(dna(host.awaitResult(0)).has("location"));

        // The unknown name is dropped without failing the call. The next collection answers
        // without another permission answer, because the permissions were granted earlier, and it
        // leaves out only location.
        host.exec("NexiRisk", "disableAttributes", "[[\"LOCATION\",\"NO_SUCH_ATTRIBUTE\"]]");
        assertEquals("OK \"OK\"", host.awaitResult(1));
        host.exec("NexiRisk", "collectDeviceDNA", "[]");
        JSONObject dna = dna(host.awaitResult(2));
        assertFalse(dna.has("location"));
        assertTrue(dna.has("cameraCount"));
    }

    @Test
    public void deviceIdIpAddressAndVersion() throws Exception {
        AppHost host = AppHost.launch();
        host.exec("NexiRisk", "setRMDeviceId", "[\"device-42\"]");
        assertEquals("OK \"OK\"", host.awaitResult(0));
        host.exec("NexiRisk", "getRMDeviceId", "[]");
        assertEquals("OK \"device-42\"", host.awaitResult(1));
        host.exec("NexiRisk", "getDeviceIPAddress", "[]");
        // The address must be four dot-separated groups of digits inside the quoted string.
        assertTrue(host.awaitResult(2).matches("OK \"\\d+\\.\\d+\\.\\d+\\.\\d+\""));
        host.exec("NexiRisk", "getVersion", "[]");
        assertEquals("OK \"1.0.0-stand-in\"", host.awaitResult(3));
    }
}
