/*
 * Single-method callback type, so API actions can be stored as method references.
 */
package com.ralvimex.iubenda.action;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public interface FbkIubendaAction
{
    void doAction(JSONObject data, CallbackContext callback);
}
