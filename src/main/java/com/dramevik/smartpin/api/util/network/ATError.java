/*
 * Carries a status code and message for network failures. The code and message come from a JSON
 * body with "status" and "message" when it parses. Otherwise the raw text is kept with code 400.
 */
package com.dramevik.smartpin.api.util.network;

import org.json.JSONObject;

public class ATError extends Exception {
    // Default error message
    public static String    DEFAULT_ERROR_MESSAGE = "Fail to connect to server, please try again later.";
    public static String    SERVER_NOT_REACHABLE  = "Fail to connect to server, please try again later.";
    // Server connection errors
    private int             code;
    private String          message;


    public ATError(String jsonErrorMessage) {
        try {
            // Try to parse a json error message
            JSONObject json = new JSONObject(jsonErrorMessage);
            this.code   = json.getInt("status");
            this.message= json.getString("message");
        }
        catch (Exception ex){
            // Reached on any parse failure, including a missing "status" or "message" key.
            this.code   = 400;
            this.message= jsonErrorMessage;
        }
    }
    public ATError(int code, String message) {
        // Parses first, then overrides the code, so a JSON message keeps its parsed text but not
        // its status.
        this(message);
        this.code = code;
    }

    @Override
    public String getMessage() {
        // For example, code 500 gives "(E500) " followed by the message.
        return String.format("(E%d) %s", code, this.message);
    }

    public int getCode(){
        return this.code;
    }

    public static ATError getNetworkDefaultError(){
        return new ATError(500, DEFAULT_ERROR_MESSAGE);
    }
}
