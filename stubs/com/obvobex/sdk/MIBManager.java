/*
 * Stand-in for the vehicle-key SDK (com.obvobex.sdk), which no registry serves and which can not
 * be had. Only the members that the app calls; see README, "Stand-ins".
 */
package com.obvobex.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * The SDK's entry point. Its device side (the vehicle over BLE, the TA on the phone's secure
 * element) and its server side (key back end, push) are plain stand-ins: the TA installs at once,
 * and vehicles, key time ranges and pushes arrive through the "plays" at the end of this class.
 */
public class MIBManager {
    private static final String TAG = "MIBManager";
    private static final String VERSION = "1.0.0-standin";
    private static final MIBManager INSTANCE = new MIBManager();
    static String userToken;

    private MIBListener listener;
    private Context context;
    private String token;
    private String spCode;
    private String appVersion;
    private MIBEnv.MIBEnvironment env;
    private MIBLog.Level verbosity;
    private boolean remoteLog;
    private boolean logFile;
    private boolean remoteLogBackground;
    private boolean initialized;
    private boolean taReady;
    private boolean userInitialized;
    private boolean scanStarted;
    private String sessionId;
    private String appUserId;
    private Map<String, String> userData;
    private final MIBVehicleTable vehicles = new MIBVehicleTable();

    public static MIBManager getInstance() {
        return INSTANCE;
    }

    public static void setMibFsUserToken(String token) {
        userToken = token;
    }

    public static String getInblueSDKVersion() {
        return VERSION;
    }

    /**
     * Stops the scan and forgets init, the listener, the session, the user and the vehicles, then
     * runs the completion.
     */
    public static void destroyService(Runnable completion) {
        MIBManager manager = INSTANCE;
        manager.scanStarted = false;
        manager.initialized = false;
        manager.taReady = false;
        manager.userInitialized = false;
        manager.listener = null;
        manager.sessionId = null;
        manager.appUserId = null;
        manager.userData = null;
        manager.vehicles.vehicles.clear();
        completion.run();
    }

    /** Init with a token: flags are remote log, log file, remote log in background. */
    public void init(MIBListener listener, Context context, String token, MIBEnv.MIBEnvironment env, MIBLog.Level verbosity, boolean remoteLog, boolean logFile, boolean remoteLogBackground, String notificationIconName, String notificationChannelTitle, String notificationTitle, String notificationMessage) throws MIBException {
        keep(listener, context, token, null, null, env, verbosity, remoteLog, logFile, remoteLogBackground);
        start();
    }

    /** Init with an spCode: flags are log file, remote log, remote log in background. */
    public void init(MIBListener listener, Context context, String spCode, String appVersion, MIBEnv.MIBEnvironment env, MIBLog.Level verbosity, boolean logFile, boolean remoteLog, boolean remoteLogBackground, String notificationIconName, String notificationChannelTitle, String notificationTitle, String notificationMessage) throws MIBException {
        keep(listener, context, null, spCode, appVersion, env, verbosity, remoteLog, logFile, remoteLogBackground);
        start();
    }

    private void keep(MIBListener listener, Context context, String token, String spCode, String appVersion, MIBEnv.MIBEnvironment env, MIBLog.Level verbosity, boolean remoteLog, boolean logFile, boolean remoteLogBackground) {
        this.listener = listener;
        this.context = context;
        this.token = token;
        this.spCode = spCode;
        this.appVersion = appVersion;
        this.env = env;
        this.verbosity = verbosity;
        this.remoteLog = remoteLog;
        this.logFile = logFile;
        this.remoteLogBackground = remoteLogBackground;
    }

