/*
 * Builds the JSON error objects the plugin sends to JS. An object is made either from one of the
 * plugin's own error types, or by passing an SDK exception's own JSON through unchanged.
 */
package com.obvobex.cordova.plugin;

import android.util.Log;

import com.obvobex.sdk.MIBException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugin's own errors, sent to JS as {"name": ..., "message": ...}, the same shape as the
 * SDK's errors.
 */
public class MCDVError {

    /**
     * Each constant's name() becomes the JSON name and its text becomes the message, so renaming a
     * constant changes what JS receives.
     */
    public enum TYPE {
        UNKNOWN_CDV_COMMAND("Unknown Cordova command"),
        UNKNOWN_VEHICLE("No vehicle with this cidpu"),
        NOT_IMPLEMENTED("Not implemented on Android"),
        INIT_ERROR("Initialization error"),
        UNKNOWN_ENV("Unknown environment code"),
        JSON_ERROR("JSON error");

        private final String message;

        TYPE(String message) {
            this.message = message;
        }
    }

    static JSONObject toJson(TYPE type) {
        return toJson(type, null);
    }

    /**
     * The exception, when given, adds its message to the type's own.
     */
    static JSONObject toJson(TYPE type, Exception e) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", type.name());
            // With an exception, e.g. JSON_ERROR and an exception message "bad", the text becomes
            // "JSON error: bad".
            data.put("message", e == null ? type.message : type.message + ": " + e.getMessage());
        } catch (JSONException jsonException) {
            // A failed put is only logged, and the partly filled object is still returned, so
            // callers never get null.
            Log.e("MCDVError", "toJson", jsonException);
        }
        return data;
    }

    static JSONObject toJson(MIBException e) {
        return e.toJSON();
    }
}
