/*
 * Routes every plugin answer through one path: each overload wraps its payload type in a
 * PluginResult, and send applies the keep-callback flag and delivers it. It also turns SDK vehicle
 * collections into JSON arrays and tests Cordova argument text for emptiness.
 */
package com.obvobex.cordova.plugin;

import com.obvobex.sdk.MIBVehicle;

import java.util.Collection;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the plugin's results to JS. A null context sends nothing: that is an unset callback.
 */
public class MCDVHelpers {

    static void returnPluginResult(CallbackContext callbackContext, boolean keepCallback, PluginResult.Status status) {
        send(callbackContext, keepCallback, new PluginResult(status));
    }

    /**
     * A null object reaches JS as null.
     */
    static void returnPluginResult(CallbackContext callbackContext, boolean keepCallback, PluginResult.Status status, JSONObject message) {
        // The cast picks the String constructor, because a bare null would be ambiguous between
        // the PluginResult constructors.
        send(callbackContext, keepCallback, message == null ? new PluginResult(status, (String) null) : new PluginResult(status, message));
    }

    static void returnPluginResult(CallbackContext callbackContext, boolean keepCallback, PluginResult.Status status, JSONArray message) {
        send(callbackContext, keepCallback, new PluginResult(status, message));
    }

    static void returnPluginResult(CallbackContext callbackContext, boolean keepCallback, PluginResult.Status status, String message) {
        send(callbackContext, keepCallback, new PluginResult(status, message));
    }

    static void returnPluginResult(CallbackContext callbackContext, boolean keepCallback, PluginResult.Status status, boolean message) {
        send(callbackContext, keepCallback, new PluginResult(status, message));
    }

    private static void send(CallbackContext callbackContext, boolean keepCallback, PluginResult result) {
        if (callbackContext == null) {
            return;
        }
        // True lets the same JS callback receive more results later; false ends that callback
        // after this result.
        result.setKeepCallback(keepCallback);
        callbackContext.sendPluginResult(result);
    }

    /**
     * Keeps the collection's iteration order, and an empty collection gives [].
     */
    static JSONArray getVehicleJSONArray(Collection<MIBVehicle> vehicles) {
        JSONArray array = new JSONArray();
        for (MIBVehicle vehicle : vehicles) {
            array.put(vehicle.toJSON());
        }
        return array;
    }

    /**
     * True for null, "" and the text "null" that a JS null becomes.
     */
    static boolean cdvArgsIsEmpty(String value) {
        return value == null || value.isEmpty() || "null".equals(value);
    }
}