    /** Runs init with the kept arguments; the TA installs at once. */
    private void start() throws MIBException {
        if (token == null && (isEmpty(spCode) || isEmpty(appVersion))) {
            throw new MIBException(MIBException.Name.INVALID_PARAMETER, "spCode and appVersion are required", "spCode=" + spCode + ", appVersion=" + appVersion);
        }
        sessionId = UUID.randomUUID().toString();
        initialized = true;
        log(MIBLog.Level.INFO, "init " + env + ", session " + sessionId + ", remote log " + remoteLog + ", log file " + logFile + ", remote log in background " + remoteLogBackground);
        emit(l -> l.onInitLibEnded(null));
        installTA();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public void retryInit() throws MIBException {
        if (listener == null) {
            throw notInitialized();
        }
        start();
    }

    private static MIBException notInitialized() {
        return new MIBException(MIBException.Name.NOT_INITIALIZED, "The SDK is not initialized", null);
    }

    private void installTA() {
        emit(MIBListener::onTaInstalling);
        taReady = true;
        emit(l -> l.onTaInstallationEnded(null));
        emit(MIBListener::onTaReady);
    }

    public void reinitializeTA(Class<?> activityClass) {
        taReady = false;
        installTA();
    }

    public void initializeUser(String pushSenderId, boolean enableTargetedPush) throws MIBException {
        initializeUser(null, null, null, pushSenderId, enableTargetedPush, false, 0);
    }

    public void initializeUser(String appUserId, Map<String, String> data, JSONObject extraData, String pushSenderId, boolean enableTargetedPush, boolean updateDataIfExists, int retryIfTimeout) throws MIBException {
        if (!initialized) {
            throw notInitialized();
        }
        this.appUserId = appUserId;
        this.userData = data;
        userInitialized = true;
        log(MIBLog.Level.INFO, "user " + (appUserId == null ? "anonymous" : appUserId) + " initialized");
        emit(l -> l.onInitializeUserEnded(null));
    }

    public MIBVehicleTable getAllVehicles() {
        return vehicles;
    }

    public void enableMockTimeSynchronization(boolean enable, boolean forceKeepPending, MIBVehicleTimeSynchroInblueMock.Error error) {
        MIBVehicleTimeSynchroInblueMock.enabled = enable;
        MIBVehicleTimeSynchroInblueMock.forceKeepPending = forceKeepPending;
        MIBVehicleTimeSynchroInblueMock.error = error;
    }

    /**
     * A command needs the vehicle at proximity and the TA ready. The time synchronisation mock,
     * when enabled, runs first; a sync kept pending holds the command back.
     */
    void runCommand(MIBVehicle vehicle, String command) {
        log(MIBLog.Level.INFO, command + " " + vehicle.cidpu);
        if (!vehicle.atProximity || !taReady) {
            emit(l -> l.onCommandProcessed(vehicle, command, new MIBException(MIBException.Name.BLE_CNX_ERROR, "Vehicle not reachable", vehicle.cidpu)));
            return;
        }
        if (MIBVehicleTimeSynchroInblueMock.enabled) {
            emit(l -> l.onVehicleTimeSynchronizing(vehicle));
            vehicle.synchronizationAwaited = MIBVehicleTimeSynchroInblueMock.forceKeepPending;
            if (vehicle.synchronizationAwaited) {
                return;
            }
            MIBVehicleTimeSynchroInblueMock.Error error = MIBVehicleTimeSynchroInblueMock.error;
            MIBException e = error == MIBVehicleTimeSynchroInblueMock.Error.NO_ERROR ? null
                    : new MIBException(MIBException.Name.valueOf(error.name()), "Time synchronization failed", "mocked");
            emit(l -> l.onVehicleTimeSynchronizationEnded(vehicle, e));
        }
        emit(l -> l.onCommandReadyToSend(vehicle, command));
        emit(l -> l.onCommandSent(vehicle, command));
        if (command.equals("lock") || command.equals("unlock")) {
            vehicle.locked = command.equals("lock");
        } else {
            emit(l -> l.onVehicleUpdated(vehicle));
        }
        emit(l -> l.onCommandProcessed(vehicle, command, null));
    }

    public boolean isBLEEnabledOnMobile() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void startBleScan() throws MIBException {
        setScan(true);
    }

    public void stopBleScan() throws MIBException {
        setScan(false);
    }

    private void setScan(boolean started) throws MIBException {
        if (!initialized) {
            throw notInitialized();
        }
        if (!isBLEEnabledOnMobile()) {
            throw new MIBException(MIBException.Name.BLE_DISABLED, "Bluetooth is off", null);
        }
        scanStarted = started;
        emit(l -> l.onBleScanStatus(started));
    }

    public boolean isBleScanStarted() {
        return scanStarted;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isTAInstalled() {
        return taReady;
    }

    public boolean isReadyToSendCommand() {
        return initialized && taReady && userInitialized;
    }

    public String getSpCode() {
        return spCode;
    }

    public String getEnvUrl() {
        return env == null ? null : "http://localhost/" + env.name() + "/";
    }

    public String getPlatformId() {
        return "android";
    }

    public String getTAVersion() {
        return taReady ? VERSION : null;
    }

    public String getMibSDKVersion() {
        return VERSION;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUniqueAppOnDeviceId(Context context) {
        return storedId(context, "uniqueAppOnDeviceId");
    }

    public String getIbAppInstallationId() {
        return context == null ? null : storedId(context, "ibAppInstallationId");
    }

    /** A random id made once and kept in the app's preferences. */
    private static String storedId(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("mib_sdk", Context.MODE_PRIVATE);
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }

    public void refreshKeys() {
        MIBException e = initialized ? null : notInitialized();
        emit(l -> l.onRefreshKeys(e));
    }

    private void emit(Consumer<MIBListener> event) {
        if (listener != null) {
            event.accept(listener);
        }
    }

    private void log(MIBLog.Level level, String message) {
        Log.println(Log.VERBOSE + level.ordinal(), TAG, message);
        if (verbosity != null && level.compareTo(verbosity) >= 0) {
            emit(l -> l.onLog(level, message));
        }
    }

    /** The SDK's settings, kept and read back; the stand-in has no BLE timing to apply them to. */
    public static class Configuration {
        private static int commandVehicleTimeOut = 30;
        private static int commandVehicleMaxRetry = 3;
        private static int requestDataVehicleMaxRetry = 3;
        private static int delayWaitForVehicleReady = 2;
        private static int taInstallationTimeOut = 60;
        private static int vehicleOutOfRangeDelay = 10;
        private static int maxDelayToRefreshSyncDataCache = 300;
        private static int delayRemoteLogForeground = 60;
        private static int delayRemoteLogBackground = 900;
        private static boolean runCommandAfterMandatorySynchronization;

        public static int getCommandVehicleTimeOut() { return commandVehicleTimeOut; }
        public static void setCommandVehicleTimeOut(int value) { commandVehicleTimeOut = value; }
        public static int getCommandVehicleMaxRetry() { return commandVehicleMaxRetry; }
        public static void setCommandVehicleMaxRetry(int value) { commandVehicleMaxRetry = value; }
        public static int getRequestDataVehicleMaxRetry() { return requestDataVehicleMaxRetry; }
        public static void setRequestDataVehicleMaxRetry(int value) { requestDataVehicleMaxRetry = value; }
        public static int getDelayWaitForVehicleReady() { return delayWaitForVehicleReady; }
        public static void setDelayWaitForVehicleReady(int value) { delayWaitForVehicleReady = value; }
        public static int getTaInstallationTimeOut() { return taInstallationTimeOut; }
        public static void setTaInstallationTimeOut(int value) { taInstallationTimeOut = value; }
        public static int getVehicleOutOfRangeDelay() { return vehicleOutOfRangeDelay; }
        public static void setVehicleOutOfRangeDelay(int value) { vehicleOutOfRangeDelay = value; }
        public static int getMaxDelayToRefreshSyncDataCache() { return maxDelayToRefreshSyncDataCache; }
        public static void setMaxDelayToRefreshSyncDataCache(int value) { maxDelayToRefreshSyncDataCache = value; }
        public static boolean getRunCommandAfterMandatorySynchronization() { return runCommandAfterMandatorySynchronization; }
        public static void setRunCommandAfterMandatorySynchronization(boolean value) { runCommandAfterMandatorySynchronization = value; }
        public static int getDelayRemoteLogForeground() { return delayRemoteLogForeground; }
        public static int getDelayRemoteLogBackground() { return delayRemoteLogBackground; }

        public static void setDelayRemoteLogForeground(int seconds) throws MIBException {
            delayRemoteLogForeground = checkDelay(seconds);
        }

        public static void setDelayRemoteLogBackground(int seconds) throws MIBException {
            delayRemoteLogBackground = checkDelay(seconds);
        }

        private static int checkDelay(int seconds) throws MIBException {
            if (seconds < 0) {
                throw new MIBException(MIBException.Name.INVALID_PARAMETER, "A remote log delay can not be negative", String.valueOf(seconds));
            }
            return seconds;
        }
    }

    // Plays: what the vehicle and the key back end would send. Used by tests and runs only.

    /** A vehicle that the user holds a key for is added, or updated with its proximity. */
    public void playVehicle(String cidpu, boolean atProximity) {
        MIBVehicle vehicle = vehicles.lookForVehicleWithCidpu(cidpu);
        boolean added = vehicle == null;
        if (added) {
            vehicle = new MIBVehicle(cidpu);
            vehicles.vehicles.put(cidpu, vehicle);
        }
        vehicle.atProximity = atProximity;
        MIBVehicle event = vehicle;
        emit(l -> {
            if (added) l.onVehicleAdded(event); else l.onVehicleUpdated(event);
        });
    }

    public void playVehicleRemoved(String cidpu) {
        MIBVehicle vehicle = vehicles.vehicles.remove(cidpu);
        emit(l -> l.onVehicleRemoved(vehicle));
    }

    public void playKeyTimeRange(String cidpu, boolean available) {
        MIBVehicle vehicle = vehicles.lookForVehicleWithCidpu(cidpu);
        emit(l -> {
            if (available) l.onKeyTimeRangeAvailable(vehicle); else l.onKeyTimeRangeExpired(vehicle);
        });
    }

    public void playPush(JSONObject push) {
        emit(l -> l.onPushReceived(push));
    }
}
