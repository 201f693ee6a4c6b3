/*
 * Stand-in for the Arcot OTP library (com.arcot.aotp.lib), which can't be had here: a small working
 * replacement with only the members that NexiSCA calls (README: "Stand-ins", with the
 * provisioning XML format).
 */
package com.arcot.aotp.lib;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class Account {

    public String accountId;
    public String name;
    public String algo;
    public String logoUrl;
    public String ns;
    public String provUrl;
    public String org;
    public long creationTime;
    public long lastUsed;
    public long expiryTime;
    public int uses;

    String id;
    String secret;
    String pinHash;
    String pinType;
    int minPinLength;
    int digits;
    int period;
    long counter;
    final JSONObject attributes = new JSONObject();

    public String getId() {
        return id;
    }

    public String getPINType() {
        return pinType;
    }

    public int getMinPINLength() {
        return minPinLength;
    }

    public String getAttribute(String key) {
        return attributes.optString(key, null);
    }

    public void setAttribute(String key, String value) {
        try {
            attributes.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    JSONObject toJSON() throws JSONException {
        return new JSONObject().put("id", id).put("accountId", accountId).put("name", name).put("algo", algo)
                .putOpt("logoUrl", logoUrl).putOpt("ns", ns).putOpt("provUrl", provUrl).putOpt("org", org)
                .put("creationTime", creationTime).put("lastUsed", lastUsed).put("expiryTime", expiryTime).put("uses", uses)
                .put("secret", secret).put("pinHash", pinHash).put("pinType", pinType).put("minPinLength", minPinLength)
                .put("digits", digits).put("period", period).put("counter", counter).put("attributes", attributes);
    }

    static Account fromJSON(JSONObject json) throws JSONException {
        Account account = new Account();
        account.id = json.getString("id");
        account.accountId = json.getString("accountId");
        account.name = json.getString("name");
        account.algo = json.getString("algo");
        account.logoUrl = json.optString("logoUrl", null);
        account.ns = json.optString("ns", null);
        account.provUrl = json.optString("provUrl", null);
        account.org = json.optString("org", null);
        account.creationTime = json.getLong("creationTime");
        account.lastUsed = json.getLong("lastUsed");
        account.expiryTime = json.getLong("expiryTime");
        account.uses = json.getInt("uses");
        account.secret = json.getString("secret");
        account.pinHash = json.getString("pinHash");
        account.pinType = json.getString("pinType");
        account.minPinLength = json.getInt("minPinLength");
        account.digits = json.getInt("digits");
        account.period = json.getInt("period");
        account.counter = json.getLong("counter");
        JSONObject attributes = json.getJSONObject("attributes");
        for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            account.attributes.put(key, attributes.getString(key));
        }
        return account;
    }
}
