/*
 * Part of the stand-in for the motif backend (see MotifBackend): the service "nexi", the card
 * operations of com.fenlenix.nexi.pay.sdk.network.Operation that the app reaches
 * (ottGetCardInfo, ottGetCardsInfo, ottProvisionCard, ottConfirmProvision). The sessions and
 * cards come from data/nexi/cards.json, read on each request; a card's entry per wallet (service
 * id G or S) gives its eligibility code and the token ids already known. ottProvisionCard hands
 * out the card's data for the wallet (Base64 JSON, not encrypted: the wallet stand-ins don't read
 * it) and remembers the wallet; ottConfirmProvision then adds the wallet's token id to that
 * wallet's list, reported by later calls while the stand-in runs.
 */
package motifbackend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class NexiService {

    static final String CLIENT_ERROR = "E:V_NEXI_OTT_CLIENT_ERROR";
    /** Wallet names that the app sends, and the service ids that it reads back. */
    private static final Map<String, String> WALLET_IDS = Map.of("GOOGLE", "G", "SAMSUNG", "S");

    private final Path cardsFile;
    /** Confirmed token ids by card id + "/" + wallet service id. */
    private final Map<String, List<String>> confirmedTokens = new ConcurrentHashMap<>();
    /** The wallet service id of each card's last provisioning. */
    private final Map<String, String> provisioning = new ConcurrentHashMap<>();

    NexiService(Path data) {
        cardsFile = data.resolve("nexi").resolve("cards.json");
    }

    Map<String, Object> answer(String op, Map<String, Object> header, Object sid) throws Exception {
        Map<String, Object> data = Json.object(Json.parse(Files.readString(cardsFile)));
        if (!((List<?>) data.get("sessions")).contains(sid))
            return MotifBackend.error(MotifBackend.NO_SESSION, "Session " + sid + " not found");
        Map<String, Object> cards = Json.object(data.get("cards"));
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (op) {
            case "ottGetCardInfo": {
                Object cardId = header.get("cardId");
                if (!cards.containsKey(cardId))
                    return MotifBackend.error(CLIENT_ERROR, "Unknown card " + cardId);
                answer.put("cardInfo", cardInfo(cardId, cards, header.get("walletProvider")));
                return answer;
            }
            case "ottGetCardsInfo": {
                List<Object> list = new ArrayList<>();
                for (Object cardId : (List<?>) header.get("cardIdList")) {
                    if (!cards.containsKey(cardId))
                        return MotifBackend.error(CLIENT_ERROR, "Unknown card " + cardId);
                    list.add(cardInfo(cardId, cards, header.get("walletProvider")));
                }
                answer.put("cardInfoList", list);
                return answer;
            }
            case "ottProvisionCard": {
                Object cardId = header.get("cardId");
                String wallet = WALLET_IDS.get(header.get("walletProvider"));
                Map<String, Object> card = Json.object(cards.get(cardId));
                Map<String, Object> entry = card == null ? null : Json.object(Json.object(card.get("wallets")).get(wallet));
                if (entry == null || !"0".equals(entry.get("eligibility")))
                    return MotifBackend.error(CLIENT_ERROR, "Card " + cardId + " can't be added to wallet " + header.get("walletProvider"));
                Map<String, Object> cardData = new LinkedHashMap<>(header);
                cardData.put("last4Digits", card.get("last4Digits"));
                Map<String, Object> provisionData = new LinkedHashMap<>();
                provisionData.put("encryptedCardData", Base64.getEncoder().encodeToString(Json.write(cardData).getBytes(StandardCharsets.UTF_8)));
                provisionData.put("cardType", card.get("cardType"));
                provisionData.put("tokenizationProvider", card.get("tokenizationProvider"));
                provisioning.put(String.valueOf(cardId), wallet);
                answer.put("provisionData", provisionData);
                return answer;
            }
            case "ottConfirmProvision": {
                String cardId = String.valueOf(header.get("cardId"));
                String wallet = provisioning.remove(cardId);
                if (wallet == null)
                    return MotifBackend.error(CLIENT_ERROR, "No provisioning of card " + cardId + " to confirm");
                confirmedTokens.computeIfAbsent(cardId + "/" + wallet, k -> new ArrayList<>()).add(String.valueOf(header.get("tokenReferenceId")));
                return answer;
            }
            default:
                return MotifBackend.error(MotifBackend.NOT_FOUND, "No operation " + op + " in service nexi");
        }
    }

    /** The card's entries for the wallet asked ("ANDROID": every wallet). */
    private Map<String, Object> cardInfo(Object cardId, Map<String, Object> cards, Object walletProvider) {
        Map<String, Object> card = Json.object(cards.get(cardId));
        List<Object> walletCardData = new ArrayList<>();
        for (Map.Entry<String, Object> wallet : Json.object(card.get("wallets")).entrySet()) {
            if (!"ANDROID".equals(walletProvider) && !wallet.getKey().equals(WALLET_IDS.get(walletProvider)))
                continue;
            Map<String, Object> entry = Json.object(wallet.getValue());
            List<Object> tokens = new ArrayList<>();
            List<Object> known = new ArrayList<>(entry.containsKey("tokens") ? (List<?>) entry.get("tokens") : List.of());
            known.addAll(confirmedTokens.getOrDefault(cardId + "/" + wallet.getKey(), List.of()));
            for (Object token : known)
                tokens.add(Map.of("tokenReferenceId", token));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("walletProvider", wallet.getKey());
            data.put("eligibility", entry.get("eligibility"));
            data.put("tokenList", tokens);
            walletCardData.add(data);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("cardId", cardId);
        info.put("cardholderName", card.get("cardholderName"));
        info.put("cardholderSurname", card.get("cardholderSurname"));
        info.put("walletCardData", walletCardData);
        return info;
    }
}
