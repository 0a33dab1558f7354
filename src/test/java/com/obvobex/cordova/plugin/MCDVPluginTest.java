/*
 * Robolectric tests that drive MCDVPlugin through a Bridge the way JS would. Each action is sent
 * by name with JSON argument text, and each answer comes back as encoded text. The SDK singleton
 * is fed events through its play methods to trigger the listener callbacks. Every test starts from
 * a closed SDK with Bluetooth on and time synchronization mocked off, so no state leaks in from
 * earlier tests.
 */
package com.obvobex.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;

import com.obvobex.sdk.MIBManager;
import com.ralmevio.inblue.obvobex.Bridge;
import com.ralmevio.inblue.obvobex.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MCDVPluginTest {
    /**
     * An answer reads as S or F for success or failure, then the keep-callback flag, then the
     * status number, a space and the payload. The payload starts with a type letter (s text, N
     * null, t or f booleans) or is raw JSON. So OK is a one-shot success with text OK, while "S11
     * sOK" keeps its callback.
     */
    private static final String OK = "S01 sOK";
    /**
     * Taken from getInstance, which the listener also uses, so play calls here reach the plugin's
     * listener.
     */
    private final MIBManager sdk = MIBManager.getInstance();
    private Bridge bridge;

    @Before
    public void startApp() throws Exception {
        bridge = new Bridge();
        // Bluetooth starts enabled; scansOnlyWithBluetoothOn turns it off within its own test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The singleton outlives each test, so closing it and turning the time sync mock off here
        // resets whatever an earlier test left behind.
        assertEquals(OK, call("close", "[]"));
        assertEquals(OK, call("enableMockTimeSynchronization", "[false,false,\"NO_ERROR\"]"));
    }

    /**
     * Returns the id of the answer rather than the answer. next or drain read that id later, which
     * lets a test register a callback before firing events.
     */
    private String exec(String action, String args) {
        return bridge.exec("MCDVPlugin", action, args);
    }

    /**
     * For one-shot actions: sends the action and waits for its first answer.
     */
    private String call(String action, String args) throws InterruptedException {
        return bridge.next(exec(action, args));
    }

    private static String init(String token, String spCode, String env) {
        // The token goes in unquoted so a test can pass JSON null, while spCode and env are always
        // quoted. For example, init("null", "SP1", "") gives [null,"SP1","2.0","",...].
        return "[" + token + ",\"" + spCode + "\",\"2.0\",\"" + env + "\",\"info\",true,false,false,\"icon\",\"channel\",\"title\",\"message\"]";
    }

    private static JSONObject json(String result) throws Exception {
        // Skips a four-character prefix such as "S01 " or "F09 " to reach the JSON payload.
        return new JSONObject(result.substring(4));
    }

    private static String errorName(String result) throws Exception {
        // Fails with the whole answer as the message if the answer was a success.
        assertTrue(result, result.startsWith("F"));
        return json(result).getString("name");
    }

    @Test
    public void initializesWithTokenOrSpCodeAndRetries() throws Exception {
        // The env code is matched regardless of case, so pRoD reaches the prod URL. The init
        // answer keeps its callback open (S11).
        assertEquals("S11 sOK", call("initializeSdk", init("\"tok\"", "", "pRoD")));
        assertEquals("S01 shttp://localhost/prod/", call("getEnvUrl", "[]"));
        // After an init by token there is no spCode, so the answer is N (null).
        assertEquals("S01 N", call("getSpCode", "[]"));
        // A JS null token with an spCode and an empty env is also accepted, and a retry then
        // succeeds because an init has happened.
        assertEquals("S11 sOK", call("initializeSdk", init("null", "SP1", "")));
        assertEquals("S01 sSP1", call("getSpCode", "[]"));
        assertEquals("S11 sOK", call("retryInitializeSdk", "[]"));
    }

    @Test
    public void initErrorsReachTheInitEndedCallback() throws Exception {
        // A retry with no earlier init fails with NOT_INITIALIZED.
        assertEquals("NOT_INITIALIZED", errorName(call("retryInitializeSdk", "[]")));
        // An unknown env is the plugin's own UNKNOWN_ENV, while a missing token and spCode is the
        // SDK's INVALID_PARAMETER; after both failures the SDK is still not initialized.
        assertEquals("UNKNOWN_ENV", errorName(call("initializeSdk", init("\"tok\"", "", "moon"))));
        assertEquals("INVALID_PARAMETER", errorName(call("initializeSdk", init("null", "", ""))));
        assertEquals("S01 f", call("isInitialized", "[]"));
    }

    @Test
    public void closeTearsTheSdkDown() throws Exception {
        call("initializeSdk", init("\"tok\"", "", "prod"));
        assertEquals(OK, call("close", "[]"));
        assertEquals("S01 f", call("isInitialized", "[]"));
    }

    @Test
    public void initializesUserAnonymouslyOrWithData() throws Exception {
        // The callback is registered first, and its id is read after each initializeUser.
        String ended = exec("setOnInitializeUserEndedCallback", "[]");
        exec("initializeUser", "[null,null,null,\"sender\",true,false,0]");
        // Before initializeSdk, initializeUser reports INIT_ERROR on the ended callback rather
        // than as its own answer.
        assertEquals("INIT_ERROR", errorName(bridge.next(ended)));
        call("initializeSdk", init("\"tok\"", "", "prod"));
        exec("initializeUser", "[null,null,null,\"sender\",true,false,0]");
        assertEquals("S11 sOK", bridge.next(ended));
        // A named user with data and the other flag set also succeeds, after which commands can be
        // sent.
        exec("initializeUser", "[\"u1\",{\"age\":30},{},\"sender\",true,true,0]");
        assertEquals("S11 sOK", bridge.next(ended));
        assertEquals("S01 t", call("isReadyToSendCommand", "[]"));
    }

    @Test
    public void configurationIsSetAndReadBack() throws Exception {
        String[] setters = {"setCommandVehicleTimeOut", "setCommandVehicleMaxRetry", "setRequestDataVehicleMaxRetry", "setDelayWaitForVehicleReady", "setTaInstallationTimeOut",
                "setVehicleOutOfRangeDelay", "setMaxDelayToRefreshSyncDataCache", "setDelayRemoteLogForeground", "setDelayRemoteLogBackground"};
        // Setter i gets the value i + 1, so the read-back configuration shows 1 to 9 in setter
        // order.
        for (int i = 0; i < setters.length; i++) {
            assertEquals(OK, call(setters[i], "[" + (i + 1) + "]"));
        }
        // Its answer is never read; the configuration read later shows the value took effect.
        exec("setRunCommandAfterMandatorySynchronization", "[true]");
        // Negative remote log delays are refused and leave the earlier 8 and 9 in place.
        assertEquals("INVALID_PARAMETER", errorName(call("setDelayRemoteLogForeground", "[-1]")));
        assertEquals("INVALID_PARAMETER", errorName(call("setDelayRemoteLogBackground", "[-1]")));
        JSONObject configuration = json(call("getMIBSDKConfiguration", "[]"));
        // The string comparison depends on the key order in which the plugin builds the object.
        assertEquals("{\"commandVehicleTimeOut\":1,\"commandVehicleMaxRetry\":2,\"commandRequestDataVehicleMaxRetry\":3,\"delayWaitForVehicleReady\":4,\"taInstallationTimeOut\":5,"
                + "\"vehicleOutOfRangeDelay\":6,\"maxDelayToRefreshSyncDataCache\":7,\"delayRemoteLogForeground\":8,\"delayRemoteLogBackground\":9,"
                + "\"runCommandAfterMandatorySynchronization\":true}", configuration.toString());
    }

    /**
     * Together these steps must reach all eighteen callbacks in the events test, since each must
     * get at least one result. The answers of the exec calls themselves are never read.
     */
    private void fireEveryEvent() {
        exec("initializeSdk", init("\"tok\"", "", "prod"));
        exec("initializeUser", "[null,null,null,\"sender\",true,false,0]");
        sdk.playVehicle("v1", true);
        sdk.playVehicle("v1", true);
        sdk.playKeyTimeRange("v1", true);
        sdk.playKeyTimeRange("v1", false);
        // With time sync mocked on, the next lock also fires both synchronization callbacks.
        exec("enableMockTimeSynchronization", "[true,false,\"NO_ERROR\"]");
        exec("sendLockToVehicle", "[\"v1\"]");
        exec("startBleScan", "[]");
        sdk.playPush(new JSONObject());
        exec("refreshKeys", "[]");
        sdk.playVehicleRemoved("v1");
    }

    @Test
    public void eventsReachTheSetCallbacksAndNothingAfterUnset() {
        // Each name is used as both set<name> and unset<name>, so these must match the plugin's
        // action names exactly, missing Callback suffixes included.
        String[] callbacks = {"OnTaInstallingCallback", "OnTaInstallationEndedCallback", "OnTaReadyCallback", "OnInitializeUserEndedCallback", "OnVehicleAddedCallback",
                "OnVehicleUpdatedCallback", "OnVehicleRemovedCallback", "OnKeyTimeRangeAvailable", "OnKeyTimeRangeExpired", "OnCommandReadyToSentCallback",
                "OnCommandSentCallback", "OnCommandProcessedCallback", "OnBleScanStatusCallback", "OnPushReceivedCallback", "OnLogCallback", "OnRefreshKeysCallback",
                "OnVehicleTimeSynchronizingCallback", "OnVehicleTimeSynchronizationEndedCallback"};
        Map<String, String> ids = new LinkedHashMap<>();
        for (String callback : callbacks) {
            ids.put(callback, exec("set" + callback, "[]"));
        }
        fireEveryEvent();
        for (Map.Entry<String, String> id : ids.entrySet()) {
            List<String> results = bridge.drain(id.getValue());
            assertTrue(id.getKey(), !results.isEmpty());
            for (String result : results) {
                // Every answer here must be a success that keeps the callback open.
                assertTrue(id.getKey() + " " + result, result.startsWith("S11 "));
            }
        }
        for (String callback : callbacks) {
            exec("unset" + callback, "[]");
        }
        fireEveryEvent();
        for (String id : ids.values()) {
            // After unset, the old ids get nothing, so events are dropped rather than sent to
            // stale callbacks.
            assertEquals(List.of(), bridge.drain(id));
        }
    }

    @Test
    public void listsAndFindsVehicles() throws Exception {
        // Before init the list is an empty array, not an error.
        assertEquals("S01 []", call("getAllVehicles", "[]"));
        call("initializeSdk", init("\"tok\"", "", "prod"));
        sdk.playVehicle("v1", true);
        sdk.playVehicle("v2", false);
        assertEquals(2, new JSONArray(call("getAllVehicles", "[]").substring(4)).length());
        // Only v1, played with true, counts as scanned, and that flag shows as atProximity.
        assertEquals("[{\"cidpu\":\"v1\",\"atProximity\":true,\"locked\":false}]", call("getScannedVehicles", "[]").substring(4));
        assertEquals("v2", json(call("getVehicleByTransceiverId", "[\"v2\"]")).getString("cidpu"));
        // An unknown id fails with the plugin's UNKNOWN_VEHICLE.
        assertEquals("UNKNOWN_VEHICLE", errorName(call("getVehicleByTransceiverId", "[\"v9\"]")));
    }

    @Test
    public void commandsAnswerAtOnceAndReportOnTheProcessedCallback() throws Exception {
        String processed = exec("setOnCommandProcessedCallback", "[]");
        call("initializeSdk", init("\"tok\"", "", "prod"));
        sdk.playVehicle("v1", true);
        sdk.playVehicle("v2", false);
        // A command answers OK at once; its outcome arrives later on the processed callback, where
        // lock leaves v1 locked.
        assertEquals(OK, call("sendLockToVehicle", "[\"v1\"]"));
        assertEquals("{\"vehicle\":{\"cidpu\":\"v1\",\"atProximity\":true,\"locked\":true},\"command\":\"lock\"}", json(bridge.next(processed)).toString());
        assertEquals(OK, call("sendUnlockToVehicle", "[\"v1\"]"));
        assertEquals(false, json(bridge.next(processed)).getJSONObject("vehicle").getBoolean("locked"));
        assertEquals(OK, call("getVehicleInfo", "[\"v1\"]"));
        assertEquals("requestSyncData", json(bridge.next(processed)).getString("command"));
        // Even an unknown vehicle answers OK at once; the processed answer then carries the
        // failure under an error key.
        assertEquals(OK, call("sendLockToVehicle", "[\"v9\"]"));
        assertEquals("UNKNOWN_VEHICLE", json(bridge.next(processed)).getJSONObject("error").getString("name"));
        // v2 was played with false and is not at proximity, so its command ends in a BLE_CNX_ERROR
        // failure.
        call("sendLockToVehicle", "[\"v2\"]");
        assertEquals("BLE_CNX_ERROR", errorName(bridge.next(processed)));
    }

    @Test
    public void mockedTimeSynchronizationRunsBeforeTheCommand() throws Exception {
        String synchronizing = exec("setOnVehicleTimeSynchronizingCallback", "[]");
        String ended = exec("setOnVehicleTimeSynchronizationEndedCallback", "[]");
        call("initializeSdk", init("\"tok\"", "", "prod"));
        sdk.playVehicle("v1", true);
        // An error name outside the SDK's list is refused with a text failure of status 9.
        assertTrue(call("enableMockTimeSynchronization", "[true,false,\"OFFLINE\"]").startsWith("F09 sUnknown error name 'OFFLINE'"));
        assertEquals(OK, call("enableMockTimeSynchronization", "[true,false,\"NETWORK_OFFLINE\"]"));
        // With sync mocked to fail, the lock first fires synchronizing with the vehicle, then
        // ended with MIB_API_NETWORK_ERROR.
        exec("sendLockToVehicle", "[\"v1\"]");
        assertEquals("v1", json(bridge.next(synchronizing)).getString("cidpu"));
        String failed = bridge.next(ended);
        assertEquals("MIB_API_NETWORK_ERROR", errorName(failed));
        assertEquals("Time synchronization failed / mocked", json(failed).getString("message"));
        // A failed sync leaves no synchronization awaited for v1.
        assertEquals("S01 f", call("hasSynchronizationAwaited", "[\"v1\"]"));
        // With the second flag on, synchronizing fires but ended never does, and v1 is then
        // awaiting a synchronization.
        call("enableMockTimeSynchronization", "[true,true,\"NO_ERROR\"]");
        exec("sendLockToVehicle", "[\"v1\"]");
        bridge.next(synchronizing);
        assertEquals(List.of(), bridge.drain(ended));
        assertEquals("S01 t", call("hasSynchronizationAwaited", "[\"v1\"]"));
        // A vehicle never played fails with text starting "No detected vehicle".
        assertTrue(call("hasSynchronizationAwaited", "[\"v9\"]").startsWith("F09 sNo detected vehicle"));
    }

    @Test
    public void scansOnlyWithBluetoothOn() throws Exception {
        String status = exec("setOnBleScanStatusCallback", "[]");
        call("initializeSdk", init("\"tok\"", "", "prod"));
        assertEquals("S01 t", call("isBLEEnabledOnMobile", "[]"));
        // Start answers OK once and reports true on the status callback; stop reports false.
        assertEquals(OK, call("startBleScan", "[]"));
        assertEquals("S11 t", bridge.next(status));
        assertEquals("S01 t", call("isBleScanStarted", "[]"));
        assertEquals(OK, call("stopBleScan", "[]"));
        assertEquals("S11 f", bridge.next(status));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("S01 f", call("isBLEEnabledOnMobile", "[]"));
        // With Bluetooth off, start still answers OK, but no scan begins.
        assertEquals(OK, call("startBleScan", "[]"));
        assertEquals("S01 f", call("isBleScanStarted", "[]"));
    }

    @Test
    public void answersSdkFacts() throws Exception {
        // Before init the TA version is null.
        assertEquals("S01 N", call("getTAVersion", "[]"));
        call("initializeSdk", init("\"tok\"", "", "prod"));
        assertEquals("S01 s1.0.0-standin", call("getTAVersion", "[]"));
        assertEquals("S01 sandroid", call("getPlatformId", "[]"));
        assertEquals("S01 s1.0.0-standin", call("getInblueSDKVersion", "[]"));
        assertEquals("S01 s1.0.0-standin", call("getMIBSDKVersion", "[]"));
        // Both ids stay the same across calls and differ from each other.
        assertEquals(call("getUniqueAppOnDeviceId", "[]"), call("getUniqueAppOnDeviceId", "[]"));
        assertEquals(call("getIbAppInstallationId", "[]"), call("getIbAppInstallationId", "[]"));
        assertNotEquals(call("getUniqueAppOnDeviceId", "[]"), call("getIbAppInstallationId", "[]"));
        // The session id is 36 characters of lower-case hex digits and dashes, the length of a
        // UUID's text form.
        assertTrue(call("getSessionId", "[]").matches("S01 s[0-9a-f-]{36}"));
        assertEquals("S01 t", call("isTAInstalled", "[]"));
        assertEquals("S01 t", call("isInitialized", "[]"));
        // Initialized but with no user yet, so commands are not ready to send.
        assertEquals("S01 f", call("isReadyToSendCommand", "[]"));
    }

    @Test
    public void refreshesKeysAndReinstallsTheTa() throws Exception {
        String refresh = exec("setOnRefreshKeysCallback", "[]");
        String taReady = exec("setOnTaReadyCallback", "[]");
        call("initializeSdk", init("\"tok\"", "", "prod"));
        // The TA ready event from init is read first, so the next read sees the one from
        // reinitializeTA.
        bridge.next(taReady);
        exec("refreshKeys", "[]");
        assertEquals("S11 sOK", bridge.next(refresh));
        assertEquals(OK, call("reinitializeTA", "[]"));
        assertEquals("S11 sOK", bridge.next(taReady));
    }

    @Test
    public void sendsApiRequestsWithTheUserToken() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the method, the Authorization header and the body as JSON, so the test sees what
        // the plugin sent; /fail answers 500 with body boom.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            byte[] answer = (fail ? "boom" : "{\"method\":\"" + exchange.getRequestMethod() + "\",\"auth\":\"" + exchange.getRequestHeaders().getFirst("Authorization")
                    + "\",\"body\":" + (body.isEmpty() ? "null" : body) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            String url = "\"http://127.0.0.1:" + server.getAddress().getPort();
            // The token set here must arrive as "Bearer tok" on every request.
            exec("setMibFsUserToken", "[\"tok\"]");
            // A success answer carries the server's JSON as its payload, and a GET sends no body,
            // so body is null.
            assertEquals("S01 {\"method\":\"GET\",\"auth\":\"Bearer tok\",\"body\":null}", call("sendGetAPIRequest", "[" + url + "/ok\",5]"));
            assertEquals("S01 {\"method\":\"POST\",\"auth\":\"Bearer tok\",\"body\":{\"a\":1}}", call("sendPostAPIRequest", "[" + url + "/ok\",5,{\"a\":1}]"));
            assertEquals("S01 {\"method\":\"PATCH\",\"auth\":\"Bearer tok\",\"body\":{\"a\":2}}", call("sendPatchAPIRequest", "[" + url + "/ok\",5,{\"a\":2}]"));
            for (String action : new String[] {"sendGetAPIRequest", "sendPostAPIRequest", "sendPatchAPIRequest"}) {
                // For every method, a failing URL gives MIB_API_ERROR with a detail joining status
                // and body ("500 boom"), and the last ObvoBexPlugin log entry is an error.
                String result = call(action, "[" + url + "/fail\",5,{}]");
                assertEquals(action, "MIB_API_ERROR", errorName(result));
                assertEquals("500 boom", json(result).getString("detail"));
                List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ObvoBexPlugin");
                assertEquals(action, Log.ERROR, logs.get(logs.size() - 1).type);
            }
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void remoteLogQueuesOneLinePerEntry() throws Exception {
        // Each remoteLog call appends one JSON line to mib_remote_log.jsonl in the files dir, and
        // the file is read right after the execs.
        exec("remoteLog", "[\"W\",\"Title\",\"text\",\"trace\"]");
        exec("remoteLog", "[\"null\",\"\",null,\"\"]");
        exec("remoteLog", "[\"X\",\"T\",\"m\",null]");
        List<String> lines = Files.readAllLines(new File(bridge.activity.getFilesDir(), "mib_remote_log.jsonl").toPath());
        // W becomes WARN, while a "null" or unknown level becomes DEBUG. An empty title becomes
        // MIBCDV and a JS null message becomes empty. A non-empty trace is wrapped as an
        // Exception's text, while an empty or null trace gives null.
        assertEquals(List.of("{\"level\":\"WARN\",\"title\":\"Title\",\"message\":\"text\",\"exception\":\"java.lang.Exception: trace\"}",
                "{\"level\":\"DEBUG\",\"title\":\"MIBCDV\",\"message\":\"\",\"exception\":null}",
                "{\"level\":\"DEBUG\",\"title\":\"T\",\"message\":\"m\",\"exception\":null}"), lines);
    }

    @Test
    public void relaunchesTheApp() throws Exception {
        assertEquals(OK, call("relaunchApp", "[]"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK makes the relaunch replace the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void answersNotImplementedAndUnknownCommand() throws Exception {
        // Actions not implemented on Android answer NOT_IMPLEMENTED.
        assertEquals("NOT_IMPLEMENTED", errorName(call("retryInitLibIfPushIdTimeout", "[]")));
        assertEquals("NOT_IMPLEMENTED", errorName(call("setDisableBleScanWhenAppInBackground", "[true]")));
        // An unknown action still gets an answer, UNKNOWN_CDV_COMMAND.
        assertEquals("UNKNOWN_CDV_COMMAND", errorName(call("fly", "[]")));
    }
}
