/*
 * Bridges JavaScript actions from a Cordova web view to the native SDK through the MIBManager
 * singleton and its static Configuration. Cordova calls initialize once and then execute for each
 * action, and execute dispatches on the action name. Some actions answer at once through their own
 * CallbackContext. Others only store a CallbackContext in a field, and later results reach the web
 * view through those stored contexts. The init, user-initialization and command-processed
 * callbacks are also read here as error channels, so the order in which the web view registers
 * them decides where failures are delivered.
 */
package com.obvobex.cordova.plugin;

import android.util.Log;

import com.obvobex.sdk.MIBEnv;
import com.obvobex.sdk.MIBException;
import com.obvobex.sdk.MIBHelpers;
import com.obvobex.sdk.MIBListener;
import com.obvobex.sdk.MIBLog;
import com.obvobex.sdk.MIBManager;
import com.obvobex.sdk.MIBRemoteLogServicePushLog;
import com.obvobex.sdk.MIBRequestGet;
import com.obvobex.sdk.MIBRequestPatch;
import com.obvobex.sdk.MIBRequestPost;
import com.obvobex.sdk.MIBVehicle;
import com.obvobex.sdk.MIBVehicleTable;
import com.obvobex.sdk.MIBVehicleTimeSynchroInblueMock;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova creates this plugin and keeps it, so the fields below persist between execute calls and
 * are shared by all actions.
 */
public class MCDVPlugin extends CordovaPlugin {

    private static String TAG = "ObvoBexPlugin";
    /**
     * Taken from MIBManager.getInstance() in initialize and again in initializeSDK; every
     * instance-level SDK call in execute and its helpers goes through this reference.
     */
    private MIBManager _mibManager;
    /**
     * Vehicle cache, assigned only through setMIBVehicleTable in this class; while it is null,
     * getAllVehicles and getScannedVehicles reply with an empty array instead of reading it.
     */
    private MIBVehicleTable _mibVehicleTable;
    /**
     * Created in initialize with a reference back to this plugin and handed to both
     * MIBManager.init overloads in initializeSDK, so SDK events arrive through this object.
     */
    private MIBListener _mibListener;
    /**
     * Stored by both initializeSdk and retryInitializeSdk, and used by initializeSDK and
     * retryInitializeSDK to report failures. Each of the other fields below is stored by a set…
     * action and cleared to null by the matching unset… action; the fields are package-private, so
     * other classes in this package can read them.
     */
    CallbackContext _onInitLibEndedCallback;
    CallbackContext _onInitializeUserEndedCallback;
    CallbackContext _onTaInstallingCallback;
    CallbackContext _onTaInstallationEndedCallback;
    CallbackContext _onTaReadyCallback;
    CallbackContext _onVehicleUpdatedCallback;
    CallbackContext _onVehicleAddedCallback;
    CallbackContext _onVehicleRemovedCallback;
    CallbackContext _onKeyTimeRangeAvailableCallback;
    CallbackContext _onKeyTimeRangeExpiredCallback;
    CallbackContext _onCommandSentCallback;
    CallbackContext _onCommandProcessedCallback;
    CallbackContext _onCommandReadyToSentCallback;
    CallbackContext _onBleScanStatusCallback;
    CallbackContext _onPushReceived;
    CallbackContext _onLogCallback;
    CallbackContext _onRefreshKeyCallback;
    CallbackContext _onVehicleTimeSynchronizingCallback;
    CallbackContext _onVehicleTimeSynchronizationEndedCallback;

    /**
     * Package-private so code elsewhere in this package can supply the table; lookups by cidpu and
     * the vehicle list actions all read whatever was last set here.
     */
    void setMIBVehicleTable(MIBVehicleTable mibVehicleTable) {
        this._mibVehicleTable = mibVehicleTable;
    }

    /**
     * Runs before any execute call, so the manager reference and the listener exist by the time
     * the first action arrives.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        Log.d(TAG, "Initializing Android MIB Plugin");
        _mibManager = MIBManager.getInstance();
        super.initialize(cordova, webView);
        _mibManager = MIBManager.getInstance();
        // The listener receives this plugin instance, which gives it a path back to the stored
        // callback fields.
        this._mibListener = new MCDVListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Teardown is requested with an empty completion runnable, so nothing is notified when it
        // finishes; close is the action that waits for completion and then replies.
        MIBManager.destroyService(() -> {
        });
    }

    /**
     * Maps the verbosity names sent from JavaScript onto MIBLog levels by exact, case-sensitive
     * comparison. For example, "warning" gives WARN, while "Info" or "verbose" match nothing, log
     * a warning and fall back to DEBUG.
     */
    private MIBLog.Level getVerbosity(String verbosity) {
        if (verbosity.equals("debug")) {
            return MIBLog.Level.DEBUG;
        } else if (verbosity.equals("info")) {
            return MIBLog.Level.INFO;
        } else if (verbosity.equals("warning")) {
            return MIBLog.Level.WARN;
        } else if (verbosity.equals("error")) {
            return MIBLog.Level.ERROR;
        } else {
            Log.w(TAG, "Unknown verbosity value '" + verbosity + "', use debug");
            return MIBLog.Level.DEBUG;
        }
    }

