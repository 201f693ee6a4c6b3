/*
 * Converts between the OTP library's types and JSON for the plugin. Accounts become JSONObjects,
 * JSON property objects become Hashtables of strings, and OTPExceptions become error objects. For
 * errors, the numeric code is turned into a symbolic string through the ErrorCode enum and a
 * lookup map built on first use. Each method returns null when a JSON operation fails, and callers
 * check for that.
 */
package com.fenlenix.nexi.sca;

import com.arcot.aotp.lib.Account;
import com.arcot.aotp.lib.OTPException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NexiSCAUtils {

    /**
     * putOpt does nothing for a null value, so missing account fields are left out of the object
     * rather than written as null. If any put throws, the partly built object is dropped and null
     * is returned.
     */
    public static JSONObject serializeAccount(Account account) {
        JSONObject serializedAccount = new JSONObject();
        try {
            serializedAccount.putOpt("id", account.getId());
            serializedAccount.putOpt("accountId", account.accountId);
            serializedAccount.putOpt("name", account.name);
            serializedAccount.putOpt("algo", account.algo);
            serializedAccount.putOpt("logoUrl", account.logoUrl);
            serializedAccount.putOpt("ns", account.ns);
            serializedAccount.putOpt("provUrl", account.provUrl);
            serializedAccount.putOpt("creationTime", account.creationTime);
            serializedAccount.putOpt("lastUsed", account.lastUsed);
            serializedAccount.putOpt("expiryTime", account.expiryTime);
            serializedAccount.putOpt("uses", account.uses);
            serializedAccount.putOpt("org", account.org);
            serializedAccount.putOpt("pinType", account.getPINType());
            serializedAccount.putOpt("minPinLength", account.getMinPINLength());
        } catch (JSONException serializeError) {
            return null;
        }

        return serializedAccount;
    }

    /**
     * Keys holding JSON null are skipped, which also keeps null out of the Hashtable, since
     * Hashtable rejects null values. For example, {"a":"1","b":null} becomes {a=1}. A value that
     * cannot be read as a string makes the whole result null.
     */
    public static Hashtable hashtableFromJSONObject(JSONObject jsonObject) {

        Hashtable hashtable = new Hashtable();

        Iterator<String> keys = jsonObject.keys();
        while(keys.hasNext()) {
            String objectKey = keys.next();
            if (jsonObject.isNull(objectKey) == false) {
                try {
                    String stringObjectValue = jsonObject.getString(objectKey);
                    hashtable.put(objectKey, stringObjectValue);
                }
                catch (JSONException exception) {
                    return null;
                }
            }
        }

        return hashtable;
    }

    /**
     * Example: an exception with code 35 gives {"errorCode":"E_BAD_PIN","errorMessage":<message>},
     * and code 99, which has no enum entry, gives "E_UNKNOWN". Returns null if a put fails.
     */
    public static JSONObject buildErrorResponse(OTPException exception) {
        JSONObject error = null;

        String errorCode = mapErrorCodeToErrorString(exception.getCode());

        error = new JSONObject();

        try {
            error.put("errorCode", errorCode);
            error.put("errorMessage", exception.getMessage());
        }
        catch (JSONException jsonError) {
            error = null;
        }

        return error;
    }

    /**
     * Filled on the first mapping request from every ErrorCode, keyed by numeric code.
     */
    private static Map<Integer, String> errorCodeMappings;

    private static String mapErrorCodeToErrorString(int errorNumber) {
        if (errorCodeMappings == null) {
            errorCodeMappings = new HashMap<Integer, String>();
            ErrorCode [] errorCodes = ErrorCode.values();
            for (ErrorCode code : errorCodes) {
                errorCodeMappings.put(code.getNumberCode(), code.getStringCode());
            }
        }

        String stringCode = errorCodeMappings.get(errorNumber);
        // Any number without an enum entry falls back to E_UNKNOWN, so the error always has a
        // code.
        if (stringCode == null) {
            stringCode = ErrorCode.E_UNKNOWN.getStringCode();
        }

        return stringCode;
    }

    /**
     * Pairs the library's numeric error codes with the names sent to JavaScript. The numbers must
     * stay unique, because a repeated number would overwrite the earlier entry in the lookup map.
     */
    enum ErrorCode {
        E_UNKNOWN(1, "E_UNKNOWN"),
        E_STORE_WRITE(11, "E_STORE_WRITE"),
        E_STORE_READ (12, "E_STORE_READ"),
        E_STORE_DELETE(13, "E_STORE_DELETE"),
        E_STORE_ACCESS(14, "E_STORE_ACCESS"),
        E_BAD_NS(31, "E_BAD_NS"),
        E_BAD_XML(32, "E_BAD_XML"),
        E_BAD_ID(33, "E_BAD_ID"),
        E_BAD_ACCOUNT(34, "E_BAD_ACCOUNT"),
        E_BAD_PIN(35, "E_BAD_PIN"),
        E_BAD_ALGO(36, "E_BAD_ALGO"),
        E_BAD_CS(37, "E_BAD_CS"),
        E_BAD_ATTR(38, "E_BAD_ATTR"),
        E_PROC_SERVER(41, "E_PROC_SERVER"),
        E_PROC_XML(42, "E_PROC_XML"),
        E_PROC_DEVLOCK(43, "E_PROC_DEVLOCK"),
        E_TOTP_TIME(51, "E_TOTP_TIME"),
        E_CAP_MODE(52, "E_CAP_MODE"),
        E_CAP_AA(53, "E_CAP_AA"),
        E_CAP_TDS(54, "E_CAP_TDS"),
        E_CAP_TRCC(55, "E_CAP_TRCC"),
        E_CAP_UN(56, "E_CAP_UN");
        

        private int numberCode;
        private String stringCode;

        ErrorCode(int numberCode, String stringCode)
        {
            this.numberCode = numberCode;
            this.stringCode = stringCode;
        }

        public int getNumberCode() {
            return numberCode;
        }

        public String getStringCode() {
            return stringCode;
        }

        /**
         * Gives "34: E_BAD_ACCOUNT" style text. The JSON error uses getStringCode, not this.
         */
        public String toString() {
            return getNumberCode() + ": " + getStringCode();
        }
    }
}
