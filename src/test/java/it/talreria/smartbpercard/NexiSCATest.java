/*
 * Tests the OTP plugin. Accounts are provisioned from an XML element giving id, algorithm, secret,
 * PIN and digit count, and then used to generate codes, change the PIN, set and read attributes,
 * and be deleted. The expected codes follow from SECRET. A second launch checks that the accounts
 * and the HOTP counter are stored, not kept only in the host.
 */
package it.talreria.smartbpercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NexiSCATest {

    /** The RFC 4226 / RFC 6238 test secret "12345678901234567890". */
    private static final String SECRET = "3132333435363738393031323334353637383930";

    /**
     * Builds the four-item argument array: a token URL, the account XML with PIN 1234 and minimum
     * PIN length 4, an empty string and a logo URL; only the id, algorithm and digit count vary.
     */
    private static String provision(String id, String algo, String digits) {
        String xml = "<account id=\"" + id + "\" name=\"Mario Rossi\" org=\"Nexi\" algo=\"" + algo + "\" secret=\"" + SECRET
                + "\" pin=\"1234\" minPinLength=\"4\" digits=\"" + digits + "\"/>";
        return new JSONArray().put("https://otp.example/token").put(xml).put("").put("https://otp.example/logo.png").toString();
    }

    /**
     * Checks and strips the six-character Error prefix and returns errorCode, so a call that
     * succeeded fails here.
     */
    private static String errorCode(String result) throws Exception {
        assertTrue(result, result.startsWith("Error "));
        return new JSONObject(result.substring(6)).getString("errorCode");
    }

    @Test
    public void provisionedAccountsGiveTheRfcCodesAndSurviveARestart() throws Exception {
        AppHost host = AppHost.launch();
        host.exec("NexiSCA", "getVersion", "[]");
        assertEquals("OK \"1.0.0-stand-in\"", host.awaitResult(0));
        host.exec("NexiSCA", "provisionAccount", provision("hotp-1", "HOTP", "6"));
        // A successful provision answers the account as JSON, and its id matches the one in the
        // XML.
        assertEquals("hotp-1", new JSONObject(host.awaitResult(1).substring(3)).getString("id"));
        host.exec("NexiSCA", "provisionAccount", provision("totp-1", "TOTP", "8"));
        assertTrue(host.awaitResult(2).startsWith("OK "));

        // RFC 4226 appendix D, counters 0 and 1; RFC 6238 appendix B, SHA1 at T = 59 s
        host.exec("NexiSCA", "generateOTP", "[\"hotp-1\",\"1234\",{}]");
        assertEquals("OK \"755224\"", host.awaitResult(3));
        host.exec("NexiSCA", "generateOTP", "[\"hotp-1\",\"1234\",{}]");
        assertEquals("OK \"287082\"", host.awaitResult(4));
        // For TOTP, the options set time to 59, which pins the code to one value on every run;
        // digits 8 gives the eight-digit code.
        host.exec("NexiSCA", "generateOTP", "[\"totp-1\",\"1234\",{\"time\":\"59\"}]");
        assertEquals("OK \"94287082\"", host.awaitResult(5));

        // A new launch reads the stored accounts: both are listed, and hotp-1 continues from
        // counter 2, giving 359152 instead of starting over at 755224.
        AppHost restarted = AppHost.launch();
        restarted.exec("NexiSCA", "getAllAccounts", "[]");
        assertEquals(2, new JSONArray(restarted.awaitResult(0).substring(3)).length());
        restarted.exec("NexiSCA", "generateOTP", "[\"hotp-1\",\"1234\",{}]");
        assertEquals("OK \"359152\"", restarted.awaitResult(1));
    }

    @Test
    public void wrongPinResetPinAttributesAndDelete() throws Exception {
        AppHost host = AppHost.launch();
        host.exec("NexiSCA", "provisionAccount", provision("hotp-1", "HOTP", "6"));
        host.awaitResult(0);
        host.exec("NexiSCA", "generateOTP", "[\"hotp-1\",\"0000\",{}]");
        // A wrong PIN gives E_BAD_PIN without using up a counter value: the next successful code
        // is still 755224, the first one.
        assertEquals("E_BAD_PIN", errorCode(host.awaitResult(1)));

        // resetPin takes the account, the old PIN and the new one; the five-digit new PIN meets
        // the minimum length of 4.
        host.exec("NexiSCA", "resetPin", "[\"hotp-1\",\"1234\",\"98765\"]");
        assertEquals("OK \"OK\"", host.awaitResult(2));
        host.exec("NexiSCA", "generateOTP", "[\"hotp-1\",\"98765\",{}]");
        assertEquals("OK \"755224\"", host.awaitResult(3));

        host.exec("NexiSCA", "setAccountAttribute", "[\"hotp-1\",\"label\",\"Carta BPER\"]");
        host.awaitResult(4);
        host.exec("NexiSCA", "getAccountAttribute", "[\"hotp-1\",\"label\"]");
        assertEquals("OK \"Carta BPER\"", host.awaitResult(5));
        host.exec("NexiSCA", "getAccount", "[\"hotp-1\"]");
        assertEquals("Mario Rossi", new JSONObject(host.awaitResult(6).substring(3)).getString("name"));

        // After deletion, every account call, whether it reads or writes, answers E_BAD_ACCOUNT.
        host.exec("NexiSCA", "deleteAccount", "[\"hotp-1\"]");
        host.awaitResult(7);
        host.exec("NexiSCA", "getAccount", "[\"hotp-1\"]");
        assertEquals("E_BAD_ACCOUNT", errorCode(host.awaitResult(8)));
        host.exec("NexiSCA", "getAccountAttribute", "[\"hotp-1\",\"label\"]");
        assertEquals("E_BAD_ACCOUNT", errorCode(host.awaitResult(9)));
        host.exec("NexiSCA", "setAccountAttribute", "[\"hotp-1\",\"label\",\"x\"]");
        assertEquals("E_BAD_ACCOUNT", errorCode(host.awaitResult(10)));
    }

    @Test
    public void brokenXmlAndUnknownAlgorithmAreRefused() throws Exception {
        AppHost host = AppHost.launch();
        // The XML stops inside an attribute, so parsing fails with E_BAD_XML.
        host.exec("NexiSCA", "provisionAccount", "[\"u\",\"<account id=\",\"\",\"\"]");
        assertEquals("E_BAD_XML", errorCode(host.awaitResult(0)));
        // Well-formed XML with algorithm OCRA is refused with E_BAD_ALGO.
        host.exec("NexiSCA", "provisionAccount", provision("x", "OCRA", "6"));
        assertEquals("E_BAD_ALGO", errorCode(host.awaitResult(1)));
    }
}
