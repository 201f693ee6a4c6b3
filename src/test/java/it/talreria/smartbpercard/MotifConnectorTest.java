/*
 * Exercises the serverRequest action of the connector plugin against Backend, against a closed
 * port, against an address with no scheme, and against a local HTTP server whose keys cannot be
 * decrypted. assertAnswers sends an app-check request and an unknown operation and reads the reply
 * header. This lets the same two checks run over plain and end-to-end-encrypted transport. The
 * encrypted tests also count server conversations, to show that one handshake serves both
 * requests.
 */
package it.talreria.smartbpercard;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MotifConnectorTest {

    /**
     * An app-check request carrying the engine and asset names and versions the app reports; the
     * backend data answers it with asset version 1.1.0.
     */
    private static final String APP_CHECK = "[{\"req\":{\"dom\":\"Default\",\"app\":\"fenlenix\",\"srv\":\"appcont\",\"op\":\"appcheck\","
            + "\"header\":{\"engine\":\"smartbpercard-android\",\"enginever\":\"1.0.0\",\"asset\":\"smartbpercard-www\",\"assetver\":\"1.0.0\"}}}]";
    /**
     * An operation the backend answers with an error header; unlike APP_CHECK, it is not wrapped
     * in a req object.
     */
    private static final String UNKNOWN = "[{\"dom\":\"Default\",\"app\":\"fenlenix\",\"srv\":\"appcont\",\"op\":\"nothing\",\"header\":{}}]";

    /**
     * Checks and strips the three-character OK prefix, then returns res.header, so a failed call
     * fails on the prefix rather than in the JSON parse.
     */
    private static JSONObject header(String result) throws Exception {
        assertEquals("OK ", result.substring(0, 3));
        return new JSONObject(result.substring(3)).getJSONObject("res").getJSONObject("header");
    }

    /**
     * Uses result indices 0 and 1, so it must be the first thing run on a new host.
     */
    private static void assertAnswers(AppHost host) throws Exception {
        host.exec("MotifConnector", "serverRequest", APP_CHECK);
        assertEquals("1.1.0", header(host.awaitResult(0)).getString("assetlastver"));
        host.exec("MotifConnector", "serverRequest", UNKNOWN);
        assertEquals("E:V_PROPERTY_NOTFOUND", header(host.awaitResult(1)).getString("err"));
    }

    @Test
    public void serverRequestAnswersTheBackendReply() throws Exception {
        try (Backend backend = new Backend()) {
            AppHost host = AppHost.launch(backend.settings());
            assertAnswers(host);
            host.exec("MotifConnector", "serverRequest", "[{}]");
            // An empty request object is refused with a plain quoted message, not the JSON error
            // object that transport failures give.
            assertEquals("Error \"Expected one non-empty JSONObject\"", host.awaitResult(2));
        }
    }

    @Test
    public void anUnreachableBackendAnswersTheErrorCode() throws Exception {
        Backend backend = new Backend();
        // The settings still carry the closed server's port, so the request finds nothing
        // listening; motif.retryCount is set to 1.
        backend.close();
        AppHost host = AppHost.launch(backend.settings("motif.retryCount", "1"));
        host.exec("MotifConnector", "serverRequest", APP_CHECK);
        // substring(6) drops the Error prefix and its space, leaving the JSON error object.
        assertEquals("GENERIC_ERROR", new JSONObject(host.awaitResult(0).substring(6)).getString("ERROR_CODE"));
    }

    @Test
    public void aServerAddressWithoutSchemeCountsAsAProxyWhenHaltingOnOne() throws Exception {
        // localhost:8642 has no http scheme, and with haltIfProxySet the connector answers
        // PROXY_ERROR; assetManager.remoteUpdate is false, so the launch does not need that
        // address.
        AppHost host = AppHost.launch(Map.of("motif.serverUrl", "localhost:8642", "motif.haltIfProxySet", "true", "assetManager.remoteUpdate", "false"));
        host.exec("MotifConnector", "serverRequest", APP_CHECK);
        assertEquals("Error {\"ERROR_CODE\":\"PROXY_ERROR\",\"ERROR_MESSAGE\":\"PROXY_ERROR\"}", host.awaitResult(0));
    }

    @Test
    public void endToEndEncryptionV2HandshakesOnceAndReusesTheKeys() throws Exception {
        try (Backend backend = new Backend()) {
            assertAnswers(AppHost.launch(backend.settings("motif.end2EndEncryption", "true")));
            // Two requests but only one conversation: the keys from the single handshake are
            // reused for the second request.
            assertEquals(1, backend.server.conversationCount());
        }
    }

    @Test
    public void endToEndEncryptionV1HandshakesOnceAndReusesTheKeys() throws Exception {
        try (Backend backend = new Backend()) {
            assertAnswers(AppHost.launch(backend.settings("motif.end2EndEncryption", "true", "motif.end2EndProtocolVersion", "V1")));
            assertEquals(1, backend.server.conversationCount());
        }
    }

    @Test
    public void theAssetUpdateRunsEncryptedToo() throws Exception {
        try (Backend backend = new Backend()) {
            AppHost.launch(backend.settings("assetManager.end2EndEncryption", "true"));
            assertEquals("1.1.0", com.fenlenix.de.assetmanager.DEAssetManager.getAssetManager().getCurrentVersion().asString());
            // The asset update runs during the launch, so by the time launch returns the current
            // version is already 1.1.0, fetched in one encrypted conversation.
            assertEquals(1, backend.server.conversationCount());
        }
    }

    @Test
    public void keysThatDoNotDecryptFailTheHandshake() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = "\"pubcertbytes\":\"" + Base64.getEncoder().encodeToString(pair.getPublic().getEncoded())
                + "\",\"kpid\":\"k1\",\"pubcertalgo\":\"RSA\",\"pubcertformat\":\"X.509\"";
        String badKeys = "\"rkenckey\":\"AAAA\",\"rkparamspec\":\"AAAA\",\"rrkenckey\":\"AAAA\",\"rrkparamspec\":\"AAAA\"";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every request itself. A body containing getpubcert gets a freshly generated RSA
        // public key; any other body gets fixed key fields that do not decrypt with that key.
        // Every reply carries conversation id c1.
        server.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = ("{\"res\":{\"header\":{" + (request.contains("getpubcert") ? publicKey : badKeys) + "}}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("convid", "c1");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            AppHost host = AppHost.launch(Map.of("motif.serverUrl", "http://127.0.0.1:" + server.getAddress().getPort(),
                    "motif.end2EndEncryption", "true", "assetManager.remoteUpdate", "false"));
            for (int i = 0; i < 2; i++) { // each request tries the handshake again
                host.exec("MotifConnector", "serverRequest", UNKNOWN);
                assertEquals("Error {\"ERROR_CODE\":\"GENERIC_ERROR\",\"ERROR_MESSAGE\":\"An error has occurred\"}", host.awaitResult(i));
            }
        } finally {
            // Stopped in finally with no delay, so a failed assertion still releases the port.
            server.stop(0);
        }
    }
}
