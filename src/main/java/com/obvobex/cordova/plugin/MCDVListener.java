/*
 * Bridges SDK events to JS. The SDK calls one method per event, and that method picks the matching
 * callback field on the shared plugin and sends a result that keeps the callback open. Vehicle
 * events send the vehicle's JSON, while command and log events send a two-key object. A successful
 * init, an added vehicle and a removed vehicle first reload the plugin's vehicle table from the
 * SDK, so the table already matches when JS is told. An unset callback is a null field, which the
 * helpers skip.
 */
package com.obvobex.cordova.plugin;

import android.util.Log;

import com.obvobex.sdk.MIBException;
import com.obvobex.sdk.MIBListener;
import com.obvobex.sdk.MIBLog;
import com.obvobex.sdk.MIBManager;
import com.obvobex.sdk.MIBVehicle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards every SDK event to the plugin's matching callback, keeping that callback for the next
 * event. An event that carries an SDK error answers ERROR with the error's JSON.
 */
public class MCDVListener implements MIBListener {

    private static final String TAG = "MCDVListener";
    /**
     * The plugin owns the callback fields and they are read at each event, so setting or unsetting
     * one takes effect from the next event.
     */
    private final MCDVPlugin plugin;

    public MCDVListener(MCDVPlugin plugin) {
        this.plugin = plugin;
    }

    private static void ok(CallbackContext callbackContext, JSONObject data) {
        MCDVHelpers.returnPluginResult(callbackContext, true, PluginResult.Status.OK, data);
    }

    /**
     * A null exception means success and sends OK with no payload; otherwise it sends ERROR with
     * the exception's own JSON.
     */
    private static void okOrError(CallbackContext callbackContext, MIBException e) {
        if (e == null) {
            MCDVHelpers.returnPluginResult(callbackContext, true, PluginResult.Status.OK);
        } else {
            MCDVHelpers.returnPluginResult(callbackContext, true, PluginResult.Status.ERROR, MCDVError.toJson(e));
        }
    }

    /**
     * A failed put is logged, and the object is returned with whatever was added before the
     * failure.
     */
    private static JSONObject json(String key1, Object value1, String key2, Object value2) {
        JSONObject data = new JSONObject();
        try {
            data.put(key1, value1);
            data.put(key2, value2);
        } catch (JSONException e) {
            Log.e(TAG, "json", e);
        }
        return data;
    }

    private void refreshVehicleTable() {
        plugin.setMIBVehicleTable(MIBManager.getInstance().getAllVehicles());
    }

    @Override
    public void onInitLibEnded(MIBException e) {
        if (e == null) {
            // A failed init leaves the vehicle table as it was.
            refreshVehicleTable();
        }
        okOrError(plugin._onInitLibEndedCallback, e);
    }

    @Override
    public void onInitializeUserEnded(MIBException e) {
        okOrError(plugin._onInitializeUserEndedCallback, e);
    }

    @Override
    public void onTaInstalling() {
        // These events carry no error, so they always answer OK with no payload.
        okOrError(plugin._onTaInstallingCallback, null);
    }

    @Override
    public void onTaInstallationEnded(MIBException e) {
        okOrError(plugin._onTaInstallationEndedCallback, e);
    }

    @Override
    public void onTaReady() {
        okOrError(plugin._onTaReadyCallback, null);
    }

    @Override
    public void onVehicleAdded(MIBVehicle vehicle) {
        refreshVehicleTable();
        ok(plugin._onVehicleAddedCallback, vehicle.toJSON());
    }

    @Override
    public void onVehicleUpdated(MIBVehicle vehicle) {
        // Unlike add and remove, an update does not reload the vehicle table.
        ok(plugin._onVehicleUpdatedCallback, vehicle.toJSON());
    }

    @Override
    public void onVehicleRemoved(MIBVehicle vehicle) {
        refreshVehicleTable();
        ok(plugin._onVehicleRemovedCallback, vehicle.toJSON());
    }

    @Override
    public void onKeyTimeRangeAvailable(MIBVehicle vehicle) {
        ok(plugin._onKeyTimeRangeAvailableCallback, vehicle.toJSON());
    }

    @Override
    public void onKeyTimeRangeExpired(MIBVehicle vehicle) {
        ok(plugin._onKeyTimeRangeExpiredCallback, vehicle.toJSON());
    }

    @Override
    public void onCommandReadyToSend(MIBVehicle vehicle, String command) {
        ok(plugin._onCommandReadyToSentCallback, json("vehicle", vehicle.toJSON(), "command", command));
    }

    @Override
    public void onCommandSent(MIBVehicle vehicle, String command) {
        ok(plugin._onCommandSentCallback, json("vehicle", vehicle.toJSON(), "command", command));
    }

    @Override
    public void onCommandProcessed(MIBVehicle vehicle, String command, MIBException e) {
        if (e == null) {
            ok(plugin._onCommandProcessedCallback, json("vehicle", vehicle.toJSON(), "command", command));
        } else {
            // A failed command answers ERROR with the SDK error alone; the vehicle and the command
            // are not sent.
            okOrError(plugin._onCommandProcessedCallback, e);
        }
    }

    @Override
    public void onBleScanStatus(boolean scanning) {
        // Sends the flag itself: true when scanning starts, false when it stops.
        MCDVHelpers.returnPluginResult(plugin._onBleScanStatusCallback, true, PluginResult.Status.OK, scanning);
    }

    @Override
    public void onPushReceived(JSONObject push) {
        ok(plugin._onPushReceived, push);
    }

    @Override
    public void onLog(MIBLog.Level level, String message) {
        ok(plugin._onLogCallback, json("level", level.name(), "message", message));
    }

    @Override
    public void onRefreshKeys(MIBException e) {
        okOrError(plugin._onRefreshKeyCallback, e);
    }

    @Override
    public void onVehicleTimeSynchronizing(MIBVehicle vehicle) {
        ok(plugin._onVehicleTimeSynchronizingCallback, vehicle.toJSON());
    }

    @Override
    public void onVehicleTimeSynchronizationEnded(MIBVehicle vehicle, MIBException e) {
        // The status comes from e, but the payload, null e included, is whatever
        // MCDVPlugin.remapTimeSynchronizationError returns.
        MCDVHelpers.returnPluginResult(plugin._onVehicleTimeSynchronizationEndedCallback, true, e == null ? PluginResult.Status.OK : PluginResult.Status.ERROR, MCDVPlugin.remapTimeSynchronizationError(e));
    }
}
