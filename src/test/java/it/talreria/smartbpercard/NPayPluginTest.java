/*
 * Tests the payment plugin end to end. Each test gets its own Backend and app host from the
 * constructor. The helpers call, callAnswered, ok and error send one action, wait for the result
 * it produces and strip the OK or Error prefix from its JSON. The backend data decides which
 * sessions and cards exist and how each wallet sees them, so the answers follow from that data and
 * from which wallets the device has set up. The last two tests call library classes directly to
 * fix how task failures and missing tokens are reported.
 */
package it.talreria.smartbpercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlenix.androidwallets.AndroidWalletsError;
import com.fenlenix.androidwallets.gpay.GooglePayConfiguration;
import com.fenlenix.androidwallets.gpay.GooglePayWallet;
import com.fenlenix.androidwallets.listeners.TokenStatusListener;
import com.fenlenix.androidwallets.models.common.TSP;
import com.fenlenix.androidwallets.models.common.TokenReference;
import com.fenlenix.androidwallets.models.common.TokenStatusResult;
import com.fenlenix.nexi.pay.sdk.NPayError;
import com.fenlenix.nexi.pay.sdk.error.NPayErrorUtils;
import com.fenlenix.nexi.pay.sdk.task.api.NPayTaskException;
import com.google.android.gms.tasks.RuntimeExecutionException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NPayPluginTest {

    /**
     * In the backend data, card 1001 is eligible for both wallets and card 1002 only for SAMSUNG,
     * as cardInfoTellsEligibilityAndTokensPerWallet shows.
     */
    private static final String CARD_1001 = "{\"cardId\":\"1001\",\"cardScheme\":\"VISA\",\"last4Digits\":\"4242\"}";
    private static final String CARD_1002 = "{\"cardId\":\"1002\",\"cardScheme\":\"MASTERCARD\",\"last4Digits\":\"5100\"}";

    private final Backend backend;
    private final AppHost host;

    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh backend and a
     * freshly launched host.
     */
    public NPayPluginTest() throws Exception {
        backend = new Backend();
        host = AppHost.launch(backend.settings());
    }

    @After
    public void stopBackend() {
        backend.close();
    }

    private String call(String action, String args) {
        // The result count before the call is the index the call's own result will get, so the
        // helpers can be mixed without counting indices by hand.
        int count = host.results().size();
        try {
            host.exec("NPayPlugin", action, args);
        } catch (Exception e) {
            // Rethrown unchecked so that call needs no throws clause; ok and error build on it.
            throw new AssertionError(e);
        }
        return host.awaitResult(count);
    }

    /** A call whose screen, started for a result, is answered OK or Cancel. */
    private String callAnswered(String action, String args, boolean answer) throws Exception {
        int count = host.results().size();
        host.exec("NPayPlugin", action, args);
        // The action opens a screen for a result. answerScreen answers it OK or Cancel and returns
        // the screen's name, which must be TapAndPayScreen before the result is awaited.
        assertEquals("TapAndPayScreen", host.answerScreen(answer));
        return host.awaitResult(count);
    }

    private JSONObject ok(String action, String args) throws Exception {
        String result = call(action, args);
        assertTrue(result, result.startsWith("OK {"));
        // substring(3) drops OK and its space but keeps the opening brace.
        return new JSONObject(result.substring(3));
    }

    private JSONObject error(String action, String args) throws Exception {
        String result = call(action, args);
        assertTrue(result, result.startsWith("Error {"));
        // substring(6) drops Error and its space.
        return new JSONObject(result.substring(6));
    }

    /** The card's entry for the wallet ("GOOGLE", "SAMSUNG"), in short; the entries come in no set order. */
    private String provider(JSONObject card, String wallet) throws Exception {
        // Scans providers for the matching walletProviderId and returns null if the card has no
        // entry for that wallet; the token status is added only when a token object is present.
        // For example, an eligible, unprovisioned SAMSUNG entry holding a NOT_FOUND token reads
        // eligible=true provisioned=false NOT_FOUND.
        for (int i = 0; i < card.getJSONArray("providers").length(); i++) {
            JSONObject provider = card.getJSONArray("providers").getJSONObject(i);
            JSONObject token = provider.optJSONObject("token");
            if (provider.getString("walletProviderId").equals(wallet))
                return "eligible=" + provider.getBoolean("eligibleByService") + " provisioned="
                        + provider.getBoolean("alreadyProvisioned") + (token == null ? "" : " " + token.getString("status"));
        }
        return null;
    }

    @Test
    public void sessionIsSetAskedAndCleared() throws Exception {
        // Plain answers come back as the JSON string "OK", so the quotes are part of the result.
        assertEquals("OK \"OK\"", call("init", "[]"));
        assertEquals("OK {\"result\":false}", call("isSessionAvailable", "[]"));
        assertEquals("INVALID_SESSION", error("getCardInfo", "[{\"cardData\":" + CARD_1001 + "}]").getString("errorCode"));
        assertEquals("MISSING_PARAMETER", error("setSessionId", "[{}]").getString("errorCode"));

        // After clearSessionId the plugin reports no session again, so the session is held by the
        // plugin between calls.
        assertEquals("OK \"OK\"", call("setSessionId", "[{\"sid\":\"session-1\"}]"));
        assertEquals("OK {\"result\":true}", call("isSessionAvailable", "[]"));
        assertEquals("OK \"OK\"", call("clearSessionId", "[]"));
        assertEquals("OK {\"result\":false}", call("isSessionAvailable", "[]"));

        // a session the backend doesn't know is refused and dropped
        call("setSessionId", "[{\"sid\":\"expired\"}]");
        assertEquals("Session expired not found", error("getCardInfo", "[{\"cardData\":" + CARD_1001 + "}]").getString("errorMessage"));
        assertEquals("OK {\"result\":false}", call("isSessionAvailable", "[]"));
    }

    @Test
    public void walletStatusOfEachWallet() throws Exception {
        // Wallet ids are accepted in lower or upper case; an id outside the two wallets gives
        // INVALID_PARAMETER.
        JSONObject google = ok("getWalletStatus", "[{\"walletProviderId\":\"google\"}]");
        // On a new device the GOOGLE wallet is not set up, so it is NOT_READY and asks for
        // activation, while SAMSUNG is ready at once.
        assertEquals("NOT_READY", google.getJSONObject("walletStatus").getString("status"));
        assertTrue(google.getBoolean("requireActivation"));
        assertTrue(ok("getWalletStatus", "[{\"walletProviderId\":\"SAMSUNG\"}]").getBoolean("isReady"));
        assertEquals("INVALID_PARAMETER", error("getWalletStatus", "[{\"walletProviderId\":\"apple\"}]").getString("errorCode"));

        JSONObject all = ok("getAllWalletStatus", "[]");
        // getAllWalletStatus returns upper-case ids in the order GOOGLE, then SAMSUNG.
        assertEquals("GOOGLE", all.getJSONArray("wallets").getJSONObject(0).getString("walletProviderId"));
        assertEquals("SAMSUNG", all.getJSONArray("wallets").getJSONObject(1).getString("walletProviderId"));
        assertTrue(all.getJSONArray("wallets").getJSONObject(1).getBoolean("isReady"));
    }

    @Test
    public void initializeWalletCreatesTheGoogleWalletOnlyWhenTheScreenIsAnsweredOk() throws Exception {
        // Cancelling the screen answers CANCELED and leaves the wallet NOT_READY, so only an OK
        // answer makes it ready.
        String cancelled = callAnswered("initializeWallet", "[{\"walletProviderId\":\"google\"}]", false);
        assertEquals("CANCELED", new JSONObject(cancelled.substring(6)).getString("errorCode"));
        assertEquals("NOT_READY", ok("getWalletStatus", "[{\"walletProviderId\":\"google\"}]").getJSONObject("walletStatus").getString("status"));

        assertEquals("OK \"OK\"", callAnswered("initializeWallet", "[{\"walletProviderId\":\"google\"}]", true));
        assertTrue(ok("getWalletStatus", "[{\"walletProviderId\":\"google\"}]").getBoolean("isReady"));
        // The samsung wallet initialises with no screen, so the plain call is used here rather
        // than callAnswered.
        assertEquals("OK \"OK\"", call("initializeWallet", "[{\"walletProviderId\":\"samsung\"}]"));
    }

    @Test
    public void cardInfoTellsEligibilityAndTokensPerWallet() throws Exception {
        call("setSessionId", "[{\"sid\":\"session-1\"}]");
        JSONObject card = ok("getCardInfo", "[{\"cardData\":" + CARD_1002 + "}]");
        // Card 1002 is not eligible for GOOGLE and has no token there, so its entry shows no
        // status.
        assertEquals("eligible=false provisioned=false", provider(card, "GOOGLE"));
        // the backend knows a token that this phone's wallet doesn't hold
        assertEquals("eligible=true provisioned=false NOT_FOUND", provider(card, "SAMSUNG"));
        // Naming a wallet narrows providers to that wallet's single entry.
        card = ok("getCardInfo", "[{\"walletProviderId\":\"google\",\"cardData\":" + CARD_1001 + "}]");
        assertEquals(1, card.getJSONArray("providers").length());
        assertEquals("eligible=true provisioned=false", provider(card, "GOOGLE"));

        JSONObject list = ok("getCardListInfo", "[{\"walletProviderId\":\"samsung\",\"cardDataList\":[" + CARD_1001 + "," + CARD_1002 + "]}]");
        // The list keeps the input order: entry 0 is card 1001 and entry 1 is card 1002.
        assertEquals("eligible=true provisioned=false", provider(list.getJSONArray("cardInfoList").getJSONObject(0), "SAMSUNG"));
        assertEquals("1002", list.getJSONArray("cardInfoList").getJSONObject(1).getString("cardId"));
        list = ok("getCardListInfo", "[{\"cardDataList\":[" + CARD_1002 + "]}]");
        // Without walletProviderId, every card gets an entry for each of the two wallets.
        assertEquals(2, list.getJSONArray("cardInfoList").getJSONObject(0).getJSONArray("providers").length());

        String unknown = "{\"cardId\":\"9999\",\"cardScheme\":\"AMEX\"}";
        // A card the backend doesn't know fails a single call with NEXI_ERROR. In a list, one
        // unknown card fails the whole call, and the message names its id.
        assertEquals("NEXI_ERROR", error("getCardInfo", "[{\"cardData\":" + unknown + "}]").getString("errorCode"));
        assertEquals("Unknown card 9999", error("getCardListInfo", "[{\"cardDataList\":[" + CARD_1001 + "," + unknown + "]}]").getString("errorMessage"));
    }

    @Test
    public void provisionedCardsShowTheirTokenInEachWallet() throws Exception {
        call("setSessionId", "[{\"sid\":\"session-1\"}]");
        String google = "[{\"walletProviderId\":\"google\",\"cardId\":\"1001\",\"tsp\":\"VISA\",\"cardType\":\"credit\",\"last4Digits\":\"4242\",\"displayName\":\"Visa\"}]";
        // no Google wallet yet
        assertEquals("GENERIC_ERROR", error("provisionCard", google).getString("errorCode"));
        // Once the wallet is set up, provisioning for google shows a screen, while samsung needs
        // none.
        callAnswered("initializeWallet", "[{\"walletProviderId\":\"google\"}]", true);

        // Cancel gives CANCELED and OK gives DONE.
        assertEquals("CANCELED", new JSONObject(callAnswered("provisionCard", google, false).substring(6)).getString("errorCode"));
        assertEquals("OK {\"result\":\"DONE\"}", callAnswered("provisionCard", google, true));
        assertEquals("OK {\"result\":\"DONE\"}", call("provisionCard", google.replace("google", "samsung")));
        // Provisioning card 1002, which is shown above as not eligible for GOOGLE, fails with
        // NEXI_ERROR.
        assertEquals("NEXI_ERROR", error("provisionCard", google.replace("1001", "1002")).getString("errorCode"));

        // the confirmations go to the backend after the answers
        List<String> providers = new ArrayList<>();
        // Polls getCardInfo until neither entry reads provisioned=false, with a limit of 10000.
        // providers keeps the last reading so the assertion after the wait can show both entries.
        // A null entry would also end the wait, since "null" does not contain provisioned=false,
        // and would then fail the final check.
        host.waitFor(() -> {
            try {
                JSONObject card = ok("getCardInfo", "[{\"cardData\":" + CARD_1001 + "}]");
                // Cleared on every poll so only the latest reading remains.
                providers.clear();
                providers.add(provider(card, "GOOGLE"));
                providers.add(provider(card, "SAMSUNG"));
                return !providers.toString().contains("provisioned=false");
            } catch (Exception e) {
                // Rethrown as an AssertionError, so a failing call inside the wait fails the test
                // instead of being swallowed.
                throw new AssertionError(e);
            }
        }, 10000);
        assertEquals("[eligible=true provisioned=true ACTIVE, eligible=true provisioned=true ACTIVE]", providers.toString());
    }

    @Test
    public void parseErrorsReachTheCallerWithTheirCause() throws Exception {
        // Replaces the cards file with a single session s and an eligibility value of 7 under
        // wallet G, which the client cannot parse. The error keeps the code
        // REQUEST_RESPONSE_PARSE, and its message carries the parser's Invalid value text.
        backend.write("nexi/cards.json", "{\"sessions\":[\"s\"],\"cards\":{\"1001\":{\"wallets\":{\"G\":{\"eligibility\":\"7\"}}}}}");
        call("setSessionId", "[{\"sid\":\"s\"}]");
        JSONObject error = error("getCardInfo", "[{\"cardData\":" + CARD_1001 + "}]");
        assertEquals("REQUEST_RESPONSE_PARSE", error.getString("errorCode"));
        assertTrue(error.toString(), error.getString("errorMessage").contains("Invalid value"));
    }

    @Test
    public void taskFailuresKeepTheirWalletError() {
        NPayError walletError = new NPayError(NPayError.Category.WALLET_NOT_READY);
        // The wallet error is wrapped twice, first in the task exception and then in the runtime
        // execution exception, and fromException must reach through both to keep WALLET_NOT_READY.
        NPayError error = NPayErrorUtils.fromException(new RuntimeExecutionException(new NPayTaskException(walletError)));
        assertEquals(NPayError.Category.WALLET_NOT_READY, error.getCategory());
    }

    @Test
    public void aGoogleTokenThatIsNotThereIsReportedOnce() {
        // Uses the library wallet directly, not through the plugin; the listener records every
        // callback, and idling the host's looper lets queued work run before the check.
        GooglePayWallet wallet = new GooglePayWallet(RuntimeEnvironment.getApplication(), new GooglePayConfiguration());
        List<String> calls = new ArrayList<>();
        wallet.getTokenStatus(new TokenReference("missing", TSP.VISA), new TokenStatusListener() {
            @Override
            public void onStatusReceived(TokenStatusResult status) {
                calls.add(status.getStatus().getValue());
            }

            @Override
            public void onError(AndroidWalletsError error) {
                calls.add("error");
            }
        });
        host.idle(10);
        // Exactly one NOT_FOUND status and no onError call: a token missing from the device is
        // reported as a status, not an error.
        assertEquals(List.of("NOT_FOUND"), calls);
    }
}
