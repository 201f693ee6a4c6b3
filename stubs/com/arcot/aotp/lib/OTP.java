/*
 * Stand-in for the Arcot OTP library (com.arcot.aotp.lib), which can't be had here: a small working
 * replacement with only the members that NexiSCA calls (README: "Stand-ins", with the
 * provisioning XML format).
 */
package com.arcot.aotp.lib;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * OTP accounts kept in the app's storage. An account is provisioned from XML of this form:
 * <pre>
 * &lt;account id="ID" name="NAME" org="ORG" algo="HOTP|TOTP" secret="HEX KEY" pin="PIN"
 *          pinType="numeric|alphanumeric" minPinLength="4" digits="6" period="30"/&gt;
 * </pre>
 * Codes follow RFC 4226 (HOTP, a counter kept per account) and RFC 6238 (TOTP, HMAC-SHA1; the
 * property "time", in seconds, replaces the clock).
 */
public class OTP {

    private final SharedPreferences store;

    public OTP(Context context) {
        store = context.getApplicationContext().getSharedPreferences("aotp-accounts", Context.MODE_PRIVATE);
    }

    public Account provisionAccount(String tokenURL, String xml, String serverCert, String logoUrl) throws OTPException {
        Element element;
        try {
            element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            throw new OTPException(OTPException.E_BAD_XML, "Invalid provisioning XML", e);
        }
        if (!"account".equals(element.getTagName()) || element.getAttribute("secret").isEmpty() || element.getAttribute("pin").isEmpty())
            throw new OTPException(OTPException.E_BAD_XML, "The provisioning XML needs an account with a secret and a pin", null);
        if (element.getAttribute("id").isEmpty())
            throw new OTPException(OTPException.E_BAD_ID, "The provisioning XML has no account id", null);
        Account account = new Account();
        account.id = element.getAttribute("id");
        account.accountId = attribute(element, "accountId", account.id);
        account.name = element.getAttribute("name");
        account.org = element.getAttribute("org");
        account.ns = element.getAttribute("ns");
        account.algo = element.getAttribute("algo").toUpperCase();
        if (!account.algo.equals("HOTP") && !account.algo.equals("TOTP"))
            throw new OTPException(OTPException.E_BAD_ALGO, "Unknown algorithm " + account.algo, null);
        try {
            account.secret = element.getAttribute("secret");
            hex(account.secret);
            account.pinType = attribute(element, "pinType", "numeric");
            account.minPinLength = Integer.parseInt(attribute(element, "minPinLength", "4"));
            account.digits = Integer.parseInt(attribute(element, "digits", "6"));
            account.period = Integer.parseInt(attribute(element, "period", "30"));
        } catch (RuntimeException e) {
            throw new OTPException(OTPException.E_BAD_XML, "Invalid account value", e);
        }
        checkPinRules(account, element.getAttribute("pin"));
        account.pinHash = hash(element.getAttribute("pin"));
        account.provUrl = tokenURL;
        account.logoUrl = logoUrl;
        account.creationTime = System.currentTimeMillis();
        saveAccount(account);
        return account;
    }

    public String generateOTP(String id, String pin, Hashtable props) throws OTPException {
        Account account = account(id);
        checkPin(account, pin);
        long movingFactor;
        if (account.algo.equals("HOTP")) {
            movingFactor = account.counter++;
        } else {
            Object time = props != null ? props.get("time") : null;
            long seconds = time != null ? Long.parseLong(time.toString()) : System.currentTimeMillis() / 1000;
            movingFactor = seconds / account.period;
        }
        account.uses++;
        account.lastUsed = System.currentTimeMillis();
        saveAccount(account);
        return code(hex(account.secret), movingFactor, account.digits);
    }

    public void resetPin(String id, String oldPin, String newPin) throws OTPException {
        Account account = account(id);
        checkPin(account, oldPin);
        checkPinRules(account, newPin);
        account.pinHash = hash(newPin);
        saveAccount(account);
    }

    /** An unknown id gives null, as NexiSCA's getAccount expects; the other calls refuse it. */
    public Account getAccount(String id) throws OTPException {
        return store.contains(id) ? account(id) : null;
    }

    private Account account(String id) throws OTPException {
        String stored = store.getString(id, null);
        if (stored == null)
            throw new OTPException(OTPException.E_BAD_ACCOUNT, "No account " + id, null);
        try {
            return Account.fromJSON(new JSONObject(stored));
        } catch (Exception e) {
            throw new OTPException(OTPException.E_STORE_READ, "Unreadable account " + id, e);
        }
    }

    public Account[] getAllAccounts() throws OTPException {
        List<Account> accounts = new ArrayList<>();
        for (String id : store.getAll().keySet())
            accounts.add(account(id));
        return accounts.toArray(new Account[0]);
    }

    public void deleteAccount(String id) throws OTPException {
        account(id);
        store.edit().remove(id).commit();
    }

    public void saveAccount(Account account) throws OTPException {
        try {
            if (!store.edit().putString(account.id, account.toJSON().toString()).commit())
                throw new IllegalStateException("commit failed");
        } catch (Exception e) {
            throw new OTPException(OTPException.E_STORE_WRITE, "Could not store account " + account.id, e);
        }
    }

    private static String attribute(Element element, String name, String fallback) {
        return element.hasAttribute(name) ? element.getAttribute(name) : fallback;
    }

    private static void checkPin(Account account, String pin) throws OTPException {
        if (pin == null || !hash(pin).equals(account.pinHash))
            throw new OTPException(OTPException.E_BAD_PIN, "Wrong PIN", null);
    }

    private static void checkPinRules(Account account, String pin) throws OTPException {
        if (pin == null || pin.length() < account.minPinLength || ("numeric".equals(account.pinType) && !pin.matches("\\d+")))
            throw new OTPException(OTPException.E_BAD_PIN, "The PIN breaks the account's rules", null);
    }

    private static String hash(String pin) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hex(String hex) {
        if (hex.length() % 2 != 0)
            throw new IllegalArgumentException("Odd hex length");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /** RFC 4226: HMAC-SHA1 of the 8-byte moving factor, dynamically truncated to the given digits. */
    private static String code(byte[] key, long movingFactor, int digits) throws OTPException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hmac = mac.doFinal(ByteBuffer.allocate(8).putLong(movingFactor).array());
            int offset = hmac[hmac.length - 1] & 0x0f;
            int binary = ((hmac[offset] & 0x7f) << 24) | ((hmac[offset + 1] & 0xff) << 16)
                    | ((hmac[offset + 2] & 0xff) << 8) | (hmac[offset + 3] & 0xff);
            return String.format("%0" + digits + "d", binary % (int) Math.pow(10, digits));
        } catch (Exception e) {
            throw new OTPException(OTPException.E_BAD_ALGO, "HMAC-SHA1 unavailable", e);
        }
    }
}