    /**
     * Dispatches one web view action. Arguments are read with getString, getBoolean, getInt and
     * getJSONObject, which throw JSONException when an index is missing or has the wrong type;
     * that exception leaves this method before the handler runs. Most branches reply with the
     * second argument false, which is the position getAllVehicles fills from its keepCallback
     * parameter.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "Execute : " + action + " with arguments : " + args);
        switch (action) {
            case "initializeSdk":
                // Stored before the arguments are read and before initializeSDK runs, so every
                // error path in initializeSDK can use it. The context is kept even if reading an
                // argument then throws.
                this._onInitLibEndedCallback = callbackContext;
                // Argument positions: 0 token, 1 spCode, 2 appVersion, 3 environment code, 4
                // verbosity name, 5 to 7 the remote log, log file and background remote log flags,
                // and 8 to 11 the remote log notification icon name, channel title, title and
                // message.
                initializeSDK(args.getString(0), args.getString(1), args.getString(2), args.getString(3), getVerbosity(args.getString(4)), args.getBoolean(5), args.getBoolean(6), args.getBoolean(7), args.getString(8), args.getString(9), args.getString(10), args.getString(11));
                break;
            case "close":
                close(callbackContext);
                break;
            case "enableMockTimeSynchronization":
                // Arguments: enable flag, flag to force keeping pending state, and an error name
                // that enableMockTimeSynchronization translates into a mock error constant.
                enableMockTimeSynchronization(callbackContext, args.getBoolean(0), args.getBoolean(1), args.getString(2));
                break;
            case "hasSynchronizationAwaited":
                hasSynchronizationAwaited(callbackContext, args.getString(0));
                break;
            case "setRunCommandAfterMandatorySynchronization":
                // Writes a static configuration value and sends no result to callbackContext. The
                // same holds for setMibFsUserToken, refreshKeys, remoteLog and all set…/unset…
                // callback actions.
                MIBManager.Configuration.setRunCommandAfterMandatorySynchronization(args.getBoolean(0));
                break;
            case "retryInitializeSdk":
                // The retry reuses the same field as the first initialization, so failures of both
                // attempts arrive on the most recently supplied context.
                this._onInitLibEndedCallback = callbackContext;
                retryInitializeSDK();
                break;
            case "remoteLog":
                // Only args is passed, so this action never answers its callbackContext.
                remoteLog(args);
                break;
            case "retryInitLibIfPushIdTimeout":
                retryInitLibIfPushIdTimeout(callbackContext);
                break;
            case "initializeUser":
                initializeUser(callbackContext, args);
                break;
            case "setMibFsUserToken":
                MIBManager.setMibFsUserToken(args.getString(0));
                break;
            case "setOnTaInstallingCallback":
                // Each set… branch stores the context without replying, leaving the JavaScript
                // callback pending until some later code sends to the stored context. Each unset…
                // branch only drops the native reference and sends nothing to the context it
                // replaces.
                this._onTaInstallingCallback = callbackContext;
                break;
            case "unsetOnTaInstallingCallback":
                this._onTaInstallingCallback = null;
                break;
            case "setOnInitializeUserEndedCallback":
                this._onInitializeUserEndedCallback = callbackContext;
                break;
            case "unsetOnInitializeUserEndedCallback":
                this._onInitializeUserEndedCallback = null;
                break;
            case "setOnTaInstallationEndedCallback":
                this._onTaInstallationEndedCallback = callbackContext;
                break;
            case "unsetOnTaInstallationEndedCallback":
                this._onTaInstallationEndedCallback = null;
                break;
            case "setOnTaReadyCallback":
                this._onTaReadyCallback = callbackContext;
                break;
            case "unsetOnTaReadyCallback":
                this._onTaReadyCallback = null;
                break;
            case "setOnVehicleUpdatedCallback":
                this._onVehicleUpdatedCallback = callbackContext;
                break;
            case "unsetOnVehicleUpdatedCallback":
                this._onVehicleUpdatedCallback = null;
                break;
            case "setOnVehicleAddedCallback":
                this._onVehicleAddedCallback = callbackContext;
                break;
            case "unsetOnVehicleAddedCallback":
                this._onVehicleAddedCallback = null;
                break;
            case "setOnVehicleRemovedCallback":
                this._onVehicleRemovedCallback = callbackContext;
                break;
            case "unsetOnVehicleRemovedCallback":
                this._onVehicleRemovedCallback = null;
                break;
            case "setOnKeyTimeRangeAvailable":
                this._onKeyTimeRangeAvailableCallback = callbackContext;
                break;
            case "unsetOnKeyTimeRangeAvailable":
                this._onKeyTimeRangeAvailableCallback = null;
                break;
            case "setOnKeyTimeRangeExpired":
                this._onKeyTimeRangeExpiredCallback = callbackContext;
                break;
            case "unsetOnKeyTimeRangeExpired":
                this._onKeyTimeRangeExpiredCallback = null;
                break;
            case "setOnCommandSentCallback":
                this._onCommandSentCallback = callbackContext;
                break;
            case "unsetOnCommandSentCallback":
                this._onCommandSentCallback = null;
                break;
            case "setOnCommandProcessedCallback":
                this._onCommandProcessedCallback = callbackContext;
                break;
            case "unsetOnCommandProcessedCallback":
                this._onCommandProcessedCallback = null;
                break;
            case "setOnCommandReadyToSentCallback":
                this._onCommandReadyToSentCallback = callbackContext;
                break;
            case "unsetOnCommandReadyToSentCallback":
                this._onCommandReadyToSentCallback = null;
                break;
            case "setOnBleScanStatusCallback":
                this._onBleScanStatusCallback = callbackContext;
                break;
            case "unsetOnBleScanStatusCallback":
                this._onBleScanStatusCallback = null;
                break;
            case "setOnPushReceivedCallback":
                this._onPushReceived = callbackContext;
                break;
            case "unsetOnPushReceivedCallback":
                this._onPushReceived = null;
                break;
            case "setOnLogCallback":
                this._onLogCallback = callbackContext;
                break;
            case "unsetOnLogCallback":
                this._onLogCallback = null;
                break;
            case "setOnVehicleTimeSynchronizingCallback":
                this._onVehicleTimeSynchronizingCallback = callbackContext;
                break;
            case "unsetOnVehicleTimeSynchronizingCallback":
                this._onVehicleTimeSynchronizingCallback = null;
                break;
            case "setOnVehicleTimeSynchronizationEndedCallback":
                this._onVehicleTimeSynchronizationEndedCallback = callbackContext;
                break;
            case "unsetOnVehicleTimeSynchronizationEndedCallback":
                this._onVehicleTimeSynchronizationEndedCallback = null;
                break;
            case "setOnRefreshKeysCallback":
                this._onRefreshKeyCallback = callbackContext;
                break;
            case "unsetOnRefreshKeysCallback":
                this._onRefreshKeyCallback = null;
                break;
            case "setCommandVehicleTimeOut":
                setCommandVehicleTimeOut(args.getInt(0), callbackContext);
                break;
            case "setDisableBleScanWhenAppInBackground":
                setDisableBleScanWhenAppInBackground(args.getBoolean(0), callbackContext);
                break;
            case "setCommandVehicleMaxRetry":
                setCommandVehicleMaxRetry(args.getInt(0), callbackContext);
                break;
            case "setDelayWaitForVehicleReady":
                setDelayWaitForVehicleReady(args.getInt(0), callbackContext);
                break;
            case "setTaInstallationTimeOut":
                setTaInstallationTimeOut(args.getInt(0), callbackContext);
                break;
            case "setVehicleOutOfRangeDelay":
                setVehicleOutOfRangeDelay(args.getInt(0), callbackContext);
                break;
            case "setRequestDataVehicleMaxRetry":
                setRequestDataVehicleMaxRetry(args.getInt(0), callbackContext);
                break;
            case "setMaxDelayToRefreshSyncDataCache":
                setMaxDelayToRefreshSyncDataCache(args.getInt(0), callbackContext);
                break;
            case "setDelayRemoteLogForeground":
                setDelayRemoteLogForeground(args.getInt(0), callbackContext);
                break;
            case "setDelayRemoteLogBackground":
                setDelayRemoteLogBackground(args.getInt(0), callbackContext);
                break;
            case "getMIBSDKConfiguration":
                getMIBSDKConfiguration(callbackContext);
                break;
            case "getVehicleInfo":
                // The reply is OK as soon as the sync request is issued, whether or not the
                // vehicle exists. An unknown cidpu is reported separately through
                // _onCommandProcessedCallback by getVehicleByCidpu.
                this.getVehicleInfo(args.getString(0));
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
                break;
            case "getAllVehicles":
                // false is passed as keepCallback, so the vehicle list is a one-time reply;
                // getScannedVehicles below follows the same rule.
                this.getAllVehicles(callbackContext, false);
                break;
            case "getScannedVehicles":
                this.getScannedVehicles(callbackContext, false);
                break;
            case "sendLockToVehicle":
                // As with getVehicleInfo, the OK reply here does not wait for the lock; a missing
                // vehicle is reported on _onCommandProcessedCallback, and sendUnlockToVehicle
                // below behaves the same way.
                this.sendLockToVehicle(args.getString(0));
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
                break;
            case "sendUnlockToVehicle":
                this.sendUnLockToVehicle(args.getString(0));
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
                break;
            case "sendGetAPIRequest":
                // Arguments: URL and a timeout in seconds. The reply is sent later from the
                // request's response handlers, not from this switch.
                this.sendGetAPIRequest(args.getString(0), args.getInt(1), callbackContext);
                break;
            case "sendPostAPIRequest":
                this.sendPostAPIRequest(args.getString(0), args.getInt(1), args.getJSONObject(2), callbackContext);
                break;
            case "sendPatchAPIRequest":
                this.sendPatchAPIRequest(args.getString(0), args.getInt(1), args.getJSONObject(2), callbackContext);
                break;
            case "getVehicleByTransceiverId":
                // Unlike the lock, unlock and info actions, this lookup answers on the caller's
                // own context, with ERROR status when no vehicle has the given cidpu.
                this.getVehicleByCidpuCmd(callbackContext, args.getString(0));
                break;
            case "getTAVersion":
                // The getter branches from here on answer synchronously with the manager's current
                // value; getInblueSDKVersion below is the one static call among them.
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.getTAVersion());
                break;
            case "getEnvUrl":
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.getEnvUrl());
                break;
            case "getPlatformId":
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.getPlatformId());
                break;
            case "getInblueSDKVersion":
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, MIBManager.getInblueSDKVersion());
                break;
            case "getMIBSDKVersion":
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.getMibSDKVersion());
                break;
            case "getSpCode":
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.getSpCode());
                break;
            case "getUniqueAppOnDeviceId":
                // The manager reads this identifier through the activity's base context, so the
                // call depends on the Cordova activity being available.
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.getUniqueAppOnDeviceId(cordova.getActivity().getBaseContext()));
                break;
            case "getIbAppInstallationId":
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.getIbAppInstallationId());
                break;
            case "getSessionId":
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.getSessionId());
                break;
            case "relaunchApp":
                // The activity class is passed so the relaunch can target the same activity that
                // hosts the web view.
                MIBHelpers.relaunchApp(cordova.getActivity().getBaseContext(), cordova.getActivity().getClass());
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
                break;
            case "exitApp":
                // Finishes the hosting activity and then ends the process with status 0.
                cordova.getActivity().finish();
                System.exit(0);
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
                break;
            case "isTAInstalled":
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.isTAInstalled());
                break;
            case "isInitialized":
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.isInitialized());
                break;
            case "refreshKeys":
                _mibManager.refreshKeys();
                break;
            case "reinitializeTA":
                // Passes the activity class in the same way as relaunchApp, then replies OK
                // without waiting for the reinstallation.
                _mibManager.reinitializeTA(this.cordova.getActivity().getClass());
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
                break;
            case "isBleScanStarted":
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.isBleScanStarted());
                break;
            case "isReadyToSendCommand":
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.isReadyToSendCommand());
                break;
            case "isBLEEnabledOnMobile":
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, _mibManager.isBLEEnabledOnMobile());
                break;
            case "startBleScan":
                // startBleScan and stopBleScan catch MIBException and only log it, so these
                // branches reply OK even when the manager refused the request.
                startBleScan();
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
                break;
            case "stopBleScan":
                stopBleScan();
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
                break;
            default:
                Log.d(TAG, "Unknown command");
                // Unmatched action names are answered with an UNKNOWN_CDV_COMMAND error on the
                // caller's context rather than by returning false.
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.ERROR, MCDVError.toJson(MCDVError.TYPE.UNKNOWN_CDV_COMMAND));
                break;
        }
        // Returning true for every action tells Cordova the action was handled, including unknown
        // ones, whose error has already been sent above.
        return true;
    }

    /**
     * Asks for a fresh table from the manager instead of the cached _mibVehicleTable and searches
     * only its at-proximity subset. A vehicle that is known but not nearby therefore gives the
     * ERROR reply.
     */
    private void hasSynchronizationAwaited(CallbackContext callbackContext, String snUtRcv) {
        MIBVehicleTable vehicleTable = _mibManager.getAllVehicles();
        MIBVehicle vehicle = vehicleTable.getVehiclesAtProximity().lookForVehicleWithCidpu(snUtRcv);
        if (vehicle == null) {
            MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.ERROR, "No detected vehicle with cidpu: " + snUtRcv);
        } else {
            MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, vehicle.hasSynchronizationAwaited());
        }
    }

    /**
     * Translates a JavaScript error name into a mock error constant, then enables or disables
     * mocked time synchronization. Example: "NETWORK_TIME_OUT" selects MIB_API_TIMEOUT_ERROR.
     */
    private void enableMockTimeSynchronization(CallbackContext callbackContext, boolean enable, boolean forceKeepPending, String errorName) {
        MIBVehicleTimeSynchroInblueMock.Error mockedError;
        switch (errorName) {
            case "NO_ERROR":
                mockedError = MIBVehicleTimeSynchroInblueMock.Error.NO_ERROR;
                break;
            case "BLE_CNX_ERROR":
                mockedError = MIBVehicleTimeSynchroInblueMock.Error.BLE_CNX_ERROR;
                break;
            case "NETWORK_OFFLINE":
                // The input name NETWORK_OFFLINE selects MIB_API_CONNECTION_ERROR, which
                // remapTimeSynchronizationError later reports as "MIB_API_NETWORK_ERROR". Names
                // going in and names coming out therefore differ for this case.
                mockedError = MIBVehicleTimeSynchroInblueMock.Error.MIB_API_CONNECTION_ERROR;
                break;
            case "NETWORK_TIME_OUT":
                mockedError = MIBVehicleTimeSynchroInblueMock.Error.MIB_API_TIMEOUT_ERROR;
                break;
            case "API_ERROR":
                mockedError = MIBVehicleTimeSynchroInblueMock.Error.MIB_API_ERROR;
                break;
            case "VEHICLE_TIME_SYNCHRO_KEY_REMOVED":
                mockedError = MIBVehicleTimeSynchroInblueMock.Error.VEHICLE_TIME_SYNCHRO_KEY_REMOVED;
                break;
            case "VEHICLE_TIME_SYNCHRO_TIMEOUT":
                mockedError = MIBVehicleTimeSynchroInblueMock.Error.VEHICLE_TIME_SYNCHRO_TIMEOUT;
                break;
            case "VEHICLE_TIME_SYNCHRO_ERROR":
                mockedError = MIBVehicleTimeSynchroInblueMock.Error.VEHICLE_TIME_SYNCHRO_ERROR;
                break;
            default:
                MCDVHelpers.returnPluginResult(
                        callbackContext,
                        false,
                        PluginResult.Status.ERROR,
                        "Unknown error name '" + errorName + "'. Should be one of these values: NO_ERROR, BLE_CNX_ERROR, NETWORK_OFFLINE, NETWORK_TIME_OUT, API_ERROR, VEHICLE_TIME_SYNCHRO_KEY_REMOVED, VEHICLE_TIME_SYNCHRO_TIMEOUT, VEHICLE_TIME_SYNCHRO_ERROR"
                );
                // Returning here skips both the manager call and the OK reply, so an unknown name
                // leaves the mock settings unchanged.
                return;
        }
        _mibManager.enableMockTimeSynchronization(enable, forceKeepPending, mockedError);
        MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
    }

    /**
     * Converts an SDK exception into a JSON object with "name" and "message" for the web view, and
     * returns null when no exception is given. The method is static and package-visible, so it
     * needs no plugin instance.
     */
    static JSONObject remapTimeSynchronizationError(MIBException exception) {
        if (exception == null) {
            return null;
        } else {
            String errorName;
            switch (exception.getName()) {
                case NO_ERROR:
                    errorName = "NO_ERROR";
                    break;
                case BLE_CNX_ERROR:
                    errorName = "BLE_CNX_ERROR";
                    break;
                case MIB_API_CONNECTION_ERROR:
                    // The only renamed case: MIB_API_CONNECTION_ERROR leaves as
                    // "MIB_API_NETWORK_ERROR", while every other listed constant keeps its own
                    // spelling.
                    errorName = "MIB_API_NETWORK_ERROR";
                    break;
                case MIB_API_TIMEOUT_ERROR:
                    errorName = "MIB_API_TIMEOUT_ERROR";
                    break;
                case MIB_API_ERROR:
                    errorName = "MIB_API_ERROR";
                    break;
                case VEHICLE_TIME_SYNCHRO_KEY_REMOVED:
                    errorName = "VEHICLE_TIME_SYNCHRO_KEY_REMOVED";
                    break;
                case VEHICLE_TIME_SYNCHRO_TIMEOUT:
                    errorName = "VEHICLE_TIME_SYNCHRO_TIMEOUT";
                    break;
                case VEHICLE_TIME_SYNCHRO_ERROR:
                    errorName = "VEHICLE_TIME_SYNCHRO_ERROR";
                    break;
                default:
                    // Any other constant passes through under its enum name, so new SDK error
                    // names still reach JavaScript.
                    errorName = exception.getName().name();
                    break;
            }

            JSONObject data = new JSONObject();
            try {
                data.put("name", errorName);

                // handle detail in message for cordova
                String message = exception.getMessage();
                // Cordova receives only this message string, so a non-empty detail is joined to
                // it. For example, message "request failed" with detail "HTTP 500" becomes
                // "request failed / HTTP 500", and an empty detail leaves the message as it is.
                String detail = exception.getDetail();
                if (detail != null && detail.length() > 0) {
                    message = message + " / " + detail;
                }
                data.put("message", message);
            } catch (JSONException e) {
                // On a JSON error the object is still returned, holding whatever keys were put
                // before the failure.
                Log.e(TAG, "remapTimeSynchronizationError", e);
            }
            return data;
        }
    }

    private void close(CallbackContext callbackContext) {
        // Unlike onDestroy, the OK reply is sent from the completion runnable, so the web view
        // learns of the close only after the service teardown has run.
        MIBManager.destroyService(new Runnable() {
            @Override
            public void run() {
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
            }
        });
    }

    /**
     * Chooses one of two MIBManager.init overloads depending on whether a usable token was given.
     * This method reports only failures, through _onInitLibEndedCallback with the second argument
     * true, and sends nothing itself when init succeeds.
     */
    private void initializeSDK(String token, String spCode, String appVersion, String envCodeStr, MIBLog.Level verbosity, Boolean enableAndroidRemoteLog, Boolean isMIBLogFileEnabled, Boolean enableRemoteLogBackground, String remoteLogNotificationIconName, String remoteLogNotificationChannelTitle, String remoteLogNotificationTitle, String remoteLogNotificationMessage) {
        Log.d(TAG, "initializeSDK");
        // Holds an SDK-specific failure so it can be reported after the try with the SDK's own
        // error JSON, while any other exception is reported at once as INIT_ERROR.
        MIBException initException = null;
        // the token itself is a secret, only tell whether one was given
        Log.d(TAG, "token : " + (token == null ? "null" : "<hidden>"));
        Log.d(TAG, "spCode : " + spCode);
        Log.d(TAG, "appPushName : " + appVersion);
        Log.d(TAG, "environmentCode : " + envCodeStr);
        Log.d(TAG, "verbosity : " + verbosity.name());
        Log.d(TAG, "enableRemoteLog : " + enableAndroidRemoteLog);
        Log.d(TAG, "isMIBLogFileEnabled : " + isMIBLogFileEnabled);
        Log.d(TAG, "enableRemoteLogBackground : " + enableRemoteLogBackground);
        Log.d(TAG, "remoteLogNotificationIconName : " + remoteLogNotificationIconName);
        Log.d(TAG, "remoteLogNotificationChannelTitle : " + remoteLogNotificationChannelTitle);
        Log.d(TAG, "remoteLogNotificationTitle : " + remoteLogNotificationTitle);
        Log.d(TAG, "remoteLogNotificationMessage : " + remoteLogNotificationMessage);
        _mibManager = MIBManager.getInstance();
        try {
            // JSONArray.getString turns a JSON null into the text "null", so that literal is
            // treated the same as a missing or empty token.
            if (token != null && !"".equals(token) && !"null".equals(token)) {
                MIBEnv.MIBEnvironment env;
                // Upper-casing makes the environment code case-insensitive: "preprod" or "PreProd"
                // both select preprod. A null code would throw inside this try and end as an
                // INIT_ERROR reply.
                switch (envCodeStr.toUpperCase()) {
                    case "PREPROD":
                        env = MIBEnv.MIBEnvironment.preprod;
                        break;
                    case "INTEG":
                        env = MIBEnv.MIBEnvironment.integ;
                        break;
                    case "DEMO":
                        env = MIBEnv.MIBEnvironment.demo;
                        break;
                    case "PROD":
                        env = MIBEnv.MIBEnvironment.prod;
                        break;
                    case "TEST":
                        env = MIBEnv.MIBEnvironment.test;
                        break;
                    case "DEV":
                        env = MIBEnv.MIBEnvironment.dev;
                        break;
                    case "MIB_INTERNAL":
                        env = MIBEnv.MIBEnvironment.mib_internal;
                        break;
                    case "UNDEFINED":
                        env = MIBEnv.MIBEnvironment.undefined;
                        break;
                    default:
                        // An unrecognised code replies UNKNOWN_ENV and returns before any init, so
                        // the manager is left untouched.
                        MCDVHelpers.returnPluginResult(this._onInitLibEndedCallback, true, PluginResult.Status.ERROR, MCDVError.toJson(MCDVError.TYPE.UNKNOWN_ENV));
                        return;

                }
                _mibManager.init(_mibListener, cordova.getActivity().getBaseContext(), token, env, verbosity, enableAndroidRemoteLog, isMIBLogFileEnabled, enableRemoteLogBackground, remoteLogNotificationIconName, remoteLogNotificationChannelTitle, remoteLogNotificationTitle, remoteLogNotificationMessage);
            } else {
                // Without a token, the spCode and appVersion arguments are used, the environment
                // is always undefined and envCodeStr is ignored.
                _mibManager.init(_mibListener, cordova.getActivity().getBaseContext(), spCode, appVersion, MIBEnv.MIBEnvironment.undefined, verbosity, isMIBLogFileEnabled, enableAndroidRemoteLog, enableRemoteLogBackground, remoteLogNotificationIconName, remoteLogNotificationChannelTitle, remoteLogNotificationTitle, remoteLogNotificationMessage);
            }
        } catch (MIBException e) {
            // This clause must come before the generic Exception clause, or SDK failures would
            // lose their own error JSON and turn into INIT_ERROR.
            initException = e;
        } catch (Exception e) {
            MCDVHelpers.returnPluginResult(this._onInitLibEndedCallback, true, PluginResult.Status.ERROR, MCDVError.toJson(MCDVError.TYPE.INIT_ERROR, e));
            return;
        }
        if (initException != null) {
            MCDVHelpers.returnPluginResult(this._onInitLibEndedCallback, true, PluginResult.Status.ERROR, MCDVError.toJson(initException));
        }
    }

    /**
     * Re-runs the manager's initialization with the settings it already holds and reports failures
     * the same way initializeSDK does, on _onInitLibEndedCallback.
     */
    private void retryInitializeSDK() {
        Log.d(TAG, "retryInitializeSDK");
        try {
            _mibManager.retryInit();
        } catch (MIBException exception) {
            MCDVHelpers.returnPluginResult(this._onInitLibEndedCallback, true, PluginResult.Status.ERROR, MCDVError.toJson(exception));
        } catch (Exception e) {
            MCDVHelpers.returnPluginResult(this._onInitLibEndedCallback, true, PluginResult.Status.ERROR, MCDVError.toJson(MCDVError.TYPE.INIT_ERROR, e));
        }
    }


    /**
     * Argument positions: 0 app user id, 1 user data object, 2 extra data object, 3 push sender
     * id, 4 targeted push flag, 5 update-if-exists flag, 6 retry-if-timeout count. Failures go to
     * _onInitializeUserEndedCallback, not to the caller's context.
     */
    void initializeUser(CallbackContext callbackContext, JSONArray args) {
        try {
            String appUserId = args.getString(0);
            // Indexes 3, 4 and 6 are read before the branch, so even the anonymous path fails when
            // any of them is missing or has the wrong type.
            String pushSenderId = args.getString(3);
            boolean enableTargetedPush = args.getBoolean(4);
            int retryIfTimeout = args.getInt(6);
            // A missing, empty or "null" user id selects the anonymous overload, which takes only
            // the push settings; indexes 1, 2 and 5 are then never read.
            if (appUserId == null || "".equals(appUserId) || "null".equals(appUserId)) {
                _mibManager.initializeUser(pushSenderId, enableTargetedPush);
            } else {
                JSONObject data = args.getJSONObject(1);
                JSONObject extraData = args.getJSONObject(2);
                boolean updateDataIfExists = args.getBoolean(5);
                // Each value is read with getString, so non-string JSON values reach the SDK as
                // text; for example {"age": 30} becomes the entry age → "30".
                Map<String, String> map = new Hashtable<>();
                Iterator<String> keyIterator = data.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    String value = data.getString(key);
                    map.put(key, value);
                }
                _mibManager.initializeUser(appUserId, map, extraData, pushSenderId, enableTargetedPush, updateDataIfExists, retryIfTimeout);
            }
        } catch (Exception e) {
            Log.e(TAG, "initializeUser error", e);
            // Every exception, including a JSONException from a bad argument, ends up as
            // INIT_ERROR on the registered user-initialization callback.
            MCDVHelpers.returnPluginResult(this._onInitializeUserEndedCallback, true, PluginResult.Status.ERROR, MCDVError.toJson(MCDVError.TYPE.INIT_ERROR, e));
        }
    }

    /**
     * Always answers NOT_IMPLEMENTED with ERROR status, so JavaScript callers must accept that
     * result on this platform.
     */
    void retryInitLibIfPushIdTimeout(CallbackContext callbackContext) {
        //not implemented on android
        MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.ERROR, MCDVError.toJson(MCDVError.TYPE.NOT_IMPLEMENTED, null));
    }


    /**
     * Serves the getVehicleByTransceiverId action. It replies on the given context with the
     * vehicle's JSON, or with ERROR status and UNKNOWN_VEHICLE when the cached table has no match.
     */
    private void getVehicleByCidpuCmd(CallbackContext callbackContext, String cidpu) {
        MIBVehicle vehicle = this._mibVehicleTable.lookForVehicleWithCidpu(cidpu);
        if (vehicle != null) {
            MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, vehicle.toJSON());
        } else {
            MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.ERROR, MCDVError.toJson(MCDVError.TYPE.UNKNOWN_VEHICLE));
        }
    }

    /**
     * Shared lookup for the command actions. On a miss it sends OK status carrying {"error":
     * UNKNOWN_VEHICLE} to the given context, with the second argument true, and returns null so
     * the caller skips the command.
     */
    private MIBVehicle getVehicleByCidpu(CallbackContext callbackContext, String cidpu) {
        MIBVehicle vehicle = this._mibVehicleTable.lookForVehicleWithCidpu(cidpu);
        if (vehicle == null) {
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("error", MCDVError.toJson(MCDVError.TYPE.UNKNOWN_VEHICLE));
                MCDVHelpers.returnPluginResult(callbackContext, true, PluginResult.Status.OK, jsonData);
            } catch (JSONException e) {
                Log.e(TAG, "getVehicleByCidpu: Json error", e);
            }
            return null;
        }
        return vehicle;
    }

    /**
     * The whole cached table is serialised through MCDVHelpers.getVehicleJSONArray; keepCallback
     * lets a caller choose between a one-time reply and a repeated one.
     */
    private void getAllVehicles(CallbackContext callbackContext, boolean keepCallback) {
        Log.d(TAG, "getAllVehicles");
        if (this._mibVehicleTable == null) {
            MCDVHelpers.returnPluginResult(callbackContext, keepCallback, PluginResult.Status.OK, new JSONArray());
        } else {
            JSONArray vehicleArray = MCDVHelpers.getVehicleJSONArray(this._mibVehicleTable.getValues());
            MCDVHelpers.returnPluginResult(callbackContext, keepCallback, PluginResult.Status.OK, vehicleArray);
        }
    }

    /**
     * Same as getAllVehicles, but only the at-proximity subset of the cached table is serialised.
     */
    private void getScannedVehicles(CallbackContext callbackContext, boolean keepCallback) {
        Log.d(TAG, "getScannedVehicles");
        if (this._mibVehicleTable == null) {
            MCDVHelpers.returnPluginResult(callbackContext, keepCallback, PluginResult.Status.OK, new JSONArray());
        } else {
            JSONArray vehicleArray = MCDVHelpers.getVehicleJSONArray(this._mibVehicleTable.getVehiclesAtProximity().getValues());
            MCDVHelpers.returnPluginResult(callbackContext, keepCallback, PluginResult.Status.OK, vehicleArray);
        }
    }

    /**
     * Forwards a log entry from JavaScript to the SDK's remote log service. Argument positions: 0
     * priority letter, 1 title, 2 message, 3 stack trace text; arguments that cdvArgsIsEmpty
     * reports as empty fall back to "D", "MIBCDV", "" and no stack trace.
     */
    void remoteLog(JSONArray args) throws JSONException {
        String cdvPriorityLetter = args.getString(0);
        if (MCDVHelpers.cdvArgsIsEmpty(cdvPriorityLetter)) cdvPriorityLetter = "D";
        String cdvTitle = args.getString(1);
        if (MCDVHelpers.cdvArgsIsEmpty(cdvTitle)) cdvTitle = "MIBCDV";
        String cdvMessage = args.getString(2);
        if (MCDVHelpers.cdvArgsIsEmpty(cdvMessage)) cdvMessage = "";
        String cdvStackTrace = args.getString(3);
        if (MCDVHelpers.cdvArgsIsEmpty(cdvStackTrace)) cdvStackTrace = null;

        MIBLog.Level level = MIBLog.Level.DEBUG;

        switch (cdvPriorityLetter) {
            case "V":
                level = MIBLog.Level.VERBOSE;
                break;
            case "D":
                level = MIBLog.Level.DEBUG;
                break;
            case "E":
                level = MIBLog.Level.ERROR;
                break;
            case "I":
                level = MIBLog.Level.INFO;
                break;
            case "W":
                level = MIBLog.Level.WARN;
                break;
        }
        Exception e = null;
        // The JavaScript stack trace text becomes the message of a new Exception, because the log
        // service takes an Exception rather than a string.
        if (cdvStackTrace != null && !"null".equals(cdvStackTrace) && !"".equals(cdvStackTrace)) {
            e = new Exception(cdvStackTrace);
        }
        MIBRemoteLogServicePushLog.add(cordova.getActivity().getBaseContext(), level, cdvTitle, cdvMessage, e);
    }

    private void sendLockToVehicle(String cidpu) {
        Log.d(TAG, "sendLockToVehicle");
        // Missing vehicles are reported on the command-processed callback, so JavaScript code
        // waiting there sees the error. sendUnLockToVehicle and getVehicleInfo do the same.
        MIBVehicle vehicle = getVehicleByCidpu(_onCommandProcessedCallback, cidpu);
        if (vehicle == null) return;
        vehicle.lock();
    }

    private void sendUnLockToVehicle(String cidpu) {
        Log.d(TAG, "sendLockToVehicle");
        MIBVehicle vehicle = getVehicleByCidpu(_onCommandProcessedCallback, cidpu);
        if (vehicle == null) return;
        vehicle.unlock();
    }

    private void getVehicleInfo(String cidpu) {
        Log.d(TAG, "getVehicleInfo");
        MIBVehicle vehicle = getVehicleByCidpu(_onCommandProcessedCallback, cidpu);
        if (vehicle == null) return;
        vehicle.requestSyncData();
    }

    /**
     * The reply arrives asynchronously from the anonymous request subclass: OK with the response
     * JSON, or ERROR with the exception's JSON. Unlike POST and PATCH, this handler builds the
     * PluginResult itself and does not go through MCDVHelpers.
     */
    private void sendGetAPIRequest(String url, int timeOutSeconds, final CallbackContext callbackContext) {
        Log.d(TAG, "sendGetApiRequest");
        MIBRequestGet request = new MIBRequestGet(
                cordova.getActivity().getBaseContext(),
                url
        ) {
            @Override
            protected void onResponse(JSONObject data) {
                Log.d(MCDVPlugin.TAG, data.toString());
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, data);
                callbackContext.sendPluginResult(pluginResult);
            }

            @Override
            protected void onErrorResponse(MIBException e) {
                Log.e(MCDVPlugin.TAG, "request error : " + e.toJSON(), e);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, e.toJSON());
                callbackContext.sendPluginResult(pluginResult);
            }
        };
        // The timeout in seconds comes straight from the JavaScript argument; the second argument
        // is passed as 0.
        request.launch(timeOutSeconds, 0);
    }

    /**
     * Sends postData as the request body, and replies later through MCDVHelpers with OK and the
     * response, or with ERROR and the exception's JSON.
     */
    private void sendPostAPIRequest(String url, int timeOutSeconds, JSONObject postData, final CallbackContext callbackContext) {
        Log.d(TAG, "sendPostApiRequest: " + url);
        MIBRequestPost request = new MIBRequestPost(cordova.getActivity().getBaseContext(), url) {
            @Override
            protected void onResponse(JSONObject data) {
                Log.d(MCDVPlugin.TAG, "received data: " + data.toString());
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, data);
            }

            @Override
            protected void onErrorResponse(MIBException e) {
                Log.e(MCDVPlugin.TAG, "request error: " + e.getMessage(), e);
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.ERROR, e.toJSON());
            }
        };
        request.launch(postData, timeOutSeconds, 0);
    }

    /**
     * Same flow as sendPostAPIRequest, with a PATCH request carrying postData as its body.
     */
    private void sendPatchAPIRequest(String url, int timeOutSeconds, JSONObject postData, final CallbackContext callbackContext) {
        Log.d(TAG, "sendPatchApiRequest: " + url);
        MIBRequestPatch request = new MIBRequestPatch(cordova.getActivity().getBaseContext(), url) {
            @Override
            protected void onResponse(JSONObject data) {
                Log.d(MCDVPlugin.TAG, "received data: " + data.toString());
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, data);
            }

            @Override
            protected void onErrorResponse(MIBException e) {
                Log.e(MCDVPlugin.TAG, "request error: " + e.getMessage(), e);
                MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.ERROR, e.toJSON());
            }
        };
        request.launch(postData, timeOutSeconds, 0);
    }

    //#region configuration

    private void setCommandVehicleTimeOut(int timeOutSeconds, CallbackContext callbackContext) {
        // The configuration setters in this region write static values on MIBManager.Configuration
        // and reply OK at once; getMIBSDKConfiguration reads the same values back.
        MIBManager.Configuration.setCommandVehicleTimeOut(timeOutSeconds);
        MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
    }

    private void setDisableBleScanWhenAppInBackground(boolean disableBleScanWhenAppInBackground, CallbackContext callbackContext) {
        // Not available for Android
        MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.ERROR, MCDVError.toJson(MCDVError.TYPE.NOT_IMPLEMENTED, null));
    }

    private void setCommandVehicleMaxRetry(int maxRetryCount, CallbackContext callbackContext) {
        MIBManager.Configuration.setCommandVehicleMaxRetry(maxRetryCount);
        MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
    }

    private void setDelayWaitForVehicleReady(int delay, CallbackContext callbackContext) {
        MIBManager.Configuration.setDelayWaitForVehicleReady(delay);
        MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
    }

    private void setTaInstallationTimeOut(int timeOutSeconds, CallbackContext callbackContext) {
        MIBManager.Configuration.setTaInstallationTimeOut(timeOutSeconds);
        MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
    }

    private void setVehicleOutOfRangeDelay(int vehicleOutOfRangeDelay, CallbackContext callbackContext) {
        MIBManager.Configuration.setVehicleOutOfRangeDelay(vehicleOutOfRangeDelay);
        MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
    }

    private void setRequestDataVehicleMaxRetry(int requestDataVehicleMaxRetry, CallbackContext callbackContext) {
        MIBManager.Configuration.setRequestDataVehicleMaxRetry(requestDataVehicleMaxRetry);
        MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
    }

    private void setMaxDelayToRefreshSyncDataCache(int maxDelayToRefreshSyncDataCache, CallbackContext callbackContext) {
        MIBManager.Configuration.setMaxDelayToRefreshSyncDataCache(maxDelayToRefreshSyncDataCache);
        MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
    }

    private void setDelayRemoteLogForeground(int remoteLogDelayForeground, CallbackContext callbackContext) {
        try {
            // This setter and setDelayRemoteLogBackground can reject a value with MIBException;
            // the early return then keeps the ERROR reply from being followed by an OK.
            MIBManager.Configuration.setDelayRemoteLogForeground(remoteLogDelayForeground);
        } catch (MIBException e) {
            MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.ERROR, e.toJSON());
            return;
        }
        MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
    }

    private void setDelayRemoteLogBackground(int remoteLogDelayBackground, CallbackContext callbackContext) {
        try {
            MIBManager.Configuration.setDelayRemoteLogBackground(remoteLogDelayBackground);
        } catch (MIBException e) {
            MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.ERROR, e.toJSON());
            return;
        }
        MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK);
    }

    /**
     * Collects the current static configuration into one JSON object, so JavaScript can check what
     * the setters above have stored.
     */
    private void getMIBSDKConfiguration(CallbackContext callbackContext) {
        JSONObject configuration = new JSONObject();

        try {
            configuration.put("commandVehicleTimeOut", MIBManager.Configuration.getCommandVehicleTimeOut());
            configuration.put("commandVehicleMaxRetry", MIBManager.Configuration.getCommandVehicleMaxRetry());
            // The key is "commandRequestDataVehicleMaxRetry", while the matching setter action is
            // "setRequestDataVehicleMaxRetry"; JavaScript code must use this key when reading the
            // value.
            configuration.put("commandRequestDataVehicleMaxRetry", MIBManager.Configuration.getRequestDataVehicleMaxRetry());
            configuration.put("delayWaitForVehicleReady", MIBManager.Configuration.getDelayWaitForVehicleReady());
            configuration.put("taInstallationTimeOut", MIBManager.Configuration.getTaInstallationTimeOut());
            configuration.put("vehicleOutOfRangeDelay", MIBManager.Configuration.getVehicleOutOfRangeDelay());
            configuration.put("maxDelayToRefreshSyncDataCache", MIBManager.Configuration.getMaxDelayToRefreshSyncDataCache());
            configuration.put("delayRemoteLogForeground", MIBManager.Configuration.getDelayRemoteLogForeground());
            configuration.put("delayRemoteLogBackground", MIBManager.Configuration.getDelayRemoteLogBackground());
            configuration.put("runCommandAfterMandatorySynchronization", MIBManager.Configuration.getRunCommandAfterMandatorySynchronization());
            MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.OK, configuration);
        } catch (JSONException e) {
            Log.e(TAG, ":getMIBSDKConfiguration json error", e);
            // The reply is either one OK object holding every key or, if any put fails, an ERROR
            // with JSON_ERROR.
            MCDVHelpers.returnPluginResult(callbackContext, false, PluginResult.Status.ERROR, MCDVError.toJson(MCDVError.TYPE.JSON_ERROR, e));
        }
    }

    //#endregion

    //#region scan

    private void startBleScan() {
        try {
            // Failures are only logged here, because execute has no result to give back and
            // replies OK after this call.
            _mibManager.startBleScan();
        } catch (MIBException e) {
            Log.e(TAG, "startBleScan: MIB error", e);
        }
    }

    private void stopBleScan() {
        try {
            // As with startBleScan, a MIBException is logged and not passed on to the caller.
            _mibManager.stopBleScan();
        } catch (MIBException e) {
            Log.e(TAG, "stopBleScan: MIB error", e);
        }
    }

    //#endregion

}
